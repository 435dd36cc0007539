/*
 * Lets the user pick a notes filter, shown as a divided vertical list backed by
 * NotesFilterAdapter. On phones the screen is locked to portrait; tablets keep free rotation. The
 * starting filter and selected notes come from the launch extras, with ALL_NOTES as the fallback.
 * The adapter's companion flag isCategoryChanged is shared state: it is cleared when the list is
 * built and when the screen closes, and read whenever the menu is prepared, to enable or dim the
 * first menu item. Leaving through home puts the current selections into the launch intent and
 * returns it as the result.
 */
package com.torvotor.valley365.activities

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.AlertsFilterAdapter
import com.torvotor.valley365.adapters.NotesFilterAdapter

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class NotesFilterActivity : BaseActivity() {
    /**
     * Starts as the display text of ALL_NOTES, set in onCreate.
     */
    var selectedNoteNameList: String? = null
    private lateinit var adapter: NotesFilterAdapter
    /**
     * Replaced entirely by the launch extras when any extras are present.
     */
    var selectedNotes: ArrayList<String> = ArrayList()
    var selectedNotesFilter: RenraRenApplication.NotesFilterType = RenraRenApplication.NotesFilterType.ALL_NOTES


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if(!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_notes_filter)

        // Set before initView, so the field already holds a value when the adapter is built.
        selectedNoteNameList = RenraRenApplication.NotesFilterType.ALL_NOTES.toString(this)
        val actionBar = supportActionBar

        actionBar?.setTitle(getString(R.string.filter_title))

        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)

        initView()

        val extras = intent.extras

        if(extras != null) {
            // If the key is missing or holds null, the filter falls back to ALL_NOTES.
            selectedNotesFilter = (extras.getSerializable("selectedNoteFilter") as RenraRenApplication.NotesFilterType?) ?: RenraRenApplication.NotesFilterType.ALL_NOTES
           // Whenever any extras exist, the launcher must supply this list; the !! makes a missing
           // list throw.
           selectedNotes = extras.getStringArrayList("selectedNotes")!!

        }
    }

    private fun initView() {
        val recyclerView = findViewById<RecyclerView>(R.id.notes_filter_recyclerView)
        recyclerView.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
        )
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        recyclerView.addItemDecoration(dividerItemDecoration)
        adapter = NotesFilterAdapter(this)
        // The flag lives in the companion object, so it survives between visits to this screen. It
        // is reset here so the menu starts out dimmed.
        NotesFilterAdapter.Companion.isCategoryChanged = false;
        recyclerView.adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.activity_editor, menu)

        val confirmItem = menu.findItem(R.id.menu_editor_confirm)
        // Hidden here, but setMenuIconState still acts on whichever item is at index 0.
        confirmItem.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        setMenuIconState(NotesFilterAdapter.Companion.isCategoryChanged, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * true shows the item fully opaque and enabled, false dims it to alpha 130 of 255 and disables
     * it, and null changes nothing.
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
        if (item.itemId == android.R.id.home) {
            // Cleared on exit so the next visit does not start with this visit's changed state.
            NotesFilterAdapter.isCategoryChanged = false
            // The screen's own launch intent is reused as the result data.
            intent.putExtra("selectedNotesFilter", selectedNotesFilter)
            intent.putExtra("selectedNoteNameList", selectedNoteNameList)
            intent.putExtra("selectedNotes", selectedNotes)
            setResult(RESULT_OK, intent)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
