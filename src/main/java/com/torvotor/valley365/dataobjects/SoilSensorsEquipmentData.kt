/*
 * Holds one soil reading record: a date string, a time string and moisture, temperature and
 * conductivity values for each of nine sensors, keyed in JSON by Gson @SerializedName names. The
 * date property parses the two strings through DateTimeUtil. getSoilSensorData picks one sensor's
 * three values by number. It serializes the whole object back into a Gson JSON tree and looks up
 * keys built from that number, so those keys must match the annotation strings exactly.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.torvotor.valley365.utilities.DateTimeUtil
import java.util.Date

/**
 * Each sensor has three Double fields, and there are nine such groups; MAX_SENSOR must stay equal
 * to that count, because getSoilSensorData builds keys only for numbers up to it.
 */
class SoilSensorsEquipmentData(
        @SerializedName("equipment_ID")
        val equipmentID: Int,
        @SerializedName("equipment_Type_ID")
        val equipmentTypeID: Int,
        @SerializedName("reading_Date")
        val readingDate: String,
        @SerializedName("reading_Time")
        val readingTime: String,
        @SerializedName("sensor_1_Soil_Moisture")
        val sensor1SoilMoisture: Double,
        @SerializedName("sensor_1_Temperature")
        val sensor1Temperature: Double,
        @SerializedName("sensor_1_Electrical_Conductivity")
        val sensor1ElectricalConductivity: Double,
        @SerializedName("sensor_2_Soil_Moisture")
        val sensor2SoilMoisture: Double,
        @SerializedName("sensor_2_Temperature")
        val sensor2Temperature: Double,
        @SerializedName("sensor_2_Electrical_Conductivity")
        val sensor2ElectricalConductivity: Double,
        @SerializedName("sensor_3_Soil_Moisture")
        val sensor3SoilMoisture: Double,
        @SerializedName("sensor_3_Temperature")
        val sensor3Temperature: Double,
        @SerializedName("sensor_3_Electrical_Conductivity")
        val sensor3ElectricalConductivity: Double,
        @SerializedName("sensor_4_Soil_Moisture")
        val sensor4SoilMoisture: Double,
        @SerializedName("sensor_4_Temperature")
        val sensor4Temperature: Double,
        @SerializedName("sensor_4_Electrical_Conductivity")
        val sensor4ElectricalConductivity: Double,
        @SerializedName("sensor_5_Soil_Moisture")
        val sensor5SoilMoisture: Double,
        @SerializedName("sensor_5_Temperature")
        val sensor5Temperature: Double,
        @SerializedName("sensor_5_Electrical_Conductivity")
        val sensor5ElectricalConductivity: Double,
        @SerializedName("sensor_6_Soil_Moisture")
        val sensor6SoilMoisture: Double,
        @SerializedName("sensor_6_Temperature")
        val sensor6Temperature: Double,
        @SerializedName("sensor_6_Electrical_Conductivity")
        val sensor6ElectricalConductivity: Double,
        @SerializedName("sensor_7_Soil_Moisture")
        val sensor7SoilMoisture: Double,
        @SerializedName("sensor_7_Temperature")
        val sensor7Temperature: Double,
        @SerializedName("sensor_7_Electrical_Conductivity")
        val sensor7ElectricalConductivity: Double,
        @SerializedName("sensor_8_Soil_Moisture")
        val sensor8SoilMoisture: Double,
        @SerializedName("sensor_8_Temperature")
        val sensor8Temperature: Double,
        @SerializedName("sensor_8_Electrical_Conductivity")
        val sensor8ElectricalConductivity: Double,
        @SerializedName("sensor_9_Soil_Moisture")
        val sensor9SoilMoisture: Double,
        @SerializedName("sensor_9_Temperature")
        val sensor9Temperature: Double,
        @SerializedName("sensor_9_Electrical_Conductivity")
        val sensor9ElectricalConductivity: Double
){
    // Fixed at MAX_SENSOR for every instance, whatever values the record holds.
    val numSensors: Int = MAX_SENSOR
    // The getter re-parses readingDate and readingTime on every access; nothing is cached.
    val date: Date
        get() = DateTimeUtil.convertStringToDate(readingDate, readingTime)

    // Sensor numbers start at 1, so 1 to 9 are valid; 0 or 10 returns null before any JSON work.
    fun getSoilSensorData(sensorNumber: Int): SoilSensorData? {
        if (sensorNumber < 1 || sensorNumber > MAX_SENSOR) {
            return null
        }
        // Reads the chosen sensor's values through their serialized field names
        val gson = Gson()
        // The whole object is serialized on each call, so reading all nine sensors builds the tree
        // nine times.
        val jsonTree = gson.toJsonTree(this)
        val jsonObject = jsonTree.asJsonObject
        // For sensorNumber 3 the key is "sensor_3_Soil_Moisture"; if a key is absent, get returns
        // null and asDouble throws.
        val soilMoisture = jsonObject["sensor_" + sensorNumber + "_Soil_Moisture"].asDouble
        val temp = jsonObject["sensor_" + sensorNumber + "_Temperature"].asDouble
        val ec = jsonObject["sensor_" + sensorNumber + "_Electrical_Conductivity"].asDouble
        // The values are passed in the order moisture, temperature, conductivity.
        return SoilSensorData(soilMoisture, temp, ec)
    }

    companion object {
        /**
         * Used both as the upper bound of the range check and as numSensors.
         */
        const val MAX_SENSOR = 9
    }
}
