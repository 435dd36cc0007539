/*
 * Backs a RecyclerView with a list of CurrentWeatherViewModel items. setData replaces the items
 * and refreshes the list, and each row inflates the section layout and is filled by
 * CurrentWeatherViewHolder.bindView.
 */
package com.torvotor.valley365.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.viewmodels.CurrentWeatherViewModel

import net.renraren.wagnetmobile.R

/**
 * Defaults to an empty list, and the adapter keeps this list, changing only its contents.
 */
class CurrentWeatherAdapter(private val data: MutableList<CurrentWeatherViewModel> = mutableListOf())
    : RecyclerView.Adapter<CurrentWeatherViewHolder>() {

    /**
     * These fields are reassigned in every onCreateViewHolder, so they point at the views of the
     * most recently created row only. Binding does not read them.
     */
    lateinit var mTextDate: TextView
    lateinit var mTextWindSpeed: TextView
    lateinit var mTextRainfall: TextView
    lateinit var mTextRadiation: TextView
    lateinit var mTextHumidity: TextView

    fun setData(data: List<CurrentWeatherViewModel>) {
        // Copies the elements into the internal list, so later changes to the caller's list have
        // no effect until setData is called again.
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrentWeatherViewHolder {
        val itemView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_detail_view_section01, parent, false)

        mTextDate = itemView.findViewById<TextView>(com.torvotor.valleythreesixfive.R.id.date)
        mTextWindSpeed = itemView.findViewById<TextView>(com.torvotor.valleythreesixfive.R.id.wind_Speed)
        mTextRainfall = itemView.findViewById<TextView>(com.torvotor.valleythreesixfive.R.id.rainfall)
        mTextRadiation = itemView.findViewById<TextView>(com.torvotor.valleythreesixfive.R.id.radiation)
        mTextHumidity = itemView.findViewById<TextView>(com.torvotor.valleythreesixfive.R.id.air_Humidity)

        return CurrentWeatherViewHolder(itemView)
    }

    override fun getItemCount(): Int = data.count()

    override fun onBindViewHolder(holder: CurrentWeatherViewHolder, position: Int) {
        holder.bindView(data[position])
    }
}
