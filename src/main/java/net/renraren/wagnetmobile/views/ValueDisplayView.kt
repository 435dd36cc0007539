/*
 * Edits a number through a SeekBar whose integer progress counts steps of increment from
 * sliderMin. setSliderBounds should run first, because it sets the step count that reading,
 * setting and wrapping rely on. When max is below min, the range is treated as wrapping past 360.
 * The other methods show or hide the plus/minus and arrow buttons.
 */
package net.renraren.wagnetmobile.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import net.renraren.wagnetmobile.R

class ValueDisplayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val textField by lazy { findViewById<EditText>(R.id.text_field) }
    val minusButton by lazy { findViewById<ImageButton>(R.id.minus_button) }
    val plusButton by lazy { findViewById<ImageButton>(R.id.plus_button) }
    val previousButton by lazy { findViewById<ImageButton>(R.id.arrow_previous) }
    val nextButton by lazy { findViewById<ImageButton>(R.id.arrow_next) }
    val minLabel by lazy { findViewById<TextView>(R.id.min_value_label) }
    val maxLabel by lazy { findViewById<TextView>(R.id.max_value_label) }
    val valueSlider by lazy { findViewById<SeekBar>(R.id.value_slider) }

    var sliderMin = 0.0
    var sliderMax = 100.0
    var increment = 1.0
    var numIncrements = 100


    init {
        inflate(context, R.layout.view_value_display, this)
    }

    public fun setSliderBounds(min: Double, max:Double, precision: Double)
    {
        sliderMin = min
        sliderMax = max
        increment = precision
        // Wrap example: min 350, max 10, precision 1 gives (360-350+10)/1 = 20 steps.
        if(sliderMax >= sliderMin) {
            // Example: min 10, max 50, precision 0.5 gives 80 steps; toInt drops any partial last
            // step.
            numIncrements = ((sliderMax - sliderMin) / increment).toInt()
        }else
        {
            // Range wraps around past 360
            numIncrements = ((360.0-sliderMin + sliderMax) / increment).toInt()
        }
        valueSlider.max = numIncrements

    }

    fun getSliderValue(): Double
    {
        if(sliderMax >= sliderMin)
        {
            return sliderMin + increment * valueSlider.progress
        }else
        {
            // The modulo folds values past 360 back into range: min 350, step 1, progress 15 gives
            // 365 % 360 = 5.
            return (sliderMin + increment * valueSlider.progress) % 360.0
        }


    }

    fun setSliderValue(value: Double)
    {
        var progress = 0
        if(sliderMax >= sliderMin) {
            // Scales the offset by steps per unit: min 10, max 50, 80 steps, value 30 gives
            // 80/40*20 = 40.
            progress = ((numIncrements)/(sliderMax - sliderMin) * (value - sliderMin)).toInt()
        }else
        {
            var newVal = value
            // Values below min are taken as lying past the 360 wrap, so min 350 and value 5 give
            // 5+10 = 15 steps.
            if(value >= sliderMin) {
                newVal -= sliderMin
            }else
            {
                newVal += 360.0 - sliderMin
            }
            progress = (newVal / increment).toInt()
        }
        valueSlider.progress = progress

    }

    fun incrementValue()
    {
        // Stepping past the last step wraps around to 0.
        if(valueSlider.progress >= numIncrements) {
            valueSlider.progress = 0
        } else {
            valueSlider.progress++
        }
    }

    fun decrementValue()
    {
        // Stepping below 0 wraps around to the last step.
        if(valueSlider.progress <= 0 )
        {
            valueSlider.progress = numIncrements
        } else {
            valueSlider.progress--
        }
    }

    fun showEditButtons()
    {
        minusButton.visibility = View.VISIBLE
        plusButton.visibility = View.VISIBLE
        showArrowButtons()
    }

    fun hideEditButtons()
    {
        // The edit buttons become INVISIBLE and keep their space, while the arrows become GONE and
        // take none.
        minusButton.visibility = View.INVISIBLE
        plusButton.visibility = View.INVISIBLE
        hideArrowButtons()
    }

    fun showArrowButtons()
    {
        nextButton.visibility = View.VISIBLE
        previousButton.visibility = View.VISIBLE
    }

    fun hideArrowButtons()
    {
        nextButton.visibility = View.GONE
        previousButton.visibility = View.GONE
    }
}
