/*
 * Produces the tank status callout as a whole-number percentage read from the SerialUnit's analog
 * sensors.
 */
package com.torvotor.valley365.viewmodels.devicestatusviewmodel

import android.content.Context
import java.text.DecimalFormat
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class TankStatusViewModel(context: Context, unit: Unit) : SerialUnitStatusViewModel(context, unit) {

    /**
     * The level is read from the sensors whose input number matches the tank number.
     */
    override fun createStatusCalloutString(): String {
        val serialUnit = this.unit as SerialUnit
        val sensors = serialUnit.analogSensors
        // Stays 0.0 when no sensor qualifies, so the callout reads 0%. When several sensors
        // qualify, the last one in the list wins.
        var levelValue = 0.0
        for (sensor in sensors) {
            if (sensor != null && sensor.type != null && (sensor.inputNum == serialUnit.tankNum)) {
                // Tank monitor and R3D sensors hold the level at index 1, and the size check skips
                // sensors with fewer values.
                if (sensor.type === RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR || sensor.type === RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D) {
                    if (sensor.currentValues.size > 1) {
                        levelValue = sensor.currentValues[1]
                    }
                } else if (sensor.type === RenraRenApplication.analogSensorType.ANALOG_420_MA || sensor.type === RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK) {
                    // 4-20 mA sensors supply a level at index 3 only when their first optional
                    // value is 1.
                    if (sensor.optionalValues != null && sensor.optionalValues[0] == 1 && sensor.currentValues.size > 3) {
                        levelValue = sensor.currentValues[3]
                    }
                }
            }
        }
        return TANK_LEVEL_FORMAT.format(levelValue) + "%"
    }

    companion object {
        /**
         * Formats with no decimals and grouping, so 57.4 becomes 57 before the percent sign is
         * added.
         */
        private val TANK_LEVEL_FORMAT: DecimalFormat = DecimalFormat("#,##0")
    }
}
