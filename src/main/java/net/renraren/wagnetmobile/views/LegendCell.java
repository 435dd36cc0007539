/*
 * Builds legend rows in code. Each getView call adds children to this cell and returns the cell
 * itself. The text-only form adds a large black heading indented 12 dp. The icon form adds a light
 * gray outer strip holding a white inner row, with a 50 dp icon box and a vertically centered
 * title. For the DAY, YEAR and IRRIGATED markers, the icon argument is not used as a drawable; a
 * blank drop is shown with a short text laid over it. Sizes are converted from dp to pixels
 * through getDIP.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.LegendActivity;

public class LegendCell extends LinearLayout {

    public LegendCell(Context context) {
        super(context);
    }

    /**
     * Heading row: large black text with a 12 dp left inset and 4 dp above and below.
     */
    public LegendCell getView(String text) {
        TextView titleTextView = new TextView(this.getContext());
        TextViewCompat.setTextAppearance(titleTextView, android.R.style.TextAppearance_Large);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView.setText(text);

        LinearLayout.LayoutParams titleTextViewLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        titleTextViewLayoutParams.setMargins(this.getDIP(12), this.getDIP(4), 0, this.getDIP(4));

        this.addView(titleTextView, titleTextViewLayoutParams);

        return this;
    }

    public LegendCell getView(int icon, String text) {
        LinearLayout outerLinearLayout = new LinearLayout(this.getContext());
        outerLinearLayout.setBackgroundColor(Color.rgb(240, 240, 240));
        outerLinearLayout.setOrientation(HORIZONTAL);

        LinearLayout.LayoutParams outerLinearLayoutLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // The 10 dp side margins inset the gray strip from both edges of the cell.
        outerLinearLayoutLayoutParams.setMargins(this.getDIP(10), 0, this.getDIP(10), 0);

        this.addView(outerLinearLayout, outerLinearLayoutLayoutParams);

        LinearLayout innerLinearLayout = new LinearLayout(this.getContext());
        innerLinearLayout.setBackgroundColor(Color.WHITE);
        innerLinearLayout.setOrientation(HORIZONTAL);

        LinearLayout.LayoutParams innerLinearLayoutLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // The 1 dp bottom margin lets the gray outer background show beneath the white row as a
        // thin divider line.
        innerLinearLayoutLayoutParams.setMargins(0, 0, 0, this.getDIP(1));

        outerLinearLayout.addView(innerLinearLayout, innerLinearLayoutLayoutParams);

        RelativeLayout imageViewContainerRelativeLayout = new RelativeLayout(this.getContext());

        LinearLayout.LayoutParams imageViewContainerLayoutParams = new LinearLayout.LayoutParams(
                this.getDIP(50),
                this.getDIP(50));

        // The icon box is a fixed 50x50 dp square with 5 dp around it, centered vertically in the
        // row.
        imageViewContainerLayoutParams.setMargins(this.getDIP(5), this.getDIP(5), this.getDIP(5), this.getDIP(5));
        imageViewContainerLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        innerLinearLayout.addView(imageViewContainerRelativeLayout, imageViewContainerLayoutParams);

        ImageView imageView = new ImageView(this.getContext());

        // These three markers are compared against the icon argument before it is used as a
        // drawable resource id.
        if(icon == LegendActivity.DAY || icon == LegendActivity.YEAR || icon == LegendActivity.IRRIGATED){
            imageView.setImageResource(R.drawable.lg_blank_drop);
        }
        else{
            imageView.setImageResource(icon);
        }


        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        imageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageViewContainerRelativeLayout.addView(imageView, imageViewLayoutParams);

        // The text view is added after the image, so it draws on top of the blank drop, and both
        // are centered in the same box.
        if(icon == LegendActivity.DAY || icon == LegendActivity.YEAR || icon == LegendActivity.IRRIGATED){
            TextView timeTextView = new TextView(this.getContext());
            timeTextView.setTextColor(Color.BLACK);
            timeTextView.setGravity(Gravity.CENTER);

            if(icon == LegendActivity.DAY){
                // A literal "24" marks the daily item, while the other two markers use string
                // resources.
                timeTextView.setText("24");
            }
            else if(icon == LegendActivity.YEAR){
                timeTextView.setText(R.string.weather_abbreviation_season);
            }
            else if(icon == LegendActivity.IRRIGATED){
                timeTextView.setText(R.string.weather_abbreviation_irrigated);
            }

            RelativeLayout.LayoutParams timeTextViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            timeTextViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            imageViewContainerRelativeLayout.addView(timeTextView, timeTextViewLayoutParams);
        }

        // Unlike the heading form, this title keeps the default text appearance and only sets a
        // black color.
        TextView titleTextView = new TextView(this.getContext());
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView.setText(text);

        LinearLayout.LayoutParams titleTextViewLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        titleTextViewLayoutParams.setMargins(this.getDIP(5), this.getDIP(5), this.getDIP(5), this.getDIP(5));
        titleTextViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        innerLinearLayout.addView(titleTextView, titleTextViewLayoutParams);

        return this;
    }

    /**
     * The value is truncated toward zero: 12 dp at density 2.625 is 31.5 px, which becomes 31.
     */
    public int getDIP(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }
}
