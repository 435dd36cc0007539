/*
 * Renders one device row in an overview list: a graphic (glance graphic, table button or grain bin
 * gradient), alias, serial, type and state labels chosen by the selected app module and the kind
 * of unit, and a carousel of overlay pages stacked in topLayout. initView inflates the layout
 * during construction, and setUnit is the entry point for binding. setUnit removes old pages,
 * picks the graphic, fills the labels, builds pageArray, starts an off-main-thread sensor glance
 * load, and then sets the unavailable and PK or weighted-average overlays. Carousel state is
 * nextPage together with thisUnit.currentPage: advancePage shows pageArray[nextPage] with an
 * animation, and setViewToBeDismissed then hides the previous page and moves nextPage on, wrapping
 * to 0. Row taps go to an OverviewListItemListener that must be assigned before any tap, and page
 * buttons call back into advancePage, dismissPages and sendAction.
 */
package com.torvotor.valley365.views

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.torvotor.valley365.accountmodule.extensions.setBackgroundDrawableRes
import com.torvotor.valley365.dataobjects.Solar
import com.torvotor.valley365.extensions.hide
import com.torvotor.valley365.utilities.OnAlertDlgClickListner
import com.torvotor.valley365.utilities.Utilities
import com.torvotor.valley365.utilities.Utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.AquaTrac
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.IconLink
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.PivotTable
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout
import net.renraren.wagnetmobile.views.GlanceGraphicView
import net.renraren.wagnetmobile.views.GrainBinView
import net.renraren.wagnetmobile.views.TableGraphicButton
import net.renraren.wagnetmobile.views.UnitSensorsGlanceView

/**
 * Implements OnAlertDlgClickListner so the status page built in createPageArray can call back into
 * this row through sendSelectedDataItem.
 */
open class OverviewListItem(context: Context, attrs:AttributeSet? = null) : RelativeLayout(context, attrs), OnAlertDlgClickListner {

    /**
     * The unit currently bound, assigned by setUnit; the label, page, graphic and analytics
     * methods below all read it, so none of them may run before setUnit.
     */
    lateinit var thisUnit: Unit
    /**
     * Copy of thisUnit taken in setUnit for non-solar units whose copy() is not null;
     * hasPanelMismatch is the only reader.
     */
    lateinit var tempUnit: Unit
    /**
     * Reset to false on every setUnit, so a copy left over from a previously bound unit is ignored
     * when the new unit is solar or its copy() returns null.
     */
    private var hasTempUnit = false
    /**
     * While true, selectUnit ignores taps; nothing in this class sets it, so the code that owns
     * this row must.
     */
    var touchOnCarouselControlLayout: Boolean = false
    /**
     * Assigned only for solar units; the solar label branches read it, and each of them is guarded
     * by isSolarDevice().
     */
    private lateinit var thisSolarUnit: Solar
    /**
     * The most recent sensor glance load, kept so that a new load can cancel one that is still
     * running.
     */
    private var sensorGlanceJob: Job? = null

    //Ui components
    val topLayout: RelativeLayout by lazy {
        // Container the carousel pages are stacked into; setUnit removes every OverviewPageView
        // child from it, and createPageArray adds new pages to it.
        findViewById<RelativeLayout>(R.id.top_layout)
    }

    val roundedFrameLayout: RoundedFrameLayout by lazy {
        findViewById<RoundedFrameLayout>(R.id.rounded_frame_layout)
    }

    val backgroundLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.background_layout)
    }

    val glanceGraphicView: GlanceGraphicView by lazy {
        findViewById<GlanceGraphicView>(R.id.glance_graphic_view)
    }

    val tableGraphicButton: TableGraphicButton by lazy {
        findViewById<TableGraphicButton>(R.id.table_graphic_button)
    }

    val grainBinView: GrainBinView by lazy {
        findViewById<GrainBinView>(R.id.grainBinView1)
    }

    val aliasLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.alias_layout)
    }

    /**
     * Nullable so a layout without this view is tolerated; setUnit attaches its tap handler with a
     * safe call.
     */
    val viewLayout: View? by lazy {
        findViewById<View>(R.id.view_layout)
    }

    val aliasLabel : TextView by lazy {
        findViewById<TextView>(R.id.alias_label) as TextView
    }
    val serialLabel : TextView by lazy {
        findViewById<TextView>(R.id.serial_label) as TextView
    }
    val upgradeModemView : LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.upgrade_modem_warning_view)
    }

    val serialNoView: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.serial_layout)
    }

    val unitTypeLabel : TextView by lazy {
        findViewById<TextView>(R.id.portion_label) as TextView
    }
    val stateLabel : TextView by lazy {
        findViewById<TextView>(R.id.state_label) as TextView
    }

    val machineMode : TextView by lazy {
        findViewById<TextView>(R.id.machine_mode) as TextView
    }
    val zoneName : TextView by lazy {
        findViewById<TextView>(R.id.zone_name) as TextView
    }
    val placeholderLayout : LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.placeholder_layout)
    }
    val defaultLayout : LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.default_layout)
    }
    val defaultSensorGlanceView : UnitSensorsGlanceView by lazy {
        findViewById<UnitSensorsGlanceView>(R.id.default_sensors_layout)
    }
    val advanceButton : ImageButton by lazy {
        findViewById<ImageButton>(R.id.detail_button) as ImageButton
    }
    val unavailableView: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.unavailable_layout)
    }
    val unavailableLabel: TextView by lazy {
        findViewById<TextView>(R.id.unavailable_label) as TextView
    }

    /**
     * Carousel pages in display order: quick commands (if shown), sensor pages, then the status
     * page. createPageArray rebuilds it and showPlaceholders empties it.
     */
    var pageArray: ArrayList<View> = ArrayList<View>()
    /**
     * Analytics page names, read by index in advancePage with the same index used for pageArray.
     */
    var pageNamesArray: ArrayList<String> = ArrayList<String>()
    /**
     * Index of the page that advancePage will show next; once a page is shown it points one past
     * that page, wrapped back to 0 at the end.
     */
    var nextPage: Int = 0
    var selectedFilter: RenraRenApplication.FilterOption =
        RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES
    /**
     * Must be set before setUnit: false draws square corners and clears the background resource,
     * and on phones also strips the rounded corners of every page.
     */
    var roundBGCorners: Boolean = true

    /**
     * Set to this in initView and handed to the status page as its dialog listener.
     */
    lateinit var onAlertDlgClickListener: OnAlertDlgClickListner
    lateinit var listener: OverviewListItemListener

    /**
     * Holds the page dots drawn by drawPageSelectionIndicators; null when the inflated layout has
     * no such view, and every call on it uses a safe call.
     */
    val carouselControlLayout: LinearLayout? by lazy {
        findViewById<View>(R.id.carousel_control_layout) as? LinearLayout
    }

    /**
     * Shown only when both isPkAnalog1 and isPkAnalog2 are set; a tap on it toggles
     * configPkSensor.
     */
    val headerCarouselControlLayout: LinearLayout? by lazy {
        findViewById<View>(R.id.header_carousel_control_layout) as? LinearLayout
    }

    val pkSensorWaterLevelValueTv: TextView? by lazy {
        findViewById<View>(R.id.pk_sensor_waterlevel_value) as? TextView
    }

    val rightSideStateLabel : AppCompatTextView by lazy {
        findViewById<AppCompatTextView>(R.id.right_state_label) as AppCompatTextView

    }
    /**
     * Sensor index, 0 or 1, that showWaterDroplet passes to the water colour and level getters;
     * configPkSensorPage toggles it and setUnit resets it.
     */
    var configPkSensor = 0
    /**
     * Number of dots drawn; 2 matches the two values configPkSensor toggles between.
     */
    var dotsCount = 2

    val panelMismatchTv : AppCompatTextView? by lazy {
        findViewById<View>(R.id.panel_mismatch_tv) as? AppCompatTextView

    }

    val atWtAvgLayout : LinearLayout? by lazy {
        findViewById<View>(R.id.at_center_avg_layout) as? LinearLayout

    }

    val atWeightedAvgLayout : LinearLayout? by lazy {
        findViewById<View>(R.id.at_watermark_sensor_layout) as? LinearLayout

    }

    val atWeightedAvgThreshold : TextView? by lazy {
        findViewById<View>(R.id.at_weighted_avg_threshold) as? TextView
    }

    val atWeightedAvgAvg : TextView? by lazy {
        findViewById<View>(R.id.at_weighted_avg_value) as? TextView
    }

    /**
     * Runs during construction, so a subclass override of initView executes before that subclass's
     * own property initializers have run.
     */
    init {
        initView()
    }
    open fun initView(){
        // Every lazy findViewById above must be touched for the first time after this inflate,
        // otherwise it would look up a view that does not exist yet and cache null.
        View.inflate(context, R.layout.list_item_overview, this)

        aliasLabel.maxLines = 1
        aliasLabel.ellipsize = TextUtils.TruncateAt.END
        serialLabel.maxLines = 1
        serialLabel.ellipsize = TextUtils.TruncateAt.END
        unitTypeLabel.maxLines = 1
        unitTypeLabel.ellipsize = TextUtils.TruncateAt.END
        // The two state labels allow two lines because the tablet solar and auto-pilot texts are
        // split with a newline.
        stateLabel.maxLines = 2
        stateLabel.ellipsize = TextUtils.TruncateAt.END
        rightSideStateLabel.maxLines = 2
        rightSideStateLabel.ellipsize = TextUtils.TruncateAt.END

        advanceButton.setOnClickListener {advancePage()}
        // Through this reference the status page's dialog callbacks reach sendSelectedDataItem.
        onAlertDlgClickListener = this

        // Tapping the header switches which of the two PK sensors the water droplet and dots
        // reflect.
        headerCarouselControlLayout?.setOnClickListener { configPkSensorPage() }
    }

    /**
     * Binds unit to this row. Steps run in order: pick solar or copy, remove old pages, set corner
     * style, choose the graphic, set the alias, then with data fill labels and build pages, and
     * finally apply the advance button, unavailable and sensor overlay states.
     */
    open fun setUnit(unit:Unit){
        thisUnit = unit
        hasTempUnit = false

        // Solar units get no advance button and no tempUnit, so hasPanelMismatch stays false for
        // them.
        if (thisUnit.isSolarDevice()){
            advanceButton.visibility = View.GONE

            thisSolarUnit = (unit as Solar)
        }
        else{
            advanceButton.visibility = View.VISIBLE
            // copy() may return null; then hasTempUnit stays false and no mismatch mark or text is
            // shown.
            if (thisUnit.copy() != null){
                tempUnit = thisUnit.copy()!!
                hasTempUnit = true
            }
        }

        val myApp = thisUnit.context.applicationContext as RenraRenApplication

        // remove all overview pages from the topLayout
        var i:Int = topLayout.childCount - 1
        // Walks from the end so that removing child i does not shift the indices of children still
        // to be visited.
        while (i >= 0){
            val thisView = topLayout.getChildAt(i)
            if (thisView is OverviewPageView) {
                topLayout.removeView(thisView)
            }
            i--
        }
        if (roundBGCorners){
            roundedFrameLayout.cornersToRound = RoundedFrameLayout.CornersToRound.All
            roundedFrameLayout.invalidate()
        }
        else{
            roundedFrameLayout.cornersToRound = RoundedFrameLayout.CornersToRound.None
            backgroundLayout.setBackgroundResource(0)
            roundedFrameLayout.invalidate()
        }
        // Glance graphic for the monitor-control module and any module not listed; the table
        // graphic for scheduling and VRI, as decided by shouldDisplayGlanceGraphic.
        if (shouldDisplayGlanceGraphic()){
            setupGlanceGraphic()
        }
        else{
            setupTableGraphic()
        }
        // Runs whether or not data is available, so the alias and its mismatch star are always set
        // for the bound unit.
        setAliasName()

        if (thisUnit.dataIsAvailable){
            setupTextLabels()
            serialLabel.background = aliasLabel.background
            unitTypeLabel.background = aliasLabel.background
            stateLabel.background = aliasLabel.background
            rightSideStateLabel.background = aliasLabel.background
            // Pages must exist before setInitialPage, which returns early on an empty pageArray.
            createPageArray()
            setupDefaultSensorGlanceView()

            aliasLayout.setOnClickListener {selectUnit()}
            aliasLabel.setOnClickListener {selectUnit()}
           viewLayout?.setOnClickListener {selectUnit()}
            serialLabel.setOnClickListener {selectUnit()}

            // Restores the page recorded in thisUnit.currentPage by updateNextPage the last time
            // this unit's carousel moved.
            setInitialPage(thisUnit.currentPage)
        }
        else {
            // Without data the row shows placeholders and pageArray is emptied, so the advance
            // button ends up hidden below.
            showPlaceholders()
        }

        // Final decision on the advance button, overriding the earlier solar setting: hidden in
        // VRI, when there are no pages, or for solar units, shown otherwise.
        if ((myApp.selectedModule == RenraRenApplication.moduleType.MODULE_VRI) || (pageArray.size == 0)) {
            advanceButton.visibility = View.GONE
        }
        else if(thisUnit.isSolarDevice()) {
            advanceButton.visibility = View.GONE
        }
        else {
            advanceButton.visibility = View.VISIBLE
        }
        // Unavailable is checked before owner-locked; either one shows the covering view with its
        // own text and routes its tap to selectUnavailableUnit.
        if(thisUnit.unavailableFlag){
            panelMismatchTv?.visibility = View.GONE
            unavailableView.visibility = View.VISIBLE
            unavailableLabel.text = context.resources.getString(R.string.unavailable)
            unavailableView.setOnClickListener{selectUnavailableUnit()}
        } else if (thisUnit.ownerLockedFlag) {
            panelMismatchTv?.visibility = View.GONE
            unavailableView.visibility = View.VISIBLE
            unavailableLabel.text = context.resources.getString(R.string.account_locked_title)
            unavailableView.setOnClickListener{selectUnavailableUnit()}
        }
        else {
            unavailableView.visibility = View.GONE
            // Clears the listener so a row bound again to an available unit does not keep the
            // handler from an earlier unit.
            unavailableView.setOnClickListener(null)
        }

        // Sizes the glance graphic before the branches below decide whether it draws a water drop
        // or a weighted-average circle.
        applyDimension()
        // Both PK analog flags set: the header carousel shows two dots and starts on sensor 0.
        if(unit.isPkAnalog1 && unit.isPkAnalog2){
            pkSensorWaterLevelValueTv?.visibility = View.VISIBLE
            headerCarouselControlLayout?.visibility = View.VISIBLE
            atWtAvgLayout?.visibility = View.GONE
            atWeightedAvgLayout?.visibility = View.GONE
            atWeightedAvgThreshold?.visibility = View.GONE
            configPkSensor = 0
            drawPageSelectionIndicators(0)
        } else  if(!unit.isPkAnalog1 && !unit.isPkAnalog2) {
            if(unit.isAquaTrac) {
                if((thisUnit as AquaTrac).isATWeightedAverageSelected()) {
                    atWtAvgLayout?.visibility = View.VISIBLE
                    atWeightedAvgLayout?.visibility = View.VISIBLE
                    atWeightedAvgThreshold?.visibility = View.VISIBLE
                    headerCarouselControlLayout?.visibility = View.GONE
                    pkSensorWaterLevelValueTv?.visibility = View.GONE
                    showWeightedAvgCircle()
                }
                else {
                    pkSensorWaterLevelValueTv?.visibility = View.GONE
                    headerCarouselControlLayout?.visibility = View.GONE
                    atWtAvgLayout?.visibility = View.GONE
                    atWeightedAvgLayout?.visibility = View.GONE
                    atWeightedAvgThreshold?.visibility = View.GONE
                }
            }
            else {
                pkSensorWaterLevelValueTv?.visibility = View.GONE
                headerCarouselControlLayout?.visibility = View.GONE
                atWtAvgLayout?.visibility = View.GONE
                atWeightedAvgLayout?.visibility = View.GONE
                atWeightedAvgThreshold?.visibility = View.GONE
            }
        }
        else {
            // Exactly one flag set: no carousel, and configPkSensor selects that sensor, e.g. only
            // isPkAnalog2 gives 1 and only isPkAnalog1 gives 0.
            pkSensorWaterLevelValueTv?.visibility = View.VISIBLE
            headerCarouselControlLayout?.visibility = View.GONE
            atWtAvgLayout?.visibility = View.GONE
            atWeightedAvgLayout?.visibility = View.GONE
            atWeightedAvgThreshold?.visibility = View.GONE
            configPkSensor =  if(unit.isPkAnalog2) 1 else 0
            showWaterDroplet()
        }
    }
    /**
     * Used when the unit has no data: hides the text labels, empties both page lists and the
     * sensor glance, and hides the advance button. setUnit has already removed the old page views
     * from topLayout.
     */
    open fun showPlaceholders(){

        placeholderLayout.visibility = View.VISIBLE
        panelMismatchTv?.visibility = View.GONE
        serialLabel.visibility = View.GONE
        unitTypeLabel.visibility = View.GONE
        stateLabel.visibility = View.GONE
        zoneName.visibility = View.GONE
        machineMode.visibility = View.GONE
        upgradeModemView.visibility = View.GONE
        rightSideStateLabel.visibility = View.GONE
        pageArray = ArrayList<View>()
        pageNamesArray = ArrayList<String>()
        defaultSensorGlanceView.removeContent()
        advanceButton.visibility = View.GONE
    }
    /**
     * Resets label visibility for a unit with data before setupTextLabels fills the texts; later
     * branches there may hide some of these views again.
     */
    open fun hidePlaceholders(){
        val myApp = thisUnit.context.applicationContext as RenraRenApplication
        placeholderLayout.visibility = View.GONE
        stateLabel.visibility = View.GONE
        val statusString = thisUnit.getStatusLabelString()
        // An empty status string leaves the state label hidden.
        if (statusString.length > 0){
            stateLabel.visibility = View.VISIBLE
        }
        zoneName.visibility = View.GONE
        machineMode.visibility = View.GONE
        if (thisUnit.isIconLink()){
            var iconLink = thisUnit as IconLink

            // The zone badge needs canShowZone() and a zone other than NONE; the machine mode is
            // shown in addition only for a UNIVERSAL_AUTO_LINEAR lateral.
            if (iconLink.canShowZone() && (iconLink.currentZone_2 != RenraRenApplication.currentZone.NONE)) {
                zoneName.visibility = View.VISIBLE
                if(iconLink.lateral == RenraRenApplication.lateralType.UNIVERSAL_AUTO_LINEAR){
                    machineMode.visibility = View.VISIBLE
                }
            }
        }
        rightSideStateLabel.visibility = View.VISIBLE
        // With a panel mismatch the serial and type labels are hidden; the mismatch text appears
        // only in the monitor-control module.
        if (hasPanelMismatch()) {
            serialLabel.visibility = View.GONE
            unitTypeLabel.visibility = View.GONE
            panelMismatchTv?.visibility = View.GONE
            if (myApp.selectedModule == RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL) {
                panelMismatchTv?.visibility = View.VISIBLE
            }
        } else {
            serialLabel.visibility = View.VISIBLE
            unitTypeLabel.visibility = View.VISIBLE
            panelMismatchTv?.visibility = View.GONE
        }
        // With weighted average selected, both state labels give way to the weighted-average
        // views.
        if(thisUnit.isAquaTrac()) {
            if((thisUnit as AquaTrac).isATWeightedAverageSelected()) {
                stateLabel.visibility = View.GONE
                rightSideStateLabel.visibility = View.GONE
                atWeightedAvgLayout?.visibility = View.VISIBLE
                atWeightedAvgThreshold?.visibility = View.VISIBLE
                atWtAvgLayout?.visibility = View.VISIBLE
            }
            else {
                atWeightedAvgLayout?.visibility = View.GONE
                atWeightedAvgThreshold?.visibility = View.GONE
                atWtAvgLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * Returns false only for scheduling and VRI; monitor control and any other module return true.
     */
    fun shouldDisplayGlanceGraphic(): Boolean {
        val myApp = thisUnit.context.applicationContext as RenraRenApplication
        var vResult: Boolean = false
        when(myApp.selectedModule){
            RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL -> {
                vResult = true
            }
            RenraRenApplication.moduleType.MODULE_SCHEDULING -> {

            }
            RenraRenApplication.moduleType.MODULE_VRI -> {

            }
            else -> {
                vResult = true
            }
        }
        return vResult
    }
    /**
     * Binds and shows the glance graphic and hides the table button; a grain bin gradient is
     * overlaid only for a CropLink serial unit with BTFlag set and a non-null grainBin.
     */
    open fun setupGlanceGraphic(){

        glanceGraphicView.thisUnit = thisUnit
        glanceGraphicView.invalidate()
        glanceGraphicView.visibility = View.VISIBLE
        tableGraphicButton.visibility = View.GONE
        grainBinView.visibility = View.GONE

        if (thisUnit.isSerialUnit()) {

            var serialUnit = thisUnit as SerialUnit
            if (serialUnit.isCropLink() && serialUnit.BTFlag && (serialUnit.grainBin != null)) {
                grainBinView.setUnit(serialUnit)
                // A read-only gradient: touches are off and the bin's top layout and reading label
                // are made invisible, leaving only the gradient in the row.
                grainBinView.canTouchGradientView = false
                grainBinView.initLayout(context)
                grainBinView.showGradientView()
                grainBinView.mTopLayout.visibility = View.INVISIBLE
                grainBinView.mReadingLabel.visibility = View.INVISIBLE
                grainBinView.visibility = View.VISIBLE
            }
        }
    }
    /**
     * Binds the table button only in VRI and only for pivot controllers; a non-pivot unit in VRI
     * returns before either graphic's visibility changes, while other modules just swap the
     * visibility.
     */
    fun setupTableGraphic(){
        grainBinView.visibility = View.GONE
        val myApp = thisUnit.context.applicationContext as RenraRenApplication

        when(myApp.selectedModule){
            RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL -> {

            }
            RenraRenApplication.moduleType.MODULE_SCHEDULING -> {

            }
            RenraRenApplication.moduleType.MODULE_VRI -> {
                if (thisUnit.isPivotController()){
                    var pivotController = thisUnit as PivotController
                    var thisTable = pivotController.getCurrentSpeedTable()
                    tableGraphicButton.thisUnit = pivotController
                    // getCurrentSpeedTable's result is cast to PivotTable, so any other type would
                    // throw here.
                    tableGraphicButton.thisTable = thisTable as PivotTable
                    tableGraphicButton.invalidate()
                }
                else{
                    return
                }

            }
            else -> {

            }
        }
        glanceGraphicView.visibility = View.GONE
        tableGraphicButton.visibility = View.VISIBLE
    }

    /**
     * Fills labels according to the selected module; call only when data is available.
     * hidePlaceholders runs first so later branches can hide views it made visible.
     */
    fun setupTextLabels(){
        hidePlaceholders()
        upgradeModemView.visibility = View.GONE

        // isDev3GSoft units replace the serial and type labels with the upgrade-modem warning.
        if (thisUnit.isDev3GSoft()){
            panelMismatchTv?.visibility = View.GONE
            unitTypeLabel.visibility = View.GONE
            serialLabel.visibility = View.GONE
            upgradeModemView.visibility = View.VISIBLE
        }
        var brandString:String = ""
        // Brand suffix: one title for PIVO_TRAC units, another for every type except WEATHER_TRAC
        // and VALLEY_PUMP_CONTROLLER, which get none. On phones the active field is appended, so
        // the serial label reads serial, " | ", title, active field; tablets put the active field
        // on the type label in the last branch below.
        if (thisUnit.unitType == RenraRenApplication.unitTypeNumber.PIVO_TRAC_UNIT_TYPE){

            brandString = " | ${context.getString(R.string.pivotrac_title)}"
        }else if (thisUnit.unitType != RenraRenApplication.unitTypeNumber.WEATHER_TRAC_UNIT_TYPE &&
            thisUnit.unitType != RenraRenApplication.unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE){
            brandString = " | ${context.getString(R.string.agsense_title)}"
        }
        if (!resources.getBoolean(R.bool.isTablet)){
            brandString += thisUnit.getActiveField()
        }
        val myApp = thisUnit.context.applicationContext as RenraRenApplication
        when(myApp.selectedModule){
            RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL -> {
                // Set for every monitor-control unit, then replaced by the solar brand title when
                // the unit is solar.
                serialLabel.text = thisUnit.serial + brandString
                val isSolar = thisUnit.isSolarDevice()
                var unitTypeString: String = ""
                if (isSolar){
                    serialLabel.text = context.resources.getString(R.string.solar_brand_title)
                    unitTypeString = Utils.getValidateDefaultString(false, thisSolarUnit.solarDeviceManufacturer)
                }
                else if (thisUnit.unitType == RenraRenApplication.unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
                    val serialUnit = thisUnit as SerialUnit
                    // Pump controllers show the shortened type followed by the service level.
                    unitTypeString = thisUnit.unitType.toShortenedString() + " " + serialUnit.serviceLevelString
                } else if (thisUnit.isFCV()){
                    unitTypeString = thisUnit.unitType.toString() + " " +  context.getString(R.string.View_label)
                }
                else {
                    unitTypeString = thisUnit.unitType.toString()
                    if(resources.getBoolean(R.bool.isTablet)) {
                        unitTypeString = "$unitTypeString${thisUnit.getActiveField()}"
                    }
                }
                unitTypeLabel.text = unitTypeString
                // On tablets the daily and monthly goals each get a two-line label; on phones both
                // go on the state label, e.g. 80 and 60 read "80% <daily label>   60% <monthly
                // label>".
                if (thisUnit.isSolarDevice()){
                    if (resources.getBoolean(R.bool.isTablet)) {
                        rightSideStateLabel.visibility = View.VISIBLE
                        stateLabel.text = "${thisSolarUnit.dailyGoalAchieved}%\n${context.resources.getString(R.string.daily_goal_achieved_label)}"
                        rightSideStateLabel.text = "${thisSolarUnit.monthlyGoalAchieved}%\n${context.resources.getString(R.string.monthly_goal_achieved_label)}"
                    } else {
                        rightSideStateLabel.visibility = View.GONE
                        stateLabel.text = "${thisSolarUnit.dailyGoalAchieved}% ${context.resources.getString(R.string.daily_goal_achieved_label)}   ${thisSolarUnit.monthlyGoalAchieved}% ${context.resources.getString(R.string.monthly_goal_achieved_label)}"
                    }
                }
                else if (thisUnit.isCommanderVP()){
                    val thisCommanderVP = thisUnit as CommanderVP
                    var displayString = thisUnit.getStatusLabelString()
                    // Only auto-pilot panels show the active zone: on tablets in the right label,
                    // on phones as a prefix "zone - status" unless the zone is NONE.
                    if (thisCommanderVP.panelType == context.getString(R.string.kAutoPilot)) {

                        val activeZoneString = thisCommanderVP.activeZone_2.toLongString(context)
                        if (resources.getBoolean(R.bool.isTablet)) {
                            rightSideStateLabel.visibility = View.VISIBLE
                            rightSideStateLabel.text = activeZoneString
                        } else {
                            rightSideStateLabel.visibility = View.GONE
                            if (thisCommanderVP.activeZone_2 != RenraRenApplication.activeZone.NONE) {
                                displayString = "$activeZoneString - $displayString"
                            }
                        }
                    }
                    else{
                        rightSideStateLabel.visibility = View.GONE
                    }
                    stateLabel.text = displayString
                }
                else if (thisUnit.isIconLink()){
                    val thisIconLink = thisUnit as IconLink
                    rightSideStateLabel.visibility = View.GONE
                    stateLabel.text = thisUnit.getStatusLabelString()

                    val sZone = thisIconLink.currentZone_2.toLongString(context)
                    // Zones whose long name contains the linear title get a rectangular badge, all
                    // others a circular one.
                    val isLinear = sZone.contains(context.getString(R.string.linear_title))
                    if (isLinear){
                        zoneName.setBackgroundDrawableRes(R.drawable.black_rectangle_bg)
                    }
                    else{
                        zoneName.setBackgroundDrawableRes(R.drawable.black_circle_bg)
                    }
                    zoneName.text = getCurrentZoneString()
                    machineMode.text = thisIconLink.machineMode_2.toString(context)
                }
                else if (thisUnit.isAquaTrac()) {
                    rightSideStateLabel.visibility = View.GONE
                    val thisAQ = thisUnit as AquaTrac
                    // Rebuilds one watermark reading view per currSMReadings entry, removing the
                    // old views first so repeated binds do not stack them. A reading equal to
                    // -99999.0 shows "--"; others are truncated by toInt, e.g. 23.7 shows 23.
                    if(thisAQ.isATWeightedAverageSelected()) {
                        stateLabel.visibility = View.GONE
                        atWtAvgLayout?.visibility = View.VISIBLE
                        atWeightedAvgLayout?.visibility = View.VISIBLE
                        atWeightedAvgThreshold?.visibility = View.VISIBLE
                        atWeightedAvgLayout?.removeAllViews()
                        var aql = thisAQ.analogSoilProbe.currSMReadings.size - 1
                        if(aql >= 0) {
                            for (i in 0..aql) {
                                if (thisAQ.analogSoilProbe.currSMReadings[i] == -99999.0)
                                    atWeightedAvgLayout?.addView(thisAQ.watermarkReadingTextView("--"))
                                else atWeightedAvgLayout?.addView(thisAQ.watermarkReadingTextView(thisAQ.analogSoilProbe.currSMReadings[i].toInt().toString()))
                            }
                        }
                        // The threshold shows "--" when anHighthreshold equals -99999, otherwise
                        // the formatted value.
                        var threshold =  "--"
                        if(thisAQ.analogSoilProbe.anHighthreshold != -99999) threshold = Utilities.formatReadingWithEllipsis(thisAQ.analogSoilProbe.anHighthreshold.toString())
                        atWeightedAvgThreshold?.text = threshold
                    }
                    else {
                        atWtAvgLayout?.visibility = View.GONE
                        atWeightedAvgLayout?.visibility = View.GONE
                        atWeightedAvgThreshold?.visibility = View.GONE
                        stateLabel.text = thisUnit.getStatusLabelString()
                    }


                }
                else{
                    rightSideStateLabel.visibility = View.GONE
                    stateLabel.text = thisUnit.getStatusLabelString()
                }

            }
            // Scheduling sets no label text, leaving the visibilities from hidePlaceholders.
            RenraRenApplication.moduleType.MODULE_SCHEDULING -> {

            }
            RenraRenApplication.moduleType.MODULE_VRI -> {
                // VRI never shows the right label; the serial gets the same brand suffix as in
                // monitor control, and pump controllers replace the type with the shortened type
                // plus service level.
                rightSideStateLabel.hide()
                serialLabel.text = thisUnit.serial + brandString
                unitTypeLabel.text = thisUnit.unitType.toString()
                if (thisUnit.isValleyPumpController()) {
                    val serialUnit = thisUnit as SerialUnit
                    unitTypeLabel.text =
                        thisUnit.unitType.toShortenedString() + " " + serialUnit.serviceLevelString
                }

                // In the VRI module a unit that is not a PivotController shows as running.
                // isFlatRateSelected() == true treats false and null alike as
                // running.
                val pivotUnit = thisUnit as? PivotController
                if(pivotUnit?.isFlatRateSelected() == true) {
                    stateLabel.text = context.getString(R.string.not_running_title)
                }
                else {
                    stateLabel.text = context.resources!!.getString(R.string.running_title)
                }
            }
            else -> {

            }
        }
    }

    /**
     * Only valid while thisUnit is an IconLink, since it casts; units with a pivot Z show a fixed
     * title string instead of the zone.
     */
    private fun getCurrentZoneString() : String{
        val iconLink = thisUnit as IconLink
        if (iconLink.hasPivotZ()){
            return context.getString(R.string.z_title_ques_mark)
        }
        else{
            return iconLink.currentZone_2.toShortenedString(context)
        }
    }

    /**
     * Cancels the previous load so an older job cannot overwrite a newer binding.
     * selectDisplayData runs on the Default dispatcher and setupSensorGlanceViews on Main, the
     * only thread that may change views.
     */
    open fun setupDefaultSensorGlanceView(){
        sensorGlanceJob?.cancel()
        sensorGlanceJob = CoroutineScope(Dispatchers.IO).launch {
            val myApp: RenraRenApplication = thisUnit.context.applicationContext as RenraRenApplication
            val waitObjectsArray = withContext(Dispatchers.Default){ selectDisplayData( myApp,this@OverviewListItem) }
            withContext(Dispatchers.Main){
                setupSensorGlanceViews(this@OverviewListItem,waitObjectsArray)
            }
        }

    }

    /**
     * Rebuilds the carousel for thisUnit in order: a quick-commands page when showQuickCommands()
     * is true, one sensor page per 12 glance sensors, then a status page. VRI returns with both
     * lists empty, which later hides the advance button.
     */
    open fun createPageArray(){

        pageArray = ArrayList<View>()
        pageNamesArray = ArrayList<String>()

        val myApp = thisUnit.context.applicationContext as RenraRenApplication
        when(myApp.selectedModule){
            RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL -> {

            }
            RenraRenApplication.moduleType.MODULE_SCHEDULING -> {

            }
            RenraRenApplication.moduleType.MODULE_VRI -> {
                return
            }
            else -> {

            }
        }

        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT)
        if (thisUnit.showQuickCommands()){
            createAndConfigureView(OverviewPageViewButtons::class.java){
                val thisView = it as OverviewPageViewButtons
                thisView.setUnit(thisUnit)
                // Pages lose their rounded corners only on phones and only when the row itself has
                // square corners.
                if (!roundBGCorners && !(thisUnit.context.resources.getBoolean(R.bool.isTablet))){
                    thisView.removeRoundedCorners()
                }
                val closeButton = thisView.closeButton
                closeButton.setOnClickListener{dismissPages()}
                val advanceButton = thisView.advanceButton
                advanceButton.setOnClickListener{advancePage()}
                val sendButton = thisView.sendButton
                sendButton.setOnClickListener{sendAction()}
                topLayout.addView(thisView,lp)
                thisView.visibility = View.GONE
                pageArray.add(thisView)
                pageNamesArray.add("quick_commands")
                return@createAndConfigureView true
            }
        }

        val sensorArray = thisUnit.getGlanceViewSensorData()
        if (sensorArray.size > 0){
            // Twelve sensors per page, e.g. 25 sensors give ceil(25/12.0) = 3 pages starting at
            // offsets 0, 12 and 24.
            val pagesRequired = Math.ceil(sensorArray.size/12.0)
            for (i in 0 until pagesRequired.toInt() step 1){
                createAndConfigureView(OverviewPageViewSensors::class.java){
                    val thisView = it as OverviewPageViewSensors
                    thisView.setUnit(this.thisUnit, 3, i * 12)
                    if (!roundBGCorners && !(thisUnit.context.resources.getBoolean(R.bool.isTablet))){
                        thisView.removeRoundedCorners()
                    }
                    val closeButton = thisView.closeButton
                    closeButton.setOnClickListener { dismissPages() }
                    val advanceButton = thisView.advanceButton
                    advanceButton.setOnClickListener { advancePage() }
                    topLayout.addView(thisView, lp)
                    thisView.visibility = View.GONE
                    pageArray.add(thisView)
                    pageNamesArray.add("Properties")
                    return@createAndConfigureView true
                }
            }
        }
        createAndConfigureView(OverviewPageStatus::class.java){
            val thisView = it as OverviewPageStatus
            thisView.setUnit(this.thisUnit)
            thisView.setListener(this.onAlertDlgClickListener)
            if (!roundBGCorners && !(thisUnit.context.resources.getBoolean(R.bool.isTablet))){
                thisView.removeRoundedCorners()
            }
            val closeButton = thisView.closeButton
            // Closing or cancelling hides the carousel page and also lets the status page run its
            // own dismiss or cancel handling.
            closeButton.setOnClickListener{
                dismissPages()
                thisView.dismissPages()}
            val advanceButton = thisView.advanceButton
            advanceButton.setOnClickListener{advancePage()}
            val cancelButton = thisView.cancelButton
            cancelButton.setOnClickListener{dismissPages()
                thisView.cancelAction()}
            topLayout.addView(thisView,lp)
            thisView.visibility = View.GONE
            pageArray.add(thisView)
            pageNamesArray.add("status_configuration")
            return@createAndConfigureView true
        }
    }

    /**
     * Shows pageArray[initialPage] without animation; an empty list or an out-of-range index, e.g.
     * 5 with 3 pages, leaves every page hidden and nextPage unchanged.
     */
    open fun setInitialPage(initialPage:Int){
        if (pageArray.size == 0){
            return
        }
        var thisPage = initialPage

        if ((thisPage < 0) || (thisPage >= pageArray.size)) {
            return
        }
        nextPage = thisPage
        var thisView = pageArray[thisPage] as OverviewPageView
        thisView.visibility = View.VISIBLE
        setupViewToBeDisplayed(thisView)
        // Hides the neighbouring page and moves nextPage past the page just shown.
        setViewToBeDismissed()
    }
    /**
     * Stores the next index and records the shown page, one less, in thisUnit.currentPage so a
     * later setUnit can restore it; a value of 3 records page 2.
     */
    open fun updateNextPage(nextPage:Int){
        this.nextPage = nextPage
        thisUnit.currentPage = this.nextPage - 1
    }

    /**
     * Shows pageArray[nextPage] with the show animation; when nextPage is out of range it falls
     * back to page 0 and logs no analytics event. The previous page is hidden only when the
     * animation ends, so both are visible while it runs.
     */
    fun advancePage(){
        var thisView:OverviewPageView = pageArray[0] as OverviewPageView
        if (nextPage < pageArray.size){
            thisView = pageArray[nextPage] as OverviewPageView
            //Analytics
            val thisApp = thisUnit.context.applicationContext as RenraRenApplication
            FirebaseAnalyticsManager.logEvent(
                "carousel_click", Utilities.getPageSelectionAnalyticsParams(
                    thisUnit.serial,
                    thisUnit.unitType.toString(),
                    pageNamesArray[nextPage],
                    thisApp.origin
                )
            )
        }


        thisView.visibility = View.VISIBLE
        thisView.setOnClickListener(null)
        setupViewToBeDisplayed(thisView)
        val anim = AnimationUtils.loadAnimation(context, R.anim.show_overview_page)
        anim.setAnimationListener(object:Animation.AnimationListener {
            override fun onAnimationStart(arg0: Animation) {
            }
            override fun onAnimationRepeat(arg0: Animation) {
            }
            override fun onAnimationEnd(arg0: Animation) {
                setViewToBeDismissed()
            }
        })
        thisView.startAnimation(anim)
    }

    /**
     * Page numbering is 1-based, e.g. nextPage 1 with 3 pages shows "2 of 3"; bringing the page to
     * the front places it over the row content and the other pages.
     */
    fun setupViewToBeDisplayed(thisView:OverviewPageView){
        thisView.setIconForPages(nextPage + 1, pageArray.size)
        thisView.parent.bringChildToFront(thisView)
    }

    /**
     * With 3 pages and page 2 just shown (nextPage 2), page 1 is hidden, nextPage becomes 3 and
     * currentPage 2, then nextPage wraps to 0. Showing page 0 next hides page 2, the last one.
     * With a single page nothing is hidden.
     */
    fun setViewToBeDismissed(){
        var viewToBeDismissed: View
        if (pageArray.size > 1){
            if (nextPage == 0){
                viewToBeDismissed = pageArray[pageArray.size - 1]
                viewToBeDismissed.visibility = View.GONE
            }
            else {
                viewToBeDismissed = pageArray[nextPage - 1]
                viewToBeDismissed.visibility = View.GONE
            }
        }
        updateNextPage(nextPage + 1)
        if (nextPage >= pageArray.size){
            nextPage = 0
        }
    }

    /**
     * Hides the page shown last, nextPage - 1, or the last page when nextPage has wrapped to 0.
     * GONE is set right after starting the hide animation and again when it ends.
     */
    open fun dismissPages(){
        var dismissView:View = pageArray.last()
        if (nextPage - 1 in 0 until pageArray.size){
            dismissView = pageArray [nextPage - 1]
        }
        val anim = AnimationUtils.loadAnimation(context, R.anim.hide_overview_page)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }
            override fun onAnimationRepeat(animation: Animation) {
            }
            override fun onAnimationEnd(animation: Animation) {
                dismissView.visibility = View.GONE
            }
        })
        dismissView.startAnimation(anim)
        dismissView.visibility = View.GONE
    }

    /**
     * Forwards only to the first quick-commands page found, then closes the shown page.
     */
    open fun sendAction(){
        for (thisView in pageArray){
            if (thisView is OverviewPageViewButtons){
                thisView.sendAction()
                dismissPages()
                break
            }
        }
    }

    /**
     * Taps are ignored while touchOnCarouselControlLayout is true; otherwise the listener is told
     * first and the tap is then logged as list_item_click with the unit's serial, type, origin and
     * lateral type.
     */
    fun selectUnit(){
        if (!touchOnCarouselControlLayout){
            listener.onViewClick(this)
            //Analytics
            val app = thisUnit.context.applicationContext as RenraRenApplication
            val params = Bundle()
            params.putString("event_category", "DeviceDetailsView")
            params.putString("ITEM_ID", "device_detail_app_View")
            params.putString("Serial", thisUnit.serial)
            params.putString("Serial_type", thisUnit.unitType.toString())
            params.putString("Origin", app.origin)
            params.putString("Linear", thisUnit.getLateralType())
            FirebaseAnalyticsManager.logEvent("list_item_click", params)


        }
    }
    fun selectUnavailableUnit(){
        listener.onUnavailableViewClick(this)
    }

    /**
     * Redraws dotsCount dots with the one at mPosition selected, then refreshes the water droplet
     * so it matches the sensor now selected.
     */
    private fun drawPageSelectionIndicators(mPosition: Int) {
        carouselControlLayout?.removeAllViews()
        val dotsImage = arrayOfNulls<ImageView>(dotsCount)
        for (i in 0 until dotsCount) {
            dotsImage[i] = ImageView(context)
            if (i == mPosition){
                dotsImage[i]?.setImageDrawable(resources.getDrawable(R.drawable.item_selected))
            }
            else {
                dotsImage[i]?.setImageDrawable(resources.getDrawable(R.drawable.item_not_selected))
            }
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // These margins are plain pixel values, not density-scaled.
            params.setMargins(3, 0, 3, 0)
            carouselControlLayout?.addView(dotsImage[i], params)
        }
        showWaterDroplet()
    }

    /**
     * Flips configPkSensor: 1 goes to 0 and any other value is incremented, so 0 goes to 1; the
     * dots and droplet are then redrawn.
     */
    fun configPkSensorPage(){
        if (configPkSensor == 1) {
            configPkSensor--
        }
        else {
            configPkSensor++
        }
        drawPageSelectionIndicators(configPkSensor)
    }

    /**
     * Reads the colour and level for the sensor at configPkSensor; the drop is red when the colour
     * value equals the kWaterColorValue string, green otherwise.
     */
    private fun showWaterDroplet(){
        val colorValue: String? = thisUnit.getCropLinkPKUlTraSonicWaterColorValue(configPkSensor)
        val waterLevelValue: String? = thisUnit.getCropLinkPKUlTraSonicWaterLevelValue(configPkSensor)
        if(colorValue == context.resources.getString(R.string.kWaterColorValue)){
            glanceGraphicView.setPkSensorDrop(R.drawable.drop_listview_red)
        }else{
            glanceGraphicView.setPkSensorDrop(R.drawable.drop_listview_green)
        }
        // Metric puts a newline and the centimetre label under the value; otherwise a double-quote
        // mark follows it directly, e.g. a level of 12 reads 12 followed by that mark.
        var waterLevelUnit: String = "\n" + RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER.toString(context) // Default metric unit
        if(!thisUnit.shouldDisplayMetricUnits()){
            waterLevelUnit = "\""
        }
        pkSensorWaterLevelValueTv?.text = waterLevelValue + waterLevelUnit
    }

    /**
     * Red circle when weightedAverage exceeds anHighthreshold, green otherwise, including when
     * they are equal. The text shows "--" when weightedAverage equals -99999.
     */
    private fun showWeightedAvgCircle() {
        var thisAQUnit = thisUnit as AquaTrac
        if (thisAQUnit.weightedAverage > thisAQUnit.analogSoilProbe.anHighthreshold) {
            glanceGraphicView.setATWeightedAvgCircle(R.drawable.weighted_avg_red)
        } else {
            glanceGraphicView.setATWeightedAvgCircle(R.drawable.weighted_avg_green)
        }
        val weightedAvgValue: String = if(thisAQUnit.weightedAverage != -99999) "${thisAQUnit.weightedAverage}" else "--"
        atWeightedAvgAvg?.text = Utilities.formatReadingWithEllipsis(weightedAvgValue)
    }

    /**
     * The condition is true whenever either PK analog flag is set: then the graphic takes the
     * drop-size width, with a fixed drop height on tablets and full height on phones. Otherwise
     * the width is 0 on tablets and MATCH_PARENT on phones, with full height.
     */
    private fun applyDimension() {
        if((thisUnit.isPkAnalog1 && thisUnit.isPkAnalog2) || (thisUnit.isPkAnalog1 || thisUnit.isPkAnalog2)) {
            glanceGraphicView.layoutParams.width = (context.resources!!.getDimensionPixelSize(R.dimen.list_drop_size))
            if (resources.getBoolean(R.bool.isTablet)) {
                glanceGraphicView.layoutParams.height = (context.resources!!.getDimensionPixelSize(R.dimen.list_drop_size_height))
            }
            else {
                glanceGraphicView.layoutParams.height = (ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
        else {
            if (resources.getBoolean(R.bool.isTablet)) {
                glanceGraphicView.layoutParams.width = 0
            }
            else {
                glanceGraphicView.layoutParams.width = (ViewGroup.LayoutParams.MATCH_PARENT)
            }
            glanceGraphicView.layoutParams.height = (ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Dialog callback reached from the status page; reloads the sensor glance so it reflects the
     * new selection.
     */
    override fun sendSelectedDataItem() {
        setupDefaultSensorGlanceView()
    }

    /**
     * Only the first OverviewPageStatus page updates its menu icon; returns at once when there are
     * no pages.
     */
    fun disableSaveButton(){
        if (pageArray.size == 0){
            return
        }

        var vLength = pageArray.size

        for ( i in 0 until vLength){
            val thisItem = pageArray[i]

            if (thisItem is OverviewPageStatus){
                thisItem.setMenuIconState()
                break
            }
        }
    }

    /**
     * Solar aliases pass through getValidateDefaultString first. With a panel mismatch a star is
     * appended in the error colour, e.g. "North" becomes "North*" with the span covering index 5
     * to 6; an empty alias gets no star.
     */
    private fun setAliasName(){
        var aliasString = thisUnit.alias
        if (thisUnit.isSolarDevice()) {
            aliasString = Utils.getValidateDefaultString(false, thisUnit.alias)
        }
        var dynamicAliasString = SpannableString(aliasString)
        if (hasPanelMismatch() && dynamicAliasString.isNotEmpty()) {
            aliasString = "$aliasString*"
            dynamicAliasString = SpannableString(aliasString)
            val starIndex = dynamicAliasString.length
            dynamicAliasString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.error)),
                starIndex - 1,
                starIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        aliasLabel.text = dynamicAliasString
        // The label has one line and ends with an ellipsis, so a long alias may hide the appended
        // star; setErrorMarkForEllipsisText then moves a star in front of the ellipsis.
        if (hasPanelMismatch() && dynamicAliasString.isNotEmpty()) {
            setErrorMarkForEllipsisText()
        }
    }

    /**
     * When the last layout line is truncated and ellipsis starts at index 10, the text becomes the
     * first 9 characters, a star, then the rest from index 9, and only that star at index 9 to 10
     * is coloured. With no layout yet, no lines or no ellipsis the text is left as it is.
     */
    private fun setErrorMarkForEllipsisText() {
        var originalText = aliasLabel.text.toString()
        if (hasPanelMismatch() and originalText.isNotEmpty()) {
            aliasLabel.layout?.let {
                val lineCount = it.lineCount
                if(lineCount > 0) {
                    val ellipsisLineCount = lineCount - 1
                    val ellipsisCount = it.getEllipsisCount(ellipsisLineCount)
                    if(ellipsisCount > 0) {
                        val ellipsisStart = it.getEllipsisStart(0)
                        val firstEllipsisTextIndex = ellipsisStart - 1
                        val firstPartOfMistmatchString = originalText.substring(0, firstEllipsisTextIndex)
                        val ellipsisString = originalText.substring(firstEllipsisTextIndex, originalText.length)
                        originalText = firstPartOfMistmatchString + "*" + ellipsisString
                        val spannableString = SpannableString(originalText)
                        val errorColor = ContextCompat.getColor(context, R.color.error)
                        val ellipsisSequenceStartingIndex = firstEllipsisTextIndex
                        spannableString.setSpan(ForegroundColorSpan(errorColor), ellipsisSequenceStartingIndex, ellipsisStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        aliasLabel.text = spannableString
                    }
                }
            }
        }
    }

    /**
     * False unless tempUnit has been set for the current unit, so solar units and units without a
     * copy never show a mismatch.
     */
    private fun hasPanelMismatch(): Boolean {
        return this::tempUnit.isInitialized && hasTempUnit && tempUnit.isMismatchBannerShown()
    }


    /**
     * Builds a page through a constructor taking Context and a primitive Boolean, passing false,
     * then hands it to setupView. When setupView returns true the view is added to topLayout, set
     * INVISIBLE and appended to pageArray. Nothing happens when the context is not an Activity.
     */
    fun createAndConfigureView(viewClass:Class<out View> , setupView: (view:View) -> Boolean){
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT)

        if (this.context !is Activity){
            return
        }

        // pages are built on the UI thread; failures while building a page are ignored
        (this.context as Activity).runOnUiThread {
            try{
                val thisView: View = viewClass.getConstructor(Context::class.java, Boolean::class.java).newInstance(
                    this.context,false)
                if (setupView(thisView)){
                    topLayout.addView(thisView,lp)
                    thisView.visibility = View.INVISIBLE
                    pageArray.add(thisView)
                }
            }
            catch (e:Exception){}
        }
    }

    /**
     * Receives row taps: selectUnit and selectUnavailableUnit call the lateinit listener without
     * checking it, so it must be assigned before the user can tap.
     */
    interface OverviewListItemListener {
        fun onViewClick(caller:OverviewListItem)
        fun onUnavailableViewClick(caller:OverviewListItem)

    }
}
