/*
 * Base RelativeLayout whose init calls the open initView hook, so an override runs before the
 * subclass's own property initializers.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

open class ForecastView(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    init {
        initView()
    }

    open fun initView() {}
}
