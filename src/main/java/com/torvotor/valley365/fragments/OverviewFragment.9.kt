package com.torvotor.valley365.fragments

import android.location.Location
import android.util.Log
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torvotor.valley365.activities.TabbedNavigationActivity
import com.torvotor.valley365.adapters.OverviewAdapter
import com.torvotor.valley365.adapters.SchedulingOverviewListItemAdapter
import com.torvotor.valley365.dataobjects.SchedulingEquipmentUnit
import com.torvotor.valley365.utilities.OnAlertDlgClickListner
import com.torvotor.valley365.views.DropdownSelectionView
import com.torvotor.valley365.views.OverviewListItem
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.databinding.ComingSoonBottomsheetLayoutBinding
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.cardinalDirection
import kotlin.math.atan2

class OverviewFragment : Fragment(), GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMapClickListener, OverviewAdapter.UnitSelectionListener,
    OverviewAdapter.GroupSelectionListener, OverviewAdapter.FarmSelectionListener, DropdownSelectionView.EventListener,
    SchedulingOverviewListItemAdapter.EquipmentSelectionListener, OnAlertDlgClickListner {

    private var currentZoomLevel = 0.0
    private var hasCalloutDisplayed = false
    private var mapMargin = 0

    var calloutUnit: Unit? = null
    private val kMinRainLayerDistance = 0.01
    private var mapTypeSelection: RenraRenApplication.mapType? = null
    private val markers = ArrayList<Marker>()

    lateinit var userGroups: ArrayList<UnitGroup>
    lateinit var displayedUserGroups: ArrayList<UnitGroup>
    lateinit var unitOverview: OverviewListItem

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

            // Keep track of the markers that are visible at this zoom level.
            if (marker != null) {
                if (!thisUnit.shouldShowMarkerForZoomLevel(mapZoom)) {
                    markers.add(marker)
                } else {
                    markers.remove(marker)
                }
            }

            // Centres the icon on the unit's location instead of the default bottom-centre anchor.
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

    fun getSuperGroupRegion(): LatLngBounds {
        val superGroup = UnitGroup()

        // Throws if getGroupsOnMap returns null, or if displayedUserGroups is still uninitialised.
        for (group in getGroupsOnMap()!!) {
            superGroup.units.addAll(group.units)
        }

        return superGroup.mapRegion
    }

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

    fun zoomToUnit() {
        if (calloutUnit != null) {
            val group = UnitGroup()
            group.units.add(calloutUnit)
            // Bounds of a one-unit group, padded by mapMargin pixels. newLatLngBounds with padding
            // throws if the map has not been laid out yet.
            groupMap.animateCamera(CameraUpdateFactory.newLatLngBounds(group.mapRegion, mapMargin))

            // 3G units get the 3G-to-4G support panel instead of the unit overview.
            if (calloutUnit?.isDev3G == true) {
                set3GTo4GSupportOverview()
                showUnit3GTo4GOverview()
            } else {
                unitOverview.setUnit(calloutUnit!!)
                unitOverview.setListener(object : OverviewListItem.OverviewListItemListener {
                    override fun onViewClick(caller: OverviewListItem) {
                        // -1 for both positions marks a click that did not come from the list.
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

    fun zoomToGroup() {
        if ((this::displayedUserGroups.isInitialized && displayedUserGroups.size == 0) || calloutUnit == null) {
            // Without groups or a callout unit the camera zooms fully out, because the map clamps
            // the zoom to its minimum.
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

        // Each marker is removed from the map before the list is cleared. Clearing alone would
        // leave them drawn with no reference to remove them later.
        for (i in markers.indices) {
            markers[i].remove()
        }
        markers.clear()
        invisibleAllUnitOverview()
    }

    fun getGroupsOnMap(): ArrayList<UnitGroup>? {
        // Returns null only when userGroups is initialised and empty and displayedUserGroups is
        // not. Every other case reads displayedUserGroups, which throws if it is uninitialised.
        if (this::userGroups.isInitialized && userGroups.size == 0
            && !this::displayedUserGroups.isInitialized
        ) {
            return null
        }
        return displayedUserGroups
    }

    fun determineRainLayerLocationForUnit(
        unit: Unit,
        unitGroup: UnitGroup
    ): cardinalDirection {
        val distancesToGroupMembers = unit.distanceToGroupMembers(unitGroup)
        val adjacentUnits = ArrayList<Unit>()

        // Get an array of units that are nearby our target unit.
        for (x in distancesToGroupMembers.indices) {
            // Index x must match unitGroup.units[x]. A null distance throws here.
            val thisDistance = distancesToGroupMembers[x]!!
            // A member at distance 0 is less than the threshold, so it also counts as adjacent.
            if (thisDistance < kMinRainLayerDistance) {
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
        // NONE is never removed, so the list is never empty and get(0) below cannot fail.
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

            // lengthY is the north-south distance (only latitude differs) and lengthX the
            // east-west distance (only longitude differs). So the angle is 0 for a unit straight
            // east or west and 90 for one straight north or south. For example, 100 m north and
            // 100 m east gives 45.
            val lengthY = groupUnit.distanceTo(directionUnit).toDouble()
            val lengthX = groupUnit.distanceTo(northUnit).toDouble()
            val degreesFromNorth =
                atan2(lengthY, lengthX) / RenraRenApplication.DEG2RAD

            // Below 60 degrees the neighbour's east-west side is ruled out, and above 30 its
            // north-south side. Between 30 and 60 both sides are removed. At the same position,
            // atan2(0, 0) is 0, so only west is removed.
            if (degreesFromNorth < 60.0) {
                // The nearby unit lies mostly east or west: rule out the side it is on.
                val longitudeDirection = groupUnit.longitude - thisAdjacentUnit.longitude
                // A difference of zero or more means the neighbour is at or west of the unit, so
                // west is ruled out.
                if (longitudeDirection >= 0.0) {
                    desiredDirections.remove(cardinalDirection.CARDINAL_DIRECTION_WEST)
                } else {
                    desiredDirections.remove(cardinalDirection.CARDINAL_DIRECTION_EAST)
                }
            }

            if (degreesFromNorth > 30.0) {
                // The nearby unit lies mostly north or south: rule out the side it is on.
                val latitudeDirection = groupUnit.latitude - thisAdjacentUnit.latitude
                // A difference of zero or more means the neighbour is at or south of the unit, so
                // south is ruled out.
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

    fun showMap() {
        mapLayout.visibility = View.VISIBLE
        overviewList.visibility = View.GONE
        unitOverview.visibility = View.GONE
        unit3GTo4GSupportOverview.visibility = View.GONE
        // INVISIBLE keeps the scheduling view's layout space, while the other views are removed
        // with GONE.
        schedulingOverviewListItemView.visibility = View.INVISIBLE
    }

    fun hideMap() {
        mapLayout.visibility = View.GONE
        overviewList.visibility = View.VISIBLE
    }

    override fun onMapClick(point: LatLng) {
        invisibleAllUnitOverview()
        // Clearing the flag stops zoomToUnit and zoomToGroup from restoring the callout.
        hasCalloutDisplayed = false
    }

    override fun onCameraMoveStarted(p0: Int) {

        // The callback can arrive while the fragment has no activity, and requireActivity below
        // would throw.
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

            // The overlays are redrawn only when marker visibility flips or the zoom crosses
            // MAP_GRAPHIC_TRANSPARENCY_ZOOM in either direction. Other zoom changes skip the
            // redraw.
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

        // PivoTrac is checked first, so its sheet shows even for unavailable, locked or data-less
        // units.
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
            // The current unit is set and the table and temp unit are cleared before any screen is
            // presented. Modules other than tables and pivot management stop after this state
            // change.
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

    private fun displayComingSoonBottomSheet(): BottomSheetDialog {
        val bottomsheetDialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
        // The bottom sheet view exists only once the dialog is shown, so its size is set here.
        bottomsheetDialog.setOnShowListener { dialog ->

            val d = dialog as BottomSheetDialog

            val bottomSheet =
                d.findViewById<View>(androidx.navigation.ui.R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                bottomSheet.layoutParams.height =
                    resources.getDimension(R.dimen.dimen_250dp).toInt()
                // Peek height equals the sheet height, so the sheet opens fully expanded.
                behavior.peekHeight = resources.getDimension(R.dimen.dimen_250dp).toInt()
            }
        }
        val binding = DataBindingUtil.inflate<ComingSoonBottomsheetLayoutBinding>(
            layoutInflater, R.layout.coming_soon_bottomsheet_layout, null, false
        )
        bottomsheetDialog.setContentView(binding.root)

        val window = bottomsheetDialog.window
        // A transparent window background leaves only the sheet layout drawn.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        bottomsheetDialog.setCanceledOnTouchOutside(true)

        binding.imgClose.setOnClickListener {
            bottomsheetDialog.dismiss()
        }
        return bottomsheetDialog
    }
}
