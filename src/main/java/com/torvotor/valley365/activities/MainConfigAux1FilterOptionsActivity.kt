/*
 * Lets the user choose the control type for an auxiliary relay and, for chemigation or
 * fertigation, edit the relay name and rate, then returns these values to the caller. onCreate
 * reads the current choice and texts from the intent, copies the application's current unit into
 * tempUnit, and builds listDataHeader and listDataChild, which feed a grouped adapter. Each click
 * callback updates the fields and calls updateConfigAdapter, which rebuilds both collections from
 * scratch. The Up button returns selectedFilter, relayName and resrate on the launching intent,
 * and touches outside a focused text field close the soft keyboard.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.MainConfigAux1FilterOptionsAdapter
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class MainConfigAux1FilterOptionsActivity : BaseActivity(), MainConfigAux1FilterOptionsAdapter.OnItemClickListener {

    lateinit var mainConfigCommonAdapter: MainConfigAux1FilterOptionsAdapter

    var selectedFilter: RenraRenApplication.relayControlType = RenraRenApplication.relayControlType.RELAY_CONTROL_NONE
    var selectedTempFilter: RenraRenApplication.relayControlType = RenraRenApplication.relayControlType.RELAY_CONTROL_NONE
    var relayName: String? = null
    var relayNewName: String? = null
    /**
     * Becomes true once the user edits the name under chemigation or fertigation; onItemClick then
     * restores relayNewName instead of relayTempName.
     */
    var isNameChanged: Boolean? = null
    /**
     * Starts as the launched name and follows every later name edit.
     */
    var relayTempName: String? = null
    var titletext: String? = null
    var resrate: String? = null
    var cropLinkAlias: String? = null
    var unitstring: String? = null
    /**
     * listDataHeader holds the group titles, and listDataChild maps each title to its rows; each
     * row is a three-item list of label, value and field type text.
     */
    var listDataHeader: ArrayList<String> = ArrayList()
    var listDataChild = HashMap<String, ArrayList<ArrayList<String>>>()

    lateinit var thisUnit: Unit
    lateinit var tempUnit: Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_singleselection_filter_options)

        val extras = intent.extras
        if (extras != null) {
            // The same extra fills both fields; a missing or null extra gives RELAY_CONTROL_NONE.
            selectedFilter = extras.getSerializable("selectedFilter") as RenraRenApplication.relayControlType? ?: RenraRenApplication.relayControlType.RELAY_CONTROL_NONE
            selectedTempFilter = extras.getSerializable("selectedFilter") as RenraRenApplication.relayControlType? ?: RenraRenApplication.relayControlType.RELAY_CONTROL_NONE
            relayName = extras.getString("relayname")
            relayTempName = extras.getString("relayname")
            titletext = extras.getString("titletext")
            resrate = extras.getString("resrate")
            unitstring = extras.getString("unitstring")
        }

        // The current unit must be a PivotController or the cast throws; the option list is then
        // built from the copy in tempUnit.
        thisUnit = (application as RenraRenApplication).currentUnit as PivotController
        tempUnit = thisUnit.copy()

        with(supportActionBar!!) {
            title = titletext
            subtitle = thisUnit.alias
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        isNameChanged = false
        setRelayOptionsList()
        initViews()
    }

    private fun setRelayOptionsList() {
        listDataHeader.add(this.getString(R.string.aux_title))
        // Throws if the copied unit is not a CommanderVP; each option becomes one read-only row
        // with an empty value.
        val auxRelayControlTypeOptions = (tempUnit as CommanderVP).auxRelayControlTypeOptions

        val item = ArrayList<ArrayList<String>>()
        val item1 = ArrayList<ArrayList<String>>()

        for (auxRelayControlType in auxRelayControlTypeOptions) {
            val items = ArrayList<String>()
            items.add(auxRelayControlType.toString(this))
            items.add("")
            items.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
            item.add(items)
        }
        listDataChild[listDataHeader[0]] = item

        // With no control type chosen only the type group is shown, so the Options group and its
        // rows are left out.
        if (selectedFilter == RenraRenApplication.relayControlType.RELAY_CONTROL_NONE) {
            return
        }

        listDataHeader.add(this.getString(R.string.options_title))

        val items1 = ArrayList<String>()
        items1.add(this.getString(R.string.name_title))
        // Chemigation and fertigation show the name as an editable field holding relayName.
        if (selectedFilter == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION || selectedFilter == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION) {
            items1.add(relayName.toString())
            items1.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
        } else if (selectedFilter == RenraRenApplication.relayControlType.RELAY_CONTROL_NONE) {
            items1.add(relayName.toString())
            items1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
        }
        item1.add(items1)

        val items2 = ArrayList<String>()
        items2.add(this.getString(R.string.rate_title))
        // The rate row is editable for chemigation and fertigation and holds resrate; toString
        // turns a null resrate into the text null.
        if (selectedFilter == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION || selectedFilter == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION) {
            items2.add(resrate.toString())
            items2.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
        } else if (selectedFilter == RenraRenApplication.relayControlType.RELAY_CONTROL_NONE) {
            items2.add(resrate.toString())
            items2.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
        }
        item1.add(items2)

        // Index 1 is the Options title added just above.
        listDataChild[listDataHeader[1]] = item1
    }

    private fun initViews() {
        val recyclerView = findViewById<RecyclerView>(R.id.filter_recyclerView)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        mainConfigCommonAdapter = MainConfigAux1FilterOptionsAdapter(this)
        mainConfigCommonAdapter.setGroups(listDataHeader, listDataChild)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        recyclerView.addItemDecoration(itemDecoration)
        mainConfigCommonAdapter.setOnItemClickListener(this)
        recyclerView.adapter = mainConfigCommonAdapter
    }

    /**
     * Picking a type keeps the name typed so far, relayNewName once edited and relayTempName
     * otherwise, and then rebuilds the lists for the new type.
     */
    override fun onItemClick(childPosition: Int, assignRelayCommandType: RenraRenApplication.relayControlType) {
        selectedFilter = assignRelayCommandType
        relayName = if (isNameChanged == true) relayNewName else relayTempName
        updateConfigAdapter()
    }

    override fun onItemNameClick(childPosition: Int, resName: String) {
        // Position 0 is the Name row and 1 the Rate row, matching the order setRelayOptionsList
        // adds them; a name edit is stored only under chemigation or fertigation, while a rate
        // edit is always stored.
        when (childPosition) {
            0 -> {
                if (selectedFilter == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION || selectedFilter == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION) {
                    isNameChanged = true
                    relayName = resName
                    relayNewName = resName
                    relayTempName = resName
                }
            }
            1 -> resrate = resName
        }
        updateConfigAdapter()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clears and refills the same list and map instances handed to the adapter in initViews
     * instead of making new ones.
     */
    fun updateConfigAdapter() {
        listDataHeader.clear()
        listDataChild.clear()
        setRelayOptionsList()
        // notifyDataSetChanged is posted to run after the current event finishes; the null check
        // skips it if the view is not found.
        findViewById<RecyclerView>(R.id.filter_recyclerView)?.post {
            mainConfigCommonAdapter.notifyDataSetChanged()
        }
    }

    fun finishWithResult() {
        // The result reuses the launching intent, so its other extras go back too; selectedFilter
        // is sent as the enum, which is Serializable, not as text.
        intent.putExtra("selectedFilter", selectedFilter)
        intent.putExtra("relayName", relayName)
        intent.putExtra("resrate", resrate)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val currentFocusedView = this.currentFocus
        if (currentFocusedView != null) {
            // Only lifts and drags are checked, and only while an EditText has focus.
            if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) {
                if (currentFocusedView is EditText) {
                    val outRect = intArrayOf(0, 0)
                    currentFocusedView.getLocationOnScreen(outRect)
                    // Converts the screen touch point into the field's parent coordinates. For
                    // example, with left 20, right 220, the field on screen at x 40 and a touch at
                    // rawX 300, x = 300 + 20 - 40 = 280, which is past right, so the keyboard is
                    // hidden.
                    val x = ev.rawX + currentFocusedView.left - outRect[0]
                    val y = ev.rawY + currentFocusedView.top - outRect[1]
                    if (x < currentFocusedView.left || x > currentFocusedView.right || y < currentFocusedView.top || y > currentFocusedView.bottom) {
                        hideKeyboard(this)
                    }
                }
            }
        }
        // The event is always passed on, so the touch still reaches the views.
        return super.dispatchTouchEvent(ev)
    }

    fun hideKeyboard(activity: Activity?) {
        if (activity != null && activity.window != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses the decor view's window token, so the keyboard closes whichever view holds
            // focus.
            imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
        }
    }
}
