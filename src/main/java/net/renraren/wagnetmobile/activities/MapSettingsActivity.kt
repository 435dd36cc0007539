/*
 * Shows the map display settings in a RecyclerView through MapSettingsAdapter. The adapter
 * receives the rain-section flag from the intent, plus the saved map type, overlay and pin
 * visibility from the "RENRAREN_PREFS" shared preferences. Opening the screen logs a page
 * navigation event. Up returns RESULT_OK with no extras. getSmallestWidthDp reports the smaller
 * screen dimension in dp.
 */
package net.renraren.wagnetmobile.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.BaseActivity
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.MapSettingsAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.AppCenterUtility

class MapSettingsActivity : BaseActivity() {

    val mapSettingsList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.map_settings_recyclerView) }
    val mapSettingsAdapter: MapSettingsAdapter by lazy { MapSettingsAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.extras?.also {
            // Defaults to false when the extra is absent.
            mapSettingsAdapter.shouldShowRainSection = it.getBoolean("shouldShowRainSection", false)
        }

        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_map_settings)

        // Records the page navigation using the map settings title as the event value.
        AppCenterUtility.logEvent(application, getString(R.string.kPageNavigation), getString(R.string.map_settings_title))

        ///////////
        //SET UP TOOLBAR
        ///////////
        supportActionBar?.apply {
            title = getString(R.string.map_options_title)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        /////////////
        //SETTING UP THE MAP OPTIONS RECYCLER VIEW
        ////////
        mapSettingsList.adapter = mapSettingsAdapter

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // Uses the app's divider drawable; if it cannot be loaded, the default divider stays.
        val divider = ContextCompat.getDrawable(this, R.drawable.recycler_view_divider)
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider)
        }
        mapSettingsList.addItemDecoration(dividerItemDecoration)

        //GETTING THE USERS MAP PREFERENCES
        getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE).apply {
            // Saved values are read after the adapter is attached. With nothing saved, the map
            // type and overlay are built from 0 through setType, and pins default to shown.
            mapSettingsAdapter.mapTypeSelection = RenraRenApplication.mapType.setType(getInt("mapTypeSelection", 0))
            mapSettingsAdapter.overlaySelection = RenraRenApplication.overlayType.setType(getInt("overlaySelection", 0))
            mapSettingsAdapter.canShowPins = getBoolean("canShowPins", true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    fun finishWithResult() {
        // The result carries no extras; the explicit target only builds the intent.
        setResult(Activity.RESULT_OK, Intent(this, com.torvotor.valley365.activities.TabbedNavigationActivity::class.java))
        finish()
    }

    /**
     * Divides both pixel sizes by density and returns the smaller. For example, 1080 by 1920 px at
     * density 2.625 gives about 411.4 by 731.4 dp, so the method returns 411.4.
     */
    fun getSmallestWidthDp(): Float {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val widthDp = metrics.widthPixels.toFloat() / metrics.density
        val heightDp = metrics.heightPixels.toFloat() / metrics.density
        return Math.min(widthDp, heightDp)
    }
}
