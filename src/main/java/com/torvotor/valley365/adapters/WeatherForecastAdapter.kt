/*
 * Shows one row per forecast view model in a flat list. setData replaces the contents of the
 * adapter's own list in place and triggers a full refresh. currentUnitSystem is read only when a
 * holder is created, so changing it affects only holders created afterwards.
 */
package com.torvotor.valley365.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.viewmodels.WeatherForecastViewModel

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/**
 * Defaults to an empty list. A list passed in here is later cleared and refilled by setData.
 */
class WeatherForecastAdapter(private val data: MutableList<WeatherForecastViewModel> = ArrayList())
    : RecyclerView.Adapter<WeatherForecastViewHolder>() {

    var currentUnitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC

    fun setData(data: List<WeatherForecastViewModel>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeatherForecastViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_weather_forecast, parent, false)
        // The holder keeps this unit system for its whole life, even when it is rebound.
        return WeatherForecastViewHolder(view, currentUnitSystem)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: WeatherForecastViewHolder, position: Int) {
        holder.bindView(data[position])
    }

}
