/*
 * Draws the glance graphic for whichever unit is set in thisUnit by handing the canvas to the
 * unit's own drawing code, chosen by unit type. The setters store the resource ids that the PK and
 * AquaTrac weighted-average paths use and trigger a redraw. With no unit set, nothing is drawn.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import net.renraren.wagnetmobile.dataobjects.AquaTrac;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController;

public class GlanceGraphicView extends View
{
	public Unit thisUnit;
	/**
	 * Stays -1 until setPkSensorDrop is called, and is passed as is to the PK drawing.
	 */
	private int mPkSensorDropResourceId = -1;
	private int mATWeightedAvgResourceId = -1;
	public boolean hideStatusLabel;

	public GlanceGraphicView(Context context)
	{
		super(context);
	}

	public GlanceGraphicView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GlanceGraphicView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setPkSensorDrop(int pkSensorDropResourceId)
	{
		this.mPkSensorDropResourceId = pkSensorDropResourceId;
		invalidate();
	}

	public void setATWeightedAvgCircle(int ATWeightedAvgResourceId)
	{
		this.mATWeightedAvgResourceId = ATWeightedAvgResourceId;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// Skipped in the layout editor, where no unit exists.
		if (isInEditMode()) { return; }
		if (thisUnit != null) {
			// Checked in order, so a pump controller is drawn that way even if a PK analog flag is
			// also set.
			if (thisUnit.isValleyPumpController()) {
				((ValleyPumpController) thisUnit).drawGlanceGraphic(this, canvas, hideStatusLabel);
			} else if (thisUnit.isPkAnalog1 || thisUnit.isPkAnalog2) {
				thisUnit.drawPKGlanceGraphic(this, canvas, mPkSensorDropResourceId);
			} else if (thisUnit.isAquaTrac()) {
				AquaTrac aquaTrac = (AquaTrac) thisUnit;
				// AquaTrac units draw the weighted-average circle when that mode is selected,
				// using the stored resource id.
				if (aquaTrac.isATWeightedAverageSelected()) {
					aquaTrac.drawWeightedAvgGraphicCircle(this, canvas, mATWeightedAvgResourceId);
				} else {
					aquaTrac.drawGlanceGraphic(this, canvas);
				}
			} else {
				thisUnit.drawGlanceGraphic(this, canvas);
			}
		}
	}
}
