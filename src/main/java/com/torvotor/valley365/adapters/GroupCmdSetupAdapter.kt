/*
 * Builds the settings list for sending a start or stop command to a whole unit group, layered on
 * TimedCmdSetupAdapter. setUnitGroup stores the group, resets every selection to defaults, and
 * then numbers the visible sections from those selections. Permission questions go to the group,
 * mostly with the currently selected frequency. Choosing a frequency rechecks the selected
 * command, may flip start and stop, and then calls updateList. Frequency and command-type rows are
 * bound here; every other section is bound by the superclass.
 */
package com.torvotor.valley365.adapters

import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.commandFrequency
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class GroupCmdSetupAdapter(thisActivity: AppCompatActivity) : TimedCmdSetupAdapter(thisActivity) {

    var thisUnitGroup: UnitGroup? = null

    /**
     * The call order matters: setSectionNumbers reads selectedFrequency and selectedCommandType,
     * so the selections must be reset before the sections are numbered.
     */
    fun setUnitGroup(unitGroup: UnitGroup) {
        thisUnitGroup = unitGroup
        initializeSelections()
        setSectionNumbers()
    }

    override fun initializeSelections() {
        // The group's first unit becomes thisUnit; it is null when no group is set or the group
        // has no units.
        thisUnit = if (thisUnitGroup != null && thisUnitGroup!!.units != null) {
            thisUnitGroup!!.units!!.firstOrNull()
        } else {
            null
        }

        // The frequency is set first because hasPermissionForSelectedCommand checks against
        // selectedFrequency.
        selectedFrequency = commandFrequency.FREQUENCY_NOW
        val startEnabled = hasPermissionForSelectedCommand(pendingCommandType.PC_START_NOW)
        val stopEnabled = hasPermissionForSelectedCommand(pendingCommandType.PC_STOP_NOW)
        selectedCommandType = pendingCommandType.PC_START_NOW
        // Start is the default, and stop replaces it only when start is explicitly denied and stop
        // is explicitly allowed. A null answer matches neither check, and if both are denied,
        // start stays selected.
        if (startEnabled == false && stopEnabled == true) {
            selectedCommandType = pendingCommandType.PC_STOP_NOW
        }

        selectedDirection = RenraRenApplication.startSideType.NONE
        selectedWFP = false
        selectedTime = Date()

        selectedPermission = true
    }

    /**
     * The group is asked whether the command is allowed at the current selectedFrequency, and any
     * null it returns passes through. Without a group the answer is false.
     */
    override fun hasPermissionForSelectedCommand(commandType: pendingCommandType): Boolean? {
        return if (thisUnitGroup != null) {
            thisUnitGroup!!.hasPermissionForCommand(commandType, selectedFrequency)
        } else {
            false
        }
    }

    /**
     * A frequency counts as usable when the group allows either start or stop at it. A missing
     * group yields false.
     */
    private fun hasPermissionForFrequency(frequency: commandFrequency): Boolean {
        return thisUnitGroup?.hasPermissionForCommand(pendingCommandType.PC_START_NOW, frequency) == true ||
            thisUnitGroup?.hasPermissionForCommand(pendingCommandType.PC_STOP_NOW, frequency) == true
    }

    /**
     * Sections are numbered in display order, and any section left at -1 is absent. For example,
     * ALWAYS with start selected, and with direction, pump and WFP all allowed, gives frequency 0,
     * day 1, time 2, type 3, direction 4, pump 5, wfp 6 and numSections 7. NOW with stop gives
     * only frequency 0 and type 1. Relay and direction-pump sections are never shown for a group.
     */
    override fun setSectionNumbers() {
        numSections = 0

        relaySection = -1
        dayFrequencySection = -1
        timeSection = -1
        wfpSection = -1
        directionSection = -1
        directionPumpSection = -1
        pumpSection = -1

        commandFrequencySection = numSections++

        if (selectedFrequency == commandFrequency.FREQUENCY_ALWAYS){
            dayFrequencySection = numSections++
        }

        if (selectedFrequency == commandFrequency.FREQUENCY_ONCE || selectedFrequency == commandFrequency.FREQUENCY_ALWAYS) {
            timeSection = numSections++
        }

        commandTypeSection = numSections++

        if (selectedCommandType == pendingCommandType.PC_START_NOW) {
            // Direction and pump options are checked with FREQUENCY_NONE, so they do not depend on
            // the chosen frequency, and they appear only for a start command.
            if (thisUnitGroup?.hasPermissionForCommand(pendingCommandType.PC_DIRECTION_FORWARD, commandFrequency.FREQUENCY_NONE) == true) {
                directionSection = numSections++
            }

            if (thisUnitGroup?.hasPermissionForCommand(pendingCommandType.PC_PUMP_DRY, commandFrequency.FREQUENCY_NONE) == true) {
                pumpSection = numSections++
            }

            if (thisUnitGroup?.hasWFP() == true) {
                wfpSection = numSections++
            }
        }
    }

    /**
     * A position outside 0 to 2 leaves the frequency unchanged, but the permission recheck and the
     * updateList call still run.
     */
    override fun frequencyChildAction(childPosition: Int) {
        when (childPosition) {
            0 -> selectedFrequency = commandFrequency.FREQUENCY_NOW
            1 -> selectedFrequency = commandFrequency.FREQUENCY_ONCE
            2 -> selectedFrequency = commandFrequency.FREQUENCY_ALWAYS
        }

        selectedPermission = hasPermissionForSelectedCommand(selectedCommandType) == true
        val startEnabled = hasPermissionForSelectedCommand(pendingCommandType.PC_START_NOW)
        val stopEnabled = hasPermissionForSelectedCommand(pendingCommandType.PC_STOP_NOW)

        // Switch to the other command type when the current one is not allowed for the new frequency
        if (!selectedPermission) {
            // If the other command type is not allowed either, the selection is kept and
            // selectedPermission stays false.
            if (selectedCommandType == pendingCommandType.PC_START_NOW && stopEnabled == true) {
                selectedCommandType = pendingCommandType.PC_STOP_NOW
                selectedPermission = hasPermissionForSelectedCommand(selectedCommandType) == true
            } else if (selectedCommandType == pendingCommandType.PC_STOP_NOW && startEnabled == true) {
                selectedCommandType = pendingCommandType.PC_START_NOW
                selectedPermission = hasPermissionForSelectedCommand(selectedCommandType) == true
            }
        }

        updateList()
    }

    /**
     * The three rows here must match the positions 0 to 2 that frequencyChildAction and
     * onBindChildViewHolder handle.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return if (groupPosition == commandFrequencySection) {
            3
        } else {
            super.getChildrenCount(groupPosition)
        }
    }

    override fun onBindChildViewHolder(
        holder: RecyclerView.ViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ) {
        val h = holder as AgSenseViewHolders.DetailTextViewImageHolder
        var cellSelected = false
        // Recycled holders keep their old state, so the background, label visibility and check
        // image are reset on every bind before the row is configured.
        h.itemView.setBackgroundColor(Color.WHITE)
        h.textLabel.visibility = View.VISIBLE
        h.detailTextLabel.visibility = View.GONE
        h.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))

        if (groupPosition == commandFrequencySection) {
            when (childPosition) {
                0 -> {
                    h.textLabel.text = thisActivity.getString(R.string.send_now_title)
                    cellSelected = selectedFrequency == commandFrequency.FREQUENCY_NOW
                }
                1 -> {
                    h.textLabel.text = thisActivity.getString(R.string.schedule_one_time_title)
                    cellSelected = selectedFrequency == commandFrequency.FREQUENCY_ONCE
                }
                2 -> {
                    h.textLabel.text = thisActivity.getString(R.string.schedule_recurring_title)
                    cellSelected = selectedFrequency == commandFrequency.FREQUENCY_ALWAYS
                }
            }

            h.itemView.setOnClickListener { frequencyChildAction(childPosition) }
            // Each frequency row is enabled when start or stop is allowed at that frequency.
            h.setEnabled(hasPermissionForFrequency(when (childPosition) {
                1 -> commandFrequency.FREQUENCY_ONCE
                2 -> commandFrequency.FREQUENCY_ALWAYS
                else -> commandFrequency.FREQUENCY_NOW
            }))

            // The check image shows only on the row that matches the current frequency.
            if (cellSelected) {
                h.imageView.visibility = View.VISIBLE
            } else {
                h.imageView.visibility = View.GONE
            }
        } else if (groupPosition == commandTypeSection) {
            // The flag starts as false, so any command-type position other than 0 or 1 is bound as
            // disabled.
            var pendingPermission = false
            when (childPosition) {
                0 -> {
                    h.textLabel.text = thisActivity.getString(R.string.start)
                    cellSelected = selectedCommandType == pendingCommandType.PC_START_NOW
                    pendingPermission =
                        hasPermissionForSelectedCommand(pendingCommandType.PC_START_NOW) ?: false
                }
                1 -> {
                    h.textLabel.text = thisActivity.getString(R.string.stop)
                    cellSelected = selectedCommandType == pendingCommandType.PC_STOP_NOW
                    pendingPermission =
                        hasPermissionForSelectedCommand(pendingCommandType.PC_STOP_NOW) ?: false
                }
            }

            // Tapping a command-type row passes its position to commandTypeChildAction.
            h.itemView.setOnClickListener { commandTypeChildAction(childPosition) }
            h.setEnabled(pendingPermission)

            if (cellSelected) {
                h.imageView.visibility = View.VISIBLE
            } else {
                h.imageView.visibility = View.GONE
            }
        } else {
            // After the superclass binds the row, a WFP row is re-enabled only when the group has
            // WFP and the current command is permitted. This overrides whatever enabled state the
            // superclass set.
            super.onBindChildViewHolder(holder, groupPosition, childPosition)
            if (groupPosition == wfpSection) {
                h.setEnabled(thisUnitGroup?.hasWFP() == true && selectedPermission)
            }
        }
    }

}
