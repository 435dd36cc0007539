/*
 * Builds the full reading view for one news article in code. A white scrolling column holds, in
 * order, the bold title, an italic byline, a 1dp rule, one text block per paragraph, one image per
 * bitmap, and a tappable row per link. Each link row is an inner LinkLayout that claims every
 * touch on it. It shows a pressed color while held and opens its URL with a VIEW intent on
 * touch-down.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Newsfeed;

public class NewsArticleView extends LinearLayout {

    /**
     * Colors for the article text and rule, and for the link rows in their normal and pressed
     * states.
     */
    int articleTextColor = Color.rgb(77,77,77);
    int normalLinkColor = Color.rgb(222,221,222);
    int pressedLinkColor = Color.rgb(224,232,226);

    /**
     * Converts dp to pixels with the current display density, truncating toward zero.
     */
    public int getDIP(int size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, this.getResources().getDisplayMetrics());
    }

    public NewsArticleView(Context context, Newsfeed.NewsArticle article) {
        super(context);

        setBackgroundColor(Color.WHITE);
        // A ScrollView takes one child, so all content goes into articleBodyLayout below.
        ScrollView articleScrollView = new ScrollView(context);
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        articleScrollView.setLayoutParams(scrollViewParams);
        addView(articleScrollView);

        LinearLayout articleBodyLayout = new LinearLayout(context);
        articleBodyLayout.setOrientation(LinearLayout.VERTICAL);
        articleBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        articleScrollView.addView(articleBodyLayout);

        TextView articleBodyLabel = new TextView(context);
        TextViewCompat.setTextAppearance(articleBodyLabel, android.R.style.TextAppearance_Large);
        articleBodyLabel.setTypeface(Typeface.DEFAULT_BOLD);
        articleBodyLabel.setTextColor(articleTextColor);
        articleBodyLabel.setText(article.getTitle());
        articleBodyLabel.setPadding(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
        articleBodyLayout.addView(articleBodyLabel);

        TextView authorLabel = new TextView(context);
        TextViewCompat.setTextAppearance(authorLabel, android.R.style.TextAppearance_Small);
        authorLabel.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        authorLabel.setTextColor(articleTextColor);
        // Joins the localized "by" and "on" words with the poster's name and the formatted date,
        // separated by single spaces.
        authorLabel.setText(context.getString(R.string.by_title) + " " + article.getPostedBy()+" "+context.getString(R.string.on_title)+ " " + article.getFormattedDate());
        authorLabel.setPadding(getDIP(5), 0, getDIP(5), getDIP(4));
        articleBodyLayout.addView(authorLabel);

        LinearLayout lineLayout = new LinearLayout(context);
        lineLayout.setBackgroundColor(articleTextColor);
        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,getDIP(1));
        lineLayoutParams.setMargins(getDIP(5),0,getDIP(5),getDIP(8));
        articleBodyLayout.addView(lineLayout, lineLayoutParams);

        for (String s : article.getBodyParagraphs()) {
            TextView bodyTextLabel = new TextView(context);
            TextViewCompat.setTextAppearance(bodyTextLabel,android.R.style.TextAppearance_Medium);
            bodyTextLabel.setTextColor(articleTextColor);
            bodyTextLabel.setText(s);
            bodyTextLabel.setPadding(getDIP(5), 0, getDIP(5), getDIP(8));
            articleBodyLayout.addView(bodyTextLabel);
        }

        // Each image fills the width and gets a height derived from the bitmap. The screen width
        // in dp is reduced by getDIP(5) and divided by the bitmap width. The height is scaled only
        // when that factor is below 1. For example, at 1080px and density 3, dpWidth is 360 and
        // getDIP(5) is 15. A 690x400 bitmap then gives a factor of 345/690 = 0.5, so the height
        // becomes 200, and getDIP(200) sets a 600px layout height.
        for (Bitmap bmp : article.getImages()) {
            ImageView articleImageView = new ImageView(context);
            articleImageView.setImageBitmap(bmp);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int dpWidth = (int) (metrics.widthPixels/metrics.density);
            double picWidth = bmp.getWidth();
            double picHeight = bmp.getHeight();
            double scaleFactor = ((dpWidth-getDIP(5))/picWidth);
            if (scaleFactor < 1) {
                picHeight = (int) (picHeight * scaleFactor);
            }
            LinearLayout.LayoutParams articleImageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getDIP((int) picHeight));
            articleImageParams.setMargins(getDIP(5),getDIP(5),getDIP(5),getDIP(5));
            articleBodyLayout.addView(articleImageView, articleImageParams);
        }

        // Each link becomes a colored row whose label shows the raw link text.
        for (String s : article.getLinks()) {
            LinkLayout linkLayout = new LinkLayout(context, s);
            linkLayout.setBackgroundColor(normalLinkColor);
            LinearLayout.LayoutParams linkLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            linkLayoutParams.setMargins(getDIP(5),0,getDIP(5),getDIP(8));
            articleBodyLayout.addView(linkLayout, linkLayoutParams);
            TextView linkTextLabel = new TextView(context);
            TextViewCompat.setTextAppearance(linkTextLabel,android.R.style.TextAppearance_Medium);
            linkTextLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            linkTextLabel.setTextColor(articleTextColor);
            linkTextLabel.setText(s);
            linkTextLabel.setPadding(getDIP(5),getDIP(5),getDIP(5),getDIP(5));
            linkLayout.addView(linkTextLabel);
        }

    }

    /**
     * A non-static inner class, so it reads the outer view's link colors.
     */
    public class LinkLayout extends LinearLayout {

        String linkString;

        public LinkLayout(Context context, String theString) {
            super(context);
            linkString = theString;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The intent is launched on touch-down, not on release. FLAG_ACTIVITY_NEW_TASK lets
            // startActivity work even when the view's context is not an Activity.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setBackgroundColor(pressedLinkColor);
                // A "--" link still highlights but opens nothing.
                if (!"--".equals(linkString)) {
                    // Any exception from parsing the string or starting the activity is caught and
                    // ignored.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkString));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            } else if ((event.getAction() == MotionEvent.ACTION_CANCEL)||(event.getAction()==MotionEvent.ACTION_UP)) {
                // Release or cancel restores the normal color after the pressed highlight.
                setBackgroundColor(normalLinkColor);
            }
            // Returning true for every action keeps the row receiving the later move, up and
            // cancel events of the gesture.
            return true;
        }
    }

}
