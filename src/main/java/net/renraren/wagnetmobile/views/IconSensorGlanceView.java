/*
 * Inflates a compact status row for one unit and keeps references to its text labels, icon,
 * graphic and content layout. updateUnitWithUnit builds the row's text from the unit's last
 * reading time, and optionally its type and tier, then chooses a power icon. On devices that
 * Utilities reports as shorter than the height its name gives, both labels are reduced to 11 sp.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvotor.valley365.utilities.Utilities;

import java.text.DateFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class IconSensorGlanceView extends LinearLayout {
    public TextView textLabel;
    public TextView detailTextLabel;
    public ImageView imageView;
    public GlanceGraphicView glanceGraphicView;
    public LinearLayout contentLayout;

    public Context mContext;


    public IconSensorGlanceView(Context context) {
        super(context);
        initView(context);
    }

    public IconSensorGlanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IconSensorGlanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void initView(Context context) {
        mContext = context;

        // Inflating into this view attaches the layout as children, which is why the findViewById
        // lookups below can find them.
        inflate(context, R.layout.view_icon_sensor_glance, this);

        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        textLabel = (TextView) findViewById(R.id.textView);
        detailTextLabel = (TextView) findViewById(R.id.detailTextView);
        imageView = (ImageView) findViewById(R.id.imageView);
        glanceGraphicView = (GlanceGraphicView) findViewById(R.id.glanceGraphicView);

        // Both labels get the same smaller size, so they stay matched on short screens.
        if(Utilities.isDeviceHeightLessThanSixPointOneInches(mContext)){
            textLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
            detailTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
        }
    }

    public void updateUnitWithUnit(Unit unit, boolean showTypeAndName){
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        // Both formatters use the unit's own time zone, so the date and time match the unit's
        // location rather than the phone's.
        df.setTimeZone(unit.timezone);

        DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
        tf.setTimeZone(unit.timezone);

        String textLabelString = "";

        if(unit.lastReading != null) {
            // The text is the semantic date, an en dash, and then the short time, for example
            // "<date> – 3:45 PM".
            textLabelString = RenraRenApplication.getSemanticStringForDate(mContext, unit.lastReading, df) + " " + "\u2013" + " " + tf.format(unit.lastReading);
        }


        // With no last reading, the string is still empty here, so the result begins with " | "
        // followed by the type.
        if(showTypeAndName) {
            textLabelString = textLabelString + " " + "|" + " " + unit.unitType.toShortenedString();
            // Any unit that is not a pivot controller is cast to SerialUnit. Pro is checked before
            // Lite, so a unit reporting both gets only the Pro suffix.
            if(!unit.isPivotController()){
                if(((SerialUnit)unit).isPro()){
                    textLabelString += " " + mContext.getString(R.string.pro_title);
                }
                else if(((SerialUnit)unit).isLite()){
                    textLabelString += " " + mContext.getString(R.string.lite_title);
                }
            }
        }

        textLabel.setText(textLabelString);

        // The behind state takes precedence over the power status. Any status other than POWER_ON
        // shows the off icon.
        if(unit.behind){
            imageView.setImageResource(R.drawable.power_behind);
        }
        else if(unit.power == RenraRenApplication.powerStatus.POWER_ON){
            imageView.setImageResource(R.drawable.power_on);
        }
        else{
            imageView.setImageResource(R.drawable.power_off);
        }
    }
}
