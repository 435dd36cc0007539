/*
 * Holds one editable speed table that adds, per entry, a start distance, a stop distance and a
 * color, plus state flags, permission flags and a panel string on top of the fields it inherits.
 * copy produces an independent duplicate so a table can be edited without touching the original.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import net.renraren.wagnetmobile.R;

public class ZoneVRITable extends SpeedTable {
    public double[] startDistances;
    public double[] stopDistances;
    public int[] colors;
    public boolean stateFlag;
    public boolean runningFlag;
    public boolean deleteFlag;
    public boolean canSend;
    public boolean canEnable;
    public boolean canDisable;
    public boolean canDelete;
    public boolean canSendThenEnable;
    public String panel;

    /**
     * nums sets the length of the three added arrays and is passed to the superclass along with
     * the index; the name is the localized table label, a space and the index, e.g. index 3 gives
     * the label followed by " 3".
     */
    public ZoneVRITable(Context context, int nums, int i) {
        super(context, nums, i);
        this.isEditable = true;
        this.index = i;
        this.name = this.context.getResources().getString(R.string.table) + " " + i;

        startDistances = new double[nums];
        stopDistances = new double[nums];
        colors = new int[nums];
    }

    @Override
    public ZoneVRITable copy(){
        ZoneVRITable other = new ZoneVRITable(context, this.numEntries, this.index);
        other.type = this.type;
        other.direction = this.direction;
        other.name = this.name;
        other.index = this.index;
        other.isEditable = this.isEditable;
        other.numEntries = this.numEntries;
        other.hasFractionalAngles = this.hasFractionalAngles;

        other.starts = new double[this.starts.length];
        for(int i = 0; i < this.starts.length; i++){
            other.starts[i] = this.starts[i];
        }

        other.stops = new double[this.stops.length];
        for(int i = 0; i < this.stops.length; i++){
            other.stops[i] = this.stops[i];
        }

        other.speeds = new double[this.speeds.length];
        for(int i = 0; i < this.speeds.length; i++){
            other.speeds[i] = this.speeds[i];
        }

        other.rates = new double[this.rates.length];
        for(int i = 0; i < this.rates.length; i++){
            other.rates[i] = this.rates[i];
        }

        other.bases = new double[this.bases.length];
        for(int i = 0; i < this.bases.length; i++){
            other.bases[i] = this.bases[i];
        }

        other.startDistances = new double[this.startDistances.length];
        for(int i = 0; i < this.startDistances.length; i++){
            other.startDistances[i] = this.startDistances[i];
        }

        other.stopDistances = new double[this.stopDistances.length];
        for(int i = 0; i < this.stopDistances.length; i++){
            other.stopDistances[i] = this.stopDistances[i];
        }

        other.colors = new int[this.colors.length];
        for(int i = 0; i < this.colors.length; i++){
            other.colors[i] = this.colors[i];
        }

        other.stateFlag = this.stateFlag;
        other.runningFlag = this.runningFlag;
        other.deleteFlag = this.deleteFlag;
        other.panel = this.panel;

        other.hasFractionalSpeeds = this.hasFractionalSpeeds;
        other.currentBaseRate = this.currentBaseRate;
        other.hasBaseRate = this.hasBaseRate;
        other.canSend = this.canSend;
        other.canEnable = this.canEnable;
        other.canDisable = this.canDisable;
        other.canDelete = this.canDelete;
        other.canSendThenEnable = this.canSendThenEnable;
        other.tblState = this.tblState;

        return other;
    }
}
