/*
 * Lets the user set a command type for a named remote relay, working on a copy of the
 * application's current unit and sending that copy on save. onCreate reads the launch extras,
 * copies the unit into tempUnit and wires up the list, help sidebar and loading bar. Taps from the
 * adapter update matching relays in tempUnit. The save menu item starts a background send, and the
 * result broadcast updates the shared flag, the menu and the loading bar. finishWithResult hands
 * tempUnit and the filters back through the application and the result intent.
 */
package com.torvotor.valley365.activities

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

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.RemoteRelayFilterOptionsAdapter
import com.torvotor.valley365.views.HelpSidebarView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Relay
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayCommandType
import net.renraren.wagnetmobile.views.LoadingBarView

class RemoteRelayFilterOptionsActivity : BaseActivity(), RemoteRelayFilterOptionsAdapter.OnHelpListener, RemoteRelayFilterOptionsAdapter.OnItemClickListener {

    var groupPosition: Int = 0
    var childPosition: Int = 0
    var relayName: String = ""
    var thisUnit: Unit? = null
    var tempUnit: Unit? = null
    val filterOptionsList: RecyclerView by lazy { findViewById(com.torvotor.valleythreesixfive.R.id.filter_recyclerView) }
    val filterOptionsAdapter: RemoteRelayFilterOptionsAdapter by lazy { RemoteRelayFilterOptionsAdapter(this) }
    lateinit var sidebarView: HelpSidebarView
    lateinit var blockingButton: Button
    lateinit var loadingBarView: LoadingBarView
    var selectedFilter: relayCommandType = relayCommandType.RELAY_COMMAND_MANUAL
    var selectedTempFilter: relayCommandType = relayCommandType.RELAY_COMMAND_MANUAL

    companion object {
        /**
         * Lives in the companion, so every instance shares it and it keeps its value after this
         * activity finishes. While it is true, onPrepareOptionsMenu enables the save item.
         */
        var isRequiredValueExist = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!resources.getBoolean(R.bool.isTablet)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val extras = intent.extras
        if (extras != null) {
            // Both filters are read from the same "selectedFilter" extra, so they start out equal.
            // An absent or null extra falls back to RELAY_COMMAND_MANUAL.
            selectedFilter = (extras.getSerializable("selectedFilter") as relayCommandType?) ?: relayCommandType.RELAY_COMMAND_MANUAL
            selectedTempFilter = (extras.getSerializable("selectedFilter") as relayCommandType?) ?: relayCommandType.RELAY_COMMAND_MANUAL
            groupPosition = extras.getInt("selectedGroupIndex")
            childPosition = extras.getInt("selectedChildIndex")
            // If extras exist but have no "selectedDeviceName", the !! throws here and onCreate
            // fails.
            relayName = extras.getString("selectedDeviceName")!!
        }

        setContentView(R.layout.activity_remorelay_filter_options)
        val application = application as RenraRenApplication
        if (application.currentUnit is PivotController) {
            // Both fields start as the same object; tempUnit is replaced by a copy below.
            thisUnit = application.currentUnit as PivotController
            tempUnit = application.currentUnit as PivotController
        } else if (application.currentUnit is SerialUnit) {
            thisUnit = application.currentUnit as SerialUnit
            tempUnit = application.currentUnit as SerialUnit
        }

        // This is also true when the current unit is neither type, because both fields are then
        // null. The copy step then leaves tempUnit null, and the !! uses in onItemClick and on
        // save would throw.
        if (tempUnit === thisUnit) {
            tempUnit = if (thisUnit is PivotController) {
                thisUnit!!.copy() as PivotController
            } else if (thisUnit is SerialUnit) {
                thisUnit!!.copy() as SerialUnit
            } else {
                null
            }
        }

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.title = relayName
        }
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true)
        }
        sidebarView = findViewById(R.id.sidebar_view)
        sidebarView.setActivity(this@RemoteRelayFilterOptionsActivity, R.drawable.help_remote_blue, getString(R.string.remote_relays_settings_title))

        blockingButton = findViewById(R.id.blocking_button)
        blockingButton.setOnClickListener { hideSidebar() }

        filterOptionsAdapter.setOnHelpListener(this@RemoteRelayFilterOptionsActivity)
        filterOptionsAdapter.setOnItemClickListener(this@RemoteRelayFilterOptionsActivity)
        filterOptionsList.adapter = filterOptionsAdapter
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(
            resources.getDrawable(
                R.drawable.recycler_view_divider,
                null
            )
        )
        filterOptionsList.addItemDecoration(dividerItemDecoration)

        loadingBarView = findViewById(com.torvotor.valleythreesixfive.R.id.loadingBarView)
        loadingBarView.setVisibility(View.GONE)
        loadingBarView.xButton.setOnClickListener { loadingBarView.dismiss(0) }
    }

    override fun onStart() {
        super.onStart()
        // The receiver is registered only between onStart and onStop. Results broadcast while the
        // activity is stopped never reach it.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(commandResponseReceiver, IntentFilter(getString(R.string.kCommandBroadcast)))
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(commandResponseReceiver)
    }

    private val commandResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            var message: String
            var icon: Int
            var statusColor: Int
            // A missing "good" extra counts as a failure. invalidateOptionsMenu then reruns
            // onPrepareOptionsMenu so the save item follows the new flag value.
            if (intent.getBooleanExtra("good", false)) {
                // On success, the temp filter is reset to selectedFilter, which is the value
                // finishWithResult later returns.
                selectedTempFilter = selectedFilter
                isRequiredValueExist = false
                message = getString(R.string.command_sent_title)
                icon = R.drawable.success
                statusColor = R.color.agsense_light_gray_color
            } else {
                isRequiredValueExist = true
                message = getString(R.string.command_not_sent_title)
                icon = R.drawable.error
                statusColor = R.color.agsense_light_red
            }
            invalidateOptionsMenu()
            loadingBarView.setViewModel(message, false, false, true, icon, statusColor)
            loadingBarView.dismiss(2000)
        }
    }

    fun showSidebar() {
        sidebarView.show()
        blockingButton.alpha = 0f
        blockingButton.visibility = View.VISIBLE
        // The button is first set to alpha 0 and made visible, so it fades in to 0.6 over 150 ms
        // instead of popping in. Taps on it close the sidebar.
        blockingButton.animate().alpha(0.6f).setDuration(150)
    }

    fun hideSidebar() {
        sidebarView.dismiss(0)
    }

    override fun onHelpClick(groupposition: Int) {
        val headerTitles = ArrayList<String>()
        // Each of the three command types becomes a header with exactly one help line, keyed by
        // its localized title. If two titles were identical, the later body would overwrite the
        // earlier one in childItems.
        headerTitles.add(relayCommandType.RELAY_COMMAND_MANUAL.toString(this))
        headerTitles.add(relayCommandType.RELAY_COMMAND_AUTO_OFF.toString(this))
        headerTitles.add(relayCommandType.RELAY_COMMAND_FULL_AUTO.toString(this))

        val childItems = HashMap<String, ArrayList<String>>()

        val headerBody1 = ArrayList<String>()
        headerBody1.add(getString(R.string.help_manual_title))
        val headerBody2 = ArrayList<String>()
        headerBody2.add(getString(R.string.help_autooff_title))
        val headerBody3 = ArrayList<String>()
        headerBody3.add(getString(R.string.help_fullauto_title))

        childItems[headerTitles[0]] = headerBody1
        childItems[headerTitles[1]] = headerBody2
        childItems[headerTitles[2]] = headerBody3

        sidebarView.sidebarAdapter.setGroups(headerTitles, childItems)
        sidebarView.sidebarAdapter.notifyDataSetChanged()
        showSidebar()
    }

    /**
     * Edits land on tempUnit, a copy of the application's current unit, so a pick leaves that unit
     * unchanged; the copy is what is sent and handed back. An empty linkedCLs map or a missing
     * relays entry leaves everything unchanged, and a groupPosition past the last key throws.
     */
    override fun onItemClick(childpositon: Int, assignRelayCommandType: relayCommandType) {

        if (tempUnit!!.linkedCLs.size == 0) {
            return
        }

        val allClSectionHeaders: List<String?> = ArrayList<String?>(tempUnit!!.linkedCLs.keys)

        // Headers skip crop links without enabled relays, so groupPosition counts only the others.
        val shownHeaders = allClSectionHeaders.filter { key ->
            ((tempUnit!!.linkedCLs[key] as HashMap<*, *>?)?.get(getString(R.string.kRelays)) as ArrayList<*>?)?.any { !(it as Relay).disabledFlag } == true
        }
        // For example, with keys A, B and C where every relay under B is disabled, shownHeaders is
        // [A, C]. A groupPosition of 1 then selects C.
        val clObject = tempUnit!!.linkedCLs[shownHeaders[groupPosition]]
        val clDict = clObject as HashMap<*, *>?

        val relays: ArrayList<Relay> = clDict!![getString(R.string.kRelays)] as ArrayList<Relay>? ?: return

        // Every relay whose trimmed alias matches is updated, so duplicate aliases within this
        // crop link all receive the same command type.
        for (x in relays.indices) {
            val relay = relays[x]
            // relayName and alias filtered for match and expected to be the same string but alias may have spaces around it.
            if (relay.alias.trim() == relayName) {
                relay.commandType = (assignRelayCommandType)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.activity_remoterelaysfilteroptions_save, menu)
        // The save item is inflated here, but setMenuIconState later finds it by position 0. It
        // must therefore stay the first item in this menu resource.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        setMenuIconState(isRequiredValueExist, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    private fun setMenuIconState(isEnabled: Boolean?, menu: Menu) {
        // A null value leaves the item as it is. True enables the item at full opacity (255);
        // false disables it and dims the icon to 130 of 255.
        if (isEnabled == true) {
            //Valid
            menu.getItem(0).isEnabled = true
            menu.getItem(0).icon?.setAlpha(255)
        } else if (isEnabled == false) {
            menu.getItem(0).isEnabled = false
            menu.getItem(0).icon?.setAlpha(130)
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                // Clearing the shared flag before leaving means a later instance starts with the
                // save item disabled.
                isRequiredValueExist = false
                finishWithResult()
            }
            R.id.menu_group_cmd_setup_save_item -> {
                val message: String = getString(R.string.sending_command_ellipsis)

                // The loading bar shows "sending" in green until the command broadcast arrives.
                // The receiver then swaps in a success or error message and dismisses the bar.
                loadingBarView.setViewModel(message, false, true, false, -1, R.color.agsense_light_green)
                loadingBarView.show()

                val clArray = ArrayList<String>()
                // One key is built per linked crop link by appending 1 through n to the
                // kPCLinkedRelays string. With three links, the key list ends in 1, 2 and 3; with
                // zero links, it is empty.
                for (i in 1..tempUnit!!.linkedCLs.size) {
                    clArray.add(getString(R.string.kPCLinkedRelays) + i)
                }
                val sendPendingCommandsTask = RenraRenApplication.SendPendingCommandsTask(tempUnit, clArray)
                // The send runs on a plain background thread, so the UI stays responsive. The
                // outcome is handled only through commandResponseReceiver, not here.
                val pointOneThread = Thread(sendPendingCommandsTask)
                pointOneThread.start()
            }
        }
        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item)
    }

    fun finishWithResult() {
        // The extras are written onto the intent that launched this activity, and that same intent
        // is returned as the result. The edited unit goes back through application.tempUnit, not
        // through the intent.
        intent.putExtra("selectedFilter", selectedFilter)
        intent.putExtra("selectedTempFilter", selectedTempFilter)
        intent.putExtra("selectedDeviceName", relayName)
        val application = applicationContext as RenraRenApplication
        application.tempUnit = tempUnit
        setResult(RESULT_OK, intent)
        finish()
    }
}
