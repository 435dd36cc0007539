/*
 * Shows totals from the field decision of the selected field, together with a soil moisture graph
 * for it. It extends FieldSelectionFragment, which picks selectedField and opens the field picker.
 * On view creation and after every new pick, it asks DetailViewActivity for decision data, which
 * comes back through onFieldDecisionDataReceived, and it loads the graph through a
 * RemoteApiCallScope created in onViewCreated and cancelled in onDestroyView. The graph type is
 * chosen in ItemSelectionActivity, with the choices and the result passed through that activity's
 * static Data fields under request code 200.
 */
package com.torvotor.valley365.fragments

import net.renraren.wagnetmobile.R
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.torvotor.valley365.activities.DetailViewActivity
import com.torvotor.valley365.activities.ItemSelectionActivity
import com.torvotor.valley365.adapters.SelectableItem
import com.torvotor.valley365.connectors.RemoteApiBuilder
import com.torvotor.valley365.connectors.RemoteApiCallScope
import com.torvotor.valley365.connectors.SchedulingV365Api
import com.torvotor.valley365.dataobjects.FieldDecision
import com.torvotor.valley365.dataobjects.SoilMoistureUnit
import com.torvotor.valley365.extensions.format1Digit
import com.torvotor.valley365.extensions.hide
import com.torvotor.valley365.extensions.show
import com.torvotor.valley365.utilities.MeasurementUnitHelper
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.GraphView
import net.renraren.wagnetmobile.views.LoadingView

private const val LAYOUT_RESOURCE = R.layout.fragment_detail_view_section02

class DetailViewSection02Fragment : FieldSelectionFragment(), DetailViewActivity.FieldDecisionDataReceiver {

    private val schedulingV365Api: SchedulingV365Api? by lazy { RemoteApiBuilder.schedulingV365Api }
    /**
     * Created in onViewCreated and cancelled in onDestroyView, so each view gets its own scope.
     */
    private lateinit var remoteApiCallScope: RemoteApiCallScope
    /**
     * Kept on the fragment, so a chosen graph type outlives view recreation; setupViews fills in
     * the default only while it is null.
     */
    private var selectedGraphType: String? = null

    lateinit var mDay: TextView
    lateinit var total_Irrigation: TextView
    lateinit var total_Rainfall: TextView
    lateinit var stress_Index: TextView
    lateinit var total_Effective_Irrigation_MM: TextView
    lateinit var total_Effective_Irrigation_PERC: TextView
    lateinit var total_ETp: TextView
    lateinit var total_ETc: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_detail_view_section02, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base call must run first, because it sets the default selectedField that
        // requestSoilMoistureGraph reads below.
        super.onViewCreated(view, savedInstanceState)

        remoteApiCallScope = RemoteApiCallScope()

        mDay = view.findViewById(R.id.day)
        total_Irrigation = view.findViewById(R.id.total_Irrigation)
        total_Rainfall = view.findViewById(R.id.total_Rainfall)
        stress_Index = view.findViewById(R.id.stress_Index)
        total_Effective_Irrigation_MM = view.findViewById(R.id.total_Effective_Irrigation_MM)
        total_Effective_Irrigation_PERC = view.findViewById(R.id.total_Effective_Irrigation_PERC)
        total_ETp = view.findViewById(R.id.total_ETp)
        total_ETc = view.findViewById(R.id.total_ETc)

        setupViews(view)
        requestFieldDecisionData()
        requestSoilMoistureGraph()
    }

    private fun setupViews(view: View) {
        setMeasurementUnits(view)

        // The default is the first of the three types offered by getSelectableListOfGraphTypes.
        if (selectedGraphType == null) {
            selectedGraphType = getString(R.string.graph_type_soil_moisture_fc)
        }

        requireView().findViewById<Button>(R.id.button_graph_type).text =
            selectedGraphType
        requireView().findViewById<Button>(R.id.button_graph_type).setOnClickListener {
            openSelectGraphTypesActivity()
        }

        requireView().findViewById<LoadingView>(
            R.id.loading_graph_view
        ).descriptionLabel.setTextColor(Color.BLACK)
    }

    private fun setMeasurementUnits(view: View) {
        val ourActivity = activity as DetailViewActivity
        val isMetric = ourActivity.currentUnitSystem == RenraRenApplication.unitSystemSettings.METRIC
        val measurementUnitHelper = MeasurementUnitHelper(isMetric, requireContext())
        // All five unit labels get this same distance unit wrapped in parentheses.
        var unitLabel = "("
        unitLabel += measurementUnitHelper.distanceUnit
        unitLabel += ")"

        view.findViewById<TextView>(R.id.text_effective_irrigation_unit).text = unitLabel
        view.findViewById<TextView>(R.id.text_total_irrigation_unit).text = unitLabel
        view.findViewById<TextView>(R.id.text_total_rainfall_unit).text = unitLabel
        view.findViewById<TextView>(R.id.text_total_etp_unit).text = unitLabel
        view.findViewById<TextView>(R.id.text_total_etc_unit).text = unitLabel
    }

    private fun requestFieldDecisionData() {
        val ourActivity = activity as DetailViewActivity
        ourActivity.requestFieldDecisionData()
    }

    private fun requestSoilMoistureGraph() {
        // With no selected field nothing is requested, and the loading view is not shown.
        selectedField?.let {
            showLoadingDataGraph()
            // On an exception only the loading view is dismissed, so the graph keeps its previous
            // unit. On success, a null body still sets an empty SoilMoistureUnit on the graph.
            remoteApiCallScope.execute(apiCall = {
                schedulingV365Api?.getSoilMoistureFCByField(it.id)
            }, onException = {
                dismissLoadingDataGraph()
            }) { soilMoistureData ->
                val soilMoistureUnit = SoilMoistureUnit(requireContext())
                if(null != soilMoistureData) soilMoistureUnit.assignSoilMoistureData(soilMoistureData)
                requireView().findViewById<GraphView>(R.id.graph_view).setUnit(soilMoistureUnit)
                requireView().findViewById<GraphView>(R.id.graph_view).setDateRangeForType(
                    RenraRenApplication.dateRangeType.DATE_RANGE_OTHER,
                    soilMoistureUnit.firstDate,
                    soilMoistureUnit.lastDate
                )

                dismissLoadingDataGraph()
            }
        }
    }

    private fun showLoadingDataGraph() {
        requireView().findViewById<GraphView>(R.id.graph_view).hide()
        requireView().findViewById<LoadingView>(R.id.loading_graph_view).show()
    }

    private fun dismissLoadingDataGraph() {
        if (requireView().findViewById<LoadingView>(R.id.loading_graph_view) != null
            && requireView().findViewById<GraphView>(R.id.graph_view) != null
        ) {
            requireView().findViewById<LoadingView>(R.id.loading_graph_view).hide()
            requireView().findViewById<GraphView>(R.id.graph_view).show()
        }
    }

    override fun onFieldDecisionDataReceived(fieldDecisionList: List<FieldDecision>) {
        // Picks the first decision whose fieldId equals the selected field's id. With no selection
        // the run block gives false for every entry, so nothing is updated. With entries for
        // fields 3 and 5 and field 5 selected, the second entry fills the views.
        fieldDecisionList.firstOrNull { fieldDecision ->
            selectedField?.let {
                fieldDecision.fieldId == it.id

            } ?: run {
                false
            }

        }?.let {
            updateFieldDecisionData(it)
        }
    }

    override fun updateSelectedField(item: SelectableItem) {
        // Calls super first, so selectedField and its label change before the new requests read
        // them.
        super.updateSelectedField(item)
        requestFieldDecisionData()
        requestSoilMoistureGraph()
    }

    private fun updateSelectedGraphType(selectedGraphType: SelectableItem) {
        // Only the button label changes here; no graph request is made.
        this.selectedGraphType = selectedGraphType.name
        requireView().findViewById<Button>(R.id.button_graph_type).text =
            this.selectedGraphType
    }

    private fun updateFieldDecisionData(fieldDecision: FieldDecision) {
        val detailViewActivity = activity as DetailViewActivity
        // Amounts are read in the activity's current unit system, while the stress index and the
        // effective irrigation percentage are passed through without it.
        val unitSystem = detailViewActivity.currentUnitSystem
        setDay(
            fieldDecision.day.toString()
        )
        setTotalIrrigation(fieldDecision.getTotalIrrigation(unitSystem))
        setRainfall(fieldDecision.getTotalRainfall(unitSystem))
        setStressIndex(fieldDecision.stressIndex)


        setEffectiveMM(fieldDecision.getTotalEffectiveIrrigation(unitSystem))
        setEffectivePERC(fieldDecision.totalEffectiveIrrigation_PERC)
        setEtp(fieldDecision.getTotalETp(unitSystem))
        setEtc(fieldDecision.getTotalETc(unitSystem))

    }

    private fun openSelectGraphTypesActivity() {
        val intent = Intent(context, ItemSelectionActivity::class.java)
        // The choices travel through the static Data.itemList, not the intent; only the title goes
        // as an extra.
        ItemSelectionActivity.Data.itemList = getSelectableListOfGraphTypes()
        intent.putExtra(
            "extra.title", getString(
                R.string.title_graph_type_selection
            )
        )
        startActivityForResult(intent, GRAPH_TYPE_REQUEST_CODE)
    }

    private fun getSelectableListOfGraphTypes(): List<SelectableItem> {
        val list = listOf(
            SelectableItem(
                getString(R.string.graph_type_soil_moisture_fc),
                false
            ),
            SelectableItem(
                getString(R.string.graph_type_soil_moisture_weight),
                false
            ),
            SelectableItem(
                getString(R.string.graph_type_soil_available_water),
                false
            )
        )

        // The current type is matched by its display string and marked as checked.
        list.firstOrNull { it.name == selectedGraphType }?.let {
            it.isChecked = true
        }

        return list
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 200 is handled here; every other code, including the base class's field picker
        // code, goes to super.
        if (requestCode == GRAPH_TYPE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                ItemSelectionActivity.Data.selectedItem?.let {
                    updateSelectedGraphType(it)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * @param monthDay month and day value
     */
    fun setDay(monthDay: String) {
        mDay.text = monthDay
    }

    /**
     * @param irrigationDepth Total Irrigation value
     */

    fun setTotalIrrigation(irrigationDepth: Double) {
        total_Irrigation.text = irrigationDepth.format1Digit()
    }

    fun setRainfall(raifall: Double) {
        total_Rainfall.text = raifall.format1Digit()
    }

    fun setStressIndex(stressindex: Double) {
        stress_Index.text = stressindex.format1Digit()
    }

    fun setEffectiveMM(effectiveMM: Double) {
        total_Effective_Irrigation_MM.text = effectiveMM.format1Digit()
    }

    fun setEffectivePERC(effectivePERC: Double) {
        total_Effective_Irrigation_PERC.text = effectivePERC.format1Digit()
    }

    fun setEtp(etp: Double) {
        total_ETp.text = etp.format1Digit()
    }

    fun setEtc(etc: Double) {
        total_ETc.text = etc.format1Digit()
    }


    override fun onDestroyView() {
        // Pending calls are cancelled before the view is torn down.
        remoteApiCallScope.cancel()
        super.onDestroyView()
    }

    companion object {
        private const val GRAPH_TYPE_REQUEST_CODE = 200
    }
}
