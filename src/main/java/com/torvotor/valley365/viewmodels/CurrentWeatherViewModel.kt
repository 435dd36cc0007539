package com.torvotor.valley365.viewmodels

/**
 * Class to create a CurrentWeatherViewModel object with date, temperature, humidity, wind,
 * radiation and rainfall properties.
 */
class CurrentWeatherViewModel(
    val date: String, val temperature: Double, val maxTemperature: Double,
    val minTemperature: Double,val humidity : Double, val wind: Double, val radiation: Double, val rainfall: Double)
