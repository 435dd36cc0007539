/*
 * Shows the options for one unit group, chosen by the index passed in the launching intent. The
 * group is fetched from the application object and handed to GroupOptionsAdapter, which fills the
 * RecyclerView. While the screen exists it listens on the local command broadcast and shows an
 * alert when a result arrives without a true "good" extra. Registration in onCreate is paired with
 * unregistration in onDestroy. It can open the timed-command screen for the same group, and it
 * returns to its caller through finishWithResult.
 */
package net.renraren.wagnetmobile.activities

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.BaseActivity
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.GroupOptionsAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class GroupOptionsActivity : BaseActivity() {

    /**
     * Stays 0 when the intent has no extras or no "groupIndexSelection" key, because Bundle.getInt
     * returns 0 for a missing key.
     */
    var groupIndexSelection: Int = 0
    val groupOptionsList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.group_options_recyclerView) }
    val groupOptionsAdapter: GroupOptionsAdapter by lazy { GroupOptionsAdapter(this) }

    /**
     * Request code passed to startActivityForResult when the timed-command screen is opened.
     */
    val TIMED_COMMANDS = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Must run before the group lookup below, which uses this index.
        intent.extras?.also { groupIndexSelection = it.getInt("groupIndexSelection") }

        setContentView(R.layout.activity_group_options)

        supportActionBar?.apply {
            title = getString(R.string.group_options_title)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        val wagApplication = applicationContext as RenraRenApplication
        // The adapter gets its group before it is attached to the list.
        groupOptionsAdapter.thisUnitGroup = wagApplication.getGroupWithIndex(groupIndexSelection)

        groupOptionsList.adapter = groupOptionsAdapter

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        groupOptionsList.addItemDecoration(dividerItemDecoration)

        // Listen for command results so a failure can be reported
        LocalBroadcastManager.getInstance(this).registerReceiver(commandResponseReceiver,
                IntentFilter(getString(R.string.kCommandBroadcast)))
    }

    override fun onDestroy() {
        // Matches the registration in onCreate, so the receiver is not left registered after this
        // activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandResponseReceiver)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> {
                // Up navigation reports showMap false, so no map request is passed back.
                finishWithResult(false)
            }

        }
        return super.onOptionsItemSelected(item)
    }

    val commandResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            // A null intent and a missing "good" extra both count as failure: the default is
            // false, and null is not equal to true.
            if (intent?.getBooleanExtra("good", false) != true) {
                val alertBaseBuilder = AlertDialog.Builder(this@GroupOptionsActivity, R.style.agsense_alert_dialog_style)
                alertBaseBuilder.setPositiveButton(getString(R.string.ok)) { _, _ -> }

                alertBaseBuilder.setIcon(R.drawable.yellow_alert)

                val title = getString(R.string.commands_not_sent_title)
                val message = getString(R.string.commands_not_sent_message)

                // Collects the top activity of every running task as a string. Inserting at index
                // 0 reverses the order, which the contains check below ignores.
                val activityHandle = ArrayList<String>()
                val actMgr = baseContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val ar = actMgr.getRunningTasks(Integer.MAX_VALUE)
                for (item in ar) {
                    activityHandle.add(0, item.topActivity.toString())
                }
                // Only show the alert when this screen is on top
                if (activityHandle.contains(this@GroupOptionsActivity.componentName.toString())) {
                    val alertDialog = alertBaseBuilder.create()

                    alertDialog.setTitle(title)
                    alertDialog.setMessage(message)
                    alertDialog.show()
                }
            }
        }
    }

    /**
     * The flag and the index tell the timed-command screen to set up commands for this same group.
     */
    fun presentTimedCmdsActivity() {
        val adIntent = Intent(this, TimedCmdActivity::class.java)
        adIntent.putExtra("groupCommandSetup", true)
        adIntent.putExtra("groupIndexSelection", groupIndexSelection)
        startActivityForResult(adIntent, TIMED_COMMANDS)
    }

    fun finishWithResult(showMap: Boolean) {
        // The result reuses the launching intent, so it also carries the extras this screen was
        // started with. For example, showMap true with index 2 sends showMap=true and
        // groupIndexSelection=2.
        intent.putExtra("showMap", showMap)
        if (showMap) intent.putExtra("groupIndexSelection", groupIndexSelection)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
