/*
 * Fills one weather forecast row. Unit labels come from a MeasurementUnitHelper, and values come
 * from the view model formatted by format1Digit. The unit system is fixed when the holder is
 * built, and the helper is created once per holder from it. Each bind looks up every TextView by
 * id again.
 */
package com.torvotor.valley365.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.extensions.format1Digit
import com.torvotor.valley365.utilities.MeasurementUnitHelper
import com.torvotor.valley365.viewmodels.WeatherForecastViewModel

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class WeatherForecastViewHolder(val view: View,
                                val unitSystem: RenraRenApplication.unitSystemSettings)
    : RecyclerView.ViewHolder(view) {

    /**
     * Only METRIC passes true. Every other unit system is treated as non-metric.
     */
    val measurementUnitHelper = MeasurementUnitHelper(unitSystem == RenraRenApplication.unitSystemSettings.METRIC,
            view.context)

    fun bindView(viewModel: WeatherForecastViewModel) {
        // The labels are rewritten on each bind, though they depend only on the fixed unit system.
        setupMeasurementUnits()
        view.findViewById<TextView>(R.id.text_weather_date).text = viewModel.date
        // Temperature, rainfall and wind getters take the unit system. Radiation and humidity are
        // shown as stored, without conversion.
        view.findViewById<TextView>(R.id.text_med_temperature).text = viewModel.getTemperature(unitSystem).format1Digit()
        view.findViewById<TextView>(R.id.text_max_temperature).text = viewModel.getMaxTemperature(unitSystem).format1Digit()
        view.findViewById<TextView>(R.id.text_min_temperature).text = viewModel.getMinTemperature(unitSystem).format1Digit()
        view.findViewById<TextView>(R.id.text_radiation_value).text = viewModel.radiation.format1Digit()
        view.findViewById<TextView>(R.id.text_humidity_value).text = viewModel.humidity.format1Digit()
        view.findViewById<TextView>(R.id.text_rainfall_value).text = viewModel.getRainfall(unitSystem).format1Digit()
        view.findViewById<TextView>(R.id.text_wind_value).text = viewModel.getWindSpeed(unitSystem).format1Digit()
    }

    private fun setupMeasurementUnits() {
        view.findViewById<TextView>(R.id.text_rainfall_unit).text = measurementUnitHelper.distanceUnit
        view.findViewById<TextView>(R.id.text_wind_unit).text = measurementUnitHelper.speedUnit
        // One temperature unit string serves the average, maximum and minimum labels.
        val tempUnit = measurementUnitHelper.temperatureUnit
        view.findViewById<TextView>(R.id.text_med_temperature_unit).text = tempUnit
        view.findViewById<TextView>(R.id.text_max_temperature_unit).text = tempUnit
        view.findViewById<TextView>(R.id.text_min_temperature_unit).text = tempUnit
    }
}
