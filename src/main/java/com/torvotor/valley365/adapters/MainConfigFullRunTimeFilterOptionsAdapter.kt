/*
 * Shows one editable numeric row for each header string and reports each entered number back to a
 * listener. setGroups must supply the header list before the RecyclerView asks for a count,
 * because getGroupCount reads the lateinit list. Each bind parses its header into a name, a hint
 * and a field type. Only the edit text field type reveals the numeric input. Pressing Done sends
 * the parsed integer together with the row's group position.
 */
package com.torvotor.valley365.adapters

import android.text.Editable
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MainConfigFullRunTimeFilterOptionsActivity
import com.torvotor.valley365.listners.OnItemClickListener

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class MainConfigFullRunTimeFilterOptionsAdapter(var thisActivity: MainConfigFullRunTimeFilterOptionsActivity) : SectionedRecyclerViewAdapter() {

    /**
     * Header strings are parsed positionally, so each must yield at least three space-separated
     * tokens once cleaned.
     */
    lateinit var listDataHeader: ArrayList<String>

    fun setGroups(listDataHeader: ArrayList<String>) {
        this.listDataHeader = listDataHeader
    }

    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener
    /**
     * The listener is lateinit; it must be set before the user presses Done, or the callback
     * throws.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }

    override fun getGroupCount(): Int {
        return this.listDataHeader.size
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val viewHolder = holder as AgSenseViewHolders.CommonChildTextViewHolder

        // The header "[Speed, 50, X]" is cleaned to "Speed 50 X" and split into name "Speed", hint
        // "50" and type "X". With fewer than three tokens, list[2] throws. A name that contains a
        // space moves every later token along by one.
        var headerTitle = listDataHeader[groupPosition]

        // Strip list formatting and split into name, hint and field type
        headerTitle = headerTitle.replace("\\[".toRegex(), "")
        headerTitle = headerTitle.replace("]".toRegex(), "")
        headerTitle = headerTitle.replace(",".toRegex(), "")
        // Removes one double quote at the start and one at the end of the text.
        headerTitle = headerTitle.replace("""^"|"$""".toRegex(), "")

        val list = headerTitle.split( " ")

        viewHolder.textName.text = list[0].trim()

        // Only the edit text type changes visibility. Any other type leaves each view as the
        // inflated or recycled holder last had it.
        if (list[2].trim() == RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity)) {
            viewHolder.textFieldsLayout.visibility = View.VISIBLE

            viewHolder.btnSetCentreCorner.visibility = View.GONE
            viewHolder.textValue.visibility = View.VISIBLE
            viewHolder.textLabel.visibility = View.GONE
            viewHolder.resolveMismatchLayout.visibility = View.GONE
            viewHolder.toggleValue.visibility = View.GONE
            // The hint is the second token, so the field shows the header's value only as
            // placeholder text.
            viewHolder.textValue.hint = Editable.Factory.getInstance().newEditable(list[1].trim())
            viewHolder.textValue.inputType = InputType.TYPE_CLASS_NUMBER
        }

        // A new listener is set on each bind, replacing the one from the holder's earlier
        // position, so groupPosition always refers to the row now shown.
        viewHolder.textValue.setOnEditorActionListener(TextView.OnEditorActionListener {
            textView, action, keyEvent ->
            if (action == EditorInfo.IME_ACTION_DONE) {
                // Empty or non-numeric input gives null, so nothing is reported and the typed text
                // stays in the field.
                val enteredValue = viewHolder.textValue.text.toString().toIntOrNull()
                if (enteredValue != null) {
                    // TYPE_CLASS_NUMBER without the signed flag allows digits only. Values above
                    // 2147483647 do not parse and are not reported.
                    onItemClickListener.onItemInputOptionsClick(groupPosition, 0, null, enteredValue)
                    viewHolder.textValue.clearFocus()
                    viewHolder.textValue.setText("")
                }
            }
            // Returning false leaves the Done action to the default handling as well.
            false
        })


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
     * Rows have no children, so getChild and onBindChildViewHolder are never used for real data.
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
        // This layout id is also the viewType that onCreateViewHolder inflates.
        return R.layout.list_item_child_textview
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val itemView = thisActivity.layoutInflater
                .inflate(viewType, parent, false)

        return if (viewType == R.layout.list_item_child_textview) {
            AgSenseViewHolders.CommonChildTextViewHolder(itemView)
        } else {
            AgSenseViewHolders.CommonChildTextViewHolder(itemView)
        }
    }
}
