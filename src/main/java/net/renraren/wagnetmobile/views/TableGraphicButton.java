/*
 * Button with no text whose face is a scaled overlay bitmap rendered by the assigned
 * PivotController. Callers set thisUnit, optionally thisTable, and the flags. onDraw uses them to
 * pick which overlay to request, and onSizeChanged supplies the dimensions the picture is fitted
 * to.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import net.renraren.wagnetmobile.dataobjects.EndgunTable;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotTable;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.VFDTable;
import net.renraren.wagnetmobile.dataobjects.ZoneVRITable;

public class TableGraphicButton extends AppCompatButton {
    public int viewWidth;
    public int viewHeight;

    public boolean drawSIS = false;
    public boolean drawDualSIS = false;

    public boolean sizeToGlanceGraphic = false;

    public boolean drawOneTimePosition = false;

    public PivotController thisUnit;
    public PivotTable thisTable;

    public boolean shouldDrawTable = true;

    public TableGraphicButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setText("");
    }

    public TableGraphicButton(Context context) {
        super(context);

        setText("");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached because onDraw needs the size to allocate and scale the bitmap.
        viewWidth = w;
        viewHeight = h;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Without a unit, or in the layout editor, nothing more is drawn.
        if (this.isInEditMode() || thisUnit == null) {
            return;
        }

        if(shouldDrawTable) {
            Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

            // The flag is set on the shared controller itself, so it stays off for any later
            // drawing from the same unit.
            thisUnit.showAngleIndicators = false;
            // With no table, the flags are checked in the order drawSIS, drawDualSIS,
            // drawOneTimePosition, so the first one set wins and the direction table is the
            // fallback.
            if (thisTable == null) {
                // Combined Directional View
                if (drawSIS) {
                    bitmap = thisUnit.drawSISOverlayBitmap();
                } else if (drawDualSIS) {
                    bitmap = thisUnit.drawDualSISOverlayBitmap();
                } else if(drawOneTimePosition) {
                    bitmap = thisUnit.drawOTPositionOverlayBitmap();
                } else {
                    bitmap = thisUnit.drawDirectionTableOverlayBitmap();
                }
            } else if (thisTable instanceof ZoneVRITable) {
                bitmap = thisUnit.drawZoneVRITableOverlayBitmap((ZoneVRITable) thisTable, false);
            } else if (thisTable instanceof VFDTable) {
                bitmap = thisUnit.drawVFDTableOverlayBitmap((VFDTable) thisTable, false);
            } else if (thisTable instanceof SpeedTable) {
                bitmap = thisUnit.drawSpeedTableOverlayBitmap((SpeedTable) thisTable, false, false, -1, sizeToGlanceGraphic);
            } else if (thisTable instanceof EndgunTable) {
                bitmap = thisUnit.drawEndgunTableOverlayBitmap((EndgunTable) thisTable, false);
            }

            // An empty result from any branch is skipped. The overlay is scaled to 90% of the view
            // and offset by 5%, leaving an even margin; for a 200 by 100 view it is drawn 180 by
            // 90 at (10, 5).
            if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (viewWidth * 0.9f), (int) (viewHeight * 0.9f), true);

                canvas.drawBitmap(resizedBitmap, (int) (viewWidth * 0.05f), (int) (viewHeight * 0.05f), null);
            }
        }
    }
}
