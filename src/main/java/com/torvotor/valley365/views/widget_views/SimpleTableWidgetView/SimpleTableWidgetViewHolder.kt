/*
 * Binds one table row from a string map. setDisplayData chooses between two layouts using the
 * "deviceType" key. "Solar" rows fill a single text and image, and all other rows fill text,
 * detail text and optional left and right images. Image values are resource ids stored as strings
 * and parsed with toInt. text and detailText reach their labels only through updateView, which
 * each setter and the init block call.
 */
package com.torvotor.valley365.views.widget_views.SimpleTableWidgetView

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import net.renraren.wagnetmobile.R

open class SimpleTableWidgetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        /**
         * The adapter returns this as the view type for every position and then inflates it as the
         * item layout.
         */
        const val layoutResource = R.layout.view_holder_text_detailtext
    }

    /**
     * The lookups below are lazy, so each child is searched once on first use and then cached for
     * this holder's lifetime.
     */
    val view = itemView
    private val otherUnitsWidgetsLayout:RelativeLayout by lazy { view.findViewById(R.id.widgers_other_units_ll) as RelativeLayout }
    private  val textLabel:AppCompatTextView by lazy { view.findViewById(R.id.text_label) as AppCompatTextView }
    private val detailTextLabel:AppCompatTextView by lazy { view.findViewById(R.id.detail_text_label) as AppCompatTextView }
    private val leftImageView:AppCompatImageView by lazy { view.findViewById(R.id.left_image_view) as AppCompatImageView }
    private val rightImageView:AppCompatImageView by lazy { view.findViewById(R.id.right_image_view) as AppCompatImageView }
    private val solarUnitWidgetsLayout: LinearLayout by lazy { view.findViewById(R.id.widgers_solar_unit_ll) as LinearLayout }
    private val solarDetailTextView: AppCompatTextView by lazy { view.findViewById(R.id.text_label_solar) as AppCompatTextView }
    private val solarLeftImageView: AppCompatImageView by lazy { view.findViewById(R.id.left_image_view_solar) as AppCompatImageView }

    var text: String = ""
        set(newValue) {
            field = newValue
            updateView()
        }

    var detailText: String = ""
        set(newValue) {
            field = newValue
            updateView()
        }

    /**
     * Runs after the property initializers, so both labels show the initial text values and their
     * lazy lookups happen at creation.
     */
    init {
        updateView()
    }

    fun setDisplayData(displayData: HashMap<String, String>) {
            // For example, {"deviceType":"Solar","text":"12 kW"} shows only the solar layout with
            // "12 kW". A map with no deviceType, or any other value, takes the else branch.
            if(displayData.containsKey("deviceType") && displayData.get("deviceType") == "Solar") {
                solarUnitWidgetsLayout.visibility = View.VISIBLE
                otherUnitsWidgetsLayout.visibility = View.GONE
                if(displayData.containsKey("text")) {
                    solarDetailTextView.text = displayData.get("text")!!
                }
                if(displayData.containsKey("image")) {
                    solarLeftImageView.visibility = View.INVISIBLE
                    // A non-numeric "image" value makes toInt throw NumberFormatException.
                    solarLeftImageView.setImageResource(displayData.get("image")?.toInt()!!)
                }
            }
            else {
                solarUnitWidgetsLayout.visibility = View.GONE
                otherUnitsWidgetsLayout.visibility = View.VISIBLE

                if(displayData.containsKey("text")) {
                    text = displayData.get("text")!!
                }

                if(displayData.containsKey("detailText")) {
                    detailText = displayData.get("detailText")!!
                }

                if(displayData.containsKey("image")) {
                    leftImageView.visibility = View.VISIBLE
                    leftImageView.setImageResource(displayData.get("image")?.toInt()!!)
                }
                else {
                    leftImageView.visibility = View.GONE
                    // Resource id 0 clears the drawable, so a recycled holder does not keep an
                    // earlier row's image.
                    leftImageView.setImageResource(0)
                }

                if(displayData.containsKey("lockImage")) {
                    rightImageView.visibility = View.VISIBLE
                    rightImageView.setImageResource(displayData.get("lockImage")?.toInt()!!)
                }
                else {
                    rightImageView.visibility = View.GONE
                    rightImageView.setImageResource(0)
                }

                // The text and detailText setters already called updateView when those keys were
                // present. This call also covers maps that have neither key.
                updateView()
            }



        }

    fun updateView() {
        textLabel.text = text
        detailTextLabel.text = detailText
    }

}
