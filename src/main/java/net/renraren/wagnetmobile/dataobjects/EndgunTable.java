/*
 * Stores a table as parallel starts and stops arrays of numEntries rows and keeps them ordered.
 * Indexes 4 and 5 become fixed, non-editable tables, which isStandardTable reports.
 * reorderRowsByStartAngle sorts the rows and then calls removeEmptyRows, which leaves the all-zero
 * rows packed at the back. copy builds a duplicate whose arrays are separate from this table's.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;

public class EndgunTable extends PivotTable {
    public int lateralSide;

    public EndgunTable(Context context, int numEntries, int index) {
        super(context, numEntries, index);

        this.numEntries = numEntries;
        isEditable = true;
        this.index = index;
        this.name = this.context.getResources().getString(R.string.table) + " " + this.index;
        // Indexes 4 and 5 swap the numbered label for fixed titles and lock editing. Any other
        // index, e.g. 2, gets the table label followed by " 2".
        if (this.index == 4) {
            this.name = this.context.getString(R.string.always_on_title);
            isEditable = false;
        } else if (this.index == 5) {
            this.name = this.context.getString(R.string.always_off_title);
            isEditable = false;
        }

        starts = new double[numEntries];
        stops =  new double[numEntries];
        this.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
    }

    public boolean isStandardTable() {
        if (index == 4 || index == 5) return false;
        return true;
    }

    /**
     * Keeps, in their order, the rows whose start or stop is nonzero, and writes them into new
     * zero-filled arrays of length numEntries. For example, starts {0,10,0} and stops {0,20,0}
     * become {10,0,0} and {20,0,0}, and a row with start 0 and stop 15 is kept.
     */
    public void removeEmptyRows() {
        ArrayList<Double> tempStarts = new ArrayList<Double>();
        ArrayList<Double> tempStops = new ArrayList<Double>();
        double start;
        double stop;

        for (int i = 0; i < numEntries; i++) {
            start = starts[i];
            stop = stops[i];

            if (start != 0 || stop != 0) {
                tempStarts.add(start);
                tempStops.add(stop);
            }
        }

        starts = new double[numEntries];
        stops = new double[numEntries];

        for (int i = 0; i < tempStarts.size(); i++) {
            starts[i] = tempStarts.get(i);
            stops[i] = tempStops.get(i);
        }
    }

    /*
     * to show the row in order of start_angle (from low to high)
     */
    public void reorderRowsByStartAngle() {
        // Insertion sort seeded with row 0, so at least one row must exist. Each later row goes
        // before the first strictly larger start, or at the end if there is none, so rows with
        // equal starts keep their order.
        ArrayList<Double> tempStarts = new ArrayList<Double>();
        ArrayList<Double> tempStops = new ArrayList<Double>();

        tempStarts.add(starts[0]);
        tempStops.add(stops[0]);
        for (int i = 1; i < numEntries; i++) {
            double start = starts[i];
            int temp_size = tempStarts.size();

            for (int j = 0; j < temp_size; j++) {
                if (start < tempStarts.get(j)) {
                    tempStarts.add(j, start);
                    tempStops.add(j, stops[i]);
                    break;
                } else if (j >= temp_size-1) {
                    tempStarts.add(start);
                    tempStops.add(stops[i]);
                }
            }
        }

        starts = new double[numEntries];
        stops = new double[numEntries];

        for (int i = 0; i < tempStarts.size(); i++) {
            starts[i] = tempStarts.get(i);
            stops[i] = tempStops.get(i);
        }

        // Empty rows have start 0, so they sort ahead of positive starts and are then moved
        // behind. For example, starts {30,0,10} and stops {40,0,20} end as {10,30,0} and
        // {20,40,0}.
        removeEmptyRows();
    }

    public EndgunTable copy() {
        // The constructor derives name and isEditable from index, so the assignments below restore
        // this table's values. Copying element by element keeps the copy's arrays unshared with
        // the original.
        EndgunTable newEndgunTable = new EndgunTable(context, numEntries, index);
        newEndgunTable.type = type;
        newEndgunTable.direction = direction;
        newEndgunTable.name = name;
        newEndgunTable.index = index;
        newEndgunTable.isEditable = isEditable;
        newEndgunTable.numEntries = numEntries;
        newEndgunTable.hasFractionalAngles = hasFractionalAngles;
        newEndgunTable.selectedColor = selectedColor;

        double[] temp_starts = new double[starts.length];
        for (int i = 0; i < starts.length; i++) {
            temp_starts[i] = starts[i];
        }
        newEndgunTable.starts = temp_starts;

        double[] temp_stops = new double[stops.length];
        for (int i = 0; i < stops.length; i++) {
            temp_stops[i] = stops[i];
        }
        newEndgunTable.stops = temp_stops;

        newEndgunTable.lateralSide = lateralSide;

        return newEndgunTable;
    }

}
