/*
 * Wraps a SoilProbeView and configures it from the application's current unit at construction. It
 * hands the unit to the probe view, picks the measurement type from the unit's probe model, then
 * asks the view to build its layout.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class SoilProbeContainerView extends LinearLayout {

    public Context mContext;

    public SoilProbeView soilProbeView;

    public SoilProbeContainerView(Context context) {
        super(context);
        initView(context);
    }

    public SoilProbeContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View view = inflate(context, R.layout.view_soil_probe_container, this);
        soilProbeView = (SoilProbeView)view.findViewById(R.id.soil_probe_view);
        // The application context must be a RenraRenApplication and its current unit a SerialUnit,
        // or these casts throw. A null unit fails at the soilProbe access below.
        RenraRenApplication currentApp = (RenraRenApplication) mContext.getApplicationContext();
        SerialUnit thisUnit = (SerialUnit) currentApp.getCurrentUnit();
        soilProbeView.setUnit(thisUnit);
        // The two Watermark 200SS models map to the SWT measurement type; any other probe type
        // falls through to VWC.
        if(thisUnit.soilProbe.smType == RenraRenApplication.soilProbeType.SOIL_PROBE_WATERMARK_200SSVA ||
                thisUnit.soilProbe.smType == RenraRenApplication.soilProbeType.SOIL_PROBE_WATERMARK_200SS) {
            soilProbeView.sensorType = RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_SWT;
        } else {
            soilProbeView.sensorType = RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_VWC;
        }
        // Called last so the layout is built with both the unit and the sensor type already set.
        soilProbeView.initLayout(mContext);
    }
}
