/*
 * Shows the configuration of the application's current unit in an expandable list and sends edited
 * settings back. onCreateView picks the adapter by unit type and loads the unit, two local
 * broadcast receivers registered while the fragment is resumed keep it up to date, and
 * showConfirmConfigDialog pushes the adapter's edited unit on a background thread. thisUnit holds
 * the current unit and tempUnit a copy of it taken on each updateUnit call.
 */
package net.renraren.wagnetmobile.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.MainConfigActivity;
import net.renraren.wagnetmobile.adapters.MainConfigArrayAdapter;
import net.renraren.wagnetmobile.adapters.SerialMainConfigArrayAdapter;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class MainConfigFragment extends Fragment {

    public ExpandableListView configList;
    public Unit thisUnit;
    public Unit tempUnit;
    public MainConfigArrayAdapter configAdapter;
    public boolean didChangeCoords = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_config_older, container, false);
        if(getActivity().getResources().getBoolean(R.bool.isTablet)){
            v.setBackgroundColor(Color.WHITE);
        }
        else{
            v.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_gray_background));
        }

        final RenraRenApplication mApp = (RenraRenApplication)getActivity().getApplicationContext();
        // With no current unit the bare layout is returned and configList and configAdapter stay
        // null, which onResume and the refresh receiver check for.
        if(mApp.getCurrentUnit() == null){
            return v;
        }

        configList = (ExpandableListView) v.findViewById(R.id.main_config_list);
        configList.setGroupIndicator(null);
        // Returning true consumes group clicks, so groups opened by expandGroups cannot be
        // collapsed by tapping.
        configList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });

        // The adapter survives view recreation in this field; only a newly built adapter triggers
        // updateUnit, while a reused one is just reattached to the new list.
        if(configAdapter == null){
            // PivotController units get the base adapter and every other unit the serial one,
            // which the cast in the save dialog relies on.
            if(mApp.getCurrentUnit() instanceof PivotController) {
                configAdapter = new MainConfigArrayAdapter(getActivity());
            }
            else {
                configAdapter = new SerialMainConfigArrayAdapter(getActivity());
            }
            configList.setAdapter(configAdapter);
            updateUnit();
        }
        else{
            configList.setAdapter(configAdapter);
        }

        if(getActivity().getResources().getBoolean(R.bool.isTablet)) {
            configList.setDivider(null);
        }

        return v;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Receivers are registered here and removed in onPause, so broadcasts arriving while the
        // fragment is paused are not seen.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                readingReceiver, new IntentFilter(getString(R.string.kDataRefreshedBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                unitSelectedReceiver, new IntentFilter(getString(R.string.kUpdateUnitBroadcast)));

        if(configAdapter != null){
            configAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(readingReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unitSelectedReceiver);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(readingReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unitSelectedReceiver);
    }

    private BroadcastReceiver readingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(getActivity().getResources().getString(R.string.kDataRefreshedBroadcast))) {
                RenraRenApplication mApp = (RenraRenApplication) getActivity().getApplicationContext();
                Unit u = mApp.getCurrentUnit();
                ActionBar actionBar = ((MainConfigActivity)getActivity()).getSupportActionBar();
                // The title is set on every refresh, but the subtitle and adapter update are
                // skipped when there is no unit or no adapter.
                actionBar.setTitle(MainConfigFragment.this.getString(R.string.kMainConfigSection));
                if (u == null || configAdapter == null) {
                    return;
                }
                // The alias is wrapped in a font tag so the subtitle renders in white.
                actionBar.setSubtitle(HtmlCompat.fromHtml("<font color=\"#ffffff\">" + u.alias + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY));

                // The adapter is refreshed and the application's tempUnit cleared when the unit
                // has a new reading or no refresh is still pending for it; otherwise the broadcast
                // changes only the action bar.
                if (u.hasNewReading == true
                        || mApp.refreshManager.hasPendingRefresh(u) == false) {
                    mApp.tempUnit = null;
                    configAdapter.notifyUnitChanged();
                }
            }
        }
    };

    private BroadcastReceiver unitSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnit();
        }
    };

    /**
     * Requires a current unit and a non-null configAdapter; it is called right after the adapter
     * is built in onCreateView and whenever the unit-selected broadcast arrives.
     */
    public void updateUnit() {
        RenraRenApplication mApp = (RenraRenApplication) getActivity().getApplication();
        thisUnit = mApp.getCurrentUnit();
        tempUnit  = thisUnit.copy();
        configAdapter.notifyUnitChanged();

        expandGroups();
    }

    public void expandGroups(){
        for (int i = 0; i < configAdapter.getGroupCount(); i++){
            configList.expandGroup(i);
        }
    }

    /**
     * Asks for confirmation before sending; choosing no only closes the dialog.
     */
    public void showConfirmConfigDialog(){
        android.app.AlertDialog.Builder confirmLogout =
                new android.app.AlertDialog.Builder(getActivity(), R.style.agsense_alert_dialog_style);
        confirmLogout.setTitle(getActivity().getString(R.string.save_config_title));

        confirmLogout.setMessage(getActivity().getString(R.string.send_config_message, thisUnit.alias));

        confirmLogout.setPositiveButton(getActivity().getString(R.string.yes),
                (dialog, which) -> {
                    if(thisUnit instanceof SerialUnit){
                        SerialMainConfigArrayAdapter serialAdapter = (SerialMainConfigArrayAdapter) configAdapter;

                        // Sensors edited in the serial adapter's lists are written back into the
                        // temporary unit's arrays by input number, which is 1-based: a sensor with
                        // inputNum 1 goes to slot 0.
                        for (int i = 0; i < serialAdapter.analogSensors.size(); i++) {
                            AnalogSensor sensor = serialAdapter.analogSensors.get(i);
                            configAdapter.tempUnit.analogSensors[sensor.inputNum - 1] = sensor;
                        }

                        for (int i = 0; i < serialAdapter.digitalSensors.size(); i++) {
                            DigitalSensor sensor = serialAdapter.digitalSensors.get(i);
                            configAdapter.tempUnit.digitalSensors[sensor.inputNum - 1] = sensor;
                        }
                    }

                    // The flag is set on the adapter's thisUnit before the send starts, and the
                    // send runs on a new thread so the dialog callback on the UI thread does not
                    // block.
                    configAdapter.thisUnit.checkForNewReading = true;
                    RenraRenApplication.SendMainConfigTask configTask = new RenraRenApplication.SendMainConfigTask(configAdapter.tempUnit);
                    Thread configThread = new Thread(configTask);
                    configThread.start();
                });
        confirmLogout.setNegativeButton(getActivity().getString(R.string.no),
                (dialog, which) -> {
                    // Do nothing.
                });
        AlertDialog alertDialog = confirmLogout.create();
        alertDialog.show();
    }
}
