/*
 * Shows one fixed header group followed by one row per user from the list passed to setData. Group
 * and child view types are layout resource ids, so onCreateViewHolder inflates the type directly
 * and picks the holder class from it. The header bind hides the header's image widgets and shows a
 * title on a gray background. Each user row fills its text fields and wires an open button that
 * reports that user through onClickListener. The open button is hidden while impersonating and
 * disabled for some locked users. setOnClickListener must run before any enabled row is tapped,
 * because the listener is lateinit.
 */
package com.torvotor.valley365.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.listners.ClickListener
import com.torvotor.valley365.listners.ItemClickListener

import java.util.ArrayList

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

import org.torvotor.users.data.model.GetUsers

class UsersAdapter(thisActivity: Context): SectionedRecyclerViewAdapter() {
    /**
     * Stays null until setData is called. getChildrenCount treats null and empty the same, giving
     * zero rows.
     */
    private var usersList: ArrayList<GetUsers> ?= null

    /**
     * The JVM setter is renamed so it does not clash with the explicit setOnItemSelectionListener
     * below, which has the same JVM signature.
     */
    @set:JvmName("assignOnItemSelectionListener")
    lateinit var onItemSelectionListener: ItemClickListener
    fun setOnItemSelectionListener(listener: ItemClickListener) { onItemSelectionListener = listener }
    /**
     * Renamed for the same reason: the generated setter would clash with setOnClickListener below.
     */
    @set:JvmName("assignOnClickListener")
    lateinit var onClickListener: ClickListener
    fun setOnClickListener(listener: ClickListener) { onClickListener = listener }
    var thisActivity: Context
    var thisApp: RenraRenApplication

    init {
        this.thisActivity = thisActivity
        // Throws ClassCastException unless the application context is a RenraRenApplication.
        thisApp = thisActivity.applicationContext as RenraRenApplication
    }

    override fun getGroupCount(): Int {
        return 1
    }

    /**
     * The layout id doubles as the view type, so onCreateViewHolder can inflate it without a
     * lookup.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_group_helpview_button
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.list_manage_users
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return if(usersList.isNullOrEmpty()){
            0
        }else{
            usersList!!.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // Any unrecognised type falls back to the header holder.
        return when (viewType) {
            R.layout.list_item_group_helpview_button -> AgSenseViewHolders.GroupButtonHelpViewHolder(itemView)
            R.layout.list_manage_users -> AgSenseViewHolders.ManageUsersGroupViewHolder(itemView)
            else -> {
                AgSenseViewHolders.GroupButtonHelpViewHolder(itemView)
            }
        }
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        // This cast holds because getGroupItemViewType returns only the header layout.
        val hView = holder as AgSenseViewHolders.GroupButtonHelpViewHolder
        hView.imageButton.visibility = View.GONE
        hView.imageView.visibility = View.GONE
        hView.logoImageView.visibility = View.GONE

        hView.textLabel.text = thisActivity.getString(R.string.manage_users)
        hView.topLayout.setBackgroundColor(thisActivity.getColor(R.color.valley_gray_color))
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
        var hView =
            holder as AgSenseViewHolders.ManageUsersGroupViewHolder

        // childPosition stays below the list size, because the child count comes from the same
        // list.
        var thisUser: GetUsers? = usersList?.get(childPosition)
        // The comparisons ignore case. A null status or lockReason makes the flag false rather
        // than throwing.
        var lockedByPayment: Boolean = thisUser?.status.equals("LOCKED",true)
        var isPayment: Boolean = thisUser?.lockReason.equals("Payment",true)

        hView.name.setText(thisUser?.firstName + " " + thisUser?.lastName)
        hView.username.setText(thisUser?.userName)
        hView.type.setText(thisUser?.type)
        hView.status.setText(thisUser?.status)
        hView.lastLogin.setText(thisUser?.lastLogin)
        if(thisApp.isImpersonated) {
            hView.openUser.visibility = View.GONE
            // Holders are recycled, so a listener attached by an earlier bind must be cleared.
            hView.openUser.setOnClickListener(null)
        }else{
            hView.openUser.visibility = View.VISIBLE
            // Only a LOCKED status whose reason is not Payment disables the button. For example,
            // LOCKED with reason "payment" stays enabled, because the match ignores case.
            if(lockedByPayment && !isPayment) {
                hView.openUser.alpha = 0.4.toFloat()
                hView.openUser.setOnClickListener(null)
                hView.openUser.isEnabled = false
            }else{
                hView.openUser.alpha = 1.toFloat()
                hView.openUser.isEnabled = true
                // The lambda captures this bind's user. orEmpty turns null name, id or type into
                // an empty string.
                hView.openUser.setOnClickListener {
                    onClickListener.onClickEvent(thisUser?.userName.orEmpty(),thisUser?.userId.orEmpty(),thisUser?.type.orEmpty(),thisUser?.firstName + " " + thisUser?.lastName)
                }
            }
        }

    }



    /**
     * Only stores the list. Rows reflect it after the adapter is next refreshed.
     */
    fun setData(usersList:ArrayList<GetUsers>){
        this.usersList = usersList
    }

}
