package net.renraren.wagnetmobile.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.torvotor.valley365.activities.BaseActivity;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.Unit;

/**
 * Hosts NewSetCenterFragment (R.id.new_set_center_fragment). The fragment sets the result
 * (didChangeCoords, Latitude, Longitude) and finishes this screen itself; this screen only sets
 * the toolbar and leaves on Up without a result.
 */
public class NewSetCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_set_center);

        RenraRenApplication app = (RenraRenApplication) getApplicationContext();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The caller stores what is being set (a pivot centre or the corners) in machineType.
            actionBar.setTitle(app.machineType != null ? app.machineType : getString(R.string.set_center_title));
            Unit unit = app.getCurrentUnit();
            if (unit != null) {
                actionBar.setSubtitle(unit.alias);
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
