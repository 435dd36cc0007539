/*
 * Drives the navigation sidebar as a sectioned list with one group and a variable number of child
 * rows, all using the same sidebar row layout. The group is the account header. Which child rows
 * appear depends on whether the application is impersonating a user. Each bind sets the row's
 * icon, label and click action, and calls back into the hosting activity to open the chosen
 * screen. Some rows are collapsed instead of removed, depending on the payment-lock message code,
 * the demo user name, or international and admin-dealer status.
 */
package com.torvotor.valley365.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.accountmodule.ui.activity.CreateNewUserActivity
import com.torvotor.valley365.activities.TabbedNavigationActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.R.layout.list_item_sidebar
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_PAYMENT
import net.renraren.wagnetmobile.views.AgSenseViewHolders.SidebarViewHolder

class SidebarAdapter(var thisActivity: TabbedNavigationActivity) : SectionedRecyclerViewAdapter() {

    /**
     * Casts the host activity's application once at construction, so every bind reads
     * impersonation, balance and user state from the same object.
     */
    var thisApp: RenraRenApplication? = thisActivity.application as RenraRenApplication

    /**
     * Read once when the adapter is built. Later changes to the application's message code are not
     * seen until a new adapter is created, and 0 stands in when thisApp is null.
     */
    var messageCode: Int = thisApp?.messageCode ?: 0

    override fun getGroupCount(): Int {
        // The only group is the account header, so groupPosition is always 0 in the methods below.
        return 1
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        val thisApp = thisApp
        // Impersonated sessions get 3 rows (billing, contacts, settings). Other sessions get 5
        // (billing, create user, settings, contacts, sign out), matching the childPosition switch
        // in onBindChildViewHolder.
        return if (thisApp != null && thisApp.isImpersonated) 3 else 5
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        // Ids are plain positions, so a child id is unique only within its group.
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        val sidebarViewHolder = holder as SidebarViewHolder
        sidebarViewHolder.imageView.setImageDrawable(
            AppCompatResources.getDrawable(
                thisActivity as Context,
                R.drawable.account
            )
        )
        sidebarViewHolder.textLabel.setText(thisActivity.getString(R.string.account_title))
        sidebarViewHolder.itemView.setOnClickListener {
            // Default values are assigned before the account screen opens; the create-user row
            // does the same before its own screen.
            CreateNewUserActivity.assignDefaultValues()
            thisActivity.presentAccountMgmtActivity()
        }
        // Setting GONE alone can leave the row's space in place, so the layout is also shrunk to
        // 0x0. The else branch restores full width and wrapped height because recycled holders may
        // arrive collapsed from an earlier bind.
        if (messageCode == ACCOUNT_LOCKED_PAYMENT.error) {
            sidebarViewHolder.itemView.setVisibility(View.GONE)
            sidebarViewHolder.itemView.setLayoutParams(RecyclerView.LayoutParams(0, 0))
        } else {
            sidebarViewHolder.itemView.setVisibility(View.VISIBLE)
            sidebarViewHolder.itemView.setLayoutParams(
                RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    override fun onBindChildViewHolder(
        holder: RecyclerView.ViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        val sidebarViewHolder = holder as SidebarViewHolder
        when (childPosition) {
            0 -> {
                sidebarViewHolder.imageView.setImageDrawable(
                    AppCompatResources.getDrawable(
                        thisActivity as Context,
                        R.drawable.billing
                    )
                )
                sidebarViewHolder.textLabel.setText(thisActivity.getString(R.string.billing_title))
                // The badge appears only for a strictly positive balance, and this line assumes
                // thisApp is non-null.
                if (thisApp!!.userBalance > 0) {
                    sidebarViewHolder.imageViewBillingBadge.setVisibility(View.VISIBLE)
                }
                sidebarViewHolder.itemView.setOnClickListener {
                    thisActivity.presentBillingActivity()
                }
                // Billing is collapsed for international apps, or when the app reports the
                // activity's user as an admin dealer; otherwise it is shown at full width.
                if (thisApp?.isInternational() == true || thisApp != null && thisApp!!.isAdminDealer(
                        thisActivity as Context
                    )
                ) {
                    sidebarViewHolder.itemView.setVisibility(View.GONE)
                    sidebarViewHolder.itemView.setLayoutParams(RecyclerView.LayoutParams(0, 0))
                } else {
                    sidebarViewHolder.itemView.setVisibility(View.VISIBLE)
                    sidebarViewHolder.itemView.setLayoutParams(
                        RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                }
            }

            // Position 1 is contacts while impersonating, which is what keeps the 3-row list
            // complete. Otherwise it is the create-user row.
            1 -> if (thisApp != null && thisApp!!.isImpersonated) {
                contactsPage(sidebarViewHolder)
            } else {
                sidebarViewHolder.imageView.setImageDrawable(
                    AppCompatResources.getDrawable(
                        thisActivity as Context,
                        R.drawable.ic_create_user
                    )
                )
                sidebarViewHolder.textLabel.setText(thisActivity.getString(R.string.create_a_user))
                sidebarViewHolder.itemView.setOnClickListener {
                    CreateNewUserActivity.assignDefaultValues()
                    thisActivity.presentCreateNewUserActivity()
                }
                // Create user is collapsed when the app's name equals the demo username string
                // (case-insensitive), or when the account is locked for payment.
                if (thisApp?.name() ?.equals(thisActivity.getString(R.string.demo_username_v365), ignoreCase = true) == true || messageCode == ACCOUNT_LOCKED_PAYMENT.error) {
                    sidebarViewHolder.itemView.setVisibility(View.GONE)
                    sidebarViewHolder.itemView.setLayoutParams(RecyclerView.LayoutParams(0, 0))

                } else {
                    sidebarViewHolder.itemView.setVisibility(View.VISIBLE)
                    sidebarViewHolder.itemView.setLayoutParams(
                        RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                }
            }

            // Settings sits at position 2 in both the 3-row and the 5-row layout.
            2 -> settings(sidebarViewHolder)
            // Reached only in the 5-row layout, since impersonated sessions stop at position 2.
            3 -> contactsPage(sidebarViewHolder)
            4 -> {
                // Impersonated sessions have no sign-out row, so binding stops here without
                // setting an icon or a listener.
                if (thisApp != null && thisApp!!.isImpersonated) {
                    return
                }
                sidebarViewHolder.imageView.setImageDrawable(
                    AppCompatResources.getDrawable(
                        thisActivity as Context,
                        R.drawable.signout
                    )
                )
                sidebarViewHolder.textLabel.setText(thisActivity.getString(R.string.sign_out_title))
                sidebarViewHolder.itemView.setOnClickListener {
                    thisActivity.showLogoutAlert()
                }
                // Binding the sign-out row clears the activity's static unlock-payment flag.
                if (TabbedNavigationActivity.amountPaidForUnlock) {
                    TabbedNavigationActivity.amountPaidForUnlock = false
                }
            }
        }
    }

    /**
     * Binds the settings row, collapsing it with 0x0 params while the account is locked for
     * payment.
     */
    private fun settings(viewHolder: SidebarViewHolder) {
        viewHolder.imageView.setImageDrawable(
            AppCompatResources.getDrawable(
                thisActivity as Context,
                R.drawable.settings
            )
        )
        viewHolder.textLabel.setText(thisActivity.getString(R.string.action_settings))
        viewHolder.itemView.setOnClickListener {
            thisActivity.presentAppSettingsActivity()
        }
        if (messageCode == ACCOUNT_LOCKED_PAYMENT.error) {
            viewHolder.itemView.setVisibility(View.GONE)
            viewHolder.itemView.setLayoutParams(RecyclerView.LayoutParams(0, 0))
        } else {
            viewHolder.itemView.setVisibility(View.VISIBLE)
            viewHolder.itemView.setLayoutParams(
                RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    /**
     * Binds the contacts row; it is used at position 1 when impersonated and at position 3
     * otherwise.
     */
    private fun contactsPage(viewHolder: SidebarViewHolder) {
        viewHolder.imageView.setImageDrawable(
            AppCompatResources.getDrawable(
                thisActivity as Context,
                R.drawable.contacts
            )
        )
        viewHolder.textLabel.setText(thisActivity.getString(R.string.contacts_title))
        viewHolder.itemView.setOnClickListener {
            thisActivity.presentContactsActivity()
        }
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        // The view type is the layout resource id itself, so onCreateViewHolder can inflate it
        // directly.
        return list_item_sidebar
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return list_item_sidebar
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            thisActivity.layoutInflater.inflate(viewType, parent, false) as View
        return SidebarViewHolder(view)
    }
}
