package net.renraren.wagnetmobile.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.torvotor.valley365.activities.BaseActivity;
import com.torvotor.valley365.activities.DeviceActivity;

import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.fragments.DeviceFragment;
import net.renraren.wagnetmobile.fragments.UnitListFragment;
import net.renraren.wagnetmobile.views.LoadingBarView;

/**
 * The farm overview of the older screens: the unit list and map (UnitListFragment) with the filter,
 * map settings, group options and load control screens it opens. Choosing a unit refreshes it and
 * opens the device screen; on tablets the device fragment beside the list shows it instead.
 */
public class GlanceActivity extends BaseActivity {

    /** Whether the unit list is narrowed by a search; its text is mSearchStr. */
    public enum SearchState {
        NONE,
        SEARCHING
    }

    public SearchState mSearchState = SearchState.NONE;
    public String mSearchStr = "";

    public ArrayList<UnitGroup> userGroups = new ArrayList<UnitGroup>();
    public ArrayList<UnitGroup> displayedUserGroups = new ArrayList<UnitGroup>();
    public RenraRenApplication.FilterOption selectedFilter = RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES;

    /** Map state kept while the list is away: currentSegment, cameraPosition, currentZoomLevel, selectedGroups. */
    public HashMap<String, Object> mapViewProperties = new HashMap<String, Object>();

    public UnitListFragment unitListFragment;
    public DeviceFragment deviceFragment;
    public LoadingBarView loadingBarView;

    /** Scroll state of the device view and of the unit list. */
    public int deviceViewVisiblePosition = -1;
    public int listViewVisiblePosition = -1;
    public int listViewTop = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenraRenApplication app = (RenraRenApplication) getApplication();
        userGroups = app.userGroups;
        displayedUserGroups = app.userGroups;
        setContentView(R.layout.activity_glance);
        loadingBarView = findViewById(R.id.loadingBarView1);
        loadingBarView.dismissImmediately();
        deviceFragment = (DeviceFragment) getSupportFragmentManager().findFragmentById(R.id.device_fragment);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.farm_title));
        }
    }

    /**
     * Refreshes the current unit and shows it: in the device fragment beside the list when there is
     * one, otherwise on the device screen.
     */
    public void executeUnitRequests() {
        RenraRenApplication app = (RenraRenApplication) getApplication();
        if (app.getCurrentUnit() == null) {
            return;
        }
        new Thread(app.new PerformUnitRefreshTask(app.getCurrentUnit())).start();
        if (deviceFragment != null) {
            deviceFragment.updateUnit();
        } else {
            startActivity(new Intent(this, DeviceActivity.class));
        }
    }

    public void presentFilterOptionsActivity() {
        Intent intent = new Intent(this, FilterOptionsActivity.class);
        intent.putExtra("selectedFilter", selectedFilter);
        intent.putStringArrayListExtra("selectedGroups", new ArrayList<String>());
        startActivityForResult(intent, 1);
    }

    public void presentMapSettingsActivity() {
        Intent intent = new Intent(this, MapSettingsActivity.class);
        intent.putExtra("shouldShowRainSection", true);
        startActivityForResult(intent, 2);
    }

    public void presentGroupOptionsActivity(int groupIndex) {
        Intent intent = new Intent(this, GroupOptionsActivity.class);
        intent.putExtra("groupIndexSelection", groupIndex);
        startActivity(intent);
    }

    public void presentLoadControlActivity() {
        startActivityForResult(new Intent(this, LoadControlActivity.class), 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            RenraRenApplication.FilterOption filter = (RenraRenApplication.FilterOption) data.getSerializableExtra("selectedFilter");
            if (filter != null) {
                selectedFilter = filter;
            }
        }
        if (unitListFragment != null && unitListFragment.isAdded()) {
            unitListFragment.onResume();
        }
    }

    public void showUnitUnavailableAlert() {
        showAlert(getString(R.string.unit_unavailable_title), getString(R.string.unit_unavailable_message));
    }

    public void showOwnerLockedAlert() {
        showAlert(getString(R.string.owner_locked_title), getString(R.string.owner_locked_message));
    }

    private void showAlert(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);
        alert.setIcon(R.drawable.yellow_alert);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> { });
        alert.create().show();
    }
}
