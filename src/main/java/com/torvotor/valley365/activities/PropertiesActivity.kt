/*
 * Shows the properties screen: a divided vertical RecyclerView backed by PropertiesAdapter under a
 * fixed title. onCreate stores the optional group position, then sets the toolbar, then wires the
 * list.
 */
package com.torvotor.valley365.activities

import android.os.Bundle

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.PropertiesAdapter

import net.renraren.wagnetmobile.R

class PropertiesActivity : MainConfigBaseActivity() {
    var propertyListAdapter: PropertiesAdapter?= null
    /**
     * Looked up lazily, so it must not be read before the layout is inflated.
     */
    val propertyList by lazy {
        findViewById<RecyclerView>(R.id.properties_recyclerview)
    }
    var groupPosition : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.extras
        if(bundle != null)
            // Stays 0 when the activity is started without extras.
            groupPosition  = bundle.getInt("groupPosition")
        val title = getString(R.string.properties_title)
        setupToolBarTileAndSubTitle(title, "")
        initAdapter()
    }

    private fun initAdapter() {
        propertyList.layoutManager = LinearLayoutManager(this)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        propertyList.addItemDecoration(itemDecoration)
        // The adapter exists only after initAdapter runs, so the field is null until then.
        propertyListAdapter =  PropertiesAdapter(this)
        propertyList.adapter = propertyListAdapter
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_properties
    }

}
