/*
 * Keeps the ordered queue of commands a user has staged for a unit, renders each one as a list
 * row, and drives a header (loading bar, single-command shortcut, send and clear buttons) that
 * summarizes the queue. pendingCommandAdded applies a rule per command type before storing the new
 * command: replace in place, toggle, or clear conflicting types. It uses cmdExists and
 * removeCmdIfExists for this. The overridden notifyDataSetChanged calls updateTitleLabel(null) on
 * every change, so each queue edit also refreshes the header. The header views and tempUnit are
 * public fields assigned from outside, and they must be set before the first change is reported.
 * Some additions send local broadcasts so other screens can react.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.CropLink;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.LoadingBarView;

public class PendingCommandAdapter extends ArrayAdapter<Object> {
    /**
     * Parent context for this adapter.
     */
    public Context mContext;

    /**
     * The unit the pending commands apply to.
     */
    public Unit tempUnit;

    /**
     * Hidden at the start of every updateTitleLabel call. No branch in this class makes it visible
     * again.
     */
    public ProgressBar progressBar;

    public FrameLayout titleLayout;
    /**
     * Receives any non-null title passed to updateTitleLabel. A null title leaves its text as it
     * was.
     */
    public TextView titleLabel;

    /**
     * Shown in place of the loading bar when the queue holds a single start or stop, or the
     * start-plus-direction pair on a field commander. Its text comes from string resources.
     */
    public TextView singleCommandLabel;
    /**
     * Hidden together with singleCommandLabel at the start of each header refresh, and shown again
     * only by the same shortcut branches.
     */
    public Button singleCommandButton;
    /**
     * Dimmed to half alpha and made unclickable when the queue is empty. Restored to full alpha
     * and clickable when the queue has entries. Left unchanged while a result title or the sending
     * state is shown.
     */
    public Button sendButton;
    /**
     * Follows the same enable rule as sendButton and is set in the same branches.
     */
    public Button clearButton;

    /**
     * When true and updateTitleLabel is called with null, the bar shows the sending title instead
     * of the queue summary. Both constructors start it at false. Nothing in this class sets it, so
     * the owner sets and clears it around a send.
     */
    public boolean waitingForCommandResponse;
    /**
     * Main header bar. Every setViewModel call here passes the text first and a colour resource
     * last, with -1 as the drawable id when no icon applies.
     */
    public LoadingBarView loadingBarView;

    /**
     * The queue itself, in send order. Each map carries a "commandType" key holding a
     * pendingCommandType, plus keys that depend on the type, such as "relayAlias",
     * "cropLinkIndex", "tableName", "angle" or "tableIndex". getCount reads its size and rows are
     * rendered by index. Code that edits it directly must therefore call notifyDataSetChanged to
     * refresh both the rows and the header.
     */
    public ArrayList<HashMap<String, Object>> pendingCmdArray;

    /**
     * Constructor
     *
     * @param context The current context.
     * @param groupId The layout resource id passed to the array adapter.
     */
    public PendingCommandAdapter(Activity context, int groupId) {
        // The resource id only reaches ArrayAdapter. getView inflates list_item_pending_commands
        // itself, and getCount reads pendingCmdArray rather than the adapter's own item storage.
        super(context, groupId);

        // Used for string lookups, the application object, layout inflation and local broadcasts.
        mContext = context;

        // Starts empty and not waiting, so the first header refresh shows the empty-queue state
        // with send and clear dimmed.
        pendingCmdArray = new ArrayList<HashMap<String, Object>>();
        waitingForCommandResponse = false;
    }

    /**
     * Constructor
     *
     * @param context The current context.
     * @param groupId The layout resource id passed to the array adapter.
     */
    public PendingCommandAdapter(Context context, int groupId) {
        // Same setup as the Activity overload. An Activity argument binds to that more specific
        // overload, and both do identical work.
        super(context, groupId);

        mContext = context;

        pendingCmdArray = new ArrayList<HashMap<String, Object>>();
        waitingForCommandResponse = false;
    }

    /**
     * Update the adapter's parent group title text.
     *
     * @param newTitle The new title for the parent group.
     */
    public void updateTitleLabel(String newTitle) {
        // Resets the header before a state is chosen: the spinner and shortcut views are hidden
        // and the bar is shown, so each branch below only turns on what it needs. All of these
        // views must already be assigned, or this call throws.
        progressBar.setVisibility(View.GONE);
        singleCommandLabel.setVisibility(View.GONE);
        singleCommandButton.setVisibility(View.GONE);
        loadingBarView.setVisibility(View.VISIBLE);
        // A non-null title is a one-off result message. A null title means the header is rebuilt
        // from the current queue.
        if (newTitle != null) {
            titleLabel.setText(newTitle);
            // The defaults are a gray background and no icon (-1). The title is compared with two
            // string resources. The not-sent title gets a red background and the error icon. The
            // sent title gets the success icon on gray. Any other title keeps the defaults.
            int backgroundColorID = R.color.widget_background_gray;
            int drawableID = -1;
            if (newTitle.equals(
                    mContext.getString(R.string.command_not_sent_title))) {
                backgroundColorID = R.color.agsense_light_red;
                drawableID = R.drawable.error;
            } else if (newTitle.equals(
                    mContext.getString(R.string.command_sent_title))) {
                drawableID = R.drawable.success;
            }

            // The fourth argument is true only when one of the two known titles chose a drawable,
            // so -1 is never passed as a real icon.
            loadingBarView.setViewModel(newTitle, false, false, drawableID != -1,
                    drawableID, backgroundColorID);

            // Reset it back to the default state after 5 seconds
            final Handler handler = new Handler(Looper.getMainLooper());
            // Runs on the main looper 5000 ms later. If the application's refresh manager still
            // has a refresh pending for tempUnit, the result title stays. Otherwise
            // notifyDataSetChanged runs, which calls updateTitleLabel(null) and replaces the
            // message with the queue summary. tempUnit is read when the runnable runs, not when it
            // is posted.
            handler.postDelayed(() -> {
                if (!((RenraRenApplication)mContext.getApplicationContext()).refreshManager.hasPendingRefresh(tempUnit)) {
                    notifyDataSetChanged();
                }
            }, 5000);
        } else {
            // The sending state takes precedence over the queue summary. The send and clear
            // buttons keep whatever state they had before.
            if (waitingForCommandResponse) {
                String sendingCmds = mContext.getString(R.string.sending_commands_title);
                loadingBarView.setViewModel(sendingCmds, false, true,
                        false, -1, R.color.widget_background_gray);
            } else {
                if (pendingCmdArray.size() > 0) {
                    // The current unit held by the application, not tempUnit, decides whether the
                    // start-plus-direction shortcut applies.
                    Unit theUnit = ((RenraRenApplication) mContext.getApplicationContext()).getCurrentUnit();

                    // With exactly one entry, a start or stop gets the shortcut label and button
                    // instead of the bar. Any other single command shows "1 " followed by the
                    // singular pending title.
                    if (pendingCmdArray.size() == 1) {
                        HashMap<String, Object> pendingItem = pendingCmdArray.get(0);
                        RenraRenApplication.pendingCommandType commandType =
                                (RenraRenApplication.pendingCommandType)pendingItem.get("commandType");
                        if (commandType == RenraRenApplication.pendingCommandType.PC_START_NOW) {
                            singleCommandLabel.setText(mContext.getString(R.string.start));
                            singleCommandLabel.setVisibility(View.VISIBLE);
                            singleCommandButton.setVisibility(View.VISIBLE);
                            loadingBarView.setVisibility(View.GONE);
                        } else if (commandType == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
                            singleCommandLabel.setText(mContext.getString(R.string.stop));
                            singleCommandLabel.setVisibility(View.VISIBLE);
                            singleCommandButton.setVisibility(View.VISIBLE);
                            loadingBarView.setVisibility(View.GONE);
                        } else {
                            String singleCmdString =
                                    "1 " + mContext.getString(R.string.pending_command_title);
                            loadingBarView.setViewModel(singleCmdString, false, false,
                                    false, -1, R.color.widget_background_gray);
                        }
                    } else if ((theUnit != null) && theUnit.isFieldCommander() && (pendingCmdArray.size() == 2)) {
                        HashMap<String, Object> startPending =
                                new HashMap<>();
                        startPending.put("commandType",
                                RenraRenApplication.pendingCommandType.PC_START_NOW);
                        HashMap<String, Object> forwardPending =
                                new HashMap<>();
                        forwardPending.put("commandType",
                                RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
                        HashMap<String, Object> reversePending =
                                new HashMap<>();
                        reversePending.put("commandType",
                                RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
                        if (cmdExists(startPending) && cmdExists(forwardPending)) {
                            singleCommandLabel.setText(mContext.getString(R.string.start_fwd_title));
                            singleCommandLabel.setVisibility(View.VISIBLE);
                            singleCommandButton.setVisibility(View.VISIBLE);
                            loadingBarView.setVisibility(View.GONE);
                        } else if (cmdExists(startPending) && cmdExists(reversePending)) {
                            singleCommandLabel.setText(mContext.getString(R.string.start_rev_title));
                            singleCommandLabel.setVisibility(View.VISIBLE);
                            singleCommandButton.setVisibility(View.VISIBLE);
                            loadingBarView.setVisibility(View.GONE);
                        } else {
                            // Two entries that are not such a pair fall back to a count, e.g. "2 "
                            // followed by the plural title.
                            String pendingCountText = pendingCmdArray.size() + " " +
                                    mContext.getString(R.string.pending_commands_title);
                            loadingBarView.setViewModel(pendingCountText, false, false, false,
                                    -1, R.color.widget_background_gray);
                        }
                    } else {
                        // Three or more entries, or two entries on any unit that is not a field
                        // commander, show the count with the plural title.
                        String pendingCountText = pendingCmdArray.size() + " " + mContext.getString(R.string.pending_commands_title);
                        loadingBarView.setViewModel(pendingCountText, false, false,
                                false, -1, R.color.widget_background_gray);
                    }

                    // Any non-empty queue re-enables send and clear, whichever label was chosen
                    // above.
                    sendButton.setAlpha(1.0f);
                    clearButton.setAlpha(1.0f);
                    sendButton.setClickable(true);
                    clearButton.setClickable(true);
                } else {
                    // With an empty queue, the no-commands title is shown only when no refresh is
                    // pending for tempUnit. Otherwise the bar keeps its current content, while the
                    // buttons are still dimmed below.
                    if (!((RenraRenApplication)mContext.getApplicationContext()).refreshManager.hasPendingRefresh(tempUnit)) {
                        String noCommandsTitle = mContext.getString(R.string.no_commands_title);
                        loadingBarView.setViewModel(noCommandsTitle, false, false, false,
                                -1, R.color.widget_background_gray);
                    }

                    sendButton.setAlpha(0.5f);
                    clearButton.setAlpha(0.5f);
                    sendButton.setClickable(false);
                    clearButton.setClickable(false);
                }
            }
        }
    }

    /**
     * Checks if a command exists in the queue.
     *
     * @param pending The command to search for in the queue.
     * @return true if the command exists.
     */
    public boolean cmdExists(HashMap<String, Object> pending) {
        // Only "commandType" values are compared, by identity, so extra keys such as aliases or
        // table names in either map are ignored. The loop visits every entry from the end and
        // returns true if any matched. An empty queue gives false.
        RenraRenApplication.pendingCommandType pendingType =
                (RenraRenApplication.pendingCommandType)pending.get("commandType");

        boolean found = false;
        for(int i = pendingCmdArray.size()-1; i >= 0; i--) {
            HashMap<String, Object> existing = pendingCmdArray.get(i);
            RenraRenApplication.pendingCommandType existingType = (RenraRenApplication.pendingCommandType)existing.get("commandType");
            if (existingType == pendingType) {
                found = true;
            }
        }

        return found;
    }

    /**
     * Removes the command if it exists in the queue.
     *
     * @param pending The command to search for in the queue.
     * @return Position of the removed command in the queue, or -1 if none was removed.
     */
    public int removeCmdIfExists(HashMap<String, Object> pending) {
        // A candidate must have the same commandType. The switch then decides, per type, whether
        // it targets the same thing as the incoming map. The loop runs from the end, so removing
        // index i does not shift the indices still to be visited.
        RenraRenApplication.pendingCommandType pendingType =
                (RenraRenApplication.pendingCommandType)pending.get("commandType");

        // Every match is removed. Because the loop runs downward, the returned value is the lowest
        // removed index. Example: matches at 1 and 3 in a five-entry queue remove index 3, then
        // index 1, and 1 is returned.
        int removedPosition = -1;
        for(int i = pendingCmdArray.size()-1; i >= 0; i--) {
            HashMap<String, Object> existing = pendingCmdArray.get(i);
            RenraRenApplication.pendingCommandType existingType = (RenraRenApplication.pendingCommandType)existing.get("commandType");
            if (existingType == pendingType) {
                boolean remove = false;
                switch (existingType) {
                    // Relay commands match only on the same relay alias, so the same type for two
                    // different relays stays as two entries. equals is called on the incoming
                    // alias, so the incoming map must carry "relayAlias".
                    case PC_RELAY_OFF:
                    case PC_RELAY_ON: {
                        String pendingAlias = (String) pending.get("relayAlias");
                        String existingAlias = (String) existing.get("relayAlias");
                        if (pendingAlias.equals(existingAlias)) {
                            remove = true;
                        }
                        break;
                    }
                    // Linked relay commands match when both the crop link index and the relay
                    // alias agree. The indexes are unboxed with an int cast, so both maps need a
                    // "cropLinkIndex" entry.
                    case PC_LINKED_RELAY_MANUAL:
                    case PC_LINKED_RELAY_AUTO_OFF:
                    case PC_LINKED_RELAY_FULL_AUTO: {
                        int pendingIndex = (int) pending.get("cropLinkIndex");
                        int existingIndex = (int) existing.get("cropLinkIndex");
                        String pendingAlias = (String) pending.get("relayAlias");
                        String existingAlias = (String) existing.get("relayAlias");
                        if ((pendingIndex == existingIndex) && pendingAlias.equals(existingAlias)) {
                            remove = true;
                        }
                        break;
                    }
                    // tempUnit is cast to PivotController here, so a speed table command needs
                    // tempUnit set to a pivot. Without directional speed control, any earlier
                    // speed table entry is replaced.
                    case PC_SPEED_TABLE: {
                        PivotController thePiv = (PivotController) tempUnit;
                        if (thePiv.hasDirectionalSpeedControl) {
                            // With directional control, an earlier entry is also replaced when it
                            // has the same table name, or when either name is not found among the
                            // unit's speed tables.
                            String pendingName = (String) pending.get("tableName");
                            String existingName = (String) existing.get("tableName");
                            if (!pendingName.equals(existingName)) {
                                SpeedTable newSpeedTable = (SpeedTable) thePiv.getTableOfTypeByName(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, pendingName);
                                SpeedTable prevSpeedTable = (SpeedTable) thePiv.getTableOfTypeByName(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, existingName);
                                if ((newSpeedTable != null) && (prevSpeedTable != null)) {
                                    // Only keep the existing speed table if it pertains to a different direction than the new one.
                                    if (!((newSpeedTable.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD && prevSpeedTable.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) ||
                                            (newSpeedTable.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE && prevSpeedTable.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD))) {
                                        // Example: a new forward table "A" and an earlier reverse
                                        // table "B" keep both queued. A forward "A" with a forward
                                        // "B", or any pair involving a direction other than
                                        // forward or reverse, removes "B".
                                        remove = true;
                                    }
                                } else {
                                    remove = true;
                                }
                            } else {
                                remove = true;
                            }
                        } else {
                            remove = true;
                        }
                        break;
                    }
                    // VFD table commands match only when the crop link serial, crop link alias and
                    // table name are all equal. The same table sent to two crop links therefore
                    // stays as two entries.
                    case PC_VFD_TABLE: {
                        String pendingSerial = (String) pending.get("cropLinkSerial");
                        String pendingAlias = (String) pending.get("cropLinkAlias");
                        String pendingTableName = (String) pending.get("tableName");
                        String existingSerial = (String) existing.get("cropLinkSerial");
                        String existingAlias = (String) existing.get("cropLinkAlias");
                        String existingTableName = (String) existing.get("tableName");
                        if (pendingSerial.equals(existingSerial) &&
                                pendingAlias.equals(existingAlias) &&
                                pendingTableName.equals(existingTableName)) {
                            remove = true;
                        }
                        break;
                    }

                    // Any other type counts as a single setting per unit: every entry of the same
                    // type is removed.
                    default: {
                        remove = true;
                        break;
                    }
                }

                // notifyDataSetChanged runs once per removal, and through the override each call
                // also refreshes the header.
                if (remove) {
                    pendingCmdArray.remove(i);
                    notifyDataSetChanged();
                    removedPosition = i;
                }
            }
        }
        return removedPosition;
    }

    /**
     * Adds the command to the pending command queue.
     *
     * @param pending The pending command to add.
     */
    public void pendingCommandAdded(HashMap<String, Object> pending) {
        // Applies the queue rule for the incoming type and ends with one notifyDataSetChanged. The
        // removal helpers called along the way also notify, so the header can refresh several
        // times during one add.
        int removedPosition;
        RenraRenApplication.pendingCommandType pendingType =
                (RenraRenApplication.pendingCommandType)pending.get("commandType");
        switch (pendingType) {
            // These replace a matching pending command in place
            case PC_RELAY_OFF:
            case PC_RELAY_ON:
            case PC_LINKED_RELAY_MANUAL:
            case PC_LINKED_RELAY_AUTO_OFF:
            case PC_LINKED_RELAY_FULL_AUTO:
            case PC_VFD_TABLE:
            case PC_STOP_IN_SLOT_OFF:
            case PC_STOP_IN_SLOT_ANGLE:
            case PC_OT_POSITION_OFF:
            case PC_DUAL_SIS_OFF:
            case PC_DUAL_SIS_ANGLE:
            case PC_DUAL_SIS_ANGLE_2:
            case PC_STOP_AT_DIR_OFF:
            case PC_STOP_AT_DIR_ONCE:
            case PC_STOP_AT_DIR_ALWAYS:
            case PC_FORWARD_AUX_OFF:
            case PC_FORWARD_AUX_ON:
            case PC_REVERSE_AUX_OFF:
            case PC_REVERSE_AUX_ON:
            case PC_ARAS_OFF:
            case PC_ARAS_ON:
            case PC_ARAS_REVERSE:
            case PC_ARAS_STOP:
            case PC_ARAS_DELAY:
            case PC_AUTO_RESTART_OFF:
            case PC_AUTO_RESTART_ON:
            case PC_AUTO_RESTART_BY_PRESSURE:
            case PC_AUTO_RESTART_BY_POWER:
            case PC_AUTO_RESTART_BY_BOTH:
            case PC_FORWARD_ANGLE:
            case PC_REVERSE_ANGLE:
            case PC_CRUISE_CONTROL_OFF:
            case PC_CRUISE_CONTROL_ON:
            case PC_CRUISE_CONTROL_HOURS:
            case PC_ENDGUN_OFF:
            case PC_ENDGUN_ON:
            case PC_ENDGUN_TABLE:
            case PC_ENDGUN_2_OFF:
            case PC_ENDGUN_2_ON:
            case PC_ENDGUN_2_TABLE:
            case PC_ENDGUN_3_OFF:
            case PC_ENDGUN_3_ON:
            case PC_ENDGUN_3_TABLE:
            case PC_ENDGUN_4_OFF:
            case PC_ENDGUN_4_ON:
            case PC_ENDGUN_4_TABLE:
            case PC_AUX_RELAY_1_TABLE_OFF:
            case PC_AUX_RELAY_1_TABLE_ON:
            case PC_AUX_RELAY_1_TABLE:
            case PC_AUX_RELAY_2_TABLE_OFF:
            case PC_AUX_RELAY_2_TABLE_ON:
            case PC_AUX_RELAY_2_TABLE:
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
            case PC_VFD_FREQUENCY:
            case PC_VFD_FLOW_RATE:
            case PC_SYSTEM_MODE_AUTOMATIC:
            case PC_SYSTEM_MODE_MANUAL:
            case PC_SET_POINT_PRESSURE:
            case PC_SET_POINT_SPEED:
                // The incoming map itself is the template here, so the per-type matching in
                // removeCmdIfExists (alias, index, serial, table) decides what counts as the same
                // command.
                removedPosition = removeCmdIfExists(pending);
                // Reinsertion keeps the replaced entry's position. removedPosition < size fails
                // when the removed entry was the last one, and appending then puts the new entry
                // at that same spot. Example: in [A, B, C], replacing C removes index 2, the size
                // becomes 2, and add appends at index 2.
                if ((removedPosition != -1) && (removedPosition < pendingCmdArray.size()) && pendingCmdArray.size() != 0) {
                    pendingCmdArray.add(removedPosition, pending);
                } else {
                    pendingCmdArray.add(pending);
                }
                break;

            case PC_SPEED_TABLE:
            case PC_SPEED_PANEL:
            case PC_FLAT_RATE:
            case PC_FLAT_RATE_DIRECTION:
            case PC_FLAT_RATE_FWD:
            case PC_FLAT_RATE_REV:
            case PC_FLAT_SPEED:
            case PC_FLAT_SPEED_LINEAR:
            case PC_FLAT_SPEED_FWD:
            case PC_FLAT_SPEED_REV:
            case PC_VRI_IS_SEND_THEN_ENABLE:
            case PC_VRI_IS_SEND:
            case PC_VRI_IS_ENABLE:
            case PC_SIS_DIRECTION:
            case PC_VRI_IS_DISABLE:
                // Speed-related commands follow the same replace-in-place rule.
                removedPosition = removeCmdIfExists(pending);
                if ((removedPosition != -1) && (removedPosition < pendingCmdArray.size()) && pendingCmdArray.size() != 0) {
                    pendingCmdArray.add(removedPosition, pending);
                } else {
                    pendingCmdArray.add(pending);
                }
                // After the queue changes, a local broadcast with no extras lets other screens
                // react to the new speed setting. It is sent before the final
                // notifyDataSetChanged.
                Intent myIntent = new Intent(mContext.getString(R.string.kPendingCommandsSpeedBroadcast));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(myIntent);
                break;
            case PC_START_NOW:
                // A start acts as a toggle. The template holds only the type, so any earlier start
                // is removed. The incoming start is appended when none existed.
                HashMap<String, Object> startPending =
                        new HashMap<>();
                startPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_START_NOW);
                removedPosition = removeCmdIfExists(startPending);
                // After a removal, the start is re-added only when the removed start was the last
                // entry and the queue is still non-empty. Example: [X, START] removes index 1, the
                // size is 1, 1 >= 1, so start is appended again. [START, X] removes index 0, and
                // start stays out. [START] alone ends empty.
                if ((removedPosition == -1) || ((removedPosition >= pendingCmdArray.size()) && pendingCmdArray.size() != 0)) {
                    pendingCmdArray.add(pending);
                }
                Intent intent = new Intent(mContext.getString(R.string.kPendingCommandsStartBroadcast));
                // Tells receivers whether a start command is still pending
                boolean pendingStartSelected = cmdExists(startPending);
                // startSelected is read after the toggle, so receivers learn the final state.
                intent.putExtra("startSelected", pendingStartSelected);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                // Make sure we don't have any stop commands
                startPending =
                        new HashMap<>();
                startPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_STOP_NOW);
                // After a start is handled, any stop and both wait-for-pressure types are removed
                // by type, even when the start itself was just toggled off.
                removeCmdIfExists(startPending);

                // Make sure we don't have any wait for pressure commands
                startPending =
                        new HashMap<>();
                startPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_ON);
                removeCmdIfExists(startPending);
                startPending =
                        new HashMap<>();
                startPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_OFF);
                removeCmdIfExists(startPending);
                break;

            case PC_STOP_NOW:
                startPending =
                        new HashMap<>();
                startPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_STOP_NOW);
                // Mirrors the start toggle, including its re-add condition, but sends no
                // broadcast. Any start and any wait-for-pressure entry are removed afterwards.
                removedPosition = removeCmdIfExists(startPending);
                if ((removedPosition == -1) || ((removedPosition >= pendingCmdArray.size()) && pendingCmdArray.size() != 0)) {
                    pendingCmdArray.add(pending);
                }

                // Make sure we don't have any start commands
                startPending =
                        new HashMap<>();
                startPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_START_NOW);
                removeCmdIfExists(startPending);

                // Make sure we don't have any wait for pressure commands
                startPending =
                        new HashMap<>();
                startPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_ON);
                removeCmdIfExists(startPending);
                startPending =
                        new HashMap<>();
                startPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_OFF);
                removeCmdIfExists(startPending);
                break;

            // Wait for pressure on/off are mutually exclusive
            case PC_WAIT_FOR_PRESSURE_OFF:
                HashMap<String, Object> appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_ON);
                // Only the opposite setting is looked up. A pending ON is replaced in place by
                // this OFF. Without one, the OFF is appended.
                removedPosition = removeCmdIfExists(appPending);
                if ((removedPosition != -1) && (removedPosition < pendingCmdArray.size()) && pendingCmdArray.size() != 0) {
                    pendingCmdArray.add(removedPosition, pending);
                } else {
                    pendingCmdArray.add(pending);
                }
                break;
            case PC_WAIT_FOR_PRESSURE_ON:
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_OFF);
                // Mirror of the OFF case: a pending OFF is replaced in place by this ON, otherwise
                // ON is appended.
                removedPosition = removeCmdIfExists(appPending);
                if ((removedPosition != -1) && (removedPosition < pendingCmdArray.size()) && pendingCmdArray.size() != 0) {
                    pendingCmdArray.add(removedPosition, pending);
                } else {
                    pendingCmdArray.add(pending);
                }
                break;

            // Auto restart with/without wait for pressure are mutually exclusive.
            case PC_AUTO_RESTART_WFP_OFF:
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_WFP_ON);
                // The two auto-restart wait-for-pressure settings replace each other in place.
                // Only the opposite type is looked up.
                removedPosition = removeCmdIfExists(appPending);
                if ((removedPosition != -1) && (removedPosition < pendingCmdArray.size()) && pendingCmdArray.size() != 0) {
                    pendingCmdArray.add(removedPosition, pending);
                } else {
                    pendingCmdArray.add(pending);
                }
                break;
            case PC_AUTO_RESTART_WFP_ON:
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_WFP_OFF);
                removedPosition = removeCmdIfExists(appPending);
                if ((removedPosition != -1) && (removedPosition < pendingCmdArray.size()) && pendingCmdArray.size() != 0) {
                    pendingCmdArray.add(removedPosition, pending);
                } else {
                    pendingCmdArray.add(pending);
                }
                break;

            // Pump dry/wet are mutually exclusive
            case PC_PUMP_DRY:
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_PUMP_WET);
                // Dry and wet replace each other in place, so the queue keeps at most the newest
                // choice when the other was pending.
                removedPosition = removeCmdIfExists(appPending);
                if ((removedPosition != -1) && (removedPosition < pendingCmdArray.size()) && pendingCmdArray.size() != 0) {
                    pendingCmdArray.add(removedPosition, pending);
                } else {
                    pendingCmdArray.add(pending);
                }
                break;
            case PC_PUMP_WET:
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_PUMP_DRY);
                removedPosition = removeCmdIfExists(appPending);
                if ((removedPosition != -1) && (removedPosition < pendingCmdArray.size()) && pendingCmdArray.size() != 0) {
                    pendingCmdArray.add(removedPosition, pending);
                } else {
                    pendingCmdArray.add(pending);
                }
                break;

            case PC_STOP_IN_SLOT_ON:
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON);
                // Matched by type only, so any earlier PC_STOP_IN_SLOT_ON is replaced in its slot.
                // PC_STOP_IN_SLOT_OFF is handled by the replace-in-place group above and is not
                // looked up here.
                removedPosition = removeCmdIfExists(appPending);
                if ((removedPosition != -1) && (removedPosition < pendingCmdArray.size()) && pendingCmdArray.size() != 0) {
                    pendingCmdArray.add(removedPosition, pending);
                } else {
                    pendingCmdArray.add(pending);
                }
                break;

            case PC_OT_POSITION:
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_OT_POSITION);
                removedPosition = removeCmdIfExists(appPending);
                // Same type-only replacement. !isEmpty() plays the same role as size() != 0 in the
                // other branches.
                if ((removedPosition != -1) && (removedPosition < pendingCmdArray.size()) && !pendingCmdArray.isEmpty()) {
                    pendingCmdArray.add(removedPosition, pending);
                } else {
                    pendingCmdArray.add(pending);
                }
                break;

            case PC_DUAL_SIS_ON:
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ON);
                // Type-only replacement of an earlier dual SIS on entry.
                removedPosition = removeCmdIfExists(appPending);
                if ((removedPosition != -1) && (removedPosition < pendingCmdArray.size()) && pendingCmdArray.size() != 0) {
                    pendingCmdArray.add(removedPosition, pending);
                } else {
                    pendingCmdArray.add(pending);
                }
                break;
            case PC_STOP_IN_SLOT_FREQUENCY_ONCE:
            case PC_STOP_IN_SLOT_FREQUENCY_ALWAYS:
                appPending = new HashMap<>();
                // The ternary names the other frequency as the one to replace, so ONCE displaces a
                // pending ALWAYS and ALWAYS displaces a pending ONCE.
                appPending.put("commandType",
                        (pendingType == RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE) ?
                                RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS :
                                RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE);
                removedPosition = removeCmdIfExists(appPending);
                if ((removedPosition != -1) && (removedPosition < pendingCmdArray.size()) && pendingCmdArray.size() != 0) {
                    pendingCmdArray.add(removedPosition, pending);
                } else {
                    pendingCmdArray.add(pending);
                }
                break;

            // Direction is a special case.
            case PC_DIRECTION_FORWARD:
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
                // Forward replaces a pending reverse in place. Any auto reverse is then cleared,
                // and a direction broadcast with no extras tells listeners that the pending
                // direction changed.
                removedPosition = removeCmdIfExists(appPending);
                if ((removedPosition != -1) && (removedPosition < pendingCmdArray.size()) && pendingCmdArray.size() != 0) {
                    pendingCmdArray.add(removedPosition, pending);
                } else {
                    pendingCmdArray.add(pending);
                }

                // Make sure we don't have any auto-reverse commands
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_AUTO_REVERSE);
                removeCmdIfExists(appPending);
                myIntent = new Intent(mContext.getString(R.string.kPendingCommandsDirBroadcast));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(myIntent);
                break;
            case PC_DIRECTION_REVERSE:
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
                // Mirror of the forward case: a pending forward is replaced by this reverse, auto
                // reverse is cleared, and the same broadcast is sent.
                removedPosition = removeCmdIfExists(appPending);
                if ((removedPosition != -1) && (removedPosition < pendingCmdArray.size()) && pendingCmdArray.size() != 0) {
                    pendingCmdArray.add(removedPosition, pending);
                } else {
                    pendingCmdArray.add(pending);
                }

                // Make sure we don't have any auto-reverse commands
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_AUTO_REVERSE);
                removeCmdIfExists(appPending);
                myIntent = new Intent(mContext.getString(R.string.kPendingCommandsDirBroadcast));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(myIntent);
                break;
            case PC_DIRECTION_CHANGE:
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_DIRECTION_CHANGE);
                // A repeated direction change cancels the pending one. If an entry was removed,
                // nothing is added, so two taps leave the queue as it was before the first.
                removedPosition = removeCmdIfExists(appPending);
                if (removedPosition == -1) {
                    pendingCmdArray.add(pending);
                }
                break;
            case PC_AUTO_REVERSE:
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_AUTO_REVERSE);
                // Auto reverse replaces its own earlier entry and then removes both
                // fixed-direction commands, the inverse of the direction cases above.
                removedPosition = removeCmdIfExists(appPending);
                if ((removedPosition != -1) && (removedPosition < pendingCmdArray.size()) && pendingCmdArray.size() != 0) {
                    pendingCmdArray.add(removedPosition, pending);
                } else {
                    pendingCmdArray.add(pending);
                }

                // Make sure we don't have any forward direction commands
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
                removeCmdIfExists(appPending);

                // Make sure we don't have any reverse commands
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
                removeCmdIfExists(appPending);
                break;
            case PC_AUTO_REVERSE_FREQUENCY_ONCE:
            case PC_AUTO_REVERSE_FREQUENCY_ALWAYS:
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_AUTO_REVERSE_FREQUENCY_ONCE);
                int removePos1 = removeCmdIfExists(appPending);
                appPending = new HashMap<>();
                appPending.put("commandType",
                        RenraRenApplication.pendingCommandType.PC_AUTO_REVERSE_FREQUENCY_ALWAYS);
                int removePos2 = removeCmdIfExists(appPending);
                // Both frequencies are removed before inserting, and the larger returned index is
                // used, with positions shifting between the two removals. Example: [A, ALWAYS, B,
                // ONCE] loses ONCE at 3, then ALWAYS at 1, leaving [A, B]. The max is 3, which is
                // not below size 2, so the new entry is appended.
                removedPosition = Math.max(removePos1, removePos2);
                if ((removedPosition != -1) && (removedPosition < pendingCmdArray.size()) && pendingCmdArray.size() != 0) {
                    pendingCmdArray.add(removedPosition, pending);
                } else {
                    pendingCmdArray.add(pending);
                }
                break;
            case PC_VRI_IS_DELETE:
                // Looks for an earlier delete with the same "tableIndex". removeCmdIfExists has no
                // case for this type, so its default branch removes every queued delete, and
                // removedIndex1 gets the lowest removed index. A map without "tableIndex" skips
                // the search and is appended.
                int removedIndex1 = -1;
                if (pending.containsKey("tableIndex")) {
                    int theTableIndex = (int)pending.get("tableIndex");
                    // The loop keeps scanning the shortened list after a removal. Because all
                    // deletes go at once, later iterations find none left to match.
                    for (int i = 0; i < pendingCmdArray.size(); i++) {
                        HashMap<String, Object> existing = pendingCmdArray.get(i);
                        if (existing.containsKey("commandType") &&
                                ((RenraRenApplication.pendingCommandType)existing.get("commandType")) == RenraRenApplication.pendingCommandType.PC_VRI_IS_DELETE &&
                                existing.containsKey("tableIndex") &&
                                (((int)existing.get("tableIndex")) == theTableIndex)) {
                            removedIndex1 = removeCmdIfExists(existing);
                        }
                    }
                }

                if ((removedIndex1 != -1) && (removedIndex1 < pendingCmdArray.size()) && pendingCmdArray.size() != 0) {
                    pendingCmdArray.add(removedIndex1, pending);
                } else {
                    pendingCmdArray.add(pending);
                }
                break;
            // Unlisted types are not stored, but the header is still refreshed below.
            default:
                break;
        }

        // Final refresh, so the rows and header reflect the add even when no helper removed
        // anything.
        notifyDataSetChanged();
    }

    /**
     * Get the current direction command that is pending.
     *
     * @return The direction that is pending.
     */
    public RenraRenApplication.directionStatus getPendingDirection() {
        // Reverse is checked first, so it would win if both directions were queued.
        // pendingCommandAdded keeps the two from coexisting. With neither queued, a pivot tempUnit
        // supplies its current direction. Any other tempUnit, including null, yields
        // DIRECTION_UNKNOWN and an error log.
        RenraRenApplication.directionStatus retDir;
        HashMap<String, Object> pending =
                new HashMap<>();
        pending.put("commandType",
                RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
        HashMap<String, Object> pending2 =
                new HashMap<>();
        pending2.put("commandType",
                RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
        if (cmdExists(pending2)) {
            retDir = RenraRenApplication.directionStatus.DIRECTION_REVERSE;
        } else if (cmdExists(pending)) {
            retDir = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
        } else {
            if (tempUnit instanceof PivotController) {
                PivotController thePiv = (PivotController) tempUnit;
                retDir = thePiv.dir;
            } else {
                retDir = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN;
                Log.e("PendingCommandAdapter", "getPendingDirection assigned DIRECTION_UNKNOWN because unit is not a pivot.");
            }
        }

        return retDir;
    }

    /**
     * Get the title and detail text for the command at the specified position.
     *
     * @param childPosition The position of the command in the queue.
     * @return The title and detail text for the command.
     */
    public ArrayList<String> getTextForCommandAtChildPosition(int childPosition) {
        // Returns [title, detail] or fewer entries. The result is empty when the queue is empty,
        // when no current unit is set, or for an unhandled type. When the queue is non-empty,
        // childPosition must lie within it, or get throws.
        ArrayList<String> returnArray = new ArrayList<>();

        if (pendingCmdArray.size() > 0) {
            HashMap<String, Object> pendingItem =
                    pendingCmdArray.get(childPosition);

            RenraRenApplication.pendingCommandType commandType =
                    (RenraRenApplication.pendingCommandType)pendingItem.get("commandType");
            // Wording and units follow the application's current unit rather than tempUnit.
            Unit theUnit = ((RenraRenApplication) mContext.getApplicationContext()).getCurrentUnit();

            if (theUnit == null) {
                return returnArray;
            }

            // For 1234.56, decimalFormat1 gives "1,235", decimalFormat2 gives "1,234.6" and
            // decimalFormat3 gives "1,234.56".
            DecimalFormat decimalFormat1 = new DecimalFormat("#,##0");
            DecimalFormat decimalFormat2 = new DecimalFormat("#,##0.0");
            DecimalFormat decimalFormat3 = new DecimalFormat("#,##0.00");
            // thePiv starts as a new FieldCommander so the flag and lateral checks below have an
            // object to read when the current unit is not a PivotController.
            PivotController thePiv = new FieldCommander();
            // theFormat uses one decimal place only for field commander, commander VP or icon link
            // units on a circle lateral. Every other case shows whole numbers.
            DecimalFormat theFormat = decimalFormat1;
            if (theUnit instanceof PivotController) {
                thePiv = (PivotController)theUnit;
                if (thePiv.isFieldCommander() || thePiv.isCommanderVP() || thePiv.isIconLink()) {
                    if (thePiv.lateral == RenraRenApplication.lateralType.CIRCLE) {
                        theFormat = decimalFormat2;
                    }
                }
            }

            switch (commandType) {
                // Plain relay rows show the alias stored in the command map as the title and on or
                // off as the detail.
                case PC_RELAY_OFF: {
                    String relayAlias = (String)pendingItem.get("relayAlias");
                    returnArray.add(relayAlias);
                    returnArray.add(mContext.getString(R.string.off));
                    break;
                }
                case PC_RELAY_ON: {
                    String relayAlias = (String)pendingItem.get("relayAlias");
                    returnArray.add(relayAlias);
                    returnArray.add(mContext.getString(R.string.on));
                    break;
                }
                // Linked relay rows join the crop link alias and relay alias with " - ", for
                // example "North - Pump", and the detail comes from the relay command type's
                // toString.
                case PC_LINKED_RELAY_MANUAL: {
                    String cropLinkAlias = (String)pendingItem.get("cropLinkAlias");
                    String relayAlias = (String)pendingItem.get("relayAlias");
                    returnArray.add(cropLinkAlias + " - " + relayAlias);
                    returnArray.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL.toString(mContext));
                    break;
                }
                case PC_LINKED_RELAY_AUTO_OFF: {
                    String cropLinkAlias = (String)pendingItem.get("cropLinkAlias");
                    String relayAlias = (String)pendingItem.get("relayAlias");
                    returnArray.add(cropLinkAlias + " - " + relayAlias);
                    returnArray.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF.toString(mContext));
                    break;
                }
                case PC_LINKED_RELAY_FULL_AUTO: {
                    String cropLinkAlias = (String)pendingItem.get("cropLinkAlias");
                    String relayAlias = (String)pendingItem.get("relayAlias");
                    returnArray.add(cropLinkAlias + " - " + relayAlias);
                    returnArray.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO.toString(mContext));
                    break;
                }
                // Speed table rows show the generic speed title with the table name as the detail.
                case PC_SPEED_TABLE: {
                    String tableName = (String)pendingItem.get("tableName");
                    returnArray.add(mContext.getString(R.string.speed));
                    returnArray.add(tableName);
                    break;
                }
                case PC_VFD_TABLE: {
                    // The crop link alias is read, but only the table name is shown.
                    String cropLinkAlias = (String)pendingItem.get("cropLinkAlias");
                    String tableName = (String)pendingItem.get("tableName");
                    returnArray.add(mContext.getString(R.string.vfd_table_title));
                    returnArray.add(tableName);
                    break;
                }
                // Start and stop share the run title and differ only in the detail text.
                case PC_START_NOW: {
                    returnArray.add(mContext.getString(R.string.run_title));
                    returnArray.add(mContext.getString(R.string.start));
                    break;
                }
                case PC_STOP_NOW: {
                    returnArray.add(mContext.getString(R.string.run_title));
                    returnArray.add(mContext.getString(R.string.stop));
                    break;
                }
                // Wait-for-pressure rows show on or off as the detail.
                case PC_WAIT_FOR_PRESSURE_OFF: {
                    returnArray.add(mContext.getString(R.string.wait_for_pressure_title));
                    returnArray.add(mContext.getString(R.string.off));
                    break;
                }
                case PC_WAIT_FOR_PRESSURE_ON: {
                    returnArray.add(mContext.getString(R.string.wait_for_pressure_title));
                    returnArray.add(mContext.getString(R.string.on));
                    break;
                }
                case PC_AUTO_RESTART_WFP_OFF: {
                    returnArray.add(mContext.getString(R.string.auto_restart_wait_for_pressure_title));
                    returnArray.add(mContext.getString(R.string.off));
                    break;
                }
                // The ON row reads as auto restart with wait for pressure as the detail, while the
                // OFF row above uses the combined title with off.
                case PC_AUTO_RESTART_WFP_ON: {
                    returnArray.add(mContext.getString(R.string.auto_restart_title));
                    returnArray.add(mContext.getString(R.string.wait_for_pressure_title));
                    break;
                }
                case PC_PUMP_DRY: {
                    // Field commander, commander VP and icon link units describe this as water
                    // off. Other units show pump state dry.
                    if (theUnit.isCommanderVP() || theUnit.isIconLink() || theUnit.isFieldCommander()) {
                        returnArray.add(mContext.getString(R.string.water_title));
                        returnArray.add(mContext.getString(R.string.off));
                    } else {
                        returnArray.add(mContext.getString(R.string.pump_state));
                        returnArray.add(mContext.getString(R.string.dry_title));
                    }
                    break;
                }
                case PC_PUMP_WET: {
                    // Same unit split as the dry case: water on, or pump state wet.
                    if (theUnit.isCommanderVP() || theUnit.isIconLink() || theUnit.isFieldCommander()) {
                        returnArray.add(mContext.getString(R.string.water_title));
                        returnArray.add(mContext.getString(R.string.on));
                    } else {
                        returnArray.add(mContext.getString(R.string.pump_state));
                        returnArray.add(mContext.getString(R.string.wet_title));
                    }
                    break;
                }
                case PC_STOP_IN_SLOT_OFF: {
                    // Precision link units and TL pivots use stop-at wording: angle for a circle,
                    // distance otherwise. All other units use the SIS title.
                    if (thePiv.isPrecisionLink() || (thePiv.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT))  {
                        if (thePiv.lateral == RenraRenApplication.lateralType.CIRCLE) {
                            returnArray.add(mContext.getString(R.string.stop_a_angle_title));
                        } else {
                            returnArray.add(mContext.getString(R.string.stop_a_distance_title));
                        }
                    } else {
                        returnArray.add(mContext.getString(R.string.sis_title));
                    }
                    returnArray.add(mContext.getString(R.string.disabled));
                    break;
                }
                case PC_STOP_IN_SLOT_ANGLE: {
                    // The "angle" value holds either an angle or a distance. The unit suffix comes
                    // from the lateral type and the current unit's metric setting.
                    double theAngle = (double)pendingItem.get("angle");

                    if (thePiv.isPrecisionLink() || (thePiv.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT))  {
                        if (thePiv.lateral == RenraRenApplication.lateralType.CIRCLE) {
                            returnArray.add(mContext.getString(R.string.stop_angle));
                        } else {
                            returnArray.add(mContext.getString(R.string.stop_distance));
                        }
                    } else {
                        if (thePiv.lateral != RenraRenApplication.lateralType.CIRCLE) {
                            returnArray.add(mContext.getString(R.string.stop_distance));
                        } else {
                            returnArray.add(mContext.getString(R.string.sis_angle_title));
                        }
                    }

                    // Circle laterals show degrees using theFormat. Off-circle commander VP units
                    // use finer formats, e.g. 30.48 becomes "30.48" with the meter suffix or
                    // "30.5" with the feet suffix. Other off-circle units use theFormat, which is
                    // whole numbers there.
                    if (thePiv.lateral == RenraRenApplication.lateralType.CIRCLE) {
                        returnArray.add(theFormat.format(theAngle) + "\u00B0");
                    } else if ((thePiv.lateral != RenraRenApplication.lateralType.CIRCLE) && (thePiv.isCommanderVP())) {
                        if (theUnit.shouldDisplayMetricUnits()) {
                            returnArray.add(decimalFormat3.format(theAngle) + RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext));
                        } else {
                            returnArray.add(decimalFormat2.format(theAngle) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext));
                        }
                    } else {
                        if (theUnit.shouldDisplayMetricUnits()) {
                            returnArray.add(theFormat.format(theAngle) + RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext));
                        } else {
                            returnArray.add(theFormat.format(theAngle) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext));
                        }
                    }
                    break;
                }
                // One-time position alert off shows the alert title with disabled.
                case PC_OT_POSITION_OFF: {
                    returnArray.add(mContext.getString(R.string.one_time_position_alert_title));
                    returnArray.add(mContext.getString(R.string.disabled));
                    break;
                }
                case PC_DUAL_SIS_OFF: {
                    // Commander VP and icon link units use the forward/reverse position wording.
                    // Precision link and TL pivots use dual stop-at wording. All others use dual
                    // SIS.
                    if (thePiv.isCommanderVP() || thePiv.isIconLink())  {
                        returnArray.add(mContext.getString(R.string.forward_reverse_position_title));
                    } else {
                        if (thePiv.isPrecisionLink() || (thePiv.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT))  {
                            returnArray.add(mContext.getString(R.string.dual_stop_a_angle_title));
                        } else {
                            returnArray.add(mContext.getString(R.string.dual_sis_title));
                        }
                    }
                    returnArray.add(mContext.getString(R.string.disabled));
                    break;
                }
                case PC_DUAL_SIS_ANGLE: {
                    // Title choice follows the same unit split as dual SIS off, with distance
                    // wording for off-circle units outside that split.
                    double theAngle = (double) pendingItem.get("angle");

                    if (thePiv.isCommanderVP() || thePiv.isIconLink()) {
                        returnArray.add(mContext.getString(R.string.forward_position_title));
                    } else {
                        if (thePiv.isPrecisionLink() || (thePiv.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT))  {
                            returnArray.add(mContext.getString(R.string.dual_stop_angle_title));
                        } else if (thePiv.lateral != RenraRenApplication.lateralType.CIRCLE) {
                            returnArray.add(mContext.getString(R.string.dual_sis_distance_title));
                        } else {
                            returnArray.add(mContext.getString(R.string.dual_sis_angle_title));
                        }
                    }

                    // A field commander gets meters or feet from shouldDisplayMetricUnits
                    // off-circle, and degrees on a circle. Every other unit gets degrees.
                    if (theUnit.isFieldCommander()) {
                        FieldCommander fc = (FieldCommander)theUnit;
                        if (fc.lateral != RenraRenApplication.lateralType.CIRCLE) {
                            if (fc.shouldDisplayMetricUnits()) {
                                returnArray.add(theFormat.format(theAngle) + RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext));
                            } else {
                                returnArray.add(theFormat.format(theAngle) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext));
                            }
                        } else {
                            returnArray.add(theFormat.format(theAngle) + "\u00B0");
                        }
                    } else {
                        returnArray.add(theFormat.format(theAngle) + "\u00B0");
                    }
                    break;
                }
                case PC_DUAL_SIS_ANGLE_2: {
                    double theAngle = (double) pendingItem.get("angle");

                    if (thePiv.isCommanderVP() || thePiv.isIconLink()) {
                        returnArray.add(mContext.getString(R.string.reverse_position_title));
                    } else {
                        if (thePiv.isPrecisionLink() || (thePiv.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT))  {
                            returnArray.add(mContext.getString(R.string.dual_stop_angle_2_title));
                        } else if (thePiv.lateral != RenraRenApplication.lateralType.CIRCLE) {
                            returnArray.add(mContext.getString(R.string.dual_sis_distance_2_title));
                        } else {
                            returnArray.add(mContext.getString(R.string.dual_sis_angle_2_title));
                        }
                    }

                    // Same layout as the first dual angle, except the metric choice comes from the
                    // "usesMetricUnits" default shared preference, which is false when unset.
                    if (theUnit.isFieldCommander()) {
                        FieldCommander fc = (FieldCommander)theUnit;
                        if (fc.lateral != RenraRenApplication.lateralType.CIRCLE) {
                            boolean usesMetricUnits = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("usesMetricUnits", false);
                            if (usesMetricUnits) {
                                returnArray.add(theFormat.format(theAngle) + RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext));
                            } else {
                                returnArray.add(theFormat.format(theAngle) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext));
                            }
                        } else {
                            returnArray.add(theFormat.format(theAngle) + "\u00B0");
                        }
                    } else {
                        returnArray.add(theFormat.format(theAngle) + "\u00B0");
                    }
                    break;
                }
                // Stop-at-direction-change rows map off, once and always to disabled, one-time and
                // always.
                case PC_STOP_AT_DIR_OFF: {
                    returnArray.add(mContext.getString(R.string.stop_at_dir_change_title));
                    returnArray.add(mContext.getString(R.string.disabled));
                    break;
                }
                case PC_STOP_AT_DIR_ONCE: {
                    returnArray.add(mContext.getString(R.string.stop_at_dir_change_title));
                    returnArray.add(mContext.getString(R.string.one_time_title));
                    break;
                }
                case PC_STOP_AT_DIR_ALWAYS: {
                    returnArray.add(mContext.getString(R.string.stop_at_dir_change_title));
                    returnArray.add(mContext.getString(R.string.always));
                    break;
                }
                // Forward and reverse aux rows map their off and on types to disabled and enabled.
                case PC_FORWARD_AUX_OFF: {
                    returnArray.add(mContext.getString(R.string.forward_aux_title));
                    returnArray.add(mContext.getString(R.string.disabled));
                    break;
                }
                case PC_FORWARD_AUX_ON: {
                    returnArray.add(mContext.getString(R.string.forward_aux_title));
                    returnArray.add(mContext.getString(R.string.enabled));
                    break;
                }
                case PC_REVERSE_AUX_OFF: {
                    returnArray.add(mContext.getString(R.string.reverse_aux_title));
                    returnArray.add(mContext.getString(R.string.disabled));
                    break;
                }
                case PC_REVERSE_AUX_ON: {
                    returnArray.add(mContext.getString(R.string.reverse_aux_title));
                    returnArray.add(mContext.getString(R.string.enabled));
                    break;
                }
                // The ARAS off/on rows use one abbreviation. The reverse/stop rows below use a
                // different abbreviation resource.
                case PC_ARAS_OFF: {
                    returnArray.add(mContext.getString(R.string.auto_stop_auto_rev_abbreviation));
                    returnArray.add(mContext.getString(R.string.disabled));
                    break;
                }
                case PC_ARAS_ON: {
                    returnArray.add(mContext.getString(R.string.auto_stop_auto_rev_abbreviation));
                    returnArray.add(mContext.getString(R.string.enabled));
                    break;
                }
                case PC_ARAS_REVERSE: {
                    returnArray.add(mContext.getString(R.string.auto_stop_auto_rev_new_abbreviation));
                    returnArray.add(mContext.getString(R.string.auto_reverse_title));
                    break;
                }
                case PC_ARAS_STOP: {
                    returnArray.add(mContext.getString(R.string.auto_stop_auto_rev_new_abbreviation));
                    returnArray.add(mContext.getString(R.string.auto_stop_title));
                    break;
                }
                case PC_ARAS_DELAY: {
                    returnArray.add(mContext.getString(R.string.auto_stop_auto_rev_delaytime_abbreviation));
                    // delayValue is concatenated as stored, so it prints through its toString. A
                    // missing key prints "null" before the seconds abbreviation.
                    returnArray.add(pendingItem.get("delayValue") + " " + mContext.getString(R.string.second_abbreviation));
                    break;
                }
                case PC_AUTO_RESTART_OFF: {
                    returnArray.add(mContext.getString(R.string.auto_restart_title));
                    returnArray.add(mContext.getString(R.string.disabled));
                    break;
                }
                case PC_AUTO_RESTART_ON: {
                    returnArray.add(mContext.getString(R.string.auto_restart_title));
                    returnArray.add(mContext.getString(R.string.enabled));
                    break;
                }
                // The auto-restart trigger rows show pressure, power or both as the detail.
                case PC_AUTO_RESTART_BY_PRESSURE: {
                    returnArray.add(mContext.getString(R.string.auto_restart_effect_title));
                    returnArray.add(mContext.getString(R.string.pressure_title));
                    break;
                }
                case PC_AUTO_RESTART_BY_POWER: {
                    returnArray.add(mContext.getString(R.string.auto_restart_effect_title));
                    returnArray.add(mContext.getString(R.string.power_title));
                    break;
                }
                case PC_AUTO_RESTART_BY_BOTH: {
                    returnArray.add(mContext.getString(R.string.auto_restart_effect_title));
                    returnArray.add(mContext.getString(R.string.both));
                    break;
                }
                case PC_FORWARD_ANGLE: {
                    double theAngle = (double)pendingItem.get("angle");

                    // Commander VP and icon link units label this forward position. Others label
                    // it auto reverse angle. The value is in degrees using theFormat.
                    if (thePiv.isCommanderVP() || thePiv.isIconLink()) {
                        returnArray.add(mContext.getString(R.string.forward_position_title));
                    } else {
                        returnArray.add(mContext.getString(R.string.auto_reverse_angle_title));
                    }
                    returnArray.add(theFormat.format(theAngle) + "\u00B0");
                    break;
                }
                case PC_REVERSE_ANGLE: {
                    double theAngle = (double)pendingItem.get("angle");

                    // Reverse counterpart of the forward angle row, with the same unit split and
                    // degree formatting.
                    if (thePiv.isCommanderVP() || thePiv.isIconLink()) {
                        returnArray.add(mContext.getString(R.string.reverse_position_title));
                    } else {
                        returnArray.add(mContext.getString(R.string.auto_reverse_angle_2_title));
                    }
                    returnArray.add(theFormat.format(theAngle) + "\u00B0");
                    break;
                }
                // Cruise control off/on rows show disabled or enabled.
                case PC_CRUISE_CONTROL_OFF: {
                    returnArray.add(mContext.getString(R.string.cruise_control_title));
                    returnArray.add(mContext.getString(R.string.disabled));
                    break;
                }
                case PC_CRUISE_CONTROL_ON: {
                    returnArray.add(mContext.getString(R.string.cruise_control_title));
                    returnArray.add(mContext.getString(R.string.enabled));
                    break;
                }
                case PC_CRUISE_CONTROL_HOURS: {
                    // Hours per pass uses one decimal place, e.g. 12 becomes "12.0".
                    double hoursPerPass = (double)pendingItem.get("hours");
                    returnArray.add(mContext.getString(R.string.hours_per_pass_title));
                    returnArray.add(decimalFormat2.format(hoursPerPass));
                    break;
                }
                // Each end gun number has its own title; off and on show always-off and always-on.
                // The table variants show the stored table name.
                case PC_ENDGUN_OFF: {
                    returnArray.add(mContext.getString(R.string.endgun_title));
                    returnArray.add(mContext.getString(R.string.always_off_title));
                    break;
                }
                case PC_ENDGUN_ON: {
                    returnArray.add(mContext.getString(R.string.endgun_title));
                    returnArray.add(mContext.getString(R.string.always_on_title));
                    break;
                }
                case PC_ENDGUN_TABLE: {
                    String tableName = (String)pendingItem.get("tableName");
                    returnArray.add(mContext.getString(R.string.endgun_title));
                    returnArray.add(tableName);
                    break;
                }
                case PC_ENDGUN_2_OFF: {
                    returnArray.add(mContext.getString(R.string.endgun_2_title));
                    returnArray.add(mContext.getString(R.string.always_off_title));
                    break;
                }
                case PC_ENDGUN_2_ON: {
                    returnArray.add(mContext.getString(R.string.endgun_2_title));
                    returnArray.add(mContext.getString(R.string.always_on_title));
                    break;
                }
                case PC_ENDGUN_2_TABLE: {
                    String tableName = (String)pendingItem.get("tableName");
                    returnArray.add(mContext.getString(R.string.endgun_2_title));
                    returnArray.add(tableName);
                    break;
                }
                case PC_ENDGUN_3_OFF: {
                    returnArray.add(mContext.getString(R.string.endgun_3_title));
                    returnArray.add(mContext.getString(R.string.always_off_title));
                    break;
                }
                case PC_ENDGUN_3_ON: {
                    returnArray.add(mContext.getString(R.string.endgun_3_title));
                    returnArray.add(mContext.getString(R.string.always_on_title));
                    break;
                }
                case PC_ENDGUN_3_TABLE: {
                    String tableName = (String)pendingItem.get("tableName");
                    returnArray.add(mContext.getString(R.string.endgun_3_title));
                    returnArray.add(tableName);
                    break;
                }
                case PC_ENDGUN_4_OFF: {
                    returnArray.add(mContext.getString(R.string.endgun_4_title));
                    returnArray.add(mContext.getString(R.string.always_off_title));
                    break;
                }
                case PC_ENDGUN_4_ON: {
                    returnArray.add(mContext.getString(R.string.endgun_4_title));
                    returnArray.add(mContext.getString(R.string.always_on_title));
                    break;
                }
                case PC_ENDGUN_4_TABLE: {
                    String tableName = (String)pendingItem.get("tableName");
                    returnArray.add(mContext.getString(R.string.endgun_4_title));
                    returnArray.add(tableName);
                    break;
                }

                case PC_AUX_RELAY_1_TABLE_OFF: {
                    // The title comes from the current unit's relay1 alias, so relay1 must be set
                    // on that unit.
                    returnArray.add(theUnit.relay1.alias);
                    returnArray.add(mContext.getString(R.string.always_off_title));
                    break;
                }
                case PC_AUX_RELAY_1_TABLE_ON: {
                    returnArray.add(theUnit.relay1.alias);
                    returnArray.add(mContext.getString(R.string.always_on_title));
                    break;
                }
                case PC_AUX_RELAY_1_TABLE: {
                    String tableName = (String)pendingItem.get("tableName");
                    returnArray.add(theUnit.relay1.alias);
                    returnArray.add(tableName);
                    break;
                }
                case PC_AUX_RELAY_2_TABLE_OFF: {
                    // Same pattern as relay 1, using the current unit's relay2 alias.
                    returnArray.add(theUnit.relay2.alias);
                    returnArray.add(mContext.getString(R.string.always_off_title));
                    break;
                }
                case PC_AUX_RELAY_2_TABLE_ON: {
                    returnArray.add(theUnit.relay2.alias);
                    returnArray.add(mContext.getString(R.string.always_on_title));
                    break;
                }
                case PC_AUX_RELAY_2_TABLE: {
                    String tableName = (String)pendingItem.get("tableName");
                    returnArray.add(theUnit.relay2.alias);
                    returnArray.add(tableName);
                    break;
                }
                // Forward ARAS rows show stop, reverse, switch or angle as the detail. The reverse
                // ARAS rows below use the same details under the reverse title.
                case PC_FORWARD_ARAS_STOP: {
                    returnArray.add(mContext.getString(R.string.forward_aras_title));
                    returnArray.add(mContext.getString(R.string.stop));
                    break;
                }
                case PC_FORWARD_ARAS_REVERSE: {
                    returnArray.add(mContext.getString(R.string.forward_aras_title));
                    returnArray.add(mContext.getString(R.string.reverse));
                    break;
                }
                case PC_FORWARD_ARAS_BY_SWITCH: {
                    returnArray.add(mContext.getString(R.string.forward_aras_title));
                    returnArray.add(mContext.getString(R.string.switch_title));
                    break;
                }
                case PC_FORWARD_ARAS_BY_ANGLE: {
                    returnArray.add(mContext.getString(R.string.forward_aras_title));
                    returnArray.add(mContext.getString(R.string.angle_title));
                    break;
                }
                case PC_FORWARD_ARAS_ANGLE: {
                    // ARAS angles are shown in degrees using theFormat.
                    double theAngle = (double)pendingItem.get("angle");
                    returnArray.add(mContext.getString(R.string.forward_aras_angle_title));
                    returnArray.add(theFormat.format(theAngle) + "\u00B0");
                    break;
                }
                case PC_REVERSE_ARAS_STOP: {
                    returnArray.add(mContext.getString(R.string.reverse_aras_title));
                    returnArray.add(mContext.getString(R.string.stop));
                    break;
                }
                case PC_REVERSE_ARAS_REVERSE: {
                    returnArray.add(mContext.getString(R.string.reverse_aras_title));
                    returnArray.add(mContext.getString(R.string.reverse));
                    break;
                }
                case PC_REVERSE_ARAS_BY_SWITCH: {
                    returnArray.add(mContext.getString(R.string.reverse_aras_title));
                    returnArray.add(mContext.getString(R.string.switch_title));
                    break;
                }
                case PC_REVERSE_ARAS_BY_ANGLE: {
                    returnArray.add(mContext.getString(R.string.reverse_aras_title));
                    returnArray.add(mContext.getString(R.string.angle_title));
                    break;
                }
                case PC_REVERSE_ARAS_ANGLE: {
                    double theAngle = (double)pendingItem.get("angle");
                    returnArray.add(mContext.getString(R.string.reverse_aras_angle_title));
                    returnArray.add(theFormat.format(theAngle) + "\u00B0");
                    break;
                }
                case PC_VFD_FREQUENCY: {
                    // Frequency is rounded to whole hertz, e.g. 59.6 becomes "60", followed by the
                    // hertz abbreviation.
                    double theFreq = (double)pendingItem.get("frequency");
                    returnArray.add(mContext.getString(R.string.vfd_title));
                    returnArray.add(decimalFormat1.format(theFreq) + " " + mContext.getString(R.string.hertz_abbreviation));
                    break;
                }
                case PC_VFD_FLOW_RATE: {
                    double theFlowRate = (double)pendingItem.get("flowRate");
                    // The current unit is cast to CropLink to get its flow unit text, so this type
                    // is only valid while a crop link is current.
                    CropLink cl = (CropLink)theUnit;
                    String vfdUnitString = cl.vfdUnitString;
                    returnArray.add(mContext.getString(R.string.vfd_title));
                    returnArray.add(decimalFormat1.format(theFlowRate) + " " + vfdUnitString);
                    break;
                }
                // System mode rows show automatic or manual set point.
                case PC_SYSTEM_MODE_AUTOMATIC: {
                    returnArray.add(mContext.getString(R.string.system_mode_title));
                    returnArray.add(mContext.getString(R.string.automatic_title));
                    break;
                }
                case PC_SYSTEM_MODE_MANUAL: {
                    returnArray.add(mContext.getString(R.string.system_mode_title));
                    returnArray.add(mContext.getString(R.string.manual_set_point_title));
                    break;
                }
                case PC_SET_POINT_PRESSURE: {
                    returnArray.add(mContext.getString(R.string.set_point_title));
                    // The set point is stored as a String under a key taken from a string resource
                    // and is shown unchanged.
                    returnArray.add((String) pendingItem.get(mContext.getString(R.string.kSetPoint)));
                    break;
                }
                case PC_SET_POINT_SPEED: {
                    returnArray.add(mContext.getString(R.string.speed));
                    // Speed is a double stored under the kSpeed resource key and shown with one
                    // decimal and the hertz suffix, e.g. 45 becomes "45.0".
                    returnArray.add(decimalFormat2.format((double) pendingItem.get(mContext.getString(R.string.kSpeed))) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_HERTZ.toString(mContext));
                    break;
                }

                case PC_STOP_IN_SLOT_ON: {
                    // Same title choice as the stop-in-slot off row, with enabled as the detail.
                    if (thePiv.isPrecisionLink() || (thePiv.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT))  {
                        if (thePiv.lateral == RenraRenApplication.lateralType.CIRCLE) {
                            returnArray.add(mContext.getString(R.string.stop_a_angle_title));
                        } else {
                            returnArray.add(mContext.getString(R.string.stop_a_distance_title));
                        }
                    } else {
                        returnArray.add(mContext.getString(R.string.sis_title));
                    }
                    returnArray.add(mContext.getString(R.string.enabled));

                    break;
                }
                case PC_OT_POSITION: {
                    double theAngle = (double)pendingItem.get("angle");
                    // recipients picks the plural suffix: more than one adds "s". On a non-circle
                    // lateral only the title is added, and getView then leaves the row text unset
                    // because it needs two entries.
                    int recipients = (int)pendingItem.get("recipients");
                    returnArray.add(mContext.getString(R.string.one_time_position_alert_title));
                    String plural = (recipients > 1) ? "s" : "";
                    if (thePiv.lateral == RenraRenApplication.lateralType.CIRCLE) {
                        returnArray.add(mContext.getString(R.string.otp_command_tray_text, theFormat.format(theAngle),
                                String.valueOf(recipients), plural));
                    }
                    break;
                }
                case PC_DUAL_SIS_ON: {
                    // Same title split as dual SIS off, with enabled as the detail.
                    if (thePiv.isCommanderVP() || thePiv.isIconLink()) {
                        returnArray.add(mContext.getString(R.string.forward_reverse_position_title));
                    } else {
                        if (thePiv.isPrecisionLink() || (thePiv.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT)) {
                            returnArray.add(mContext.getString(R.string.dual_stop_a_angle_title));
                        } else {
                            returnArray.add(mContext.getString(R.string.dual_sis_title));
                        }
                    }
                    returnArray.add(mContext.getString(R.string.enabled));
                    break;
                }
                case PC_STOP_IN_SLOT_FREQUENCY_ONCE:
                case PC_STOP_IN_SLOT_FREQUENCY_ALWAYS: {
                    // Precision link and TL pivots get the stop-angle frequency title, others the
                    // SIS frequency title. The detail comes from the matching commandFrequency
                    // toString.
                    if (thePiv.isPrecisionLink() || (thePiv.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT))  {
                        returnArray.add(mContext.getString(R.string.stop_angle_frequency_title));
                    } else {
                        returnArray.add(mContext.getString(R.string.sis_frequency_title));
                    }
                    returnArray.add((commandType == RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE) ?
                            RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toString(mContext) :
                            RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toString(mContext));
                    break;
                }
                // Direction rows share one title and show forward, reverse or change.
                case PC_DIRECTION_FORWARD: {
                    returnArray.add(mContext.getString(R.string.direction));
                    returnArray.add(mContext.getString(R.string.forward));
                    break;
                }
                case PC_DIRECTION_REVERSE: {
                    returnArray.add(mContext.getString(R.string.direction));
                    returnArray.add(mContext.getString(R.string.reverse));
                    break;
                }
                case PC_DIRECTION_CHANGE: {
                    returnArray.add(mContext.getString(R.string.direction));
                    returnArray.add(mContext.getString(R.string.change_title));
                    break;
                }
                case PC_AUTO_REVERSE: {
                    RenraRenApplication.directionAngleFrequency dirAngleVal = (RenraRenApplication.directionAngleFrequency) pendingItem.get("directionFrequency");
                    if (thePiv.isCommanderVP() || thePiv.isIconLink()) {
                        returnArray.add(mContext.getString(R.string.forward_reverse_position_title));
                    } else {
                        returnArray.add(mContext.getString(R.string.auto_reverse_title));
                    }
                    // Only DIRECTION_ANGLES_DISABLED reads as disabled. Any other
                    // directionFrequency value, including a missing one, reads as enabled.
                    if (dirAngleVal == RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                        returnArray.add(mContext.getString(R.string.disabled));
                    } else {
                        returnArray.add(mContext.getString(R.string.enabled));
                    }
                    break;
                }
                // Auto reverse frequency rows show one-time or always.
                case PC_AUTO_REVERSE_FREQUENCY_ONCE: {
                    returnArray.add(mContext.getString(R.string.auto_reverse_frequency_title));
                    returnArray.add(mContext.getString(R.string.one_time_title));
                    break;
                }
                case PC_AUTO_REVERSE_FREQUENCY_ALWAYS: {
                    returnArray.add(mContext.getString(R.string.auto_reverse_frequency_title));
                    returnArray.add(mContext.getString(R.string.always));
                    break;
                }
                // The speed panel row shows the speed title with the panel detail.
                case PC_SPEED_PANEL: {
                    returnArray.add(mContext.getString(R.string.speed));
                    returnArray.add(mContext.getString(R.string.panel_title));
                    break;
                }
                case PC_FLAT_RATE: {
                    // Flat rate rows format with the DecimalFormat and unit text stored in the
                    // command map by whoever queued it, so "rate", "decimalFormat" and
                    // "unitString" must all be present.
                    double speed = (double)pendingItem.get("rate");
                    DecimalFormat theDecimalFormat = (DecimalFormat)pendingItem.get("decimalFormat");
                    String unitString = (String)pendingItem.get("unitString");
                    returnArray.add(mContext.getString(R.string.flat_rate_title));
                    returnArray.add(theDecimalFormat.format(speed) + " " + unitString);
                    break;
                }
                case PC_FLAT_RATE_DIRECTION: {
                    // Both label and detail text were prepared by the code that queued the command
                    // and are shown as stored.
                    String labelString = (String)pendingItem.get("textLabel");
                    String dirString = (String)pendingItem.get("direction");
                    returnArray.add(labelString);
                    returnArray.add(dirString);
                    break;
                }
                case PC_FLAT_RATE_FWD: {
                    // The forward and reverse rate rows read "speed" rather than "rate", again
                    // with a stored format and unit string.
                    double speed = (double)pendingItem.get("speed");
                    DecimalFormat theDecimalFormat = (DecimalFormat)pendingItem.get("decimalFormat");
                    String unitString = (String)pendingItem.get("unitString");
                    returnArray.add(mContext.getString(R.string.rate_forward_title));
                    returnArray.add(theDecimalFormat.format(speed) + " " + unitString);
                    break;
                }
                case PC_FLAT_RATE_REV: {
                    double speed = (double)pendingItem.get("speed");
                    DecimalFormat theDecimalFormat = (DecimalFormat)pendingItem.get("decimalFormat");
                    String unitString = (String)pendingItem.get("unitString");
                    returnArray.add(mContext.getString(R.string.rate_reverse_title));
                    returnArray.add(theDecimalFormat.format(speed) + " " + unitString);
                    break;
                }
                case PC_FLAT_SPEED: {
                    double speed = (double) pendingItem.get("rate");
                    String labelString = mContext.getString(R.string.pivot_speed);
                    String percentageString = "%";
                    // Pivot controllers on north-south or east-west laterals get the linear speed
                    // label, and pivot speed is used otherwise. Field commander, commander VP and
                    // icon link units show one decimal, and the rest show whole percent. Example:
                    // 42.5 becomes "42.5%" or, with half-even rounding, "42%".
                    if (theUnit.isPivotController()) {
                        PivotController pc = (PivotController) theUnit;
                        if (pc.lateral == RenraRenApplication.lateralType.LATERAL_NS || pc.lateral == RenraRenApplication.lateralType.LATERAL_EW) {
                            labelString = mContext.getString(R.string.linear_speed);
                        }
                    }
                    returnArray.add(labelString);
                    if (theUnit.isFieldCommander() || theUnit.isCommanderVP() || theUnit.isIconLink()) {
                        returnArray.add(decimalFormat2.format(speed) + percentageString);
                    } else {
                        returnArray.add(decimalFormat1.format(speed) + percentageString);
                    }
                    break;
                }
                case PC_FLAT_SPEED_LINEAR: {
                    // Linear speed is always shown with one decimal and a percent sign.
                    double speed = (double) pendingItem.get("linearSpeed");
                    returnArray.add(mContext.getString(R.string.linear_speed));
                    returnArray.add(decimalFormat2.format(speed) + "%");
                    break;
                }
                case PC_FLAT_SPEED_FWD: {
                    // The forward and reverse speed rows use the stored format and unit string,
                    // like the rate rows.
                    double speed = (double)pendingItem.get("speed");
                    DecimalFormat theDecimalFormat = (DecimalFormat)pendingItem.get("decimalFormat");
                    String unitString = (String)pendingItem.get("unitString");
                    returnArray.add(mContext.getString(R.string.speed_forward_title));
                    returnArray.add(theDecimalFormat.format(speed) + " " + unitString);
                    break;
                }
                case PC_FLAT_SPEED_REV: {
                    double speed = (double)pendingItem.get("speed");
                    DecimalFormat theDecimalFormat = (DecimalFormat)pendingItem.get("decimalFormat");
                    String unitString = (String)pendingItem.get("unitString");
                    returnArray.add(mContext.getString(R.string.speed_reverse_title));
                    returnArray.add(theDecimalFormat.format(speed) + " " + unitString);
                    break;
                }
                case PC_VRI_IS_SEND_THEN_ENABLE: {
                    // The VRI rows for send-then-enable, send, enable, disable and delete each
                    // pair an action title with the stored table name.
                    String tableName = (String)pendingItem.get("tableName");
                    returnArray.add(mContext.getString(R.string.send_then_enable_title));
                    returnArray.add(tableName);
                    break;
                }
                case PC_VRI_IS_SEND: {
                    String tableName = (String)pendingItem.get("tableName");
                    returnArray.add(mContext.getString(R.string.send_only_title));
                    returnArray.add(tableName);
                    break;
                }
                case PC_VRI_IS_ENABLE: {
                    String tableName = (String)pendingItem.get("tableName");
                    returnArray.add(mContext.getString(R.string.enable_only_title));
                    returnArray.add(tableName);
                    break;
                }
                case PC_SIS_DIRECTION: {
                    returnArray.add(mContext.getResources().getString(R.string.sis_direction));

                    // The kSisDir value is an int: 0 means both, 1 forward, 2 reverse. An absent
                    // or other value adds no detail, so getView leaves the row text unset.
                    if(pendingItem.get(mContext.getResources().getString(R.string.kSisDir)) != null)
                    {
                        if(((int) pendingItem.get(mContext.getResources().getString(R.string.kSisDir))) == 0)
                        {
                            returnArray.add(mContext.getResources().getString(R.string.both));
                        } else if(((int) pendingItem.get(mContext.getResources().getString(R.string.kSisDir))) == 1)
                        {
                            returnArray.add(mContext.getResources().getString(R.string.forward));
                        } else if(((int) pendingItem.get(mContext.getResources().getString(R.string.kSisDir))) == 2)
                        {
                            returnArray.add(mContext.getResources().getString(R.string.reverse));
                        }
                    }

                    break;
                }
                case PC_VRI_IS_DISABLE: {
                    String tableName = (String)pendingItem.get("tableName");
                    returnArray.add(mContext.getString(R.string.disable_title));
                    returnArray.add(tableName);
                    break;
                }
                case PC_VRI_IS_DELETE: {
                    String tableName = (String)pendingItem.get("tableName");
                    returnArray.add(mContext.getString(R.string.delete));
                    returnArray.add(tableName);
                    break;
                }

                default: {
                    // doesn't fit the criteria, return empty array
                    break;
                }
            }
        }

        return returnArray;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Reporting false tells the list that some rows may be disabled, while isEnabled returns
        // true for every position, so each row stays selectable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Registration is passed straight to ArrayAdapter. The override only gives a place to hook
        // in.
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        // The row count follows the pending queue, not ArrayAdapter's own storage.
        return pendingCmdArray.size();
    }

    @Override
    public boolean isEmpty() {
        // Returns false even with no pending commands, so a host AdapterView does not switch to
        // its empty view.
        return false;
    }

    @Override
    public Object getItem(int position) {
        // The item is the boxed position itself. Row content comes from pendingCmdArray through
        // getTextForCommandAtChildPosition.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, consistent with hasStableIds returning false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so no text carries
        // over from a recycled row.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View pendingItem = inflater.inflate(R.layout.list_item_pending_commands,
                parent,
                false);

        LinearLayout backgroundLayout = pendingItem.findViewById(R.id.background_layout);
        // Fully transparent white
        backgroundLayout.setBackgroundColor(0x00FFFFFF);

        // Update text and detail text labels
        ArrayList<String> titleAndDetail =
                getTextForCommandAtChildPosition(position);
        TextView commandTitle =
                pendingItem.findViewById(R.id.text_label);
        TextView commandDetail =
                pendingItem.findViewById(R.id.detail_text_label);

        // Labels are set only when both a title and a detail exist. A one-entry or empty result
        // leaves the layout's default text.
        if (!titleAndDetail.isEmpty()) {
            if (titleAndDetail.size() > 1) {
                commandTitle.setText(titleAndDetail.get(0));
                commandDetail.setText(titleAndDetail.get(1));
            }
        }

        pendingItem.setClickable(true);

        return pendingItem;
    }

    @Override
    public int getItemViewType(int position) {
        // Every command uses the same row layout, matching the single view type count.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every data change, including those from removeCmdIfExists and the delayed reset, also
        // rebuilds the header from the queue with a null title.
        super.notifyDataSetChanged();

        updateTitleLabel(null);
    }
}
