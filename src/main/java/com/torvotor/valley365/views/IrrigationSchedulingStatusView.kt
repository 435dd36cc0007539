/*
 * A status row that inflates a layout into itself and fills its child views with a date, an
 * irrigation depth, a rounded percentage and a coloured status icon. The child views are looked up
 * once in init, so after construction the setters can be called in any order and repeatedly. Each
 * setter only overwrites its own view. The checked flag has no other effect than switching the
 * background between a highlight colour and transparent.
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

class IrrigationSchedulingStatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val dateView: TextView
    private val irrigationDepthView: TextView
    private val percentageView: TextView
    private val statusImageView: ImageView

    /**
     * Each id looked up here must exist in the inflated layout, since the fields are non-null and
     * are used directly by the setters.
     */
    init {
        val view = inflate(context, R.layout.view_scheduling_status, this)
        dateView = view.findViewById(R.id.text_date)
        irrigationDepthView = view.findViewById(R.id.text_irrigation_depth)
        percentageView = view.findViewById(R.id.text_percentage)
        statusImageView = view.findViewById(R.id.image_status)
    }

    var checked = false
        set(value) {
            field = value
            // A colour int of 0 is fully transparent, so unchecking removes the highlight instead
            // of painting a colour.
            setBackgroundColor(
                if (value) ContextCompat.getColor(context, R.color.box_detail_view) else 0
            )
        }

    fun setDate(monthDay: String) {
        dateView.text = monthDay
    }

    fun setIrrigationDepth(
        irrigationDepth: Double,
        unitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC
    ) {
        // The depth is taken as millimetres, and every unit setting other than METRIC goes through
        // the conversion branch.
        if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC) {
            irrigationDepthView.text = irrigationDepth.format2Digits()
        } else {  //  Non-metric: convert millimetres to inches
            irrigationDepthView.text = (irrigationDepth * RenraRenApplication.MILLIMETER2INCH).format2Digits()
        }
    }

    fun setPercentage(percentage: Double) {
        // roundToInt rounds halves upward, so 42.5 is shown as 43, and a NaN percentage makes it
        // throw.
        percentageView.text = context.getString(R.string.percentage_value, percentage.roundToInt())
    }

    fun setIrrigationStatus(level: Int) {
        // Levels 1 to 4 map to blue, green, yellow and red, and any other value, such as 0 or 5,
        // falls back to blue.
        val drawableId = when (level) {
            1 -> R.drawable.forecast_blue
            2 -> R.drawable.forecast_green
            3 -> R.drawable.forecast_yellow
            4 -> R.drawable.forecast_red
            else -> R.drawable.forecast_blue
        }
        statusImageView.setImageResource(drawableId)
    }

}
