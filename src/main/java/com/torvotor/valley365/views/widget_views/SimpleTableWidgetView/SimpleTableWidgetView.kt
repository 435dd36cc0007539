/*
 * Widget view showing a title above a vertical list of rows. The constructors create the adapter,
 * inflate the layout and attach a linear layout manager. After that, setting displayData or title
 * reruns setupView, which writes the title label, hands the same list reference to the adapter and
 * redraws every row.
 */
package com.torvotor.valley365.views.widget_views.SimpleTableWidgetView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.ImageButton
import android.widget.TextView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.utilities.RoundedLinearLayout
import net.renraren.wagnetmobile.views.widget_views.WidgetView

class SimpleTableWidgetView : WidgetView {

    val headerImageView: AppCompatImageView by lazy { findViewById(R.id.header_image) as AppCompatImageView }
    val titleLabel: TextView by lazy { findViewById(R.id.title_label) as TextView }
    val imageButton: ImageButton by lazy { findViewById(R.id.image_button) as ImageButton }
    val headerContentlayout: RoundedLinearLayout by lazy { findViewById(R.id.headercontent_layout) as RoundedLinearLayout }
    val recyclerView: RecyclerView by lazy { findViewById(R.id.table_recycler_view) as RecyclerView }

    /**
     * Assigned in each constructor before initView, because initView calls setupView, which reads
     * this adapter.
     */
    val recyclerAdapter: SimpleTableWidgetAdapter

    /**
     * The initializer writes the backing field directly, so the setter and setupView run only on
     * later assignments.
     */
    var displayData: ArrayList<HashMap<String, String>> = ArrayList<HashMap<String, String>>()
        set(newValue)  {
            field = newValue
            setupView()
        }

    var title: String = ""
        set(newValue) {
            field = newValue
            setupView()
        }

    constructor(context: Context) : super(context) {
        recyclerAdapter = SimpleTableWidgetAdapter(thisActivity)
        initView(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = recyclerAdapter
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        recyclerAdapter = SimpleTableWidgetAdapter(thisActivity)
        initView(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = recyclerAdapter
    }

    override fun initView(context: Context) {
        super.initView(context)
        layoutResourceID = R.layout.view_simple_table_widget
        // Inflation must come before setupView, because the lazy findViewById lookups it triggers
        // succeed only once this layout is attached to the widget.
        View.inflate(context, layoutResourceID, this)
        setupView()
    }

    fun setupView() {
        titleLabel.text = title
        recyclerAdapter.displayData = displayData
        // Full refresh of every row. In-place changes to the shared list reach the adapter only
        // when setupView runs again.
        recyclerAdapter.notifyDataSetChanged()
    }

}
