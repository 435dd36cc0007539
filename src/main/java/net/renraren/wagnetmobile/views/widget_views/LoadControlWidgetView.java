/*
 * Static widget that shows the twelve-hour override title, info text and a schedule button, all
 * filled from string resources. Both constructors call initView, which inflates
 * view_load_control_widget, binds the three views and calls setupView to set their text.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;

public class LoadControlWidgetView extends WidgetView {

    public TextView titleLabel;
    public TextView infoLabel;

    public Button scheduleButton;

    public LoadControlWidgetView(Context context) {
        super(context);
        initView(context);
    }

    public LoadControlWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        layoutResourceID = R.layout.view_load_control_widget;
        if (layoutResourceID != -1) {
            View view = View.inflate(context, layoutResourceID, this);
            this.titleLabel = (TextView) view.findViewById(R.id.title_label);
            this.infoLabel = (TextView) view.findViewById(R.id.info_label);
            this.scheduleButton = (Button) view.findViewById(R.id.schedule_button);
        }
        setupView();
    }

    public void setupView() {
        // The title and button go through mContext.getString, while the info label takes the
        // resource id directly; both show the localized string.
        this.titleLabel.setText(mContext.getString(R.string.twelve_hour_override_title));
        this.infoLabel.setText(R.string.twelve_hour_override_info_text);
        this.scheduleButton.setText(mContext.getString(R.string.schedule_title));
    }

    /**
     * Only writes a debug log entry under the class name; it changes no state.
     */
    public void scheduleButtonPressed() {
        Log.d("LoadControlWidgetView", "Schedule Load Control Override" );
    }
}
