/*
 * Displays one remote relay as a row with an icon, a name and a command-type label. Every
 * constructor inflates the row layout into this view and looks up those three children, so callers
 * can fill them as soon as construction returns.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.views.GlanceGraphicView;

public class RemoteRelayLinearRowView extends LinearLayout {
    public AppCompatTextView relayName;
    public AppCompatImageView imageView;
    public AppCompatTextView cmdType;
    public Context mContext;
    public GlanceGraphicView glanceGraphicView;

    public RemoteRelayLinearRowView(Context context) {
        super(context);
        initView(context);
    }

    public RemoteRelayLinearRowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RemoteRelayLinearRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    /**
     * Inflating with this as root makes the row layout a child of this LinearLayout, and
     * findViewById then searches that tree; an ID missing from the layout leaves its field null.
     */
    public void initView(Context context) {
        this.mContext = context;
        View.inflate(context, R.layout.view_remoterelay_row_itemview, this);
        imageView = findViewById(R.id.remoterelay_icon);
        relayName = findViewById(R.id.remoterelay_name);
        cmdType = findViewById(R.id.remoterelay_cmdtype);
    }
}
