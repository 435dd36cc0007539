/*
 * Chooses the status view model for a unit by testing its type flags in a fixed order, and the
 * first match wins. Pivot controllers never reach the serial checks. Serial units with no specific
 * flag get SensorsStatusViewModel, and every other unit gets the base DeviceStatusViewModel.
 */
package com.torvotor.valley365.viewmodels.devicestatusviewmodel

import android.content.Context

import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit

class DeviceStatusViewModelFactory {
    companion object {

        @JvmStatic
        fun getViewModelForUnit(context: Context, unit: Unit): DeviceStatusViewModel {
            if (unit.isPivotController) {
                return PivotStatusViewModel(context, unit)
            } else if (unit.isSerialUnit) {
                // The cast also smart-casts unit for the later flag checks, so the order settles
                // overlaps: a solar device that also has BTFlag still gets SolarStatusViewModel,
                // and BTFlag wins over SMFlag.
                if ((unit as SerialUnit).isSolarDevice) {
                    return SolarStatusViewModel(context, unit)
                } else if (unit.isValleyPumpController) {
                    return PumpStatusViewModel(context, unit)
                } else if (unit.isPkAnalog1 || unit.isPkAnalog2) {
                    return PkUltrasonicWaterSensorStatusViewModel(context, unit)
                } else if (unit.BTFlag) {
                    return GrainBinStatusViewModel(context, unit)
                } else if (unit.SMFlag) {
                    return SoilProbeStatusViewModel(context, unit)
                } else if (unit.tankFlag) {
                    return TankStatusViewModel(context, unit)
                } else if (unit.WAFlag) {
                    return WeightedAverageStatusViewModel(context, unit)
                }
                return SensorsStatusViewModel(context, unit)
            }
            return DeviceStatusViewModel(context, unit)
        }
    }
}
