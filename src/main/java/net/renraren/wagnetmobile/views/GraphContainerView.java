/*
 * Drives a device's graph screen. It inflates a layout holding a GraphView, date buttons, a
 * line-selection list and group navigation controls, and keeps them in step with the unit the
 * application holds as current. Graph settings arrive in two ways: initWithIntent copies an
 * Intent's extras into the GraphView and both adapters, and local broadcast receivers react to
 * downloads, date range changes, line and group selection, and touches on the graph.
 * executeDataRequests either starts a background request and shows the loading bar, or calls
 * dataDownloaded at once. dataDownloaded rebuilds the view from the stored intent or the unit,
 * then clears that intent. Receivers are registered during construction and detached only by
 * removeObservers.
 */
package net.renraren.wagnetmobile.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvotor.embrace.utilities.EmbraceManager;
import com.torvotor.valley365.activities.DeviceActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.GraphSelectionAdapter;
import net.renraren.wagnetmobile.adapters.GroupSelectionAdapter;
import net.renraren.wagnetmobile.dataobjects.DataGroup;
import net.renraren.wagnetmobile.dataobjects.DataLine;
import net.renraren.wagnetmobile.dataobjects.JSONParser;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.AppCenterUtility;

/**
 * A horizontal or vertical container whose own onClick serves only the bar, stack, settings and
 * close-details buttons; the previous/next group buttons and the group label get their own
 * listeners in initView.
 */
public class GraphContainerView extends LinearLayout implements View.OnClickListener {
    /**
     * The plotted graph; its graphAxesView carries the plot type, lines to plot, invert flag,
     * custom scale and the first and last dates that the receivers and data requests read.
     */
    public GraphView graphView;
    /**
     * Shown while no graph details are open; a moving touch hides it and closeGraphDetails shows
     * it again.
     */
    public LinearLayout graphDateButtonLayout;
    public GraphDateButtonView graphDateButtonView;
    public ExpandableListView selectionList;
    public GraphSelectionAdapter selectionAdapter;
    public GroupSelectionAdapter groupSelectionAdapter;
    public TextView currentDateLabel;
    public ImageButton closeDetailsButton;
    public ImageButton barButton;
    public ImageButton stackButton;
    public ImageButton settingsButton;
    public TextView groupLabel;
    public ImageButton previousGroupButton;
    public ImageButton nextGroupButton;


    /**
     * Set by casting the constructor's Activity, so any activity other than a DeviceActivity
     * throws ClassCastException while the view is built.
     */
    public DeviceActivity thisActivity;
    /**
     * Re-read from the application in initWithIntent, dataDownloaded, dataGroupUpdateReceiver and
     * updateUnit, so it follows the current unit rather than the one present at construction.
     */
    public Unit thisUnit;
    /**
     * Rebuilt by updateSelectedLines; index i here matches index i in sensorValueLabels, which the
     * touch handlers rely on when they call set(i, ...).
     */
    public ArrayList<DataLine> selectableLines = new ArrayList<>();
    /**
     * One display string per selectable line; the same list object is handed to selectionAdapter,
     * so filling it and then notifying the adapter updates the list rows.
     */
    public ArrayList<String> sensorValueLabels = new ArrayList<>();

    public boolean canShowBarButton = false;
    /**
     * Ordered titles that the previous/next buttons cycle through; replaced only by
     * setDataGroupTitles with a non-null list.
     */
    public ArrayList<String> dataGroupTitles = new ArrayList<>();
    /**
     * Title of the group on screen, taken from intent extras or from a group-updated broadcast;
     * setGroupScrolledPosition upper-cases it, so it must be non-null by then.
     */
    public String currentDataGroup;

    // save a copy of the intent data
    public Intent data = null;

    /**
     * Programmatic constructor; the context must be a DeviceActivity because initView casts it.
     */
    public GraphContainerView(Activity context) {
        super(context);
        initView(context);
    }

    /**
     * Inflation constructor; like the other one it runs initView, which registers the broadcast
     * receivers.
     */
    public GraphContainerView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the layout into this view, looks up every child view, wires the click handlers,
     * creates the two adapters and registers the receivers. It reads the current unit only for
     * event logging, and that unit may be null at this point.
     */
    private void initView(Activity context) {
        View v = inflate(context, R.layout.view_graph_container, this);

        this.thisActivity = (DeviceActivity)context;

        this.graphView = (GraphView)v.findViewById(R.id.graphView1);
        this.graphDateButtonLayout = (LinearLayout)v.findViewById(R.id.graph_date_button_layout);
        this.graphDateButtonView = (GraphDateButtonView)v.findViewById(R.id.graphDateButtonView1);
        this.selectionList = (ExpandableListView)v.findViewById(R.id.graph_selection_list);
        this.currentDateLabel = (TextView)v.findViewById(R.id.current_date_label);
        this.closeDetailsButton = (ImageButton)v.findViewById(R.id.close_details_button);
        this.barButton = (ImageButton)v.findViewById(R.id.bar_button);
        this.stackButton = (ImageButton)v.findViewById(R.id.stack_button);
        this.settingsButton = (ImageButton)v.findViewById(R.id.settings_button);
        this.groupLabel = (TextView)v.findViewById(R.id.group_label);
        this.previousGroupButton = (ImageButton)v.findViewById(R.id.previous_group_button);
        this.nextGroupButton = (ImageButton)v.findViewById(R.id.next_group_button);

        this.barButton.setOnClickListener(this);
        this.stackButton.setOnClickListener(this);
        this.settingsButton.setOnClickListener(this);
        this.closeDetailsButton.setOnClickListener(this);

        // The unit can be absent at construction, so logging is skipped in that case; later
        // methods read the unit again before using it.
        thisUnit = ((RenraRenApplication)thisActivity.getApplication()).getCurrentUnit();
        if(thisUnit != null) {
            AppCenterUtility.logEvent(JSONParser.thisApp, "Graph Screen", thisUnit.unitType.toString());
        }

        // init the list adapter and set it to the list view
        if(selectionAdapter == null) {
            // The adapter is created once and attached to the expandable list;
            // shouldColorChildView is set on it straight after.
            selectionAdapter = new GraphSelectionAdapter(this.thisActivity);
            selectionList.setAdapter(selectionAdapter);
            selectionAdapter.shouldColorChildView = true;
        }
        else {
            selectionList.setAdapter(selectionAdapter);
        }

        // A null group indicator removes the default expand/collapse arrows; expandGroups opens
        // every group anyway.
        this.selectionList.setGroupIndicator(null);

        if(this.groupSelectionAdapter == null) {
            this.groupSelectionAdapter = new GroupSelectionAdapter(this.thisActivity);
        }

        // Finds the current group's index and picks the title before it, wrapping at the start:
        // with titles [A, B, C], current A gives C and current B gives A. If the current title is
        // not in the list, newGroupTitle stays empty and nothing is sent. The change goes out as a
        // broadcast, so dataGroupSelectedReceiver does the switch.
        this.previousGroupButton.setOnClickListener(v1 -> {
            String newGroupTitle = "";
            for (int i = 0; i < dataGroupTitles.size(); i++) {
                if(dataGroupTitles.get(i).equals(currentDataGroup)) {
                    if(i == 0) {
                        newGroupTitle = dataGroupTitles.get(dataGroupTitles.size() - 1);
                        break;
                    }
                    else {
                        newGroupTitle = dataGroupTitles.get(i - 1);
                        break;
                    }
                }
            }
            if(!newGroupTitle.equals("")) {
                sendDataGroupSelectedBroadcast(newGroupTitle);
            }
        });

        // Same search as the previous button but moves forward and wraps to the first title: with
        // [A, B, C], current C gives A and current A gives B. An unmatched current title sends
        // nothing.
        this.nextGroupButton.setOnClickListener(v12 -> {
            String newGroupTitle = "";
            for (int i = 0; i < dataGroupTitles.size(); i++) {
                if(dataGroupTitles.get(i).equals(currentDataGroup)) {
                    if(i < (dataGroupTitles.size() - 1)) {
                        newGroupTitle = dataGroupTitles.get(i + 1);
                        break;
                    }
                    else {
                        newGroupTitle = dataGroupTitles.get(0);
                        break;
                    }                }
            }
            if(!newGroupTitle.equals("")) {
                sendDataGroupSelectedBroadcast(newGroupTitle);
            }
        });

        // Tapping the group name opens graph settings with the flag set to true, unlike the
        // settings button, which calls the no-argument form.
        this.groupLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisActivity.presentGraphSettingsActivity(true);
            }
        });

        // add the receivers
        this.addObservers();
    }

    /**
     * Loads graph state from an Intent's extras: group title, date range, plot type, selected
     * lines, invert flag and custom scale. It then updates the graph, buttons and both adapters.
     * If the named group is not loaded it requests data instead. dataDownloaded calls back with
     * the stored intent itself, so isReplay is true on that path and no second request starts.
     * This breaks the loop executeDataRequests to dataDownloaded to initWithIntent.
     */
    public void initWithIntent(Intent intent) {
        boolean isReplay = (intent == this.data);
        // Storing a clone means a later call with the caller's own intent is never taken for a
        // replay; only passing this.data back counts.
        this.data = (Intent)intent.clone();
        this.thisUnit = ((RenraRenApplication)this.thisActivity.getApplication()).getCurrentUnit();
        DataGroup thisDataGroup;
        RenraRenApplication.dateRangeType dateRange;
        RenraRenApplication.dataPlotType graphType;
        double maxValue;
        double minValue;

        Bundle bundle = this.data.getExtras();

        // Without extras, currentDataGroup keeps its previous value and the lookup below uses that
        // title.
        if(bundle != null) {
            this.currentDataGroup = bundle.getString("currentDataGroup");

            // update the datagroup if a new one is set
            String newDataGroupTitle = bundle.getString("newDataGroupTitle", "");
            // A non-empty newDataGroupTitle overrides currentDataGroup, so a caller can switch
            // groups while reusing the rest of the stored settings.
            if(!newDataGroupTitle.equals("")) {
                this.currentDataGroup = newDataGroupTitle;
            }
        }

        // Returns null when the unit has no group under this title, for example before its data
        // has been downloaded.
        thisDataGroup = this.thisUnit.getDataGroupByTitle(this.currentDataGroup);

        // When the group is not loaded yet, data is requested instead, unless the stored intent is
        // being replayed. The stored intent is what lets the graph be rebuilt from these extras later.
        if(thisDataGroup == null) {
            if(!isReplay) {
                this.executeDataRequests();
            }
        }
        else {
            // get the date range
            dateRange = (RenraRenApplication.dateRangeType)bundle.get("rangeType");
            // getLong returns 0 when a key is missing, so an absent start or end becomes the epoch
            // date rather than an error.
            long startTime = bundle.getLong("rangeStart");
            long endTime = bundle.getLong("rangeEnd");
            Date startDate = new Date();
            startDate.setTime(startTime);
            Date endDate = new Date();
            endDate.setTime(endTime);

            // get the graph type
            graphType = (RenraRenApplication.dataPlotType)bundle.get("graphType");

            // get the selected lines
            if(bundle.get("selectedLines") != null) {
                // The stored selection must replace the group's own before getSelectedDataLines
                // runs on the next step, or the graph would plot the group's old selection.
                thisDataGroup.selectedLines = (ArrayList)bundle.get("selectedLines");
            }

            // assign everything to the graphview
            this.graphView.graphAxesView.mLinesToPlot = thisDataGroup.getSelectedDataLines();
            this.graphView.graphAxesView.mGraphType = graphType;
            this.graphView.thisUnit = this.thisUnit;
            this.graphView.setDataGroup(thisDataGroup, false);
            this.graphView.setDateRangeForType(dateRange, startDate, endDate);

            // An explicit invertFlag extra wins; otherwise the unit decides from the group whether
            // to plot inverted.
            if(bundle.get("invertFlag") != null) {
                this.graphView.graphAxesView.mInvertFlag = bundle.getBoolean("invertFlag");
            }
            else {
                this.graphView.graphAxesView.mInvertFlag = this.thisUnit.shouldPlotInvertedForDataGroup(thisDataGroup);
            }
            // getBoolean defaults to false, so the stored yMin and yMax are applied only when the
            // extras ask for a custom scale; otherwise the axes keep their own limits.
            boolean useCustomScale = bundle.getBoolean("useCustomScale");
            minValue = bundle.getDouble("yMin");
            maxValue = bundle.getDouble("yMax");

            this.graphView.graphAxesView.useCustomScale = useCustomScale;
            if(useCustomScale) {
                this.graphView.graphAxesView.mYMin = minValue;
                this.graphView.graphAxesView.mYMax = maxValue;
            }
            // update selected lines
            this.updateSelectedLines();

            // update the date buttons visual state
            this.graphDateButtonView.setButtonStatesForDateRange(dateRange);
            // Runs after the plot type was set above, so the bar or stack icon shows the restored
            // type.
            this.setButtonVisibility();

            // update the data group selection information
            this.setDataGroupTitles(this.thisUnit.getDataGroupTitles());
            // The group adapter and the group label are both updated from the group and title
            // chosen above.
            this.groupSelectionAdapter.setThisDataGroup(thisDataGroup);
            this.setGroupScrolledPosition();
            this.groupSelectionAdapter.notifyDataSetChanged();

            // update the list
            this.selectionAdapter.dataGroupTitles = this.thisUnit.getDataGroupTitles();
            // Hands over the label list by reference; the touch handlers later fill this list in
            // place.
            this.selectionAdapter.sensorValueLabels = this.sensorValueLabels;
            this.selectionAdapter.setDataGroup(thisDataGroup);
            this.selectionAdapter.notifyDataSetChanged();
            // Expands every group so all lines are visible after the adapter gets a new data
            // group.
            this.expandGroups();
        }
    }

    /**
     * Collects the lines of the graph's current group that report themselves selectable, skipping
     * null entries. A fresh list is built each time, so a reference taken from the old list no
     * longer changes. The list stays empty when the graph, its group or the group's lines are
     * missing.
     */
    public void updateSelectedLines() {
        this.selectableLines = new ArrayList<>();

        if(this.graphView != null && this.graphView.thisDataGroup != null && this.graphView.thisDataGroup.lines != null) {
            DataLine thisDataLine;
            for (int i = 0; i < this.graphView.thisDataGroup.lines.size(); i++) {
                thisDataLine = this.graphView.thisDataGroup.lines.get(i);

                if(thisDataLine != null) {
                    if(thisDataLine.isSelectable()) {
                        this.selectableLines.add(thisDataLine);
                    }
                }
            }
        }
    }

    /**
     * Resets the value labels to one empty string per selectable line, so label indexes match line
     * indexes. With three selectable lines the result is ["", "", ""]. The touch handlers call
     * this first and then overwrite only the plotted lines' entries.
     */
    public void setDefaultLabels() {
        // update the labels for the line values
        this.sensorValueLabels = new ArrayList<>();

        // rebuild the selectable lines from the current group
        this.updateSelectedLines();

        String dataStr;
        for (int i = 0; i < this.selectableLines.size(); i++) {
            dataStr = "";
            this.sensorValueLabels.add(dataStr);
        }

        // The adapter must be pointed at the new list, because the old list it held is no longer
        // the one being filled.
        this.selectionAdapter.sensorValueLabels = this.sensorValueLabels;
        this.selectionAdapter.notifyDataSetChanged();
    }

    /**
     * Unregisters first so a repeated call does not register a receiver twice. readingReceiver is
     * registered for two actions but acts only on the download action.
     */
    public void addObservers() {
        this.removeObservers();

        LocalBroadcastManager.getInstance(this.thisActivity).registerReceiver(this.readingReceiver, new IntentFilter(this.thisActivity.getString(R.string.kGraphDataRefreshedBroadcast)));
        LocalBroadcastManager.getInstance(this.thisActivity).registerReceiver(this.readingReceiver, new IntentFilter(this.thisActivity.getString(R.string.kDataDownloadedBroadcast)));
        LocalBroadcastManager.getInstance(this.thisActivity).registerReceiver(this.dateRangeReceiver, new IntentFilter(this.thisActivity.getString(R.string.kDateRangeChangedBroadcast)));
        LocalBroadcastManager.getInstance(this.thisActivity).registerReceiver(this.dataLineSelectedReceiver, new IntentFilter(this.thisActivity.getString(R.string.kDataLineSelectedBroadcast)));
        LocalBroadcastManager.getInstance(this.thisActivity).registerReceiver(this.dataGroupSelectedReceiver, new IntentFilter(this.thisActivity.getString(R.string.kDataGroupSelectedBroadcast)));
        LocalBroadcastManager.getInstance(this.thisActivity).registerReceiver(this.dataGroupUpdateReceiver, new IntentFilter(this.thisActivity.getString(R.string.kDataGroupUpdatedBroadcast)));
        LocalBroadcastManager.getInstance(this.thisActivity).registerReceiver(this.graphTouchedReceiver, new IntentFilter(this.thisActivity.getString(R.string.kGraphTouchedBroadcast)));
    }

    /**
     * Detaches every receiver that addObservers registers; LocalBroadcastManager holds them until
     * this runs.
     */
    public void removeObservers() {
        LocalBroadcastManager.getInstance(this.thisActivity).unregisterReceiver(this.readingReceiver);
        LocalBroadcastManager.getInstance(this.thisActivity).unregisterReceiver(this.dateRangeReceiver);
        LocalBroadcastManager.getInstance(this.thisActivity).unregisterReceiver(this.dataLineSelectedReceiver);
        LocalBroadcastManager.getInstance(this.thisActivity).unregisterReceiver(this.dataGroupSelectedReceiver);
        LocalBroadcastManager.getInstance(this.thisActivity).unregisterReceiver(this.dataGroupUpdateReceiver);
        LocalBroadcastManager.getInstance(this.thisActivity).unregisterReceiver(this.graphTouchedReceiver);
    }

    /**
     * Passes the cable number of a finished download to dataDownloaded; a missing extra becomes
     * -1, which dataDownloaded treats as "no cable". The graph-refreshed action reaches this
     * receiver but does nothing here.
     */
    private BroadcastReceiver readingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(thisActivity.getResources().getString(R.string.kDataDownloadedBroadcast))) {
                Integer cableNum = intent.getIntExtra("cableNum", -1);
                dataDownloaded(cableNum);
            }
        }
    };

    /**
     * Applies a new date range and then asks executeDataRequests to load it, which either redraws
     * with data already held or starts a download for the range.
     */
    private BroadcastReceiver dateRangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            // get the range type
            RenraRenApplication.dateRangeType rangeType = (RenraRenApplication.dateRangeType)bundle.get("rangeType");

            // without a range type, keep the graph's current range type
            if(rangeType == null) {
                rangeType = graphView.dateRange;
            }
            // Without a range type in the broadcast, the graph's current dateRange is applied
            // again, which still triggers the request below.
            graphView.setDateRangeForType(rangeType);
            graphView.graphAxesView.invalidate();
            executeDataRequests();
        }
    };

    /**
     * Updates the graph for a tapped line title, refreshes the buttons and closes any open
     * details. It then sends the selection adapter group's selected lines to the backend as graph
     * defaults on a new thread. That send runs whether or not the title matched a line, but not
     * when the graph has no group.
     */
    private BroadcastReceiver dataLineSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // see if it is selecting or deselecting the graph
            String lineTitle = intent.getStringExtra("selectedLine");
            // A missing title becomes an empty string so the lookup gets a non-null key and simply
            // finds no line.
            if(lineTitle == null) {
                lineTitle = "";
            }

            // Returns before the adapter and the defaults upload are touched when the graph has no
            // group yet.
            if(graphView.thisDataGroup == null) {
                return;
            }
            DataLine thisLine = graphView.thisDataGroup.getDataLineByTitle(lineTitle);
            if(thisLine != null) {
                // update the data group and build a new lines array
                graphView.updateDataGroupWithSelectedLine(thisLine);

                // update the button visibility
                setButtonVisibility();

                // close the details panel
                closeGraphDetails();
            }

            // update the stored copy of the default lines
            ArrayList<DataLine> lines = selectionAdapter.thisDataGroup.getSelectedDataLines();

            // send a message to the backend to pass the data over
            HashMap<String, Object> dictParams = new HashMap<>();
            // The parameter map has one entry, keyed by the graph-default-lines string resource.
            dictParams.put(context.getString(R.string.kPCGraphDefaultLines), lines);
            RenraRenApplication.SendGraphDefaultsTask myTask = new RenraRenApplication.SendGraphDefaultsTask(thisUnit, dictParams);
            // The upload runs on a plain background thread; this receiver does not wait for it or
            // check its result.
            Thread myThread = new Thread(myTask);
            myThread.start();
        }
    };

    /**
     * Switches to the named group when the unit already has it. It broadcasts the group-updated
     * action so dataGroupUpdateReceiver refreshes the label and the list, resets buttons, details
     * and labels, then requests data for the range. An unknown title that begins with the cable
     * string is parsed as a cable number, and that cable's data is downloaded for the current axis
     * dates.
     */
    private BroadcastReceiver dataGroupSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("selectedGroup");
            DataGroup thisDataGroup = thisUnit.getDataGroupByTitle(title);

            if(thisDataGroup != null) {
                graphView.setDataGroup(thisDataGroup);
                Intent broadcastIntent = new Intent(context.getString(R.string.kDataGroupUpdatedBroadcast));
                broadcastIntent.putExtra("newDataGroup", thisDataGroup.title);
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

                // update the button visibility
                setButtonVisibility();

                // close the details panel
                closeGraphDetails();

                // reset the labels
                setDefaultLabels();

                // execute a data request
                executeDataRequests();
            }
            else {
                // Expects titles shaped as the cable string, one space, then the number, as
                // dataDownloaded builds them. The substring drops the prefix and space, and the
                // letters are stripped. With a prefix P, "P 12" becomes "12" and then 12.
                if(title.startsWith(context.getResources().getString(R.string.cable))) {
                    String cableStr = title.substring(context.getResources().getString(R.string.cable).length() + 1).replaceAll("\\p{Alpha}", "");
                    int cableIndex = Integer.parseInt(cableStr);

                    // This path casts the unit to SerialUnit, so it applies only to units of that
                    // type.
                    SerialUnit serialUnit = (SerialUnit)thisUnit;
                    RenraRenApplication.GrainBinDataRequestTask dataTask = new RenraRenApplication.GrainBinDataRequestTask(serialUnit, graphView.graphAxesView.mFirstDate, graphView.graphAxesView.mLastDate, cableIndex);
                    Thread myThread = new Thread(dataTask);
                    myThread.start();
                    // The local title is reused for the loading bar text; the group lookup is
                    // already done.
                    title = thisActivity.getString(R.string.downloading_data_title);
                    thisActivity.loadingBarView.setViewModel(title, false, true, false, -1, R.color.valley_gray_color);
                    thisActivity.loadingBarView.show();
                }
            }
        }
    };

    /**
     * Group changes from the arrow buttons go through this broadcast rather than a direct call, so
     * dataGroupSelectedReceiver handles every way of selecting a group.
     */
    public void sendDataGroupSelectedBroadcast(String title) {
        Intent intent = new Intent(this.thisActivity.getString(R.string.kDataGroupSelectedBroadcast));
        intent.putExtra("selectedGroup", title);
        LocalBroadcastManager.getInstance(this.thisActivity).sendBroadcast(intent);
    }

    /**
     * Shows the current group title upper-cased in the navigation label; currentDataGroup must not
     * be null.
     */
    public void setGroupScrolledPosition() {
        this.groupLabel.setText(this.currentDataGroup.toUpperCase());
    }

    /**
     * Stores the titles used for arrow navigation. With zero or one title there is nowhere to
     * move, so the arrows and label are hidden; two or more show them. A null list leaves
     * everything as it was.
     */
    public void setDataGroupTitles(ArrayList<String> titles) {
        if(titles != null) {
            this.dataGroupTitles = titles;

            if(this.dataGroupTitles.size() <= 1) {
                this.previousGroupButton.setVisibility(GONE);
                this.groupLabel.setVisibility(GONE);
                this.nextGroupButton.setVisibility(GONE);
            }
            else {
                this.previousGroupButton.setVisibility(VISIBLE);
                this.groupLabel.setVisibility(VISIBLE);
                this.nextGroupButton.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Reacts to the group-updated broadcasts sent by this class. It reloads the current unit and,
     * if the named group exists, makes it current. It then refreshes the navigation titles, the
     * label and the selection list. An unknown title leaves all state unchanged.
     */
    private BroadcastReceiver dataGroupUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(thisActivity.getResources().getString(R.string.kDataGroupUpdatedBroadcast))) {
                RenraRenApplication application = (RenraRenApplication)thisActivity.getApplication();
                thisUnit = application.getCurrentUnit();
                String title = intent.getStringExtra("newDataGroup");
                DataGroup thisDataGroup = thisUnit.getDataGroupByTitle(title);

                if(thisDataGroup != null) {
                    currentDataGroup = title;

                    // update the set of dataGroupTitles
                    setDataGroupTitles(thisUnit.getDataGroupTitles());
                    setGroupScrolledPosition();

                    // update the selection adapter's data group
                    selectionAdapter.dataGroupTitles = thisUnit.getDataGroupTitles();
                    selectionAdapter.setDataGroup(thisDataGroup);
                    selectionAdapter.notifyDataSetChanged();
                    expandGroups();
                }
            }
        }
    };

    /**
     * Shows a value readout while a touch on the graph moves. A missing touchesEnded extra counts
     * as ended, and then only the adapter refresh at the end runs. For bar plots every plotted
     * selectable line shows the same closest-bar value, so 1234.5 shows as "1,234.50". For other
     * plots each line's value at the touched x id is shown along with its formatted date.
     */
    private BroadcastReceiver graphTouchedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // only handle cases where the touches have moved
            boolean touchesEnded = intent.getBooleanExtra("touchesEnded", true);
            if(!touchesEnded) {
                currentDateLabel.setVisibility(View.VISIBLE);
                closeDetailsButton.setVisibility(View.VISIBLE);
                graphDateButtonLayout.setVisibility(View.GONE);

                if(graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_BAR || graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {
                    int barIndex = intent.getIntExtra("closestBar", 0);
                    // The bar values are read as Doubles; closestBar defaults to 0, the first bar.
                    double temp = (Double) graphView.graphAxesView.mBarValues.get(barIndex);
                    DecimalFormat df = new DecimalFormat("#,##0.00");
                    String valueString = df.format(temp);

                    // Labels are reset first so the list matches the selectable lines before
                    // set(i, ...) writes into it.
                    setDefaultLabels();

                    DataLine thisDataLine;
                    for (int i = 0; i < selectableLines.size(); i++) {
                        thisDataLine = selectableLines.get(i);

                        if(linesToPlotContainsLine(thisDataLine)) {
                            sensorValueLabels.set(i, valueString);
                        }
                    }

                    // The date text for bar plots comes with the broadcast rather than being
                    // formatted here.
                    String lowerString = intent.getStringExtra("lowerString");

                    currentDateLabel.setText(lowerString);
                }
                else {
                    // A missing thisXID defaults to 0 and is matched against the group's time x
                    // ids below.
                    int xidIndex = intent.getIntExtra("thisXID", 0);

                    // set the labels
                    setLabelsForDate(xidIndex);

                    SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd, h:mm a", Locale.getDefault());
                    // Dates are shown in the unit's own time zone, not the phone's.
                    sdf.setTimeZone(thisUnit.timezone);

                    // get the date string
                    int dateIndex = 0;
                    // The last matching entry wins; with no match dateIndex stays 0 and the
                    // group's first time is shown.
                    for(int i = 0; i < graphView.thisDataGroup.times.xids.length; i++) {
                        if(graphView.thisDataGroup.times.xids[i] == xidIndex) {
                            dateIndex = i;
                        }
                    }
                    Date thisDate = (Date)graphView.thisDataGroup.times.values[dateIndex];
                    currentDateLabel.setText(sdf.format(thisDate));
                }
            }

            // Runs for both moving and ended touches, so the list always shows the current label
            // contents.
            selectionAdapter.sensorValueLabels = sensorValueLabels;
            selectionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Reloads the current unit and then requests its data; updateUnit changes the graph only when
     * the unit holds data.
     */
    private BroadcastReceiver unitSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnit();
            executeDataRequests();
        }
    };

    /**
     * The bar button toggles between a line plot and a bar plot; soil sensor groups get the
     * cumulative-change bar instead of the plain bar. The stack button toggles between vertical
     * dispersion and a line plot and records the choice in the unit's currentSoilPlotType.
     * Settings opens graph settings, and close-details hides the readout.
     */
    @Override
    public void onClick(View v) {
        if(v == barButton) {
            // Both bar variants count as "bar on", so a second tap from either returns to a line
            // plot.
            if(graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_BAR || graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {
                setBarButtonState(false);
                this.graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_LINE);
            }
            else {
                setBarButtonState(true);
                if(graphView.thisDataGroup.type == RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS) {
                    this.graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR);
                }
                else {
                    this.graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_BAR);
                }
            }
        }
        else if(v == stackButton) {
            if(graphView.graphAxesView.mGraphType != RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION) {
                setStackedButtonState(true);
                this.graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION);
                // Saving the choice on the unit keeps it beyond this view.
                thisUnit.currentSoilPlotType = RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION;
            }
            else {
                setStackedButtonState(false);
                this.graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_LINE);
                thisUnit.currentSoilPlotType = RenraRenApplication.dataPlotType.DATAPLOT_LINE;
            }
        }
        else if(v == settingsButton) {
            // The settings visit is recorded as "Custom" before the settings screen opens.
            graphDateButtonView.trackGraphsSettingsEvent("Custom");
            thisActivity.presentGraphSettingsActivity();
        }
        else if(v == closeDetailsButton) {
            this.closeGraphDetails();
        }
    }

    /**
     * Handles finished downloads. A positive cable number gives the graph the unit if it has none,
     * or replays the stored intent otherwise. It then shows the group named after that cable and
     * broadcasts the update. Any other value does the same unit-or-replay step, or only redraws
     * when no intent is stored. Both paths refresh the buttons, end the loading bar with a success
     * message and clear the stored intent, so a replay happens at most once per stored intent.
     */
    public void dataDownloaded(Integer cableNum) {
        // get the current unit
        thisUnit = ((RenraRenApplication)thisActivity.getApplication()).getCurrentUnit();

        // a cable has been updated
        if (cableNum != null && cableNum > 0) {
            // update the selection lines
            if (this.graphView.thisUnit == null) {
                // give the graphview the unit
                this.graphView.setUnit(thisUnit);

                // load the new graph info
                this.updateSelectedLines();
                this.selectionAdapter.setDataGroup(this.graphView.thisDataGroup);
                this.selectionAdapter.dataGroupTitles = this.thisUnit.getDataGroupTitles();
            } else {
                // Passing the stored intent itself makes initWithIntent see a replay, so it cannot
                // start another request.
                if (this.data != null) {
                    this.initWithIntent(this.data);
                }
            }

            // Cable numbers are formatted with grouping, so 3 gives "3" and 1200 gives "1,200".
            DecimalFormat df = new DecimalFormat("#,##0");
            // Builds the same "cable string, space, number" title that dataGroupSelectedReceiver
            // and executeDataRequests parse.
            String myFirstGroupTitle = this.thisActivity.getResources().getString(R.string.cable) + " " + df.format(cableNum);
            DataGroup firstDataGroup = thisUnit.getDataGroupByTitle(myFirstGroupTitle);
            // When no group has this cable title, the graph keeps its current group.
            if (firstDataGroup != null) {
                this.graphView.setDataGroup(firstDataGroup);

                Intent broadcastIntent = new Intent(this.thisActivity.getString(R.string.kDataGroupUpdatedBroadcast));
                broadcastIntent.putExtra("newDataGroup", firstDataGroup.title);
                LocalBroadcastManager.getInstance(this.thisActivity).sendBroadcast(broadcastIntent);
            }
        } else {
            // check to see if we have a unit for the graph
            // if we don't then we need to update the lines and the selection adapter
            if (this.graphView.thisUnit == null) {
                // give the graphview the unit
                this.graphView.setUnit(thisUnit);
                // The adapter receives whatever group setUnit left on the graph.
                this.selectionAdapter.setDataGroup(this.graphView.thisDataGroup);
                this.selectionAdapter.dataGroupTitles = thisUnit.getDataGroupTitles();

                // load the new graph info
                this.updateSelectedLines();
            } else {
                if (this.data != null) {
                    this.initWithIntent(this.data);
                } else {
                    // With no stored intent the graph only redraws with what it already holds.
                    this.graphView.graphAxesView.invalidate();
                }
            }
        }

        // update the date button visuals
        this.graphDateButtonView.setButtonStatesForDateRange(this.graphView.dateRange);
        this.setButtonVisibility();

        // hide the loading bar
        if(thisActivity.loadingBarView.isActive) {
            String title = thisActivity.getString(R.string.download_complete);
            thisActivity.loadingBarView.setViewModel(title, false, false, true, R.drawable.success, R.color.valley_gray_color);
            // The success state stays on screen until dismiss runs with a delay of 1000.
            thisActivity.loadingBarView.dismiss(1000);
        }

        // get rid of the data intent
        this.data = null;
        // Ends the "Graph" tracking session once the view has been refreshed.
        EmbraceManager.stopEmbraceTracking("Graph");
    }

    /**
     * Uses the unit the application currently holds.
     */
    public void updateUnit() {
        Unit currentUnit = ((RenraRenApplication)this.thisActivity.getApplication()).getCurrentUnit();

        this.updateUnit(currentUnit);
    }

    /**
     * Replaces the unit in every case but updates the graph, buttons and labels only when the unit
     * has data; an empty unit leaves the graph as it was.
     */
    public void updateUnit(Unit unit) {
        this.thisUnit = unit;
        if(this.thisUnit.data != null && this.thisUnit.data.size() > 0) {
            this.graphView.setUnit(this.thisUnit);

            // update the date button visuals
            this.graphDateButtonView.setButtonStatesForDateRange(this.graphView.dateRange);
            this.setButtonVisibility();
            this.setDefaultLabels();
        }
    }

    /**
     * Refreshes every list from the graph's current group and the unit. The order is selectable
     * lines, navigation titles, group adapter and label, then the selection adapter and expansion.
     */
    public void updateAdapter() {
        // update the graph line selection list
        this.updateSelectedLines();

        this.setDataGroupTitles(this.thisUnit.getDataGroupTitles());

        this.groupSelectionAdapter.setThisDataGroup(this.graphView.thisDataGroup);
        this.groupSelectionAdapter.notifyDataSetChanged();
        this.setGroupScrolledPosition();

        this.selectionAdapter.setUnit(this.thisUnit);
        this.selectionAdapter.setDataGroup(this.graphView.thisDataGroup);
        this.selectionAdapter.dataGroupTitles = this.thisUnit.getDataGroupTitles();
        this.selectionAdapter.notifyDataSetChanged();
        this.expandGroups();
    }

    /**
     * Decides whether data must be fetched. If no data request has been made for the unit, it
     * starts a full request. If the unit is not a tracker SP and the graph lacks axes, dates or a
     * group, or the group already covers the range, it updates at once. Otherwise it fetches the
     * range, as cable data for grain bin groups or as graph data. Tracker SP units update at once
     * once a request has run.
     */
    public void executeDataRequests() {
        boolean doUpdate = false;
        boolean hasExecutedRequest = this.thisUnit.hasExecutedRequest(RenraRenApplication.requestType.DATA_REQUEST);

        if(!hasExecutedRequest) {
            RenraRenApplication.GraphDataRequestTask myTask = new RenraRenApplication.GraphDataRequestTask(thisUnit);
            Thread myThread = new Thread(myTask);
            myThread.start();
            String title = this.thisActivity.getString(R.string.downloading_data_title);
            this.thisActivity.loadingBarView.setViewModel(title, false, true, false, -1, R.color.valley_gray_color);
            this.thisActivity.loadingBarView.show();
        }
        else if(!this.thisUnit.isTrackerSP()) {
            GraphAxesView av = this.graphView.graphAxesView;
            // Without axes, dates or a group there is no range to check, so the view updates from
            // what it holds.
            if(av == null || av.mFirstDate == null || av.mLastDate == null || this.graphView.thisDataGroup == null) {
                doUpdate = true;
            }
            else if(graphView.thisDataGroup.containsDataForRange(av.mFirstDate, av.mLastDate)) {
                doUpdate = true;
            }
            else {
                if(this.graphView.thisDataGroup.containsGrainBinCableData()) {
                    String cableTitle = thisActivity.getResources().getString(R.string.cable);
                    // The cable number is parsed from the group title the same way as in
                    // dataGroupSelectedReceiver.
                    String cableStr = this.graphView.thisDataGroup.title.substring(cableTitle.length() + 1).replaceAll("\\p{Alpha}", "");
                    int cableIndex = Integer.parseInt(cableStr);

                    // fetch grain bin data for range
                    SerialUnit unit = (SerialUnit)thisUnit;
                    RenraRenApplication.GrainBinDataRequestTask dataTask = new RenraRenApplication.GrainBinDataRequestTask(unit, av.mFirstDate, av.mLastDate, cableIndex);
                    new Thread(dataTask).start();
                } else {
                    // fetch graph data for the range
                    RenraRenApplication.GraphDataRequestTask myTask = new RenraRenApplication.GraphDataRequestTask(thisUnit, av.mFirstDate, av.mLastDate);
                    Thread myThread = new Thread(myTask);
                    myThread.start();
                }
                // The loading bar is shown for both fetch types on this path.
                String title = this.thisActivity.getString(R.string.downloading_data_title);
                this.thisActivity.loadingBarView.setViewModel(title, false, true, false, -1, R.color.valley_gray_color);
                this.thisActivity.loadingBarView.show();
            }
        }
        else {
            doUpdate = true;
        }

        // dataDownloaded with -1 takes the "no cable" path and refreshes the view without waiting
        // for a download.
        if(doUpdate) {
            // call data downloaded with no cable number
            this.dataDownloaded(-1);
        }
    }

    /**
     * Shows at most one of the bar and stack buttons. Bar wins when the unit allows bar graphs for
     * the group. Otherwise stack shows if the group's default plot is vertical dispersion, and in
     * all other cases both are hidden. The icon of the visible button reflects whether its plot
     * type is active.
     */
    public void setButtonVisibility() {
        if(this.graphView.thisDataGroup == null) {
            this.barButton.setVisibility(GONE);
            this.stackButton.setVisibility(GONE);
        }
        else if(thisUnit.canShowBarGraphForDataGroup(graphView.thisDataGroup)) {
            if(this.graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_BAR || graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {
                setBarButtonState(true);
            }
            else {
                setBarButtonState(false);
            }
            this.showBarButton();
        }
        else if(this.graphView.thisDataGroup.getDefaultDataPlotType() == RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION) {
            if(this.graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION) {
                setStackedButtonState(true);
            }
            else {
                setStackedButtonState(false);
            }
            this.showStackButton();
        }
        else {
            this.barButton.setVisibility(GONE);
            this.stackButton.setVisibility(GONE);
        }
    }

    /**
     * Showing one button always hides the other, so the two are never visible together from these
     * methods.
     */
    public void showBarButton() {
        this.barButton.setVisibility(VISIBLE);
        this.stackButton.setVisibility(GONE);
    }

    public void showStackButton() {
        this.stackButton.setVisibility(VISIBLE);
        this.barButton.setVisibility(GONE);
    }

    /**
     * Fills the labels for the plotted selectable lines at one x id. Each line's own xids are
     * searched; the last match wins and no match falls back to index 0. Values are formatted to
     * two decimals with grouping, so 12.3456 shows "12.35". Unplotted lines keep the empty label
     * that setDefaultLabels gave them.
     */
    public void setLabelsForDate(int xidIndex) {
        // reset the labels
        setDefaultLabels();

        // get all of the data points
        ArrayList<DataLine> linesToPlot = graphView.graphAxesView.mLinesToPlot;
        DataLine thisDataLine;
        Object[] values;
        String valueStr;
        DecimalFormat df;
        int[] xIDs;
        int dateIndex;

        // set the labels for each of the line indexes
        for (int i = 0; i < selectableLines.size(); i++) {
            thisDataLine = selectableLines.get(i);

            // if this line is plotted then add the label
            if(linesToPlotContainsLine(thisDataLine)) {
                // get the values
                values = thisDataLine.values;
                dateIndex = 0;

                xIDs = thisDataLine.xids;
                for(int j = 0; j < xIDs.length; j++) {
                    if(xIDs[j] == xidIndex) {
                        dateIndex = j;
                    }
                }
                df = new DecimalFormat("#,##0.00");
                valueStr = "";
                // -99999 marks a missing value
                if(((Double)values[dateIndex]).doubleValue() != -99999.00) {
                    valueStr = df.format(values[dateIndex]);
                }

                sensorValueLabels.set(i, valueStr);
            }
        }
    }

    /**
     * A line counts as plotted if the list contains it by equality, or if any plotted line has the
     * same gid. A different DataLine object for the same series still gets a label.
     */
    public boolean linesToPlotContainsLine(DataLine line) {
        ArrayList<DataLine> linesToPlot = graphView.graphAxesView.mLinesToPlot;

        if(linesToPlot.contains(line)) {
            return true;
        }
        else {
            DataLine thisLine;

            for (int i = 0; i < linesToPlot.size(); i++) {
                thisLine = linesToPlot.get(i);
                if(thisLine.gid == line.gid) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Expands every group the adapter reports, so all lines are visible without tapping.
     */
    public void expandGroups() {
        for (int i = 0; i < selectionAdapter.getGroupCount(); i++) {
            selectionList.expandGroup(i);
        }
    }

    /**
     * Swaps the bar icon between its selected and normal drawables; the plot type itself is
     * changed elsewhere.
     */
    public void setBarButtonState(boolean shouldSelect) {
        if(shouldSelect) {
            this.barButton.setImageDrawable(ContextCompat.getDrawable(this.thisActivity, R.drawable.graph_bar_selected));
        }
        else {
            this.barButton.setImageDrawable(ContextCompat.getDrawable(this.thisActivity, R.drawable.graph_bar));
        }
    }

    /**
     * Swaps the stack icon between its selected and normal drawables.
     */
    public void setStackedButtonState(boolean shouldSelect) {
        if(shouldSelect) {
            this.stackButton.setImageDrawable(ContextCompat.getDrawable(this.thisActivity, R.drawable.graph_stack_selected));
        }
        else {
            this.stackButton.setImageDrawable(ContextCompat.getDrawable(this.thisActivity, R.drawable.graph_stack));
        }
    }

    /**
     * Undoes the touch readout: it hides the date label and close button, shows the date buttons
     * again, empties the value labels and dismisses the graph's details view.
     */
    public void closeGraphDetails() {
        this.currentDateLabel.setVisibility(View.GONE);
        this.closeDetailsButton.setVisibility(View.GONE);
        this.graphDateButtonLayout.setVisibility(View.VISIBLE);

        setDefaultLabels();
        graphView.dismissGraphDetailsView();
    }

    /**
     * Also hides the bar, stack and settings buttons; a later setButtonVisibility can show the bar
     * or stack button again.
     */
    public void hideDateButtons() {
        this.graphDateButtonView.setVisibility(View.GONE);
        this.barButton.setVisibility(View.GONE);
        this.stackButton.setVisibility(View.GONE);
        this.settingsButton.setVisibility(View.GONE);
    }
}
