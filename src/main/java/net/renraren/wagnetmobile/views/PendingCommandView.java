/*
 * Shows a tray of queued unit commands and sends them. initView inflates the layout, binds the
 * widgets, wires the send, single-send and clear buttons, and gives the list adapter references to
 * the tray widgets and to tempUnit. Nothing is usable until initView has run, since every field is
 * null before then. sendPendingCommands turns each queued command dictionary into one or more
 * analytics names and logs them to AppCenter and Firebase. It then starts a
 * SendPendingCommandsTask thread for tempUnit and sets the adapter's waitingForCommandResponse
 * flag, which blocks any further send call while it stays set.
 */
package net.renraren.wagnetmobile.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvotor.embrace.utilities.EmbraceManager;
import com.torvotor.valley365.utilities.NetworkUtils;
import com.torvotor.valley365.utilities.Utilities;
import com.torvotor.valley365.utilities.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter;
import net.renraren.wagnetmobile.dataobjects.JSONParser;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.AppCenterUtility;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;

/**
 * Plain constructors build an empty LinearLayout, so a caller must follow them with initView
 * before showing the tray or pressing any of its buttons.
 */
public class PendingCommandView extends LinearLayout {
    /**
     * Set by initView and used for every string lookup, network check and local broadcast in this
     * class.
     */
    public Context mContext;
    public Activity thisActivity;

    public RoundedFrameLayout arrowLayout;
    public ImageView arrowImage;
    public FrameLayout titleLayout;
    public LoadingBarView loadingBarView;
    public ProgressBar progressBar;
    public TextView singleCommandLabel;
    public Button singleCommandButton;
    public TextView titleLabel;
    public Button clearButton;
    public Button sendButton;
    public ListView commandList;

    public PendingCommandAdapter pendingCommandAdapter;
    /**
     * tempUnit is the unit handed to the adapter and to the send task, and it decides how relay
     * and stop-in-slot commands are named. thisUnit supplies the analytics parameters, the
     * start-direction check and the solar test.
     */
    public Unit tempUnit;
    public Unit thisUnit;

    public PendingCommandView(Context context) {
        super(context);
    }

    public PendingCommandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before the buttons or sendPendingCommands are used; unit and tmpUnit are stored
     * first so the listeners and the adapter setup below can read them.
     */
    public void initView(Context context, Unit unit, Unit tmpUnit) {
        mContext = context;

        // inflate attaches the layout as children of this view, so each findViewById below
        // searches that inflated tree.
        View view = inflate(mContext, R.layout.view_pending_commands, this);

        thisUnit = unit;
        tempUnit = tmpUnit;

        arrowLayout = view.findViewById(R.id.arrow_layout);
        arrowImage = view.findViewById(R.id.arrow_image);
        titleLayout = view.findViewById(R.id.title_layout);
        // This id comes from a different R class than the other widgets, so the loading bar view
        // must come from that resource set.
        loadingBarView = view.findViewById(com.torvotor.valleythreesixfive.R.id.loading_bar_view);
        progressBar = view.findViewById(R.id.progressBar);
        singleCommandLabel = view.findViewById(R.id.single_command_label);
        singleCommandButton = view.findViewById(R.id.single_command_button);
        titleLabel = view.findViewById(R.id.title_label);
        clearButton = view.findViewById(R.id.clear_button);
        sendButton = view.findViewById(R.id.send_button);

        // Only the top corners of the arrow area are rounded, with a radius of 10 in
        // RoundedFrameLayout's own units.
        arrowLayout.cornersToRound = RoundedFrameLayout.CornersToRound.Top;
        arrowLayout.cornerRadius = 10;

        // Consume all touches so they don't reach the views underneath
        setOnTouchListener((v, ev) -> true);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked again on each click; when offline, the queue is left
                // untouched and only the network alert is shown.
                NetworkUtils networkUtils = new NetworkUtils(context);
                if (networkUtils.isNetworkOnline()){
                    // Embrace tracking starts before the send, so the tracked span covers building
                    // the names and starting the task.
                    EmbraceManager.startEmbraceTracking("Send Command");
                    sendPendingCommands();
                }else {
                    Utils.showNetworkErrorAlert(context);
                }
            }
        });

        // Same online check as the send button but without Embrace tracking; sendPendingCommands
        // still ignores the tap while a response is awaited.
        singleCommandButton.setOnClickListener(view1 -> {
            if (new NetworkUtils(context).isNetworkOnline()) {
                sendPendingCommands();
            } else {
                Utils.showNetworkErrorAlert(context);
            }
        });

        clearButton.setOnClickListener(view12 -> {
            // The "not_send" event is logged before the list is replaced, so its count is the
            // number of commands being discarded rather than zero.
            FirebaseAnalyticsManager.logEvent("button_click", Utilities.getCommandTrayOpenOrCloseParams("not_send",
                    pendingCommandAdapter.pendingCmdArray.size(),
                    thisUnit.unitType.toString(),
                    "device_detail_View",
                    thisUnit.getLateralType()));
            // Assigns a new empty list instead of clearing the old one, then refreshes the list
            // view so the tray empties.
            pendingCommandAdapter.pendingCmdArray = new ArrayList<>();
            pendingCommandAdapter.notifyDataSetChanged();

            // The broadcast action name is read from a string resource, and any local receiver
            // registered for it learns that the queue was dropped.
            Intent localIntent = new Intent(mContext.getString(R.string.kPendingCommandsClearedBroadcast));
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(localIntent);
        });

        commandList = view.findViewById(R.id.pending_command_list);

        // On the first call a new adapter gets references to the title, loading, single-command
        // and action widgets. On a later call the existing adapter and its queued commands are
        // reattached as they are.
        if (pendingCommandAdapter == null) {
            // android.R.id.text1 is passed as the adapter's resource argument.
            pendingCommandAdapter = new PendingCommandAdapter(mContext, android.R.id.text1);
            pendingCommandAdapter.tempUnit = tempUnit;
            pendingCommandAdapter.titleLayout = titleLayout;
            pendingCommandAdapter.loadingBarView = loadingBarView;
            pendingCommandAdapter.progressBar = progressBar;
            pendingCommandAdapter.singleCommandLabel = singleCommandLabel;
            pendingCommandAdapter.singleCommandButton = singleCommandButton;
            pendingCommandAdapter.titleLabel = titleLabel;
            pendingCommandAdapter.sendButton = sendButton;
            pendingCommandAdapter.clearButton = clearButton;
            commandList.setAdapter(pendingCommandAdapter);
        } else {
            commandList.setAdapter(pendingCommandAdapter);
        }
        // Solar devices skip this refresh; for every other unit the list is redrawn from the
        // adapter's current queue.
        if (!thisUnit.isSolarDevice()) {
            pendingCommandAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the analytics names from the queue in order, then logs and sends only if at least one
     * name resulted.
     */
    public void sendPendingCommands() {
        // While an earlier send is still awaiting its response, this returns before anything is
        // logged or sent, so repeated taps don't start a second task.
        if (pendingCommandAdapter.waitingForCommandResponse) {
            return;
        }
        ArrayList<String> analyticsEventNames = new ArrayList<>();
        for(int i = 0; i < pendingCommandAdapter.pendingCmdArray.size(); i++) {
            HashMap<String, Object> tempCmdDict = pendingCommandAdapter.pendingCmdArray.get(i);
            // A dictionary without a commandType entry yields null here, and switching on a null
            // enum throws a NullPointerException.
            RenraRenApplication.pendingCommandType commandType = (RenraRenApplication.pendingCommandType)tempCmdDict.get("commandType");
            switch (commandType) {
                case PC_DIRECTION_FORWARD:
                case PC_DIRECTION_REVERSE:
                    // Direction commands require thisUnit to be a PivotController, otherwise this
                    // cast throws ClassCastException.
                    if (((PivotController)thisUnit).hasStartDir) {
                        // The probe dictionary holds only the commandType key and asks the adapter
                        // whether a start-now command is also queued. For example, with
                        // [PC_DIRECTION_REVERSE, PC_START_NOW] on a unit with hasStartDir, the
                        // names are "PC_DIRECTION_REVERSE" followed by the kPCStart string.
                        HashMap<String, Object> tempDict = new HashMap<>();
                        tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);

                        if (commandType == RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD && pendingCommandAdapter.cmdExists(tempDict)) {
                            analyticsEventNames.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD.toString());
                        } else if (commandType == RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE && pendingCommandAdapter.cmdExists(tempDict)) {
                            analyticsEventNames.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE.toString());
                        } else {
                            analyticsEventNames.add(mContext.getString(R.string.kPCDirection));
                        }
                    }
                    else {
                        analyticsEventNames.add(mContext.getString(R.string.kPCDirection));
                    }
                    break;
                case PC_DIRECTION_CHANGE:
                    analyticsEventNames.add(mContext.getString(R.string.kPCDirection));
                    break;
                // One auto-reverse command yields three names: angle type, forward angle and
                // reverse angle.
                case PC_AUTO_REVERSE:
                    analyticsEventNames.add(mContext.getString(R.string.kPCDirAngleType));
                    analyticsEventNames.add(mContext.getString(R.string.kPCDirFwdAngle));
                    analyticsEventNames.add(mContext.getString(R.string.kPCDirRevAngle));
                    break;
                case PC_FORWARD_ANGLE:
                    analyticsEventNames.add(mContext.getString(R.string.kPCDirFwdAngle));
                    break;
                case PC_REVERSE_ANGLE:
                    analyticsEventNames.add(mContext.getString(R.string.kPCDirRevAngle));
                    break;
                case PC_START_NOW:
                    analyticsEventNames.add(mContext.getString(R.string.kPCStart));
                    break;
                case PC_STOP_NOW:
                    analyticsEventNames.add(mContext.getString(R.string.kPCStop));
                    break;
                case PC_WAIT_FOR_PRESSURE_ON:
                case PC_WAIT_FOR_PRESSURE_OFF:
                    analyticsEventNames.add(mContext.getString(R.string.kPCWaitForPressure));
                    break;
                case PC_PUMP_DRY:
                case PC_PUMP_WET:
                    analyticsEventNames.add(mContext.getString(R.string.kPCPumpState));
                    break;
                case PC_AUTO_RESTART_ON:
                case PC_AUTO_RESTART_OFF:
                    analyticsEventNames.add(mContext.getString(R.string.kPCAutoRestart));
                    break;
                case PC_AUTO_RESTART_BY_PRESSURE:
                case PC_AUTO_RESTART_BY_POWER:
                case PC_AUTO_RESTART_BY_BOTH:
                    // The auto-restart name is added here only when PC_AUTO_RESTART_ON isn't
                    // queued, because that command's own case adds it. Either way the name appears
                    // once, followed by the effect name.
                    HashMap<String, Object> tempDict = new HashMap<>();
                    tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_ON);
                    if (!pendingCommandAdapter.cmdExists(tempDict))
                    {
                        analyticsEventNames.add(mContext.getString(R.string.kPCAutoRestart));
                    }
                    analyticsEventNames.add(mContext.getString(R.string.kPCAutoRestartEffect));
                    break;
                case PC_AUTO_RESTART_WFP_ON:
                case PC_AUTO_RESTART_WFP_OFF:
                    analyticsEventNames.add(mContext.getString(R.string.kPCAutoRestartWFP));
                    break;
                case PC_RELAY_ON:
                case PC_RELAY_OFF:
                    // The relayNum entry is unboxed to int; a missing entry throws a
                    // NullPointerException.
                    int relayNum = (int)tempCmdDict.get("relayNum");
                    // Dictionaries without a relayControlType entry are treated as
                    // RELAY_CONTROL_NONE.
                    RenraRenApplication.relayControlType controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_NONE;

                    if (tempCmdDict.containsKey("relayControlType")) {
                        controlType = (RenraRenApplication.relayControlType)tempCmdDict.get("relayControlType");
                    }

                    // A pump controller's discrete output is named kOutput plus the relay number,
                    // so relay 3 gives that string followed by "3".
                    if (tempUnit.isValleyPumpController() && controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_DISCRETE_OUTPUT) {
                        analyticsEventNames.add(mContext.getString(R.string.kOutput) + relayNum);
                    } else if (tempUnit instanceof SerialUnit || tempUnit.isPrecisionLink()) {
                        // Serial and precision-link units only know relays 1 to 4; any other
                        // number adds no name for this command.
                        switch (relayNum) {
                            case 1:
                                analyticsEventNames.add(mContext.getString(R.string.kPCRelay1));
                                break;
                            case 2:
                                analyticsEventNames.add(mContext.getString(R.string.kPCRelay2));
                                break;
                            case 3:
                                analyticsEventNames.add(mContext.getString(R.string.kPCRelay3));
                                break;
                            case 4:
                                analyticsEventNames.add(mContext.getString(R.string.kPCRelay4));
                                break;
                        }
                    } else {
                        // Other units treat relay 2 as the pump state on a field commander and aux
                        // 2 elsewhere, and any other relay number is named aux 1.
                        if (relayNum == 2) {
                            if (tempUnit.isFieldCommander()) {
                                analyticsEventNames.add(mContext.getString(R.string.kPCPumpState));
                            } else {
                                analyticsEventNames.add(mContext.getString(R.string.kPCAux2State));
                            }
                        } else {
                            analyticsEventNames.add(mContext.getString(R.string.kPCAux1State));
                        }
                    }
                    break;
                case PC_LINKED_RELAY_MANUAL:
                case PC_LINKED_RELAY_AUTO_OFF:
                case PC_LINKED_RELAY_FULL_AUTO:
                    // cropLinkIndex is appended directly to the linked-relays name, so index 0
                    // gives that name followed by "0".
                    int lrIndex = (int)tempCmdDict.get("cropLinkIndex");
                    analyticsEventNames.add(mContext.getString(R.string.kPCLinkedRelays) + lrIndex);
                    break;
                case PC_VFD_FREQUENCY:
                    analyticsEventNames.add(mContext.getString(R.string.kPCVFDFrequency));
                    break;
                case PC_VFD_FLOW_RATE:
                    analyticsEventNames.add(mContext.getString(R.string.kPCVFDFlowRate));
                    break;
                case PC_VFD_TABLE:
                    analyticsEventNames.add(mContext.getString(R.string.kPCVFDTable));
                    break;
                case PC_STOP_IN_SLOT_OFF:
                case PC_STOP_IN_SLOT_ON:
                case PC_STOP_IN_SLOT_ANGLE:
                    // Field commanders and icon links log these as single stop-in-slot; all other
                    // units use the general stop-in-slot name.
                    if (tempUnit.isFieldCommander() || tempUnit.isIconLink()) {
                        analyticsEventNames.add(mContext.getResources().getString(R.string.kPCSISSingle));
                    } else {
                        analyticsEventNames.add(mContext.getString(R.string.kPCStopInSlot));
                    }
                    break;
                case PC_DUAL_SIS_OFF:
                case PC_DUAL_SIS_ON:
                case PC_DUAL_SIS_ANGLE:
                case PC_DUAL_SIS_ANGLE_2:
                    analyticsEventNames.add(mContext.getString(R.string.kPCSISDual));
                    break;
                case PC_STOP_IN_SLOT_FREQUENCY_ONCE:
                case PC_STOP_IN_SLOT_FREQUENCY_ALWAYS:
                    // A name is added only for a field commander or icon link whose
                    // stopAngleEnabled is set, and tempUnit must then be a PivotController for the
                    // cast. Otherwise these commands add nothing.
                    if (tempUnit.isFieldCommander() || tempUnit.isIconLink()) {
                        if (((PivotController)tempUnit).stopAngleEnabled) {
                            analyticsEventNames.add(mContext.getString(R.string.kPCSISSingle));
                        }
                    }
                    break;
                case PC_STOP_AT_DIR_ALWAYS:
                case PC_STOP_AT_DIR_ONCE:
                case PC_STOP_AT_DIR_OFF:
                    analyticsEventNames.add(mContext.getString(R.string.kPCStopAtDirChange));
                    break;
                case PC_SPEED_PANEL:
                case PC_FLAT_RATE:
                case PC_FLAT_SPEED:
                case PC_FLAT_RATE_FWD:
                case PC_FLAT_RATE_REV:
                case PC_FLAT_SPEED_FWD:
                case PC_FLAT_SPEED_REV:
                case PC_SPEED_TABLE:
                    analyticsEventNames.add(mContext.getString(R.string.kPCSpeed));
                    break;
                case PC_FLAT_SPEED_LINEAR:
                    analyticsEventNames.add(mContext.getString(R.string.kPCLinearSpeed));
                    break;
                case PC_CRUISE_CONTROL_ON:
                case PC_CRUISE_CONTROL_OFF:
                case PC_CRUISE_CONTROL_HOURS:
                    analyticsEventNames.add(mContext.getString(R.string.kPCCruiseControl));
                    break;
                case PC_VRI_IS_SEND_THEN_ENABLE:
                    // Send-then-enable adds three names; with tableIndex 2 they are table "=2",
                    // enable flag "=1" and enable "=2".
                    int tableIndex = (int)tempCmdDict.get("tableIndex");
                    analyticsEventNames.add(mContext.getString(R.string.kPCVRIISTable) + "="  + tableIndex);
                    analyticsEventNames.add(mContext.getString(R.string.kPCVRIIS) + "=" + 1);
                    analyticsEventNames.add(mContext.getString(R.string.kPCVRIISEnable) + "=" + tableIndex);
                    break;
                case PC_VRI_IS_SEND:
                    tableIndex = (int)tempCmdDict.get("tableIndex");
                    analyticsEventNames.add(mContext.getString(R.string.kPCVRIISTable) + "="  + tableIndex);
                    break;
                case PC_VRI_IS_ENABLE:
                    // tableIndex is read but only used in the enable name; the flag name always
                    // carries "=1".
                    tableIndex = (int)tempCmdDict.get("tableIndex");
                    analyticsEventNames.add(mContext.getString(R.string.kPCVRIIS) + "=" + 1);
                    analyticsEventNames.add(mContext.getString(R.string.kPCVRIISEnable) + "=" + tableIndex);
                    break;
                case PC_VRI_IS_DISABLE:
                    // Disable carries "=0" and no table index.
                    analyticsEventNames.add(mContext.getString(R.string.kPCVRIIS) + "=" + 0);
                    break;
                case PC_VRI_IS_DELETE:
                    tableIndex = (int)tempCmdDict.get("tableIndex");
                    analyticsEventNames.add(mContext.getString(R.string.kPCVRIISDelete) + "=" + tableIndex);
                    break;
                case PC_ENDGUN_OFF:
                case PC_ENDGUN_ON:
                case PC_ENDGUN_TABLE:
                    analyticsEventNames.add(mContext.getString(R.string.kPCEndgun));
                    break;
                case PC_ENDGUN_2_OFF:
                case PC_ENDGUN_2_ON:
                case PC_ENDGUN_2_TABLE:
                    analyticsEventNames.add(mContext.getString(R.string.kPCEndgun2));
                    break;
                case PC_ENDGUN_3_OFF:
                case PC_ENDGUN_3_ON:
                case PC_ENDGUN_3_TABLE:
                    analyticsEventNames.add(mContext.getString(R.string.kPCEndgun3));
                    break;
                case PC_ENDGUN_4_OFF:
                case PC_ENDGUN_4_ON:
                case PC_ENDGUN_4_TABLE:
                    analyticsEventNames.add(mContext.getString(R.string.kPCEndgun4));
                    break;
                case PC_AUX_RELAY_1_TABLE:
                case PC_AUX_RELAY_1_TABLE_ON:
                case PC_AUX_RELAY_1_TABLE_OFF:
                    analyticsEventNames.add(mContext.getString(R.string.kPCAuxRelay1Table));
                    break;
                case PC_AUX_RELAY_2_TABLE:
                case PC_AUX_RELAY_2_TABLE_ON:
                case PC_AUX_RELAY_2_TABLE_OFF:
                    analyticsEventNames.add(mContext.getString(R.string.kPCAuxRelay2Table));
                    break;
                case PC_FORWARD_AUX_ON:
                case PC_FORWARD_AUX_OFF:
                    analyticsEventNames.add(mContext.getString(R.string.kPCFwdAux));
                    break;
                case PC_REVERSE_AUX_ON:
                case PC_REVERSE_AUX_OFF:
                    analyticsEventNames.add(mContext.getString(R.string.kPCRevAux));
                    break;
                case PC_OT_POSITION_OFF:
                case PC_OT_POSITION:
                    analyticsEventNames.add(mContext.getString(R.string.kOTPEnabled));
                    break;
                case PC_ARAS_OFF:
                case PC_ARAS_ON:
                case PC_ARAS_REVERSE:
                case PC_ARAS_STOP:
                case PC_FORWARD_ARAS_STOP:
                case PC_FORWARD_ARAS_REVERSE:
                case PC_FORWARD_ARAS_BY_SWITCH:
                case PC_FORWARD_ARAS_BY_ANGLE:
                case PC_FORWARD_ARAS_ANGLE:
                case PC_REVERSE_ARAS_STOP:
                case PC_REVERSE_ARAS_REVERSE:
                case PC_REVERSE_ARAS_BY_SWITCH:
                case PC_REVERSE_ARAS_BY_ANGLE:
                case PC_REVERSE_ARAS_ANGLE:
                    analyticsEventNames.add(mContext.getString(R.string.kPCAutoRevAutoStop));
                    break;
                case PC_ARAS_DELAY:
                    analyticsEventNames.add(mContext.getString(R.string.kCVPAutoRestartDelay));
                    break;
                case PC_SET_POINT_PRESSURE:
                    analyticsEventNames.add(mContext.getString(R.string.kPCSetPointPressure));
                    break;
                case PC_SIS_DIRECTION:
                    analyticsEventNames.add(mContext.getString(R.string.sisDir));
                    break;
                case PC_SYSTEM_MODE_AUTOMATIC:
                case PC_SYSTEM_MODE_MANUAL:
                    analyticsEventNames.add(mContext.getString(R.string.kPCSystemMode));
                    // Command types not listed in this switch fall through with no name added.
                    break;
            }
        }
        // If no command produced a name, including an empty queue, nothing is logged, no task
        // starts and the waiting flag stays unset.
        if (analyticsEventNames.size() > 0) {
            for (int i = 0; i < analyticsEventNames.size(); i++) {
                String analyticsEventName = analyticsEventNames.get(i);
                // Each name is logged to AppCenter as its own event, with "Command " prepended to
                // the event title.
                AppCenterUtility.logEvent(JSONParser.thisApp,"Command " + analyticsEventName, analyticsEventName);
            }
            // The Firebase count is the number of names, not commands; a lone PC_AUTO_REVERSE
            // reports 3.
            FirebaseAnalyticsManager.logEvent("button_click", Utilities.getCommandTrayOpenOrCloseParams("Send",
                    analyticsEventNames.size(),
                    thisUnit.unitType.toString(),
                    "device_detail_View",
                    thisUnit.getLateralType()));

            // Both unit objects are flagged to look for a fresh reading before the send thread
            // starts.
            thisUnit.checkForNewReading = true;
            tempUnit.checkForNewReading = true;
            // The task receives tempUnit and the same list of names that was logged.
            RenraRenApplication.SendPendingCommandsTask sendPendingCommandsTask = new RenraRenApplication.SendPendingCommandsTask(tempUnit, analyticsEventNames);
            // The send runs on a new background thread, so this method returns without waiting for
            // the unit's reply.
            new Thread(sendPendingCommandsTask).start();
            // The flag is set after the thread starts and blocks later calls at the top of this
            // method; the refresh lets the adapter redraw the tray with the flag set.
            pendingCommandAdapter.waitingForCommandResponse = true;
            pendingCommandAdapter.notifyDataSetChanged();
        }
    }
}
