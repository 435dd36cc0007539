/*
 * Lets the user pick the sensor type for analog input 1 of the working unit and, when that type
 * uses triggers, edit its low and high trigger values. onCreate reads the preselected type from
 * the intent and puts a copy of the unit in tempUnit. It then builds a header list and a
 * header-to-rows map, which the RecyclerView adapter displays. Each click handler changes
 * tempUnit's analogSensors[0] and selectedFilter, then updateConfigAdapter clears and rebuilds the
 * same list and map. Pressing Up writes tempUnit back to the application and returns
 * selectedFilter, plvalue and phvalue as the activity result.
 */
package com.torvotor.valley365.activities

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.MainConfigPressureSensorFilterOptionsAdapter
import java.text.NumberFormat
import java.text.ParseException
import java.util.ArrayList
import java.util.HashMap
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.AnalogSensor
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.PivotPoint
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogSensorType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType

/**
 * Acts as the adapter's click listener. Every method that builds or edits rows has separate
 * branches for PivotPoint and FieldCommander units; any other unit type gets only the input
 * header, with no rows under it.
 */
class MainConfigPressureSensorFilterOptionsActivity : BaseActivity(), MainConfigPressureSensorFilterOptionsAdapter.OnItemClickListener {
    lateinit var mainConfigCommonAdapter: MainConfigPressureSensorFilterOptionsAdapter
    private lateinit var thisApp: RenraRenApplication
    /**
     * Group headers in display order: index 0 is always the input group, and index 1 is the
     * trigger options group when there is one. listDataChild is keyed by these same strings.
     */
    var listDataHeader = ArrayList<String>()
    /**
     * Low and high trigger values sent back by finishWithResult. For FieldCommander units they are
     * seeded from the configured sensor's triggers; onItemNameClick sets them from parsed user
     * input.
     */
    var plvalue = 0.0
    var phvalue = 0.0
    lateinit var thisUnit: Unit
    lateinit var tempUnit: Unit
    /**
     * Rows for each header. Each row is a three-string list: the label, the value (a sensor type
     * name or trigger text), and a mainconfigSettingFiledType string that the adapter receives
     * along with them.
     */
    var listDataChild = HashMap<String, ArrayList<ArrayList<String>>>()
    var cropLinkAlias: String? = null
    /**
     * The chosen sensor type. ANALOG_NONE means nothing is selected, so only the input group is
     * built.
     */
    var selectedFilter: analogSensorType = analogSensorType.ANALOG_NONE
    var selectedTempFilter: analogSensorType = analogSensorType.ANALOG_NONE
    /**
     * Assigned only for FieldCommander units, so only FieldCommander branches may read it; reading
     * it before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var pressureSensorList: ArrayList<AnalogSensor>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are locked to portrait; tablets keep free rotation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_singleselection_filter_options)
        val extras = intent.extras
        if (extras != null) {
            // A missing or null extra falls back to ANALOG_NONE.
            selectedFilter = extras.getSerializable("selectedFilter") as analogSensorType?
                    ?: analogSensorType.ANALOG_NONE
            selectedTempFilter = extras.getSerializable("selectedFilter") as analogSensorType?
                    ?: analogSensorType.ANALOG_NONE
        }
        thisApp = application as RenraRenApplication
        // The cast throws ClassCastException if the current unit is not a PivotController.
        thisUnit = thisApp.currentUnit as PivotController
        // A tempUnit already held by the application takes priority over a fresh copy of the
        // current unit.
        tempUnit = if (thisApp.tempUnit != null) {
            thisApp.tempUnit.copy()
        } else {
            thisUnit.copy()
        }
        val ab = supportActionBar
        if (ab != null) {
            ab.title = getString(R.string.pressure_sensor_title)
        }
        if (ab != null) {
            ab.subtitle = thisUnit.alias
        }
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
        }
        if (ab != null) {
            ab.setHomeButtonEnabled(true)
        }
        // Order matters: setRelayOptionsList reads pressureSensorList, which
        // setDefaultPressureSensorListItems fills for FieldCommander units, and initViews then
        // hands the filled list and map to the adapter.
        setDefaultPressureSensorListItems()
        setRelayOptionsList()
        initViews()
    }

    /**
     * For a FieldCommander, takes the option list for input 1 and replaces the option whose type
     * equals selectedFilter with the unit's own analogSensors[0]. That row then carries the
     * configured triggers, which also seed plvalue and phvalue. If no option matches, nothing is
     * replaced and plvalue/phvalue keep their values. Does nothing for other unit types.
     */
    private fun setDefaultPressureSensorListItems() {
        if (tempUnit.isFieldCommander) {
            val f = tempUnit as FieldCommander
            pressureSensorList = f.getAnalogSensorOptionsForInput(1)
            for (i in pressureSensorList.indices) {
                if (selectedFilter == pressureSensorList[i].type) {
                    pressureSensorList[i] = f.analogSensors[0]
                    plvalue = pressureSensorList[i].lowTrigger
                    phvalue = pressureSensorList[i].highTrigger
                }
            }
        }
    }

    /**
     * Appends to listDataHeader and listDataChild without clearing them, so any caller after
     * onCreate must clear both first, as updateConfigAdapter does. The input group lists every
     * option as a TEXTVIEW_FIELD row. The options group, with its low and high rows, is added only
     * when a type is selected and that sensor usesTriggers(). Also writes the matching option into
     * tempUnit's analogSensors[0].
     */
    private fun setRelayOptionsList() {
        listDataHeader.add(getString(R.string.input_title))
        if (tempUnit.isPivotPoint) {
            val p = tempUnit as PivotPoint
            val sensorList = p.getAnalogSensorOptionsForInput(1)
            val sensorTitles = arrayOfNulls<CharSequence>(sensorList.size)
            for (i in sensorList.indices) {
                sensorTitles[i] = sensorList[i].getDisplayString(this)
            }
            val settingsValues = ArrayList<ArrayList<String>>()
            val subsettingsvalues = ArrayList<ArrayList<String>>()
            for (i in sensorList.indices) {
                val assignedValues = ArrayList<String>()
                assignedValues.add(sensorList[i].getDisplayString(this))
                // onItemClick matches its string argument against this same type.toString() form
                // to find the chosen option.
                assignedValues.add(sensorList[i].type.toString())
                assignedValues.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                settingsValues.add(assignedValues)
            }
            listDataChild[listDataHeader[0]] = settingsValues
            // With no type selected, the list ends after the input group.
            if (selectedFilter == analogSensorType.ANALOG_NONE) {
                return
            }
            for (i in sensorList.indices) {
                if (selectedFilter == sensorList[i].type) {
                    // Building the list also writes the selected option into the unit, so every
                    // rebuild re-applies the selection.
                    p.analogSensors[0] = sensorList[i]
                    if (p.analogSensors[0].usesTriggers()) {
                        // Added at index 1; the listDataChild lookup at the end of this block
                        // depends on that position.
                        listDataHeader.add(getString(R.string.options_title))
                        val plvalues = ArrayList<String>()
                        // The low row comes first and the high row second, because onItemNameClick
                        // maps child position 0 to the low trigger and 1 to the high trigger.
                        plvalues.add(getString(R.string.pressure_low_title))
                        if (selectedFilter == analogSensorType.ANALOG_NONE) {
                            plvalues.add(sensorList[i].getTriggerDisplayString(this, true))
                            plvalues.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                        } else {
                            plvalues.add(sensorList[i].getTriggerDisplayString(this, true))
                            plvalues.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        }
                        subsettingsvalues.add(plvalues)
                        val phvalues = ArrayList<String>()
                        phvalues.add(getString(R.string.pressure_high_title))
                        if (selectedFilter == analogSensorType.ANALOG_NONE) {
                            phvalues.add(sensorList[i].getTriggerDisplayString(this, false))
                            phvalues.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                        } else {
                            phvalues.add(sensorList[i].getTriggerDisplayString(this, false))
                            phvalues.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        }
                        subsettingsvalues.add(phvalues)
                        listDataChild[listDataHeader[1]] = subsettingsvalues
                    }
                    // Stops at the first type match.
                    break
                }
            }
        } else if (tempUnit.isFieldCommander) {
            val f = tempUnit as FieldCommander
            val sensorTitles = arrayOfNulls<CharSequence>(pressureSensorList.size)
            for (i in pressureSensorList.indices) {
                sensorTitles[i] = pressureSensorList[i].getDisplayString(this)
            }
            val settingsValues = ArrayList<ArrayList<String>>()
            val subsettingsvalues = ArrayList<ArrayList<String>>()
            // Rows come from pressureSensorList. There, the selected type's entry is the unit's
            // configured sensor, not a default option.
            for (i in pressureSensorList.indices) {
                val assignedValues = ArrayList<String>()
                assignedValues.add(pressureSensorList[i].getDisplayString(this))
                assignedValues.add(pressureSensorList[i].type.toString())
                assignedValues.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                settingsValues.add(assignedValues)
            }
            listDataChild[listDataHeader[0]] = settingsValues
            if (selectedFilter == analogSensorType.ANALOG_NONE) {
                return
            }
            for (i in pressureSensorList.indices) {
                if (selectedFilter == pressureSensorList[i].type) {
                    f.analogSensors[0] = pressureSensorList[i]
                    if (f.analogSensors[0].usesTriggers()) {
                        listDataHeader.add(getString(R.string.options_title))
                        // Unlike the PivotPoint branch, the trigger text here is the raw Double's
                        // toString(), so a low trigger of 12.5 shows as "12.5".
                        val plvalues = ArrayList<String>()
                        plvalues.add(getString(R.string.pressure_low_title))
                        if (selectedFilter == analogSensorType.ANALOG_NONE) {
                            plvalues.add(pressureSensorList[i].lowTrigger.toString())
                            plvalues.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                        } else {
                            plvalues.add(pressureSensorList[i].lowTrigger.toString())
                            plvalues.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        }
                        subsettingsvalues.add(plvalues)
                        val phvalues = ArrayList<String>()
                        phvalues.add(getString(R.string.pressure_high_title))
                        if (selectedFilter == analogSensorType.ANALOG_NONE) {
                            phvalues.add(pressureSensorList[i].highTrigger.toString())
                            phvalues.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                        } else {
                            phvalues.add(pressureSensorList[i].highTrigger.toString())
                            phvalues.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        }
                        subsettingsvalues.add(phvalues)
                        listDataChild[listDataHeader[1]] = subsettingsvalues
                    }
                    break
                }
            }
        }
    }

    /**
     * Gives the adapter the header list and child map built in onCreate, and registers this
     * activity for both click callbacks.
     */
    private fun initViews() {
        val recyclerView = findViewById<RecyclerView>(R.id.filter_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mainConfigCommonAdapter = MainConfigPressureSensorFilterOptionsAdapter(this)
        mainConfigCommonAdapter.setGroups(listDataHeader, listDataChild)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        recyclerView.addItemDecoration(dividerItemDecoration)
        mainConfigCommonAdapter.setOnItemClickListener(this)
        recyclerView.adapter = mainConfigCommonAdapter
    }

    /**
     * Finds the option whose type string equals assignRelayCommandType, puts it in
     * analogSensors[0] and makes its type selectedFilter. The list is then rebuilt so the options
     * group appears or disappears to suit the new type. The loop has no break, so if type strings
     * repeat, the last match wins; with no match, nothing changes but the list is still rebuilt.
     */
    override fun onItemClick(
            childpositon: Int,
            assignRelayCommandType: String
    ) {
        if (tempUnit.isPivotPoint) {
            val b = tempUnit as PivotPoint
            val sensorList = b.getAnalogSensorOptionsForInput(1)
            for (i in sensorList.indices) {
                val sensorType = sensorList[i].type.toString()
                if (sensorType == assignRelayCommandType.toString()) {
                    b.analogSensors[0] = sensorList[i]
                    selectedFilter = sensorList[i].type
                }
            }
        } else if (tempUnit.isFieldCommander) {
            val f = tempUnit as FieldCommander
            for (i in pressureSensorList.indices) {
                val sensorType = pressureSensorList[i].type.toString()
                if (sensorType == assignRelayCommandType.toString()) {
                    f.analogSensors[0] = pressureSensorList[i]
                    selectedFilter = pressureSensorList[i].type
                }
            }
        }
        updateConfigAdapter()
    }

    /**
     * Applies an edited trigger value to the currently selected sensor. childPosition 0 sets the
     * low trigger and plvalue, and 1 sets the high trigger and phvalue; any other position changes
     * no value but still rebuilds the list.
     */
    override fun onItemNameClick(childPosition: Int, resname: String) {
        if (tempUnit.isPivotPoint) {
            val b = tempUnit as PivotPoint
            val sensorList = b.getAnalogSensorOptionsForInput(1)
            for (i in sensorList.indices) {
                if (sensorList[i].type == selectedFilter) {
                    b.analogSensors[0] = sensorList[i]
                    selectedFilter = sensorList[i].type
                    var tempString = resname
                    var tempDoubleVal = 0.0
                    try {
                        // NumberFormat uses the default locale and parses only a leading number:
                        // in an English locale "12.5" gives 12.5 and "12abc" gives 12. Text with
                        // no leading number throws ParseException, which leaves 0.0.
                        tempDoubleVal = NumberFormat.getInstance().parse(tempString).toDouble()
                    } catch (e: ParseException) {
                    }
                    // Negative input is clamped, so "-3" becomes 0.0.
                    if (tempDoubleVal < 0) tempDoubleVal = 0.0
                    when (childPosition) {
                        0 -> {
                            plvalue = tempDoubleVal
                            b.analogSensors[0].setTriggerValue(tempDoubleVal, true)
                        }
                        1 -> {
                            phvalue = tempDoubleVal
                            b.analogSensors[0].setTriggerValue(tempDoubleVal, false)
                        }
                    }
                    // Copies the edited sensor into the slot for its own input number: inputNum 1
                    // targets index 0, the same slot, and inputNum 2 would put it at index 1.
                    b.analogSensors[b.analogSensors[0].inputNum - 1] = b.analogSensors[0]
                }
            }
        } else if (tempUnit.isFieldCommander) {
            val f = tempUnit as FieldCommander
            for (i in pressureSensorList.indices) {
                if (pressureSensorList[i].type == selectedFilter) {
                    // This branch does not reassign selectedFilter, since it already equals the
                    // matched type.
                    f.analogSensors[0] = pressureSensorList[i]
                    var tempString = resname
                    var tempDoubleVal = 0.0
                    try {
                        tempDoubleVal = NumberFormat.getInstance().parse(tempString).toDouble()
                    } catch (e: ParseException) {
                    }
                    if (tempDoubleVal < 0) tempDoubleVal = 0.0
                    when (childPosition) {
                        0 -> {
                            plvalue = tempDoubleVal
                            f.analogSensors[0].setTriggerValue(tempDoubleVal, true)
                        }
                        1 -> {
                            phvalue = tempDoubleVal
                            f.analogSensors[0].setTriggerValue(tempDoubleVal, false)
                        }
                    }
                    f.analogSensors[f.analogSensors[0].inputNum - 1] = f.analogSensors[0]
                }
            }
        }
        updateConfigAdapter()
    }

    /**
     * Up/Home returns the result, and the call still passes the same item on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clears and refills the list and map in place, so the instances handed to setGroups in
     * initViews are kept. It then posts notifyDataSetChanged to the view's message queue, so the
     * refresh runs after the current click handling. If findViewById returns null, no refresh is
     * posted.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateConfigAdapter() {
        listDataHeader.clear()
        listDataChild.clear()
        setRelayOptionsList()
        val rv = findViewById<RecyclerView>(R.id.filter_recyclerView)
        rv?.post { mainConfigCommonAdapter.notifyDataSetChanged() }
    }

    /**
     * Publishes tempUnit as the application's tempUnit. For FieldCommander units it then re-reads
     * plvalue and phvalue from analogSensors[0] by calling setDefaultPressureSensorListItems.
     * Finally it returns selectedFilter, plvalue and phvalue as extras on the launching intent,
     * with RESULT_OK.
     */
    fun finishWithResult() {
        thisApp.tempUnit = tempUnit
        setDefaultPressureSensorListItems()
        intent.putExtra("selectedFilter", selectedFilter)
        intent.putExtra("plvalue", plvalue)
        intent.putExtra("phvalue", phvalue)
        setResult(RESULT_OK, intent)
        finish()
    }

}
