/*
 * Shows the user's groups of units either as a list or on a Google map, switched by the grid and
 * map buttons. A module dropdown, search, filters, a device status legend and, for the scheduling
 * module, equipment data fetched from the scheduling service sit around them. The host
 * TabbedNavigationActivity holds the filter and search state and recomputes the displayed groups.
 * This fragment keeps its map state (section, camera, zoom, selected groups) in the activity's
 * mapViewProperties between onPause and onResume. On the map, drawMapOverlays rebuilds every
 * marker, ground overlay, polygon and cluster item from the displayed groups. drawOverlaysOnMap
 * redraws a single unit when a fast reading broadcast arrives.
 */
package com.torvotor.valley365.fragments

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.material.tabs.TabLayout
import com.google.maps.android.clustering.ClusterManager
import com.torvotor.valley365.adapters.LegendsCommonAdapter
import com.torvotor.valley365.adapters.OverviewAdapter
import com.torvotor.valley365.adapters.SchedulingOverviewListItemAdapter
import com.torvotor.valley365.dataobjects.Equipment
import com.torvotor.valley365.utilities.OnAlertDlgClickListner
import com.torvotor.valley365.views.ButtonBarView
import com.torvotor.valley365.views.DropdownSelectionView
import com.torvotor.valley365.views.NoContentAvailableView
import com.torvotor.valley365.views.Overview3GTo4GSupportListItem
import com.torvotor.valley365.views.OverviewListItem
import com.torvotor.valley365.views.SchedulingOverviewListItemView
import java.util.concurrent.ConcurrentHashMap
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout
import org.torvotor.schedulingcvr.views.InactiveFpModuleView
import java.util.ArrayList
import android.content.IntentFilter
import android.content.SharedPreferences
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torvotor.valley365.accountmodule.extensions.gone
import com.torvotor.valley365.accountmodule.extensions.visible
import com.torvotor.valley365.activities.TabbedNavigationActivity
import com.torvotor.valley365.utilities.Utilities
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import com.torvotor.valley365.dataobjects.SchedulingAplication
import com.torvotor.valley365.dataobjects.SchedulingEquipmentUnit
import com.torvotor.valley365.dataobjects.FCPlan
import kotlin.math.ceil
import net.renraren.wagnetmobile.dataobjects.PivotController
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewTreeObserver
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.torvotor.valley365.utilities.MarkerClusterRenderer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.graphics.Color
import androidx.core.graphics.ColorUtils
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.torvotor.valley365.utilities.CoordinateParser
import net.renraren.wagnetmobile.dataobjects.ZoneVRITable
import android.location.Location
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import net.renraren.wagnetmobile.databinding.ComingSoonBottomsheetLayoutBinding
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.cardinalDirection
import kotlin.math.atan2
import android.widget.LinearLayout
import android.widget.TextView
import com.torvotor.valley365.activities.EditFarmOrGroupActivity
import com.torvotor.valley365.dataobjects.Fields
import com.torvotor.valley365.utilities.DateTimeUtil
import com.torvotor.valley365.views.IrrigationStatusView
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.torvotor.valley365.utilities.Utils
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.utilities.PanelMismatchAnalyticsManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.torvotor.valley365.connectors.RemoteApiBuilder
import com.torvotor.valley365.connectors.RemoteApiBuilderCore

/**
 * True when the saved landing page setting is the map view entry; onResume uses it to open the map
 * section when the activity has no saved section.
 */
private val RenraRenApplication.isMapView: Boolean
    get() = landingPage == RenraRenApplication.landingPageSettings.MAPVIEW.valueOfIndex

class OverviewFragment : Fragment(), GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnMapClickListener, OverviewAdapter.UnitSelectionListener,
    OverviewAdapter.GroupSelectionListener, OverviewAdapter.FarmSelectionListener, DropdownSelectionView.EventListener,
    SchedulingOverviewListItemAdapter.EquipmentSelectionListener, OnAlertDlgClickListner {

    // Constants
    private val TAG = "OverviewFragment"
    /**
     * Distance threshold for distanceToGroupMembers in determineRainLayerLocationForUnit. Only
     * group members closer than this count as neighbours that can block a side for the accessory
     * marker.
     */
    private val kMinRainLayerDistance: Double = 1000.0

    lateinit var roundedFrameLayout : RoundedFrameLayout
    lateinit var unitOverview : OverviewListItem
    lateinit var unit3GTo4GSupportOverview : Overview3GTo4GSupportListItem
    lateinit var schedulingUnitOverview : SchedulingOverviewListItemView
    lateinit var groupMap: GoogleMap
    lateinit var mapView: MapView
    lateinit var infoIcon: AppCompatImageView

    lateinit var moduleButtonView : ButtonBarView
    lateinit var listButtonView : ButtonBarView

    /**
     * Copied from the activity in updateList and shown after the " | " in filterButtonTitle.
     */
    var selectedFilter : RenraRenApplication.FilterOption = RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES

    lateinit var overviewAdapter: OverviewAdapter

    lateinit var overviewList: RecyclerView

    var equipments: ArrayList<Equipment> = arrayListOf()

    lateinit var filterButton : Button

    lateinit var dropdownSelectionView : DropdownSelectionView

    lateinit var learnMore: AppCompatTextView
    lateinit var panelMismatchTv: AppCompatTextView
    lateinit var panelMismatchView: View

    lateinit var schedulingOverviewListItemView: SchedulingOverviewListItemView

    /**
     * Nullable view, set in onCreateView; the scheduling and list code hides it with a safe call.
     */
    private var inactiveFpModuleView: InactiveFpModuleView? = null

    /**
     * -1 means no farm restriction: updateSelectedGroupData then takes groups of every farm, and
     * filterButtonTitle compares against all groups.
     */
    var selectedFarmId : Int = -1
    /**
     * -1 means every group qualifies; any other value picks only the group whose index matches.
     */
    var selectedGroupId : Int = -1
    /**
     * Group indices stored as strings. They are saved in mapViewProperties on pause and restored
     * on resume. The first entry picks the default callout unit in handleCalloutUnit, and the
     * count drives the filter button title.
     */
    var selectedGroups : ArrayList<String> = arrayListOf()

    /**
     * Neither list is assigned in this class. Most readers check isInitialized, but getGroupsOnMap
     * reads displayedUserGroups directly, so drawMapOverlays and getSuperGroupRegion need it
     * assigned.
     */
    lateinit var userGroups: ArrayList<UnitGroup>
    lateinit var displayedUserGroups: ArrayList<UnitGroup>

    /**
     * Camera to restore, taken from mapViewProperties in onResume or from the map in
     * onDestroyView. handleCameraPosition applies it once and sets it back to null.
     */
    var cameraPosition: CameraPosition? = null
    /**
     * Last zoom seen; onCameraMoveStarted compares the new zoom with it to decide on a full
     * redraw.
     */
    var currentZoomLevel = 0.0

    private var mapTypeSelection = RenraRenApplication.mapType.MAP_SATELLITE
    private var isComingFromFilterActivity = false
    /**
     * When true, updateMapRegion moves the camera. handleCameraPosition clears it only when it
     * fits a region, so restoring a saved camera leaves it set for the next call.
     */
    private var byPassMapRegion = false


    /**
     * Map objects drawn by this fragment, kept so every redraw can remove them from the map first.
     * Ground overlays carry the unit identifier as tag, and field polygons carry the field id.
     */
    private val overlays: ArrayList<GroundOverlay> = ArrayList()
    private val polygons: ArrayList<Polygon> = ArrayList()

    lateinit var noContentAvailableView : NoContentAvailableView

    lateinit var vpPager: ViewPager

    /**
     * Alias and accessory markers from drawMapOverlays. handleCalloutUnit, zoomToUnit and
     * zoomToGroup search it for the callout unit's marker.
     */
    private val markers: ArrayList<Marker> = arrayListOf()

    /**
     * Unit whose overview card is shown or would be shown. It is set by taps on cluster items or
     * overlays, by onResume from snippet, or defaulted to the first unit of the first selected
     * group.
     */
    var calloutUnit: Unit? = null

    /**
     * Units handed to the cluster manager; setupCluster clears the manager's items and re-adds
     * this whole list each time.
     */
    private val unitItemsForCluster: ArrayList<Unit> = ArrayList()

    lateinit var mapLayout : RelativeLayout
    private var legendLayout: RelativeLayout? = null
    private var tabBarLayout: RelativeLayout? = null
    private var tooltipPopup: PopupWindow? = null
    private var alertDialog: AlertDialog? = null
    lateinit var blockingButton: Button

    /**
     * When true, the next drawOverlaysOnMap removes every drawn object before drawing its unit,
     * then resets it to false.
     */
    private var areUnitsDownloaded: Boolean = false
    private var isUserChangedAnotherModule = false

    lateinit var onAlertDlgClickListener: OnAlertDlgClickListner

    var selectedMarker : Marker? = null

    lateinit var searchView : SearchView

    private var allEquipments : ArrayList<Equipment> = arrayListOf()

    lateinit var refreshLayout : SwipeRefreshLayout

    /**
     * Padding in pixels around fitted bounds, converted from DEFAULT_MAP_MARGIN dp in
     * onCreateView.
     */
    private var mapMargin = 0

    private lateinit var tabLayout: TabLayout
    lateinit var legendsCommonAdapter: LegendsCommonAdapter


    /**
     * Serial of the last unit tapped on the map; handleUnitSelection compares against it to count
     * repeat taps in unitCount.
     */
    var currentSelectedSerialId: String = ""

    /**
     * Snippet of the last tapped cluster item. onResume uses it to reopen that unit's card in the
     * monitor and control module.
     */
    var snippet: String = ""

    var selectedCategory: RenraRenApplication.DeviceCategoryFilter = RenraRenApplication.DeviceCategoryFilter.FILTER_OPTION_ALL_CATEGORIES

    lateinit var groupButton : ImageButton

    lateinit var groupZoomButton : ImageButton
    lateinit var deviceZoomButton : ImageButton


    /**
     * Legend counters. assignDefaultValues resets them and getDevicesCountForLegend raises them;
     * each is mirrored under its own key in thisDefaultDict.
     */
    private var irrigationRunningCount = 0
    private var irrigationIdleCount = 0
    private var irrigationPowerOffCount = 0
    private var irrigationNoCommCount = 0

    private var otherNoCommCount = 0
    private var otherPowerOnCount = 0
    private var otherPowerOffCount = 0
    private var otherIdleCount = 0

    /**
     * Counts by legend key. getDevicesCountFromUserGroups returns this very map, so
     * legendDevicesCount and the legend adapter share it until assignDefaultValues swaps in a new
     * one.
     */
    private var thisDefaultDict: ConcurrentHashMap<String,Int> = ConcurrentHashMap()

    private var legendDevicesCount: ConcurrentHashMap<String,Int> = ConcurrentHashMap()

    /**
     * Taps in a row on the same serial: 1 shows the card, 2 hides it and resets the count to 0.
     */
    private var unitCount = 0
    private var runningWet = 0
    private var runningDry = 0
    private var runningWetAux = 0
    private var runningDryAux = 0
    private var runningWetOther = 0


    private var overlaySelection: RenraRenApplication.overlayType = RenraRenApplication.overlayType.OVERLAY_NONE

    /**
     * String resource id of the active section (kListViewSection or kGroupMapSection), used purely
     * as a key; 0 until onResume or loadViewForItem sets it.
     */
    var currentSegment = 0
    private var isUserSearchingForUnit: Boolean = false

    private var canShowPins: Boolean = true

    /**
     * Created lazily by setupCluster once the map exists; from then on setupCluster uses it
     * without a null check.
     */
    private var clusterManager : ClusterManager<Unit>? = null
    /**
     * True only while drawOverlaysOnMap runs updateMapRegion, so handleCalloutUnit leaves the
     * callout alone during a single-unit redraw.
     */
    private var dataDownloading: Boolean = false
    /**
     * Set when a map tap selects a unit and cleared by a tap on empty map. While true, full
     * redraws and zooms reopen the callout unit's card and info window.
     */
    private var hasCalloutDisplayed: Boolean = false
    /**
     * True while the module dropdown is open; the module button toggles it and the blocking button
     * flips it back.
     */
    var moduleSelectionIsActive: Boolean = false

    /**
     * Registered in onResume and unregistered in onPause, so fast reading broadcasts are handled
     * only while the fragment is resumed. A missing identifier extra reads as 0.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action) {
                resources.getString(R.string.kFastReadingBroadcast) -> {
                    val identifierToLoad = intent.getIntExtra("identifier", 0)

                    // Refresh the unit's item
                    updateItem(identifierToLoad)

                    // Update the dropdown selections
                    val application = requireActivity().application as RenraRenApplication
                    val dropDownSelectionViewModels = application.getDropdownSelectionViewModels()
                    dropdownSelectionView.setDropdownSelections(dropDownSelectionViewModels)
                }
            }
        }
    }


    /**
     * Zeroes every legend counter and replaces thisDefaultDict with a new map holding all 13 keys
     * at 0, so each legend entry exists even when no unit falls in it. It must run before
     * getDevicesCountFromUserGroups, which only adds; without it, a second count would double
     * every number.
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

    /**
     * Handlers kept as static helpers that take the fragment as an argument. The listeners set in
     * onCreateView and the map callback forward to them.
     */
    companion object {
        private fun toggleTabBarVisibility(fragment: OverviewFragment, view: View) {
            if (fragment.tabBarLayout!!.visibility == View.GONE) {
                fragment.tabBarLayout!!.visibility = View.VISIBLE
            } else {
                fragment.tabBarLayout!!.visibility = View.GONE
            }
        }

        /**
         * Selects the grid button and loads the list section. seeHowItWorks is cleared only after
         * loadViewForItem, so that load still sees the old value when deciding whether to fetch
         * scheduling feature details.
         */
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

        /**
         * Flips the open state and shows or hides the dropdown to match.
         */
        private fun toggleModuleSelector(fragment: OverviewFragment, view: View) {
            fragment.moduleSelectionIsActive = !fragment.moduleSelectionIsActive

            if (fragment.moduleSelectionIsActive) {
                fragment.showModuleSelector()
            } else {
                fragment.hideModuleSelector()
            }
        }

        /**
         * Does nothing while a tooltip is already showing. The analytics event is labelled by the
         * origin that loadViewForItem sets ("Grid View" or "MapView"); any other origin logs
         * nothing.
         */
        private fun showSearchTooltip(fragment: OverviewFragment, thisApp: RenraRenApplication, view: View) {
            if (fragment.tooltipPopup == null || !fragment.tooltipPopup!!.isShowing) {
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

        /**
         * Expands the search field, hides the info icon and closes an open tooltip.
         */
        private fun openSearch(fragment: OverviewFragment, view: View) {
            fragment.searchView.isIconified = false
            fragment.infoIcon.gone()
            fragment.tooltipPopup?.dismiss()
        }

        /**
         * Returning false lets the SearchView run its default close behaviour after the searching
         * state is cleared and the displayed groups are recomputed.
         */
        private fun onSearchClosed(fragment: OverviewFragment): Boolean {
            fragment.infoIcon.visible()

            fragment.isUserSearchingForUnit = false
            (fragment.activity as TabbedNavigationActivity).setSearching(false)
            (fragment.activity as TabbedNavigationActivity).updateDisplayedUserGroups()

            return false
        }

        private fun clearFilters(fragment: OverviewFragment, view: View) {
            fragment.clearFiltersAndSearch()
        }

        /**
         * Flips the flag instead of setting it false, relying on the selector being open whenever
         * the blocking button is visible to be tapped.
         */
        private fun dismissModuleSelector(fragment: OverviewFragment, view: View) {
            fragment.moduleSelectionIsActive = !fragment.moduleSelectionIsActive
            fragment.hideModuleSelector()
        }

        /**
         * Called once the map is ready. The stored preference chooses mapTypeSelection; its
         * ordinal is set first, and updateMapType then replaces it with the matching Google map
         * type. All gestures are switched off and only zoom and scroll switched back on, so tilt
         * and rotate stay disabled.
         */
        private fun onMapReady(fragment: OverviewFragment, preferences: SharedPreferences, googleMap: GoogleMap) {
            fragment.groupMap = googleMap

            fragment.mapTypeSelection =
                RenraRenApplication.mapType.setType(preferences.getInt("mapTypeSelection", 0))
            fragment.groupMap.mapType = fragment.mapTypeSelection.ordinal
            fragment.updateMapType()

            fragment.groupMap.uiSettings.setAllGesturesEnabled(false)
            fragment.groupMap.uiSettings.isCompassEnabled = false
            fragment.groupMap.uiSettings.isZoomControlsEnabled = false
            fragment.groupMap.uiSettings.isZoomGesturesEnabled = true
            fragment.groupMap.uiSettings.isScrollGesturesEnabled = true
            fragment.groupMap.uiSettings.isMapToolbarEnabled = false

            // Runs now because groupMap, which updateMapRegion needs, has just been assigned.
            fragment.updateMapRegion()
            fragment.groupMap.setOnCameraMoveStartedListener(fragment)
            fragment.groupMap.setOnMapClickListener(fragment)
            // Units whose readings came before the map was ready were not clustered: the known units are drawn now.
            if (fragment::displayedUserGroups.isInitialized) {
                fragment.drawMapOverlays()
            }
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
     * Satellite and terrain map directly to Google map types; any other choice, political
     * included, gives the normal map.
     */
    private fun updateMapType() {
        when (mapTypeSelection) {
            RenraRenApplication.mapType.MAP_SATELLITE -> groupMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            RenraRenApplication.mapType.MAP_TERRAIN -> groupMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
            else -> groupMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        }
    }

    /**
     * Binds the views of fragment_overview and wires them to the handlers in the companion: the
     * grid/map buttons, filters, module selector, search and its tooltip, map buttons and legend.
     * The section (grid or map) is chosen in onResume.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_overview, container, false)
        val thisApp = requireActivity().application as RenraRenApplication

        moduleButtonView = view.findViewById(R.id.module_button_view)
        listButtonView = view.findViewById(R.id.list_button_view)
        roundedFrameLayout = view.findViewById(R.id.rounded_frame_layout)
        filterButton = view.findViewById(R.id.filter_button)
        searchView = view.findViewById(R.id.search_view)
        infoIcon = view.findViewById(R.id.info_icon)
        panelMismatchView = view.findViewById(R.id.panel_mismatch_layout)
        panelMismatchTv = view.findViewById(R.id.panel_mismatch_msg_tv)
        learnMore = view.findViewById(R.id.learn_more_tv)
        legendLayout = view.findViewById(R.id.legend_layout)
        tabBarLayout = view.findViewById(R.id.tab_bar_layout)
        tabLayout = view.findViewById(R.id.tab_layout)
        vpPager = view.findViewById(R.id.view_pager)
        inactiveFpModuleView = view.findViewById(R.id.inactive_fp_module_view)
        unitOverview = view.findViewById(R.id.unit_overview)
        unit3GTo4GSupportOverview = view.findViewById(R.id.unit_3g_to_4g_support_overview)
        schedulingUnitOverview = view.findViewById(R.id.scheduling_unit_overview)
        schedulingOverviewListItemView = view.findViewById(R.id.scheduling_overview_list_item)
        noContentAvailableView = view.findViewById(R.id.no_content_available_view)
        refreshLayout = view.findViewById(R.id.refresh_layout)
        overviewList = view.findViewById(R.id.overview_list)
        mapLayout = view.findViewById(R.id.map_layout)
        mapView = view.findViewById(R.id.group_map)
        groupButton = view.findViewById(R.id.group_button)
        groupZoomButton = view.findViewById(R.id.group_zoom_button)
        deviceZoomButton = view.findViewById(R.id.device_zoom_button)
        blockingButton = view.findViewById(R.id.blocking_button)
        dropdownSelectionView = view.findViewById(R.id.dropdown_selection_view)
        onAlertDlgClickListener = this

        // dp to pixels for the camera padding. For example, a margin of 20 on a screen of density
        // 2.0 gives 40 px.
        mapMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.DEFAULT_MAP_MARGIN, resources.displayMetrics).toInt()

        // The list of groups and units
        overviewAdapter = OverviewAdapter(requireActivity() as AppCompatActivity)
        overviewAdapter.unitSelectionListener = this
        overviewAdapter.groupSelectionListener = this
        overviewAdapter.farmSelectionListener = this
        overviewList.layoutManager = LinearLayoutManager(activity)
        overviewList.adapter = overviewAdapter
        // The spinner stops at once; the activity's refreshData does the actual reload.
        refreshLayout.setOnRefreshListener {
            refreshLayout.isRefreshing = false
            (activity as? TabbedNavigationActivity)?.refreshData()
        }

        // Grid and map buttons
        listButtonView.setButtons(2)
        listButtonView.setButtonImages(arrayListOf(R.drawable.grid_stylized, R.drawable.map_stylized), arrayListOf(R.drawable.grid_white, R.drawable.map_white))
        listButtonView.getButtonAtIndex(0)?.setOnClickListener { onListViewClicked(this, thisApp, it) }
        listButtonView.getButtonAtIndex(1)?.setOnClickListener { onGroupMapClicked(this, it) }

        // Module selector
        moduleButtonView.setButtons(1)
        updateModuleButtonImages()
        moduleButtonView.getButtonAtIndex(0)?.setOnClickListener { toggleModuleSelector(this, it) }
        dropdownSelectionView.setDropdownEventListener(this)
        dropdownSelectionView.setDropdownSelections(thisApp.getDropdownSelectionViewModels())
        blockingButton.setOnClickListener { dismissModuleSelector(this, it) }

        // Filters and search
        filterButton.setOnClickListener { presentFilters(this, it) }
        noContentAvailableView.button?.setOnClickListener { clearFilters(this, it) }
        infoIcon.setOnClickListener { showSearchTooltip(this, thisApp, it) }
        searchView.setOnClickListener { openSearch(this, it) }
        searchView.setOnCloseListener { onSearchClosed(this) }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchView.clearFocus()
                return true
            }

            // Any non-empty text counts as searching. The activity filters the displayed groups by
            // the text, and empty text ends the search while the field stays open.
            override fun onQueryTextChange(newText: String?): Boolean {
                val tabbedNavigationActivity = activity as? TabbedNavigationActivity ?: return false
                isUserSearchingForUnit = !newText.isNullOrEmpty()
                tabbedNavigationActivity.setSearching(isUserSearchingForUnit)
                tabbedNavigationActivity.updateDisplayedUserGroupsWithSearch(newText ?: "")
                return true
            }
        })

        // Legend: irrigation and other devices
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.graph_irrigation)))
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.other_title)))
        // Pager swipes select the matching tab through this listener, and tab taps move the pager
        // in onTabSelected, so the two stay in step.
        vpPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                vpPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        legendLayout?.setOnClickListener { toggleTabBarVisibility(this, it) }

        // Map and its buttons
        groupButton.setOnClickListener { presentMapSettings(this, it) }
        deviceZoomButton.setOnClickListener { zoomToUnitClicked(this, it) }
        groupZoomButton.setOnClickListener { zoomToGroupClicked(this, it) }
        setupMapButtons()
        // MapView needs the fragment's lifecycle calls forwarded to it; this onCreate pairs with
        // the onResume, onPause, onDestroy and onLowMemory forwarding below.
        mapView.onCreate(savedInstanceState)
        MapsInitializer.initialize(requireActivity())
        val preferences = requireActivity().getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
        // The map arrives asynchronously; until onMapReady runs, groupMap is uninitialised and map
        // methods that check it do nothing.
        mapView.getMapAsync { googleMap -> onMapReady(this, preferences, googleMap) }

        return view
    }

    /**
     * Restores what onPause saved in the activity's mapViewProperties, falling back to the landing
     * page setting for the section. It then loads that section, re-registers for fast readings and
     * rebuilds the legend.
     */
    override fun onResume() {
        Log.d(TAG, "onResume")
        val thisApp = requireActivity().application as RenraRenApplication
        super.onResume()
        mapView.onResume()

        if (activity != null && activity is TabbedNavigationActivity) {
            if ((activity as TabbedNavigationActivity).mapViewProperties.containsKey("currentSegment")) {
                currentSegment =
                    (activity as TabbedNavigationActivity).mapViewProperties["currentSegment"] as Int

            } else {
                if (thisApp.isMapView) {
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
            currentSegment = R.string.kListViewSection
        }

        loadViewForItem(currentSegment)

        filterButton.text = filterButtonTitle

        if ((activity as TabbedNavigationActivity).loadingBarView.visibility == View.GONE && (activity as TabbedNavigationActivity).selectedItemId == R.string.kFarmSection
        ) {
            val downloadingTitle = getString(R.string.downloading_data_title)
            (activity as TabbedNavigationActivity).loadingBarView.setViewModel(
                downloadingTitle,
                false, true, false,
                -1, R.color.valley_gray_color
            )
           (activity as TabbedNavigationActivity).loadingBarView.show()
        }

        val broadcastManager = LocalBroadcastManager.getInstance(requireActivity())
        broadcastManager.registerReceiver(broadcastReceiver, IntentFilter(requireActivity().getString(R.string.kFastReadingBroadcast)))

        // Reopens the last tapped unit's card in the monitor and control module; 3G units use
        // their own card view.
        if (thisApp.selectedModule === RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL && !isComingFromFilterActivity && snippet != "") {
            calloutUnit = thisApp.getUnitWithMarkerId(snippet)
            if (calloutUnit != null) {
                if (calloutUnit?.isDev3G == true) {
                    unit3GTo4GSupportOverview.setUnit(calloutUnit!!)
                    unit3GTo4GSupportOverview.visibility = View.VISIBLE
                } else {
                    unitOverview.setUnit(calloutUnit!!)
                    unitOverview.visibility = View.VISIBLE
                }
            }
        }
        // Legend counts are recounted only when no batch operation is pending; otherwise the
        // previous counts map is reused.
        if (!thisApp.waitingForBatchOperations) {
            assignDefaultValues()
            legendDevicesCount = getDevicesCountFromUserGroups()
        }
        val context: Context = requireActivity()
        val fragMgr = childFragmentManager
        // A new legend adapter on every resume, with one page per tab (two) and the current
        // counts.
        legendsCommonAdapter = LegendsCommonAdapter(context, fragMgr, tabLayout.tabCount, legendDevicesCount)
        vpPager.adapter = legendsCommonAdapter
    }

    /**
     * Clears mapViewProperties and then saves the section, the camera (once the map exists), zoom
     * and selected groups. onResume, on this or a new instance, reads them back.
     */
    override fun onPause() {
        Log.d(TAG, "onPause")
        super.onPause()
        mapView.onPause()

        if (activity != null && activity is TabbedNavigationActivity) {
            (activity as TabbedNavigationActivity).mapViewProperties.clear()
            (activity as TabbedNavigationActivity).mapViewProperties["currentSegment"] =
                currentSegment
            if (this::groupMap.isInitialized) {
                if (groupMap.cameraPosition != null) {
                    (activity as TabbedNavigationActivity).mapViewProperties["cameraPosition"] =
                        groupMap.cameraPosition
                }
            }
            (activity as TabbedNavigationActivity).mapViewProperties["currentZoomLevel"] = currentZoomLevel
            (activity as TabbedNavigationActivity).mapViewProperties["selectedGroups"] = selectedGroups
        }

        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(requireActivity())
            .unregisterReceiver(broadcastReceiver)

        if (alertDialog != null && alertDialog?.isShowing == true) {
            alertDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    /**
     * Hands this fragment to a TabbedNavigationActivity host through setOverviewFragment; other
     * hosts are ignored.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null && activity is TabbedNavigationActivity) {
            (activity as TabbedNavigationActivity).setOverviewFragment(this)
        }
    }

    /**
     * Keeps the map's camera in cameraPosition so that a later updateMapRegion with
     * byPassMapRegion set can return to it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        tooltipPopup?.dismiss()
        if (this::groupMap.isInitialized) {
            if (groupMap.cameraPosition != null) {
                cameraPosition = groupMap.cameraPosition
            }
        }
    }


    /**
     * Refreshes after the activity changes the filter or the displayed groups, and returns early
     * until displayedUserGroups is assigned. Only groups with at least one unit reach the adapter.
     * In the map section, byPassMapRegion is set so updateMapRegion also moves the camera.
     */
    fun updateList() {
        if (this.activity is TabbedNavigationActivity) {
            if (!this::displayedUserGroups.isInitialized) return

            this.selectedFilter = (activity as TabbedNavigationActivity?)!!.selectedFilter
            this.filterButton.text = this.filterButtonTitle
            this.overviewAdapter.selectedFilter = this.selectedFilter
            this.overviewAdapter.setGroups(ArrayList(this.displayedUserGroups.filter { it.units.isNotEmpty() }), -1, -1, "")
            
            when (this.currentSegment) {
                net.renraren.wagnetmobile.R.string.kListViewSection -> this.overviewAdapter.notifyDataSetChanged()
                net.renraren.wagnetmobile.R.string.kGroupMapSection -> {
                    this.inactiveFpModuleView?.visibility = View.GONE
                    this.byPassMapRegion = true
                    this.updateMapRegion()
                }
            }
        }
    }

    /**
     * Handles a fast reading for one unit. It redraws the unit's list row, raises the
     * application's panel mismatch flag if this pivot reports one, recounts the legend from all
     * units and redraws the unit on the map. If no unit has this identifier, it stops after the
     * row refresh.
     */
    fun updateItem(identifier: Int) {
        val index = this.overviewAdapter.getPositionForIdentifier(identifier)
        this.overviewAdapter.notifyItemChanged(index)

        val thisUnit = getUnit(identifier) ?: return

        val thisApp = requireActivity().application as RenraRenApplication

        if (thisUnit is PivotController) {
            // only a detected mismatch overwrites the application flag
            if (thisUnit.isPanelMismatch) {
                thisApp.isPanelMismatch = thisUnit.isPanelMismatch
            }
        }

        this.updatePanelMismatchErrorForMAndC(thisApp)


        // Legend counts are recounted from all units, and overlays are rebuilt from the updated unit.
        assignDefaultValues()
        this.legendDevicesCount = getDevicesCountFromUserGroups()
        this.legendsCommonAdapter.updateCount(legendDevicesCount)
        this.legendsCommonAdapter.notifyDataSetChanged()
        drawOverlaysOnMap(thisUnit)
    }

    fun getUnit(id: Int): Unit? {
        val thisApp = requireActivity().application as RenraRenApplication
        return thisApp.getUnitWithIdentifier(id)
    }

    /**
     * Splits allEquipments into numbered request bodies and sends them for device cards, which
     * reach FcPlanCallback together with the FC plan. Example: 25 equipments give loopsize 3 and
     * bodies 1, 2 and 3 holding 12, 12 and 1 entries, with PartNumber running from 1 to 25 across
     * the blocks. An empty list builds no bodies, yet getDeviceCardByEquipmentAndType is still
     * called, with an empty map.
     */
    fun loadSchedulingData(thisApplication: RenraRenApplication) {
        // one request body per block of up to 12 equipments
        val partRequestBody: HashMap<Int, RequestBody> = hashMapOf()
        val loopsize = ceil((allEquipments.size / 12.0)).toInt()
        var listnumber = 1
        var PartNumber = 1
        while (listnumber <= loopsize) {
            val eachAllEquipmentsParentObject = JSONObject()
            val allEquipParentArray1 = JSONArray()
            for (i in 1..12) {
                if (PartNumber > allEquipments.size) { //avoid the OutOfBoundsException
                    break
                }

                val eachEquipData = allEquipments[PartNumber - 1]
                val eachEquipment = JSONObject()

                eachEquipment.put(
                    "scheduling_username",
                    eachEquipData.schedulingUsername
                )
                eachEquipment.put(
                    "language",
                    2
                )
                eachEquipment.put("equipmentId", eachEquipData.id)
                eachEquipment.put(
                    "equipmentTypeId",
                    eachEquipData.equipmentTypeId
                )
                allEquipParentArray1.put(eachEquipment)

                PartNumber += 1
            }
            eachAllEquipmentsParentObject.put("equipmentsByUserArray", allEquipParentArray1)
        var MostRecentRequestBody : RequestBody =
            eachAllEquipmentsParentObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
            partRequestBody[listnumber] = MostRecentRequestBody
            listnumber++
    }

        //declare header
        val headerToken: MutableMap<String, String> = hashMapOf()
        headerToken["Content-Type"] = "application/json"
        // Name and token are checked only after the bodies are built; if either is missing, no
        // request is sent.
        if (thisApplication.name() == null) {
            return
        }
        if (thisApplication.token() == null) {
            return
        }
        headerToken["username"] = thisApplication.name()!!
        headerToken["token"] = thisApplication.token()!!
        SchedulingAplication.getDeviceCardByEquipmentAndType(headerToken, partRequestBody) {
                deviceCardObject -> SchedulingAplication.getFCPlan(FcPlanCallback(deviceCardObject, this, thisApplication))
        }
    }

    /**
     * Collects the equipment of every scheduling unit whose scheduling username is set and
     * non-empty. It walks copies (toList) of the groups and units, and replaces allEquipments with
     * the result, which loadSchedulingData then sends.
     */
    fun getAllEquipementsBySchedulingUnit(thisApplication: RenraRenApplication) {
        val equipmentList = arrayListOf<Equipment>()// creating an empty array list for equipment
        for (eachGroup in thisApplication.userGroups.toList()){
            for(unit in eachGroup.units.toList()) { //enter each group
                if (unit.unitType == RenraRenApplication.unitTypeNumber.SCHEDULING_UNIT_TYPE) {// only scheduling units
                    val schedulingUnit = unit as SchedulingEquipmentUnit
                    if (schedulingUnit.equipment != null && schedulingUnit.equipment?.schedulingUsername != null  && schedulingUnit.equipment!!.schedulingUsername.isNotEmpty()) //avoid case general exceptions
                        equipmentList.add(schedulingUnit.equipment!!)//start push equipments into the list
                }
            }
        }

        this.allEquipments.clear()
        this.allEquipments.addAll(equipmentList)// allEquipments contains all individual equipment that have a non-empty scheduling username
    }

    fun loadSelectedGroups() {
        if (this.activity is TabbedNavigationActivity) {
            if (!this::userGroups.isInitialized) return

            this.updateSelectedGroupData()
        }
    }

    /**
     * Appends matching group indices without clearing selectedGroups, so loadViewForItem calls it
     * only while the list is empty. Example: selectedGroupId -1 with selectedFarmId 7 adds every
     * group of farm 7; selectedGroupId 3 with farm -1 adds only group 3.
     */
    private fun updateSelectedGroupData() {
        if (this.selectedGroupId != -1) {
            for (group in this.userGroups) {
                if (group.index == this.selectedGroupId) {
                    if (this.selectedFarmId == -1) {
                        this.selectedGroups.add(group.index.toString())
                    } else if (group.farmId == this.selectedFarmId) {
                        this.selectedGroups.add(group.index.toString())
                    }
                }
            }
        } else {
            for (group in this.userGroups) {
                if (this.selectedFarmId == -1) {
                    this.selectedGroups.add(group.index.toString())
                } else if (group.farmId == this.selectedFarmId) {
                    this.selectedGroups.add(group.index.toString())
                }
            }
        }
    }

    /**
     * Makes a scheduling unit for each planned equipment of the device cards that has none yet, in the group
     * of the device that its plan configuration irrigates (rtuid); assignSchedulingGroup then places it.
     */
    fun addSchedulingUnits(equipment: ArrayList<Equipment>, fcPlans: ArrayList<FCPlan>, thisApplication: RenraRenApplication) {
        for (eachEquipment in equipment) {
            // Equipment that already has a scheduling unit is skipped, so calling this again adds
            // no duplicates.
            if (thisApplication.getSchedulingUnitWithEquipmentId(eachEquipment.id).isNotEmpty()) continue
            val plan = fcPlans.firstOrNull { it.scheduling_Equipment_Id == eachEquipment.id } ?: continue
            // The unit joins the first group holding a unit whose serial equals the plan's rtuid;
            // if no group matches, no unit is made.
            val group = thisApplication.userGroups.firstOrNull { group -> group.units.any { it.serial == plan.rtuid } } ?: continue
            val schedulingUnit = SchedulingEquipmentUnit()
            schedulingUnit.context = thisApplication
            // One above the largest identifier among all units: 8 when the highest is 7, or 1 when
            // there are no units.
            schedulingUnit.identifier = (thisApplication.userGroups.flatMap { it.units }.maxOfOrNull { it.identifier } ?: 0) + 1
            schedulingUnit.serial = ""
            schedulingUnit.assignEquipmentData(eachEquipment)
            group.units.add(schedulingUnit)
        }
    }

    /**
     * Refreshes each scheduling unit from the new equipment data, then removes scheduling units
     * whose equipment id is not in the list. Position comes from the first field's centre, so
     * every equipment passed here needs at least one field. An empty list changes nothing, so no
     * unit is removed in that case.
     */
    fun assignSchedulingGroup(equipment: ArrayList<Equipment>, thisApplication : RenraRenApplication) {
        if (equipment.isNotEmpty()) {
            val schedulingEquipmentArray: ArrayList<Int> = arrayListOf()
            for (eachEquipment in equipment) {
                schedulingEquipmentArray.add(eachEquipment.id)
                val schedulingUnitOptional = thisApplication.getSchedulingUnitWithEquipmentId(eachEquipment.id)
                if (schedulingUnitOptional != null) {
                    for (schedulingUnit in schedulingUnitOptional) {
                        schedulingUnit.assignEquipmentData(eachEquipment)
                        schedulingUnit.latitude = schedulingUnit.equipment!!.fields[0].fieldCenterLatitude
                        schedulingUnit.longitude = schedulingUnit.equipment!!.fields[0].fieldCenterLongitude
                        schedulingUnit.alias = schedulingUnit.equipment!!.name
                    }
                }
            }
            // Example: units for equipment 4, 9 and 12 with a list holding 4 and 9 lose the unit
            // for 12. Scheduling units without equipment stay.
            for (unit in thisApplication.getSchedulingUnits()) {
                if (unit.equipment != null) {
                    if (schedulingEquipmentArray.indexOf(unit.equipment!!.id) < 0) {
                        thisApplication.removeUnit(unit.identifier)
                    }
                }
            }
        }
    }

    /**
     * Switches to the list or map section and records it in currentSegment, then has the activity
     * recompute the displayed groups. In the scheduling module, the list branch returns before
     * that last call when the farm tab is not selected or seeHowItWorks is on; otherwise it
     * fetches the feature details first.
     */
    fun loadViewForItem(item: Int){
        this.currentSegment = item
        Log.d(this.TAG, "loadViewForItem")

        val activity = this.activity as TabbedNavigationActivity?
        val thisApp = requireActivity().application as RenraRenApplication
        when (item) {
            net.renraren.wagnetmobile.R.string.kListViewSection -> {
                this.updatePanelMismatchErrorForMAndC(thisApp)
                this.hideMap()
                thisApp.origin = "Grid View"

                refreshLayout!!.visibility = View.VISIBLE
                val application = requireActivity().application as RenraRenApplication
                if (application.selectedModule == RenraRenApplication.moduleType.MODULE_SCHEDULING ) {
                    if((this.activity as TabbedNavigationActivity).selectedItemId == net.renraren.wagnetmobile.R.string.kFarmSection) {
                        // The contact view is shown when the feature details are missing or carry
                        // an engagement status other than -1.
                        if ((this.activity as TabbedNavigationActivity).getFeatureDetailsViewModel?.mUserEngagementStatusId != -1)
                            (this.activity as TabbedNavigationActivity).showContactView()
                    }

                    if ((this.activity as TabbedNavigationActivity).selectedItemId != net.renraren.wagnetmobile.R.string.kFarmSection || application.seeHowItWorks) {
                        return
                    }
                    (this.activity as TabbedNavigationActivity).schedulingCVRGetFeatureDetails()
                }
            }
            net.renraren.wagnetmobile.R.string.kGroupMapSection -> {
                this.refreshLayout!!.visibility = View.GONE
                this.panelMismatchView!!.visibility = View.GONE
                thisApp.origin = "MapView"
                this.showMap()

                if ((this.selectedGroups.isEmpty())) {
                    this.loadSelectedGroups()
                }

                // Map type, overlay and pin settings are read from the shared preferences each
                // time the map section loads, so changes saved by the map settings screen take
                // effect here.
                val sharedPref = activity!!.getSharedPreferences("RENRAREN_PREFS",
                        Context.MODE_PRIVATE)
                this.mapTypeSelection = RenraRenApplication.mapType.setType(sharedPref!!.getInt("mapTypeSelection", 0))
                this.overlaySelection = RenraRenApplication.overlayType.setType(sharedPref.getInt("overlaySelection", 0))
                this.canShowPins = sharedPref.getBoolean("canShowPins", true)

                // Before onMapReady only the field changes; onMapReady then applies the stored
                // type itself.
                if (this::groupMap.isInitialized) {
                    updateMapType()
                }

                this.setupMapButtons()
            }
        }
        (this.activity as TabbedNavigationActivity).updateDisplayedUserGroups()
    }

    /**
     * The first two image lists returned for the selected module become the module button's two
     * image sets.
     */
    fun updateModuleButtonImages() {
        val thisApp = requireActivity().application as RenraRenApplication

        val imageStates = thisApp.getButtonImagesForModule(thisApp.selectedModule)
        this.moduleButtonView.setButtonImages(imageStates!![0], imageStates[1])
    }

    /**
     * Shows the dropdown and fades a blocking button in from alpha 0 to 0.6 over 150 ms; a tap on
     * it closes the selector through dismissModuleSelector.
     */
    fun showModuleSelector() {
        this.moduleButtonView.selectButtonAtIndex(0)
        this.blockingButton.alpha = 0.0f
        this.blockingButton.visibility = View.VISIBLE
        this.dropdownSelectionView.show()
        this.blockingButton.animate().alpha(0.6f).setDuration(150L)

        val tabbedNavActivity = activity as TabbedNavigationActivity
        tabbedNavActivity.showModuleSelector()
    }

    /**
     * Only fades both blocking buttons to alpha 0; onDropdownDidDismiss sets them GONE afterwards.
     */
    fun hideModuleSelector() {
        this.dropdownSelectionView.dismiss(0)
        this.moduleButtonView.deselectButtonAtIndex(0)

        this.blockingButton.animate().alpha(0.0f).setDuration(150L).setStartDelay(0)
        val tabbedNavActivity = activity as TabbedNavigationActivity
        tabbedNavActivity.tabBlockingButton.animate().alpha(0.0f).setDuration(150L).setStartDelay(0)
    }

    /**
     * Builds "<groups> | <filter>". The all-groups title is used when every group of the selected
     * farm (or every group, with no farm) is selected; otherwise the count is followed by the
     * groups title. Example: 5 groups, farm -1 and 5 selected give the all-groups title, while 3
     * selected give "3 " followed by the groups title. Before userGroups is assigned, the count
     * form is always used.
     */
    val filterButtonTitle: String
        get() {
            // User group count
            var userGroupsForCurrentFarm = 0

            if (this::userGroups.isInitialized) {
                // Filter for farm.
                if (this.selectedFarmId != -1) {
                    //TODO remove the use of for iterator, where possible.  Replace in this scenario use of .filter syntax instead
                    for (group in this.userGroups) {
                        if (group.farmId == this.selectedFarmId) {
                            userGroupsForCurrentFarm ++
                        }
                    }
                } else {
                    userGroupsForCurrentFarm = this.userGroups.size
                }
            }

            var output = ""

            val selectedGroupCount = this.selectedGroups.size
            if ((this::userGroups.isInitialized && selectedGroupCount == userGroupsForCurrentFarm)) {
                output += requireActivity().resources.getString(net.renraren.wagnetmobile.R.string.all_groups_title)
            } else {
                output = "$selectedGroupCount ${this.getString(net.renraren.wagnetmobile.R.string.groups_title)}"
            }

            output += " | " + this.selectedFilter.toString(requireActivity())

            return output
        }

    fun clearFiltersAndSearch() {
        val tabbedNavActivity = activity as TabbedNavigationActivity
        tabbedNavActivity.clearFiltersAndSearch()
    }

    /**
     * Shows the download message with the reset button hidden; on phones the search view and info
     * icon are hidden meanwhile.
     */
    fun showDownloadingDataView() {
        if (!isAdded || activity == null)  return

        val message = this.getString(net.renraren.wagnetmobile.R.string.download_in_progress_message)
        val buttonText = this.getString(net.renraren.wagnetmobile.R.string.reset_filters_title)
        val icon = resources.getDrawable(net.renraren.wagnetmobile.R.drawable.tab_farm_large)

        this.noContentAvailableView.setViewModel(icon, message, buttonText, false, true)
        if (!requireActivity().resources.getBoolean(net.renraren.wagnetmobile.R.bool.isTablet)) {
            this.searchView.visibility = View.GONE
            this.infoIcon.visibility = View.GONE
        }
    }

    /**
     * Shows the given message on the empty-state view, with the reset button only when showButton
     * is true.
     */
    fun showNoResultsView(labelText: String, showButton: Boolean) {
        if (activity != null) {
            if (activity is TabbedNavigationActivity) {
                val buttonLabel = getString(R.string.reset_filters_title)
                val drawable: Drawable = resources.getDrawable(R.drawable.tab_farm_large)
                noContentAvailableView.setViewModel(drawable, labelText, buttonLabel, showButton, true)
                // Show the search view on phones
                if (!requireActivity().resources.getBoolean(R.bool.isTablet)) {
                    searchView.visibility = VISIBLE
                }
            }
        }
    }

    fun showNothingToDisplayView() {
        val labelText = getString(R.string.nothing_to_display_message)
        val buttonLabel = getString(R.string.reset_filters_title)
        val drawable: Drawable = resources.getDrawable(R.drawable.tab_farm_large)

        // The reset filters button is not shown here.
        noContentAvailableView.setViewModel(drawable, labelText, buttonLabel, false, true)
        // Hide the search view on phones
        if (!requireActivity().resources.getBoolean(R.bool.isTablet)) {
            searchView.visibility = GONE
        }
    }

    /**
     * Applies the current state to the map, only in the map section and when at least one user
     * group exists. It seeds selectedGroups with the first group, moves the camera when
     * byPassMapRegion is set, records the zoom, schedules a full redraw if needed, settles the
     * callout unit, renews the cluster renderer and disables the card's save button. Before the
     * map is ready, it stops after seeding the groups.
     */
    fun updateMapRegion() {
        if (currentSegment == R.string.kGroupMapSection && activity != null) {
            if (::userGroups.isInitialized && userGroups.isNotEmpty()) {
                if (selectedGroups.isEmpty())
                    selectedGroups.add(userGroups[0].index.toString())

                MapsInitializer.initialize(requireActivity());

                if (!::groupMap.isInitialized)
                    return

                // newLatLngBounds with padding throws IllegalStateException while the map view has
                // not been laid out yet; the handler retries after layout.
                try {
                    if (byPassMapRegion) {
                        handleCameraPosition()
                    }
                } catch (e: IllegalStateException) {
                    handleMapLayoutException()
                }

                updateCurrentZoomLevel()
                handleMapOverlays()
                handleCalloutUnit()
                configureClusterManager()
                disableSaveButtonIfNeeded()
            }
        }
    }

    /**
     * A saved camera is applied once and then cleared. Otherwise byPassMapRegion is reset and the
     * fit target is chosen: the default bounds when no groups are displayed or there is no callout
     * unit, else the bounds of all displayed units.
     */
    private fun handleCameraPosition() {
        cameraPosition?.let {
            groupMap.animateCamera(CameraUpdateFactory.newCameraPosition(it))
            cameraPosition = null
        } ?: run {
            byPassMapRegion = false
            if (shouldLoadDefaultRegion()) {
                val east = LatLng(90.0, -97.819248)
                val west = LatLng(32.941982, -111.91963235961)
                val defaultBounds = LatLngBounds(west, east)
                groupMap.animateCamera(CameraUpdateFactory.newLatLngBounds(defaultBounds, this.mapMargin))
            } else {
                groupMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getSuperGroupRegion(), this.mapMargin))
            }
        }
    }

    /**
     * Posts to the map view, then waits for the next global layout. The listener removes itself on
     * its first call, so the camera moves only once.
     */
    private fun handleMapLayoutException() {
        mapView.post {
            if (mapView.viewTreeObserver.isAlive) {
                // Retry once the map view has been laid out
                mapView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        mapView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        handleCameraPosition()
                    }
                })
            }
        }
    }

    private fun updateCurrentZoomLevel() {
        currentZoomLevel = groupMap.cameraPosition.zoom.toDouble()
    }

    /**
     * setOnMapLoadedCallback fires once the map has finished rendering. The redraw and the reset
     * of the three flags both wait for it.
     */
    private fun handleMapOverlays() {
        if (isComingFromFilterActivity || isUserSearchingForUnit || isUserChangedAnotherModule) {
            groupMap.setOnMapLoadedCallback {
                drawMapOverlays()
                isComingFromFilterActivity = false
                isUserChangedAnotherModule = false
                isUserSearchingForUnit = false
            }
        }
    }

    /**
     * Does nothing during a single-unit redraw. If the callout unit has a marker in markers it is
     * kept, and when its card was on screen the marker's info window and the module's card are
     * shown again. If it has no marker, all cards are hidden. With no callout unit, or one without
     * a marker, the first unit of the first selected group becomes the callout unit without its
     * card being shown.
     */
    private fun handleCalloutUnit() {
        val app = requireActivity().application as RenraRenApplication
        var showDefaultCallout = true
        if (!dataDownloading) {
            calloutUnit?.let { unit ->
                val isUnitPresent = markers.any { marker ->
                    app.getUnitWithMarkerId(marker.snippet)?.identifier == unit.identifier
                }

                if (!isUnitPresent) {
                    invisibleAllUnitOverview()
                } else {
                    showDefaultCallout = false
                    if (hasCalloutDisplayed) {
                        val markerToShow = markers.firstOrNull { marker ->
                            app.getUnitWithMarkerId(marker.snippet)?.identifier == unit.identifier
                        }
                        markerToShow?.showInfoWindow()
                        when {
                            app.selectedModule == RenraRenApplication.moduleType.MODULE_SCHEDULING -> showSchedulingUnitOverview()
                            unit.isDev3G() -> showUnit3GTo4GOverview()
                            else -> showUnitOverview()
                        }
                    }
                }
            }

            if (showDefaultCallout && selectedGroups.isNotEmpty()) {
                // Group indices are stored as strings; an entry that is not a number leaves
                // calloutUnit unchanged.
                val selectedGroupIndex = selectedGroups.first().toIntOrNull()
                selectedGroupIndex?.let {
                    val group = app.getGroupWithIndex(it)
                    val firstUnit = group?.units?.firstOrNull()
                    calloutUnit = firstUnit
                }
            }
        }
    }

    private fun configureClusterManager() {
        if (clusterManager == null) return
        if (clusterManager != null) {
            setMarkerClusterRenderer()
        }
    }

    private fun disableSaveButtonIfNeeded() {
        val unitOverview = unitOverview
        if (unitOverview.visibility == VISIBLE) {
            unitOverview.disableSaveButton()
        }
    }

    /**
     * True when displayed groups are known and empty, or when there is no callout unit;
     * handleCameraPosition then fits the default bounds.
     */
    private fun shouldLoadDefaultRegion(): Boolean {
        return (::displayedUserGroups.isInitialized && displayedUserGroups.isEmpty()) || calloutUnit == null
    }


    /**
     * Each call binds a new renderer to the current map and cluster manager, replacing the
     * previous one.
     */
    private fun setMarkerClusterRenderer() {
        if (clusterManager != null) {
            clusterManager!!.renderer =
                MarkerClusterRenderer(requireContext(), groupMap, clusterManager)
        }
    }

    /**
     * Redraws one unit after new data. Units with a zero latitude or longitude are not drawn. The
     * unit is looked up by identifier in displayedUserGroups, and when those groups are known but
     * do not contain it, nothing is drawn. Its old ground overlays and cluster item are replaced,
     * the clusters rebuilt and its graphic drawn. updateMapRegion then runs with dataDownloading
     * set.
     */
    fun drawOverlaysOnMap(thisUnit: Unit) {
        if (activity == null) return
        if (areUnitsDownloaded) {
            /* when it's reloading the map, clean out the previous overlays, polygons, markers and cluster items. */
            for (ov in overlays) {
                ov.remove()
            }

            overlays.clear()

            for (ply in polygons) {
                ply.remove()
            }

            polygons.clear()

            for (mark in markers) {
                mark.remove()
            }

            markers.clear()
            unitItemsForCluster.clear()
            areUnitsDownloaded = false
        }

        if (thisUnit.pinLocation.getLatitude() == 0.0
            || thisUnit.pinLocation.getLongitude() == 0.0) {
            return
        }

        var correctUnit: Unit? = thisUnit
        if (::displayedUserGroups.isInitialized) {
            var unit: Unit? = null
            // The outer loop goes on after a match, so the last displayed group holding the
            // identifier supplies the unit.
            for (selectedUnitGroup in displayedUserGroups) {
                for (originalUnit in selectedUnitGroup.units) {
                    if (originalUnit.identifier == thisUnit.identifier) {
                        // Once we find a match, assign it and break out of the inner loop
                        unit = originalUnit
                        break
                    }
                }
            }
            correctUnit = unit
        }

        correctUnit?.let {
            // filter returns a new list, so removing from overlays inside forEach does not disturb
            // the iteration.
            overlays.filter { ov -> ov.tag == it.identifier }.forEach { ov -> ov.remove(); overlays.remove(ov) }
            unitItemsForCluster.removeAll { u -> u.identifier == it.identifier }
            unitItemsForCluster.add(it)
            dataDownloading = true
            setupCluster(unitItemsForCluster)
            drawPivotOnMap(it)
            updateMapRegion()
            dataDownloading = false
        }
    }

    /**
     * Builds the overlay bitmap on the IO dispatcher and adds it on the main thread. Non-pivot
     * units give no bitmap and nothing is drawn. Any exception is printed and the unit is left
     * undrawn. The coroutine belongs to the fragment's lifecycleScope, so it is cancelled together
     * with the fragment.
     */
    fun drawPivotOnMapView(thisUnit: Unit) {
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    calculateOverlayBitmap(thisUnit)
                }.let { (bitmap, overlayInfo) ->
                    if (bitmap != null) {
                        withContext(Dispatchers.Main) {
                            updateMapWithOverlay(bitmap, overlayInfo, thisUnit)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns the bitmap together with the length that updateMapWithOverlay doubles into the
     * overlay width. Circular pivots use their endgun-extended radius; other pivots use
     * calculateRectangleLength.
     */
    suspend fun calculateOverlayBitmap(thisUnit: Unit): Pair<Bitmap?, Double> {
        val pivotController = thisUnit as? PivotController ?: return Pair(null, 0.0)

        val radius = if (pivotController.lateral == RenraRenApplication.lateralType.CIRCLE) {
            calculateCircleLength(pivotController)
        } else {
            calculateRectangleLength(thisUnit)
        }

        val bitmap = getPivotOverlayBitmap(pivotController)
        return Pair(bitmap, radius)
    }

    /**
     * pivotLength is scaled by FEET2METERS, with 1300 used in its place when it is 0. Endgun flags
     * then extend the result, the highest flag being checked first. Example: a scaled length of
     * 400 gives 550 with endgun 4, 500 with endgun 3, 450 with endgun 2 and 400 without.
     */
    private fun calculateCircleLength(pivotController: PivotController): Double {
        val pivotLength = if (pivotController.pivotLength != 0.0) {
            pivotController.pivotLength * RenraRenApplication.FEET2METERS
        } else {
            1300 * RenraRenApplication.FEET2METERS
        }

        // Extend the length for the endguns
        val radius = when {
            pivotController.hasEndgun4Control -> pivotLength * 1.375
            pivotController.hasEndgun3Control -> pivotLength * 1.25
            pivotController.hasEndgun2Control -> pivotLength * 1.125
            else -> pivotLength
        }

        return radius
    }

    /**
     * Scales the latitude span by METERS_PER_DEGREE_LATITUDE and the longitude span by
     * getMetersPerDegreeLongitudeAtLatitude at maxLatitude, then doubles the larger of the two.
     * Example: spans scaling to 800 and 500 return 1600.
     */
    private fun calculateRectangleLength(thisUnit: Unit) : Double {
        return Math.max(
                Math.abs((thisUnit.maxLatitude - thisUnit.minLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE),
                Math.abs((thisUnit.maxLongitude - thisUnit.minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(thisUnit.maxLatitude))
        ) * 2
    }


    /**
     * In the scheduling module the overlay shows the current speed table, drawn as a zone VRI
     * table when it is one. Every other module draws the pivot for the current zoom.
     */
    private suspend fun getPivotOverlayBitmap(pivotController: PivotController): Bitmap? {
        val selectedModule = (requireActivity().application as RenraRenApplication).selectedModule

        return if (selectedModule == RenraRenApplication.moduleType.MODULE_SCHEDULING) {
            val currentSpeedTable = pivotController.currentSpeedTable
            if (currentSpeedTable is ZoneVRITable) {
                pivotController.drawZoneVRITableOverlayBitmap(currentSpeedTable, true)
            } else {
                pivotController.drawSpeedTableOverlayBitmap(
                    currentSpeedTable,
                    true,
                    false,
                    -1,
                    false
                )
            }
        } else {
            // The camera may only be read on the main thread
            val zoom = withContext(Dispatchers.Main) {
                groupMap.cameraPosition.zoom.toDouble()
            }
            withContext(Dispatchers.IO) { pivotController.drawOverlayBitmap(zoom, false) }
        }
    }


    /**
     * Adds the ground overlay centred on overlayLocation, 2 × length metres wide with the height
     * following the bitmap's aspect, tags it with the unit identifier and keeps it in overlays.
     * Only pivots produce a bitmap, so only pivots reach here and the casts hold. Crash zones and
     * marker visibility follow, and the bitmap is recycled at the end, so callers must not use it
     * afterwards.
     */
    internal fun updateMapWithOverlay(pivotOverlayBMP: Bitmap, length: Double, thisUnit: Unit) {
        if (!this::groupMap.isInitialized) {
            return
        }
        val overlayCoordinate = thisUnit.overlayLocation
        groupMap.addGroundOverlay(
            GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(pivotOverlayBMP))
                .position(LatLng(overlayCoordinate.latitude, overlayCoordinate.longitude), (2 * (length)).toFloat())
                .clickable(true)
        ).apply {
            this?.tag = (thisUnit as PivotController).identifier
        }.also { if (it != null) overlays.add(it) }

        // The map keeps a single ground overlay click listener; each call replaces it with the
        // same handler.
        groupMap.setOnGroundOverlayClickListener { handleOverlayClick(it) }
        drawCrashZones(thisUnit as? PivotController)
        updateMarkerVisibilityForZoomLevel(thisUnit as? PivotController)

        pivotOverlayBMP.recycle()
    }

    /**
     * The overlay tag (a unit identifier) is looked up as a marker id. The unit found becomes the
     * callout unit and its card is toggled as for a marker tap.
     */
    private fun handleOverlayClick(overlay: GroundOverlay) {
        val app = requireActivity().application as RenraRenApplication
        val selectedUnit = app.getUnitWithMarkerId(overlay.tag.toString())
        calloutUnit = selectedUnit
        selectedUnit?.let { handleUnitSelection(it) }
    }

    /**
     * Each crash zone becomes a polygon from its first four locations, with a transparent outline
     * and a red fill at alpha 127 of 255, kept in polygons for removal on redraw.
     */
    private fun drawCrashZones(pivotController: PivotController?) {
        if (pivotController != null && pivotController.hasCrashZones) {
            for (locations in pivotController.crashZoneArray) {
                groupMap.addPolygon(
                    PolygonOptions()
                        .add(
                            LatLng(locations[0].latitude, locations[0].longitude),
                            LatLng(locations[1].latitude, locations[1].longitude),
                            LatLng(locations[2].latitude, locations[2].longitude),
                            LatLng(locations[3].latitude, locations[3].longitude)
                        )
                        .strokeColor(Color.argb(0, 0, 0, 0))
                        .fillColor(Color.argb(127, 255, 0, 0))
                ).also { polygons.add(it) }
            }
        }
    }
//endregion


    private fun updateMarkerVisibilityForZoomLevel(pivotController: PivotController?) {
        // Only cluster markers whose snippet equals this pivot's identifier change visibility.
        pivotController?.let { controller ->
            val zoomLevel = groupMap.cameraPosition.zoom.toDouble()
            val markers = clusterManager?.markerCollection?.markers
            markers?.forEach { marker ->
                if (marker.snippet.equals(controller.identifier.toString(), ignoreCase = true)) {
                    marker.isVisible = controller.shouldShowMarkerForZoomLevel(zoomLevel)
                }
            }
        }
    }


    /**
     * Pivot and linear types get a bitmap ground overlay drawn asynchronously. Scheduling units,
     * once the map exists, get one coloured polygon per field, tagged with the field id. All other
     * types draw nothing here.
     */
    fun drawPivotOnMap(thisUnit: Unit) {
        when (thisUnit.unitType) {
            RenraRenApplication.unitTypeNumber.PIVOT_4_UNIT_TYPE, RenraRenApplication.unitTypeNumber.PIVOT_3000_UNIT_TYPE,
            RenraRenApplication.unitTypeNumber.TFX_T1_UNIT_TYPE, RenraRenApplication.unitTypeNumber.LINEAR_UNIT_TYPE,
            RenraRenApplication.unitTypeNumber.PIVOT_5_UNIT_TYPE, RenraRenApplication.unitTypeNumber.PIVOT_5_PLUS_UNIT_TYPE,
            RenraRenApplication.unitTypeNumber.PIVOT_RANGER_PLUS_UNIT_TYPE -> drawPivotOnMapView(thisUnit)

            RenraRenApplication.unitTypeNumber.SCHEDULING_UNIT_TYPE -> {
                if (!this::groupMap.isInitialized) return
                (thisUnit as SchedulingEquipmentUnit).let { schedulingUnit ->
                    schedulingUnit.equipment?.fields?.forEach { field ->
                        val colorCode = getColorForField(field.colorHexCode)
                        schedulingUnit.createFieldPolygon(
                            colorCode,
                            CoordinateParser.parse(field.latLongCoordinates)
                        )
                            .let { options ->
                                groupMap.addPolygon(options).apply {
                                    tag = field.id
                                }.also { polygons.add(it) }
                            }
                    }
                }
            }

            else -> return
        }
    }

    /**
     * Parses a hex colour such as "#00FF00" and sets its alpha to 180 of 255. Null, or text that
     * parseColor rejects, gives gray.
     */
    private fun getColorForField(colorHexCode: String?): Int {
        if (colorHexCode == null) return Color.GRAY
        return try {
            ColorUtils.setAlphaComponent(Color.parseColor(colorHexCode), 180)
        } catch (iae: IllegalArgumentException) {
            Color.GRAY
        }
    }

    /**
     * Rebuilds the whole map from the displayed groups. It removes all overlays, polygons and
     * markers, then, for each unit with a non-zero pin, draws the optional accessory marker, the
     * alias marker and the unit's graphic and refreshes the callout card. Finally it hands every
     * drawn unit to the cluster manager. It needs the map and displayedUserGroups, and returns at
     * once when user groups are known and empty.
     */
    fun drawMapOverlays() {
        if (activity == null) return

        if (this::userGroups.isInitialized && userGroups.size == 0) return

        val consolidatedGroup = UnitGroup()


        for (unitGroup in getGroupsOnMap()!!) consolidatedGroup.units.addAll(unitGroup.units)

        overlays.forEach { it.remove() }
        overlays.clear()

        polygons.forEach { it.remove() }
        polygons.clear()

        markers.forEach { it.remove() }
        markers.clear()

        unitItemsForCluster.clear()


        for (i in consolidatedGroup.units.indices) {

            val thisUnit = consolidatedGroup.units[i]
            val pin = thisUnit.pinLocation
            if (pin.latitude == 0.0 || pin.longitude == 0.0) continue

            if (overlaySelection != RenraRenApplication.overlayType.OVERLAY_NONE) {
                thisUnit.getAccessoryText(overlaySelection, false)
            }

            // The accessory marker is drawn only when shouldShowMarkerForZoomLevel is false at the
            // current zoom, the same case in which updateMarkers makes the alias marker visible.
            if (!thisUnit.shouldShowMarkerForZoomLevel(groupMap.cameraPosition.zoom.toDouble())) {
                System.err.println("Checking whether to draw an accessory marker for " + thisUnit.alias)

                // Scheduling units, and any unit when no overlay type is chosen, get no accessory.
                val accessoryString = if (overlaySelection == RenraRenApplication.overlayType.OVERLAY_NONE
                    || thisUnit.unitType == RenraRenApplication.unitTypeNumber.SCHEDULING_UNIT_TYPE) {
                    null
                } else {
                    thisUnit.getAccessoryText(overlaySelection, true)
                }

                if (accessoryString != null) {
                    // The side is picked away from nearby neighbours. The anchor below puts the
                    // marker's near edge on the accessory location: north uses (0.5, 1.0), the
                    // bottom centre, so the marker sits above the point, and east uses (0.0, 0.5),
                    // so it extends to the right.
                    val accessoryDirection = determineRainLayerLocationForUnit(thisUnit, consolidatedGroup)
                    val showLocation = thisUnit.getAccessoryLocation(accessoryDirection)
                    val marker = groupMap.addMarker(
                        MarkerOptions()
                            .position(LatLng(showLocation.latitude, showLocation.longitude))
                            .title(thisUnit.alias).snippet("").visible(!thisUnit.shouldShowMarkerForZoomLevel(groupMap.cameraPosition.zoom.toDouble()))
                    )

                    if (marker != null) {
                        marker.setIcon(
                            thisUnit.getMarkerAccessory(
                                accessoryString,
                                overlaySelection,
                                mapTypeSelection != RenraRenApplication.mapType.MAP_SATELLITE
                            )
                        )
                    }


                    when (accessoryDirection) {
                        RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_NORTH -> marker?.setAnchor(0.5f, 1.0f)
                        RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_EAST -> marker?.setAnchor(0.0f, 0.5f)
                        RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_SOUTH -> marker?.setAnchor(0.5f, 0.0f)
                        RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_WEST -> marker?.setAnchor(1.0f, 0.5f)
                        RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_NONE -> marker?.setAnchor(0.5f, 0.5f)
                    }
                    System.err.println("Drawing an accessory marker for " + thisUnit.alias + " that says " + accessoryString)

                    marker?.apply {
                        markers.add(this)
                    }
                }
            }

            updateMarkers(thisUnit)
            drawPivotOnMap(thisUnit)

            unitItemsForCluster.add(thisUnit)

            // A scheduling callout unit is rebound on every loop pass, whatever unit is drawn. Any
            // other callout unit refreshes its card only when its own unit is drawn and its card
            // was on screen. Card buttons read calloutUnit when clicked.
            if (calloutUnit is SchedulingEquipmentUnit) {
                val currentEquipmentUnit = calloutUnit as SchedulingEquipmentUnit
                schedulingUnitOverview.setUnit(calloutUnit!!)

                val equipment = currentEquipmentUnit.equipment
                equipment?.let { schedulingUnitOverview.setUnit(it) }

                schedulingUnitOverview.schedulingListener = (object :
                    SchedulingOverviewListItemView.SchedulingOverviewOverviewListItemListener {
                    override fun onViewClick(caller: SchedulingOverviewListItemView) {
                        onUnitClick(calloutUnit!!, -1, -1, calloutUnit!!.serial)
                    }
                })
                unitOverview.visibility = View.GONE

            } else if (calloutUnit != null &&
                thisUnit.identifier == calloutUnit!!.identifier && hasCalloutDisplayed) {
                if (calloutUnit?.isDev3G == true) {
                    set3GTo4GSupportOverview()
                } else {
                    unitOverview.setUnit(calloutUnit!!)
                    unitOverview.listener = object : OverviewListItem.OverviewListItemListener {
                        override fun onViewClick(caller: OverviewListItem) {
                            onUnitClick(calloutUnit!!, -1, -1, calloutUnit!!.serial)
                        }

                        override fun onUnavailableViewClick(caller: OverviewListItem) {
                            onUnavailableUnitClick(calloutUnit!!, -1, -1, calloutUnit!!.serial)
                        }
                    }
                }
                schedulingUnitOverview.visibility = View.GONE
            }
        }
        setupCluster(unitItemsForCluster)
    }

    /**
     * Adds the alias marker at overlayLocation, labelled per getMapLabel, drawn for the current
     * zoom, centred on the point and tagged with the alias. It is visible only when
     * shouldShowMarkerForZoomLevel is false. A null unit adds nothing.
     */
    private fun updateMarkers(thisUnit: Unit?) {

        if (thisUnit != null) {
            // Create and place marker
            val mapZoom = groupMap.cameraPosition.zoom.toDouble()
            val alias = getMapLabel(thisUnit)
            val marker = groupMap.addMarker(
                MarkerOptions().position(
                    LatLng(
                        thisUnit.overlayLocation.latitude,
                        thisUnit.overlayLocation.longitude
                    )
                )
                    .title("")
                    .snippet("")
                    .icon(thisUnit.getAliasMarkerBitmap(mapZoom, alias))
                    .visible(!thisUnit.shouldShowMarkerForZoomLevel(mapZoom))
            )
            marker?.tag = thisUnit.alias

            // Keep track of the markers, whether visible or hidden at this zoom level.
            if (marker != null) {
                if (!thisUnit.shouldShowMarkerForZoomLevel(mapZoom)) {
                    markers.add(marker)
                } else {
                    markers.add(marker)
                }
            }

            marker?.setAnchor(0.5f, 0.5f)
        }
    }

    private fun getMapLabel(thisUnit: Unit): String {
        val app = requireActivity().application as RenraRenApplication
        val alias: String

        // mapLabel: 1 = no label, 3 = serial, 4 = alias and serial, anything else = alias
        alias = when (app.mapLabel) {
            1 -> ""
            3 -> thisUnit.serial
            4 -> thisUnit.alias + " " + thisUnit.serial
            else -> thisUnit.alias
        }

        return alias
    }

    /**
     * Merges the units of every displayed group into one UnitGroup and returns its mapRegion, so
     * the camera can fit all displayed units at once.
     */
    fun getSuperGroupRegion(): LatLngBounds {
        val superGroup = UnitGroup()

        for (group in getGroupsOnMap()!!) {
            superGroup.units.addAll(group.units)
        }

        return superGroup.mapRegion
    }

    /**
     * White button icons for every map type except political and terrain, which get black ones.
     */
    fun setupMapButtons() {
        if (mapTypeSelection != RenraRenApplication.mapType.MAP_POLITICAL
            && mapTypeSelection != RenraRenApplication.mapType.MAP_TERRAIN
        ) {
            deviceZoomButton.setImageDrawable(requireActivity().getDrawable(R.drawable.map_zoom_white))
            groupZoomButton.setImageDrawable(requireActivity().getDrawable(R.drawable.map_fit_white))
            groupButton.setImageDrawable(requireActivity().getDrawable(R.drawable.map_options_white))
        } else {
            deviceZoomButton.setImageDrawable(requireActivity().getDrawable(R.drawable.map_zoom_black))
            groupZoomButton.setImageDrawable(requireActivity().getDrawable(R.drawable.map_fit_black))
            groupButton.setImageDrawable(requireActivity().getDrawable(R.drawable.map_options_black))
        }
    }

    /**
     * Fits the camera to the callout unit alone and shows its card; without a callout unit nothing
     * happens. If the card was already on screen, the first marker matching the unit reopens its
     * info window.
     */
    fun zoomToUnit() {
        if (calloutUnit != null) {
            val group = UnitGroup()
            group.units.add(calloutUnit)
            groupMap.animateCamera(CameraUpdateFactory.newLatLngBounds(group.mapRegion, mapMargin))

            if (calloutUnit?.isDev3G == true) {
                set3GTo4GSupportOverview()
                showUnit3GTo4GOverview()
            } else {
                unitOverview.setUnit(calloutUnit!!)
                unitOverview.listener = (object : OverviewListItem.OverviewListItemListener {
                    override fun onViewClick(caller: OverviewListItem) {
                        onUnitClick(calloutUnit!!, -1, -1, calloutUnit!!.serial)
                    }

                    override fun onUnavailableViewClick(caller: OverviewListItem) {
                        onUnavailableUnitClick(calloutUnit!!, -1, -1, calloutUnit!!.serial)
                    }
                })
                showUnitOverview()
            }

            // Reopen the info window of the callout unit's marker.
            if (hasCalloutDisplayed) {
                val app = requireActivity().application as RenraRenApplication
                for (i in markers.indices) {
                    val marker = markers[i]
                    val unitWithMarkerId = app.getUnitWithMarkerId(marker.snippet)
                    if (unitWithMarkerId != null && calloutUnit!!.identifier == unitWithMarkerId.identifier) {
                        marker.showInfoWindow()
                        return
                    }
                }
            }
        }
    }

    /**
     * Fits all displayed units, or zooms as far out as the map allows when nothing is displayed or
     * there is no callout unit. Unless the callout unit's marker is present and its card
     * displayed, all markers are then removed and the cards hidden.
     */
    fun zoomToGroup() {
        if ((this::displayedUserGroups.isInitialized && displayedUserGroups.size == 0) || calloutUnit == null) {
            groupMap.animateCamera(CameraUpdateFactory.zoomTo(0.01f))
        } else {
            groupMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getSuperGroupRegion(), mapMargin))
        }

        // Keep the markers while the callout unit's marker is still shown.
        if (calloutUnit != null && hasCalloutDisplayed) {
            val app = requireActivity().application as RenraRenApplication
            for (i in markers.indices) {
                val unitWithMarkerId = app.getUnitWithMarkerId(markers[i].snippet)
                if (unitWithMarkerId != null && calloutUnit!!.identifier == unitWithMarkerId.identifier) {
                    return
                }
            }
        }

        for (i in markers.indices) {
            markers[i].remove()
        }
        markers.clear()
        invisibleAllUnitOverview()
    }

    /**
     * Returns null only when user groups are known and empty and displayedUserGroups was never
     * set. In every other case it reads displayedUserGroups, which must then be assigned.
     */
    fun getGroupsOnMap(): ArrayList<UnitGroup>? {
        if (this::userGroups.isInitialized && userGroups.size == 0
            && !this::displayedUserGroups.isInitialized
        ) {
            return null
        }
        return displayedUserGroups
    }

    /**
     * Chooses the side of the unit for its accessory marker. Neighbours are group members closer
     * than kMinRainLayerDistance, and each one removes the side it lies on. NONE is never removed,
     * so the list never runs empty, and a unit with no neighbours gets EAST.
     */
    fun determineRainLayerLocationForUnit(
        unit: Unit,
        unitGroup: UnitGroup
    ): cardinalDirection {
        val distancesToGroupMembers = unit.distanceToGroupMembers(unitGroup)
        val adjacentUnits = ArrayList<Unit>()

        // Get an array of units that are nearby our target unit.
        for (x in distancesToGroupMembers.indices) {
            // The distances are read as index-aligned with unitGroup.units.
            val thisDistance = distancesToGroupMembers[x]!!
            // The unit itself is left out.
            if (thisDistance < kMinRainLayerDistance && unitGroup.units[x].identifier != unit.identifier) {
                adjacentUnits.add(unitGroup.units[x])
            }
        }

        // Start with every direction possible; directions blocked by nearby units are removed below.
        val desiredDirections =
            ArrayList(mutableListOf<cardinalDirection>())
        desiredDirections.add(cardinalDirection.CARDINAL_DIRECTION_EAST)
        desiredDirections.add(cardinalDirection.CARDINAL_DIRECTION_SOUTH)
        desiredDirections.add(cardinalDirection.CARDINAL_DIRECTION_WEST)
        desiredDirections.add(cardinalDirection.CARDINAL_DIRECTION_NORTH)
        desiredDirections.add(cardinalDirection.CARDINAL_DIRECTION_NONE)

        val groupUnit = Location("")
        groupUnit.latitude = unit.latitude
        groupUnit.longitude = unit.longitude

        for (x in adjacentUnits.indices) {
            val thisAdjacentUnit = adjacentUnits.get(x)
            val directionUnit = Location("")
            directionUnit.latitude = thisAdjacentUnit.latitude
            directionUnit.longitude = unit.longitude
            val northUnit = Location("")
            northUnit.latitude = unit.latitude
            northUnit.longitude = thisAdjacentUnit.longitude

            // lengthY is the north-south distance (same longitude, the neighbour's latitude) and
            // lengthX the east-west one, both in metres from Location.distanceTo. The atan2 angle
            // is near zero for a neighbour due east or west and largest for one due north or
            // south.
            val lengthY = groupUnit.distanceTo(directionUnit).toDouble()
            val lengthX = groupUnit.distanceTo(northUnit).toDouble()
            val degreesFromNorth =
                atan2(lengthY, lengthX) / RenraRenApplication.DEG2RAD

            // Between the two thresholds both tests pass. Example: a neighbour as far north as
            // east removes EAST and NORTH, leaving SOUTH first in the list.
            if (degreesFromNorth < 60.0) {
                // The nearby unit lies mostly east or west: rule out the side it is on.
                val longitudeDirection = groupUnit.longitude - thisAdjacentUnit.longitude
                // A non-negative difference puts the neighbour at the same or a smaller longitude,
                // to the west, so WEST is removed.
                if (longitudeDirection >= 0.0) {
                    desiredDirections.remove(cardinalDirection.CARDINAL_DIRECTION_WEST)
                } else {
                    desiredDirections.remove(cardinalDirection.CARDINAL_DIRECTION_EAST)
                }
            }

            if (degreesFromNorth > 30.0) {
                // The nearby unit lies mostly north or south: rule out the side it is on.
                val latitudeDirection = groupUnit.latitude - thisAdjacentUnit.latitude
                // A non-negative difference puts the neighbour at the same or a smaller latitude,
                // to the south, so SOUTH is removed.
                if (latitudeDirection >= 0.0) {
                    desiredDirections.remove(cardinalDirection.CARDINAL_DIRECTION_SOUTH)
                } else {
                    desiredDirections.remove(cardinalDirection.CARDINAL_DIRECTION_NORTH)
                }
            }
        }

        // Return the first direction left, in the order east, south, west, north, none.
        return desiredDirections.get(0)
    }

    /**
     * Shows the map and hides the list and every unit card; the scheduling list item is made
     * INVISIBLE, so it keeps its space.
     */
    fun showMap() {
        mapLayout.visibility = View.VISIBLE
        overviewList.visibility = View.GONE
        unitOverview.visibility = View.GONE
        unit3GTo4GSupportOverview.visibility = View.GONE
        schedulingOverviewListItemView.visibility = View.INVISIBLE
    }

    fun hideMap() {
        mapLayout.visibility = View.GONE
        overviewList.visibility = View.VISIBLE
    }

    /**
     * A tap on empty map hides every card and clears hasCalloutDisplayed, so later redraws and
     * zooms do not bring the card back.
     */
    override fun onMapClick(point: LatLng) {
        invisibleAllUnitOverview()
        hasCalloutDisplayed = false
    }

    /**
     * Redraws all map objects when a zoom change crosses a threshold. That happens when the
     * current unit's marker visibility differs between the old and new zoom, or when the zoom
     * crosses MAP_GRAPHIC_TRANSPARENCY_ZOOM in either direction. Example with that threshold at T:
     * T to T+1 redraws, T+1 to T+2 does not. currentZoomLevel updates only when the zoom changed,
     * and not at all without a current unit.
     */
    override fun onCameraMoveStarted(p0: Int) {

        if (activity == null) {
            return
        }
        val position = groupMap.cameraPosition

        // Has the zoom level changed?
        if (position.zoom.toDouble() != currentZoomLevel) {

            // Nothing to redraw without a current unit.
            val app = requireActivity().application as RenraRenApplication
            val currentUnit = app.currentUnit
            if (currentUnit == null) {
                return
            }

            if (currentUnit.shouldShowMarkerForZoomLevel(position.zoom.toDouble()) != currentUnit.shouldShowMarkerForZoomLevel(
                    currentZoomLevel
                )
            ) {
                drawMapOverlays()
            } else if ((position.zoom > RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM && currentZoomLevel <= RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM)
                || (position.zoom <= RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM && currentZoomLevel > RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM)
            ) {
                drawMapOverlays()
            }

            currentZoomLevel = position.zoom.toDouble()
        }
    }

    override fun onEquipmentClick() {
        val application = requireActivity().application as RenraRenApplication

        val tabbedNavigationActivity =
            activity as TabbedNavigationActivity

        tabbedNavigationActivity.presentSchedulingDetailActivity()
        if (application.selectedModule == RenraRenApplication.moduleType.MODULE_SCHEDULE) {
            tabbedNavigationActivity.presentSchedulingDetailActivity()
        }
    }

    /**
     * Opens a unit from its card or list row; a scheduling unit's equipment is first selected in
     * the scheduling item view. PivoTrac units get the coming-soon sheet, and unavailable,
     * owner-locked or data-less units are ignored. Otherwise the unit becomes the application's
     * current unit, the table and temporary unit are cleared and the loading bar dismissed. The
     * module then decides: tables opens the speed table list, pivot management the device screen,
     * and other modules do nothing.
     */
    override fun onUnitClick(
        unit: Unit,
        groupposition: Int,
        childposition: Int,
        unitserialnumber: String
    ) {
        Log.d("OverviewFragment", "Inside onUnitClick")
        if (unit is SchedulingEquipmentUnit) {
            val equipment = unit.equipment
            if (equipment != null)
                schedulingOverviewListItemView.selectEquipment(equipment)
        }


        val application = requireActivity().application as RenraRenApplication

        val tabbedNavigationActivity =
            activity as TabbedNavigationActivity

        if (unit.isPivoTrac) {
            val pivoTracDialog = displayComingSoonBottomSheet()
            if (pivoTracDialog.isShowing)
                pivoTracDialog.dismiss()
            pivoTracDialog.show()
        } else if (unit.unavailableFlag) {
            return
        } else if (unit.ownerLockedFlag) {
            return
        } else if (!unit.dataIsAvailable) {
            return
        } else {
            application.setCurrentUnit(unit.identifier)
            application.currentTable = null
            application.tempUnit = null
            tabbedNavigationActivity.loadingBarView.dismissImmediately()
            when (application.selectedModule) {
                RenraRenApplication.moduleType.MODULE_TABLES -> tabbedNavigationActivity.presentTableListActivity(
                    RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, groupposition, childposition, unitserialnumber
                )
                RenraRenApplication.moduleType.MODULE_PIVOT_MANAGEMENT -> tabbedNavigationActivity.presentDeviceActivity()
                else -> {}
            }
        }
    }

    /**
     * Builds a new sheet on every call. When it shows, both its height and its peek height are set
     * to dimen_250dp. The window background is transparent, a touch outside closes it, and the
     * close icon dismisses it.
     */
    private fun displayComingSoonBottomSheet(): BottomSheetDialog {
        val bottomsheetDialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
        bottomsheetDialog.setOnShowListener { dialog ->

            val d = dialog as BottomSheetDialog

            val bottomSheet =
                d.findViewById<View>(androidx.navigation.ui.R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                bottomSheet.layoutParams.height =
                    resources.getDimension(R.dimen.dimen_250dp).toInt()
                behavior.peekHeight = resources.getDimension(R.dimen.dimen_250dp).toInt()
            }
        }
        val binding = DataBindingUtil.inflate<ComingSoonBottomsheetLayoutBinding>(
            layoutInflater, R.layout.coming_soon_bottomsheet_layout, null, false
        )
        bottomsheetDialog.setContentView(binding.root)

        val window = bottomsheetDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        bottomsheetDialog.setCanceledOnTouchOutside(true)

        binding.imgClose.setOnClickListener {
            bottomsheetDialog.dismiss()
        }
        return bottomsheetDialog
    }

    override fun onUnavailableUnitClick(unit: Unit, groupposition: Int, childposition: Int, unitserialnumber: String, ) {
        Log.d("OverviewFragment", "Inside onUnavailableUnitClick")
        val thisApp = requireActivity().application as RenraRenApplication

        val tabbedNavigationActivity = activity as TabbedNavigationActivity

        //Ignore touches on units flagged as unavailable
        if(unit.unavailableFlag) {
            return
        }

        //Ignore touches on units locked by their owner
        if(unit.ownerLockedFlag){
            return
        }

        val dataAvailable = unit.dataIsAvailable
    }

    /**
     * Adds a forecast view for each field of the equipment
     * @param it Equipment object which will be used to create a forecast view
     *
     *
     */
    fun addForecasts(it: Equipment) {
        // Adds one forecast view per field to the fragment's forecast_status_view. Nothing is
        // added, and no view is built, when the fragment has no view or that layout is absent.
        it.fields.forEach { field ->
            view?.findViewById<LinearLayout>(R.id.forecast_status_view)?.addView(
                createForecastView(
                    field
                )
            )
        }
    }

    /**
     * Creates the forecast view
     * @param field a Fields containing the data to fill the forecast view with
     * @return an inflated view of the forecast which can be added to the forecast status layout
     *
     */
    fun createForecastView(field: Fields): View {
        val inflater = this.layoutInflater
        // The container only supplies layout params; attachToRoot is false, so the view comes back
        // unattached.
        val forecastView = inflater.inflate(
            R.layout.view_field_irrigation_forecast,
            view?.findViewById(R.id.forecast_status_view),
            false
        )!!
        forecastView.findViewById<TextView>(R.id.text_field_name).text = field.name

        val mAndC = forecastView.findViewById<View>(R.id.more_info_layout)

        // Status views are filled by position: the i-th IrrigationStatusView gets the i-th
        // forecast, extra views keep their defaults and extra forecasts are dropped.
        val viewGroup = forecastView.findViewById<View>(R.id.forecast_status_view) as LinearLayout
        val views = (0 until viewGroup.childCount).map { viewGroup.getChildAt(it) }
            .filterIsInstance<IrrigationStatusView>()
        views.forEachIndexed { i, view ->
            if (i < field.foreCast.size) {
                view.setIrrigationStatus(field.foreCast[i].color)
                view.setIrrigationDepth(field.foreCast[i].irrigationDepth)
                view.setPercentage(field.foreCast[i].fcPercentage)
                view.setDate(DateTimeUtil.extractMonthAndDay(field.foreCast[i].forecastDateTimeString))
            }
        }

        return forecastView
    }

    /**
     * Shows the group commands alert for a known group index; an unknown index does nothing.
     */
    override fun onGroupClick(selectedGroupIndex: Int) {
        val thisApp = requireActivity().application as RenraRenApplication

        val group: UnitGroup ? = thisApp.getGroupWithIndex(selectedGroupIndex)
        val thisTabbedNavigationActivity = activity as TabbedNavigationActivity

        if(group  != null) {
            thisTabbedNavigationActivity.showGroupCommandsAlert(group)
        }
    }

    /**
     * Passes the farm's values as string extras, with isFrom set to "farm", to the edit screen.
     */
    override fun onFarmClick(selectedFarmIndex: String,selectedFarmName: String,
                             farmDesc:String,farmCity:String,farmState:String,
                             farmCountry:String,farmLat:String, farmLong:String, ) {


        val intent = Intent(activity, EditFarmOrGroupActivity::class.java)

        //Passing data of the selected Farm to the 'EditFarmOrGroup' Activity
        intent.putExtra("selectedFarmIndex", selectedFarmIndex)
        intent.putExtra("selectedFarmName", selectedFarmName)
        intent.putExtra("selectedFarmDesc", farmDesc)
        intent.putExtra("selectedFarmCity", farmCity)
        intent.putExtra("selectedFarmState", farmState)
        intent.putExtra("selectedFarmCountry", farmCountry)
        intent.putExtra("selectedFarmLat", farmLat)
        intent.putExtra("selectedFarmLong", farmLong)

        intent.putExtra("isFrom", "farm")
        startActivity(intent)
    }

    /**
     * Switches the module by its position in getAvailableModules and loads scheduling data when
     * scheduling is chosen in the list section. It then refreshes the legend, displayed groups,
     * dropdown and module button and closes the selector.
     */
    override fun onDropdownSelection(index: Int) {
        val thisApp = requireActivity().application as RenraRenApplication

        thisApp.selectedModule = thisApp.getAvailableModules()[index]

        /*Set activity as TabbedNavigationActivity*/
        val thisTabbedNavigationActivity = activity as TabbedNavigationActivity

        if(thisApp.selectedModule == RenraRenApplication.moduleType.MODULE_SCHEDULING) {
            if (currentSegment == R.string.kListViewSection) {
                //Load the scheduling feature details
                thisTabbedNavigationActivity.schedulingCVRGetFeatureDetails()
                // and the cards of the scheduling equipment (the service answers a subscriber only)
                RemoteApiBuilder.createSchedulingV365Api(thisApp)
                RemoteApiBuilderCore.createCoreV365Api(thisApp)
                getAllEquipementsBySchedulingUnit(thisApp)
                // No scheduling unit yet: the user's plan configuration names the equipment whose cards are
                // asked for (it names no type; the cards bring it), and the cards make the units (FcPlanCallback).
                if (allEquipments.isEmpty()) SchedulingAplication.getFCPlan { fcPlans ->
                    fcPlans.forEach { allEquipments.add(Equipment(it.scheduling_Equipment_Id, it.equipment_Name, 0, "", arrayListOf(),
                        it.scheduling_Farm_Name, it.scheduling_Username, 0, it.equipment_Name)) }
                    loadSchedulingData(thisApp)
                } else loadSchedulingData(thisApp)
            } else {
                inactiveFpModuleView?.visibility = View.GONE
            }
        }else {
            //Hide the inactive module view if module is other than Scheduling
            inactiveFpModuleView?.visibility = View.GONE
        }

        FirebaseAnalyticsManager.logEvent("list_module_dropdown_click" ,FirebaseAnalyticsManager.getLandingPageModulesParams(thisApp.selectedModule.toStringValue()))

        updateLegendForMAndC(thisApp)
        updatePanelMismatchErrorForMAndC(thisApp)
        thisTabbedNavigationActivity.updateDisplayedUserGroups()
        dropdownSelectionView.setDropdownSelections(thisApp.getDropdownSelectionViewModels())

        updateModuleButtonImages()

        // The flag is cleared before hideModuleSelector so it matches the closed dropdown.
        moduleSelectionIsActive = false
        hideModuleSelector()
    }

    /**
     * Hides both blocking buttons once the dropdown has gone; hideModuleSelector had only faded
     * them.
     */
    override fun onDropdownDidDismiss() {
        blockingButton.visibility = View.GONE

        val thisTabbedNavigationActivity = activity as TabbedNavigationActivity
        thisTabbedNavigationActivity.getTabBlockingButton().visibility = View.GONE
    }


    /**
     * Creates the cluster manager on first use, only with a TabbedNavigationActivity host and a
     * ready map, and routes marker clicks to its marker manager. It then replaces all cluster
     * items with the given units, reclusters and attaches the item click listener again.
     */
    private fun setupCluster(unit: List<Unit>) {
        if(clusterManager == null) {
            if(activity != null && activity is TabbedNavigationActivity) {
                if (!::groupMap.isInitialized) {
                    return
                }
                clusterManager =  ClusterManager<Unit>(activity, groupMap)
                groupMap.setOnMarkerClickListener(clusterManager!!.markerManager)
                setMarkerClusterRenderer()
            }
        }
        clusterManager!!.clearItems()
        clusterManager!!.addItems(unit)
        clusterManager!!.cluster()
        clusterItemClickListener()
    }

    /**
     * The legend shows only in the monitor and control module; other modules hide it and its tab
     * bar.
     */
    private fun updateLegendForMAndC(thisApp: RenraRenApplication) {
        if(thisApp.selectedModule == RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL) {
            legendLayout!!.visibility = View.VISIBLE
        }else {
            legendLayout!!.visibility = View.GONE
            tabBarLayout!!.visibility = View.GONE
        }
    }

    /**
     * Returning true consumes the click for every item, including one without a snippet. A
     * non-empty snippet is stored and resolved to the callout unit through getUnitWithMarkerId.
     */
    fun clusterItemClickListener(){
        clusterManager?.setOnClusterItemClickListener { cluster ->
                if (!cluster?.snippet.isNullOrEmpty()) {
                    snippet = cluster.snippet!!
                    val thisApp = requireActivity().application as RenraRenApplication
                    calloutUnit = thisApp.getUnitWithMarkerId(snippet)
                    handleUnitSelection(calloutUnit)
                }
            true
        }
    }


    /*Display equipment callout details and/or action buttons*/
    private fun handleUnitSelection(unit: Unit ?) {
        if (unit != null) {
            if(currentSelectedSerialId == unit.serial) {
                unitCount++
            }else {
                currentSelectedSerialId = unit.serial
                unitCount = 1
            }
            if(unit is SchedulingEquipmentUnit) {
                handleSchedulingUnit(unit)
            }else{
                handleOtherUnit(unit)
            }
            hasCalloutDisplayed = true
        }
    }

    /*Display scheduling equipment unit callout and action buttons*/
    private fun handleSchedulingUnit(unit: SchedulingEquipmentUnit) {
        schedulingUnitOverview.setUnit(unit)

        val equipment = unit.equipment
        if(equipment  != null) {
            schedulingUnitOverview.setUnit(equipment)
        }

        schedulingUnitOverview.schedulingListener = (object :
                SchedulingOverviewListItemView.SchedulingOverviewOverviewListItemListener {
            override fun onViewClick(caller: SchedulingOverviewListItemView) {
                onUnitClick(unit, -1, -1, unit.serial)
            }
        })
        when (unitCount) {
            2 -> {
                hideAllUnitOverview()
                unitCount = 0
            }
            1 -> {
                showSchedulingUnitOverview()
            }
        }
    }

    /* Display non scheduling equipment unit callout and action buttons */
    private fun handleOtherUnit(unit: Unit) {
        if (unit.isDev3G()) {
            set3GTo4GSupportOverview()
        } else {
            unitOverview.setUnit(unit)

            unitOverview.listener = (object : OverviewListItem.OverviewListItemListener {
                override fun onViewClick(caller: OverviewListItem) {
                    onUnitClick(unit, -1, -1, unit.serial)
                }

                override fun onUnavailableViewClick(caller: OverviewListItem) {
                    onUnavailableUnitClick(unit, -1, -1, unit.serial)
                }
            })
        }
        when (unitCount) {
            2 -> {
                hideAllUnitOverview()
                unitCount = 0
            }
            1 -> {
                if (unit.isDev3G()) {
                    showUnit3GTo4GOverview()
                } else {
                    showUnitOverview()
                }
            }
        }
    }
    /**
     * Adds every unit of all user groups to the legend counters and returns thisDefaultDict
     * itself. It only adds, so assignDefaultValues must run first.
     */
    fun getDevicesCountFromUserGroups(): ConcurrentHashMap<String,Int> {
        val thisApp = requireActivity().applicationContext as RenraRenApplication
        for (group in thisApp.userGroups) {
            for (unit in group.units) {
                    getDevicesCountForLegend(unit)
            }
        }
        return thisDefaultDict
    }


    /**
     * Counts one unit into the legend keys while holding the fragment's lock, so concurrent counts
     * cannot interleave their increments. A pivot can land in several keys: running if moving,
     * plus wet or dry (and aux) when its status is FWD, REV or ON and it is not behind. Pump state
     * decides wet for CommanderVP or icon link units and pressure above 0 for the rest, with relay
     * 1 marking aux for the first kind. Example: a pivot moving FWD with pressure 12, not behind,
     * adds running and runningWet.
     */
    fun getDevicesCountForLegend(thisUnit: Unit): ConcurrentHashMap<String, Int> {
        return synchronized(this) {
            if (thisUnit.isPivotController) {
                val pivotController = thisUnit as PivotController
                if (pivotController.isMoving) {
                    irrigationRunningCount++
                    thisDefaultDict.put("running", irrigationRunningCount)
                }

                if ((pivotController.status == RenraRenApplication.pivotStatus.FWD
                                || pivotController.status == RenraRenApplication.pivotStatus.REV
                                || pivotController.status == RenraRenApplication.pivotStatus.ON)
                        && !thisUnit.behind) {
                    val isVpOrLinkUnit = (thisUnit.isCommanderVP || thisUnit.isIconLink)

                    val pumpRunning = if (isVpOrLinkUnit) {
                        (thisUnit as CommanderVP).pumpState && !thisUnit.behind
                    } else {
                        thisUnit.pressure > 0 && !thisUnit.behind
                    }
                    val auxRunning = isVpOrLinkUnit && thisUnit.relay1.state

                    if (pumpRunning) {
                        if (auxRunning) {
                            runningWetAux++
                            thisDefaultDict.put("runningWetAux", runningWetAux)
                        } else {
                            runningWet++
                            thisDefaultDict.put("runningWet", runningWet)
                        }
                    } else {
                        if (auxRunning) {
                            runningDryAux++
                            thisDefaultDict.put("runningDryAux", runningDryAux)
                        } else {
                            runningDry++
                            thisDefaultDict.put("runningDry", runningDry)
                        }
                    }
                }
                if (pivotController.status == RenraRenApplication.pivotStatus.IDLE && !thisUnit.behind) {
                    irrigationIdleCount++
                    thisDefaultDict.put("idleIrrigation", irrigationIdleCount)
                }
            } else if (thisUnit.isSerialUnit) {
                val serialUnit = thisUnit as SerialUnit
                if (serialUnit.wetState) {
                    runningWetOther++
                    thisDefaultDict.put("runningWetOther", runningWetOther)
                }
            }
            if (thisUnit.power == RenraRenApplication.powerStatus.POWER_ON && thisUnit.isSerialUnit) {
                otherPowerOnCount++
                thisDefaultDict.put("powerOn", otherPowerOnCount)
            }
            if (thisUnit.power == RenraRenApplication.powerStatus.POWER_IDLE && !thisUnit.behind
                    && thisUnit.isSerialUnit) {
                otherIdleCount++
                thisDefaultDict.put("idleOther", otherIdleCount)
            }
            if (thisUnit.power == RenraRenApplication.powerStatus.POWER_OFF && !thisUnit.behind) {
                if (thisUnit.isSerialUnit) {
                    otherPowerOffCount++
                    thisDefaultDict.put("otherpowerOff", otherPowerOffCount)
                } else if (thisUnit.isPivotController) {
                    irrigationPowerOffCount++
                    thisDefaultDict.put("irrigationPowerOff", irrigationPowerOffCount)
                }
            }
            // Behind units count as no communication and are left out of idle, power-off and
            // wet/dry. The running, powerOn and runningWetOther keys do not check behind.
            if (thisUnit.behind) {

                if (thisUnit.isSerialUnit) {
                    otherNoCommCount++
                    thisDefaultDict.put("otherNoCommunication", otherNoCommCount)
                } else if (thisUnit.isPivotController) {
                    irrigationNoCommCount++
                    thisDefaultDict.put("irrigationNoCommunication", irrigationNoCommCount)
                }
            }
            thisDefaultDict
        }
    }

    /**
     * Acts as a tap on the map button and runs its handler.
     */
    fun onOpenMapClick() {
        val v = listButtonView.getButtonAtIndex(1)
        v?.performClick()
    }

    /**
     * Acts as a tap on the grid button and runs its handler.
     */
    fun onOpenGridClick() {
        val v = listButtonView.getButtonAtIndex(0)
        v?.performClick()
    }

    /**
     * GONE takes the cards out of the layout; invisibleAllUnitOverview uses INVISIBLE instead,
     * which keeps their space.
     */
    private fun hideAllUnitOverview() {
        schedulingUnitOverview.visibility = View.GONE
        unitOverview.visibility = View.GONE
        unit3GTo4GSupportOverview.visibility = View.GONE
    }

    private fun invisibleAllUnitOverview() {
        unitOverview.visibility = View.INVISIBLE
        unit3GTo4GSupportOverview.visibility = View.INVISIBLE
        schedulingUnitOverview.visibility = View.INVISIBLE
    }

    private fun showUnitOverview() {
        schedulingUnitOverview.visibility = View.GONE
        unit3GTo4GSupportOverview.visibility = View.GONE
        unitOverview.visibility = View.VISIBLE
    }

    private fun showUnit3GTo4GOverview() {
        unitOverview.visibility = View.GONE
        schedulingUnitOverview.visibility = View.GONE
        unit3GTo4GSupportOverview.visibility = View.VISIBLE
    }

    private fun showSchedulingUnitOverview() {
        unitOverview.visibility = View.GONE
        unit3GTo4GSupportOverview.visibility = View.GONE
        schedulingUnitOverview.visibility = View.VISIBLE
    }

    /**
     * Binds calloutUnit, which must be non-null, to the 3G card. Its buttons read calloutUnit at
     * click time, not the unit bound here.
     */
    private fun set3GTo4GSupportOverview() {
        val overview = unit3GTo4GSupportOverview
        overview.setUnit(calloutUnit!!)
        unit3GTo4GSupportOverview.listener = (object : Overview3GTo4GSupportListItem.OverviewListItemListener {
            override fun onViewClick(caller: Overview3GTo4GSupportListItem?) {
                onUnitClick(calloutUnit!!, -1,
                        -1,
                        calloutUnit!!.serial)
            }

            override fun onUnavailableViewClick(caller: Overview3GTo4GSupportListItem?) {
                onUnavailableUnitClick(calloutUnit!!, -1,
                        -1,
                        calloutUnit!!.serial)
            }
        })
    }

    /**
     * Colours the character at the first "*" of the mismatch message with the error colour. Once
     * the text view exists, it shows the message in the mismatch banner.
     */
    private fun showPanelMismatchErrorView() {
        val spannable = SpannableString(this.requireActivity().getString(R.string.panel_mismatch_message))
        val displayedText: CharSequence = spannable
        // Get the index of the asterisk symbol
        val asteriskIndex: Int = displayedText.indexOf("*")
        val spanColor = ForegroundColorSpan(ContextCompat.getColor(this.requireActivity(), R.color.error))
        spannable.setSpan(spanColor, asteriskIndex, asteriskIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (this::panelMismatchTv.isInitialized) {
            panelMismatchTv.text = displayedText
            panelMismatchView.visibility = View.VISIBLE
        }
    }
    private fun learnMoreClick() {
        learnMore.setOnClickListener{
            PanelMismatchAnalyticsManager.logEvent("button_click",
                    PanelMismatchAnalyticsManager.getLearnMoreClick())
            if (alertDialog == null || !alertDialog!!.isShowing) {
                alertDialog = Utils.showAlertDlg(requireActivity(), "",
                        requireActivity().getString(R.string.ok),
                        requireActivity().getString(R.string.panel_sync_browser_dialog_message) ,onAlertDlgClickListener)
            }
        }
    }

    /**
     * The alert dialog callback; opens the panel mismatch learn-more link through an ACTION_VIEW
     * intent.
     */
    override fun sendSelectedDataItem() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.panelMismatchLearnMoreLink))))
    }
    private fun updatePanelMismatchErrorForMAndC(thisApp: RenraRenApplication) {
    }


}
