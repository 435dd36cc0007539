package com.torvotor.valley365.fragments

import android.content.Context
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.GoogleMap
import com.torvotor.valley365.activities.TabbedNavigationActivity
import com.torvotor.valley365.adapters.OverviewAdapter
import com.torvotor.valley365.adapters.SchedulingOverviewListItemAdapter
import com.torvotor.valley365.dataobjects.Equipment
import com.torvotor.valley365.dataobjects.SchedulingAplication
import com.torvotor.valley365.dataobjects.SchedulingEquipmentUnit
import com.torvotor.valley365.utilities.OnAlertDlgClickListner
import com.torvotor.valley365.views.DropdownSelectionView
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.torvotor.schedulingcvr.views.InactiveFpModuleView

class OverviewFragment : Fragment(), GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnMapClickListener, OverviewAdapter.UnitSelectionListener,
        OverviewAdapter.GroupSelectionListener, OverviewAdapter.FarmSelectionListener, DropdownSelectionView.EventListener,
        SchedulingOverviewListItemAdapter.EquipmentSelectionListener, OnAlertDlgClickListner {

    // Fragment State Flags
    private var currentSegment = net.renraren.wagnetmobile.R.string.kListViewSection
    private var byPassMapRegion = false

    lateinit var userGroups: ArrayList<UnitGroup>
    lateinit var displayedUserGroups: ArrayList<UnitGroup>
    lateinit var overviewAdapter: OverviewAdapter
    lateinit var groupMap: GoogleMap
    private var inactiveFpModuleView: InactiveFpModuleView? = null
    private val TAG: String = OverviewFragment::class.java.simpleName

    private lateinit var selectedFilter: RenraRenApplication.FilterOption
    private var selectedFarmId: Int = 0
    private var selectedGroupId: Int = 0
    private lateinit var selectedGroups: ArrayList<String>

    private lateinit var mapTypeSelection: RenraRenApplication.mapType
    private lateinit var overlaySelection: RenraRenApplication.overlayType
    private var canShowPins: Boolean = false
    private lateinit var allEquipments: ArrayList<Equipment>
    private lateinit var legendDevicesCount: ConcurrentHashMap<String, Int>


    fun updateList() {
        if (this.activity is TabbedNavigationActivity) {
            // Calls made before the groups are loaded do nothing.
            if (!this::displayedUserGroups.isInitialized) return

            this.selectedFilter = (activity as TabbedNavigationActivity?)!!.selectedFilter
            this.filterButton.text = this.filterButtonTitle
            this.overviewAdapter.setSelectedFilter(this.selectedFilter)
            // Groups that have no units are left out of the adapter.
            this.overviewAdapter.setGroups(ArrayList(this.displayedUserGroups.filter { it.units.isNotEmpty() }), -1, -1, "")
            
            when (this.currentSegment) {
                net.renraren.wagnetmobile.R.string.kListViewSection -> this.overviewAdapter.notifyDataSetChanged()
                net.renraren.wagnetmobile.R.string.kGroupMapSection -> {
                    this.inactiveFpModuleView?.visibility = View.GONE
                    // The flag is set before updateMapRegion so that this refresh uses it.
                    this.byPassMapRegion = true
                    this.updateMapRegion()
                }
            }
        }
    }

    fun updateItem(identifier: Int) {
        // The row is refreshed even when the unit lookup below returns null.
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

        // This runs for every unit type, not only PivotController.
        this.updatePanelMismatchErrorForMAndC(thisApp)


        // Legend counts and overlays are rebuilt from the updated unit.
        this.legendDevicesCount = getDevicesCountForLegend(thisUnit)
        this.legendsCommonAdapter.updateCount(legendDevicesCount)
        this.legendsCommonAdapter.notifyDataSetChanged()
        drawOverlaysOnMap(thisUnit)
    }

    fun getUnit(id: Int): Unit? {
        val thisApp = requireActivity().application as RenraRenApplication
        return thisApp.getUnitWithIdentifier(id)
    }

    fun loadSchedulingData(thisApplication: RenraRenApplication) {
        // one request body per block of up to 12 equipments
        val partRequestBody: MutableMap<Int, RequestBody?> = hashMapOf()
        // Number of 12-equipment blocks, rounded up. For example, 25 equipments give 3 blocks of
        // 12, 12 and 1; an empty list gives 0 blocks and an empty map.
        val loopsize = ceil((allEquipments.size / 12.0)).toInt()
        var listnumber = 1
        // PartNumber is a 1-based position in allEquipments. It carries across blocks and is never
        // reset, so each equipment lands in exactly one block.
        var PartNumber = 1
        while (listnumber <= loopsize) {
            val eachAllEquipmentsParentObject = JSONObject()
            val allEquipParentArray1 = JSONArray()
            for (i in 1..12) {
                // Only the last block can stop early, once every equipment has been added.
                if (PartNumber > allEquipments.size) { //avoid the OutOfBoundsException
                    break
                }

                val eachEquipData = allEquipments[PartNumber - 1]
                val eachEquipment = JSONObject()

                eachEquipment.put(
                    "scheduling_username",
                    eachEquipData.getSchedulingUsername()
                )
                eachEquipment.put(
                    "language",
                    2
                )
                eachEquipment.put("equipmentId", eachEquipData.getId())
                eachEquipment.put(
                    "equipmentTypeId",
                    eachEquipData.getEquipmentTypeId()
                )
                allEquipParentArray1.put(eachEquipment)

                PartNumber += 1
            }
            eachAllEquipmentsParentObject.put("equipmentsByUserArray", allEquipParentArray1)
        var MostRecentRequestBody : RequestBody? =
            eachAllEquipmentsParentObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
            // Keys run from 1 to loopsize, in block order.
            partRequestBody[listnumber] = MostRecentRequestBody
            listnumber++
    }

        //declare header
        val headerToken: MutableMap<String, String> = hashMapOf()
        headerToken["Content-Type"] = "application/json"
        // The bodies are already built, but a missing name or token returns before any request is
        // made.
        if (thisApplication.name() == null) {
            return
        }
        if (thisApplication.token() == null) {
            return
        }
        headerToken["username"] = thisApplication.name()!!
        headerToken["token"] = thisApplication.token()!!
        // getFCPlan runs only from this callback, so it always gets the device card result.
        SchedulingAplication.getDeviceCardByEquipmentAndType(headerToken, partRequestBody) {
                deviceCardObject -> SchedulingAplication.getFCPlan(FcPlanCallback(deviceCardObject, this, thisApplication))
        }
    }

    fun getAllEquipementsBySchedulingUnit(thisApplication: RenraRenApplication) {
        val equipmentList = arrayListOf<Equipment>()// creating an empty array list for equipment
        // toList iterates over copies, so the loops do not walk the live group and unit lists.
        for (eachGroup in thisApplication.userGroups.toList()){
            for(unit in eachGroup.units.toList()) { //enter each group
                if (unit.unitType == RenraRenApplication.unitTypeNumber.SCHEDULING_UNIT_TYPE) {// only scheduling units
                    val schedulingUnit = unit as SchedulingEquipmentUnit
                    // Units with no equipment or a blank scheduling username are skipped.
                    if (schedulingUnit.equipment != null && schedulingUnit.equipment?.getSchedulingUsername() != null  && schedulingUnit.equipment!!.getSchedulingUsername().isNotEmpty()) //avoid case general exceptions
                        equipmentList.add(schedulingUnit.equipment!!)//start push equipments into the list
                }
            }
        }

        // The list is refilled in place, so allEquipments must be initialized before this call.
        this.allEquipments.clear()
        this.allEquipments.addAll(equipmentList)// allEquipments contains all individual equipment that have a non-empty scheduling username
    }

    fun loadSelectedGroups() {
        if (this.activity is TabbedNavigationActivity) {
            if (!this::userGroups.isInitialized) return

            this.updateSelectedGroupData()
        }
    }

    private fun updateSelectedGroupData() {
        // -1 in selectedGroupId means every group, and -1 in selectedFarmId means every farm.
        // Groups are appended without clearing, which is why the map branch calls this only when
        // selectedGroups is empty.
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

    fun assignSchedulingGroup(equipment: ArrayList<Equipment>, thisApplication : RenraRenApplication) {
        if (equipment.isNotEmpty()) {
            val schedulingEquipmentArray: ArrayList<Int> = arrayListOf()
            for (eachEquipment in equipment) {
                schedulingEquipmentArray.add(eachEquipment.getId())
                val schedulingUnitOptional = thisApplication.getSchedulingUnitWithEquipmentId(eachEquipment.getId())
                if (schedulingUnitOptional != null) {
                    for (schedulingUnit in schedulingUnitOptional) {
                        schedulingUnit.assignEquipmentData(eachEquipment)
                        // The unit is placed at the center of its equipment's first field, so
                        // every equipment needs at least one field.
                        schedulingUnit.latitude = schedulingUnit.equipment!!.fields[0].getFieldCenterLatitude()
                        schedulingUnit.longitude = schedulingUnit.equipment!!.fields[0].getFieldCenterLongitude()
                        schedulingUnit.alias = schedulingUnit.equipment!!.getName()
                    }
                }
            }
            // Units whose equipment id was not in this batch are removed. This runs only for a
            // non-empty batch, so an empty one leaves existing units alone.
            for (unit in thisApplication.getSchedulingUnits()) {
                // Units that have no equipment yet are never removed here.
                if (unit.equipment != null) {
                    if (schedulingEquipmentArray.indexOf(unit.equipment!!.getId()) < 0) {
                        thisApplication.removeUnit(unit.identifier)
                    }
                }
            }
        }
    }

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
                        if ((this.activity as TabbedNavigationActivity).getFeatureDetailsViewModel?.mUserEngagementStatusId != -1)
                            (this.activity as TabbedNavigationActivity).showContactView()
                    }

                    if ((this.activity as TabbedNavigationActivity).selectedItemId != net.renraren.wagnetmobile.R.string.kFarmSection || application.seeHowItWorks) {
                        // This early return also skips the updateDisplayedUserGroups call at the
                        // end of this method.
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

                // When nothing is saved, map type and overlay fall back to 0 and pins are shown.
                val sharedPref = activity!!.getSharedPreferences("RENRAREN_PREFS",
                        Context.MODE_PRIVATE)
                this.mapTypeSelection = RenraRenApplication.mapType.setType(sharedPref!!.getInt("mapTypeSelection", 0))
                this.overlaySelection = RenraRenApplication.overlayType.setType(sharedPref.getInt("overlaySelection", 0))
                this.canShowPins = sharedPref.getBoolean("canShowPins", true)

                // The map may not be ready yet, so the map type is applied only once groupMap is
                // set.
                if (this::groupMap.isInitialized) {
                    updateMapType()
                }

                this.setupMapButtons()
            }
        }
        (this.activity as TabbedNavigationActivity).updateDisplayedUserGroups()
    }

    fun updateModuleButtonImages() {
        val thisApp = requireActivity().application as RenraRenApplication

        val imageStates = thisApp.getButtonImagesForModule(thisApp.selectedModule)
        // The module must have at least two button images, for indices 0 and 1.
        this.moduleButtonView.setButtonImages(imageStates!![0], imageStates[1])
    }

    fun showModuleSelector() {
        this.moduleButtonView.selectButtonAtIndex(0)
        this.blockingButton.alpha = 0.0f
        this.blockingButton.visibility = View.VISIBLE
        this.dropdownSelectionView.show()
        // The blocking button is made visible at alpha 0 first, then fades to 0.6 over 150 ms.
        this.blockingButton.animate().alpha(0.6f).setDuration(150L)

        val tabbedNavActivity = activity as TabbedNavigationActivity
        tabbedNavActivity.showModuleSelector()
    }

    fun hideModuleSelector() {
        this.dropdownSelectionView.dismiss(0)
        this.moduleButtonView.deselectButtonAtIndex(0)

        // Only alpha is animated back to 0; the visibility of the buttons stays as it is.
        this.blockingButton.animate().alpha(0.0f).setDuration(150L).setStartDelay(0)
        val tabbedNavActivity = activity as TabbedNavigationActivity
        tabbedNavActivity.tabBlockingButton.animate().alpha(0.0f).setDuration(150L).setStartDelay(0)
    }

    /**
     * This reads selectedGroups and selectedFilter, so both must be initialized. For example, if
     * the current farm has 4 groups and 2 are selected, the title is "2 <groups_title> |
     * <filter>".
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
            // "All groups" is shown only once userGroups is loaded and every group of the current
            // farm is selected. Before loading, the count form is always used.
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

    fun showDownloadingDataView() {
        // Returns when the fragment is detached, because the getString and resources calls below
        // need an attached activity.
        if (!isAdded || activity == null)  return

        val message = this.getString(net.renraren.wagnetmobile.R.string.download_in_progress_message)
        val buttonText = this.getString(net.renraren.wagnetmobile.R.string.reset_filters_title)
        val icon = resources.getDrawable(net.renraren.wagnetmobile.R.drawable.tab_farm_large)

        this.noContentAvailableView.setViewModel(icon, message, buttonText, false, true)
        // The search view and info icon are hidden only on phones.
        if (!requireActivity().resources.getBoolean(net.renraren.wagnetmobile.R.bool.isTablet)) {
            this.searchView.visibility = View.GONE
            this.infoIcon.visibility = View.GONE
        }
    }

}
