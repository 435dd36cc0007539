/*
 * Shows a unit's manual start, stop, direction and timed-command buttons and keeps them in step
 * with the pending command adapter. initView picks a layout from the unit's kind and abilities,
 * inflates it, rounds the button frames and calls setupView. setupView turns pending commands into
 * the selection flags, paints each button, and enables or dims it by which commands are available.
 * Each click handler edits pending commands, flips its own flag, clears and repaints the buttons
 * that conflict with it, and ends with updateWFPCommands so the wait-for-pressure command follows
 * the start selection. The flags are shared by all these methods, and load control stops start
 * clicks with an alert.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvotor.valley365.activities.TimedCmdSetupActivity;
import com.torvotor.valley365.utilities.Utilities;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.LoadControlEvent;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;

public class TimeStartStopWidgetView extends WidgetView {

    public ImageButton timeButton;
    public ImageButton startButton;
    public ImageButton stopButton;
    public ImageButton startFwdButton;
    public ImageButton startRevButton;
    /**
     * has3Buttons marks layouts with a single start button. has5Buttons marks any layout with
     * forward and reverse buttons, so it is also true for the four-button pivot layout.
     */
    public boolean has3Buttons;
    public boolean has5Buttons;

    /**
     * Selection flags mirror which commands are pending. setupView rebuilds them and the click
     * handlers flip them, and selecting any start-type button clears the others.
     */
    public boolean startSelected = false;
    public boolean stopSelected = false;

    public boolean startFwdSelected = false;
    public boolean startRevSelected = false;

    public TimeStartStopWidgetView(Context context) {
        super(context);
    }
    public TimeStartStopWidgetView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public void initView(Context context) {
        super.initView(context);

        // Pivot controllers choose from four layouts by two flags: hasStartDir adds forward and
        // reverse buttons and hasStart adds a single start button. For example, hasStartDir true
        // with hasStart false gives the four-button layout.
        if (this.thisAgUnit.isPivotController()) {
            if (!this.thisUnit.hasStartDir) {
                if (!this.thisUnit.hasStart) {
                    this.layoutResourceID = R.layout.view_time_start_stop_widget_2_buttons; //2 buttons
                    has3Buttons = false;
                    has5Buttons = false;
                }
                else {
                    this.layoutResourceID = R.layout.view_time_start_stop_widget_3_buttons; //3 buttons
                    has3Buttons = true;
                    has5Buttons = false;
                }
            }
            else {
                if (!this.thisUnit.hasStart) {
                    this.layoutResourceID = R.layout.view_time_start_stop_widget_4_buttons; //4 buttons with start forward and start reverse buttons, without single start button
                    has5Buttons = true;
                    has3Buttons = false;
                }
                else {
                    this.layoutResourceID = R.layout.view_time_start_stop_widget_5_buttons; //5 buttons with single start and start forward and start reverse
                    has5Buttons = true;
                    has3Buttons = false;
                }
            }
        }
        else if (this.thisAgUnit.isValleyPumpController()) {
            // A pump controller with either timed ability gets the schedule layout; otherwise it
            // gets plain start and stop buttons, which are treated as the three-button case.
            boolean hasStart = thisAgUnit.hasCommandForKey(context.getString(R.string.kTimedStartCmdAbility), null);
            boolean hasStop = thisAgUnit.hasCommandForKey(context.getString(R.string.kTimedStopCmdAbility), null);

            // Timed start/stop abilities use the schedule widget; otherwise plain start and stop buttons
            if (hasStart || hasStop) {
                layoutResourceID = R.layout.view_time_schedule_widget;
                has3Buttons = false;
                has5Buttons = false;
            } else {
                layoutResourceID = R.layout.view_time_start_stop_widget_start_and_stop_buttons;
                has3Buttons = true;
                has5Buttons = false;
            }

        }
        else {
            this.layoutResourceID = R.layout.view_time_schedule_widget;
            has3Buttons = false;
            has5Buttons = false;
        }

        // Every branch above sets a layout, so inflation runs here. findViewById returns null for
        // any ID the chosen layout lacks, which is why every button use later checks for null.
        if (this.layoutResourceID != -1) {
            View contentView = inflate(context, this.layoutResourceID, this);

            this.timeButton = contentView.findViewById(R.id.timeButton);
            this.startButton = contentView.findViewById(R.id.startButton);
            this.stopButton = contentView.findViewById(R.id.stopButton);
            startFwdButton = contentView.findViewById(R.id.startFwdButton);
            startRevButton = contentView.findViewById(R.id.startRevButton);

            // Apply corner radius for buttons
            float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
                    mContext.getResources().getDisplayMetrics());

            RoundedFrameLayout timeFrame = contentView.findViewById(R.id.time_layout);
            if(timeFrame != null)
                timeFrame.cornerRadius = radius;

            RoundedFrameLayout start_Frame = contentView.findViewById(R.id.start_layout);
            if(start_Frame != null)
                start_Frame.cornerRadius = radius;

            RoundedFrameLayout stop_Frame = contentView.findViewById(R.id.stop_layout);
            if(stop_Frame != null)
                stop_Frame.cornerRadius = radius;

            RoundedFrameLayout start_Fwd_Frame = contentView.findViewById(R.id.start_fwd_layout);
            // The blank line does not end the if, so the assignment below is still guarded by the
            // null check.
            if(start_Fwd_Frame != null)

                start_Fwd_Frame.cornerRadius = radius;

            RoundedFrameLayout start_Rev_Frame = contentView.findViewById(R.id.start_rev_layout);
            if(start_Rev_Frame != null)
                start_Rev_Frame.cornerRadius = radius;

            // Runs after the buttons are found, because setupView paints them and attaches their
            // listeners.
            this.setupView();

        }
    }

    /**
     * Reads the pending start, stop, forward and reverse commands into the selection flags, paints
     * every button to match, then sets each button's opacity and click listener from the commands
     * currently available.
     */
    public void setupView() {

        boolean didStart = false;
        boolean didStartFwd = false;
        boolean didStartRev = false;

        // Each lookup uses a new map holding only the command type, so the adapter is asked about
        // one command type at a time.
        HashMap<String, Object> hm = new HashMap<>();
        hm.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);
        if(pendingCommandAdapter != null) {
            didStart = pendingCommandAdapter.cmdExists(hm);
        }
        hm = new HashMap<>();
        hm.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_NOW);
        if(pendingCommandAdapter != null) {
            stopSelected = pendingCommandAdapter.cmdExists(hm);
        }

        hm = new HashMap<>();
        hm.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
        if(pendingCommandAdapter != null) {
            didStartFwd = pendingCommandAdapter.cmdExists(hm);
        }
        hm = new HashMap<>();
        hm.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
        if(pendingCommandAdapter != null) {
            didStartRev = pendingCommandAdapter.cmdExists(hm);
        }

        // Start flags are reset here before being rebuilt; stopSelected was set directly above.
        // Layouts with neither flag set, such as two-button or schedule, leave all start flags
        // false.
        startSelected = false;
        startFwdSelected = false;
        startRevSelected = false;

        // With direction buttons, a pending START_NOW is shown on forward first, then reverse,
        // then plain start. For example, START_NOW plus DIRECTION_REVERSE pending selects only the
        // reverse button.
        if (this.has5Buttons) {
            if (didStart) {
                if (didStartFwd) {
                    startFwdSelected = true;
                }
                else if (didStartRev) {
                    startRevSelected = true;
                }
                else {
                    startSelected = true;
                }
            }
        }
        else if (this.has3Buttons) {
            startSelected = didStart;
        }

        // Each button is painted unselected first and then hatched when selected, so a button that
        // was hatched before is reset if its command is gone.
        if (startButton != null) {
            setStartButtonState(startButton, 0);
            if (startSelected) {
                setStartButtonState(startButton, 1);
            }
        }
        if (stopButton != null) {
            setStopButtonState( 0);
            if (stopSelected) {
                setStopButtonState( 1);
            }
        }

        // setStartButtonState returns early on a null button, which covers layouts without one of
        // these buttons.
        if (has5Buttons) {
            int fwdState = startFwdSelected ? 1 : 0;
            int revState = startRevSelected ? 1 : 0;

            setStartButtonState( startFwdButton, fwdState);
            setStartButtonState( startRevButton, revState);
        }

        if (timeButton != null) {
            // The time button is enabled when either the timed start or the timed stop ability is
            // available; otherwise it is dimmed to half opacity and loses its listener.
            if (thisAgUnit.hasAvailableCommandForKey(mContext.getString(R.string.kTimedStartCmdAbility), null) || thisAgUnit.hasAvailableCommandForKey(this.mContext.getString(R.string.kTimedStopCmdAbility), null)) {
                setViewOpacity(timeButton, 1);
                timeButton.setOnClickListener(v -> timeButtonAction());
            } else {
                setViewOpacity(timeButton, 0.5f);
                timeButton.setOnClickListener(null);
            }
        }

        if (startButton != null) {
            if (thisAgUnit.hasAvailableCommandForKey(mContext.getString(R.string.kStartPrefix), null)) {
                setViewOpacity(startButton, 1);

                startButton.setOnClickListener(v -> startButtonAction());
            } else {
                setViewOpacity(startButton, 0.5f);

                startButton.setOnClickListener(null);
            }
        }
        if (stopButton != null) {
            if (thisAgUnit.hasAvailableCommandForKey(mContext.getString(R.string.kStopPrefix), null)) {
                setViewOpacity(stopButton, 1);

                stopButton.setOnClickListener(v -> stopButtonAction());
            } else {
                setViewOpacity(stopButton, 0.5f);

                stopButton.setOnClickListener(null);
            }
        }

        if (startFwdButton != null) {
            if (thisAgUnit.hasAvailableCommandForKey(mContext.getString(R.string.kStartFwdCmdAbility), null)) {
                setViewOpacity(startFwdButton, 1);

                startFwdButton.setOnClickListener(v -> startFwdButtonAction());
            } else {
                setViewOpacity(startFwdButton, 0.5f);

                startFwdButton.setOnClickListener(null);
            }
        }
        if (startRevButton != null) {
            if (thisAgUnit.hasAvailableCommandForKey(mContext.getString(R.string.kStartRevCmdAbility), null)) {
                setViewOpacity(startRevButton, 1);

                startRevButton.setOnClickListener(v -> startRevButtonAction());
            } else {
                setViewOpacity(startRevButton, 0.5f);

                startRevButton.setOnClickListener(null);
            }
        }

        // Under load control without an override, start buttons are dimmed after being enabled
        // above. Their listeners stay attached, so a click reaches the handler, which shows the
        // load-control alert.
        if(this.thisAgUnit.underLoadControl && !this.thisAgUnit.underOverride)
        {
            if(startButton != null)
                setViewOpacity(startButton, 0.5f);
            if(startFwdButton != null)
                setViewOpacity(startFwdButton, 0.5f);
            if(startRevButton != null)
                setViewOpacity(startRevButton, 0.5f);
        }
    }

    /**
     * State 0 paints a solid green background and state 1 a hatched drawable. Any other state
     * leaves the button unchanged, and a null button is ignored.
     */
    public void setStartButtonState(ImageButton button, int state) {

        if (button == null) {
            return;
        }

        switch (state) {
            case 0: {
                button.setBackgroundColor(mContext.getColor(R.color.start_green_color));
                break;
            }
            case 1: {
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.switch_on_hatched_background);
                RenraRenApplication.setViewBackgroundDrawable(button, drawable);
                break;
            }
        }
    }

    /**
     * Works on the stopButton field instead of taking a button. State 0 sets fully opaque red
     * (alpha 255), state 1 a red hatched drawable, and other states change nothing.
     */
    public void setStopButtonState( int state) {

        switch (state) {
            case 0: {
                stopButton.setBackgroundColor(Color.argb(255,255, 0, 0));
                break;
            }
            case 1: {
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.red_hatch_background);
                RenraRenApplication.setViewBackgroundDrawable(stopButton, drawable);
                break;
            }
        }
    }

    /**
     * Logs the click, sends a local broadcast asking for the timed-command screen, then starts
     * TimedCmdSetupActivity from this view's context.
     */
    public void timeButtonAction() {
        FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getCommandNavigationParams(thisAgUnit.serial, this.thisAgUnit.unitType.toString(), "Scheduled Commands", this.thisAgUnit.getLateralType()));

        Intent i = new Intent(mContext.getString(R.string.kTimedCmdSegueRequestBroadcast));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);

        Intent timeIntent = new Intent(getContext(), TimedCmdSetupActivity.class);
        getContext().startActivity(timeIntent);
    }

    /**
     * The load-control check comes before any command change, so a blocked click leaves pending
     * commands and flags untouched apart from the logged event.
     */
    public void startButtonAction() {
        FirebaseAnalyticsManager.logEvent("button_click", Utilities.getCommandButtonsAnalyticsParams(thisAgUnit.serial, this.thisAgUnit.unitType.toString(), "Start", "device_detail_View", this.thisAgUnit.getLateralType()));

        if(this.thisAgUnit.underLoadControl && !this.thisAgUnit.underOverride) {
            this.presentLoadControlAlert();
            return;
        }

        int startState = 1;

        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);

        // START_NOW goes to the adapter only when no direction is selected. When a direction is
        // selected, START_NOW is already pending from the direction handler, and only the
        // direction commands below are removed.
        if (!startFwdSelected && !startRevSelected) {
            pendingCommandAdapter.pendingCommandAdded(hm);
        }

        if (has5Buttons) {
            hm = new HashMap<String, Object>();
            hm.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
            pendingCommandAdapter.removeCmdIfExists(hm);

            hm = new HashMap<String, Object>();
            hm.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
            pendingCommandAdapter.removeCmdIfExists(hm);
        }

        // Example: start unselected with stop selected; after this click start is hatched, stop is
        // reset to red, and forward and reverse are cleared when present.
        startSelected = !startSelected;

        if (startSelected) {
            stopSelected = false;
            setStopButtonState( 0);

            if (has5Buttons) {
                startFwdSelected = false;
                setStartButtonState( startFwdButton, 0);

                startRevSelected = false;
                setStartButtonState( startRevButton, 0);
            }
        } else {
            startState = 0;
        }

        setStartButtonState( startButton, startState);

        // Runs after the flags change, because the wait-for-pressure rule reads the new start
        // selection.
        updateWFPCommands();
    }

    /**
     * Stop has no load-control gate. STOP_NOW always goes to the adapter, and selecting stop
     * clears every start-type flag and repaint.
     */
    public void stopButtonAction() {
        FirebaseAnalyticsManager.logEvent("button_click", Utilities.getCommandButtonsAnalyticsParams(thisAgUnit.serial, this.thisAgUnit.unitType.toString(), "Stop", "device_detail_View", this.thisAgUnit.getLateralType()));

        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_NOW);
        
        pendingCommandAdapter.pendingCommandAdded(hm);

        int stopState = 1;

        stopSelected = !stopSelected;

        if (stopSelected) {
            // The single start flag is cleared only when its button exists, so layouts without
            // that button skip it.
            if (startButton != null) {
                startSelected = false;
                setStartButtonState(startButton, 0);
            }

            if (has5Buttons) {
                startFwdSelected = false;
                setStartButtonState(startFwdButton, 0);

                startRevSelected = false;
                setStartButtonState(startRevButton, 0);
            }
        } else {
            stopState = 0;
        }

        setStopButtonState( stopState);

        updateWFPCommands();
    }

    /**
     * Forward and reverse both ride on START_NOW: this handler keeps START_NOW pending, toggles
     * DIRECTION_FORWARD and drops DIRECTION_REVERSE so only one direction is pending.
     */
    public void startFwdButtonAction() {
        FirebaseAnalyticsManager.logEvent("button_click", Utilities.getCommandButtonsAnalyticsParams(thisUnit.serial, this.thisUnit.unitType.toString(), "Start Forward", "device_detail_View", this.thisUnit.getLateralType()));

        if(this.thisUnit.underLoadControl && !this.thisUnit.underOverride) {
            this.presentLoadControlAlert();
            return;
        }

        int fwdState = 1;

        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);
        // START_NOW goes to the adapter when none is pending, or when forward is already selected
        // and this click turns it off. Switching from reverse skips this step, because START_NOW
        // is already pending.
        if(!pendingCommandAdapter.cmdExists(hm) || startFwdSelected)
            pendingCommandAdapter.pendingCommandAdded(hm);

        hm = new HashMap<String, Object>();
        hm.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
        // A -1 result from removeCmdIfExists makes the handler add the forward command, so forward
        // works as a toggle: an existing one is removed, otherwise one is added.
        if(pendingCommandAdapter.removeCmdIfExists(hm) == -1)
            pendingCommandAdapter.pendingCommandAdded(hm);

        hm = new HashMap<String, Object>();
        hm.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
        pendingCommandAdapter.removeCmdIfExists(hm);

        // Example from idle: START_NOW and DIRECTION_FORWARD are added, reverse is removed, and
        // the flag becomes true. A second click passes START_NOW to the adapter again, removes
        // forward, and clears the flag.
        startFwdSelected = !startFwdSelected;

        if (startFwdSelected) {
            startSelected = false;
            setStartButtonState( startButton, 0);

            stopSelected = false;
            setStopButtonState( 0);

            startRevSelected = false;
            setStartButtonState( startRevButton, 0);
        } else {
            fwdState = 0;
        }

        setStartButtonState( startFwdButton, fwdState);

        updateWFPCommands();
    }

    /**
     * Mirror of startFwdButtonAction with the two directions swapped: START_NOW is kept pending,
     * DIRECTION_REVERSE is toggled and DIRECTION_FORWARD is dropped.
     */
    public void startRevButtonAction() {
        FirebaseAnalyticsManager.logEvent("button_click", Utilities.getCommandButtonsAnalyticsParams(thisUnit.serial, this.thisUnit.unitType.toString(), "Start reverse", "device_detail_View", this.thisUnit.getLateralType()));

        if(this.thisUnit.underLoadControl && !this.thisUnit.underOverride) {
            this.presentLoadControlAlert();
            return;
        }

        int revState = 1;

        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);
        // START_NOW goes to the adapter when none is pending, or when reverse is already selected
        // and this click turns it off.
        if(!pendingCommandAdapter.cmdExists(hm) || startRevSelected)
            pendingCommandAdapter.pendingCommandAdded(hm);

        hm = new HashMap<String, Object>();
        hm.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
        if(pendingCommandAdapter.removeCmdIfExists(hm) == -1)
            pendingCommandAdapter.pendingCommandAdded(hm);

        hm = new HashMap<String, Object>();
        hm.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
        pendingCommandAdapter.removeCmdIfExists(hm);

        // Selecting reverse clears start, stop and forward, so at most one of the three start-type
        // buttons is hatched.
        startRevSelected = !startRevSelected;

        if (startRevSelected) {
            startSelected = false;
            setStartButtonState( startButton, 0);

            stopSelected = false;
            setStopButtonState( 0);

            startFwdSelected = false;
            setStartButtonState( startFwdButton, 0);
        } else {
            revState = 0;
        }

        setStartButtonState( startRevButton, revState);

        updateWFPCommands();
    }

    /**
     * Only acts when the unit shows the wait-for-pressure widget. The setting comes from tempUnit,
     * cast by unit kind; other kinds count as false.
     */
    public void updateWFPCommands() {
        if (this.thisUnit != null) {
            if (this.thisUnit.showWidgetOfType("WFPWidgetView")) {
                boolean waitForPressure = false;

                if (this.thisUnit.isFieldCommander()) {
                    FieldCommander hc = (FieldCommander) this.tempUnit;
                    waitForPressure = hc.waitForPressure;
                }
                else if (this.thisUnit.isCommanderVP() || this.thisUnit.isIconLink()) {
                    CommanderVP vp = (CommanderVP) this.tempUnit;
                    waitForPressure = vp.waitForPressure;
                }

                HashMap<String, Object> hm = new HashMap<String, Object>();
                hm.put("commandType", RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_ON);

                HashMap<String, Object> hmOff = new HashMap<String, Object>();
                hmOff.put("commandType", RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_OFF);

                // Both wait-for-pressure commands are removed first, so repeated calls never pile
                // up entries and a deselected start leaves none behind.
                pendingCommandAdapter.removeCmdIfExists(hm);
                pendingCommandAdapter.removeCmdIfExists(hmOff);

                // Example: forward selected and waitForPressure true leaves WAIT_FOR_PRESSURE_ON
                // pending. Turning forward off on the next click removes it, and no command is
                // added back.
                if ((startSelected || startFwdSelected || startRevSelected) && waitForPressure) {
                    pendingCommandAdapter.pendingCommandAdded(hm);
                }
            }
        }
    }

    /**
     * Builds the load-control alert from the unit's first load-control event, if there is one, and
     * shows it on thisActivity.
     */
    public void presentLoadControlAlert() {
        LoadControlEvent lce = null;
        if(this.thisUnit.loadControlArray.size() > 0)
            lce = this.thisUnit.loadControlArray.get(0);

        String alertTitle = thisActivity.getString(R.string.under_load_control_title);
        String overrideMessage = thisActivity.getString(R.string.load_control_messsage_1);

        // The override message is used only when an event exists, that event allows override, and
        // the load-control monitor is enabled; any other case gets the second message.
        String alertMessage = (lce == null || !lce.allowsOverride || !this.thisUnit.loadControlMonitorEnabled) ? thisActivity.getString(R.string.load_control_message_2) : overrideMessage;

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
        alertBuilder.setIcon(R.drawable.load_control_yellow);
        alertBuilder.setTitle(alertTitle);
        alertBuilder.setMessage(alertMessage);
        // The OK handler is empty, so the button only closes the dialog and changes nothing.
        alertBuilder.setPositiveButton(thisActivity.getString(R.string.ok), (dialog, id) -> {
        });

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

}
