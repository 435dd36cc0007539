/*
 * Common base for the main configuration screens. It fixes the orientation and layout, loads the
 * current unit plus a working copy, and listens for connectivity changes while the screen is
 * alive. Subclasses supply the layout through getLayoutResourceId and read thisUnit and tempUnit
 * after calling super.onCreate. Edits go into tempUnit, and finishWithResult stores it back on the
 * application object so later screens pick it up. The network receiver is registered in onCreate
 * and unregistered in onDestroy, with a flag making sure each happens only once.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import net.renraren.wagnetmobile.NetworkChangeReceiver
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.SignalRObserver
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

abstract class MainConfigBaseActivity() : BaseActivity() {
    /**
     * Stays uninitialized when the application has no current unit, so call isThisUnitInitialized
     * before touching it in that case.
     */
    lateinit var thisUnit: Unit
    lateinit var tempUnit: Unit
    lateinit var thisApp: RenraRenApplication
    private var signalRObserver: SignalRObserver? = null

    var listDataHeader = ArrayList<String>()
    var listDataChild = HashMap<String, ArrayList<ArrayList<String>>>()

    private var isNetworkReceiverRegistered = false

    val receiver = NetworkChangeReceiver()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lock the screen to portrait mode on phones
        if (!resources.getBoolean(R.bool.isTablet)) requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The layout is set before the unit check, so views exist even when onCreate returns
        // early.
        setContentView(getLayoutResourceId())

        thisApp = application as RenraRenApplication
        // This early return skips the unit setup, the receiver registration and the SignalR
        // observer, but subclass onCreate code still runs after super.
        if (thisApp.currentUnit == null) return

        thisUnit = if (thisApp.currentUnit.isPivotController) {
            thisApp.currentUnit as PivotController
        } else {
            thisApp.currentUnit as SerialUnit
        }
        // An existing application temp unit is preferred so edits from earlier screens carry over.
        // Copying keeps this screen's edits off the shared object until finishWithResult.
        if (thisApp.tempUnit != null) tempUnit = thisApp.tempUnit.copy() else tempUnit =
            thisUnit.copy()

        // The flag keeps the receiver from being registered twice and tells onDestroy whether to
        // unregister.
        if (!isNetworkReceiverRegistered) {
            registerReceiver(
                receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
            isNetworkReceiverRegistered = true
        }

        if (signalRObserver == null)
            signalRObserver = SignalRObserver(this, thisApp)
    }

    // Centralized tool bar setup helper function
    open fun setupToolBarTileAndSubTitle(title: String, subTitle: String) {
        // Set up the toolbar.
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.title = title
            supportActionBar.subtitle = subTitle
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setHomeButtonEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    open fun finishWithResult() {
        // Throws if tempUnit was never initialized, which happens when onCreate returned early.
        thisApp.tempUnit = tempUnit
        // No result is set for DeviceCardDefaultOptionsActivity
        if (this !is DeviceCardDefaultOptionsActivity) setResult(RESULT_OK, intent)
        finish()
    }

    // Hides the keyboard when the user touches anywhere in the layout
    // outside the focused EditText
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val v: View? = currentFocus
        if (v != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && v is EditText) {
            val scrcoords = IntArray(2)
            v.getLocationOnScreen(scrcoords)
            // Maps the raw screen touch into the field's parent coordinates. For example, a field
            // at screen x 100 with left 20 and a touch at rawX 50 gives x = 50 + 20 - 100 = -30.
            // That is below left, so the keyboard is hidden.
            val x = ev.rawX + v.getLeft() - scrcoords[0]
            val y = ev.rawY + v.getTop() - scrcoords[1]
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) hideKeyboard(
                this
            )
        }
        return super.dispatchTouchEvent(ev)
    }

    fun hideKeyboard(activity: Activity?) {
        if (activity != null && activity.window != null) {
            val imm =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses the decor view's token, so whichever view holds focus in this window loses the
            // keyboard.
            imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
        }
    }

    protected abstract fun getLayoutResourceId(): Int

    fun isThisUnitInitialized(): Boolean {
        return ::thisUnit.isInitialized
    }

    fun isTempUnitInitialized(): Boolean {
        return ::tempUnit.isInitialized
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only when registered matters because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (isNetworkReceiverRegistered) {
            unregisterReceiver(receiver)
            isNetworkReceiverRegistered = false
        }
    }
}
