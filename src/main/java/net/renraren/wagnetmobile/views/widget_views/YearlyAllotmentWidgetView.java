/*
 * Shows a unit's yearly water allotment as used-versus-total figures for volume and depth, plus a
 * donut chart of the percentage used. Once setUnitandTempUnit stores the units through the
 * superclass, it may start a background download and then calls initView. initView inflates the
 * layout, binds the labels and chart, and calls setupView. setupView reads the unit's request
 * state each time it runs: it shows "-" placeholders until the allotment request has executed and
 * real numbers afterwards. waterAllotmentDownloaded reruns setupView so the same labels can be
 * refreshed in place.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.DonutChartView;

public class YearlyAllotmentWidgetView extends WidgetView {

    //Controls
    public TextView titleLabel, volumeUsedLabel, volumeUnitLabel, depthUsedLabel, depthUnitLabel;
    public DonutChartView donutChart;

    public YearlyAllotmentWidgetView(Context context) {
        super(context);
    }

    public YearlyAllotmentWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUnitandTempUnit(Unit thisUnit, Unit tempUnit, PendingCommandAdapter pendingCommandAdapter) {
        super.setUnitandTempUnit(thisUnit, tempUnit, pendingCommandAdapter);

        // The request is started until its data has arrived: the unit records its type only then,
        // so setupView shows placeholders meanwhile and a failed download is asked for again.
        if (!this.thisUnit.hasExecutedRequest(RenraRenApplication.requestType.NEW_API_WATER_ALLOTMENT_DATA_REQUEST)) {
            RenraRenApplication.WaterAllotmentRequestTask getWaterAllotmentUnitData = new RenraRenApplication.WaterAllotmentRequestTask(this.thisUnit);
            Thread requestThread = new Thread(getWaterAllotmentUnitData);
            requestThread.start();
        }

        // Runs after the superclass call so that thisUnit is set before setupView reads it.
        initView(getContext());
    }

    @Override
    public void initView(Context context) {
        super.initView(context);

        layoutResourceID = R.layout.view_yearly_allotment_widget;

        // Passing this as the root attaches the inflated layout directly to this view.
        View rootView = inflate(context, layoutResourceID, this);

        //Android Widgets
        titleLabel = rootView.findViewById(R.id.title_label);
        volumeUsedLabel = rootView.findViewById(R.id.volume_used_label);
        volumeUnitLabel = rootView.findViewById(R.id.volume_unit_label);
        depthUsedLabel = rootView.findViewById(R.id.depth_used_label);
        depthUnitLabel = rootView.findViewById(R.id.depth_unit_label);
        donutChart = rootView.findViewById(R.id.donut_chart);

        setupView();
    }

    public void setupView(){
        // Sampled once so that every label and the chart agree on placeholder versus real data
        // within one pass.
        boolean hasExecutedRquest = thisUnit.hasExecutedRequest(RenraRenApplication.requestType.NEW_API_WATER_ALLOTMENT_DATA_REQUEST);
        titleLabel.setText(getContext().getText(R.string.yearly_allotment_title));

        //Volume
        String usedString = hasExecutedRquest ? shortBigNumberFormat(thisUnit.getYearlyAllotmentUsed()) : "-";
        String allotmentString = hasExecutedRquest ? shortBigNumberFormat(thisUnit.getYearlyAllotment()) : "-";
        volumeUsedLabel.setText(mContext.getString(R.string.yearly_allotment_value, usedString, allotmentString));
        if(thisUnit.shouldDisplayMetricUnits()){
            volumeUnitLabel.setText(RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER.toTitle(getContext()));
        }
        else{
            volumeUnitLabel.setText(RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON.toTitle(getContext()));
        }

        //Depth
        DecimalFormat numFormat = new DecimalFormat("@@@@");
        usedString = hasExecutedRquest ? numFormat.format(thisUnit.getYearlyAllotmentUsedInches()) : "-";
        allotmentString = hasExecutedRquest ?  numFormat.format(thisUnit.getYearlyAllotmentInches()) : "-";
        depthUsedLabel.setText(mContext.getString(R.string.yearly_allotment_value, usedString, allotmentString));
        if(thisUnit.shouldDisplayMetricUnits()){
            depthUnitLabel.setText(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toTitle(getContext()));
        }
        else{
            depthUnitLabel.setText(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toTitle(getContext()));
        }

        //Donut Chart
        if(hasExecutedRquest){
            // A zero allotment is replaced by 1 to avoid dividing by zero, so 0 used shows 0%. For
            // example, 750 used of 1000 rounds to 75.
            double total = thisUnit.yearlyAllotment == 0.0 ? 1 : thisUnit.yearlyAllotment;
            int percent = (int) Math.round((thisUnit.yearlyAllotmentUsed / total) * 100.0);
            // A negative result, which comes only from a negative used or total value, is shown as
            // a full chart.
            percent = percent < 0 ? 100 : percent;
            donutChart.setPercent(percent);
        }
        else{
            donutChart.setPercent(0);
        }


        // Forces a redraw so the chart repaints with the new percent.
        donutChart.invalidate();
    }

    /**
     * Uses three significant digits once past a threshold, so 2,345,678 becomes 2.35 with the
     * million abbreviation and 45,600 becomes 45.6 with the thousand abbreviation. The checks are
     * strict, so exactly 1000 is returned as "1000".
     */
    public String shortBigNumberFormat(int value) {
        DecimalFormat numFormat = new DecimalFormat("@@@");
        double valueDouble = (double) value;

        if( valueDouble > 1000000d){ // Bigger then Millions
            return numFormat.format(valueDouble/1000000d) + " " + getContext().getString(R.string.million_short_abbr);
        }
        else if(valueDouble > 1000d) { // Bigger then 1000s
            return numFormat.format(valueDouble/1000d) + " " + getContext().getString(R.string.thousand_short_abbr);
        }

        return  String.valueOf(value);
    }

    /**
     * Rebuilds all labels and the chart from the unit's current state, so the placeholders give
     * way to figures once the request counts as executed.
     */
    public void waterAllotmentDownloaded() {
        setupView();
    }
}
