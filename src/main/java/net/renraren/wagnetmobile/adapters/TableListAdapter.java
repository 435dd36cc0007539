/*
 * Shows one pivot controller's tables of a single type (speed, rate, end gun, aux relay, VFD,
 * programs or VRI) in a sectioned RecyclerView, with buttons to enable, disable, send, delete or
 * edit a table. Two controller objects work together: thisUnit is read as the reported state, and
 * tempUnit receives pending changes. selectButtonAction writes the chosen table indexes into
 * tempUnit, or copies thisUnit's values back when a choice is cleared, and then starts a
 * background thread that runs SendPendingCommandsTask with the changed parameter keys.
 * thisTableType must be set before setUnitandTempUnit, because setSectionNumbers derives the
 * section layout from it; counting and binding then re-read getTableIndexs, where key 0 holds
 * simple-table indexes and key 1 holds VRI-table indexes. Edits go out as a local broadcast, while
 * delete, send and disable requests go to the OnItemClickListner.
 */
package net.renraren.wagnetmobile.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvotor.valley365.activities.ProgramsStartStepActivity;
import com.torvotor.valley365.utilities.OnItemClickListner;
import com.torvotor.valley365.views.CustomBottomSheet;

import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.TableListActivity;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotTable;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.ZoneVRITable;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;
import net.renraren.wagnetmobile.views.AgSenseViewHolders;

/**
 * Sections are numbered by setSectionNumbers, and a section number of -1 means that section is
 * absent, so no group position can match it.
 */
public class TableListAdapter extends SectionedRecyclerViewAdapter {

    /**
     * Context for resource strings, colours, drawables, layout inflation, local broadcasts and
     * launching the program-start screen.
     */
    public TableListActivity thisActivity;

    /**
     * Decides which sections exist, which active-table field selectButtonAction writes, which
     * parameter key is sent and which command abilities are checked before buttons are wired.
     */
    public RenraRenApplication.pivotTableType thisTableType;
    /**
     * Reported controller state: the current active tables and available commands are read here,
     * and its values are copied into tempUnit when a selection is cleared.
     */
    public PivotController thisUnit;
    /**
     * Working copy that selections are written into before SendPendingCommandsTask sends it; row
     * binding mostly shows tables from this object so pending changes are visible.
     */
    public PivotController tempUnit;

    /**
     * Section positions, each -1 when the section is not shown; setSectionNumbers resets all of
     * them before assigning any.
     */
    int activeTableSection;
    int simpleTableSection;
    int VRITableSection;
    /**
     * Child count of the active section and the choice between singular and plural header; 1
     * unless directional speed control has distinct standard forward and reverse tables, then 2.
     */
    int numActiveTableRows;

    /**
     * Receives delete, send and disable requests keyed by the table's own index, not by its row
     * position.
     */
    private OnItemClickListner onItemClickListner;
    /**
     * Key into linkedCLs for VFD tables; it is also passed to most table lookups and added to the
     * edit broadcast for VFD tables.
     */
    public String cropLinkSerial;
    public String cropLinkAlias;

    /**
     * Forward (or only) table chosen in this screen; -1 means nothing chosen, and
     * selectButtonAction then restores thisUnit's value into tempUnit.
     */
    public int selectedTableIndex1 = -1;
    /**
     * Reverse table chosen for directional speed control; -1 means none, so tempUnit's reverse
     * table is restored from thisUnit.
     */
    public int selectedTableIndex2 = -1;

    /**
     * Refreshed from thisUnit.getTableIndexs during counting and binding; list 0 maps
     * simple-section positions to table indexes and list 1 does the same for the VRI section.
     */
    public HashMap<Integer, ArrayList<Integer>> indexes = new HashMap();
    /**
     * Set to row + 1 for grid VRI-iS rows and used as the fallback title number, so row 2 with no
     * name shows "Table 3".
     */
    private int tableCountVRIGrid = 0;
    /**
     * Sentinel passed to actionSheetForEnableDisable in place of a table index to get the disable
     * wording; the sentinel itself is then handed on to selectButtonAction as the table number.
     */
    private int DISABLE_TABLE = 0xFF;

    /**
     * Leaves thisUnit null, so getGroupCount and getChildrenCount report no rows until
     * setUnitandTempUnit is called; the bind methods dereference thisUnit without a check.
     */
    public TableListAdapter(TableListActivity theActivity, OnItemClickListner onItemClickListner) {
        thisActivity = theActivity;
        this.onItemClickListner = onItemClickListner;
    }

    /**
     * Section numbers depend on the unit, so they are recomputed every time a new pair is set.
     */
    public void setUnitandTempUnit(PivotController theUnit, PivotController tempUnit) {
        thisUnit = theUnit;
        this.tempUnit = tempUnit;
        setSectionNumbers();
    }

    /**
     * Example: a speed table on a field commander with big speed tables gives simple 0 and VRI 1,
     * so getGroupCount returns 2; on other speed units only VRI 0 exists; VFD always gets 0 and 1;
     * every other type gets only simple 0.
     */
    public void setSectionNumbers() {
        activeTableSection = -1;
        simpleTableSection = -1;
        VRITableSection = -1;
        numActiveTableRows = 1;
        // With no unit every section stays -1, so getGroupCount computes max(-1, -1) + 1 = 0.
        if (thisUnit == null) {
            return;
        }
        if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED) {
            // The speed branch dereferences tempUnit as well, so both controllers must be set for
            // speed tables.
            if (tempUnit.isFieldCommander()) {
                simpleTableSection = 0;
                if (tempUnit.hasBigSpeedTables) {
                    VRITableSection = 1;
                }
            } else {
                simpleTableSection = -1;
                VRITableSection = 0;
            }
            // Two active rows only when the forward and reverse current tables are different
            // objects (compared by reference) and both are standard tables; otherwise one row
            // stays.
            if (thisUnit.hasDirectionalSpeedControl) {
                SpeedTable fwdTable = (SpeedTable)thisUnit.getCurrentSpeedTableForDirection(RenraRenApplication.directionStatus.DIRECTION_FORWARD);
                SpeedTable revTable = (SpeedTable)thisUnit.getCurrentSpeedTableForDirection(RenraRenApplication.directionStatus.DIRECTION_REVERSE);
                if ((fwdTable != revTable) && fwdTable.isStandardTable() && revTable.isStandardTable()) {
                    numActiveTableRows = 2;
                }
            }
        } else if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD) {
        	simpleTableSection = 0;
        	VRITableSection = 1;
        } else {
            simpleTableSection = 0;
        }
    }

    /**
     * Action name comes from the kTableEditBroadcast resource; whoever registered for it receives
     * the table type and number, plus the crop link serial for VFD tables only.
     */
    public void editButtonAction(int tableNum) {

        Intent intent = new Intent(thisActivity.getString(R.string.kTableEditBroadcast));
        intent.putExtra("tableType", thisTableType);
        intent.putExtra("tableNum", tableNum);

        if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD) {
        	intent.putExtra("cropLinkSerial", cropLinkSerial);
        }

        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
    }

    /**
     * Toggles the tapped table: tapping an index that is already selected clears it, and otherwise
     * the table is assigned to the forward or reverse slot; both slots are then copied into
     * tempUnit and sent on a new thread.
     */
    public void selectButtonAction(int tableNum, String name) {
        // The lookup may return null; the directional branches below treat a null table like one
        // with any direction.
        PivotTable newTable = thisUnit.getTableOfTypeByIndex(thisTableType, tableNum, cropLinkSerial);

        if (tableNum == selectedTableIndex1){
            selectedTableIndex1 = -1;
        } else if (tableNum == selectedTableIndex2){
            selectedTableIndex2 = -1;
        }  else {
            // Example with directional speed: forward table 3 selected, then reverse table 5
            // tapped, gives index1 = 3 and index2 = 5; tapping a table with any direction sets
            // index1 and clears index2.
            if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED) {
                if (thisUnit.hasDirectionalSpeedControl) {
                    if ((newTable != null) && (newTable.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD)) {
                        selectedTableIndex1 = tableNum;
                    } else if ((newTable != null) && (newTable.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE)) {
                        selectedTableIndex2 = tableNum;
                        // A forward slot that holds a table whose direction isn't forward is
                        // dropped when a reverse table is picked, so the two slots never both hold
                        // non-forward tables this way.
                        if ((selectedTableIndex1 != -1) &&
                                (thisUnit.getTableOfTypeByIndex(thisTableType, selectedTableIndex1).direction !=
                                        RenraRenApplication.directionStatus.DIRECTION_FORWARD)) {selectedTableIndex1 = -1;}
                    } else {
                        selectedTableIndex1 = tableNum;
                        selectedTableIndex2 = -1;
                    }
                } else {
                    selectedTableIndex1 = tableNum;
                }
            } else {
                selectedTableIndex1 = tableNum;
            }
        }

        // Analytics label only; it stays empty for VFD and any type without a case below.
        String tableType = "";
        // Speed selections set both the plain and the forward active speed table to the same
        // index.
        if (selectedTableIndex1 != -1) {
            switch (thisTableType) {
                case PIVOT_TABLE_SPEED:
                    tempUnit.activeSpeedTable = selectedTableIndex1;
                    tempUnit.activeFwdSpeedTable = selectedTableIndex1;
                    break;
                case PIVOT_TABLE_ENDGUN:
                    tempUnit.activeEndgunTable = selectedTableIndex1;
                    break;
                case PIVOT_TABLE_ENDGUN_2:
                    tempUnit.activeEndgun2Table = selectedTableIndex1;
                    break;
                case PIVOT_TABLE_ENDGUN_3:
                    tempUnit.activeEndgun3Table = selectedTableIndex1;
                    break;
                case PIVOT_TABLE_ENDGUN_4:
                    tempUnit.activeEndgun4Table = selectedTableIndex1;
                    break;
                case PIVOT_TABLE_AUX_RELAY_1:
                    // The type check reads thisUnit while the cast applies to tempUnit, so both
                    // must be CommanderVP instances for the cast to succeed.
                    if ((thisUnit.isCommanderVP()) || (thisUnit.isIconLink())) {
                        ((CommanderVP)tempUnit).activeAuxRelay1Table = selectedTableIndex1;
                    }
                    break;
                case PIVOT_TABLE_AUX_RELAY_2:
                    if ((thisUnit.isCommanderVP()) || (thisUnit.isIconLink())) {
                        ((CommanderVP)tempUnit).activeAuxRelay2Table = selectedTableIndex1;
                    }
                    break;
                case PIVOT_TABLE_VFD:
                	// VFD state is a nested map,
                	// linkedCLs[cropLinkSerial]["vfd"]["activeVFDTable"], changed in place inside
                	// tempUnit's map.
                	HashMap<String, HashMap> cropLink = (HashMap)tempUnit.linkedCLs.get(cropLinkSerial);
                	HashMap<String, Integer> vfdCL = cropLink.get("vfd");
                	vfdCL.put("activeVFDTable", selectedTableIndex1);
            		break;
            }
        } else {
            switch (thisTableType) {
                case PIVOT_TABLE_SPEED:
                    tempUnit.activeSpeedTable = thisUnit.activeSpeedTable;
                    tempUnit.activeFwdSpeedTable = thisUnit.activeFwdSpeedTable;
                    break;
                case PIVOT_TABLE_ENDGUN:
                    tempUnit.activeEndgunTable = thisUnit.activeEndgunTable;
                    break;
                case PIVOT_TABLE_ENDGUN_2:
                    tempUnit.activeEndgun2Table = thisUnit.activeEndgun2Table;
                    break;
                case PIVOT_TABLE_ENDGUN_3:
                    tempUnit.activeEndgun3Table = thisUnit.activeEndgun3Table;
                    break;
                case PIVOT_TABLE_ENDGUN_4:
                    tempUnit.activeEndgun4Table = thisUnit.activeEndgun4Table;
                    break;
                case PIVOT_TABLE_AUX_RELAY_1:
                    if ((thisUnit.isCommanderVP()) || (thisUnit.isIconLink())) {
                        ((CommanderVP)tempUnit).activeAuxRelay1Table = ((CommanderVP)thisUnit).activeAuxRelay1Table;
                    }
                    break;
                case PIVOT_TABLE_AUX_RELAY_2:
                    if ((thisUnit.isCommanderVP()) || (thisUnit.isIconLink())) {
                        ((CommanderVP)tempUnit).activeAuxRelay2Table = ((CommanderVP)thisUnit).activeAuxRelay2Table;
                    }
                    break;
                case PIVOT_TABLE_VFD:
                	HashMap<String, HashMap> unitCropLink = (HashMap)thisUnit.linkedCLs.get(cropLinkSerial);
                	HashMap<String, HashMap> tempCropLink = (HashMap)tempUnit.linkedCLs.get(cropLinkSerial);
                	HashMap<String, Integer> unitVFDCL = unitCropLink.get("vfd");
                	HashMap<String, Integer> tempVFDCL = tempCropLink.get("vfd");
                	// Unboxing needs an activeVFDTable entry in the unit's map; a missing entry
                	// would throw here.
                	tempVFDCL.put("activeVFDTable", unitVFDCL.get("activeVFDTable").intValue());
            		break;
            }
        }

        // The reverse slot only affects speed tables; other types ignore selectedTableIndex2.
        if (selectedTableIndex2 != -1) {
            if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED) {
                tempUnit.activeRevSpeedTable = selectedTableIndex2;
            }
        } else {
            if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED) {
                tempUnit.activeRevSpeedTable = thisUnit.activeRevSpeedTable;
            }
        }

        // Parameter keys that SendPendingCommandsTask should send; the switch adds one key per
        // table type, and the list size is reported to analytics as the command count.
        ArrayList<String> params = new ArrayList<String>();
        if (params.size() > 0) {
            params.clear();
        }
        switch (thisTableType){
            // All rate and speed variants share the speed key and the "Speed VRI" label.
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_BASE_RATE:
            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_SPEED_RATE:
                params.add(thisActivity.getString(R.string.kPCSpeed));
                tableType = "Speed VRI";
                break;
            case PIVOT_TABLE_ENDGUN:
                params.add(thisActivity.getString(R.string.kPCEndgun));
                tableType = "End Gun 1";
        		break;
        	case PIVOT_TABLE_ENDGUN_2:
                params.add(thisActivity.getString(R.string.kPCEndgun2));
                tableType = "End Gun 2";
        		break;
        	case PIVOT_TABLE_ENDGUN_3:
                params.add(thisActivity.getString(R.string.kPCEndgun3));
                tableType = "End Gun 3";
        		break;
        	case PIVOT_TABLE_ENDGUN_4:
                params.add(thisActivity.getString(R.string.kPCEndgun4));
                tableType = "End Gun 4";
        		break;
        	case PIVOT_TABLE_AUX_RELAY_1:
                params.add(thisActivity.getString(R.string.kPCAuxRelay1Table));
                tableType = "Aux 1";
        		break;
        	case PIVOT_TABLE_AUX_RELAY_2:
                params.add(thisActivity.getString(R.string.kPCAuxRelay2Table));
                tableType = "Aux 2";
        		break;
        	// VFD adds its key but leaves the analytics label empty; falling into default only
        	// breaks.
        	case PIVOT_TABLE_VFD:
                params.add(thisActivity.getString(R.string.kPCVFDTable));
            default:
                break;
        }
        // Logged as "Enable" with the tapped table's name even when the tap cleared a selection.
        ArrayList<String> Disable =  new ArrayList<>();
        Disable.add(name);
        trackCommandTrayDeviceCommandsParams("Enable",Disable, String.valueOf(params.size()),tableType);
        // Sending runs on a separate thread started here and nothing waits for it, so the UI
        // thread returns at once while the task holds tempUnit and params.
        RenraRenApplication.SendPendingCommandsTask task  = new RenraRenApplication.SendPendingCommandsTask(tempUnit, params);
        Thread thread = new Thread(task);
        thread.start();

    }

    /**
     * Binds one VRI-iS row when the selected module is not MODULE_VRI; row is the table index
     * passed by onBindChildViewHolder, and the right button's action depends on the table's
     * capability flags rather than on pending changes.
     */
    public void setupMNCVRIISViewHolder(AgSenseViewHolders.TableListViewHolder theHolder, int section, int row) {

        // Blank tables keep tempTable non-null when neither unit flag below matches.
        ZoneVRITable unitTable = new ZoneVRITable(thisActivity, 0, 0);
        ZoneVRITable tempTable = new ZoneVRITable(thisActivity, 0, 0);

        if (thisUnit.isTrackerSP() || thisUnit.hasZoneVRI || thisUnit.hasVRIis) {

            // The lookup result is cast to ZoneVRITable and may be null, which skips all binding
            // below.
            tempTable = (ZoneVRITable) tempUnit.getTableOfTypeByIndex(thisTableType, row);
            unitTable = (ZoneVRITable) thisUnit.getTableOfTypeByIndex(thisTableType, row);

        } else if (thisUnit.hasVRIisGrid) {
            tempTable = (ZoneVRITable) tempUnit.getTableOfTypeByIndex(thisTableType, row);
            unitTable = (ZoneVRITable) thisUnit.getTableOfTypeByIndex(thisTableType, row);
            // Only the grid path updates the counter, so other paths reuse whatever value the last
            // grid row left (0 initially) in the fallback title.
            tableCountVRIGrid = row + 1;
        }

        if (tempTable != null) {

            if ((tempTable.name != null) && !tempTable.name.isEmpty()) {
                theHolder.titleLabel.setText(tempTable.name);
            } else {
                theHolder.titleLabel.setText("Table " + tableCountVRIGrid);
            }

            theHolder.directionLabel.setText(tempTable.panel);
            theHolder.tableButton.thisUnit = tempUnit;
            theHolder.tableButton.thisTable = tempTable;
            theHolder.tableButton.invalidate();

            theHolder.leftButton.setClickable(true);
            // The delete button is hidden, though its listener is still attached when the table
            // can be deleted.
            theHolder.leftButton.setVisibility(View.INVISIBLE);

            if (tempTable.deleteFlag == true) {
                theHolder.leftButton.setImageResource(R.drawable.table_delete);
            } else {
                theHolder.leftButton.setImageResource(R.drawable.table_delete);
            }
            // Listeners capture the table's own index so a click refers to the same table even if
            // rows move.
            final int tblNum = tempTable.index;
            if (tempTable.canDelete) {
                theHolder.leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListner.deleteSelectedDataItem(tblNum,null);
                    }
                });
            } else {
                // Tables that cannot be deleted are drawn at half opacity.
                theHolder.leftButton.setAlpha((float) 0.5);
                theHolder.leftButton.setClickable(true);
            }

            // Recycled holders may carry a dimmed, unclickable button from an earlier row, so
            // opacity and clickability are reset before the branches below.
            theHolder.rightButton.setAlpha((float) 1.0);
            theHolder.rightButton.setClickable(true);

            theHolder.rightButton.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.agsense_green));
            // Counts how many of the four capability flags are set; used only by the
            // multi-capability branch.
            int buttonCount = 0;
            if (tempTable.canSend) {
                buttonCount++;
            }
            if (tempTable.canEnable) {
                buttonCount++;
            }
            if (tempTable.canSendThenEnable) {
                buttonCount++;
            }
            if(tempTable.canDisable) {
                buttonCount++;
            }
            // Branch order matters: the first match wins. Example: canSend and canDisable both
            // true matches this branch, because enable and send-then-enable are false, so the
            // button sends and the later disable branches are never reached.
            if ((tempTable.canSend) && !tempTable.canEnable && !tempTable.canSendThenEnable) {
                theHolder.rightButton.setImageResource(R.drawable.table_enable);
                theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
                theHolder.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListner.sendSelectedDataItem(tblNum,null);
                    }
                });
            } else if(tempTable.canEnable && !tempTable.canSend && !tempTable.canSendThenEnable){
                theHolder.rightButton.setImageResource(R.drawable.table_enable);
                theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
                theHolder.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListner.sendSelectedDataItem(tblNum,null);
                    }
                });
            } else if(tempTable.canSendThenEnable && !tempTable.canSend && !tempTable.canEnable){
                theHolder.rightButton.setImageResource(R.drawable.table_enable);
                theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
                theHolder.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListner.sendSelectedDataItem(tblNum,null);
                    }
                });
            } else if( buttonCount > 1) {
                // Reached only when at least two of send, enable and send-then-enable are set,
                // since exactly one of them matches an earlier branch; then the button disables a
                // table that is on or running and sends otherwise.
                if((tempTable.stateFlag == true) || (tempTable.runningFlag == true)){
                    theHolder.rightButton.setImageResource(R.drawable.table_enable);
                    theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                    theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
                    theHolder.topLayout.setBackgroundColor(Color.WHITE);
                    theHolder.rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClickListner.disableSelectedDataItem(tblNum,null);
                        }
                    });
                }else{
                    theHolder.rightButton.setImageResource(R.drawable.table_enable);
                    theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                    theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
                    theHolder.rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClickListner.sendSelectedDataItem(tblNum,null);
                        }
                    });
                }
            } else if(tempTable.canDisable){
                if((tempTable.stateFlag == true) || (tempTable.runningFlag == true)){
                    theHolder.rightButton.setImageResource(R.drawable.table_enable);
                    theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                    theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
                    theHolder.topLayout.setBackgroundColor(Color.WHITE);
                }else{
                    theHolder.rightButton.setImageResource(R.drawable.table_enable);
                    theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                    theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
                }
                theHolder.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListner.disableSelectedDataItem(tblNum,null);
                    }
                });
            } else if(!tempTable.canEnable && !tempTable.canSend && !tempTable.canSendThenEnable && !tempTable.canDelete) {
                theHolder.rightButton.setImageResource(R.drawable.table_enable);
                theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
                theHolder.rightButton.setAlpha((float) 0.5);
                theHolder.rightButton.setClickable(false);
            }else {
                theHolder.rightButton.setImageResource(R.drawable.table_enable);
                theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
                theHolder.rightButton.setAlpha((float) 0.5);
                theHolder.rightButton.setClickable(false);
            }
            // Left indicator reflects runningFlag and right indicator reflects stateFlag, each
            // shown independently.
            if((tempTable.runningFlag == true) && (tempTable.stateFlag == true)) {
                theHolder.leftImage.setVisibility(View.VISIBLE);
                theHolder.rightImage.setVisibility(View.VISIBLE);
            } else if(tempTable.stateFlag == true){
                theHolder.leftImage.setVisibility(View.GONE);
                theHolder.rightImage.setVisibility(View.VISIBLE);
            }
            else if(tempTable.runningFlag == true){
                theHolder.leftImage.setVisibility(View.VISIBLE);
                theHolder.rightImage.setVisibility(View.GONE);
            }
            else{
                theHolder.leftImage.setVisibility(View.GONE);
                theHolder.rightImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds one VRI-iS row when the selected module is MODULE_VRI. Unlike the other setup method
     * it compares tempUnit's table with thisUnit's, shows a stop-styled send button while they
     * differ, and in grid mode adds a prescription label and a name/panel mismatch indicator.
     */
    public void setupOAVRIISViewHolder(AgSenseViewHolders.TableListViewHolder theHolder, int section, int row) {

        ZoneVRITable unitTable = new ZoneVRITable(thisActivity, 0, 0);
        ZoneVRITable tempTable = new ZoneVRITable(thisActivity, 0, 0);

        if (thisUnit.isTrackerSP() || thisUnit.hasZoneVRI || thisUnit.hasVRIis) {

            tempTable = (ZoneVRITable) tempUnit.getTableOfTypeByIndex(thisTableType, row);
            unitTable = (ZoneVRITable) thisUnit.getTableOfTypeByIndex(thisTableType, row);

        } else if (thisUnit.hasVRIisGrid) {
            tempTable = (ZoneVRITable) tempUnit.getTableOfTypeByIndex(thisTableType, row);
            unitTable = (ZoneVRITable) thisUnit.getTableOfTypeByIndex(thisTableType, row);
            tableCountVRIGrid = row + 1;
        }

        if (tempTable != null) {

            // Empty strings stand in for null names and panels so setText never receives null.
            String name = tempTable.name != null && !tempTable.name.isEmpty() ? tempTable.name : "";
            String panelType = tempTable.panel != null && !tempTable.panel.isEmpty() ? tempTable.panel : "";
            theHolder.titleLabel.setText(name);
            theHolder.directionLabel.setText(panelType);

            if (thisUnit.hasVRIisGrid) {
                // Grid row 0 shows the legacy title when it has no panel and hides the
                // prescription text and mismatch indicator.
                if (row == 0) {
                    theHolder.directionLabel.setText((tempTable.panel == null || tempTable.panel.isEmpty()) ?
                            thisActivity.getResources().getString(R.string.legacy_title) : panelType);
                    theHolder.prescriptionLabel.setText("");
                    theHolder.indicationLayout.setVisibility(View.GONE);
                }else{
                    boolean isTableNameEmptyFlag = tempTable.name == null || tempTable.name.isEmpty();
                    boolean isTablePanelEmptyFlag = tempTable.panel == null || tempTable.panel.isEmpty();
                    // Conflict when exactly one of name and panel is empty, or both are set and
                    // differ. Example: name "A", panel "" gives a conflict, with title "A",
                    // direction "--" and indicator shown; name "A", panel "A" gives no conflict
                    // and clears the direction label.
                    boolean tableConflictFlag = (isTableNameEmptyFlag != isTablePanelEmptyFlag) ||
                            ((isTableNameEmptyFlag == false) && !name.equals(tempTable.panel));
                    if((isTableNameEmptyFlag == true) && (isTablePanelEmptyFlag == true)){
                        // Row with neither name nor panel hides both labels and the indicator.
                        theHolder.titleLabel.setVisibility(View.INVISIBLE);
                        theHolder.directionLabel.setVisibility(View.INVISIBLE);
                        theHolder.indicationLayout.setVisibility(View.GONE);
                    }else{
                        theHolder.titleLabel.setText(isTableNameEmptyFlag ? "--" : tempTable.name);
                        theHolder.directionLabel.setText(isTablePanelEmptyFlag ? "--" : tempTable.panel);
                        theHolder.indicationLayout.setVisibility(tableConflictFlag ? View.VISIBLE : View.GONE);
                        if((isTableNameEmptyFlag == false) && (isTablePanelEmptyFlag == false)){
                            // With both values present, the panel is shown only when it differs
                            // from the name.
                            theHolder.directionLabel.setText(tableConflictFlag ? tempTable.panel : "");
                        }
                        if(tableConflictFlag)
                        theHolder.indicationStatusLabel.setText(R.string.vri_table_panel_mismatch);
                    }
                    // The prescription text is formatted with the row number, which is the table
                    // index passed in.
                    String prescription = String.format(thisActivity.getString(R.string.prescription_label),row);
                    theHolder.prescriptionLabel.setText(prescription);
                }
            } else {
            	// Non-grid units never show the prescription label.
            	theHolder.prescriptionLabel.setVisibility(View.INVISIBLE);
            }
            theHolder.tableButton.thisUnit = tempUnit;
            theHolder.tableButton.thisTable = tempTable;
            theHolder.tableButton.invalidate();
            theHolder.leftButton.setClickable(true);

            if (tempTable.deleteFlag == true) {
                theHolder.leftButton.setImageResource(R.drawable.table_delete);
            } else {
                theHolder.leftButton.setImageResource(R.drawable.table_delete);
            }
            final int tblNum = tempTable.index;
            if (tempTable.canDelete) {
                theHolder.leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListner.deleteSelectedDataItem(tblNum,null);
                    }
                });
            } else {
                theHolder.leftButton.setAlpha((float) 0.5);
                theHolder.leftButton.setClickable(false);
            }

            // Reset because a recycled holder may still be dimmed or unclickable from another row.
            theHolder.rightButton.setAlpha((float) 1.0);
            theHolder.rightButton.setClickable(true);

            theHolder.rightButton.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.agsense_green));
            int buttonCount = 0;
            if (tempTable.canSend) {
                buttonCount++;
            }
            if (tempTable.canEnable) {
                buttonCount++;
            }
            if (tempTable.canSendThenEnable) {
                buttonCount++;
            }
            if(tempTable.canDisable){
                buttonCount++;
            }
            // Checked first: any difference between pending and reported state or running flags
            // shows the red disable-style button, which sends, whatever the capability flags say.
            if((tempTable.stateFlag != unitTable.stateFlag) || (tempTable.runningFlag != unitTable.runningFlag)){
                theHolder.rightButton.setImageResource(R.drawable.table_disable);
                theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.red_circle));
                theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.stop_red_color));
                theHolder.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListner.sendSelectedDataItem(tblNum,null);
                    }
                });
            }
            else if ((tempTable.canSend) && !tempTable.canEnable && !tempTable.canSendThenEnable) {
                // Send-only table: red when the pending table is on, but the click always sends.
                if(tempTable.stateFlag == true){
                    theHolder.rightButton.setImageResource(R.drawable.table_disable);
                    theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.red_circle));
                    theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.stop_red_color));
                }else{
                    theHolder.rightButton.setImageResource(R.drawable.table_enable);
                    theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                    theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
                }
                
                theHolder.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListner.sendSelectedDataItem(tblNum,null);
                    }
                });
            } else if(tempTable.canEnable && !tempTable.canSend && !tempTable.canSendThenEnable){
                // Enable-only table: red while running, and the click still sends.
                if(tempTable.runningFlag == true){
                    theHolder.rightButton.setImageResource(R.drawable.table_disable);
                    theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.red_circle));
                    theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.stop_red_color));
                }else{
                    theHolder.rightButton.setImageResource(R.drawable.table_enable);
                    theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                    theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
                }
                theHolder.rightButton.setOnClickListener(v -> {
                    onItemClickListner.sendSelectedDataItem(tblNum,null);
                });
            } else if( buttonCount > 1) {
                // Multiple capabilities: running tables get a disable action, others a send
                // action; this method checks only runningFlag here, while the other setup method
                // also checks stateFlag.
                if(tempTable.runningFlag == true){
                    theHolder.rightButton.setImageResource(R.drawable.table_disable);
                    theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.red_circle));
                    theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.stop_red_color));
                    theHolder.rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClickListner.disableSelectedDataItem(tblNum,null);
                        }
                    });
                }else{
                    theHolder.rightButton.setImageResource(R.drawable.table_enable);
                    theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                    theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
                    theHolder.rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClickListner.sendSelectedDataItem(tblNum,null);
                        }
                    });
                }
            } else if(tempTable.canDisable){
                // Disable-only table: appearance follows stateFlag, and the click always disables.
                if(tempTable.stateFlag == true){
                    theHolder.rightButton.setImageResource(R.drawable.table_disable);
                    theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.red_circle));
                    theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.stop_red_color));
                }else{
                    theHolder.rightButton.setImageResource(R.drawable.table_enable);
                    theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                    theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
                }
                theHolder.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListner.disableSelectedDataItem(tblNum,null);
                    }
                });
            } else if(!tempTable.canEnable && !tempTable.canSend && !tempTable.canSendThenEnable && !tempTable.canDelete) {
                theHolder.rightButton.setImageResource(R.drawable.table_enable);
                theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
                theHolder.rightButton.setAlpha((float) 0.5);
                theHolder.rightButton.setClickable(false);
            }else {
                theHolder.rightButton.setImageResource(R.drawable.table_enable);
                theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
                theHolder.rightButton.setAlpha((float) 0.5);
                theHolder.rightButton.setClickable(false);
            }
            // Same indicator rule as the other setup method: left for running, right for state.
            if((tempTable.runningFlag == true) && (tempTable.stateFlag == true)) {
                theHolder.leftImage.setVisibility(View.VISIBLE);
                theHolder.rightImage.setVisibility(View.VISIBLE);
            } else if(tempTable.stateFlag == true){
                theHolder.leftImage.setVisibility(View.GONE);
                theHolder.rightImage.setVisibility(View.VISIBLE);
            }
            else if(tempTable.runningFlag == true){
                theHolder.leftImage.setVisibility(View.VISIBLE);
                theHolder.rightImage.setVisibility(View.GONE);
            }
            else{
                theHolder.leftImage.setVisibility(View.GONE);
                theHolder.rightImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The group object is just the section number.
     */
    @Override
    public Object getGroup(int section) {
        return section;
    }

    /**
     * Assumes sections are numbered from 0 without gaps: simple 0 and VRI 1 give 2 groups, VRI 0
     * alone gives 1, and no unit gives 0.
     */
    @Override
    public int getGroupCount() {
        return Math.max(simpleTableSection, VRITableSection) + 1;
    }

    /**
     * Constant 0 for every child; the bind methods find tables by section and position instead.
     */
    @Override
    public Object getChild(int section, int index) {
        return 0;
    }

    /**
     * Every child id is 0.
     */
    @Override
    public long getChildId(int section, int index) {
        return 0;
    }

    /**
     * Every group id is 0.
     */
    @Override
    public long getGroupId(int section) {
        return 0;
    }

    /**
     * Each call refreshes indexes from the unit, so counts follow the unit's lists and not any
     * earlier copy.
     */
    @Override
    public int getChildrenCount(int section) {

        if (thisUnit == null) {return 0;}
        // activeTableSection is -1 after setSectionNumbers, so no section number reaches this
        // branch unless the field is changed elsewhere.
        if (section == activeTableSection) {

            return numActiveTableRows;

        } else if (section == simpleTableSection) {

            // getNumTablesOfType is called for its effect; its return value is not used, and the
            // row count comes from the size of list 0.
            thisUnit.getNumTablesOfType(thisTableType, cropLinkSerial);
            this.indexes = thisUnit.getTableIndexs();
            if (this.indexes!=null && indexes!= null && indexes.get(0)!=null) {
                return indexes.get(0).size();
            }
        } else if (section == VRITableSection) {
            // VRI rows come from list 1, e.g. [0, 3, 4] gives three rows.
            int numTables = thisUnit.getNumVRITables(cropLinkSerial, thisTableType);
            this.indexes = thisUnit.getTableIndexs();
            if (this.indexes!=null && indexes.get(0)!=null) {
                return indexes.get(1).size();
            }
        }
        return 0;
    }

    /**
     * Returns a layout id that onCreateViewHolder receives as its flag; tablets and phones use the
     * same header layout.
     */
    @Override
    public int getGroupItemViewType(int section) {
        boolean isTablet = thisActivity.getResources().getBoolean(R.bool.isTablet);

        return ((isTablet) ? R.layout.list_item_group_view_button : R.layout.list_item_group_view_button);
    }

    /**
     * Every child row uses the same layout, which onCreateViewHolder maps to TableListViewHolder.
     */
    @Override
    public int getChildItemViewType(int section, int index) {
        boolean isTablet = thisActivity.getResources().getBoolean(R.bool.isTablet);

        return ((isTablet) ? R.layout.list_item_table_list : R.layout.list_item_table_list);
    }

    /**
     * Sets a section header title: active-table title, simple or VFD title, or one of the VFD, VRI
     * and VRI-iS titles; the tablet and phone branches follow the same rules.
     */
    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder viewHolder, int groupPosition) {
        boolean isTablet = thisActivity.getResources().getBoolean(R.bool.isTablet);

        ArrayList simpleTableArray;
        // thisUnit and the index map must be non-null here, but a missing key only yields a null
        // list, which is checked below.
        this.indexes = thisUnit.getTableIndexs();
        simpleTableArray = this.indexes.get(0);
        ArrayList vriTableArray = this.indexes.get(1);
        if (isTablet) {
            // this is a tablet layout

            AgSenseViewHolders.GroupButtonViewHolder groupViewHolder = (AgSenseViewHolders.GroupButtonViewHolder) viewHolder;
            groupViewHolder.topLayout.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.white));

            if (groupPosition == activeTableSection) {
                //  if currently bound section is for active tables
                if (this.numActiveTableRows > 1) {
                    groupViewHolder.textLabel.setText(thisActivity.getString(R.string.active_tables_title));
                } else {
                    groupViewHolder.textLabel.setText(thisActivity.getString(R.string.active_table_title));
                }
            } else if (groupPosition == simpleTableSection) {
                //  if currently bound section is for simple tables, and there are such tables
                if (simpleTableArray != null && (simpleTableArray.size()>0)) {
                    if(thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED) {
                        groupViewHolder.textLabel.setVisibility(View.VISIBLE);
                        groupViewHolder.textLabel.setText(thisActivity.getString(R.string.simple_tables_title));
                    } else if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD) {
                    	groupViewHolder.textLabel.setVisibility(View.VISIBLE);
                        groupViewHolder.textLabel.setText(thisActivity.getString(R.string.simple_vfd_table_title));
                    } else {
                        groupViewHolder.textLabel.setVisibility(View.GONE);
                    }
                } else {
                    groupViewHolder.textLabel.setVisibility(View.GONE);
                }
            } else if (groupPosition == VRITableSection) {
                //  if currently bound section is for VRI tables, and there are such tables
                if (vriTableArray != null && (vriTableArray.size()>0)) {
                    if (thisTableType.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD)) {
                        groupViewHolder.textLabel.setVisibility(View.VISIBLE);
                        groupViewHolder.textLabel.setText(thisActivity.getString(R.string.vfd_tables_title));
                    } else if(!thisUnit.hasVRIis && !thisUnit.hasVRIisGrid) {
                        groupViewHolder.textLabel.setVisibility(View.VISIBLE);
                        groupViewHolder.textLabel.setText(thisActivity.getString(R.string.vri_tables_title));
                    } else {
                        groupViewHolder.textLabel.setText(thisActivity.getString(R.string.vri_is_tables_title));
                    }
                } else {
                    groupViewHolder.textLabel.setVisibility(View.GONE);
                }
            } else {
                groupViewHolder.textLabel.setText("");
            }
            // Header button is hidden for every section.
            groupViewHolder.imageButton.setVisibility(View.GONE);
        } else {
            // this is a smart phone layout
            AgSenseViewHolders.GroupButtonViewHolder groupViewHolder = (AgSenseViewHolders.GroupButtonViewHolder) viewHolder;
            groupViewHolder.topLayout.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.white));
            if (groupPosition == activeTableSection) {
                //  if currently bound section is for active tables

                if (this.numActiveTableRows > 1) {
                    groupViewHolder.textLabel.setText(thisActivity.getString(R.string.active_tables_title));
                } else {
                    groupViewHolder.textLabel.setText(thisActivity.getString(R.string.active_table_title));
                }
            } else if (groupPosition == simpleTableSection) {
                //  if currently bound section is for simple tables, and there are such tables
                if (simpleTableArray != null && (simpleTableArray.size()>0)) {
                	if(thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED) {
                        groupViewHolder.textLabel.setVisibility(View.VISIBLE);
                        groupViewHolder.textLabel.setText(thisActivity.getString(R.string.simple_tables_title));
                    } else if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD) {
                    	groupViewHolder.textLabel.setVisibility(View.VISIBLE);
                        groupViewHolder.textLabel.setText(thisActivity.getString(R.string.simple_vfd_table_title));
                    } else {
                        groupViewHolder.textLabel.setVisibility(View.GONE);
                    }
                } else {
                    groupViewHolder.textLabel.setVisibility(View.GONE);
                }
            } else if (groupPosition == VRITableSection) {
                //  if currently bound section is for VRI tables, and there are such tables
                if (vriTableArray != null && (vriTableArray.size()>0)) {
                    if (thisTableType.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD)) {
                    	groupViewHolder.textLabel.setVisibility(View.VISIBLE);
                        groupViewHolder.textLabel.setText(thisActivity.getString(R.string.vfd_tables_title));
                    } else if(!thisUnit.hasVRIis && !thisUnit.hasVRIisGrid) {
                        groupViewHolder.textLabel.setVisibility(View.VISIBLE);
                        groupViewHolder.textLabel.setText(thisActivity.getString(R.string.vri_tables_title));
                    } else {
                        groupViewHolder.textLabel.setText(thisActivity.getString(R.string.vri_is_tables_title));
                    }
                } else {
                    groupViewHolder.textLabel.setVisibility(View.GONE);
                }
            } else {
                groupViewHolder.textLabel.setText("");
            }
            groupViewHolder.imageButton.setVisibility(View.GONE);
        }
    }

    /**
     * Removes from list 0 in place and animates that adapter position; because counting and
     * binding reassign indexes from getTableIndexs, the change lasts only if that method returns
     * the same list object.
     */
    public void removeItem(int position) {

        indexes.get(0).remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Puts a table index back at its list position and then refreshes everything, so the insert
     * animation is followed by a full rebind.
     */
    public void restoreItem(int item, int position) {
        indexes.get(0).add(position, item);
        notifyItemInserted(position);
        notifyDataSetChanged();
    }

    /**
     * Maps a row to a table through the section's index list, hands VRI-iS rows to a setup method,
     * and otherwise works out selectedState (active on the unit) and showCheckMark (active on
     * tempUnit) to style buttons and wire actions allowed by the unit's command abilities.
     */
    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder viewHolder,
        int section,
        int position) {

        // The application object supplies the selected module and carries tempUnit to the
        // program-start screen.
        final RenraRenApplication thisApp = (RenraRenApplication) thisActivity.getApplication();
        final AgSenseViewHolders.TableListViewHolder theHolder = (AgSenseViewHolders.TableListViewHolder) viewHolder;
        // Placeholder tables keep the code below from dereferencing null when the section matches
        // neither branch.
        PivotTable tempTable = new PivotTable(thisActivity, 0, 0);
        PivotTable unitTable = new PivotTable(thisActivity, 0, 0);
        ArrayList tableIndexArray;
        ArrayList vriTableIndexArray;
        boolean selectedState = false;
        boolean showCheckMark = false;

        this.indexes = thisUnit.getTableIndexs();
        tableIndexArray = this.indexes.get(0);
        vriTableIndexArray = this.indexes.get(1);
        if (section == simpleTableSection) {
            // Position is translated through list 0: with [2, 5, 7], position 1 binds table 5;
            // without a list the position is used as the table number.
            int tblNum = position;

            if (tableIndexArray != null) {
                int tableIndex = ((Integer) tableIndexArray.get(position)).intValue();
                tblNum = tableIndex;
            }
            tempTable = tempUnit.getTableOfTypeByIndex(this.thisTableType, tblNum, cropLinkSerial);
        } else if (section == VRITableSection) {
            int tblNum = position;
            if (vriTableIndexArray != null) {
                int tableIndex = ((Integer) vriTableIndexArray.get(position)).intValue();
                tblNum = tableIndex;
            }
            if(this.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD){
            	//  if this is a vfd table
            	
            	tempTable = tempUnit.getTableOfTypeByIndex(this.thisTableType, tblNum, cropLinkSerial);
            } else {
            	//  this is VRI table
            	
            	if (thisUnit.hasVRIis || thisUnit.hasVRIisGrid) {
            		//  VRI-iS tables are bound by their own row setup
                    if (thisApp.selectedModule == RenraRenApplication.moduleType.MODULE_VRI) {
                    	setupOAVRIISViewHolder(theHolder, section,tblNum);
                    } else {
                    	setupMNCVRIISViewHolder(theHolder, section,tblNum);
                    }
                   return;
            	} else if (thisUnit.isTrackerSP() || thisUnit.hasZoneVRI || thisUnit.hasVRIis) {
                    tempTable = tempUnit.getTableOfTypeByIndex(this.thisTableType, tblNum);
                    unitTable = thisUnit.getTableOfTypeByIndex(this.thisTableType, tblNum);
                } else if (thisUnit.hasVRIisGrid){
                    tempTable = tempUnit.getTableOfTypeByIndex(this.thisTableType, tblNum);
                    unitTable = thisUnit.getTableOfTypeByIndex(this.thisTableType, tblNum);
                } else {
            	    tempTable = tempUnit.getTableOfTypeByIndex(this.thisTableType, tblNum, cropLinkSerial);
                }
            }
        }
        // Final copy so the click listener can read the table chosen above.
        final PivotTable tempTable1 = tempTable;
        if (thisUnit.hasVRIis || thisUnit.hasVRIisGrid) {
            if (unitTable instanceof ZoneVRITable) {
                selectedState = ((ZoneVRITable) unitTable).stateFlag;
            }
        }

        // selectedState becomes true when the table is the unit's current table of this type or,
        // for speed tables, its current forward or reverse table.
        if ((thisUnit.getCurrentTableOfType(this.thisTableType, cropLinkSerial) == null) ||
        		(thisUnit.getCurrentTableOfType(this.thisTableType, cropLinkSerial).index != tempTable.index)) {
            // Not checked as active
            if (tempTable instanceof SpeedTable) {
                if (thisUnit.getCurrentSpeedTableForDirection(RenraRenApplication.directionStatus.DIRECTION_FORWARD).index == tempTable.index) {
                    selectedState = true;
                }
                if (thisUnit.getCurrentSpeedTableForDirection(RenraRenApplication.directionStatus.DIRECTION_REVERSE).index == tempTable.index) {
                    selectedState = true;
                }
            }
        } else {
            selectedState = true;
        }
        // Zone VRI tables take their selected state from tblState instead of the rule above.
        if(unitTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI && unitTable instanceof ZoneVRITable){
            selectedState = ((ZoneVRITable) unitTable).tblState;
        }
        // Precedence: this reads VFD OR (neither VRI-iS flag), so only non-VFD VRI-iS units use
        // the stateFlag rule in the else branch.
        if (this.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD || 
        		!tempUnit.hasVRIis && !tempUnit.hasVRIisGrid) {
    		if ((tempUnit.getCurrentTableOfType(this.thisTableType, cropLinkSerial) == null) ||
            		(tempUnit.getCurrentTableOfType(this.thisTableType, cropLinkSerial).index != tempTable.index)) {
                //  if this is not the active table
                if (tempTable instanceof SpeedTable) {
                    // A pending slot of 0 never shows a check through these tests; e.g.
                    // activeFwdSpeedTable 4 with forward table index 4 shows the check on table 4.
                    if ((tempUnit.activeFwdSpeedTable != 0) &&
                    		(tempUnit.getCurrentSpeedTableForDirection(RenraRenApplication.directionStatus.DIRECTION_FORWARD).index == tempTable.index)) {
                        showCheckMark = true;
                    }
                    if ((tempUnit.activeRevSpeedTable != 0) &&
                    		(tempUnit.getCurrentSpeedTableForDirection(RenraRenApplication.directionStatus.DIRECTION_REVERSE).index == tempTable.index)) {
                        showCheckMark = true;
                    }
                }
            } else	{
                showCheckMark = true;
            }
    	} else {
        	if (tempTable instanceof ZoneVRITable) {
        		showCheckMark = ((ZoneVRITable) tempTable).stateFlag;
            }
    	}

        theHolder.titleLabel.setText(tempTable.name);

        // Direction label shows forward, reverse, or "any direction" built from two strings; it is
        // hidden when the table's direction cannot be edited.
        switch (tempTable.direction) {
            case DIRECTION_FORWARD:
                theHolder.directionLabel.setText(thisActivity.getString(R.string.forward));
                break;
            case DIRECTION_REVERSE:
                theHolder.directionLabel.setText(thisActivity.getString(R.string.reverse));
                break;
            default:
                theHolder.directionLabel.setText(thisActivity.getString(R.string.any) + " " + thisActivity.getString(R.string.direction));
        }
        if (tempTable.canEditDirection()) {
            theHolder.directionLabel.setVisibility(View.VISIBLE);
        } else {
            theHolder.directionLabel.setVisibility(View.INVISIBLE);
        }
        // The row's table drawing reads thisUnit here, while the VRI-iS setup methods give it
        // tempUnit.
        theHolder.tableButton.thisUnit = thisUnit;
        theHolder.tableButton.thisTable = tempTable;

        if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS) {
            theHolder.tableButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.floppy_disk));
            // Fixed 120 by 120 size in pixels, since FrameLayout.LayoutParams takes pixel values.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(120, 120);
            params.gravity = Gravity.CENTER;
            theHolder.tableButton.setLayoutParams(params);

            String title = tempTable.isPersistentProgram ? thisActivity.getString(R.string.persistent_title) : thisActivity.getString(R.string.one_time_title);
            theHolder.directionLabel.setText(title);
            theHolder.stepsLabel.setVisibility(View.VISIBLE);

            SpannableString stepsValue = new SpannableString(thisActivity.getString(R.string.steps_title, "" + tempTable.stepsCount));
            // Bold and colour spans run from character offset 8 to the end of the formatted steps
            // text, so that text needs at least 8 characters.
            stepsValue.setSpan(new StyleSpan(Typeface.BOLD), 8, stepsValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stepsValue.setSpan(new ForegroundColorSpan(ContextCompat.getColor(thisActivity, R.color.valley_medium_blue_color)), 8, stepsValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            theHolder.stepsLabel.setText(stepsValue);
        }

        theHolder.tableButton.invalidate();

        // Rows picked in this screen look faded when the unit doesn't report them as active yet;
        // other rows are drawn at full opacity.
        if((tempTable.index == selectedTableIndex1) || (tempTable.index == selectedTableIndex2)){
            if(selectedState){
                theHolder.rightButton.setImageResource(R.drawable.table_enable);
                theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
                theHolder.rightButton.setAlpha(1.0f);
                theHolder.topLayout.setBackgroundColor(Color.WHITE);
            }else{
                theHolder.rightButton.setImageResource(R.drawable.table_enable);
                theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
                theHolder.topLayout.setBackgroundColor(Color.WHITE);
                theHolder.rightButton.setAlpha((float) 0.5);
            }
        }else{
            if(selectedState){
                theHolder.rightButton.setImageResource(R.drawable.table_enable);
                theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
            }else{
                theHolder.rightButton.setImageResource(R.drawable.table_enable);
                theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
                theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
            }
            theHolder.rightButton.setAlpha(1.0f);
            theHolder.topLayout.setBackgroundColor(Color.WHITE);
        }

            // A table the unit reports as active cannot be tapped again, and neither can one
            // checked as pending.
            if (selectedState) {
            theHolder.rightButton.setImageResource(R.drawable.table_enable);
            theHolder.rightButton.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.circle_rounded_view));
            theHolder.rightButton.setBackgroundTintList(ContextCompat.getColorStateList(thisActivity, R.color.delete_dark_color));
            theHolder.rightButton.setClickable(false);
        }
        if (!showCheckMark) {
            theHolder.rightImage.setVisibility(View.INVISIBLE);
        } else {
        	theHolder.rightImage.setVisibility(View.VISIBLE);
            theHolder.rightButton.setClickable(false);
        }
		// hasCommand tells whether the unit offers any command for this table type; buttons are
		// wired only when it does.
		boolean hasCommand = false;
        if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD) {
			hasCommand = thisUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kVFDCmdAbility), null);
         } else if ((thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1) ||
            	(thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2) ||
            	(thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN) ||
                (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) ||
                (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3) ||
            	(thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4)) {
    		String key = null;
    		if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1) {
    			key = thisActivity.getString(R.string.kPCAux1State);
    		} else if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2) {
    			key = thisActivity.getString(R.string.kPCAux2State);
    		} else if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN) {
    			key = thisActivity.getString(R.string.kEndgun1);
    		} else if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) {
    			key = thisActivity.getString(R.string.kEndgun2);
    		} else if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3) {
    			key = thisActivity.getString(R.string.kEndgun3);
    		} else if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4) {
    			key = thisActivity.getString(R.string.kEndgun4);
    		}
            // End gun and aux relay tables count as commandable if any one of always-on,
            // always-off or table abilities exists for their key.
            hasCommand = thisUnit.hasAvailableCommandForKey(key, thisActivity.getString(R.string.kAlwaysOnCmdAbility)) ||
    			thisUnit.hasAvailableCommandForKey(key, thisActivity.getString(R.string.kAlwaysOffCmdAbility)) ||
    			thisUnit.hasAvailableCommandForKey(key, thisActivity.getString(R.string.kTableCmdAbility));
        } else if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS) {
            hasCommand = thisUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kProgramCmdAbility), null);
        } else {
            // Speed and rate types accept any of the percent, application depth or VRI abilities
            // under the speed key.
            hasCommand = thisUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kSpeed), thisActivity.getString(R.string.kPercentCmdAbility)) ||
    			thisUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kSpeed), thisActivity.getString(R.string.kAppDepthCmdAbility)) ||
    			thisUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kSpeed), thisActivity.getString(R.string.kVRI));
        }

        if (hasCommand == true) {
            final int tableNum = tempTable.index;
            final String tableName = tempTable.name;

            // Active zone VRI tables swap the enable frame for a stop button whose sheet uses the
            // disable sentinel.
            if(tempTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI){
                if(selectedState){
                    theHolder.rightButtonImageFrame.setVisibility(View.GONE);
                    theHolder.stopButtonImageFrame.setVisibility(View.VISIBLE);
                    theHolder.stopButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionSheetForEnableDisable(DISABLE_TABLE, tableName);
                        }
                    });
                }else{
                    theHolder.rightButtonImageFrame.setVisibility(View.VISIBLE);
                    theHolder.stopButtonImageFrame.setVisibility(View.GONE);
                }
            }

            // Active and checked tables get no enable action, except programs, which can always be
            // started again.
            if (selectedState && showCheckMark && !(tempTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS)) {
                theHolder.rightButton.setAlpha((float)0.5);
                theHolder.rightButton.setClickable(false);
            } else {
                theHolder.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tempTable1.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS) {
                        	thisActivity.trackDeviceInteractionsParams("Start",tableNum, new ArrayList<>());
                            // tempUnit is handed to the program-start screen through the
                            // application object before the activity starts.
                            thisApp.tempUnit = tempUnit;
                            Intent intent = new Intent(thisActivity, ProgramsStartStepActivity.class);
                            intent.putExtra("programNum", tableNum);
                            intent.putExtra("programStartScreenType", RenraRenApplication.programStartStepsScreenType.ENABLE_PROGRAM_PAGE);
                            intent.putExtra("ProgramType", "EnableExistProgram");
                            thisActivity.startActivity(intent);
                        } else {
                            actionSheetForEnableDisable(tableNum, tableName);
                        }
                    }
                });
            }

            // Zone VRI rows hide the left (edit) button.
            if (tempTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI) {
                theHolder.leftButton.setClickable(true);
                theHolder.leftButton.setVisibility(View.GONE);

            } else {
                theHolder.leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> params = new ArrayList<>();
                        params.add(tableName);

                        // Analytics records the program number for programs and -1 for any other
                        // table.
                        thisActivity.trackDeviceInteractionsParams("Edit Table",tempTable1.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS?tableNum:-1, params);
                        editButtonAction(tableNum);
                    }
                });
            }
        } else {
            // Without a matching command the row cannot be enabled.
            theHolder.leftButton.setClickable(true);
            theHolder.rightButton.setClickable(false);
        }
    }

    /**
     * Builds the confirm sheet for enabling or disabling; index is a table number or
     * DISABLE_TABLE. Confirming calls selectButtonAction with that same value, and cancelling only
     * logs and closes.
     */
    private void actionSheetForEnableDisable(int index, String name) {

        String sectionName = null;
        String tableNameTracking = "";

        // Section name feeds the enable message; aux relays use the relay's alias, and VFD sets no
        // tracking label.
        switch (this.thisTableType) {
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_BASE_RATE:
            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_SPEED_RATE:
                sectionName = thisActivity.getString(R.string.speed_tables_title);
                tableNameTracking = "Speed VRI";
                break;
            case PIVOT_TABLE_ENDGUN:
                sectionName = thisActivity.getString(R.string.endgun_tables_title);
                tableNameTracking = "End Gun 1";
                break;
            case PIVOT_TABLE_ENDGUN_2:
                sectionName = thisActivity.getString(R.string.endgun_2_tables_title);
                tableNameTracking = "End Gun 2";
                break;
            case PIVOT_TABLE_ENDGUN_3:
            	sectionName = thisActivity.getString(R.string.endgun_3_table_title);
            	tableNameTracking = "End Gun 3";
                break;
            case PIVOT_TABLE_ENDGUN_4:
            	sectionName = thisActivity.getString(R.string.endgun_4_tables_title);
            	tableNameTracking = "End Gun 4";
                break;
            case PIVOT_TABLE_AUX_RELAY_1:
                sectionName = tempUnit.relay1.alias;
                tableNameTracking = "Aux 1";
                break;
            case PIVOT_TABLE_AUX_RELAY_2:
                sectionName = tempUnit.relay2.alias;
                tableNameTracking = "Aux 2";
                break;
            case PIVOT_TABLE_VFD:
            	sectionName = thisActivity.getString(R.string.vfd_tables_title);
                break;
        }

        CustomBottomSheet cartoonSheet = new CustomBottomSheet(thisActivity, R.style.CustomBottomSheetDialogTheme);
        String message;
        String selection1 = null;

        ArrayList<String> params = new ArrayList<>();
        params.add(name);

        // Both branches log analytics when the sheet opens, before the user confirms or cancels.
        if (index == DISABLE_TABLE) {
            message = thisActivity.getString(R.string.disable_table_message, name);
            selection1 = thisActivity.getString(R.string.disable_table_title);
            trackDeviceCommandEvent("add_command_to_app_tray", "Table Disable", params,tableNameTracking);
        } else {
            // The enable message is joined from resource pieces, the table name, the section name
            // and the unit alias, ending with " ?".
            message = thisActivity.getString(R.string.enable_title) + " " + name + " " + thisActivity.getString(R.string.as_the_active_text) + " " +
                    sectionName + " " + thisActivity.getString(R.string.on_the_text) + " " + thisUnit.alias + " ?";
            selection1 = thisActivity.getString(R.string.enable_table_title) ;
            trackDeviceCommandEvent("add_command_to_app_tray", "Table Enable", params,tableNameTracking);
        }
        cartoonSheet.setMessage(message);
        cartoonSheet.addSelectionItem(selection1).setOnClickListener(v -> {
            selectButtonAction(index, name);
            cartoonSheet.dismiss();
        });

        // Final copy so the cancel lambda can read the tracking label.
        final String cancelTableNameTracking = tableNameTracking;
        cartoonSheet.addSelectionItem(thisActivity.getString(R.string.cancel))
                .setOnClickListener(v -> {
                    trackCommandTrayDeviceCommandsParams("Cancel", params,"1",cancelTableNameTracking);
                    cartoonSheet.dismiss();
                });
        cartoonSheet.show();

    }

    /**
     * bindingFlag is the layout id returned by the view-type methods; the view is inflated before
     * the switch, and an id with no case returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int bindingFlag) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = thisActivity.getLayoutInflater().inflate(bindingFlag, parent, false);

        switch (bindingFlag) {
            case R.layout.list_item_table_list:
            case R.layout.grid_item_table_list:
                viewHolder = new AgSenseViewHolders.TableListViewHolder(view);
                break;

            case R.layout.list_item_group_view_button:
                viewHolder = new AgSenseViewHolders.GroupButtonViewHolder(view);
                break;
            case R.layout.list_item_group_underlined_2_view_button:
                viewHolder = new AgSenseViewHolders.GroupUnderlinedButton2ViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * Packs unit serial, unit type, lateral type, the chosen property, names and table label into
     * a bundle logged as a button_click event.
     */
    private void trackDeviceCommandEvent(String screenName, String selectedCProperty, ArrayList<String> selectedDName,String tableName) {

        Bundle params = FirebaseAnalyticsManager.getDeviceCommandsParams(screenName,
                thisUnit.serial,
                thisUnit.unitType.toString(),
                selectedCProperty,
                selectedDName,
                thisUnit.getLateralType(),
                tableName);

        FirebaseAnalyticsManager.logEvent("button_click", params);
    }

    /**
     * Logs a command-tray action such as Enable or Cancel under the fixed Pending_command_app_tray
     * screen name, with the command count as a string.
     */
    private void trackCommandTrayDeviceCommandsParams(String tabName, ArrayList<String> selectedDName,String commandCount, String tableName){
        Bundle params = FirebaseAnalyticsManager.getCommandTrayDeviceCommandsParams("Pending_command_app_tray",
                thisUnit.serial,
                thisUnit.unitType.toString(),
                tabName,
                selectedDName,
                commandCount,
                thisUnit.getLateralType(),
                tableName);

        FirebaseAnalyticsManager.logEvent("button_click", params);
    }
}
