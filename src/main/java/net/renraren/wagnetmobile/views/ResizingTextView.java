/*
 * A single-line text view that shrinks its font one pixel at a time until the text fits its width,
 * stopping at minScale of the starting size. Each new text restarts from the starting size, while
 * width changes can only shrink it further.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class ResizingTextView extends AppCompatTextView
{


    /**
     * Starting size in pixels, read after the superclass constructor. While that constructor runs
     * the field is still 0, so any setText it makes skips resizing.
     */
    public float defaultTextSize = -1f;
    public float minScale = 0.5f;
    public boolean hasSetTextSize = false;

    public ResizingTextView(Context context)
    {
        super(context);
        defaultTextSize = getTextSize();
    }

    public ResizingTextView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        defaultTextSize = getTextSize();

    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type)
    {
        super.setText(text, type);

        if (defaultTextSize > 0)
        {
            hasSetTextSize = false;
            // Resetting to the starting size first lets shorter text grow back after an earlier
            // shrink.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);

            resizeTextForView();
        }
    }


    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        // Only a narrower width clears the flag; a wider one keeps the current shrunk size.
        if (newWidth < oldWidth)
            hasSetTextSize = false;

        resizeTextForView();
    }

    public void resizeTextForView()
    {
        // Width is 0 before layout; the flag stays clear, so onSizeChanged can resize once a width
        // is known.
        if (getWidth() == 0)
            return;

        if (getLineCount() > 1) // Don't resize if more than one line
            return;

        // hasSetTextSize is cleared only by setText and by a narrower width, so later size changes do not enlarge the text
        // again.
        if (hasSetTextSize)// Only want to shrink text, so don't start over
            return;

        String text = getText().toString();
        float viewWidth = (float) getWidth() - getPaddingRight() - this.getPaddingLeft();


        float minTextSize = minScale * defaultTextSize;
        float textSize = defaultTextSize;

        Paint paint = new Paint(getPaint());
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        // For example, a starting size of 40 px with minScale 0.5 gives a floor of 20 px. Text
        // that first fits at 33 px stops the loop there, and text that never fits ends at 20 px.
        while ((textSize > minTextSize) && (paint.measureText(text) > viewWidth))
        {
            textSize = textSize - 1f;

            if (textSize > minTextSize)
                paint.setTextSize(textSize);
            else
                break;
        }

        hasSetTextSize = true;
        textSize = Math.max(textSize, minTextSize);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
