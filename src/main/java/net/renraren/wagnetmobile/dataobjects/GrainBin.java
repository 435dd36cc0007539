/*
 * Holds one grain bin's settings, its cable list and its latest readings. copy duplicates the bin,
 * deep-copying the cables through each cable's own copy and shallow-cloning the readings table.
 * defineOrderedCables reads each cable's order from the readings to fill orderedCables.
 */
package net.renraren.wagnetmobile.dataobjects;

import com.torvotor.valley365.dataobjects.GrainBinCable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class GrainBin {
	public int binNum;
	public int numCables;
	public int numBinSensors;
	public int[] orderedCables = new int[0]; // store the ordered # of cable. e.g. cable1 is second from top, cable2 is third from top
	public Hashtable<String, Object> currBinReadings = new Hashtable<String, Object>();
	public Date binLastReading;
	public int minTemp;
	public int maxTemp;
	public boolean centerOrder;
	public boolean celsius;
	public boolean invert;
	public ArrayList<GrainBinCable> grainBinCables = new ArrayList<GrainBinCable>();
	
	
	public GrainBin copy() {
		GrainBin newGrainBin = new GrainBin();
		newGrainBin.binNum = this.binNum;
		newGrainBin.numCables = this.numCables;
		newGrainBin.numBinSensors = this.numBinSensors;
		// Assigned by reference, so the copy and the original share one orderedCables array, just
		// as they share the binLastReading Date.
		newGrainBin.orderedCables = this.orderedCables;
		// Hashtable.clone is shallow, so the per-cable tables stored inside are shared with the
		// original.
		newGrainBin.currBinReadings = (Hashtable<String, Object>) this.currBinReadings.clone();
		newGrainBin.binLastReading = this.binLastReading;
		newGrainBin.minTemp = this.minTemp;
		newGrainBin.maxTemp = this.maxTemp;
		newGrainBin.centerOrder = this.centerOrder;
		newGrainBin.celsius = this.celsius;
		newGrainBin.invert = this.invert;
		newGrainBin.grainBinCables = this.copyGrainBinCables();
		
		return newGrainBin;
	}
	
	public ArrayList<GrainBinCable> copyGrainBinCables() {
		ArrayList<GrainBinCable> newGrainBinCables = new ArrayList<GrainBinCable>();
		
		for (int i = 0; i < grainBinCables.size(); i++) {
			GrainBinCable cable = grainBinCables.get(i);
			newGrainBinCables.add(cable.copy());
		}
		
		return newGrainBinCables;
	}
	
	public void defineOrderedCables() {
        if (currBinReadings == null) return;

        orderedCables = new int[numCables];
        for (int i = 1; i <= numCables; i++) {
            // Needs a "cableN" table for every N up to numCables, each with an "order" string from
            // 1 to numCables; cable1 with order "2" and cable2 with order "1" give {2,1}. A
            // missing key, a non-numeric order or an out-of-range order throws. A duplicate order
            // overwrites the earlier cable and leaves a slot at 0.
            int order = Integer.valueOf((String)((Hashtable<String, Object>)currBinReadings.get("cable" + i)).get("order"));
            orderedCables[order - 1] = i;
        }
    }
}
