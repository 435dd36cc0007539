/*
 * Shows a card listing the users a unit is shared with and opens the sharing screen from it. After
 * the superclass call in setUnitandTempUnit, initView inflates the card layout, binds its views
 * and calls setupView. setupView rebuilds the content area from thisAgUnit.sharedWith: up to three
 * user rows plus a footer, or an empty view when nobody is listed. Every tap target ends in
 * openDeviceSharingDetails, whose boolean tells the sharing screen to start in add-user mode (the
 * add-people controls) or list mode (the more button and the extra-people count).
 */
package net.renraren.wagnetmobile.views.widget_views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible

import com.torvotor.valley365.accountmodule.data.model.DeviceSharedWithUser
import com.torvotor.valley365.accountmodule.ui.activity.DeviceSharingActivity

import java.io.Serializable

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.utilities.RoundedLinearLayout

class DeviceSharingWidgetView : WidgetView {
    private lateinit var headerContentLayout: RoundedLinearLayout
    /**
     * Holds the rows built by setupView and is emptied on every rebuild.
     */
    private var contentLayout: LinearLayout? = null
    private lateinit var topLayout: LinearLayout
    lateinit var titleLabel: TextView
    lateinit var moreButton: ImageButton
    lateinit var cropLinkAlias: String

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    /**
     * initView reads thisAgUnit through setupView, so it runs after the superclass call; each new
     * unit rebuilds the whole card.
     */
    override fun setUnitandTempUnit(thisUnit: Unit, thisTempUnit: Unit?, replayAdapter: PendingCommandAdapter?) {
        super.setUnitandTempUnit(thisUnit, thisTempUnit, replayAdapter)
        initView(getContext())
    }

    override fun initView(context: Context) {
        super.initView(context)
        layoutResourceID = R.layout.view_device_sharing_widgetview
        if (layoutResourceID != -1) {
            // inflate attaches the layout to this view and returns this view, so the lookups below
            // search the card's own tree.
            val rootView: View = inflate(context, layoutResourceID, this)

            headerContentLayout = rootView.findViewById<View>(R.id.headercontent_layout) as RoundedLinearLayout
            topLayout = rootView.findViewById<View>(R.id.top_layout) as LinearLayout
            titleLabel = rootView.findViewById<View>(R.id.title_label) as TextView
            contentLayout = rootView.findViewById<View>(R.id.content_layout) as LinearLayout
            moreButton = rootView.findViewById<View>(R.id.image_button) as ImageButton
            // The more button opens the sharing screen in list mode (false), not add mode.
            moreButton.setOnClickListener {
                openDeviceSharingDetails(false)
            }
            setupView()
        }

    }

    fun setupView() {
        // Clearing first keeps a repeated call from stacking old rows under new ones.
        contentLayout?.removeAllViews()
        titleLabel.text = context.getString(R.string.shared_with)
        if (thisAgUnit != null && thisAgUnit.sharedWith.size != 0) {
            val reversedIemsList: ArrayList<DeviceSharedWithUser> =
                ArrayList(thisAgUnit.sharedWith)
            val counter: Int = reversedIemsList.size

            // Only the first three users get a row; the footer counts the rest
            for (i in 0 until counter) {
                // Index 3 ends the loop, so rows come only from indices 0 to 2; a list of two
                // users gives two rows and never reaches the break.
                if (i != 3) {
                    val sharedWithUser = thisAgUnit.sharedWith[i] as DeviceSharedWithUser
                    val sharedWithUserView = getSharedWithRowView(sharedWithUser)
                    contentLayout?.addView(sharedWithUserView)
                } else {
                    break
                }
            }

            // Example: five users give three rows and a footer built with 5 - 3 = 2; with one to
            // three users the footer carries no count.
            if (reversedIemsList.size > 3) {
                val footerView = getSharedWithFooterView(reversedIemsList.size - 3)
                contentLayout?.addView(footerView)
            } else {
                val footerView = getSharedWithFooterView()
                contentLayout?.addView(footerView)
            }
        } else {
            // Reached when thisAgUnit is null or sharedWith is empty; the empty view offers only
            // the add-people actions.
            val emptyView = getSharedWithEmptyView()
            contentLayout?.addView(emptyView)
        }

    }

    /**
     * Inflated against contentLayout without attaching, so it gets that parent's layout params
     * while the caller adds it. The first line joins first and last name with a space, the second
     * joins username and control with " | ".
     */
    fun getSharedWithRowView(sharedWith: DeviceSharedWithUser): View {
        val rowView = LayoutInflater
            .from(mContext).inflate(R.layout.item_device_sharing, contentLayout, false)
        rowView.findViewById<AppCompatTextView>(R.id.name_tv).text =
            "${sharedWith.first_name} ${sharedWith.last_name}"
        rowView.findViewById<AppCompatTextView>(R.id.user_name_tv).text =
            "${sharedWith.shared_with_username} | ${sharedWith.control}"
        return rowView
    }

    /**
     * Both the label and the icon start the sharing screen in add-user mode.
     */
    fun getSharedWithEmptyView(): View {
        val rowView = LayoutInflater
            .from(mContext).inflate(R.layout.device_sharing_empty_view, contentLayout, false)
        rowView.findViewById<AppCompatTextView>(R.id.add_people_tv).setOnClickListener {
            openDeviceSharingDetails(true)
        }
        rowView.findViewById<ImageView>(R.id.add_people_iv).setOnClickListener {
            openDeviceSharingDetails(true)
        }
        return rowView
    }

    /**
     * Footer for one to three users: only the add-people controls are wired, and the more-people
     * views keep whatever visibility the layout gives them.
     */
    fun getSharedWithFooterView(): View {
        val footerView = LayoutInflater
            .from(mContext).inflate(R.layout.footer_device_shared_with, contentLayout, false)
        footerView.findViewById<AppCompatTextView>(R.id.add_people_tv).setOnClickListener {
            openDeviceSharingDetails(true)
        }
        footerView.findViewById<ImageView>(R.id.add_people_iv).setOnClickListener {
            openDeviceSharingDetails(true)
        }
        return footerView
    }

    /**
     * Same footer, but it shows the more-people text, its icon and and_tv; morePeople fills
     * R.string.more, for example 2 when five users are shared. Tapping the count opens list mode
     * while the add-people controls open add mode.
     */
    fun getSharedWithFooterView(morePeople: Int): View {
        val footerView = LayoutInflater
            .from(mContext).inflate(R.layout.footer_device_shared_with, contentLayout, false)
        footerView.findViewById<AppCompatTextView>(R.id.more_people_tv).apply {
            text = mContext.resources.getString(R.string.more, morePeople)
            isVisible = true
        }
        footerView.findViewById<ImageView>(R.id.more_people_iv).apply {
            isVisible = true
        }
        footerView.findViewById<AppCompatTextView>(R.id.and_tv).apply {
            isVisible = true
        }
        footerView.findViewById<AppCompatTextView>(R.id.add_people_tv).setOnClickListener {
            openDeviceSharingDetails(true)
        }
        footerView.findViewById<ImageView>(R.id.add_people_iv).setOnClickListener {
            openDeviceSharingDetails(true)
        }
        footerView.findViewById<AppCompatTextView>(R.id.more_people_tv).setOnClickListener {
            openDeviceSharingDetails(false)
        }
        return footerView
    }

    /**
     * Packs three extras for DeviceSharingActivity: the unit serial under keyUnitSerial, the mode
     * flag under keyIsAddUser and the full sharedWith list under keyDeviceSharedUser. The list
     * goes in as a Serializable, so its runtime type must implement Serializable or the cast
     * throws.
     */
    fun openDeviceSharingDetails(isAddUser: Boolean) {
        val intent: Intent = Intent(
            context,
            DeviceSharingActivity::class.java
        ).putExtra(
            "keyUnitSerial",
            thisAgUnit.serial
        ).putExtra(
            "keyIsAddUser",
            isAddUser
        ).putExtra(
            "keyDeviceSharedUser",
            thisAgUnit.sharedWith as Serializable
        )
        // Starts from the view's context; the activity receives the whole list, not just the three
        // rows shown.
        context.startActivity(intent)
    }
}
