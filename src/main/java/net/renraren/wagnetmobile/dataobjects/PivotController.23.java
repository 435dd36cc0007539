package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.renraren.wagnetmobile.R;
import org.torvotor.alerts.data.model.Recipient;

/**
 * Pivot state, options, configuration and geometry for one machine, on top of what Unit holds.
 * copyPropertiesToUnit makes a second instance whose tables and lists can be edited without
 * touching this one, except for the fields noted there.
 */
public abstract class PivotController extends Unit {

    // status properties
    public boolean pumpState;
    public RenraRenApplication.pivotStatus status = RenraRenApplication.pivotStatus.OFF;
    public double pivotSpeed = -1;
    public double ipm;
    public double pivotAngle = -1;
    public double errorAngle = -1;

    public double startAngle;
    public double stopAtAngle; // angle at which the pivot should stop
    public boolean stopAngleEnabled;

    public RenraRenApplication.directionStatus dir = RenraRenApplication.directionStatus.DIRECTION_IDLE;
    public RenraRenApplication.directionStatus lastDir = RenraRenApplication.directionStatus.DIRECTION_IDLE; // The last known direction
    public double pressureMV;

    public double acreInches;

    // Flow Rate
    public double flowRate;
    public double endgunFlowRate;
    public double panelFlowRate;
    public double minAppDepth;
    public double minRate;
    public double maxRate;

    public double zpsi;


    public double yearlyAllotmentInches;
    public double yearlyAllotmentUsedInches;
    public boolean dualFlatRateEnabled;

    // Yearly Allotment (Used)
    public int yearlyAllotment;
    public int yearlyAllotmentUsed;
    public Date yearStartDate;

    // Endgun properties
    public boolean endgunState;
    public boolean endgun2State;
    public boolean endgun3State;
    public boolean endgun4State;


    // GPS Properties
    public double last_lat;
    public double last_lng;

    public double currDistance;
    public double travelDistance;

    // time statuses
    public int fullRevTime;
    public int remainingRevTime;
    public int timeToSIS;
    public double timeToOneTimePosition;
    public int currentCycleTime;
    public boolean wfpFlag;


    public ArrayList<Fault> faults;

    public int towerNum;

    public RenraRenApplication.FaultCategoryType faultCategory;

    // Pivot Options
    public boolean hasStart;
    public boolean hasStartTime;
    public boolean hasStartDir;
    public boolean hasStop;
    public boolean hasStopTime;
    public boolean hasStopAngle;
    public boolean hasChangeDir;
    public int sim_dir_start;
    public boolean autoRestartFlag;
    public boolean hasSpeedControl;
    public boolean hasDirectionalSpeedControl;
    public boolean hasZoneVRI;
    public boolean hasBigSpeedTables;
    public boolean hasEndgunControl;
    public boolean hasEndgunDisplay;
    public boolean hasEndgun2Control;
    public boolean hasEndgun3Control;
    public boolean hasEndgun4Control;

    public boolean hasVFDControl;

    public SpeedTable[] speedTables;
    public EndgunTable[] endgunTables;
    public EndgunTable[] endgun2Tables;
    public EndgunTable[] endgun3Tables;
    public EndgunTable[] endgun4Tables;
    public Program[] programs;


    public int activeSpeedTable;
    public int activeFwdSpeedTable;
    public int activeRevSpeedTable;
    public int activeEndgunTable;
    public int activeEndgun2Table;
    public int activeEndgun3Table;
    public int activeEndgun4Table;
    public int activeProgram;
    public boolean showAngleIndicators;
    public boolean underSpeedOverride;


    // Panel sync tracking
    public int fullHr, fullMin, linearFullHr, linearFullMin, sisAngle;
    public double min_angle, max_angle;
    public double roadAngle;
    public boolean roadAngleEnabled;

    public Location[] startingSide;

    public String[] resolvedPanelSyncItems;
    public ArrayList<String> selectedPanelSyncItems;

    // Pivot Configuration
    public double endgunLength;
    public RenraRenApplication.pivotTypeNumber pivotType;
    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
    public boolean lateralInverseFlag; // false will assume it's not inverted
    public double pivotLength;
    public double linearLength;
    public double panelPivotLength;
    /**
     * Starts as true, so a new instance counts as mismatched until something assigns it.
     */
    public boolean isPanelMismatch = true;

    /**
     * The four corners are kept in the order NW, NE, SE, SW, and copyCornerCoords keeps that
     * order. Code that reads a corner by index relies on it.
     */
    public Location[] cornerCoords = new Location[]{new Location("NW"), new Location("NE"), new Location("SE"), new Location("SW")};

    public ArrayList<Location[]> crashZoneArray = new ArrayList<Location[]>();
    public boolean hasCrashZones;

    public RenraRenApplication.OTOffSet OTOffset = RenraRenApplication.OTOffSet.AT_ANGLE;
    public double OTPosition;
    public String OTDescription = "";
    public boolean OTEnabled;

    public ArrayList<Recipient> OTRecipientsArray = new ArrayList<Recipient>();

    public boolean programFlag;

    public int sisDir;
    public boolean sisEnabled;
    public int sisDirState;

    private ArrayList<Integer> pivotZoom = new ArrayList<>();
    private ArrayList<Double> pivotZoneLatitude = new ArrayList<>();
    private ArrayList<Double> pivotZoneLongitude = new ArrayList<>();

    /**
     * Copies this pivot's state onto unitToCopyTo and returns it. Faults, tables, programs, linked
     * CLs, corners, crash zones and recipients become new objects. startingSide, the panel sync
     * items, yearStartDate, the diagnostic lists and the zoom/zone lists stay shared, so changing
     * their contents changes both pivots.
     */
    @Override
    public PivotController copyPropertiesToUnit(Unit unitToCopyTo) {

        // The unit returned by the superclass is cast, so it must be a PivotController or this
        // throws ClassCastException.
        PivotController pivotToCopyTo = (PivotController) super.copyPropertiesToUnit(unitToCopyTo);

        pivotToCopyTo.pumpState = pumpState;
        pivotToCopyTo.status = status;
        pivotToCopyTo.pivotSpeed = pivotSpeed;
        pivotToCopyTo.ipm = ipm;
        pivotToCopyTo.pivotAngle = pivotAngle;
        pivotToCopyTo.errorAngle = errorAngle;
        pivotToCopyTo.startAngle = startAngle;
        pivotToCopyTo.stopAtAngle = stopAtAngle;
        pivotToCopyTo.stopAngleEnabled = stopAngleEnabled;
        pivotToCopyTo.dir = dir;
        pivotToCopyTo.lastDir = lastDir;
        pivotToCopyTo.pressureMV = pressureMV;
        pivotToCopyTo.acreInches = acreInches;
        pivotToCopyTo.dualFlatRateEnabled = dualFlatRateEnabled;
        pivotToCopyTo.endgunState = endgunState;
        pivotToCopyTo.endgun2State = endgun2State;
        pivotToCopyTo.endgun3State = endgun3State;
        pivotToCopyTo.endgun4State = endgun4State;
        pivotToCopyTo.last_lat = last_lat;
        pivotToCopyTo.last_lng = last_lng;
        pivotToCopyTo.currDistance = currDistance;
        pivotToCopyTo.travelDistance = travelDistance;
        pivotToCopyTo.fullRevTime = fullRevTime;
        pivotToCopyTo.remainingRevTime = remainingRevTime;
        pivotToCopyTo.timeToSIS = timeToSIS;
        pivotToCopyTo.timeToOneTimePosition = timeToOneTimePosition;
        pivotToCopyTo.currentCycleTime = currentCycleTime;
        pivotToCopyTo.wfpFlag = wfpFlag;


        // A null fault list stays null in the copy, not empty.
        pivotToCopyTo.faults = copyFaults();

        pivotToCopyTo.towerNum = towerNum;

        pivotToCopyTo.faultCategory = faultCategory;

        pivotToCopyTo.cmdAbilities = cmdAbilities;
        pivotToCopyTo.hasStart = hasStart;
        pivotToCopyTo.hasStartTime = hasStartTime;
        pivotToCopyTo.hasStartDir = hasStartDir;
        pivotToCopyTo.hasStop = hasStop;
        pivotToCopyTo.hasStopTime = hasStopTime;
        pivotToCopyTo.hasStopAngle = hasStopAngle;
        pivotToCopyTo.hasChangeDir = hasChangeDir;
        pivotToCopyTo.sim_dir_start = sim_dir_start;
        pivotToCopyTo.autoRestartFlag = autoRestartFlag;
        pivotToCopyTo.hasSpeedControl = hasSpeedControl;
        pivotToCopyTo.hasDirectionalSpeedControl = hasDirectionalSpeedControl;
        pivotToCopyTo.hasZoneVRI = hasZoneVRI;
        pivotToCopyTo.hasBigSpeedTables = hasBigSpeedTables;
        pivotToCopyTo.hasEndgunControl = hasEndgunControl;
        pivotToCopyTo.hasEndgunDisplay = hasEndgunDisplay;
        pivotToCopyTo.hasEndgun2Control = hasEndgun2Control;
        pivotToCopyTo.hasEndgun3Control = hasEndgun3Control;
        pivotToCopyTo.hasEndgun4Control = hasEndgun4Control;
        pivotToCopyTo.hasVFDControl = hasVFDControl;

        // Each table array keeps its length and its null slots, so every table stays at the same
        // position in the copy.
        pivotToCopyTo.speedTables = copySpeedTables();
        pivotToCopyTo.endgunTables = copyEndgunTables();
        pivotToCopyTo.endgun2Tables = copyEndgun2Tables();
        pivotToCopyTo.endgun3Tables = copyEndgun3Tables();
        pivotToCopyTo.endgun4Tables = copyEndgun4Tables();
        pivotToCopyTo.programs = copyPrograms();


        pivotToCopyTo.activeSpeedTable = activeSpeedTable;
        pivotToCopyTo.activeFwdSpeedTable = activeFwdSpeedTable;
        pivotToCopyTo.activeRevSpeedTable = activeRevSpeedTable;
        pivotToCopyTo.activeEndgunTable = activeEndgunTable;
        pivotToCopyTo.activeEndgun2Table = activeEndgun2Table;
        pivotToCopyTo.activeEndgun3Table = activeEndgun3Table;
        pivotToCopyTo.activeEndgun4Table = activeEndgun4Table;
        pivotToCopyTo.activeProgram = activeProgram;
        pivotToCopyTo.showAngleIndicators = showAngleIndicators;
        pivotToCopyTo.underSpeedOverride = underSpeedOverride;

        // linkedCLs must be non-null here, because copyLinkedCLs reads it without a check.
        pivotToCopyTo.linkedCLs = copyLinkedCLs();

        pivotToCopyTo.pivotType = pivotType;
        pivotToCopyTo.lateral = lateral;
        pivotToCopyTo.lateralInverseFlag = lateralInverseFlag;
        pivotToCopyTo.pivotLength = pivotLength;
        pivotToCopyTo.linearLength = linearLength;
        pivotToCopyTo.panelPivotLength = panelPivotLength;
        pivotToCopyTo.isPanelMismatch = isPanelMismatch;
        pivotToCopyTo.panelFlowRate = panelFlowRate;
        pivotToCopyTo.minAppDepth = minAppDepth;
        // These are reference copies. The array and list objects are shared with the source.
        pivotToCopyTo.startingSide = startingSide;
        pivotToCopyTo.resolvedPanelSyncItems = resolvedPanelSyncItems;
        pivotToCopyTo.selectedPanelSyncItems = selectedPanelSyncItems;
        pivotToCopyTo.endgunLength = endgunLength;

        pivotToCopyTo.fullHr = fullHr;
        pivotToCopyTo.fullMin = fullMin;
        pivotToCopyTo.linearFullHr = linearFullHr;
        pivotToCopyTo.linearFullMin = linearFullMin;

        pivotToCopyTo.min_angle = min_angle;
        pivotToCopyTo.max_angle = max_angle;
        pivotToCopyTo.roadAngle = roadAngle;
        pivotToCopyTo.roadAngleEnabled = roadAngleEnabled;
        pivotToCopyTo.zpsi = zpsi;
        pivotToCopyTo.flowRate = flowRate;
        pivotToCopyTo.endgunFlowRate = endgunFlowRate;
        pivotToCopyTo.yearlyAllotment = yearlyAllotment;
        pivotToCopyTo.yearlyAllotmentUsed = yearlyAllotmentUsed;
        pivotToCopyTo.yearlyAllotmentInches = yearlyAllotmentInches;
        pivotToCopyTo.yearlyAllotmentUsedInches = yearlyAllotmentUsedInches;
        // Date is mutable and is not cloned, so both pivots hold the same Date object.
        pivotToCopyTo.yearStartDate = yearStartDate;
        pivotToCopyTo.minRate = minRate;
        pivotToCopyTo.maxRate = maxRate;


        pivotToCopyTo.cornerCoords = copyCornerCoords();
        pivotToCopyTo.hasCrashZones = hasCrashZones;
        pivotToCopyTo.crashZoneArray = copyCrashZoneArray();

        pivotToCopyTo.OTPosition = OTPosition;
        pivotToCopyTo.OTOffset = OTOffset;
        pivotToCopyTo.OTDescription = OTDescription;
        pivotToCopyTo.OTRecipientsArray = copyOTRecipientsArray();
        pivotToCopyTo.OTEnabled = OTEnabled;

        pivotToCopyTo.programFlag = programFlag;
        // The diagnostic lists are shared. getMachineDiagnosticsViewData on either pivot reads the
        // same contents.
        pivotToCopyTo.alignmentList = alignmentList;
        pivotToCopyTo.tpmsList = tpmsList;
        pivotToCopyTo.xTecList = xTecList;
        pivotToCopyTo.waterPressureList = waterPressureList;

        pivotToCopyTo.sisDir = sisDir;
        pivotToCopyTo.sisAngle = sisAngle;
        pivotToCopyTo.sisEnabled = sisEnabled;
        pivotToCopyTo.sisDirState = sisDirState;

        // These lists are private but are assigned by reference, so the copy and the source keep
        // adding to the same lists.
        pivotToCopyTo.pivotZoom = pivotZoom;
        pivotToCopyTo.pivotZoneLatitude = pivotZoneLatitude;
        pivotToCopyTo.pivotZoneLongitude = pivotZoneLongitude;

        return pivotToCopyTo;
    }

    /**
     * Returns null for a null list and an empty list for an empty one. Every entry must be
     * non-null, because each is copied through copy().
     */
    public ArrayList<Fault> copyFaults() {

        ArrayList<Fault> faultsToCopyTo = new ArrayList<Fault>();

        if (faults == null) {
            return null;
        }

        for (int i = 0; i < faults.size(); i++) {

            Fault currFault = faults.get(i);

            faultsToCopyTo.add(currFault.copy());

        }

        return faultsToCopyTo;


    }

    /**
     * Returns null for a null array. Null slots stay null, and every other table is replaced by
     * its own copy.
     */
    public SpeedTable[] copySpeedTables() {

        if (speedTables == null) {
            return null;
        }

        SpeedTable[] speedTablesToCopyTo = new SpeedTable[speedTables.length];

        for (int i = 0; i < speedTables.length; i++) {

            SpeedTable curTable = (SpeedTable) speedTables[i];

            if (curTable != null) {

                speedTablesToCopyTo[i] = curTable.copy();
            }
        }

        return speedTablesToCopyTo;
    }

    /**
     * Same rules as copySpeedTables, for the first endgun's tables.
     */
    public EndgunTable[] copyEndgunTables() {
        if (endgunTables == null) {
            return null;
        }

        EndgunTable[] endgunTablesToCopyTo = new EndgunTable[endgunTables.length];

        for (int i = 0; i < endgunTables.length; i++) {

            EndgunTable curTable = (EndgunTable) endgunTables[i];

            if (curTable != null) {

                endgunTablesToCopyTo[i] = curTable.copy();
            }
        }

        return endgunTablesToCopyTo;
    }

    /**
     * Same rules as copySpeedTables, for the second endgun's tables.
     */
    public EndgunTable[] copyEndgun2Tables() {
        if (endgun2Tables == null) {
            return null;
        }

        EndgunTable[] endgun2TablesToCopyTo = new EndgunTable[endgun2Tables.length];

        for (int i = 0; i < endgun2Tables.length; i++) {

            EndgunTable curTable = (EndgunTable) endgun2Tables[i];

            if (curTable != null) {

                endgun2TablesToCopyTo[i] = curTable.copy();
            }
        }

        return endgun2TablesToCopyTo;
    }

    /**
     * Same rules as copySpeedTables, for the third endgun's tables.
     */
    public EndgunTable[] copyEndgun3Tables() {
        if (endgun3Tables == null) {
            return null;
        }

        EndgunTable[] endgun3TablesToCopyTo = new EndgunTable[endgun3Tables.length];

        for (int i = 0; i < endgun3Tables.length; i++) {

            EndgunTable curTable = (EndgunTable) endgun3Tables[i];

            if (curTable != null) {

                endgun3TablesToCopyTo[i] = curTable.copy();
            }
        }

        return endgun3TablesToCopyTo;
    }

    /**
     * Same rules as copySpeedTables, for the fourth endgun's tables.
     */
    public EndgunTable[] copyEndgun4Tables() {
        if (endgun4Tables == null) {
            return null;
        }

        EndgunTable[] endgun4TablesToCopyTo = new EndgunTable[endgun4Tables.length];

        for (int i = 0; i < endgun4Tables.length; i++) {

            EndgunTable curTable = (EndgunTable) endgun4Tables[i];

            if (curTable != null) {

                endgun4TablesToCopyTo[i] = curTable.copy();
            }
        }

        return endgun4TablesToCopyTo;
    }

    /**
     * Same rules as copySpeedTables, for programs.
     */
    public Program[] copyPrograms() {
        if (programs == null) {
            return null;
        }

        Program[] programsToCopyTo = new Program[programs.length];

        for (int i = 0; i < programs.length; i++) {

            Program curProgram = (Program) programs[i];

            if (curProgram != null) {

                programsToCopyTo[i] = curProgram.copy();
            }
        }

        return programsToCopyTo;
    }

    /**
     * Works on the array it is given rather than on a field, because VFD tables live inside each
     * linked CL's "vfd" map.
     */
    public VFDTable[] copyVFDTables(VFDTable[] vfdTables) {

        if (vfdTables == null) {
            return null;
        }

        VFDTable[] vfdTablesCopy = new VFDTable[vfdTables.length];

        for (int i = 0; i < vfdTables.length; i++) {

            VFDTable currTable = vfdTables[i];

            if (currTable != null) {

                vfdTablesCopy[i] = currTable.copy();
            }
        }

        return vfdTablesCopy;
    }

    /**
     * Unlike the table copies, entries are not null-checked, so each corner is passed straight to
     * the Location copy constructor.
     */
    public Location[] copyCornerCoords() {

        if (cornerCoords == null) {
            return null;
        }

        Location[] cornerCoordsCopy = new Location[cornerCoords.length];

        for (int i = 0; i < cornerCoords.length; i++) {

            Location currLocation = cornerCoords[i];

            cornerCoordsCopy[i] = new Location(currLocation);
        }

        return cornerCoordsCopy;
    }

    /**
     * Rebuilds each linked CL entry with only "alias", "relays" and "vfd". Any other key in the
     * source map is left out. Keys are inserted in the source's key order, so the LinkedHashMap
     * keeps that order.
     */
    public LinkedHashMap<String, Object> copyLinkedCLs() {

        LinkedHashMap<String, Object> linkedCLsCopy = new LinkedHashMap<String, Object>();

        for (int i = 0; i < linkedCLs.keySet().toArray().length; i++) {

            String currKey = (String) linkedCLs.keySet().toArray()[i];
            // Every value in linkedCLs must be a HashMap, or this cast throws.
            HashMap currLinkedCLHashMap = (HashMap) linkedCLs.get(currKey);

            HashMap currLinkedCLHashMapCopy = new HashMap<String, Object>();

            String alias = (String) currLinkedCLHashMap.get("alias");
            currLinkedCLHashMapCopy.put("alias", alias);

            ArrayList currRelays = (ArrayList) currLinkedCLHashMap.get("relays");

            ArrayList currRelaysCopy = new ArrayList();

            // When "relays" is null in the source, the key is left out of the copy rather than
            // stored as null. Each relay in the list must be non-null for copy() to be called on
            // it.
            if (currRelays != null) {

                for (int a = 0; a < currRelays.size(); a++) {

                    Relay currRelay = (Relay) currRelays.get(a);
                    Relay currRelayCopy = currRelay.copy();
                    currRelaysCopy.add(currRelayCopy);
                }

                currLinkedCLHashMapCopy.put("relays", currRelaysCopy);
            }

            HashMap vfdHashMap = (HashMap) currLinkedCLHashMap.get("vfd");

            HashMap vfdHashMapCopy = new HashMap<String, Object>();

            // "vfd" follows the same rule: absent or null in the source means absent in the copy.
            if (vfdHashMap != null) {

                // These casts unbox the stored values. A missing key throws NullPointerException.
                // A value of another boxed type, such as an Integer where a Double is expected,
                // throws ClassCastException.
                double vfdFrequencyMin = (double) vfdHashMap.get("vfdFrequencyMin");
                double vfdFrequencyMax = (double) vfdHashMap.get("vfdFrequencyMax");
                double vfdFlowRateMin = (double) vfdHashMap.get("vfdFlowRateMin");
                double vfdFlowRateMax = (double) vfdHashMap.get("vfdFlowRateMax");
                String vfdUnitString = (String) vfdHashMap.get("vfdUnitString");
                int activeVFDTable = (int) vfdHashMap.get("activeVFDTable");

                vfdHashMapCopy.put("vfdFrequencyMin", vfdFrequencyMin);
                vfdHashMapCopy.put("vfdFrequencyMax", vfdFrequencyMax);
                vfdHashMapCopy.put("vfdFlowRateMin", vfdFlowRateMin);
                vfdHashMapCopy.put("vfdFlowRateMax", vfdFlowRateMax);
                vfdHashMapCopy.put("vfdUnitString", vfdUnitString);
                vfdHashMapCopy.put("activeVFDTable", activeVFDTable);

                VFDTable[] vfdTablesCopy = (VFDTable[]) vfdHashMap.get("vfdTables");

                // "vfdTables" is optional inside "vfd". It is put only when the source array is
                // non-null.
                if (vfdTablesCopy != null) {
                    vfdTablesCopy = copyVFDTables(vfdTablesCopy);

                    vfdHashMapCopy.put("vfdTables", vfdTablesCopy);
                }


                currLinkedCLHashMapCopy.put("vfd", vfdHashMapCopy);
            }

            linkedCLsCopy.put(currKey, currLinkedCLHashMapCopy);
        }

        return linkedCLsCopy;
    }

    /**
     * crashZoneArray must be non-null. Each zone becomes a new array of new Location objects, so
     * moving a point in the copy leaves the source untouched.
     */
    public ArrayList<Location[]> copyCrashZoneArray() {

        ArrayList<Location[]> crashZoneArrayCopy = new ArrayList<Location[]>();

        for (int i = 0; i < crashZoneArray.size(); i++) {

            Location[] currCrashZone = crashZoneArray.get(i);

            Location[] currCrashZoneCopyArray = new Location[currCrashZone.length];

            for (int a = 0; a < currCrashZone.length; a++) {

                Location currLocationCopy = new Location(currCrashZone[a]);

                currCrashZoneCopyArray[a] = currLocationCopy;
            }

            crashZoneArrayCopy.add(currCrashZoneCopyArray);
        }

        return crashZoneArrayCopy;
    }

    /**
     * OTRecipientsArray must be non-null. An empty list gives an empty copy.
     */
    public ArrayList<Recipient> copyOTRecipientsArray() {

        ArrayList<Recipient> OTRecipientsArrayCopy = new ArrayList<Recipient>();

        Iterator iterator = OTRecipientsArray.iterator();

        while (iterator.hasNext()) {

            Recipient currRecipient = (org.torvotor.alerts.data.model.Recipient) iterator.next();

            // Each new Recipient is built from id and name only.
            Recipient currRecipientCopy = new Recipient(currRecipient.getId(), currRecipient.getName());

            OTRecipientsArrayCopy.add(currRecipientCopy);
        }

        return OTRecipientsArrayCopy;
    }

    /**
     * Application data (user name and token) comes from this.context. The passed-in context is
     * used only to look up the path strings.
     */
    public void sendStartProgram(Context context, String eventName) {

        RenraRenApplication eventContext = (RenraRenApplication) this.context.getApplicationContext();

        String uriString = context.getString(R.string.apiPath) + context.getString(R.string.runTableSaveAndSend) + this.serial;

        // The user name is URI-encoded because it is placed in a query string.
        uriString += "&username=" + Uri.encode(eventContext.name());
        uriString += "&os=droid&v=3.8.9";
        // The token is appended after the other query parameters. eventName is passed through to
        // the request.
        assignJSONParametersFromPOSTRequest(uriString + "&token=" + eventContext.token(), RenraRenApplication.requestType.NEW_API_SEND_START_PROGRAM_REQUEST, eventName);
    }

    /**
     * Same request as sendStartProgram with the same request type. Only the path resource differs.
     */
    public void saveOnlyProgram(Context context, String eventName) {

        RenraRenApplication eventContext = (RenraRenApplication) this.context.getApplicationContext();

        String uriString = context.getString(R.string.apiPath) + context.getString(R.string.runTablesSaveTabletoDB) + this.serial;
        uriString += "&username=" + Uri.encode(eventContext.name());
        uriString += "&os=droid&v=3.8.9";
        assignJSONParametersFromPOSTRequest(uriString + "&token=" + eventContext.token(), RenraRenApplication.requestType.NEW_API_SEND_START_PROGRAM_REQUEST, eventName);
    }

    /**
     * Builds one row per diagnostic category that hasMdCfgAvailableCommandForKey reports. With
     * none available, the list is empty. Rows are added in the order alignment, XTec, tire
     * pressure, water application, whatever order the flags are read in.
     */
    public ArrayList<HashMap<String, String>> getMachineDiagnosticsViewData() {
        ArrayList<HashMap<String, String>> machineDiagnosticsData = new ArrayList<>();

        boolean hasAlignmentVal = hasMdCfgAvailableCommandForKey(context.getString(R.string.kAlignment), null);
        boolean hasWaterAppVal = hasMdCfgAvailableCommandForKey(context.getString(R.string.kWaterPressure), null);
        boolean hasTpmsVal = hasMdCfgAvailableCommandForKey(context.getString(R.string.kTpms), null);
        boolean hasXtecVal = hasMdCfgAvailableCommandForKey(context.getString(R.string.kXTec), null);

        // ALIGNMENT
        if (hasAlignmentVal) {
            // Each row holds the keys "text", "detailText", "image" and "statusImage". Images are
            // stored as the string form of a resource id.
            HashMap<String, String> machineDiagnostics = new HashMap<>();
            machineDiagnostics.put("text", context.getResources().getString(R.string.alignment_title));
            String detailText = getDetailText(alignmentList, RenraRenApplication.FaultCategoryType.ALIGNMENT);
            machineDiagnostics.put("detailText", detailText);
            machineDiagnostics.put("image", hasAlignmentVal ? String.valueOf(R.drawable.icon_alignment) : String.valueOf(0));
            machineDiagnostics.put("statusImage", getStatusImage(alignmentList, RenraRenApplication.FaultCategoryType.ALIGNMENT));
            machineDiagnosticsData.add(machineDiagnostics);

        }

        // XTEC
        if (hasXtecVal) {
            final RenraRenApplication.FaultCategoryType categoryType = RenraRenApplication.FaultCategoryType.XTEC_DRIVE;
            HashMap<String, String> machineDiagnostics = new HashMap<>();
            machineDiagnostics.put("text", context.getResources().getString(R.string.xtec_title));
            String detailText = getDetailText(xTecList, categoryType);
            machineDiagnostics.put("detailText", detailText);
            machineDiagnostics.put("image", hasXtecVal ? String.valueOf(R.drawable.icon_speed) : String.valueOf(0));
            machineDiagnostics.put("statusImage", getStatusImage(xTecList, categoryType));
            machineDiagnosticsData.add(machineDiagnostics);
        }

        // TIRE PRESSURE
        if (hasTpmsVal) {
            final RenraRenApplication.FaultCategoryType categoryType = RenraRenApplication.FaultCategoryType.TIRE_PRESSURE;
            HashMap<String, String> machineDiagnostics = new HashMap<>();
            machineDiagnostics.put("text", context.getResources().getString(R.string.tire_pressure_title));
            String detailText = getDetailText(tpmsList, categoryType);
            machineDiagnostics.put("detailText", detailText);
            machineDiagnostics.put("image", hasTpmsVal ? String.valueOf(R.drawable.icon_tire) : String.valueOf(0));
            machineDiagnostics.put("statusImage", getStatusImage(tpmsList, categoryType));
            machineDiagnosticsData.add(machineDiagnostics);
        }

        // WATER APPLICATION [PRESSURE]
        if (hasWaterAppVal) {
            final RenraRenApplication.FaultCategoryType categoryType = RenraRenApplication.FaultCategoryType.WATER_APPLICATION;
            HashMap<String, String> machineDiagnostics = new HashMap<>();
            machineDiagnostics.put("text", context.getResources().getString(R.string.water_application_title));
            String detailText = getDetailText(waterPressureList, categoryType);
            machineDiagnostics.put("detailText", detailText);
            machineDiagnostics.put("image", hasWaterAppVal ? String.valueOf(R.drawable.icon_water_app) : String.valueOf(0));
            machineDiagnostics.put("statusImage", getStatusImage(waterPressureList, categoryType));
            machineDiagnosticsData.add(machineDiagnostics);
        }
        return machineDiagnosticsData;
    }

    /**
     * A fault in the category takes precedence over the tower list and shows the fault location.
     * For example, ["5"] gives the tower title followed by " 5", two or more entries give the
     * "multiple" title, and an empty list gives "".
     */
    private String getDetailText(ArrayList<String> mdList, RenraRenApplication.FaultCategoryType category) {
        String detailText;
        if (isMDFault(category)) {
            detailText = getFaultLocation();
        } else if (mdList.size() == 1 && mdList.get(0) != null) {
            detailText = context.getResources().getString(R.string.tower_title) + " " + mdList.get(0);
        } else if (mdList.size() > 1) {
            detailText = context.getResources().getString(R.string.multiple_title);
        } else {
            // A single null entry also ends up here, since it passes neither earlier check.
            detailText = "";
        }

        return detailText;
    }


}
