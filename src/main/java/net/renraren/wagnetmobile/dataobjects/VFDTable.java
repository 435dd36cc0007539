/*
 * Holds a pivot table whose rows pair a start and stop value with a VFD frequency, and converts
 * between frequency and flow rate on a straight line through the configured min and max points.
 * The editing helpers keep the three parallel arrays aligned: they drop rows whose start and stop
 * are both zero, sort rows by start and shift frequencies when the base class deletes a row. Each
 * rewrite reallocates the arrays at numEntries length and packs the surviving rows at the front,
 * with zeros after them.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;

public class VFDTable extends PivotTable {
	/**
	 * Parallel to starts and stops; index i is the frequency for row i.
	 */
	public double[] frequencies;
	public String cropLinkSerial;
	/**
	 * The two min/max pairs define the line used by both conversion methods.
	 */
	public double vfdFrequencyMin;
	public double vfdFrequencyMax;
	public double vfdFlowRateMin;
	public double vfdFlowRateMax;
	public String vfdUnitString;

    public int getNumColumns()
    {
        return 4;
    }

	/**
	 * Every table created here, copies included, is typed PIVOT_TABLE_ENDGUN until the caller
	 * changes type.
	 */
	public VFDTable(Context ctx, int numEntries, int index) {
		super(ctx, numEntries, index);
		this.numEntries = numEntries;
		this.isEditable = true;
		this.index = index;
		this.name = context.getResources().getString(R.string.table) + " " + index;
		this.starts = new double[numEntries];
		this.stops = new double[numEntries];
		this.frequencies = new double[numEntries];
		this.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
	}

	/**
	 * Arrays are copied element by element, so editing the copy's rows leaves this table
	 * untouched.
	 */
	public VFDTable copy() {
		VFDTable newTable = new VFDTable(this.context, this.numEntries, this.index);

		newTable.type = this.type;
		newTable.direction = this.direction;
		
		newTable.name = this.name;
		newTable.index = this.index;
		newTable.isEditable = this.isEditable;
		newTable.numEntries = this.numEntries;
		newTable.hasFractionalAngles = this.hasFractionalAngles;

		// Make new starts, stops and frequencies arrays and copy values to them
		double[] newStarts = new double[this.starts.length];
		for (int i = 0; i < this.starts.length; i++) {
			newStarts[i] = this.starts[i];
		}
		newTable.starts = newStarts;
		
		double[] newStops = new double[this.stops.length];
		for (int i = 0; i < this.stops.length; i++) {
			newStops[i] = this.stops[i];
		}
		newTable.stops = newStops;
		
		double[] newFrequencies = new double[this.frequencies.length];
		for (int i = 0; i < this.frequencies.length; i++) {
			newFrequencies[i] = this.frequencies[i];
		}
		newTable.frequencies = newFrequencies;
		
		newTable.cropLinkSerial = this.cropLinkSerial;
		newTable.vfdFrequencyMin = this.vfdFrequencyMin;
		newTable.vfdFrequencyMax = this.vfdFrequencyMax;
		newTable.vfdFlowRateMin = this.vfdFlowRateMin;
		newTable.vfdFlowRateMax = this.vfdFlowRateMax;
		newTable.vfdUnitString = this.vfdUnitString;

		return newTable;
	}
	
	/**
	 * Zero entries count as unset and are skipped; if all are zero the result is -1.
	 */
	public double getMaxFrequency() {
		double maxFrequency = -1;
		
		for (int i = 0; i < this.frequencies.length; i++) {
			double freq = this.frequencies[i];
			if (freq != 0) {
				maxFrequency = Math.max(maxFrequency, freq);
			}
		}
		
		return maxFrequency;
	}
	
	/**
	 * Zero entries count as unset; if all are zero the starting value 10000 is returned.
	 */
	public double getMinFrequency() {
		double minFrequency = 10000;
		
		for (int i = 0; i < this.frequencies.length; i++) {
			double freq = this.frequencies[i];
			if (freq != 0) {
				minFrequency = Math.min(minFrequency, freq);
			}
		}
		
		return minFrequency;
	}
	
	public double getVFDFrequencyForFlowRate(double flowRate) {
		/*
		Our slope is set up like so:
				    
				    y2-y1
				m = ------
				    x2-x1
				    
		Our equation for a line is this:
				    
				y = mx + b
				    
		Solving for b here is all we need to do:
				    
				y = mx + b
				    
				y - mx = b
				    
		So we need
				    
				y2 - (m * x2) = b
		    
		Now we need to solve for x
		     
		b - y = -mx
		
		b-y
		--- = x
		-m
		 */
		
		if ((this.vfdFrequencyMin >= 0) && (this.vfdFrequencyMax > this.vfdFrequencyMin) && (this.vfdFlowRateMin >= 0) && (this.vfdFlowRateMax >= this.vfdFlowRateMin)) {
			// Our slope is set up like so:
			// 
			//  y2-y1
			// ------
			// x2-x1
			// 
			double m = (this.vfdFlowRateMax - this.vfdFlowRateMin) / (this.vfdFrequencyMax - this.vfdFrequencyMin);
			
			// Example: frequencies 20–60 and flows 100–500 give m = 400 / 40 = 10 and b = 500 −
			// 600 = −100.
			double b = this.vfdFlowRateMax - this.vfdFrequencyMax * m;
			
			// With the example line, a flow of 300 gives (300 + 100) / 10 = 40. The result is
			// clamped to [vfdFrequencyMin, vfdFrequencyMax]. If the guard fails, the input is
			// returned unchanged.
			flowRate = Math.max(this.vfdFrequencyMin, (flowRate-b) / m);
			flowRate = Math.min(this.vfdFrequencyMax, flowRate);
		}
		
		return flowRate;
	}
	
	public double getVFDFlowRateForFrequency(double frequency) {
		if ((this.vfdFrequencyMin >= 0) && (this.vfdFrequencyMax > this.vfdFrequencyMin) && (this.vfdFlowRateMin >= 0) && (this.vfdFlowRateMax >= this.vfdFlowRateMin)) {
			// Our slope is set up like so:
			// 
			//  y2-y1
			// ------
			// x2-x1
			// 
			double m = (this.vfdFlowRateMax - this.vfdFlowRateMin) / (this.vfdFrequencyMax - this.vfdFrequencyMin);
			
			double b = this.vfdFlowRateMax - this.vfdFrequencyMax * m;
			
			// Inverse of the method above: a frequency of 40 gives 10·40 − 100 = 300, clamped to
			// the flow-rate range.
			frequency = Math.max(this.vfdFlowRateMin, m*frequency+b);
			frequency = Math.min(this.vfdFlowRateMax, frequency);
		}
		
		return frequency;
	}
	
	/**
	 * Only rows with a non-zero start or stop are checked. Each frequency must lie within the VFD
	 * range, inclusive at both ends. An unset frequency of 0 fails whenever the minimum is above
	 * 0.
	 */
	public boolean checkFrequencies() {
		boolean frequenciesOK = true;
		
		for (int i = 0; i < this.numEntries; i++) {
			double start = this.starts[i];
			double end = this.stops[i];
			
			if ((start != 0) || (end != 0)) {
				double freq = this.frequencies[i];
				
				if ((freq < this.vfdFrequencyMin) || (freq > this.vfdFrequencyMax)) {
					frequenciesOK = false;
				}
			}
		}
		
		return frequenciesOK;
	}
	
	public void removeEmptyRows() {
		ArrayList<Double> newStarts = new ArrayList<Double>();
		ArrayList<Double> newStops = new ArrayList<Double>();
		ArrayList<Double> newFrequencies = new ArrayList<Double>();
		
		for (int i = 0; i < this.numEntries; i++) {
			double start = this.starts[i];
			double end = this.stops[i];
			
			// Example: starts [0,90,0] and stops [0,180,0] keep just the middle row, leaving
			// starts [90,0,0].
			if ((start != 0) || (end != 0)) {
				newStarts.add(start);
				newStops.add(end);
				newFrequencies.add(this.frequencies[i]);
			}
		}
		
		this.starts = new double[this.numEntries];
		this.stops = new double[this.numEntries];
		this.frequencies = new double[this.numEntries];
		
		for (int i = 0; i < newStarts.size(); i++) {
			this.starts[i] = newStarts.get(i);
			this.stops[i] = newStops.get(i);
			this.frequencies[i] = newFrequencies.get(i);
		}
	}
	
	/**
	 * Insertion sort into lists: a row goes before the first kept row with a larger start, so
	 * equal starts keep their original order. Rows with zero start and stop sort with the others
	 * and are only dropped by the final removeEmptyRows call.
	 */
	public void reorderRowsByStartAngle() {
		ArrayList<Double> newStarts = new ArrayList<Double>();
		ArrayList<Double> newStops = new ArrayList<Double>();
		ArrayList<Double> newFrequencies = new ArrayList<Double>();
		
		newStarts.add(this.starts[0]);
		newStops.add(this.stops[0]);
		newFrequencies.add(this.frequencies[0]);
		
		for (int i = 1; i < this.numEntries; i++) {
			double start = this.starts[i];
			
			for (int j = 0; j < newStarts.size(); j++) {
				if (start < newStarts.get(j)) {
					newStarts.add(j, start);
					newStops.add(j, this.stops[i]);
					newFrequencies.add(j, this.frequencies[i]);
					
					break;
				} else {
					// Reaching the last kept row without finding a larger start means this row
					// belongs at the end.
					if (j >= newStarts.size()-1) {
						newStarts.add(start);
						newStops.add(this.stops[i]);
						newFrequencies.add(this.frequencies[i]);
						
						break;
					}
				}
			}
		}
		
		this.starts = new double[this.numEntries];
		this.stops = new double[this.numEntries];
		this.frequencies = new double[this.numEntries];
		
		for (int i = 0; i < newStarts.size(); i++) {
			this.starts[i] = newStarts.get(i);
			this.stops[i] = newStops.get(i);
			this.frequencies[i] = newFrequencies.get(i);
		}

		this.removeEmptyRows();
	}

	public void deleteRow(int rowNumber) {
        // Out-of-range rows are ignored before the base class is asked to delete anything.
        if (rowNumber >= this.numEntries)
        {
            return;
        }

		super.deleteRow(rowNumber);

		// Frequencies move up one slot after the base deletion so they stay aligned with their
		// rows; the freed last slot is zeroed.
		for (int i = rowNumber; i < this.numEntries-1; i++) {
			this.frequencies[i] = this.frequencies[i+1];
		}

		this.frequencies[this.numEntries-1] = 0;
	}
}
