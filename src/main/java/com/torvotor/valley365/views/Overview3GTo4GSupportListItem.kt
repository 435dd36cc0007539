/*
 * Shows one unit as a list row with its alias, serial and type labels, a sensor summary and an
 * overlay for units that are unavailable or owner-locked. The layout is inflated during
 * construction, and the view properties are looked up lazily from it. setUnit is the entry point.
 * It stores the unit, fills the labels, wires taps to the listener and starts a background load
 * that fills the sensor view on the main thread. That load is held in sensorJob. It is cancelled
 * on rebind and detach, and restarted on attach if it was cancelled.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvotor.valley365.dataobjects.Solar
import com.torvotor.valley365.utilities.Utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout
import net.renraren.wagnetmobile.views.UnitSensorsGlanceView

open class Overview3GTo4GSupportListItem(
    context: Context,
    attrs: AttributeSet? = null,
) : RelativeLayout(context, attrs) {
    interface OverviewListItemListener {
        fun onViewClick(caller: Overview3GTo4GSupportListItem?)
        fun onUnavailableViewClick(caller: Overview3GTo4GSupportListItem?)
    }

    /**
     * Must be assigned before any tap reaches selectUnit or selectUnavailableUnit, otherwise
     * reading it throws because it is lateinit.
     */
    lateinit var listener: OverviewListItemListener

    lateinit var thisUnit: Unit
    /**
     * Assigned only when the bound unit is solar; setupTextLabels reads it only in its solar
     * branch.
     */
    private lateinit var thisSolarUnit: Solar
    /**
     * Set only for non-solar units; binding a solar unit leaves the copy from an earlier setUnit
     * call in place, if there was one.
     */
    lateinit var tempUnit: Unit

    /**
     * These lookups run on first access, after initView has inflated the layout; a non-null cast
     * fails if the id is missing, while viewLayout is nullable and tolerates that.
     */
    val topLayout: RelativeLayout by lazy { findViewById<View>(R.id.top_layout) as RelativeLayout }
    val roundedFrameLayout: RoundedFrameLayout by lazy { findViewById<View>(R.id.rounded_frame_layout) as RoundedFrameLayout }
    val backgroundLayout: LinearLayout by lazy { findViewById<View>(R.id.background_layout) as LinearLayout }
    val aliasLayout: LinearLayout by lazy { findViewById<View>(R.id.alias_layout) as LinearLayout }
    val viewLayout: View? by lazy { findViewById(R.id.view_layout) }
    val aliasLabel: TextView by lazy { findViewById<View>(R.id.alias_label) as TextView }
    val serialLabel: TextView by lazy { findViewById<View>(R.id.serial_label) as TextView }
    val unitTypeLabel: TextView by lazy { findViewById<View>(R.id.portion_label) as TextView }
    val stateLabel: TextView by lazy { findViewById<View>(R.id.state_label) as TextView }
    val defaultSensorGlanceView: UnitSensorsGlanceView by lazy { findViewById<View>(R.id.default_sensors_layout) as UnitSensorsGlanceView }
    val unavailableView: LinearLayout by lazy { findViewById<View>(R.id.unavailable_layout) as LinearLayout }
    val unavailableLabel: TextView by lazy { findViewById<View>(R.id.unavailable_label) as TextView }

    /**
     * Read only inside setUnit, so a change shows on the next bind.
     */
    var roundBGCorners = true

    /**
     * Holds at most one sensor load per row.
     */
    private var sensorJob: Job? = null


    /**
     * Runs during construction, so an override of initView in a subclass runs before that
     * subclass's own property initializers.
     */
    init {
        initView()
    }

    open fun initView() {
        inflate(
            context,
            R.layout.list_item_3g_to_4gsupport_overview, this
        )
        aliasLabel.maxLines = 1
        aliasLabel.ellipsize = TextUtils.TruncateAt.END
        serialLabel.maxLines = 1
        serialLabel.ellipsize = TextUtils.TruncateAt.END
        unitTypeLabel.maxLines = 1
        unitTypeLabel.ellipsize = TextUtils.TruncateAt.END
    }

    open fun setUnit(unit: Unit) {
        // Cancels the load started for the previous unit, so it does not go on to fill this
        // recycled row.
        sensorJob?.cancel()
        thisUnit = unit

        if (thisUnit.isSolarDevice()) {
            // Relies on every unit that reports isSolarDevice being a Solar; any other type throws
            // ClassCastException here.
            thisSolarUnit = unit as Solar
        } else {
            tempUnit = this.thisUnit.copy()
        }

        if (roundBGCorners) {
            roundedFrameLayout.cornersToRound = RoundedFrameLayout.CornersToRound.All
            roundedFrameLayout.invalidate()
        } else {
            roundedFrameLayout.cornersToRound = RoundedFrameLayout.CornersToRound.None
            // Resource id 0 clears the background entirely.
            backgroundLayout.setBackgroundResource(0)
            roundedFrameLayout.invalidate()
        }

        if (thisUnit.isSolarDevice()) {
            aliasLabel.text =
                Utils.getValidateDefaultString(false, thisUnit.alias)
        } else {
            aliasLabel.text = thisUnit.alias
        }

        if (thisUnit.dataIsAvailable) {
            serialLabel.visibility = View.VISIBLE
            unitTypeLabel.visibility = View.VISIBLE
            setupTextLabels()

            // The other labels reuse the alias label's background drawable, so all labels match.
            serialLabel.background = aliasLabel.background
            unitTypeLabel.background = aliasLabel.background
            stateLabel.background = aliasLabel.background
            setupDefaultSensorGlanceView()

            // Each of these taps reports through onUnavailableViewClick.
            aliasLayout.setOnClickListener { selectUnavailableUnit() }

            aliasLabel.setOnClickListener { selectUnavailableUnit() }
            viewLayout?.setOnClickListener { selectUnavailableUnit() }
            serialLabel.setOnClickListener { selectUnavailableUnit() }
        } else {
            showPlaceholders()
        }

        // The unavailable flag is checked first, so a unit that is both unavailable and
        // owner-locked shows the unavailable text.
        if (thisUnit.unavailableFlag) {
            unavailableView.visibility = View.VISIBLE
            unavailableLabel.text =
                context.resources.getString(R.string.unavailable)
            unavailableView.setOnClickListener({ selectUnavailableUnit() })
        } else if (thisUnit.ownerLockedFlag) {
            unavailableView.visibility = View.VISIBLE
            unavailableLabel.text =
                context.resources.getString(R.string.account_locked_title)
            unavailableView.setOnClickListener({ selectUnavailableUnit() })
        } else {
            unavailableView.visibility = View.GONE
            // Clearing the listener keeps a recycled row from still reacting to taps on the hidden
            // overlay.
            unavailableView.setOnClickListener(null)
        }
    }

    open fun showPlaceholders() {
        serialLabel.visibility = View.GONE
        unitTypeLabel.visibility = View.GONE
    }

    fun setupTextLabels() {
        // For example, serial "A1" on a unit type other than weather or pump controller gives "A1
        // | " followed by the agsense title; those two types get just "A1".
        val tempToAgSense =
            if (thisUnit.unitType != RenraRenApplication.unitTypeNumber.WEATHER_TRAC_UNIT_TYPE && thisUnit.unitType != RenraRenApplication.unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
                " | " + context.getString(R.string.agsense_title)
            } else {
                ""
            }
        serialLabel.text = thisUnit.serial + tempToAgSense
        // For solar units this replaces the serial text set just above with the solar brand title.
        if (thisUnit.isSolarDevice()) {
            serialLabel.text = context.resources.getString(R.string.solar_brand_title)
            unitTypeLabel.text =
                Utils.getValidateDefaultString(false, thisSolarUnit.solarDeviceManufacturer)
        } else if (thisUnit.unitType == RenraRenApplication.unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
            // Relies on pump controller units being SerialUnit instances for the service level
            // string.
            val serialUnit: SerialUnit = thisUnit as SerialUnit
            unitTypeLabel.text =
                (thisUnit.unitType.toShortenedString() + " " + serialUnit.getServiceLevelString())
        } else if (thisUnit.isFCV()) {
            unitTypeLabel.text =
                (thisUnit.unitType.toString()
                        + " " + context.getString(R.string.View_label))
        } else {
            unitTypeLabel.text = thisUnit.unitType.toString()
        }
    }

    open fun setupDefaultSensorGlanceView() {
        // Display data is built on the IO dispatcher and the views are only touched back on Main.
        // The unit is captured before launching, so the Main block uses the same unit the data
        // was built from.
        val unit = thisUnit
        sensorJob?.cancel()
        sensorJob = CoroutineScope(Dispatchers.IO).launch {
            val displayData = unit.get3gTo4gSupportItemDisplayData()
            withContext(Dispatchers.Main) {
                // The sensor-only layout is configured first and the display data applied after
                // it, both on the main thread.
                defaultSensorGlanceView.setupSensorOnlyViewsForUnit(
                    unit,
                    1,
                    unit.context.resources.getDimension(R.dimen.overview_page_view_sensors_list_height)
                        .toInt(),
                    0
                )
                defaultSensorGlanceView.setupSensorViewsForDisplayData(displayData)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the load only if it was cancelled, for example by a detach, and the unit has
        // data; a null job short-circuits before the lateinit thisUnit is read, so attaching
        // before setUnit does not throw.
        if (sensorJob?.isCancelled == true && thisUnit.dataIsAvailable) {
            setupDefaultSensorGlanceView()
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the load so it does not update a view that is off screen.
        sensorJob?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Reports a normal selection to the listener.
     */
    fun selectUnit() {
        listener.onViewClick(this)
    }

    /**
     * Reports a tap on the row's alias, serial, view area or overlay.
     */
    fun selectUnavailableUnit() {
        listener.onUnavailableViewClick(this)
    }
}
