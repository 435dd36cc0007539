/*
 * Holds a speed table: parallel per-row columns of start, stop, speed, rate and base, each sized
 * to the entry count given at construction. Row edits (delete, drop empty rows, sort by start)
 * move every column together, so row i always refers to the same row across all arrays. Its index
 * picks its display name and editability, and its table type picks the column count and which
 * column the min/max scans read. The base rate is kept in one unit and converted on read when the
 * default preferences ask for metric.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;

public class SpeedTable extends PivotTable {

    /**
     * Parallel to the inherited start and stop arrays; each holds numEntries slots, and rows past
     * the last filled one stay zero.
     */
    public double[] speeds;
    public double[] rates;
    public double[] bases;

    public boolean hasFractionalSpeeds;

    public double currentBaseRate;
    public boolean hasBaseRate;

    /**
     * Starts false and is carried over by copy().
     */
    public boolean tblState;

    public SpeedTable(Context con, int m, int i) {
        super(con, m, i);
        numEntries = m;
        isEditable = true;
        index = i;
        name = context.getResources().getString(R.string.table) + " " + String.valueOf(index);

        // Indices other than 4, 6, 7 and 11 keep the generic "table N" name built just above.
        if (index != 4 && index != 6 && index != 11 && index != 7) {
            // nothing
        }
        else if (index == 11 || index == 6) {
            name = context.getString(R.string.flat_rate_title);
        }
        else if (index == 7) {
            name = context.getString(R.string.percent_title);
        }
        else if (index == 4) {
            name = context.getString(R.string.panel_speed_title);
            // Index 4 is also the only index that is made read-only here, which canEditName and
            // canEditDirection then report.
            isEditable = false;
        }

        starts = new double[numEntries];
        stops = new double[numEntries];
        speeds = new double[numEntries];
        rates = new double[numEntries];
        bases = new double[numEntries];
        // The type is set after the index checks, so code that changes it later (as copy() does)
        // also changes how the editing and standard-table checks below answer.
        type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;
        tblState = false;
    }

    public double getBaseRate() {
        // Reads the "usesMetricUnits" flag from the default shared preferences; if it is missing,
        // the English value is returned.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("usesMetricUnits", false)) {
            return getBaseRate(RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC);
        }
        else {
            return getBaseRate(RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH);
        }
    }

    public double getBaseRate(RenraRenApplication.measurementSystemType type)
    {
        if (type == RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC) {
            // currentBaseRate is stored in the English unit and is only converted from inch to
            // millimeter on the way out, so the stored value never changes.
            return RenraRenApplication.convertValue(currentBaseRate,
                    RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH,
                    RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        }
        else {
            return currentBaseRate;
        }
    }

    @Override
    public boolean canEditName() {
        if (type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
            return false;
        }

        // A zone VRI table at index 4 falls through to isEditable, which is still false if the
        // constructor set it for index 4.
        if ((index == 4 && type != RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI) || index == 6) {
            return false;
        }
        else {
            return isEditable;
        }
    }

    @Override
    public boolean canEditDirection() {
        if (type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
            return false;
        }

        if ((index == 4 && type != RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI) || index == 6) {
            return false;
        }
        else {
            return isEditable;
        }
    }

    @Override
    public boolean isStandardTable() {
        // A zone VRI table counts as standard whatever its index.
        if (type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI) {
            return true;
        }

        if (index == 4
                || index == 6
                || index == 7
                || index == 8
                || index == 9
                || index == 11
                || index == 13
                || index == 12
                || index == 14) {
            return false;
        }

        return true;
    }

    public double getMaxSpeed() {
        // Zero speeds are taken as empty rows and skipped, so speeds {0, 40, 75} give 75, and a
        // table with every value zero returns -1.
        double highest = -1;
        double[] data = speeds;
        // Base-rate tables scan the bases column instead of the speeds.
        if (type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
            data = bases;
        }
        for (int i = 0; i < data.length; i++) {
            if (data[i] != 0) {
                highest = Math.max(highest, data[i]);
            }
        }
        return highest;
    }

    public double getMinSpeed() {
        // Starts from 1000 so that {0, 40, 75} gives 40; if every value is zero, 1000 is returned
        // unchanged.
        double lowest = 1000;
        double[] data = speeds;
        if (type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
            data = bases;
        }
        for (int i = 0; i < data.length; i++) {
            if (data[i] != 0) {
                lowest = Math.min(lowest, data[i]);
            }
        }
        return lowest;
    }

    public boolean checkSpeeds()
    {
        // Base-rate tables skip this check and always pass.
        if (type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
            return true;
        }

        boolean ok = true;
        // Every slot is checked, including zeroed tail rows, which pass because the range 0 to 100
        // is inclusive.
        for (int i = 0; i < numEntries; i++) {
            double s = speeds[i];
            if (s < 0 || s > 100) {
                ok = false;
            }
        }
        return ok;
    }

    public  static double getRoundedFractionalSpeed(double rawSpeed) {
        // Rounds to the nearest half and clamps to 0..100: 37.3 gives 74.6, which rounds to 75 and
        // becomes 37.5; 101 gives 101 and is clamped to 100; -0.3 becomes -0.5 and is clamped to
        // 0.
        double v = Math.round(rawSpeed * 2.0) / 2.0;
        v = Math.max(0.0, v);
        v = Math.min(100.0, v);
        return v;
    }


    @Override
    public void removeEmptyRows()
    {
        ArrayList<Double> tempStarts = new ArrayList<Double>();
        ArrayList<Double> tempStops = new ArrayList<Double>();
        ArrayList<Double> tempSpeeds = new ArrayList<Double>();
        ArrayList<Double> tempRates = new ArrayList<Double>();
        ArrayList<Double> tempBases = new ArrayList<Double>();

        for (int i = 0; i < numEntries; i++) {
            double s = starts[i];
            double t = stops[i];
            // A row counts as empty only when both its start and stop are zero; speed, rate and
            // base are not looked at.
            if (s == 0 && t == 0) {
                continue;
            }
            tempStarts.add(s);
            tempStops.add(t);
            tempSpeeds.add(speeds[i]);
            tempRates.add(rates[i]);
            tempBases.add(bases[i]);
        }

        // New arrays replace the old ones, so any reference to the old arrays held elsewhere no
        // longer reflects the table; kept rows stay in order at the front and the tail is zero.
        starts = new double[numEntries];
        stops = new double[numEntries];
        speeds = new double[numEntries];
        rates = new double[numEntries];
        bases = new double[numEntries];

        for (int j = 0; j < tempStarts.size(); j++) {
            starts[j] = tempStarts.get(j);
            stops[j] = tempStops.get(j);
            speeds[j] = tempSpeeds.get(j);
            rates[j] = tempRates.get(j);
            bases[j] = tempBases.get(j);
        }
    }

    @Override
    public void reorderRowsByStartAngle()
    {
        ArrayList<Double> tempStarts = new ArrayList<Double>();
        ArrayList<Double> tempStops = new ArrayList<Double>();
        ArrayList<Double> tempSpeeds = new ArrayList<Double>();
        ArrayList<Double> tempRates = new ArrayList<Double>();
        ArrayList<Double> tempBases = new ArrayList<Double>();

        // Reads row 0 directly, so the table needs at least one entry; the loop below is an
        // insertion sort that seeds the lists with this row.
        tempStarts.add(starts[0]);
        tempStops.add(stops[0]);
        tempSpeeds.add(speeds[0]);
        tempRates.add(rates[0]);
        tempBases.add(bases[0]);

        for (int i = 1; i < numEntries; i++) {
            double s = starts[i];
            int k = tempStarts.size();
            // k is read before any insert, so the loop sees only rows placed so far; e.g. starts
            // {30, 10, 20} become {30}, then {10, 30}, then {10, 20, 30}.
            for (int l = 0; l < k; l++) {
                // The test is strict, so a row whose start equals an earlier one is placed after
                // it, keeping the earlier row first.
                if (s < tempStarts.get(l)) {
                    tempStarts.add(l, s);
                    tempStops.add(l, stops[i]);
                    tempSpeeds.add(l, speeds[i]);
                    tempRates.add(l, rates[i]);
                    tempBases.add(l, bases[i]);
                    break;
                }
                // Reached only if no earlier position matched, so a row with the largest start is
                // appended once at the end.
                if (l >= k - 1) {
                    tempStarts.add(s);
                    tempStops.add(stops[i]);
                    tempSpeeds.add(speeds[i]);
                    tempRates.add(rates[i]);
                    tempBases.add(bases[i]);
                }
            }
        }

        starts = new double[numEntries];
        stops = new double[numEntries];
        speeds = new double[numEntries];
        rates = new double[numEntries];
        bases = new double[numEntries];

        for (int j = 0; j < tempStarts.size(); j++) {
            starts[j] = tempStarts.get(j);
            stops[j] = tempStops.get(j);
            speeds[j] = tempSpeeds.get(j);
            rates[j] = tempRates.get(j);
            bases[j] = tempBases.get(j);
        }

        // Empty rows have start 0 and sort to the front; removing them afterwards moves the real
        // rows up to index 0.
        removeEmptyRows();
    }

    @Override
    public int getNumColumns() {
        switch (type) {
            // Base-rate and speed-rate tables show four columns; every other type shows three.
            case PIVOT_TABLE_BASE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
                return 4;

           default:
               return 3;
        }
    }

    @Override
    public void deleteRow(int row) {
        if (row >= numEntries) {
            return;
        }

        // Once the parent has deleted the row, the columns this class adds are shifted up to
        // match: speeds {10, 20, 30} with row 0 deleted become {20, 30, 0}.
        super.deleteRow(row);
        for (int i = row; i < numEntries - 1; i++) {
            speeds[i] = speeds[i + 1];
            rates[i] = rates[i + 1];
            bases[i] = bases[i + 1];
        }
        speeds[numEntries - 1] = 0;
        rates[numEntries - 1] = 0;
        bases[numEntries - 1] = 0;
    }

    @Override
    public SpeedTable copy() {
        // The constructor resets the name, editability and type from the index, so each is copied
        // over from this table afterwards.
        SpeedTable copy = new SpeedTable(context, numEntries, index);
        copy.type = type;
        copy.direction = direction;
        copy.name = name;
        copy.index = index;
        copy.isEditable = isEditable;
        copy.numEntries = numEntries;
        copy.hasFractionalAngles = hasFractionalAngles;

        // Each array is copied element by element, so edits to the copy's rows do not change this
        // table.
        double[] tempStarts = new double[starts.length];
        for (int j = 0; j < starts.length; j++) {
            tempStarts[j] = starts[j];
        }
        copy.starts = tempStarts;

        double[] tempStops = new double[stops.length];
        for (int j = 0; j < stops.length; j++) {
            tempStops[j] = stops[j];
        }
        copy.stops = tempStops;

        double[] tempSpeeds = new double[speeds.length];
        for (int j = 0; j < speeds.length; j++) {
            tempSpeeds[j] = speeds[j];
        }
        copy.speeds = tempSpeeds;

        double[] tempRates = new double[rates.length];
        for (int j = 0; j < rates.length; j++) {
            tempRates[j] = rates[j];
        }
        copy.rates = tempRates;

        double[] tempBases = new double[bases.length];
        for (int j = 0; j < bases.length; j++) {
            tempBases[j] = bases[j];
        }
        copy.bases = tempBases;

        copy.hasFractionalSpeeds = hasFractionalSpeeds;
        copy.currentBaseRate = currentBaseRate;
        copy.hasBaseRate = hasBaseRate;
        copy.tblState = tblState;

        return copy;
    }
}
