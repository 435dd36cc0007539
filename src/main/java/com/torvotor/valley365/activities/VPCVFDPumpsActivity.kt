/*
 * Shows the VFD pumps fragment for a unit and mirrors background refresh and command progress in a
 * loading bar. onCreate sets the title from the unit alias, stores a new RefreshManager on the
 * application, hides the bar and finds the fragment. onStart registers three receivers for four
 * local actions and onStop removes them, so broadcasts are handled only between those two calls.
 * Refresh broadcasts move the bar through the checking, error, complete and no-new-reading states.
 * Once nothing is pending for the current unit, the fragment's adapter is rebuilt from that unit.
 * Command broadcasts show the sending, sent and not-sent states.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torvotor.valley365.fragments.VPCVFDPumpsFragment
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.RefreshManager
import net.renraren.wagnetmobile.views.LoadingBarView

class VPCVFDPumpsActivity : MainConfigBaseActivity() {
    lateinit var vpcVFDPumpsFragment: VPCVFDPumpsFragment
    lateinit var loadingBarView: LoadingBarView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The title and subtitle are set only when thisUnit is initialized.
        if (this.isThisUnitInitialized()) {
            val title = getString(R.string.vfd_title)
            val subTitle = thisUnit.alias
            setupToolBarTileAndSubTitle(title,subTitle)
        }

        (application as RenraRenApplication).refreshManager = RefreshManager(this)
        loadingBarView = findViewById(com.torvotor.valleythreesixfive.R.id.loadingBarView)
        loadingBarView.visibility = View.INVISIBLE
        // The close button hides the bar, passing zero to dismiss.
        loadingBarView.xButton.setOnClickListener {
            loadingBarView.dismiss(0)
        }
        // The cast throws if the layout's fragment is missing or of another type. The fragment is
        // kept so the receivers can reach its adapter later.
        vpcVFDPumpsFragment = supportFragmentManager.findFragmentById(R.id.vpcvfd_pumps_fragment) as VPCVFDPumpsFragment
    }

    override fun getLayoutResourceId(): Int =
        R.layout.activity_vpc_vfd_pumps

    override fun onStart() {
        super.onStart()
        // refreshManagerReceiver is registered once per action and tells the two apart by
        // intent.action in onReceive.
        LocalBroadcastManager.getInstance(this@VPCVFDPumpsActivity).registerReceiver(
            refreshManagerReceiver,
            IntentFilter(getString(R.string.kManagedRefreshStartedBroadcast))
        )
        LocalBroadcastManager.getInstance(this@VPCVFDPumpsActivity).registerReceiver(
            refreshManagerReceiver,
            IntentFilter(getString(R.string.kManagedRefreshCompleteBroadcast))
        )
        LocalBroadcastManager.getInstance(this@VPCVFDPumpsActivity).registerReceiver(
            pendingCommandsSentReceiver,
            IntentFilter(getString(R.string.kPendingCommandsSentBroadcast))
        )
        LocalBroadcastManager.getInstance(this@VPCVFDPumpsActivity).registerReceiver(
            commandResponseReceiver,
            IntentFilter(getString(R.string.kCommandBroadcast))
        )
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this@VPCVFDPumpsActivity).unregisterReceiver(refreshManagerReceiver)
        LocalBroadcastManager.getInstance(this@VPCVFDPumpsActivity).unregisterReceiver(pendingCommandsSentReceiver)
        LocalBroadcastManager.getInstance(this@VPCVFDPumpsActivity).unregisterReceiver(commandResponseReceiver)
    }

    /**
     * Property initializers run during construction, so these receivers exist before onStart
     * registers them, even though they are declared below it.
     */
    private val refreshManagerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when {
                intent.action == resources.getString(R.string.kManagedRefreshStartedBroadcast) -> {
                    val message = getString(R.string.checking_data_title)
                    loadingBarView.shouldDismiss = false
                    loadingBarView.setViewModel(message,false,true,false,-1,R.color.white)
                    loadingBarView.show()
                }
                intent.action == resources.getString(R.string.kManagedRefreshCompleteBroadcast) -> {
                    // Broadcasts for another unit are ignored only when thisUnit is known; if it
                    // is not initialized, every completion is handled. For example, an intent with
                    // unitIdentifier 7 is handled by a screen whose unit identifier is 7 and
                    // ignored by one showing unit 8.
                    if (isThisUnitInitialized() &&!unitsMatch(intent,thisUnit)) { //do nothing
                    } else {
                        val receivedNewReading = intent.getBooleanExtra("receivedNewReading", false)
                        // An error extra takes precedence over receivedNewReading. Even when
                        // receivedNewReading is true, an error shows the error state and the retry
                        // dialog.
                        if (intent.hasExtra("error")) {
                            val message = getString(R.string.error)
                            loadingBarView.setViewModel(
                                message,
                                false,
                                false,
                                true,
                                R.drawable.error,
                                R.color.agsense_light_red
                            )
                            val error = intent.getStringExtra("error")
                            thisApp.showErrorRetryDialog(error, this@VPCVFDPumpsActivity)
                        } else if (receivedNewReading) {
                            val message = getString(R.string.download_complete)
                            loadingBarView.setViewModel(
                                message,
                                false,
                                false,
                                true,
                                R.drawable.success,
                                R.color.white
                            )
                        } else {
                            val message = getString(R.string.kNoNewReading)
                            loadingBarView.setViewModel(
                                message,
                                false,
                                false,
                                true,
                                R.drawable.error,
                                R.color.agsense_light_red
                            )
                        }

                        // The adapter is rebuilt only while the bar is active and the refresh
                        // manager has nothing pending for the application's current unit. A
                        // completion that leaves more refreshes queued updates the message but not
                        // the list.
                        val unit = thisApp.currentUnit
                        if (loadingBarView.isActive) {
                            if (!thisApp.refreshManager.hasPendingRefresh(unit)) {
                                loadingBarView.dismiss(1000)
                                vpcVFDPumpsFragment.vpcvfdPumpsAdapter.setGroups(thisApp.currentUnit)
                                vpcVFDPumpsFragment.vpcvfdPumpsAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
    }

    private val pendingCommandsSentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val message = getString(R.string.sending_commands_title)
            loadingBarView.setViewModel(message,false,true,false,-1,R.color.white)
            loadingBarView.show()
        }
    }

    private val commandResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing good extra reads as false, so the not-sent branch runs.
            val good = intent.getBooleanExtra("good", false)
            if (good == true) {
                val message = getString(R.string.command_sent_title)
                loadingBarView.setViewModel(message,false,false,true,R.drawable.success,R.color.white)
                loadingBarView.show()
            } else {
                val message = getString(R.string.command_not_sent_title)
                loadingBarView.setViewModel(message,false,false,true,R.drawable.error,R.color.white)
                // On failure, dismiss is called with 1000 right after the message is set. On
                // success, the bar stays shown until the delayed check below.
                loadingBarView.dismiss(1000)
            }

            // Hide the loading bar later if no refresh is pending for this unit
            val handler = Handler(Looper.getMainLooper())
            // Six seconds later, the bar is dismissed only if the application's refreshManager is
            // non-null, thisUnit is initialized and no refresh is pending for that unit. Otherwise
            // the bar stays as the refresh broadcasts left it.
            handler.postDelayed({
                val renraRenApplication = application as RenraRenApplication
                if (renraRenApplication.refreshManager != null && isThisUnitInitialized()) {
                    if (!renraRenApplication.refreshManager.hasPendingRefresh(thisUnit)){
                        loadingBarView.dismiss(1)
                    }
                }
            }, 6000)

        }
    }

    /**
     * Returns RESULT_OK with no extras.
     */
    override fun finishWithResult() {
        val returnIntent = Intent(this@VPCVFDPumpsActivity, DeviceActivity::class.java)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Returns false whenever the intent lacks unitIdentifier. The -1 default only matters when the
     * extra exists but is not an Int.
     */
    fun unitsMatch(intent : Intent, unit : Unit) : Boolean {
        return intent.hasExtra("unitIdentifier") &&
                intent.getIntExtra("unitIdentifier", -1) == unit.identifier
    }

}
