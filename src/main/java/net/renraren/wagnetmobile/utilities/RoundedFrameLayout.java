/*
 * Clips all child drawing to a rectangle with some or all corners rounded. setupClippingPath
 * converts cornerRadius from dp to pixels, uses cornersToRound to pick which corners to round, and
 * rebuilds the shared clippingPath. Both onSizeChanged and every dispatchDraw call it, so a change
 * to cornerRadius or cornersToRound shows on the next draw without a resize. dispatchDraw saves
 * the canvas, clips, draws the children and restores. Start and End corners follow the app-wide
 * right-to-left flag.
 */
package net.renraren.wagnetmobile.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class RoundedFrameLayout extends FrameLayout
{
    /**
     * Reset and refilled on every setup, so any outside change to this public path is overwritten
     * at the next draw.
     */
    public Path clippingPath = new Path();
    /**
     * In dp. Any negative value, including this initial -1, means
     * RenraRenApplication.DEFAULT_CORNER_RADIUS is used.
     */
    public float cornerRadius = -1;
    /**
     * Defaults to rounding all four corners; None clips to the plain rectangle with no rounding.
     */
    public CornersToRound cornersToRound = CornersToRound.All;

    public enum CornersToRound
    {
        None,
        All,
        Top,
        Bottom,
        Start_Top,
        End_Top,
        Start_Bottom,
        End_Bottom,
    }

    public RoundedFrameLayout(Context context) {
        super(context);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        setupClippingPath(w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is rebuilt on each draw, not only on resize, which is what lets field changes
        // appear without waiting for onSizeChanged.
        setupClippingPath(this.getWidth(), this.getHeight());

        int checkpoint = canvas.save();
        canvas.clipPath(clippingPath);
        super.dispatchDraw(canvas);
        // Restoring to the saved count removes the clip, so drawing after the children is not cut
        // to this shape.
        canvas.restoreToCount(checkpoint);
    }

    public void setupClippingPath(int width, int height) {
        Resources r = getResources();
        // Example: cornerRadius 8 on a display of density 2 gives 16 px. A radius of 0 gives
        // square corners, while any negative radius is replaced by the default below.
        float cornerRadiusPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, r.getDisplayMetrics());
        if (cornerRadius < 0) {
            cornerRadiusPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.DEFAULT_CORNER_RADIUS, r.getDisplayMetrics());
        }

        clippingPath.reset();
        RectF rect = new RectF(0, 0, width, height);

        // The radii arrays hold x,y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners in that order, so Top fills the first four entries and Bottom the
        // last four.
        switch (cornersToRound)
        {
            case None:
                clippingPath.addRect(rect, Path.Direction.CW);
                break;
            case All:
                clippingPath.addRoundRect(rect, cornerRadiusPixels, cornerRadiusPixels, Path.Direction.CW);
                break;
            case Top:
                float[] topCorners = new float[] { cornerRadiusPixels, cornerRadiusPixels, cornerRadiusPixels, cornerRadiusPixels,
                        0, 0, 0, 0 };

                clippingPath.addRoundRect(rect, topCorners, Path.Direction.CW);
                break;
            case Bottom:
                float[] bottomCorners = new float[] { 0, 0, 0, 0,
                        cornerRadiusPixels, cornerRadiusPixels, cornerRadiusPixels, cornerRadiusPixels };

                clippingPath.addRoundRect(rect, bottomCorners, Path.Direction.CW);
                break;
            // Direction comes from RenraRenApplication.usesRightToLeftLayout(), not from this view's
            // own layout direction. In LTR, Start means the left corners; in RTL, the right ones.
            case Start_Top:
                if (RenraRenApplication.usesRightToLeftLayout()) {
                    // In RTL, start is the right side, so only the top-right pair (entries 2 and
                    // 3) is set; the LTR branch sets the top-left pair (entries 0 and 1).
                    float[] startTopCornersRTL = new float[] { 0, 0, cornerRadiusPixels, cornerRadiusPixels, 0, 0, 0, 0 };
                    clippingPath.addRoundRect(rect, startTopCornersRTL, Path.Direction.CW);
                }
                else {
                    float[] startTopCorners = new float[] { cornerRadiusPixels, cornerRadiusPixels, 0, 0, 0, 0, 0, 0 };
                    clippingPath.addRoundRect(rect, startTopCorners, Path.Direction.CW);
                }
                break;
            case End_Top:
                if (RenraRenApplication.usesRightToLeftLayout()) {
                    // End_Top is the mirror of Start_Top: top-left in RTL and top-right in LTR.
                    float[] endTopCornersRTL = new float[] { cornerRadiusPixels, cornerRadiusPixels, 0, 0, 0, 0, 0, 0 };
                    clippingPath.addRoundRect(rect, endTopCornersRTL, Path.Direction.CW);
                }
                else {
                    float[] endTopCorners = new float[] { 0, 0, cornerRadiusPixels, cornerRadiusPixels, 0, 0, 0, 0 };
                    clippingPath.addRoundRect(rect, endTopCorners, Path.Direction.CW);
                }
                break;
            case Start_Bottom:
                if (RenraRenApplication.usesRightToLeftLayout()) {
                    // The bottom-right pair is entries 4 and 5 and the bottom-left pair is 6 and
                    // 7; Start_Bottom takes bottom-right in RTL and bottom-left in LTR.
                    float[] startBottomCornersRTL = new float[] { 0, 0, 0, 0, cornerRadiusPixels, cornerRadiusPixels, 0, 0 };
                    clippingPath.addRoundRect(rect, startBottomCornersRTL, Path.Direction.CW);
                }
                else {
                    float[] startBottomCorners = new float[]{0, 0, 0, 0, 0, 0, cornerRadiusPixels, cornerRadiusPixels};
                    clippingPath.addRoundRect(rect, startBottomCorners, Path.Direction.CW);
                }
                break;
            case End_Bottom:
                if (RenraRenApplication.usesRightToLeftLayout()) {
                    // End_Bottom mirrors Start_Bottom: bottom-left in RTL and bottom-right in LTR.
                    float[] endBottomCornersRTL = new float[] { 0, 0, 0, 0, 0, 0, cornerRadiusPixels, cornerRadiusPixels };
                    clippingPath.addRoundRect(rect, endBottomCornersRTL, Path.Direction.CW);
                }
                else {
                    float[] endBottomCorners = new float[] { 0, 0, 0, 0, cornerRadiusPixels, cornerRadiusPixels, 0, 0 };
                    clippingPath.addRoundRect(rect, endBottomCorners, Path.Direction.CW);
                }
                break;
        }

        clippingPath.close();
    }
}
