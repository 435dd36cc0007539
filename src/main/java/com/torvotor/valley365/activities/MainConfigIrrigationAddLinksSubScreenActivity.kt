/*
 * Lets the user enter the pressure set points and, for some basic pump controllers, the two pivot
 * auxiliary settings of one irrigation link, then hands them back to the calling screen. onCreate
 * reads the device type and, in edit mode, the link serial, then initAdapter builds the rows,
 * filling them from the matching link on tempUnit when there is a serial. Typed values arrive
 * through onChildClick, and auxiliary choices come back from a picker screen through
 * onActivityResult. The done menu item copies the collected values onto the launching intent and
 * returns it as the result.
 */
package com.torvotor.valley365.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.MainConfigAdapterNew
import com.torvotor.valley365.adapters.MainConfigAddLinkSubScreenAdapter
import com.torvotor.valley365.utilities.Utils

import java.io.Serializable
import java.text.NumberFormat
import java.text.ParseException

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.IrrigationLinkedPivotAuxSubScreenOptionsType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_1_SETTINGS_TYPES_PAGE
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_2_SETTINGS_TYPES_PAGE
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.PivotAux1SettingTypes
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.PivotAux2SettingTypes
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType

class MainConfigIrrigationAddLinksSubScreenActivity : MainConfigBaseActivity(), MainConfigAdapterNew.ChildSelectionListener {

    /**
     * Model of one row: a label shown to the user and its current text value, which stays "0.0"
     * until the row is filled from a link or edited.
     */
    class AddLinkSetPoint {
        @JvmField
        var label = ""
        @JvmField
        var value = "0.0"
    }

    lateinit var mainConfigAddLinkSubScreenAdapter: MainConfigAddLinkSubScreenAdapter
    /**
     * Row order is fixed by initAdapter, and the adapter reports a row by its index in this list,
     * so the two must stay in step.
     */
    var setpointsListObj: ArrayList<AddLinkSetPoint>? = null
    var deviceType: String? = null
    /**
     * Auxiliary setting ids kept as strings; they are returned on done and passed to the picker as
     * the preselected id.
     */
    private var aux1SettingID: String? = null
    private var aux2SettingID: String? = null
    /**
     * Set only by onChildClick after a value parses, so each stays null until its row is edited.
     */
    var centerSpValue: String? = null
    var endSpValue: String? = null
    var initialSpValue: String? = null
    /**
     * Non-null only when the screen was opened for editing; it selects which existing link fills
     * the rows.
     */
    var serial: String? = null
    lateinit var unitString:String
    /**
     * Records which auxiliary picker was last opened, so onActivityResult knows which row and id
     * to update.
     */
    private var flowSubScreenType :IrrigationLinkedPivotAuxSubScreenOptionsType =PIVOT_AUX_1_SETTINGS_TYPES_PAGE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if(isThisUnitInitialized()){
            val title = getString(R.string.add_link_title)
            setupToolBarTileAndSubTitle(title,thisUnit.alias)
        }
        // The "usesMetricUnits" preference defaults to false, which leaves the unit as PSI; true
        // switches it to BAR.
        val isMetric =
            PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "usesMetricUnits",
                false
            )

        unitString = englishUnitType.ENGLISH_UNIT_PSI.toString(this).trim()
        if (isMetric) {
            unitString = metricUnitType.METRIC_UNIT_BAR.toString(this).trim()
        }

       deviceType = intent.getStringExtra("SelectedIrrigationLinkDeviceType")
        // The serial is read only in edit mode, so adding a new link always leaves serial null.
        if(intent.getStringExtra("AddOrEditNavigation") == "edit"){
            serial  = intent.getStringExtra("irrigationLinkSerial")
        }

        // Must come after deviceType and serial are set, because initAdapter reads both to decide
        // which rows exist and how they are filled.
        initAdapter()

    }


    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        mainConfigAddLinkSubScreenAdapter = MainConfigAddLinkSubScreenAdapter(this)

        setpointsListObj = ArrayList()
        var centerSetPointObj =AddLinkSetPoint()
        centerSetPointObj.label = getString(R.string.center_set_point)
        var endSetPointObj =AddLinkSetPoint()
        endSetPointObj.label = getString(R.string.end_set_point)
        var initialSetPointObj =AddLinkSetPoint()
        initialSetPointObj.label = getString(R.string.initial_set_point)

        var aux1Obj =  AddLinkSetPoint()
        aux1Obj.label = getString(R.string.aux_1_title)
        var aux2Obj = AddLinkSetPoint()
        aux2Obj.label = getString(R.string.aux_2_title)

        // Edit mode: only the first link whose serial matches is used; if none matches, the rows
        // keep their default values.
        if(serial != null) {

            // tempUnit is cast to ValleyPumpController throughout, so this screen needs it to be
            // one or the cast throws.
            for (i in 0 until (tempUnit as ValleyPumpController).irrigationLinks.size) {

                if((tempUnit as ValleyPumpController).irrigationLinks[i].serialNumber == serial){
                    centerSetPointObj.value = (tempUnit as ValleyPumpController).getMetricConvertedValueOnly((tempUnit as ValleyPumpController).irrigationLinks[i].pivot_pres_center_set_point)
                    endSetPointObj.value = (tempUnit as ValleyPumpController).getMetricConvertedValueOnly((tempUnit as ValleyPumpController).irrigationLinks[i].pivot_pres_end_set_point)
                    initialSetPointObj.value = (tempUnit as ValleyPumpController).getMetricConvertedValueOnly((tempUnit as ValleyPumpController).irrigationLinks[i].initial_set_point)

                    // Auxiliary ids are read only for basic controllers linked as COMMANDER_VP or
                    // ICON_LINK, the same condition that later adds the auxiliary rows.
                    if ((tempUnit as ValleyPumpController).isBasic) {
                        if (deviceType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE.toString()|| deviceType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE.toString()) {

                             aux1SettingID = (tempUnit as ValleyPumpController).irrigationLinks[i].linkedPivotAux1Setting
                             aux2SettingID = (tempUnit as ValleyPumpController).irrigationLinks[i].linkedPivotAux2Setting

                            aux1Obj.value =  PivotAux1SettingTypes.getStringLabel(this,Utils.convertStringToNumber(aux1SettingID))
                            aux2Obj.value = PivotAux2SettingTypes.getStringLabel(this,Utils.convertStringToNumber(aux2SettingID))
                        }
                    }

                   break
                }
            }
        }
        // Row set by device type, for example FIELD_COMMANDER gives end and initial, COMMANDER_VP
        // gives center and initial (plus Aux 1 and Aux 2 on a basic controller), and any other
        // type gives center, end and initial.
        if (deviceType != RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE.toString())
            setpointsListObj!!.add(centerSetPointObj)

        if (deviceType != RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE.toString())
            setpointsListObj!!.add(endSetPointObj)
        setpointsListObj!!.add(initialSetPointObj)

        if ((tempUnit as ValleyPumpController).isBasic) {
            if (deviceType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE.toString() || deviceType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE.toString()) {
                // A new link has no stored auxiliary settings, so both ids start at
                // auxDefaultValue and their labels are looked up from it.
                if (serial == null) {
                    aux1SettingID = auxDefaultValue
                    aux2SettingID = auxDefaultValue
                    aux1Obj.value =  PivotAux1SettingTypes.getStringLabel(this,Utils.convertStringToNumber(aux1SettingID!!))
                    aux2Obj.value = PivotAux2SettingTypes.getStringLabel(this,Utils.convertStringToNumber(aux2SettingID!!))
                }
                setpointsListObj!!.add(aux1Obj)
                setpointsListObj!!.add(aux2Obj)
            }
        }
        // The adapter gets the same list object this class edits, so later changes to row values
        // show after a notify.
        mainConfigAddLinkSubScreenAdapter.setGroups(setpointsListObj)
        mainConfigAddLinkSubScreenAdapter.setChildSelectionListener(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mainConfigAddLinkSubScreenAdapter
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.list_item_child_vpc_subscreen
    }

    /**
     * The refresh is posted to the view's message queue rather than run inline; if the view is not
     * found, nothing is posted.
     */
    private fun updateConfigAdapter() {
            findViewById<RecyclerView>(R.id.recycler_view)?.post { mainConfigAddLinkSubScreenAdapter.notifyDataSetChanged() }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            finish()
        } else if (item.itemId == R.id.menu_selection_done) {
            // These extra keys must match what the calling screen reads; unedited set points are
            // sent as null.
            intent.putExtra("CenterSetPonit", centerSpValue)
            intent.putExtra("EndSetPoint", endSpValue)
            intent.putExtra("InitialSetPoint", initialSpValue)

            // Auxiliary ids are returned only under the same controller and device type condition
            // that showed their rows.
            if ((tempUnit as ValleyPumpController).isBasic) {
                if (deviceType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE.toString() || deviceType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE.toString()) {
                    intent.putExtra("aux1SettingID", aux1SettingID)
                    intent.putExtra("aux2SettingID", aux2SettingID)
                }
            }

            // The activity's own launching intent, now carrying the extras, is returned as the
            // result.
            setResult(RESULT_OK, intent)
            finish()
        }

        // The superclass is still called after finish for both handled items.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.item_selection_activity, menu)
        return true
    }

    /**
     * Called by the adapter when a row's value is entered; selectedPositionFiled picks which set
     * point field to update and selectedGroupIndex picks the row.
     */
    override fun onChildClick(
        selectedGroupIndex: Int,
        selectedChildIndex: Int,
        resValue: String,
        selectedPositionFiled: Int
    ) {
        var numberValue : Number? = null
        try {
            // Position 1 is center, 2 is end and 3 is initial; any other position leaves
            // numberValue null and changes no row. Parsing follows the device locale, so "12.5"
            // gives 12.5 and "12" gives 12, which is stored as "12".
            when (selectedPositionFiled) {
                1 -> {
                    numberValue = NumberFormat.getInstance().parse(resValue)
                    centerSpValue = numberValue.toString()
                }

                2 -> {
                    numberValue = NumberFormat.getInstance().parse(resValue)
                    endSpValue = numberValue.toString()
                }

                3 -> {
                    numberValue = NumberFormat.getInstance().parse(resValue)
                    initialSpValue = numberValue.toString()
                }

            }
        } catch (e: ParseException) {
            // user entered an incorrect value
        }
        // The row shows the parsed number's text rather than what was typed, so input such as
        // "12abc", which NumberFormat parses as 12, is shown as "12". After a ParseException
        // numberValue is null and the row keeps its old value, but the list is still refreshed.
        if (numberValue != null) setpointsListObj!![selectedGroupIndex].value= numberValue.toString()

        updateConfigAdapter()
    }

    /**
     * Opens the option picker for Aux 1 or Aux 2, passing the full option list, the currently
     * selected id and a title; the result comes back to onActivityResult under request code
     * startAuxOptionsActivity.
     */
    fun callIrrigationLinkedPivotAuxSubTypesActivity(
        flowSubScreenType: IrrigationLinkedPivotAuxSubScreenOptionsType,
        selectedfiltervalue: String
    ) {
        // Must be stored before launching, since the result carries no marker of which auxiliary
        // row it belongs to.
        this.flowSubScreenType = flowSubScreenType

        val newActivityIntent = Intent(this, MainConfigAuxSubTypesOptionsActivity::class.java)
        newActivityIntent.putExtra("selectedfiltervalue",selectedfiltervalue)
        lateinit var title: String
        when (flowSubScreenType) {
            PIVOT_AUX_1_SETTINGS_TYPES_PAGE -> {
                title = getString(R.string.aux_1_title)
                // The lists are cast to ArrayList so they can be put into the intent as
                // Serializable extras.
                val pivotAux1SettingTypesList = PivotAux1SettingTypes.getPivotAux1SettingTypesList() as ArrayList<PivotAux1SettingTypes>
                newActivityIntent.putExtra("resAux1SubOptionsArrayList", pivotAux1SettingTypesList)
                newActivityIntent.putExtra("selectedFilterID", aux1SettingID)
            }
            PIVOT_AUX_2_SETTINGS_TYPES_PAGE -> {
                title = getString(R.string.aux_2_title)
                val pivotAux2SettingTypesList = PivotAux2SettingTypes.getPivotAux2SettingTypesList() as ArrayList<PivotAux2SettingTypes>
                newActivityIntent.putExtra("resAux2SubOptionsArrayList", pivotAux2SettingTypesList)
                newActivityIntent.putExtra("selectedFilterID", aux2SettingID)
            }
        }

        newActivityIntent.putExtra("subScreentitle", title)
        // Enum values are Serializable, so the page type can travel in the intent as it is.
        newActivityIntent.putExtra("flowSubScreenType", flowSubScreenType as Serializable)
        startActivityForResult(newActivityIntent,startAuxOptionsActivity)
    }


    /**
     * Only successful results for the auxiliary picker are handled; the chosen name and id are
     * read from the returned extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == startAuxOptionsActivity) {

            var auxSettingTypesName: String? = null
            var auxSettingID: String? = null

            if (data != null) {
                auxSettingTypesName = data.getStringExtra("auxSettingName")
            }
            if (data != null) {
                auxSettingID = data.getStringExtra("auxSettingID")
            }

            // Rows are matched by their displayed label, so only the Aux 1 or Aux 2 row named by
            // flowSubScreenType takes the new name and id. If that row is not in the list, nothing
            // changes.
            setpointsListObj?.let {
                for(item in it){
                    when(flowSubScreenType){
                        IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_1_SETTINGS_TYPES_PAGE ->{
                            if(item.label == getString(R.string.aux_1_title)){
                                item.value  = auxSettingTypesName!!
                                this.aux1SettingID = auxSettingID
                            }
                        }
                        IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_2_SETTINGS_TYPES_PAGE ->{
                            if(item.label == getString(R.string.aux_2_title)){
                                item.value  = auxSettingTypesName!!
                                this.aux2SettingID = auxSettingID
                            }
                        }
                    }
                }
            }
            // The same list is set on the adapter again and a full refresh redraws every row.
            mainConfigAddLinkSubScreenAdapter.setGroups(setpointsListObj)
            mainConfigAddLinkSubScreenAdapter.notifyDataSetChanged()
        }
    }

    companion object {
       /**
        * "0" is the starting auxiliary setting id for a new link; request code 1 identifies picker
        * results.
        */
       private const val auxDefaultValue = "0"
        private const val startAuxOptionsActivity  = 1
    }
}
