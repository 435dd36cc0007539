/*
 * An image button whose drawing is clipped to a rectangle with all four corners rounded by the
 * same radius. onSizeChanged converts cornerRadius from dp to pixels and rebuilds clippingPath for
 * the new size. onDraw and dispatchDraw only apply that stored path, each inside a canvas save and
 * restore.
 */
package net.renraren.wagnetmobile.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageButton;

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class RoundedImageButton extends AppCompatImageButton
{
    public Path clippingPath = new Path();
    /**
     * In dp. A negative value selects RenraRenApplication.DEFAULT_CORNER_RADIUS. The path is built
     * only in onSizeChanged, so a change made after layout shows at the next size change.
     */
    public float cornerRadius = -1;

    public RoundedImageButton(Context context) {
        super(context);
    }

    public RoundedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Resources r = getResources();
        // Example: cornerRadius 12 at density 3 gives 36 px. A radius of 0 gives square corners,
        // and a negative one uses the default below.
        float cornerRadiusPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, r.getDisplayMetrics());
        if (cornerRadius < 0) {
            cornerRadiusPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.DEFAULT_CORNER_RADIUS, r.getDisplayMetrics());
        }

        clippingPath.reset();
        RectF rect = new RectF(0, 0, w, h);
        // Passing the same pixel radius for x and y makes each corner a circular arc.
        clippingPath.addRoundRect(rect, cornerRadiusPixels, cornerRadiusPixels, Path.Direction.CW);
        clippingPath.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int checkpoint = canvas.save();
        canvas.clipPath(clippingPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(checkpoint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping here rounds what the image button draws in its own onDraw. Restoring afterward
        // keeps the clip from reaching later drawing.
        int checkpoint = canvas.save();
        canvas.clipPath(clippingPath);
        super.onDraw(canvas);
        canvas.restoreToCount(checkpoint);
    }
}
