/*
 * Shows a read-only legend screen. onCreate styles the action bar and status bar, builds every row
 * once as a LinearLayout through LegendCell and stores the rows in cellBank. It then hands that
 * list to a code-built ListView through the inner LegendAdapter. Heading rows use the text-only
 * getView overload, and icon rows pair a drawable with a label; the order of the adds is the
 * display order. The adapter serves the prebuilt rows directly and never inflates or rebinds
 * views. The Up button finishes the activity.
 */
package net.renraren.wagnetmobile.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.views.LegendCell;

public class LegendActivity extends AppCompatActivity {

    public static int DAY = 0;
	public static int YEAR = 1;
	public static int IRRIGATED = 2;

	LinearLayout mainLayout;
    ListView legendTable;

	/**
	 * Holds the finished row views, where the list index equals the list position; it is filled
	 * only in onCreate and read by the adapter.
	 */
	ArrayList<LinearLayout> cellBank = new ArrayList<LinearLayout>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


        // Requires a theme that supplies an action bar, because the calls below dereference the
        // result directly.
        ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle(getString(R.string.legend_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The same green is set as the stacked background as well, so any stacked bar matches the
        // main bar.
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.agsense_green)));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.agsense_green)));

        Window window = getWindow();
        // The window must draw system bar backgrounds, and translucent status must be cleared,
        // before setStatusBarColor below has any visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.setStatusBarColor(ContextCompat.getColor(this, R.color.agsense_dark_green));


        // Text-only overload producing a section heading; the headings added here and further down
        // split the list into navigation, device and sensors sections.
        cellBank.add(new LegendCell(getApplicationContext()).getView(getString(R.string.legend_title_navigation)));

        // Icons for the navigation and map controls, each paired with its label string.
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_refresh, getString(R.string.legend_refresh)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.groups, getString(R.string.legend_groups)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_zoom_group, getString(R.string.legend_zoom_group)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_zoom_device, getString(R.string.legend_zoom_device)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_callout_toggle, getString(R.string.legend_callout_toggle)));

        // Configuration entry, followed by the icons for the device, sensors, graph and info tabs.
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_config, getString(R.string.legend_config)));

        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.device_icon_green, getString(R.string.legend_device_tab)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.graph_green, getString(R.string.legend_sensors_tab)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.graph_icon_green, getString(R.string.legend_graph_tab)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.info_icon_green, getString(R.string.legend_info_tab)));

        // Icons for the wait-for-pressure, timed-command and speed-override indicators.
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.wait_pressure, getString(R.string.legend_wait_pressure)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.time_comm, getString(R.string.legend_timed_command)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.speed_override, getString(R.string.speed_override)));

        // Heading for the device section, which lists the state and status icons.
        cellBank.add(new LegendCell(getApplicationContext()).getView(getString(R.string.legend_title_device)));

        // Icons showing the state of a device: running, off, idling, communication, auto reverse,
        // pressure, end gun, aux, signal and battery.
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_running, getString(R.string.legend_running)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_off, getString(R.string.legend_off)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_idling, getString(R.string.legend_idling)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_comm, getString(R.string.legend_comm)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_sis, getString(R.string.legend_sis)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_auto_reverse, getString(R.string.legend_auto_reverse)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_pressure, getString(R.string.legend_device_pressure)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_endgun, getString(R.string.legend_endgun)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_aux, getString(R.string.legend_aux)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.fullsignal, getString(R.string.legend_signal)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.fullbattery, getString(R.string.legend_battery)));

        // Icons for the start, stop and timed-command controls, followed by the markers for a sent
        // command and a failed command.
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_start, getString(R.string.legend_start)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_start_fwd, getString(R.string.legend_start_forward)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_start_rev, getString(R.string.legend_start_reverse)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_stop, getString(R.string.legend_stop)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_timed, getString(R.string.legend_timed_commands_panel)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.btn_check_buttonless_on, getString(R.string.legend_command_sent)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.ic_delete, getString(R.string.legend_command_failed)));

        // Sensors heading, which reuses the sensors screen title string.
        cellBank.add(new LegendCell(getApplicationContext()).getView(getString(R.string.sensors_title)));

        // One icon and label for each sensor type.
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.pressure, getString(R.string.legend_sensor_pressure)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.water_therm, getString(R.string.legend_sensor_humidity)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.leaf, getString(R.string.legend_sensor_leaf)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.solar, getString(R.string.legend_sensor_radiation)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.wind_dir, getString(R.string.legend_sensor_wind_direction)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.therm, getString(R.string.kAnalogThermistor)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.pipe, getString(R.string.legend_sensor_flow)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.wind_speed, getString(R.string.legend_sensor_wind_speed)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.rain_bucket, getString(R.string.legend_sensor_bucket)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.et_gauge, getString(R.string.legend_sensor_et)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.gradient_box, getString(R.string.legend_sensor_soil)));

        // The list is created in code with the application context instead of from a layout file.
        legendTable = new ListView(getApplicationContext());
        legendTable.setBackgroundColor(Color.TRANSPARENT);
        // A null divider and a transparent background let the rows sit flush, with no separators
        // between them.
        legendTable.setDivider(null);
        legendTable.setAdapter(new LegendAdapter());
		// The ListView itself becomes the entire content view.
		setContentView(legendTable);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // Only the Up arrow is handled; it closes the screen, and every item still falls through
        // to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner, non-static class, so it reads the enclosing activity's cellBank directly.
     */
    public class LegendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Equals the number of rows added in onCreate, which is fixed for the life of the
            // activity.
            return cellBank.size();
        }

        @Override
        public Object getItem(int position) {
            return cellBank.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because the rows never move or change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored: each position always returns its own prebuilt row, so the
            // ListView only re-attaches existing views and never rebinds them.
            return cellBank.get(position);
        }
    }
}
