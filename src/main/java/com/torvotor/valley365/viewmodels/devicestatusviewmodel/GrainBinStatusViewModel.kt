/*
 * Shapes the status screen of a grain bin sensor: the grain bin view and the bottom last-reading
 * line are shown, while the status callout is hidden and left empty.
 */
package com.torvotor.valley365.viewmodels.devicestatusviewmodel

import android.content.Context
import android.view.View

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit

class GrainBinStatusViewModel(context: Context, unit: Unit) : SerialUnitStatusViewModel(context, unit) {

    override fun getShowGrainBin(): Boolean {
        return true
    }

    override fun getBottomLastReadingVisibility(): Int {
        return View.VISIBLE
    }

    override fun getStatusCalloutVisibility(): Int {
        return View.GONE
    }

    override fun createBottomLastReadingString(): String {
        val unit = unit as SerialUnit
        val lastBinReadingTitle = context.getString(R.string.last_bin_reading_title)
        // Without a bin reading the line is empty rather than a bare title; with one it reads as
        // the title, a colon and the formatted time.
        if (unit.grainBin.binLastReading == null) {
            return ""
        }
        return "$lastBinReadingTitle: ${getFormattedDatetimeString(unit.grainBin.binLastReading)}"
    }

    override fun createStatusCalloutString(): String {
        return ""
    }
}
