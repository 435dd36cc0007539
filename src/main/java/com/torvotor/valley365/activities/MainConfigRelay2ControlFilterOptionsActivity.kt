/*
 * A screen for picking the control type of relay 2 and, when the type allows it, editing that
 * relay's name; the choice is handed back to the caller as an activity result. onCreate reads the
 * starting type and name from the extras and copies the application's current unit.
 * setRelayOptionsList then builds a two-section list: a "relay" section with one row per control
 * type, and an "options" section with a single name row. The adapter calls back into onItemClick
 * or onItemNameClick, which change selectedFilter and relayName and rebuild the list through
 * updateConfigAdapter. Pressing Up calls finishWithResult, which returns the final type and name.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.MainConfigRelay2ControlFilterOptionsAdapter

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class MainConfigRelay2ControlFilterOptionsActivity : BaseActivity(), MainConfigRelay2ControlFilterOptionsAdapter.OnItemClickListener {

    /**
     * Maps each section header to its rows, and each row holds three strings: a label, a value and
     * a field-type name. updateConfigAdapter clears and refills these same map and list objects
     * but never calls setGroups again.
     */
    var listDataChild = HashMap<String, ArrayList<ArrayList<String>>>()
    var listDataHeader: ArrayList<String> = ArrayList()

    /**
     * Falls back to ENDGUN_2 when there are no extras. It decides whether the name row can be
     * edited, and it is the type returned to the caller.
     */
    var selectedFilter = RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2
    lateinit var mainConfigCommonAdapter: MainConfigRelay2ControlFilterOptionsAdapter
    lateinit var thisUnit: Unit
    lateinit var tempUnit: Unit
    var selectedTempFilter = RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2
    /**
     * Set to false in onCreate, which the !! in onItemClick relies on. It becomes true only after
     * a name is entered while the type is OTHER.
     */
    var isNameChanged: Boolean? = null
    var relayName: String? = null
    /**
     * Starts as the name passed in the extras, and is overwritten by each name typed under OTHER.
     */
    var relayTempName: String? = null
    var relayNewName: String? = null
    var cropLinkAlias: String? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are locked to portrait, while tablets keep the orientation set by the system.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_singleselection_filter_options)
        val bundle = intent.extras
        if (bundle != null) {
            // If the extra is missing or null, the type falls back to ENDGUN_2.
            selectedFilter = bundle.getSerializable("selectedFilter") as RenraRenApplication.relayControlType?
                ?: RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2
            selectedTempFilter = bundle.getSerializable("selectedFilter") as RenraRenApplication.relayControlType?
                ?: RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2
            relayName = bundle.getString("relayname")
            relayTempName = bundle.getString("relayname")
        }

        // The application's current unit must be a PivotController, or this cast throws.
        thisUnit = (application as RenraRenApplication).currentUnit as PivotController
        // The relay options are read from this copy, not from thisUnit.
        tempUnit = thisUnit.copy()
        val actionBar = supportActionBar
        actionBar?.title = getString(R.string.relay_2_control_title)
        actionBar?.subtitle = thisUnit.alias
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)

        isNameChanged = false
        // The lists must be filled before initViews hands them to the adapter.
        setRelayOptionsList()
        initViews()
    }
    private fun setRelayOptionsList() {
        listDataHeader.add(getString(R.string.relay_title))
        listDataHeader.add(getString(R.string.options_title))
        //Relay
        var fieldCommander = FieldCommander()
        // If the unit is not a field commander, the relay options come from a freshly built
        // FieldCommander.
        if (tempUnit.isFieldCommander()) {
            fieldCommander = tempUnit as FieldCommander
        }
        val relayOptions = fieldCommander.getRelay2Options()
        var optionsList = ArrayList<ArrayList<String>>()
        var listOptions: ArrayList<String>
        for (i in 0 until relayOptions.size) {
            listOptions = ArrayList()
            // Each relay row shows the control type's label with an empty value as a plain text
            // field.
            listOptions.add(relayOptions[i].controlType.toString(this))
            listOptions.add("")
            listOptions.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
            optionsList.add(listOptions)
        }
        listDataChild[listDataHeader[0]] = optionsList
        //Options
        optionsList = ArrayList()
        listOptions = ArrayList()
        //Options-Name
        listOptions.add(getString(R.string.name_title))
        // Only OTHER gets an editable name field. ENDGUN_2 and PUMP show their name as fixed text.
        if (selectedFilter == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER) {
            listOptions.add(relayName.toString())
            listOptions.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
        } else if (selectedFilter == RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2) {
            listOptions.add(relayName.toString())
            listOptions.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
        } else if (selectedFilter == RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP) {
            listOptions.add(relayName.toString())
            listOptions.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
        }

        optionsList.add(listOptions)
        listDataChild[listDataHeader[1]] = optionsList

    }

    private fun initViews() {
        val recyclerView = findViewById<RecyclerView>(R.id.filter_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)

        //setting up adapter
        mainConfigCommonAdapter = MainConfigRelay2ControlFilterOptionsAdapter(this)
        mainConfigCommonAdapter.setGroups(listDataHeader, listDataChild)


        //divider line color
        val dividerItemDecoration = DividerItemDecoration(
            this,
            DividerItemDecoration.VERTICAL
        )
        val drawable =
            resources.getDrawable(R.drawable.recycler_view_divider, null)
        dividerItemDecoration.setDrawable(drawable)
        findViewById<RecyclerView>(R.id.filter_recyclerView).addItemDecoration(
            dividerItemDecoration
        )
        // The listener is set before the adapter is attached, so clicks reach this activity from
        // the first bind.
        mainConfigCommonAdapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.filter_recyclerView).adapter = mainConfigCommonAdapter
    }

    /**
     * Example: the user types "North" under OTHER, switches to PUMP, then switches back to OTHER.
     * isNameChanged is true, so "North" comes back. If no name was ever typed, the name passed in
     * the extras comes back. For ENDGUN_2 and PUMP, the name is replaced by that type's label.
     */
    override fun onItemClick(childPosition: Int, assignRelayCommandType: RenraRenApplication.relayControlType) {
        selectedFilter = assignRelayCommandType
        when (assignRelayCommandType) {
            RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER -> {
                relayName = if (isNameChanged!!) relayNewName else relayTempName
            }
            RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2 -> {
                relayName = RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2.toString(
                    this
                )
            }
            RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP -> {
                relayName = RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP.toString(
                    this
                )
            }
            else -> {
            }
        }
        updateConfigAdapter()
    }

    /**
     * Under OTHER, the typed name goes into relayName, relayNewName and relayTempName, so later
     * type switches can restore it. Under ENDGUN_2 or PUMP, resName is ignored and the name is
     * reset to the type's label.
     */
    override fun onItemNameClick(childPosition: Int, resName: String) {
        when (selectedFilter) {
            RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER -> {
                isNameChanged = true
                relayName = resName
                relayNewName = resName
                relayTempName = resName
            }
            RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2 -> {
                relayName = RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2.toString(this)
            }
            RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP -> {
                relayName = RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP.toString(this)
            }
            else -> {
            }
        }
        updateConfigAdapter()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up returns the result here. super is still called afterwards.
        if (item.itemId == android.R.id.home) {
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Rebuilds both sections from the current selectedFilter and relayName.
     */
    fun updateConfigAdapter() {
        listDataHeader.clear()
        listDataChild.clear()
        setRelayOptionsList()
        val recyclerView = findViewById<RecyclerView>(R.id.filter_recyclerView)
        // Posting delays the notification to a later message on the view's queue, so it does not
        // run inside the adapter callback that started this rebuild.
        recyclerView?.post { mainConfigCommonAdapter.notifyDataSetChanged() }
    }

    fun finishWithResult() {
        //you need to provide a intent with the result code and/or extra data
         intent.putExtra("selectedFilter",selectedFilter)
         intent.putExtra("relayName",relayName)
        setResult(Activity.RESULT_OK, intent)

        finish()
    }

    /**
     * When an EditText has focus and an up or move event lands outside its bounds, the soft
     * keyboard is hidden. The event is always passed on afterwards.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val v = currentFocus
        if (v != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && v is EditText) {
            val w = v
            val scrcoords = IntArray(2)
            w.getLocationOnScreen(scrcoords)
            // Turns the raw screen position into the EditText's parent coordinates. Example: left
            // 40, on-screen x 100, rawX 90 gives x = 90 + 40 − 100 = 30. That is below left, so
            // the touch is outside.
            val x = ev.rawX + w.left - scrcoords[0]
            val y = ev.rawY + w.top - scrcoords[1]
            if (x < w.left || x > w.right || y < w.top || y > w.bottom) {
                hideKeyboard(this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }



    /**
     * Uses the decor view's window token, so the keyboard is closed whichever view in the window
     * owns it.
     */
    fun hideKeyboard(activity: Activity?) {
        if (activity != null && activity.window != null && activity.window.decorView != null) {
            val imm =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                activity.window.decorView.windowToken,
                0
            )
        }
    }


}
