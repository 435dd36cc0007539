/*
 * Drives an expandable settings screen for one unit's load control: it shows a status summary, any
 * scheduled overrides, one-tap and custom override scheduling, and per-unit switches. setUnit
 * fixes which sections exist and their group indices. The getGroup/getChild view methods then
 * build each row by comparing the list position against those indices. Switch taps edit only
 * tempUnit, a copy of the unit, and call notifyDataSetChanged to redraw. Override creation and
 * deletion go through AlertDialog confirmations that start a RenraRenApplication send task on a
 * new Thread, and the date picker chains into the time picker to edit the custom start and end.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.LoadControlEvent;
import net.renraren.wagnetmobile.dataobjects.LoadControlOverride;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class LoadControlAdapter extends BaseExpandableListAdapter {

    /**
     * The unit as given. Section layout, timezone and command availability are read from it, while
     * every switch and override edit goes to tempUnit.
     */
    public Unit thisUnit;
    /**
     * Editable copy taken in setUnit. Toggles, summary text and override rows all read and write
     * this copy, so thisUnit keeps the values it was passed in with.
     */
    public Unit tempUnit;
    /**
     * Custom override window edited by the schedule section's Start and End rows. Both are set to
     * now and now plus 12 hours in setUnit, and are clamped in showTimePickerAlert.
     */
    public Date tempOverrideStart;
    public Date tempOverrideEnd;
    /**
     * Which end of the custom window the pickers are editing: 0 means tempOverrideStart, 1 means
     * tempOverrideEnd. The row click handlers set it before they open showDatePickerAlert.
     */
    public int tempTimeSelection;
    /**
     * Group index of each section, or -1 when the section is absent. No list position is -1, so an
     * absent section's branch in getChildrenCount and getChildView never matches.
     */
    public int summarySection;
    public int overrideTimeSection;
    public int twelveHourSection;
    public int scheduleSection;
    public int restartSection;
    public int autoStopSection;
    public int ignoreTimedCmdsSection;
    /**
     * Group count reported to the list. setSectionNumbers keeps it equal to the number of section
     * indices that are not -1.
     */
    public int numSections;
    /**
     * True when the unit is a FieldCommander whose w2cp flag is set and whose version is at least
     * 38. It is recomputed only for field commanders and decides whether the restart row uses the
     * wfp layout.
     */
    public boolean wfpIsEnabled;
    public Activity thisActivity;

    /**
     * Leaves the unit unset. setUnit must run before the list queries the adapter, because
     * getGroupCount and every view method dereference thisUnit and tempUnit.
     */
    public LoadControlAdapter(Activity c) {
        super();
        thisActivity = c;
    }

    public LoadControlAdapter(Activity a, Unit u) {
        this(a);
        this.setUnit(u);
    }

    /**
     * Order matters here: thisUnit must be assigned before setSectionNumbers reads its flags, and
     * tempUnit must exist before any view is built. The default custom window starts now and ends
     * 12 hours later, so the Start and End rows show sensible values before the user picks any.
     */
    public void setUnit(Unit u) {
        thisUnit = u;
        tempUnit = u.copy();
        if (this.thisUnit.isFieldCommander()) {
            FieldCommander fc = (FieldCommander) this.thisUnit;
            // Both conditions are needed; a field commander below version 38 or without w2cp gets
            // the plain restart switch.
            this.wfpIsEnabled = fc.w2cp && fc.version >= 38;
        }
        setSectionNumbers();
        tempOverrideStart = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(tempOverrideStart);
        cal.add(Calendar.HOUR, 12);
        tempOverrideEnd = cal.getTime();
    }

    /**
     * Assigns consecutive group indices to the sections the unit needs and sets unused ones to -1.
     * Example: a PRO unit that is not a PivotController, with no override and a non-empty
     * loadControlArray, gets summary 0, twelve-hour 1, schedule 2, restart 3, ignore-timed 4,
     * auto-stop -1 and numSections 5. It reads thisUnit, so toggles on tempUnit never change the
     * layout.
     */
    public void setSectionNumbers() {
        // An active or pending override brings in both the summary and the scheduled-override
        // list, and shifts every later section down by one.
        if (thisUnit.underOverride || thisUnit.pendingOverride) {
            this.summarySection = 0;
            this.overrideTimeSection = 1;
            this.twelveHourSection = 2;
            this.scheduleSection = 3;
            // Restart, ignore-timed-commands and auto-stop exist only for PRO service. Auto-stop
            // exists only when the unit is also a PivotController, and dropping it reduces
            // numSections by one.
            if (this.thisUnit.service == RenraRenApplication.serviceType.PRO) {
                this.restartSection = 4;
                this.ignoreTimedCmdsSection = 5;
                this.autoStopSection = 6;
                this.numSections = 7;
                if (!(this.thisUnit instanceof PivotController)) {
                    this.autoStopSection = -1;
                    this.numSections = 6;
                }
            } else {
                this.restartSection = -1;
                this.ignoreTimedCmdsSection = -1;
                this.autoStopSection = -1;
                this.numSections = 4;
            }
        } else {
            // Without an override, the summary appears only when there are load-control events.
            // Precondition: loadControlArray must be non-null here, since size() is called without
            // a null check, unlike in getLoadControlSummary.
            if (thisUnit.loadControlArray.size() > 0) {
                this.summarySection = 0;
                this.overrideTimeSection = -1;
                this.twelveHourSection = 1;
                this.scheduleSection = 2;
                if (this.thisUnit.service == RenraRenApplication.serviceType.PRO) {
                    this.restartSection = 3;
                    this.ignoreTimedCmdsSection = 4;
                    this.autoStopSection = 5;
                    this.numSections = 6;
                    if (!(this.thisUnit instanceof PivotController)) {
                        this.autoStopSection = -1;
                        this.numSections = 5;
                    }
                } else {
                    this.restartSection = -1;
                    this.ignoreTimedCmdsSection = -1;
                    this.autoStopSection = -1;
                    this.numSections = 3;
                }
            } else {
                // No override and no events: the list starts directly with the twelve-hour
                // override row at group 0.
                this.summarySection = -1;
                this.overrideTimeSection = -1;
                this.twelveHourSection = 0;
                this.scheduleSection = 1;
                if (this.thisUnit.service == RenraRenApplication.serviceType.PRO) {
                    this.restartSection = 2;
                    this.ignoreTimedCmdsSection = 3;
                    this.autoStopSection = 4;
                    this.numSections = 5;
                    if (!(this.thisUnit instanceof PivotController)) {
                        this.autoStopSection = -1;
                        this.numSections = 4;
                    }
                } else {
                    this.restartSection = -1;
                    this.ignoreTimedCmdsSection = -1;
                    this.autoStopSection = -1;
                    this.numSections = 2;
                }
            }
        }
    }

    /**
     * Builds the summary banner text from tempUnit with this precedence: override (active or
     * pending), then under load control, then pending load control. If no state applies, or the
     * needed override or event is missing, it returns an empty string. Dates are written as month
     * name and two-digit day and times on a 12-hour clock, both in the unit's timezone, not the
     * device's.
     */
    public String getLoadControlSummary() {

        SimpleDateFormat mDateFormat = new SimpleDateFormat("MMMM dd");
        mDateFormat.setTimeZone(this.thisUnit.timezone);
        SimpleDateFormat mTimeFormat = new SimpleDateFormat("h:mm a");
        mTimeFormat.setTimeZone(this.thisUnit.timezone);

        if (this.tempUnit.underOverride || this.tempUnit.pendingOverride) {
            LoadControlOverride thisOverride = this.tempUnit.getCurrentLoadControlOverride();
            if (thisOverride == null)
                return "";
            // A stop date picks the five-argument string with start and end. An open-ended
            // override gets the variant with only the start.
            if (thisOverride.stopDate != null)
                return thisActivity.getString(R.string.load_control_override_summary, this.tempUnit.alias, mTimeFormat.format(thisOverride.startDate), mDateFormat.format(thisOverride.startDate), mTimeFormat.format(thisOverride.stopDate), mDateFormat.format(thisOverride.stopDate));
            else
                return thisActivity.getString(R.string.load_control_override_summary_2, this.tempUnit.alias, mTimeFormat.format(thisOverride.startDate), mDateFormat.format(thisOverride.startDate));
        } else if (this.tempUnit.underLoadControl) {
            if (this.tempUnit.loadControlArray == null || this.tempUnit.loadControlArray.size() == 0)
                return "";
            // The first entry of loadControlArray is taken as the current event; for the pending
            // case below its start is shown instead of its stop.
            LoadControlEvent thisEvent = this.tempUnit.loadControlArray.get(0);
            if (thisEvent.stopDate != null) {
                return thisActivity.getString(R.string.under_load_control_summary, this.tempUnit.alias, mDateFormat.format(thisEvent.stopDate), mTimeFormat.format(thisEvent.stopDate));
            } else {
                return thisActivity.getString(R.string.under_load_control_summary_2, this.tempUnit.alias);
            }
        } else if (this.tempUnit.pendingLoadControl) {
            if (this.tempUnit.loadControlArray == null || this.tempUnit.loadControlArray.size() == 0)
                return "";
            LoadControlEvent thisEvent = this.tempUnit.loadControlArray.get(0);
            return thisActivity.getString(R.string.pending_load_control_summary, this.tempUnit.alias, mDateFormat.format(thisEvent.startDate), mTimeFormat.format(thisEvent.startDate));
        } else {
            return "";
        }
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    /**
     * Group count is whatever setSectionNumbers last computed. After a change that adds or removes
     * a section, setSectionNumbers must run again before notifyDataSetChanged.
     */
    @Override
    public int getGroupCount() {
        return numSections;
    }

    /**
     * The override section has one child per entry in tempUnit.overrideArray, or zero when the
     * array is null or empty. The schedule section has three fixed children: the schedule button,
     * Start and End. Every other section has a single row.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == this.overrideTimeSection) {
            if (tempUnit.overrideArray != null && tempUnit.overrideArray.size() > 0)
                return tempUnit.overrideArray.size();
            else
                return 0;
        } else if (groupPosition == this.scheduleSection)
            return 3;
        else
            return 1;
    }

    /**
     * Rows are built directly from section indices and tempUnit in the view methods, so no backing
     * objects or ids are exposed here.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * A new view is inflated on every call and convertView is not reused. Only the
     * scheduled-overrides section keeps a real header, with its title and the right button hidden.
     * Every other group is replaced by a plain spacer layout, so those sections have no visible
     * header.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = thisActivity.getLayoutInflater();
        View thisView;
        TextView textView;
        ImageButton rightButton;

        // On tablets the two-button header is used with its left and center buttons hidden. The
        // label, right button and underline get an 8dp side margin, converted to pixels for the
        // current screen density.
        if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
            thisView = mInflater.inflate((R.layout.list_item_group_underlined_2_view_button), parent, false);
            ImageButton leftButton = (ImageButton) thisView.findViewById(R.id.left_image_button);
            leftButton.setVisibility(View.GONE);
            ImageButton centerButton = (ImageButton) thisView.findViewById(R.id.center_image_button);
            centerButton.setVisibility(View.GONE);
            final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, thisActivity.getResources().getDisplayMetrics());
            rightButton = (ImageButton) thisView.findViewById(R.id.image_button);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rightButton.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, padding, params.bottomMargin);
            textView = (TextView) thisView.findViewById(R.id.text_label);
            params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            params.setMargins(padding, params.topMargin, params.rightMargin, params.bottomMargin);
            View baselineBar = thisView.findViewById(R.id.baseline_bar_view);
            params = (ViewGroup.MarginLayoutParams) baselineBar.getLayoutParams();
            params.setMargins(padding, 0, padding, 0);
        } else {
            thisView = mInflater.inflate((R.layout.list_item_group_view_button), parent, false);
            textView = (TextView) thisView.findViewById(R.id.text_label);
            rightButton = (ImageButton) thisView.findViewById(R.id.image_button);
        }
        if (groupPosition == this.overrideTimeSection) {
            textView.setText(R.string.scheduled_overrides_title);
            rightButton.setVisibility(View.GONE);
        } else
            thisView = mInflater.inflate((R.layout.list_item_clear_15dp_height), parent, false);

        return thisView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = thisActivity.getLayoutInflater();
        View thisView = mInflater.inflate((R.layout.list_item_load_control_summary), parent, false);
        final RenraRenApplication mApplication = (RenraRenApplication) thisActivity.getApplicationContext();
        boolean hasLoadControlCommand = this.thisUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kLoadControlCmdAbility), null);
        if (groupPosition == this.summarySection) {
            thisView = mInflater.inflate((R.layout.list_item_load_control_summary), parent, false);
            ImageView warningImage = (ImageView) thisView.findViewById(R.id.warning_icon);
            TextView summaryLabel = (TextView) thisView.findViewById(R.id.summary_label);
            LinearLayout thisLayout = (LinearLayout) thisView.findViewById(R.id.top_layout);
            summaryLabel.setText(getLoadControlSummary());
            // The banner colour follows the same precedence as getLoadControlSummary: red with the
            // red icon for an override, yellow for load control in effect, grey otherwise.
            if (this.tempUnit.underOverride || this.tempUnit.pendingOverride) {
                thisLayout.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.agsense_alert_red));
                warningImage.setImageResource(R.drawable.load_control_red);
            } else if (this.tempUnit.underLoadControl) {
                thisLayout.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.agsense_alert_yellow));
                warningImage.setImageResource(R.drawable.load_control_yellow);
            } else {
                thisLayout.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.agsense_alert_gray));
                warningImage.setImageResource(R.drawable.load_control_grey);
            }
        } else if (groupPosition == this.overrideTimeSection) {
            thisView = mInflater.inflate((R.layout.list_item_override_time), parent, false);
            SimpleDateFormat mDateFormat = new SimpleDateFormat("MMMM d, h:mm a");
            mDateFormat.setTimeZone(this.thisUnit.timezone);
            // childPosition indexes straight into overrideArray. This relies on getChildrenCount
            // having reported that array's size for this section.
            final LoadControlOverride thisOverride = this.tempUnit.overrideArray.get(childPosition);
            TextView typeLabel = (TextView) thisView.findViewById(R.id.type_label);
            TextView startLabel = (TextView) thisView.findViewById(R.id.start_label);
            TextView stopLabel = (TextView) thisView.findViewById(R.id.stop_label);
            ImageButton deleteButton = (ImageButton) thisView.findViewById(R.id.delete_button);
            // The username is appended after the override type only when it is non-null and
            // non-empty. An override with no stop date hides the stop label entirely.
            if (thisOverride.username != null && !thisOverride.username.equals(""))
                typeLabel.setText(thisOverride.overrideType.toString(thisActivity) + " - " + thisOverride.username);
            else
                typeLabel.setText(thisOverride.overrideType.toString(thisActivity));
            startLabel.setText(thisActivity.getString(R.string.start) + ": " + mDateFormat.format(thisOverride.startDate));
            if (thisOverride.stopDate != null)
                stopLabel.setText(thisActivity.getString(R.string.stop) + ": " + mDateFormat.format(thisOverride.stopDate));
            else
                stopLabel.setVisibility(View.GONE);
            // Deletion needs both a removable override and an available load-control command.
            // Otherwise the delete button is hidden.
            if (thisOverride.removable && hasLoadControlCommand) {

                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        deleteOverride(thisOverride);
                    }
                });
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        } else if (groupPosition == this.twelveHourSection) {
            thisView = mInflater.inflate(R.layout.list_item_override, parent, false);
            Button thisButton = (Button) thisView.findViewById(R.id.schedule_button);
            // The twelve-hour button does not read tempOverrideStart or tempOverrideEnd.
            // showTwelveHourOverrideAlert computes its own window from the moment it is tapped.
            if (hasLoadControlCommand) {
                thisButton.setAlpha(1.00f);
                thisButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showTwelveHourOverrideAlert();
                    }
                });
            } else {
                thisButton.setAlpha(0.5f);
                thisButton.setOnClickListener(null);
            }
        } else if (groupPosition == this.scheduleSection) {
            // The schedule rows include the year in the format, unlike the override rows, and are
            // also shown in the unit's timezone.
            SimpleDateFormat mDateFormat = new SimpleDateFormat("MMMM d, yyyy h:mm a");
            mDateFormat.setTimeZone(this.thisUnit.timezone);
            if (childPosition == 0) {
                thisView = mInflater.inflate((R.layout.list_item_override), parent, false);
                TextView titleLabel = (TextView) thisView.findViewById(R.id.title_label);
                TextView detailLabel = (TextView) thisView.findViewById(R.id.detail_label);
                Button thisButton = (Button) thisView.findViewById(R.id.schedule_button);
                titleLabel.setText(thisActivity.getString(R.string.schedule_override_title));
                detailLabel.setText(thisActivity.getString(R.string.override_activation_warning));
                if (hasLoadControlCommand) {
                    thisButton.setAlpha(1.00f);
                    thisButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            showCustomOverrideAlert();
                        }
                    });
                } else {
                    thisButton.setAlpha(0.5f);
                    thisButton.setOnClickListener(null);
                }
            } else if (childPosition == 1) {
                thisView = mInflater.inflate((R.layout.list_item_two_labels), parent, false);
                TextView textLabel = (TextView) thisView.findViewById(R.id.text_label);
                TextView detailTextLabel = (TextView) thisView.findViewById(R.id.detail_text_label);
                textLabel.setText(R.string.start);
                detailTextLabel.setText(mDateFormat.format(tempOverrideStart));
                if (hasLoadControlCommand) {
                    thisView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Marks the start as the target before opening the pickers; the picker
                            // dialogs read tempTimeSelection to choose their title, seed value and
                            // which field to write.
                            tempTimeSelection = 0;
                            showDatePickerAlert();
                        }
                    });
                }
            } else {
                thisView = mInflater.inflate((R.layout.list_item_two_labels), parent, false);
                TextView textLabel = (TextView) thisView.findViewById(R.id.text_label);
                TextView detailTextLabel = (TextView) thisView.findViewById(R.id.detail_text_label);
                textLabel.setText(R.string.end_short_title);
                detailTextLabel.setText(mDateFormat.format(tempOverrideEnd));
                if (hasLoadControlCommand) {
                    thisView.setOnClickListener(v -> {
                        tempTimeSelection = 1;
                        showDatePickerAlert();
                    });
                }
            }
        } else if (groupPosition == this.restartSection) {
            // The switch layout inflated first is kept for ordinary units. For field commanders
            // with wfpIsEnabled it is replaced by the wfp layout, and the title, detail and switch
            // lookups below then run against that layout, so it must also contain those ids.
            thisView = mInflater.inflate((R.layout.list_item_override_switch), parent, false);
            if (this.thisUnit.isFieldCommander()) {
                FieldCommander fcUnit = (FieldCommander) this.thisUnit;
                FieldCommander tempFieldCommander = (FieldCommander) this.tempUnit;
                if (wfpIsEnabled) {
                    thisView = mInflater.inflate((R.layout.list_item_override_switch_wfp), parent, false);
                    TextView titleLabel = (TextView) thisView.findViewById(R.id.wfp_title_label);
                    Button thisButton = (Button) thisView.findViewById(R.id.wfp_switch_button);
                    if (hasLoadControlCommand) {
                        // The wfp switch is clickable only while restart is enabled on tempUnit.
                        // Its on or off drawable still follows loadControlWFPFlag even when it is
                        // disabled.
                        if (tempFieldCommander.loadControlRestartEnabled) {
                            thisButton.setAlpha(1.00f);
                            thisButton.setOnClickListener(v -> {
                                ((FieldCommander) this.tempUnit).loadControlWFPFlag = !((FieldCommander) this.tempUnit).loadControlWFPFlag;
                                notifyDataSetChanged();
                            });
                        } else {
                            thisButton.setAlpha(0.5f);
                            thisButton.setOnClickListener(null);
                        }
                    } else {
                        thisButton.setAlpha(0.5f);
                        thisButton.setOnClickListener(null);
                    }
                    if (tempFieldCommander.loadControlWFPFlag) {
                        RenraRenApplication.setViewBackgroundDrawable(thisButton, ContextCompat.getDrawable(thisActivity, R.drawable.on_switch));
                    } else {
                        RenraRenApplication.setViewBackgroundDrawable(thisButton, ContextCompat.getDrawable(thisActivity, R.drawable.off_switch));
                    }

                }
            }

            TextView titleLabel = (TextView) thisView.findViewById(R.id.title_label);
            TextView detailLabel = (TextView) thisView.findViewById(R.id.detail_label);
            Button thisButton = (Button) thisView.findViewById(R.id.switch_button);
            titleLabel.setText(R.string.load_control_restart_title);
            detailLabel.setText(R.string.load_control_restart_warning);
            // The switch drawable mirrors the tempUnit flag. A tap flips the flag and redraws the
            // list, and that redraw is what updates the drawable.
            if (this.tempUnit.loadControlRestartEnabled) {
                RenraRenApplication.setViewBackgroundDrawable(thisButton, ContextCompat.getDrawable(thisActivity, R.drawable.on_switch));
            } else {
                RenraRenApplication.setViewBackgroundDrawable(thisButton, ContextCompat.getDrawable(thisActivity, R.drawable.off_switch));
            }
            if (hasLoadControlCommand) {
                thisButton.setAlpha(1.00f);
                thisButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        tempUnit.loadControlRestartEnabled = !tempUnit.loadControlRestartEnabled;
                        notifyDataSetChanged();
                    }
                });
            } else {
                thisButton.setAlpha(0.5f);
                thisButton.setOnClickListener(null);
            }
        } else if (groupPosition == this.ignoreTimedCmdsSection) {
            // Same pattern as the restart switch, bound to tempUnit.ignoreTimedCommands.
            thisView = mInflater.inflate((R.layout.list_item_override_switch), parent, false);
            TextView titleLabel = (TextView) thisView.findViewById(R.id.title_label);
            TextView detailLabel = (TextView) thisView.findViewById(R.id.detail_label);
            Button thisButton = (Button) thisView.findViewById(R.id.switch_button);
            titleLabel.setText(R.string.ignore_timed_commands_title);
            detailLabel.setText(R.string.ignore_timed_commands_message);
            if (this.tempUnit.ignoreTimedCommands) {
                RenraRenApplication.setViewBackgroundDrawable(thisButton, ContextCompat.getDrawable(thisActivity, R.drawable.on_switch));
            } else {
                RenraRenApplication.setViewBackgroundDrawable(thisButton, ContextCompat.getDrawable(thisActivity, R.drawable.off_switch));
            }
            if (hasLoadControlCommand) {
                thisButton.setAlpha(1.00f);
                thisButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        tempUnit.ignoreTimedCommands = !tempUnit.ignoreTimedCommands;
                        notifyDataSetChanged();
                    }
                });
            } else {
                thisButton.setAlpha(0.5f);
                thisButton.setOnClickListener(null);
            }
        } else if (groupPosition == this.autoStopSection) {
            // Same pattern again, bound to tempUnit.loadControlAutoStop. This section exists only
            // for PRO pivot controllers.
            thisView = mInflater.inflate((R.layout.list_item_override_switch), parent, false);
            TextView titleLabel = (TextView) thisView.findViewById(R.id.title_label);
            TextView detailLabel = (TextView) thisView.findViewById(R.id.detail_label);
            Button thisButton = (Button) thisView.findViewById(R.id.switch_button);
            titleLabel.setText(R.string.load_control_auto_stop_title);
            detailLabel.setText(R.string.load_control_auto_stop_message);
            if (this.tempUnit.loadControlAutoStop) {
                RenraRenApplication.setViewBackgroundDrawable(thisButton, ContextCompat.getDrawable(thisActivity, R.drawable.on_switch));
            } else {
                RenraRenApplication.setViewBackgroundDrawable(thisButton, ContextCompat.getDrawable(thisActivity, R.drawable.off_switch));
            }
            if (hasLoadControlCommand) {
                thisButton.setAlpha(1.00f);
                thisButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        tempUnit.loadControlAutoStop = !tempUnit.loadControlAutoStop;
                        notifyDataSetChanged();
                    }
                });
            } else {
                thisButton.setAlpha(0.5f);
                thisButton.setOnClickListener(null);
            }
        }

        return thisView;
    }

    /**
     * No child can be selected; rows react only through the listeners on their own buttons and
     * views that getChildView attaches.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Asks for confirmation before removing a scheduled override. On OK the clear task is started
     * on its own thread and the override is removed from tempUnit.overrideArray straight away, so
     * the row disappears without waiting for the send to finish. Cancel changes nothing.
     */
    public void deleteOverride(final LoadControlOverride thisOverride) {
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
        builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), (dialog, id) -> {
            RenraRenApplication.SendClearLoadControlOverrideTask mTask = new RenraRenApplication.SendClearLoadControlOverrideTask(this.tempUnit, thisOverride);
            Thread mThread = new Thread(mTask);
            mThread.start();
            this.tempUnit.overrideArray.remove(thisOverride);
            notifyDataSetChanged();
        });
        builder.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), (dialog, id) -> {
            // User cancelled the dialog
        });
        AlertDialog mAlert = builder.create();
        mAlert.setTitle(thisActivity.getString(R.string.delete_scheduled_override_title));
        mAlert.setMessage(thisActivity.getString(R.string.delete_scheduled_override_message));
        mAlert.show();
    }

    /**
     * First step of editing the custom window. The date picker opens on the date of the start or
     * end, chosen by tempTimeSelection and read in the unit's timezone. OK stores the chosen date
     * and then opens showTimePickerAlert. Cancel leaves both dates untouched.
     */
    public void showDatePickerAlert() {

        AlertDialog.Builder dateBuilder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
        LayoutInflater dateInflater = thisActivity.getLayoutInflater();
        if (tempTimeSelection == 0) {
            dateBuilder.setTitle(R.string.override_start_title);
        } else {
            dateBuilder.setTitle(R.string.override_end_title);
        }
        View dateView = dateInflater.inflate(R.layout.dialog_date_picker, null);
        final DatePicker dateSelector = (DatePicker) dateView.findViewById(R.id.datePicker1);
        Calendar mCal = Calendar.getInstance();
        mCal.setTimeZone(this.tempUnit.timezone);
        if (tempTimeSelection == 0) {
            mCal.setTime(tempOverrideStart);
        } else {
            mCal.setTime(tempOverrideEnd);
        }
        dateSelector.updateDate(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));
        dateBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), (dialog, id) -> {
            Calendar mCal1 = Calendar.getInstance();
            mCal1.setTimeZone(this.tempUnit.timezone);
            // set(year, month, day) replaces only the date fields. The hour, minute and second
            // still come from getInstance, so the stored value briefly has the current time of day
            // until the time picker overwrites hour and minute.
            mCal1.set(dateSelector.getYear(), dateSelector.getMonth(), dateSelector.getDayOfMonth());
            Date mDate = mCal1.getTime();
            if (tempTimeSelection == 1) {
                tempOverrideEnd = mDate;
            } else {
                tempOverrideStart = mDate;
            }
            showTimePickerAlert();
        });
        dateBuilder.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), (dialog, id) -> {
            // User cancelled the dialog
        });
        dateBuilder.setView(dateView);
        AlertDialog dateAlert = dateBuilder.create();
        dateAlert.show();
    }

    /**
     * Second step, reached only after the date picker's OK, so the new date is already stored even
     * if this dialog is cancelled. The picker is seeded with the hour and minute of the stored
     * value in the unit's timezone.
     */
    public void showTimePickerAlert() {

        AlertDialog.Builder timeBuilder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
        LayoutInflater timeInflater = thisActivity.getLayoutInflater();
        if (tempTimeSelection == 0) {
            timeBuilder.setTitle(R.string.override_start_title);
        } else {
            timeBuilder.setTitle(R.string.override_end_title);
        }
        View timeView = timeInflater.inflate(R.layout.dialog_time_picker, null);
        final TimePicker timeSelector = (TimePicker) timeView.findViewById(R.id.timePicker1);
        Calendar mCal = Calendar.getInstance();
        mCal.setTimeZone(this.tempUnit.timezone);
        if (tempTimeSelection == 0) {
            mCal.setTime(tempOverrideStart);
        } else {
            mCal.setTime(tempOverrideEnd);

        }
        timeSelector.setHour(mCal.get(Calendar.HOUR_OF_DAY));
        timeSelector.setMinute(mCal.get(Calendar.MINUTE));
        timeBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), (dialog, id) -> {
            Calendar mCal1 = Calendar.getInstance();
            mCal1.setTimeZone(this.tempUnit.timezone);
            if (tempTimeSelection == 1) {
                mCal1.setTime(tempOverrideEnd);
            } else {
                mCal1.setTime(tempOverrideStart);
            }
            // Hour and minute are applied on top of the date chosen in the previous dialog.
            // Seconds and milliseconds stay as they were.
            mCal1.set(Calendar.HOUR_OF_DAY, timeSelector.getHour());
            mCal1.set(Calendar.MINUTE, timeSelector.getMinute());
            Date mDate = mCal1.getTime();
            if (tempTimeSelection == 1) {
                tempOverrideEnd = mDate;
            } else {
                tempOverrideStart = mDate;
            }
            // Clamping after each edit: a start in the past is moved to now, and an end earlier
            // than start plus 12 hours is pushed out to exactly that. Example: with now at 10:00,
            // picking a start of 09:00 gives start 10:00; an end of 18:00 is then before 22:00, so
            // the end becomes 22:00.
            mCal1 = Calendar.getInstance();
            if (mCal1.getTime().after(tempOverrideStart))
                tempOverrideStart = mCal1.getTime();
            mCal1 = Calendar.getInstance();
            mCal1.setTime(tempOverrideStart);
            mCal1.add(Calendar.HOUR, 12);
            Date maxDate = mCal1.getTime();
            if (tempOverrideEnd.before(maxDate))
                tempOverrideEnd = maxDate;
            notifyDataSetChanged();
        });
        timeBuilder.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), (dialog, id) -> {
            // User cancelled the dialog
        });
        timeBuilder.setView(timeView);
        AlertDialog timeAlert = timeBuilder.create();
        timeAlert.show();
    }

    /**
     * The one-tap override always runs from the moment of the tap to 12 hours later, independent
     * of the custom Start and End rows.
     */
    public void showTwelveHourOverrideAlert() {
        Date startDate = new Date();
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(startDate);
        mCal.add(Calendar.HOUR, 12);
        Date endDate = mCal.getTime();
        showScheduleOverrideAlert(startDate, endDate);
    }

    /**
     * Sends the custom window only if it spans at least one day. Otherwise it shows the duration
     * message with a single OK button that does nothing. Example: start 08:00 and end 20:00 the
     * same day is before start plus one day, so only the message appears; the window is not
     * changed.
     */
    public void showCustomOverrideAlert() {
        Date startDate = tempOverrideStart;
        Date endDate = tempOverrideEnd;
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(startDate);
        mCal.add(Calendar.DAY_OF_MONTH, 1);
        Date maxDate = mCal.getTime();
        if (endDate.before(maxDate)) {
            AlertDialog.Builder dateBuilder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            dateBuilder.setIcon(0);
            dateBuilder.setTitle(thisActivity.getString(R.string.schedule_override_title));
            dateBuilder.setMessage(R.string.override_duration_message);
            dateBuilder.setPositiveButton(thisActivity.getString(R.string.ok), (dialog, id) -> {
            });
            AlertDialog dateAlert = dateBuilder.create();
            dateAlert.show();
        } else {
            showScheduleOverrideAlert(startDate, endDate);
        }
    }

    /**
     * Shows the start and end in long date, short time format in the unit's timezone and asks for
     * confirmation. On Send it builds a manual, non-removable override under the application's
     * user name and starts the send task on a new thread. overrideArray is not changed here, so
     * the refresh shows the list as it was before the send.
     */
    public void showScheduleOverrideAlert(final Date startDate, final Date endDate) {
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
        dateFormat.setTimeZone(this.thisUnit.timezone);
        String alertTitle, alertMessage;
        alertTitle = thisActivity.getString(R.string.schedule_override_title);
        alertMessage = thisActivity.getString(R.string.schedule_override_message) + "\n\n";
        alertMessage += thisActivity.getString(R.string.start) + ": " + dateFormat.format(startDate) + "\n";
        alertMessage += thisActivity.getString(R.string.end_short_title) + ": " + dateFormat.format(endDate);

        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
        builder.setPositiveButton(thisActivity.getResources().getString(R.string.send), (dialog, id) -> {
            final RenraRenApplication mApplication = (RenraRenApplication) thisActivity.getApplicationContext();
            LoadControlOverride thisOverride = new LoadControlOverride();
            thisOverride.username = mApplication.name;
            thisOverride.startDate = startDate;
            thisOverride.stopDate = endDate;
            thisOverride.overrideType = RenraRenApplication.loadControlOverrideType.OVERRIDE_MANUAL;
            thisOverride.removable = false;
            RenraRenApplication.SendLoadControlOverrideTask mTask = new RenraRenApplication.SendLoadControlOverrideTask(this.tempUnit, thisOverride);
            Thread mThread = new Thread(mTask);
            mThread.start();
            notifyDataSetChanged();
        });
        builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send), (dialog, id) -> {
            // User cancelled the dialog
        });
        AlertDialog mAlert = builder.create();
        mAlert.setTitle(alertTitle);
        mAlert.setMessage(alertMessage);
        mAlert.show();

    }

}
