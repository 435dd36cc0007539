/*
 * Carries one day of weather forecast for a farm and its region, parsed by Gson, whose
 * SerializedName keys map the JSON's underscored names onto camelCase properties.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields without calling the constructor, so a numeric key missing from the JSON
 * leaves that value at 0.
 */
data class WeatherForecastData(

    @SerializedName("farm_ID")
    val farmId: Int,

    @SerializedName("farm_Name")
    val farmName: String,

    @SerializedName("region_ID")
    val regionId: Int,

    @SerializedName("region_Name")
    val regionName: String,

    @SerializedName("region_Main")
    val regionMain: Int,

    @SerializedName("date")
    val date: String,

    @SerializedName("temperature_Min")
    val temperatureMin: Double,

    @SerializedName("temperature_Avg")
    val temperatureAvg: Double,

    @SerializedName("temperature_Max")
    val temperatureMax: Double,

    @SerializedName("air_Humidity")
    val humidity: Double,

    @SerializedName("wind_Speed")
    val windSpeed: Double,

    @SerializedName("radiation")
    val radiation: Double,

    @SerializedName("rainfall")
    val rainfall: Double,

    @SerializedName("rainfall_Probability")
    val rainfallProbability: Double
)
