/*
 * Draws a row of page-indicator dots. setNumebrOfPages rebuilds one ImageView per page inside
 * top_layout and then marks page 0. setCurrentPage repaints every dot and gives the selected
 * drawable to the matching index only. Both methods share imageArray, so setCurrentPage changes
 * nothing until pages have been set.
 */
package net.renraren.wagnetmobile.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import net.renraren.wagnetmobile.R

open class PagerControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {


    val topLayout by lazy { findViewById<LinearLayout>(R.id.top_layout) }
    var numPages: Int = 0
    var imageArray: ArrayList<ImageView> = ArrayList()

    init {
        inflate(context, R.layout.view_pager_control, this)
    }

    fun setNumebrOfPages(pages: Int, ) {
        numPages = pages
        imageArray = ArrayList()
        topLayout.removeAllViews()
        // The range 0..numPages-1 yields numPages dots; zero or negative pages make the loop
        // empty, so no dots are shown.
        for(i in 0..numPages - 1) {
            val im = ImageView(context)
            // A 5 dp dot with 2 dp side margins, converted to pixels for the screen density.
            val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, context.resources.displayMetrics).toInt()
            val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, context.resources.displayMetrics).toInt()
            val params = LayoutParams(size, size)
            params.setMargins(margin, 0, margin, 0)
            im.setImageDrawable(context.getDrawable(R.drawable.white_dot_unselected))
            topLayout.addView(im, params)
            imageArray.add(im)
        }
        setCurrentPage(0)
    }

    fun setCurrentPage(currentPage : Int) {
        for (i in 0 until imageArray.size) {
            val iv = imageArray[i]
            // An index outside 0 until size leaves every dot unselected.
            if (i == currentPage) {
                iv.setImageDrawable(context.getDrawable(R.drawable.white_dot_selected))
            } else {
                iv.setImageDrawable(context.getDrawable(R.drawable.white_dot_unselected))
            }
        }
    }
}
