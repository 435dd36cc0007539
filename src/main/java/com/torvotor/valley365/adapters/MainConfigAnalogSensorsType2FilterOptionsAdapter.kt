/*
 * Drives a sectioned RecyclerView whose group headers are plain text and whose child rows come in
 * two kinds: group 0 rows are options, with a check image on the one whose value matches the
 * activity's selectedFilter, and group 1 rows are setting fields shown either as a read-only label
 * or as an editable text box. Data arrives through setGroups; the base adapter then asks the count
 * and view-type methods, inflates through onCreateViewHolder and fills rows in the bind methods.
 * Empty data turns into a single no-results row. Option taps and the Done key on the name field go
 * to OnItemClickListener, which must be set before either happens.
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

import com.torvotor.valley365.activities.MainConfigAnalogSensorsType2FilterOptionsActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class MainConfigAnalogSensorsType2FilterOptionsAdapter(
        var thisActivity: MainConfigAnalogSensorsType2FilterOptionsActivity
): SectionedRecyclerViewAdapter() {

    var listDataHeader: ArrayList<String> = arrayListOf()
    /**
     * Each child is a list of strings: index 0 is the shown label, index 1 the option value or
     * field hint, and index 2 (read only for group 1) the field type.
     */
    var listDataChild: HashMap<String, ArrayList<ArrayList<String>>>  = hashMapOf()
    /**
     * The property setter is renamed so it does not clash on the JVM with the explicit
     * setOnItemClickListener function, which has the same signature.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }


    /**
     * Only stores the references and does not notify, so the caller must refresh the list
     * afterwards; later changes the caller makes to these collections show up at the next bind.
     */
    fun setGroups(listDataHeader : ArrayList<String>, listDataChild : HashMap<String, ArrayList<ArrayList<String>>>) {
        this.listDataHeader = listDataHeader
        this.listDataChild = listDataChild
    }

    override fun getGroup(groupPosition: Int): Any? = null

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChild(groupPosition: Int, childPosition: Int): Any? = listDataChild[listDataHeader[groupPosition]]?.get(childPosition)

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    /**
     * With no headers one group is still reported so the no-results row can be drawn.
     */
    override fun getGroupCount(): Int = if (listDataHeader.size > 0) listDataHeader.size else 1

    override fun getChildrenCount(groupPosition: Int): Int {
        if (listDataChild.size == 0) {
            return 1
        }
        // Throws if a header has no entry in listDataChild, because of the !! on a missing key.
        return listDataChild[listDataHeader[groupPosition]]?.size!!
    }

    /**
     * View types are layout resource ids, so onCreateViewHolder can inflate the type it is given
     * directly.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return if (listDataHeader.size == 0) R.layout.list_item_no_results else R.layout.list_item_group_helpview_button
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        if (listDataChild.size == 0) {
            return R.layout.list_item_no_results
        }
        // Only groups 0 and 1 have child row layouts.
        return when (groupPosition) {
            0 -> R.layout.list_item_right_image
            1 -> R.layout.list_item_child_textview
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val li = thisActivity.layoutInflater
        val v = li.inflate(viewType, parent, false)
        // Maps the inflated layout to its holder class; the bind methods cast to the same classes
        // and rely on this pairing.
        return when (viewType) {
            R.layout.list_item_group_helpview_button -> AgSenseViewHolders.GroupButtonHelpViewHolder(v)
            R.layout.list_item_right_image -> AgSenseViewHolders.DetailTextViewImageHolder(v)
            R.layout.list_item_no_results -> AgSenseViewHolders.NoResultHolder(v)
            R.layout.list_item_child_textview -> AgSenseViewHolders.CommonChildTextViewHolder(v)
            else -> AgSenseViewHolders.GroupButtonHelpViewHolder(v)
        }
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        // Checks the same condition as getGroupItemViewType, so the holder here is the
        // NoResultHolder that showNoInfoView expects.
        if (listDataHeader.size == 0) {
            showNoInfoView(holder)
            return
        }
        holder as AgSenseViewHolders.GroupButtonHelpViewHolder
        if (listDataHeader.size == 0) {
            holder.itemView.visibility = View.GONE
        } else {
            // Headers in this screen show only their title, with the help button hidden.
            holder.imageButton.visibility = View.GONE
            holder.textLabel.text = listDataHeader[groupPosition]
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        // Checks the same condition as getChildItemViewType, so the holder here is a
        // NoResultHolder.
        if (listDataChild.size == 0) {
            showNoInfoView(holder)
            return
        }

        if (groupPosition == 0) {

            holder as AgSenseViewHolders.DetailTextViewImageHolder

            holder.textLabel.visibility = View.VISIBLE
            holder.detailTextLabel.visibility = View.GONE
            holder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
            val mGroup = listDataChild[listDataHeader[groupPosition]]
            val mChildInfo = mGroup!![childPosition]
            with(holder.textLabel) {
                text = mChildInfo[0].trim()
                // Both sides are compared as strings; for child ["Low", "2"] and selectedFilter 2
                // the check is visible. INVISIBLE keeps the image's space so labels stay aligned
                // across rows.
                if (mChildInfo[1].toString() == thisActivity.selectedFilter.toString()) {
                    holder.imageView.visibility = View.VISIBLE
                } else {
                    holder.imageView.visibility = View.INVISIBLE
                }
            }
            // The listener gets the option's value string, and the full rebind that follows
            // redraws every check mark against selectedFilter as it stands after the listener
            // returns.
            holder.itemView.setOnClickListener {
                onItemClickCall(childPosition, mChildInfo[1].toString())
                notifyDataSetChanged()
            }

        } else if (groupPosition == 1) {
            holder as AgSenseViewHolders.CommonChildTextViewHolder
            val mGroup = listDataChild[listDataHeader[groupPosition]]
            val mChildInfo = mGroup!![childPosition]

            holder.textName.apply {
                text = mChildInfo[0].trim()
            }

            // Index 2 picks the field style; a text-view field shows index 1 as the hint of a
            // read-only label.
            if (mChildInfo[2].trim() == RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(thisActivity)) {
                holder.textFieldsLayout.visibility = View.VISIBLE
                holder.btnSetCentreCorner.visibility = View.GONE
                holder.textValue.visibility = View.GONE
                holder.textLabel.visibility = View.VISIBLE
                holder.resolveMismatchLayout.visibility = View.VISIBLE
                holder.toggleValue.visibility = View.GONE
                holder.textLabel.apply {
                    hint = mChildInfo[1].trim()
                }
            } else if (mChildInfo[2].trim() == RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity)) {
                holder.textFieldsLayout.visibility = View.VISIBLE
                holder.btnSetCentreCorner.visibility = View.GONE
                holder.textValue.visibility = View.VISIBLE
                holder.textLabel.visibility = View.GONE
                holder.resolveMismatchLayout.visibility = View.GONE
                holder.toggleValue.visibility = View.GONE
                holder.textValue.apply {
                    hint = Editable.Factory.getInstance().newEditable(mChildInfo[1].trim())
                }

                // Only the name row gets this input type; the visible-password variation turns off
                // suggestions and autocorrect while the typed text stays readable.
                if (holder.textName.text.trim() == thisActivity.getString(R.string.name_title)) {
                    holder.textValue.apply {
                        inputType = InputType.TYPE_CLASS_TEXT or
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    }
                }
            }

            // The listener is set again on every bind, which replaces the one left by the row that
            // last used this recycled holder. It acts only on Done in the name row.
            holder.textValue.setOnEditorActionListener { v, actionId, event ->
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        holder.textValue.clearFocus()
                        if (holder.textName.text.trim() == thisActivity.getString(R.string.name_title)) {
                            if (holder.textValue.text.toString().isEmpty()) {
                                // Submitting an empty box falls back to sensorTempName.
                                thisActivity.sensorName = thisActivity.sensorTempName
                            } else {
                                thisActivity.sensorName = holder.textValue.text.toString()
                            }
                            // Throws if sensorName is still null here, for example when the box
                            // was empty and sensorTempName is null.
                            onItemNameClick(childPosition, thisActivity.sensorName!!)
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the IME's default handling still
                // runs.
                false
            }
        }
    }

    fun showNoInfoView(holder: RecyclerView.ViewHolder) {
        // The cast fails for any holder other than NoResultHolder, so callers may only pass rows
        // whose view type is list_item_no_results.
        val no_info = holder as AgSenseViewHolders.NoResultHolder
        val strLabel = thisActivity.getString(R.string.no_info_title)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Weight 1 with WRAP_CONTENT lets the label take the row's remaining width inside its
        // LinearLayout parent.
        layoutParams.weight = 1.0f
        layoutParams.gravity = Gravity.LEFT
        no_info.noResultsLabel.layoutParams = layoutParams
        no_info.noResultsLabel.text = strLabel
    }

    interface OnItemClickListener {
        fun onItemClick(childPosition: Int, assignRelayCommandType: String)
        fun onItemNameClick(childPosition: Int, resName: String)
    }

    /**
     * Throws UninitializedPropertyAccessException if no listener was ever set, because the
     * property is lateinit.
     */
    fun onItemClickCall(childPosition: Int, assignRelayCommandType: String) {
        onItemClickListener.onItemClick(childPosition, assignRelayCommandType)
    }

    fun onItemNameClick(childPosition: Int, resName: String) {
        onItemClickListener.onItemNameClick(childPosition, resName)
    }

}
