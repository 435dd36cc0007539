/*
 * Shows and edits the mode and settings of one relay, picked by relaySensorPosition, on a working
 * copy of the application's current unit. onCreate reads the caller's extras and takes tempUnit
 * from the application's pending copy, or else copies the current unit. setRelayOptionsList then
 * builds a header list and a map of rows, which initViews hands to the adapter. Adapter callbacks
 * write either into the relay inside tempUnit (CropLink and ValleyPumpController) or into this
 * activity's own fields, and most end in updateConfigAdapter, which rebuilds the rows from that
 * state. tempUnit is shared through thisApp.tempUnit: it is stored there before sub-options open
 * and before finishing, and read back when sub-options return OK.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.MainConfigRelay3Relay4FilterOptionsAdapter
import com.torvotor.valley365.adapters.MainConfigRelay3Relay4FilterOptionsAdapter.OnItemClickListener
import com.torvotor.valley365.views.CustomBottomSheet

import java.io.Serializable

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.CropLink
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.PrecisionLink
import net.renraren.wagnetmobile.dataobjects.Relay
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.SelectedSensorType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relay3Relay4FilterOptions

class MainConfigRelay3Relay4FilterOptionsActivity : BaseActivity(), OnItemClickListener {
    lateinit var mainConfigCommonAdapter: MainConfigRelay3Relay4FilterOptionsAdapter
    lateinit var thisUnit: Unit
    lateinit var tempUnit: Unit
    private lateinit var thisApp: RenraRenApplication
    var titleText: String? = null
    var cropLinkAlias: String? = null
    /**
     * Mode shown as selected. For CropLink and ValleyPumpController units, setRelayOptionsList
     * overwrites it from the relay's flags. For other units it keeps the extra or the last clicked
     * value.
     */
    var selectedFilter = relay3Relay4FilterOptions.DISABLED
    var selectedTempFilter = relay3Relay4FilterOptions.DISABLED
    var relayName: String? = null
    var relayNewName: String? = null
    /**
     * Original name from the extras. onItemClick falls back to it while no name has been typed,
     * and onItemNameClick replaces it with each typed name.
     */
    var relayTempName: String? = null
    var contradioCommunication: Boolean? = null
    var onoffCheckedValue: Boolean? = null
    var delayTime: Int? = null
    var relaySensorPosition: Int? = null
    /**
     * Set to false in onCreate before any callback can run, and onItemClick unwraps it with !!, so
     * it must stay non-null.
     */
    var isNameChanged: Boolean? = null
    /**
     * Group titles in display order. Index 0 is the mode list, and index 1, present only when the
     * mode is not DISABLED, is the options list.
     */
    var listDataHeader = ArrayList<String>()
    /**
     * Rows per group title. Each row is [label, value text, field-type tag from
     * mainconfigSettingFiledType], so a CropLink relay's options group holds five such rows.
     */
    var listDataChild = HashMap<String, ArrayList<ArrayList<String>>>()
    /**
     * Request code for MainConfigSubOptionsActivity, matched in onActivityResult.
     */
    val SUBOPTIONS_SETTINGS = 1

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        // Phones are locked to portrait, while tablets keep the system orientation.
        if (!resources.getBoolean(R.bool.isTablet)) requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setContentView(R.layout.activity_singleselection_filter_options)

        val extras = intent.extras
        if (extras != null) {
            // A missing mode extra falls back to DISABLED. getBoolean and getInt below yield false
            // and 0 when their key is absent.
            selectedFilter = (extras.getSerializable("selectedFilter") as relay3Relay4FilterOptions?)
                ?: relay3Relay4FilterOptions.DISABLED
            selectedTempFilter =
                (extras.getSerializable("selectedFilter") as relay3Relay4FilterOptions?)
                    ?: relay3Relay4FilterOptions.DISABLED
            titleText = extras.getString("titletext")
            relayName = extras.getString("relayname")
            relayTempName = extras.getString("relayname")
            contradioCommunication = extras.getBoolean("contradiocommunication")
            onoffCheckedValue = extras.getBoolean("onoff")
            delayTime = extras.getInt("delaytime")
            relaySensorPosition = extras.getInt("relaysensorposition")
        }

        thisApp = application as RenraRenApplication
        // thisUnit is only assigned for PivotController and SerialUnit units. Because it is
        // lateinit, the reads of thisUnit below need the current unit to be one of these two.
        if (thisApp.currentUnit is PivotController) {
            thisUnit = thisApp.currentUnit as PivotController
        } else if (thisApp.currentUnit is SerialUnit) {
            thisUnit = thisApp.currentUnit as SerialUnit
        }

        if (thisApp.tempUnit != null) { // Keep editing the pending unit copy if one exists
            tempUnit = thisApp.tempUnit!!.copy()
        } else {
            // With no pending copy, the working copy comes from the current unit. A
            // NullPointerException from this step is swallowed, which leaves tempUnit unset.
            try {
                tempUnit = thisUnit!!.copy()
            } catch (ignored: NullPointerException) {
            }
        }

        val actionBar = supportActionBar
        actionBar?.title = titleText
        actionBar?.subtitle = thisUnit.alias
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)

        // Must be set before any adapter callback, since onItemClick reads it with !!.
        isNameChanged = false

        // Rows are built before initViews because the adapter receives the filled list and map
        // there.
        setRelayOptionsList()
        initViews()
    }

    private fun setRelayOptionsList() {
        // Group 0 lists every mode option as a text row with an empty value, in the order returned
        // by getRelay3Relay4FilterOptionsDisplayArray.
        listDataHeader.add(getString(R.string.relay_title))
        val items = relay3Relay4FilterOptions.getRelay3Relay4FilterOptionsDisplayArray()

        val rows = ArrayList<ArrayList<String>>()
        val rows1 = ArrayList<ArrayList<String>>()
        val list = arrayOfNulls<CharSequence>(items.size)
        for (i in items.indices) list[i] = items[i].toString(this)
        for (i in items.indices) {
            val rowData = ArrayList<String>()
            rowData.add(items[i].toString(this))
            rowData.add("")
            rowData.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
            rows.add(rowData)
        }

        listDataChild[listDataHeader[0]] = rows

        var relay: Relay? = null
        //if relay is disabled
        if (tempUnit.isCropLink) {
            val _unit = tempUnit as CropLink
            // Only 57, 58, 38 and 39 are mapped to a relay. Any other value leaves relay null, so
            // the !! below throws.
            if (relaySensorPosition == 57)
                relay = _unit.relay1
            else if (relaySensorPosition == 58)
                relay = _unit.relay2
            else if (relaySensorPosition == 38)
                relay = _unit.relay3
            else if (relaySensorPosition == 39)
                relay = _unit.relay4

            // The mode comes from the relay flags: disabledFlag wins, then momentaryFlag gives
            // MOMEMNTARY, otherwise NORMAL. For example, disabledFlag false and momentaryFlag true
            // gives MOMEMNTARY.
            when (relay!!.disabledFlag) {
                true -> selectedFilter = relay3Relay4FilterOptions.DISABLED
                else -> when (relay!!.momentaryFlag) {
                    true -> selectedFilter = relay3Relay4FilterOptions.MOMEMNTARY
                    else -> selectedFilter = relay3Relay4FilterOptions.NORMAL
                }
            }
        } else if (tempUnit.isValleyPumpController) {
            val _unit = tempUnit as ValleyPumpController
            if (relaySensorPosition == 57)
                relay = _unit.relay1
            else if (relaySensorPosition == 58)
                relay = _unit.relay2
            else if (relaySensorPosition == 38)
                relay = _unit.relay3
            else if (relaySensorPosition == 39)
                relay = _unit.relay4

            // Same flag-to-mode derivation as the CropLink branch.
            when (relay!!.disabledFlag) {
                true -> selectedFilter = relay3Relay4FilterOptions.DISABLED
                else -> when (relay!!.momentaryFlag) {
                    true -> selectedFilter = relay3Relay4FilterOptions.MOMEMNTARY
                    else -> selectedFilter = relay3Relay4FilterOptions.NORMAL
                }
            }
        }

        // A DISABLED relay shows only the mode group, so listDataHeader keeps a single entry and
        // no options rows exist.
        if (selectedFilter == relay3Relay4FilterOptions.DISABLED)
            return

        listDataHeader.add(getString(R.string.options_title))
        // The name row comes first, so its position is 0, matching the 0 cases in onItemNameClick
        // and onItemOptionClick.
        val rowDatainfo = ArrayList<String>()
        rowDatainfo.add(getString(R.string.name_title))
        if (selectedFilter == relay3Relay4FilterOptions.NORMAL || selectedFilter == relay3Relay4FilterOptions.MOMEMNTARY) {
            if (tempUnit.isCropLink)
                rowDatainfo.add("${relay?.alias}")
            else if (tempUnit.isValleyPumpController) {
                // On a ValleyPumpController, relay1 is labelled with the pump station title
                // instead of its alias.
                if (relay == (tempUnit as ValleyPumpController).relay1) {
                    val pumpStation = "" + getString(R.string.vpc_pump_station_title)
                    rowDatainfo.add(pumpStation)
                } else {
                    rowDatainfo.add("${relay?.alias}")
                }
            } else
                rowDatainfo.add("$relayName")

            // Editable field, so the name can be changed while the mode is NORMAL or MOMEMNTARY.
            rowDatainfo.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))

        } else if (selectedFilter == relay3Relay4FilterOptions.DISABLED) {
            rowDatainfo.add("$relayName")
            rowDatainfo.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
        }
        rows1.add(rowDatainfo)

        //relay pump station
        if (tempUnit.isValleyPumpController && relay == (tempUnit as ValleyPumpController).relay1) {
            // The pump station relay gets only a delay timer row, read from the relay, with no
            // toggle rows.
            val rowData2 = ArrayList<String>()
            rowData2.add(getString(R.string.delay_timer_title))
            rowData2.add("${relay?.delayTimer} ${resources.getString(R.string.minute_abbreviation)}")
            rowData2.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
            rows1.add(rowData2)
        } else {
            // Other relays get continuous radio, on/off opposite and delay timer rows, in that
            // order, which are positions 1, 2 and 3 in the click callbacks.
            val rowData2 = ArrayList<String>()
            rowData2.add(getString(R.string.continuous_radio_comm_title))
            // CropLink and ValleyPumpController values come from the relay in tempUnit. Other
            // units show the activity fields, so a null field prints as the text null.
            if (tempUnit.isCropLink || tempUnit.isValleyPumpController) {
                rowData2.add("${relay?.continuousRadioCommFlag}")
            } else {
                rowData2.add("" + contradioCommunication)
            }
            rowData2.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(this))

            rows1.add(rowData2)

            val rowData3 = ArrayList<String>()
            rowData3.add(getString(R.string.on_off_opposite_title))
            if (tempUnit.isCropLink || tempUnit.isValleyPumpController) {
                rowData3.add("${relay?.onOffOppFlag}")
            } else {
                rowData3.add("" + onoffCheckedValue)
            }

            rowData3.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(this))

            rows1.add(rowData3)

            val rowData4 = ArrayList<String>()
            rowData4.add(getString(R.string.delay_timer_title))
            if (tempUnit.isCropLink || tempUnit.isValleyPumpController) {
                // Shown as minutes: a delayTimer of 5 gives 5, a space, then the minute
                // abbreviation.
                rowData4.add("${relay?.delayTimer} ${resources.getString(R.string.minute_abbreviation)}")
            } else {
                rowData4.add("$delayTime ${getString(R.string.minute_abbreviation)}")
            }
            rowData4.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))

            rows1.add(rowData4)

            // Only CropLink relays get the exclude water row, at position 4.
            if (tempUnit.isCropLink) {
                val rowData5 = ArrayList<String>()
                rowData5.add(getString(R.string.exclude_water_on_off))
                rowData5.add("${relay?.excludeWaterOn}")
                rowData5.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(this))

                rows1.add(rowData5)
            }
        }
        listDataChild[listDataHeader[1]] = rows1

    }

    private fun initViews() {
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.filter_recyclerView).layoutManager = layoutManager

        // The adapter is given thisUnit, while the rows themselves are built from tempUnit.
        mainConfigCommonAdapter = MainConfigRelay3Relay4FilterOptionsAdapter(this)
        mainConfigCommonAdapter.setGroups(listDataHeader, listDataChild)
        mainConfigCommonAdapter.setUnit(thisUnit)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val horizontalDivider = resources.getDrawable(R.drawable.recycler_view_divider, null)
        dividerItemDecoration.setDrawable(horizontalDivider)
        findViewById<RecyclerView>(R.id.filter_recyclerView).addItemDecoration(dividerItemDecoration)

        // This activity receives all of the adapter's callbacks through OnItemClickListener.
        mainConfigCommonAdapter.setOnItemClickListener(this)

        findViewById<RecyclerView>(R.id.filter_recyclerView).adapter = mainConfigCommonAdapter
    }

    /**
     * For CropLink and ValleyPumpController, the chosen mode is written as flags onto the relay in
     * tempUnit, so the rebuild in updateConfigAdapter reads the same mode back.
     */
    override fun onItemClick(childpositon: Int, assignRelayCommandType: relay3Relay4FilterOptions) {
        selectedFilter = assignRelayCommandType

        // relayName is reset to the last typed name, or to the original when nothing was typed.
        relayName = if (isNameChanged!!)
            relayNewName
        else relayTempName

        var relay: Relay? = null
        if (tempUnit.isCropLink) {
            val _unit = tempUnit as CropLink
            if (relaySensorPosition == 57)
                relay = _unit.relay1
            else if (relaySensorPosition == 58)
                relay = _unit.relay2
            else if (relaySensorPosition == 38)
                relay = _unit.relay3
            else if (relaySensorPosition == 39)
                relay = _unit.relay4
            // Each mode maps to a flag pair (disabledFlag, momentaryFlag): DISABLED is (true,
            // false), NORMAL is (false, false), MOMEMNTARY is (false, true).
            when (selectedFilter) {
                relay3Relay4FilterOptions.DISABLED -> {
                    relay?.disabledFlag = true
                    relay?.momentaryFlag = false
                }
                relay3Relay4FilterOptions.NORMAL -> {
                    relay?.disabledFlag = false
                    relay?.momentaryFlag = false
                }
                relay3Relay4FilterOptions.MOMEMNTARY -> {
                    relay?.disabledFlag = false
                    relay?.momentaryFlag = true
                }
                else -> {}
            }
        } else if (tempUnit.isValleyPumpController) {
            val _unit = tempUnit as ValleyPumpController
            if (relaySensorPosition == 57)
                relay = _unit.relay1
            else if (relaySensorPosition == 58)
                relay = _unit.relay2
            else if (relaySensorPosition == 38)
                relay = _unit.relay3
            else if (relaySensorPosition == 39)
                relay = _unit.relay4
            when (selectedFilter) {
                relay3Relay4FilterOptions.DISABLED -> {
                    relay?.disabledFlag = true
                    relay?.momentaryFlag = false
                }
                relay3Relay4FilterOptions.NORMAL -> {
                    relay?.disabledFlag = false
                    relay?.momentaryFlag = false
                }
                relay3Relay4FilterOptions.MOMEMNTARY -> {
                    relay?.disabledFlag = false
                    relay?.momentaryFlag = true
                }
                else -> {}
            }
        }

        // The rebuild also adds or removes the options group, so switching from DISABLED to NORMAL
        // makes the options rows appear.
        updateConfigAdapter()
    }

    /**
     * Keeps row edits in the activity's own fields, keyed by row position: 0 name, 1 continuous
     * radio, 2 on/off opposite, 3 delay timer picker.
     */
    override fun onItemNameClick(childPosition: Int, resName: String) {
        when (childPosition) {
            // The name is only taken in NORMAL or MOMEMNTARY mode. relayTempName is overwritten
            // too, so a later mode click keeps the typed name.
            0 -> if (selectedFilter == relay3Relay4FilterOptions.NORMAL || selectedFilter == relay3Relay4FilterOptions.MOMEMNTARY) {
                isNameChanged = true
                relayNewName = resName
                relayTempName = resName

                relayName = relayNewName
            }
            // toBoolean gives true only for the text true in any letter case, and false for
            // anything else.
            1 -> contradioCommunication = resName.toBoolean()
            2 -> onoffCheckedValue = resName.toBoolean()
            3 -> {
                // This case needs tempUnit to be a PrecisionLink. The delay choices are that
                // unit's extraRelayDelayTimerOptions, each shown as a minute value.
                val precisionLink = tempUnit as PrecisionLink?
                val values = precisionLink!!.extraRelayDelayTimerOptions
                val items = arrayOfNulls<CharSequence>(values.size)
                for (i in values.indices) items[i] = values[i].toString()

                val bottomSheetDialog = CustomBottomSheet(
                    this, R.style.CustomBottomSheetDialogTheme
                )

                for (i in values.indices) {
                    // index is captured per item so each click stores its own option, and the cast
                    // needs each option to be an Int.
                    val index = i
                    bottomSheetDialog.addSelectionItem("${items[i]} min")
                        .setOnClickListener {
                            bottomSheetDialog.dismiss()
                            delayTime = values[index] as Int
                            updateConfigAdapter()
                        }
                }

                bottomSheetDialog.show()
            }
        }
        // Runs right away, before any sheet choice is made, so the listener rebuilds the rows
        // again once a delay is picked.
        updateConfigAdapter()
    }

    /**
     * Writes edits straight onto the chosen relay inside tempUnit and does nothing for other unit
     * types. An unmapped relaySensorPosition leaves relay null, so each ?. write is skipped. No
     * rebuild follows, so the list stays as it is until the next updateConfigAdapter.
     */
    override fun onItemOptionClick(childPosition: Int, resName: String) {
        var relay: Relay? = null
        if (tempUnit.isCropLink) {
            val _unit = tempUnit as CropLink
            if (relaySensorPosition == 57)
                relay = _unit.relay1
            else if (relaySensorPosition == 58)
                relay = _unit.relay2
            else if (relaySensorPosition == 38)
                relay = _unit.relay3
            else if (relaySensorPosition == 39)
                relay = _unit.relay4

            when (childPosition) {
                0 -> {
                    relay?.alias = (resName)
                }
                1 -> {
                    relay?.continuousRadioCommFlag = (resName.toBoolean())
                }
                2 -> {
                    relay?.onOffOppFlag =
                        resName.toBoolean()
                }
                // Position 3 changes nothing in this method.
                3 -> {
                    //DelayTime
                }
                4 -> {
                    relay?.excludeWaterOn =
                        resName.toBoolean()
                }
            }

        } else if (tempUnit.isValleyPumpController) {
            val _unit = tempUnit as ValleyPumpController
            if (relaySensorPosition == 57)
                relay = _unit.relay1
            else if (relaySensorPosition == 58)
                relay = _unit.relay2
            else if (relaySensorPosition == 38)
                relay = _unit.relay3
            else if (relaySensorPosition == 39)
                relay = _unit.relay4

            // A ValleyPumpController handles positions 0 to 2 only.
            when (childPosition) {
                0 -> {
                    relay?.alias = (resName)
                }
                1 -> {
                    relay?.continuousRadioCommFlag = (resName.toBoolean())
                }
                2 -> {
                    relay?.onOffOppFlag =
                        resName.toBoolean()
                }
            }

        }
    }

    //*******************Child item navigation*******************//
    override fun onItemClickNavigation(childPosition: Int, resName: String) {
        // Opens sub-options for this relay. The working copy is stored in thisApp.tempUnit first,
        // and onActivityResult reads it back from there.
        val mainConfigIntent = Intent(
            this,
            MainConfigSubOptionsActivity::class.java
        )
        mainConfigIntent.putExtra("titletext", resName)
        mainConfigIntent.putExtra("selectedSensorType", SelectedSensorType.RELAY as Serializable)
        mainConfigIntent.putExtra("relaysensorposition", relaySensorPosition as Serializable?)
        thisApp!!.tempUnit = tempUnit
        startActivityForResult(mainConfigIntent, SUBOPTIONS_SETTINGS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->                 // Hand the edited values back to the caller:
                finishWithResult()
        }
        // super still runs after finishWithResult, and its result is returned for every item.
        return super.onOptionsItemSelected(item)
    }

    //*******************Populates the all items in sensor/device options view*******************//
    fun updateConfigAdapter() {
        // Clears and refills the same list and map objects given to the adapter in initViews, so
        // the rows follow the current tempUnit and fields.
        listDataHeader.clear()
        listDataChild.clear()
        setRelayOptionsList()

        val rv = findViewById<RecyclerView>(R.id.filter_recyclerView)

        // The refresh is posted to the RecyclerView's queue rather than run at once. If the view
        // is not found, rv is null and nothing is notified.
        rv?.post {
            mainConfigCommonAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Hides the keyboard when a finger lifts or moves outside the focused EditText, then always
     * passes the event on.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val view = currentFocus

        if (view != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && view is EditText) {
            val scrcoords = IntArray(2)
            view.getLocationOnScreen(scrcoords)

            // Converts the screen touch point into the EditText's parent coordinates. With the
            // view at screen x 300 and left 20, a touch at raw x 250 gives 250 + 20 - 300 = -30,
            // which is left of 20, so the keyboard is hidden.
            val x = ev.rawX + view.left - scrcoords[0]
            val y = ev.rawY + view.top - scrcoords[1]

            if (x < view.left || x > view.right || y < view.top || y > view.bottom)
                hideKeyboard(this)
        }
        return super.dispatchTouchEvent(ev)
    }

    fun hideKeyboard(activity: Activity?) {
        if (activity != null && activity.window != null) {
            val imm = activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses the decor view's window token, so the keyboard is hidden for the window
            // whatever view holds focus.
            imm?.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
        }
    }

    /**
     * Stores the working copy in thisApp.tempUnit and returns the chosen values on this activity's
     * own launching intent, so the result also carries every extra the caller sent.
     */
    fun finishWithResult() {
        thisApp!!.tempUnit = tempUnit
        // Pass relevant data back as a result on the launching intent
        intent.putExtra("selectedFilter", selectedFilter as Serializable?)
        intent.putExtra("relayName", relayName)
        intent.putExtra("contradioCommunication", contradioCommunication as Serializable?)
        intent.putExtra("onoffCheckedValue", onoffCheckedValue as Serializable?)
        intent.putExtra("delayTime", delayTime as Serializable?)

        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * An OK result from sub-options replaces the working copy with thisApp.tempUnit, which must
     * then be non-null, and rebuilds the rows. Other request codes and results change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            SUBOPTIONS_SETTINGS -> if (resultCode == RESULT_OK) {
                tempUnit = thisApp!!.tempUnit!!
                updateConfigAdapter()
            }

        }
    }
}
