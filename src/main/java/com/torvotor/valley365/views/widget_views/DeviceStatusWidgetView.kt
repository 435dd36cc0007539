/*
 * Shows a device's status as a widget. It inflates either a solar or a standard layout into
 * itself, looks up its child views lazily by id, and fills them from a DeviceStatusViewModel
 * obtained for thisAgUnit. The entry point is setUnitandTempUnit, which runs the superclass setup,
 * inflates through initView, gets the view model and then calls setupView, whose steps depend on
 * isSolarDevice. Sensor display data is loaded on the IO dispatcher and applied on the main
 * thread; that job is cancelled when the view leaves the window and restarted when it returns. For
 * PK ultrasonic units, the view model's configPkSensorVal picks which of two sensors the droplet,
 * labels and page dots show.
 */
package com.torvotor.valley365.views.widget_views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar

import com.google.android.gms.maps.MapView
import com.torvotor.valley365.dataobjects.Solar
import com.torvotor.valley365.utilities.Utilities
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.viewmodels.devicestatusviewmodel.DeviceStatusViewModel
import com.torvotor.valley365.viewmodels.devicestatusviewmodel.DeviceStatusViewModelFactory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter
import net.renraren.wagnetmobile.dataobjects.AquaTrac
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.IconLink
import net.renraren.wagnetmobile.dataobjects.JSONParser
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.AppCenterUtility
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout
import net.renraren.wagnetmobile.views.GlanceGraphicView
import net.renraren.wagnetmobile.views.GrainBinView
import net.renraren.wagnetmobile.views.UnitSensorsGlanceView
import net.renraren.wagnetmobile.views.widget_views.WidgetView

class DeviceStatusWidgetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : WidgetView(context, attrs) {

    /**
     * The steps run in a fixed order: superclass setup, inflation, view model lookup, then
     * setupView. initView already calls setupView once, before viewModel is assigned here. So
     * unless a view model was set earlier, every viewModel-guarded step is skipped on that first
     * pass and only runs in the setupView call at the end.
     */
    override fun setUnitandTempUnit(a_unit: Unit?, temp: Unit?, a_adapter: PendingCommandAdapter?) {
        super.setUnitandTempUnit(a_unit, temp, a_adapter)
        initView(context)
        viewModel = DeviceStatusViewModelFactory.getViewModelForUnit(context, thisAgUnit)
        setupView()
    }

    /**
     * The layout is chosen by isSolarDevice, and the resource id is kept in layoutResourceID.
     */
    override fun initView(context: Context) {
        super.initView(context)

        if (thisAgUnit.isSolarDevice) {
            layoutResourceID = R.layout.view_device_status_widget_solar
        } else {
            layoutResourceID = R.layout.view_device_status_widget
        }

        // Attaching the inflated layout to this view is what lets the lazy findViewById fields
        // below find their children. Because a lazy field caches whatever its first lookup
        // returns, none of them may be read before this inflation.
        inflate(context, layoutResourceID, this)

        setupView()
    }

    /**
     * Solar units take only the solar branch. Every other unit runs the device view, the status
     * boxes, the PK ultrasonic view and the AquaTrac weighted-average view, in that order.
     */
    fun setupView() {
        configureLastReadingLabels()
        configureUnitSensorsGlanceView()
        if (thisAgUnit.isSolarDevice) {
            configureDeviceViewForSolar()
        } else {
            configureDeviceView()
            configureStatusBoxes()
            configPkUltrasonicWaterSensorView()
            configATWeightedAvgDeviceView()
        }
    }

    /**
     * This is called only when isSolarDevice is true, and the cast to Solar relies on that. Both
     * percentage strings come from the same format resource, with the goal value and a literal "%"
     * as arguments.
     */
    private fun configureDeviceViewForSolar(){
        val solarWidget = thisAgUnit as Solar
        val daily_format =
            resources.getString(R.string.solar_daily_monthly_percentage_value)
        val daily_percentage =
            String.format(daily_format, solarWidget.dailyGoalAchieved, "%")
        val monthly_format =
            resources.getString(R.string.solar_daily_monthly_percentage_value)
        val monthly_percentage =
            String.format(monthly_format, solarWidget.monthlyGoalAchieved, "%")

        try {
            var dailyGoal: Double = 0.0
            var monthlyGoal: Double = 0.0
            var tempDailyGoal = "0.0"
            var tempMontlyGoal = "0.0"

            // A null goal becomes "--", and "--" keeps the "0.0" default. A missing value
            // therefore gives an empty progress bar rather than a failed parse.
            val solarDailyGoalAchieved = solarWidget.dailyGoalAchieved ?: "--"
            val solarMonthlyGoalAchieved = solarWidget.monthlyGoalAchieved ?: "--"

            if (solarDailyGoalAchieved != "--") {
                tempDailyGoal = solarDailyGoalAchieved
            }
            if (solarMonthlyGoalAchieved != "--") {
                tempMontlyGoal = solarMonthlyGoalAchieved
            }
            dailyGoal = Utils.convertStringToDoubleNumber(tempDailyGoal)
            monthlyGoal = Utils.convertStringToDoubleNumber(tempMontlyGoal)

            // The goal is treated as a fraction and scaled by 100, then truncated by toInt. If the
            // conversion gives 0.75, the bar gets 75; 0.999 gives 99.
            statusDailyProgressBar.progress = dailyGoal.times(PROGRESS_BAR_MAX_DEFAULT_VALUE).toInt()
            statusMonthlyProgressBar.progress = monthlyGoal.times(PROGRESS_BAR_MAX_DEFAULT_VALUE).toInt()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        // The same daily and monthly strings fill two pairs of labels in the solar layout.
        dailyPercentageValue.text = daily_percentage
        monthlyPercentageValue.text = monthly_percentage
        statusDailyPercentageValue.text = daily_percentage
        statusMonthlyPercentageValue.text = monthly_percentage
    }

    /**
     * This does nothing while viewModel is null. Each run with a view model also logs a
     * page-navigation event through AppCenterUtility, whose details are the branding string, a
     * space and the serial.
     */
    fun configureLastReadingLabels() {
        viewModel?.let { viewModel ->

            brandingLabel.text = viewModel.getBrandingString()

            // A null unit or serial becomes an empty string, so the logged details then end with
            // the trailing space.
            val nativeAddress = thisAgUnit?.serial ?: ""

            val app = JSONParser.thisApp
            val strAnalytics = context.resources.getString(R.string.kPageNavigation)
            val analyticsDetais = viewModel.getBrandingString() + " " + nativeAddress
            AppCenterUtility.logEvent(
                app,
                strAnalytics,
                analyticsDetais
            )

            // Non-solar layouts set the top label, the bottom label and the bottom label's
            // visibility. Solar layouts set only the top label, passing it through
            // Utils.getValidateDefaultString.
            if (!thisAgUnit.isSolarDevice) {
                topLastReadingLabel.text = viewModel.getTopLastReadingString()
                bottomLastReadingLabel.text = viewModel.bottomLastReadingString
                bottomLastReadingLabel.visibility = viewModel.getBottomLastReadingVisibility()
            } else {
                topLastReadingLabel.text =
                    Utils.getValidateDefaultString(
                        false,
                        viewModel.getTopLastReadingString()
                    )
            }
        }
    }

    /**
     * The sensor grid is built in two stages. First the container height and row settings are
     * applied and the sensor views are created with column and row limits. Then the display data
     * is filled in asynchronously. Skipped when viewModel is null.
     */
    fun configureUnitSensorsGlanceView() {
        viewModel?.let { viewModel ->

            val params = unitSensorsGlanceViewContainer.layoutParams
            params.height = viewModel.getUnitSensorsGlanceViewContainerHeightParam()
            // Assigning layoutParams back, rather than only changing the height field, makes the
            // container request a new layout.
            unitSensorsGlanceViewContainer.layoutParams = params

            unitSensorsGlanceView.showDetailText = viewModel.getShowUnitSensorsGlanceViewDetailText()

            unitSensorsGlanceView.rowHeight = viewModel.getUnitSensorsGlanceViewRowHeight()
            unitSensorsGlanceView.rowBottomMargin = viewModel.getUnitSensorsGlanceViewBottomRowMargin()

            unitSensorsGlanceView.setupSensorOnlyViewsForUnitWithMaxRows(
                thisAgUnit,
                viewModel.getNumSensorGlanceViewColumns(),
                viewModel.getMaxSensorGlanceViewRows(),
                0
            )
            // Any earlier load is cancelled first, so an older result can't land after a newer
            // one.
            displayDataJob?.cancel()
            // The scope is created here and isn't tied to a lifecycle. The Job is kept so that
            // onDetachedFromWindow can cancel it.
            displayDataJob = CoroutineScope(Dispatchers.Main).launch {
                // Sensor display data is loaded off the main thread
                val displayDataList = withContext(Dispatchers.IO) {
                    this@DeviceStatusWidgetView.displayData()
                }
                // The second argument is true only when the view model reports exactly one column.
                // The view model is read again at this point, so if it is null by then the
                // argument is false.
                unitSensorsGlanceView.setupSensorViewsForDisplayData(
                    displayDataList,
                    this@DeviceStatusWidgetView.viewModel?.getNumSensorGlanceViewColumns() == 1,
                    0,
                    0
                )
            }
        }
    }

    /**
     * The visibility of the device, map and status containers comes from the view model. The map
     * callout and the status area below are filled only when the view model reports them VISIBLE.
     */
    fun configureDeviceView() {
        viewModel?.let { viewModel ->

            deviceContainerView.visibility = viewModel.getDeviceViewVisibility()
            mapContainerView.visibility = viewModel.getMapViewVisibility()

            statusContainerView.visibility = viewModel.getStatusViewVisibility()

            if (viewModel.getMapViewVisibility() == View.VISIBLE) {
                mapCalloutLabel.text = viewModel.getMapCalloutString()
                mapCalloutLayout.cornerRadius = 11.5f

                // For a CommanderVP, the value callout appears only when panelType equals the
                // kAutoPilot string exactly, with case counted.
                if (viewModel.unit.isCommanderVP) {
                    if ((thisUnit as CommanderVP).panelType.equals(
                            context.getString(R.string.kAutoPilot),
                            ignoreCase = false
                        )
                    ) {
                        mapCalloutValueLayout.visibility = View.VISIBLE
                        val mapCalloutValueString = viewModel.getMapCalloutValueString()
                        mapCalloutValueLabel.text = mapCalloutValueString
                        // The icon starts as linear and switches to pivot unless the callout value
                        // contains the linear title. A null value counts as not linear, so it gets
                        // the pivot icon.
                        var imageID = R.drawable.icon_linear_mode
                        val isLinear =
                            mapCalloutValueString?.contains(context.getString(R.string.linear_title))
                                ?: false
                        if (!isLinear) {
                            imageID = R.drawable.icon_pivot_mode
                        }
                        mapCalloutValueLabel.setCompoundDrawablesWithIntrinsicBounds(
                            imageID,
                            0,
                            0,
                            0
                        )
                        mapCalloutValueLayout.cornerRadius = 2.13110030E9f
                    }
                } else if (viewModel.unit.isIconLink) {
                    val iconLink = thisUnit as IconLink
                    if (iconLink.currentZone_2 == RenraRenApplication.currentZone.NONE) {
                        // Because let is inline, this return leaves configureDeviceView itself.
                        // When the zone is NONE, the status area below is not configured either.
                        return
                    }
                    if (iconLink.canShowZone()) {
                        mapCalloutValueLayout.visibility = View.VISIBLE
                        var zoneString = getCurrentZoneString()
                        // For universal auto linear units that have a machine mode, the zone text
                        // is combined with the mode's text through the zone_with_machine_mode
                        // format.
                        if (iconLink.lateral == RenraRenApplication.lateralType.UNIVERSAL_AUTO_LINEAR) {
                            if (iconLink.machineMode_2 !== RenraRenApplication.machineMode.NONE) {
                                zoneString = context.getString(
                                    R.string.zone_with_machine_mode,
                                    zoneString,
                                    iconLink.machineMode_2.toString(context)
                                )
                            }
                        }
                        mapCalloutValueLabel.text = zoneString
                        var imageID = R.drawable.icon_linear_mode
                        // The icon is chosen from the zone's long name, not from the displayed
                        // text. Even when the pivot Z title is shown, the icon still follows
                        // currentZone_2.
                        val zoneName = iconLink.currentZone_2.toLongString(context)
                        val isLinear = zoneName.contains(context.getString(R.string.linear_title))
                        if (!isLinear) {
                            imageID = R.drawable.icon_pivot_mode
                        }
                        mapCalloutValueLabel.setCompoundDrawablesWithIntrinsicBounds(
                            imageID,
                            0,
                            0,
                            0
                        )
                        mapCalloutValueLayout.cornerRadius = 2.13110030E9f
                    }
                }
            }

            if (viewModel.getStatusViewVisibility() == View.VISIBLE) {
                glanceGraphicView.thisUnit = thisAgUnit
                statusCalloutLabel.text = viewModel.getStatusCalloutString()
                statusCalloutLabel.visibility = viewModel.getStatusCalloutVisibility()
                // getDimension returns pixels for the resource id the view model supplies, so the
                // size is applied in COMPLEX_UNIT_PX.
                statusCalloutLabel.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.resources.getDimension(viewModel.getStatusCalloutSize())
                )
                statusCalloutLabel.typeface = viewModel.getStatusCalloutFontWeight()

                // The grain bin replaces the glance graphic. It gets the unit, which is cast to
                // SerialUnit, and its touch setting before initLayout and showGradientView run.
                // Its top layout and reading label are made INVISIBLE, so they keep their space.
                if (viewModel.getShowGrainBin()) {
                    glanceGraphicConstraintLayout.visibility = View.GONE
                    grainBinGlanceLayout.visibility = View.VISIBLE
                    grainBinView.setUnit(thisAgUnit as SerialUnit)
                    grainBinView.canTouchGradientView = false
                    grainBinView.initLayout(context)
                    grainBinView.showGradientView()
                    grainBinView.mTopLayout.visibility = View.INVISIBLE
                    grainBinView.mReadingLabel.visibility = View.INVISIBLE
                } else {
                    // Without a grain bin, both grain bin views are hidden. The glance graphic
                    // layout keeps whatever visibility it already had.
                    grainBinGlanceLayout.visibility = View.GONE
                    grainBinView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The container takes the view model's visibility. The boxes inside are filled only when the
     * container is not GONE, so an INVISIBLE container still gets its content. Each box's text and
     * icon are set only when that box is VISIBLE.
     */
    fun configureStatusBoxes() {
        viewModel?.let { viewModel ->
            statusBoxContainerLayout.visibility = viewModel.getStatusBoxViewVisibility()

            if (viewModel.getStatusBoxViewVisibility() != View.GONE) {
                // Status Box 1
                val statusBox1Visibility = viewModel.getStatusBox1().visibility
                statusBox1.visibility = statusBox1Visibility
                // Only box 1 has a sub-status label. Its visibility is set even when box 1 itself
                // is hidden.
                substatusBottomLabel1.visibility = viewModel.getSubBottomTextVisibility()
                if (statusBox1Visibility == View.VISIBLE) {
                    statusTopLabel1.text = viewModel.getStatusBox1().topText
                    statusBottomLabel1.text = viewModel.getStatusBox1().bottomText
                    substatusBottomLabel1.text = viewModel.getStatusBox1().subBottomText
                    statusIcon1.setImageResource(viewModel.getStatusBox1().imageResource)
                }

                // Status Box 2
                val statusBox2Visibility = viewModel.getStatusBox2().visibility
                statusBox2.visibility = statusBox2Visibility
                if (statusBox2Visibility == View.VISIBLE) {
                    statusTopLabel2.text = viewModel.getStatusBox2().topText
                    statusBottomLabel2.text = viewModel.getStatusBox2().bottomText
                    statusIcon2.setImageResource(viewModel.getStatusBox2().imageResource)
                }

                // Status Box 3
                val statusBox3Visibility = viewModel.getStatusBox3().visibility
                statusBox3.visibility = statusBox3Visibility
                if (statusBox3Visibility == View.VISIBLE) {
                    statusTopLabel3.text = viewModel.getStatusBox3().topText
                    statusBottomLabel3.text = viewModel.getStatusBox3().bottomText
                    statusIcon3.setImageResource(viewModel.getStatusBox3().imageResource)
                }

                // Status Box 4
                val statusBox4Visibility = viewModel.getStatusBox4().visibility
                statusBox4.visibility = statusBox4Visibility
                if (statusBox4Visibility == View.VISIBLE) {
                    statusTopLabel4.text = viewModel.getStatusBox4().topText
                    statusBottomLabel4.text = viewModel.getStatusBox4().bottomText
                    statusIcon4.setImageResource(viewModel.getStatusBox4().imageResource)
                }
            }
        }
    }

    /**
     * Each of these lookups runs once, on first access, and the result is cached. Reading them
     * before initView has inflated the layout would cache a missing view.
     */
    val brandingLabel by lazy { findViewById<AppCompatTextView>(R.id.branding_label) }

    val topLastReadingLabel by lazy { findViewById<AppCompatTextView>(R.id.top_last_reading_label) }

    val bottomLastReadingLabel by lazy { findViewById<TextView>(R.id.bottom_last_reading_label) }

    val unitSensorsGlanceViewContainer by lazy { findViewById<LinearLayout>(R.id.unit_sensors_glance_view_container) }

    val unitSensorsGlanceView by lazy { findViewById<UnitSensorsGlanceView>(R.id.unit_sensors_glance_view) }

    /**
     * The four status boxes share one id pattern: a rounded frame, an icon, a label container, a
     * top label and a bottom label.
     */
    val statusBoxContainerLayout by lazy { findViewById<LinearLayout>(R.id.status_box_container_layout) }
    val statusBox1 by lazy { findViewById<RoundedFrameLayout>(R.id.status_box_1) }
    val statusIcon1 by lazy { findViewById<ImageView>(R.id.status_icon_1) }
    val statusLabelContainer1 by lazy { findViewById<LinearLayout>(R.id.status_label_container_1) }
    val statusTopLabel1 by lazy { findViewById<TextView>(R.id.status_top_label_1) }
    val statusBottomLabel1 by lazy { findViewById<TextView>(R.id.status_bottom_label_1) }
    val substatusBottomLabel1 by lazy { findViewById<TextView>(R.id.sub_status_bottom_label_1) }
    val statusBox2 by lazy { findViewById<RoundedFrameLayout>(R.id.status_box_2) }
    val statusIcon2 by lazy { findViewById<ImageView>(R.id.status_icon_2) }
    val statusLabelContainer2 by lazy { findViewById<LinearLayout>(R.id.status_label_container_2) }
    val statusTopLabel2 by lazy { findViewById<TextView>(R.id.status_top_label_2) }
    val statusBottomLabel2 by lazy { findViewById<TextView>(R.id.status_bottom_label_2) }
    val statusBox3 by lazy { findViewById<RoundedFrameLayout>(R.id.status_box_3) }
    val statusIcon3 by lazy { findViewById<ImageView>(R.id.status_icon_3) }
    val statusLabelContainer3 by lazy { findViewById<LinearLayout>(R.id.status_label_container_3) }
    val statusTopLabel3 by lazy { findViewById<TextView>(R.id.status_top_label_3) }
    val statusBottomLabel3 by lazy { findViewById<TextView>(R.id.status_bottom_label_3) }
    val statusBox4 by lazy { findViewById<RoundedFrameLayout>(R.id.status_box_4) }
    val statusIcon4 by lazy { findViewById<ImageView>(R.id.status_icon_4) }
    val statusLabelContainer4 by lazy { findViewById<LinearLayout>(R.id.status_label_container_4) }
    val statusTopLabel4 by lazy { findViewById<TextView>(R.id.status_top_label_4) }
    val statusBottomLabel4 by lazy { findViewById<TextView>(R.id.status_bottom_label_4) }

    val deviceContainerView by lazy { findViewById<RelativeLayout>(R.id.device_container) }
    val mapContainerView by lazy { findViewById<RelativeLayout>(R.id.map_container) }
    val deviceMap by lazy { findViewById<MapView>(R.id.device_map) }
    val mapCalloutLabel by lazy { findViewById<TextView>(R.id.map_callout_label) }
    val mapCalloutLayout by lazy { findViewById<RoundedFrameLayout>(R.id.map_callout_layout) }
    val mapCalloutValueLabel: TextView by lazy { findViewById<TextView>(R.id.map_callout_value_label) }
    val mapCalloutValueLayout: RoundedFrameLayout by lazy { findViewById<RoundedFrameLayout>(R.id.map_callout_value_layout) }

    val statusContainerView by lazy { findViewById<RelativeLayout>(R.id.status_container) }
    val glanceGraphicView by lazy { findViewById<GlanceGraphicView>(R.id.glance_graphic_view) }
    val statusCalloutLabel by lazy { findViewById<TextView>(R.id.status_callout_label) }
    val glanceGraphicConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.glance_graphic_constraint_layout) }
    val grainBinGlanceLayout by lazy { findViewById<FrameLayout>(R.id.grain_bin_glance_layout) }
    val grainBinView by lazy { findViewById<GrainBinView>(R.id.grain_bin_view) }

    /**
     * These views are looked up as View and safe-cast. They are null when the inflated layout
     * lacks them or holds another type, which is why their callers use ?. to reach them.
     */
    val pkSensorWaterLevelValueTv by lazy { findViewById<View>(R.id.pk_sensor_waterlevel_value) as? TextView }
    val carouselControlLayout by lazy { findViewById<View>(R.id.carousel_control_layout) as? LinearLayout }

    /**
     * This stays null until setUnitandTempUnit assigns it. The methods that use !! on it are
     * reached only from inside a viewModel?.let block.
     */
    var viewModel: DeviceStatusViewModel? = null

    /**
     * This holds the sensor display-data load started by configureUnitSensorsGlanceView.
     */
    private var displayDataJob: Job? = null
    /**
     * Set only when a load was still running at detach, so the next attach knows to start it
     * again.
     */
    private var reloadDisplayDataOnAttach = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The flag is cleared before reloading, so each interrupted load is restarted once.
        if (reloadDisplayDataOnAttach) {
            reloadDisplayDataOnAttach = false
            configureUnitSensorsGlanceView()
        }
    }

    override fun onDetachedFromWindow() {
        // Only a job that is still active sets the reload flag. A finished load has already been
        // applied and needs no redo.
        if (displayDataJob?.isActive == true) {
            displayDataJob?.cancel()
            reloadDisplayDataOnAttach = true
        }
        super.onDetachedFromWindow()
    }

    /**
     * The number of page dots drawn for PK sensors. configPkSensorVal picks which of them is shown
     * as selected.
     */
    var dotsCount = 2

    /**
     * These solar-layout views are read only in configureDeviceViewForSolar, so the standard
     * layout never looks them up.
     */
    private val dailyPercentageValue: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.daily_percentage_value) }
    private val monthlyPercentageValue: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.monthly_percentage_value) }
    private val statusDailyPercentageValue: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.status_daily_percentage_value) }
    private val statusMonthlyPercentageValue: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.status_monthly_percentage_value) }
    private val statusDailyProgressBar: ContentLoadingProgressBar by lazy { findViewById<ContentLoadingProgressBar>(R.id.daily_circular_progressbar) }
    private val statusMonthlyProgressBar: ContentLoadingProgressBar by lazy { findViewById<ContentLoadingProgressBar>(R.id.monthly_circular_progressbar) }

    /**
     * The AquaTrac weighted-average views are safe-cast like the PK views, because the layout may
     * not have them.
     */
    val atWtAvgLayout by lazy { findViewById<View>(R.id.at_center_avg_layout) as? LinearLayout }
    val atWeightedAvgSensorLayout by lazy { findViewById<View>(R.id.at_watermark_sensor_layout) as? LinearLayout }
    val atWeightedAvgThreshold by lazy { findViewById<View>(R.id.at_weighted_avg_threshold) as? TextView }
    val atWeightedAvgAvg by lazy { findViewById<View>(R.id.at_weighted_avg_value) as? TextView }



    /**
     * With both analog sensors, the dots are drawn for the current configPkSensorVal, which is
     * left as it was. With neither sensor, nothing more happens. With exactly one, the index is
     * set to 1 for analog 2 or to 0 for analog 1, and only the droplet is shown. applyDimension
     * runs first in every case.
     */
    fun configPkUltrasonicWaterSensorView() {
        applyDimension()
        viewModel?.let { viewModel ->
            if (viewModel.unit.isPkAnalog1 && viewModel.unit.isPkAnalog2) {
                drawPageSelectionIndicators()
                return
            }
            if (!(viewModel.unit.isPkAnalog1 || viewModel.unit.isPkAnalog2)) {
                return
            }
            if (viewModel.unit.isPkAnalog2) {
                viewModel.configPkSensorVal = 1
            } else {
                viewModel.configPkSensorVal = 0
            }

            showWaterDroplet()
        }

    }

    /**
     * The page toggles: 1 becomes 0, and any other value is incremented, so 0 becomes 1. The dots
     * and the droplet are then redrawn.
     */
    fun configPkSensorPage() {
        viewModel?.let { viewModel ->
            if (viewModel.configPkSensorVal == 1) {
                viewModel.configPkSensorVal--
            } else {
                viewModel.configPkSensorVal++
            }
            drawPageSelectionIndicators()
        }
    }

    /**
     * The drop is red when the unit's water color for the selected sensor index equals the
     * kWaterColorValue string, and green otherwise.
     */
    private fun showWaterDroplet() {
        viewModel!!.let { viewModel ->
            val unit = viewModel.unit
            if (unit.getCropLinkPKUlTraSonicWaterColorValue(viewModel.configPkSensorVal) == context.resources.getString(R.string.kWaterColorValue)) {
                glanceGraphicView.setPkSensorDrop(R.drawable.drop_detailedview_red)
            } else {
                glanceGraphicView.setPkSensorDrop(R.drawable.drop_detailedview_green)
            }
            pkSensorWaterLevelValueTv?.gravity = Gravity.CENTER
            pkSensorWaterLevelValueTv?.visibility = viewModel.getPkSensorWaterLevelValueVisibility()
            carouselControlLayout?.visibility = viewModel.getCarouselControlLayoutVisibility()
            pkSensorWaterLevelValueTv?.text = viewModel.getPkSensorWaterValueString()
            // The bottom labels of boxes 1 and 2 are set again here, after configPkSensorVal may
            // have changed.
            statusBottomLabel1.setText(viewModel.getStatusBox1().bottomText)
            statusBottomLabel2.setText(viewModel.getStatusBox2().bottomText)

        }

    }

    /**
     * This applies only to AquaTrac units with the weighted average selected. Each section's
     * visibility comes from the view model before the circle and values are drawn.
     */
    private fun configATWeightedAvgDeviceView() {
        applyDimension()
        viewModel?.let { viewModel ->
            if (viewModel.unit.isAquaTrac) {
                val aquaTrac = viewModel.unit as AquaTrac
                if (aquaTrac.isATWeightedAverageSelected) {
                    atWtAvgLayout?.visibility = viewModel.getAtWtAvgValueVisibility()
                    atWeightedAvgThreshold?.visibility = viewModel.getAtWtAvgThresholdValueVisibility()
                    atWeightedAvgSensorLayout?.visibility = viewModel.getAtWtAvgSensorValueVisibility()
                    showWeightedAvgCircle()
                }
            }
        }
    }

    /**
     * The circle is red only when weightedAverage is strictly above the high threshold. For
     * example, 42 against 30 gives red, while 30 against 30 gives green. This comparison uses the
     * raw numbers, even when either one is -99999.
     */
    private fun showWeightedAvgCircle() {
        viewModel!!.let { viewModel ->
            val at = viewModel.unit as AquaTrac
            if (at.weightedAverage > at.analogSoilProbe.anHighthreshold) {
                glanceGraphicView.setATWeightedAvgCircle(R.drawable.weighted_avg_red)
            } else {
                glanceGraphicView.setATWeightedAvgCircle(R.drawable.weighted_avg_green)
            }
            // A weightedAverage of -99999 is shown as "--". Any other value is shown as its
            // number, passed through formatReadingWithEllipsis.
            var weightedAvg = "--"
            if (at.weightedAverage != -99999) {
                weightedAvg = at.weightedAverage.toString()
            }
            val waterMarkValueTextView = Utilities.formatReadingWithEllipsis(weightedAvg)
            atWeightedAvgAvg?.text = waterMarkValueTextView

            // Clearing the layout first stops repeated calls from adding duplicate views. One view
            // is added per reading, in the order of currSMReadings.
            atWeightedAvgSensorLayout?.removeAllViews()
            for (waterValue in at.analogSoilProbe.currSMReadings) {
                if (waterValue != -99999.0) {
                    // Readings are truncated toward zero before display, so 23.8 shows as "23".
                    atWeightedAvgSensorLayout?.addView(
                        at
                            .watermarkReadingTextViewDetailScreen(waterValue.toInt().toString())
                    )
                } else { // an empty reading is shown as a dash
                    atWeightedAvgSensorLayout?.addView(at.watermarkReadingTextViewDetailScreen("--"))
                }
            }
            // The threshold text follows the same -99999 rule as the average.
            var thresholdValue = "--"
            if (at.analogSoilProbe.anHighthreshold != -99999) {
                thresholdValue = Utilities
                    .formatReadingWithEllipsis(at
                        .analogSoilProbe.anHighthreshold.toString())
            }

            atWeightedAvgThreshold?.text = thresholdValue

        }
    }

    /**
     * Non-PK units get the zero_dp width and a MATCH_PARENT height. PK units get the drop_size
     * width, and a height of drop_size_height on phones or MATCH_PARENT on tablets. The
     * layoutParams fields are changed in place, so the new size applies on the next layout pass.
     */
    private fun applyDimension() {
        viewModel?.let { viewModel ->

            if (!(viewModel.unit.isPkAnalog1 || viewModel.unit.isPkAnalog2)) {
                glanceGraphicView.layoutParams.width = context.resources
                    .getDimensionPixelSize(R.dimen.zero_dp)
                glanceGraphicView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                return
            } else {
                glanceGraphicView.layoutParams.width = context.resources
                    .getDimensionPixelSize(R.dimen.drop_size)
            }

            if (!resources
                    .getBoolean(R.bool.isTablet)
            ) {
                /* If device is not tablet height is explicitly defined,
                     * for tablet height is MATCH_PARENT */
                glanceGraphicView.layoutParams.height = context.resources
                    .getDimensionPixelSize(R.dimen.drop_size_height)
            } else {
                glanceGraphicView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }

        }
    }


    /**
     * Existing dots are removed, then dotsCount new ones are added, with the dot at index
     * configPkSensorVal shown as selected. For example, a value of 1 selects the second dot. The
     * droplet is redrawn at the end so it matches the page.
     */
    private fun drawPageSelectionIndicators() {
        val out = arrayOfNulls<ImageView>(dotsCount)
        carouselControlLayout?.removeAllViews()

        for (i in 0 until dotsCount) {
            out[i] = ImageView(context)
            if (i == viewModel!!.configPkSensorVal) {
                out[i]?.setImageDrawable(resources.getDrawable(R.drawable.item_selected))
            } else {
                out[i]?.setImageDrawable(resources.getDrawable(R.drawable.item_not_selected))
            }
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // setMargins takes pixels, so each dot has 3 px on its left and right.
            lp.setMargins(3, 0, 3, 0)
            carouselControlLayout?.addView(out[i], lp)
        }
        // Runs even when carouselControlLayout is null and no dots were added.
        showWaterDroplet()
    }

    /**
     * Called only from the IconLink branch, which the cast relies on. A pivot Z unit gets a fixed
     * title string; any other unit gets its current zone's long name.
     */
    private fun getCurrentZoneString(): String {
        val il = thisUnit as IconLink
        if (il.hasPivotZ()) {
            return context.getString(R.string.pivot_z_title_ques_mark)
        } else {
            return il.currentZone_2.toLongString(context)
        }
    }

    companion object {
        /**
         * Scales a goal fraction to progress units in configureDeviceViewForSolar.
         */
        private const val PROGRESS_BAR_MAX_DEFAULT_VALUE = 100.0
    }
}
