/*
 * Shows one summary row for each unit of a unit group for a chosen timed command or a load control
 * override, sends that command through the group, and tracks each unit's reply. setUnitGroup
 * supplies the units: the first unit is bound as the single section header and the rest as its
 * children. sendAction, after a confirmation sheet for overrides, calls sendCommands, which marks
 * each eligible unit's serial as pending and dispatches through the group. commandResponseReceived
 * records each reply, rebinds the rows and, once nothing is pending, shows one alert.
 * loadControlFlag, selectedCommand, showCommandStatus and pendingCommandSerials are shared by
 * sending and binding, so the flag and command must be set before rows are bound.
 */
package com.torvotor.valley365.adapters

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.views.CustomBottomSheet

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.TimedCommand
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * Exposes exactly one section because getGroupCount returns 1, so the list holds one header plus
 * tempUnits.size - 1 children, all inflated from the same summary layout.
 */
class GroupCmdSummaryAdapter(var thisActivity: AppCompatActivity) : SectionedRecyclerViewAdapter() {

    /**
     * Group whose send methods sendCommands calls; it is read with !! there, so setUnitGroup must
     * run before any send.
     */
    internal var thisUnitGroup: UnitGroup? = null
    /**
     * Units shown in the list: index 0 is the header row and index n + 1 is child n.
     */
    var tempUnits = ArrayList<Unit>()

    /**
     * When true, a send issues a load control override instead of selectedCommand, eligibility is
     * judged by the load control ability key, and sendAction asks for confirmation first.
     */
    var loadControlFlag = false
    /**
     * Becomes true at the first send and is never cleared here; from then on, eligible rows whose
     * serial is tracked show pending, acknowledged or failed status instead of the ready label.
     */
    var showCommandStatus = false
    /**
     * True from a send that tracked at least one unit until no tracked unit is still pending;
     * sendAction returns early while it is set, and the completion alert fires only while it is
     * set, so the alert appears once per send.
     */
    var awaitingCommands = false

    /**
     * Maps a serial to PENDING, ACKNOWLOEDGED or NOT_ACKNOWLEDGED; it is rebuilt at each send, and
     * replies only update serials already present.
     */
    var pendingCommandSerials = HashMap<String, String>()

    /**
     * Timed command to send and describe; while it is null the list shows only the header row.
     */
    var selectedCommand: TimedCommand? = null

    /**
     * Status markers stored in pendingCommandSerials and compared with ==, which in Kotlin
     * compares string contents.
     */
    var PENDING = "pending"
    var ACKNOWLOEDGED = "ack"
    var NOT_ACKNOWLEDGED = "nack"

    /**
     * Repoints the adapter at a group and its units; it does not itself notify the list of the
     * change.
     */
    fun setUnitGroup(unitGroup: UnitGroup) {

        thisUnitGroup = unitGroup
        tempUnits = unitGroup.tempUnits
    }

    /**
     * Entry point for a send. It ignores the call while a previous send is still awaited. For a
     * load control override it defers sendCommands to the sheet's OK item, and Cancel only
     * dismisses the sheet, leaving all state unchanged.
     */
    fun sendAction() {

        if (awaitingCommands) {
            return
        }
        //if this is a load control override, show an attention dialog
        if (loadControlFlag) {
            val thisDialog = CustomBottomSheet(thisActivity, R.style.CustomBottomSheetDialogTheme)
            thisDialog.setMessage(thisActivity.getString(R.string.override_load_control_message_2))

            thisDialog.addSelectionItem(thisActivity.getString(R.string.ok)).setOnClickListener {
                sendCommands()
                thisDialog.dismiss()
            }

            thisDialog.addSelectionItem(thisActivity.getString(R.string.cancel), Color.RED).setOnClickListener {
                thisDialog.dismiss()
            }

            thisDialog.setTitle(thisActivity.getString(R.string.confirm_title))
            thisDialog.show()
        } else {
            sendCommands()
        }
    }

    /**
     * Records which units should answer, then dispatches. Under load control a unit is tracked
     * when it has the load control ability; otherwise only pivot controllers permitted for
     * selectedCommand's type and frequency are tracked. Untracked units never show status.
     * Example: three units of which two pivots are permitted give a map with two PENDING serials
     * and awaitingCommands true. selectedCommand is read with !! in both modes, so it must be set
     * even for an override.
     */
    fun sendCommands() {

        val thisCommand = this!!.selectedCommand!!
        // A fresh map drops the results of the previous send, so old acknowledged or failed
        // entries cannot count toward this send's completion.
        pendingCommandSerials = HashMap<String, String>()
        for (thisTempUnit in tempUnits) {
            if (loadControlFlag) {
                if (thisTempUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kLoadControlCmdAbility), null)) {
                    val thisSerial = thisTempUnit.serial
                    pendingCommandSerials[thisSerial] = PENDING
                }
            } else {
                if (thisTempUnit.isPivotController()) {
                    val thisPivot = (thisTempUnit as PivotController)
                    if (thisPivot.hasPermisssionForCommand(thisCommand.type, thisCommand.frequency)) {
                        val thisSerial = thisPivot.serial
                        pendingCommandSerials[thisSerial] = PENDING
                    }
                }
            }
        }
        // Set before dispatching, so rows bound from now on show the pending spinner and, while any
        // unit is tracked, further sends are blocked.
        awaitingCommands = pendingCommandSerials.isNotEmpty()
        // Set even when nothing was tracked; rows then keep their ready label because no serial
        // matches.
        showCommandStatus = true
        if (loadControlFlag) {
            thisUnitGroup!!.sendLoadControlOverride()
        } else {
            thisUnitGroup!!.sendTimedCommand(selectedCommand!!)
        }
    }

    /**
     * Handles one reply intent carrying the extras "serial" and "good", where a missing "good"
     * counts as false. Only tracked serials change state, but a missing or unknown serial still
     * triggers the rebind and the completion check. Example: {A: pending, B: ack} plus a reply for
     * A with good false gives {A: nack, B: ack}, so finishedAll is true, allGood is false, and the
     * not-sent alert with the yellow icon shows.
     */
    fun commandResponseReceived(intent: Intent) {

        val isGood = intent.getBooleanExtra("good", false)
        val serial = intent.getStringExtra("serial")
        if (serial != null) {
            if (pendingCommandSerials.containsKey(serial)) {
                if (isGood) {
                    pendingCommandSerials[serial] = ACKNOWLOEDGED
                } else {
                    pendingCommandSerials[serial] = NOT_ACKNOWLEDGED
                }
            }
        }
        // Rebinds every row so the replying unit's spinner is swapped for a check mark or a red X.
        notifyDataSetChanged()

        // finishedAll stays true only when no entry is still PENDING. allGood needs every entry
        // acknowledged. With an empty map the loop never runs, so the check below also requires
        // a send to be awaited.
        var finishedAll = true
        var allGood = true
        // Loops over an array copy of the keys rather than the live key set.
        for (thisKey in pendingCommandSerials.keys.toTypedArray()) {
            val thisValue = pendingCommandSerials[thisKey]
            if (thisValue == ACKNOWLOEDGED || thisValue == NOT_ACKNOWLEDGED) {

                if (thisValue == NOT_ACKNOWLEDGED) {
                    allGood = false
                }
            } else {
                finishedAll = false
                allGood = false
            }
        }

        // Clearing awaitingCommands here unblocks sendAction and keeps later duplicate replies
        // from showing the alert again.
        if (finishedAll && awaitingCommands) {
            awaitingCommands = false

            val builder = AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style)
            // The empty handler relies on the standard AlertDialog behaviour of dismissing the
            // dialog when a button is pressed.
            builder.setPositiveButton(thisActivity.getString(R.string.ok)) { dialogInterface, i -> }

            var message: String = ""
            var title: String = ""
            if (allGood) {
                title = thisActivity.getString(R.string.commands_sent_title)
                message = thisActivity.getString(R.string.commands_sent_message)
            } else {
                builder.setIcon(R.drawable.yellow_alert)
                title = thisActivity.getString(R.string.commands_not_sent_title)
                message = thisActivity.getString(R.string.commands_not_sent_message)
            }

            val thisAlert = builder.create()
            thisAlert.setTitle(title)
            thisAlert.setMessage(message)
            thisAlert.show()
        }
    }

    override fun getGroupCount(): Int {
        return 1
    }

    /**
     * Children are every unit after the first, so four units give one header and three children.
     * Returning 0 before a command is chosen leaves only the header bound.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        if (selectedCommand == null) {
            return 0
        }
        return tempUnits.size - 1
    }

    /**
     * Items are not backed by objects; binding reads tempUnits by position.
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
     * The layout resource id doubles as the view type, and onCreateViewHolder passes it straight
     * to inflate.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_group_command_summary
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.list_item_group_command_summary
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {

        val thisHolder = holder as AgSenseViewHolders.GroupCommandSummaryViewHolder

        // The header always shows the first unit of the group.
        val thisTempUnit = tempUnits.get(0)
        setupSummaryViewHolder(thisHolder, thisTempUnit)
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {

        val thisHolder = holder as AgSenseViewHolders.GroupCommandSummaryViewHolder

        // childPosition is offset by one because the header uses index 0, so child 2 shows
        // tempUnits[3].
        val thisTempUnit = tempUnits.get(childPosition + 1)
        setupSummaryViewHolder(thisHolder, thisTempUnit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = thisActivity!!.getLayoutInflater()
        val mView = inflater.inflate(viewType, parent, false)

        // Both branches build the same holder type, so any view type this adapter reports yields a
        // summary holder.
        if (viewType == R.layout.list_item_group_command_summary) {
            return AgSenseViewHolders.GroupCommandSummaryViewHolder(mView)
        } else {

            return AgSenseViewHolders.GroupCommandSummaryViewHolder(mView)
        }
    }

    /**
     * Resets every part of a reused holder before filling it, so a recycled row keeps no spinner,
     * icon, grain bin view or ready label from an earlier unit. readyFlag records whether the unit
     * is eligible, using the same tests sendCommands uses to track units. Only eligible rows can
     * show send status, and ineligible rows are dimmed to half opacity with the "none" text.
     */
    fun setupSummaryViewHolder(viewHolder: AgSenseViewHolders.GroupCommandSummaryViewHolder, thisTempUnit: Unit) {

        //set default states
        viewHolder.statusImage.setVisibility(View.GONE)
        viewHolder.progressIndicatorView.visibility = View.GONE
        viewHolder.readyLabel.setText(thisActivity.getString(R.string.ready_title))
        viewHolder.readyLabel.setVisibility(View.VISIBLE)

        var readyFlag = true
        viewHolder.grainBinView.visibility = View.GONE

        //start with the pivot controllers
        if (thisTempUnit.isPivotController()) {
            val thisPivot = thisTempUnit as PivotController
            viewHolder.aliasLabel.setText(thisPivot.alias)
            viewHolder.glanceGraphicView.thisUnit = thisPivot

            //handle load control logic here
            if (loadControlFlag) {
                //if the pivot supports load control, label it ready and set to 100% opacity
                if (thisPivot.hasAvailableCommandForKey(thisActivity.getString(R.string.kLoadControlCmdAbility), null)) {
                    viewHolder.interiorLayout.alpha = 1.0f
                    viewHolder.directionLabel.setText(thisActivity.getString(R.string.override_load_control_message))
                } else {
                    //otherwise make it appear 'unready' as shown
                    viewHolder.interiorLayout.alpha = 0.5f
                    viewHolder.directionLabel.setText(thisActivity.getString(R.string.none_title))
                    viewHolder.readyLabel.setVisibility(View.GONE)
                    readyFlag = false
                }
            } else {
                // Reached only for pivot rows outside load control; the !! below requires a chosen
                // command here.
                val thisTimedCommand = selectedCommand

                val thisSide = thisTimedCommand!!.startSide
                if (thisPivot.hasPermisssionForCommand(thisTimedCommand.type, thisTimedCommand.frequency)) {
                    viewHolder.interiorLayout.alpha = 1.0f
                    // The label is built in parts: the action, then the frequency, then for start
                    // commands the direction, pump state and pressure wait, each added after ", ".
                    // Example: start, one time, FORWARD_WET on a pivot permitted for both
                    // direction and wet pump gives start + " " + one_time_title + ", " + forward +
                    // ", " + wet_title.
                    var cmdString = thisActivity.getString(R.string.start)

                    if (thisTimedCommand.type == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
                        cmdString = thisActivity.getString(R.string.stop)
                    }
                    if (thisTimedCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
                        cmdString += " " + thisActivity.getString(R.string.now)
                    } else if (thisTimedCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                        cmdString += " " + thisActivity.getString(R.string.one_time_title)
                    } else if (thisTimedCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                        cmdString += " " + thisActivity.getString(R.string.recurring_title)
                    }

                    if (thisTimedCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW) {

                        var permittedForDirection = true

                        // Direction is added only when startSide names one and the pivot is also
                        // permitted for that direction command at the same frequency; DRY_ONLY and
                        // WET_ONLY add no direction part.
                        var directionCmd = RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD

                        if (thisSide == RenraRenApplication.startSideType.FORWARD_DRY || thisSide == RenraRenApplication.startSideType.FORWARD_WET || thisSide == RenraRenApplication.startSideType.FORWARD_ONLY) {
                            directionCmd = RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD
                        } else if (thisSide == RenraRenApplication.startSideType.REVERSE_DRY || thisSide == RenraRenApplication.startSideType.REVERSE_WET || thisSide == RenraRenApplication.startSideType.REVERSE_ONLY) {
                            directionCmd = RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE
                        } else {
                            permittedForDirection = false
                        }

                        //now add that to the label
                        if (permittedForDirection && thisPivot.hasPermisssionForCommand(directionCmd, thisTimedCommand.frequency)) {
                            if (directionCmd == RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD) {
                                cmdString += ", " + thisActivity.getString(R.string.forward)
                            } else {
                                cmdString += ", " + thisActivity.getString(R.string.reverse)
                            }
                        }

                        //always do this for start commands
                        var pumpState = RenraRenApplication.pendingCommandType.PC_PUMP_DRY
                        var permittedForPump = true
                        // Pump state is chosen in the same way; FORWARD_ONLY and REVERSE_ONLY add
                        // no pump part, and neither does a pump state the pivot is not permitted
                        // for.
                        if (thisSide == RenraRenApplication.startSideType.FORWARD_DRY || thisSide == RenraRenApplication.startSideType.REVERSE_DRY || thisSide == RenraRenApplication.startSideType.DRY_ONLY) {
                            pumpState = RenraRenApplication.pendingCommandType.PC_PUMP_DRY
                        } else if (thisSide == RenraRenApplication.startSideType.FORWARD_WET || thisSide == RenraRenApplication.startSideType.REVERSE_WET || thisSide == RenraRenApplication.startSideType.WET_ONLY) {
                            pumpState = RenraRenApplication.pendingCommandType.PC_PUMP_WET
                        } else {
                            permittedForPump = false
                        }

                        //now add that to the label
                        if (permittedForPump && thisPivot.hasPermisssionForCommand(pumpState, thisTimedCommand.frequency)) {
                            if (pumpState == RenraRenApplication.pendingCommandType.PC_PUMP_DRY) {
                                cmdString += ", " + thisActivity.getString(R.string.dry_title)
                            } else {
                                cmdString += ", " + thisActivity.getString(R.string.wet_title)
                            }
                        }

                        // The pressure-wait suffix needs the unit type to be
                        // FIELD_COMMANDER_UNIT_TYPE, a pressure sensor, w2cp set, version 38 or
                        // later, and waitForPressure set on the command.
                        if (thisPivot.unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
                            val thisFieldCommander = thisPivot as FieldCommander

                            val waitForPressure = thisTimedCommand.waitForPressure
                            if (thisFieldCommander.hasPressureSensor() && thisFieldCommander.w2cp && (thisFieldCommander.version >= 38) && waitForPressure) {

                                val waitForPressureString = thisActivity!!.getString(R.string.wait_for_pressure_abbreviation)
                                cmdString += ", " + waitForPressureString
                            }
                        }
                    }

                    viewHolder.directionLabel.setText(cmdString)
                } else {
                    //otherwise make it appear 'unready' as shown
                    viewHolder.interiorLayout.alpha = 0.5f
                    viewHolder.directionLabel.setText(thisActivity.getString(R.string.none_title))
                    viewHolder.readyLabel.setVisibility(View.GONE)
                    readyFlag = false
                }
            }
        } else {

            // Every unit that is not a pivot controller is cast to SerialUnit.
            val serialUnit = thisTempUnit as SerialUnit
            viewHolder.aliasLabel.setText(thisTempUnit.alias)
            viewHolder.glanceGraphicView.thisUnit = thisTempUnit

            // The grain bin view appears only for units with BTFlag and a grain bin, as a gradient
            // that cannot be touched, with its top layout and reading label hidden; the GONE reset
            // above hides it for all other rows.
            if (serialUnit.BTFlag && serialUnit.grainBin != null) {
                viewHolder.grainBinView.setUnit(serialUnit)
                viewHolder.grainBinView.canTouchGradientView = false
                viewHolder.grainBinView.initLayout(serialUnit.context)
                viewHolder.grainBinView.showGradientView()

                viewHolder.grainBinView.mTopLayout.visibility = View.INVISIBLE
                viewHolder.grainBinView.mReadingLabel.visibility = View.INVISIBLE

                viewHolder.grainBinView.visibility = View.VISIBLE
            }

            //handle load control logic here
            if (loadControlFlag) {
                //if the unit supports load control, label it ready and set to 100% opacity
                if (thisTempUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kLoadControlCmdAbility), null)) {
                    viewHolder.interiorLayout.alpha = 1.0f
                    viewHolder.directionLabel.setText(thisActivity.getString(R.string.override_load_control_message))
                } else {
                    //otherwise make it appear 'unready' as shown
                    viewHolder.interiorLayout.alpha = 0.5f
                    viewHolder.directionLabel.setText(thisActivity.getString(R.string.none_title))
                    viewHolder.readyLabel.setVisibility(View.GONE)
                    readyFlag = false
                }
            } else {
                //otherwise make it appear 'unready' as shown
                viewHolder.interiorLayout.alpha = 0.5f
                viewHolder.directionLabel.setText(thisActivity.getString(R.string.none_title))
                viewHolder.readyLabel.setVisibility(View.GONE)
                readyFlag = false
            }
        }

        //now override with the appropriate app-level status labels
        if (readyFlag && showCommandStatus && pendingCommandSerials.containsKey(thisTempUnit.serial)) {
            val thisStatus = pendingCommandSerials.get(thisTempUnit.serial)
            viewHolder.readyLabel.setVisibility(View.GONE)
            if (thisStatus == PENDING) {
                viewHolder.progressIndicatorView.setVisibility(View.VISIBLE)
            } else if (thisStatus == ACKNOWLOEDGED) {
                viewHolder.statusImage.setVisibility(View.VISIBLE)
                viewHolder.statusImage.setImageResource(R.drawable.green_checkmark)
            } else {
                viewHolder.statusImage.setVisibility(View.VISIBLE)
                viewHolder.statusImage.setImageResource(R.drawable.red_x)
            }
        }
    }

}
