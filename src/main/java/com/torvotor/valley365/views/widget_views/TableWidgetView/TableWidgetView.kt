/*
 * Shows a titled table widget whose rows are rendered by a RecyclerView and TableWidgetAdapter.
 * Construction inflates the layout and then attaches a vertical LinearLayoutManager and the
 * adapter. Setting title or displayData re-runs setupView, which copies both into the label and
 * adapter and refreshes the whole list.
 */
package com.torvotor.valley365.views.widget_views.TableWidgetView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.views.widget_views.WidgetView

class TableWidgetView : WidgetView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    val headerImageView: AppCompatImageView by lazy { findViewById<AppCompatImageView>(R.id.header_image) }
    val titleLabel by lazy { findViewById<TextView>(R.id.title_label) }
    val recyclerView by lazy { findViewById<RecyclerView>(R.id.table_recycler_view) }
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this adapter
     * already exists when init reaches setupView.
     */
    val recyclerAdapter = TableWidgetAdapter(thisActivity)

    /**
     * Only reassignment triggers a refresh; changing the list in place does not call setupView.
     */
    var displayData: ArrayList<ArrayList<String>> = arrayListOf()
        set(value) {
            field = value
            setupView()
        }

    var title: String = ""
        set(value) {
            field = value
            setupView()
        }

    init {
        initView(context)
        // This must follow initView, because the lazy lookup only finds the RecyclerView once the
        // layout has been inflated.
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = recyclerAdapter
    }

    override fun initView(context: Context){
        super.initView(context)
        layoutResourceID = R.layout.view_table_widget
        // Inflating before setupView lets the lazy title and list lookups resolve.
        View.inflate(context, layoutResourceID, this)
        setupView()
    }

    fun setupView(){
        titleLabel.text = title
        // The adapter gets the same list reference, not a copy.
        recyclerAdapter.displayData = displayData
        recyclerAdapter.notifyDataSetChanged()
    }


}
