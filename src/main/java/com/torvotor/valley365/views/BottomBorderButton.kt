/*
 * Draws a borderless text button with a colored stroke along its bottom edge that shows only while
 * it is marked selected. All three constructors apply the same text color, 15dp side padding and
 * transparent background. setSelectionState stores the flag and invalidates, so onDraw picks the
 * stroke color on the next pass.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatButton
import net.renraren.wagnetmobile.R

class BottomBorderButton : AppCompatButton {

    /**
     * Underline color used only while selected; changing it does not invalidate, so a new color
     * shows on the next redraw.
     */
    var borderColor: Int = context.getColor(R.color.secondary_color)
    private var selectedFlag = false

    constructor(context: Context) : super(context){
        setTextColor(context.getColor(R.color.primary_text))
        // 15dp converted to pixels, e.g. 30px at a density of 2.0; only left and right padding
        // change, top and bottom keep their current values.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            15.0f, getContext().resources.displayMetrics).toInt()
        setPadding(padding, paddingTop, padding, paddingBottom)
        setBackgroundColor(Color.TRANSPARENT)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setTextColor(context.getColor(R.color.primary_text))
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            15.0f, getContext().resources.displayMetrics).toInt()
        setPadding(padding, paddingTop, padding, paddingBottom)
        setBackgroundColor(Color.TRANSPARENT)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setTextColor(context.getColor(R.color.primary_text))
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            15.0f, getContext().resources.displayMetrics).toInt()
        setPadding(padding, paddingTop, padding, paddingBottom)
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun setSelectionState(selected: Boolean) {
        selectedFlag = selected
        // Needed because the flag is read only in onDraw.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val paint = Paint()
        paint.style = Paint.Style.STROKE
        // The stroke is drawn in both states; unselected buttons get a transparent color, so
        // nothing shows.
        if (selectedFlag){
            paint.color = borderColor
        } else {
            paint.color = Color.TRANSPARENT
        }
        // 4dp stroke width, e.g. 8px at density 2.0, centered on the line at y = height.
        paint.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            4.0f, getContext().resources.displayMetrics)
        val right = width.toFloat()
        val bottom = height.toFloat()

        // Underline along the bottom edge
        val path = Path()
        path.moveTo(0f, bottom)
        path.lineTo(right, bottom)
        path.close()
        canvas.drawPath(path, paint)

    }
}
