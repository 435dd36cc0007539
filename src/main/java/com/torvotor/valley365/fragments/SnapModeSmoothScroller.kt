package com.torvotor.valley365.fragments

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/*
 * Helper class to smooth scroll to the exact start or end of a view
 * by adjusting the SNAP preference with the provided snapMode
 * This will result in SnapModeSmoothScroller scrolling to the closest top/bottom of the view for
 * its provided SnapMode
 *
 */
class SnapModeSmoothScroller(private val snapMode: Int, context: Context?) :
    LinearSmoothScroller(context) {
    /**
     * Both axes use the same snapMode, which should be one of LinearSmoothScroller's SNAP_TO_*
     * constants.
     */
    override fun getVerticalSnapPreference(): Int {
        return snapMode
    }

    override fun getHorizontalSnapPreference(): Int {
        return snapMode
    }
}
