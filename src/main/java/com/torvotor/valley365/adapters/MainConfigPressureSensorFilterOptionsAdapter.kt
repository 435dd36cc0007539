/*
 * Adapter for a sectioned recycler list of pressure sensor filter options. Group 0 lists filters
 * to pick from and shows a check mark on the one that matches the activity's selectedFilter. Group
 * 1 lists settings rows, each shown either as a read-only label or as a numeric entry field. Data
 * comes in through setGroups as header titles plus a map from each title to its rows, and view
 * types are layout resource ids, so one value chooses both the layout and the holder class. Taps
 * and keyboard "done" actions go to the OnItemClickListener, which must be set before any row can
 * be used.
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
import com.torvotor.valley365.activities.MainConfigPressureSensorFilterOptionsActivity
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders.CommonChildTextViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.DetailTextViewImageHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupButtonHelpViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.NoResultHolder

class MainConfigPressureSensorFilterOptionsAdapter(var thisActivity: MainConfigPressureSensorFilterOptionsActivity) : SectionedRecyclerViewAdapter() {
    /**
     * The JVM setter is renamed so it does not clash with the explicit setOnItemClickListener
     * below, since both would compile to the same signature; both assign this one field.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }

    var listDataHeader: ArrayList<String> = ArrayList<String>()
    /**
     * Each header title maps to its rows, and each row is a list of strings read by position:
     * index 0 is the display text, index 1 a filter id or hint, and index 2 the field type for
     * group 1.
     */
    var listDataChild: HashMap<String, ArrayList<ArrayList<String>>> = HashMap<String, ArrayList<ArrayList<String>>>()

    /**
     * Only the references are replaced and no notify call is made, so the list shows the new data
     * the next time it is refreshed.
     */
    fun setGroups(listDataHeader: ArrayList<String>, listDataChild: HashMap<String, ArrayList<ArrayList<String>>>) {
        this.listDataHeader = listDataHeader
        this.listDataChild = listDataChild
    }

    /**
     * An empty header list still reports one group, so the no-results row has a place to appear.
     */
    override fun getGroupCount(): Int {
        if (listDataHeader.size > 0)
            return listDataHeader.size
        return 1
    }

    /**
     * When the map is empty, one placeholder child is reported. Otherwise every header title must
     * have an entry in the map, because a missing title gives a null size and the !! throws.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        if (listDataChild.size == 0)
            return 1
        return listDataChild.get(listDataHeader[groupPosition])?.size!!
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return listDataChild.get(listDataHeader[groupPosition])?.get(childPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * The returned layout id is the view type, and onCreateViewHolder inflates it directly.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        if (listDataHeader.size == 0)
            return R.layout.list_item_no_results
        return R.layout.list_item_group_helpview_button
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        if (listDataChild.size == 0)
            return R.layout.list_item_no_results
        if (groupPosition == 0)
            return R.layout.list_item_right_image
        else if (groupPosition == 1)
            return R.layout.list_item_child_textview;
        return 0;
    }


    /**
     * The view type is a layout resource id, so it is inflated as it is; any id not listed falls
     * back to the group holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = thisActivity.getLayoutInflater()
        val view = inflater.inflate(viewType, parent, false)

        val holder: RecyclerView.ViewHolder
        when (viewType) {
            R.layout.list_item_group_helpview_button ->
                holder = GroupButtonHelpViewHolder(view)

            R.layout.list_item_no_results ->
                holder = NoResultHolder(view)

            R.layout.list_item_right_image ->
                holder = DetailTextViewImageHolder(view)

            R.layout.list_item_child_textview ->
                holder = CommonChildTextViewHolder(view)

            else ->
                holder = GroupButtonHelpViewHolder(view)
        }
        return holder
    }

    /**
     * The cast holds only for holders built from list_item_no_results, which the view-type methods
     * return exactly when the matching data is empty.
     */
    fun showNoInfoView(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as NoResultHolder
        val noInfoTitle = thisActivity.getString(R.string.no_info_title)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.weight = 1.0f
        params.gravity = Gravity.LEFT
        viewHolder.noResultsLabel.layoutParams = params
        viewHolder.noResultsLabel.text = noInfoTitle
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        if (listDataHeader?.size == 0) {
            showNoInfoView(holder)
        } else {
            val groupButtonViewHolder = holder as GroupButtonHelpViewHolder

            if (listDataHeader.size == 0) {
                groupButtonViewHolder.itemView.visibility = View.GONE
            } else {
                groupButtonViewHolder.imageButton.visibility = View.GONE
                groupButtonViewHolder.textLabel.setText(listDataHeader[groupPosition])

            }
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        if (listDataChild.size == 0)
            showNoInfoView(holder)
        else {
            // A filter row shows index 0 trimmed and compares index 1 as a string with
            // selectedFilter. For example, the row ["Daily ", "2"] with selectedFilter 2 shows
            // "Daily" with the check visible.
            if (groupPosition == 0) {
                val viewHolder = holder as DetailTextViewImageHolder
                viewHolder.textLabel.visibility = View.VISIBLE
                viewHolder.detailTextLabel.visibility = View.GONE
                // The check drawable is set on every bind, and only its visibility changes from
                // row to row.
                viewHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
                val message = listDataChild[listDataHeader[groupPosition]]?.get(childPosition)
                viewHolder.textLabel.text = message?.get(0)!!.trim()
                if (message.get(1).toString().equals(thisActivity.selectedFilter.toString()))
                    viewHolder.imageView.visibility = View.VISIBLE
                else
                    viewHolder.imageView.visibility = View.INVISIBLE

                // A tap reports the row's filter id. Then every row is rebound, so each check mark
                // is worked out again from selectedFilter.
                viewHolder.itemView.setOnClickListener { v ->
                    onItemClickCall(childPosition, message.get(1).toString())
                    notifyDataSetChanged()
                }
            } else if (groupPosition == 1) {
                val viewHolder = holder as CommonChildTextViewHolder
                val message = listDataChild[listDataHeader[groupPosition]]?.get(childPosition)
                viewHolder.textName.text = message?.get(0)!!.trim()
                // Index 2 is compared with the localized field-type strings. A TEXTVIEW row shows
                // a label that uses index 1 as its hint, and an EDITTEXT row shows an entry field
                // instead. Rows that match neither keep whatever visibility the recycled holder
                // had.
                if (message.get(2).trim().equals(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(thisActivity))) {
                    viewHolder.textFieldsLayout.visibility = View.VISIBLE
                    viewHolder.btnSetCentreCorner.visibility = View.GONE
                    viewHolder.textValue.visibility = View.GONE
                    viewHolder.textLabel.visibility = View.VISIBLE
                    viewHolder.resolveMismatchLayout.visibility = View.VISIBLE
                    viewHolder.toggleValue.visibility = View.GONE
                    viewHolder.textLabel.setHint(message[1].trim())
                } else if (message.get(2).trim().equals(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity))) {
                    viewHolder.textFieldsLayout.visibility = View.VISIBLE
                    viewHolder.btnSetCentreCorner.visibility = View.GONE
                    viewHolder.textValue.visibility = View.VISIBLE
                    viewHolder.textLabel.visibility = View.GONE
                    viewHolder.resolveMismatchLayout.visibility = View.GONE
                    viewHolder.toggleValue.visibility = View.GONE
                    viewHolder.textValue.hint = Editable.Factory.getInstance().newEditable(message[1].trim())
                    // The decimal number keyboard is set only for rows titled with the low or high
                    // pressure strings. Other entry rows keep the input type of the recycled view.
                    if (viewHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_low_title))) {
                        viewHolder.textValue.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    } else if (viewHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_high_title))) {
                        viewHolder.textValue.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    }
                }
                // On "done", pass the entered pressure limit to the listener and reset the field
                viewHolder.textValue.setOnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Empty input does nothing. Non-empty text on the low or high pressure row
                        // is passed on as raw text with its childPosition, and any row with
                        // non-empty text then loses focus and is cleared.
                        if (viewHolder.textValue.text.toString().length > 0) {
                            if (viewHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_low_title))) {
                                if (viewHolder.textValue.text.toString().length == 0) {
                                    thisActivity.plvalue = thisActivity.plvalue
                                    notifyDataSetChanged()
                                } else {
                                    onItemNameClick(childPosition, viewHolder.textValue.text.toString())
                                }
                            } else if (viewHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_high_title))) {
                                if (viewHolder.textValue.text.toString().length == 0) {
                                    thisActivity.phvalue = thisActivity.phvalue
                                    notifyDataSetChanged()
                                } else {
                                    onItemNameClick(childPosition, viewHolder.textValue.text.toString())
                                }
                            }

                            viewHolder.textValue.clearFocus()
                            // Clearing the text brings the index 1 hint back into view until the
                            // next bind.
                            viewHolder.textValue.setText("")
                        }
                    }
                    // Returning false leaves the action unconsumed, so the default handling for
                    // the editor action still runs.
                    false
                }
            }
        }
    }

    /**
     * Both forwarders use the lateinit listener, so calling them before a listener is assigned
     * throws UninitializedPropertyAccessException.
     */
    fun onItemClickCall(childPosition: Int, assignRelayCommandType: String) {
        onItemClickListener.onItemClick(childPosition, assignRelayCommandType)
    }

    fun onItemNameClick(childPosition: Int, resName: String) {
        onItemClickListener.onItemNameClick(childPosition, resName)
    }

    /**
     * onItemClick receives the filter id of a tapped group 0 row, and onItemNameClick receives the
     * text entered in a group 1 pressure field.
     */
    interface OnItemClickListener {
        fun onItemClick(childPosition: Int, assignRelayCommandType: String)
        fun onItemNameClick(childPosition: Int, resName: String)
    }
}
