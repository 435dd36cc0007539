/*
 * A compound row that inflates four image buttons and three spacer views, then marks one button as
 * selected. Both constructors call initView, so every field is set before any other method runs.
 * highlightButtonAtIndex colors the chosen button dark green and the other three the normal green,
 * using mContext to resolve the colors.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import net.renraren.wagnetmobile.R;

public class DeviceButtonView extends LinearLayout {

    public Context mContext;

    public ImageButton imageButton1;
    public ImageButton imageButton2;
    public ImageButton imageButton3;
    public ImageButton imageButton4;

    public View spacerView1;
    public View spacerView2;
    public View spacerView3;

    public DeviceButtonView(Context context)
    {
        super(context);
        mContext = context;
        initView(context);
    }

    public DeviceButtonView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's children here, so the findViewById
        // calls below search that inflated layout.
        inflate(context, R.layout.view_device_button, this);

        imageButton1 = (ImageButton)findViewById(R.id.image_button_1);
        imageButton2 = (ImageButton)findViewById(R.id.image_button_2);
        imageButton3 = (ImageButton)findViewById(R.id.image_button_3);
        imageButton4 = (ImageButton)findViewById(R.id.image_button_4);

        spacerView1 = findViewById(R.id.view1);
        spacerView2 = findViewById(R.id.view2);
        spacerView3 = findViewById(R.id.view3);
    }

    public void highlightButtonAtIndex(int buttonNumber)
    {
        // The index counts from 1. Any value outside 1 to 4 matches no case and leaves all four
        // colors as they were.
        switch(buttonNumber)
        {
            case 1:
            {
                // Every case sets all four buttons, so the button selected before is
                // un-highlighted without tracking it.
                imageButton1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_dark_green));
                imageButton2.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_green));
                imageButton3.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_green));
                imageButton4.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_green));
            }
            break;

            case 2:
            {
                imageButton1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_green));
                imageButton2.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_dark_green));
                imageButton3.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_green));
                imageButton4.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_green));
            }
            break;

            case 3:
            {
                imageButton1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_green));
                imageButton2.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_green));
                imageButton3.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_dark_green));
                imageButton4.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_green));
            }
            break;


            case 4:
            {
                imageButton1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_green));
                imageButton2.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_green));
                imageButton3.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_green));
                imageButton4.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_dark_green));
            }
            break;
        }
    }
}
