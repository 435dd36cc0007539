/*
 * Defines a pivot table variant that reuses EndgunTable's construction and marks itself with the
 * auxiliary relay type. copy() builds a fresh instance and then duplicates the start and stop
 * arrays element by element, so edits to the copy's angles leave the original untouched, while the
 * context reference is shared.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

public class AuxRelayTable extends EndgunTable
{
	public AuxRelayTable(Context context, int numEntries, int index)
	{
		super(context, numEntries, index);
		this.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1;
	}
	
	@Override
	public AuxRelayTable copy()
	{
		AuxRelayTable t = new AuxRelayTable(this.context, this.numEntries, this.index);
		t.type = this.type;
		t.direction = this.direction;
		t.name = this.name;
		t.index = this.index;
		t.isEditable = this.isEditable;
		t.numEntries = this.numEntries;
		t.hasFractionalAngles = this.hasFractionalAngles;
		
		// New arrays rather than assigning the references, so the two tables never share start or
		// stop storage.
		t.starts = new double[this.starts.length];
		
		for (int i = 0; i < this.starts.length; i++)
		{
			t.starts[i] = this.starts[i];
		}
		
		t.stops = new double[this.stops.length];
		
		for (int i = 0; i < this.stops.length; i++)
		{
			t.stops[i] = this.stops[i];
		}
		
		return t;
	}
}
