/*
 * Lets the user pick which analog sensor type one input of the current unit uses, and shows an
 * options group for types that use triggers: an editable name row, plus low and high trigger rows
 * on CropLink. onCreate reads the launch extras, copies the application's current unit into
 * tempUnit, and calls setRelayOptionsList. That method fills listDataHeader and listDataChild,
 * which initViews hands to the RecyclerView adapter. The adapter's callbacks onItemClick and
 * onItemNameClick write the choice into tempUnit and selectedFilter. updateConfigAdapter then
 * clears and rebuilds the same two collections and refreshes the list. Pressing Home hands the
 * chosen type and name back to the caller through the launching Intent.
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

import com.torvotor.valley365.adapters.MainConfigAnalogSensorsType2FilterOptionsAdapter

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.AnalogSensor
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.CropLink
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.PrecisionLink
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.AppCenterUtility

/**
 * Registers as the adapter's click listener, so taps on input rows reach onItemClick and edits to
 * option rows reach onItemNameClick.
 */
class MainConfigAnalogSensorsType2FilterOptionsActivity : BaseActivity(), MainConfigAnalogSensorsType2FilterOptionsAdapter.OnItemClickListener {
    /**
     * The application's current unit as found at launch; it supplies the action bar subtitle and
     * the source for tempUnit, and the shown methods never edit it.
     */
    lateinit var thisUnit: Unit
    /**
     * Absolute input position from the extras. Each unit family subtracts its own offset before
     * asking for options: 24 for PrecisionLink and CropLink, 14 for CommanderVP and IconLink.
     */
    var analogsensorposition = 0
    var listDataHeader = ArrayList<String>() // header titles
    /**
     * Maps each header title to its rows. Each row is [label, value, field kind]: the value is the
     * sensor type string for input rows and the current text for option rows, and the kind is a
     * mainconfigSettingFiledType string.
     */
    var listDataChild = HashMap<String, ArrayList<ArrayList<String>>>()
    lateinit var mainConfigCommonAdapter: MainConfigAnalogSensorsType2FilterOptionsAdapter
    /**
     * The sensor type currently chosen, and the one finishWithResult returns; ANALOG_NONE means no
     * choice, and then only the input group is built.
     */
    var selectedFilter = RenraRenApplication.analogSensorType.ANALOG_NONE
    var selectedTempFilter = RenraRenApplication.analogSensorType.ANALOG_NONE
    /**
     * Working copy of thisUnit; every selection and name edit below is written to it rather than
     * to thisUnit.
     */
    lateinit var tempUnit: Unit
    var cropLinkAlias: String? = null
    var sensorName: String? = null
    var sensorTempName: String? = null
    var titletext: String? = null
    /**
     * Simple class name, logged as the page in the navigation event sent from onCreate.
     */
    private val _tag = MainConfigAnalogSensorsType2FilterOptionsActivity::class.simpleName.toString()

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // Phones are locked to portrait; tablets keep the system orientation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_singleselection_filter_options)

        // Without extras the fields keep their defaults: ANALOG_NONE, null names and title, and
        // position 0.
        val bundle = intent.extras
        if (bundle != null) {
            // A missing or null selectedFilter extra falls back to ANALOG_NONE through the elvis
            // operator.
            selectedFilter = bundle.getSerializable("selectedFilter") as RenraRenApplication.analogSensorType?
                ?: RenraRenApplication.analogSensorType.ANALOG_NONE
            // The temp fields read the same extras as their counterparts, so they hold the values
            // the screen opened with; no shown method changes them afterwards.
            selectedTempFilter = bundle.getSerializable("selectedFilter") as RenraRenApplication.analogSensorType?
                ?: RenraRenApplication.analogSensorType.ANALOG_NONE
            sensorName = bundle.getString("sensorname")
            sensorTempName = bundle.getString("sensorname")
            titletext = bundle.getString("titletext")
            analogsensorposition = bundle.getInt("analogsensorposition")
        }

        val thisApp = application as RenraRenApplication
        // The current unit is expected to be a PivotController or a SerialUnit; these are the only
        // two cases that assign thisUnit, which the copy() call below reads.
        if (thisApp.currentUnit is PivotController) {
            thisUnit = thisApp.currentUnit as PivotController
        } else if (thisApp.currentUnit is SerialUnit) {
            thisUnit = thisApp.currentUnit as SerialUnit
        }
        tempUnit = thisUnit.copy()

        AppCenterUtility.logEvent(
            thisApp,
            getString(R.string.kPageNavigation),
            _tag
        )
        val actionBar = supportActionBar
        actionBar?.title = titletext
        actionBar?.subtitle = thisUnit.alias
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)

        // The option collections must be filled before initViews passes them to the adapter.
        setRelayOptionsList()
        initViews()
    }

    /**
     * Builds the row data for the current unit family. Group 0 lists every sensor type the input
     * offers. When a type is selected, that option is also stored in slot 0 of tempUnit's
     * analogSensors, and if it uses triggers a second group of option rows is added. Runs once
     * from onCreate and again on freshly cleared collections after every change.
     */
    private fun setRelayOptionsList() {
        listDataHeader.add(getString(R.string.input_title))
        var outputMenuList: ArrayList<AnalogSensor>? = null
        var outputDialogList: Array<CharSequence?>? = null
        var i: Int
        // Branches are tried in order and at most one runs; a unit that matches none of them ends
        // with the input header but no child rows under it.
        when {
            // PrecisionLink input numbers start after absolute position 24, so position 26 asks
            // for input 2.
            tempUnit.isPrecisionLink() -> {
                outputMenuList = (tempUnit as PrecisionLink).getAnalogSensorOptionsForInput(analogsensorposition - 24)
                outputDialogList = arrayOfNulls<CharSequence>(outputMenuList.size)
                i = 0
                val sizeOutputMenuList = outputMenuList.size
                while (i < sizeOutputMenuList) {
                    outputDialogList[i] = outputMenuList[i].getDisplayString(this)
                    i++
                }
                val inputChildList = ArrayList<ArrayList<String>>()
                val optionList = ArrayList<ArrayList<String>>()
                i = 0
                val sizeListData = outputMenuList.size
                while (i < sizeListData) {
                    val row = ArrayList<String>()
                    row.add(outputMenuList[i].getDisplayString(this))
                    // onItemClick compares its incoming string with this same type.toString()
                    // value to find the tapped option.
                    row.add(outputMenuList[i].type.toString())
                    row.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                    inputChildList.add(row)
                    i++
                }
                listDataChild[listDataHeader[0]] = inputChildList
                // With nothing selected there are no options to show, so only the input group is
                // built.
                if (selectedFilter == RenraRenApplication.analogSensorType.ANALOG_NONE) {
                    return
                }

                i = 0
                val sizeOutputMenuList1 = outputMenuList.size
                while (i < sizeOutputMenuList1) {
                    // Stops at the first option whose type matches. If none matches, tempUnit is
                    // left as it was and no options group is added.
                    if (selectedFilter == outputMenuList[i].type) {
                        (tempUnit as PrecisionLink).analogSensors[0] = outputMenuList[i]

                        // Sensors without triggers get no options group, which leaves
                        // listDataHeader holding only the input title.
                        if ((tempUnit as PrecisionLink).analogSensors[0].usesTriggers()) {
                            listDataHeader.add(getString(R.string.options_title))
                            val options = ArrayList<String>()
                            options.add(getString(R.string.name_title))
                            // selectedFilter was already checked against ANALOG_NONE above, so the
                            // else branch is the one taken here and the name row gets an edit
                            // field.
                            if (selectedFilter == RenraRenApplication.analogSensorType.ANALOG_NONE) {
                                options.add(outputMenuList[i].alias)
                                options.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                            } else {
                                options.add(outputMenuList[i].alias)
                                options.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            }
                            optionList.add(options)
                            // The options header was just appended at index 1, so this key matches
                            // it.
                            listDataChild[listDataHeader[1]] = optionList
                        }
                        break
                    }
                    i++
                }
            }
            // CommanderVP and IconLink units share this branch and are both handled through the
            // CommanderVP type. Their inputs begin after position 14, so position 16 asks for
            // input 2.
            tempUnit.isCommanderVP() || tempUnit.isIconLink() -> {
                outputMenuList = (tempUnit as CommanderVP).getAnalogSensorOptionsForInput(analogsensorposition - 14)
                outputDialogList = arrayOfNulls<CharSequence>(outputMenuList.size)
                i = 0
                val sizeOutputMenuList = outputMenuList.size
                while (i < sizeOutputMenuList) {
                    outputDialogList[i] = outputMenuList[i].getDisplayString(this)
                    i++
                }
                val inputChildList = ArrayList<ArrayList<String>>()
                val optionList = ArrayList<ArrayList<String>>()
                i = 0
                val sizeListData = outputMenuList.size
                while (i < sizeListData) {
                    val row = ArrayList<String>()
                    row.add(outputMenuList[i].getDisplayString(this))
                    row.add(outputMenuList[i].type.toString())
                    row.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                    inputChildList.add(row)
                    i++
                }
                listDataChild[listDataHeader[0]] = inputChildList
                if (selectedFilter == RenraRenApplication.analogSensorType.ANALOG_NONE) {
                    return
                }

                i = 0
                val sizeOutputMenuList1 = outputMenuList.size
                while (i < sizeOutputMenuList1) {
                    if (selectedFilter == outputMenuList[i].type) {
                        (tempUnit as CommanderVP).analogSensors[0] = outputMenuList[i]

                        if ((tempUnit as CommanderVP).analogSensors[0].usesTriggers()) {
                            listDataHeader.add(getString(R.string.options_title))
                            val options = ArrayList<String>()
                            options.add(getString(R.string.name_title))
                            if (selectedFilter == RenraRenApplication.analogSensorType.ANALOG_NONE) {
                                options.add(outputMenuList[i].alias)
                                options.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                            } else {
                                options.add(outputMenuList[i].alias)
                                options.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            }
                            optionList.add(options)
                            listDataChild[listDataHeader[1]] = optionList
                        }
                        break
                    }
                    i++
                }
            }

            // CropLink follows the same steps with offset 24, but its options group also carries
            // low and high trigger rows.
            tempUnit.isCropLink() -> {
                outputMenuList = (tempUnit as CropLink).getAnalogSensorOptionsForInput(analogsensorposition - 24)
                outputDialogList = arrayOfNulls<CharSequence>(outputMenuList.size)
                i = 0
                val sizeOutputMenuList = outputMenuList.size
                while (i < sizeOutputMenuList) {
                    outputDialogList[i] = outputMenuList[i].getDisplayString(this)
                    i++
                }
                val inputChildList = ArrayList<ArrayList<String>>()
                val optionList = ArrayList<ArrayList<String>>()
                i = 0
                val sizeListData = outputMenuList.size
                while (i < sizeListData) {
                    val row = ArrayList<String>()
                    row.add(outputMenuList[i].getDisplayString(this))
                    row.add(outputMenuList[i].type.toString())
                    row.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                    inputChildList.add(row)
                    i++
                }
                listDataChild[listDataHeader[0]] = inputChildList
                if (selectedFilter == RenraRenApplication.analogSensorType.ANALOG_NONE) {
                    return
                }

                i = 0
                val sizeOutputMenuList1 = outputMenuList.size
                while (i < sizeOutputMenuList1) {
                    if (selectedFilter == outputMenuList[i].type) {
                        (tempUnit as CropLink).analogSensors[0] = outputMenuList[i]

                        if ((tempUnit as CropLink).analogSensors[0].usesTriggers()) {
                            listDataHeader.add(getString(R.string.options_title))
                            val options = ArrayList<String>()
                            options.add(getString(R.string.name_title))
                            if (selectedFilter == RenraRenApplication.analogSensorType.ANALOG_NONE) {
                                options.add(outputMenuList[i].alias)
                                options.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                            } else {
                                options.add(outputMenuList[i].alias)
                                options.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            }
                            optionList.add(options)

                            // Option rows go in the order name, low trigger, high trigger, giving
                            // positions 0, 1 and 2 within the group; onItemNameClick renames only
                            // for position 0.
                            val optionsLowTrigger = ArrayList<String>()
                            optionsLowTrigger.add(getString(R.string.low_trigger_title))
                            if (selectedFilter == RenraRenApplication.analogSensorType.ANALOG_NONE) {
                                // The true argument requests the low trigger text; the high
                                // trigger row below passes false.
                                optionsLowTrigger.add(outputMenuList[i].getTriggerDisplayString(this, true))
                                optionsLowTrigger.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                            } else {
                                optionsLowTrigger.add(outputMenuList[i].getTriggerDisplayString(this, true))
                                optionsLowTrigger.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            }
                            optionList.add(optionsLowTrigger)
                            val optionsHightTrigger = ArrayList<String>()
                            optionsHightTrigger.add(getString(R.string.high_trigger_title))
                            if (selectedFilter == RenraRenApplication.analogSensorType.ANALOG_NONE) {
                                optionsHightTrigger.add(outputMenuList[i].getTriggerDisplayString(this, false))
                                optionsHightTrigger.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                            } else {
                                optionsHightTrigger.add(outputMenuList[i].getTriggerDisplayString(this, false))
                                optionsHightTrigger.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                            }
                            optionList.add(optionsHightTrigger)

                            listDataChild[listDataHeader[1]] = optionList
                        }
                        break
                    }
                    i++
                }
            }
        }
    }

    /**
     * Connects the RecyclerView to an adapter over listDataHeader and listDataChild, with a
     * vertical divider and this activity as the click listener.
     */
    private fun initViews() {
        val layoutManager = LinearLayoutManager(this)
        val recyclerView: RecyclerView = findViewById(R.id.filter_recyclerView)
        recyclerView.layoutManager = layoutManager
        mainConfigCommonAdapter = MainConfigAnalogSensorsType2FilterOptionsAdapter(this)
        // updateConfigAdapter later refills these same two collection objects instead of calling
        // setGroups again.
        mainConfigCommonAdapter.setGroups(listDataHeader, listDataChild)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        findViewById<RecyclerView>(R.id.filter_recyclerView).addItemDecoration(dividerItemDecoration)
        mainConfigCommonAdapter.setOnItemClickListener(this)
        recyclerView.adapter = mainConfigCommonAdapter
    }

    /**
     * Receives the type string of the tapped input row. It finds the offered option with that
     * type, stores it in slot 0 of tempUnit and makes it the selection. It then rebuilds the list,
     * so the options group appears or disappears for the new type. The loop does not stop at a
     * match, so the last option with that string wins; with no match nothing changes, but the list
     * is still rebuilt.
     */
    override fun onItemClick(childPosition: Int, assignRelayCommandType: String) {
        when {
            tempUnit.isPrecisionLink() -> {
                val analogSensors = (tempUnit as PrecisionLink).getAnalogSensorOptionsForInput(analogsensorposition - 24)
                val size = analogSensors.size
                for (i in 0 until size) {
                    if (analogSensors[i].type.toString() == assignRelayCommandType.toString()) {
                        (tempUnit as PrecisionLink).analogSensors[0] = analogSensors[i]
                        selectedFilter = analogSensors[i].type
                    }
                }
            }
            // This offset has to match the one setRelayOptionsList uses for the same branch, or
            // the search would run over a different input's options.
            tempUnit.isCommanderVP() || tempUnit.isIconLink() -> {
                val analogSensors = (tempUnit as CommanderVP).getAnalogSensorOptionsForInput(analogsensorposition - 14)
                val size = analogSensors.size
                for (i in 0 until size) {
                    if (analogSensors[i].type.toString() == assignRelayCommandType.toString()) {
                        (tempUnit as CommanderVP).analogSensors[0] = analogSensors[i]
                        selectedFilter = analogSensors[i].type
                    }
                }
            }
            tempUnit.isCropLink() -> {
                val analogSensors = (tempUnit as CropLink).getAnalogSensorOptionsForInput(analogsensorposition - 24)
                val size = analogSensors.size
                for (i in 0 until size) {
                    if (analogSensors[i].type.toString() == assignRelayCommandType.toString()) {
                        (tempUnit as CropLink).analogSensors[0] = analogSensors[i]
                        selectedFilter = analogSensors[i].type
                    }
                }
            }
        }
        updateConfigAdapter()
    }

    /**
     * Receives the new text of an edited option row as resName. The option matching selectedFilter
     * is put into slot 0. Only child position 0, the name row, updates sensorName and the sensor's
     * alias. The sensor is then also stored in tempUnit.analogSensors at its own input index.
     */
    override fun onItemNameClick(childPosition: Int, resName: String) {
        when {
            tempUnit.isPrecisionLink() -> {
                val analogSensors = (tempUnit as PrecisionLink).getAnalogSensorOptionsForInput(analogsensorposition - 24)
                val size = analogSensors.size
                for (i in 0 until size) {
                    if (analogSensors[i].type == selectedFilter) {
                        (tempUnit as PrecisionLink).analogSensors[0] = analogSensors[i]
                        selectedFilter = analogSensors[i].type
                        if (childPosition == 0) {
                            sensorName = resName
                            (tempUnit as PrecisionLink).analogSensors[0].alias = resName
                        }
                        // inputNum is treated as one-based here: a sensor with inputNum 3 is
                        // written to index 2.
                        tempUnit.analogSensors[(tempUnit as PrecisionLink).analogSensors[0].inputNum - 1] = (tempUnit as PrecisionLink).analogSensors[0]
                    }
                }
            }
            tempUnit.isCommanderVP() || tempUnit.isIconLink() -> {
                val analogSensors = (tempUnit as CommanderVP).getAnalogSensorOptionsForInput(analogsensorposition - 14)
                val size = analogSensors.size
                for (i in 0 until size) {
                    if (analogSensors[i].type == selectedFilter) {
                        (tempUnit as CommanderVP).analogSensors[0] = analogSensors[i]
                        if (childPosition == 0) {
                            sensorName = resName
                            (tempUnit as CommanderVP).analogSensors[0].alias = resName
                        }
                        tempUnit.analogSensors[(tempUnit as CommanderVP).analogSensors[0].inputNum - 1] = (tempUnit as CommanderVP).analogSensors[0]
                    }
                }
            }
            tempUnit.isCropLink() -> {
                val analogSensors = (tempUnit as CropLink).getAnalogSensorOptionsForInput(analogsensorposition - 24)
                val size = analogSensors.size
                for (i in 0 until size) {
                    if (analogSensors[i].type == selectedFilter) {
                        (tempUnit as CropLink).analogSensors[0] = analogSensors[i]
                        if (childPosition == 0) {
                            sensorName = resName
                            (tempUnit as CropLink).analogSensors[0].alias = resName
                        }
                        tempUnit.analogSensors[(tempUnit as CropLink).analogSensors[0].inputNum - 1] = (tempUnit as CropLink).analogSensors[0]
                    }
                }
            }
        }
        // The rebuild fetches the options again from getAnalogSensorOptionsForInput and places the
        // selectedFilter match in slot 0 once more.
        updateConfigAdapter()
    }

    /**
     * Home, the up arrow enabled in onCreate, returns the result; super is still called
     * afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clears both collections and refills them in place. It then posts notifyDataSetChanged to the
     * RecyclerView, so the refresh runs on a later pass of the UI thread rather than inside the
     * current click or text callback.
     */
    fun updateConfigAdapter() {
        listDataHeader.clear()
        listDataChild.clear()
        setRelayOptionsList()
        val recyclerView = findViewById<RecyclerView>(R.id.filter_recyclerView)
        recyclerView?.post { mainConfigCommonAdapter.notifyDataSetChanged() }
    }

    /**
     * Writes the result onto the Intent that launched this activity and returns it with RESULT_OK,
     * so the caller also gets back every extra it sent. The name goes under sensorName, while
     * onCreate read sensorname, so both keys are present. tempUnit itself is not returned.
     */
    fun finishWithResult() {
        intent.putExtra("selectedFilter", selectedFilter)
        intent.putExtra("sensorName", sensorName)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Hides the soft keyboard when a touch moves or lifts outside the focused EditText. The event
     * is always passed on to super, so the touch is still delivered as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val v = currentFocus
        if (v != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && v is EditText) {
            val w = v
            val scrcoords = IntArray(2)
            w.getLocationOnScreen(scrcoords)
            // Converts the raw screen point into the EditText's parent coordinates so it can be
            // compared with left, top, right and bottom. Example: an EditText at screen x 100 with
            // left 20, touched at rawX 50, gives x = 50 + 20 - 100 = -30, which is below 20, so
            // the touch is outside.
            val x = ev.rawX + w.left - scrcoords[0]
            val y = ev.rawY + w.top - scrcoords[1]
            if (x < w.left || x > w.right || y < w.top || y > w.bottom)
                hideKeyboard(this)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Asks the InputMethodManager to hide the keyboard for the activity's window, using the decor
     * view's token with no flags; a null activity or window does nothing.
     */
    fun hideKeyboard(activity: Activity?) {
        if (activity != null && activity.window != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
        }
    }
}
