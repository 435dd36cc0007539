package com.torvotor.valley365.fragments

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.ClusterManager
import com.torvotor.valley365.adapters.LegendsCommonAdapter
import com.torvotor.valley365.adapters.OverviewAdapter
import com.torvotor.valley365.adapters.SchedulingOverviewListItemAdapter
import com.torvotor.valley365.dataobjects.Equipment
import com.torvotor.valley365.utilities.OnAlertDlgClickListner
import com.torvotor.valley365.views.DropdownSelectionView
import java.util.ArrayList
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout
import org.torvotor.schedulingcvr.views.InactiveFpModuleView

/**
 * One instance receives map camera and click events, adapter selections, dropdown events and alert
 * dialog clicks.
 */
class OverviewFragment : Fragment(),
    GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnMapClickListener,
    OverviewAdapter.UnitSelectionListener,
    OverviewAdapter.GroupSelectionListener,
    OverviewAdapter.FarmSelectionListener,
    DropdownSelectionView.EventListener,
    SchedulingOverviewListItemAdapter.EquipmentSelectionListener,
    OnAlertDlgClickListner{

    /**
     * Each lateinit property here throws UninitializedPropertyAccessException if read before it is
     * assigned.
     */
    lateinit var legendsCommonAdapter : LegendsCommonAdapter
    lateinit var vpPager: ViewPager

    /**
     * Starts as an empty list rather than null, so it can be iterated before any group is chosen.
     */
    var selectedGroups: ArrayList<String> = ArrayList()
    lateinit var mapTypeSelection : RenraRenApplication.mapType
    lateinit var overlaySelection: RenraRenApplication.overlayType
    var mapMargin: Int = 0

    var hasCalloutDisplayed = false
    var areUnitsDownloaded = false
    var byPassMapRegion = false
    var dataDownloading = false
    var tabBarLayout: RelativeLayout? = null

    var inactiveFpModuleView: InactiveFpModuleView? = null
    var isUserSearchingForUnit = false
    var isUserChangedAnotherModule = false
    var unitCount : Int = 0
    lateinit var panelMismatchView : View
    lateinit var panelMismatchTv : AppCompatTextView
    lateinit var learnMore: AppCompatTextView
    lateinit var onAlertDlgClickListener: OnAlertDlgClickListner
    lateinit var roundedFrameLayout : RoundedFrameLayout

    var canShowPins = false
    /**
     * Stays null until a ClusterManager is assigned, so every use needs a null check.
     */
    var clusterManager: ClusterManager<Unit>? = null
    var isComingFromFilterActivity: Boolean = false

    var allEquipments: ArrayList<Equipment> = ArrayList()
    var currentSelectedSerialId: String = ""
    var snippet: String = ""
    /**
     * Throws if read before a category has been assigned.
     */
    lateinit var selectedCategory: RenraRenApplication.DeviceCategoryFilter
}
