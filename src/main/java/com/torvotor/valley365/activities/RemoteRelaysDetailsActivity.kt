/*
 * Shows the relays of the current unit's linked crop links as a grouped list: one header for each
 * crop link alias that has at least one enabled relay, with its enabled relays as children.
 * onCreate captures the application's current unit and builds the list through the adapter, which
 * calls back when a header or relay is tapped. A relay tap opens a filter options screen for a
 * result, and an accepted result rebuilds the list from the application's temporary unit with that
 * relay's command type changed. A header tap makes that crop link the application's current unit
 * and opens the device screen, so leaving this screen first restores the original unit.
 */
package com.torvotor.valley365.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.RemoteRelayDetailsViewAdapter
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Relay
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/**
 * Receives both group and child taps from the adapter it creates in initViews.
 */
class RemoteRelaysDetailsActivity : BaseActivity(), RemoteRelayDetailsViewAdapter.GroupSelectionListener, RemoteRelayDetailsViewAdapter.ChildSelectionListener {

    /**
     * Back navigation restores the application's current unit before closing, as the Up button
     * does.
     */
    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
           updateThisUnit()
           finish()
        }
    }

    /**
     * The unit whose linked crop links are listed; it is kept so the current unit can be restored
     * after a header tap switches it.
     */
    private var thisUnit: Unit? = null

    lateinit var remoteRelayDetailsViewAdapter: RemoteRelayDetailsViewAdapter
    var listDataHeader: ArrayList<String> = ArrayList()
    var listDataChild: HashMap<String, ArrayList<Relay>> = HashMap()
    var selectedFilter: RenraRenApplication.relayCommandType = RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL
    /**
     * A copy of thisUnit made once in onCreate; reloadData replaces it with the application's
     * temporary unit.
     */
    private var tempUnit: Unit? = null
    var cropLinkAlias: String? = null
    /**
     * Position of the last tapped header, or -1 while none has been opened; updateThisUnit does
     * nothing while it is -1.
     */
    var mSelectedGroupIndex = -1
    /**
     * Group and child positions of the relay last sent to the filter screen; reloadData matches
     * them to find the relay to change.
     */
    private var mFilterGroupIndex = -1
    private var mFilterChildIndex = -1

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are locked to portrait, while tablets keep any orientation.
        if (!resources.getBoolean(R.bool.isTablet)) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val application = application as RenraRenApplication
        //Store current unit
        if (application.currentUnit is PivotController) thisUnit = (application.currentUnit as PivotController)
        else if (application.currentUnit is SerialUnit) thisUnit = (application.currentUnit as SerialUnit)
        // Only a PivotController or SerialUnit is copied; any other current unit leaves thisUnit
        // and tempUnit null.
        if (tempUnit == null) {
            if (thisUnit is PivotController) tempUnit = thisUnit!!.copy() as PivotController
            else if (thisUnit is SerialUnit) tempUnit = thisUnit!!.copy() as SerialUnit
        }
        setContentView(R.layout.activity_remoterelaysdetails)
        // Show the Up button in the action bar.
        var actionBar = getSupportActionBar()
        actionBar?.setTitle(getString(R.string.remote_relays_title))
        actionBar?.setSubtitle(thisUnit?.alias)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        initViews()
    }

    private fun initViews() {
        // The key order taken here is the order of the headers and the order that keyIndexForGroup
        // counts in.
        var linkedCLs = thisUnit?.linkedCLs?.keys?.toTypedArray()?.map { it }?.toList()
        // Index of the next header, only advanced for crop links that have enabled relays
        var headerListSize = 0
        // Throws if thisUnit or its linkedCLs is null.
        for(i in linkedCLs!!.indices) {
            val linkedCropLink = (thisUnit?.linkedCLs?.get(linkedCLs[i]) as HashMap<String, Any?>?)!!
            val relays = linkedCropLink[getString(R.string.kRelays)] as ArrayList<*>?
            if (relays != null) {
                val tRelays = ArrayList<Relay>()
                for (j in relays.indices) {
                    val relay = relays[j] as Relay
                    if (!relay.disabledFlag) tRelays.add(relay)
                }
                // Crop links whose relays are all disabled get no header, so header positions and
                // key positions can differ.
                if (tRelays.size > 0) {
                    cropLinkAlias = (linkedCropLink[getString(R.string.kAlias)] as String?)
                    // The alias is both the header text and the map key. Two crop links with the
                    // same alias add two headers but share one map entry, with the later relay
                    // list replacing the earlier one. A null alias becomes the text "null".
                    listDataHeader.add(cropLinkAlias.toString())
                    listDataChild[listDataHeader[headerListSize]] = tRelays
                    headerListSize++
                }
            }
        }

        findViewById<RecyclerView>(R.id.remoterelaysdetails_recyclerView).layoutManager = LinearLayoutManager(this)
        remoteRelayDetailsViewAdapter = RemoteRelayDetailsViewAdapter(this)
        remoteRelayDetailsViewAdapter.setGroups(listDataHeader, listDataChild)
        remoteRelayDetailsViewAdapter.setChildSelectionListener(this)
        remoteRelayDetailsViewAdapter.setGroupSelectionListener(this)
        findViewById<RecyclerView>(R.id.remoterelaysdetails_recyclerView).adapter = remoteRelayDetailsViewAdapter
    }

    /**
     * Restores the current unit first. It then records the tapped positions and the relay's
     * present command type, so reloadData can tell whether the type changed.
     */
    override fun onChildClick(selectedGroupIndex: Int, selectedChildIndex: Int, commandType: RenraRenApplication.relayCommandType, devicename: String) {
        updateThisUnit()
        selectedFilter = commandType
        mFilterGroupIndex = selectedGroupIndex
        mFilterChildIndex = selectedChildIndex
        val resultIntent = Intent(this, RemoteRelayFilterOptionsActivity::class.java)
        resultIntent.putExtra("selectedFilter",selectedFilter)
        resultIntent.putExtra("selectedDeviceName",devicename)
        resultIntent.putExtra("selectedGroupIndex", selectedGroupIndex)
        resultIntent.putExtra("selectedChildIndex", selectedChildIndex)
        // Request code 111 is the one that onActivityResult checks.
        startActivityForResult(resultIntent,111)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // -1 is Activity.RESULT_OK; a cancelled result leaves the list unchanged.
            111 -> if (resultCode == -1) {
                reloadData(data)
            }
        }
    }

    private fun reloadData(data: Intent?) {
        // A result without a command type counts as manual.
        var tempFilter = (data?.extras?.getSerializable("selectedTempFilter") as RenraRenApplication.relayCommandType?) ?: RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL
        // Nothing is rebuilt when the chosen type equals the relay's type from before.
        if(selectedFilter == tempFilter) return
        listDataHeader.clear()
        listDataChild.clear()
        val application = applicationContext as RenraRenApplication
        // The loop below throws if the application's temporary unit is null.
        tempUnit = application.tempUnit
        val deviceName = data?.extras?.getString("selectedDeviceName")
        // Index of the next header, only advanced for crop links that have enabled relays
        var headerListSize = 0
        for (i in (ArrayList(tempUnit!!.linkedCLs.keys)).indices) {
            val linkedCropLink = (tempUnit!!.linkedCLs[(ArrayList(tempUnit!!.linkedCLs.keys))[i]] as HashMap<String, Any?>?)!!
            val relays = linkedCropLink[getString(R.string.kRelays)] as ArrayList<*>?
            if (relays != null) {
                val tRelays = ArrayList<Relay>()
                for (j in relays.indices) {
                    val relay = relays[j] as Relay
                    if (!relay.disabledFlag) {
                        // Only the relay at the chosen group and child position gets the new
                        // command type.
                        if (relay.alias == deviceName && headerListSize == mFilterGroupIndex && tRelays.size == mFilterChildIndex) {
                            relay.commandType = tempFilter
                        }
                        tRelays.add(relay)
                    }
                }
                if (tRelays.size > 0) {
                    cropLinkAlias = (linkedCropLink[getString(R.string.kAlias)] as String?)
                    listDataHeader.add(cropLinkAlias.toString())
                    listDataChild[listDataHeader[headerListSize]] = tRelays
                    headerListSize++
                }
            }
        }
        // The adapter gets the same list objects, now refilled, and redraws all rows.
        remoteRelayDetailsViewAdapter.setGroups(listDataHeader, listDataChild)
        remoteRelayDetailsViewAdapter.notifyDataSetChanged()
    }

    override fun onGroupClick(selectedGroupIndex: Int) {
        // Without linked crop links there is no serial to look up.
        if (thisUnit?.linkedCLs?.isEmpty() == true) return
        val application = application as RenraRenApplication
        // The serial is taken from the linked crop link key behind the tapped header.
        val serial = thisUnit?.linkedCLs?.keys?.let { ArrayList(it)[keyIndexForGroup(selectedGroupIndex)] }
        // If no unit has that serial, nothing changes and no screen opens.
        val cropLink = application.getUnitWithSerial(serial) ?: return
        application.setCurrentUnit(cropLink.identifier)
        mSelectedGroupIndex = selectedGroupIndex
        // reloadData reads this value, so it must be set again before a later filter result
        // arrives.
        application.tempUnit = null
        presentDeviceActivity()
    }

    /**
     * Returns the index into the linkedCLs keys of the groupIndex-th crop link that has an enabled
     * relay, counting as initViews does. With keys A, B and C, where only B has no enabled relay,
     * group 1 gives 2. Without keys or without a match, it returns groupIndex unchanged.
     */
    private fun keyIndexForGroup(groupIndex: Int): Int {
        val keys = thisUnit?.linkedCLs?.keys?.toList() ?: return groupIndex
        var headerIndex = 0
        for (i in keys.indices) {
            val relays = (thisUnit?.linkedCLs?.get(keys[i]) as HashMap<String, Any?>?)?.get(getString(R.string.kRelays)) as ArrayList<*>?
            if (relays != null && relays.any { !(it as Relay).disabledFlag }) {
                if (headerIndex == groupIndex) return i
                headerIndex++
            }
        }
        return groupIndex
    }

    fun presentDeviceActivity() {
        // Tablets and phones open different device screens.
        if(resources.getBoolean(R.bool.isTablet)) startActivity(Intent(this, DeviceTabletActivity::class.java))
        else startActivity(Intent(this, DeviceActivity::class.java))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up restores the current unit and finishes, then still lets the base class handle the
            // item.
            android.R.id.home -> {
                updateThisUnit()
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Sets the application's current unit back to thisUnit by looking up its serial again. This is
     * needed only after onGroupClick has switched it to a crop link. It is called before both
     * finish calls and before the filter screen opens.
     */
    private fun updateThisUnit(){
        if(mSelectedGroupIndex == -1) return
        val application = application as RenraRenApplication
        application.setCurrentUnit(application.getUnitWithSerial(thisUnit!!.serial).identifier)
    }
}
