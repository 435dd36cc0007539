/*
 * Builds a fixed one-section settings list for a program. It has a header row with the program
 * number and a help icon, and one child row that shows whether the program runs once or
 * persistently. Both rows read the owning activity's programUnit and programNum at bind time, so
 * their text changes only when the rows are rebound. Taps are routed outward: the help icon goes
 * to programTypeSelectionListener, and the frequency text goes back to the activity's
 * showFrequencySelectionActivity.
 */
package com.torvotor.valley365.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.ProgramsFrequencyOptionActivity
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class ProgramFrequencyClearDeleteAdapter(var thisActivity:ProgramsFrequencyOptionActivity) : SectionedRecyclerViewAdapter() {
    /**
     * Section count reported by getGroupCount. Only group 0 has bind logic, so any group past it
     * would be bound with no text or listeners set.
     */
    var numOfGroups = 1
    var context: Context = thisActivity
    var thisApp: RenraRenApplication
    /**
     * Holds whichever child holder was bound most recently. It is overwritten on each bind of
     * group 0 and is not read elsewhere in this class.
     */
    private lateinit var frequencyViewHolder: AgSenseViewHolders.DetailTextViewHolder
    /**
     * Must be assigned before the header's help icon is tapped, because reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var programTypeSelectionListener: ProgramTypeSelectionListener

    interface ProgramTypeSelectionListener {
        fun onProgramHelpClick(groupposition: Int, programHelpName: String, programDescription: String)
    }

    init {
        // The cast requires the activity's Application to be a RenraRenApplication; any other type
        // makes construction fail with ClassCastException.
        thisApp = thisActivity!!.application as RenraRenApplication
     }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types are the layout resource ids returned by the *ItemViewType methods
        val layoutInflater = thisActivity.getLayoutInflater()
        val v = layoutInflater.inflate(viewType, parent, false)
        when (viewType) {
            R.layout.list_item_two_labels -> return AgSenseViewHolders.DetailTextViewHolder(v)
            R.layout.view_account_mgmt_group -> {
            }
        }
        // Any view type other than list_item_two_labels, including the group layout, gets the
        // group holder.
        return AgSenseViewHolders.AccountMgmtGroupViewHolder(v)
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
        if (groupPosition == 0 ) {
            frequencyViewHolder = holder as AgSenseViewHolders.DetailTextViewHolder

            // A missing programUnit is treated as one-time. The null check short-circuits, so
            // isPersistentProgram is never read on null.
            if (thisActivity.programUnit == null || !thisActivity.programUnit.isPersistentProgram) {
                frequencyViewHolder.detailTextLabel.setText(thisActivity.getString(R.string.one_time_title))
            } else {
                frequencyViewHolder.detailTextLabel.setText(thisActivity.getString(R.string.persistent_title))
            }
            frequencyViewHolder.textLabel.setText("Frequency")
            // Tapping the detail text hands control to the activity to pick a new frequency.
            frequencyViewHolder.detailTextLabel.setOnClickListener(View.OnClickListener {
                showSelectionView()
            })
        }
    }

    override fun getGroupCount(): Int {
        return numOfGroups
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val groupViewHolder = holder as AgSenseViewHolders.AccountMgmtGroupViewHolder
        if (groupPosition == 0 ) {
            // Without a programUnit the header falls back to program 1. Otherwise it appends
            // programNum, so a programNum of 3 shows the program title followed by " 3".
            if(thisActivity.programUnit!=null) {
                groupViewHolder.textLabel.setText(thisActivity.getString(R.string.program_title) + " " + thisActivity.programNum)
            }else{
                groupViewHolder.textLabel.setText(thisActivity.getString(R.string.program_title)+" 1")
            }
            groupViewHolder.textLabel.setTextSize(18f)
            // groupPosition is captured by the lambda, so the help callback reports the position
            // the row had when it was bound.
            groupViewHolder.iconButton.setOnClickListener(View.OnClickListener {
                unitSelected(
                    groupPosition,
                    thisActivity.getString(R.string.program_title),
                    thisActivity.getString(R.string.program_info_title)
                )
            })
        }
    }

    /**
     * Forwards the help request unchanged; the listener decides what to show.
     */
    fun unitSelected(groupposition: Int, programHelpName: String, programDescription: String) {
        programTypeSelectionListener.onProgramHelpClick(groupposition, programHelpName, programDescription)
    }

    fun showSelectionView() {
        thisActivity.showFrequencySelectionActivity()
     }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return 1
    }

    /**
     * Group 0 children use the two-label layout, which matches the DetailTextViewHolder cast in
     * onBindChildViewHolder.
     */
    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        when (groupPosition) {
            0 -> return R.layout.list_item_two_labels
        }
        return groupPosition
    }

    /**
     * Every group has exactly one child: the frequency row.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return 1
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.view_account_mgmt_group
    }


}
