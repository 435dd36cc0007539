/*
 * Feeds a sectioned RecyclerView with the user's unit groups. Each UnitGroup becomes a header row,
 * and each of its units becomes a child row beneath it. setGroups stores the groups and the
 * current selection. The count and getter overrides read userGroups. The view-type overrides
 * return layout resource ids, which onCreateViewHolder inflates and maps to holders, and the bind
 * methods then fill those holders. Unit clicks travel from a holder's list-item listener through
 * unitSelected or unavailableUnitSelected, which record the selection and forward it to
 * unitSelectionListener. Group and farm buttons forward to their own listeners.
 */
package com.torvotor.valley365.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.embrace.utilities.EmbraceManager
import com.torvotor.valley365.activities.DeviceTabletActivity
import com.torvotor.valley365.dataobjects.Equipment
import com.torvotor.valley365.dataobjects.SchedulingEquipmentUnit
import com.torvotor.valley365.views.Overview3GTo4GSupportListItem
import com.torvotor.valley365.views.Overview3Gto4GSupportViewHolder
import com.torvotor.valley365.views.OverviewGridViewHolder
import com.torvotor.valley365.views.OverviewGridViewHolder2
import com.torvotor.valley365.views.OverviewListItem
import com.torvotor.valley365.views.OverviewSchedulingGridViewHolder
import com.torvotor.valley365.views.OverviewSchedulingViewHolder
import com.torvotor.valley365.views.OverviewViewHolder
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.TableListActivity
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * thisActivity supplies the layout inflater, the resources and the application object. Its runtime
 * type also chooses between table, tablet grid and plain list behaviour.
 */
class OverviewAdapter(var thisActivity: AppCompatActivity): SectionedRecyclerViewAdapter() {

    /**
     * Group positions index this list, and child positions index each group's units. Every
     * position-based override reads it directly.
     */
    var userGroups = arrayListOf<UnitGroup>()


    // region selection listeners
    @set:JvmName("assignUnitSelectionListener")
    lateinit var unitSelectionListener: UnitSelectionListener
    fun setUnitSelectionListener(listener: UnitSelectionListener) { unitSelectionListener = listener }
    @set:JvmName("assignGroupSelectionListener")
    lateinit var groupSelectionListener: GroupSelectionListener
    fun setGroupSelectionListener(listener: GroupSelectionListener) { groupSelectionListener = listener }
    /**
     * This listener has no setter function, so it is assigned directly. The farm button checks
     * isInitialized before using it, which lets it stay unset.
     */
    lateinit var farmSelectionListener: FarmSelectionListener

    // region overview unit selection listener
    interface UnitSelectionListener {
        /**
         * This method will be invoked when a unit item is clicked.
         */
        fun onUnitClick(selectedUnit: Unit, groupposition: Int,
                        childPosition: Int, serialnumber: String)

        /**
         * This method will be invoked when a unavailable unit item is clicked.
         */
        fun onUnavailableUnitClick(selectedUnit: Unit, groupposition: Int,
                                   childPosition: Int, serialnumber: String)
    }
    // endregion

    // region overview group selection listener
    interface GroupSelectionListener {
        /**
         * This method will be invoked when a group item is clicked.
         */
        fun onGroupClick(selectedGroupIndex: Int)

    }
    // endregion

    // region overview farm selection listener
    interface FarmSelectionListener {
        /**
         * This method will be invoked when a farm item is clicked.
         */
        fun onFarmClick(selectedFarmIndex: String, selectedFarmName: String, farmDesc: String,
                        farmCity: String, farmState: String, farmCountry: String,
                        farmLat: String, farmLong: String)

    }
    // endregion

    // endregion

    // region filter vars
    var isSearching = false
    var searchText = ""
    var schedulingFilter = 0
    /**
     * Handed to each OverviewViewHolder during child binding, so a change shows only after the
     * rows are rebound.
     */
    var selectedFilter: RenraRenApplication.FilterOption = RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES
    // endregion

    // region grid vars
    var cellWidthDP = 250
    // endregion

    var  selectedGroupUnitPostion= -1
    /**
     * Both positions start at -1, meaning no unit is selected yet.
     */
    var  selectedChildUnitPostion= -1
    var  selectedunitserialnumber= ""





    /**
     * Only replaces the stored references and calls no notify method. The caller has to refresh
     * the adapter after passing in new groups.
     */
    fun setGroups(
            userGroups: ArrayList<UnitGroup>
            , groupposition: Int
            , childposition: Int
            , unitserialnumber: String
                  ) {
        this.userGroups = userGroups
        selectedGroupUnitPostion = groupposition
        selectedChildUnitPostion = childposition
        selectedunitserialnumber = unitserialnumber
    }

    override fun getGroup(groupPosition: Int): Any? {
        return userGroups[groupPosition]
    }

    override fun getGroupCount(): Int {
        return userGroups.size
    }

    /**
     * childPosition is a zero-based index into the group's units. An out-of-range value throws
     * rather than returning null.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return userGroups[groupPosition].units[childPosition]
    }

    /**
     * Ids equal the child position, so they are unique only within one group.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return userGroups[groupPosition].units.size
    }

    /**
     * A header uses the double layout, with a farm row, whenever showFarmHeader is true for the
     * position. onBindGroupViewHolder relies on this to cast the holder.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        if (showFarmHeader(groupPosition)) {
            return R.layout.list_item_group_double_view_button
        } else {
            return R.layout.list_item_group_view_button
        }

    }

    /**
     * Returns a layout id that onCreateViewHolder inflates directly. In phone or table layouts, a
     * 3G unit gets the 3G holder, a scheduling unit gets the scheduling holder, and every other
     * unit gets the overview holder. The tablet branch replaces that choice for every unit. For
     * example, a CropLink unit with BTFlag set gets view_holder_overview_grid, while a WeatherTrac
     * unit gets view_holder_overview_grid_2.
     */
    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        // region variables
        val unit = userGroups[groupPosition].units[childPosition]
        var cellLayout = if (unit.isDev3G()) {
            R.layout.view_holder_3g_to_4gsupport_overview
        } else if (unit.isSchedulingEquipment()) {
            R.layout.view_holder_scheduling
        } else {
            R.layout.view_holder_overview
        }
        // endregion

        if (thisActivity.resources.getBoolean(R.bool.isTablet) && thisActivity !is TableListActivity && thisActivity !is DeviceTabletActivity) { // tablet grid layout
            val gridUnit = getChild(groupPosition, childPosition) as Unit
            if (gridUnit.isSchedulingEquipment()) {
                return R.layout.view_holder_overview_scheduling_grid
            }

            // WeatherTrac units and CropLink units without analog, battery, soil moisture or tank readings use the second grid cell
            var useGrid2 = true
            if (!gridUnit.isWeatherTrac()) {
                if (gridUnit.isCropLink()) {
                    // Assumes every unit reporting isCropLink is a SerialUnit; any other class
                    // throws ClassCastException here.
                    val serialUnit = gridUnit as SerialUnit
                    if (gridUnit.isPkAnalog1 || gridUnit.isPkAnalog2 || serialUnit.BTFlag || serialUnit.SMFlag || serialUnit.tankFlag) {
                        useGrid2 = false
                    }
                } else {
                    // A unit that is neither WeatherTrac nor CropLink always falls back to the
                    // first grid cell.
                    useGrid2 = false
                }
            }
            cellLayout = if (useGrid2) R.layout.view_holder_overview_grid_2 else R.layout.view_holder_overview_grid
        }
        return cellLayout
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }


    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        val vh = holder as AgSenseViewHolders.GroupButtonViewHolder
        // Holders are recycled, so visibility is reset on every bind.
        vh.itemView.setVisibility(View.VISIBLE)
        val currentGroup = userGroups[groupPosition]

        if (showFarmHeader(groupPosition)) {
            val currentFarm = (thisActivity.application as RenraRenApplication).getFarmWithIndex(currentGroup.farmId)
            if (currentFarm != null) {
                // This cast holds because getGroupItemViewType picks the double layout whenever
                // showFarmHeader is true for the same position. If no farm matches farmId, the
                // second row is cleared.
                val farmHolder = holder as AgSenseViewHolders.GroupButtonDoubleViewHolder

                // The farm's menu button is shown only when isOwner is nonzero.
                if (currentFarm.isOwner != 0) {
                    farmHolder.imageButton2.setVisibility(View.VISIBLE)
                } else {
                    farmHolder.imageButton2.setVisibility(View.GONE)
                }
                farmHolder.textLabel2.setText(currentFarm.name)
                farmHolder.imageView.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.farm, null))
                farmHolder.imageButton2.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.hmore_black, null))

                // The lambda captures currentFarm at bind time and turns its numeric fields into
                // strings for the listener. A click before farmSelectionListener is assigned is
                // simply ignored.
                farmHolder.imageButton2.setOnClickListener(View.OnClickListener {
                    if (!this::farmSelectionListener.isInitialized) {
                        return@OnClickListener
                    }
                    farmSelected(currentFarm.index.toString(),currentFarm.name, currentFarm.farmDescription, currentFarm.city, currentFarm.stateId.toString(),currentFarm.countryId.toString(),
                            currentFarm.latitude.toString(), currentFarm.longitude.toString())
                })
            } else {
                val farmHolder = holder as AgSenseViewHolders.GroupButtonDoubleViewHolder
                // The text and click listener are cleared because a recycled holder could still
                // carry another farm's name and handler.
                farmHolder.textLabel2.setText("")
                farmHolder.imageButton2.setOnClickListener(null)
                farmHolder.imageButton2.setVisibility(View.GONE)
            }
        }

        vh.textLabel.setText(currentGroup.name)
        vh.imageButton.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.hmore_black, null))
        vh.imageButton.setOnClickListener(null)
        // The holder is passed instead of groupPosition, so the group is looked up from the
        // holder's position at click time.
        vh.imageButton.setOnClickListener(View.OnClickListener {
            groupSelected(vh)
        })

    }

    /**
     * Dispatches on the holder's runtime type, which follows the layout chosen in
     * getChildItemViewType. The grid holders are also passed to unitSelected(OverviewViewHolder),
     * so they are subtypes of OverviewViewHolder and bind through the last branch.
     */
    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
            // region variables
        val unit = userGroups[groupPosition].units[childPosition]
        // endregion

        //set color click
        val clickBackgroundColor:Int
        // The row matching the selected serial gets the gray background and every other row gets
        // white. The colour is applied only inside TableListActivity.
        if( selectedunitserialnumber== unit.serial){
            clickBackgroundColor = ContextCompat.getColor(this.thisActivity, R.color.light_gray_background)
        }else{

            clickBackgroundColor = ContextCompat.getColor(this.thisActivity, R.color.white)
        }



        if (holder is Overview3Gto4GSupportViewHolder) { // overview 3g-4g

            // Repeats the isDev3G test that chose this holder; a unit failing it is left unbound.
            if (unit.isDev3G()) {
                holder.context = thisActivity

                if (thisActivity is TableListActivity) {
                    holder.overviewItem.topLayout.setBackgroundColor(clickBackgroundColor)
                }

                holder.setUnit(unit)
            }
        }
        else if (holder is OverviewSchedulingViewHolder) { // scheduling unit
            holder.context = thisActivity

            if (thisActivity is TableListActivity) {
                holder.overviewItem.topLayout.setBackgroundColor(clickBackgroundColor)
            }

            // Relies on each unit reporting isSchedulingEquipment being a SchedulingEquipmentUnit.
            val schedulingUnit = unit as SchedulingEquipmentUnit
            holder.setUnit(unit)

            val equipment: Equipment? = schedulingUnit.equipment
            // The scheduling details are bound only when the unit carries equipment.
            if (equipment != null) {
                holder.setUnitScheduling(equipment)
            }
        }

        else if (holder is OverviewViewHolder) { // all other units
            holder.context = thisActivity

            if (thisActivity is TableListActivity) {
                holder.overviewItem.topLayout.setBackgroundColor(clickBackgroundColor)
            }

            holder.setFilter(selectedFilter)
            holder.setUnit(unit)
        }




    }

    /**
     * viewType is itself a layout resource id, so it is inflated as-is. Click listeners are
     * attached once, when a holder is created, not on each bind. The unit is resolved from the
     * holder's position at click time, so recycled holders still report the right unit. The
     * scheduling holders get no unit click listener here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val layoutInflater: LayoutInflater = thisActivity.layoutInflater
        val view: View
        try {
            view = layoutInflater.inflate(viewType, parent, false)
        } catch (ex: Exception) {
            throw ex
        }

        when (viewType) {

            // Header holders get their button listeners in onBindGroupViewHolder instead.
            R.layout.list_item_group_view_button -> return AgSenseViewHolders.GroupButtonViewHolder(view)
            R.layout.list_item_group_double_view_button -> return AgSenseViewHolders.GroupButtonDoubleViewHolder(view)
            R.layout.view_holder_scheduling -> return OverviewSchedulingViewHolder(view)

            R.layout.view_holder_3g_to_4gsupport_overview -> {
                val holder = Overview3Gto4GSupportViewHolder(view)
                holder.overviewItem.listener = object: Overview3GTo4GSupportListItem.OverviewListItemListener {
                    override fun onViewClick(caller: Overview3GTo4GSupportListItem?) {
                        unitSelected(holder)
                    }

                    override fun onUnavailableViewClick(caller: Overview3GTo4GSupportListItem?) {
                        unavailableUnitSelected(holder)
                    }
                }

                return holder
            }
            R.layout.view_holder_overview_grid_2 -> {
                val holder = OverviewGridViewHolder2(view)
                holder.overviewItem.listener = object: OverviewListItem.OverviewListItemListener {
                    override fun onViewClick(caller: OverviewListItem) {
                        unitSelected(holder)
                    }

                    override fun onUnavailableViewClick(caller: OverviewListItem) {
                        unavailableUnitSelected(holder)
                    }
                }

                return holder
            }
            R.layout.view_holder_overview_grid -> {
                val holder = OverviewGridViewHolder(view)
                holder.overviewItem.listener = object: OverviewListItem.OverviewListItemListener {
                    override fun onViewClick(caller: OverviewListItem) {
                        unitSelected(holder)
                    }

                    override fun onUnavailableViewClick(caller: OverviewListItem) {
                        unavailableUnitSelected(holder)
                    }
                }

                return holder
            }
            R.layout.view_holder_overview -> {
                val holder = OverviewViewHolder(view)
                holder.overviewItem.listener = object: OverviewListItem.OverviewListItemListener {
                    override fun onViewClick(caller: OverviewListItem) {
                        unitSelected(holder)
                    }

                    override fun onUnavailableViewClick(caller: OverviewListItem) {
                        unavailableUnitSelected(holder)
                    }
                }

                return holder
            }
            R.layout.view_holder_overview_scheduling_grid -> return OverviewSchedulingGridViewHolder(view)
            else -> return OverviewViewHolder(view)
        }

    }

    /**
     * As read here, each mItemMapping entry holds a group index and a row within that group, where
     * 0 is the header and n is unit n-1. Returns the adapter position of the first unit with a
     * matching identifier, or 0 when none matches. For example, with entries [0,0], [0,1] and
     * [0,2], a match at group 0, units[1] returns 2.
     */
    fun getPositionForIdentifier(identifier: Int): Int {
        for (i in 0 until mItemMapping.size) {

            val item = mItemMapping[i]

            val groupPos = item[0]
            val unitPos = item[1]
            // The bounds checks skip entries that point past the current userGroups, such as after
            // setGroups and before the mapping is rebuilt.
            if (unitPos == 0 || groupPos >= userGroups.size) {
                continue // Group, not unit
            }
            val group = userGroups[groupPos]
            if (unitPos - 1 >= group.units.size) {
                continue
            }
            val unit = group.units[unitPos - 1]
            if (unit.identifier == identifier) {
                return i
            }
        }
        return 0
    }

    /**
     * Performs the same scan as getPositionForIdentifier but returns the unit itself, or null when
     * nothing matches.
     */
    fun getUnitForIdentifier(identifier: Int): Unit? {
        for (i in 0 until mItemMapping.size) {
            val item = mItemMapping[i]

            val groupPos = item[0]
            val unitPos = item[1]
            if (unitPos == 0 || groupPos >= userGroups.size) {
                continue // Group, not unit
            }
            val group = userGroups[groupPos]
            if (unitPos - 1 >= group.units.size) {
                continue
            }
            val unit = group.units[unitPos - 1]
            if (unit.identifier == identifier) {
                return unit
            }
        }
        return null
    }

    /**
     * Any position that is not a group header is treated as a unit row.
     */
    fun isUnitViewHolder(position: Int): Boolean {
        return !isGroupHeader(position)
    }

    fun unitSelected(holder: OverviewViewHolder) {
        // NO_POSITION means the holder is no longer tied to an adapter row, so group and child
        // positions cannot be worked out from it.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return
        }

        onUnitSelected(getGroupPosition(holder), getChildPosition(holder))
    }
    
    /**
     * A separate overload handles the 3G holder, whose click listener passes an
     * Overview3Gto4GSupportViewHolder.
     */
    fun unitSelected(holder: Overview3Gto4GSupportViewHolder) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return
        }

        onUnitSelected(getGroupPosition(holder), getChildPosition(holder))
    }

    /**
     * Records the selection first, so the listener and any rebind see the new serial. In the table
     * layout, the listener runs and then notifyDataSetChanged rebinds every row, moving the gray
     * shading to the new unit. Elsewhere, tracking starts under the name "Device Detail" before
     * the listener is called, and no rebind happens.
     */
    private fun onUnitSelected(groupPosition: Int, childPosition: Int) {

        selectedGroupUnitPostion = groupPosition
        selectedChildUnitPostion = childPosition

        val selectedUnit = getChild(groupPosition, childPosition) as Unit
        selectedunitserialnumber = selectedUnit.serial


        if (thisActivity is TableListActivity) { // if table layout

            unitSelectionListener.onUnitClick(selectedUnit, groupPosition,
                    childPosition, selectedunitserialnumber)

            notifyDataSetChanged()
        } else {
            EmbraceManager.startEmbraceTracking("Device Detail")

            unitSelectionListener.onUnitClick(selectedUnit, groupPosition,
                    childPosition, selectedunitserialnumber)
        }
    }

    fun unavailableUnitSelected(holder: OverviewViewHolder) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return
        }

        onUnavailableUnitSelect(getGroupPosition(holder), getChildPosition(holder))
    }

    fun unavailableUnitSelected(holder: Overview3Gto4GSupportViewHolder) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return
        }

        onUnavailableUnitSelect(getGroupPosition(holder), getChildPosition(holder))
    }

    /**
     * Records the selection the same way as onUnitSelected but reports through
     * onUnavailableUnitClick. It starts no tracking call in either branch.
     */
    private fun onUnavailableUnitSelect(groupPosition: Int, childPosition: Int) {
        selectedGroupUnitPostion = groupPosition
        selectedChildUnitPostion = childPosition

        val selectedUnit = getChild(groupPosition, childPosition) as Unit
        selectedunitserialnumber = selectedUnit.serial


        if (thisActivity is TableListActivity) { // if table layout

            unitSelectionListener.onUnavailableUnitClick(selectedUnit, groupPosition,
                    childPosition, selectedunitserialnumber)
            notifyDataSetChanged()
        } else {
            unitSelectionListener.onUnavailableUnitClick(selectedUnit, groupPosition,
                    childPosition, selectedunitserialnumber)
        }
    }

    /**
     * Forwards the group's own index field rather than its position in userGroups.
     * groupSelectionListener must already be set.
     */
    fun groupSelected(holder: AgSenseViewHolders.GroupButtonViewHolder) {

        var selectedGroup = getGroup(getGroupPosition(holder)) as UnitGroup
        groupSelectionListener.onGroupClick(selectedGroup.index)
    }

    /**
     * Calls farmSelectionListener without the isInitialized check made in the bind-time click
     * handler. Any other caller therefore needs the listener assigned first.
     */
    fun farmSelected(farmIndex: String, farmName: String, farmDesc: String,
                     farmCity: String, farmState: String, farmCountry: String,
                     farmLat: String, farmLong: String) {
        farmSelectionListener.onFarmClick(farmIndex, farmName, farmDesc, farmCity,
                                                farmState, farmCountry, farmLat, farmLong)
    }

    /**
     * A farm header opens the first group and every group whose farmId differs from the one before
     * it. For example, farmIds [5, 5, 7] give true, false, true. Groups of one farm must be
     * adjacent in userGroups to share a single header.
     */
    fun showFarmHeader(groupPosition: Int): Boolean {
        if (groupPosition == 0) {
            return true
        }

        val thisGroup = userGroups[groupPosition]
        val prevGroup = userGroups[groupPosition -1]

        if( thisGroup.farmId != prevGroup.farmId) {
            return true
        }
        return false
    }

}
