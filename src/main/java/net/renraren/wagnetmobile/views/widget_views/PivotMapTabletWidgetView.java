/*
 * Tablet form of the pivot map widget, with an added pivot status panel. initView inflates the
 * tablet layout, then binds the status view and the map, alert, start/stop and weather views
 * inherited from PivotMapWidgetView. It then calls setupView. setupView hides the weather row,
 * fills alerts and labels through the inherited helpers, and passes the unit data to the status
 * view.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.views.PivotStatusView;

public class PivotMapTabletWidgetView extends PivotMapWidgetView {
    /**
     * Receives thisUnit, tempUnit and the pending command adapter on every setupView call.
     */
    public PivotStatusView pivotStatusView;

    public PivotMapTabletWidgetView(Context context) {
        super(context);
    }

    public PivotMapTabletWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initView(Context context) {
        // Replaces the parent's initView entirely, without calling super.initView, so the
        // inherited view fields are bound here from the tablet layout instead.
        layoutResourceID = R.layout.view_pivot_map_tablet_widget2;
        if (layoutResourceID != -1) {
            View view = View.inflate(context, layoutResourceID, this);
            this.mapView = (MapView) view.findViewById(R.id.pivot_map);
            this.alertLabel = (TextView) view.findViewById(R.id.alert_label);
            this.alertImage = (ImageView) view.findViewById(R.id.alert_image);
            this.startLabel =  (TextView) view.findViewById(R.id.start_label);
            this.startTimeLabel = (TextView) view.findViewById(R.id.start_time_label);
            this.stopLabel = (TextView) view.findViewById(R.id.stop_label);
            this.stopTimeLabel = (TextView) view.findViewById(R.id.stop_time_label);
            this.weatherLayout = (LinearLayout)view.findViewById(R.id.weather_layout);
            this.currentTempLabel = (TextView)view.findViewById(R.id.current_temp_label);
            this.precipChanceLabel = (TextView)view.findViewById(R.id.precip_chance_label);
            this.highLowTempLabel = (TextView)view.findViewById(R.id.high_low_temp_label);
            this.windDirectionIcon = (ImageView)view.findViewById(R.id.wind_direction_icon);
            this.windSpeedLabel = (TextView)view.findViewById(R.id.wind_speed_label);
            this.pivotStatusView = (PivotStatusView)view.findViewById(R.id.pivot_status_view);
            setupView();
        }
    }

    @Override
    public void setupView() {
        // This widget always hides the weather row, whatever weather data is present.
        this.weatherLayout.setVisibility(GONE);
        setAlerts();
        setLabels();
        this.pivotStatusView.setUnitandTempUnit(thisUnit, tempUnit, pendingCommandAdapter);
    }
}
