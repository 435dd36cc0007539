package com.torvotor.valley365.utilities

import android.content.Context
import android.view.View
import android.widget.PopupWindow

/** Top-level form of [Utilities.showTooltip] for callers that import the function directly. */
fun showTooltip(anchorView: View, context: Context, isFromGridView: Boolean? = false): PopupWindow =
    Utilities.showTooltip(anchorView, context, isFromGridView)
