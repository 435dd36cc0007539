/*
 * Hosts an editor fragment for adding or editing a field description and hands the edited data
 * back to the caller as an activity result. onCreate reads an add/edit flag and a string list from
 * the launch intent, sets the action bar, and asks for coarse location if it is not granted. Back,
 * home and confirm each stop the fragment's location manager and hide the keyboard before
 * finishing, but only confirm or a finished delete goes through finishWithResult. A delete is
 * confirmed in a dialog, then runs either a timed local path or a background task, and the
 * receiver registered between onStart and onStop handles its outcome.
 */
package com.torvotor.valley365.activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.activity.OnBackPressedCallback
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torvotor.valley365.fragments.AddEditFieldDescriptionFragment

import java.util.ArrayList

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.LoadingBarView

class AddEditFieldDescriptionsActivity : BaseActivity() {

    /**
     * Read from the "addoreditname" extra and returned unchanged by finishWithResult; in onCreate
     * any value other than 0 gets the edit title.
     */
    private var addoreditname = 0 // 0 = add; 1 = edit
    /**
     * Stays null until onCreateOptionsMenu inflates the menu.
     */
    var confirmItem: MenuItem? = null
    /**
     * Returned to the caller under the same key. The dialog's confirm, the local timer path and a
     * successful broadcast set it true; cancel or a failed broadcast set it false.
     */
    private var isFieldDescriptionDeleted = false
    lateinit var loadingBarView: LoadingBarView
    /**
     * Resolved lazily so the lookup happens after setContentView; the cast throws if that
     * container holds no AddEditFieldDescriptionFragment.
     */
    val editorFragment by lazy {
        supportFragmentManager
            .findFragmentById(R.id.fieldinofeditor_fragment) as AddEditFieldDescriptionFragment
    }
    /**
     * Only element 0 is read here, and "0" selects the local delete path; an empty list makes that
     * read throw when a delete is confirmed.
     */
    var thisfieldinfoarray: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_fieldinfoeditor)
        // Tied to this activity's lifecycle, so it replaces the default back handling only while
        // the activity is started.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // Phones are locked to portrait; tablets keep their current orientation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
            isFieldDescriptionDeleted = false
        // With no extras, the mode stays 0 (add) and the list stays empty.
        val extras = intent.extras
        if (extras != null) {
            addoreditname = extras.getInt("addoreditname")
            // The target type is non-null, so an extras bundle without "fieldinformation" makes
            // this cast throw.
            thisfieldinfoarray = extras.getSerializable("fieldinformation") as ArrayList<String>
        }

        // The safe cast gives null for any other unit type, and the string concatenation below
        // then shows "null" as the alias.
        val controller = (application as RenraRenApplication).currentUnit as? PivotController
        val ab = supportActionBar
        if (addoreditname == 0) {
            ab?.title = getString(R.string.add_description_title)
        } else {
            ab?.title = getString(R.string.edit_description_title)
        }
        // The alias is wrapped in a white font tag and parsed as legacy HTML, so the subtitle
        // shows in white.
        ab?.subtitle = HtmlCompat.fromHtml(
            "<font color=\"#ffffff\">" + controller?.alias + "</font>",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setHomeButtonEnabled(true)
        // The request is asynchronous and onCreate continues, so the editor opens whether or not
        // permission is later granted.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request location permission
            val permissions = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            ActivityCompat.requestPermissions(this, permissions, 0)
        }
        loadingBarView = findViewById(R.id.loadingBarView1)
        loadingBarView.visibility = View.INVISIBLE
    }

    override fun onStart() {
        super.onStart()
        // Because the receiver is removed in onStop, a delete outcome broadcast while the activity
        // is stopped is missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            deleteResponseReceiver,
            IntentFilter(getString(R.string.kDeleteNoteBroadcast))
        )
    }

    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED and none of the edits.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                editorFragment.stopLocationManager()
                if (editorFragment.keyboardDisplayed) {
                    currentFocus?.let { hideSoftKeyboard(it) }
                }
                finish()
            }
        }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_editor, menu)
        confirmItem = menu.findItem(R.id.menu_editor_confirm)
        // Assumes the confirm item is first in the inflated menu; its icon is swapped for a white
        // check.
        menu.getItem(0).icon =
            ContextCompat.getDrawable(this, R.drawable.check_white)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Runs each time the menu is prepared; the shared companion flag decides whether confirm
        // is usable.
        setMenuIconState(isRequiredValueExist, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * true enables the item at full alpha 255, false disables it and dims it to 130, and null
     * leaves it unchanged.
     */
    private fun setMenuIconState(state: Boolean?, menu: Menu) {
        if (state == true) {
            menu.getItem(0).isEnabled = true
            menu.getItem(0).icon?.alpha = 255
        } else if (state == false) {
            menu.getItem(0).isEnabled = false
            menu.getItem(0).icon?.alpha = 130
        }

    }

    /**
     * Home and confirm share the same teardown, and only confirm returns a result; the super call
     * still runs after finish.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            editorFragment.stopLocationManager()
            if (editorFragment.keyboardDisplayed) {

                currentFocus?.let { hideSoftKeyboard(it) }
            }
            finish()
        } else if (item.itemId == R.id.menu_editor_confirm) {
            editorFragment.stopLocationManager()
            if (editorFragment.keyboardDisplayed) {

                currentFocus?.let { hideSoftKeyboard(it) }
            }
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    fun hideSoftKeyboard(view: View) {
        val im = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        im.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun finishWithResult() {
        // The launching intent is reused as the result, so any other extras the caller sent go
        // back too. For example, launched with mode 1, the caller receives mode 1 with the
        // fragment's current list.
        intent.putExtra("addoreditname", addoreditname)
        intent.putExtra("fieldinformation", editorFragment.fieldinfoarray)
        intent.putExtra("isFieldDescriptionDeleted", isFieldDescriptionDeleted)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Non-OK results are dropped; OK results are passed to the fragment with their request
        // code and data.
        if (resultCode != RESULT_OK) {
            return
        } else {
            editorFragment.updateUIWithSelection(requestCode, data)
        }
    }

    fun getAddoreditname(): Int {
        return addoreditname
    }

    fun setAddoreditname(addoreditname: Int) {
        this.addoreditname = addoreditname
    }

    fun isFieldDescriptionDeleted(): Boolean {
        return isFieldDescriptionDeleted
    }

    fun setFieldDescriptionDeleted(deleted: Boolean) {
        isFieldDescriptionDeleted = deleted
    }

    companion object {
        /**
         * Held in the companion object, so it is shared by every instance and is not reset in
         * onCreate; a value left by an earlier editor carries over until something changes it.
         */
        var isRequiredValueExist = false
    }

    //DELETE
    fun deleteFieldDescription() {
        // Nothing is deleted unless the positive button is pressed.
        val alert =
            AlertDialog
                .Builder(this, R.style.agsense_alert_dialog_style)

        alert.setPositiveButton(
            getString(R.string.confirm_title)
        ) { _, _ ->
            isFieldDescriptionDeleted = true
            // Disabled so a second delete cannot start; it is re-enabled only if the loading bar
            // is still active when the outcome arrives.
            editorFragment.deleteBtn.isEnabled = false
            val loadingNotesMsg =
                resources.getString(R.string.deleting_field_description)
            loadingBarView.setViewModel(
                loadingNotesMsg,
                false,
                true,
                false,
                -1,
                R.color.white
            )

            loadingBarView.show()

            // A first element of "0" takes the local path: no task runs, and after 2000 ms on the
            // main looper hideLoadingView reports success.
            if (thisfieldinfoarray.get(0).equals("0")) {
                //DISPLAY DELETED MESSAGE
                val handler =
                    Handler(
                        Looper.getMainLooper()
                    )
                handler.postDelayed(
                    {
                        hideLoadingView()
                    },
                    2000
                )

            } else {
                val task =
                    RenraRenApplication.SendDeleteFieldDescriptionTask(
                        editorFragment.tempUnit,
                        editorFragment.theFieldInformation

                    )
                // This method reads nothing back from the thread; the UI changes again only when
                // deleteResponseReceiver fires.
                val threadTask = Thread(task)
                threadTask.start()
            }
        }
        alert.setNegativeButton(
            getString(R.string.cancel)
        ) { _, _ -> isFieldDescriptionDeleted = false }
        val ad = alert.create()
        ad.setTitle(getString(R.string.confirm_delete_title))
        ad.setMessage(getString(R.string.confirm_field_info_delete_message))
        ad.show()
    }

    fun hideLoadingView() {
        // The flag is set just before it is checked, so whenever the bar is active this path
        // always starts a 1000 ms dismiss and finishes with a result.
        isFieldDescriptionDeleted = true
        if (loadingBarView.isActive) {

            loadingBarView.setViewModel(
                getString(R.string.field_description_deleted_success_title),
                false,
                false,
                true,
                R.drawable.success,
                R.color.white
            )
            loadingBarView.dismiss(1000)
            editorFragment.deleteBtn.isEnabled = true
            if (isFieldDescriptionDeleted) {
                finishWithResult()
            }
        }
    }

    private val deleteResponseReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            // Receiver for delete field description event receiver.
            override fun onReceive(context: Context, intent: Intent) {
                var loadMsg = ""

                // Either extra being true counts as deleted. Both default to false, so a broadcast
                // carrying neither is treated as a failure.
                val delete = intent.getBooleanExtra("success", false)
                val deleteLocal = intent.getBooleanExtra("good", false)
                if (delete || deleteLocal) {
                    isFieldDescriptionDeleted = true
                    loadMsg =
                        getString(R.string.field_description_deleted_success_title)
                } else {
                    isFieldDescriptionDeleted = false
                    loadMsg =
                        getString(R.string.field_description_deleted_fail_title)
                }

                // The UI updates only while the bar is active. On failure the flag stays false,
                // the message changes, the delete button comes back and the activity stays open.
                if (loadingBarView.isActive) {
                    loadingBarView.setViewModel(
                        loadMsg,
                        false,
                        false,
                        true,
                        R.drawable.success,
                        R.color.white
                    )

                    loadingBarView.dismiss(1000)
                    editorFragment.deleteBtn.isEnabled = true
                    if (isFieldDescriptionDeleted) {
                        finishWithResult()
                    }
                }
            }
        }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteResponseReceiver)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val v = currentFocus
        if (v != null &&
            (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_MOVE) &&
            v is EditText
        ) {
            val sourceCoordinates = IntArray(2)
            v.getLocationOnScreen(sourceCoordinates)
            // Converts the raw screen position into the EditText parent's coordinates. For
            // example, with left 20, screen x 120 and rawX 100, x = 100+20-120 = 0, which is less
            // than 20 and so outside, and the keyboard is hidden.
            val x = event.rawX + v.left - sourceCoordinates[0]
            val y = event.rawY + v.top - sourceCoordinates[1]
            if (x < v.left || x > v.right || y < v.top || y > v.bottom) {
                hideKeyboard(this)
            }
        }
        // Only ACTION_UP and ACTION_MOVE are checked, and every event still goes on to normal
        // dispatch.
        return super.dispatchTouchEvent(event)
    }

    fun hideKeyboard(activity: Activity?) {
        if (activity != null && activity.window != null && activity.window.decorView != null) {
            val imm =
                activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses the decor view's token, so unlike hideSoftKeyboard it needs no focused view.
            imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
        }
    }
}
