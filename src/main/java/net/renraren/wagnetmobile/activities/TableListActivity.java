/*
 * Lists the tables of one kind (speed, VFD, end gun, aux relay, zone VRI or programs) for the unit
 * the application object marks as current, and lets the user add, edit, delete, send, enable or
 * disable them. onStart registers local broadcast receivers and runs getTables on a new thread;
 * that runnable submits one request task per table to a thread pool, waits on every future, then
 * posts REQUESTS_COMPLETE to a main-looper handler that closes the loading bar and recomputes the
 * add button and empty message. Edits go to tempUnit, a copy of thisUnit. VRI choices set flags on
 * tempUnit's zone VRI tables, and frameVRICommandsHashMap compares them with thisUnit to build
 * commands that sendVRICommandsServerCall sends on its own thread, with commandResponseReceiver
 * reporting the outcome. Three stage flags, the message texts and the last command map go into the
 * saved state so a recreated activity can resume the loading bar, and finishWithResult hands
 * tempUnit back to the application.
 */
package net.renraren.wagnetmobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.torvotor.valley365.activities.BaseActivity;
import com.torvotor.valley365.activities.DeviceActivity;
import com.torvotor.valley365.activities.ProgramEditorActivity;
import com.torvotor.valley365.adapters.OverviewAdapter;
import com.torvotor.valley365.utilities.OnItemClickListner;
import com.torvotor.valley365.utilities.Utils;
import com.torvotor.valley365.views.CustomBottomSheet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.TableListAdapter;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotTable;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.VFDTable;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.ZoneVRITable;
import net.renraren.wagnetmobile.swipeToDelete.SwipeToDeleteCallback;
import net.renraren.wagnetmobile.utilities.AppCenterUtility;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;
import net.renraren.wagnetmobile.views.LoadingBarView;

/**
 * Implements the overview adapter's selection listener so that onUnitClick can switch the shown
 * unit without leaving the screen, rebuilding the adapter and downloading the new unit's tables.
 */
public class TableListActivity extends BaseActivity implements OverviewAdapter.UnitSelectionListener{
    /**
     * Message what-codes posted to requestHandler from the getTables runnable; handleMessage acts
     * on SHOW_LOADING_VIEW by showing the downloading bar and on REQUESTS_COMPLETE by closing it.
     */
    public static final int SHOW_LOADING_VIEW = 500;
    public static final int UPDATE_LIST = 100;
    public static final int REQUESTS_COMPLETE = 200;
    /**
     * Menu item created hidden in onCreateOptionsMenu; enableDisableTapIcon decides when it shows,
     * so that method can only run once the options menu exists, which is why its calls are posted
     * with a 2000 ms delay.
     */
    public MenuItem addTable;
    public RecyclerView tableList;
    public TableListAdapter tableListAdapter;
    /**
     * Table kind read from an edit broadcast or the launch intent when the editor is opened; it is
     * separate from tableListAdapter.thisTableType, which decides what the list shows.
     */
    RenraRenApplication.pivotTableType thisTableType;
    /**
     * Number of the table handed to the editor or being deleted; CallDeleteApi sets it and
     * deleteProgramFromLocal later matches programs against it, so it must not change between the
     * two.
     */
    int tableNum;
    public LoadingBarView loadingBarView;
    /**
     * Pending command kind passed to EditorActivity; picked from the table kind, with the speed
     * table command as the default.
     */
    RenraRenApplication.pendingCommandType commandType;
    /**
     * Message shown instead of the list when there are no tables of the current kind.
     */
    TextView tapToSeeTv;

    /**
     * Working copy that all edits change; it is passed to send tasks and finally stored back in
     * the application by finishWithResult.
     */
    public PivotController tempUnit;
    /**
     * The unit as last read from the device; frameVRICommandsHashMap compares tempUnit against it
     * to decide whether anything must be sent.
     */
    public PivotController thisUnit;
    /**
     * Created in onCreate before any thread can post to it, because getTables and
     * completeTableRequests send messages through it.
     */
    public TableListActivityHandler requestHandler;
    public OverviewAdapter overviewAdapter;
    /**
     * Texts chosen by sendVRICommandsServerCall for the sending, checking and completed stages;
     * they are saved in the instance state so a restored loading bar shows the same words.
     */
    String messageText = "";
    String senddisabledeletecommoncompletedmessageText = "";
    String updatingTableListDatamessageText = "";
    /**
     * Stage flags for the loading bar: sending a command, command answered, or table download
     * finished; each place that sets one of them true sets the other two false, and
     * onRestoreInstanceState uses them to resume the right stage.
     */
    boolean isSendVRICommandsServerCall = false;
    boolean isCommandResponseReceiver = false;
    boolean isTableListActivityHandler = false;
    /**
     * Last command map given to sendVRICommandsServerCall, kept so it can be put in the Bundle as
     * a Serializable HashMap and sent again after a restore.
     */
    HashMap<String, Object> thisDictionary;
    /**
     * All three lists start as the same application list object in onCreate; filtering builds new
     * lists instead of changing them.
     */
    ArrayList<UnitGroup> userGroups = new ArrayList<UnitGroup>();
    ArrayList<UnitGroup> filteredUserGroups = new ArrayList<UnitGroup>();
    ArrayList<UnitGroup> displayedUserGroups = new ArrayList<UnitGroup>();

    /**
     * Selected group and row in the overview list; onCreate reads them from the intent with 0 as
     * the default, and the -1 start value only holds before that.
     */
    int groupposition = -1;
    int childposition = -1;
    String unitserialnumber= null;


    /**
     * Manager created in onCreate and used by updateDisplayedUserGroups and onRestoreInstanceState
     * to scroll the overview list to childposition.
     */
    LinearLayoutManager linearLayoutManager = null;
    ActionBar bar = null;


    /**
     * Reads the unit and list settings from the application and intent, builds the adapter and
     * list decoration, and hides the loading bar; downloading starts later in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No copy is made: userGroups, filteredUserGroups and displayedUserGroups all refer to the
        // application's own list.
        RenraRenApplication app = (RenraRenApplication) this.getApplication();
        userGroups = app.userGroups;
        filteredUserGroups = userGroups;
        displayedUserGroups = userGroups;
        groupposition = getIntent().getIntExtra("groupposition",0);
        childposition = getIntent().getIntExtra("childposition",0);
        unitserialnumber = getIntent().getStringExtra("unitserialnumber");

        // The handler must exist before onStart starts getTables, since the worker thread posts
        // SHOW_LOADING_VIEW at once.
        this.requestHandler = new TableListActivityHandler(this);

        // Screens whose smaller side is under 550 dp are locked to portrait; for example 1080 by
        // 1920 pixels at density 3 gives 360 dp, so the screen is locked.
        if(getSmallestWidthDp() < 550)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // tableType is required: the title, the adapter and every branch in getTables and
        // enableDisableTapIcon switch on it.
        RenraRenApplication.pivotTableType tableType = (RenraRenApplication.pivotTableType)this.getIntent().getSerializableExtra("tableType");
        String cropLinkAlias = this.getIntent().getStringExtra("cropLinkAlias");
        String cropLinkSerial = this.getIntent().getStringExtra("cropLinkSerial");

        // tempUnit comes from the application when an edit copy is already pending there;
        // otherwise a fresh copy of the current unit is made, so edits never touch thisUnit
        // directly.
        thisUnit = (PivotController) app.getCurrentUnit();
        tempUnit = (PivotController) app.tempUnit;
        if(tempUnit == null) {
            if (thisUnit != null)
                tempUnit = (PivotController) thisUnit.copy();
        }

        setContentView(R.layout.activity_table_list);
        bar = getSupportActionBar();
        if (this.thisUnit != null)
        {

            // A speed list on a unit that accepts any of the three VRI command keys is titled as
            // the VRI table list; every other case uses the table kind's own name for this unit
            // type.
            if ((tableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED) && (this.thisUnit.hasCommandForKey(getString(R.string.kSpeed),getString(R.string.kVRI)) || this.thisUnit.hasCommandForKey(getString(R.string.kSpeed),getString(R.string.kZoneVRICmdAbility)) || this.thisUnit.hasCommandForKey(getString(R.string.kSpeed), getString(R.string.kVRIisCmdAbility))))
            {
                bar.setTitle(getString(R.string.vri_tables_title));
                AppCenterUtility.logEvent(app,"Table List ",getString(R.string.vri_tables_title));
            }
            else
            {
                bar.setTitle(tableType.toString(this, thisUnit.unitType));
                AppCenterUtility.logEvent(app,"Table List ",tableType.toString(this, thisUnit.unitType));
            }
            // The unit alias is shown as a white subtitle through an HTML font tag.
            bar.setSubtitle(HtmlCompat.fromHtml("<font color=\"#ffffff\">" + thisUnit.alias + "</font>",HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        // The up arrow is routed by onOptionsItemSelected to finishWithResult, the same exit as
        // the back key.
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);

        tableList = (RecyclerView) findViewById(R.id.table_list_view);
        tapToSeeTv = (TextView) findViewById(R.id.tapToSeeTv);
        // use a linear layout manager
        linearLayoutManager = new LinearLayoutManager(this);

        // Send opens the action chooser; disable and delete first ask for confirmation and only
        // change table flags when the user agrees.
        if(tableListAdapter == null) {
            this.tableListAdapter = new TableListAdapter(this, new OnItemClickListner() {
                @Override
                public void sendSelectedDataItem(int index, Object object) {
                    presentSendEnableAlert(index);
                }

                @Override
                public void disableSelectedDataItem(int index, Object object) {
                    Utils.showAlertDlg(TableListActivity.this, getString(R.string.disable_title), getString(R.string.disable_cmd_alert_title), () -> {
                        toggleTableEnable(index);
                    });
                }

                @Override
                public void deleteSelectedDataItem(int index, Object object) {
                    Utils.showAlertDlg(TableListActivity.this, getString(R.string.delete), getString(R.string.delete_cmd_alert_title), () -> {
                        toggleTableDeletion(index);
                    });
                }
            });
            // The adapter needs the table kind, the crop link alias and serial (used for VFD
            // tables) and both units before it is attached, since it draws rows from them.
            tableListAdapter.thisTableType = tableType;
            tableListAdapter.cropLinkAlias = cropLinkAlias;
            tableListAdapter.cropLinkSerial = cropLinkSerial;
            tableListAdapter.setUnitandTempUnit(thisUnit, tempUnit);
            tableList.setAdapter(tableListAdapter);

        }else{
            tableList.setAdapter(tableListAdapter);
        }

        // Swiping a row opens the delete sheet and stores the adapter position minus one, the same
        // offset CallDeleteApi applies; for example swiping adapter row 2 stores 1.
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(this) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                // The sheet is only shown here and the user's choice arrives later, so position is
                // already set when any delete runs.
                callCustomBottomSheet(viewHolder);
                position =viewHolder.getAdapterPosition() -1;

            }
        };

        // A program list with no current unit stops here, before the swipe helper and loading bar
        // are set up.
        if (this.tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS && this.thisUnit == null) {
            return;
        }
        // Programs are created when missing so getTables can later request programs[0].
        if (this.tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS && this.thisUnit.programs == null) {
            this.thisUnit.initPrograms();
        }
        // Swipe-to-delete is attached only to program lists; other table kinds are deleted through
        // the adapter's delete callback.
        if (this.tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS) {
            ItemTouchHelper itemTouchHelper;
            itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
            itemTouchHelper.attachToRecyclerView(tableList);
        }

        // On landscape tablets the device list panel and its separator are hidden so this list
        // fills the screen.
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (getResources().getBoolean(R.bool.isLandscapeTablet)) {
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.device_list_rl);
                View list = findViewById(R.id.device_list_rl_separator);
                rl.setVisibility(View.GONE);
                list.setVisibility(View.GONE);

            }
        }
        // This local manager, not the field, is the one the RecyclerView uses to lay out rows.
        LinearLayoutManager linearLayoutManager;
        linearLayoutManager = new LinearLayoutManager(this);


                tableList.setLayoutManager(linearLayoutManager);

                // Add spacing below each table item
                RecyclerView.ItemDecoration divider = new RecyclerView.ItemDecoration(){
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        // Adds 4 raw pixels (not dp) under every row as spacing.
                        outRect.bottom = 4;
                    }};
                tableList.addItemDecoration(divider);


        tableListAdapter.notifyDataSetChanged();

        // The bar starts hidden; its close button dismisses it with no delay.
        loadingBarView = (LoadingBarView) findViewById(com.torvotor.valleythreesixfive.R.id.loadingBarView);
        loadingBarView.setVisibility(View.GONE);
        loadingBarView.xButton.setOnClickListener((View v) -> {

            loadingBarView.dismiss(0);

        });
    }


    /**
     * Adapter row of the swiped program minus one; deleteProgramFromLocal removes that row after a
     * successful delete unless it is -1.
     */
    int position;

    /**
     * Asks before deleting a swiped program; the sheet cannot be closed by touching outside, so
     * the user must pick delete or cancel.
     */
    private void callCustomBottomSheet(RecyclerView.ViewHolder viewHolder) {

        CustomBottomSheet sheet  =new CustomBottomSheet(TableListActivity.this, R.style.CustomBottomSheetDialogTheme);
        sheet.setCanceledOnTouchOutside(false);
        sheet.setMessage(getResources().getString(R.string.delete_program_messgae));
        sheet.addSelectionItem(getResources().getString(R.string.delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheet.dismiss();
                // The position is read again at click time from the view holder and passed to
                // CallDeleteApi, which subtracts one itself.
                CallDeleteApi(viewHolder.getAdapterPosition());
            }
        });
        sheet.addSelectionItem(getResources().getString(R.string.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheet.dismiss();
                // Cancel redraws the list so the swiped row slides back into place.
                tableListAdapter.notifyDataSetChanged();
            }
        });
        sheet.show();

    }

    /**
     * Maps the adapter row to a program number through the unit's key-0 index list, shows the
     * deleting bar and sends the table on a new thread; commandResponseReceiver handles the reply.
     */
    private void CallDeleteApi(int position)
    {
        // Row 1 reads list element 0; for example with index list [1, 3], position 3 reads element
        // 2 and would be out of range, while position 2 gives program 3.
        int num = thisUnit.getTableIndexs().get(0).get(position-1);
        tableNum = num;
        loadingBarView.setVisibility(View.VISIBLE);
        String message = getResources().getString(R.string.deleting_program_label) + " " + tableNum;
        loadingBarView.setViewModel(message, false, true,  false, -1,  R.color.agsense_light_green);
        loadingBarView.show();
        PivotTable table = thisUnit.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS, tableNum);
        tableListAdapter.notifyDataSetChanged();
        // The send task gets the working copy, the program table and true as its third argument;
        // the reply comes back as a command broadcast.
        RenraRenApplication.SendTableTask task = new RenraRenApplication.SendTableTask(tempUnit, table, true);
        new Thread(task).start();
    }

    /**
     * Reuses the notes menu layout for a single add item, renamed to the new table title and
     * tinted white.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_notes, menu);
        addTable = menu.findItem(R.id.menu_notes_new);
        addTable.setTitle(getResources().getString(R.string.new_table_title));
        // Starts hidden; enableDisableTapIcon shows it once the table counts are known.
        addTable.setVisible(false);
        Drawable drawable = menu.findItem(R.id.menu_notes_new).getIcon();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, Color.WHITE);
        return true;
    }

    /**
     * Shows or hides the add item, the list and the empty message from the unit's table counts:
     * key 0 of getTableIndexs gives the first count (VFD, program or single-kind tables), key 1
     * the speed count, with limits of 3 and 9.
     */
    public void enableDisableTapIcon() {
        RenraRenApplication.pivotTableType tableType = this.tableListAdapter.thisTableType;
        if (thisUnit == null)
            return;
        // A missing key leaves its count at 0, so a unit with no index lists is treated as having
        // no tables.
        HashMap<Integer, ArrayList<Integer>> tableMap = thisUnit.getTableIndexs();
        int vfdSize = 0;
        int speedSize = 0;
        if(tableMap.get(0) != null)
            vfdSize = tableMap.get(0).size();

        if (tableMap.get(1) != null)
            speedSize = tableMap.get(1).size();
        if (tableType.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED)) {
            // VRI-capable units never show the add item on the speed list; the message only stays
            // when there are no key-1 tables.
            if (thisUnit.hasZoneVRI || thisUnit.hasVRIisGrid || thisUnit.hasVRIis) {
                addTable.setVisible(false);
                tapToSeeTv.setVisibility(View.VISIBLE);
                if (speedSize > 0)
                    tapToSeeTv.setVisibility(View.GONE);
                else
                    tapToSeeTv.setText(getString(R.string.no_vri_z_table));
            } else {
                // Field commanders hold both kinds: the add item hides only when both are full (3
                // or more and 9 or more), and the empty message shows only when both counts are 0;
                // for example counts 3 and 4 keep add visible.
                if (thisUnit.isFieldCommander() ) {
                    if (vfdSize >= 3 && speedSize >= 9) {
                        addTable.setVisible(false);
                        tapToSeeTv.setVisibility(View.GONE);
                        tableList.setVisibility(View.VISIBLE);
                    } else {
                        if (vfdSize == 0 && speedSize == 0) {
                            addTable.setVisible(true);
                            tableList.setVisibility(View.GONE);
                            tapToSeeTv.setVisibility(View.VISIBLE);
                            tapToSeeTv.setText(getString(R.string.no_speed_table_message));
                        } else {
                            addTable.setVisible(true);
                            tableList.setVisibility(View.VISIBLE);
                            tapToSeeTv.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Other units count only speed tables: 0 shows the empty message, 9 or more
                    // hides add, anything between keeps add visible with the list.
                    if (speedSize == 0) {
                        addTable.setVisible(true);
                        tableList.setVisibility(View.GONE);
                        tapToSeeTv.setVisibility(View.VISIBLE);
                        tapToSeeTv.setText(getString(R.string.no_speed_table_message));
                    } else {
                        if (speedSize >= 9) {
                            addTable.setVisible(false);
                            tapToSeeTv.setVisibility(View.GONE);
                            tableList.setVisibility(View.VISIBLE);
                        } else {
                            addTable.setVisible(true);
                            tapToSeeTv.setVisibility(View.GONE);
                            tableList.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else if (tableType.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD)) {

                // VFD lists use the same full and empty rule as field commander speed lists.
                if (vfdSize >= 3 && speedSize >= 9) {
                    addTable.setVisible(false);
                    tableList.setVisibility(View.VISIBLE);
                    tapToSeeTv.setVisibility(View.GONE);
                } else {
                    if (vfdSize == 0 && speedSize == 0) {
                        addTable.setVisible(true);
                        tableList.setVisibility(View.GONE);
                        tapToSeeTv.setVisibility(View.VISIBLE);
                        tapToSeeTv.setText(getString(R.string.no_vfd_table));
                    } else {
                        addTable.setVisible(true);
                        tableList.setVisibility(View.VISIBLE);
                        tapToSeeTv.setVisibility(View.GONE);
                    }
                }

        } else if (tableType.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)) {
            // Zone VRI lists only change when there are no tables; otherwise earlier visibility is
            // kept.
            if(speedSize == 0) {
                addTable.setVisible(false);
                tapToSeeTv.setVisibility(View.VISIBLE);
                tapToSeeTv.setText(getString(R.string.no_vri_z_table));
            }
        }else if (tableType.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS)) {
            // Program lists are only handled for field commanders, where up to 3 programs may
            // exist; at 3 the add item hides.
            if(thisUnit.isFieldCommander()){
                if (vfdSize == 0) {
                    addTable.setVisible(true);
                    tableList.setVisibility(View.GONE);
                    tapToSeeTv.setVisibility(View.VISIBLE);
                    tapToSeeTv.setText(getString(R.string.no_program_msg));
                }else {
                    if (vfdSize < 3) {
                        addTable.setVisible(true);
                        tableList.setVisibility(View.VISIBLE);
                        tapToSeeTv.setVisibility(View.GONE);
                    } else {

                        addTable.setVisible(false);
                        tableList.setVisibility(View.VISIBLE);
                        tapToSeeTv.setVisibility(View.GONE);
                    }
                    tapToSeeTv.setText("");
                }

            }
        } else {
            // Every remaining kind, such as end guns and aux relays, uses the key-0 count with a
            // limit of 3; other kinds keep the previous message text when empty.
            if (vfdSize == 0) {
                if(tableType.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN) || tableType.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) || tableType.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3) || tableType.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4)){
                    tapToSeeTv.setText(getString(R.string.no_endgun_table_msg));
                }else if (tableType.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1) || tableType.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2)){
                    tapToSeeTv.setText(getString(R.string.no_aux_relay_table));
                }
                tableList.setVisibility(View.GONE);
                tapToSeeTv.setVisibility(View.VISIBLE);
                addTable.setVisible(true);
            }
            else {
                if (vfdSize < 3) {
                    addTable.setVisible(true);
                    tableList.setVisibility(View.VISIBLE);
                    tapToSeeTv.setVisibility(View.GONE);
                } else {
                    tapToSeeTv.setVisibility(View.GONE);
                    addTable.setVisible(false);
                    tableList.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Search entry point that only forwards to updateDisplayedUserGroups.
     */
    private void updateDisplayedUserGroupsWithSearch(String searchText){

        updateDisplayedUserGroups(searchText);
    }


    /**
     * Filters and searches the unit groups, hands them with the saved selection to the overview
     * adapter, then scrolls the selected row to the top.
     */
    private void updateDisplayedUserGroups(String searchText) {

        ArrayList<UnitGroup> newDisplayedUserGroups = this.searchUserGroupsForText(searchText);

        overviewAdapter.setGroups(newDisplayedUserGroups,groupposition,childposition,unitserialnumber);
        overviewAdapter.notifyDataSetChanged();
        // SNAP_TO_START makes the smooth scroll stop with the target row aligned at the top
        // instead of merely visible.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(childposition);
        linearLayoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Returns groups matching the search text, case-insensitively, after the VRI module filter; a
     * null or empty text returns every filtered group.
     */
    private ArrayList<UnitGroup> searchUserGroupsForText(String searchText){

        ArrayList<UnitGroup> foundGroups = new ArrayList<UnitGroup>();
        ArrayList<UnitGroup> userGroupsToUse = this.applyModuleFilter(userGroups);

        // This is a search.  If the text is empty then just use the userGroupsToUse:
        if (searchText == null || searchText == ""){

            // With no search text the filtered list itself is returned, not a copy.
            foundGroups = userGroupsToUse;
        }
        else {
            // Otherwise search to see if the text matches

            for (UnitGroup group: userGroupsToUse){

                // A group whose name contains the text is kept whole; otherwise a new group holds
                // only the units whose alias or serial contains it.
                UnitGroup newGroup = null;
                String groupNameLowerCase = group.name.toLowerCase();
                // If the text does not match the group name then search the individual units:
                if (!groupNameLowerCase.contains(searchText.toLowerCase())){

                    ArrayList<Unit> allUnitsInGroup = group.units;
                    ArrayList<Unit> matchingUnitsForGroup = new ArrayList<Unit>();
                    for (Unit eachUnit : allUnitsInGroup){

                        String unitNameLowerCase = eachUnit.alias.toLowerCase();
                        String unitSerialNumberLowerCase = eachUnit.serial.toLowerCase();
                        // Alias is checked before serial, and else-if keeps a unit matching both
                        // from being added twice; for example text "ab" matches a unit with serial
                        // "AB-7" even when its alias does not.
                        if (unitNameLowerCase.contains(searchText.toLowerCase())){

                            matchingUnitsForGroup.add(eachUnit);
                        }else if (unitSerialNumberLowerCase.contains(searchText.toLowerCase())){
                            matchingUnitsForGroup.add(eachUnit);
                        }
                    }

                    // If we found any matching units then return a group just for those units:
                    if (matchingUnitsForGroup.size() > 0){
                        // The partial group keeps the original group's context and index so it
                        // still points at the same source group.
                        newGroup = new UnitGroup(group.mContext, group.index);
                        newGroup.name = group.name;
                        newGroup.units = matchingUnitsForGroup;
                    }
                }
                else{
                    newGroup = group;
                }
                // Groups that end up with no units are left out, even when their name matched.
                if (newGroup != null){
                    if(newGroup.units.size() > 0){
                        foundGroups.add(newGroup);
                    }
                }
            }
        }
        return foundGroups;
    }

    /**
     * Builds new groups holding only pivot controllers with VRIis or VRIis grid; groups left empty
     * are dropped, so group positions in the result can differ from the original list.
     */
    private ArrayList<UnitGroup> applyModuleFilter (ArrayList<UnitGroup> allUserGroups){

        ArrayList<UnitGroup> userGroupsFiltered = new ArrayList<UnitGroup>();
        for (UnitGroup group: allUserGroups){

            ArrayList<Unit> newUnits = new ArrayList<Unit>();
            for (Unit aUnit : group.units){

                // Only pivot controllers with VRIis or VRIis grid are kept
                if (aUnit.isPivotController()){
                    // The cast is safe only because isPivotController was checked on the line
                    // above.
                    PivotController pivotController = (PivotController)aUnit;
                    if (pivotController.hasVRIis||pivotController.hasVRIisGrid){

                        newUnits.add(pivotController);
                    }
                }
            }
            // New groups use this activity as context and keep the source group's index and name.
            if (newUnits.size() > 0){
                UnitGroup newGroup = new UnitGroup(TableListActivity.this, group.index);
                newGroup.name = group.name;
                newGroup.units = newUnits;
                userGroupsFiltered.add(newGroup);
            }
        }
        return userGroupsFiltered;
    }

    /**
     * Used when a table array is missing, so the worker can still end the loading state.
     */
    private void completeTableRequests(ThreadPoolExecutor poolExecutor) {
        // shutdown lets tasks already submitted finish but refuses new ones.
        poolExecutor.shutdown();
        Message msg = Message.obtain(requestHandler, REQUESTS_COMPLETE);
        requestHandler.sendMessage(msg);
    }

    /**
     * Runs on a background thread started by onStart, onUnitClick or a restore; all UI changes go
     * through requestHandler or runOnUiThread.
     */
    private Runnable getTables = new Runnable() {
        public void run() {
            if(thisUnit == null) {
                return;
            }
            RenraRenApplication app =  (RenraRenApplication)getApplication();
            // Marks the application as busy with a batch; the REQUESTS_COMPLETE case in the
            // handler clears it.
            app.waitingForBatchOperations = true;
            Message msg = Message.obtain(requestHandler, UPDATE_LIST);
            msg = Message.obtain(requestHandler, SHOW_LOADING_VIEW);
            requestHandler.sendMessage(msg);
            // Bounded fair queue of 1000 tasks; with 10 core threads, further tasks wait in the
            // queue, and the pool only grows toward 20 threads once that queue is full. Idle extra
            // threads end after 5 seconds.
            BlockingQueue<Runnable> linkedBlockingDeque = new ArrayBlockingQueue<Runnable>(1000, true);
            ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(10, 20, 5, TimeUnit.SECONDS, linkedBlockingDeque);
            Collection<Future<?>> tasks = new LinkedList<Future<?>>();
            // Program lists also fetch speed, end gun and end gun 2 tables; a missing array in any
            // of these ends the whole run through completeTableRequests and skips the later kinds.
            if ((tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED) || (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS)) {
                if(thisUnit.speedTables == null) {
                    completeTableRequests(poolExecutor);
                    return;
                }
                for(int i=0; i < thisUnit.speedTables.length; i++) {

                    PivotTable table = thisUnit.speedTables[i];

                    // Only standard tables get a request task.
                    if (table.isStandardTable()) {
                        RenraRenApplication.RequestTableTask task = new RenraRenApplication.RequestTableTask(thisUnit, table);
                        tasks.add(poolExecutor.submit(task));
                        try {
                            // A 1 ms pause between submissions spreads out the start of the
                            // requests; an interruption is ignored and submitting goes on.
                            Thread.sleep(1L);
                        } catch (InterruptedException e) {

                        }
                    }

                }
            }
            if ((tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN) || (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS)) {
                if(thisUnit.endgunTables == null) {
                    completeTableRequests(poolExecutor);
                    return;
                }
                for(int i=0; i < thisUnit.endgunTables.length; i++) {

                    PivotTable table = thisUnit.endgunTables[i];

                    if (table.isStandardTable()) {
                        RenraRenApplication.RequestTableTask task = new RenraRenApplication.RequestTableTask(thisUnit, table);
                        tasks.add(poolExecutor.submit(task));
                        try {
                            Thread.sleep(1L);
                        } catch (InterruptedException e) {

                        }
                    }

                }
            }
            if ((tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) || (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS)) {
                if(thisUnit.endgun2Tables == null) {
                    completeTableRequests(poolExecutor);
                    return;
                }
                for(int i=0; i < thisUnit.endgun2Tables.length; i++) {

                    // End gun 2 tables are chosen by index rather than by isStandardTable: every
                    // table except indexes 4 and 5 is requested.
                    PivotTable table = (PivotTable)thisUnit.endgun2Tables[i];
                    // Tables with index 4 and 5 are skipped
                    if (table.index != 4 && table.index != 5) {
                        RenraRenApplication.RequestTableTask task = new RenraRenApplication.RequestTableTask(thisUnit, table);
                        tasks.add(poolExecutor.submit(task));
                        try {
                            Thread.sleep(1L);
                        } catch (InterruptedException e) {

                        }
                    }

                }

            }
            // End gun 3, end gun 4, aux relay and VFD lists each fetch only their own kind.
            if ((tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3)) {
                if(thisUnit.endgun3Tables == null)
                    return;
                for(int i=0; i < thisUnit.endgun3Tables.length; i++) {

                    PivotTable table = thisUnit.endgun3Tables[i];

                    if (table.isStandardTable()) {
                        RenraRenApplication.RequestTableTask task = new RenraRenApplication.RequestTableTask(thisUnit, table);
                        tasks.add(poolExecutor.submit(task));
                        try {
                            Thread.sleep(1L);
                        } catch (InterruptedException e) {

                        }
                    }

                }
            }else if ((tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4)) {
                if(thisUnit.endgun4Tables == null)
                    return;
                for(int i=0; i < thisUnit.endgun4Tables.length; i++) {

                    PivotTable table = thisUnit.endgun4Tables[i];

                    if (table.isStandardTable()) {
                        RenraRenApplication.RequestTableTask task = new RenraRenApplication.RequestTableTask(thisUnit, table);
                        tasks.add(poolExecutor.submit(task));
                        try {
                            Thread.sleep(1L);
                        } catch (InterruptedException e) {

                        }
                    }

                }
            }else if (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1) {
                // Aux relay tables exist only on units that report CommanderVP or icon link, which
                // are then cast to CommanderVP; the title change is posted to the UI thread
                // because this code runs on the worker.
                if(thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                    CommanderVP commanderVP = (CommanderVP) thisUnit;
                    final String alias = commanderVP.relay1.alias;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bar.setTitle(alias + " " + getString(R.string.kTablesSection));
                        }
                    });
                    if(commanderVP.auxRelay1Tables == null)
                        return;
                    for(int i=0; i < commanderVP.auxRelay1Tables.length; i++) {

                        PivotTable table = commanderVP.auxRelay1Tables[i];

                        if (table.isStandardTable()) {
                            RenraRenApplication.RequestTableTask task = new RenraRenApplication.RequestTableTask(thisUnit, table);
                            tasks.add(poolExecutor.submit(task));
                            try {
                                Thread.sleep(1L);
                            } catch (InterruptedException e) {

                            }
                        }

                    }
                }

            }else if (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2) {
                if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                    CommanderVP commanderVP = (CommanderVP) thisUnit;
                    final String alias = commanderVP.relay2.alias;
                    runOnUiThread(() -> bar.setTitle(alias + " " + getString(R.string.kTablesSection)));
                    if(commanderVP.auxRelay2Tables == null)
                        return;
                    for(int i=0; i < commanderVP.auxRelay2Tables.length; i++) {

                        PivotTable table = commanderVP.auxRelay2Tables[i];

                        if (table.isStandardTable()) {
                            RenraRenApplication.RequestTableTask task = new RenraRenApplication.RequestTableTask(thisUnit, table);
                            tasks.add(poolExecutor.submit(task));
                            try {
                                Thread.sleep(1L);
                            } catch (InterruptedException e) {

                            }
                        }

                    }
                }

            }else if (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD) {
                // VFD tables belong to one crop link, chosen by the adapter's crop link serial,
                // which is also passed to each request task; every table is requested with no
                // standard-table check.
                VFDTable [] vfdTables = thisUnit.getVFDTablesForCropLink(tableListAdapter.cropLinkSerial);
                if(vfdTables != null) {
                    for(int i=0; i < vfdTables.length; i++) {
                        VFDTable table = vfdTables[i];
                        RenraRenApplication.RequestTableTask task = new RenraRenApplication.RequestTableTask(thisUnit, table, tableListAdapter.cropLinkSerial);
                        tasks.add(poolExecutor.submit(task));
                        try {
                            Thread.sleep(1L);
                        } catch (InterruptedException e) {

                        }
                    }
                }
            }
            // If the application's pending copy needs a last reading, that request runs on its own
            // thread outside the pool, so it is not waited for; the flag is cleared so it is
            // started once.
            if (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS) {
                if (app.tempUnit != null && app.tempUnit.isProgramNeedsGetLastReading) {
                    Thread thread = new Thread(new RenraRenApplication.LastReadingRequestTask((thisUnit)));
                    thread.start();
                    app.tempUnit.isProgramNeedsGetLastReading = false;
                }
                // Only the first program is requested through the pool; onCreate made sure
                // programs is not null.
                RenraRenApplication.RequestTableTask task = new RenraRenApplication.RequestTableTask(thisUnit, thisUnit.programs[0]);
                tasks.add(poolExecutor.submit(task));
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {

                }
            }
            // Waits on this worker thread for every submitted request; exceptions are swallowed,
            // so one failed table does not stop the wait for the rest.
            for (Future<?> t : tasks) {
                {
                    try {
                        t.get(); // this statement perform blocking call
                    } catch (InterruptedException e) {
                    } catch (ExecutionException e) {
                    }
                }
            }

            // Setting isTableListActivityHandler lets a restore that happens in this window show
            // the completed state.
            poolExecutor.shutdown();
            isSendVRICommandsServerCall = false;
            isCommandResponseReceiver = false;
            isTableListActivityHandler = true;
            Message msg2 = Message.obtain(requestHandler, REQUESTS_COMPLETE);
            requestHandler.sendMessage(msg2);
        }
    };

    /**
     * Handler that updates the loading view and table list while tables are downloaded
     */
    private static class TableListActivityHandler extends Handler {
        /**
         * A weak reference lets a finished activity be collected while messages are still queued;
         * messages that arrive afterwards are dropped.
         */
        private final WeakReference<TableListActivity> _thisActivity;

        public TableListActivityHandler(TableListActivity activity) {
            // Bound to the main looper so handleMessage runs on the UI thread, whatever thread
            // sent the message.
            super(Looper.getMainLooper());
            _thisActivity = new WeakReference<TableListActivity>(activity);
        }

        @Override
        public void handleMessage(Message incomeMessage){
            TableListActivity thisActivity = _thisActivity.get();
            if(null != thisActivity){
                switch (incomeMessage.what) {
                    // The list is hidden while tables download so partly filled rows are not
                    // shown.
                    case SHOW_LOADING_VIEW:
                        String downloadingDatamessageText = thisActivity.getString(R.string.downloading_data_title);
                        thisActivity.loadingBarView.setViewModel(downloadingDatamessageText, false, true, false, -1, R.color.agsense_light_green);
                        thisActivity.loadingBarView.show();
                        thisActivity.tableList.setVisibility(View.GONE);
                        break;
                    case REQUESTS_COMPLETE:
                        // The success state and list are only shown when the bar is still active,
                        // for example not already closed by its X button or by onUnitClick.
                        if (thisActivity.loadingBarView.isActive) {
                            thisActivity.isSendVRICommandsServerCall = false;
                            thisActivity.isCommandResponseReceiver = false;
                            thisActivity.isTableListActivityHandler = false;
                            String downloadStatustext = thisActivity.getString(R.string.download_status_title);
                            thisActivity.loadingBarView.setViewModel(downloadStatustext, false, false, true,  R.drawable.success, R.color.valley_gray_color);
                            thisActivity.loadingBarView.dismiss(1000);
                            thisActivity.loadingBarView.setVisibility(View.GONE);
                            thisActivity.tableList.setVisibility(View.VISIBLE);
                            // The add item and empty message are recomputed 2000 ms later on the
                            // main thread.
                            Handler handler = new Handler(Looper.getMainLooper());
                            Runnable task = new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.enableDisableTapIcon();
                                }
                            };
                            handler.postDelayed(task, 2000);


                        }

                        // The batch flag is cleared whether or not the bar was active.
                        RenraRenApplication app = (RenraRenApplication) thisActivity.getApplication();
                        app.waitingForBatchOperations = false;

                        break;
                }
            }
        }
    }
    /**
     * On each downloaded-table broadcast, replaces tempUnit's tables of the listed kind with fresh
     * copies from thisUnit so the working copy shows device data; other kinds in tempUnit keep
     * their edits.
     */
    private BroadcastReceiver tableChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED)
                tempUnit.speedTables = thisUnit.copySpeedTables();
            else if (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN)
                tempUnit.endgunTables = thisUnit.copyEndgunTables();
            else if (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2)
                tempUnit.endgun2Tables = thisUnit.copyEndgun2Tables();
            else if (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3)
                tempUnit.endgun3Tables = thisUnit.copyEndgun3Tables();
            else if (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4)
                tempUnit.endgun4Tables = thisUnit.copyEndgun4Tables();
            else if (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1) {
                // Aux relay tables are only copied for CommanderVP or icon link units, which are
                // cast on both units.
                if(thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                    CommanderVP thisCommanderVP = (CommanderVP) thisUnit;
                    CommanderVP tempCommanderVP = (CommanderVP) tempUnit;
                    tempCommanderVP.auxRelay1Tables = thisCommanderVP.copyAuxRelay1Tables();
                }

            } else if (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2) {
                if(thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                    CommanderVP thisCommanderVP = (CommanderVP) thisUnit;
                    CommanderVP tempCommanderVP = (CommanderVP) tempUnit;
                    tempCommanderVP.auxRelay2Tables = thisCommanderVP.copyAuxRelay2Tables();
                }

            }
            else if (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD) {
                // VFD tables are read and stored per crop link, using the adapter's crop link
                // serial.
                VFDTable[] vfdTables = thisUnit.getVFDTablesForCropLink(tableListAdapter.cropLinkSerial);
                tempUnit.setVFDTablesForCropLink(vfdTables, tableListAdapter.cropLinkSerial);
            }
            else if (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS) {
                // Program lists also copy the active program number along with the programs.
                tempUnit.activeProgram = thisUnit.activeProgram;
                tempUnit.programs = thisUnit.copyPrograms();
            }
            tableListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * On an edit broadcast, opens the program editor for program lists and the table editor for
     * every other kind, passing the table kind and number from the broadcast.
     */
    private BroadcastReceiver tableEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            thisTableType = (RenraRenApplication.pivotTableType) intent.getSerializableExtra("tableType");
            // A broadcast without tableNum opens table 1.
            tableNum = intent.getIntExtra("tableNum", 1);
            // Speed table command is the default; zone VRI and program kinds keep it because no
            // case below changes it.
            commandType = RenraRenApplication.pendingCommandType.PC_SPEED_TABLE;
            switch (thisTableType){
                case PIVOT_TABLE_ENDGUN:
                    commandType = RenraRenApplication.pendingCommandType.PC_ENDGUN_ON;
                    break;
                case PIVOT_TABLE_ENDGUN_2:
                    commandType = RenraRenApplication.pendingCommandType.PC_ENDGUN_2_ON;
                    break;
                case PIVOT_TABLE_ENDGUN_3:
                    commandType = RenraRenApplication.pendingCommandType.PC_ENDGUN_3_ON;
                    break;
                case PIVOT_TABLE_ENDGUN_4:
                    commandType = RenraRenApplication.pendingCommandType.PC_ENDGUN_4_ON;
                    break;
                case PIVOT_TABLE_AUX_RELAY_1:
                    commandType = RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE_ON;
                    break;
                case PIVOT_TABLE_AUX_RELAY_2:
                    commandType = RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE_ON;
                    break;
                case PIVOT_TABLE_VFD:
                    commandType = RenraRenApplication.pendingCommandType.PC_VFD_TABLE;
                    break;
            }
            Intent editorActivity = null;
            // The editor is chosen by the list's kind, while the extras use the broadcast's kind;
            // program editing also puts thisUnit in the application as its pending unit.
            if (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS){
                RenraRenApplication app = (RenraRenApplication) getApplication();
                app.tempUnit = thisUnit;
                editorActivity = new Intent(TableListActivity.this, ProgramEditorActivity.class);
                editorActivity.putExtra("ProgramType", "EditExistProgram");
            }else {
                editorActivity = new Intent(TableListActivity.this, EditorActivity.class);
                editorActivity.putExtra("commandType", commandType);
            }
            editorActivity.putExtra("tableType", thisTableType);
            editorActivity.putExtra("tableNum", tableNum);
            // Only VFD edits need the crop link serial, which is copied from the broadcast.
            if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD)
                editorActivity.putExtra("cropLinkSerial" , intent.getStringExtra("cropLinkSerial"));
            startActivity(editorActivity);
        }
    };


    /**
     * Handles the reply to a sent command; a missing good extra counts as failure.
     */
    private BroadcastReceiver commandResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean good = intent.getBooleanExtra("good", false);
            if (good) {
                // Marks the answered stage so a restore re-downloads the tables instead of sending
                // again.
                isSendVRICommandsServerCall = false;
                isCommandResponseReceiver = true;
                isTableListActivityHandler = false;
                // The device's speed tables are copied into the working copy and shared with the
                // adapter so the rows show the confirmed state.
                tempUnit.speedTables = thisUnit.copySpeedTables();
                tableListAdapter.tempUnit = tempUnit;

                loadingBarView.setViewModel(getString(R.string.command_sent_title), false, true, true, R.drawable.success, R.color.agsense_light_green );
                loadingBarView.show();
                loadingBarView.dismiss(2000);
                loadingBarView.setVisibility(View.GONE);
                // For program lists the deleted program is removed locally and the add item
                // recomputed, since a slot may now be free.
                if(tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS) {
                    deleteProgramFromLocal();

                    enableDisableTapIcon();
                }
            }
            else {
                loadingBarView.setViewModel(getString(R.string.command_not_sent_title), false, false, true, R.drawable.error, R.color.agsense_light_red);
                loadingBarView.show();
                loadingBarView.dismiss(2000);
                loadingBarView.setVisibility(View.GONE);
            }
        }
    };






    /**
     * Receivers are registered here and removed in onStop, so broadcasts are only handled while
     * the screen is visible; tables are downloaded again at every start, including on return from
     * an editor.
     */
    @Override
    public final void onStart() {
        super.onStart();
        // The three intent actions come from string resources and must match what the senders
        // broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(tableChangedReceiver, new IntentFilter(getString(R.string.kTableDownloadedBroadcast)));

        LocalBroadcastManager.getInstance(this).registerReceiver(tableEditReceiver, new IntentFilter(getString(R.string.kTableEditBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(commandResponseReceiver, new IntentFilter(getString(R.string.kCommandBroadcast)));

        new Thread(getTables).start();
        tableListAdapter.notifyDataSetChanged();
    }

    /**
     * After returning from another screen the list redraws at once and the add item is recomputed
     * 2000 ms later, once the menu exists.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        tableListAdapter.notifyDataSetChanged();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            enableDisableTapIcon();
        }, 2000);
    }

    /**
     * Saves the selection, the loading bar state, the stage messages and flags, and the last
     * command map so onRestoreInstanceState can resume.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("groupposition", groupposition);
        outState.putInt("childposition", childposition);
        outState.putString("unitserialnumber", unitserialnumber);
        outState.putBoolean("loadingBarView.isActive", loadingBarView.isActive);
        outState.putBoolean("loadingBarView.isAnimating", loadingBarView.isAnimating);
        outState.putBoolean("loadingBarView.shouldDismiss", loadingBarView.shouldDismiss);
        outState.putString("messageText", messageText);
        outState.putString("senddisabledeletecommoncompletedmessageText", senddisabledeletecommoncompletedmessageText);
        outState.putString("updatingTableListDatamessageText", updatingTableListDatamessageText);
        outState.putBoolean("isSendVRICommandsServerCall", isSendVRICommandsServerCall);
        outState.putBoolean("isCommandResponseReceiver", isCommandResponseReceiver);
        outState.putBoolean("isTableListActivityHandler", isTableListActivityHandler);
        outState.putSerializable("thisDictionary", thisDictionary );
    }


    /**
     * Runs after onStart on recreation: reloads all application data if it was lost, restores the
     * saved fields, then resumes whichever loading stage was active.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The bar is looked up again in case this runs before the field was set.
        if(loadingBarView == null)
            loadingBarView = (LoadingBarView)findViewById(com.torvotor.valleythreesixfive.R.id.loadingBarView);
        RenraRenApplication app = (RenraRenApplication) getApplication();
        // Empty application groups mean the data must be loaded again, so a long refresh task
        // starts on a new thread behind the downloading bar.
        if(app.userGroups == null || app.userGroups.isEmpty()) {
            loadingBarView.setVisibility(View.VISIBLE);
            String message = getString(R.string.downloading_data_title);
            loadingBarView.setViewModel(message, false, true,  false, -1,  R.color.agsense_light_green);
            loadingBarView.show();
            Thread lrrt = new Thread(app.new PerformLongRefreshTask(false));
            lrrt.start();
        }
        // Missing keys read back as 0, false or null.
        groupposition = savedInstanceState.getInt("groupposition");
        childposition = savedInstanceState.getInt("childposition");
        unitserialnumber = savedInstanceState.getString("unitserialnumber");
        loadingBarView.isActive = savedInstanceState.getBoolean("loadingBarView.isActive");
        loadingBarView.shouldDismiss = savedInstanceState.getBoolean("loadingBarView.shouldDismiss");
        messageText = savedInstanceState.getString("messageText");
        senddisabledeletecommoncompletedmessageText = savedInstanceState.getString("senddisabledeletecommoncompletedmessageText");
        updatingTableListDatamessageText = savedInstanceState.getString("updatingTableListDatamessageText");
        isSendVRICommandsServerCall = savedInstanceState.getBoolean("isSendVRICommandsServerCall");
        isCommandResponseReceiver = savedInstanceState.getBoolean("isCommandResponseReceiver");
        isTableListActivityHandler = savedInstanceState.getBoolean("isTableListActivityHandler");
        thisDictionary = (HashMap<String, Object>)savedInstanceState.getSerializable("thisDictionary");
        // The stage flags are only used when the bar was active; otherwise all three are cleared.
        if (loadingBarView.isActive) {
            // A command that was being sent is sent again using the saved map.
            if (isSendVRICommandsServerCall) {
                loadingBarView.setVisibility(View.VISIBLE);
                sendVRICommandsServerCall(thisDictionary);
            } else if (isCommandResponseReceiver) {
                // An answered command shows the checking text and starts a table download 2000 ms
                // later.
                loadingBarView.setVisibility(View.VISIBLE);
                loadingBarView.setViewModel(updatingTableListDatamessageText, false, true, false, -1, R.color.agsense_light_green);
                loadingBarView.show();
                Handler handler = new Handler(Looper.getMainLooper());
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        new Thread(getTables).start();
                    }
                };
                handler.postDelayed(task, 2000);
            } else if (isTableListActivityHandler) {
                // A finished download shows the saved completed text, closes after 1000 ms and
                // clears the application's batch flag.
                loadingBarView.setViewModel(senddisabledeletecommoncompletedmessageText, false, false, true, R.drawable.success, R.color.valley_gray_color);
                loadingBarView.dismiss(1000);
                loadingBarView.setVisibility(View.GONE);
                app.waitingForBatchOperations = false;
            } else {
                // Active bar with no stage flag set: all flags are cleared.
                isSendVRICommandsServerCall = false;
                isCommandResponseReceiver = false;
                isTableListActivityHandler = false;
            }
        } else {
            isSendVRICommandsServerCall = false;
            isCommandResponseReceiver = false;
            isTableListActivityHandler = false;
        }
        // The overview list is rebuilt from filtered groups and scrolled to the saved row, the
        // same steps as updateDisplayedUserGroups without the search.
        if(overviewAdapter != null) {
            ArrayList<UnitGroup> newDisplayedUserGroups = this.applyModuleFilter(userGroups);
            overviewAdapter.setGroups(newDisplayedUserGroups, groupposition, childposition, unitserialnumber);
            overviewAdapter.notifyDataSetChanged();
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(this) {
                @Override
                protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            smoothScroller.setTargetPosition(childposition);
            linearLayoutManager.startSmoothScroll(smoothScroller);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Balances the three registrations in onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tableChangedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tableEditReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandResponseReceiver);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back hands the working copy to the application first; super.onBackPressed follows even
     * though finishWithResult already calls finish.
     */
    @Override
    public void onBackPressed() {
        this.finishWithResult();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Up behaves like back.
            case android.R.id.home:
                this.finishWithResult();
                return true;

            case R.id.menu_notes_new:
                // Adding a table logs an interaction with program number -1 and the parameter
                // "NA", then opens the editor with this activity's own launch intent.
                ArrayList<String >parameter = new ArrayList<>();
                parameter.add("NA");

                trackDeviceInteractionsParams("Add Table", -1, parameter);
                presentToEditorActivity(getIntent());

                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Closes the bar at once, stores the working copy in the application and clears its edited
     * table, then returns RESULT_OK with an intent naming DeviceActivity.
     */
    public void finishWithResult()
    {
        loadingBarView.dismissImmediately();
        RenraRenApplication app = (RenraRenApplication)this.getApplication();
        app.tempUnit = this.tempUnit;
        app.editedTable = null;
        final Intent data = new Intent(this, DeviceActivity.class);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Switches the list to another unit picked in the overview: checks that it is available,
     * resets the application's current unit and pending copy, rebuilds the adapter and downloads
     * that unit's tables.
     */
    @Override
    public void onUnitClick(Unit unit, int groupposition, int childposition, String unitserialnumber) {
        RenraRenApplication.pivotTableType tableType;

        this.unitserialnumber = unitserialnumber;
        // The group position refers to the VRI-filtered list, so the same filter is applied before
        // indexing.
        ArrayList<UnitGroup> userGroupsToUse = this.applyModuleFilter(userGroups);
        UnitGroup selectedGroup = userGroupsToUse.get(groupposition);

        // The row is found by serial, ignoring case; if no unit matches, childposition keeps its
        // previous value.
        for (int i = 0;i < selectedGroup.units.size();i++) {

            Unit eachUnit = selectedGroup.units.get(i);

            if (unitserialnumber.equalsIgnoreCase(eachUnit.serial)) {

                this.childposition = i;
                break;
            }
        }

        // Unavailable and owner-locked units show an alert and stop; a unit without data stops
        // silently.
        if (unit.unavailableFlag){

            this.showUnitUnavailableAlert();
            return;
        }else if (unit.ownerLockedFlag){

            this.showOwnerLockedAlert();
            return;
        }
        if(!unit.dataIsAvailable){
            return;
        }
       // Setting the adapter to null makes the code below always build a fresh adapter for the new
       // unit.
       tableListAdapter = null;
    RenraRenApplication app = (RenraRenApplication) this.getApplication();
        app.setCurrentUnit(unit.identifier);
        app.currentTable = null;

        // Because the application's pending copy is cleared here, tempUnit below is always a new
        // copy of the picked unit.
        app.tempUnit = null;
        if (loadingBarView.isActive)
            loadingBarView.dismissImmediately();
        thisUnit = (PivotController)unit;
        tempUnit = (PivotController)app.tempUnit;
        if(tempUnit == null)
            this.tempUnit = (PivotController) thisUnit.copy();
        if (this.thisUnit != null) {
            bar.setSubtitle(HtmlCompat.fromHtml("<font color=\"#ffffff\">" + thisUnit.alias + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        // Table kind and crop link come from the original launch intent, so the new unit shows the
        // same kind of list.
        tableType = (RenraRenApplication.pivotTableType)this.getIntent().getSerializableExtra("tableType");
        final String cropLinkAlias = this.getIntent().getStringExtra("cropLinkAlias");
        final String cropLinkSerial = this.getIntent().getStringExtra("cropLinkSerial");

        // The working copy starts with the device's speed tables.
        tempUnit.speedTables = thisUnit.copySpeedTables();

            if(tableListAdapter == null) {
                tableListAdapter = new TableListAdapter(this, new OnItemClickListner() {
                    @Override
                    public void sendSelectedDataItem(int index, Object object) {
                        presentSendEnableAlert(index);
                    }

                    @Override
                    public void disableSelectedDataItem(int index, Object object) {
                        // Unlike the adapter built in onCreate, disable and delete here act at
                        // once with no confirmation dialog.
                        toggleTableEnable(index);
                    }

                    @Override
                    public void deleteSelectedDataItem(int index, Object object) {
                        toggleTableDeletion(index);
                    }
                });
                tableListAdapter.thisTableType = tableType;
                tableListAdapter.cropLinkAlias = cropLinkAlias;
                tableListAdapter.cropLinkSerial = cropLinkSerial;
                tableListAdapter.setUnitandTempUnit(thisUnit, tempUnit);
                tableList.setAdapter(tableListAdapter);
            }else{
                tableList.setAdapter(tableListAdapter);
            }
            tableListAdapter.tempUnit = tempUnit;

            tableListAdapter.notifyDataSetChanged();
        // The download starts on a new thread after 1000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(getTables).start();
            }
        }, 1000);
    }
    /**
     * Unavailable units only produce a debug log here.
     */
    @Override
    public void onUnavailableUnitClick(Unit unit, int groupposition, int childposition, String unitserialnumber) {
        Log.d("OverviewFragment", "Inside onUnavailableUnitClick");
    }
    /**
     * Each alert helper reads a title and message from resources and shows them in a common
     * dialog.
     */
    private void showNoSupportedUnitsAlert(){

        String title = this.getString(R.string.no_supported_unit_title);
        String message = this.getString(R.string.no_supported_units_message);
        Utils.showAlertCommonDlg(this, title, message);
    }
    private void showInvalidTokenAlert(){

        String title = this.getString(R.string.invalid_token_title);
        String message = this.getString(R.string.invalid_token_message);
        Utils.showAlertCommonDlg(this, title, message);
    }
    private void showUnitUnavailableAlert(){

        String title = this.getString(R.string.unit_unavailable_title);
        String message = this.getString(R.string.unit_unavailable_message);
        Utils.showAlertCommonDlg(this, title, message);
    }
    private void showOwnerLockedAlert(){

        String title = this.getString(R.string.owner_locked_title);
        String message = this.getString(R.string.owner_locked_message);
        Utils.showAlertCommonDlg(this, title, message);
    }
    /**
     * Shows a single-choice dialog of the actions the zone VRI table allows, applies the picked
     * one to the working copy's flags and active table, then lets frameVRICommandsHashMap decide
     * what to send.
     */
    public void presentSendEnableAlert(int index) {
        final int tableIndex = index;
        ZoneVRITable table = (ZoneVRITable)tempUnit.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI, tableIndex);
        // This local CommanderVP cast of the working copy hides the field for the rest of the
        // method.
        CommanderVP tempUnit = (CommanderVP) this.tempUnit;

        String message = getString(R.string.select_action_message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);
        builder.setTitle(message);
        builder.setCancelable(false);

        // List positions are given in a fixed order: send, enable, send then enable, disable (only
        // when running). For example with only enable and disable allowed, enable is 0 and disable
        // is 1; absent actions keep -1, which no list position equals.
        int count = 0;
        int sendOnly = -1;
        int enableOnly = -1;
        int sendAndEnable = -1;
        int disable = -1;

        if (table.canSend)
            sendOnly = count++;
        if (table.canEnable)
            enableOnly = count++;
        if (table.canSendThenEnable)
            sendAndEnable = count++;
        if (table.canDisable && table.runningFlag)
            disable = count++;

        CharSequence[] cs = new CharSequence[count];
        if (table.canSend)
            cs[sendOnly] = getString(R.string.send_only_title);
        if (table.canEnable)
            cs[enableOnly] = getString(R.string.enable_only_title);
        if (table.canSendThenEnable)
            cs[sendAndEnable] = getString(R.string.send_then_enable_title);
        if (table.canDisable && table.runningFlag)
            cs[disable] = getString(R.string.disable_title);

        final int finalSendOnly = sendOnly;
        final int finalEnableOnly = enableOnly;
        final int finalSendAndEnable = sendAndEnable;
        final int finalDisable = disable;

        // Item 0 starts checked, so pressing OK without tapping picks the first allowed action.
        builder.setSingleChoiceItems(cs, 0, (dialog, which) -> {

        });

        builder.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> {
            ListView lw = ((AlertDialog)dialog).getListView();
            int mode = lw.getCheckedItemPosition();
            // Send, enable and send-then-enable set the matching table flags, call the unit's zone
            // VRI state and running setters with this index or -1, and make this table the active
            // one.
            if (mode == finalSendOnly)  {
                // Send only
                table.deleteFlag = false ;
                table.stateFlag = true ;
                tempUnit.setZoneVRISpeedTableState(false, tableIndex);
                tempUnit.setZoneVRISpeedTableRunning(false, -1);
                tempUnit.activeSpeedTable = tableIndex;

            }else if (mode == finalEnableOnly) {
                // Enable only
                table.deleteFlag = false ;
                table.runningFlag = true ;
                tempUnit.setZoneVRISpeedTableState(false, -1);
                tempUnit.setZoneVRISpeedTableRunning(false, tableIndex);
                tempUnit.activeSpeedTable = tableIndex;

            }else if (mode == finalSendAndEnable) {
                // Send then Enable
                table.deleteFlag =  false ;
                table.stateFlag = true;
                table.runningFlag = true;
                tempUnit.setZoneVRISpeedTableState(false, tableIndex);
                tempUnit.setZoneVRISpeedTableRunning(false, tableIndex);
                tempUnit.activeSpeedTable = tableIndex;

            }else if (mode == finalDisable) {
                // Disable
                table.stateFlag = false;
                // Disable only clears the table's flags and leaves the active table unchanged.
                table.runningFlag = false;
                table.deleteFlag = false;
            }
            // Runs in the OK handler after the flags change, so the comparison sees the new
            // choice.
            frameVRICommandsHashMap();

        });

        builder.setNegativeButton(R.string.cancel, (dialog, whichButton) -> {

        });
        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Flips the delete mark; marking clears the state and running flags, while unmarking leaves
     * them false. frameVRICommandsHashMap then sends a delete for each marked table.
     */
    public void toggleTableDeletion(int index){
        ZoneVRITable table = (ZoneVRITable)tempUnit.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI,  index);
        table.deleteFlag = !table.deleteFlag;
        if (table.deleteFlag) {
            table.stateFlag = false ;
            table.runningFlag = false ;
        }
        frameVRICommandsHashMap();

    }
    /**
     * Flips the running flag and clears any delete mark; a table that starts running becomes
     * active, one that stops also loses its state flag and the active index goes back to the
     * device's, so only the flag change is seen.
     */
    public void toggleTableEnable(int index){
        final int activeSpeedTable = index;
        ZoneVRITable table = (ZoneVRITable)tempUnit.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI,  activeSpeedTable);
        table.runningFlag = !table.runningFlag;
        table.deleteFlag = false ;
        CommanderVP tempUnit = (CommanderVP) this.tempUnit;
        if (table.runningFlag) {

            tempUnit.setZoneVRISpeedTableState(false, -1);
            tempUnit.setZoneVRISpeedTableRunning(false, activeSpeedTable);

            tempUnit.activeSpeedTable = activeSpeedTable;
        } else {
            table.stateFlag = false;
            tempUnit.activeSpeedTable = thisUnit.activeSpeedTable;
        }
        frameVRICommandsHashMap();
    }
    /**
     * Picks a free table number for the kind from the launch intent and opens the editor; when
     * both simple and VRI or VFD slots apply, a bottom sheet asks which kind to add.
     */
    private void presentToEditorActivity(Intent intent){
        thisTableType = (RenraRenApplication.pivotTableType)intent.getSerializableExtra("tableType");
        tableNum = intent.getIntExtra("tableNum", 1);
        String cropLinkSerial = intent.getStringExtra("cropLinkSerial");
        switch (thisTableType){
            case PIVOT_TABLE_SPEED:
                commandType = RenraRenApplication.pendingCommandType.PC_SPEED_TABLE;
                // This speed case reads both keys without a null check; key 0 counts simple tables
                // (up to 3) and key 1 VRI tables (up to 9).
                HashMap<Integer, ArrayList<Integer>> tableMap = thisUnit.getTableIndexs();
                int vfdSize = 0;
                int speedSize = 0;

                if(tableMap.get(0).size() > 0)
                    vfdSize = tableMap.get(0).size();

                if (tableMap.get(1).size() > 0)
                    speedSize = tableMap.get(1).size();
                // Field commander: if simple is full and VRI is not, the first free VRI slot is
                // used; if VRI is full and simple is not, the first free simple slot; for example
                // counts 3 and 4 take getEmptyTablesValue(...).get(1).get(0). Otherwise the sheet
                // decides.
                if (thisUnit.isFieldCommander()) {
                    if (vfdSize >= 3 && speedSize < 9) {
                        if(thisUnit.getEmptyTablesValue(thisUnit.speedTables).get(1).get(0) != null)
                            tableNum = thisUnit.getEmptyTablesValue(thisUnit.speedTables).get(1).get(0).index;
                    } else if (vfdSize < 3 && speedSize >= 9) {
                        if(thisUnit.getEmptyTablesValue(thisUnit.speedTables).get(0).get(0)!= null)
                            tableNum = thisUnit.getEmptyTablesValue(thisUnit.speedTables).get(0).get(0).index;
                    } else if (vfdSize < 3 && speedSize < 9) {
                        customBottomSheetForSpeedtable(cropLinkSerial);
                        return;
                    } else {

                        customBottomSheetForSpeedtable(cropLinkSerial);
                        return;
                    }
                } else {
                    // Not Field Commander

                        if(speedSize < 9){
                            // Other units only add VRI slots while fewer than 9 exist; at 9 or
                            // more tableNum keeps the intent value, default 1.
                            tableNum = thisUnit.getEmptyTablesValue(thisUnit.speedTables).get(1).get(0).index;
                        }
                }
                break;
            // Single-kind tables take the first free slot from list 0 of getEmptyTablesValue.
            case PIVOT_TABLE_ENDGUN:
                commandType = RenraRenApplication.pendingCommandType.PC_ENDGUN_ON;
                if(thisUnit.getEmptyTablesValue(thisUnit.endgunTables).get(0).get(0) != null)
                    tableNum = thisUnit.getEmptyTablesValue(thisUnit.endgunTables).get(0).get(0).index;
                break;
            case PIVOT_TABLE_ENDGUN_2:
                commandType = RenraRenApplication.pendingCommandType.PC_ENDGUN_2_ON;
                tableNum = thisUnit.getEmptyTablesValue(thisUnit.endgun2Tables).get(0).get(0).index;
                break;
            case PIVOT_TABLE_ENDGUN_3:
                commandType = RenraRenApplication.pendingCommandType.PC_ENDGUN_3_ON;
                tableNum = thisUnit.getEmptyTablesValue(thisUnit.endgun3Tables).get(0).get(0).index;
                break;
            case PIVOT_TABLE_ENDGUN_4:
                commandType = RenraRenApplication.pendingCommandType.PC_ENDGUN_4_ON;
                tableNum = thisUnit.getEmptyTablesValue(thisUnit.endgun4Tables).get(0).get(0).index;
                break;
            case PIVOT_TABLE_AUX_RELAY_1:
                commandType = RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE_ON;

                if(thisUnit.getEmptyTablesValue(((CommanderVP)thisUnit).auxRelay1Tables) != null)
                    tableNum =  thisUnit.getEmptyTablesValue(((CommanderVP)thisUnit).auxRelay1Tables).get(0).get(0).index;
                break;
            case PIVOT_TABLE_AUX_RELAY_2:
                commandType = RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE_ON;
                if (thisUnit.getEmptyTablesValue(((CommanderVP) thisUnit).auxRelay2Tables) != null)
                    tableNum =  thisUnit.getEmptyTablesValue(((CommanderVP)thisUnit).auxRelay2Tables).get(0).get(0).index;
                break;
            // VFD uses the same slot rule as speed, with null checks on the index map.
            case PIVOT_TABLE_VFD:
                commandType = RenraRenApplication.pendingCommandType.PC_VFD_TABLE;
                 HashMap<Integer, ArrayList<Integer>>  vfdTableMap = thisUnit.getTableIndexs();

                int vfd = 0;
                int speedtable = 0;
                if(vfdTableMap !=null && vfdTableMap.size() > 0 && vfdTableMap.get(0) != null)
                    vfd = vfdTableMap.get(0).size();

                if (vfdTableMap !=null && vfdTableMap.size() > 0 && vfdTableMap.get(1) != null)
                    speedtable = vfdTableMap.get(1).size();
                if (thisUnit.isFieldCommander()) {
                    if (vfd >= 3 && speedtable < 9) {
                        tableNum = thisUnit.getEmptyTablesValue(thisUnit.vfdTables).get(1).get(0).index;
                    } else if (vfd < 3 && speedtable >= 9) {
                        tableNum = thisUnit.getEmptyTablesValue(thisUnit.vfdTables).get(0).get(0).index;
                    } else if (vfd < 3 && speedtable < 9) {
                        customBottomSheetForVFDtable(cropLinkSerial);
                        return;
                    } else {

                        customBottomSheetForVFDtable(cropLinkSerial);
                        return;
                    }
                } else {
                    // Not Field Commander
                    if(speedtable < 9){
                        if(thisUnit.getEmptyTablesValue(thisUnit.vfdTables).get(1).get(0) != null)
                            tableNum = thisUnit.getEmptyTablesValue(thisUnit.vfdTables).get(1).get(0).index;
                    }

                }
                break;
        }

       // Program lists go to the program editor with the next free program number and make
       // thisUnit the application's pending unit.
       if (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS) {
           RenraRenApplication app = (RenraRenApplication) getApplication();
           app.tempUnit = thisUnit;

           Intent editorActivity = new Intent(this, ProgramEditorActivity.class);
           editorActivity.putExtra("tableNum", getAddProgramNumber());
           editorActivity.putExtra("ProgramType", "AddNewProgram");
           editorActivity.putExtra("tableType", thisTableType);
           startActivity(editorActivity);
        } else {
           // All other kinds open the table editor with the command kind, table kind and number,
           // plus the crop link serial for VFD.
           Intent editorActivity = new Intent(this, EditorActivity.class);
           editorActivity.putExtra("commandType", commandType);
           editorActivity.putExtra("tableType", thisTableType);
           editorActivity.putExtra("tableNum", tableNum);
           if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD)
               editorActivity.putExtra("cropLinkSerial", cropLinkSerial);
           startActivity(editorActivity);
       }
    }


    /**
     * Returns the lowest program number from 1 to 3 missing from the key-0 list; for example [1,
     * 3] gives 2. It gives -1 when all three exist and 0 when the unit has no key-0 list.
     */
    private int getAddProgramNumber(){
        HashMap<Integer, ArrayList<Integer>> programsMap = (HashMap<Integer, ArrayList<Integer>>)thisUnit.getTableIndexs();
        int num = 0;
        ArrayList<Integer> mainProgramMap = programsMap.get(0);
        if(mainProgramMap != null) {
            num = -1;
            for (int i = 1; i <= 3; i++) {
                if (!mainProgramMap.contains(i)) {
                    num = i;
                    break;
                }
            }
        }
        return num;

    }
    /**
     * Lets the user choose a simple or VRI speed table; each choice takes the first free slot from
     * list 0 or list 1 and keeps the current tableNum when that slot is null.
     */
    private void customBottomSheetForSpeedtable(String cropLinkSerial) {
        CustomBottomSheet sheet = new CustomBottomSheet(this, R.style.CustomBottomSheetDialogTheme);
        sheet.setMessage(getString(R.string.which_table_would_title));
        sheet.addSelectionItem(getString(R.string.simple_tables_title)).setOnClickListener(view -> {
            if( thisUnit.getEmptyTablesValue(thisUnit.speedTables).get(0).get(0) != null)
                tableNum = thisUnit.getEmptyTablesValue(thisUnit.speedTables).get(0).get(0).index;
            Intent editorActivity = new Intent(this, EditorActivity.class);
            editorActivity.putExtra("commandType", commandType);
            editorActivity.putExtra("tableType", thisTableType);
            editorActivity.putExtra("tableNum", tableNum);
            if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD)
                editorActivity.putExtra("cropLinkSerial", cropLinkSerial);
            startActivity(editorActivity);
            sheet.dismiss();
        });
        sheet.addSelectionItem(getString(R.string.vri_tables_title)).setOnClickListener(view -> {
            if( thisUnit.getEmptyTablesValue(thisUnit.speedTables).get(1).get(0) != null)
                tableNum = (thisUnit.getEmptyTablesValue(thisUnit.speedTables).get(1).get(0)).index;
            Intent editorActivity = new Intent(this, EditorActivity.class);
            editorActivity.putExtra("commandType", commandType);
            editorActivity.putExtra("tableType", thisTableType);
            editorActivity.putExtra("tableNum", tableNum);
            if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD)
                editorActivity.putExtra("cropLinkSerial", cropLinkSerial);
            startActivity(editorActivity);
            sheet.dismiss();
        });
        sheet.addSelectionItem(getString(R.string.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheet.dismiss();
            }
        });
        sheet.show();

    }

    /**
     * Same choice for VFD lists, between the simple VFD slots in list 0 and the VFD table slots in
     * list 1.
     */
    private void customBottomSheetForVFDtable(String cropLinkSerial) {
        CustomBottomSheet sheet  =new CustomBottomSheet(this, R.style.CustomBottomSheetDialogTheme);
        sheet.setMessage(getString(R.string.which_table_would_title));
        sheet.addSelectionItem(getString(R.string.simple_vfd_table_title)).setOnClickListener(view -> {
            if( thisUnit.getEmptyTablesValue(thisUnit.vfdTables).get(0).get(0) != null)
                tableNum = thisUnit.getEmptyTablesValue(thisUnit.vfdTables).get(0).get(0).index;
            Intent editorActivity = new Intent(this, EditorActivity.class);
            editorActivity.putExtra("commandType", commandType);
            editorActivity.putExtra("tableType", thisTableType);
            editorActivity.putExtra("tableNum", tableNum);
            if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD)
                editorActivity.putExtra("cropLinkSerial", cropLinkSerial);
            startActivity(editorActivity);
            sheet.dismiss();
        });
        sheet.addSelectionItem(getString(R.string.vfd_tables_title)).setOnClickListener(view -> {
            if( thisUnit.getEmptyTablesValue(thisUnit.vfdTables).get(1).get(0) != null)
                tableNum = thisUnit.getEmptyTablesValue(thisUnit.vfdTables).get(1).get(0).index;
            Intent editorActivity = new Intent(this, EditorActivity.class);
            editorActivity.putExtra("commandType", commandType);
            editorActivity.putExtra("tableType", thisTableType);
            editorActivity.putExtra("tableNum", tableNum);
            if (thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD)
                editorActivity.putExtra("cropLinkSerial", cropLinkSerial);
            startActivity(editorActivity);
            sheet.dismiss();
        });
        sheet.addSelectionItem(getString(R.string.cancel)).setOnClickListener(view -> sheet.dismiss());
        sheet.show();
    }

    /**
     * Called after a confirmed program delete: removes the swiped row and empties the steps of the
     * program whose index equals tableNum, stopping at the first match.
     */
    private void deleteProgramFromLocal(){
        if(position != -1)
            tableListAdapter.removeItem(position);
        PivotController unit = thisUnit;
        for(int i=0; i < unit.programs.length; i++){
            if (tableNum == unit.programs[i].index) {
                unit.programs[i].programStepsList.clear();
                break;
            }

            }
            // The refresh runs once, after the search loop ends.
            tableListAdapter.notifyDataSetChanged();
        }





    /**
     * Compares the device's current speed table with the working copy's and sends a VRI command
     * when they differ, then sends a delete for every zone VRI table marked for deletion; only
     * CommanderVP or icon link units with VRIis or VRIis grid take part.
     */
    public void frameVRICommandsHashMap() {
        PivotTable thisTable = new PivotTable(this,0,0);
        PivotTable tempTable = new PivotTable(this, 0,0);
        boolean sendVRICommand = false;
        if(!thisUnit.isCommanderVP() && !thisUnit.isIconLink())
            return;
        if (!thisUnit.hasVRIis && !thisUnit.hasVRIisGrid)
            return;

        // Both tables are whatever each unit reports as current; they are only treated as zone VRI
        // when their type says so.
        thisTable = thisUnit.getCurrentSpeedTable();
        tempTable = tempUnit.getCurrentSpeedTable();
        int thisTableIndex = thisUnit.activeSpeedTable ;
        int tempTableIndex = tempUnit.activeSpeedTable ;
        ZoneVRITable thisVRIisTable = null;
        ZoneVRITable tempVRIisTable = null;
        if (tempTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)
            tempVRIisTable = (ZoneVRITable)tempTable;

        if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)
            thisVRIisTable = (ZoneVRITable)thisTable;

        // A send is needed when the active index differs, when the working table is zone VRI and
        // the device's is not, or when both are zone VRI with different state or running flags;
        // for example device table 2 idle and working table 2 running gives an enable.
        if ((tempTableIndex != thisTableIndex) || (thisVRIisTable == null && tempVRIisTable != null) || (tempVRIisTable != null && thisVRIisTable != null && ((tempVRIisTable.stateFlag != thisVRIisTable.stateFlag) || (tempVRIisTable.runningFlag != thisVRIisTable.runningFlag))))
            sendVRICommand = true;
        else if ((tempTableIndex == thisTableIndex) && tempVRIisTable != null && (tempVRIisTable.stateFlag == false) && (tempVRIisTable.runningFlag == false)  && (thisVRIisTable.stateFlag || thisVRIisTable.runningFlag))
            sendVRICommand = true;
        else
            sendVRICommand = false;

        // Both flags set send then enable, only state sends, only running enables; anything else
        // disables, named after the working table.
        if (sendVRICommand) {
            HashMap<String, Object> thisDictionary = new HashMap<String, Object>();
            if (tempVRIisTable != null && tempVRIisTable.stateFlag == true && tempVRIisTable.runningFlag == true){
                thisDictionary.put("commandType", RenraRenApplication.pendingCommandType.PC_VRI_IS_SEND_THEN_ENABLE);
                thisDictionary.put("tableName", tempVRIisTable.name);
                thisDictionary.put("tableIndex", tempVRIisTable.index);

            } else if (tempVRIisTable != null && tempVRIisTable.stateFlag == true){
                thisDictionary.put("commandType", RenraRenApplication.pendingCommandType.PC_VRI_IS_SEND);
                thisDictionary.put("tableName", tempVRIisTable.name);
                thisDictionary.put("tableIndex", tempVRIisTable.index);
            } else if (tempVRIisTable != null && tempVRIisTable.runningFlag == true){
                thisDictionary.put("commandType", RenraRenApplication.pendingCommandType.PC_VRI_IS_ENABLE);
                thisDictionary.put("tableName", tempVRIisTable.name);
                thisDictionary.put("tableIndex", tempVRIisTable.index);
            } else{
                thisDictionary.put("commandType", RenraRenApplication.pendingCommandType.PC_VRI_IS_DISABLE);
                thisDictionary.put("tableName", tempTable.name);
                thisDictionary.put("tableIndex", tempTable.index);

            }
            sendVRICommandsServerCall(thisDictionary);
        }

        // Delete commands are sent separately from the comparison above, one call per marked
        // table, and each call replaces the saved command map.
        boolean okToSend = true;
        for (int i = 0; i < tempUnit.speedTables.length; i++) {
            PivotTable eachTable = tempUnit.speedTables[i];
            if (eachTable.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)
                continue;

            ZoneVRITable eachVRIisTable = (ZoneVRITable)eachTable;

            if (eachVRIisTable.deleteFlag){

                if (okToSend)
                    okToSend = false;
                HashMap<String, Object> thisDictionary = new HashMap<String, Object>();

                thisDictionary.put("commandType", RenraRenApplication.pendingCommandType.PC_VRI_IS_DELETE);
                thisDictionary.put("tableName", eachVRIisTable.name);
                thisDictionary.put("tableIndex", eachVRIisTable.index);

                sendVRICommandsServerCall(thisDictionary);

            }
        }
    }
    /**
     * Turns a command map into key=value strings, shows the sending bar and runs the send task for
     * the working copy on a new thread; the reply arrives through commandResponseReceiver.
     */
    public void sendVRICommandsServerCall(HashMap<String, Object> thisDictionary) {

        isSendVRICommandsServerCall = true;
        isCommandResponseReceiver = false;
        isTableListActivityHandler = false;
        // Kept so a restore can send the same command again.
        this.thisDictionary = thisDictionary;
        ArrayList<String> vriCommands = new ArrayList<String>();

        RenraRenApplication.pendingCommandType commandType = (RenraRenApplication.pendingCommandType)thisDictionary.get("commandType");
        int thisTableIndex = 0;
        // Every kind except disable needs an Integer under tableIndex.
        switch (commandType){
            // Disable sends only the VRI switch key set to 0.
            case PC_VRI_IS_DISABLE:
                vriCommands.add(getString(R.string.kPCVRIIS)+"=0");
                messageText =  getString(R.string.sending_command_ellipsis);
                updatingTableListDatamessageText =  getString(R.string.checking_data_title);
                senddisabledeletecommoncompletedmessageText =  getString(R.string.command_sent_title);
                break;
            case PC_VRI_IS_DELETE:
                thisTableIndex = (Integer)thisDictionary.get("tableIndex");
                vriCommands.add(getString(R.string.kPCVRIISDelete)+"="+thisTableIndex);
                messageText =  getString(R.string.delete_prescription_status_title);
                updatingTableListDatamessageText =  getString(R.string.checking_data_title);
                senddisabledeletecommoncompletedmessageText =  getString(R.string.deleted_prescription_status_title);
                break;
            case PC_VRI_IS_SEND:
                thisTableIndex = (Integer)thisDictionary.get("tableIndex");
                vriCommands.add(getString(R.string.kPCVRIISTable)+"="+thisTableIndex);
                messageText =  getString(R.string.sending_command_ellipsis);
                updatingTableListDatamessageText =  getString(R.string.checking_data_title);
                senddisabledeletecommoncompletedmessageText =  getString(R.string.command_sent_title);
                break;
            case PC_VRI_IS_ENABLE:
                vriCommands.add(getString(R.string.kPCVRIIS)+"=1");
                thisTableIndex = (Integer)thisDictionary.get("tableIndex");
                vriCommands.add(getString(R.string.kPCVRIISEnable)+"="+thisTableIndex);
                messageText =  getString(R.string.sending_command_ellipsis);
                updatingTableListDatamessageText =  getString(R.string.checking_data_title);
                senddisabledeletecommoncompletedmessageText =  getString(R.string.command_sent_title);
                break;
            // Send then enable sends the table, turns VRI on, then enables the table; for index 3
            // the values are 3, 1 and 3 in that order.
            case PC_VRI_IS_SEND_THEN_ENABLE:
                thisTableIndex = (Integer)thisDictionary.get("tableIndex");
                vriCommands.add(getString(R.string.kPCVRIISTable)+"="+thisTableIndex);
                vriCommands.add(getString(R.string.kPCVRIIS)+"=1");
                vriCommands.add(getString(R.string.kPCVRIISEnable)+"="+thisTableIndex);
                messageText =  getString(R.string.sending_command_ellipsis);
                updatingTableListDatamessageText =  getString(R.string.checking_data_title);
                senddisabledeletecommoncompletedmessageText =  getString(R.string.command_sent_title);
                break;
        }
        // The bar uses the text picked above.
        loadingBarView.setViewModel(messageText, false, true, false, -1, R.color.agsense_light_green);
        loadingBarView.show();
        // Both units are flagged to look for a new reading after the command.
        thisUnit.checkForNewReading = true;
        tempUnit.checkForNewReading = true;

        Thread thread = new Thread(new RenraRenApplication.SendPendingCommandsTask(tempUnit, vriCommands));
        thread.start();
    }


    /**
     * Smaller screen side in dp: pixels divided by density for each side, then the minimum; for
     * example 1200 by 1920 at density 2 gives 600 dp, which is not locked to portrait.
     */
    public float getSmallestWidthDp(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float scaleFactor = metrics.density;
        float widthDp = widthPixels / scaleFactor;
        float heightDp = heightPixels / scaleFactor;
        float smallestWidth = Math.min(widthDp, heightDp);
        return smallestWidth;
    }

    /**
     * Logs a button_click analytics event with the screen title, unit serial and type, event name,
     * program name, action parameters, lateral type and widget type.
     */
    public void trackDeviceInteractionsParams(String eventName,int programNumber,ArrayList<String> actionParams) {
        String screentitle;
        if (tableListAdapter.thisTableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS){
            screentitle = "Programs_Detail_View_Click_Events";
        }else {
            screentitle = "Table_Editor_Actions";
        }
        String serialNumber = thisUnit.serial;
        String deviceName = thisUnit.unitType.toString();
        String programName;
        // Program number -1 means no program, so the name is left empty; otherwise it reads
        // "Program N".
        if (programNumber != -1){
            programName = "Program " + programNumber;
        }else {
            programName = "";
        }
        String lateralType = thisUnit.getLateralType();
        FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getProgramDeviceInteractionsParams(screentitle,serialNumber,deviceName , eventName,programName,actionParams , lateralType ,FirebaseAnalyticsManager.getWidgetType(tableListAdapter.thisTableType)));
    }


}
