/*
 * Shows a device's details in a RecyclerView. It inflates its layout, adds a vertical layout
 * manager, a divider and a DeviceInfoArrayAdapter, and on tablets makes the backgrounds white. It
 * logs one analytics event the first time the list's scroll state changes. resetAlarms clears the
 * active alarms of a valley pump controller unit and refreshes the list. The context passed in
 * must be an Activity, because initView casts it.
 */
package net.renraren.wagnetmobile.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvotor.embrace.utilities.EmbraceManager;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.DeviceInfoArrayAdapter;
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;

public class DeviceInfoView extends LinearLayout {
    public RecyclerView infoList;
    public DeviceInfoArrayAdapter infoAdapter;
    public Context mContext;

    public DeviceInfoView(Context context)
    {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        mContext = context;

        // This cast throws ClassCastException for any context that is not an Activity.
        Activity currentActivity = (Activity) context;

        inflate(context, R.layout.view_device_info, this);

        if (currentActivity.getResources().getBoolean(R.bool.isTablet))
        {
            LinearLayout top_layout = (LinearLayout)findViewById(R.id.top_layout);
            top_layout.setBackgroundColor(Color.WHITE);
        }

        infoList = (RecyclerView)findViewById(R.id.device_info_list);

        infoList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // A field of this listener, so the event is logged at most once for each view
            // instance, however often scrolling happens.
            boolean isScrollCaptured = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (!isScrollCaptured)
                {
                    isScrollCaptured = true;

                    //log the event
                    FirebaseAnalyticsManager.logEvent("button_click",
                            FirebaseAnalyticsManager.getDeviceInfoParams(
                                    infoAdapter.getThisUnit().serial,
                                    infoAdapter.getThisUnit().unitType.toString(),
                                    "Scrolled Info view",
                                    "Device Info",
                                    infoAdapter.getThisUnit().getLateralType()));
                }
            }
        });

        if (currentActivity.getResources().getBoolean(R.bool.isTablet))
            infoList.setBackgroundColor(Color.WHITE);

        if (infoAdapter == null) {
            infoAdapter = new DeviceInfoArrayAdapter(currentActivity);

            infoList.setLayoutManager(new LinearLayoutManager(currentActivity));
            // Divider
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(currentActivity, DividerItemDecoration.VERTICAL);
            ((DividerItemDecoration) itemDecoration).setDrawable(getResources().getDrawable(R.drawable.recycler_view_divider, null));
            infoList.addItemDecoration(itemDecoration);
            infoList.setAdapter(infoAdapter);
        }
        else
        {
            infoList.setLayoutManager(new LinearLayoutManager(currentActivity));
            // Divider
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(currentActivity, DividerItemDecoration.VERTICAL);
            ((DividerItemDecoration) itemDecoration).setDrawable(getResources().getDrawable(R.drawable.recycler_view_divider, null));
            infoList.addItemDecoration(itemDecoration);
            infoList.setAdapter(infoAdapter);
        }

        // Forces the first bind after the adapter is attached.
        infoAdapter.notifyDataSetChanged();

        //embrace calls
        EmbraceManager.stopEmbraceTracking("Info");
    }

    public void resetAlarms()
    {
        // Any unit type other than a valley pump controller leaves the data unchanged.
        if (infoAdapter.getThisUnit().unitType == RenraRenApplication.unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
            ValleyPumpController thisUnit = (ValleyPumpController) infoAdapter.getThisUnit();
            // A new empty list replaces the old one instead of clearing it in place.
            thisUnit.activeAlarms = new ArrayList<>();

            // The section numbers are recomputed before notifyDataSetChanged, so the rebind uses
            // sections that no longer count the removed alarms.
            infoAdapter.setSectionNumbers();
            infoAdapter.notifyDataSetChanged();
        }
    }
}
