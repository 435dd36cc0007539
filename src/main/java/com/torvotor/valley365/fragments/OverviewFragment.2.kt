package com.torvotor.valley365.fragments

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.material.tabs.TabLayout
import com.google.maps.android.clustering.ClusterManager
import com.torvotor.valley365.adapters.LegendsCommonAdapter
import com.torvotor.valley365.adapters.OverviewAdapter
import com.torvotor.valley365.adapters.SchedulingOverviewListItemAdapter
import com.torvotor.valley365.dataobjects.Equipment
import com.torvotor.valley365.utilities.OnAlertDlgClickListner
import com.torvotor.valley365.views.ButtonBarView
import com.torvotor.valley365.views.DropdownSelectionView
import com.torvotor.valley365.views.NoContentAvailableView
import com.torvotor.valley365.views.Overview3GTo4GSupportListItem
import com.torvotor.valley365.views.OverviewListItem
import com.torvotor.valley365.views.SchedulingOverviewListItemView
import java.util.concurrent.ConcurrentHashMap
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout
import org.torvotor.schedulingcvr.views.InactiveFpModuleView

/**
 * The fragment is its own listener for map camera moves and clicks, adapter unit, group, farm and
 * equipment selections, dropdown events and alert dialog clicks.
 */
class OverviewFragment : Fragment(), GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnMapClickListener, OverviewAdapter.UnitSelectionListener,
    OverviewAdapter.GroupSelectionListener, OverviewAdapter.FarmSelectionListener, DropdownSelectionView.EventListener,
    SchedulingOverviewListItemAdapter.EquipmentSelectionListener, OnAlertDlgClickListner {

    // Constants
    private val TAG = "OverviewFragment"
    private val kMinRainLayerDistance: Double = 1000.0

    /**
     * Reading any lateinit property before it is assigned throws
     * UninitializedPropertyAccessException, so these views and the map must be set before any
     * listener or callback uses them.
     */
    lateinit var roundedFrameLayout : RoundedFrameLayout
    lateinit var unitOverview : OverviewListItem
    lateinit var unit3GTo4GSupportOverview : Overview3GTo4GSupportListItem
    lateinit var schedulingUnitOverview : SchedulingOverviewListItemView
    lateinit var groupMap: GoogleMap
    lateinit var mapView: MapView
    lateinit var infoIcon: AppCompatImageView

    lateinit var moduleButtonView : ButtonBarView
    lateinit var listButtonView : ButtonBarView

    /**
     * Starts on all devices, and selectedCategory on all categories.
     */
    var selectedFilter : RenraRenApplication.FilterOption = RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES

    lateinit var overviewAdapter: OverviewAdapter

    lateinit var overviewList: RecyclerView

    var equipments: ArrayList<Equipment> = arrayListOf()

    lateinit var filterButton : Button

    lateinit var dropdownSelectionView : DropdownSelectionView

    lateinit var learnMore: AppCompatTextView
    lateinit var panelMismatchTv: AppCompatTextView
    lateinit var panelMismatchView: View

    lateinit var schedulingOverviewListItemView: SchedulingOverviewListItemView

    private var inactiveFpModuleView: InactiveFpModuleView? = null

    /**
     * Both ids start at -1 rather than 0.
     */
    var selectedFarmId : Int = -1
    var selectedGroupId : Int = -1
    var selectedGroups : ArrayList<String> = arrayListOf()

    lateinit var userGroups: ArrayList<UnitGroup>
    lateinit var displayedUserGroups: ArrayList<UnitGroup>

    /**
     * Stays null until a camera position is stored, so readers must handle null.
     */
    var cameraPosition: CameraPosition? = null
    var currentZoomLevel = 0.0

    private var mapTypeSelection = RenraRenApplication.mapType.MAP_SATELLITE
    private var isComingFromFilterActivity = false
    private var byPassMapRegion = false


    /**
     * Clearing these lists does not take anything off the map; each overlay, polygon or marker has
     * to be removed through its own remove() call.
     */
    private val overlays: ArrayList<GroundOverlay> = ArrayList()
    private val polygons: ArrayList<Polygon> = ArrayList()

    lateinit var noContentAvailableView : NoContentAvailableView

    lateinit var vpPager: ViewPager

    private val markers: ArrayList<Marker> = arrayListOf()

    var calloutUnit: Unit? = null

    /**
     * Entries may be null here, unlike the non-null item type of clusterManager.
     */
    private val unitItemsForCluster : ArrayList<Unit?> = arrayListOf()

    lateinit var mapLayout : RelativeLayout
    private var legendLayout: RelativeLayout? = null
    private var tabBarLayout: RelativeLayout? = null
    private var tooltipPopup: PopupWindow? = null
    private var alertDialog: AlertDialog? = null
    lateinit var blockingButton: Button

    private var areUnitsDownloaded: Boolean = false
    private var isUserChangedAnotherModule = false

    lateinit var onAlertDlgClickListener: OnAlertDlgClickListner

    var selectedMarker : Marker? = null

    lateinit var searchView : SearchView

    private var allEquipments : ArrayList<Equipment> = arrayListOf()

    lateinit var refreshLayout : SwipeRefreshLayout

    private var mapMargin = 0

    private var tabLayout: TabLayout? = null
    lateinit var legendsCommonAdapter: LegendsCommonAdapter


    var currentSelectedSerialId: String = ""

    private var snippet = ""

    var selectedCategory: RenraRenApplication.DeviceCategoryFilter = RenraRenApplication.DeviceCategoryFilter.FILTER_OPTION_ALL_CATEGORIES

    lateinit var groupButton : ImageButton

    lateinit var groupZoomButton : ImageButton
    lateinit var deviceZoomButton : ImageButton


    /**
     * Status counters start at zero and are accumulated per pass, so they need resetting before
     * each recount.
     */
    private var irrigationRunningCount = 0
    private var irrigationIdleCount = 0
    private var irrigationPowerOffCount = 0
    private var irrigationNoCommCount = 0

    private var otherNoCommCount = 0
    private var otherPowerOnCount = 0
    private var otherPowerOffCount = 0
    private var otherIdleCount = 0

    /**
     * ConcurrentHashMap rejects null keys and values with a NullPointerException, so every count
     * stored here needs a non-null key and value.
     */
    private var thisDefaultDict: ConcurrentHashMap<String,Int> = ConcurrentHashMap()

    private var legendDevicesCount: ConcurrentHashMap<String,Int> = ConcurrentHashMap()

    private var unitCount = 0
    private var runningWet = 0
    private var runningDry = 0
    private var runningWetAux = 0
    private var runningDryAux = 0
    private var runningWetOther = 0


    private var overlaySelection: RenraRenApplication.overlayType = RenraRenApplication.overlayType.OVERLAY_NONE

    var currentSegment = 0
    private var isUserSearchingForUnit: Boolean = false

    private var canShowPins: Boolean = true

    private var clusterManager : ClusterManager<Unit>? = null
    private var dataDownloading: Boolean = false
    private var hasCalloutDisplayed: Boolean = false
    var moduleSelectionIsActive: Boolean = false

    /**
     * Reads resources and requireActivity(), both of which throw IllegalStateException when the
     * fragment is detached, so this receiver must be registered only while the fragment is
     * attached.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action) {
                // Any other action is ignored.
                resources.getString(R.string.kFastReadingBroadcast) -> {
                    // A broadcast without the "identifier" extra passes 0 to updateItem.
                    val identifierToLoad = intent.getIntExtra("identifier", 0)

                    // Refresh the unit's item
                    updateItem(identifierToLoad)

                    // Update the dropdown selections
                    val application = requireActivity().application as RenraRenApplication
                    // The dropdown is rebuilt from the application-wide models after the item
                    // refresh, so it reflects state that includes the updated unit.
                    val dropDownSelectionViewModels = application.getDropdownSelectionViewModels()
                    dropdownSelectionView.setDropdownSelections(dropDownSelectionViewModels)
                }
            }
        }
    }


}
