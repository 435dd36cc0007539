/*
 * Renders one table row as a horizontal run of equal-width TextViews built in code. Setting
 * textArray rebuilds the columns from the new strings. The init call runs with an empty array, so
 * nothing is built until a row is bound.
 */
package com.torvotor.valley365.views.widget_views.TableWidgetView

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.R

open class TableWidgetViewHolder(itemView: View, val context: Context): RecyclerView.ViewHolder(itemView) {
    companion object { const val layoutResource = R.layout.view_holder_table_row }
    val view = itemView

    val rowLayout by lazy { view.findViewById<LinearLayout>(R.id.row_layout) }
    var textArray: ArrayList<String> = arrayListOf()
        set(value) {
            field = value
            setColumns()
        }
    var columnArray: ArrayList<TextView> = arrayListOf()

    init {
        setColumns()
    }

    fun setColumns(){
        val totalCount = textArray.count()
        // Only rows with one to five columns are laid out
        if (totalCount < 1 || totalCount > 5) return
        rowLayout.removeAllViews()
        // Fresh list, so columnArray holds only the current TextViews in column order.
        columnArray = arrayListOf()
        for (index in 0 until totalCount){
            val textView = TextView(context)
            textView.apply {
                setBackgroundColor(0xFFFFFF)
                setTextColor(context.resources.getColor(R.color.white, null))
                gravity = Gravity.CENTER
                // getDimension returns pixels, so the size is applied in px units.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_size_small))
                text = textArray[index]
            }
            // Width 0 with weight 1.0 gives each column an equal share: with four columns, each
            // gets a quarter of the row.
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1.0f)
            rowLayout.addView(textView, params)
            columnArray.add(textView)
        }
    }

}
