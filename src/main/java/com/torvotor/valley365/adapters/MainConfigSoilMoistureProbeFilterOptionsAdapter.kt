/*
 * Shows a two-section settings list for soil moisture probe filter options: group 0 rows are
 * choices with a check mark, and group 1 rows are settings whose widget (label, text entry or
 * toggle) is picked by the third string of each row. The count, view-type and bind overrides all
 * read listDataHeader and listDataChild, which setGroups fills, and switch to a single no-results
 * row when that data is empty. View types are layout ids, so onCreateViewHolder inflates the view
 * type directly and maps it to a matching holder class. User actions go out through
 * onItemClickListener, which must be set before any row is clicked.
 */
package com.torvotor.valley365.adapters

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MainConfigSoilMoistureProbeFilterOptionsActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * MainConfigSoilMoistureProbeFilterOptionsAdapter inherits from SectionedRecyclerViewAdapter.
 */
class MainConfigSoilMoistureProbeFilterOptionsAdapter(var thisActivity: MainConfigSoilMoistureProbeFilterOptionsActivity) : SectionedRecyclerViewAdapter() {
    /**
     * Section titles in display order; the index here is the groupPosition used by every override
     * below.
     */
    var listDataHeader: ArrayList<String> = ArrayList()
    /**
     * Maps each section title to its rows; each row is a list of strings where index 0 is the
     * label, index 1 the value, and in group 1 index 2 names the field type.
     */
    var listDataChild: HashMap<String, ArrayList<ArrayList<String>>> = HashMap()
    /**
     * Input type and filters of the value field as inflated, restored on each edit-row bind.
     */
    private var defaultValueInputType: Int? = null
    /**
     * Both stay null until the first child-text holder is created, so the restore at bind time is
     * skipped before then.
     */
    private var defaultValueFilters: Array<InputFilter>? = null

    /**
     * resValue carries the row's value for check rows and text entries, but the row's name for
     * label taps; the option type is null except for label taps.
     */
    interface OnItemClickListener {
        fun onItemInputOptionsClick(groupPosition: Int, childPosition: Int, resValue: String, assignSoilProbeOptionType: RenraRenApplication.soilProbOptionType?)
    }

    /**
     * Renames the generated setter on the JVM so it does not clash with the explicit
     * setOnItemClickListener below.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener
    /**
     * Must be called before any row is tapped, since reading an unset lateinit property throws.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }

    /**
     * Sets the group headers and their children.
     *
     * @param listDataHeader - set of data headers based on conditions.
     * @param listDataChild  - set of data child based on condition header.
     */
    fun setGroups(listDataHeader: ArrayList<String>, listDataChild: HashMap<String, ArrayList<ArrayList<String>>>) {
        // Stores the caller's lists themselves, not copies, and does not notify the adapter, so
        // the caller must trigger a refresh afterwards.
        this.listDataHeader = listDataHeader
        this.listDataChild = listDataChild
    }

    /**
     * Returns total number of group.
     *
     * @return - Returns total number of group.
     */
    override    fun getGroupCount(): Int {
        // With no headers one group is still reported so the no-results row has a slot.
        return if (listDataHeader.size > 0) {
            listDataHeader.size
        } else {
            1
        }
    }

    /**
     * Get the data at the specified group and child position.
     *
     * @param groupPosition - Group position.
     * @param childPosition - Child position.
     * @return - return the data at current group and child position.
     */
    override    fun getChild(groupPosition: Int, childPosition: Int): Any? {
        // Returns null when the header has no entry in listDataChild; an out-of-range group
        // position throws.
        return listDataChild[listDataHeader[groupPosition]]?.get(childPosition)
    }

    /**
     * Returns total number of child.
     *
     * @param groupPosition - Group position.
     * @return total number of child.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        // An empty map yields one child, the no-results row; otherwise every header must have an
        // entry in listDataChild, or the !! throws.
        if (listDataChild.size == 0) {
            return 1
        } else {
            // Example: a header mapped to three rows gives a count of 3.
            return listDataChild[listDataHeader[groupPosition]]?.size!!
        }
    }

    /**
     * return the item view type based on the item condition
     *
     * @param groupPosition - group item position
     * @return view type
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        // This check must agree with getGroupCount so the single placeholder group gets the
        // no-results layout.
        return if (listDataHeader.size == 0) {
            R.layout.list_item_no_results
        } else {
            R.layout.list_item_group_helpview_button
        }
    }

    /**
     * return the item view type based on the item condition
     *
     * @param groupPosition - group item position
     * @param childPosition - group item position
     * @return view type
     */
    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        // Group 0 gets check-mark rows and group 1 gets editable setting rows.
        if (listDataChild.size == 0) {
            return R.layout.list_item_no_results
        } else if (groupPosition == 0) {
            return R.layout.list_item_right_image
        } else if (groupPosition == 1) {
            return R.layout.list_item_child_textview
        }
        // Groups beyond index 1 get no layout id.
        return 0
    }

    /**
     * bind the views based on the item condition
     *
     * @param holder        view holder
     * @param groupPosition group item position
     */
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        // Picks the holder type by the same empty test used in getGroupItemViewType, so the cast
        // below matches what onCreateViewHolder built.
        if (listDataHeader.size == 0) {
            showNoInfoView(holder)
        } else {
            val groupButtonHelpViewHolder = holder as AgSenseViewHolders.GroupButtonHelpViewHolder
            if (listDataHeader.size == 0) {
                groupButtonHelpViewHolder.itemView.visibility = View.GONE
            } else {
                // The group's button is always hidden here; only the title is shown.
                groupButtonHelpViewHolder.imageButton.visibility = View.GONE
                groupButtonHelpViewHolder.textLabel.text = listDataHeader[groupPosition]
            }
        }
    }

    /**
     * bind the views based on the item condition
     *
     * @param holder        view holder
     * @param groupPosition group item position
     * @param childPosition child item position
     */
    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        // Mirrors getChildItemViewType so each branch casts to the holder built for that view
        // type.
        if (listDataChild.size == 0) {
            showNoInfoView(holder)
        } else if (groupPosition == 0) {
            val detailTextViewImageHolder = holder as AgSenseViewHolders.DetailTextViewImageHolder
            // Check rows show only the main label, hiding the detail line.
            detailTextViewImageHolder.textLabel.visibility = View.VISIBLE
            detailTextViewImageHolder.detailTextLabel.visibility = View.GONE
            detailTextViewImageHolder.imageView.setImageDrawable(thisActivity.resources
                    .getDrawable(R.drawable.check))
            // Row layout is [label, value]; the value is compared with the activity's current
            // filter.
            val headerDetails = listDataChild[listDataHeader[groupPosition]]!![childPosition]
            detailTextViewImageHolder.textLabel.text = headerDetails[0].trim()
            // Example: a row whose value is "3" shows the check only while
            // selectedFilter.toString() is "3". INVISIBLE keeps the image's space so labels stay
            // aligned.
            if (headerDetails[1] == thisActivity.selectedFilter
                            .toString()) {
                detailTextViewImageHolder.imageView.visibility = View.VISIBLE
            } else {
                detailTextViewImageHolder.imageView.visibility = View.INVISIBLE
            }
            detailTextViewImageHolder.itemView.setOnClickListener {
                // Reports the row's value with no option type.
                onItemClickListener.onItemInputOptionsClick(groupPosition, childPosition, headerDetails[1], null)
                // Rebinds every row so the check mark is recomputed against the activity's
                // selectedFilter for all choices.
                notifyDataSetChanged()
            }
        } else if (groupPosition == 1) {
            val commonChildTextViewHolder = holder as AgSenseViewHolders.CommonChildTextViewHolder
            // Group 1 rows are [name, value, field type]; the field type string is matched against
            // the three mainconfigSettingFiledType names below.
            val headerDetails = listDataChild[listDataHeader[groupPosition]]!![childPosition]
            commonChildTextViewHolder.textName.text = headerDetails[0].trim()
            // Clears text a recycled holder may still hold from another row before this row is set
            // up.
            commonChildTextViewHolder.textValue.setText("")
            when {
                // Label rows show the current value as the label's hint and open an option chooser
                // when the label is tapped.
                headerDetails[2].trim() == RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(thisActivity) -> {
                    commonChildTextViewHolder.textFieldsLayout.visibility = View.VISIBLE
                    commonChildTextViewHolder.btnSetCentreCorner.visibility = View.GONE
                    commonChildTextViewHolder.textValue.visibility = View.GONE
                    commonChildTextViewHolder.textLabel.visibility = View.VISIBLE
                    commonChildTextViewHolder.resolveMismatchLayout.visibility = View.VISIBLE
                    commonChildTextViewHolder.toggleValue.visibility = View.GONE
                    // The value is shown only as a hint, not as text.
                    commonChildTextViewHolder.textLabel.hint = headerDetails[1].trim()
                }
                // Text rows show an edit box whose text starts empty; the current value appears as
                // its hint.
                headerDetails[2].trim() == RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity) -> {
                    commonChildTextViewHolder.textFieldsLayout.visibility = View.VISIBLE
                    commonChildTextViewHolder.btnSetCentreCorner.visibility = View.GONE
                    commonChildTextViewHolder.textValue.visibility = View.VISIBLE
                    commonChildTextViewHolder.textLabel.visibility = View.GONE
                    commonChildTextViewHolder.resolveMismatchLayout.visibility = View.GONE
                    commonChildTextViewHolder.toggleValue.visibility = View.GONE
                    // An empty value shows the required-field hint instead.
                    if (headerDetails[1].isEmpty()) commonChildTextViewHolder.textValue.hint = thisActivity.resources.getString(R.string.required_title)
                    else {
                        commonChildTextViewHolder.textValue.hint = Editable.Factory.getInstance().newEditable(headerDetails[1].trim())
                    }
                    // Restores the inflated input type and filters, because a recycled holder may
                    // keep the probe-id length limit or numeric type set for another row.
                    defaultValueInputType?.let { commonChildTextViewHolder.textValue.inputType = it }
                    defaultValueFilters?.let { commonChildTextViewHolder.textValue.filters = it }
                    // Row-specific input rules follow, matched by the exact trimmed row name.
                    if (commonChildTextViewHolder.textName.text.trim() == thisActivity.getString(R.string.probe_id_title)) {
                        // Probe ID: at most 9 characters on a number keyboard.
                        commonChildTextViewHolder.textValue.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(9))
                        commonChildTextViewHolder.textValue.inputType = InputType.TYPE_CLASS_NUMBER
                    } else if (commonChildTextViewHolder.textName.text.trim() == thisActivity.getString(R.string.s_text) + "1" ||
                            commonChildTextViewHolder.textName.text.trim() == thisActivity.getString(R.string.s_text) + "2" ||
                            commonChildTextViewHolder.textName.text.trim() == thisActivity.getString(R.string.s_text) + "3" ||
                            commonChildTextViewHolder.textName.text.trim() == thisActivity.getString(R.string.s_text) + "4" ||
                            commonChildTextViewHolder.textName.text.trim() == thisActivity.getString(R.string.s_text) + "5" ||
                            commonChildTextViewHolder.textName.text.trim() == thisActivity.getString(R.string.s_text) + "6" ||
                            commonChildTextViewHolder.textName.text.trim() == thisActivity.getString(R.string.s_text) + "7" ||
                            commonChildTextViewHolder.textName.text.trim() == thisActivity.getString(R.string.s_text) + "8" ||
                            commonChildTextViewHolder.textName.text.trim() == thisActivity.getString(R.string.s_text) + "9" ||
                            commonChildTextViewHolder.textName.text.trim() == thisActivity.getString(R.string.s_text) + "10" ||
                            commonChildTextViewHolder.textName.text.trim() == thisActivity.getString(R.string.s_text) + "11" ||
                            commonChildTextViewHolder.textName.text.trim() == thisActivity.getString(R.string.s_text) + "12" ||
                            commonChildTextViewHolder.textName.text.trim() == thisActivity.getString(R.string.full_line_for_graph_title) ||
                            commonChildTextViewHolder.textName.text.trim() == thisActivity.getString(R.string.refill_line_for_graph_title) ||
                            commonChildTextViewHolder.textName.text.trim() == thisActivity.getString(R.string.stress_line_for_graph_title)) {
                        // The numbered s_text rows and the three graph line rows accept signed
                        // decimal numbers.
                        commonChildTextViewHolder.textValue.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER
                    }
                }
                // Toggle rows show only the switch.
                headerDetails[2].trim() == RenraRenApplication.mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(thisActivity) -> {
                    commonChildTextViewHolder.textFieldsLayout.visibility = View.VISIBLE
                    commonChildTextViewHolder.btnSetCentreCorner.visibility = View.GONE
                    commonChildTextViewHolder.textValue.visibility = View.GONE
                    commonChildTextViewHolder.textLabel.visibility = View.GONE
                    commonChildTextViewHolder.resolveMismatchLayout.visibility = View.GONE
                    commonChildTextViewHolder.toggleValue.visibility = View.VISIBLE
                    // The switch is on only when the stored value equals the true_title string;
                    // any other value leaves it off.
                    commonChildTextViewHolder.toggleValue.isChecked = headerDetails[1].trim() == thisActivity.getString(R.string.true_title)
                }
            }
            // Reports an entry only on the Done action with non-empty text, and only for the rows
            // named in the check below.
            commonChildTextViewHolder.textValue.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE && commonChildTextViewHolder.textValue.text.toString().isNotEmpty()) {

                        // Drops focus from the field before the value is reported.
                        commonChildTextViewHolder.textValue.clearFocus()
                    // Uses startsWith, not the exact match used at bind time, so a name such as
                    // s_text + "10" also passes the s_text + "1" test.
                    if (commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.probe_id_title)) ||
                            commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.s_text) + "1") ||
                            commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.s_text) + "2") ||
                            commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.s_text) + "3") ||
                            commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.s_text) + "4") ||
                            commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.s_text) + "5") ||
                            commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.s_text) + "6") ||
                            commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.s_text) + "7") ||
                            commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.s_text) + "8") ||
                            commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.s_text) + "9") ||
                            commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.s_text) + "10") ||
                            commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.s_text) + "11") ||
                            commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.s_text) + "12") ||
                            commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.full_line_for_graph_title)) ||
                            commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.refill_line_for_graph_title)) ||
                            commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.stress_line_for_graph_title)))
                        // Sends the typed text with no option type.
                        onItemClickCall(groupPosition, childPosition, commonChildTextViewHolder.textValue.text.toString(), null)

                }
                // Returning false leaves the Done action unconsumed, so the editor's default
                // handling still runs.
                false
            }

            // Label taps send the row's name plus the option type matched by name prefix; names
            // matching none of the three prefixes do nothing.
            commonChildTextViewHolder.textLabel.setOnClickListener {
                     if (commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.soil_type_title)))
                        onItemClickCall(groupPosition, childPosition, commonChildTextViewHolder.textName.text.toString(), RenraRenApplication.soilProbOptionType.SOIL_TYPE)
                     else if (commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.probe_calibration_title)))
                        onItemClickCall(groupPosition, childPosition, commonChildTextViewHolder.textName.text.toString(), RenraRenApplication.soilProbOptionType.PROBE_CALIBRATION)
                     else if (commonChildTextViewHolder.textName.text.trim().startsWith(thisActivity.getString(R.string.full_refill_gauge_title)))
                        onItemClickCall(groupPosition, childPosition, commonChildTextViewHolder.textName.text.toString(), RenraRenApplication.soilProbOptionType.FULL_REFILL_GAUGE)
            }
        }
    }

    /**
     * show the no info view
     *
     * @param holder view holder
     */
    fun showNoInfoView(holder: RecyclerView.ViewHolder) {
        // The cast relies on the view-type methods returning the no-results layout whenever this
        // is called.
        val noResultHolder = holder as AgSenseViewHolders.NoResultHolder
        val noResultString = thisActivity.getString(R.string.no_info_title)
        // Wrap-content size with weight 1 and left gravity fixes the label's placement inside its
        // row.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        params.weight = 1f
        params.gravity = Gravity.LEFT
        noResultHolder.noResultsLabel.layoutParams = params
        noResultHolder.noResultsLabel.text = noResultString
    }


    /**
     * Get the group at specified group position
     *
     * @param groupPosition - Get the group at specified group position
     * @return - Get the group details
     */
    override    fun getGroup(groupPosition: Int): Any? {
        // Always null; rows are read through getChild and listDataHeader instead.
        return null
    }

    /**
     * Get the id based on the group position
     *
     * @param id - Get the id based on the group position
     * @return - Get the id based on the group position
     */
    override    fun getGroupId(id: Int): Long {
        // The group id is simply its position.
        return id.toLong()
    }

    /**
     * Get the id based on the group position and child position
     *
     * @param childPosition - Get the id based on the child position
     * @return - Get the id based on the child position
     */
    override    fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Uses only the child position, so children at the same index in different groups share an
        // id.
        return childPosition.toLong()
    }

    /**
     * create the view holder based on the item view type
     *
     * @param parent   - parent view
     * @param viewType - item view type
     * @return - returns to the view holder
     */
    override    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types here are layout resource ids, so the type is inflated as-is.
        @LayoutRes val layoutRes = viewType
        val layoutInflater = thisActivity.layoutInflater
        val view = layoutInflater.inflate(layoutRes, parent, false)
        // Any layout id not listed falls back to the group holder.
        return when (viewType) {
            R.layout.list_item_right_image -> AgSenseViewHolders.DetailTextViewImageHolder(view)
            R.layout.list_item_no_results -> AgSenseViewHolders.NoResultHolder(view)
            R.layout.list_item_group_helpview_button -> AgSenseViewHolders.GroupButtonHelpViewHolder(view)
            R.layout.list_item_child_textview -> AgSenseViewHolders.CommonChildTextViewHolder(view).also {
                // Records the edit field's inflated input type and filters from the first
                // child-text holder only, giving the bind step a default to restore.
                if (defaultValueInputType == null) {
                    defaultValueInputType = it.textValue.inputType
                    defaultValueFilters = it.textValue.filters
                }
            }
            else -> return AgSenseViewHolders.GroupButtonHelpViewHolder(view)
        }
    }

    /**
     * Single exit point for label taps and text entries.
     */
    fun onItemClickCall(groupPosition: Int, childPosition: Int, resValue: String, assignSoilProbeOptionType: RenraRenApplication.soilProbOptionType?) {
        onItemClickListener.onItemInputOptionsClick(groupPosition, childPosition, resValue, assignSoilProbeOptionType)

    }
}
