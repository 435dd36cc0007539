/*
 * Fills a status widget with the current readings of the unit held in thisUnit. It shows the last
 * reading time, power, direction, position, speed, pressure and rate, plus the states of up to
 * four endguns or relay 2. initView inflates the layout and then calls setLabelsForUnit, which
 * returns at once while thisUnit is null. setLabelsForUnit can be called again whenever thisUnit
 * changes. Its endgun sections run in a fixed order, and each one sets the visibility of views the
 * others also use. So the last section that matches decides what is shown.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.DecimalFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.widget_views.WidgetView;

public class PivotStatusView extends WidgetView
{
    public PivotStatusView(Context context)
    {
        super(context);
    }

    public PivotStatusView(Context context, AttributeSet attrSet)
    {
        super(context, attrSet);
    }

    public void initView(Context context)
    {
        super.initView(context);

        // mContext must be assigned before setLabelsForUnit runs, because that method reads
        // preferences, strings and colors through it.
        mContext = context;
        // Inflating with this view as root attaches the layout's children here, which is what lets
        // the findViewById calls in setLabelsForUnit find them.
        View.inflate(context, R.layout.view_pivot_status, this);
        setLabelsForUnit();

    }

    /**
     * Rewrites every label, color and visibility from thisUnit on each call and keeps nothing
     * between calls, so a second call fully reflects the unit's new values.
     */
    public void setLabelsForUnit()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean bUseMetricUnits = pref.getBoolean("usesMetricUnits", false);
        // With no unit, nothing is touched and the labels keep whatever they showed before.
        if (thisUnit == null)
            return;

        TextView lastReadingLabel = (TextView) findViewById(R.id.last_reading_label);
        // Date and time are formatted in the unit's own time zone rather than the device's, so a
        // reading shows the unit's local clock time.
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        df.setTimeZone(thisUnit.timezone);
        DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
        tf.setTimeZone(thisUnit.timezone);
        // With no reading the label is cleared.
        if (thisUnit.lastReading != null) {
            lastReadingLabel.setText(mContext.getString(R.string.last_reading_title) + ": "
                    + df.format(thisUnit.lastReading) + ", " + tf.format(thisUnit.lastReading));
        } else {
            lastReadingLabel.setText("");
        }

        TextView powerLabel = (TextView) findViewById(R.id.powerLabel);
        powerLabel.setText(thisUnit.power.toString(mContext));

        TextView directionLabel = (TextView) findViewById(R.id.directionLabel);
        directionLabel.setText(thisUnit.getDirectionForDisplay().toString(mContext));

        TextView angleLabel = (TextView) findViewById(R.id.angleLabel);
        // Circle units show their pivot angle in this label; every other lateral type shows the
        // current distance instead.
        if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE)
        {
            angleLabel.setText(thisUnit.getPivotAngleString());
        }
        else
        {
            double distance = thisUnit.getCurrDistance();
            String linearUnits = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext);
            // The pattern rounds to a whole number with thousands grouping, so a distance of
            // 1234.6 shows as 1,235, then a space and the unit name.
            DecimalFormat df_spd = new DecimalFormat("#,##0");
            // Meters are chosen only by the unit's own shouldDisplayMetricUnits; otherwise the
            // feet name set above stays.
            if (thisUnit.shouldDisplayMetricUnits())
            {
                linearUnits = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext);
            }
            angleLabel.setText(df_spd.format(distance) + " " + linearUnits);
        }

        TextView speedLabel = (TextView) findViewById(R.id.speedLabel);
        speedLabel.setText(thisUnit.getSpeedString());

        TextView pressureLabel = (TextView) findViewById(R.id.pressureLabel);
        pressureLabel.setText(thisUnit.getPressureString());

        TextView rateLabel = (TextView) findViewById(R.id.rateLabel);
        rateLabel.setText(thisUnit.getRateString());


        TextView endgun1StateLabel = (TextView) findViewById(R.id.endgun1StateLabel);
        TextView endgun1TitleLabel = (TextView) findViewById(R.id.endgun1TitleLabel);
        ImageView headingImage = (ImageView) findViewById(R.id.statusImage);
        // With either endgun flag, the first slot shows the endgun 1 state and hides the heading
        // image; without either flag, the slot shows the signal strength image instead.
        if (thisUnit.hasEndgunControl || thisUnit.hasEndgunDisplay)
        {
            if (thisUnit.endgunState)
            {
                endgun1StateLabel.setText(mContext.getString(R.string.on).toUpperCase());
                // On is shown in dark green and off in red, the same coloring every endgun and
                // relay state below uses.
                endgun1StateLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_green));
            }
            else
            {
                endgun1StateLabel.setText(mContext.getString(R.string.off).toUpperCase());
                endgun1StateLabel.setTextColor(Color.RED);
            }
            String endgunTitle = mContext.getResources().getString(R.string.endgun_title);
            // Titles longer than six characters are swapped for the short abbreviation plus "1" to
            // fit the slot; a seven-character title, for example, becomes the abbreviation
            // followed by 1.
            if(endgunTitle.length() > 6){
                endgunTitle = mContext.getResources().getString(R.string.endgun_short_abbreviation)+"1";
            }
            endgun1TitleLabel.setText(endgunTitle);
            endgun1StateLabel.setVisibility(VISIBLE);
            endgun1TitleLabel.setVisibility(VISIBLE);
            headingImage.setVisibility(GONE);
        }
        else
        {
            headingImage.setImageResource(thisUnit.getImageForSignalStrength());
            endgun1StateLabel.setVisibility(GONE);
            endgun1TitleLabel.setVisibility(GONE);
            headingImage.setVisibility(VISIBLE);
        }

        DecimalFormat df_2 = new DecimalFormat("0.##");
        TextView endgun2StateLabel = (TextView) findViewById(R.id.endgun2StateLabel);
        TextView endgun2TitleLabel = (TextView) findViewById(R.id.endgun2TitleLabel);
        TextView rateValueTextView = (TextView) findViewById(R.id.trackerBatteryLabel);
        ImageView rateImageView = (ImageView) findViewById(R.id.batteryImage);
        // The second slot shows, in order of choice: relay 2 for a field commander unit whose
        // relay 2 is enabled and of type other or pump; otherwise endgun 2; and, with no endgun 2
        // control, panel voltage or a battery image.
        if (thisUnit.hasEndgun2Control) {
            if(thisUnit.isFieldCommander() && !thisUnit.relay2.disabledFlag &&
                    (thisUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER ||
                            thisUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP)){
                if (thisUnit.relay2.state) {
                    endgun2StateLabel.setText(mContext.getString(R.string.on).toUpperCase());
                    endgun2StateLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_green));
                } else {
                    endgun2StateLabel.setText(mContext.getString(R.string.off).toUpperCase());
                    endgun2StateLabel.setTextColor(Color.RED);
                }
                // The relay alias is shown as is, with no length limit, unlike the endgun titles.
                endgun2TitleLabel.setText(thisUnit.relay2.alias);
                endgun2StateLabel.setVisibility(VISIBLE);
                endgun2TitleLabel.setVisibility(VISIBLE);
                rateImageView.setVisibility(GONE);
                rateValueTextView.setVisibility(GONE);
            }else{
                if (thisUnit.endgun2State) {
                    endgun2StateLabel.setText(mContext.getString(R.string.on).toUpperCase());
                    endgun2StateLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_green));
                } else {
                    endgun2StateLabel.setText(mContext.getResources().getString(R.string.off).toUpperCase());
                    endgun2StateLabel.setTextColor(Color.RED);
                }
                String endgunTitle = mContext.getResources().getString(R.string.endgun_2_title);
                // The endgun 2 title may be up to eight characters, two more than the endgun 1
                // title.
                if(endgunTitle.length() > 8){
                    endgunTitle = mContext.getResources().getString(R.string.endgun_short_abbreviation)+"2";
                }
                endgun2TitleLabel.setText(endgunTitle);
                endgun2StateLabel.setVisibility(VISIBLE);
                endgun2TitleLabel.setVisibility(VISIBLE);
                rateImageView.setVisibility(GONE);
                rateValueTextView.setVisibility(GONE);
            }
        } else {
            if(thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                // The cast requires every unit of these three kinds to be a TrackerSP instance;
                // any other class reaching here throws ClassCastException.
                TrackerSP trackerSP = (TrackerSP) thisUnit;
                rateValueTextView.setVisibility(VISIBLE);
                rateImageView.setVisibility(GONE);
                // The int cast truncates, so a panel voltage of 12.9 shows as 12 with the volt
                // unit name appended directly, with no space.
                rateValueTextView.setText(String.valueOf((int) trackerSP.panelVoltage) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(mContext));
            } else {
                rateValueTextView.setVisibility(GONE);
                rateImageView.setVisibility(VISIBLE);
                rateImageView.setImageResource(thisUnit.getImageForBatteryVoltage());
            }
            endgun2StateLabel.setVisibility(GONE);
            endgun2TitleLabel.setVisibility(GONE);

        }

        TextView multipleEndgun1Label = (TextView) findViewById(R.id.multipleEndgun1Label);
        TextView multipleEndgun2Label = (TextView) findViewById(R.id.multipleEndgun2Label);
        TextView multipleEndgun3Label = (TextView) findViewById(R.id.multipleEndgun3Label);
        TextView multipleEndgun4Label = (TextView) findViewById(R.id.multipleEndgun4Label);
        // All four compact labels start hidden, so a unit without endgun 3 or 4 shows none of
        // them, even if an earlier call had shown them.
        multipleEndgun1Label.setVisibility(GONE);
        multipleEndgun2Label.setVisibility(GONE);
        multipleEndgun3Label.setVisibility(GONE);
        multipleEndgun4Label.setVisibility(GONE);

        // With endgun 3 or 4 control, a compact row replaces both slots: endgun 1 and 2 are always
        // shown, and 3 and 4 only when their own control flag is set. This block must stay last,
        // because it hides views that the sections above may have made visible.
        if (thisUnit.hasEndgun3Control || thisUnit.hasEndgun4Control) {
            multipleEndgun1Label.setText(mContext.getString(R.string.endgun_short_abbreviation) + "1");
            if (thisUnit.endgunState) {
                multipleEndgun1Label.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_green));
            } else {
                multipleEndgun1Label.setTextColor(Color.RED);
            }
            multipleEndgun1Label.setVisibility(VISIBLE);

            multipleEndgun2Label.setText(mContext.getString(R.string.endgun_short_abbreviation) + "2");
            if (thisUnit.endgun2State) {
                multipleEndgun2Label.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_green));
            } else {
                multipleEndgun2Label.setTextColor(Color.RED);
            }
            multipleEndgun2Label.setVisibility(VISIBLE);

            multipleEndgun3Label.setText(mContext.getString(R.string.endgun_short_abbreviation) + "3");
            if (thisUnit.endgun3State) {
                multipleEndgun3Label.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_green));
            } else {
                multipleEndgun3Label.setTextColor(Color.RED);
            }
            if (!thisUnit.hasEndgun3Control) {
                multipleEndgun3Label.setVisibility(GONE);
            } else {
                multipleEndgun3Label.setVisibility(VISIBLE);
            }

            multipleEndgun4Label.setText(mContext.getString(R.string.endgun_short_abbreviation) + "4");
            if (thisUnit.endgun4State) {
                multipleEndgun4Label.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_green));
            } else {
                multipleEndgun4Label.setTextColor(Color.RED);
            }
            if (!thisUnit.hasEndgun4Control) {
                multipleEndgun4Label.setVisibility(GONE);
            } else {
                multipleEndgun4Label.setVisibility(VISIBLE);
            }

            // These calls override every visibility the first-slot and second-slot sections chose
            // above.
            endgun1StateLabel.setVisibility(GONE);
            endgun1TitleLabel.setVisibility(GONE);
            headingImage.setVisibility(GONE);

            endgun2StateLabel.setVisibility(GONE);
            endgun2TitleLabel.setVisibility(GONE);
            rateImageView.setVisibility(GONE);
            rateValueTextView.setVisibility(GONE);
        }
    }
}
