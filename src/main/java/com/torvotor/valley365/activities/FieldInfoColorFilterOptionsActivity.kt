/*
 * Presents a single-choice list of field info colour options and returns the chosen one to the
 * activity that launched it. The incoming "selectedFilter" extra seeds the current choice, with
 * red as the fallback. The adapter reports taps through onItemClick, which overwrites
 * selectedFilter. Pressing the action-bar home button writes that value back into the launching
 * intent under the same key and finishes with RESULT_OK.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.FieldInfoColorFilterOptionsAdapter
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.fieldinfoColorType
import android.os.Bundle
import android.view.MenuItem

class FieldInfoColorFilterOptionsActivity : BaseActivity(), FieldInfoColorFilterOptionsAdapter.OnItemClickListener {

    val filterOptionsList: RecyclerView by lazy { findViewById<RecyclerView>(com.torvotor.valleythreesixfive.R.id.filter_recyclerView) }
    val mainConfigCommonAdapter: FieldInfoColorFilterOptionsAdapter by lazy { FieldInfoColorFilterOptionsAdapter(this) }

    var selectedFilter: fieldinfoColorType = fieldinfoColorType.FIELDINFO_COLOR_RED
    var selectedTempFilter: fieldinfoColorType = fieldinfoColorType.FIELDINFO_COLOR_RED
    var tempUnit: PivotController? = null
    var thisUnit: PivotController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Phones are locked to portrait; when the isTablet resource is true, the system keeps
        // choosing the orientation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }


        val bundle = intent.extras
        // A missing bundle or key yields null, which falls back to red. An extra of any other type
        // makes the cast throw ClassCastException.
        selectedFilter = bundle?.getSerializable("selectedFilter") as fieldinfoColorType? ?: fieldinfoColorType.FIELDINFO_COLOR_RED
        selectedTempFilter = bundle?.getSerializable("selectedFilter") as fieldinfoColorType? ?: fieldinfoColorType.FIELDINFO_COLOR_RED

        setContentView(R.layout.activity_singleselection_filter_options)
        val actionBar = supportActionBar
        actionBar?.title = getString(R.string.color_title)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)

        // Taps in the list reach onItemClick only through this registration.
        mainConfigCommonAdapter.setOnItemClickListener(this)
        filterOptionsList.adapter = mainConfigCommonAdapter

        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        filterOptionsList.addItemDecoration(itemDecoration)
    }

    /**
     * Only records the choice and ignores childPosition. Nothing is returned until
     * finishWithResult runs, so the last tap before pressing home wins.
     */
    override fun onItemClick(childPosition: Int, assignRelayCommandType: fieldinfoColorType) {
        selectedFilter = assignRelayCommandType
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only the home item returns the selection; super is still called afterwards for every
            // item.
            android.R.id.home -> finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    fun finishWithResult() {
        // Reuses the launching intent as the result, so the caller reads the choice back under the
        // key it sent, alongside whatever other extras it carried.
        intent.putExtra("selectedFilter", selectedFilter)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
