/*
 * Draws a ring with a level filled from its bottom, where the level's height is proportional to
 * percent. The circle is sized from the view's height and centred in the view. The fill rectangle
 * is clipped to the circle, so its top edge cuts across a round shape. Assigning percent does not
 * redraw the view by itself; the new level appears on the next onDraw.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout
import kotlin.math.min
import net.renraren.wagnetmobile.R

class CircularLevelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
):LinearLayout(context, attrs, defStyleAttr){

    var percent = 0

    init {
        // A LinearLayout skips onDraw by default, so without this call the level would never be
        // drawn.
        setWillNotDraw(false)
        inflate(context, R.layout.view_circular_level, this)
    }

    override fun onDraw(canvas: Canvas) {
        drawCircularLevelView(canvas)
    }

    private fun drawCircularLevelView(canvas: Canvas) {
        val circleCenterX: Float = (canvas.width / 2).toFloat()
        val circleCenterY: Float = (canvas.height / 2).toFloat()
        val viewRadius: Float = (canvas.height / 2).toFloat()
        // With height 200, viewRadius is 100, strokeWidth is 10 and circleRadius is 95, so the
        // stroke's outer edge meets the view's edge.
        val strokeWidth: Float = (viewRadius * 0.1).toFloat()
        val circleRadius: Float = (viewRadius - (strokeWidth / 2))
        // Values over 100 are held at 100, so the fill never rises above the circle's top.
        val curPercent = min(percent, 100)
        val progress: Float = (curPercent / 100.0).toFloat()

        val rect = RectF()
        rect.set(
            circleCenterX - circleRadius,
            circleCenterY - circleRadius,
            circleCenterX + circleRadius,
            circleCenterY + circleRadius)

        // Filled area rises from the bottom of the circle according to the progress
        val progressLevelRect = RectF()
        // The top edge is measured from the circle's top. For example, progress 0.25 with circle
        // radius 95 gives a top 142.5 below it.
        progressLevelRect.set(
            (circleCenterX - circleRadius).toFloat(),
            (circleCenterY - circleRadius + (1 - progress) * circleRadius * 2).toFloat(),
            (circleCenterX + circleRadius).toFloat(),
            (circleCenterY + circleRadius).toFloat()
        )

        val clipPath = Path()
        clipPath.reset()
        clipPath.addCircle(
            circleCenterX,
            circleCenterY,
            circleRadius,
            Path.Direction.CW
        )
        clipPath.close()
        // The clip has the same radius as the stroke's centre line, so only the inner half of the
        // ring is drawn; the clip also trims the fill drawn below.
        canvas.clipPath(clipPath)

        val paint = Paint()
        paint.flags = Paint.ANTI_ALIAS_FLAG
        paint.style = Paint.Style.STROKE
        paint.color = resources.getColor(R.color.primary_text)
        paint.strokeWidth = strokeWidth
        canvas.drawArc(rect, 0F, 360F, false, paint)

        paint.style = Paint.Style.FILL
        // The paint is reused and only switched to FILL, so the level shares the ring's colour.
        canvas.drawRect(progressLevelRect, paint)
        return
    }
}
