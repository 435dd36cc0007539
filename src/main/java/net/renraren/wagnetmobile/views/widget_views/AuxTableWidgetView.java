/*
 * Shows and edits whether the auxiliary table for one direction is enabled on a PrecisionLink
 * unit. The direction comes from thisTable: reverse uses the revAuxEnabled flags, and anything
 * else uses the forward flags, including a null table or direction. setupView draws the Enabled
 * and Disabled buttons and the table preview from the temporary unit, comparing it with the real
 * unit to mark choices as pending. The two selection actions set the temporary flag, queue or
 * cancel the ON or OFF command in pendingCommandAdapter and redraw. The preview button passes the
 * temporary unit to the application and asks for the table list by local broadcast.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.TableGraphicButton;

/**
 * Forward/reverse aux table enable selector
 */
public class AuxTableWidgetView extends WidgetView {

    /**
     * Its direction selects forward or reverse, and it is handed to the preview as is. The
     * selection actions and tableButtonAction read its fields without a null check, so it must be
     * set before they run.
     */
    public SpeedTable thisTable;

    public TextView titleLabel;
    public TableGraphicButton tableButton;
    public ImageButton tableButtonLabel;
    public TextView tableLabel;
    public Button selection1Button;
    public Button selection2Button;

    public AuxTableWidgetView(Context context) {
        super(context);
    }

    public AuxTableWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates and binds the views, then calls setupView, which casts thisUnit and tempUnit to
     * PrecisionLink; both must hold PrecisionLink instances first.
     */
    @Override
    public void initView(Context context) {
        super.initView(context);

        layoutResourceID = R.layout.view_aux_table_widget;

        if (layoutResourceID != -1) {
            View thisView = inflate(context, layoutResourceID, this);

            titleLabel = (TextView) thisView.findViewById(R.id.title_label);
            tableButton = (TableGraphicButton) thisView.findViewById(R.id.table_button);
            tableButtonLabel = (ImageButton) thisView.findViewById(R.id.table_button_label);
            tableLabel = (TextView) thisView.findViewById(R.id.table_label);
            selection1Button = (Button) thisView.findViewById(R.id.selection_1_button);
            selection2Button = (Button) thisView.findViewById(R.id.selection_2_button);

            setupView();
        }
    }

    /**
     * Redraws from current state, and each selection action calls it again. The initial true and
     * false are always overwritten by one of the two branches. A button gets state 1 when it is
     * chosen and the temporary and real flags agree, 2 when it is chosen but the change is still
     * pending, and 0 when it is not chosen.
     */
    public void setupView() {
        PrecisionLink thisPrecisionLink = (PrecisionLink)thisUnit;
        PrecisionLink tempPrecisionLink = (PrecisionLink)tempUnit;

        boolean fwdAuxEnabled = true;
        boolean tempFwdAuxEnabled = false;

        // A null table or a null direction falls through to the forward title and flags.
        if ((thisTable != null) && (thisTable.direction != null) && (thisTable.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE)) {
            titleLabel.setText(mContext.getString(R.string.rev_aux_table_title));
            fwdAuxEnabled = thisPrecisionLink.revAuxEnabled;
            tempFwdAuxEnabled = tempPrecisionLink.revAuxEnabled;
        } else {
            titleLabel.setText(mContext.getString(R.string.fwd_aux_table_title));
            fwdAuxEnabled = thisPrecisionLink.fwdAuxEnabled;
            tempFwdAuxEnabled = tempPrecisionLink.fwdAuxEnabled;
        }

        selection1Button.setText(mContext.getString(R.string.enabled));
        selection2Button.setText(mContext.getString(R.string.disabled));
        tableButton.thisUnit = tempUnit;
        tableButton.thisTable = this.thisTable;
        tableButton.invalidate();

        int button1State = 0;
        int button2State = 0;

        // Example: the real unit is enabled and the temporary one disabled, so Disabled gets state
        // 2 and Enabled gets 0. Once both are disabled, Disabled gets state 1.
        if (tempFwdAuxEnabled) {
            if (fwdAuxEnabled == tempFwdAuxEnabled) {
                button1State = 1;
            } else {
                button1State = 2;
            }

            button2State = 0;
        } else {
            if (fwdAuxEnabled == tempFwdAuxEnabled) {
                button2State = 1;
            } else {
                button2State = 2;
            }

            button1State = 0;
        }

        // Update the button states
        setSelectionButtonState(selection1Button, button1State);
        setSelectionButtonState(selection2Button, button2State);

        // While disabled the table is not drawn, and the tableButtonLabel image shows instead.
        if (!tempFwdAuxEnabled) {
            mContext.getResources().getString(R.string.open_editor_title);
            tableButtonLabel.setVisibility(VISIBLE);
            tableButton.shouldDrawTable = false;
        } else {
            tableButtonLabel.setVisibility(GONE);
            tableButton.shouldDrawTable = true;
        }

        // Under the speed key, either the depth command ability or the VRI ability unlocks the
        // controls. With neither, everything is dimmed to half opacity and has no click listener.
        boolean hasAbility = false;
        if (this.thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kSpeed),mContext.getString(R.string.kAppDepthCmdAbility)) == true) {
            hasAbility = true;
        } else if (this.thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kSpeed),mContext.getString(R.string.kVRI)) == true) {
            hasAbility = true;
        }

        if (hasAbility) {

            setViewOpacity(selection1Button, 1.0f);
            setViewOpacity(selection2Button, 1.0f);
            setViewOpacity(tableButton, 1.0f);

            selection1Button.setOnClickListener(null);
            selection2Button.setOnClickListener(null);
            tableButton.setOnClickListener(null);

            selection1Button.setOnClickListener(view -> selection1ButtonAction());

            selection2Button.setOnClickListener(view -> selection2ButtonAction());

            tableButton.setOnClickListener(view -> tableButtonAction());

        } else {

            setViewOpacity(selection1Button, 0.5f);
            setViewOpacity(selection2Button, 0.5f);
            setViewOpacity(tableButton, 0.5f);

            selection1Button.setOnClickListener(null);
            selection2Button.setOnClickListener(null);
            tableButton.setOnClickListener(null);
        }
    }

    /**
     * Enables the aux table for the chosen direction in the temporary unit. If the real unit has
     * it disabled, the ON command is queued. Otherwise the real unit already matches, so only a
     * pending OFF command is cancelled. Example: the real unit is enabled; tapping Disabled queues
     * OFF, then tapping Enabled removes it, leaving nothing to send.
     */
    public void selection1ButtonAction(){
        PrecisionLink thisPrecisionLink = (PrecisionLink)thisUnit;
        PrecisionLink tempPrecisionLink = (PrecisionLink)tempUnit;

        if (thisTable.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
            tempPrecisionLink.revAuxEnabled = true;

            HashMap<String, Object> commandObject = new HashMap<String, Object>();
            commandObject.put("commandType", RenraRenApplication.pendingCommandType.PC_REVERSE_AUX_ON);
            HashMap<String, Object> removeObject = new HashMap<String, Object>();
            removeObject.put("commandType", RenraRenApplication.pendingCommandType.PC_REVERSE_AUX_OFF);

            if (thisPrecisionLink.revAuxEnabled == false) {
                pendingCommandAdapter.pendingCommandAdded(commandObject);
            } else {
                pendingCommandAdapter.removeCmdIfExists(removeObject);
            }
        } else {
            tempPrecisionLink.fwdAuxEnabled = true;

            HashMap<String, Object> commandObject = new HashMap<String, Object>();
            commandObject.put("commandType", RenraRenApplication.pendingCommandType.PC_FORWARD_AUX_ON);
            HashMap<String, Object> removeObject = new HashMap<String, Object>();
            removeObject.put("commandType", RenraRenApplication.pendingCommandType.PC_FORWARD_AUX_OFF);

            if (thisPrecisionLink.fwdAuxEnabled == false) {
                pendingCommandAdapter.pendingCommandAdded(commandObject);
            } else {
                pendingCommandAdapter.removeCmdIfExists(removeObject);
            }
        }
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Disables the aux table for the chosen direction. The OFF command is queued when the real
     * unit has the table enabled; otherwise any pending ON command is cancelled. Here
     * commandObject holds ON and removeObject holds OFF, so it is removeObject that gets queued.
     */
    public void selection2ButtonAction(){
        PrecisionLink thisPrecisionLink = (PrecisionLink)thisUnit;
        PrecisionLink tempPrecisionLink = (PrecisionLink)tempUnit;

        if (thisTable.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
            tempPrecisionLink.revAuxEnabled = false;

            HashMap<String, Object> commandObject = new HashMap<String, Object>();
            commandObject.put("commandType", RenraRenApplication.pendingCommandType.PC_REVERSE_AUX_ON);
            HashMap<String, Object> removeObject = new HashMap<String, Object>();
            removeObject.put("commandType", RenraRenApplication.pendingCommandType.PC_REVERSE_AUX_OFF);

            if (thisPrecisionLink.revAuxEnabled == true) {
                pendingCommandAdapter.pendingCommandAdded(removeObject);
            } else {
                pendingCommandAdapter.removeCmdIfExists(commandObject);
            }
        } else {
            tempPrecisionLink.fwdAuxEnabled = false;

            HashMap<String, Object> commandObject = new HashMap<String, Object>();
            commandObject.put("commandType", RenraRenApplication.pendingCommandType.PC_FORWARD_AUX_ON);
            HashMap<String, Object> removeObject = new HashMap<String, Object>();
            removeObject.put("commandType", RenraRenApplication.pendingCommandType.PC_FORWARD_AUX_OFF);

            if (thisPrecisionLink.fwdAuxEnabled == true) {
                pendingCommandAdapter.pendingCommandAdded(removeObject);
            } else {
                pendingCommandAdapter.removeCmdIfExists(commandObject);
            }
        }
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    public void tableButtonAction(){
        // Put the tempUnit in the application instance
        RenraRenApplication application = (RenraRenApplication) thisActivity.getApplication();
        application.tempUnit = tempUnit;

        // Open the table list view by sending a local broadcast
        Intent messageIntent = new Intent(thisActivity.getString(R.string.kTableListBroadcast));
        messageIntent.putExtra("tableType", thisTable.type);
        messageIntent.putExtra("direction", thisTable.direction);
        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(messageIntent);
    }
}
