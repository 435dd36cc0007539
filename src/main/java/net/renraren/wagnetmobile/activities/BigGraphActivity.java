/*
 * Shows one data group of the current unit as a full-screen landscape graph, with a sidebar of
 * selectable lines, arrows to step between groups, and bar/stack toggles. onCreate reads the
 * group, date range and plot type from the launching intent and wires them into the GraphView.
 * Local broadcasts then drive the screen: downloads, range changes, line and group selection, and
 * graph touches. Each broadcast updates the graph and rebuilds the sidebar labels. Those labels
 * are kept as two lists whose indices line up with selectableLines. Turning to portrait, or
 * returning from the settings screen, passes the same range and scale extras back and forth, so
 * the two sides must agree on those keys.
 */
package net.renraren.wagnetmobile.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.BigGraphSelectionAdapter;
import net.renraren.wagnetmobile.adapters.GroupSelectionAdapter;
import net.renraren.wagnetmobile.dataobjects.DataGroup;
import net.renraren.wagnetmobile.dataobjects.DataLine;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.GraphAxesView;
import net.renraren.wagnetmobile.views.GraphDateButtonView;
import net.renraren.wagnetmobile.views.GraphView;
import net.renraren.wagnetmobile.views.LoadingView;

public class BigGraphActivity extends AppCompatActivity {

    /**
     * Width in pixels of 350 dp on this device, set in onCreate; for example, density 3.0 gives
     * 1050 px, and a fraction such as 918.75 is truncated to 918 by the int cast.
     */
    public static int LABELVIEW_WIDTH = 0;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to spot
     * replies from the graph settings screen.
     */
    public static final int GRAPH_SETTINGS = 1;

    public GraphView graphView;
    public LinearLayout upperLabelLayout;
    public TextView currentDateLabel;
    public ImageButton closeDetailsButton;
    public GraphDateButtonView graphDateButtonView;
    public ExpandableListView selectionList;
    public TextView aliasLabel;
    public TextView dateRangeLabel;
    public BigGraphSelectionAdapter selectionAdapter;
    /**
     * Lines of the current group that can be selected, rebuilt by updateSelectedLines; entry i
     * here pairs with entry i of sensorNameLabels and sensorValueLabels.
     */
    public ArrayList<DataLine> selectableLines = new ArrayList<>();
    public ArrayList<String> sensorNameLabels;
    public ArrayList<String> sensorValueLabels;
    /**
     * Titles the previous/next arrows cycle through; only replaced by setDataGroupTitles when
     * given a non-null list.
     */
    public ArrayList<String> dataGroupTitles;
    public boolean selectionListStowed = true;
    public ImageButton barButton;
    public ImageButton stackButton;
    public ImageButton settingsButton;
    public FrameLayout selectionListLayout;
    public LinearLayout groupLayout;
    public TextView groupLabel;
    public ImageButton nextGroupButton;
    public ImageButton previousGroupButton;
    public GroupSelectionAdapter groupSelectionAdapter;
    /**
     * Mirrors graphView.thisDataGroup for the group label; setGroupScrolledPosition reads it, so
     * it must be set before that call.
     */
    public DataGroup thisDataGroup;
    public Unit thisUnit;
    public SimpleDateFormat longDateFormatter;
    public LoadingView loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Computed before any layout so LABELVIEW_WIDTH is ready for views that read this static.
        LABELVIEW_WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, this.getResources().getDisplayMetrics());
        // Window features must be requested before setContentView, so the title removal and
        // fullscreen flags come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_big_graph_2);

        RenraRenApplication application = (RenraRenApplication)this.getApplication();
        thisUnit = application.getCurrentUnit();

        // The launcher must supply these extras; the range bounds arrive as epoch milliseconds and
        // become Dates below.
        Bundle extras = this.getIntent().getExtras();
        String dataGroupTitle = extras.getString("currentDataGroup");
        // A null result, for an unknown or missing title, takes the else branch further down and
        // hides the group arrows.
        DataGroup dataGroup = thisUnit.getDataGroupByTitle(dataGroupTitle);

        RenraRenApplication.dateRangeType dateRange = (RenraRenApplication.dateRangeType)extras.get("rangeType");
        long dateRangeStart = extras.getLong("rangeStart");
        long dateRangeEnd = extras.getLong("rangeEnd");
        Date firstDate = new Date();
        firstDate.setTime(dateRangeStart);
        Date lastDate = new Date();
        lastDate.setTime(dateRangeEnd);

        RenraRenApplication.dataPlotType graphType = (RenraRenApplication.dataPlotType)extras.get("graphType");

        graphView = (GraphView)this.findViewById(R.id.graphView1);
        upperLabelLayout = (LinearLayout)this.findViewById(R.id.upper_label_layout);
        currentDateLabel = (TextView)this.findViewById(R.id.current_date_label);
        closeDetailsButton = (ImageButton)this.findViewById(R.id.close_details_button);
        aliasLabel = (TextView)this.findViewById(R.id.alias_label);
        dateRangeLabel = (TextView)this.findViewById(R.id.date_range_label);
        graphDateButtonView = (GraphDateButtonView)this.findViewById(R.id.graphDateButtonView1);
        selectionList = (ExpandableListView)this.findViewById(R.id.expandableListView1);
        selectionListLayout = (FrameLayout)this.findViewById(R.id.frame_layout_1);
        barButton = (ImageButton)this.findViewById(R.id.bar_button);
        stackButton = (ImageButton)this.findViewById(R.id.stack_button);
        settingsButton = (ImageButton)this.findViewById(R.id.settings_button);
        groupLayout = (LinearLayout)this.findViewById(R.id.group_layout);
        groupLabel = (TextView)this.findViewById(R.id.group_label);
        previousGroupButton = (ImageButton)this.findViewById(R.id.previous_group_button);
        nextGroupButton = (ImageButton)this.findViewById(R.id.next_group_button);
        loadingView = (LoadingView)this.findViewById(R.id.loadingView1);
        loadingView.setVisibility(View.INVISIBLE);


        //Sidebar
        if (selectionAdapter == null) {
            selectionAdapter = new BigGraphSelectionAdapter(this);
            selectionList.setAdapter(selectionAdapter);
        } else {
            selectionList.setAdapter(selectionAdapter);
        }
        // Hides the expand arrows, and every group is expanded straight away, so the sidebar
        // always shows all its rows.
        selectionList.setGroupIndicator(null);
        this.expandGroups();

        if (groupSelectionAdapter == null) {
            groupSelectionAdapter = new GroupSelectionAdapter(this);
        }


        graphView.thisUnit = thisUnit;
        if (dataGroup != null) {
            graphView.setDataGroup(dataGroup,false);
            // The explicit bounds from the intent are applied together with the range type, so the
            // graph opens on the same window the caller showed.
            graphView.setDateRangeForType(dateRange,firstDate,lastDate);
            // The graph plots exactly the group's currently selected lines, in the plot type the
            // caller used.
            graphView.graphAxesView.mLinesToPlot = dataGroup.getSelectedDataLines();
            graphView.graphAxesView.mGraphType = graphType;
            graphView.graphAxesView.mInvertFlag = thisUnit.shouldPlotInvertedForDataGroup(dataGroup);


            // Must run before setDefaultLabels at the end of onCreate, because label building
            // walks selectableLines.
            this.updateSelectedLines();

            thisDataGroup = graphView.thisDataGroup;
            selectionAdapter.setDataGroup(graphView.thisDataGroup);
            this.setDataGroupTitles(thisUnit.getDataGroupTitles());
            selectionAdapter.notifyDataSetChanged();
            groupSelectionAdapter.setDataGroupTitles(thisUnit.getDataGroupTitles());
            groupSelectionAdapter.setThisDataGroup(dataGroup);
            this.setGroupScrolledPosition();
            groupSelectionAdapter.notifyDataSetChanged();

            this.setGroupScrolledPosition();

            // The formatter exists only when a group was found here; the toggle, touch and
            // date-range handlers format dates with it. It uses the unit's timezone, not the
            // device's.
            longDateFormatter = new SimpleDateFormat("E, MMM dd, h:mm a", Locale.getDefault());
            longDateFormatter.setTimeZone(thisUnit.timezone);
            dateRangeLabel.setText(longDateFormatter.format(graphView.graphAxesView.mFirstDate) + " - " + longDateFormatter.format(graphView.graphAxesView.mLastDate));
        } else {
            groupLayout.setVisibility(View.GONE);
        }

        // A fixed locale keeps the upper-casing of the alias the same whatever the device language
        // is.
        aliasLabel.setText(thisUnit.alias.toUpperCase(Locale.US));

        graphDateButtonView.setLightColorTheme();
        upperLabelLayout.setVisibility(View.VISIBLE);
        // The touch-detail label and close button start hidden and only appear after a graph touch
        // broadcast.
        currentDateLabel.setVisibility(View.INVISIBLE);
        closeDetailsButton.setVisibility(View.INVISIBLE);
        closeDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
                closeGraphDetails();
            }
        });

        // Steps back one title, wrapping from the first to the last; with titles [A, B, C] and
        // current A the result is C. If the current title is not in the list, newGroup stays empty
        // and nothing is selected.
        previousGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                String newGroup = "";
                for (int i = 0; i < dataGroupTitles.size(); i++) {
                    String title = dataGroupTitles.get(i);
                    if (title.equals(graphView.thisDataGroup.title)) {
                        if (i == 0) {
                            newGroup = dataGroupTitles.get(dataGroupTitles.size() - 1);
                        } else {
                            newGroup = dataGroupTitles.get(i - 1);
                        }
                        break;
                    }
                }
                if (!newGroup.equals("")) {
                    dataGroupSelected(newGroup);
                }
            }
        });

        // Steps forward, wrapping from the last to the first; with titles [A, B, C] and current C
        // the result is A.
        nextGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                String newGroup = "";
                for (int i = 0; i < dataGroupTitles.size(); i++) {
                    String title = dataGroupTitles.get(i);
                    if (title.equals(graphView.thisDataGroup.title)) {
                        if (i < dataGroupTitles.size() - 1) {
                            newGroup = dataGroupTitles.get(i + 1);
                        } else {
                            newGroup = dataGroupTitles.get(0);
                        }
                        break;
                    }
                }
                if (!newGroup.equals("")) {
                    dataGroupSelected(newGroup);
                }

            }
        });

        // Tapping the group name opens settings with the data group section shown.
        groupLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                presentGraphSettingsActivity(true);
            }
        });

        this.setDefaultLabels();

        // Picks the bar or stack button from the plot type set above, then sets the date buttons
        // to the opening range type.
        this.displayButtons();
        graphDateButtonView.setButtonStatesForDateRange(dateRange);

        this.getSupportActionBar().hide();
    }

    /**
     * onStart and onResume both register receivers; addObservers unregisters first, so calling it
     * twice leaves each receiver registered once.
     */
    @Override
    public void onStart() {
        super.onStart();
        addObservers();
    }

    @Override
    public void onResume() {
        super.onResume();
        addObservers();
    }

    /**
     * On a turn to portrait the screen finishes itself. It first returns its group, range, plot
     * type and scale as RESULT_OK extras, so the caller can restore the same view; with no group,
     * only an empty group title is sent.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Intent returnIntent = new Intent(this, com.torvotor.valley365.activities.TabbedNavigationActivity.class);
            if (graphView.thisDataGroup != null) {
                returnIntent.putExtra("currentDataGroup", graphView.thisDataGroup.title);
                returnIntent.putExtra("rangeType",graphView.dateRange);
                returnIntent.putExtra("rangeStart",graphView.graphAxesView.mFirstDate.getTime());
                returnIntent.putExtra("rangeEnd",graphView.graphAxesView.mLastDate.getTime());
                returnIntent.putExtra("graphType", graphView.graphAxesView.mGraphType);
                returnIntent.putExtra("useCustomScale",graphView.graphAxesView.useCustomScale);
                returnIntent.putExtra("yMin", graphView.graphAxesView.mYMin);
                returnIntent.putExtra("yMax", graphView.graphAxesView.mYMax);
            } else {
                returnIntent.putExtra("currentDataGroup", "");
            }
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GRAPH_SETTINGS) {
            if (resultCode == RESULT_OK) {
                this.addObservers();
                Bundle extras = data.getExtras();
                String title = extras.getString("newDataGroupTitle","");
                if (!title.equals("")) {
                    this.dataGroupSelected(title);
                } else {
                    RenraRenApplication.dateRangeType dateRange = (RenraRenApplication.dateRangeType) extras.get("rangeType");
                    long dateRangeStart = extras.getLong("rangeStart");
                    long dateRangeEnd = extras.getLong("rangeEnd");
                    Date firstDate = new Date();
                    firstDate.setTime(dateRangeStart);
                    Date lastDate = new Date();
                    lastDate.setTime(dateRangeEnd);
                    graphView.setDateRangeForType(dateRange, firstDate, lastDate);
                    graphDateButtonView.setButtonStatesForDateRange(dateRange);

                    // Missing extras read as false and 0.0; the stored y limits change only when a
                    // custom scale is on, so turning it off keeps the last limits.
                    boolean useCustomScale = extras.getBoolean("useCustomScale");
                    double yMin = extras.getDouble("yMin");
                    double yMax = extras.getDouble("yMax");
                    graphView.graphAxesView.useCustomScale = useCustomScale;
                    if (useCustomScale) {
                        graphView.graphAxesView.mYMin = yMin;
                        graphView.graphAxesView.mYMax = yMax;
                    }
                    this.executeDataRequests();
                }
            }
        }
    }

    /**
     * Starts a background fetch when the graph needs data it lacks. A unit that has never run a
     * data request gets a full request. Otherwise, unless isTrackerSP() holds, data is requested
     * only when the group has none for the shown range: cable groups via the grain bin task, other
     * groups for that date span. The loading view is shown whenever a task starts.
     */
    public void executeDataRequests() {
        if (!thisUnit.hasExecutedRequest(RenraRenApplication.requestType.DATA_REQUEST)) {
            RenraRenApplication.GraphDataRequestTask dataTask = new RenraRenApplication.GraphDataRequestTask(thisUnit);
            Thread thread = new Thread(dataTask);
            thread.start();
            this.showLoadingView();
        } else if (!thisUnit.isTrackerSP()) {
            GraphAxesView axesView = graphView.graphAxesView;
            if (axesView != null && axesView.mFirstDate != null && axesView.mLastDate != null) {
                boolean containsData = graphView.thisDataGroup.containsDataForRange(axesView.mFirstDate, axesView.mLastDate);
                if (!containsData) {
                    if (graphView.thisDataGroup.containsGrainBinCableData()) {
                        String cableString = this.getResources().getString(R.string.cable);
                        // Drops the cable word plus one separator character, then strips letters;
                        // a title of the cable word, a space and "12b" leaves "12", giving cable
                        // number 12. parseInt throws if no digits remain.
                        String cableIndex = graphView.thisDataGroup.title.substring(cableString.length() + 1).replaceAll("\\p{Alpha}","");
                        int cableNum = Integer.parseInt(cableIndex);
                        RenraRenApplication.GrainBinDataRequestTask grainBinTask = new RenraRenApplication.GrainBinDataRequestTask((SerialUnit)thisUnit,axesView.mFirstDate,axesView.mLastDate,cableNum);
                        Thread thread = new Thread(grainBinTask);
                        thread.start();
                    } else {
                        RenraRenApplication.GraphDataRequestTask dataTask = new RenraRenApplication.GraphDataRequestTask(thisUnit, axesView.mFirstDate, axesView.mLastDate);
                        Thread thread = new Thread(dataTask);
                        thread.start();
                    }
                    this.showLoadingView();
                }
            }
        }
        // Passing -1 refreshes the unit and graph from the application without switching to a
        // cable group, because only indices above zero do that.
        this.dataDownloaded(-1);
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.removeObservers();
    }

    /**
     * Unregistering first makes this idempotent, so repeated lifecycle calls never register the
     * same receiver twice.
     */
    public void addObservers() {
        removeObservers();
        LocalBroadcastManager.getInstance(this).registerReceiver(readingReceiver, new IntentFilter(this.getString(R.string.kDataDownloadedBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(dateRangeReceiver, new IntentFilter(this.getString(R.string.kDateRangeChangedBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(dataLineSelectedReceiver, new IntentFilter(this.getString(R.string.kDataLineSelectedBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(dataGroupSelectedReceiver, new IntentFilter(this.getString(R.string.kDataGroupSelectedBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(dataGroupUpdateReceiver, new IntentFilter(this.getString(R.string.kDataGroupUpdatedBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(graphTouchedReceiver, new IntentFilter(this.getString(R.string.kGraphTouchedBroadcast)));
    }

    public void removeObservers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(readingReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dateRangeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataLineSelectedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataGroupSelectedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataGroupUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(graphTouchedReceiver);
    }

    /**
     * A known title switches the graph and refreshes the sidebar at once. A title that is not yet
     * loaded but starts with the cable word starts a grain bin download for the visible range.
     * When that download broadcast arrives, dataDownloaded uses its cable number to switch groups.
     */
    private void dataGroupSelected(String newGroup) {
        DataGroup dataGroup = thisUnit.getDataGroupByTitle(newGroup);
        if (dataGroup != null) {
            graphView.setDataGroup(dataGroup);
            this.dataGroupUpdated(dataGroup.title);
            this.closeGraphDetails();
        } else if (newGroup.startsWith(this.getResources().getString(R.string.cable))) { //Grain Bin Group
            String cableString = this.getResources().getString(R.string.cable);
            String cableIndex = newGroup.substring(cableString.length() + 1).replaceAll("\\p{Alpha}","");
            int cableNum = Integer.parseInt(cableIndex);
            SerialUnit serialUnit = (SerialUnit)thisUnit;
            RenraRenApplication.GrainBinDataRequestTask grainBinTask = new RenraRenApplication.GrainBinDataRequestTask(serialUnit,graphView.graphAxesView.mFirstDate,graphView.graphAxesView.mLastDate,cableNum);
            Thread thread = new Thread(grainBinTask);
            thread.start();
            showLoadingView();
        }
    }

    /**
     * Rereads the unit from the application rather than trusting the cached field, then rebuilds
     * the arrows, titles and sidebar for the named group. updateSelectedLines must come before
     * setDefaultLabels so the label lists match the new group's lines. An unknown title changes
     * nothing.
     */
    private void dataGroupUpdated(String updatedGroup) {
        thisUnit = ((RenraRenApplication)this.getApplication()).getCurrentUnit();
        DataGroup dataGroup = thisUnit.getDataGroupByTitle(updatedGroup);
        if (dataGroup != null) {
            thisDataGroup = dataGroup;
            groupSelectionAdapter.setDataGroupTitles(thisUnit.getDataGroupTitles());
            groupSelectionAdapter.setThisDataGroup(thisDataGroup);
            this.setGroupScrolledPosition();
            groupSelectionAdapter.notifyDataSetChanged();

            this.setDataGroupTitles(thisUnit.getDataGroupTitles());
            selectionAdapter.setDataGroup(dataGroup);
            this.updateSelectedLines();
            this.setDefaultLabels();
            selectionAdapter.notifyDataSetChanged();
            this.expandGroups();
        }
    }

    /**
     * Called on the download broadcast and after each data request check. A graph that has no unit
     * yet gets it via setUnit, along with the group titles; otherwise the new unit is swapped in
     * and the graph redrawn. A positive index selects the group named by the cable word, a space
     * and the index, so 3 looks up the cable word followed by " 3".
     */
    public void dataDownloaded(final Integer newIndex) {
        thisUnit = ((RenraRenApplication)this.getApplication()).getCurrentUnit();
        if (graphView.thisUnit == null) {
            graphView.setUnit(thisUnit);
            this.setDataGroupTitles(thisUnit.getDataGroupTitles());
        } else {
            graphView.thisUnit = thisUnit;
            graphView.invalidate();
        }
        if (newIndex != null && newIndex > 0) {
            DataGroup g = thisUnit.getDataGroupByTitle(this.getResources().getString(R.string.cable) + " " + newIndex);
            if (g != null) {
                thisDataGroup = g;
                graphView.setDataGroup(g);
                // The group switch is announced as an update broadcast; dataGroupUpdateReceiver
                // turns it into dataGroupUpdated, which rebuilds the sidebar for the new group.
                Intent intent = new Intent(this.getString(R.string.kDataGroupUpdatedBroadcast));
                intent.putExtra("newDataGroup",g.title);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
        hideLoadingView();
    }

    /**
     * Rebuilds both label lists, one entry per selectable line and in the same order. The name is
     * the unit's long title for the line. The value label is the battery or signal abbreviation
     * for those line types, the line title for soil sensor groups, and otherwise sen, falling back
     * to the title when sen is null.
     */
    public void setDefaultLabels() {
        sensorNameLabels = new ArrayList<>();
        sensorValueLabels = new ArrayList<>();
        for (int i = 0; i < selectableLines.size(); i++) {
            DataLine line = selectableLines.get(i);
            sensorNameLabels.add(thisUnit.getLongTitleForDataLine(line,graphView.thisDataGroup));
            final String sen;
            if (line.sen != null) {
                sen = line.sen;
            } else {
                sen = line.title;
            }
            if (line.type == RenraRenApplication.dataLineType.DATALINE_BATTERY) {
                sensorValueLabels.add(this.getString(R.string.battery_abbreviation));
            }
            else if (line.type == RenraRenApplication.dataLineType.DATALINE_SIGNAL) {
                sensorValueLabels.add(this.getString(R.string.signal_abbreviation));
            } else if (graphView.thisDataGroup.type == RenraRenApplication.dataGroupType.DATAGROUP_SENSORS) {
                sensorValueLabels.add(sen);
            } else if (graphView.thisDataGroup.type == RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS) {
                sensorValueLabels.add(line.title);
            } else {
                sensorValueLabels.add(sen);
            }
        }
        selectionAdapter.sensorNameLabels = sensorNameLabels;
        selectionAdapter.sensorValueLabels = sensorValueLabels;
        selectionAdapter.notifyDataSetChanged();
    }

    /**
     * Puts each plotted line's reading at the touched xid into its name label, keeping the
     * defaults for unplotted lines. The matching index is the last position whose xid equals the
     * target, or 0 when none matches; xids [5, 7, 9] with target 7 gives index 1. Values are
     * formatted with grouping and two decimals, so 1234.5 shows as "1,234.50".
     */
    public void setLabelsForDate(int xid) {
        this.setDefaultLabels();
        ArrayList<DataLine> selectedLines = graphView.graphAxesView.mLinesToPlot;
        for (int i = 0; i < selectableLines.size(); i++) {
            DataLine line = selectableLines.get(i);
            if (selectedLines.contains(line)) {
                Object[] values = line.values;
                int[] xids = line.xids;

                int closestValueIndex = 0;
                for (int j = 0; j < xids.length; j++) {
                    int thisXID = xids[j];
                    if (thisXID == xid) {
                        closestValueIndex = j;
                    }
                }
                Double value = (Double) values[closestValueIndex];
                // -99999 marks a missing reading
                if (value.doubleValue() != -99999.0) {
                    DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
                    sensorNameLabels.set(i, decimalFormat.format(values[closestValueIndex]));
                }
            }
        }
        selectionAdapter.sensorNameLabels = sensorNameLabels;
        selectionAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing without a group, because the settings launch reads the group's title; the View
     * argument matches a click-handler signature.
     */
    public void presentGraphSettingsAction(View view) {
        if (graphView.thisDataGroup == null) {
            return;
        }
        this.presentGraphSettingsActivity(false);
    }

    /**
     * Sends the current graph state as extras; onActivityResult reads the same range and scale
     * keys back when settings returns RESULT_OK.
     */
    public void presentGraphSettingsActivity(boolean showDataGroupSection) {
        Intent intent = new Intent(this, GraphSettingsActivity.class);
        intent.putExtra("currentDataGroup", graphView.thisDataGroup.title);
        intent.putExtra("rangeType",graphView.dateRange);
        intent.putExtra("rangeStart",graphView.graphAxesView.mFirstDate.getTime());
        intent.putExtra("rangeEnd",graphView.graphAxesView.mLastDate.getTime());
        intent.putExtra("graphType", graphView.graphAxesView.mGraphType);
        intent.putExtra("useCustomScale",graphView.graphAxesView.useCustomScale);
        intent.putExtra("yMin", graphView.graphAxesView.mYMin);
        intent.putExtra("yMax", graphView.graphAxesView.mYMax);
        intent.putExtra("showDataGroupSection",showDataGroupSection);
        startActivityForResult(intent, GRAPH_SETTINGS);
    }

    /**
     * Bar types switch back to a line plot; any other type switches to a bar plot, using
     * cumulative change bars for soil sensor groups. The range label is then formatted again from
     * the axes dates.
     */
    public void toggleBarGraph(View view) {
        if ((graphView.graphAxesView.mGraphType != RenraRenApplication.dataPlotType.DATAPLOT_BAR) && (graphView.graphAxesView.mGraphType != RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR)) {
            this.setBarButtonState(true);

            //Set plot type to CUMULATIVE_CHANGE_BAR for soil sensors.
            if (graphView.thisDataGroup.type == RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS) {
                graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR);
            } else {
                graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_BAR);
            }
        } else {
            this.setBarButtonState(false);
            graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_LINE);
        }
        this.dateRangeLabel.setText(longDateFormatter.format(graphView.graphAxesView.mFirstDate) + " - " + longDateFormatter.format(graphView.graphAxesView.mLastDate));
    }

    /**
     * Switches between vertical dispersion and line plots. The choice is also stored on the unit
     * as its current soil plot type.
     */
    public void toggleStackGraph(View view) {
        if (graphView.graphAxesView.mGraphType != RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION) {
            this.setStackedButtonState(true);
            graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION);
            thisUnit.currentSoilPlotType = RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION;
        } else {
            this.setStackedButtonState(false);
            graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_LINE);
            thisUnit.currentSoilPlotType = RenraRenApplication.dataPlotType.DATAPLOT_LINE;
        }
        this.dateRangeLabel.setText(longDateFormatter.format(graphView.graphAxesView.mFirstDate) + " - " + longDateFormatter.format(graphView.graphAxesView.mLastDate));
    }

    /**
     * At most one of the bar and stack buttons is visible. A bar type shows the bar button as
     * selected. Otherwise the unit decides whether bar graphs are allowed, and groups whose
     * default plot is vertical dispersion get the stack button instead. Without a group, or with
     * neither option, both are hidden.
     */
    public void displayButtons() {
        if (graphView.thisDataGroup == null) {
            barButton.setVisibility(View.GONE);
            stackButton.setVisibility(View.GONE);
            return;
        }
        if ((graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_BAR) || graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {
            this.setBarButtonState(true);
            this.showBarButton();
        } else {
            if (thisUnit.canShowBarGraphForDataGroup(graphView.thisDataGroup)) {
                this.setBarButtonState(false);
                this.showBarButton();
            } else if (graphView.thisDataGroup.getDefaultDataPlotType() == RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION) {
                if (graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION) {
                    this.setStackedButtonState(true);
                } else {
                    this.setStackedButtonState(false);
                }
                this.showStackButton();
            } else {
                barButton.setVisibility(View.GONE);
                stackButton.setVisibility(View.GONE);

            }
        }
    }

    public void showBarButton() {
        barButton.setVisibility(View.VISIBLE);
        stackButton.setVisibility(View.GONE);
    }

    public void showStackButton() {
        stackButton.setVisibility(View.VISIBLE);
        barButton.setVisibility(View.GONE);

    }

    /**
     * Group picks from elsewhere arrive as broadcasts carrying the chosen title under
     * "selectedGroup"; see sendDataGroupSelectedBroadcast.
     */
    private BroadcastReceiver dataGroupSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newGroup = intent.getStringExtra("selectedGroup");
            dataGroupSelected(newGroup);
        }
    };

    private BroadcastReceiver dataGroupUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getResources().getString(R.string.kDataGroupUpdatedBroadcast))) {
                String newDataGroupTitle = intent.getStringExtra("newDataGroup");
                dataGroupUpdated(newDataGroupTitle);
            }
        }
    };

    /**
     * Broadcasts without "touchesEnded" count as ended, so only an explicit false shows details.
     * In bar mode the closest bar's value replaces the value label of the first plotted line, and
     * the bar's date bounds form the date label. In line mode each plotted line's reading and the
     * group's time at the touched xid are shown. The normal controls are then hidden behind the
     * detail label and close button.
     */
    private BroadcastReceiver graphTouchedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean endedTouch = intent.getBooleanExtra("touchesEnded",true);
            if (endedTouch == true) {
                return;
            }
            if ((graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_BAR) || (graphView.graphAxesView.mGraphType ==  RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR)) {
                int index = intent.getIntExtra("closestBar",0);
                DataLine line = graphView.graphAxesView.mLinesToPlot.get(0);
                int lineIndex = selectableLines.indexOf(line);
                double value = (Double) graphView.graphAxesView.mBarValues.get(index);
                DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
                String valueString = decimalFormat.format(value);
                // setDefaultLabels builds fresh lists, so it must run before the value is written
                // into sensorValueLabels.
                setDefaultLabels();
                sensorValueLabels.set(lineIndex, valueString);

                String lowerDate = intent.getStringExtra("lowerString");
                String upperDate = intent.getStringExtra("upperString");
                String dateRange = lowerDate + " - " + upperDate;
                currentDateLabel.setText(dateRange);

            } else {
                int closestIndex = intent.getIntExtra("thisXID",0);

                setLabelsForDate(closestIndex);

                int closestValueIndex = 0;
                // Same last-match search as setLabelsForDate, over the group's time series; with
                // no match the first timestamp is shown.
                for (int j = 0; j < graphView.thisDataGroup.times.xids.length; j++) {
                    int index = graphView.thisDataGroup.times.xids[j];
                    if (index == closestIndex) {
                        closestValueIndex = j;
                    }
                }
                Date date = (Date)graphView.thisDataGroup.times.values[closestValueIndex];
                String dateString = longDateFormatter.format(date);
                currentDateLabel.setText(dateString);
            }

            upperLabelLayout.setVisibility(View.GONE);
            graphDateButtonView.setVisibility(View.GONE);
            barButton.setVisibility(View.GONE);
            stackButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
            currentDateLabel.setVisibility(View.VISIBLE);
            closeDetailsButton.setVisibility(View.VISIBLE);
        }
    };

    private  BroadcastReceiver readingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getResources().getString(R.string.kDataDownloadedBroadcast))) {
                // A missing cable number reads as -1, which dataDownloaded treats as no group
                // switch.
                Integer index = intent.getIntExtra("cableNum",-1);
                dataDownloaded(index);
            }
        }
    };

    /**
     * Ignored when no group is shown. A broadcast without a range type keeps the current type,
     * which is applied again so the bounds are recomputed. The label is refreshed, and data is
     * requested if the new range lacks it.
     */
    private  BroadcastReceiver dateRangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (graphView.thisDataGroup == null) {
                return;
            }
            RenraRenApplication.dateRangeType type = (RenraRenApplication.dateRangeType)intent.getExtras().get("rangeType");
            if (type == null) {
                type = graphView.dateRange;
            }
            graphView.setDateRangeForType(type);
            graphView.graphAxesView.invalidate();
            dateRangeLabel.setText(longDateFormatter.format(graphView.graphAxesView.mFirstDate) + " - " + longDateFormatter.format(graphView.graphAxesView.mLastDate));
            executeDataRequests();
        }
    };

    private BroadcastReceiver dataLineSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String selectedLineTitle = intent.getStringExtra("selectedLine");
            // A missing title becomes empty, so the lookup gets a string and, unless a line has
            // that title, returns null without changing the graph.
            if (selectedLineTitle == null) {
                selectedLineTitle = "";
            }
            DataLine line = graphView.thisDataGroup.getDataLineByTitle(selectedLineTitle);
            if (line != null) {
                graphView.updateDataGroupWithSelectedLine(line);
                closeGraphDetails();
            }
            // After every line pick, whether or not a line matched, the group's selected lines are
            // sent as graph defaults on a background thread.
            ArrayList<DataLine> linesToSend = selectionAdapter.thisDataGroup.getSelectedDataLines();
            HashMap<String,Object> defaults = new HashMap<>();
            defaults.put(context.getString(R.string.kPCGraphDefaultLines),linesToSend);
            RenraRenApplication.SendGraphDefaultsTask graphDefaultsTask = new RenraRenApplication.SendGraphDefaultsTask(thisUnit,defaults);
            Thread thread = new Thread(graphDefaultsTask);
            thread.start();
        }
    };

    /**
     * Always replaces the list, so a missing group leaves it empty and the label lists built from
     * it empty too.
     */
    public void updateSelectedLines() {
        selectableLines = new ArrayList<>();
        if (graphView.thisDataGroup == null) {
            return;
        }
        for (int i = 0; i < graphView.thisDataGroup.lines.size(); i++) {
            DataLine line = graphView.thisDataGroup.lines.get(i);
            if (line.isSelectable()) {
                selectableLines.add(line);
            }
        }
    }

    public void expandGroups() {
        for (int i = 0; i < selectionAdapter.getGroupCount(); i++) {
            selectionList.expandGroup(i);
        }
    }

    /**
     * Brings the loading view to the front of its parent, so it covers the graph and not the other
     * way round.
     */
    public void showLoadingView() {
        loadingView.getParent().bringChildToFront(loadingView);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.INVISIBLE);
    }

    public void setBarButtonState(boolean selected) {
        if (selected) {
            barButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.graph_bar_selected));
        } else {
            barButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.graph_bar));
        }
    }

    public void setStackedButtonState(boolean selected) {
        if (selected) {
            stackButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.graph_stack_selected));
        } else {
            stackButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.graph_stack));
        }
    }

    /**
     * Restores the normal controls and default labels after touch details; displayButtons chooses
     * again between the bar and stack buttons instead of showing both.
     */
    public void closeGraphDetails() {
        this.setDefaultLabels();
        upperLabelLayout.setVisibility(View.VISIBLE);
        graphDateButtonView.setVisibility(View.VISIBLE);
        settingsButton.setVisibility(View.VISIBLE);
        currentDateLabel.setVisibility(View.INVISIBLE);
        closeDetailsButton.setVisibility(View.INVISIBLE);
        this.displayButtons();
        graphView.dismissGraphDetailsView();
    }

    /**
     * Receivers registered for this action, including this screen's own dataGroupSelectedReceiver,
     * get the title under "selectedGroup".
     */
    public void sendDataGroupSelectedBroadcast(String selectedGroup) {
        Intent intent = new Intent(this.getString(R.string.kDataGroupSelectedBroadcast));
        intent.putExtra("selectedGroup",selectedGroup);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Only updates the group label text, upper-cased in the device's default locale; thisDataGroup
     * must be non-null.
     */
    public void setGroupScrolledPosition() {
        groupLabel.setText(thisDataGroup.title.toUpperCase());
    }

    /**
     * A null list is ignored and the previous titles stay. With zero or one title the arrows are
     * hidden, since there is nothing to step to.
     */
    public void setDataGroupTitles(ArrayList<String> titles) {
        if (titles != null) {
            dataGroupTitles = titles;
            if (titles.size() <= 1) {
                groupLayout.setVisibility(View.GONE);
            } else {
                groupLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
