/*
 * Binds one row's display map to its labels and images. Text values go through setters that
 * refresh the labels. Images come from resource IDs stored as strings. The status image goes to
 * one of two corner views, depending on whether the row text matches the alignment title.
 */
package com.torvotor.valley365.views.widget_views.SimpleImageTableWidgetView

import android.app.Activity
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import java.util.HashMap

import net.renraren.wagnetmobile.R

open class SimpleImageTableWidgetViewHolder(itemView: View, val activity: Activity) : RecyclerView.ViewHolder(itemView) {

    /**
     * Exposed so the adapter can set opacity and click handling on the whole row.
     */
    val view = itemView

    private val textLabel: AppCompatTextView by lazy { view.findViewById<AppCompatTextView>(R.id.text_label) }

    private val detailTextLabel: AppCompatTextView by lazy { view.findViewById<AppCompatTextView>(R.id.detail_text_label) }

    private val leftImageView: AppCompatImageView by lazy { view.findViewById<AppCompatImageView>(R.id.left_image_view) }

    private val topRightCornerImageViewSaSegment: AppCompatImageView by lazy { view.findViewById<AppCompatImageView>(R.id.top_right_corner_image_view_sa_segment) }

    private val topRightCornerImageViewTaMgWaSegments: AppCompatImageView by lazy { view.findViewById<AppCompatImageView>(R.id.top_right_corner_image_view_other_segments) }

    private var text: String = ""
        set(value) {
            field = value
            updateView()
        }

    private var detailText: String = ""
        set(value) {
            field = value
            updateView()
        }

    /**
     * Runs after text and detailText are initialised, so both labels start empty.
     */
    init {
        updateView()
    }

    fun setDisplayData(displayData: HashMap<String, String>) {
        // Both keys are required. A missing "text" or "detailText" makes the !! operator throw
        // NullPointerException.
        text = displayData["text"]!!
        detailText = displayData["detailText"]!!

        if (displayData.containsKey("image")) {
            leftImageView.visibility = View.VISIBLE
            // The value must be a decimal resource ID. Any other string makes toInt throw
            // NumberFormatException.
            leftImageView.setImageResource(displayData["image"]!!.toInt())
        } else {
            leftImageView.visibility = View.GONE
            // Resource 0 clears the drawable, so a recycled row does not keep the previous row's
            // image.
            leftImageView.setImageResource(0)
        }

        if (displayData.containsKey("statusImage")) {
            // For example, a row whose text equals alignment_title shows its status in the SA
            // corner view and hides the other view. Every other text uses the other corner view.
            if (displayData.containsKey("text") && displayData["text"].equals(activity.getString(R.string.alignment_title))) {
                topRightCornerImageViewTaMgWaSegments.visibility = View.GONE
                topRightCornerImageViewSaSegment.visibility = View.VISIBLE
                topRightCornerImageViewSaSegment.setImageResource(displayData["statusImage"]!!.toInt())
            } else {
                topRightCornerImageViewSaSegment.visibility = View.GONE
                topRightCornerImageViewTaMgWaSegments.visibility = View.VISIBLE
                topRightCornerImageViewTaMgWaSegments.setImageResource(displayData["statusImage"]!!.toInt())
            }
        }
        updateView()
    }

    private fun updateView() {
        textLabel.text = text
        detailTextLabel.text = detailText
    }

    companion object {
        @JvmField
        val layoutResource: Int = R.layout.machine_diagnostics_widget_list_item
    }
}
