/*
 * Supplies one ViewPager page holding a two-column grid legend of device states. Each state is an
 * icon paired with a label and a count from devicesCountList. instantiateItem builds a fresh
 * LegendsViewAdapter each time the page is created. updateCount pushes new counts into that
 * adapter and marks the pager dirty. Because getItemPosition returns POSITION_NONE, the page is
 * rebuilt with the new map.
 */
package com.torvotor.valley365.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import java.util.concurrent.ConcurrentHashMap

import net.renraren.wagnetmobile.R

class NonIrrigationCustomPagerAdapter(private val mContext: Context, private var devicesCountList: ConcurrentHashMap<String, Int>):PagerAdapter() {
    /**
     * Paired by index with labels. The inner adapter relies on both arrays having the same
     * six-entry order.
     */
    private lateinit var imageResourceIds:IntArray
    /**
     * Never changed here, so the legend is always built as the non-irrigation variant.
     */
    private var isFromIrrigation: Boolean = false
    /**
     * Null until the page is first created, so updateCount before then only stores the map.
     */
    private var adapter: LegendsViewAdapter? = null
    private lateinit var labels:Array<String>
    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        imageResourceIds =
            intArrayOf(
            R.drawable.non_irrigation_on,
            R.drawable.non_irrigation_idle,
            R.drawable.non_irrigation_off,
            R.drawable.non_irrigation_run_wet,
            R.drawable.non_irrigation_com,
            R.drawable.solar_device_pin_legend
        )
        labels =
            arrayOf("", "", "", "", "", "")
        labels[0] = mContext.resources.getString(R.string.power_on_title)
        labels[1] = mContext.resources.getString(R.string.idle_title)
        labels[2] = mContext.resources.getString(R.string.power_off_title)
        labels[3] = mContext.resources.getString(R.string.running_wet_valley)
        labels[4] = mContext.resources.getString(R.string.communication_valley)
        labels[5] = mContext.resources.getString(R.string.solar_brand_title)
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.legend_list_item_view, collection, false)
        // Created anew on every instantiation, so the counts come from the latest
        // devicesCountList.
        adapter = LegendsViewAdapter(mContext, imageResourceIds, labels, devicesCountList, isFromIrrigation)
        val recycleView = layout.findViewById<RecyclerView>(com.torvotor.valleythreesixfive.R.id.recycler_view)
        recycleView.layoutManager = GridLayoutManager(mContext, 2)
        recycleView.adapter = adapter
        collection.addView(layout)
        return layout
    }
    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }
    fun updateCount(devicesCountList: ConcurrentHashMap<String, Int>) {
        this.devicesCountList = devicesCountList
        adapter?.updateCount(this.devicesCountList)
        notifyDataSetChanged()
    }
    override fun getCount(): Int {
        // The legend always takes exactly one page.
        return 1
    }
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
    override fun getItemPosition(`object`: Any): Int {
        // Treats every page as stale, so notifyDataSetChanged in updateCount destroys the page and
        // builds it again.
        return PagerAdapter.POSITION_NONE
    }
}
