/*
 * Shows and edits load control settings for the application's current unit in one RecyclerView,
 * switched between setup, scheduled and settings sections by a three-button bar. Each switch
 * refills the shared header and child lists and builds a new LoadControlViewAdapter over them.
 * When the user leaves with back or home, checkLoadControlSettings compares the adapter's tempUnit
 * with thisUnit and sends the changes on a background thread. finishWithResult then stores
 * tempUnit on the application and closes the screen. Between onStart and onStop, a local broadcast
 * receiver reports on the loading bar whether an override was sent.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.LoadControlViewAdapter
import com.torvotor.valley365.views.ButtonBarView
import com.torvotor.valley365.views.HelpSidebarView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.AppCenterUtility
import net.renraren.wagnetmobile.views.LoadingBarView

/**
 * Receives help taps and child row taps from the adapter; setup depends on onCreate running
 * initView before the sidebar and menu exist.
 */
class LoadControlViewActivity : BaseActivity(),
        LoadControlViewAdapter.OnHelpListener,
        LoadControlViewAdapter.ChildSelectionListener {

    // region Mark: Private members

    lateinit var menu : Menu
    /**
     * Help panel; onHelpClick fills it with the settings explanations.
     */
    lateinit var sidebarView : HelpSidebarView
    /**
     * Overlay that fades in behind the open sidebar; tapping it calls hideSidebar.
     */
    lateinit var blockingButton: Button
    /**
     * Read from application.currentUnit in onCreate and may be null; it is handed to every adapter
     * built here and used as the subtitle.
     */
    var mUnit : Unit? = null
    lateinit var loadControlViewAdapter : LoadControlViewAdapter
    lateinit var listButtonView : ButtonBarView
    var recyclerView : RecyclerView? = null
    /**
     * Section indices match the button order 0, 1, 2, and the chosen one is passed to the adapter
     * constructor through selectedSection.
     */
    var setUpSection = 0 // Also used for selectedSection
    var scheduledSection = 1
    var settingsSection  = 2
    /**
     * Holds -1 only until initView selects the setup section.
     */
    var selectedSection : Int?  = -1
    var selectedLoadControl: RenraRenApplication.loadControlSetup = RenraRenApplication.loadControlSetup.TWELVE_HOUR_OVERRIDE
    lateinit var loadingBarView : LoadingBarView

    /**
     * The same list and map objects are cleared and refilled by each section builder before a new
     * adapter is made over them.
     */
    var listDataHeader : ArrayList<String> = ArrayList()
    var listDataChild : HashMap<String, ArrayList<String>> = HashMap()

    //endregion

    //region Mark: Back Press Handling

    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        // Unregisters the receiver, then checks the settings, so no acknowledgement is handled for
        // a command sent while leaving.
        override fun handleOnBackPressed() {
            LocalBroadcastManager.getInstance(this@LoadControlViewActivity).unregisterReceiver(commandResponseReceiver)

            // The boolean tells the caller whether any command was started in the background.
            val commandSent = checkLoadControlSettings()
            finishWithResult(commandSent)
        }
    }
    //endregion

    //region Mark: onCreate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Phones are locked to portrait, while tablets keep the default orientation handling.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_load_control_override)

        // Registered with this activity as lifecycle owner, so back presses reach this callback
        // only while the activity is started.
        onBackPressedDispatcher.addCallback(this@LoadControlViewActivity, onBackPressedCallback)

        // Setup the Loading BarView
        loadingBarView = findViewById(R.id.loadingBarView1)
        // Starts hidden; the receiver updates the bar only while it reports isActive.
        loadingBarView.visibility = View.INVISIBLE

        val application = this.application as RenraRenApplication
        mUnit = application.currentUnit
        var actionBar = supportActionBar

        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)

        // Must run before any menu tap or back press, because those use loadControlViewAdapter,
        // which is created here.
        initView()

        sidebarView = this.findViewById(R.id.sidebar_view)
        sidebarView.setActivity(this, R.drawable.help_lc_load_control, getString(R.string.load_control_settings))

        blockingButton = this.findViewById(R.id.blocking_button)
        blockingButton.setOnClickListener {
            hideSidebar()
        }

        actionBar?.title = resources.getString(R.string.load_control_title)
        actionBar?.subtitle = mUnit?.alias

        AppCenterUtility.logEvent(application, getString(R.string.kPageNavigation), getString(R.string.load_control_title))
    }
    //endregion

    //region Mark: Initialize View

    private fun initView() {
        recyclerView = findViewById(R.id.loadcontrol_recyclerView)
        listButtonView = findViewById(R.id.load_control_list_button_view)
        listButtonView.setButtonsWithText(3)

        recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL,
                false)

        val dividerItemDecoration = DividerItemDecoration(this,
                RecyclerView.VERTICAL)

        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        recyclerView?.addItemDecoration(dividerItemDecoration)

        val buttonNames : ArrayList<String> = arrayListOf()

        buttonNames.add(resources.getString(R.string.setup_title))
        buttonNames.add(resources.getString(R.string.scheduled_title))
        buttonNames.add(resources.getString(R.string.action_settings))

        listButtonView.setButtonNames(buttonNames)
        // Selects the first button and builds the setup data; the click listeners are attached
        // afterwards in setSelectionState.
        listButtonView.selectButtonWithTextAtIndex(0)
        isSetUpSelected = true
        selectedSection = setUpSection
        setUpData()

        setSelectionState()
    }

    private fun createAdapter()
    {
        // Creates a new adapter for each section switch, given the section index so it knows which
        // layout to draw.
        loadControlViewAdapter = LoadControlViewAdapter(this, selectedSection)
        loadControlViewAdapter.setGroups(listDataHeader, listDataChild, mUnit)
        recyclerView?.adapter = loadControlViewAdapter

        // The listeners are attached after the adapter is placed in the RecyclerView, so taps
        // reach this activity.
        loadControlViewAdapter.setUnit(mUnit)
        loadControlViewAdapter.notifyDataSetChanged()
        loadControlViewAdapter.setOnHelpListener(this)
        loadControlViewAdapter.setChildSelectionListener(this)
    }

    //endregion

    //region Mark: Setup Data

    private fun setUpData() {
        // Setup section: the headers Type and Date/Time each map to two children, for example Type
        // → [twelve hour override, schedule override].
        listDataHeader.clear()
        listDataChild.clear()

        listDataHeader.add(resources.getString(R.string.type_title))
        listDataHeader.add(resources.getString(R.string.date_time_title))

        val typeList = ArrayList<String>()
        typeList.add(resources.getString(R.string.twelve_hour_override_title))
        typeList.add(resources.getString(R.string.schedule_override_title))
        // Children are keyed by the exact header string, so the header text and the map key must
        // stay the same resource.
        listDataChild[resources.getString(R.string.type_title)] = typeList

        val dateList = ArrayList<String>()
        dateList.add(resources.getString(R.string.start))
        dateList.add(resources.getString(R.string.end_short_title))
        listDataChild[resources.getString(R.string.date_time_title)] = dateList

        createAdapter()
    }

    private fun scheduleData() {
        listDataHeader.clear()
        listDataChild.clear()

        // The scheduled section has one header and no children map entry.
        listDataHeader.add(resources.getString(R.string.scheduled_overrides_title))

        createAdapter()
    }

    private fun settingsData() {
        listDataHeader.clear()
        listDataChild.clear()

        // These three child titles are the same strings that onHelpClick uses as its help keys.
        listDataHeader.add(resources.getString(R.string.action_settings))

        val settingsList = ArrayList<String>()
        settingsList.add(resources.getString(R.string.load_control_restart_title))
        settingsList.add(resources.getString(R.string.ignore_timed_commands_title))
        settingsList.add(resources.getString(R.string.load_control_auto_stop_title))
        listDataChild[resources.getString(R.string.action_settings)] = settingsList

        createAdapter()
    }

    /**
     * Each button listener sets exactly one companion flag true, stores the section index,
     * rebuilds the data and adapter, and toggles the send menu item.
     */
    private fun setSelectionState() {
        val setUpButton = listButtonView.getButtonWithTextAtIndex(0)
        setUpButton!!.setOnClickListener { _ ->
            listButtonView.selectButtonWithTextAtIndex(0)
            isSetUpSelected = true
            isScheduledSelected = false
            isSettingsSelected = false
            // Literal 0 is the same value as setUpSection.
            selectedSection = 0

            setUpData()

            // The send action is shown only in the setup section; menu must already be set by
            // onCreateOptionsMenu.
            menu.findItem(R.id.menu_send_item).isVisible = true
        }

        val scheduledButton = listButtonView.getButtonWithTextAtIndex(1)
        scheduledButton!!.setOnClickListener { _ ->
            listButtonView.selectButtonWithTextAtIndex(1)
            isSetUpSelected = false
            isScheduledSelected = true
            isSettingsSelected = false
            selectedSection = scheduledSection

            scheduleData()

            menu.findItem(R.id.menu_send_item).isVisible = false
        }

        val settingsButton = listButtonView.getButtonWithTextAtIndex(2)
        settingsButton!!.setOnClickListener { _ ->
            listButtonView.selectButtonWithTextAtIndex(2)
            isSetUpSelected = false
            isScheduledSelected = false
            isSettingsSelected = true
            selectedSection = settingsSection

            settingsData()

            menu.findItem(R.id.menu_send_item).isVisible = false
        }
    }

    //endregion

    //region Mark: Sidebar Methods

    fun showSidebar() {
        sidebarView.show()
        // The overlay starts fully transparent and fades to 0.6 opacity over 150 ms.
        blockingButton.alpha = 0.0f
        blockingButton.visibility = View.VISIBLE
        blockingButton.animate().alpha(0.6f).duration = 150L
    }

    fun hideSidebar() {
        // Dismisses the sidebar with no delay.
        sidebarView.dismiss(0L)
    }

    //endregion

    //region Mark: Adapter Delegate Methods

    override fun onHelpClick(groupposition : Int) {

        // Create keys
        val autoKey = resources.getString(R.string.load_control_restart_title)
        val ignoreKey = resources.getString(R.string.ignore_timed_commands_title)
        val loadKey = resources.getString(R.string.load_control_auto_stop_title)

        val headerList : java.util.ArrayList<String> = java.util.ArrayList()
        headerList.add(autoKey)
        headerList.add(ignoreKey)
        headerList.add(loadKey)

        val details: java.util.HashMap<String, java.util.ArrayList<String>> = java.util.HashMap()

        val autoList : java.util.ArrayList<String> = java.util.ArrayList()
        autoList.add(resources.getString(R.string.load_control_restart_warning))
        val ignoreList : java.util.ArrayList<String> = java.util.ArrayList()
        ignoreList.add(resources.getString(R.string.ignore_timed_commands_message))
        val loadList : java.util.ArrayList<String> = java.util.ArrayList()
        loadList.add(resources.getString(R.string.load_control_auto_stop_message))

        details[autoKey] = autoList
        details[ignoreKey] = ignoreList
        details[loadKey] = loadList

        // Headers and details share the same title strings as keys, so each header finds its
        // single message.
        sidebarView.sidebarAdapter.setGroups(headerList, details)
        sidebarView.sidebarAdapter.notifyDataSetChanged()

        this.showSidebar()
    }

    /**
     * Opens the restart selection screen; its result comes back through onActivityResult with
     * request code 111.
     */
    override fun onChildClick(filterType: String)
    {
        val intent = Intent(this,
                LoadControlRestartActivity::class.java)

        intent.putExtra("filterType", filterType)
        startActivityForResult(intent, 111)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Kept so the section buttons can show or hide the send item later.
        this.menu = menu
        val inflater = menuInflater
        inflater.inflate(R.menu.activity_timed_commands, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.menu_send_item -> {
                // Sending is handled by the adapter's confirmation alert.
                loadControlViewAdapter.showOverrideAlert()
            }
            android.R.id.home -> {
                // Home follows the same steps as the back callback: unregister, check settings,
                // then finish.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(commandResponseReceiver)

                val commandSent = checkLoadControlSettings()
                finishWithResult(commandSent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    //endregion

    //region Mark: Broadcast receiver

    private val commandResponseReceiver : BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val acknowledgeString: String

            // A missing "good" extra defaults to false and is reported as not sent.
            if (intent.getBooleanExtra("good", false)) {
                acknowledgeString = getString(R.string.override_sent)
            } else {
                acknowledgeString = getString(R.string.override_not_sent)
            }

            // The message appears only if the loading bar is currently shown, and the bar closes
            // after 1000 ms.
            if (loadingBarView.isActive) {
                loadingBarView.setViewModel(acknowledgeString, false, false, true, R.drawable.success, R.color.valley_gray_color)
                loadingBarView.dismiss(1000)
            }
        }
    }

    public override fun onStart() {
        super.onStart()

        // Listens only while started; onStop removes the receiver again.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandResponseReceiver,
                IntentFilter(getString(R.string.kCommandBroadcast)))
    }

    public override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandResponseReceiver)
    }

    //endregion

    //region Mark: Methods

    fun checkLoadControlSettings(): Boolean {

        // Requires loadControlViewAdapter to exist, and thisUnit!! throws if the adapter has no
        // unit.
        var commandSent = false
        val sendCommands = ArrayList<String>()
        val application =
                applicationContext as RenraRenApplication

        // Avoid sending commands if no ability
        if (loadControlViewAdapter.thisUnit!!.hasAvailableCommandForKey(getString(R.string.kLoadControlCmdAbility), null)) {
            // Each field that differs between tempUnit and thisUnit adds one command key. If only
            // ignoreTimedCommands differs, the result is [IgnoreTimedCmds] and true.
            if (loadControlViewAdapter.tempUnit?.loadControlRestartEnabled != loadControlViewAdapter.thisUnit?.loadControlRestartEnabled) {
                sendCommands.add(getString(R.string.kLoadControlAutoRestart))
                commandSent = true
            }

            // The WFP flag is compared only when WFP is enabled and tempUnit has restart enabled.
            // Both units are cast to FieldCommander here.
            if (loadControlViewAdapter.wfpIsEnabled) {
                if (loadControlViewAdapter.tempUnit!!.loadControlRestartEnabled) {
                    if ((loadControlViewAdapter.tempUnit as FieldCommander).loadControlWFPFlag !=
                            (loadControlViewAdapter.thisUnit as FieldCommander).loadControlWFPFlag) {
                        sendCommands.add(getString(R.string.kLoadControlRestartWFP))
                        // A WFP change also needs the auto restart command, added once. WFP
                        // changing alone gives [RestartWFP, AutoRestart], and both changing gives
                        // [AutoRestart, RestartWFP].
                        if (!sendCommands.contains(getString(R.string.kLoadControlAutoRestart))) {
                            sendCommands.add(getString(R.string.kLoadControlAutoRestart))
                        }
                        commandSent = true
                    }
                }
            }

            if (loadControlViewAdapter.tempUnit?.ignoreTimedCommands !=
                    loadControlViewAdapter.thisUnit?.ignoreTimedCommands) {
                sendCommands.add(getString(R.string.kLoadControlIgnoreTimedCmds))
                commandSent = true
            }

            if (loadControlViewAdapter.tempUnit?.loadControlAutoStop !=
                    loadControlViewAdapter.thisUnit?.loadControlAutoStop) {
                sendCommands.add(getString(R.string.kLoadControlAutoStop))
                commandSent = true
            }

            // Send any pending command in sendCommands
            if (commandSent) {
                // Runs on a new thread, so this method returns before the commands finish; any
                // acknowledgement arrives through the broadcast receiver.
                val runnable = RenraRenApplication.SendPendingCommandsTask(loadControlViewAdapter.tempUnit, sendCommands)
                val thread = Thread(runnable)
                thread.start()
            }
        }

        return commandSent
    }

    /**
     * Callers unregister the receiver and run checkLoadControlSettings first, then pass its result
     * in here.
     */
    fun finishWithResult(commandSent: Boolean) {
        // Store current version of temp unit
        (application as RenraRenApplication).tempUnit = loadControlViewAdapter.tempUnit

        // Create Intent and set the result.
        val intent = Intent(this,
                TabbedNavigationActivity::class.java)
        intent.putExtra("commandSent", commandSent)
        // Result code 4 with the commandSent extra is what the calling screen receives.
        setResult(4, intent)

        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Matches the request code from onChildClick; only RESULT_OK forwards "selectedFilter",
        // which may be null.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                loadControlViewAdapter.sendSelectedLCRtype(intent?.getStringExtra("selectedFilter"))
            }
        }
    }

    //endregion

    // region Mark: companion object

    companion object {
        /**
         * Static flags shared by every instance of this activity; the section button listeners
         * keep exactly one of them true.
         */
        var isSetUpSelected: Boolean = false
        var isScheduledSelected: Boolean = false
        var isSettingsSelected : Boolean = false
    }

    // endregion
}
