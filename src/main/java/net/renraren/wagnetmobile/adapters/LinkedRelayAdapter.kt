/*
 * Shows a pivot controller's linked crop links as sections: each has a header with a jump arrow,
 * and rows of relay widgets with three-way command selections underneath. setUnit filters the
 * unit's crop-link maps into linkedCLs and works out the command permission. The sectioned-adapter
 * overrides then read linkedCLs for counts, view types and binding. On tablets each child row
 * holds two relays; on phones it holds one. Button taps change the bound Relay's commandType in
 * place and raise shouldSendCommand, while the header arrow switches the application's current
 * unit and closes the activity.
 */
package net.renraren.wagnetmobile.adapters

import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.ceil

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.LinkedRelayActivity
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Relay
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GenericDoubleWidgetViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GenericSelectionWidgetViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupButtonViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupUnderlinedButton2ViewHolder
import net.renraren.wagnetmobile.views.widget_views.GenericSelectionWidgetView

class LinkedRelayAdapter(thisActivity: LinkedRelayActivity) : SectionedRecyclerViewAdapter() {
    var tempUnit: PivotController = object : PivotController() {}
    /**
     * Set in setUnit from the unit's remote pump command ability; decides whether relay buttons
     * are active or dimmed.
     */
    var selectedPermission = false
    /**
     * Only ever set to true in this class, by a relay button tap.
     */
    var shouldSendCommand = false
    var thisActivity: LinkedRelayActivity = thisActivity
    /**
     * Each entry is a crop link's info map with "cropLinkSerial" and the filtered "relays" added
     * by setupLinkedCLsArray.
     */
    var linkedCLs: ArrayList<HashMap<String, Any>> = object : ArrayList<HashMap<String, Any>>() {}

    fun setUnit(unit: PivotController) {
        tempUnit = unit
        // The list is rebuilt before the permission check, and nothing here notifies the view, so
        // the caller refreshes the list.
        setupLinkedCLsArray()
        selectedPermission = tempUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kRemotePumpCmdAbility), null)
    }

    // Keeps only crop links that have at least one enabled relay, storing the serial and the filtered relays
    fun setupLinkedCLsArray(){
        // Cleared first so that calling setUnit again does not duplicate sections.
        linkedCLs.clear()
        if (tempUnit.linkedCLs != null) {
            for((cropLinkSerial, info) in tempUnit.linkedCLs) {
                // The cast does not copy, so the writes below also change the map held in
                // tempUnit.linkedCLs, replacing its relay list with the filtered one.
                val this_info = info as HashMap<String, Any>
                val this_relays: ArrayList<Relay> = this_info["relays"] as ArrayList<Relay> 
                // Example: relays [A disabled, B, C] give goodRelays [B, C]; a list that is empty
                // or fully disabled adds no section.
                if (this_relays.size > 0) {
                    var foundFlag = false
                    val goodRelays: ArrayList<Relay> = arrayListOf()
                    for (thisRelay: Relay in this_relays) {
                        if(!thisRelay.disabledFlag) {
                            foundFlag = true
                            goodRelays.add(thisRelay)
                        }
                    }
                    if (foundFlag) {
                        this_info["cropLinkSerial"] = cropLinkSerial
                        this_info["relays"] = goodRelays
                        linkedCLs.add(this_info)
                    }
                }
            }
        }
    }

    fun updateRelayWidget(widget_view: GenericSelectionWidgetView, thisRelay: Relay){
        // Momentary relays get two visible selections instead of three.
        if (thisRelay.momentaryFlag) widget_view.setVisibleSelections(2) else widget_view.setVisibleSelections(3)

        widget_view.titleLabel.text = thisRelay.alias
        val button1 = widget_view.selection1Button
        val button2 = widget_view.selection2Button
        val button3 = widget_view.selection3Button
        button1.text = RELAY_COMMAND_MANUAL.toString(thisActivity)
        button2.text = RELAY_COMMAND_AUTO_OFF.toString(thisActivity)
        button3.text = RELAY_COMMAND_FULL_AUTO.toString(thisActivity)
        // States are compared by identity; a commandType that is none of the three leaves the
        // button states unchanged here.
        when {
            thisRelay.commandType === RELAY_COMMAND_MANUAL -> {
                widget_view.setSelectionButtonState(button1, 1);
                widget_view.setSelectionButtonState(button2, 0);
                widget_view.setSelectionButtonState(button3, 0);
            }
            thisRelay.commandType === RELAY_COMMAND_AUTO_OFF -> {
                widget_view.setSelectionButtonState(button1, 0);
                widget_view.setSelectionButtonState(button2, 1);
                widget_view.setSelectionButtonState(button3, 0);
            }
            thisRelay.commandType === RELAY_COMMAND_FULL_AUTO -> {
                widget_view.setSelectionButtonState(button1, 0);
                widget_view.setSelectionButtonState(button2, 0);
                widget_view.setSelectionButtonState(button3, 1);
            }
        }

        // Listeners are cleared as well as dimmed because a recycled widget may still hold
        // listeners bound to another relay.
        if (!selectedPermission) {
            widget_view.setViewOpacity(button1, .5f);
            widget_view.setViewOpacity(button2, .5f);
            widget_view.setViewOpacity(button3, .5f);
            button1.setOnClickListener(null);
            button2.setOnClickListener(null);
            button3.setOnClickListener(null);
        } else {
            widget_view.setViewOpacity(button1, 1f);
            widget_view.setViewOpacity(button2, 1f);
            widget_view.setViewOpacity(button3, 1f);

            //Relay Button 1 controls
            button1.setOnClickListener {
                // The tap only changes the Relay object and the flag; no command is sent from this
                // adapter.
                thisRelay.commandType = RELAY_COMMAND_MANUAL
                shouldSendCommand = true
                widget_view.setSelectionButtonState(button1, 1)
                widget_view.setSelectionButtonState(button2, 0)
                widget_view.setSelectionButtonState(button3, 0)
            }

            button2.setOnClickListener {
                thisRelay.commandType = RELAY_COMMAND_AUTO_OFF
                shouldSendCommand = true
                widget_view.setSelectionButtonState(button1, 0)
                widget_view.setSelectionButtonState(button2, 1)
                widget_view.setSelectionButtonState(button3, 0)
            }

            button3.setOnClickListener {
                thisRelay.commandType = RELAY_COMMAND_FULL_AUTO
                shouldSendCommand = true
                widget_view.setSelectionButtonState(button1, 0)
                widget_view.setSelectionButtonState(button2, 0)
                widget_view.setSelectionButtonState(button3, 1)
            }
        }
    }

    override fun getGroupCount(): Int {
        return linkedCLs.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        val info: HashMap<String, Any> = linkedCLs[groupPosition]
        val relays: ArrayList<Relay> = info["relays"] as ArrayList<Relay>
        // Tablet rows pair relays; for example, 5 relays give ceil(2.5) = 3 rows, the last holding
        // one relay.
        return if (thisActivity.resources.getBoolean(R.bool.isTablet)) {
            ceil(relays.size / 2.0).toInt()
        } else relays.size
    }

    /**
     * Binding reads linkedCLs directly, so neither group nor child objects are exposed.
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

    /**
     * Child ids restart at 0 in every group, so they are unique only within a section.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * The view type is a layout resource id that onCreateViewHolder inflates directly.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return if (thisActivity.resources.getBoolean(R.bool.isTablet)) {
            R.layout.list_item_group_underlined_2_view_button
        } else {
            R.layout.list_item_group_view_button
        }
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return if (thisActivity.resources.getBoolean(R.bool.isTablet)) {
            R.layout.list_item_generic_double_widget
        } else {
            R.layout.list_item_generic_widget
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = thisActivity.layoutInflater
        val mainGroup = inflater.inflate(viewType, parent, false)
        // Any unexpected view type falls back to a single selection widget holder.
        return when (viewType) {
            R.layout.list_item_group_view_button -> GroupButtonViewHolder(mainGroup)
            R.layout.list_item_group_underlined_2_view_button -> GroupUnderlinedButton2ViewHolder(mainGroup)
            R.layout.list_item_generic_widget -> GenericSelectionWidgetViewHolder(mainGroup)
            R.layout.list_item_generic_double_widget -> GenericDoubleWidgetViewHolder(mainGroup)
            else -> GenericSelectionWidgetViewHolder(mainGroup)
        }
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        // The tablet holder is a GroupUnderlinedButton2ViewHolder, which is assigned here as a
        // GroupButtonViewHolder. Its left and center buttons are hidden, and it gets 8dp margins
        // converted to pixels (16px at density 2).
        val headerHolder: GroupButtonViewHolder = if(thisActivity.resources.getBoolean(R.bool.isTablet)) {
            val tempHolder: GroupUnderlinedButton2ViewHolder = holder as GroupUnderlinedButton2ViewHolder
            tempHolder.leftImageButton.visibility = View.GONE
            tempHolder.centerImageButton.visibility = View.GONE
            tempHolder.topLayout.setBackgroundColor(Color.WHITE)
            val padding: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, thisActivity.resources.displayMetrics).toInt()
            (tempHolder.imageButton.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = padding
            (tempHolder.textLabel.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = padding
            (tempHolder.baselineBarView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(padding, 0, padding,0)
            tempHolder
        } else {
            holder as GroupButtonViewHolder
        }
        val info: HashMap<String, Any> = linkedCLs[groupPosition]
        // The alias cast throws if the map has no "alias" string.
        headerHolder.textLabel.text = info["alias"] as String
        val app: RenraRenApplication = (thisActivity.application as RenraRenApplication)
        val cropLinkSerial: String = info["cropLinkSerial"] as String
        // The arrow shows only when the application knows a unit with this serial and that unit is
        // not flagged unavailable.
        val thisCL: Unit? = app.getUnitWithSerial(cropLinkSerial)
        if (thisCL != null) {
            if (!thisCL.unavailableFlag) {
                headerHolder.imageButton.visibility = View.VISIBLE
                headerHolder.imageButton.setImageResource(R.drawable.gray_rounded_arrow)
                // Tablets overwrite the gray arrow just set with the green one.
                if(thisActivity.resources.getBoolean(R.bool.isTablet)) headerHolder.imageButton.setImageResource(R.drawable.green_rounded_arrow)

                headerHolder.imageButton.setOnClickListener {
                    // The selected unit becomes current and the cached table and temp unit are
                    // cleared. A local unit-selected broadcast is then sent before this activity
                    // finishes.
                    app.setCurrentUnit(thisCL.identifier)
                    app.currentTable = null
                    app.tempUnit = null
                    val intent: Intent = Intent(thisActivity.getString(R.string.kUnitSelectedBroadcast))
                    LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent)
                    thisActivity.finish()
                }
            } else {
                // Hiding is needed because a recycled header may still show an arrow from another
                // crop link.
                headerHolder.imageButton.visibility = View.GONE
            }
        } else {
            headerHolder.imageButton.visibility = View.GONE
        }

    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        if (thisActivity.resources.getBoolean(R.bool.isTablet)) {
            val dblHolder = holder as GenericDoubleWidgetViewHolder
            val info: HashMap<String, Any> = linkedCLs[groupPosition]
            val relays: ArrayList<Relay> = info["relays"] as ArrayList<Relay>
            // Row n shows relays 2n and 2n+1; with 5 relays, row 2 shows index 4, and index 5 does
            // not exist.
            var arrayIndex = 2 * childPosition
            val thisRelay = relays[arrayIndex]

            val widgetView = dblHolder.widgetView
            updateRelayWidget(widgetView, thisRelay)

            //Only update second widget if we have more data to show 'out' there
            arrayIndex++
            if (relays.size > arrayIndex) {
                dblHolder.containerLayout2.visibility = View.VISIBLE

                val thisRelay2 = relays[arrayIndex]
                val widgetView2 = dblHolder.widgetView2
                updateRelayWidget(widgetView2, thisRelay2)
            } else {
                // INVISIBLE rather than GONE keeps the space the second widget takes in the row.
                dblHolder.containerLayout2.visibility = View.INVISIBLE
            }
        } else {
            val widgetHolder = holder as GenericSelectionWidgetViewHolder
            val info: HashMap<String, Any> = linkedCLs[groupPosition]
            val relays: ArrayList<Relay> = info["relays"] as ArrayList<Relay>
            // On phones the row index maps straight to the relay index.
            val thisRelay = relays[childPosition]
            val widgetView = widgetHolder.widgetView
            updateRelayWidget(widgetView, thisRelay)
            // The row background is set to white on every bind, whatever the holder showed before.
            widgetHolder.backgroundLayout.setBackgroundColor(Color.WHITE)
        }
    }
}
