/*
 * Runs the configuration screen for the current unit. It hosts the configuration fragment, turns
 * the save menu action into a batch of background save requests, and shows command results and
 * live readings coming from the server. The save path runs from the menu item to the confirm
 * dialog, then to a SAVE_CONFIG message and the saveDescriptions runnable on a worker thread. That
 * runnable fills a thread pool, waits for it, then posts REQUESTS_COMPLETE, UPDATE_LIST_FINAL and
 * SEND_BROADCAST back to RequestHandler on the main looper. Command results arrive through a local
 * broadcast registered from onStart to onStop, and readings arrive through SignalR after onStart
 * joins the group named by the unit's serial.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torvotor.embrace.utilities.EmbraceManager
import com.torvotor.valley365.dataobjects.FieldInformation
import com.torvotor.valley365.dataobjects.signalr.AddGroupAPIReqBody
import com.torvotor.valley365.fragments.MainConfigFragmentNew
import com.torvotor.valley365.listners.SignalRClientCallback
import com.torvotor.valley365.networkutils.NetworkBuilder
import com.torvotor.valley365.networkutils.NetworkRepository
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.viewmodels.signalr.SignalRViewModel

import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.SignalRManager
import net.renraren.wagnetmobile.activities.NewSetCenterActivity
import net.renraren.wagnetmobile.dataobjects.AquaTrac
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.AppCenterUtility
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.views.LoadingBarView

import org.torvotor.uiutils.ViewModelFactory

/**
 * Acts as the screen and also as the SignalR callback, so readings pushed for the joined group
 * land in onReceiveReadings on this instance.
 */
class MainConfigActivityNew : MainConfigBaseActivity(), SignalRClientCallback {

    /**
     * Created first in onCreate. The worker thread and the broadcast receiver post through it so
     * that every view change runs on the main thread, which means it must exist before either can
     * run.
     */
    lateinit var requestHandler: RequestHandler
    /**
     * Assigned only in onCreateOptionsMenu. onPrepareOptionsMenu, onOptionsItemSelected and
     * onReceiveReadings read it, so they rely on the menu having been built already.
     */
    lateinit var saveItem: MenuItem
    lateinit var loadingBarView: LoadingBarView
    /**
     * The codes from SHOW_LOADING to REQUESTS_COMPLETE are Message.what values that RequestHandler
     * dispatches on. NEW_SET_CENTRE and SET_CENTRE are instead request codes that onActivityResult
     * checks. All nine values are distinct.
     */
    val SHOW_LOADING: Int = 2
    val DISMISS_DIALOG: Int = 3
    val SAVE_CONFIG: Int = 4
    val UPDATE_LIST_FINAL: Int = 200
    val SEND_BROADCAST: Int = 300
    val SHOW_LOADING_VIEW: Int = 500
    val REQUESTS_COMPLETE: Int = 700
    val NEW_SET_CENTRE: Int = 800
    val SET_CENTRE: Int = 900

    private val _tag = MainConfigActivityNew::class.simpleName.toString()
    lateinit var mainConfigFragment: MainConfigFragmentNew
    /**
     * Set only through setFragmentRefreshListener, and called only when a command fails with an
     * error other than the auxiliary-relay one.
     */
    private var fragmentRefreshListener: FragmentRefreshListener? = null
    /**
     * Starts null and is filled once in onCreate, so the null check there guards only against a
     * second creation within the same instance.
     */
    private var signalRViewModel: SignalRViewModel? = null


    /**
     * Gives the fragment a hook to reload its data after the server rejects a command.
     */
    interface FragmentRefreshListener {
        fun onRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be built before anything below can post a message.
        requestHandler = RequestHandler(this)
        // Call function to setup toolbar tile and subtitle
        if (isThisUnitInitialized()) {
            // The toolbar subtitle is the unit alias, and the title is set only when the unit is
            // initialized.
            setupToolBarTileAndSubTitle(
                getString(R.string.kMainConfigSection),
                thisUnit.alias
            )
            // name-spaced log for Device type
            thisUnit.unitType?.let {
                // Logs the device type under one event name, and only when unitType is non-null.
                AppCenterUtility.logEvent(
                    application,
                    "Device Configuration",
                    thisUnit.unitType.toString()
                )
            }
        }
        loadingBarView = findViewById<LoadingBarView>(R.id.loadingBarView1)
        // Stays hidden until a save or a command result shows it.
        loadingBarView.visibility = View.INVISIBLE
        // Get the fragment
        mainConfigFragment =
            supportFragmentManager.findFragmentById(R.id.main_config_fragment) as MainConfigFragmentNew

        if (signalRViewModel == null) {
            // The factory hands the view model a new NetworkRepository. The
            // createNetworkAPISIgnalR call runs in the same guarded block, so it happens once per
            // onCreate.
            signalRViewModel = ViewModelProvider(
                this, ViewModelFactory(NetworkRepository())
            ).get(
                SignalRViewModel::class.java
            )
            NetworkBuilder.createNetworkAPISIgnalR(thisApp)
        }
    }
    override fun getLayoutResourceId(): Int {
        return R.layout.activity_main_config
    }

    // Subscribe to command progress icon broadcast
    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so command results are handled only while the
        // screen is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            commandResponseReceiver,
            IntentFilter(getString(R.string.kCommandBroadcast))
        )

        // signalR group registration for this unit
        lifecycleScope.launch(Dispatchers.IO){
            // Waits 3000 ms on the IO dispatcher before checking the connection. If SignalR is not
            // connected by then, no group is joined for this start. Because lifecycleScope is
            // used, the wait is cancelled if the activity is destroyed first.
            delay(3000L)
            if(SignalRManager.getInstance().isSignalRConnectionEstablished){
                signalRCallForAddSpecificUserToGroup()
            }
        }

        // Stop Embrace Tracking
        EmbraceManager.stopEmbraceTracking("Configuration")
    }

    /**
     * For a field commander, commander VP, icon link, weather trac or pump controller unit, this
     * stores machineType on the application and opens NewSetCenterActivity with NEW_SET_CENTRE.
     * Any other unit, or a null current unit, does nothing. onActivityResult reads machineType
     * back to decide which coordinates the result fills.
     */
    fun callingMapActivity(machineType: String) {
        val thisApp = applicationContext as RenraRenApplication
        val thisUnit = thisApp.currentUnit ?: return
        if (thisUnit.isFieldCommander) {
            val newSetCenterActivity: Intent

            newSetCenterActivity = Intent(this, NewSetCenterActivity::class.java)

            thisApp.machineType = machineType
            startActivityForResult(newSetCenterActivity, NEW_SET_CENTRE)
        } else if (thisUnit.isCommanderVP) {
            val newSetCenterActivity: Intent

            newSetCenterActivity = Intent(this, NewSetCenterActivity::class.java)

            thisApp.machineType = machineType
            startActivityForResult(newSetCenterActivity, NEW_SET_CENTRE)
        } else if (thisUnit.isIconLink) {
            val newSetCenterActivity: Intent

            newSetCenterActivity = Intent(this, NewSetCenterActivity::class.java)

            thisApp.machineType = machineType
            startActivityForResult(newSetCenterActivity, NEW_SET_CENTRE)
        } else if (thisUnit.isWeatherTrac) {
            val newSetCenterActivity: Intent

            newSetCenterActivity = Intent(this, NewSetCenterActivity::class.java)

            thisApp.machineType = machineType
            startActivityForResult(newSetCenterActivity, NEW_SET_CENTRE)
        } else if (thisUnit.isValleyPumpController) {
            val newSetCenterActivity: Intent

            newSetCenterActivity = Intent(this, NewSetCenterActivity::class.java)

            thisApp.machineType = machineType
            startActivityForResult(newSetCenterActivity, NEW_SET_CENTRE)
        }
    }

    /**
     * Returns the shorter screen side in dp. For example, 1080 x 2400 px at density 2.625 gives
     * 411.4 x 914.3 dp, so the result is 411.4.
     */
    @Suppress("DEPRECATION")
    fun getSmallestWidthDp(): Float {
        // Obtain the device's display metrics
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Convert the width and height from pixels to density-independent pixels (dp)
        val widthDp = displayMetrics.widthPixels / displayMetrics.density
        val heightDp = displayMetrics.heightPixels / displayMetrics.density

        // Determine the smallest width in dp
        return minOf(widthDp, heightDp)
    }

    /**
     * Always acts on menu item 0, whatever the menu holds. A null state counts as false. Enabled
     * means full alpha 255, and disabled dims the icon to 130.
     */
    private fun setMenuIconState(state: Boolean?, menu: Menu) {
        if (state == true) {
            menu.getItem(0).isEnabled = true
            menu.getItem(0).icon?.alpha = 255
        } else {
            menu.getItem(0).isEnabled = false
            menu.getItem(0).icon?.alpha = 130
        }
    }
    // Create options menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_main_config, menu)
        saveItem = menu.findItem(R.id.menu_main_config_save)
        return true
    }

    // Prepare options menu
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        // disable option

        saveItem.isEnabled = false
        // The save item starts disabled and dimmed, and only a unit whose allowsConfig returns
        // true can turn it back on.
        setMenuIconState(saveItem.isEnabled, menu)

        val thisApp = application as RenraRenApplication
        val thisUnit = thisApp.currentUnit
        if (thisUnit != null && thisUnit.allowsConfig()) {
            saveItem.isEnabled = true
            // When isRequiredValueExist is already false, the item stays disabled. When it is true
            // but the fragment reports an invalid value, the shared flag is cleared. In both cases
            // the icon of item 0 then follows the flag.
            if (!MainConfigFragmentNew.isRequiredValueExist)  // if false, then no need to check mandatory data
                saveItem.isEnabled = false
            else if (mainConfigFragment.inValidValue()) MainConfigFragmentNew.isRequiredValueExist = false
            setMenuIconState(MainConfigFragmentNew.isRequiredValueExist, menu)
        } else if (MainConfigFragmentNew.isFieldInformationSelected) {
            setMenuIconState(MainConfigFragmentNew.isRequiredValueExist, menu)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Runs on the main looper. It holds the activity through a WeakReference, so messages still
     * queued do not keep a finished activity reachable. Each branch matches one what code.
     */
    class RequestHandler(thisActivity: MainConfigActivityNew) : Handler(Looper.getMainLooper()) {
        private val _thisActivity = WeakReference<MainConfigActivityNew>(thisActivity)

        override fun handleMessage(message: Message) {
            val thisActivity = _thisActivity.get()!!

            // Passes the application's latestError to handleError only when it is neither null nor
            // empty.
            if (message.what == thisActivity.SEND_BROADCAST) {
                val thisApp = thisActivity.application as RenraRenApplication
                // Handle warning here
                if (thisApp.latestError != null && thisApp.latestError != "") {
                    thisApp.handleError(
                        thisApp.latestError,
                        thisActivity
                    )
                }
            } else if (message.what == thisActivity.UPDATE_LIST_FINAL) {
                // Clears checkForNewReading on the fragment's unit, then sends the edited tempUnit
                // with SendMainConfigTask on a new thread, which keeps the network work off the
                // main looper.
                thisActivity.mainConfigFragment.thisUnit.checkForNewReading = false
                val thread =
                    Thread(
                        RenraRenApplication.SendMainConfigTask(
                            thisActivity.mainConfigFragment.tempUnit
                        )
                    )
                thread.start()
            } else if (message.what == thisActivity.SHOW_LOADING_VIEW) {
                // Shows the progress popup with the save-status title while the batch runs.
                thisActivity.loadingBarView.setViewModel(
                    thisActivity.getString(R.string.config_save_status_title),
                    false,
                    true,
                    false,
                    -1,
                    R.color.valley_gray_color
                )
                thisActivity.loadingBarView.show()
            } else if (message.what == thisActivity.REQUESTS_COMPLETE) {
                val thisApp = thisActivity.application as RenraRenApplication
                // Ends the batch that saveDescriptions opened by setting this flag to true.
                thisApp.waitingForBatchOperations = false
            } else if (message.what == thisActivity.SHOW_LOADING) {
                thisActivity.loadingBarView.setViewModel(
                    thisActivity.getString(R.string.checking_config_data_title),
                    false,
                    true,
                    false,
                    -1,
                    R.color.valley_gray_color
                )
                thisActivity.loadingBarView.show()
            } else if (message.what == thisActivity.DISMISS_DIALOG) {
                // Does not hide the bar. It switches the bar to the data-saved text with the
                // success icon on a white background.
                thisActivity.loadingBarView.setViewModel(
                    thisActivity.getString(R.string.data_saved),
                    false,
                    false,
                    true,
                    R.drawable.success,
                    R.color.white
                )
            } else if (message.what == thisActivity.SAVE_CONFIG) {
                // Runs on its own thread because saveDescriptions blocks while it waits on its
                // futures.
                val thread = Thread(thisActivity.saveDescriptions)
                thread.start()
            }
        }
    }

    /**
     * Runs on a worker thread. The order matters: it sets the batch flag, shows progress, submits
     * and awaits every field save, and only then posts the three closing messages. The main looper
     * handles those messages in the order they were sent.
     */
    protected var saveDescriptions = Runnable {
        // global var to track all the background requests into a batch
        val thisApp = application as RenraRenApplication
        thisApp.waitingForBatchOperations = true

        // the SHOW_LOADING_VIEW (msg type 500) will show the pop-up for progress
        var message: Message = Message.obtain(
            requestHandler,
            SHOW_LOADING_VIEW
        )
        requestHandler.sendMessage(message)

        // The pool keeps 10 core threads and adds up to 20 only once the fair queue of 3000 is
        // full, and idle extra threads end after 5 seconds. Submitting beyond queue plus 20 busy
        // threads throws RejectedExecutionException.
        val workQueue: ArrayBlockingQueue<Runnable> = ArrayBlockingQueue(3000, true)
        val pool: ThreadPoolExecutor = ThreadPoolExecutor(10, 20, 5, TimeUnit.SECONDS, workQueue)
        val taskList: MutableList<Future<*>> = LinkedList<Future<*>>()


        // Field info save requests
        val size = this.mainConfigFragment.tempUnit.fieldinformation.size
        var i = 0
        while (i < size) {
            val field_info: FieldInformation =
                this.mainConfigFragment.tempUnit.fieldinformation.get(i)
            // The fragment's thisUnit is checked for each entry, so an entry is queued only while
            // it has not yet recorded FIELD_INFO_SAVE_REQUEST as executed.
            if (mainConfigFragment.thisUnit.hasExecutedRequest(RenraRenApplication.requestType.FIELD_INFO_SAVE_REQUEST) == false) {
                taskList.add(
                    pool.submit(
                        RenraRenApplication.FieldDescriptionsSaveRequestTask(
                            this.mainConfigFragment.tempUnit,
                            field_info,
                        )
                    )
                )

                try {
                    // Pauses 1 ms between submissions, and an interruption during the pause is
                    // ignored.
                    Thread.sleep(1)
                } catch (ignored: InterruptedException) {
                }
            }
            i++
        }

        for (future in taskList) {
            try {
                // Blocks until each task ends. Interruptions and task exceptions are swallowed, so
                // the closing messages are sent even when a request failed.
                future.get() // waiting for completion of all threads
            } catch (ignored: InterruptedException) {
            } catch (ignored: ExecutionException) {
            }
        }
        // Every task has already finished here, so shutdown only lets the idle threads end.
        pool.shutdown()


        // Finished with requests: end the batch, send the configuration and report errors
        message =
            Message.obtain(
                requestHandler,
                REQUESTS_COMPLETE
            )
        // Sent first so that waitingForBatchOperations is false before the configuration is sent
        // and errors are reported.
        requestHandler.sendMessage(message)
        message = Message.obtain(
            requestHandler,
            UPDATE_LIST_FINAL
        )
        requestHandler.sendMessage(message)
        message =
            Message.obtain(
                requestHandler,
                SEND_BROADCAST
            )
        requestHandler.sendMessage(message)

    }

    // Configure save/send buttons and menu option based on configuration selection
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Dropping the application's tempUnit discards the unsaved edits before the screen
            // closes.
            mainConfigFragment.thisApp.tempUnit = null
            finish()
        } else if (item.itemId == R.id.menu_main_config_save) {
            val networkUtils = NetworkUtils(this)
            val isNetworkOnline: Boolean = networkUtils.isNetworkOnline
            if (isNetworkOnline) {
                // Disabling and dimming the item while the dialog is open stops a second tap. The
                // dialog's No button restores it through the flag and invalidateOptionsMenu.
                saveItem.isEnabled = false
                saveItem.icon?.alpha = 130
                val dialogTitle = getString(R.string.save_config_title)
                val dialogMessage = getString(
                    R.string.send_config_message,
                    mainConfigFragment.thisUnit.alias
                )
                val positiveAlertButtonText = getString(R.string.yes)
                showConfirmConfigDialog(dialogTitle, dialogMessage, positiveAlertButtonText, true)
            } else {
                // Offline, only the network alert is shown and nothing is sent.
                Utils.showNetworkErrorAlert(this)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Show confirm configuration dialog
    fun showConfirmConfigDialog(
        popupTitle: String,
        popupMessage: String,
        buttonOptionTitle: String,
        isMultipleOptionPopup: Boolean
    ) {

        // With isMultipleOptionPopup true, this is the Yes/No save confirmation. With false, it is
        // a one-button notice with the error icon, used by the auxiliary-relay error. The dialog
        // cannot be dismissed by touching outside it.
        val builder = AlertDialog.Builder(this, R.style.agsense_alert_dialog_style)

        // set the Dialog title
        builder.setTitle(popupTitle)

        // set message to display
        builder.setMessage(popupMessage)

        // Set icon to display
        if(!isMultipleOptionPopup){
            builder.setIcon(R.drawable.error)
        }

        // set cancel-able as false so that when user clicks outside the dialog, dismiss won't happen
        builder.setCancelable(false)

        // set an button for Yes
        builder.setPositiveButton(
            buttonOptionTitle
        ) { dialog: DialogInterface?, which: Int ->
            trackDeviceConfigurationActions("Save")

            // In confirmation mode, Yes starts the save by posting SAVE_CONFIG, and the analytics
            // event is logged first.
            if(isMultipleOptionPopup){
                val message = Message.obtain(
                    requestHandler,
                    SAVE_CONFIG
                )
                requestHandler.sendMessage(message)
            }
            else{ // For during the pivot aux config save
                // In notice mode, acknowledging marks the required values present and rebuilds the
                // menu, so save can be tried again after the fix.
                MainConfigFragmentNew.isRequiredValueExist = true
                invalidateOptionsMenu()
            }
        }

        // Only the confirmation mode gets a No button. No logs Cancel and re-enables save through
        // the same flag and menu refresh.
        if(isMultipleOptionPopup){
            // On NO, re-enable the configuration save option so it can be pressed again
            builder.setNegativeButton(getString(R.string.no)) { dialog: DialogInterface?, _: Int ->
                trackDeviceConfigurationActions("Cancel")
                MainConfigFragmentNew.isRequiredValueExist = true
                invalidateOptionsMenu()
            }
        }

        // create the Alert dialog
        val alertDialog = builder.create()

        // Show the Alert Dialog box
        alertDialog.show()
    }

    // Un-subscribe from command progress icon update broadcast
    override fun onStop() {
        super.onStop()
        // Unregisters the receiver that onStart registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandResponseReceiver)
    }

    // Update UI based on configuration selection and reset default didChangeCoords value
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == NEW_SET_CENTRE || requestCode == SET_CENTRE) {
                // data is assumed non-null for a set-centre result. Missing coordinate extras
                // default to 0.0 and a missing flag defaults to false.
                val didChangeCoords = data!!.getBooleanExtra("didChangeCoords", false)
                val latitude = data.getDoubleExtra("Latitude", 0.0)
                val longitude = data.getDoubleExtra("Longitude", 0.0)
                val machineType = thisApp.machineType
                if (machineType != null && machineType.isNotEmpty()) {
                    // The center, linear-corner and corner titles fill the main latitude and
                    // longitude. Pivot A to D fill their own pair, and any other non-empty type
                    // also falls back to the main pair. A null or empty machineType stores no
                    // coordinates, but didChangeCoords is still applied and the adapter refreshed.
                    if (machineType == getString(R.string.set_center_title) || machineType == getString(
                            R.string.set_linear_corners_title
                        ) || machineType == getString(R.string.set_corners_title)
                    ) {
                        mainConfigFragment.tempUnit.latitude = latitude
                        mainConfigFragment.tempUnit.longitude = longitude
                    } else if (machineType == getString(R.string.set_center_pivota_title)) {
                        mainConfigFragment.tempUnit.pivotALatitude = latitude
                        mainConfigFragment.tempUnit.pivotALongitude = longitude
                    } else if (machineType == getString(R.string.set_center_pivotb_title)) {
                        mainConfigFragment.tempUnit.pivotBLatitude = latitude
                        mainConfigFragment.tempUnit.pivotBLongitude = longitude
                    } else if (machineType == getString(R.string.set_center_pivotc_title)) {
                        mainConfigFragment.tempUnit.pivotCLatitude = latitude
                        mainConfigFragment.tempUnit.pivotCLongitude = longitude
                    } else if (machineType == getString(R.string.set_center_pivotd_title)) {
                        mainConfigFragment.tempUnit.pivotDLatitude = latitude
                        mainConfigFragment.tempUnit.pivotDLongitude = longitude
                    } else {
                        mainConfigFragment.tempUnit.latitude = latitude
                        mainConfigFragment.tempUnit.longitude = longitude
                    }
                }
                mainConfigFragment.didChangeCoords = didChangeCoords
                mainConfigFragment.updateConfigAdapter()
            } else {
                // Any other request code goes to the fragment. A configuration selection first
                // adopts the application's tempUnit when one exists and requires non-null data. A
                // field-information selection passes data through as is.
                if (MainConfigFragmentNew.isConfigurationSelected) {
                    if (mainConfigFragment.thisApp.tempUnit != null) {
                        mainConfigFragment.tempUnit = mainConfigFragment.thisApp.tempUnit
                    }

                    mainConfigFragment.updateUIWithSelection(requestCode, data!!)
                } else if (MainConfigFragmentNew.isFieldInformationSelected) {
                    mainConfigFragment.updateUIWithFieldInfoSelection(requestCode, data)
                }
            }
        }
    }

    override fun onReceiveCommandStatus(response: Any?)
    {
        // Pls note: on command status from server, we do not implement anything, as command status is being handled by
        // the commandResponseReceiver() with the same purpose to show the Pop-up feedback.
    }

    /**
     * The reading is parsed as a JSON object and its Serial field is compared with the current
     * unit. Readings for other units are ignored.
     */
    override fun onReceiveReadings(response: Any) {
        val gson = Gson()
        val jsonObj = gson.fromJson(response.toString(), JsonObject::class.java)
        val responseSerial = jsonObj["Serial"].asString

        if (isThisUnitInitialized() && responseSerial == thisUnit.serial) {
            thisApp.isSignalRNotifiedInConfig = true
            var weightedAverage = true
            // Check if it's an AquaTrac and if weighted average is in edit mode
            if (tempUnit is AquaTrac) {
                val aquaTracUnit = tempUnit as AquaTrac
                // An AquaTrac whose weighted average is being edited blocks the refresh, so the
                // reading does not overwrite that edit.
                weightedAverage = !aquaTracUnit.weightedAverageEdit()
            }

            // A short refresh starts only while the save item is disabled and no weighted-average
            // edit is open. isSignalRNotifiedInConfig is set for any matching reading either way.
            if (!saveItem.isEnabled && weightedAverage) {
                val thread = Thread(thisApp.PerformShortRefreshTask())
                thread.start()
            }
        }
    }


    // Track device configurations
    private fun trackDeviceConfigurationActions(eventName: String) {
        // Logs a button_click event with the action name ("Save" or "Cancel"), the serial, the
        // device family and the lateral type. Nothing is logged when the unit is not initialized.
        if (isThisUnitInitialized()) {
            val serialNumber = thisUnit.serial
            val deviceFamily = thisUnit.unitType.toString()
            val lateralType = thisUnit.lateralType

            val command = FirebaseAnalyticsManager.getDeviceConfigurations(
                eventName, serialNumber, deviceFamily, lateralType
            )

            FirebaseAnalyticsManager.logEvent("button_click", command)
        }
    }


    // listen for a commandResponse from API
    private val commandResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // The broadcast carries a "good" boolean that defaults to false and an optional "error"
        // string. Both decide the loading-bar state and which dialog follows.
        override fun onReceive(context: Context, intent: Intent) {
            // Boolean value indicating if command has been sent successfully
            val isGood = intent.getBooleanExtra("good", false)

            // Error message to be displayed with pop-up
            val errorMessage = intent.getStringExtra("error")

            // Command in progress if isGood is true
            if (isGood) {
                val dialogTitle = getString(R.string.command_sent_title)
                val dialogMessage = getString(R.string.command_sent_message)
                var message: Message
                // DISMISS_DIALOG is queued before SHOW_LOADING, so the saved state is replaced on
                // the main looper by the checking-config title.
                message =
                    Message.obtain(requestHandler, DISMISS_DIALOG)
                requestHandler.sendMessage(message)
                message =
                    Message.obtain(requestHandler, SHOW_LOADING)
                requestHandler.sendMessage(message)
                // When any mismatch edit was active, the resolved-mismatch dialog is shown and the
                // pending mismatch types are cleared. Otherwise the generic command-sent alert
                // appears.
                if (mainConfigFragment.isFlowRateEdit || mainConfigFragment.isMinAppDepthEdit || mainConfigFragment.isFullRunTimeEdit) {
                    Utils.showSuccessDialog(
                        this@MainConfigActivityNew,
                        getString(R.string.resolved_mismatch),
                        getString(R.string.resolved_mismatch_message)
                    )
                    mainConfigFragment.resolveMistmatchType.clear()
                } else {
                    Utils.showSuccessAlert(
                        this@MainConfigActivityNew,
                        dialogTitle,
                        dialogMessage, null
                    )
                }
            } else {
                // Only this exact error string gets the one-button notice. Its OK button sets
                // isRequiredValueExist back to true so the user can resave.
                if (errorMessage == getString(R.string.configuration_not_saved_please_check_the_irrigation_links_a_relay_can_only_be_mapped_to_one_auxiliary)) {
                    loadingBarView.dismiss(1000)
                    showConfirmConfigDialog(
                        getString(R.string.pivot_aux_popup_title),
                        errorMessage!!,
                        getString(R.string.ok),
                        false
                    )
                } else {
                    val dialogTitle = getString(R.string.command_not_sent_title)
                    // Any other failure, including a null error, shows the not-sent state with the
                    // error icon, dismisses the bar, and lets the fragment reload through the
                    // listener if one is set.
                    loadingBarView.setViewModel(
                        dialogTitle,
                        false,
                        false,
                        true,
                        R.drawable.error,
                        R.color.white
                    )
                    loadingBarView.dismiss(1000)
                    if (fragmentRefreshListener != null) {
                        fragmentRefreshListener!!.onRefresh()
                    }
                }
            }
        }
    }

    // Getter and setter for fragment refresh listener
    fun getFragmentRefreshListener(): FragmentRefreshListener? {
        // Returns null until setFragmentRefreshListener has been called.
        return fragmentRefreshListener
    }

    fun setFragmentRefreshListener(fragmentRefreshListener: FragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener
    }


     // Executes during the onStart() of this Activity
     // It will register Call-back of the MainConfigActivityNew on SignalRManager,to listen the listener calls for
     // Reg & unReg of the groups or Device readings.
     // It will trigger the API to add the specific group (Device details in the groupName["<Your Serial No.>"] format).
    private fun signalRCallForAddSpecificUserToGroup(){
        // The callback is registered before the add-to-group call, so readings for the group can
        // reach onReceiveReadings. If the unit is not initialized, the request still goes out with
        // no serial added. The endpoint is the base URL string concatenated with the group path
        // string.
        SignalRManager.getInstance().registerCallbackForNotification(this)
        val addGroupAPIReqBody = AddGroupAPIReqBody()
        if(isThisUnitInitialized()){
            addGroupAPIReqBody.groupNames += thisUnit.serial
        }
        signalRViewModel?.addtoUserGroupsResponse(getString(R.string.signalRBaseURL) + getString(
            R.string.addUsersToGroupSignalR), addGroupAPIReqBody)
    }

}
