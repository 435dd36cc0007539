package net.renraren.wagnetmobile.dataobjects;
import android.location.Location;
import com.google.android.gms.maps.model.Marker;
import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;

/**
 * Base class for pivot-type units. It holds the capability flags and state that decide which
 * widgets and commands are offered. New units start OFF with a CIRCLE lateral.
 */
public abstract class PivotController extends Unit {

    public RenraRenApplication.pivotStatus status = RenraRenApplication.pivotStatus.OFF;

    public int yearlyAllotment;
    /**
     * For linear units this is overwritten by reorderCornerCoordsAndDefineFlags, and
     * getOrderedCoordsForSetCornersGraphic reads it together with lateralInverseFlag.
     */
    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;

    public boolean hasStartDir;
    public boolean hasChangeDir;
    public boolean hasSpeedControl;
    public boolean hasVFDControl;
    public boolean hasEndgun2Control;
    public boolean lateralInverseFlag;

    @Override
    public boolean showWidgetOfType(String className) {

        boolean res = false;

        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();

        if (className.equals("RequestReadingBtnWidgetView")) {
            res = hasCommandForKey(context.getString(R.string.kRequestCmdAbility), null);
        } else if (className.equals("TimeStartStopWidgetView")) {
            boolean hasStart = hasCommandForKey(context.getString(R.string.kStartCmdAbility), null);
            boolean hasTStart = hasCommandForKey(context.getString(R.string.kTimedStartCmdAbility), null);
            boolean hasStartFwd = hasCommandForKey(context.getString(R.string.kStartFwdCmdAbility), null);
            boolean hasStartRev = hasCommandForKey(context.getString(R.string.kStartRevCmdAbility), null);
            boolean thereIsAStartCmd = hasStart || hasTStart || hasStartFwd || hasStartRev;

            boolean hasStop = hasCommandForKey(context.getString(R.string.kStopCmdAbility), null);
            boolean hasTStop = hasCommandForKey(context.getString(R.string.kTimedStopCmdAbility), null);
            boolean thereIsAStopCmd = hasStop || hasTStop;

            if (thereIsAStartCmd || thereIsAStopCmd) {
                res = true;
            }
        } else if (className.equals("DirectionWidgetView")) {
            boolean hasRevDir = false;

            if (isFieldCommander()) {
                FieldCommander fcu = (FieldCommander) this;
                hasRevDir = fcu.rndir;
            }
            if (hasStartDir || hasChangeDir || hasRevDir) {
                res = true;
            }
        } else if (className.equals("WFPWidgetView")) {
            // This widget needs all of the following: a Field Commander unit, PRO service, a
            // pressure sensor, w2cp set, and firmware version 38 or later.
            if (isFieldCommander() && service == RenraRenApplication.serviceType.PRO && hasPressureSensor()) {
                FieldCommander fcu = (FieldCommander) this;
                if (fcu.w2cp && fcu.version >= 38) {
                    res = true;
                }
            }
        } else if (className.equals("PumpWidgetView")) {
            if (isFieldCommander()) {
                // On Field Commander units relay2 drives only one of the Pump, Relay or Endgun2
                // widgets, chosen by its controlType. Each of these widgets then follows
                // hasEndgun2Control.
                if (this.relay2.controlType  == RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP) {
                    res = hasEndgun2Control;
                } else {
                    res = false;
                }
            } else {
                boolean hasWavOn = hasCommandForKey(context.getString(R.string.kWaterOnCmdAbility), null);
                boolean hasWavOff = hasCommandForKey(context.getString(R.string.kWaterOffCmdAbility), null);
                boolean thereIsAWavCmd = hasWavOn || hasWavOff;
                if (thereIsAWavCmd) {
                    res = true;
                }
            }
        }else if (className.equals("RelayWidgetView")) {
            if (isFieldCommander()) {
                if (this.relay2.controlType  == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER) {
                    res = hasEndgun2Control;
                } else {
                    res = false;
                }
            }
        }else if (className.equals("LinkedRelayWidgetView")) {
            boolean isPlUnitWithPump = hasCommandForKey(context.getString(R.string.kRemotePumpCmdAbility), null);
            boolean hasRelays = false;
            // Shows only when the remote pump ability exists and at least one enabled relay is
            // found in any linked control list. The inner break ends only the relay loop, so the
            // outer loop checks the flag again.
            for (HashMap<String, Object> item : this.linkedCLs.values()) {
                ArrayList<Relay> relays = (ArrayList)item.get("relays");
                if (relays != null) {
                    if (relays.size() > 0) {
                        for (int i = 0; i < relays.size(); i++) {
                            Relay relay = relays.get(i);
                            if (!relay.disabledFlag) {
                                hasRelays = true;
                                break; // for
                            }
                        }
                    }
                }
                if (hasRelays) {
                    break;
                }
            }
            if (isPlUnitWithPump && hasRelays) {
                res = true;
            }
        } else if (className.equals("SISWidgetView")) {
            // Field Commander units use the SIS1 ability for stop-in-slot, and all other units use
            // kPCStopInSlot.
            res = this.unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE ?
                    hasCommandForKey(context.getString(R.string.kSIS1CmdAbility), null)
                    : hasCommandForKey(context.getString(R.string.kPCStopInSlot), null);
        } else if (className.equals("OneTimePositionWidgetView")) {
            // One-time positioning is offered only on circle machines that are neither PivoTrac
            // nor FCV.
            if (!isPivoTrac() && !isFCV() && (lateral == RenraRenApplication.lateralType.CIRCLE)) {
                res = true;
            }
        } else if (className.equals("DualSISWidgetView")) {
            res = hasCommandForKey(context.getString(R.string.kSIS2CmdAbility), null);
        } else if (className.equals("StopAtDirChangeWidgetView")) {
            res = hasCommandForKey(context.getString(R.string.kStopAtDirChangeCmdAbility), null);
        } else if (className.equals("AutoReverseWidgetView")) {
            res = hasCommandForKey(context.getString(R.string.kDirTableCmdAbility), null);
        } else if (className.equals("SpeedWidgetView")) {
            res = hasSpeedControl;
        } else if (className.equals("VFDTableWidgetView")) {
            res = hasVFDControl;
        } else if (className.equals("CruiseControlWidgetView")) {
            res = hasCommandForKey(context.getString(R.string.kCruiseControlCmdAbility), null);
        } else if (className.equals("EndgunWidgetView")) {
            boolean hasAlwaysOn = false;
            boolean hasAlwaysOff = false;
            boolean hasTable = false;
            // Precision Link units list their endgun under the generic endgun key, and other units
            // use Endgun1. Any one of always-on, always-off or table is enough.
            if (this.unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
                hasAlwaysOn = hasCommandForKey(context.getString(R.string.kEndgunCmdAbility),context.getString(R.string.kAlwaysOnCmdAbility));
                hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgunCmdAbility),context.getString(R.string.kAlwaysOffCmdAbility));
                hasTable = hasCommandForKey(context.getString(R.string.kEndgunCmdAbility),context.getString(R.string.kTableCmdAbility));
            } else {
                hasAlwaysOn = hasCommandForKey(context.getString(R.string.kEndgun1CmdAbility),context.getString(R.string.kAlwaysOnCmdAbility));
                hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgun1CmdAbility),context.getString(R.string.kAlwaysOffCmdAbility));
                hasTable = hasCommandForKey(context.getString(R.string.kEndgun1CmdAbility),context.getString(R.string.kTableCmdAbility));
            }
            res = hasAlwaysOn || hasAlwaysOff || hasTable;
        } else if (className.equals("Endgun2WidgetView")) {
            if (isFieldCommander()) {
                if (this.relay2.controlType  == RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2) {
                    res = hasEndgun2Control;
                } else {
                    res = false;
                }
            } else {
                boolean hasAlwaysOn = hasCommandForKey(context.getString(R.string.kEndgun2CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
                boolean hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgun2CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
                boolean hasTable = hasCommandForKey(context.getString(R.string.kEndgun2CmdAbility), context.getString(R.string.kTableCmdAbility));
                res = hasAlwaysOn || hasAlwaysOff || hasTable;
            }
        } else if (className.equals("Endgun3WidgetView")) {
            boolean hasAlwaysOn = hasCommandForKey(context.getString(R.string.kEndgun3CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
            boolean hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgun3CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
            boolean hasTable = hasCommandForKey(context.getString(R.string.kEndgun3CmdAbility), context.getString(R.string.kTableCmdAbility));
            res = hasAlwaysOn || hasAlwaysOff || hasTable;
        } else if (className.equals("Endgun4WidgetView")) {
            boolean hasAlwaysOn = hasCommandForKey(context.getString(R.string.kEndgun4CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
            boolean hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgun4CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
            boolean hasTable = hasCommandForKey(context.getString(R.string.kEndgun4CmdAbility), context.getString(R.string.kTableCmdAbility));
            res = hasAlwaysOn || hasAlwaysOff || hasTable;
        } else if (className.equals("AuxRelay1ControlView")) {
            // TrackerSP units always show the aux relay views without checking abilities.
            if (isCommanderVP() || isIconLink()) {
                boolean hasAlwaysOn = hasCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
                boolean hasAlwaysOff = hasCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
                boolean hasTable = hasCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kTableCmdAbility));
                res = hasAlwaysOn || hasAlwaysOff || hasTable;
            } else if (isTrackerSP()) {
                res = true;
            }
        } else if (className.equals("AuxRelay2ControlView")) {
            if (isCommanderVP() || isIconLink()) {
                boolean hasAlwaysOn = hasCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
                boolean hasAlwaysOff = hasCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
                boolean hasTable = hasCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kTableCmdAbility));
                res = hasAlwaysOn || hasAlwaysOff || hasTable;
            } else if (isTrackerSP()) {
                res = true;
            }
        } else if (className.equals("AuxRelay1WidgetView")) {
            if (isCommanderVP() || isIconLink()) {
                // The cast requires Icon Link units to be CommanderVP instances as well. Anything
                // else throws ClassCastException.
                CommanderVP cmc = (CommanderVP) this;
                res = cmc.hasAuxRelay1Control;
            } else if (isTrackerSP()) {
                res = true;
            }
        } else if (className.equals("AuxRelay2WidgetView")) {
            if (isCommanderVP() || isIconLink()) {
                CommanderVP cmc = (CommanderVP) this;
                res = cmc.hasAuxRelay2Control;
            } else if (isTrackerSP()) {
                res = true;
            }
        } else if (className.equals("AuxTableWidgetView")) {
            if (isPrecisionLink()) {
                // On Precision Link units the aux table reuses the speed control flag.
                res = hasSpeedControl;
            }
        } else if (className.equals("PLAutoRestartWidgetView")) {
            if (isPrecisionLink() || isFieldCommander() || isCommanderVP() || isIconLink()) {
                res = hasCommandForKey(context.getString(R.string.kAutoRestartCmdAbility), null);
            }
        } else if (className.equals("PLARASWidgetView")) {
            boolean hasARAS = hasCommandForKey(context.getString(R.string.kARASCmdAbility), null);
            if (hasARAS && isPrecisionLink()) {
                res = true;
            }
        } else if (className.equals("ARASQuickCommandsWidgetView")) {
            boolean hasARAS = hasCommandForKey(context.getString(R.string.kARASCmdAbility), null);
            if (hasARAS && (isCommanderVP() || isIconLink())) {
                res = true;
            }
        } else if (className.equals("ARASWidgetView")) {
            boolean hasARAS = hasCommandForKey(context.getString(R.string.kARASCmdAbility), null);
            if (hasARAS && !isCommanderVP()) {
                isIconLink();
            }
        } else if (className.equals("YearlyAllotmentWidgetView")) {
            // A yearly allotment of zero or less hides the widget.
            if ((isCommanderVP() || isIconLink() || isFieldCommander()) && (yearlyAllotment > 0)) {
                res = true;
            }
        } else if (className.equals("LoadControlStatusWidgetView")) {
            res = hasCommandForKey(context.getString(R.string.kLoadControlCmdAbility), null);
        } else if (className.equals("ForwardReversePositionWidgetView")) {
            boolean hasARAS = hasCommandForKey(context.getString(R.string.kARASCmdAbility), null);
            if (hasARAS && isIconLink()) {
                CommanderVP cvpu = (CommanderVP) this;
                if (cvpu.autoRevStop == RenraRenApplication.autoStopRevOption.AUTO_REVERSE) {
                    hasCommandForKey(context.getString(R.string.kDirTableCmdAbility), null);
                }
                if (cvpu.autoRevStop == RenraRenApplication.autoStopRevOption.AUTO_STOP) {
                    hasCommandForKey(context.getString(R.string.kSIS2CmdAbility), null);
                }
            }
        } else if (className.equals("ProgramsWidgetView")) {
            res = hasCommandForKey(context.getString(R.string.kProgramCmdAbility), null);
        } else if (className.equals("MachineDiagnosticsWidgetView")) {
            res = hasCommandForKey(context.getString(R.string.kMDCmdAbility), null);
        }

        return res;
    }

    /**
     * Direction changes are always allowed except on Field Commander units, which need
     * hasStartDir. Pump wet/dry is never allowed on Field Commander units. For start and stop,
     * FREQUENCY_NOW checks the plain prefix key and any other frequency checks the timed key.
     * Every other command type is refused.
     */
    public boolean hasPermisssionForCommand(RenraRenApplication.pendingCommandType pendingCmdType, RenraRenApplication.commandFrequency frequency) {
        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();

        boolean hasPermisssionForCommand;

        if (pendingCmdType == RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD || pendingCmdType == RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE) {
            if (this.unitType != RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
                hasPermisssionForCommand = true;
            } else {
                hasPermisssionForCommand = this.hasStartDir;
            }
        } else if (pendingCmdType  == RenraRenApplication.pendingCommandType.PC_PUMP_WET || pendingCmdType == RenraRenApplication.pendingCommandType.PC_PUMP_DRY) {
            hasPermisssionForCommand = this.unitType != RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE;
        } else if (pendingCmdType  == RenraRenApplication.pendingCommandType.PC_START_NOW) {
            if (frequency  == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
                hasPermisssionForCommand = hasAvailableCommandForKey(context.getResources().getString(R.string.kStartPrefix), null);
            } else {
                hasPermisssionForCommand = hasAvailableCommandForKey(context.getResources().getString(R.string.kTimedStartCmdAbility), null);
            }
        } else if (pendingCmdType  == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
            if (frequency  == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
                hasPermisssionForCommand = hasAvailableCommandForKey(context.getResources().getString(R.string.kStopPrefix), null);
            } else {
                hasPermisssionForCommand = hasAvailableCommandForKey(context.getResources().getString(R.string.kTimedStopCmdAbility), null);
            }
        } else {
            hasPermisssionForCommand = false;
        }
        return hasPermisssionForCommand;
    }

    @Override
    public boolean showQuickCommands() {
        boolean res = false;
        if (!this.isMoving()) {
            if ((status == RenraRenApplication.pivotStatus.IDLE ? (
                                hasAvailableCommandForKey(context.getString(R.string.kStartRevCmdAbility), null) ||
                                hasAvailableCommandForKey(context.getString(R.string.kStartFwdCmdAbility), null) ||
                                        hasAvailableCommandForKey(context.getString(R.string.kPCStart), null)
                        )
                        : (!this.isPivoTrac() || status != RenraRenApplication.pivotStatus.OFF ? false : (
                        hasAvailableCommandForKey(context.getString(R.string.kStartRevCmdAbility), null) ||
                                hasAvailableCommandForKey(context.getString(R.string.kStartFwdCmdAbility), null) ||
                                        hasAvailableCommandForKey(context.getString(R.string.kPCStart), null)
                        )))) {
                res = true;
            }
        } else if (hasAvailableCommandForKey(context.getString(R.string.kPCStop), null)) {
            res = true;
        }
        return res;
    }

    /**
     * Rewrites lcc in place to clockwise order from the top-left: NW, NE, SE, SW. For example,
     * (lat,lng) inputs (10,5), (20,1), (20,3), (10,2) become (20,1), (20,3), (10,5), (10,2). lcc
     * needs at least four non-null entries.
     */
    public void reorderCornerCoords(Location[] lcc) {
        // Corners without coordinates are left as they are.
        for (int i = 0; i < 4; i++) {
            Location loc = lcc[i];
            // Zero is treated as unset, so a corner lying exactly on the equator or the prime
            // meridian also stops the reordering.
            if ((loc.getLatitude() == 0) || (loc.getLongitude() == 0)) {
                return;
            }
        }
        // Sort the four corners by latitude, highest first.
        ArrayList<Location> ordered = new ArrayList();
        // This is an insertion sort by descending latitude. Because the test is strict, a corner
        // with an equal latitude goes after the ones already placed.
        for (int i = 0; i < 4; i++) {
            Location loc = lcc[i];
            int count = ordered.size();
            if (count == 0) {
                ordered.add(loc);
            } else {
                for (int k = 0; k < count; k++) {
                    Location nloc = ordered.get(k);
                    if (loc.getLatitude() > nloc.getLatitude()) {
                        ordered.add(k, loc);
                        break;
                    } else if (k == (count - 1)) {
                        ordered.add(loc);
                    }
                }
             }
        }
        // The two top locations are ordered by longitude.
        Location loc1 = ordered.get(0);
        Location loc2 = ordered.get(1);
        // Equal longitudes also swap here, so of two identical longitudes the later one is placed
        // first.
        if (!(loc1.getLongitude() < loc2.getLongitude())) {
            ordered.set(0, loc2);
            ordered.set(1, loc1);
        }
        // The two bottom locations are ordered by longitude.
        loc1 = ordered.get(2);
        loc2 = ordered.get(3);
        // The bottom pair is sorted the opposite way (east first), which keeps the overall order
        // clockwise.
        if (loc1.getLongitude() < loc2.getLongitude()) {
            ordered.set(2, loc2);
            ordered.set(3, loc1);
        }
        for (int i = 0; i < 4; i++) {
            lcc[i] = ordered.get(i);
        }
    }

    /**
     * Orders the corners like reorderCornerCoords and, for linear units, derives lateral and
     * lateralInverseFlag from which edge the original first two corners ended up on. The array
     * needs at least four non-null entries.
     */
    public void reorderCornerCoordsAndDefineFlags(Location[] lcc) {
        for (int i = 0; i < 4; i++) {
            Location loc = lcc[i];
            // A zero latitude or longitude counts as unset, so the array stays untouched and a
            // linear unit gets the NS, non-inverted default.
            if ((loc.getLatitude() == 0) || (loc.getLongitude() == 0)) {
                if (isLinear()) {
                    lateral = RenraRenApplication.lateralType.LATERAL_NS;
                    lateralInverseFlag = false;
                }
                return;
            }
        }
        // The first two entries are taken before reordering as the two endgun corners. They are
        // later compared by reference, which works because reorderCornerCoords only moves the same
        // Location objects around and never copies them.
        Location firstEndgunLoc = lcc[0];
        Location secondEndgunLoc = lcc[1];
        reorderCornerCoords(lcc);
        Location loc1 = lcc[0];
        Location loc2 = lcc[1];
        Location loc3 = lcc[2];
        Location loc4 = lcc[3];
        // After reordering, loc1..loc4 are NW, NE, SE and SW. Endgun corners on the top edge (NW,
        // NE) give LATERAL_NS, not inverted.
        if ((firstEndgunLoc == loc1) || (firstEndgunLoc == loc2)) {
            if ((secondEndgunLoc == loc1) || (secondEndgunLoc == loc2)) {
                if (isLinear()) {
                    lateral = RenraRenApplication.lateralType.LATERAL_NS;
                    lateralInverseFlag = false;
                }
                return;
            }
        }
        // Endgun corners on the west edge (NW, SW) give LATERAL_EW, not inverted.
        if ((firstEndgunLoc == loc1) || (firstEndgunLoc == loc4)) {
            if ((secondEndgunLoc == loc1) || (secondEndgunLoc == loc4)) {
                if (isLinear()) {
                    lateral = RenraRenApplication.lateralType.LATERAL_EW;
                    lateralInverseFlag = false;
                }
                return;
            }
        }
        // Endgun corners on the bottom edge (SE, SW) give LATERAL_NS, inverted.
        if ((firstEndgunLoc == loc4) || (firstEndgunLoc == loc3)) {
            if ((secondEndgunLoc == loc4) || (secondEndgunLoc == loc3)) {
                if (isLinear()) {
                    lateral = RenraRenApplication.lateralType.LATERAL_NS;
                    lateralInverseFlag = true;
                }
                return;
            }
        }
        // Endgun corners on the east edge (NE, SE) give LATERAL_EW, inverted.
        if ((firstEndgunLoc == loc2) || (firstEndgunLoc == loc3)) {
            if ((secondEndgunLoc == loc2) || (secondEndgunLoc == loc3)) {
                if (isLinear()) {
                    lateral = RenraRenApplication.lateralType.LATERAL_EW;
                    lateralInverseFlag = true;
                }
                return;
            }
        }
        // A diagonal pair, or the same object twice if it matches none of the edges above, falls
        // back to NS, not inverted. Only linear units ever have their lateral fields changed here.
        if (isLinear()) {
            lateral = RenraRenApplication.lateralType.LATERAL_NS;
            lateralInverseFlag = false;
        }
    }

    /**
     * Expects markers in the NW, NE, SE, SW order that reorderCornerCoords produces. It rotates
     * them so the two endgun-edge corners come first and the order stays clockwise. Any other
     * lateral value, including CIRCLE, returns an empty list. Fewer than four markers throws.
     */
    public ArrayList<Marker> getOrderedCoordsForSetCornersGraphic(ArrayList<Marker> lccArray) {
        ArrayList<Marker> res = new ArrayList();
        if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
            if (lateralInverseFlag) {
                // Inverse NS starts at the bottom edge: SE, SW, NW, NE.
                res.add(lccArray.get(2));
                res.add(lccArray.get(3));
                res.add(lccArray.get(0));
                res.add(lccArray.get(1));
            } else {
                res.add(lccArray.get(0));
                res.add(lccArray.get(1));
                res.add(lccArray.get(2));
                res.add(lccArray.get(3));
            }
        } else if (lateral == RenraRenApplication.lateralType.LATERAL_EW) {
            if (lateralInverseFlag) {
                // Inverse EW starts at the east edge: NE, SE, SW, NW.
                res.add(lccArray.get(1));
                res.add(lccArray.get(2));
                res.add(lccArray.get(3));
                res.add(lccArray.get(0));
            } else {
                // Non-inverse EW starts at the west edge: SW, NW, NE, SE.
                res.add(lccArray.get(3));
                res.add(lccArray.get(0));
                res.add(lccArray.get(1));
                res.add(lccArray.get(2));
            }
        }
        return res;
    }
}
