/*
 * Renders a program's steps as numbered circles, with one group per entry in programStepsList and
 * no child rows. A circle is drawn black with white text when its ProgramSteps is selected, and
 * white with black text otherwise. Tapping an unselected circle only reports to
 * onStepsItemClickListener; the adapter never changes selection itself. For the fill to move, the
 * listener side must update isStepSelected and rebind.
 */
package com.torvotor.valley365.adapters

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.dataobjects.ProgramSteps
import com.torvotor.valley365.listners.OnItemClickListener
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.views.AgSenseViewHolders
import java.util.HashMap

class ProgramsEditorStepsSectionsAdapter(var thisActivity: AppCompatActivity) :
    SectionedRecyclerViewAdapter() {
    /**
     * Looked up by group position, so the keys must run from 0 to size minus 1. A missing key
     * makes the !! below throw NullPointerException.
     */
    lateinit var programStepsList: HashMap<Int, ProgramSteps>
    /**
     * Must be set before any circle is tapped, because reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onStepsItemClickListener: OnItemClickListener

    fun setGroups(programStepsList: HashMap<Int, ProgramSteps>) {
        this.programStepsList = programStepsList
    }

    override fun getGroupCount(): Int {
        return programStepsList.size
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val program_Steps = programStepsList.get(groupPosition)
        val socialViewHolder = holder as AgSenseViewHolders.IconTextCircleViewHolder
        socialViewHolder.textLabel.visibility = View.VISIBLE

        // Circles are numbered from 1, so group position 0 shows "1".
        socialViewHolder.textLabel.text = Integer.toString(groupPosition + 1)
        // The selected step is drawn as a filled black circle
        if(program_Steps!!.isStepSelected){
            socialViewHolder.textLabel.setTextColor(Color.WHITE)
            socialViewHolder.textLabel.background=thisActivity.getDrawable(R.drawable.black_circle_background)
        }else{
            socialViewHolder.textLabel.setTextColor(Color.BLACK)
            socialViewHolder.textLabel.background=thisActivity.getDrawable(R.drawable.white_circle_background)

        }

        holder.itemView.setOnClickListener {
            // The step object captured at bind time is read when the tap happens, so this check
            // sees its current selection flag.
            if (program_Steps.isStepSelected) {
                return@setOnClickListener
            }
            // Passes the position, a fixed 0, the shown number and the fixed tag "StepsAdapter".
            onStepsItemClickListener.onItemInputOptionsClick(groupPosition,0,socialViewHolder.textLabel.text.toString(),"StepsAdapter")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = thisActivity.layoutInflater
        val v = layoutInflater.inflate(viewType, parent, false)
        when (viewType) {
            R.layout.list_item_circle_icon_text_view
            -> return AgSenseViewHolders.IconTextCircleViewHolder(v)
        }
        // Every view type gets the circle holder, so the cast in onBindGroupViewHolder always
        // succeeds.
        return AgSenseViewHolders.IconTextCircleViewHolder(v)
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
     * Steps have no child rows, so onBindChildViewHolder is left empty.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_circle_icon_text_view
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {

    }
}
