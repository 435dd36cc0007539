package com.torvotor.valley365.fragments

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.maps.android.clustering.ClusterManager
import com.torvotor.valley365.activities.TabbedNavigationActivity
import com.torvotor.valley365.adapters.OverviewAdapter
import com.torvotor.valley365.adapters.SchedulingOverviewListItemAdapter
import com.torvotor.valley365.utilities.MarkerClusterRenderer
import com.torvotor.valley365.utilities.OnAlertDlgClickListner
import com.torvotor.valley365.views.DropdownSelectionView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class OverviewFragment : Fragment(),
                        GoogleMap.OnCameraMoveStartedListener,
                        GoogleMap.OnMapClickListener,
                        OverviewAdapter.UnitSelectionListener,
                        OverviewAdapter.GroupSelectionListener,
                        OverviewAdapter.FarmSelectionListener,
                        DropdownSelectionView.EventListener,
                        SchedulingOverviewListItemAdapter.EquipmentSelectionListener,
                        OnAlertDlgClickListner {

    lateinit var userGroups: ArrayList<UnitGroup>

    lateinit var displayedUserGroups: ArrayList<UnitGroup>

    private var calloutUnit: Unit? = null
    private var currentSegment = 0
    private var currentZoomLevel = 0.0
    private var mapMargin = 0
    private var clusterManager: ClusterManager<Unit>? = null
    private var selectedGroups: ArrayList<String> = ArrayList()
    private var cameraPosition: CameraPosition? = null
    private var byPassMapRegion = false

    private val overlays: ArrayList<GroundOverlay> = ArrayList()
    private val polygons: ArrayList<Polygon> = ArrayList()
    private val markers: ArrayList<Marker> = ArrayList()
    private val unitItemsForCluster: ArrayList<Unit> = ArrayList()

    lateinit var groupMap: GoogleMap

    private var hasCalloutDisplayed = false

    private var isUserSearchingForUnit = false
    private var isComingFromFilterActivity = false
    private var isUserChangedAnotherModule = false
    private var areUnitsDownloaded = false
    private var dataDownloading = false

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

    fun updateMapRegion() {
        if (currentSegment == R.string.kGroupMapSection && activity != null) {
            if (::userGroups.isInitialized && userGroups.isNotEmpty()) {
                if (selectedGroups.isEmpty())
                    // With nothing chosen, the first group is selected by its index, stored as a
                    // string.
                    selectedGroups.add(userGroups[0].index.toString())

                // CameraUpdateFactory can only be used after Maps has been initialized.
                MapsInitializer.initialize(requireActivity());

                if (!::groupMap.isInitialized)
                    return

                try {
                    // Only runs while byPassMapRegion is set. newLatLngBounds throws
                    // IllegalStateException if the map view has not been laid out yet, so the
                    // camera move is retried after layout.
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

    private fun handleCameraPosition() {
        cameraPosition?.let {
            groupMap.animateCamera(CameraUpdateFactory.newCameraPosition(it))
            // Cleared so a saved position is applied only once; the next call falls through to the
            // bounds branch.
            cameraPosition = null
        } ?: run {
            // Reset so the region is fitted once per request; byPassMapRegion has to be set again
            // before the camera moves here.
            byPassMapRegion = false
            if (shouldLoadDefaultRegion()) {
                // LatLngBounds takes the southwest corner first and the northeast corner second,
                // so `west` is the southwest corner and `east` the northeast one.
                val east = LatLng(90.0, -97.819248)
                val west = LatLng(32.941982, -111.91963235961)
                val defaultBounds = LatLngBounds(west, east)
                groupMap.animateCamera(CameraUpdateFactory.newLatLngBounds(defaultBounds, this.mapMargin))
            } else {
                groupMap.animateCamera(CameraUpdateFactory.newLatLngBounds(superGroupRegion, this.mapMargin))
            }
        }
    }

    private fun handleMapLayoutException() {
        mapView.post {
            if (mapView.viewTreeObserver.isAlive) {
                // Retry once the map view has been laid out
                mapView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed before moving the camera so the retry runs on the first layout
                        // pass only.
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

    private fun handleMapOverlays() {
        if (isComingFromFilterActivity || isUserSearchingForUnit || isUserChangedAnotherModule) {
            // Replaces any earlier map-loaded callback. The flags are cleared only once the
            // overlays are drawn, so a reload before then still redraws.
            groupMap.setOnMapLoadedCallback {
                drawMapOverlays()
                isComingFromFilterActivity = false
                isUserChangedAnotherModule = false
                isUserSearchingForUnit = false
            }
        }
    }

    private fun handleCalloutUnit() {
        val app = requireActivity().application as RenraRenApplication
        var showDefaultCallout = true
        // Skipped while units are still being drawn, because the marker list is incomplete.
        if (!dataDownloading) {
            calloutUnit?.let { unit ->
                val isUnitPresent = markers.any { marker ->
                    app.getUnitWithMarkerId(marker.snippet)?.identifier == unit.identifier
                }

                if (!isUnitPresent) {
                    // The callout unit has no marker on the map, so the overview panel is hidden.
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

            // With no callout shown, the first unit of the first selected group becomes the
            // callout unit. A non-numeric index is ignored, and an empty group sets it to null.
            if (showDefaultCallout && selectedGroups.isNotEmpty()) {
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
        // The save button is disabled only while the unit overview is visible.
        if (unitOverview.visibility == VISIBLE) {
            unitOverview.disableSaveButton()
        }
    }

    private fun shouldLoadDefaultRegion(): Boolean {
        // The default region is used when the displayed groups are known to be empty, or when
        // there is no callout unit to frame.
        return (::displayedUserGroups.isInitialized && displayedUserGroups.isEmpty()) || calloutUnit == null
    }


    private fun setMarkerClusterRenderer() {
        if (clusterManager != null) {
            clusterManager!!.renderer =
                MarkerClusterRenderer(requireContext(), groupMap, clusterManager)
        }
    }

    fun drawOverlaysOnMap(thisUnit: Unit) {
        if (activity == null) return
        // The first unit of a fresh download clears everything drawn before. The flag is reset so
        // later units in the same load add to the map instead of clearing it again.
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

        // A zero latitude or longitude counts as no location, so such units are never drawn.
        if (thisUnit.pinLocation.getLatitude() == 0.0
            || thisUnit.pinLocation.getLongitude() == 0.0) {
            return
        }

        var correctUnit: Unit? = thisUnit
        // Swaps in the displayed group's own instance of the unit. The break leaves only the inner
        // loop, so a match in a later group replaces an earlier one. If no group holds the unit,
        // nothing is drawn.
        if (::displayedUserGroups.isInitialized) {
            var unit: Unit? = null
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
            unitItemsForCluster.add(it)
            // Keeps handleCalloutUnit from acting while units are still arriving.
            dataDownloading = true
            setupCluster(unitItemsForCluster)
            drawPivotOnMap(it)
            updateMapRegion()
        }
    }

    fun drawPivotOnMapView(thisUnit: Unit) {
        lifecycleScope.launch {
            try {
                // The bitmap is built off the main thread, and the overlay is drawn on Main. A
                // null bitmap (a non-pivot unit) draws nothing.
                withContext(Dispatchers.IO) {
                    calculateOverlayBitmap(thisUnit)
                }.let { (bitmap, overlayInfo) ->
                    if (bitmap != null) {
                        withContext(Dispatchers.Main) {
                            overlayDrawTask(this@OverviewFragment, bitmap, overlayInfo, thisUnit)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    suspend fun calculateOverlayBitmap(thisUnit: Unit): Pair<Bitmap?, Double> {
        // Units that are not pivot controllers get no bitmap and a zero size.
        val pivotController = thisUnit as? PivotController ?: return Pair(null, 0.0)

        val radius = if (pivotController.lateral == RenraRenApplication.lateralType.CIRCLE) {
            calculateCircleLength(pivotController)
        } else {
            calculateRectangleLength(thisUnit)
        }

        val bitmap = getPivotOverlayBitmap(pivotController)
        return Pair(bitmap, radius)
    }

    private fun calculateCircleLength(pivotController: PivotController): Double {
        // A length of zero falls back to 1300 ft, converted to meters.
        val pivotLength = if (pivotController.pivotLength != 0.0) {
            pivotController.pivotLength * RenraRenApplication.FEET2METERS
        } else {
            1300 * RenraRenApplication.FEET2METERS
        }

        // Extend the length for the endguns
        val radius = when {
            // Only the highest endgun level applies. For example, a 1000 ft pivot with endgun 3
            // control gets the meter value of 1250 ft.
            pivotController.hasEndgun4Control -> pivotLength * 1.375
            pivotController.hasEndgun3Control -> pivotLength * 1.25
            pivotController.hasEndgun2Control -> pivotLength * 1.125
            else -> pivotLength
        }

        return radius
    }

    private fun calculateRectangleLength(thisUnit: Unit) : Double {
        // The larger of the north-south and east-west extents, in meters, doubled. Longitude
        // meters are taken at maxLatitude. For example, spans of 500 m and 300 m give 1000.
        return Math.max(
                Math.abs((thisUnit.maxLatitude - thisUnit.minLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE),
                Math.abs((thisUnit.maxLongitude - thisUnit.minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(thisUnit.maxLatitude))
        ) * 2
    }

}
