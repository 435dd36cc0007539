/*
 * Inflates a two-button switch for list and map sections. highlightButtonAtIndex marks one button
 * as selected (green fill, white text) and the other as inactive (stroked background, green text).
 * The section is identified by a string resource id. Any other value leaves both buttons
 * unchanged.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import net.renraren.wagnetmobile.R;

public class ListButtonView extends LinearLayout {
    public Button listButton;
    public Button mapButton;
    public View spacerView1;

    public Context mContext;

    public ListButtonView(Context context) {
        super(context);
        mContext = context;
        initView(mContext);
    }

    public ListButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(mContext);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_list_button, this);

        listButton = (Button) findViewById(R.id.list_button);
        mapButton = (Button) findViewById(R.id.map_button);

        spacerView1 = findViewById(R.id.view1);
    }

    /**
     * The argument is compared against resource ids, not positions, so callers must pass
     * R.string.kListViewSection or R.string.kGroupMapSection.
     */
    public void highlightButtonAtIndex(int section){
        if (section == R.string.kListViewSection) {
            setButtonAsSelected(listButton);
            setButtonAsInactive(mapButton);
        }
        else if (section == R.string.kGroupMapSection) {
            setButtonAsSelected(mapButton);
            setButtonAsInactive(listButton);
        }
    }

    public void setButtonAsSelected(Button button){
        button.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_green));
        button.setTextColor(Color.WHITE);
    }

    public void setButtonAsInactive(Button button){
        // The inactive state replaces the whole background with the stroke drawable, which undoes
        // the solid color set when the button was selected.
        button.setBackground(ContextCompat.getDrawable(mContext, R.drawable.agsense_button_bg_stroke));
        button.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_green));
    }

}
