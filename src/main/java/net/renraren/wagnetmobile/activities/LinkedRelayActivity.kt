/*
 * Lets the user edit the remote relays of the application's current unit, which must be a
 * PivotController. The adapter works on a copy, so currentUnit itself is left unchanged while the
 * user edits. On Up, if the adapter reports a change, commands for every linked relay are sent on
 * a background thread. The adapter's tempUnit is then stored on the application, and the caller
 * receives RESULT_OK with a "commandSent" flag.
 */
package net.renraren.wagnetmobile.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.BaseActivity
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.LinkedRelayAdapter
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class LinkedRelayActivity : BaseActivity() {

    val linkedRelayList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.linked_relay_recyclerView) }
    val linkedRelayAdapter: LinkedRelayAdapter by lazy { LinkedRelayAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_linked_relay)

        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        val wagApplication = application as RenraRenApplication
        // The cast throws if currentUnit is null or is not a PivotController.
        val passedUnit = (wagApplication.currentUnit as PivotController).copy() as PivotController

        // Throws if the theme provides no action bar.
        val actionBar = supportActionBar!!

        actionBar.apply {
            title = getString(R.string.remote_relays_title)
            subtitle = null
            // Shows the unit alias as white subtitle text through an HTML font tag.
            subtitle = Html.fromHtml("<font color=\"" + "#ffffff" + "\">" + passedUnit.alias + "</font>")

            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        linkedRelayAdapter.setUnit(passedUnit)
        linkedRelayList.adapter = linkedRelayAdapter

        // Tablets get a white list background.
        if (resources.getBoolean(R.bool.isTablet)) {
            linkedRelayList.setBackgroundColor(Color.WHITE)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (linkedRelayAdapter.shouldSendCommand) {
                    val devCodes = ArrayList<String>()
                    val numCLs = linkedRelayAdapter.tempUnit.linkedCLs.size
                    // One device code per linked relay. For example, 3 linked relays give the
                    // prefix plus "1", "2" and "3". With none, the range 1..0 is empty and no
                    // codes are built.
                    for (i in 1..numCLs) {
                        devCodes.add(getString(R.string.kPCLinkedRelays) + "$i")
                    }
                    // Runs off the UI thread; the activity finishes without waiting for the send.
                    Thread(RenraRenApplication.SendPendingCommandsTask(linkedRelayAdapter.tempUnit, devCodes)).start()
                }
                finishWithResult(linkedRelayAdapter.shouldSendCommand)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun finishWithResult(commandSent: Boolean) {
        (application as RenraRenApplication).tempUnit = linkedRelayAdapter.tempUnit
        // The explicit target only carries the extra; the result is delivered to whichever
        // activity started this one.
        val upWardIntent = Intent(this, com.torvotor.valley365.activities.TabbedNavigationActivity::class.java)
        upWardIntent.putExtra("commandSent", commandSent)
        setResult(Activity.RESULT_OK, upWardIntent)
        finish()
    }
}
