/*
 * Overlay that shows a description, which defaults to the downloading text, and that can be
 * changed through setDescriptionText.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;

public class LoadingView extends RelativeLayout {
    public TextView descriptionLabel;

    public LoadingView(Context context){
        super(context);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context){
        View view = inflate(context, R.layout.view_loading, this);
        descriptionLabel = (TextView) view.findViewById(R.id.description_label);
        // The default text is set once here, and setDescriptionText replaces it afterwards.
        descriptionLabel.setText(R.string.downloading_data_title);

        // Consume all touches so views underneath don't receive them
        view.setOnTouchListener( (v, e) -> true );
    }

    public void setDescriptionText(String text){
        descriptionLabel.setText(text);
    }
}
