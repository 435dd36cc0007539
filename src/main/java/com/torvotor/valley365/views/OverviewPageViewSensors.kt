package com.torvotor.valley365.views

import android.content.Context
import android.util.AttributeSet
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.views.UnitSensorsGlanceView

class OverviewPageViewSensors @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OverviewPageView(context, attrs, defStyleAttr) {

    val unitSensorsGlanceView: UnitSensorsGlanceView by lazy {
        findViewById<UnitSensorsGlanceView>(R.id.unit_sensors_glance_view)
    }

    /**
     * Re-inflates with the sensors grid layout, since init ran while sizeForTablet was false.
     */
    constructor(context: Context, sizeForTablet: Boolean) : this(context) {
        this.sizeForTablet = sizeForTablet
        initView()
    }

    /**
     * Passes an offset of 0 and the list height from the dimension resources.
     */
    fun setUnit(unit: Unit, columns: Int) {
        super.setUnit(unit)
        setUnit(unit, columns, 0)
    }


    fun setUnit(unit: Unit, columns: Int, sensorOffset: Int) {
        super.setUnit(unit)
        // The dimension is in pixels and truncated to an Int.
        unitSensorsGlanceView.setupSensorOnlyViewsForUnit(
            thisUnit,
            columns,
            context.resources.getDimension(R.dimen.overview_page_view_sensors_list_height)
                .toInt(), sensorOffset
        )
    }

    /**
     * Sets the unit and sets up the sensor views to fit the given height minus the
     * top and bottom margins of the sensors glance view. Solar devices are skipped.
     *
     * @param unit The device for this view.
     * @param columns The number of columns for the sensors grid.
     * @param sensorOffset An offset for sensor display configuration.
     * @param height The total height available for the view, adjusted for margins.
     */
    fun setUnit(unit: Unit, columns: Int, sensorOffset: Int, height: Int) {
        super.setUnit(unit)
        // The cast needs the glance view's params to be LinearLayout.LayoutParams. Any other type
        // throws ClassCastException.
        val sensorGlanceLayoutParams: LayoutParams =
            unitSensorsGlanceView.layoutParams as LayoutParams
        val topMargin: Int = sensorGlanceLayoutParams.topMargin
        val bottomMargin: Int = sensorGlanceLayoutParams.bottomMargin
        // For example, a height of 400 with margins of 8 and 12 leaves 380 for the sensors.
        val viewHeight = height - topMargin - bottomMargin
        // Solar devices are still stored by super.setUnit but get no sensor views.
        if (thisUnit.isSolarDevice) return
        unitSensorsGlanceView.setupSensorOnlyViewsForUnit(thisUnit, columns, viewHeight, sensorOffset)
    }

    override fun initView() {
        removeAllViews()
        if (sizeForTablet) {
            inflate(context, R.layout.view_overview_page_sensors_grid, this)
        } else {
            inflate(context, R.layout.view_overview_page_sensors_list, this)
        }
    }
}
