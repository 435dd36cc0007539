package com.torvotor.valley365.fragments

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.maps.android.clustering.ClusterManager
import com.torvotor.valley365.adapters.OverviewAdapter
import com.torvotor.valley365.adapters.SchedulingOverviewListItemAdapter
import com.torvotor.valley365.dataobjects.SchedulingEquipmentUnit
import com.torvotor.valley365.utilities.CoordinateParser
import com.torvotor.valley365.utilities.OnAlertDlgClickListner
import com.torvotor.valley365.views.DropdownSelectionView
import com.torvotor.valley365.views.OverviewListItem
import com.torvotor.valley365.views.SchedulingOverviewListItemView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.ZoneVRITable

class OverviewFragment : Fragment(), GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnMapClickListener, OverviewAdapter.UnitSelectionListener,
    OverviewAdapter.GroupSelectionListener, OverviewAdapter.FarmSelectionListener,
    DropdownSelectionView.EventListener, SchedulingOverviewListItemAdapter.EquipmentSelectionListener,
    OnAlertDlgClickListner {

    lateinit var groupMap: GoogleMap
    lateinit var userGroups: ArrayList<UnitGroup>
    /**
     * The unit whose overview card is shown; an overlay click sets it.
     */
    var calloutUnit: Unit? = null
    private var hasCalloutDisplayed: Boolean = false

    lateinit var unitOverview: OverviewListItem
    lateinit var schedulingUnitOverview: SchedulingOverviewListItemView

    //region Overlay
    private val overlays = ArrayList<GroundOverlay>()
    private val polygons = ArrayList<Polygon>()
    private val markers = ArrayList<Marker>()
    private var clusterManager: ClusterManager<Unit>? = null
    private val unitItemsForCluster: ArrayList<Unit> = ArrayList()

    private var mapTypeSelection: RenraRenApplication.mapType? = null
    private var overlaySelection: RenraRenApplication.overlayType? = null
    private var snippet: String? = null


    private suspend fun getPivotOverlayBitmap(pivotController: PivotController): Bitmap? {
        val selectedModule = (requireActivity().application as RenraRenApplication).selectedModule

        // The scheduling module shows the current speed table, with zone tables drawn by their own
        // renderer; this path does not change dispatcher.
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
            // The pivot bitmap depends on the zoom read above and is drawn off the main thread.
            withContext(Dispatchers.IO) { pivotController.drawPivotOverlayBitmap(zoom) }
        }
    }


    /**
     * Adds a unit's overlay image with its crash zones, then applies zoom visibility to its
     * marker; does nothing until the map is ready.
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
            // The cast has no fallback, so only PivotController units may reach here; the
            // identifier tag is what handleOverlayClick uses to look the unit up again.
            this?.tag = (thisUnit as PivotController).identifier
        }.also { if (it != null) overlays.add(it) }

        // One listener serves all overlays and is set again on each call; the clicked overlay's
        // tag picks the unit.
        groupMap.setOnGroundOverlayClickListener { handleOverlayClick(it) }
        drawCrashZones(thisUnit as? PivotController)
        updateMarkerVisibilityForZoomLevel(thisUnit as? PivotController)

        // Recycled as soon as the overlay has been added, so callers must not draw with or reuse
        // pivotOverlayBMP after this call.
        pivotOverlayBMP.recycle()
    }

    private fun handleOverlayClick(overlay: GroundOverlay) {
        val app = requireActivity().application as RenraRenApplication
        val selectedUnit = app.getUnitWithMarkerId(overlay.tag.toString())
        calloutUnit = selectedUnit
        selectedUnit?.let { handleUnitSelection(it) }
    }

    private fun drawCrashZones(pivotController: PivotController?) {
        // Each crash zone is drawn from its first four locations, so every zone needs at least
        // four; the stroke is fully transparent and the red fill is 127/255, about half opaque.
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
        pivotController?.let { controller ->
            val zoomLevel = groupMap.cameraPosition.zoom.toDouble()
            // Cluster markers are matched by a snippet equal to the identifier, ignoring case;
            // accessory markers carry an empty snippet and never match.
            val markers = clusterManager?.markerCollection?.markers
            markers?.forEach { marker ->
                if (marker.snippet.equals(controller.identifier.toString(), ignoreCase = true)) {
                    marker.isVisible = controller.shouldShowMarkerForZoomLevel(zoomLevel)
                }
            }
        }
    }


    fun drawPivotOnMap(thisUnit: Unit) {
        when (thisUnit.unitType) {
            RenraRenApplication.unitTypeNumber.PIVOT_4_UNIT_TYPE, RenraRenApplication.unitTypeNumber.PIVOT_3000_UNIT_TYPE,
            RenraRenApplication.unitTypeNumber.TFX_T1_UNIT_TYPE, RenraRenApplication.unitTypeNumber.LINEAR_UNIT_TYPE,
            RenraRenApplication.unitTypeNumber.PIVOT_5_UNIT_TYPE, RenraRenApplication.unitTypeNumber.PIVOT_5_PLUS_UNIT_TYPE,
            RenraRenApplication.unitTypeNumber.PIVOT_RANGER_PLUS_UNIT_TYPE -> drawPivotOnMapView(thisUnit)

            RenraRenApplication.unitTypeNumber.SCHEDULING_UNIT_TYPE -> {
                (thisUnit as SchedulingEquipmentUnit).let { schedulingUnit ->
                    schedulingUnit.equipment?.fields?.forEach { field ->
                        val colorCode = getColorForField(field.colorHexCode)
                        schedulingUnit.createFieldPolygon(
                            colorCode,
                            CoordinateParser.parse(field.latLongCoordinates)
                        )
                            .let { options ->
                                groupMap.addPolygon(options).apply {
                                    // The field id tag ties the polygon back to its scheduling
                                    // field.
                                    tag = field.id
                                }
                            }
                    }
                }
            }

            else -> return
        }
    }

    private fun getColorForField(colorHexCode: String?): Int {
        return try {
            // An alpha of 180/255 keeps fields about 70% opaque; a malformed hex string falls back
            // to gray.
            ColorUtils.setAlphaComponent(Color.parseColor(colorHexCode), 180)
        } catch (iae: IllegalArgumentException) {
            Color.GRAY
        }
    }

    fun drawMapOverlays() {
        if (activity == null) return

        // Returns only when the groups are known and empty; if they were never set, drawing goes
        // on.
        if (this::userGroups.isInitialized && userGroups.size == 0) return

        val consolidatedGroup = UnitGroup()


        for (unitGroup in groupsOnMap!!) consolidatedGroup.units.addAll(unitGroup.units)

        // Everything from the last pass is removed first so that redrawing does not stack
        // duplicate overlays, polygons and markers.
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
            // A zero latitude or longitude counts as an unplaced unit; it is neither drawn nor
            // clustered.
            if (pin.latitude == 0.0 || pin.longitude == 0.0) continue

            if (overlaySelection != RenraRenApplication.overlayType.OVERLAY_NONE) {
                thisUnit.getAccessoryText(overlaySelection, false)
            }

            // An accessory marker is drawn only while the unit's own marker is hidden at this
            // zoom, so its visible flag below is always true.
            if (!thisUnit.shouldShowMarkerForZoomLevel(groupMap.cameraPosition.zoom.toDouble())) {
                System.err.println("Checking whether to draw an accessory marker for " + thisUnit.alias)

                // Scheduling units and the no-overlay setting never get an accessory label.
                val accessoryString = if (overlaySelection == RenraRenApplication.overlayType.OVERLAY_NONE
                    || thisUnit.unitType == RenraRenApplication.unitTypeNumber.SCHEDULING_UNIT_TYPE) {
                    null
                } else {
                    thisUnit.getAccessoryText(overlaySelection, true)
                }

                if (accessoryString != null) {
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


                    // The anchor puts the icon's edge facing the unit on the accessory point, so
                    // the label extends away from the unit: for north, (0.5, 1.0) sets the bottom
                    // centre on the point and the icon sits above it.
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

            // This runs for every unit in the loop, so a scheduling callout is set up again each
            // pass, whatever thisUnit is.
            if (calloutUnit is SchedulingEquipmentUnit) {
                val currentEquipmentUnit = calloutUnit as SchedulingEquipmentUnit
                schedulingUnitOverview.setUnit(calloutUnit!!)

                val equipment = currentEquipmentUnit.equipment
                equipment?.let { schedulingUnitOverview.setUnit(it) }

                schedulingUnitOverview.setSchedulingListener(object :
                    SchedulingOverviewListItemView.SchedulingOverviewOverviewListItemListener {
                    override fun onViewClick(caller: SchedulingOverviewListItemView) {
                        onUnitClick(calloutUnit!!, -1, -1, calloutUnit!!.serial)
                    }
                })
                // Only one overview card shows at a time; the scheduling card hides the unit card,
                // and the other branch does the reverse.
                unitOverview.visibility = View.GONE

            } else if (calloutUnit != null &&
                thisUnit.identifier == calloutUnit!!.identifier && hasCalloutDisplayed) {
                // 3G devices get the 3G-to-4G support overview instead of the unit card.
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
        // Clustering is set up once, after every placed unit has been collected.
        setupCluster(unitItemsForCluster)
    }
}
