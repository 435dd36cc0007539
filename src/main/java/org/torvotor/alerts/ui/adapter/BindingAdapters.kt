package org.torvotor.alerts.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.databinding.BindingAdapter

/**
 * Sets the view's top margin in pixels (the OT position sheet moves its angle row and confirm
 * button up while the angle field has focus).
 */
@BindingAdapter("layoutMarginTop")
fun setLayoutMarginTop(view: View, marginTop: Int) {
    val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.topMargin = marginTop
    view.layoutParams = params
}
