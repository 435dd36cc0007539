/*
 * Shows a title and a sensor glance list built from displayData. Assigning title or displayData
 * reruns setupView, which pushes both values into the inflated views.
 */
package com.torvotor.valley365.views.widget_views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import java.util.ArrayList
import java.util.HashMap

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.views.UnitSensorsGlanceView
import net.renraren.wagnetmobile.views.widget_views.WidgetView

class SensorsGlanceWidgetView : WidgetView {

    /**
     * The lookup runs on first access, which is setupView after initView has inflated the layout.
     */
    val titleLabel: TextView by lazy {
        findViewById<TextView>(R.id.title_label)
    }

    val unitSensorsGlanceView: UnitSensorsGlanceView by lazy {
        findViewById<UnitSensorsGlanceView>(R.id.unit_sensors_glance_view)
    }

    var title: String = ""
        set(value) {
            field = value
            setupView()
        }

    /**
     * Each map is one entry passed through to UnitSensorsGlanceView. Only assigning a new list
     * runs the setter and refreshes the view; changing the current list in place does not.
     */
    var displayData = ArrayList<HashMap<String, String>>()
        set(value) {
            field = value
            setupView()
        }

    constructor(context: Context) : super(context) {
        initView(getContext())
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(getContext())
    }

    override fun initView(context: Context) {
        super.initView(context)
        layoutResourceID = R.layout.view_sensors_glance_widget
        View.inflate(context, layoutResourceID, this)
        setupView()
    }

    fun setupView() {
        titleLabel.setText(title)
        unitSensorsGlanceView.showDetailText = true
        unitSensorsGlanceView.unitCanSetDisplay = false
        unitSensorsGlanceView.setupSensorViewsForDisplayData(displayData, 8)
    }
}
