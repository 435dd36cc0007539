/*
 * Shows one piece of scheduling equipment as a list row with a main layout and a fields layout
 * that slides in over it. setUnit(Unit) resets the field selection, and setUnit(Equipment) stores
 * the equipment and fills the main layout's two forecast rows from the first field. The arrows
 * step a wrapping index through the fields and refill both rows from the chosen field. The index
 * is held both here and, for scheduling units, in the unit's selectedFieldIndex, and
 * setSelectedFieldIndex keeps the two in step. The advance and close buttons animate the fields
 * layout in and out, and tapping the row hands the equipment to DetailViewActivity through its
 * static Data fields.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.DetailViewActivity
import com.torvotor.valley365.dataobjects.Equipment
import com.torvotor.valley365.dataobjects.Fields
import com.torvotor.valley365.dataobjects.SchedulingEquipmentUnit
import com.torvotor.valley365.extensions.format2Digits
import com.torvotor.valley365.utilities.DateTimeUtil

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitSystemSettings
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitTypeNumber
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout

import kotlin.math.roundToInt

/**
 * initOverviewSchedulingItem, run from init, touches the lazy views below, so the
 * scheduling_overview_row layout from initView must already be inside this view by then.
 */
open class SchedulingOverviewListItemView(context: Context, attrs: AttributeSet? = null) : OverviewListItem(context, attrs) {

    /**
     * Assigned by setUnit(Equipment). Every click handler reads it, so a tap that arrives before
     * that call throws UninitializedPropertyAccessException.
     */
    lateinit var equipments: Equipment
    /**
     * Position of the selected field in equipments.fields. Both setUnit overloads read it or reset
     * it to 0, and the arrows move it only through setSelectedFieldIndex.
     */
    var index: Int = 0
    lateinit var schedulingListener: SchedulingOverviewOverviewListItemListener

    var recyclerView: RecyclerView? = null
    /**
     * Chosen once in initView. setUnit, the arrows and createForecastView all read this copy, so a
     * later change to the preference reaches this item only if initView runs again.
     */
    lateinit var currentUnitSystem: unitSystemSettings

    /**
     * Each lookup runs on first access and is then cached, so it finds its view only after the row
     * layout has been inflated into this view.
     */
    val layoutClick: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.layout_scheduling) }
    val closeButton: ImageView by lazy { findViewById<ImageView>(R.id.close_button) }
    val rightClick: ImageView by lazy { findViewById<ImageView>(R.id.right) }
    val leftClick: ImageView by lazy { findViewById<ImageView>(R.id.left) }
    val mLayoutFields: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layout_fields) }
    val mLayoutMain: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.layout_fields_main) }
    val mForecastLayout: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.forecast) }
    val mTextName: TextView by lazy { findViewById<TextView>(R.id.name_label) }
    val mTextField: TextView by lazy { findViewById<TextView>(R.id.field_label) }
    val mTextForecastDateTime: TextView by lazy { findViewById<TextView>(R.id.forecastDateTime) }
    val mTextFcPercentage: TextView by lazy { findViewById<TextView>(R.id.fcPercentage) }
    val mImageColor: ImageView by lazy { findViewById<ImageView>(R.id.imageColor) }
    val mIrrigationDepth: TextView by lazy { findViewById<TextView>(R.id.irrigationDepth) }
    val mTextForecastDateTime2: TextView by lazy { findViewById<TextView>(R.id.forecastDateTime2) }
    val mTextFcPercentage2: TextView by lazy { findViewById<TextView>(R.id.fcPercentage2) }
    val mImageColor2: ImageView by lazy { findViewById<ImageView>(R.id.imageColor2) }
    val mIrrigationDepth2: TextView by lazy { findViewById<TextView>(R.id.irrigationDepth2) }

    init {
        initOverviewSchedulingItem()
    }

    /**
     * The layout is inflated with this view as root, which is what makes the findViewById lookups
     * in the lazy fields succeed.
     */
    override fun initView() {
        View.inflate(context, net.renraren.wagnetmobile.R.layout.scheduling_overview_row, this)

        // A missing "usesMetricUnits" key reads as false, so the default is ImperialUS.
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        if (sharedPref.getBoolean("usesMetricUnits", false)) {
            currentUnitSystem = unitSystemSettings.METRIC
        } else {
            currentUnitSystem = unitSystemSettings.ImperialUS
        }
    }

    /**
     * The main layout starts shown and the fields layout hidden. INVISIBLE keeps the fields
     * layout's space, so showing it later does not reflow the row.
     */
    open fun initOverviewSchedulingItem() {

        mLayoutMain.visibility = View.VISIBLE
        mLayoutFields.visibility = View.INVISIBLE

        rightClick.setOnClickListener {
            arrowRightClick()
        }
        leftClick.setOnClickListener {
            arrowLeftClick()
        }

        // Passes the current equipments object, which setUnit(Equipment) must have assigned before
        // this tap.
        advanceButton.setOnClickListener {
            advancePage(equipments)
             }

        closeButton.setOnClickListener {
            closePage()
        }

        layoutClick.setOnClickListener {
            // The tapped card's unit becomes the current unit, as a tapped unit does: the detail's
            // graphs read the current unit when a graph's data group changes.
            (context.applicationContext as RenraRenApplication).setCurrentUnit(thisUnit.identifier)
            selectEquipment(equipments)
        }
    }

    /**
     * Resets the selection to the first field both here and, for scheduling units, on the unit
     * itself. A reused row therefore never carries an index from its previous unit into the next
     * setUnit(Equipment).
     */
    override fun setUnit(unit: Unit) {
        thisUnit = unit
        if (thisUnit.unitType == unitTypeNumber.SCHEDULING_UNIT_TYPE) {
            (thisUnit as SchedulingEquipmentUnit).selectedFieldIndex = 0
        }
        index = 0
    }

    /**
     * Fills the main layout. The top row always shows field 0 with its first forecast, and the
     * second row shows that field's next forecast.
     */
    open fun setUnit(equipment: Equipment) {

        equipments = equipment
        var fields = equipments.fields

        // Without rounding, the background resource is also cleared, so no squared-off background
        // shows behind the unrounded frame.
        if (roundBGCorners) {
            roundedFrameLayout.cornersToRound = RoundedFrameLayout.CornersToRound.All
            roundedFrameLayout.invalidate()
        } else {
            roundedFrameLayout.cornersToRound = RoundedFrameLayout.CornersToRound.None
            backgroundLayout.setBackgroundResource(0)
            roundedFrameLayout.invalidate()
        }

        // With 0 or 1 field there is nothing to step through, so both arrows are hidden. INVISIBLE
        // views get no taps.
        if(equipment.fields.size  < 2) {
            leftClick.visibility = INVISIBLE
            rightClick.visibility = INVISIBLE
        } else {
            leftClick.visibility = View.VISIBLE
            rightClick.visibility = View.VISIBLE
        }

        // With no fields and index 0 this is skipped, so the top row is not touched. Otherwise
        // field 0 is read whatever the index is, and it needs at least one forecast.
        if (equipment.fields.size != index) {
            mTextName.text = equipment.name
            mTextField.text = equipment.fields[0].name
            mTextForecastDateTime.text = DateTimeUtil.extractMonthAndDay(equipment.fields[0].foreCast[0].forecastDateTimeString)
            // Uses Double.toString, so 44.6 shows as "44.6%", while the second row goes through
            // setPercentage and shows 45.
            mTextFcPercentage.text = equipment.fields[0].foreCast[0].fcPercentage.toString() + "%"
            val irrigationDepth = equipment.fields[0].foreCast[0].irrigationDepth
            // Only the metric system shows the stored value as it is. Every other system
            // multiplies it by MILLIMETER2INCH.
            mIrrigationDepth.text = (if (currentUnitSystem != unitSystemSettings.METRIC) {
                irrigationDepth * RenraRenApplication.MILLIMETER2INCH
            } else {
                irrigationDepth
            }).format2Digits()
            // Colors 1 to 4 map to blue, green, yellow and red. Any other value leaves the
            // previous image in place, unlike setIrrigationStatus, which falls back to blue.
            if (equipment.fields[0].foreCast[0].color == 1) {
                mImageColor.setImageResource(R.drawable.forecast_blue)
            } else if (equipment.fields[0].foreCast[0].color == 2) {
                mImageColor.setImageResource(R.drawable.forecast_green)
            } else if (equipment.fields[0].foreCast[0].color == 3) {
                mImageColor.setImageResource(R.drawable.forecast_yellow)
            } else if (equipment.fields[0].foreCast[0].color == 4) {
                mImageColor.setImageResource(R.drawable.forecast_red)
            }
        }
        // With exactly one forecast the second row repeats forecast 0. With two or more it shows
        // forecast 1. With no fields or no forecasts the second row keeps its old values.
        if (fields.isNotEmpty() && fields[0].foreCast.size == 1) {

            setIrrigationStatus(fields[0].foreCast[0].color)
            setIrrigationDepth(fields[0].foreCast[0].irrigationDepth, currentUnitSystem)
            setPercentage(fields[0].foreCast[0].fcPercentage)
            setDate(DateTimeUtil.extractMonthAndDay(fields[0].foreCast[0].forecastDateTimeString))

        } else {
            if (fields.isNotEmpty() && fields[0].foreCast.size > 1) {

                setIrrigationStatus(fields[0].foreCast[1].color)
                setIrrigationDepth(fields[0].foreCast[1].irrigationDepth, currentUnitSystem)
                setPercentage(fields[0].foreCast[1].fcPercentage)
                setDate(DateTimeUtil.extractMonthAndDay(fields[0].foreCast[1].forecastDateTimeString))
            }

        }

        // Must come after thisUnit was set by setUnit(Unit), because it hands that unit to the
        // glance graphic.
        setupGlanceGraphic()

    }

    /**
     * The arrow handlers only call invalidate, so they depend on the unit object handed over here.
     */
    override fun setupGlanceGraphic() {
        glanceGraphicView.thisUnit = thisUnit
        glanceGraphicView.invalidate()
    }

    fun setDate(monthDay: String) {
      mTextForecastDateTime2.text = monthDay
    }

    /**
     * Defaults to METRIC, so a caller that passes no system gets the value unconverted.
     */
    fun setIrrigationDepth(irrigationDepth: Double, unitSystem: unitSystemSettings = unitSystemSettings.METRIC) {
        if (unitSystem == unitSystemSettings.METRIC) {
            mIrrigationDepth2.text = irrigationDepth.format2Digits()
        } else {
            mIrrigationDepth2.text = (irrigationDepth * RenraRenApplication.MILLIMETER2INCH).format2Digits()
        }

    }

    /**
     * Rounds to the nearest whole number before formatting: 44.5 becomes 45 and 44.4 becomes 44.
     * roundToInt throws on NaN.
     */
    fun setPercentage(percentage: Double) {
       mTextFcPercentage2.text =  context.getString(R.string.percentage_value, percentage.roundToInt())
    }

    /**
     * Levels 1 to 4 pick blue, green, yellow or red. Any other level, including 0, shows blue.
     */
    fun setIrrigationStatus(level: Int) {

        mImageColor2.run {
            val image = when (level) {
                1 -> R.drawable.forecast_blue
                2 -> R.drawable.forecast_green
                3 -> R.drawable.forecast_yellow
                4 -> R.drawable.forecast_red
                else -> R.drawable.forecast_blue
            }
            setImageResource(image)
        }
    }

    /**
     * Moves forward and wraps around. With 3 fields, index 2 goes to 0, and an out-of-range index
     * equal to the size also restarts at 0. The selected field needs at least one forecast.
     */
    open fun arrowRightClick() {
        if (equipments.fields.size == index) {
            setSelectedFieldIndex(0)


        } else if (index >= equipments.fields.size - 1) {
            setSelectedFieldIndex(0)

        } else {
            setSelectedFieldIndex(index + 1)

        }

        // Unlike setUnit, the top row now follows the new index, and that field needs at least one
        // forecast.
        mTextField.text = equipments.fields[index].name
        mTextForecastDateTime.text = DateTimeUtil.extractMonthAndDay(equipments.fields[index].foreCast[0].forecastDateTimeString)
        mTextFcPercentage.text = equipments.fields[index].foreCast[0].fcPercentage.toString() + "%"
        mIrrigationDepth.text = (equipments.fields[index].foreCast[0].irrigationDepth *
                if (currentUnitSystem != unitSystemSettings.METRIC) RenraRenApplication.MILLIMETER2INCH else 1.0).format2Digits()
        if (equipments.fields[index].foreCast[0].color == 1) {
            mImageColor.setImageResource(R.drawable.forecast_blue)
        } else if (equipments.fields[index].foreCast[0].color == 2) {
            mImageColor.setImageResource(R.drawable.forecast_green)
        } else if (equipments.fields[index].foreCast[0].color == 3) {
            mImageColor.setImageResource(R.drawable.forecast_yellow)
        } else if (equipments.fields[index].foreCast[0].color == 4) {
            mImageColor.setImageResource(R.drawable.forecast_red)
        }


        // As in setUnit, the second row falls back to the only forecast when there is no next one.
        val nextIndex = if (equipments.fields[index].foreCast.size > 1) 1 else 0
        setIrrigationStatus(equipments.fields[index].foreCast[nextIndex].color)
        setIrrigationDepth(equipments.fields[index].foreCast[nextIndex].irrigationDepth, currentUnitSystem)
        setPercentage(equipments.fields[index].foreCast[nextIndex].fcPercentage)
        setDate(DateTimeUtil.extractMonthAndDay(equipments.fields[index].foreCast[nextIndex].forecastDateTimeString))

        // Only a redraw is requested. The unit's selectedFieldIndex was already updated by
        // setSelectedFieldIndex.
        glanceGraphicView.invalidate()

    }

    /**
     * Moves back and wraps. With 3 fields, index 0 goes to 2 and index 2 goes to 1. An index equal
     * to the size restarts at 0, not at the last field.
     */
    open fun arrowLeftClick() {

        if (equipments.fields.size == index) {
            setSelectedFieldIndex(0)


        } else if (index <= 0) {
            // Also catches a negative index. With an empty field list this would give -1.
            setSelectedFieldIndex(equipments.fields.size -1)

        } else {
            setSelectedFieldIndex(index -1)

        }

        mTextField.text = equipments.fields[index].name
        mTextForecastDateTime.text = DateTimeUtil.extractMonthAndDay(equipments.fields[index].foreCast[0].forecastDateTimeString)
        mTextFcPercentage.text = equipments.fields[index].foreCast[0].fcPercentage.toString() + "%"
        mIrrigationDepth.text = (equipments.fields[index].foreCast[0].irrigationDepth *
                if (currentUnitSystem != unitSystemSettings.METRIC) RenraRenApplication.MILLIMETER2INCH else 1.0).format2Digits()
        if (equipments.fields[index].foreCast[0].color == 1) {
            mImageColor.setImageResource(R.drawable.forecast_blue)
        } else if (equipments.fields[index].foreCast[0].color == 2) {
            mImageColor.setImageResource(R.drawable.forecast_green)
        } else if (equipments.fields[index].foreCast[0].color == 3) {
            mImageColor.setImageResource(R.drawable.forecast_yellow)
        } else if (equipments.fields[index].foreCast[0].color == 4) {
            mImageColor.setImageResource(R.drawable.forecast_red)
        }

        // As in setUnit, the second row falls back to the only forecast when there is no next one.
        val nextIndex = if (equipments.fields[index].foreCast.size > 1) 1 else 0
        setIrrigationStatus(equipments.fields[index].foreCast[nextIndex].color)
        setIrrigationDepth(equipments.fields[index].foreCast[nextIndex].irrigationDepth, currentUnitSystem)
        setPercentage(equipments.fields[index].foreCast[nextIndex].fcPercentage)
        setDate(DateTimeUtil.extractMonthAndDay(equipments.fields[index].foreCast[nextIndex].forecastDateTimeString))

        glanceGraphicView.invalidate()
    }

    /**
     * The cast runs only after the unitType check, so other unit types keep just the local index.
     */
    fun setSelectedFieldIndex(_index: Int) {
            index = _index
        if (thisUnit.unitType == unitTypeNumber.SCHEDULING_UNIT_TYPE) {
            (thisUnit as SchedulingEquipmentUnit).selectedFieldIndex = _index
        }
    }

    /**
     * An equipment with no fields opens nothing.
     */
    fun selectEquipment(equipment: Equipment) {
        if(equipment.fields.isNotEmpty()) {
            // The equipment reaches the detail screen through static fields, not through the
            // intent. The two lists are reset to null so values set for a previous equipment are
            // not kept alongside this one.
            DetailViewActivity.Data.equipment = equipment
            DetailViewActivity.Data.fieldDecisionList = null
            DetailViewActivity.Data.rootZoneList = null
            // Only this boolean extra goes into the intent itself.
            val intent = Intent(context, DetailViewActivity::class.java).apply {
                putExtra("useCustomLayout", true)
            }
            context.startActivity(intent)
        }
    }

     /**
      * The fields layout is made visible before the empty check. With no fields it appears without
      * animation and the main layout stays shown.
      */
     fun advancePage(equipmentSelected: Equipment) {
        mLayoutFields.visibility = View.VISIBLE

        if (equipmentSelected.fields.isNotEmpty()) {
            val fields = equipmentSelected.fields[0]
            setupViewToBeDisplayed(mLayoutFields)
            // The main layout is hidden only when the show animation ends, so it stays visible
            // underneath while the fields layout moves in.
            AnimationUtils.loadAnimation(context, R.anim.show_overview_page).run {
                setAnimationListener(object: Animation.AnimationListener{
                    override fun onAnimationStart(animation: Animation) {

                    }

                    // Fills the forecast container from equipmentSelected's fields at the current
                    // index, after the animation has finished.
                    override fun onAnimationEnd(animation: Animation) {
                        setViewToBeDismissed(equipmentSelected)
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }
                })
                mLayoutFields.startAnimation(this)
            }
        }


    }

    /**
     * Raises the view in its parent's child order, so it draws over its siblings while it
     * animates.
     */
    fun setupViewToBeDisplayed(thisView: LinearLayout) {
        thisView.parent.bringChildToFront(thisView)
    }

    /**
     * The main layout is shown first so it is already underneath while the fields layout animates
     * away.
     */
    fun closePage() {

        mLayoutMain.visibility = View.VISIBLE

        setupViewToBeDisplayed(mLayoutFields)
        AnimationUtils.loadAnimation(context, R.anim.hide_overview_page).run {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                // The fields layout is hidden only after the hide animation ends. Hiding it
                // earlier would cut the animation short.
                override fun onAnimationEnd(animation: Animation) {
                    setViewToBeDismiss()
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            mLayoutFields.startAnimation(this)
        }


    }

    fun setViewToBeDismiss() {
        mLayoutFields.visibility = View.INVISIBLE
    }

    /**
     * Runs at the end of the show animation. It hides the main layout and then rebuilds the
     * forecast views for the selected field.
     */
    fun setViewToBeDismissed(equipmentSelected: Equipment) {
        mLayoutMain.visibility = View.INVISIBLE
        createForecastView(equipmentSelected.fields, equipmentSelected)
    }

    // Fills each status view of the inflated layout with the matching forecast of the selected field
    fun createForecastView(field: List<Fields>, equipmentSelected: Equipment) : View {

            // Fills the container with the selected field's forecasts. field[index] needs the
            // class's index to be within the list.
            val unitSystem = currentUnitSystem
            // With a non-null root, View.inflate attaches the new layout to mForecastLayout and
            // returns that root. The lookups below therefore search the whole container, which is
            // emptied first so it holds only this copy.
            mForecastLayout.removeAllViews()
            val v = View.inflate(context, R.layout.view_field_scheduling, mForecastLayout)

            v.findViewById<TextView>(R.id.text_name_field_scheduling).text = equipmentSelected.name

            v.findViewById<TextView>(R.id.text_name_field_scheduling2).text = field[index].name

            val layout = v.findViewById<LinearLayout>(R.id.forecast_status_view)
             // Only direct children of forecast_status_view that are
             // IrrigationSchedulingStatusView are kept. Other children take up no forecast
             // position.
             val markerViewArray = (0 until layout.childCount).map {layout.getChildAt(it) }
                    .filter { it is IrrigationSchedulingStatusView }

            markerViewArray.forEachIndexed { index, view ->
                if (index < field[this.index].foreCast.size)
                    (view as IrrigationSchedulingStatusView).run {
                        // Status view i receives forecast i of the selected field, in the unit
                        // system captured above.
                        setIrrigationStatus(field[this@SchedulingOverviewListItemView.index].foreCast[index].color)
                        setIrrigationDepth(field[this@SchedulingOverviewListItemView.index].foreCast[index].irrigationDepth, unitSystem)
                        setPercentage(field[this@SchedulingOverviewListItemView.index].foreCast[index].fcPercentage)
                        setDate(DateTimeUtil.extractMonthAndDay(field[this@SchedulingOverviewListItemView.index].foreCast[index].forecastDateTimeString))
                    }
            }


         // Returns mForecastLayout itself. setViewToBeDismissed does not use the result.
         return v
    }


    /**
     * Callbacks receive the item view itself as caller, so a listener can read its equipments and
     * index.
     */
    interface SchedulingOverviewOverviewListItemListener {
        fun onViewClick(caller: SchedulingOverviewListItemView)
    }

}
