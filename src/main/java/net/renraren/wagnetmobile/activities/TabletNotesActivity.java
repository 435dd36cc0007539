/*
 * Shows and edits the current unit's notes on a tablet, with a notes list fragment and an editor
 * fragment on one screen. The unit is read from the application at creation. selectedNote and
 * creatingNewNote track what the editor holds, and they decide which buttons show and whether a
 * save goes out as a new note or an edit. Saves and deletes run on plain threads, and their
 * results return as local broadcasts to two receivers, which show a dialog and update the list
 * only when OK is tapped, except that a successful delete removes the note at once.
 */
package net.renraren.wagnetmobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvotor.valley365.fragments.AddEditDeleteNoteFragment;
import com.torvotor.valley365.fragments.NotesFragment;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Note;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class TabletNotesActivity extends AppCompatActivity {


    //member variables


    //layout
    public ImageButton addNoteButton;
    public ImageButton saveNoteButton;
    public Button deleteNoteButton;


    //shared
    public Unit thisUnit;
    /**
     * Note shown in the editor, or null while a new note is being written or when the unit has no
     * notes.
     */
    public Note selectedNote;

    //private
    private NotesFragment notesFragment;
    private AddEditDeleteNoteFragment addNoteFragment;
    /**
     * True from createNewNote until a send succeeds and OK is tapped, or until a different note is
     * opened; while true, a save sends a new note and a successful send inserts selectedNote at
     * the front of the unit's notes.
     */
    private boolean creatingNewNote;
    /**
     * Note captured when a delete is confirmed, so the delete receiver removes that same object
     * even if the selection changes while the request runs.
     */
    private Note deletingNote;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setup action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.notes_title));
        // The application must already hold a current unit, because its alias and notes are used
        // straight away below.
        thisUnit = ((RenraRenApplication)getApplicationContext()).getCurrentUnit();

        // The alias is wrapped in a white font tag and parsed as HTML so the subtitle shows white
        // on the blue bar.
        actionBar.setSubtitle(HtmlCompat.fromHtml("<font color=\"#ffffff\">" + thisUnit.alias + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primary_blue, null)));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primary_blue, null)));

        Window window = this.getWindow();
        // setStatusBarColor only takes effect with system bar backgrounds drawn and translucent
        // status cleared, so both flags are set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.primary_blue, null));

        setContentView(R.layout.activity_tablet_notes);

        //setup notes fragment
        notesFragment = (NotesFragment) getSupportFragmentManager().findFragmentById(R.id.notes_fragment);
        addNoteFragment = (AddEditDeleteNoteFragment) getSupportFragmentManager().findFragmentById(R.id.add_note_fragment);

        addNoteButton = (ImageButton)findViewById(R.id.add_note_button);
        saveNoteButton = (ImageButton)findViewById(R.id.save_note_button);
        deleteNoteButton = (Button)findViewById(R.id.delete_note_button);

        // The first note is selected by default; with no notes selectedNote stays null and the
        // editor starts empty, which shows save and removes delete.
        if (thisUnit.notes.size() > 0) {
            selectedNote = thisUnit.notes.get(0);
        }
        setupView();


        // The note receiver listens to both the note-sent and the command broadcast, so either one
        // shows the sent or not-sent dialog. Receivers stay registered until onDestroy, so replies
        // that arrive while the screen is stopped are still handled.
        LocalBroadcastManager.getInstance(this).registerReceiver(noteResponseReceiver, new IntentFilter(getString(R.string.kNoteSentBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(noteResponseReceiver, new IntentFilter(getString(R.string.kCommandBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteResponseReceiver, new IntentFilter(getString(R.string.kDeleteNoteBroadcast)));
    }

    public final void onStop() {
        super.onStop();

    }


    public final void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(noteResponseReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteResponseReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation sets the result and finishes, and the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            finishWithResult();


        //delegate up the hierarchy
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result is set before the default back handling so the caller receives RESULT_OK.
        finishWithResult();
        super.onBackPressed();
    }

    public void setupView() {

        // The editor is loaded with the current selection first, then the buttons are matched to
        // it.
        addNoteFragment.setSelectedNote(selectedNote);

        setButtonVisibility();

    }

    /**
     * Add shows only when the unit allows notes. With no selected note, save shows and delete is
     * removed from the layout whatever the unit allows. With a selected note, save and delete both
     * show if notes are allowed, or are both hidden while keeping their space if not. For example,
     * a unit that disallows notes shows no buttons with note A selected, but still shows save with
     * nothing selected.
     */
    public void setButtonVisibility() {

        if (thisUnit.allowsNotes()) {
            addNoteButton.setVisibility(View.VISIBLE);
        } else {
            addNoteButton.setVisibility(View.INVISIBLE);
        }

        if (selectedNote == null) {
            saveNoteButton.setVisibility(View.VISIBLE);
            deleteNoteButton.setVisibility(View.GONE);
        } else if (thisUnit.allowsNotes()) {
            saveNoteButton.setVisibility(View.VISIBLE);
            deleteNoteButton.setVisibility(View.VISIBLE);
        } else {
            saveNoteButton.setVisibility(View.INVISIBLE);
            deleteNoteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * index must be a valid position in the unit's notes. Reopening the same note object keeps
     * creatingNewNote unchanged, because the comparison below is by reference.
     */
    public void openNote(int index) {

        Note previousSelectedNote = selectedNote;

        selectedNote = thisUnit.notes.get(index);

        addNoteFragment.setSelectedNote(selectedNote);

        //only set creating new note to false if this is a different note.
        if (previousSelectedNote != selectedNote) {
            creatingNewNote = false;
        }
        setButtonVisibility();
    }

    /**
     * Sets up this view for entering a new note.
     */
    public void createNewNote() {


        // Clearing the selection makes the next save a new-note send and shows save without
        // delete.
        selectedNote = null;
        addNoteFragment.setSelectedNote(null);
        creatingNewNote = true;
        setButtonVisibility();
    }

    public void onAddNoteButtonClick(View v) {
        createNewNote();
    }

    /**
     * selectedNote is replaced with the fragment's note after committing, so the object sent here
     * is the one noteResponseReceiver later inserts at the front of the notes when creatingNewNote
     * is set.
     */
    public void onSaveNoteButtonClick(View v) {

        //ensure note text field data gets committed to selected note.
        addNoteFragment.commitTextToNote();

        //now the note should be ready to send by grabbing reference to the note in question
        selectedNote = addNoteFragment.getSelectedNote();

        // A pending new note or a missing note is always sent as a new note.
        // Any other note is sent as an edit, even with no text. The send runs on its own
        // thread, and the outcome comes back through noteResponseReceiver.
        if (creatingNewNote || selectedNote == null) {
            //send as a new note.

            //create a runnable and execute it on a background thread.
            RenraRenApplication.SendNoteTask sendNoteTask = new RenraRenApplication.SendNoteTask(thisUnit, selectedNote);

            new Thread(sendNoteTask).start();

        } else {

            //send as an edit of an existing note
            RenraRenApplication.SendEditNoteTask sendNoteTask = new RenraRenApplication.SendEditNoteTask(thisUnit, selectedNote);

            new Thread(sendNoteTask).start();

        }
    }

    /**
     * Nothing is sent until the user confirms, and cancel only closes the dialog. The note deleted
     * is the editor's note at the moment of confirming, not at the moment this button was tapped.
     */
    public void onDeleteNoteButtonClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);
        builder.setPositiveButton(getString(R.string.confirm_title), (dialogInterface, i) -> {


            // The note is removed from the local list only once deleteResponseReceiver reports
            // success.
            deletingNote = addNoteFragment.getSelectedNote();

            RenraRenApplication.SendDeleteNoteTask task = new RenraRenApplication.SendDeleteNoteTask(thisUnit, deletingNote);

            new Thread(task).start();

        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(getString(R.string.confirm_delete_title));
        alertDialog.setMessage(getString(R.string.confirm_delete_message));
        alertDialog.show();
    }

    /**
     * The intent names TabbedNavigationActivity as its component and carries RESULT_OK back to
     * whichever activity started this one for a result.
     */
    public void finishWithResult() {
        //Set a result for the calling Activity.
        Intent intent = new Intent(this, com.torvotor.valley365.activities.TabbedNavigationActivity.class);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Either the "success" or the "good" extra marks a send as accepted, and a missing extra
     * counts as false. The OK handler reads creatingNewNote and selectedNote when it is tapped,
     * not when the broadcast arrived. Only then does it insert the new note and refresh the list
     * and editor, so the list stays unchanged until the dialog is dismissed.
     */
    private BroadcastReceiver noteResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {

            boolean success = i.getBooleanExtra("success", false);
            boolean good = i.getBooleanExtra("good", false);

            AlertDialog.Builder builder = new AlertDialog.Builder(TabletNotesActivity.this, R.style.agsense_alert_dialog_style);
            String title = "", message = "";

            if (success || good) {

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (creatingNewNote) {
                            creatingNewNote = false;
                            thisUnit.notes.add(0,selectedNote);
                        }
                        notesFragment.noteEditorsFiltersAndSearch();
                        addNoteFragment.setupView();
                    }
                });
                title = getString(R.string.note_sent_title);
                message = getString(R.string.note_sent_message);


            } else {
                // On failure nothing changes: the note stays in the editor and creatingNewNote
                // keeps its value, so saving again repeats the same kind of send.
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.setIcon(R.drawable.yellow_alert);
                title = getString(R.string.note_not_sent_title);
                message = getString(R.string.note_not_sent_message);
            }

            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.show();

        }
    };

    /**
     * Success removes deletingNote from the unit's notes as soon as the broadcast arrives, but the
     * list and editor are refreshed only on OK. On failure the notes stay as they were and OK only
     * closes the dialog.
     */
    private BroadcastReceiver deleteResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {

            boolean success = i.getBooleanExtra("success", false);
            boolean good = i.getBooleanExtra("good", false);

            AlertDialog.Builder builder = new AlertDialog.Builder(TabletNotesActivity.this, R.style.agsense_alert_dialog_style);
            String title = "", message = "";

            if(success || good) {

                thisUnit.notes.remove(deletingNote);
                builder.setPositiveButton(getString(R.string.ok), (dialogInterface, id) -> {
                    // By now the deleted note is already gone from the unit's notes, so the
                    // fragment's list is rebuilt from them.
                    notesFragment.noteEditorsFiltersAndSearch();
                    //no note left to select after deleting the last one
                    addNoteFragment.setSelectedNote(thisUnit.notes.isEmpty() ? null : thisUnit.notes.get(0));
                });
                title = getString(R.string.note_deleted_success_title);
                message = getString(R.string.note_deleted_success_message);
            }
            else
            {
                builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i12) -> {

                });
                builder.setIcon(R.drawable.yellow_alert);
                title = getString(R.string.note_deleted_fail_title);
                message = getString(R.string.note_deleted_fail_message);
            }

            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.show();

        }
    };
}
