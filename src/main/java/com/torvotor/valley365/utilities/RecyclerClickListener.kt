/*
 * Callback for click and long-click events, each passing the view and its position.
 */
package com.torvotor.valley365.utilities

import android.view.View

interface RecyclerClickListener {

    fun onClick(view: View, position: Int)
    fun onLongClick(view: View, position: Int)

}
