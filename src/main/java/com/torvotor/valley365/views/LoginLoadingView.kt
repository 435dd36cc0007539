package com.torvotor.valley365.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import net.renraren.wagnetmobile.R

class LoginLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    init {
        initView(context)
    }

    // Consumes all touches so the views underneath can't be used while loading
    fun initView(context: Context) {
        // inflate returns this layout itself, so the listener covers the whole view, not just a
        // child.
        inflate(context, R.layout.login_view_loading, this).setOnTouchListener { _, _ -> true }
    }
}
