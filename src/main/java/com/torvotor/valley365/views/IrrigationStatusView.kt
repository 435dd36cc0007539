/*
 * A status row that inflates its own layout and shows a date, a depth, a whole-number percentage
 * and a coloured level icon, each through its own setter. The four child views are resolved once
 * during init, and every setter writes only to its view, so callers may update fields
 * independently and in any order. Selection is shown by the checked property, which only swaps the
 * background colour.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.torvotor.valley365.extensions.format2Digits
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import kotlin.math.roundToInt

class IrrigationStatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val dateView: TextView
    private val irrigationDepthView: TextView
    private val percentageView: TextView
    private val statusImageView: ImageView

    /**
     * The inflated layout must provide all four ids, because the non-null fields are used without
     * checks in the setters.
     */
    init {
        val view = inflate(context, R.layout.view_irrigation_status, this)
        dateView = view.findViewById(R.id.text_date)
        irrigationDepthView = view.findViewById(R.id.text_irrigation_depth)
        percentageView = view.findViewById(R.id.text_percentage)
        statusImageView = view.findViewById(R.id.image_status)
    }

    var checked = false
        set(value) {
            field = value
            // Passing 0 sets a transparent background, so unchecking clears the highlight.
            setBackgroundColor(if (value) ContextCompat.getColor(context, R.color.box_detail_view) else 0)
        }

    fun setDate(monthDay: String) {
        dateView.text = monthDay
    }

    fun setIrrigationDepth(
        irrigationDepth: Double,
        unitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC
    ) {
        // Input is in millimetres, and only METRIC skips the conversion.
        if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC) {
            irrigationDepthView.text = irrigationDepth.format2Digits()
        } else {  //  Non-metric: convert millimetres to inches
            irrigationDepthView.text = (irrigationDepth * RenraRenApplication.MILLIMETER2INCH).format2Digits()
        }
    }

    fun setPercentage(percentage: Double) {
        // Rounding is half-up, so 99.5 shows as 100, and a NaN value makes roundToInt throw.
        percentageView.text = context.getString(R.string.percentage_value, percentage.roundToInt())
    }

    fun setIrrigationStatus(level: Int) {
        // Level 1 has no branch of its own and lands in else, so it shows blue just like 0 or any
        // out-of-range level.
        val drawableId = when (level) {
            2 -> R.drawable.forecast_green
            3 -> R.drawable.forecast_yellow
            4 -> R.drawable.forecast_red
            else -> R.drawable.forecast_blue
        }
        statusImageView.setImageResource(drawableId)
    }

}
