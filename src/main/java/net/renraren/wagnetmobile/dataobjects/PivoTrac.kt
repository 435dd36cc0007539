/*
 * Models one pivot unit as a PivotController whose unit type is fixed in every constructor and
 * again after parsing. Data runs in a loop: getLastReadingString builds the query for the latest
 * reading, and assignLastReading reads that response into pumpState and the two relays.
 * sendPendingCommands turns the pending command keys into one command URL and passes it to
 * assignJSONParametersFromRequest. Both URL builders read the Android context and the
 * RenraRenApplication session for the user name and token. copy and copyPropertiesToUnit duplicate
 * the fields this class adds on top of those the superclass copies.
 */
package net.renraren.wagnetmobile.dataobjects

import android.content.Context
import android.net.Uri
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.utilities.AppCenterUtility
import net.renraren.wagnetmobile.utilities.ParseTool
import org.json.JSONException
import org.json.JSONObject

/**
 * PivoTrac unit object containing the fields relevant to the PivoTrac unit, used in both the UI and the generation of the requests.
 */
class PivoTrac : PivotController {
    /**
     * creates a PivoTrac with default values and unitType
     */
    constructor() : super() {
        // The no-arg constructor also sets default input counts, because it has no JSON to take
        // them from.
        unitType = RenraRenApplication.unitTypeNumber.PIVO_TRAC_UNIT_TYPE
        numAnalogInputs = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE
        numDigitalInputs = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE
    }

    /**
     * creates the PivoTrac unit object with the given context and JSONObject
     */
    constructor(context: Context, thisJSONObject: JSONObject) : super(context, thisJSONObject) {
        // The superclass constructor body runs first, so this assignment replaces any unitType it
        // set.
        unitType = RenraRenApplication.unitTypeNumber.PIVO_TRAC_UNIT_TYPE
    }

    /**
     * Creates the PivoTrac unit from the given JSONObject
     */
    constructor(thisJSONObject: JSONObject) : super(thisJSONObject) {
        unitType = RenraRenApplication.unitTypeNumber.PIVO_TRAC_UNIT_TYPE
    }

    /**
     * initializes this unit from the given JSONObject
     */
    override fun initWithDictionary(thisJSONObject: JSONObject) {
        // The superclass parses first so that the assignments below take precedence over anything
        // it set.
        super.initWithDictionary(thisJSONObject)
        // serial and ptDeviceId are read from the same device-id key, so they hold the same text
        // after parsing; command URLs use serial and reading URLs use ptDeviceId.
        serial = ParseTool.parseInt(thisJSONObject, context.getString(R.string.kptDeviceId)).toString()
        unitType = RenraRenApplication.unitTypeNumber.PIVO_TRAC_UNIT_TYPE
        ptDeviceId = ParseTool.parseInt(thisJSONObject, context.getString(R.string.kptDeviceId)).toString()
        brand = ParseTool.parseString(thisJSONObject, context.getString(R.string.kbrand))
        numAnalogInputs = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE
        numDigitalInputs = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE
    }

    /**
     constructs the partial URL for doing lastReadingRequest, with a timestamp param when a refresh is pending
     */
    override fun getLastReadingString(): String {
        val thisApp = context.applicationContext as RenraRenApplication
        val userName = thisApp.name()
        // Every later parameter is joined with a leading '&', so the query's start has to come
        // from this resource string ahead of the id.
        var requestURL = context.getString(R.string.getNewAPILastReadingURL) + ptDeviceId
        // The user name is form-encoded as UTF-8, so a space becomes '+'; the token is appended as
        // is.
        requestURL = requestURL + "&" + context.getString(R.string.kUserName) + "=" + URLEncoder.encode(userName, "UTF-8")
        requestURL = requestURL + "&" + context.getString(R.string.kToken) + "=" + thisApp.token()
        requestURL = requestURL + "&" + context.getString(R.string.kTankNum) + "=0"
        requestURL = requestURL + "&" + context.getString(R.string.kBinNum) + "=0"
        // The t timestamp is added only when all three nested checks pass: new-reading checking is
        // on, a refresh manager exists, and it has a pending refresh for this unit.
        if (checkForNewReading) {
            if (thisApp.refreshManager != null) {
                if (thisApp.refreshManager.hasPendingRefresh(this)) {
                    requestURL += "&t=" + lastReadingUNIXTime
                }
            }
        }
        if (isOwned) {
            requestURL = requestURL + "&" + context.getString(R.string.kSharedWith) + "=1"
        }

        // flag whether this is an Agsense device
        requestURL = if (this.brand.isNotEmpty() && this.brand.equals("Agsense", ignoreCase = true)) {
            "$requestURL&${context.getString(R.string.kisAgsenseDevice)}=1"
        } else {
            "$requestURL&${context.getString(R.string.kisAgsenseDevice)}=0"
        }
        // The result always ends with the Agsense flag, set to 1 only when brand equals "Agsense"
        // in any letter case.
        return requestURL
    }

    /**
     [super assignLastReading] with the additional pump state and aux outputs relay1 and relay2
     */
    override fun assignLastReading(lastReadingJSON: JSONObject?) {
        // The superclass fills the shared reading fields first; this override adds only pump and
        // relay states.
        super.assignLastReading(lastReadingJSON)
        // A null response or a missing device object leaves pumpState and both relays unchanged.
        if (lastReadingJSON != null && !lastReadingJSON.isNull(context.getString(R.string.kDevice))) {
            // Any JSONException is swallowed, so fields set before the failure keep their new
            // values and later ones keep their old values.
            try {
                val device = lastReadingJSON.getJSONObject(context.getString(R.string.kDevice))
                if (!device.isNull(context.getString(R.string.kReading))) {
                    val readingsArray = device.getJSONArray(context.getString(R.string.kReading))
                    // Only the first reading is used; an empty array throws and is caught below.
                    val reading = readingsArray.getJSONObject(0)
                    // Only the exact text "ON" sets the pump on, whereas the relays below also
                    // accept "1", "On" and "on".
                    pumpState = ParseTool.parseString(reading, context.getString(R.string.kWater)) == "ON"
                    // A missing value or any other text, such as "off" or "2", switches the relay
                    // off.
                    when (ParseTool.parseString(reading, context.getString(R.string.kAux1Output))) {
                        "1", "On", "ON", "on" -> {
                            relay1.state = true
                        }
                        else -> {
                            relay1.state = false
                        }
                    }
                    when (ParseTool.parseString(reading, context.getString(R.string.kAux2Output))) {
                        "1", "On", "ON", "on" -> {
                            relay2.state = true
                        }
                        else -> {
                            relay2.state = false
                        }
                    }
                }
            } catch (e: JSONException) {

            }
        }
    }

    /**
     builds the command request URL and passes it to [assignJSONParametersFromRequest] with the [RenraRenApplication.requestType]
     */
    override fun sendPendingCommands(commands: ArrayList<String?>?) {
        val format = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
        val format1 = DecimalFormat("0.0", DecimalFormatSymbols(Locale.US))
        val thisApp = context.applicationContext as RenraRenApplication
        val userName = thisApp.name()
        // The command URL is keyed by serial, not ptDeviceId.
        val requestURL = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + serial
        // Uri.encode escapes a space as %20, unlike the '+' produced by URLEncoder in
        // getLastReadingString.
        var commandString = requestURL + "&username="+ Uri.encode(userName)
        // A null commands list throws here. When both start and stop are pending, only start is
        // sent.
        if (commands!!.contains(context.getString(R.string.kPCStart))) {
            commandString = commandString + "&" + context.getString(R.string.kPCStart) + "=" + "1"
        } else if (commands.contains(context.getString(R.string.kPCStop))) {
            commandString = commandString + "&" + context.getString(R.string.kPCStop) + "=" + "1"
        }
        // At most one direction parameter is sent. An explicit direction command sends the current
        // dir; otherwise a pending forward or reverse type sends its fixed value.
        if (commands.contains(context.getString(R.string.kPCDirection))) {
            commandString = commandString + "&" + context.getString(R.string.kPCDirection) + "=" + dir.toInt()
        } else if (commands.contains(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD.toString())) {
            commandString = commandString + "&" + context.getString(R.string.kPCDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt()
        } else if (commands.contains(RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE.toString())) {
            commandString = commandString + "&" + context.getString(R.string.kPCDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt()
        }
        commandString += "&os=droid&v=3.8.9"
        commandString += "&token=" + thisApp.token()

        // The Agsense flag is always 0 here, whatever the brand.
        commandString += "&${context.getString(R.string.kisAgsenseDevice)}=0"
        // The full command string is logged as a CommandStrings event before it is sent.
        AppCenterUtility.logEvent(JSONParser.thisApp, "CommandStrings", commandString)
        assignJSONParametersFromRequest(commandString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST)
    }

    /**
     * gets the lateralTypeDisplayArray
     * ArrayList containing the circle type and the current lateral type
     */
    override fun getLateralTypeDisplayArray(): ArrayList<RenraRenApplication.lateralType> {
        // The result always has two entries, with CIRCLE first. Any lateral other than LATERAL_EW
        // gives LATERAL_NS; for example, lateral = CIRCLE gives [CIRCLE, LATERAL_NS].
        val returnVal = ArrayList<RenraRenApplication.lateralType>()
        returnVal.add(RenraRenApplication.lateralType.CIRCLE)
        if (lateral == RenraRenApplication.lateralType.LATERAL_EW) {
            returnVal.add(RenraRenApplication.lateralType.LATERAL_EW)
        } else {
            returnVal.add(RenraRenApplication.lateralType.LATERAL_NS)
        }
        return returnVal
    }

    /**
     duplicates all fields for PivoTrac, using [Unit copyPropertiesToUnit]
     */
    override fun copyPropertiesToUnit(newUnit: Unit?): PivoTrac {
        // The cast throws if the superclass returns anything other than a PivoTrac, so newUnit is
        // expected to be one.
        val returnVal = super.copyPropertiesToUnit(newUnit) as PivoTrac
        returnVal.serial = serial
        returnVal.alias = alias
        returnVal.ptDeviceId = ptDeviceId
        returnVal.brand = brand
        returnVal.pumpState = pumpState
        return returnVal
    }

    /**
     * deep copy of PivoTrac unit object, containing additional fields "serial", "ptDeviceId", "brand", "pumpState", and "alias". Calls [copyPropertiesToUnit] of this object and passes it a new PivoTrac object which acts as the copy.
     */
    override fun copy(): PivoTrac {
        // A new PivoTrac from the no-arg constructor receives all the copied fields.
        return copyPropertiesToUnit(PivoTrac())
    }
}
