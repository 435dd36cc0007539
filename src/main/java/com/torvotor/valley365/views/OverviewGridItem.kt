/*
 * Shows one unit as a grid tile whose lower area is a ViewPager of pages, with a PagerControlView
 * indicator kept in step. The constructor sets up an empty page list, adapter and pager listener,
 * and createPageArray later rebuilds the pages for thisUnit. The page the user selects is stored
 * on the unit's currentPage and restored, clamped to zero, after each rebuild. getFavoritesPage
 * and getMaxReadingsOnPage are open so OverviewGridItem2 can change the first page and the rows
 * per sensor page.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.torvotor.valley365.adapters.SensorPagerAdapter

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.PagerControlView

open class OverviewGridItem(context: Context, attrs: AttributeSet? = null) : OverviewListItem(context, attrs) {
    /**
     * Like the pager views below, this is found lazily, so its id must be in the layout inflated
     * by initView before first access.
     */
    val placeholderStateLabel by lazy { findViewById<View>(R.id.placeholder_state_label) as TextView }
    var sensorPagerAdapter: SensorPagerAdapter? = null
    val sensorPager by lazy { findViewById<View>(R.id.view_pager) as ViewPager }
    val pagerControl by lazy { findViewById<View>(R.id.pager_control_view) as PagerControlView }

    init {
        initOverviewGridItem()
    }

    /**
     * Grid tiles are narrow, so each label is capped and ends in an ellipsis instead of wrapping;
     * only the state label gets two lines.
     */
    override fun initView() {
        View.inflate(context, R.layout.grid_item_overview, this)
        aliasLabel.maxLines = 1
        aliasLabel.ellipsize = TextUtils.TruncateAt.END
        serialLabel.maxLines = 1
        serialLabel.ellipsize = TextUtils.TruncateAt.END
        unitTypeLabel.maxLines = 1
        unitTypeLabel.ellipsize = TextUtils.TruncateAt.END
        stateLabel.maxLines = 2
        stateLabel.ellipsize = TextUtils.TruncateAt.END
        advanceButton.visibility = View.GONE
    }

    fun initOverviewGridItem() {

        // The pager gets an adapter over an empty list before any unit is bound; createPageArray
        // later replaces both.
        pageArray = ArrayList()
        this.sensorPagerAdapter = SensorPagerAdapter(context, pageArray)
        sensorPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // position is the leftmost page still on screen, so during a drag the indicator
                // keeps the old page until the next one fully takes its place.
                pagerControl.setCurrentPage(position)
            }

            override fun onPageSelected(position: Int) {
                // The page the user turns to is saved on the unit so a rebind can reopen it (the pager's first
                // layout scrolls to page 0 too, which would open the unit's first page in the tablet's unit list).
                thisUnit!!.currentPage = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        sensorPager.setAdapter(sensorPagerAdapter)
    }

    /**
     * Builds the first page: two columns from reading 0 at the grid height, filled with the unit's
     * default display data, or its VRI data when the app's selected module is VRI. Needs thisUnit
     * set.
     */
    open fun getFavoritesPage(): View {
        var favoritesSensorView = OverviewPageViewSensors(context, true)
        val height = thisUnit!!.context.resources.getDimension(R.dimen.overview_page_view_sensors_grid_height).toInt()
        favoritesSensorView.hideButtons()
        favoritesSensorView.setUnit(thisUnit!!, 2, 0, height)
        var app = thisUnit!!.context.applicationContext as RenraRenApplication
        var itemList = thisUnit!!.getDefaultItemDisplayData()
        if (app.selectedModule == RenraRenApplication.moduleType.MODULE_VRI) {
            itemList = thisUnit!!.getVRIModuleDisplayData()
        }
        favoritesSensorView.unitSensorsGlanceView.setupSensorViewsForDisplayData(itemList, false, height, 0)
        return favoritesSensorView
    }

    /**
     * The modem upgrade view is hidden here and hidePlaceholders does not restore it; only
     * createPageArray shows it again, for dev 3G soft-tab units.
     */
    override fun showPlaceholders() {
        super.showPlaceholders()
        stateLabel.visibility = View.GONE
        upgradeModemView.visibility = View.GONE
        placeholderStateLabel.visibility = View.VISIBLE
    }

    override fun hidePlaceholders() {
        super.hidePlaceholders()
        stateLabel.visibility = View.VISIBLE
        placeholderStateLabel.visibility = View.GONE
    }

    /**
     * A negative page is clamped to 0 before the pager and indicator move.
     */
    override fun setInitialPage(page: Int) {
        var currentPage = page
        if (currentPage < 0)
            currentPage = 0
        sensorPager.setCurrentItem(currentPage)
        pagerControl.setCurrentPage(currentPage)
    }

    /**
     * A new list and adapter are made on each call, so pages of a previously bound unit cannot
     * linger in the pager.
     */
    override fun createPageArray() {
        pageArray = ArrayList()
        sensorPagerAdapter = SensorPagerAdapter(context, pageArray)
        sensorPager.setAdapter(sensorPagerAdapter)
        //create favorites view with parent view
        var favoritesView = getFavoritesPage()
        pageArray!!.add(favoritesView)
        //get height for sensor views
        var condensedHeight = thisUnit!!.context.resources.getDimension(R.dimen.overview_page_view_sensors_grid_height).toInt()
        if (this is OverviewGridItem2) {
            condensedHeight = thisUnit!!.context.resources.getDimension(R.dimen.overview_page_view_sensors_tall_height).toInt()
        }
        var condensedParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, condensedHeight)
        condensedParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        var app = thisUnit!!.context.applicationContext as RenraRenApplication
        //create quick command and status views without parent view
        if (app.selectedModule == RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL) {
            if (thisUnit!!.showQuickCommands()) {
                var buttonsView = OverviewPageViewButtons(context, true)
                buttonsView.setUnit(thisUnit!!)
                buttonsView.sendButton.setOnClickListener(View.OnClickListener { sendAction() })
                buttonsView.hideButtons()
                pageArray!!.add(buttonsView)
            }
            //create additional glance views with parent view
            var glanceViewData = thisUnit!!.getGlanceViewSensorData()
            val hasSensorData = glanceViewData.count() > 0
            if (hasSensorData) {
                val rowsPerPage = getMaxReadingsOnPage()
                val numColumns = if (this is OverviewGridItem2) 1 else 2
                val isTransparentBG = this is OverviewGridItem2
                // Readings are split into pages of rowsPerPage, rounded up: 5 readings at 4.0 give
                // ceil(1.25) = 2 pages. The Int count divided by a Double keeps the fraction until
                // ceil.
                val numSensorPages = Math.ceil(glanceViewData.count() / rowsPerPage).toInt()
                for (i in 0..numSensorPages - 1) {
                    val newSensorsView = OverviewPageViewSensors(context, true)
                    // OverviewGridItem2 tiles get detail text and 15dp side, 10dp top/bottom
                    // margins, matching its favorites page.
                    newSensorsView.unitSensorsGlanceView.showDetailText = isTransparentBG
                    if (isTransparentBG) {
                        val params = newSensorsView.unitSensorsGlanceView.layoutParams as LinearLayout.LayoutParams
                        val margin = this as OverviewGridItem2
                        val sidePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15F, margin.context.resources.displayMetrics).toInt()
                        val topPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, margin.context.resources.displayMetrics).toInt()
                        params.setMargins(sidePadding, topPadding, sidePadding, topPadding)
                        newSensorsView.unitSensorsGlanceView.layoutParams = params
                    }
                    // Page i starts at i * rowsPerPage in the glance data, so with 4.0 rows pages
                    // start at readings 0, 4 and 8.
                    newSensorsView.setUnit(thisUnit!!, numColumns, (i * rowsPerPage).toInt(), condensedHeight)
                    newSensorsView.hideButtons()
                    pageArray!!.add(newSensorsView)
                }
            }
            //add status view
            var statusView = OverviewPageStatus(context, true)
            statusView.setUnit(thisUnit!!)
            // Corners stay rounded on tablets or when roundBGCorners is set; only phone tiles
            // without it get square corners.
            if (!roundBGCorners && !thisUnit!!.context.resources.getBoolean(R.bool.isTablet)) {
                statusView.removeRoundedCorners()
            }
            statusView.hideButtons()
            pageArray!!.add(statusView)
        }
        if (thisUnit!!.isDev3GSoftTab()) {
            panelMismatchTv?.setVisibility(GONE)
            unitTypeLabel.visibility = View.GONE
            serialLabel.visibility = View.GONE
            upgradeModemView.visibility = View.VISIBLE
        }

        var sPAdapter = sensorPagerAdapter
        if (sPAdapter != null) {
            sPAdapter?.setPages(pageArray)
            sPAdapter?.notifyDataSetChanged()
        }
        //show pager control data
        pagerControl.setNumebrOfPages(pageArray!!.size)
        // Restores the page last stored by onPageSelected; a negative value falls back to the
        // favorites page at 0.
        var remember = thisUnit!!.currentPage
        if (remember < 0)
            remember = 0
        sensorPager.setCurrentItem(remember)
        pagerControl.setCurrentPage(remember)
        // With one page there is nothing to swipe, so the indicator hides, and solar devices hide
        // it even with several pages; INVISIBLE keeps its space in the layout.
        if (pageArray!!.size < 2) {
            pagerControl.setVisibility(View.INVISIBLE)
        } else {
            pagerControl.setVisibility(View.VISIBLE)
            if (thisUnit!!.isSolarDevice())
                pagerControl.setVisibility(View.INVISIBLE)
        }
    }

    open fun getMaxReadingsOnPage(): Double {
        return 4.0
    }

    /**
     * Records whether the touch's raw screen point lies inside the header carousel control; if
     * that layout is null the rect stays empty and contains is false. A press starting there calls
     * configPkSensorPage, and every event still goes to super so children receive it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val outRect = Rect()
        headerCarouselControlLayout?.getGlobalVisibleRect(outRect)
        touchOnCarouselControlLayout = outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())
        if (touchOnCarouselControlLayout) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                configPkSensorPage()
            }

        } else {
            touchOnCarouselControlLayout = false
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * Does nothing, and OverviewGridItem2 does not override it, so grid tiles skip the default
     * sensor glance setup.
     */
    open override fun setupDefaultSensorGlanceView() {

    }
}
