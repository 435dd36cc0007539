/*
 * Converts one WeatherForecastData into a WeatherForecastViewModel by copying its fields one to
 * one and reshaping only the date.
 */
package com.torvotor.valley365.mappers

import com.torvotor.valley365.dataobjects.WeatherForecastData
import com.torvotor.valley365.utilities.DateTimeUtil
import com.torvotor.valley365.viewmodels.WeatherForecastViewModel

object WeatherForecastMapper {
    fun mapToViewModel(data: WeatherForecastData): WeatherForecastViewModel {
        // Average temperature becomes the view model's temperature and windSpeed becomes wind;
        // only the date passes through DateTimeUtil.extractMonthDayFromDateTime.
        return WeatherForecastViewModel(
            date = DateTimeUtil.extractMonthDayFromDateTime(data.date),
            temperature = data.temperatureAvg,
            maxTemperature = data.temperatureMax,
            minTemperature = data.temperatureMin,
            radiation = data.radiation,
            humidity = data.humidity,
            rainfall = data.rainfall,
            wind = data.windSpeed
        )
    }
}
