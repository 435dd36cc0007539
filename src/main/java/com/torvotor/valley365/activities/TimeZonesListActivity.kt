/*
 * Shows the entries of AppSettingsActivity.timeZonesArray as a divided vertical list and hands
 * selectedIndex back to the caller. onCreate reads the incoming index and copies every JSON entry
 * into timeZoneList before it calls initViews, so the adapter is built over a list that is already
 * filled. Pressing home returns RESULT_OK to the caller.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.TimeZonesListAdapter
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class TimeZonesListActivity : BaseActivity() {

    internal var timeZoneList = ArrayList<TimeZone>()
    lateinit var timeZonesListAdapter : TimeZonesListAdapter

    /**
     * Starts at -1, which means there is no index to return; onCreate overwrites it before the
     * list is built.
     */
    var selectedIndex = -1

    data class TimeZone(
        val value:String,
        val timeZone_GMT: String
    )

    var selectedFilter = RenraRenApplication.loadControlSettings.DISABLED

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)

        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_timezones_list)

        val actionBar = supportActionBar
        actionBar?.title = getString(R.string.time_zones_title)

        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)

        val bundle = intent.extras
        // Bundle.getInt yields 0 for a missing key, so a missing extra and a missing bundle both
        // leave 0 here, not -1.
        selectedIndex = if (bundle != null) bundle.getInt("selectedIndex") else 0

        // The !! throws if timeZonesArray is still null, so it must be loaded before this screen
        // starts. For an empty array maxIndex is -1, the range 0..-1 runs no iterations, and the
        // list stays empty.
        val maxIndex = AppSettingsActivity.timeZonesArray?.length()!! - 1

        for (index in 0..maxIndex) {
            val timeZoneJSON = AppSettingsActivity.timeZonesArray?.getJSONObject(index)
            // Each element must hold both keys, and each value is turned into a string whatever
            // its JSON type.
            val timeZone = TimeZone(timeZoneJSON?.get("value").toString(),timeZoneJSON?.get("timeZone_GMT").toString())
            timeZoneList.add(timeZone)
        }

        initViews()
    }

    private fun initViews() {
        val timeZonesRecyclerView : RecyclerView = findViewById(R.id.timezones_recyclerView)
        val verticalLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        timeZonesRecyclerView.layoutManager = verticalLayoutManager
        val decorator = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        decorator.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))

        timeZonesRecyclerView.addItemDecoration(decorator)

        // The adapter gets this activity and the list object that onCreate filled.
        timeZonesListAdapter = TimeZonesListAdapter(this@TimeZonesListActivity, timeZoneList)
        timeZonesRecyclerView.adapter = timeZonesListAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK answer to request code 111 redraws the rows. The list contents are not
        // reloaded here.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                timeZonesListAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onOptionsItemSelected(item : MenuItem):Boolean  {
        when (item.getItemId()) {
            android.R.id.home ->
            {
                finishWithResult()
            }
        }
        // Home still falls through to the superclass, and its return value is passed back.
        return super.onOptionsItemSelected(item)
    }

    private fun finishWithResult() {
        val result = Intent(this@TimeZonesListActivity, AppSettingsActivity::class.java)
        // selectedIndex is public and can be written from outside. When it is -1 the extra is left
        // out entirely, so the receiver sees no selectedIndex rather than -1.
        if  (selectedIndex != -1)
            result.putExtra("selectedIndex", selectedIndex)
        setResult(Activity.RESULT_OK, result)
        finish()
    }


}
