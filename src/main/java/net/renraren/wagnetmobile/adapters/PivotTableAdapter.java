/*
 * An ArrayAdapter that draws one list row per populated entry of a pivot table, plus one trailing
 * "add row" row while the table still has free entries. The constructor keeps the given table and
 * builds tempTable from thisTable.copy(). All counts and values shown come from tempTable, never
 * from thisTable. getView picks a two-, three- or four-column layout by table type and shows
 * start/stop either as angles or as feet or meters. It then fills the type-specific columns,
 * highlights the cell named by selectedRow/selectedColumn, and sends taps to pivotTableDelegate.
 * thisUnit and pivotTableDelegate are not set by the constructor and must be assigned before the
 * list first draws.
 */
package net.renraren.wagnetmobile.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.text.DecimalFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotTable;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.VFDTable;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;
import net.renraren.wagnetmobile.fragments.EditorFragment;

import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.convertValue;

public class PivotTableAdapter extends ArrayAdapter<Object> {

    /**
     * The table passed to the constructor; getView never reads it, it only reads tempTable.
     */
    public PivotTable thisTable = null;
    /**
     * Must be set before the first getView: its isPrecisionLink(), unitType and lateral decide the
     * unit system, the panel message case and the angle-versus-distance display.
     */
    public PivotController thisUnit = null;
    /**
     * Source of every row count and value the adapter shows, including the backwards and overlap
     * checks.
     */
    public PivotTable tempTable = null;
    /**
     * Receives field selections, add-row taps, the selected TextView and rate indicator updates;
     * only the one-time initial selection at the end of getView checks it for null.
     */
    public EditorFragment pivotTableDelegate = null;

    public Context mContext = null;
    /**
     * Selection is read-only here: -1 means no row is highlighted. Columns are 0 start, 1 stop, 2
     * first extra field, 3 second extra field.
     */
    public int selectedRow = -1;
    public int selectedColumn = -1;
    public boolean inEditMode = false;
    /**
     * One-shot flag so the initial fieldSelected(position, 0) fires only on the first data row
     * drawn; the panel message and add-row views return before reaching it.
     */
    public  boolean hasSetInitiaiField = false;

    /**
     * Grouped formats with zero, one and two decimals, using the default locale's symbols; 1234.56
     * prints as "1,235", "1,234.6" and "1,234.56".
     */
    public DecimalFormat  df0 = new DecimalFormat("#,##0");
    public DecimalFormat  df1 = new DecimalFormat("#,##0.0");
    public DecimalFormat  df2 = new DecimalFormat("#,##0.00");

    @Override
    public int getCount() {
        // Populated entries plus one extra slot for the add-row view when the table is not full.
        // With numEntries 10 and 3 populated this returns 4; with all 10 populated it returns 10
        // and no add row appears.
        int actualCount = tempTable.getNumPopulatedEntries();
        if (actualCount < tempTable.numEntries) {
            actualCount++;
        } // end if
        return actualCount;
    } // end getCount

    /**
     * No items are added to the underlying ArrayAdapter; getCount is overridden, so the list size
     * comes only from tempTable.
     */
    public PivotTableAdapter(Context context, int resource, PivotTable pivotTable) {
        super(context, resource);

        //remember these guys
        this.mContext = context;
        this.thisTable = pivotTable;
        // Rows are drawn from this table rather than from pivotTable itself.
        this.tempTable = thisTable.copy();

    } // end constructor

    @NonNull
    @Override
    public View getView(int thisPosition, @Nullable View convertView, @NonNull ViewGroup parent) {
        View   thisRow;
        TextView rowNumberLabel;
        TextView startLabel;
        TextView stopLabel;

        //what unit type do we have
        boolean displayMetricUnits;
        // Precision Link units carry their own metric setting; every other unit uses the
        // "usesMetricUnits" shared preference, defaulting to English units.
        if (thisUnit.isPrecisionLink())
            displayMetricUnits = ((PrecisionLink) thisUnit).shouldDisplayMetricUnits();
        else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            displayMetricUnits = preferences.getBoolean("usesMetricUnits", false);
        } // end if

        // A speed table at index 4 on any unit other than the tracker SP type shows only the panel
        // speed message. The test ignores position, so every row returns the same message view and
        // nothing else is bound.
        if ((tempTable instanceof SpeedTable) && (tempTable.index == 4) && (thisUnit.unitType != RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE)) {
            thisRow = View.inflate(mContext, R.layout.list_item_two_labels, null);
            TextView label = thisRow.findViewById(R.id.pressureLabel);
            label.setText(mContext.getString(R.string.panel_speed_message));

            label = thisRow.findViewById(R.id.textView10);
            label.setText("");

            return thisRow;
        } // end if

        // is this the add row view?
        if ((thisPosition >= (getCount() - 1)) && (tempTable.getNumPopulatedEntries() < tempTable.numEntries)) {
            thisRow = View.inflate(mContext, R.layout.list_item_add_row, null);
            TextView addRowTB = thisRow.findViewById(R.id.add_row_button);
            addRowTB.setText(R.string.add_row_title);
            addRowTB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pivotTableDelegate.addRow();
                    pivotTableDelegate.rowAdded();
                }
            }); // end onClick
            return thisRow;
        } // end if

        //grab the layout for the row
        switch(tempTable.type) {
            // Layout is chosen by column count: start/stop only, one extra field, or two extra
            // fields. An unknown type falls back to the three-column layout, but the second switch
            // has no default, so its extra column is left unfilled.
            case PIVOT_TABLE_ENDGUN:
            case PIVOT_TABLE_ENDGUN_2:
            case PIVOT_TABLE_ENDGUN_3:
            case PIVOT_TABLE_ENDGUN_4:
            case PIVOT_TABLE_AUX_RELAY_1:
            case PIVOT_TABLE_AUX_RELAY_2:
                thisRow = View.inflate(mContext, R.layout.pivot_table_adapter_2column, null);
                break;

            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_AUXILIARY:
                thisRow = View.inflate(mContext, R.layout.pivot_table_adapter_3column, null);
                break;

            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:
            case PIVOT_TABLE_VFD:
                thisRow = View.inflate(mContext, R.layout.pivot_table_adapter_4column, null);
                break;

            default:
                thisRow = View.inflate(mContext, R.layout.pivot_table_adapter_3column, null);
                break;
        } // end switch

        //row number
        rowNumberLabel = thisRow.findViewById(R.id.textView1);
        // Row numbers are shown 1-based; position 0 displays "1".
        rowNumberLabel.setText(String.valueOf(thisPosition + 1));

        //range labels are common to all views
        startLabel = thisRow.findViewById(R.id.textView2);
        // textView2 and textView3 hold start and stop in every layout, so this binding is shared
        // by all table types.
        stopLabel  = thisRow.findViewById(R.id.textView3);

        //does this row have an issue
        if (tempTable.hasBackwardsAnglesForRow(thisPosition, thisUnit.unitType))
            rowNumberLabel.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_alert_red));

        // This runs after the backwards-angle check, so a row with both problems ends up yellow,
        // not red.
        if (tempTable.numOverlappingRangeForRow(thisPosition, thisUnit.unitType) > 0)
            rowNumberLabel.setBackgroundColor(ContextCompat.getColor(mContext, R.color.agsense_alert_yellow));

        //highlight the selected field
        if (selectedRow == thisPosition) {
            // Each call inflates a fresh row, so only the selected cell needs a background set and
            // nothing has to be cleared. setSelectedLabel tells the delegate which TextView it is
            // now editing.
            if (selectedColumn == 0) {
                //the start label
                startLabel.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gray_stroke_background));

                //note the label
                pivotTableDelegate.setSelectedLabel(startLabel);

            } else if (selectedColumn == 1) {
                //the stop label
                stopLabel.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gray_stroke_background));

                //note the label
                pivotTableDelegate.setSelectedLabel(stopLabel);
            } // end if
        } // end if

        // The lambda captures this row's position and reports column 0 for start and column 1 for
        // stop; the delegate decides what selection follows.
        startLabel.setOnClickListener(v -> pivotTableDelegate.fieldSelected(thisPosition, 0));

        stopLabel.setOnClickListener(v -> pivotTableDelegate.fieldSelected(thisPosition, 1));

        // Returning false leaves long presses unconsumed, so they fall through to normal handling.
        startLabel.setOnLongClickListener(v -> false);

        stopLabel.setOnLongClickListener(v -> false);

        // display values
        if (thisUnit.lateral == lateralType.CIRCLE) {
            // Circle units show angles with a degree sign: one decimal when the table holds
            // fractional angles, whole degrees otherwise. For example, 45.27 shows as "45.3°" or
            // "45°".
            if (tempTable.hasFractionalAngles) {
                startLabel.setText(df1.format(tempTable.starts[thisPosition]) + "\u00B0");
                stopLabel.setText(df1.format(tempTable.stops[thisPosition]) + "\u00B0");
            } else {
                startLabel.setText(df0.format(tempTable.starts[thisPosition]) + "\u00B0");
                stopLabel.setText(df0.format(tempTable.stops[thisPosition]) + "\u00B0");
            } // end if
        } else {
            //lateral
            String ftLabel = englishUnitType.ENGLISH_UNIT_FEET.toString(mContext);
            // Lateral positions are read as feet and converted to meters only for display when
            // metric is on, with the unit label swapped to match; both are shown as whole numbers.
            double startFeet = tempTable.starts[thisPosition];
            double stopFeet = tempTable.stops[thisPosition];

            if (displayMetricUnits) {
                //get the label
                ftLabel = metricUnitType.METRIC_UNIT_METER.toString(mContext);

                //convert values
                startFeet = convertValue(startFeet, englishUnitType.ENGLISH_UNIT_FEET, metricUnitType.METRIC_UNIT_METER);
                stopFeet = convertValue(stopFeet, englishUnitType.ENGLISH_UNIT_FEET, metricUnitType.METRIC_UNIT_METER);
            } //  end if

            startLabel.setText(df0.format(startFeet) + ftLabel);
            stopLabel.setText(df0.format(stopFeet) + ftLabel);
        } // end if

        //populate additional fields - this is a switch
        switch(tempTable.type) {
            // Speed is a percentage in column 2, with one decimal only when the table has
            // fractional speeds.
            case PIVOT_TABLE_SPEED: {
                SpeedTable speedTable = (SpeedTable) tempTable;

                TextView speedLabel = thisRow.findViewById(R.id.textView4);
                if (speedTable.hasFractionalSpeeds)
                    speedLabel.setText(df1.format(speedTable.speeds[thisPosition]) + "%");
                else
                    speedLabel.setText(df0.format(speedTable.speeds[thisPosition]) + "%");

                // selection check
                if ((selectedRow == thisPosition) && (selectedColumn == 2)) {
                    //there is only one selectable field
                    speedLabel.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gray_stroke_background));

                    //note the label
                    pivotTableDelegate.setSelectedLabel(speedLabel);
                }// end if

                // click listener to select field
                speedLabel.setOnClickListener(v -> pivotTableDelegate.fieldSelected(thisPosition, 2));

                speedLabel.setOnLongClickListener(v -> false);

            } // end SPEED CASE
            break;

            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_AUXILIARY: {
                // RATE and AUXILIARY tables are both read as a SpeedTable's rates, stored in
                // inches and shown with two decimals and an inch mark.
                SpeedTable speedTable = (SpeedTable) tempTable;

                TextView rateLabel = thisRow.findViewById(R.id.textView4);
                double thisRate = speedTable.rates[thisPosition];

                // set default text
                rateLabel.setText(df2.format(thisRate) + "\"");

                // does this need modification
                if (displayMetricUnits) {
                    double mmRate = convertValue(thisRate, englishUnitType.ENGLISH_UNIT_INCH, metricUnitType.METRIC_UNIT_MILLIMETER);
                    String mmLabel = metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
                    // Metric rates drop the decimal once they reach 100 mm. A converted value of
                    // 101.6 shows as "102" plus the label, while 12.7 stays "12.7".
                    if (mmRate >= 100)
                        rateLabel.setText(df0.format(mmRate) + mmLabel);
                    else
                        rateLabel.setText(df1.format(mmRate) + mmLabel);
                } // end if

                // selection check
                if ((selectedRow == thisPosition) && (selectedColumn == 2)) {
                    //there is only one selectable field
                    rateLabel.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gray_stroke_background));

                    //note the label
                    pivotTableDelegate.setSelectedLabel(rateLabel);
                }// end if

                // click listener to select field
                rateLabel.setOnClickListener(v -> pivotTableDelegate.fieldSelected(thisPosition, 2));

                rateLabel.setOnLongClickListener(v -> false);

            } // end RATE CASE
            break;

            // Speed goes in textView4 as column 2 and rate in textView5 as column 3. Here the
            // millimeter label gets a leading space, and the delegate's rate indicators are
            // refreshed every time such a row is drawn.
            case PIVOT_TABLE_SPEED_RATE: {
                SpeedTable speedTable = (SpeedTable) tempTable;

                TextView speedLabel = thisRow.findViewById(R.id.textView4);
                if (speedTable.hasFractionalSpeeds)
                    speedLabel.setText(df1.format(speedTable.speeds[thisPosition]) + "%");
                else
                    speedLabel.setText(df0.format(speedTable.speeds[thisPosition]) + "%");

                TextView rateLabel = thisRow.findViewById(R.id.textView5);
                double thisRate = speedTable.rates[thisPosition];

                // set default text
                rateLabel.setText(df2.format(thisRate) + "\"");
                if (displayMetricUnits) {
                    double mmRate = convertValue(thisRate, englishUnitType.ENGLISH_UNIT_INCH, metricUnitType.METRIC_UNIT_MILLIMETER);
                    String mmLabel = metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
                    mmLabel = " " + mmLabel;

                    if (mmRate >= 100)
                        rateLabel.setText(df0.format(mmRate) + mmLabel);
                    else
                        rateLabel.setText(df1.format(mmRate) + mmLabel);
                } // end if

                //update the rate indicators
                pivotTableDelegate.updateRateIndicators();

                // selection check
                if (selectedRow == thisPosition) {
                    // selection check
                    if (selectedColumn == 2) {
                        speedLabel.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gray_stroke_background));

                        //note the label
                        pivotTableDelegate.setSelectedLabel(speedLabel);
                    } else if (selectedColumn == 3) {
                        rateLabel.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gray_stroke_background));

                        //note label
                        pivotTableDelegate.setSelectedLabel(rateLabel);
                    } // end if
                }// end if

                // click listener to select field
                speedLabel.setOnClickListener(v -> pivotTableDelegate.fieldSelected(thisPosition, 2));
                rateLabel.setOnClickListener(v -> pivotTableDelegate.fieldSelected(thisPosition, 3));

                speedLabel.setOnLongClickListener(v -> false);
                rateLabel.setOnLongClickListener(v -> false);

            } // end DUAL CASE
            break;

            // Base is shown as a whole percentage in column 2, and the rate in column 3 uses the
            // same inch/millimeter rules as the rate table.
            case PIVOT_TABLE_BASE_RATE: {
                SpeedTable speedTable = (SpeedTable) tempTable;

                TextView baseLabel = thisRow.findViewById(R.id.textView4);
                baseLabel.setText(df0.format(speedTable.bases[thisPosition]) + "%");

                TextView rateLabel = thisRow.findViewById(R.id.textView5);
                double   thisRate  = speedTable.rates[thisPosition];

                // set default text
                rateLabel.setText(df2.format(thisRate) + "\"");
                if (displayMetricUnits) {
                    double mmRate = convertValue(thisRate, englishUnitType.ENGLISH_UNIT_INCH, metricUnitType.METRIC_UNIT_MILLIMETER);
                    String mmLabel = metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
                    if (mmRate >= 100)
                        rateLabel.setText(df0.format(mmRate) + mmLabel);
                    else
                        rateLabel.setText(df1.format(mmRate) + mmLabel);
                } // end if

                // selection check
                if (selectedRow == thisPosition) {
                    // selection check
                    if (selectedColumn == 2) {
                        baseLabel.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gray_stroke_background));

                        //note the label
                        pivotTableDelegate.setSelectedLabel(baseLabel);
                    } else if (selectedColumn == 3) {
                        rateLabel.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gray_stroke_background));

                        //note label
                        pivotTableDelegate.setSelectedLabel(rateLabel);
                    } // end if
                }// end if

                // click listener to select field
                baseLabel.setOnClickListener(v -> pivotTableDelegate.fieldSelected(thisPosition, 2));
                rateLabel.setOnClickListener(v -> pivotTableDelegate.fieldSelected(thisPosition, 3));

                baseLabel.setOnLongClickListener(v -> false);
                rateLabel.setOnLongClickListener(v -> false);

            } // end BASE RATE CASE
            break;

            // Frequency is shown in whole hertz in column 2. The flow rate in column 3 is not
            // stored per row: it is computed from that frequency on each draw and printed with one
            // decimal and no unit.
            case PIVOT_TABLE_VFD: {
                VFDTable vfdTable = (VFDTable) tempTable;
                TextView fLabel = thisRow.findViewById(R.id.textView4);
                double thisFreq   = vfdTable.frequencies[thisPosition];
                String hz = mContext.getResources().getString(R.string.hertz_abbreviation);
                fLabel.setText(df0.format(thisFreq) + " " + hz);

                TextView frLabel = thisRow.findViewById(R.id.textView5);
                // Because the flow rate follows from the frequency, editing a row's frequency also
                // changes the flow rate shown on the next redraw.
                double flRate = vfdTable.getVFDFlowRateForFrequency(thisFreq);
                frLabel.setText(df1.format(flRate));

                // selection check
                if (selectedRow == thisPosition) {
                    // selection check
                    if (selectedColumn == 2) {
                        fLabel.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gray_stroke_background));

                        //note the label
                        pivotTableDelegate.setSelectedLabel(fLabel);
                    } else if (selectedColumn == 3) {
                        frLabel.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gray_stroke_background));

                        //note label
                        pivotTableDelegate.setSelectedLabel(frLabel);
                    } // end if
                }// end if

                // click listener to select field
                fLabel.setOnClickListener(v -> pivotTableDelegate.fieldSelected(thisPosition, 2));
                frLabel.setOnClickListener(v -> pivotTableDelegate.fieldSelected(thisPosition, 3));

                fLabel.setOnLongClickListener(v -> false);
                frLabel.setOnLongClickListener(v -> false);

            } // end FREQ CASE
            break;

            // End gun and auxiliary relay tables have only the start/stop range, matching their
            // two-column layout.
            case PIVOT_TABLE_ENDGUN:
            case PIVOT_TABLE_ENDGUN_2:
            case PIVOT_TABLE_ENDGUN_3:
            case PIVOT_TABLE_ENDGUN_4:
            case PIVOT_TABLE_AUX_RELAY_1:
            case PIVOT_TABLE_AUX_RELAY_2:
                // no additional fields
                break;
        } // end switch

        //select the first field of the first row drawn, once
        if (!hasSetInitiaiField) {
            // The delegate null check applies only here; the flag below is set either way, so a
            // missing delegate on the first data row means no initial selection is ever made.
            if (pivotTableDelegate != null)
                pivotTableDelegate.fieldSelected(thisPosition, 0);
            hasSetInitiaiField = true;
        } // end if

        // Returned rows are never reused from convertView, so every redraw reflects the current
        // tempTable values and selection.
        return thisRow;
    } // end getView

} // end class
