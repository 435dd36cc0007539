/*
 * Shows a two-section settings list for the activity it is built with: section 0 lists relay
 * control types with a check on the one matching the activity's selectedFilter, and section 1
 * lists labelled text or edit rows. Taps in section 0 and Done actions in section 1 update fields
 * on the activity and are reported through the OnItemClickListener. Each row's layout id is chosen
 * by group position and doubles as the view type that onCreateViewHolder inflates. Empty data
 * collapses the list to a single no-info row. setGroups and setOnItemClickListener must run before
 * rows are bound or tapped.
 */
package com.torvotor.valley365.adapters

import android.text.Editable
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MainConfigAux1FilterOptionsActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayControlType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayControlType.assignRelayControlType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitTypeNumber
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * Keeps a reference to the activity and reads and writes its selectedFilter, relayName,
 * relayTempName and resrate directly, rather than holding its own copies.
 */
class MainConfigAux1FilterOptionsAdapter (
       var thisActivity: MainConfigAux1FilterOptionsActivity
) : SectionedRecyclerViewAdapter() {

    /**
     * Section titles in display order; positions 0 and 1 get different row layouts, so their order
     * matters.
     */
    var listDataHeader: ArrayList<String> = ArrayList<String>()
    /**
     * Rows keyed by section title. Group 1 rows are string lists read as [label, hint, field
     * type], so each needs at least three entries. Group 0 rows only supply a count, because their
     * text comes from assignRelayControlType.
     */
    var listDataChild: HashMap<String, ArrayList<ArrayList<String>>> = HashMap<String, ArrayList<ArrayList<String>>>()

    /**
     * Stores the given lists by reference, without copying them and without refreshing the view,
     * so the caller must notify the adapter afterwards.
     */
    fun setGroups(listDataHeader: ArrayList<String>, listDataChild: HashMap<String, ArrayList<ArrayList<String>>>) {
        this.listDataHeader = listDataHeader
        this.listDataChild = listDataChild
    }

    /**
     * Renaming the generated setter keeps it from clashing on the JVM with the explicit
     * setOnItemClickListener function below. Because the property is lateinit, a tap before a
     * listener is set throws.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: MainConfigAux1FilterOptionsAdapter.OnItemClickListener
    fun setOnItemClickListener(listener: MainConfigAux1FilterOptionsAdapter.OnItemClickListener) { onItemClickListener = listener }
    /**
     * onItemClick reports a section 0 choice. onItemNameClick reports the text committed in a
     * section 1 row.
     */
    interface OnItemClickListener {
        fun onItemClick(childPosition: Int, assignRelayCommandType: relayControlType)

        fun onItemNameClick(childPosition: Int, resName: String)
    }



    /**
     * Returns 1 when there are no headers, so the no-info row still has a group to appear in.
     */
    override fun getGroupCount(): Int {
        if(listDataHeader.size > 0) {
            return this.listDataHeader.size;
        } else {
            return 1
        }
    }

    /**
     * An empty map yields one child, the no-info row. Otherwise the count is looked up by the
     * header title, and the !! throws if that title has no entry in the map.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        if(this.listDataChild.size == 0) {
            return 1
        } else {
            return this.listDataChild[this.listDataHeader[groupPosition]]!!.size
        }
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    /**
     * A missing title gives null, but an out-of-range childPosition still throws from the
     * ArrayList.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return this.listDataChild[this.listDataHeader[groupPosition]]?.get(childPosition)
    }


    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Ids are positions within a group, so the same id repeats across groups.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }


    /**
     * Returns layout resource ids, which onCreateViewHolder inflates as they are.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return if (listDataHeader.size == 0) {
            R.layout.list_item_no_results
        } else{
            R.layout.list_item_group_helpview_button
        }

    }

    /**
     * Only groups 0 and 1 have a child layout; any later group gets 0.
     */
    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return if (listDataChild.size == 0) {
            R.layout.list_item_no_results
        } else {
            if(groupPosition == 0) {
                R.layout.list_item_right_image
            } else if(groupPosition == 1) {
                R.layout.list_item_child_textview
            } else {
                0
            }
        }
    }

    /**
     * With headers present, the help button is hidden and the header title is shown as the label.
     */
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        if (listDataHeader.size == 0 ) {
            // no data, only show a message.
            showNoInfoView(holder)
        }
        else {
            val groupHolder = holder as AgSenseViewHolders.GroupButtonHelpViewHolder
            if (listDataHeader.size == 0) {
                groupHolder.itemView.visibility = View.GONE
            } else {
                groupHolder.imageButton.visibility = View.GONE
                groupHolder.textLabel.setText(this.listDataHeader[groupPosition])
            }
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        if (listDataChild.size == 0) {
            // no data, only show a message.
            showNoInfoView(holder)
        }else {
            // Row text comes from mapping childPosition to a control type, so row 0 is always the
            // first type that assignRelayControlType returns.
            if(groupPosition == 0) {
                val groupHolder = holder as AgSenseViewHolders.DetailTextViewImageHolder
                groupHolder.textLabel.visibility = View.VISIBLE
                groupHolder.detailTextLabel.visibility = View.GONE
                groupHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
                val mDetInf = assignRelayControlType(childPosition, unitTypeNumber.ICON_LINK_UNIT_TYPE)
                groupHolder.textLabel.setText(mDetInf.toString(thisActivity))

                // INVISIBLE rather than GONE keeps the check's space, so the text stays aligned on
                // unselected rows.
                if (mDetInf == thisActivity.selectedFilter){
                    groupHolder.imageView.visibility = View.VISIBLE
                } else {
                    groupHolder.imageView.visibility = View.INVISIBLE
                }
                // The listener runs before selectedFilter is updated, so it still sees the old
                // selection on the activity. For example, tapping row 2 while row 0 is selected
                // reports (2, type for 2), then stores that type, and notifyDataSetChanged rebinds
                // every row so only row 2 shows the check.
                groupHolder.itemView.setOnClickListener {
                    val infoData = assignRelayControlType(childPosition, unitTypeNumber.ICON_LINK_UNIT_TYPE)
                    onItemClickCall(childPosition, infoData)
                    thisActivity.selectedFilter = assignRelayControlType(childPosition, unitTypeNumber.ICON_LINK_UNIT_TYPE)
                    notifyDataSetChanged()
                }
            } else if(groupPosition == 1) {
                val groupHolder = holder as AgSenseViewHolders.CommonChildTextViewHolder
                val data = listDataChild[listDataHeader[groupPosition]]!![childPosition]
                groupHolder.textName.text = data[0].trim()

                // The field type is matched against the localized string of each
                // mainconfigSettingFiledType value. A row that matches neither keeps the
                // visibility left by the view's previous binding.
                if (data[2].trim() == mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(thisActivity)) {
                    groupHolder.textFieldsLayout.visibility = View.VISIBLE
                    groupHolder.btnSetCentreCorner.visibility = View.GONE
                    groupHolder.textValue.visibility = View.GONE
                    groupHolder.textLabel.visibility = View.VISIBLE
                    groupHolder.resolveMismatchLayout.visibility = View.VISIBLE
                    groupHolder.toggleValue.visibility = View.GONE
                    // Text rows show the hint in the label, and the mismatch layout is shown with
                    // them.
                    groupHolder.textLabel.setHint(data[1].trim())
                } else if (data[2].trim() == mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity)) {
                    groupHolder.textFieldsLayout.visibility = View.VISIBLE
                    groupHolder.btnSetCentreCorner.visibility = View.GONE
                    groupHolder.textValue.visibility = View.VISIBLE
                    groupHolder.textLabel.visibility = View.GONE
                    groupHolder.resolveMismatchLayout.visibility = View.GONE
                    groupHolder.toggleValue.visibility = View.GONE
                    groupHolder.textValue.hint = Editable.Factory.getInstance().newEditable(data[1].trim())

                    // Input type is picked by the row's label: the name row uses the
                    // visible-password text variation with suggestions off, and the rate row takes
                    // decimal numbers. Other labels keep the input type left by a recycled view.
                    if(groupHolder.textName.text.trim() == this.thisActivity.getString(R.string.name_title)) {
                        groupHolder.textValue.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    } else if(groupHolder.textName.text.trim() == this.thisActivity.getString(R.string.rate_title)) {
                        groupHolder.textValue.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    }
                }

                // Attached to every group 1 row, including text rows whose edit field is hidden.
                groupHolder.textValue.setOnEditorActionListener{ _, actionId, _ ->
                    if(actionId == EditorInfo.IME_ACTION_DONE) {
                        groupHolder.textValue.clearFocus()
                        var res: String? = null

                        var doesNameTitle = groupHolder.textName.text.trim() == this.thisActivity.getString(R.string.name_title)
                        // An empty name falls back to relayTempName. The !! throws if that is null
                        // too.
                        if (doesNameTitle) {
                            if(groupHolder.textValue.text.toString().isEmpty()) {
                                thisActivity.relayName = thisActivity.relayTempName
                            } else {
                                thisActivity.relayName = groupHolder.textValue.text.toString()
                            }
                            res = thisActivity.relayName!!
                            this.onItemNameClick(childPosition, res)
                        } else {
                            val doesRateTitle = groupHolder.textName.text.trim() == this.thisActivity.getString(R.string.rate_title)
                            if(doesRateTitle){
                                // An empty rate keeps the current value, which must be non-null
                                // for the !! below.
                                if(groupHolder.textValue.text.toString().isEmpty()) {
                                    thisActivity.resrate = thisActivity.resrate
                                } else {
                                    thisActivity.resrate = groupHolder.textValue.text.toString()
                                }
                                res = thisActivity.resrate!!
                                this.onItemNameClick(childPosition, res)
                            }

                        }

                    }
                    // Returning false leaves the Done action unconsumed, so the keyboard's default
                    // handling still runs.
                    false
                }
            }
        }
    }

    /**
     * Forwards to the listener and throws if none has been set.
     */
    fun onItemNameClick(childPosition: Int, resName: String) {
        onItemClickListener.onItemNameClick(childPosition, resName)
    }

    fun onItemClickCall(childPosition: Int, assignRelayCommandType: relayControlType) {
        onItemClickListener.onItemClick(childPosition, assignRelayCommandType)
    }

    /**
     * Gives the message label weight 1 with left gravity, and fills it with the no_info_title
     * string.
     */
    fun showNoInfoView(holder: RecyclerView.ViewHolder) {
        val viewHolder =  holder as AgSenseViewHolders.NoResultHolder
        val usrMsgNoInfo = thisActivity.getString(R.string.no_info_title)
        viewHolder.noResultsLabel.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            weight = 1f
            gravity = Gravity.LEFT
        }
        viewHolder.noResultsLabel.text = usrMsgNoInfo
    }

    /**
     * Inflates the view type as a layout id, then wraps it in the holder for that layout. Unlisted
     * ids get the group holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = thisActivity.layoutInflater
        val view = inflater.inflate(viewType, parent, false)

        when (viewType) {
            R.layout.list_item_no_results -> {
                return AgSenseViewHolders.NoResultHolder(view)
            }
            R.layout.list_item_group_helpview_button -> {
                return AgSenseViewHolders.GroupButtonHelpViewHolder(view)
            }
            R.layout.list_item_right_image -> {
                return AgSenseViewHolders.DetailTextViewImageHolder(view)
            }
            R.layout.list_item_child_textview -> {
                return AgSenseViewHolders.CommonChildTextViewHolder(view)
            }
            else -> {
                return AgSenseViewHolders.GroupButtonHelpViewHolder(view)
            }
        }

    }
}
