/*
 * Lets the user choose which analog sensor type sits on one analog input of the current unit, and
 * edit that sensor's options, on a working copy of the unit held in tempUnit. onCreate loads the
 * candidate sensors for the input into pressureSensorList. setAnalogSensorsInputOptionsList turns
 * the candidates and the selected type into a list of group titles plus a map from title to rows,
 * and initViews hands both to the RecyclerView adapter. The adapter's callbacks write into
 * tempUnit.analogSensors and then rebuild both collections through updateConfigAdapter. Back and
 * the home button both leave through finishWithResult, which stores tempUnit on the application
 * object and returns the selection, trigger values and name in the result intent.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.MainConfigAnalogSensorsType1FilterOptionsAdapter
import com.torvotor.valley365.utilities.DateTimeUtil
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.views.CustomBottomSheet
import com.torvotor.valley365.views.HelpSidebarView

import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.AnalogSensor
import net.renraren.wagnetmobile.dataobjects.AquaTrac
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.PrecisionLink
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.Analog420mAListViewDisplay
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.ListViewDisplay
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogOptionType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogSensorType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogSensorType.*
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.tankUOMEnglishUnit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.tankUOMMetricUnit
import net.renraren.wagnetmobile.utilities.AppCenterUtility

/**
 * The overriding callbacks onItemClick, onItemNameClick and onItemOptionsClick edit tempUnit and
 * then rebuild the list through updateConfigAdapter. onItemClickNavigation hands tempUnit to the
 * sub-options screen, and onHelpClick only opens the help sidebar.
 */
class MainConfigAnalogSensorsType1FilterOptionsActivity : BaseActivity(),
    MainConfigAnalogSensorsType1FilterOptionsAdapter.OnItemClickListener {

    /**
     * Group titles for the list. Index 0 is always the input group, because it is the first title
     * added after each clear; index 1, when present, is the options group for the selected type.
     * updateConfigAdapter clears and refills this list in place.
     */
    var listDataHeader = ArrayList<String?>()
    /**
     * Rows per group, keyed by the title strings in listDataHeader. Each row is a three-element
     * list: a label, the current value, and a field kind string from mainconfigSettingFiledType
     * (text view, edit text or page navigation). For input rows the value is the sensor type's
     * toString, which is what onItemClick later compares against.
     */
    var listDataChild = HashMap<String?, ArrayList<ArrayList<String?>>?>()
    /**
     * The application's current unit, taken only when it is a PivotController or a SerialUnit. It
     * supplies the action bar subtitle, the metric choice for PK ultrasonic sensors and the
     * tank-support check. Edits made on this screen go through tempUnit instead.
     */
    lateinit var thisUnit: Unit
    /**
     * Working unit that the screen edits: a copy() of thisApp.tempUnit when one exists, otherwise
     * a copy() of thisUnit. Its analogSensors slot at analogsensorposition - 25 is the sensor
     * being configured. It is put back on thisApp.tempUnit on leaving, and also before the
     * sub-options screen is opened.
     */
    lateinit var tempUnit: Unit
    lateinit var thisApp: RenraRenApplication
    lateinit var mainConfigCommonAdapter: MainConfigAnalogSensorsType1FilterOptionsAdapter
    /**
     * Overlay shown while the help sidebar is open. Tapping it dismisses the sidebar.
     */
    lateinit var blockingButton: Button
    private lateinit var sidebarView: HelpSidebarView
    /**
     * Type currently chosen for this input. It decides which option rows are built, and which
     * candidate in pressureSensorList the edit callbacks change. ANALOG_NONE leaves only the input
     * group on screen.
     */
    var selectedFilter = ANALOG_NONE
    var selectedTempFilter = ANALOG_NONE
    /**
     * Position passed in by the caller, which defaults to 0 when the extra is missing. Two indexes
     * are derived from it: minus 25 indexes tempUnit.analogSensors, and minus 24 is the argument
     * to getAnalogSensorOptionsForInput. For example, 25 reads analogSensors[0] and passes 1 for
     * the options.
     */
    var analogsensorposition: Int = 0
    var titletext: String? = null
    /**
     * Last low and high trigger values entered. They are returned to the caller as plvalue and
     * phvalue, and stay 0.0 when no trigger row was edited.
     */
    var plvalue: Double = 0.0
    var phvalue: Double = 0.0
    /**
     * Simple class name, used as the page tag of the navigation event logged in onCreate.
     */
    private val _tag: String = MainConfigAnalogSensorsType1FilterOptionsActivity::class.simpleName.toString()
    /**
     * Alias typed into a name or alias row, returned as sensorName. It starts from the sensorname
     * extra.
     */
    var sensorName: String? = null
    var sensorTempName: String? = null
    /**
     * Candidate sensors for this input, one per selectable type. setAnalogSensorsInputOptionsList
     * replaces the candidate of the unit's current type with the unit's own sensor, so that list
     * entry and the tempUnit slot refer to the same object.
     */
    lateinit var pressureSensorList: ArrayList<AnalogSensor>
    var cropLinkAlias: String? = null
    /**
     * Set by updateSensorType when a serial unit's input 1 or input 2 is given a type: true when
     * the choice is ANALOG_PK_ULTRASONIC. finishWithResult runs enableThermistor when either flag
     * is true.
     */
    private var isPkAnalog1 = false
    private var isPkAnalog2 = false
    /**
     * The thermistor's optionalValuesDictionary, captured while its rows are built and refreshed
     * by onItemOptionsClick. showDatePickerAlert presets its date from the kGddsd entry here. It
     * stays null until a thermistor row has been built.
     */
    var tempOptionalValuesDictionary: HashMap<String?, Any>? = null

    /**
     * Back presses are routed to finishWithResult, so the edited unit and the selection are
     * returned instead of simply closing the screen.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finishWithResult()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!resources.getBoolean(R.bool.isTablet)) { // Phones are locked to portrait
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_singleselection_filter_options)
        // Registered with this activity as lifecycle owner, so the callback is removed
        // automatically when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        val extras = intent.extras
        if (extras != null) {
            // The selected and initial filters are both read from the same selectedFilter extra; a
            // missing or non-type value falls back to ANALOG_NONE. sensorName and sensorTempName
            // likewise both start from the sensorname extra.
            selectedFilter = extras.getSerializable("selectedFilter") as analogSensorType? ?: ANALOG_NONE
            selectedTempFilter = extras.getSerializable("selectedFilter") as analogSensorType? ?: ANALOG_NONE
            sensorName = extras.getString("sensorname")
            sensorTempName = extras.getString("sensorname")
            titletext = extras.getString("titletext")
            analogsensorposition = extras.getInt("analogsensorposition")
        }
        // Only PivotController and SerialUnit current units are assigned to thisUnit; the two
        // branches differ only in the cast.
        thisApp = application as RenraRenApplication
        if (thisApp.currentUnit is PivotController) {
            thisUnit = thisApp.currentUnit as PivotController
        } else if (thisApp.currentUnit is SerialUnit) {
            thisUnit = thisApp.currentUnit as SerialUnit
        }
        // A pending tempUnit on the application is preferred over the current unit, so edits
        // already parked there carry into this screen. In either case the screen works on a
        // copy().
        if (thisApp.tempUnit != null) {
            tempUnit = thisApp.tempUnit.copy()
        } else {
            try {
                tempUnit = thisUnit.copy()
            } catch (ex: NullPointerException) {
            }
        }
        // Records a page-navigation event tagged with this class's simple name.
        AppCenterUtility.logEvent(
            thisApp,
            getString(R.string.kPageNavigation),
            _tag
        )
        // The title comes from the titletext extra and the subtitle from the unit's alias.
        // Home-as-up is handled in onOptionsItemSelected, which routes it to finishWithResult.
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.title = titletext
        }
        if (actionBar != null) {
            actionBar.subtitle = thisUnit.alias
        }
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true)
        }
        when {
            // Fills pressureSensorList from the unit kind. Each branch asks for the options of
            // input analogsensorposition - 24; for example, position 26 passes 2.
            tempUnit.isSerialUnit -> {
                pressureSensorList =
                    (tempUnit as SerialUnit).getAnalogSensorOptionsForInput(
                        analogsensorposition - 24
                    )
            }
            // CommanderVP and IconLink units ask for options with analogsensorposition - 24 too.
            tempUnit.isCommanderVP || tempUnit.isIconLink -> {
                // IconLink units go through the CommanderVP cast as well, the same way
                // setAnalogSensorsInputOptionsList and onItemClick treat them.
                pressureSensorList =
                    (tempUnit as CommanderVP).getAnalogSensorOptionsForInput(
                        analogsensorposition - 24
                    )
            }
            tempUnit.isPrecisionLink -> {
                pressureSensorList =
                    (tempUnit as PrecisionLink).getAnalogSensorOptionsForInput(
                        analogsensorposition - 24
                    )
            }
            else -> {}
        }
        // Order matters here. The list builder reads pressureSensorList, so that list must be
        // loaded first. initViews must come after the builder so that setGroups receives filled
        // collections.
        setAnalogSensorsInputOptionsList()
        initViews()
    }

    /**
     * Appends group titles and rows built from tempUnit and selectedFilter. The branch depends on
     * the unit kind: PrecisionLink first, then CommanderVP or IconLink, then serial units. Every
     * branch first replaces the candidate of the unit's current type with the unit's own sensor,
     * then adds one input row per candidate, and, if a type is selected, may add an options group
     * for it. The method never clears anything, so callers must empty both collections beforehand,
     * as updateConfigAdapter does.
     */
    private fun setAnalogSensorsInputOptionsList() {
        val inputArraysList: ArrayList<ArrayList<String?>> = ArrayList()
        val optiondArraysList: ArrayList<ArrayList<String?>> = ArrayList()
        // Added first so that the input rows always sit under listDataHeader[0].
        listDataHeader.add(getString(R.string.input_title))
        if (tempUnit.isPrecisionLink) {
            // The sensor configured on this input. Swapping it in for the candidate of the same
            // type makes the list show its current alias and triggers, instead of those of the
            // freshly fetched option.
            val thischoice = tempUnit.analogSensors[analogsensorposition - 25]
            val len = pressureSensorList?.size ?: 0
            for (i in 0 until len) {
                if (thischoice.type.equals(pressureSensorList?.get(i)?.type)) {
                    pressureSensorList?.set(i, thischoice)
                }
            }
            for (i in (pressureSensorList?.indices)!!) {
                val langofeachLst: MutableList<String?> = ArrayList()
                // Input row: the display name, the type string that onItemClick matches on, and a
                // read-only text field kind.
                langofeachLst.add(pressureSensorList?.get(i)?.getDisplayString(this))
                langofeachLst.add(pressureSensorList?.get(i)?.type.toString())
                langofeachLst.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                inputArraysList.add(langofeachLst as ArrayList<String?>)
            }
            listDataChild[listDataHeader[0]] = inputArraysList
            // With no type selected, only the input group exists and listDataHeader holds one
            // title.
            if (selectedFilter.equals(ANALOG_NONE)) {
                return
            }
            val sensorData = pressureSensorList?.size
            for (i in 0 until sensorData!!) {
                if (selectedFilter.equals(pressureSensorList?.get(i)?.type)) {
                    //For Options Group item and it's childitems initialization
                    val sensor = pressureSensorList?.get(i)
                    // PrecisionLink sensors get an options group only when they use triggers. Its
                    // rows are name, low trigger and high trigger, in the order that
                    // onItemNameClick's positions 0, 1 and 2 handle.
                    if (sensor?.usesTriggers() == true) {
                        listDataHeader.add(getString(R.string.options_title))
                        var childItem: ArrayList<String?> = ArrayList()
                        childItem.add(getString(R.string.name_title))
                        childItem.add(sensor.alias)
                        childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        optiondArraysList.add(childItem)
                        childItem = ArrayList()
                        childItem.add(getString(R.string.low_trigger_title))
                        childItem.add(sensor.getTriggerDisplayString(this, true))
                        childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        optiondArraysList.add(childItem)
                        childItem = ArrayList()
                        childItem.add(getString(R.string.high_trigger_title))
                        childItem.add(sensor.getTriggerDisplayString(this, false))
                        childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        optiondArraysList.add(childItem)
                        listDataChild[listDataHeader[1]] = optiondArraysList
                        // The scan stops at the first candidate whose type matches the selection,
                        // whether or not any rows were added.
                        return
                    }
                    return
                }
            }
        } else if (tempUnit.isCommanderVP || tempUnit.isIconLink) {
            // Same steps as the PrecisionLink branch, with IconLink units also read through the
            // CommanderVP type.
            val commanderVP = tempUnit as CommanderVP
            val thischoice = tempUnit.analogSensors[analogsensorposition - 25]
            val len = pressureSensorList?.size ?: 0
            for (i in 0 until len) {
                if (thischoice.type.equals(pressureSensorList?.get(i)?.type)) {
                    pressureSensorList?.set(i, thischoice)
                }
            }
            for (i in (pressureSensorList?.indices)!!) {
                val langofeachLst: MutableList<String?> = ArrayList()
                langofeachLst.add(pressureSensorList?.get(i)?.getDisplayString(this))
                langofeachLst.add(pressureSensorList?.get(i)?.type.toString())
                langofeachLst.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                inputArraysList.add(langofeachLst as ArrayList<String?>)
            }
            listDataChild[listDataHeader[0]] = inputArraysList
            if (selectedFilter.equals(ANALOG_NONE)) {
                return
            }
            val sensorData = pressureSensorList?.size
            for (i in 0 until sensorData!!) {
                if (selectedFilter.equals(pressureSensorList?.get(i)?.type)) {
                    //For Options Group item and it's childitems initialization
                    val sensorType = pressureSensorList?.get(i)

                    // Building the list also stores the matching candidate in the unit's slot.
                    // Because commanderVP is tempUnit cast, every rebuild for these units writes
                    // the selected candidate into the working unit.
                    commanderVP.analogSensors[analogsensorposition - 25] = sensorType!!

                    if (commanderVP.analogSensors[analogsensorposition - 25].usesTriggers()) {
                        listDataHeader.add(getString(R.string.options_title))
                        var childItem: ArrayList<String?> = ArrayList()
                        childItem.add(getString(R.string.name_title))
                        childItem.add(sensorType.alias)
                        if (selectedFilter.equals(ANALOG_NONE)) {
                            childItem.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                        } else {
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        }
                        optiondArraysList.add(childItem)
                        childItem = ArrayList()
                        childItem.add(getString(R.string.low_trigger_title))
                        if (selectedFilter.equals(ANALOG_NONE)) {
                            childItem.add(sensorType.getTriggerDisplayString(this, true))
                            childItem.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                        } else {
                            childItem.add(sensorType.getTriggerDisplayString(this, true))
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        }
                        optiondArraysList.add(childItem)
                        childItem = ArrayList()
                        childItem.add(getString(R.string.high_trigger_title))
                        if (selectedFilter.equals(ANALOG_NONE)) {
                            childItem.add(sensorType.getTriggerDisplayString(this, false))
                            childItem.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                        } else {
                            childItem.add(sensorType.getTriggerDisplayString(this, false))
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        }
                        optiondArraysList.add(childItem)
                        listDataChild[listDataHeader[1]] = optiondArraysList
                        return
                    }
                    return
                }
            }
        } else if (tempUnit.isSerialUnit) {
            // Serial units build the largest options groups. Rows vary by sensor type, and
            // onItemNameClick's position numbers depend on the exact order they are added below.
            val sensor = tempUnit.analogSensors[analogsensorposition - 25]
            val len = pressureSensorList?.size ?: 0
            for (i in 0 until len) {
                if (sensor.type.equals(pressureSensorList?.get(i)?.type)) {
                    pressureSensorList!![i] = sensor
                }
            }
            // Input group and its child items
            for (i in (pressureSensorList?.indices)!!) {
                val langofeachLst: MutableList<String?> = ArrayList()
                // On WeatherTrac units, the barometric pressure candidate is labelled with a fixed
                // resource title instead of its own display string.
                if (tempUnit.isWeatherTrac && pressureSensorList!![i].type.equals(
                        ANALOG_BAROMETRIC_PRESSURE
                    )
                ) {
                    langofeachLst.add(
                        resources.getString(R.string.barometric_pressure_sensor_title)
                    )
                } else {
                    langofeachLst.add(pressureSensorList?.get(i)?.getDisplayString(this))
                }
                langofeachLst.add(pressureSensorList?.get(i)?.type.toString())
                langofeachLst.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                inputArraysList.add(langofeachLst as ArrayList<String?>)
            }
            listDataChild[listDataHeader[0]] = inputArraysList
            if (selectedFilter.equals(ANALOG_NONE)) {
                return
            }
            // For serial units, the options title is added for any selected type, before it is
            // known which rows will follow.
            listDataHeader.add(getString(R.string.options_title))
            val sensorData = pressureSensorList?.size
            for (i in 0 until sensorData!!) {
                if (selectedFilter.equals(pressureSensorList?.get(i)?.type)) {
                    val currSensor = pressureSensorList[i]
                    // Every type except the two tank types starts with a name row at position 0.
                    // The tank types put their alias row further down, which shifts all their
                    // later positions.
                    if (currSensor?.type != ANALOG_420_MA_TANK
                        && currSensor?.type != ANALOG_TANK_MONITOR
                    ) {
                        var childItem: ArrayList<String?> = ArrayList()
                        childItem.add(getString(R.string.name_title))
                        childItem.add(currSensor.alias)
                        childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        optiondArraysList.add(childItem)
                    }
                    //For Options Group item and it's childitems initialization
                    if (currSensor?.usesTriggers() == true) {
                        // PK ultrasonic sensors take their measurement system from thisUnit's
                        // metric setting before the range rows below are formatted.
                        if (currSensor.type == ANALOG_PK_ULTRASONIC) {
                            currSensor.preferredMeasurementType =
                                if (thisUnit.shouldDisplayMetricUnits()) MEASUREMENT_SYSTEM_METRIC else MEASUREMENT_SYSTEM_ENGLISH
                        }
                        // PK ultrasonic rows after the name row are: physical range min and max,
                        // inverted zero line, and graph range min and max, at positions 1 to 5.
                        // When tempusesTrigger holds, the low and high triggers follow at 6 and 7,
                        // which are the positions onItemNameClick handles for this type.
                        if (currSensor.type == ANALOG_PK_ULTRASONIC) {
                            var childItem: ArrayList<String?> = ArrayList()
                            childItem.add(getString(R.string.sensor_physical_range_min_title))
                            childItem.add(currSensor.getPkUltrasonicValueDisplayString(getString(R.string.kPhysicalRangeMin)))
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                            childItem = ArrayList()
                            childItem.add(getString(R.string.sensor_physical_range_max_title))
                            childItem.add(currSensor.getPkUltrasonicValueDisplayString(getString(R.string.kPhysicalRangeMax)))
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                            childItem = ArrayList()
                            childItem.add(getString(R.string.inverted_zero_line_title))
                            childItem.add(currSensor.getPkUltrasonicValueDisplayString(getString(R.string.kInvertedZeroLine)))
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                            childItem = ArrayList()
                            childItem.add(getString(R.string.sensor_graph_range_min_title))
                            childItem.add(currSensor.getPkUltrasonicValueDisplayString(getString(R.string.kGraphRangeMin)))
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                            childItem = ArrayList()
                            childItem.add(getString(R.string.sensor_graph_range_max_title))
                            childItem.add(currSensor.getPkUltrasonicValueDisplayString(getString(R.string.kGraphRangeMax)))
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                        }
                        // CT amps show their kOpt value in an amps row, or an empty value when the
                        // entry is missing. With triggers, the rows end up as name 0, amps 1, low
                        // 2 and high 3.
                        if (currSensor.type == ANALOG_CT_AMPS) {
                            var childItem: ArrayList<String?> = ArrayList()
                            childItem.add(getString(R.string.amps_title))
                            childItem.add(
                                currSensor.optionalValuesDictionary[getString(R.string.kOpt)]?.toString() ?: ""
                            )
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                        }
                        // Thermistor start date, shown as month name and day in the unit's time
                        // zone: a stored Date on 15 April appears as "April 15" in an English
                        // locale. With no kGddsd entry, the first day of the current year from
                        // currentDate is shown. The row is read-only text; showDatePickerAlert is
                        // what writes kGddsd.
                        if (currSensor.type == ANALOG_THERMISTOR) {
                            var childItem: ArrayList<String?> = ArrayList()
                            childItem.add(getString(R.string.gdd_start_title))
                            val dateformat = SimpleDateFormat("MMMM dd", Locale.getDefault())
                            dateformat.timeZone = tempUnit.timezone
                            // Captured so that showDatePickerAlert can preset the stored start
                            // date.
                            tempOptionalValuesDictionary = currSensor.optionalValuesDictionary
                            if (currSensor.optionalValuesDictionary.containsKey(resources.getString(R.string.kGddsd))) {
                                val gddStart = currSensor.optionalValuesDictionary[getString(R.string.kGddsd)] as? Date
                                childItem.add(dateformat.format(gddStart))
                            } else {
                                childItem.add(dateformat.format(currentDate))
                            }
                            childItem.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                        }

                        // Trigger rows are added only for these unit kinds. A WeatherTrac sensor
                        // whose inputNum is 2 gets none. On any other serial unit kind, a
                        // trigger-using sensor keeps only its name row and its type-specific rows.
                        val tempusesTrigger = tempUnit.isCropLink || tempUnit.isAquaTrac ||
                                tempUnit.isValleyPumpController ||
                                (tempUnit.isWeatherTrac && currSensor.inputNum != 2)

                        if (tempusesTrigger) {
                            var childItem: ArrayList<String?> = ArrayList()
                            childItem.add(getString(R.string.low_trigger_title))
                            childItem.add(currSensor.getTriggerDisplayString(this, true))
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                            childItem = ArrayList()
                            childItem.add(getString(R.string.high_trigger_title))
                            childItem.add(currSensor.getTriggerDisplayString(this, false))
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                        }
                    } else { // does not use trigger
                        // ANALOG_SCALED_INPUT rows after the name row are: volts in min and max,
                        // scaled min and max, then free-text units. Every value here is editable.
                        if (currSensor?.type == ANALOG_SCALED_INPUT) {
                            var childItem: ArrayList<String?> = ArrayList()
                            childItem.add(getString(R.string.volt_in_min))
                            childItem.add(currSensor?.getValueFormat(getString(R.string.kVoltsMin)))
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                            childItem = ArrayList()
                            childItem.add(getString(R.string.volt_in_max))
                            childItem.add(currSensor?.getValueFormat(getString(R.string.kVoltsMax)))
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                            childItem = ArrayList()
                            childItem.add(getString(R.string.scaled_to_min))
                            childItem.add(currSensor?.getValueFormat(getString(R.string.kScaledMin)))
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                            childItem = ArrayList()
                            childItem.add(getString(R.string.scaled_to_max))
                            childItem.add(currSensor?.getValueFormat(getString(R.string.kScaledMax)))
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                            childItem = ArrayList()
                            childItem.add(getString(R.string.units_title))
                            // A missing kSIUnits entry shows as an empty units value instead of
                            // the text "null".
                            childItem.add((currSensor?.optionalValuesDictionary?.get(getString(R.string.kSIUnits)) ?: "").toString())
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                        } else if (currSensor?.type == ANALOG_BAROMETRIC_PRESSURE) {
                            var childItem: ArrayList<String?> = ArrayList()
                            childItem.add(getString(R.string.units_title))
                            // kUnits holds a numeric code, read through toString().toInt(). 0
                            // shows millibar, 1 inches of mercury, 2 kPa, and any other number an
                            // empty value. onItemClick seeds 0 for a fresh barometric choice, so a
                            // new sensor shows millibar.
                            val unit =
                                if (currSensor.optionalValuesDictionary[getString(R.string.kUnits)] != null) {
                                    val unittype = currSensor.optionalValuesDictionary[getString(R.string.kUnits)].toString()
                                    if (unittype.toInt() == 0) {
                                        metricUnitType.METRIC_MILLI_BAR.toTitle(this)
                                    } else if (unittype.toInt() == 1) {
                                        englishUnitType.ENGLISH_UNIT_INCHES_OF_MERCURY.toTitle(this)
                                    } else if (unittype.toInt() == 2) {
                                        metricUnitType.METRIC_UNIT_KPA.toTitle(this)
                                    } else {
                                        ""
                                    }
                                } else {
                                    ""
                                }
                            childItem.add(unit)
                            childItem.add(mainconfigSettingFiledType.PAGE_NAVIGATION_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                            childItem = ArrayList()
                            // The elevation offset shows the kOffset entry as stored, or an empty
                            // value when it is missing.
                            childItem.add(getString(R.string.elevation_offset_title))
                            childItem.add(
                                currSensor.optionalValuesDictionary[getString(R.string.kOffset)]?.toString() ?: ""
                            )
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                        } else if (currSensor?.type == ANALOG_ROCHESTER_R3D) {
                            // Rochester R3D shows its tank capacity at position 1. onItemNameClick
                            // stores the typed text back into tank.tankCapacity as it is, without
                            // parsing it.
                            var childItem: ArrayList<String?> = ArrayList()
                            childItem.add(getString(R.string.capcity_gallons_title))
                            childItem.add(currSensor.tank.tankCapacity)
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                        } else if (currSensor?.type == ANALOG_E_TAPE_LIQUID_LEVELS) {
                            // E-tape model and calibration are shown with a trailing inch mark:
                            // the seeded model 12 appears as 12" and calibration 0 as 0". A
                            // missing entry shows an empty value.
                            var childItem: ArrayList<String?> = ArrayList()
                            childItem.add(getString(R.string.model_title))
                            val size = if (currSensor.optionalValuesDictionary[getString(R.string.kModel)] != null) "" + currSensor.optionalValuesDictionary[getString(R.string.kModel)] + "\"" else ""
                            childItem.add(size)
                            childItem.add(mainconfigSettingFiledType.PAGE_NAVIGATION_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                            childItem = ArrayList()
                            childItem.add(getString(R.string.calibration_adjustment_title))
                            val size2: String = if (currSensor.optionalValuesDictionary[getString(R.string.kCalib)] != null) currSensor.optionalValuesDictionary[getString(R.string.kCalib)].toString() + "\"" else ""
                            childItem.add(size2)
                            childItem.add(mainconfigSettingFiledType.PAGE_NAVIGATION_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                        } else if (currSensor?.type == ANALOG_420_MA_TANK || currSensor?.type == ANALOG_TANK_MONITOR || currSensor?.type == ANALOG_420_MA) {
                            // ANALOG_420_MA and ANALOG_420_MA_TANK get the 4 mA and 20 mA values
                            // (read from kScaledMin and kScaledMax) and a units row.
                            // ANALOG_420_MA_TANK then adds its alias, making its first four rows 0
                            // to 3.
                            if (currSensor.type == ANALOG_420_MA_TANK || currSensor.type == ANALOG_420_MA) {
                                var childItem: ArrayList<String?> = ArrayList()
                                childItem.add(getString(R.string.analog_4ma_title))
                                childItem.add(currSensor.getValueFormat(getString(R.string.kScaledMin)))
                                childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                                optiondArraysList.add(childItem)
                                childItem = ArrayList()
                                childItem.add(getString(R.string.analog_20ma_title))
                                childItem.add(currSensor.getValueFormat(getString(R.string.kScaledMax)))
                                childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                                optiondArraysList.add(childItem)
                                childItem = ArrayList()
                                childItem.add(getString(R.string.units_title))
                                childItem.add(currSensor.optionalValuesDictionary[getString(R.string.kSIUnits)]?.toString() ?: "")
                                childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                                optiondArraysList.add(childItem)
                                if (currSensor.type == ANALOG_420_MA_TANK) {
                                    childItem = ArrayList()
                                    childItem.add(getString(R.string.tank_alias_title))
                                    childItem.add(currSensor.alias)
                                    childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                                    optiondArraysList.add(childItem)
                                }
                            }
                            // For ANALOG_TANK_MONITOR these rows land at: 0 specific gravity, 1
                            // and 2 diameter in feet and inches, 3 and 4 height in feet and
                            // inches, 5 alias, 6 and 7 sensor distance in feet and inches. For
                            // ANALOG_420_MA_TANK the same rows without the alias follow its four
                            // leading rows, at positions 4 to 10. onItemNameClick relies on both
                            // layouts.
                            if (currSensor.type == ANALOG_420_MA_TANK || currSensor.type == ANALOG_TANK_MONITOR) {
                                var childItem: ArrayList<String?> = ArrayList()
                                childItem.add(getString(R.string.gravity_fluid_in_tank))
                                childItem.add(currSensor.specificGravity)
                                childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                                optiondArraysList.add(childItem)
                                childItem = ArrayList()
                                childItem.add(getString(R.string.tank_diameter_ft_title))
                                childItem.add(currSensor.tank.tankDiameterFt.toString())
                                childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                                optiondArraysList.add(childItem)
                                childItem = ArrayList()
                                childItem.add(getString(R.string.tank_diameter_in_title))
                                childItem.add(currSensor.tank.tankDiameterIn.toString())
                                childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                                optiondArraysList.add(childItem)
                                childItem = ArrayList()
                                childItem.add(getString(R.string.tank_height_ft_title))
                                childItem.add(currSensor.tank.tankHeightFt.toString())
                                childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                                optiondArraysList.add(childItem)
                                childItem = ArrayList()
                                childItem.add(getString(R.string.tank_height_in_title))
                                childItem.add(currSensor.tank.tankHeightIn.toString())
                                childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                                optiondArraysList.add(childItem)
                                if (currSensor.type === ANALOG_TANK_MONITOR) {
                                    childItem = ArrayList()
                                    childItem.add(getString(R.string.tank_alias_title))
                                    childItem.add(currSensor.alias)
                                    childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                                    optiondArraysList.add(childItem)
                                }
                                childItem = ArrayList()
                                childItem.add(getString(R.string.distance_from_bottom_of_tank_ft_title))
                                childItem.add(currSensor.tank.sensorDistanceFt.toString())
                                childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                                optiondArraysList.add(childItem)
                                childItem = ArrayList()
                                childItem.add(getString(R.string.distance_from_bottom_of_tank_in_title))
                                childItem.add(currSensor.tank.sensorDistanceIn.toString())
                                childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                                optiondArraysList.add(childItem)
                            }
                            run {
                                var childItem: ArrayList<String?> = ArrayList()
                                childItem.add(getString(R.string.list_view_display_title))
                                // List view display index. 420 mA sensors read kLVUnit, which
                                // onItemClick seeds as 0; otherwise the tank's lvUnit is used.
                                // "-1" or an empty value shows blank. Any other number indexes
                                // ListViewDisplay for tank monitors and Analog420mAListViewDisplay
                                // for the other types, so 0 shows the first entry.
                                val lvUnit = if (currSensor?.type == ANALOG_420_MA && currSensor.optionalValuesDictionary[getString(R.string.kLVUnit)] != null) {
                                    currSensor.optionalValuesDictionary[getString(R.string.kLVUnit)].toString()
                                } else if (currSensor?.tank != null) {
                                    currSensor.tank.lvUnit.toString()
                                } else {
                                    ""
                                }
                                val unit = if (lvUnit != "-1" && lvUnit != "") {
                                    when (currSensor?.type) {
                                        ANALOG_TANK_MONITOR -> ListViewDisplay.values()[lvUnit.toInt()].toString(this)
                                        else -> Analog420mAListViewDisplay.values()[lvUnit.toInt()].toString(this)
                                    }
                                } else {
                                    ""
                                }
                                childItem.add(unit)
                                childItem.add(mainconfigSettingFiledType.PAGE_NAVIGATION_FIELD.toString(this))
                                optiondArraysList.add(childItem)
                                // The display-unit row appears only when thisUnit supports tank
                                // tracking and the sensor is a tank sensor. It shows the second
                                // tank unit of whichever system tempUnit displays in;
                                // showBottomSheet is what changes that unit.
                                if (thisUnit.hasTankTracSupport() && currSensor.isTankSensor) {
                                    childItem = ArrayList()
                                    childItem.add(getString(R.string.display_unit))
                                    val unit =
                                        if (tempUnit.shouldDisplayMetricUnits()) currSensor.tank.tankUOMMetricUnit_2.toString(this) else currSensor.tank.tankUOMEnglishUnit_2.toString(this)
                                    childItem.add(unit)
                                    childItem.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                                    optiondArraysList.add(childItem)
                                }
                            }
                        } else if (currSensor?.isWaterMarkWireSensor == true || currSensor?.type === ANALOG_DECAGON_10HS) {
                            var childItem: ArrayList<String?> = ArrayList()
                            childItem.add(getString(R.string.sensor_depth_title))
                            childItem.add(((if (currSensor?.optionalValuesDictionary?.get(getString(R.string.kSoilDepth)) != null) Utils.toDouble(currSensor.optionalValuesDictionary[getString(R.string.kSoilDepth)].toString()) else 0.0).toString()))
                            childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            optiondArraysList.add(childItem)
                            if (isWeightedAverage && currSensor.isWaterMarkWireSensor) {
                                childItem = ArrayList()
                                childItem.add(getString(R.string.weight_percentage_title))
                                childItem.add(currSensor.weight.toString())
                                childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                                optiondArraysList.add(childItem)
                            }
                            if (currSensor.type != ANALOG_DECAGON_10HS) {
                                childItem = ArrayList()
                                childItem.add(getString(R.string.max_range_title))
                                childItem.add(((if (currSensor.optionalValuesDictionary[getString(R.string.kRange)] != null) Utils.toDouble(currSensor.optionalValuesDictionary[getString(R.string.kRange)].toString()) else 0.0).toString()))
                                childItem.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                                optiondArraysList.add(childItem)
                            }
                        }
                    }
                    // Stored inside the loop for the matching candidate. This branch has no early
                    // return, so the remaining candidates are still scanned.
                    listDataChild[listDataHeader[1]] = optiondArraysList
                }
            }
        }
    }

    /**
     * Connects the help sidebar, the blocking button that closes it, and the RecyclerView with its
     * adapter. It must run after the first call to setAnalogSensorsInputOptionsList, because the
     * collections given to setGroups are only ever refilled in place after this.
     */
    private fun initViews() {
        sidebarView = findViewById(R.id.sidebar_view)
        blockingButton = findViewById(R.id.blocking_button)
        blockingButton.setOnClickListener { hideSidebar() }
        val recyclerView: RecyclerView = findViewById(R.id.filter_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mainConfigCommonAdapter = MainConfigAnalogSensorsType1FilterOptionsAdapter(this)
        mainConfigCommonAdapter.setGroups(
            listDataHeader,
            listDataChild
        )
        val dividerItemDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // Replaces the default divider with the app's own drawable.
        run {
            dividerItemDecoration.setDrawable(
                resources.getDrawable(
                    R.drawable.recycler_view_divider,
                    null
                )
            )
            findViewById<RecyclerView>(R.id.filter_recyclerView).addItemDecoration(
                dividerItemDecoration
            )
        }
        // Registers this activity for every row callback before the adapter is attached.
        mainConfigCommonAdapter.setOnItemClickListener(this)
        val recyclerview: RecyclerView = findViewById(R.id.filter_recyclerView)
        recyclerview.adapter = mainConfigCommonAdapter
    }

    /**
     * Handles a tap on an input row. assignRelayCommandType is the type string stored as the row's
     * value. The candidate whose type.toString() equals it becomes both the sensor in tempUnit's
     * slot and the new selectedFilter. PrecisionLink and CommanderVP units call
     * getAnalogSensorOptionsForInput again for this; serial units reuse pressureSensorList. The
     * list is rebuilt at the end so the options group follows the new type.
     */
    override fun onItemClick(childpositon: Int, assignRelayCommandType: String) {
        if (tempUnit.isPrecisionLink) {
            val precisionLink = tempUnit as PrecisionLink
            val mPressureSensorList = precisionLink.getAnalogSensorOptionsForInput(
                analogsensorposition - 24
            )
            // The loop does not stop at a match, so if two candidates shared a type string, the
            // last one would be installed.
            for (i in mPressureSensorList.indices) {
                if (mPressureSensorList[i].type.toString() == assignRelayCommandType) {
                    tempUnit.analogSensors[analogsensorposition - 25] = mPressureSensorList[i]
                    selectedFilter = mPressureSensorList[i].type
                }
            }
        } else if (tempUnit.isCommanderVP || tempUnit.isIconLink) {
            val commanderVP = tempUnit as CommanderVP
            val mPressureSensorList = commanderVP.getAnalogSensorOptionsForInput(
                analogsensorposition - 24
            )
            for (i in mPressureSensorList?.indices!!) {
                if (mPressureSensorList[i].type.toString() == assignRelayCommandType) {
                    tempUnit.analogSensors[analogsensorposition - 25] = mPressureSensorList[i]
                    selectedFilter = mPressureSensorList[i].type
                }
            }
        } else if (tempUnit.isSerialUnit) {
            // The serial list's entry for the current type is the unit's own sensor. Picking the
            // current type again therefore reinstalls that same object together with its values.
            for (i in pressureSensorList?.indices!!) {
                if (pressureSensorList!![i].type.toString() == assignRelayCommandType) {
                    val thisChoice = pressureSensorList!![i]
                    // A serial candidate with an empty option dictionary gets type defaults before
                    // it is installed: units code 0 for barometric, model 12 and calibration 0 for
                    // e-tape, list view index 0 for 420 mA, and five preset range values for PK
                    // ultrasonic. A candidate that already has options keeps them unchanged.
                    if (thisChoice.optionalValuesDictionary.size <= 0) {
                        when (pressureSensorList!![i].type) {
                            ANALOG_BAROMETRIC_PRESSURE -> thisChoice.optionalValuesDictionary[resources.getString(
                                R.string.kUnits
                            )] = 0
                            ANALOG_E_TAPE_LIQUID_LEVELS -> {
                                thisChoice.optionalValuesDictionary[resources.getString(
                                    R.string.kModel
                                )] = 12
                                thisChoice.optionalValuesDictionary[resources.getString(
                                    R.string.kCalib
                                )] = 0
                            }
                            ANALOG_420_MA -> thisChoice.optionalValuesDictionary[resources.getString(
                                R.string.kLVUnit
                            )] = 0
                            ANALOG_PK_ULTRASONIC -> {
                                thisChoice.optionalValuesDictionary[resources.getString(R.string.kPhysicalRangeMin)] =
                                    3.8750
                                thisChoice.optionalValuesDictionary[resources.getString(R.string.kPhysicalRangeMax)] =
                                    39.0000
                                thisChoice.optionalValuesDictionary[resources.getString(R.string.kInvertedZeroLine)] =
                                    24.3750
                                thisChoice.optionalValuesDictionary[resources.getString(R.string.kGraphRangeMin)] =
                                    (-10.000)
                                thisChoice.optionalValuesDictionary[resources.getString(R.string.kGraphRangeMax)] =
                                    10.0000
                            }
                            else -> {}
                        }
                    }
                    // Records whether input 1 or input 2 now holds a PK ultrasonic sensor, for
                    // enableThermistor on exit.
                    updateSensorType(thisChoice)
                    tempUnit.analogSensors[analogsensorposition - 25] = thisChoice
                    selectedFilter = pressureSensorList!![i].type
                }
            }
        }
        updateConfigAdapter()
    }

    /**
     * Handles text typed into an editable row: childPosition is the row's position in the options
     * group and resname is the text. The text is parsed with the default-locale NumberFormat,
     * which reads a leading number, so "12abc" gives 12.0 and "1,5" gives 1.5 where the comma is
     * the decimal mark. Text with no leading number leaves 0.0. The value then goes to the alias,
     * a trigger or a tank field, depending on the position and on selectedFilter.
     */
    override fun onItemNameClick(childPosition: Int, resname: String) {
        if (tempUnit.isPrecisionLink) {
            // PrecisionLink and CommanderVP rows are name 0, low trigger 1 and high trigger 2, as
            // built in setAnalogSensorsInputOptionsList. The loop acts only on the candidate of
            // the selected type.
            for (i in pressureSensorList?.indices!!) {
                if (pressureSensorList!![i].type == selectedFilter) {
                    selectedFilter = pressureSensorList!![i].type
                    var doublevalue = 0.0
                    try {
                        doublevalue = NumberFormat.getInstance().parse(resname).toDouble()
                    } catch (e: ParseException) {
                    }
                    // A negative entry such as -2.5 becomes 0.0 before it reaches a trigger.
                    if (doublevalue < 0) {
                        doublevalue = 0.0
                    }
                    when (childPosition) {
                        0 -> {
                            // Name edits also update sensorName, which finishWithResult returns to
                            // the caller.
                            sensorName = resname
                            tempUnit.analogSensors[analogsensorposition - 25].alias =  resname
                        }
                        1 -> {
                            this.plvalue = doublevalue
                            tempUnit.analogSensors[analogsensorposition - 25].setTriggerValue(doublevalue, true)
                        }
                        2 -> {
                            phvalue = doublevalue
                            tempUnit.analogSensors[analogsensorposition - 25].setTriggerValue(doublevalue, false)
                        }
                        else -> {}
                    }
                }
            }
        } else if (tempUnit.isCommanderVP || tempUnit.isIconLink) {
            for (i in pressureSensorList?.indices!!) {
                if (pressureSensorList!![i].type == selectedFilter) {
                    var doubleValue = 0.0
                    try {
                        doubleValue = NumberFormat.getInstance().parse(resname).toDouble()
                    } catch (e: ParseException) {
                    }
                    if (doubleValue < 0) {
                        doubleValue = 0.0
                    }
                    when (childPosition) {
                        0 -> {
                            sensorName = resname
                            tempUnit.analogSensors[analogsensorposition - 25].alias =  resname
                        }
                        1 -> {
                            plvalue = doubleValue
                            tempUnit.analogSensors[analogsensorposition - 25].setTriggerValue(doubleValue, true)
                        }
                        2 -> {
                            phvalue = doubleValue
                            tempUnit.analogSensors[analogsensorposition - 25].setTriggerValue(doubleValue, false)
                        }
                        else -> {}
                    }
                }
            }
        } else if (tempUnit.isSerialUnit) {
            // innerTempUnit is tempUnit cast to SerialUnit, so both names below write the same
            // analogSensors slot.
            val innerTempUnit = tempUnit as SerialUnit
            // Whole-number tank fields go through Integer.parseInt, so text such as "5.5" or an
            // empty value throws NumberFormatException. The catch around the loop then ends the
            // handling with that field unchanged, and the list is still rebuilt below.
            try {
                for (i in pressureSensorList?.indices!!) {
                    if (pressureSensorList!![i].type == selectedFilter) {
                        var doubleValue = 0.0
                        try {
                            val number = NumberFormat.getInstance().parse(resname)
                            if (number != null) {
                                doubleValue = number.toDouble()
                            }
                        } catch (e: ParseException) {
                        }
                        // PK ultrasonic values may stay negative, so a trigger of -3 is kept as
                        // -3.0; every other serial type clamps negatives to 0.0.
                        if (selectedFilter != ANALOG_PK_ULTRASONIC && doubleValue < 0) {
                            doubleValue = 0.0
                        }
                        // What each position means depends on selectedFilter and mirrors the row
                        // order in setAnalogSensorsInputOptionsList. For example, position 1 is
                        // the tank diameter in feet for ANALOG_TANK_MONITOR, the tank capacity for
                        // ANALOG_ROCHESTER_R3D, and the low trigger for most other types. Adding
                        // or reordering a row there means these cases have to change to match.
                        when (childPosition) {
                            0 -> if (selectedFilter == ANALOG_TANK_MONITOR) {
                                innerTempUnit.analogSensors[analogsensorposition - 25].tank.specificGravity = Utils.toDouble(resname)
                            } else {
                                sensorName = resname
                                innerTempUnit.analogSensors[analogsensorposition - 25].alias = resname
                            }
                            1 -> {
                                if (selectedFilter == ANALOG_TANK_MONITOR) {
                                    tempUnit.analogSensors[analogsensorposition - 25].tank.tankDiameterFt =
                                        Integer.parseInt(resname)
                                } else if (selectedFilter == ANALOG_ROCHESTER_R3D) tempUnit.analogSensors[analogsensorposition - 25].tank.tankCapacity =
                                    resname else {
                                    this.plvalue = doubleValue
                                    innerTempUnit.analogSensors[analogsensorposition - 25].setTriggerValue(doubleValue, true)
                                }
                            }
                            2 -> {
                                if (selectedFilter == ANALOG_TANK_MONITOR) {
                                    tempUnit.analogSensors[analogsensorposition - 25].tank.tankDiameterIn =
                                        Integer.parseInt(resname)
                                } else if (selectedFilter === ANALOG_CT_AMPS || selectedFilter === ANALOG_THERMISTOR) {
                                    // CT amps and thermistor sensors have an extra row at position
                                    // 1 (amps or start date), which moves their low and high
                                    // triggers to positions 2 and 3.
                                    this.plvalue = doubleValue
                                    innerTempUnit.analogSensors[analogsensorposition - 25].setTriggerValue(doubleValue, true)
                                } else if (isWaterMarkWireSensor) {
                                    // For a watermark wire type, position 2 is the weight row,
                                    // which is only shown on weighted-average units. The weight
                                    // must be a whole number.
                                    innerTempUnit.analogSensors[analogsensorposition - 25].weight = Integer.parseInt(resname)
                                } else {
                                    this.phvalue = doubleValue
                                    innerTempUnit.analogSensors[analogsensorposition - 25].setTriggerValue(doubleValue, false)
                                }
                            }
                            // Position 3 is the tank height in feet for tank monitors, the alias
                            // for 420 mA tanks, and the high trigger for CT amps and thermistors.
                            3 -> {
                                if (selectedFilter == ANALOG_TANK_MONITOR) {
                                    tempUnit.analogSensors[analogsensorposition - 25].tank.tankHeightFt =
                                        Integer.parseInt(resname)
                                } else if (selectedFilter == ANALOG_420_MA_TANK) {
                                    sensorName = resname
                                    tempUnit.analogSensors[analogsensorposition - 25].alias = resname
                                } else if (selectedFilter === ANALOG_CT_AMPS || selectedFilter === ANALOG_THERMISTOR) {
                                    this.phvalue = doubleValue
                                    innerTempUnit.analogSensors[analogsensorposition - 25].setTriggerValue(doubleValue, false)
                                }
                            }
                            4 -> {
                                if (selectedFilter == ANALOG_TANK_MONITOR) {
                                    tempUnit.analogSensors[analogsensorposition - 25].tank.tankHeightIn =
                                        Integer.parseInt(resname)
                                } else if (selectedFilter == ANALOG_420_MA_TANK) {
                                    tempUnit.analogSensors[analogsensorposition - 25].tank.specificGravity = Utils.toDouble(resname)
                                }
                            }
                            // Positions 5 to 7 continue the tank rows. For PK ultrasonic,
                            // positions 6 and 7 are the low and high triggers that follow its five
                            // range rows.
                            5 -> {
                                if (selectedFilter == ANALOG_TANK_MONITOR) {
                                    sensorName = resname
                                    tempUnit.analogSensors[analogsensorposition - 25].alias = resname
                                } else if (selectedFilter == ANALOG_420_MA_TANK) {
                                    tempUnit.analogSensors[analogsensorposition - 25].tank.tankDiameterFt =
                                        Integer.parseInt(resname)
                                }
                            }
                            6 -> when (selectedFilter) {
                                ANALOG_TANK_MONITOR -> tempUnit.analogSensors[analogsensorposition - 25].tank.sensorDistanceFt =
                                    Integer.parseInt(resname)
                                ANALOG_420_MA_TANK -> {
                                    tempUnit.analogSensors[analogsensorposition - 25].tank.tankDiameterIn =
                                        Integer.parseInt(resname)
                                }
                                ANALOG_PK_ULTRASONIC -> {
                                    this.plvalue = doubleValue
                                    tempUnit.analogSensors[analogsensorposition - 25].setTriggerValue(doubleValue, true)
                                }
                                else -> {}
                            }
                            7 -> when (selectedFilter) {
                                ANALOG_TANK_MONITOR -> tempUnit.analogSensors[analogsensorposition - 25].tank.sensorDistanceIn =
                                    Integer.parseInt(resname)
                                ANALOG_420_MA_TANK -> {
                                    tempUnit.analogSensors[analogsensorposition - 25].tank.tankHeightFt =
                                        Integer.parseInt(resname)
                                }
                                ANALOG_PK_ULTRASONIC -> {
                                    this.phvalue = doubleValue
                                    tempUnit.analogSensors[analogsensorposition - 25].setTriggerValue(doubleValue, false)
                                }
                                else -> {}
                            }
                            // Positions 8 to 10 are written to the tank whatever the selected
                            // type. In the row order built for ANALOG_420_MA_TANK, they are the
                            // height in inches and the sensor distance in feet and inches.
                            8 -> tempUnit.analogSensors[analogsensorposition - 25].tank.tankHeightIn =
                                Integer.parseInt(resname)
                            9 -> tempUnit.analogSensors[analogsensorposition - 25].tank.sensorDistanceFt =
                                Integer.parseInt(resname)
                            10 -> tempUnit.analogSensors[analogsensorposition - 25].tank.sensorDistanceIn =
                                Integer.parseInt(resname)
                            else -> {}
                        }
                    }
                }
            } catch (nfe: NumberFormatException) {
            }
        }
        updateConfigAdapter()
    }


    /**
     * True when the selected type is one of the two watermark variants. It reads selectedFilter,
     * not the sensor object.
     */
    val isWaterMarkWireSensor: Boolean
        get() = selectedFilter.equals(ANALOG_WATERMARK_200SS) || selectedFilter.equals(
            ANALOG_WATERMARK_200SSVA
        )

    /**
     * True only when the working unit is an AquaTrac with isATProWeightedAverage set. It controls
     * both the weight row and the handling of position 2 for watermark sensors.
     */
    val isWeightedAverage: Boolean
        get() { // AT Pro Weighted Average detection
            return (tempUnit is AquaTrac && (tempUnit as AquaTrac).isATProWeightedAverage)
        }

    /**
     * Opens the sub-options screen for one option, passing the option title, the input position,
     * the selected type and the option kind. tempUnit is placed on thisApp.tempUnit before launch,
     * and onActivityResult reads it back from there.
     */
    override fun onItemClickNavigation(
        childPosition: Int, resName: String,type: analogOptionType
    ) {
        val intent = Intent(
            this@MainConfigAnalogSensorsType1FilterOptionsActivity,
            MainConfigSubOptionsActivity::class.java
        )
        intent.putExtra("titletext", resName)
        intent.putExtra("analogsensorposition", analogsensorposition)
        intent.putExtra("selectedFilter", selectedFilter)
        intent.putExtra("analogOptionType", type)
        thisApp.tempUnit = tempUnit
        startActivityForResult(intent, 60)
    }

    /**
     * The home button leaves through finishWithResult just as Back does; the call to super still
     * runs afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Rebuilds the list data from tempUnit. Clearing first is required, because
     * setAnalogSensorsInputOptionsList only appends; without it, titles and rows would repeat. The
     * same list and map objects passed to setGroups in initViews are refilled.
     * notifyDataSetChanged is posted to the RecyclerView, so it runs after the current callback
     * returns; if the view is not found, nothing is notified.
     */
    fun updateConfigAdapter() {
        listDataHeader.clear()
        listDataChild.clear()
        setAnalogSensorsInputOptionsList()
        val recyclerView: RecyclerView? = findViewById(R.id.filter_recyclerView)
        recyclerView?.post {
            mainConfigCommonAdapter.notifyDataSetChanged()
        }
    }


    /**
     * Puts the selection, trigger values, name and position on the activity's own launching
     * intent, and returns it with RESULT_OK even when nothing was edited. Tank monitor dimensions
     * are first folded into decimal feet, and thermistor slots are enabled when a PK ultrasonic
     * sensor was chosen on input 1 or 2. Only after that is tempUnit stored on the application, so
     * the stored unit includes both changes.
     */
    fun finishWithResult() {
        intent.putExtra("selectedFilter", selectedFilter)
        intent.putExtra("plvalue", plvalue)
        intent.putExtra("phvalue", phvalue)
        intent.putExtra("sensorName", sensorName)
        intent.putExtra("analogsensorposition", analogsensorposition)
        tankMonitorTempUnit()

        if (isPkAnalog1 || isPkAnalog2) {
            enableThermistor()
        }
        thisApp.tempUnit = tempUnit
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * For tank monitors, combines the separate feet and inch fields into decimal-feet strings: 10
     * ft 6 in becomes 10 + 6 / 12.0 = 10.5, stored as "10.5". Dividing by 12.0 rather than 12
     * keeps the fraction; integer division would turn 6 / 12 into 0.
     */
    private fun tankMonitorTempUnit() {
        if (selectedFilter === ANALOG_TANK_MONITOR) {
            val sensor = tempUnit.analogSensors[analogsensorposition - 25]
            tempUnit.analogSensors[analogsensorposition - 25].tank.tankDiameter = (sensor.tank.tankDiameterFt + sensor.tank.tankDiameterIn / 12.0).toString()
            tempUnit.analogSensors[analogsensorposition - 25].tank.tankHeight = (sensor.tank.tankHeightFt + sensor.tank.tankHeightIn / 12.0).toString()
            tempUnit.analogSensors[analogsensorposition - 25].tank.sensorDistance = (sensor.tank.sensorDistanceFt + sensor.tank.sensorDistanceIn / 12.0).toString()
        }
    }

    /**
     * Hides the soft keyboard when a move or lift lands outside the focused EditText. rawX and
     * rawY are screen coordinates; adding view.left and subtracting the view's screen position
     * maps them into the same frame as left, right, top and bottom. For example, a view at screen
     * x 100 with left 20 maps a touch at raw x 90 to 10, which is below 20, so the keyboard is
     * hidden. The event is always passed on afterwards.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val view = currentFocus
        if (view != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && view is EditText) {
            val outLocation = IntArray(2)
            view.getLocationOnScreen(outLocation)
            val x = ev.rawX + view.left - outLocation[0]
            val y = ev.rawY + view.top - outLocation[1]
            if (x < view.left || x > view.right || y < view.top || y > view.bottom) {
                hideKeyboard(this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * "input_method" is the platform's input method service name. Hiding by the decor view's
     * window token works whichever view holds focus. Nothing happens when the activity or its
     * window is null.
     */
    fun hideKeyboard(activity: Activity?) {
        if (activity != null && activity.window != null && activity.window.decorView != null) {
            val imm: InputMethodManager =
                activity.getSystemService("input_method") as InputMethodManager
            imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
        }
    }

    /**
     * Dialog for picking the thermistor's start date within the current year. The picker is preset
     * from the stored kGddsd value when one exists, otherwise from today, and is limited to
     * January 1 through December 31 in the unit's time zone. OK turns the picked year, month and
     * day into a Date in that time zone and stores it through onItemOptionsClick under kGddsd;
     * Cancel changes nothing.
     */
    fun showDatePickerAlert() {
        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.agsense_alert_dialog_style)
        val inflater: LayoutInflater = layoutInflater
        alertDialogBuilder.setTitle(getString(R.string.year_start_date_title))
        val dialogView: View =
            inflater.inflate(R.layout.dialog_date_picker, null)
        val datePicker: DatePicker = dialogView.findViewById(R.id.datePicker1)
        val dialog_title: TextView = dialogView.findViewById(R.id.textView1)
        dialog_title.setText(getString(R.string.year_start_date_message))
        val calendar: Calendar = Calendar.getInstance()
        val year: Int = calendar.get(Calendar.YEAR)
        calendar.timeZone = tempUnit.timezone
        calendar.set(Calendar.YEAR, year)
        if (tempOptionalValuesDictionary != null) {
            if (tempOptionalValuesDictionary?.containsKey(getString(R.string.kGddsd)) == true) {
                // The stored date is formatted by DateTimeUtil and split on "/". The first part is
                // used as a month counted from 1 and the second as the day, so "04/15" presets
                // April 15 (picker month 3, since DatePicker months start at 0). The year shown is
                // always the current one.
                val arrsplt = DateTimeUtil.dateFormatString(
                    tempOptionalValuesDictionary!![getString(R.string.kGddsd)]
                ).split("/").toTypedArray()
                datePicker.updateDate(
                    calendar.get(Calendar.YEAR),
                    arrsplt[0].toInt() - 1,
                    arrsplt[1].toInt()
                )
            } else {
                datePicker.updateDate(
                    year,
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
            }
        } else {
            datePicker.updateDate(
                year,
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        }
        // Both limits keep the current year and time of day and change only the month and day, so
        // the picker cannot leave this year.
        val min_date_c = Calendar.getInstance()
        min_date_c.timeZone = tempUnit.timezone
        min_date_c[Calendar.MONTH] = Calendar.JANUARY
        min_date_c[Calendar.DAY_OF_MONTH] = 1
        val max_date_c = Calendar.getInstance()
        max_date_c.timeZone = tempUnit.timezone
        max_date_c[Calendar.MONTH] = Calendar.DECEMBER
        max_date_c[Calendar.DAY_OF_MONTH] = 31
        datePicker.minDate = min_date_c.timeInMillis
        datePicker.maxDate = max_date_c.timeInMillis
        // Calendar fields not set here, such as hour, minute and second, keep the current time of
        // day, so the stored Date carries it.
        alertDialogBuilder.setPositiveButton(resources.getString(R.string.ok)) { dialog: DialogInterface?, that: Int ->
            val df =
                SimpleDateFormat(
                    "MM/dd",
                    Locale.US
                )
            df.timeZone = tempUnit.timezone
            val calendar1: Calendar = Calendar.getInstance()
            calendar1.timeZone = tempUnit.timezone
            calendar1.set(Calendar.YEAR, datePicker.year)
            calendar1.set(Calendar.MONTH, datePicker.month)
            calendar1.set(Calendar.DAY_OF_MONTH, datePicker.dayOfMonth)
            onItemOptionsClick(
                getString(R.string.kGddsd),
                calendar1.time
            )
        }
        alertDialogBuilder.setNegativeButton(resources.getString(R.string.cancel)) { dialog: DialogInterface?, which: Int ->
        }
        alertDialogBuilder.setView(dialogView)
        val alertDialog: AlertDialog? = alertDialogBuilder.create()
        alertDialog?.show()
    }

    /**
     * The first day of the current year in the default time zone, with the HOUR, MINUTE, SECOND
     * and MILLISECOND fields set to 0. It is the start date shown when a thermistor has none
     * stored.
     */
    private val currentDate: Date
        get() {
            val cal = Calendar.getInstance()
            cal[Calendar.DAY_OF_YEAR] = 1
            cal[Calendar.HOUR] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            return cal.time
        }

    override fun onItemOptionsClick(resKey: String, resValue: Any) {
        if (pressureSensorList != null) {
            for (i in pressureSensorList?.indices!!) {
                if (pressureSensorList!![i].type == selectedFilter) {
                    val sensors = pressureSensorList!![i]
                    if (sensors?.type == ANALOG_PK_ULTRASONIC) {
                        sensors.setPkUltrasonicOptionValue(resKey, Utils.toDouble(resValue.toString()))
                    } else {
                        if (sensors != null) {
                            if (sensors.optionalValuesDictionary.containsKey(resKey)) {
                                sensors.optionalValuesDictionary.replace(resKey, resValue)
                            } else {
                                sensors.optionalValuesDictionary[resKey] = resValue
                            }
                            tempOptionalValuesDictionary = sensors.optionalValuesDictionary
                        }
                    }
                    // Writing the candidate back makes it the slot's sensor even when it was a
                    // separate option object. tempOptionalValuesDictionary, set just above for
                    // non-PK types, lets a later date dialog see the new kGddsd.
                    tempUnit.analogSensors[analogsensorposition - 25] = sensors
                }
            }
        }
        updateConfigAdapter()
    }

    /**
     * Shows help for one row in the sidebar. Only the first title and the first message are used,
     * as a single group with one child. isSpannable is passed to the sidebar adapter before the
     * refresh, and showSidebar then brings in the blocking overlay.
     */
    override fun onHelpClick(
        titleList: ArrayList<String?>, messageList: ArrayList<String?>, isSpannable: Boolean
    ) {
        val groups: ArrayList<String?> = ArrayList()
        groups.add(titleList[0])
        val titleMap = HashMap<String?, ArrayList<String?>?>()
        val childItems: ArrayList<String?> = ArrayList()
        childItems.add(messageList[0])
        titleMap[groups[0]] = childItems
        sidebarView.setActivity(this, 0, getString(R.string.options_title))
        sidebarView.sidebarAdapter.setGroups(
            groups as ArrayList<String>,
            titleMap as HashMap<String, ArrayList<String>>
        )
        sidebarView.sidebarAdapter.setSpannable(isSpannable)
        sidebarView.sidebarAdapter.notifyDataSetChanged()
        showSidebar()
    }

    /**
     * Only serial units pick up the unit that thisApp.tempUnit holds when the sub-options screen
     * returns, assigning it directly and rebuilding the list. For other unit kinds, and for
     * results other than RESULT_OK, the working unit is kept. The request code is not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (tempUnit.isSerialUnit) {
                tempUnit = thisApp.tempUnit
                updateConfigAdapter()
                mainConfigCommonAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Maps the chosen type to the flag for its input: true for ANALOG_PK_ULTRASONIC and false
     * otherwise. Switching away from PK ultrasonic on the same input therefore clears the flag
     * again.
     */
    private fun updateSensorType(thisChoice: AnalogSensor) {
        when (thisChoice.type) {
            ANALOG_PK_ULTRASONIC -> {
                isPKUltrasonicWaterSensorSelected(thisChoice, true)
            }
            else -> {
                isPKUltrasonicWaterSensorSelected(thisChoice, false)
            }
        }
    }

    /**
     * Only inputNum 1 and 2 are tracked; a sensor on any other input leaves both flags unchanged.
     */
    private fun isPKUltrasonicWaterSensorSelected(
        sensor: AnalogSensor,
        isPkUltrasonicWaterSensor: Boolean
    ) {
        if (sensor.inputNum == 1) {
            isPkAnalog1 = isPkUltrasonicWaterSensor
        } else if (sensor.inputNum == 2) {
            isPkAnalog2 = isPkUltrasonicWaterSensor
        }
    }

    /**
     * Turns unused slots into thermistors to go with a PK ultrasonic choice: the slot with
     * inputNum 5 when input 1 holds one, and inputNum 6 when input 2 does. Slots already set to
     * another type are left alone.
     */
    private fun enableThermistor() {
        for (item in tempUnit.analogSensors.indices) {
            val sensor: AnalogSensor? = tempUnit.analogSensors[item]
            if (sensor?.type == ANALOG_NONE && ((sensor.inputNum == 5 && isPkAnalog1) || (sensor.inputNum == 6 && isPkAnalog2))) {
                sensor.type = ANALOG_THERMISTOR
            }
        }
    }

    /**
     * Two-choice sheet for the tank display unit. Metric units offer cubic meters or liters;
     * English units offer gallons or tons. Each choice sets the second metric or English tank unit
     * on the sensor in tempUnit's slot, rebuilds the list so the display-unit row shows it, and
     * closes the sheet.
     */
    fun showBottomSheet() {
        val sheet = CustomBottomSheet(this, R.style.CustomBottomSheetDialogTheme)
        val gallons: String = if (tempUnit.shouldDisplayMetricUnits()) {
            resources.getString(R.string.cubic_meters_title)
        } else {
            resources.getString(R.string.gallons_title)
        }
        sheet.addSelectionItem(gallons).setOnClickListener {
            val serialUnit = tempUnit as SerialUnit
            if (tempUnit.shouldDisplayMetricUnits()) {
                serialUnit.analogSensors[analogsensorposition - 25]
                    .tank.tankUOMMetricUnit_2 =
                    tankUOMMetricUnit.assignTankUOMMetricUnit(tankUOMMetricUnit.CUBIC_METER.toInt())
            } else {
                serialUnit.analogSensors[analogsensorposition - 25]
                    .tank.tankUOMEnglishUnit_2 =
                    tankUOMEnglishUnit.assignTankUOMEnglishUnit(tankUOMEnglishUnit.GALLONS.toInt())
            }
            updateConfigAdapter()
            sheet.dismiss()
        }

        val tons: String = if (tempUnit.shouldDisplayMetricUnits()) {
            resources.getString(R.string.liters_title)
        } else {
            resources.getString(R.string.tons_title)
        }
        sheet.addSelectionItem(tons).setOnClickListener {
            val serialUnit = tempUnit as SerialUnit
            if (tempUnit.shouldDisplayMetricUnits()) {
                serialUnit.analogSensors[analogsensorposition - 25]
                    .tank.tankUOMMetricUnit_2 =
                    tankUOMMetricUnit.assignTankUOMMetricUnit(tankUOMMetricUnit.LITRE.toInt())
            } else {
                serialUnit.analogSensors[analogsensorposition - 25]
                    .tank.tankUOMEnglishUnit_2 =
                    tankUOMEnglishUnit.assignTankUOMEnglishUnit(tankUOMEnglishUnit.TONS.toInt())
            }
            updateConfigAdapter()
            sheet.dismiss()
        }

        sheet?.show()
    }

    /**
     * Shows the help sidebar and fades the blocking button in from fully transparent to 0.6
     * opacity over 150 ms. Tapping that button calls hideSidebar.
     */
    private fun showSidebar() {
        sidebarView?.show()
        blockingButton?.alpha = 0.0f
        blockingButton?.visibility = View.VISIBLE
        blockingButton?.animate()?.alpha(0.6f)?.duration = 150
    }

    /**
     * Reached from the blocking button set up in initViews.
     */
    private fun hideSidebar() {
        sidebarView?.dismiss(0)
    }
}
