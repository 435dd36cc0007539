/*
 * Shows notes in a RecyclerView as flat group rows with no children, each showing its type, name,
 * formatted time and text. Two paths narrow what is shown. filterByNoteCategories picks notes from
 * the constructor list by category and writes the result to NotesFragment.displayNoteList. The
 * text Filter later searches that shared list by name, so a name search stays inside the chosen
 * categories. Both paths replace displayNoteSearchList, which backs the row count and binding, and
 * report empty or non-empty through searchFilterCallback. That callback must be assigned before
 * either runs, and noteListSelectionListener before a row is tapped.
 */
package com.torvotor.valley365.adapters

import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.fragments.NotesFragment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.Note
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class NotesAdapter(thisActivity: AppCompatActivity, private var mDisplayNoteList: ArrayList<Note>, private val timezone: TimeZone) : SectionedRecyclerViewAdapter(), Filterable {

    var thisActivity: AppCompatActivity
    lateinit var searchFilterCallback: SearchFilterCallback
    /**
     * The JVM setter is renamed so it does not clash with the explicit
     * setNoteListSelectionListener below, which would otherwise have the same JVM signature.
     */
    @set:JvmName("assignNoteListSelectionListener")
    lateinit var noteListSelectionListener : NoteListSelectionListener
    fun setNoteListSelectionListener(listener: NoteListSelectionListener) { noteListSelectionListener = listener }
    /**
     * Reset to 0 whenever a text search yields any notes; within this adapter it is only written.
     */
    var selectedNoteItem = 0
    /**
     * Starts as the same list object as mDisplayNoteList; later assignments swap in other lists
     * without copying.
     */
    private var displayNoteSearchList = mDisplayNoteList

    init {
        this.thisActivity = thisActivity
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    /**
     * Zero children per group makes every note a single group row, so only onBindGroupViewHolder
     * does any binding.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()

                // An empty query returns the shared list itself; otherwise names are matched as
                // case-insensitive substrings, so "pump" keeps a note named "Main Pump Check".
                val resultList = if (charString.isEmpty()) {
                    NotesFragment.displayNoteList
                } else {
                    val filteredList = ArrayList<Note>()
                    for (note in NotesFragment.displayNoteList) {
                        if (note.name.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(note)
                        }
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = resultList
                return filterResults
            }

            /**
             * Runs on the UI thread after performFiltering: the results are swapped in, the
             * callback learns whether anything matched, and the first item is re-selected only
             * when the list is non-empty.
             */
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                displayNoteSearchList = filterResults.values as ArrayList<Note>

                if (displayNoteSearchList.size == 0) {
                    searchFilterCallback.onSearchListEmpty()
                } else {
                    searchFilterCallback.onSearchListAvail()
                    selectedNoteItem = 0
                }
                notifyDataSetChanged()
            }
        }
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getGroupCount(): Int {
        return displayNoteSearchList.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * The returned value is a layout resource id, which onCreateViewHolder inflates directly as
     * its viewType, so every note row uses this layout.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_truncating_text
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val thisHolder = holder as AgSenseViewHolders.NoteListViewHolder

        // A note with both finfo and pserv equal to 1 is labelled Field Observation because finfo
        // is checked first; null or non-1 values in both give Standard Note.
        if (displayNoteSearchList[groupPosition].finfo != null && displayNoteSearchList[groupPosition].finfo?.toInt() == 1)
            thisHolder.typetextLabel.text = "Field Observation"
        else if (displayNoteSearchList[groupPosition].pserv != null && displayNoteSearchList[groupPosition].pserv?.toInt() == 1)
            thisHolder.typetextLabel.text = "Service Record"
        else
            thisHolder.typetextLabel.text = "Standard Note"

        thisHolder.ownerNameTextLabel.text = displayNoteSearchList[groupPosition].name
        // A null time leaves the label empty, since setText receives null.
        thisHolder.timeLabel.text = displayNoteSearchList[groupPosition].time?.let { parseFormatLocalDateTime(it) }
        thisHolder.detailTextLabel.text = displayNoteSearchList[groupPosition].text

        // The lambda captures groupPosition and reads the list at click time, so it reports
        // whatever note sits at that index in the current displayNoteSearchList.
        thisHolder.itemView.setOnClickListener {
            noteListSelectionListener.onNoteClicked(displayNoteSearchList[groupPosition],groupPosition)
        }
    }

    /**
     * Renders the time in the constructor's timezone with a US-locale pattern of
     * month/day/two-digit year, a dash, 12-hour time and an AM/PM marker; a new formatter is built
     * on each call.
     */
    private fun parseFormatLocalDateTime(dateString: Date): String {
        val dtf = SimpleDateFormat("MM/dd/yy - h:mm a", Locale.US)
        dtf.timeZone = timezone
        return dtf.format(dateString)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = thisActivity.layoutInflater
        val inflatedView = inflater.inflate(viewType, parent, false)
        return AgSenseViewHolders.NoteListViewHolder(inflatedView)
    }

    /**
     * selectedNotes holds display names of filter types, compared against NotesFilterType names
     * resolved through thisActivity; it must hold at least one entry because index 0 is read
     * first.
     */
    fun filterByNoteCategories(selectedNotes: ArrayList<String>) {
        val filteredList = ArrayList<Note>()
        // When the first selection is type 0, the full constructor list is restored and any other
        // entries are ignored.
        if (selectedNotes[0] == RenraRenApplication.NotesFilterType.setType(0).toString(thisActivity)) {
            displayNoteSearchList = mDisplayNoteList
        } else {
            // Each note is checked against every selected category: type 1 keeps notes with
            // neither flag equal to 1, type 2 keeps finfo 1, type 3 keeps pserv 1. For example,
            // selecting types 2 and 3 keeps field observations and service records but drops
            // standard notes.
            for (note in mDisplayNoteList) {
                for (selectedNote in selectedNotes) {
                    if (selectedNote == RenraRenApplication.NotesFilterType.setType(1).toString(thisActivity)) {
                        if (note.finfo.toInt() != 1 && note.pserv.toInt() != 1) {
                            filteredList.add(note)
                        }
                    } else if (selectedNote == RenraRenApplication.NotesFilterType.setType(2).toString(thisActivity)) {
                        if (note.finfo.toInt() == 1) {
                            filteredList.add(note)
                        }
                    } else if (selectedNote == RenraRenApplication.NotesFilterType.setType(3).toString(thisActivity)) {
                        if (note.pserv.toInt() == 1) {
                            filteredList.add(note)
                        }
                    }
                }
                displayNoteSearchList = filteredList
            }
        }
        if (displayNoteSearchList.size == 0) {
            searchFilterCallback.onSearchListEmpty()
        } else {
            searchFilterCallback.onSearchListAvail()
        }
        // Writing the result back to the shared fragment list makes later text searches, which
        // read that list, search only within these categories.
        NotesFragment.displayNoteList = displayNoteSearchList
    }

    /**
     * Implemented by the host to react when a filter leaves no notes or some notes.
     */
    interface SearchFilterCallback {
        fun onSearchListEmpty()
        fun onSearchListAvail()
    }

    /**
     * Receives the tapped note together with its index in the currently displayed list.
     */
    interface NoteListSelectionListener {
        fun onNoteClicked(selectedNote: Note, noteIndex: Int)
    }
}
