/*
 * Shows a second device legend as a ViewPager filled by NonIrrigationCustomPagerAdapter, with no
 * page indicator. newInstance puts the position and map in the arguments and also assigns the map
 * to the companion devicesCountList shared by all instances. onCreateView builds the adapter from
 * that shared field, not from the arguments. So every view created later uses the map from the
 * most recent newInstance call.
 */
package com.torvotor.valley365.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.torvotor.valley365.adapters.NonIrrigationCustomPagerAdapter
import java.util.concurrent.ConcurrentHashMap
import net.renraren.wagnetmobile.R

class NonIrrigationDevicesLegend : Fragment() {

    private lateinit var nonIrrigationCustomPagerAdapter: NonIrrigationCustomPagerAdapter

    companion object {
        var devicesCountList: ConcurrentHashMap<String, Int> = ConcurrentHashMap()
        fun newInstance(
                position: Int,
                map: ConcurrentHashMap<String, Int>
        ): NonIrrigationDevicesLegend {
            val bundle = Bundle()
            bundle.putInt("position", position)
            bundle.putSerializable("map", map)
            // Points the shared companion field at the new map; the previous caller's map is left
            // as it is.
            devicesCountList = map
            val irrigationDevicesLegend = NonIrrigationDevicesLegend()
            irrigationDevicesLegend.arguments = bundle
            return irrigationDevicesLegend
        }
    }

    /**
     * This public lateinit field is assigned only in onCreateView, and reading it earlier throws.
     */
    lateinit var vpPager: ViewPager
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view =
                inflater.inflate(R.layout.fragment_nonirrigation_legend_layout, container, false)
        vpPager = view.findViewById<View>(R.id.view_pager_static) as ViewPager
        nonIrrigationCustomPagerAdapter =
                NonIrrigationCustomPagerAdapter(requireActivity(), devicesCountList)
        vpPager.adapter = nonIrrigationCustomPagerAdapter

        return view
    }

    /**
     * The adapter is lateinit, so calling this before onCreateView throws
     * UninitializedPropertyAccessException instead of being ignored.
     */
    fun updateCount(devicesCountList: ConcurrentHashMap<String, Int>) {
        nonIrrigationCustomPagerAdapter.updateCount(devicesCountList)
    }


}
