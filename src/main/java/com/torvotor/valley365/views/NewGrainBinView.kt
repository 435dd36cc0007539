/*
 * Builds a grain bin screen that switches between two displays of one unit's temperature readings:
 * a scrollable grid of rounded labels, with one column per cable and one row per sensor, and a
 * gradient view that receives the same unit. setUnit stores the unit and rebuilds the grid from
 * the unit's grainBin readings. Each layout pass then recomputes the scroll view's padding so the
 * visible area holds a whole number of labels and is centred. showGrainSensorTempView opens a
 * popup for one sensor and hides the two mode buttons until the close button brings them back.
 * onLayout reads thisUnit, so setUnit has to run before the view is first laid out.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.PreferenceManager
import java.text.DecimalFormat
import java.util.Hashtable
import kotlin.math.floor
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout

class NewGrainBinView : ConstraintLayout {

    /**
     * All constructors chain into the three-argument one, which inflates the layout into this view
     * before wiring the children.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.view_grain_bin_new, this)
        setViewProperties()
    }

    /**
     * Each child lookup is lazy, so findViewById only runs on first access, which comes after the
     * inflate in the constructor body.
     */
    val gridButton : BottomBorderButton by lazy { findViewById(R.id.grid_button) }
    val gradientButton : BottomBorderButton by lazy { findViewById(R.id.gradient_button) }

    val grainSensorTempView : LinearLayout by lazy { findViewById(R.id.grain_sensor_temp_view) }
    val valueLabelLayout : RoundedFrameLayout by lazy { findViewById(R.id.value_label_layout) }
    val valueLabel : TextView by lazy { findViewById(R.id.value_label) }
    val sensorLabel : TextView by lazy { findViewById(R.id.sensor_label) }
    val cableLabel : TextView by lazy { findViewById(R.id.cable_label) }
    val closeButton : ImageButton by lazy { findViewById(R.id.close_button) }

    val grainBinScrollView : DualScrollView by lazy { findViewById(R.id.grain_bin_scroll_view) }
    val grainBinTempView : GrainBinTempView by lazy { findViewById(R.id.grain_bin_temp_view) }

    /**
     * Sizes in dp; the getters below turn them into pixels with the display density, and a change
     * only shows on the next setupScrollView call or layout pass.
     */
    var labelWidthDp = 60F
    var labelHeightDp = 20F

    lateinit var thisUnit : SerialUnit

    /**
     * Runs after the children are placed, so the scroll view's width and height read by
     * setScrollViewPadding are current.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if(thisUnit.grainBin != null) {
            setScrollViewPadding()
        }
    }

    /**
     * Starts in grid mode with the gradient view and the sensor popup hidden.
     */
    fun setViewProperties() {
        gridButton.setText(context.getString(R.string.grid_title))
        gradientButton.setText(context.getString(R.string.gradient))

        gridButton.setSelectionState(true)
        gradientButton.setSelectionState(false)

        grainBinScrollView.visibility = View.VISIBLE
        grainBinTempView.visibility = View.GONE
        grainSensorTempView.visibility = View.GONE

        valueLabelLayout.cornerRadius = 17F

        grainBinTempView.grainBinView = this

        // The mode buttons act as a toggle: exactly one is selected and only its matching view is
        // visible.
        gridButton.setOnClickListener {
            gridButton.setSelectionState(true)
            gradientButton.setSelectionState(false)
            grainBinScrollView.visibility = View.VISIBLE
            grainBinTempView.visibility = View.GONE
        }

        gradientButton.setOnClickListener {
            gridButton.setSelectionState(false)
            gradientButton.setSelectionState(true)
            grainBinScrollView.visibility = View.GONE
            grainBinTempView.visibility = View.VISIBLE
        }

        // Undoes what showGrainSensorTempView does at its end: hides the popup and shows the mode
        // buttons again.
        closeButton.setOnClickListener {
            grainSensorTempView.visibility = View.GONE
            gridButton.visibility = View.VISIBLE
            gradientButton.visibility = View.VISIBLE
        }
    }

    /**
     * The gradient view gets the unit before the grid is rebuilt, so both modes show the same
     * unit.
     */
    fun setUnit(unit: SerialUnit) {
        thisUnit = unit
        grainBinTempView.setUnit(thisUnit)
        setupScrollView()
    }

    /**
     * Fills three containers of the scroll view: sensor numbers in the fixed column, cable names
     * in the fixed header, and one vertical column of reading labels per cable in the content
     * area.
     */
    fun setupScrollView() {
        val labelWidth = getLabelWidth()
        val labelHeight = getLabelHeight()
        val labelMargin = getLabelMargin()

        // Top margin is 0 and bottom margin is labelMargin, so each row takes labelHeight +
        // labelMargin vertically. setScrollViewPadding relies on the same step.
        val numSensorsLabelParams = LinearLayout.LayoutParams(labelWidth.toInt(), labelHeight.toInt()).also {
            it.setMargins(labelMargin, 0, labelMargin, labelMargin)
        }

        // The sensor-number column is half as wide as a reading column.
        val sensorNumLabelWidth = getSensorNumLabelWidth()
        val sensorNumLabelParams = LinearLayout.LayoutParams(sensorNumLabelWidth.toInt(), labelHeight.toInt()).also {
            it.setMargins(labelMargin, 0, labelMargin, labelMargin)
        }

        // Clearing first lets setUnit run again without stacking a second copy of the grid.
        grainBinScrollView.fixedColumnLayout.removeAllViews()
        grainBinScrollView.fixedHeaderLayout.removeAllViews()
        grainBinScrollView.contentLayout.removeAllViews()

        val decimalFormatter = DecimalFormat("#,##0")
        // Numbers count down so the top row is the highest sensor: with 3 sensors the column reads
        // 3, 2, 1.
        for(sensorIndex in 0 until thisUnit.grainBin.numBinSensors) {
            val sensorLabelString = decimalFormatter.format(thisUnit.grainBin.numBinSensors - sensorIndex)
            val sensorLabel = getRoundedLabel(sensorLabelString, Color.TRANSPARENT, Color.WHITE)
            grainBinScrollView.fixedColumnLayout.addView(sensorLabel, sensorNumLabelParams)
        }

        val orderedCables = thisUnit.grainBin.orderedCables
        for(cableIndex in 0 until thisUnit.grainBin.numCables) {
            // With no cable ordering, every column uses cable number 0, so each header reads "C0"
            // and each looks up "cable0".
            val cableNum: Int = if(orderedCables.size != 0) {
                orderedCables[cableIndex]
            } else {
                0
            }

            val cableNumberString = decimalFormatter.format(cableNum)
            // The header is "C" followed by the cable number; cable 3 gives "C3".
            val cableLabel = getRoundedLabel("C" + cableNumberString.toLong(), Color.TRANSPARENT, Color.WHITE)
            grainBinScrollView.fixedHeaderLayout.addView(cableLabel, numSensorsLabelParams)

            val cableColumn = LinearLayout(context).also {
                it.orientation = LinearLayout.VERTICAL
            }

            // A cable with no readings keeps its header and gets an empty column of the same
            // width, and the build carries on with the later cables.
            val cableTemperatures = thisUnit.grainBin.currBinReadings["cable$cableNum"] as Hashtable<*, *>?
            if(cableTemperatures == null) {
                // An empty column is given the width a filled column takes, which is the label
                // width plus both side margins. This keeps the columns after it under their
                // headers.
                grainBinScrollView.contentLayout.addView(cableColumn, ViewGroup.LayoutParams(labelWidth.toInt() + (labelMargin * 2), ViewGroup.LayoutParams.WRAP_CONTENT))
                continue
            }
            // The values and colors arrays are read at indices 0 until numBinSensors, so each
            // needs at least that many entries.
            val sensorValueList = cableTemperatures["values"] as Array<String>?
            val sensorColorList = cableTemperatures["colors"] as IntArray?

            for(sensorIndex in 1..thisUnit.grainBin.numBinSensors) {
                // The array is read in reverse to match the countdown labels. With 3 sensors, rows
                // 1 to 3 read indices 2, 1, 0, so index 0 (sensor 1) is at the bottom.
                val sensorValue = sensorValueList!![thisUnit.grainBin.numBinSensors - sensorIndex]
                var sensorColor = sensorColorList!![thisUnit.grainBin.numBinSensors - sensorIndex]
                var sensorValueString = ""
                try {
                    // Non-numeric values throw here and leave the label blank
                    sensorValue.toDouble()
                    sensorValueString = sensorValue.toInt().let {
                        if(thisUnit.shouldDisplayMetricUnits()) {
                            RenraRenApplication.convertValue(it, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT,
                                RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS).toInt()
                        } else {
                            it
                        }
                    }.let {
                        decimalFormatter.format(it)
                    }

                    sensorValueString += "\u00b0"
                } catch (e : Exception) {
                    // -1 as an ARGB colour int is opaque white, so unreadable cells show blank on
                    // white.
                    sensorColor = -1
                }

                // The background comes from the reading's colour and the text uses the primary
                // text colour.
                val sensorLabel = getRoundedLabel(sensorValueString, sensorColor, context.resources.getColor(R.color.primary_text, null))
                cableColumn.addView(sensorLabel, numSensorsLabelParams)
            }

            // Added with no explicit params, so the column's width comes from its children.
            grainBinScrollView.contentLayout.addView(cableColumn)
        }
    }

    /**
     * All sizing getters convert dp with TypedValue, so results scale with screen density.
     */
    fun getLabelWidth() : Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, labelWidthDp, context.resources.displayMetrics)
    }

    fun getSensorNumLabelWidth() : Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, labelWidthDp/2F, context.resources.displayMetrics)
    }

    fun getLabelHeight() : Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, labelHeightDp, context.resources.displayMetrics)
    }

    fun getLabelMargin() : Int {
        // A fixed 4dp margin, truncated to whole pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4F, context.resources.displayMetrics).toInt()
    }

    /**
     * Pads the scroll view so its inner area is the grid's full size, or a smaller whole number of
     * columns and rows when it doesn't fit. Example at 2x density: label 120px wide, number column
     * 60px, margin 8px, so one column step is 136px. Five cables give a desired width of 5*136 +
     * 60 + 16 = 756.
     */
    fun setScrollViewPadding() {
        val labelWidth = getLabelWidth()
        val labelHeight = getLabelHeight()
        val labelMargin = getLabelMargin()

        val numSensorsLabelParams = LinearLayout.LayoutParams(labelWidth.toInt(), labelHeight.toInt()).also {
            it.setMargins(labelMargin, 0, labelMargin, labelMargin)
        }

        val sensorNumLabelWidth = getSensorNumLabelWidth()
        val sensorNumLabelParams = LinearLayout.LayoutParams(sensorNumLabelWidth.toInt(), labelHeight.toInt()).also {
            it.setMargins(labelMargin, 0, labelMargin, labelMargin)
        }

        val containerWidth = grainBinScrollView.width
        val containerHeight = grainBinScrollView.height

        var desiredWidth = (thisUnit.grainBin.numCables.toFloat() * (labelWidth + (labelMargin * 2))) + sensorNumLabelWidth + (labelMargin * 2)
        // The extra row is for the cable header. With 8 sensors, 40px labels and an 8px margin,
        // the desired height is 9*48 = 432.
        var desiredHeight = (thisUnit.grainBin.numBinSensors + 1) * (labelHeight + labelMargin)

        var newWidth = containerWidth.toFloat()
        var newHeight = containerHeight.toFloat()

        // Shrink to a whole number of labels when the grid doesn't fit
        if(desiredWidth > containerWidth) {
            // Continuing the example with a container 600px wide: the columns that fit are
            // floor((600 - 76) / 136) = 3, so newWidth = 76 + 3*136 = 484.
            newWidth = sensorNumLabelWidth + (labelMargin * 2) + (floor((containerWidth - sensorNumLabelWidth - (labelMargin * 2)) / (labelWidth + (labelMargin * 2))) * (labelWidth + (labelMargin * 2)))
        } else {
            newWidth = desiredWidth
        }

        if(desiredHeight > containerHeight) {
            // With a container 400px high, floor(400 / 48) = 8 rows fit, so newHeight = 384.
            newHeight = (floor(containerHeight / (labelHeight + labelMargin)) * (labelHeight + labelMargin))
        } else {
            newHeight = desiredHeight
        }

        // Padding splits the leftover space evenly: (600 - 484) / 2 = 58 on each side and (400 -
        // 384) / 2 = 8 top and bottom.
        val leftPadding = (containerWidth - newWidth)/2
        val topPadding = (containerHeight - newHeight)/2

        grainBinScrollView.setPadding(leftPadding.toInt(), topPadding.toInt(), leftPadding.toInt(), topPadding.toInt())
    }

    /**
     * Wraps a centred TextView in a RoundedFrameLayout whose corner radius is half of
     * labelHeightDp. The frame stays transparent, so the colour comes from the TextView
     * background.
     */
    fun getRoundedLabel(text : String, backgroundColor : Int, textColor : Int) : RoundedFrameLayout {
        val roundedLabel = RoundedFrameLayout(context).also {
            it.cornerRadius = labelHeightDp/2F
            it.setBackgroundColor(Color.TRANSPARENT)
        }

        val labelTextView = TextView(context).also {
            it.text = text
            it.setTextColor(textColor)
            it.setBackgroundColor(backgroundColor)
            it.gravity = Gravity.CENTER
            // getDimension already returns pixels, so the size is set in px to avoid scaling it a
            // second time.
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_size_medium))
        }

        roundedLabel.addView(labelTextView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        return roundedLabel
    }

    /**
     * selectedSensor is 1-based and selectedCable is the cable number used in the "cable<n>"
     * readings key.
     */
    fun showGrainSensorTempView(selectedCable: Int, selectedSensor : Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The metric choice comes from the usesMetricUnits preference, which defaults to false.
        val sUsesMetricUnits = prefs.getBoolean("usesMetricUnits", false)

        //Set the popup view text to the temperature selected by the user.
        //If the sensor value is not numeric (ex: "SHRT" or "OPEN"), don't bother formatting it as a temperature.
        val cableTemperatures = thisUnit.grainBin.currBinReadings["cable$selectedCable"] as Hashtable<*, *>? ?: return

        // When the cable has no readings, the lookup above returns before anything changes, so the
        // popup stays hidden.
        val decimalFormatter = DecimalFormat("#,##0")
        val sensorValueList = cableTemperatures["values"] as Array<String?>
        val sensorColorList = cableTemperatures["colors"] as IntArray
        // Sensor 1 maps to index 0, the same order setupScrollView uses.
        val sensorColor = sensorColorList[selectedSensor - 1]
        valueLabel.setBackgroundColor(sensorColor)
        var unitsString: String

        val selectedSensorValue = sensorValueList[selectedSensor - 1]

        cableLabel.text = context.getString(R.string.cable) + " " + decimalFormatter.format(selectedCable)
        if(selectedSensorValue != null) {
            //Set the value and color text
            try {
                // Any string that is not an integer throws here. "72.5", for example, goes to the
                // catch, matches none of the shortcut strings, and ends up as " - " with "0".
                var convertedTemp = selectedSensorValue.toInt()
                unitsString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(context)
                if(sUsesMetricUnits) {
                    convertedTemp =
                        RenraRenApplication.convertValue(convertedTemp, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT, RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS).toInt()
                    unitsString = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(context)
                }

                //Set the sensor number label
                sensorLabel.text = context.getString(R.string.sensor_title) + " " + decimalFormatter.format(selectedSensor)
                valueLabel.text = (decimalFormatter.format(convertedTemp) + unitsString)
            } catch (ex: NumberFormatException) {
                //the sensor value is not a number
                //Update the value label color to white and set its text depending on whether the sensor is open, shorted or out of range
                sensorLabel.text = context.getString(R.string.sensor_title) + " " + decimalFormatter.format(selectedSensor)
                // A non-numeric value replaces the reading's colour with white before the text is
                // chosen.
                valueLabel.setBackgroundColor(Color.WHITE)

                // The three shortcut strings are compared against localized resources and are
                // shown as they are.
                if(selectedSensorValue == context.getString(R.string.open_circuit_shortcut_title)) {
                    //We're showing the abbreviations (SHRT, OPEN, and OOR) on the grid and in the overlay
                    valueLabel.text = selectedSensorValue
                } else if(selectedSensorValue == context.getString(R.string.short_circuit_shortcut_title)) {
                    valueLabel.text = selectedSensorValue
                } else if(selectedSensorValue == context.getString(R.string.out_of_range_shortcut_title)) {
                    valueLabel.text = selectedSensorValue
                } else {
                    //If the selected sensor value is not a number or "OPEN" or "SHRT" or "OOR", just show a dash and zero
                    sensorLabel.text = " - "
                    // A Long zero formats as "0".
                    val zeroValue: Long = 0
                    valueLabel.text = decimalFormatter.format(zeroValue)
                    valueLabel.setBackgroundColor(Color.WHITE)
                }
            }
        } else {
            //Just set the sensor label to a dash and use zero as the sensor value text
            sensorLabel.text = " - "
            val zeroValue: Long = 0
            valueLabel.text = decimalFormatter.format(zeroValue)
            valueLabel.setBackgroundColor(Color.WHITE)
        }

        // Showing the popup hides the mode buttons; the close button reverses this.
        grainSensorTempView.visibility = View.VISIBLE
        gridButton.visibility = View.GONE
        gradientButton.visibility = View.GONE
    }
}
