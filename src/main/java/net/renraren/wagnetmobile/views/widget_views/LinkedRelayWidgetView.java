/*
 * Controls one relay of a linked crop link unit. The user picks manual, auto-off or, for
 * non-momentary relays, full-auto mode, and the widget queues the matching pending command.
 * initView finds the relay by cropLinkSerial and relayAlias in thisUnit's linkedCLs, picks a two-
 * or three-button layout from its momentary flag, and calls setupView. setupView compares the
 * relay in thisUnit with the one in tempUnit to mark the buttons. Each button action edits the
 * tempUnit relay, updates the shared pendingCommandAdapter and calls setupView again to redraw.
 * cropLinkSerial, relayAlias and both units must be set before initView runs.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class LinkedRelayWidgetView extends WidgetView {
    public TextView titleLabel;
    public Button selection1Button;
    public Button selection2Button;
    public Button selection3Button;
    public FrameLayout cropLinkLayout;
    public Button cropLinkButton;

    /**
     * Key into the linkedCLs map of both thisUnit and tempUnit. The entry it finds is dereferenced
     * directly, so both maps must hold it.
     */
    public String cropLinkSerial;
    /**
     * Compared with equals against each relay's alias to find the relay this widget shows.
     */
    public String relayAlias;
    /**
     * Not assigned in this class; it is only copied into every command map the buttons build.
     */
    public int cropLinkIndex;

    /**
     * The relay as it stands in thisUnit. setupView resets it to a fresh Relay on each call and
     * keeps that one only when no alias matches.
     */
    public Relay thisRelay;
    /**
     * The matching relay object from tempUnit's list. Writing its commandType in a button action
     * therefore changes tempUnit itself, and the change survives the next setupView lookup. A
     * fresh Relay is used when no alias matches.
     */
    public Relay tempRelay;

    /**
     * Read from the crop link map's alias entry only when that map has a relay list. It is used in
     * the title, the go-to-unit button and the command maps.
     */
    public String cropLinkAlias;

    public LinkedRelayWidgetView(Context context) {
        super(context);
    }

    public LinkedRelayWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        HashMap cropLink = (HashMap)thisUnit.linkedCLs.get(cropLinkSerial);
        ArrayList relays = (ArrayList) cropLink.get("relays");
        Boolean momentary = false;
        if(relays != null) {
            // The loop does not stop at a match, so with duplicate aliases the last relay's flag
            // wins. A missing relay list or alias leaves momentary false, which selects the
            // three-button layout.
            for (int i = 0; i < relays.size(); i++) {
                Relay relay = (Relay) relays.get(i);
                if(relay.alias.equals(relayAlias)) {
                    momentary = relay.momentaryFlag;
                }
            }
        }
        // Momentary relays get the layout with two selections
        if(momentary) {
            layoutResourceID = R.layout.view_linked_relay_widget_2_selections;
        } else {
            layoutResourceID = R.layout.view_linked_relay_widget_3_selections;
        }
        if (layoutResourceID != -1) {
            View view = View.inflate(context, layoutResourceID, this);
            this.titleLabel = (TextView) view.findViewById(R.id.title_label);
            this.selection1Button = (Button) view.findViewById(R.id.selection_1_button);
            this.selection2Button = (Button) view.findViewById(R.id.selection_2_button);
            // findViewById returns null when the inflated layout has no selection_3_button.
            // setupView guards selection3Button against that case.
            this.selection3Button = (Button) view.findViewById(R.id.selection_3_button);
            this.cropLinkLayout = (FrameLayout)view.findViewById(R.id.crop_link_layout);
            this.cropLinkButton = (Button)view.findViewById(R.id.crop_link_button);
            setupView();
        }
    }

    /**
     * Redraws the widget from the current unit data. It looks up both relays again, sets the title
     * and button texts, and marks the chosen mode. It then enables or disables the buttons
     * depending on whether thisUnit offers the remote pump command. It runs at the end of initView
     * and after every button action.
     */
    public void setupView() {
        thisRelay = new Relay();
        tempRelay = new Relay();
        HashMap cropLink = (HashMap)thisUnit.linkedCLs.get(cropLinkSerial);
        ArrayList relays = (ArrayList) cropLink.get("relays");
        if(relays != null) {
            cropLinkAlias = (String) cropLink.get("alias");
            for (int i = 0; i < relays.size(); i++) {
                Relay relay = (Relay) relays.get(i);
                if(relay.alias.equals(relayAlias)) {
                    thisRelay = relay;
                }
            }
        }
        // The same lookup in tempUnit, which holds the edited copy. Its crop link entry must exist
        // as well.
        HashMap tempCropLink = (HashMap)tempUnit.linkedCLs.get(cropLinkSerial);
        ArrayList tempRelays = (ArrayList) tempCropLink.get("relays");
        if(tempRelays != null) {
            for (int i = 0; i < tempRelays.size(); i++) {
                Relay relay = (Relay) tempRelays.get(i);
                if(relay.alias.equals(relayAlias)) {
                    tempRelay = relay;
                }
            }
        }
        String title = cropLinkAlias + " - " + relayAlias;
        this.titleLabel.setText(title);
        // Button states: 0 is a mode not chosen in tempUnit. 1 is the chosen mode when it already
        // matches thisUnit. 2 is a chosen mode that differs from thisUnit. For example, thisRelay
        // MANUAL with tempRelay AUTO_OFF gives states 0, 2, 0.
        if(!thisRelay.momentaryFlag) {
            this.selection1Button.setText(RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL.toString(mContext));
            this.selection2Button.setText(RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF.toString(mContext));
            this.selection3Button.setText(RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO.toString(mContext));
            int selection1State = 0;
            int selection2State = 0;
            int selection3State = 0;
            if (tempRelay.commandType == RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL) {
                if (thisRelay.commandType == tempRelay.commandType) {
                    selection1State = 1;
                } else {
                    selection1State = 2;
                }
            } else if (tempRelay.commandType == RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF) {
                if (thisRelay.commandType == tempRelay.commandType) {
                    selection2State = 1;
                } else {
                    selection2State = 2;
                }
            } else {
                // Reached for any command type other than manual and auto-off, so all such types
                // mark the full-auto button.
                if (thisRelay.commandType == tempRelay.commandType) {
                    selection3State = 1;
                } else {
                    selection3State = 2;
                }
            }
            setSelectionButtonState(selection1Button, selection1State);
            setSelectionButtonState(selection2Button, selection2State);
            setSelectionButtonState(selection3Button, selection3State);
        } else {
            // Momentary relays show only two modes; any type other than manual marks the auto-off
            // button.
            this.selection1Button.setText(RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL.toString(mContext));
            this.selection2Button.setText(RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF.toString(mContext));
            int selection1State = 0;
            int selection2State = 0;
            if (tempRelay.commandType == RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL) {
                if (thisRelay.commandType == tempRelay.commandType) {
                    selection1State = 1;
                } else {
                    selection1State = 2;
                }
            } else {
                if (thisRelay.commandType == tempRelay.commandType) {
                    selection2State = 1;
                } else {
                    selection2State = 2;
                }
            }
            setSelectionButtonState(selection1Button, selection1State);
            setSelectionButtonState(selection2Button, selection2State);
        }
        this.cropLinkButton.setText(mContext.getString(R.string.go_to_unit_title, cropLinkAlias));

        final RenraRenApplication applicationContext = (RenraRenApplication) mContext.getApplicationContext();
        // The buttons are active only when thisUnit reports the remote pump command ability.
        // Otherwise they are dimmed to half opacity and their listeners are cleared, so taps do
        // nothing.
        if(thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kRemotePumpCmdAbility), null)) {
            setViewOpacity(this.selection1Button, 1.0f);
            setViewOpacity(this.selection2Button, 1.0f);
            // selection3Button is null when the two-selection layout was inflated.
            if (this.selection3Button != null) {
                setViewOpacity(this.selection3Button, 1.0f);
            }
            this.selection1Button.setOnClickListener(selection1ButtonPressed -> selection1ButtonAction());
            this.selection2Button.setOnClickListener(selection2ButtonPressed -> selection2ButtonAction());
            if(this.selection3Button != null) {
                this.selection3Button.setOnClickListener(selection3ButtonPressed -> selection3ButtonAction());
            }
            // The crop-link shortcut is shown only when the application knows a unit with this
            // serial.
            if(applicationContext.getUnitWithSerial(cropLinkSerial) != null) {
                cropLinkLayout.setVisibility(VISIBLE);
                // Switches the app to the linked unit. It makes that unit current by identifier,
                // drops the current table and the edited tempUnit, then sends the unit-selected
                // local broadcast so receivers can react.
                this.cropLinkButton.setOnClickListener(cropLinkButtonPressed -> {
                    final RenraRenApplication applicationContext1 = (RenraRenApplication) mContext.getApplicationContext();
                    applicationContext1.setCurrentUnit(
                            applicationContext1.getUnitWithSerial(cropLinkSerial).identifier);
                    applicationContext1.currentTable = null;

                    applicationContext1.tempUnit = null;
                    Intent intent = new Intent(mContext.getString(R.string.kUnitSelectedBroadcast));
                    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
                    lbm.sendBroadcast(intent);
                });
            } else {
                cropLinkLayout.setVisibility(GONE);
            }
        } else {
            setViewOpacity(this.selection1Button, 0.5f);
            setViewOpacity(this.selection2Button, 0.5f);
            if (this.selection3Button != null) {
                setViewOpacity(this.selection3Button, 0.5f);
            }
            this.selection1Button.setOnClickListener(null);
            this.selection2Button.setOnClickListener(null);
            if(this.selection3Button != null) {
                this.selection3Button.setOnClickListener(null);
            }
        }
    }

    /**
     * Chooses manual mode. If manual differs from thisRelay's mode, a manual pending command is
     * added. If it equals that mode, any pending manual command is removed, because the relay is
     * already in it. Either way, pending auto-off and full-auto commands for the same relay are
     * removed, so the last tap decides. Example: the relay is MANUAL, the user tapped auto-off
     * earlier, and now taps manual. Any manual entry is removed, the auto-off one is removed, and
     * nothing stays queued.
     */
    public void selection1ButtonAction() {
        tempRelay.commandType = RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL;
        // Each map carries the command type plus the crop link alias, relay alias and index that
        // identify this relay. The two removal maps below differ only in commandType, so they
        // describe this relay's other two modes.
        HashMap<String, Object> commandHashMap = new HashMap<>();
        commandHashMap.put("commandType", RenraRenApplication.pendingCommandType.PC_LINKED_RELAY_MANUAL);
        commandHashMap.put("cropLinkAlias", cropLinkAlias);
        commandHashMap.put("relayAlias", relayAlias);
        commandHashMap.put("cropLinkIndex", cropLinkIndex);

        HashMap<String, Object> removeCommandHashMap =  new HashMap<>();
        removeCommandHashMap.put("commandType", RenraRenApplication.pendingCommandType.PC_LINKED_RELAY_AUTO_OFF);
        removeCommandHashMap.put("cropLinkAlias", cropLinkAlias);
        removeCommandHashMap.put("relayAlias", relayAlias);
        removeCommandHashMap.put("cropLinkIndex", cropLinkIndex);

        HashMap<String, Object> removeFullAutoCommandHashMap =  new HashMap<>();
        removeFullAutoCommandHashMap.put("commandType", RenraRenApplication.pendingCommandType.PC_LINKED_RELAY_FULL_AUTO);
        removeFullAutoCommandHashMap.put("cropLinkAlias", cropLinkAlias);
        removeFullAutoCommandHashMap.put("relayAlias", relayAlias);
        removeFullAutoCommandHashMap.put("cropLinkIndex", cropLinkIndex);

        if(thisRelay.commandType != tempRelay.commandType) {
            pendingCommandAdapter.pendingCommandAdded(commandHashMap);
        } else {
            pendingCommandAdapter.removeCmdIfExists(commandHashMap);
        }
        pendingCommandAdapter.removeCmdIfExists(removeCommandHashMap);
        pendingCommandAdapter.removeCmdIfExists(removeFullAutoCommandHashMap);
        // Refreshes the pending list first; setupView then redraws the buttons from the updated
        // tempRelay.
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Same flow as selection1ButtonAction, for auto-off. It adds or removes the auto-off command
     * depending on whether auto-off differs from thisRelay's mode, then removes any manual and
     * full-auto commands.
     */
    public void selection2ButtonAction() {
        tempRelay.commandType = RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF;
        HashMap<String, Object> commandHashMap = new HashMap<>();
        commandHashMap.put("commandType", RenraRenApplication.pendingCommandType.PC_LINKED_RELAY_AUTO_OFF);
        commandHashMap.put("cropLinkAlias", cropLinkAlias);
        commandHashMap.put("relayAlias", relayAlias);
        commandHashMap.put("cropLinkIndex", cropLinkIndex);

        HashMap<String, Object> removeCommandHashMap =  new HashMap<>();
        removeCommandHashMap.put("commandType", RenraRenApplication.pendingCommandType.PC_LINKED_RELAY_MANUAL);
        removeCommandHashMap.put("cropLinkAlias", cropLinkAlias);
        removeCommandHashMap.put("relayAlias", relayAlias);
        removeCommandHashMap.put("cropLinkIndex", cropLinkIndex);

        HashMap<String, Object> removeFullAutoCommandHashMap =  new HashMap<>();
        removeFullAutoCommandHashMap.put("commandType", RenraRenApplication.pendingCommandType.PC_LINKED_RELAY_FULL_AUTO);
        removeFullAutoCommandHashMap.put("cropLinkAlias", cropLinkAlias);
        removeFullAutoCommandHashMap.put("relayAlias", relayAlias);
        removeFullAutoCommandHashMap.put("cropLinkIndex", cropLinkIndex);

        if(thisRelay.commandType != tempRelay.commandType) {
            pendingCommandAdapter.pendingCommandAdded(commandHashMap);
        } else {
            pendingCommandAdapter.removeCmdIfExists(commandHashMap);
        }
        pendingCommandAdapter.removeCmdIfExists(removeCommandHashMap);
        pendingCommandAdapter.removeCmdIfExists(removeFullAutoCommandHashMap);
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Full-auto counterpart, attached only when selection3Button exists. After adding or removing
     * the full-auto command, it removes the manual and auto-off ones.
     */
    public void selection3ButtonAction() {
        tempRelay.commandType = RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO;
        HashMap<String, Object> commandHashMap = new HashMap<>();
        commandHashMap.put("commandType", RenraRenApplication.pendingCommandType.PC_LINKED_RELAY_FULL_AUTO);
        commandHashMap.put("cropLinkAlias", cropLinkAlias);
        commandHashMap.put("relayAlias", relayAlias);
        commandHashMap.put("cropLinkIndex", cropLinkIndex);

        HashMap<String, Object> removeCommandHashMap =  new HashMap<>();
        removeCommandHashMap.put("commandType", RenraRenApplication.pendingCommandType.PC_LINKED_RELAY_AUTO_OFF);
        removeCommandHashMap.put("cropLinkAlias", cropLinkAlias);
        removeCommandHashMap.put("relayAlias", relayAlias);
        removeCommandHashMap.put("cropLinkIndex", cropLinkIndex);

        HashMap<String, Object> removeManualCommandHashMap =  new HashMap<>();
        removeManualCommandHashMap.put("commandType", RenraRenApplication.pendingCommandType.PC_LINKED_RELAY_MANUAL);
        removeManualCommandHashMap.put("cropLinkAlias", cropLinkAlias);
        removeManualCommandHashMap.put("relayAlias", relayAlias);
        removeManualCommandHashMap.put("cropLinkIndex", cropLinkIndex);

        if(thisRelay.commandType != tempRelay.commandType) {
            pendingCommandAdapter.pendingCommandAdded(commandHashMap);
        } else {
            pendingCommandAdapter.removeCmdIfExists(commandHashMap);
        }

        pendingCommandAdapter.removeCmdIfExists(removeManualCommandHashMap);
        pendingCommandAdapter.removeCmdIfExists(removeCommandHashMap);
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

}
