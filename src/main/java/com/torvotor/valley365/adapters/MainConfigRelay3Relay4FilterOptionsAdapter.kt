/*
 * Feeds a two-section settings screen into a sectioned RecyclerView: the hosting activity passes
 * header titles and per-header rows to setGroups, and this adapter turns group and child positions
 * into layout ids, view holders and bound rows. Group 0 lists filter options, with a check mark on
 * the one equal to the activity's selectedFilter; group 1 rows become a label, an edit box or a
 * toggle, chosen by the field-type string each row carries. User actions go out through
 * OnItemClickListener, and some handlers also write relayName and selectedFilter back on the
 * activity, so adapter and activity share that state. setUnit and the listener are lateinit and
 * must be assigned before rows that read them are bound or touched. Empty data collapses the list
 * to one placeholder group and one child, both shown as a "no info" row.
 */
package com.torvotor.valley365.adapters

import android.text.Editable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MainConfigRelay3Relay4FilterOptionsActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * Built only with its activity, which supplies resources, the layout inflater, strings and the
 * shared selection and naming fields.
 */
class MainConfigRelay3Relay4FilterOptionsAdapter : SectionedRecyclerViewAdapter {
    
    var thisActivity: MainConfigRelay3Relay4FilterOptionsActivity
    /**
     * Read only when binding the edit row titled name_title; the event handlers below read
     * thisActivity.tempUnit instead.
     */
    lateinit var tempUnit : Unit

    var listDataHeader = arrayListOf<String>()
    /**
     * Keyed by header title; each row is read by index as 0 = display name, 1 = value or hint, 2 =
     * field-type string.
     */
    var listDataChild = hashMapOf<String, ArrayList<ArrayList<String>>>()

    fun setUnit(unit : Unit) {
        tempUnit = unit
    }

    /**
     * Stores the given references without copying and does not refresh, so the caller must notify
     * the adapter after calling it.
     */
    fun setGroups(
        listDataHeader: ArrayList<String>,
        listDataChild: HashMap<String, ArrayList<ArrayList<String>>>
    ) {
        this.listDataHeader = listDataHeader
        this.listDataChild = listDataChild
    }

    constructor(thisActivity: MainConfigRelay3Relay4FilterOptionsActivity) {
        this.thisActivity = thisActivity
    }

    /**
     * Renaming the generated setter keeps it from clashing on the JVM with the explicit
     * setOnItemClickListener below, which has the same signature.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }

    interface OnItemClickListener {
        fun onItemClick(childPosition: Int, assignRelayCommandType: RenraRenApplication.relay3Relay4FilterOptions)
        fun onItemNameClick(childPosition: Int, resName: String)
        fun onItemOptionClick(childPosition: Int, resName: String)
        fun onItemClickNavigation(childPosition: Int, resName: String)
    }

    /**
     * The number of groups that this adapter handles.
     */
    override fun getGroupCount(): Int {
        // Reporting one group when there are no headers leaves a slot for the "no info" row chosen
        // in getGroupItemViewType.
        return if (listDataHeader.size > 0) listDataHeader.size else 1
    }

    /**
     * The number of items in the given group.
     *
     * @param groupPosition The position of the group for which the number of items will be returned.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        // With no child map at all a single placeholder child is shown; otherwise the count comes
        // from the row list stored under this group's header, e.g. header index 1 with three rows
        // gives 3.
        return if (listDataChild.size == 0){
            1
        }else{
            listDataChild[listDataHeader[groupPosition] ]?.size!!
        }

    }


    /**
     * Return group data to populate header.
     *
     * @param groupPosition The position of the group
     */
    override fun getGroup(groupPosition: Int): Any? {

        // Headers are bound straight from listDataHeader in onBindGroupViewHolder, so no group
        // object is handed out.
        return null
    }
    /**
     * Return group data for child.
     *
     * @param groupPosition The position of the group
     * @param childPosition The position of the item within the group
     * @return child data.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return listDataChild[listDataHeader[groupPosition]]?.get(childPosition)
    }
    /**
     * Gets the unique ID for a group at a given position. This ID must be unique across groups;
     * combined with [.getChildId], it must be unique across *all* items
     * (groups and items).
     *
     * @param groupPosition The group for which the ID is returned
     * @return A unique ID for the item
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Gets the unique ID for a child item at a given position. This ID must be unique across all
     * items within a group.
     *
     * @param groupPosition The group for which the ID is returned
     * @param childPosition The position of the child within the group to get the ID
     * @return A unique ID for the child item
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Child ids restart at 0 in every group, so child 0 of group 0 and child 0 of group 1
        // share id 0.
        return childPosition.toLong()
    }

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
     * directly.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return if (listDataHeader.size == 0) {
            R.layout.list_item_no_results
        }else{
            R.layout.list_item_group_helpview_button
        }
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {

        // The empty check comes first so that a missing child map yields the placeholder layout
        // whatever the group position is.
        return when {
            listDataChild.size == 0 -> {
                R.layout.list_item_no_results
            }
            groupPosition == 0 -> {
                R.layout.list_item_right_image
            }
            groupPosition == 1 -> {
                R.layout.list_item_child_textview
            }
            else -> {
                0
            }
        }
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {

        if (listDataHeader.size==0){
            showNoInfoView(holder)
        }else{
            // This cast holds because getGroupItemViewType returns the help-button layout under
            // the same non-empty condition.
            val viewHolder = holder as AgSenseViewHolders.GroupButtonHelpViewHolder

            if (listDataHeader.size == 0) {
                viewHolder.itemView.visibility = View.GONE

            } else {
                // The help button is hidden on every header, so only the title text shows.
                viewHolder.imageButton.visibility = View.GONE
                viewHolder.textLabel.text = listDataHeader[groupPosition]
            }
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        if (listDataChild.size==0){
            showNoInfoView(holder)
        }
        else{

            if (groupPosition == 0) {

                // Group 0 rows are always inflated as list_item_right_image, which matches this
                // holder.
                val viewHolder = holder as AgSenseViewHolders.DetailTextViewImageHolder

                viewHolder.textLabel.visibility = View.VISIBLE
                viewHolder.detailTextLabel.visibility = View.GONE
                viewHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
                // setType turns the row position into a filter option value; that value's text
                // labels the row, and it is compared with the activity's current selection.
                val isSelected = RenraRenApplication.relay3Relay4FilterOptions.setType(childPosition)

                viewHolder.textLabel.text = isSelected.toString(thisActivity)

                if (isSelected == thisActivity.selectedFilter) {
                    viewHolder.imageView.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the check mark's space, so labels line up
                    // whether or not a row is selected.
                    viewHolder.imageView.visibility = View.INVISIBLE
                }

                // On a tap the listener is told first, then the choice is stored on the activity,
                // and the full rebind moves the check mark so only the new row shows it.
                viewHolder.itemView.setOnClickListener {

                    val isSelected = RenraRenApplication.relay3Relay4FilterOptions.setType(childPosition)
                    onItemClickCall(childPosition, isSelected)
                    thisActivity.selectedFilter = RenraRenApplication.relay3Relay4FilterOptions.setType(childPosition)

                    notifyDataSetChanged()

                }

            }else if (groupPosition == 1) {
                val viewHolder = holder as AgSenseViewHolders.CommonChildTextViewHolder
                // The row list is looked up by header title, as in getChildrenCount.
                val data = listDataChild[listDataHeader[groupPosition]]!![childPosition]


                viewHolder.textName.text = data[0].trim()
                // The type string in column 2 is compared with localized field-type names, so rows
                // must be built with the same localized strings.
                when (data[2].trim()) {
                    RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(thisActivity) -> {
                        viewHolder.textFieldsLayout.visibility = View.VISIBLE
                        viewHolder.btnSetCentreCorner.visibility = View.GONE
                        viewHolder.textValue.visibility = View.GONE
                        viewHolder.textLabel.visibility = View.VISIBLE
                        viewHolder.resolveMismatchLayout.visibility = View.VISIBLE
                        viewHolder.toggleValue.visibility = View.GONE
                        // A plain label shows the row's value as a hint, not as text.
                        viewHolder.textLabel.hint = data[1].trim()
                    }
                    RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity) -> {
                        viewHolder.textFieldsLayout.visibility = View.VISIBLE
                        viewHolder.btnSetCentreCorner.visibility = View.GONE
                        viewHolder.textValue.visibility = View.VISIBLE
                        viewHolder.textLabel.visibility = View.GONE
                        viewHolder.resolveMismatchLayout.visibility = View.GONE
                        viewHolder.toggleValue.visibility = View.GONE
                        viewHolder.textValue.setHint(Editable.Factory.getInstance().newEditable(data[1].trim()))

                        val s = viewHolder.textName.text
                        // For the row titled name_title, a Valley pump controller whose hint
                        // equals the pump-station title gets a disabled field; any other unit gets
                        // text input with suggestions turned off through the no-suggestions flag
                        // and the visible-password variation.
                        if (s.trim().equals(thisActivity.getString(R.string.name_title))) {

                            if (tempUnit.isValleyPumpController &&
                                viewHolder.textValue.hint.toString() == thisActivity.getString(R.string.vpc_pump_station_title)
                            ){
                                viewHolder.textLabel.isClickable = false
                                viewHolder.textValue.isEnabled = false
                            }
                            else{
                                viewHolder.textValue.inputType =
                                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                            }
                        }
                    }
                    RenraRenApplication.mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(thisActivity) -> {
                        viewHolder.textFieldsLayout.visibility = View.VISIBLE
                        viewHolder.btnSetCentreCorner.visibility = View.GONE
                        viewHolder.textValue.visibility = View.GONE
                        viewHolder.textLabel.visibility = View.GONE
                        viewHolder.resolveMismatchLayout.visibility = View.GONE
                        viewHolder.toggleValue.visibility = View.VISIBLE

                        // Removing the old listener first keeps setChecked on a recycled holder
                        // from firing the previous row's handler and reporting a change the user
                        // never made.
                        viewHolder.toggleValue.setOnCheckedChangeListener(null)
                        viewHolder.toggleValue.setChecked(
                            data[1].trim() == thisActivity.getString(
                                R.string.true_title
                            )
                        )
                    }
                }
                // Set on every group-1 row whatever its type; only the Done action is handled, and
                // returning false leaves the event unconsumed.
                viewHolder.textValue.setOnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        viewHolder.textValue.clearFocus()

                        // An empty field falls back to the activity's relayTempName, e.g. clearing
                        // the name and pressing Done restores that saved name instead of sending
                        // an empty one.
                        if (viewHolder.textValue.text.toString().isEmpty()) {
                            thisActivity.relayName = thisActivity.relayTempName

                        } else {
                            thisActivity.relayName = viewHolder.textValue.text.toString()
                        }

                        // Units that are neither CropLink nor pump controllers get the resolved
                        // relayName; the others get the raw field text, which may be empty.
                        if (!thisActivity.tempUnit.isCropLink && !thisActivity.tempUnit.isValleyPumpController) {
                            onItemNameClick(childPosition, thisActivity.relayName!!)
                        }
                        else{
                            onItemOptionClick(childPosition, viewHolder.textValue.text.toString())
                        }
                    }
                    false
                }

                // A tap on the label only acts on the delay-timer row; which callback it takes
                // depends on the unit kind.
                viewHolder.textLabel.setOnClickListener {
                    val s = viewHolder.textName.text
                    if (s.trim().equals(thisActivity.getString(R.string.delay_timer_title))) {
                        if (!thisActivity.tempUnit.isCropLink && !thisActivity.tempUnit.isValleyPumpController) {
                            onItemNameClick(childPosition, viewHolder.textValue.text.toString())
                        }
                        else{
                            onItemClickNavigation(childPosition,data[0].trim())
                        }
                    }
                }

                // Toggle rows are matched by the start of their title, and each reports the new
                // state as the string "true" or "false".
                viewHolder.toggleValue.setOnCheckedChangeListener { buttonView, isChecked ->
                    val s = viewHolder.textName.text
                    if (s.trim().startsWith(thisActivity.getString(R.string.continuous_radio_comm_title))) {
                        if (!thisActivity.tempUnit.isCropLink && !thisActivity.tempUnit.isValleyPumpController) {

                            onItemNameClick(childPosition, isChecked.toString())

                        }else{
                            onItemOptionClick(childPosition,isChecked.toString())
                        }
                    }else if (s.trim().startsWith(thisActivity.getString(R.string.on_off_opposite_title))) {
                        if (!thisActivity.tempUnit.isCropLink && !thisActivity.tempUnit.isValleyPumpController) {

                            onItemNameClick(childPosition, isChecked.toString())

                        }else{
                            onItemOptionClick(childPosition,isChecked.toString())
                        }
                    }
                    else if (s.trim().startsWith(thisActivity.getString(R.string.exclude_water_on_off))) {

                        if (thisActivity.tempUnit.isCropLink){
                            onItemOptionClick(childPosition,isChecked.toString())
                        }else{
                            onItemNameClick(childPosition, isChecked.toString())
                        }
                    }

                }
            }
        }
    }

    fun showNoInfoView(holder: RecyclerView.ViewHolder) {
        // The cast holds because both view-type methods pick list_item_no_results under the same
        // empty conditions that lead here.
        val viewHolder = holder as AgSenseViewHolders.NoResultHolder
        val noresults = thisActivity.getString(R.string.no_info_title)


        val doneLayoutParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // Weight 1 with left gravity lets the message fill the row's width and sit at its start.
        doneLayoutParam.weight = 1.0f
        doneLayoutParam.gravity = Gravity.LEFT
        viewHolder.noResultsLabel.layoutParams = (doneLayoutParam)
        viewHolder.noResultsLabel.text =  noresults.toString()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = thisActivity.layoutInflater
        // The view is inflated before the holder is picked; a type matching no case gets the group
        // holder.
        val view = inflater.inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.list_item_right_image -> {
                AgSenseViewHolders.DetailTextViewImageHolder(view)
            }
            R.layout.list_item_child_textview -> {
                AgSenseViewHolders.CommonChildTextViewHolder(view)
            }
            R.layout.list_item_group_helpview_button -> {
                AgSenseViewHolders.GroupButtonHelpViewHolder(view)
            }
            R.layout.list_item_no_results -> {
                AgSenseViewHolders.NoResultHolder(view)
            }
            else -> {
                AgSenseViewHolders.GroupButtonHelpViewHolder(view)
            }
        }
    }

    fun onItemClickCall(childPosition: Int, assignRelayCommandType: RenraRenApplication.relay3Relay4FilterOptions) {

        // Each forwarding helper reads the lateinit listener, so a click or edit before
        // setOnItemClickListener throws UninitializedPropertyAccessException.
        onItemClickListener.onItemClick(childPosition, assignRelayCommandType)

    }

    fun onItemNameClick(childPosition: Int, resName: String) {

        onItemClickListener.onItemNameClick(childPosition, resName)

    }

    /**
     * Used only by the delay-timer label on CropLink or pump-controller units, passing the row's
     * display name.
     */
    fun onItemClickNavigation(childPosition: Int, resName: String) {

        onItemClickListener.onItemClickNavigation(childPosition, resName)

    }

    fun onItemOptionClick(childPosition: Int, resName: String) {

        onItemClickListener.onItemOptionClick(childPosition, resName)

    }

}
