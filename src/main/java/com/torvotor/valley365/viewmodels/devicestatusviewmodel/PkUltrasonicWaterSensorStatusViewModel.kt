/*
 * Shapes the status screen of PK analog water level sensors. It shows a water level value with its
 * unit, adds a carousel control when both analog channels are active, and fills status boxes with
 * the high and low triggers followed by relay boxes.
 */
package com.torvotor.valley365.viewmodels.devicestatusviewmodel

import android.content.Context
import android.view.View

import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class PkUltrasonicWaterSensorStatusViewModel(context: Context, unit: Unit) : SerialUnitStatusViewModel(context, unit) {
    override fun getPkSensorWaterLevelValueVisibility(): Int {
        return if((unit.isPkAnalog1 && unit.isPkAnalog2) || unit.isPkAnalog1 || unit.isPkAnalog2) View.VISIBLE else View.GONE
    }

    override fun getCarouselControlLayoutVisibility(): Int {
        return if(unit.isPkAnalog1 && unit.isPkAnalog2) View.VISIBLE else View.GONE
    }

    override fun getPkUltrasonicWaterLevelValue(): String {
        // The value and its inch or centimeter title are joined by a newline, so they render on
        // two lines.
        val wlVal = unit.getCropLinkPKUlTraSonicWaterLevelValue(configPkSensorVal)
        var unitString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toTitle(context)
        if (unit.shouldDisplayMetricUnits()) {
            unitString = RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER.toTitle(context)
        }
        return "$wlVal\n$unitString"
    }

    override fun getStatusBoxForIndex(index: Int): StatusBox {
        return when (index) {
            0 -> {
                highTriggerBox
            }
            1 -> {
                lowTriggerBox
            }
            // Relay on and off boxes fill slots 2 and 3 only when hasTimedCommands() is true.
            // Otherwise those slots, like any index beyond 3, return StatusBox(4).
            2 -> {
                if (hasTimedCommands()) relayOnBox else StatusBox(4)
            }
            3 -> {
                if (hasTimedCommands()) relayOffBox else StatusBox(4)
            }
            else -> {
                StatusBox(4)
            }
        }
    }
}
