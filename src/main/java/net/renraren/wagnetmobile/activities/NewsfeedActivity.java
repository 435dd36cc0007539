package net.renraren.wagnetmobile.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.NewsDataManager;
import net.renraren.wagnetmobile.dataobjects.Newsfeed;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.NewsArticleCellView;
import net.renraren.wagnetmobile.views.SimpleLoadingView;

/**
 * News list screen. It polls the data manager until the feed is ready, then shows one prebuilt
 * cell per article.
 */
public class NewsfeedActivity extends AppCompatActivity {

    private LinearLayout mainLayout;
    private NewsDataManager dataManager;
    private SimpleLoadingView loadingView;
    private Timer downloadTimer;
    private int timeoutCount = 0;
    ArrayList<NewsArticleCellView> cellBank = new ArrayList<>();
    private ListView newsfeedTable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.news_feed_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.agsense_green)));
        actionBar.setStackedBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(this, R.color.agsense_green)));

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.agsense_dark_green));

        mainLayout = new LinearLayout(this);
        mainLayout.setBackgroundColor(Color.rgb(239, 239, 244));
        setContentView(mainLayout);

        dataManager = ((RenraRenApplication)getApplicationContext()).newsDataManager;

        if (!dataManager.hasDataReady()) {
            refreshData();
        } else {
            showNewsFeed();
        }



    }

    /**
     * Replaces whatever is shown with a loading view, starts a download and restarts the poll
     * count from zero.
     */
    public void refreshData() {
        System.out.println("Refreshing newsfeed data");

        mainLayout.removeAllViews();

        loadingView = new SimpleLoadingView(getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(loadingView, params);
        loadingView.showAsLoading(getApplicationContext().getString(R.string.newsfeed_downloading));

        dataManager.loadNewsfeedData();

        timeoutCount = 0;
        setDownloadTimer();
    }

    /**
     * Each check gets a fresh one-shot Timer. The task runs on the timer's thread, not the UI
     * thread.
     */
    public void setDownloadTimer() {
        final Timer timer = new Timer();
        downloadTimer = timer;
        downloadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                handleDownloadTimer();
            }
        }, 1000); // Check the download again a second from now
    }

    public void handleDownloadTimer() {

        // If the newsfeed is done loading then show it
        if (dataManager.hasDataReady()) {
            // Views may only be touched on the UI thread, so the result is posted there.
            this.runOnUiThread(new Runnable() {
                public void run() {

                    System.out.println("Newsfeed finished loading with " +
                            dataManager.getNewsfeed().getArticles().size() + " articles and -- announcements");
                    showNewsFeed();
                }
            });


        // If we have reached the max amount of retries, then bail
        } else if (timeoutCount >= 15) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    loadingView.showError(getApplicationContext().getString(R.string.newsfeed_unavailable));
                }
            });

        // Otherwise, wait again and retry
        } else {
            timeoutCount++;
            setDownloadTimer();
        }
    }

    public void showNewsFeed() {

        mainLayout.removeAllViews();

        // Cleared so a refresh does not append a second copy of every article.
        cellBank.clear();
        for (Newsfeed.NewsArticle article : dataManager.getNewsfeed().getArticles()) {
            NewsArticleCellView cell = new NewsArticleCellView(getApplicationContext(), article);
            cellBank.add(cell);
        }


        newsfeedTable = new ListView(getApplicationContext());
        newsfeedTable.setBackgroundColor(Color.TRANSPARENT);
        newsfeedTable.setDivider(null);
        newsfeedTable.setAdapter(new NewsfeedListAdapter());
        newsfeedTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), NewsArticleActivity.class);
                // The list index matches the article index, which NewsArticleActivity uses as its
                // starting page.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        mainLayout.addView(newsfeedTable);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem refreshItem = menu.add(getString(R.string.refresh_title));
        refreshItem.setIcon(R.drawable.refresh_icon);
        refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Returning true consumes the click, so onOptionsItemSelected is not called for refresh.
        refreshItem.setOnMenuItemClickListener(clickedItem -> {
            refreshData();
            return true;
        });


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public class NewsfeedListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cellBank.size();
        }

        @Override
        public Object getItem(int position) {
            return cellBank.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns the prebuilt cell and ignores convertView, so there is one view per article
            // and none are recycled.
            return cellBank.get(position);
        }
    }
}
