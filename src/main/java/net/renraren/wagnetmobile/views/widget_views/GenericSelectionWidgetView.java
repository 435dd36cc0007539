/*
 * Shows a title and up to seven selection buttons, and lets a caller choose how many of the
 * buttons are visible. initView inflates view_generic_selection_widget into this view and binds
 * the label and the seven buttons, which setVisibleSelections later toggles. Both constructors run
 * initView with the inherited mContext, so the fields are filled once the widget is built.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;

public class GenericSelectionWidgetView extends WidgetView {
    public TextView titleLabel;
    public Button selection1Button;
    public Button selection2Button;
    public Button selection3Button;
    public Button selection4Button;
    public Button selection5Button;
    public Button selection6Button;
    public Button selection7Button;

    public GenericSelectionWidgetView(Context context) {
        super(context);
        initView(mContext);
    }

    public GenericSelectionWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(mContext);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        // The layout id is stored in the inherited layoutResourceID before inflating. inflate
        // attaches the layout to this view, so the lookups below search that tree, and a field
        // stays null if its id is missing from the layout.
        layoutResourceID = R.layout.view_generic_selection_widget;
        View view = View.inflate(context, layoutResourceID, this);
        this.titleLabel = (TextView) view.findViewById(R.id.title_label);
        this.selection1Button = (Button) view.findViewById(R.id.selection_1_button);
        this.selection2Button = (Button) view.findViewById(R.id.selection_2_button);
        this.selection3Button = (Button) view.findViewById(R.id.selection_3_button);
        this.selection4Button = (Button) view.findViewById(R.id.selection_4_button);
        this.selection5Button = (Button) view.findViewById(R.id.selection_5_button);
        this.selection6Button = (Button) view.findViewById(R.id.selection_6_button);
        this.selection7Button = (Button) view.findViewById(R.id.selection_7_button);
    }

    /**
     * Shows the first number buttons and hides the rest with GONE, so the hidden ones take no
     * space. For example, 3 leaves buttons 1 to 3 visible and 4 to 7 gone. 0 or any negative value
     * hides all seven, and any value above 7 shows all seven. initView must have bound the buttons
     * first.
     */
    public void setVisibleSelections(int number) {
        if(number > 6) {
            selection7Button.setVisibility(VISIBLE);
        } else {
            selection7Button.setVisibility(GONE);
        }
        if(number > 5) {
            selection6Button.setVisibility(VISIBLE);
        } else {
            selection6Button.setVisibility(GONE);
        }
        if(number > 4) {
            selection5Button.setVisibility(VISIBLE);
        } else {
            selection5Button.setVisibility(GONE);
        }
        if(number > 3) {
            selection4Button.setVisibility(VISIBLE);
        } else {
            selection4Button.setVisibility(GONE);
        }
        if(number > 2) {
            selection3Button.setVisibility(VISIBLE);
        } else {
            selection3Button.setVisibility(GONE);
        }
        if(number > 1) {
            selection2Button.setVisibility(VISIBLE);
        } else {
            selection2Button.setVisibility(GONE);
        }
        if(number > 0) {
            selection1Button.setVisibility(VISIBLE);
        } else {
            selection1Button.setVisibility(GONE);
        }
    }
}
