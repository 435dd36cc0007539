/*
 * Lets the user build a timed command for the application's current unit and review or delete the
 * ones already scheduled. One adapter shows either its SETUP or its SCHEDULED view, and the
 * segment buttons switch between them through activeAdapterViewType. Each send or delete first
 * changes thisUnit.timedCommands on the main thread, then refreshes the adapter and starts a
 * background thread that runs a RenraRenApplication task. commandResponseReceiver is registered
 * only between onStart and onStop, and handles command-broadcast intents by closing the loading
 * bar and, on failure, showing an alert. Opening help shows the sidebar and fades in
 * blockingButton, and tapping blockingButton closes both.
 */
package com.torvotor.valley365.activities

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.TimedCmdSetupAdapter
import com.torvotor.valley365.views.ButtonBarView
import com.torvotor.valley365.views.CustomBottomSheet
import com.torvotor.valley365.views.HelpSidebarView
import com.torvotor.valley365.views.NoContentAvailableView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.TimedCommand
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.AppCenterUtility
import net.renraren.wagnetmobile.views.LoadingBarView

class TimedCmdSetupActivity : BaseActivity() {

    /**
     * These view lookups are lazy, so the first access must come after setContentView in onCreate.
     * Earlier, findViewById finds nothing and the cast throws.
     */
    private val segmentButtonView: ButtonBarView by lazy { findViewById(R.id.button_bar_view) as ButtonBarView }
    private val cmdSetupList: RecyclerView by lazy { findViewById(R.id.cmd_setup_recyclerView) as RecyclerView }
    private val noContentAvailableView: NoContentAvailableView by lazy { findViewById(R.id.no_content_available_view) as NoContentAvailableView }
    private val loadingBarView: LoadingBarView by lazy { findViewById(R.id.loadingBarView1) as LoadingBarView }
    private val sidebarView: HelpSidebarView by lazy { findViewById(R.id.sidebar_view) as HelpSidebarView }
    /**
     * This button is shown behind the help sidebar while it is open, and a tap on it closes the
     * sidebar.
     */
    val blockingButton: Button by lazy {findViewById(R.id.blocking_button) as Button}

    private val timedCmdSetupAdapter: TimedCmdSetupAdapter by lazy { TimedCmdSetupAdapter(this) }

    /**
     * Assigned only in onCreate, and only when the application has a current unit. Every method
     * below that reads it depends on that having happened.
     */
    lateinit var thisUnit: Unit
    /**
     * Set each time the options menu is built, so it is not available before onCreateOptionsMenu
     * runs.
     */
    lateinit var sendItem: MenuItem

    private val _tag: String = TimedCmdSetupActivity::class.simpleName.toString()

    /**
     * The value lives in the adapter. The enum ordinal doubles as the segment index, so SETUP must
     * stay at 0 and SCHEDULED at 1 to match the buttons named in onCreate.
     */
    var activeAdapterViewType: TimedCmdSetupAdapter.TimedCmdSetupAdapaterViewType
        get(): TimedCmdSetupAdapter.TimedCmdSetupAdapaterViewType {
            return timedCmdSetupAdapter.activeViewType
        }
        set(val_) {
            // The adapter is updated first, so the menu rebuild and the no-content check below
            // both read the new type.
            timedCmdSetupAdapter.activeViewType = val_
            segmentButtonView.selectButtonWithTextAtIndex(val_.ordinal)
            invalidateOptionsMenu()
            updateNoContentView()
        }

    private val commandResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra defaults to false, so such a broadcast is treated as a failed
            // command.
            val success = intent.getBooleanExtra("good", false)

            val title = if (success) {
                getString(R.string.command_sent_title)
            } else {
                getString(R.string.command_not_sent_title)
            }

            // The loading bar is only replaced and closed if a send opened it; a broadcast
            // arriving with no send in progress leaves it alone.
            if (loadingBarView.isActive) {
                loadingBarView.setViewModel(title, false, false, true, R.drawable.success, R.color.valley_gray_color)
                loadingBarView.dismiss(1000)
            }

            val builder = AlertDialog.Builder(this@TimedCmdSetupActivity,
                    R.style.agsense_alert_dialog_style)
            builder.setPositiveButton(getString(R.string.ok)) { DialogInterface, i -> }

            // Only failures get a dialog; a success shows nothing beyond the loading-bar update.
            if (!success) {
                builder.setIcon(R.drawable.yellow_alert)

                var message: String? = intent.getStringExtra("error")

                // A null or empty error extra falls back to the generic not-sent message.
                if (message == null || message == "") {
                    message = getString(R.string.command_not_sent_message)
                }

                val alert = builder.create()
                alert.setTitle(title)
                alert.setMessage(message)
                alert.show()

            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Phones are held in portrait, while tablets keep the system orientation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_timed_cmd_setup)

        // The loading bar starts hidden and closed until sendTimedCommand shows it.
        loadingBarView.visibility = View.INVISIBLE
        loadingBarView.dismissImmediately()

        val application = application as RenraRenApplication

        if (application != null && application.currentUnit != null) {

            // The unit is kept here and also given to the adapter, which reads it to build both
            // views.
            thisUnit = application.currentUnit!!
            timedCmdSetupAdapter.setUnit(thisUnit)

            val actionBar = supportActionBar
            actionBar?.title = getString(R.string.scheduled_commands_title)
            // The alias is user-entered text, so it is escaped before being embedded in HTML
            actionBar?.subtitle = Html.fromHtml("<font color=\"#ffffff\">" + TextUtils.htmlEncode(thisUnit.alias ?: "") + "</font>")
            actionBar?.setDisplayHomeAsUpEnabled(true)
            actionBar?.setHomeButtonEnabled(true)

        }

        cmdSetupList.adapter = timedCmdSetupAdapter
        // Logs a page-navigation event tagged with this activity's simple class name.
        AppCenterUtility.logEvent(application, getString(R.string.kPageNavigation), _tag)

        val drawableDecorator = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        drawableDecorator.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        cmdSetupList.addItemDecoration(drawableDecorator)

        // Two segments are created: index 0 for setup and index 1 for scheduled, the same order as
        // the enum ordinals.
        segmentButtonView.setButtonsWithText(2)
        val buttonArray = ArrayList<String>()
        buttonArray.add(resources.getString(R.string.setup_title))
        buttonArray.add(resources.getString(R.string.scheduled_title))
        segmentButtonView.setButtonNames(buttonArray)
        segmentButtonView.getButtonWithTextAtIndex(0)!!.setOnClickListener {
            activeAdapterViewType = TimedCmdSetupAdapter.TimedCmdSetupAdapaterViewType.SETUP
        }

        segmentButtonView.getButtonWithTextAtIndex(1)!!.setOnClickListener {
            activeAdapterViewType = TimedCmdSetupAdapter.TimedCmdSetupAdapaterViewType.SCHEDULED
        }

        // Row events in the adapter are routed to the help, delete and recurring-edit handlers
        // below.
        timedCmdSetupAdapter.onHelpButtonSelection = { groupPosition -> helpButtonAction(groupPosition) }
        timedCmdSetupAdapter.onDeleteCommandSelection = { command -> deleteCommandAction(command) }
        timedCmdSetupAdapter.onRecurringCommandSelection = { command, day -> modifyRecurringCommandAction(command, day) }

        // Clears every decoration and re-adds the divider, so the list ends with exactly one
        // divider.
        while (cmdSetupList.itemDecorationCount > 0) {
            cmdSetupList.removeItemDecorationAt(0)
        }
        cmdSetupList.addItemDecoration(drawableDecorator)

        timedCmdSetupAdapter.setupView()
        noContentAvailableView.visibility = View.INVISIBLE

        val noCommandsTitle = resources.getString(R.string.no_commands_title)
        noContentAvailableView.setViewModel(null, noCommandsTitle, "", false, false)

        // An intent whose "FromInfoScheduleSection" extra contains "ScheduledTab" opens on the
        // scheduled tab. The adapter is set directly here; the options menu is built afterwards
        // and reads SCHEDULED from it.
        val fromInfoScheduleSection = intent.getStringExtra("FromInfoScheduleSection")
        if (fromInfoScheduleSection != null && fromInfoScheduleSection.contains("ScheduledTab")) {
            segmentButtonView.selectButtonWithTextAtIndex(1)
            timedCmdSetupAdapter.activeViewType = TimedCmdSetupAdapter.TimedCmdSetupAdapaterViewType.SCHEDULED
            updateNoContentView()
        } else {
            // Otherwise the highlighted segment simply follows whatever type the adapter already
            // holds.
            segmentButtonView.selectButtonWithTextAtIndex(activeAdapterViewType.ordinal)
        }

        sidebarView.setActivity(this, R.drawable.help_scheduled_commands_stylized, getString(R.string.schedule_commands_title))

        // Closes the sidebar at once and hides the blocking button again, undoing
        // helpButtonAction.
        blockingButton.setOnClickListener {
            sidebarView.dismiss(0)
            blockingButton.alpha = 0f
            blockingButton.visibility = View.GONE
        }

    }

    override fun onStart() {
        super.onStart()
        // Command broadcasts that arrive while the activity is stopped are not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandResponseReceiver, IntentFilter(getString(R.string.kCommandBroadcast)))
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandResponseReceiver)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_timed_cmd_setup, menu)
        sendItem = menu.findItem(R.id.menu_timed_cmd_setup_send_item)

        // The send action appears only in the setup view.
        when (activeAdapterViewType) {
            TimedCmdSetupAdapter.TimedCmdSetupAdapaterViewType.SCHEDULED -> {
                sendItem.isVisible = false
            }
            TimedCmdSetupAdapter.TimedCmdSetupAdapaterViewType.SETUP -> {
                sendItem.isVisible = true
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Home closes the activity. Send acts only in setup, and either way the call still falls
        // through to the superclass.
        if (item.itemId == android.R.id.home) {
            this.finish()
        } else if (item.itemId == R.id.menu_timed_cmd_setup_send_item) {
            when (activeAdapterViewType) {
                TimedCmdSetupAdapter.TimedCmdSetupAdapaterViewType.SETUP -> {
                    sendTimedCommand()
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The placeholder shows only in the scheduled view when there are no commands. With 0 one-time
     * and 0 recurring commands on SCHEDULED it is VISIBLE; with 2 one-time it is INVISIBLE; on
     * SETUP it is always INVISIBLE.
     */
    fun updateNoContentView() {
        val totalCommands = timedCmdSetupAdapter.oneTimeCmds.size + timedCmdSetupAdapter.recurringCmdArray.size
        val isActiveSetup = activeAdapterViewType == TimedCmdSetupAdapter.TimedCmdSetupAdapaterViewType.SETUP

        noContentAvailableView.visibility = if (totalCommands > 0 || isActiveSetup) View.INVISIBLE else View.VISIBLE
    }

    fun dismissSelf(){
    }

    /**
     * Builds the adapter's current selection into a command, adds it to the unit, and sends it on
     * a new thread.
     */
    fun sendTimedCommand() {
        // If the adapter reports no selected permission, the method returns without any message.
        if (!timedCmdSetupAdapter.selectedPermission) {
            return
        }

        // A recurring command with zero days selected is refused with an alert, and nothing is
        // added or sent.
        if (timedCmdSetupAdapter.selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS && timedCmdSetupAdapter.selectedDays == 0) {
            val builder = AlertDialog.Builder(this, R.style.agsense_alert_dialog_style)
            builder.setIcon(R.drawable.yellow_alert)
            builder.setNegativeButton(getString(R.string.ok)) { dialogInterface, i -> }
            val alert = builder.create()
            alert.setTitle(getString(R.string.invalid_days_title))
            alert.setMessage(getString(R.string.invalid_days_message))
            alert.show()
            return
        }

        // The command is added locally before sending, so the scheduled list shows it even while
        // the send is still in progress.
        val cmd = timedCmdSetupAdapter.getCurrentCommand()
        if (thisUnit.timedCommands == null) {
            thisUnit.timedCommands = ArrayList()
        }
        thisUnit.timedCommands.add(cmd)

        // The loading bar stays up until commandResponseReceiver replaces and closes it.
        loadingBarView.setViewModel(getString(R.string.sending_command_ellipsis), false, true, false, -1, R.color.valley_gray_color)
        loadingBarView.visibility = View.VISIBLE
        loadingBarView.show()

        // The third argument is false here and true on the delete paths below.
        val task = RenraRenApplication.SendTimedCommandTask(thisUnit, cmd, false)
        val t = Thread(task)
        t.start()

        // The adapter's command lists are rebuilt from the unit before it redraws, and the
        // placeholder is then checked against them.
        timedCmdSetupAdapter.setupCommands()
        timedCmdSetupAdapter.notifyDataSetChanged()
        updateNoContentView()
    }

    /**
     * Fills the sidebar with two groups, one-time and recurring, each holding one help text keyed
     * by its group title.
     */
    fun helpButtonAction(groupPosition: Int) {
        val parentArray = java.util.ArrayList<String>()
        val childrenDictionary = HashMap<String, ArrayList<String>>()

        parentArray.add(resources.getString(R.string.one_time_title))
        parentArray.add(resources.getString(R.string.recurring_title))

        val oneTimeArray = java.util.ArrayList<String>()
        oneTimeArray.add(getString(R.string.one_time_command_help))

        val recurringArray = java.util.ArrayList<String>()
        recurringArray.add(getString(R.string.recurring_command_help))

        childrenDictionary.put(parentArray[0], oneTimeArray)
        childrenDictionary.put(parentArray[1], recurringArray)

        sidebarView.sidebarAdapter.setGroups(parentArray, childrenDictionary)
        sidebarView.sidebarAdapter.notifyDataSetChanged()
        sidebarView.visibility = View.VISIBLE
        sidebarView.show()
        // The blocking button fades from 0 to 0.6 alpha over 150 ms.
        blockingButton.alpha = 0f
        blockingButton.visibility = View.VISIBLE
        blockingButton.animate().alpha(0.6f).setDuration(150)
    }

    /**
     * Asks for confirmation in a bottom sheet; cancel only hides the sheet.
     */
    fun deleteCommandAction(command: TimedCommand) {
        val sheet = CustomBottomSheet(this, R.style.CustomBottomSheetDialogTheme)
        val message = getString(R.string.are_you_sure_delete_message)

        sheet.setMessage(message)

        val deleteTitle = resources.getString(R.string.delete)

        sheet.addSelectionItem(deleteTitle, Color.RED).setOnClickListener {
            sheet.hide()
            // The command is removed from the unit before the delete task starts, so the refreshed
            // views no longer show it.
            thisUnit.timedCommands.remove(command)

            val task = RenraRenApplication.SendTimedCommandTask(thisUnit, command, true)
            val t = Thread(task)
            t.start()

            timedCmdSetupAdapter.setupView()
            timedCmdSetupAdapter.notifyDataSetChanged()
            updateNoContentView()
        }

        val cancelTitle = resources.getString(R.string.cancel)

        sheet.addSelectionItem(cancelTitle).setOnClickListener {
            sheet.hide()
        }

        sheet.show()
    }

    /**
     * A null command, or a unit with isTrackerSP set, ends here without showing any sheet.
     */
    fun modifyRecurringCommandAction(command: TimedCommand?, selectedDay: RenraRenApplication.weekdays) {
        if (command == null) {
            return
        }

        if (thisUnit.isTrackerSP) {
            return
        }

        val sheet = CustomBottomSheet(this, R.style.CustomBottomSheetDialogTheme)

        val message = resources.getString(R.string.delete_one_or_all_recurring_command_message, selectedDay.toString(this))

        sheet.setMessage(message)

        val deleteAllTitle = getString(R.string.delete_every_occurrence_title)
        // "Delete every occurrence" covers more than the tapped command: it includes every
        // FREQUENCY_ALWAYS command with the same time.
        sheet.addSelectionItem(deleteAllTitle, Color.RED).setOnClickListener {
            sheet.hide()

            // Matches are collected first and removed in a second loop, so the list is never
            // changed while it is walked by index.
            val cmdsToDelete = ArrayList<TimedCommand>()

            for (i in 0 until thisUnit.timedCommands.size) {
                val tempCmd = thisUnit.timedCommands[i]

                if (tempCmd.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS && tempCmd.time == command.time) {
                    cmdsToDelete.add(tempCmd)
                }
            }

            if (cmdsToDelete.size > 0) {

                for (tempCmd in cmdsToDelete) {

                    thisUnit.timedCommands.remove(tempCmd)

                    // Each removed command gets its own delete task and thread.
                    val task = RenraRenApplication.SendTimedCommandTask(thisUnit, tempCmd, true)
                    val t = Thread(task)
                    t.start()
                }
            }

            timedCmdSetupAdapter.setupView()
            timedCmdSetupAdapter.notifyDataSetChanged()
            updateNoContentView()
        }

        val deleteOneTitle = resources.getString(R.string.delete_one_only_message, selectedDay.toString(this))
        sheet.addSelectionItem(deleteOneTitle, Color.RED).setOnClickListener {
            sheet.hide()

            // Removes only the selected day's value from the command. For example, days 5 minus a
            // day value of 4 leaves 1, and the command stays.
            command.days -= selectedDay.toInt()

            // Once no days remain, the command is dropped from the unit entirely.
            if (command.days == 0) {
                thisUnit.timedCommands.remove(command)
            }

            timedCmdSetupAdapter.setupView()
            timedCmdSetupAdapter.notifyDataSetChanged()
            updateNoContentView()

            // The modify task is sent with the command's identifier and day, even when the command
            // has just been removed locally.
            val task = RenraRenApplication.SendModifiedTimedCommandTask(thisUnit, command.identifier, selectedDay)
            val t = Thread(task)
            t.start()
        }

        val cancelTitle = resources.getString(R.string.cancel)
        sheet.addSelectionItem(cancelTitle).setOnClickListener {
            sheet.hide()
        }

        sheet.show()
    }
}
