/*
 * Lets the user pick a duty cycle period for the current pivot controller from a single-selection
 * list and hands the choice back to the caller. The starting period arrives in the
 * "selectedFilter" intent extra. Each row click overwrites selectedFilter through onItemClick.
 * Pressing the toolbar home button writes the choice back under the same key with RESULT_OK and
 * finishes. Touches that land outside a focused EditText also dismiss the soft keyboard.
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
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.MainConfigDutyCycleFilterOptionsAdapter

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class MainConfigDutyCycleFilterOptionsActivity : BaseActivity(), MainConfigDutyCycleFilterOptionsAdapter.OnItemClickListener {

    /**
     * Both are assigned the application's currentUnit in onCreate, so after that they refer to the
     * same object.
     */
    var thisUnit: PivotController? = null
    var tempUnit: PivotController? = null

    val filterOptionsList: RecyclerView by lazy { findViewById(com.torvotor.valleythreesixfive.R.id.filter_recyclerView) }

    val mainConfigCommonAdapter: MainConfigDutyCycleFilterOptionsAdapter by lazy { MainConfigDutyCycleFilterOptionsAdapter(this) }

    /**
     * selectedFilter is what finishWithResult returns; selectedTempFilter keeps the value the
     * screen opened with and no click here changes it.
     */
    var selectedFilter: RenraRenApplication.adjustableDutyCycleType = RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN
    var selectedTempFilter: RenraRenApplication.adjustableDutyCycleType = RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Phones are locked to portrait; when the isTablet resource is true, orientation is left
        // free.
        if(!resources.getBoolean(R.bool.isTablet)){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Both fields read the same "selectedFilter" extra. With no extras bundle both keep their
        // declared default, and a missing or null extra falls back to DUTY_CYCLE_1_MIN.
        intent.extras?.run {
            selectedFilter = (getSerializable("selectedFilter") as RenraRenApplication.adjustableDutyCycleType?)
                ?: RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN
            selectedTempFilter = (getSerializable("selectedFilter") as RenraRenApplication.adjustableDutyCycleType?)
                ?: RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN
        }

        setContentView(R.layout.activity_singleselection_filter_options)
        // Runs with the application as receiver, so currentUnit is read from it; the qualified
        // this assigns the activity's own tempUnit field.
        with(application as RenraRenApplication) {
            thisUnit = currentUnit as PivotController
            this@MainConfigDutyCycleFilterOptionsActivity.tempUnit = currentUnit as PivotController
        }
        if (tempUnit == null) tempUnit = thisUnit!!.copy() as PivotController

        supportActionBar?.apply {
            title = getString(R.string.duty_cycle_period)
            subtitle = thisUnit!!.alias
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        // Clicks on adapter rows come back to onItemClick below.
        mainConfigCommonAdapter.setOnItemClickListener(this)
        filterOptionsList.adapter = mainConfigCommonAdapter
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        filterOptionsList.addItemDecoration(dividerItemDecoration)
    }

    /**
     * Only records the choice, and nothing is returned until finishWithResult runs. childPosition
     * is not used.
     */
    override fun onItemClick(childPosition: Int, assignRelayCommandType: RenraRenApplication.adjustableDutyCycleType) {
        selectedFilter = assignRelayCommandType
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home returns the current selection first, and super is still called afterwards with the
        // same item.
        if (item.itemId == android.R.id.home) {
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    fun finishWithResult() {
        // Reuses the launching intent, so any other extras it carried go back to the caller along
        // with the overwritten "selectedFilter".
        val returnIntent = intent
        returnIntent.putExtra("selectedFilter", selectedFilter)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    // Hide the keyboard when a touch lands outside the focused EditText.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val v: View? = currentFocus
        // Only UP and MOVE events while an EditText has focus are checked, and every event still
        // goes on to super.
        if (v != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && v is EditText) {
            val scrcoords = IntArray(2)
            v.getLocationOnScreen(scrcoords)
            // Converts the raw screen point into the EditText's parent coordinates. With the
            // view's left at 20 and its screen x at 100, a touch at raw x 150 gives 150 + 20 - 100
            // = 70, which is then compared with left and right.
            val x = ev.rawX + v.getLeft() - scrcoords[0]
            val y = ev.rawY + v.getTop() - scrcoords[1]
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) hideKeyboard(this as Activity)
        }
        return super.dispatchTouchEvent(ev)
    }

    fun hideKeyboard(activity: Activity?) {
        if (activity != null && activity.window != null && activity.window.decorView != null) {
            // Uses the decor view's window token, so no particular view has to be passed; flag 0
            // asks for no special hide behaviour.
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
        }
    }
}
