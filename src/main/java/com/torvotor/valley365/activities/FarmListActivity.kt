/*
 * Shows the farm list in a vertical RecyclerView and returns the chosen farm index to the caller
 * when the user presses Up. onCreate reads the user groups and farms from the application object
 * and the starting index from the launch intent, then builds the list. Selection state lives in
 * the companion object, so every instance shares it and it outlives any one screen.
 */
package com.torvotor.valley365.activities

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.FarmListAdapter
import com.torvotor.valley365.dataobjects.Farm
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import java.util.ArrayList

class FarmListActivity : BaseActivity() {
    lateinit var farmListAdapter: FarmListAdapter
    /**
     * Replaced in onCreate by the application's farm list.
     */
    var farmsList = ArrayList<Farm>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Phones are locked to portrait
        if (!this.resources.getBoolean(R.bool.isTablet)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_farm_list)
        val actionBar = supportActionBar!!
        actionBar.title = this.getString(R.string.farm_title_caps)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)
        val thisApp = this.application as RenraRenApplication
        // Stored in the shared companion field, not on this instance.
        userGroups = thisApp.userGroups
        farmsList = thisApp.farms
        val extras = intent.extras
        // Requires launch extras, because the !! throws if the intent has none; the index defaults
        // to 0 when the key is absent.
        selectedIndexFarm = extras!!.getInt("selectedIndexFarm", 0)
        initViews()
    }

    private fun initViews() {
        val farmListRecyclerView = findViewById<RecyclerView>(R.id.farms_recyclerView)
        farmListRecyclerView.layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )
        val dividerItemDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(
            resources
                .getDrawable(R.drawable.recycler_view_divider, null)
        )
        farmListRecyclerView.addItemDecoration(dividerItemDecoration)
        farmListAdapter = FarmListAdapter(this@FarmListActivity)
        farmListRecyclerView.adapter = farmListAdapter
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Only the Up button returns a result; super still handles every item afterwards.
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reuses the launching intent as the result, so the caller gets its own extras back plus
     * selectedFarmId holding selectedIndexFarm.
     */
    fun finishWithResult() {
        intent.putExtra("selectedFarmId", selectedIndexFarm)
        this@FarmListActivity.setResult(RESULT_OK, intent)
        this@FarmListActivity.finish()
    }

    /**
     * Static state shared by all instances of this screen; selectedGroups and displayedUserGroups
     * are only declared here.
     */
    companion object {
        var selectedIndexFarm = 0
        var selectedGroups = ArrayList<String>()
        var userGroups = arrayListOf<UnitGroup>()
        var displayedUserGroups = ArrayList<UnitGroup>()
    }
}
