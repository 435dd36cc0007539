/*
 * Lists the current unit's notes in a RecyclerView with a category filter and an empty-state view.
 * onCreateView resets the shared filter selection to all notes and sets up the list from the
 * unit's notes. The filter button opens NotesFilterActivity. Its result is applied through the
 * adapter, after which the companion displayNoteList decides between the list and a no-results
 * view. Creating or editing a note opens AddEditDeleteNoteActivity, and on return the list is
 * rebuilt and the current filter applied again. The companion lists are static, so they outlive
 * any one fragment and are shared by all its instances.
 */
package com.torvotor.valley365.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.AddEditDeleteNoteActivity
import com.torvotor.valley365.activities.NotesActivity
import com.torvotor.valley365.activities.NotesFilterActivity
import com.torvotor.valley365.adapters.NotesAdapter
import com.torvotor.valley365.adapters.NotesFilterAdapter
import com.torvotor.valley365.views.NoContentAvailableView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Note
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout

class NotesFragment : Fragment(), NotesAdapter.NoteListSelectionListener,
    NotesAdapter.SearchFilterCallback {
    private val TAG = "NotesFragment"
    lateinit var notesListView: RecyclerView
    lateinit var filterButton: Button
    lateinit var buttonBarLayout: RoundedFrameLayout
    /**
     * Title shown on the filter button. It starts as the all-notes title and is replaced by the
     * name list that the filter screen returns. onResume copies it to the button.
     */
    var selectedNoteNameList: String = ""
    var thisUnit: Unit? = null
    /**
     * Request code 4 for the filter screen. CREATE_NOTE (1) and EDIT_NOTE (2) are the other codes,
     * and all three differ so onActivityResult can tell the results apart.
     */
    val NOTE_FILTER_OPTIONS = 4
    /**
     * Root view from onCreateView, kept so noteEditorsFiltersAndSearch can rebuild the list after
     * an edit screen returns.
     */
    private var tempView: View? = null
    lateinit var notesAdapter: NotesAdapter
    /**
     * Set from the edit screen's result; false unless the returned intent carries isDeletedNote
     * true.
     */
    var isDeletedNote = false
    val CREATE_NOTE: Int = 1
    val EDIT_NOTE: Int = 2
    /**
     * Copy of the unit's notes, cleared and refilled on every setup; this list is handed to the
     * adapter.
     */
    var notesList = ArrayList<Note>()
    lateinit var noContentAvailableView: NoContentAvailableView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, so the layout gets no layout params from a container.
        val view = View.inflate(context, R.layout.fragment_notes_new, null)
        isDeletedNote = false

        selectedNoteNameList = getString(R.string.all_notes_title)
        thisUnit = (requireActivity().application as RenraRenApplication).currentUnit
        buttonBarLayout = view.findViewById(R.id.button_bar_layout)
        noContentAvailableView = view.findViewById(R.id.no_content_available_view)
        // The reset button on the empty-state view clears the filter back to all notes.
        noContentAvailableView.button!!.setOnClickListener { clearNotesFiltersAndSearch() }

        filterButton = view.findViewById(R.id.filter_button)
        notesListView = view.findViewById(R.id.notes_list)

        // Both branches leave selectedNotes holding exactly the all-notes entry. The clear matters
        // because the companion list keeps the selection of any earlier fragment instance.
        if (selectedNotes.isNotEmpty()) {
            selectedNotes.clear()
            selectedNotes.add(RenraRenApplication.NotesFilterType.ALL_NOTES.toString(activity))
        } else {
            selectedNotes.add(RenraRenApplication.NotesFilterType.ALL_NOTES.toString(activity))
        }

        initAdapter(view)
        tempView = view
        return view
    }

    private fun initAdapter(thisView: View?) {
        if (thisView != null) {
            setUpNoteListRecyclerView(thisView)
        }
    }

    /**
     * Fills notesList from the current unit, and builds the adapter and the filter button only
     * when there is at least one note. With 0 notes the nothing-to-display view appears, the
     * button bar is gone and notesAdapter stays uninitialised, which is why
     * noteEditorsFiltersAndSearch checks isInitialized.
     */
    private fun setUpNoteListRecyclerView(thisView: View) {
        notesList.clear()
        thisUnit?.notes?.let {
            notesList.addAll(
                it
            )
        }

        if (notesList.size > 0) {
            notesAdapter =
                NotesAdapter(activity as AppCompatActivity, notesList, thisUnit!!.timezone)
            notesListView.layoutManager = LinearLayoutManager(activity)
            val divider =
                DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL)
            divider.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
            // Setup runs again after each create or edit, so the divider is added only while the
            // list has none, to avoid stacking dividers.
            if (notesListView.itemDecorationCount == 0) {
                notesListView.addItemDecoration(divider)
            }
            notesAdapter.noteListSelectionListener = this
            notesAdapter.searchFilterCallback = this
            notesListView.adapter = notesAdapter
            notesAdapter.notifyDataSetChanged()
            // Cleared here; onResume puts the title on the button.
            filterButton.text = ""
            filterButton.setOnClickListener {
                // The category-changed flag is reset before the filter screen opens.
                NotesFilterAdapter.isCategoryChanged = false
                val i = Intent(activity, NotesFilterActivity::class.java)
                i.putExtra("selectedNotes", selectedNotes)
                startActivityForResult(i, NOTE_FILTER_OPTIONS)
            }
            buttonBarLayout.visibility = View.VISIBLE
            notesListView.visibility = View.VISIBLE
            noContentAvailableView.visibility = View.INVISIBLE
        } else {
            showNothingToDisplayView()
            noContentAvailableView.visibility = View.VISIBLE
        }
    }

    /**
     * onActivityResult runs before onResume, so a name list returned by the filter screen is
     * already in selectedNoteNameList when the title is set here.
     */
    override fun onResume() {
        super.onResume()
        filterButton.text = filterButtonTitle
    }

    /**
     * When hosted by NotesActivity, the fragment registers itself as that activity's
     * notesFragment; other hosts are ignored.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null && activity is NotesActivity) {
            val activity = getActivity() as NotesActivity?
            activity!!.notesFragment = this
        }
    }

    private val filterButtonTitle: String
        get() = selectedNoteNameList

    fun createNewNote() {
        val i = Intent(activity, AddEditDeleteNoteActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("isNewNote", true)
        i.putExtras(bundle)
        startActivityForResult(i, CREATE_NOTE)
    }

    /**
     * For the filter code, only RESULT_OK applies a new selection; a cancelled filter screen
     * leaves the current one. Both extras are required on an OK result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == NOTE_FILTER_OPTIONS) {
            if (resultCode == Activity.RESULT_OK) {
                selectedNoteNameList = data!!.getStringExtra("selectedNoteNameList")!!
                selectedNotes = data.getStringArrayListExtra("selectedNotes")!!
                notesAdapter.filterByNoteCategories(selectedNotes)
                if (displayNoteList == null || displayNoteList?.size == 0) {
                    showNoResultsView()
                    noContentAvailableView.visibility = View.VISIBLE
                } else {
                    noContentAvailableView.visibility = View.INVISIBLE
                }
                notesAdapter.notifyDataSetChanged()
            }
        } else if (requestCode == CREATE_NOTE || requestCode == EDIT_NOTE) {
            // No returned intent, or one without the extra, gives false.
            isDeletedNote = if ((data != null) && data.getBooleanExtra(
                    "isDeletedNote",
                    false
                )
            ) true else false
            // Runs for every create or edit return, whatever the result code, so the list always
            // reflects the unit's notes again.
            noteEditorsFiltersAndSearch()
        }
    }

    /**
     * Shows the no-results message with the reset button, used when a filter or search hides every
     * note.
     */
    private fun showNoResultsView() {
        if (isAdded && activity != null) {
            val noResultsTitle = getString(R.string.no_results_matching_filter_title)
            val resetFiltersTitle = getString(R.string.reset_filters_title)
            val noNotesIcon = resources.getDrawable(R.drawable.notes)
            noContentAvailableView.setViewModel(
                noNotesIcon,
                noResultsTitle,
                resetFiltersTitle,
                showButton = true,
                showIcon = true
            )
            notesListView.visibility = View.INVISIBLE
        }
    }

    /**
     * Used when the unit has no notes at all; no reset button is shown and the button bar is
     * hidden.
     */
    private fun showNothingToDisplayView() {
        if (isAdded && activity != null) {
            val noNotesTitle = getString(R.string.no_notes_to_display_title)
            val resetFiltersTitle = getString(R.string.reset_filters_title)
            val noNotesIcon = resources.getDrawable(R.drawable.notes)
            noContentAvailableView.setViewModel(
                noNotesIcon,
                noNotesTitle,
                resetFiltersTitle,
                showButton = false,
                showIcon = true
            )
            buttonBarLayout.visibility = View.GONE
            notesListView.visibility = View.INVISIBLE
        }
    }

    /**
     * noteIndex is only bounds-checked. The index sent to the editor is the position in the unit's
     * notes of the note with the same identifier. Example: if the filtered list shows the unit's
     * sixth note in row 0, noteIndex is 0 but index 5 is sent. No match opens nothing.
     */
    override fun onNoteClicked(selectedNote: Note, noteIndex: Int) {
        if (thisUnit!!.notes != null && noteIndex < thisUnit!!.notes.size) {
            for ((index, note) in thisUnit!!.notes.withIndex()) {
                if (selectedNote.identifier == note.identifier) {
                    val i = Intent(activity, AddEditDeleteNoteActivity::class.java)
                    val bundle = Bundle()
                    bundle.putBoolean("isNewNote", false)
                    bundle.putInt("noteIndex", index)
                    i.putExtras(bundle)
                    startActivityForResult(i, EDIT_NOTE)
                    return
                }
            }
        }
    }

    /**
     * The reset button listener is set again each time the search leaves nothing to show.
     */
    override fun onSearchListEmpty() {
        if (isAdded && activity != null) {
            showNoResultsView()
            noContentAvailableView.visibility = View.VISIBLE
            noContentAvailableView.button!!.setOnClickListener { clearNotesFiltersAndSearch() }
        }
    }

    override fun onSearchListAvail() {
        if (isAdded && activity != null) {
            notesListView.visibility = View.VISIBLE
            noContentAvailableView.visibility = View.INVISIBLE
        }
    }

    /**
     * Restores the all-notes selection and title, points displayNoteList at the unit's notes, and
     * then filters with the reset selection. Needs notesAdapter, so it only makes sense once the
     * unit had notes.
     */
    private fun clearNotesFiltersAndSearch() {
        notesListView.visibility = View.VISIBLE
        noContentAvailableView.visibility = View.INVISIBLE
        selectedNotes.clear()
        selectedNotes.add(RenraRenApplication.NotesFilterType.ALL_NOTES.toString(activity))
        selectedNoteNameList = getString(R.string.all_notes_title)
        filterButton.text = selectedNoteNameList
        displayNoteList = thisUnit!!.notes
        notesAdapter.filterByNoteCategories(selectedNotes)
        notesAdapter.notifyDataSetChanged()
    }

    /**
     * Rebuilds the list from the unit's notes and applies the current selection again. It shows
     * the no-results view when the filtered list is null or empty.
     */
    fun noteEditorsFiltersAndSearch() {
        initAdapter(tempView)
        // The adapter is only created when the unit has notes
        if (this::notesAdapter.isInitialized && notesList.size > 0) {
            if (isDeletedNote) {
                notesAdapter.filterByNoteCategories(selectedNotes)
                if (displayNoteList == null || displayNoteList!!.size == 0) {
                    showNoResultsView()
                    noContentAvailableView.visibility = View.VISIBLE
                } else {
                    noContentAvailableView.visibility = View.INVISIBLE
                }
                notesAdapter.notifyDataSetChanged()
            } else {
                notesAdapter.filterByNoteCategories(selectedNotes)
                if (displayNoteList == null || displayNoteList!!.size == 0) {
                    showNoResultsView()
                    noContentAvailableView.visibility = View.VISIBLE
                } else {
                    noContentAvailableView.visibility = View.INVISIBLE
                }
                notesAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Shared static state: displayNoteList is the filtered list checked after filtering, and
     * selectedNotes the chosen categories sent to and received from the filter screen.
     */
    companion object {
        var displayNoteList = arrayListOf<Note>()
        var selectedNotes = arrayListOf<String>()
    }
}
