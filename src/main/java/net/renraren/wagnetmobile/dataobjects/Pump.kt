package net.renraren.wagnetmobile.dataobjects

import android.content.Context
import java.text.DecimalFormat
import net.renraren.wagnetmobile.R

/** class to represent a pump from the controller */
class Pump(identifier: Int) {

    /** the current page */
    var currentPage = -1
    /** the id for this pump */
    var id = identifier

    /** the running state of this pump */
    var running = false

    /** the temp switch flag for this pump. When true, switch is open*/
    var tempSwitchFlag = false
    /**  the running speed of this pump*/
    var speed = 0.0
    /** the number of run hours for this pump */
    var runtimeHrs = 0.0
    /** the current AMP draw for this pump */
    var motorAmps = 0.0
    /** The start type of this pump */
    var startType: String = "N/A"
    /** Enabled */
    var enabled = false
    /** Locked */
    var locked = false

    /** the running state of this pump as a String */
    fun getRunningStateString(context: Context): String {
        var stateString = ""
        // The empty initial value is always replaced: running maps to running_title, otherwise
        // not_running_title.
        stateString = if (running) {
            context.getString(R.string.running_title)
        } else {
            context.getString(R.string.not_running_title)
        }
        return stateString
    }

    /** the temp switch state of this pump as a String */
    fun getTempSwitchString(context: Context): String {
        var stateString = ""
        // tempSwitchFlag true means the switch is open.
        stateString = if (tempSwitchFlag) {
            context.getString(R.string.open_title)
        } else {
            context.getString(R.string.closed_title)
        }
        return stateString
    }

    /** makes a deep copy of this pump */
    fun copy(): Pump {
        // The id goes through the constructor. Every other field holds an immutable value, so the
        // copy shares no state with this pump.
        val copy = Pump(id)
        copy.currentPage = currentPage
        copy.enabled = enabled
        copy.locked = locked
        copy.running = running
        copy.tempSwitchFlag = tempSwitchFlag
        copy.speed = speed
        copy.runtimeHrs = runtimeHrs
        copy.motorAmps = motorAmps
        copy.startType = startType
        return copy
    }

    /**
     * returns an ArrayList<HashMap<String, String>> of default item data
     * @param context the context to use
     * @return the default item data for this pump
     */
        fun getDefaultItemDisplayData(context: Context): ArrayList<HashMap<String, String>> {
        val returnVal = ArrayList<java.util.HashMap<String, String>>()
        val wholeFormatter = DecimalFormat("#,##0")
        // One decimal with grouping, rounding half-even. In a US locale, 1234.56 shows as 1,234.6.
        val decimalFormatter = DecimalFormat("#,##0.0")


        val runTimePairs = java.util.HashMap<String, String>()
        // Each row map has image (a drawable id as text), text and name keys. Rows are ordered
        // runtime, temp switch, motor amps, start type.
        runTimePairs.put("image", R.drawable.runtime.toString())
        // For example, runtimeHrs 12.34 shows as "12.3", a space, then the hour abbreviation.
        runTimePairs["text"] = decimalFormatter.format(runtimeHrs) + " " + context.getString(R.string.hour_abbreviation)
        runTimePairs.put("name", context.getString(R.string.runtime_title))
        returnVal.add(runTimePairs)

        val tempSwitchPairs = java.util.HashMap<String, String>()
        tempSwitchPairs.put("image", R.drawable.temp_switch.toString())
        tempSwitchPairs["text"] = getTempSwitchString(context)
        tempSwitchPairs.put("name", context.getString(R.string.temp_switch_title))
        returnVal.add(tempSwitchPairs)

        val motorAmpsPairs = java.util.HashMap<String, String>()
        motorAmpsPairs.put("image", R.drawable.motor_amps.toString())
        // No space is added between the amps value and the unit text, unlike the runtime row.
        motorAmpsPairs["text"] = decimalFormatter.format(motorAmps) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_AMPERE.toString(context)
        motorAmpsPairs.put("name", context.getString(R.string.motor_amps_title))
        returnVal.add(motorAmpsPairs)

        val startTypePairs = java.util.HashMap<String, String>()
        startTypePairs.put("image", R.drawable.start_type.toString())
        startTypePairs["text"] = startType.toString()
        startTypePairs.put("name", context.getString(R.string.start_type_title))
        returnVal.add(startTypePairs)

        return returnVal
    }
}
