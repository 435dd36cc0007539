/*
 * Renders a fixed nine-row settings screen for AppSettingsActivity, where every row is a group
 * with no children. getGroupItemViewType returns a layout resource id, onCreateViewHolder inflates
 * that id and picks the holder class from it, and onBindGroupViewHolder casts the holder for each
 * position, fills it from the activity's fields and attaches a click or toggle handler. Choices
 * are written back onto the activity, followed by setMenuIconState. Some rows edit in place
 * through bottom sheets, while the time zone, farm, group and category rows open list activities
 * with request codes 100 to 103, whose results return to the activity.
 */
package com.torvotor.valley365.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.AppSettingsActivity
import com.torvotor.valley365.activities.CategoryListActivity
import com.torvotor.valley365.activities.FarmListActivity
import com.torvotor.valley365.activities.GroupListActivity
import com.torvotor.valley365.activities.TabbedNavigationActivity
import com.torvotor.valley365.activities.TimeZonesListActivity
import com.torvotor.valley365.utilities.MapLabels
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.views.CustomBottomSheet
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders
import org.json.JSONObject
import java.io.Serializable

/**
 * The activity is the only store for the values shown and edited here; the adapter keeps no copy
 * of its own, so each bind reads the activity's current fields.
 */
class AppSettingsAdapter(val thisActivity: AppSettingsActivity) : SectionedRecyclerViewAdapter() {
    override fun getGroupCount(): Int {
        // Positions 0 to 8 each map to one branch in onBindGroupViewHolder; adding a row means
        // raising this count and adding both a branch and a view type.
        return 9
    }

    override fun getGroup(groupPosition: Int): Any? {
        // Rows carry no data object, because each bind reads its values straight from the
        // activity.
        return null
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // No group has children, so the child callbacks below are never needed for content.
        return 0
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        // Ids are just positions, which stays stable because the row set never changes.
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        // Only row 3 uses the switch layout. The layout id doubles as the view type, so
        // onCreateViewHolder can inflate it without a lookup.
        return when (groupPosition) {
           3-> {
                R.layout.list_item_switch_btn
            }
            else -> {
                R.layout.list_item_text_image
            }
        }
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        // Not reached for content, since every group reports zero children.
        return 0
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        // Needed only by the farm and group rows, which read the application-wide farm, group and
        // list state.
        val application = thisActivity.application as RenraRenApplication


        // Any stored landing page other than MAPVIEW's valueOfIndex is shown as grid view.
        if (groupPosition == 0) {
            // This cast relies on getGroupItemViewType giving row 0 the text-image layout; if that
            // mapping changes, the cast throws ClassCastException.
            val dataHolder = holder as AgSenseViewHolders.DetailTextViewImageViewHolder
            dataHolder.textLabel.text = thisActivity.getString(R.string.landingPage)
            if (thisActivity.localLandingPage ==  RenraRenApplication.landingPageSettings.MAPVIEW.valueOfIndex) {
                dataHolder.detailTextLabel.text = RenraRenApplication.landingPageSettings.MAPVIEW.toString(thisActivity)
            } else {
                dataHolder.detailTextLabel.text =
                    RenraRenApplication.landingPageSettings.GRIDVIEW.toString(thisActivity)
            }
            // Listeners are replaced on every bind, so a recycled holder never keeps a handler
            // from another row.
            dataHolder.itemView.setOnClickListener {
                showActionSheet(dataHolder)

            }
        }

        if (groupPosition == 1) {
            val dataHolder = holder as AgSenseViewHolders.DetailTextViewImageViewHolder
            dataHolder.textLabel.text = thisActivity.getString(R.string.deviceStatusTheme)
            dataHolder.detailTextLabel.text = thisActivity.localDeviceStatusTheme.toString(thisActivity)
            dataHolder.itemView.setOnClickListener {
                showDeviceStatusThemeActionSheet(dataHolder)
            }
        }

        if (groupPosition == 2) {
            val dataHolder = holder as AgSenseViewHolders.DetailTextViewImageViewHolder
            dataHolder.textLabel.text = thisActivity.getString(R.string.timeZone)
            // An index of -1 means no zone has been chosen; the time zone fields and the detail
            // text are then left untouched.
            if (thisActivity.selectedIndex != -1) {
                // Binding has side effects here: it copies the chosen entry's "value" into
                // localTimeZone and derives the seconds field on each bind of this row.
                var value = AppSettingsActivity.timeZonesArray?.get(thisActivity.selectedIndex) as JSONObject
                thisActivity.localTimeZone = value.getString("value")
                // Time zone offset is in hours; store it in seconds
                val secondsInOneHour: Int = (Utils.toDouble(thisActivity.localTimeZone) * 3600.0).toInt()
                thisActivity.localTimeZoneInSeconds = secondsInOneHour.toString()
                // Called on each bind of this row, because the time zone fields were just
                // rewritten.
                thisActivity.setMenuIconState()
                dataHolder.detailTextLabel.text = value.getString("timeZone_GMT")
            }

            dataHolder.itemView.setOnClickListener {
                val airIntent = Intent(thisActivity, TimeZonesListActivity::class.java)
                // The current index is passed so the list can mark it; the pick comes back to the
                // activity under request code 100.
                airIntent.putExtra("selectedIndex", thisActivity.selectedIndex)
                thisActivity.startActivityForResult(airIntent, 100)

            }
        }

        if (groupPosition == 3) {
            val dataHolder = holder as AgSenseViewHolders.DetailTextViewSwitchHolder
            dataHolder.textLabel.text = thisActivity.getString(R.string.observe_daylight_saving_time)
            // This is set before the new listener is attached; any listener left from an earlier
            // bind of this row writes the same value back, so the state does not change.
            dataHolder.aSwitch.isChecked = thisActivity.localDaylightSavingTime
            // Toggles write straight to the activity, with no sheet and no adapter refresh.
            dataHolder.aSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                thisActivity.localDaylightSavingTime =isChecked
                thisActivity.setMenuIconState()
            }
        }

        if (groupPosition == 4) {
            val dataHolder = holder as AgSenseViewHolders.DetailTextViewImageViewHolder
            dataHolder.textLabel.text = thisActivity.getString(R.string.unit_system)
            // The unit system is stored as the string form of an enum ordinal, and any value other
            // than METRIC's ordinal string displays as ImperialUS.
            if (thisActivity.localUnitSystem ==  RenraRenApplication.unitSystemSettings.METRIC.ordinal.toString()) {
                dataHolder.detailTextLabel.text = RenraRenApplication.unitSystemSettings.METRIC.toString(thisActivity)
            } else {
                dataHolder.detailTextLabel.text =
                    RenraRenApplication.unitSystemSettings.ImperialUS.toString(thisActivity)
            }
            dataHolder.itemView.setOnClickListener {
                showUnitSystemActionSheet(dataHolder)
           }
        }

        if (groupPosition == 5) {
            val dataHolder = holder as AgSenseViewHolders.DetailTextViewImageViewHolder
            dataHolder.textLabel.text = thisActivity.getString(R.string.farm_title_caps)

            // When the filter has changed and the user is not returning from the farm picker, the
            // application's farmId overrides the activity's farmID; otherwise the activity's value
            // is only displayed.
            if (TabbedNavigationActivity.itemChangedInFilter && !thisActivity.comingFromFarm) {
                // A farm id of 0 or less means all farms.
                if (application.farmId > 0) {
                    thisActivity.farmID = application.farmId
                    // This is a linear scan: if no farm matches, the detail text keeps whatever it
                    // held before, and if several match, the last one wins.
                    for (i in 0 until application.farms.size) {
                        if (application.farms[i].index == application.farmId){
                            dataHolder.detailTextLabel.text = application.farms[i].name
                        }
                    }
                } else {
                    dataHolder.detailTextLabel.text = thisActivity.getString(R.string.all_farms_title)
                    thisActivity.farmID = 0
                }

            } else {
                // Nothing is written in this branch; it only labels the farmID the activity
                // already holds.
                if (thisActivity.farmID > 0) {
                    for (i in 0 until application.farms.size) {
                        if (application.farms[i].index == thisActivity.farmID) {
                            dataHolder.detailTextLabel.text = application.farms[i].name
                        }
                    }
                } else {
                    dataHolder.detailTextLabel.text = thisActivity.getString(R.string.all_farms_title)
                }
            }
            dataHolder.itemView.setOnClickListener {
                val airIntent = Intent(thisActivity, FarmListActivity::class.java)

                // The farm choice comes back to the activity under request code 101.
                airIntent.putExtra("selectedIndexFarm", thisActivity.farmID)
                thisActivity.startActivityForResult(airIntent, 101)
            }
        }

        if (groupPosition == 6) {
            val dataHolder = holder as AgSenseViewHolders.DetailTextViewImageViewHolder
            dataHolder.textLabel.text = thisActivity.getString(R.string.group_title)

            // This mirrors the farm row, with one extra rule: while isComingFromFarms is set, a
            // positive group id is reset to 0 (all groups) and the flag is cleared, so the reset
            // happens once per time the flag is set.
            if (TabbedNavigationActivity.itemChangedInFilter && !thisActivity.comingFromGroup) {
                if (application.groupID > 0) {
                    if (thisActivity.isComingFromFarms) {
                        dataHolder.detailTextLabel.text = thisActivity.getString(R.string.all_groups_title)
                        thisActivity.groupID = 0
                        thisActivity.isComingFromFarms = false
                    } else {
                        thisActivity.groupID = application.groupID
                        for (i in 0 until application.userGroups.size) {
                            if (application.userGroups[i].index == application.groupID) {
                                dataHolder.detailTextLabel.text = application.userGroups[i].name
                            }
                        }
                    }
                } else {
                    dataHolder.detailTextLabel.text = thisActivity.getString(R.string.all_groups_title)
                    // This branch is reached only when application.groupID is 0 or less, so it
                    // resets any negative id to 0 as well; the farm row does not reset
                    // application.farmId in the same way.
                    application.groupID = 0
                    thisActivity.groupID = 0
                }

            } else {
                if (thisActivity.groupID > 0) {
                    if (thisActivity.isComingFromFarms) {
                        dataHolder.detailTextLabel.text = thisActivity.getString(R.string.all_groups_title)
                        thisActivity.groupID = 0
                        thisActivity.isComingFromFarms = false
                    } else {
                        // Same scan rule as the farm row: no match leaves the label unchanged, and
                        // with several matches the last one wins.
                        for (i in 0 until application.userGroups.size) {
                            if (application.userGroups[i].index == thisActivity.groupID) {
                                dataHolder.detailTextLabel.text = application.userGroups[i].name
                            }
                        }
                    }
                } else {
                    dataHolder.detailTextLabel.text = thisActivity.getString(R.string.all_groups_title)
                }
            }
            dataHolder.itemView.setOnClickListener {
                val airIntent = Intent(thisActivity, GroupListActivity::class.java)
                // Both ids are sent, so the group list can work from the currently selected farm;
                // results return under request code 102.
                airIntent.putExtra("selectedIndexGroup", thisActivity.groupID)
                airIntent.putExtra("selectedIndexFarm", thisActivity.farmID)
                thisActivity.startActivityForResult(airIntent, 102)

            }
        }

        if (groupPosition == 7) {
            val dataHolder = holder as AgSenseViewHolders.DetailTextViewImageViewHolder
            dataHolder.textLabel.text = thisActivity.getString(R.string.category_title)
            // The label comes from the selected category's own toString with the activity as
            // context.
            dataHolder.detailTextLabel.text = thisActivity.localSelectedCategory.toString(thisActivity)


            dataHolder.itemView.setOnClickListener {
                val airIntent = Intent(thisActivity, CategoryListActivity::class.java)
                // The Serializable cast selects that putExtra overload; the category picker
                // returns under request code 103.
                airIntent.putExtra(
                    "selectedCategory",
                    thisActivity.localSelectedCategory as Serializable
                )
                thisActivity.startActivityForResult(airIntent, 103)
            }
        }

        if (groupPosition == 8) {
            val dataHolder = holder as AgSenseViewHolders.DetailTextViewImageViewHolder
            dataHolder.textLabel.text = thisActivity.getString(R.string.map_labels)
            dataHolder.detailTextLabel.text =
                when (thisActivity.localMapLabels) {
                    1 -> MapLabels.OFF.toString(thisActivity)
                    2 -> MapLabels.DEVICE_NAMES.toString(thisActivity)
                    3 -> MapLabels.SERIAL_NUMBERS.toString(thisActivity)
                    4 -> MapLabels.DEVICE_NAME_AND_SERIAL_NUMBERS.toString(thisActivity)
                    else -> MapLabels.OFF.toString(thisActivity)
                }
            dataHolder.itemView.setOnClickListener {
                showMapLabelsActionSheet(dataHolder)
            }
        }

    }

    /**
     * Left empty because no group has children.
     */
    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {

    }

    /**
     * Plain delegation to the base adapter's position lookup.
     */
    override fun getGroupPosition(holder: RecyclerView.ViewHolder): Int {
        return super.getGroupPosition(holder)
    }

    override fun getChildPosition(holder: RecyclerView.ViewHolder): Int {
        return super.getChildPosition(holder)
    }

    /**
     * The viewType here is the layout id produced by getGroupItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater: LayoutInflater = thisActivity.layoutInflater
        // attachToRoot is false because RecyclerView attaches the view itself.
        val view: View = layoutInflater.inflate(viewType, parent, false)

        // getGroupItemViewType returns only the two layouts handled here, so the else branch is
        // not taken for group rows.
        return when (viewType) {
            R.layout.list_item_switch_btn -> {
                AgSenseViewHolders.DetailTextViewSwitchHolder(view)
            }
            R.layout.list_item_text_image -> {
                AgSenseViewHolders.DetailTextViewImageViewHolder(view)
            }
            else -> {
                AgSenseViewHolders.DetailTextViewImageHolder(view)
            }
        }
    }


    /**
     * Every action sheet follows the same order: dismiss the sheet, update the label on the bound
     * holder directly without notifying the adapter, store the choice on the activity, then
     * refresh the menu icon state.
     */
    fun showActionSheet(viewHolder: AgSenseViewHolders.DetailTextViewImageViewHolder) {
        val sheet = CustomBottomSheet(thisActivity, R.style.CustomBottomSheetDialogTheme)

        // Options appear in the order they are added: grid view first, then map view.
        sheet.addSelectionItem(thisActivity.getString(R.string.grid_view))
            .setOnClickListener {

                // The sheet is dismissed before the state changes, so it closes even if a later
                // step throws.
                sheet.dismiss()
                viewHolder.detailTextLabel.text =
                    RenraRenApplication.landingPageSettings.GRIDVIEW.toString(thisActivity)
                // The value stored here is the one row 0 compares against MAPVIEW's valueOfIndex
                // when the list is next bound.
                thisActivity.localLandingPage =  RenraRenApplication.landingPageSettings.GRIDVIEW.valueOfIndex
                thisActivity.setMenuIconState()

            }

        sheet.addSelectionItem(thisActivity.getString(R.string.map_view))
            .setOnClickListener {

                sheet.dismiss()
                viewHolder.detailTextLabel.text =
                    RenraRenApplication.landingPageSettings.MAPVIEW.toString(thisActivity)
                thisActivity.localLandingPage =  RenraRenApplication.landingPageSettings.MAPVIEW.valueOfIndex
                thisActivity.setMenuIconState()

            }
        sheet.show()
    }

    /**
     * Stores the ordinal string that row 4 compares against, so the two must use the same enum
     * ordinals.
     */
    fun showUnitSystemActionSheet(viewHolder: AgSenseViewHolders.DetailTextViewImageViewHolder) {
        val sheet = CustomBottomSheet(thisActivity, R.style.CustomBottomSheetDialogTheme)

        sheet.addSelectionItem(thisActivity.getString(R.string.imperial_us))
            .setOnClickListener {
                sheet.dismiss()
                viewHolder.detailTextLabel.text = RenraRenApplication.unitSystemSettings.ImperialUS.toString(thisActivity)
                thisActivity.localUnitSystem =  RenraRenApplication.unitSystemSettings.ImperialUS.ordinal.toString()
                thisActivity.setMenuIconState()

            }

        sheet.addSelectionItem(thisActivity.getString(R.string.metric_title))
            .setOnClickListener {
                sheet.dismiss()
                viewHolder.detailTextLabel.text = RenraRenApplication.unitSystemSettings.METRIC.toString(thisActivity)
                thisActivity.localUnitSystem =  RenraRenApplication.unitSystemSettings.METRIC.ordinal.toString()
                thisActivity.setMenuIconState()

            }
        sheet.show()
    }

    /**
     * The detail text here is taken from the option's string resource, while row 1 shows the theme
     * enum's own toString; if the two strings differ, the label changes on the next bind.
     */
    fun showDeviceStatusThemeActionSheet(viewHolder: AgSenseViewHolders.DetailTextViewImageViewHolder) {
        val sheet = CustomBottomSheet(thisActivity, R.style.CustomBottomSheetDialogTheme)

        sheet.addSelectionItem(thisActivity.getString(R.string.valley_title))
            .setOnClickListener {
                sheet.dismiss()
                viewHolder.detailTextLabel.text = thisActivity.getString(R.string.valley_title)
                thisActivity.localDeviceStatusTheme = RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME
                thisActivity.setMenuIconState()
             }

        sheet.addSelectionItem(thisActivity.getString(R.string.agsense_title))
            .setOnClickListener {
                sheet.dismiss()
                viewHolder.detailTextLabel.text = thisActivity.getString(R.string.agsense_title)
                thisActivity.localDeviceStatusTheme = RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME
                thisActivity.setMenuIconState()
            }
        sheet.show()
    }


    /**
     * Row 8 maps the stored values 1 to 4 back to these entries, so each entry's valueOfIndex must
     * fall in that range for its label to show again after a rebind.
     */
    private fun showMapLabelsActionSheet(dataHolder: AgSenseViewHolders.DetailTextViewImageViewHolder) {

        val sheet = CustomBottomSheet(thisActivity, R.style.CustomBottomSheetDialogTheme)

        // This local helper captures sheet and dataHolder, so each option follows the same
        // dismiss, label, store and menu-refresh order without repeating the block.
        fun addLabelOption(labelRes: Int, labels: MapLabels) {
            sheet.addSelectionItem(thisActivity.getString(labelRes))
                .setOnClickListener {
                    sheet.dismiss()
                    dataHolder.detailTextLabel.text = labels.toString(thisActivity)
                    thisActivity.localMapLabels = labels.valueOfIndex
                    thisActivity.setMenuIconState()
                }
        }

        addLabelOption(R.string.off_label, MapLabels.OFF)
        addLabelOption(R.string.device_names_label, MapLabels.DEVICE_NAMES)
        addLabelOption(R.string.serial_numbers_label, MapLabels.SERIAL_NUMBERS)
        addLabelOption(R.string.devicenames_serialnumbers_label, MapLabels.DEVICE_NAME_AND_SERIAL_NUMBERS)

        sheet.show()
    }



    /**
     * This is a member extension, usable only within this class's scope; true gives 1 and false
     * gives 0.
     */
    fun Boolean.toInt() = if (this) 1 else 0
}
