/*
 * A screen for adding, viewing or editing one note, which can be a standard note, a field
 * observation or a service record. onCreateView binds the views, then setupView loads the note or
 * creates a blank one. setupView also picks the starting type and attaches a text watcher and a
 * type picker. The watcher, the picker and setNotesTypeText all set the shared
 * AddEditDeleteNoteActivity.isRequiredValueExist flag and then rebuild the options menu, so the
 * menu can tell whether the note changed. The typed text reaches the Note only when
 * commitTextToNote is called.
 */
package com.torvotor.valley365.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.torvotor.valley365.activities.AddEditDeleteNoteActivity
import com.torvotor.valley365.views.CustomBottomSheet

import java.text.DateFormat
import java.util.Date

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Note
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class AddEditDeleteNoteFragment : Fragment() {
    lateinit var noteTypeTv: AppCompatTextView
    lateinit var noteTypeText: AppCompatTextView
    lateinit var noteEditText: AppCompatEditText
    lateinit var noteDeleteBtn: AppCompatTextView
    var noteToAdd: Note? = null
    var isNewNote = false
    /**
     * Setting a note rebuilds the whole view. This uses the lateinit views, so it must not run
     * before onCreateView has bound them.
     */
    var selectedNote: Note?
        get() = noteToAdd
        set(aNote) {
            noteToAdd = aNote
            setupView()
        }

   lateinit var thisApp: RenraRenApplication
   var thisUnit: Unit? = null
   var selectedFilter = ""
   var selectedTempFilter = ""
   private var noteTextWatcher: TextWatcher? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView: View = inflater.inflate(R.layout.fragment_add_note, container, false)
        noteTypeTv = rootView.findViewById(R.id.note_type_tv)
        noteTypeText = rootView.findViewById(R.id.notetype_label)
        noteEditText = rootView.findViewById(R.id.note_text_view)
        noteDeleteBtn = rootView.findViewById(R.id.delete_note_button)
        noteTypeTv.text = requireActivity().getString(R.string.type_title)
        thisApp = requireActivity().application as RenraRenApplication
        thisUnit = thisApp.currentUnit
        setupView()
        return rootView
    }

    fun setupView() {
        val df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)
        thisUnit?.let {
            df.timeZone = thisUnit!!.timezone
        }
        // With no note given, a blank one is created, stamped with the current time and the app's
        // name, and the editor is focused for typing.
        if (noteToAdd == null) {
            val now = Date()
            noteToAdd = Note()
            noteToAdd!!.time = now
            noteToAdd!!.name = thisApp.name()
            noteToAdd!!.text = ""
            noteEditText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            noteEditText.hint = requireActivity().getString(R.string.type_note_hint)
            noteEditText.isFocusableInTouchMode = true
            noteEditText.isClickable = true
            noteEditText.requestFocus()
        } else {
            // An existing note on a unit that disallows notes becomes read-only, and the keyboard
            // is hidden.
            if (thisUnit?.allowsNotes() == false) {
                noteEditText.clearFocus()
                noteEditText.isClickable = false
                noteEditText.isFocusable = false
                hideKeyboardFrom(requireActivity(), noteEditText)
            } else {
                noteEditText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                noteEditText.isFocusableInTouchMode = true
                noteEditText.isClickable = true
                noteEditText.requestFocus()
            }
        }
        // finfo is checked before pserv, so a note with both set to 1 shows as a field
        // observation. selectedTempFilter keeps this starting type so later choices can be
        // compared against it.
        if (this.noteToAdd?.finfo?.toInt()==1) {
            selectedTempFilter=getString(R.string.field_observation_title)
            setNotesTypeText(getString(R.string.field_observation_title),getString(R.string.kfinfo))
        }else if(this.noteToAdd?.pserv?.toInt()==1)
        {
            selectedTempFilter=getString(R.string.service_record_title)
            setNotesTypeText(getString(R.string.service_record_title),getString(R.string.kpserv))
        }
        else {
            selectedTempFilter=getString(R.string.standard_note_title)
            setNotesTypeText(getString(R.string.standard_note_title),getString(R.string.kNotes))
        }
        noteEditText.setText(noteToAdd?.text)
        // Places the cursor after the last character.
        noteEditText.text?.let { noteEditText.setSelection(it.length) }
        val text=noteEditText.text.toString()
        // cpyNote holds the stored text as it was when setupView ran, and the watcher compares
        // against it. For example, stored "abc " and field "abc" trim to the same value, so the
        // flag is false.
        val cpyNote=noteToAdd?.text
        if ((activity as? AddEditDeleteNoteActivity)?.isNewNote == true) {
           // The options menu is rebuilt so it sees the new isRequiredValueExist value.
           AddEditDeleteNoteActivity.isRequiredValueExist =text.trim().isNotEmpty();
           activity?.invalidateOptionsMenu();
        } else {
            AddEditDeleteNoteActivity.isRequiredValueExist =cpyNote?.trim()!=text.trim();
           activity?.invalidateOptionsMenu();
        }
        // setupView runs again each time selectedNote is set, so the old watcher is removed first
        // to avoid stacking listeners.
        noteTextWatcher?.let { noteEditText.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            // Blank text always clears the flag. Non-blank text that differs from the original
            // sets it. Unchanged text sets it only if the type changed. For example, original
            // "Pump ok" retyped exactly, with the type moved from standard to service record,
            // gives true.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val cpyTxt=cpyNote?.trim()
                val newTxt=s.trim().toString()
                if (cpyTxt != newTxt && s.trim().isNotEmpty()) {
                    AddEditDeleteNoteActivity.isRequiredValueExist = true
                } else {
                    AddEditDeleteNoteActivity.isRequiredValueExist = false
                    if (s.trim().isNotEmpty()) {
                        AddEditDeleteNoteActivity.isRequiredValueExist = selectedTempFilter!=selectedFilter

                    }
                }
                activity?.invalidateOptionsMenu()
            }

            override fun afterTextChanged(s: Editable) {}
        }
        noteEditText.addTextChangedListener(watcher)
        noteTextWatcher = watcher
        noteEditText.setHorizontallyScrolling(false)

        // make note type dropdown clickable
        noteTypeText.setOnClickListener {
            // Casting the host to AddEditDeleteNoteActivity throws if the fragment is hosted by
            // any other activity.
            val bottomSheet: CustomBottomSheet =
                CustomBottomSheet(activity as AddEditDeleteNoteActivity, R.style.CustomBottomSheetDialogTheme)

            // Each option passes a display title, which is compared with selectedTempFilter, and a
            // key, which is stored in sendnotesType.
            bottomSheet.addSelectionItem(getString(R.string.standard_note_title)).setOnClickListener { v: View? ->
                bottomSheet.dismiss()
              setNotesTypeText(getString(R.string.standard_note_title),getString(R.string.kNotes))
            }
            bottomSheet.addSelectionItem(getString(R.string.field_observation_title)).setOnClickListener { v: View ->
                bottomSheet.dismiss()
              setNotesTypeText(getString(R.string.field_observation_title),getString(R.string.kfinfo))
            }
            bottomSheet.addSelectionItem(getString(R.string.service_record_title)).setOnClickListener { v: View ->
                bottomSheet.dismiss()
                setNotesTypeText(getString(R.string.service_record_title),getString(R.string.kpserv))
            }


            bottomSheet.show()
        }

        // Uses this fragment's own isNewNote, not the activity's flag of the same name checked
        // above.
        if (thisUnit?.allowsNotes() == false || isNewNote) {
            noteDeleteBtn.visibility = View.GONE
        }
        noteDeleteBtn.setOnClickListener {
            (activity as AddEditDeleteNoteActivity).deleteNote()
        }
    }

    /**
     * Does nothing if no note is loaded.
     */
    fun commitTextToNote() {
        noteToAdd?.text = noteEditText.text.toString()
    }
    /**
     * Choosing the starting type again makes the flag depend only on whether the text is non-blank
     * and differs from the note's stored text. Choosing another type sets the flag when the text
     * is non-blank and otherwise leaves it as it was.
     */
    fun setNotesTypeText( notestype:String,sendNoteType:String) {

        selectedFilter=notestype
        noteTypeText.text =notestype
        AddEditDeleteNoteActivity.sendnotesType = sendNoteType
        val text=noteEditText.text.toString()
        if (selectedTempFilter==selectedFilter) {
            AddEditDeleteNoteActivity.isRequiredValueExist = false;
            AddEditDeleteNoteActivity.isRequiredValueExist =noteToAdd?.text?.trim() != noteEditText.text?.trim().toString() && !text.trim().isEmpty()
        }else {
            if (text.trim().isNotEmpty()) {
                AddEditDeleteNoteActivity.isRequiredValueExist = true;
            }
        }
        activity?.invalidateOptionsMenu();
    }

    companion object {
        fun hideKeyboardFrom(
            context: Context,
            view: View
        ) {
            // Hides the keyboard for the window that holds the given view, using no flags.
            val imm =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

    }
}
