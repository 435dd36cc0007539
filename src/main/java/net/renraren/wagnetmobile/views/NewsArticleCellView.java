/*
 * Builds a news-list cell for one article entirely in code, with no layout resource. A light
 * outline frame holds a horizontal row. On the left is a fixed-width dark column with the month
 * stacked over the day. On the right is a white column with the bold title, the first paragraph
 * cut to two lines, and the poster's name. Every size passes through getDIP, so margins and widths
 * scale with screen density.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import net.renraren.wagnetmobile.dataobjects.Newsfeed;

public class NewsArticleCellView extends LinearLayout {

    /**
     * Fixed colors used for the frame, the date column, the title, the body text and the poster
     * line.
     */
    int outlineColor = Color.rgb(222, 221, 222);
    int dateBackgroundColor = Color.rgb(77, 75, 76);
    int titleColor = Color.rgb(83, 149, 53);
    int bodyColor = Color.rgb(127, 127, 127);
    int posterColor = Color.rgb(77, 77, 77);


    /**
     * This constructor builds no children and leaves the cell empty.
     */
    public NewsArticleCellView(Context context) {
        super(context);
    }

    public NewsArticleCellView(Context context, Newsfeed.NewsArticle article) {
        super(context);
        LinearLayout outlineLayout = new LinearLayout(context);
        outlineLayout.setBackgroundColor(outlineColor);
        LinearLayout.LayoutParams outlineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The frame sits 3dp below the cell above it and 2dp above the next one. The row inside
        // keeps a 2dp inset at the top and bottom, so a thin band of the outline color shows above
        // and below the content.
        outlineParams.setMargins(0, getDIP(3), 0, getDIP(2));
        addView(outlineLayout, outlineParams);
        LinearLayout articleLayout = new LinearLayout(context);
        articleLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams articleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        articleParams.setMargins(0, getDIP(2), 0, getDIP(2));
        outlineLayout.addView(articleLayout, articleParams);

        LinearLayout dateBackgroundLayout = new LinearLayout(context);
        dateBackgroundLayout.setBackgroundColor(dateBackgroundColor);
        // The date column is always 80dp wide. The body column's MATCH_PARENT then takes the rest
        // of the row's width.
        LinearLayout.LayoutParams dateBackgroundParams = new LinearLayout.LayoutParams(getDIP(80), LayoutParams.MATCH_PARENT);
        articleLayout.addView(dateBackgroundLayout, dateBackgroundParams);
        LinearLayout dateLabelLayout = new LinearLayout(context);
        // Centers the month and day labels inside the dark column.
        dateLabelLayout.setGravity(Gravity.CENTER);
        dateLabelLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams dateLabelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dateBackgroundLayout.addView(dateLabelLayout, dateLabelParams);

        LinearLayout bodyLayout = new LinearLayout(context);
        bodyLayout.setBackgroundColor(Color.WHITE);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams bodyLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        articleLayout.addView(bodyLayout, bodyLayoutParams);

        TextView monthLabel = new TextView(context);
        // The text appearance is applied before the color because the style sets its own text
        // color, which would otherwise override the white.
        TextViewCompat.setTextAppearance(monthLabel, android.R.style.TextAppearance_Medium);
        monthLabel.setGravity(Gravity.CENTER);
        monthLabel.setTextColor(Color.WHITE);
        monthLabel.setText(article.getMonthShort());
        LinearLayout.LayoutParams monthLabelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        monthLabelParams.setMargins(0, getDIP(5), 0, getDIP(1));
        dateLabelLayout.addView(monthLabel, monthLabelParams);

        TextView dateLabel = new TextView(context);
        TextViewCompat.setTextAppearance(dateLabel, android.R.style.TextAppearance_Large);
        dateLabel.setGravity(Gravity.CENTER);
        dateLabel.setTextColor(Color.WHITE);
        dateLabel.setText(article.getDay());
        LinearLayout.LayoutParams dateLabelParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dateLabelParams1.setMargins(0, getDIP(1), 0, getDIP(5));
        dateLabelLayout.addView(dateLabel, dateLabelParams1);

        TextView articleTitleLabel = new TextView(context);
        TextViewCompat.setTextAppearance(articleTitleLabel, android.R.style.TextAppearance_Medium);
        articleTitleLabel.setTypeface(Typeface.DEFAULT_BOLD);
        articleTitleLabel.setTextColor(titleColor);
        articleTitleLabel.setText(article.getTitle());
        LinearLayout.LayoutParams articleTitleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        articleTitleParams.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(0));
        bodyLayout.addView(articleTitleLabel,articleTitleParams);

        TextView articleTextLabel = new TextView(context);
        TextViewCompat.setTextAppearance(articleTextLabel,android.R.style.TextAppearance_Small);
        articleTextLabel.setTextColor(bodyColor);
        // Long first paragraphs are cut to two lines ending in an ellipsis, keeping every cell a
        // similar height.
        articleTextLabel.setMaxLines(2);
        articleTextLabel.setEllipsize(TextUtils.TruncateAt.END);
        // An article with no paragraphs shows "--" in place of the preview text.
        if (article.getBodyParagraphs().size() > 0) {
            articleTextLabel.setText(article.getBodyParagraphs().get(0));
        } else {
            articleTextLabel.setText("--");
        }
        LinearLayout.LayoutParams articleTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        articleTextParams.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(0));
        bodyLayout.addView(articleTextLabel, articleTextParams);

        TextView articleAuthorLabel = new TextView(context);
        TextViewCompat.setTextAppearance(articleAuthorLabel, android.R.style.TextAppearance_Small);
        articleAuthorLabel.setTextColor(posterColor);
        articleAuthorLabel.setText(article.getPostedBy());
        LinearLayout.LayoutParams articleAuthorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        articleAuthorParams.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
        bodyLayout.addView(articleAuthorLabel, articleAuthorParams);

    }

    /**
     * Converts a dp value to pixels using the screen density and truncates the result. At density
     * 2.0, getDIP(80) returns 160. At density 1.5, getDIP(5) gives 7.5, which truncates to 7.
     */
    public int getDIP(int size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, this.getResources().getDisplayMetrics());
    }
}
