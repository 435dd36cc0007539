/*
 * Uses orientation 1 with no reversal, and returns false from canScrollVertically so the
 * RecyclerView itself never scrolls vertically.
 */
package org.torvotor.billingplatform.ui.fragments

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager

// Vertical layout manager with vertical scrolling disabled.
class NonScrollingLinearLayoutManager(activity: FragmentActivity?) : LinearLayoutManager(activity, 1, false) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
