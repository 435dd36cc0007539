/*
 * Shows the temperature readings of one grain bin, held in a SerialUnit, in a FrameLayout that has
 * two modes. The table mode has a strip with arrow buttons that scrolls a grid of colored sensor
 * labels, with one column per cable after a leading column of sensor numbers. The gradient mode
 * draws each cable as a vertical color gradient, and touching a sensor cell shows its reading in a
 * top panel. setUnit must run before initLayout, which builds every child view; onMeasure and
 * onLayout then size and place the children as fixed fractions of the view and call
 * updateBottomLayout to fit the grid. The touch handlers, arrow buttons and update methods all
 * read and change the same selection fields.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class GrainBinView extends FrameLayout {

    /**
     * Padding in pixels around the label grid; updateBottomLayout subtracts it twice from the
     * available width when counting columns and adds it twice when sizing the grid.
     */
    public static final int LABEL_LAYOUT_MARGIN = 3;

    /**
     * Shows the time and date of the bin's last reading across the full width near the bottom of
     * the view.
     */
    public TextView mReadingLabel;

    /**
     * Panel with the title, cable, sensor and value of the selected sensor; it is visible only in
     * gradient mode.
     */
    public LinearLayout mTopLayout;
    /**
     * Strip with the arrow buttons and cable button, visible only in table mode.
     */
    public LinearLayout mSelectionLayout;
    /**
     * Holds mLabelLayout, the table-mode grid of colored sensor labels.
     */
    public LinearLayout mBottomLayout;
    /**
     * One gradient column per cable, shown only in gradient mode.
     */
    public LinearLayout mGradLayout;

    private ResizingTextView mTitleLabel;
    private ResizingTextView mCableLabel;
    private ResizingTextView mSensorLabel;
    private TextView mValueLabel;
    private Button mCableButton;
    private ImageButton mPlusButton;
    private ImageButton mMinusButton;
    /**
     * Row of column layouts, each a vertical stack of TextViews; column 0 holds sensor numbers and
     * the others hold cables.
     */
    public LinearLayout mLabelLayout;
    /**
     * The same column layouts in order; updateBottomLayout trims this list to numColumns entries,
     * but the trimmed views stay children of mLabelLayout.
     */
    private ArrayList<LinearLayout> mSensorLabels = new ArrayList<>();

    /**
     * Source of all readings; currBinReadings maps "cable" + number to a Hashtable holding
     * "values" (String[]) and "colors" (int[]), indexed by sensor position starting at 0.
     */
    public SerialUnit thisUnit;
    /**
     * Both this field and selectedOrderedCable are positions in thisUnit.grainBin.orderedCables,
     * not cable numbers.
     */
    private int firstOrderedCable = 0; // index of the first cable to be diplayed
    private int selectedOrderedCable = 0; // index of the selected cable
    /**
     * 1-based; getGradientLayout compares it with the column position i + 1, while updateTopLayout
     * uses it as a cable number in the "cable" + number lookup.
     */
    private int selectedCable = 1;
    private int selectedSensor = 1;

    private Context mContext;

    /**
     * Sensor cell that currently carries the outline in gradient mode; the touch handler resets
     * its background to defaultBackgroundColor before outlining a new cell.
     */
    private View selectedView;

    public boolean gradientView = false;
    public boolean canTouchGradientView = true;

    /**
     * Background to restore on the previously selected cell: opaque white 0xFFFFFFFF for a
     * non-numeric value, or 0xFFFFFF (alpha zero) for a numeric one so the column gradient shows
     * through.
     */
    private int defaultBackgroundColor;

    // layout var
    public static final double TOP_LAYOUT_WIDTH = 0.75;
    /**
     * Each *_WIDTH and *_HEIGHT fraction is multiplied by the measured width or height; for a view
     * 1000 px tall, the top panel is 200 px tall.
     */
    public static final double TOP_LAYOUT_HEIGHT = 0.2;

    /**
     * The selection strip spans the full width and the top quarter of the height.
     */
    public static final double SELECTION_LAYOUT_WIDTH = 1;
    public static final double SELECTION_LAYOUT_HEIGHT = 0.25;
    public static final double SELECTION_LAYOUT_TOP_MARGIN = 0.;

    /**
     * The bottom layout is 88% of the width, starts 20% down and is 70% tall, so it ends at 90% of
     * the height.
     */
    public static final double BOTTOM_LAYOUT_WIDTH = 0.88;
    public static final double BOTTOM_LAYOUT_HEIGHT = 0.7;
    public static final double BOTTOM_LAYOUT_TOP_MARGIN = 0.2;

    /**
     * The gradient area starts 25% down and is 65% tall, also ending at 90%; onLayout uses its top
     * margin to center the top panel in the band above it.
     */
    public static final double GRAD_LAYOUT_WIDTH = 0.85;
    public static final double GRAD_LAYOUT_HEIGHT = 0.65;
    public static final double GRAD_LAYOUT_TOP_MARGIN = 0.25;

    /**
     * For a view 1000 px tall the reading label spans from 892 px to 967 px: its bottom sits 3.3%
     * above the view's bottom and it is 7.5% of the height tall.
     */
    public static final double READING_LABEL_HEIGHT = 0.75 / 10;
    public static final double READING_LABEL_BOTTOM_MARGIN = 0.033;

    /**
     * Pixel width of one grid column, read from dimension resources when the view is created;
     * together with mWidth it sets how many columns fit.
     */
    public final int SENSOR_LABEL_WIDTH = (int) getResources().getDimension(R.dimen.sensor_label_width);
    ;
    public final int SENSOR_LABEL_HEIGHT = (int) getResources().getDimension(R.dimen.sensor_label_height);
    ;

    /**
     * Number of grid columns shown, counting the sensor-number column; updateBottomLayout sets it
     * and updateSelectedOrderedCable reads it.
     */
    private int numColumns;

    /**
     * Set in onMeasure from the measure specs and used by onLayout and updateBottomLayout; it is 0
     * before the first measure.
     */
    private double mWidth;
    private double mHeight;


    /**
     * Each constructor only stores the context and enables drawing; no child views exist until
     * initLayout runs.
     */
    public GrainBinView(Context context) {
        super(context);
        mContext = context;
        setWillNotDraw(false);
    }

    public GrainBinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWillNotDraw(false);
    }

    public GrainBinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setWillNotDraw(false);
    }

    /**
     * In edit mode (layout preview) it defers to FrameLayout. Otherwise it takes the spec sizes
     * whatever the spec mode and gives each child an EXACTLY spec at its fixed fraction.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The child fields are null until initLayout runs; the NullPointerException catch then
        // lets the view report its size with no children measured.
        try {
            mTopLayout.measure(
                    MeasureSpec.makeMeasureSpec((int) (mWidth * TOP_LAYOUT_WIDTH), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (mHeight * TOP_LAYOUT_HEIGHT), MeasureSpec.EXACTLY));

            mSelectionLayout.measure(
                    MeasureSpec.makeMeasureSpec((int) (mWidth * SELECTION_LAYOUT_WIDTH), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (mHeight * SELECTION_LAYOUT_HEIGHT), MeasureSpec.EXACTLY));

            mBottomLayout.measure(
                    MeasureSpec.makeMeasureSpec((int) (mWidth * BOTTOM_LAYOUT_WIDTH), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (mHeight * BOTTOM_LAYOUT_HEIGHT), MeasureSpec.EXACTLY));

            mGradLayout.measure(
                    MeasureSpec.makeMeasureSpec((int) (mWidth * GRAD_LAYOUT_WIDTH), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (mHeight * GRAD_LAYOUT_HEIGHT), MeasureSpec.EXACTLY));

            mReadingLabel.measure(
                    MeasureSpec.makeMeasureSpec((int) mWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (mHeight * READING_LABEL_HEIGHT), MeasureSpec.EXACTLY));
        } catch (NullPointerException ignored) {
        }

        // Reports the full spec sizes, so the view takes all the space offered even under an
        // AT_MOST spec.
        setMeasuredDimension((int) mWidth, (int) mHeight);
    }


    /**
     * Centers each child horizontally between (0.5 - fraction/2) and (0.5 + fraction/2) of the
     * width. Outside edit mode the child fields are used directly, so initLayout must have run
     * before the first layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isInEditMode()) {
            return;
        }

        // Centers the top panel in the band above the gradient: (0.25 - 0.2) / 2 = 0.025, so the
        // panel spans 2.5% to 22.5% of the height.
        mTopLayout.layout(
                (int) ((0.5 - TOP_LAYOUT_WIDTH / 2) * mWidth),
                (int) (mHeight * ((GRAD_LAYOUT_TOP_MARGIN - TOP_LAYOUT_HEIGHT) / 2)),
                (int) ((0.5 + TOP_LAYOUT_WIDTH / 2) * mWidth),
                (int) (mHeight * ((GRAD_LAYOUT_TOP_MARGIN - TOP_LAYOUT_HEIGHT) / 2 + TOP_LAYOUT_HEIGHT)));


        mSelectionLayout.layout(
                (int) ((0.5 - SELECTION_LAYOUT_WIDTH / 2) * mWidth),
                (int) (mHeight * SELECTION_LAYOUT_TOP_MARGIN),
                (int) ((0.5 + SELECTION_LAYOUT_WIDTH / 2) * mWidth),
                (int) (mHeight * (SELECTION_LAYOUT_TOP_MARGIN + SELECTION_LAYOUT_HEIGHT)));

        mBottomLayout.layout(
                (int) ((0.5 - BOTTOM_LAYOUT_WIDTH / 2) * mWidth),
                (int) (mHeight * BOTTOM_LAYOUT_TOP_MARGIN),
                (int) ((0.5 + BOTTOM_LAYOUT_WIDTH / 2) * mWidth),
                (int) (mHeight * (BOTTOM_LAYOUT_TOP_MARGIN + BOTTOM_LAYOUT_HEIGHT)));

        mGradLayout.layout(
                (int) ((0.5 - GRAD_LAYOUT_WIDTH / 2) * mWidth),
                (int) (mHeight * GRAD_LAYOUT_TOP_MARGIN),
                (int) ((0.5 + GRAD_LAYOUT_WIDTH / 2) * mWidth),
                (int) (mHeight * (GRAD_LAYOUT_TOP_MARGIN + GRAD_LAYOUT_HEIGHT)));

        mReadingLabel.layout(
                0,
                (int) (mHeight * (1.0 - READING_LABEL_BOTTOM_MARGIN - READING_LABEL_HEIGHT)),
                (int) mWidth,
                (int) (mHeight * (1.0 - READING_LABEL_BOTTOM_MARGIN)));

        // Runs after the children are placed because it lays mLabelLayout out again inside
        // mBottomLayout, replacing the bounds the LinearLayout just gave it.
        updateBottomLayout();
    }

    /* onDraw */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    /**
     * Removes all views first, so calling it again rebuilds the view from the current readings.
     * The build order matters: mBottomLayout must exist before initializeSensorLabels adds the
     * grid to it.
     */
    public void initLayout(Context context) {

        mContext = context;

        // remove all subviews
        this.removeAllViews();

        // first check if need to update currentCable
        selectedCable = 1;
        // Picks the starting cable: 1 if "cable1" has a reading; otherwise the number after
        // "cable" in the first key of currBinReadings. For example, "cable7" splits into ["", "7"]
        // and gives 7. "First" is whatever order the Hashtable's keySet yields.
        if (thisUnit.grainBin.currBinReadings.get("cable" + selectedCable) == null) {
            if (thisUnit.grainBin.currBinReadings != null && thisUnit.grainBin.currBinReadings.size() > 0) {
                String[] components = ((String) thisUnit.grainBin.currBinReadings.keySet().toArray()[0]).split("cable");
                if (components.length > 1 && components[1] != null) {
                    try {
                        // If the suffix is not an integer, selectedCable keeps the value 1 set
                        // above.
                        selectedCable = Integer.valueOf(components[1]);
                    } catch (NumberFormatException ignored) {
                        // do nothing, keep current cable
                    }
                } else {
                    selectedCable = 1;
                }
            } else {
                selectedCable = 1;
            }
        }

        // Resets both the scroll position and the selection to the first ordered cable.
        firstOrderedCable = selectedOrderedCable = 0;

        mTopLayout = getTopLayout();
        // 0x80FFFFFF is white at about half opacity.
        mTopLayout.setBackgroundColor(0x80FFFFFF);
        // selectedSensor keeps its value from earlier calls; it starts at 1.
        updateTopLayout(selectedCable, selectedSensor);
        this.addView(mTopLayout);

        mSelectionLayout = getSelectionLayout();
        this.addView(mSelectionLayout);

        mBottomLayout = new LinearLayout(context);
        mBottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mBottomLayout.setLayoutParams(lp);
        mBottomLayout.setGravity(Gravity.CENTER);
        initializeSensorLabels(); // initialize cable labels
        this.addView(mBottomLayout);

        mGradLayout = getGradientLayout();
        this.addView(mGradLayout);

        // Both formatters use the unit's time zone, so the reading time is shown in that zone and
        // not the device's.
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
        dateFormatter.setTimeZone(thisUnit.timezone);

        DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormatter.setTimeZone(thisUnit.timezone);

        mReadingLabel = new TextView(context);
        mReadingLabel.setSingleLine(true);
        mReadingLabel.setTextColor(0xFFFFFFFF);
        mReadingLabel.setGravity(Gravity.CENTER);
        if (thisUnit.grainBin.binLastReading != null) {
            String readingLabelText = this.mContext.getResources().getString(R.string.reading) + ": " + timeFormatter.format(thisUnit.grainBin.binLastReading) + " - " + dateFormatter.format(thisUnit.grainBin.binLastReading);
            mReadingLabel.setText(readingLabelText);
        }
        mReadingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.grain_bin_label_font));
        this.addView(mReadingLabel);

        // A zero-length alpha animation from 1 to 1 with fillAfter keeps the gradient fully
        // opaque; the 0-to-0 animation without fillAfter ends at once. Unlike showGradientView and
        // hideGradientView, this leaves mReadingLabel visible in both modes.
        if (gradientView) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 1.0f);
            anim.setDuration(0); //Make animation instant
            anim.setFillAfter(true); //Tell it to persist after the animation ends
            mGradLayout.startAnimation(anim);

            mSelectionLayout.setVisibility(View.INVISIBLE);
            mBottomLayout.setVisibility(View.INVISIBLE);
            mTopLayout.setVisibility(View.VISIBLE);
            mGradLayout.setVisibility(View.VISIBLE);
        } else {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 0.0f);
            anim.setDuration(0); //Make animation instant
            anim.setFillAfter(false);
            mGradLayout.startAnimation(anim);

            mSelectionLayout.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
            mTopLayout.setVisibility(View.INVISIBLE);
            mGradLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Splits the panel into two equal halves (weightSum 2). The left half has three equal rows for
     * title, cable and sensor; the right half has a large value label. The texts set here are only
     * initial values, which updateTopLayout replaces.
     */
    public LinearLayout getTopLayout() {

        LinearLayout topView = new LinearLayout(mContext);
        topView.setOrientation(LinearLayout.HORIZONTAL);
        topView.setWeightSum(2);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        topView.setLayoutParams(lp);

        LinearLayout topLeftView = new LinearLayout(mContext);
        topLeftView.setOrientation(LinearLayout.VERTICAL);
        topLeftView.setWeightSum(3);
        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        topLeftView.setLayoutParams(lp);

        mTitleLabel = new ResizingTextView(mContext);
        mTitleLabel.setSingleLine(true);
        // This params object is reused for all three rows, giving each a height of 0 and weight 1
        // so they share the column equally.
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        mTitleLabel.setLayoutParams(lp);
        mTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.temp_label_font));
        mTitleLabel.setTypeface(mTitleLabel.getTypeface(), Typeface.BOLD);
        mTitleLabel.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mTitleLabel.setText(mContext.getString(R.string.temperature_short));
        mTitleLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        topLeftView.addView(mTitleLabel);

        mCableLabel = new ResizingTextView(mContext);
        mCableLabel.setSingleLine(true);
        mCableLabel.setLayoutParams(lp);
        mCableLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.temp_label_font));
        mCableLabel.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mCableLabel.setText(mContext.getString(R.string.cable));
        mCableLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        topLeftView.addView(mCableLabel);

        mSensorLabel = new ResizingTextView(mContext);
        mSensorLabel.setSingleLine(true);
        mSensorLabel.setLayoutParams(lp);
        mSensorLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.temp_label_font));
        mSensorLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mSensorLabel.setText(mContext.getString(R.string.sensor_title));
        mSensorLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        topLeftView.addView(mSensorLabel);

        topView.addView(topLeftView);

        LinearLayout topRightView = new LinearLayout(mContext);
        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        topRightView.setLayoutParams(lp);

        mValueLabel = new TextView(mContext);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(10, 10, 10, 10);
        mValueLabel.setLayoutParams(lp);
        mValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xlarge_font));
        mValueLabel.setTypeface(mValueLabel.getTypeface(), Typeface.BOLD);
        mValueLabel.setGravity(Gravity.CENTER);
        mValueLabel.setText("0");
        mValueLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        topRightView.addView(mValueLabel);

        topView.addView(topRightView);

        return topView;
    }

    /**
     * Builds a row of left arrow, cable button and right arrow, with a hint label below it. The
     * arrows change the selected ordered cable and refresh the grid and the cable button.
     */
    public LinearLayout getSelectionLayout() {

        LinearLayout selectionView = new LinearLayout(mContext);
        selectionView.setOrientation(LinearLayout.VERTICAL);
        selectionView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        selectionView.setLayoutParams(lp);

        // subviews
        LinearLayout selectionMainView = new LinearLayout(mContext);
        selectionMainView.setOrientation(LinearLayout.VERTICAL);
        selectionMainView.setGravity(Gravity.CENTER);
        selectionMainView.setLayoutParams(lp);

        LinearLayout bottomView = new LinearLayout(mContext);
        bottomView.setGravity(Gravity.CENTER);
        bottomView.setLayoutParams(lp);

        mMinusButton = new ImageButton(mContext);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Start and end margins are set as well, so the 30 px gap stays on the side toward the
        // cable button when the layout is mirrored.
        lp.setMargins(5, 5, 30, 5);
        lp.setMarginStart(5);
        lp.setMarginEnd(30);
        mMinusButton.setLayoutParams(lp);
        mMinusButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.arrow_left));
        mMinusButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        // In a left-to-right layout this arrow moves the selection to the previous ordered cable;
        // in right-to-left it moves to the next. updateBottomLayout must follow so the grid uses
        // the new firstOrderedCable, and updateCableButton then shows the new cable number.
        mMinusButton.setOnClickListener(v -> {
            updateSelectedOrderedCable(RenraRenApplication.usesRightToLeftLayout());
            updateBottomLayout();
            updateCableButton();
        });
        bottomView.addView(mMinusButton);

        mCableButton = new Button(mContext);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 5, 0, 5);
        mCableButton.setLayoutParams(lp);
        mCableButton.setText(mContext.getResources().getString(R.string.cable) + " 1");
        mCableButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.grain_bin_label_font));
        mCableButton.setTextColor(0xFFFFFFFF);
        mCableButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        mCableButton.setOnClickListener(v -> {
            int c = thisUnit.grainBin.orderedCables[selectedOrderedCable];
        });
        bottomView.addView(mCableButton);

        mPlusButton = new ImageButton(mContext);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(30, 5, 5, 5);
        lp.setMarginStart(30);
        lp.setMarginEnd(5);
        mPlusButton.setLayoutParams(lp);
        mPlusButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.arrow_right));
        mPlusButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
        mPlusButton.setOnClickListener(v -> {
            // Mirror of the other arrow: the next ordered cable in a left-to-right layout, the
            // previous one in right-to-left.
            updateSelectedOrderedCable(!RenraRenApplication.usesRightToLeftLayout());
            updateBottomLayout();
            updateCableButton();
        });
        bottomView.addView(mPlusButton);

        selectionMainView.addView(bottomView);

        TextView labelView = new TextView(mContext);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(15, 5, 15, 5);
        labelView.setLayoutParams(lp);
        labelView.setText(mContext.getString(R.string.select_cable_message));
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextColor(0xFFFFFFFF);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.grain_bin_label_font));

        selectionMainView.addView(labelView);

        selectionView.addView(selectionMainView);

        return selectionView;
    }

    /**
     * Builds one vertical column per cable, weighted equally. Direction is forced to LTR so
     * columns follow orderedCables in every locale. Each column holds numBinSensors equal cells,
     * added at index 0 so sensor 1 ends up at the bottom.
     */
    public LinearLayout getGradientLayout() {

        LinearLayout gradView = new LinearLayout(mContext);
        gradView.setOrientation(LinearLayout.HORIZONTAL);
        gradView.setWeightSum(thisUnit.grainBin.numCables);
        LinearLayout.LayoutParams lpMain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gradView.setLayoutParams(lpMain);
        gradView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        int[] orderedCables = thisUnit.grainBin.orderedCables;

        Hashtable currReading;
        int[] colors;
        String[] values;
        String value;
        int color;
        for (int i = 0; i < thisUnit.grainBin.numCables; i++) {
            int cNum = 0;
            LinearLayout cableView = new LinearLayout(mContext);
            cableView.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            cableView.setLayoutParams(lp);
            cableView.setWeightSum(thisUnit.grainBin.numBinSensors);
            // With an empty orderedCables, cNum stays 0 and "cable0" is looked up.
            if (orderedCables.length > 0) {
                cNum = orderedCables[i];
            }
            currReading = (Hashtable) thisUnit.grainBin.currBinReadings.get("cable" + cNum);
            if (currReading == null) {
                // A cable with no reading adds no column; weightSum stays numCables, so its share
                // of the width stays empty at the end of the row.
                continue;
            }
            values = (String[]) currReading.get("values");
            colors = (int[]) currReading.get("colors");
            // -1 is 0xFFFFFFFF in ARGB, opaque white; it carries the color of the last numeric
            // sensor below the current one.
            int lastValidColor = -1; // start with white
            for (int j = 0; j < thisUnit.grainBin.numBinSensors; j++) {
                value = values[j];
                color = colors[j];
                // add a white placeholder view
                View sensorView = new View(mContext);
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
                sensorView.setLayoutParams(lp);
                // The selected cell first gets the outline with a white fill; the numeric branch
                // below swaps it for the outline without fill.
                if (canTouchGradientView && selectedCable == i + 1 && selectedSensor == j + 1) {
                    sensorView.setBackgroundResource(R.drawable.black_background_outline_2dp_white_fill);
                    defaultBackgroundColor = 0xFFFFFFFF;
                    selectedView = sensorView;
                } else {
                    sensorView.setBackgroundColor(0xFFFFFFFF);
                }

                // A numeric value gives the cell a background with alpha zero so the gradient
                // shows through. A non-numeric or null value leaves the cell opaque white and
                // copies the color below it into colors[j]. That array is the one stored in
                // currBinReadings, so updateTopLayout and updateBottomLayout later read the filled
                // colors. For example, colors [A, X, B] with values ["70", "--", "72"] become [A,
                // A, B].
                boolean valueIsDouble = false;
                try {
                    Double.valueOf(value);
                    valueIsDouble = true;
                    if (canTouchGradientView && selectedCable == i + 1 && selectedSensor == j + 1) {
                        sensorView.setBackgroundResource(R.drawable.black_background_outline_2dp);
                        defaultBackgroundColor = 0xFFFFFF;
                        selectedView = sensorView;
                    } else {
                        sensorView.setBackgroundColor(0xFFFFFF);
                    }
                    lastValidColor = color;
                } catch (NumberFormatException ignored) {
                    colors[j] = lastValidColor;
                } catch (NullPointerException ignored) {
                    colors[j] = lastValidColor;
                }

                // assign touch handler
                if (canTouchGradientView) {
                    int finalI = i;
                    int finalCNum = cNum;
                    int finalJ = j;
                    boolean finalValueIsDouble = valueIsDouble;

                    // Acts on ACTION_DOWN and returns true for every event, so the cell consumes
                    // the whole gesture.
                    sensorView.setOnTouchListener((view, motionEvent) -> {

                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                            // It passes the cable number of this column and the 1-based sensor
                            // position, which updateTopLayout then looks up as "cable" + number.
                            updateTopLayout(finalCNum, finalJ + 1);

                            // set back old selection
                            if (selectedView != null) {
                                // Restores the old cell to the background it had before it was
                                // outlined, using defaultBackgroundColor.
                                selectedView.setBackgroundColor(defaultBackgroundColor);
                            }

                            // highlight new selection
                            if (finalValueIsDouble) {
                                view.setBackgroundResource(R.drawable.black_background_outline_2dp);
                                defaultBackgroundColor = 0xFFFFFF;
                            } else {
                                view.setBackgroundResource(R.drawable.black_background_outline_2dp_white_fill);
                                defaultBackgroundColor = 0xFFFFFFFF;
                            }
                            selectedView = view; // save for later
                        }
                        return true;
                    });
                }
                cableView.addView(sensorView, 0);
            }

            // replace remaining white (-1) entries with the next valid color, scanning from the end
            for (int j = colors.length - 1; j >= 0; j--) {
                color = colors[j];
                if (color == -1) {
                    colors[j] = lastValidColor;
                } else {
                    lastValidColor = color;
                }
            }

            // build the gradient
            int[] gradColors = new int[thisUnit.grainBin.numBinSensors];
            for (int j = 0; j < colors.length; j++) {
                color = colors[j];
                gradColors[thisUnit.grainBin.numBinSensors - j - 1] = color;
            }

            // build gradient drawable
            if (gradColors.length < 2) {
                cableView.setBackgroundColor(0xFFFFFFFF);
            } else {
                GradientDrawable gradDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradColors);
                mySetBackgroundDrawable(cableView, gradDrawable);
            }

            gradView.addView(cableView);
        }

        return gradView;
    }

    /**
     * Creates (numCables + 1) columns of (numBinSensors + 1) empty labels: the extra column holds
     * sensor numbers and the extra row holds cable headers. For example, 4 cables and 10 sensors
     * give 5 columns of 11 labels. updateBottomLayout fills in text and colors later.
     */
    public void initializeSensorLabels() {

        // add labels layout to bottom layout
        mLabelLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLabelLayout.setLayoutParams(lp);
        mLabelLayout.setPadding(LABEL_LAYOUT_MARGIN, LABEL_LAYOUT_MARGIN, LABEL_LAYOUT_MARGIN, LABEL_LAYOUT_MARGIN); // set to margin's width
        mLabelLayout.setBackgroundColor(0x80FFFFFF);
        // Forced to LTR so the sensor-number column stays on the left in right-to-left locales.
        mLabelLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        mSensorLabels = new ArrayList<>();
        for (int i = 0; i <= thisUnit.grainBin.numCables; i++) {
            LinearLayout layoutItem = new LinearLayout(mContext);
            layoutItem.setOrientation(LinearLayout.VERTICAL);
            lp = new LinearLayout.LayoutParams(SENSOR_LABEL_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutItem.setLayoutParams(lp);

            for (int j = 0; j <= thisUnit.grainBin.numBinSensors; j++) {

                TextView sensorLabel = new TextView(mContext);
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SENSOR_LABEL_HEIGHT);
                lp.setMargins(1, 1, 1, 1);
                sensorLabel.setLayoutParams(lp);
                layoutItem.addView(sensorLabel);
            }
            mSensorLabels.add(layoutItem);
            mLabelLayout.addView(layoutItem);
        }
        mBottomLayout.addView(mLabelLayout);
    }

    /**
     * Stores the new selection, then fills the top panel from the reading of "cable" + cableNumber
     * at 1-based sensorNumber. The background of the value label takes that sensor's color. The
     * metric preference "usesMetricUnits" defaults to false.
     */
    public void updateTopLayout(int cableNumber, int sensorNumber) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean displayMetric = prefs.getBoolean("usesMetricUnits", false);

        selectedCable = cableNumber;
        selectedSensor = sensorNumber;

        String value = null;
        Hashtable currReading = (Hashtable) thisUnit.grainBin.currBinReadings.get("cable" + cableNumber);
        DecimalFormat df = new DecimalFormat("#,##0");
        if (currReading != null) {
            String[] values = (String[]) currReading.get("values");
            int[] colors = (int[]) currReading.get("colors");
            // sensorNumber is 1-based, hence the index sensorNumber - 1; a sensorNumber of 0 or
            // less leaves value null and leads to the no-sensor state.
            if (sensorNumber > 0 && colors.length > 0 && values.length > 0) {
                int color = colors[sensorNumber - 1];
                mValueLabel.setBackgroundColor(color);
                value = values[sensorNumber - 1];
            }
        }

        // set labels--int
        mCableLabel.setText(mContext.getString(R.string.cable) + " " + df.format(cableNumber));

        // Only integer strings count as readings here: "71" parses, while "71.5" goes to the text
        // branch below and, matching none of the codes, shows as no sensor.
        boolean valueIsDouble = false;
        int valueInt = 0;
        if (value != null) {
            try {
                valueInt = Integer.valueOf(value);
                valueIsDouble = true;
            } catch (NumberFormatException ignore) {
            }
            if (!valueIsDouble) {
                // No valid data for sensor
                mSensorLabel.setText(mContext.getString(R.string.sensor_title) + " " + df.format(sensorNumber));
                mValueLabel.setBackgroundColor(0xFFFFFFFF);

                // A non-numeric value is compared with three short code strings from resources. A
                // match shows the long title with the code as the value; anything else shows the
                // no-sensor state. Every return in this branch skips the unit conversion.
                if (value.equals(mContext.getString(R.string.open_circuit_shortcut_title))) {
                    mTitleLabel.setText(mContext.getString(R.string.open_circuit_title));
                    mValueLabel.setText(value);
                } else if (value.equals(mContext.getString(R.string.short_circuit_shortcut_title))) {
                    mTitleLabel.setText(mContext.getString(R.string.short_circuit_title));
                    mValueLabel.setText(value);
                } else if (value.equals(mContext.getString(R.string.out_of_range_shortcut_title))) {
                    mTitleLabel.setText(mContext.getString(R.string.out_of_range_title));
                    mValueLabel.setText(value);
                } else {
                    mTitleLabel.setText(mContext.getString(R.string.no_sensor_title));
                    mSensorLabel.setText(" - ");
                    mValueLabel.setText(df.format(0));
                    mValueLabel.setBackgroundColor(0xFFFFFFFF);
                }
                return;
            }
        } else {
            // No value for sensor
            mTitleLabel.setText(mContext.getString(R.string.no_sensor_title));
            mSensorLabel.setText(" - ");
            mValueLabel.setText(df.format(0));
            mValueLabel.setBackgroundColor(0xFFFFFFFF);
            return;
        }

        // The reading is treated as Fahrenheit and converted to Celsius only when metric is
        // chosen; the (int) cast drops any fraction of the result.
        if (displayMetric) {
            mTitleLabel.setText(mContext.getString(R.string.temperature_short) + " (" + RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(mContext) + ")");

            // convert value to metric
            valueInt = (int) RenraRenApplication.convertValue(valueInt, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT, RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS);
        } else {
            mTitleLabel.setText(mContext.getString(R.string.temperature_short) + " (" + RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(mContext) + ")");
        }

        // The "#,##0" pattern groups thousands with the default locale's separator, so 1234 shows
        // as "1,234" in an English locale.
        mSensorLabel.setText(mContext.getString(R.string.sensor_title) + " " + df.format(sensorNumber));
        mValueLabel.setText(df.format(valueInt));
    }

    /**
     * Counts the grid columns that fit, narrows and centers the grid when not all cables fit, and
     * then writes the text and colors of every visible label.
     */
    public void updateBottomLayout() {
        // update label layout to show the appropriate cables with appropriate colors
        // determine number of columns that will fit the width
        numColumns = (int) ((BOTTOM_LAYOUT_WIDTH * mWidth - 2 * LABEL_LAYOUT_MARGIN) / SENSOR_LABEL_WIDTH);
        // For example, with mWidth 1000 and a column width of 60, (880 - 6) / 60 = 14.56 gives 14
        // columns; with 5 cables the cap of numCables + 1 lowers this to 6.
        numColumns = Math.min(thisUnit.grainBin.numCables + 1, numColumns);

        // Runs only when the cables plus the sensor column do not all fit. The list is trimmed,
        // and the grid is given exactly numColumns columns of width plus padding, keeping its
        // current height and top.
        if (thisUnit.grainBin.numCables >= numColumns) {
            // remove excess subviews
            while (mSensorLabels.size() > numColumns) {
                mSensorLabels.remove(mSensorLabels.size() - 1);
            }

            // set size of label layout to the appropriate size
            mLabelLayout.measure(
                    MeasureSpec.makeMeasureSpec(SENSOR_LABEL_WIDTH * numColumns + 2 * LABEL_LAYOUT_MARGIN, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mLabelLayout.getHeight(), MeasureSpec.EXACTLY));
            // Centers the grid in mBottomLayout. With mWidth 1000, 14 columns of 60 and 3 px
            // padding, the grid is 846 px wide, so left = (880 - 846) / 2 = 17 and right = 863.
            mLabelLayout.layout(
                    (int) (0.5 * (BOTTOM_LAYOUT_WIDTH * mWidth - SENSOR_LABEL_WIDTH * numColumns - 2.0 * LABEL_LAYOUT_MARGIN)),
                    mLabelLayout.getTop(), // remain the same
                    (int) (0.5 * (BOTTOM_LAYOUT_WIDTH * mWidth + SENSOR_LABEL_WIDTH * numColumns + 2.0 * LABEL_LAYOUT_MARGIN)),
                    mLabelLayout.getBottom()); // remain the same
        }

        // set selected shading and update labels for current and all columns

        if (mSensorLabels.size() > 0) {
            // format sensor labels column (leftmost column)
            LinearLayout sensLabels = mSensorLabels.get(0);

            // set the top axis label to white
            TextView sensorLabel = (TextView) sensLabels.getChildAt(0);
            if (sensorLabel != null) {
                sensorLabel.setBackgroundColor(0xFFFFFFFF);
            }

            DecimalFormat df = new DecimalFormat("#,##0");

            // Row i shows numBinSensors - i + 1, so with 10 sensors row 1 shows "10" and row 10
            // shows "1", putting sensor 1 at the bottom as in the gradient.
            for (int i = 1; i <= thisUnit.grainBin.numBinSensors; i++) {
                sensorLabel = (TextView) sensLabels.getChildAt(i);
                if (sensorLabel != null) {
                    sensorLabel.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
                    sensorLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sensor_label_font));
                    sensorLabel.setTextColor(0xFFFFFFFF);
                    sensorLabel.setTypeface(sensorLabel.getTypeface(), Typeface.BOLD);
                    sensorLabel.setGravity(Gravity.CENTER);
                    sensorLabel.setText(df.format(thisUnit.grainBin.numBinSensors - i + 1));
                }
            }

            int[] orderedCables = thisUnit.grainBin.orderedCables;
            Hashtable currReading;
            int[] colors;
            String[] values;
            int cNum;
            // format labels for all other columns
            for (int i = 1; i < numColumns; i++) {
                cNum = orderedCables[firstOrderedCable + i - 1]; // subtract 1 since column 0 holds the sensor numbers
                currReading = ((Hashtable) thisUnit.grainBin.currBinReadings.get("cable" + cNum));
                if (currReading != null) {
                    values = (String[]) currReading.get("values");
                    colors = (int[]) currReading.get("colors");
                    LinearLayout labelColumn = mSensorLabels.get(i);

                    // The selected cable's column gets a dark background, and its cells are set
                    // bold italic further down.
                    if (firstOrderedCable + i - 1 == selectedOrderedCable) {
                        // highlight selected cable
                        labelColumn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
                    } else {
                        labelColumn.setBackgroundColor(0x00000000);
                    }

                    sensorLabel = (TextView) labelColumn.getChildAt(0);
                    sensorLabel.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
                    sensorLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sensor_label_font));
                    sensorLabel.setTextColor(0xFFFFFFFF);
                    sensorLabel.setTypeface(sensorLabel.getTypeface(), Typeface.BOLD);
                    sensorLabel.setGravity(Gravity.CENTER);
                    sensorLabel.setText("C" + df.format(cNum));

                    // update all sensor labels
                    for (int j = 1; j <= thisUnit.grainBin.numBinSensors; j++) {
                        // Row j reads sensor position numBinSensors - j, the same top-down
                        // reversal as the sensor-number column.
                        String value = values[thisUnit.grainBin.numBinSensors - j];
                        int color = colors[thisUnit.grainBin.numBinSensors - j]; // index in reverse because of gradient ordering
                        sensorLabel = (TextView) labelColumn.getChildAt(j);
                        sensorLabel.setBackgroundColor(color);
                        sensorLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
                        sensorLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sensor_label_font));
                        sensorLabel.setGravity(Gravity.CENTER);
                        sensorLabel.setText(value);
                        // Values that parse both as a double and as an int show with a degree
                        // sign, converted to Celsius when the unit calls for metric. Anything
                        // else, such as "71.5" or a fault code, keeps its raw text on a white
                        // background.
                        try {
                            Double.valueOf(value).doubleValue();
                            int valueInt = Integer.parseInt(value);
                            if (thisUnit.shouldDisplayMetricUnits()) {
                                valueInt = (int) RenraRenApplication.convertValue(valueInt, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT, RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS);
                            }
                            sensorLabel.setText(df.format(valueInt) + Character.toString('\u00B0'));
                        } catch (Exception e) {
                            sensorLabel.setBackgroundColor(0xFFFFFFFF);
                        }

                        if (firstOrderedCable + i - 1 == selectedOrderedCable) {
                            sensorLabel.setTypeface(sensorLabel.getTypeface(), Typeface.BOLD_ITALIC);
                        } else {
                            sensorLabel.setTypeface(null, Typeface.NORMAL);
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the selection one ordered cable and clamps it to 0..numCables - 1, so pressing past
     * either end changes nothing. It then scrolls firstOrderedCable so the selection stays among
     * the numColumns - 1 cable columns. numColumns must already be set by updateBottomLayout.
     */
    public void updateSelectedOrderedCable(boolean right) {
        if (!right) {
            selectedOrderedCable -= 1;
        } else {
            selectedOrderedCable += 1;
        }
        selectedOrderedCable = Math.min(selectedOrderedCable, thisUnit.grainBin.numCables - 1);
        selectedOrderedCable = Math.max(selectedOrderedCable, 0);

        if (selectedOrderedCable < firstOrderedCable) {
            firstOrderedCable = selectedOrderedCable;
        } else if (selectedOrderedCable > firstOrderedCable + numColumns - 2) {
            // selected cable number is beyond the last cable being displayed
            firstOrderedCable = selectedOrderedCable - numColumns + 2;
        }
        

        // Caps first at numCables - numColumns + 1 (6 in the example above) so the last column
        // never reads past orderedCables, then floors it at 0.
        firstOrderedCable = Math.min(firstOrderedCable, thisUnit.grainBin.numCables - numColumns + 1);
        firstOrderedCable = Math.max(firstOrderedCable, 0);
    }

    /**
     * Shows the cable number at the selected ordered position, not the position itself.
     */
    public void updateCableButton() {
        int cNum = thisUnit.grainBin.orderedCables[selectedOrderedCable];
        DecimalFormat df = new DecimalFormat("#,##0");
        mCableButton.setText(mContext.getResources().getString(R.string.cable) + " " + df.format(cNum));
    }

    /**
     * Switches to gradient mode as initLayout does, but also hides the reading label. It records
     * the mode in gradientView so a later initLayout rebuild starts in it.
     */
    public void showGradientView() {

        AlphaAnimation anim = new AlphaAnimation(1.0f, 1.0f);
        anim.setDuration(0); //Make animation instant
        anim.setFillAfter(true); //Tell it to persist after the animation ends
        mGradLayout.startAnimation(anim);

        mSelectionLayout.setVisibility(View.INVISIBLE);
        mBottomLayout.setVisibility(View.INVISIBLE);
        mReadingLabel.setVisibility(View.INVISIBLE);
        mTopLayout.setVisibility(View.VISIBLE);
        mGradLayout.setVisibility(View.VISIBLE);
        gradientView = true;
    }

    /**
     * Switches back to table mode, shows the reading label again and clears gradientView.
     */
    public void hideGradientView() {

        AlphaAnimation anim = new AlphaAnimation(0.0f, 0.0f);
        anim.setDuration(0); //Make animation instant
        anim.setFillAfter(false);
        mGradLayout.startAnimation(anim);

        mSelectionLayout.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mReadingLabel.setVisibility(View.VISIBLE);
        mTopLayout.setVisibility(View.INVISIBLE);
        mGradLayout.setVisibility(View.INVISIBLE);
        gradientView = false;
    }

    public void mySetBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Only stores the unit; the views are built from it only when initLayout is called.
     */
    public void setUnit(SerialUnit serialUnit) {
        thisUnit = serialUnit;
    }
}
