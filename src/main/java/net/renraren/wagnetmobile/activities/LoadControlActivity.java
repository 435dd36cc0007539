/*
 * Screen for a unit's load-control settings. onCreate takes the current unit from the application
 * and shows it in an ExpandableListView through LoadControlAdapter, with every group kept
 * expanded. Between onStart and onStop it listens for command-result broadcasts and shows a
 * success or failure dialog. Leaving by Up or Back compares the adapter's tempUnit with its
 * thisUnit. When the unit allows load-control commands, it sends one command key for each
 * differing setting on a background thread. It then stores tempUnit on the application and
 * finishes with RESULT_OK and a commandSent flag.
 */
package net.renraren.wagnetmobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.LoadControlAdapter;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class LoadControlActivity extends AppCompatActivity {

    public ExpandableListView loadControlList;
    public LoadControlAdapter loadControlAdapter;

    public Unit mUnit;

    private BroadcastReceiver commandResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing "good" extra defaults to false, so an incomplete broadcast is shown as a
            // failure.
            boolean good  = intent.getBooleanExtra("good", false);

            AlertDialog.Builder builder = new AlertDialog.Builder(LoadControlActivity.this, R.style.agsense_alert_dialog_style);
            // The OK button only closes the dialog.
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            String title, message;
            if (good){
                title = getString(R.string.command_sent_title);
                message = getString(R.string.command_sent_message);
            } else {
                // The warning icon is added only on the failure path.
                builder.setIcon(R.drawable.yellow_alert);
                title = getString(R.string.command_not_sent_title);
                // Uses the broadcast's "error" text when it is present; a null or empty value
                // falls back to the generic not-sent message.
                message = intent.getStringExtra("error");
                if (message == null || message.equals("")){
                    message = getString(R.string.command_not_sent_message);
                }
            }

            AlertDialog dialog = builder.create();
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.show();
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_control);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.load_control_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);


        // Requires a current unit on the application, because its alias is dereferenced for the
        // subtitle.
        mUnit = ((RenraRenApplication)getApplication()).getCurrentUnit();

        // The font tag makes the subtitle white; the flag 0 passed to fromHtml is HtmlCompat's
        // legacy parsing mode.
        String whiteSubtitle = "<font color=\"#ffffff\">" + mUnit.alias + "</font>";
        actionBar.setSubtitle(HtmlCompat.fromHtml(whiteSubtitle, 0));

        loadControlList = findViewById(R.id.load_control_expandableListView);

        if (loadControlAdapter == null) {
            loadControlAdapter = new LoadControlAdapter(this, mUnit);
        }
        loadControlList.setAdapter(loadControlAdapter);
        loadControlAdapter.setUnit(mUnit);
        loadControlAdapter.notifyDataSetChanged();


        // Runs after the adapter and its unit are set, so the group count reflects this unit.
        for (int i = 0; i < loadControlAdapter.getGroupCount(); i++)
            loadControlList.expandGroup(i);

        // A null indicator hides the expand and collapse arrow on the group headers.
        loadControlList.setGroupIndicator(null);

        // Groups stay expanded; swallow group clicks
        loadControlList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means result dialogs appear only
        // while the screen is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandResponseReceiver, new IntentFilter(getString(R.string.kCommandBroadcast)));
    }

    @Override
    public final void onStop(){
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandResponseReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch (item.getItemId()) {
            case android.R.id.home:
                // Unregisters before sending, so a result broadcast that arrives after finish
                // cannot open a dialog on this closing screen.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(commandResponseReceiver);
                boolean commandSent = checkLoadControlSettings();
                finishWithResult(commandSent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandResponseReceiver);
        boolean commandSent = checkLoadControlSettings();
        finishWithResult(commandSent);
    }

    public boolean checkLoadControlSettings(){

        boolean commandSent = false;

        ArrayList<String> command = new ArrayList<>();

        RenraRenApplication applicationContext = (RenraRenApplication)getApplicationContext();

        // If the unit lacks the load-control command ability, nothing is compared or sent, and the
        // method returns false.
        if (loadControlAdapter.thisUnit.hasAvailableCommandForKey(getString(R.string.kLoadControlCmdAbility), null)){

            // Each setting whose value differs between tempUnit and thisUnit adds its command key.
            if (loadControlAdapter.tempUnit.loadControlRestartEnabled != loadControlAdapter.thisUnit.loadControlRestartEnabled) {
                command.add(getString(R.string.kLoadControlAutoRestart));
                commandSent = true;
            }

            // WFP is checked only when wfpIsEnabled is set and restart is enabled on tempUnit;
            // short-circuiting means the FieldCommander casts run only then. Example: if only the
            // WFP flag changed, the list becomes [RestartWFP, AutoRestart]; if restart changed as
            // well, it becomes [AutoRestart, RestartWFP].
            if (loadControlAdapter.wfpIsEnabled && loadControlAdapter.tempUnit.loadControlRestartEnabled && ((FieldCommander)loadControlAdapter.tempUnit).loadControlWFPFlag != ((FieldCommander)loadControlAdapter.thisUnit).loadControlWFPFlag){
                command.add(getString(R.string.kLoadControlRestartWFP));
                // WFP is always sent together with the auto-restart key, and the contains check
                // stops that key from being added twice.
                if (!command.contains(getString(R.string.kLoadControlAutoRestart)))
                    command.add(getString(R.string.kLoadControlAutoRestart));
                commandSent = true;
            }

            if (loadControlAdapter.tempUnit.ignoreTimedCommands != loadControlAdapter.thisUnit.ignoreTimedCommands){
                command.add(getString(R.string.kLoadControlIgnoreTimedCmds));
                commandSent = true;
            }

            if (loadControlAdapter.tempUnit.loadControlAutoStop != loadControlAdapter.thisUnit.loadControlAutoStop){
                command.add(getString(R.string.kLoadControlAutoStop));
                commandSent = true;
            }

            if (commandSent) {
                // All changed keys go out in one task on a new thread, so the send stays off the
                // UI thread; this method returns without waiting for its outcome.
                RenraRenApplication.SendPendingCommandsTask task = new RenraRenApplication.SendPendingCommandsTask(loadControlAdapter.tempUnit, command);
                new Thread(task).start();
            }
        }

        return commandSent;
    }

    public void finishWithResult(boolean commandSent){

        ((RenraRenApplication)getApplication()).tempUnit = loadControlAdapter.tempUnit;

        Intent returnIntent = new Intent(LoadControlActivity.this, com.torvotor.valley365.activities.TabbedNavigationActivity.class);

        // True whenever at least one command was queued, whatever the outcome of the send.
        returnIntent.putExtra("commandSent", commandSent);

        setResult(Activity.RESULT_OK,returnIntent);

        finish();
    }
}
