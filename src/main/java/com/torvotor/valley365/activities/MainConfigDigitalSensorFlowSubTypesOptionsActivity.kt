/*
 * Shows a single-choice list of flow meter sub-options and saves the tapped option onto a flow
 * meter inside tempUnit. onCreate reads the intent extras, finds the meter among tempUnit's
 * digital sensors, fills listDataHeader with the option strings, and then binds the adapter. The
 * adapter calls back onItemInputOptionsClick, which stores the key and value in the meter's
 * optional values. For pipe diameter and model number screens it then recalculates the pulse
 * value, and finally writes the meter back into tempUnit.
 */
package com.torvotor.valley365.activities

import android.os.Bundle

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.MainConfigDigitalSensorFlowSubTypesOptionsAdapter
import com.torvotor.valley365.listners.OnItemClickListener

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.FlowMeter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.flowSubScreenOptionsType

class MainConfigDigitalSensorFlowSubTypesOptionsActivity : MainConfigBaseActivity(), OnItemClickListener {

    var selectedFilter: String? = null
    lateinit var thisFlowMeter: FlowMeter
    /**
     * One-based position taken from the extras; a value of 2 selects digitalSensors[1].
     */
    var digitalsensorposition = 0

    /**
     * Lazy, so the adapter is built on first use in initAdapter, once the activity can serve as
     * its context.
     */
    val mainConfigFlowSubTypesCommonAdapter by lazy { MainConfigDigitalSensorFlowSubTypesOptionsAdapter(this) }

    var flowSubScreenType: flowSubScreenOptionsType = flowSubScreenOptionsType.FLOW_SUB_TYPE_PIPE_DIAMETER

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_singleselection_filter_options
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every extras read here uses !!, so this screen must be opened with extras.
        val subScreenTitle = intent.extras!!.getString("subScreentitle")

        if (isThisUnitInitialized()) {
            val thisUnitName = thisUnit.alias
            setupToolBarTileAndSubTitle(subScreenTitle!!, thisUnitName)
        }

        // Must run before initAdapter, because the adapter's groups come from listDataHeader,
        // which is set here.
        setupFlowTypeSubList()

        initAdapter()
    }

    private fun setupFlowTypeSubList() {
        digitalsensorposition = intent.extras!!.getInt("digitalsensorposition")
        selectedFilter = intent.extras!!.getString("selectedfiltervalue")

        // Falls back to pipe diameter when no screen type was passed
        flowSubScreenType = (intent.extras!!.getSerializable("flowSubScreenType") as flowSubScreenOptionsType?)
            ?: flowSubScreenOptionsType.FLOW_SUB_TYPE_PIPE_DIAMETER
        // Throws if the sensor at that position is not a FlowMeter.
        this.thisFlowMeter = tempUnit!!.digitalSensors[digitalsensorposition - 1] as FlowMeter

        val flowSubTypes: ArrayList<String> = (intent.extras!!.getStringArrayList("resFlowSubOptionsArrayList"))!!
        listDataHeader = flowSubTypes
    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.filter_recyclerView).layoutManager = LinearLayoutManager(this)
        mainConfigFlowSubTypesCommonAdapter.setGroups(listDataHeader)

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        findViewById<RecyclerView>(R.id.filter_recyclerView).addItemDecoration(dividerItemDecoration)

        mainConfigFlowSubTypesCommonAdapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.filter_recyclerView).adapter = mainConfigFlowSubTypesCommonAdapter
    }

    override fun onItemInputOptionsClick(groupPosition: Int, childPosition: Int, resKey: String, resValue: Any) {
        // Either branch leaves resKey mapped to resValue, so a repeat tap overwrites the earlier
        // choice.
        if (thisFlowMeter.optionalValuesDictionary.containsKey(resKey)) {
            thisFlowMeter.optionalValuesDictionary.replace(resKey, resValue)
        } else {
            thisFlowMeter.optionalValuesDictionary[resKey] = resValue
        }

        if (flowSubScreenType == flowSubScreenOptionsType.FLOW_SUB_TYPE_PIPE_DIAMETER || flowSubScreenType == flowSubScreenOptionsType.FLOW_SUB_TYPE_MODEL_NUMBER) {
            thisFlowMeter.calculatePulseRevolutionValueByModelNumPipeDiameter()
        }

        // Stored by the meter's own inputNum, which is one-based like digitalsensorposition.
        tempUnit!!.digitalSensors[thisFlowMeter.inputNum - 1] = thisFlowMeter
    }
}
