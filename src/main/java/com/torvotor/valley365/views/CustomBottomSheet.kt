/*
 * A bottom sheet dialog whose content is a BottomSheetView: callers fill in header parts and
 * append selectable rows. Each row is inflated from view_simple_selection_item, added to
 * contentLayout in call order and returned, so the caller can attach its own listeners. A row's
 * look depends on state set beforehand: selectedTitle, from enableCheckMark, shows the selection
 * mark on the row with the matching title, and isTitleBold makes the row text bold. Those setters
 * must run before the rows are added, because rows that already exist are never restyled. The
 * header setters only make parts visible and never hide them again.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torvotor.valley365.accountmodule.extensions.gone
import com.torvotor.valley365.accountmodule.extensions.setMargins
import com.torvotor.valley365.accountmodule.extensions.visible
import com.torvotor.valley365.extensions.hide
import net.renraren.wagnetmobile.R

class CustomBottomSheet(context: Context, style: Int) : BottomSheetDialog(context, style) {
    /**
     * Set as the dialog's content in init; every setter below writes straight into its child
     * views.
     */
    var bottomSheetView: BottomSheetView = BottomSheetView(context)
    /**
     * While this is empty, no row shows the selection mark; only enableCheckMark with a non-empty
     * argument changes it.
     */
    private var selectedTitle = ""

    init {
        setContentView(bottomSheetView)
        bottomSheetView.hideLabels()
        // setContentView places the view inside the dialog's bottom-sheet container, which becomes
        // its parent and carries the behaviour. On tablets, a peek height of 1000 px lets the
        // collapsed sheet show more.
        if (context.resources.getBoolean(R.bool.isTablet)) {
            val view = bottomSheetView.parent as View
            val behavior = BottomSheetBehavior.from(view)
            behavior.peekHeight = 1000
        }
    }

    fun setTitle(title: String) {
        setTitleAndImage(title, null, null)
    }

    fun setTitle(title: String, colour: Int?) {
        setTitleAndImage(title, null, colour)
    }

    /**
     * A null colour keeps the title's current text colour, and a null image leaves the image view
     * as it was; the divider is always shown.
     */
    fun setTitleAndImage(title: String, image: Int?, colour: Int?) {

        bottomSheetView.titleLayout.visibility = View.VISIBLE

        bottomSheetView.titleLabel.text = title
        bottomSheetView.titleLabel.visibility = View.VISIBLE
        if (colour != null) {
            bottomSheetView.titleLabel.setTextColor(colour)
        }

        if (image != null) {
            bottomSheetView.titleImage.setImageResource(image)
            bottomSheetView.titleImage.visibility = View.VISIBLE
        }

        bottomSheetView.dividerView.visibility = View.VISIBLE
    }

    fun setMessage(message: String) {
        bottomSheetView.messageLabel.text = message
        bottomSheetView.messageLabel.visibility = View.VISIBLE
        bottomSheetView.dividerView.visibility = View.VISIBLE
    }

    /**
     * An empty argument keeps the earlier selectedTitle but still shows the close image and
     * restyles the title label.
     */
    fun enableCheckMark(selectedTitleMessage: String) {
        if (selectedTitleMessage.isNotEmpty())
            selectedTitle = selectedTitleMessage

        val checkMark = bottomSheetView.titleImageClose

        checkMark.visible()
        bottomSheetView.titleLabel.setMargins(12, 12, 12, 12)
        // A plain float for textSize is read in sp, so the title becomes 20sp.
        bottomSheetView.titleLabel.textSize = 20F
    }

    /**
     * The convenience overloads all pass an empty subtitle unless one is given, and they route to
     * the four-argument builder, where the divider follows the subtitle.
     */
    fun addSelectionItem(title: String): LinearLayout {
        return addSelectionItem(null, title, "", null)
    }

    fun addSelectionItem(image: Int, title: String): LinearLayout {
        return addSelectionItem(image, title, "", null)
    }

    fun addSelectionItem(title: String, color: Int): LinearLayout {
        return addSelectionItem(null, title, "", color)
    }

    fun addSelectionItem(title: String, subtitle: String): LinearLayout {
        return addSelectionItem(null, title, subtitle, null)
    }

    fun addSelectionItem(
        title: String,
        subtitle: String,
        canShowDivider: Boolean
    ): LinearLayout {
        return addSelectionItem(null, title, subtitle, null, canShowDivider)
    }

    /**
     * In this variant the divider follows the subtitle: it is shown for a non-empty subtitle. With
     * an empty one, the subtitle view is hidden and the title gets margins of 40, 40, 20 and 40 px
     * instead.
     */
    fun addSelectionItem(image: Int?, title: String, subtitle: String, color: Int?): LinearLayout {
        val view = View.inflate(context, R.layout.view_simple_selection_item, null) as LinearLayout

        val menuImageView: ImageView = view.findViewById(R.id.image_view)
        if (image != null) {
            menuImageView.setImageResource(image)
        } else {
            menuImageView.visibility = View.GONE
        }

        val menuTextView: TextView = view.findViewById(R.id.text_view)
        menuTextView.text = title

        val imageViewSelection: AppCompatImageView = view.findViewById(R.id.image_view_selection)
        // The match is exact and case-sensitive, so every row whose title equals selectedTitle
        // shows the mark.
        if (selectedTitle.isNotEmpty() && selectedTitle.equals(title)) {
            imageViewSelection.visible()
        } else {
            imageViewSelection.gone()
        }

        val subTitleTextView: AppCompatTextView = view.findViewById(R.id.text_view_sub_title)
        subTitleTextView.text = subtitle
        if (subtitle.isNotEmpty()) {
            val divider = view.findViewById<View>(R.id.divider_view)
            divider.visibility = View.VISIBLE
        } else {
            subTitleTextView.hide()
            val params = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(40, 40, 20, 40)
            menuTextView.layoutParams = params
        }

        if (color != null) {
            menuTextView.setTextColor(color)
        }

        // Read at the moment each row is built, so setTitleBold affects only rows added after it.
        if (isTitleBold) {
            menuTextView.setTypeface(menuTextView.typeface, Typeface.BOLD)
        }
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        bottomSheetView.contentLayout.addView(view, params)

        return view
    }

    private var isTitleBold: Boolean = false

    fun setTitleBold(value: Boolean) {
        isTitleBold = value
    }

    /**
     * Fills a separate header area from setTitleAndImage, with its own title, subtitle and image
     * views, and it always shows the close icon and the divider.
     */
    fun setTitleWithSubtitleAndImage(
        title: String,
        subtitle: String,
        image: Int?,
        colour: Int? = null
    ) {

        bottomSheetView.titleAndSubtitleLayout.visibility = View.VISIBLE

        bottomSheetView.titleTv.text = title
        bottomSheetView.titleTv.visibility = View.VISIBLE

        bottomSheetView.subtitleTv.text = subtitle
        bottomSheetView.subtitleTv.visibility = View.VISIBLE
        if (colour != null) {
            bottomSheetView.titleTv.setTextColor(colour)
        }

        if (image != null) {
            bottomSheetView.headerIv.setImageResource(image)
            bottomSheetView.headerIv.visibility = View.VISIBLE
        }

        bottomSheetView.closeIv.visibility = View.VISIBLE

        bottomSheetView.dividerView.visibility = View.VISIBLE
    }

     /**
      * Unlike the four-argument version, this one sets the divider from canShowDivider alone and
      * keeps the title's default margins when the subtitle is empty.
      */
     fun addSelectionItem(
        image: Int?,
        title: String,
        subtitle: String,
        color: Int?,
        canShowDivider: Boolean
    ): LinearLayout {
        val view = View.inflate(context, R.layout.view_simple_selection_item, null) as LinearLayout

        val menuImageView: ImageView = view.findViewById(R.id.image_view)
        if (image != null) {
            menuImageView.setImageResource(image)
        } else {
            menuImageView.visibility = View.GONE
        }

        val menuTextView: TextView = view.findViewById(R.id.text_view)
        menuTextView.text = title

        val imageViewSelection: AppCompatImageView = view.findViewById(R.id.image_view_selection)
        if (selectedTitle.isNotEmpty() && selectedTitle.equals(title)) {
            imageViewSelection.visible()
        } else {
            imageViewSelection.gone()
        }

        val subTitleTextView: AppCompatTextView = view.findViewById(R.id.text_view_sub_title)
        // The subtitle text is set only when it is non-empty; otherwise the view is removed from
        // the layout with gone.
        if (subtitle.isNotEmpty()) {
            subTitleTextView.text = subtitle
        } else {
            subTitleTextView.gone()
        }

        if (canShowDivider) {
            val divider = view.findViewById<View>(R.id.divider_view)
            divider.visibility = View.VISIBLE
        }

        if (color != null) {
            menuTextView.setTextColor(color)
        }

        if (isTitleBold) {
            menuTextView.setTypeface(menuTextView.typeface, Typeface.BOLD)
        }
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        bottomSheetView.contentLayout.addView(view, params)

        return view
    }
}
