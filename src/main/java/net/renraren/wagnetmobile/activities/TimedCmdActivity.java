/*
 * Sets up timed commands for either the current unit or a unit group picked by index, choosing the
 * mode from the launching intent's extras. Commands are shown in one RecyclerView, or in two panes
 * when the layout has a second list. onCreate decides which sections each adapter shows by setting
 * its section index fields, where -1 leaves a section out. Replies to sent commands arrive as a
 * local broadcast while the screen is started. Group mode hands each reply to the first adapter,
 * while unit mode counts down cmdsAwaitingResponse and shows a dialog for each failure and for the
 * success that reaches zero.
 */
package net.renraren.wagnetmobile.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.GroupTimedCommandAdapter;
import net.renraren.wagnetmobile.adapters.TimedCommandAdapter;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class TimedCmdActivity extends AppCompatActivity {

    //member variables

    public RecyclerView timedCommandList;
    public TimedCommandAdapter timedCommandAdapter;

    //second pane for tablets
    public RecyclerView timedCommandList2;
    public TimedCommandAdapter timedCommandAdapter2;

    public MenuItem sendItem;
    public Unit thisUnit;

    //group command variables
    public boolean groupCommandSetup; //to determine if we're setting a group command.  If false, then it's a normal unit command
    public UnitGroup thisUnitGroup;

    public int cmdsAwaitingResponse; //for determining when all the commands have returned a response.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets keep whatever orientation the device has.
        if(!getResources().getBoolean(R.bool.isTablet)){
            //lock to portrait on phones.
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Without extras, or without these keys, the screen runs in unit mode and the group index
        // stays -1.
        Bundle extras = this.getIntent().getExtras();
        int groupIndexSelection = -1;
        groupCommandSetup = false; //assume false
        if (extras != null) {
            groupCommandSetup = extras.getBoolean("groupCommandSetup", false);  //grab whether we're setting up a group command or a unit command
            groupIndexSelection = extras.getInt("groupIndexSelection", -1);     //grab the group selection.
        }

        //setup action bar
        ActionBar actionBar = getSupportActionBar();
        if(groupCommandSetup){
            actionBar.setTitle(getString(R.string.group_commands_title_new));
        }
        else {
            actionBar.setTitle(getString(R.string.group_commands_title_new));
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);


        setContentView(R.layout.activity_timed_cmd_2);


        RenraRenApplication renraRenApplication = (RenraRenApplication) getApplication();

        //for group commands, get a reference to the selected unit group
        if(groupCommandSetup) {

            //this is the group command setup
            thisUnitGroup = renraRenApplication.getGroupWithIndex(groupIndexSelection);
            // The group must exist at the passed index. thisUnit is never assigned in group mode,
            // so the adapters later receive a null unit through setUnit.
            actionBar.setSubtitle(HtmlCompat.fromHtml("<font color=\"#ffffff\">" + thisUnitGroup.name + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        else {

            //get a reference to the current Unit
            thisUnit = renraRenApplication.getCurrentUnit();

            // A missing current unit only skips the subtitle; the adapters are still set up, with
            // a null unit.
            if (thisUnit != null) {

                actionBar.setSubtitle(HtmlCompat.fromHtml("<font color=\"#ffffff\">" + thisUnit.alias + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
        }

        //now setup the recyclerview.
        timedCommandList = (RecyclerView) findViewById(R.id.timed_cmd_recyclerView);
        // GroupTimedCommandAdapter is held as a TimedCommandAdapter, and the casts in
        // notifyDataSetChanged and the receiver rely on group mode creating both adapters as that
        // type.
        if(timedCommandAdapter == null) {
            if(groupCommandSetup) {
                this.timedCommandAdapter = new GroupTimedCommandAdapter(this, thisUnitGroup);
            } else {
                this.timedCommandAdapter = new TimedCommandAdapter(this);
            }
        }
        timedCommandList.setAdapter(timedCommandAdapter);


        //the second column only exists in the two-column layout
        timedCommandList2 = (RecyclerView) findViewById(R.id.timed_cmd_recyclerView2);
        if(timedCommandList2 != null) {
                if(timedCommandAdapter2 == null) {
                    if(groupCommandSetup) {
                        this.timedCommandAdapter2 = new GroupTimedCommandAdapter(this, thisUnitGroup);
                    } else {
                        this.timedCommandAdapter2 = new TimedCommandAdapter(this);
                    }
                }
            timedCommandList2.setAdapter(timedCommandAdapter2);
        }

        // Both branches end up with white lists; the second list is only present in the two-pane
        // layout.
        if(getResources().getBoolean(R.bool.isTablet)) {
            timedCommandList.setBackgroundColor(Color.WHITE);
            if(timedCommandList2 != null) {
                timedCommandList2.setBackgroundColor(Color.WHITE);
            }
        }
        else{
            timedCommandList.setBackgroundColor(Color.WHITE);
        }

        // Each section field gives that section's position in its adapter, -1 hides the section,
        // and numSections counts the shown ones. For example, a unit on two panes shows setup
        // alone on the left (setup 0, one section) and one-time then recurring on the right (0 and
        // 1, two sections). On one pane the same unit gets one-time 0, recurring 1 and setup 2, in
        // three sections.
        if(timedCommandList2 != null) { //we're dealing with a 10" tablet
            if(groupCommandSetup) {
                // In group mode the left pane holds only the setup section and the right pane only
                // the summary, which notifyDataSetChanged feeds with the left pane's selections.
                timedCommandAdapter.oneTimeCmdsSection = -1;
                timedCommandAdapter.recurringCmdsSection = -1;
                timedCommandAdapter.setupCmdsSection = 0;
                timedCommandAdapter.summarySection = -1;
                timedCommandAdapter.numSections = 1;

                timedCommandAdapter2.oneTimeCmdsSection = -1;
                timedCommandAdapter2.recurringCmdsSection = -1;
                timedCommandAdapter2.setupCmdsSection = -1;
                timedCommandAdapter2.summarySection = 0;
                timedCommandAdapter2.numSections = 1;
            }
            else {
                timedCommandAdapter.oneTimeCmdsSection = -1;
                timedCommandAdapter.recurringCmdsSection = -1;
                timedCommandAdapter.setupCmdsSection = 0;
                timedCommandAdapter.numSections = 1;

                timedCommandAdapter2.oneTimeCmdsSection = 0;
                timedCommandAdapter2.recurringCmdsSection = 1;
                timedCommandAdapter2.setupCmdsSection = -1;
                timedCommandAdapter2.numSections = 2;

            }
            timedCommandAdapter.setUnit(thisUnit);
            timedCommandAdapter2.setUnit(thisUnit);
        }
        else {
            // A single pane holds every shown section: group mode shows setup then summary, and
            // unit mode shows one-time, recurring, then setup.
            if(groupCommandSetup) {
                timedCommandAdapter.oneTimeCmdsSection = -1;
                timedCommandAdapter.recurringCmdsSection = -1;
                timedCommandAdapter.setupCmdsSection = 0;
                timedCommandAdapter.summarySection = 1;
                timedCommandAdapter.numSections = 2;
            }
            else {
                timedCommandAdapter.oneTimeCmdsSection = 0;
                timedCommandAdapter.recurringCmdsSection = 1;
                timedCommandAdapter.setupCmdsSection = 2;
                timedCommandAdapter.numSections = 3;
            }
            timedCommandAdapter.setUnit(thisUnit);
            cmdsAwaitingResponse = 0;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_timed_commands, menu);
        // The send item is kept in a public field once the menu is inflated, since it only exists
        // after this call.
        sendItem = menu.findItem(R.id.menu_send_item);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();


        // The command receiver is registered only between onStart and onStop, so replies that
        // arrive while the screen is stopped are not handled here.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandResponseReceiver, new IntentFilter(getString(R.string.kCommandBroadcast)));

    }

    public final void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandResponseReceiver);

    }

    public final void onDestroy() {
        super.onDestroy();

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without setting a result, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();


        //delegate up the hierarchy
        return super.onOptionsItemSelected(item);
    }

    /**
     * Notifies both adapters of changes to the unit objects.
     */
    public void notifyDataSetChanged(){
        if(timedCommandAdapter != null) {
            timedCommandAdapter.notifyDataSetChanged(); //for 10" the first pane is setup commands pane
        }
        if(timedCommandAdapter2 != null) {
            // In group mode the selection state is assigned from the left adapter to the right one
            // before it redraws, so the summary pane highlights what was chosen in the setup pane.
            if(groupCommandSetup) {
                //transfer selections over from pane 1 so they can be highlighted in the summary pane
                GroupTimedCommandAdapter group1 = (GroupTimedCommandAdapter) timedCommandAdapter;
                GroupTimedCommandAdapter group2 = (GroupTimedCommandAdapter) timedCommandAdapter2;
                group2.selectedCommandType = group1.selectedCommandType;
                group2.selectedFrequency = group1.selectedFrequency;
                group2.selectedDirection = group1.selectedDirection;
                group2.showCommandStatus = group1.showCommandStatus;
                group2.pendingCommandSerials = group1.pendingCommandSerials;
            }
            timedCommandAdapter2.notifyDataSetChanged();
        }
    }

    /**
     * Sets up the commands again in each adapter and refreshes them.
     */
    public void setupCommands(){
        // The first adapter is created in onCreate in every case, so it is not checked here; the
        // second only exists in the two-pane layout.
        this.timedCommandAdapter.setupCommands();
        this.timedCommandAdapter.notifyDataSetChanged();
        if(this.timedCommandAdapter2 != null) {
            this.timedCommandAdapter2.setupCommands();
            this.timedCommandAdapter2.notifyDataSetChanged();
        }
    }


    //command response handling
    private BroadcastReceiver commandResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {

            // In group mode the whole reply intent goes to the first adapter, which is the setup
            // pane in the two-pane layout, and no dialog is shown here.
            if(groupCommandSetup) {

                GroupTimedCommandAdapter adapter = (GroupTimedCommandAdapter) timedCommandAdapter;
                adapter.commandResponseReceived(i);
            }
            else {

                // The counter drops for every reply, good or not, so each sent command must
                // produce exactly one broadcast for the zero check below to line up.
                cmdsAwaitingResponse--;  //decrement number of responses expected

                // Only the "good" extra counts as success here, and it defaults to false when
                // absent.
                boolean success = i.getBooleanExtra("good", false);

                TimedCmdActivity thisActivity = TimedCmdActivity.this;
                AlertDialog.Builder builder = new AlertDialog.Builder(TimedCmdActivity.this, R.style.agsense_alert_dialog_style);
                builder.setPositiveButton(getString(R.string.ok), (dialogInterface, id) -> {
                });
                String message = "", title = "";

                if (success) {

                    title = getString(R.string.command_sent_title);
                    message = getString(R.string.command_sent_message);

                } else {

                    builder.setIcon(R.drawable.yellow_alert);

                    //Check for specific error messages.
                    title = getString(R.string.command_not_sent_title);

                    // A non-empty "error" extra replaces the generic failure message.
                    String m = i.getStringExtra("error");
                    if (m == null || m.equals("")) {
                        message = getString(R.string.command_not_sent_message);
                    } else {
                        message = m;

                    }
                }

                // Failures always show, but a success shows only when it brings the counter to
                // zero. For example, with the counter at 3 and three good replies, it goes to 2,
                // 1, 0 and only the third shows a dialog. If the second reply fails instead, that
                // failure shows at 1 and the third still shows at 0. A success that takes the
                // counter below zero shows nothing.
                if(!success || cmdsAwaitingResponse == 0) {
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setTitle(title);
                    alertDialog.setMessage(message);
                    alertDialog.show();
                }
            }
        }
    };
}
