/*
 * Shows a unit's one-time position alert in a widget and turns the user's enable or disable choice
 * into pending commands. initView inflates the layout and binds the child views, then setUpView
 * draws everything from tempUnit, the edited copy, and compares it with thisUnit, the unit's
 * current state, to pick the button states and the time text. The two selection buttons set
 * tempUnit.OTEnabled, call updateCommands to add or remove the on and off commands in the pending
 * command adapter, and then redraw through setUpView. The graphic, the edit label, and enabling
 * with no recipients instead hand tempUnit to the application and broadcast an editor request.
 */
package com.torvotor.valley365.views.widget_views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torvotor.valley365.activities.DeviceActivity
import com.torvotor.valley365.utils.TextUtils

import java.text.DecimalFormat

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.PanelMismatchAnalyticsManager
import net.renraren.wagnetmobile.views.TableGraphicButton
import net.renraren.wagnetmobile.views.widget_views.WidgetView

import org.torvotor.alerts.analytics.OTPositionAnalyticsManager
import org.torvotor.alerts.data.model.areRecipientsInconsistent

class OneTimePositionWidgetView : WidgetView {
    /**
     * Recipient names longer than this get an ellipsis, but only in the text used when more than
     * one recipient is set.
     */
    private val MAX_RECIPIENT_LENGTH = 15
    private lateinit var titleLabel: TextView
    private lateinit var tableButton: TableGraphicButton
    private lateinit var tableButtonLabel: ImageButton
    private lateinit var selection1Button: Button
    private lateinit var selection2Button: Button
    private lateinit var angleLayout: LinearLayout
    private lateinit var timeToAlertLayout: RelativeLayout
    private lateinit var oTAngle: AppCompatTextView
    private lateinit var timeToOTPositionLabel: TextView
    private lateinit var editTv: TextView
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun initView(context: Context) {
        super.initView(context)

        // The layout is fixed here, and the -1 check below skips binding and setup when no layout
        // ID is set.
        layoutResourceID = R.layout.view_one_time_angle_widget

        if (layoutResourceID != -1) {
            val view = inflate(context, layoutResourceID, this)

            titleLabel = view.findViewById(R.id.title_label)
            tableButton = view.findViewById(R.id.table_button) as TableGraphicButton
            selection1Button = view.findViewById(R.id.selection_1_button) as Button
            selection2Button = view.findViewById(R.id.selection_2_button) as Button
            angleLayout = view.findViewById(R.id.angle_layout) as LinearLayout
            timeToAlertLayout = view.findViewById(R.id.time_to_alert_layout) as RelativeLayout
            oTAngle = view.findViewById(R.id.one_time_angle) as AppCompatTextView
            timeToOTPositionLabel = view.findViewById(R.id.time_to_ot_position_label) as TextView
            tableButtonLabel = view.findViewById(R.id.table_button_label) as ImageButton
            editTv = view.findViewById(R.id.edit) as TextView

            // setUpView reads the lateinit fields, so it can only run after all of them are bound,
            // or it throws UninitializedPropertyAccessException.
            setUpView()
        }
    }

    /**
     * Redraws every part of the widget from tempUnit and reattaches the click listeners, replacing
     * the old ones. It runs on inflation and again after each selection button action.
     */
    private fun setUpView() {
        titleLabel.text = mContext.getString(R.string.one_time_position_alert_title)
        selection1Button.text = mContext.getString(R.string.disabled)
        selection2Button.text = mContext.getString(R.string.enabled)

        // The graphic draws the edited unit with no table and marks the one-time position, and
        // invalidate forces a redraw with these settings.
        tableButton.thisUnit = tempUnit
        tableButton.thisTable = null
        tableButton.drawOneTimePosition = true
        tableButton.invalidate()

        if(tempUnit.OTEnabled == false) {
            tableButtonLabel.visibility = View.VISIBLE
            tableButton.shouldDrawTable = false // we don't want to show the track when the One Time position is disabled
        } else {
            tableButtonLabel.visibility = View.GONE
            tableButton.shouldDrawTable = true
        }

        // Check the One Time Position is enabled before displaying the values
        if(tempUnit.OTEnabled) {
            angleLayout.visibility = View.VISIBLE
            timeToAlertLayout.visibility = View.VISIBLE

            // Placeholder text for when there are no recipients, with dashes in both slots.
            var angleText = mContext.getString(R.string.angle_nomore_text, "--", "--")
            // Literal label words to show in bold inside the formatted angle text.
            var textToMakeBold: MutableList<String> = mutableListOf("Angle:", "Sent to:")
            if (tempUnit.OTRecipientsArray != null && !tempUnit.OTRecipientsArray.isEmpty()) {
                // Uses grouping and one decimal, so in an English locale 1234.56 gives "1,234.6"
                // and 0 gives "0.0".
                val angle = DecimalFormat("#,##0.0").format(tempUnit.OTPosition);
                val recipient = getRecipientName()
                val recipientTruncated = TextUtils.truncateWithEllipsis(recipient, MAX_RECIPIENT_LENGTH)
                val recipientsSize = tempUnit.OTRecipientsArray.size
                // The single-recipient text uses the full name, and only the multi-recipient text
                // below uses the truncated one.
                angleText = mContext.getString(R.string.angle_nomore_text, angle + "°", recipient)
                if (recipientsSize > 1) {
                    // Shows the first named recipient plus a count of the others, so three
                    // recipients give a count of 2.
                    angleText = mContext.getString(R.string.angle_more_text, angle + "°", recipientTruncated, (recipientsSize - 1).toString())
                }
            }
            oTAngle.text = TextUtils.applyBoldToMultipleWords(angleText, textToMakeBold)

            // The direction for the travel-time estimate comes from the pending commands when an
            // adapter is set, and forward is assumed otherwise.
            val direction = if (pendingCommandAdapter != null)
                pendingCommandAdapter.pendingDirection
            else RenraRenApplication.directionStatus.DIRECTION_FORWARD

            var minutesToOTPosition = RenraRenApplication.convertMinutesToTextStringForTimeToSis(thisUnit.timeToOneTimePosition, mContext)
            // If the edited angle differs from the unit's angle, the reported time no longer
            // applies, so it is recomputed from the current pivot angle to the new angle in that
            // direction.
            if (thisUnit.OTPosition != tempUnit.OTPosition) {
                minutesToOTPosition = tempUnit.getTimeBetweenAnglesString(tempUnit.pivotAngle, tempUnit.OTPosition, direction)
            }
            timeToOTPositionLabel.text = mContext.getString(R.string.time_to_alert_value, minutesToOTPosition)


        } else {
            angleLayout.visibility = View.GONE
            timeToAlertLayout.visibility = View.GONE
        }

        // Status values for setSelectionButtonState: 0 for the unselected button, 1 for a
        // selection that matches the unit, and 2 for a selection that differs from it.
        var selection2Status = 0
        var selection1Status = 0

        if(!tempUnit.OTEnabled) {
            selection1Status = 1
            // Disabled is marked as changed only when the unit itself has the alert enabled.
            if (areOTEnabledValuesInconsistent())
                selection1Status = 2
        }
        else {
            // the enabled button will be 2 if any value differs from the unit
            // else
            // the enabled button will be 1
            selection2Status = 1
            if(areAnyConditionsInconsistent())
                selection2Status = 2
        }

        setSelectionButtonState(selection1Button, selection1Status)
        setSelectionButtonState(selection2Button, selection2Status)

        selection1Button.setOnClickListener {
            val vivintLabel = thisUnit.unitType.toString()
            val paramMap = OTPositionAnalyticsManager.getOTWidgetParams("Disabled", vivintLabel, "Device view Screen")
            PanelMismatchAnalyticsManager.logEvent("button_click", paramMap)
            selection1ButtonAction()
        }
        selection2Button.setOnClickListener {
            val vivintLabel = thisUnit.unitType.toString()
            val paramMap = OTPositionAnalyticsManager.getOTWidgetParams("Enabled", vivintLabel, "Device view Screen")
            PanelMismatchAnalyticsManager.logEvent("button_click", paramMap)
            // Enabling with no recipients opens the editor instead of changing the state here.
            if (tempUnit.OTRecipientsArray.size <= 0) {
                navigateOTPositionEditorScreen()
            } else {
                selection2ButtonAction()
            }
        }
        tableButton.setOnClickListener {
            val vivintLabel = thisUnit.unitType.toString()
            val paramMap = OTPositionAnalyticsManager.getOTWidgetParams("Graphic Icon", vivintLabel, "Device view Screen")
            PanelMismatchAnalyticsManager.logEvent("button_click", paramMap)
            navigateOTPositionEditorScreen()
        }
        editTv.setOnClickListener {
            val vivintLabel = thisUnit.unitType.toString()
            val paramMap = OTPositionAnalyticsManager.getOTWidgetParams("Edit", vivintLabel, "Device view Screen")
            PanelMismatchAnalyticsManager.logEvent("button_click", paramMap)
            navigateOTPositionEditorScreen()
        }
    }

    /**
     * Shares the edited unit through the application object, then sends a local broadcast for the
     * editor action that carries the one-time position command type.
     */
    private fun navigateOTPositionEditorScreen() {
        val renraRenApplication = thisActivity?.application as RenraRenApplication

        // Set before the broadcast so that any receiver that reads tempUnit from the application
        // sees this edit.
        renraRenApplication?.tempUnit = tempUnit

        val i = Intent(thisActivity?.getString(R.string.kEditorBroadcast))
        i?.putExtra("commandType", RenraRenApplication.pendingCommandType.PC_OT_POSITION)
        LocalBroadcastManager.getInstance(thisActivity as Context).sendBroadcast(i)
    }

    /**
     * Returns the first recipient with a non-empty name, or "--" when no recipient has one.
     */
    private fun getRecipientName() : String {
        for (elem in tempUnit.OTRecipientsArray) {
            if (elem.name.length > 0) {
                return elem.name
            }
        }
        return "--"
    }


    /**
     * OTEnabled is changed first because updateCommands and setUpView both compare it with
     * thisUnit.
     */
    fun selection1ButtonAction() {
        tempUnit.OTEnabled = false
        updateCommands(false)
        setUpView()
    }
    fun selection2ButtonAction() {
        tempUnit.OTEnabled = true
        updateCommands(true)
        setUpView()
    }

    /**
     * Leaves at most one of the two commands pending. The on command is kept when enabling with
     * any difference, the off command when disabling a unit that is on, and neither when nothing
     * differs.
     */
    fun updateCommands(enable: Boolean) {
        if (pendingCommandAdapter == null) {
            // When no adapter is set yet, it is taken from the hosting activity's fragment, and
            // this cast needs the widget to sit in a DeviceActivity.
            val deviceFragment = (thisActivity as DeviceActivity).deviceFragment
            pendingCommandAdapter = deviceFragment?.pendingCommandAdapter;
        }

        val angle = tempUnit.OTPosition
        // A null lateral falls back to circle, and type is not put into either command.
        val type = tempUnit.lateral ?: RenraRenApplication.lateralType.CIRCLE
        val recipientsCount = tempUnit.OTRecipientsArray.size

        val off = HashMap<String, Any>()
        off["commandType"] = RenraRenApplication.pendingCommandType.PC_OT_POSITION_OFF

        val cmd = HashMap<String, Any>()
        cmd["commandType"] = RenraRenApplication.pendingCommandType.PC_OT_POSITION
        cmd["angle"] = angle
        // Only the recipient count goes into the command, not the recipients themselves.
        cmd["recipients"] = recipientsCount

        if (enable) {
            // Any differing field, including the recipients or the description, counts as a change
            // that needs the on command.
            if (areAnyConditionsInconsistent()) {
                pendingCommandAdapter.pendingCommandAdded(cmd)
                pendingCommandAdapter.removeCmdIfExists(off)
            } else {
                pendingCommandAdapter.removeCmdIfExists(cmd)
                pendingCommandAdapter.removeCmdIfExists(off)
            }
        } else {
            if (areOTEnabledValuesInconsistent()) {
                pendingCommandAdapter.pendingCommandAdded(off)
                pendingCommandAdapter.removeCmdIfExists(cmd)
            } else {
                pendingCommandAdapter.removeCmdIfExists(cmd)
                pendingCommandAdapter.removeCmdIfExists(off)
            }
        }

        // Refreshes the pending command list after the add and remove pairs.
        pendingCommandAdapter.notifyDataSetChanged()
    }

    private fun areOTEnabledValuesInconsistent() : Boolean {
        return (thisUnit.OTEnabled != tempUnit.OTEnabled)
    }

    /**
     * Compares the edited and current recipient lists with the list extension from the alerts data
     * model.
     */
    private fun areRecipientsInconsistent() : Boolean {
        val tempRecipientsList = tempUnit.OTRecipientsArray
        val thisRecipientsList = thisUnit.OTRecipientsArray
        return tempRecipientsList.areRecipientsInconsistent(thisRecipientsList)
    }

    /**
     * True if the enabled state, angle, offset, recipients or description differ between the
     * edited and current unit. This decides both the enabled button's changed state and whether
     * the on command is queued.
     */
    private fun areAnyConditionsInconsistent() : Boolean {
        return (areOTEnabledValuesInconsistent() || tempUnit.isAngleInconsistent(thisUnit.OTPosition) ||
                tempUnit.isOffsetInconsistent(thisUnit.OTOffset) ||
                areRecipientsInconsistent() || tempUnit.isDescriptionInconsistent(thisUnit.OTDescription))
    }
}
