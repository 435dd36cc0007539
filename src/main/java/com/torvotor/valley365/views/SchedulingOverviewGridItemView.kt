/*
 * Shows a scheduling unit as a grid cell that pages through the unit's fields in a ViewPager, with
 * one SchedulingOverviewPageView per field, a page indicator and left/right arrows. setUnit fills
 * the header labels and the corner rounding, then createPageArray rebuilds the pages. Arrow
 * clicks, swipes that settle and setInitialPage each move the pager position and the indicator
 * together; the arrows and settled swipes also update the selected field index and redraw the
 * glance graphic. initView must set sensorPager before initOverviewSchedulingItem or
 * createPageArray runs, because both dereference it with !!.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.torvotor.valley365.adapters.SensorPagerAdapter
import com.torvotor.valley365.dataobjects.Equipment
import com.torvotor.valley365.dataobjects.SchedulingEquipmentUnit
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout
import net.renraren.wagnetmobile.views.PagerControlView

open class SchedulingOverviewGridItemView : SchedulingOverviewListItemView {
    var sensorPager: ViewPager? = null
    var sensorPagerAdapter: SensorPagerAdapter? = null
    /**
     * Resolved on first access, which must come after initView has inflated the layout holding
     * this view; otherwise the cast of a missing view fails.
     */
    val pagerControl: PagerControlView by lazy {
        findViewById<View>(R.id.pager_control_view) as PagerControlView
    }

    constructor(context: Context, attrs: AttributeSet? = null) : super(context,attrs){}

    public override fun initView() {
        val rootView = View.inflate(context, R.layout.grid_item_scheduling_overview, this)
        sensorPager = rootView.findViewById(R.id.view_pager)
    }

    override fun initOverviewSchedulingItem() {
        rightClick.setOnClickListener { v: View? -> arrowRightClick() }
        leftClick.setOnClickListener { v: View? -> arrowLeftClick() }
        layoutClick.setOnClickListener { v: View? -> selectEquipment(equipments!!) }
        pageArray = ArrayList<View>()
        sensorPagerAdapter = SensorPagerAdapter(context, pageArray!!)
        // Syncs only when a scroll settles to idle, so a swipe updates the indicator, the selected
        // field index and the glance graphic once per page change rather than during the drag.
        // Page positions equal field indices because createPageArray adds one page per field, in
        // order.
        sensorPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {}
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    val currentPage = sensorPager!!.currentItem
                    pagerControl.setCurrentPage(currentPage)
                    setSelectedFieldIndex(currentPage)
                    glanceGraphicView.invalidate()
                }
            }
        })
        sensorPager!!.adapter = sensorPagerAdapter
    }

    /**
     * Builds a new page each time it is read, showing field 0 of thisUnit; the cast throws if
     * thisUnit is not a SchedulingEquipmentUnit.
     */
    open val favoritesPage: View
        get() {
            val pageView = SchedulingOverviewPageView(context, true)
            pageView.setUnit(thisUnit as SchedulingEquipmentUnit, 0)
            return pageView
        }

    override fun setUnit(equipment: Equipment) {
        equipments= equipment
        if (roundBGCorners) {
            roundedFrameLayout.cornersToRound = RoundedFrameLayout.CornersToRound.All
            roundedFrameLayout.invalidate()
        } else {
            roundedFrameLayout.cornersToRound = RoundedFrameLayout.CornersToRound.None
            backgroundLayout.setBackgroundResource(0)
            roundedFrameLayout.invalidate()
        }
        mTextName.text = equipment.name
        // With no fields the field label is INVISIBLE, so it keeps its space in the layout.
        if (!equipment.fields.isEmpty()) {
            mTextField.text = equipment.fields[0].name
            mTextField.visibility = VISIBLE
        } else {
            mTextField.visibility = INVISIBLE
        }
        // Arrows show only with two or more fields; with 0 or 1 field there is nothing to cycle
        // to.
        if (equipment.fields.size < 2) {
            leftClick.visibility = INVISIBLE
            rightClick.visibility = INVISIBLE
        } else {
            leftClick.visibility = VISIBLE
            rightClick.visibility = VISIBLE
        }
        // Pages are built from thisUnit's equipment, not from the equipment argument, so thisUnit
        // must already describe the same unit.
        createPageArray()
        setupGlanceGraphic()
    }

    // Moves to the next field, wrapping around to the first one.
    override fun arrowRightClick() {
        // An index equal to the field count is out of range and resets to 0; otherwise the last
        // field wraps to 0. With 3 fields, index 1 goes to 2 and index 2 goes to 0; with no fields
        // and index 0, the first branch gives 0.
        if (equipments!!.fields.size == index) {
            setSelectedFieldIndex(0)
        } else if (index >= equipments!!.fields.size - 1) {
            setSelectedFieldIndex(0)
        } else {
            setSelectedFieldIndex(index + 1)
        }
        // Reads index after setSelectedFieldIndex, so the pager and indicator follow the value
        // that call leaves behind; moving the pager then fires the idle listener, which sets the
        // same index again.
        pagerControl.setCurrentPage(index)
        sensorPager!!.currentItem = index
        glanceGraphicView.invalidate()
    }

    // Moves to the previous field, wrapping around to the last one.
    override fun arrowLeftClick() {
        // With 3 fields, index 0 wraps to 2 and index 2 goes to 1; with no fields and index 0, the
        // first check catches it, so the result is 0 rather than -1.
        if (equipments!!.fields.size == index) {
            setSelectedFieldIndex(0)
        } else if (index <= 0) {
            setSelectedFieldIndex(equipments!!.fields.size - 1)
        } else {
            setSelectedFieldIndex(index - 1)
        }
        pagerControl.setCurrentPage(index)
        sensorPager!!.currentItem = index
        glanceGraphicView.invalidate()
    }

    override fun setInitialPage(page: Int) {
        var page = page
        // Negative pages become 0; larger values reach ViewPager unchanged, and ViewPager limits
        // currentItem to its last page.
        if (page < 0) {
            page = 0
        }
        sensorPager!!.currentItem = page
        pagerControl.setCurrentPage(page)
    }

    override fun createPageArray() {
        // A new list and adapter are built on each call, which drops the previous pages.
        pageArray = ArrayList<View>()
        sensorPagerAdapter = SensorPagerAdapter(context, pageArray!!)
        sensorPager!!.adapter = sensorPagerAdapter

        // One page per field of the unit's equipment
        if ((thisUnit as SchedulingEquipmentUnit).equipment != null
            && (thisUnit as SchedulingEquipmentUnit).equipment?.fields != null && !(thisUnit as SchedulingEquipmentUnit).equipment?.fields!!.isEmpty()) {
            for (i in (thisUnit as SchedulingEquipmentUnit).equipment?.fields!!.indices) {
                val pageView =
                    SchedulingOverviewPageView(context, true)
                pageView.setUnit(thisUnit as SchedulingEquipmentUnit, i)
                pageArray!!.add(pageView)
            }
        }
        // Hands over the filled list and notifies the adapter so the pager picks up the new page
        // count.
        sensorPagerAdapter?.pages = pageArray
        sensorPagerAdapter?.notifyDataSetChanged()
        pagerControl.setNumebrOfPages(pageArray!!.size)
        // Resets both the pager and the indicator to the first page after each rebuild.
        sensorPager!!.currentItem = 0
        pagerControl.setCurrentPage(0)
        // A single page, or none, hides the indicator.
        if (pageArray!!.size < 2) {
            pagerControl.visibility = INVISIBLE
        } else {
            pagerControl.visibility = VISIBLE
        }
    }
}
