/*
 * onCreate wires the views, the pager and its bottom bar, three result launchers and the view
 * models, then starts refreshData. refreshData loads farms, alerts, insights and readings on a
 * worker thread and pushes groups to the overview page through
 * updateDisplayedUserGroupsWithSearch. That method filters thisApp's groups by the overview
 * fragment's selection and category and by this activity's status filter and search text, copying
 * groups so the application's lists are not changed. The overview and alerts fragments are used
 * only once handed in through their setters. SignalR readings pass from onReceiveReadings through
 * responseChannel into responseState, whose collector stateJob hands each latest value to
 * StateJobResponseHandler.
 */
package com.torvotor.valley365.activities

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torvotor.valley365.accountmodule.ui.activity.CreateNewUserActivity
import com.torvotor.valley365.dataobjects.Alerts
import com.torvotor.valley365.dataobjects.Farm
import com.torvotor.valley365.dataobjects.Insights
import com.torvotor.valley365.fragments.AlertsFragment
import com.torvotor.valley365.fragments.OverviewFragment
import com.torvotor.valley365.fragments.SupportFragment
import com.torvotor.valley365.inappmessagingfeature.presentation.fragments.InAppMessagingFragment
import com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.AppRoutingViewModel
import com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.InAppMessagingViewModel
import com.torvotor.valley365.listners.SignalRClientCallback
import com.torvotor.valley365.networkutils.NetworkBuilder
import com.torvotor.valley365.networkutils.NetworkRepository
import com.torvotor.valley365.connectors.RemoteApiBuilder
import com.torvotor.valley365.connectors.RemoteApiBuilderCore
import com.torvotor.valley365.connectors.ValleyAPI.Valley365APIBuilder
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.Utilities
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.viewmodels.signalr.SignalRViewModel
import com.torvotor.valley365.views.CustomBottomSheet
import com.torvotor.valley365.views.SidebarView

import dagger.hilt.android.AndroidEntryPoint

import java.net.URLEncoder
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.SignalRManager
import net.renraren.wagnetmobile.activities.FilterOptionsActivity
import net.renraren.wagnetmobile.activities.GroupOptionsActivity
import net.renraren.wagnetmobile.activities.MapSettingsActivity
import net.renraren.wagnetmobile.activities.TableListActivity
import net.renraren.wagnetmobile.adapters.WNPagerAdapter
import net.renraren.wagnetmobile.dataobjects.JSONParser
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.fragments.UnitListFragment
import net.renraren.wagnetmobile.views.LoadingBarView

import org.torvotor.alerts.ui.activities.AlertContactsActivity
import org.torvotor.billingplatform.data.api.BillingRetrofitAPIBuilder
import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository
import org.torvotor.billingplatform.ui.activities.BillingDashBoardActivity
import org.torvotor.billingplatform.utils.BillingUtils
import org.torvotor.billingplatform.viewmodels.BillingDetailsByUserViewModel
import org.torvotor.billingplatform.viewmodels.BillingPlatformViewModelFactory
import org.torvotor.logout.viewmodel.LogoutViewModel
import org.torvotor.schedulingcvr.data.repository.NetworkCallRepository
import org.torvotor.schedulingcvr.viewmodel.GetFeaturesDetailsViewModel
import org.torvotor.schedulingcvr.viewmodel.GetFeaturesViewModelFactory
import org.torvotor.schedulingcvr.views.InactiveFpModuleView
import org.torvotor.uiutils.ViewModelFactory

/**
 * The main screen after sign-in: a five-page pager (farm, insights, alerts, support, and news or
 * admin) driven by a bottom navigation view, with the sidebar, the loading bar, in-app messages and
 * the SignalR readings of the farm overview.
 */
@AndroidEntryPoint(BaseActivity::class)
class TabbedNavigationActivity : Hilt_TabbedNavigationActivity(), SignalRClientCallback {

    /**
     * Static state shared with other screens: onResume reads and clears itemChangedInFilter, and
     * the sign-out button clears amountPaidForUnlock.
     */
    companion object {
        /** Set by the settings screen when a filter-related setting changed. */
        @JvmStatic
        var itemChangedInFilter: Boolean = false

        /** Set after an overdue balance was paid, cleared on sign-out. */
        @JvmStatic
        var amountPaidForUnlock: Boolean = false

        @JvmStatic
        @JvmName("updateAmountPaidForUnlock")
        fun setAmountPaidForUnlock(value: Boolean) {
            amountPaidForUnlock = value
        }
    }

    /**
     * Both are created lazily on first access by the default factory, which the Hilt base class
     * wraps with Hilt's own.
     */
    val inAppMessagingViewModel: InAppMessagingViewModel by viewModels()
    private val appRoutingViewModel: AppRoutingViewModel by viewModels()
    /**
     * observeViewModels forwards the messaging view model's close, next and previous events to
     * this fragment; while it is null those events change nothing.
     */
    var inAppMessagingFragment: InAppMessagingFragment? = null

    lateinit var mPager: ViewPager
    /**
     * Its itemArray maps each page position to a section string id, filled once in setUpPager.
     */
    private lateinit var pagerAdapter: WNPagerAdapter
    /**
     * Only one of the two bars is visible, chosen by whether the user is an admin dealer; the
     * other is GONE.
     */
    var bottomNavView: BottomNavigationView? = null
    var bottomNavViewAdmin: BottomNavigationView? = null
    var previousItem: MenuItem? = null

    /** The section string id of the page shown (R.string.kFarmSection, …). */
    var selectedItemId: Int = R.string.kFarmSection

    lateinit var loadingBarView: LoadingBarView
    lateinit var blockingButton: Button
    /**
     * Shown over the tab bar while the overview's module selector is open; showModuleSelector
     * fades it in, and a tap hides it and the selector.
     */
    lateinit var tabBlockingButton: Button
    lateinit var sidebarView: SidebarView
    private var inactiveFpModuleView: InactiveFpModuleView? = null

    /**
     * Null until a fragment is handed in through registerOverviewFragment or setAlertsFragment;
     * every use in this class goes through a safe call or an early return.
     */
    var overviewFragment: OverviewFragment? = null
    private var alertsFragment: AlertsFragment? = null

    /** Map state kept while the overview page is away: currentSegment, cameraPosition, currentZoomLevel, selectedGroups. */
    @JvmField
    val mapViewProperties: MutableMap<String, Any> = HashMap()

    /**
     * The status filter applied by isUnitShown; it goes out to FilterOptionsActivity, comes back
     * through filterLauncher, and clearFiltersAndSearch resets it.
     */
    @JvmField
    var selectedFilter: RenraRenApplication.FilterOption = RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES
    /**
     * Kept so updateDisplayedUserGroups can apply the last search again after new data arrives.
     */
    private var searchText: String = ""
    private var isSearching = false

    var getFeatureDetailsViewModel: GetFeaturesDetailsViewModel? = null
    private var signalRViewModel: SignalRViewModel? = null
    private var logoutViewModel: LogoutViewModel? = null

    /**
     * Set first in onCreate; setUpPager, setUpBottomNavigation and every later step read it, so it
     * must come before them.
     */
    private lateinit var thisApp: RenraRenApplication
    /**
     * Activity result launchers have to be registered before the activity is started, which is why
     * onCreate registers all three.
     */
    private lateinit var filterLauncher: ActivityResultLauncher<Intent>
    private lateinit var mapSettingsLauncher: ActivityResultLauncher<Intent>
    private lateinit var groupOptionsLauncher: ActivityResultLauncher<Intent>

    // ---- the older unit list (UnitListFragment) and its adapter ----

    /** Whether the unit list is narrowed by a search; its text is mSearchStr. */
    enum class SearchState { NONE, SEARCHING }

    @JvmField var mSearchState = SearchState.NONE
    @JvmField var mSearchStr = ""
    @JvmField var userGroups = ArrayList<UnitGroup>()
    @JvmField var displayedUserGroups = ArrayList<UnitGroup>()
    @JvmField var unitListFragment: UnitListFragment? = null

    /** Scroll state of the device view and of the unit list. */
    @JvmField var deviceViewVisiblePosition = -1
    @JvmField var listViewVisiblePosition = -1
    @JvmField var listViewTop = 0

    /**
     * Renamed for the JVM: the public var overviewFragment already generates
     * setOverviewFragment(OverviewFragment), and a function with the same signature would clash.
     * Java callers use registerOverviewFragment.
     */
    @JvmName("registerOverviewFragment")
    fun setOverviewFragment(fragment: OverviewFragment) {
        overviewFragment = fragment
    }

    fun setAlertsFragment(fragment: AlertsFragment) {
        alertsFragment = fragment
    }

    /**
     * Renamed for the same reason: the public lateinit var tabBlockingButton already generates
     * getTabBlockingButton().
     */
    @JvmName("tabBlockingButtonView")
    fun getTabBlockingButton(): Button = tabBlockingButton

    /**
     * Only updates the state: leaving search mode empties searchText, so the next
     * updateDisplayedUserGroups shows unsearched groups. Nothing is redrawn here.
     */
    fun setSearching(searching: Boolean) {
        isSearching = searching
        if (!searching) searchText = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        thisApp = application as RenraRenApplication
        // Phones are held in portrait; tablets keep following the device's rotation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_tabbed_navigation)
        supportActionBar?.title = getString(R.string.farm_title)
        // The home button opens the sidebar (account, billing, settings, sign-out).
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(android.R.drawable.ic_menu_sort_by_size)

        loadingBarView = findViewById(R.id.loadingBarView)
        // The x button dismisses the bar with no delay, unlike dismissLoadingBar's dismiss(1000).
        loadingBarView.xButton.setOnClickListener { loadingBarView.dismiss(0) }
        // Starts hidden; showLoadingBar shows it only while it is not active.
        loadingBarView.dismissImmediately()

        blockingButton = findViewById(R.id.blocking_button)
        blockingButton.setOnClickListener { sidebarView.dismiss(0) }
        tabBlockingButton = findViewById(R.id.tab_blocking_button)
        // Closes the overview's module selector opened through showModuleSelector and removes the
        // cover; with no overview fragment, only the cover goes.
        tabBlockingButton.setOnClickListener {
            overviewFragment?.let {
                it.moduleSelectionIsActive = false
                it.hideModuleSelector()
            }
            tabBlockingButton.visibility = View.GONE
        }
        sidebarView = findViewById(R.id.sidebar_view)
        sidebarView.setActivity(this)
        // The impersonation banner's close button: the other screens come back here with "Exit".
        closeImage.setOnClickListener { endImpersonation() }
        inactiveFpModuleView = findViewById(R.id.inactive_module_layout)

        // The pager comes first because the bottom bar's listener moves mPager, and both read
        // thisApp for the admin-dealer check.
        setUpPager()
        setUpBottomNavigation()

        // Takes FilterOptionsActivity's choices into the overview fragment and this activity, then
        // filters the list again. A result without data, as on cancel, or with no overview
        // fragment changes nothing. Missing extras fall back to farm -1, no groups, all devices
        // and all categories.
        filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data ?: return@registerForActivityResult
            val fragment = overviewFragment ?: return@registerForActivityResult
            fragment.selectedFarmId = data.getIntExtra("selectedFarmId", -1)
            fragment.selectedGroups = data.getStringArrayListExtra("selectedGroups") ?: arrayListOf()
            // The cast to a nullable type lets a missing extra become null, so the elvis default
            // applies.
            selectedFilter = data.getSerializableExtra("selectedFilter") as RenraRenApplication.FilterOption?
                ?: RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES
            fragment.selectedCategory = data.getSerializableExtra("selectedCategoryFilter") as RenraRenApplication.DeviceCategoryFilter?
                ?: RenraRenApplication.DeviceCategoryFilter.FILTER_OPTION_ALL_CATEGORIES
            updateDisplayedUserGroups()
        }
        // Runs on any result code and reloads the overview's current segment so changed map
        // settings show at once.
        mapSettingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            overviewFragment?.let { it.loadViewForItem(it.currentSegment) }
        }
        // "View Group Map": the unit list shows its map with that group alone, fitted anew. The map reads its
        // groups by name from the saved preferences, and its segment and camera from mapViewProperties on resuming.
        groupOptionsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data ?: return@registerForActivityResult
            // Only a choice to show the map goes on; other results leave the list as it is.
            if (!data.getBooleanExtra("showMap", false)) return@registerForActivityResult
            // A missing index reads as 0; an index with no group ends the handling.
            val group = thisApp.getGroupWithIndex(data.getIntExtra("groupIndexSelection", 0)) ?: return@registerForActivityResult
            // Replaces the saved group selection with this one group's name.
            getSharedPreferences("RENRAREN_PREFS", MODE_PRIVATE).edit().putStringSet("selectedGroups", setOf(group.name)).apply()
            mapViewProperties["currentSegment"] = R.string.kGroupMapSection
            mapViewProperties.remove("cameraPosition")
            unitListFragment?.let { it.cameraPosition = null; it.loadViewForItem(R.string.kGroupMapSection) }
        }

        // ViewModelProvider keeps one instance per class in this activity's store, so after a
        // configuration change the view model from before is returned and the factory is not asked
        // again.
        signalRViewModel = ViewModelProvider(this, ViewModelFactory(NetworkRepository())).get(SignalRViewModel::class.java)
        logoutViewModel = ViewModelProvider(this, ViewModelFactory(NetworkRepository())).get(LogoutViewModel::class.java)
        getFeatureDetailsViewModel = ViewModelProvider(this, GetFeaturesViewModelFactory(NetworkCallRepository())).get(GetFeaturesDetailsViewModel::class.java)
        NetworkBuilder.createNetworkAPISIgnalR(thisApp)
        observeViewModels()

        // Reached only on a fresh launch carrying Exit; endImpersonation removes the extra and
        // recreates the screen, so the new instance does not enter here again.
        if (intent.getBooleanExtra("Exit", false)) {
            endImpersonation()
        }
        // Runs on every creation, including the one recreate() causes after an impersonation ends.
        refreshData()
        // Collection is tied to lifecycleScope, so it ends when the activity is destroyed.
        lifecycleScope.launch {
            inAppMessagingViewModel.getInAppMessageResponse().collect(InAppMessagesCollector<Any>(this@TabbedNavigationActivity))
        }
        // The sidebar's billing badge reads the balance, loaded once after each sign-in.
        if (!thisApp.userBalanceAPICompleted) loadUserBalance()
    }

    /** Loads the account balance into the application; the sidebar is bound again once a balance is owed. */
    private fun loadUserBalance() {
        val billingDetailsByUserViewModel = ViewModelProvider(this, BillingPlatformViewModelFactory(BillingNetWorkCallsRepository()))
            .get(BillingDetailsByUserViewModel::class.java)
        billingDetailsByUserViewModel.paymentPendingStatusLiveData.observe(this) { sidebarView.sidebarAdapter.notifyDataSetChanged() }
        // The billing API is built on thisApp before the balance request that uses it.
        BillingRetrofitAPIBuilder.createBillingAgsenseDevRetrofitApi(thisApp)
        billingDetailsByUserViewModel.getUserBalanceAPI(BillingUtils.getAgsenseDevAPIRequestHeaderParams(this, thisApp), thisApp, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this intent, so endImpersonation removes Exit from it
        // rather than from the intent that first started the activity.
        setIntent(intent)
        // The impersonation banner's close button comes back here with "Exit".
        if (intent.getBooleanExtra("Exit", false)) {
            endImpersonation()
            // endImpersonation only schedules recreation, so this refresh starts on the current
            // instance, and the recreated one refreshes again in onCreate.
            refreshData()
        }
    }

    /**
     * Undoes impersonation on the application object. It clears the impersonated name, token, id
     * and type, empties the cached group list and drops both API holders' objects. Then it saves
     * the map type and overlay choices and recreates the activity.
     */
    private fun endImpersonation() {
        thisApp.isImpersonated = false
        thisApp.impersonatedUserNameToken = null
        thisApp.impersonatedUserName = null
        thisApp.impersonatedUserID = null
        thisApp.impersonatedUserType = null
        thisApp.userGroups = ArrayList()
        RemoteApiBuilder.schedulingV365Api = null
        RemoteApiBuilderCore.coreV365Api = null
        val preferences = getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
        // apply() changes the in-memory preferences at once and writes to disk in the background,
        // so the recreated activity reads the new values.
        preferences.edit().putInt("mapTypeSelection", thisApp.mapTypeSelection)
            .putInt("overlaySelection", thisApp.overlaySelection).apply()
        // The screen is made again for the dealer once: without the "Exit" that brought it here.
        intent.removeExtra("Exit")
        // recreate() keeps getIntent(); had Exit stayed in it, the new onCreate would call
        // endImpersonation again and recreate without end.
        recreate()
    }

    private fun setUpPager() {
        mPager = findViewById(R.id.pager)
        // An anonymous subclass so the support page can be supplied here; every other position
        // goes to WNPagerAdapter's own getItem.
        pagerAdapter = object : WNPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): androidx.fragment.app.Fragment {
                // The support page is the one section the shared adapter does not build.
                if (position < itemArray.size && itemArray[position] == R.string.kSupportSection) {
                    return SupportFragment()
                }
                return super.getItem(position)
            }
        }
        // Cleared first so itemArray holds exactly the five ids of sectionIds, in page order.
        pagerAdapter.itemArray.clear()
        pagerAdapter.itemArray.addAll(sectionIds())
        mPager.adapter = pagerAdapter
        // The listeners run in the order added: TabbedNavigationViewPagerListener first, then the
        // one that keeps selectedItemId and the title in step.
        mPager.addOnPageChangeListener(TabbedNavigationViewPagerListener(thisApp, this))
        mPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // selectedItemId feeds onPrepareOptionsMenu and showContactView, which decide by
                // the page shown.
                selectedItemId = pagerAdapter.itemArray[position]
                supportActionBar?.title = getString(sectionTitle(selectedItemId))
            }
        })
    }

    /** Page order: farm, insights, alerts, support, then admin (admin dealers) or more. */
    private fun sectionIds(): List<Int> = listOf(
        R.string.kFarmSection,
        R.string.kInsightsSection,
        R.string.kAlertSection,
        R.string.kSupportSection,
        if (thisApp.isAdminDealer(this)) R.string.kAdminSection else R.string.kMoreSection
    )

    /**
     * Worked: an admin dealer's last page has kAdminSection and gets more_tab_title; anyone else's
     * last page has kMoreSection and gets news_tab_title. Any unlisted id, kFarmSection included,
     * gets farm_title.
     */
    private fun sectionTitle(sectionId: Int): Int = when (sectionId) {
        R.string.kAlertSection -> R.string.alerts_tab_title
        R.string.kInsightsSection -> R.string.insights_tab_title
        R.string.kSupportSection -> R.string.support_tab_title
        R.string.kAdminSection -> R.string.more_tab_title
        R.string.kMoreSection -> R.string.news_tab_title
        else -> R.string.farm_title
    }

    private fun setUpBottomNavigation() {
        bottomNavView = findViewById(R.id.bottom_nav_view)
        bottomNavViewAdmin = findViewById(R.id.bottom_nav_view_admin)
        val isAdminDealer = thisApp.isAdminDealer(this)
        // The !! calls require both bars to exist in the layout; the visible one gets the listener
        // and the other is hidden.
        val shown = if (isAdminDealer) bottomNavViewAdmin!! else bottomNavView!!
        bottomNavView!!.visibility = if (isAdminDealer) View.GONE else View.VISIBLE
        bottomNavViewAdmin!!.visibility = if (isAdminDealer) View.VISIBLE else View.GONE
        // Maps the tapped item to a page by id; any other item id goes to page 4, the last of the
        // five. Returning true shows the tapped item as selected.
        shown.setOnNavigationItemSelectedListener { item ->
            val page = when (item.itemId) {
                R.id.farm_item -> 0
                R.id.insights_item -> 1
                R.id.alert_item -> 2
                R.id.support_item -> 3
                else -> 4
            }
            if (mPager.currentItem != page) mPager.currentItem = page
            true
        }
        previousItem = shown.menu.getItem(0)
    }

    private fun observeViewModels() {
        inAppMessagingViewModel.onClose.observe(this) { inAppMessagingFragment?.dismiss() }
        inAppMessagingViewModel.onNext.observe(this) { isLastScreen ->
            if (isLastScreen) inAppMessagingFragment?.dismiss() else inAppMessagingFragment?.onNext()
        }
        inAppMessagingViewModel.onPrevious.observe(this) { inAppMessagingFragment?.onPrevious() }
        inAppMessagingViewModel.onAction.observe(this) { action ->
            inAppMessagingFragment?.dismiss()
            appRoutingViewModel.inAppNavigateToDestination(this, action)
        }
        inAppMessagingViewModel.onRedirection.observe(this) { url ->
            appRoutingViewModel.navigateToBrowser(this, url)
        }
        // Each response ends the loading bar; a response without available features stops there.
        getFeatureDetailsViewModel?.getFeatureDetailsResponseModelLiveData?.observe(this) { response ->
            dismissLoadingBar()
            val features = response?.availableFeatures ?: return@observe
            // Only false shows the contact view; true, or null from a missing view model, hides
            // the inactive module view.
            val subscribed = getFeatureDetailsViewModel?.isForecastAndPlanSubscribed(features)
            if (subscribed == false) {
                getFeatureDetailsViewModel?.setForecastPlanSubscribedData(features)
                showContactView()
            } else {
                inactiveFpModuleView?.visibility = View.GONE
            }
        }
        getFeatureDetailsViewModel?.upsertStatusResponseModelLiveData?.observe(this) {
            // A successful upsert sets the engagement status id to 1, and showContactView picks
            // its layout from that id.
            getFeatureDetailsViewModel?.mUserEngagementStatusId = 1
            showContactView()
        }
        getFeatureDetailsViewModel?.failureResponseLiveData?.observe(this) { dismissLoadingBar() }
        // Sign-out ends locally whether the server call succeeds or fails.
        logoutViewModel?.performLogoutLiveData?.observe(this) { finishLogout() }
        logoutViewModel?.failureResponseLiveData?.observe(this) { finishLogout() }
    }

    override fun onStart() {
        super.onStart()
        // Receivers live from onStart to onStop, so broadcasts are handled only while the screen
        // is started.
        val broadcastManager = LocalBroadcastManager.getInstance(this)
        broadcastManager.registerReceiver(invalidTokenReceiver, IntentFilter(getString(R.string.kInvalidTokenBroadcast)))
        // alertsReceiver is registered under two actions, success and failure of the alerts fetch;
        // the single unregisterReceiver in onStop removes both.
        broadcastManager.registerReceiver(alertsReceiver, IntentFilter(getString(R.string.kGetHistoricalAlertsSuccessBroadcast)))
        broadcastManager.registerReceiver(alertsReceiver, IntentFilter(getString(R.string.kGetHistoricalAlertsFailBroadcast)))
        // The connection check runs on the IO dispatcher; the callback is registered only if
        // SignalR is already connected when the screen starts.
        lifecycleScope.launch(Dispatchers.IO) {
            if (SignalRManager.getInstance().isSignalRConnectionEstablished()) {
                SignalRManager.getInstance().registerCallbackForNotification(this@TabbedNavigationActivity)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        val broadcastManager = LocalBroadcastManager.getInstance(this)
        broadcastManager.unregisterReceiver(invalidTokenReceiver)
        broadcastManager.unregisterReceiver(alertsReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Cleared before refreshing, so one settings change causes one refresh.
        if (itemChangedInFilter) {
            itemChangedInFilter = false
            refreshData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stateJob.cancel()
    }

    private val invalidTokenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val alert = AlertDialog.Builder(this@TabbedNavigationActivity, R.style.agsense_alert_dialog_style)
            alert.setTitle(getString(R.string.invalid_token_title))
            alert.setMessage(getString(R.string.invalid_token_message))
            // Not cancelable, so OK, which signs out, is the only way out of the dialog.
            alert.setCancelable(false)
            alert.setPositiveButton(getString(R.string.ok)) { _, _ -> Utils.logout(this@TabbedNavigationActivity) }
            alert.show()
        }
    }

    private val alertsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The alerts page builds its Today/30 days bar and list from the alerts it finds when its
            // view is made, so the page's view is made again with the alerts that arrived.
            alertsFragment?.refreshLayout?.isRefreshing = false // the page's pull-to-refresh spinner ends with the fetch
            // Detaching and attaching destroys and rebuilds the fragment's view;
            // commitAllowingStateLoss lets this commit go ahead even after the activity's state
            // was saved, where commit() would throw.
            alertsFragment?.let { supportFragmentManager.beginTransaction().detach(it).attach(it).commitAllowingStateLoss() }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_tabbed_navigation, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The alert settings icon belongs to the alerts page; the other pages hide it.
        menu.findItem(R.id.menu_alert_settings_icon)?.isVisible = selectedItemId == R.string.kAlertSection
        // Refresh shows on the farm and alerts pages only; on insights, support or the last page,
        // both icons are hidden.
        menu.findItem(R.id.menu_tabbed_navigation_refresh_item)?.isVisible =
            selectedItemId == R.string.kFarmSection || selectedItemId == R.string.kAlertSection
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                sidebarView.show()
                return true
            }
            R.id.menu_tabbed_navigation_refresh_item -> {
                refreshData()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // ---- data ----

    /**
     * Reloads farms and groups, alerts, the unread-insights count and the units' readings from the
     * server, refreshing the overview as they arrive. Offline, the network alert is shown instead.
     */
    fun refreshData() {
        // Offline, nothing loads and the loading bar is not shown.
        if (!NetworkUtils(this).isNetworkOnline) {
            Utils.showNetworkErrorAlert(this)
            return
        }
        showLoadingBar(getString(R.string.downloading_data_title))
        // The worker runs each call in turn and blocks until it finishes. Countries, account
        // details and farms load first, then the list shows the new farms while alerts, insights
        // and readings still load.
        Thread {
            // The address pickers (create a user, the billing address) list the countries loaded here;
            // the billing screens show the account's own address loaded here.
            if (com.torvotor.valley365.dataobjects.AccountManagement.listOfCountries.isEmpty()) {
                com.torvotor.valley365.dataobjects.AccountManagement().getCountries(applicationContext)
            }
            com.torvotor.valley365.dataobjects.AccountManagement().getAccountDetails(applicationContext)
            Farm().getFarmsByUserId(this)
            runOnUiThread { updateDisplayedUserGroups() }
            Alerts().getAlertsHistory(this)
            Insights().getInsights(this) { insights -> runOnUiThread { updateInsightsBadge(insights.unreadInsights) } }
            // The latest readings of every listed unit (their critical requests).
            thisApp.PerformLongRefreshTask(true).run()
            runOnUiThread {
                updateDisplayedUserGroups()
                dismissLoadingBar()
            }
        }.start()
    }

    private fun updateInsightsBadge(unread: Int) {
        val navView = if (thisApp.isAdminDealer(this)) bottomNavViewAdmin else bottomNavView
        // Worked: 3 unread sets a badge showing 3 on the insights item; 0 or a negative count
        // removes the badge.
        if (unread > 0) {
            navView?.getOrCreateBadge(R.id.insights_item)?.number = unread
        } else {
            navView?.removeBadge(R.id.insights_item)
        }
    }

    private fun showLoadingBar(message: String) {
        // A bar that is already active keeps its message, so overlapping loads share one bar.
        if (!loadingBarView.isActive) {
            loadingBarView.setViewModel(message, false, true, false, -1, R.color.valley_gray_color)
            loadingBarView.show()
        }
    }

    private fun dismissLoadingBar() {
        if (loadingBarView.isActive) {
            // Shows the completion text with the success icon, then calls dismiss(1000) rather
            // than the x button's dismiss(0).
            loadingBarView.setViewModel(getString(R.string.download_complete), false, false, true, R.drawable.success, R.color.valley_gray_color)
            loadingBarView.dismiss(1000)
        }
    }

    fun updateDisplayedUserGroups() {
        updateDisplayedUserGroupsWithSearch(searchText)
    }

    /**
     * Shows the groups chosen in the filter (all when none is chosen), their units narrowed to the
     * chosen category and status and to the search text, on the overview page.
     */
    fun updateDisplayedUserGroupsWithSearch(text: String) {
        // searchText is saved first so later calls to updateDisplayedUserGroups repeat this
        // search.
        searchText = text
        // Both fields take thisApp's groups unfiltered; only the overview fragment gets the
        // filtered copy.
        userGroups = thisApp.userGroups
        displayedUserGroups = thisApp.userGroups
        // Without an overview fragment, only these fields and searchText change.
        val fragment = overviewFragment ?: return
        val groups = thisApp.userGroups
        fragment.userGroups = groups
        // No selection yet: every group of the chosen farm is selected (the filter title counts them).
        if (fragment.selectedGroups.isEmpty()) fragment.loadSelectedGroups()
        val selected = fragment.selectedGroups
        // Selections hold group indexes as strings. Worked: a selection of 2 and 5 keeps the
        // groups whose index is 2 or 5; a selection still empty after loadSelectedGroups keeps
        // every group.
        val inSelection = if (selected.isEmpty()) groups else ArrayList(groups.filter { selected.contains(it.index.toString()) })
        val filtered = ArrayList<UnitGroup>()
        for (group in inSelection) {
            // Each group is copied with its context, index, name and farmId, so narrowing the
            // units leaves thisApp's groups untouched. Groups left with no units stay in the list
            // unless a search runs.
            val newGroup = UnitGroup(group.mContext, group.index)
            newGroup.name = group.name
            newGroup.farmId = group.farmId
            newGroup.units = ArrayList(group.units.filter { isUnitShown(it, fragment.selectedCategory) })
            filtered.add(newGroup)
        }
        fragment.displayedUserGroups = searchUserGroupsForText(filtered, text)
        fragment.updateList()
    }

    /**
     * Whether the unit is listed under the chosen category and status filter. VRI lists only pivots:
     * its rows read every unit as a PivotController.
     */
    private fun isUnitShown(unit: Unit, category: RenraRenApplication.DeviceCategoryFilter): Boolean {
        // The cast happens only after isPivotController says so; pivot is null for every other
        // unit.
        val pivot = if (unit.isPivotController) unit as PivotController else null
        // Non-pivot units are dropped in the VRI module and under the irrigation category; pivots
        // are dropped under the other category.
        if (pivot == null && (thisApp.selectedModule == RenraRenApplication.moduleType.MODULE_VRI ||
                    category == RenraRenApplication.DeviceCategoryFilter.FILTER_OPTION_IRRIGATION)) return false
        if (pivot != null && category == RenraRenApplication.DeviceCategoryFilter.FILTER_OPTION_OTHER) return false
        // Sums the pivot's table counts over the given types; a non-pivot counts 0. Worked:
        // auxiliary 0, relay 1 two and relay 2 0 give 2, so the unit is shown.
        fun tables(vararg types: RenraRenApplication.pivotTableType) = types.sumOf { pivot?.getNumTablesOfType(it, "") ?: 0 } > 0
        return when (selectedFilter) {
            // A pivot counts as running when moving; any other unit when powered on and not
            // behind.
            RenraRenApplication.FilterOption.FILTER_OPTION_RUNNING -> pivot?.isMoving ?: (unit.power == RenraRenApplication.powerStatus.POWER_ON && !unit.behind)
            // Idle and powered off both exclude units that are behind, which the communication
            // error filter shows instead.
            RenraRenApplication.FilterOption.FILTER_OPTION_IDLE -> !unit.behind &&
                (if (pivot != null) pivot.status == RenraRenApplication.pivotStatus.IDLE else unit.power == RenraRenApplication.powerStatus.POWER_IDLE)
            RenraRenApplication.FilterOption.FILTER_OPTION_POWERED_OFF -> !unit.behind && unit.power == RenraRenApplication.powerStatus.POWER_OFF
            RenraRenApplication.FilterOption.FILTER_OPTION_COMM_ERROR -> unit.behind
            RenraRenApplication.FilterOption.FILTER_OPTION_SPEED_TABLE -> tables(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED)
            RenraRenApplication.FilterOption.FILTER_OPTION_ENDGUN_TABLE -> tables(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN)
            RenraRenApplication.FilterOption.FILTER_OPTION_AUX_TABLE -> tables(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY,
                RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1, RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2)
            RenraRenApplication.FilterOption.FILTER_OPTION_SENSOR -> unit.numAttachedSensors > 0
            RenraRenApplication.FilterOption.FILTER_OPTION_LOAD_CONTROL -> unit.hasAvailableCommandForKey(getString(R.string.kLoadControlCmdAbility), null)
            RenraRenApplication.FilterOption.FILTER_OPTION_VRI_RUNNING -> pivot != null && pivot.hasVRI() && !pivot.isFlatRateSelected()
            RenraRenApplication.FilterOption.FILTER_OPTION_VRI_NOT_RUNNING -> pivot != null && pivot.hasVRI() && pivot.isFlatRateSelected()
            // Comparing with true makes non-pivots false; any filter not listed, all devices
            // included, shows the unit.
            RenraRenApplication.FilterOption.FILTER_OPTION_VRI_FULL_GRID -> pivot?.hasVRIisGrid == true
            RenraRenApplication.FilterOption.FILTER_OPTION_VRI_LEGACY -> pivot?.hasVRIis == true
            else -> true
        }
    }

    private fun searchUserGroupsForText(groups: ArrayList<UnitGroup>, text: String?): ArrayList<UnitGroup> {
        // Null or empty text returns the same list, unsearched.
        if (text.isNullOrEmpty()) return groups
        // Matching is case-insensitive under the default locale, on group names first, then on
        // unit aliases and serials.
        val query = text.lowercase(Locale.getDefault())
        val result = ArrayList<UnitGroup>()
        for (group in groups) {
            // A group whose name matches is kept whole if it has units; otherwise its units are
            // matched one by one into a new group. Worked: the query north keeps group North Field
            // with its 4 units, and from group East only its unit aliased North pump.
            if (group.name.lowercase(Locale.getDefault()).contains(query)) {
                if (group.units.size > 0) result.add(group)
                continue
            }
            val units = ArrayList<Unit>()
            for (unit in group.units) {
                if (unit.alias.lowercase(Locale.getDefault()).contains(query) ||
                    unit.serial.lowercase(Locale.getDefault()).contains(query)) {
                    units.add(unit)
                }
            }
            if (units.size > 0) {
                val newGroup = UnitGroup(group.mContext, group.index)
                newGroup.name = group.name
                newGroup.farmId = group.farmId
                newGroup.units = units
                result.add(newGroup)
            }
        }
        return result
    }

    fun clearFiltersAndSearch() {
        selectedFilter = RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES
        searchText = ""
        isSearching = false
        overviewFragment?.let {
            it.selectedCategory = RenraRenApplication.DeviceCategoryFilter.FILTER_OPTION_ALL_CATEGORIES
            // Farm and group ids go to -1 and the selection is emptied, so loadSelectedGroups
            // builds the selection afresh.
            it.selectedFarmId = -1
            it.selectedGroupId = -1
            it.selectedGroups.clear()
            // The false argument clears the search box without submitting a query.
            it.searchView.setQuery("", false)
            it.loadSelectedGroups()
        }
        updateDisplayedUserGroups()
    }

    // ---- navigation ----

    fun presentFilterOptionsActivity() {
        // Needs the overview fragment for the current choices; without it, nothing opens.
        val fragment = overviewFragment ?: return
        val intent = Intent(this, FilterOptionsActivity::class.java)
        // The extras use the same keys that filterLauncher reads back.
        intent.putExtra("selectedFarmId", fragment.selectedFarmId)
        intent.putStringArrayListExtra("selectedGroups", fragment.selectedGroups)
        intent.putExtra("selectedFilter", selectedFilter)
        intent.putExtra("selectedCategoryFilter", fragment.selectedCategory)
        filterLauncher.launch(intent)
    }

    fun presentMapSettingsActivity() {
        val intent = Intent(this, MapSettingsActivity::class.java)
        intent.putExtra("shouldShowRainSection", true)
        mapSettingsLauncher.launch(intent)
    }

    fun presentGroupOptionsActivity(groupIndex: Int) {
        val intent = Intent(this, GroupOptionsActivity::class.java)
        intent.putExtra("groupIndexSelection", groupIndex)
        groupOptionsLauncher.launch(intent)
    }

    /** Refreshes the current unit and opens the device screen. */
    fun executeUnitRequests() {
        val unit = thisApp.currentUnit ?: return
        // The unit refresh runs on its own thread while the device screen opens at once, without
        // waiting for it.
        Thread(thisApp.PerformUnitRefreshTask(unit)).start()
        presentDeviceActivity()
    }

    fun showUnitUnavailableAlert() {
        showAlert(getString(R.string.unit_unavailable_title), getString(R.string.unit_unavailable_message))
    }

    fun showOwnerLockedAlert() {
        showAlert(getString(R.string.owner_locked_title), getString(R.string.owner_locked_message))
    }

    private fun showAlert(title: String, message: String) {
        val alert = AlertDialog.Builder(this, R.style.agsense_alert_dialog_style)
        alert.setIcon(R.drawable.yellow_alert)
        alert.setTitle(title)
        alert.setMessage(message)
        alert.setPositiveButton(getString(R.string.ok)) { _, _ -> }
        alert.create().show()
    }

    /** Lets the tab bar dim with the overview while its module selector is open. */
    fun showModuleSelector() {
        // Fades the cover from 0 to 0.6 alpha over 150 ms; it stays until tapped, which hides it
        // and the selector.
        tabBlockingButton.alpha = 0.0f
        tabBlockingButton.visibility = View.VISIBLE
        tabBlockingButton.animate().alpha(0.6f).setDuration(150L)
    }

    fun presentDeviceActivity() {
        val target = if (resources.getBoolean(R.bool.isTablet)) DeviceTabletActivity::class.java else DeviceActivity::class.java
        startActivity(Intent(this, target))
    }

    fun presentTableListActivity(tableType: RenraRenApplication.pivotTableType, groupPosition: Int, childPosition: Int, serial: String) {
        val intent = Intent(this, TableListActivity::class.java)
        intent.putExtra("tableType", tableType)
        intent.putExtra("groupposition", groupPosition)
        intent.putExtra("childposition", childPosition)
        intent.putExtra("unitserialnumber", serial)
        startActivity(intent)
    }

    fun presentSchedulingDetailActivity() {
        startActivity(Intent(this, DetailViewActivity::class.java))
    }

    fun presentAlertDetailsActivity(alert: Alerts) {
        val intent = Intent(this, AlertDetailsActivity::class.java)
        intent.putExtra("selectedAlertName", alert.alert_name)
        intent.putExtra("selectedDeviceName", alert.device_name)
        intent.putExtra("selectedSerial", alert.serial?.toString())
        intent.putExtra("selectedAlertDate", alert.txt_time)
        intent.putExtra("selectedAlertMsg", alert.txt_msg)
        intent.putParcelableArrayListExtra("selectedAlertRecipients", alert.recepients)
        startActivity(intent)
    }

    fun showGroupCommandsAlert(thisGroup: UnitGroup) {
        // Group commands and customize are always offered; the load-control override only when the
        // group has load control. Each item starts its screen and then dismisses the sheet.
        val sheetDialog = CustomBottomSheet(this, R.style.CustomBottomSheetDialogTheme)
        val commandItem = sheetDialog.addSelectionItem(R.drawable.action_commands, getString(R.string.group_commands_title))
        commandItem.setOnClickListener {
            val nextIntent = Intent(this, GroupCmdSetupActivity::class.java)
            nextIntent.putExtra("groupIndexSelection", thisGroup.index)
            startActivity(nextIntent)
            sheetDialog.dismiss()
        }
        if (thisGroup.hasLoadControl()) {
            val overrideItem = sheetDialog.addSelectionItem(R.drawable.action_override, getString(R.string.override_load_control_title))
            overrideItem.setOnClickListener {
                val nextIntent = Intent(this, GroupCmdSummaryActivity::class.java)
                nextIntent.putExtra("groupIndexSelection", thisGroup.index)
                nextIntent.putExtra("loadControlFlag", true)
                startActivity(nextIntent)
                sheetDialog.dismiss()
            }
        }
        val customizeItem = sheetDialog.addSelectionItem(getString(R.string.customize_title))
        customizeItem.setOnClickListener {
            val nextIntent = Intent(this, EditFarmOrGroupActivity::class.java)
            nextIntent.putExtra("isFrom", getString(R.string.group_title))
            // Here the group index travels as a string, where the other group screens get an int.
            nextIntent.putExtra("selectedGroupIndex", thisGroup.index.toString())
            nextIntent.putExtra("selectedGroupName", thisGroup.name)
            startActivity(nextIntent)
            sheetDialog.dismiss()
        }
        sheetDialog.show()
    }

    fun presentAccountMgmtActivity() {
        startActivity(Intent(this, AccountMgmtActivity::class.java))
        overridePendingTransition()
    }

    fun presentBillingActivity() {
        startActivity(Intent(this, BillingDashBoardActivity::class.java))
        overridePendingTransition()
    }

    fun presentCreateNewUserActivity() {
        startActivity(Intent(this, CreateNewUserActivity::class.java))
        overridePendingTransition()
    }

    fun presentAppSettingsActivity() {
        startActivity(Intent(this, AppSettingsActivity::class.java))
        overridePendingTransition()
    }

    fun presentContactsActivity() {
        startActivity(Intent(this, AlertContactsActivity::class.java))
        overridePendingTransition()
    }

    fun showLogoutAlert() {
        val alert = AlertDialog.Builder(this, R.style.agsense_alert_dialog_style)
        alert.setTitle(getString(R.string.sign_out_title))
        alert.setMessage(getString(R.string.sign_out_message))
        alert.setNegativeButton(getString(R.string.cancel)) { _, _ -> }
        alert.setPositiveButton(getString(R.string.sign_out_title)) { _, _ ->
            amountPaidForUnlock = false
            // Online, the server sign-out runs and its success or failure observer finishes
            // locally; offline, only the local sign-out runs.
            if (NetworkUtils(this).isNetworkOnline) {
                showLoadingBar(getString(R.string.sign_out_title))
                logoutViewModel?.performLogoutApi(getString(R.string.apiPath) + getString(R.string.logoutURL) +
                    Utils.getEncodedUserName(thisApp.name()) + "&token=" + thisApp.token())
            } else {
                finishLogout()
            }
        }
        alert.show()
    }

    private fun finishLogout() {
        Utils.logout(this)
        finish()
    }

    // ---- Forecast & Plan module ----

    fun schedulingCVRGetFeatureDetails() {
        showLoadingBar(getString(R.string.downloading_data_title))
        // The request is posted 100 ms later on the main thread, after the loading bar is shown.
        // It is sent only when the view model and the user id, name and token are all present.
        Handler(Looper.getMainLooper()).postDelayed({
            Valley365APIBuilder.createSchedulingCvrAPI(thisApp)
            val viewModel = getFeatureDetailsViewModel
            if (viewModel != null && thisApp.userID() != null && thisApp.name() != null && thisApp.token() != null) {
                viewModel.getFeatureDetails(viewModel.getRequestParams(thisApp.userID(), thisApp.name(), thisApp.token()))
            }
        }, 100)
    }

    fun callUpsertSchedulingAPI() {
        // Returns without a call when the view model or its feature details model is absent.
        val viewModel = getFeatureDetailsViewModel ?: return
        val model = viewModel.featureDetailsModelData.value ?: return
        val requestParam = viewModel.getRequestParams(thisApp.userID(), thisApp.name(), thisApp.token())
        @Suppress("UNCHECKED_CAST")
        viewModel.upsertSchedulingStatus(requestParam, viewModel.getRequestBody(model) as HashMap<String, Int>)
    }

    /** Shows the inactive Forecast & Plan view: "contact me", or "we will contact you" once asked. */
    fun showContactView() {
        val view = inactiveFpModuleView ?: return
        // Acts only on the farm page; other pages leave the view as it is.
        if (selectedItemId != R.string.kFarmSection) return
        view.visibility = View.VISIBLE
        // A missing view model passes -1, and setType maps the id to the state compared below.
        val state = GetFeaturesDetailsViewModel.ContactViewState.setType(getFeatureDetailsViewModel?.mUserEngagementStatusId ?: -1)
        view.contactMeLayout?.visibility = if (state == GetFeaturesDetailsViewModel.ContactViewState.CONTACT_ME) View.VISIBLE else View.GONE
        view.contactSoonLayout?.visibility = if (state == GetFeaturesDetailsViewModel.ContactViewState.AWAITING_CALL) View.VISIBLE else View.GONE
    }

    // ---- admin impersonation ----

    /** Signs in again as the impersonated user; the answer goes out as kCheckLoginResponseReceiver. */
    fun callCheckLoginAPI() {
        showLoadingBar(getString(R.string.downloading_data_title))
        Thread {
            // checkLogin stays null when the call throws, returns nothing or reports ERROR; the
            // broadcast goes out in every case with that value.
            var checkLogin: String? = null
            try {
                val url = getString(R.string.apiPath) + getString(R.string.checkLoginURL) +
                    URLEncoder.encode(thisApp.impersonatedUserName ?: "", "UTF-8") +
                    "&token=" + thisApp.impersonatedUserNameToken
                val response = JSONParser.getJSONFromUrl(url, this)
                if (response != null && response.optString(getString(R.string.kstatus)) != "ERROR") {
                    checkLogin = response.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val broadcast = Intent(getString(R.string.kCheckLoginResponseReceiver))
            broadcast.putExtra("checkLogin", checkLogin)
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
        }.start()
    }

    // ---- in-app messages ----

    fun showPanelSyncAlert() {
        val preferences = getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
        // The alert shows only when the isPanelSync preference is true, read as false when absent;
        // its callback does nothing.
        if (preferences.getBoolean("isPanelSync", false)) {
            Utils.showPanelMismatchAlert(this) { }
        }
    }

    fun updateInAppMessageTrackView() {
        lifecycleScope.launch {
            inAppMessagingViewModel.updateInAppMessageTrackView().collect(InAppMessageTrackViewCollector)
        }
    }

    // ---- SignalR ----

    override fun onReceiveReadings(response: Any) {
        // trySend never suspends the caller. Channel() defaults to a rendezvous channel, so a
        // reading passes only if a receiver is waiting at that moment.
        responseChannel.trySend(response)
    }

    override fun onReceiveCommandStatus(response: Any?) {
    }

    /**
     * These must stay above the init block: Kotlin runs property initializers and init blocks in
     * source order, so setupResponseChannel would otherwise receive them before they exist.
     */
    private val responseChannel = Channel<Any>()
    private val responseState = MutableStateFlow<Any?>(null)

    init {
        Utilities.setupResponseChannel(responseChannel, responseState)
    }

    /**
     * Launched while the activity is constructed and cancelled in onDestroy. collectLatest cancels
     * the handler still running for an older value when a newer one arrives. A StateFlow skips
     * values equal to the current one, and its initial null is collected too.
     */
    private val stateJob = lifecycleScope.launch(Dispatchers.IO) {
        responseState.collectLatest { response -> StateJobResponseHandler(this@TabbedNavigationActivity).run(response) }
    }

    internal fun handleLastReceivedResponse(response: Any?) {
        if (response == null) return
        lifecycleScope.launch(Dispatchers.IO) {
            // The network check runs on the IO dispatcher; offline, the alert is switched to the
            // main thread to be shown.
            if (NetworkUtils(this@TabbedNavigationActivity).isNetworkOnline) {
                ReadingsSignalRLoadCoroutine(thisApp, this@TabbedNavigationActivity).run()
            } else {
                launch(Dispatchers.Main) { HandleLastReceivedResponseAlert(this@TabbedNavigationActivity).run() }
            }
        }
    }
}
