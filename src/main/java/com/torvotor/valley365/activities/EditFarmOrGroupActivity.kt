/*
 * Lets the user rename either a farm or a unit group and send the new name to the server. onCreate
 * reads the record from the intent extras and picks the farm or group path from the "isFrom"
 * extra. The save item is enabled only while the typed name is non-blank and differs from the
 * original. Saving builds a JSON body with Gson and starts a background thread, whose progress,
 * success and group-failure broadcasts become handler messages handled on the main thread. The
 * save flag, original names, ids and failure text live in the companion object, so every instance
 * and the nested handler share them.
 */
package com.torvotor.valley365.activities

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.GsonBuilder
import com.torvotor.valley365.dataobjects.Farm
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.Utils

import java.lang.ref.WeakReference
import java.net.URL
import java.util.HashMap

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.AppCenterUtility
import net.renraren.wagnetmobile.views.LoadingBarView

class EditFarmOrGroupActivity : BaseActivity() {

    lateinit var farmOrGroupNameTextView: TextView
    lateinit var farmOrGroupNameEditText: EditText
    lateinit var requestHandler: EditFarmOrGroupRequestHandler
    /**
     * Hidden at the end of onCreate and shown by the UPDATE_GROUP_NAME or UPDATE_FARM_NAME
     * message; its isActive state decides whether a later success or failure message is acted on.
     */
    lateinit var loadingBarView: LoadingBarView

    //Farm Parms
    lateinit var farmLat: String
    /**
     * These are set only on the farm path of onCreate and read only by updateFarmAPI, which is
     * reached only on that path, so on a group edit they stay uninitialised.
     */
    lateinit var farmLong: String
    lateinit var farmDesc: String
    lateinit var farmCity: String
    lateinit var farmState: String
    lateinit var farmCountry: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created before the receivers are registered, because every receiver posts to this
        // handler.
        requestHandler = EditFarmOrGroupRequestHandler(this)
        registerDataBroadcasts()

        // Phones are locked to portrait; where the isTablet resource is true the orientation is
        // left to the system.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_edit_farm_or_group)

        farmOrGroupNameTextView = findViewById(R.id.tv_farm_group_name)
        farmOrGroupNameEditText = findViewById(R.id.et_farm_group_name)

        val actionBar = supportActionBar
        // The farm path runs only when this equals the farm title string (the farm tab sends "farm":
        // the case is ignored). Any other value,
        // including a missing extra (""), is treated as a group edit.
        isFrom = intent.getStringExtra("isFrom") ?: ""

        if (isFrom.equals(getString(R.string.farm_title), true)) {
            // A missing extra becomes an empty string, and that empty string is later sent
            // unchanged in the farm payload.
            farmIndex = intent.getStringExtra("selectedFarmIndex") ?: ""
            farmName = intent.getStringExtra("selectedFarmName") ?: ""
            farmDesc = intent.getStringExtra("selectedFarmDesc") ?: ""
            farmCity = intent.getStringExtra("selectedFarmCity") ?: ""
            farmState = intent.getStringExtra("selectedFarmState") ?: ""
            farmCountry = intent.getStringExtra("selectedFarmCountry") ?: ""
            farmLat = intent.getStringExtra("selectedFarmLat") ?: ""
            farmLong = intent.getStringExtra("selectedFarmLong") ?: ""

            actionBar?.title = "${resources.getString(R.string.farm_group_title)}"
            farmOrGroupNameTextView.text = resources.getString(R.string.edit_farm_name_label)
            farmOrGroupNameEditText.setText(farmName)
        } else {
            groupIndex = intent.getStringExtra("selectedGroupIndex") ?: ""
            groupName = intent.getStringExtra("selectedGroupName") ?: ""
            actionBar?.title = "${resources.getString(R.string.edit_group_title)}"
            farmOrGroupNameTextView.text = resources.getString(R.string.edit_group_name_label)
            farmOrGroupNameEditText.setText(groupName)
        }

        // Only onTextChanged does work: it recomputes the shared save flag on every keystroke and
        // invalidates the menu so that onPrepareOptionsMenu redraws the save item.
        farmOrGroupNameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (isFrom.equals(getString(R.string.farm_title), true)) {
                    // Both sides are trimmed before comparing: with farmName "North Field", typing
                    // "North Field " gives false, clearing the field gives false, and "South
                    // Field" gives true.
                    isRequiredValueExist = farmName.trim() != s.trim().toString() && !s.trim().isEmpty()
                    invalidateOptionsMenu()
                } else {
                    isRequiredValueExist = groupName.trim() != s.trim().toString() && !s.trim().isEmpty()
                    invalidateOptionsMenu()
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
        // Records a page-navigation event whose label joins the farm and group page titles with "
        // & ", whichever path was taken.
        AppCenterUtility.logEvent(application, getString(R.string.kPageNavigation), "${getString(R.string.farm_group_title)} & ${getString(R.string.group_page_title)}")

        loadingBarView = findViewById(R.id.loadingBarViewEditFarmGroupScreen)
        loadingBarView.visibility = View.INVISIBLE
    }

    /**
     * Broadcasts are received for the whole life of the activity. The receivers are registered
     * in onCreate and removed here.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterDataBroadcasts()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_table_edit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Runs after each invalidateOptionsMenu call, so the save item always reflects the current
        // isRequiredValueExist.
        setMenuIconState(isRequiredValueExist, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    // Set menu active, or inactive state depending on whether a changed, non-empty name was entered
    private fun setMenuIconState(isEnabled: Boolean?, menu: Menu) {
        // Item 0 of the activity_table_edit menu is the one toggled; a null argument changes
        // neither its enabled state nor its icon.
        if (isEnabled == true) {
            menu.getItem(0).isEnabled = true
            // Change to active icon
            menu.getItem(0).icon?.alpha = 255
        } else if (isEnabled == false) {
            // Alpha 130 out of 255 draws the disabled icon at roughly half opacity, against 255
            // for fully opaque.
            menu.getItem(0).isEnabled = false
            // Change to inactive icon
            menu.getItem(0).icon?.alpha = 130
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Clears the shared flag so the next screen starts with save disabled, then
                // returns to the tabbed screen with CLEAR_TOP, which drops activities stacked
                // above it.
                isRequiredValueExist = false
                val intent = Intent(this, TabbedNavigationActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)

                // This screen is finished explicitly after starting the tabbed screen.
                finish()
            }
            R.id.menu_table_edit_save -> {
                // hide keyboard
                var view = currentFocus
                if (view != null) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
                // Without a connection no thread is started and only the network alert is shown;
                // the chosen request follows the same farm/group test as onCreate.
                if (NetworkUtils(this).isNetworkOnline()) {
                    if (isFrom.equals(getString(R.string.farm_title), true)) {
                        updateFarmAPI()
                    } else {
                        updateGroupAPI()
                    }
                } else {
                    Utils.showNetworkErrorAlert(this)
                }
            }
        }
        // Both menu branches fall through to the superclass, so its result is what the framework
        // receives.
        return super.onOptionsItemSelected(item)
    }

    private fun updateGroupAPI() {
        // The endpoint is the apiPath resource with the updateGroup resource appended directly, so
        // any separator must already be part of one of those strings.
        val apiPath = URL("${resources.getString(R.string.apiPath)}${resources.getString(R.string.updateGroup)}")
        updatedGroupName = farmOrGroupNameEditText.text.toString()
        val gson = GsonBuilder().create()

        // With groupIndex "7" and "North" typed, the map holds two entries, the kGroupId key
        // mapped to "7" and the KGroupName key mapped to "North", and Gson writes it as one flat
        // JSON object of strings.
        val HashMapData = HashMap<String, String>()
        HashMapData[resources.getString(R.string.kGroupId)] = groupIndex
        HashMapData[resources.getString(R.string.KGroupName)] = farmOrGroupNameEditText.text.toString()
        val jsonString = gson.toJson(HashMapData)
        // The request runs off the main thread. Progress, success and failure arrive later as the
        // broadcasts registered in onCreate.
        val updateGroupNamethread = Thread(RenraRenApplication.UpdateGroupNameTask(UnitGroup(), apiPath, jsonString, this))
        // The thread is not kept; the UI learns of the outcome only through the registered
        // broadcasts.
        updateGroupNamethread.start()
    }

    private fun updateFarmAPI() {
        val apiPath = URL("${resources.getString(R.string.apiPath)}${resources.getString(R.string.updateFarm)}")
        updatedFarmName = farmOrGroupNameEditText.text.toString()
        val gson = GsonBuilder().create()

        val HashMapData = HashMap<String, String>()
        // The farm's other fields are resent exactly as received in the extras, so only the name
        // differs from what the intent supplied.
        HashMapData[resources.getString(R.string.kFarmId)] = farmIndex
        HashMapData[resources.getString(R.string.kFarmDesc)] = farmDesc
        HashMapData[resources.getString(R.string.kFarmCountryId)] = farmCountry
        HashMapData[resources.getString(R.string.kFarmStateId)] = farmState
        HashMapData[resources.getString(R.string.kCity)] = farmCity
        HashMapData[resources.getString(R.string.kFarmLat)] = farmLat
        HashMapData[resources.getString(R.string.kFarmLong)] = farmLong
        HashMapData[resources.getString(R.string.kFarmName)] = farmOrGroupNameEditText.text.toString()
        val jsonString = gson.toJson(HashMapData)
        // Uses the same background-task pattern as the group update, with farm-specific broadcasts
        // for progress.
        val updateFarmNamethread = Thread(RenraRenApplication.UpdateFarmNametask(Farm(), apiPath, jsonString, this))
        updateFarmNamethread.start()
    }

    /**
     * Each receiver only maps its broadcast to a message code and queues it on requestHandler, so
     * all UI work happens in handleMessage.
     */
    private val updateGroupNameRequestedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val updateGroupNameMessage: Message = Message.obtain(requestHandler, UPDATE_GROUP_NAME)
            requestHandler.sendMessage(updateGroupNameMessage)
        }
    }

    private val updatefarmNameRequestedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val updateFarmNameMessage: Message = Message.obtain(requestHandler, UPDATE_FARM_NAME)
            requestHandler.sendMessage(updateFarmNameMessage)
        }
    }

    private val dataUpdatedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val updateFarmNameMessage: Message = Message.obtain(requestHandler, DATA_UPDATED)
            requestHandler.sendMessage(updateFarmNameMessage)
        }
    }

    private val groupNameUpdateFailedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val updateFarmNameMessage: Message = Message.obtain(requestHandler, UPDATE_GROUP_FAIL)
            requestHandler.sendMessage(updateFarmNameMessage)
            // The text is stored after the message is queued; sendMessage only enqueues, so when
            // the broadcast is delivered on the main thread the handler runs after this method
            // returns and the dialog reads this text.
            groupNameUpdateFailMessage = intent.getStringExtra("GroupNameUpdateFailMessage")
        }
    }

    /**
     * Four receivers, one per broadcast action named by a string resource;
     * unregisterDataBroadcasts must remove the same four objects.
     */
    private fun registerDataBroadcasts() {
        LocalBroadcastManager.getInstance(this@EditFarmOrGroupActivity).registerReceiver(updateGroupNameRequestedReceiver, IntentFilter(getString(R.string.kUpdateGroupNameBroadcast)))
        LocalBroadcastManager.getInstance(this@EditFarmOrGroupActivity).registerReceiver(updatefarmNameRequestedReceiver, IntentFilter(getString(R.string.kUpdateFarmNameBroadcast)))
        LocalBroadcastManager.getInstance(this@EditFarmOrGroupActivity).registerReceiver(dataUpdatedReceiver, IntentFilter(getString(R.string.kDataUpdatedBroadcast)))
        LocalBroadcastManager.getInstance(this@EditFarmOrGroupActivity).registerReceiver(groupNameUpdateFailedReceiver, IntentFilter(getString(R.string.kGroupNameUpdateFailedBroadcast)))
    }

    private fun unregisterDataBroadcasts() {
        LocalBroadcastManager.getInstance(this@EditFarmOrGroupActivity).unregisterReceiver(updateGroupNameRequestedReceiver)
        LocalBroadcastManager.getInstance(this@EditFarmOrGroupActivity).unregisterReceiver(dataUpdatedReceiver)
        LocalBroadcastManager.getInstance(this@EditFarmOrGroupActivity).unregisterReceiver(groupNameUpdateFailedReceiver)
        LocalBroadcastManager.getInstance(this@EditFarmOrGroupActivity).unregisterReceiver(updatefarmNameRequestedReceiver)
    }

    /**
     * Bound to the main looper so loading-bar and dialog updates run on the UI thread; the
     * activity is held only weakly, so queued messages do not keep it alive.
     */
    class EditFarmOrGroupRequestHandler(thisActivity: EditFarmOrGroupActivity) : Handler(Looper.getMainLooper()) {
        private val _thisActivity: WeakReference<EditFarmOrGroupActivity> = WeakReference(thisActivity)

        override fun handleMessage(msg: Message) {
            val activity = _thisActivity.get()!!

            // The codes are read through the activity because they are instance fields, not
            // constants.
            if (msg.what == activity.UPDATE_GROUP_NAME) {
                activity.loadingBarView.setViewModel(activity.getString(R.string.updating_group_message), false, true, false, -1, R.color.agsense_light_green)
                activity.loadingBarView.show()
            } else if (msg.what == activity.UPDATE_FARM_NAME) {
                activity.loadingBarView.setViewModel(activity.getString(R.string.updating_farm_message), false, true, false, -1, R.color.agsense_light_green)
                activity.loadingBarView.show()
            } else if (msg.what == activity.DATA_UPDATED) {
                // Success is shown and the screen finished only if the loading bar is active;
                // otherwise the broadcast only resets the save state below.
                if (activity.loadingBarView.isActive) {
                    activity.loadingBarView.setViewModel(activity.resources.getString(R.string.data_update_success), false, false, true, R.drawable.success, R.color.agsense_light_green)
                    activity.loadingBarView.dismiss(1000)
                    // finish is called right after the one-second dismiss is requested, without
                    // waiting for it.
                    activity.finish()
                }
                // The shared flag is cleared on every success broadcast, so the save item greys
                // out even when the bar was not active.
                isRequiredValueExist = false
                ActivityCompat.invalidateOptionsMenu(activity)
            } else if ((msg.what == activity.UPDATE_GROUP_FAIL)) {
                // Only group failures have a broadcast and message code here; the error bar and
                // dialog appear only while the loading bar is active.
                if (activity.loadingBarView.isActive) {
                    activity.loadingBarView.setViewModel(activity.resources.getString(R.string.data_update_failure), false, false, true, R.drawable.error, R.color.agsense_light_red)
                    showDataErrorDialog(activity, activity)
                }
            }
        }

        /**
         * Both parameters receive the same activity: one is used as the dialog context and
         * resource source, the other to reach its loading bar.
         */
        private fun showDataErrorDialog(thisActivity: EditFarmOrGroupActivity, activity: Context) {
            // A BadTokenException from show, thrown when the activity window can no longer host a
            // dialog, is caught and ignored, so no dialog appears.
            try {
                val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(activity, R.style.agsense_alert_dialog_style)
                dialogBuilder.setIcon(R.drawable.yellow_alert)
                // Pressing OK dismisses the loading bar with the same 1000 argument used on
                // success.
                dialogBuilder.setPositiveButton(activity.resources.getString(R.string.ok), { _, _ -> thisActivity.loadingBarView.dismiss(1000) })
                val alert: AlertDialog = dialogBuilder.create()
                alert.setTitle(activity.resources.getString(R.string.error))
                // Uses the text stored by groupNameUpdateFailedReceiver, which is null if the
                // broadcast carried no such extra.
                alert.setMessage(groupNameUpdateFailMessage)
                alert.show()
            } catch (e: WindowManager.BadTokenException) {
            }
        }
    }

    /**
     * Message codes shared by the receivers and the handler; each must stay distinct for
     * handleMessage to pick the right branch.
     */
    val UPDATE_GROUP_NAME = 100
    val DATA_UPDATED = 200
    val UPDATE_GROUP_FAIL = 300
    val UPDATE_FARM_NAME = 400

    /**
     * Shared by all instances and read by the static handler class; values persist after the
     * activity is destroyed, and onCreate and the save methods overwrite them for each new edit.
     */
    companion object {
        var isRequiredValueExist = false
        lateinit var groupName: String
        lateinit var groupIndex: String
        lateinit var updatedGroupName: String
        var groupNameUpdateFailMessage: String? = null
        var farmName: String = ""
        var farmIndex: String = ""
        lateinit var updatedFarmName: String
        /**
         * Set on every onCreate before the text watcher or menu can read it; lateinit, so reading
         * it before any onCreate throws.
         */
        lateinit var isFrom: String
    }
}
