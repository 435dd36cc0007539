/*
 * Shows one field decision as a colored, collapsible card. The constructor inflates the layout
 * into this frame and caches each value and unit label. setData fills them from a FieldDecision in
 * the chosen unit system. A title tap only reports to onTitleClickListener; the owner then calls
 * expandContent or collapseContent, which keep the arrow rotation and isExpanded in step with the
 * content's visibility.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torvotor.valley365.dataobjects.FieldDecision
import com.torvotor.valley365.extensions.format2Digits
import com.torvotor.valley365.extensions.formatInt
import com.torvotor.valley365.extensions.hide
import com.torvotor.valley365.extensions.show
import com.torvotor.valley365.utilities.DateTimeUtil
import com.torvotor.valley365.utilities.MeasurementUnitHelper

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class FieldDecisionTableView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * inflate attaches the layout to this view, so the findViewById calls in the property
     * initializers below can find its children; those initializers run in order and must stay
     * after this one.
     */
    private val titleView: TextView = View.inflate(context, R.layout.view_field_decision_table, this)
            .findViewById(R.id.text_field_decision_title)
    private val expandImageView: ImageView = findViewById(R.id.image_expand)
    private val contentView: ViewGroup = findViewById(R.id.layout_field_decision_content)
    /**
     * Changes only in expandContent and collapseContent. It starts false whatever the layout's
     * initial visibility is, so it only reflects the screen once one of them has run.
     */
    var isExpanded = false
        private set

    /**
     * Called with this view on each title tap. Without a listener a tap does nothing, because the
     * view never expands or collapses itself.
     */
    var onTitleClickListener: ((view: FieldDecisionTableView) -> Unit)? = null

    private val dateView: TextView = findViewById(R.id.text_date_value)
    private val dayView: TextView = findViewById(R.id.text_day_value)
    private val areaView: TextView = findViewById(R.id.text_area_value)
    private val daysToStressView: TextView = findViewById(R.id.text_days_stress_value)
    private val stressIndexView: TextView = findViewById(R.id.text_stress_index_value)
    private val depletionView: TextView = findViewById(R.id.text_depletion_value)
    private val percentageFcView: TextView = findViewById(R.id.text_percentage_fc_value)
    private val rootDepthView: TextView = findViewById(R.id.text_root_depth_value)
    private val irrigationView: TextView = findViewById(R.id.text_irrigation_value)
    private val rainfallView: TextView = findViewById(com.torvotor.valleythreesixfive.R.id.text_rainfall_value)
    private val etcMaintView: TextView = findViewById(R.id.text_etc_maint_value)
    private val etcSoilView: TextView = findViewById(R.id.text_etc_soil_value)
    private val textAreaUnit: TextView = findViewById(R.id.text_area_unit)
    private val textDepletionUnit: TextView = findViewById(R.id.text_depletion_unit)
    private val textRootDepthUnit: TextView = findViewById(R.id.text_root_depth_unit)
    private val textIrrigationUnit: TextView = findViewById(R.id.text_irrigation_unit)
    private val textRainfallUnit: TextView = findViewById(com.torvotor.valleythreesixfive.R.id.text_rainfall_unit)
    private val textEtcMaintainUnit: TextView = findViewById(R.id.text_etc_maint_unit)
    private val textEtcSoilUnit: TextView = findViewById(R.id.text_etc_soil_unit)

    init {
        titleView.setOnClickListener { onTitleClickListener?.invoke(this) }
    }

    fun expandContent() {
        contentView.show()
        // The arrow is rotated rather than swapped, so one drawable serves both states.
        expandImageView.rotation = 180f
        isExpanded = true
    }

    fun collapseContent() {
        contentView.hide()
        expandImageView.rotation = 0f
        isExpanded = false
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * Unit labels are set first, and each unit-dependent getter gets the same unitSystem, so
     * labels and numbers follow one system. Day and days to stress use formatInt; every other
     * value uses format2Digits.
     */
    fun setData(fieldDecision: FieldDecision, unitSystem: RenraRenApplication.unitSystemSettings) {
        setupMeasurementUnits(unitSystem)
        titleView.text = fieldDecision.fieldName
        setColorByIndex(fieldDecision.color)
        areaView.text = fieldDecision.getArea(unitSystem).format2Digits()
        dateView.text = DateTimeUtil.extractMonthDayYearFromDateTime(fieldDecision.date)
        dayView.text = fieldDecision.day.formatInt()
        daysToStressView.text = fieldDecision.daysToStress.formatInt()
        stressIndexView.text = fieldDecision.stressIndex.format2Digits()
        depletionView.text = fieldDecision.getAllowDepletion(unitSystem).format2Digits()
        percentageFcView.text = fieldDecision.fcPercentage.format2Digits()
        rootDepthView.text = fieldDecision.getRootDepth(unitSystem).format2Digits()
        irrigationView.text = fieldDecision.getLastSevenDaysIrrigation(unitSystem).format2Digits()
        rainfallView.text = fieldDecision.getLastSevenDaysRainfall(unitSystem).format2Digits()
        etcMaintView.text = fieldDecision.getNextSevenDaysEtcMaintain(unitSystem).format2Digits()
        etcSoilView.text = fieldDecision.getNextSevenDaysEtcSoil(unitSystem).format2Digits()
    }

    private fun setupMeasurementUnits(unitSystem: RenraRenApplication.unitSystemSettings) {
        // MeasurementUnitHelper gets true only for METRIC; every other setting is passed as false.
        val active = unitSystem == RenraRenApplication.unitSystemSettings.METRIC
        val util = MeasurementUnitHelper(active, context)
        textAreaUnit.text = "(${util.areaUnit})"

        // All six depth and water quantities share the distance unit, so one parenthesized string
        // is built and reused.
        val text = "(${util.distanceUnit})"
        textDepletionUnit.text = text
        textRootDepthUnit.text = text
        textIrrigationUnit.text = text
        textRainfallUnit.text = text
        textEtcMaintainUnit.text = text
        textEtcSoilUnit.text = text
    }

    /**
     * Maps indices 1 to 4 to fixed hex colors and any other index to gray, so 0 and 5 both give
     * "#cccccc". If parseColor rejects a string, it throws IllegalArgumentException, which is
     * caught so the background falls back to Color.GRAY.
     */
    fun setColorByIndex(colorIndex: Int) {
        val colorString = when (colorIndex) {
            1 -> COLOR_BLUE
            2 -> COLOR_GREEN
            // Only this branch changes text colors. The other branches leave the text as it is,
            // including a dark color set by an earlier call with 3 on the same view.
            3 -> {
                changeTextColor()
                COLOR_YELLOW
            }
            4 -> COLOR_RED
            else -> COLOR_GRAY
        }
        val color = try {
            Color.parseColor(colorString)
        } catch (e: IllegalArgumentException) {
            Color.GRAY
        }
        setBackgroundColor(color)
    }

    /**
     * Reaches the title and only the direct children of contentView. Child TextViews get the dark
     * text color, and any other child gets it as its background; views nested deeper are left
     * unchanged.
     */
    private fun changeTextColor() {
        val darkColor = ContextCompat.getColor(context, R.color.field_decision_dark_text)
        titleView.setTextColor(darkColor)
        if (contentView is ViewGroup) {
            for (i in 0 until contentView.childCount) {
                val view = contentView.getChildAt(i)
                if (view is TextView) {
                    view.setTextColor(darkColor)
                } else {
                    view.setBackgroundColor(darkColor)
                }
            }
        }
    }

    companion object {
        private const val COLOR_GREEN = "#a8cf45"
        private const val COLOR_YELLOW = "#e4b436"
        private const val COLOR_RED = "#f54d0c"
        private const val COLOR_BLUE = "#30a7cf"
        private const val COLOR_GRAY = "#cccccc"
    }
}
