/*
 * Edits a device graph's settings, including date range, data group and custom y-axis scale, and
 * returns them to the launching screen. Values from the launch extras are pushed into a
 * GraphSettingsAdapter before the layout is set. The adapter holds the edits and calls back here
 * when a date field is tapped. The Done item logs an analytics event, then checkGraphSettings and
 * finishWithResult write changes into the launching intent and return it with RESULT_OK, so any
 * extra not rewritten comes back as it was launched. Touches are watched so that a tap outside a
 * focused text field hides the keyboard.
 */
package net.renraren.wagnetmobile.activities

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.BaseActivity
import com.torvotor.valley365.dataobjects.Solar

import java.io.Serializable

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.GraphSettingsAdapter
import net.renraren.wagnetmobile.dataobjects.JSONParser
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.AppCenterUtility
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager

class GraphSettingsActivity : BaseActivity(), GraphSettingsAdapter.DateRangeEventListener {
    val graphSettingsList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.graph_settings_recyclerView) }
    val graphSettingsAdapter: GraphSettingsAdapter by lazy { GraphSettingsAdapter(this, this) }
    /**
     * Assigned only when the menu is inflated, which happens before any item from it can be
     * selected.
     */
    lateinit var doneItem: MenuItem
    private val _tag = javaClass.simpleName

    // Touch Event Variables
    private var mDownX: Float = 0.0f
    private var mDownY: Float = 0.0f
    /**
     * Movement in pixels on either axis past which a touch counts as a scroll rather than a tap.
     */
    private val SCROLL_THRESHOLD = 10.0f
    private var isOnClick: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.extras?.let {
            // Missing keys read as 0, false or 0.0, except currentDataGroup, which falls back to
            // an empty string.
            val rangeStart = it.getLong("rangeStart")
            val rangeEnd = it.getLong("rangeEnd")
            val showDataGroupSection = it.getBoolean("showDataGroupSection")
            val currentDataGroup = it.getString("currentDataGroup", "")
            val useCustomScale = it.getBoolean("useCustomScale", false)
            val yMin = it.getDouble("yMin")
            val yMax = it.getDouble("yMax")

            // The adapter's range objects are updated in place, with times in epoch milliseconds.
            graphSettingsAdapter.rangeStart.time = rangeStart
            graphSettingsAdapter.rangeEnd.time = rangeEnd
            graphSettingsAdapter.showDataGroupSection = showDataGroupSection
            graphSettingsAdapter.currentDataGroup = currentDataGroup
            graphSettingsAdapter.useCustomScale = useCustomScale
            graphSettingsAdapter.yMin = yMin
            graphSettingsAdapter.yMax = yMax
        }
        graphSettingsAdapter.setSectionNumbers()

        setContentView(R.layout.activity_graph_settings)

        val action = supportActionBar
        action?.title = getString(R.string.graph_settings_title)

        AppCenterUtility.logEvent(JSONParser.thisApp as Context,
                getString(R.string.graph_settings_title), _tag)

        action?.setDisplayHomeAsUpEnabled(true)
        action?.setHomeButtonEnabled(true)

        graphSettingsList.adapter = graphSettingsAdapter

        // Add lines to the group list
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        graphSettingsList.addItemDecoration(dividerItemDecoration)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_graph_settings, menu)
        doneItem = menu.findItem(R.id.menu_graph_settings_done_item)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // Home returns the launching intent untouched, so the caller gets back exactly the
            // extras it sent and no edit is applied.
            item.itemId == android.R.id.home -> {
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            // Done logs first; checkGraphSettings must then run before finishWithResult, which
            // ends the activity with the intent both have filled.
            item == doneItem -> {
                trackGraphsSettingsEvent("Apply")
                checkGraphSettings()
                finishWithResult()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Writes setting edits into the launching intent and, when soil probe depth exclusions
     * changed, resets stored sum defaults in the background. Everything except the data group step
     * is skipped unless the adapter reports modified settings.
     */
    fun checkGraphSettings() {
        val sumsToReset = ArrayList<String>()
        var updateSumDefaults = false
        if (graphSettingsAdapter.hasModifiedSettings) {
            // thisUnit is cast to SerialUnit as well, so both units must be serial units whenever
            // tempUnit is.
            if (graphSettingsAdapter.tempUnit is SerialUnit) {
                val existingUnit = graphSettingsAdapter.thisUnit as SerialUnit
                val thisSerialUnit = graphSettingsAdapter.tempUnit as SerialUnit

                if (existingUnit.soilProbe != null && existingUnit.soilProbe.exclusions != null
                        && thisSerialUnit.soilProbe != null && thisSerialUnit.soilProbe.exclusions != null) {
                    // A size change settles it; otherwise each old depth must appear in the new
                    // list. Example: old [10, 20] and new [10, 30] have equal size, but 20 is
                    // missing, so defaults are updated. The check only runs when both units have a
                    // probe with an exclusion list.
                    if (existingUnit.soilProbe.exclusions.size != thisSerialUnit.soilProbe.exclusions.size)
                        updateSumDefaults = true
                    else {
                        for (thisDepth in existingUnit.soilProbe.exclusions) {
                            if (!thisSerialUnit.soilProbe.exclusions.contains(thisDepth))
                                updateSumDefaults = true
                        }
                    }
                }

                if (updateSumDefaults) {
                    // The existing unit's WMFlag picks which sums reset: Watermark sums when it is
                    // set, soil moisture sums otherwise.
                    if (existingUnit.WMFlag)
                        sumsToReset.add(getString(R.string.kPCWatermarkSums))
                    else
                        sumsToReset.add(getString(R.string.kPCSoilMoisutreSums))
                }
            }
            if (updateSumDefaults)
                // The task runs on a new thread, so the activity finishes without waiting for it.
                Thread(RenraRenApplication.SendGraphDefaultsTask(graphSettingsAdapter.tempUnit, sumsToReset)).start()
            // Scale extras are written only for a real range. With yMin 5 and yMax 5 nothing is
            // written, and the caller sees the launch values.
            if (graphSettingsAdapter.yMax > graphSettingsAdapter.yMin) {
                intent.putExtra("useCustomScale", graphSettingsAdapter.useCustomScale)
                intent.putExtra("yMin", graphSettingsAdapter.yMin)
                intent.putExtra("yMax", graphSettingsAdapter.yMax)
            }
        }
        if (graphSettingsAdapter.showDataGroupSection) {
            intent.extras?.let {
                val thisIntent = intent
                val currentDataGroup = it.getString("currentDataGroup","")
                // A new title is reported only when the screen was launched with a non-empty group
                // and the adapter now holds a different one.
                if (currentDataGroup != "" && graphSettingsAdapter.currentDataGroup != currentDataGroup) {
                    thisIntent.putExtra("newDataGroupTitle", graphSettingsAdapter.currentDataGroup)
                }
            }
        }
    }

    /**
     * Range extras are added only after a range edit, and are then marked with the custom range
     * type. An unedited range returns the launch values.
     */
    fun finishWithResult() {
        val resultIntent = intent
        if (graphSettingsAdapter.hasModifiedRange) {
            // Put the new dates into the intent
            resultIntent.putExtra("rangeType", RenraRenApplication.dateRangeType.DATE_RANGE_OTHER as Serializable)
            resultIntent.putExtra("rangeStart", graphSettingsAdapter.rangeStart.time)
            resultIntent.putExtra("rangeEnd", graphSettingsAdapter.rangeEnd.time)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Example: a 1080 by 1920 pixel screen at density 3.0 gives 360 and 640 dp, so 360 is
     * returned.
     */
    fun getSmallestWidthDp(): Float {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val widthPx = metrics.widthPixels
        val heightPx = metrics.heightPixels
        val density = metrics.density
        return Math.min(widthPx / density, heightPx / density)
    }

    // Hide keyboard if focus is lost
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Masking strips the pointer index bits before the action is matched.
        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = ev.x
                mDownY = ev.y
                isOnClick = true
            }
            MotionEvent.ACTION_MOVE -> {
                // Example: a down at (100, 100) followed by a move to (105, 112) shifts y by 12,
                // which is past the threshold, so the touch is no longer a tap.
                if (isOnClick && (Math.abs(mDownX - ev.x) > SCROLL_THRESHOLD || Math.abs(mDownY - ev.y) > SCROLL_THRESHOLD)) {
                    isOnClick = false
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (isOnClick) {
                    // Clear focus here from touch outside
                    (currentFocus as? EditText)?.let {
                        val touchRect = Rect()
                        it.getGlobalVisibleRect(touchRect)
                        // Raw screen coordinates are compared with the field's on-screen
                        // rectangle, so a tap on the field itself keeps focus.
                        if (!touchRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                            it.clearFocus()
                            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputManager.hideSoftInputFromWindow(it.windowToken, 0)
                        }
                    }
                }
            }
        }
        // The event is always passed on, so views still receive every touch.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Solar units are identified by their solar device id and all others by serial; the unit type
     * number becomes the category.
     */
    fun trackGraphsSettingsEvent(label: String) {
        val serialNumber = graphSettingsAdapter.thisUnit.serial
        val id = if(graphSettingsAdapter.thisUnit.unitType == RenraRenApplication.unitTypeNumber.SOLAR_UNIT_TYPE) {
            (graphSettingsAdapter.thisUnit as Solar).solarDeviceId
        } else {
            serialNumber
        }
        val category = graphSettingsAdapter.thisUnit.unitType.toString()
        val lateral = graphSettingsAdapter.thisUnit.lateralType
        FirebaseAnalyticsManager.logEvent(
                "button_click",
                FirebaseAnalyticsManager.getDeviceGraphParams(
                    id, category, label, "Device Graphs",
                    lateral
                )
        )
    }

    /**
     * Called by the adapter through DateRangeEventListener, and only logs the tap.
     */
    override fun onStartDateClicked() {
        trackGraphsSettingsEvent("Start Date")
    }

    override fun onEndDateClicked() {
        trackGraphsSettingsEvent("End Date")
    }
}
