/*
 * Shows a review of a group command before it is sent and forwards command responses to the review
 * list. onCreate rebuilds a TimedCommand from the extras GroupCmdSetupActivity writes, or reads
 * only a load-control flag. It looks up the group, configures GroupCmdSummaryAdapter and picks the
 * title. The send menu item hands off to the adapter's sendAction. Between onStart and onStop, a
 * local broadcast receiver passes each intent with the kCommandBroadcast action to the adapter.
 * Responses broadcast while the activity is stopped are therefore not delivered.
 */
package com.torvotor.valley365.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.GroupCmdSummaryAdapter
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.TimedCommand
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.commandFrequency
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.startSideType
import java.util.Date

class GroupCmdSummaryActivity : BaseActivity() {

    val cmdSummaryList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.cmd_summary_recyclerView) }
    val cmdSummaryAdapter: GroupCmdSummaryAdapter by lazy { GroupCmdSummaryAdapter(this) }
    lateinit var sendItem: MenuItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_group_cmd_summary)

        val bundle = intent.extras
        val groupIndex = bundle?.getInt("groupIndexSelection")

        // Stays a default TimedCommand when no "identifier" extra arrives, as in a load-control
        // launch.
        val newCommand = TimedCommand()
        var loadControlFlag = false

        // Three launch shapes: no extras, a full command, or a load-control flag. If both
        // "identifier" and "loadControlFlag" are present, the command branch wins and the flag
        // stays false.
        if (bundle == null) {
            // Ignore.
        } else if (bundle.containsKey("identifier")) {
            val identifier = bundle.getInt("identifier")
            // Enum and Date extras come back as serialized objects. A missing key returns null,
            // and the non-null cast then throws.
            val type = bundle.get("type") as pendingCommandType
            val time = bundle.get("time") as Date
            val days = bundle.getInt("days")
            val frequency = bundle.get("frequency") as commandFrequency
            val startSide = bundle.get("startSide") as startSideType
            val waitForPressure = bundle.getBoolean("waitForPressure")
            val relayNum = bundle.getInt("relayNum")
            newCommand.identifier = identifier
            newCommand.type = type
            newCommand.time = time
            newCommand.days = days
            newCommand.frequency = frequency
            newCommand.startSide = startSide
            newCommand.waitForPressure = waitForPressure
            newCommand.relayNum = relayNum
        } else if (bundle.containsKey("loadControlFlag")) {
            loadControlFlag = bundle.getBoolean("loadControlFlag")
        }

        val application = application as RenraRenApplication

        // lateinit local: it is assigned only if a group matches below.
        lateinit var thisGroup: UnitGroup
        val groupListSize = application.userGroups.size
        // Matches on each group's index property, not its list position. For example, groupIndex 7
        // selects whichever entry reports index 7. If nothing matches, or groupIndex is null,
        // thisGroup stays unassigned and setUnitGroup below throws
        // UninitializedPropertyAccessException.
        for (j in 0 until groupListSize) {
            if (groupIndex == application.userGroups[j].index) {
                thisGroup = application.userGroups[j]
                break
            }
        }

        // Group, command and flag are all given to the adapter before it is attached to the list.
        cmdSummaryAdapter.setUnitGroup(thisGroup)
        cmdSummaryAdapter.selectedCommand = newCommand
        cmdSummaryAdapter.loadControlFlag = loadControlFlag
        cmdSummaryList.adapter = cmdSummaryAdapter
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        cmdSummaryList.addItemDecoration(itemDecoration)

        val actionBar = supportActionBar
        // The flag set from the extras decides between the override and the commands title.
        if (loadControlFlag) {
            actionBar?.title = getString(R.string.group_override_title)
        } else {
            actionBar?.title = getString(R.string.group_commands_title)
        }

        actionBar?.subtitle = Html.fromHtml("<font color=\"#ffffff\">" + thisGroup.name + "</font>")
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
    }

    override fun onStart() {
        super.onStart()

        // Register to receive local command broadcasts.
        val intentFilter = IntentFilter(getString(R.string.kCommandBroadcast))
        // Registration here is paired with unregistration in onStop, so the receiver is active
        // only while the activity is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandResponseReceiver, intentFilter)
    }

    override fun onStop() {
        super.onStop()

        // Unregister since the activity is not visible.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandResponseReceiver)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_group_cmd_summary, menu)
        sendItem = menu.findItem(R.id.menu_group_cmd_summary_send_item)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // Sending is entirely the adapter's job; any reply arrives through
            // commandResponseReceiver.
            R.id.menu_group_cmd_summary_send_item -> cmdSummaryAdapter.sendAction()
        }

        return super.onOptionsItemSelected(item)
    }

    //region Local Broadcast Receiver Methods
    /** Local broadcast receiver for incoming command responses.  */
    private val commandResponseReceiver = object : BroadcastReceiver() {
        // The adapter interprets the response; this receiver only passes the intent on unchanged.
        override fun onReceive(context: Context, intent: Intent) {
            // Send the result to the cmd summary adapter.
            cmdSummaryAdapter.commandResponseReceived(intent)
        }
    }
    //endregion

}
