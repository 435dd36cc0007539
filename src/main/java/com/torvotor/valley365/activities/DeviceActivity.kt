/*
 * Hosts the device detail screen around a DeviceFragment and drives a loading bar from local
 * broadcasts about data requests, managed refreshes, reading requests and errors. The error,
 * retry, managed-refresh, last-reading and pending-command receivers are registered in onStart and
 * removed in onStop. The four data receivers are switched on and off separately by
 * registerDataBroadcasts and unregisterDataBroadcasts, so a managed refresh can take over the bar.
 * refreshData picks a background refresh by the fragment's current section, and
 * currentLoadingBarView chooses between the activity's bar and the pending-command view's bar. In
 * the monitor-control module the activity joins a SignalR group for its unit and turns pushed
 * readings into silent refreshes, which wait while pending commands exist.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonSyntaxException
import com.torvotor.embrace.utilities.EmbraceManager
import com.torvotor.valley365.dataobjects.signalr.AddGroupAPIReqBody
import com.torvotor.valley365.listners.SignalRClientCallback
import com.torvotor.valley365.networkutils.NetworkBuilder
import com.torvotor.valley365.networkutils.NetworkRepository
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.Utilities
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.viewmodels.signalr.SignalRViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.SignalRManager
import net.renraren.wagnetmobile.activities.BigGraphActivity
import net.renraren.wagnetmobile.activities.GraphSettingsActivity
import net.renraren.wagnetmobile.dataobjects.DataGroup
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dataPlotType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.moduleType
import net.renraren.wagnetmobile.fragments.DeviceFragment
import net.renraren.wagnetmobile.utilities.AppCenterUtility
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.utilities.RefreshManager
import net.renraren.wagnetmobile.views.GraphAxesView
import net.renraren.wagnetmobile.views.LoadingBarView
import org.torvotor.uiutils.ViewModelFactory
import java.lang.ref.WeakReference

/**
 * The 'DeviceActivity' class provides a single container for DeviceFragment.
 *
 * @property deviceViewVisiblePosition Layout manager variable to store scroll information
 * @property deviceViewTop Layout manager variable to store scroll information
 */
open class DeviceActivity : BaseActivity(), SignalRClientCallback {

    // UI Properties
    /**
     * Returns the `DeviceFragment` instance in the current view.
     */
    val deviceFragment: DeviceFragment? by lazy {
        // The lookup runs only once under lazy. Its result, null included, is kept for the life of
        // the activity, so every later read returns that same reference.
        supportFragmentManager.findFragmentById(R.id.device_fragment) as? DeviceFragment
    }

    /**
     * The refresh toolbar item is stored for state management and customization.
     */
    lateinit var refreshItem: MenuItem

    /**
     * DataRequestedBroadcast Action response class for data request notifications.
     * DataRequestedReceiver shows the loading bar while a request for new data is pending.
     */
    private val dataRequestedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Puts an in-progress downloading state on whichever bar currentLoadingBarView picks.
        // showCurrentLoadingBarView only makes the activity's own bar visible, so on the
        // pending-command bar only the content changes.
        override fun onReceive(context: Context, intent: Intent) {
            val string = getString(R.string.downloading_data_title)
            currentLoadingBarView.setViewModel(
                string,
                false,
                true,
                false,
                -1,
                currentLoadingBarViewDefaultColor
            )
            showCurrentLoadingBarView()
        }
    }

    /**
     * DataRefreshReceiver Action response class for data response notifications.
     * DataRefreshedReceiver notifies the Activity/Fragment that unit data has been received.
     */
    private val dataRefreshedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // The condition below passes when there is no fragment or no unit to compare
                // against, or when the broadcast's unit matches. A broadcast that names another
                // unit is ignored.
                val deviceFragment = deviceFragment
                val thisUnit = deviceFragment?.thisUnit
                /* If we have a deviceFragment and a unit then validate the data against the current unit being displayed. */
                if (!(deviceFragment != null && thisUnit != null)
                    || unitsMatch(intent, thisUnit)
                ) {
                    // A different bar means the controls section is showing its pending-command
                    // view. The completion message appears only if that view is in use or the
                    // activity bar is already active, and never while signalRLoadingView is set. A
                    // silent SignalR refresh therefore ends without a message.
                    val isPendingCommand = (currentLoadingBarView != loadingBarView)
                    if ((isPendingCommand || loadingBarView.isActive) && !signalRLoadingView) {
                        val string = getString(R.string.download_complete)
                        currentLoadingBarView.setViewModel(
                            string,
                            false,
                            false,
                            true,
                            R.drawable.success,
                            currentLoadingBarViewDefaultColor
                        )
                        // For the activity bar this dismisses after 1000 ms. For the
                        // pending-command bar it resets the adapter's title label after the same
                        // delay.
                        dismissCurrentLoadingBarViewWithDelay(1000)
                    }
                }
            } catch (ex: Exception) {
                // Any exception in the unit check or the bar update still closes the current bar,
                // so it is not left showing progress.
                dismissCurrentLoadingBarViewWithDelay(1000)
                println("Exception:: $ex")
            }
        }
    }


    // Data Properties

    /**
     * Device View scroll state information.
     */
    var deviceViewVisiblePosition = -1
    /**
     * Written only through setDeviceViewTop.
     */
    private var deviceViewTop = 0
    fun setDeviceViewTop(value: Int) {
        deviceViewTop = value
    }

    /**
     * Assigned in onCreate only after the useCustomLayout early return. Code that can run on that
     * path must check ::thisApp.isInitialized, as onResume does.
     */
    private lateinit var thisApp: RenraRenApplication

    // Constants
    val LOAD_CONTORL = 1
    /**
     * Request code for the device card options screen opened from dispatchTouchEvent. An OK result
     * leads to refreshDataForDeviceCardSaveConfig.
     */
    var DEVICE_CARD_DATA_REQUEST = 3

    /**
     * Set when a refresh was started silently after a SignalR notification.
     */
    @JvmField
    var signalRLoadingView = false

    /**
     * Set when SignalR reported new readings while commands were still pending.
     */
    private var isSignalRNotified = false


    /**
     * Registered in onStart once per managed-refresh action, and it branches on the action. In
     * both branches, a broadcast carrying another unit's identifier is ignored while a unit is
     * shown.
     */
    private val refreshManagerReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == resources.getString(R.string.kManagedRefreshStartedBroadcast)) {
                val deviceFragment = deviceFragment
                val thisUnit = deviceFragment?.thisUnit
                if (deviceFragment != null && thisUnit != null) {
                    if (!unitsMatch(intent, thisUnit)) {
                        return
                    }
                }
                // While a managed refresh runs, the four data receivers are detached, so their
                // broadcasts cannot overwrite the refresh's progress on the bar. The complete
                // branch registers them again.
                unregisterDataBroadcasts()
                val string = getString(R.string.checking_data_title)
                currentLoadingBarView.shouldDismiss = false
                currentLoadingBarView.setViewModel(
                    string,
                    false,
                    true,
                    false,
                    -1,
                    currentLoadingBarViewDefaultColor
                )
                showCurrentLoadingBarView()
            } else if (intent.action == resources.getString(R.string.kManagedRefreshCompleteBroadcast)) {
                val deviceFragment = deviceFragment
                val thisUnit = deviceFragment?.thisUnit
                if (deviceFragment != null && thisUnit != null) {
                    if (!unitsMatch(intent, thisUnit)) {
                        return
                    }
                }
                val application = application as RenraRenApplication
                val currentLoadingBarView = currentLoadingBarView
                // Defaults to false when the extra is absent, which leads to the no-new-reading
                // message below.
                val receivedNewReading = intent.getBooleanExtra("receivedNewReading", false)

                // An error extra wins over receivedNewReading. A broadcast carrying both an error
                // and receivedNewReading=true still shows the error and the retry dialog.
                if (intent.hasExtra("error")) {
                    val string = getString(R.string.error)
                    currentLoadingBarView.setViewModel(
                        string,
                        false,
                        false,
                        true,
                        R.drawable.error,
                        R.color.agsense_light_red
                    )
                    application.showErrorRetryDialog(intent.getStringExtra("error"), this@DeviceActivity)
                } else if (receivedNewReading) {
                    val string = getString(R.string.download_complete)
                    currentLoadingBarView.setViewModel(
                        string,
                        false,
                        false,
                        true,
                        R.drawable.success,
                        currentLoadingBarViewDefaultColor
                    )
                } else {
                    // With no error and no new reading, the bar shows the no-new-reading text with
                    // the error icon and red colour.
                    val string = getString(R.string.kNoNewReading)
                    currentLoadingBarView.setViewModel(
                        string,
                        false,
                        false,
                        true,
                        R.drawable.error,
                        R.color.agsense_light_red
                    )
                }
                val currentUnit = application.currentUnit
                // The bar is dismissed only when it is the pending-command bar or already active,
                // and only if refreshManager reports no further pending refresh for the
                // application's current unit. Otherwise it stays up for the next refresh.
                val isPendingCommand = (currentLoadingBarView != loadingBarView)
                if (isPendingCommand || currentLoadingBarView.isActive) {
                    if (!application.refreshManager.hasPendingRefresh(currentUnit)) {
                        dismissCurrentLoadingBarViewWithDelay(1000)
                    }
                }
                // The data receivers come back in every outcome, including errors, whether or not
                // the bar was dismissed.
                registerDataBroadcasts()
            }
        }
    }


    // Delegate Activity interface
    /* Handles results from the graph, configuration, device card and SIS screens. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes in use: 1 for the graph screens and LOAD_CONTORL, 10 for configuration,
        // DEVICE_CARD_DATA_REQUEST (3) for device card options, and SAVED_SIS_LIST (11).
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Clears shouldLoadDefaultSegment and hands the returned Intent to the fragment before
            // the graphs section is loaded, so the graph screen's settings are available to it.
            deviceFragment?.shouldLoadDefaultSegment = false
            deviceFragment?.data = data
            deviceFragment?.loadViewForItem(R.string.kGraphsSection)
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val application = application as RenraRenApplication
            deviceFragment?.thisUnit = application.currentUnit

            deviceFragment?.shouldLoadDefaultSegment = false
            deviceFragment?.data = data
            deviceFragment?.loadViewForItem(R.string.kGraphsSection)
        } else if (requestCode == 10) {
            // Request code 10 comes from presentMainConfigActivity. The fragment's current segment
            // is reloaded whatever the result code, including when the screen was cancelled.
            deviceFragment?.shouldLoadDefaultSegment = false
            deviceFragment?.let {
                val segment = it.currentSegment
                deviceFragment?.loadViewForItem(segment)
            }
        } else if (requestCode == DEVICE_CARD_DATA_REQUEST && resultCode == Activity.RESULT_OK) {
            refreshDataForDeviceCardSaveConfig()
        } else if (requestCode == SAVED_SIS_LIST && resultCode == Activity.RESULT_OK) {
            // Acts only while the controls section and its device view exist. Otherwise the saved
            // SIS result has no effect here.
            if (deviceFragment?.currentSegment == R.string.kControlsSection) {
                if (deviceFragment?.deviceView != null) {
                    var thisAppLocal = applicationContext as RenraRenApplication
                    // The application's tempUnit is copied into the SIS widget only when it is
                    // set. Otherwise the widget keeps its own unit.
                    if (thisAppLocal.tempUnit != null) {
                        deviceFragment?.sisWidgetView?.tempUnit =
                            thisAppLocal.tempUnit as PivotController
                    }
                    deviceFragment?.sisWidgetView?.updateCommands(
                        true,
                        false
                    )
                    /* Refresh the pending commands list from the shared adapter. */
                    if (thisAppLocal.currentPendingCmdAdapter != null) {
                        // The fragment adopts the application's shared adapter instance, and
                        // notifyDataSetChanged makes the list redraw from that adapter's current
                        // contents.
                        deviceFragment?.pendingCommandAdapter =
                            thisAppLocal.currentPendingCmdAdapter
                        deviceFragment?.pendingCommandAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * refreshDataForDeviceCardSaveConfig Refresh the data when DeviceCardChanges
     */
    private fun refreshDataForDeviceCardSaveConfig() {
        // The message goes through requestHandler, so the bar is shown on the main thread. The
        // unit refresh itself runs on a new plain thread, and this method does not wait for it.
        val message = Message.obtain(requestHandler, SHOW_LOADING_VIEW)
        requestHandler.sendMessage(message)
        val application = application as RenraRenApplication
        Thread(application.PerformUnitRefreshTask(deviceFragment?.thisUnit)).start()
    }

    /**
     * RequestReadings Action response class for device message notifications.
     * Notifies the Activity/Fragment whether the send command request was issued.
     *
     */
    private val requestReadingsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // On success the activity's own bar shows "command sent" and then, 2000 ms later,
        // "checking data" while the fragment is asked for readings. On failure the error goes to
        // currentLoadingBarView and is cleared after one second.
        override fun onReceive(context: Context?, intent: Intent?) {
            val success = intent!!.getBooleanExtra("good", false)
            var messageText = ""
            if (success) {
                messageText = getString(R.string.command_sent_title)
                loadingBarView.setViewModel(
                    messageText, false, false, true, R.drawable.success,
                    R.color.light_gray_background
                )
                loadingBarView.show()

                // Posted to the main looper, so the second bar update and the fragment's
                // requestGetReadings call run on the UI thread.
                Handler(Looper.getMainLooper()).postDelayed({
                    messageText = getString(R.string.checking_data_title)
                    loadingBarView.setViewModel(
                        messageText, false, true,
                        false, -1, R.color.light_gray_background
                    )
                    loadingBarView.show()
                    deviceFragment?.requestGetReadings()
                }, 2000)

            } else {
                messageText = getString(R.string.command_not_sent_title)

                currentLoadingBarView.setViewModel(
                    messageText, false, false,
                    true, R.drawable.error, R.color.agsense_light_red
                )
                dismissCurrentLoadingBarViewWithDelay(1000)

            }

        }
    }

    private val requestReadingsStartedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Always targets the activity's own bar, not currentLoadingBarView, so a command start
            // never shows on the pending-command bar.
            val string = getString(R.string.sending_command_ellipsis)
            (loadingBarView.setViewModel(
                string, false, true,
                false, -1, R.color.light_gray_background
            ))
            loadingBarView.show()
        }
    }

    /**
     * ErrorReceiver Broadcast callback for displaying error messages in the UI. This is expected to return
     * BroadcastReceiver, a general error broadcast. Device-specific communication error broadcasts are handled in other
     * BroadcastReceivers.
     *
     */
    private val errorReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The key of the message extra is itself a string resource, so the sender must use the
            // same resource.
            val errorMessage = intent.getStringExtra(getString(R.string.error_message_title))
            val application = context.applicationContext as RenraRenApplication
            // Moved onto the UI thread before the error handler is called. The isFinishing check
            // keeps a closing activity from being passed to it.
            runOnUiThread {
                if (!isFinishing) {
                    application.handleError(errorMessage, this@DeviceActivity)
                }
            }
        }
    }

    /**
     * This is the callback for the retry broadcast. When <i>Retry</i> is pressed in the alert,
     * the data is refreshed.
     *
     */
    private val retryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            println("DeviceActivity received the retryDataBroadcast")
            // Uses the bar-showing refreshData() overload, which also resets the fragment's
            // isAPICalled flag.
            refreshData()
        }
    }

    private val dataRefreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Routed through requestHandler. Its HIDE_LOADING_VIEW branch changes the bar only if
            // the bar is currently active.
            val message = Message.obtain(requestHandler, HIDE_LOADING_VIEW)
            requestHandler.sendMessage(message)
        }
    }

    private val pendingCommandsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.action == getString(R.string.kPendingCommandsClearedBroadcast)) {
                // The flag is set by onReceiveReadings when SignalR readings arrived while
                // commands were pending. Clearing it first means one silent refresh per deferred
                // notification, however many readings came in.
                if (isSignalRNotified) {
                    isSignalRNotified = false
                    silentRefresh()
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Assigned before the custom-layout return, so handler-based methods work on both paths.
        // Everything after that return is skipped on the custom path, including thisApp, the
        // content view, loadingBarView and the result launcher.
        requestHandler = RequestHandler(this)

        /* If useCustomLayout is set, skip the regular setup. */
        if (intent.getBooleanExtra("useCustomLayout", false)) {
            return
        }

        // Layouts that are not tablets request portrait orientation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        thisApp = application as RenraRenApplication
        // A new RefreshManager bound to this activity replaces whatever the application held
        // before.
        thisApp.refreshManager = RefreshManager(this)

        // An analytics event with the unit type is logged only when a current unit with a type
        // exists.
        if (thisApp.currentUnit != null && thisApp.currentUnit?.unitType != null) {
            AppCenterUtility.logEvent(
                thisApp,
                "Device View-Android",
                thisApp.currentUnit?.unitType.toString()
            )
        }
        setContentView(R.layout.activity_device)

        val actionBarView: ActionBar? = supportActionBar

        actionBarView?.title = getString(R.string.device_view_title)

        actionBarView?.setDisplayHomeAsUpEnabled(true)
        actionBarView?.setHomeButtonEnabled(true)
        actionBarView?.elevation = 0F

        // The bar starts invisible and is reset by dismissImmediately before any broadcast
        // receiver is registered in onStart.
        loadingBarView = findViewById(R.id.loadingBarView1)
        loadingBarView.visibility = View.INVISIBLE
        rootLayout = findViewById(R.id.root_layout)

        // The close button dismisses with zero delay.
        loadingBarView.xButton.setOnClickListener {
            loadingBarView.dismiss(0)
        }

        loadingBarView.dismissImmediately()

        // signalRViewModel starts as null on each new instance, so this runs on every normal
        // onCreate. It gives a view model scoped to this activity through the factory, then calls
        // NetworkBuilder.createNetworkAPISIgnalR with the application.
        if (signalRViewModel == null) {
            signalRViewModel = ViewModelProvider(
                this,
                ViewModelFactory(NetworkRepository())
            ).get(SignalRViewModel::class.java)
            NetworkBuilder.createNetworkAPISIgnalR(thisApp)
        }

        // The Activity Result API requires registration before the activity reaches STARTED, which
        // is why this runs in onCreate and not in onStart.
        initializeActivityResultLauncher()
        EmbraceManager.stopEmbraceTracking("Device Detail")
    }

    private fun initializeActivityResultLauncher() {
        // The launcher's callback reacts only to RESULT_OK. Cancelled results leave the fragment
        // untouched.
        otpEditorLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The resume that follows keeps the widgets rebuilt from the editor's copy.
                deviceFragment?.shouldLoadDefaultSegment = false
                deviceFragment?.updateOTPWidget()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        /**
         * Configure the local broadcast manager for data
         */
        registerDataBroadcasts()
        // Each receiver added here has a matching unregisterReceiver call in onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            errorReceiver,
            IntentFilter(getString(R.string.kDataErrorBroadcast))
        )

        LocalBroadcastManager.getInstance(this).registerReceiver(
            retryReceiver,
            IntentFilter(getString(R.string.kRetryDataBroadcast))
        )

        /**
         * refreshManagerReceiver handles data refresh state changes.
         */
        LocalBroadcastManager.getInstance(this).registerReceiver(
            refreshManagerReceiver,
            IntentFilter(getString(R.string.kManagedRefreshStartedBroadcast))
        )
        // The same receiver is registered a second time for the completion action. A single
        // unregisterReceiver call in onStop removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            refreshManagerReceiver,
            IntentFilter(getString(R.string.kManagedRefreshCompleteBroadcast))
        )

        LocalBroadcastManager.getInstance(this).registerReceiver(
            dataRefreshReceiver,
            IntentFilter(getString(R.string.kGetLastReadingDataRefresh))
        )

        LocalBroadcastManager.getInstance(this).registerReceiver(
            pendingCommandsReceiver,
            IntentFilter(getString(R.string.kPendingCommandsClearedBroadcast))
        )


        /**
         * Join the unit's SignalR group once the connection is established.
         */
        if ((application as RenraRenApplication).selectedModule == moduleType.MODULE_MONITOR_CONTROL) {
            // The fragment is asked to load its unit if it has none, because the group join below
            // reads the unit's serial.
            if (deviceFragment?.thisUnit == null) {
                deviceFragment?.updateUnit()
            }
            // The join is tried once, three seconds after start, on an IO coroutine tied to the
            // lifecycle. If the connection is not up by then, this start makes no join.
            lifecycleScope.launch(Dispatchers.IO) {
                delay(3000)
                if (SignalRManager.getInstance().isSignalRConnectionEstablished()) {
                    signalRCallForAddSpecificUserToGroup()
                }
            }
        }

        // Session tracking gets a CropLink name for CropLink units. Other units, or no unit at
        // all, use the device detail name.
        if (deviceFragment?.thisUnit != null) {
            if (deviceFragment?.thisUnit!!.isCropLink) {
                EmbraceManager.startEmbraceTracking("CropLink Detail")
            } else {
                EmbraceManager.startEmbraceTracking("Device Detail")
            }
        } else {
            EmbraceManager.startEmbraceTracking("Device Detail")
        }
    }


    /**
     * getLastReadingRequestWithPriority Requests the last reading while the controls section is shown
     * and no new reading is pending.
     */
    private fun getLastReadingRequestWithPriority() {
        // Works only in the monitor-control module and the controls section, and returns early
        // while the shown unit already has a new reading pending. The application's currentUnit is
        // copied into the fragment before the task on the new thread reads it.
        if ((application as RenraRenApplication).selectedModule == moduleType.MODULE_MONITOR_CONTROL) {
            if (deviceFragment?.currentSegment == R.string.kControlsSection) {
                if (deviceFragment?.thisUnit != null) {
                    if (deviceFragment?.thisUnit!!.checkForNewReading) {
                        return
                    }
                }
                val string = getString(R.string.downloading_data_title)
                (loadingBarView.setViewModel(
                    string,
                    false,
                    true,
                    false,
                    -1,
                    R.color.valley_gray_color
                ))
                loadingBarView.show()

                val application = application as RenraRenApplication
                deviceFragment?.thisUnit = application.currentUnit
                Thread(RenraRenApplication.LastReadingRequestTask(deviceFragment?.thisUnit)).start()

            }
        }
    }

    /**
     * When the DeviceActivity is stopped, unregister the local broadcast
     */
    override fun onStop() {
        // Mirrors onStart, so no receiver in this class updates the bars while the activity is
        // stopped.
        super.onStop()
        // This also detaches the two reading receivers.
        unregisterDataBroadcasts()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(errorReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(retryReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshManagerReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataRefreshReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pendingCommandsReceiver)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_tabbed_navigation, menu)
        // refreshItem is lateinit. The menu framework calls onCreateOptionsMenu before
        // onPrepareOptionsMenu, so the read in onPrepareOptionsMenu finds it set.
        refreshItem = menu.findItem(R.id.menu_tabbed_navigation_refresh_item)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // On each menu preparation the refresh item is forced visible and the alert settings item
        // is hidden.
        refreshItem.isVisible = true
        menu.findItem(R.id.menu_alert_settings_icon).isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.

        val id = item.itemId
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The back-navigation analytics event is logged only in the monitor-control module and
            // only when the unit has a serial. finish runs in every case.
            if ((application as RenraRenApplication).selectedModule == moduleType.MODULE_MONITOR_CONTROL) {
                if (deviceFragment?.thisUnit != null) {
                    if (deviceFragment?.thisUnit?.serial != null) {
                        val bundle = Bundle()
                        bundle.putString("event_category", "DeviceDetailsView")
                        bundle.putString("ITEM_ID", "nav_device_detail_page_move_out")
                        bundle.putString("Serial", deviceFragment?.thisUnit?.serial)
                        bundle.putString("Label", "Back")
                        FirebaseAnalyticsManager.logEvent("button_click", bundle)
                    }
                }
            }
            finish()
        } else if (id == R.id.menu_tabbed_navigation_refresh_item) {
            val networkUtilities = NetworkUtils(this@DeviceActivity)
            // Checks connectivity first. When offline, only the network alert is shown and no
            // refresh starts.
            if (networkUtilities.isNetworkOnline) {
                refreshData()
            } else {
                Utils.showNetworkErrorAlert(this@DeviceActivity)
            }
        }

        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Checks the orientation of the screen for landscape and portrait
        val orientation = newConfig.orientation
        // Read with a default of 0, so only a stored value of 1 counts as auto-rotate on. Any
        // other value, or a missing setting, counts as off.
        val rotationEnabled = Settings.System.getInt(this.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)

        /* If the smallest width of the device meets our criteria for our medium dialog size, our device is a tablet. */
        val isTablet = (smallestWidthDp >= 550)
        // Tablets are detected by their smallest screen side in dp (a 600 dp side passes the 550
        // threshold, a 360 dp side does not) and never open the large graph from here.
        if (isTablet) {
            return
        }

        // Nothing to present without a graph
        if (deviceFragment?.graphContainerView?.graphView == null) {
            return
        }

        val graphAxesView: GraphAxesView? = deviceFragment?.graphContainerView?.graphView?.graphAxesView
        // In landscape in the graphs section with auto-rotate on, incomplete axes open the large
        // graph. It uses a line plot and a zero-width range, with start and end both set to now.
        if (deviceFragment?.currentSegment == R.string.kGraphsSection && orientation == Configuration.ORIENTATION_LANDSCAPE && rotationEnabled == 1 &&
            (graphAxesView?.mFirstDate == null || graphAxesView?.mLastDate == null || graphAxesView?.mGraphType == null)) {
            val now = System.currentTimeMillis()
            // The data group title is added only when the graph has a titled data group.
            val intent = Intent(this, BigGraphActivity::class.java)
            deviceFragment?.graphContainerView?.graphView?.thisDataGroup?.title?.let {
                intent.putExtra("currentDataGroup", it)
            }
            intent.putExtra("rangeType", deviceFragment?.graphContainerView?.graphView?.dateRange)
            intent.putExtra("rangeStart", now)
            intent.putExtra("rangeEnd", now)
            intent.putExtra("graphType", dataPlotType.DATAPLOT_LINE)
            // Opened with request code 1, whose OK result reloads the graphs section from the
            // returned Intent.
            startActivityForResult(intent, 1)
            // Returning here stops the complete-axes branch below from also matching and opening a
            // second large graph.
            return
        }

        // Handle screen orientation change
        if (deviceFragment?.currentSegment == R.string.kGraphsSection && orientation == Configuration.ORIENTATION_LANDSCAPE && rotationEnabled == 1) {
            // The graph container's observers are removed before the large graph is opened.
            deviceFragment?.graphContainerView?.removeObservers()
            val intent = Intent(this, BigGraphActivity::class.java)
            deviceFragment?.graphContainerView?.graphView?.thisDataGroup?.title?.let {
                intent.putExtra("currentDataGroup", it)
            }
            intent.putExtra("rangeType", deviceFragment?.graphContainerView?.graphView?.dateRange)
            // The range is passed as epoch milliseconds taken from the axes' first and last dates.
            intent.putExtra("rangeStart", graphAxesView?.mFirstDate?.time)
            intent.putExtra("rangeEnd", graphAxesView?.mLastDate?.time)
            intent.putExtra("graphType", graphAxesView?.mGraphType)
            startActivityForResult(intent, 1)
        }
    }

    // Local Methods for Data Broadcast Operations
    fun registerDataBroadcasts() {
        /**
         * Notifies the UI whether the send command was issued.
         */
        LocalBroadcastManager.getInstance(this).registerReceiver(
            requestReadingsReceiver,
            IntentFilter(getString(R.string.kReadingRequestBroadcast))
        )

        /**
         * Notifies the UI the send command has started.
         */
        LocalBroadcastManager.getInstance(this).registerReceiver(
            requestReadingsStartedReceiver,
            IntentFilter(getString(R.string.kReadingStartedBroadcast))
        )

        /**
         * dataRequestedReceiver shows the loading bar when new data has been requested.
         */
        LocalBroadcastManager.getInstance(this).registerReceiver(
            dataRequestedReceiver,
            IntentFilter(getString(R.string.kDataRequestedBroadcast))
        )

        /**
         * Notifies the UI when refreshed data has arrived.
         */
        LocalBroadcastManager.getInstance(this).registerReceiver(
            dataRefreshedReceiver,
            IntentFilter(getString(R.string.kDataRefreshedBroadcast))
        )
    }

    /**
     * Paired with registerDataBroadcasts and called from onStop and when a managed refresh starts.
     * After this call, requested, refreshed, reading-sent and reading-started broadcasts no longer
     * touch any loading bar.
     */
    fun unregisterDataBroadcasts() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataRequestedReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataRefreshedReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(requestReadingsReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(requestReadingsStartedReceiver)
    }

    override fun onResume() {
        super.onResume()
        // thisApp is uninitialized on the custom-layout path, so the check comes first. The
        // application-level flag triggers one silent refresh and is then cleared.
        if (::thisApp.isInitialized) {
            if (thisApp.isSignalRNotifiedInConfig) {
                silentRefresh()
                thisApp.isSignalRNotifiedInConfig = false
            }
        }

    }

    // Shared Local Methods
    /**
     * Refresh data shows the loading bar and calls to get data
     */
    fun refreshData() {
        // Shows the bar, then resets the fragment's isAPICalled flag through makeDefaultValues.
        refreshData(true)
        makeDefaultValues()
    }

    /**
     * Chooses the refresh by the fragment's current section. Background tasks run on new threads,
     * and this method returns without waiting for them. When deviceFragment is null,
     * currentSegment matches no section and the final branch runs a plain short refresh.
     */
    fun refreshData(showLoadingBar: Boolean) {
        val application = application as RenraRenApplication
        if (deviceFragment?.currentSegment == R.string.kControlsSection) {
            if (deviceFragment?.thisUnit != null) {
                // In the controls section a pending new reading returns from the whole method, so
                // the loading-bar step at the end is skipped as well.
                if (deviceFragment?.thisUnit!!.checkForNewReading) {
                    return
                }
            }
            Thread(application.PerformShortRefreshTask()).start()
        } else if (deviceFragment?.currentSegment == R.string.kGraphsSection) {
            val dataGroup: DataGroup? = deviceFragment?.graphContainerView?.graphView?.thisDataGroup

            if (dataGroup == null) {
                Thread(application.PerformShortRefreshTask()).start()
            } else {
                // The graph's current state is packed under the same extra names the graph screens
                // use and stored as the fragment's data, as onActivityResult does with a graph
                // screen's result.
                val data = Intent()
                data.putExtra("currentDataGroup", deviceFragment?.graphContainerView?.graphView?.thisDataGroup?.title)
                data.putExtra("rangeType", deviceFragment?.graphContainerView?.graphView?.dateRange)
                data.putExtra("selectedLines", deviceFragment?.graphContainerView?.graphView?.thisDataGroup?.selectedLines)
                data.putExtra("graphType", deviceFragment?.graphContainerView?.graphView?.graphAxesView?.mGraphType)
                data.putExtra("rangeStart", deviceFragment?.graphContainerView?.graphView?.graphAxesView?.mFirstDate?.time)
                data.putExtra("rangeEnd", deviceFragment?.graphContainerView?.graphView?.graphAxesView?.mLastDate?.time)
                data.putExtra("invertFlag", deviceFragment?.graphContainerView?.graphView?.graphAxesView?.mInvertFlag)
                data.putExtra("useCustomScale", deviceFragment?.graphContainerView?.graphView?.graphAxesView?.useCustomScale)
                data.putExtra("yMin", deviceFragment?.graphContainerView?.graphView?.graphAxesView?.mYMin)
                data.putExtra("yMax", deviceFragment?.graphContainerView?.graphView?.graphAxesView?.mYMax)

                /* Configuration data */
                deviceFragment?.data = data

                deviceFragment?.graphContainerView?.removeObservers()

                // Cable data groups get a serial-specific refresh. With a prefix of n characters,
                // the title is cut after n+1 characters (the prefix plus one separator). For
                // example, the prefix, a space and "12A" leave "12A"; removing letters gives "12",
                // and the refresh runs for serial 12.
                if (deviceFragment?.graphContainerView?.graphView?.thisDataGroup?.title != null &&
                    deviceFragment?.graphContainerView?.graphView?.thisDataGroup?.title!!.startsWith(resources.getString(R.string.cable))) {
                    var serialVal =
                        deviceFragment?.graphContainerView?.graphView?.thisDataGroup?.title?.substring(
                            resources.getString(
                                R.string.cable
                            ).count() + 1
                        )
                    serialVal =
                        serialVal?.replace("""\p{Alpha}""".toRegex(), "")
                    if (serialVal != null) {
                        val serial = serialVal.toInt()
                        Thread(application.PerformShortRefreshTask(true, serial)).start()
                    }
                } else {
                    Thread(application.PerformShortRefreshTask(true)).start()
                }


            }

        } else if (deviceFragment?.currentSegment == R.string.kReadingsSection) {
            // In the readings section, readings are requested only while the activity bar is idle.
            // With the bar active nothing new starts, though the bar below is still shown.
            if (!loadingBarView.isActive) {
                deviceFragment?.requestGetReadings()
            }
        } else {
            Thread(application.PerformShortRefreshTask()).start()
        }

        // The bar is shown after the refresh has been started. A silent refresh passes false and
        // shows nothing.
        if (showLoadingBar) {
            val string = getString(R.string.downloading_data_title)

            (currentLoadingBarView.setViewModel(
                string,
                false,
                true,
                false,
                -1,
                currentLoadingBarViewDefaultColor
            ))
            showCurrentLoadingBarView()
        }
    }

    /** Configure and Present the 'MainConfigActivity' activity **/
    fun presentMainConfigActivity() {
        // Starts session tracking and logs an analytics event for the configuration screen before
        // opening it.
        EmbraceManager.startEmbraceTracking("Configuration")
        trackDeviceConfigurationActions("Configuration")
        // Request code 10 makes onActivityResult reload the current segment on any result.
        startActivityForResult(Intent(this, MainConfigActivityNew::class.java), 10)
    }

    /** Configure and Present the 'LoadControlActivity' activity **/
    fun presentLoadControlActivity() {
        // LOAD_CONTORL is 1, the same request code as the graph screens, so an OK result from this
        // screen takes the graph-reload branch in onActivityResult.
        startActivityForResult(Intent(this, LoadControlViewActivity::class.java), LOAD_CONTORL)
    }

    /** Configure and Present the `GraphSettingsActivity` **/
    fun presentGraphSettingsActivity() {
        presentGraphSettingsActivity(false)
    }

    fun presentGraphSettingsActivity(forDataGroup: Boolean) {
        val intent: Intent
        val graphAxesView: GraphAxesView? = deviceFragment?.graphContainerView?.graphView?.graphAxesView
        // If either axis date or the data group is missing, the settings screen opens with no
        // extras. Otherwise the observers are removed and the graph's state is passed along with
        // showDataGroupSection.
        if (graphAxesView?.mFirstDate == null || graphAxesView?.mLastDate == null || deviceFragment?.graphContainerView?.graphView?.thisDataGroup == null) {
            intent = Intent(this, GraphSettingsActivity::class.java)
        } else {
            deviceFragment?.graphContainerView?.removeObservers()
            intent = Intent(this, GraphSettingsActivity::class.java)
            intent.putExtra("currentDataGroup", deviceFragment?.graphContainerView?.graphView?.thisDataGroup?.title)
            intent.putExtra("rangeType", deviceFragment?.graphContainerView?.graphView?.dateRange)
            intent.putExtra("rangeStart", graphAxesView.mFirstDate?.time)
            intent.putExtra("rangeEnd", graphAxesView.mLastDate?.time)
            intent.putExtra("graphType", graphAxesView.mGraphType)
            intent.putExtra("useCustomScale", graphAxesView.useCustomScale)
            intent.putExtra("yMin", graphAxesView.mYMin)
            intent.putExtra("yMax", graphAxesView.mYMax)
            intent.putExtra("showDataGroupSection", forDataGroup)
        }
        startActivityForResult(intent, 1)
    }

    //Shared Utility Methods
    fun isCommandExist(): Boolean {
        // Counts the entries in the pending-command view's adapter. Any null along the chain gives
        // 0, and so false. Two queued commands would give true.
        var pendingCommandSize = 0
        if (deviceFragment?.deviceView != null) {
            if (deviceFragment?.deviceView?.pendingCommandView != null && deviceFragment?.deviceView?.pendingCommandView?.pendingCommandAdapter != null) {
                pendingCommandSize = deviceFragment?.deviceView?.pendingCommandView?.pendingCommandAdapter?.pendingCmdArray?.size ?: 0
            }
        }
        return pendingCommandSize > 0
    }

    val currentLoadingBarView: LoadingBarView
        get() {
            // Defaults to the activity's bar. The pending-command view's bar takes its place only
            // in the controls section while that view is VISIBLE, and any exception falls back to
            // the default.
            var currentLoadingBarView = this.loadingBarView
            try {

                val deviceView = deviceFragment?.deviceView

                if (deviceFragment?.currentSegment == R.string.kControlsSection) {
                    if (deviceView != null) {
                        if (deviceView.pendingCommandView?.visibility == View.VISIBLE) {
                            currentLoadingBarView = deviceView.pendingCommandView!!.loadingBarView
                        }
                    }
                }

            } catch (ex: Exception) {
                println("Exception:: $ex")
            }
            return currentLoadingBarView
        }

    val currentLoadingBarViewDefaultColor: Int
        get() = if (currentLoadingBarView == loadingBarView) {
            R.color.valley_gray_color
        } else {
            R.color.widget_background_gray
        }

    fun showCurrentLoadingBarView() {
        // The pending-command bar is not shown from here. Its visibility follows the
        // pending-command view itself.
        if (currentLoadingBarView == loadingBarView) {
            loadingBarView.show()
        } else {
            // No action for pending command loading view
        }
    }

    fun dismissCurrentLoadingBarViewWithDelay(delay: Long) {
        // The activity bar dismisses itself after the delay. For the pending-command bar, the
        // fragment's pendingCommandAdapter title label is reset to null after the same delay.
        if (currentLoadingBarView == loadingBarView) {
            loadingBarView.dismiss(delay)
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                deviceFragment?.pendingCommandAdapter?.updateTitleLabel(null)
            }, delay)
        }

    }

    open val smallestWidthDp: Float
        get() {
            // Converts both pixel sides to dp and takes the smaller one. For example, 1080×1920 px
            // at density 3.0 gives 360×640 dp, so the result is 360.
            val metrics: DisplayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            val widthPixels = metrics.widthPixels
            val heightPixels = metrics.heightPixels
            val density = metrics.density
            return Math.min(widthPixels / density, heightPixels / density)
        }


    /**
     * A broadcast without unitIdentifier matches any unit. With the extra, identifiers 7 and 7
     * match, while 5 against 7 does not.
     */
    fun unitsMatch(intent: Intent, unit: Unit): Boolean {

        /* If the intent has a unit identifier then it must match the current unit. */
        return !intent.hasExtra("unitIdentifier") || intent.getIntExtra("unitIdentifier", -1) == unit.identifier
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        try {
            // Only non-solar units in the monitor-control module are hit-tested. The touch then
            // goes on to the normal dispatch below.
            if (!deviceFragment?.thisUnit?.isSolarDevice()!!) {
                if (thisApp.selectedModule == moduleType.MODULE_MONITOR_CONTROL) {
                    val deviceContainerView: RelativeLayout? = deviceFragment?.deviceStatusWidgetView?.deviceContainerView
                    val containerViewRect = Rect()
                    deviceContainerView?.getGlobalVisibleRect(containerViewRect)
                    // Raw coordinates are screen-based. When impersonated, the status bar height
                    // is subtracted from y only, before both hit tests.
                    var y = ev.rawY.toInt()
                    if (thisApp.isImpersonated) {
                        y -= statusBarHeight
                    }
                    // A null view leaves its Rect empty, and contains on an empty Rect is false,
                    // so a missing view never matches.
                    val isInsideContainerView = containerViewRect.contains(ev.rawX.toInt(), y)
                    val deviceCardGearIcon = deviceFragment?.deviceStatusWidgetView?.findViewById<ImageView>(R.id.gear_icon)
                    val deviceCardGearIconRect = Rect()
                    deviceCardGearIcon?.getGlobalVisibleRect(deviceCardGearIconRect)
                    val isInsideGearIcon = deviceCardGearIconRect.contains(ev.rawX.toInt(), y)
                    // Only ACTION_DOWN is acted on. Because the container is tested first, a touch
                    // inside both the container and the gear icon takes the container branch only.
                    if (ev.action == MotionEvent.ACTION_DOWN) {
                        if (isInsideContainerView) {
                            if (deviceFragment?.thisUnit != null) {
                                // The PK sensor page is configured only when both analog flags are
                                // true.
                                if (deviceFragment?.thisUnit?.isPkAnalog1 == true && deviceFragment?.thisUnit?.isPkAnalog2 == true) {
                                    deviceFragment?.deviceStatusWidgetView?.configPkSensorPage()
                                }
                            }
                        } else if (isInsideGearIcon) {
                            startActivityForResult(
                                Intent(this, DeviceCardDefaultOptionsActivity::class.java),
                                DEVICE_CARD_DATA_REQUEST
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Every touch is still passed to the superclass, so child views receive it whichever
        // branch ran.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Requests a new reading unless one is already pending.
     */
    fun requestReadingApiCall() {
        // Skips the request while a new reading is already pending. Otherwise the send task runs
        // on a new thread with the fragment's unit, which may be null.
        if (deviceFragment?.thisUnit?.checkForNewReading == true) {
            return
        }
        Thread(RenraRenApplication.SendReadingRequestTask(deviceFragment?.thisUnit)).start()
    }

    open fun callUpsertSchedulingAPI() {
        // Forwards to the fragment. Without a fragment the call does nothing.
        if (deviceFragment != null) {
            deviceFragment?.callUpsertSchedulingAPI()
        }
    }

    /**
     * Handler that shows and hides the loading bar on the main thread.
     */
    class RequestHandler(thisActivity: DeviceActivity) : Handler(Looper.getMainLooper()) {
        /**
         * Holds the activity weakly, so queued messages on the main looper do not keep it alive.
         */
        private val _thisActivity: WeakReference<DeviceActivity> = WeakReference(thisActivity)

        override fun handleMessage(msg: Message) {
            val thisActivity = _thisActivity.get()!!
            // The message codes are read from the activity's own fields, so senders must use
            // SHOW_LOADING_VIEW or HIDE_LOADING_VIEW from the same activity.
            if (msg.what == thisActivity.SHOW_LOADING_VIEW) {
                val string = thisActivity.getString(R.string.downloading_data_title)
                thisActivity.loadingBarView.setViewModel(
                    string,
                    false,
                    true,
                    false,
                    -1,
                    R.color.valley_gray_color
                )
                thisActivity.loadingBarView.show()
            } else if (msg.what == thisActivity.HIDE_LOADING_VIEW) {
                /**
                 * Only update the loading bar while it is shown.
                 */
                if (thisActivity.loadingBarView.isActive) {
                    // The sensors glance view is rebuilt before the completion state is shown.
                    // Both are skipped when the bar is not active.
                    val deviceFragment = thisActivity.deviceFragment
                    deviceFragment?.deviceStatusWidgetView?.configureUnitSensorsGlanceView()
                    val string = thisActivity.getString(R.string.download_complete)
                    thisActivity.loadingBarView.setViewModel(
                        string,
                        false,
                        false,
                        true,
                        R.drawable.success,
                        R.color.valley_gray_color
                    )

                    // Dismissed one second after the success state appears.
                    thisActivity.loadingBarView.dismiss(1000)
                }
            }
        }
    }

    /**
     * Message what-values handled by RequestHandler. SHOW_LOADING_VIEW shows the downloading
     * state, and HIDE_LOADING_VIEW shows completion if the bar is active.
     */
    val SHOW_LOADING_VIEW = 500
    val HIDE_LOADING_VIEW = 800

    /**
     * Assigned first thing in onCreate, so the receivers that post to it can rely on it.
     */
    lateinit var requestHandler: RequestHandler

    //SIGNAL R
    private val _tag = DeviceActivity::class.simpleName.toString()
    private lateinit var rootLayout: LinearLayout
    private var signalRViewModel: SignalRViewModel? = null
    /**
     * Assigned in initializeActivityResultLauncher during onCreate.
     */
    lateinit var otpEditorLauncher: ActivityResultLauncher<Intent>

    companion object {
        // Request code for the saved SIS list. An OK result refreshes the SIS widget and the
        // pending commands in the controls section.
        const val SAVED_SIS_LIST = 11
    }

    private fun trackDeviceConfigurationActions(labelValue: String) {
        // A missing unit or field becomes the string "null" through toString, so the event is
        // still logged.
        val bundle = FirebaseAnalyticsManager.getDeviceConfigurations(
            labelValue,
            deviceFragment?.thisUnit?.serial.toString(),
            deviceFragment?.thisUnit?.unitType.toString(),
            deviceFragment?.thisUnit?.lateralType.toString()
        )
        FirebaseAnalyticsManager.logEvent("button_click", bundle)
    }

    @JvmField
    var isCurrentlySubscribed  = true
    
    private fun signalRCallForAddSpecificUserToGroup() {
        // The callback is registered before the unit check, so notifications reach this activity
        // even when no group join is sent.
        SignalRManager.getInstance().registerCallbackForNotification(this)
        if (deviceFragment?.thisUnit == null) {
            return;
        }
        val addGroupAPIReqBody = AddGroupAPIReqBody()
        // The unit's serial becomes the group name. With no serial the list stays empty, but the
        // request is still made to the URL built from the two resources.
        deviceFragment?.thisUnit?.serial?.let { addGroupAPIReqBody.groupNames += it }
        signalRViewModel?.addtoUserGroupsResponse(
            "${getString(R.string.signalRBaseURL)}${getString(R.string.addUsersToGroupSignalR)}",
            addGroupAPIReqBody
        )
    }

    override fun onReceiveReadings(response: Any) {
        // Readings are forwarded only when no commands are pending. Otherwise the flag defers the
        // refresh until pendingCommandsReceiver sees the commands cleared.
        if (!isCommandExist()) {
            // The trySend result is ignored. On a rendezvous channel it succeeds only if a
            // receiver is already suspended waiting, and otherwise the value is dropped.
            responseChannel.trySend(response)
        } else {
            // Refresh later, once the pending commands are cleared.
            isSignalRNotified = true
        }
    }

    override fun onReceiveCommandStatus(response: Any?) {

    }

    /**
     * Created with no capacity argument, so it is a rendezvous channel with no buffer.
     */
    private val responseChannel = Channel<Any>()
    /**
     * Starts at null, which handleLastReceivedResponse ignores, so no refresh runs when collection
     * first begins.
     */
    private val responseState = MutableStateFlow<Any?>(null)

    init {
        // Kotlin runs property initializers and init blocks in declaration order. This block comes
        // after the channel and state flow so both are assigned when handed to
        // Utilities.setupResponseChannel.
        Utilities.setupResponseChannel(responseChannel, responseState)
    }

    internal fun handleLastReceivedResponse(responseState: Any?) {
        if (responseState!=null) {
            try {
                 // The network check runs on IO, and the result is acted on back on the main
                 // thread. Pending commands are checked again there, since they may have appeared
                 // after onReceiveReadings.
                 lifecycleScope.launch(Dispatchers.IO) {
                    val isNetworkConnected= NetworkUtils(this@DeviceActivity).isNetworkOnline
                     if (isNetworkConnected) {
                         withContext(Dispatchers.Main) {
                             if (!isCommandExist()) {
                                 silentRefresh()
                             }
                         }
                     } else {
                         // When offline, the network error alert shows on the main thread.
                         withContext(Dispatchers.Main) {
                             Utils.showNetworkErrorAlert(this@DeviceActivity)
                         }
                     }
                }
            } catch (e: JsonSyntaxException) {
                Log.e(_tag, "SignalR " + e.message)
            }
        }
    }

    /**
     * Started during construction, before onCreate. collectLatest cancels the handling of an older
     * value when a newer one arrives. As a StateFlow, responseState does not re-emit a value equal
     * to the current one.
     */
    private val stateJob = lifecycleScope.launch(Dispatchers.IO) {
        responseState.collectLatest { response ->
            handleLastReceivedResponse(response)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also cancelled with lifecycleScope when the activity is destroyed. The explicit cancel
        // just ends collection as soon as onDestroy runs.
        stateJob.cancel()
    }

    private fun silentRefresh() {
        // The flag makes dataRefreshedReceiver skip its completion message. refreshData(false)
        // starts the section's refresh without showing any bar.
        signalRLoadingView = true
        refreshData(false)
        makeDefaultValues()
    }

    lateinit var loadingBarView: LoadingBarView
    private fun makeDefaultValues() {
        // Resets the fragment's isAPICalled flag after each refresh request. Nothing happens when
        // there is no fragment.
        deviceFragment?.isAPICalled = false
    }

    val statusBarHeight: Int
        get() {
            // getIdentifier returns 0 when the platform has no such dimension, and the height is
            // then 0 px.
            val resourceId: Int =
                resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
        }

}
