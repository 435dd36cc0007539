/*
 * Taller, single-column variant of the grid tile: it inflates its own layout, turns on detail
 * text, and replaces the favorites page and the rows-per-page count that createPageArray uses.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

import net.renraren.wagnetmobile.R

open class OverviewGridItem2(context: Context, attrs: AttributeSet? = null) : OverviewGridItem(context, attrs) {

    override fun initView() {
        View.inflate(context, R.layout.grid_item_overview_2, this)
        advanceButton.visibility = View.GONE
        defaultSensorGlanceView.showDetailText = true
    }

    /**
     * Unlike the base version this page has one column at the tall height with 15dp side and 10dp
     * top/bottom margins, and makes no VRI-module data choice.
     */
    override fun getFavoritesPage(): View {
        val favoritesSensorView = OverviewPageViewSensors(context)
        val height = thisUnit!!.context.resources.getDimension(R.dimen.overview_page_view_sensors_tall_height).toInt()
        favoritesSensorView.closeButton.visibility = View.GONE
        favoritesSensorView.advanceButton.visibility = View.GONE
        favoritesSensorView.unitSensorsGlanceView.showDetailText = true
        val params = favoritesSensorView.unitSensorsGlanceView.layoutParams as LinearLayout.LayoutParams
        val topPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, context.resources.displayMetrics).toInt()
        val sidePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15F, context.resources.displayMetrics).toInt()
        params.setMargins(sidePadding, topPadding, sidePadding, topPadding)
        favoritesSensorView.unitSensorsGlanceView.layoutParams = params
        favoritesSensorView.setUnit(thisUnit!!, 1, 0, height)
        return favoritesSensorView
    }

    /**
     * Counts the rows the default glance view fits in the tall height minus its top and bottom
     * margins, never below 1, so createPageArray never divides by zero; if no row fits, each
     * reading gets its own page.
     */
    override fun getMaxReadingsOnPage(): Double {
        val params = defaultSensorGlanceView.getLayoutParams() as LinearLayout.LayoutParams
        val maxHeight = thisUnit!!.context.resources.getDimension(R.dimen.overview_page_view_sensors_tall_height).toInt() - params.topMargin - params.bottomMargin
        return Math.max(defaultSensorGlanceView.getNumRowsForHeight(maxHeight).toDouble(), 1.0)
    }
}
