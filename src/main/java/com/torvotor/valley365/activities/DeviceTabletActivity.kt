/*
 * On landscape tablets, this activity adds a searchable list of the application's unit groups to
 * the DeviceActivity screen. When the isLandscapeTablet resource is true, onCreate builds the
 * RecyclerView, adapter, search field, info icon and tooltip, and wires their listeners. Each
 * search edit goes through updateDisplayedUserGroups, which filters with searchUserGroupsForText,
 * hands the result and the current unit's serial to the adapter, and scrolls back to the top. A
 * tap on a unit checks its flags, makes it the current unit and refreshes. A tap on a group opens
 * a bottom sheet that starts the group command screens, passing the group index.
 */
package com.torvotor.valley365.activities

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.accountmodule.extensions.gone
import com.torvotor.valley365.accountmodule.extensions.visible
import com.torvotor.valley365.adapters.OverviewAdapter
import com.torvotor.valley365.views.CustomBottomSheet

import java.util.Locale

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager

/**
 * Acts as both the unit and the group selection listener for the overview adapter. The lateinit
 * views, the adapter and linearLayoutManager are set only in the tablet branch of onCreate, so the
 * search and selection paths depend on that branch having run first.
 */
class DeviceTabletActivity: DeviceActivity(), OverviewAdapter.UnitSelectionListener, OverviewAdapter.GroupSelectionListener {
    lateinit var overviewList: RecyclerView
    lateinit var searchView: SearchView
    lateinit var overviewAdapter: OverviewAdapter
    internal var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Holds the unfiltered groups that every search starts from. filteredUserGroups and
     * displayedUserGroups are pointed at this same list in onCreate.
     */
    internal var userGroups: ArrayList<UnitGroup> = ArrayList<UnitGroup>()
    internal var filteredUserGroups: ArrayList<UnitGroup> = ArrayList<UnitGroup>()
    internal var displayedUserGroups: ArrayList<UnitGroup> = ArrayList<UnitGroup>()
    private lateinit var tooltipView: FrameLayout
    private lateinit var infoIcon: AppCompatImageView
    private lateinit var rootView: LinearLayout
    private lateinit var closeToolTipButton: AppCompatImageView

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // A device whose smallest width is under 550 dp is held in portrait. For example, a 411 dp
        // phone is locked, while a 600 dp tablet may still rotate.
        if(smallestWidthDp < 550.0F) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Everything below, including all the view lookups, runs only when this resource flag is
        // true.
        if(resources.getBoolean(R.bool.isLandscapeTablet)) {
            val app: RenraRenApplication = application as RenraRenApplication
            userGroups = app.userGroups
            filteredUserGroups = userGroups
            displayedUserGroups = userGroups
            overviewList = findViewById(R.id.overview_list)
            overviewAdapter = OverviewAdapter(this)
            overviewAdapter.setUnitSelectionListener(this)
            overviewAdapter.setGroupSelectionListener(this)
            overviewAdapter.userGroups = displayedUserGroups
            val currentUnit: Unit? = app.getCurrentUnit()
            // The adapter receives its groups and the highlighted serial only when a current unit
            // exists. Otherwise it keeps just the userGroups property set above.
            if (currentUnit != null) {
                overviewAdapter.setGroups(displayedUserGroups, 0, 0, currentUnit.serial)
            }
            overviewAdapter.selectedFilter = RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES
            overviewList.setAdapter(overviewAdapter)
            linearLayoutManager = LinearLayoutManager(this)
            overviewList.setLayoutManager(linearLayoutManager)
            overviewAdapter.notifyDataSetChanged()

            rootView = findViewById(R.id.root_layout)
            searchView = findViewById(R.id.search_view)
            infoIcon = findViewById(R.id.info_icon)
            tooltipView = findViewById(R.id.tooltip_view)
            closeToolTipButton = findViewById(R.id.tooltip_close_button)
            closeToolTipButton.setOnClickListener(View.OnClickListener {
                tooltipView.gone()
            })
            // Tapping the search field expands it and hides both the info icon and the tooltip.
            // The close listener below brings the icon back.
            searchView.setOnClickListener(View.OnClickListener {
                searchView.setIconified(false)
                infoIcon.gone()
                tooltipView.gone()
            })
            // Logs an analytics button_click event tagged "Grid", then raises the tooltip above
            // its siblings and shows it. It also takes focus from the search field.
            infoIcon.setOnClickListener(View.OnClickListener {
                val params = FirebaseAnalyticsManager.getIntuitiveSearchParams("Grid")
                FirebaseAnalyticsManager.logEvent("button_click", params)
                tooltipView.bringToFront()
                tooltipView.visible()
                searchView.clearFocus()
            })
            // Both submit and each keystroke refilter the list. Returning false leaves the
            // SearchView to do its own default handling as well.
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    updateDisplayedUserGroupsWithSearch(query)
                    searchView.clearFocus()
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    updateDisplayedUserGroupsWithSearch(newText)
                    return false
                }
            })
            // Closing the search restores the info icon. It also reloads the list with an empty
            // query, which yields the full userGroups list.
            searchView.setOnCloseListener(object : SearchView.OnCloseListener {
                override fun onClose(): Boolean {
                    infoIcon.visible()
                    updateDisplayedUserGroups("")
                    return false
                }
            })
        }
    }

    /**
     * The target activity receives only the group's index, under the "groupIndexSelection" extra.
     */
    fun presentGroupCmdSetupActivity(thisGroup: UnitGroup) {
        val nextIntent = Intent(this, GroupCmdSetupActivity::class.java)
        nextIntent.putExtra("groupIndexSelection", thisGroup.index)
        startActivity(nextIntent)
    }

    /**
     * Sends the same group index extra as the setup screen, plus loadControlFlag set to true.
     */
    fun presentGroupCmdSummaryActivity(thisGroup: UnitGroup) {
        val nextIntent = Intent(this, GroupCmdSummaryActivity::class.java)
        nextIntent.putExtra("groupIndexSelection", thisGroup.index)
        nextIntent.putExtra("loadControlFlag", true)
        startActivity(nextIntent)
    }

    private fun updateDisplayedUserGroupsWithSearch(searchText: String?) {
        updateDisplayedUserGroups(searchText)
    }

    /**
     * Returns early, before the adapter is touched, when the application has no current unit, so
     * the list is not updated in that case. Otherwise it rebinds the adapter and then
     * smooth-scrolls to row 0.
     */
    private fun updateDisplayedUserGroups(searchText: String?) {
        val searchResults = searchUserGroupsForText(searchText)
        val app: RenraRenApplication = this.application as RenraRenApplication
        val currentUnit: Unit = app.getCurrentUnit() ?: return
        overviewAdapter.setGroups(searchResults, 0, 0, currentUnit.serial)
        overviewAdapter.notifyDataSetChanged()

        // SNAP_TO_START makes the scroll finish with the target row aligned to the top edge of the
        // list.
        val smoothScroller = object : LinearSmoothScroller(this@DeviceTabletActivity) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
        smoothScroller.setTargetPosition(0) //Scroll to Target Position
        linearLayoutManager!!.startSmoothScroll(smoothScroller)
    }

    /**
     * Matching ignores case by lowercasing both sides in the default locale. A null or empty query
     * returns userGroups itself. A group whose name contains the query is kept whole. Any other
     * group is rebuilt with only the units whose alias or serial contains it. For example, with
     * the query "north", a group "North Field" is kept unchanged, while a group "Pumps" holding
     * "North pump" and "South pump" becomes a new group with one unit.
     */
    private fun searchUserGroupsForText(searchText: String?): ArrayList<UnitGroup> {
        var filteredList: ArrayList<UnitGroup>? = ArrayList<UnitGroup>()
        val origList: List<UnitGroup> = userGroups
        if (searchText == null || searchText == "") {
            filteredList = userGroups
        } else {
            for (origGroup in origList) {
                var newGroup: UnitGroup? = origGroup
                val groupName = origGroup.name
                if (!groupName.lowercase(Locale.getDefault()).contains(searchText.lowercase(
                        Locale.getDefault()
                    ))) {
                    val origGroupUnitList: List<Unit> = origGroup.units
                    val newUnitList: ArrayList<Unit> = ArrayList()
                    for (origUnit in origGroupUnitList) {
                        val unitAlias = origUnit.alias
                        val unitSerial = origUnit.serial
                        if (unitAlias.lowercase(Locale.getDefault()).contains(searchText.lowercase(
                                Locale.getDefault()
                            ))) {
                            newUnitList.add(origUnit)
                        } else if (unitSerial.lowercase(Locale.getDefault()).contains(searchText.lowercase(
                                Locale.getDefault()
                            ))) {
                            newUnitList.add(origUnit)
                        }
                    }
                    if (newUnitList.size > 0) {
                        // The rebuilt group copies the original's context, index and name, but
                        // holds only the matching units. The original group is not modified.
                        newGroup = UnitGroup(origGroup.mContext, origGroup.index)
                        newGroup.name = origGroup.name
                        newGroup.units = newUnitList
                    } else {
                        newGroup = null
                    }
                }
                // This check also drops a group whose name matched but which has no units.
                if (newGroup != null && newGroup.units.size > 0) {
                    filteredList!!.add(newGroup)
                }
            }
        }
        return filteredList!!
    }

    /**
     * The checks run in a fixed order. An unavailable unit shows its alert first, an owner-locked
     * unit shows its own alert, and a unit without data is ignored silently. Only then does the
     * selection change state.
     */
    override fun onUnitClick(unit: Unit, groupposition: Int, childposition: Int, unitserialnumber: String) {
        val app: RenraRenApplication = this.application as RenraRenApplication
        if (unit.unavailableFlag) {
            showUnitUnavailableAlert()
            return
        }
        if (unit.ownerLockedFlag) {
            showOwnerLockedAlert()
            return
        }
        if (!unit.dataIsAvailable) {
            return
        }
        // Selecting a new unit clears the cached table and the temporary unit, so nothing from the
        // previous unit carries over.
        app.setCurrentUnit(unit.identifier)
        app.currentTable = null
        app.tempUnit = null
        loadingBarView.dismissImmediately()
        // The fragment switches to the controls section only for the monitor-control and VRI
        // modules. It is skipped when deviceFragment is null.
        when (app.selectedModule) {
            RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL,
            RenraRenApplication.moduleType.MODULE_VRI -> deviceFragment?.loadViewForItem(R.string.kControlsSection)
        }
        this.refreshData()
        // Redraws the full, unfiltered list, so the newly current unit's serial is the one passed
        // to the adapter.
        updateDisplayedUserGroups("")
    }

    override fun onUnavailableUnitClick(unit: Unit, groupposition: Int, childposition: Int, unitserialnumber: String) {
        val app: RenraRenApplication = this.application as RenraRenApplication
        if (unit.unavailableFlag) {
            return
        }
        if (unit.ownerLockedFlag) {
            return
        }
        if (unit.dataIsAvailable) {
            return
        }
    }

    /**
     * The group is looked up by index in the application's groups, not in the filtered list shown
     * on screen.
     */
    override fun onGroupClick(selectedGroupIndex: Int) {
        val app: RenraRenApplication = this.application as RenraRenApplication
        val thisGroup: UnitGroup = app.getGroupWithIndex(selectedGroupIndex)
        showGroupCommandsAlert(thisGroup)
    }

    /**
     * The OK button has an empty handler, so tapping it only closes the dialog. Title and message
     * are set on the created dialog before it is shown.
     */
    fun showUnitUnavailableAlert() {
        val alertView = AlertDialog.Builder(this, R.style.agsense_alert_dialog_style)
        alertView.setIcon(R.drawable.yellow_alert)
        alertView.setPositiveButton(
            getString(R.string.ok)
        ) { dialogInterface, i -> }
        val alertDialog = alertView.create()
        val alertTitle = getString(R.string.unit_unavailable_title)
        val alertMessage = getString(R.string.unit_unavailable_message)
        alertDialog.setTitle(alertTitle)
        alertDialog.setMessage(alertMessage)
        alertDialog.show()
    }

    fun showOwnerLockedAlert() {
        val alertView = AlertDialog.Builder(this, R.style.agsense_alert_dialog_style)
        alertView.setIcon(R.drawable.yellow_alert)
        alertView.setPositiveButton(
            getString(R.string.ok)
        ) { dialogInterface, i -> }
        val alertDialog = alertView.create()
        val alertTitle = getString(R.string.owner_locked_title)
        val alertMessage = getString(R.string.owner_locked_message)
        alertDialog.setTitle(alertTitle)
        alertDialog.setMessage(alertMessage)
        alertDialog.show()
    }

    /**
     * The group commands entry is always added. The override entry is added only when the group
     * has load control. Each handler starts its activity and then dismisses the sheet.
     */
    fun showGroupCommandsAlert(thisGroup: UnitGroup) {
        val sheetDialog = CustomBottomSheet(this@DeviceTabletActivity, R.style.CustomBottomSheetDialogTheme)
        val command = getString(R.string.group_commands_title)
        val item = sheetDialog.addSelectionItem(R.drawable.action_commands, command)
        item.setOnClickListener {
            presentGroupCmdSetupActivity(thisGroup)
            sheetDialog.dismiss()
        }
        if (thisGroup.hasLoadControl()) {
            val override = getString(R.string.override_load_control_title)
            val overrideItem = sheetDialog.addSelectionItem(R.drawable.action_override, override)
            overrideItem.setOnClickListener {
                presentGroupCmdSummaryActivity(thisGroup)
                sheetDialog.dismiss()
            }
        }
        val customize = getString(R.string.customize_title)
        sheetDialog.addSelectionItem(customize)
        sheetDialog.show()
    }
}
