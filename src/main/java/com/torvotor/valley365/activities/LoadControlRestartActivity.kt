/*
 * Shows a list of load control restart choices and sends the chosen one back to the caller as a
 * result. onCreate reads the starting choice from the launching intent, styles the action bar and
 * builds the RecyclerView. The adapter then calls onChildClick, which overwrites selectedFilter,
 * and the Up button returns selectedFilter through finishWithResult. In both directions
 * selectedFilter travels as the localized text of a loadControlSettings value, not as the enum
 * itself.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.LoadControlRestartAdapter
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.loadControlSettings

class LoadControlRestartActivity : BaseActivity(), LoadControlRestartAdapter.ChildSelectionListener {

    lateinit var loadControlRestartAdapter: LoadControlRestartAdapter

    var selectedFilter: loadControlSettings = loadControlSettings.DISABLED
    var cropLinkAlias: String? = null
    var thisUnit: PivotController? = null

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        // Phones are locked to portrait; tablets, as flagged by the isTablet resource, keep free
        // rotation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_load_control_restart)
        with(supportActionBar!!) {
            title = getString(R.string.load_control_restart_title)
            // The extra is matched against each setting's localized text, so the caller must build
            // it with the same toString(context). For example, if the extra equals ENABLED's text
            // the list starts on ENABLED; a missing or unmatched value falls back to DISABLED.
            selectedFilter = if (intent.getStringExtra("filterType") == loadControlSettings.ENABLED.toString(this@LoadControlRestartActivity)) {
                loadControlSettings.ENABLED
            } else if (intent.getStringExtra("filterType") == loadControlSettings.ENABLE_WAIT_FOR_PRESSURE.toString(this@LoadControlRestartActivity)) {
                loadControlSettings.ENABLE_WAIT_FOR_PRESSURE
            } else {
                loadControlSettings.DISABLED
            }
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.primary_blue, null)))
            setStackedBackgroundDrawable(ColorDrawable(resources.getColor(R.color.primary_blue, null)))
        }

        initViews()
    }

    private fun initViews() {
        val recyclerViewRestart = findViewById<RecyclerView>(R.id.load_control_restart_recyclerView)
        val layoutManagerRestart = LinearLayoutManager(this)
        recyclerViewRestart.layoutManager = layoutManagerRestart
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        recyclerViewRestart.addItemDecoration(itemDecoration)
        // The activity registers itself as listener, so taps in the list land in onChildClick.
        loadControlRestartAdapter = LoadControlRestartAdapter(this)
        loadControlRestartAdapter.setChildSelectionListener(this)
        recyclerViewRestart.adapter = loadControlRestartAdapter
    }

    /**
     * Only the last tapped setting is kept; the child index is not used.
     */
    override fun onChildClick(selectedChildIndex: Int, filterCmdType: loadControlSettings) {
        selectedFilter = filterCmdType
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return for request code 111 redraws the list; other results are
        // ignored.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            loadControlRestartAdapter.notifyDataSetChanged()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up sets the result and finishes, then still falls through to the base handling and
            // returns its value.
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun finishWithResult() {
        val returnIntent = Intent(this, LoadControlViewActivity::class.java)
        // Sent as localized text under selectedFilter, the same form onCreate expects for
        // filterType.
        returnIntent.putExtra("selectedFilter", selectedFilter.toString(this))
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }
}
