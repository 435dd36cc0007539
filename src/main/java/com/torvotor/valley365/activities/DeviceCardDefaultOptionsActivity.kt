/*
 * Lets the user review and save the default item slots of a unit's device card. On creation it
 * registers a local broadcast receiver, pads the unit's default items to four slots with empty
 * placeholders and attaches the list adapter. The save menu item is enabled only while the working
 * copy in tempUnit differs from thisUnit by slot type. Saving builds an items array from
 * tempUnit's display data, shows the loading bar and runs the request task on a new thread. The
 * receiver then shows the outcome and, on success, returns RESULT_OK and finishes.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.DeviceCardDefaultOptionsAdapter
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.ParseTool
import net.renraren.wagnetmobile.views.LoadingBarView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DeviceCardDefaultOptionsActivity : MainConfigBaseActivity() {
    /**
     * Hidden in initView; shown while a save request runs, then updated and dismissed by
     * commandResponseReceiver.
     */
    lateinit var loadingBarView: LoadingBarView
    /**
     * The save item, cached in onPrepareOptionsMenu; it is null until the menu is prepared, so
     * setMenuIconState does nothing before then.
     */
    private var menuItem: MenuItem? = null
    private lateinit var deviceCardDefaultOptionsAdapter: DeviceCardDefaultOptionsAdapter

    val defaultItemsOptionsList: RecyclerView by lazy {
        findViewById<RecyclerView>(com.torvotor.valleythreesixfive.R.id.filter_recyclerView)
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_defaultitems_filter_options
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any save can be sent, so a result broadcast under kCommandBroadcast is
        // not missed; it is removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            commandResponseReceiver,
            IntentFilter(this.getString(R.string.kCommandBroadcast))
        )
        initView()
        val mainTitle = getString(R.string.configure_title)
        val subTitle = ""
        setupToolBarTileAndSubTitle(mainTitle, subTitle)
        // Runs before initAdapter, so the list is attached only after the missing slots exist.
        setupDefaultItemsList()
        initAdapter()
    }

    private fun initView() {
        loadingBarView = findViewById(com.torvotor.valleythreesixfive.R.id.loadingBarView)
        loadingBarView.visibility = View.GONE
    }

    /**
     * Tops the default items up to four slots, but only when thisUnit is initialized and has fewer
     * than four. Each missing index gets a placeholder whose type is kEmptySlot and whose label
     * and value are empty; for example, with two items, indices 2 and 3 are filled. Four or more
     * items are left untouched.
     */
    private fun setupDefaultItemsList() {
        if (isThisUnitInitialized() && thisUnit.defaultItems != null && thisUnit.defaultItems.length() < 4) {
            thisApp = application as RenraRenApplication
            for (i in thisUnit.defaultItems.length() until 4) {
                val defaultDisplayItem = JSONObject()
                try {
                    defaultDisplayItem.put(
                        "type",
                        resources.getString(R.string.kEmptySlot)
                    )
                    defaultDisplayItem.put("label", "")
                    defaultDisplayItem.put("value", "")

                    //Fill the missing slot with an empty item in the current and temporary unit
                    thisApp.currentUnit?.defaultItems?.put(i, defaultDisplayItem)
                    tempUnit.defaultItems!!.put(i, defaultDisplayItem)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun initAdapter() {
        defaultItemsOptionsList.layoutManager =  LinearLayoutManager(this)
        val dividerItemDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(
            resources
                .getDrawable(R.drawable.recycler_view_divider, null)
        )
        defaultItemsOptionsList.addItemDecoration(dividerItemDecoration)


        deviceCardDefaultOptionsAdapter = DeviceCardDefaultOptionsAdapter(this)
        defaultItemsOptionsList.adapter = deviceCardDefaultOptionsAdapter
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.activity_add_note, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menuItem = menu.findItem(R.id.ic_menu_save)
        setMenuIconState()
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Enables the save item at icon alpha 225 when isSettingsChanged finds a difference; otherwise
     * disables it and dims it to 130.
     */
    fun setMenuIconState() {
        if (isSettingsChanged()) {
            menuItem?.let {
                it.isEnabled = true
                menuItem?.icon?.alpha = 225
            }
        } else {
            menuItem?.let {
                it.isEnabled = false
                menuItem?.icon?.alpha = 130
            }
        }
    }

    /**
     * Walks tempUnit's slots and compares each type with thisUnit's type at the same index,
     * stopping at the first difference. A slot whose old type is empty never counts as changed.
     * For indices past the end of thisUnit's list, oldDefaultSelectedItem keeps the value from the
     * previous index. Example: old types [A, B] against temp types [A, C] return true at index 1.
     */
    private fun isSettingsChanged(): Boolean {
        var isChanged = false
        var oldDefaultSelectedItem = ""
        var selectedDefaultItemJSONObject: JSONObject
        for (i in 0 until tempUnit.defaultItems.length()) {
            selectedDefaultItemJSONObject = tempUnit.defaultItems[i] as JSONObject
            val tempType = ParseTool.parseString(selectedDefaultItemJSONObject, "type")
            if (isThisUnitInitialized() && i < thisUnit.defaultItems.length()) {
                selectedDefaultItemJSONObject = thisUnit.defaultItems[i] as JSONObject
                oldDefaultSelectedItem = ParseTool.parseString(selectedDefaultItemJSONObject, "type")
            }
            if (oldDefaultSelectedItem.isNotEmpty() && oldDefaultSelectedItem != tempType) {
                isChanged = true
                break
            }
        }
        return isChanged
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful child result replaces the working copy with the application's
        // tempUnit; the copy is then padded again and the list redrawn.
        if (resultCode == Activity.RESULT_OK) {
            tempUnit = thisApp.tempUnit
            setupDefaultItemsList()
            deviceCardDefaultOptionsAdapter.notifyDataSetChanged()
        }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ic_menu_save -> sendDeviceCardConfigRequestAPI()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the loading bar, then runs the request task off the main thread; kCommandBroadcast
     * results are handled by the receiver registered in onCreate.
     */
    private fun sendDeviceCardConfigRequestAPI() {
        val body = getDeviceCardConfigRequestBody()
        val title = resources.getString(R.string.config_save_status_title)
        loadingBarView.setViewModel(
            title,
            false, true, false, -1,
            R.color.valley_gray_color
        )
        loadingBarView.show()
        val sendRequestHandler =
            RenraRenApplication.SendDeviceCardConfigRequestTask(
                this,
                tempUnit,
                body.toString()
            )
        Thread(sendRequestHandler).start()
    }

    /**
     * Maps each entry's type to one string in the items array, keeping order and turning
     * kEmptySlot into an empty string. For example, types [A, kEmptySlot, B] give
     * {"items":["A","","B"]}. A missing type becomes the text "null", and with no entries the body
     * has no items key.
     */
    private fun getDeviceCardConfigRequestBody(): Any {
        val deviceItemList = JSONArray()
        val body = JSONObject()
        val selectedDisplaySettings: ArrayList<HashMap<String, String>> = tempUnit.selectedItemDisplayData
        for (i in selectedDisplaySettings.indices) {
            val deviceItemCode = selectedDisplaySettings[i]["type"].toString()
            if (deviceItemCode != resources.getString(R.string.kEmptySlot)) {
                deviceItemList.put(deviceItemCode)
            } else {
                deviceItemList.put("")
            }
            // Putting the same array again on each pass leaves one items key that holds the whole
            // list.
            body.put("items", deviceItemList)
        }
        return body
    }

    private val commandResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            val action = intent.action
            if (action == resources.getString(R.string.kCommandBroadcast)) {
                var message = ""
                var icon = 0
                // Success stores the received intent as the result and calls finish; the bar
                // update below still runs within this call.
                if (intent.getBooleanExtra("good", false)) {
                    message = getString(R.string.data_saved)
                    icon = R.drawable.success
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    message = resources.getString(R.string.command_not_sent_title)
                    icon = R.drawable.error
                }
                // The bar is updated only while it is active, and dismiss gets 1000 as its
                // argument.
                if (loadingBarView.isActive) {
                    loadingBarView.setViewModel(
                        message,
                        false, false, true, icon,
                        R.color.valley_gray_color
                    )
                    loadingBarView.dismiss(1000)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is registered from onCreate until onDestroy, so a broadcast sent while the
        // screen is paused is still received.
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(commandResponseReceiver)
    }

    override fun onResume() {
        super.onResume()
    }
}
