/*
 * Backs a sectioned RecyclerView that lists relays grouped under header strings. setGroups
 * supplies the ordered header list and a map from each header to its relays, and the count and
 * view-type overrides size the list from those two collections. onCreateViewHolder inflates the
 * layout whose id is the view type, so each view type doubles as a layout resource. When the
 * header list is empty, one group is reported and bound as a "no info" placeholder. Taps on a
 * header arrow or a child row are resolved to positions at click time and forwarded to the two
 * listeners, which are lateinit and must be set before any tap.
 */
package com.torvotor.valley365.adapters

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.RemoteRelaysDetailsActivity
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.Relay
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class RemoteRelayDetailsViewAdapter(var thisActivity: RemoteRelaysDetailsActivity): SectionedRecyclerViewAdapter() {
    /**
     * Renaming the generated setter keeps it from clashing on the JVM with the explicit
     * setChildSelectionListener method below, which has the same signature.
     */
    @set:JvmName("assignChildSelectionListener")
    lateinit var childSelectionListener: ChildSelectionListener
    fun setChildSelectionListener(listener: ChildSelectionListener) { childSelectionListener = listener }
    @set:JvmName("assignGroupSelectionListener")
    lateinit var groupSelectionListener: GroupSelectionListener
    fun setGroupSelectionListener(listener: GroupSelectionListener) { groupSelectionListener = listener }
    /**
     * Group order follows this list, and each entry is also the key into listDataChild.
     */
    var listDataHeader = ArrayList<String>()
    /**
     * Every header in listDataHeader needs an entry here, because getChildrenCount and
     * onBindChildViewHolder use !! on the lookup.
     */
    var listDataChild = HashMap<String, ArrayList<Relay>>()

    override fun getGroupItemViewType(groupPosition: Int): Int {
        // With no headers the single group reported by getGroupCount gets the no-results layout;
        // otherwise every group uses the header layout.
        return if (listDataHeader.size == 0) {
            R.layout.list_item_no_results
        } else {
            R.layout.list_item_header_remoterelaydetails
        }
    }

    override fun getGroupCount(): Int {
        // When there are no headers, one group is still reported so the placeholder row is shown.
        return if (listDataHeader.size > 0)
            listDataHeader.size
        else {
            1 //for no results
        }
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // An empty map gives zero children. Otherwise the count is the size of the header's relay
        // list: a header with 3 relays gives 3 rows.
        if (listDataChild.size == 0)
            return 0
        return listDataChild[listDataHeader[groupPosition]]?.size!!
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        // Returns null when the header has no map entry.
        return listDataChild[listDataHeader[groupPosition]]?.get(childPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Ids restart at 0 in each group, so they are unique only within a group.
        return childPosition.toLong()
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.list_item_child_remoterelaydetails
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        // The empty case binds the placeholder, matching the no-results view type from
        // getGroupItemViewType.
        if (listDataHeader.size == 0) {
            showNoInfoView(holder)
        }
        else {
            var thisholder = holder as AgSenseViewHolders.RemoteRelayDetailsGroupViewHolder
            if (listDataHeader.size == 0) {
                thisholder.itemView.visibility = View.GONE
            }
            else {
                thisholder.headerTitle.text = listDataHeader[groupPosition]
                thisholder.arrowNext.setOnClickListener(null)
                // The lambda captures the holder rather than the position, so groupSelected looks
                // up the position when tapped and stays correct after rebinding.
                thisholder.arrowNext.setOnClickListener {
                    groupSelected(thisholder)
                }
            }
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        var thisholder = holder as AgSenseViewHolders.RemoteRelayDetailsChildViewHolder
        var thisitemdetail = listDataChild[listDataHeader[groupPosition]]!![childPosition]
        thisholder.relayName.text = thisitemdetail.alias
        // Only these three command types set a localized label on cmdType.
        if (thisitemdetail.commandType == RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL) {
            thisholder.cmdType.text = RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL.toString(thisActivity)
        }
        else if (thisitemdetail.commandType == RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF) {
            thisholder.cmdType.text = RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF.toString(thisActivity)
        }
        else if (thisitemdetail.commandType == RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO) {
            thisholder.cmdType.text = RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO.toString(thisActivity)
        }
        // The command type and alias are captured at bind time, while the positions are resolved
        // from the holder when the row is tapped.
        thisholder.itemView.setOnClickListener {
            unitSelected(thisholder, thisitemdetail.commandType, thisitemdetail.alias)
        }
    }

    fun showNoInfoView(holder: RecyclerView.ViewHolder) {
        // The cast holds only for the placeholder group, which uses the no-results layout.
        var thisholder = holder as AgSenseViewHolders.NoResultHolder
        val str = thisActivity.getString(R.string.no_info_title)
        // Weight 1, match-parent sizing and centre gravity stretch the container and the label so
        // the message is centred across the available space.
        var llParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        llParams.weight = 1.0f
        llParams.gravity = Gravity.CENTER
        thisholder.topLayout.layoutParams = llParams
        thisholder.topLayout.setBackgroundColor(thisActivity.getColor(R.color.light_gray_background))
        thisholder.noResultsLabel.layoutParams = llParams
        thisholder.noResultsLabel.gravity = Gravity.CENTER
        thisholder.noResultsLabel.text = str
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val thisInflater = thisActivity.layoutInflater
        // attachToRoot is false because RecyclerView attaches item views itself.
        val view = thisInflater.inflate(viewType, parent, false)
        when (viewType) {
            R.layout.list_item_child_remoterelaydetails -> {
                return AgSenseViewHolders.RemoteRelayDetailsChildViewHolder(view)
            }
            R.layout.list_item_header_remoterelaydetails -> {
                return AgSenseViewHolders.RemoteRelayDetailsGroupViewHolder(view)
            }
            R.layout.list_item_no_results -> {
                return AgSenseViewHolders.NoResultHolder(view)
            }
            else -> {
                // Unknown view types fall back to the group holder.
                return AgSenseViewHolders.RemoteRelayDetailsGroupViewHolder(view)
            }
        }
    }

    /**
     * Replaces both collections by reference and does not notify, so the caller has to trigger a
     * refresh afterwards.
     */
    fun setGroups(listDataHeader: ArrayList<String>, listDataChild: HashMap<String, ArrayList<Relay>>) {
        this.listDataHeader = listDataHeader
        this.listDataChild = listDataChild
    }

    /**
     * Converts a tapped child row into group and child indices and passes them on with the command
     * type and device name.
     */
    fun unitSelected(holder: AgSenseViewHolders.RemoteRelayDetailsChildViewHolder,commandType:RenraRenApplication.relayCommandType ,devicename: String) {
        val groupPosition = getGroupPosition(holder)
        val childPosition = getChildPosition(holder)
        childSelectionListener.onChildClick(groupPosition, childPosition, commandType,devicename)
    }

    fun groupSelected(holder: AgSenseViewHolders.RemoteRelayDetailsGroupViewHolder) {
        val groupPosition = getGroupPosition(holder)
        groupSelectionListener.onGroupClick(groupPosition)
    }

    /**
     * Receives the tapped relay's group and child indices, its command type and its alias.
     */
    interface ChildSelectionListener {
        fun onChildClick(selectedGroupIndex: Int, selectedChildIndex: Int, commandType: RenraRenApplication.relayCommandType,devicename: String)
    }

    interface GroupSelectionListener {
        fun onGroupClick(selectedGroupIndex: Int)
    }
}
