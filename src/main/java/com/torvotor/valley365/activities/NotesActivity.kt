/*
 * Shows the notes screen for the application's current unit, with a fragment from the layout
 * holding the notes list. onCreate reads the unit from the application object, fills in the action
 * bar and looks up the fragment. The options menu then uses that unit to decide whether the
 * add-note item is shown, and passes clicks on that item to the fragment. The back button and the
 * home arrow both leave through finishWithResult, so the caller always gets RESULT_OK.
 */
package com.torvotor.valley365.activities

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.torvotor.valley365.fragments.NotesFragment

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.AppCenterUtility

class NotesActivity : BaseActivity() {
    lateinit var notesFragment: NotesFragment
    /**
     * Enabled from the start, so every back press is routed to finishWithResult instead of the
     * default finish.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
               finishWithResult()
            }
        }

    var thisUnit:Unit ?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notes)
        // Registering with this activity as lifecycle owner ties the callback to the activity's
        // lifecycle.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        val actionBar = supportActionBar

        actionBar?.setTitle(getString(R.string.notes_title))

        val thisApp = applicationContext as RenraRenApplication
        // Kept in a field because onCreateOptionsMenu reads it later to decide whether notes can
        // be added.
        thisUnit = thisApp.currentUnit
        actionBar?.setSubtitle(Html.fromHtml("<font color=\"#ffffff\">"+thisUnit?.alias+"</font>"))

        AppCenterUtility.logEvent(thisApp, "Note view", getString(R.string.notes_title))

        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
        // Must follow setContentView, because the fragment only exists once activity_notes is
        // inflated.
        notesFragment = supportFragmentManager.findFragmentById(R.id.notes_fragment) as NotesFragment
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finishWithResult()
        }
        else if(item.itemId == R.id.menu_notes_new) {
            notesFragment.createNewNote()
        }
        // Both handled items still fall through to the superclass.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_notes, menu)
        val addNoteMenu = menu.findItem(R.id.menu_notes_new)

        var icon = menu.findItem(R.id.menu_notes_new).icon
        icon = if (icon != null) {
            // The icon is wrapped before tinting, so the tint is applied to the wrapper.
            DrawableCompat.wrap(icon)
        } else {
            null
        }

        if (icon != null) {
            DrawableCompat.setTint(icon, ContextCompat.getColor(this, R.color.white))
        }

        menu.findItem(R.id.menu_notes_new).icon = icon

        // If there is no current unit, the item is hidden.
        addNoteMenu.isVisible = thisUnit?.allowsNotes() ?: false

        return true
    }

    fun finishWithResult()
    {
        // The intent only carries the result back to the caller; finish() closes this screen
        // rather than starting DeviceActivity.
        val intent = Intent(this, DeviceActivity::class.java)
        setResult(RESULT_OK, intent)
        finish()
    }
}
