package com.torvotor.valley365.extensions

import android.view.View
import android.view.ViewGroup

/** Makes the view visible. */
fun View.show() {
    visibility = View.VISIBLE
}

/** Hides the view and frees its space. */
fun View.hide() {
    visibility = View.GONE
}

/** Enables or disables every descendant of this group, nested groups included. */
fun ViewGroup.setEnabledStateForAllChildren(enabled: Boolean) {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        child.isEnabled = enabled
        if (child is ViewGroup) {
            child.setEnabledStateForAllChildren(enabled)
        }
    }
}
