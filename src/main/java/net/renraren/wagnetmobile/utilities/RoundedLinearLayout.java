/*
 * A LinearLayout whose children are drawn clipped to a rectangle with all four corners rounded.
 * onSizeChanged converts cornerRadius from dp to pixels and rebuilds clippingPath to the new width
 * and height. dispatchDraw applies that path around the child drawing.
 */
package net.renraren.wagnetmobile.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class RoundedLinearLayout extends LinearLayout
{
    public Path clippingPath = new Path();
    /**
     * In dp. Negative selects RenraRenApplication.DEFAULT_CORNER_RADIUS. Read only in onSizeChanged,
     * so later changes wait for a resize.
     */
    public float cornerRadius = -1;

    public RoundedLinearLayout(Context context) {
        super(context);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Resources r = getResources();
        // Example: cornerRadius 10 at density 2 gives 20 px; 0 gives square corners; a negative
        // value takes the default radius below.
        float cornerRadiusPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, r.getDisplayMetrics());
        if (cornerRadius < 0) {
            cornerRadiusPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.DEFAULT_CORNER_RADIUS, r.getDisplayMetrics());
        }

        clippingPath.reset();
        RectF rect = new RectF(0, 0, w, h);
        clippingPath.addRoundRect(rect, cornerRadiusPixels, cornerRadiusPixels, Path.Direction.CW);
        clippingPath.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only dispatchDraw is clipped, so the layout's own background is not rounded by this
        // path; save and restoreToCount keep the clip to the children.
        int checkpoint = canvas.save();
        canvas.clipPath(clippingPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(checkpoint);
    }
}
