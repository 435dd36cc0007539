/*
 * Shows a pivot unit's map widget with an alert indicator and two label pairs that summarise the
 * next start and the next stopping event. initView inflates the layout, binds the child views and
 * then calls setupView, which hides the weather section and fills the alerts and labels from the
 * thisUnit state inherited from WidgetView. setLabels scans thisUnit.timedCommands for the
 * earliest start and stop commands. It then picks each label's text from the unit type, lateral
 * type, status and several minutes-until counters. The view fields stay null until initView has
 * run, so setupView and its helpers must be called after it.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import java.text.DateFormat;
import java.util.Date;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.TimedCommand;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class PivotMapWidgetView extends WidgetView {

    /* Constructor */
    public PivotMapWidgetView(Context context) {
        super(context);
    }

    public PivotMapWidgetView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /* View Elements */
    public MapView mapView;
    public TextView alertLabel;
    public ImageView alertImage;
    public TextView startLabel;
    public TextView startTimeLabel;
    public TextView stopLabel;
    public TextView stopTimeLabel;
    public LinearLayout weatherLayout;
    public TextView currentTempLabel;
    public TextView precipChanceLabel;
    public TextView highLowTempLabel;
    public ImageView windDirectionIcon;
    public TextView windSpeedLabel;

    @Override
    public void initView(Context context) {
        // Runs WidgetView's own initialisation before this subclass assigns its layout and
        // inflates it.
        super.initView(context);
        layoutResourceID = R.layout.view_pivot_map_widget2;

        if (layoutResourceID != -1) {
            // Inflating with this as the root attaches the layout to the widget, so the
            // findViewById calls below search the inflated children.
            final View holderView = inflate(context, layoutResourceID, this);
            mapView = holderView.findViewById(R.id.pivot_map);
            alertLabel = holderView.findViewById(R.id.alert_label);
            alertImage = holderView.findViewById(R.id.alert_image);
            startLabel = holderView.findViewById(R.id.start_label);
            startTimeLabel = holderView.findViewById(R.id.start_time_label);
            stopLabel = holderView.findViewById(R.id.stop_label);
            stopTimeLabel = holderView.findViewById(R.id.stop_time_label);
            weatherLayout = holderView.findViewById(R.id.weather_layout);
            currentTempLabel = holderView.findViewById(R.id.current_temp_label);
            precipChanceLabel = holderView.findViewById(R.id.precip_chance_label);
            highLowTempLabel = holderView.findViewById(R.id.high_low_temp_label);
            windDirectionIcon = holderView.findViewById(R.id.wind_direction_icon);
            windSpeedLabel = holderView.findViewById(R.id.wind_speed_label);

            // Called only after every child view is bound, because setupView and its helpers
            // dereference them without null checks.
            setupView();
        }
    }

    public void setupView() {
        // The weather section is hidden on every setup call.
        weatherLayout.setVisibility(GONE);

        setAlerts();
        setLabels();
    }

    /* Alert View */
    public void setAlerts() {
        // Any pending timed command hides the text and shows the alert image instead; a null or
        // empty list shows the no-warnings text and hides the image.
        if (thisUnit.timedCommands != null
                && thisUnit.timedCommands.size() > 0) {
            /* Commands - No Alerts */
            alertLabel.setVisibility(GONE);
            alertImage.setVisibility(VISIBLE);
        } else {
            /* No Alerts or Commands */
            alertLabel.setText(mContext.getString(R.string.no_warnings_title));
            alertLabel.setVisibility(VISIBLE);
            alertImage.setVisibility(GONE);
        }
    }

    /* Start / Stop Labels */
    public void setLabels() {
        // These are two SHORT formats in the unit's time zone: channel1DateFormat gives the date
        // and channel4DateFormat the time, and they are joined below as time, a dash, then date.
        final DateFormat channel1DateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        channel1DateFormat.setTimeZone(thisUnit.timezone);
        final DateFormat channel4DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        channel4DateFormat.setTimeZone(thisUnit.timezone);
        Date startDate = null;
        Date stopDate = null;

        /* Check Commands for Start and Stop Dates */
        if (thisUnit.timedCommands != null) {
            for (int i = 0; i < thisUnit.timedCommands.size(); i++) {
                final TimedCommand pendingCommand = thisUnit.timedCommands.get(i);
                if (pendingCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW) {
                    if (startDate == null) {
                        startDate = thisUnit.getNextExecutionTimeForCommand(pendingCommand);
                    } else if ((thisUnit.getNextExecutionTimeForCommand(pendingCommand)).before(startDate)) {
                        startDate = thisUnit.getNextExecutionTimeForCommand(pendingCommand);
                    }
                } else if (pendingCommand.type == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
                    if (stopDate == null) {
                        stopDate = thisUnit.getNextExecutionTimeForCommand(pendingCommand);
                    } else if ((thisUnit.getNextExecutionTimeForCommand(pendingCommand)).before(stopDate)) {
                        stopDate = thisUnit.getNextExecutionTimeForCommand(pendingCommand);
                    }
                }
            }
        }

        /* Set Default, Scheduled, or Circle Revolution Start Label*/
        if (thisUnit.unitType != RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE
                && thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE
                && (thisUnit.status == RenraRenApplication.pivotStatus.FWD
                || thisUnit.status == RenraRenApplication.pivotStatus.REV
                || thisUnit.status == RenraRenApplication.pivotStatus.ON)) {
            /* Circle Revolution */
            startLabel.setText(thisActivity.getString(R.string.complete_revolution_title));
            // A moving circle pivot (status FWD, REV or ON) that is not a Tracker SP unit shows
            // its full revolution time in place of a start time.
            startTimeLabel.setText(RenraRenApplication.convertMinutesToTextString(thisUnit.fullRevTime, mContext));
        } else {
            /* Default */
            startLabel.setText(mContext.getString(R.string.start));
            // Otherwise the earliest start command found above is shown, or the none-scheduled
            // text when there was none.
            if (startDate != null) {
                String startDateText = channel4DateFormat.format(startDate) + " - " + channel1DateFormat.format(startDate);
                startTimeLabel.setText(startDateText);
            } else {
                startTimeLabel.setText(mContext.getString(R.string.none_scheduled));
            }
        }

        /* Set Stop Label */
        /* Check Circle Type and Unit Type */
        if (thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE
                || thisUnit.unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
            /* Linear or Precision Link */
            /* Next Stop Command Time */
            stopLabel.setText(mContext.getString(R.string.stop));
            // Non-circle units and Precision Link units show the earliest PC_STOP_NOW time, so the
            // minute counters below are never consulted for them.
            if (stopDate != null) {
                String stopDateText = channel4DateFormat.format(stopDate) + " - " + channel1DateFormat.format(stopDate);
                stopTimeLabel.setText(stopDateText);
            } else {
                stopTimeLabel.setText(mContext.getString(R.string.none_scheduled));
            }
        } else {
            // For the remaining circle units the label shows whichever comes first of the next
            // stop command, SIS and auto reverse. Each count is in minutes, and zero means not
            // set.
            int commandStopMinutes = thisUnit.getMinutesUntilNextStopCommand();
            int commandAutoRevMinutes = 0;

            int dualSISMinutes = 0;
            int sisMinutes = thisUnit.getMinutesUntilSIS();

            /* Check if Commander FC */
            if (thisUnit.isFieldCommander()) {
                // The cast is valid only if isFieldCommander() implies a FieldCommander instance;
                // otherwise it throws ClassCastException.
                final FieldCommander tempComm = (FieldCommander) thisUnit;
                /* Commander FC Dual SIS */
                dualSISMinutes = tempComm.getMinutesUntilDualSIS();
                // Merges dual SIS into sisMinutes. When both are set the smaller wins, so 40 and
                // 25 give 25. When only dual SIS is set its value is used, and when only SIS is
                // set it is left unchanged.
                if (dualSISMinutes != 0 && sisMinutes != 0) {
                    /* Both Set */
                    /* Take Lowest of Dual SIS and SIS */
                    sisMinutes = Math.min(dualSISMinutes, sisMinutes);
                } else if (sisMinutes == 0) {
                    /* Only Dual SIS set */
                    sisMinutes = dualSISMinutes;
                }
                /* Check FC for Auto Reverse */
                commandAutoRevMinutes = tempComm.getMinutesUntilAutoReverse();
            }

            /* Determine Which Action Comes First */
            if (commandStopMinutes != 0
                    && (sisMinutes == 0 || (commandStopMinutes < sisMinutes))
                    && (commandAutoRevMinutes == 0 || commandStopMinutes < commandAutoRevMinutes)) {
                /* Next Stop Command Time */
                stopLabel.setText(mContext.getString(R.string.stop));
                // Chosen when the stop command is set and strictly earlier than every other set
                // counter, for example stop 30, SIS 45 and auto reverse 0. The shown text comes
                // from stopDate, the earliest PC_STOP_NOW time, not from commandStopMinutes.
                String stopDateText = channel4DateFormat.format(stopDate) + " - " + channel1DateFormat.format(stopDate);
                stopTimeLabel.setText(stopDateText);
            } else if (sisMinutes != 0
                    && (commandStopMinutes == 0 || sisMinutes < commandStopMinutes)
                    && (commandAutoRevMinutes == 0 || sisMinutes < commandAutoRevMinutes)) {
                /* Next SIS */
                if (thisUnit.isPrecisionLink() || thisUnit.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT) {
                    // SIS wins under the same strict rule. Precision Link units and TL_PIVOT
                    // pivots get the stop-angle title for the same SIS count.
                    stopLabel.setText(R.string.time_to_stop_angle_title);
                } else {
                    stopLabel.setText(thisActivity.getString(R.string.time_to_sis_title));
                }
                stopTimeLabel.setText(RenraRenApplication.convertMinutesToTextStringForTimeToSis(sisMinutes, mContext));
            } else if (commandAutoRevMinutes != 0
                    && (commandStopMinutes == 0 || commandAutoRevMinutes < commandStopMinutes)
                    && (sisMinutes == 0 || commandAutoRevMinutes < sisMinutes)) {
                /* Next Auto Reverse */
                stopLabel.setText(mContext.getString(R.string.time_to_auto_rev_title));
                // Auto reverse wins under the same strict rule. Because every test uses strict
                // less-than, equal nonzero counters such as stop 30 and SIS 30 match no branch and
                // fall through to the default below.
                stopTimeLabel.setText(RenraRenApplication.convertMinutesToTextString(commandAutoRevMinutes, mContext));
            } else {
                /* Check Precision Link */
                if (thisUnit.unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE
                        || thisUnit.unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
                    /* Precision Link or Tracker SP */
                    stopLabel.setText(mContext.getString(R.string.stop));
                    // With nothing due, Precision Link and Tracker SP units show the
                    // none-scheduled text.
                    stopTimeLabel.setText(mContext.getString(R.string.none_scheduled));
                } else {
                    /* Circle Pivots */
                    stopLabel.setText(thisActivity.getString(R.string.remaining_revolution_title));
                    // Other circle units fall back to the remaining revolution time.
                    stopTimeLabel.setText(RenraRenApplication.convertMinutesToTextString(thisUnit.remainingRevTime, mContext));
                }
            }
        }
    }
}
