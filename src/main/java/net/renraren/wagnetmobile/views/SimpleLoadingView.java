/*
 * Shows one of two states in place: a busy state with an indeterminate spinner above a line of
 * text, or an error state with an alert image above a line of text. Each show call clears every
 * child first and builds a fresh vertical column, so only the latest state is on screen. getDIP
 * sizes the top element of either column.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import net.renraren.wagnetmobile.R;

public class SimpleLoadingView extends LinearLayout {

    ProgressBar loadingIndicator;
    TextView loadingLabel;
    TextView errorLabel;
    ImageView errorImage;

    public void showAsLoading(String title) {
        // Clearing first keeps repeated calls from stacking columns, and the fields are reassigned
        // to the newly built views.
        this.removeAllViews();

        LinearLayout llayout = new LinearLayout(this.getContext());
        llayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This layout keeps LinearLayout's default horizontal orientation, so CENTER gravity on
        // the child centres the column vertically.
        parms.gravity = Gravity.CENTER;
        this.addView(llayout, parms);

        loadingIndicator = new ProgressBar(this.getContext());
        loadingIndicator.setIndeterminate(true);
        // The spinner takes the full width but a fixed height of 26 dp, converted to pixels for
        // the current screen.
        parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDIP(26));
        parms.gravity = Gravity.CENTER;
        llayout.addView(loadingIndicator, parms);

        loadingLabel = new TextView(this.getContext());
        TextViewCompat.setTextAppearance(loadingLabel, android.R.style.TextAppearance_Large);
        loadingLabel.setText(title);
        loadingLabel.setTextColor(Color.BLACK);
        loadingLabel.setGravity(Gravity.CENTER);
        parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llayout.addView(loadingLabel, parms);
    }

    public void showError(String title) {
        this.removeAllViews();

        LinearLayout llayout = new LinearLayout(this.getContext());
        llayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parms.gravity = Gravity.CENTER;
        this.addView(llayout, parms);

        errorImage = new ImageView(this.getContext());
        errorImage.setImageResource(R.drawable.yellow_alert);
        // The image uses the same 26 dp slot as the spinner, so both states place their label at
        // the same height.
        parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDIP(26));
        parms.gravity = Gravity.CENTER;
        llayout.addView(errorImage, parms);

        errorLabel = new TextView(this.getContext());
        TextViewCompat.setTextAppearance(errorLabel, android.R.style.TextAppearance_Large);
        errorLabel.setText(title);
        errorLabel.setTextColor(Color.BLACK);
        errorLabel.setGravity(Gravity.CENTER);
        parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llayout.addView(errorLabel, parms);
    }

    /**
     * Treats the argument as density-independent pixels and returns device pixels, truncating the
     * float result; on a screen with density 1.5, getDIP(26) gives 39.
     */
    public int getDIP(int pixels) {
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                pixels, metrics);
    }

    public SimpleLoadingView(Context context) {
        super(context);
    }
}
