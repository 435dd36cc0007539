/*
 * Lets the user pick the flow meter type for one digital sensor of the unit being configured, and
 * edit that meter's optional values, shown as grouped rows in a RecyclerView. On create, it reads
 * the 1-based "digitalsensorposition" extra, finds that sensor in tempUnit and, for the listed
 * serial unit kinds, loads the flow meter options for its input. updateConfigAdapter rebuilds
 * listDataHeader and listDataChild from flowMeterList and the sensor, then hands them to the
 * adapter. Row clicks write into the chosen FlowMeter's optionalValuesDictionary and store that
 * meter back into tempUnit. Sub-option screens get the unit through thisApp.tempUnit and are
 * reread from it when they return RESULT_OK.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.MainConfigDigitalSensorFlowTypeOptionsAdapter
import com.torvotor.valley365.listners.OnItemClickListener

import java.io.Serializable

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.FlowMeter
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.flowMeterType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.flowSubScreenOptionsType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType

class MainConfigDigitalSensorFlowTypeOptionsActivity : MainConfigBaseActivity(), OnItemClickListener {

    lateinit var mainConfigDigitalSensorFlowTypeOptionsAdapter: MainConfigDigitalSensorFlowTypeOptionsAdapter
    /**
     * The flow type currently chosen; it stays FLOW_NETAFIM until initAdapter finds the sensor's
     * type in flowMeterList.
     */
    var selectedFilter: flowMeterType = flowMeterType.FLOW_NETAFIM
    /**
     * The sensor's type when the screen opened, so onItemInputOptionsClick can tell whether the
     * user switched types.
     */
    var tempselectedFilter: flowMeterType = flowMeterType.FLOW_NETAFIM
    /**
     * Assigned only in initAdapter's serial-unit branch; holds one candidate FlowMeter per
     * selectable flow type.
     */
    lateinit var flowMeterList: ArrayList<FlowMeter>
    /**
     * 1-based position, so every lookup into digitalSensors subtracts one: position 1 reads index
     * 0.
     */
    var digitalsensorposition = 0
    /**
     * The meter whose values are being edited; after a type switch it is the matching entry of
     * flowMeterList.
     */
    lateinit var thisFlowMeter: FlowMeter
    /**
     * The sensor's original optionalValuesDictionary, kept as the source of shared settings when
     * the type changes.
     */
    lateinit var digiSensoroptionalValuesTempDictionary: HashMap<String, Any>

    override fun getLayoutResourceId(): Int =
        R.layout.activity_singleselection_filter_options


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the unit is not initialized, neither the toolbar nor the list is set up.
        if (isThisUnitInitialized()) {
            setupToolBarTileAndSubTitle(getString(R.string.flow_type_label), thisUnit!!.alias)
            initAdapter()
        }
    }


    private fun initAdapter() {
        // The launching intent must carry extras, or the !! throws before anything is shown.
        digitalsensorposition = intent.extras!!.getInt("digitalsensorposition")
        val digitalSensor = tempUnit!!.digitalSensors!![digitalsensorposition - 1]
        // Only these unit kinds are cast to SerialUnit and given flow meter options; the other
        // fields keep their defaults.
        if (tempUnit!!.isCropLink || tempUnit!!.isWeatherTrac || tempUnit!!.isAquaTrac || tempUnit!!.isValleyPumpController) {
            flowMeterList = (tempUnit as SerialUnit).getFlowMeterOptionsForInput(digitalSensor.inputNum)
            if (digitalSensor is FlowMeter) {

                // Finds the option whose type equals the sensor's type and starts both selection
                // fields on it. If nothing matches, thisFlowMeter and the dictionary snapshot stay
                // unassigned.
                for (i in flowMeterList.indices) {
                    if (digitalSensor.flowType == flowMeterList[i].flowType) {
                        selectedFilter = flowMeterList[i].flowType
                        tempselectedFilter = flowMeterList[i].flowType
                        thisFlowMeter = digitalSensor
                        digiSensoroptionalValuesTempDictionary = digitalSensor.optionalValuesDictionary
                        break
                    }
                }

            }
        }


        findViewById<RecyclerView>(R.id.filter_recyclerView).layoutManager = LinearLayoutManager(this)
        mainConfigDigitalSensorFlowTypeOptionsAdapter = MainConfigDigitalSensorFlowTypeOptionsAdapter(this)
        // Gives the adapter the base class lists first; updateConfigAdapter rebuilds them straight
        // after.
        mainConfigDigitalSensorFlowTypeOptionsAdapter.setGroups(listDataHeader, listDataChild)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration
                .setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        findViewById<RecyclerView>(R.id.filter_recyclerView).addItemDecoration(dividerItemDecoration)
        mainConfigDigitalSensorFlowTypeOptionsAdapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.filter_recyclerView).adapter = mainConfigDigitalSensorFlowTypeOptionsAdapter
        updateConfigAdapter()
    }

    /**
     * Fills group 0 with one row per flow type. Each row is [type name, empty value, TEXTVIEW
     * field tag], so three options give three rows. An options group follows unless the type is
     * DripGard.
     */
    private fun setFlowMetersOptionslist() {

        val digitalSensorFlowMeter = tempUnit!!.digitalSensors!![digitalsensorposition - 1] as FlowMeter

        // Puts the sensor itself in place of the option of its current type. Choosing that type
        // again then keeps the sensor's edited values instead of a fresh option object.
        for (i in flowMeterList.indices) {
            if (digitalSensorFlowMeter.flowType == flowMeterList[i].flowType) {
                flowMeterList[i] = digitalSensorFlowMeter
                break
            }
        }

        listDataHeader!!.add(getString(R.string.flow_meters_title))
        val flowMeterListtitles = ArrayList<ArrayList<String>>()
        for (i in flowMeterList.indices) {
            val childTitle = ArrayList<String>()
            childTitle.add(flowMeterList[i].flowType.toString(this))
            childTitle.add("")
            childTitle.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
            flowMeterListtitles.add(childTitle)
        }
        // Index 0 is this header only because updateConfigAdapter clears both collections first.
        listDataChild!![listDataHeader!![0]] = flowMeterListtitles

        // DripGard meters show no options group, only the flow type list.
        if (selectedFilter == flowMeterType.FLOW_DRIPGARD) {
            return
        }

        listDataHeader!!.add(getString(R.string.options_title))
        // The options come from the sensor in tempUnit's slot, which onItemInputOptionsClick has
        // just replaced with thisFlowMeter.
        listDataChild!![listDataHeader!![listDataHeader!!.size - 1]] = digitalSensorFlowMeter.optionalValueDisplayArrayForSection

    }

    fun updateConfigAdapter() {

        // Clearing is required because setFlowMetersOptionslist appends headers and keys group 0
        // by listDataHeader[0].
        listDataHeader!!.clear()
        listDataChild!!.clear()
        setFlowMetersOptionslist()
        val recyclerView = findViewById<RecyclerView>(R.id.filter_recyclerView)
        // The adapter refresh runs later through the view's message queue. The ?. skips it if the
        // view is not found, though the lists are already rebuilt.
        recyclerView?.post {

            mainConfigDigitalSensorFlowTypeOptionsAdapter.setGroups(listDataHeader, listDataChild)
            mainConfigDigitalSensorFlowTypeOptionsAdapter.notifyDataSetChanged()
        }
    }


    override fun onItemInputOptionsClick(groupPosition: Int, childPosition: Int, resKey: String?, resValue: Any?) {


        // Group 0 rows are flow types, matched by their localized name against resValue. Any other
        // group is an option edit, stored as given under resKey.
        if (groupPosition == 0) {
            for (i in flowMeterList.indices) {
                if ("$resValue" == flowMeterList[i].flowType.toString(this)) {
                    selectedFilter = flowMeterList[i].flowType
                    thisFlowMeter = flowMeterList[i]
                    thisFlowMeter.flowMeterType = selectedFilter
                    val flowType = flowMeterType.toInt(selectedFilter)
                    // The carry-over runs only when the new type differs from the original one.
                    // putIfAbsent keeps any value the new meter already holds, so alias, year
                    // allotment, year start, year selection and pulse count fill only gaps.
                    if (tempselectedFilter != selectedFilter) {
                        // Carry shared settings over from the sensor's original flow type
                        if (digiSensoroptionalValuesTempDictionary.contains(getString(R.string.kAlias))) {
                            thisFlowMeter.optionalValuesDictionary.putIfAbsent(getString(R.string.kAlias), digiSensoroptionalValuesTempDictionary[getString(R.string.kAlias)])
                        }
                        if (digiSensoroptionalValuesTempDictionary.contains(getString(R.string.kYearAllotment))) {
                            thisFlowMeter.optionalValuesDictionary.putIfAbsent(getString(R.string.kYearAllotment), digiSensoroptionalValuesTempDictionary[getString(R.string.kYearAllotment)])
                        }
                        if (digiSensoroptionalValuesTempDictionary.contains(getString(R.string.kYearStart))) {
                            thisFlowMeter.optionalValuesDictionary.putIfAbsent(getString(R.string.kYearStart), digiSensoroptionalValuesTempDictionary[getString(R.string.kYearStart)])
                        }

                        if (digiSensoroptionalValuesTempDictionary.contains(getString(R.string.KYearselected))) {
                            thisFlowMeter.optionalValuesDictionary.putIfAbsent(getString(R.string.KYearselected), digiSensoroptionalValuesTempDictionary[getString(R.string.KYearselected)])
                        }

                        if (digiSensoroptionalValuesTempDictionary.contains(getString(R.string.kCountPulses))) {
                            thisFlowMeter.optionalValuesDictionary.putIfAbsent(getString(R.string.kCountPulses), digiSensoroptionalValuesTempDictionary[getString(R.string.kCountPulses)])
                        }
                    }

                    // Stores the integer code of the chosen type under the clicked row's key.
                    if (thisFlowMeter.optionalValuesDictionary.containsKey(resKey)) {
                        thisFlowMeter.optionalValuesDictionary.replace(resKey, flowType)
                    } else {
                        thisFlowMeter.optionalValuesDictionary[resKey] = flowType
                    }
                    break
                }
            }


        } else {
            if (thisFlowMeter.optionalValuesDictionary.containsKey(resKey)) {
                thisFlowMeter.optionalValuesDictionary.replace(resKey, resValue)
            } else {
                thisFlowMeter.optionalValuesDictionary[resKey] = resValue
            }
        }
        // The slot comes from the meter's inputNum, not from digitalsensorposition, so a meter for
        // input 3 lands at index 2.
        tempUnit!!.digitalSensors!![thisFlowMeter.inputNum - 1] = thisFlowMeter
        updateConfigAdapter()


    }


    /**
     * Copies tempUnit into thisApp so the sub-screen edits the same unit. It sends the value list
     * matching flowSubScreenType and waits for a result with request code 1.
     */
    fun callFlowSubTypesActivity(flowSubScreenType: flowSubScreenOptionsType, selectedfiltervalue: String) {
        val titlename: String
        val titleList: ArrayList<String>
        thisApp.tempUnit = tempUnit
        val intent = Intent(this, MainConfigDigitalSensorFlowSubTypesOptionsActivity::class.java)
        intent.putExtra("digitalsensorposition", digitalsensorposition)
        intent.putExtra("selectedfiltervalue", selectedfiltervalue)
        when (flowSubScreenType) {

            flowSubScreenOptionsType.FLOW_SUB_TYPE_PIPE_DIAMETER -> {
                titlename = getString(R.string.pipe_diameter_title)
                // Each per-type value list is cast to ArrayList so it can travel in the intent as
                // Serializable.
                titleList = thisFlowMeter.pipeDiameterValuesbyFlowType as ArrayList<String>
            }
            flowSubScreenOptionsType.FLOW_SUB_TYPE_MODEL_NUMBER -> {
                titlename = getString(R.string.model_number_title)
                titleList = thisFlowMeter.modelNumberValuesbyFlowType as ArrayList<String>
            }
            flowSubScreenOptionsType.FLOW_SUB_TYPE_METER_SIZE -> {
                titlename = getString(R.string.meter_size_title)
                titleList = thisFlowMeter.meterSizeValuesbyFlowType as ArrayList<String>
            }
            flowSubScreenOptionsType.FLOW_SUB_TYPE_PULSE_TYPE -> {
                titlename = getString(R.string.pulse_type_title)
                titleList = thisFlowMeter.pulseTypeOptionsbyFlowType as ArrayList<String>
            }
            flowSubScreenOptionsType.FLOW_SUB_TYPE_INTERVAL -> {
                titlename = getString(R.string.interval_title)
                titleList = thisFlowMeter.intervalOptionsbyFlowType as ArrayList<String>
            }
            flowSubScreenOptionsType.FLOW_SUB_TYPE_DEBOUNCE -> {
                titlename = getString(R.string.debounce_title)
                titleList = thisFlowMeter.debounceOptionsbyFlowType as ArrayList<String>
            }
        }

        intent.putExtra("subScreentitle", titlename)
        intent.putExtra("resFlowSubOptionsArrayList", titleList as Serializable)
        intent.putExtra("flowSubScreenType", flowSubScreenType as Serializable)
        startActivityForResult(intent, 1)

    }

    /**
     * Reloads from thisApp only on RESULT_OK, since the sub-screen edits the unit there;
     * requestCode is not checked. Any other result keeps the local tempUnit unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            tempUnit = thisApp.tempUnit
            thisFlowMeter = tempUnit!!.digitalSensors!![digitalsensorposition - 1] as FlowMeter
            updateConfigAdapter()
        }
    }


}
