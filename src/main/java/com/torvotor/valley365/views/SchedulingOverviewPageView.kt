/*
 * Shows one field of a scheduling unit: the equipment name, the field name and a row of forecast
 * status views filled from the field's forecast entries. Irrigation depths are given in the unit
 * system chosen by the "usesMetricUnits" preference. Construction inflates the layout and reads
 * that preference through initView. setUnit must then be called to fill the labels and status
 * views; in tablet sizing it hides the two name labels.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.torvotor.valley365.dataobjects.Fields
import com.torvotor.valley365.dataobjects.SchedulingEquipmentUnit
import com.torvotor.valley365.utilities.DateTimeUtil
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

open class SchedulingOverviewPageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    var sizeForTablet = false

    /**
     * Clears existing children first, so calling it again, as the two-argument constructor does,
     * replaces the inflated layout instead of stacking a second copy.
     */
    open fun initView() {
        removeAllViews()
        View.inflate(context, R.layout.view_field_scheduling, this)
        // Falls back to imperial when the preference has never been set.
        currentUnitSystem = if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("usesMetricUnits",false)) {
            RenraRenApplication.unitSystemSettings.METRIC
        } else {
            RenraRenApplication.unitSystemSettings.ImperialUS
        }
    }

    init {
        initView()
    }
    /**
     * this(context) already runs init and initView; the flag is set afterwards, and initView then
     * runs once more.
     */
    constructor(context: Context, sizeForTablet: Boolean) : this(context){
        this.sizeForTablet = sizeForTablet
        initView()
    }

    open fun setUnit(unit: SchedulingEquipmentUnit, fieldIndex: Int) {
        thisUnit = unit
        val equipmentName = findViewById<TextView>(R.id.text_name_field_scheduling)
        val fieldName = findViewById<TextView>(R.id.text_name_field_scheduling2)
        // A null equipment gives an empty name.
        val equipmentNameString = if (thisUnit.equipment != null) thisUnit.equipment?.name!! else ""
        equipmentName.text = equipmentNameString
        var fieldNameString = ""
        if(thisUnit.equipment?.fields !=null && (thisUnit.equipment?.fields?.isNotEmpty() == true)){
            val fieldsList = thisUnit.equipment?.fields?.size ?: 0
            // An index past the end falls back to field 0: with 2 fields, fieldIndex 5 shows field
            // 0.
            val field: Fields = thisUnit.equipment?.fields!![if(fieldIndex >= fieldsList) 0 else fieldIndex]
            fieldNameString = field.name
            val forecastStatusLayout = findViewById<LinearLayout>(R.id.forecast_status_view)
            // Status views are taken in child order, skipping children of other types, and the
            // k-th one shows the k-th forecast entry.
            val statusViews = (0 until forecastStatusLayout.childCount)
                .map { forecastStatusLayout.getChildAt(it) }
                .filterIsInstance<IrrigationSchedulingStatusView>()

            statusViews.forEachIndexed { index, statusView ->
                if (index < field.foreCast.size) {
                    statusView.setIrrigationStatus(field.foreCast[index].color)
                    statusView.setIrrigationDepth(field.foreCast[index].irrigationDepth, currentUnitSystem)
                    statusView.setPercentage(field.foreCast[index].fcPercentage)
                    statusView.setDate(DateTimeUtil.extractMonthAndDay(field.foreCast[index].forecastDateTimeString))
                }
            }
        }
        fieldName.text = fieldNameString
        // Tablet sizing removes both labels from the layout with GONE after their text has been
        // set.
        if(sizeForTablet){
            equipmentName.visibility = View.GONE
            fieldName.visibility = View.GONE
        }
    }

    /**
     * Set by initView from init; as a lateinit with no initializer, declaring it after the init
     * block does not reset it.
     */
    lateinit var currentUnitSystem: RenraRenApplication.unitSystemSettings
    /**
     * Assigned only in setUnit; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var thisUnit: SchedulingEquipmentUnit
}
