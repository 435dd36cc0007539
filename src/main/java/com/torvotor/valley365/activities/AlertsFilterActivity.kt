/*
 * Shows alert filter categories in a divided vertical list through AlertsFilterAdapter and returns
 * the chosen filter to the caller. The public fields hold the current filter, the display text for
 * the chosen names and the selected alert list, and the adapter is handed this activity. The
 * confirm menu item is enabled only while the adapter's shared isCategoryChanged flag is true;
 * confirming writes the fields into the intent and finishes with RESULT_OK, while Up clears that
 * flag and finishes without a result.
 */
package com.torvotor.valley365.activities

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.AlertsFilterAdapter

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.AlertsFilterType

class AlertsFilterActivity : BaseActivity() {

    private var adapter: AlertsFilterAdapter? = null
    var selectedAlertsFilter: AlertsFilterType = AlertsFilterType.ALL_CATEGORIES
    var selectedAlertNameList: String? = ""
    var selectedAlerts: ArrayList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!resources.getBoolean(R.bool.isTablet)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_alerts_filter)

        val actionBar = supportActionBar
        actionBar?.title = getString(R.string.filter_title)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
        // The display text starts as the all-categories title; the filter and alert list are read
        // from the intent only after initView has built the adapter.
        selectedAlertNameList = getString(R.string.all_categories_title)

        initView()

        // A missing or null extra falls back to ALL_CATEGORIES.
        selectedAlertsFilter = intent.extras?.getSerializable("selectedAlertFilter") as AlertsFilterType? ?: AlertsFilterType.ALL_CATEGORIES
        // The launching intent must carry a selectedAlerts string list; if it or the extras are
        // missing, the !! throws a NullPointerException.
        selectedAlerts = intent.extras?.getStringArrayList("selectedAlerts")!!
    }

    private fun initView() {
        val recyclerView = findViewById<RecyclerView>(R.id.alerts_filter_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        recyclerView.addItemDecoration(dividerItemDecoration)

        this.adapter = AlertsFilterAdapter(this)
        recyclerView.adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.activity_editor, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        setMenuIconState(AlertsFilterAdapter.isCategoryChanged, menu)

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Item 0 is the first entry of the activity_editor menu. True enables it with the icon at full
     * opacity, false disables it and dims the icon to alpha 130 of 255, and null leaves it
     * unchanged.
     */
    private fun setMenuIconState(isEnabled: Boolean?, menu: Menu) {
        if (isEnabled == true) {
            menu.getItem(0).isEnabled = true
            if (menu.getItem(0).icon != null) menu.getItem(0).icon!!.alpha = 255
        } else if (isEnabled == false){
            menu.getItem(0).isEnabled = false
            if (menu.getItem(0).icon != null) menu.getItem(0).icon!!.alpha = 130
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The flag is held on the adapter class rather than this instance, so it is reset
                // here before leaving.
                AlertsFilterAdapter.isCategoryChanged = false
                finish()
            }

            R.id.menu_editor_confirm -> {
                // The result is written into this activity's own launching intent, which is then
                // returned as the result data.
                intent.putExtra("selectedAlertsFilter", selectedAlertsFilter)
                intent.putExtra("selectedAlertNameList", selectedAlertNameList)
                intent.putExtra("selectedAlerts", selectedAlerts)
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
