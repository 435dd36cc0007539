/*
 * Shows a titled, image-headed widget whose two-column grid lists diagnostic entries, and opens a
 * details screen for the tapped entry. Setting title or displayData re-runs setupView, which
 * pushes the header image, title and rows into the shared adapter and refreshes it.
 * setUnitandTempUnit also refreshes, then sets the top layout's opacity by whether the unit offers
 * the kMDCmdAbility command, and passes both units to the adapter.
 */
package com.torvotor.valley365.views.widget_views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MDDetailsViewActivity
import com.torvotor.valley365.listners.OnItemClickListener

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

import net.renraren.wagnetmobile.R

class MachineDiagnosticsWidgetView: net.renraren.wagnetmobile.views.widget_views.WidgetView, OnItemClickListener {

    val titleLabel: TextView by lazy { findViewById(R.id.title_label) }
    val imageButton: ImageButton by lazy { findViewById(R.id.image_button) }
    val headerImageView: androidx.appcompat.widget.AppCompatImageView by lazy { findViewById(R.id.header_image)}
    val headerContentlayout: net.renraren.wagnetmobile.utilities.RoundedLinearLayout by lazy { findViewById(R.id.headercontent_layout)}
    val topLayout: LinearLayout by lazy { findViewById(R.id.top_layout)}
    val recyclerView: RecyclerView by lazy { findViewById(R.id.table_recycler_view) }

    /**
     * Drawable resource id for the header; setupView reads it, but assigning it alone does not
     * refresh the view.
     */
    var image = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    override fun initView(context: Context) {
        super.initView(context)
        this.layoutResourceID = R.layout.view_simple_table_widget
        // Inflates only when the view has no children, so calling initView again does not add a
        // second copy of the layout.
        if (childCount == 0) {
            View.inflate(context, this.layoutResourceID, this)
        }


        setupView()
    }

    fun setupView() {
        headerImageView.setImageResource(image)
        titleLabel.text = title
        recyclerAdapter.displayData = displayData
        recyclerAdapter.onItemClickListener = this

        recyclerAdapter.notifyDataSetChanged()
    }


    /**
     * Built from thisActivity; setupView, setUnitandTempUnit and the init block all use this one
     * adapter.
     */
    val recyclerAdapter = com.torvotor.valley365.views.widget_views.SimpleImageTableWidgetView.SimpleImageTableWidgetAdapter(
        thisActivity
    )

    override fun setUnitandTempUnit(unit: net.renraren.wagnetmobile.dataobjects.Unit?, tempUnit: net.renraren.wagnetmobile.dataobjects.Unit?, pendingCommandAdapter: net.renraren.wagnetmobile.adapters.PendingCommandAdapter?) {
        super.setUnitandTempUnit(unit, tempUnit, pendingCommandAdapter)

        this.setupView()

        // Full opacity when the command is available, half opacity otherwise, as a visual hint of
        // availability.
        if(thisAgUnit.hasAvailableCommandForKey(thisActivity.resources.getString(R.string.kMDCmdAbility),null)){
            setViewOpacity(topLayout,1.0f)
        } else {
            setViewOpacity(topLayout,0.5f)
        }

        recyclerAdapter.setUnitandTempUnit(thisAgUnit, tempAgUnit)
    }

    override fun onItemInputOptionsClick(groupPosition: Int, childPosition: Int, resKey: String?, resValue: Any?) {
        // Only groupPosition is used, as an index into displayData; the other arguments are
        // ignored.
        val dict = displayData[groupPosition]


        val intent = Intent(thisActivity, MDDetailsViewActivity::class.java)
        // The HashMap is Serializable, so the cast holds and the whole entry map travels in the
        // intent.
        intent.putExtra("SELECTED_SEGMENT_INFO_MAP", dict as Serializable)
        thisActivity.startActivity(intent)
    }

    /**
     * Only reassignment triggers a refresh; editing the list in place needs a manual setupView
     * call.
     */
    var displayData = ArrayList<HashMap<String, String>>()
        set(value) {
            field = value

            this.setupView()
        }

    var title = ""
        set(value) {
            field = value
            this.setupView()
        }

    // Runs after the fields above are set, so the adapter and data exist when the layout is built.
    init {
        initView(context)
        // Lays out the rows in two columns.
        recyclerView.layoutManager = androidx.recyclerview.widget.GridLayoutManager(context,2)
        recyclerView.adapter = recyclerAdapter
    }
}
