/*
 * Compound view that inflates a fixed layout into itself and exposes its label and content
 * container so callers can fill them.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;

public class SimpleSensorGlanceView extends LinearLayout {

    public Context mContext;
    public TextView label;
    public LinearLayout contentLayout;

    public SimpleSensorGlanceView(Context context) {
        super(context);
        initView(context);
    }

    public SimpleSensorGlanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SimpleSensorGlanceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Every constructor runs this, so the fields are set however the view is created. Inflating
     * with this as root attaches the layout's views as children, where findViewById then finds
     * them.
     */
    public void initView(Context context) {
        mContext = context;
        View.inflate(context, R.layout.view_simple_sensor_glance, this);
        contentLayout = (LinearLayout)findViewById(R.id.content_layout);
        label = (TextView)findViewById(R.id.textView);
    }
}
