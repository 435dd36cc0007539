/*
 * Models a solar device as a SerialUnit. initWithDictionary fills its identifiers from a unit JSON
 * object. getLastReadingString and requestGraphData build query strings from string resources, the
 * application's name and token, and those identifiers. assignLastReading parses the response into
 * location, goal, date and environmental fields, which getSolarWidgetViewsData later turns into
 * display maps for three widget ids. type and solarDeviceId are appended to both request strings,
 * so initWithDictionary has to run before either request is built, or the text "null" is sent in
 * their place.
 */
package com.torvotor.valley365.dataobjects

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.view.View

import com.torvotor.valley365.utilities.Utils

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.FlowMeter
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.ParseTool

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Solar(private var renraRenApplication: RenraRenApplication, thisUnitDict: JSONObject) : SerialUnit(renraRenApplication, thisUnitDict) {
    /**
     * Read by neither widget nor copy code; it is only sent as the kType parameter of both
     * requests.
     */
    private var type: String? = null
    /**
     * Holds the parsed integer as text, so an id of 42 becomes "42"; it ends the graph URL prefix
     * and is sent as kSolarId.
     */
    var solarDeviceId: String? = null
    var solarDeviceManufacturer: String? = null
    /**
     * Filled from the first reading as a double's text form, such as "12.5", after passing through
     * getValidateDefaultString.
     */
    var dailyGoalAchieved: String? = null
    var monthlyGoalAchieved: String? = null
    /**
     * These four values are set only by assignReadingArrayData and read only by
     * getSolarWidgetViewsData.
     */
    private var revenueValue: String? = null
    private var revenueCurrency: String? = null
    private var co2Value: String? = null
    private var treesValue: String? = null

    init {
        // Kotlin runs this block after the SerialUnit constructor finishes, so this value replaces
        // any unitType the superclass sets during construction.
        unitType = RenraRenApplication.unitTypeNumber.SOLAR_UNIT_TYPE
    }

    override fun initWithDictionary(thisJSONObject: JSONObject) {
        serial = ParseTool.parseString(thisJSONObject, context.getString(R.string.kSerial))
        type = ParseTool.parseString(thisJSONObject, context.getString(R.string.kType))
        // The integer is converted to text here, so the stored id is whatever parseInt returns,
        // written in decimal.
        solarDeviceId = ParseTool.parseInt(thisJSONObject, context.getString(R.string.kSolarId)).toString()
        solarDeviceManufacturer = ParseTool.parseString(thisJSONObject, context.getString(R.string.kSolarDeviceManufacturer))
        alias = ParseTool.parseString(thisJSONObject, context.getString(R.string.kSolarDeviceName))
    }

    override fun getLastReadingString(): String? {
        // The literal "0" is appended straight after the URL resource, with no parameter name of
        // its own.
        var argString = context.getString(R.string.getNewAPILastReadingURL) + "0"
        // URLEncoder turns a space into "+", while requestGraphData uses Uri.encode, which gives
        // "%20", so the two requests can encode the same name differently.
        argString += "&" + context.getString(R.string.kUserName) + "=" + URLEncoder.encode(renraRenApplication.name(), "UTF-8")
        // The t parameter is added only when a new reading is wanted and the refresh manager has a
        // refresh pending for this unit; otherwise the request carries no time.
        if (checkForNewReading == true) {
            if (renraRenApplication.refreshManager != null) {
                if (renraRenApplication.refreshManager.hasPendingRefresh(this)) {
                    argString += "&t=" + lastReadingUNIXTime
                }
            }
        }

        argString += "&" + context.getString(R.string.kToken) + "=" + renraRenApplication.token()
        // Tank and bin numbers are always sent as 0 for this unit.
        argString += "&" + context.getString(R.string.kTankNum) + "=" + "0"
        argString += "&" + context.getString(R.string.kBinNum) + "=" + "0"
        argString += "&" + context.getString(R.string.kType) + "=" + type
        argString += "&" + context.getString(R.string.kSolarId) + "=" + solarDeviceId
        // kSharedWith=1 is added only when isOwned is true; otherwise the parameter is left out
        // entirely.
        if (isOwned == true) {
            argString += "&" + context.getString(R.string.kSharedWith) + "=" + "1"
        }
        return argString
    }


    override fun requestGraphData(startDate: Date, stopDate: Date) {
        val application = context.applicationContext as RenraRenApplication
        // This URL starts with apiPath, unlike the last-reading string, and the device id forms
        // the end of the path prefix, not a named parameter.
        var argString = context.getString(R.string.apiPath) + context.getString(R.string.getNewAPISolarGraphDataURL) + solarDeviceId
        argString += "&" + context.getString(R.string.kUserName) + "=" + Uri.encode(application.name())
        // Both calendars use the unit's timezone, so the day, month and year sent are those local
        // to that zone.
        val StartCalendar = Calendar.getInstance(timezone)
        StartCalendar.time = startDate
        val StopCalendar = Calendar.getInstance(timezone)
        StopCalendar.time = stopDate
        var value = StartCalendar.get(Calendar.DAY_OF_MONTH)
        argString += "&" + context.getString(R.string.kGraphStartDay) + "=" + value
        // Calendar.MONTH counts from zero, so March (2) is sent as 3.
        value = StartCalendar.get(Calendar.MONTH) + 1
        argString += "&" + context.getString(R.string.kGraphStartMonth) + "=" + value
        value = StartCalendar.get(Calendar.YEAR)
        argString += "&" + context.getString(R.string.kGraphStartYear) + "=" + value
        value = StopCalendar.get(Calendar.DAY_OF_MONTH)
        argString += "&" + context.getString(R.string.kGraphStopDay) + "=" + value
        value = StopCalendar.get(Calendar.MONTH) + 1
        argString += "&" + context.getString(R.string.kGraphStopMonth) + "=" + value
        value = StopCalendar.get(Calendar.YEAR)
        argString += "&" + context.getString(R.string.kGraphStopYear) + "=" + value
        argString += "&" + context.getString(R.string.kToken) + "=" + application.token()
        argString += "&" + context.getString(R.string.kTankNum) + "=" + "0"
        argString += "&" + context.getString(R.string.kBinNum) + "=" + "0"
        argString += "&" + context.getString(R.string.kType) + "=" + type
        // The string carries no kSolarId or kSharedWith parameter; the request type tells the
        // caller how to route the response.
        assignJSONParametersFromRequest(argString, RenraRenApplication.requestType.NEW_API_GRAPH_DATA_REQUEST)
    }

    override fun assignLastReading(thisJSONObject: JSONObject) {
        // Set before the error check, so an error response also marks a new reading.
        hasNewReading = true
        var errorDict: JSONObject? = null
        var deviceDict: JSONObject? = null
        var configDict: JSONObject? = null
        var deviceCardDict: JSONObject? = null
        var readingArray: JSONArray? = null
        errorDict = ParseTool.parseJSONObject(thisJSONObject, context.getString(R.string.kError))
        if (errorDict != null) {
            // Parsing stops only when handleError returns true; otherwise the device data is still
            // read.
            if (handleError(ParseTool.parseInt(errorDict, context.getString(R.string.kCode)))) {
                return
            }
        }
        if (thisJSONObject.isNull(context.getString(R.string.kDevice)) == false) {
            try {
                deviceDict = thisJSONObject.getJSONObject(context.getString(R.string.kDevice))
                // Config, reading and device card are each optional and handled in this order; a
                // missing key skips only that section.
                if (deviceDict.isNull(context.getString(R.string.kConfig)) == false) {
                    configDict = deviceDict.getJSONObject(context.getString(R.string.kConfig))
                    assignMainConfig(configDict)
                }
                if (deviceDict.isNull(context.getString(R.string.kReading)) == false) {
                    readingArray = deviceDict.getJSONArray(context.getString(R.string.kReading))
                    assignReadingArrayData(readingArray)
                }
                if (deviceDict.isNull(context.getString(R.string.kDeviceCard)) == false) {
                    deviceCardDict = ParseTool.parseJSONObject(deviceDict, context.getString(R.string.kDeviceCard))
                    assignDeviceCardData(deviceCardDict)
                }
                // Reached only when no JSONException occurred. If one is thrown, sections assigned
                // before it keep their new values and dataIsAvailable is left unchanged.
                dataIsAvailable = true
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    private fun assignReadingArrayData(readingArray: JSONArray) {
        // Only the first reading is used. An empty array makes getJSONObject throw a
        // JSONException, which assignLastReading catches.
        val readingObject = readingArray.getJSONObject(Integer.parseInt("0"))

        dailyGoalAchieved = Utils.getValidateDefaultString(false, ParseTool.parseDouble(readingObject, context.getString(R.string.kSolarDailyGoalAchieved)).toString())
        monthlyGoalAchieved = Utils.getValidateDefaultString(false, ParseTool.parseDouble(readingObject, context.getString(R.string.kSolarMonthlyGoalAchieved)).toString())

        // The date uses a two-digit year and is read in the unit's timezone with US formatting; if
        // parsing fails, the exception is printed and lastReading keeps its old value.
        if (readingObject.isNull(context.getString(R.string.kDate)) == false) {

            try {
                val formatter = SimpleDateFormat(TARGET_DATE_PATTERN, Locale.US)
                formatter.timeZone = timezone
                lastReading = formatter.parse(readingObject.getString(context.getString(R.string.kDate)))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // These values are kept as the raw strings from the response, with no number parsing.
        co2Value = ParseTool.parseString(readingObject, context.getString(R.string.kCO2Value))
        treesValue = ParseTool.parseString(readingObject, context.getString(R.string.kTreesValue))
        revenueValue = ParseTool.parseString(readingObject, context.getString(R.string.kRevenueValue))
        revenueCurrency = ParseTool.parseString(readingObject, context.getString(R.string.kSolarCurrency))
    }

    override fun assignMainConfig(cfgDict: JSONObject) {
        // Only the location is taken from the config section.
        latitude = ParseTool.parseDouble(cfgDict, context.getString(R.string.kSolarLatitude))
        longitude = ParseTool.parseDouble(cfgDict, context.getString(R.string.kSolarlongitude))
    }

    fun assignDeviceCardData(deviceCardDict: JSONObject) {
        // Both arrays are reset on each call. Default items win; selected items are used only when
        // no default items exist, and then both fields refer to that same array. If neither is
        // present, both stay empty.
        defaultItems = JSONArray()
        selectedItems = JSONArray()
        val defaultItemsArray = ParseTool.parseJSONArray(deviceCardDict, context.getString(R.string.kDefaultItems))
        if (defaultItemsArray != null) {
            defaultItems = defaultItemsArray
        } else {
            val selectedItemsArray = ParseTool.parseJSONArray(deviceCardDict, context.getString(R.string.kSelectedItems))
            if (selectedItemsArray != null) {
                defaultItems = selectedItemsArray
                selectedItems = selectedItemsArray
            }
        }
    }

    /**
     * Returns a list holding a single map. An unknown widget id yields a map with only the
     * deviceType entry.
     */
    fun getSolarWidgetViewsData(widgetSeqID: Int): ArrayList<HashMap<String, String>> {
        val viewsData = ArrayList<HashMap<String, String>>()
        val viewHashmap = HashMap<String, String>()

        when (widgetSeqID) {
            SOLAR_REVENUE_WIDGET -> {
                viewHashmap.put("headerTitle", context.getString(R.string.solar_widget_revenue_title))
                // A null revenueValue is passed on to getValidateDefaultString, so the widget can
                // be built before a reading is assigned.
                viewHashmap.put("text", Utils.getValidateDefaultString(false, revenueCurrency) + " " + Utils.getValidateDefaultString(false, revenueValue))
                // The image is stored as the drawable resource id written as a decimal string.
                viewHashmap.put("image", R.drawable.solar_icon_revenue.toString())
            }

            SOLAR_TREES_WIDGET -> {
                viewHashmap.put("headerTitle", context.getString(R.string.solar_widget_trees_title))
                viewHashmap.put("text", Utils.getValidateDefaultString(false, treesValue))
                viewHashmap.put("image", R.drawable.solar_icon_trees.toString())
            }

            SOLAR_CO2_WIDGET -> {
                viewHashmap.put("headerTitle", context.getString(R.string.solar_widget_co_two_title))
                // The CO2 text is the value followed by the units string, so a null value still
                // shows the units.
                viewHashmap.put("text", Utils.getValidateDefaultString(false, co2Value) + " " + context.getString(R.string.solar_widget_co_two_units))
                viewHashmap.put("image", R.drawable.solar_icon_co2.toString())
            }

        }

        // Added for every widget id, including ids that match no branch.
        viewHashmap.put("deviceType", context.getString(R.string.solar_brand_title))
        viewsData.add(viewHashmap)

        return viewsData
    }

    override fun drawGlanceGraphic(view: View, canvas: Canvas) {
        val canvasHeight = view.height.toFloat()
        val icon = BitmapFactory.decodeResource(context.resources, R.drawable.icon_solar_detail)

        // The icon is scaled to a square whose side equals the view's height, then drawn at the
        // top-left margin of 0.
        var scaledIcon = Bitmap.createScaledBitmap(icon!!, canvasHeight.toInt(), canvasHeight.toInt(), true)
        var iconX = GLANCE_GRAPHIC_LEFT_TOP_MARGIN
        var iconY = GLANCE_GRAPHIC_LEFT_TOP_MARGIN
        canvas.drawBitmap(scaledIcon, iconX, iconY, null)

    }

    override fun copyPropertiesToUnit(newUnit: Unit): Solar {
        // Fields flow from this unit into the returned one. type, selectedItems and the widget
        // values are not carried over, and defaultItems shares the same array.
        val newSolarUnit = super.copyPropertiesToUnit(newUnit) as Solar
        newSolarUnit.serial = serial
        newSolarUnit.alias = alias
        newSolarUnit.solarDeviceId = solarDeviceId
        newSolarUnit.solarDeviceManufacturer = solarDeviceManufacturer
        newSolarUnit.dailyGoalAchieved = dailyGoalAchieved
        newSolarUnit.monthlyGoalAchieved = monthlyGoalAchieved
        newSolarUnit.defaultItems = defaultItems
        return newSolarUnit
    }

    /**
     * Solar units offer no flow meter options, so each call returns a new empty list.
     */
    override fun getFlowMeterOptionsForInput(inputNum: Int): ArrayList<FlowMeter> = ArrayList()

    companion object {
        // Two-digit year; used only to parse the reading date in assignReadingArrayData.
        private const val TARGET_DATE_PATTERN = "MM/dd/yy HH:mm:ss"
        private val GLANCE_GRAPHIC_LEFT_TOP_MARGIN = 0f

        // Widget ids matched by getSolarWidgetViewsData.
        private val SOLAR_REVENUE_WIDGET = 0
        private val SOLAR_TREES_WIDGET = 1
        private val SOLAR_CO2_WIDGET = 2

        const val SOLAR_DEFAULT_VALUE_0 = "0"
        const val SOLAR_DEFAULT_VALUE_0_0 = "0.0"
        const val SOLAR_DEFAULT_VALUE_EMPTY = ""
        const val SOLAR_DEFAULT_VALUE_NUll = "null"
        const val SOLAR_DEFAULT_VALUE_DOUBLE_HYPHEN = "--"
    }
}
