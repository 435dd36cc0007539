package net.renraren.wagnetmobile.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.NewsDataManager;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.NewsArticleView;

/**
 * Swipeable pager of news articles. It opens at the list index passed in the "position" extra.
 */
public class NewsArticleActivity extends AppCompatActivity {

    private LinearLayout mainLayout;
    private NewsDataManager dataManager;
    private int position = 0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is absent, so a missing position opens the first
            // article.
            position = extras.getInt("position");
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.news_artical_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.agsense_green)));
        actionBar.setStackedBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(this, R.color.agsense_green)));

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.agsense_dark_green));

        mainLayout = new LinearLayout(this);
        setContentView(mainLayout);

        dataManager = ((RenraRenApplication)getApplicationContext()).newsDataManager;
        // The adapter reads articles from the data manager. When the feed is not loaded, the
        // screen is left as an empty layout and no pager is attached.
        if (!dataManager.hasDataReady()) {
            return;
        }

        ViewPager viewPager = new ViewPager(getApplicationContext());
        viewPager.setBackgroundColor(Color.BLUE);

        viewPager.setAdapter(new ArticlePagerAdapter());
        // This must follow setAdapter: ViewPager ignores a current item set while it has no
        // adapter.
        viewPager.setCurrentItem(position);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(viewPager, params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public class ArticlePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads the live article list on every call, so the count and page positions follow
            // the data manager's newsfeed.
            return dataManager.getNewsfeed().getArticles().size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            NewsArticleView articleView = new NewsArticleView(getApplicationContext(),
                    dataManager.getNewsfeed().getArticles().get(position));
            collection.addView(articleView);

            // The view itself serves as the page key, so isViewFromObject can compare by identity.
            return articleView;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // The cast assumes every page is a NewsArticleView, which must be a LinearLayout.
            collection.removeView((LinearLayout) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }
    }
}
