/*
 * Draws a time-series chart inside a FrameLayout: a dashed grid, date labels under the plot, value
 * labels beside it, and then the data as lines, icons, bars, filled regions, change bars or
 * vertically separated traces, chosen by mGraphType. Callers fill the public fields (times,
 * mLinesToPlot, mFirstDate, mLastDate, dateRange, mGraphType, yAxes and the threshold values and
 * lines) and call initLayout before the view is measured, because onMeasure and onLayout use
 * mNoDataLabel. Each onDraw runs checkTimeRange, then setYLimits to fix mYMin and mYMax, and only
 * after that turns date/value pairs into pixel points through getDataForTimeRange, which reads
 * those limits. The plot margins come from the static fractions and from how many extra y axes sit
 * on each side.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.torvotor.valley365.dataobjects.YAxis;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.DataLine;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class GraphAxesView extends FrameLayout
{
	// Constants
	
	// Fractions of the view width and height used as margins around the plot.
	// The remaining space is used to position the graph, drawn on a canvas that covers the entire size of the view
	public static double GRAPH_RIGHT = 0.02;
	/**
	 * GRAPH_LEFT is also the width of one y-label column: getLeftOffset and getRightOffset
	 * multiply it by mWidth for each column. With mWidth 1000 the left margin is 100 px, or 200 px
	 * once any axis has label side 0.
	 */
	public static double GRAPH_LEFT = 0.1;
	public static double GRAPH_TOP = 0.03;
	/**
	 * The bottom margin holds the x labels, which distributeXLabels draws just below the plot.
	 */
	public static double GRAPH_BOTTOM = 0.1;
	
	/**
	 * Given in dp and turned into pixels in onDraw. If the graph is at least five of these wide it
	 * gets six vertical grid lines, otherwise five.
	 */
	public static double MIN_GRAPH_HORIZONTAL_SEGMENT_WIDTH = 80.0;
	
	/**
	 * mWidth and mHeight are set from the measure spec in onMeasure, then set again from getWidth
	 * and getHeight at the start of each onDraw. Every margin and coordinate is worked out from
	 * them.
	 */
	private double mWidth;
	private double mHeight;
	/**
	 * Pixel height of the plot box, which is the view height less the top and bottom margins.
	 */
	private float mGraphHeight;
	public TextView mNoDataLabel;
	/**
	 * Set by checkTimeRange. It is true when no timestamp lies strictly between mFirstDate and
	 * mLastDate.
	 */
	public boolean	mNoData;
	/**
	 * The distribute methods remove these views from their parents before they draw. The labels
	 * themselves are painted straight onto the canvas.
	 */
	public ArrayList<TextView> xLabels, yLabels;
	
	/**
	 * The value range that maps onto the plot box: mYMax at the top and mYMin at the bottom, or
	 * the other way round when mInvertFlag is set. Written by setYLimits or
	 * updatePKSensorYMaxMinValues and read by getDataForTimeRange and distributeYLabels.
	 */
	public double	mYMax, mYMin;
	/**
	 * Each line's values array is matched to times.values by index. Values are Doubles, and the
	 * invalid marker is used for missing samples.
	 */
	public ArrayList<DataLine> mLinesToPlot;
	/**
	 * When true, getDataForTimeRange puts mYMin at the top of the plot, so larger values are drawn
	 * lower. distributeYLabels then also lists the main-axis labels from the minimum upward.
	 */
	public boolean	mInvertFlag;
	/**
	 * Applied to the label formatters and to the calendar that builds the bar intervals. When it
	 * is null the formatters keep the default zone.
	 */
	public TimeZone	mTimeZone;
	
	public RenraRenApplication.dataPlotType	mGraphType;
	
	/**
	 * Rebuilt on every draw. distributeXLabels picks one of the three by dateRange.
	 */
	public SimpleDateFormat dateFormatter,dayFormatter, timeFormatter;
	
	/**
	 * Picks the x-label format, forces eight grid lines for a week, and sets the bar size in
	 * setYLimits.
	 */
	public RenraRenApplication.dateRangeType dateRange;
	
	/**
	 * The two ends of the x axis. Dates outside them are dropped by getDataForTimeRange.
	 */
	public Date mFirstDate, mLastDate;
	
	public Context		mContext;
	
	/**
	 * The start time of each bar, oldest first. setYLimits fills it for bar plots and uses it to
	 * place samples into bars.
	 */
	public ArrayList<Date> barStartDates;

	/**
	 * Worked out in onDraw before setYLimits runs, since setYLimits reads it to decide whether the
	 * threshold lines and values count toward the range.
	 */
	public boolean	mShouldShowGradient;
	
	/**
	 * When true, setYLimits keeps the mYMin and mYMax that updatePKSensorYMaxMinValues read from
	 * the sensor. It only widens them when they are equal.
	 */
	public boolean useCustomScale = false;
	
	/**
	 * Extra value axes. Lines whose axisId is -1 use the main axis, and the others use the axis
	 * whose index matches.
	 */
	public ArrayList<YAxis> yAxes = new ArrayList<>();
	
	/**
	 * A value of -1 or 0 means the threshold is not set. Regions and the stress line are drawn
	 * only for set values.
	 */
	public double fullValue = -1, stressValue = -1, refillValue = -1;
	/**
	 * times.values holds the Date of every sample and is the shared x series for all lines,
	 * including the threshold lines.
	 */
	public DataLine fullLine, refillLine, stressLine, times;

	/**
	 * One Double offset per line for the vertical-dispersion plot. It is filled by setYLimits.
	 */
	public ArrayList<Object> mOffsets = new ArrayList<>();
	/**
	 * Alternating Date and Double entries: each bar's midpoint time, then its value.
	 */
	public ArrayList<Object> mBarValues = new ArrayList<>();
	
	/**
	 * setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default. Only this
	 * constructor also switches to a software layer.
	 */
	public GraphAxesView(Context context)
	{
		super(context);
		setWillNotDraw(false);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	public GraphAxesView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
	}
	
	public GraphAxesView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
	}
	
	/**
	 * The plot height is the view height times (1 - 0.03 - 0.1). For a 1000 px view that is 870
	 * px. The no-data label is measured to exactly the plot box and hidden, and onDraw shows it
	 * again when there is no data. This requires initLayout to have created mNoDataLabel.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(this.isInEditMode())
			return;
	
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		this.mHeight = MeasureSpec.getSize(heightMeasureSpec);
		mGraphHeight = (float) ((1 - GRAPH_TOP - GRAPH_BOTTOM) * this.mHeight);

		mNoDataLabel.measure(MeasureSpec.makeMeasureSpec((int)getGraphWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) ((1 - GRAPH_TOP - GRAPH_BOTTOM) * this.mHeight), MeasureSpec.EXACTLY));
		mNoDataLabel.setVisibility(GONE);
	}

	/**
	 * Only mNoDataLabel is positioned here. It is laid over the plot box so its centered text sits
	 * in the middle of the empty graph.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		if(this.isInEditMode())
			return;
		
		mNoDataLabel.layout((int) (getLeftOffset()), (int) (GRAPH_TOP * this.mHeight), (int) (mWidth - getRightOffset()), (int) ((1 - GRAPH_BOTTOM) * this.mHeight));
	}


	/**
	 * Draws in a fixed order: grid, no-data exit, x labels, value range, y labels, data for the
	 * chosen plot type, and finally the top and bottom border lines. That last step is drawn again
	 * so bars and fills never cover the border.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(this.isInEditMode())
			return;
		
		// This saved base state is restored and saved again many times below, to throw away the
		// clip set for one series before the next series draws.
		canvas.save();
		this.mWidth = getWidth();
		this.mHeight = getHeight();
		dateFormatter = new SimpleDateFormat("MMM dd", java.util.Locale.getDefault());
		dayFormatter = new SimpleDateFormat("EEEEE", java.util.Locale.getDefault());
		timeFormatter = new SimpleDateFormat("h a", java.util.Locale.getDefault());

		
		// Without a time zone the formatters keep the device default.
		if (mTimeZone != null) {
			dateFormatter.setTimeZone(mTimeZone);
			dayFormatter.setTimeZone(mTimeZone);
			timeFormatter.setTimeZone(mTimeZone);
		}	
		
		// Must run before the no-data check below, because it is what sets mNoData.
		checkTimeRange();
		
		Paint mPaint = new Paint();
		
		// Draw the axes on the canvas
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		// Despite the names, startY and stopY are horizontal pixel bounds and startX and stopX are
		// vertical ones. Together they form the plot rectangle, which the gradient fill uses
		// later.
		float startY = getLeftOffset();
		float startX = (float) (GRAPH_TOP*this.mHeight);
		float stopY = (float) (mWidth - getRightOffset());
		float stopX = (float) ((1-GRAPH_BOTTOM)*this.mHeight);
		mPaint.setShader(new LinearGradient(startY, startX, startY, stopX, 0xFFEEEEEE, 0xFFAAAAAA, Shader.TileMode.MIRROR));
		RectF mainBoxRect = new RectF(startY, startX, stopY, stopX);
		
		// Holds only the top and bottom border lines. It is stroked here and again at the end of
		// onDraw.
		Path path = new Path();

		path.moveTo(getLeftOffset(), (float) (GRAPH_TOP*this.mHeight)); //Topleft
		path.lineTo((float) (mWidth - getRightOffset()), (float) (GRAPH_TOP*this.mHeight)); //Topright
		path.moveTo(getLeftOffset(),(float) ((1 - GRAPH_BOTTOM)*this.mHeight)); //bottomleft
		path.lineTo((float) (mWidth - getRightOffset()), (float) ((1 - GRAPH_BOTTOM)*this.mHeight));//bottomright
		mPaint.reset();
		mPaint.setShader(null);
		mPaint.setStyle(Paint.Style.STROKE);
		
		mPaint.setColor(getResources().getColor(R.color.valley_gray_color,null));
		mPaint.setStrokeWidth(getResources().getDimension(R.dimen.thin_graph_line));
		canvas.drawPath(path, mPaint);

		
		// Draw vertical lines
		float segmentWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) MIN_GRAPH_HORIZONTAL_SEGMENT_WIDTH, getResources().getDisplayMetrics());
		float graphWidth = getGraphWidth();
		int nSegments;
		if (graphWidth >= 5 * segmentWidth)
			nSegments = 6;
		else
			nSegments = 5;

		//If it's a week plot, we want 7 segments.
		if (mFirstDate != null && mLastDate != null && dateRange == RenraRenApplication.dateRangeType.DATE_RANGE_WEEK) {
			nSegments = 8;
		}

		
		Path verticalPath = new Path();
		// The lines sit at i * graphWidth / (nSegments - 1), so the first and last fall on the
		// plot edges. Six lines over 900 px are 180 px apart.
		for(int i=0; i<nSegments; i++) {
			float horizontalOffset = i*(graphWidth/(float) (nSegments - 1));
			verticalPath.moveTo(getLeftOffset() + horizontalOffset, (float) (GRAPH_TOP*this.mHeight));
			verticalPath.lineTo(getLeftOffset() + horizontalOffset, (float) ((1 - GRAPH_BOTTOM)*this.mHeight));

		}
		mPaint.reset();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.valley_gray_color,null));
		mPaint.setStrokeWidth(getResources().getDimension(R.dimen.thin_graph_line));
		
		// Vertical grid lines are dashed, 10 px on and 10 px off. The reset calls before and after
		// keep the dash off the other paths.
		mPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));


		canvas.drawPath(verticalPath, mPaint);
		
		// Draw horizontal lines
		mGraphHeight = (float) ((1 - GRAPH_TOP - GRAPH_BOTTOM) * this.mHeight);
		Path horizontalPath = new Path();
		for(int i=1; i<=4; i++) {
			horizontalPath.moveTo(getLeftOffset(), (float) (GRAPH_TOP*this.mHeight + i * (mGraphHeight/(float) 5)));
			horizontalPath.lineTo((float) (mWidth - getRightOffset()), (float) (GRAPH_TOP*this.mHeight + i * (mGraphHeight/(float) 5)));
		}
		
		
		mPaint.reset();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.valley_gray_color,null));
		mPaint.setStrokeWidth(getResources().getDimension(R.dimen.thin_graph_line));
		
		canvas.drawPath(horizontalPath, mPaint);
		
		// With no data, only the grid and the no-data label are shown. Labels, data and the final
		// border redraw are skipped.
		if(mNoData) {
			mNoDataLabel.setVisibility(View.VISIBLE);
			return;
		}
		mNoDataLabel.setVisibility(View.GONE);

		// x labels are drawn after making the axes
		distributeXLabels(canvas, mPaint, nSegments - 2);
		
		//We should show the gradient if it's one line and a sum or average line
		mShouldShowGradient = false;
		// The shaded threshold style applies only when exactly one line is plotted and that line
		// is a sum or an average.
		if(mLinesToPlot.size() == 1 && mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_LINE) {
			DataLine currentLine = mLinesToPlot.get(0);
			if(currentLine.type == RenraRenApplication.dataLineType.DATALINE_SUM || currentLine.type == RenraRenApplication.dataLineType.DATALINE_AVERAGE)
				mShouldShowGradient = true;
		}
		
		// The PK range has to be read first, because setYLimits keeps mYMin and mYMax untouched
		// when useCustomScale is set.
		if(mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_LINE) {
			//If it is a PK sensor, we need to set the max min values before setting the limits
			updatePKSensorYMaxMinValues();
			
			setYLimits();
			distributeYLabels(canvas, mPaint);
			
			//Add the gradient/line stuff here
			if(mShouldShowGradient) {
				// Goes back to the base state before filling, so no earlier clip cuts the fill.
				canvas.restore();
				canvas.save();
				mPaint.reset();
				mPaint.setStyle(Paint.Style.FILL);
				// A translucent fill over the whole plot box. The full and refill regions are
				// painted over it, leaving this color only between them.
				int sumColor = Color.parseColor("#2000ff00");
				mPaint.setColor(sumColor);
				canvas.drawRect(mainBoxRect, mPaint);
				//Now for the full, refill and stress regions
				if(fullValue != -1 && refillValue != -1 && fullValue != 0 && refillValue != 0) {
					Object[] fValues = fullLine.values;
					ArrayList<Object> fArrayToPlot = new ArrayList<Object>();
					// A two-point series from mFirstDate to mLastDate at the full level.
					// getDataForTimeRange turns it into pixel coordinates and clamps it into the
					// value range.
					fArrayToPlot.add(mFirstDate);
					fArrayToPlot.add(fullValue);
					fArrayToPlot.add(mLastDate);
					fArrayToPlot.add(fullValue);
					
					fArrayToPlot = getDataForTimeRange(fArrayToPlot);
									
					Path fullPath = new Path();
					// Starts at the top-left corner, follows the full level, and closes through
					// the top-right corner. The area above the full level gets the region color.
					fullPath.moveTo(getLeftOffset(), (float) (GRAPH_TOP*this.mHeight));
					fullPath.lineTo((float) fArrayToPlot.get(0), (float) fArrayToPlot.get(1));
					// When the level between two points changes, the path adds a horizontal step
					// and then a vertical one, so the edge stays stepped instead of sloped.
					for(int i=1; i < fArrayToPlot.size() / 2; i++) {
						//need to pass these connecting lines in, too
						if(fArrayToPlot.get(2 * i + 1) != fArrayToPlot.get(2 * i + 1 - 2)) {
							fullPath.lineTo((float)fArrayToPlot.get(2*i), (float)fArrayToPlot.get(2*i+1-2));
							fullPath.lineTo((float)fArrayToPlot.get(2*i), (float)fArrayToPlot.get(2*i+1));
						} else
							fullPath.lineTo((float)fArrayToPlot.get(2*i), (float)fArrayToPlot.get(2*i+1));
						
					}
					
					fullPath.lineTo((float) (mWidth - getRightOffset()), (float) (GRAPH_TOP*this.mHeight));
					fullPath.close();
					mPaint.setColor(Color.parseColor("#200000ff"));
					canvas.drawPath(fullPath, mPaint);
					
					//Now for the other
					Object[] rValues = refillLine.values;
					ArrayList<Object> rArrayToPlot =new ArrayList<Object>();
					rArrayToPlot.add(mFirstDate);
					rArrayToPlot.add(refillValue);
					rArrayToPlot.add(mLastDate);
					rArrayToPlot.add(refillValue);
					
					rArrayToPlot = getDataForTimeRange(rArrayToPlot);
									
					Path refillPath = new Path();
					// The refill region mirrors the full one from the bottom edge, so the area
					// below the refill level is shaded.
					refillPath.moveTo(getLeftOffset(), (float) ((1 - GRAPH_BOTTOM)*this.mHeight));
					refillPath.lineTo((float) rArrayToPlot.get(0), (float) rArrayToPlot.get(1));
					for(int i=1; i < rArrayToPlot.size() / 2; i++) {
						//need to pass these connecting lines in, too
						if(rArrayToPlot.get(2 * i + 1) != rArrayToPlot.get(2 * i + 1 - 2)) {
							refillPath.lineTo((float)rArrayToPlot.get(2*i), (float)rArrayToPlot.get(2*i+1-2));
							refillPath.lineTo((float)rArrayToPlot.get(2*i), (float)rArrayToPlot.get(2*i+1));
						} else
							refillPath.lineTo((float)rArrayToPlot.get(2*i), (float)rArrayToPlot.get(2*i+1));
						
					}
					
					refillPath.lineTo((float) (mWidth - getRightOffset()), (float) ((1 - GRAPH_BOTTOM)*this.mHeight));
					refillPath.close();
					mPaint.setColor(Color.parseColor("#48ff0000"));
					canvas.drawPath(refillPath, mPaint);
					
					// The stress line needs its own value set as well. The restore and save here
					// drop any clip before the new one is set below.
					if(stressValue != -1 && stressValue != 0) {
						canvas.restore();
						canvas.save();
						//Now for the stress line
						ArrayList<Object> sArrayToPlot = new ArrayList<Object>();
						Object[] sValues = stressLine.values;
						sArrayToPlot.add(mFirstDate);
						sArrayToPlot.add(stressValue);
						sArrayToPlot.add(mLastDate);
						sArrayToPlot.add(stressValue);
						
						sArrayToPlot = getDataForTimeRange(sArrayToPlot);
						mPaint.setColor(stressLine.color);
						int stride;
						// Thinning for dense data. With 4000 list entries (2000 points) and a 500
						// px graph, 4000 > 1000, so stride is (int)(0.5 * 4000 / 500) = 4 and
						// about 500 points are drawn.
						if(sArrayToPlot.size() > graphWidth * 2) //2 pixels per point or so
							stride = (int) (0.5 * (double) sArrayToPlot.size() / graphWidth);
						else
							stride = 1;
						Path stressPath = new Path();
						stressPath.moveTo((float) sArrayToPlot.get(0), (float) sArrayToPlot.get(1));
						
						for(int i=1; i < sArrayToPlot.size() / 2; i += stride) {
							stressPath.lineTo((float)sArrayToPlot.get(2*i), (float)sArrayToPlot.get(2*i+1));
						}
						
						//Draw the last point
						stressPath.lineTo((float)sArrayToPlot.get(sArrayToPlot.size() - 2), (float)sArrayToPlot.get(sArrayToPlot.size() - 1));

						//For defensive measures, clip the graph to the drawing square
						Path clipPath = new Path();
						float clipStartY = getLeftOffset();
						float clipStartX = (float) (GRAPH_TOP*this.mHeight);
						float clipStopY = (float) (mWidth - getRightOffset());
						float clipStopX = (float) ((1-GRAPH_BOTTOM)*this.mHeight);
						clipPath.addRect(new RectF(clipStartY, clipStartX, clipStopY, clipStopX), Path.Direction.CW);
						// clipPath can throw UnsupportedOperationException on some canvases. The
						// exception is swallowed and the path is drawn unclipped.
						try {
							canvas.clipPath(clipPath, Region.Op.INTERSECT);
						} catch (UnsupportedOperationException u) {
							//Do nothing if it fails...
						}

						canvas.drawPath(stressPath, mPaint);
					}
				}

			}
			
			mPaint.reset();
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaint.setStrokeWidth(getResources().getDimension(R.dimen.thin_graph_line));
			
			//Clip the area to prevent points from being drawn on top of the axis labels
			canvas.save();
			Path clipPath = new Path();
			float clipStartY = getLeftOffset();
			float clipStartX = (float) (GRAPH_TOP*this.mHeight);
			float clipStopY = (float) (mWidth - getRightOffset());
			float clipStopX = (float) ((1-GRAPH_BOTTOM)*this.mHeight);
			clipPath.addRect(new RectF(clipStartY, clipStartX, clipStopY, clipStopX), Path.Direction.CW);
			
			// Plot the lines
			ArrayList<Object> mArrayToPlot = new ArrayList<Object>();
			ArrayList<DataLine> linesToDraw = new ArrayList<DataLine>();
			for(int m=0; m < mLinesToPlot.size(); m++)
				linesToDraw.add(mLinesToPlot.get(m));

			//If we're in the fill case, we need to add any visible lines above
			if(mShouldShowGradient) {
				if(fullLine != null)
					linesToDraw.add(fullLine);
				if(refillLine != null)
					linesToDraw.add(refillLine);
				if(stressLine != null)
					linesToDraw.add(stressLine);
			}

			// Counts the bar-style series drawn so far. Each one is shifted one bar width to the
			// right so the series stand side by side.
			int numBarsDrawn = 0;

			for(int m=0; m < linesToDraw.size(); m++) {
				mPaint.reset();
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				mPaint.setStrokeWidth(getResources().getDimension(R.dimen.thin_graph_line));
				
				DataLine currentLine = linesToDraw.get(m);
				Object[] values = currentLine.values;
				
				// Builds Date/value pairs from the shared timestamps. Indices past this line's
				// values array are skipped. mArrayToPlot is reused and cleared after each line.
				for(int i=0; i < times.values.length; i++) {
					if(i >= values.length)
						continue; //This shouldn't happen...
					mArrayToPlot.add(times.values[i]);
					mArrayToPlot.add((Double) values[i]);
				}
										
				// Replaces the pairs with pixel coordinates for the dates inside the range only.
				mArrayToPlot = getDataForTimeRange(mArrayToPlot);

				
				// Icon style: a 15 dp bitmap for the line's image resource is centered on each
				// point. Invalid points and points skipped by stride get no icon.
				if (currentLine.style == RenraRenApplication.dataLineStyleType.DATALINE_STYLE_IMAGE)
				{
					RenraRenApplication application = (RenraRenApplication) mContext.getApplicationContext();
					Unit currentUnit = application.getCurrentUnit();
					
					Bitmap iconImage = null;

					float	textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics());

					iconImage = currentUnit.getScaledBitmap(currentLine.imageResource,textSize);

					float width = iconImage.getWidth();
					float height = iconImage.getHeight();
					
					int stride;
					if(mArrayToPlot.size() > graphWidth * 2) //2 pixels per point or so
						stride = (int) (0.5 * (double) mArrayToPlot.size() / graphWidth);
					else
						stride = 1;
					
					//Draw the image centered on every point
					for(int i=0; i * 2 < mArrayToPlot.size(); i += stride) {
						// getDataForTimeRange keeps the invalid marker as the y coordinate, so
						// these points are left out.
						if((float)mArrayToPlot.get(2 * i + 1) == -99999)
							continue;
						canvas.save();
						canvas.drawBitmap(iconImage, (float)mArrayToPlot.get(2*i) - width/2, (float)mArrayToPlot.get(2*i+1) - height/2, null);
						canvas.restore();

					}
				}
												
				else if (currentLine.style == RenraRenApplication.dataLineStyleType.DATALINE_STYLE_BAR)
				{
					// Restoring drops any clip so bars can reach the bottom edge of the plot.
					canvas.restore();
					canvas.save();

					mPaint.setColor(currentLine.color);
					mPaint.setStyle(Paint.Style.FILL);
							            
		            int numBars = getNumSelectedLinesOfStyle(RenraRenApplication.dataLineStyleType.DATALINE_STYLE_BAR);
		            int bars = mArrayToPlot.size() / 2;
					float plotWidth = getMinHorizontalSeparationForDataset(mArrayToPlot);
		            // Each x slot is the smallest point spacing, and 70% of it is split among the
		            // bar series. Example: spacing 40 px and two bar series give 14 px bars.
		            float barWidth = 0.7f * plotWidth / (float)numBars;
		            RectF barRect = new RectF();
		            for(int i=0; i < bars; i++){
		            	// The group starts 0.35 of the slot left of the point. With 40 px spacing
		            	// the first series spans x-14 to x and the second spans x to x+14, which
		            	// centers the pair on x.
		            	barRect.left = (float) ((float)mArrayToPlot.get(2 * i) - ((0.5-0.15f) * plotWidth) + barWidth * numBarsDrawn);
		            	barRect.top = (float) mArrayToPlot.get(2 * i + 1);
		            	barRect.right = barRect.left + barWidth;
		            	barRect.bottom = (float) ((1-GRAPH_BOTTOM)*this.mHeight);

		            	canvas.drawRect(barRect,mPaint);
			            canvas.restore();
			            canvas.save();
		            }
					numBarsDrawn++;

				}
				
				else if (currentLine.style == RenraRenApplication.dataLineStyleType.DATALINE_STYLE_REGION)
				{
					// Region style: the line's color at alpha 51 of 255, filled from the bottom
					// edge up to the line and back down at the last point.
					mPaint.setColor(ColorUtils.setAlphaComponent(currentLine.color, 51));
					mPaint.setStyle(Paint.Style.FILL);
					
					Path linePath = new Path();

					linePath.moveTo((float)mArrayToPlot.get(0), (float) ((1 - GRAPH_BOTTOM)*this.mHeight));
					for(int i=0; i < mArrayToPlot.size() / 2; i++)
					{
						linePath.lineTo((float)mArrayToPlot.get(2 * i), (float)mArrayToPlot.get(2 * i + 1));
					
					}
					linePath.lineTo((float)mArrayToPlot.get(mArrayToPlot.size() - 2), (float) ((1 - GRAPH_BOTTOM)*this.mHeight));
					linePath.close();

					//Draw the path, though we won't use the clip path idea here...
					canvas.drawPath(linePath, mPaint);
				}
				
				else
				{
					// Default style: a connected line, thinned by stride, that breaks wherever the
					// invalid marker appears.
					mPaint.setColor(currentLine.color);

					int stride;
					if(mArrayToPlot.size() > graphWidth * 2) //2 pixels per point or so
						stride = (int) (0.5 * (double) mArrayToPlot.size() / graphWidth);
					else
						stride = 1;
					
					Path linePath = new Path();
					
					//See if the first point is an invalid value.  If yes, set bool.  DO NOT draw a line to it
					boolean invalidPointPrevious;
					// An invalid first point leaves the path without a start, so the next valid
					// point begins it with moveTo.
					if((float)mArrayToPlot.get(1) == -99999) invalidPointPrevious = true;
					else {
						linePath.moveTo((float)mArrayToPlot.get(0), (float)mArrayToPlot.get(1));
						invalidPointPrevious = false;
					}
					
					// Invalid points break the line into separate segments
					for(int i=1; i < mArrayToPlot.size() / 2; i += stride) {
						// Marking the previous point invalid makes the next valid point start a
						// new sub-path instead of joining across the gap.
						if((float)mArrayToPlot.get(2 * i + 1) == -99999) {invalidPointPrevious = true; continue;}
						
						if (invalidPointPrevious)
							linePath.moveTo((float)mArrayToPlot.get(2*i), (float)mArrayToPlot.get(2*i+1));
						else
							linePath.lineTo((float)mArrayToPlot.get(2*i), (float)mArrayToPlot.get(2*i+1));
						invalidPointPrevious = false;
					}

					//For defensive measures, clip the graph to the drawing square
					try {
						canvas.clipPath(clipPath, Region.Op.INTERSECT);
					} catch (UnsupportedOperationException u) {
						//Do nothing if it fails...
					}

					// Selected PK sensor lines are drawn dashed and gray
					if ((currentLine.type == RenraRenApplication.dataLineType.DATA_LINE_PK_TRIGGER_SENSOR_1 && currentLine.isPkSensorSelected == true) ||
							(currentLine.type == RenraRenApplication.dataLineType.DATA_LINE_PK_TRIGGER_SENSOR_2  && currentLine.isPkSensorSelected == true) ) {
						mPaint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 0));
						mPaint.setColor(Color.parseColor("#8D8D8D"));
					}

					//Draw the path
					canvas.drawPath(linePath, mPaint);
				}
				
				// Clearing makes the shared list empty for the next line. The restore and save
				// remove this line's clip.
				mArrayToPlot.clear();
				
				canvas.restore();
				canvas.save();

			}
			
		}
		else if(mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_BAR) {
			
			//Sets the bar values to be the horizontal coordinate then the vertical value
			mBarValues = setYLimits();
		
			distributeYLabels(canvas, mPaint);
			
			canvas.restore();
			canvas.save();
			ArrayList<Object> barRects = getDataForTimeRange(mBarValues);
						
			int barColor = mLinesToPlot.get(0).color;			
			
			mPaint.setColor(barColor);
			
			int nBars = barRects.size() / 2;
			// The bar pitch is taken from the first two midpoints, so this branch needs at least
			// two bars in range.
			float barWidth = (float) barRects.get(2) - (float) barRects.get(0);
			RectF barRect = new RectF();
			for(int i=0; i < nBars; i++){
				// Each bar covers 0.35 of the pitch on both sides of its midpoint, which is 70% of
				// the pitch. The gradient uses the same color at both ends, so the bar looks
				// solid.
				barRect.left = (float) ((float)barRects.get(2 * i) - ((0.5-0.15f) * barWidth));
				barRect.top = (float) barRects.get(2 * i + 1);
            	barRect.right = (float) ((float)barRects.get(2 * i) + ((0.5-0.15f) * barWidth));
            	barRect.bottom = (float) ((1-GRAPH_BOTTOM)*this.mHeight);
				
            	mPaint.setShader(new LinearGradient(barRect.left,barRect.top,barRect.left,barRect.bottom,barColor,barColor,Shader.TileMode.MIRROR));

            	canvas.drawRect(barRect, mPaint);

            	canvas.restore();
	            canvas.save();
			}

		}
		else if(mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {			
			//Sets the bar values to be the horizontal coordinate then the vertical value
			mBarValues = setYLimits();
			distributeYLabels(canvas, mPaint);
			canvas.restore();
			canvas.save();
						
			ArrayList<Object> barRects = getDataForTimeRange(mBarValues);

			int nBars = mBarValues.size() / 2;
			
			float barWidth = (float)barRects.get(2) - (float)barRects.get(0);
			double valueToUse;

			// Vertical position of the zero value, where the bars start
			float graphTop = (float) (GRAPH_TOP*this.mHeight);
			float graphBottom = (float) ((1 - GRAPH_BOTTOM)*this.mHeight);
			// yBL is the pixel row of value 0. Example: top 30, bottom 900, max 10, min -10 gives
			// 30 - 10 * (-870 / 20) = 465, the middle of the plot.
			float yBL;
			if(mInvertFlag)
				yBL = (float) (graphTop - mYMin * ((graphTop - graphBottom) / (mYMin - mYMax)));
			else
				yBL = (float) (graphTop - mYMax * ((graphTop - graphBottom) / (mYMax - mYMin)));
			
			RectF barRect = new RectF();
			// Draw bars from yBL either positive or down.
			for(int i=0; i < nBars; i++) {
				valueToUse = (double) mBarValues.get(2*i+1);
								
				//Set the range rectangle to draw accordingly
				if((valueToUse > 0 && !mInvertFlag) || (valueToUse < 0 && mInvertFlag)) {					
					barRect.left = (float) ((float)barRects.get(2 * i) - ((0.5-0.15f) * barWidth));
	            	barRect.top = (float)barRects.get(2 * i + 1);
	            	barRect.right = (float) ((float)barRects.get(2 * i) + ((0.5-0.15f) * barWidth));
	            	barRect.bottom = yBL;
	            	
	            	mPaint.setShader(new LinearGradient(barRect.left,barRect.top,barRect.left,barRect.bottom,Color.BLUE,Color.parseColor("#ff0000c0"),Shader.TileMode.MIRROR));
				}
				else {
					barRect.left = (float) ((float)barRects.get(2 * i) - ((0.5-0.15f) * barWidth));
					barRect.top = yBL;
	            	barRect.right = (float) ((float)barRects.get(2 * i) + ((0.5-0.15f) * barWidth));
	            	barRect.bottom = (float)barRects.get(2 * i + 1);  
	            	mPaint.setShader(new LinearGradient(barRect.left,barRect.top,barRect.left,barRect.bottom,Color.parseColor("#ffa00000"),Color.RED,Shader.TileMode.MIRROR));
				}

				//Draw the bar rect
				canvas.drawRect(barRect, mPaint);
				
				//Restore then save graphics state to clear clipping again.
				canvas.restore();
	            canvas.save();

			}
		
			//Now I add the line across to highlight the division
			Path linePath = new Path();

			linePath.moveTo(getLeftOffset(), yBL);
			linePath.lineTo((float) (mWidth - getRightOffset()), yBL);

			Paint linePaint = new Paint();
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setColor(ContextCompat.getColor(mContext,R.color.agsense_dark_text_color));
			linePaint.setStrokeWidth(getResources().getDimension(R.dimen.thick_graph_line));


			canvas.drawPath(linePath, linePaint);

		}
		else if(mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION) {
			mOffsets = setYLimits();
		
			distributeYLabels(canvas, mPaint);
			
			// Non-connecting plot
			ArrayList<Object> mArrayToPlot = new ArrayList<Object>();

			mPaint.reset();
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaint.setStrokeWidth(getResources().getDimension(R.dimen.thin_graph_line));

			//Clip the area to prevent points from being drawn on top of the axis labels
			canvas.save();
			Path clipPath = new Path();
			float clipStartY = getLeftOffset();
			float clipStartX = (float) (GRAPH_TOP*this.mHeight);
			float clipStopY = (float) (mWidth - getRightOffset());
			float clipStopX = (float) ((1-GRAPH_BOTTOM)*this.mHeight);
			clipPath.addRect(new RectF(clipStartY, clipStartX, clipStopY, clipStopX), Path.Direction.CW);
					
			
			for(int m=0; m < mLinesToPlot.size(); m++) {
				canvas.restore();
				canvas.save();
				
				DataLine currentLine = mLinesToPlot.get(m);
				
				Object[] values = currentLine.values;
				double offset = (Double)mOffsets.get(m);
				
				for(int i=0; i < times.values.length; i++) {
					double y;
					// The invalid marker is passed on unshifted so getDataForTimeRange still
					// treats it as invalid.
					if((Double) values[i] != -99999)
						y = (double)(Double) values[i] - offset;
					else
						y = (double) -99999;
					mArrayToPlot.add(times.values[i]);
					mArrayToPlot.add(y);
				}
				
				mArrayToPlot = getDataForTimeRange(mArrayToPlot);
				
				mPaint.setColor(currentLine.color);
				int stride;
				if(mArrayToPlot.size() > graphWidth * 2) //2 pixels per point or so
					stride = (int) (0.5 * (double) mArrayToPlot.size() / graphWidth);
				else
					stride = 1;
				Path linePath = new Path();

				boolean invalidPointPrevious;
				if((float)mArrayToPlot.get(1) == -99999) invalidPointPrevious = true;
				else {
					linePath.moveTo((float)mArrayToPlot.get(0), (float)mArrayToPlot.get(1));
					invalidPointPrevious = false;
				}
				// May have discontinuities here
				for(int i=1; i < mArrayToPlot.size() / 2; i += stride) {
					if((float)mArrayToPlot.get(2 * i + 1) == -99999) {invalidPointPrevious = true; continue;}
					
					if(invalidPointPrevious) {
						linePath.moveTo((float)mArrayToPlot.get(2*i), (float)mArrayToPlot.get(2*i+1));
					
					} else
						linePath.lineTo((float)mArrayToPlot.get(2*i), (float)mArrayToPlot.get(2*i+1));
					invalidPointPrevious = false;

				}

				//For defensive measures, clip the graph to the drawing square
				try {
					canvas.clipPath(clipPath, Region.Op.INTERSECT);
				} catch (UnsupportedOperationException u) {
					//Do nothing if it fails...
				}

				canvas.drawPath(linePath, mPaint);

				mArrayToPlot.clear();

				canvas.restore();
				canvas.save();
			}
		}	
		
		// Redraw the top and bottom axis lines over the plot
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.valley_gray_color, null));
		mPaint.setStrokeWidth(getResources().getDimension(R.dimen.thin_graph_line));

		canvas.drawPath(path,mPaint);
		super.onDraw(canvas);
	}

	/**
	 * Must be called before the first measure pass. It stores the context used later for colors
	 * and for the application object, and adds the hidden no-data label as this layout's child.
	 */
	public void initLayout(Context context)
	{
		mContext = context;

		mNoDataLabel = new TextView(mContext);
		mNoDataLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
		mNoDataLabel.setTypeface(Typeface.DEFAULT_BOLD);
		mNoDataLabel.setGravity(Gravity.CENTER);
		mNoDataLabel.setText(mContext.getString(R.string.no_data_label));		
		mNoDataLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.graph_label_font));

		mNoDataLabel.setVisibility(View.GONE);

		addView(mNoDataLabel);
	}

	/**
	 * Each pass sets useCustomScale again, so the last line in mLinesToPlot decides whether the
	 * custom scale holds. Sensor 1 lines read their range from the first analog sensor and sensor
	 * 2 lines from the second, parsing the stored strings as doubles. The inch-to-centimeter step
	 * runs once for every line in the list, whatever its type.
	 */
	public void updatePKSensorYMaxMinValues() {

		for(int i = 0; i < mLinesToPlot.size(); i++) {
			DataLine currentLine = mLinesToPlot.get(i);
			RenraRenApplication application = (RenraRenApplication) mContext.getApplicationContext();
			Unit currentUnit = application.getCurrentUnit();
			if(currentLine.type == RenraRenApplication.dataLineType.DATA_LINE_PK_TRIGGER_SENSOR_1) {
				useCustomScale = true;
				AnalogSensor sensor = currentUnit.analogSensors[0];
				mYMax = Double.parseDouble((sensor.optionalValuesDictionary.get(mContext.getString(R.string.kGraphRangeMax)).toString()));
				mYMin = Double.parseDouble((sensor.optionalValuesDictionary.get(mContext.getString(R.string.kGraphRangeMin)).toString()));

			} else if(currentLine.type == RenraRenApplication.dataLineType.DATA_LINE_PK_TRIGGER_SENSOR_2) {
					useCustomScale = true;
					AnalogSensor sensor = currentUnit.analogSensors[1];
					mYMax = Double.parseDouble((sensor.optionalValuesDictionary.get(mContext.getString(R.string.kGraphRangeMax)).toString()));
					mYMin = Double.parseDouble((sensor.optionalValuesDictionary.get(mContext.getString(R.string.kGraphRangeMin)).toString()));
			} else
				useCustomScale = false;

			//If the unit is metric, convert the range from inches to centimeters
			if(currentUnit.shouldDisplayMetricUnits()) {
				mYMax = RenraRenApplication.convertValue(mYMax,RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
				mYMin = RenraRenApplication.convertValue(mYMin,RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);

			}
		}
	}

	/**
	 * Sets mYMin and mYMax for the current plot type and returns that type's data: bar
	 * midpoint/value pairs for bar plots, line offsets for dispersion, or an empty list for line
	 * plots.
	 */
	public ArrayList<Object> setYLimits() {
		ArrayList<Object> barValueData = new ArrayList<Object>();

		// We'll need the beginning and ending index for the data we're using
		int xminIndex, xmaxIndex;
		// Assumes times are in ascending order. Example: with mFirstDate equal to times[3] and
		// mLastDate equal to times[8], xminIndex is 3 and xmaxIndex is 7, because "before" is
		// strict.
		xminIndex = 0; xmaxIndex = times.values.length - 1;
		for(int i=0; i < times.values.length; i++)
		{
			if(((Date)times.values[i]).before(mFirstDate))
				xminIndex = i + 1;
			if(((Date)times.values[i]).before(mLastDate))
				xmaxIndex = i;
		}
		
		// Find max and min y values plotted;
		// this will depend on the plot type
		switch(mGraphType)
		{
			case DATAPLOT_LINE:
				// A custom PK range is kept as given, except that a zero-width range is widened by
				// 10 on each side.
				if (useCustomScale) {

					if (mYMax == mYMin) {
						mYMax = mYMax + 10.;
						mYMin = mYMin - 10.;
					}
				} else {


					// Only lines on the main axis (axisId -1) feed the main range. Lines on extra
					// axes are sized in the loop further down.
					ArrayList<DataLine> linesToPlot = new ArrayList<>();
					for (int l = 0; l < mLinesToPlot.size(); l++) {
						if (mLinesToPlot.get(l).axisId == -1)
							linesToPlot.add(mLinesToPlot.get(l));
					}

					//We have to substitute in the gradient if necessary
					if (mShouldShowGradient) {
						//Add the lines
						if (fullLine != null)
							linesToPlot.add(fullLine);
						if (stressLine != null)
							linesToPlot.add(stressLine);
						if (refillLine != null)
							linesToPlot.add(refillLine);
					}

					//start off with maxes and mins
					double ymax = 0, ymin = 1000;

					// In the threshold style the set thresholds take the place of the starting
					// values, so the range always covers the full, stress and refill levels.
					if (mShouldShowGradient) {
						if (fullValue != -1 && fullValue != 0) {
							ymax = Double.max(0, fullValue);
							ymin = Double.min(1000, fullValue);
						}
						if (stressValue != -1 && stressValue != 0) {
							ymax = Double.max(ymax, stressValue);
							ymin = Double.min(ymin, stressValue);
						}
						if (refillValue != -1 && refillValue != 0) {
							ymax = Double.max(ymax, refillValue);
							ymin = Double.min(ymin, refillValue);
						}
					}

					for (int l = 0; l < linesToPlot.size(); l++) {
						Object[] values = linesToPlot.get(l).values;
						// Only samples inside the index window count, and invalid markers are
						// ignored.
						for (int p = xminIndex; p <= xmaxIndex && p < values.length; p++) {
							if ((double) values[p] != -99999) {
								if ((double) values[p] > ymax)
									ymax = (double) values[p];
								if ((double) values[p] < ymin)
									ymin = (double) values[p];
							}
						}

					}



					// A flat series would divide by zero when mapped, so the range is widened by
					// 10 on each side.
					if (ymax == ymin) {
						ymax = ymax + 10.;
						ymin = ymin - 10.;
					}

					//Now we should add on a bit of room to the range here
					double maxScoot = 0.15 * (ymax - ymin);
					ymax = ymax + maxScoot;
					ymin = ymin - maxScoot;

					mYMax = ymax;
					mYMin = ymin;
				}

				// Each extra axis gets a range the same way, from the lines assigned to it, unless
				// it has its own custom scale.
				for (int a = 0; a < yAxes.size(); a++) {
					YAxis currentAxis = yAxes.get(a);
					if (currentAxis.getUseCustomScale()) {
						if (currentAxis.getYmax() == currentAxis.getYmin()) {
							currentAxis.setYmax(currentAxis.getYmax() + 10.0);
							currentAxis.setYmin(currentAxis.getYmin() - 10.0);
						}
					} else {
						//Use the range of all of the lines defined for this axis
						ArrayList<DataLine> linesToPlot = new ArrayList<>();
						for (int l = 0; l < mLinesToPlot.size(); l++) {
							if (mLinesToPlot.get(l).axisId == currentAxis.getIndex())
								linesToPlot.add(mLinesToPlot.get(l));
						}

						double ymax = 0;
						double ymin = 1000;

						for (int l = 0; l < linesToPlot.size(); l++) {
							Object[] values = linesToPlot.get(l).values;
							for (int p = xminIndex; p <= xmaxIndex; p++) {
								if ((double) values[p] != -99999) {
									if ((double) values[p] > ymax)
										ymax = (double) values[p];
									if ((double) values[p] < ymin)
										ymin = (double) values[p];
								}
							}
						}

						if (ymax == ymin) {
							ymax += 10.;
							ymin -= 10.;
						}

						double axisScoot = 0.15 * (ymax - ymin);
						//And set the y min y max of the axis
						currentAxis.setYmax(ymax + axisScoot);
						currentAxis.setYmin(ymin - axisScoot);

					}
				}

				break;
			case DATAPLOT_BAR:
			case DATAPLOT_CUMULATIVE_CHANGE_BAR:
			{
				// The length of the shown range in seconds. It drives both the bar size in the
				// fallback cases and barTime.
				int minXSeconds = (int) ((mLastDate.getTime() - mFirstDate.getTime()) / 1000);

				// Number of calendar fields used to identify a bar, the field stepped between bars and the step size
				int fieldCount = 3;
				int calendarComponent = Calendar.DAY_OF_MONTH;
				int[] extractFields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
				int xminIncrement;
				int nSamples;
				// Month gives 31 daily bars, week 7 daily bars, two days 32 bars of 90 minutes (48
				// hours), and one day 24 hourly bars. For other ranges, 36 hours (129600 s) gives
				// floor(129600 / 5400) = 24 bars of 90 minutes.
				if (dateRange == RenraRenApplication.dateRangeType.DATE_RANGE_MONTH) {
					nSamples = 31;
					xminIncrement = 1;
				} else if (dateRange == RenraRenApplication.dateRangeType.DATE_RANGE_WEEK) {
					nSamples = 7;
					xminIncrement = 1;
				} else if (dateRange == RenraRenApplication.dateRangeType.DATE_RANGE_2_DAY) {
					nSamples = 32;
					fieldCount = 5;
					calendarComponent = Calendar.MINUTE;
					xminIncrement = 90;
				} else if (dateRange == RenraRenApplication.dateRangeType.DATE_RANGE_DAY) {
					nSamples = 24;
					fieldCount = 4;
					calendarComponent = Calendar.HOUR;
					xminIncrement = 1;
				} else if (minXSeconds > 86400 && minXSeconds < 175000) { //Basically more than 24 hours, but within 48 hours
					//Nsamples is number of 90 minute increments in the range
					nSamples = (int) Math.floor(minXSeconds / 60. / 90.);
					fieldCount = 5;
					calendarComponent = Calendar.MINUTE;
					xminIncrement = 90;
				} else if (minXSeconds > 86400) { //More than 2 days
					//Every day
					nSamples = (int) Math.floor(minXSeconds / 60. / 1440.);
					xminIncrement = 1;
				} else {
					//default 24 hours 1 hr increments
					nSamples = (int) Math.floor(minXSeconds / 60. / 60.);
					fieldCount = 4;
					calendarComponent = Calendar.HOUR;
					xminIncrement = 1;
				}
				//Duration of a bar in seconds
				int barTime = minXSeconds / nSamples;

				// Starts at mLastDate in mTimeZone with minutes and seconds cleared, plus the hour
				// for daily bars. Then it steps back nSamples times. Each start is inserted at the
				// front, so both lists run oldest first. Example: a day range ending at 14:25
				// gives starts from 14:00 the day before up to 13:00.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeZone(mTimeZone);
				calendar.setTime(mLastDate);

				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);

				//If we have an increment by day, set the hours to zero.
				if (fieldCount < 4)
					calendar.set(Calendar.HOUR_OF_DAY, 0);

				// Bar plots only use the first line in mLinesToPlot.
				DataLine valuePairs = mLinesToPlot.get(0);
				Object[] valueArray = valuePairs.values;

				// Keep stacks
				ArrayList<int[]> dateStackIntervals = new ArrayList<>();
				barStartDates = new ArrayList<>();
				double[] barIntervalValues = new double[nSamples];

				//Need to store the old dates and values for the flow sums
				ArrayList<ArrayList<Double>> oldValues = new ArrayList<ArrayList<Double>>();
				ArrayList<ArrayList<Date>> oldDates = new ArrayList<ArrayList<Date>>();

				for (int i = 0; i < nSamples; i++) {
					calendar.add(calendarComponent, -xminIncrement);
					int[] thisStack = new int[fieldCount];

					for (int j = 0; j < fieldCount; j++)
						thisStack[j] = calendar.get(extractFields[j]);

					dateStackIntervals.add(0, thisStack);
					oldValues.add(new ArrayList<Double>());
					oldDates.add(new ArrayList<Date>());

					barStartDates.add(0, calendar.getTime());
				}

				mBarValues = new ArrayList<>();

				//What to plot from if bar or if cumulative change bar.
				if (mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_BAR) {
					Calendar tempCal = Calendar.getInstance();

					//If the values are flow, display them differently
					boolean isFlow = (valuePairs.title != null && valuePairs.title.toLowerCase(Locale.US).contains("flow"));

					//First, I need to break everything up and check the dates
					for (; xminIndex <= xmaxIndex; xminIndex++) {

						Date timestamp = (Date) times.values[xminIndex];
						tempCal.setTime(timestamp);

						double value = (Double) valueArray[xminIndex];
						// Invalid samples add nothing to a sum.
						if (value == -99999)
							value = 0.;

						int dateArray[];
						dateArray = new int[fieldCount];
						for (int i = 0; i < fieldCount; i++) {
							dateArray[i] = tempCal.get(extractFields[i]);
						}

						//All of these basically get arranged in our intervals which go from oldest to newest.
						for (int i = 0; i < barStartDates.size(); i++) {
							Date beginDate = barStartDates.get(i);
							Date endDate = null;
							if (i < barStartDates.size() - 1)
								endDate = barStartDates.get(i + 1);
							//Check if more recent than the start of the bar and older than the start of the next one
							if (timestamp.after(beginDate) && (endDate == null || timestamp.before(endDate))) {
								if (isFlow) {
									ArrayList<Double> barBlocks = oldValues.get(i);
									ArrayList<Date> barDates = oldDates.get(i);

									barBlocks.add(value);
									barDates.add(timestamp);
								} else
									barIntervalValues[i] += value;
							}

						}

					}

					//For flows, integrate the values over time within each bar
					if (isFlow) {
						int dateArrayLast[];
						dateArrayLast = new int[fieldCount];

						// Hour, minute and second are cleared so that, for daily bars, setting
						// only year, month and day lands on midnight.
						Calendar tempCal2 = Calendar.getInstance();
						tempCal2.set(Calendar.MINUTE, 0);
						tempCal2.set(Calendar.SECOND, 0);
						tempCal2.set(Calendar.HOUR_OF_DAY, 0);

						for (int i = 0; i < dateStackIntervals.size(); i++) {
							//Calculate the partial flows
							ArrayList<Double> valueArrayInt = oldValues.get(i);
							ArrayList<Date> arrayTimestamps = oldDates.get(i);

							int last = valueArrayInt.size() - 1;

							double intervalSum;

							//First, calculate the blocks before the first and after the last value
							if (last >= 0) {
								double flow = valueArrayInt.get(0);
								int dateArrayNext[] = dateStackIntervals.get(i);
								for (int g = 0; g < fieldCount; g++)
									tempCal2.set(extractFields[g], dateArrayNext[g]);

								Date newDate = tempCal2.getTime();
								// Dividing milliseconds by 60000L is integer division, so partial
								// minutes are dropped before the flow multiplies them.
								intervalSum = 0.0 + (arrayTimestamps.get(0).getTime() - newDate.getTime()) / 60000L * flow;

								flow = valueArrayInt.get(last);
								//Calculate flow after last index until subsequent interval
								Date lastDate = arrayTimestamps.get(last);
								// One step forward from the bar start gives the bar's end, which
								// bounds the flow after the last sample.
								tempCal2.add(calendarComponent, xminIncrement);
								intervalSum = intervalSum + (tempCal2.getTime().getTime() - lastDate.getTime()) / 60000L * flow;
							} else
								intervalSum = 0;

							//Calculate the trapezoids
							for (int j = 0; j < last; j++) {
								double y1, y2;
								y1 = valueArrayInt.get(j);
								y2 = valueArrayInt.get(j + 1);
								double avgf = (y1 + y2) / 2.;
								intervalSum += (arrayTimestamps.get(j + 1).getTime() - arrayTimestamps.get(j).getTime()) / 60000L * avgf;

							}
							//Set the sum for this bar in the valueArray
							barIntervalValues[i] = intervalSum;

						}

					}
					//mBarValues is the time at the middle of the bar, then the value.
					for (int i = 0; i < nSamples; i++) {
						tempCal.setTime(mFirstDate);
						tempCal.add(Calendar.SECOND, (int) ((i + 0.5) * barTime));
						mBarValues.add(tempCal.getTime());
						mBarValues.add(barIntervalValues[i]);
					}
				} else {
					// Cumulative change: each bar shows the last valid value inside it minus the
					// value where the previous bar ended. If the first sample is invalid, the
					// baseline waits for the first valid sample.
					double firstVal = (Double) valueArray[xminIndex];
					double lastVal = (Double) valueArray[xminIndex];
					Calendar tempCal = Calendar.getInstance();
					boolean isPreviousValValid;
					if (firstVal == -99999) {
						isPreviousValValid = false;
						firstVal = 0;
						lastVal = 0;
					} else
						isPreviousValValid = true;

					int i = 0;

					while (i < nSamples) {
						((Double) valueArray[xminIndex]).doubleValue();
						Date timestamp = (Date) times.values[xminIndex];
						tempCal.setTime(timestamp);

						Date beginDate = barStartDates.get(i);
						Date endDate;
						if (i < barStartDates.size() - 1)
							endDate = barStartDates.get(i + 1);
						else
							endDate = null;

						//Track the last valid value within this bar
						for (; xminIndex < xmaxIndex && timestamp.after(beginDate) && (endDate == null || timestamp.before(endDate)); xminIndex++) {
							timestamp = (Date) times.values[xminIndex];
							double currentValue = (Double) valueArray[xminIndex];
							if (currentValue != -99999) {
								if (!isPreviousValValid) {
									firstVal = currentValue;
									lastVal = firstVal;
									isPreviousValValid = true;
								} else
									lastVal = currentValue;
							}
						}
						tempCal.setTime(mFirstDate);
						tempCal.add(Calendar.SECOND, (int) ((i + 0.5) * barTime));
						mBarValues.add(tempCal.getTime());

						//Add the change over this bar
						mBarValues.add(lastVal - firstVal);
						i++;
						// The next bar is measured from where this one ended. Example: bars ending
						// at 10 and then 14 show +4 for the second.
						firstVal = lastVal;
					}
				}

				// Starting both at 0 keeps zero inside the range, so bars always have a base to
				// grow from.
				double yMin = 0, yMax = 0;

				//Here we loop thru the values
				for (int i = 0; i < mBarValues.size() / 2; i++) {
					yMax = Math.max((double) mBarValues.get(2 * i + 1), yMax);
					yMin = Math.min((double) mBarValues.get(2 * i + 1), yMin);
				}

				if (yMax == yMin) {
					yMax = yMax + 10.;
					yMin = yMin - 10.;
				}
				//Now we should add on a bit of room to the range here
				double maxScoot = 0.15 * (yMax - yMin);
				mYMax = yMax + maxScoot;
				// Plain bars always start at 0. Change bars may go below zero with padding.
				// Example: -20 to 30 gives a scoot of 7.5, so the range is -27.5 to 37.5.
				if(mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_BAR)
					mYMin = (double) 0;
				else
					mYMin = Math.min((double) 0, yMin - maxScoot);

				barValueData = mBarValues;
				break;
			}
			// maxRange is the widest spread of any single line in the window, found with the same
			// 0 and 1000 starting values. 20% of it becomes the gap between stacked traces.
			case DATAPLOT_VERTICAL_DISPERSION:
			{
				// Largest range of any of the lines
				double maxRange = 0;
				for(int m=0; m < mLinesToPlot.size(); m++)
				{
					Object[] values = mLinesToPlot.get(m).values;

					double ymax = 0;
					double ymin = 1000;
					for(int i=xminIndex; i <= xmaxIndex; i++) {
						double value = (double) values[i];
						if(value != -99999) {
							if(value > ymax)
								ymax = value;
							if(value < ymin)
								ymin = value;
						}
					}
					maxRange = Math.max(maxRange, ymax - ymin);
				}
				
				double separation = 0.2*maxRange;	//space in between dispersion lines
								
				//Offset of each line from the first one
				mOffsets = new ArrayList<>();
				mOffsets.add((double) 0);
				
				// Each offset grows by the separation minus the smallest difference to the line
				// above, so line d sits at least one separation below line d-1 wherever both are
				// valid. Example: with B = A + 2 and separation 2, minDifference is -2 and B's
				// offset is 4. B is then plotted at A - 2.
				for(int d=1; d < mLinesToPlot.size(); d++) {
					Object[] v1 = mLinesToPlot.get(d-1).values;
					Object[] v2 = mLinesToPlot.get(d).values;
					double minDifference = 1000;
					for(int i=xminIndex; i <= xmaxIndex; i++) {
						double y1 = (double) v1[i];
						double y2 = (double) v2[i];
						if(y1 != -99999 && y2 != -99999)
							minDifference = Math.min(y1 - y2, minDifference);
					}

					mOffsets.add((double) mOffsets.get(d-1) + separation - minDifference);
				}

				//Now check the range of the offset lines
				double ymax = 0;
				double ymin = 1000;

				for(int d=0; d < mLinesToPlot.size(); d++) {
						Object[] values = mLinesToPlot.get(d).values;
						double offset = (double)mOffsets.get(d);

						for(int i=xminIndex; i <= xmaxIndex; i++) {
							double value = (double) values[i];
							if(value != -99999) {
								value = value - offset;
								if(value > ymax)
									ymax = value;
								if(value < ymin)
									ymin = value;
							}
						}
				}


				//If ymax and ymin are the same
				if(ymax == ymin) {
					ymax = ymax + 10.;
					ymin = ymin - 10.;
				}

				//Now we should add on a bit of room to the range here
				double maxScoot = 0.15 * (ymax - ymin);
				mYMax = ymax + maxScoot;
				mYMin = ymin - maxScoot;
				
				barValueData = mOffsets;
				break;
			}
			default:
				break;
		}
		return barValueData;
	}
	
	/**
	 * Formatter choice: month or other ranges use day-of-month dates, a week uses day names, and
	 * shorter ranges use hours. Text is drawn 5 px under the plot's bottom edge, because ascent()
	 * is negative.
	 */
	public void distributeXLabels(Canvas con, Paint mPaint, int segments)
	{
		if(xLabels != null) {
			for(int i=0; i < xLabels.size(); i++) {
				TextView xLabel = xLabels.get(i);
				((ViewGroup)xLabel.getParent()).removeView(xLabel);
			}
		}
		xLabels = new ArrayList<TextView>();
		
		DateFormat formatter = (dateRange == RenraRenApplication.dateRangeType.DATE_RANGE_MONTH || dateRange == RenraRenApplication.dateRangeType.DATE_RANGE_OTHER) ? 
			dateFormatter : ((dateRange == RenraRenApplication.dateRangeType.DATE_RANGE_WEEK) ? dayFormatter : timeFormatter);
					
		mPaint.reset();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
		mPaint.setTextSize(getResources().getDimension(R.dimen.graph_label_font));

		// With three inner lines, the labels are the first date left-aligned, the midpoint time
		// centered and the last date right-aligned.
		if(segments == 3) {
			String first, middle, last;
			first = formatter.format(mFirstDate);
			int xminSeconds = (int) ((mLastDate.getTime() - mFirstDate.getTime()) / 1000);
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(mFirstDate);
			calendar.add(Calendar.SECOND, xminSeconds / 2);
			middle = formatter.format(calendar.getTime());
			last = formatter.format(mLastDate);

			float graphWidth = getGraphWidth();

			float xOffset;
			mPaint.setTextAlign(Paint.Align.LEFT);
			xOffset = getLeftOffset();
			con.drawText(first, xOffset, (float) ((1-GRAPH_BOTTOM)*mHeight+5-mPaint.ascent()), mPaint);

			mPaint.setTextAlign(Paint.Align.CENTER);
			xOffset = (float) (getLeftOffset() + 0.5*graphWidth);
			con.drawText(middle, xOffset, (float) ((1-GRAPH_BOTTOM)*mHeight+5-mPaint.ascent()), mPaint);

			mPaint.setTextAlign(Paint.Align.RIGHT);
			xOffset = (float) (mWidth-getRightOffset());
			con.drawText(last, xOffset, (float) ((1-GRAPH_BOTTOM)*mHeight+5-mPaint.ascent()), mPaint);
		} else {
			// The inner labels are spaced graphWidth / (segments + 1) apart, which matches the
			// inner grid lines. Example: four labels over 24 hours step 86400 / 5 = 17280 s, or
			// 4.8 hours.
			int xminSeconds = (int) ((mLastDate.getTime() - mFirstDate.getTime()) / 1000);
			int secondsInterval = xminSeconds/(segments + 1);
			String cLabel;
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(mFirstDate);
			float graphWidth = getGraphWidth();
			float xOffset;
			float lineSpacing = graphWidth/(float) (segments + 1);

			float yOffset;

			mPaint.setTextAlign(Paint.Align.CENTER);

			//Labels for the inner lines
			for(int i=1; i <= segments; i++) {
				calendar.add(Calendar.SECOND, secondsInterval);
				cLabel = formatter.format(calendar.getTime());

				xOffset = getLeftOffset() + i * lineSpacing;
				yOffset = (float) ((1-GRAPH_BOTTOM)*mHeight+5-mPaint.ascent());
				con.drawText(cLabel, xOffset, yOffset, mPaint);
			}

			// Only week plots also label both ends, which gives each day its own name.
			if(formatter == dayFormatter) {
				//draw the first and last labels for the day
				String firstLabel, lastLabel;
				firstLabel = formatter.format(mFirstDate);
				lastLabel = formatter.format(mLastDate);

				mPaint.setTextAlign(Paint.Align.LEFT);
				xOffset = getLeftOffset();
				yOffset = (float) ((1-GRAPH_BOTTOM)*mHeight+5-mPaint.ascent());
				con.drawText(firstLabel, xOffset, yOffset, mPaint);

				mPaint.setTextAlign(Paint.Align.RIGHT);
				xOffset = (float) (mWidth-getRightOffset());
				con.drawText(lastLabel, xOffset, yOffset, mPaint);

			}

		}
	}
	
	/**
	 * Draws six main-axis labels at the grid rows, from max down to min, or from min down when
	 * inverted. Example: a range of 0 to 50 steps by 10. Values of 1000 or more get four
	 * significant digits, values of at least 1 in size get three (5 shows as 5.00), and smaller
	 * ones get two decimals.
	 */
	public void distributeYLabels(Canvas context, Paint paint)
	{
		if(yLabels != null) {
			for(int i=0; i < yLabels.size(); i++) {
				TextView yLabel = yLabels.get(i);
				((ViewGroup) yLabel.getParent()).removeView(yLabel);
			}
		}
		
		// Offset traces share no value scale, so dispersion plots get no value labels.
		if(mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION) return;

		int i, dir;
		if (mInvertFlag) {
			i = 0;
			dir = 1;
		} else {
			i = 5;
			dir = -1;
		}

		double labelInc = (mYMax - mYMin)/5.;

		String valueLabel;
		float yOffset;

		DecimalFormat oneDigitDecimalFormat = new DecimalFormat("@@@");
		DecimalFormat twoDigitDecimalFormat = new DecimalFormat("#,##0.00");
		DecimalFormat threeDigitDecimalFormat = new DecimalFormat("@@@@");


		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(getResources().getDimension(R.dimen.graph_label_font));
		paint.setColor(getResources().getColor(R.color.primary_text, null));

		// Loop over 6 labels
		for(int j=0; j < 6; j++) {
			yOffset = (float) (GRAPH_TOP*mHeight + j * (mGraphHeight/(float) 5) - paint.ascent() / 2f);
			double labelValue = mYMin + i * labelInc;
			if (labelValue >= 1000.)
				valueLabel = threeDigitDecimalFormat.format(labelValue);
			else if (labelValue >= 1 || labelValue <= -1.)
				valueLabel = oneDigitDecimalFormat.format(labelValue);
			else
				valueLabel = twoDigitDecimalFormat.format(labelValue);

			context.drawText(valueLabel, getLeftOffset() - 10, yOffset, paint);
			i += dir;
		}

		// LOOP Y AXES
		// MAKE 6 VALUE LABELS FOR EACH AXIS
		int leftAxisCount = 1;
		int rightAxisCount = 0;
		for(int a=0; a < yAxes.size(); a++) {
			YAxis currentAxis = yAxes.get(a);
			if(currentAxis.getLabelSide() == 0) {
				leftAxisCount++;
				if (leftAxisCount > 2) //Maximum of 2 labels per side
					continue;
				paint.setTextAlign(Paint.Align.RIGHT);
			} else {
				rightAxisCount++;
				if (rightAxisCount > 2) //Maximum of 2 labels per side
					continue;
				paint.setTextAlign(Paint.Align.LEFT);
			}

			labelInc = (currentAxis.getYmax() - currentAxis.getYmin())/5.;
			// Extra axes always list from their maximum at the top, whatever mInvertFlag says.
			i = 5;
			for(int j=0; j < 6; j++) {
				yOffset = (float) (GRAPH_TOP*mHeight + j * (mGraphHeight/(float) 5) - paint.ascent() / 2f);
				double labelValue = currentAxis.getYmin() + i * labelInc;
				if (labelValue >= 1000.)
					valueLabel = threeDigitDecimalFormat.format(labelValue);
				else if (labelValue >= 1 || labelValue <= -1.)
					valueLabel = oneDigitDecimalFormat.format(labelValue);
				else
					valueLabel = twoDigitDecimalFormat.format(labelValue);

				// Example at mWidth 1000 with one left axis: the left offset is 200, so its labels
				// end at x = 200 - 100 - 10 = 90. The first right axis starts at 910 and the
				// second at 810.
				if (currentAxis.getLabelSide() == 0)
					context.drawText(valueLabel, (float) (getLeftOffset() - GRAPH_LEFT * mWidth * (leftAxisCount-1) - 10), yOffset, paint);
				else
					context.drawText(valueLabel, (float) (mWidth - GRAPH_LEFT * mWidth * rightAxisCount + 10), yOffset, paint);
				i-=1;
			}
		}

	}
	
	// Converts date/value pairs within the date range into x/y coordinates on the canvas
	public ArrayList<Object> getDataForTimeRange(ArrayList<Object> mArrayToPlot)
	{
		ArrayList<Object> arrayToReturn = new ArrayList<Object>();
		float plotHeight = (float) ((1 - GRAPH_TOP - GRAPH_BOTTOM)*mHeight);
		float graphWidth = getGraphWidth();
		double y;
		Date currentDate;
		
		// Keep the pairs in the date range, clamping the values to the y range
		for(int i=0; i < mArrayToPlot.size()/2; i++)
		{
			currentDate = (Date) mArrayToPlot.get(2*i);
			
			if((currentDate.compareTo(mFirstDate) >= 0)&&(currentDate.compareTo(mLastDate) <= 0)) {
				arrayToReturn.add(currentDate);
				y = (double)mArrayToPlot.get(2*i+1);
				if(y != -99999) {
					if (y < mYMin)
						y = mYMin;
					else if (y > mYMax)
						y = mYMax;
				}
				
				arrayToReturn.add(y);
			}
		}
		
		//Convert the xy points
		float dx = (mLastDate.getTime() - mFirstDate.getTime()) / 1000L;
		
		for(int r=0; r < arrayToReturn.size()/2; r++) {
			currentDate = (Date) arrayToReturn.get(2*r);
			float x = (currentDate.getTime() - mFirstDate.getTime()) / 1000L / dx * graphWidth + getLeftOffset();
			
			y = (double) arrayToReturn.get(2*r+1);
			
			float yCoordinate;
			// The invalid marker passes through as -99999f, which the drawing loops test to skip
			// or break lines.
			if(y == -99999)
				//Keep the invalid marker so no point gets drawn
				yCoordinate = -99999f;
			else if(mInvertFlag)
				yCoordinate = (float) (plotHeight * (y - mYMin) / (mYMax - mYMin) + GRAPH_TOP*mHeight);
			else
				yCoordinate = (float) (GRAPH_TOP*mHeight + plotHeight * (mYMax - y) / (mYMax - mYMin));
			
			arrayToReturn.set(2*r, x);
			arrayToReturn.set(2*r+1, yCoordinate);

		}
		
		return arrayToReturn;
	}

	/**
	 * Smallest gap between consecutive x coordinates in a converted pixel dataset. A zero result
	 * is replaced by the next gap, and fewer than two points return 0.
	 */
	public float getMinHorizontalSeparationForDataset(ArrayList<Object> dataset) {
		float minLineDistance = 0.0f;
		for(int i = 0; i < dataset.size() / 2 - 1; i++) {
			float thisDistance = (float)dataset.get(2 * i + 2) - (float)dataset.get(2 * i + 0);
			if(minLineDistance == 0.f) {
				//Set it if the value is zero (this is in case of weirdness with NANs or width issues)
				minLineDistance = thisDistance;
			} else
				minLineDistance = Math.min(thisDistance, minLineDistance);
		}
		return minLineDistance;
	}
	
	/**
	 * Width 1000: 100 px with no left axes, or 200 px once any axis is on side 0.
	 */
	public float getLeftOffset() {
		return (float) (GRAPH_LEFT * mWidth) * (Math.min(getNumYAxesForSide(0), 1) + 1 );	// Room for at most one extra y axis label column on the left

	}
	
	
	/**
	 * With right-side axes, each one takes a GRAPH_LEFT column, up to two. Otherwise a thin
	 * GRAPH_RIGHT margin is used. At width 1000 that is 20, 100 or 200 px.
	 */
	public float getRightOffset() {
		//adjust for how many y axes and what side they're on here
		//1 is right, 0 left
		if(getNumYAxesForSide(1) > 0) {
			return (float) (GRAPH_LEFT * mWidth) * (Math.min(getNumYAxesForSide(1), 2));
			}
		else
		return (float) (GRAPH_RIGHT * mWidth);
	}
	
	/**
	 * Width 1000 with no extra axes: 1000 - 100 - 20 = 880 px.
	 */
	public float getGraphWidth() {
		return (float) (mWidth-getLeftOffset() - getRightOffset());
	}
	
	/**
	 * Label side 0 is the left and 1 is the right, as getRightOffset uses them.
	 */
	public int getNumYAxesForSide(int side) {
		int axesOnSide = 0;
		for(int t=0; t < yAxes.size(); t++) {
			if(yAxes.get(t).getLabelSide() == side)
				axesOnSide++;
		}
		
		return axesOnSide;
	}
	

	
	/**
	 * Strict comparisons, so samples that fall exactly on mFirstDate or mLastDate do not count as
	 * data. A null times also leaves mNoData true.
	 */
	public void checkTimeRange() {
		mNoData = true;
		if(times == null) return;
		
		for(int t=0; t < times.values.length;t++) {
			Date timestamp = (Date) times.values[t];
			if(timestamp.after(mFirstDate) && timestamp.before(mLastDate)) {
				mNoData = false;
				break;
			}
		}

	}

	public void setNoDataLabelVisibility() {
		if(mNoData)
			mNoDataLabel.setVisibility(View.VISIBLE);
		else
			mNoDataLabel.setVisibility(View.GONE);
	}
	
	/**
	 * Used to split each bar slot among all bar-style series.
	 */
	public int getNumSelectedLinesOfStyle(RenraRenApplication.dataLineStyleType type) {
		int numSelectedLines = 0;
		
		for(int m=0; m < mLinesToPlot.size(); m++) {
			if(mLinesToPlot.get(m).style == type)
				numSelectedLines++;
		}
		
		return numSelectedLines;
	}
}
