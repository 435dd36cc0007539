package net.renraren.wagnetmobile.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.torvotor.valley365.utilities.Utilities;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Displays the Unit Sensors in the Glance View
 */
public class UnitSensorsGlanceView extends LinearLayout {

    // Constants
    public static final int kSensorGlanceViewWidth = 0;
    /**
     * This row height is in dp and is converted to pixels per row. The row-count calculation also
     * adds rowBottomMargin to it.
     */
    public static final int kSensorGlanceViewRowHeight = 18;
    public static final int kSensorGlanceViewTopRowMargin = 2;

    public Context mContext;
    public LinearLayout contentLayout;
    public ArrayList<HashMap<String, String>> sensors;
    public Unit thisUnit;
    public boolean showDetailText = false;
    public boolean unitCanSetDisplay = true;

    /**
     * This value is in dp and is read each time a row is built, so changing it affects only rows
     * built afterwards.
     */
    public int rowHeight = kSensorGlanceViewRowHeight;

    // Default depending on content
    public int rowBottomMargin = 0;

    /**
     * Every constructor runs initView, so contentLayout exists before any setup method is called.
     */
    public UnitSensorsGlanceView(Context context) {
        super(context);
        initView(context);
    }

    public UnitSensorsGlanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UnitSensorsGlanceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    // Initialise customView.
    public void initView(Context context) {
        mContext = context;
        // inflate attaches the layout directly to this view. The layout must contain
        // content_layout, which every setup method clears and refills.
        inflate(context, R.layout.view_unit_sensors_glance, this);
        contentLayout = findViewById(R.id.content_layout);
    }

    // **** Public Setup Methods ****

    // Setup sensor view data using pre-generated data and default row bottom margin
    public void setupSensorViewsForDisplayData(ArrayList<HashMap<String, String>> sensors) {
        setupSensorViewsForDisplayData(sensors,true,0,rowBottomMargin);
    }

    // Setup sensor view data using pre-generated data with the given row bottom margin
    public void setupSensorViewsForDisplayData(ArrayList<HashMap<String, String>> sensors, int bottomMargin) {
        setupSensorViewsForDisplayData(sensors, true, 0, bottomMargin);
    }

    // Setup sensor view data using pre-generated data, limiting the rows to the available height
    public void setupSensorViewsForDisplayData(ArrayList<HashMap<String, String>> sensors, boolean singleColumnLayout, int totalHeight, int bottomMargin) {
        // Once pre-generated data has been supplied, every unit-based setup method skips its
        // layout, because they all check this flag and nothing in this class sets it back to true.
        unitCanSetDisplay = false;
        this.sensors = sensors;

        int maxRows;
        int dynamicRows = getNumRows();

        // In single-column mode each sensor gets its own row, so the row count equals the sensor
        // count.
        if (singleColumnLayout)
            dynamicRows = this.sensors.size();

        // Based off of height of view
        int heightRows = getNumRowsForHeight(totalHeight);

        // With no usable height, two-column mode shows at most 2 rows, so 4 sensors; single-column
        // mode shows every sensor.
        if (totalHeight <= 0) {
            // Max is set by default
            if (singleColumnLayout)
                maxRows = dynamicRows;
            else
                maxRows = 2;
        } else {
            // Max rows regardless
            maxRows = dynamicRows;

            // Check so max does not exceed height
            maxRows = Math.min(maxRows, heightRows);
        }

        // Layout rows
        contentLayout.removeAllViews();

        // bottomMargin arrives in dp and is converted once here, so the row builders receive it
        // already in pixels.
        int rowMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomMargin, mContext.getResources().getDisplayMetrics());

        if (!this.sensors.isEmpty()) {
            // Sensor Data: add view(s) to content layout
            for (int i = 0; i < maxRows; i++) {
                // Setup new row for content layout
                LinearLayout newRow;

                // Is it single data or double data
                if (singleColumnLayout)
                    newRow = getSingleViewForRow(i, rowMargin);
                else
                    newRow = getDoubleViewForRow(i, rowMargin);

                contentLayout.addView(newRow);
            }
        }
    }

    // Setup sensor view data using unit
    public void setupSensorViewsForUnit(Unit unit) {
        thisUnit = unit;

        if (unitCanSetDisplay) {
            sensors = thisUnit.getGlanceViewSensorData();

            // Rows come from the two-column count; the status row is then added after them.
            int rows = getNumRows();

            // Layout rows
            contentLayout.removeAllViews();

            if (!sensors.isEmpty()) {
                // Sensor Data
                // Add view(s) to content layout
                for (int i = 0; i < rows; i++) {
                    // Setup new row for content layout
                    LinearLayout newRow = getDoubleViewForRow(i);
                    contentLayout.addView(newRow);
                }

                // Passing rows - 1 gives the status row a top gap unless there is only one sensor
                // row. For example, 5 sensors give 3 rows, and the status row is built as row 2.
                LinearLayout statusRow = getStatusViewForRow( rows - 1);
                contentLayout.addView(statusRow);
            } else {
                // Unknown Statuses
                LinearLayout statusRow = getStatusViewForRow(0);
                contentLayout.addView(statusRow);
            }
        }
    }

    // Just get the sensors, no status. This is to show only the sensor icons in an even layout
    public void setupSensorOnlyViewsForUnit(Unit unit, boolean singleColumnLayout, int totalHeight) {
        thisUnit = unit;

        if (unitCanSetDisplay) {
            sensors = thisUnit.getGlanceViewSensorData();

            int maxRows;
            int dynamicRows = getNumRows();

            // One sensor per row in single-column mode, capped below by the available height.
            if (singleColumnLayout)
                dynamicRows = sensors.size();

            // Based off of height of view
            int heightRows = getNumRowsForHeight(totalHeight);

            // Max rows regardless
            maxRows = dynamicRows;

            // Check so max does not exceed height
            maxRows = Math.min(maxRows, heightRows);

            // Layout rows
            contentLayout.removeAllViews();

            if (!sensors.isEmpty()) {
                // Sensor Data
                // Add view(s) to content layout
                for (int i = 0; i < maxRows; i++) {
                    // Setup new row for content layout
                    LinearLayout newRow;

                    // Is it single data or double data
                    if (singleColumnLayout)
                        newRow = getSingleViewForRow(i);
                    else
                        newRow = getDoubleViewForRow(i);

                    contentLayout.addView(newRow);
                }
            }
        }
    }

    // Just get the sensors, no status. This is to show only the sensor icons in an even layout
    public void setupSensorOnlyViewsForUnit(Unit unit, int numColumns, int totalHeight, int firstSensorIndex) {
        thisUnit = unit;
        int maxRows;

        // Just the exact rows needed
        maxRows = getNumRowsForHeight(totalHeight);

        // Just call second version
        setupSensorOnlyViewsForUnitWithMaxRows(thisUnit,numColumns,maxRows,firstSensorIndex);
    }

    // Sensor data is collected in the background, skipping the sensors before firstSensorIndex
    @SuppressLint("CheckResult")
    public void setupSensorOnlyViewsForUnitWithMaxRows(Unit unit, int numColumns, int maxRows, int firstSensorIndex) {
        thisUnit = unit;

        if (unitCanSetDisplay) {

            // The sensor lists are gathered on an io thread and the views are touched only in the
            // subscriber, which observeOn puts back on the main thread. The returned Disposable is
            // not kept, which is why CheckResult is suppressed.
            Single.fromCallable(() -> {
                        RenraRenApplication applicationContext = (RenraRenApplication) mContext.getApplicationContext();

                        ArrayList<HashMap<String, String>> sensorData = unit.getGlanceViewSensorData();

                        // In the VRI module, the module display data replaces the glance data
                        // entirely.
                        if (applicationContext.selectedModule == RenraRenApplication.moduleType.MODULE_VRI)
                            sensorData = unit.getVRIModuleDisplayData();

                        ArrayList<HashMap<String, String>> result = new ArrayList<>();

                        if (!sensorData.isEmpty()) {
                            // If firstSensorIndex is at or past the end of the data, the list
                            // stays empty and no rows are drawn.
                            for (int i = firstSensorIndex; i < sensorData.size(); i++) {
                                result.add(sensorData.get(i));
                            }
                        } else {
                            // An empty source list is passed on as is. It then skips the row loop,
                            // so no status row is added either.
                            result = sensorData;
                        }
                        // The row builders read the sensors field, so the subscriber on the main
                        // thread stores this list in it before laying out rows.
                        return result;

                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(sensors -> {
                        if (thisUnit != unit || !unitCanSetDisplay)
                            return;
                        this.sensors = sensors;

                        // Layout rows
                        contentLayout.removeAllViews();
                        
                        // This parameter shadows the field but holds the same list that was just
                        // assigned to it.
                        if (!sensors.isEmpty()) {
                            // Sensor Data
                            // Add view(s) to content layout
                            for (int i = 0; i < maxRows; i++) {

                                // Setup new row for content layout
                                LinearLayout newRow;

                                // Is it single, double or triple data
                                if (numColumns == 1)
                                    newRow = getSingleViewForRow(i);
                                else if (numColumns == 2)
                                    newRow = getDoubleViewForRow(i);
                                else
                                    newRow = getTripleViewForRow(i);

                                // The row builders in this class always return a row; the check
                                // guards only against a null return.
                                if (newRow != null) {
                                    contentLayout.addView(newRow);
                                }
                            }
                        }
                    }, throwable -> {
                        throwable.printStackTrace();

                    });
        }
    }

    // Just get the first status item
    public void setupStatusOnlyViewForUnit(Unit unit) {
        thisUnit = unit;

        if (unitCanSetDisplay) {
            sensors = thisUnit.getGlanceViewSensorData();

            // Layout rows
            contentLayout.removeAllViews();

            // Row 0 gets no top margin, so the single status icon sits flush with the top.
            int row = 0;

            // Add the status icon
            LinearLayout statusRow = getStatusViewForRow(row, false);
            contentLayout.addView(statusRow);
        }
    }

    // Clears out the content
    public void removeContent() {
        contentLayout.removeAllViews();
    }

    // Setup single view
    public LinearLayout getSingleViewForRow(int row) {
        return getSingleViewForRow(row, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowBottomMargin, mContext.getResources().getDisplayMetrics()));
    }

    // Setup single view from pre-generated data
    public LinearLayout getSingleViewForRow(int row, int rowBottomMargin) {
        // Setup new row for content layout
        LinearLayout newRow = new LinearLayout(mContext);
        newRow.setOrientation(LinearLayout.HORIZONTAL);
        newRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));

        // View will take entire row
        int rowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSensorGlanceViewWidth, mContext.getResources().getDisplayMetrics());
        // This local shadows the field and holds its value converted to pixels.
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.rowHeight, mContext.getResources().getDisplayMetrics());
        int rowMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSensorGlanceViewTopRowMargin, mContext.getResources().getDisplayMetrics());

        // Margins depending on row index and column index
        int topMargin, bottomMargin;
        // The first row has no top gap, so the spacing appears only between rows.
        if (row == 0)
            topMargin = 0;
        else
            topMargin = rowMargin;
        bottomMargin = rowBottomMargin;

        // Setup Layout Params
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rowWidth, rowHeight, 1);
        params.setMargins(0, topMargin, 0, bottomMargin);

        // Populates content view, gives display data
        LinearLayout contentView = getSensorViewForIndex(row);
        contentView.setLayoutParams(params);

        // Add content view to row in layout
        newRow.addView(contentView);

        return newRow;
    }

    // Setup double view
    public LinearLayout getDoubleViewForRow(int row) {
        return getDoubleViewForRow(row, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowBottomMargin, mContext.getResources().getDisplayMetrics()));
    }

    // Setup double view from pre-generated data
    public LinearLayout getDoubleViewForRow(int row, int rowBottomMargin) {
        // Setup new row for content layout
        LinearLayout newRow = new LinearLayout(mContext);
        newRow.setOrientation(LinearLayout.HORIZONTAL);
        newRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));

        // View will take half width of row
        int rowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSensorGlanceViewWidth, mContext.getResources().getDisplayMetrics());
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.rowHeight, mContext.getResources().getDisplayMetrics());
        int rowMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSensorGlanceViewTopRowMargin, mContext.getResources().getDisplayMetrics());

        // Margins depending on row index and column index
        int leftMargin, rightMargin, topMargin, bottomMargin;
        if (row == 0)
            topMargin = 0;
        else
            topMargin = rowMargin;
        bottomMargin = rowBottomMargin;

        // Setup first view
        int columnLeftWidth = rowWidth/2;
        int columnLeftHeight = rowHeight;

        leftMargin = 0;
        // Half the spacing goes on each side of the column boundary. For example, 2dp at density 3
        // is 6px, giving 3px on each side; at density 1.5, 3px halves to 1px per side, so 2px in
        // total.
        rightMargin = rowMargin/2;

        // Setup Layout Params
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(columnLeftWidth, columnLeftHeight, 1);
        leftParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

        // Left position sensor
        int leftSensorRow = row*2;

        LinearLayout leftContentView = getSensorViewForIndex(leftSensorRow);
        leftContentView.setLayoutParams(leftParams);

        // Add content view to row in layout
        newRow.addView(leftContentView);

        // Setup second view
        int columnRightWidth = rowWidth/2;
        int columnRightHeight = rowHeight;

        leftMargin = rowMargin/2;
        rightMargin = 0;

        // Setup Layout Params
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(columnRightWidth, columnRightHeight, 1);
        rightParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

        // Right position sensor
        int rightSensorRow = (row*2) + 1;

        LinearLayout rightContentView = getSensorViewForIndex(rightSensorRow);
        rightContentView.setLayoutParams(rightParams);


        newRow.addView(rightContentView);

        return newRow;
    }

    // Setup triple view
    public LinearLayout getTripleViewForRow(int row) {
        return getTripleViewForRow(row, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowBottomMargin, mContext.getResources().getDisplayMetrics()));
    }

    public LinearLayout getTripleViewForRow(int row, int rowBottomMargin) {
        // Setup new row for content layout
        LinearLayout newRow = new LinearLayout(mContext);
        newRow.setOrientation(LinearLayout.HORIZONTAL);
        newRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));

        // View will take a third of the width of row
        int rowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSensorGlanceViewWidth, mContext.getResources().getDisplayMetrics());
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.rowHeight, mContext.getResources().getDisplayMetrics());
        int rowMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSensorGlanceViewTopRowMargin, mContext.getResources().getDisplayMetrics());

        // Margins depending on row index and column index
        int leftMargin, rightMargin, topMargin, bottomMargin;
        if (row == 0)
            topMargin = 0;
        else
            topMargin = rowMargin;
        bottomMargin = rowBottomMargin;

        // Setup first (left) view
        int columnLeftWidth = rowWidth/3;
        int columnLeftHeight = rowHeight;

        leftMargin = 0;
        rightMargin = rowMargin/2;

        // Setup Layout Params
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(columnLeftWidth, columnLeftHeight, 1);
        leftParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

        // Left position sensor
        int leftSensorRow = 3*row;

        LinearLayout leftContentView = getSensorViewForIndex(leftSensorRow);
        leftContentView.setLayoutParams(leftParams);

        // Add content view to row in layout
        newRow.addView(leftContentView);

        // Setup second (middle) view
        int columnMiddleWidth = rowWidth/3;
        int columnMiddleHeight = rowHeight;

        leftMargin = rowMargin/2;
        rightMargin = rowMargin/2;

        // Setup Layout Params
        LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(columnMiddleWidth, columnMiddleHeight, 1);
        middleParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

        // Middle position sensor
        int middleSensorRow = 3*row + 1;

        LinearLayout middleContentView = getSensorViewForIndex(middleSensorRow);
        middleContentView.setLayoutParams(middleParams);


        newRow.addView(middleContentView);

        // Setup last (right) view
        int columnRightWidth = rowWidth/3;
        int columnRightHeight = rowHeight;

        leftMargin = rowMargin/2;
        rightMargin = 0;

        // Setup Layout Params
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(columnRightWidth, columnRightHeight, 1);
        rightParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

        // Right position sensor
        int rightSensorRow = 3*row + 2;

        LinearLayout rightContentView = getSensorViewForIndex(rightSensorRow);
        rightContentView.setLayoutParams(rightParams);


        newRow.addView(rightContentView);

        return newRow;
    }

    // Sets ups and returns IconSensorGlanceView for index in sensors array
    public LinearLayout getSensorViewForIndex(int index) {

        // sensors array contains HashMaps for each sensor.
        // Number of key/value pairs depends on the type of module
        // image key should map to drawable image (R.drawable)
        // text key should contain text to display for sensor
        // color key is optional, but if set, a check or cross mark image is added
        // color value can be "green" or anything else

        // HashMap holding sensor data for index
        HashMap<String, String> data = null;


        // In detail mode the index is handed on without the lower-bound check below, so callers
        // must pass a non-negative index.
        if (showDetailText) {
            return getSensorLongViewForIndex(index);
        }

        // Check index
        if ((!sensors.isEmpty()) && (index >= 0) && (index < sensors.size()))
            data = sensors.get(index);

        // An index past the data yields an invisible placeholder that still takes its weighted
        // slot, so a short last row keeps the same column widths as full rows.
        if (data == null) {
            // If not available display a blank view
            IconSensorGlanceView blankView = new IconSensorGlanceView(mContext);
            blankView.setVisibility(View.INVISIBLE);
            return blankView;
        }

        // Format view and set image
        // Trip Dispatcher specific: When "color" is available, a check or x image is added, else an image is configured

        IconSensorGlanceView displayView = new IconSensorGlanceView(mContext);
        // Both names refer to the same view. Only the no-data branch below replaces displayView.
        IconSensorGlanceView subDisplayView = displayView;

        if (data.containsKey("color")) {
            // Trip Dispatcher:
            // sensors array contains key:
            //  - color (usually "green" or "red", optional)
            //  - text

            subDisplayView.textLabel.setText(data.get("text"));
            subDisplayView.imageView.setVisibility(View.VISIBLE);
            subDisplayView.glanceGraphicView.setVisibility(View.GONE);
            subDisplayView.detailTextLabel.setVisibility(View.GONE);
            int imageId;

            // Sets image based off whether or not color is green
            if ("green".equals(data.get("color"))) {
                imageId = R.drawable.relay_on;
            } else {
                imageId = R.drawable.relay_off;
            }

            subDisplayView.imageView.setImageResource(imageId);
        } else if (data.containsKey("image")) {
            // Standard module specific
            // sensors array contains keys:
            //  - image (drawable or "glanceGraphic")
            //  - text

            String text = data.get("text");
            subDisplayView.textLabel.setText(text);

            // Only text containing "SI" gets this check. post runs after layout, when getLayout
            // can report ellipsizing on the last line; the text is then replaced by
            // Utilities.formatTextWithEllipsis(text, 3), otherwise it is set back unchanged.
            if (text != null && text.contains("SI")){
                // Once laid out, shorten the text if the last line got ellipsized
                subDisplayView.textLabel.post(() -> {
                    Layout layout = subDisplayView.textLabel.getLayout();
                    if (layout!=null){
                        int lines = layout.getLineCount();
                        if(lines>0){
                            if(layout.getEllipsisCount(lines-1)>0){
                                subDisplayView.textLabel.setText(Utilities.formatTextWithEllipsis(text,3));
                            }else{
                                subDisplayView.textLabel.setText(text);
                            }
                        }
                    }
                });
            }

            subDisplayView.detailTextLabel.setVisibility(View.GONE);

            // Check if image is supposes to be glance graphic
            if (data.get("image").equals("glanceGraphic")) {
                // Set Glance Graphic view to be visible, image view not needed
                subDisplayView.glanceGraphicView.setVisibility(View.VISIBLE);
                subDisplayView.imageView.setVisibility(View.GONE);
                // The glance graphic gets the unit directly, so thisUnit should be set before rows
                // are built.
                subDisplayView.glanceGraphicView.thisUnit = thisUnit;
            } else {
                // Set Glance Graphic view to hidden, image view should be visible
                subDisplayView.glanceGraphicView.setVisibility(View.GONE);
                subDisplayView.imageView.setVisibility(View.VISIBLE);

                // Set image to view from resource ID
                try {
                    // The image value is a drawable resource id stored as a decimal string. A
                    // non-numeric value is only logged, leaving the image view visible but without
                    // an image.
                    int imageId = Integer.parseInt(data.get("image"));
                    subDisplayView.imageView.setImageResource(imageId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        } else {
            // No sensor data is available, just return blank view
            displayView = new IconSensorGlanceView(mContext);
            displayView.setVisibility(View.INVISIBLE);
        }

        return displayView;
    }

    // This is an alternate version to show on the glanceview with a more detailed view.
    public LinearLayout getSensorLongViewForIndex(int index) {

        // sensors array contains HashMaps for each sensor.
        // Number of key/value pairs depends on the type of module
        // image key should map to drawable image (R.drawable)
        // text key should contain text to display for sensor
        // color key is optional, but if set, a check or cross mark image is added
        // color value can be "green" or anything else

        // HashMap holding sensor data for index
        HashMap<String, String> data = null;

        // Check index
        if (index < sensors.size())
            data = sensors.get(index);

        // Format view and set image
        // Trip Dispatcher specific: When "color" is available, a check or x image is added, else an image is configured

        IconSensorGlanceView subDisplayView;

        if ((data != null) && (data.containsKey("color"))) {
            // Trip Dispatcher:
            // sensors array contains key:
            //  - color (usually "green" or "red", optional)
            //  - text

            subDisplayView = new IconSensorGlanceView(mContext);

            subDisplayView.textLabel.setText(data.get("text"));
            subDisplayView.imageView.setVisibility(View.VISIBLE);
            subDisplayView.glanceGraphicView.setVisibility(View.GONE);
            subDisplayView.detailTextLabel.setVisibility(View.VISIBLE);

            // Sets image based off whether or not color is green
            if (data.get("color").equals("green")) {
                subDisplayView.imageView.setImageResource(R.drawable.relay_on);
                subDisplayView.detailTextLabel.setText(mContext.getString(R.string.on).toUpperCase());
            } else {
                subDisplayView.imageView.setImageResource(R.drawable.relay_off);
                subDisplayView.detailTextLabel.setText(mContext.getString(R.string.off).toUpperCase());
            }
        } else if ((data != null) && (data.size() > 0)) {
            // New version for to display longer text and other/custom images

            subDisplayView = new IconSensorGlanceView(mContext);

            // Set icon text
            if (data.containsKey("name"))
                subDisplayView.textLabel.setText(data.get("name"));

            subDisplayView.detailTextLabel.setVisibility(View.VISIBLE);

            // Set long text
            if (data.containsKey("detailText"))
                subDisplayView.detailTextLabel.setText(data.get("detailText"));
            else
                subDisplayView.detailTextLabel.setText(data.get("text"));

            // Set image
            if (data.containsKey("image")) {
                if (data.get("image").equals("glanceGraphic")) {
                    // Set Glance Graphic view to be visible, image view not needed
                    subDisplayView.glanceGraphicView.setVisibility(View.VISIBLE);
                    subDisplayView.imageView.setVisibility(View.GONE);
                    subDisplayView.glanceGraphicView.thisUnit = thisUnit;
                }
                else {
                    // Set Glance Graphic view to hidden, image view should be visible
                    subDisplayView.glanceGraphicView.setVisibility(View.GONE);
                    subDisplayView.imageView.setVisibility(View.VISIBLE);

                    // Set image to view from resource ID
                    subDisplayView.imageView.setImageResource(Integer.parseInt(data.get("image")));
                }
            }

        } else {
            // No sensor data is available, just return blank view
            subDisplayView = new IconSensorGlanceView(mContext);
            subDisplayView.setVisibility(View.INVISIBLE);
        }

        return subDisplayView;
    }

    // Setup status view for row, included with sensor data
    // includeDetail indicates whether or not to include status details, such as gps, period, communication quality, etc.
    // (Set to false if only Status icon is to be shown)
    public LinearLayout getStatusViewForRow(int row, boolean includeDetail) {
        // Setup new row for content layout
        LinearLayout newRow = new LinearLayout(mContext);
        newRow.setOrientation(LinearLayout.HORIZONTAL);
        // The status row fills the parent's height, unlike the sensor rows, which wrap their
        // content.
        newRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0));

        // View will take entire row
        int rowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSensorGlanceViewWidth, mContext.getResources().getDisplayMetrics());
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.rowHeight, mContext.getResources().getDisplayMetrics());
        // The status row's top gap comes from rowBottomMargin, converted from dp, not from
        // kSensorGlanceViewTopRowMargin.
        int rowMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowBottomMargin, mContext.getResources().getDisplayMetrics());

        // Margins depending on row index and column index
        int topMargin;
        if (row == 0)
            topMargin = 0;
        else
            topMargin = rowMargin;

        // Setup first view
        int columnLeftWidth = rowWidth;
        int columnLeftHeight = rowHeight;

        // Setup Layout Params
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(columnLeftWidth, columnLeftHeight, 1);
        leftParams.setMargins(0, topMargin, 0, 0);

        IconSensorGlanceView leftContentView = new IconSensorGlanceView(mContext);
        // thisUnit must already be set, so every caller assigns it before building a status row.
        leftContentView.updateUnitWithUnit(thisUnit, includeDetail);

        // View should always map to image view for now.
        leftContentView.glanceGraphicView.setVisibility(View.GONE);
        leftContentView.imageView.setVisibility(View.VISIBLE);

        leftContentView.setLayoutParams(leftParams);

        // Add content view to row in layout
        newRow.addView(leftContentView);

        return newRow;
    }

    // Setup status view for row, included with sensor data
    // includeDetail indicates whether or not to include status details, such as gps, period, etc.
    // (Set to false if only Status icon is to be shown)
    // Defaults to displaying extra status data
    public LinearLayout getStatusViewForRow(int row) {
        return getStatusViewForRow(row, true);
    }

    // Returns number of rows required
    public int getNumRows() {
        // Number of columns
        int cols = 2;

        // Get total rows required for two columns
        return (int) Math.ceil(sensors.size() / (double) cols);
    }

    // Calculate the number of rows based off of the height
    public int getNumRowsForHeight(int height) {
        // Height of one row including margin
        int totalRowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowHeight + rowBottomMargin, mContext.getResources().getDisplayMetrics());

        // Number of rows possibly by height
        return (height / totalRowHeight);
    }
}
