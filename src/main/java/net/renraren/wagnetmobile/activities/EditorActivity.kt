/*
 * Hosts the editor fragment for either a pivot table or one of three angle commands (stop-in-slot,
 * dual SIS, auto reverse) on the application's current unit. onCreate reads the command type and
 * table choice from the intent, finds the table on the PivotController, and hands the table and
 * type to the fragment before setting titles and logging analytics. Confirm either shows the
 * fragment's confirmation alert in table mode, or writes the angles into the fragment's temp unit
 * and pushes them through a widget view into the pending command adapter, then finishes with
 * RESULT_OK. An options screen is started for result with EDITOR_OPTIONS, and the edited table
 * passes both ways through the application object.
 */
package net.renraren.wagnetmobile.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.microsoft.appcenter.analytics.Analytics
import com.torvotor.valley365.activities.BaseActivity
import com.torvotor.valley365.activities.DeviceActivity
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.Utils
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.IconLink
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.PivotTable
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionStatus
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType
import net.renraren.wagnetmobile.fragments.EditorFragment
import net.renraren.wagnetmobile.utilities.AppCenterUtility
import net.renraren.wagnetmobile.views.LoadingBarView
import net.renraren.wagnetmobile.views.widget_views.AutoReverseWidgetView
import net.renraren.wagnetmobile.views.widget_views.DualSISWidgetView
import net.renraren.wagnetmobile.views.widget_views.SISWidgetView

class EditorActivity : BaseActivity() {
    lateinit var loadingBarView: LoadingBarView
    /**
     * Set only when the command is not an angle command, so it stays null for SIS, dual SIS and
     * auto reverse.
     */
    var thisTableType: pivotTableType? = null
    var confirmItem: MenuItem? = null

    var commandType: pendingCommandType? = null
    /**
     * Stays 0, the value of Activity.RESULT_CANCELED, so onActivityResult closes a table editor
     * when the options screen comes back cancelled.
     */
    var RESULT_CODE = 0
        private set

    /**
     * The fragment comes from the layout, so this must not be read before setContentView in
     * onCreate; before that the lookup returns null and the cast throws.
     */
    val editorFragment: EditorFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.editor_fragment) as EditorFragment
    }

    /**
     * Request code used by presentEditorOptionsActivity and checked in onActivityResult.
     */
    val EDITOR_OPTIONS = 1

    /**
     * This callback is enabled from the start, so it replaces the default back handling; it only
     * stops location updates and hides the keyboard when the fragment reports it shown.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            editorFragment.stopLocationManager()
            if (editorFragment.keyboardDisplayed) {
                currentFocus?.let(::hideSoftKeyboard)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor)

        // Registered with this activity as lifecycle owner, so the callback is dropped when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // Phones are locked to portrait; tablets keep free rotation.
        if (!this.resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        if (intent.extras != null) {
            val extras = intent.extras
            // The cast is non-null, so any caller that sends extras must include "commandType" or
            // this line throws.
            this.commandType = extras?.getSerializable("commandType") as pendingCommandType
        }

        val application = application as RenraRenApplication

        // Get the current unit and table
        val unit = application.currentUnit
        // If the unit is not a PivotController, the table lookup below is skipped and the title
        // stays the empty thisTable.
        val currentUnit = unit as? PivotController

        val mWMEvent = HashMap<String, String>()
        // User fields are added only when both name and ID exist; "Page" is always sent.
        if (application.name() != null && application.userID() != null) {
            mWMEvent.put("Username", application.name())
            mWMEvent.put("UserId", application.userID())
        }
        mWMEvent.put(
            "Page",
            getString(R.string.table_editor_title)
        )
        Analytics.trackEvent(
            getString(R.string.kPageNavigation),
            mWMEvent
        )

        var thisTable = ""

        // Angle commands edit unit angles, not a table; a null command type still takes the table
        // path.
        if (commandType != pendingCommandType.PC_STOP_IN_SLOT_ANGLE && commandType != pendingCommandType.PC_DUAL_SIS_ANGLE && commandType != pendingCommandType.PC_AUTO_REVERSE){

            thisTableType = intent.getSerializableExtra("tableType") as? pivotTableType
            // Table index defaults to 1 when the caller sends none.
            val tableNum = intent.getIntExtra("tableNum", 1)
            val cropLinkSerial: String?
            if (currentUnit != null) {
                val table: PivotTable = when {
                    // Auxiliary tables are found by their localized title; "direction" must be
                    // present, and any direction other than reverse picks the forward table.
                    thisTableType === pivotTableType.PIVOT_TABLE_AUXILIARY -> when (intent.getSerializableExtra("direction") as directionStatus) {
                        directionStatus.DIRECTION_REVERSE -> currentUnit.getTableOfTypeByName(
                            thisTableType, getString(R.string.rev_aux_table_title)
                        )

                        else -> currentUnit.getTableOfTypeByName(
                            thisTableType, getString(R.string.fwd_aux_table_title)
                        )
                    }

                    // VFD tables are also keyed by the crop link serial from the intent, which may
                    // be null.
                    thisTableType === pivotTableType.PIVOT_TABLE_VFD -> {
                        cropLinkSerial = intent.getStringExtra("cropLinkSerial")
                        currentUnit.getTableOfTypeByIndex(thisTableType, tableNum, cropLinkSerial)
                    }

                    else -> currentUnit.getTableOfTypeByIndex(thisTableType, tableNum)
                }

                editorFragment.table = table

                thisTable = table.name
            }
        }

        if (commandType != null) {
            editorFragment.type = commandType as pendingCommandType
        }

        val actionBar = supportActionBar

        when (commandType) {
            // Set special titles for the angle commands
            pendingCommandType.PC_STOP_IN_SLOT_ANGLE -> actionBar?.title =
                getString(R.string.sis_title)

            pendingCommandType.PC_DUAL_SIS_ANGLE -> actionBar?.title =
                getString(R.string.dual_sis_title)

            pendingCommandType.PC_AUTO_REVERSE -> actionBar?.title =
                getString(R.string.auto_reverse_title)

            else -> actionBar?.title = thisTable
        }

        // Shows the unit alias in white; with no current unit the text reads "null".
        actionBar?.subtitle = Html.fromHtml("<font color=\"#ffffff\">${currentUnit?.alias}</font>")

        currentUnit?.unitType?.let { AppCenterUtility.logEvent(application, "Table Editors", it.toString()) }

        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 0 is used for the fine location permission prompt, asked only while not
            // yet granted.
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0
            )
        }
    }

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		// Inflate the menu; this adds items to the action bar if present.
		menuInflater.inflate(R.menu.activity_editor, menu)
		// Kept so the confirm item can be reached after the menu is built.
		confirmItem = menu.findItem(R.id.menu_editor_confirm)
		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		val id = item.itemId

		// Up/home counts as cancel: it logs, stops location, hides the keyboard and finishes
		// without setResult, so the caller sees a cancelled result.
		if (id == android.R.id.home) {
			editorFragment.trackDeviceInteractionsParams("Cancel")
			editorFragment.stopLocationManager()
			if (editorFragment.keyboardDisplayed) {
        		this.currentFocus?.let(::hideSoftKeyboard)
			}
			this@EditorActivity.finish()
		} else if (id == R.id.menu_editor_confirm) {

			val network = NetworkUtils(this)
			// Offline, nothing is saved and only the network alert appears.
			if (network.isNetworkOnline()) {

				editorFragment.stopLocationManager()
				// The fragment commits its value before the branch below decides how to finish.
				editorFragment.confirmValue()

				if(editorFragment.keyboardDisplayed) {
					this.currentFocus?.let(::hideSoftKeyboard)
				}

				// Table edits wait for the user to accept the confirmation alert; angle commands
				// finish at once.
				if (editorFragment.isInTableMode()) {
                    editorFragment.trackDeviceInteractionsParams("Save")
					editorFragment.showConfirmationAlert()
				} else {
					editorFragment.trackDeviceCommandEvent("Save")
					// Update the pending commands with the value
					this@EditorActivity.finishWithResult()
				}
			} else {
				Utils.showNetworkErrorAlert(this)
			}
		}

        // Every item, handled or not, still goes to the base class.
        return super.onOptionsItemSelected(item)
	}

	fun hideSoftKeyboard(view: View) {
		val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		imm.hideSoftInputFromWindow(view.windowToken, 0)
	}

	fun showSoftKeyboard(view: View) {
		// The keyboard is asked for only when the view actually gains focus.
		if (view.requestFocus()) {
			val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Only a RESULT_OK return from the options screen is applied back to the fragment.
		if (requestCode == EDITOR_OPTIONS && resultCode == Activity.RESULT_OK) {
			// Set the new command type
			editorFragment.type = editorFragment.commandType
			val application = application as RenraRenApplication
			val table = application.editedTable
			// The options screen leaves its edited table on the application; when present it
			// replaces the fragment's table and the title.
			if (table != null) {
				editorFragment.table = table
				this@EditorActivity.supportActionBar!!.title = table.name
			}
			// RESULT_OK is expected to carry data; missing angles fall back to 0.0.
			editorFragment.tempAngle = data!!.getDoubleExtra("tempAngle", 0.0)
			editorFragment.tempAngle2 = data.getDoubleExtra("tempAngle2", 0.0)
			editorFragment.updateMapRegion()
			// Table editors rebuild their value display, while angle commands just relabel with
			// the first angle.
			if (commandType !== pendingCommandType.PC_STOP_IN_SLOT_ANGLE && commandType !== pendingCommandType.PC_DUAL_SIS_ANGLE && commandType !== pendingCommandType.PC_AUTO_REVERSE) {
				editorFragment.setupValueDisplayView()
			} else {
				editorFragment.updateValueLabel(editorFragment.tempAngle)
			}
		}
		// Example: a table editor whose options screen returns RESULT_CANCELED (0 equals
		// RESULT_CODE) closes as well; angle command editors stay open.
		if (commandType !== pendingCommandType.PC_STOP_IN_SLOT_ANGLE && commandType !== pendingCommandType.PC_DUAL_SIS_ANGLE && commandType !== pendingCommandType.PC_AUTO_REVERSE && resultCode == RESULT_CODE) {
			this@EditorActivity.finish()
		}
	}

	fun presentEditorOptionsActivity() {
		val application = application as RenraRenApplication

		if (editorFragment.tableIsInitialized()) {
			// A copy is shared so the options screen works on its own table; onActivityResult
			// reads it back from the application.
			application.editedTable = editorFragment.tempTable!!.copy()
		}

		val intent = Intent(this@EditorActivity, EditorOptionsActivity::class.java)
		intent.putExtra("tempAngle", editorFragment.tempAngle)
		intent.putExtra("tempAngle2", editorFragment.tempAngle2)
		// For angle commands thisTableType is null, so the extra is the string "null".
		intent.putExtra("thisTableType", thisTableType.toString())
		intent.putExtra("commandType", commandType)
		startActivityForResult(intent, EDITOR_OPTIONS)
	}

	fun updatePendingCommands() {
		val application = application as RenraRenApplication
		// With no pending command adapter, no command is updated.
		val currentPendingCmdAdapter = application.currentPendingCmdAdapter ?: return

		// Non-null cast: throws if the current unit is not a PivotController.
		val currentUnit = application.currentUnit as PivotController

		if (editorFragment.commandType == pendingCommandType.PC_STOP_IN_SLOT_ANGLE) {
			// Stop-in-slot uses only the first angle and switches the single stop angle on.
			editorFragment.tempUnit!!.stopAtAngle = editorFragment.tempAngle
			editorFragment.tempUnit!!.stopAngleEnabled = true
			val sisWidget = SISWidgetView(this)
			sisWidget.setUnitandTempUnit(currentUnit, editorFragment.tempUnit!!, currentPendingCmdAdapter)
			sisWidget.updateCommands(true, false)
		} else if (editorFragment.commandType == pendingCommandType.PC_DUAL_SIS_ANGLE) {

			// Dual SIS turns the single stop angle off; the two angles are written only for
			// FieldCommander or IconLink units, other types just get the flag cleared.
			editorFragment.tempUnit!!.stopAngleEnabled = false
			when {
				editorFragment.tempUnit!!.isFieldCommander -> {
					val _tmpUnit = editorFragment.tempUnit as FieldCommander
					_tmpUnit.dualSISAngle = editorFragment.tempAngle
					_tmpUnit.dualSISAngle2 = editorFragment.tempAngle2
					_tmpUnit.dualSISEnabled = true
				}
				editorFragment.tempUnit!!.isIconLink -> {
					val _tmpUnit = editorFragment.tempUnit as IconLink
					_tmpUnit.dualSISAngle = editorFragment.tempAngle
					_tmpUnit.dualSISAngle2 = editorFragment.tempAngle2
					_tmpUnit.dualSISEnabled = true
				}
			}

			val dualSISWidget = DualSISWidgetView(this)
			dualSISWidget.setUnitandTempUnit(currentUnit, editorFragment.tempUnit!!, currentPendingCmdAdapter)
			dualSISWidget.updateCommands(true, false)
		} else if (editorFragment.commandType == pendingCommandType.PC_AUTO_REVERSE) {
			// For auto reverse, tempAngle is the forward angle and tempAngle2 the reverse angle.
			when {
				editorFragment.tempUnit!!.isFieldCommander -> {
					val _tmpUnit = editorFragment.tempUnit as FieldCommander
					_tmpUnit.fwdAngle = editorFragment.tempAngle
					_tmpUnit.revAngle = editorFragment.tempAngle2
				}
				editorFragment.tempUnit!!.isIconLink -> {
					val _tmpUnit = editorFragment.tempUnit as IconLink
					_tmpUnit.fwdAngle = editorFragment.tempAngle
					_tmpUnit.revAngle = editorFragment.tempAngle2
				}
			}

			// These widgets are built here only to run their command updates against the adapter;
			// they are not added to any view hierarchy here.
			val autoRevWidget = AutoReverseWidgetView(this)
			autoRevWidget.setUnitandTempUnit(currentUnit, editorFragment.tempUnit!!, currentPendingCmdAdapter)
			autoRevWidget.updateCommandForForwardAngle()
			autoRevWidget.updateCommandForReverseAngle()
		}
	}

	fun finishWithResult() {
		// The result is always RESULT_OK; the intent only carries it back to the caller.
		var resultCode = Activity.RESULT_OK
		var data = Intent(this@EditorActivity, DeviceActivity::class.java)

		// Angle commands write pending commands; table mode clears the shared edited table so a
		// later editor starts without it.
		if (!editorFragment.isInTableMode()) {
			this@EditorActivity.updatePendingCommands()
		} else {
			val application = applicationContext as RenraRenApplication
			application.editedTable = null
		}

		this@EditorActivity.setResult(resultCode, data)
		this@EditorActivity.finish()
	}

	override fun onStart() {
		super.onStart()
		val application = application as RenraRenApplication
		// Set on every start, including returning from the options screen.
		application.isFromEditorScreen =  true
	}

	override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
		val mapRect = Rect()
		val sliderRect = Rect()

		// With no map view the rectangle stays empty, so no touch is forwarded.
		this.editorFragment.mapView?.getGlobalVisibleRect(mapRect)
		editorFragment.myLocationButton.getGlobalVisibleRect(sliderRect)
		val isOnMyLocationButton = sliderRect.contains(ev.rawX.toInt(), ev.rawY.toInt())
		var isOnOptionsButton = false
		val optionsButtonRect = Rect()
		editorFragment.optionsButton.getGlobalVisibleRect(optionsButtonRect)
		isOnOptionsButton = optionsButtonRect.contains(ev.rawX.toInt(), ev.rawY.toInt())
		// A touch counts as a map touch only inside the visible map layout and off both the
		// my-location and options buttons, so those buttons keep their own clicks.
		var isEventInsideMap = mapRect.contains(ev.rawX.toInt(), ev.rawY.toInt())
			&& this.editorFragment.mapLayout.visibility == View.VISIBLE
			&& !isOnMyLocationButton
			&& !isOnOptionsButton

		// Masking drops the pointer index, so multi-touch actions reduce to their base action.
		when (ev.action and MotionEvent.ACTION_MASK) {
			MotionEvent.ACTION_DOWN -> if (isEventInsideMap) {
				editorFragment.handleTouch(ev)
			}
			// The true flag marks the end of a gesture, for both lift and cancel.
			MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (isEventInsideMap) {
				editorFragment.handleTouch(ev, true)
			}
			MotionEvent.ACTION_MOVE -> if (isEventInsideMap) {
				editorFragment.handleTouch(ev)
			}
			else -> {}
		}

		// Every event still goes through normal dispatch; the fragment handles map touches in
		// addition, not instead.
		return super.dispatchTouchEvent(ev)
	}
}
