/*
 * Lets the user switch a unit's auto-stop/auto-reverse mode between disabled, auto-reverse and
 * auto-stop, and set its restart delay, by editing the temporary copy tempUnit and comparing it
 * with the current state in thisUnit. Each button handler or text entry changes tempUnit and
 * rebuilds the ARAS entries (on, off, reverse, stop, delay) in the shared pendingCommandAdapter.
 * It then notifies the adapter and, for the button handlers, sends a local broadcast with an
 * ARAS_BTN_CLICK code before calling setupView to redraw. The validation fields keep their values
 * between calls and steer later rebuilds of the command list.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.autoStopRevOption;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;

/**
 * Widget for the auto-stop/auto-reverse settings; the casts in every method require that thisUnit
 * and tempUnit are CommanderVP instances.
 */
public class ARASWidgetView extends WidgetView {

    public TextView titleLabel;
    public Button selection1Button;
    public Button enableButton;
    public LinearLayout arasRevStopLayout;
    public Button selection2Button;
    public Button selection3Button;
    private LinearLayout arasdelayTextfieldLayout;
    private EditText textField1;
    /**
     * Set true by the disable button and cleared by the other buttons; setupView writes it but
     * does not read it.
     */
    private boolean isDisabledbtnClicked = false;
    /**
     * Set by the enable button so that the next setupView, when the current mode is disabled, can
     * default the choice to auto-reverse; setupView clears it right away.
     */
    private boolean isEnabledbtnClicked = false;
    /**
     * Holds 2 after auto-reverse was picked while the current mode was different, otherwise 0;
     * updatePendingCommandAdapter then forces tempUnit back to AUTO_REVERSE and queues reverse
     * commands.
     */
    private int autorevbtnstateforValidation = 0;
    /**
     * Holds 3 after auto-stop was picked while the current mode was different, otherwise 0;
     * selection2ButtonAction and selection3ButtonAction each reset the other flag, so only one of
     * these two is active at a time.
     */
    private int autostopbtnstateforValidation = 0;
    /**
     * Holds 4 when the entered delay differs from the current delay; while set, setupView skips
     * its mode broadcasts and updatePendingCommandAdapter queues a delay command.
     */
    private int delaytimebtnstateforValidation = 0;

    public ARASWidgetView(Context context) {
        super(context);
    }

    public ARASWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the layout, binds the child views and draws the initial state; the reverse/stop
     * sub-layout starts hidden until setupView finds an enabled mode.
     */
    @Override
    public void initView(Context context) {
        super.initView(context);
        this.layoutResourceID = R.layout.view_aras_widget;
        if (this.layoutResourceID != -1) {
            View view = View.inflate(context, (this.layoutResourceID), this);

            this.titleLabel = view.findViewById(R.id.title_label);
            this.selection1Button = view.findViewById(R.id.selection_1_button);
            this.enableButton = view.findViewById(R.id.enable_button);
            this.arasRevStopLayout = view.findViewById(R.id.aras_rev_stop_layout);
            this.selection2Button = view.findViewById(R.id.selection_2_button);
            this.selection3Button = view.findViewById(R.id.selection_3_button);
            this.arasdelayTextfieldLayout = view.findViewById(R.id.aras_delay_sub_layout);
            this.textField1 = view.findViewById(R.id.text_field_1);
            isDisabledbtnClicked = false;
            isEnabledbtnClicked = false;
            arasRevStopLayout.setVisibility(GONE);
            this.setupView();
        }
    }

    /**
     * Redraws every control from the difference between tempUnit and thisUnit and attaches the
     * listeners. Buttons get state 0 when not selected, 1 when selected and matching the current
     * value, and 2 when selected but differing from it. The action methods call this at their end,
     * so it runs after every change.
     */
    public void setupView() {

        CommanderVP thisCommanderVP = ((CommanderVP) this.thisUnit);
        CommanderVP tempCommanderVP = ((CommanderVP) this.tempUnit);
        int selection1State = 0;
        int selection2State = 0;
        int selection3State = 0;
        titleLabel.setText(this.mContext.getString(R.string.auto_stop_auto_rev_abbreviation));

        // Pattern "0" with US symbols prints the delay as a plain integer with no grouping, so
        // 1500 shows as "1500" rather than "1,500".
        String delayTime = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US)).format(tempCommanderVP.autoRestartDelay);
        textField1.setText(delayTime);

        // The text field uses 1 for a changed delay and 0 for an unchanged one, unlike the 0/1/2
        // scheme of the buttons.
        int delayTimeState = 0;
        if (tempCommanderVP.autoRestartDelay != thisCommanderVP.autoRestartDelay) {
            delayTimeState = 1;
        }
        setTextFieldState(arasdelayTextfieldLayout, delayTimeState);

        selection1Button.setText(this.mContext.getString(R.string.disabled));
        enableButton.setText(this.mContext.getString(R.string.enable_title));
        selection2Button.setText(this.mContext.getString(R.string.auto_reverse_title));
        selection3Button.setText(this.mContext.getString(R.string.auto_stop_title));

        // enable and disabled buttons
        if (isEnabledbtnClicked && (thisCommanderVP.autoRevStop == autoStopRevOption.AUTO_STOP_REV_DISABLED)) {
            isEnabledbtnClicked = false;
            isDisabledbtnClicked = false;
            arasRevStopLayout.setVisibility(VISIBLE);
            setSelectionButtonState(enableButton, 2);

            selection2ButtonAction();

            selection2State = 2;
            selection1State = 0;

        } else if (tempCommanderVP.autoRevStop == autoStopRevOption.AUTO_STOP_REV_DISABLED) {

            isEnabledbtnClicked = false;
            isDisabledbtnClicked = true;
            arasRevStopLayout.setVisibility(GONE);
            setSelectionButtonState(enableButton, 0);

            selection1State = (thisCommanderVP.autoRevStop == tempCommanderVP.autoRevStop) ? 1 : 2;
        }

        // auto reverse button
        if (tempCommanderVP.autoRevStop == autoStopRevOption.AUTO_REVERSE) {
            isDisabledbtnClicked = false;
            arasRevStopLayout.setVisibility(VISIBLE);

            // Enable shows 1 when the unit is already in either enabled mode and 2 when enabling
            // itself is a change.
            if ((thisCommanderVP.autoRevStop == autoStopRevOption.AUTO_REVERSE) ||
                    (thisCommanderVP.autoRevStop == autoStopRevOption.AUTO_STOP)) {
                setSelectionButtonState(enableButton, 1);
            } else {
                setSelectionButtonState(enableButton, 2);
            }

            // Announces mode 2 on every redraw, except while a changed delay is pending.
            if (delaytimebtnstateforValidation != 4) {
                final Intent intent = new Intent(this.mContext.getString(R.string.kPendingCommandARASBroadcast));
                intent.putExtra("ARAS_BTN_CLICK", 2);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }

            selection2State = (thisCommanderVP.autoRevStop == tempCommanderVP.autoRevStop) ? 1 : 2;
            selection1State = 0;
        }

        // auto stop button
        if (tempCommanderVP.autoRevStop == autoStopRevOption.AUTO_STOP) {
            isDisabledbtnClicked = false;
            arasRevStopLayout.setVisibility(VISIBLE);

            if ((thisCommanderVP.autoRevStop == autoStopRevOption.AUTO_REVERSE) ||
                    (thisCommanderVP.autoRevStop == autoStopRevOption.AUTO_STOP)) {
                setSelectionButtonState(enableButton, 1);
            } else {
                setSelectionButtonState(enableButton, 2);
            }

            if (delaytimebtnstateforValidation != 4) {
                final Intent intent = new Intent(this.mContext.getString(R.string.kPendingCommandARASBroadcast));
                intent.putExtra("ARAS_BTN_CLICK", 3);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }

            selection3State = (thisCommanderVP.autoRevStop == tempCommanderVP.autoRevStop) ? 1 : 2;
            selection2State = 0;
            selection1State = 0;
        }

        setSelectionButtonState(selection1Button, selection1State);
        setSelectionButtonState(selection2Button, selection2State);
        setSelectionButtonState(selection3Button, selection3State);

        // Controls are fully opaque and wired only when the current unit offers the command named
        // by kARASCmdAbility; otherwise they are dimmed to half opacity and left without click
        // listeners.
        if (this.thisUnit.hasAvailableCommandForKey(this.mContext.getString(R.string.kARASCmdAbility), null)) {
            this.setViewOpacity(selection1Button, 1.0f);
            this.setViewOpacity(selection2Button, 1.0f);
            this.setViewOpacity(selection3Button, 1.0f);
            this.setViewOpacity(enableButton, 1.0f);
            this.setViewOpacity(textField1, 1.0f);
            selection1Button.setOnClickListener(null);
            enableButton.setOnClickListener(null);
            selection2Button.setOnClickListener(null);
            selection3Button.setOnClickListener(null);

            // Marks the enable click, highlights enable (and auto-reverse when the unit is
            // currently disabled), broadcasts code 5 and then resets the edit through
            // enableButtonAction.
            enableButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isEnabledbtnClicked = true;
                    isDisabledbtnClicked = false;
                    arasRevStopLayout.setVisibility(VISIBLE);

                    if ((thisCommanderVP.autoRevStop == autoStopRevOption.AUTO_REVERSE) ||
                            (thisCommanderVP.autoRevStop == autoStopRevOption.AUTO_STOP)) {
                        setSelectionButtonState(enableButton, 1);
                    } else {
                        setSelectionButtonState(enableButton, 2);
                        setSelectionButtonState(selection2Button, 2);
                    }

                    final Intent intent = new Intent(mContext.getString(R.string.kPendingCommandARASBroadcast));
                    intent.putExtra("ARAS_BTN_CLICK", 5);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    enableButtonAction();

                }
            });

            selection1Button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    isEnabledbtnClicked = false;
                    isDisabledbtnClicked = true;
                    arasRevStopLayout.setVisibility(GONE);
                    selection1ButtonAction();
                }
            });

            selection2Button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    isEnabledbtnClicked = false;
                    isDisabledbtnClicked = false;
                    selection2ButtonAction();
                }
            });

            selection3Button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    isEnabledbtnClicked = false;
                    isDisabledbtnClicked = false;
                    selection3ButtonAction();
                }
            });

            // Parses the delay only when the keyboard's Done action fires. Returning false leaves
            // the event unconsumed, so the default editor handling still runs.
            this.textField1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        clearTextFieldFocus();
                        processTextField(textField1);
                    }
                    return false;
                }
            });
        } else {
            this.setViewOpacity(selection1Button, 0.5f);
            this.setViewOpacity(selection2Button, 0.5f);
            this.setViewOpacity(selection3Button, 0.5f);
            this.setViewOpacity(enableButton, 0.5f);
            this.setViewOpacity(textField1, 0.5f);
            selection1Button.setOnClickListener(null);
            selection2Button.setOnClickListener(null);
            enableButton.setOnClickListener(null);
            selection3Button.setOnClickListener(null);
            // Stops the delay field from taking focus by touch while the command is not available.
            this.textField1.setFocusableInTouchMode(false);
        }

    }

    /**
     * Reads the delay field into tempUnit and rebuilds the pending commands; any other EditText is
     * ignored.
     */
    public void processTextField(EditText theTextField) {

        if (theTextField == textField1) {
            CommanderVP thisCommanderVP = ((CommanderVP) this.thisUnit);
            CommanderVP tempCommanderVP = ((CommanderVP) this.tempUnit);
            try {
                // Parses with the device-locale NumberFormat, so the separators the user types
                // follow the device locale, not the US format used for display.
                NumberFormat numberFormat = NumberFormat.getInstance();
                Number parsedMileage;
                // An empty field falls back to the current delay, which makes the delay count as
                // unchanged and clears flag 4.
                if (this.textField1.getText().toString().isEmpty()) {
                    String defMileageString = String.valueOf("" + thisCommanderVP.autoRestartDelay);
                    parsedMileage = numberFormat.parse(defMileageString);
                } else {
                    // NumberFormat.parse reads a leading number and ignores trailing text, so
                    // "12s" gives 12, while text that starts with no digits throws ParseException.
                    parsedMileage = numberFormat.parse(this.textField1.getText().toString());
                }

                // intValue truncates, so "12.7" stores 12.
                tempCommanderVP.autoRestartDelay = parsedMileage.intValue();
                if (tempCommanderVP.autoRestartDelay != thisCommanderVP.autoRestartDelay) {
                    delaytimebtnstateforValidation = 4;
                } else {
                    delaytimebtnstateforValidation = 0;

                }
                this.updatePendingCommandAdapter();
            } catch (ParseException e) {
            }
        }
    }

    /**
     * Rebuilds every ARAS entry in the pending list from the validation flags and the two units.
     * All five entries are removed first, so repeated calls do not stack entries, and then only
     * the needed ones are added back. Ends by calling setupView.
     */
    private void updatePendingCommandAdapter() {

        CommanderVP thisCommanderVP = ((CommanderVP) this.thisUnit);
        CommanderVP tempCommanderVP = ((CommanderVP) this.tempUnit);

        HashMap<String, Object> hashMapAutonOn = new HashMap<>();
        hashMapAutonOn.put("commandType", pendingCommandType.PC_ARAS_ON);

        HashMap<String, Object> hashMapAutonOff = new HashMap<>();
        hashMapAutonOff.put("commandType", pendingCommandType.PC_ARAS_OFF);

        HashMap<String, Object> hashMapReverse = new HashMap<>();
        hashMapReverse.put("commandType", pendingCommandType.PC_ARAS_REVERSE);

        HashMap<String, Object> hashMapStop = new HashMap<>();
        hashMapStop.put("commandType", pendingCommandType.PC_ARAS_STOP);

        // The delay entry carries the value currently in tempUnit, so the queued delay follows the
        // latest edit.
        HashMap<String, Object> hashMapDelay = new HashMap<>();
        hashMapDelay.put("commandType", pendingCommandType.PC_ARAS_DELAY);
        hashMapDelay.put("delayValue", tempCommanderVP.autoRestartDelay);

        this.pendingCommandAdapter.removeCmdIfExists(hashMapAutonOn);
        this.pendingCommandAdapter.removeCmdIfExists(hashMapReverse);
        this.pendingCommandAdapter.removeCmdIfExists(hashMapStop);
        this.pendingCommandAdapter.removeCmdIfExists(hashMapDelay);
        this.pendingCommandAdapter.removeCmdIfExists(hashMapAutonOff);

        // Records that the reverse branch already queued the "on" command; the delay branch checks
        // it so that it does not queue "on" a second time.
        boolean isAutoRevAdd = false;
        if (autorevbtnstateforValidation == 2) {
            // Re-applies the mode chosen with the button so that a later delay edit keeps it in
            // tempUnit.
            tempCommanderVP.autoRevStop = autoStopRevOption.AUTO_REVERSE;
            if (thisCommanderVP.autoRevStop != autoStopRevOption.AUTO_REVERSE) {
                this.pendingCommandAdapter.pendingCommandAdded(hashMapAutonOn);
                this.pendingCommandAdapter.pendingCommandAdded(hashMapReverse);
                // The delay entry goes along with the mode change only for units where isIconLink
                // or isCommanderVP holds.
                if (this.thisUnit.isIconLink() || this.thisUnit.isCommanderVP()) {
                    this.pendingCommandAdapter.pendingCommandAdded(hashMapDelay);
                }
                isAutoRevAdd = true;
            } else {
                this.pendingCommandAdapter.removeCmdIfExists(hashMapReverse);
            }
        }

        if (autostopbtnstateforValidation == 3) {
            tempCommanderVP.autoRevStop = autoStopRevOption.AUTO_STOP;

            if (thisCommanderVP.autoRevStop != autoStopRevOption.AUTO_STOP) {
                if (!isAutoRevAdd) {
                    this.pendingCommandAdapter.pendingCommandAdded(hashMapAutonOn);
                }
                this.pendingCommandAdapter.pendingCommandAdded(hashMapStop);

                if (this.thisUnit.isIconLink() || this.thisUnit.isCommanderVP()) {
                    this.pendingCommandAdapter.pendingCommandAdded(hashMapDelay);
                }

            } else {
                this.pendingCommandAdapter.removeCmdIfExists(hashMapStop);
            }
        }

        // Delay change with no reverse change queued: the unit also gets "on" and, for
        // IconLink/CommanderVP units, the reverse or stop command matching its current mode. For
        // example, a current AUTO_STOP unit whose delay goes from 5 to 8 gets on, stop and
        // delay(8).
        if (delaytimebtnstateforValidation == 4) {

            if (tempCommanderVP.autoRestartDelay != thisCommanderVP.autoRestartDelay) {
                if (!isAutoRevAdd) {
                    this.pendingCommandAdapter.pendingCommandAdded(hashMapAutonOn);

                    if (this.thisUnit.isIconLink() || this.thisUnit.isCommanderVP()) {
                        this.pendingCommandAdapter.removeCmdIfExists(hashMapReverse);
                        this.pendingCommandAdapter.removeCmdIfExists(hashMapStop);

                        if (thisCommanderVP.autoRevStop == autoStopRevOption.AUTO_REVERSE) {
                            this.pendingCommandAdapter.pendingCommandAdded(hashMapReverse);
                        } else {
                            this.pendingCommandAdapter.pendingCommandAdded(hashMapStop);
                        }
                    }

                }
                this.pendingCommandAdapter.pendingCommandAdded(hashMapDelay);
            } else {
                this.pendingCommandAdapter.removeCmdIfExists(hashMapDelay);
            }
        }
        this.pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Each button action calls this first, so the delay field loses focus whenever a mode button
     * is used.
     */
    public void clearTextFieldFocus() {
        if (textField1.hasFocus()) {
            textField1.clearFocus();
        }
    }

    /**
     * Handles the disable button: sets tempUnit to disabled and queues "off" only when the unit is
     * currently enabled. Every other ARAS entry is dropped, then broadcast code 1 is sent and the
     * view redrawn. The validation flags are left unchanged.
     */
    public void selection1ButtonAction() {

        this.clearTextFieldFocus();

        CommanderVP thisCommanderVP = ((CommanderVP) this.thisUnit);
        CommanderVP tempCommanderVP = ((CommanderVP) this.tempUnit);
        tempCommanderVP.autoRevStop = autoStopRevOption.AUTO_STOP_REV_DISABLED;

        trackDeviceCommandEvent("Disabled");

        HashMap<String, Object> hashMapAutonOn = new HashMap<>();
        hashMapAutonOn.put("commandType", pendingCommandType.PC_ARAS_ON);

        HashMap<String, Object> hashMapAutonOff = new HashMap<>();
        hashMapAutonOff.put("commandType", pendingCommandType.PC_ARAS_OFF);

        HashMap<String, Object> hashMapReverse = new HashMap<>();
        hashMapReverse.put("commandType", pendingCommandType.PC_ARAS_REVERSE);

        HashMap<String, Object> hashMapStop = new HashMap<>();
        hashMapStop.put("commandType", pendingCommandType.PC_ARAS_STOP);

        HashMap<String, Object> hashMapDelay = new HashMap<>();
        hashMapDelay.put("commandType", pendingCommandType.PC_ARAS_DELAY);
        hashMapDelay.put("delayValue", tempCommanderVP.autoRestartDelay);

        // Choosing disabled when the unit is already disabled leaves no command queued.
        if (thisCommanderVP.autoRevStop != autoStopRevOption.AUTO_STOP_REV_DISABLED) {
            this.pendingCommandAdapter.pendingCommandAdded(hashMapAutonOff);
        } else {
            this.pendingCommandAdapter.removeCmdIfExists(hashMapAutonOff);
        }

        this.pendingCommandAdapter.removeCmdIfExists(hashMapReverse);
        this.pendingCommandAdapter.removeCmdIfExists(hashMapStop);
        this.pendingCommandAdapter.removeCmdIfExists(hashMapAutonOn);
        this.pendingCommandAdapter.removeCmdIfExists(hashMapDelay);

        this.pendingCommandAdapter.notifyDataSetChanged();

        final Intent intent = new Intent(this.mContext.getString(R.string.kPendingCommandARASBroadcast));
        intent.putExtra("ARAS_BTN_CLICK", 1);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        setupView();
    }

    /**
     * Handles the enable button: copies mode and delay from thisUnit into tempUnit, then rebuilds
     * through updatePendingCommandAdapter. That rebuild can put a flagged mode back into tempUnit
     * and, through setupView, can pick auto-reverse by default. The analytics event is chosen
     * after the rebuild.
     */
    public void enableButtonAction() {

        this.clearTextFieldFocus();
        CommanderVP thisCommanderVP = ((CommanderVP) this.thisUnit);
        CommanderVP tempCommanderVP = ((CommanderVP) this.tempUnit);
        tempCommanderVP.autoRevStop = thisCommanderVP.autoRevStop;
        tempCommanderVP.autoRestartDelay = thisCommanderVP.autoRestartDelay;
        this.updatePendingCommandAdapter();

        // Any mode other than AUTO_REVERSE, including disabled, is logged as "Auto Stop Enabled".
        if (tempCommanderVP.autoRevStop == autoStopRevOption.AUTO_REVERSE) {
            trackDeviceCommandEvent("Auto Reverse Enabled");

        } else {
            trackDeviceCommandEvent("Auto Stop Enabled");

        }

    }

    /**
     * Handles the auto-reverse button. It clears all five ARAS entries and sets the validation
     * flags, then queues on, reverse and, for IconLink/CommanderVP units, delay when the unit is
     * not already in auto-reverse. Broadcast code 2 follows, and setupView redraws.
     */
    public void selection2ButtonAction() {

        this.clearTextFieldFocus();

        CommanderVP thisCommanderVP = ((CommanderVP) this.thisUnit);
        CommanderVP tempCommanderVP = ((CommanderVP) this.tempUnit);
        tempCommanderVP.autoRevStop = autoStopRevOption.AUTO_REVERSE;

        trackDeviceCommandEvent("Auto Reverse Enabled");

        HashMap<String, Object> hashMapAutonOn = new HashMap<>();
        hashMapAutonOn.put("commandType", pendingCommandType.PC_ARAS_ON);

        HashMap<String, Object> hashMapAutonOff = new HashMap<>();
        hashMapAutonOff.put("commandType", pendingCommandType.PC_ARAS_OFF);


        HashMap<String, Object> hashMapReverse = new HashMap<>();
        hashMapReverse.put("commandType", pendingCommandType.PC_ARAS_REVERSE);

        HashMap<String, Object> hashMapStop = new HashMap<>();
        hashMapStop.put("commandType", pendingCommandType.PC_ARAS_STOP);

        HashMap<String, Object> hashMapDelay = new HashMap<>();
        hashMapDelay.put("commandType", pendingCommandType.PC_ARAS_DELAY);
        hashMapDelay.put("delayValue", tempCommanderVP.autoRestartDelay);

        this.pendingCommandAdapter.removeCmdIfExists(hashMapAutonOn);
        this.pendingCommandAdapter.removeCmdIfExists(hashMapDelay);
        this.pendingCommandAdapter.removeCmdIfExists(hashMapAutonOff);
        this.pendingCommandAdapter.removeCmdIfExists(hashMapStop);
        this.pendingCommandAdapter.removeCmdIfExists(hashMapReverse);

        boolean isAutoRevAdd = false;
        // Choosing the current mode again clears both flags and queues nothing for the mode.
        if (thisCommanderVP.autoRevStop != autoStopRevOption.AUTO_REVERSE) {
            autorevbtnstateforValidation = 2;
            autostopbtnstateforValidation = 0;
            this.pendingCommandAdapter.pendingCommandAdded(hashMapAutonOn);
            this.pendingCommandAdapter.pendingCommandAdded(hashMapReverse);
            if (this.thisUnit.isIconLink() || this.thisUnit.isCommanderVP()) {
                this.pendingCommandAdapter.pendingCommandAdded(hashMapDelay);
            }
            isAutoRevAdd = true;
        } else {
            autorevbtnstateforValidation = 0;
            autostopbtnstateforValidation = 0;
            this.pendingCommandAdapter.removeCmdIfExists(hashMapReverse);
        }

        // With a changed delay, IconLink/CommanderVP units get their mode command removed and
        // re-added. Because tempUnit was set to AUTO_REVERSE above, the else branch that adds stop
        // is not reached here.
        if (tempCommanderVP.autoRestartDelay != thisCommanderVP.autoRestartDelay) {
            if (!isAutoRevAdd) {
                this.pendingCommandAdapter.pendingCommandAdded(hashMapAutonOn);
            }
            if (this.thisUnit.isIconLink() || this.thisUnit.isCommanderVP()) {
                this.pendingCommandAdapter.removeCmdIfExists(hashMapReverse);
                this.pendingCommandAdapter.removeCmdIfExists(hashMapStop);
                if (tempCommanderVP.autoRevStop == autoStopRevOption.AUTO_REVERSE) {
                    this.pendingCommandAdapter.pendingCommandAdded(hashMapReverse);
                } else {
                    this.pendingCommandAdapter.pendingCommandAdded(hashMapStop);
                }
            }
            this.pendingCommandAdapter.pendingCommandAdded(hashMapDelay);
        } else {
            this.pendingCommandAdapter.removeCmdIfExists(hashMapDelay);
            if (thisCommanderVP.autoRevStop != autoStopRevOption.AUTO_REVERSE) {
                if (this.thisUnit.isIconLink() || this.thisUnit.isCommanderVP())
                    this.pendingCommandAdapter.pendingCommandAdded(hashMapDelay);
            }
        }
        this.pendingCommandAdapter.notifyDataSetChanged();

        final Intent intent = new Intent(this.mContext.getString(R.string.kPendingCommandARASBroadcast));
        intent.putExtra("ARAS_BTN_CLICK", 2);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        setupView();
    }

    /**
     * Handles the auto-stop button in the same way as the auto-reverse handler, with flag 3, a
     * stop command and broadcast code 3.
     */
    public void selection3ButtonAction() {

        this.clearTextFieldFocus();

        CommanderVP thisCommanderVP = ((CommanderVP) this.thisUnit);
        CommanderVP tempCommanderVP = ((CommanderVP) this.tempUnit);
        tempCommanderVP.autoRevStop = autoStopRevOption.AUTO_STOP;

        trackDeviceCommandEvent("Auto Stop Enabled");

        HashMap<String, Object> hashMapAutonOn = new HashMap<>();
        hashMapAutonOn.put("commandType", pendingCommandType.PC_ARAS_ON);

        HashMap<String, Object> hashMapAutonOff = new HashMap<>();
        hashMapAutonOff.put("commandType", pendingCommandType.PC_ARAS_OFF);


        HashMap<String, Object> hashMapReverse = new HashMap<>();
        hashMapReverse.put("commandType", pendingCommandType.PC_ARAS_REVERSE);

        HashMap<String, Object> hashMapStop = new HashMap<>();
        hashMapStop.put("commandType", pendingCommandType.PC_ARAS_STOP);

        HashMap<String, Object> hashMapDelay = new HashMap<>();
        hashMapDelay.put("commandType", pendingCommandType.PC_ARAS_DELAY);
        hashMapDelay.put("delayValue", tempCommanderVP.autoRestartDelay);

        this.pendingCommandAdapter.removeCmdIfExists(hashMapAutonOn);
        this.pendingCommandAdapter.removeCmdIfExists(hashMapAutonOff);
        this.pendingCommandAdapter.removeCmdIfExists(hashMapReverse);
        this.pendingCommandAdapter.removeCmdIfExists(hashMapDelay);
        this.pendingCommandAdapter.removeCmdIfExists(hashMapStop);
        boolean isAutoRevAdd = false;
        // isAutoRevAdd here means that this branch already queued "on", so the delay branch below
        // does not add it again.
        if (thisCommanderVP.autoRevStop != autoStopRevOption.AUTO_STOP) {
            autostopbtnstateforValidation = 3;
            autorevbtnstateforValidation = 0;
            this.pendingCommandAdapter.pendingCommandAdded(hashMapAutonOn);
            this.pendingCommandAdapter.pendingCommandAdded(hashMapStop);
            if (this.thisUnit.isIconLink() || this.thisUnit.isCommanderVP()) {
                this.pendingCommandAdapter.pendingCommandAdded(hashMapDelay);
            }
            isAutoRevAdd = true;

        } else {
            autostopbtnstateforValidation = 0;
            autorevbtnstateforValidation = 0;
            this.pendingCommandAdapter.removeCmdIfExists(hashMapStop);
        }

        // Unlike the auto-reverse handler, a changed delay here adds only "on" when needed plus
        // the delay entry, with no re-queue of the mode command.
        if (tempCommanderVP.autoRestartDelay != thisCommanderVP.autoRestartDelay) {
            if (!isAutoRevAdd) {
                this.pendingCommandAdapter.pendingCommandAdded(hashMapAutonOn);
            }
            this.pendingCommandAdapter.pendingCommandAdded(hashMapDelay);
        } else {
            this.pendingCommandAdapter.removeCmdIfExists(hashMapDelay);
            if (thisCommanderVP.autoRevStop != autoStopRevOption.AUTO_STOP) {
                if (this.thisUnit.isIconLink() || this.thisUnit.isCommanderVP())
                    this.pendingCommandAdapter.pendingCommandAdded(hashMapDelay);
            }
        }

        this.pendingCommandAdapter.notifyDataSetChanged();

        final Intent intent = new Intent(this.mContext.getString(R.string.kPendingCommandARASBroadcast));
        intent.putExtra("ARAS_BTN_CLICK", 3);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        setupView();
    }

    /**
     * Logs a "button_click" analytics event for adding a command to the tray. Its parameters carry
     * the unit serial, unit type, lateral type, the "AR/AS" label, the given event name and a
     * one-item list with tempUnit's delay as text.
     */
    private void trackDeviceCommandEvent(String eventName) {
        CommanderVP tempCommanderVP = ((CommanderVP) this.tempUnit);
        ArrayList<String> paramArray = new ArrayList<>();
        paramArray.add(String.valueOf(tempCommanderVP.autoRestartDelay));
        FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getDeviceCommandsParams("add_command_to_app_tray", this.thisUnit.serial, this.thisUnit.unitType.toString(), eventName, paramArray, this.thisUnit.getLateralType(), "AR/AS"));
    }

}
