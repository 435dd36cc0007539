/*
 * Gson-mapped record for one tire, holding its sensor, battery and tire-pressure status and detail
 * strings, its pressure and its location. Each @SerializedName ties a property to its snake_case
 * JSON key.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

data class TireData(
        @SerializedName("tire_num") val tireNumber: String,
        @SerializedName("sensor_status") val tireSensorStatus: String,
        @SerializedName("sensor_detail") val tireSensorDetail: String,
        @SerializedName("battery_status") val tireBatteryStatus: String,
        @SerializedName("battery_detail") val tireBatteryDetail: String,
        @SerializedName("tp_status") val tireTpStatus: String,
        @SerializedName("tp_detail") val tireTPDetail: String,
        @SerializedName("pressure") val tirePressure: String,
        @SerializedName("tire_location") val tireLocation: String
)
