package net.renraren.wagnetmobile.dataobjects;
import android.net.Uri;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import net.renraren.wagnetmobile.R;

/**
 * Base class for pivot units. Each request builds a URL: apiPath, then endpoint, then serial and
 * username, then the specific parameters, with os/v and token appended last.
 */
public abstract class PivotController extends Unit
{

    public boolean hasSpeedControl = false;               // Does this pivot allow speed control?

    public boolean hasEndgunControl = false;              // Does this pivot allow endgun control?

    public boolean hasEndgun2Control = false;             // Does this pivot allow endgun2 control?

    /**
     * Together with sim_dir_start > 0, this lets Field Commander timed starts carry a direction.
     */
    public boolean hasStartDir = false;
    public int sim_dir_start = 0;

    /**
     * True when the unit has any table-driven feature. Precision Link counts regardless of its
     * flags.
     */
    public boolean usesTables ()
    {

        // Precision Link always uses tables, that's why we give it special
        // treatment.  The other units have tables if they are SpeedControl, EndgunControl or Endgun2Control enabled.

        if (unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE)
            return true;
        else
            return hasSpeedControl || hasEndgunControl || hasEndgun2Control;

    }

    public void sendEndgunTable (EndgunTable table, boolean turnCheckOn)
    {

        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();

        String command = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIEndgunTableURL);

        command = command + serial;

        // Add the username
        command = command + "&username=" + Uri.encode(app.name());

        // What number endgun is this?
        int eg_num = 1;
        // Unknown table types fall back to endgun 1.
        switch (table.type) {
            case PIVOT_TABLE_ENDGUN:

                eg_num = 1;

                break;
            case PIVOT_TABLE_ENDGUN_2:

                eg_num = 2;

                break;
            case PIVOT_TABLE_ENDGUN_3:

                eg_num = 3;

                break;
            case PIVOT_TABLE_ENDGUN_4:

                eg_num = 4;

                break;
            default:

                eg_num = 1;

                break;
        }

        command = command + "&eg=" + eg_num;

        int index = 0;

        DecimalFormat formatter = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat intFormatter = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));

        // Whole-degree tables drop the decimal: 45.0 is sent as "45" rather than "45.0". Locale.US
        // keeps '.' as the separator on every device.
        if (!table.hasFractionalAngles) {

            formatter = intFormatter;
        }

        // starts and stops must hold at least numEntries values. With zero entries, no start or
        // stop pairs are sent.
        while (index <  table.numEntries) {

            command = command + "&start" + index + "=" + formatter.format(table.starts[index]);
            command = command + "&stop" + index + "=" + formatter.format(table.stops[index]);

            index += 1;
        }

        // Tell the unit what table number this is
        command = command + "&tblnum=" + table.index;

        // Send the command to the pivot to be activated
        command = command + "&send=" + (turnCheckOn ? 0 : 1);

        command = command + "&os=droid&v=3.8.9";

        command = command + "&token=" + app.token();

        assignJSONParametersFromRequest(command, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);

    }

    public void sendEndgunTableName (EndgunTable table)

    {

        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();

        int eg_num = 1;

        String command = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIEndgunTableNameURL);

        command = command + serial;

        // Add the username
        command = command + "&username=" + Uri.encode(app.name());

        switch (table.type) {
            case PIVOT_TABLE_ENDGUN:

                eg_num = 1;

                break;
            case PIVOT_TABLE_ENDGUN_2:

                eg_num = 2;

                break;
            case PIVOT_TABLE_ENDGUN_3:

                eg_num = 3;

                break;
            case PIVOT_TABLE_ENDGUN_4:

                eg_num = 4;

                break;
            default:

                eg_num = 1;

                break;
        }

        // The name request uses the parameter egnum where the table request uses eg.
        command = command + "&egnum=" + eg_num;

        // Tell the unit what table number this is
        command = command + "&tblnum=" + table.index;

        // Add the table's name
        String base64Name = Base64.encodeToString(table.name.getBytes(), Base64.DEFAULT);
        // Base64 output can contain '+', '/' and '=', and Base64.DEFAULT ends with a newline, so
        // it is URL-encoded. If encoding fails, the raw Base64 text is sent.
        try {
            base64Name = URLEncoder.encode(base64Name, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        command = command + "&name=" + base64Name;

        command = command + "&os=droid&v=3.8.9";

        command = command + "&token=" + app.token();

        assignJSONParametersFromRequest(command, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);

    }

    public void sendVFDTable (VFDTable table)

    {

        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();

        String command = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIVFDTableURL);

        command = command + serial;

        // Add the username
        command = command + "&username=" + Uri.encode(app.name());

        // Tell the unit what table we're sending
        command = command + "&sel=" + table.index;

        // Tell the unit what direction we're setting the frequency table for
        command = command + "&dir=0";

        DecimalFormat formatter = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat intFormatter = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));

        command = command + "&tbltry=";

        // Locale.US matters here: a comma decimal separator would split one angle into two fields
        // of the comma-separated tbltry list.
        if (!table.hasFractionalAngles) {

            formatter = intFormatter;
        }

        for (int index = 0; index < table.numEntries; index++) {

            // Add the start angle
            command = command + formatter.format(table.starts[index]) + ",";

            // Add the stop angle
            command = command + formatter.format(table.stops[index]) + ",";

            // Add the frequency
            double freq = table.frequencies[index];

            // The list is start,stop,frequency per entry, joined by commas with none trailing. Two
            // entries give "0,90,30,90,180,45". Frequencies are always whole numbers. Zero entries
            // leave tbltry empty.
            if (index != table.numEntries - 1)

                command = command + intFormatter.format(freq) + ",";

            else

                // No comma at the end
                command = command + intFormatter.format(freq);

        }

        command = command + "&os=droid&v=3.8.9";

        command = command + "&token=" + app.token();

        assignJSONParametersFromRequest(command, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);

    }

    @Override
    public void sendTimedCommand(TimedCommand aTimedCommand, boolean sim_mode)
    {

        if (aTimedCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {

            // Commands due now take the immediate path on a copy of this controller and return
            // before any timed URL is built.
            PivotController controller = (PivotController) copy();

            controller.sendImmediateTimedCommand (aTimedCommand);

            return;
        }

        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
        app.userID();

        String command = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL);

        command = command + serial;

        // Add the username
        command = command + "&username=" + Uri.encode(app.name());

        // Every command type other than PC_START_NOW is built as a stop command.
        if (aTimedCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW) {

            // Add the string specifying that this will be a start command
            command = command + "&start=1";

            // The start timing will be by absolute time or later by ID.

            if (sim_mode) {
                // In sim mode the start is keyed to the command identifier (timing 3). The clock
                // fields and the direction and pump parameters below are never added in that case.
                command = command + "&start_timing=3&start_id=" + aTimedCommand.identifier;
            } else {

                // Hour and minute are read in the unit's timezone, not the phone's. With no
                // command time set, the calendar keeps the current time, so the current clock
                // values are sent.
                Calendar theCalendar = Calendar.getInstance(timezone);

                if (aTimedCommand.time != null) {
                    theCalendar.setTime(aTimedCommand.time);
                }

                if (aTimedCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                    command = command + "&start_timing=1";
                    // Calendar.MONTH is zero-based, so one is added to give 1 to 12; March reads
                    // as 2 and is sent as 3.
                    command = command + "&start_m=" + (theCalendar.get(Calendar.MONTH) + 1);
                    command = command + "&start_d=" + theCalendar.get(Calendar.DAY_OF_MONTH);
                    command = command + "&start_hr=" + theCalendar.get(Calendar.HOUR_OF_DAY);
                    command = command + "&start_min=" + theCalendar.get(Calendar.MINUTE);
                } else {
                    // Recurring commands (timing 2) send hour, minute and days but no month or
                    // day. One-shot commands (timing 1) send a month and day but no days.
                    command = command + "&start_timing=2";
                    command = command + "&start_hr=" + theCalendar.get(Calendar.HOUR_OF_DAY);
                    command = command + "&start_min=" + theCalendar.get(Calendar.MINUTE);
                    command = command + "&start_days=" + aTimedCommand.days;
                }

                // Unit types not listed here get no direction or pump parameters.
                switch (unitType) {
                    case FIELD_COMMANDER_UNIT_TYPE:

                        // Field Commander sends a direction only if the unit has a start direction
                        // or a positive sim_dir_start. NONE maps to -1 and sends no dir. DRY_ONLY
                        // and WET_ONLY fall to the default and go forward.
                        if (hasStartDir || (sim_dir_start > 0)) {
                            // -1 means no direction is sent
                            int direction;

                            switch (aTimedCommand.startSide) {
                                case NONE:

                                    direction = -1;

                                    break;
                                case FORWARD_DRY:
                                case FORWARD_WET:
                                case FORWARD_ONLY:

                                    direction = RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();

                                    break;
                                case REVERSE_DRY:
                                case REVERSE_WET:
                                case REVERSE_ONLY:

                                    direction = RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();

                                    break;
                                default:

                                    direction = RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();
                            }

                            if (direction != -1)
                                command = command + "&dir=" + direction;
                        }

                        // The wait-for-pressure flag is only sent to units at version 38 or later.
                        if (version >= 38 && aTimedCommand.waitForPressure) {
                            command = command + "&w2cp=1";
                        }

                        break;
                    case PRECISION_LINK_UNIT_TYPE:
                    case TRACKER_SP_UNIT_TYPE:
                    case COMMANDER_VP_UNIT_TYPE:
                    case ICON_LINK_UNIT_TYPE:


                        // These unit types get no start-direction check. DRY_ONLY and WET_ONLY set
                        // only the pump. The *_ONLY sides set only the direction. Any other value
                        // falls to the default: forward with the pump off.
                        switch (aTimedCommand.startSide) {
                            case DRY_ONLY:

                                // Leave the direction unspecified, but turn the pump off.
                                command = command + "&pmp=0";

                                break;
                            case WET_ONLY:

                                // Leave the direction unspecified, but turn the pump on.
                                command = command + "&pmp=1";

                                break;
                            case NONE:

                                // Nothing is added to the command in this case

                                break;
                            case FORWARD_DRY:

                                command = command + "&dir=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();

                                // Indicate that the pump should be turned off
                                command = command + "&pmp=" + 0;

                                break;
                            case FORWARD_WET:

                                command = command + "&dir=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();

                                // Indicate that the pump should be turned on
                                command = command + "&pmp=" + 1;

                                break;
                            case FORWARD_ONLY:
                                command = command + "&dir=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();

                                break;
                            case REVERSE_DRY:

                                command = command + "&dir=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();

                                // Indicate that the pump should be turned off
                                command = command + "&pmp=" + 0;

                                break;
                            case REVERSE_WET:

                                command = command + "&dir=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();

                                // Indicate that the pump should be turned on
                                command = command + "&pmp=" + 1;

                                break;
                            case REVERSE_ONLY:
                                command = command + "&dir=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();

                                break;
                            default:

                                // Tell the unit to go forward and turn the pump off
                                command = command + "&dir=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();
                                command = command + "&pmp=" + 0;
                        }

                        break;
                }
            }

        } else {

            // Add in the string specifying that this is a stop command
            command = command + "&stop=1";

            if (sim_mode) {
                command = command + "&stop_timing=3&stop_id=" + aTimedCommand.identifier;
            } else {

                Calendar theCalendar = Calendar.getInstance(timezone);

                if (aTimedCommand.time != null) {
                    theCalendar.setTime(aTimedCommand.time);
                }

                if (aTimedCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                    // Add the timing string indicating this will be a single one shot command
                    command = command + "&stop_timing=1";
                    command = command + "&stop_m=" + (theCalendar.get(Calendar.MONTH) + 1);
                    command = command + "&stop_d=" + theCalendar.get(Calendar.DAY_OF_MONTH);
                    command = command + "&stop_hr=" + theCalendar.get(Calendar.HOUR_OF_DAY);
                    command = command + "&stop_min=" + theCalendar.get(Calendar.MINUTE);
                } else {
                    command = command + "&stop_timing=2";
                    command = command + "&stop_hr=" + theCalendar.get(Calendar.HOUR_OF_DAY);
                    command = command + "&stop_min=" + theCalendar.get(Calendar.MINUTE);
                    command = command + "&stop_days=" + aTimedCommand.days;
                }

            }

        }

        command = command + "&os=droid&v=3.8.9";

        command = command + "&token=" + app.token();

        assignJSONParametersFromRequest(command, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);

    }

    /**
     * The table object must match its type, or the cast throws. Unlisted types send nothing.
     */
    public void sendTable(PivotTable table, boolean turnCheckOn)
    {
        switch (table.type) {
            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:

                sendSpeedTable ((SpeedTable) table, turnCheckOn);

                break;
            case PIVOT_TABLE_ENDGUN:
            case PIVOT_TABLE_ENDGUN_2:
            case PIVOT_TABLE_ENDGUN_3:
            case PIVOT_TABLE_ENDGUN_4:

                sendEndgunTable((EndgunTable) table, turnCheckOn);

                break;
            case PIVOT_TABLE_VFD:

                sendVFDTable ((VFDTable) table);

                break;
            case PIVOT_TABLE_PROGRAMS:

                sendProgramTable ((Program) table);

                break;
        }
    }

    /**
     * Only speed and endgun tables have their names sent. Other table types are ignored.
     */
    public void sendTableName(PivotTable table)
    {
        switch (table.type) {
            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:

                sendSpeedTableName((SpeedTable) table);

                break;
            case PIVOT_TABLE_ENDGUN:
            case PIVOT_TABLE_ENDGUN_2:
            case PIVOT_TABLE_ENDGUN_3:
            case PIVOT_TABLE_ENDGUN_4:

                sendEndgunTableName((EndgunTable) table);

                break;
        }
    }
}
