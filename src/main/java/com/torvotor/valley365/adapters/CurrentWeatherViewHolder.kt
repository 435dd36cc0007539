package com.torvotor.valley365.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.viewmodels.CurrentWeatherViewModel

import net.renraren.wagnetmobile.R

class CurrentWeatherViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Looks up each text view with findViewById on every bind and converts the numeric values with
     * toString. The date is assigned as given.
     */
    fun bindView(viewModel: CurrentWeatherViewModel) {
        view.findViewById<TextView>(R.id.date).text = viewModel.date
        view.findViewById<TextView>(R.id.radiation).text = viewModel.radiation.toString()
        view.findViewById<TextView>(R.id.air_Humidity).text = viewModel.humidity.toString()
        view.findViewById<TextView>(R.id.rainfall).text = viewModel.rainfall.toString()
        view.findViewById<TextView>(R.id.wind_Speed).text = viewModel.wind.toString()
    }
}
