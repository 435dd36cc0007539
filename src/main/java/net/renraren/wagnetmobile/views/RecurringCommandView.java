/*
 * Draws one scheduled command as a small cell: a colored highlight bar, the command time on top
 * and an optional detail line below. initView inflates the layout and caches its child views.
 * setViewFromTimedCommand then fills them from a TimedCommand and its Unit, or blanks the cell
 * when given null.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.TimedCommand;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class RecurringCommandView extends LinearLayout
{
    /**
     * Hold the command and unit last shown; they are updated only when a non-null command is
     * passed.
     */
    public TimedCommand thisCmd;
    public Unit thisUnit;

    public Context mContext;

    public LinearLayout backgroundLayout;
    public TextView topLabel;
    public TextView bottomLabel;
    public View highlightView;

    public RecurringCommandView(Context context)
    {
        super(context);
        initView(context);
    }

    public RecurringCommandView(Context context, AttributeSet attrSet)
    {
        super(context, attrSet);
        initView(context);
    }

    private void initView(Context context)
    {

        mContext = context;
        View.inflate(context, R.layout.view_recurring_command, this);

        highlightView = findViewById(R.id.highlight_view);
        backgroundLayout = findViewById(R.id.container_layout);
        topLabel = findViewById(R.id.top_label);
        bottomLabel = findViewById(R.id.bottom_label);
    }

    /**
     * unit must be non-null whenever cmd is, because its time zone formats the time and relay
     * lookups go through it.
     */
    public void setViewFromTimedCommand(TimedCommand cmd, Unit unit)
    {
        if (cmd != null)
        {
            thisCmd = cmd;
            thisUnit = unit;

            RenraRenApplication.pendingCommandType cmdType = thisCmd.type;

            DateFormat df2 = DateFormat.getTimeInstance(DateFormat.SHORT);
            df2.setTimeZone(thisUnit.timezone);
            // The time is formatted short in the unit's time zone and carries no date.
            String timeStr = df2.format(thisCmd.time);

            // Start-now commands and any command tied to a relay get a detail line; every other
            // command shows only its time.
            if ((cmdType == RenraRenApplication.pendingCommandType.PC_START_NOW) || thisCmd.relayNum != 0)
            {
                bottomLabel.setVisibility(View.VISIBLE);

                // Green marks start-now; a relay command that is not start-now gets red.
                if (cmdType == RenraRenApplication.pendingCommandType.PC_START_NOW)
                    highlightView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.start_green_color));
                else
                    highlightView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.stop_red_color));

                topLabel.setVisibility(View.VISIBLE);
                topLabel.setText(timeStr);

                String bottomStr = thisCmd.startSide.toShortString(mContext, thisUnit.unitType);

                // Append the wait-for-pressure marker
                if (thisCmd.waitForPressure)
                {
                    // A space is added only when start side text already exists, so the marker
                    // never follows a leading blank.
                    if (bottomStr.equals(""))
                        bottomStr = mContext.getString(R.string.wait_for_pressure_abbreviation);
                    else
                        bottomStr = bottomStr + " " + mContext.getString(R.string.wait_for_pressure_abbreviation);
                }

                // Start side and pressure text take precedence over the relay alias. If the relay
                // number matches no relay, the label is hidden.
                if (!bottomStr.equals(""))
                    bottomLabel.setText(bottomStr);
                else if (thisCmd.relayNum != 0)
                {
                    // For example, relay number 2 with empty start side text and no wait for
                    // pressure shows relay 2's alias.
                    Relay thisRelay = thisUnit.getRelayByNumber(thisCmd.relayNum);
                    if (thisRelay != null)
                    bottomLabel.setText(thisRelay.alias);
                    else
                        bottomLabel.setVisibility(View.GONE);
                } else
                {
                    bottomLabel.setVisibility(View.GONE);
                }
            }
            else
            {
                // Stop command: only the time is shown
                bottomLabel.setVisibility(View.GONE);
                highlightView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.stop_red_color));

                topLabel.setVisibility(View.VISIBLE);
                topLabel.setText(timeStr);
            }
        }
        else
        {
            // Empty view
            topLabel.setVisibility(View.GONE);
            bottomLabel.setVisibility(View.GONE);
            // An empty cell turns both the container and the highlight transparent, while the
            // other branches set only the highlight color.
            backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
            highlightView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
