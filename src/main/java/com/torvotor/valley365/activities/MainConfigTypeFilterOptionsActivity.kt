/*
 * A screen where the user picks a pivot type from a single-selection list, and the choice is
 * returned to the caller. The starting value comes from the "selectedFilter" intent extra. Taps in
 * the adapter overwrite selectedFilter. The Up button writes it back under the same key and
 * finishes with RESULT_OK. The application's current unit supplies the action bar subtitle.
 * Touches that end or move outside a focused EditText hide the soft keyboard.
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
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.MainConfigTypeFilterOptionsAdapter

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTypeNumber
import net.renraren.wagnetmobile.utilities.AppCenterUtility

class MainConfigTypeFilterOptionsActivity : BaseActivity(),MainConfigTypeFilterOptionsAdapter.OnItemClickListener {

    /**
     * This is looked up lazily on first access, so it must not be read before setContentView runs
     * in onCreate.
     */
    val filterOptionsList by lazy { findViewById<RecyclerView>(com.torvotor.valleythreesixfive.R.id.filter_recyclerView) }
    val mainConfigCommonAdapter: MainConfigTypeFilterOptionsAdapter by lazy { MainConfigTypeFilterOptionsAdapter(this@MainConfigTypeFilterOptionsActivity) }
    /**
     * The value returned to the caller; onItemClick replaces it.
     */
    var selectedFilter: pivotTypeNumber =  pivotTypeNumber.VALLEY_PIVOT
    var selectedTempFilter: pivotTypeNumber =  pivotTypeNumber.VALLEY_PIVOT
    var thisUnit : PivotController? = null
    var tempUnit : PivotController? = null
    private val _tag = MainConfigTypeFilterOptionsActivity::class.simpleName.toString()

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // Phones are locked to portrait, while tablets keep whatever orientation the system picks.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        val selectedFilterInfo = intent.extras
        if (selectedFilterInfo != null) {
            // A missing extra, or a null one, falls back to VALLEY_PIVOT; a value of any other
            // type throws at the cast.
            this.selectedFilter = selectedFilterInfo.getSerializable("selectedFilter") as pivotTypeNumber? ?: pivotTypeNumber.VALLEY_PIVOT
            this.selectedTempFilter = selectedFilterInfo.getSerializable("selectedFilter") as pivotTypeNumber?  ?: pivotTypeNumber.VALLEY_PIVOT
        }

        setContentView(R.layout.activity_singleselection_filter_options)

        // The application's current unit must be a PivotController; null or any other type throws
        // at this non-null cast.
        thisUnit = (this@MainConfigTypeFilterOptionsActivity.application as RenraRenApplication).currentUnit as PivotController
        tempUnit = (this@MainConfigTypeFilterOptionsActivity.application as RenraRenApplication).currentUnit as PivotController

        var appForObject: RenraRenApplication = this@MainConfigTypeFilterOptionsActivity.application as RenraRenApplication

        AppCenterUtility.logEvent(appForObject,getString(R.string.kPageNavigation),_tag)

        if (tempUnit == null) {tempUnit = thisUnit!!.copy() as PivotController}

        val ab = supportActionBar
        ab?.title = getString(R.string.type_title)
        // The subtitle shows the alias of the unit being configured.
        ab?.subtitle = thisUnit!!.alias
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setHomeButtonEnabled(true)

        // The listener is set before the adapter is attached, so every tap reaches onItemClick.
        mainConfigCommonAdapter.setOnItemClickListener(this)
        filterOptionsList!!.adapter = mainConfigCommonAdapter
        val itemDecorator = DividerItemDecoration(this,DividerItemDecoration.VERTICAL)
        itemDecorator.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider,null))
        filterOptionsList.addItemDecoration(itemDecorator)

    }

    override fun onItemClick(childpositon: Int, assignRelayCommandType: pivotTypeNumber) {

        // This only records the choice; nothing reaches the caller until finishWithResult runs.
        this.selectedFilter= assignRelayCommandType
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finishWithResult() // Respond to the action bar's Up/Home button
        }
        return super.onOptionsItemSelected(item)
    }

    fun finishWithResult() {
        // The incoming intent is reused, so any extras the caller passed come back along with the
        // overwritten "selectedFilter".
        val filterInfo = intent
        filterInfo.putExtra("selectedFilter", selectedFilter)
        setResult(RESULT_OK, filterInfo)
        finish()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        val v = currentFocus
        // This runs only while an EditText has focus and the touch is an up or a move.
        if (v != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && v is EditText) {
            val scrcoords = IntArray(2)
            v.getLocationOnScreen(scrcoords)
            // The view's screen position is subtracted to get the offset inside the view, then
            // left/top is added to compare in parent coordinates. For example, with the view at
            // screen x 100, left 20 and right 220, a rawX of 350 gives x = 350 + 20 - 100 = 270,
            // which is past right, so the keyboard hides.
            val x = ev.rawX + v.left - scrcoords[0]
            val y = ev.rawY + v.top - scrcoords[1]
            if (x < v.left || x > v.right || y < v.top || y > v.bottom)
                hideKeyboard(this)
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev)
    }

    // Hide keyboard
    fun hideKeyboard(activity: Activity?) {
        if (activity != null && activity.window != null && activity.window.decorView != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
        }
    }
}
