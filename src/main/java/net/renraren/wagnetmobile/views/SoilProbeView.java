/*
 * Draws a soil probe summary: a horizontal line for each sensor depth with a text label, a
 * vertical blue-green-red bar with a triangle marking the current sum or average between the full
 * and refill levels, and text labels for the title, thresholds and last reading. Calls must come
 * in order: setUnit and sensorType first, then initLayout, which builds every child label and
 * reads both. After that the normal measure, layout and draw passes run. onMeasure saves the size
 * and computes the pixel rows in mYDepths and mYIndicator, which onLayout and onDraw both use.
 * Every position is a fraction of the view's width or height, and right-to-left layouts swap in
 * mirrored constants.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * A FrameLayout that draws its own lines and shapes beneath positioned child TextViews, ignoring
 * the normal FrameLayout gravity rules.
 */
public class SoilProbeView extends FrameLayout {

    //Layout constants
    final public static double TITLE_LABEL_HEIGHT = 0.065;
    /**
     * Height of the sum, full, stress and refill rows, each a fraction of the view height.
     */
    final public static double TOP_LABEL_HEIGHT = 0.06;
    final public static double TOP_LABEL_WIDTH = 0.74;
    final public static double TOP_LABEL_VERTICAL_OFFSET = 0.035;
    final public static double Y_0 = 0.2; //Zero point of axis as percentage of total height, with top = 0
    /**
     * Bottom of the depth axis as a fraction of height; the deepest sensor line is drawn at this
     * row.
     */
    final public static double Y_MAX = 0.85;
    final public static double DEPTH_LABEL_WIDTH = 0.11;
    final public static double DEPTH_LABEL_HEIGHT = 0.06;
    /**
     * Left end of the sensor lines; right-to-left drawing starts from 1 minus this value, which is
     * 0.89.
     */
    final public static double PROBE_LEFT = 0.11;
    /**
     * Right end of the sensor lines; in right-to-left layouts the lines run from 0.89 back to 0.85
     * of the width.
     */
    final public static double PROBE_RIGHT = (RenraRenApplication.usesRightToLeftLayout() ?
            0.8500 : 0.150);

    final public static double INDICATOR_LABEL_WIDTH = 0.17;
    final public static double INDICATOR_LABEL_HEIGHT = 0.158;
    /**
     * The right-to-left value mirrors the swatch: 1 - 0.0465 - 0.17 = 0.7835.
     */
    final public static double INDICATOR_LABEL_LEFT = (RenraRenApplication.usesRightToLeftLayout() ?
            0.7835 : 0.0465);
    final public static double INDICATOR_LABEL_TOP = 0.022;
    final public static double REFILL_LABEL_TOP = 0.090;
    final public static double GRADIENT_VIEW_WIDTH = 0.30;
    final public static double GRADIENT_VIEW_HEIGHT = 0.67;
    final public static double GRADIENT_VIEW_TOP = 0.24;
    /**
     * The right-to-left value mirrors the backdrop panel: 1 - 0.68 - 0.30 gives about 0.02.
     */
    final public static double GRADIENT_VIEW_LEFT = (RenraRenApplication.usesRightToLeftLayout() ?
            0.019999999999999962 : 0.68);

    final public static double GRADIENT_BAR_WIDTH = 0.08;
    final public static double GRADIENT_BAR_HEIGHT = 0.53;
    final public static double GRADIENT_BAR_LEFT = (RenraRenApplication.usesRightToLeftLayout() ?
            0.21000000000000002 : 0.87);
    final public static double GRADIENT_BAR_TOP = 0.350;
    /**
     * Size of the triangle indicator as a fraction of width, used for both its depth and its base
     * height.
     */
    final public static double INDICATOR_SIZE = 0.04;
    final public static double SUM_LABEL_TOP = 0.05;
    final public static double SUM_LABEL_LEFT = 0.25;
    final public static double SENSOR_LABEL_WIDTH = 0.5;
    final public static double SENSOR_LABEL_HEIGHT = 0.06;
    /**
     * The right-to-left value mirrors the sensor label column: 1 - 0.18 - 0.5 = 0.32.
     */
    final public static double SENSOR_LABEL_LEFT = (RenraRenApplication.usesRightToLeftLayout() ?
            0.32000000000000006 : 0.18);
    /**
     * Font quotients are loaded from dimension resources in initLayout, and text size is the width
     * divided by them. Because they are static, every instance shares the values from the most
     * recent initLayout.
     */
    public static float LARGE_FONT_Q;
    public static float MED_FONT_Q;
    public static float SMALL_FONT_Q;
    /**
     * Sensor line stroke is width / 65, so a 650 px wide view draws 10 px lines.
     */
    final public static int SENSOR_LINE_Q = 65;
    /**
     * Triangle outline stroke is width / 200; the bar outline uses width / 260, which is thinner.
     */
    final public static int THIN_STROKE_Q = 200;

    /**
     * Supplies all probe data, so it must be set through setUnit before initLayout or any measure
     * pass runs.
     */
    public SerialUnit thisUnit;
    private Context mContext;
    /**
     * Size from the latest onMeasure; these stay zero until the first measure pass.
     */
    private double mHeight, mWidth;

    private TextView mTitleLabel;
    public TextView mMeasurementLabel;
    private TextView mSumLabel;
    private TextView mFullLabel;
    private TextView mStressLabel;
    private TextView mRefillLabel;
    private TextView mReadingLabel;
    private ArrayList<TextView> mSensorLabels;
    private TextView mIndicatorLabel;
    private TextView mSumText;
    private TextView mFullText;
    private TextView mRefillText;
    private TextView mSumValue;
    private RotateAnimation mRotate;
    public RotateAnimation mMeasurementRotate;
    /**
     * Pixel row for each depth, filled by assignYDepths and used both for drawing lines and for
     * centring sensor labels.
     */
    private int[] mYDepths;
    /**
     * Pixel row of the triangle tip, filled by assignYIndicator; the sum value label is centred on
     * it.
     */
    private int mYIndicator;

    /**
     * Chooses which reading the sensor labels show and the measurement label's text. It must be
     * non-null before initLayout, because assignSensorLabels calls a method on it and switches on
     * it.
     */
    public RenraRenApplication.soilProbeMeasurementType sensorType;

    /**
     * setWillNotDraw(false) is required because a ViewGroup skips its own onDraw by default, and
     * without it the lines, bar and indicator would not appear.
     */
    public SoilProbeView(Context context, AttributeSet defStyleAttr) {
        super(context, defStyleAttr);
        setWillNotDraw(false);
    }

    public SoilProbeView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /**
     * Takes whatever size the parent offers, whatever the spec mode. Each child gets an EXACTLY
     * spec, so initLayout must have created every label before this runs.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        if(isInEditMode()){
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
            return;
        }
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Rows are computed here because they depend on mHeight, and onLayout and onDraw read them
        // afterwards.
        assignYDepths();
        assignYIndicator();

        mTitleLabel.measure(
                MeasureSpec.makeMeasureSpec((int)(TOP_LABEL_WIDTH * mWidth),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int)(TITLE_LABEL_HEIGHT * mHeight),MeasureSpec.EXACTLY));
        mSumLabel.measure(
                MeasureSpec.makeMeasureSpec((int)(TOP_LABEL_WIDTH * mWidth),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int)(TOP_LABEL_HEIGHT * mHeight),MeasureSpec.EXACTLY));
        mFullLabel.measure(
                MeasureSpec.makeMeasureSpec((int)(TOP_LABEL_WIDTH * mWidth),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int)(TOP_LABEL_HEIGHT * mHeight),MeasureSpec.EXACTLY));
        mStressLabel.measure(
                MeasureSpec.makeMeasureSpec((int)(TOP_LABEL_WIDTH * mWidth),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int)(TOP_LABEL_HEIGHT * mHeight),MeasureSpec.EXACTLY));
        mRefillLabel.measure(
                MeasureSpec.makeMeasureSpec((int)(TOP_LABEL_WIDTH * mWidth),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int)(TOP_LABEL_HEIGHT * mHeight),MeasureSpec.EXACTLY));

        // Width comes from height and height from width because this label is turned -90 degrees;
        // its 0.65H length becomes the vertical extent once rotated.
        mMeasurementLabel.measure(
                MeasureSpec.makeMeasureSpec((int)(0.6499999999999999 * mHeight),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int)(0.110 * mWidth),MeasureSpec.EXACTLY));
        mIndicatorLabel.measure(
                MeasureSpec.makeMeasureSpec((int)(INDICATOR_LABEL_WIDTH * mWidth),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int)(INDICATOR_LABEL_HEIGHT * mHeight),MeasureSpec.EXACTLY));
        mSumText.measure(
                MeasureSpec.makeMeasureSpec((int)(0.300 * mWidth),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int)(0.120 * mWidth),MeasureSpec.EXACTLY));
        // Also swapped, since the full and refill labels are turned 90 degrees to run down the
        // gradient bar.
        mFullText.measure(
                MeasureSpec.makeMeasureSpec((int)(0.530 * mHeight),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int)(0.080 * mWidth),MeasureSpec.EXACTLY));
        mRefillText.measure(
                MeasureSpec.makeMeasureSpec((int)(0.530 * mHeight),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int)(0.080 * mWidth),MeasureSpec.EXACTLY));
        // Spans from the backdrop's left edge to the triangle's base, so the value sits just left
        // of the indicator.
        mSumValue.measure(
                MeasureSpec.makeMeasureSpec((int)((GRADIENT_BAR_LEFT - GRADIENT_VIEW_LEFT - INDICATOR_SIZE) * mWidth),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int)(0.06 * mHeight),MeasureSpec.EXACTLY));
        mReadingLabel.measure(
                MeasureSpec.makeMeasureSpec((int)(mWidth),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int)(0.06 * mHeight),MeasureSpec.EXACTLY));


        int MeasuredSensorWidth = MeasureSpec.makeMeasureSpec((int)(SENSOR_LABEL_WIDTH * mWidth),MeasureSpec.EXACTLY);
        // Label height is taken from the width, so sensor labels keep their proportions when the
        // view is tall.
        int MeasuredSensorHeight = MeasureSpec.makeMeasureSpec((int)(SENSOR_LABEL_HEIGHT * mWidth),MeasureSpec.EXACTLY);

        for(int c = 0 ; c < mSensorLabels.size(); c++){
            mSensorLabels.get(c).measure(MeasuredSensorWidth,MeasuredSensorHeight);
        }
        setMeasuredDimension((int)mWidth,(int)(mHeight));
    }

    /**
     * Places each child by its fractions of the measured size. The measure results are reused only
     * implicitly, since every layout call gives explicit bounds.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        if(isInEditMode()) return;

        // In right-to-left layouts the heading rows sit at the left, from 0 to 0.75W; otherwise
        // they run from 0.25W to the right edge.
        if(RenraRenApplication.usesRightToLeftLayout()){
            mTitleLabel.layout(0, 0, (int) (0.75 * mWidth), (int) (mHeight * TITLE_LABEL_HEIGHT));
            mSumLabel.layout(0, (int) (mHeight * 0.05), (int) (0.75 * mWidth), (int) (mHeight * 0.11));
            mFullLabel.layout(0, (int) (mHeight * 0.085), (int) (0.75 * mWidth), (int) (mHeight * 0.14500000000000002));
            mStressLabel.layout(0, (int) (mHeight * 0.12000000000000001), (int) (0.75 * mWidth), (int) (mHeight * 0.180));
            mRefillLabel.layout(0, (int) (mHeight * 0.15500000000000003), (int) (0.75 * mWidth), (int) (mHeight * 0.21500000000000002));
            // Anchored at 0.85H and rotated -90 degrees about its top-left corner, its 0.65H
            // length runs upward to 0.20H, matching the Y_0 to Y_MAX axis. Its 0.11W depth extends
            // rightward, next to the probe lines.
            mMeasurementLabel.layout((int) (0.89 * mWidth), (int) (mHeight * 0.850), (int) ((0.89 * mWidth) +  (0.6499999999999999 * mHeight)), (int) (mHeight * 0.85 + (mWidth * 0.11)));
        }
        else{
            mTitleLabel.layout((int)(0.25*mWidth),0,(int)mWidth,(int)(mHeight*TITLE_LABEL_HEIGHT));
            mSumLabel.layout((int)(mWidth * 0.25), (int)(mHeight*0.05), (int)mWidth,(int)(mHeight * 0.11));
            mFullLabel.layout((int)(mWidth * 0.25), (int)(mHeight*0.085), (int)mWidth,(int)(mHeight * 0.14500000000000002));
            mStressLabel.layout((int)(mWidth * 0.25), (int)(mHeight*0.12000000000000001), (int)mWidth,(int)(mHeight * 0.180));
            mRefillLabel.layout((int)(mWidth * 0.25), (int)(mHeight*0.15500000000000003), (int)mWidth,(int)(mHeight * 0.21500000000000002));
            mMeasurementLabel.layout(0, (int)(mHeight*0.850), (int)(0.6499999999999999*mHeight), (int)(mHeight*0.85 + (mWidth * 0.11)));
        }

        mIndicatorLabel.layout((int)(INDICATOR_LABEL_LEFT*mWidth),(int)(INDICATOR_LABEL_TOP * mHeight),(int)((INDICATOR_LABEL_LEFT + INDICATOR_LABEL_WIDTH) * mWidth),(int)(0.18 * mHeight));
        mSumText.layout((int)(GRADIENT_VIEW_LEFT * mWidth),(int)(GRADIENT_VIEW_TOP * mHeight),(int)((GRADIENT_VIEW_LEFT + GRADIENT_VIEW_WIDTH) * mWidth),(int)((GRADIENT_VIEW_TOP *mHeight) + (0.120 * mWidth)));
        // Rotated 90 degrees about its top-left corner, this label's 0.53H length runs down from
        // 0.35H to 0.88H, the span of the gradient bar, and its height extends leftward over the
        // bar.
        mFullText.layout((int)((GRADIENT_BAR_LEFT + GRADIENT_BAR_WIDTH) * mWidth),(int)(mHeight * 0.35),(int)(((GRADIENT_BAR_LEFT + GRADIENT_BAR_WIDTH) * mWidth) +  (mHeight * GRADIENT_BAR_HEIGHT)),(int)(mHeight * 0.430));
        // Same bounds as the full text. Its right gravity puts the word at the bottom end of the
        // bar after rotation, while the full text's left gravity puts it at the top.
        mRefillText.layout((int)((GRADIENT_BAR_LEFT + GRADIENT_BAR_WIDTH) * mWidth),(int)(mHeight * 0.35),(int)(((GRADIENT_BAR_LEFT + GRADIENT_BAR_WIDTH) * mWidth) +  (mHeight * GRADIENT_BAR_HEIGHT)),(int)(mHeight * 0.430));
        // Centred on mYIndicator with 0.03H above and below. The right edge stops 0.01W short of
        // the triangle base, which sits at GRADIENT_BAR_LEFT - INDICATOR_SIZE + 0.01.
        mSumValue.layout((int)(GRADIENT_VIEW_LEFT * mWidth),(int)(mYIndicator - (0.03 * mHeight)),(int)((GRADIENT_BAR_LEFT - INDICATOR_SIZE) * mWidth),(int)(mYIndicator + (0.03 * mHeight)));
        mReadingLabel.layout(0,(int)(mHeight*0.940),(int)mWidth,(int)mHeight);

        // Half of the sensor label height, so each label is centred on its line's row.
        int temp = (int)(mWidth*0.03);
        for(int c = 0; c < mSensorLabels.size(); c++){
            TextView thisLabel = mSensorLabels.get(c);
            // Label c is paired with mYDepths[c], so the label list and depth array are read with
            // the same index.
            thisLabel.layout((int)(SENSOR_LABEL_LEFT*mWidth), mYDepths[c] - temp, (int)((SENSOR_LABEL_LEFT + SENSOR_LABEL_WIDTH) * mWidth),mYDepths[c] + temp);
            // Text size is set here because it depends on the laid-out width. For example, a 1080
            // px width and a quotient of 30 give 36 px text.
            thisLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)mWidth / SMALL_FONT_Q);
        }

        mTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)mWidth / LARGE_FONT_Q);
        mSumLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)mWidth / SMALL_FONT_Q);
        mFullLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)mWidth / SMALL_FONT_Q);
        mStressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)mWidth / SMALL_FONT_Q);
        mRefillLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)mWidth / SMALL_FONT_Q);
        mMeasurementLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)mWidth / SMALL_FONT_Q);
        mSumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)mWidth / SMALL_FONT_Q);
        mFullText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)mWidth / MED_FONT_Q);
        mRefillText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)mWidth / MED_FONT_Q);
        mReadingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)mWidth / SMALL_FONT_Q);

        // Small and normal screen size classes use the smaller font for the sum value; larger
        // classes use the medium one.
        if(((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
                ||  ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)){
            mSumValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)mWidth / SMALL_FONT_Q);
        }else {
            mSumValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)mWidth / MED_FONT_Q);
        }

            // Zero-length animations with fillAfter keep their rotated end state, so these labels
            // are drawn rotated at once. View animations change only drawing, so the layout bounds
            // above stay unrotated.
            mFullText.startAnimation(mRotate);
            mRefillText.startAnimation(mRotate);
            mMeasurementLabel.startAnimation(mMeasurementRotate);
        
    }

    /**
     * A ViewGroup draws itself before its children, so everything painted here lies beneath the
     * labels. It paints the sensor lines, a translucent backdrop, the gradient bar, its outline
     * and the filled, outlined triangle, resetting the single Paint between stages.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(isInEditMode()) return;
        System.out.println( "onDraw got called");

        Canvas dc = canvas;

        // Set line color
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        p.setColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));

        // Draw sensor lines
        p.setStrokeWidth((float)(mWidth / SENSOR_LINE_Q));

        // In right-to-left layouts the lines start from the mirrored left edge and run to the
        // mirrored PROBE_RIGHT.
        float xStart;
        if(RenraRenApplication.usesRightToLeftLayout()){
            xStart = (float)(mWidth * (1 - PROBE_LEFT));
        }
        else{
            xStart = (float)(mWidth * PROBE_LEFT);
        }
        // Draws one line per computed depth row.
        for(int c = 0; c < mYDepths.length; c++){
            dc.drawLine(xStart,  mYDepths[c], (float)(mWidth * PROBE_RIGHT),mYDepths[c], p);
        }

        // Draw background rect for water indicator
        p.reset();
        p.setStyle(Paint.Style.FILL);
        // White at alpha 51 (255 * 0.20), a faint panel behind the sum header, bar and indicator.
        p.setColor(Color.argb((int)(255 * 0.20),255,255,255));

        // The panel spans 0.24H to 0.91H vertically and 0.30W horizontally.
        RectF r1 = new RectF(
                (float)(mWidth * GRADIENT_VIEW_LEFT),
                (float)(GRADIENT_VIEW_TOP * mHeight),
                (float)((GRADIENT_VIEW_LEFT + GRADIENT_VIEW_WIDTH) * mWidth),
                (float)(0.91 * mHeight));
        dc.drawRect(r1,p);

        // Draw gradient rect
        p.reset();
        p.setStyle(Paint.Style.FILL);
        float left = (float)(mWidth * GRADIENT_BAR_LEFT);
        float top = (float)(mHeight * GRADIENT_BAR_TOP);
        float right = (float)(mWidth * (GRADIENT_BAR_LEFT + GRADIENT_BAR_WIDTH));
        // The bar ends at 0.88H, 0.03H below the deepest sensor line.
        float bottom = (float)(mHeight * (Y_MAX + 0.03));

        RectF borderRect = new RectF(left, top, right, bottom);

        // The gradient runs top to bottom: solid blue for the first 10%, green at the middle,
        // solid red for the last 10%. assignYIndicator puts full at the 10% mark and refill at the
        // 90% mark.
        float[] gradPositions = {0.0f, 0.100f, 0.500f, 0.900f, 1.0f};
        int[] gradColors = {Color.BLUE, Color.BLUE, Color.GREEN, Color.RED, Color.RED};

        LinearGradient b = new LinearGradient(
                left,
                top,
                left,
                bottom,
                gradColors,
                gradPositions,
                Shader.TileMode.MIRROR);

        p.setShader(b);
        dc.drawRect(borderRect,p);
        // Clears the shader so the outline below is drawn in a plain color.
        p.reset();

        // Draw outline rect
        p.setStyle(Paint.Style.STROKE);
        p.setColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        p.setStrokeWidth((float)(mWidth  / (THIN_STROKE_Q * 1.3)));
        dc.drawRect(borderRect,p);
        p.reset();

        // Draw water indicator
        p.setStyle(Paint.Style.FILL);
        p.setColor(thisUnit.soilProbe.getProbeColor());

        // Triangle tip sits 0.01W inside the bar's left edge at the indicator row; the base is
        // 0.04W to the left and 0.04W tall. With W=1000 in left-to-right layouts, the tip is at
        // x=880 and the base at x=840, 20 px above and below the row.
        Point a = new Point((int)(((GRADIENT_BAR_LEFT + 0.01) * mWidth)), mYIndicator);
        Point b1 = new Point ((int) ((GRADIENT_BAR_LEFT - INDICATOR_SIZE +0.01) * mWidth), (int) (mYIndicator - (mWidth * INDICATOR_SIZE * 0.5)));
        Point c1 = new Point ((int) ((GRADIENT_BAR_LEFT - INDICATOR_SIZE + 0.01) * mWidth), (int) (mYIndicator + (mWidth * INDICATOR_SIZE * 0.5)));

        Path p2 = new Path();
        p2.setFillType(Path.FillType.EVEN_ODD);
        p2.moveTo(a.x,a.y);
        p2.lineTo(b1.x,b1.y);
        p2.lineTo(c1.x,c1.y);
        p2.lineTo(a.x,a.y);
        p2.close();
        dc.drawPath(p2,p);

        // The same path is stroked after filling so the triangle gets a dark edge.
        p.reset();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        p.setStrokeWidth((float)(mWidth / THIN_STROKE_Q));
        dc.drawPath(p2,p);

        super.onDraw(canvas);
    }

    /**
     * Builds every child view from thisUnit and sensorType and must run before the first measure
     * pass. removeAllViews lets repeated calls rebuild from current data, and views added later
     * draw on top of earlier ones.
     */
    public void initLayout(Context c){
        mContext = c;
        removeAllViews();

        LARGE_FONT_Q = mContext.getResources().getDimension(R.dimen.large_font_q);
        MED_FONT_Q = mContext.getResources().getDimension(R.dimen.med_font_q);
        SMALL_FONT_Q = mContext.getResources().getDimension(R.dimen.small_font_q);

        // Title Label
        mTitleLabel = new TextView(c);
        mTitleLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        mTitleLabel.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mTitleLabel.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        mTitleLabel.setText(thisUnit.alias);
        addView(mTitleLabel);

        // Sum Label
        mSumLabel = new TextView(c);
        mSumLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        mSumLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mSumLabel.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // A displayType of 1 shows the value as an average; any other value labels it a sum.
        if(thisUnit.soilProbe.displayType == 1) {
            mSumLabel.setText(mContext.getString(R.string.average_title) + ": " +
                    String.format("%.3f", thisUnit.soilProbe.getSumValueForDisplay()));
        }else{
        mSumLabel.setText(mContext.getString(R.string.sum_title) + ": " +
                String.format("%.3f", thisUnit.soilProbe.getSumValueForDisplay()));
        }
        addView(mSumLabel);

        // Full Label
        mFullLabel = new TextView(c);
        mFullLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        mFullLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mFullLabel.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        mFullLabel.setText(mContext.getString(R.string.full_label) + ": "+
                String.format("%.1f",thisUnit.soilProbe.full));
        addView(mFullLabel);

        // Stress and Refill Labels
        mStressLabel = new TextView(c);
        mStressLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        mStressLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mStressLabel.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        addView(mStressLabel);
        mRefillLabel = new TextView(c);
        mRefillLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        mRefillLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mRefillLabel.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        addView(mRefillLabel);

        // Stress of -1 means no stress value; show refill in the stress slot instead
        if(thisUnit.soilProbe.stress != -1){
            mStressLabel.setText(mContext.getString(R.string.stress_label) + ": "+
                    String.format("%.1f",thisUnit.soilProbe.stress));
            mRefillLabel.setText(mContext.getString(R.string.refill_label) + ": " +
                    String.format("%.1f",thisUnit.soilProbe.refill));
        }else{
            mStressLabel.setText(mContext.getString(R.string.refill_label) + ": "+
                    String.format("%.1f",thisUnit.soilProbe.refill));
            // INVISIBLE hides the label but keeps its place in the layout.
            mRefillLabel.setVisibility(INVISIBLE);
        }

        // Probe color indicator and sum header
        mIndicatorLabel = new TextView(c);
        // An empty label whose background color serves as the probe's color swatch.
        mIndicatorLabel.setText("");
        mIndicatorLabel.setBackgroundColor(thisUnit.soilProbe.getProbeColor());
        addView(mIndicatorLabel);
        mSumText = new TextView(c);
        mSumText.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        mSumText.setGravity(Gravity.CENTER);

        if(thisUnit.soilProbe.displayType == 1) {
            mSumText.setText(mContext.getString(R.string.current_average_title));
        }else{
            mSumText.setText(mContext.getString(R.string.current_sum_title));
        }
        // The header may wrap to two lines within its fixed box.
        mSumText.setMaxLines(2);
        mSumText.setPadding(5,0,5,0);
        addView(mSumText);

        // The gradient bar words are upper-cased from the full and refill strings, and blanked for
        // the language codes listed below.
        String lang = Locale.getDefault().getLanguage();
        String fulltext = mContext.getString(R.string.full_label).toUpperCase();
        String refilltext = mContext.getString(R.string.refill_label).toUpperCase();
        Log.d("Language Code", lang);

        mFullText = new TextView(c);
        mFullText.setTextColor(Color.WHITE);
        // Gradient bar labels are left empty for these languages
        if(lang.equals("ru") || lang.equals("fr") || lang.equals("tr")
                || lang.equals("pt") || lang.equals("hu") || lang.equals("ro")) {
            refilltext = "";
            fulltext = "";
        }
            mFullText.setText(fulltext);

        mFullText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mFullText.setPadding(15,0,0,0);
        addView(mFullText);
        mRefillText = new TextView(c);
        mRefillText.setTextColor(Color.WHITE);
        mRefillText.setText(refilltext);
        mRefillText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mRefillText.setPadding(0,0,15,0);
        addView(mRefillText);

        mSumValue = new TextView(c);
        mSumValue.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        mSumValue.setText(String.format("%.3f",thisUnit.soilProbe.getSumValueForDisplay()));
        mSumValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mSumValue.setPadding(0,0,5,0);
        addView(mSumValue);

        // RELATIVE_TO_SELF with 0,0 pivots on the label's top-left corner, which the layout bounds
        // in onLayout account for.
        mMeasurementRotate = new RotateAnimation(0,-90,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
        mMeasurementRotate.setInterpolator(new LinearInterpolator());
        mMeasurementRotate.setDuration(0);
        mMeasurementRotate.setFillAfter(true);

        // Rotate animation for the gradient bar labels
        mRotate = new RotateAnimation(0,90,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
        mRotate.setInterpolator(new LinearInterpolator());
        mRotate.setDuration(0);
        mRotate.setFillAfter(true);

        /////////////////////////////////
        // Vertical measurement label
        ///////////////////////////////
        mMeasurementLabel = new TextView(c);
        mMeasurementLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        mMeasurementLabel.setGravity(Gravity.CENTER );
        // Placeholder text; assignSensorLabels replaces it with sensorType's string at the end of
        // initLayout.
        mMeasurementLabel.setText(mContext.getString(R.string.volumetric_water_title) + " (%)");
        addView(mMeasurementLabel);

        /////////////////////////////////
        // Last record label
        /////////////////////////////////
        DateFormat dateF = DateFormat.getDateInstance(DateFormat.SHORT);
        dateF.setTimeZone(thisUnit.timezone);
        DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        dateFormat.setTimeZone(thisUnit.timezone);

        mReadingLabel = new TextView(c);
        mReadingLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        mReadingLabel.setGravity(Gravity.CENTER);
        String lastReadingText = "";
        // With no last reading, the label shows only its title and colon.
        if(thisUnit.soilProbe.SMLastReading != null){
            lastReadingText = (dateFormat.format(thisUnit.soilProbe.SMLastReading)) + " - " + dateF.format(thisUnit.soilProbe.SMLastReading);
        }
        mReadingLabel.setText(mContext.getString(R.string.last_reading_title) + ": " + lastReadingText);
        addView(mReadingLabel);

        // Creates one label per sensor, with s1, s2 and so on as initial text, before
        // assignSensorLabels fills in depths and readings.
        mSensorLabels = new ArrayList<>(thisUnit.soilProbe.numSensors);
        for(int c1 = 0; c1 < thisUnit.soilProbe.numSensors; c1++){
            TextView thisLabel = new TextView(c);
            thisLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
            thisLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            thisLabel.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            thisLabel.setText("s" + (c1 + 1));
            addView(thisLabel);
            mSensorLabels.add(thisLabel);
        }
        assignSensorLabels();
    }

    /**
     * Maps each depth linearly from Y_0 (depth zero) to Y_MAX (deepest depth). For example, with
     * H=1000 and depths {4, 8, 16}, y runs from 200 to 850 and the rows are 362, 525 and 850.
     * Without depth values, sensors use depths 1 to n, so they are evenly spaced. If every depth
     * is zero, 0/0 is NaN and the int cast yields row 0.
     */
    public void assignYDepths(){
        double depths[] = thisUnit.soilProbe.smDepths;
        if(!thisUnit.soilProbe.hasDepthValues){
            depths = new double[thisUnit.soilProbe.numSensors];
            for(int c = 0; c < thisUnit.soilProbe.numSensors; c++){
                depths[c] = (double)(c + 1);
            }
        }
        double y_0 = Y_0 * mHeight;
        double yMax = Y_MAX * mHeight;
        mYDepths = new int[depths.length];

        double maxDepth = 0;
        for(int c2 = 0; c2 < depths.length; c2++){
            if(depths[c2] > maxDepth) maxDepth = depths[c2];
        }

        int c1 = 0;
        for(double d : depths){
            mYDepths[c1++] = (int)(y_0 + (d / maxDepth ) * (yMax - y_0));
        }
    }

    /**
     * Each label reads as the optional depth, a prefix, the one-based sensor number, " = ", then
     * the reading chosen by sensorType. For example, an imperial depth of 12 on a plain probe
     * gives 12" s3 = followed by the reading.
     */
    public void assignSensorLabels()
    {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The stored depths are treated as inches and converted to centimetres when the metric
        // preference is on; it defaults to false.
        boolean bUseMetric = sharedPrefs.getBoolean("usesMetricUnits",false);

        //Assign appropriate text strings to SensorLabels to display depths
        int c1 = 0;
        String adString, preString;

        // The two 200SS probe types label sensors WM1, WM2 and so on; others use s1, s2.
        if(thisUnit.soilProbe.smType == RenraRenApplication.soilProbeType.SOIL_PROBE_WATERMARK_200SS ||
           thisUnit.soilProbe.smType == RenraRenApplication.soilProbeType.SOIL_PROBE_WATERMARK_200SSVA ) {
            preString = "WM";
        }
        else{
            preString = "s";
        }
        mMeasurementLabel.setText(sensorType.toString(mContext));
        String temp = "";

        for(TextView thisLabel : mSensorLabels){
            // A depth of exactly 0.0 omits the depth text entirely.
            if (thisUnit.soilProbe.smDepths[c1] != 0.0) {
                if (bUseMetric) {
                    double metricVal = RenraRenApplication.convertValue(thisUnit.soilProbe.smDepths[c1],
                            RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH,
                            RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
                    // One decimal place with digit grouping, so 1234.56 prints as 1,234.6.
                    DecimalFormat oneDForm = new DecimalFormat("#,##0.0");
                    adString = oneDForm.format(metricVal) + RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER.toString(mContext) + " ";
                } else {
                    // The cast truncates, so 7.9 inches shows as 7".
                    adString = String.valueOf((int) thisUnit.soilProbe.smDepths[c1]) + "\" ";
                }
            } else {
                adString = "";
            }
            // Unlisted measurement types fall back to the soil moisture reading.
            switch(sensorType) {
                case SOIL_PROBE_MEASUREMENT_SWT:
                    temp = thisUnit.soilProbe.getSMDisplayString(mContext,c1);
                    break;
                case SOIL_PROBE_MEASUREMENT_VIC:
                    temp = thisUnit.soilProbe.getSalDisplayString(mContext,c1);
                    break;
                case SOIL_PROBE_MEASUREMENT_TEMP:
                    temp = thisUnit.soilProbe.getTempDisplayString(mContext,c1);
                    break;
                case SOIL_PROBE_MEASUREMENT_SEC:
                    temp = thisUnit.soilProbe.getSecDisplayString(mContext, c1);
                    break;
                case SOIL_PROBE_MEASUREMENT_DP:
                    temp = thisUnit.soilProbe.getDpDisplayString(mContext,c1);
                    break;
                default:
                    temp = thisUnit.soilProbe.getSMDisplayString(mContext,c1);
                    break;
            }
            thisLabel.setText(adString + preString + (c1 + 1) + " = " + temp);
            c1++;
        }
    }

    /**
     * Interpolates the current value between full, at 10% of the bar (0.35H + 0.053H), and refill,
     * at 90% (0.35H + 0.477H). For example, with H=1000, full=20, refill=10 and value 15, the rows
     * are 403 and 827, giving y = 403 + 0.5 * 424 = 615.
     */
    public void assignYIndicator(){
        double full = thisUnit.soilProbe.full;
        double refill = thisUnit.soilProbe.refill;
        double val = thisUnit.soilProbe.getSumValueForDisplay();
        // Full and refill sit at 10% and 90% of the gradient bar height
        double yFull = GRADIENT_BAR_TOP*mHeight + 0.053000000000000005*mHeight;
        double yRefill = GRADIENT_BAR_TOP*mHeight + mHeight*0.47700000000000004;
        double y = yFull - (full - val)/(full - refill) * (yFull - yRefill);
        // NaN arises when full equals refill and the value equals both (0/0); it is pinned to the
        // bar's top.
        if(Double.isNaN(y)){
            y = mHeight * GRADIENT_BAR_TOP;
        }
        // Clamps to the bar, from 0.35H to 0.88H. Values wetter than full rise toward the top, and
        // an infinite result from equal full and refill lands at one end.
        mYIndicator = (int)Math.min(Math.max(y,mHeight*GRADIENT_BAR_TOP),mHeight*0.88);
    }

    /**
     * Sets the background of the given view, not this one.
     */
    public void mySetBackgroundDrawable(View v, Drawable d){
        v.setBackground(d);
    }

    /**
     * Only stores the unit. initLayout and a new layout pass are needed before the display
     * reflects it.
     */
    public void setUnit(SerialUnit unit){
        this.thisUnit = unit;
    }
}
