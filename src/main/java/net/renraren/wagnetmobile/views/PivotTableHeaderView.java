/*
 * Shows the column header row for a table of a unit's values. It picks one of several header
 * layouts from the table type, and for rate, auxiliary and base rate tables also from the unit
 * type. The constructors inflate the endgun header, because type is still null when they call
 * initView. setType later removes the children and inflates the layout for the new type. unitType
 * and unitString must be assigned before that call, since the layout choice and the VFD labels
 * read them.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class PivotTableHeaderView extends LinearLayout
{
    /**
     * Holds the table type last passed to setType; it stays null until the first call.
     */
    public RenraRenApplication.pivotTableType type;
    public RenraRenApplication.unitTypeNumber unitType;
    /**
     * Second-column text for VFD tables. It is read only while that layout is built, so a later
     * change needs another setType call.
     */
    public String unitString;
    private Context mContext;

    public PivotTableHeaderView(Context context)
    {
        super(context);
        mContext = context;

        initView(context);
    }

    public PivotTableHeaderView(Context context, AttributeSet attrSet)
    {
        super(context, attrSet);
        mContext = context;

        initView(context);
    }

    public void initView(Context context)
    {
        // When called from either constructor, type is always null here, so a new header always
        // starts with the endgun layout.
        if (type == null) {
            View.inflate(context, R.layout.view_pivot_table_header_endgun, this);
        } else {
            switch (type) {
                case PIVOT_TABLE_ENDGUN:
                case PIVOT_TABLE_ENDGUN_2:
                case PIVOT_TABLE_ENDGUN_3:
                case PIVOT_TABLE_ENDGUN_4:
                case PIVOT_TABLE_AUX_RELAY_1:
                case PIVOT_TABLE_AUX_RELAY_2:
                    View.inflate(context, R.layout.view_pivot_table_header_endgun, this);
                    break;

                case PIVOT_TABLE_RATE:
                case PIVOT_TABLE_AUXILIARY:
                    // Commander VP and Icon Link units get a depth header instead of the rate
                    // header; a null unitType falls through to the rate header.
                    if(unitType != null && (unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE
                        || unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE)) {
                        View.inflate(context, R.layout.view_pivot_table_header_depth, this);
                    } else {
                        View.inflate(context, R.layout.view_pivot_table_header_rate, this);
                    }
                    break;
                case PIVOT_TABLE_SPEED:
                    View.inflate(context, R.layout.view_pivot_table_header_speed, this);
                    break;
                case PIVOT_TABLE_SPEED_RATE:
                    View.inflate(context, R.layout.view_pivot_table_header_speedrate, this);
                    break;
                case PIVOT_TABLE_BASE_RATE:
                    // Only Tracker SP units get the base depth header; any other unit type, or
                    // null, gets base rate.
                    if(unitType != null && unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
                        View.inflate(context, R.layout.view_pivot_table_header_basedepth, this);
                    } else {
                        View.inflate(context, R.layout.view_pivot_table_header_baserate, this);
                    }
                    break;
                case PIVOT_TABLE_VFD:
                    // VFD reuses the speed and rate layout and relabels its two columns. Inflating
                    // with a root returns this view, so the lookups search all of its children.
                    View headerView = View.inflate(context, R.layout.view_pivot_table_header_speedrate, this);
                    TextView speedLabel = headerView.findViewById(R.id.textView4);
                    speedLabel.setText(context.getResources().getString(R.string.frequency_hertz));
                    TextView rateLabel = headerView.findViewById(R.id.textView5);
                    rateLabel.setText(unitString);
                    break;
                default:
                    View.inflate(context, R.layout.view_pivot_table_header_rate, this);
                    break;
            }
        }
    }


    public void setType(RenraRenApplication.pivotTableType tableType)
    {
        // Removing the children first leaves exactly one header layout, since every inflate below
        // appends to this view.
        this.removeAllViews();
        type = tableType;

        // tableType must not be null, because switching on a null enum throws
        // NullPointerException.
        switch (type)
        {
            case PIVOT_TABLE_ENDGUN:
            case PIVOT_TABLE_ENDGUN_2:
            case PIVOT_TABLE_ENDGUN_3:
            case PIVOT_TABLE_ENDGUN_4:
            case PIVOT_TABLE_AUX_RELAY_1:
            case PIVOT_TABLE_AUX_RELAY_2:
                View.inflate(mContext, R.layout.view_pivot_table_header_endgun, this);
                break;

            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_AUXILIARY:
                if(unitType != null && (unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE)) {
                    View.inflate(mContext, R.layout.view_pivot_table_header_depth, this);
                } else {
                    View.inflate(mContext, R.layout.view_pivot_table_header_rate, this);
                }
                break;
            case PIVOT_TABLE_SPEED:
                View.inflate(mContext, R.layout.view_pivot_table_header_speed, this);
                break;
            case PIVOT_TABLE_SPEED_RATE:
                View.inflate(mContext, R.layout.view_pivot_table_header_speedrate, this);
                break;
            case PIVOT_TABLE_BASE_RATE:
                if(unitType != null && unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
                    View.inflate(mContext, R.layout.view_pivot_table_header_basedepth, this);
                } else {
                    View.inflate(mContext, R.layout.view_pivot_table_header_baserate, this);
                }
                break;
            case PIVOT_TABLE_VFD:
                View headerView = View.inflate(mContext, R.layout.view_pivot_table_header_speedrate, this);
                TextView speedLabel = headerView.findViewById(R.id.textView4);
                speedLabel.setText(mContext.getResources().getString(R.string.frequency_hertz));
                TextView rateLabel = headerView.findViewById(R.id.textView5);
                rateLabel.setText(unitString);
                break;
            default:
                View.inflate(mContext, R.layout.view_pivot_table_header_rate, this);
                break;
        }

        this.invalidate();
    }
}
