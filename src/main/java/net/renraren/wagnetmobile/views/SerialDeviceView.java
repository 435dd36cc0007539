/*
 * A device screen for serial units that builds its list adapter and pending command panel from a
 * SerialDeviceAdapter. The adapter is created once per view and reused on later setupAdapter
 * calls, while padding and a refresh are applied on every call.
 */
package net.renraren.wagnetmobile.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import net.renraren.wagnetmobile.adapters.SerialDeviceAdapter;
import net.renraren.wagnetmobile.fragments.DeviceFragment;

public class SerialDeviceView extends DeviceView
{
    public SerialDeviceView(Context context)
    {
        super(context);
    }

    public SerialDeviceView(Context context, AttributeSet attrSet)
    {
        super(context, attrSet);
    }

    public SerialDeviceView(Context context, DeviceFragment parentFragment)
    {
        super(context, parentFragment);
    }

    @Override
    public void initView(Context context)
    {
        super.initView(context);

        // Hides the fragment's device status widget, so deviceFragment must already be set when
        // initView runs.
        deviceFragment.deviceStatusWidgetView.setVisibility(View.GONE);
    }


    @Override
    public void setupAdapter()
    {
        if (deviceAdapter == null)
        {
            // mContext must be an Activity, or this cast throws ClassCastException.
            deviceAdapter = new SerialDeviceAdapter((Activity) mContext, deviceFragment);
            pendingCommandView.initView(mContext, ((SerialDeviceAdapter)deviceAdapter).thisSerialUnit, ((SerialDeviceAdapter)deviceAdapter).tempSerialUnit);

         if (!deviceFragment.showPendingCommandView)
            pendingCommandView.setVisibility(View.INVISIBLE);

            // Shares the pending command panel's adapter with the fragment.
            deviceFragment.pendingCommandAdapter = pendingCommandView.pendingCommandAdapter;
            ((SerialDeviceAdapter)deviceAdapter).createCellBank();
            deviceList.setAdapter(deviceAdapter);
        }
        else
        {
            deviceList.setAdapter(deviceAdapter);
        }

    // Adds 75 dp of empty space below the last list row.
    deviceList.setPadding(0, 0, 0, getDIP(75));
    deviceAdapter.notifyDataSetChanged();
  }

    public int getDIP(int toConvert)
    {
        Resources r = getResources();
        // For example, 75 dp on a screen with density 2.0 gives 150 px; the int cast drops any
        // fraction.
        int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                toConvert,
                r.getDisplayMetrics()
        );

        return px;
    }
}
