package com.torvotor.valley365.fragments

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.material.tabs.TabLayout
import com.torvotor.valley365.accountmodule.extensions.gone
import com.torvotor.valley365.accountmodule.extensions.visible
import com.torvotor.valley365.activities.TabbedNavigationActivity
import com.torvotor.valley365.adapters.LegendsCommonAdapter
import com.torvotor.valley365.adapters.OverviewAdapter
import com.torvotor.valley365.adapters.SchedulingOverviewListItemAdapter
import com.torvotor.valley365.utilities.OnAlertDlgClickListner
import com.torvotor.valley365.utilities.Utilities
import com.torvotor.valley365.views.DropdownSelectionView
import com.torvotor.valley365.views.Overview3GTo4GSupportListItem
import com.torvotor.valley365.views.OverviewListItem
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager

/**
 * Hosts the overview's list and group-map sections and receives map, selection, dropdown and
 * dialog callbacks for both.
 */
class OverviewFragment : Fragment(), GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMapClickListener,OverviewAdapter.UnitSelectionListener, OverviewAdapter.GroupSelectionListener, OverviewAdapter.FarmSelectionListener, DropdownSelectionView.EventListener,
    SchedulingOverviewListItemAdapter.EquipmentSelectionListener, OnAlertDlgClickListner {

    private lateinit var mapTypeSelection: RenraRenApplication.mapType
    private val TAG = "OverviewFragment"
    private var alertDialog: AlertDialog? = null
    private var cameraPosition: CameraPosition? = null
    private var tooltipPopup: PopupWindow? = null
    private var selectedGroups: ArrayList<String>? = null
    private var moduleSelectionIsActive: Boolean = false
    /**
     * Holds a string resource id (kListViewSection or kGroupMapSection) that names the section,
     * not display text.
     */
    private var currentSegment: Int = 0
    private var currentZoomLevel: Double = 0.toDouble()
    lateinit var unitOverview: OverviewListItem
    lateinit var unit3GTo4GSupportOverview: Overview3GTo4GSupportListItem
    lateinit var groupMap: GoogleMap

    // Refreshes the displayed section when a fast reading is broadcast
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadViewForItem(currentSegment)
        }
    }
    /**
     * Empty means no unit callout is restored in onResume.
     */
    private var snippet: String = ""
    private var tabBarLayout: RelativeLayout? = null
    private lateinit var tabLayout: TabLayout
    private var calloutUnit: Unit? = null
    private var isComingFromFilterActivity: Boolean = false
    private var irrigationRunningCount: Int = 0
    private var otherPowerOnCount: Int = 0
    private var runningWet = 0
    private var runningDry: Int = 0

    private var runningWetOther: Int = 0

    private var irrigationIdleCount: Int = 0
    private var otherIdleCount: Int = 0
    private var irrigationPowerOffCount: Int = 0
    private var otherPowerOffCount: Int = 0
    private var irrigationNoCommCount: Int = 0
    private var otherNoCommCount: Int = 0
    private var runningWetAux: Int = 0
    private var runningDryAux: Int = 0
    private var thisDefaultDict: ConcurrentHashMap<String, Int> = ConcurrentHashMap()
    private var legendDevicesCount: ConcurrentHashMap<String, Int>? = null
    private var isUserSearchingForUnit: Boolean = false

    /**
     * Zeroes every legend counter and rebuilds the dictionary with all thirteen keys at zero.
     */
    fun assignDefaultValues() {
        otherPowerOnCount = 0
        irrigationRunningCount = 0
        otherIdleCount = 0
        irrigationIdleCount = 0
        irrigationPowerOffCount = 0
        otherPowerOffCount = 0
        irrigationNoCommCount = 0
        otherNoCommCount = 0
        runningWet = 0
        runningWetAux = 0
        runningDryAux = 0
        runningDry = 0
        runningWetOther = 0


        // A new map replaces the old one, so anything holding the previous instance keeps its old
        // counts.
        thisDefaultDict = ConcurrentHashMap()
        thisDefaultDict.set("running", irrigationRunningCount)
        thisDefaultDict.set("idleIrrigation", irrigationIdleCount)
        thisDefaultDict.set("powerOn", otherPowerOnCount)
        thisDefaultDict.set("runningWet", runningWet)
        thisDefaultDict.set("idleOther", otherIdleCount)
        thisDefaultDict.set("otherpowerOff", otherPowerOffCount)
        thisDefaultDict.set("irrigationPowerOff", irrigationPowerOffCount)
        thisDefaultDict.set("otherNoCommunication", otherNoCommCount)
        thisDefaultDict.set("irrigationNoCommunication", irrigationNoCommCount)
        thisDefaultDict.set("runningWetAux", runningWetAux)
        thisDefaultDict.set("runningDryAux", runningDryAux)
        thisDefaultDict.set("runningDry", runningDry)
        thisDefaultDict.set("runningWetOther", runningWetOther)
    }

    companion object {
        private fun toggleTabBarVisibility(fragment: OverviewFragment, view: View) {
            // Throws if tabBarLayout is still null.
            if (fragment.tabBarLayout!!.visibility == View.GONE) {
                fragment.tabBarLayout!!.visibility = View.VISIBLE
            } else {
                fragment.tabBarLayout!!.visibility = View.GONE
            }
        }

        private fun onListViewClicked(fragment: OverviewFragment, thisApp: RenraRenApplication, view: View) {
            fragment.listButtonView.selectButtonAtIndex(0)
            fragment.loadViewForItem(R.string.kListViewSection)
            thisApp.seeHowItWorks = false
        }

        private fun onGroupMapClicked(fragment: OverviewFragment, view: View) {
            fragment.listButtonView.selectButtonAtIndex(1)
            fragment.loadViewForItem(R.string.kGroupMapSection)
        }

        private fun presentFilters(fragment: OverviewFragment, view: View) {
            (fragment.activity as TabbedNavigationActivity).presentFilterOptionsActivity()
        }

        private fun toggleModuleSelector(fragment: OverviewFragment, view: View) {
            fragment.moduleSelectionIsActive = !fragment.moduleSelectionIsActive

            if (fragment.moduleSelectionIsActive) {
                fragment.showModuleSelector()
            } else {
                fragment.hideModuleSelector()
            }
        }

        private fun showSearchTooltip(fragment: OverviewFragment, thisApp: RenraRenApplication, view: View) {
            // Opens a tooltip only when none is showing, so repeated taps don't stack popups.
            if (fragment.tooltipPopup == null || !fragment.tooltipPopup!!.isShowing) {
                // Only the "Grid View" and "MapView" origins log an analytics event; any other
                // origin logs nothing.
                when (thisApp.origin) {
                    "Grid View" -> FirebaseAnalyticsManager.logEvent(
                        "button_click",
                        FirebaseAnalyticsManager.getIntuitiveSearchParams("Grid")
                    )

                    "MapView" -> FirebaseAnalyticsManager.logEvent(
                        "button_click",
                        FirebaseAnalyticsManager.getIntuitiveSearchParams("Map")
                    )
                }

                fragment.tooltipPopup =
                    Utilities.showTooltip(view, fragment.requireActivity(), true)
                fragment.searchView.clearFocus()
            }
        }

        private fun openSearch(fragment: OverviewFragment, view: View) {
            // Setting isIconified to false expands the search field.
            fragment.searchView.isIconified = false
            fragment.infoIcon.gone()
            fragment.tooltipPopup?.dismiss()
        }

        private fun onSearchClosed(fragment: OverviewFragment): Boolean {
            fragment.infoIcon.visible()

            fragment.isUserSearchingForUnit = false
            (fragment.activity as TabbedNavigationActivity).setSearching(false)
            (fragment.activity as TabbedNavigationActivity).updateDisplayedUserGroups()

            // Returning false lets SearchView run its default close behaviour of clearing the
            // query and collapsing.
            return false
        }

        private fun clearFilters(fragment: OverviewFragment, view: View) {
            fragment.clearFiltersAndSearch()
        }

        private fun dismissModuleSelector(fragment: OverviewFragment, view: View) {
            fragment.moduleSelectionIsActive = !fragment.moduleSelectionIsActive
            fragment.hideModuleSelector()
        }

        private fun onMapReady(fragment: OverviewFragment, preferences: SharedPreferences, googleMap: GoogleMap) {
            fragment.groupMap = googleMap

            // With no saved preference, index 0 is used.
            fragment.mapTypeSelection =
                RenraRenApplication.mapType.setType(preferences.getInt("mapTypeSelection", 0))
            // The ordinal is set first, then updateMapType replaces it with the matching GoogleMap
            // constant.
            fragment.groupMap.mapType = fragment.mapTypeSelection.ordinal
            fragment.updateMapType()

            // Disabling all gestures must come first; the lines below turn zoom and scroll back
            // on, so reversing the order would leave them off.
            fragment.groupMap.uiSettings.setAllGesturesEnabled(false)
            fragment.groupMap.uiSettings.isCompassEnabled = false
            fragment.groupMap.uiSettings.isZoomControlsEnabled = false
            fragment.groupMap.uiSettings.isZoomGesturesEnabled = true
            fragment.groupMap.uiSettings.isScrollGesturesEnabled = true
            fragment.groupMap.uiSettings.isMapToolbarEnabled = false

            // The listeners are attached only after the initial region has been applied.
            fragment.updateMapRegion()
            fragment.groupMap.setOnCameraMoveStartedListener(fragment)
            fragment.groupMap.setOnMapClickListener(fragment)
        }

        private fun presentMapSettings(fragment: OverviewFragment, view: View) {
            (fragment.activity as TabbedNavigationActivity).presentMapSettingsActivity()
        }

        private fun zoomToUnitClicked(fragment: OverviewFragment, view: View) {
            fragment.zoomToUnit()
        }

        private fun zoomToGroupClicked(fragment: OverviewFragment, view: View) {
            fragment.zoomToGroup()
        }
    }




    /**
     * Any selection other than satellite or terrain falls back to the normal map.
     */
    private fun updateMapType() {
        when (mapTypeSelection) {
            RenraRenApplication.mapType.MAP_SATELLITE -> groupMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            RenraRenApplication.mapType.MAP_TERRAIN -> groupMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
            else -> groupMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        }
    }

    /**
     * Restores the state that onPause stored in the activity's mapViewProperties. With nothing
     * stored, the section depends on isMapView.
     */
    override fun onResume() {
        Log.d(TAG, "onResume")
        val thisApp = requireActivity().application as RenraRenApplication
        super.onResume()
        mapView.onResume()

        if (activity != null && activity is TabbedNavigationActivity) {
            if ((activity as TabbedNavigationActivity).mapViewProperties.containsKey("currentSegment")) {
                // The casts assume onPause wrote these keys with these types; a value of another
                // type throws ClassCastException.
                currentSegment =
                    (activity as TabbedNavigationActivity).mapViewProperties["currentSegment"] as Int

            } else {
                if (isMapView(thisApp)) {
                    currentSegment = R.string.kGroupMapSection
                } else {
                    currentSegment = R.string.kListViewSection
                }
            }

            if ((activity as TabbedNavigationActivity).mapViewProperties.containsKey("cameraPosition")) {
                cameraPosition =
                    (activity as TabbedNavigationActivity).mapViewProperties["cameraPosition"] as CameraPosition
            }
            if ((activity as TabbedNavigationActivity).mapViewProperties.containsKey("currentZoomLevel")) {
                currentZoomLevel =
                    (activity as TabbedNavigationActivity).mapViewProperties["currentZoomLevel"] as Double
            }
            if ((activity as TabbedNavigationActivity).mapViewProperties.containsKey("selectedGroups")) {
                selectedGroups =
                    (activity as TabbedNavigationActivity).mapViewProperties["selectedGroups"] as ArrayList<String>
            }
        } else {
            // Any host other than TabbedNavigationActivity always opens the list section.
            currentSegment = R.string.kListViewSection
        }

        loadViewForItem(currentSegment)

        filterButton.text = filterButtonTitle

        // Shows the downloading bar only when it is hidden and the farm section is selected.
        if ((activity as TabbedNavigationActivity).loadingBarView.visibility == View.GONE && (activity as TabbedNavigationActivity).selectedItemId == R.string.kFarmSection
        ) {
            val downloadingTitle = getString(R.string.downloading_data_title)
            (activity as TabbedNavigationActivity).loadingBarView.setViewModel(
                downloadingTitle,
                spinnerVisible = false, progressBarVisible = true, subtitleVisible = false,
                progressPercentage = -1, progressBarColorResourceId = R.color.valley_gray_color
            )
           (activity as TabbedNavigationActivity).loadingBarView.show()
        }

        val broadcastManager = LocalBroadcastManager.getInstance(requireActivity())
        // Registered here and unregistered in onPause, so fast-reading refreshes arrive only while
        // the fragment is resumed.
        broadcastManager.registerReceiver(broadcastReceiver, IntentFilter(requireActivity().getString(R.string.kFastReadingBroadcast)))

        // The callout is restored only in the monitor/control module, only when not returning from
        // the filter screen, and only when a marker snippet is set.
        if (thisApp.selectedModule === RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL && !isComingFromFilterActivity && snippet != "") {
            calloutUnit = thisApp.getUnitWithMarkerId(snippet)
            if (calloutUnit != null) {
                // 3G units use their own overview view; all other units use unitOverview.
                if (calloutUnit?.isDev3G == true) {
                    unit3GTo4GSupportOverview.setUnit(calloutUnit!!)
                    unit3GTo4GSupportOverview.visibility = View.VISIBLE
                } else {
                    unitOverview.setUnit(calloutUnit!!)
                    unitOverview.visibility = View.VISIBLE
                }
            }
        }
        // While batch operations are pending, the counts are not recomputed and legendDevicesCount
        // keeps its last value, which is still null if it was never computed.
        if (!thisApp.waitingForBatchOperations) {
            assignDefaultValues()
            legendDevicesCount = getDevicesCountFromUserGroups()
        }
        val context: Context = requireActivity()
        val fragMgr = childFragmentManager
        // A new adapter is built on every resume so the legend pages show the current counts.
        legendsCommonAdapter = LegendsCommonAdapter(context, fragMgr, tabLayout.tabCount, legendDevicesCount)
        vpPager.adapter = legendsCommonAdapter
    }

    /**
     * Writes the state that onResume reads back; the map is cleared first so no stale keys remain.
     */
    override fun onPause() {
        Log.d(TAG, "onPause")
        super.onPause()
        mapView.onPause()

        if (activity != null && activity is TabbedNavigationActivity) {
            (activity as TabbedNavigationActivity).mapViewProperties.clear()
            (activity as TabbedNavigationActivity).mapViewProperties["currentSegment"] =
                currentSegment
            // The camera position is saved only once the map has been delivered by onMapReady.
            if (this::groupMap.isInitialized) {
                if (groupMap.cameraPosition != null) {
                    (activity as TabbedNavigationActivity).mapViewProperties["cameraPosition"] =
                        groupMap.cameraPosition
                }
            }
            (activity as TabbedNavigationActivity).mapViewProperties["currentZoomLevel"] = currentZoomLevel
            (activity as TabbedNavigationActivity).mapViewProperties["selectedGroups"] = selectedGroups
        }

        LocalBroadcastManager.getInstance(requireActivity())
            .unregisterReceiver(broadcastReceiver)

        // Dismissed here so the dialog is not left attached to a window that is leaving the
        // screen.
        if (alertDialog != null && alertDialog?.isShowing == true) {
            alertDialog?.dismiss()
        }
    }

    /**
     * MapView requires its host to forward lifecycle callbacks; onDestroy and onLowMemory are
     * passed on like onResume and onPause.
     */
    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registers this fragment with the hosting activity; any other host is not told about it.
        if (activity != null && activity is TabbedNavigationActivity) {
            (activity as TabbedNavigationActivity).setOverviewFragment(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The tooltip is anchored to views that are being destroyed, so it is closed with them.
        tooltipPopup?.dismiss()
        if (this::groupMap.isInitialized) {
            // Keeps the last camera position in the fragment, which outlives its view.
            if (groupMap.cameraPosition != null) {
                cameraPosition = groupMap.cameraPosition
            }
        }
    }
}
