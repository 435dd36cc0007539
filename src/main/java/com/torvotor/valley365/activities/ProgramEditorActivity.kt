/*
 * Hosts the program editor fragment for one program number, taken from the "tableNum" extra. No
 * setContentView call appears here, so the fragment lookup relies on the layout from
 * getLayoutResourceId already being in place after super.onCreate. The fragment gets the unit and
 * its working copy only when both are initialized. The confirm item's state comes from the
 * fragment's companion flag each time the menu is prepared. Cancel clears the application's
 * tempUnit and finishes. Save copies the fragment's tempUnit into the application and hands off to
 * the fragment's next step. Both actions are logged to analytics first.
 */
package com.torvotor.valley365.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.torvotor.valley365.fragments.ProgramEditorFragment

import java.util.ArrayList

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager

class ProgramEditorActivity : MainConfigBaseActivity() {
    var confirmItem: MenuItem? = null
    lateinit var programEditorFragment: ProgramEditorFragment
    /**
     * Defaults to 1 when the launch intent has no "tableNum".
     */
    private var newProgramNum = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        newProgramNum = intent.getIntExtra("tableNum", 1)
        // The subtitle is the program title, a space and the number; tableNum 3 gives
        // "<program_title> 3".
        setupToolBarTileAndSubTitle(getString(R.string.program_editor_title), getString(R.string.program_title) + " " + newProgramNum)
        programEditorFragment = supportFragmentManager.findFragmentById(R.id.program_editor_fragment) as ProgramEditorFragment
        if (isThisUnitInitialized() && isTempUnitInitialized()) {
            programEditorFragment.setUpUnit(thisUnit!!, tempUnit!!)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_editor, menu)
        confirmItem = menu.findItem(R.id.menu_editor_confirm)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Always disabled first, so it stays disabled when the companion flag is null. The !!
        // relies on onCreateOptionsMenu having already run, which Android does before preparing
        // the menu.
        confirmItem!!.isEnabled = false
        setMenuIconState(ProgramEditorFragment.Companion.isSaveIconEnableDisable, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * true makes item 0 enabled and opaque, false disables it and dims it to alpha 130, and null
     * leaves it as it is.
     */
    private fun setMenuIconState(isEnabled: Boolean?, menu: Menu) {
        if (isEnabled == true) {
            menu.getItem(0).isEnabled = true
            menu.getItem(0).icon?.alpha = 255
        } else if (isEnabled == false) {
            menu.getItem(0).isEnabled = false
            menu.getItem(0).icon?.alpha = 130
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                trackDeviceInteractionsParams("Cancel", newProgramNum)
                // The working copy is dropped from the application before the fragment's list data
                // is reset and the screen closes.
                thisApp.tempUnit = null
                programEditorFragment.resetProgramsListData()
                finish()
            }
            R.id.menu_editor_confirm -> {
                trackDeviceInteractionsParams("Save", newProgramNum)
                thisApp.tempUnit = programEditorFragment.tempUnit as Unit
                // This screen does not finish here, and the edited copy stays on the application
                // object for the next step.
                programEditorFragment.launchProgramStartStepsActivity()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Logging happens only when the unit is initialized. source 2 is logged as "Program 2", with
     * an empty list in the parameters.
     */
    fun trackDeviceInteractionsParams(label: String, source: Int) {
        if (isThisUnitInitialized()) {
            FirebaseAnalyticsManager.logEvent(
                    "button_click",
                    FirebaseAnalyticsManager.getProgramDeviceInteractionsParams("Programs_Detail_View_Click_Events", thisUnit!!.serial, thisUnit!!.unitType.toString(), label, "Program $source", ArrayList(),
                            thisUnit!!.lateralType, "Programs")
            )
        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_program_editor
    }
}
