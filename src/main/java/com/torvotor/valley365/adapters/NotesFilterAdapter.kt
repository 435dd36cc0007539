/*
 * Lists every NotesFilterType as a tappable row and marks the ones whose display names are in the
 * host NotesFilterActivity's selectedNotes with a check image. Taps edit that activity's
 * selectedNotes and selectedNoteNameList directly, set the shared isCategoryChanged flag and call
 * invalidateOptionsMenu so the activity's menu is rebuilt, then redraw the rows. The editing rules
 * keep a tap from leaving selectedNotes empty. The all-notes option replaces every other choice,
 * any other option removes all-notes, and the last remaining choice cannot be toggled off.
 */
package com.torvotor.valley365.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.NotesFilterActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class NotesFilterAdapter(thisActivity: NotesFilterActivity) : SectionedRecyclerViewAdapter() {

    var thisActivity: NotesFilterActivity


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

    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getGroupCount(): Int {

        // One row per enum constant; row i shows NotesFilterType.setType(i), so row order follows
        // the positions setType accepts.
        return RenraRenApplication.NotesFilterType.values().size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        // The layout id doubles as the view type and is inflated as-is in onCreateViewHolder.
        return R.layout.list_item_right_image
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val thisHolder = holder as AgSenseViewHolders.DetailTextViewImageHolder

        thisHolder.textLabel.visibility = View.VISIBLE
        thisHolder.detailTextLabel.visibility = View.GONE
        thisHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
        val thisFilterOption = RenraRenApplication.NotesFilterType.setType(groupPosition)
        thisHolder.textLabel.text = thisFilterOption.toString(thisActivity)
        val thisNoteName = thisFilterOption.toString(thisActivity)
        // The check image is hidden with INVISIBLE rather than GONE, so the row keeps space for
        // the image either way.
        if (thisActivity.selectedNotes.contains(thisNoteName)) {
            thisHolder.imageView.visibility = View.VISIBLE
        } else {
            thisHolder.imageView.visibility = View.INVISIBLE
        }
        thisHolder.itemView.setOnClickListener {

            // Tapping the only selected option leaves the selection untouched; it just clears
            // isCategoryChanged and refreshes the menu.
            if (thisActivity.selectedNotes.size == 1) {
                if (thisActivity.selectedNotes[0] == thisNoteName) {
                    isCategoryChanged = false
                    thisActivity.invalidateOptionsMenu()
                } else validateFilterOptions(thisFilterOption, thisNoteName)
            } else validateFilterOptions(thisFilterOption, thisNoteName)
        }
    }

    private fun validateFilterOptions(thisFilterOption: RenraRenApplication.NotesFilterType, thisNoteName: String) {
        // Choosing a specific category first drops all-notes, then toggles the tapped name. For
        // example, with only all-notes selected, tapping option X removes all-notes, and
        // updateSelectedNotes then adds X, giving [X].
        if (thisFilterOption != RenraRenApplication.NotesFilterType.ALL_NOTES) {
            isCategoryChanged = true
            thisActivity.invalidateOptionsMenu()
            thisActivity.selectedNotes.remove(RenraRenApplication.NotesFilterType.ALL_NOTES.toString(thisActivity))
            updateSelectedNotes(thisNoteName)
            notifyDataSetChanged()
        } else if (thisFilterOption == RenraRenApplication.NotesFilterType.ALL_NOTES) {
            // All-notes wipes every other choice, and the summary label becomes the
            // all_notes_title string.
            isCategoryChanged = true
            thisActivity.invalidateOptionsMenu()
            thisActivity.selectedNotes.clear()
            thisActivity.selectedNotes.add(thisNoteName)
            thisActivity.selectedNoteNameList = thisActivity.getString(R.string.all_notes_title)
            notifyDataSetChanged()
        }
    }

    private fun updateSelectedNotes(thisNoteName: String) {
        if (!thisActivity.selectedNotes.contains(thisNoteName)) {
            isCategoryChanged = true
            thisActivity.invalidateOptionsMenu()
            thisActivity.selectedNotes.add(thisNoteName)
        } else {
            // Removal is allowed only while another choice remains, so the list cannot drop to
            // zero entries here.
            if (thisActivity.selectedNotes.size > 1) {
                isCategoryChanged = true
                thisActivity.invalidateOptionsMenu()
                thisActivity.selectedNotes.remove(thisNoteName)
            }
        }
        // The summary label for three choices reads "3 " followed by the filters_title string;
        // with one choice it is that choice's name.
        if (thisActivity.selectedNotes.size > 1)
            thisActivity.selectedNoteNameList = """${thisActivity.selectedNotes.size} ${thisActivity.getString(R.string.filters_title)}"""
        else
            thisActivity.selectedNoteNameList = thisActivity.selectedNotes[0]

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = thisActivity.layoutInflater
        val inflatedView = inflater.inflate(viewType, parent, false)
        return AgSenseViewHolders.DetailTextViewImageHolder(inflatedView)
    }

    companion object {
        /**
         * Lives on the companion, so it is shared by all instances of this adapter; it is
         * nullable, though only true or false are assigned here.
         */
        var isCategoryChanged: Boolean? = false
    }
}
