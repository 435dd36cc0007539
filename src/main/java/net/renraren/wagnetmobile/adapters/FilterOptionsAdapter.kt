/*
 * Drives the filter options screen as a sectioned list of farms, user groups, scheduling cards,
 * device categories and filter options, which can be both shown and picked. The section index
 * fields map the adapter's four fixed group positions to sections; setSectionNumbers rewrites them
 * per module, and -1 turns a section off. Binding reads and writes selection state held on
 * FilterOptionsActivity (selectedFarmId, selectedGroups, selectedFilter, selectedCategory), and
 * each tap ends in notifyDataSetChanged so every row redraws its check mark. Group selections are
 * also saved to shared preferences.
 */
package net.renraren.wagnetmobile.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.FilterOptionsActivity
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.DeviceCategoryFilter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.FilterOption
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.FilterOption.*
import net.renraren.wagnetmobile.views.AgSenseViewHolders.DetailTextViewImageHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupButton18ViewHolder

class FilterOptionsAdapter (var thisActivity: FilterOptionsActivity): SectionedRecyclerViewAdapter() {
    /**
     * Section positions: these defaults match what setSectionNumbers sets outside the scheduling
     * and VRI modules, and a value of -1 never equals a group position (0 to 3), so that section
     * is never drawn.
     */
    var farmSection = 0
    var groupSection = 1
    var schedulingFilterSection = -1
    var categorySection = 2
    var filterSection = 3
    /**
     * Initialised through getControlOptionsArray, which also assigns this field, so the list
     * depends on thisActivity.selectedCategory at construction and is rebuilt only when a category
     * row is tapped.
     */
    private var controlOptionsArray : Array<FilterOption> = getControlOptionsArray()
    private val vriOptionsArray : Array<FilterOption>  = arrayOf(FILTER_OPTION_ALL_DEVICES, FILTER_OPTION_VRI_RUNNING, FILTER_OPTION_VRI_NOT_RUNNING, FILTER_OPTION_VRI_FULL_GRID, FILTER_OPTION_VRI_LEGACY)
    private val schedulingOptionsArray : Array<FilterOption>  = arrayOf(FILTER_OPTION_ALL_DEVICES, FILTER_OPTION_SURPLUS, FILTER_OPTION_GOOD, FILTER_OPTION_CAUTION, FILTER_OPTION_ESTRESS)
    
    /**
     * Must run before binding for the current module to take effect; it resets every field first,
     * so calling it again after a module change leaves no stale values behind. In scheduling the
     * layout becomes farms 0, groups 1, cards 2, and position 3 matches nothing; in VRI the
     * category section is dropped, so position 2 matches nothing and filters stay at 3.
     */
    fun setSectionNumbers(){
        val application = (thisActivity.application as RenraRenApplication)
        farmSection = 0
        groupSection = 1
        schedulingFilterSection = -1
        categorySection = 2
        filterSection = 3
        if (application.selectedModule == RenraRenApplication.moduleType.MODULE_SCHEDULING){
            schedulingFilterSection = 2
            categorySection = -1
            filterSection = -1
        }
        else if (application.selectedModule == RenraRenApplication.moduleType.MODULE_VRI){
            categorySection = -1
        }
    }

    /**
     * Always four positions even when a section is turned off; an unmatched position falls through
     * to 0 children in getChildrenCount and no header text is set in onBindGroupViewHolder.
     */
    override fun getGroupCount(): Int {
        return 4
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        val application = (thisActivity.application as RenraRenApplication)
        // The farm section has one extra row for the "all farms" choice at child 0, e.g. 3 farms
        // give 4 rows. The return inside the monitor/control branch leaves the whole method
        // directly, and any module not listed gives 0 filter rows.
        return if (groupPosition == farmSection) thisActivity.farms!!.size + 1 else if (groupPosition == groupSection) thisActivity.displayedUserGroups.size else if (groupPosition == schedulingFilterSection) schedulingOptionsArray.size else if (groupPosition == categorySection) thisActivity.categoriesList!!.size else if (groupPosition == filterSection) when (application.selectedModule) {
            RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL -> {
                // The last control option (load control) is only listed when some group has load control
                for (thisUserGroup in CopyOnWriteArrayList(application.userGroups)) if (thisUserGroup.hasLoadControl()) return controlOptionsArray.size
                // Relies on the load control option being last in both lists built by
                // getControlOptionsArray.
                return controlOptionsArray.size - 1
            }
            RenraRenApplication.moduleType.MODULE_VRI -> vriOptionsArray.size
            RenraRenApplication.moduleType.MODULE_SCHEDULING -> schedulingOptionsArray.size
            else -> 0
        } else 0
    }


    /**
     * Binding reads its data straight from the activity, so these item getters return nothing.
     */
    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * The view type is the layout resource id itself, which onCreateViewHolder inflates directly.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_group_view_button_18
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.list_item_right_image
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val groupHolder = holder as GroupButton18ViewHolder
        groupHolder.topLayout.setBackgroundColor(thisActivity!!.resources.getColor(R.color.valley_gray_color))
        if (groupPosition == farmSection) {
            groupHolder.textLabel.text = thisActivity.getString(R.string.show_hide_farms_title)
            groupHolder.imageButton.visibility = View.GONE
            groupHolder.textButton.visibility = View.GONE
        } else if (groupPosition == groupSection) {
            groupHolder.textLabel.text = thisActivity.getString(R.string.show_hide_groups_title)
            groupHolder.imageButton.visibility = View.GONE
            groupHolder.textButton.visibility = View.VISIBLE
            // Every section header shares this holder, so each branch sets both buttons'
            // visibility to undo whatever a recycled holder showed before.
            groupHolder.textButton.text = thisActivity.resources.getString(R.string.select_all_title).toUpperCase(Locale.ROOT)
            groupHolder.textButton.setOnClickListener {
                // Select all covers only the groups shown for the current farm, replacing any
                // earlier selection; it then persists under the same key as saveSelectedGroups.
                thisActivity.selectedGroups.clear()
                for (thisUserGroup in thisActivity.displayedUserGroups) thisActivity.selectedGroups.add(thisUserGroup.index.toString())
                notifyDataSetChanged()
                val defaults = thisActivity.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
                val defaultsEditor = defaults!!.edit()
                defaultsEditor.putStringSet("selectedGroups", thisActivity.selectedGroups.toMutableSet())
                defaultsEditor.apply()
            }
        }else if(groupPosition == schedulingFilterSection){
            groupHolder.textLabel.text = thisActivity.getString(R.string.show_hide_cards_title)
            // INVISIBLE rather than GONE keeps the buttons' space in the header layout.
            groupHolder.imageButton.visibility = View.INVISIBLE
            groupHolder.textButton.visibility = View.INVISIBLE
        } else if (groupPosition == categorySection) {
            groupHolder.textLabel.text = thisActivity.getString(R.string.show_hide_category_title)
            groupHolder.imageButton.visibility = View.INVISIBLE
            groupHolder.textButton.visibility = View.INVISIBLE
        } else if (groupPosition == filterSection) {
            groupHolder.textLabel.text = thisActivity.getString(R.string.filter_options_title)
            groupHolder.imageButton.visibility = View.GONE
            groupHolder.textButton.visibility = View.GONE
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
        val childHolder = holder as DetailTextViewImageHolder
        val application = thisActivity!!.application as RenraRenApplication
        // Holders are recycled, so labels and the check drawable are reset on every bind before a
        // section sets its own state.
        childHolder.textLabel.visibility = View.VISIBLE
        childHolder.detailTextLabel.visibility = View.GONE
        childHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
        if (groupPosition == farmSection) {
            childHolder.imageLabel.visibility = View.GONE
            if (childPosition == 0) {
                childHolder.textLabel.text = thisActivity.getString(R.string.all_farms_title)
                // A selectedFarmId of -1 means all farms, which is why row 0 passes -1 to
                // updateSelectedFarms.
                if (thisActivity.selectedFarmId!! == -1) childHolder.imageView.visibility = View.VISIBLE else childHolder.imageView.visibility = View.INVISIBLE
                childHolder.itemView.setOnClickListener { v: View? -> updateSelectedFarms(-1) }
            } else {
                // Minus one skips the "all farms" row, so child 1 is farm 0.
                val thisFarm = thisActivity.farms!![childPosition - 1]
                val thisFarmName = thisFarm.name
                childHolder.textLabel.text = thisFarmName
                if (thisActivity.selectedFarmId == thisFarm.index) childHolder.imageView.visibility = View.VISIBLE else childHolder.imageView.visibility = View.INVISIBLE
                childHolder.itemView.setOnClickListener { v: View? -> updateSelectedFarms(thisFarm.index) }
            }
        } else if (groupPosition == groupSection) {
            childHolder.imageLabel.visibility = View.INVISIBLE
            childHolder.imageLabel.visibility = View.GONE
            val thisUserGroup = thisActivity.displayedUserGroups[childPosition]
            val thisUserGroupName = thisUserGroup.name
            childHolder.textLabel.text = thisUserGroupName
            // A "-1" entry in selectedGroups checks every group row; otherwise a row is checked
            // when its index, as a string, is in the set.
            if (thisActivity.selectedGroups.contains("-1")) childHolder.imageView.visibility = View.VISIBLE else if (thisActivity.selectedGroups.contains(thisUserGroup.index.toString())) childHolder.imageView.visibility = View.VISIBLE else childHolder.imageView.visibility = View.INVISIBLE
            childHolder.itemView.setOnClickListener { view: View? -> updateSelectedGroups(thisUserGroup.index.toString()) }
        } else if (groupPosition == schedulingFilterSection) {
            childHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
            childHolder.imageView.visibility = View.INVISIBLE
            childHolder.imageLabel.visibility = View.VISIBLE
            // Options are matched by identity against the activity's selected filter, so only the
            // chosen constant shows the check.
            if (schedulingOptionsArray[childPosition] === (thisActivity.selectedFilter)) childHolder.imageView.visibility = View.VISIBLE else childHolder.imageView.visibility = View.INVISIBLE
            if (schedulingOptionsArray[childPosition] === FILTER_OPTION_ALL_DEVICES) {
                childHolder.imageLabel.visibility = View.GONE
                // Scheduling rows use fixed English labels and their own icons, while the filter
                // section labels come from FilterOption.toString(thisActivity).
                childHolder.textLabel.text = "All Devices"
            }
            if (schedulingOptionsArray[childPosition] == FILTER_OPTION_SURPLUS) {
                childHolder.imageLabel.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.surplus))
                childHolder.textLabel.text = "Surplus"
            }
            if (schedulingOptionsArray[childPosition] == FILTER_OPTION_GOOD) {
                childHolder.imageLabel.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.good))
                childHolder.textLabel.text = "Good"
            }
            if (schedulingOptionsArray[childPosition] == FILTER_OPTION_CAUTION) {
                childHolder.imageLabel.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.caution))
                childHolder.textLabel.text = "Caution"
            }
            if (schedulingOptionsArray[childPosition] == FILTER_OPTION_ESTRESS) {
                childHolder.imageLabel.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.stress))
                childHolder.textLabel.text = "Stress"
            }
            // Picking a card filter updates only the activity's selectedFilter; it is not written
            // to preferences here.
            childHolder.itemView.setOnClickListener(View.OnClickListener { v: View? ->
                thisActivity.selectedFilter = schedulingOptionsArray[childPosition]
                notifyDataSetChanged()
            })
        } else if (groupPosition == categorySection) {
            childHolder.imageView.visibility = View.INVISIBLE
            childHolder.imageLabel.visibility = View.GONE
            val thisCategory = thisActivity.categoriesList!![childPosition]
            childHolder.textLabel.text = thisCategory.categoryName
            // selectedCategory is converted with toInt() and compared with the row's categoryId;
            // the selected row is made not clickable so tapping it again does nothing.
            if (thisCategory.categoryId == thisActivity!!.selectedCategory!!.toInt()) {
                childHolder.imageView.visibility = View.VISIBLE
                childHolder.itemView.isClickable = false
            } else {
                childHolder.imageView.visibility = View.INVISIBLE
                childHolder.itemView.setOnClickListener(View.OnClickListener { v: View? ->
                    thisActivity!!.selectedCategory = DeviceCategoryFilter.setType(childPosition)
                    // The control options depend on the category, so they are rebuilt before the
                    // redraw that also updates the filter section's row count.
                    controlOptionsArray = getControlOptionsArray();
                    notifyDataSetChanged()
                })
            }
        } else if (groupPosition == filterSection) {
            // VRI uses its own list; every other module reaching here uses the control list built
            // for the current category.
            val thisFilter = if (application.selectedModule == RenraRenApplication.moduleType.MODULE_VRI) vriOptionsArray[childPosition] else controlOptionsArray[childPosition]
            childHolder.textLabel.text = thisFilter.toString(thisActivity)
            if (thisFilter === thisActivity.selectedFilter) childHolder.imageView.visibility = View.VISIBLE else childHolder.imageView.visibility = View.INVISIBLE
            childHolder.itemView.setOnClickListener { view: View? ->
                thisActivity.selectedFilter = thisFilter
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var v: View
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        v = thisActivity!!.layoutInflater.inflate(viewType, parent, false)
        when (viewType) {
            R.layout.list_item_group_view_button_18 -> return GroupButton18ViewHolder(v)
            R.layout.list_item_right_image -> return DetailTextViewImageHolder(v)
            else -> return DetailTextViewImageHolder(v)
        }
    }

    /**
     * Rebuilds the visible groups from all user groups: e.g. with farm 7 selected and groups whose
     * farmIds are 7, 7 and 3, two are shown; with -1 all three are.
     */
    fun updateDiplayedUserGroups() {
        thisActivity!!.displayedUserGroups = ArrayList()
        for (thisUserGroup in thisActivity!!.userGroups) {
            if (thisActivity!!.selectedFarmId == thisUserGroup.farmId || thisActivity!!.selectedFarmId == -1) {
                thisActivity!!.displayedUserGroups.add(thisUserGroup)
            }
        }
    }

    /**
     * A new farm resets the group selection to every group of that farm (all groups for -1);
     * tapping the current farm keeps the selection, but it is still refreshed, saved and redrawn.
     */
    fun updateSelectedFarms(thisFarmIndex: Int) {
        if (thisActivity!!.selectedFarmId != thisFarmIndex) {
            thisActivity!!.selectedFarmId = thisFarmIndex
            thisActivity!!.selectedGroups = ArrayList()
            for (thisUserGroup in thisActivity!!.userGroups) {
                if (thisUserGroup.farmId == thisActivity!!.selectedFarmId || thisActivity!!.selectedFarmId == -1) thisActivity!!.selectedGroups.add(thisUserGroup.index.toString())
            }
        }
        updateDiplayedUserGroups()
        saveSelectedGroups()
        notifyDataSetChanged()
    }

    fun updateSelectedGroups(thisGroupIndex: String) {
        if (!thisActivity!!.selectedGroups.contains(thisGroupIndex)) {
            thisActivity!!.selectedGroups.add(thisGroupIndex)
        } else {
            // The last selected group cannot be deselected: with a selection of {"4"}, tapping
            // group 4 leaves {"4"}.
            if (thisActivity!!.selectedGroups.size > 1) thisActivity!!.selectedGroups.remove(thisGroupIndex)
        }
        notifyDataSetChanged()
        saveSelectedGroups()
    }

    /**
     * Stores the selection as a string set under "selectedGroups" in the "RENRAREN_PREFS" file;
     * converting to a set drops duplicates and order, and apply() writes in the background.
     */
    fun saveSelectedGroups() {
        val defaults = thisActivity!!.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
        val defaultsEditor = defaults!!.edit()
        defaultsEditor.putStringSet("selectedGroups", thisActivity!!.selectedGroups.toMutableSet())
        defaultsEditor.apply()
    }

    /**
     * Assigns the field as well as returning it. Irrigation and all categories give ten options,
     * the other category gives seven (no speed, end gun or aux table options), and any other
     * category gives an empty list.
     */
    fun getControlOptionsArray() : Array<FilterOption> {
        controlOptionsArray = arrayOf()
        if (thisActivity.selectedCategory === DeviceCategoryFilter.FILTER_OPTION_IRRIGATION || thisActivity.selectedCategory === DeviceCategoryFilter.FILTER_OPTION_ALL_CATEGORIES) {
            controlOptionsArray = arrayOf(FILTER_OPTION_ALL_DEVICES, FILTER_OPTION_RUNNING, FILTER_OPTION_IDLE, FILTER_OPTION_POWERED_OFF, FILTER_OPTION_COMM_ERROR, FILTER_OPTION_SPEED_TABLE, FILTER_OPTION_ENDGUN_TABLE, FILTER_OPTION_AUX_TABLE, FILTER_OPTION_SENSOR, FILTER_OPTION_LOAD_CONTROL)
        } else if (thisActivity.selectedCategory === DeviceCategoryFilter.FILTER_OPTION_OTHER) {
            controlOptionsArray = arrayOf(FILTER_OPTION_ALL_DEVICES, FILTER_OPTION_RUNNING, FILTER_OPTION_IDLE, FILTER_OPTION_POWERED_OFF, FILTER_OPTION_COMM_ERROR, FILTER_OPTION_SENSOR, FILTER_OPTION_LOAD_CONTROL)
        }
        return controlOptionsArray
    }
}
