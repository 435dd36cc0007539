/*
 * Drives a one-section options list for a unit group inside GroupOptionsActivity: a header row,
 * then two or three tappable rows, with the third shown only when the group can send commands. The
 * activity assigns thisUnitGroup, and every row reads its name or canSendCommands() from it at
 * bind time. Tapping the name row opens a rename dialog that writes the new name into that same
 * UnitGroup object, starts a send on a background thread and refreshes the list. The other rows
 * hand control back to the activity.
 */
package net.renraren.wagnetmobile.adapters

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.GroupOptionsActivity
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders.DetailTextViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupButtonViewHolder

class GroupOptionsAdapter(var thisActivity: GroupOptionsActivity) : SectionedRecyclerViewAdapter() {

    /**
     * Starts as an empty anonymous UnitGroup until the activity assigns the group to edit, so
     * counting and binding still work before then.
     */
    var thisUnitGroup: UnitGroup = object : UnitGroup() {}

    /**
     * Reuses the shared single-input dialog layout by repurposing its labels: the top label
     * carries the message, the group-name label is hidden and the extra label is cleared.
     */
    fun showEditNameAlert() {
        val builder = AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style)
        val inflater = thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_one_text_input, null)
        builder.setTitle(this.thisActivity.getString(R.string.edit_group_name_title))

        val pressureLabel = dialogView.findViewById<View>(R.id.pressureLabel) as TextView
        val groupNameLabel = dialogView.findViewById<View>(R.id.textView10) as TextView
        val nameInput = dialogView.findViewById<View>(R.id.editText1) as EditText
        val emptyLabel = dialogView.findViewById<View>(R.id.textVie12) as TextView

        pressureLabel.text = this.thisActivity.getString(R.string.edit_group_name_message)
        groupNameLabel.text = this.thisActivity.getString(R.string.group_name_title)
        // The current name is shown as a hint rather than as text, so the field opens empty.
        nameInput.hint = thisUnitGroup.name
        emptyLabel.text = ""

        groupNameLabel.visibility = View.GONE

        nameInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        // A blank field keeps the old name because the hint is saved instead. For example, blank
        // input with the hint "North" saves "North". The name is set locally before the send
        // thread starts, and notifyDataSetChanged redraws row 0 at once without waiting for the
        // send to finish.
        builder.setPositiveButton(this.thisActivity.getString(R.string.save)) { _, _ ->
            val nameText = if (nameInput.text.toString() != "") nameInput.text.toString() else nameInput.hint.toString()
            thisUnitGroup.name = nameText
            val sendGroupNameTask = RenraRenApplication.SendGroupNameTask(thisUnitGroup)
            Thread(sendGroupNameTask).start()
            this.notifyDataSetChanged()
        }

        builder.setNegativeButton(this.thisActivity.getString(R.string.cancel)) { _, _ ->
        }

        builder.setView(dialogView)
        builder.create().show()
    }


    /**
     * There is only one section, so groupPosition is always 0 in the callbacks below.
     */
    override fun getGroupCount(): Int {
        return 1
    }

    /**
     * There are three rows (name, map, commands) when the group can send commands, and two
     * otherwise. Branch 2 in onBindChildViewHolder is reached only in the first case.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return if (thisUnitGroup.canSendCommands()) {
            3
        } else
        { 2 }
    }

    /**
     * Rows are built straight from thisUnitGroup and activity strings, so no backing items exist.
     */
    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * View types are layout ids, which lets onCreateViewHolder inflate the type value directly.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_group_view_button
    }
    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.list_item_two_labels
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflatedView = this.thisActivity.layoutInflater.inflate(viewType, parent, false)

        when (viewType) {
            R.layout.list_item_group_view_button -> {
                   return GroupButtonViewHolder(inflatedView)
            }


            R.layout.list_item_two_labels -> {
                return DetailTextViewHolder(inflatedView)
            }

            else -> {
                // Any other type falls back to the two-label holder.
                return DetailTextViewHolder(inflatedView)
            }
        }
    }

    //Setup View
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        val groupHolder: GroupButtonViewHolder = holder as GroupButtonViewHolder
        groupHolder.textLabel.text = thisActivity.getString(R.string.group_options_title)
        groupHolder.imageButton.visibility = View.GONE
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        val childHolder = holder as DetailTextViewHolder
        // The detail text is cleared first because holders are recycled. Only row 0 sets this
        // text, so other rows would otherwise show a stale name.
        childHolder.detailTextLabel.text = ""
        when (childPosition) {
            0 -> {
                childHolder.textLabel.text = thisActivity.getString(R.string.group_name_title)
                childHolder.detailTextLabel.text = thisUnitGroup.name
                // Listeners are reassigned on every bind, so a recycled holder runs the action for
                // the row it now shows.
                childHolder.itemView.setOnClickListener {
                    showEditNameAlert()
                }
            }
            1 -> {
                childHolder.textLabel.text = thisActivity.getString(R.string.view_group_map_title)
                childHolder.itemView.setOnClickListener {
                    thisActivity.finishWithResult(true)
                }
            }
            2 -> {
                childHolder.textLabel.text = thisActivity.getString(R.string.group_commands_title)
                childHolder.itemView.setOnClickListener {
                    thisActivity.presentTimedCmdsActivity()
                }
            }
        }
    }
}
