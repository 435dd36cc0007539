/*
 * Shows four status slots for a unit and lets the user edit and send them, with a tablet grid
 * layout or a phone list layout. setUnit pads the unit's default items to four slots off the main
 * thread, then fills the slot texts on the main thread. The texts come from either the saved unit
 * or the pending copy held by the application. The "serial" preference marks which unit owns that
 * pending copy. Tapping a slot opens the properties screen at that position, the send button posts
 * the pending items, and cancel or dismiss clear the marker and notify the listener.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torvotor.valley365.activities.PropertiesActivity
import com.torvotor.valley365.utilities.OnAlertDlgClickListner
import com.torvotor.valley365.utilities.Utilities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.utilities.ParseTool

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class OverviewPageStatus : OverviewPageView {
    val statusButtonOne by lazy { findViewById<TextView>(net.renraren.wagnetmobile.R.id.button_one) }
    val statusButtonTwo by lazy { findViewById<TextView>(net.renraren.wagnetmobile.R.id.button_two) }
    val statusButtonThree by lazy { findViewById<TextView>(net.renraren.wagnetmobile.R.id.button_three) }
    val statusButtonFour by lazy { findViewById<TextView>(net.renraren.wagnetmobile.R.id.button_four) }
    val sendButton by lazy { findViewById<Button>(net.renraren.wagnetmobile.R.id.send_button) }
    val cancelButton by lazy { findViewById<Button>(com.torvotor.valleythreesixfive.R.id.cancel_button) }
    /**
     * Must be set through setListener before cancelAction or dismissPages runs, or the lateinit
     * access throws.
     */
    lateinit var mOnAlertDlgClickListener: OnAlertDlgClickListner
    lateinit var thisApp : RenraRenApplication
    lateinit var settings : SharedPreferences


    /**
     * This constructor only caches the application and preferences; it does not call initView
     * itself.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        thisApp = context.applicationContext as RenraRenApplication
        settings = context.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
    }

    constructor(context: Context, sizeForTablet : Boolean) : this(context){
        // Set before initView so that the grid-or-list choice sees the tablet flag.
        this.sizeForTablet = sizeForTablet
        initView()
    }

    override fun initView() {
        // Clears earlier children so that calling initView again does not stack two layouts.
        removeAllViews()
        val layoutId = if(sizeForTablet) net.renraren.wagnetmobile.R.layout.view_overview_button_status_grid else net.renraren.wagnetmobile.R.layout.view_overview_button_status_list
        View.inflate(context, layoutId, this)
    }

    override fun setUnit(unit: Unit) {
        super.setUnit(unit)
        thisUnit = unit
        // Padding runs asynchronously, so the slot texts may appear after the click listeners
        // below are already bound.
        setupDefaultItemsList()
        clickListener(thisUnit)
    }

    private fun startPropertyActivity(unitSerial: String, position: Int){
        val intent = Intent(context, PropertiesActivity::class.java)
        intent.putExtra("groupPosition", position)
        val app = context.applicationContext as RenraRenApplication
        // The current unit is chosen by looking up the tapped unit's serial and taking its
        // identifier.
        app.setCurrentUnit(app.getUnitWithSerial(unitSerial).identifier)
        // A pending copy whose stored serial belongs to a different unit is dropped before this
        // unit's serial replaces the marker.
        if(settings.getString("serial","") != thisUnit.serial){
            app.tempUnit = null

        }
        val editor = settings.edit()
        editor.putString("serial", unitSerial)
        editor.apply()

        context.startActivity(intent)

    }

    private fun sendAction(){
        // send card status service request body
        sendDeviceCardConfigRequestAPI()
    }

    /**
     * Shows the saved items again, discards the application's pending copy and the serial marker,
     * and then notifies the listener. Analytics failures are printed and do not stop the cancel.
     */
    open fun cancelAction(){
        val selectedDataItem =   thisUnit.selectedItemDisplayData
        setText(selectedDataItem)
        thisApp.tempUnit = null
        settings.edit().remove("serial").apply()
        mOnAlertDlgClickListener.sendSelectedDataItem()
        try {
            val unit= thisUnit.unitType.toString()
            FirebaseAnalyticsManager.logEvent(
                "button_click",
                Utilities.getDeviceCardConfigManageAnalyticsParams("Cancel",unit))
        }
        catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Needs at least four entries, each with a "name" key; fewer entries throw an index error, and
     * a missing name throws through the !! check.
     */
    fun setText(dataList : ArrayList<HashMap<String, String>>){
        statusButtonOne.text = dataList[0]["name"]!!
        statusButtonTwo.text = dataList[1]["name"]!!
        statusButtonThree.text = dataList[2]["name"]!!
        statusButtonFour.text = dataList[3]["name"]!!
    }

    private fun clickListener(unit : Unit){

        statusButtonOne.setOnClickListener {
            startPropertyActivity(unit.serial, 0)
        }

        statusButtonTwo.setOnClickListener {
            startPropertyActivity(unit.serial, 1)
        }

        statusButtonThree.setOnClickListener {
            startPropertyActivity(unit.serial, 2)
        }

        statusButtonFour.setOnClickListener {
            startPropertyActivity(unit.serial, 3)
        }

        sendButton.setOnClickListener {
            sendAction()
        }
    }


    fun setMenuIconState(){
        val color = if (isSettingsChanged()) net.renraren.wagnetmobile.R.color.white else net.renraren.wagnetmobile.R.color.gray_color
        // The send button is enabled and coloured white only when isSettingsChanged reports a
        // difference; otherwise it is disabled and grey.
        sendButton.isEnabled = isSettingsChanged()
        sendButton.setTextColor(ContextCompat.getColor(context, color))
    }

    /**
     * Compares slot types position by position over tempUnit's items. For example, saved [A, B]
     * and pending [A, C, D] return true at index 1, because B differs from C. If the saved list is
     * shorter, its last type is reused: saved [A] and pending [A, B] compare B with A and return
     * true. An empty saved type never counts as a change.
     */
    private fun isSettingsChanged(): Boolean {
        // keeps the last known old type when thisUnit has fewer items
        var currentOldType = ""
        for (index in  0 until tempUnit.defaultItems.length()) {
            val currentType = ParseTool.parseString(tempUnit.defaultItems[index] as JSONObject, "type")

            if(index < thisUnit.defaultItems.length()){
                currentOldType = ParseTool.parseString( thisUnit.defaultItems[index] as JSONObject, "type")
            }
            if (currentOldType.isNotEmpty() && currentOldType != currentType) {
                return true
            }
        }
        return false
    }

    private fun sendDeviceCardConfigRequestAPI() {
        val deviceCardConfigRequestBody = getDeviceCardConfigRequestBody()
        // The request runs on a new thread, and the pending-commands broadcast tagged "deviceCard"
        // is sent at once without waiting for that thread.
        Thread(RenraRenApplication.SendDeviceCardConfigRequestTask(context, tempUnit, deviceCardConfigRequestBody.toString())).start()
        val pendingIntent = Intent(context.getString(net.renraren.wagnetmobile.R.string.kPendingCommandsSentBroadcast))
        pendingIntent.putExtra("isFrom", "deviceCard")
        LocalBroadcastManager.getInstance(context).sendBroadcast(pendingIntent)
        try{
            val unit= thisUnit.unitType.toString()
            FirebaseAnalyticsManager.logEvent(
                "button_click",
                Utilities.getDeviceCardConfigManageAnalyticsParams("Save", unit))
        }
        catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Builds {"items": [...]} from the pending copy's selected types, sending an empty-slot type
     * as "". For example, [X, kEmptySlot] becomes ["X", ""]. With no selected items, the loop
     * never adds "items" and the result is {}.
     */
    private fun getDeviceCardConfigRequestBody(): Any {
        val jsonItems = JSONArray()

        val jsonBody = JSONObject()

        val dataList = tempUnit.selectedItemDisplayData

        for(index in  0 until dataList.size){
            val item = dataList[index]["type"].toString()

            if (item != resources.getString(net.renraren.wagnetmobile.R.string.kEmptySlot))
                jsonItems.put(item)
            else
                jsonItems.put("")
            jsonBody.put("items", jsonItems)
        }

        return  jsonBody
    }

    fun setListener(onAlertDlgClickListener: OnAlertDlgClickListner){
        mOnAlertDlgClickListener = onAlertDlgClickListener

    }

    /**
     * Unlike cancelAction, this clears only the serial marker and keeps the application's pending
     * copy.
     */
    open fun dismissPages(){
        settings.edit().remove("serial").apply()
        mOnAlertDlgClickListener.sendSelectedDataItem()

   }

    private fun setupDefaultItemsList() {
        // Pads both thisUnit and tempUnit on the IO dispatcher. For example, a unit with two items
        // gets indexes 2 and 3 filled with an empty-slot type and blank label and value. The same
        // JSONObject is placed in both arrays.
        val mainScope = CoroutineScope(Dispatchers.IO)
        mainScope.launch {
            // pad the default items up to four slots
            if (thisUnit.defaultItems.length() < 4) {
                for(index in thisUnit.defaultItems.length() until 4) {
                    val jsonObject = JSONObject()

                    try {
                        jsonObject.put("type", resources.getString(net.renraren.wagnetmobile.R.string.kEmptySlot))
                        jsonObject.put("label", "")
                        jsonObject.put("value", "")

                        thisUnit.defaultItems.put(index, jsonObject)
                        tempUnit.defaultItems.put(index, jsonObject)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            // Switches to the main thread because setText and setMenuIconState touch views.
            withContext(Dispatchers.Main) {


                // The application's pending copy replaces tempUnit only when the stored serial
                // matches this unit. The send button's state is refreshed only when a pending copy
                // exists.
                if (thisApp.tempUnit != null) {
                    if(settings.getString("serial","") == thisUnit.serial) {
                        tempUnit = thisApp.tempUnit
                        setText(tempUnit.selectedItemDisplayData)
                    }
                    else
                        setText(thisUnit.selectedItemDisplayData)
                    setMenuIconState()
                } else {
                    setText(thisUnit.selectedItemDisplayData)
                }
            }
        }
    }

}
