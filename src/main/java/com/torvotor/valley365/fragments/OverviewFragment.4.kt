package com.torvotor.valley365.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.material.tabs.TabLayout
import com.torvotor.valley365.activities.TabbedNavigationActivity
import com.torvotor.valley365.adapters.OverviewAdapter
import com.torvotor.valley365.adapters.SchedulingOverviewListItemAdapter
import com.torvotor.valley365.connectors.RemoteApiBuilder
import com.torvotor.valley365.connectors.RemoteApiBuilderCore
import com.torvotor.valley365.utilities.OnAlertDlgClickListner
import com.torvotor.valley365.views.DropdownSelectionView
import com.torvotor.valley365.views.Overview3GTo4GSupportListItem
import com.torvotor.valley365.views.OverviewListItem
import com.torvotor.valley365.views.SchedulingOverviewListItemView
import kotlin.math.ceil
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout
import org.torvotor.schedulingcvr.views.InactiveFpModuleView

class OverviewFragment : Fragment(), GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMapClickListener,
    OverviewAdapter.UnitSelectionListener, OverviewAdapter.GroupSelectionListener, OverviewAdapter.FarmSelectionListener,
    DropdownSelectionView.EventListener, SchedulingOverviewListItemAdapter.EquipmentSelectionListener, OnAlertDlgClickListner {

    private var tabBarLayout: RelativeLayout? = null
    private lateinit var tabLayout: TabLayout
    private var legendLayout: RelativeLayout? = null
    private var inactiveFpModuleView: InactiveFpModuleView? = null

    /**
     * Margin for map items
     */
    private var mapMargin: Int = 0

    /**
     * The farm ID selected by the user
     */
    private var selectedFarmId: Int = 0
    /**
     * The group ID selected by the user
     */
    private var selectedGroupId: Int = 0
    /**
     * The device category filter selected by the user
     */
    private lateinit var selectedCategory: RenraRenApplication.DeviceCategoryFilter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the root layout attributes in the XML are not
        // applied.
        val view = View.inflate(context, net.renraren.wagnetmobile.R.layout.fragment_overview, null)


        val app = requireActivity().application as RenraRenApplication

        val viewPager = view.findViewById<ViewPager>(net.renraren.wagnetmobile.R.id.viewPager)
        vpPager = viewPager

        tabBarLayout = view.findViewById<RelativeLayout>(net.renraren.wagnetmobile.R.id.tab_bar_layout)

        val tabLayout = view.findViewById<TabLayout>(net.renraren.wagnetmobile.R.id.tab_layout)
        this.tabLayout = tabLayout

        val overviewRFLayout = view.findViewById<RoundedFrameLayout>(
            net.renraren.wagnetmobile.R.id.rounded_frame_layout)
        roundedFrameLayout = overviewRFLayout
        roundedFrameLayout.cornerRadius = 7.0f

        tabLayout!!.addTab(tabLayout!!.newTab().setText(requireActivity().resources.getString(net.renraren.wagnetmobile.R.string.graph_irrigation)))
        tabLayout!!.addTab(tabLayout!!.newTab().setText(requireActivity().resources.getString(net.renraren.wagnetmobile.R.string.other_title)))
        tabLayout!!.tabGravity = TabLayout.GRAVITY_FILL
        // The pager and the tabs are kept in step both ways. Page swipes select the matching tab,
        // and tab taps move the pager. Tab positions must therefore match page order.
        vpPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                vpPager!!.currentItem = tab.position
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })


        legendLayout = view.findViewById<View>(net.renraren.wagnetmobile.R.id.legend_layout) as RelativeLayout
        // Setting a listener makes the legend clickable, so taps on it are taken by the legend
        // instead of reaching the views below.
        legendLayout!!.setOnClickListener { v -> }

        updateLegendForMAndC(app)


        listButtonView = view.findViewById(net.renraren.wagnetmobile.R.id.list_button_view)

        listButtonView.roundedFrameLayout.cornerRadius = 7.0f

        listButtonView.setButtons(2)

        val buttonIcons = ArrayList<Int>()
        buttonIcons.add(net.renraren.wagnetmobile.R.drawable.grid_stylized)
        buttonIcons.add(net.renraren.wagnetmobile.R.drawable.map_stylized)
        val buttonInvertedIcons = ArrayList<Int>()
        buttonInvertedIcons.add(net.renraren.wagnetmobile.R.drawable.grid_white)
        buttonInvertedIcons.add(net.renraren.wagnetmobile.R.drawable.map_white)
        listButtonView.setButtonImages(buttonIcons, buttonInvertedIcons)

        // Both APIs are created only when name, token and userID are all non-null. Otherwise the
        // failure is only logged.
        if( app.name() == null || app.token() == null || app.userID() == null){
            Log.e("SchedulingV365Api_Core365API", "Empty Property name || token || userID")
        }else {
            RemoteApiBuilder.createSchedulingV365Api(app)
            RemoteApiBuilderCore.createCoreV365Api(app)
        }
        schedulingOverviewListItemView = SchedulingOverviewListItemView(view.context)

        // These selections are copied from the app once, when the view is created.
        selectedFarmId = app.farmId
        selectedGroupId = app.groupID
        selectedCategory = app.selectedCategory

        // The List view type is saved in the app before switching. The map button switches without
        // saving a view type.
        listButtonView.getButtonAtIndex(0)!!
            .setOnClickListener { v ->
                app.putViewType(RenraRenApplication.ViewType.List)
                changeViewTypeToList()
            }

        listButtonView.getButtonAtIndex(1)!!
            .setOnClickListener { v -> changeViewTypeToMap() }

        var viewName = ""
        // The initially highlighted button follows the saved view type: index 1 for map, index 0
        // for grid.
        if (isMapView(app)) {
            listButtonView.selectButtonAtIndex(1)
            viewName = "map_view"
        } else {
            listButtonView.selectButtonAtIndex(0)
            viewName = "grid_view"
        }
        // isWelcome defaults to true, so only the very first launch is reported as
        // "welcome_video". commit() writes synchronously, so the flag is stored before the event
        // is logged.
        val prefs = requireActivity().getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
        val isWelcome = prefs.getBoolean("isWelcome", true)

        if (isWelcome) {
            val editor = prefs.edit()
            editor.putBoolean("isWelcome", false)
            editor.commit()
            viewName = "welcome_video"
        }
        // The view-shown event is logged only when isAccountValidated is exactly "1".
        if (app.isAccountValidated == "1") {
            FirebaseAnalyticsManager.logEvent("list_view_map_view_shown", FirebaseAnalyticsManager.postSuccessLoginAnalyticsParams(viewName))
        }

        filterButton = view.findViewById(net.renraren.wagnetmobile.R.id.filter_button)
        filterButton.text = ""
        filterButton.setOnClickListener { v -> displayFilterMenu(app.getViewType()) }

        dropdownSelectionView = view.findViewById(com.torvotor.valleythreesixfive.R.id.dropdown_selection_view)
        dropdownSelectionView.setDropdownSelections(app.getDropdownSelectionViewModels())
        dropdownSelectionView.dropdownEventListener = this

        moduleButtonView = view.findViewById(com.torvotor.valleythreesixfive.R.id.module_button_view)
        moduleButtonView.setButtons(1)
        updateModuleButtonImages()
        moduleButtonView.getButtonAtIndex(0)!!.setOnClickListener { v -> updateDisplayedUserGroupsWithSearch("") }

        searchView = view.findViewById(net.renraren.wagnetmobile.R.id.search_view)

        infoIcon = view.findViewById(net.renraren.wagnetmobile.R.id.info_icon)
        infoIcon.setOnClickListener { v -> navigateToInfo(app) }

        searchView.setOnClickListener { v ->
            updateDisplayedUserGroupsWithSearch("")
            navigateToHomeTab()
        }
        searchView.setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
            // Returning true marks the submit as handled. Clearing focus then dismisses the
            // keyboard.
            override fun onQueryTextSubmit(query: String): Boolean {
                setUserSearchingForUnit(true)
                (activity as TabbedNavigationActivity).updateDisplayedUserGroupsWithSearch(query)
                searchView.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                setUserSearchingForUnit(true)
                (activity as TabbedNavigationActivity).updateDisplayedUserGroupsWithSearch(newText)
                // Returning false lets SearchView carry on with its default handling of the text
                // change.
                return false
            }

        })
        // Returning false keeps SearchView's default close behaviour of clearing and dismissing
        // the field.
        searchView.setOnCloseListener {
            setUserSearchingForUnit(false)
            updateDisplayedUserGroupsWithSearch("")
            false
        }

        noContentAvailableView = view.findViewById(net.renraren.wagnetmobile.R.id.no_content_available_view)
        showNothingToDisplayView()
        noContentAvailableView.visibility = View.VISIBLE

        schedulingOverviewListItemView = view.findViewById(net.renraren.wagnetmobile.R.id.scheduling_overview_list_item)

        noContentAvailableView.button.setOnClickListener { v ->
            navigateToHomeTab()
        }

        blockingButton = view.findViewById(net.renraren.wagnetmobile.R.id.blocking_button)
        blockingButton.setOnClickListener { v -> reportBlockingError(app, "Overview List") }

        val unitsList = view.findViewById<RecyclerView>(net.renraren.wagnetmobile.R.id.overview_list)

        overviewList = unitsList

        overviewAdapter = OverviewAdapter(activity as AppCompatActivity)
        overviewAdapter.setUnitSelectionListener(this)
        overviewAdapter.setGroupSelectionListener(this)
        overviewAdapter.setFarmSelectionListener(this)

        unitsList.adapter = overviewAdapter

        refreshLayout = view.findViewById(net.renraren.wagnetmobile.R.id.refresh_layout)

        refreshLayout.isRefreshing = false

        refreshLayout.setOnRefreshListener { }

        if (requireActivity().resources.getBoolean(net.renraren.wagnetmobile.R.bool.isTablet)) {
            val displayMetrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
            // Partial dp are rounded up, so 1601 px at density 2.0 gives 801 dp, not 800.
            val dpWidth = ceil((displayMetrics.widthPixels / displayMetrics.density).toDouble()).toInt()

            // Cells of about 228dp each, spread over the screen width
            val columnCount = dpWidth / 228
            // Integer division on both steps. At 1600 px and density 2.0, dpWidth is 800,
            // columnCount is 800 / 228 = 3, and each cell gets 800 / 3 = 266 dp. The spare width
            // is spread across the cells rather than left as a gap.
            val cellWidth = dpWidth / columnCount

            overviewAdapter.setCellWidthDP(cellWidth)

            val lm = GridLayoutManager(activity as Context?, columnCount)
            lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Unit rows take one column each. Every other row spans all columns, so it always
                // sits on a line of its own.
                override fun getSpanSize(position: Int): Int {
                    return if (overviewAdapter.isUnitViewHolder(position)) {
                        1
                    } else {
                        columnCount
                    }
                }
            }
            unitsList.layoutManager = lm

            // 2 dp becomes whole pixels, truncated, so this is 4 px at density 2.0.
            val per4Margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, resources.displayMetrics).toInt()
            val refreshLayoutParams = refreshLayout.layoutParams as ViewGroup.MarginLayoutParams
            refreshLayoutParams.leftMargin = per4Margin
            refreshLayoutParams.rightMargin = per4Margin

            unitsList.addItemDecoration(OverviewDecoration(4))

        } else {
            val lm = LinearLayoutManager(activity as Context?)
            unitsList.layoutManager = lm
        }

        mapLayout = view.findViewById<RelativeLayout>(net.renraren.wagnetmobile.R.id.map_layout)

        // 100 dp becomes 200 px at density 2.0.
        mapMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0f, resources.displayMetrics).toInt()

        val prefs1 = requireActivity().getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
        /*
         *Maps
         */
        val mapView = view.findViewById<MapView>(net.renraren.wagnetmobile.R.id.group_map)
        // MapView needs the host's lifecycle calls forwarded to it, starting with onCreate, before
        // the map can be used.
        mapView.onCreate(savedInstanceState)

        this.mapView = mapView
        // googleMap is assigned only once this callback runs. Code that reads it earlier has no
        // map yet.
        this.mapView.getMapAsync { googleMap ->
            this.googleMap = googleMap
            googleMap.setOnCameraMoveStartedListener(this@OverviewFragment)
            googleMap.setOnMapClickListener(this@OverviewFragment)
        }

        /*
         *Overview List Items
         */
        unitOverview = view.findViewById(net.renraren.wagnetmobile.R.id.overview_list_item)
        unitOverview.listener = object : OverviewListItem.OverviewListItemListener {

            override fun onRefreshButtonClick(view: View?) {
                unitOverview.showAnimatedStatusImage()

                val groupDetails = app.getGroupDetailsModel(app.getCurrentGroupDeviceSN())
                updateOverviewList(groupDetails, groupDetails!!.Units)
            }

            override fun onMarkerButtonClick(marker: UnitDetailsModel?) {
                // The unit id is written to prefs and to the app before the view type changes, so
                // the details screen can read it when it opens.
                prefs1.edit().putString("unitOverviewId", marker!!.UnitID).apply()
                app.setUnitID(marker.UnitID)
                app.putViewType(RenraRenApplication.ViewType.Details)
                navigateToDetails()
            }
        }

        schedulingUnitOverview = view.findViewById<SchedulingOverviewListItemView>(net.renraren.wagnetmobile.R.id.scheduling_overview_list_item)!!
        schedulingUnitOverview.schedulingListener = object : SchedulingOverviewListItemView.SchedulingOverviewOverviewListItemListener {
            override fun onRefreshButtonClick(view: View?) {
                schedulingUnitOverview.showAnimatedStatusImage()
                val groupDetails = app.getGroupDetailsModel(app.getCurrentGroupDeviceSN())
                updateSchedulingOverview(groupDetails!!,true)
            }

            override fun onSchedulingButtonClick(marker: ServiceDataModel) {
                navigateToDetails()
            }

            override fun onMarkerButtonClick(marker: SchedulingMarkerDetailsModel?) {
                prefs1.edit().putString("unitOverviewId", marker!!.UnitID)
                    .apply()
                app.setUnitID(marker.UnitID)
                app.putViewType(RenraRenApplication.ViewType.Details)
                navigateToDetails()
            }

        }

        unit3GTo4GSupportOverview = view.findViewById<Overview3GTo4GSupportListItem>(net.renraren.wagnetmobile.R.id.overview_3g_to_4g_list_item)!!
        unit3GTo4GSupportOverview.listener = object : Overview3GTo4GSupportListItem.OverviewListItemListener {
            override fun onRefreshButtonClick(view: View?) {
                unit3GTo4GSupportOverview.showAnimatedStatusImage()
                refresh3GTo4GSupport(app.getCurrentGroupDeviceSN())
            }

            override fun onMarkerButtonClick(marker: Overview3GTo4GSupportDetailsModel?) {
                prefs1.edit().putString("unitOverviewId", marker!!.UnitID).apply()
                // This branch also stores the converted marker as the current visible unit before
                // navigating.
                app.setUnitID(marker.UnitID!!)
                app.putViewType(RenraRenApplication.ViewType.Details)
                app.putCurrentVisibleUnitMarker(marker.toUnitDetailsModel())
                navigateToDetails()
            }

        }

        // Background corners are rounded only on tablets.
        unitOverview.setRoundBGCorners(requireActivity().resources.getBoolean(net.renraren.wagnetmobile.R.bool.isTablet))
        unit3GTo4GSupportOverview.setRoundBGCorners(requireActivity().resources.getBoolean(net.renraren.wagnetmobile.R.bool.isTablet))
        schedulingUnitOverview.setRoundBGCorners(requireActivity().resources.getBoolean(net.renraren.wagnetmobile.R.bool.isTablet))


        /*
         *Map Buttons
         */
        groupButton = view.findViewById<View>(net.renraren.wagnetmobile.R.id.group_button) as ImageButton
        groupButton.setOnClickListener { v ->
            var aux = prefs.getString("FilterDeviceCategory", "ALL")!!.uppercase()
            if(aux == "ALL" || aux == ""){
                prefs.edit().putString("FilterDeviceCategory", "ALL").apply()
                prefs.edit().putString("FilterByGroupName", "").apply()
                updateDisplayedUserGroupsWithSearch("")
            }
            val size = getMarkers().size

            // A line belongs to a marker when its last point equals the marker's position.
            if(size == 1) {
                getMarkers().forEach {
                    if (it.tag is FieldPulseModel) {
                        it.isVisible = true
                        markerLines.forEach { polyline ->
                            if(it.position == polyline.points.last()) polyline.isVisible = true
                        }
                    }else if (it.tag is UnitDetailsModel) {
                        markerLines.forEach { polyline ->
                            if(it.position == polyline.points.last()) polyline.isVisible = true
                        }
                    }
                }
            }else if (size == 2) {
                // With two markers, the group marker that is not the first selected one is the one
                // revealed.
                val marker = getMarkers().find { it.tag is GroupBaseModel && it != listSelectedMarkers.first() }
                marker?.let {
                    when (it.tag) {
                        is FieldPulseModel -> {
                            it.isVisible = true
                            markerLines.forEach { polyline ->
                                if (it.position == polyline.points.last()) polyline.isVisible = true
                            }
                        }
                        is UnitDetailsModel -> {
                            markerLines.forEach { polyline ->
                                if (it.position == polyline.points.last()) polyline.isVisible = true
                            }
                        }
                    }
                }
            }

            var points = ArrayList<LatLng>()

            // With one marker, farm, group and FieldPulse markers are hidden. With more, only farm
            // markers are hidden and group markers are shown. Either way every marker position
            // goes into the bounds.
            if(getMarkers().size == 1) {
                points = ArrayList(0)
                getMarkers().forEach {
                    when(it.tag) {
                        is FarmDetailsModel -> it.isVisible = false
                        is GroupDetailsModel -> it.isVisible = false
                        is FieldPulseModel -> it.isVisible = false
                        else -> it.isVisible = true
                    }
                    points.add(it.position)
                }
            }else getMarkers().forEach {
                if (it.tag is FarmDetailsModel) it.isVisible = false else if (it.tag is GroupDetailsModel) it.isVisible = true
                points.add(it.position)
            }

            // The selection and the stored bound are dropped before the camera moves, so a later
            // group zoom cannot restore a stale bound.
            listSelectedMarkers = ArrayList<Marker>()
            latestMapBound = null

            var bounds: LatLngBounds? = null
            // LatLngBounds.Builder.build() throws IllegalStateException when no point was
            // included. With no markers, bounds stays null and the camera is left where it is.
            try {
                val builder = LatLngBounds.Builder()
                points.forEach { p -> builder.include(p) }
                bounds = builder.build()
            } catch (e: java.lang.IllegalStateException) {
                bounds = null
            }
            // The 40 is padding in pixels around the bounds. newLatLngBounds throws
            // IllegalStateException if the map has not been laid out yet, and in that case the
            // move is skipped.
            try { bounds?.let { googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(it, 40)) } }
            catch (e: java.lang.IllegalStateException) {}

        }
        deviceZoomButton = view.findViewById<View>(net.renraren.wagnetmobile.R.id.device_zoom_button) as ImageButton

        deviceZoomButton.setOnClickListener{ v ->
            val size = getMarkers().size
            // Device zoom only acts when there is exactly one marker. It zooms two levels in on
            // the first selected marker.
            if (size == 1) {
                val it = listSelectedMarkers.first()
                val position = it.position
                val lines = markerLines.toList()
                // A FieldPulse marker is hidden along with every line. latestMapBound is cleared,
                // and the handler returns before the general branch below.
                if(it.tag is FieldPulseModel) {
                    latestMapBound = null
                    it.isVisible = false
                    it.hideInfoWindow()
                    lines.forEach { it.isVisible = false }
                    val provider = app.getGroupDetailsModel(it.snippet.toString())
                    updateGroupMarkerInfo(app, provider!!, it)
                    selectedMarker = it
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, googleMap.cameraPosition.zoom + 2))
                    return@setOnClickListener
                }
                it.isVisible = true
                it.hideInfoWindow()
                // Only lines that end at the selected marker's position stay visible.
                markerLines.forEach {
                    if(it.points.last() == position) it.isVisible = true
                    else it.isVisible = false
                }
                val provider = app.getGroupDetailsModel(it.snippet.toString())
                updateGroupMarkerInfo(app, provider!!, it)
                selectedMarker = it
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, googleMap.cameraPosition.zoom + 2))
            }
        }
        groupZoomButton = view.findViewById<View>(net.renraren.wagnetmobile.R.id.group_zoom_button) as ImageButton
        groupZoomButton.setOnClickListener { v ->
            var points = ArrayList<LatLng>()
            val size = getMarkers().size

            // With one marker and a stored bound, the view goes back to that bound. Its two
            // corners are enough to rebuild it. The selection and the stored bound are cleared, so
            // a second press falls through to the zoom-out path.
            if(size == 1) {
                latestMapBound?.let {
                    points = ArrayList()
                    points.add(it.northeast)
                    points.add(it.southwest)

                    getMarkers().forEach{
                        it.isVisible = it.tag !is FieldPulseModel
                        markerLines.forEach { polyline -> polyline.isVisible = false }
                    }
                    listSelectedMarkers = ArrayList<Marker>()
                    selectedMarker = null
                    latestMapBound = null
                    var bounds: LatLngBounds? = null
                    try {
                        val builder = LatLngBounds.Builder()
                        points.forEach { p -> builder.include(p) }
                        bounds = builder.build()
                    } catch (e: java.lang.IllegalStateException) {
                        bounds = null
                    }
                    try { bounds?.let { googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(it, 40)) } }
                    catch (e: java.lang.IllegalStateException) {}
                    return@setOnClickListener
                }

            }

            googleMap.animateCamera(CameraUpdateFactory.zoomOut())

            // The marker update runs a fixed 100 ms after the zoom-out starts. It does not wait
            // for the animation to end.
            Handler(Looper.getMainLooper()).postDelayed({

                // The markers kept are farm and group markers whose snippet equals the selected
                // marker's tag as text, and unit markers that share its snippet. All others are
                // hidden, and the camera fits only the markers left visible.
                if (selectedMarker != null) {
                    points = ArrayList()
                    getMarkers().forEach { marker ->
                        marker.isVisible = marker.tag !is FieldPulseModel
                        when (marker.tag) {
                            is FarmDetailsModel -> marker.isVisible = marker.snippet == selectedMarker!!.tag.toString() && marker.tag !is FieldPulseModel
                            is UnitDetailsModel -> marker.isVisible = marker.snippet == selectedMarker!!.snippet && marker.tag !is FieldPulseModel
                            is GroupDetailsModel -> marker.isVisible = marker.snippet == selectedMarker!!.tag.toString()
                            else -> marker.isVisible = false
                        }
                        if (marker.isVisible) {
                            points.add(marker.position)
                        }

                    }
                    var bounds: LatLngBounds? = null
                    try {
                        val builder = LatLngBounds.Builder()
                        points.forEach { p -> builder.include(p) }
                        bounds = builder.build()
                    } catch (e: java.lang.IllegalStateException) {
                        bounds = null
                    }
                    try { bounds?.let { googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(it, 40)) } }
                    catch (e: java.lang.IllegalStateException) {}
                } else {
                    // With nothing selected, this resets to the default map: every marker except
                    // FieldPulse ones is shown and every line is hidden.
                    getMarkers().forEach{
                        it.isVisible = it.tag !is FieldPulseModel
                        markerLines.forEach { polyline ->
                            polyline.isVisible = false
                        }
                    }

                    selectedMarker = null
                    listSelectedMarkers = ArrayList()
                    latestMapBound = null
                }
            }, 100)

        }

        /*
         *Warnings
         */
        inactiveFpModuleView = view.findViewById<InactiveFpModuleView>(net.renraren.wagnetmobile.R.id.inactive_module_layout)

        panelMismatchTv = view.findViewById<AppCompatTextView>(net.renraren.wagnetmobile.R.id.panel_mismatch_msg_tv)

        panelMismatchView = view.findViewById<View>(net.renraren.wagnetmobile.R.id.panel_mismatch_layout)

        learnMore = view.findViewById<AppCompatTextView>(net.renraren.wagnetmobile.R.id.learn_more_tv)

        setOnAlertDlgClickListener(this)
        learnMoreClick()
        return view
    }

}
