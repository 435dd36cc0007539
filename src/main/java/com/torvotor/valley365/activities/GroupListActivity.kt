/*
 * Shows the user's unit groups for one farm, or for every farm, in a vertical list and returns a
 * group index to the caller. onCreate reads the farm and group indices from the launch extras and
 * writes them, with the application's groups, into FarmListActivity's shared fields. initViews
 * then filters those groups into FarmListActivity.displayedUserGroups before attaching a
 * GroupListAdapter. Leaving through the Up button sends selectedIndexGroup back as
 * "selectedGroupID".
 */
package com.torvotor.valley365.activities

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.GroupListAdapter
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class GroupListActivity : BaseActivity() {

    lateinit var groupListAdapter: GroupListAdapter
    /**
     * Index sent back as "selectedGroupID"; it starts from the "selectedIndexGroup" extra, or 0
     * when that key is absent.
     */
    var selectedIndexGroup : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Phones are locked to portrait, while devices whose isTablet resource is true keep free
        // rotation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_group_list)

        supportActionBar!!.let { actionBar ->
            actionBar.title = getString(R.string.group_title)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }

        FarmListActivity.userGroups = (application as RenraRenApplication).userGroups
        // extras!! throws if the activity was started with no extras at all; only a missing key
        // falls back to 0.
        selectedIndexGroup = intent.extras!!.getInt("selectedIndexGroup", 0)
        FarmListActivity.selectedIndexFarm = intent.extras!!.getInt("selectedIndexFarm", 0)
        initViews()
    }

    private fun initViews() {
        val groupsRecyclerView = findViewById<RecyclerView>(R.id.groups_recyclerView)
        groupsRecyclerView.layoutManager = LinearLayoutManager(this,
            RecyclerView.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        groupsRecyclerView.addItemDecoration(dividerItemDecoration)

        // A new list is built on each call, so groups from an earlier screen never carry over, and
        // it is filled before the adapter is created and attached.
        FarmListActivity.displayedUserGroups = ArrayList<UnitGroup>()
        // A farm index of 0 or -1 shows the groups of every farm
        for (userGroup in FarmListActivity.userGroups) {
            // Example: with selectedIndexFarm 3, only groups whose farmId is 3 are kept.
            if (FarmListActivity.selectedIndexFarm == userGroup.farmId ||
                FarmListActivity.selectedIndexFarm == 0 || FarmListActivity.selectedIndexFarm == -1)
                FarmListActivity.displayedUserGroups.add(userGroup)
        }
        groupListAdapter = GroupListAdapter(this)
        groupsRecyclerView.adapter = groupListAdapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The result is set first; super is still called afterwards and its return value is
            // returned.
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    fun finishWithResult() {
        // Reuses the launching intent, so its original extras travel back together with the added
        // "selectedGroupID".
        val returnIntent = intent
        returnIntent.putExtra("selectedGroupID", selectedIndexGroup)
        setResult(RESULT_OK, returnIntent)
        finish()
    }
}
