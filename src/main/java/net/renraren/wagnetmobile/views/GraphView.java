/*
 * Hosts a plot view and a touch overlay, configures the plot from a unit's data, and turns touches
 * on the plot into marker positions and local broadcasts. setUnit picks a default data group and
 * date range, setDataGroup copies that group's lines, time line, thresholds, plot type and
 * inversion into the plot view, and setDateRangeForType computes the visible window from the
 * unit's last reading. On a touch inside the plot area, line-style plots map the touch x to a time
 * id and place one marker per plotted line, while bar plots pick the nearest bar and broadcast its
 * start and end times. The unit must be set before date ranges are applied or touches are handled,
 * because the window, time zone and plot type all come from it.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.DataGroup;
import net.renraren.wagnetmobile.dataobjects.DataLine;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Keeps no drawing state of its own; the window, lines and scale it reads when handling touches
 * are fields of graphAxesView, filled in by the setters below.
 */
public class GraphView extends FrameLayout implements View.OnTouchListener {

    /**
     * Source of the time zone, last reading, default plot type and inversion; setDateRangeForType
     * does nothing while it is null.
     */
    public Unit thisUnit;
    /**
     * Null when the unit has no data, in which case the plot keeps whatever it was last given.
     */
    public DataGroup thisDataGroup;

    public GraphAxesView graphAxesView;
    public GraphDetailsView graphDetailsView;

    /**
     * Time id last chosen by updateGraphForDate; bar touches leave it unchanged.
     */
    public int mTouchXID;
    /**
     * For line-style plots this is the sample time matched to the touch, for bar plots the raw
     * touched time before snapping to a bar.
     */
    public Date mTouchDate;

    /**
     * May differ from the type requested: DATE_RANGE_OTHER without both dates is stored as
     * DATE_RANGE_DAY.
     */
    public RenraRenApplication.dateRangeType dateRange;

    /**
     * Built on ACTION_DOWN and reused for later moves; while it is still null, a move anywhere is
     * accepted.
     */
    private Rect graphRect;

    /**
     * When false, touches are still consumed but the overlay is never shown.
     */
    public boolean canShowDetailsView = true;

    /**
     * Each constructor ends in initView, so the child views exist however the view is created.
     */
    public GraphView(Context context) {
        super(context);
        initView(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    private void initView(Context context) {
        // Inflates the layout into this frame, so the two children looked up next must be ids in
        // that layout.
        inflate(context, R.layout.view_graph, this);

        this.graphAxesView = (GraphAxesView) findViewById(R.id.graphAxesView1);

        this.graphDetailsView = (GraphDetailsView) findViewById(R.id.graphDetailsView1);

        // The overlay stays hidden until a touch lands inside the plot area.
        this.graphDetailsView.setVisibility(View.GONE);

        this.graphAxesView.initLayout(context);

        // Registering itself means onTouch receives every event on the frame.
        this.setOnTouchListener(this);
    }


    public void setUnit(Unit unit) {
        this.thisUnit = unit;

        // The overlay's vertical bounds are fractions of the plot view's height; if this runs
        // before layout the height is 0, both bounds become 0, and onTouch recomputes them on the
        // first touch.
        this.graphDetailsView.setYTop((int)(GraphAxesView.GRAPH_TOP * this.graphAxesView.getHeight()));
        this.graphDetailsView.setYBottom((int)((1.0 - GraphAxesView.GRAPH_BOTTOM) * this.graphAxesView.getHeight()));

        this.graphAxesView.mTimeZone = this.thisUnit.timezone;

        // With no data the group is cleared and no date range or broadcast is applied.
        if (this.thisUnit.data.size() > 0) {
            this.thisUnit.checkDataMeasurementUnits();
            // The group must be set first: it assigns mGraphType, which setDateRangeForType reads
            // to decide whether the window snaps to hour or day boundaries.
            this.setDataGroup(this.thisUnit.getDefaultDataGroup());
            this.setDateRangeForType(this.thisDataGroup.defaultDateRange);


            System.out.println("sending dataGroupUpdated broadcast");

            // Tells listeners which group is now shown, keyed by the group's title.
            Intent intent = new Intent(getContext().getString(R.string.kDataGroupUpdatedBroadcast));
            intent.putExtra("newDataGroup", this.thisDataGroup.title);
            LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
        } else {
            // Passing null only clears thisDataGroup; the plot view's lines, times and thresholds
            // are left as they were.
            this.setDataGroup(null);
        }


    }

    public void setDataGroup(DataGroup dataGroup) {
        this.thisDataGroup = dataGroup;

        // Copies every group-dependent setting into the plot view and then redraws; the time zone
        // is not touched on this path.
        if (this.thisDataGroup != null) {
            // get thresholds for data group
            this.graphAxesView.fullLine = this.thisDataGroup.getSingleLineOfType(RenraRenApplication.dataLineType.DATALINE_FULL);
            this.graphAxesView.stressLine = this.thisDataGroup.getSingleLineOfType(RenraRenApplication.dataLineType.DATALINE_STRESS);
            this.graphAxesView.refillLine = this.thisDataGroup.getSingleLineOfType(RenraRenApplication.dataLineType.DATALINE_REFILL);


            // get data lines (the ones that will be selected by default)
            this.graphAxesView.mLinesToPlot = this.thisDataGroup.getSelectedDataLines();

            // set times
            this.graphAxesView.times = this.thisDataGroup.getTimeLine();

            // set graph type
            this.graphAxesView.mGraphType = this.thisUnit.getDefaultPlotTypeForDataGroup(this.thisDataGroup);

            this.graphAxesView.mInvertFlag = this.thisUnit.shouldPlotInvertedForDataGroup(this.thisDataGroup);

            //set full, stress, etc.
            this.graphAxesView.fullValue = -1;
            // -1 marks a threshold as absent; only a SerialUnit with a soil probe supplies real
            // full, stress and refill values.
            this.graphAxesView.stressValue = -1;
            this.graphAxesView.refillValue = -1;
            if (this.thisUnit instanceof SerialUnit) {
                SerialUnit serialUnit = (SerialUnit) this.thisUnit;
                if (serialUnit.soilProbe != null) {
                    this.graphAxesView.fullValue = serialUnit.soilProbe.full;
                    this.graphAxesView.stressValue = serialUnit.soilProbe.stress;
                    this.graphAxesView.refillValue = serialUnit.soilProbe.refill;
                }
            }

            // The no-data label is only updated once the plot view has created it.
            if (this.graphAxesView.mNoDataLabel != null)
                this.graphAxesView.setNoDataLabelVisibility();
            this.graphAxesView.invalidate();
        }
    }

    public void setDataGroup(DataGroup dataGroup, boolean fullUpdate) {
        // A full update goes through the one-argument setter; otherwise the same fields are copied
        // here, with the unit's time zone also refreshed.
        if (fullUpdate) {
            this.setDataGroup(dataGroup);
        } else {

            // No null check on this path: a null group throws NullPointerException on the next
            // line.
            this.thisDataGroup = dataGroup;
            this.graphAxesView.mLinesToPlot = this.thisDataGroup.getSelectedDataLines();
            //set times
            this.graphAxesView.times = this.thisDataGroup.getTimeLine();

            this.graphAxesView.mTimeZone = this.thisUnit.timezone;
            //set thresholds
            this.graphAxesView.fullLine = this.thisDataGroup.getSingleLineOfType(RenraRenApplication.dataLineType.DATALINE_FULL);
            this.graphAxesView.stressLine = this.thisDataGroup.getSingleLineOfType(RenraRenApplication.dataLineType.DATALINE_STRESS);
            this.graphAxesView.refillLine = this.thisDataGroup.getSingleLineOfType(RenraRenApplication.dataLineType.DATALINE_REFILL);

            //set full, stress, etc.
            this.graphAxesView.fullValue = -1;
            this.graphAxesView.stressValue = -1;
            this.graphAxesView.refillValue = -1;
            if (this.thisUnit instanceof SerialUnit) {
                SerialUnit serialUnit = (SerialUnit) this.thisUnit;
                if (serialUnit.soilProbe != null) {
                    this.graphAxesView.fullValue = serialUnit.soilProbe.full;
                    this.graphAxesView.stressValue = serialUnit.soilProbe.stress;
                    this.graphAxesView.refillValue = serialUnit.soilProbe.refill;
                }
            }

            //set type, inversion
            this.graphAxesView.mGraphType = this.thisUnit.getDefaultPlotTypeForDataGroup(this.thisDataGroup);
            this.graphAxesView.mInvertFlag = this.thisUnit.shouldPlotInvertedForDataGroup(this.thisDataGroup);

            if (this.graphAxesView.mNoDataLabel != null)
                this.graphAxesView.setNoDataLabelVisibility();

            this.graphAxesView.invalidate();
        }

    }

    /**
     * Without explicit dates, DATE_RANGE_OTHER falls back to a one-day window.
     */
    public void setDateRangeForType(RenraRenApplication.dateRangeType type) {
        this.setDateRangeForType(type, null, null);
    }

    public void setDateRangeForType(RenraRenApplication.dateRangeType type, Date thisFirstDate, Date thisLastDate) {
        // Returns before changing anything, so calling this before setUnit leaves the window
        // unset.
        if (thisUnit == null || type == null)
            return;

        this.dateRange = type;

        //set the last date since everything else will derive from that
        Calendar lastDateComponents = Calendar.getInstance();
        // The end of the window defaults to the current time, is replaced by the unit's last
        // reading when there is one, and finally by an explicit last date.
        if (thisUnit.lastReading != null)
            lastDateComponents.setTime(thisUnit.lastReading);
        // The zone is set after the reading so the instant is kept but the hour, minute and day
        // fields used below are those of the unit's own time zone.
        lastDateComponents.setTimeZone(thisUnit.timezone);
        if (thisLastDate != null)
            lastDateComponents.setTime(thisLastDate);

        // Bar-style plots snap the window end forward to the next hour or day boundary; line-style
        // plots use the exact time.
        if (snapsWindow(this.graphAxesView.mGraphType)) {
            // Zeroing minutes and seconds truncates to the hour, e.g. 14:37 becomes 14:00.
            lastDateComponents.set(Calendar.MINUTE, 0);
            lastDateComponents.set(Calendar.SECOND, 0);

            switch (this.dateRange) {
                // Hourly window: a reading at 14:37 gives an end of 15:00 and a start of 15:00 the
                // previous day, so the bar containing the latest reading is complete.
                case DATE_RANGE_DAY:
                    lastDateComponents.add(Calendar.HOUR_OF_DAY, 1);
                    this.graphAxesView.mLastDate = lastDateComponents.getTime();

                    lastDateComponents.add(Calendar.HOUR_OF_DAY, -24);
                    this.graphAxesView.mFirstDate = lastDateComponents.getTime();
                    break;

                // Same as the day case but 48 hours back: 14:37 gives 15:00 back to 15:00 two days
                // earlier.
                case DATE_RANGE_2_DAY:
                    lastDateComponents.add(Calendar.HOUR_OF_DAY, 1);
                    this.graphAxesView.mLastDate = lastDateComponents.getTime();

                    lastDateComponents.add(Calendar.HOUR_OF_DAY, -48);
                    this.graphAxesView.mFirstDate = lastDateComponents.getTime();
                    break;

                // Truncating to midnight and adding a day ends the window at the start of the next
                // day; a Tuesday 14:37 reading gives Wednesday 00:00 back to the previous
                // Wednesday 00:00.
                case DATE_RANGE_WEEK:
                    lastDateComponents.set(Calendar.HOUR_OF_DAY, 0);
                    lastDateComponents.add(Calendar.DATE, 1);
                    this.graphAxesView.mLastDate = lastDateComponents.getTime();

                    lastDateComponents.add(Calendar.DATE, -7);
                    this.graphAxesView.mFirstDate = lastDateComponents.getTime();
                    break;

                // Same as the week case but 31 days back.
                case DATE_RANGE_MONTH:
                    lastDateComponents.set(Calendar.HOUR_OF_DAY, 0);
                    lastDateComponents.add(Calendar.DATE, 1);
                    this.graphAxesView.mLastDate = lastDateComponents.getTime();

                    lastDateComponents.add(Calendar.DATE, -31);
                    this.graphAxesView.mFirstDate = lastDateComponents.getTime();
                    break;

                // Explicit dates are used exactly as given, without snapping; otherwise the window
                // and the stored range fall back to the day case.
                case DATE_RANGE_OTHER:
                    if (thisFirstDate == null || thisLastDate == null) {
                        this.dateRange = RenraRenApplication.dateRangeType.DATE_RANGE_DAY;
                        lastDateComponents.add(Calendar.HOUR_OF_DAY, 1);
                        this.graphAxesView.mLastDate = lastDateComponents.getTime();

                        lastDateComponents.add(Calendar.HOUR_OF_DAY, -24);
                        this.graphAxesView.mFirstDate = lastDateComponents.getTime();
                    } else {
                        this.graphAxesView.mFirstDate = thisFirstDate;
                        this.graphAxesView.mLastDate = thisLastDate;
                    }
                    break;
                // Other plot types leave the existing window unchanged.
                default:
                    break;
            }
        } else {
            // The end is the unsnapped time; the start is a fixed number of seconds before it.
            this.graphAxesView.mLastDate = lastDateComponents.getTime();

            switch (type) {
                // 86400 seconds is one day.
                case DATE_RANGE_DAY:
                    lastDateComponents.add(Calendar.SECOND, -86400);
                    break;
                // 172800 seconds is two days.
                case DATE_RANGE_2_DAY:
                    lastDateComponents.add(Calendar.SECOND, -172800);
                    break;
                // 604800 seconds is seven days.
                case DATE_RANGE_WEEK:
                    lastDateComponents.add(Calendar.SECOND, -604800);
                    break;
                // 2592000 seconds is thirty days, one day shorter than the snapped month window.
                case DATE_RANGE_MONTH:
                    lastDateComponents.add(Calendar.SECOND, -2592000);
                    break;
                case DATE_RANGE_OTHER:
                    // Without both dates the range becomes a one-day window; with both, the start
                    // and end are the given dates.
                    if (thisFirstDate == null || thisLastDate == null) {
                        this.dateRange = RenraRenApplication.dateRangeType.DATE_RANGE_DAY;
                        lastDateComponents.add(Calendar.SECOND, -86400);
                    } else {

                        lastDateComponents.setTime(thisFirstDate);
                        this.graphAxesView.mLastDate = thisLastDate;
                    }
                    break;
                default:
                    // Any other type gets a thirty-day window.
                    lastDateComponents.add(Calendar.SECOND, -2592000);
                    break;
            }
            this.graphAxesView.mFirstDate = lastDateComponents.getTime();
        }
        // The plot view receives the range actually applied, including the fallback to
        // DATE_RANGE_DAY.
        this.graphAxesView.dateRange = this.dateRange;
    }

    /** Bar plots snap the window to whole hours or days; line and vertical dispersion plots do not. */
    private static boolean snapsWindow(RenraRenApplication.dataPlotType graphType) {
        // Any type other than these two, including null, counts as snapping.
        return graphType != RenraRenApplication.dataPlotType.DATAPLOT_LINE && graphType != RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION;
    }

    public void setGraphType(RenraRenApplication.dataPlotType graphType) {
        // -1 hides the threshold markers in the overlay until the next touch recomputes them.
        this.graphDetailsView.fullYLoc = -1;
        this.graphDetailsView.refillYLoc = -1;
        this.graphDetailsView.stressYLoc = -1;

        // Snapping state is read before the type changes, because the shift below only applies
        // when both the old and new types snap.
        boolean wasSnapped = snapsWindow(this.graphAxesView.mGraphType);
        this.graphAxesView.mGraphType = graphType;
        Date anchorLastDate = this.graphAxesView.mLastDate;
        // A bar window already ends on an hour or day boundary, so anchoring one second earlier
        // snaps it back to that same boundary.
        if (wasSnapped && anchorLastDate != null && this.dateRange != RenraRenApplication.dateRangeType.DATE_RANGE_OTHER
                && snapsWindow(graphType))
            anchorLastDate = new Date(anchorLastDate.getTime() - 1000);
        // Trace for a day window ending 15:00: the anchor becomes 14:59:59, truncates to 14:00 and
        // adds one hour back to 15:00; without the shift each switch would push the window an hour
        // later. The current first date only matters for DATE_RANGE_OTHER, where it keeps a custom
        // window.
        this.setDateRangeForType(this.dateRange, this.graphAxesView.mFirstDate, anchorLastDate);

        // Redraws even when setDateRangeForType returned early because no unit is set.
        this.graphAxesView.invalidate();
    }

    public void updateDataGroupWithSelectedLine(DataLine selectedLine) {

        // The group changes its own selection first; every value below is reread from it
        // afterwards.
        this.thisDataGroup.updateForLineSelection(selectedLine);

        // Lines are updated before setGraphType so the window recomputation and redraw see the new
        // selection.
        this.graphAxesView.mLinesToPlot = this.thisDataGroup.getSelectedDataLines();
        this.setGraphType(this.thisUnit.getDefaultPlotTypeForDataGroup(this.thisDataGroup));
        this.graphAxesView.mInvertFlag = this.thisUnit.shouldPlotInvertedForDataGroup(this.thisDataGroup);

        this.graphAxesView.times = this.thisDataGroup.getTimeLine();
        this.graphAxesView.invalidate();

        // Listeners get the same group-updated broadcast as in setUnit, with the group's title.
        Intent intent = new Intent(getContext().getString(R.string.kDataGroupUpdatedBroadcast));
        intent.putExtra("newDataGroup", this.thisDataGroup.title);
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
    }


    /**
     * Maps a touch x to a time inside the window, then returns the time id of the sample nearest
     * to it, preferring the earlier sample on a tie.
     */
    public int getClosestTime(float x) {
        Date firstDate = this.graphAxesView.mFirstDate;
        Date lastDate = this.graphAxesView.mLastDate;

        long firstTime = firstDate.getTime();
        long lastTime = lastDate.getTime();

        //'graphAxesView.getRightOffset()' represents the padding that we need to take into consideration
        int maxX = (int) Math.min(x, (graphAxesView.getWidth() - graphAxesView.getRightOffset()));
        float pointsFromYAxis = maxX - graphAxesView.getLeftOffset();
        // Example: with a left offset of 40, a plot width of 400 and x of 240, the fraction is
        // 0.5, which in a one-day window is 43200 seconds after the first date.
        float percentOfAxis = pointsFromYAxis / graphAxesView.getGraphWidth();

        // Whole seconds are used because Calendar.add takes an int.
        int secondRange = (int) ((lastTime - firstTime) / 1000);
        float secondsDiff = secondRange * percentOfAxis;

        Calendar closestDateComponents = Calendar.getInstance();
        closestDateComponents.setTime(firstDate);

        closestDateComponents.add(Calendar.SECOND, (int) secondsDiff);
        Date closestDate = closestDateComponents.getTime();


        // x1 starts at 0, so an empty time line, or a touch nearer the window start than to the
        // first sample, returns 0.
        int closestXID = 0;
        Date closestDate1 = firstDate;
        Date closestDate2 = lastDate;
        int x1 = 0;
        int x2 = 0;

        // first time at or after the touched time; falls back to the last date if there is none
        int[] xids = this.graphAxesView.times.xids;
        // The scan treats times as ascending: it stops at the first sample not before the touched
        // time, and every earlier sample becomes the lower neighbour.
        for (int i = 0; i < this.graphAxesView.times.values.length; i++) {
            Date timeDate = (Date)this.graphAxesView.times.values[i];

            if (timeDate.before(closestDate) == false) {
                closestDate2 = timeDate;
                x2 = xids[i];
                break;
            } else {
                // x2 also follows the lower neighbour, so when every sample precedes the touch,
                // both candidates are the last sample.
                closestDate1 = timeDate;
                x1 = xids[i];
                x2 = xids[i];
            }
        }

        int diff1 = (int) ((closestDate.getTime() - closestDate1.getTime()) / 1000);
        int diff2 = (int) ((closestDate2.getTime() - closestDate.getTime()) / 1000);

        // Example: samples at 10:00 (id 5) and 11:00 (id 6) with a touch at 10:40 give 2400 and
        // 1200 seconds, so id 6 wins.
        if (diff1 > diff2)
            closestXID = x2;
        else
            closestXID = x1;

        // A neighbour outside the window is never chosen: a lower sample before the first date
        // yields the upper one, and an upper sample past the last date yields the lower one.
        if (closestDate1.before(firstDate) == true) {
            closestXID = x2;
        } else if (closestDate2.after(lastDate) == true) {
            closestXID = x1;
        }

        return closestXID;
    }


    /**
     * Places the overlay's vertical line at the sample with the given time id and computes one
     * marker height per plotted line, plus threshold heights when the gradient is shown.
     */
    public void updateGraphForDate(int xid) {

        // An id missing from the time line falls back to the first sample.
        int xidIndex = 0;
        int[] xids = this.graphAxesView.times.xids;
        for (int i = 0; i < xids.length; i++) {
            if (xids[i] == xid) {
                xidIndex = i;
                break;
            }
        }

        Date closestDate = (Date)this.graphAxesView.times.values[xidIndex];

        Date firstDate = this.graphAxesView.mFirstDate;
        Date lastDate = this.graphAxesView.mLastDate;

        long lastTime = lastDate.getTime();
        long firstTime = firstDate.getTime();

        // Seconds are whole; a window whose ends are under a second apart makes the ratio below
        // divide by zero.
        float allSeconds = (float) ((lastTime - firstTime) / 1000);
        float selectedSeconds = (float) ((closestDate.getTime() - firstTime) / 1000);
        float viewSize = this.graphAxesView.getGraphWidth();
        // Plot height between the top and bottom margins, both given as fractions of the view
        // height.
        float graphSize = (float) ((1.0 - GraphAxesView.GRAPH_TOP - GraphAxesView.GRAPH_BOTTOM) * this.graphAxesView.getHeight());
        //'graphAxesView.getLeftOffset()' represents the padding that we need to take into consideration
        float offset = graphAxesView.getLeftOffset();
        float top = (float)(GraphAxesView.GRAPH_TOP * this.graphAxesView.getHeight());

        // Example: in a one-day window, a sample six hours in sits at 0.25 of a 400-pixel plot, so
        // x is 100 plus the left offset.
        float vertLineXVal = (viewSize * (selectedSeconds / allSeconds)) + offset;

        this.graphDetailsView.setXLoc(vertLineXVal);

        this.mTouchXID = xid;
        this.mTouchDate = closestDate;
        // Marker arrays are sized to all plotted lines so index j always refers to line j; skipped
        // lines and out-of-range values leave 0 in both arrays.
        List<DataLine> lines = this.graphAxesView.mLinesToPlot;
        int linesCount = lines.size();

        float[] yLocs = new float[linesCount];
        int[] colors = new int[linesCount];

        // shared across all lines; keeps the last match when a line lacks the xid
        int valIndex = 0;
        for (int j = 0; j < linesCount; j++) {
            DataLine dataLine = lines.get(j);
            Object[] values = dataLine.values;
            int[] xids1 = dataLine.xids;

            int color = dataLine.color;

            int lineIndex = -1;
            // No break, so if an id repeats, its last occurrence is used.
            for (int i = 0; i < xids1.length; i++) {
                if (xids1[i] == xid)
                    lineIndex = i;
            }
            // A line without a reading at this xid gets no marker.
            if (lineIndex < 0)
                continue;
            // Recorded in the shared index so the threshold lookups below can reuse it when they
            // find no match.
            valIndex = lineIndex;

            Double value = (Double)values[valIndex];
            Double yLoc;
            // Vertical dispersion plots shift each line by its own offset, taken in the same order
            // as the lines to plot.
            if (graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION) {
                value = value - (Double)this.graphAxesView.mOffsets.get(j);
            }
            // Normal plots put the maximum at the top; inverted plots put the minimum there.
            // Example: range 0 to 100, value 25, height 300, top 30 gives 255 normally and 105
            // inverted.
            if (graphAxesView.mInvertFlag == true) {
                yLoc = top + (graphSize * ((value - this.graphAxesView.mYMin) / (this.graphAxesView.mYMax - this.graphAxesView.mYMin)));
            } else {
                yLoc = top + (graphSize * ((this.graphAxesView.mYMax - value) / (this.graphAxesView.mYMax - this.graphAxesView.mYMin)));
            }

            // Values outside the current y range get no marker rather than one drawn off the plot.
            if (value <= this.graphAxesView.mYMax && value >= this.graphAxesView.mYMin) {
                yLocs[j] = yLoc.floatValue();
                colors[j] = color;
            }

        }

        //well, things that aren't 'lines to plot' but are shown because of the 'show gradient' setting...


        if (this.graphAxesView.mShouldShowGradient) {
            // Each threshold line is looked up at the same id and scaled exactly like the plotted
            // lines, without the dispersion offset.
            if (this.graphAxesView.fullLine != null) {
                DataLine localLine = this.graphAxesView.fullLine;

                Object[] lineValues = localLine.values;
                int[] xids1 = localLine.xids;

                for (int i = 0; i < xids1.length; i++) {
                    if (xids1[i] == xid)
                        valIndex = i;
                }

                Double fullValue = (Double)lineValues[valIndex];

                Double fullYLoc;
                if (this.graphAxesView.mInvertFlag) {
                    fullYLoc = top + (graphSize * ((fullValue - this.graphAxesView.mYMin) / (this.graphAxesView.mYMax - this.graphAxesView.mYMin)));
                } else {
                    fullYLoc = top + (graphSize * ((this.graphAxesView.mYMax - fullValue) / (this.graphAxesView.mYMax - this.graphAxesView.mYMin)));
                }

                // A zero threshold leaves the overlay's earlier value and location in place.
                if (!(fullValue == 0)) {
                    this.graphDetailsView.fullValue = fullValue;
                    this.graphDetailsView.fullYLoc = fullYLoc.floatValue();
                }
            }

            if (this.graphAxesView.refillLine != null) {
                DataLine localLine = this.graphAxesView.refillLine;

                Object[] lineValues = localLine.values;
                int[] xids1 = localLine.xids;

                for (int i = 0; i < xids1.length; i++) {
                    if (xids1[i] == xid)
                        valIndex = i;
                }

                Double refillValue = (Double)lineValues[valIndex];

                Double refillYLoc;
                if (this.graphAxesView.mInvertFlag) {
                    refillYLoc = top + (graphSize * ((refillValue - this.graphAxesView.mYMin) / (this.graphAxesView.mYMax - this.graphAxesView.mYMin)));
                } else {
                    refillYLoc = top + (graphSize * ((this.graphAxesView.mYMax - refillValue) / (this.graphAxesView.mYMax - this.graphAxesView.mYMin)));
                }

                if (!(refillValue == 0)) {
                    this.graphDetailsView.refillValue = refillValue;
                    this.graphDetailsView.refillYLoc = refillYLoc.floatValue();
                }

            }

            if (this.graphAxesView.stressLine != null) {
                DataLine localLine = this.graphAxesView.stressLine;

                Object[] lineValues = localLine.values;
                int[] xids1 = localLine.xids;

                for (int i = 0; i < xids1.length; i++) {
                    if (xids1[i] == xid)
                        valIndex = i;
                }

                Double stressValue = (Double)lineValues[valIndex];

                Double stressYLoc;
                if (this.graphAxesView.mInvertFlag) {
                    stressYLoc = top + (graphSize * ((stressValue - this.graphAxesView.mYMin) / (this.graphAxesView.mYMax - this.graphAxesView.mYMin)));
                } else {
                    stressYLoc = top + (graphSize * ((this.graphAxesView.mYMax - stressValue) / (this.graphAxesView.mYMax - this.graphAxesView.mYMin)));
                }

                if (!(stressValue == 0)) {
                    this.graphDetailsView.stressValue = stressValue;
                    this.graphDetailsView.stressYLoc = stressYLoc.floatValue();
                }

            }
        } else {
            // With the gradient off, all three threshold markers are hidden.
            this.graphDetailsView.fullYLoc = -1;
            this.graphDetailsView.refillYLoc = -1;
            this.graphDetailsView.stressYLoc = -1;
        }

        // Arrays are handed over and the overlay is redrawn in one pass, after every line has been
        // processed.
        this.graphDetailsView.setPoints(yLocs);
        this.graphDetailsView.setColors(colors);
        this.graphDetailsView.invalidate();
    }


    /**
     * Bar-plot counterpart of the line path: maps the touch to a time, picks the nearest bar,
     * places one marker at its value, and broadcasts the bar's start and end times.
     */
    public void updateBarGraphForPoint(MotionEvent event) {
        Date firstDate = this.graphAxesView.mFirstDate;
        Date lastDate = this.graphAxesView.mLastDate;

        float viewSize = this.graphAxesView.getGraphWidth();
        float graphSize = (float) ((1.0 - GraphAxesView.GRAPH_TOP - GraphAxesView.GRAPH_BOTTOM) * this.graphAxesView.getHeight());
        //'graphAxesView.getLeftOffset()' represents the padding that we need to take into consideration
        float offset = graphAxesView.getLeftOffset();
        float top = (float)(GraphAxesView.GRAPH_TOP * this.graphAxesView.getHeight());

        long firstTime = firstDate.getTime();
        long lastTime = lastDate.getTime();

        float allSeconds = (float) ((lastTime - firstTime) / 1000);

        //'graphAxesView.getRightOffset()' represents the padding that we need to take into consideration
        int maxX = (int) Math.min(event.getX(), (graphAxesView.getWidth() - graphAxesView.getRightOffset()));
        float pointsFromYAxis = maxX - offset;
        float percentOfAxis = pointsFromYAxis / viewSize;

        int secondRange = (int) ((lastTime - firstTime) / 1000);
        float secondsDiff = secondRange * percentOfAxis;

        Calendar closestDateComponents = Calendar.getInstance();
        closestDateComponents.setTime(firstDate);

        closestDateComponents.add(Calendar.SECOND, (int) secondsDiff);
        Date closestDate = closestDateComponents.getTime();
        this.mTouchDate = closestDate;

        // mBarValues is a flat list of date, value pairs, so bar i has its date at 2i and its
        // value at 2i+1; an empty list makes the value lookup below throw
        // IndexOutOfBoundsException.
        Date barMin = firstDate;
        Date barMax = lastDate;
        int closestIndex = 0;
        int nextIndex = 0;
        boolean hasNextBar = false;

        // bar values hold date/value pairs; find the first bar at or after the touched time
        for (int i = 0; i < (this.graphAxesView.mBarValues.size() / 2); i++) {
            // Bars before the touch update the lower candidate; the first bar at or after it is
            // the upper candidate and ends the scan.
            Date barDate = (Date)this.graphAxesView.mBarValues.get(2 * i);
            if (barDate.before(closestDate) == false) {
                barMax = barDate;
                nextIndex = i;
                hasNextBar = true;
                break;
            } else {
                barMin = barDate;
                closestIndex = i;
            }
        }
        // Value index of the lower bar, or of bar 0 when no bar precedes the touch.
        int finalIndex = (2 * closestIndex) + 1;
        int diff1 = (int) ((closestDate.getTime() - barMin.getTime()) / 1000);
        int diff2 = (int) ((barMax.getTime() - closestDate.getTime()) / 1000);

        int nearestIndex;
        Date nearestDate;
        // Example: bars at 10:00 and 11:00 and a touch at 10:40 give 2400 against 1200 seconds, so
        // the 11:00 bar and value index 3 are chosen.
        if (diff1 > diff2 && hasNextBar) {
            nearestIndex = (2 * nextIndex) + 1;
            nearestDate = barMax;
        } else {
            nearestIndex = finalIndex;
            nearestDate = barMin;
        }

        // A lower bar dated before the window start is never chosen; the next bar is used instead.
        if (barMin.before(firstDate) == true) {
            nearestIndex = (2 * nextIndex) + 1;
            nearestDate = barMax;
        }

        // The nearest bar is only adopted when the upper candidate does not lie past the window
        // end; otherwise the lower bar stays.
        if (lastDate.before(barMax) == false) {
            barMin = nearestDate;
            finalIndex = nearestIndex;
        }

        // The marker is placed at the chosen bar's date, not at the touch, using the same
        // seconds-to-pixels ratio as line plots.
        this.graphDetailsView.setXLoc(offset + (viewSize * (((barMin.getTime() - firstTime) / 1000) / allSeconds)));



        float yLocs[] = new float[1];
        int colors[] = new int[1];
        // A single marker is drawn for the chosen bar's value.
        Double val = (Double)this.graphAxesView.mBarValues.get(finalIndex);

        double yLoc;
        // Both branches map the maximum to the top normally and the minimum to the top when
        // inverted.
        if (this.graphAxesView.mInvertFlag) {
            yLoc = top + ((this.graphAxesView.mYMin - val) * graphSize) / (graphAxesView.mYMin - graphAxesView.mYMax);
        } else {
            yLoc = top + ((this.graphAxesView.mYMax - val) * graphSize) / (graphAxesView.mYMax - graphAxesView.mYMin);
        }

        yLocs[0] = (float)yLoc;


        // The marker takes the first plotted line's colour, so at least one line must be selected.
        int color = this.graphAxesView.mLinesToPlot.get(0).color;
        // For cumulative change bars the colour shows direction: positive is blue and anything
        // else red, with negative blue when inverted; zero is red either way.
        if (this.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {
            if (this.graphAxesView.mInvertFlag == true) {
                if (val < 0) {
                    color = Color.BLUE;
                } else {
                    color = Color.RED;
                }
            } else {
                if (val > 0) {
                    color = Color.BLUE;
                } else {
                    color = Color.RED;
                }
            }
        }
        colors[0] = color;

        this.graphDetailsView.setPoints(yLocs);
        this.graphDetailsView.setColors(colors);

        Calendar startComp = Calendar.getInstance();
        startComp.setTimeZone(this.thisUnit.timezone);

        // Turns the value index back into a bar number, e.g. value index 3 is bar 1, which indexes
        // barStartDates.
        int dateIndex = (finalIndex - 1) / 2;

        Date startDate = this.graphAxesView.barStartDates.get(dateIndex);
        startComp.setTime(startDate);
        Date endDate;
        // Bar length depends on the range: 60 minutes for one day, 90 minutes for two days, and
        // one day for every other range.
        if (this.dateRange == RenraRenApplication.dateRangeType.DATE_RANGE_DAY) {
            startComp.add(Calendar.SECOND, 60 * 60);
            endDate = startComp.getTime();
        } else if (this.dateRange == RenraRenApplication.dateRangeType.DATE_RANGE_2_DAY) {
            startComp.add(Calendar.SECOND, 60 * 90);
            endDate = startComp.getTime();
        } else {
            startComp.add(Calendar.SECOND, 60 * 60 * 24);
            endDate = startComp.getTime();
        }

        // Both ends are formatted in the unit's time zone and the device locale, as weekday,
        // month, day and 12-hour time.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMMM dd, h:mm a", Locale.getDefault());
        formatter.setTimeZone(this.thisUnit.timezone);
        String closestBarDateString1 = formatter.format(startDate);
        String closestBarDateString2 = formatter.format(endDate);

        Intent intent = new Intent(getContext().getString(R.string.kGraphTouchedBroadcast));
        // closestBar carries the value index into mBarValues, not the bar number.
        intent.putExtra("closestBar", finalIndex);
        intent.putExtra("lowerString", closestBarDateString1);
        intent.putExtra("upperString", closestBarDateString2);
        intent.putExtra("touchesEnded", false);
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);

        this.graphDetailsView.invalidate();
    }

    public void dismissGraphDetailsView() {
        // Listeners receive touchesEnded true so they can clear whatever they show for the touch.
        this.graphDetailsView.setVisibility(View.GONE);
        Intent intent = new Intent(getContext().getString(R.string.kGraphTouchedBroadcast));
        intent.putExtra("touchesEnded", true);
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every branch returns true, so this view consumes the whole gesture even when nothing is
        // shown.
        if (this.graphAxesView.mNoData) {
            return true;
        }

        if (canShowDetailsView == false)
            return true;

        // Recomputes the overlay bounds if setUnit ran before layout left them at 0.
        if (this.graphDetailsView.mYTop == 0 || this.graphDetailsView.mYBottom == 0) {
            this.graphDetailsView.setYTop((int)(GraphAxesView.GRAPH_TOP * this.graphAxesView.getHeight()));
            this.graphDetailsView.setYBottom((int)((1.0 - GraphAxesView.GRAPH_BOTTOM) * this.graphAxesView.getHeight()));
        }

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();

            // The accepted area starts at the plot's left offset and top margin; a touch on the
            // axis labels leaves the overlay untouched.
            this.graphRect = new Rect((int)this.graphAxesView.getLeftOffset(), (int)(GraphAxesView.GRAPH_TOP * viewHeight), view.getRight(), view.getBottom());


            if (this.graphRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                this.graphDetailsView.setVisibility(View.VISIBLE);
                // Every type other than the two bar types uses the time id path and broadcasts the
                // chosen id.
                if (this.graphAxesView.mGraphType != RenraRenApplication.dataPlotType.DATAPLOT_BAR && this.graphAxesView.mGraphType != RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {

                    int selectedXID = getClosestTime(motionEvent.getX());
                    updateGraphForDate(selectedXID);

                    Intent intent = new Intent(getContext().getString(R.string.kGraphTouchedBroadcast));
                    intent.putExtra("thisXID", selectedXID);
                    intent.putExtra("touchesEnded", false);
                    LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
                } else {
                    updateBarGraphForPoint(motionEvent);
                }
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

            // Moves are checked against the rectangle from the last ACTION_DOWN, so dragging out
            // of the plot freezes the overlay where it was.
            if (this.graphRect == null || this.graphRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                this.graphDetailsView.setVisibility(View.VISIBLE);
                if (this.graphAxesView.mGraphType != RenraRenApplication.dataPlotType.DATAPLOT_BAR && this.graphAxesView.mGraphType != RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {

                    int selectedXID = getClosestTime(motionEvent.getX());
                    updateGraphForDate(selectedXID);

                    Intent intent = new Intent(getContext().getString(R.string.kGraphTouchedBroadcast));
                    intent.putExtra("thisXID", selectedXID);
                    intent.putExtra("touchesEnded", false);
                    LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
                } else {
                    updateBarGraphForPoint(motionEvent);
                }
            }

        }

        // Other actions, including ACTION_UP, are consumed without changing the overlay.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
