/*
 * Holds one region's weather values for a date as parsed from JSON, and converts three of them for
 * display. Rainfall, wind speed and average temperature each have a getter that takes a unit
 * system setting and defaults to METRIC, so a call with no argument returns the stored field
 * unchanged. The other fields have no such getter and are read as stored.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

data class CurrentWeatherData(
    @SerializedName("iD_Region")
    val iD_Region: Int,
    @SerializedName("date")
    val date: String,
    @SerializedName("temperature_Min")
    val temperature_Min: Double,
    @SerializedName("temperature_Avg")
    val temperature_Avg: Double,
    @SerializedName("temperature_Max")
    val temperature_Max: Double,
    @SerializedName("air_Humidity")
    val air_Humidity: Double,
    @SerializedName("wind_Speed")
    val wind_Speed: Double,
    @SerializedName("radiation")
    val radiation: Double,
    @SerializedName("rainfall")
    val rainfall: Double
) {
    /**
     * Any setting other than METRIC multiplies the stored rainfall by MILLIMETER2INCH.
     */
    fun getRainfall(unitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC): Double =
        if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC) rainfall
        else rainfall * RenraRenApplication.MILLIMETER2INCH

    /**
     * Any setting other than METRIC multiplies the stored wind speed by MPS2MPH.
     */
    fun getWindSpeed(unitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC): Double =
        if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC) wind_Speed
        else wind_Speed * RenraRenApplication.MPS2MPH

    /**
     * Unlike the other two getters, the non-metric branch passes the value through the
     * CELSIUS2FAHRENHEIT function rather than multiplying it by a factor.
     */
    fun getTemperatureAvg(unitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC) =
        if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC) temperature_Avg
        else RenraRenApplication.CELSIUS2FAHRENHEIT(temperature_Avg)
}
