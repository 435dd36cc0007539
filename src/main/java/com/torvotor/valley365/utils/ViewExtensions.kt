/*
 * Extension helpers that walk the direct children of layouts and launch an Activity with extras
 * built from name and value pairs.
 */
package com.torvotor.valley365.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * Checks only direct children, not nested descendants.
 */
inline fun <reified T : View> LinearLayout.getChildrenOfType(): List<T> {
    return (0 until childCount)
        .map { getChildAt(it) }
        .filterIsInstance<T>()
}

fun ViewGroup.forEachChild(action: (View) -> Unit) {
    for (i in 0 until childCount) {
        action(getChildAt(i))
    }
}

inline fun <reified T : Activity> Context.startActivityWithExtras(vararg extras: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    for (extra in extras) {
        // Only String, Int and Boolean values are added as extras; a value of any other type, or
        // null, is skipped without error.
        when (val value = extra.second) {
            is String -> intent.putExtra(extra.first, value)
            is Int -> intent.putExtra(extra.first, value)
            is Boolean -> intent.putExtra(extra.first, value)
        }
    }
    startActivity(intent)
}
