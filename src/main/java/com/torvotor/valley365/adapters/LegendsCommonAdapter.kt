/*
 * Supplies the fragments for a legend pager: position 1 gets a NonIrrigationDevicesLegend and
 * every other position an IrrigationDevicesLegend, each built with the current device count map.
 * The adapter keeps the last fragment of each kind it created, so updateCount can push new counts
 * to them. It uses the pager behaviour in which only the visible page is resumed.
 */
package com.torvotor.valley365.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.torvotor.valley365.fragments.IrrigationDevicesLegend
import com.torvotor.valley365.fragments.NonIrrigationDevicesLegend

import java.util.concurrent.ConcurrentHashMap

/**
 * LegendsCommonAdapter, used for the Irrigation and Non-Irrigation Legends Screen' tabs
 * Irrigation Legend
 * Non-Irrigation Legend
 */

class LegendsCommonAdapter(
    var context: Context,
    var fm: FragmentManager,
    var totalTabs: Int,
    var devicesCountList: ConcurrentHashMap<String, Int>):
    FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var irrigationDevicesLegend: IrrigationDevicesLegend? = null
    private var nonIrrigationDevicesLegend: NonIrrigationDevicesLegend? = null
    /**
     * Each call builds a new fragment and overwrites the stored reference, so with more than two
     * tabs, position 2 and beyond also replace the irrigation legend reference.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            1 -> {
                nonIrrigationDevicesLegend = NonIrrigationDevicesLegend.newInstance(position, devicesCountList)
                nonIrrigationDevicesLegend as NonIrrigationDevicesLegend
            }
            0 -> {
                irrigationDevicesLegend = IrrigationDevicesLegend.newInstance(position, devicesCountList)
                irrigationDevicesLegend as IrrigationDevicesLegend
            }
            else -> {
                irrigationDevicesLegend = IrrigationDevicesLegend.newInstance(position, devicesCountList)
                irrigationDevicesLegend as IrrigationDevicesLegend
            }
        }
    }
    override fun getCount(): Int {
        return totalTabs
    }

    /**
     * updateCount
     * for updating the devices count
     */
    fun updateCount(devicesCountList: ConcurrentHashMap<String, Int>) {
        // Stored first, so fragments created later start with the new counts.
        this.devicesCountList = devicesCountList
        // Until an irrigation legend exists nothing is forwarded, not even to a non-irrigation
        // legend that already exists.
        if (irrigationDevicesLegend == null) return
        irrigationDevicesLegend?.updateCount(this.devicesCountList)
        nonIrrigationDevicesLegend?.updateCount(this.devicesCountList)
    }

}
