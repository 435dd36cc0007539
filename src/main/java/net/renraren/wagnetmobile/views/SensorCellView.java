/*
 * Builds one row or card of a device screen as a LinearLayout, choosing the kind of cell from the
 * constructor's argument list: a load-control link, a timed-command button, a relay row, a
 * last-reading timestamp, a single-sensor card or a titled group of sensors. Every size and margin
 * goes through setParams and getDIP, which turn dp values into pixels. Relay rows hold a
 * RelayButton, which registers with a SerialDeviceAdapter, reports taps to it and redraws itself
 * from the difference between a live relay and a pending copy when updateCurrentImage is called.
 * Sensor cards add one SensorRow per measurement line.
 */
package net.renraren.wagnetmobile.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.TextViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;
import com.torvotor.valley365.activities.DeviceActivity;
import net.renraren.wagnetmobile.adapters.SerialDeviceAdapter;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.Sensor;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;

public class SensorCellView extends LinearLayout{
    /**
     * Side length in dp of the square sensor icon; SensorRow uses half of it, so 24 dp.
     */
    float iconImageSize = 48; //DIP dimension for icons
    /**
     * Field initializers run after the LinearLayout super constructor, so getResources is ready
     * here. These hold pixels, not dp: at density 2.0, 95 dp becomes 190 px. RelayButton also uses
     * them as the crop size of its bitmap.
     */
    int buttonWidth = getDIP(95); //WIDTH for RELAY buttons
    int buttonHeight = getDIP(38); //HEIGHT for RELAY buttons

    //load control
    public SensorCellView(Context context, final Activity thisActivity) {
        // thisActivity must be a DeviceActivity, or the click cast below throws
        // ClassCastException.
        super(thisActivity);
        // The label takes its theme and resources from context, while the cell itself is built on
        // thisActivity.
        TextView loadControlLabel = new TextView(context);
        TextViewCompat.setTextAppearance(loadControlLabel, android.R.style.TextAppearance_Material_Medium);
        loadControlLabel.setTextColor(ContextCompat.getColor(context, R.color.agsense_dark_text_color));
        loadControlLabel.setText(getResources().getString(R.string.load_control_title));
        loadControlLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        loadControlLabel.setTextAlignment(RelativeLayout.TEXT_ALIGNMENT_VIEW_START);
        // All four margins are in dp and setParams converts them, so the label sits 20 dp from the
        // start edge.
        addView(loadControlLabel, setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 20, 8, 8, 8));
        // The listener is on the whole cell, not only the label, so a tap anywhere in it opens the
        // load control screen.
        this.setOnClickListener(new OnClickListener() { //open the load control screen
            @Override
            public void onClick(View v) {
                ((DeviceActivity) thisActivity).presentLoadControlActivity();
            }
        });
    }

    //timed command button
    public SensorCellView(Context context, boolean net) {
        super(context);
        // Stacks a thin divider above a centred send button.
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // An empty LinearLayout that is 1 dp high works as a gray rule, inset 16 dp on each side.
        LinearLayout divider = new LinearLayout(context);
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.widget_background_gray));
        addView(divider, setParams(ViewGroup.LayoutParams.MATCH_PARENT, getDIP(1), 16, 0, 16, 0));
        RoundedFrameLayout button_container = new RoundedFrameLayout(context);
        addView(button_container, setParams(getDIP(280), getDIP(60), 0, 10, 0, 10));
        final ImageButton button = new ImageButton(context); //make the sending button
        button.setBackgroundColor(0xff0092CF);
        Drawable image = ContextCompat.getDrawable(context, R.drawable.time_com_icon);
        button.setImageDrawable(image);
        // The button is given the same 280 x 60 dp size as its container, with no margins, so it
        // fills the container.
        button_container.addView(button, setParams(getDIP(280), getDIP(60), 0, 0, 0, 0));
        // A disabled view does not run its click listener, so the broadcast below is only sent
        // when net is true; the alpha only dims it.
        if ( !net ){ //has command line entry, but not available for execution on this device
            button.setEnabled(false);
            button.setAlpha(0.5f);
        } else{
            button.setEnabled(true);
            button.setAlpha(1.0f);
        }
        button.setOnClickListener(new OnClickListener() { //what to do if the send button is clicked
            @Override
            public void onClick(View v) {
                // The action string comes from a resource, and LocalBroadcastManager only delivers
                // it to receivers registered with the same in-process manager.
                Intent broadcastIntent = new Intent(context.getString(R.string.kTimedCmdSegueRequestBroadcast));
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
            }
        });
    }

    //relay
    public SensorCellView(Context context, Relay relay, final Relay tempRelay, boolean displayTopDivider, final SerialDeviceAdapter adapter) {
        super(context);
        // Builds a vertical stack: an optional top divider, a horizontal row holding the alias and
        // the relay button, then a bottom divider that is always added.
        this.setOrientation(LinearLayout.VERTICAL);
        if ( displayTopDivider ){
            LinearLayout divider = new LinearLayout(context);
            divider.setBackgroundColor(ContextCompat.getColor(context, R.color.widget_background_gray));
            addView(divider, setParams(ViewGroup.LayoutParams.MATCH_PARENT, getDIP(1), 16, 0, 16, 0));
        }
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(contentLayout, setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0));

        final TextView titleLabel = new TextView(context);
        titleLabel.setText(relay.alias);
        TextViewCompat.setTextAppearance(titleLabel, android.R.style.TextAppearance_Medium);
        titleLabel.setTextColor(ContextCompat.getColor(context, R.color.agsense_dark_text_color));
        titleLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleLabel.setTextAlignment(RelativeLayout.TEXT_ALIGNMENT_VIEW_START);
        // MATCH_PARENT height lets the START | CENTER_VERTICAL gravity centre the alias against
        // the taller button, 26 dp from the start edge.
        contentLayout.addView(titleLabel, setParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 26, 0, 0, 0));

        // This RelativeLayout takes the rest of the row's width so the button can be pinned to the
        // end edge with ALIGN_PARENT_END.
        RelativeLayout relativeView = new RelativeLayout(context);
        contentLayout.addView(relativeView, setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0,0,0,0));
        RelayButton relayButton = new RelayButton(context, relay, tempRelay, adapter);
        RelativeLayout.LayoutParams relayButtonlayoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        // Start and end margins are set to the same 6 and 26 dp as left and right, so the button
        // keeps 26 dp from the end edge in both left-to-right and right-to-left layouts.
        relayButtonlayoutParams.setMargins(getDIP(6), getDIP(10), getDIP(26), getDIP(10));
        relayButtonlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        relayButtonlayoutParams.setMarginEnd(getDIP(26));
        relayButtonlayoutParams.setMarginStart(getDIP(6));
        relativeView.addView(relayButton, relayButtonlayoutParams);
        LinearLayout bottomDivider = new LinearLayout(context);
        bottomDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.widget_background_gray));
        addView(bottomDivider, setParams(ViewGroup.LayoutParams.MATCH_PARENT, getDIP(1), 16, 0, 16, 0));

        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    //timestamp
    public SensorCellView(Context context, Date date, TimeZone deviceTimeZone) {
        super(context);
        // Both formatters use the device's time zone rather than the phone's, so the reading shows
        // the device's local clock time.
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
        dateFormatter.setTimeZone(deviceTimeZone);
        DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormatter.setTimeZone(deviceTimeZone);
        // With a null date the label reads the title followed by ": --"; otherwise it reads the
        // title, ": ", the short date, ", " and the short time.
        String dateString = "--";
        if ( date != null ){
            dateString = dateFormatter.format(date) + ", " + timeFormatter.format(date);
        }
        TextView lastReadingLabel = new TextView(context);
        TextViewCompat.setTextAppearance(lastReadingLabel, android.R.style.TextAppearance_Material_Small);
        lastReadingLabel.setTextColor(ContextCompat.getColor(context, R.color.agsense_dark_text_color));
        lastReadingLabel.setGravity(Gravity.CENTER);
        lastReadingLabel.setText(context.getString(R.string.last_reading_title) + ": " + dateString);
        addView(lastReadingLabel, setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8, 8, 8, 8));
    }

    //sensor
    public SensorCellView(Context context, Sensor sensor){
        // Same as the three-argument constructor with dashboardView false, which gives the
        // list-style margins.
        this(context, sensor, false);
    }
    public SensorCellView(Context context, Sensor sensor, boolean dashboardView){
        super(context);
        // The card is a RoundedFrameLayout around a gray vertical column; the column holds a
        // header row (icon and titles) above a readings column.
        final RoundedFrameLayout cellContainerLayout = new RoundedFrameLayout(context);
        // On a dashboard the card fills its parent with no margins; in a list it wraps its content
        // height with 8 dp side and 4 dp top and bottom margins.
        if ( dashboardView ){
            addView(cellContainerLayout, setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0,0,0,0));
        }
        else {
            addView(cellContainerLayout, setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8, 4, 8, 4));
        }
        LinearLayout layoutContainer = new LinearLayout(context);
        layoutContainer.setOrientation(LinearLayout.VERTICAL);
        layoutContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.widget_background_gray));
        cellContainerLayout.addView(layoutContainer, setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0,0,0,0));
        LinearLayout innerContentLayout = new LinearLayout(context);
        innerContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutContainer.addView(innerContentLayout, setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8, 8,8,8));

        LinearLayout readingsLayout = new LinearLayout(context);
        readingsLayout.setOrientation(LinearLayout.VERTICAL);
        layoutContainer.addView(readingsLayout, setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 8, 0, 8, 3));

        // Tank-style analog types get a live graphic instead of a static icon; the generic 4-20 mA
        // type qualifies only when isTankMonitor() returns true.
        boolean isLowHighBar = false;
        if ( sensor instanceof AnalogSensor){
            if (  ((AnalogSensor)sensor).type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR
                    || ((AnalogSensor)sensor).type == RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D
                    || ((AnalogSensor)sensor).type == RenraRenApplication.analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS
                    || ((AnalogSensor)sensor).type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK
                    || (((AnalogSensor)sensor).type == RenraRenApplication.analogSensorType.ANALOG_420_MA  && ( (AnalogSensor)sensor).isTankMonitor() )
            ){
                isLowHighBar = true;
            }

        }
        if ( isLowHighBar ){
            GlanceGraphicView sensorGraphicView = new GlanceGraphicView(context);
            // The graphic's unit comes from the application's current unit, not from the sensor,
            // and the application context must be a RenraRenApplication or this cast throws.
            RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
            sensorGraphicView.thisUnit = app.getCurrentUnit();
            // 48 dp square with an 8 dp end margin, the same size the static icon gets below.
            innerContentLayout.addView(sensorGraphicView, setParams(getDIP((int)iconImageSize), getDIP((int)iconImageSize), 0, 0, 8, 0));
        }
        else {
            final ImageView gridImageView = new ImageView(context);
            gridImageView.setImageResource(sensor.getSensorImageResource());
            innerContentLayout.addView(gridImageView, setParams(getDIP((int) iconImageSize), getDIP((int) iconImageSize), 0, 0, 8, 0));
        }

        ///////////////////
        //TITLES
        //////////////////
        //Verticl Layout
        LinearLayout verticalTitleLayout = new LinearLayout(context);
        verticalTitleLayout.setOrientation(LinearLayout.VERTICAL);
        innerContentLayout.addView(verticalTitleLayout, setParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,0,0,0));

        //Name
        final TextView titleLabel = new TextView(context);
        titleLabel.setText(sensor.alias);
        TextViewCompat.setTextAppearance(titleLabel, android.R.style.TextAppearance_Medium);
        //set bold title
        titleLabel.setTypeface(titleLabel.getTypeface(), Typeface.BOLD);
        titleLabel.setTextColor(ContextCompat.getColor(context, R.color.agsense_dark_text_color));
        verticalTitleLayout.addView(titleLabel, setParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,0,0,0));

        //Summary
        final TextView summaryLabel = new TextView(context);
        // The summary line under the bold alias comes from the sensor's own display string, not
        // from its readings.
        String summaryText =  sensor.getDisplayString(context);

        summaryLabel.setText(summaryText);
        TextViewCompat.setTextAppearance(summaryLabel, android.R.style.TextAppearance_Medium);
        summaryLabel.setTextColor(ContextCompat.getColor(context, R.color.agsense_dark_text_color));
        verticalTitleLayout.addView(summaryLabel, setParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,0,0,0));
        ////////////////////


        ///////////////////////
        //VALUES
        ///////////////////////
        if ( sensor.getMeasurementTypeArray().size() > 1 ){
            for ( int i=0; i<sensor.getMeasurementTypeArray().size(); i++ ){
                String title =  sensor.getMeasurementTypeString(i);
                if ( sensor instanceof DigitalSensor ) {
                    // For the two rain types, index 0 is left out and indexes 1 to 3 get their own
                    // titles. Index 4 is kept only for the tipping bucket. For example, an
                    // icon-link rain sensor with five measurement types shows rows for indexes 1,
                    // 2 and 3. Indexes above 4 keep their default titles.
                    if (((DigitalSensor) sensor).type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET
                            || ((DigitalSensor) sensor).type == RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_RAIN) {
                        if (i == 0) {
                            continue; //handle hourly ourselves
                        }
                        if (i == 1) { //rain today
                            // Built as the literal "24" joined to the localized hour abbreviation.
                            title = "24" + getResources().getString(R.string.hour_abbreviation);
                        } else if (i == 2) { //rain week
                            title = getResources().getString(R.string.week_title);
                        } else if (i == 3) { //rain year
                            title = getResources().getString(R.string.year_title);
                        } else if (i == 4) { //last day
                            // Inside this block the type is one of the two rain types, so anything
                            // other than the tipping bucket here is the icon-link rain sensor.
                            if ( ((DigitalSensor) sensor).type != RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET ){
                                continue; //skip previous day for icon link rain
                            }
                            title = getResources().getString(R.string.previous_day_et_title);
                        }
                    }
                }
                // Value and unit are joined with no separator, so any space must come from the
                // strings the sensor returns.
                String value = sensor.getCurrentValueString(context, i);
                String unit = sensor.getMeasurementUnitString(context, i);

                LinearLayout.LayoutParams layoutParams = setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 5);
                // Uses the SensorRow form without an icon, since the card header already shows
                // one.
                SensorRow sensorRow = new SensorRow(context, title, value + unit);
                readingsLayout.addView(sensorRow, layoutParams);
            }
        } else{
            String value = sensor.getCurrentValueString(context, 0);
            String unit = sensor.getMeasurementUnitString(context, 0);
            String valueUnitString = value + unit;
            final TextView valueLabel = new TextView(context);
            valueLabel.setText(valueUnitString);
            valueLabel.setGravity(Gravity.CENTER);
            TextViewCompat.setTextAppearance(valueLabel, android.R.style.TextAppearance_Large);
            // Black is the default; for a pressure switch the colour is replaced below.
            valueLabel.setTextColor(Color.BLACK);
            readingsLayout.addView(valueLabel, setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8, 0, 8, 8));
            if ( sensor instanceof  AnalogSensor ){
                // A pressure switch shows its non-numeric state instead of a number. The text
                // turns green only when it equals the localized "on" string exactly, case
                // included; any other text is red.
                if ( ((AnalogSensor)sensor).type == RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH){
                    valueLabel.setText(sensor.getNonNumericValueString(0));
                    if( sensor.getNonNumericValueString(0).equals(getResources().getString(R.string.on)) ){
                        valueLabel.setTextColor(ContextCompat.getColor(context, R.color.agsense_green));
                    }
                    else{
                        valueLabel.setTextColor(0xffff0000);
                    }
                }
                else if ( ((AnalogSensor)sensor).type == RenraRenApplication.analogSensorType.ANALOG_DAVIS_WIND_DIRECTION){
                    // Wind direction also shows its non-numeric text, such as a compass point, and
                    // keeps the black colour.
                    valueLabel.setText(sensor.getNonNumericValueString(0));
                }
            }
        }
    }

    //metadata items
    public SensorCellView(Context context, final ArrayList<Sensor> array, String title) {
        // Same as the four-argument constructor with dashboardView false.
        this(context, array, title, false);
    }

    //metadata items
    public SensorCellView(Context context, final ArrayList<Sensor> array, String title, boolean dashboardView) {
        // Builds one card that lists the readings of several sensors under a shared bold title; an
        // empty list gives a card with only the title.
        super(context);
        final RoundedFrameLayout cellContainerLayout = new RoundedFrameLayout(context);
        if ( dashboardView ){
            addView(cellContainerLayout, setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0,0,0,0));
        }
        else {
            addView(cellContainerLayout, setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8, 4, 8, 4));
        }
        // layout2 is the gray column inside the rounded container; outerLayout below it collects
        // the rows.
        LinearLayout layout2 = new LinearLayout(context);
        layout2.setOrientation(LinearLayout.VERTICAL);
        layout2.setBackgroundColor(ContextCompat.getColor(context, R.color.widget_background_gray));
        cellContainerLayout.addView(layout2, setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, 0));
        final TextView titleLabel = new TextView(context);
        titleLabel.setText(title);
        TextViewCompat.setTextAppearance(titleLabel, android.R.style.TextAppearance_Large);
        //set bold title
        titleLabel.setTypeface(titleLabel.getTypeface(), Typeface.BOLD);
        titleLabel.setTextColor(ContextCompat.getColor(context, R.color.agsense_dark_text_color));
        titleLabel.setGravity(Gravity.START);
        titleLabel.setTextAlignment(RelativeLayout.TEXT_ALIGNMENT_VIEW_START);
        layout2.addView(titleLabel, setParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8, 8, 8, 8));
        LinearLayout outerLayout = new LinearLayout(context);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        layout2.addView(outerLayout, setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8, 0, 8, 3));
        // Each sensor adds one row per measurement index when it has more than one type, otherwise
        // a single row named by its alias.
        for (Sensor sensor : array ){
            if ( sensor.getMeasurementTypeArray().size() > 1 ){
                for ( int i=0; i<sensor.getMeasurementTypeArray().size(); i++ ){
                    String value = sensor.getCurrentValueString(context, i);
                    String unit = sensor.getMeasurementUnitString(context, i);
                    String valueUnitString = value + unit;
                    // Pressure switches and wind direction sensors show the non-numeric string for
                    // index i in place of value plus unit.
                    if ( sensor instanceof  AnalogSensor ) {
                        if ( ((AnalogSensor)sensor).type == RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH
                                || ((AnalogSensor)sensor).type == RenraRenApplication.analogSensorType.ANALOG_DAVIS_WIND_DIRECTION){
                            valueUnitString = sensor.getNonNumericValueString(i);
                        }
                    }
                    // The default row name is the alias, " - " and the measurement type. For
                    // example, alias "North" with type "Humidity" gives "North - Humidity".
                    String nameString = sensor.alias + " - " + sensor.getMeasurementTypeString(i);
                    // For a flush monitor, index 0 uses the bare alias; other indexes keep the
                    // default name.
                    if ( sensor instanceof DigitalSensor && ((DigitalSensor) sensor).type == RenraRenApplication.digitalSensorType.DIGITAL_FLUSH_MONITOR){
                        if ( i == 0){ //current
                            nameString = sensor.alias;
                        }
                    }
                    // For a thermistor, indexes 1 to 3 replace the whole name, alias included,
                    // with fixed titles; index 0 keeps the default name.
                    if ( sensor instanceof AnalogSensor && ((AnalogSensor)sensor).type == RenraRenApplication.analogSensorType.ANALOG_THERMISTOR ){
                        if ( i == 1 ){ //title
                            nameString = getContext().getString(R.string.ytd_gdd_title);
                        }
                        else if ( i == 2 ){ //title
                            nameString = getContext().getString(R.string.day_min_title);
                        }
                        else if ( i == 3 ){ //title
                            nameString = getContext().getString(R.string.day_max_title);
                        }
                    }
                    // Each multi-measurement row takes the icon for its own index.
                    SensorRow sensorRow = new SensorRow(context, sensor.getSensorImageResource(i), nameString, valueUnitString);
                    LinearLayout.LayoutParams layoutParams = setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,0,0, 5);
                    outerLayout.addView(sensorRow, layoutParams);
                }
            }
            else {
                String value = sensor.getCurrentValueString(context, 0);
                String unit = sensor.getMeasurementUnitString(context, 0);
                String valueUnitString = value + unit;
                if ( sensor instanceof  AnalogSensor ) {
                    if ( ((AnalogSensor)sensor).type == RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH
                            || ((AnalogSensor)sensor).type == RenraRenApplication.analogSensorType.ANALOG_DAVIS_WIND_DIRECTION){
                        valueUnitString = sensor.getNonNumericValueString(0);
                    }
                }
                // A single-measurement sensor uses its general icon and its alias alone as the row
                // name.
                SensorRow sensorRow = new SensorRow(context, sensor.getSensorImageResource(), sensor.alias, valueUnitString);
                LinearLayout.LayoutParams layoutParams = setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,0,0, 5);
                outerLayout.addView(sensorRow, layoutParams);
            }
        }
        ////////////////////////////
    }


    //////////////////////////////////////////////
    //PRIVATE ROW SUBCLASS
    //////////////////////////////////////////////
    class SensorRow extends LinearLayout{ //a LinearLayout subclass containing a row for Image title and value
        /**
         * Inner class, so it uses the outer cell's getDIP, setParams and iconImageSize. Builds a
         * white, 3 dp rounded row: a 24 dp icon, a title, then the value, shown either as a
         * coloured ON/OFF badge or as end-aligned text.
         */
        public SensorRow(Context context, int imageResourceId, String title, String value ){
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(getDIP(3));
            shape.setColor(Color.WHITE);
            setBackground(shape);

            ImageView iconImage = new ImageView(context);
            iconImage.setImageResource(imageResourceId);
            // iconImageSize * 0.5 is 24, cast to int before the dp conversion.
            LinearLayout.LayoutParams lp = setParams(getDIP((int)(iconImageSize*0.5)), getDIP((int)(iconImageSize*0.5)), 8, 5,8,5);
            addView(iconImage, lp);
            TextView titleTextLabel = new TextView(context);
            titleTextLabel.setText(title);
            TextViewCompat.setTextAppearance(titleTextLabel, android.R.style.TextAppearance_Small);
            titleTextLabel.setGravity(GravityCompat.START | Gravity.CENTER_VERTICAL);
            titleTextLabel.setTextAlignment(RelativeLayout.TEXT_ALIGNMENT_VIEW_START);
            addView(titleTextLabel, setParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 8, 8, 8));
            ResizingTextView valueTextLabel = new ResizingTextView(context);
            valueTextLabel.setText(value);
            // The badge is used only when the value exactly equals the uppercased localized "on"
            // or "off" string; any other casing or text takes the plain branch.
            if ( value.equals(context.getString(R.string.on).toUpperCase()) || value.equals(context.getString(R.string.off).toUpperCase())){
                //new layout container needed to trick the RELATIVE Layout below to cap width
                RelativeLayout rl = new RelativeLayout(context); rl.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                addView(rl);
                //set our custom cell size to of the "ON" or "OFF" state
                final LinearLayout layout3 = new LinearLayout(context);
                // The badge is 60 dp wide and as tall as the row, with 8 dp side and 4 dp vertical
                // margins.
                RelativeLayout.LayoutParams paramsx = new RelativeLayout.LayoutParams(getDIP(60), RelativeLayout.LayoutParams.MATCH_PARENT);
                paramsx.addRule(RelativeLayout.ALIGN_PARENT_END);
                paramsx.setMargins(getDIP(8),getDIP(4),getDIP(8),getDIP(4));
                rl.addView(layout3, paramsx);
                //now make nice rounded rect
                GradientDrawable shape2 = new GradientDrawable();
                shape2.setShape(GradientDrawable.RECTANGLE);
                shape2.setCornerRadius(getDIP(3));
                // Green for ON; any value that reached this branch and is not ON is OFF, which
                // gets red.
                if ( value.equals(getResources().getString(R.string.on).toUpperCase())) {
                    shape2.setColor(ContextCompat.getColor(context, R.color.agsense_on_green));
                }
                else {
                    shape2.setColor(0xffff0000);
                }
                layout3.setBackground(shape2); //colored background behind the white state text
                valueTextLabel.setTextAppearance(context, android.R.style.TextAppearance_Small);
                valueTextLabel.setTextColor(Color.WHITE);
                valueTextLabel.setTypeface(valueTextLabel.getTypeface(), Typeface.BOLD);
                valueTextLabel.setGravity(Gravity.CENTER);
                layout3.addView(valueTextLabel, setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, 0));
            }
            else{
                // Plain values fill the rest of the row and align to its end, so values in stacked
                // rows line up on the same edge.
                valueTextLabel.setTextAppearance(context, android.R.style.TextAppearance_Small);
                valueTextLabel.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                valueTextLabel.setTextAlignment(RelativeLayout.TEXT_ALIGNMENT_VIEW_END);
                addView(valueTextLabel, setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8, 8, 8, 8));
            }
        }
        //simpler version
        public SensorRow(Context context, String title, String value ){
            // Same white rounded row without an icon, and with a plain TextView for the value. The
            // title wraps its text and the value takes the remaining width, aligned to the end.
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(getDIP(3));
            shape.setColor(Color.WHITE);
            setBackground(shape);
            TextView titleTextLabel = new TextView(context);
            titleTextLabel.setText(title);
            TextViewCompat.setTextAppearance(titleTextLabel, android.R.style.TextAppearance_Small);
            titleTextLabel.setGravity(GravityCompat.START | Gravity.CENTER_VERTICAL);
            titleTextLabel.setTextAlignment(RelativeLayout.TEXT_ALIGNMENT_VIEW_START);
            addView(titleTextLabel, setParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8,8,8,8));
            TextView valueTextLabel = new TextView(context);
            valueTextLabel.setText(value);
            TextViewCompat.setTextAppearance(valueTextLabel, android.R.style.TextAppearance_Small);
            valueTextLabel.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            valueTextLabel.setTextAlignment(RelativeLayout.TEXT_ALIGNMENT_VIEW_END);
            addView(valueTextLabel, setParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8,8,8,8));
        }
    } //end sensor row class


    ////////////////////////
    //LAYOUT FUNCTIONS
    ////////////////////////
    private LinearLayout.LayoutParams setParams(int width, int height, int left, int top, int right, int bottom){
        // Only the margins are converted from dp; width and height are passed through as given. So
        // callers pass MATCH_PARENT or WRAP_CONTENT as they are, and convert fixed sizes
        // themselves, as in getDIP(280).
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height );
        layoutParams.setMargins(getDIP(left), getDIP(top), getDIP(right), getDIP(bottom));
        // Start and end are set as well as left and right. When the layout direction is resolved,
        // start and end take precedence, so in right-to-left layouts the "left" value is applied
        // on the right.
        layoutParams.setMarginStart(getDIP(left));
        layoutParams.setMarginEnd(getDIP(right));
        return layoutParams;
    }

    public int getDIP(int pixels){
        // The argument is read as dp, despite its name, and the pixel result is truncated toward
        // zero. At density 1.5, 95 becomes 142 (from 142.5); at density 0.75, 1 becomes 0.
        return( (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, this.getResources().getDisplayMetrics()) );
    }


    //////////////////////////////////////////////
    //RELAY BUTTON
    //////////////////////////////////////////////
    public class RelayButton extends LinearLayout{
        /**
         * thisRelay holds the relay's reported state and tempRelay the pending one; a mismatch
         * between their state flags marks a change selected but not yet sent.
         */
        public Relay thisRelay = null;
        public Relay tempRelay = null;
        /**
         * The four drawables cover on or off crossed with unchanged or pending; getCurrentImage
         * picks one.
         */
        int onNormalImage = R.drawable.on_switch;
        int offNormalImage = R.drawable.off_switch;
        int onChangeImage = R.drawable.on_change;
        int offChangeImage = R.drawable.off_change;
        /**
         * Stays null for relay number 5, so updateCurrentImage must only be called on buttons from
         * the other two branches.
         */
        ImageView imageView = null;
        public RelayButton(Context context, final Relay thisRelay, final Relay tempRelay, final SerialDeviceAdapter adapter){
            // Three forms: relay number 5 is a display-only ON/OFF badge; a momentary relay shows
            // a start icon with a shutter overlay; any other relay is a toggle image. The block
            // after them then decides whether the button stays enabled.
            super(context);
            this.thisRelay = thisRelay;
            this.tempRelay = tempRelay;
            // This branch sets no click listener and never calls adapter.addRelayButton, so the
            // adapter never tracks relay number 5.
            if ( thisRelay.relayNum == 5 ){ //special relay - shows on/off position only
                //make it a rounded button
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setCornerRadius(getDIP(3));
                String stateString = "";
                if ( thisRelay.state ){ //on
                    shape.setColor(ContextCompat.getColor(context, R.color.agsense_green));
                    stateString = getResources().getString(R.string.on).toUpperCase();
                }
                else{
                    shape.setColor(0xffff0000);
                    stateString = getResources().getString(R.string.off).toUpperCase();
                }
                this.setBackground(shape);
                TextView stateTextLabel = new TextView(context);
                stateTextLabel.setText(stateString);
                TextViewCompat.setTextAppearance(stateTextLabel, android.R.style.TextAppearance_Medium);
                stateTextLabel.setTextColor(Color.WHITE);
                stateTextLabel.setTypeface(stateTextLabel.getTypeface(), Typeface.BOLD);
                stateTextLabel.setGravity(Gravity.CENTER);
                this.addView(stateTextLabel, setParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,0,8,0,8));
            }
            else if (thisRelay.momentaryFlag) { //momentary relay - start button with shutter
                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View buttonViewTapped) {
                        // The listener belongs to this RelayButton, so the view passed in is
                        // always a RelayButton and the cast holds.
                        adapter.relaySelected((SensorCellView.RelayButton) buttonViewTapped);
                    }
                });
                this.setBackgroundColor(0x0);
                RelativeLayout displayLayout = new RelativeLayout(context);
                displayLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.agsense_green));
                this.addView(displayLayout);
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setCornerRadius(getDIP(3));
                // The colourless rounded shape provides the outline; setClipToOutline then trims
                // the green layout and the shutter image to its 3 dp corners.
                this.setBackground(shape);
                this.setClipToOutline(true); //makes it a real button allows the image clipping
                Bitmap croppedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.green_large_crop);
                // Takes the top-left buttonWidth x buttonHeight pixels of the decoded image, so
                // the decoded bitmap must be at least that large or createBitmap throws
                // IllegalArgumentException.
                croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, buttonWidth, buttonHeight);
                imageView = new ImageView(context);
                imageView.setImageBitmap(croppedBitmap);
                // The shutter starts hidden and is shown only when a change is pending;
                // updateCurrentImage toggles it again later.
                imageView.setVisibility(INVISIBLE);
                if (thisRelay.state != tempRelay.state) { //click command change - show shutter
                    imageView.setVisibility(VISIBLE);
                }
                displayLayout.addView(imageView);
                ImageView imageView1 = new ImageView(context);
                imageView1.setImageResource(R.drawable.start_icon);
                RelativeLayout.LayoutParams startImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                startImageParams.setMargins(0,getDIP(8),0,getDIP(8));
                startImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                displayLayout.addView(imageView1, startImageParams);
                // A momentary relay that is already on is dimmed, disabled and left out of the
                // adapter, so it cannot be selected again.
                if ( thisRelay.state ){ //already on
                    this.setEnabled(false);
                    this.setAlpha(0.5f);
                }
                else{
                    adapter.addRelayButton(this);
                }
            }
            else {
                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View buttonViewTapped) {
                        adapter.relaySelected((SensorCellView.RelayButton)buttonViewTapped);
                    }
                });
                imageView = new ImageView(context);
                // The first image follows the same rules as later redraws, so a button built while
                // a change is pending already shows the change image.
                imageView.setImageResource(getCurrentImage());
                this.addView(imageView);
                adapter.addRelayButton(this);
            }
            // This block only ever disables; it never re-enables a button disabled above. The
            // button stays usable only when the unit is powered on, is not behind, and has at
            // least one "on", "off" or "mo" command for this relay.
            if ( adapter.thisSerialUnit.power == RenraRenApplication.powerStatus.POWER_ON && !adapter.thisSerialUnit.behind ){
                // The key is the relay number as text; for example relay 3 is looked up as "3"
                // under "relays".
                if ( thisRelay.relayNum != 5 && ( adapter.thisSerialUnit.hasAvailableCommandForKey("relays","" + thisRelay.relayNum, "on") == false
                        && adapter.thisSerialUnit.hasAvailableCommandForKey("relays","" + thisRelay.relayNum, "off") == false && adapter.thisSerialUnit.hasAvailableCommandForKey("relays","" + thisRelay.relayNum, "mo") == false ) ) { //gray it out
                    this.setAlpha(0.5f);
                    this.setEnabled(false);
                }
                else{
                    // Relay number 5 skips the command check, so when the unit is powered and not
                    // behind it always reaches this branch.
                    adapter.hasCommandableRelays = true; //we have at least one Command available to run
                }
            }
            else{ //gray it out regardless of commandability
                // Buttons already registered with the adapter stay registered; they are only
                // dimmed and disabled.
                this.setAlpha(0.5f);
                this.setEnabled(false);
            }
        }

        public int getCurrentImage(){
            // The pending state picks on or off, and a mismatch with the reported state picks the
            // change variant. For example, reported off and pending on returns onChangeImage; both
            // on returns onNormalImage.
            if ( tempRelay.state ){ //on
                if ( thisRelay.state != tempRelay.state ){ //button selected
                    return( onChangeImage);
                }
                else{
                    return(onNormalImage);
                }
            }
            else{ //off
                if ( thisRelay.state != tempRelay.state ){ //button selected
                    return( offChangeImage);
                }
                else{
                    return(offNormalImage);
                }
            }
        }

        public void updateCurrentImage(){
             // Momentary buttons only show or hide the shutter; toggle buttons swap their image
             // through getCurrentImage. Both paths need imageView to be set.
             if (thisRelay.momentaryFlag) { //update shutter
                if (thisRelay.state != tempRelay.state) { //click command change - show shutter
                    imageView.setVisibility(VISIBLE);
                }
                else{ //same state - remove shutter
                    imageView.setVisibility(INVISIBLE);
                }
            }
            else {
                 imageView.setImageResource(getCurrentImage());
             }
        }
    } //end relay button class
    ////////////////////////////////////////
}
