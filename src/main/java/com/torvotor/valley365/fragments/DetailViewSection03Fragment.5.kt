package com.torvotor.valley365.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.torvotor.valley365.activities.DetailViewActivity
import com.torvotor.valley365.adapters.SelectableItem
import com.torvotor.valley365.connectors.RemoteApiCallScope
import com.torvotor.valley365.dataobjects.FieldRootZone
import com.torvotor.valley365.dataobjects.SoilSensorUnit
import com.torvotor.valley365.extensions.hide
import com.torvotor.valley365.extensions.oneWeekAgo
import com.torvotor.valley365.extensions.show
import com.torvotor.valley365.utilities.DateTimeUtil
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.GraphContainerView
import net.renraren.wagnetmobile.views.LoadingView
import java.util.Date

/**
 * Shows one week of soil-moisture readings for DetailViewActivity.Data.equipment, plus the root
 * zone that matches the selected field.
 */
class DetailViewSection03Fragment : FieldSelectionFragment(), DetailViewActivity.RootZoneDataReceiver {

    private lateinit var remoteApiCallScope: RemoteApiCallScope

    // Views
    private lateinit var graphView: GraphContainerView
    private lateinit var loadingGraphView: LoadingView
    private lateinit var periodDataText: TextView




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        remoteApiCallScope = RemoteApiCallScope()

        // The two requests run independently; root-zone data comes back later through
        // onRootZoneDataReceiver.
        requestSoilMoistureByEquipment()
        requestRootZoneData()
    }

    private fun requestSoilMoistureByEquipment() {
        val equipment = DetailViewActivity.Data.equipment

        if (equipment != null) {
            // The graph stays hidden behind the loading view until one of the callbacks below
            // restores it.
            showLoadingDataGraph()

            remoteApiCallScope.execute(
                {
                    // The window runs from one week before now up to now, both sent as
                    // "yyyy-MM-dd" strings, so the time of day is dropped.
                    val now = Date()
                    val start = DateTimeUtil.convertToFormat("yyyy-MM-dd", now.oneWeekAgo())
                    val end = DateTimeUtil.convertToFormat("yyyy-MM-dd", now)
                    schedulingV365Api?.getSoilMoistureByEquipment(equipment.id, equipment.typeId, start, end)
                },
                {
                    // On failure, only the loading view is swapped back out.
                    dismissLoadingDataGraph()
                },
                {
                    val soilSensorData: SoilSensorUnit = SoilSensorUnit(requireContext())

                    // A null result still draws the graph, using a newly built SoilSensorUnit.
                    if (it != null)
                        soilSensorData.assignSoilSensorData(it)

                    val layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    // The fragment's view must still exist when this result arrives.
                    val view = getView()!!.findViewById<FrameLayout>(R.id.graph_layout)
                    view.addView(graphView, layoutParams)

                    // Setup the Graph
                    graphView.updateUnit(soilSensorData)
                    graphView.hideDateButtons()
                    val max = soilSensorData.firstDate
                    val min = soilSensorData.lastDate
                    graphView.graphView.setDateRangeForType(RenraRenApplication.dateRangeType.DATE_RANGE_OTHER, max, min)
                    graphView.currentDataGroup = soilSensorData.dataGroupTitle

                    graphView.updateAdapter()

                    // Show the Date Range so the user knows what period of data this is
                    val firstDate = DateTimeUtil.formatToString(soilSensorData.firstDate)
                    val lastDate = DateTimeUtil.formatToString(soilSensorData.lastDate)
                    // The label uses the unit's own first and last dates, not the requested
                    // window.
                    periodDataText.text = "$firstDate - $lastDate"

                    dismissLoadingDataGraph()
                }
            )
        }
    }

    private fun showLoadingDataGraph() {
        graphView.hide()
        loadingGraphView.show()
    }

    private fun dismissLoadingDataGraph() {
        loadingGraphView.hide()
        graphView.show()
    }

    /**
     * The cast requires the host activity to be a DetailViewActivity.
     */
    private fun requestRootZoneData() {
        (activity as DetailViewActivity).requestRootZone()
    }

    override fun onRootZoneDataReceiver(rootZone: List<FieldRootZone>) {
        val fieldName = getSelectedField()?.name

        val item = rootZone.firstOrNull {
            it.field_Name == fieldName
        }

        // If no entry matches the selected field's name, the current root zone is left as it was.
        if (item != null)
            setRootZone(item)
    }

    override fun updateSelectedField(item: SelectableItem) {
        super.updateSelectedField(item)
        requestRootZoneData()
    }
}
