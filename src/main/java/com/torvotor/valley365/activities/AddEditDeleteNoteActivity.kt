/*
 * Runs the screen for adding, editing or deleting one note of the application's current unit.
 * onCreate reads the "isNewNote" and "noteIndex" extras, takes the note from the unit's list,
 * hands mode and note to the embedded fragment, and registers local broadcast receivers for save,
 * command and delete replies. Saving and deleting start tasks on new threads, and the replies come
 * back as broadcasts. Their "success" or "good" extras decide whether the loading bar reports
 * failure and the inputs are re-enabled, or reports success and the activity finishes with
 * RESULT_OK and an "isDeletedNote" flag.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torvotor.valley365.fragments.AddEditDeleteNoteFragment

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Note
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.AppCenterUtility
import net.renraren.wagnetmobile.views.LoadingBarView

class AddEditDeleteNoteActivity : BaseActivity() {

    var thisUnit: Unit? = null
    var isNewNote = false
    lateinit var saveNoteMenuItem: MenuItem
    /**
     * Null for a new note until save, when it is replaced by the fragment's noteToAdd; the delete
     * receiver matches on its identifier.
     */
    var theNote: Note? = null
    var creatingNewNote = false

    // loading bar view
    lateinit var loadingBarView: LoadingBarView

    // private fragments
    private var addNoteFragment: AddEditDeleteNoteFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // initialize the current unit
        val renraRen = applicationContext as RenraRenApplication
        thisUnit = renraRen.currentUnit
        // Set to the edit title in both modes; at save time this string is stamped onto the note
        // as its notesType.
        sendnotesType = getString(R.string.edit_note_title)

        setContentView(R.layout.activity_add_note)

        // set up the action bar
        val actionBar = supportActionBar
        actionBar?.setTitle(getString(R.string.notes_title))
        actionBar?.subtitle = Html.fromHtml("<font color=\"#ffffff\">" + thisUnit?.alias + "</font>")
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)

        // initialize loading bar view
        loadingBarView = findViewById<View>(R.id.loadingBarView1) as LoadingBarView
        loadingBarView.setVisibility(View.INVISIBLE)

        // set up the fragment
        addNoteFragment =
            supportFragmentManager.findFragmentById(R.id.add_note_fragment) as AddEditDeleteNoteFragment?
        // get extras
        val extras = intent.extras
        // Throws if the activity is started without extras; a missing "isNewNote" key reads as
        // false, so the screen opens in edit mode.
        isNewNote = extras!!.getBoolean("isNewNote")
        creatingNewNote = isNewNote

        // Mode decides the title, whether the note type field can be edited, and which analytics
        // event is logged.
        if (isNewNote) {
            actionBar?.title = getString(R.string.new_note_title)
            addNoteFragment?.noteTypeText?.setEnabled(true)
            AppCenterUtility.logEvent(renraRen, "Add Note", getString(R.string.new_note_title))
        } else {
            actionBar?.setTitle(getString(R.string.edit_note_title))
            addNoteFragment?.noteTypeText?.setEnabled(false)
            AppCenterUtility.logEvent(renraRen, "Edit Note", getString(R.string.edit_note_title))
        }


        if (!isNewNote) {
            // A missing "noteIndex" reads as 0; the index must lie within the unit's notes for get
            // to succeed.
            val noteIndex = extras.getInt("noteIndex")
            theNote = thisUnit?.notes?.get(noteIndex)
        } else {
            theNote = null
        }
        // If the fragment is not found, these and every later fragment call are skipped through
        // the safe calls.
        addNoteFragment?.isNewNote = isNewNote
        addNoteFragment?.selectedNote = theNote

        // register the note sent listener
        LocalBroadcastManager.getInstance(this).registerReceiver(
            noteResponseReceiver,
            IntentFilter(getString(R.string.kNoteSentBroadcast))
        )
        // The same receiver is registered for command broadcasts, so those replies are handled
        // exactly like note-sent replies.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            noteResponseReceiver,
            IntentFilter(getString(R.string.kCommandBroadcast))
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            deleteResponseReceiver,
            IntentFilter(getString(R.string.kDeleteNoteBroadcast))
        )
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * unregisterReceiver removes every filter of a receiver, so one call covers both registrations
     * of noteResponseReceiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(noteResponseReceiver)
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(deleteResponseReceiver)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The shared flag is set by noteResponseReceiver: false after a successful save, true
        // after a failed one.
        setMenuIconState(isRequiredValueExist, menu)

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Only the first menu item is touched; a null argument matches neither branch and leaves the
     * item as it is.
     */
    private fun setMenuIconState(isEnabled: Boolean?, menu: Menu) {
        if (isEnabled == true) {
            menu.getItem(0).isEnabled = true
            val icon = menu.getItem(0).icon
            icon?.alpha = 255 // 255 (100% visible, enabled) and 130 (disable)
        } else if (isEnabled == false) {
            menu.getItem(0).isEnabled = false
            val icon = menu.getItem(0).icon
            icon?.alpha = 130 // 255 (100% visible, enabled) and 130 (disable)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            // Putting the extra on the activity's own launch intent and returning it tells the
            // caller that nothing was deleted.
            intent.putExtra("isDeletedNote", false)
            setResult(RESULT_OK, intent)
            finish()
        } else if (item.itemId == R.id.ic_menu_save) {

            // Save and both text fields stay disabled while the task runs, so another tap cannot
            // start a second task before a reply re-enables them.
            saveNoteMenuItem.setEnabled(false)
            val icon = saveNoteMenuItem.icon
            icon?.alpha = 130
            addNoteFragment?.noteTypeText?.setEnabled(false)
            addNoteFragment?.noteEditText?.setEnabled(false)
            addNoteFragment?.noteEditText?.clearFocus()

            // Copies the edited text into the fragment's note before noteToAdd is read on the next
            // line.
            addNoteFragment?.commitTextToNote()

            theNote = addNoteFragment?.noteToAdd
            // before doing any server interaction, do a quick check for at least 1 character
            val editable = addNoteFragment?.noteEditText?.text
            // Text made only of spaces, such as "   ", trims to length 0, so nothing is sent and
            // the controls are restored instead.
            if (editable.toString().trim().length > 0) {


                theNote?.notesType = sendnotesType
                var message = resources.getString(R.string.saving_note)
                loadingBarView.setViewModel(message, false, true, false, -1, R.color.white)
                loadingBarView.show()

                // The mode picks the create or edit task; each runs on a fresh thread and reports
                // back only by broadcast.
                if (isNewNote) {
                    val sendNoteTask = RenraRenApplication.SendNoteTask(thisUnit, theNote)
                    Thread(sendNoteTask).start()

                } else {
                    val sendEditNoteTask = RenraRenApplication.SendEditNoteTask(thisUnit, theNote)
                    Thread(sendEditNoteTask).start()
                }

            } else {
                saveNoteMenuItem.setEnabled(true)
                icon?.alpha = 255
                addNoteFragment?.noteTypeText?.setEnabled(isNewNote)
                addNoteFragment?.noteEditText?.setEnabled(true)
            }

        }

        // Every item, handled or not, also goes to the superclass.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_add_note, menu)
        // onOptionsItemSelected relies on this lateinit field, which is set only here.
        saveNoteMenuItem = menu.findItem(R.id.ic_menu_save)
        // The save item is hidden when the unit disallows notes; with no unit it stays visible.
        if (thisUnit != null && !thisUnit!!.allowsNotes()) {
            saveNoteMenuItem.setVisible(false)
        }
        return true
    }

    private val noteResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // check for success
            val success = intent.getBooleanExtra("success", false)
            val good = intent.getBooleanExtra("good", false)
            var message = ""
            // Either extra being true counts as success.
            if (success || good) {
                isRequiredValueExist = false
                message = getString(R.string.note_saved)
            } else {
                isRequiredValueExist = true
                message = getString(R.string.note_not_saved)
            }
            // When the loading bar is inactive, only the shared flag changes; no message is shown
            // and the activity stays open.
            if (loadingBarView.isActive) {
                // On failure, the bar shows the message without a success icon, and save and the
                // fields are re-enabled for a retry.
                if (!(success || good)) {
                    loadingBarView.setViewModel(message, false, false, false, -1, R.color.white)
                    loadingBarView.dismiss(1000)
                    saveNoteMenuItem.setEnabled(true)
                    saveNoteMenuItem.icon?.alpha = 255
                    addNoteFragment?.noteTypeText?.setEnabled(isNewNote)
                    addNoteFragment?.noteEditText?.setEnabled(true)
                    return
                }
                loadingBarView.setViewModel(message, false, false, true, R.drawable.success, R.color.white)
                loadingBarView.dismiss(1000)
                saveNoteMenuItem.setEnabled(true)
                if (creatingNewNote) {
                    creatingNewNote = false
                }
                addNoteFragment?.setupView()
                // Here intent is the received broadcast, which shadows the activity's intent, so
                // the result carries the broadcast's extras plus isDeletedNote.
                intent.putExtra("isDeletedNote", false)
                setResult(RESULT_OK, intent)
                finish()
            }

        }
    }


    private val deleteResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // check for success
            val success = intent.getBooleanExtra("success", false)
            val good = intent.getBooleanExtra("good", false)
            var message = ""
            // The local list is updated on success before the loading bar is checked, so the
            // removal happens even if the bar is inactive.
            if (success || good) {
                message = getString(R.string.note_deleted_success_title)
                // update the unit
                val notesSize = thisUnit!!.notes.size
                // find the deleted note by its identifier
                for (i in 0 until notesSize) {
                    // Only the first note with a matching identifier is removed, because the loop
                    // stops there.
                    if (thisUnit!!.notes[i].identifier == theNote!!.identifier) {
                        thisUnit!!.notes.removeAt(i)
                        break
                    }
                }
            } else {
                message = getString(R.string.note_deleted_fail_title)
            }
            if (loadingBarView.isActive) {
                // On failure, the delete button and fields are re-enabled; the type field is
                // re-enabled only for a new note.
                if (!(success || good)) {
                    loadingBarView.setViewModel(message, false, false, false, -1, R.color.white)
                    loadingBarView.dismiss(1000)
                    addNoteFragment?.noteDeleteBtn?.setEnabled(true)
                    addNoteFragment?.noteTypeText?.setEnabled(isNewNote)
                    addNoteFragment?.noteEditText?.setEnabled(true)
                    return
                }
                loadingBarView.setViewModel(message, false, false, true, R.drawable.success, R.color.white)
                loadingBarView.dismiss(1000)
                addNoteFragment?.noteDeleteBtn?.setEnabled(true)
                addNoteFragment?.setupView()
                // As in the save reply, the flag is put on the broadcast intent, which then
                // becomes the result.
                intent.putExtra("isDeletedNote", true)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }


    // ask for confirmation, then delete the note
    fun deleteNote() {
        // Asks for confirmation; cancel does nothing, while confirm locks the inputs, shows the
        // loading bar and starts the delete task, whose reply goes to deleteResponseReceiver.
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this, R.style.agsense_alert_dialog_style)
        // set the dialog's button actions
        alertDialog.setPositiveButton(getString(R.string.confirm_title)) { dialog, which ->
            addNoteFragment?.noteDeleteBtn?.setEnabled(false)
            addNoteFragment?.noteTypeText?.setEnabled(false)
            addNoteFragment?.noteEditText?.setEnabled(false)
            addNoteFragment?.noteEditText?.clearFocus()

            // send status
            val message = resources.getString(R.string.deleting_note)
            loadingBarView.setViewModel(message, false, true, false, -1, R.color.white)
            loadingBarView.show()
            // have a background thread do the actual delete
            val task = RenraRenApplication.SendDeleteNoteTask(thisUnit, theNote)
            Thread(task).start()
        }
        alertDialog.setNegativeButton(getString(R.string.cancel)) { dialog, which -> }
        val dialog: AlertDialog = alertDialog.create()
        // set the dialog's title and message
        dialog.setTitle(getString(R.string.confirm_delete_title))
        dialog.setMessage(getString(R.string.confirm_delete_message))
        dialog.show()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val currentFocus = currentFocus
        if (currentFocus != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && currentFocus is EditText) {
            val scrcoords = IntArray(2)
            currentFocus.getLocationOnScreen(scrcoords)
            // Converts the screen touch point into the parent coordinates of the focused view:
            // left 20, screen x 120, rawX 100 gives x = 0, which is less than 20, so the touch is
            // outside.
            val x: Float = ev.rawX + currentFocus.left - scrcoords[0]
            val y: Float = ev.rawY + currentFocus.top - scrcoords[1]
            // The keyboard is hidden only for taps or drags outside the focused EditText.
            if (x < currentFocus.left || x > currentFocus.right || y < currentFocus.top || y > currentFocus.bottom) hideKeyboard(this)
        }
        // The event is always passed on, so hiding the keyboard does not consume the touch.
        return super.dispatchTouchEvent(ev)
    }


    fun hideKeyboard(activity: Activity?) {
        if (activity != null && activity.window != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The decor view's token closes the soft keyboard whichever view inside the window
            // holds focus.
            imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
        }
    }


    companion object {
        /**
         * Companion fields are shared by every instance and outlive the activity; sendnotesType is
         * reset in each onCreate, but isRequiredValueExist keeps its last value.
         */
        var sendnotesType: String = ""
        var isRequiredValueExist: Boolean = false
    }
}
