/*
 * Hosts the main configuration screen for the selected unit. It copies the application's
 * currentUnit into tempUnit, builds grouped rows from tempUnit into listDataHeader and
 * listDataChild, and hands them to a RecyclerView adapter. A row is a list of strings: a title, a
 * display value, a field-type name and sometimes a status label. Adapter callbacks reach
 * onChildClick or the field-information listeners, which change tempUnit or start a selection
 * activity, after which updateConfigAdapter rebuilds the groups. Activity results return through
 * updateUIWithSelection and updateUIWithFieldInfoSelection, while two maps hold the panel-mismatch
 * choices made since the last refresh.
 */
package com.torvotor.valley365.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.MainConfigActivityNew
import com.torvotor.valley365.adapters.MainConfigAdapterNew
import com.torvotor.valley365.adapters.MainFieldInformationAdapter
import com.torvotor.valley365.dataobjects.GrainBinCable
import com.torvotor.valley365.listners.OnClickListner
import com.torvotor.valley365.networkutils.CommonResponseModel
import com.torvotor.valley365.networkutils.NetworkBuilder
import com.torvotor.valley365.networkutils.NetworkRepository
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.viewmodels.PanelSyncResolveModel
import com.torvotor.valley365.views.ButtonBarView
import com.torvotor.valley365.views.HelpSidebarView
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.IconLink
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import org.torvotor.uiutils.ViewModelFactory
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.torvotor.valley365.adapters.SerialMainConfigAdapterNew
import com.torvotor.valley365.dataobjects.FieldInformation
import com.torvotor.valley365.utilities.ColorUtils
import com.torvotor.valley365.utils.TextUtils
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import java.util.HashMap
import java.util.Locale
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType
import java.util.ArrayList
import com.torvotor.valley365.dataobjects.IrrigationLink
import java.text.SimpleDateFormat
import net.renraren.wagnetmobile.dataobjects.CropLink
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.TrackerSP
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.WeatherTrac
import net.renraren.wagnetmobile.dataobjects.AquaTrac
import net.renraren.wagnetmobile.dataobjects.DigitalSensor
import net.renraren.wagnetmobile.dataobjects.FlowMeter
import net.renraren.wagnetmobile.dataobjects.PivotPoint
import net.renraren.wagnetmobile.dataobjects.PrecisionLink
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torvotor.valley365.activities.AddEditFieldDescriptionsActivity
import java.text.DateFormat
import java.util.Date
import android.util.Log
import com.torvotor.valley365.activities.MainConfigAnalogSensorsType1FilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigAux1FilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigDigitalSensorsFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigDutyCycleFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigFullRunTimeFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigGrainBinFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigIrrigationRemoveLinksActivity
import com.torvotor.valley365.activities.MainConfigMonitorRelayFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigPressureSensorFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigRelay2ControlFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigRelay3Relay4FilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigSoilMoistureProbeFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigSubOptionsActivity
import com.torvotor.valley365.activities.MainConfigTypeFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigVFDFilterOptionsActivity
import com.torvotor.valley365.views.CustomBottomSheet
import java.io.Serializable
import java.text.NumberFormat
import java.text.ParseException
import kotlin.math.max
import kotlin.math.min
import net.renraren.wagnetmobile.dataobjects.Relay
import net.renraren.wagnetmobile.utilities.ARASAnalyticsManager
import net.renraren.wagnetmobile.utilities.PanelMismatchAnalyticsManager
import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.DatePicker
import android.widget.TextView
import java.util.Calendar
import net.renraren.wagnetmobile.dataobjects.AnalogSensor
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import java.util.concurrent.atomic.AtomicReference
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.PanelMismatchPopUpSelectionType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.PanelMismatchPopupType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.PanelMismatchType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.SnackBarType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.selectValue

/**
 * Implements the child-selection and group listeners of both adapters, plus OnClickListner, so the
 * adapters call back into this fragment for value edits, field-information taps, panel-mismatch
 * popups and help sidebars. Several members cast activity to MainConfigActivityNew, so the
 * fragment expects that activity as its host, and those casts throw under any other host.
 */
class MainConfigFragmentNew:Fragment(), MainConfigAdapterNew.ChildSelectionListener, MainFieldInformationAdapter.ChildSelectionListener, MainFieldInformationAdapter.OnGroupListener, OnClickListner {

    /**
     * Application object. onCreateView sets it before initView or any row builder runs, and
     * onRefresh sets it again. It supplies currentUnit and the tempUnit slot that selection
     * screens read.
     */
    lateinit var thisApp: RenraRenApplication
    /**
     * Saved unit as last read from the application's currentUnit. Row builders compare it with
     * tempUnit to find edits and mismatches, and updateUnit replaces it on refresh. Edits go to
     * tempUnit, although the field-description delete path also removes the matching entry here.
     */
    lateinit var thisUnit: Unit
    var didChangeCoords = false
    /**
     * Value that setSelectionState assigns to selectedSection when the Field Information segment
     * is chosen; configurationSection (0) is its counterpart for the Configuration segment.
     */
    var fieldinfomationSection: Int=1
    /**
     * Index of the next group header. A builder that adds a header reads
     * listDataHeader[setsectionPosition] as the key for its rows in listDataChild and then
     * increments the index. Before a rebuild it must go back to 0 together with clearing both
     * collections. Otherwise the key lookup points at the wrong header or throws
     * IndexOutOfBoundsException.
     */
    var setsectionPosition: Int = 0
    /**
     * Created in initViewModel and null until then. The safe calls on it mean a missing view model
     * registers no observers and sends no request instead of crashing.
     */
    private var viewModel: PanelSyncResolveModel? = null

    /**
     * Serves both the managed-refresh-complete and the data-refreshed broadcasts, because onResume
     * registers this one instance under two filters. onPause unregisters it.
     */
    private val readingReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The action is checked again because one receiver instance handles two filters. The
            // action strings come from resources through requireActivity, which throws if the
            // fragment has no activity.
            if (intent.action == requireActivity().resources.getString(R.string.kManagedRefreshCompleteBroadcast) || intent.action == requireActivity().resources.getString(R.string.kDataRefreshedBroadcast)) {
                // The action bar title and subtitle are updated before the new-reading test, so
                // the alias shown follows currentUnit even when no reload happens.
                val mcan = activity as MainConfigActivityNew
                val myApp = requireActivity().application as RenraRenApplication
                val thisUnit = myApp.currentUnit

                val ab = mcan.supportActionBar

                ab?.setTitle(getString(R.string.kMainConfigSection))
                // thisUnit here is a local read from the application, not the fragment field. The
                // !! throws if no unit is selected. The alias is wrapped in a white font tag and
                // parsed with Html.fromHtml.
                ab?.setSubtitle(Html.fromHtml("<font color=\"#ffffff\">" + thisUnit!!.alias + "</font>"))

                // Proceed only once the unit has a new reading, or no refresh is still pending for it
                if (thisUnit.hasNewReading || myApp.refreshManager?.hasPendingRefresh(thisUnit) == false) {

                    // If the host's loading bar is showing, it switches to a success state with
                    // the config_updated text and dismisses itself after 1000 ms.
                    if (mcan.loadingBarView.isActive) {

                        mcan.loadingBarView.setViewModel(mcan.getString(R.string.config_updated),false,false,true,R.drawable.success,R.color.white)
                        mcan.loadingBarView.dismiss(1000)
                    }

                    // Clearing the application's tempUnit makes the following updateUnit build
                    // tempUnit from a fresh copy of currentUnit rather than from a copy parked
                    // there for a selection screen.
                    myApp.tempUnit = null

                    // Choices made in the mismatch popups belong to the previous reading. Both
                    // maps are emptied before the rebuild, because the mismatch getters read them
                    // while the rows are built.
                    resolveMistmatchType.clear()
                    reviewMistmatchType.clear()

                    // updateUnit replaces thisUnit and tempUnit and rebuilds the rows. The banner
                    // check runs afterwards because it reads tempUnit.isMismatchBannerShown from
                    // the new copy.
                    updateUnit()

                    updatePanelMismatchError()

                }
            }
        }
    }
    /**
     * State here lives once per process, not once per fragment. initView and initAdapter reset
     * these values, so two instances of this fragment would share them and overwrite each other's
     * settings.
     */
    companion object{

        @JvmField
        var tempGrainBinCableList = ArrayList<GrainBinCable>()

        /**
         * Segment flags. initAdapter builds configuration rows when isConfigurationSelected is
         * true and field-information rows when isFieldInformationSelected is true, testing them in
         * that order. setSelectionState keeps the two flags opposite.
         */
        var isConfigurationSelected = false
        var isFieldInformationSelected = false
        /**
         * While false, a tap on the grain bin row appends cables to tempGrainBinCableList.
         * initAdapter sets it back to false on each configuration build.
         */
        var isNavigationGrainBin = false
        /**
         * Set when tempUnit holds 10 or more field descriptions. onFieldInfoGroupItemClick then
         * does not open the editor, and updateUIWithFieldInfoSelection recomputes the flag after
         * each edit.
         */
        var isFieldDescriptionsLimitReached = false
        /**
         * Result of the save-option check. updateConfigAdapter sets it from
         * validateDataForSaveOptionMenu for serial units and to true for other units, then
         * invalidates the options menu. initView and updateUnit reset it to false.
         */
        var isRequiredValueExist = false



        //--------Set Panel Sync Mismatch for Grain Bin and Pivots-------
        private fun handlePanelSyncResponse(
            fragment: MainConfigFragmentNew,
            model: CommonResponseModel?
        ) {
            // Handles the dismiss response observed from successResponseLiveData. The status is
            // compared with the kSuccess and kError resource strings. Any other status, or a null
            // model, does nothing. Success shows a success snackbar, decides the mismatch banner's
            // visibility again and rebuilds the rows, so the mismatch labels follow the dismissal.
            // Error shows the generic error snackbar.
            model?.let {
                if (it.status == fragment.getString(R.string.kSuccess)) {
                    TextUtils.showSnackBar(
                        fragment.rootLayout,
                        fragment.requireActivity(),
                        fragment.resources.getString(R.string.mismatch_dismissed_text),
                        RenraRenApplication.SnackBarType.SUCCESS
                    )

                    // The banner is handled before the rebuild. updatePanelMismatchError reads
                    // only tempUnit and the segment flag, while updateConfigAdapter rebuilds the
                    // labels from the mismatch getters.
                    fragment.updatePanelMismatchError()
                    fragment.updateConfigAdapter()
                } else if (it.status == fragment.getString(R.string.kError)) {
                    TextUtils.showSnackBar(
                        fragment.rootLayout,
                        fragment.requireActivity(),
                        fragment.resources.getString(R.string.error_msg),
                        RenraRenApplication.SnackBarType.FAIL
                    )
                }
            }
        }

        /**
         * Bottom-sheet callback for the machine-type row. It stores the chosen lateral type on
         * tempUnit, logs the choice with the lateral index and unit type, then resets or restores
         * the ARAS boundaries before the rows are rebuilt, because boundary and length rows depend
         * on the lateral type. The view argument is not read.
         */
        private fun onLateraltype(
            dialog: CustomBottomSheet,
            fragment: MainConfigFragmentNew,
            lateralTypes: List<Any?>,
            position: Int,
            view: View
        ) {
            dialog.hide()
            val pivotController = fragment.tempUnit as PivotController
            // position indexes the same list that built the sheet's items in onChildClick, so the
            // cast yields the lateral type the user tapped.
            pivotController.lateral = lateralTypes[position] as RenraRenApplication.lateralType
            val mIndex = pivotController.getLateralType()
            val unitType = pivotController.unitType.toString()
            ARASAnalyticsManager.logARASEvent(
                "button_click",
                ARASAnalyticsManager.getMachineTypeConfigEventParams(
                    mIndex,
                    unitType
                )
            )
            // This call has to follow the lateral assignment. updateARASBoundaryValue compares
            // tempUnit.lateral with thisUnit.lateral to choose between zeroing and restoring the
            // boundary angles.
            fragment.updateARASBoundaryValue()
            fragment.updateConfigAdapter()
        }

        /**
         * Applies the chosen auto-restart setting to tempCV and rebuilds the rows. tempCV is
         * tempUnit cast to CommanderVP when the sheet was built, so the change lands on tempUnit
         * itself.
         */
        private fun onAutoRestartItem(
            dialog: CustomBottomSheet,
            autoRestartList: List<Any?>,
            position: Int,
            tempCV: CommanderVP,
            fragment: MainConfigFragmentNew,
            view: View
        ) {
            dialog.hide()
            tempCV.autoRestart =
                autoRestartList.get(position) as RenraRenApplication.autoRestartSetting
            fragment.updateConfigAdapter()
        }

        /**
         * Switches which water-application value the user types: flow rate or minimum application
         * depth. calculateFlowRateOrMinDepth then derives the other. The choice is logged with the
         * saved unit's serial and type, and the rebuild changes which rows are editable and which
         * status labels appear.
         */
        private fun onSelectValueToEditItem(
            dialog: CustomBottomSheet,
            selectValueToEditList: List<Any?>,
            position: Int,
            tempCV: CommanderVP,
            fragment: MainConfigFragmentNew,
            view: View
        ) {
            dialog.hide()
            tempCV.selectValueToEdit =
                selectValueToEditList.get(position) as RenraRenApplication.selectValue
            // Any selectValue other than MIN_APP_DEPTH is logged as Flow Rate.
            val selectedOption: String =
                if (tempCV.selectValueToEdit == RenraRenApplication.selectValue.MIN_APP_DEPTH) {
                    "Min Application Depth"
                } else {
                    "Flow Rate"
                }
            val serialNumber = fragment.thisUnit.serial
            val unitType = fragment.thisUnit.unitType.toString()
            PanelMismatchAnalyticsManager.logEvent(
                "button_click",
                PanelMismatchAnalyticsManager.getSelectValueToEditOptionParams(
                    serialNumber,
                    unitType,
                    selectedOption
                )
            )

            fragment.updateConfigAdapter()
        }

        /**
         * Stores the chosen auto reverse/stop mode on tempCVA and logs its display text. A mode
         * that differs from the saved unit makes isModeEdit true, and for IconLink units
         * setUpAutoReverseStop then shows the boundary rows.
         */
        private fun onAutoRevStopItem(
            dialog: CustomBottomSheet,
            tempCVA: CommanderVP,
            autoRevStopList: List<Any?>,
            position: Int,
            fragment: MainConfigFragmentNew,
            view: View
        ) {
            dialog.hide()
            tempCVA.autoRevStop =
                autoRevStopList.get(position) as RenraRenApplication.autoStopRevOption

            // toStringValue turns the enum into display text for the analytics event, in the
            // current context's language.
            val selectedAutoRevStop = tempCVA.autoRevStop.toStringValue(fragment.requireContext())
            val unitType = tempCVA.unitType.toString()
            ARASAnalyticsManager.logARASEvent(
                "button_click",
                ARASAnalyticsManager.getARASConfigEventParams(
                    selectedAutoRevStop,
                    unitType
                )
            )
            fragment.updateConfigAdapter()
        }

        /**
         * Stores the auto-reverse direction frequency and logs it. When the mode differs from the
         * saved unit, boundaries are set as well: a frequency for which
         * hasAutoReverseDirectionFrequency is true zeroes fwdAngle and revAngle, and otherwise the
         * saved angles are copied back.
         */
        private fun onDirectionFrequencyItem(
            dialog: CustomBottomSheet,
            tempCVA: CommanderVP,
            directionFrequencyList: List<Any?>,
            position: Int,
            fragment: MainConfigFragmentNew,
            view: View
        ) {
            dialog.hide()
            tempCVA.directionFrequency =
                directionFrequencyList.get(position) as RenraRenApplication.directionAngleFrequency
            val directionFrequencySelectedText =
                tempCVA.directionFrequency.toStringValue(fragment.requireContext())
            val unitType = tempCVA.unitType.toString()
            ARASAnalyticsManager.logARASEvent(
                "button_click",
                ARASAnalyticsManager.getARASConfigEventParams(
                    directionFrequencySelectedText,
                    unitType
                )
            )
            // Outside an unsaved mode change, the boundary angles are left as they are.
            if (fragment.isModeEdit()) {
                fragment.assignAutoReverseFwdRevBoundary(tempCVA.hasAutoReverseDirectionFrequency())
            }
            fragment.updateConfigAdapter()

        }

        /**
         * Auto-stop counterpart of onDirectionFrequencyItem. It stores directionAsFrequency, logs
         * it and, during an unsaved mode change, zeroes dualSISAngle and dualSISAngle2 or copies
         * them back from the saved unit.
         */
        private fun onDirectionAsFrequencyItem(
            dialog: CustomBottomSheet,
            tempCVA: CommanderVP,
            directionAsFrequencyList: List<Any?>,
            position: Int,
            fragment: MainConfigFragmentNew,
            view: View
        ) {
            dialog.hide()
            tempCVA.directionAsFrequency =
                directionAsFrequencyList.get(position) as RenraRenApplication.directionAngleAutoStopFrequency
            val directionAsFrequencyText =
                tempCVA.directionAsFrequency.toStringValue(fragment.requireContext())
            val unitType = tempCVA.unitType.toString()
            ARASAnalyticsManager.logARASEvent(
                "button_click",
                ARASAnalyticsManager.getARASConfigEventParams(
                    directionAsFrequencyText,
                    unitType
                )
            )
            // true from hasAutoStopDirectionFrequency zeroes both auto-stop angles, and false
            // restores the saved ones.
            if (fragment.isModeEdit()) {
                fragment.assignAutoStopFwdRevBoundary(tempCVA.hasAutoStopDirectionFrequency())
            }
            fragment.updateConfigAdapter()
        }
    }

    /**
     * Shared number formats, using the default locale's separators. With English symbols: df gives
     * up to five decimals without grouping (12.3456789 becomes 12.34568), df0 rounds to whole
     * numbers with grouping (1234.6 becomes 1,235), df1 keeps one decimal (1234.56 becomes
     * 1,234.6), df2 keeps up to five decimals and df3 up to three (12.3456 becomes 12.346).
     */
    val df = DecimalFormat("#.#####")
    val df0 = DecimalFormat("#,##0")
    val df1 = DecimalFormat("#,##0.0")
    val df2 = DecimalFormat("#,##0.#####")
    val df3 = DecimalFormat("#,##0.###")

    /**
     * Editable copy of thisUnit. Rows display its values, and edits are written to it. Selection
     * activities receive it through thisApp.tempUnit. Many members cast it to a subtype. It is
     * lateinit, so reading it before initView or onRefresh assigns it throws.
     */
    lateinit var tempUnit: Unit



    /**
     * One RecyclerView serves both segments; initAdapter swaps its adapter when the segment
     * changes.
     */
    lateinit var configList: RecyclerView
    /**
     * Banner above the list. showPanelMismatchErrorView shows it and updatePanelMismatchError
     * hides it.
     */
    lateinit var panelMismatchTv: AppCompatTextView
    lateinit var listButtonView: ButtonBarView
    /**
     * Overlay behind the help sidebar. showSidebar fades it in, and a tap on it dismisses the
     * sidebar.
     */
    lateinit var blockingButton: Button
    private lateinit var sidebarView: HelpSidebarView
    /**
     * Anchor view for snackbars. It stays null until initView finds it.
     */
    private var rootLayout: RelativeLayout? = null

    /**
     * Created in initAdapter for pivot controllers only, and given thisUnit rather than tempUnit.
     */
    var fieldInformationAdapter:MainFieldInformationAdapter?=null
    /**
     * Configuration adapter, a MainConfigAdapterNew for pivots or a SerialMainConfigAdapterNew for
     * serial units. The property type means the second is a subtype of the first. It stays null
     * until initAdapter builds the configuration segment.
     */
    var configAdapter: MainConfigAdapterNew? =null

    /**
     * Segment index, set to configurationSection or fieldinfomationSection as the user switches
     * segments.
     */
    var selectedSection:Int?=-1
    /**
     * Index of the field description sent to the editor. When the editor returns,
     * updateUIWithFieldInfoSelection uses it to replace or delete that entry.
     */
    var selecteditemposition=0
    /**
     * Mismatch types resolved with the RESOLVE action since the last refresh. isFlowRateEdit,
     * isFullRunTimeEdit and isMinAppDepthEdit look up their own key and default to false when it
     * is absent.
     */
    var resolveMistmatchType: HashMap<RenraRenApplication.PanelMismatchPopupType, Boolean> = HashMap()
    /**
     * Mismatch types whose INITIAL_POPUP was acted on. isFlowRateReviewEdit,
     * isFullRunTimeReviewEdit and isMinAppDepthReviewEdit read this map, and a true entry stops
     * the review_text label for that type.
     */
    var reviewMistmatchType: HashMap<RenraRenApplication.PanelMismatchPopupType, Boolean> = HashMap()
    /**
     * Group titles in display order. The setup methods append to it while setsectionPosition
     * tracks the index of the next title.
     */
    var listDataHeader: ArrayList<String> = ArrayList()
    /**
     * Rows per group title. A row is title, value, field-type name from mainconfigSettingFiledType
     * and an optional fourth status or range string. The keys are titles, so a second group with
     * an equal title would overwrite the first group's rows.
     */
    var listDataChild: HashMap<String, ArrayList<ArrayList<String>>> = HashMap()
    /**
     * After a digital sensor row of a serial unit is tapped, setUpDigitalSensors stops refreshing
     * the dig*Dictionary fields, which then keep the values read before editing. initView sets it
     * back to false.
     */
    private var isDigitalSensorClicked = false
    /**
     * Optional-value maps of digital inputs 1 to 3 as read before editing. onChildClick passes the
     * matching one to the digital sensor screen as digitalSensorOriginalOptionalDict.
     */
    private var dig1Dictionary: HashMap<String, Any>? = null
    private var dig2Dictionary: HashMap<String, Any>? = null
    private var dig3Dictionary: HashMap<String, Any>? = null
    /**
     * Attached to the full-run-time intent in onChildClick. It starts as FULL_RUN_TIME and this
     * class does not assign it again.
     */
    var runTime: RenraRenApplication.revolutionTime = RenraRenApplication.revolutionTime.FULL_RUN_TIME
    /**
     * Set to PIVOT_LENGTH here and not reassigned by this class. onChildClick reads it to decide
     * whether length input on a swing-universal machine goes to pivotLength.
     */
    var pivotLen: RenraRenApplication.pivotLengthEnum = RenraRenApplication.pivotLengthEnum.PIVOT_LENGTH
    /**
     * tempUnit's own grain bin cables, captured when the grain bin row is tapped. The save check
     * compares it with tempGrainBinCableList by size and then entry by entry.
     */
    private var thisGrainBinCableList = ArrayList<GrainBinCable>()
    /**
     * Reloads the unit when the update-unit broadcast arrives. It does not check the action or
     * wait for a new reading as readingReceiver does.
     */
    private val unitSelectedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            updateUnit()
        }
    }
    /**
     * Value assigned to selectedSection for the Configuration segment in initView.
     */
    var configurationSection=0

    /**
     * Registers the host's refresh listener, inflates the layout and sets up the view model and
     * its observers before the views are bound. If no currentUnit exists, initView is skipped, so
     * lateinit views and units stay unset, and members that use them without an isInitialized
     * check throw.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        (activity as MainConfigActivityNew).setFragmentRefreshListener(object : MainConfigActivityNew.FragmentRefreshListener {
            // Host-triggered refresh. It re-reads currentUnit, assigns it to tempUnit without
            // calling copy(), and rebuilds the rows. The !! throws if no unit is selected.
            override fun onRefresh() {
                thisApp = requireActivity().applicationContext as RenraRenApplication
                var currentUnit = thisApp.currentUnit
                tempUnit = currentUnit!!
                updateConfigAdapter()
            }
        })

        // Inflated with attachToRoot false; the returned view is what the fragment manager adds.
        val myView: View = inflater.inflate(R.layout.fragment_main_config, container, false)
        myView.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.light_gray_background))

        thisApp = requireActivity().applicationContext as RenraRenApplication

        // The view model has to exist first. observePanelSyncResolveData reaches it through safe
        // calls and would register nothing if it were still null.
        initViewModel()

        observePanelSyncResolveData()

        // init API clients
        NetworkBuilder.createNetworkAPI(thisApp)

        // initView reads currentUnit into thisUnit and tempUnit, so it runs only when a unit is
        // selected. Without one the inflated layout is returned unbound.
        if (thisApp.currentUnit != null) {
            initView(myView)

        }

        return myView
    }



    /*** Init ViewModel*/
    private fun initViewModel() {
        // ViewModelProvider scoped to this fragment returns the same PanelSyncResolveModel for as
        // long as the fragment's ViewModelStore lives. The factory hands it a new
        // NetworkRepository.
        viewModel = ViewModelProvider(this,
            ViewModelFactory(NetworkRepository()))[PanelSyncResolveModel::class.java]
    }

    /**
     * Sends the panel-sync dismiss request on the IO dispatcher inside lifecycleScope, so the
     * coroutine is cancelled when the fragment's lifecycle is destroyed. The response arrives
     * through the view model's LiveData, observed in observePanelSyncResolveData. Exceptions are
     * printed and reported with the error snackbar on the main thread.
     */
    private fun callPanelSyncResolveAPI() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Throws ClassCastException if tempUnit is not an IconLink, and
                // UninitializedPropertyAccessException if tempUnit or thisUnit was never set; the
                // catch below reports both as a failure.
                val tepUnit: IconLink = tempUnit as IconLink
                // Request params carry the encoded user name and the token from the application.
                val reqParams = viewModel?.getRequestParams(
                    Utils.getEncodedUserName(thisApp.name()),
                    thisApp.token()
                )
                // The body combines the saved unit's serial and the user id with tempUnit's
                // full-run-time and flow-rate active flags, which tell the request which
                // mismatches are being dismissed.
                val body = viewModel?.getRequestBody(
                    thisUnit.serial,
                    thisApp.userID(), tepUnit.isFullRunTimeActive(), tepUnit.isFlowRateActive()
                )
                // The !! on params and body throws a NullPointerException when viewModel is null.
                // The catch below reports that case with the same error snackbar.
                viewModel?.panelSyncResolve(reqParams!!, body!!)
            } catch (e: Exception) {
                e.printStackTrace()
                // Snackbars touch views, so the error path switches to the main dispatcher before
                // showing one.
                withContext(Dispatchers.Main) {
                    handleErrorResponse()
                }
            }
        }
    }

    /**
     * Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
     * are added again when onCreateView runs for a new view.
     */
    private fun observePanelSyncResolveData() {
        viewModel?.successResponseLiveData?.observe(
            viewLifecycleOwner
        ) { model: CommonResponseModel ->
            handlePanelSyncResponse(this, model)
        }
        // Failure observation is registered right after the success observer, so both are in place
        // before any request is sent.
        handleFailureResponse()
    }

    //---------------------------ObserveViewModels--------------------------
    //----------Observer for Failure Responses-------------//

    private fun handleFailureResponse() {
        // A null failure value is ignored. Any non-null value shows the generic error snackbar,
        // whatever its content.
        viewModel?.failureResponseLiveData?.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                handleErrorResponse()
            }
        })
    }


    /**
     * Generic failure snackbar anchored on rootLayout. The failure observer and the coroutine's
     * catch block both use it.
     */
    private fun handleErrorResponse() {
        TextUtils.showSnackBar(
            rootLayout,
            requireActivity(),
            resources.getString(R.string.error_msg),
            RenraRenApplication.SnackBarType.FAIL
        )
    }
    //----------Observer for Failure Responses-------------//

    //---------------------------ObserveViewModels--------------------------

    private fun showSidebar() {
        // Shows the help sidebar, then makes the blocking button visible at zero opacity and fades
        // it to 60% over 150 ms, so taps outside the sidebar land on the button.
        sidebarView.show()
        blockingButton.alpha = 0f
        blockingButton.visibility = View.VISIBLE
        blockingButton.animate().alpha(0.6f).setDuration(150)
    }

    private fun hideSidebar() {
        // Dismisses the sidebar with no delay; the blocking button's click listener calls it.
        sidebarView.dismiss(0)
    }

    /**
     * Resets the shared flags, binds views, copies currentUnit into tempUnit and, for pivot
     * controllers, sets up the two-segment button bar before the first adapter is built. Serial
     * units get no button bar and start in the configuration segment.
     */
    private fun initView(thisView: View?) {
        isConfigurationSelected = false
        isFieldInformationSelected = false
        isRequiredValueExist = false
        isFieldDescriptionsLimitReached = false
        isDigitalSensorClicked = false
        // The casts are to non-null view types, so a missing id or a null thisView throws here
        // instead of continuing with null views.
        sidebarView = thisView?.findViewById<View>(R.id.sidebar_view) as HelpSidebarView
        blockingButton = thisView.findViewById<View>(R.id.blocking_button) as Button
        rootLayout = thisView.findViewById<View>(R.id.root_layout) as RelativeLayout
        blockingButton.setOnClickListener { hideSidebar() }

        // thisUnit has to be set before setSectionNumbers, which branches on its type. tempUnit is
        // a copy, so edits leave thisUnit unchanged and the two can be compared.
        thisUnit = thisApp.currentUnit
        tempUnit = thisUnit.copy()

        configList = thisView.findViewById<View>(R.id.main_config_list) as RecyclerView
        listButtonView = thisView.findViewById(R.id.main_config_list_button_view)
        panelMismatchTv = thisView.findViewById(R.id.panel_mismatch_msg_tv)

        // This vertical layout manager is replaced by another LinearLayoutManager further down,
        // before the adapter is attached.
        configList.layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(
            resources.getDrawable(
                R.drawable.recycler_view_divider,
                null
            )
        )
        configList.addItemDecoration(dividerItemDecoration)

        // The Configuration and Field Information segments exist only for pivot controllers; field
        // information is not reachable for other units.
        if (thisApp.currentUnit is PivotController) {

            listButtonView.setButtonsWithText(2)
            val buttonNames: ArrayList<String> = ArrayList()
            buttonNames.add(resources.getString(R.string.kMainConfigSection))
            buttonNames.add(resources.getString(R.string.fieldinformation_title))
            listButtonView.setButtonNames(buttonNames)
            // Index 0 is Configuration, which matches isConfigurationSelected being set just
            // below.
            listButtonView.selectButtonWithTextAtIndex(0)
            //setup selection state of two buttons

            isConfigurationSelected = true

            selectedSection = configurationSection
            // Installs click listeners on both segment buttons; the flags already point at the
            // Configuration segment.
            setSelectionState()

        } else {
            isConfigurationSelected = true
            listButtonView.visibility = View.GONE
        }

        // This first pass fills the header and child collections. initAdapter clears and rebuilds
        // them straight away, so this pass is replaced.
        setSectionNumbers()/*Section number of all Groups and Children*/
        configList.layoutManager = LinearLayoutManager(activity)

        initAdapter() /*Initialize the adapter*/


    }


    /**
     * Builds a fresh adapter for the selected segment, rebuilds its groups from empty and attaches
     * it. setsectionPosition and both collections are reset before the setup methods run, so
     * header indexes and keys line up. The banner's visibility is decided first because it depends
     * on the segment flag.
     */
    fun initAdapter() {

        updatePanelMismatchError()

        if (isConfigurationSelected) {

            // If currentUnit is neither a PivotController nor a SerialUnit, configAdapter keeps
            // its previous value, and the !! below throws if none was ever created.
            if (thisApp.currentUnit is PivotController)
                configAdapter = MainConfigAdapterNew(activity as AppCompatActivity, this)
            else if (thisApp.currentUnit is SerialUnit)
                configAdapter = SerialMainConfigAdapterNew(activity as AppCompatActivity, this)

            // The position is reset before the builders run, because each of them keys its rows by
            // the current position.
            setsectionPosition = 0

            listDataHeader.clear()
            listDataChild.clear()
//        grainbin
            tempGrainBinCableList.clear()
            thisGrainBinCableList.clear()
            isNavigationGrainBin = false

            setSectionNumbers()/*Section number of all Groups and Children*/
            configAdapter!!.setGroups(listDataHeader, listDataChild)
            // The configuration adapter receives tempUnit, so rows read the edited values. The
            // field-information adapter below receives thisUnit.
            configAdapter!!.setUnit(tempUnit)
            configAdapter!!.childSelectionListener = this
            configAdapter!!.onClickListner = this
            configList.adapter = configAdapter
            configList.adapter!!.notifyDataSetChanged()
        } else if (isFieldInformationSelected) {

            // Only pivots reach this branch, since only they get the segment buttons. The adapter
            // is recreated so that it starts from the rebuilt groups.
            if (thisApp.currentUnit is PivotController)
                fieldInformationAdapter = MainFieldInformationAdapter(activity as AppCompatActivity)

            setsectionPosition = 0

            listDataHeader.clear()
            listDataChild.clear()

            // Field information has a single group, built from tempUnit.fieldinformation.
            setFieldInfoSectionNumbers()/*Section number of all Groups and Children*/
            fieldInformationAdapter!!.setGroups(listDataHeader, listDataChild)
            fieldInformationAdapter!!.setUnit(thisUnit)
            fieldInformationAdapter!!.onGroupListener = this
            fieldInformationAdapter!!.childSelectionListener = this
            configList.adapter = fieldInformationAdapter
            configList.adapter!!.notifyDataSetChanged()
        }

    }



    /**
     * Button 0 shows Configuration and button 1 shows Field Information. A tap on the segment
     * already shown only re-highlights it. Switching flips both flags, records the section index
     * and rebuilds through initAdapter.
     */
    private fun setSelectionState() {

        //Setup first button
        val buttonWithTextAtIndex = listButtonView.getButtonWithTextAtIndex(0)
        // The !! throws if the bar has no button at index 0; initView sets two text buttons just
        // before this runs.
        buttonWithTextAtIndex!!.setOnClickListener {
            listButtonView.selectButtonWithTextAtIndex(0)
            if (!isConfigurationSelected) {
                isConfigurationSelected = true
                isFieldInformationSelected = false
                selectedSection = 0
                initAdapter()
            }

        }

        //Setup second button
        val buttonWithTextAtIndex1 = listButtonView.getButtonWithTextAtIndex(1)
        // The second button works the same way, with the flags reversed.
        buttonWithTextAtIndex1!!.setOnClickListener {
            listButtonView.selectButtonWithTextAtIndex(1)
            if (!isFieldInformationSelected) {
                isConfigurationSelected = false
                isFieldInformationSelected = true
                selectedSection = fieldinfomationSection
                initAdapter()
            }

        }

    }

    /**
     * Field information currently consists of the single description group that
     * setupFieldInfoSection builds.
     */
    fun setFieldInfoSectionNumbers() {
        setupFieldInfoSection() //Panel Field Description
    }

    //-----------------------------------------Setup Field Information Section

    fun setupFieldInfoSection() {
        // Builds the Field Description group from tempUnit.fieldinformation. A row is label, raw
        // start, raw stop and colour name. The label is the description text or, when that is
        // empty, a range: "10° - 90°" for circles, or the start and stop values each followed by
        // the length unit for other lateral types.
        val sharedPrefs: SharedPreferences? =
            activity?.let { PreferenceManager.getDefaultSharedPreferences(it) }
        // Same usesMetricUnits preference as the other sections. Without preferences or the key,
        // English units are used.
        val usesMetricUnits: Boolean = sharedPrefs?.getBoolean("usesMetricUnits",false) ?: false
        val newFieldDescriptions = ArrayList<ArrayList<String>>()
        for (index in 0 until tempUnit.fieldinformation.size) {
            // The cast to PivotController runs inside the loop, so a unit with no descriptions
            // never performs it.
            val pivot: PivotController = tempUnit as PivotController
            val desc: ArrayList<String> = ArrayList()
            val description = tempUnit.fieldinformation[index] as FieldInformation

            val lengthUtil =
                if (usesMetricUnits) RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(
                    activity
                ).trim() else RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(activity).trim()

            if (description.description.isNullOrEmpty()) {
                if (pivot.lateral == RenraRenApplication.lateralType.CIRCLE) {
                    desc.add("${description.start_angle.trim()}°" + " - " + "${description.stop_angle.trim()}°")
                } else{
                    desc.add("${description.start_angle.trim()}" + " ${lengthUtil}"  + " - " + "${description.stop_angle.trim()}" + " ${lengthUtil}")
                }
            } else {
                desc.add(description.description)
            }

            // Raw start and stop angles follow the label. The colour is stored as comma-separated
            // RGB text and converted to a name here.
            desc.add(description.start_angle)
            desc.add(description.stop_angle)
            val rgbColor: String = description.color
            desc.add(getColourNameFromRGB(rgbColor))
            newFieldDescriptions.add(desc)
        }
        // The header is added even with no descriptions, so the group exists for its add action.
        // setsectionPosition is 0 here after the reset in initAdapter and is not advanced.
        listDataHeader.add(getString(R.string.field_description_title))
        listDataChild[listDataHeader[setsectionPosition]] = newFieldDescriptions
    }

    //------------------------------------------------------END


    //---------------------------------------------------------Color Utils

    fun getColourNameFromRGB(colorStr: String): String {
        // Parses RGB text such as "[12, 200, 7]" or "12,200,7". Brackets are removed, the text is
        // split on commas, and the first three parts are trimmed and parsed. Empty text or
        // "(null)" becomes red, "255,0,0". Fewer than three parts throws
        // IndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        var newColorStr = colorStr
        if (newColorStr == "(null)" || newColorStr.isEmpty()) newColorStr = "255,0,0"
        // Brackets are stripped so that list-style text such as "[255, 0, 0]" splits into the same
        // three parts as "255,0,0".
        newColorStr = newColorStr.replace("[", "").replace("]", "")
        val rgb: List<String> = newColorStr.split(",")
        // ColorUtils maps the three channel values to a colour name for display.
        val colorRGB = ColorUtils(requireActivity())
        return colorRGB.getColorNameFromRgb(
            rgb[0].trim().toInt(),
            rgb[1].trim().toInt(),
            rgb[2].trim().toInt()
        )
    }


    /**
     * The order of calls is the order of groups on screen. Each builder appends at most one header
     * and keys its rows by setsectionPosition, except setupSensorsRelaysSection, which runs five
     * builders that each do so. Callers clear the collections and reset the position first. The
     * two map-and-location builders come last and do not advance the position.
     */
    fun setSectionNumbers() {
        // The branch tests the saved unit's type, while the builders read tempUnit.
        if (thisUnit is PivotController) {
            setupPivotInformation()
            setupFullRunTime()
            setUpPumpPressure();
            setUpARAS();
            setupWaterApplication()
            setupEndGuns()
            setupPivotControllerSensorsRelaysSection();
            setupAuxiliaries()
            setupMiscellaneousSection()
            setupPivotControllerMapandLocationSection();
        } else {
            setupGeneralSection()
            setupSensorsRelaysSection()
            setupMapandLocationSection()
        }
    }

    /**
     * Adds the ARAS group for CommanderVP or IconLink units whose isARASEnable is true. An
     * IconLink is cast to CommanderVP here, as elsewhere in this class.
     */
    private fun setUpARAS() {
        // && is evaluated left to right, so the cast to CommanderVP runs only after one of the
        // type checks has passed.
        if ((tempUnit.isCommanderVP() || tempUnit.isIconLink()) && (tempUnit as CommanderVP).isARASEnable()) {
            setUpAutoReverseStop()
        }
    }

    /**
     * Auxiliaries group with two rows for aux relays 1 and 2. Each row shows the relay's control
     * type as a text field; tapping it leads to onChildClick field ids 36 and 37. Other unit types
     * produce no rows and no header.
     */
    private fun setupAuxiliaries(){
        val auxiliariesChild = ArrayList<ArrayList<String>>()

        if (tempUnit.isCommanderVP() || tempUnit.isIconLink()) {

            val aux1OptionList = ArrayList<String>()
            aux1OptionList.add(getString(R.string.aux_1_relay_abbreviation))
            aux1OptionList.add(tempUnit.relay1.controlType.toString(activity))
            aux1OptionList.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            auxiliariesChild.add(aux1OptionList)

            val aux2OptionList = ArrayList<String>()
            aux2OptionList.add(getString(R.string.aux_2_relay_abbreviation))
            aux2OptionList.add(tempUnit.relay2.controlType.toString(activity))
            aux2OptionList.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            auxiliariesChild.add(aux2OptionList)

        }
        // Empty groups are skipped, so no header appears without rows. The same guard ends the
        // other builders.
        if (auxiliariesChild.size > 0) {
            listDataHeader.add(getString(R.string.auxiliaries_title))
            listDataChild[listDataHeader[setsectionPosition]] = auxiliariesChild
            setsectionPosition++
        }

    }

    /**
     * Builds the End Guns group. Non-FCV units get length and flow-rate edit fields, and
     * CommanderVP and IconLink also get toggles for end guns 3 and 4. Units follow the
     * usesMetricUnits preference: feet or metres for length, and GPM or cubic metres per hour for
     * flow.
     */
    private fun setupEndGuns() {
        val endgunsChild = ArrayList<ArrayList<String>>()

        if (tempUnit.isFieldCommander() || tempUnit.isPrecisionLink() || tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
            val pivotController = tempUnit as PivotController
            val prefs = activity?.let { PreferenceManager.getDefaultSharedPreferences(it) }
            var _usesMetricUnits = false
            if (prefs != null) {
                _usesMetricUnits = prefs.getBoolean("usesMetricUnits", false)
            }

            // The length label defaults to the feet label and switches to the metre label when the
            // metric preference is on.
            var inches = englishUnitType.ENGLISH_UNIT_FEET.toString(activity).trim()
            if (_usesMetricUnits) {
                inches = metricUnitType.METRIC_UNIT_METER.toString(activity).trim()
            }

            // FCV units get neither the length row nor the flow row.
            if (!tempUnit.isFCV()) {
                val endgunLengthChild = ArrayList<String>()
                endgunLengthChild.add(getString(R.string.endgun_length_title) + " (" + inches + ")")
                // df0 rounds to whole units with grouping, so an end gun length of 52.6 shows as
                // 53.
                endgunLengthChild.add(df0.format(pivotController.endgunLength))
                endgunLengthChild.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                endgunsChild.add(endgunLengthChild)

            }
            var gpm = englishUnitType.ENGLISH_UNIT_GPM.toString(activity).trim()
            if (_usesMetricUnits) {
                gpm = metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(activity).trim()
            }

            if (!tempUnit.isFCV()) {
                val endGunGPMValue = ArrayList<String>()
                endGunGPMValue.add(getString(R.string.endgun_flow_rate_title) + " (" + gpm + ")")
                // df2 keeps up to five decimals with grouping, so 12.5 stays 12.5 and 1500 shows
                // as 1,500.
                endGunGPMValue.add(df2.format(pivotController.endgunFlowRate))
                endGunGPMValue.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                endgunsChild.add(endGunGPMValue)
            }

            if (tempUnit.isCommanderVP()|| tempUnit.isIconLink()) {
                val commanderVP = tempUnit as CommanderVP
                val endGunOption3 = ArrayList<String>()
                endGunOption3.add(getString(R.string.endgun_3_title))
                // Booleans are stored as "true" or "false" text for toggle rows; onChildClick
                // reads them back with toBoolean.
                endGunOption3.add(commanderVP.hasEndgun3Equipped.toString() + "")
                endGunOption3.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                endgunsChild.add(endGunOption3)

                val endGunOption4 = ArrayList<String>()
                endGunOption4.add(getString(R.string.endgun_4_title))
                endGunOption4.add(commanderVP.hasEndgun4Equipped.toString() + "")
                endGunOption4.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                endgunsChild.add(endGunOption4)
            }
        }
        if (endgunsChild.size > 0) {
            listDataHeader.add(getString(R.string.endguns_title))
            listDataChild[listDataHeader[setsectionPosition]] = endgunsChild
            setsectionPosition++
        }
    }

    /**
     * Builds the Full Run Time group. Swing-universal machines first get a linear run-time row.
     * Supported pivots then get a run-time row whose optional fourth element is a status label,
     * chosen in priority order: review_text, then resolve_mismatch, then invalid_value.
     */
    private fun setupFullRunTime() {
        val fullRunTimeChild = ArrayList<ArrayList<String>>()
        // The cast runs before any type test, so this method requires a PivotController; it is
        // called from the pivot branch of setSectionNumbers.
        val pivotController = tempUnit as PivotController

        if (pivotController.isSwingUniversal()) {
            val fullRunTimeOption = ArrayList<String>()
            fullRunTimeOption.add(getString(R.string.linear_full_run_time_title))
            // The text is hours, the lower-cased hour abbreviation, minutes and the minute
            // abbreviation. The lower-casing uses the default locale.
            fullRunTimeOption.add(pivotController.linearFullHr.toString() + " " + getString(R.string.hour_abbreviation).toLowerCase(Locale.getDefault()) + " " +
                    pivotController.linearFullMin.toString() + " " + getString(R.string.minute_abbreviation))
            fullRunTimeOption.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            fullRunTimeChild.add(fullRunTimeOption)
        }

        if(tempUnit.isFieldCommander() || tempUnit.isPrecisionLink() || tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
            val fullRunTimeOption = ArrayList<String>()
            var title = getString(R.string.full_run_time_title)
            // IconLink titles depend on the lateral type: linear titles for NS and EW laterals,
            // pivot titles otherwise. Other models keep the generic title.
            if (tempUnit.isIconLink()) {
                title = if (pivotController.lateral == lateralType.LATERAL_NS || pivotController.lateral == lateralType.LATERAL_EW) {
                    getString(R.string.linear_full_run_time_title)
                } else {
                    getString(R.string.pivot_full_run_time_title)
                }
            }
            fullRunTimeOption.add(title)
            fullRunTimeOption.add(pivotController.fullHr.toString() + " " + getString(R.string.hour_abbreviation).toLowerCase(Locale.getDefault()) + " " +
                    pivotController.fullMin.toString() + " " + getString(R.string.minute_abbreviation))
            fullRunTimeOption.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            fullRunTimeOption.apply {
                // when takes the first true branch, so a row carries at most one label:
                // active-dismissed beats unresolved mismatch, which beats out of range. With none
                // true the row keeps three elements.
                when {
                    isFullRunTimeActive() ->{
                        add(getString(R.string.review_text))
                    }
                    isFullRunTimeMismatch ->{
                        add(getString(R.string.resolve_mismatch))
                    }
                    isFullRunTimeNotInRange ->{
                        add(getString(R.string.invalid_value))
                    }
                }

            }
            fullRunTimeChild.add(fullRunTimeOption)

        }
        if (fullRunTimeChild.size > 0) {
            listDataHeader.add(getString(R.string.full_run_time_title))
            listDataChild[listDataHeader[setsectionPosition]] = fullRunTimeChild
            setsectionPosition++
        }
    }

    /**
     * Builds the Water Application group. For IconLink circles a select-value row comes first and
     * a minimum application depth row last, with flow rate between them. Whether flow rate or
     * depth is editable, and which label each gets, depends on the mismatch getters near the end
     * of the class.
     */
    private fun setupWaterApplication() {
        val waterApplication = ArrayList<ArrayList<String>>()

        if(tempUnit.isFieldCommander() || tempUnit.isPrecisionLink() || tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
            val pc = tempUnit as PivotController
            val prefs = activity?.let { PreferenceManager.getDefaultSharedPreferences(it) }

            var usesMetricUnits = false
            if (prefs != null) {
                usesMetricUnits = prefs.getBoolean("usesMetricUnits", false)
            }

            // The select-value row decides whether flow rate or depth is typed in; onChildClick
            // field id 70 opens its sheet.
            if( tempUnit.isIconLink() && pc.lateral == lateralType.CIRCLE) {
                val commanderVP = tempUnit as CommanderVP
                val selectValueOption = ArrayList<String>()
                selectValueOption.add(getString(R.string.select_value_to_edit_title))
                selectValueOption.add(commanderVP.selectValueToEdit.toString(activity))
                selectValueOption.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                waterApplication.add(selectValueOption)
            }


            var units = englishUnitType.ENGLISH_UNIT_GPM.toString(activity).trim()
            // English shows one decimal with df1 (12.34 becomes 12.3). Metric shows up to three
            // with df3 (12.3456 becomes 12.346).
            var displayValue = df1.format(pc.flowRate)

            if( usesMetricUnits ) {
                units = metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(activity).trim()
                displayValue = df3.format(pc.flowRate)
            }

            val flowRateOption = ArrayList<String>()
            var flowrateTitle = getString(R.string.linear_flow_rate_title)
            // Circles use the pivot flow-rate title; other lateral types keep the linear title.
            if(pc.lateral== lateralType.CIRCLE){
                flowrateTitle= getString(R.string.pivot_flow_rate_title)
            }
            flowRateOption.add(flowrateTitle)
            flowRateOption.add(getString(R.string.rate_value,displayValue  , units))

            // An unresolved flow-rate mismatch on the saved unit turns the row into a text field.
            // Once it is resolved, isFlowRateEdit makes isFlowRateMismatch false and the edit
            // field returns.
            if (isFlowRateMismatch) {
                flowRateOption.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            } else {
                flowRateOption.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
            }
            flowRateOption.apply {
                when {
                    isFlowRateActive() ->{
                        add(getString(R.string.review_text))
                    }
                    isFlowRateMismatched ->{
                        add(getString(R.string.resolve_mismatch))
                    }
                    isFlowRateNotInRange ->{
                        add(getString(R.string.invalid_value))
                    }
                }
            }
            waterApplication.add(flowRateOption)

            if (tempUnit.isIconLink() && pc.lateral == lateralType.CIRCLE) {
                // The depth unit follows tempUnit.shouldDisplayMetricUnits rather than the
                // preference: inches or millimetres. The trim lambda removes leading and trailing
                // characters up to the space character.
                var minAppDepthUnit = englishUnitType.ENGLISH_UNIT_INCHES.toString(activity).trim({ it <= ' ' })
                if (tempUnit.shouldDisplayMetricUnits())
                    minAppDepthUnit = metricUnitType.METRIC_UNIT_MILLIMETER.toString(activity).trim({ it <= ' ' })

                val commanderVP = tempUnit as CommanderVP

                val minimumAppDepthOption = ArrayList<String>()
                minimumAppDepthOption.add(getString(R.string.minimum_app_depth_title))
                minimumAppDepthOption.add(getString(R.string.rate_value,commanderVP.minAppDepth() , minAppDepthUnit))
                // The depth row is editable only without an unresolved depth mismatch and without
                // an out-of-range depth.
                if (!isMinAppDepthMismatch() && !isMinDepthNotInRange) {
                    minimumAppDepthOption.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                } else {
                    minimumAppDepthOption.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                }
                // Same priority as the other labels: active-dismissed, then mismatched, then out
                // of range.
                minimumAppDepthOption.apply {
                    when {
                        isMinAppDepthActive() -> {
                            add(getString(R.string.review_text))
                        }
                        isMinAppDepthMismatched -> {
                            add(getString(R.string.resolve_mismatch))
                        }
                        isMinDepthNotInRange -> {
                            add(getString(R.string.invalid_value))
                        }
                    }
                }
                waterApplication.add(minimumAppDepthOption)
            }
        }
        if (waterApplication.size > 0) {
            listDataHeader.add(getString(R.string.water_application_title))
            listDataChild[listDataHeader[setsectionPosition]] = waterApplication
            setsectionPosition++
        }
    }

    /**
     * Condition for the review_text label on full run time: both saved and edited units flag the
     * mismatch, tempUnit reports it active, and no isFullRunTimeReviewEdit entry has been
     * recorded.
     */
    fun isFullRunTimeActive() = hasFullRunTimeMismatch &&
            isFullRunTimeDismissed && !isFullRunTimeReviewEdit && isTempFullRunTimeActive

    /**
     * review_text condition for flow rate: a saved mismatch with flow rate as the edited value,
     * the edited unit still flagged and active on IconLink, and no isFlowRateReviewEdit entry.
     */
    fun isFlowRateActive() = flowRateMismatch() && hasTempFlowRateMismatch() &&
            isFlowRateDismissed && !isFlowRateReviewEdit

    /**
     * Depth version of the same condition. Its active test reads isFlowRateDismissed, IconLink's
     * flow-rate active flag.
     */
    private fun isMinAppDepthActive() = minAppDepthMismatch() && hasTempMinAppDepthMismatch() &&
            isFlowRateDismissed && !isMinAppDepthReviewEdit



    //=============================Add New PumpPressure Fields=========================================//

    private fun setUpPumpPressure() {
        // Builds the Pump Pressure group for CommanderVP and IconLink. Shared rows are auto
        // restart, pressure delay and lower limit. CommanderVP adds low, high and change limits.
        // IconLink adds MV, MA and end-pressure sets, each led by a toggle, and finally a pressure
        // switch toggle. Metric or English labels follow thisUnit.shouldDisplayMetricUnits.
        val childData = ArrayList<ArrayList<String>>()
        if (tempUnit.isCommanderVP || tempUnit.isIconLink) {
            val tempCommanderVP = tempUnit as CommanderVP
            var temp = ArrayList<String>()
            temp.add(getString(net.renraren.wagnetmobile.R.string.auto_restart_effect_title))
            temp.add(tempCommanderVP.autoRestart.toString(activity as Context))
            temp.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            childData.add(temp)

            // Up to two decimals without grouping, so 25.456 becomes 25.46. Only the lower limit
            // uses it; the other pressures print with Kotlin's toString.
            val dfDelay = DecimalFormat("#.##")
            temp = ArrayList()
            temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_delay_title))
            // Shows the stored integer and the seconds abbreviation. onChildClick field id 23
            // clamps new input to 0..3000 before storing it.
            temp.add(
                tempCommanderVP.pressureDelay.toString() + " " + requireActivity()
                    .getString(net.renraren.wagnetmobile.R.string.second_abbreviation)
            )
            temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
            childData.add(temp)

            temp = ArrayList()
            temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_lower_limit_title))
            // The pressure unit label is appended without a space, unlike the delay row; the bar
            // or PSI label text comes from the enum.
            if ((thisUnit).shouldDisplayMetricUnits()) {
                temp.add(
                    dfDelay.format(tempCommanderVP.pressureLowerLimit)
                            + RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                )
            } else {
                temp.add(
                    dfDelay.format(tempCommanderVP.pressureLowerLimit)
                            + RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                )
            }
            temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
            childData.add(temp)

            // CommanderVP rows carry the low, high and change limits, using the MV fields for
            // their values.
            if (tempUnit.isCommanderVP) {
                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_low))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMVLow.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMVLow.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_high))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMVHigh.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMVHigh.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_change))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMVChange.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMVChange.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)
            }


            // IconLink rows show the same MV fields under MV titles, plus MA and end-pressure
            // sets, each with its own toggle.
            if (tempUnit.isIconLink) {

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_mv_title))
                // "" + flag gives "true" or "false" for the toggle row.
                temp.add("" + tempCommanderVP.pressureMVFlag)
                temp.add(RenraRenApplication.mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_mv_low))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMVLow.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMVLow.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)


                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_mv_high))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMVHigh.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMVHigh.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)


                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_mv_change))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMVChange.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMVChange.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_ma_title))
                temp.add("" + tempCommanderVP.pressureMAFlag)
                temp.add(RenraRenApplication.mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_ma_low))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMALow.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMALow.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)


                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_ma_high))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMAHigh.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMAHigh.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_ma_change))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMAChange.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMAChange.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.end_pressure_tpms_title))
                temp.add("" + tempCommanderVP.endPressureTPMSFlag)
                temp.add(RenraRenApplication.mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.end_pressure_tpms_low))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.endPressureLow.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.endPressureLow.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)


                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.end_pressure_tpms_high))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.endPressureHigh.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.endPressureHigh.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)


                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.end_pressure_tpms_change))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.endPressureChange.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.endPressureChange.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_switch_title))
                temp.add("" + tempCommanderVP.pressureSwitchFlag)
                temp.add(RenraRenApplication.mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity as Context))
                childData.add(temp)


            }
        }

        // The key is read back from listDataHeader at setsectionPosition. That equals the header
        // just added only if the earlier builders advanced the position once per header.
        if (childData.size > 0) {
            listDataHeader.add(getString(net.renraren.wagnetmobile.R.string.pump_pressure_title))

            val group = listDataHeader[setsectionPosition]
            listDataChild[group] = childData
            setsectionPosition++
        }
    }

    //=========================================Setup Auto Reverse Stop Action=========================================//
    private fun setUpAutoReverseStop() {

        // Builds the ARAS group, led by an on/off toggle row. Disabled ARAS adds a description
        // button. Enabled ARAS adds delay and mode rows, then either the frequency and boundary
        // rows for IconLink units that are not swing-around universal auto and have
        // forward/reverse enabled or a pending mode change, or a physical-boundary button.
        val childData = ArrayList<ArrayList<String>>()
        val tempCommanderVP: CommanderVP = tempUnit as CommanderVP

        var temp = ArrayList<String>()
        temp.add(getString(net.renraren.wagnetmobile.R.string.aras_title))
        // The toggle reflects isAutoRevStopEnable, and onChildClick field id 80 flips it.
        temp.add("" + tempCommanderVP.isAutoRevStopEnable)
        temp.add(RenraRenApplication.mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity as Context))
        childData.add(temp)

        // The disabled and enabled tests are separate properties; if neither is true, only the
        // toggle row appears.
        if (tempCommanderVP.isAutoRevStopDisable) {
            temp = ArrayList()
            temp.add(getString(net.renraren.wagnetmobile.R.string.aras_title))
            temp.add(getString(net.renraren.wagnetmobile.R.string.aras_disable_desc))
            temp.add(RenraRenApplication.mainconfigSettingFiledType.BUTTON_FIELD.toString(activity as Context))
            childData.add(temp)
        } else if (tempCommanderVP.isAutoRevStopEnable) {

            temp = ArrayList()
            temp.add(getString(net.renraren.wagnetmobile.R.string.auto_reverse_stop_delay_title))
            // The delay row shows autoRestartDelay in seconds; onChildClick field id 42 clamps new
            // input to 0..3000.
            temp.add(
                tempCommanderVP.autoRestartDelay
                    .toString() + " " + requireActivity()
                    .getString(net.renraren.wagnetmobile.R.string.second_abbreviation)
            )
            temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
            childData.add(temp)

            temp = ArrayList()
            temp.add(getString(net.renraren.wagnetmobile.R.string.mode_title))
            temp.add(tempCommanderVP.autoRevStop.toString(activity as Context))
            temp.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            childData.add(temp)

            // isModeEdit lets the boundary rows appear as soon as the mode is changed, before the
            // new mode is saved.
            if (thisUnit.isIconLink
                && !tempCommanderVP.isSwingAroundUniversalAuto
                && (tempCommanderVP.isForwardReverseEnable || isModeEdit())
            ) {

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.fwd_rev_boundary_title))
                // Frequency text for the active mode, from directionFrquency.
                temp.add(directionFrquency)
                temp.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
                childData.add(temp)

                // A mode with a direction frequency gets editable forward and reverse values;
                // without one, a physical-boundary button replaces them.
                if (hasDigitalDirFrequency()) {

                    temp = ArrayList()
                    temp.add(getString(net.renraren.wagnetmobile.R.string.fwd_boundary_title))
                    // rate_value combines the df1-formatted boundary with getSISUnitLabel, so a
                    // forward angle of 45.04 shows as 45.0 plus that label.
                    temp.add(
                        getString(
                            net.renraren.wagnetmobile.R.string.rate_value,
                            forwardBoundaryValue,
                            tempCommanderVP.getSISUnitLabel()
                        )
                    )
                    temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                    childData.add(temp)

                    temp = ArrayList()
                    temp.add(getString(net.renraren.wagnetmobile.R.string.rev_boundary_title))
                    temp.add(
                        getString(
                            net.renraren.wagnetmobile.R.string.rate_value,
                            reverseBoundaryValue,
                            tempCommanderVP.getSISUnitLabel()
                        )
                    )
                    temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                    childData.add(temp)

                    temp = ArrayList()
                    temp.add(getString(net.renraren.wagnetmobile.R.string.mode_title))
                    // The footer text depends on the mode and comes from arasfooterMessage.
                    temp.add(arasfooterMessage)
                    temp.add(RenraRenApplication.mainconfigSettingFiledType.BUTTON_FIELD.toString(activity as Context))
                    childData.add(temp)
                } else {
                    /*else does not have digital freq*/
                    temp = ArrayList()
                    // Units with no digital frequency get the physical-boundary description button
                    // instead of edit fields.
                    temp.add(getString(net.renraren.wagnetmobile.R.string.physical_title))
                    temp.add(getString(net.renraren.wagnetmobile.R.string.physical_boundary_desc))
                    temp.add(RenraRenApplication.mainconfigSettingFiledType.BUTTON_FIELD.toString(activity as Context))
                    childData.add(temp)
                }
            } else {
                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.physical_title))
                temp.add(getString(net.renraren.wagnetmobile.R.string.physical_boundary_desc))
                temp.add(RenraRenApplication.mainconfigSettingFiledType.BUTTON_FIELD.toString(activity as Context))
                childData.add(temp)
            }
        }

        if (childData.size > 0) {
            listDataHeader.add(getString(net.renraren.wagnetmobile.R.string.ar_as_title))

            val group = listDataHeader[setsectionPosition]
            listDataChild[group] = childData
            setsectionPosition++
        }
    }

    /**
     * True when tempUnit's auto reverse/stop mode differs from the saved unit's. Both casts throw
     * for units that are not CommanderVP.
     */
    private fun isModeEdit(): Boolean {
        val tempCommanderVP: CommanderVP = tempUnit as CommanderVP
        val thisCommanderVp: CommanderVP = thisUnit as CommanderVP
        return tempCommanderVP.autoRevStop != thisCommanderVp.autoRevStop
    }


    /**
     * True when the current mode has a direction frequency: auto reverse with
     * hasAutoReverseDirectionFrequency, or auto stop with hasAutoStopDirectionFrequency. && binds
     * tighter than ||, so the two pairs are tested separately.
     */
    private fun hasDigitalDirFrequency(): Boolean {
        val tempCommanderVP: CommanderVP = tempUnit as CommanderVP

        return (tempCommanderVP.isAutoReverse && tempCommanderVP.hasAutoReverseDirectionFrequency())
                || tempCommanderVP.isAutoStop && tempCommanderVP.hasAutoStopDirectionFrequency()
    }

    /**
     * Frequency display text for the active mode: directionAsFrequency when isAutoStop is true,
     * and directionFrequency otherwise.
     */
    private val directionFrquency: String
        get() {
            val tempCommanderVP: CommanderVP = tempUnit as CommanderVP

            return if (tempCommanderVP.isAutoStop) {
                tempCommanderVP.directionAsFrequency.toStringValue(activity as Context)
            } else {
                tempCommanderVP.directionFrequency.toStringValue(activity as Context)
            }
        }

    /**
     * Forward boundary text. For AUTO_STOP it is dualSISDistance, otherwise getAngle(fwdAngle).
     * df1 formats it, so 123.45 shows as 123.5. getAngle runs in both cases.
     */
    private val forwardBoundaryValue: String
        get() {
            val tempCommanderVP: CommanderVP = tempUnit as CommanderVP

            val angle = tempCommanderVP.getAngle(tempCommanderVP.fwdAngle)
            // Auto stop shows a distance here, other modes an angle, although the row title is the
            // same.
            val distance = if (tempCommanderVP.autoRevStop
                == RenraRenApplication.autoStopRevOption.AUTO_STOP
            ) {
                tempCommanderVP.dualSISDistance.toDouble()
            } else {
                angle
            }
            return df1.format(distance)
        }

    /**
     * Reverse counterpart, using dualSISDistance2 for AUTO_STOP and getAngle(revAngle) otherwise.
     */
    private val reverseBoundaryValue: String
        get() {
            val tempCommanderVP: CommanderVP = tempUnit as CommanderVP

            val angle = tempCommanderVP.getAngle(tempCommanderVP.revAngle)
            val distance = if (tempCommanderVP.autoRevStop
                == RenraRenApplication.autoStopRevOption.AUTO_STOP
            ) {
                tempCommanderVP.dualSISDistance2.toDouble()
            } else {
                angle
            }
            return df1.format(distance)
        }

    /**
     * Footer text: the auto-reverse boundary description when isAutoReverse is true, the auto-stop
     * one otherwise.
     */
    private val arasfooterMessage: String
        get() {
            return if ((tempUnit as CommanderVP).isAutoReverse) {
                getString(net.renraren.wagnetmobile.R.string.auto_rev_boundary_desc)
            } else {
                getString(net.renraren.wagnetmobile.R.string.auto_stop_boundary_desc)
            }
        }
    /**
     * Builds the first pivot group, titled machine information for IconLink and pivot information
     * otherwise. Rows run in this order: alias, type for FieldCommander, lateral type, length, an
     * extra pivot length for swing-universal machines, duty cycle, panel zero for circles, yearly
     * allotment and year start date, dealer control and, for CommanderVP with hasVriz, the VRI-Z
     * toggle.
     */
    private fun setupPivotInformation() {

        val listDataChildRowPivot = ArrayList<ArrayList<String>>()
        var usesMetricUnits = false
        activity?.let {
            usesMetricUnits = PreferenceManager.getDefaultSharedPreferences(it).getBoolean("usesMetricUnits", false)
        }
        val dataRow0 = ArrayList<String>()
        dataRow0.add(getString(R.string.alias_title))
        // The alias row is added unconditionally, so this group is never empty and is always
        // shown. Its edits arrive as field id 1.
        dataRow0.add(tempUnit.alias)
        dataRow0.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
        listDataChildRowPivot.add(dataRow0)

        // Only FieldCommander shows the pivot type row, which opens the type screen through field
        // id 2.
        if (tempUnit.isFieldCommander) {
            val tempPivotController: PivotController = tempUnit as PivotController
            val dataRow1 = ArrayList<String>()
            dataRow1.add(getString(R.string.type_title))
            dataRow1.add(tempPivotController.pivotType.toString(activity))
            dataRow1.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            listDataChildRowPivot.add(dataRow1)
        }

        if (tempUnit.isFieldCommander || tempUnit.isPrecisionLink || tempUnit.isCommanderVP || tempUnit.isIconLink) {
            val tempPivotController: PivotController = tempUnit as PivotController
            val dataRow2 = ArrayList<String>()
            if (tempUnit.isIconLink) {
                dataRow2.add(getString(R.string.machine_type_title))
            } else {
                dataRow2.add(getString(R.string.pivot_title) + "/" + getString(R.string.linear_title))
            }
            // The lateral text depends on the unit type, so the same lateral value can read
            // differently on different models.
            dataRow2.add(tempPivotController.lateral.toString(activity, tempUnit.unitType))
            dataRow2.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            listDataChildRowPivot.add(dataRow2)

            val dataRow3 = ArrayList<String>()
            var unit = englishUnitType.ENGLISH_UNIT_FEET.toString(activity).trim()
            if (usesMetricUnits) {
                unit = metricUnitType.METRIC_UNIT_METER.toString(activity).trim()
            }
            // Circles show pivotLength and other lateral types show linearLength. Both go through
            // df0, so 1320.4 shows as 1,320.
            if (tempPivotController.lateral == RenraRenApplication.lateralType.CIRCLE) {
                dataRow3.add(getString(R.string.pivot_length_title) + " (" + unit + ")")
                dataRow3.add(df0.format(tempPivotController.pivotLength).toString())
            } else {
                dataRow3.add(getString(R.string.linear_length_title) + " (" + unit + ")")
                dataRow3.add(df0.format(tempPivotController.linearLength).toString())
            }
            // A length mismatch on tempUnit makes the row a text field instead of an edit field.
            if (tempPivotController.isPivotLengthMismatch) {
                dataRow3.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            } else {
                dataRow3.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
            }
            listDataChildRowPivot.add(dataRow3)

            // Swing-universal machines show pivotLength as well as the linear length, with the
            // same mismatch rule.
            if (tempPivotController.isSwingUniversal) {
                val dataRow31 = ArrayList<String>()
                var piovotUnit = englishUnitType.ENGLISH_UNIT_FEET.toString(activity).trim()
                if (usesMetricUnits) {
                    piovotUnit = metricUnitType.METRIC_UNIT_METER.toString(activity).trim()
                }
                dataRow31.add(getString(R.string.pivot_length_title) + " (" + piovotUnit + ")")
                dataRow31.add(df0.format(tempPivotController.pivotLength).toString())
                if (tempPivotController.isPivotLengthMismatch) {
                    dataRow31.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                } else {
                    dataRow31.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                }
                listDataChildRowPivot.add(dataRow31)
            }
            if (tempUnit.isFieldCommander) {
                val tempFieldCommander: FieldCommander = tempUnit as FieldCommander
                // FCV FieldCommander units have no duty-cycle row.
                if (!tempUnit.isFCV) {
                    val dataRow4 = ArrayList<String>()
                    dataRow4.add(getString(R.string.duty_cycle_period))
                    dataRow4.add(tempFieldCommander.dutyCyclePeriod.toString(activity))
                    dataRow4.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                    listDataChildRowPivot.add(dataRow4)
                }
            }


            if (tempUnit.isCommanderVP || tempUnit.isIconLink) {
                val tempCommanderVP: CommanderVP = tempUnit as CommanderVP
                val dataRow4 = ArrayList<String>()
                dataRow4.add(getString(R.string.duty_cycle_period))
                dataRow4.add(tempCommanderVP.dutyCyclePeriod.toString(activity))
                dataRow4.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                listDataChildRowPivot.add(dataRow4)
            }
            if (tempPivotController.lateral == RenraRenApplication.lateralType.CIRCLE) {
                if (tempUnit.isCommanderVP || tempUnit.isIconLink) {
                    // CommanderVP and IconLink are cast to TrackerSP for panelZero. df0 and a
                    // degree sign give, for example, 45°.
                    val tempTrackerSP: TrackerSP = tempUnit as TrackerSP
                    val dataRow5 = ArrayList<String>()
                    dataRow5.add(getString(R.string.panel_zero_angle_title_new))
                    dataRow5.add(df0.format(tempTrackerSP.panelZero) + "\u00B0")
                    dataRow5.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                    listDataChildRowPivot.add(dataRow5)
                }

            }
            if (tempUnit.isFieldCommander || tempUnit.isCommanderVP || tempUnit.isIconLink) {
                val dataRow6 = ArrayList<String>()
                var yearlyAllotmentUnit = englishUnitType.ENGLISH_UNIT_GALLON.toString(activity).trim()
                if (usesMetricUnits) {
                    yearlyAllotmentUnit = metricUnitType.METRIC_UNIT_LITER.toString(activity).trim()
                }
                dataRow6.add(getString(R.string.yearly_allotment_title) + " (" + yearlyAllotmentUnit + ")")
                dataRow6.add(df0.format(tempPivotController.yearlyAllotment).toString())
                dataRow6.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                listDataChildRowPivot.add(dataRow6)
                //for year start
                val dateFormat = SimpleDateFormat("MMMM dd", Locale.getDefault())
                // "MMMM dd" in the unit's timezone gives a month name and a two-digit day, such as
                // "March 01" in an English locale. No year is shown.
                dateFormat.timeZone = tempPivotController.timezone
                val dataRow8 = ArrayList<String>()
                dataRow8.add(getString(R.string.year_start_date_title))
                dataRow8.add(dateFormat.format(tempPivotController.yearStartDate))
                dataRow8.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                listDataChildRowPivot.add(dataRow8)
            }
            if (tempUnit.isFieldCommander || tempUnit.isPrecisionLink || tempUnit.isCommanderVP || tempUnit.isIconLink) {
                val dataRow7 = ArrayList<String>()
                dataRow7.add(getString(R.string.allow_delear_control_title))
                // Dealer control appears for the four supported pivot models; field id 16 stores
                // the toggle.
                dataRow7.add(tempPivotController.allowsDealerControl.toString())
                dataRow7.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                listDataChildRowPivot.add(dataRow7)
            }

        }
        if (tempUnit.isCommanderVP) {
            val tempCommanderVP: CommanderVP = tempUnit as CommanderVP
            // The VRI-Z toggle appears only when the CommanderVP reports hasVriz; field id 69
            // stores it.
            if (tempCommanderVP.hasVriz) {
                val dataRow8 = ArrayList<String>()
                dataRow8.add(getString(R.string.vri_z_toggle_title))
                dataRow8.add((tempUnit as CommanderVP).vriz.toString())
                dataRow8.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                listDataChildRowPivot.add(dataRow8)
            }
        }
        // The header depends on the model: IconLink uses the machine title and the others the
        // pivot title.
        if (listDataChildRowPivot.isNotEmpty()) {
            if (tempUnit.isIconLink) {
                listDataHeader.add(getString(R.string.machine_information_title))
            } else {
                listDataHeader.add(getString(R.string.pivot_information_title))
            }
            listDataChild[listDataHeader[setsectionPosition]] = listDataChildRowPivot
            setsectionPosition++

        }

    }

    /**
     * Builds the General group for serial units. The name row is unconditional. CropLink,
     * AquaTrac, WeatherTrac and ValleyPumpController add dealer control, and all of them except
     * AquaTrac add a link-count row. CropLink adds grain bin for basic or pro, then weather, VFD,
     * power output and debounce rows; basic ValleyPumpController adds the same rows except grain
     * bin.
     */
    private fun setupGeneralSection() {
        val listDataChildRowGeneral = ArrayList<ArrayList<String>>()
        val dataRow1 = ArrayList<String>()
        dataRow1.add(getString(R.string.name_title))
        dataRow1.add(tempUnit.alias)
        dataRow1.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
        listDataChildRowGeneral.add(dataRow1)
        // The cast to SerialUnit runs only after one of the four serial type checks has passed.
        if ((tempUnit.isCropLink) || (tempUnit.isAquaTrac) || (tempUnit.isWeatherTrac) || (tempUnit.isValleyPumpController)) {
            val tempSerialUnit: SerialUnit = tempUnit as SerialUnit
            val dataRow2 = ArrayList<String>()
            dataRow2.add(getString(R.string.allow_delear_control_title))
            dataRow2.add(tempSerialUnit.allowsDealerControl.toString())
            dataRow2.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
            listDataChildRowGeneral.add(dataRow2)
            if (tempUnit.isCropLink || tempUnit.isWeatherTrac || tempUnit.isValleyPumpController) {
                val dataRow3_0 = ArrayList<String>()
                if (tempUnit.isCropLink) {
                    dataRow3_0.add(getString(R.string.device_links_title))
                } else {
                    dataRow3_0.add(getString(R.string.irrigation_links_title))
                }
                // Counts checked links only. Zero or one uses the singular label, so "1 link" but
                // "3 links". An empty but non-null list shows "0" with the singular label, and a
                // null list shows the no-devices text.
                if (tempSerialUnit.irrigationLinks.size > 0) {
                    var j = 0
                    if (tempUnit.isCropLink) {
                        val tempCropLink: CropLink = tempUnit as CropLink
                        for (i in tempCropLink.irrigationLinks.indices) {
                            val irrigationLink: IrrigationLink = tempCropLink.irrigationLinks.get(i)
                            if (irrigationLink.isChecked) {
                                j++
                            }
                        }
                    } else if (tempUnit.isWeatherTrac) {
                        val tempWeatherTrac: WeatherTrac = tempUnit as WeatherTrac
                        for (i in tempWeatherTrac.irrigationLinks.indices) {
                            val irrigationLink: IrrigationLink = tempWeatherTrac.irrigationLinks.get(i)
                            if (irrigationLink.isChecked) {
                                j++
                            }
                        }
                    } else if (tempUnit.isValleyPumpController) {
                        val tempValleyPumpController: ValleyPumpController = tempUnit as ValleyPumpController
                        for (i in tempValleyPumpController.irrigationLinks.indices) {
                            val irrigationLink: IrrigationLink = tempValleyPumpController.irrigationLinks.get(i)
                            if (irrigationLink.isChecked) {
                                j++
                            }
                        }
                    }

                    // Singular or plural label for the checked-link count.
                    if (j == 0 || j == 1) {
                        dataRow3_0.add(j.toString() + " " + getString(R.string.link_title))
                    } else {
                        dataRow3_0.add(j.toString() + " " + getString(R.string.links_title))
                    }
                } else if (tempSerialUnit.irrigationLinks != null) {
                    // Reached with an empty list, so the size printed is 0.
                    dataRow3_0.add(tempSerialUnit.irrigationLinks.size.toString() + " " + getString(R.string.link_title))
                } else {
                    // A null link list shows the no-devices text instead of a count.
                    dataRow3_0.add(getString(R.string.no_devices_title))
                }

                dataRow3_0.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                listDataChildRowGeneral.add(dataRow3_0)
            }
            if (tempUnit.isCropLink) {
                val tempCropLink: CropLink = tempUnit as CropLink
                // Grain bin shows enabled or disabled text from BTFlag for basic or pro CropLink.
                if (tempUnit.isBasic || tempUnit.isPro) {
                    val dataRow3 = ArrayList<String>()
                    dataRow3.add(getString(R.string.grain_bin_title))
                    if (tempSerialUnit.BTFlag) {
                        dataRow3.add(getString(R.string.enabled))
                    } else {
                        dataRow3.add(getString(R.string.disabled))
                    }
                    dataRow3.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                    listDataChildRowGeneral.add(dataRow3)
                }
                val dataRow4 = ArrayList<String>()
                dataRow4.add(getString(R.string.airmar_weather_title))
                dataRow4.add(tempCropLink.WTFlag.toString())
                dataRow4.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                listDataChildRowGeneral.add(dataRow4)

                val dataRowt_vfd = ArrayList<String>()
                dataRowt_vfd.add(getString(R.string.vfd_title))
                // VFD state is shown as enabled or disabled text in a text field, not as a toggle.
                if(tempCropLink.hasVFD == true)
                    dataRowt_vfd.add(getString(R.string.enabled))
                else
                    dataRowt_vfd.add(getString(R.string.disabled))
                dataRowt_vfd.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                listDataChildRowGeneral.add(dataRowt_vfd)

                val dataRow5 = ArrayList<String>()
                dataRow5.add(getString(R.string.power_output_5v_title))
                dataRow5.add(tempCropLink.powerOutput5v.toString())
                dataRow5.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                listDataChildRowGeneral.add(dataRow5)
                val dataRow6 = ArrayList<String>()
                dataRow6.add(getString(R.string.power_output_12v_title))
                dataRow6.add(tempCropLink.powerOutput12v.toString())
                dataRow6.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                listDataChildRowGeneral.add(dataRow6)
                val dataRow7 = ArrayList<String>()
                dataRow7.add(getString(R.string.power_debounce_on_title))
                // Debounce values get a literal " ms" suffix after Double's toString, so 250.0
                // shows as "250.0 ms". Field ids 60 and 61 edit them.
                dataRow7.add(tempCropLink.powerDebounceOn.toString() + " ms")
                dataRow7.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                listDataChildRowGeneral.add(dataRow7)
                val dataRow8 = ArrayList<String>()
                dataRow8.add(getString(R.string.power_debounce_off_title))
                dataRow8.add(tempCropLink.powerDebounceOff.toString() + " ms")
                dataRow8.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                listDataChildRowGeneral.add(dataRow8)
            } else if (tempUnit.isValleyPumpController) {
                val tempValleyPumpController: ValleyPumpController = tempUnit as ValleyPumpController
                // Only basic ValleyPumpController units get the weather, VFD, power and debounce
                // rows.
                if (tempUnit.isBasic) {
                    val dataRow4 = ArrayList<String>()
                    dataRow4.add(getString(R.string.airmar_weather_title))
                    dataRow4.add(tempValleyPumpController.WTFlag.toString())
                    dataRow4.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                    listDataChildRowGeneral.add(dataRow4)

                    val dataRowt_vfd = ArrayList<String>()
                    dataRowt_vfd.add(getString(R.string.vfd_title))
                    if(tempValleyPumpController.hasVFD == true)
                        dataRowt_vfd.add(getString(R.string.enabled))
                    else
                        dataRowt_vfd.add(getString(R.string.disabled))
                    dataRowt_vfd.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                    listDataChildRowGeneral.add(dataRowt_vfd)

                    val dataRow5 = ArrayList<String>()
                    dataRow5.add(getString(R.string.power_output_5v_title))
                    dataRow5.add(tempValleyPumpController.powerOutput5v.toString())
                    dataRow5.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                    listDataChildRowGeneral.add(dataRow5)
                    val dataRow6 = ArrayList<String>()
                    dataRow6.add(getString(R.string.power_output_12v_title))
                    dataRow6.add(tempValleyPumpController.powerOutput12v.toString())
                    dataRow6.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                    listDataChildRowGeneral.add(dataRow6)
                    val dataRow7 = ArrayList<String>()
                    dataRow7.add(getString(R.string.power_debounce_on_title))
                    dataRow7.add(tempValleyPumpController.powerDebounceOn.toString() + " ms")
                    dataRow7.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                    listDataChildRowGeneral.add(dataRow7)
                    val dataRow8 = ArrayList<String>()
                    dataRow8.add(getString(R.string.power_debounce_off_title))
                    dataRow8.add(tempValleyPumpController.powerDebounceOff.toString() + " ms")
                    dataRow8.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                    listDataChildRowGeneral.add(dataRow8)
                }
            }
        }

        if (listDataChildRowGeneral.isNotEmpty()) {

            listDataHeader.add(getString(R.string.general_title))
            listDataChild[listDataHeader[setsectionPosition]] = listDataChildRowGeneral
            setsectionPosition++
        }
    }

    /**
     * Serial-unit sensors and relays form five separate groups in this order. Each builder adds
     * its header only when it has rows.
     */
    private fun setupSensorsRelaysSection() {
        setUpSoilMoistureProbe()
        setUpAnalogSensors()
        setUpDigitalSensors()

        setUpRelays()
        setUpMonitorRelays()

    }
    /*
      Soil Moisture Probe Type
    */
    private fun setUpSoilMoistureProbe() {
        //Soil Moisture Probe Type
        val child2 = ArrayList<ArrayList<String>>()
        // The probe-type row appears only for the device and version pairs in this condition:
        // basic CropLink at version 39 or lower, lite AquaTrac on board versions "7", "11" or
        // "13", and pro AquaTrac on "2", "4" or "32". && binds tighter than ||, so each clause is
        // one device case. Board versions are compared as strings.
        if (tempUnit.isCropLink || tempUnit.isAquaTrac) {
            val serialUnit = tempUnit as SerialUnit
            if (tempUnit.isCropLink && serialUnit.isBasic && serialUnit.version <= 39 || tempUnit.isAquaTrac && serialUnit.isLite && (serialUnit.boardVersion == "7" || serialUnit.boardVersion == "11" || serialUnit.boardVersion == "13") || tempUnit.isAquaTrac && serialUnit.isPro && (serialUnit.boardVersion == "2" || serialUnit.boardVersion == "4" || serialUnit.boardVersion == "32")) {
                val o1 = ArrayList<String>()
                o1.add(getString(R.string.soil_moisture_probe_type_title))
                // A null soilProbe shows the analog-none text.
                if (serialUnit.soilProbe != null) {
                    o1.add(serialUnit.soilProbe!!.getDisplayString(activity))
                } else {
                    o1.add(getString(R.string.kAnalogNone))
                }
                o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                child2.add(o1)
            }
        }
        if (child2.size > 0) {
            listDataHeader.add(getString(R.string.soil_moisture_probe_title))
            listDataChild[listDataHeader[setsectionPosition]] = child2
            setsectionPosition++
        }
    }

    /*
      Analog Sensors
    */
    private fun setUpAnalogSensors() {
        // Builds the Analog group for serial units. AquaTrac starts with the gauge row and either
        // a high-threshold row, for weighted average, or full, refill and stress rows. One row per
        // analog input follows. AquaTrac ends with soil type and, when a 200SS sensor is present,
        // temperature compensation.
        val child3 = ArrayList<ArrayList<String>>()
        var newSerialUnit = tempUnit as SerialUnit?
        if (tempUnit.isAquaTrac) {
            val o1 = ArrayList<String>()
            o1.add(resources.getString(R.string.full_refill_gauge_title))
            val aquaTrac = tempUnit as AquaTrac?
            o1.add(aquaTrac!!.analogFuelGuage.getDisplayFullRefill(activity))
            o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            child3.add(o1)
            // The probe-based rows depend on analogSoilProbe; without one, only the gauge row
            // precedes the inputs.
            if (newSerialUnit!!.analogSoilProbe != null) {
                if (aquaTrac.isWeightedAverage) {
                    val o2 = ArrayList<String>()
                    o2.add(resources.getString(R.string.high_trigger_threshold_title))
                    o2.add(newSerialUnit.analogSoilProbe.anHighthreshold.toString())
                    o2.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                    // The fourth element holds the allowed-range text for this edit row, instead
                    // of a status label.
                    o2.add(resources.getString(R.string.high_trigger_threshold_range))
                    child3.add(o2)
                } else {
                    val o2 = ArrayList<String>()
                    o2.add(resources.getString(R.string.full_line_for_graph_title))
                    o2.add(newSerialUnit.analogSoilProbe.full.toString())
                    o2.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                    child3.add(o2)
                    val o3 = ArrayList<String>()
                    o3.add(resources.getString(R.string.refill_line_for_graph_title))
                    o3.add(newSerialUnit.analogSoilProbe.refill.toString())
                    o3.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                    child3.add(o3)
                    val o4 = ArrayList<String>()
                    o4.add(resources.getString(R.string.stress_line_for_graph_title))
                    o4.add(newSerialUnit.analogSoilProbe.stress.toString())
                    o4.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                    child3.add(o4)
                }
            }
        }
        // Recomputes weightIndex before the input loop, which compares it with each row index to
        // place the resolve-weight label.
        if (tempUnit.isAquaTrac) {
            (tempUnit as AquaTrac?)!!.updateWaterMarkWeightIndex()
        }

        // analogSensorInputNumbersByDeviceType lists 1-based input numbers, and subtracting 1
        // indexes analogSensors. With inputs [1, 3], the rows read analogSensors[0] and
        // analogSensors[2].
        val size = newSerialUnit!!.analogSensorInputNumbersByDeviceType.size
        var totalWeight = 0
        for (i in 0 until size) {
            val o1 = ArrayList<String>()
            if (tempUnit.isWeatherTrac) {
                // WeatherTrac titles come from the row index, 0 to 3. A row index outside that
                // range gets no title element.
                when (i) {
                    0 -> o1.add(requireActivity().getString(R.string.extra_temp_title))
                    1 -> o1.add(requireActivity().getString(R.string.main_temp_title))
                    2 -> o1.add(requireActivity().getString(R.string.uv_title))
                    3 -> o1.add(requireActivity().getString(R.string.barometric_pressure))
                }
            } else {
                o1.add(requireActivity().getString(R.string.analog_title) + " " + newSerialUnit.analogSensorInputNumbersByDeviceType[i])
            }

            // The sensor is chosen by input number, while WeatherTrac titles come from the row
            // position.
            val analogSensor = newSerialUnit!!.analogSensors[newSerialUnit!!.analogSensorInputNumbersByDeviceType[i]!! - 1]
            // A WeatherTrac barometric sensor shows a fixed title instead of its display string.
            if (tempUnit.isWeatherTrac && analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_BAROMETRIC_PRESSURE) {
                o1.add(resources.getString(R.string.barometric_pressure_sensor_title))
            } else if (tempUnit.isWeatherTrac && i == 2) {
                val value: Boolean = if (analogSensor.optionalValuesDictionary[resources.getString(R.string.kOpt)] != null) {
                    // toString().toInt() throws NumberFormatException if kOpt holds text that is
                    // not an integer.
                    val enabled = if (analogSensor.optionalValuesDictionary[resources.getString(R.string.kOpt)].toString().toInt() == 1) true else false
                    if (!enabled) analogSensor.optionalValuesDictionary.remove(resources.getString(R.string.kOpt))
                    enabled
                } else {
                    false
                }

                o1.add("" + value)
            } else {
                o1.add(analogSensor.getDisplayString(activity))
            }

            if (tempUnit.isWeatherTrac && i == 2) {
                o1.add(RenraRenApplication.mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
            } else {
                o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            }

            // if WaterMark sensors are seleted
            if (newSerialUnit.isWeightedAverage && analogSensor.isWaterMarkWireSensor) {
                // Weights accumulate row by row, so hasTotalWeight tests the running sum at the
                // weightIndex row. With weights 40, 40 and 20 and weightIndex 1, the sum there is
                // 80 and the resolve label is added.
                totalWeight = totalWeight + analogSensor.weight
                o1.add(requireActivity().getString(R.string.weight_value, analogSensor.weight))
                // The label needs both an incomplete running sum and the row matching weightIndex.
                if (!hasTotalWeight(totalWeight) && newSerialUnit.weightIndex == i) {
                    // total weight incomplete and weightIndex found at same index: add the Resolve the Weight error text
                    o1.add(requireActivity().getString(R.string.resolve_weight))
                }
            }
            child3.add(o1)
        }

        // AquaTrac rows after the inputs, each shown only when its condition holds.
        if (tempUnit.isAquaTrac) {
            //AquaTrac - Analog Soil Type
            if (newSerialUnit!!.analogSoilProbe != null) {
                val o1 = ArrayList<String>()
                o1.add(requireActivity().getString(R.string.analog_soil_type_title))
                o1.add(newSerialUnit.analogSoilProbe.getDisplayAnalogSoilTypeString(activity))
                o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                child3.add(o1)
            }

            //AquaTrac - Temperature Compensation
            if (isWaterMarkSensor200SSSeleted()) {
                // Shown only when some input is a 200SS sensor; field id 65 stores the toggle.
                val o1 = ArrayList<String>()
                o1.add(resources.getString(R.string.temperature_compensation_title))
                o1.add("" + newSerialUnit.tempComp)
                o1.add(RenraRenApplication.mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                child3.add(o1)
            }
        }
        if (child3.size > 0) {
            listDataHeader.add(getString(R.string.analog_title))
            listDataChild[listDataHeader[setsectionPosition]] = child3
            setsectionPosition++
        }
    }

    /*
      Digital Sensors
    */
    private fun setUpDigitalSensors() {
        // One row per digital input, titled by input number for CropLink, AquaTrac and
        // ValleyPumpController, or as extra rain and then extra flow for WeatherTrac. Until a
        // digital row is tapped, the optional dictionaries of the first three inputs are kept as
        // the values from before editing.
        val child4 = ArrayList<ArrayList<String>>()
        if (tempUnit.isCropLink || tempUnit.isAquaTrac || tempUnit.isValleyPumpController) {
            val newSerialUnit = tempUnit as SerialUnit?
            val size = newSerialUnit!!.digitalSensorInputNumbersByDeviceType.size
            for (i in 0 until size) {
                val o1 = ArrayList<String>()
                o1.add(requireActivity().getString(R.string.digital_title) + " " + newSerialUnit.digitalSensorInputNumbersByDeviceType[i])

                // Input numbers are 1-based, so input 2 reads digitalSensors[1].
                val digitalSensor = tempUnit.digitalSensors[newSerialUnit.digitalSensorInputNumbersByDeviceType[i]!! - 1]
                o1.add(digitalSensor.getDisplayString(activity))
                o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))

                child4.add(o1)

                // Freezing starts when onChildClick sets isDigitalSensorClicked, so later rebuilds
                // keep the values from before editing.
                if (!isDigitalSensorClicked) {
                    when (i) {
                        0 -> dig1Dictionary = digitalSensor.optionalValuesDictionary
                        1 -> dig2Dictionary = digitalSensor.optionalValuesDictionary
                        2 -> dig3Dictionary = digitalSensor.optionalValuesDictionary
                    }
                }
            }
        } else if (tempUnit.isWeatherTrac) {
            // WeatherTrac uses the same input mapping with fixed titles.
            val newSerialUnit = tempUnit as SerialUnit?
            val size = newSerialUnit!!.digitalSensorInputNumbersByDeviceType.size
            for (i in 0 until size) {
                val o1 = ArrayList<String>()
                // The first WeatherTrac input is titled extra rain; later inputs are titled extra
                // flow.
                if (i == 0) {
                    o1.add(requireActivity().getString(R.string.extra_rain_title))
                } else {
                    o1.add(requireActivity().getString(R.string.extra_flow_title))
                }

                val digitalSensor = tempUnit.digitalSensors[newSerialUnit.digitalSensorInputNumbersByDeviceType[i]!! - 1]
                o1.add(digitalSensor.getDisplayString(activity))
                o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))

                child4.add(o1)

                if (!isDigitalSensorClicked) {
                    when (i) {
                        0 -> dig1Dictionary = digitalSensor.optionalValuesDictionary
                        1 -> dig2Dictionary = digitalSensor.optionalValuesDictionary
                        2 -> dig3Dictionary = digitalSensor.optionalValuesDictionary
                    }
                }
            }
        }
        if (child4.size > 0) {
            listDataHeader.add(getString(R.string.digital_title))
            listDataChild[listDataHeader[setsectionPosition]] = child4
            setsectionPosition++
        }
    }

    /*
      Relays
    */
    private fun setUpRelays() {
        // Relays group for CropLink (relays 1 and 2, plus 3 and 4 on Pro) and basic
        // ValleyPumpController (relays 1 to 4). A disabled relay shows the DISABLED text and an
        // enabled one its alias, except ValleyPumpController relay 1, which shows the pump-station
        // title.
        val child5 = ArrayList<ArrayList<String>>()
        if (tempUnit.isCropLink) {
            val cropLink = tempUnit as CropLink?
            val o1 = ArrayList<String>()
            o1.add(getString(R.string.relay_title) + " 1")
            // disabledFlag decides between the DISABLED text and the alias.
            if (cropLink!!.relay1.disabledFlag) {
                o1.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity))
            } else {
                o1.add(cropLink.relay1.alias)
            }
            o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            child5.add(o1)

            val o2 = ArrayList<String>()
            o2.add(getString(R.string.relay_title) + " 2")
            if (cropLink.relay2.disabledFlag) {
                o2.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity))
            } else {
                o2.add(cropLink.relay2.alias)
            }
            o2.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            child5.add(o2)

            //CropLink Pro
            if (cropLink.isPro) {
                // Pro units add relays 3 and 4 in the same format.
                val o3 = ArrayList<String>()
                o3.add(getString(R.string.relay_title) + " 3")
                if (cropLink.relay3.disabledFlag) {
                    o3.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity))
                } else {
                    o3.add(cropLink.relay3.alias)
                }
                o3.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                child5.add(o3)

                val o4 = ArrayList<String>()
                o4.add(getString(R.string.relay_title) + " 4")
                if (cropLink.relay4.disabledFlag) {
                    o4.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity))
                } else {
                    o4.add(cropLink.relay4.alias)
                }
                o4.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                child5.add(o4)
            }
        } else {
            if (tempUnit.isValleyPumpController) {
                val valleyPumpController = tempUnit as ValleyPumpController?
                if (valleyPumpController!!.isBasic) {
                    // Relay 1 of a basic ValleyPumpController is named by a fixed title instead of
                    // its alias.
                    val o1 = ArrayList<String>()
                    o1.add(getString(R.string.relay_title) + " 1")
                    if (valleyPumpController.relay1.disabledFlag) {
                        o1.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity))
                    } else {
                        o1.add(getString(R.string.vpc_pump_station_title))
                    }
                    o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                    child5.add(o1)

                    val o2 = ArrayList<String>()
                    o2.add(getString(R.string.relay_title) + " 2")
                    if (valleyPumpController.relay2.disabledFlag) {
                        o2.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity))
                    } else {
                        o2.add(valleyPumpController.relay2.alias)
                    }
                    o2.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                    child5.add(o2)

                    val o3 = ArrayList<String>()
                    o3.add(getString(R.string.relay_title) + " 3")
                    if (valleyPumpController.relay3.disabledFlag) {
                        o3.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity))
                    } else {
                        o3.add(valleyPumpController.relay3.alias)
                    }
                    o3.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                    child5.add(o3)

                    val o4 = ArrayList<String>()
                    o4.add(getString(R.string.relay_title) + " 4")
                    if (valleyPumpController.relay4.disabledFlag) {
                        o4.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity))
                    } else {
                        o4.add(valleyPumpController.relay4.alias)
                    }
                    o4.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                    child5.add(o4)
                }
            }
        }
        if (child5.size > 0) {
            listDataHeader.add(getString(R.string.relays_title))
            listDataChild[listDataHeader[setsectionPosition]] = child5
            setsectionPosition++
        }
    }

    /*
      Monitor Relay
    */
    private fun setUpMonitorRelays() {
        // Single monitor-relay row built from relay5 for CropLink or basic ValleyPumpController,
        // shown as DISABLED text or the relay's alias.
        val child6 = ArrayList<ArrayList<String>>()
        if (tempUnit.isCropLink) {
            val cropLink = tempUnit as CropLink?
            val o1 = ArrayList<String>()
            o1.add(getString(R.string.monitor_relay_title))
            if (cropLink!!.relay5.disabledFlag) {
                o1.add(RenraRenApplication.EnableOrDisableFilterOptions.DISABLED.toString(activity))
            } else {
                o1.add(cropLink.relay5.alias)
            }
            o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            child6.add(o1)
        } else {
            if (tempUnit.isValleyPumpController) {
                val valleyPumpController = tempUnit as ValleyPumpController?
                if (valleyPumpController!!.isBasic) {
                    val o1 = ArrayList<String>()
                    o1.add(getString(R.string.monitor_relay_title))
                    if (valleyPumpController.relay5.disabledFlag) {
                        o1.add(RenraRenApplication.EnableOrDisableFilterOptions.DISABLED.toString(activity))
                    } else {
                        o1.add(valleyPumpController.relay5.alias)
                    }
                    o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                    child6.add(o1)
                }
            }
        }

        if (child6.size > 0) {
            listDataHeader.add(getString(R.string.monitor_relay_title))
            listDataChild[listDataHeader[setsectionPosition]] = child6
            setsectionPosition++
        }
    }
    // setting information end

    //setupPivotControllerSensorsRelaysSection
    private fun setupPivotControllerSensorsRelaysSection() {
        // Builds the sensor group for pivot controllers. PivotPoint and FieldCommander get a
        // pressure sensor row and a zero-PSI voltage row. PrecisionLink, CommanderVP and IconLink
        // list their analog inputs. The digital branches add their inputs, PrecisionLink adds
        // relays 3 and 4 and the monitor relay, and a CropLink adds its relays.
        var sensorList: ArrayList<ArrayList<String>> = ArrayList()
        // This local df shadows the class field. It keeps three decimals with grouping, so 0.5
        // shows as 0.500.
        val df = DecimalFormat("#,##0.000")

        // PivotPoint keeps its pressure sensor at analogSensors[0].
        if (tempUnit.isPivotPoint()) {
            var tempPivotPoint = tempUnit as PivotPoint
            // Index 0 holds the pressure sensor, so an empty list throws here.
            var pivotPressureSensor = tempUnit.analogSensors[0]
            var itemFourElement: ArrayList<String> = ArrayList()
            itemFourElement.add(getString(R.string.pressure_sensor_title))
            itemFourElement.add(pivotPressureSensor.getDisplayString(activity as Context))
            itemFourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            sensorList.add(itemFourElement)
            //Voltage at 0 PSI fields here
            //Zero PSI
            var zeroPSIElement: ArrayList<String> = ArrayList()
            zeroPSIElement.add(getString(R.string.voltage_at_0_title))
            // The voltage is shown with the volt label; field id 18 clamps new input to 0.4..0.8.
            zeroPSIElement.add(df.format(tempPivotPoint.zpsi).toString() + " " + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(activity as Context))
            zeroPSIElement.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
            sensorList.add(zeroPSIElement)
        }

        if (tempUnit.isFieldCommander()) {

            var tempFieldCommander = tempUnit as FieldCommander
            var fieldCommanderPressureSensor = tempUnit.analogSensors[0]
            var itemFourElement: ArrayList<String> = ArrayList()
            itemFourElement.add(getString(R.string.pressure_sensor_title))
            itemFourElement.add(fieldCommanderPressureSensor.getDisplayString(activity as Context))
            itemFourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            sensorList.add(itemFourElement)
            //Zero PSI
            var zeroPSIElement: ArrayList<String> = ArrayList()
            zeroPSIElement.add(getString(R.string.voltage_at_0_title))
            zeroPSIElement.add(df.format(tempFieldCommander.zpsi).toString() + " " + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(activity as Context))
            zeroPSIElement.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
            sensorList.add(zeroPSIElement)
        }

        if (tempUnit.isPrecisionLink() || tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
            //Analog sensors
            var itemOne = tempUnit

            // analogSensors.count() gives the list size.
            val analogSensorCount = itemOne.analogSensors.count()

            // Rows are titled 1 to count from list position, not from an input-number list as in
            // the serial builders.
            for (i in 0..analogSensorCount - 1) {
                var itemFourElement: ArrayList<String> = ArrayList<String>()
                itemFourElement.add("${requireActivity().getString(R.string.analog_title)} ${i + 1}")
                itemFourElement.add(itemOne.analogSensors[i].getDisplayString(activity as Context))
                itemFourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))

                sensorList.add(itemFourElement)
            }
        }

        // Digital inputs: FieldCommander, PrecisionLink, CommanderVP and IconLink are tested in
        // that order, and the first match wins.
        if (tempUnit.isFieldCommander()) {
            //Digital sensors
            var itemOne = tempUnit as FieldCommander

            var digitalSensorCount = itemOne.digitalSensors.count()

            for (i in 0..digitalSensorCount - 1) {
                var itemFourElement: ArrayList<String> = ArrayList<String>()
                itemFourElement.add("${getString(R.string.digital_title)} ${i + 1}")

                // Inputs 1 and 2 get a value by matching the unit's sensor type against
                // getDigitalSensorOptionsForInput and adding the matching option's display string.
                // Inputs from 3 on get no value element.
                if (i == 0) {
                    var digitalSensorOriginalOrder: ArrayList<DigitalSensor>
                    digitalSensorOriginalOrder = itemOne.getDigitalSensorOptionsForInput(1)
                    var digitalSensors = itemOne.digitalSensors
                    if (digitalSensors.isNotEmpty()) {
                        for (j in 0..digitalSensorOriginalOrder.count() - 1) {
                            if (itemOne.digitalSensors[0].type == digitalSensorOriginalOrder[j].type) {
                                // An FCV FieldCommander with the hydraulic digital type shows the
                                // pressure-switch running text.
                                if (itemOne.isFCV() && (digitalSensorOriginalOrder[j].type == RenraRenApplication.digitalSensorType.DIGITAL_TL_HYDRAULIC)) {
                                    itemFourElement.add(resources.getString(R.string.kPressureSwitchRunningSwitchClosure))
                                } else {
                                    itemFourElement.add(digitalSensorOriginalOrder[j].getDisplayString(activity as Context))
                                }
                            }
                        }
                    }
                } else if (i == 1) {
                    var digitalSensorOriginalOrder: ArrayList<DigitalSensor>
                    digitalSensorOriginalOrder = itemOne.getDigitalSensorOptionsForInput(2)
                    var digitalSensors = itemOne.digitalSensors
                    if (digitalSensors.isNotEmpty()) {
                        for (k in 0..digitalSensorOriginalOrder.count() - 1) {
                            if (itemOne.digitalSensors[1].type == digitalSensorOriginalOrder[k].type) {
                                val sensorDis = digitalSensorOriginalOrder[k]
                                // Flow meters use their own display string.
                                if (sensorDis.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                    itemFourElement.add((sensorDis as FlowMeter).getFlowMeterDisplayString())
                                } else {
                                    itemFourElement.add(sensorDis.getDisplayString(activity as Context))
                                }
                            }
                        }
                    }
                }
                itemFourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
                sensorList.add(itemFourElement)
            }
        }else if (tempUnit.isPrecisionLink()) {
            //Digital sensors
            var itemOne = tempUnit as PrecisionLink

            // PrecisionLink, unlike the other branches, shows the unit's own sensor after the type
            // match rather than the option from getDigitalSensorOptionsForInput.
            var digitalSensorCount = itemOne.digitalSensors.count()

            for (i in 0..digitalSensorCount - 1) {
                var itemFourElement: ArrayList<String> = ArrayList<String>()
                itemFourElement.add("${getString(R.string.digital_title)} ${i + 1}")

                if (i == 0) {
                    var digitalSensorOriginalOrder: ArrayList<DigitalSensor>
                    digitalSensorOriginalOrder = itemOne.getDigitalSensorOptionsForInput(1)
                    var digitalSensors = itemOne.digitalSensors
                    if (digitalSensors.isNotEmpty()) {
                        for (j in 0..digitalSensorOriginalOrder.count() - 1) {
                            if (itemOne.digitalSensors[0].type == digitalSensorOriginalOrder[j].type) {
                                // The display string comes from digitalSensors[0] itself, not from
                                // the matched option.
                                itemFourElement.add(itemOne.digitalSensors[0].getDisplayString(activity as Context))
                            }
                        }
                    }
                } else if (i == 1) {
                    var digitalSensorOriginalOrder: ArrayList<DigitalSensor>
                    digitalSensorOriginalOrder = itemOne.getDigitalSensorOptionsForInput(2)
                    var digitalSensors = itemOne.digitalSensors
                    if (digitalSensors.isNotEmpty()) {
                        for (k in 0..digitalSensorOriginalOrder.count() - 1) {
                            if (itemOne.digitalSensors[1].type == digitalSensorOriginalOrder[k].type) {
                                val sensorDis = itemOne.digitalSensors[1]
                                if (sensorDis.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                    itemFourElement.add((sensorDis as FlowMeter).getFlowMeterDisplayString())
                                } else {
                                    itemFourElement.add(sensorDis.getDisplayString(activity as Context))
                                }
                            }
                        }
                    }
                }
                itemFourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
                sensorList.add(itemFourElement)
            }
        }else if (tempUnit.isCommanderVP()) {
            // CommanderVP shows the matched option's display string, like FieldCommander.
            var itemOne = tempUnit as CommanderVP

            var digitalSensorCount = itemOne.digitalSensors.count()

            for (i in 0..digitalSensorCount - 1) {
                var itemFourElement: ArrayList<String> = ArrayList<String>()
                itemFourElement.add("${getString(R.string.digital_title)} ${i + 1}")

                if (i == 0) {
                    var digitalSensorOriginalOrder: ArrayList<DigitalSensor>
                    digitalSensorOriginalOrder = itemOne.getDigitalSensorOptionsForInput(1)
                    var digitalSensors = itemOne.digitalSensors
                    if (digitalSensors.isNotEmpty()) {
                        for (j in 0..digitalSensorOriginalOrder.count() - 1) {
                            if (itemOne.digitalSensors[0].type == digitalSensorOriginalOrder[j].type) {
                                itemFourElement.add(digitalSensorOriginalOrder[j].getDisplayString(activity as Context))
                            }
                        }
                    }
                } else if (i == 1) {
                    var digitalSensorOriginalOrder: ArrayList<DigitalSensor>
                    digitalSensorOriginalOrder = itemOne.getDigitalSensorOptionsForInput(2)
                    var digitalSensors = itemOne.digitalSensors
                    if (digitalSensors.isNotEmpty()) {
                        for (k in 0..digitalSensorOriginalOrder.count() - 1) {
                            if (itemOne.digitalSensors[1].type == digitalSensorOriginalOrder[k].type) {
                                val sensorDis = digitalSensorOriginalOrder[k]
                                if (sensorDis.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                    itemFourElement.add((sensorDis as FlowMeter).getFlowMeterDisplayString())
                                } else {
                                    itemFourElement.add(sensorDis.getDisplayString(activity as Context))
                                }
                            }
                        }
                    }
                }
                itemFourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
                sensorList.add(itemFourElement)
            }
        }else if (tempUnit.isIconLink()) {
            //Digital sensors
            var itemOne = tempUnit as IconLink

            // IconLink follows the CommanderVP layout.
            var digitalSensorCount = itemOne.digitalSensors.count()

            for (i in 0..digitalSensorCount - 1) {
                var itemFourElement: ArrayList<String> = ArrayList<String>()
                itemFourElement.add("${getString(R.string.digital_title)} ${i + 1}")

                if (i == 0) {
                    var digitalSensorOriginalOrder: ArrayList<DigitalSensor>
                    digitalSensorOriginalOrder = itemOne.getDigitalSensorOptionsForInput(1)
                    var digitalSensors = itemOne.digitalSensors
                    if (digitalSensors.isNotEmpty()) {
                        for (j in 0..digitalSensorOriginalOrder.count() - 1) {
                            if (itemOne.digitalSensors[0].type == digitalSensorOriginalOrder[j].type) {
                                itemFourElement.add(digitalSensorOriginalOrder[j].getDisplayString(activity as Context))
                            }
                        }
                    }
                } else if (i == 1) {
                    var digitalSensorOriginalOrder: ArrayList<DigitalSensor>
                    digitalSensorOriginalOrder = itemOne.getDigitalSensorOptionsForInput(2)
                    var digitalSensors = itemOne.digitalSensors
                    if (digitalSensors.isNotEmpty()) {
                        for (k in 0..digitalSensorOriginalOrder.count() - 1) {
                            if (itemOne.digitalSensors[1].type == digitalSensorOriginalOrder[k].type) {
                                val sensorDis = digitalSensorOriginalOrder[k]
                                if (sensorDis.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                    itemFourElement.add((sensorDis as FlowMeter).getFlowMeterDisplayString())
                                } else {
                                    itemFourElement.add(sensorDis.getDisplayString(activity as Context))
                                }
                            }
                        }
                    }
                }
                itemFourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
                sensorList.add(itemFourElement)
            }
        }

        // PrecisionLink relays 3, 4 and the monitor relay are added to the same sensor group
        // rather than a separate relay group.
        if (tempUnit.isPrecisionLink()) {
            //relays
            var itemOne = tempUnit as PrecisionLink

            var itemThreeElement : ArrayList<String> = ArrayList<String>()
            itemThreeElement.add(getString(R.string.relay_title) + " 3")
            if (itemOne.relay3.disabledFlag) {
                itemThreeElement.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity as Context))
            } else {
                itemThreeElement.add(itemOne.relay3.alias)
            }
            itemThreeElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            sensorList.add(itemThreeElement)

            var itemfourElement : ArrayList<String> = ArrayList<String>()
            itemfourElement.add(getString(R.string.relay_title) + " 4")
            if (itemOne.relay4.disabledFlag) {
                itemfourElement.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity as Context))
            } else {
                itemfourElement.add(itemOne.relay4.alias)
            }
            itemfourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            sensorList.add(itemfourElement)

            var itemFiveElement : ArrayList<String> = ArrayList<String>()
            itemFiveElement.add(getString(R.string.monitor_relay_title))
            if (itemOne.relay5.disabledFlag) {
                itemFiveElement.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity as Context))
            } else {
                itemFiveElement.add(itemOne.relay5.alias)
            }
            itemFiveElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            sensorList.add(itemFiveElement)
        }

        // CropLink relays follow the same disabled-or-alias format; Pro units add relays 3 to 5.
        if (tempUnit.isCropLink()) {
            val itemOne = tempUnit as CropLink

            val itemOneElement : ArrayList<String> = ArrayList<String>()
            itemOneElement.add(getString(R.string.relay_title) + " 1")
            if (itemOne.relay1.disabledFlag) {
                itemOneElement.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity as Context))
            } else {
                itemOneElement.add(itemOne.relay1.alias)
            }
            itemOneElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            sensorList.add(itemOneElement)

            val itemTwoElement : ArrayList<String> = ArrayList<String>()
            itemTwoElement.add(getString(R.string.relay_title) + " 2")
            if (itemOne.relay2.disabledFlag) {
                itemTwoElement.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity as Context))
            } else {
                itemTwoElement.add(itemOne.relay2.alias)
            }
            itemTwoElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            sensorList.add(itemTwoElement)

            // The monitor relay here uses the EnableOrDisableFilterOptions text, while relays 1 to
            // 4 use the relay3Relay4FilterOptions text.
            if (itemOne.isPro()) {
                val itemThreeElement : ArrayList<String> = ArrayList<String>()
                itemThreeElement.add(getString(R.string.relay_title) + " 3")
                if (itemOne.relay3.disabledFlag) {
                    itemThreeElement.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity as Context))
                } else {
                    itemThreeElement.add(itemOne.relay3.alias)
                }

                itemThreeElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
                sensorList.add(itemThreeElement)

                val itemfourElement : ArrayList<String> = ArrayList<String>()
                itemfourElement.add(getString(R.string.relay_title) + " 4")
                if (itemOne.relay4.disabledFlag) {
                    itemfourElement.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity as Context))
                } else {
                    itemfourElement.add(itemOne.relay4.alias)
                }
                itemfourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
                sensorList.add(itemfourElement)

                val itemFiveElement : ArrayList<String> = ArrayList<String>()
                itemFiveElement.add(getString(R.string.monitor_relay_title))
                if (itemOne.relay5.disabledFlag) {
                    itemFiveElement.add(RenraRenApplication.EnableOrDisableFilterOptions.DISABLED.toString(activity as Context))
                } else {
                    itemFiveElement.add(itemOne.relay5.alias)
                }
                itemFiveElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
                sensorList.add(itemFiveElement)
            }
        }

        // Group title from kSensorSection; the position is advanced with an explicit add.
        if (sensorList.size > 0) {
            listDataHeader.add(getString(R.string.kSensorSection).toString())

            listDataChild[listDataHeader[setsectionPosition]] = sensorList
            setsectionPosition = setsectionPosition + 1
        }
    }

    /**
     * Scans the analog inputs by their 1-based input numbers and returns true at the first
     * ANALOG_WATERMARK_200SS sensor. It returns false when none is found or the list is empty. The
     * local tempUnit shadows the field with a SerialUnit cast.
     */
    private fun isWaterMarkSensor200SSSeleted() : Boolean {
        var tempUnit = tempUnit as SerialUnit
        for (i in 0..tempUnit.getAnalogSensorInputNumbersByDeviceType().size - 1) {
            // Input number minus 1 gives the list index, as in setUpAnalogSensors.
            val aSensor = tempUnit.analogSensors[tempUnit.getAnalogSensorInputNumbersByDeviceType()[i] - 1]
            if (aSensor.type == RenraRenApplication.analogSensorType.ANALOG_WATERMARK_200SS) {
                return true
            }
        }
        return false
    }






    /**
     * Misc group for FieldCommander, CommanderVP and IconLink. A non-FCV FieldCommander shows
     * relay 2 control and three toggles, and any FieldCommander shows the estimate toggle.
     * CommanderVP and IconLink pass the outer test but add no rows, so the group is skipped for
     * them.
     */
    private fun setupMiscellaneousSection() {
        val data: ArrayList<ArrayList<String>> = ArrayList()
        if (::tempUnit.isInitialized && tempUnit.isFieldCommander || tempUnit.isCommanderVP || tempUnit.isIconLink) {
            if (tempUnit.isFieldCommander && !tempUnit.isFCV) {
                val settingsString1: ArrayList<String> = ArrayList()
                settingsString1.add(getString(R.string.relay_2_control_title))
                settingsString1.add(tempUnit.relay2.getDisplayString(activity))
                settingsString1.add(
                    mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString1)
            }
            if (tempUnit.isFieldCommander) {
                // The default FieldCommander is replaced by tempUnit, because this branch runs
                // only for FieldCommander units.
                var FieldCommander = FieldCommander()
                if (tempUnit.isFieldCommander) {
                    FieldCommander = tempUnit as FieldCommander
                }
                if (!tempUnit.isFCV) {
                    val settingsString1: ArrayList<String> = ArrayList()
                    settingsString1.add(getString(R.string.saftey_speed_endgun_message))
                    settingsString1.add(FieldCommander.srse.toString())
                    settingsString1.add(
                        mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(
                            activity
                        )
                    )
                    data.add(settingsString1)
                    val settingsString2: ArrayList<String> = ArrayList()
                    settingsString2.add(getString(R.string.water_endgun_message))
                    settingsString2.add(FieldCommander.wre.toString())
                    settingsString2.add(
                        mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(
                            activity
                        )
                    )
                    data.add(settingsString2)
                    val settingsString3: ArrayList<String> = ArrayList()
                    settingsString3.add(getString(R.string.water_speed_message))
                    settingsString3.add(FieldCommander.w2cp.toString())
                    settingsString3.add(
                        mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(
                            activity
                        )
                    )
                    data.add(settingsString3)
                }
                // The estimate toggle shows hideEstimatedRate; field id 50 writes it back with
                // toBoolean.
                val settingsStringS: ArrayList<String> = ArrayList()
                settingsStringS.add(getString(R.string.show_estimate_title))
                settingsStringS.add(FieldCommander.hideEstimatedRate.toString())
                settingsStringS.add(
                    mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsStringS)
            }
        }
        if (data.size > 0) {
            listDataHeader.add(getString(R.string.misc_title))
            listDataChild[listDataHeader[setsectionPosition]] = data
            setsectionPosition++
        }
    }

    /**
     * Map and location rows for WeatherTrac and enhanced ValleyPumpController: latitude and
     * longitude edit rows, then a set-location button. It is the last serial builder and does not
     * advance setsectionPosition.
     */
    private fun setupMapandLocationSection() {
        val data: ArrayList<ArrayList<String>> = ArrayList()
        if (::tempUnit.isInitialized && tempUnit.isWeatherTrac || tempUnit.isValleyPumpController && tempUnit.isEnhanced) {
            val serialController = tempUnit as SerialUnit

            val settingsString1: ArrayList<String> = ArrayList()
            settingsString1.add(getString(R.string.latitude))
            // df keeps up to five decimals, so 41.123456789 shows as 41.12346°. Field ids 51 and
            // 52 parse edits with getLatLong.
            settingsString1.add(df.format(serialController.latitude) + "°")
            settingsString1.add(
                mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString1)
            val settingsString2: ArrayList<String> = ArrayList()
            settingsString2.add(getString(R.string.longitude))
            settingsString2.add(df.format(serialController.longitude) + "°")
            settingsString2.add(
                mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString2)

            val settingsString3: ArrayList<String> = ArrayList()
            settingsString3.add(getString(R.string.set_location))
            settingsString3.add("")
            settingsString3.add(
                mainconfigSettingFiledType.BUTTON_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString3)
        }
        // The header is added without advancing setsectionPosition.
        if (data.size > 0) {
            listDataHeader.add(getString(R.string.map_location_title))
            listDataChild[listDataHeader[setsectionPosition]] = data
        }
    }

    /**
     * Map and location rows for pivots: GPS rows, graphical minimum and maximum angles and road
     * angle for circles, then a button to set the center or the corners. A swing-universal
     * IconLink adds latitude, longitude and set-center rows for pivots A to D.
     */
    private fun setupPivotControllerMapandLocationSection() {
        val data: ArrayList<ArrayList<String>> = ArrayList()
        // Returns with no rows if tempUnit was never assigned.
        if (!::tempUnit.isInitialized) return
        val tempPivotController = tempUnit as PivotController
        // FieldCommander, PrecisionLink and CommanderVP get plain GPS titles; IconLink titles
        // depend on the lateral type.
        if (tempUnit.isFieldCommander || tempUnit.isPrecisionLink || tempUnit.isCommanderVP) {
            val settingsString1: ArrayList<String> = ArrayList()
            settingsString1.add(getString(R.string.gps_latitude))
            settingsString1.add(df.format(tempUnit.latitude) + "°")
            settingsString1.add(
                mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString1)
            val settingsString2: ArrayList<String> = ArrayList()
            settingsString2.add(getString(R.string.gps_longitude))
            settingsString2.add(df.format(tempUnit.longitude) + "°")
            settingsString2.add(
                mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString2)
        } else if (tempUnit.isIconLink) {
            // IconLink titles name pivot or linear GPS depending on the lateral type.
            val settingsString: ArrayList<String> = ArrayList()
            if (tempPivotController.lateral == lateralType.CIRCLE) {
                settingsString.add(getString(R.string.pivot_gps_latitude))
            } else {
                settingsString.add(getString(R.string.linear_gps_latitude))
            }
            settingsString.add(df.format(tempUnit.latitude) + "°")
            settingsString.add(
                mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString)

            val settingsString1: ArrayList<String> = ArrayList()
            if (tempPivotController.lateral == lateralType.CIRCLE) {
                settingsString1.add(getString(R.string.pivot_gps_longitude))
            } else {
                settingsString1.add(getString(R.string.linear_gps_longitude))
            }
            settingsString1.add(df.format(tempUnit.longitude) + "°")
            settingsString1.add(
                mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString1)
        }
        // Angle rows apply to circles only.
        if (tempPivotController.lateral == lateralType.CIRCLE) {
            val settingsString2: ArrayList<String> = ArrayList()
            settingsString2.add(getString(R.string.graphical_min_angle_title))
            // The minimum and maximum angles print with Double's toString, so 45.0°. The road
            // angle below uses df0, so 45.6 becomes 46°.
            settingsString2.add(tempPivotController.min_angle.toString() + "°")
            settingsString2.add(
                mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString2)
            val settingsString3: ArrayList<String> = ArrayList()
            settingsString3.add(getString(R.string.graphical_max_angle_title))
            settingsString3.add(tempPivotController.max_angle.toString() + "°")
            settingsString3.add(
                mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString3)
            val settingsString4: ArrayList<String> = ArrayList()
            settingsString4.add(getString(R.string.show_pivot_road_angle_title))
            settingsString4.add("" + tempPivotController.roadAngleEnabled)
            settingsString4.add(
                mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString4)
            val settingsString5: ArrayList<String> = ArrayList()
            settingsString5.add(getString(R.string.pivot_road_angle_title))
            // df0 rounds the road angle to whole degrees for display.
            settingsString5.add(df0.format(tempPivotController.roadAngle) + "°")
            // The road angle is editable only while its toggle is on; otherwise it is a text
            // field.
            if (tempPivotController.roadAngleEnabled) {
                settingsString5.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
            } else {
                settingsString5.add(
                    mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(
                        activity
                    )
                )
            }
            data.add(settingsString5)
        }

        // Button rows carry an empty value. The title is set center for circles and set corners
        // otherwise.
        if (tempUnit.isFieldCommander || tempUnit.isPrecisionLink || tempUnit.isCommanderVP) {
            val settingsString1: ArrayList<String> = ArrayList()
            if (tempPivotController.lateral == lateralType.CIRCLE) {
                settingsString1.add(getString(R.string.set_center_title))
            } else {
                settingsString1.add(getString(R.string.set_corners_title))
            }
            settingsString1.add("")
            settingsString1.add(
                mainconfigSettingFiledType.BUTTON_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString1)
        } else if (tempUnit.isIconLink) {
            val settingsString1: ArrayList<String> = ArrayList()
            if (tempPivotController.lateral == lateralType.CIRCLE) {
                settingsString1.add(getString(R.string.set_center_title))
            } else {
                settingsString1.add(getString(R.string.set_linear_corners_title))
            }
            settingsString1.add("")
            settingsString1.add(
                mainconfigSettingFiledType.BUTTON_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString1)

            // Swing-universal IconLink adds three rows for each of pivots A to D: latitude,
            // longitude and a set-center button. Field ids 72 to 79 store the coordinates.
            if (tempPivotController.isSwingUniversal) {
                val settingsString2: ArrayList<String> = ArrayList()
                settingsString2.add(getString(R.string.gps_latitude_piva))
                settingsString2.add(df.format(tempUnit.pivotALatitude) + "°")
                settingsString2.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString2)
                val settingsString3: ArrayList<String> = ArrayList()
                settingsString3.add(getString(R.string.gps_longitude_piva))
                settingsString3.add(df.format(tempUnit.pivotALongitude) + "°")
                settingsString3.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString3)
                val settingsString4: ArrayList<String> = ArrayList()
                settingsString4.add(getString(R.string.set_center_pivota_title))
                settingsString4.add("")
                settingsString4.add(
                    mainconfigSettingFiledType.BUTTON_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString4)
                val settingsString5: ArrayList<String> = ArrayList()
                settingsString5.add(getString(R.string.gps_latitude_pivb))
                settingsString5.add(df.format(tempUnit.pivotBLatitude) + "°")
                settingsString5.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString5)
                val settingsString6: ArrayList<String> = ArrayList()
                settingsString6.add(getString(R.string.gps_longitude_pivb))
                settingsString6.add(df.format(tempUnit.pivotBLongitude) + "°")
                settingsString6.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString6)
                val settingsString7: ArrayList<String> = ArrayList()
                settingsString7.add(getString(R.string.set_center_pivotb_title))
                settingsString7.add("")
                settingsString7.add(
                    mainconfigSettingFiledType.BUTTON_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString7)

                val settingsString8: ArrayList<String> = ArrayList()
                settingsString8.add(getString(R.string.gps_latitude_pivc))
                settingsString8.add(df.format(tempUnit.pivotCLatitude) + "°")
                settingsString8.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString8)
                val settingsString9: ArrayList<String> = ArrayList()
                settingsString9.add(getString(R.string.gps_longitude_pivc))
                settingsString9.add(df.format(tempUnit.pivotCLongitude) + "°")
                settingsString9.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString9)
                val settingsString10: ArrayList<String> = ArrayList()
                settingsString10.add(getString(R.string.set_center_pivotc_title))
                settingsString10.add("")
                settingsString10.add(
                    mainconfigSettingFiledType.BUTTON_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString10)

                val settingsString11: ArrayList<String> = ArrayList()
                settingsString11.add(getString(R.string.gps_latitude_pivd))
                settingsString11.add(df.format(tempUnit.pivotDLatitude) + "°")
                settingsString11.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString11)
                val settingsString12: ArrayList<String> = ArrayList()
                settingsString12.add(getString(R.string.gps_longitude_pivd))
                settingsString12.add(df.format(tempUnit.pivotDLongitude) + "°")
                settingsString12.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString12)
                val settingsString13: ArrayList<String> = ArrayList()
                settingsString13.add(getString(R.string.set_center_pivotd_title))
                settingsString13.add("")
                settingsString13.add(
                    mainconfigSettingFiledType.BUTTON_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString13)
            }
        }
        // The header is added without advancing setsectionPosition.
        if (data.size > 0) {
            listDataHeader.add(getString(R.string.map_location_title))
            listDataChild[listDataHeader[setsectionPosition]] = data
        }
    }




    /**
     * Serial units rebuild their rows on resume; for pivots, the rows already built are notified
     * below. Both receivers are registered here and unregistered in onPause.
     */
    override fun onResume() {
        super.onResume()
        // The isInitialized check covers the case where onCreateView skipped initView for lack of
        // a unit.
        if (::tempUnit.isInitialized) {
            if (tempUnit is SerialUnit) {
                updateConfigAdapter()
            }
        }
        // readingReceiver is registered twice with different filters. LocalBroadcastManager keeps
        // both filters, and one unregisterReceiver call removes both.
        LocalBroadcastManager.getInstance(
            requireActivity()
        ).registerReceiver(
            readingReceiver,
            IntentFilter(getString(R.string.kManagedRefreshCompleteBroadcast))
        )
        // The update-unit broadcast goes to its own receiver.
        LocalBroadcastManager.getInstance(
            requireActivity()
        ).registerReceiver(
            unitSelectedReceiver,
            IntentFilter(getString(R.string.kUpdateUnitBroadcast))
        )
        LocalBroadcastManager.getInstance(
            requireActivity()
        ).registerReceiver(
            readingReceiver,
            IntentFilter(getString(R.string.kDataRefreshedBroadcast))
        )
        // Redraws the existing configuration rows when an adapter exists.
        if (configAdapter != null) {
            configAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Unregistering here means neither receiver runs while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(
            readingReceiver
        )
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(
            unitSelectedReceiver
        )
    }

    /**
     * Unregisters again. LocalBroadcastManager returns without error for a receiver that is not
     * registered.
     */
    override fun onDetach() {
        super.onDetach()
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(
            readingReceiver
        )
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(
            unitSelectedReceiver
        )
    }

    /**
     * Re-reads the saved unit and rebuilds tempUnit from the application's parked tempUnit when
     * one exists, otherwise from a fresh copy, then rebuilds the configuration groups. It notifies
     * configAdapter directly rather than through updateConfigAdapter, so isRequiredValueExist
     * keeps the false set here.
     */
    fun updateUnit() {
        thisUnit = (requireActivity().application as RenraRenApplication).currentUnit
        tempUnit = thisUnit.copy()
        // A tempUnit parked for a selection screen takes precedence, so its edits are kept across
        // the reload.
        if ((requireActivity().application as RenraRenApplication).tempUnit != null) tempUnit =
            (requireActivity().application as RenraRenApplication).tempUnit.copy() else tempUnit =
            thisUnit.copy()
        // Same reset order as initAdapter: position, headers, rows, then the builders.
        setsectionPosition = 0
        listDataHeader.clear()
        listDataChild.clear()
        isRequiredValueExist = false
        setSectionNumbers()
        // The !! throws if initAdapter has not created a configuration adapter.
        configAdapter!!.notifyDataSetChanged()
    }

    /**
     * Add action of the description group. With 10 or more descriptions the limit flag is set and
     * the editor does not open; otherwise the editor opens in add mode, 0.
     */
    override fun onFieldInfoGroupItemClick(groupposition: Int) {
        if (tempUnit.fieldinformation.size >= 10) {
            isFieldDescriptionsLimitReached = true
        } else {
            isFieldDescriptionsLimitReached = false
            presentToEditorActivity(groupposition, 0)
        }
    }

    /**
     * Tapping a description opens the editor in edit mode, 1, for the entry at selectedChildIndex.
     * The other arguments are not read.
     */
    override fun onFieldInfoChildClick(
        selectedGroupIndex: Int,
        selectedChildIndex: Int,
        resValue: String,
        selectedPositionFiled: Int
    ) {
        // The child index is the description's index in tempUnit.fieldinformation, because
        // setupFieldInfoSection adds one row per entry in list order.
        presentToEditorActivity(selectedChildIndex, 1)
    }

    /**
     * Packs a description into a nine-element list in a fixed order: fid, start, stop, begin, mid
     * and end dates, colour, description, variety. updateUIWithFieldInfoSelection reads the
     * returned list by the same indices. In edit mode a position outside the list leaves it empty.
     */
    fun presentToEditorActivity(position: Int, neworEditoption: Int) {
        selecteditemposition = position
        val feildingsession: ArrayList<Any?> = ArrayList()
        // Add mode defaults: fid "", angles "0", today's date for all three dates and red
        // "255,0,0".
        when (neworEditoption) {
            0 -> {
                feildingsession.add("")
                feildingsession.add("0")
                feildingsession.add("0")
                feildingsession.add(todayDate())
                feildingsession.add(todayDate())
                feildingsession.add(todayDate())
                feildingsession.add("255,0,0")
                feildingsession.add("")
                feildingsession.add("")
            }

            1 -> {
                // The loop finds the entry at position, which is the same as indexing it directly.
                for (i in 0 until tempUnit.fieldinformation.size) {
                    if (position == i) {
                        val fieldinformation =
                            tempUnit.fieldinformation[i] as FieldInformation
                        feildingsession.add(fieldinformation.fid)
                        feildingsession.add(fieldinformation.start_angle)
                        feildingsession.add(fieldinformation.stop_angle)
                        feildingsession.add(fieldinformation.begindate)
                        feildingsession.add(fieldinformation.middate)
                        feildingsession.add(fieldinformation.enddate)
                        feildingsession.add(fieldinformation.color)
                        feildingsession.add(fieldinformation.description)
                        feildingsession.add(fieldinformation.variety)
                    }
                }
            }
        }
        // Extras carry the mode under addoreditname and the list under fieldinformation; the
        // result returns with the same keys.
        val i = Intent(activity, AddEditFieldDescriptionsActivity::class.java)
        i.putExtra("addoreditname", neworEditoption)
        i.putExtra("fieldinformation", feildingsession)
        // The editor's result comes back to the hosting activity's onActivityResult with request
        // code 21, which hands it to updateUIWithFieldInfoSelection.
        requireActivity().startActivityForResult(i, 21)
    }

    /**
     * Formats the current time with the pattern from yyyy_mm_dd_format, using the default locale
     * and timezone.
     */
    private fun todayDate(): String {
        val dateFormat: DateFormat = SimpleDateFormat(getString(R.string.yyyy_mm_dd_format))
        // get current date time with Date()
        val date = Date()
        return dateFormat.format(date)
    }



    // Applies the entered value of the selected configuration row to tempUnit,
    // or opens the option screen that belongs to that row.
    override fun onChildClick(
        selectedGroupIndex: Int,
        selectedChildIndex: Int,
        resValue: String,
        selectedPositionFiled: Int
    ) {
        // selectedPositionFiled identifies the kind of row acted on; resValue is the entered text
        // or toggle state. Numbers are parsed with the default-locale NumberFormat, which reads a
        // leading number, so "12abc" gives 12. On ParseException a case keeps its starting value,
        // usually 0.0. Cases that open a selection screen generally store tempUnit in
        // thisApp.tempUnit first.
        when (selectedPositionFiled) {
            1 -> {
                // The alias is taken as entered, and the rebuild shows it.
                tempUnit.alias = resValue

                updateConfigAdapter()
            }

            // Pivot type screen, request code 1. updateUIWithSelection falls back to VALLEY_PIVOT
            // when no filter returns.
            2 -> {
                // pivot type
                val pivotController = tempUnit as PivotController

                val intent = Intent(getActivity(), MainConfigTypeFilterOptionsActivity::class.java)

                intent.putExtra(
                    "selectedFilter",
                    pivotController.pivotType as Serializable?
                )
                // tempUnit is parked on the application for the selection screen.
                thisApp.tempUnit = tempUnit
                requireActivity().startActivityForResult(intent, 1)
            }

            // Machine-type bottom sheet. Items come from getLateralTypeDisplayArray, and
            // onLateraltype applies the tap.
            3 -> {
                // lateral type
                val pivotController2 = tempUnit as PivotController

                // The display text depends on the unit type as well as the lateral value.
                val lateralTypeDisplayArray: MutableList<RenraRenApplication.lateralType?> =
                    pivotController2.getLateralTypeDisplayArray()
                val items = arrayOfNulls<CharSequence>(lateralTypeDisplayArray.size)
                for (i in lateralTypeDisplayArray.indices) {
                    items[i] =
                        lateralTypeDisplayArray[i]!!.toString(getActivity(), tempUnit.unitType)
                }

                val mActivity = getActivity() as MainConfigActivityNew

                //CustomBottomSheet layout define
                val mBottomSheetLayout = CustomBottomSheet(mActivity, R.style.CustomBottomSheetDialogTheme)

                for (i in items.indices) {
                    // tempStr captures i for this iteration, so each listener passes its own
                    // position.
                    val tempStr = i
                    mBottomSheetLayout.addSelectionItem(items.get(i).toString())
                        .setOnClickListener {
                            onLateraltype(
                                mBottomSheetLayout,
                                this,
                                lateralTypeDisplayArray,
                                tempStr,
                                it
                            )
                        }
                }

                mBottomSheetLayout.show()
            }

            // Length input. Circles, and swing-universal machines while pivotLen is PIVOT_LENGTH,
            // set pivotLength; other lateral types set linearLength. For IconLink a changed pivot
            // length recomputes the derived flow rate or depth, and going back to the saved length
            // restores the saved values.
            4 -> {
                var dHeight = 0.0
                try {
                    val number = NumberFormat.getInstance().parse(resValue)
                    if (number != null) {
                        dHeight = number.toDouble()
                    }
                } catch (ex: ParseException) {
                }
                val pivotController5 = tempUnit as PivotController

                // Parentheses group the swing-universal test, so a circle takes this branch
                // regardless of pivotLen.
                if (pivotController5.lateral == RenraRenApplication.lateralType.CIRCLE || (pivotController5.isSwingUniversal()
                            && pivotLen == RenraRenApplication.pivotLengthEnum.PIVOT_LENGTH)
                ) {
                    pivotController5.setPivotLength(dHeight)

                    // For IconLink the derived flow rate or depth follows the pivot length.
                    if (tempUnit.isIconLink()) {
                        if ((thisUnit as PivotController).pivotLength != pivotController5.pivotLength) {
                            calculateFlowRateOrMinDepth()
                        } else {
                            defaultFlowRateOrMinDepth()
                        }
                    }
                } else {
                    pivotController5.setLinearLength(dHeight)
                }

                updateConfigAdapter()
            }

            // End gun length. As with pivot length, an IconLink recomputes or restores the derived
            // value depending on whether the length differs from the saved unit's.
            5 -> {
                var dHeight2 = 0.0
                try {
                    val number = NumberFormat.getInstance().parse(resValue)
                    if (number != null) {
                        dHeight2 = number.toDouble()
                    }
                } catch (ex: ParseException) {
                }

                val pivotController6 = tempUnit as PivotController
                pivotController6.setEndgunLength(dHeight2)

                // Only IconLink units derive the other water value from this length.
                if (tempUnit.isIconLink()) {
                    if ((thisUnit as PivotController).endgunLength != pivotController6.endgunLength) {
                        calculateFlowRateOrMinDepth()
                    } else {
                        defaultFlowRateOrMinDepth()
                    }
                }

                updateConfigAdapter()
            }

            // Minimum angle clamped to 0..359, so 400 becomes 359 and -5 becomes 0. Unparseable
            // input leaves min_angle unchanged, because the assignment sits inside the try.
            6 -> {
                val tempPivotController = tempUnit as PivotController
                try {
                    val number = NumberFormat.getInstance().parse(resValue)
                    // parse throws rather than return null, so the ?: 0.0 fallback is not reached
                    // for text input.
                    tempPivotController.min_angle = min(359.0, max(0.0, number?.toDouble() ?: 0.0))
                } catch (ex: ParseException) {
                }

                updateConfigAdapter()
            }

            // Maximum angle uses the same 0..359 clamp and keeps its value on unparseable input.
            7 -> {
                val tempPivotController10 = tempUnit as PivotController
                try {
                    val number = NumberFormat.getInstance().parse(resValue)
                    tempPivotController10.max_angle = min(359.0, max(0.0, number?.toDouble() ?: 0.0))
                } catch (ex: ParseException) {
                }

                updateConfigAdapter()
            }

            // String.toBoolean accepts "true" in any letter case; any other text gives false.
            8 -> {
                val tempPivotController11 = tempUnit as PivotController
                var isRoadAngle = false

                if (resValue.toBoolean()) {
                    isRoadAngle = true
                }
                tempPivotController11.roadAngleEnabled = isRoadAngle

                updateConfigAdapter()
            }

            // Road angle. Unparseable input keeps 0.0, which then passes the clamp, so bad text
            // sets the road angle to 0.
            9 -> {
                val tempPivotController12 = tempUnit as PivotController
                var dRoadAngle = 0.0
                try {
                    dRoadAngle = NumberFormat.getInstance().parse(resValue).toDouble()
                } catch (ex: ParseException) {
                }
                // Clamped to 0..359: 370 becomes 359.
                dRoadAngle = min(359.0, max(0.0, dRoadAngle))

                tempPivotController12.roadAngle = dRoadAngle

                updateConfigAdapter()
            }

            // Panel zero is clamped to 0..359 and truncated to whole degrees, so 123.9 becomes
            // 123.0. Unparseable input stores 0.0.
            10 -> {
                var dPanelZero = 0.0
                try {
                    dPanelZero = NumberFormat.getInstance().parse(resValue).toDouble()
                } catch (ex: ParseException) {
                }
                // Negative input becomes 0 before truncation.
                dPanelZero = min(359.0, max(0.0, dPanelZero))

                (tempUnit as TrackerSP).panelZero = dPanelZero.toInt().toDouble()

                updateConfigAdapter()
            }

            // Full run time screen, request code 101. updateUIWithSelection then compares the new
            // run time with the saved one.
            11 -> {
                val intent = Intent(getActivity(), MainConfigFullRunTimeFilterOptionsActivity::class.java)
                // runTime tells the screen which run time is being set.
                runTime.attachTo(intent)
                thisApp.tempUnit = tempUnit

                requireActivity().startActivityForResult(intent, 101)
            }

            // Flow rate. Unparseable input sends 0.0 to setFlowRate. For IconLink a value
            // different from the saved flow rate recomputes the derived value, and an equal one
            // restores it.
            12 -> {
                var dFlowRate = 0.0
                try {
                    val number = NumberFormat.getInstance().parse(resValue)

                    if (number != null) {
                        dFlowRate = number.toDouble()
                    }
                } catch (ex: ParseException) {
                }
                val pivotController7 = tempUnit as PivotController

                pivotController7.setFlowRate(dFlowRate)

                // Comparison is against thisUnit's flow rate after the setter has run, so the
                // comparison sees whatever the setter stored.
                if (tempUnit.isIconLink()) {
                    if ((thisUnit as PivotController).flowRate != pivotController7.flowRate) {
                        calculateFlowRateOrMinDepth()
                    } else {
                        defaultFlowRateOrMinDepth()
                    }
                }

                updateConfigAdapter()
            }

            // End gun flow rate, with the same IconLink recompute-or-restore rule as flow rate.
            13 -> {
                var dEndgunFlowRate = 0.0
                try {
                    val number = NumberFormat.getInstance().parse(resValue)

                    if (number != null) {
                        dEndgunFlowRate = number.toDouble()
                    }
                } catch (ex: ParseException) {
                }
                val pivotController8 = tempUnit as PivotController

                pivotController8.setEndgunFlowRate(dEndgunFlowRate)

                if (tempUnit.isIconLink()) {
                    if ((thisUnit as PivotController).endgunFlowRate != pivotController8.endgunFlowRate) {
                        calculateFlowRateOrMinDepth()
                    } else {
                        defaultFlowRateOrMinDepth()
                    }
                }
                updateConfigAdapter()
            }

            // Yearly allotment. toInt truncates, so 1234.9 stores 1234, and unparseable input
            // stores 0.
            14 -> {
                var dYearlyAllotment = 0.0
                try {
                    dYearlyAllotment = NumberFormat.getInstance().parse(resValue).toDouble()
                } catch (ex: ParseException) {
                }
                val pivotController9 = tempUnit as PivotController

                // The setter receives an Int, so fractional allotments are dropped here.
                pivotController9.setYearlyAllotment(dYearlyAllotment.toInt())

                updateConfigAdapter()
            }

            // Year start date is chosen in a dialog, not typed.
            15 -> showDatePickerAlert()

            // Dealer control branches on thisUnit's type and writes to tempUnit under the matching
            // cast.
            16 -> {
                if (thisUnit.isPivotController()) {
                    (tempUnit as PivotController).allowsDealerControl = resValue.toBoolean()
                } else if (thisUnit.isSerialUnit()) {
                    (tempUnit as SerialUnit).allowsDealerControl = resValue.toBoolean()
                }

                updateConfigAdapter()
            }

            // Pressure sensor screen for PivotPoint or FieldCommander, request code 9. Before
            // opening, analogSensors[0] is replaced by the option of the same type, and that type
            // is passed as selectedFilter.
            17 -> {
                thisApp.tempUnit = tempUnit
                if (tempUnit.isPivotPoint()) {
                    val tempPivotPoint = tempUnit as PivotPoint

                    val pivotPointOptions =
                        tempPivotPoint.getAnalogSensorOptionsForInput(1)

                    val arrItems = arrayOfNulls<CharSequence>(pivotPointOptions.size)
                    for (i in pivotPointOptions.indices) {
                        arrItems[i] = pivotPointOptions[i]!!.getDisplayString(getActivity())
                    }

                    val intent =
                        Intent(
                            getActivity(),
                            MainConfigPressureSensorFilterOptionsActivity::class.java
                        )

                    for (i in pivotPointOptions.indices) {
                        // === on enum values compares identity, which gives the same result as ==
                        // for enums.
                        if (tempPivotPoint.analogSensors[0].type === pivotPointOptions[i]!!.type) {
                            tempPivotPoint.analogSensors[0] = pivotPointOptions[i]
                            intent.putExtra(
                                "selectedFilter",
                                pivotPointOptions[i]!!.type as Serializable?
                            )
                            break
                        }
                    }
                    // tempUnit was parked before the branch, so the screen sees the replaced
                    // sensor.
                    requireActivity().startActivityForResult(intent, 9)
                } else if (tempUnit.isFieldCommander()) {
                    val tempPivotPoint = tempUnit as FieldCommander

                    val pivotPointOptions =
                        tempPivotPoint.getAnalogSensorOptionsForInput(1)
                    val arrItems = arrayOfNulls<CharSequence>(pivotPointOptions.size)
                    for (i in pivotPointOptions.indices) {
                        arrItems[i] = pivotPointOptions[i]!!.getDisplayString(getActivity())
                    }

                    val intent =
                        Intent(
                            getActivity(),
                            MainConfigPressureSensorFilterOptionsActivity::class.java
                        )

                    for (i in pivotPointOptions.indices) {
                        if (tempPivotPoint.analogSensors[0].type
                            === pivotPointOptions[i]!!.type
                        ) {
                            tempPivotPoint.analogSensors[0] = pivotPointOptions[i]
                            intent.putExtra(
                                "selectedFilter",
                                pivotPointOptions[i]!!.type as Serializable?
                            )
                            break
                        }
                    }

                    requireActivity().startActivityForResult(intent, 9)
                }
            }

            // Zero-PSI voltage, clamped to 0.4..0.8: 0.3 becomes 0.4 and 1.0 becomes 0.8.
            // Unparseable input keeps 0.0, which the clamp raises to 0.4.
            18 -> {
                var dZPSI = 0.0

                if (tempUnit.isPivotPoint()) {
                    try {
                        dZPSI = NumberFormat.getInstance().parse(resValue).toDouble()
                    } catch (ex: ParseException) {
                    }
                    // The PivotPoint path rebuilds here and again after the branch.
                    dZPSI = min(0.8, max(0.4, dZPSI))

                    (tempUnit as PivotPoint).zpsi = dZPSI

                    updateConfigAdapter()
                } else if (tempUnit.isFieldCommander()) {
                    try {
                        dZPSI = NumberFormat.getInstance().parse(resValue).toDouble()
                    } catch (ex: ParseException) {
                    }
                    dZPSI = min(0.8, max(0.4, dZPSI))

                    (tempUnit as FieldCommander).zpsi = dZPSI
                }

                updateConfigAdapter()
            }

            // Field id 19 means a different setting per unit type: the 5 V output for CropLink and
            // ValleyPumpController, and the MV pressure flag for TrackerSP and IconLink. The
            // branches are tested in the order shown.
            19 -> {
                if (tempUnit.isCropLink()) {
                    (tempUnit as CropLink).powerOutput5v = resValue.toBoolean()
                } else if (tempUnit.isTrackerSP()) {
                    (tempUnit as TrackerSP).pressureMVFlag = resValue.toBoolean()
                } else if (tempUnit.isIconLink()) {
                    (tempUnit as IconLink).pressureMVFlag = resValue.toBoolean()
                } else if (tempUnit.isValleyPumpController()) {
                    (tempUnit as ValleyPumpController).powerOutput5v = resValue.toBoolean()
                }

                updateConfigAdapter()
            }

            // Field id 20: the 12 V output for CropLink and ValleyPumpController, and the MA
            // pressure flag for TrackerSP and IconLink.
            20 -> {
                if (tempUnit.isCropLink()) {
                    (tempUnit as CropLink).powerOutput12v = resValue.toBoolean()
                } else if (tempUnit.isTrackerSP()) {
                    (tempUnit as TrackerSP).pressureMAFlag = resValue.toBoolean()
                } else if (tempUnit.isIconLink()) {
                    (tempUnit as IconLink).pressureMAFlag = resValue.toBoolean()
                } else if (tempUnit.isValleyPumpController()) {
                    (tempUnit as ValleyPumpController).powerOutput12v = resValue.toBoolean()
                }

                updateConfigAdapter()
            }

            // Field id 21: the weather flag for CropLink and ValleyPumpController, and the
            // pressure switch flag for TrackerSP and IconLink.
            21 -> {
                if (tempUnit.isCropLink()) {
                    (tempUnit as CropLink).WTFlag = resValue.toBoolean()
                } else if (tempUnit.isTrackerSP()) {
                    (tempUnit as TrackerSP).pressureSwitchFlag = resValue.toBoolean()
                } else if (tempUnit.isIconLink()) {
                    (tempUnit as IconLink).pressureSwitchFlag = resValue.toBoolean()
                } else if (tempUnit.isValleyPumpController()) {
                    (tempUnit as ValleyPumpController).WTFlag = resValue.toBoolean()
                }

                updateConfigAdapter()
            }

            // End-pressure toggle; tempUnit must be a TrackerSP here.
            22 -> {
                val tempTrackerSP10 = tempUnit as TrackerSP
                tempTrackerSP10.endPressureTPMSFlag = resValue.toBoolean()

                updateConfigAdapter()
            }

            // Pressure delay. Clamped to 0..3000 and truncated to an Int: 2999.7 becomes 2999, and
            // unparseable input becomes 0.
            23 -> {
                var dPressureDelayMS = 0.0
                try {
                    dPressureDelayMS = NumberFormat.getInstance().parse(resValue).toDouble()
                } catch (ex: ParseException) {
                }
                // The lower bound is applied before the upper bound.
                dPressureDelayMS = min(max(0.0, dPressureDelayMS), 3000.0)

                (tempUnit as CommanderVP).pressureDelay = dPressureDelayMS.toInt()

                updateConfigAdapter()
            }

            // Lower pressure limit. It is set through the setter and then clamped to 0..255 on the
            // stored value, so the clamp applies to whatever the setter stored. Unparseable input
            // passes 0.0.
            24 -> {
                var dLowPressCutoff = 0.0
                try {
                    dLowPressCutoff = NumberFormat.getInstance().parse(resValue).toDouble()
                } catch (ex: ParseException) {
                }
                val tempCommanderVP13 = tempUnit as CommanderVP

                // The setter runs first, so the max/min that follow work on its stored result.
                tempCommanderVP13.setPressureLowerLimit(dLowPressCutoff)
                tempCommanderVP13.pressureLowerLimit = max(
                    0.0,
                    tempCommanderVP13.pressureLowerLimit
                )
                tempCommanderVP13.pressureLowerLimit = min(
                    tempCommanderVP13.pressureLowerLimit,
                    255.0
                )

                updateConfigAdapter()
            }

            // Field ids 25 to 32 are analog inputs 1 to 8 (id minus 24), list indices 0 to 7 (id
            // minus 25) and request codes 10 to 17. For example, id 27 is Analog 3, reads
            // analogSensors[2] and uses request code 12.
            25, 26, 27, 28, 29, 30, 31, 32 -> {
                // analog sensors 1 to 8
                val intent = Intent(
                    getActivity(),
                    MainConfigAnalogSensorsType1FilterOptionsActivity::class.java
                )

                if (tempUnit.isPrecisionLink()) {
                    val tempPrecisionLink = tempUnit as PrecisionLink
                    // sensorIndex is the 1-based input number used for options and titles.
                    val sensorIndex = selectedPositionFiled - 24

                    val analogSensorOptionsForInput =
                        tempPrecisionLink.getAnalogSensorOptionsForInput(sensorIndex)
                    intent.putExtra(
                        "titletext",
                        getString(R.string.analog_title) + " " + sensorIndex
                    )
                    intent.putExtra("analogsensorposition", selectedPositionFiled)

                    if (tempPrecisionLink.analogSensors.isNotEmpty()) {
                        for (i in analogSensorOptionsForInput.indices) {
                            // The current sensor's type selects the option whose alias and type go
                            // to the screen.
                            if (tempPrecisionLink.analogSensors[selectedPositionFiled - 25].type == analogSensorOptionsForInput[i]!!.type) {
                                val selectedSensor = analogSensorOptionsForInput[i]
                                intent.putExtra("sensorname", selectedSensor!!.alias)

                                intent.putExtra(
                                    "selectedFilter",
                                    selectedSensor.type as Serializable?
                                )
                                break
                            }
                        }
                    }
                } else if (tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
                    val tempCommanderVP6 = tempUnit as CommanderVP
                    val sensorIndex = selectedPositionFiled - 24

                    val analogSensorOptionsForInput =
                        tempCommanderVP6.getAnalogSensorOptionsForInput(sensorIndex)
                    intent.putExtra(
                        "titletext",
                        getString(R.string.analog_title) + " " + sensorIndex
                    )
                    intent.putExtra("analogsensorposition", selectedPositionFiled)

                    if (tempCommanderVP6.analogSensors.isNotEmpty()) {
                        for (i in analogSensorOptionsForInput.indices) {
                            if (tempCommanderVP6.analogSensors[selectedPositionFiled - 25].type == analogSensorOptionsForInput[i]!!.type) {
                                val selectedSensor = analogSensorOptionsForInput[i]
                                intent.putExtra("sensorname", selectedSensor!!.alias)
                                intent.putExtra(
                                    "selectedFilter",
                                    selectedSensor.type as Serializable?
                                )
                                break
                            }
                        }
                    }
                } else if (tempUnit.isCropLink() || tempUnit.isWeatherTrac() || tempUnit.isAquaTrac() || tempUnit.isValleyPumpController()) {
                    val tempSU6 = tempUnit as SerialUnit
                    val sensorIndex = selectedPositionFiled - 24

                    val analogSensorOptionsForInput =
                        tempSU6.getAnalogSensorOptionsForInput(sensorIndex)
                    // WeatherTrac titles depend on the input number: 1 extra temp, 2 main temp, 5
                    // UV, 6 barometric. Other inputs get no titletext.
                    if (tempUnit.isWeatherTrac()) {
                        when (sensorIndex) {
                            1 -> intent.putExtra(
                                "titletext",
                                getString(R.string.extra_temp_title)
                            )

                            2 -> intent.putExtra(
                                "titletext",
                                getString(R.string.main_temp_title)
                            )

                            // Input 5 is titled UV sensor here, while the list row uses the UV
                            // title.
                            5 -> intent.putExtra(
                                "titletext",
                                getString(R.string.uv_sensor_title)
                            )

                            6 -> intent.putExtra(
                                "titletext",
                                getString(R.string.barometric_pressure)
                            )
                        }
                    } else {
                        intent.putExtra(
                            "titletext",
                            getString(R.string.analog_title) + " " + sensorIndex
                        )
                    }
                    intent.putExtra("analogsensorposition", selectedPositionFiled)

                    if (tempSU6.analogSensors.isNotEmpty()) {
                        for (i in analogSensorOptionsForInput.indices) {
                            if (tempSU6.analogSensors[selectedPositionFiled - 25].type == analogSensorOptionsForInput[i]!!.type) {
                                val selectedSensor = analogSensorOptionsForInput[i]
                                intent.putExtra("sensorname", selectedSensor!!.alias)

                                intent.putExtra(
                                    "selectedFilter",
                                    selectedSensor.type as Serializable?
                                )
                                break
                            }
                        }
                    }
                }
                // All analog branches park tempUnit before the screen opens.
                thisApp.tempUnit = tempUnit

                // One request code per input, so updateUIWithSelection can tell which input
                // returned.
                when (selectedPositionFiled) {
                    25 -> requireActivity().startActivityForResult(intent, 10)

                    26 -> requireActivity().startActivityForResult(intent, 11)

                    27 -> requireActivity().startActivityForResult(intent, 12)

                    28 -> requireActivity().startActivityForResult(intent, 13)

                    29 -> requireActivity().startActivityForResult(intent, 14)

                    30 -> requireActivity().startActivityForResult(intent, 15)

                    31 -> requireActivity().startActivityForResult(intent, 16)

                    32 -> requireActivity().startActivityForResult(intent, 17)
                }
            }

            // Field ids 33 to 35 are digital inputs 1 to 3 (id minus 32), list indices 0 to 2 (id
            // minus 33) and request codes 18 to 20. updateUIWithSelection subtracts 17 to recover
            // the input, so code 19 is input 2.
            33, 34, 35 -> {
                // digital sensors 1 to 3
                val intent = Intent(
                    getActivity(),
                    MainConfigDigitalSensorsFilterOptionsActivity::class.java
                )

                if (tempUnit.isPrecisionLink()) {
                    val tempPrecisionLink = tempUnit as PrecisionLink
                    // The input number here matches requestCode - 17 in updateUIWithSelection.
                    val sensorIndex = selectedPositionFiled - 32
                    val digitalSensorOptionsForInput =
                        tempPrecisionLink.getDigitalSensorOptionsForInput(sensorIndex)
                    intent.putExtra(
                        "titletext",
                        getString(R.string.digital_title) + " " + sensorIndex
                    )
                    intent.putExtra("digitalsensorposition", selectedPositionFiled)
                    if (tempPrecisionLink.digitalSensors.isNotEmpty()) {
                        for (i in digitalSensorOptionsForInput.indices) {
                            // PrecisionLink and CommanderVP pass the unit's own sensor once the
                            // type matches, while FieldCommander and the serial units pass the
                            // matching option.
                            if (tempPrecisionLink.digitalSensors[selectedPositionFiled - 33].type
                                === digitalSensorOptionsForInput[i]!!.type
                            ) {
                                val selectedSensor =
                                    tempPrecisionLink.digitalSensors[selectedPositionFiled - 33]

                                // A null alias is sent as an empty name.
                                if (selectedSensor!!.alias != null) {
                                    intent.putExtra(
                                        "sensorname",
                                        selectedSensor.alias
                                    )
                                } else {
                                    intent.putExtra("sensorname", "")
                                }

                                intent.putExtra(
                                    "selectedFilter",
                                    selectedSensor.type as Serializable?
                                )

                                // Flow meters also send their flow type so the screen can
                                // preselect it.
                                if (selectedSensor.type === RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                    val flowMeter = selectedSensor as FlowMeter

                                    intent.putExtra(
                                        "selectedflowmeterFilter",
                                        flowMeter.flowType as Serializable?
                                    )
                                }
                                break
                            }
                        }
                    }
                } else if (tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
                    // IconLink takes the CommanderVP branch and is cast to CommanderVP.
                    val tempCommanderVP6 = tempUnit as CommanderVP
                    val sensorIndex = selectedPositionFiled - 32
                    val digitalSensorOptionsForInput =
                        tempCommanderVP6.getDigitalSensorOptionsForInput(sensorIndex)
                    intent.putExtra(
                        "titletext",
                        getString(R.string.digital_title) + " " + sensorIndex
                    )
                    intent.putExtra("digitalsensorposition", selectedPositionFiled)
                    if (tempCommanderVP6.digitalSensors.isNotEmpty()) {
                        for (i in digitalSensorOptionsForInput.indices) {
                            if (tempCommanderVP6.digitalSensors[selectedPositionFiled - 33].type
                                === digitalSensorOptionsForInput[i]!!.type
                            ) {
                                val selectedSensor =
                                    tempCommanderVP6.digitalSensors[selectedPositionFiled - 33]
                                if (selectedSensor!!.alias != null) {
                                    intent.putExtra(
                                        "sensorname",
                                        selectedSensor.alias
                                    )
                                } else {
                                    intent.putExtra("sensorname", "")
                                }

                                intent.putExtra(
                                    "selectedFilter",
                                    selectedSensor.type as Serializable?
                                )

                                if (selectedSensor.type === RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                    val flowMeter = selectedSensor as FlowMeter

                                    intent.putExtra(
                                        "selectedflowmeterFilter",
                                        flowMeter.flowType as Serializable?
                                    )
                                }
                                break
                            }
                        }
                    }
                } else if (tempUnit.isFieldCommander()) {
                    // FieldCommander sends the option's alias and type rather than the unit's
                    // sensor.
                    val tempFieldCommander = tempUnit as FieldCommander
                    val sensorIndex = selectedPositionFiled - 32
                    val digitalSensorOptionsForInput =
                        tempFieldCommander.getDigitalSensorOptionsForInput(sensorIndex)
                    intent.putExtra(
                        "titletext",
                        getString(R.string.digital_title) + " " + sensorIndex
                    )
                    intent.putExtra("digitalsensorposition", selectedPositionFiled)
                    if (tempFieldCommander.digitalSensors.isNotEmpty()) {
                        for (i in digitalSensorOptionsForInput.indices) {
                            if (tempFieldCommander.digitalSensors[selectedPositionFiled - 33].type
                                === digitalSensorOptionsForInput[i]!!.type
                            ) {
                                // The option, not the unit's sensor, supplies the name and type.
                                val selectedSensor =
                                    digitalSensorOptionsForInput[i]
                                if (selectedSensor!!.alias != null) {
                                    intent.putExtra(
                                        "sensorname",
                                        selectedSensor.alias
                                    )
                                } else {
                                    intent.putExtra("sensorname", "")
                                }

                                intent.putExtra(
                                    "selectedFilter",
                                    selectedSensor.type as Serializable?
                                )

                                if (selectedSensor.type === RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                    val flowMeter = selectedSensor as FlowMeter

                                    intent.putExtra(
                                        "selectedflowmeterFilter",
                                        flowMeter.flowType as Serializable?
                                    )
                                }
                                break
                            }
                        }
                    }
                } else if (tempUnit.isCropLink() || tempUnit.isWeatherTrac() || tempUnit.isAquaTrac() || tempUnit.isValleyPumpController()) {
                    // Marks that a serial digital sensor was opened, which stops
                    // setUpDigitalSensors from replacing the stored dictionaries on later
                    // rebuilds.
                    isDigitalSensorClicked = true

                    val tempSU6 = tempUnit as SerialUnit
                    val sensorIndex = selectedPositionFiled - 32
                    val digitalSensorOptionsForInput =
                        tempSU6.getDigitalSensorOptionsForInput(sensorIndex)
                    if (tempUnit.isWeatherTrac()) {
                        if (sensorIndex == 1) {
                            intent.putExtra(
                                "titletext",
                                getString(R.string.extra_rain_title)
                            )
                        } else if (sensorIndex == 2) {
                            intent.putExtra(
                                "titletext",
                                getString(R.string.extra_flow_title)
                            )
                        }
                    } else {
                        intent.putExtra(
                            "titletext",
                            getString(R.string.digital_title) + " " + sensorIndex
                        )
                    }
                    intent.putExtra("digitalsensorposition", selectedPositionFiled)
                    // The dictionary sent matches the input: 1 uses dig1Dictionary, 2 uses
                    // dig2Dictionary and 3 uses dig3Dictionary.
                    if (sensorIndex == 1) {
                        intent.putExtra(
                            "digitalSensorOriginalOptionalDict",
                            dig1Dictionary as Serializable?
                        )
                    } else if (sensorIndex == 2) {
                        intent.putExtra(
                            "digitalSensorOriginalOptionalDict",
                            dig2Dictionary as Serializable?
                        )
                    } else if (sensorIndex == 3) {
                        intent.putExtra(
                            "digitalSensorOriginalOptionalDict",
                            dig3Dictionary as Serializable?
                        )
                    }

                    // The serial units, like FieldCommander, send the option's alias and type.
                    if (tempSU6.digitalSensors.isNotEmpty()) {
                        for (i in digitalSensorOptionsForInput.indices) {
                            if (tempSU6.digitalSensors[selectedPositionFiled - 33].type
                                === digitalSensorOptionsForInput[i]!!.type
                            ) {
                                val selectedSensor =
                                    digitalSensorOptionsForInput[i]
                                if (selectedSensor!!.alias != null) {
                                    intent.putExtra(
                                        "sensorname",
                                        selectedSensor.alias
                                    )
                                } else {
                                    intent.putExtra("sensorname", "")
                                }

                                intent.putExtra(
                                    "selectedFilter",
                                    selectedSensor.type as Serializable?
                                )

                                if (selectedSensor.type === RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                    val flowMeter = selectedSensor as FlowMeter

                                    intent.putExtra(
                                        "selectedflowmeterFilter",
                                        flowMeter.flowType as Serializable?
                                    )
                                }
                                break
                            }
                        }
                    }
                }
                thisApp.tempUnit = tempUnit

                when (selectedPositionFiled) {
                    33 -> requireActivity().startActivityForResult(intent, 18)

                    34 -> requireActivity().startActivityForResult(intent, 19)

                    35 -> requireActivity().startActivityForResult(intent, 20)
                }
            }


            // Field id 36 is aux relay 1 (request code 7) and 37 is aux relay 2 (request code 8).
            // The relay rate is formatted with df1, and the unit label is cubic metres per hour or
            // GPH depending on thisUnit. selectedFilter is added only when the relay's control
            // type is one of the offered options.
            36, 37 -> {
                // aux relay 1 and 2
                val aux1Options =
                    (tempUnit as CommanderVP).getAuxRelayControlTypeOptions()

                val relay: Relay
                val relayTitle: String

                if (selectedPositionFiled == 36) {
                    relay = tempUnit.relay1
                    relayTitle = getString(R.string.aux_1_relay_abbreviation)
                } else {
                    relay = tempUnit.relay2
                    relayTitle = getString(R.string.aux_2_relay_abbreviation)
                }

                // getRelayRate returns the relay's rate; df1 shows 12.34 as 12.3.
                val dFlowRate = tempUnit.getRelayRate(relay)

                val sFlowRate = df1.format(dFlowRate)

                val intent =
                    Intent(getActivity(), MainConfigAux1FilterOptionsActivity::class.java)
                intent.putExtra("titletext", relayTitle)
                intent.putExtra("relayname", relay.alias)
                intent.putExtra("resrate", sFlowRate)

                // The unit label follows the saved unit's metric setting.
                if (thisUnit.shouldDisplayMetricUnits()) {
                    intent.putExtra(
                        "unitstring",
                        RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR
                            .toString(getActivity())
                    )
                } else {
                    intent.putExtra(
                        "unitstring",
                        RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH.toString(getActivity())
                    )
                }

                // Without a match, no selectedFilter is sent and the screen opens without a
                // preselection.
                for (i in aux1Options.indices) {
                    if (relay.controlType === aux1Options[i]) {
                        intent.putExtra(
                            "selectedFilter",
                            relay.controlType as Serializable?
                        )
                        break
                    }
                }

                thisApp.tempUnit = tempUnit
                if (selectedPositionFiled == 36) {
                    requireActivity().startActivityForResult(intent, 7)
                } else if (selectedPositionFiled == 37) {
                    requireActivity().startActivityForResult(intent, 8)
                }
            }

            // CropLink and ValleyPumpController use one screen for relays 1 to 4, told which by
            // relaysensorposition, with request code 5. PrecisionLink treats 38 as relay 3
            // (request code 5) and any other id here as relay 4 (request code 6), passing the
            // relay's current settings.
            38, 39, 57, 58 -> {
                if (tempUnit.isCropLink() || tempUnit.isValleyPumpController()) {
                    var relaytitle = ""

                    if (selectedPositionFiled == 38) {
                        relaytitle = getString(R.string.relay_title) + " 3"
                    } else if (selectedPositionFiled == 39) {
                        relaytitle = getString(R.string.relay_title) + " 4"
                    } else if (selectedPositionFiled == 57) {
                        relaytitle = getString(R.string.relay_title) + " 1"
                    } else if (selectedPositionFiled == 58) {
                        relaytitle = getString(R.string.relay_title) + " 2"
                    }

                    val intent =
                        Intent(
                            getActivity(),
                            MainConfigRelay3Relay4FilterOptionsActivity::class.java
                        )

                    intent.putExtra("titletext", relaytitle)
                    intent.putExtra("relaysensorposition", selectedPositionFiled)

                    thisApp.tempUnit = tempUnit

                    requireActivity().startActivityForResult(intent, 5)
                } else if (tempUnit.isPrecisionLink()) {
                    // The screen receives alias, radio, on/off and delay values, which
                    // updateUIWithSelection reads back under its own keys.
                    val tempPrecisionLink = tempUnit as PrecisionLink
                    val relay34: Relay
                    val relaytitle: String

                    if (selectedPositionFiled == 38) {
                        relay34 = tempPrecisionLink.relay3
                        relaytitle = getString(R.string.relay_title) + " 3"
                    } else {
                        relay34 = tempPrecisionLink.relay4
                        relaytitle = getString(R.string.relay_title) + " 4"
                    }

                    val intent =
                        Intent(
                            getActivity(),
                            MainConfigRelay3Relay4FilterOptionsActivity::class.java
                        )
                    intent.putExtra("titletext", relaytitle)
                    intent.putExtra("relayname", relay34.alias)
                    intent.putExtra("contradiocommunication", relay34.continuousRadioCommFlag)
                    intent.putExtra("onoff", relay34.onOffOppFlag)
                    intent.putExtra("delaytime", relay34.delayTimer)


                    // The preselected option follows flag priority: disabledFlag, then
                    // momentaryFlag, then NORMAL.
                    if (relay34.disabledFlag) {
                        intent.putExtra(
                            "selectedFilter",
                            RenraRenApplication.relay3Relay4FilterOptions.DISABLED as Serializable?
                        )
                    } else if (relay34.momentaryFlag) {
                        intent.putExtra(
                            "selectedFilter",
                            RenraRenApplication.relay3Relay4FilterOptions.MOMEMNTARY as Serializable?
                        )
                    } else {
                        intent.putExtra(
                            "selectedFilter",
                            RenraRenApplication.relay3Relay4FilterOptions.NORMAL as Serializable?
                        )
                    }


                    // Relay 3 returns with request code 5 and relay 4 with 6, matching the 5 and 6
                    // branch of updateUIWithSelection.
                    if (selectedPositionFiled == 38) {
                        requireActivity().startActivityForResult(intent, 5)
                    } else {
                        requireActivity().startActivityForResult(intent, 6)
                    }
                }
            }

            // Monitor relay screen, request code 4.
            40 -> {
                val intent = Intent(
                    getActivity(),
                    MainConfigMonitorRelayFilterOptionsActivity::class.java
                )

                thisApp.tempUnit = tempUnit
                requireActivity().startActivityForResult(intent, 4)
            }

            // Duty cycle screen, request code 2. Units other than FieldCommander, CommanderVP and
            // IconLink send DUTY_CYCLE_1_MIN.
            41 -> {
                var dutyCycleTypeString = RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN

                if (tempUnit.isFieldCommander()) {
                    dutyCycleTypeString = (tempUnit as FieldCommander).dutyCyclePeriod
                } else if (tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
                    dutyCycleTypeString = (tempUnit as CommanderVP).dutyCyclePeriod
                }

                val intent = Intent(
                    getActivity(),
                    MainConfigDutyCycleFilterOptionsActivity::class.java
                )
                intent.putExtra(
                    "selectedFilter",
                    dutyCycleTypeString as Serializable?
                )
                thisApp.tempUnit = tempUnit
                requireActivity().startActivityForResult(intent, 2)
            }

            // Auto restart delay. Clamped to 0..3000 and truncated: 3500 becomes 3000 and 12.9
            // becomes 12. Unparseable input stores 0.
            42 -> {
                var iARD = 0.0
                try {
                    iARD = NumberFormat.getInstance().parse(resValue).toDouble()
                } catch (ex: ParseException) {
                }
                iARD = min(max(0.0, iARD), 3000.0)

                (tempUnit as CommanderVP).autoRestartDelay = iARD.toInt()

                updateConfigAdapter()
            }

            // Auto restart bottom sheet. Items come from getAutoRestartSettingOptions, and
            // onAutoRestartItem applies the tap to the cast tempUnit.
            43 -> {
                val mActivity = getActivity() as MainConfigActivityNew

                //CustomBottomSheet layout define
                val mBottomSheetLayout = CustomBottomSheet(mActivity, R.style.CustomBottomSheetDialogTheme)

                val pv = tempUnit as CommanderVP
                // Items are converted with toString in the current activity's context.
                val autoRestartSettingArray = pv.getAutoRestartSettingOptions()
                val items = arrayOfNulls<CharSequence>(autoRestartSettingArray.size)
                for (i in autoRestartSettingArray.indices) {
                    items[i] =
                        autoRestartSettingArray[i]?.toString(getActivity())
                }
                for (i in autoRestartSettingArray.indices) {
                    val currentValue = pv.autoRestart
                    val chosenValue = autoRestartSettingArray[i]
                }

                for (i in items.indices) {
                    // The captured index lets each listener look up its own option.
                    val tempStr = i
                    mBottomSheetLayout.addSelectionItem(items.get(i).toString())
                        .setOnClickListener {
                            onAutoRestartItem(
                                mBottomSheetLayout,
                                autoRestartSettingArray,
                                tempStr,
                                pv,
                                this,
                                it
                            )
                        }
                }

                mBottomSheetLayout.show()
            }

            // Relay 2 control screen, request code 3. Options come from tempUnit when it is a
            // FieldCommander, and from a default FieldCommander otherwise.
            44 -> {
                var commander = FieldCommander()
                if (tempUnit.isFieldCommander()) {
                    commander = tempUnit as FieldCommander
                }
                // The control type is preselected only when it appears in the options list.
                val relay2Options = commander.getRelay2Options()

                val intent = Intent(
                    getActivity(),
                    MainConfigRelay2ControlFilterOptionsActivity::class.java
                )
                intent.putExtra("relayname", tempUnit.relay2.getDisplayString(getActivity()))

                for (i in relay2Options.indices) {
                    if (commander.relay2.controlType === relay2Options[i].controlType) {
                        intent.putExtra(
                            "selectedFilter",
                            commander.relay2.controlType as Serializable?
                        )
                        break
                    }
                }
                thisApp.tempUnit = tempUnit
                requireActivity().startActivityForResult(intent, 3)
            }

            // End gun 3 and 4 toggles; tempUnit must be a CommanderVP.
            45 -> {
                (tempUnit as CommanderVP).hasEndgun3Equipped = resValue.toBoolean()

                updateConfigAdapter()
            }

            46 -> {
                (tempUnit as CommanderVP).hasEndgun4Equipped = resValue.toBoolean()

                updateConfigAdapter()
            }

            // FieldCommander toggles for field ids 47 to 50; tempUnit must be a FieldCommander.
            47 -> {
                (tempUnit as FieldCommander).srse = resValue.toBoolean()

                updateConfigAdapter()
            }

            48 -> {
                (tempUnit as FieldCommander).wre = resValue.toBoolean()

                updateConfigAdapter()
            }

            49 -> {
                (tempUnit as FieldCommander).w2cp = resValue.toBoolean()

                updateConfigAdapter()
            }

            50 -> {
                (tempUnit as FieldCommander).hideEstimatedRate = resValue.toBoolean()

                updateConfigAdapter()
            }

            // Latitude and longitude go through getLatLong, which gives 0.0 for unparseable text.
            51 -> {
                tempUnit.latitude = getLatLong(resValue)

                updateConfigAdapter()
            }

            52 -> {
                tempUnit.longitude = getLatLong(resValue)

                updateConfigAdapter()
            }

            // Passes resValue to the host's callingMapActivity.
            53 -> {
                val mActivity = getActivity() as MainConfigActivityNew
                mActivity.callingMapActivity(resValue)
            }

            // Grain bin screen for CropLink, request code 22. When tempUnit's BTFlag is on, cables
            // from linked units with BTFlag set are appended to the shared list, and
            // thisGrainBinCableList is set to tempUnit's own cables.
            54 -> if (tempUnit.isCropLink()) {
                // grain bin cables of the linked units
                val tempSU7 = tempUnit as SerialUnit
                val units = tempSU7.currentUnitArrayList
                for (i in units.indices) {
                    // With tempUnit's BTFlag off, no cables are collected and the screen still
                    // opens.
                    if (tempSU7.BTFlag) {
                        val otherUnit = units[i] as SerialUnit
                        if (otherUnit.BTFlag) {
                            for (cb in otherUnit.grainBin.grainBinCables) {
                                // Appends happen only while isNavigationGrainBin is false;
                                // initAdapter resets it.
                                if (!isNavigationGrainBin) {
                                    tempGrainBinCableList.add(cb)
                                    thisGrainBinCableList = tempSU7.grainBin.grainBinCables
                                }
                            }
                            Log.i("thisGrainBinCableList::", thisGrainBinCableList.size.toString())
                        }
                    }
                }

                val intent = Intent(
                    getActivity(),
                    MainConfigGrainBinFilterOptionsActivity::class.java
                )

                thisApp.tempUnit = tempUnit
                requireActivity().startActivityForResult(intent, 22)
            } else if (tempUnit.isValleyPumpController()) {
            }

            // VFD screen for CropLink and ValleyPumpController, request code 21.
            55 -> {
                if (tempUnit.isCropLink() || tempUnit.isValleyPumpController()) {
                    val intent = Intent(
                        getActivity(),
                        MainConfigVFDFilterOptionsActivity::class.java
                    )
                    thisApp.tempUnit = tempUnit
                    requireActivity().startActivityForResult(intent, 21)
                }
            }

            // Soil moisture probe screen, request code 100. The current probe type is preselected
            // when it appears among getSoilProbeInputTypes.
            56 -> {
                val intent = Intent(
                    getActivity(),
                    MainConfigSoilMoistureProbeFilterOptionsActivity::class.java
                )
                if (tempUnit.isCropLink() || tempUnit.isAquaTrac()) {
                    val tempSU6 = tempUnit as SerialUnit

                    if (tempSU6.soilProbe != null) {
                        val temp = tempSU6.soilProbe

                        val iSoilprobeArray = tempSU6.getSoilProbeInputTypes()
                        for (i in iSoilprobeArray.indices) {
                            // === compares enum identity.
                            if (temp.smType === iSoilprobeArray[i]!!.smType) {
                                intent.putExtra(
                                    "selectedFilter",
                                    iSoilprobeArray[i]!!.smType as Serializable?
                                )
                                break
                            }
                        }
                    }
                }
                thisApp.tempUnit = tempUnit

                requireActivity().startActivityForResult(intent, 100)
            }


            // Irrigation link removal screen, request code 24.
            59 -> {
                val intent = Intent(
                    getActivity(),
                    MainConfigIrrigationRemoveLinksActivity::class.java
                )
                thisApp.tempUnit = tempUnit
                requireActivity().startActivityForResult(intent, 24)
            }

            // Power debounce on for CropLink or ValleyPumpController. Unparseable input prints the
            // exception and stores 0.0.
            60 -> {
                if (tempUnit.isCropLink()) {
                    val cropLink = tempUnit as CropLink
                    var powerDebounceOn: Double = 0.0
                    try {
                        powerDebounceOn =
                            NumberFormat.getInstance().parse(resValue).toDouble()
                    } catch (e: ParseException) {
                        println(e)
                    }
                    cropLink.powerDebounceOn = powerDebounceOn
                } else if (tempUnit.isValleyPumpController()) {
                    val valleyPumpController = tempUnit as ValleyPumpController
                    var powerDebounceOn: Double = 0.0
                    try {
                        powerDebounceOn =
                            NumberFormat.getInstance().parse(resValue).toDouble()
                    } catch (e: ParseException) {
                        println(e)
                    }
                    valleyPumpController.powerDebounceOn = powerDebounceOn
                }
                updateConfigAdapter()
            }

            // Power debounce off; unparseable input stores 0.0 without printing.
            61 -> {
                if (tempUnit.isCropLink()) {
                    val cropLink = tempUnit as CropLink
                    var iPowerDebounceOffValueCL: Double = 0.0
                    try {
                        iPowerDebounceOffValueCL =
                            NumberFormat.getInstance().parse(resValue).toDouble()
                    } catch (ex: ParseException) {
                    }

                    cropLink.powerDebounceOff = iPowerDebounceOffValueCL
                } else if (tempUnit.isValleyPumpController()) {
                    val valleyPumpController = tempUnit as ValleyPumpController
                    var iPowerDebounceOffValueCL: Double = 0.0
                    try {
                        iPowerDebounceOffValueCL =
                            NumberFormat.getInstance().parse(resValue).toDouble()
                    } catch (ex: ParseException) {
                    }

                    valleyPumpController.powerDebounceOff = iPowerDebounceOffValueCL
                }

                updateConfigAdapter()
            }

            // Field id 62 reads analogSensors[62 - 58], index 4, the fifth entry. The toggle
            // writes kOpt as 1 or 0 and sets the type to ANALOG_UV_SENSOR or ANALOG_NONE.
            62 -> {
                if (tempUnit.isWeatherTrac()) {
                    val weatherTrac = tempUnit as WeatherTrac
                    // The index is computed from the field id, so it is fixed at 4 for this case.
                    val thisChoice = weatherTrac.analogSensors[selectedPositionFiled - 58]
                    val tempDPC = thisChoice.optionalValuesDictionary

                    tempDPC.put(getString(R.string.kOpt), booleanToInt(resValue.toBoolean()))

                    // booleanToInt maps true to 1, and only 1 selects the UV sensor type.
                    if (booleanToInt(resValue.toBoolean()) == 1) {
                        thisChoice.type = RenraRenApplication.analogSensorType.ANALOG_UV_SENSOR
                    } else {
                        thisChoice.type = RenraRenApplication.analogSensorType.ANALOG_NONE
                    }
                }

                updateConfigAdapter()
            }

            // AquaTrac sub-options: 63 is analog soil type and 64 the full/refill gauge. Both use
            // request code 10, which analog input 1 also uses.
            63, 64 -> {
                if (tempUnit.isAquaTrac()) {
                    var selectedSensorType = RenraRenApplication.SelectedSensorType.ANALOG_SOIL_TYPE
                    val intent =
                        Intent(getActivity(), MainConfigSubOptionsActivity::class.java)
                    if (selectedPositionFiled == 63) {
                        intent.putExtra(
                            "titletext",
                            getString(R.string.analog_soil_type_title)
                        )
                    } else if (selectedPositionFiled == 64) {
                        intent.putExtra(
                            "titletext",
                            getString(R.string.full_refill_gauge_title)
                        )
                        selectedSensorType = RenraRenApplication.SelectedSensorType.ANALOG_FULL_REFILL_GAUGE
                    }

                    intent.putExtra("selectedSensorType", selectedSensorType as Serializable?)
                    thisApp.tempUnit = tempUnit

                    // The sensor type extra tells the shared screen which list to show.
                    requireActivity().startActivityForResult(intent, 10)
                }

                updateConfigAdapter()
            }

            // Temperature compensation, stored only when the saved unit is a serial unit.
            65 -> {
                if (thisUnit.isSerialUnit()) {
                    val serialUnit = tempUnit as SerialUnit
                    serialUnit.tempComp = resValue.toBoolean()
                }
                updateConfigAdapter()
            }

            // Full, refill and stress lines keep their previous value on unparseable input.
            66 -> {
                if (thisUnit.isSerialUnit()) {
                    val serialUnit = tempUnit as SerialUnit
                    try {
                        serialUnit.analogSoilProbe.full = NumberFormat.getInstance().parse(resValue).toDouble()
                    } catch (ex: ParseException) {
                    }
                }
                updateConfigAdapter()
            }

            67 -> {
                if (thisUnit.isSerialUnit()) {
                    val serialUnit = tempUnit as SerialUnit
                    try {
                        serialUnit.analogSoilProbe.refill = NumberFormat.getInstance().parse(resValue).toDouble()
                    } catch (ex: ParseException) {
                    }
                }
                updateConfigAdapter()
            }

            68 -> {
                if (thisUnit.isSerialUnit()) {
                    val serialUnit = tempUnit as SerialUnit
                    try {
                        serialUnit.analogSoilProbe.stress = NumberFormat.getInstance().parse(resValue).toDouble()
                    } catch (ex: ParseException) {
                    }
                }
                updateConfigAdapter()
            }

            // VRI-Z toggle; tempUnit must be a CommanderVP.
            69 -> {
                val tempCommanderVP = tempUnit as CommanderVP
                tempCommanderVP.vriz = resValue.toBoolean()

                updateConfigAdapter()
            }

            // Select-value bottom sheet. The open is logged, and onSelectValueToEditItem applies
            // the tap.
            70 -> {
                val serial = thisUnit.serial
                val unitType = thisUnit.unitType.toString()
                PanelMismatchAnalyticsManager.logEvent(
                    "button_click",
                    PanelMismatchAnalyticsManager.getSelectValueToEditParams(serial, unitType)
                )

                val mActivity = getActivity() as MainConfigActivityNew

                //CustomBottomSheet layout define
                val mBottomSheetLayout = CustomBottomSheet(mActivity, R.style.CustomBottomSheetDialogTheme)

                val tempCommanderVP5 = tempUnit as CommanderVP

                // Options come from getSelValEditWaterApplicationSettingOptions and show with
                // toString.
                val selectValueArray = tempCommanderVP5.getSelectValEditWaterApplicationSettingOptions()
                val items = arrayOfNulls<CharSequence>(selectValueArray.size)
                for (i in selectValueArray.indices) {
                    items[i] = selectValueArray[i]!!.toString(getActivity())
                }

                for (i in items.indices) {
                    val tempStr = i
                    mBottomSheetLayout.addSelectionItem(items.get(i).toString())
                        .setOnClickListener {
                            onSelectValueToEditItem(
                                mBottomSheetLayout,
                                selectValueArray,
                                tempStr,
                                tempCommanderVP5,
                                this,
                                it
                            )
                        }
                }

                mBottomSheetLayout.show()
            }

            // Minimum application depth, clamped to 0.001..1.0: 1.5 becomes 1.0 and 0 becomes
            // 0.001. Unparseable input skips both the setter and the recalculation.
            71 -> {
                val tempPivotController3 = tempUnit as PivotController

                try {
                    val number = NumberFormat.getInstance().parse(resValue)
                    // The clamp runs before the setter, so the setter receives a value within
                    // range.
                    tempPivotController3.setMinAppDepth(min(1.0, max(0.001, number?.toDouble() ?: 0.0)))

                    if (tempUnit.isIconLink()) {
                        if ((thisUnit as PivotController).minAppDepth != tempPivotController3.minAppDepth) {
                            calculateFlowRateOrMinDepth()
                        } else {
                            defaultFlowRateOrMinDepth()
                        }
                    }
                } catch (ex: ParseException) {
                }

                updateConfigAdapter()
            }

            // Pivot A to D coordinates use getLatLong; unparseable text stores 0.0.
            72 -> {
                tempUnit.pivotALatitude = getLatLong(resValue)

                updateConfigAdapter()
            }

            73 -> {
                tempUnit.pivotALongitude = getLatLong(resValue)

                updateConfigAdapter()
            }


            74 -> {
                tempUnit.pivotBLatitude = getLatLong(resValue)

                updateConfigAdapter()
            }

            75 -> {
                tempUnit.pivotBLongitude = getLatLong(resValue)

                updateConfigAdapter()
            }


            76 -> {
                tempUnit.pivotCLatitude = getLatLong(resValue)

                updateConfigAdapter()
            }

            77 -> {
                tempUnit.pivotCLongitude = getLatLong(resValue)

                updateConfigAdapter()
            }


            78 -> {
                tempUnit.pivotDLatitude = getLatLong(resValue)

                updateConfigAdapter()
            }

            79 -> {
                tempUnit.pivotDLongitude = getLatLong(resValue)

                updateConfigAdapter()
            }

            // ARAS toggle. Turning it on restores the saved delay and picks the mode: the saved
            // mode if the edited one differs from it, otherwise AUTO_REVERSE. It then restores the
            // saved frequency and boundaries for that mode. For example, saved AUTO_STOP with
            // edited disabled gives AUTO_STOP, while saved disabled with edited disabled gives
            // AUTO_REVERSE. Turning it off sets AUTO_STOP_REV_DISABLED.
            80 -> {
                // ARAS on/off
                val thisCommanderVP = thisUnit as CommanderVP
                val tempCommanderVP4 = tempUnit as CommanderVP

                // Only the exact text "true" turns ARAS on.
                val isARASEnable = isARASEnabled(resValue)

                // Turning on copies the saved delay back into tempUnit.
                if (isARASEnable) {
                    tempCommanderVP4.autoRestartDelay = thisCommanderVP.autoRestartDelay

                    // If the modes are already equal, AUTO_REVERSE is used.
                    if (tempCommanderVP4.autoRevStop != thisCommanderVP.autoRevStop) {
                        tempCommanderVP4.autoRevStop = thisCommanderVP.autoRevStop
                    } else {
                        tempCommanderVP4.autoRevStop =
                            RenraRenApplication.autoStopRevOption.AUTO_REVERSE
                    }

                    // Auto reverse restores directionFrequency, fwdAngle and revAngle; any other
                    // mode restores directionAsFrequency and both dual SIS angles.
                    if (tempCommanderVP4.isAutoReverse()) {
                        tempCommanderVP4.directionFrequency = thisCommanderVP.directionFrequency

                        tempCommanderVP4.fwdAngle = thisCommanderVP.fwdAngle

                        tempCommanderVP4.revAngle = thisCommanderVP.revAngle
                    } else {
                        tempCommanderVP4.directionAsFrequency = thisCommanderVP.directionAsFrequency

                        tempCommanderVP4.dualSISAngle = thisCommanderVP.dualSISAngle

                        tempCommanderVP4.dualSISAngle2 = thisCommanderVP.dualSISAngle2
                    }
                } else {
                    // Off keeps the other ARAS fields as they are and changes only the mode.
                    tempCommanderVP4.autoRevStop =
                        RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED
                }
                // The event label is "ARAS ON" or "ARAS OFF" with the unit type.
                val unit2 = tempCommanderVP4.unitType.toString()
                if (isARASEnable) {
                    ARASAnalyticsManager.logARASEvent(
                        "button_click",
                        ARASAnalyticsManager.getARASConfigEventParams("ARAS ON", unit2)
                    )
                } else {
                    ARASAnalyticsManager.logARASEvent(
                        "button_click",
                        ARASAnalyticsManager.getARASConfigEventParams("ARAS OFF", unit2)
                    )
                }
                updateConfigAdapter()
            }

            // Mode bottom sheet built from getAutoStopRevOptionArray; onAutoRevStopItem applies
            // the tap.
            81 -> {
                val tempCommanderVP5 = tempUnit as CommanderVP
                val autoStopRevOptionArray = tempCommanderVP5.getAutoStopRevOptionArray()
                val items = arrayOfNulls<CharSequence>(autoStopRevOptionArray.size)
                for (i in autoStopRevOptionArray.indices) {
                    items[i] =
                        autoStopRevOptionArray[i]!!.toString(getActivity())
                }

                val mActivity = getActivity() as MainConfigActivityNew

                //CustomBottomSheet layout define
                val mBottomSheetLayout = CustomBottomSheet(mActivity, R.style.CustomBottomSheetDialogTheme)
                for (i in items.indices) {
                    val tempStr = i
                    mBottomSheetLayout.addSelectionItem(items.get(i).toString())
                        .setOnClickListener {
                            onAutoRevStopItem(
                                mBottomSheetLayout,
                                tempCommanderVP5,
                                autoStopRevOptionArray,
                                tempStr,
                                this,
                                it
                            )
                        }
                }

                mBottomSheetLayout.show()
            }

            // Frequency sheet for the current mode: auto reverse lists direction angle frequencies
            // and AUTO_STOP lists auto-stop frequencies. In any other mode no sheet opens.
            82 -> {
                val tempCommanderVP6 = tempUnit as CommanderVP

                // isAutoReverse is tested first, and the auto-stop branch compares the mode
                // directly.
                if (tempCommanderVP6.isAutoReverse()) {
                    val directionAngleFrequencyArray =
                        tempCommanderVP6.getDirectionAngleFrequencyArray()
                    val items =
                        arrayOfNulls<CharSequence>(directionAngleFrequencyArray.size)
                    for (i in directionAngleFrequencyArray.indices) {
                        items[i] =
                            directionAngleFrequencyArray[i]!!.toStringValue(getActivity())
                    }
                    val mActivity = getActivity() as MainConfigActivityNew

                    //CustomBottomSheet layout define
                    val mBottomSheetLayout = CustomBottomSheet(mActivity, R.style.CustomBottomSheetDialogTheme)
                    for (i in items.indices) {
                        val tempStr = i
                        mBottomSheetLayout.addSelectionItem(items.get(i).toString())
                            .setOnClickListener {
                                onDirectionFrequencyItem(
                                    mBottomSheetLayout,
                                    tempCommanderVP6,
                                    directionAngleFrequencyArray,
                                    tempStr,
                                    this,
                                    it
                                )
                            }
                    }

                    mBottomSheetLayout.show()
                } else if (tempCommanderVP6.autoRevStop === RenraRenApplication.autoStopRevOption.AUTO_STOP) {
                    // Auto-stop options come from getDirectionAngleAutoStopFrequencyArray.
                    val directionAngleAutoStopFrequencyArray =
                        tempCommanderVP6.getDirectionAngleAutoStopFrequencyArray()

                    val items =
                        arrayOfNulls<CharSequence>(directionAngleAutoStopFrequencyArray.size)
                    for (i in directionAngleAutoStopFrequencyArray.indices) {
                        items[i] =
                            directionAngleAutoStopFrequencyArray[i]!!.toStringValue(getActivity())
                    }

                    val mActivity = getActivity() as MainConfigActivityNew

                    //CustomBottomSheet layout define
                    val mBottomSheetLayout = CustomBottomSheet(mActivity, R.style.CustomBottomSheetDialogTheme)

                    for (i in items.indices) {
                        val tempStr = i
                        mBottomSheetLayout.addSelectionItem(items.get(i).toString())
                            .setOnClickListener {
                                onDirectionAsFrequencyItem(
                                    mBottomSheetLayout,
                                    tempCommanderVP6,
                                    directionAngleAutoStopFrequencyArray,
                                    tempStr,
                                    this,
                                    it
                                )
                            }
                    }

                    mBottomSheetLayout.show()
                }
            }

            // Forward boundary. It is skipped when the new value equals the current one after df1
            // formatting, so 45.04 against 45.0 counts as unchanged. Circles clamp to 0..359.9 and
            // set dualSISAngle or fwdAngle. Other lateral types clamp to
            // 0..getTravelDistance(true) when travelDistance is positive and use the distance
            // setters.
            83 -> {
                // forward angle or first auto stop position
                try {
                    var iAngleVDc =
                        NumberFormat.getInstance().parse(resValue).toDouble()

                    val tempCommanderVP8 = tempUnit as CommanderVP

                    // The current value compared depends on the mode: fwdAngle for auto reverse,
                    // dualSISAngle for auto stop.
                    if ((tempCommanderVP8.isAutoReverse() && df1.format(iAngleVDc) != df1.format(
                            tempCommanderVP8.fwdAngle
                        )) || (tempCommanderVP8.isAutoStop() && df1.format(iAngleVDc) != df1.format(
                            tempCommanderVP8.dualSISAngle
                        ))
                    ) {
                        // Circles take degrees, clamped so 360 becomes 359.9.
                        if (tempCommanderVP8.lateral === RenraRenApplication.lateralType.CIRCLE) {
                            iAngleVDc = min(359.9, max(0.0, iAngleVDc))

                            if (tempCommanderVP8.autoRevStop === RenraRenApplication.autoStopRevOption.AUTO_STOP) {
                                tempCommanderVP8.dualSISAngle = iAngleVDc
                            } else {
                                tempCommanderVP8.fwdAngle = iAngleVDc
                            }
                        } else {
                            // With no positive travel distance, linear input is stored without
                            // clamping.
                            if (tempCommanderVP8.travelDistance > 0.0) {
                                iAngleVDc = max(0.0, iAngleVDc)
                                iAngleVDc = min(
                                    tempCommanderVP8.getTravelDistance(true),
                                    iAngleVDc
                                )
                            }

                            if (tempCommanderVP8.autoRevStop === RenraRenApplication.autoStopRevOption.AUTO_STOP) {
                                tempCommanderVP8.setDualSISDistance(iAngleVDc)
                            } else {
                                tempCommanderVP8.setForwardAngle(iAngleVDc)
                            }
                        }
                    }
                } catch (ex: ParseException) {
                }

                updateConfigAdapter()
            }

            // Reverse boundary, with the same skip and clamp rules as the forward boundary,
            // applied to revAngle or dualSISAngle2 and their distance setters.
            84 -> {
                // reverse angle or second auto stop position
                try {
                    var iAngleVDc2 =
                        NumberFormat.getInstance().parse(resValue).toDouble()

                    val tempCommanderVP9 = tempUnit as CommanderVP

                    // Equality is judged on df1 text, one decimal.
                    if ((tempCommanderVP9.isAutoReverse() && df1.format(iAngleVDc2) != df1.format(
                            tempCommanderVP9.revAngle
                        )) || (tempCommanderVP9.isAutoStop() && df1.format(iAngleVDc2) != df1.format(
                            tempCommanderVP9.dualSISAngle2
                        ))
                    ) {
                        if (tempCommanderVP9.lateral === RenraRenApplication.lateralType.CIRCLE) {
                            iAngleVDc2 = min(359.9, max(0.0, iAngleVDc2))

                            if (tempCommanderVP9.isAutoStop()) {
                                tempCommanderVP9.dualSISAngle2 = iAngleVDc2
                            } else {
                                tempCommanderVP9.revAngle = iAngleVDc2
                            }
                        } else {
                            if (tempCommanderVP9.travelDistance > 0.0) {
                                iAngleVDc2 = max(0.0, iAngleVDc2)
                                iAngleVDc2 = min(
                                    tempCommanderVP9.getTravelDistance(true),
                                    iAngleVDc2
                                )
                            }

                            if (tempCommanderVP9.autoRevStop === RenraRenApplication.autoStopRevOption.AUTO_STOP) {
                                tempCommanderVP9.setDualSISDistance2(iAngleVDc2)
                            } else {
                                tempCommanderVP9.setReverseAngle(iAngleVDc2)
                            }
                        }
                    }
                } catch (ex: ParseException) {
                }


                updateConfigAdapter()
            }

            // High trigger threshold. The Int part of the parsed value is clamped to 0..250, so
            // 300 becomes 250 and 12.7 becomes 12. Unparseable input or a null probe leaves the
            // threshold as it was. The rebuild happens only for serial units.
            85 -> {
                if (thisUnit.isSerialUnit()) {
                    val serialUnit = tempUnit as SerialUnit
                    if (serialUnit.analogSoilProbe != null) {
                        val analogSoilProbe = serialUnit.analogSoilProbe
                        // clamped to 0..250
                        val highThreshold = (try { NumberFormat.getInstance().parse(resValue) } catch (ex: ParseException) { null })
                            ?.toInt()
                            ?.let { max(0, it) }
                            ?.let { min(250, it) }
                        if (highThreshold != null) {
                            analogSoilProbe.anHighthreshold = highThreshold
                        }
                    }
                    updateConfigAdapter()
                }
            }

            // Pump pressure limits for field ids 86 to 94. Unparseable input passes 0.0 to the
            // matching setter on the CommanderVP cast, and the rows are rebuilt. 86 to 88 are the
            // MV low, high and change values.
            86 -> {
                var dPressure = 0.0
                try {
                    val number = NumberFormat.getInstance().parse(resValue)
                    if (number != null) {
                        dPressure = number.toDouble()
                    }
                } catch (ex: ParseException) {
                }
                (tempUnit as CommanderVP).setPressureMVLow(dPressure)

                updateConfigAdapter()
            }

            // MV high limit; the setter receives 0.0 on bad input.
            87 -> {
                var dPressure = 0.0
                try {
                    val number1 = NumberFormat.getInstance().parse(resValue)
                    if (number1 != null) {
                        dPressure = number1.toDouble()
                    }
                } catch (e: ParseException) {
                }
                (tempUnit as CommanderVP).setPressureMVHigh(dPressure)

                updateConfigAdapter()
            }

            // MV change; the setter receives 0.0 on bad input.
            88 -> {
                var dPressure = 0.0
                try {
                    val number2 = NumberFormat.getInstance().parse(resValue)
                    if (number2 != null) {
                        dPressure = number2.toDouble()
                    }
                } catch (e: ParseException) {
                }
                (tempUnit as CommanderVP).setPressureMVChange(dPressure)
                updateConfigAdapter()
            }

            // 89 to 91 are the MA low, high and change values.
            89 -> {
                var dPressure = 0.0
                try {
                    val number3 = NumberFormat.getInstance().parse(resValue)
                    if (number3 != null) {
                        dPressure = number3.toDouble()
                    }
                } catch (e: ParseException) {
                }
                (tempUnit as CommanderVP).setPressureMALow(dPressure)
                updateConfigAdapter()
            }

            90 -> {
                var dPressure = 0.0
                try {
                    val number4 = NumberFormat.getInstance().parse(resValue)
                    if (number4 != null) {
                        dPressure = number4.toDouble()
                    }
                } catch (e: ParseException) {
                }
                (tempUnit as CommanderVP).setPressureMAHigh(dPressure)
                updateConfigAdapter()
            }

            91 -> {
                var dPressure = 0.0
                try {
                    val number5 = NumberFormat.getInstance().parse(resValue)
                    if (number5 != null) {
                        dPressure = number5.toDouble()
                    }
                } catch (e: ParseException) {
                }
                (tempUnit as CommanderVP).setPressureMAChange(dPressure)
                updateConfigAdapter()
            }

            // 92 to 94 are the end-pressure low, high and change values.
            92 -> {
                var dPressure = 0.0
                try {
                    val number6 = NumberFormat.getInstance().parse(resValue)
                    if (number6 != null) {
                        dPressure = number6.toDouble()
                    }
                } catch (e: ParseException) {
                }
                (tempUnit as CommanderVP).setEndPressureLow(dPressure)

                updateConfigAdapter()
            }

            93 -> {
                var dPressure = 0.0
                try {
                    val number7 = NumberFormat.getInstance().parse(resValue)
                    if (number7 != null) {
                        dPressure = number7.toDouble()
                    }
                } catch (e: ParseException) {
                }
                (tempUnit as CommanderVP).setEndPressureHigh(dPressure)

                updateConfigAdapter()
            }

            94 -> {
                var dPressure = 0.0
                try {
                    val number8 = NumberFormat.getInstance().parse(resValue)
                    if (number8 != null) {
                        dPressure = number8.toDouble()
                    }
                } catch (e: ParseException) {
                }
                (tempUnit as CommanderVP).setEndPressureChange(dPressure)

                updateConfigAdapter()
            }
        }
    }

    /**
     * Runs after a lateral-type change on an IconLink that is not swing-around universal auto. If
     * the type now differs from the saved one, the boundaries for the saved mode are zeroed; if it
     * matches again, they are restored. A saved unit in neither mode is left alone.
     */
    private fun updateARASBoundaryValue() {
        if (tempUnit.isIconLink && !tempUnit.isSwingAroundUniversalAuto) {
            val unitTemp: CommanderVP = tempUnit as CommanderVP
            val unitOld: CommanderVP = thisUnit as CommanderVP
            // The flag is true whenever the lateral differs from the saved unit's, for any lateral
            // values.
            val isLateralChangedToSwingAroundAutoStop: Boolean =
                unitTemp.lateral != unitOld.lateral

            // The saved unit's mode, not the edited one, chooses which boundary pair is set.
            if (unitOld.isAutoStop) {
                assignAutoStopFwdRevBoundary(isLateralChangedToSwingAroundAutoStop)
            } else if (unitOld.isAutoReverse) {
                assignAutoReverseFwdRevBoundary(isLateralChangedToSwingAroundAutoStop)
            }
        }
    }

    /**
     * true zeroes both auto-stop angles; false copies them from the saved unit.
     */
    private fun assignAutoStopFwdRevBoundary(isTrue: Boolean) {
        val unitTemp: CommanderVP = tempUnit as CommanderVP
        val unitOld: CommanderVP = thisUnit as CommanderVP
        if (isTrue) {
            unitTemp.dualSISAngle = 0.0
            unitTemp.dualSISAngle2 = 0.0
        } else {
            unitTemp.dualSISAngle = unitOld.dualSISAngle
            unitTemp.dualSISAngle2 = unitOld.dualSISAngle2
        }
    }

    /**
     * true zeroes fwdAngle and revAngle; false copies them from the saved unit.
     */
    private fun assignAutoReverseFwdRevBoundary(isTrue: Boolean) {
        val unitTemp: CommanderVP = tempUnit as CommanderVP
        val unitOld: CommanderVP = thisUnit as CommanderVP

        if (isTrue) {
            unitTemp.fwdAngle = 0.0
            unitTemp.revAngle = 0.0
        } else {
            unitTemp.fwdAngle = unitOld.fwdAngle
            unitTemp.revAngle = unitOld.revAngle
        }
    }

    /**
     * Exact, case-sensitive match, so "True" gives false. The other toggles use String.toBoolean,
     * which ignores case.
     */
    private fun isARASEnabled(resValue: String): Boolean {
        return resValue == "true"
    }

    /**
     * Parses with the default-locale NumberFormat, reading a leading number. In an English locale
     * "41.5" gives 41.5 and "41.5N" also gives 41.5. Unparseable input gives 0.0.
     */
    private fun getLatLong(resValue: String): Double {
        try {
            val num: Number? = NumberFormat.getInstance().parse(resValue)
            if (num != null) {
                return num.toDouble()
            }
        } catch (exception: ParseException) {
            // Unparseable values fall back to 0.0
        }

        return 0.0
    }

    /**
     * Dialog for the year start date. The picker opens on the saved month and day moved into the
     * current year, and its limits are 1 January and 31 December of the current year, so only
     * month and day can change. OK writes the picked date in the unit's timezone and rebuilds the
     * rows.
     */
    fun showDatePickerAlert() {
        val unit = (tempUnit as PivotController);
        val alertDialog = AlertDialog.Builder(this.activity, R.style.agsense_alert_dialog_style)
        val inflater = requireActivity().layoutInflater
        alertDialog.setTitle(requireActivity().getString(R.string.year_start_date_title))
        val dialogView =
            inflater.inflate(R.layout.dialog_date_picker, null)
        val dp = dialogView.findViewById<View>(R.id.datePicker1) as DatePicker

        val message =
            dialogView.findViewById<View>(R.id.textView1) as TextView
        message.text = requireActivity().getString(R.string.year_start_date_message)
        // The year is read before the timezone and saved date are applied.
        val cal: Calendar = Calendar.getInstance()
        val year: Int = cal.get(Calendar.YEAR)
        cal.timeZone = unit.timezone
        cal.time = unit.yearStartDate
        // Replacing the year keeps the saved month and day.
        cal[Calendar.YEAR] = year

        dp.updateDate(cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH])

        //Configure datePicker
        val minDate = Calendar.getInstance()
        // The limits use the unit's timezone, with today's year and time of day.
        minDate.timeZone = unit.timezone
        minDate[Calendar.MONTH] = Calendar.JANUARY
        minDate[Calendar.DAY_OF_MONTH] = 1
        val maxDate = Calendar.getInstance()
        maxDate.timeZone = unit.timezone

        maxDate[Calendar.MONTH] = Calendar.DECEMBER
        maxDate[Calendar.DAY_OF_MONTH] = 31

        // The picker's minDate and maxDate take epoch milliseconds.
        dp.minDate = minDate.timeInMillis
        dp.maxDate = maxDate.timeInMillis

        // OK builds a new date from the picker. Cancel does nothing.
        alertDialog.setPositiveButton(
            requireActivity().resources.getString(R.string.ok)
        ) { _, _ ->
            val cal = Calendar.getInstance()
            cal.timeZone = unit.timezone
            // A new Calendar keeps the current time of day; only year, month and day are replaced.
            cal[Calendar.YEAR] = dp.year
            cal[Calendar.MONTH] = dp.month
            cal[Calendar.DAY_OF_MONTH] = dp.dayOfMonth

            unit.yearStartDate = cal.time
            updateConfigAdapter()
        }
        // Cancel leaves yearStartDate unchanged.
        alertDialog.setNegativeButton(
            requireActivity().resources.getString(R.string.cancel)
        ) { dialog: DialogInterface?, which: Int ->

        }

        alertDialog.setView(dialogView)
        val alert = alertDialog.create()
        alert.show()
    }

    /**
     * Rebuilds the configuration groups straight away and defers the adapter refresh with
     * configList.post. For serial units the save flag comes from validateDataForSaveOptionMenu and
     * the adapter gets tempUnit again. Other units set the flag to true. Both paths invalidate the
     * options menu afterwards.
     */
    fun updateConfigAdapter() {
        setsectionPosition = 0
        listDataHeader.clear()
        listDataChild.clear()
        // Builders run before the posted block, so the adapter refreshes against complete
        // collections.
        setSectionNumbers()
        configList.post {
            // Refresh the adapter and the options menu on the list's next UI pass
            if (thisUnit is SerialUnit) {
                isRequiredValueExist = validateDataForSaveOptionMenu()
                // The flag is set before the menu is invalidated.
                requireActivity().invalidateOptionsMenu()
                configAdapter?.setUnit(tempUnit)
                configAdapter?.notifyDataSetChanged()
            } else {
                // Pivot units treat the save option as available without comparing values.
                isRequiredValueExist = true
                configAdapter?.notifyDataSetChanged()
                requireActivity().invalidateOptionsMenu()
            }
        }
    }

    // Applies the values returned from a selection screen to the temporary unit,
    // then refreshes the configuration adapter.
    fun updateUIWithSelection(requestCode:Int, data : Intent){
        // Request codes mirror onChildClick: 1 pivot type, 3 relay 2, 18 to 20 digital inputs 1 to
        // 3, 9 pressure sensor, 5 and 6 PrecisionLink relays 3 and 4, 7 and 8 aux relays, 2 duty
        // cycle, 101 full run time. Missing extras fall back to defaults, and a null data.extras
        // throws at the first !!. Other codes only rebuild the rows.
        val extras = data.extras

        // Each branch writes into tempUnit, and the rebuild at the end shows the result.
        when (requestCode) {
            1 -> {
                // A missing filter sets VALLEY_PIVOT.
                val pivotType = extras!!.getSerializable("selectedFilter") as RenraRenApplication.pivotTypeNumber?
                (this.tempUnit as PivotController).pivotType = pivotType ?: RenraRenApplication.pivotTypeNumber.VALLEY_PIVOT
            }
            3 -> {
                // Relay 2 defaults to RELAY_CONTROL_OTHER when no filter returns.
                val relay2: Relay = this.tempUnit.relay2
                val relay2Filter = extras!!.getSerializable("selectedFilter") as RenraRenApplication.relayControlType?
                relay2.controlType = relay2Filter ?: RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER
                this.tempUnit.relay2.alias = extras.getString("relayName")
            }
            18, 19, 20 -> {
                // Digital defaults: DIGITAL_NONE for the sensor type and FLOW_NETAFIM for the flow
                // meter type.
                var selectedDigitalFilter = extras!!.getSerializable("selectedFilter") as RenraRenApplication.digitalSensorType?
                if (selectedDigitalFilter == null) selectedDigitalFilter =
                    RenraRenApplication.digitalSensorType.DIGITAL_NONE
                var selectedFlowMeterFilter = extras.getSerializable("selectedflowmeterFilter") as RenraRenApplication.flowMeterType?
                if (selectedFlowMeterFilter == null) selectedFlowMeterFilter =
                    RenraRenApplication.flowMeterType.FLOW_NETAFIM
                // The count-sleep checkbox becomes optionalValues[0] of the chosen sensor.
                val isCountSleepChecked = extras.getBoolean("countsleep")
                val aliasName = extras.getString("sensorName")

                if (tempUnit.isPrecisionLink) {

                    // requestCode - 17 gives the input number, so 18 is input 1.
                    val digitalSensors = (tempUnit as PrecisionLink).getDigitalSensorOptionsForInput(requestCode - 17)
                    for (ii in digitalSensors.indices) {
                        if (digitalSensors[ii].type == selectedDigitalFilter) {
                            val ds: DigitalSensor = digitalSensors[ii]
                            ds.alias = aliasName
                            ds.optionalValues = arrayOfNulls(1)
                            ds.optionalValues[0] = isCountSleepChecked

                            // Only flow meters take the flow meter type. The sensor is then stored
                            // at inputNum - 1, so input 2 goes to digitalSensors[1].
                            if (ds.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) (ds as FlowMeter).setFlowMeterType(selectedFlowMeterFilter)

                            (tempUnit).digitalSensors[ds.inputNum - 1] = ds
                            break
                        }
                    }
                }else if (tempUnit.isCommanderVP || tempUnit.isIconLink) {
                    val digitalSensors = (tempUnit as CommanderVP).getDigitalSensorOptionsForInput(requestCode - 17)
                    for (ii in digitalSensors.indices) {
                        if (digitalSensors[ii].type == selectedDigitalFilter) {
                            val ds: DigitalSensor = digitalSensors[ii]
                            ds.alias = aliasName

                            ds.optionalValues = arrayOfNulls(1)
                            ds.optionalValues[0] = isCountSleepChecked

                            if (ds.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) (ds as FlowMeter).setFlowMeterType(selectedFlowMeterFilter)

                            (tempUnit).digitalSensors[ds.inputNum - 1] = ds
                            break
                        }
                    }

                }else if (tempUnit.isFieldCommander) {
                    val digitalSensors = (tempUnit as FieldCommander).getDigitalSensorOptionsForInput(requestCode - 17)
                    for (ii in digitalSensors.indices) {
                        if (digitalSensors[ii].type == selectedDigitalFilter) {
                            val ds: DigitalSensor = digitalSensors[ii]
                            ds.alias = aliasName
                            ds.optionalValues = arrayOfNulls(1)
                            ds.optionalValues[0] = isCountSleepChecked

                            if (ds.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) (ds as FlowMeter).setFlowMeterType(selectedFlowMeterFilter)

                            (tempUnit).digitalSensors[ds.inputNum - 1] = ds
                            break
                        }
                    }
                }
            }
            // Pressure sensor result. The chosen option replaces analogSensors[0], plvalue and
            // phvalue go to setTriggerValue with true and false respectively, and the sensor is
            // stored again at its inputNum - 1.
            9 -> {
                var selectedAnalogFilter = extras!!.getSerializable("selectedFilter") as RenraRenApplication.analogSensorType?
                if (selectedAnalogFilter == null) selectedAnalogFilter = RenraRenApplication.analogSensorType.ANALOG_NONE

                // getDouble returns 0.0 for a missing key.
                val plValue = extras.getDouble("plvalue")
                val phValue = extras.getDouble("phvalue")

                // PivotPoint and FieldCommander use the same steps.
                if (tempUnit.isPivotPoint) {
                    val analogSensors = (tempUnit as PivotPoint).getAnalogSensorOptionsForInput(1)
                    for (ii in analogSensors.indices) {
                        if (analogSensors[ii].type == selectedAnalogFilter) {
                            val `as`: AnalogSensor = analogSensors[ii]
                            (tempUnit as PivotPoint).analogSensors[0] = `as`

                            (tempUnit as PivotPoint).analogSensors[0].setTriggerValue(plValue,true)
                            (tempUnit as PivotPoint).analogSensors[0].setTriggerValue(phValue,false)

                            // The sensor is stored again at its own input slot, index 0 for input
                            // 1.
                            this.tempUnit.analogSensors[(tempUnit as PivotPoint).analogSensors[0].inputNum-1] = (tempUnit as PivotPoint).analogSensors[0]
                            break
                        }
                    }
                } else if (tempUnit.isFieldCommander) {

                    val analogSensors = (tempUnit as FieldCommander).getAnalogSensorOptionsForInput(1)
                    for (ii in analogSensors.indices) {
                        if (analogSensors[ii].type == selectedAnalogFilter) {
                            val `as`: AnalogSensor = analogSensors[ii]
                            (tempUnit as FieldCommander).analogSensors[0] = `as`

                            (tempUnit as FieldCommander).analogSensors[0].setTriggerValue(plValue,true)
                            (tempUnit as FieldCommander).analogSensors[0].setTriggerValue(phValue,false)

                            this.tempUnit.analogSensors[(tempUnit as FieldCommander).analogSensors[0].inputNum-1] = (tempUnit as FieldCommander).analogSensors[0]
                            break
                        }
                    }
                }
            }
            // PrecisionLink relays 3 and 4. The filter sets disabledFlag and momentaryFlag as
            // follows: DISABLED gives true and false, NORMAL gives false and false, MOMEMNTARY
            // gives false and true. A missing filter counts as DISABLED.
            5, 6 -> {
                if (tempUnit.isPrecisionLink) {
                    val precisionLink = (tempUnit as PrecisionLink)
                    val relay = if (requestCode == 5) precisionLink.relay3 else precisionLink.relay4

                    relay.alias = extras!!.getString("relayName")

                    var selectedDOFilter = extras.getSerializable("selectedFilter") as RenraRenApplication.relay3Relay4FilterOptions?
                    if (selectedDOFilter == null)
                        selectedDOFilter = RenraRenApplication.relay3Relay4FilterOptions.DISABLED

                    // Exactly one branch runs because the filter is non-null here.
                    if (selectedDOFilter == RenraRenApplication.relay3Relay4FilterOptions.DISABLED) {
                        relay.disabledFlag = true
                        relay.momentaryFlag = false
                    } else if (selectedDOFilter == RenraRenApplication.relay3Relay4FilterOptions.NORMAL) {
                        relay.disabledFlag = false
                        relay.momentaryFlag = false
                    } else if (selectedDOFilter == RenraRenApplication.relay3Relay4FilterOptions.MOMEMNTARY) {
                        relay.disabledFlag = false
                        relay.momentaryFlag = true
                    }

                    // getBoolean and getInt return false and 0 for missing keys.
                    relay.continuousRadioCommFlag = extras.getBoolean("contradioCommunication")
                    relay.onOffOppFlag = extras.getBoolean("onoffCheckedValue")
                    relay.delayTimer = extras.getInt("delayTime")
                }
            }
            // Aux relays: 7 is relay 1 and 8 is relay 2. A missing filter sets RELAY_CONTROL_NONE.
            7, 8 -> {
                val relay1 = if (requestCode == 7) (this.tempUnit as CommanderVP).relay1 else (this.tempUnit as CommanderVP).relay2
                relay1.alias =  extras!!.getString("relayName")
                val relay1Filter = extras.getSerializable("selectedFilter") as RenraRenApplication.relayControlType?
                relay1.controlType = relay1Filter ?: RenraRenApplication.relayControlType.RELAY_CONTROL_NONE

                // An unparseable rate stores 0.0 through setRelayRateValue.
                var rate1 = 0.0
                try {
                    rate1 = NumberFormat.getInstance().parse(extras.getString("resrate")).toDouble()
                } catch (ignored: ParseException) {

                }

                // The rate is stored through the unit, not directly on the relay.
                this.tempUnit.setRelayRateValue(relay1, rate1)
            }
            // Duty cycle for FieldCommander, CommanderVP or IconLink; a missing filter sets
            // DUTY_CYCLE_1_MIN.
            2 -> {
                if (tempUnit.isFieldCommander) {
                    val adf = extras!!.getSerializable("selectedFilter") as RenraRenApplication.adjustableDutyCycleType?
                    (this.tempUnit as FieldCommander).dutyCyclePeriod = adf ?: RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN
                }else if (tempUnit.isCommanderVP || tempUnit.isIconLink) {
                    val adf = extras!!.getSerializable("selectedFilter") as RenraRenApplication.adjustableDutyCycleType?
                    (this.tempUnit as CommanderVP).dutyCyclePeriod = adf ?: RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN
                }
            }
            // Only IconLink circles react here. A changed full run time adds FRT to the panel sync
            // list and recomputes the derived flow rate or depth; an unchanged one removes FRT and
            // restores the saved values.
            101 -> {
                if (tempUnit.isIconLink) {
                    val thisIconLink = this.thisUnit as PivotController
                    val tempIconLink = this.tempUnit as PivotController
                    if (tempIconLink.lateral == RenraRenApplication.lateralType.CIRCLE) {
                        // fullRunTime on the saved and edited units is compared directly.
                        val frtValueChanged = (thisIconLink.fullRunTime!=tempIconLink.fullRunTime)


                        // FRT marks the run time for panel sync.
                        if (frtValueChanged) {
                            this.addPanelSyncSelection(RenraRenApplication.SelectedPanelSync.FRT)
                            calculateFlowRateOrMinDepth()
                        } else {
                            this.removePanelSyncSelection(RenraRenApplication.SelectedPanelSync.FRT)
                            defaultFlowRateOrMinDepth()
                        }
                    }
                }
            }
        }

        // The rebuild also reruns the serial save check.
        updateConfigAdapter()
    }

    /**
     * Returns true when the edited unit differs from the saved unit.
     */
    private fun validateDataForSaveOptionMenu(): Boolean {

        // Checks run from general to specific and return at the first difference found. For pivot
        // units, alias and dealer control are the only fields compared here. Serial units go on to
        // links, type-specific settings, soil probes, analog sensors and digital sensors.
        if(thisUnit.alias != tempUnit.alias) {
            return true;
        }

        // Dealer control counts as a change for any unit type.
        if(thisUnit.allowsDealerControl != tempUnit.allowsDealerControl) {
            return true;
        }


        // The remaining checks apply only to serial units.
        if (thisUnit is SerialUnit) {

            val tempSerialUnit = tempUnit as SerialUnit
            val thisSerialUnit = thisUnit as SerialUnit
            var hasFoundExisting: Boolean

            // CropLink links: an unchecked link in the edited list counts as a change, and so does
            // a checked link whose serial number is not in the saved list.
            if (thisUnit is CropLink) {
                val cropLink = thisUnit as CropLink
                for (tempIrrigationLink in (tempUnit as CropLink).irrigationLinks) {

                    // Unchecked edited links return true at once.
                    if(tempIrrigationLink.isChecked) {
                        hasFoundExisting = false
                        for (irrigationLink in cropLink.irrigationLinks) {
                            if (tempIrrigationLink.serialNumber == irrigationLink.serialNumber) {
                                hasFoundExisting = true
                                break
                            }
                        }
                        if (!hasFoundExisting) {
                            return true
                        }
                    }else{
                        return true
                    }


                }

            }else if (thisUnit is WeatherTrac) {

                // WeatherTrac uses the same link rule, then compares the link counts and the
                // coordinates.
                for (tempIrrigationLink in tempSerialUnit.irrigationLinks) {

                    if(tempIrrigationLink.isChecked) {

                        hasFoundExisting = false
                        for (irrigationLink in thisSerialUnit.irrigationLinks) {
                            if (tempIrrigationLink.serialNumber == irrigationLink.serialNumber) {
                                hasFoundExisting = true
                                break
                            }
                        }
                        if (!hasFoundExisting) {
                            return true
                        }
                    }else{
                        return true
                    }

                }

                // Removing a link shows up as a size difference.
                if (thisSerialUnit.irrigationLinks.size != tempSerialUnit.irrigationLinks.size) {
                    return true
                }

                if (thisSerialUnit.latitude != tempSerialUnit.latitude) {
                    return true
                }

                if (thisSerialUnit.longitude != tempSerialUnit.longitude) {
                    return true
                }
            }


            // ValleyPumpController compares link count, flags, VFD range, set points, debounce,
            // monitor relay, coordinates, checked links by index and relays 1 to 4.
            if (thisUnit is ValleyPumpController) {
                val thisValleyPumpController = thisUnit as ValleyPumpController
                val tempValleyPumpController = tempUnit as ValleyPumpController

                // The size check comes first, so the by-index loop below sees lists of equal
                // length.
                if (thisSerialUnit.irrigationLinks.size != tempSerialUnit.irrigationLinks.size) {
                    return true
                }

                if (thisValleyPumpController.WTFlag != tempValleyPumpController.WTFlag) {
                    return true
                }

                if (thisValleyPumpController.powerOutput5v != tempValleyPumpController.powerOutput5v) {
                    return true
                }

                if (thisValleyPumpController.powerOutput12v != tempValleyPumpController.powerOutput12v) {
                    return true
                }

                if (thisValleyPumpController.hasVFD != tempValleyPumpController.hasVFD) {
                    return true
                }

                // A change to either VFD bound counts.
                if (thisValleyPumpController.vfdFrequencyMin != tempValleyPumpController.vfdFrequencyMin ||
                    thisValleyPumpController.vfdFrequencyMax != tempValleyPumpController.vfdFrequencyMax
                ) {
                    return true
                }


                if (thisValleyPumpController.variance != tempValleyPumpController.variance) {
                    return true
                }

                if (thisValleyPumpController.minsetpoint != tempValleyPumpController.minsetpoint) {
                    return true
                }

                if (thisValleyPumpController.maxsetpoint != tempValleyPumpController.maxsetpoint) {
                    return true
                }

                if (thisValleyPumpController.powerDebounceOn != tempValleyPumpController.powerDebounceOn) {
                    return true
                }

                if (thisValleyPumpController.powerDebounceOff != tempValleyPumpController.powerDebounceOff) {
                    return true
                }

                if (thisValleyPumpController.relay5.disabledFlag != tempValleyPumpController.relay5.disabledFlag) {
                    return true
                }

                if (thisValleyPumpController.relay5.alias != tempValleyPumpController.relay5.alias) {
                    return true
                }

                if (thisSerialUnit.latitude != tempSerialUnit.latitude) {
                    return true
                }

                if (thisSerialUnit.longitude != tempSerialUnit.longitude) {
                    return true
                }

                // Lists are compared by index, and only checked edited links are compared.
                for (index in 0 until tempSerialUnit.irrigationLinks.size) {
                    if(tempSerialUnit.irrigationLinks[index].isChecked) {
                        val thisIrrigationLink = thisSerialUnit.irrigationLinks[index]
                        val tempIrrigationLink = tempSerialUnit.irrigationLinks[index]

                        if (isIrrigationLinkEdit(thisIrrigationLink, tempIrrigationLink)) {
                            return true
                        }
                    }
                }

                // Relays 1 to 4 are compared through isRelayEdit.
                var thisRelay =  thisValleyPumpController.relay1
                var tempRelay = tempValleyPumpController.relay1
                if (isRelayEdit(thisRelay, tempRelay)) {
                    return true
                }

                thisRelay =  thisValleyPumpController.relay2
                tempRelay = tempValleyPumpController.relay2
                if (isRelayEdit(thisRelay, tempRelay)) {
                    return true
                }

                thisRelay =  thisValleyPumpController.relay3
                tempRelay = tempValleyPumpController.relay3
                if (isRelayEdit(thisRelay, tempRelay)) {
                    return true
                }

                thisRelay =  thisValleyPumpController.relay4
                tempRelay = tempValleyPumpController.relay4
                if (isRelayEdit(thisRelay, tempRelay)) {
                    return true
                }


            }

            // CropLink compares flags, VFD settings, grain bin settings, power values, the monitor
            // relay, grain bin cables and relays 1 to 4.
            if (thisUnit is CropLink) {
                val thisCropLink = thisUnit as CropLink
                val tempCropLink = tempUnit as CropLink

                if (thisCropLink.WTFlag != tempCropLink.WTFlag) {
                    return true
                }

                if (thisCropLink.hasVFD != tempCropLink.hasVFD) {
                    return true
                }

                if (thisCropLink.vfdFrequencyMin != tempCropLink.vfdFrequencyMin ||
                    thisCropLink.vfdFrequencyMax != tempCropLink.vfdFrequencyMax
                ) {
                    return true
                }

                if (thisCropLink.vfdFlowRateMin != tempCropLink.vfdFlowRateMin ||
                    thisCropLink.vfdFlowRateMax != tempCropLink.vfdFlowRateMax
                ) {
                    return true
                }

                if (thisCropLink.vfdUnitString != tempCropLink.vfdUnitString
                ) {
                    return true
                }

                if (thisCropLink.BTFlag != tempCropLink.BTFlag) {
                    return true
                }

                // Any one of the five grain bin settings differing counts.
                if (thisCropLink.grainBin.minTemp != tempCropLink.grainBin.minTemp ||
                    thisCropLink.grainBin.maxTemp != tempCropLink.grainBin.maxTemp ||
                    thisCropLink.grainBin.centerOrder != tempCropLink.grainBin.centerOrder ||
                    thisCropLink.grainBin.celsius != tempCropLink.grainBin.celsius ||
                    thisCropLink.grainBin.invert != tempCropLink.grainBin.invert
                ) {
                    return true
                }

                if (thisCropLink.powerOutput5v != tempCropLink.powerOutput5v) {
                    return true
                }

                if (thisCropLink.powerOutput12v != tempCropLink.powerOutput12v) {
                    return true
                }


                if (thisCropLink.powerDebounceOn != tempCropLink.powerDebounceOn) {
                    return true
                }

                if (thisCropLink.powerDebounceOff != tempCropLink.powerDebounceOff) {
                    return true
                }

                if (thisCropLink.relay5.disabledFlag != tempCropLink.relay5.disabledFlag) {
                    return true
                }

                if (thisCropLink.relay5.alias != tempCropLink.relay5.alias) {
                    return true
                }


                // Cable lists are compared by size, then by index across bin, cable, board, start
                // sensor and sensor count.
                if(thisGrainBinCableList.size != tempGrainBinCableList.size)
                {
                    return true
                }
                else
                {
                    // Same size is confirmed before indexing.
                    for (index in 0 until thisGrainBinCableList.size) {

                        if(thisGrainBinCableList[index].binNum != tempGrainBinCableList[index].binNum ||
                            thisGrainBinCableList[index].cableNum != tempGrainBinCableList[index].cableNum ||
                            thisGrainBinCableList[index].boardNum != tempGrainBinCableList[index].boardNum ||
                            thisGrainBinCableList[index].startSensor != tempGrainBinCableList[index].startSensor ||
                            thisGrainBinCableList[index].numSensor != tempGrainBinCableList[index].numSensor){
                            return true
                        }
                    }
                }

                // Relays 1 to 4 last.
                var thisRelay =  thisCropLink.relay1
                var tempRelay = tempCropLink.relay1
                if (isRelayEdit(thisRelay, tempRelay)) {
                    return true
                }

                thisRelay =  thisCropLink.relay2
                tempRelay = tempCropLink.relay2
                if (isRelayEdit(thisRelay, tempRelay)) {
                    return true
                }

                thisRelay =  thisCropLink.relay3
                tempRelay = tempCropLink.relay3
                if (isRelayEdit(thisRelay, tempRelay)) {
                    return true
                }

                thisRelay =  thisCropLink.relay4
                tempRelay = tempCropLink.relay4
                if (isRelayEdit(thisRelay, tempRelay)) {
                    return true
                }
            }



            // For AquaTrac, a true weightedAverageEdit returns false here, before the soil probe,
            // analog and digital checks run.
            if (tempUnit is AquaTrac) {
                val tempAquaTrac = tempUnit as AquaTrac
                if (tempAquaTrac.weightedAverageEdit()) {
                    return false
                }
            }

            // A soil probe that appears on the edited unit but not on the saved one counts as a
            // change.
            if (tempSerialUnit.soilProbe != null) {
                val tempSoilProbe = tempSerialUnit.soilProbe
                if (thisSerialUnit.soilProbe == null) {
                    return true
                }

                val thisSoilProbe = thisSerialUnit.soilProbe

                // Probe depth arrays are compared by content with contentEquals.
                if (thisSoilProbe.smType != tempSoilProbe.smType ||
                    thisSoilProbe.probeID != tempSoilProbe.probeID ||
                    thisSoilProbe.sType != tempSoilProbe.sType ||
                    thisSoilProbe.smCalibration != tempSoilProbe.smCalibration ||
                    thisSoilProbe.full != tempSoilProbe.full ||
                    thisSoilProbe.refill != tempSoilProbe.refill ||
                    thisSoilProbe.stress != tempSoilProbe.stress ||
                    thisSoilProbe.displayType != tempSoilProbe.displayType ||
                    !thisSoilProbe.smDepths.contentEquals(tempSoilProbe.smDepths)
                ) {
                    return true
                }
            }


            // Analog sensors are compared by index; this requires the saved list to be at least as
            // long as the edited one.
            for (index in 0 until tempSerialUnit.analogSensors.size) {

                val thisAnalogSensor = thisSerialUnit.analogSensors[index]
                val tempAnalogSensor = tempSerialUnit.analogSensors[index]

                if (isAnalogSensorEdit(thisAnalogSensor, tempAnalogSensor)) {
                    return true
                }
            }


            // AquaTrac also compares the fuel gauge, temperature compensation and the analog soil
            // probe values.
            if (thisUnit is AquaTrac) {
                if (thisSerialUnit.analogFuelGuage != tempSerialUnit.analogFuelGuage || thisSerialUnit.tempComp != tempSerialUnit.tempComp) {
                    return true
                }

                // Probe values are compared only when both units have a probe.
                if (tempSerialUnit.analogSoilProbe != null && thisSerialUnit.analogSoilProbe != null) {
                    val tempAnalogSoilProbe = tempSerialUnit.analogSoilProbe
                    val thisSoilProbe = thisSerialUnit.analogSoilProbe
                    if (thisSoilProbe.anaSoilType != tempAnalogSoilProbe.anaSoilType ||
                        thisSoilProbe.full != tempAnalogSoilProbe.full ||
                        thisSoilProbe.refill != tempAnalogSoilProbe.refill ||
                        thisSoilProbe.stress != tempAnalogSoilProbe.stress ||
                        thisSoilProbe.anHighthreshold != tempAnalogSoilProbe.anHighthreshold
                    ) {
                        return true
                    }
                }
            }

            // Digital sensors are compared for these four serial types.
            if (thisUnit is CropLink || thisUnit is WeatherTrac || thisUnit is AquaTrac || thisUnit is ValleyPumpController) {

                // every edited digital sensor must match some saved sensor by its optional values
                for (thisDigitalSensorposition in tempSerialUnit.getDigitalSensorInputNumbersByDeviceType().indices) {

                    // Matching uses optionalValuesDictionary equality against any saved input, not
                    // the saved input at the same position.
                    val tempDigitalSensor = tempUnit.digitalSensors[tempSerialUnit.getDigitalSensorInputNumbersByDeviceType()
                        .get(thisDigitalSensorposition) - 1]
                    var isMatchFound = false

                    for (tempDigitalSensorposition in thisSerialUnit.getDigitalSensorInputNumbersByDeviceType().indices) {

                        val thisDigitalSensor =
                            thisUnit.digitalSensors[thisSerialUnit.getDigitalSensorInputNumbersByDeviceType()
                                .get(tempDigitalSensorposition) - 1]

                        // Map equality compares the entries, not map identity.
                        if (tempDigitalSensor.optionalValuesDictionary == thisDigitalSensor.optionalValuesDictionary
                        ) {
                            isMatchFound = true
                            break
                        }
                    }

                    // An edited sensor whose dictionary equals no saved one counts as a change.
                    if (!isMatchFound) {
                        return true
                    }
                }
            }
        }
        // No difference found.
        return false
    }

    /**
     * Compares seven relay fields, and a single differing field is enough.
     */
    private fun isRelayEdit(thisRelay: Relay, tempRelay: Relay): Boolean {
        return (thisRelay.disabledFlag != tempRelay.disabledFlag ||
                thisRelay.alias != tempRelay.alias ||
                thisRelay.continuousRadioCommFlag != tempRelay.continuousRadioCommFlag ||
                thisRelay.onOffOppFlag != tempRelay.onOffOppFlag ||
                thisRelay.delayTimer != tempRelay.delayTimer ||
                thisRelay.excludeWaterOn != tempRelay.excludeWaterOn ||
                thisRelay.momentaryFlag != tempRelay.momentaryFlag)

    }


    /**
     * Compares type, alias, triggers, optional values, weight and the tank measurements in both
     * unit systems. Both sensors need a tank object, because its fields are read directly.
     */
    private fun isAnalogSensorEdit(
        thisAnalogSensors: AnalogSensor,
        tempAnalogSensors: AnalogSensor
    ): Boolean {
        return (thisAnalogSensors.type != tempAnalogSensors.type ||
                thisAnalogSensors.alias != tempAnalogSensors.alias ||
                thisAnalogSensors.lowTrigger != tempAnalogSensors.lowTrigger ||
                thisAnalogSensors.highTrigger != tempAnalogSensors.highTrigger ||
                thisAnalogSensors.optionalValuesDictionary != tempAnalogSensors.optionalValuesDictionary ||
                thisAnalogSensors.tank.specificGravity != tempAnalogSensors.tank.specificGravity ||
                thisAnalogSensors.tank.tankDiameterIn != tempAnalogSensors.tank.tankDiameterIn ||
                thisAnalogSensors.tank.tankDiameterFt != tempAnalogSensors.tank.tankDiameterFt ||
                thisAnalogSensors.tank.tankHeightIn != tempAnalogSensors.tank.tankHeightIn ||
                thisAnalogSensors.tank.tankHeightFt != tempAnalogSensors.tank.tankHeightFt ||
                thisAnalogSensors.tank.sensorDistanceIn != tempAnalogSensors.tank.sensorDistanceIn ||
                thisAnalogSensors.tank.sensorDistanceFt != tempAnalogSensors.tank.sensorDistanceFt ||
                thisAnalogSensors.tank.lvUnit != tempAnalogSensors.tank.lvUnit ||
                thisAnalogSensors.tank.tankUOMEnglishUnit_2 != tempAnalogSensors.tank.tankUOMEnglishUnit_2 ||
                thisAnalogSensors.tank.tankUOMMetricUnit_2 != tempAnalogSensors.tank.tankUOMMetricUnit_2 ||
                thisAnalogSensors.weight != tempAnalogSensors.weight)

    }


    /**
     * Compares a link's serial number, set points and the two linked pivot aux settings.
     */
    private fun isIrrigationLinkEdit(
        thisIrrigationLink: IrrigationLink,
        tempIrrigationLink: IrrigationLink
    ): Boolean {
        return (thisIrrigationLink.serialNumber != tempIrrigationLink.serialNumber ||
                thisIrrigationLink.initial_set_point != tempIrrigationLink.initial_set_point ||
                thisIrrigationLink.pivot_pres_end_set_point != tempIrrigationLink.pivot_pres_end_set_point ||
                thisIrrigationLink.pivot_pres_center_set_point != tempIrrigationLink.pivot_pres_center_set_point ||
                thisIrrigationLink.linkedPivotAux1Setting != tempIrrigationLink.linkedPivotAux1Setting ||
                thisIrrigationLink.linkedPivotAux2Setting != tempIrrigationLink.linkedPivotAux2Setting)

    }
    /**
     * Applies the editor's result to tempUnit.fieldinformation. Delete: an entry with fid "0" is
     * removed by selecteditemposition, and others by fid from both tempUnit and thisUnit. Add (0)
     * appends, with fid "0" when the returned one is blank. Edit (1) replaces the entry at
     * selecteditemposition. The limit flag is recomputed, the adapter is rebuilt and the save
     * option is enabled while descriptions remain.
     */
    fun updateUIWithFieldInfoSelection(requestCode: Int, data: Intent?) {
        val selectionObject = data!!.extras
        // The cast is unchecked, and the list is read by indices 0 to 8 in the same order
        // presentToEditorActivity packed it.
        val selectedFieldInfo = selectionObject!!.getSerializable("fieldinformation") as ArrayList<String>
        val addoredit = selectionObject.getInt("addoreditname")
        val isFieldDescriptionDeleted = selectionObject.getBoolean("isFieldDescriptionDeleted")
        // The deletion flag defaults to false when absent.
        if (isFieldDescriptionDeleted) {
            // Add mode gives blank ids the fid "0", so such entries cannot be found by fid and are
            // removed by position.
            if (selectedFieldInfo[0] == "0") {
                for (i in tempUnit.fieldinformation.indices) {
                    if (selecteditemposition == i) {
                        tempUnit.fieldinformation.removeAt(i)
                        break
                    }
                }
            } else {
                // Entries with a real fid are removed from both units, so thisUnit also loses the
                // entry.
                for (i in tempUnit.fieldinformation.indices) {
                    if (tempUnit.fieldinformation[i].fid == selectedFieldInfo[0]) {
                        tempUnit.fieldinformation.removeAt(i)
                        break
                    }
                }
                // Only the first matching fid is removed from each unit.
                for (i in thisUnit.fieldinformation.indices) {
                    if (thisUnit.fieldinformation[i].fid == selectedFieldInfo[0]) {
                        thisUnit.fieldinformation.removeAt(i)
                        break
                    }
                }
            }
        } else {
            // 0 adds a new entry, 1 replaces the selected one
            if (addoredit == 0) {
                // A new FieldInformation is filled from the returned list.
                val fieldinformation = FieldInformation()
                // A null or empty fid becomes "0".
                if (null == selectedFieldInfo[0] || selectedFieldInfo[0]!!.isEmpty()) {
                    fieldinformation.fid = "0"
                } else {
                    fieldinformation.fid = selectedFieldInfo[0]
                }
                fieldinformation.start_angle = selectedFieldInfo[1]
                fieldinformation.stop_angle = selectedFieldInfo[2]
                fieldinformation.begindate = selectedFieldInfo[3]
                fieldinformation.middate = selectedFieldInfo[4]
                fieldinformation.enddate = selectedFieldInfo[5]
                fieldinformation.color = selectedFieldInfo[6]
                fieldinformation.description = selectedFieldInfo[7]
                fieldinformation.variety = selectedFieldInfo[8]
                tempUnit.fieldinformation.add(fieldinformation)
            } else if (addoredit == 1) {
                // Edit replaces the entry at selecteditemposition with a new object; a stale
                // position matches nothing.
                for (i in tempUnit.fieldinformation.indices) {
                    if (selecteditemposition == i) {
                        val fieldInformation = FieldInformation()
                        fieldInformation.fid = selectedFieldInfo[0]
                        fieldInformation.start_angle = selectedFieldInfo[1]
                        fieldInformation.stop_angle = selectedFieldInfo[2]
                        fieldInformation.begindate = selectedFieldInfo[3]
                        fieldInformation.middate = selectedFieldInfo[4]
                        fieldInformation.enddate = selectedFieldInfo[5]
                        fieldInformation.color = selectedFieldInfo[6]
                        fieldInformation.description = selectedFieldInfo[7]
                        fieldInformation.variety = selectedFieldInfo[8]
                        tempUnit.fieldinformation[i] = fieldInformation
                    }
                }
            }
        }
        // Fewer than 10 clears the limit flag and 10 or more sets it.
        if (tempUnit.fieldinformation.size < 10) {
            isFieldDescriptionsLimitReached = false
        } else {
            isFieldDescriptionsLimitReached = true
        }
        // initAdapter rebuilds whichever segment is selected.
        initAdapter()
        // With no descriptions left, isRequiredValueExist keeps its previous value.
        if (tempUnit.fieldinformation.size > 0) {
            isRequiredValueExist = true
            requireActivity().invalidateOptionsMenu()
        }
    }

    /**
     * The banner shows only when tempUnit reports it and the Configuration segment is active.
     */
    fun updatePanelMismatchError() {
        // Hiding uses panelMismatchTv directly, so this requires initView to have bound it.
        if (!tempUnit.isMismatchBannerShown || !isConfigurationSelected) {
            panelMismatchTv.visibility = View.GONE
            return
        }
        showPanelMismatchErrorView()
    }


    /**
     * Colours the first * in the message with the error colour.
     */
    private fun showPanelMismatchErrorView() {
        val mCommanderFieldreq = requireActivity().getString(R.string.panel_mismatch_config_message)
        val mSpannableStringbuilder = SpannableString(mCommanderFieldreq)
        // The message must contain a *; indexOf returns -1 otherwise, and setSpan rejects that
        // range.
        val mStartPos = mSpannableStringbuilder.indexOf("*")
        mSpannableStringbuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.error)), mStartPos,
                mStartPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The text view is updated only when it has been bound.
        if (::panelMismatchTv.isInitialized) {
            panelMismatchTv.text = mSpannableStringbuilder
            panelMismatchTv.visibility = View.VISIBLE
        }
    }

    /**
     * Handles a mismatch popup button. INITIAL_POPUP clicks record the type in
     * reviewMistmatchType. RESOLVE marks the type for panel sync, logs whether the edited value
     * equals the saved value, the panel's value or another value, records it as resolved and
     * rebuilds. DISMISS shows a progress snackbar and calls the dismiss API.
     */
    override fun onClick(any: Any, mismatchType: AtomicReference<PanelMismatchType>, panelMismatchSelectionType: PanelMismatchPopUpSelectionType) {
        when (any) {
            is PanelMismatchPopupType -> {
                // Other selection types and objects that are not a PanelMismatchPopupType are
                // ignored.
                if (panelMismatchSelectionType == PanelMismatchPopUpSelectionType.INITIAL_POPUP || panelMismatchSelectionType == PanelMismatchPopUpSelectionType.RESOLVE_POPUP) {
                    // Only the initial popup records into reviewMistmatchType.
                    if (panelMismatchSelectionType == PanelMismatchPopUpSelectionType.INITIAL_POPUP) {
                        reviewMistmatchType.put(any, true)
                    }
                    when {
                        // RESOLVE casts both units to CommanderVP.
                        mismatchType.get() === PanelMismatchType.RESOLVE -> {
                            val currentUnit = thisUnit as CommanderVP
                            val editedUnit = tempUnit as CommanderVP
                            var unchangedSelection = "False"
                            var panelSelection = "False"
                            var otherSelection = "False"
                            var selectionType = "Flow Rate Mismatch"
                            when {
                                // Flow-rate resolution adds the MAD entry, as depth does.
                                any === PanelMismatchPopupType.FLOW_RATE -> {
                                    addPanelSyncSelection(RenraRenApplication.SelectedPanelSync.MAD)
                                    // Example: saved 500, edited 480 and panel 480 logs
                                    // panelSelection "True"; edited 500 logs unchangedSelection
                                    // "True".
                                    if (currentUnit.flowRate() != editedUnit.flowRate()) {
                                        if (currentUnit.panelFlowRate() == editedUnit.flowRate()) {
                                            panelSelection = "True"
                                        } else {
                                            otherSelection = "True"
                                        }
                                    } else {
                                        unchangedSelection = "True"
                                    }
                                }
                                // Full run time adds FRT and compares the edited value with the
                                // saved value, then with minRevTimeInMinutes.
                                any === PanelMismatchPopupType.FULL_RUN_TIME -> {
                                    addPanelSyncSelection(RenraRenApplication.SelectedPanelSync.FRT)
                                    selectionType = "Full Run Time Mismatch"
                                    val currentUnitFullRunTime = currentUnit.fullRunTime
                                    val tempUnitFullRunTime = editedUnit.fullRunTime
                                    when {
                                        currentUnitFullRunTime == tempUnitFullRunTime -> {
                                            unchangedSelection = "True"
                                        }
                                        // minRevTimeInMinutes serves as the panel's run time in
                                        // this comparison.
                                        currentUnit.minRevTimeInMinutes == editedUnit.fullRunTime -> {
                                            panelSelection = "True"
                                        }
                                        else -> {
                                            otherSelection = "True"
                                        }
                                    }
                                }
                                // Depth compares the edited depth with the saved depth, then with
                                // minAppRate.
                                any === PanelMismatchPopupType.MIN_APP_DEPTH -> {
                                    addPanelSyncSelection(RenraRenApplication.SelectedPanelSync.MAD)
                                    selectionType = "Min. App. Depth Mismatch"
                                    when {
                                        currentUnit.minAppDepth() == editedUnit.minAppDepth() -> {
                                            unchangedSelection = "True"
                                        }
                                        // minAppRate serves as the panel's depth in this
                                        // comparison.
                                        currentUnit.minAppRate() == editedUnit.minAppDepth() -> {
                                            panelSelection = "True"
                                        }
                                        else ->
                                            otherSelection = "True"
                                    }
                                }
                            }
                            // One event records the mismatch type and which of the three outcomes
                            // applied.
                            PanelMismatchAnalyticsManager.logEvent("button_click", PanelMismatchAnalyticsManager.getConfirmClickParams(
                                    thisUnit.serial, thisUnit.unitType.toString(), selectionType, unchangedSelection, panelSelection, otherSelection))
                            // Recording the type makes the matching *Edit getter return true,
                            // which changes the labels and editability on the rebuild.
                            resolveMistmatchType.put(any, true)
                            updateConfigAdapter()
                        }
                        // DISMISS waits for the API response, which handlePanelSyncResponse
                        // processes.
                        mismatchType.get() === PanelMismatchType.DISMISS -> {
                            TextUtils.showSnackBar(rootLayout, requireActivity(), "", SnackBarType.PROGRESS, requireActivity().getString(R.string.dismissing))
                            callPanelSyncResolveAPI()
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows one help entry in the sidebar, the first title with the first message, under the ARAS
     * title. Extra entries are not read, and empty lists throw.
     */
    override fun onHelpClick(titleList: ArrayList<String>, messageList: java.util.ArrayList<String>, isSpannable: Boolean) {
        val listDataHeader = ArrayList<String>()  // header titles
        listDataHeader.add(titleList[0])
        val listDataChild = HashMap<String, ArrayList<String>>()
        val mListChild = ArrayList<String>()
        mListChild.add(messageList[0])
        listDataChild.put(listDataHeader.get(0), mListChild)
        // The sidebar needs the host activity and a header title before its adapter is filled.
        sidebarView.setActivity(activity as MainConfigActivityNew, 0, getString(R.string.ar_as_title))
        sidebarView.sidebarAdapter.setGroups(listDataHeader, listDataChild)
        sidebarView.sidebarAdapter.setSpannable(isSpannable)
        sidebarView.sidebarAdapter.notifyDataSetChanged()
        showSidebar()
    }

    /**
     * Logs resolve-popup opens with the field name, then shows the panel sync alert. The adapter's
     * click listener is this fragment, set in initAdapter, so the popup's buttons lead back to
     * onClick.
     */
    override fun onItemClick(panelMismatchPopupType: PanelMismatchPopupType, reference: Array<SpannableString>, unitLabel: String, panelMismatchPopUpSelectionType: PanelMismatchPopUpSelectionType) {
        // Only the resolve popup is logged here.
        if (panelMismatchPopUpSelectionType == PanelMismatchPopUpSelectionType.RESOLVE_POPUP) {
            val selectionType: String
            selectionType = if (panelMismatchPopupType === PanelMismatchPopupType.FULL_RUN_TIME) {
                "Full Run Time"
            } else if (panelMismatchPopupType === PanelMismatchPopupType.MIN_APP_DEPTH) {
                "Min Application Depth"
            } else {
                "Flow Rate"
            }
            PanelMismatchAnalyticsManager.logEvent("button_click", PanelMismatchAnalyticsManager.getResolveMismatchParams(
                    thisUnit.serial, thisUnit.unitType.toString(), selectionType))
        }

        // tempUnit is cast to PivotController for the alert.
        Utils.showPanelSyncAlert(requireActivity(), panelMismatchPopupType, unitLabel, reference, configAdapter?.onClickListner, tempUnit as PivotController, panelMismatchPopUpSelectionType)
    }

    /**
     * Help sidebar with three water-application entries. The keys are "", titleList[0] and
     * titleList[1], and messages 0 to 2 fill them, so at least two titles and three messages are
     * needed.
     */
    override fun onHelpIconClick(titleList: java.util.ArrayList<String>, messageList: java.util.ArrayList<String>, isSpannable: Boolean) {
        PanelMismatchAnalyticsManager.logEvent("button_click", PanelMismatchAnalyticsManager.getHelpIconClickParams(
                tempUnit.serial, tempUnit.unitType.toString()))
        val listDataHeader = ArrayList<String>()  // header titles
        // The first entry has an empty title, so its message shows without a heading key.
        listDataHeader.add("")
        listDataHeader.add(titleList[0])
        listDataHeader.add(titleList[1])
        val listDataChild = HashMap<String, ArrayList<String>>()
        val mListChildFirst = ArrayList<String>()
        mListChildFirst.add(messageList[0])
        val mListChildSecond = ArrayList<String>()
        mListChildSecond.add(messageList[1])
        val mListChildThird = ArrayList<String>()
        mListChildThird.add(messageList[2])
        listDataChild.put(listDataHeader[0], mListChildFirst)
        listDataChild.put(listDataHeader[1], mListChildSecond)
        listDataChild.put(listDataHeader[2], mListChildThird)
        sidebarView.setActivity(activity as MainConfigActivityNew, 0, getString(R.string.water_application_title))
        sidebarView.sidebarAdapter.setGroups(listDataHeader, listDataChild)
        sidebarView.sidebarAdapter.setSpannable(isSpannable)
        sidebarView.sidebarAdapter.notifyDataSetChanged()
        showSidebar()
    }

    /**
     * The saved unit reports a depth mismatch that has not been resolved since the last refresh.
     */
    fun isMinAppDepthMismatch(): Boolean {
        return (thisUnit as PivotController).isMinAppDepthMismatch && !isMinAppDepthEdit
    }

    /**
     * Depth mismatch on the saved unit while depth is the value being edited.
     */
    private fun minAppDepthMismatch(): Boolean {
        return if (hasMinAppDepthMismatch() && selectToEdit() === selectValue.MIN_APP_DEPTH) {
            true
        } else false
    }

    /**
     * Mismatch flag on the saved unit; false for non-pivots.
     */
    private fun hasMinAppDepthMismatch(): Boolean {
        return if (thisUnit is PivotController && (thisUnit as PivotController).isMinAppDepthMismatch) {
            true
        } else false
    }
    /**
     * Mismatch flag on the edited unit; false for non-pivots.
     */
    private fun hasTempMinAppDepthMismatch(): Boolean {
        return if (tempUnit is PivotController && (tempUnit as PivotController).isMinAppDepthMismatch) {
            true
        } else false
    }
    /**
     * Looks up MIN_APP_DEPTH in resolveMistmatchType; an absent key gives false.
     */
    val isMinAppDepthEdit: Boolean
        get() {
            for ((key, value) in resolveMistmatchType) {
                if (key === PanelMismatchPopupType.MIN_APP_DEPTH) {
                    return value
                }
            }
            return false
        }

    /**
     * Looks up MIN_APP_DEPTH in reviewMistmatchType; an absent key gives false.
     */
    val isMinAppDepthReviewEdit: Boolean
        get() {
            for ((key, value) in reviewMistmatchType) {
                if (key === PanelMismatchPopupType.MIN_APP_DEPTH) {
                    return value
                }
            }
            return false
        }
    /**
     * IconLink's isFlowRateActive flag; false for other units.
     */
    val isFlowRateDismissed: Boolean
        get() = if (tempUnit is IconLink) {
            (tempUnit as IconLink).isFlowRateActive
        } else false

    /**
     * Saved flow-rate mismatch not yet resolved; it makes the flow-rate row a text field.
     */
    val isFlowRateMismatch: Boolean
        get() = if (hasFlowRateMismatch() && !isFlowRateEdit) {
            true
        } else false

    /**
     * Mismatch flag on the saved unit; false for non-pivots.
     */
    private fun hasFlowRateMismatch(): Boolean {
        return if (thisUnit is PivotController && (thisUnit as PivotController).isFlowRateMismatch) {
            true
        } else false
    }

    /**
     * Mismatch flag on the edited unit; false for non-pivots.
     */
    private fun hasTempFlowRateMismatch(): Boolean {
        return if (tempUnit is PivotController && (tempUnit as PivotController).isFlowRateMismatch) {
            true
        } else false
    }


    /**
     * Saved flow-rate mismatch while flow rate is the edited value; non-IconLink units use
     * FLOW_RATE from selectToEdit.
     */
    private fun flowRateMismatch(): Boolean {
        return if (hasFlowRateMismatch() && selectToEdit() === selectValue.FLOW_RATE) {
            true
        } else false
    }

    /**
     * Looks up FLOW_RATE in resolveMistmatchType; an absent key gives false.
     */
    val isFlowRateEdit: Boolean
        get() {
            for ((key, value) in resolveMistmatchType) {
                if (key == RenraRenApplication.PanelMismatchPopupType.FLOW_RATE) {
                    return value
                }
            }
            return false
        }

    /**
     * Looks up FLOW_RATE in reviewMistmatchType; an absent key gives false.
     */
    val isFlowRateReviewEdit: Boolean
        get() {
            for ((key, value) in reviewMistmatchType) {
                if (key == RenraRenApplication.PanelMismatchPopupType.FLOW_RATE) {
                    return value
                }
            }
            return false
        }
    // fullRunTimeMismatch
    val isFullRunTimeMismatch: Boolean
        get() = hasFullRunTimeMismatch && !isFullRunTimeEdit && !isFullRunTimeDismissed

    /**
     * Full run time mismatch reported by the saved unit, which feeds the resolve label through
     * isFullRunTimeMismatch.
     */
    private val hasFullRunTimeMismatch: Boolean
        get() = thisUnit is PivotController &&
                (thisUnit as PivotController).isFullRunTimeMismatch

    /**
     * Full run time mismatch reported by the edited unit.
     */
    private val isTempFullRunTimeActive: Boolean
        get() = tempUnit is PivotController &&
                (tempUnit as PivotController).isFullRunTimeMismatch

    /**
     * Looks up FULL_RUN_TIME in resolveMistmatchType; an absent key gives false.
     */
    val isFullRunTimeEdit: Boolean
        get() {
            for ((key, value) in resolveMistmatchType) {
                if (key == RenraRenApplication.PanelMismatchPopupType.FULL_RUN_TIME) {
                    return value
                }
            }
            return false
        }

    /**
     * Looks up FULL_RUN_TIME in reviewMistmatchType; an absent key gives false.
     */
    val isFullRunTimeReviewEdit: Boolean
        get() {
            for ((key, value) in reviewMistmatchType) {
                if (key == RenraRenApplication.PanelMismatchPopupType.FULL_RUN_TIME) {
                    return value
                }
            }
            return false
        }

    /**
     * IconLink's full-run-time active flag; false for other units.
     */
    val isFullRunTimeDismissed: Boolean
        get() = tempUnit is IconLink && (tempUnit as IconLink).isFullRunTimeActive()


     /**
      * Resolve-label condition for flow rate: flow rate is the edited value, the mismatch is
      * unresolved and not active.
      */
     private val isFlowRateMismatched: Boolean
        get() = selectToEdit() == RenraRenApplication.selectValue.FLOW_RATE && isFlowRateMismatch && !isFlowRateDismissed

    /**
     * Resolve-label condition for depth, using the same active flag as flow rate.
     */
    private val isMinAppDepthMismatched: Boolean
        get() = selectToEdit() == RenraRenApplication.selectValue.MIN_APP_DEPTH && isMinAppDepthMismatch() && !isFlowRateDismissed

    // panel sync functions
    private fun defaultFlowRateOrMinDepth() {
        // Restores the derived value from the saved unit when the edited input is back at its
        // saved value. With depth selected, flow rate is copied back; otherwise depth is. MAD is
        // then removed from panel sync.
        val thisCommander = thisUnit as PivotController
        val tempCommander = tempUnit as CommanderVP
        // The value copied back is the derived one, not the one just typed.
        if (tempCommander.selectValueToEdit == RenraRenApplication.selectValue.MIN_APP_DEPTH) {
            tempCommander.flowRate = thisCommander.flowRate
        } else {
            tempCommander.minAppDepth = thisCommander.minAppDepth
        }
        // With the derived value restored, MAD no longer needs syncing.
        removePanelSyncSelection(RenraRenApplication.SelectedPanelSync.MAD)
    }

    private fun calculateFlowRateOrMinDepth() {
        // Recomputes the derived value from the edited input: depth selected uses
        // calculateFlowRate, otherwise calculateMinAppDepth. The MAD flag is then updated.
        val tempCommander = tempUnit as CommanderVP
        if (tempCommander.selectValueToEdit == RenraRenApplication.selectValue.MIN_APP_DEPTH) {
            tempCommander.flowRate = tempCommander.calculateFlowRate()
        } else {
            tempCommander.minAppDepth = tempCommander.calculateMinAppDepth()
        }
        // The MAD decision depends on the value just computed.
        updatePanelSyncSelection()
    }

    // Marks MAD for panel sync when the derived value differs from the saved unit
    private fun updatePanelSyncSelection() {
        // MAD is added only when the saved unit has no panel mismatch and the corresponding
        // resolution was not recorded; equal values remove it. For example, with depth selected, a
        // recomputed flow rate of 480 against a saved 500 adds MAD unless a mismatch is involved.
        val tempCommander = tempUnit as CommanderVP
        val thisCommander = thisUnit as CommanderVP
        // With depth selected, the derived flow rate is compared; otherwise the derived depth.
        if (tempCommander.selectValueToEdit == RenraRenApplication.selectValue.MIN_APP_DEPTH) {
            if (thisCommander.flowRate != tempCommander.flowRate) {
                if (!(thisCommander.isPanelMismatch || isFlowRateEdit)) addPanelSyncSelection(
                    RenraRenApplication.SelectedPanelSync.MAD
                )
            } else removePanelSyncSelection(RenraRenApplication.SelectedPanelSync.MAD)
        } else {
            if (thisCommander.minAppDepth != tempCommander.minAppDepth) {
                if (!(thisCommander.isPanelMismatch || isMinAppDepthEdit)) addPanelSyncSelection(
                    RenraRenApplication.SelectedPanelSync.MAD
                )
            } else removePanelSyncSelection(RenraRenApplication.SelectedPanelSync.MAD)
        }
    }

    /**
     * Creates selectedPanelSyncItems on first use, then appends "FRT" for FRT or the value's
     * context string otherwise, guarded by isFRT and isMAD.
     */
    private fun addPanelSyncSelection(value: RenraRenApplication.SelectedPanelSync) {
        val tempCommander = tempUnit as PivotController
        // The null check lets the isFRT and isMAD getters read the list afterwards.
        if (tempCommander.selectedPanelSyncItems == null) {
            tempCommander.selectedPanelSyncItems = ArrayList()
        }
        if (value == RenraRenApplication.SelectedPanelSync.FRT && !isFRT) tempCommander.selectedPanelSyncItems.add(
            "FRT"
        ) else if (!isMAD) tempCommander.selectedPanelSyncItems.add(
            value.toString(
                activity as Context?
            )
        )
    }

    /**
     * Does nothing when the list was never created, and otherwise removes "FRT" or the value's
     * context string under the same guards.
     */
    private fun removePanelSyncSelection(value: RenraRenApplication.SelectedPanelSync) {
        val tempCommander = tempUnit as PivotController
        if (tempCommander.selectedPanelSyncItems == null) return
        if (value == RenraRenApplication.SelectedPanelSync.FRT && isFRT) tempCommander.selectedPanelSyncItems.remove(
            "FRT"
        ) else if (isMAD) tempCommander.selectedPanelSyncItems.remove(value.toString(activity as Context?))
    }

    /**
     * Reads the list without a null check, so the list must already exist; both callers ensure
     * that first.
     */
    private val isFRT: Boolean
        get() = (tempUnit as PivotController).selectedPanelSyncItems.contains("FRT")

    /**
     * Tests for the literal "MAD" entry.
     */
    private val isMAD: Boolean
        get() = (tempUnit as PivotController).selectedPanelSyncItems.contains("MAD")


    /**
     * True if any of the three range checks fails: full run time above 14400.00, derived depth
     * above 1, or derived flow rate below 0.
     */
    fun inValidValue(): Boolean {
        return isFullRunTimeNotInRange || isFlowRateNotInRange || isMinDepthNotInRange
    }

    // Range checks for the values entered on the temp unit
    val isFullRunTimeNotInRange: Boolean
        get() = tempUnit.isPivotController() && (tempUnit as PivotController).fullRunTime > 14400.00

    /**
     * Depth above 1 is out of range only while flow rate is the edited value.
     */
    val isMinDepthNotInRange: Boolean
        get() = tempUnit.isPivotController() && selectToEdit() == RenraRenApplication.selectValue.FLOW_RATE && (tempUnit as PivotController).minAppDepth > 1

    /**
     * A negative flow rate is out of range only while depth is the edited value.
     */
    val isFlowRateNotInRange: Boolean
        get() = tempUnit.isPivotController() && selectToEdit() == RenraRenApplication.selectValue.MIN_APP_DEPTH && (tempUnit as PivotController).flowRate < 0

    // Value the user edits; the other one is derived from it
    fun selectToEdit() :RenraRenApplication.selectValue {
        // Non-IconLink units report FLOW_RATE, so for them isMinDepthNotInRange can fire and
        // isFlowRateNotInRange cannot.
        return if (tempUnit.isIconLink()) {
            val commanderVP: CommanderVP = tempUnit as CommanderVP
            commanderVP.selectValueToEdit
        } else {
            RenraRenApplication.selectValue.FLOW_RATE
        }
    }

    /**
     * Opens the resolve-weight alert for the serial unit; its listener leads back to this
     * fragment.
     */
    override fun onItemClickEvent() {
        Utils.showResolveWeightAlert(context, tempUnit as SerialUnit, configAdapter?.onClickListner)
    }

    /**
     * Listener callback that rebuilds the rows after an alert changes tempUnit.
     */
    override fun onClickEvent() {
        updateConfigAdapter()
    }

    /**
     * Maps true to 1 and false to 0 for the kOpt value.
     */
    private fun booleanToInt(b: Boolean): Int {
        return if (b) 1 else 0
    }

    /**
     * Weights are complete only when they add up to exactly 100, so 99 and 101 both fail.
     */
    fun hasTotalWeight(sum: Int): Boolean {
        return sum == 100
    }

}
