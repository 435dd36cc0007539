/*
 * Holds a pivot table as parallel starts and stops arrays of angles in degrees, with row i
 * spanning starts[i] to stops[i] over numEntries rows. A row with both angles 0 counts as empty,
 * so deleting and clearing zero rows rather than shrink the arrays. The constructor sets neither
 * the arrays nor numEntries, so both must be assigned before any angle method runs.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import com.torvotor.valley365.dataobjects.ProgramSteps;

import java.util.HashMap;
import java.util.Objects;

public class PivotTable {
	public Context					context;
	public RenraRenApplication.pivotTableType type;
	public RenraRenApplication.directionStatus direction = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN;
	public String 					name;
    public int 						index;

	public int 						numEntries;
	public double starts[];
	public double     stops[];

	public boolean isEditable;
	public boolean hasFractionalAngles;

	public int selectedColor;

	public boolean isPersistentProgram;
	public int stepsCount;
	public HashMap<Integer, ProgramSteps> programStepsList = new HashMap<Integer, ProgramSteps>();

	public PivotTable(Context mContext, int numRows, int i) {
		this.context = mContext;

		this.direction = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN;
	}
    public boolean canEditDirection(){
        return false;
    }

	public boolean canEditName() {
		return isEditable;
	}

	public int getNumColumns() {
		return 2;
	}

	public void reorderRowsByStartAngle() {
	}

	/**
	 * False if any start or stop in the first numEntries rows is outside 0 to 360 inclusive; true
	 * when there are no rows.
	 */
	public boolean checkAngles() {
		boolean answer = true;
		for (int i = 0; i < numEntries; i++) {
			double startAngle = starts[i];
			double stopAngle = stops[i];

			if (startAngle < 0 || startAngle > 360) {
				answer = false;
			}
			if (stopAngle < 0 || stopAngle > 360) {
				answer = false;
			}
		}
		return answer;
	}

	/**
	 * Forces the first start to 0 and raises each stop that falls short of the next row's start to
	 * meet it, leaving overlaps alone. The row before the first empty row, or else the last row,
	 * gets stop 0 if minimizeZone is true and 359 otherwise. For example starts {10, 90, 0} and
	 * stops {80, 200, 0} with minimizeZone false become 0 to 90 and 90 to 359.
	 */
	public void removeGapsInAngles(boolean minimizeZone) {

		double emptySlotFillVal = 0;
		if (minimizeZone) {
			emptySlotFillVal = 0;
		} else {
			emptySlotFillVal = 359;
		}

		this.reorderRowsByStartAngle();
		starts[0] = 0;

		for (int i = 0; i < numEntries; i++) {
			double stopAngle = stops[i];

			if (i < numEntries - 1) {
				double startAngle = starts[i + 1];
				double origStopAngle = stops[i + 1];

				if (stopAngle < startAngle) {
					stops[i] = startAngle;
				} else {
					if (startAngle == 0 && origStopAngle == 0) {
						stops[i] = emptySlotFillVal;
						break;
					}
				}
			} else {
				stops[i] = emptySlotFillVal;
			}
		}
	}

	/**
	 * Shifts later rows up one and zeroes the last slot, which then reads as empty; numEntries is
	 * unchanged.
	 */
	public void deleteRow(int row) {
		if (row >= numEntries) {
			return;
		}

		for (int j = row; j < (numEntries - 1); j++) // coalesce the array
		{
			starts[j] = starts[j + 1];
			stops[j] = stops[j + 1];
		}

		starts[numEntries - 1] = 0;
		stops[numEntries - 1] = 0;
	}

	public void removeEmptyRows() {
	}

	/**
	 * Returns one past the last row with a nonzero angle, counting any empty rows before it:
	 * starts {0, 45, 0} and stops {30, 90, 0} give 2. An all-empty table returns 1.
	 */
	public int getNumPopulatedEntries() {
		for (int i = numEntries - 1; i >= 0; i--) {
			if (starts[i] != 0 || stops[i] != 0) {
				return i + 1;
			}
		}
		return 1;
	}

	public void deleteTable() {
		for (int i = 0; i < numEntries; i++) {
			starts[i] = 0;
			stops[i] = 0;
		}
	}

	public boolean hasBackwardsAnglesForRow(int targetRow, RenraRenApplication.unitTypeNumber unitType) {
		boolean hasBackwards = stops[targetRow] < starts[targetRow];

		if (unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
			if (stops[targetRow] == 0) { // if stop is 0 we'll consider
											// that to mean the end of the pivot
											// arm
				hasBackwards = false;
			}
		}

		return hasBackwards;
	}

	/**
	 * Counts populated, non-backwards rows whose start or stop lies strictly inside the target
	 * range, or that strictly enclose it. Ranges that only touch, like 0 to 90 and 90 to 180, are
	 * not counted, and a target of 10 to 100 with one other row of 50 to 150 gives 1.
	 */
	public int numOverlappingRangeForRow(int targetRow, RenraRenApplication.unitTypeNumber unitType) {
		if (this.hasBackwardsAnglesForRow(targetRow, unitType)) {
			return 0; // calculation would be ambiguous if we have backwards
						// ranges
		}

		double startAngleOfTargetRow = starts[targetRow];
		double stopAngleOfTargetRow = stops[targetRow];

		if (unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
			// if stop is 0 we'll consider that to mean the end of the pivot arm
			if (stopAngleOfTargetRow == 0 && startAngleOfTargetRow != 0) {
				stopAngleOfTargetRow = 359.9;
			}
		}

		int returnVal = 0;
		int populatedEntries = this.getNumPopulatedEntries();
		for (int otherRow = 0; otherRow < populatedEntries; otherRow++) {
			if (otherRow == targetRow) {
				continue;
			}

			if (hasBackwardsAnglesForRow(otherRow, unitType)) {
				continue;
			}

			double startAngleOfOtherRow = starts[otherRow];
			double stopAngleOfOtherRow = stops[otherRow];

			if (unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
				if (stopAngleOfOtherRow == 0) { // if stop is 0 we'll
												// consider that to mean the
												// end of the pivot arm
					stopAngleOfOtherRow = 359.9;
				}
			}

			if (startAngleOfOtherRow > startAngleOfTargetRow
					&& startAngleOfOtherRow < stopAngleOfTargetRow) {
				returnVal++;
			} else if (stopAngleOfOtherRow > startAngleOfTargetRow
					&& stopAngleOfOtherRow < stopAngleOfTargetRow) {
				returnVal++;
			} else if (startAngleOfOtherRow < startAngleOfTargetRow
					&& stopAngleOfOtherRow > stopAngleOfTargetRow) {
				returnVal++;
			} else if (startAngleOfOtherRow > startAngleOfTargetRow
					&& stopAngleOfOtherRow < stopAngleOfTargetRow) {
				returnVal++;
			}

		}

		return returnVal;
	}

	public boolean isStandardTable() {
		return false;
	}

	/**
	 * Gives the copy new starts and stops arrays so its angles can change independently; context
	 * is shared and programStepsList starts empty, so steps need copyProgramSteps.
	 */
	public PivotTable copy() {
		PivotTable copy = new PivotTable(context, numEntries, index);

		copy.type = type;
		copy.direction = direction;
		copy.name = name;
		copy.index = index;
		copy.isEditable = isEditable;
		copy.numEntries = numEntries;
		copy.hasFractionalAngles = hasFractionalAngles;
		copy.selectedColor = selectedColor;
		copy.isPersistentProgram = isPersistentProgram;
		copy.stepsCount = stepsCount;

		double[] startArray = new double[starts.length];
		for (int j = 0; j < starts.length; j++) {
			startArray[j] = starts[j];
		}
		copy.starts = startArray;

		double[] stopArray = new double[stops.length];
		for (int j = 0; j < stops.length; j++) {
			stopArray[j] = stops[j];
		}
		copy.stops = stopArray;

		return copy;
	}

	/**
	 * Reads keys 0 to size minus 1, so keys must run contiguously from 0; a missing key makes
	 * requireNonNull throw NullPointerException.
	 */
	public HashMap<Integer, ProgramSteps> copyProgramSteps() {
		HashMap<Integer, ProgramSteps> copyProgSteps = new HashMap<Integer, ProgramSteps>();
		for (int i = 0; i < this.programStepsList.size(); i++) {
			ProgramSteps origProgStep = Objects.requireNonNull(this.programStepsList.get(i));
			copyProgSteps.put(i, origProgStep.copy());
		}
		return copyProgSteps;
	}
}
