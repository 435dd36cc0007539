/*
 * Holds one soil layer's values as read-only properties: two moisture strings and five numeric
 * fields.
 */
package com.torvotor.valley365.dataobjects

class SoilLayerData(val soilMoistureBySensor: String,
                    val soilMoisture: String,
                    val twc: Double,
                    val availableWater: Double,
                    val ks: Double,
                    val bd: Double,
                    val depth: Double)
