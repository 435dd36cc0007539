package com.torvotor.valley365.viewmodels.devicestatusviewmodel

import android.content.Context
import android.graphics.Typeface
import android.view.View
import com.torvotor.valley365.dataobjects.Solar
import com.torvotor.valley365.utilities.Utils
import java.text.DateFormat
import java.util.Date
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.TimedCommand
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitTypeNumber

/**
 * View model class to hold the unit data to be consumed by the various fragments.
 */
open class DeviceStatusViewModel(val context: Context, var unit:Unit){

  /**
   * An override of this open property is read through the subclass, so if it is read during base
   * construction, such as from createBottomLastReadingString, it gives 0 instead of the subclass
   * initializer value.
   */
  open var configPkSensorVal : Int = 0
  /* Bottom last reading string, created once when the view model is constructed. */
  val bottomLastReadingString: String = createBottomLastReadingString()
  //-----------------------------------------------------------------------------------------------
  //   1. Class to show the unit image and unit data in the device details page.
  //-----------------------------------------------------------------------------------------------
  /**
   * Method to return the brand string. Brand string is as follows:
   * If the device type is Valley Pump Controller then brand contains
   * the unit type string and the service level string.
   * If the device type is weather trac then brand contains only the unit type string.
   * If the device type is solar then brand contains string "Solar | <Solar Manufacturer>".
   * Otherwise brand contains "AgSense | <unitType> <unitView>".
   */
  fun getBrandingString(): String {
    val brandStr: String
    // Branch order decides the brand. The two unitType checks come first, then the solar, FCV and
    // PivoTrac flags, so a unit matching several takes the earliest branch.
    if (unit.unitType == unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE){
      // Throws ClassCastException if a unit of this type is not a ValleyPumpController.
      val unitTemp = unit as ValleyPumpController
      brandStr = unitTemp.unitType.toString() + " " + unitTemp.serviceLevelString
    }
    else if (unit.unitType == unitTypeNumber.WEATHER_TRAC_UNIT_TYPE){
      brandStr = unit.unitType.toString()
    }
    else if (unit.isSolarDevice) {
      // Throws ClassCastException if a solar-flagged unit is not a Solar.
      val unitTemp = unit as Solar
      val solarBrandStr = context.getString(R.string.solar_brand_title)
      val solarManufacturer = Utils.getValidateDefaultString(false, unitTemp.solarDeviceManufacturer)
      brandStr = "$solarBrandStr | $solarManufacturer"
    }
    else if (unit.isFCV) {
      val brandTitle = context.getString(R.string.agsense_title)
      val viewStr = context.getString(R.string.View_label)
      brandStr = "$brandTitle | ${unit.unitType} $viewStr"
    }
    else if (unit.isPivoTrac){
      val brandTitle = context.getString(R.string.pivotrac_title)
      brandStr = "$brandTitle | ${unit.unitType}"
    }
    else{
      val brandTitle = context.getString(R.string.agsense_title)
      val unitView = unit.activeField
      brandStr = "$brandTitle | ${unit.unitType} $unitView"
    }
    return brandStr
  }
  //-----------------------------------------------------------------------------------------------
  // Method to set the unit last reading title and value.
  //-----------------------------------------------------------------------------------------------
  /**
   * On the mapview, top status message displays the title and the last reading value.
   */
  fun getTopLastReadingString(): String {
    // The public getters delegate to open create methods, so subclasses change the create method
    // while the getter stays fixed.
    return createTopLastReadingString()
  }
  /**
   * Method to create the last reading title and value to be displayed as the top status message on
   * mapview.
   */
  open fun createTopLastReadingString(): String {
    /* Get last reading title for given unit type. */
    val lastReadingStr = context.getString(R.string.last_reading_title)
    /* If unit last reading is not null get formatted date string. */
    val formattedDatetimeString = if (unit.lastReading != null) {
      // With a null lastReading the value part is empty, and the result is just the title followed
      // by ": ".
      val lastReading = unit.lastReading
      getFormattedDatetimeString(lastReading)
    }
    else {
      ""
    }
    /* Appended unit last reading title and value and return. */
    return "$lastReadingStr: $formattedDatetimeString"
  }
  /**
   * Method to return only formatted date string.
   * @param datetime a Date object containing datetime object.
   */
  fun getFormattedDatetimeString(datetime: Date): String {
    // New formatters on each call mean no DateFormat state is shared between callers. Both use the
    // unit's time zone, so the text shows the unit's local time in the device locale, with date
    // then time separated by a space.
    val dateShort = DateFormat.getDateInstance(DateFormat.SHORT)
    dateShort.timeZone = unit.timezone
    val timeShort = DateFormat.getTimeInstance(DateFormat.SHORT)
    timeShort.timeZone = unit.timezone
    return dateShort.format(datetime) + " " + timeShort.format(datetime)
  }
  //-----------------------------------------------------------------------------------------------
  // Method to set the unit status callout string
  //-----------------------------------------------------------------------------------------------
  /**
   * On the mapview, bottom status message displays string denoting the unit information like
   * battery status or sensor readings value.
   */
  fun getStatusCalloutString(): String {
    return createStatusCalloutString()
  }
  /**
   * Method to create status message for the bottom status message on mapview.
   */
  open fun createStatusCalloutString(): String {
    return ""
  }
  //-----------------------------------------------------------------------------------------------
  // Method to set the font weight for status callout string.
  //-----------------------------------------------------------------------------------------------
  /**
   * Method to return the font weight for the status callout text.
   */
  open fun getStatusCalloutFontWeight(): Typeface {
    return Typeface.DEFAULT
  }
  //-----------------------------------------------------------------------------------------------
  // Method to set the unit map callout string to show on mapview
  //-----------------------------------------------------------------------------------------------
  /**
   * Method to return the map callout string.
   */
  open fun getMapCalloutString(): String {
    return createMapCalloutString()
  }
  /**
   * Method to return the map callout text
   * for pivotrac.
   */
  open fun getMapCalloutValueString(): String {
    return createMapCalloutValueString()
  }
  /**
   * Method to create the map callout message.
   */
  open fun createMapCalloutString(): String {
    return ""
  }
  /**
   * Method to create the map callout message for pivotrac.
   */
  open fun createMapCalloutValueString(): String {
    return ""
  }
  //-----------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------
  //    2. Class for UnitSensorsGlanceView
  //-----------------------------------------------------------------------------------------------
  /**
   * This method returns a boolean to indicate if the box detail text is to be displayed.
   * If StatusBoxViewVisibility is GONE then the detail text is displayed.
   */
  fun getShowUnitSensorsGlanceViewDetailText(): Boolean {
    // The base visibility is VISIBLE, so detail text is shown only when a subclass hides the
    // status box.
    return (getStatusBoxViewVisibility() == View.GONE)
  }
  /**
   * This method returns the default height value for unit sensor glance view container
   * for tablet or phone.
   */
  open fun getUnitSensorsGlanceViewContainerHeightParam(): Int {
    var extraHeightOrig =
    if (context.resources.getBoolean(R.bool.isTablet)) {
      context.resources.getDimension(R.dimen.unit_sensor_glance_view_container_default_height_tablet)
    }
    else {
      context.resources.getDimension(R.dimen.unit_sensor_glance_view_container_default_height_phone)
    }
    // getDimension gives pixels as a float and toInt truncates, so 120.75 becomes 120.
    return extraHeightOrig.toInt()
  }
  /**
   * This method returns the calculated value for number of columns for UnitSensorsGlanceView
   * collection view based on tablet or phone and UnitStatusBoxView visibility.
   */
  fun getNumSensorGlanceViewColumns(): Int {
    return calculateNumColumnsForUnitSensorsGlanceView()
  }
  /**
   * This method returns the calculated value for number of rows for UnitSensorsGlanceView
   * collection view based on tablet or phone and UnitStatusBoxView visibility.
   */
  fun getMaxSensorGlanceViewRows(): Int {
    return calculateMaxRowsForUnitSensorsGlanceView()
  }
  //-----------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------
  // Other common methods used by many extended classes
  //-----------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------
  //    Class to hold a UnitStatusBoxView object with icon and two text labels
  //-----------------------------------------------------------------------------------------------
  /**
   * Class to hold icon and text values data to be shown on the UnitStatusBoxView
   */
  class StatusBox {
    var topText = ""
    var bottomText = ""
    var subBottomText = ""
    /**
     * The one-argument constructor leaves every text empty and imageResource at -1. The
     * four-argument one leaves only subBottomText empty.
     */
    var visibility = View.GONE
    var imageResource = -1

    constructor(visibility: Int) {
      this.visibility = visibility
    }

    constructor(visibility: Int, imageResource: Int, topText: String, bottomText: String) {
      this.visibility = visibility
      this.topText = topText
      this.bottomText = bottomText
      this.imageResource = imageResource
    }

    constructor(
      visibility: Int, imageResource: Int, topText: String, bottomText: String,
      subBottomText: String) {
      this.visibility = visibility
      this.topText = topText
      this.bottomText = bottomText
      this.subBottomText = subBottomText
      this.imageResource = imageResource
    }
  }
  //-----------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------
  //    Methods to set UnitStatusBoxes to UnitSensorsGlanceVIew
  //-----------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------
  /**
   * Method to return StatusBox with image and two text labels when index is 0.
   */
  fun getStatusBox1(): StatusBox {
    return getStatusBoxForIndex(0)
  }
  /**
   * Method to return StatusBox with image and two text labels when index is 1.
   */
  fun getStatusBox2(): StatusBox {
    return getStatusBoxForIndex(1)
  }
  /**
   * Method to return StatusBox with image and two text labels when index is 2.
   */
  fun getStatusBox3(): StatusBox {
    return getStatusBoxForIndex(2)
  }
  /**
   * Method to return StatusBox with image and two text labels when index is 3.
   */
  fun getStatusBox4(): StatusBox {
    return getStatusBoxForIndex(3)
  }
  //-----------------------------------------------------------------------------------------------
  //   Default implementations which subclasses may override.
  //-----------------------------------------------------------------------------------------------
  open fun getPkSensorWaterValueString(): String {
    return getPkUltrasonicWaterLevelValue()
  }
  open fun getStatusBoxViewVisibility(): Int {
    return View.VISIBLE
  }
  open fun getDeviceViewVisibility(): Int {
    return View.VISIBLE
  }
  open fun getUnitSensorsGlanceViewRowHeight(): Int {
    return 18
  }
  open fun getStatusCalloutSize(): Int {
    // Returns a dimen resource ID, not a size, so callers have to resolve it through resources.
    return R.dimen.text_size_medium
  }
  open fun getStatusViewVisibility(): Int {
    return View.VISIBLE
  }

  open fun getShowGrainBin() : Boolean {
    return false
  }
  open fun getPkSensorWaterLevelValueVisibility(): Int {
    return View.GONE
  }

  open fun getSubBottomTextVisibility(): Int {
    return View.GONE
  }

  open fun getStatusCalloutVisibility(): Int {
    return View.VISIBLE
  }

  open fun getUnitSensorsGlanceViewBottomRowMargin(): Int {
    return 0
  }

  open fun getPkUltrasonicWaterLevelValue(): String {
    return ""
  }
  open fun getAtWtAvgThresholdValueVisibility(): Int {
    return View.GONE
  }
  open fun getAtWtAvgValueVisibility(): Int {
    return View.GONE
  }
  open fun getAtWtAvgSensorValueVisibility(): Int {
    return View.GONE
  }
  open fun getMapViewVisibility(): Int {
    return View.GONE
  }

  open fun getCarouselControlLayoutVisibility(): Int {
    return View.GONE
  }
  open fun getBottomLastReadingVisibility(): Int {
    return View.GONE
  }
  //-----------------------------------------------------------------------------------------------
  // These methods are designed for each of those implemented in this class and returns
  // UnitSensorsGlanceView status box for a given view model.
  //-----------------------------------------------------------------------------------------------
  /**
   * This method returns status box for given index.
   * @param index for which status box is to be displayed.
   */
  open fun getStatusBoxForIndex(index: Int): StatusBox {
    // INVISIBLE rather than GONE, so an empty box still takes its space in the layout.
    // getStatusBox1 to getStatusBox4 ask for indexes 0 to 3.
    return StatusBox(View.INVISIBLE)
  }
  /**
   * This method creates Bottom last reading value.
   */
   open fun createBottomLastReadingString(): String {
    // This runs from the base initializer of bottomLastReadingString, before any subclass property
    // is set, so an override that reads its own fields sees null or zero. The string is computed
    // once at construction and never refreshed.
    return ""
  }
  //-----------------------------------------------------------------------------------------------
  // Methods to show unit sensors in glance view container
  //-----------------------------------------------------------------------------------------------
  /**
   * This method returns the calculated value for number of columns for UnitSensorsGlanceView
   * collection view based on tablet or phone and UnitStatusBoxView visibility.
   */
  private fun calculateNumColumnsForUnitSensorsGlanceView(): Int {
    // Two columns only on a tablet with status boxes shown, otherwise one. Together with the row
    // rule this gives 2×2 on a tablet and 1×4 elsewhere, so four cells either way.
    var numColumns = 2
    val statusBoxVisibility = getStatusBoxViewVisibility()
    if (statusBoxVisibility == View.GONE) {
      numColumns = 1
    }
    else {
      if (!context.resources.getBoolean(R.bool.isTablet)) {
        numColumns = 1
      }
    }
    return numColumns
  }
  /**
   * This method returns the calculated value for number of rows for UnitSensorsGlanceView
   * collection view based on tablet or phone and UnitStatusBoxView visibility.
   */
  private fun calculateMaxRowsForUnitSensorsGlanceView(): Int {
    // Mirrors the column rule: 2 rows on a tablet with visible status boxes, 4 otherwise.
    var maxRows = 2

    val statusBoxVisibility = getStatusBoxViewVisibility()
    if (statusBoxVisibility == View.GONE) {
      maxRows = 4
    }
    else {
      if (!context.resources.getBoolean(R.bool.isTablet)) {
        maxRows = 4
      }
    }
    return maxRows
  }
  //-----------------------------------------------------------------------------------------------
  // Methods related to pending commands timers
  //-----------------------------------------------------------------------------------------------
  /**
   * Method to get the earliest command execution timer from the set timers.
   * @param type is of enum pending command type.
   */
  fun getEarliestCommand(type: pendingCommandType): Date? {
    // Null when no timed command has this type. The strict before comparison means that of two
    // commands with equal times, the first in the list wins. Enum entries are singletons, so the
    // identity check matches equality here.
    var earliestCommand: Date? = null
    var timedCommand: TimedCommand
    for (i in 0 until unit.timedCommands.size) {
      timedCommand = unit.timedCommands[i]
      if (timedCommand.type === type) {
        if (earliestCommand == null) {
          earliestCommand = unit.getNextExecutionTimeForCommand(timedCommand)
        }
        else {
          if (unit.getNextExecutionTimeForCommand(timedCommand)
              .before(earliestCommand)) {
            earliestCommand = unit.getNextExecutionTimeForCommand(timedCommand)
          }
        }
      }
    }
    return earliestCommand
  }
  /**
   * Method to find the relay name of the pending command with the earliest timer.
   * @param type enum pendingCommandType.
   * @param defaultRelayName relay name returned when no alias is found.
   */
  fun getRelayName(type: pendingCommandType, defaultRelayName: String): String {
    // Returns defaultRelayName when no command of this type exists. Otherwise the name follows the
    // command with the earliest next execution time, and the first one wins on ties.
    var relayName = defaultRelayName
    var earliestCommand: Date? = null
    var timedCommand: TimedCommand
    for (i in 0 until unit.timedCommands.size) {
      timedCommand = unit.timedCommands[i]
      if (timedCommand.type === type) {
        if (earliestCommand == null) {
          earliestCommand = unit.getNextExecutionTimeForCommand(timedCommand)
          // defaultRelayName is passed as the fallback, so when the earlier command's relay has no
          // alias the result goes back to defaultRelayName.
          relayName = getRelayNameWithEarliest(timedCommand, defaultRelayName)
        }
        else {
          if (unit.getNextExecutionTimeForCommand(timedCommand).before(earliestCommand)) {
            earliestCommand = unit.getNextExecutionTimeForCommand(timedCommand)
            relayName = getRelayNameWithEarliest(timedCommand, defaultRelayName)
          }
        }
      }
    }
    return relayName
  }
  /**
   * Method to get a relay name from the list of relays for a given timed command.
   * It then returns the name given as String alias. If alias is not set then it
   * returns the default relay name.
   * @param thisCommand object of TimedCommand class
   * @param relayName String denoting relay name of next timer.
   */
  fun getRelayNameWithEarliest(thisCommand: TimedCommand, relayName: String): String {
    val relay = unit.getRelayByNumber(thisCommand.relayNum)
    var name = relayName
    // An empty alias counts as unset, so the name passed in is kept.
    if (relay.alias != null && relay.alias.length > 0) {
      name = relay.alias
    }
    return name
  }
}
