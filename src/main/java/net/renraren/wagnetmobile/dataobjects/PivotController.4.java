package net.renraren.wagnetmobile.dataobjects;

import android.location.Location;
import android.util.Log;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for pivot and lateral controllers. It reads the unit's main config section into
 * these fields and builds speed tables from their JSON sections.
 */
public abstract class PivotController extends Unit {
    public RenraRenApplication.pivotTypeNumber pivotType;
    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
    public boolean lateralInverseFlag;
    public double pivotLength;
    public double linearLength;
    public double panelPivotLength;
    public double endgunLength;

    public double min_angle, max_angle;
    public RenraRenApplication.directionStatus dir = RenraRenApplication.directionStatus.DIRECTION_IDLE;

    public double travelDistance;

    public double endgunFlowRate;
    public double flowRate;

    // Linear runtime split into hours and minutes.
    public int linearFullHr;
    public int linearFullMin;

    public int fullHr;
    public int fullMin;

    public boolean endgun2State;

    /**
     * Always four entries. Before reordering they are NW, NE, SE, SW. Later steps update these
     * Location objects in place and may reorder the array.
     */
    public Location[] cornerCoords = {new Location("NW"), new Location("NE"), new Location("SE"), new Location("SW")};

    private ArrayList<Integer> pivotZoom = new ArrayList();
    private ArrayList<Double> pivotZoneLatitude = new ArrayList();
    private ArrayList<Double> pivotZoneLongitude = new ArrayList();


    // geo fence to limit pivot angle
    // -1 -> off, >=0 -> on, 0.00 is valid road angle
    public double roadAngle;
    /**
     * True only when the configured road angle was zero or more. Otherwise roadAngle is reset to
     * 0, so roadAngle is never negative after parsing.
     */
    public boolean roadAngleEnabled; // state of system

    // when true, separate forward and reverse speed tables are tracked
    public boolean hasDirectionalSpeedControl;

    /**
     * The two points of the starting side
     */
    public Location [] startingSide;
    /**
     * year start date
     */
    public Date yearStartDate;

    public int yearlyAllotment;

    public double yearlyAllotmentInches;

    public int activeSpeedTable;
    public int activeFwdSpeedTable;
    public int activeRevSpeedTable;
    public SpeedTable[] speedTables;

    @Override
    public void assignMainConfig(JSONObject section) {

        super.assignMainConfig(section);

        pivotType = RenraRenApplication.pivotTypeNumber.setType(ParseTool.parseInt(section, context.getString(R.string.kPivotType)));
        lateral = RenraRenApplication.lateralType.setType(ParseTool.parseInt(section, context.getString(R.string.kLateral)));

        pivotLength = ParseTool.parseDouble(section, context.getString(R.string.kLength));
        linearLength = ParseTool.parseDouble(section, context.getString(R.string.kLinearLength));
        panelPivotLength = ParseTool.parseDouble(section, context.getString(R.string.kPanelPivotLength));
        endgunLength = ParseTool.parseDouble(section, context.getString(R.string.kTrackerSPEndgunLength));

        if (!section.isNull(context.getString(R.string.kLateralConfig))) {
            try {
                JSONObject object2 = section.getJSONObject(context.getString(R.string.kLateralConfig));
                if (!object2.isNull(context.getString(R.string.kBounds))) {
                    try {
                        JSONArray bounds = object2.getJSONArray(context.getString(R.string.kBounds));
                        int matched = 0;

                        // Get the bounds coordinate strings.
                        String bounds_nw;
                        String bounds_ne;
                        String bounds_se;
                        String bounds_sw;
                        // A bound that is just "," marks a missing corner. If any corner is
                        // missing, none of the corners or the starting side are set below.
                        if (!bounds.get(0).equals(",")) {
                            bounds_nw = (String) bounds.get(0);
                        } else {
                            bounds_nw = null;
                        }
                        if (!bounds.get(1).equals(",")) {
                            bounds_ne = (String) bounds.get(1);
                        } else {
                            bounds_ne = null;
                        }
                        if (!bounds.get(2).equals(",")) {
                            bounds_se = (String) bounds.get(2);
                        } else {
                            bounds_se = null;
                        }
                        if (!bounds.get(3).equals(",")) {
                            bounds_sw = (String) bounds.get(3);
                        } else {
                            bounds_sw = null;
                        }

                        // Get the latitude and longitude values by splitting the bounds coordinate at ",".
                        if (bounds_nw != null && bounds_ne != null && bounds_se != null && bounds_sw != null) {
                            double nw_lat;
                            double nw_lon;
                            double ne_lat;
                            double ne_lon;
                            double se_lat;
                            double se_lon;
                            double sw_lat;
                            double sw_lon;

                            String[] nw_split = bounds_nw.split(",");
                            nw_lat = Double.parseDouble(nw_split[0]);
                            nw_lon = Double.parseDouble(nw_split[1]);

                            String[] ne_split = bounds_ne.split(",");
                            ne_lat = Double.parseDouble(ne_split[0]);
                            ne_lon = Double.parseDouble(ne_split[1]);

                            String[] se_split = bounds_se.split(",");
                            se_lat = Double.parseDouble(se_split[0]);
                            se_lon = Double.parseDouble(se_split[1]);

                            String[] sw_split = bounds_sw.split(",");
                            sw_lat = Double.parseDouble(sw_split[0]);
                            sw_lon = Double.parseDouble(sw_split[1]);

                            // Set the corner Location objects to the bounds coordinates.

                            Location coordNW = cornerCoords[0];
                            Location coordNE = cornerCoords[1];
                            Location coordSE = cornerCoords[2];
                            Location coordSW = cornerCoords[3];

                            coordNW.setLatitude(nw_lat);
                            coordNW.setLongitude(nw_lon);
                            coordNE.setLatitude(ne_lat);
                            coordNE.setLongitude(ne_lon);
                            coordSE.setLatitude(se_lat);
                            coordSE.setLongitude(se_lon);
                            coordSW.setLatitude(sw_lat);
                            coordSW.setLongitude(sw_lon);

                            // corners on the starting side are moved to the front of the list
                            ArrayList<Location> cornerCoordsArray = new ArrayList();

                            //determine which bounds is the starting position
                            JSONArray startingSideJSON = ParseTool.parseJSONArray(object2,context.getString(R.string.kStartingSide));
                            // Without a starting side, matched stays 0 and the default corner
                            // order is kept.
                            if (startingSideJSON != null) {
                                String startPosition1 = (String) startingSideJSON.get(0);
                                String startPosition2 = (String) startingSideJSON.get(1);

                                double startPos1Lat = Double.parseDouble(startPosition1.split(",")[0]);
                                double startPos1Lon = Double.parseDouble(startPosition1.split(",")[1]);
                                double startPos2Lat = Double.parseDouble(startPosition2.split(",")[0]);
                                double startPos2Lon = Double.parseDouble(startPosition2.split(",")[1]);

                                Location startingSidePos1 = new Location("");
                                startingSidePos1.setLatitude(startPos1Lat);
                                startingSidePos1.setLongitude(startPos1Lon);

                                Location startingSidePos2 = new Location("");
                                startingSidePos2.setLatitude(startPos2Lat);
                                startingSidePos2.setLongitude(startPos2Lon);


                                startingSide = new Location[]{
                                        startingSidePos1,
                                        startingSidePos2
                                };

                                // Matching is exact string equality with the bound strings. A
                                // coordinate written with different digits, such as "41.10"
                                // against "41.1", does not match.
                                if (startPosition1 != null && startPosition2 != null) {
                                    if (startPosition1.equals(bounds_nw) || startPosition2.equals(bounds_nw)) {
                                        matched++;
                                        cornerCoordsArray.add(0, coordNW);
                                    } else {
                                        cornerCoordsArray.add(coordNW);
                                    }
                                    if (startPosition1.equals(bounds_ne) || startPosition2.equals(bounds_ne)) {
                                        cornerCoordsArray.add(0, coordNE);
                                        matched++;
                                    } else {
                                        cornerCoordsArray.add(coordNE);
                                    }
                                    if (startPosition1.equals(bounds_se) || startPosition2.equals(bounds_se)) {
                                        cornerCoordsArray.add(0, coordSE);
                                        matched++;
                                    } else {
                                        cornerCoordsArray.add(coordSE);
                                    }
                                    if (startPosition1.equals(bounds_sw) || startPosition2.equals(bounds_sw)) {
                                        cornerCoordsArray.add(0, coordSW);
                                        matched++;
                                    } else {
                                        cornerCoordsArray.add(coordSW);
                                    }

                                    // matched becomes a yes/no flag here. At least two matching
                                    // corners are needed before the reordered list is used.
                                    if (matched < 2) {
                                        matched = 0;
                                    } else {
                                        matched = 1;
                                    }
                                }
                            }
                            if (matched != 0) {
                                cornerCoords[0] = cornerCoordsArray.get(0);
                                cornerCoords[1] = cornerCoordsArray.get(1);
                                cornerCoords[2] = cornerCoordsArray.get(2);
                                cornerCoords[3] = cornerCoordsArray.get(3);
                            }
                            else {

                                cornerCoords[0] = coordNW;
                                cornerCoords[1] = coordNE;
                                cornerCoords[2] = coordSE;
                                cornerCoords[3] = coordSW;
                            }

                            // FieldCommander, CommanderVP and IconLink units use a reorder step
                            // that also sets flags. All others only reorder.
                            if(isFieldCommander() || isCommanderVP() || isIconLink()){
                                reorderCornerCoordsAndDefineFlags(cornerCoords);
                            }
                            else {
                                reorderCornerCoords(cornerCoords);
                            }



                        } else if ( isLinear() ) {
                            // incomplete bounds: fall back to a north/south linear
                            lateral = RenraRenApplication.lateralType.LATERAL_NS;
                            lateralInverseFlag = false;
                        }
                    } catch (JSONException e) {
                    } catch (NullPointerException e) {
                        if ( isLinear() ) {
                            lateral = RenraRenApplication.lateralType.LATERAL_NS;
                            lateralInverseFlag = false;
                        }
                    }
                }
                travelDistance = ParseTool.parseDouble(object2, context.getString(R.string.kTravelDistance));
            } catch (JSONException e) {
            }
        }
        // The section-level travel distance replaces any value read from the lateral config above.
        travelDistance = ParseTool.parseDouble(section, context.getString(R.string.kTravelDistance));

        // Only a non-circle unit with zero travel distance gets it calculated from its geometry.
        if ( ! (lateral == RenraRenApplication.lateralType.CIRCLE || travelDistance != 0) ) {
            calculateTravelDistance();
        }

        min_angle = ParseTool.parseDouble(section, context.getString(R.string.kMinAngle));
        max_angle = ParseTool.parseDouble(section, context.getString(R.string.kMaxAngle));

        // A missing road angle defaults to -1, which means off. An angle of 0.00 is a valid road
        // angle and enables the setting.
        roadAngle = ParseTool.parseDouble(section, context.getString(R.string.kPivotRoad), -1.00);

        // state for road angle setting
        if (roadAngle < 0) {
            roadAngleEnabled = false;
            roadAngle = 0;
        } else {
            roadAngleEnabled = true;
        }

        flowRate = ParseTool.parseDouble(section, context.getString(R.string.kEstimatedFlow), 0.00);

        endgunFlowRate = ParseTool.parseDouble(section, context.getString(R.string.kEstimatedEndgunFlow), 0.00);

        yearlyAllotment = ParseTool.parseInt(section, context.getString(R.string.kYearAllotment), 0);

        yearlyAllotmentInches = ParseTool.parseDouble(section, context.getString(R.string.kYearAllotmentInches), 0.00);
        // The pattern has no year, so a parsed value such as "03/15" becomes March 15, 1970 at
        // midnight in the unit's time zone. Only the month and day are meaningful.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.US);
        sdf.setTimeZone(timezone);
        String tempDate = ParseTool.parseString(section, context.getString(R.string.kYearStart));
        try {
            yearStartDate = sdf.parse(tempDate);
        } catch (ParseException e) {
            //this is the event that the date was not correctly parsed
            //default to Jan 1st
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_YEAR, 1);
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            yearStartDate = cal.getTime();
        }

        // Runtimes arrive in minutes. For example, 135 becomes 2 h and 15 min.
        int temp = ParseTool.parseInt(section, context.getString(R.string.kLinearRuntime));
        linearFullHr = temp / 60;
        linearFullMin = temp - linearFullHr * 60;

        temp = ParseTool.parseInt(section, context.getString(R.string.kPivotRuntime));
        fullHr = temp / 60;
        fullMin = temp - fullHr * 60;

        // The zone lists are cleared and rebuilt only when the zone key is present. Otherwise the
        // earlier values stay.
        if (!section.isNull(context.getString(R.string.kPivotZoneGps))) {

            try {
                JSONArray zoneArray = section.getJSONArray(context.getString(R.string.kPivotZoneGps));
                pivotZoom.clear();
                pivotZoneLatitude.clear();
                pivotZoneLongitude.clear();

                if (zoneArray.length() > 0) {
                    for (int i = 0; i < zoneArray.length(); i++) {
                        JSONObject object2 = zoneArray.getJSONObject(i);
                        // The zone number is read so that an entry without it throws and stops the
                        // zone parsing. Each entry also needs a zoom and a center with both
                        // coordinates.
                        object2.getInt(context.getString(R.string.kZone));
                        int zoom = object2.getInt(context.getString(R.string.kZoom));
                        pivotZoom.add(zoom);
                        object2 = object2.getJSONObject(context.getString(R.string.kCenter));
                        double centerLat = object2.getDouble(context.getString(R.string.kCenterLat));
                        double centerLng = object2.getDouble(context.getString(R.string.kCenterLng));
                        pivotZoneLatitude.add(centerLat);
                        pivotZoneLongitude.add(centerLng);
                    }
                }

                // copy the first four zones into the unit's zone fields
                if (!pivotZoom.isEmpty()) {
                    pivotZoneZoom[0] = pivotZoom.get(0);
                    pivotZoneZoom[1] = pivotZoom.get(1);
                    pivotZoneZoom[2] = pivotZoom.get(2);
                    pivotZoneZoom[3] = pivotZoom.get(3);
                }
                if (!pivotZoneLatitude.isEmpty()) {
                    pivotALatitude = pivotZoneLatitude.get(0);
                    pivotBLatitude = pivotZoneLatitude.get(1);
                    pivotCLatitude = pivotZoneLatitude.get(2);
                    pivotDLatitude = pivotZoneLatitude.get(3);
                }
                if (!pivotZoneLongitude.isEmpty()) {
                    pivotALongitude = pivotZoneLongitude.get(0);
                    pivotBLongitude = pivotZoneLongitude.get(1);
                    pivotCLongitude = pivotZoneLongitude.get(2);
                    pivotDLongitude = pivotZoneLongitude.get(3);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        // Relay 2 is configured only when a second endgun is present and a control type other than
        // none is selected. The relay state is copied from endgun2State as it stands when this
        // runs.
        if (ParseTool.parseBoolean(section, context.getString(R.string.kHasEndgun2))) {
            RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
            int selection = ParseTool.parseInt(section, context.getString(R.string.kEndgun2Selection));
            relay2.controlType = RenraRenApplication.relayControlType.assignRelayControlType(selection);
            if (relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_NONE) {
                relay2.disabledFlag = false;
                if(relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP) {
                    // FieldCommander units label the pump relay with the water title instead of
                    // the pump title.
                    if(isFieldCommander())
                        relay2.alias = context.getString(R.string.water_title);
                    else
                        relay2.alias = context.getString(R.string.pump_title);
                } else if (relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER) {
                    String name = ParseTool.parseString(section,context.getString(R.string.kEndgun2SelectionName));
                    // An empty name keeps the relay's current alias.
                    if(!name.equals(""))
                        relay2.alias = name;
                }
                relay2.state = endgun2State;
            }
        }

        if (this.serial.equals("42202")) {
            Log.d("PivotController", "assignMainConfig 42202");
        }
    }



    /**
     * Only EW and NS laterals count as linear. Circles and any other lateral types do not.
     */
    public boolean isLinear() {
        return lateral == RenraRenApplication.lateralType.LATERAL_EW || lateral == RenraRenApplication.lateralType.LATERAL_NS;
    }

    /**
     * Builds one speed table from its JSON section and registers it. The table array is created on
     * the first call. A table number of 0 returns null. When setActive is set, the active table
     * indexes may change.
     */
    public SpeedTable assignSpeedTable(JSONObject section, boolean setActive) {

        if (speedTables == null) {
            initSpeedTables();
        }

        int index = ParseTool.parseInt(section, context.getString(R.string.kTableNumber));
        if (index == 0) {
            return null;
        }

        int size = ParseTool.parseInt(section, context.getString(R.string.kTableSize));
        // A size of 0 or a missing size falls back to the default table size for this unit.
        if (size == 0) {
            size = getSpeedTableSize();
        }
        SpeedTable table = new SpeedTable(context, size, index);

        if (isTrackerSP()) {
            table.name = context.getResources().getString(R.string.table) + " " + index;
            table.isEditable = true;
        }

        table.direction = RenraRenApplication.directionStatus.setStatus(ParseTool.parseInt(section, context.getString(R.string.kDirection)));

        // FieldCommander and IconLink tables allow fractional speeds. Fractional angles apply only
        // on circles.
        if (unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE ||
                unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
            table.hasFractionalSpeeds = true;
            if (lateral == RenraRenApplication.lateralType.CIRCLE) {
                table.hasFractionalAngles = true;
            }
        }
        boolean autoStart = false;
        if (setActive) {
            // set the active tables
            autoStart = true;
            // Directional control keeps separate forward and reverse tables. A table becomes the
            // overall active one only when it fits the current direction.
            if (hasDirectionalSpeedControl) {
                autoStart = false;
                if (table.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                    activeFwdSpeedTable = index;
                    if (dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                        autoStart = true;
                    }
                } else if (table.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    // A reverse table numbered 6 is stored as 8, in both the active reverse index
                    // and the table's own index.
                    if (index == 6) {
                        activeRevSpeedTable = 8;
                        table.index = 8;
                    } else {
                        activeRevSpeedTable = index;
                        table.index = index;
                    }
                    if (dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                        autoStart = true;
                    }
                } else {
                    // An undirected table fills a directional slot only while moving and only when
                    // the forward or reverse index it checks is still 0. When idle it just becomes
                    // active.
                    if (dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                        if (activeFwdSpeedTable == 0) {
                            activeRevSpeedTable = index;
                            autoStart = true;
                        }
                    } else if (dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                        if (activeRevSpeedTable == 0) {
                            activeFwdSpeedTable = index;
                            autoStart = true;
                        }
                    } else {
                        autoStart = true;
                    }
                }
            } else {
                autoStart = true;
            }

            // activeSpeedTable is left unchanged when the table does not fit the current
            // direction.
            if (autoStart) {
                activeSpeedTable = index;
            }
        }


        if (isTrackerSP()) {
            //always base rate for Tracker SP
            table.hasBaseRate = true;
        } else {
            table.hasBaseRate = ParseTool.parseInt(section, context.getString(R.string.kBase)) == 1;
        }


        if (isPrecisionLink()) {
            if ( table.hasBaseRate ) {
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
            } else {
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
            }
        }
        else if(isTrackerSP()) {
            table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
        }
        else if (table.hasBaseRate) {
            table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
        } else {
            // A plain speed table is used unless flow, pivot length and whole runtime hours are
            // all nonzero. For example, a 45-minute runtime gives fullHr 0 and therefore a speed
            // table.
            if ((flowRate == 0) || (fullHr == 0) || (pivotLength == 0)) {
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;
            } else {
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE;
            }
        }

        JSONArray speedList = ParseTool.parseJSONArray(section, context.getString(R.string.kTable));
        // FieldCommander entries carry their value under the speed key rather than the depth key.
        String levelOrRate = context.getString(R.string.kDepth);
        if (isFieldCommander()) {
            levelOrRate = context.getString(R.string.kSpeed);
        }

        // Without an entry list, the table is returned with default entries and is not registered
        // in the table array.
        if (speedList == null) {
            return table;
        }

        // loop to spool the array of entries
        for (int j = 0; j < size; j++) {
            if (j < speedList.length()) {
                try {
                    JSONObject object = (JSONObject) speedList.get(j);
                    double start = ParseTool.parseDouble(object, context.getString(R.string.kStartPrefix));
                    double stop = ParseTool.parseDouble(object, context.getString(R.string.kStopPrefix));
                    double base = ParseTool.parseDouble(object, context.getString(R.string.kBase));
                    double percent = ParseTool.parseDouble(object, levelOrRate);

                    table.starts[j] = start;
                    table.stops[j] = stop;
                    table.bases[j] = base;

                    // PrecisionLink and Tracker SP (except table 7) give rates instead of speeds
                    if (isPrecisionLink() || (isTrackerSP() && index != 7)) {
                        try {
                            table.rates[j] = percent;
                        } catch (NumberFormatException e) {
                            table.rates[j] = 0;
                        }
                        table.speeds[j] = getSpeedForRate(table.rates[j]);
                    } else {
                        try {
                            table.speeds[j] = percent;
                        } catch (NumberFormatException e) {
                            table.speeds[j] = 0;
                        }
                        if (table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE ||
                                table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
                            table.rates[j] = getRateForSpeed(table.speeds[j]);
                        }
                    }
                } catch(JSONException e) {
                }
            }
        }

        // The current base rate is read only for base-rate tables.
        if (table.hasBaseRate) {
            table.currentBaseRate = ParseTool.parseDouble(section, context.getString(R.string.kBaseInches));
        }

        // for Tracker SP we will allow user defined names
        if (table.canEditName() || isTrackerSP()) {
            table.name = ParseTool.parseString(section, context.getString(R.string.kName), table.name);
        }

        // for Tracker SP tables will be on or off
        if (!section.isNull(context.getString(R.string.kTblState))) {
            table.tblState = ParseTool.parseBoolean(section, context.getString(R.string.kTblState));
        }

        // Registers the finished table, so every field above must be set before this call.
        updateSpeedTableArray(table);

        return table;
    }

}
