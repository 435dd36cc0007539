/*
 * Draws a vertical marker line at mXLoc from mYTop to mYBottom, with a filled circle on that line
 * at each Y position in mPoints, colored from the same index in mColors. Up to three value labels
 * (full in blue, refill in red, stress in dark yellow) are drawn as colored boxes with white text,
 * each centered on its own Y position. A label whose Y position is -1 is not drawn. Callers set
 * the positions, values and arrays through the fields or setters, and onDraw reads them all on
 * each pass.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import net.renraren.wagnetmobile.R;

public class GraphDetailsView extends View {
    /**
     * MARGIN pads the text inside a label box, and DELTA_X is the gap between the marker line and
     * the box, both in canvas pixels.
     */
    public static float MARGIN = 10;
    public static float DELTA_X = 10;

    /**
     * Y coordinates of the circles; mColors must be at least as long, because it is indexed with
     * the same counter.
     */
    public float[] mPoints;
    public int[] mColors;
    public float mXLoc;
    public float mYTop;
    public float mYBottom;

    /**
     * -1 means the label is hidden, so a real label can never sit exactly at y = -1.
     */
    public float fullYLoc = -1;
    public float stressYLoc = -1;
    public float refillYLoc = -1;

    public double fullValue;
    public double stressValue;
    public double refillValue;

    public Context mContext;

    public GraphDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setWillNotDraw(false);
    }

    public GraphDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWillNotDraw(false);
    }

    public GraphDetailsView(Context context) {
        super(context);
        mContext = context;
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(isInEditMode()){
            return;
        }

        canvas.save();

        if(fullYLoc != -1){
            drawColoredTextAtPoint(canvas, Color.BLUE, String.valueOf(fullValue), fullYLoc);
        }

        if(refillYLoc != -1){
            drawColoredTextAtPoint(canvas, Color.RED, String.valueOf(refillValue), refillYLoc);
        }

        // The stress label is skipped when its position equals the full or refill position
        // exactly, because that spot is already labelled.
        if (stressYLoc != -1 && stressYLoc != refillYLoc && stressYLoc != fullYLoc) {
            // Keep the stress label from overlapping the full and refill labels
            float stressY = stressYLoc;
            // The 30-pixel threshold is the minimum vertical spacing kept between the centers of
            // two labels.
            if(Math.abs(fullYLoc - stressY) < 30){
                stressY = fullYLoc + 30;
            }
            // This check runs after the full check. Example: full 100, stress 110 becomes 130;
            // with refill 140, moving above refill would overlap full, so it goes below both (170).
            // The adjusted position is local to this draw.
            if(Math.abs(refillYLoc - stressY) < 30){
                stressY = refillYLoc - 30;
                if(Math.abs(fullYLoc - stressY) < 30){
                    stressY = Math.max(fullYLoc, refillYLoc) + 30;
                }
            }
            drawColoredTextAtPoint(canvas, Color.rgb(178, 178, 0), String.valueOf(stressValue), stressY);
        }



        // The line and the circles are drawn after the labels, so they paint over any label box
        // they cross.
        Paint paint = new Paint();

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);



        canvas.drawLine(mXLoc, mYTop, mXLoc, mYBottom, paint);

        paint.reset();

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        if (mPoints != null) {
            // Each pass restores the state saved at the start of onDraw and then saves it again,
            // so every circle starts from the same canvas state.
            for (int i = 0; i < mPoints.length; i++) {
                canvas.restore();
                canvas.save();
                drawCircleAtPoint(canvas, mPoints[i], mColors[i]);
            }
        }
    }

    private void drawCircleAtPoint(Canvas canvas, float point, int color) {
        // The radius is 5 dp, converted to pixels on each call; at a density of 2 this gives 10
        // px.
        float radius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());

        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        canvas.drawCircle(mXLoc, point, radius, paint);
    }

    /**
     * The box is the text width plus 2*MARGIN wide and the text height plus 2*MARGIN tall,
     * centered on point. For text 40 px wide, the box is 60 px wide and starts DELTA_X (10 px) to
     * the side of the line.
     */
    public void drawColoredTextAtPoint(Canvas canvas, int color, String text, float point){
        Paint paint = new Paint();

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(getResources().getDimension(R.dimen.graph_label_font));

        Rect bounds = new Rect();

        paint.getTextBounds(text, 0, text.length(), bounds);

        // Put the label on the left of the line when it would not fit on the right
        if(mXLoc > getWidth()*(1.0-GraphAxesView.GRAPH_RIGHT) - bounds.width() - (2 * MARGIN) - DELTA_X){
            // The box ends DELTA_X to the left of the line, and the text starts MARGIN inside the
            // box's left edge.
            Rect rect = new Rect((int) (mXLoc - DELTA_X - MARGIN - MARGIN - bounds.width()),
                    (int) (point - bounds.height()/2 - MARGIN),
                    (int) (mXLoc - DELTA_X),
                    (int) (point + bounds.height() / 2 + MARGIN));
            canvas.drawRect(rect, paint);
            // The fill color paints the box, and the color is then switched to white so the text
            // stands out against it.
            paint.setColor(Color.WHITE);
            // The baseline is set at point plus half the text height, which roughly centers the
            // glyphs on point.
            canvas.drawText(text, mXLoc - DELTA_X - MARGIN - bounds.width(), point + bounds.height() / 2, paint);
        }
        else{
            Rect rect = new Rect((int) (mXLoc + DELTA_X),
                    (int) (point - bounds.height()/2 - MARGIN),
                    (int) (mXLoc + DELTA_X + MARGIN + MARGIN + bounds.width()),
                    (int) (point + bounds.height() / 2 + MARGIN));
            canvas.drawRect(rect, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(text, mXLoc + DELTA_X + MARGIN, point + bounds.height() / 2, paint);
        }
    }


    /**
     * These setters only store values; nothing here triggers a redraw.
     */
    public void setYTop(float mYTop) {
        this.mYTop = mYTop;
    }

    public void setYBottom(float mYBottom) {
        this.mYBottom = mYBottom;
    }

    public void setPoints(float[] mPoints) {
        this.mPoints = mPoints;
    }

    public void setColors(int[] mColors) {
        this.mColors = mColors;
    }

    public void setXLoc(float mXLoc) {
        this.mXLoc = mXLoc;
    }
}
