/*
 * Shows a compact map label for one field unit by inflating a single layout that holds three
 * alternative groups: pivot readings, battery/signal/type for serial units, and up to two relay
 * tags. setUnit stores the unit in thisUnit and then calls one of the three set* methods. Each of
 * those methods reads thisUnit, fills its group, and hides the other groups. Pivot-family types go
 * to the pivot group. AquaTrac, CropLink and WeatherTrac types go to the relay group when any
 * relay is enabled or the unit is a crop link, and to the serial group otherwise.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AquaTrac;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class MapUnitLabelView extends LinearLayout {


    /**
     * Views of the pivot group: alias, angle or distance, speed, rate, pressure and one status
     * icon.
     */
    public LinearLayout pivotLabelLayout;
    public TextView aliasLabel;
    public TextView angleLabel;
    public TextView speedLabel;
    public TextView rateLabel;
    public TextView pressureLabel;
    public ImageView statusIcon;

    /**
     * Views of the serial-unit group: battery and signal images plus a type caption.
     */
    public LinearLayout aquaTracLabelLayout;
    public ImageView batteryIcon;
    public ImageView signalIcon;
    public TextView typeLabel;

    /**
     * Relay group, with two slots that each show one relay's alias on a background colored by its
     * state.
     */
    public LinearLayout relayLabelLayout;
    public TextView relay1Label;
    public TextView relay2Label;

    /**
     * Divider between the two relay slots; it is hidden whenever only one slot is filled.
     */
    public View separatorView;
    /**
     * Null until setUnit runs, so the set* methods must not be called before it.
     */
    public Unit thisUnit;

    public MapUnitLabelView(Context context) {
        super(context);
        initView(context);
    }

    public MapUnitLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors call this. Inflating with this as the root adds the layout's views as
     * children of this LinearLayout, and each lookup is then cached in a field.
     */
    public void initView(Context context) {
        View contentView = View.inflate(context, R.layout.view_map_unit_label,this);
        pivotLabelLayout = contentView.findViewById(R.id.pivot_label_layout);
        aliasLabel = contentView.findViewById(R.id.alias_label);
        angleLabel = contentView.findViewById(R.id.angle_label);
        speedLabel = contentView.findViewById(R.id.speed_label);
        pressureLabel = contentView.findViewById(R.id.pressure_label);
        rateLabel = contentView.findViewById(R.id.rate_label);
        statusIcon = contentView.findViewById(R.id.status_icon);

        aquaTracLabelLayout = contentView.findViewById(R.id.aqua_trac_label_layout);
        batteryIcon = contentView.findViewById(R.id.battery_icon);
        signalIcon = contentView.findViewById(R.id.signal_icon);
        typeLabel = contentView.findViewById(R.id.type_label);

        relayLabelLayout = contentView.findViewById(R.id.relay_label_layout);
        relay1Label = contentView.findViewById(R.id.relay_1_label);
        separatorView = contentView.findViewById(R.id.view6);
        relay2Label = contentView.findViewById(R.id.relay_2_label);
    }

    public void setUnit(Unit theUnit) {
        thisUnit = theUnit;
        // Types not listed fall to default and change nothing, so the groups from any earlier
        // binding stay on screen.
        switch (thisUnit.unitType) {
            case PIVOT_POINT_UNIT_TYPE:
            case FIELD_COMMANDER_UNIT_TYPE:
            case PRECISION_LINK_UNIT_TYPE:
            case TRACKER_SP_UNIT_TYPE:
            case COMMANDER_VP_UNIT_TYPE:
            case ICON_LINK_UNIT_TYPE:
                //show pivot label
                setPivotControllerLabels();
                break;
            case AQUA_TRAC_UNIT_TYPE:
            case CROP_LINK_UNIT_TYPE:
            case WEATHER_TRAC_UNIT_TYPE:
                // A crop link always takes the relay path. If it has no enabled relays,
                // setRelayLabels just hides the relay group and shows only the alias.
                if ((thisUnit.getNumEnabledRelays()>0)||(thisUnit.isCropLink())) {
                    setRelayLabels();
                } else {
                    setSerialUnitLabels();
                }
                break;
            default:
                break;
        }
    }

    public void setPivotControllerLabels() {
        // Every pivot-family unit type must be a PivotController instance, or this cast throws
        // ClassCastException.
        PivotController thisPivot = (PivotController) thisUnit;

        aliasLabel.setText(thisPivot.alias);
        String angleString;
        // Circle units show an angle string, and any other lateral value shows the travelled
        // distance instead. For example, 1234.6 is formatted by "#,##0" as "1,235" and then
        // followed by the feet suffix, or by the meter suffix when the unit prefers metric.
        if (thisPivot.lateral == RenraRenApplication.lateralType.CIRCLE) {
            angleString = thisPivot.getPivotAngleString();
        } else {
            double distDouble = thisPivot.getCurrDistance();
            String distSuffix = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisUnit.context);
            DecimalFormat myFormat = new DecimalFormat("#,##0");
            if (thisUnit.shouldDisplayMetricUnits()) {
                distSuffix = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisUnit.context);
            }
            angleString = myFormat.format(distDouble) + " " + distSuffix;
        }

        angleLabel.setText(angleString);
        speedLabel.setText(thisPivot.getSpeedString());
        pressureLabel.setText(thisPivot.getPressureString());
        rateLabel.setText(thisPivot.getRateString());

        // The icon is reset first because this view may be rebound. The wait-pressure check runs
        // last, so its image wins when timed commands are also present.
        statusIcon.setVisibility(View.INVISIBLE);
        if ((thisPivot.timedCommands != null) && (thisPivot.timedCommands.size() > 0)) {
            statusIcon.setImageResource(R.drawable.time_comm_white);
            statusIcon.setVisibility(View.VISIBLE);
        }
        if (thisPivot.wfpFlag) {
            statusIcon.setImageResource(R.drawable.wait_pressure_white);
            statusIcon.setVisibility(View.VISIBLE);
        }

        pivotLabelLayout.setVisibility(View.VISIBLE);
        aquaTracLabelLayout.setVisibility(View.GONE);
        relayLabelLayout.setVisibility(View.GONE);
    }

    public void setRelayLabels() {
        // Clears any status icon left over from an earlier pivot binding.
        statusIcon.setVisibility(View.INVISIBLE);
        aliasLabel.setText(thisUnit.alias);

        if (thisUnit.getNumEnabledRelays()>0) {
            // All relay parts are made visible first, because an earlier binding may have hidden
            // the second slot or the divider.
            relayLabelLayout.setVisibility(View.VISIBLE);
            relay1Label.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
            relay2Label.setVisibility(View.VISIBLE);

            // When relay 1 is enabled it takes the first slot, and relay 2 fills the second slot
            // only if it is also enabled. A state of true gets one fixed color and false gets the
            // other.
            if (!thisUnit.relay1.disabledFlag) {
                relay1Label.setText(thisUnit.relay1.alias);
                if (thisUnit.relay1.state) {
                    relay1Label.setBackgroundColor(Color.parseColor("#529334"));
                } else {
                    relay1Label.setBackgroundColor(Color.parseColor("#ff0000"));
                }
                if (!thisUnit.relay2.disabledFlag) {
                    relay2Label.setText(thisUnit.relay2.alias);
                    if (thisUnit.relay2.state) {
                        relay2Label.setBackgroundColor(Color.parseColor("#529334"));
                    } else {
                        relay2Label.setBackgroundColor(Color.parseColor("#ff0000"));
                    }
                } else {
                    separatorView.setVisibility(View.INVISIBLE);
                    relay2Label.setVisibility(View.INVISIBLE);
                }
            } else if (!thisUnit.relay2.disabledFlag) {
                relay1Label.setText(thisUnit.relay2.alias);
                if (thisUnit.relay2.state) {
                    relay1Label.setBackgroundColor(Color.parseColor("#529334"));
                } else {
                    relay1Label.setBackgroundColor(Color.parseColor("#ff0000"));
                }
                separatorView.setVisibility(View.INVISIBLE);
                relay2Label.setVisibility(View.INVISIBLE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the group's space in the layout.
            relayLabelLayout.setVisibility(View.INVISIBLE);
        }
        pivotLabelLayout.setVisibility(View.GONE);
        aquaTracLabelLayout.setVisibility(View.GONE);
    }

    public void setSerialUnitLabels() {
        statusIcon.setVisibility(View.INVISIBLE);
        aliasLabel.setText(thisUnit.alias);
        // The unit supplies drawable ids that match its current battery voltage and signal
        // strength.
        batteryIcon.setImageResource(thisUnit.getImageForBatteryVoltage());
        signalIcon.setImageResource(thisUnit.getImageForSignalStrength());
        String unitTypeString = thisUnit.unitType.toString();
        // AquaTrac units get a localized pro or lite suffix after the type name, separated by a
        // space.
        if (thisUnit.isAquaTrac()) {
            AquaTrac at = (AquaTrac) thisUnit;
            if (at.isPro()) {
                unitTypeString += " " + thisUnit.context.getString(R.string.pro_title);
            } else {
                unitTypeString += " " + thisUnit.context.getString(R.string.lite_title);
            }
        }
        typeLabel.setText(unitTypeString);

        pivotLabelLayout.setVisibility(View.GONE);
        aquaTracLabelLayout.setVisibility(View.VISIBLE);
        relayLabelLayout.setVisibility(View.GONE);


    }
}
