/*
 * Downloads the current user's newsfeed on a background thread and publishes it for callers to
 * poll. loadNewsfeedData reads the user id, bumps a generation counter and clears dataReady; a
 * single-thread executor then fetches the first line of the response, parses it into a Newsfeed
 * and stores it only if no newer load has started and the feed has articles. Callers poll
 * hasDataReady, then read getNewsfeed.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.renraren.wagnetmobile.R;

import org.json.JSONObject;

public class NewsDataManager
{
    private final Context context;
    private String userID;
    /**
     * volatile so a feed written by the worker thread is seen by getNewsfeed callers without
     * locking.
     */
    private volatile Newsfeed newsfeed;
    private volatile boolean dataReady = false;
    /**
     * Incremented under the lock for each load; a worker whose generation no longer matches
     * discards its result, so of two overlapping loads only the later one can publish.
     */
    private int loadGeneration = 0;

    public NewsDataManager(Context context) {
        this.context = context;
    }

    public void getInfo() {
        // The cast requires the context passed to the constructor to be the RenraRenApplication
        // instance itself.
        userID = ((RenraRenApplication) context).userID();
    }

    public void loadNewsfeedData() {
        getInfo();
        final int generation;
        synchronized( this ) {
            generation = ++loadGeneration;
            dataReady = false;
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new Runnable() {
            String results = "";
            Newsfeed downloadedNewsfeed;

            @Override
            public void run() {
                try {
                    URL url = new URL(context.getString(R.string.newsFeedURL) + userID);
                    System.out.println(url);
                    try( InputStream in = url.openConnection().getInputStream();
                         BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8), 8) ) {
                        // Only the first line is kept, so the feed must arrive as single-line
                        // JSON.
                        results = reader.readLine();
                    }
                } catch( Exception e ) {
                    System.out.println("ERROR: Could not receive newsfeed data");
                }

                // After a failed download the parse fails too, leaving downloadedNewsfeed null so
                // nothing is published.
                try {
                    JSONObject jObj = new JSONObject(results);
                    downloadedNewsfeed = new Newsfeed(jObj);
                } catch( Exception e ) {
                    System.out.println("ERROR: Could not parse newsfeed data");
                }

                synchronized( NewsDataManager.this ) {
                    // A feed with no articles leaves dataReady false and keeps the previously
                    // published newsfeed.
                    if( generation == loadGeneration && downloadedNewsfeed != null && downloadedNewsfeed.getArticles().size() > 0 ) {
                        newsfeed = downloadedNewsfeed;
                        dataReady = true;
                    }
                }
            }
        });
        // Lets the queued task finish and then ends the thread; each load builds its own executor.
        executor.shutdown();
    }

    public Newsfeed getNewsfeed() {
        return newsfeed;
    }

    public boolean hasDataReady() { return dataReady; }
}
