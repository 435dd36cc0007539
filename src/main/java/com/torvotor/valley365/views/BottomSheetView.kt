/*
 * Rounded panel used as a bottom sheet, which inflates its own layout into itself and rounds only
 * its top corners. Every child view is looked up by id on first access and cached, so the lookups
 * run against the layout that init has already inflated. hideLabels collapses the title row, its
 * image and label, the message and the divider, and leaves the title-and-subtitle views, close
 * icons and content area as they are.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout

class BottomSheetView @kotlin.jvm.JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RoundedFrameLayout(context, attrs, defStyleAttr) {

    /**
     * Resolved lazily on first use and cached, so later reads return the same view without another
     * lookup.
     */
    val titleLayout: LinearLayout by lazy { findViewById(R.id.title_layout) }
    val titleImage: ImageView by lazy { findViewById(R.id.title_image) }
    val titleLabel: TextView by lazy { findViewById(R.id.title_label) }
    val titleImageClose: AppCompatImageView by lazy { findViewById(R.id.title_image_close) }
    val messageLabel: TextView by lazy { findViewById(R.id.message_label) }
    val dividerView: View by lazy { findViewById(R.id.divider_view) }
    val contentLayout: LinearLayout by lazy { findViewById(R.id.content_layout) }

    val titleAndSubtitleLayout: ConstraintLayout by lazy { findViewById(R.id.title_and_subtitle_layout) }
    val headerIv: AppCompatImageView by lazy { findViewById(R.id.header_iv) }
    val closeIv: AppCompatImageView by lazy { findViewById(R.id.close_iv) }
    val titleTv: AppCompatTextView by lazy { findViewById(com.torvotor.valleythreesixfive.R.id.title_tv) }
    val subtitleTv: AppCompatTextView by lazy { findViewById(R.id.subtitle_tv) }


    init {
        View.inflate(context, R.layout.view_bottom_sheet, this)
        // Only the top corners are rounded; the bottom corners stay square.
        cornersToRound = RoundedFrameLayout.CornersToRound.Top
    }

    /**
     * GONE rather than INVISIBLE, so the hidden views take no space in the layout.
     */
    fun hideLabels() {
        titleLayout.visibility = View.GONE
        titleImage.visibility = View.GONE
        titleLabel.visibility = View.GONE
        messageLabel.visibility = View.GONE
        dividerView.visibility = View.GONE
    }
}
