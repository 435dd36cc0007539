/*
 * Holds one sensor reading; hasData is true only when any value is positive, not zero or negative.
 */
package com.torvotor.valley365.dataobjects

class SoilSensorData(val soilMoisture: Double,
                     val temperature: Double,
                     val electricalConductivity: Double) {

    fun hasData(): Boolean {
        return soilMoisture > 0.0 || temperature > 0.0 || electricalConductivity > 0.0
    }
}
