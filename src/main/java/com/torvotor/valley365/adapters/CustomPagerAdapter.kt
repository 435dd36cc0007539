/*
 * Builds a three-page pager of legends, each page a two-column grid of icons and labels with
 * device counts. instantiateItem picks one of two icon and label sets per page from the
 * application's device status theme, inflates a page holding a RecyclerView, and gives the arrays
 * and the shared count map to a new LegendsViewAdapter. updateCount swaps in a new count map and
 * pushes it to the last-built LegendsViewAdapter. Because getItemPosition always returns
 * POSITION_NONE, the following refresh makes the pager rebuild every page, so the other pages also
 * read the new map.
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
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/**
 * devicesCountList is handed by reference to each LegendsViewAdapter built here, so replacing it
 * through updateCount reaches older pages only once they are rebuilt.
 */
class CustomPagerAdapter(private val mContext: Context, private var devicesCountList: ConcurrentHashMap<String, Int>) : PagerAdapter() {
    /**
     * imageResourceIds and labels are index-aligned: entry i of one is the icon for entry i of the
     * other. Both are overwritten on each instantiateItem call, so they describe only the page
     * built most recently.
     */
    private var imageResourceIds: IntArray? = null
    private var labels: Array<String>? = null
    /**
     * Fixed at true, so every LegendsViewAdapter created here receives true for this flag.
     */
    private val isFromIrrigation = true
    /**
     * Refers only to the LegendsViewAdapter of the most recently instantiated page. Earlier pages
     * keep their own adapters, which this field no longer reaches.
     */
    private var adapter: LegendsViewAdapter? = null

    /**
     * instantiateItem returns the page view itself as the key object, so an identity check is
     * enough to match a view to its key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * Positions 0, 1 and 2; position 0 falls to the else branch of instantiateItem.
     */
    override fun getCount(): Int {
        return 3
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val application = mContext.applicationContext as RenraRenApplication
        // The Valley theme gives 6, 6 and 5 entries for pages 0, 1 and 2, and the other theme
        // gives 6, 6 and 3. Every branch assigns both arrays, so the !! below never meets null.
        when (position) {
            1 -> if (application.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                imageResourceIds = intArrayOf(
                        R.drawable.valley_idle,
                        R.drawable.valley_aux,
                        R.drawable.valley_comm,
                        R.drawable.valley_angle,
                        R.drawable.valley_eg,
                        R.drawable.valley_dir
                )

                labels = arrayOf(
                        mContext.resources.getString(R.string.idle_title),
                        mContext.resources.getString(R.string.aux_title),
                        mContext.resources.getString(R.string.communication_valley),
                        mContext.resources.getString(R.string.angle_title),
                        mContext.resources.getString(R.string.end_gun_valley),
                        mContext.resources.getString(R.string.direction)
                )
            } else {
                imageResourceIds = intArrayOf(
                        R.drawable.agsense_angle,
                        R.drawable.agsense_eg,
                        R.drawable.agsense_dir,
                        R.drawable.agsense_sis,
                        R.drawable.agsense_road,
                        R.drawable.agsense_ar
                )

                labels = arrayOf(
                        mContext.resources.getString(R.string.angle_title),
                        mContext.resources.getString(R.string.end_gun_valley),
                        mContext.resources.getString(R.string.direction_short_title),
                        mContext.resources.getString(R.string.stop_in_slot_agsense),
                        mContext.resources.getString(R.string.road_agsense),
                        mContext.resources.getString(R.string.auto_reverse_title)
                )
            }
            2 -> if (application.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                imageResourceIds = intArrayOf(
                        R.drawable.valley_sis,
                        R.drawable.valley_wfp,
                        R.drawable.valley_ar,
                        R.drawable.otap,
                        R.drawable.valley_road
                )

                labels = arrayOf(
                        mContext.resources.getString(R.string.stop_in_slot_agsense),
                        mContext.resources.getString(R.string.wait_for_pressure_title),
                        mContext.resources.getString(R.string.auto_reverse_title),
                        mContext.resources.getString(R.string.one_time_position_alert_title),
                        mContext.resources.getString(R.string.road_agsense)
                )
            } else {
                imageResourceIds = intArrayOf(
                        R.drawable.agsense_wfp,
                        R.drawable.empty_drawable,
                        R.drawable.otap
                )

                labels = arrayOf(
                        mContext.resources.getString(R.string.wait_for_pressure_title),
                        "",
                        mContext.resources.getString(R.string.one_time_position_alert_title)
                )
            }
            else -> if (application.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                imageResourceIds = intArrayOf(
                        R.drawable.valley_run_wet,
                        R.drawable.valley_run_dry_aux,
                        R.drawable.valley_run_wet_aux,
                        R.drawable.valley_off,
                        R.drawable.valley_run_dry,
                        R.drawable.valley_vri_cruise_on
                )

                labels = arrayOf(
                        mContext.resources.getString(R.string.running_wet_valley),
                        mContext.resources.getString(R.string.running_dry_aux_valley),
                        mContext.resources.getString(R.string.running_wet_aux_valley),
                        mContext.resources.getString(R.string.off),
                        mContext.resources.getString(R.string.running_dry_valley),
                        mContext.resources.getString(R.string.program_is_on_valley)
                )
            } else {
                imageResourceIds = intArrayOf(
                        R.drawable.agsense_run,
                        R.drawable.agsense_off,
                        R.drawable.agsense_idle,
                        R.drawable.agsense_comm,
                        R.drawable.agsense_aux,
                        R.drawable.agsense_pump
                )

                labels = arrayOf(
                        mContext.resources.getString(R.string.running_title),
                        mContext.resources.getString(R.string.off),
                        mContext.resources.getString(R.string.idle_title),
                        mContext.resources.getString(R.string.communication_valley),
                        mContext.resources.getString(R.string.aux_title),
                        mContext.resources.getString(R.string.pump_title)
                )
            }
        }
        val layoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is false because the view is added to the pager explicitly below, before it
        // is returned as the page key.
        val view = layoutInflater.inflate(R.layout.legend_list_item_view, collection, false)
        adapter = LegendsViewAdapter(mContext, imageResourceIds!!, labels!!, devicesCountList, isFromIrrigation)

        val recyclerView = view.findViewById<RecyclerView>(com.torvotor.valleythreesixfive.R.id.recycler_view)
        // Two columns: six entries fill three rows, five leave the last icon alone in the third
        // row, and three take two rows.
        recyclerView.layoutManager = GridLayoutManager(mContext, 2)
        recyclerView.adapter = adapter
        // The pager expects instantiateItem to add the page to the container itself. destroyItem
        // undoes this by removing the same view.
        collection.addView(view)
        return view
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    /**
     * If no page has been built yet, only the stored map changes and no refresh is requested.
     * Pages built later read the new map when instantiateItem creates their adapters.
     */
    fun updateCount(devicesCountList: ConcurrentHashMap<String, Int>) {
        this.devicesCountList = devicesCountList
        if (adapter != null) {
            adapter!!.updateCount(this.devicesCountList)
            // Because getItemPosition returns POSITION_NONE, this refresh makes the pager destroy
            // and re-instantiate all pages. Pages whose adapters the field does not reference
            // therefore get the new counts too.
            notifyDataSetChanged()
        }
    }

    override fun getItemPosition(`object`: Any): Int {
        //POSITION_NONE is used for recreating whole view
        return POSITION_NONE
    }

}
