package com.torvotor.valley365.fragments

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.ClusterManager
import com.torvotor.valley365.activities.EditFarmOrGroupActivity
import com.torvotor.valley365.activities.TabbedNavigationActivity
import com.torvotor.valley365.adapters.OverviewAdapter
import com.torvotor.valley365.adapters.SchedulingOverviewListItemAdapter
import com.torvotor.valley365.dataobjects.Equipment
import com.torvotor.valley365.dataobjects.Fields
import com.torvotor.valley365.dataobjects.SchedulingEquipmentUnit
import com.torvotor.valley365.utilities.DateTimeUtil
import com.torvotor.valley365.utilities.OnAlertDlgClickListner
import com.torvotor.valley365.views.DropdownSelectionView
import com.torvotor.valley365.views.IrrigationStatusView
import com.torvotor.valley365.views.OverviewListItem
import com.torvotor.valley365.views.SchedulingOverviewListItemView
import java.util.concurrent.ConcurrentHashMap
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import org.torvotor.schedulingcvr.views.InactiveFpModuleView

class OverviewFragment : Fragment(),
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnMapClickListener,
        OverviewAdapter.UnitSelectionListener,
        OverviewAdapter.GroupSelectionListener,
        OverviewAdapter.FarmSelectionListener,
        DropdownSelectionView.EventListener,
        SchedulingOverviewListItemAdapter.EquipmentSelectionListener,
        OnAlertDlgClickListner{

    private var calloutUnit: Unit? = null
    private var clusterManager: ClusterManager<Unit>? = null
    private var currentSegment = 0
    lateinit var groupMap: GoogleMap
    private var hasCalloutDisplayed = false
    private var inactiveFpModuleView: InactiveFpModuleView? = null
    private var legendLayout: RelativeLayout? = null
    private var moduleSelectionIsActive = false
    private var tabBarLayout: RelativeLayout? = null
    private var unitCount = 0
    private var currentSelectedSerialId: String = ""
    var snippet: String = ""
    private var thisDefaultDict = ConcurrentHashMap<String, Int>()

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
        // Each field gets its own forecast view, added in field order.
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
        // Passing the parent with attachToRoot false gives the right layout params without
        // attaching. addForecasts adds the view itself.
        val forecastView = inflater.inflate(
            R.layout.view_field_irrigation_forecast,
            view?.findViewById(R.id.forecast_status_view),
            false
        )!!
        forecastView.findViewById<TextView>(R.id.text_field_name).text = field.name

        val mAndC = forecastView.findViewById<View>(R.id.more_info_layout)

        val viewGroup = forecastView.findViewById<View>(R.id.forecast_status_view) as LinearLayout
        val views = (0 until viewGroup.childCount).map { viewGroup.getChildAt(it) }
            .filterIsInstance<IrrigationStatusView>()
        // Only as many status views as there are forecast entries get filled. Extra views keep
        // their layout defaults, and extra forecast entries are dropped.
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

    override fun onGroupClick(selectedGroupIndex: Int) {
        val thisApp = requireActivity().application as RenraRenApplication

        val group: UnitGroup ? = thisApp.getGroupWithIndex(selectedGroupIndex)
        val thisTabbedNavigationActivity = activity as TabbedNavigationActivity

        // An index with no group shows no alert.
        if(group  != null) {
            thisTabbedNavigationActivity.showGroupCommandsAlert(group)
        }
    }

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

        // Tells the edit screen that it was opened for a farm.
        intent.putExtra("isFrom", "farm")
        startActivity(intent)
    }

    override fun onDropdownSelection(index: Int) {
        val thisApp = requireActivity().application as RenraRenApplication

        // The index must be within the list of available modules. selectedModule is set first
        // because the legend, error and dropdown updates below read it.
        thisApp.selectedModule = thisApp.getAvailableModules()[index]

        /*Set activity as TabbedNavigationActivity*/
        val thisTabbedNavigationActivity = activity as TabbedNavigationActivity

        if(thisApp.selectedModule == RenraRenApplication.moduleType.MODULE_SCHEDULING) {
            // The inactive module view stays as it is only for Scheduling in the list view
            // segment. Every other case hides it.
            if (currentSegment == R.string.kListViewSection) {
                //Load the scheduling feature details
                thisTabbedNavigationActivity.schedulingCVRGetFeatureDetails()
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
        getDropdownSelectionView().setDropdownSelections(thisApp.getDropdownSelectionViewModels())

        updateModuleButtonImages()

        moduleSelectionIsActive = false
        hideModuleSelector()
    }

    override fun onDropdownDidDismiss() {
        // Both the fragment's and the activity's blocking buttons are hidden when the dropdown
        // closes.
        getBlockingButton().visibility = View.GONE

        val thisTabbedNavigationActivity = activity as TabbedNavigationActivity
        thisTabbedNavigationActivity.getTabBlockingButton().visibility = View.GONE
    }


    private fun setupCluster(unit: List<Unit>) {
        // The ClusterManager is built once and reused. Later calls only replace its items.
        if(clusterManager == null) {
            if(activity != null && activity is TabbedNavigationActivity) {
                // The map may not be ready yet. Returning here leaves clustering until it is.
                if (!::groupMap.isInitialized) {
                    return
                }
                clusterManager =  ClusterManager<Unit>(activity, groupMap)
                // Marker clicks go to the cluster manager's marker manager so that cluster item
                // clicks reach it.
                groupMap.setOnMarkerClickListener(clusterManager!!.markerManager)
                setMarkerClusterRenderer()
            }
        }
        // Clearing first makes the given list replace the old markers instead of adding to them.
        clusterManager!!.clearItems()
        clusterManager!!.addItems(unit)
        // The new items are not drawn until cluster() runs.
        clusterManager!!.cluster()
        clusterItemClickListener()
    }

    private fun updateLegendForMAndC(thisApp: RenraRenApplication) {
        if(thisApp.selectedModule == RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL) {
            legendLayout!!.visibility = View.VISIBLE
        }else {
            // The tab bar is hidden for other modules but is not shown again here for Monitor and
            // Control.
            legendLayout!!.visibility = View.GONE
            tabBarLayout!!.visibility = View.GONE
        }
    }

    fun clusterItemClickListener(){
        clusterManager?.setOnClusterItemClickListener { cluster ->
                if (!cluster?.snippet.isNullOrEmpty()) {
                    snippet = cluster.snippet
                    val thisApp = requireActivity().application as RenraRenApplication
                    calloutUnit = thisApp.getUnitWithMarkerId(snippet)
                    handleUnitSelection(calloutUnit)
                }
            // Returning true consumes the click, so the map's default marker handling does not run
            // as well.
            true
        }
    }


    /*Display equipment callout details and/or action buttons*/
    private fun handleUnitSelection(unit: Unit ?) {
        if (unit != null) {
            // Tapping the same unit again counts up, and tapping a different unit restarts at 1.
            // For example, A, A, A gives 1 (shown), 2 (hidden, reset to 0), then 1 (shown again).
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
        getSchedulingUnitOverview().setUnit(unit)

        val equipment = unit.equipment
        if(equipment  != null) {
            // Set twice: first from the unit, then from its equipment when there is one.
            getSchedulingUnitOverview().setUnit(equipment)
        }

        getSchedulingUnitOverview().setSchedulingListener(object :
                SchedulingOverviewListItemView.SchedulingOverviewOverviewListItemListener {
            override fun onViewClick(caller: SchedulingOverviewListItemView) {
                // -1 for both positions, because the callout is not a row of the grouped list.
                onUnitClick(unit, -1, -1, unit.serial)
            }
        })
        // A count of 2 means a second tap on the same unit, which toggles the callout closed.
        // Resetting to 0 lets the next tap reopen it.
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
        // 3G devices get the 3G-to-4G support overview instead, so no unit listener is attached
        // for them.
        if (unit.isDev3G()) {
            set3GTo4GSupportOverview()
        } else {
            getUnitOverview().setUnit(unit)

            getUnitOverview().setListener(object : OverviewListItem.OverviewListItemListener {
                override fun onViewClick(caller: OverviewListItem) {
                    onUnitClick(unit, -1, -1, unit.serial)
                }

                override fun onUnavailableViewClick(caller: OverviewListItem) {
                    onUnavailableUnitClick(unit, -1, -1, unit.serial)
                }
            })
        }
        // Same toggle as for scheduling units: 1 shows the callout, 2 hides it and resets the
        // count.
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
    fun getDevicesCountFromUserGroups(): ConcurrentHashMap<String,Int>? {
        val thisApp = requireActivity().applicationContext as RenraRenApplication
        for (group in thisApp.userGroups) {
            for (unit in group.units) {
                    getDevicesCountForLegend(unit)
            }
        }
        // This returns the fragment's own map, filled by getDevicesCountForLegend for each unit of
        // every group.
        return thisDefaultDict
    }

}
