/*
 * Shows a device legend as a ViewPager of pages built by CustomPagerAdapter, with a row of dot
 * images below it marking the current page. newInstance stores the position and count map in the
 * arguments and also in the companion's devicesCountList, which all instances share. onCreateView
 * inflates the layout and draws the dots for page 0. It then builds the adapter and adds a
 * listener that redraws the dots whenever a page is selected. updateCount passes new counts to the
 * adapter.
 */
package com.torvotor.valley365.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.torvotor.valley365.adapters.CustomPagerAdapter
import java.util.concurrent.ConcurrentHashMap
import net.renraren.wagnetmobile.R

class IrrigationDevicesLegend : Fragment() {

    private var customPagerAdapter: CustomPagerAdapter? = null
    /**
     * The number of dots drawn on each call to drawPageSelectionIndicators, whatever the adapter's
     * page count.
     */
    private val dotsCount = 3
    private lateinit var dots: Array<ImageView?>

    var dotsLayout: LinearLayout? = null

    companion object {
        var devicesCountList: ConcurrentHashMap<String, Int> = ConcurrentHashMap()
        fun newInstance(
                position: Int,
                map: ConcurrentHashMap<String, Int>
        ): IrrigationDevicesLegend {
            val bundle = Bundle()
            bundle.putInt("position", position)
            bundle.putSerializable("map", map)
            // The shared companion field is pointed at the new caller's map; the map passed to
            // the previous newInstance call is left as it is.
            devicesCountList = map
            val irrigationDevicesLegend = IrrigationDevicesLegend()
            irrigationDevicesLegend.arguments = bundle
            return irrigationDevicesLegend
        }
    }

    private lateinit var vpPager: ViewPager
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_irrigation_legend_layout, container, false)
        vpPager = view.findViewById<View>(R.id.view_pager_static) as ViewPager
        dotsLayout = view.findViewById<View>(R.id.dots_layout) as LinearLayout
        // This runs before the adapter exists, so the first dot shows as selected from the start.
        // dotsLayout must already be assigned on the line above, because
        // drawPageSelectionIndicators dereferences it with !!.
        drawPageSelectionIndicators(0)
        // The adapter reads the "map" entry stored in the bundle arguments, falling back to the
        // shared companion map when none is present.
        @Suppress("UNCHECKED_CAST")
        val argMap = arguments?.getSerializable("map") as? ConcurrentHashMap<String, Int>
        customPagerAdapter = CustomPagerAdapter(requireActivity(), argMap ?: devicesCountList)
        vpPager.adapter = customPagerAdapter
        // Only onPageSelected does anything; for example, swiping to page 2 rebuilds the row with
        // the third dot selected.
        vpPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                drawPageSelectionIndicators(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })
        return view
    }

    /**
     * Rebuilds the whole row on every call rather than swapping drawables in place: it clears
     * dotsLayout, creates new ImageViews and selects the one whose index equals mPosition. A
     * position outside 0 until dotsCount leaves every dot unselected.
     */
    private fun drawPageSelectionIndicators(mPosition: Int) {
        dotsLayout?.removeAllViews()
        dots = arrayOfNulls(dotsCount)
        for (i in 0 until dotsCount) {
            dots[i] = ImageView(requireActivity())
            if (i == mPosition) dots[i]?.setImageDrawable(
                    resources.getDrawable(
                            R.drawable.item_selected
                    )
            ) else dots[i]?.setImageDrawable(
                    resources.getDrawable(
                            R.drawable.item_not_selected
                    )
            )
            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The margins are raw pixels, 4 on the left and 4 on the right, with no dp conversion.
            params.setMargins(4, 0, 4, 0)
            dotsLayout!!.addView(dots[i], params)
        }
    }

    /**
     * customPagerAdapter stays null until onCreateView runs, so counts sent before then are
     * dropped, not queued.
     */
    fun updateCount(devicesCountList: ConcurrentHashMap<String, Int>) {
        customPagerAdapter?.updateCount(devicesCountList)
    }
}
