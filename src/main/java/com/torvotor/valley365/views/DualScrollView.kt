/*
 * A ConstraintLayout laid out like a table: a header row that scrolls sideways, a column that
 * scrolls up and down, and a content area that scrolls both ways. Scroll listeners copy offsets
 * between the content and the fixed parts so they stay lined up. The views are found lazily, so
 * they must first be read after the layout is inflated; init inflates before it wires the
 * listeners. The hasFixedHeader and hasFixedColumn flags only gate copying from the content to the
 * fixed parts.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import net.renraren.wagnetmobile.R

class DualScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Each lookup runs on first access and is cached, so reading these before inflation would
     * cache a failed lookup.
     */
    val fixedHeaderHorizontalScrollView: HorizontalScrollView by lazy { findViewById(R.id.fixed_header_scroll_view) }
    val fixedHeaderLayout: LinearLayout by lazy { findViewById(R.id.fixed_header_layout) }
    val fixedColumnScrollView: ScrollView by lazy { findViewById(R.id.fixed_column_scroll_view) }
    val fixedColumnLayout: LinearLayout by lazy { findViewById(R.id.fixed_column_layout) }
    val fixedHeaderColumnLayout: FrameLayout by lazy { findViewById(R.id.spacer_layout) }
    val contentScrollView: ScrollView by lazy { findViewById(R.id.content_scroll_view) }
    val contentHorizontalScrollView: HorizontalScrollView by lazy { findViewById(R.id.content_horizontal_scroll_view) }
    val contentLayout: LinearLayout by lazy { findViewById(R.id.content_layout) }
    /**
     * Changed by setFixedHeader and setFixedColumn, which also show or hide the matching scroll
     * view.
     */
    var hasFixedHeader: Boolean = true
    var hasFixedColumn: Boolean = true

    init {
        View.inflate(context, R.layout.view_dual_scroll, this)
        setupScrollListeners()
    }

    // Keeps the fixed header/column and the content scrolled in step with each other
    fun setupScrollListeners() {
        // Copying scrollX to the content fires the content listener, which writes the same value
        // back; scrollTo does nothing when the value is unchanged, so the loop ends.
        fixedHeaderHorizontalScrollView.setOnScrollChangeListener { scrollView, scrollX, scrollY, oldx, oldy ->
            contentHorizontalScrollView.scrollX = scrollX
        }

        fixedColumnScrollView.setOnScrollChangeListener { scrollView, scrollX, scrollY, oldx, oldy ->
            contentScrollView.scrollY = scrollY
        }

        // Skipped when the column is hidden, so a hidden column is not scrolled.
        contentScrollView.setOnScrollChangeListener { scrollView, scrollX, scrollY, oldx, oldy ->
            if (hasFixedColumn) fixedColumnScrollView.scrollY = scrollY
        }

        contentHorizontalScrollView.setOnScrollChangeListener { scrollView, scrollX, scrollY, oldx, oldy ->
            if(hasFixedHeader) fixedHeaderHorizontalScrollView.scrollX = scrollX
        }
    }

    /**
     * Only the header scroll view is shown or hidden; the spacer layout keeps its own visibility.
     */
    fun setFixedHeader(fixed: Boolean){
        hasFixedHeader = fixed
        if(fixed) fixedHeaderHorizontalScrollView.visibility = View.VISIBLE
        else fixedHeaderHorizontalScrollView.visibility = View.GONE
    }

    fun setFixedColumn(fixed: Boolean){
        hasFixedColumn = fixed
        if(fixed) fixedColumnScrollView.visibility = View.VISIBLE
        else fixedColumnScrollView.visibility = View.GONE
    }

}
