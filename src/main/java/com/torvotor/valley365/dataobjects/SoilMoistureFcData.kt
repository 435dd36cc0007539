package com.torvotor.valley365.dataobjects

/**
 * One day of the soil-moisture forecast of a field (SoilMoistureFCByField); read by Gson, so the
 * JSON names are the property names.
 */
data class SoilMoistureFcData(
    val date: String? = null,
    val irrigation: Double = 0.0,
    val irrigationExcess: Double = 0.0,
    val totalExcess: Double = 0.0,
    val deficit: Double = 0.0,
    val irrigationDepth: Double = 0.0,
    val minimumIrrigationDepth: Double = 0.0,
    val irrigationTime: Double = 0.0
)
