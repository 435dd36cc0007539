package net.renraren.wagnetmobile.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.torvotor.valley365.activities.BaseActivity;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.Unit;

/**
 * Hosts SetCenterFragment (R.id.set_center_fragment), the map on which the centre of a pivot is set
 * for the units that do not use NewSetCenterActivity. The fragment sets the result and finishes this
 * screen itself; Up leaves without a result.
 */
public class SetCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_center);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.set_center_title));
            Unit unit = ((RenraRenApplication) getApplicationContext()).getCurrentUnit();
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
