/*
 * Base page view that inflates a list or grid layout according to sizeForTablet, keeps the unit it
 * shows plus a working unit, and drives the close and advance buttons. The advance button's page
 * icon is picked by building a drawable name at run time. Subclasses override initView to inflate
 * their own layout and setUnit to bind extra data.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout

open class OverviewPageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The unit passed to setUnit. It must be set before setIconForPages, which reads its context.
     */
    lateinit var thisUnit: Unit
    /**
     * Working unit: the same object as thisUnit for solar devices, otherwise a copy of it.
     */
    lateinit var tempUnit: Unit

    /**
     * Looked up on first access and then cached, so the layout must already be inflated.
     */
    val closeButton: ImageButton by lazy {
        findViewById<ImageButton>(R.id.close_button)
    }
    val advanceButton: ImageButton by lazy {
        findViewById<ImageButton>(R.id.detail_button)
    }

    var sizeForTablet = false

    /**
     * Runs with sizeForTablet still false, so every view starts with the non-tablet layout.
     */
    init {
        initView()
    }

    /**
     * The flag is only known after init has run, so the view is inflated again; removeAllViews in
     * initView drops the first layout.
     */
    constructor(context: Context, sizeForTablet: Boolean) : this(context) {
        this.sizeForTablet = sizeForTablet
        initView()
    }

    open fun initView() {
        removeAllViews()
        if (sizeForTablet) {
            inflate(context, R.layout.view_overview_page_grid, this)
        } else {
            inflate(context, R.layout.view_overview_page_list, this)
        }
    }

    open fun setUnit(unit: Unit) {
        thisUnit = unit
        tempUnit = if (thisUnit.isSolarDevice) {
            thisUnit
        } else {
            // If copy returns null, the method returns and tempUnit is left as it was.
            thisUnit.copy() ?: return
        }
    }

    fun setIconForPages(currentPage: Int, totalPages: Int) {
        if (totalPages <= 1) {
            advanceButton.visibility = View.GONE
        } else {
            advanceButton.visibility = View.VISIBLE
        }
        // Icons exist for two or three pages; any middle page uses the second icon
        val totalIconPages = if (totalPages == 2) 2 else 3
        // For example, with totalPages 5 and currentPage 4 the page is 2 and the name is
        // "page_2of3"; currentPage 5 gives "page_3of3"; with totalPages 2 and currentPage 2 it is
        // "page_2of2".
        val correctedHighlightPage = if (currentPage == 1 || currentPage == 2) currentPage else (if (currentPage < totalPages) 2 else 3)
        val pageIconString = "page_${correctedHighlightPage}of$totalIconPages"
        val pageIconResource = thisUnit.context.resources.getIdentifier(pageIconString, "drawable", thisUnit.context.packageName)
        advanceButton.setImageDrawable(thisUnit.context.getDrawable(pageIconResource))
    }

    fun removeRoundedCorners() {
        val frameLayout: RoundedFrameLayout = findViewById(R.id.rounded_frame_layout)
        frameLayout.cornersToRound = RoundedFrameLayout.CornersToRound.None
        // Forces a redraw so the new corner setting shows.
        frameLayout.invalidate()
    }

    open fun hideButtons() {
        advanceButton.visibility = View.GONE
        closeButton.visibility = View.GONE
    }
}
