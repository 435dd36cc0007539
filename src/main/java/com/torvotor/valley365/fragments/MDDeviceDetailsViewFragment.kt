/*
 * Shows machine diagnostics for the current unit across four fixed tabs (safety alignment, tire
 * pressure, motor gearbox, water application), with a per-tower info list, a bottom sheet for
 * picking a tower location, and a help sidebar. onCreateView caches the unit, may pick the
 * starting tab from an intent extra, binds views and builds the tab bar, then posts a background
 * download request. The result comes back only as a local broadcast, and the receiver for it is
 * registered between onStart and onStop; a successful result builds the list adapters. After that,
 * tab clicks and tower picks change currentSegment and currentSelectedTowerNumber. Each view
 * update re-queries thisIconLink with those two values, so both must be set before the views are
 * refreshed.
 */
package com.torvotor.valley365.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.MDDeviceInfoListAdapter
import com.torvotor.valley365.adapters.MDDeviceTowersLocListAdapter
import com.torvotor.valley365.dataobjects.MDDeviceTowerLocInfoModel
import com.torvotor.valley365.listners.OnItemClickListener
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.views.ButtonBarView
import com.torvotor.valley365.views.HelpSidebarView
import com.torvotor.valley365.views.NoContentAvailableView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.IconLink
import net.renraren.wagnetmobile.dataobjects.JSONParser
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.MDDeviceTabsSegmentType
import net.renraren.wagnetmobile.utilities.AppCenterUtility
import net.renraren.wagnetmobile.views.LoadingBarView

/**
 * Acts as the tower list's click listener, receiving tower picks through onItemInputOptionsClick.
 * Once initAdapters has run, it also listens to layout changes of the main list so it can restyle
 * the tower-location panel.
 */
class MDDeviceDetailsViewFragment : Fragment(), OnItemClickListener,
    View.OnLayoutChangeListener {
    /**
     * Overlay shown behind the help sidebar. showSidebar fades it to 0.6 alpha, and tapping it
     * closes the sidebar.
     */
    lateinit var blockingButton: Button
    private var helpImageView: ImageView? = null
    private var listButtonView: ButtonBarView? = null
    private var titleLabel: TextView? = null

    private var mdDeviceListViewRL: RelativeLayout? = null
    private var mdDeviceTowerLocFL: FrameLayout? = null
    private lateinit var mdDeviceTowerLocSheetLL: LinearLayout
    private lateinit var bottomTowerLocBtnLayout: FrameLayout

    private lateinit var sidebarView: HelpSidebarView

    /**
     * Assigned in updateUnit from the activity's application context.
     */
    var thisApp: RenraRenApplication? = null

    /**
     * The same object as thisUnit when the unit is a pivot controller, otherwise null. Almost
     * every data method dereferences it with !!, so they all require a pivot-controller unit.
     */
    private var thisIconLink: IconLink? = null
    var thisUnit: Unit? = null

    private var mdDeviceInfoListAdapter: MDDeviceInfoListAdapter? = null
    private var mdDeviceListView: RecyclerView? = null
    private var mdDeviceTowersLocListAdapter: MDDeviceTowersLocListAdapter? = null
    private var mdDeviceTowerLocListView: RecyclerView? = null
    private lateinit var towerLocationNotConfigTv: TextView
    private lateinit var towerLocationNotConfigImageView: ImageView

    private lateinit var towerLocationTv: TextView
    private lateinit var towerLocationNotConfigLayout: LinearLayout


    /**
     * Empty until setupView fills it. Its index order is the order of the tab bar buttons.
     */
    private var supportedTabs = ArrayList<MDDeviceTabsSegmentType>()
    /**
     * Alignment is the default tab. getIntentInfoForDynamicNavSelectedSegment may replace it
     * before the views are built.
     */
    private var currentSegment = MDDeviceTabsSegmentType.MD_DEVICE_TAB_SAFETY_ALIGNMENT
    /**
     * Stays -1 until the first successful download sets it, either to 1 or to the tower chosen by
     * dynamic navigation. A tower pick from the bottom sheet also sets it. It is matched against
     * towerLocationId when tab or tower data is fetched.
     */
    var currentSelectedTowerNumber = -1
    /**
     * Must be assigned through setupTowerLocationTitle before setupView reads it, otherwise
     * accessing the lateinit property throws.
     */
    lateinit var selectedTowerLocationTitle: String

    private lateinit var towerLocationCloseImageView: ImageView
    lateinit var noContentAvailableView: NoContentAvailableView
    lateinit var loadingBarView: LoadingBarView

    /**
     * True only when the launching intent carried a segment map. The first successful download
     * then lands on a specific tower and clears the flag.
     */
    private var isDynamicNavigationRequired = false;

    private val _tag = MDDeviceDetailsViewFragment::class.java.simpleName

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        val thisView = inflater.inflate(
            R.layout.fragment_md_device_details_view,
            container, false
        )
        // Order matters here: the unit and the starting segment are resolved before the views are
        // bound, and views are bound before any listener or title is set on them.
        updateUnit()
        getIntentInfoForDynamicNavSelectedSegment()
        initViews(thisView)
        initLoadingView(thisView)
        initCenterInfoStatusView(thisView)
        // Asked once the screen has started: the answer's broadcast reaches only the receiver that onStart registers.
        thisView.post { refreshMDeviceDetailsDataApiCall() }
        // Wires only the static controls. The tab button handlers are attached later in setupView,
        // once the buttons exist.
        setupUserActions()
        // Sets the label to the tower_title string followed by " 1", matching the tower 1 that a
        // plain download selects. This call must come before setupView, which reads
        // selectedTowerLocationTitle.
        setupTowerLocationTitle(requireActivity().getString(R.string.tower_title) + " 1")
        // Builds the tab bar and selects currentSegment, which may already come from the intent
        // extra. The data lists stay empty until the download broadcast arrives.
        setupView()


        return thisView
    }

    /**
     * Logs a page navigation event, then caches the application and its current unit. It keeps an
     * IconLink view of the unit only for pivot controllers.
     */
    fun updateUnit() {
        // This cast throws if the application object is not a RenraRenApplication.
        thisApp = requireActivity().applicationContext as RenraRenApplication //this app
        AppCenterUtility.logEvent(
            JSONParser.thisApp,
            getString(R.string.kPageNavigation),
            getString(R.string.machine_diagnostics_title)
        )
        // The !! cannot fail here because thisApp was assigned just above.
        thisUnit = thisApp!!.currentUnit
        // A unit that is missing or not a pivot controller leaves thisIconLink null.
        if (thisUnit != null && thisUnit!!.isPivotController) {
            thisIconLink = thisUnit as IconLink?
            return
        }
        thisIconLink = null
    }

    /**
     * Only an extras bundle containing "SELECTED_SEGMENT_INFO_MAP" turns dynamic navigation on. A
     * bundle without it, or no extras at all, turns it off. If the fragment has no activity, the
     * flag is left untouched.
     */
    private fun getIntentInfoForDynamicNavSelectedSegment() {
        if (activity != null) {
            requireActivity().intent.extras?.let {
                if (it.containsKey("SELECTED_SEGMENT_INFO_MAP")) {
                    isDynamicNavigationRequired = true
                    // The extra is cast without checking to a String-to-String map, so an extra of
                    // another shape throws here.
                    @Suppress("UNCHECKED_CAST")
                    val tabInfoMap =
                        requireActivity().intent.getSerializableExtra("SELECTED_SEGMENT_INFO_MAP") as HashMap<String, String>
                    // Compares the map's "text" entry with the localized tab titles. A missing
                    // entry throws on the cast to a non-null String. Text that matches no title
                    // keeps the default segment, but dynamic navigation still stays on.
                    when (tabInfoMap["text"] as String) {
                        requireActivity().resources.getString(R.string.alignment_title) -> currentSegment =
                            MDDeviceTabsSegmentType.MD_DEVICE_TAB_SAFETY_ALIGNMENT
                        requireActivity().resources.getString(R.string.xtec_title) -> currentSegment =
                            MDDeviceTabsSegmentType.MD_DEVICE_TAB_MOTOR_GEARBOX
                        requireActivity().resources.getString(R.string.tire_pressure_title) -> currentSegment =
                            MDDeviceTabsSegmentType.MD_DEVICE_TAB_TIRE_PRESSURE
                        requireActivity().resources.getString(R.string.water_application_title) -> currentSegment =
                            MDDeviceTabsSegmentType.MD_DEVICE_TAB_WATER_APPLICATION
                    }
                    // Returning here skips the reset below, so the flag stays true.
                    return
                }
            }
            isDynamicNavigationRequired = false
        }
    }

    /**
     * Every view used later is bound here. Most are held as non-null or lateinit properties, so
     * this must run before setupUserActions, setupTowerLocationTitle and setupView.
     */
    fun initViews(thisView: View) {
        listButtonView = thisView.findViewById<View>(R.id.list_button_view) as ButtonBarView
        titleLabel = thisView.findViewById(R.id.title_label)
        helpImageView = thisView.findViewById(R.id.help_image_view)
        mdDeviceListViewRL = thisView.findViewById(R.id.md_details_recycler_view_ll)
        mdDeviceTowerLocFL = thisView.findViewById(R.id.tower_location_frame_layout)
        mdDeviceTowerLocSheetLL = thisView.findViewById(R.id.bottom_tower_location_sheet_ll)
        bottomTowerLocBtnLayout = thisView.findViewById(R.id.bottom_btn_ll)
        mdDeviceListView = thisView.findViewById(R.id.md_details_recycler_view)
        mdDeviceTowerLocListView = thisView.findViewById(R.id.towers_location_rv)
        towerLocationCloseImageView = thisView.findViewById(R.id.tower_location_close_image_view)
        sidebarView = thisView.findViewById(R.id.sidebar_view)
        blockingButton = thisView.findViewById(R.id.blocking_button)

        towerLocationTv = thisView.findViewById(R.id.tower_location_tv)
        towerLocationNotConfigLayout = thisView.findViewById(R.id.tower_location_not_config_layout)
        towerLocationNotConfigImageView = thisView.findViewById(R.id.tower_location_not_config_image)
        towerLocationNotConfigTv = thisView.findViewById(R.id.tower_location_not_config_title)
    }


    /**
     * Opening the bottom sheet and closing it are split across two controls: the button bar opens
     * it and the close icon hides it.
     */
    private fun setupUserActions() {
        helpImageView!!.setOnClickListener { showSidebar() }
        blockingButton.setOnClickListener { hideSidebar() }
        bottomTowerLocBtnLayout.setOnClickListener { showTowerLocationsBottomSheet() }
        towerLocationCloseImageView.setOnClickListener { hideTowerLocationsBottomSheet() }
    }

    /**
     * Called only from the download receiver after a successful result. The main list is loaded
     * with the data for currentSegment and currentSelectedTowerNumber. The tower list is loaded
     * with the segment's tower locations, and this fragment is registered as its click listener.
     * Finally updateTabTowerInfoUI decides whether the info list or the not-configured message is
     * shown.
     */
    fun initAdapters() {
        //MAIN LIST
        //check the current data set
        mdDeviceListView!!.layoutManager =
            LinearLayoutManager(requireActivity())
        mdDeviceInfoListAdapter = MDDeviceInfoListAdapter(
            requireActivity()
        )
        mdDeviceInfoListAdapter!!.setGroups(
            thisIconLink!!.getMDSelectedSegmentTabData(
                currentSegment,
                currentSelectedTowerNumber
            )
        )
        mdDeviceListView!!.adapter = mdDeviceInfoListAdapter
        mdDeviceInfoListAdapter!!.notifyDataSetChanged()
        // From here on, every layout of the main list calls onLayoutChange to restyle the tower
        // panel.
        mdDeviceListView!!.addOnLayoutChangeListener(this)
        //bottom sheet adapter
        mdDeviceTowerLocListView!!.layoutManager = LinearLayoutManager(requireActivity())
        mdDeviceTowersLocListAdapter =
            MDDeviceTowersLocListAdapter(
                requireActivity(),
                this
            )
        //check for the existing list of data
        if (thisIconLink!!.getMDSelectedSegmentTowerLocationsData(currentSegment) != null && thisIconLink!!.getMDSelectedSegmentTowerLocationsData(
                currentSegment
            ).size > 0
        ) {
            mdDeviceTowersLocListAdapter!!.setGroups(
                thisIconLink!!.getMDSelectedSegmentTowerLocationsData(
                    currentSegment
                )
            )
        }
        mdDeviceTowersLocListAdapter!!.onItemClickListener = this
        mdDeviceTowerLocListView!!.adapter = mdDeviceTowersLocListAdapter
        mdDeviceTowersLocListAdapter!!.notifyDataSetChanged()
        // Syncs the tab selection and the info/not-configured choice for the tower picked just
        // before this call.
        updateTabTowerInfoUI()
    }


    /**
     * Logs the action, then swaps the opener bar for the sheet so only one of the two is visible
     * at a time.
     */
    private fun showTowerLocationsBottomSheet() {
        AppCenterUtility.logEvent(
            JSONParser.thisApp,
            getString(R.string.machine_diagnostics_title),
            "Tower & Panel location"
        )
        bottomTowerLocBtnLayout.visibility = View.GONE
        mdDeviceTowerLocSheetLL.visibility = View.VISIBLE
    }

    /**
     * Reverse of showTowerLocationsBottomSheet. It is also called on every tab change and tower
     * pick, so the sheet always closes after a choice.
     */
    private fun hideTowerLocationsBottomSheet() {
        bottomTowerLocBtnLayout.visibility = View.VISIBLE
        mdDeviceTowerLocSheetLL.visibility = View.GONE
    }

    /**
     * Rebuilds the help content on each opening, so it always matches the tab selected at that
     * moment. The overlay then fades in from 0 to 0.6 alpha over 150 ms.
     */
    fun showSidebar() {
        setupHelpBarInfoList()
        sidebarView.show()
        blockingButton.alpha = 0f
        blockingButton.visibility = View.VISIBLE
        blockingButton.animate().alpha(.6f).setDuration(150)
    }

    /**
     * Builds a single help group, keyed by the localized name of the current segment, with a text
     * list and an icon list. In every branch the text list holds two more entries than the icon
     * list: tire pressure adds 10 strings and 8 icons, alignment 6 and 4, motor gearbox and water
     * application 5 and 3 each. How the texts and icons are paired is up to setGroupsWithIcon.
     */
    private fun setupHelpBarInfoList() {
        AppCenterUtility.logEvent(
            JSONParser.thisApp,
            getString(R.string.machine_diagnostics_title),
            "Help Action Drawer"
        )
        val infoListLabels = ArrayList<String>()
        val outputOptionsMap = HashMap<String, ArrayList<String>>()
        val outputOptionImagesMap = HashMap<String, ArrayList<Int>>()
        val outputTemp = ArrayList<String>()
        val outputImages = ArrayList<Int>()
        infoListLabels.add(currentSegment.toString(requireActivity()))
        when (currentSegment) {
            MDDeviceTabsSegmentType.MD_DEVICE_TAB_SAFETY_ALIGNMENT -> {
                outputTemp.add(getString(R.string.help_safety_alignment_description))
                outputTemp.add(getString(R.string.safety_alignment_all_good))
                outputImages.add(R.drawable.success)
                outputTemp.add(getString(R.string.safety_alignment_fault_help_text))
                outputImages.add(R.drawable.info_faults)
                outputTemp.add(getString(R.string.safety_alignment_warning_help_text))
                outputImages.add(R.drawable.info_warnings)
                outputTemp.add(getString(R.string.safety_alignment_nodata_help_text))
                outputImages.add(R.drawable.status_no_data)
                outputTemp.add(getString(R.string.safety_alignment_current_view))
            }
            MDDeviceTabsSegmentType.MD_DEVICE_TAB_TIRE_PRESSURE -> {
                outputTemp.add(getString(R.string.help_tire_pressure_description))
                outputImages.add(R.drawable.success)
                outputTemp.add(getString(R.string.help_tire_pressure_all_good))
                outputImages.add(R.drawable.info_faults)
                outputTemp.add(getString(R.string.help_tire_pressure_below_pressure_value))
                outputImages.add(R.drawable.info_warnings)
                outputTemp.add(getString(R.string.help_tire_pressure_below_nominal))
                outputImages.add(R.drawable.status_low_battery)
                outputTemp.add(getString(R.string.help_tire_pressure_battery_low))
                outputImages.add(R.drawable.status_old_data)
                outputTemp.add(getString(R.string.help_tire_pressure_updated_pressure))
                outputImages.add(R.drawable.status_not_configured)
                outputTemp.add(getString(R.string.help_tire_pressure_not_configured))
                outputImages.add(R.drawable.status_no_data)
                outputTemp.add(getString(R.string.help_tire_pressure_no_symbol))
                outputImages.add(R.drawable.ic_waiting_for_data)
                outputTemp.add(getString(R.string.help_tire_pressure_waiting_for_data))
                outputTemp.add(getString(R.string.help_tire_pressure_current_view))
            }
            MDDeviceTabsSegmentType.MD_DEVICE_TAB_MOTOR_GEARBOX -> {
                outputTemp.add(getString(R.string.help_motor_gearbox_description))
                outputImages.add(R.drawable.success)
                outputTemp.add(getString(R.string.help_motor_gearbox_all_good))
                outputTemp.add(getString(R.string.help_help_motor_gearbox_warning))
                outputImages.add(R.drawable.info_warnings)
                outputImages.add(R.drawable.info_faults)
                outputTemp.add(getString(R.string.help_motor_gearbox_drive_fault))
                outputTemp.add(getString(R.string.help_motor_gearbox_current_view))
            }
            MDDeviceTabsSegmentType.MD_DEVICE_TAB_WATER_APPLICATION -> {
                outputTemp.add(getString(R.string.help_water_app_description))
                outputImages.add(R.drawable.success)
                outputTemp.add(getString(R.string.help_water_app_all_good))
                outputTemp.add(getString(R.string.help_water_app_warning))
                outputImages.add(R.drawable.info_warnings)
                outputImages.add(R.drawable.info_faults)
                outputTemp.add(getString(R.string.help_water_app_fault))
                outputTemp.add(getString(R.string.help_water_app_current_view))
            }

            else -> {}
        }
        // The same label is the key into both maps, so the adapter can find the texts and icons
        // for the single group.
        outputOptionsMap[infoListLabels[0]] = outputTemp
        outputOptionImagesMap[infoListLabels[0]] = outputImages
        sidebarView.sidebarAdapter.setGroupsWithIcon(
            infoListLabels,
            outputOptionsMap,
            outputOptionImagesMap
        )
        sidebarView.sidebarAdapter.notifyDataSetChanged()
    }

    fun hideSidebar() {
        sidebarView.dismiss(0)
    }

    /**
     * Updates the title and the tab selection but does not reload the lists. Data is refreshed
     * only by initAdapters or updateTabTowerInfoUI.
     */
    fun navigateSpecificTab(currentTab: MDDeviceTabsSegmentType) {
        titleLabel!!.text = currentTab.toString(requireActivity())
        currentSegment = currentTab
        setCurrentSegment(currentSegment)
    }

    /**
     * Looks up the button position from supportedTabs, so the result depends on setupView having
     * filled that list. Only an upper bound is checked: an index at or beyond numButtons is
     * skipped.
     */
    private fun setCurrentSegment(segment: MDDeviceTabsSegmentType) {
        currentSegment = segment
        val segmentIndex = supportedTabs.lastIndexOf(currentSegment)
        if (segmentIndex < listButtonView!!.numButtons) {
            listButtonView!!.selectButtonAtIndex(segmentIndex)
        }
    }

    /**
     * The fixed order 0 alignment, 1 tire pressure, 2 motor gearbox, 3 water application must
     * match the hard-coded indices in updateTabTowerInfoUI.
     */
    fun getMDDeviceViewTabs(): ArrayList<MDDeviceTabsSegmentType> {
        val tabTypes = ArrayList<MDDeviceTabsSegmentType>()
        tabTypes.add(MDDeviceTabsSegmentType.MD_DEVICE_TAB_SAFETY_ALIGNMENT)
        tabTypes.add(MDDeviceTabsSegmentType.MD_DEVICE_TAB_TIRE_PRESSURE)
        tabTypes.add(MDDeviceTabsSegmentType.MD_DEVICE_TAB_MOTOR_GEARBOX)
        tabTypes.add(MDDeviceTabsSegmentType.MD_DEVICE_TAB_WATER_APPLICATION)
        return tabTypes
    }

    /**
     * Maps each tab type to its normal drawable. A type with no case keeps imageId 0 and is
     * dropped, so the list can be shorter than types. For the four standard tabs it returns four
     * ids in tab order.
     */
    fun getListButtonImages(types: ArrayList<MDDeviceTabsSegmentType>): ArrayList<Int> {
        val imgList = ArrayList<Int>()
        for (i in types.indices) {
            val thisTabType = types[i]
            var imageId = 0
            when (thisTabType) {
                MDDeviceTabsSegmentType.MD_DEVICE_TAB_SAFETY_ALIGNMENT -> imageId =
                    R.drawable.tab_alignment
                MDDeviceTabsSegmentType.MD_DEVICE_TAB_TIRE_PRESSURE -> imageId =
                    R.drawable.tab_tire
                MDDeviceTabsSegmentType.MD_DEVICE_TAB_MOTOR_GEARBOX -> imageId =
                    R.drawable.tab_motor_gearbox
                MDDeviceTabsSegmentType.MD_DEVICE_TAB_WATER_APPLICATION -> imageId =
                    R.drawable.tab_water_app

                else -> {}
            }
            if (imageId > 0) {
                imgList.add(imageId)
            }
        }
        return imgList
    }

    /**
     * Same mapping as getListButtonImages but with the selected-state drawables. Both lists are
     * built from the same types in the same order, so their positions line up.
     */
    fun getListButtonSelectedImages(types: ArrayList<MDDeviceTabsSegmentType>): ArrayList<Int> {
        val imgList = ArrayList<Int>()
        for (i in types.indices) {
            val thisTabType = types[i]
            var imageId = 0
            when (thisTabType) {
                MDDeviceTabsSegmentType.MD_DEVICE_TAB_SAFETY_ALIGNMENT -> imageId =
                    R.drawable.tab_alignment_active
                MDDeviceTabsSegmentType.MD_DEVICE_TAB_TIRE_PRESSURE -> imageId =
                    R.drawable.tab_tire_active
                MDDeviceTabsSegmentType.MD_DEVICE_TAB_MOTOR_GEARBOX -> imageId =
                    R.drawable.tab_motor_gearbox_active
                MDDeviceTabsSegmentType.MD_DEVICE_TAB_WATER_APPLICATION -> imageId =
                    R.drawable.tab_water_app_active

                else -> {}
            }
            if (imageId > 0) {
                imgList.add(imageId)
            }
        }
        return imgList
    }

    /**
     * Attaches a click handler to each button that has a matching entry in supportedTabs. Every
     * handler sets the title and currentSegment, then calls updateTabTowerInfoUI. That method
     * calls setCurrentSegment itself, so all four tabs end with the same selection even though
     * only two handlers call setCurrentSegment directly.
     */
    fun setListButtonActions() {
        for (i in 0 until listButtonView!!.numButtons) {
            if (i < supportedTabs.size) {
                val button = listButtonView!!.getButtonAtIndex(i)!!
                val currentTab = supportedTabs[i]
                when (currentTab) {
                    MDDeviceTabsSegmentType.MD_DEVICE_TAB_SAFETY_ALIGNMENT -> button.setOnClickListener {
                        titleLabel!!.text =
                            MDDeviceTabsSegmentType.MD_DEVICE_TAB_SAFETY_ALIGNMENT.toString(
                                requireActivity()
                            )
                        currentSegment =
                            MDDeviceTabsSegmentType.MD_DEVICE_TAB_SAFETY_ALIGNMENT
                        updateTabTowerInfoUI()
                    }

                    MDDeviceTabsSegmentType.MD_DEVICE_TAB_TIRE_PRESSURE -> button.setOnClickListener {
                        titleLabel!!.text =
                            MDDeviceTabsSegmentType.MD_DEVICE_TAB_TIRE_PRESSURE.toString(
                                requireActivity()
                            )
                        currentSegment = MDDeviceTabsSegmentType.MD_DEVICE_TAB_TIRE_PRESSURE
                        updateTabTowerInfoUI()
                    }

                    MDDeviceTabsSegmentType.MD_DEVICE_TAB_MOTOR_GEARBOX -> button.setOnClickListener {
                        titleLabel!!.text =
                            MDDeviceTabsSegmentType.MD_DEVICE_TAB_MOTOR_GEARBOX.toString(
                                requireActivity()
                            )
                        currentSegment = MDDeviceTabsSegmentType.MD_DEVICE_TAB_MOTOR_GEARBOX
                        setCurrentSegment(currentSegment)
                        updateTabTowerInfoUI()
                    }

                    MDDeviceTabsSegmentType.MD_DEVICE_TAB_WATER_APPLICATION -> button.setOnClickListener {
                        titleLabel!!.text =
                            MDDeviceTabsSegmentType.MD_DEVICE_TAB_WATER_APPLICATION.toString(
                                requireActivity()
                            )
                        currentSegment = MDDeviceTabsSegmentType.MD_DEVICE_TAB_WATER_APPLICATION
                        setCurrentSegment(currentSegment)
                        updateTabTowerInfoUI()
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Maps the segment to a fixed button index, closes the tower sheet and re-selects the tab. If
     * the segment has tower data, it also chooses between the info list and the not-configured
     * message for the current tower. For example, switching to tire pressure with tower 3 selected
     * shows the info list only if tower 3 appears in that tab's list with isTowerConfiguredWithMD
     * set. If the segment has no tower data, both views keep their previous visibility.
     */
    private fun updateTabTowerInfoUI() {
        var currentTabIndex = 0
        when (currentSegment) {
            MDDeviceTabsSegmentType.MD_DEVICE_TAB_TIRE_PRESSURE -> currentTabIndex = 1
            MDDeviceTabsSegmentType.MD_DEVICE_TAB_MOTOR_GEARBOX -> currentTabIndex = 2
            MDDeviceTabsSegmentType.MD_DEVICE_TAB_WATER_APPLICATION -> currentTabIndex = 3
            else -> {}
        }
        hideTowerLocationsBottomSheet()
        setCurrentSegment(currentSegment)
        //update tower info list as per selection
        var isTowerWithMdAvailable = false
        if (thisIconLink!!.getMDSelectedSegmentTowerLocationsData(currentSegment) != null && thisIconLink!!.getMDSelectedSegmentTowerLocationsData(
                currentSegment
            ).size > 0
        ) {
            //check for selected tower is present in new tabs list or not
            isTowerWithMdAvailable =
                thisIconLink!!.getMDSelectedSegmentTowerLocationsData(currentSegment)
                    .filter {
                        // compareTo returning 0 means the ids are equal.
                        it.towerLocationId.compareTo(currentSelectedTowerNumber) == 0
                                && it.isTowerConfiguredWithMD
                    }.isNotEmpty()

            if (isTowerWithMdAvailable) {
                showTowerInfoView()
            } else {
                showTowerNotConfigView()
            }
        }
        //check for the existing list of data
        if (thisIconLink!!.getMDSelectedSegmentTowerLocationsData(currentSegment) != null && thisIconLink!!.getMDSelectedSegmentTowerLocationsData(
                currentSegment
            ).size > 0
        ) {

            // The adapter is null until the first successful download, so tab clicks before that
            // point skip this refresh.
            if (mdDeviceTowersLocListAdapter != null) {
                mdDeviceTowersLocListAdapter!!.setGroups(
                    thisIconLink!!.getMDSelectedSegmentTowerLocationsData(
                        currentSegment
                    )
                )
                mdDeviceTowersLocListAdapter!!.notifyDataSetChanged()
            }
        }
        // Selects the button by fixed index as well as by the lookup in setCurrentSegment. The two
        // agree as long as getMDDeviceViewTabs keeps its order.
        listButtonView!!.selectButtonAtIndex(currentTabIndex)
    }

    fun setupView() {
        setupView(true)
    }

    /**
     * Passing false does nothing. With true, supportedTabs is built before the button actions and
     * the selection are set, because both read it.
     */
    fun setupView(loadDefaultSegment: Boolean) {
        if (!loadDefaultSegment) return
        setupTowerLocationTitle(selectedTowerLocationTitle)
        sidebarView.setActivity(requireActivity(), R.drawable.icon_md_helpbar, getString(R.string.machine_diagnostics_title))
        supportedTabs = getMDDeviceViewTabs()
        val btnImages = getListButtonImages(supportedTabs)
        val selectedBtnImages = getListButtonSelectedImages(supportedTabs)
        val buttonCount = supportedTabs.size
        // The button count has to be set before images and handlers are attached, because
        // setListButtonActions walks indices below numButtons.
        listButtonView!!.setButtons(buttonCount)
        listButtonView!!.setButtonImages(btnImages, selectedBtnImages)
        setListButtonActions()
        setCurrentSegment(currentSegment)
        // Sets the title label for the starting segment. setCurrentSegment has already selected
        // the button.
        navigateSpecificTab(currentSegment)
    }

    /**
     * Called by the tower list adapter when a tower is picked. resValue must be an
     * MDDeviceTowerLocInfoModel, and a null value throws on the !!. The group and child positions
     * and the key are not used.
     */
    override fun onItemInputOptionsClick(
        groupPosition: Int,
        childPosition: Int,
        resKey: String?,
        resValue: Any?,
    ) {
        hideTowerLocationsBottomSheet()
        val selectedTowerInfo = resValue as MDDeviceTowerLocInfoModel?
        setupTowerLocationTitle(selectedTowerInfo!!.towerLocationTitle)
        // The tower number is updated before either view is shown, because both query data by
        // currentSelectedTowerNumber.
        currentSelectedTowerNumber = selectedTowerInfo.towerLocationId
        if (selectedTowerInfo.isTowerConfiguredWithMD) {
            showTowerInfoView()
        } else {
            showTowerNotConfigView()
        }
    }

    /**
     * Does nothing before initAdapters has created the adapter. Otherwise it reloads the rows for
     * the current segment and tower, then hides the not-configured message in favour of the list.
     */
    private fun showTowerInfoView() {
        if (mdDeviceInfoListAdapter != null) {
            mdDeviceInfoListAdapter!!.setGroups(
                thisIconLink!!.getMDSelectedSegmentTabData(
                    currentSegment,
                    currentSelectedTowerNumber
                )
            )
            mdDeviceInfoListAdapter!!.notifyDataSetChanged()
            towerLocationNotConfigLayout.visibility = View.GONE
            mdDeviceListView!!.visibility = View.VISIBLE
        }
    }

    /**
     * Expects the message data as [message String, drawable resource Int]. An empty result keeps
     * the previous text and icon, but the message layout still replaces the list.
     */
    private fun showTowerNotConfigView() {
        mdDeviceTowerLocFL!!.setBackgroundColor(
            ContextCompat.getColor(requireContext(), R.color.widget_background_dark_gray)
        )
        val towerNotConfigErrorMsgData = thisIconLink!!.getMDTowerNotConfigErrorMsgData(
            currentSegment,
            currentSelectedTowerNumber
        )
        if (towerNotConfigErrorMsgData.isNotEmpty()) {
            towerLocationNotConfigTv.text = towerNotConfigErrorMsgData[0] as String
            towerLocationNotConfigImageView.setImageResource((towerNotConfigErrorMsgData[1] as Int))
        }
        towerLocationNotConfigLayout.visibility = View.VISIBLE
        mdDeviceListView!!.visibility = View.GONE

    }

    /**
     * Keeps the label and the field in step. setupView later re-applies the stored field.
     */
    fun setupTowerLocationTitle(selectedTowerLocationTitle: String) {
        towerLocationTv.text = selectedTowerLocationTitle
        this.selectedTowerLocationTitle = selectedTowerLocationTitle
    }


    /**
     * Starts hidden and dismissed. The x button lets the user close a banner early.
     */
    private fun initLoadingView(thisView: View) {
        loadingBarView = thisView.findViewById(com.torvotor.valleythreesixfive.R.id.loadingBarView)
        loadingBarView.visibility = View.INVISIBLE
        loadingBarView.xButton.setOnClickListener { loadingBarView.dismiss(0) }
        loadingBarView.dismissImmediately()
    }

    /**
     * Starts visible so a status message shows until data arrives. Its button is never used on
     * this screen.
     */
    private fun initCenterInfoStatusView(thisView: View) {
        noContentAvailableView =
            thisView.findViewById(R.id.no_content_available_view)
        noContentAvailableView.visibility = View.VISIBLE
        noContentAvailableView.button!!.visibility = View.GONE
    }

    /**
     * Handles the download-finished broadcast and ignores it once the fragment has no activity. A
     * missing "good" extra counts as failure. On success, the content replaces the placeholder, a
     * tower is chosen and the adapters are built. On failure, the no-data placeholder and an error
     * banner are shown. Both paths then show the banner and call dismiss(2000).
     */
    private val dataRequestedReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (activity == null) return
                // Matches the same action string that registerDataBroadcasts uses for its filter.
                if (intent.action == requireActivity().getString(R.string.kMDDeviceDetailsDownloadedBroadcast)) {
                    val good = intent.getBooleanExtra("good", false)
                    if (good) {
                        mdDeviceListViewRL!!.visibility = View.VISIBLE
                        mdDeviceTowerLocFL!!.visibility = View.VISIBLE
                        noContentAvailableView.visibility = View.GONE
                        loadingBarView.setViewModel(
                            requireContext().getString(R.string.download_complete),
                            false,
                            true,
                            true,
                            R.drawable.success,
                            R.color.valley_gray_color
                        )
                        // Dynamic navigation applies only to the first successful result. Any
                        // later result falls back to tower 1.
                        if(isDynamicNavigationRequired) {
                            setupDynamicNavTowerInfo()
                            isDynamicNavigationRequired = false
                        } else {
                            // Tower 1 matches the initial title set in onCreateView.
                            currentSelectedTowerNumber = 1
                        }
                        // Must run after currentSelectedTowerNumber is set, because the adapters
                        // load data for that tower.
                        initAdapters()
                    } else {
                        showStatusInfoToDisplayView(requireContext().getString(R.string.no_data_label))
                        loadingBarView.setViewModel(
                            getString(R.string.email_error_title),
                            false,
                            false,
                            true,
                            R.drawable.error,
                            R.color.agsense_light_red
                        )
                    }
                    loadingBarView.show()
                    loadingBarView.dismiss(2000)
                }
            }
        }

    /**
     * Registration is paired with onStop, so results that arrive while the fragment is stopped are
     * not received.
     */
    override fun onStart() {
        super.onStart()
        registerDataBroadcasts()
    }

    /**
     * When offline, no request is made: the placeholder shows the no-info message and an alert is
     * raised.
     */
    fun refreshMDeviceDetailsDataApiCall() {
        if (NetworkUtils(requireActivity()).isNetworkOnline()) {
            getMDDeviceDetailsDataApiCall()
        } else {
            showStatusInfoToDisplayView(getString(R.string.no_info_title))
            Utils.showNetworkErrorAlert(requireActivity())
        }
    }

    /**
     * Throws if there is no current unit. When checkForNewReading is set, it returns without
     * changing the placeholder. Otherwise it shows the in-progress message and runs the request
     * task on a new thread. The outcome comes back only through the broadcast.
     */
    private fun getMDDeviceDetailsDataApiCall() {
        if (thisUnit!!.checkForNewReading) {
            return
        }
        showStatusInfoToDisplayView(getString(R.string.download_in_progress_message))
        Thread(
            RenraRenApplication.MDDeviceDetailsRequestTask(
                thisUnit
            )
        ).start()
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it hides both content areas and shows
     * the message with a heartbeat icon and a white label.
     */
    private fun showStatusInfoToDisplayView(statusMsg: String) {
        if (isAdded && activity != null) {
            mdDeviceListViewRL!!.visibility = View.GONE
            mdDeviceTowerLocFL!!.visibility = View.GONE
            noContentAvailableView.setViewModel(
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.icon_heartbeat
                ),
                statusMsg, "", false, true
            )
            noContentAvailableView.label!!.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )
        }
    }

    /**
     * Chooses the tower panel background depending on whether the whole list fits on screen. For
     * example, with 5 rows all fully visible, first is 0 and last is 4, which equals 5 - 1, so the
     * flat gray is used. If the list scrolls, last is below 4, so the shadow is used. With no
     * rows, the layout manager reports -1 (RecyclerView.NO_POSITION), so first is not 0 and the
     * shadow is used.
     */
    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Compares against a fresh query for the current segment and tower rather than the
        // adapter's own list.
        val currentMdDeviceTowerInfoList = thisIconLink!!.getMDSelectedSegmentTabData(
            currentSegment,
            currentSelectedTowerNumber
        )
        val firstVisiblePosition: Int =
            (mdDeviceListView!!.layoutManager as LinearLayoutManager)
                .findFirstCompletelyVisibleItemPosition()
        val lastVisiblePosition: Int =
            (mdDeviceListView!!.layoutManager as LinearLayoutManager)
                .findLastCompletelyVisibleItemPosition()

        if (firstVisiblePosition == 0 && lastVisiblePosition == currentMdDeviceTowerInfoList.size - 1) {
            mdDeviceTowerLocFL!!.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.widget_background_dark_gray
                )
            )
        } else {
            mdDeviceTowerLocFL!!.background = ContextCompat.getDrawable(
                requireContext(), R.drawable.background_with_shadow
            )
        }
    }

    override fun onStop() {
        super.onStop()
        unregisterDataBroadcasts()
    }

    /**
     * Must run while the fragment has an activity, because the manager instance is looked up from
     * it.
     */
    fun registerDataBroadcasts() {
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(
                dataRequestedReceiver,
                IntentFilter(
                    getString(R.string.kMDDeviceDetailsDownloadedBroadcast)
                )
            )
    }

    fun unregisterDataBroadcasts() {
        LocalBroadcastManager.getInstance(requireActivity())
            .unregisterReceiver(dataRequestedReceiver)
    }

    /**
     * Expects [tower number Int, title String] for the landing tower of the current segment. A
     * null IconLink or a null result throws on the !!.
     */
    private fun setupDynamicNavTowerInfo() {
        val tabTowerInfoData = thisIconLink?.getCurrentSegmentTowerNumberToBeLanded(currentSegment)
        currentSelectedTowerNumber = tabTowerInfoData!![0] as Int
        setupTowerLocationTitle(tabTowerInfoData[1] as String)
    }
}
