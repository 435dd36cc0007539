/*
 * Lets the user choose which digital sensor type one input of the unit being edited (tempUnit)
 * uses, rename it, and edit that type's options: flow meter model and calibration, yearly
 * allotment and start date, recurring flag and debounce times. The choice is then returned to the
 * calling screen. onCreate reads the launch extras and loads the unit's option list for the input.
 * setRelayOptionsList turns that list into listDataHeader and listDataChild, and initViews binds
 * them to the RecyclerView adapter. The adapter callbacks and the dialogs write changes into
 * tempUnit.digitalSensors, and updateConfigAdapter then rebuilds both collections.
 * finishWithResult stores tempUnit on thisApp and returns the selection as intent extras.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.MenuItem
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.MainConfigDigitalSensorsFilterOptionsAdapter
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.views.CustomBottomSheet
import java.io.Serializable
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.CropLink
import net.renraren.wagnetmobile.dataobjects.DigitalSensor
import net.renraren.wagnetmobile.dataobjects.FlowMeter
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.PrecisionLink
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.digitalSensorType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.flowMeterType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType

/**
 * Acts as the adapter's click listener, so each row edit arrives back here through onItemClick,
 * onItemNameClick or onItemOptionsClick.
 */
class MainConfigDigitalSensorsFilterOptionsActivity : MainConfigBaseActivity(), MainConfigDigitalSensorsFilterOptionsAdapter.OnItemClickListener {

    /**
     * Holds one sensor per type offered for this input. Its entries are changed in place (alias,
     * optionalValues) and copied into tempUnit.digitalSensors at inputNum - 1.
     */
    lateinit var digitalSensorList: ArrayList<DigitalSensor>
    lateinit var mainConfigCommonAdapter: MainConfigDigitalSensorsFilterOptionsAdapter
    /**
     * DIGITAL_NONE means no type is chosen yet, so setRelayOptionsList builds only the Input group
     * and no Options group.
     */
    var selectedFilter = digitalSensorType.DIGITAL_NONE
    /**
     * Keeps the type passed at launch and is never changed. initViews compares the unit's
     * configured type against it.
     */
    var selectedTempFilter = digitalSensorType.DIGITAL_NONE
    /**
     * Updated when a flow meter model is picked in the bottom sheet, and returned under
     * "selectedflowmeterFilter".
     */
    var selectedflowmeterType = flowMeterType.FLOW_NETAFIM
    /**
     * Holds the alias that is shown and returned. sensorTempName starts as the launch name and
     * sensorNewName holds the last typed name. isNameChanged decides which of the two onItemClick
     * restores when the type is switched.
     */
    var sensorName: String? = null
    var sensorTempName: String? = null
    var titletext: String? = null
    var sensorNewName: String? = null
    var isNameChanged: Boolean? = null
    private var usesMetricUnits = false
    /**
     * Set from options row 1 in onItemNameClick with String.toBoolean, and returned under
     * "countsleep". It is false until then.
     */
    var countsleep: Boolean? = null

    /**
     * Position received from the caller. The code subtracts 32 to get the input number and 1 more
     * for the array index, so position 35 gives input 3 and digitalSensors[2].
     */
    var digitalsensorposition = 0

    /**
     * Options map of the selected sensor inside tempUnit. setRelayOptionsList sets it only for
     * CropLink, WeatherTrac, AquaTrac and pump-controller units that have a selection.
     * showDatePickerAlert force-unwraps it, so the picker must only open after that has happened.
     */
    var tempoptionalValuesDictionary: HashMap<String, Any>? = null
    /**
     * Assigned only when the launch intent carries this extra. initViews reads it when the
     * configured type differs from the launch type, so the caller must pass it in that case.
     */
    lateinit var digitalSensorOriginalOptionalDict: HashMap<String, Any>
    var cropLinkAlias: String? = null
    /**
     * Holds the KYearselected string. "0" shows Recurring as true and limits the date picker to
     * the current year. Any other non-empty value becomes the picker's year.
     */
    var yearValue: String? = ""
    /**
     * Assigned only in initViews, and only for CropLink-family units.
     */
    lateinit var currentSensor: DigitalSensor

    override fun getLayoutResourceId(): Int =
        R.layout.activity_singleselection_filter_options

    /**
     * The order matters. The extras and digitalSensorList must be set before setRelayOptionsList
     * reads them, and initViews must run last because it binds the lists just built.
     */
    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        // Phones are locked to portrait, while tablets keep free rotation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_singleselection_filter_options)
        val extras = intent.extras
        extras?.let {
            // Both selection fields come from the same extra, and a missing key gives
            // DIGITAL_NONE.
            selectedFilter = it.getSerializable("selectedFilter") as digitalSensorType? ?: digitalSensorType.DIGITAL_NONE
            selectedTempFilter = it.getSerializable("selectedFilter") as digitalSensorType? ?: digitalSensorType.DIGITAL_NONE
            selectedflowmeterType = it.getSerializable("selectedflowmeterFilter") as flowMeterType? ?: flowMeterType.FLOW_NETAFIM
            sensorName = it.getString("sensorname")
            sensorTempName = it.getString("sensorname")
            titletext = it.getString("titletext")
            // Bundle.getInt returns 0 when the key is missing.
            digitalsensorposition = it.getInt("digitalsensorposition")
            if (intent.hasExtra("digitalSensorOriginalOptionalDict")) {
                // Unchecked cast of the serialized map. When the extra is absent the lateinit
                // field stays unassigned.
                digitalSensorOriginalOptionalDict = it.getSerializable("digitalSensorOriginalOptionalDict") as HashMap<String, Any>
            }
        }
        // Reset on every creation, so edits made before a recreation are not carried over through
        // these flags.
        countsleep = false
        isNameChanged = false
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Read from the default shared preferences and false when absent. The rows below decide
        // units through thisUnit.shouldDisplayMetricUnits instead.
        usesMetricUnits = sharedPrefs.getBoolean("usesMetricUnits", false)
        if (isThisUnitInitialized())
            // The title is set only when both titletext and thisUnit exist. The subtitle is the
            // unit's alias.
            titletext?.let { setupToolBarTileAndSubTitle(it, thisUnit.alias) }
        if (isTempUnitInitialized()) {
            // digital sensor positions are offset by 32 from the unit's input numbers
            if (tempUnit.isCropLink || tempUnit.isWeatherTrac || tempUnit.isAquaTrac || tempUnit.isValleyPumpController) {
                // CropLink, WeatherTrac, AquaTrac and pump-controller units are cast to
                // SerialUnit. Every other unit is cast to PivotController. Both calls take the
                // input number, which is the position minus 32.
                digitalSensorList = (tempUnit as SerialUnit).getDigitalSensorOptionsForInput(digitalsensorposition - 32)
            } else digitalSensorList = (tempUnit as PivotController).getDigitalSensorOptionsForInput(digitalsensorposition - 32)
        }
        setRelayOptionsList()
        initViews()
    }

    /**
     * Each child row is three strings: a label, a value, and a field type that tells the adapter
     * which widget to draw. In the Input group the value is the sensor type's toString, which
     * onItemClick matches later. The method appends to listDataHeader, so callers must clear both
     * collections first, as updateConfigAdapter does.
     */
    private fun setRelayOptionsList() {
        if (!isTempUnitInitialized()) return
        // Becomes header index 0, and the Options header, when added, becomes index 1.
        listDataHeader.add(getString(R.string.input_title))
        if (tempUnit.isPrecisionLink) {
            val items = arrayOfNulls<CharSequence>(digitalSensorList!!.size)
            for (i in digitalSensorList!!.indices) {
                items[i] = digitalSensorList!![i].getDisplayString(this)
            }
            // headerList2 holds the Input group's rows, one per offered type. headerList1 holds
            // the Options group's rows.
            val headerList2 = ArrayList<ArrayList<String>>()
            val headerList1 = ArrayList<ArrayList<String>>()
            for (i in digitalSensorList!!.indices) {
                val list2 = ArrayList<String>()
                val sensor = digitalSensorList!![i]
                list2.add(sensor.getDisplayString(this))
                list2.add(digitalSensorList!![i].type.toString())
                list2.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                headerList2.add(list2)
            }
            listDataChild[listDataHeader[0]] = headerList2
            // The list stays with only the type rows until a type is chosen.
            if (selectedFilter == digitalSensorType.DIGITAL_NONE) return

            for (i in digitalSensorList!!.indices) {
                if (selectedFilter == digitalSensorList!![i].type) {
                    val sensor = digitalSensorList!![i]
                    // Copies the current name onto the newly chosen type's sensor, so the alias
                    // follows a type change.
                    sensor.alias = sensorName
                    listDataHeader.add(getString(R.string.options_title))
                    val list2 = ArrayList<String>()
                    list2.add(getString(R.string.name_title))
                    list2.add(sensor.alias)
                    list2.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                    headerList1.add(list2)
                    listDataChild[listDataHeader[1]] = headerList1
                    // For PrecisionLink the method stops at the first sensor whose type matches.
                    return
                }
            }

        } else if (tempUnit.isCommanderVP || tempUnit.isIconLink) {
            val items = arrayOfNulls<CharSequence>(digitalSensorList!!.size)
            for (i in digitalSensorList!!.indices) {
                items[i] = digitalSensorList!![i].getDisplayString(this)
            }

            val headerList2 = ArrayList<ArrayList<String>>()
            val headerList1 = ArrayList<ArrayList<String>>()
            for (i in digitalSensorList!!.indices) {
                val list2 = ArrayList<String>()
                list2.add(digitalSensorList!![i].getDisplayString(this))
                list2.add(digitalSensorList!![i].type.toString())
                list2.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                headerList2.add(list2)
            }
            listDataChild[listDataHeader[0]] = headerList2
            if (selectedFilter == digitalSensorType.DIGITAL_NONE) return
            for (i in digitalSensorList!!.indices) {
                if (selectedFilter == digitalSensorList!![i].type) {
                    val sensor = digitalSensorList!![i]
                    sensor.alias = sensorName
                    listDataHeader.add(getString(R.string.options_title))
                    val list2 = ArrayList<String>()
                    list2.add(getString(R.string.name_title))
                    list2.add(sensor.alias)
                    list2.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                    headerList1.add(list2)
                    listDataChild[listDataHeader[1]] = headerList1
                }
            }
        } else if (tempUnit.isFieldCommander) {
            val items = arrayOfNulls<CharSequence>(digitalSensorList!!.size)
            for (i in digitalSensorList!!.indices) {
                items[i] = digitalSensorList!![i].getDisplayString(this)
            }
            val headerList2 = ArrayList<ArrayList<String>>()
            for (i in digitalSensorList!!.indices) {
                val list2 = ArrayList<String>()
                // FCV units label the hydraulic type with the pressure-switch string. The type
                // string is unchanged, so click matching still works.
                if (tempUnit.isFCV && digitalSensorList!![i].type == digitalSensorType.DIGITAL_TL_HYDRAULIC) {
                    list2.add(resources.getString(R.string.kPressureSwitchRunningSwitchClosure))
                } else {
                    list2.add(digitalSensorList!![i].getDisplayString(this))
                }
                list2.add(digitalSensorList!![i].type.toString())
                list2.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                headerList2.add(list2)
            }
            // FieldCommander units get only the Input group here, with no Options rows.
            listDataChild[listDataHeader[0]] = headerList2
        } else if (tempUnit.isCropLink || tempUnit.isWeatherTrac || tempUnit.isAquaTrac || tempUnit.isValleyPumpController) {

            // The sensor currently configured on this input, read from tempUnit at index position
            // - 32 - 1.
            val configuredSensor = tempUnit.digitalSensors[digitalsensorposition - 32 - 1]
            for (i in digitalSensorList.indices) {
                if (configuredSensor.type == digitalSensorList[i].type) {
                    // Swaps the offered entry of the same type for the configured instance, so its
                    // stored options and its subclass (such as FlowMeter) are what get shown and
                    // edited.
                    digitalSensorList.set(i, configuredSensor)
                    break
                }
            }

            val items = arrayOfNulls<CharSequence>(digitalSensorList.size)
            for (i in digitalSensorList.indices) {
                items[i] = digitalSensorList[i].getDisplayString(this)
            }
            val headerList2 = ArrayList<ArrayList<String>>()
            val headerList1 = ArrayList<ArrayList<String>>()
            for (i in digitalSensorList.indices) {
                val list2 = ArrayList<String>()
                list2.add(digitalSensorList[i].getDisplayString(this))
                list2.add(digitalSensorList[i].type.toString())
                list2.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                headerList2.add(list2)
            }
            listDataChild[listDataHeader[0]] = headerList2
            if (selectedFilter == digitalSensorType.DIGITAL_NONE) return
            for (i in digitalSensorList.indices) {
                var flowMeter: FlowMeter? = null
                if (selectedFilter == digitalSensorList[i].type) {
                    val digitalSensorUnit = digitalSensorList[i]
                    if (digitalSensorUnit.type == digitalSensorType.DIGITAL_FLOW_METER) {
                        flowMeter = digitalSensorUnit as FlowMeter
                        // Both branches read the options map from tempUnit.digitalSensors at
                        // inputNum - 1. The rows therefore show what the unit holds, not what the
                        // list entry holds.
                        tempoptionalValuesDictionary = tempUnit.digitalSensors[flowMeter.inputNum - 1].optionalValuesDictionary
                    } else {
                        digitalSensorUnit.setType(selectedFilter)
                        tempoptionalValuesDictionary = tempUnit.digitalSensors[digitalSensorUnit.inputNum - 1].optionalValuesDictionary
                    }
                    listDataHeader.add(getString(R.string.options_title))
                    val list2 = ArrayList<String>()
                    list2.add(getString(R.string.name_title))
                    // When no alias is stored, WeatherTrac falls back to the bare digital_title
                    // string. Other units append a space and i + 1, the entry's place in the
                    // option list, so the third entry shows digital_title followed by " 3".
                    if (tempUnit.isWeatherTrac) {
                        list2.add(tempoptionalValuesDictionary!![getString(R.string.kAlias)] as? String ?: resources.getString(R.string.digital_title))
                    } else {
                        list2.add(tempoptionalValuesDictionary!![getString(R.string.kAlias)] as? String
                                ?: resources.getString(R.string.digital_title) + " " + (i + 1))
                    }
                    list2.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                    headerList1.add(list2)

                    if (digitalSensorUnit.type == digitalSensorType.DIGITAL_FLOW_METER) {

                        //list 1 trackflow type
                        val innerD = tempoptionalValuesDictionary!![getString(R.string.kInnerd)] as? Int ?: 1
                        val tmpflowtype = flowMeter!!.assignFlowMeterType(innerD)
                        val list3 = ArrayList<String>()
                        list3.add(getString(R.string.flow_type_label))
                        list3.add(tmpflowtype.toString(this))
                        list3.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                        headerList1.add(list3)

                        val list4 = ArrayList<String>()
                        // df0 groups thousands with no decimals for whole-number allotments. df3
                        // keeps three decimals for converted ones.
                        val df0 = DecimalFormat("#,##0")
                        val df3 = DecimalFormat("#,##0.000")

                        var tmpString = englishUnitType.ENGLISH_UNIT_GALLON.toString(this).trim()

                        // The metric choice comes from thisUnit, not from the stored preference.
                        // The label and the unit suffix change together.
                        if (isThisUnitInitialized() && thisUnit.shouldDisplayMetricUnits()) {
                            tmpString = metricUnitType.METRIC_UNIT_CUBIC_METER.toString(this).trim()
                            list4.add(metricUnitType.METRIC_UNIT_CUBIC_METER.toTitle(this) + " " + getString(R.string.yearly_gallons_allotment_label))
                        } else {
                            list4.add(englishUnitType.ENGLISH_UNIT_GALLON.toTitle(this) + " " + getString(R.string.yearly_gallons_allotment_label))
                        }

                        // The stored allotment defaults to 0. getYearlyAllotment returns the Int
                        // unchanged in English units, so a stored 12000 becomes "12,000" followed
                        // by the gallon string. A converted Double goes through df3 instead.
                        val flowDoubleValue: Any = getYearlyAllotment(tempoptionalValuesDictionary!![getString(R.string.kYearAllotment)] as? Int ?: 0)
                        if (flowDoubleValue is Int) {
                            list4.add(df0.format(flowDoubleValue.toInt()) + " " + tmpString)
                        } else if (flowDoubleValue is Double) {
                            list4.add(df3.format(flowDoubleValue.toDouble()) + " " + tmpString)
                        }
                        list4.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        headerList1.add(list4)

                        // The Recurring toggle exists only on CropLink. A stored year of "0" shows
                        // true, and any other value or a missing key shows false.
                        if (tempUnit.isCropLink) {
                            val list5 = ArrayList<String>()
                            list5.add(getString(R.string.recurring_title))
                            if (tempoptionalValuesDictionary!!.containsKey(getString(R.string.KYearselected))) {
                                yearValue = tempoptionalValuesDictionary!![getString(R.string.KYearselected)] as String?
                                if (yearValue == "0") list5.add(getString(R.string.true_title)) else list5.add(getString(R.string.false_title))
                            } else {
                                list5.add(getString(R.string.false_title))
                            }
                            list5.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(this))
                            headerList1.add(list5)
                        }

                        //Yearly Start Date
                        val dateFormatter = SimpleDateFormat("MM/dd", Locale.getDefault())
                        // The start date shows only month and day in the unit's timezone. When
                        // kYearStart is missing, currentDate (the first day of the year) is shown.
                        dateFormatter.timeZone = tempUnit.timezone
                        val list5 = ArrayList<String>()
                        list5.add(getString(R.string.yearly_start_date_label))
                        if (tempoptionalValuesDictionary!!.containsKey(getString(R.string.kYearStart))) {
                            list5.add(dateFormatter.format(tempoptionalValuesDictionary!![getString(R.string.kYearStart)] as? Date))
                        } else list5.add(dateFormatter.format(currentDate))
                        list5.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                        headerList1.add(list5)
                    }

                    // Only the wind-speed, tipping-bucket and ET-gage pulse types get debounce
                    // rows. Each value is in milliseconds and defaults to 0, so a stored 50 reads
                    // "50 ms".
                    if (digitalSensorUnit.type == digitalSensorType.DIGITAL_DAVIS_WIND_SPEED || digitalSensorUnit.type == digitalSensorType.DIGITAL_TIPPING_BUCKET || digitalSensorUnit.type == digitalSensorType.DIGITAL_ET_GAGE) {

                        val debounceUp = ArrayList<String>()
                        debounceUp.add(getString(R.string.debounce_on_title))

                        var tmpString = ""

                        tmpString = (tempoptionalValuesDictionary!![getString(R.string.kDebounceOn)] as? Int ?: 0).toString() + " ms"
                        debounceUp.add(tmpString)
                        debounceUp.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        headerList1.add(debounceUp)

                        val debounceDown = ArrayList<String>()
                        debounceDown.add(getString(R.string.debounce_off_title))
                        tmpString = (tempoptionalValuesDictionary!![getString(R.string.kDebounceOff)] as? Int ?: 0).toString() + " ms"
                        debounceDown.add(tmpString)
                        debounceDown.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        headerList1.add(debounceDown)
                    }

                    // Group 1 is assigned only after all of its rows are added, inside the
                    // matching iteration.
                    listDataChild[listDataHeader[1]] = headerList1
                }
            }
        }
    }

    /**
     * Treats the stored value as gallons and converts it to cubic meters only when thisUnit
     * displays metric. It returns Any because the caller picks the number format by checking Int
     * or Double.
     */
    fun getYearlyAllotment(allotmentValue: Int): Any {
        if (isThisUnitInitialized() && thisUnit.shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(allotmentValue, englishUnitType.ENGLISH_UNIT_GALLON, metricUnitType.METRIC_UNIT_CUBIC_METER)
        } else {
            return allotmentValue
        }
    }

    /**
     * Fallback start date for the options row: today's calendar with day-of-year set to 1 and the
     * hour, minute, second and millisecond fields zeroed, in the device timezone.
     */
    private val currentDate: Date
        get() {
            val calendar = Calendar.getInstance()
            calendar[Calendar.DAY_OF_YEAR] = 1
            calendar[Calendar.HOUR] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            return calendar.time
        }

    /**
     * Opens a date dialog preset from kYearStart and limited to an allowed year range. OK sends
     * the chosen date through onItemOptionsClick under kYearStart, which stores it and rebuilds
     * the list.
     */
    fun showDatePickerAlert() {
        if (!isTempUnitInitialized()) return
        val builder = AlertDialog.Builder(this, R.style.agsense_alert_dialog_style)
        val inflater = layoutInflater
        builder.setTitle(getString(R.string.year_start_date_title))
        val dialogView = inflater.inflate(R.layout.dialog_date_picker, null)
        val datePicker = dialogView.findViewById<DatePicker>(R.id.datePicker1)
        val descView = dialogView.findViewById<TextView>(R.id.textView1)
        descView.text = getString(R.string.year_start_date_message)

        // The substrings below assume two-digit month and day. A formatted "04/15/..." gives month
        // 4, which becomes 3 for the DatePicker because its months count from zero.
        val dateFormatter = SimpleDateFormat("MM/dd/YYYY", Locale.getDefault())
        dateFormatter.timeZone = tempUnit.timezone

        // The current year is read before the timezone is switched and then set back, so the
        // unit's timezone cannot move the year.
        val d = Calendar.getInstance()
        val thisYear = d[Calendar.YEAR]
        d.timeZone = tempUnit.timezone
        d[Calendar.YEAR] = thisYear

        val optionalDict = tempoptionalValuesDictionary!!

        if (optionalDict.containsKey(getString(R.string.kYearStart))) {
            val temp = dateFormatter.format(optionalDict[getString(R.string.kYearStart)])
            val month = temp.substring(0, 2)
            val day = temp.substring(3, 5)
            val year = yearValue

            // A stored year that is not empty and not "0" is used for the picker. Otherwise the
            // current year is used with the stored month and day.
            if(year != null && year.length>0 && year != "0")
            {
                datePicker.updateDate(yearValue!!.toInt(), month.toInt() -1, day.toInt())
            } else {
                datePicker.updateDate(d.get(Calendar.YEAR), month.toInt() -1, day.toInt())
            }
        } else {
            datePicker.updateDate(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH))
        }

        // CropLink in recurring mode ("0") is limited to January 1 through December 31 of the
        // current year. Otherwise the range spans the unit's configured years.
        if (tempUnit.isCropLink) {
            if (yearValue == "0") {
                val minCal = Calendar.getInstance()
                minCal.timeZone = tempUnit.timezone
                minCal.set(Calendar.MONTH, Calendar.JANUARY)
                minCal.set(Calendar.DAY_OF_MONTH, 1)
                val maxCal = Calendar.getInstance()
                maxCal.timeZone = tempUnit.timezone
                maxCal.set(Calendar.MONTH, Calendar.DECEMBER)
                maxCal.set(Calendar.DAY_OF_MONTH, 31)
                datePicker.minDate = minCal.timeInMillis
                datePicker.maxDate = maxCal.timeInMillis
            } else {

                // configured years run from newest (first) to oldest (last)
                val tmpspinnersyear = (tempUnit as CropLink).configYear
                var str_Maxyear = ""
                var str_Minyear = ""

                // With an empty configYear both strings stay empty, and the toInt calls below then
                // throw NumberFormatException.
                if (tmpspinnersyear.size > 0) {
                    str_Maxyear = tmpspinnersyear.get(0)
                    str_Minyear = tmpspinnersyear.get(tmpspinnersyear.size - 1)
                }

                val min = Calendar.getInstance()
                // Sets year, month and day together. The first configured year is the maximum and
                // the last one is the minimum, built in the device timezone.
                min[str_Minyear.toInt(), Calendar.JANUARY] = 1
                datePicker.minDate = min.timeInMillis

                val max = Calendar.getInstance()
                max[str_Maxyear.toInt(), Calendar.DECEMBER] = 31
                datePicker.maxDate = max.timeInMillis

            }
        } else {
            // Units other than CropLink may only pick a date within the current year, in the
            // unit's timezone.
            val minCal = Calendar.getInstance()
            minCal.timeZone = tempUnit.timezone
            minCal.set(Calendar.MONTH, Calendar.JANUARY)
            minCal.set(Calendar.DAY_OF_MONTH, 1)
            val maxCal = Calendar.getInstance()
            maxCal.timeZone = tempUnit.timezone
            maxCal.set(Calendar.MONTH, Calendar.DECEMBER)
            maxCal.set(Calendar.DAY_OF_MONTH, 31)
            datePicker.minDate = minCal.timeInMillis
            datePicker.maxDate = maxCal.timeInMillis
        }

        // Builds the date from the picker's fields in the unit's timezone. The time of day stays
        // at the moment OK is pressed.
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, which ->
            val simpleDateFormat = SimpleDateFormat("MM/dd/YYYY", Locale.US)
            simpleDateFormat.timeZone = tempUnit.timezone
            val cal = Calendar.getInstance()
            cal.timeZone = tempUnit.timezone
            cal[Calendar.YEAR] = datePicker.year
            cal[Calendar.MONTH] = datePicker.month
            cal[Calendar.DAY_OF_MONTH] = datePicker.dayOfMonth
            onItemOptionsClick(getString(R.string.kYearStart), cal.time)
        }

        // Cancel closes the dialog and stores nothing.
        builder.setNegativeButton(resources.getString(R.string.cancel)) { dialog, which -> }

        builder.setView(dialogView)
        val dialog = builder.create()
        dialog.show()

    }

    /**
     * For CropLink-family units, when the type the unit has configured differs from the launch
     * type, that type's stored sensor gets its options map refilled from
     * digitalSensorOriginalOptionalDict. It then replaces the matching list entry and the tempUnit
     * slot. This clears the map of the object held in thisUnit in place before copying. Afterwards
     * the RecyclerView is bound to the lists built in onCreate.
     */
    private fun initViews() {

        if (isThisUnitInitialized() && isTempUnitInitialized() && (thisUnit.isCropLink || thisUnit.isWeatherTrac || thisUnit.isAquaTrac || tempUnit.isValleyPumpController)) {
            currentSensor = thisUnit.digitalSensors[digitalsensorposition - 32 - 1]
            if (currentSensor.type != selectedTempFilter) {
                for (i in digitalSensorList.indices) {
                    if (currentSensor.type == digitalSensorList[i].type) {
                        val freshSensor: DigitalSensor
                        if (currentSensor.type == digitalSensorType.DIGITAL_FLOW_METER) {
                            val flowMeterUnit = currentSensor as FlowMeter
                            freshSensor = thisUnit.digitalSensors[flowMeterUnit.inputNum - 1]
                        } else {
                            freshSensor = thisUnit.digitalSensors[currentSensor.inputNum - 1]
                        }
                        freshSensor.optionalValuesDictionary.clear()
                        freshSensor.optionalValuesDictionary.putAll(digitalSensorOriginalOptionalDict)
                        digitalSensorList.set(i, freshSensor)
                        tempUnit.digitalSensors[currentSensor.inputNum - 1] = freshSensor
                        break
                    }
                }
            }
        }

        // The adapter receives the same header list and map instances. updateConfigAdapter refills
        // those instances and calls setGroups again.
        findViewById<RecyclerView>(R.id.filter_recyclerView).layoutManager = LinearLayoutManager(this)
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        divider.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        findViewById<RecyclerView>(R.id.filter_recyclerView).addItemDecoration(divider)
        mainConfigCommonAdapter = MainConfigDigitalSensorsFilterOptionsAdapter(this)
        mainConfigCommonAdapter.setGroups(listDataHeader, listDataChild)

        mainConfigCommonAdapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.filter_recyclerView).adapter = mainConfigCommonAdapter
    }

    /**
     * assignRelayCommandType is the type string from the clicked Input row. It is matched against
     * each offered type to set selectedFilter. The list is rebuilt at the end, so the Options
     * group for the new type appears.
     */
    override fun onItemClick(childpositon: Int, assignRelayCommandType: String) {
        if (!isTempUnitInitialized()) return
        if (tempUnit.isPrecisionLink) {

            for (i in digitalSensorList.indices) {
                if (digitalSensorList[i].type.toString() == assignRelayCommandType) {
                    val sensor = digitalSensorList[i]
                    selectedFilter = digitalSensorList[i].type
                    // Restores the typed name if the user edited one, otherwise the launch name,
                    // so renaming survives switching between types.
                    if (isNameChanged!!) sensorName = sensorNewName else sensorName = sensorTempName
                    // Choosing a flow meter opens the model sheet. The list is rebuilt right away
                    // and again when the option chain commits.
                    if (sensor.type == digitalSensorType.DIGITAL_FLOW_METER) showFlowMeterDialog(sensor as FlowMeter)

                }
            }
        } else if (tempUnit.isCommanderVP || tempUnit.isIconLink) {

            for (i in digitalSensorList.indices) {
                if (digitalSensorList[i].type.toString() == assignRelayCommandType) {
                    val sensor = digitalSensorList[i]
                    selectedFilter = digitalSensorList[i].type
                    if (isNameChanged!!) sensorName = sensorNewName else sensorName = sensorTempName
                    if (sensor.type == digitalSensorType.DIGITAL_FLOW_METER) showFlowMeterDialog(sensor as FlowMeter)

                }
            }
        } else if (tempUnit.isFieldCommander) {

            for (i in digitalSensorList.indices) {
                if (digitalSensorList[i].type.toString() == assignRelayCommandType) {
                    selectedFilter = digitalSensorList[i].type
                    if (isNameChanged!!) sensorName = sensorNewName else sensorName = sensorTempName
                }
            }
        } else if (tempUnit.isCropLink || tempUnit.isWeatherTrac || tempUnit.isAquaTrac || tempUnit.isValleyPumpController) {

            // CropLink-family units put the chosen type's sensor object straight into the unit's
            // slot at inputNum - 1, so the unit switches type on the click itself.
            for (i in digitalSensorList.indices) {
                if (digitalSensorList[i].type.toString() == assignRelayCommandType) {
                    selectedFilter = digitalSensorList[i].type
                    val sensor = digitalSensorList[i]
                    tempUnit.digitalSensors[sensor.inputNum - 1] = sensor
                }
            }
        }

        updateConfigAdapter()
    }

    /**
     * childPosition 0 is the name row, and resname is the new alias. childPosition 1 is read as a
     * boolean flag. For PrecisionLink, CommanderVP, IconLink and FieldCommander the changed sensor
     * is written back into tempUnit. Other unit types only get the rebuild.
     */
    override fun onItemNameClick(childPosition: Int, resname: String) {
        if (!isTempUnitInitialized()) return
        if (tempUnit.isPrecisionLink) {

            for (i in digitalSensorList.indices) {
                if (digitalSensorList[i].type == selectedFilter) {
                    val sensor = digitalSensorList[i]
                    selectedFilter = digitalSensorList[i].type
                    when (childPosition) {
                        0 -> {
                            // Updating sensorTempName and sensorNewName together keeps the new
                            // name when onItemClick later restores a name.
                            isNameChanged = true
                            sensorName = resname
                            sensorNewName = sensorName
                            sensorTempName = sensorName

                            sensor.alias = sensorName
                        }
                        1 -> {
                            // String.toBoolean is true only for "true", ignoring case. Any other
                            // text gives false.
                            countsleep = resname.toBoolean()
                            // Replaces optionalValues with a one-element array that holds only
                            // this flag.
                            sensor.optionalValues = arrayOfNulls<Any>(1)
                            sensor.optionalValues[0] = countsleep
                        }
                    }
                    tempUnit.digitalSensors[sensor.inputNum - 1] = sensor
                }
            }
        } else if (tempUnit.isCommanderVP || tempUnit.isIconLink) {

            for (i in digitalSensorList.indices) {
                if (digitalSensorList[i].type == selectedFilter) {
                    val sensor = digitalSensorList[i]
                    when (childPosition) {
                        0 -> {
                            isNameChanged = true
                            sensorName = resname
                            sensorNewName = sensorName
                            sensorTempName = sensorName

                            sensor.alias = sensorName
                        }
                        1 -> {
                            countsleep = resname.toBoolean()
                            sensor.optionalValues = arrayOfNulls<Any>(1)
                            sensor.optionalValues[0] = countsleep
                        }
                    }
                    tempUnit.digitalSensors[sensor.inputNum - 1] = sensor
                }
            }
        } else if (tempUnit.isFieldCommander) {

            for (i in digitalSensorList.indices) {
                if (digitalSensorList[i].type == selectedFilter) {
                    val sensor = digitalSensorList[i]
                    when (childPosition) {
                        0 -> {
                            isNameChanged = true
                            sensorName = resname
                            sensorNewName = sensorName
                            sensorTempName = sensorName

                            sensor.alias = sensorName
                        }
                        1 -> {
                            countsleep = resname.toBoolean()
                            sensor.optionalValues = arrayOfNulls<Any>(1)
                            sensor.optionalValues[0] = countsleep
                        }
                    }
                    tempUnit.digitalSensors[sensor.inputNum - 1] = sensor
                }
            }
        }
        updateConfigAdapter()
    }

    /**
     * Sets resKey to resValue in the options map of the selected sensor's slot in tempUnit. A
     * missing key is added and an existing one is replaced. Both date edits and other option edits
     * arrive here, followed by a list rebuild.
     */
    override fun onItemOptionsClick(resKey: String, resValue: Any) {
        if (!isTempUnitInitialized()) return
        for (i in digitalSensorList.indices) {
            if (digitalSensorList[i].type == selectedFilter) {
                val sensor = digitalSensorList[i]
                val possibleFlowMeterUnit: DigitalSensor = if (sensor.type == digitalSensorType.DIGITAL_FLOW_METER) {
                    val flowMeterUnit = sensor as FlowMeter
                    tempUnit.digitalSensors[flowMeterUnit.inputNum - 1]
                } else {
                    tempUnit.digitalSensors[sensor.inputNum - 1]
                }
                if (possibleFlowMeterUnit.optionalValuesDictionary.containsKey(resKey)) {
                    possibleFlowMeterUnit.optionalValuesDictionary.replace(resKey, resValue)
                } else {
                    possibleFlowMeterUnit.optionalValuesDictionary.put(resKey, resValue)
                }
                tempUnit.digitalSensors[sensor.inputNum - 1] = possibleFlowMeterUnit

            }
        }
        updateConfigAdapter()
    }

    /**
     * Lists the flow meter models the unit allows for this input in a bottom sheet. PrecisionLink
     * and CommanderVP or IconLink supply the list. Any other unit gets an empty list, so the sheet
     * shows no items.
     */
    fun showFlowMeterDialog(thisSensor: FlowMeter) {
        if (!isTempUnitInitialized()) return
        val flowMeterOptions: ArrayList<FlowMeter>
        if (tempUnit.isPrecisionLink) {
            flowMeterOptions = (tempUnit as PrecisionLink).getFlowMeterOptionsForInput(thisSensor.inputNum)
        } else if (tempUnit.isCommanderVP || tempUnit.isIconLink) {
            flowMeterOptions = (tempUnit as CommanderVP).getFlowMeterOptionsForInput(thisSensor.inputNum)
        } else flowMeterOptions = ArrayList()
        val items = arrayOfNulls<CharSequence>(flowMeterOptions.size)
        for (i in flowMeterOptions.indices) {
            items[i] = flowMeterOptions[i].flowType.toString(this)
        }

        var flowTypeIdx = flowMeterOptions.size - 1
        val possibleFlowMeterUnit = tempUnit.digitalSensors[thisSensor.inputNum - 1]
        if (possibleFlowMeterUnit is FlowMeter) {
            for (i in flowMeterOptions.indices) {
                if (possibleFlowMeterUnit.flowType == flowMeterOptions[i].flowType) {
                    flowTypeIdx = i
                }
            }
        }

        // Picking a model hides the sheet, sets that model on thisSensor, records it for the
        // result, and starts the options chain at section 0.
        val sheetDialog = CustomBottomSheet(this, R.style.CustomBottomSheetDialogTheme)
        for(i in flowMeterOptions.indices)
        {
            val dialogView = sheetDialog!!.addSelectionItem(items[i].toString())
            dialogView.setOnClickListener {
                sheetDialog!!.hide()
                    thisSensor.setFlowMeterType(flowMeterOptions[i].flowType)
                    selectedflowmeterType = flowMeterOptions[i].flowType
                showFlowOptionsDialog(thisSensor, 0)
            }

        }
        sheetDialog!!.show()
    }

    /**
     * section counts from zero, while the sensor's title and option methods take section + 1.
     * AG2000HF and EA_631 use single-choice lists for every section but the last, and return at
     * the last. Other models get a numeric entry only at section 0, and any later section shows
     * nothing.
     */
    fun showFlowOptionsDialog(thisSensor: FlowMeter, section: Int) {
        if (!isTempUnitInitialized()) return

        val possibleFlowMeterUnit = tempUnit.digitalSensors[thisSensor.inputNum - 1]


        val context = this
        val builder = AlertDialog.Builder(context, R.style.agsense_alert_dialog_style)
        builder.setTitle(thisSensor.getOptionsTitleForSection(section + 1))

        if ((thisSensor.flowType == flowMeterType.FLOW_SEAMETRICS_AG2000HF || thisSensor.flowType == flowMeterType.FLOW_MCCROMETER_EA_631) && section < thisSensor.numOptionsSections - 1) {
            val optionsArray = thisSensor.getOptionalValueDisplayArrayForSection(section + 1)
            var trackThisSensor: FlowMeter
            // Preselects from the unit's stored sensor when it already has the same model, and
            // otherwise from thisSensor's own values.
            if (possibleFlowMeterUnit is FlowMeter && possibleFlowMeterUnit.flowType == thisSensor.flowType) trackThisSensor = possibleFlowMeterUnit else trackThisSensor = thisSensor
            var checkedOption = 0
            when (trackThisSensor.flowType) {
                flowMeterType.FLOW_SEAMETRICS_AG2000HF -> for (i in optionsArray.indices) {
                    // Strips every character except digits and dots, so a label such as "4 in"
                    // compares as 4 against optionalValues[0].
                    val str = (optionsArray[i] as String).replace("[^0-9.]".toRegex(), "")
                    if (str.toInt() == trackThisSensor.optionalValues[0] as Int) {
                        checkedOption = i
                    }
                }
                flowMeterType.FLOW_MCCROMETER_EA_631 -> if (section == 0) {
                    for (i in optionsArray.indices) {
                        val str = (optionsArray[i] as String).replace("[^0-9.]".toRegex(), "")
                        // The stored value may be an Int or a Double, so the comparison matches
                        // whichever type is held.
                        val matchesStoredValue: Boolean = if (trackThisSensor.optionalValues[0] is Int) {
                            str.toInt() == trackThisSensor.optionalValues[0] as Int
                        } else {
                            Utils.toDouble(str) == trackThisSensor.optionalValues[0] as Double
                        }
                        if (matchesStoredValue) {
                            checkedOption = i
                        }
                    }
                } else if (section == 1) {
                    for (i in optionsArray.indices) {
                        // Section 1 stores a 1-based position. A stored 2 therefore preselects the
                        // second item, index 1.
                        val matchesStoredValue: Boolean = if (trackThisSensor.optionalValues[1] is Int) {
                            i + 1 == trackThisSensor.optionalValues[1] as Int
                        } else {
                            (i + 1).toDouble() == trackThisSensor.optionalValues[1] as Double
                        }
                        if (matchesStoredValue) {
                            checkedOption = i
                        }
                    }
                }
                else -> {
                }
            }
            builder.setSingleChoiceItems(optionsArray, checkedOption) { dialog, which -> }
            builder.setPositiveButton(getString(R.string.ok)) { dia, which ->
                val selectedPos = (dia as AlertDialog).listView.checkedItemPosition
                when (thisSensor.flowType) {
                    flowMeterType.FLOW_SEAMETRICS_AG2000HF -> {
                        val str = (optionsArray[selectedPos] as String).replace("[^0-9.]".toRegex(), "")
                        val strInt = str.toInt()
                        thisSensor.optionalValues[0] = strInt
                    }
                    flowMeterType.FLOW_MCCROMETER_EA_631 -> if (section == 0) {
                        val str = (optionsArray[selectedPos] as String).replace("[^0-9.]".toRegex(), "")
                        val strInt = str.toInt()
                        thisSensor.optionalValues[0] = strInt
                    } else if (section == 1) {
                        thisSensor.optionalValues[1] = selectedPos + 1
                    }
                    else -> {
                    }
                }

                // With numOptionsSections = 3 the chain runs section 0, then section 1, then
                // commits, because 2 < 2 fails. The commit stores thisSensor in tempUnit and
                // rebuilds the list.
                if (section + 1 < thisSensor.numOptionsSections - 1) {
                    showFlowOptionsDialog(thisSensor, section + 1)
                } else {
                    tempUnit.digitalSensors[thisSensor.inputNum - 1] = thisSensor
                    updateConfigAdapter()
                }
            }
            builder.setNegativeButton(getString(R.string.cancel)) { dialog, which -> }
            val dialog = builder.create()
            dialog.show()
        } else if ((thisSensor.flowType == flowMeterType.FLOW_SEAMETRICS_AG2000HF || thisSensor.flowType == flowMeterType.FLOW_MCCROMETER_EA_631) && section >= thisSensor.numOptionsSections - 1) {
            return
        } else if (section == 0) {

            val optionsArray = thisSensor.getOptionalValueDisplayArrayForSection(section + 1)


            val dialogLayout = LinearLayout(context)
            dialogLayout.orientation = LinearLayout.VERTICAL
            dialogLayout.gravity = Gravity.CENTER_HORIZONTAL

            val instructionsView = TextView(context)
            instructionsView.setPadding(10, 10, 10, 10)
            instructionsView.gravity = Gravity.CENTER

            instructionsView.text = thisSensor.optionsInstructions
            val editText = EditText(context)
            // Accepts digits with a decimal point and no sign.
            editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            val df = DecimalFormat("#,##0.0")
            var hintstr = df.format(0.0)
            // The hint shows the stored value when the unit already has this model, and "0.0"
            // otherwise. An OK with an empty field then keeps that hint value.
            if (possibleFlowMeterUnit is FlowMeter && possibleFlowMeterUnit.flowType == thisSensor.flowType && possibleFlowMeterUnit.optionalValues[0] != null) {
                val value = possibleFlowMeterUnit.optionalValues[0] as Double
                hintstr = df.format(value)
            }

            editText.hint = hintstr
            editText.setHintTextColor(ContextCompat.getColor(context, R.color.valley_gray_color))
            editText.setTextColor(ContextCompat.getColor(context, R.color.agsense_dark_text_color))

            val inputLabel = TextView(context)
            inputLabel.text = optionsArray[0]
            inputLabel.setPadding(10, 0, 0, 5)
            dialogLayout.addView(instructionsView)
            dialogLayout.addView(inputLabel)
            dialogLayout.addView(editText)

            builder.setView(dialogLayout)
            builder.setPositiveButton(getString(R.string.ok)) { dialog, which -> }
            builder.setNegativeButton(getString(R.string.cancel)) { dialog, which -> }
            val dialog = builder.create()
            dialog.setOnDismissListener { dialogLayout.removeAllViews() }
            // The OK handler is replaced after the dialog is shown, so the dialog stays open
            // unless the code below dismisses it. On NumberFormatException it stays open and shows
            // a toast.
            dialog.setOnShowListener {
                val posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                posButton.setOnClickListener {
                    try {
                        var inputNum = 0.0
                        // Parses with the default locale's NumberFormat, so "1,250.5" reads 1250.5
                        // in a US locale. Input with no digits or dots falls back to the hint. A
                        // ParseException gives 0.0, and negative values are clamped to 0.
                        if (editText.text.toString().replace("[^\\d.]".toRegex(), "").isNotEmpty()) {
                            try {
                                inputNum = NumberFormat.getInstance().parse(editText.text.toString()).toDouble()
                            } catch (pe: ParseException) {
                                inputNum = 0.0
                            }

                        } else {
                            try {
                                inputNum = NumberFormat.getInstance().parse(editText.hint.toString()).toDouble()
                            } catch (pe: ParseException) {
                                inputNum = 0.0
                            }
                        }
                        if (inputNum < 0) {
                            inputNum = 0.0
                        }

                        // An empty optionalValues array leaves the entered number unstored.
                        if (thisSensor.optionalValues.isNotEmpty()) {
                            thisSensor.optionalValues[0] = inputNum
                        }
                        dialogLayout.removeAllViews()
                        dialog.dismiss()

                        // With numOptionsSections = 1 the value is committed to tempUnit at once.
                        if (section < thisSensor.numOptionsSections - 1) {
                            showFlowOptionsDialog(thisSensor, section + 1)
                        } else {

                            tempUnit.digitalSensors[thisSensor.inputNum - 1] = thisSensor
                            updateConfigAdapter()
                        }

                    } catch (e: NumberFormatException) {
                        Toast.makeText(getApplicationContext(), getString(R.string.check_values_message), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            dialog.show()
        }
    }

    /**
     * Clears and rebuilds the rows from the current state. The adapter update is posted to the
     * RecyclerView's queue, so it runs after the current click or dialog callback returns.
     */
    fun updateConfigAdapter() {
        listDataHeader.clear()
        listDataChild.clear()
        setRelayOptionsList()
        findViewById<RecyclerView>(R.id.filter_recyclerView)?.let { recyclerView ->
            recyclerView.post {
                mainConfigCommonAdapter.setGroups(listDataHeader, listDataChild)
                mainConfigCommonAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Hands tempUnit back through thisApp. The launching intent is reused as the result, so its
     * original extras come back too, with selectedFilter overwritten.
     */
    override fun finishWithResult() {
        thisApp.tempUnit = tempUnit
        intent.putExtra("selectedFilter", selectedFilter as Serializable)
        intent.putExtra("selectedflowmeterFilter", selectedflowmeterType as Serializable)
        // countsleep is set false in onCreate, so the caller receives false unless option row 1
        // changed it.
        intent.putExtra("countsleep", countsleep as Serializable?)
        intent.putExtra("sensorName", sensorName)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Shares tempUnit through thisApp before launching and passes the input number (position minus
     * 32) with request code 1.
     */
    fun callFlowTypesActivity() {
        thisApp.tempUnit = tempUnit
        val intent = Intent(this, MainConfigDigitalSensorFlowTypeOptionsActivity::class.java)
        intent.putExtra("digitalsensorposition", digitalsensorposition - 32)
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On any OK result the unit is reloaded from thisApp, since the other screen may have
        // replaced it, and the rows are rebuilt.
        if (resultCode == Activity.RESULT_OK) {
            tempUnit = thisApp.tempUnit
            updateConfigAdapter()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's home button returns the result, and super still runs afterwards.
            android.R.id.home -> finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }
}
