/*
 * Keeps the status box row visible for solar units and sizes the sensor glance container from a
 * tablet or phone dimension chosen by the isTablet resource.
 */
package com.torvotor.valley365.viewmodels.devicestatusviewmodel

import android.content.Context
import android.view.View
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit

class SolarStatusViewModel(context: Context, unit: Unit) : SerialUnitStatusViewModel(context, unit) {
    override fun getStatusBoxViewVisibility(): Int =
         View.VISIBLE

    override fun getUnitSensorsGlanceViewContainerHeightParam(): Int {
        val resource =  if(context.resources.getBoolean(R.bool.isTablet)) {
            R.dimen.unit_sensor_glance_view_container_default_height_solar_tablet
        } else {
            R.dimen.unit_sensor_glance_view_container_default_height_solar_phone
        }
        // getDimension returns pixels as a float, and toInt truncates, so 180.75 becomes 180.
        return context.resources.getDimension(resource).toInt()
    }
}
