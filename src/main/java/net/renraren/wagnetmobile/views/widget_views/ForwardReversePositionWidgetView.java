package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import com.torvotor.valley365.activities.DeviceActivity;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionAngleFrequency;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionStatus;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.powerStatus;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;
import net.renraren.wagnetmobile.utilities.GenericTextWatcher;

/**
 * Relies on inherited state (thisUnit, tempUnit, mContext, thisActivity, pendingCommandAdapter)
 * and helpers such as setSelectionButtonState, setTextFieldState and setViewOpacity. Every method
 * casts both units to CommanderVP, so the widget only works on units of that type; any other unit
 * type throws ClassCastException on the first cast.
 */
public class ForwardReversePositionWidgetView extends WidgetView {

    /**
     * Row containers for the two text fields. setupView passes them to setTextFieldState with 1
     * when the pending value differs from the device and 0 otherwise.
     */
    private LinearLayout sis1Layout, sis2Layout;
    /**
     * Latest raw text typed into each field, captured on every keystroke by the text watchers. It
     * is parsed only when the keyboard's Done action fires, so partial input is never applied.
     */
    private String resString1 = "", resString2 = "";
    public TextView titleLabel;
    public Button selection1Button, selection3Button;
    public LinearLayout sisatDegreesLayout;
    public TextView unitsLabel1, unitsLabel2;
    public EditText textField1, textField2;
    public TextView textField1Label, textField2Label;
    /**
     * Device-side snapshot loaded from thisUnit by initVariables. setupView and updateCommands
     * compare it with the temp* snapshot to decide highlight and selection states.
     */
    public RenraRenApplication.directionAngleFrequency thisDirectionFrequency;
    public double thisFwdAngle, thisRevAngle;
    /**
     * In dual SIS mode these hold degrees for circle units and distances from
     * getDualSISDistance/getDualSISDistance2 for all other units, so their meaning depends on the
     * lateral type.
     */
    public double thisDualSISAngle, thisDualSISAngle2;
    public boolean thisDualSISEnabled;
    /**
     * Pending-side snapshot loaded from tempUnit. Text input and button actions change these first
     * and then write them back into tempUnit.
     */
    public RenraRenApplication.directionAngleFrequency tempDirectionFrequency;
    public double tempFwdAngle, tempRevAngle;
    public double tempDualSISAngle, tempDualSISAngle2;
    public boolean tempDualSISEnabled;
    /**
     * Mode selector, set only in ForwardReversePositionEnabled: 2 edits the forward/reverse angles
     * and the direction frequency, 3 edits dual SIS. With any other value, including the initial
     * 0, initVariables, processTextField and setupView skip their mode-specific branches.
     */
    int arasselectedbtnname = 0;
    final int minDelta = 300;
    long focusTime = 0;
    View focusTarget = null;

    public ForwardReversePositionWidgetView(Context context) {
        super(context);
    }
    public ForwardReversePositionWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the layout into this view once, guarded by titleLabel still being null. Every
     * button action calls initView again, and those later calls only run setupView. initVariables
     * runs here only on the first inflation, so later refreshes of the snapshots must come from
     * the caller, as selection1ButtonAction does before calling this.
     */
    @Override
    public void initView(Context context) {

        super.initView(context);

        // Base setup runs first and may set its own layout ID, which this line then replaces with
        // the widget's layout.
        layoutResourceID = R.layout.view_forwardreverseposition_widget;
        if (layoutResourceID != -1) {

            if (titleLabel == null) {

                initVariables();

                // Passing this as the root attaches the inflated children directly to this view,
                // so all findViewById lookups below search the new hierarchy.
                View rootView = View.inflate(context,layoutResourceID,this);
                titleLabel = rootView.findViewById(R.id.title_label);
                selection1Button = rootView.findViewById(R.id.selection_1_button);
                selection3Button = rootView.findViewById(R.id.selection_3_button);
                sisatDegreesLayout = rootView.findViewById(R.id.sisat_degrees_layout);
                unitsLabel1 = rootView.findViewById(R.id.unit_1_label);
                unitsLabel2 = rootView.findViewById(R.id.unit_2_label);
                textField1 = rootView.findViewById(R.id.text_field_1);

                // The watcher only records the text. Nothing is clamped or sent while typing, so
                // an entry such as "1," never reaches the unit half finished.
                textField1.addTextChangedListener(new GenericTextWatcher(textField1,( s,view)->{
                    resString1 = s.toString();
                }));

                // On Done, focus is cleared and then the stored text is applied. Returning false
                // leaves the event unconsumed, so the system still runs its default Done handling,
                // such as closing the keyboard.
                textField1.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        textField1.clearFocus();
                        processTextField(textField1,resString1);
                    }
                    return false;
                });

                textField2 = rootView.findViewById(R.id.text_field_2);
                // Same pattern for the second field: record on every change, apply only on Done.
                textField2.addTextChangedListener(new GenericTextWatcher(textField2,( s,view)->{
                    resString2 = s.toString();
                }));

                textField2.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        textField2.clearFocus();
                        processTextField(textField2,resString2);
                    }
                    return false;
                });



                textField1Label = rootView.findViewById(R.id.text_field_1_label);
                textField2Label = rootView.findViewById(R.id.text_field_2_label);

                sis1Layout = rootView.findViewById(R.id.sis1_sub_layout);
                sis2Layout = rootView.findViewById(R.id.sis2_sub_layout);
            }
            setupView();
        }
    }

    /**
     * Applies the text of one field to the pending state of the current mode. The text is parsed
     * with the default-locale NumberFormat, so in an English locale "1,234.5" gives 1234.5 and
     * "12abc" gives 12. Empty or non-numeric text throws ParseException, which is caught and
     * leaves every value unchanged. A value is applied only if its one-decimal form differs from
     * the current pending value. Circle units are clamped to 0.0–359.9 degrees. Other units are
     * clamped to 0..getTravelDistance(true) when travelDistance is positive, and are left
     * unclamped otherwise.
     */
    public void processTextField(EditText textField, String resultString) {

        if (this.arasselectedbtnname == 2) {
            if (textField == textField1){

                // The "#,##0.0" pattern groups thousands and rounds to one decimal, so 1234.56
                // formats as "1,234.6" in an English locale.
                DecimalFormat onedecimalFormat = new DecimalFormat("#,##0.0");

                double textFieldValue;
                try {
                    textFieldValue = NumberFormat.getInstance().parse(resultString).doubleValue();

                    // Check only if its changed

                    String tempFwdAngleString = onedecimalFormat.format(tempFwdAngle);

                    // The change test uses the formatted strings, so typing 12.34 over a pending
                    // 12.3 counts as no change and does nothing.
                    if (!onedecimalFormat.format(textFieldValue).equals(tempFwdAngleString)) {

                        // If its CIRCLE
                        if (tempUnit.lateral == lateralType.CIRCLE) {
                            // Example: 400 becomes 359.9 and -5 becomes 0.0.
                            textFieldValue = Math.min(359.9, Math.max(0.0, textFieldValue));
                        }
                        // If its Normal compare with travelling
                        else if (tempUnit.travelDistance > 0f) {
                            textFieldValue = Math.max(0f, textFieldValue);
                            // Example: with getTravelDistance(true) returning 1200, an entry of
                            // 1500 becomes 1200 and -20 becomes 0.
                            textFieldValue = Math.min(tempUnit.getTravelDistance(true), textFieldValue);
                        }

                        // The clamped value goes into the snapshot and into tempUnit before
                        // updateCommandForForwardAngle runs. That method compares
                        // tempCommander.fwdAngle with the device value to decide whether to queue
                        // a command, so this order matters.
                        tempFwdAngle = textFieldValue;
                        CommanderVP commander =(CommanderVP) tempUnit;
                        commander.fwdAngle = tempFwdAngle;
                        commander.setForwardAngle(tempFwdAngle);

                        updateCommandForForwardAngle();

                        // Redraws so the field shows the clamped value and the row highlight
                        // reflects the new comparison.
                        setupView();
                    }
                } catch (ParseException e) {
                }
            }
            else if (textField == textField2){

                DecimalFormat onedecimalFormat = new DecimalFormat("#,##0.0");

                double textFieldValue;
                try {
                    textFieldValue = NumberFormat.getInstance().parse(resultString).doubleValue();

                    // Check only if its changed

                    String tempRevAngleString = onedecimalFormat.format(tempRevAngle);

                    // Same one-decimal change test as for the forward angle, here against the
                    // pending reverse angle.
                    if (!onedecimalFormat.format(textFieldValue).equals(tempRevAngleString)) {

                        // If its CIRCLE
                        if (tempUnit.lateral == lateralType.CIRCLE) {
                            // Example: 360 becomes 359.9.
                            textFieldValue = Math.min(359.9, Math.max(0.0, textFieldValue));
                        }
                        // If its Normal compare with travelling
                        else if (tempUnit.travelDistance > 0f) {
                            textFieldValue = Math.max(0f, textFieldValue);
                            textFieldValue = Math.min(tempUnit.getTravelDistance(true), textFieldValue);
                        }

                        // Stored on tempUnit before updateCommandForReverseAngle, which reads
                        // tempCommander.revAngle for its change test.
                        tempRevAngle = textFieldValue;
                        CommanderVP commander =(CommanderVP) tempUnit;
                        commander.revAngle = tempRevAngle;
                        commander.setReverseAngle(tempRevAngle);

                        updateCommandForReverseAngle();

                        setupView();
                    }
                } catch (ParseException e) {
                }
            }
        }
        else if (this.arasselectedbtnname == 3) {
            // Mode 3: field 1 is the first dual SIS point and field 2 the second. Clamping is the
            // same as in mode 2.
            if (textField == textField1){

                double textFieldValue;
                try {
                    textFieldValue = NumberFormat.getInstance().parse(resultString).doubleValue();

                    DecimalFormat onedecimalFormat = new DecimalFormat("#,##0.0");
                    String tempDualSISAngleString = onedecimalFormat.format(tempDualSISAngle);

                    if (!onedecimalFormat.format(textFieldValue).equals(tempDualSISAngleString)) {
                        // If its CIRCLE
                        if (tempUnit.lateral == lateralType.CIRCLE) {
                            // Example on a circle unit: 361.2 becomes 359.9.
                            textFieldValue = Math.min(359.9, Math.max(0, textFieldValue));
                        }
                        // If its Normal compare with travelling
                        else if (tempUnit.travelDistance > 0f) {
                            textFieldValue = Math.max(0f, textFieldValue);
                            textFieldValue = Math.min(tempUnit.getTravelDistance(true), textFieldValue);
                        }

                        tempDualSISAngle = textFieldValue;
                        CommanderVP commander = (CommanderVP) tempUnit;
                        // Circle units store degrees directly. Other units go through
                        // setDualSISDistance, which matches how initVariables reads the value back
                        // through getDualSISDistance.
                        if (commander.lateral == lateralType.CIRCLE) {
                            commander.dualSISAngle = tempDualSISAngle;
                        } else {
                            commander.setDualSISDistance(tempDualSISAngle);
                        }

                        // Rebuilds the dual SIS on and point commands from the new temp values, or
                        // removes them all if the pending state again matches the device.
                        updateCommands(true);

                        setupView();
                    }
                } catch (ParseException e) {
                }

            }
            else if (textField == textField2){
                double textFieldValue;
                try {
                    textFieldValue = NumberFormat.getInstance().parse(resultString).doubleValue();

                    DecimalFormat onedecimalFormat = new DecimalFormat("#,##0.0");
                    String tempDualSISAngle2String = onedecimalFormat.format(tempDualSISAngle2);

                    // Change test for the second point, with the same one-decimal rule.
                    if (!onedecimalFormat.format(textFieldValue).equals(tempDualSISAngle2String)) {

                        // If its CIRCLE
                        if (tempUnit.lateral == lateralType.CIRCLE) {
                            textFieldValue = Math.min(359.9, Math.max(0, textFieldValue));
                        }
                        // If its Normal compare with travelling
                        else if (tempUnit.travelDistance > 0f) {
                            textFieldValue = Math.max(0f, textFieldValue);
                            textFieldValue = Math.min(tempUnit.getTravelDistance(true), textFieldValue);
                        }

                        tempDualSISAngle2 = textFieldValue;
                        CommanderVP commander = (CommanderVP) tempUnit;
                        // Same storage split as for the first point: degrees on circle units,
                        // setDualSISDistance2 otherwise.
                        if (commander.lateral == lateralType.CIRCLE) {
                            commander.dualSISAngle2 = tempDualSISAngle2;
                        } else {
                            commander.setDualSISDistance2(tempDualSISAngle2);
                        }

                        updateCommands(true);

                        setupView();
                    }
                } catch (ParseException e) {
                }
            }
        }
    }

    /**
     * Copies the fields of the current mode from thisUnit and tempUnit into the snapshot fields.
     * The other mode's snapshots keep whatever they last held. It must run after the mode is set
     * and after any direct change to tempUnit, or setupView and updateCommands compare outdated
     * values.
     */
    public void initVariables() {

        if (this.arasselectedbtnname == 2) {

            CommanderVP thisCommander = (CommanderVP) thisUnit;
            CommanderVP tempCommander = (CommanderVP) tempUnit;

            thisDirectionFrequency = thisCommander.directionFrequency;
            thisFwdAngle = thisCommander.fwdAngle;
            thisRevAngle = thisCommander.revAngle;

            tempDirectionFrequency = tempCommander.directionFrequency;
            tempFwdAngle = tempCommander.fwdAngle;
            tempRevAngle = tempCommander.revAngle;
        }

        else if (this.arasselectedbtnname == 3) {
            CommanderVP thisCommander = (CommanderVP) thisUnit;
            CommanderVP tempCommander = (CommanderVP) tempUnit;

            // Uses thisUnit's lateral type to choose how both units are read, so both units must
            // share the same lateral type for the two snapshots to be comparable.
            if (thisUnit.lateral == lateralType.CIRCLE) {
                thisDualSISAngle = thisCommander.dualSISAngle;
                thisDualSISAngle2 = thisCommander.dualSISAngle2;

                tempDualSISAngle = tempCommander.dualSISAngle;
                tempDualSISAngle2 = tempCommander.dualSISAngle2;
            } else {
                thisDualSISAngle = thisCommander.getDualSISDistance();
                thisDualSISAngle2 = thisCommander.getDualSISDistance2();

                tempDualSISAngle = tempCommander.getDualSISDistance();
                tempDualSISAngle2 = tempCommander.getDualSISDistance2();
            }

            thisDualSISEnabled = thisCommander.dualSISEnabled;
            tempDualSISEnabled = tempCommander.dualSISEnabled;
        }
    }

    /**
     * Redraws the whole widget from the snapshot fields. It does not change the units or the
     * command list, but it does replace the buttons' click listeners. It dereferences every view,
     * so it must only run after initView has inflated the layout.
     */
    public void setupView() {
        DecimalFormat zerodecimalFormat = new DecimalFormat("#,##0");
        DecimalFormat onedecimalFormat = new DecimalFormat("#,##0.0");
        titleLabel.setText(mContext.getString(R.string.forward_reverse_position_title));

        selection1Button.setText(mContext.getString(R.string.disabled));
        selection3Button.setText(mContext.getString(R.string.enable_title));

        textField1Label.setText(mContext.getString(R.string.forward_angle_title) + ":" );
        textField2Label.setText(mContext.getString(R.string.reverse_angle_title) + ":");

        // Non-circle units show distances in meters or feet, depending on the unit's display
        // setting. Circle units get the degree symbol, but only in mode 3.
        if (thisUnit.lateral != lateralType.CIRCLE) {
            if (thisUnit.shouldDisplayMetricUnits()) {
                unitsLabel1.setText(metricUnitType.METRIC_UNIT_METER.toString(mContext));
                unitsLabel2.setText(metricUnitType.METRIC_UNIT_METER.toString(mContext));
            } else {
                unitsLabel1.setText(englishUnitType.ENGLISH_UNIT_FEET.toString(mContext));
                unitsLabel2.setText(englishUnitType.ENGLISH_UNIT_FEET.toString(mContext));
            }
        }

        if (this.arasselectedbtnname == 2) {
            //Fwd and Rev Position case
            // Selection states: 0 = normal, 1 = matches the device, 2 = selected
            int sis1 = 0;
            int sis2 = 0;
            // Example: with the device at ALWAYS and the pending frequency DISABLED, sis1 = 2
            // (selected and pending). If both are DISABLED, sis1 = 1 (matches the device). Any
            // pending frequency other than DISABLED, ONCE included, lights the Enable button.
            if (tempDirectionFrequency == directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                sis1 = 2;
                if (thisDirectionFrequency == tempDirectionFrequency) {
                    sis1 = 1;
                }
            } else {
                sis2 = 2;
                if (thisDirectionFrequency == tempDirectionFrequency) {
                    sis2 = 1;
                }
            }

            setSelectionButtonState(selection1Button, sis1);
            setSelectionButtonState(selection3Button, sis2);

            // Need to update units
            if (thisUnit.lateral != lateralType.CIRCLE && thisUnit.shouldDisplayMetricUnits()) {

                // While the pending value still equals the device value, it is shown converted
                // from feet to meters. Once the user has entered a value, that value is shown as
                // stored.
                if (tempFwdAngle == thisFwdAngle) {
                    textField1.setText(onedecimalFormat.format(RenraRenApplication.convertValue(tempFwdAngle, englishUnitType.ENGLISH_UNIT_FEET , metricUnitType.METRIC_UNIT_METER)));
                }else {
                    textField1.setText(onedecimalFormat.format(tempFwdAngle));
                }

                if (tempRevAngle == thisRevAngle) {
                    textField2.setText(onedecimalFormat.format(RenraRenApplication.convertValue(tempRevAngle, englishUnitType.ENGLISH_UNIT_FEET , metricUnitType.METRIC_UNIT_METER)));
                } else {
                    textField2.setText(onedecimalFormat.format(tempRevAngle));
                }

            } else {
                textField1.setText(onedecimalFormat.format(tempFwdAngle));
                textField2.setText(onedecimalFormat.format(tempRevAngle));
            }

            //Checking what needs to be updated
            boolean showSIS1 = ((tempFwdAngle != thisFwdAngle) && (thisUnit.lateral == lateralType.CIRCLE || !thisUnit.shouldDisplayMetricUnits() || !onedecimalFormat.format(tempFwdAngle).equals(onedecimalFormat.format(RenraRenApplication.convertValue(thisFwdAngle, englishUnitType.ENGLISH_UNIT_FEET , metricUnitType.METRIC_UNIT_METER)))));
            boolean showSIS2 = ((tempRevAngle != thisRevAngle) && (thisUnit.lateral == lateralType.CIRCLE || !thisUnit.shouldDisplayMetricUnits() || !onedecimalFormat.format(tempRevAngle).equals(onedecimalFormat.format(RenraRenApplication.convertValue(thisRevAngle, englishUnitType.ENGLISH_UNIT_FEET , metricUnitType.METRIC_UNIT_METER)))));
            // A row is marked only if the pending value differs from the device value. For metric
            // non-circle units it must also differ from the device value converted from feet to
            // meters at one decimal. Example: a device value of 100 ft converts to 30.48, shown as
            // "30.5", so a pending 30.5 is not marked.
            setTextFieldState(sis1Layout, showSIS1 ? 1 : 0);
            setTextFieldState(sis2Layout, showSIS2 ? 1 : 0);

            // Showing pending directions
            if (tempDirectionFrequency != directionAngleFrequency.DIRECTION_ANGLES_DISABLED && thisUnit.power != powerStatus.POWER_OFF && thisUnit.hasValidPivotAngle()) {

                directionStatus pendingDir = directionStatus.DIRECTION_FORWARD;
                if (pendingCommandAdapter != null) {
                    pendingDir = pendingCommandAdapter.getPendingDirection();
                }

                // The extra degrees row is visible only when direction angles are enabled, the
                // unit is not powered off, and hasValidPivotAngle() is true.
                sisatDegreesLayout.setVisibility(View.VISIBLE);
            } else {
                sisatDegreesLayout.setVisibility(View.GONE);
            }

            // A disabled frequency dims and locks both fields. The command-ability check below
            // runs afterwards, and when the ability is present it restores full opacity and
            // focusability, so that check decides the final state.
            if(tempDirectionFrequency == directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                setViewOpacity(textField1, 0.5f);
                setViewOpacity(textField2, 0.5f);
                textField1.setFocusableInTouchMode(false);
                textField2.setFocusableInTouchMode(false);

            }

            // Buttons and fields become active only if the unit offers the command keyed by
            // kARASCmdAbility. Otherwise everything is dimmed to half opacity and the click
            // listeners are set to null, so taps do nothing.
            if (thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kARASCmdAbility), null)) {
                setViewOpacity(selection1Button, 1.0f);
                setViewOpacity(selection3Button, 1.0f);
                setViewOpacity(textField1, 1.0f);
                setViewOpacity(textField2, 1.0f);

                textField1.setFocusableInTouchMode(true);
                textField2.setFocusableInTouchMode(true);
                selection1Button.setOnClickListener(null);
                selection3Button.setOnClickListener(null);

                selection1Button.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click first passes through the instrumentation hook and then runs
                        // the matching button action.
                        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                        selection1ButtonAction();
                    }
                });

                selection3Button.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                        selection3ButtonAction();
                    }
                });

            } else {
                setViewOpacity(selection1Button, 0.5f);
                setViewOpacity(selection3Button, 0.5f);
                setViewOpacity(textField1, 0.5f);
                setViewOpacity(textField2, 0.5f);

                textField1.setFocusableInTouchMode(false);
                textField2.setFocusableInTouchMode(false);

                selection1Button.setOnClickListener(null);
                selection3Button.setOnClickListener(null);
            }
        }
        else if (this.arasselectedbtnname == 3) {

            // Dual SIS Case

            // Selecting the radiobuttons
            if (thisUnit.lateral == lateralType.CIRCLE) {
                // Sets the degree symbol after the meter/feet labels, which were set above only
                // for non-circle units.
                unitsLabel1.setText("°");
                unitsLabel2.setText("°");
            }

            int dualSISSelectionState1 = 0;
            int dualSISSelectionState2 = 0;

            // Disable button: 2 when the pending state is off, and 1 if the device is also off.
            // Enable button: 2 when the pending state is on, and 1 only if the device is on and
            // both points equal the pending points exactly.
            if (!tempDualSISEnabled) {
                dualSISSelectionState1 = 2;
                if (!thisDualSISEnabled) {
                    dualSISSelectionState1 = 1;
                }
            } else {
                dualSISSelectionState2 = 2;
                if (thisDualSISEnabled && (thisDualSISAngle == tempDualSISAngle) && (thisDualSISAngle2 == tempDualSISAngle2)) {
                    dualSISSelectionState2 = 1;
                }
            }

            setSelectionButtonState(selection1Button, dualSISSelectionState1);
            setSelectionButtonState(selection3Button, dualSISSelectionState2);

            // Setting the Textviews
            double displayDualSISAngle = Math.max(0, tempDualSISAngle);
            // Negative values are shown as 0. Circle units show one decimal and other units show
            // whole numbers, so a distance of 152.6 appears as "153".
            if (thisUnit.lateral == lateralType.CIRCLE) {
                textField1.setText(onedecimalFormat.format(displayDualSISAngle));
            } else {
                textField1.setText(zerodecimalFormat.format(displayDualSISAngle));
            }
            // A point is marked only while dual SIS is pending on and that point differs from the
            // device. When pending is off, neither row is marked, even if the values differ.
            boolean updateSIS1 = ((tempDualSISAngle != thisDualSISAngle) && tempDualSISEnabled);
            setTextFieldState(sis1Layout, updateSIS1 ? 1 : 0);

            double displayDualSISAngle2 = Math.max(0, tempDualSISAngle2);
            if (thisUnit.lateral == lateralType.CIRCLE) {
                textField2.setText(onedecimalFormat.format(displayDualSISAngle2));
            } else {
                textField2.setText(zerodecimalFormat.format(displayDualSISAngle2));
            }
            boolean updateSIS2 = ((tempDualSISAngle2 != thisDualSISAngle2) && tempDualSISEnabled);
            setTextFieldState(sis2Layout, updateSIS2 ? 1 : 0);

            // The extra row follows the pending enabled flag only, not the device state.
            if(tempDualSISEnabled) {
                sisatDegreesLayout.setVisibility(View.VISIBLE);
            } else {
                sisatDegreesLayout.setVisibility(View.GONE);
            }


            if (thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kARASCmdAbility), null)) {
                setViewOpacity(selection1Button, 1.0f);
                setViewOpacity(selection3Button, 1.0f);
                setViewOpacity(textField1, 1.0f);
                setViewOpacity(textField2, 1.0f);

                textField1.setFocusableInTouchMode(true);
                textField2.setFocusableInTouchMode(true);
                selection1Button.setOnClickListener(null);
                selection3Button.setOnClickListener(null);

                selection1Button.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                        selection1ButtonAction();
                    }
                });
                selection3Button.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                        selection3ButtonAction();
                    }
                });

            } else {
                setViewOpacity(selection1Button, 0.5f);
                setViewOpacity(selection3Button, 0.5f);
                setViewOpacity(textField1, 0.5f);
                setViewOpacity(textField2, 0.5f);

                textField1.setFocusableInTouchMode(false);
                textField2.setFocusableInTouchMode(false);

                selection1Button.setOnClickListener(null);
                selection3Button.setOnClickListener(null);
            }
        }
    }

    /**
     * Handles the Disabled button. Focus is cleared first so a field being edited loses it before
     * the state changes. In mode 2 it turns direction angles off on tempUnit, removes pending
     * forward/reverse angle commands, and resets the pending angles to the device values. It then
     * queues a disable auto-reverse command if that differs from the device, or removes a matching
     * queued one if it does not. In mode 3 it turns dual SIS off and lets updateCommands(false)
     * restore the device values. It finishes by reloading snapshots and redrawing.
     */
    public void selection1ButtonAction() {

        clearTextFieldFocus();

        if (this.arasselectedbtnname == 2) {

            // The snapshot is set here so the redraw reflects the choice even when tempUnit is
            // already disabled.
            tempDirectionFrequency = directionAngleFrequency.DIRECTION_ANGLES_DISABLED;

            CommanderVP thisCommander = (CommanderVP) thisUnit;
            CommanderVP tempCommander = (CommanderVP) tempUnit;

            // If tempUnit is already disabled, no commands change, but the analytics event below
            // still fires.
            if (tempCommander.directionFrequency != directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                tempCommander.directionFrequency = directionAngleFrequency.DIRECTION_ANGLES_DISABLED;

                // previousFreq is the device value and pFrequency the new pending value. Comparing
                // them decides whether a command is needed at all.
                directionAngleFrequency previousFreq = thisCommander.directionFrequency;
                directionAngleFrequency pFrequency = tempCommander.directionFrequency;

                HashMap<String,Object> cmd = new HashMap<String, Object>();
                cmd.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
                cmd.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_DISABLED);

                HashMap<String,Object> fwdcmd = new HashMap<>();
                fwdcmd.put("commandType", pendingCommandType.PC_FORWARD_ANGLE);
                HashMap<String,Object> revcmd = new HashMap<>();
                revcmd.put("commandType", pendingCommandType.PC_REVERSE_ANGLE);

                // Remove the angelCmds.
                pendingCommandAdapter.removeCmdIfExists(fwdcmd);
                // The angle commands are removed by type alone, so every queued forward and
                // reverse angle entry goes, whatever its angle.
                pendingCommandAdapter.removeCmdIfExists(revcmd);

                // Resetting the values
                tempCommander.fwdAngle = thisCommander.fwdAngle;
                // The pending angles return to the device values, to match the angle commands just
                // removed.
                tempCommander.revAngle = thisCommander.revAngle;

                // Example: device ALWAYS means the disable command is queued; device already
                // DISABLED means any queued entry equal to cmd is removed and the list is
                // refreshed.
                if (pFrequency != previousFreq) {
                    pendingCommandAdapter.pendingCommandAdded(cmd);
                } else {
                    pendingCommandAdapter.removeCmdIfExists(cmd);
                    pendingCommandAdapter.notifyDataSetChanged();
                }
            }

            // Tracking event
            trackDeviceCommandEvent("Auto Reverse FwRv Disabled");

        } else if (this.arasselectedbtnname == 3) {

            // Turning off Dual SIS
            tempDualSISEnabled = false;
            // Writes the flag into tempUnit before updateCommands. That method compares the
            // snapshot flags, not the unit, to choose between queuing an off command and clearing
            // everything.
            CommanderVP commander = (CommanderVP) tempUnit;
            commander.dualSISEnabled = tempDualSISEnabled;

            updateCommands(false);

            // Tracking event
            trackDeviceCommandEvent("Auto Stop FwRv Disabled");

        }

        // initVariables runs explicitly here because initView reloads snapshots only on its first
        // call.
        initVariables();
        initView(mContext);
    }

    /**
     * Handles the Enable button. In mode 2 it sets the pending frequency to ALWAYS and, if that
     * differs from the device, queues the auto-reverse command. When isIconLink() is true it also
     * queues forward and reverse angle commands with angles passed through getAngle. In mode 3 it
     * turns dual SIS on and rebuilds its commands. It calls initView without initVariables, so the
     * redraw uses the temp fields set directly here.
     */
    public void selection3ButtonAction() {

        clearTextFieldFocus();

        if (this.arasselectedbtnname == 2) {

            tempDirectionFrequency = directionAngleFrequency.DIRECTION_ANGLES_ALWAYS;

            CommanderVP thisCommander = (CommanderVP) thisUnit;
            CommanderVP tempCommander = (CommanderVP) tempUnit;

            // Pressing Enable while tempUnit is already ALWAYS changes no commands, but the event
            // is still logged.
            if (tempCommander.directionFrequency != directionAngleFrequency.DIRECTION_ANGLES_ALWAYS) {
                tempCommander.directionFrequency = directionAngleFrequency.DIRECTION_ANGLES_ALWAYS;

                directionAngleFrequency previousFreq = thisCommander.directionFrequency;
                directionAngleFrequency pFrequency = tempCommander.directionFrequency;
                HashMap<String, Object> cmd = new HashMap<String, Object>();
                cmd.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
                cmd.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_ALWAYS);

                // Example: device DISABLED or ONCE means the ALWAYS command is queued; device
                // already ALWAYS means any queued entry equal to cmd is removed instead.
                if (pFrequency != previousFreq) {
                    pendingCommandAdapter.pendingCommandAdded(cmd);

                    // Re-adding the FWD and REV angle cmds only for ICON.
                    HashMap<String,Object> cmdForward = new HashMap<>();
                    cmdForward.put("commandType",pendingCommandType.PC_FORWARD_ANGLE);
                    HashMap<String,Object> cmdReverse = new HashMap<>();
                    cmdReverse.put("commandType",pendingCommandType.PC_REVERSE_ANGLE);

                    // The angle maps carry the pending angles converted by tempCommander.getAngle.
                    // Each is removed before it is added again.
                    if (thisUnit.isIconLink()) {
                        cmdForward.put("angle", tempCommander.getAngle(this.tempFwdAngle));
                        cmdReverse.put("angle", tempCommander.getAngle(this.tempRevAngle));

                        pendingCommandAdapter.removeCmdIfExists(cmdForward);
                        pendingCommandAdapter.removeCmdIfExists(cmdReverse);
                        pendingCommandAdapter.pendingCommandAdded(cmdForward);
                        pendingCommandAdapter.pendingCommandAdded(cmdReverse);
                    }

                    // tempUnit's direction is reset to the device's, as
                    // updateCommandForForwardAngle also does when an angle changes.
                    tempUnit.dir = thisUnit.dir;

                } else {
                    pendingCommandAdapter.removeCmdIfExists(cmd);
                    pendingCommandAdapter.notifyDataSetChanged();
                }
            }

            // Tracking event
            trackDeviceCommandEvent("Auto Reverse FwRv Enabled");

        } else if (this.arasselectedbtnname == 3) {

            // Turning on Dual SIS
            tempDualSISEnabled = true;
            // Writes the flag into tempUnit. updateCommands(true) then queues on and point
            // commands unless the device already matches.
            CommanderVP commander = (CommanderVP) tempUnit;
            commander.dualSISEnabled = tempDualSISEnabled;

            updateCommands(true);

            // Tracking event
            trackDeviceCommandEvent("Auto Stop FwRv Enabled");

        }

        initView(mContext);
    }

    public void updateCommands(boolean isOn) {
        updateCommands(isOn, true);
    }
    /**
     * Keeps the dual SIS commands in the pending list consistent with the snapshots. With isOn
     * true, if the enabled flag and both points match the device, every on, off and point command
     * is removed. Otherwise on and both point commands are queued with the current temp points and
     * any off command is removed. With isOn false, tempUnit's dual SIS values are reset to the
     * device's, and an off command is queued only when the snapshot flags differ. The list is
     * notified once at the end.
     */
    public void updateCommands(boolean isOn, boolean shouldRemoveExisting) {

        CommanderVP thisCommander = (CommanderVP) thisUnit;
        CommanderVP tempCommander = (CommanderVP) tempUnit;

        if(pendingCommandAdapter == null) {
            // The adapter is looked up lazily from the activity's device fragment. This cast
            // requires thisActivity to be a DeviceActivity.
            pendingCommandAdapter = ((DeviceActivity)thisActivity).getDeviceFragment().pendingCommandAdapter;
        }

        // Commands are identified by maps keyed by "commandType", plus "angle" for the point
        // commands. The adapter matches and removes entries using these maps.
        HashMap<String,Object> cmdOn = new HashMap<>();
        cmdOn.put("commandType", pendingCommandType.PC_DUAL_SIS_ON);

        HashMap<String,Object> cmdOff = new HashMap<>();
        cmdOff.put("commandType", pendingCommandType.PC_DUAL_SIS_OFF);

        // The point commands carry the temp snapshot values, so these must be current before the
        // call.
        HashMap<String,Object> cmdAngle = new HashMap<>();
        cmdAngle.put("commandType", pendingCommandType.PC_DUAL_SIS_ANGLE);
        cmdAngle.put("angle", tempDualSISAngle);

        HashMap<String,Object> cmdAngle2 = new HashMap<>();
        cmdAngle2.put("commandType", pendingCommandType.PC_DUAL_SIS_ANGLE_2);
        cmdAngle2.put("angle", tempDualSISAngle2);

        if (isOn) {
            // The device points pass through thisCommander.getAngle before the comparison, while
            // the temp points are used as stored, so both sides must end up in the same form for a
            // match to clear the list.
            if ((thisDualSISEnabled == tempDualSISEnabled) && (thisCommander.getAngle(thisDualSISAngle) == tempDualSISAngle) && (thisCommander.getAngle(thisDualSISAngle2) == tempDualSISAngle2)) {
                // Removing
                pendingCommandAdapter.removeCmdIfExists(cmdOn);
                pendingCommandAdapter.removeCmdIfExists(cmdAngle);
                pendingCommandAdapter.removeCmdIfExists(cmdAngle2);
                pendingCommandAdapter.removeCmdIfExists(cmdOff);
            } else {
                // New changes
                pendingCommandAdapter.pendingCommandAdded(cmdOn);
                pendingCommandAdapter.pendingCommandAdded(cmdAngle);
                pendingCommandAdapter.pendingCommandAdded(cmdAngle2);
                pendingCommandAdapter.removeCmdIfExists(cmdOff);
            }
        } else {
            // These removal maps carry only an angle value with no command type, and are built
            // from the temp points as they were before the reset below.
            HashMap<String,Object> removeCmdAngle = new HashMap<>();
            removeCmdAngle.put("angle", tempDualSISAngle);
            HashMap<String,Object> removeCmdAngle2 = new HashMap<>();
            removeCmdAngle2.put("angle", tempDualSISAngle2);

            pendingCommandAdapter.removeCmdIfExists(removeCmdAngle);
            pendingCommandAdapter.removeCmdIfExists(removeCmdAngle2);

            // The reset mirrors resetAllPivotValues: distances from the getters for non-circle
            // units, stored degrees for circle units.
            if (thisUnit.lateral != lateralType.CIRCLE) {
                tempCommander.dualSISAngle = thisCommander.getDualSISDistance();
                tempCommander.dualSISAngle2 = thisCommander.getDualSISDistance2();
            } else {
                tempCommander.dualSISAngle = thisCommander.dualSISAngle;
                tempCommander.dualSISAngle2 = thisCommander.dualSISAngle2;
            }

            tempCommander.dualSISEnabled = thisCommander.dualSISEnabled;

            // Uses the snapshot flags, not tempCommander.dualSISEnabled, which was just reset.
            // Example: device on and pending off queues the off command and removes the rest; both
            // off removes everything.
            if (thisDualSISEnabled != tempDualSISEnabled) {
                // New changes
                pendingCommandAdapter.pendingCommandAdded(cmdOff);
                pendingCommandAdapter.removeCmdIfExists(cmdOn);
                pendingCommandAdapter.removeCmdIfExists(cmdAngle);
                pendingCommandAdapter.removeCmdIfExists(cmdAngle2);
            } else {
                // Removing
                pendingCommandAdapter.removeCmdIfExists(cmdOn);
                pendingCommandAdapter.removeCmdIfExists(cmdAngle);
                pendingCommandAdapter.removeCmdIfExists(cmdAngle2);
                pendingCommandAdapter.removeCmdIfExists(cmdOff);
            }
        }
        // A single refresh after all additions and removals updates the visible pending list once.
        pendingCommandAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the queued commands after the forward angle changes. It first removes any queued
     * forward angle command, then checks whether the pending forward angle differs from the
     * device: for metric non-circle units by comparing one-decimal strings, otherwise by exact
     * equality. On a change it may move a disabled frequency to ALWAYS and queue the angle
     * commands; with no change it only removes the forward angle command. pendingCommandAdapter is
     * used without a null check, so it must already be set.
     */
    public void updateCommandForForwardAngle() {

        // Auto-reverse maps carry both the command type and the frequency, so each frequency is a
        // separate entry in the list.
        HashMap<String,Object> cmdDirectionOff = new HashMap<>();
        cmdDirectionOff.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
        cmdDirectionOff.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_DISABLED);

        HashMap<String,Object> cmdDirectionOnce = new HashMap<>();
        cmdDirectionOnce.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
        cmdDirectionOnce.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_ONCE);

        HashMap<String,Object> cmdDirectionAlways = new HashMap<>();
        cmdDirectionAlways.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
        cmdDirectionAlways.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_ALWAYS);

        // Carries the current tempFwdAngle, so it matches only a queued entry with that same
        // angle.
        HashMap<String,Object> cmdForwardAngle = new HashMap<>();
        cmdForwardAngle.put("commandType", pendingCommandType.PC_FORWARD_ANGLE);
        cmdForwardAngle.put("angle", tempFwdAngle);

        HashMap<String,Object> cmdDirectionForward = new HashMap<>();
        cmdDirectionForward.put("commandType", pendingCommandType.PC_DIRECTION_FORWARD);

        HashMap<String,Object> cmdDirectionReverse = new HashMap<>();
        cmdDirectionReverse.put("commandType", pendingCommandType.PC_DIRECTION_REVERSE);

        // For Dual SIS case
        CommanderVP thisCommander = (CommanderVP) thisUnit;
        CommanderVP tempCommander = (CommanderVP) tempUnit;
        HashMap<String,Object> cmdForDual = new HashMap<>();
        HashMap<String,Object> cmdDualOn = new HashMap<>();

        // Removing the existing commands
        pendingCommandAdapter.removeCmdIfExists(cmdDualOn);
        pendingCommandAdapter.removeCmdIfExists(cmdForwardAngle);
        pendingCommandAdapter.removeCmdIfExists(cmdForDual);

        // For non-circle units, a dual SIS on command and the paired reverse angle, converted
        // through getAngle, are queued together with the forward angle.
        if (tempCommander.lateral != lateralType.CIRCLE) {
            cmdDualOn.put("commandType", pendingCommandType.PC_DUAL_SIS_ON);
            cmdForDual.put("commandType", pendingCommandType.PC_REVERSE_ANGLE);
            cmdForDual.put("angle", tempCommander.getAngle(tempRevAngle));
        }

        DecimalFormat onedecimalFormat = new DecimalFormat("#,##0.0");

        // metric or English conversion
        boolean isValuesChanged = false;
        // Example: 30.44 and 30.41 both format as "30.4", so for metric non-circle units that edit
        // counts as no change.
        if ((thisUnit.lateral != lateralType.CIRCLE) && thisUnit.shouldDisplayMetricUnits()) {
            isValuesChanged = !onedecimalFormat.format(tempCommander.fwdAngle).equals(onedecimalFormat.format(thisCommander.fwdAngle));
        } else {
            isValuesChanged = thisCommander.fwdAngle != tempCommander.fwdAngle;
        }

        if (isValuesChanged) {
            // Making sure we dont change Once and After anything when changing the values
            if (tempCommander.directionFrequency == directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                // Changing it to default Always
                tempCommander.directionFrequency = directionAngleFrequency.DIRECTION_ANGLES_ALWAYS;
                // A disabled frequency becomes ALWAYS as soon as an angle changes. If the device
                // is already ALWAYS, the pending direction commands are dropped instead of adding
                // a new one.
                if (thisCommander.directionFrequency == directionAngleFrequency.DIRECTION_ANGLES_ALWAYS) {
                    // The user changed it to disable and back, so drop the pending direction commands
                    pendingCommandAdapter.removeCmdIfExists(cmdDirectionOff);
                    pendingCommandAdapter.removeCmdIfExists(cmdDirectionAlways);
                    pendingCommandAdapter.removeCmdIfExists(cmdDirectionForward);
                    pendingCommandAdapter.removeCmdIfExists(cmdDirectionReverse);
                } else {
                    // The device is not ALWAYS, so an ALWAYS auto-reverse command is queued to go
                    // with the new angle.
                    pendingCommandAdapter.pendingCommandAdded(cmdDirectionAlways);
                }
            }

            // Circle units queue only the forward angle. Other units queue the dual SIS on command
            // and both angles.
            if (tempCommander.lateral != lateralType.CIRCLE) {
                pendingCommandAdapter.pendingCommandAdded(cmdDualOn);
                pendingCommandAdapter.pendingCommandAdded(cmdForwardAngle);
                pendingCommandAdapter.pendingCommandAdded(cmdForDual);
            } else  {
                pendingCommandAdapter.pendingCommandAdded(cmdForwardAngle);
            }

            // Setting the Angle
            tempCommander.fwdAngle = tempFwdAngle;
            // The pending direction is reset to the device direction whenever an angle change is
            // queued.
            tempUnit.dir = thisUnit.dir;

        } else {
            // No change, so only the forward angle command is removed. Any auto-reverse or paired
            // commands stay as they are.
            pendingCommandAdapter.removeCmdIfExists(cmdForwardAngle);
        }

        pendingCommandAdapter.notifyDataSetChanged();
    }

    /**
     * Does the same for the reverse angle as updateCommandForForwardAngle does for the forward
     * angle, but a disabled frequency becomes ONCE instead of ALWAYS. pendingCommandAdapter must
     * already be set.
     */
    public void updateCommandForReverseAngle() {
        HashMap<String,Object> cmdDirectionOff = new HashMap<>();
        cmdDirectionOff.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
        cmdDirectionOff.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_DISABLED);

        HashMap<String,Object> cmdDirectionOnce = new HashMap<>();
        cmdDirectionOnce.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
        cmdDirectionOnce.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_ONCE);

        HashMap<String,Object> cmdDirectionAlways = new HashMap<>();
        cmdDirectionAlways.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
        cmdDirectionAlways.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_ALWAYS);

        // Carries the current tempRevAngle, so removal matches only a queued reverse angle entry
        // with that angle.
        HashMap<String,Object> cmdReverseAngle = new HashMap<>();
        cmdReverseAngle.put("commandType", pendingCommandType.PC_REVERSE_ANGLE);
        cmdReverseAngle.put("angle", tempRevAngle);

        HashMap<String,Object> cmdDirectionForward = new HashMap<>();
        cmdDirectionForward.put("commandType", pendingCommandType.PC_DIRECTION_FORWARD);

        HashMap<String,Object> cmdDirectionReverse = new HashMap<>();
        cmdDirectionReverse.put("commandType", pendingCommandType.PC_DIRECTION_REVERSE);

        // For Dual SIS case
        CommanderVP thisCommander = (CommanderVP) thisUnit;
        CommanderVP tempCommander = (CommanderVP) tempUnit;
        HashMap<String,Object> cmdForDual = new HashMap<>();
        HashMap<String,Object> cmdDualOn = new HashMap<>();

        pendingCommandAdapter.removeCmdIfExists(cmdDualOn);
        pendingCommandAdapter.removeCmdIfExists(cmdReverseAngle);
        pendingCommandAdapter.removeCmdIfExists(cmdForDual);

        // When isIconLink() is true, the paired command is the forward angle converted through
        // getAngle, together with a dual SIS on command.
        if (thisUnit.isIconLink()) {
            cmdDualOn.put("commandType", pendingCommandType.PC_DUAL_SIS_ON);
            cmdForDual.put("commandType", pendingCommandType.PC_FORWARD_ANGLE);
            cmdForDual.put("angle", tempCommander.getAngle(tempFwdAngle));
        }

        DecimalFormat onedecimalFormat = new DecimalFormat("#,##0.0");

        // metric or English conversion
        boolean isValuesChanged = false;
        // Example: 12.04 and 12.0 both format as "12.0", so the edit is not treated as a change.
        if ((thisUnit.lateral != lateralType.CIRCLE) && thisUnit.shouldDisplayMetricUnits()) {
            isValuesChanged = !onedecimalFormat.format(tempCommander.revAngle).equals(onedecimalFormat.format(thisCommander.revAngle));
        } else {
            isValuesChanged = thisCommander.revAngle != tempCommander.revAngle;
        }

        if (isValuesChanged) {
            // Making sure we dont change Once and After anything when changing the values
            if (tempCommander.directionFrequency == directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                // Changing it to default Once
                tempCommander.directionFrequency = directionAngleFrequency.DIRECTION_ANGLES_ONCE;
                // If the device is already ONCE, the pending direction commands are dropped rather
                // than queuing a duplicate ONCE.
                if (thisCommander.directionFrequency == directionAngleFrequency.DIRECTION_ANGLES_ONCE) {
                    // The user changed it to disable and back, so drop the pending direction commands
                    pendingCommandAdapter.removeCmdIfExists(cmdDirectionOff);
                    pendingCommandAdapter.removeCmdIfExists(cmdDirectionAlways);
                    pendingCommandAdapter.removeCmdIfExists(cmdDirectionForward);
                    pendingCommandAdapter.removeCmdIfExists(cmdDirectionReverse);
                } else {
                    // The device is not ONCE, so a ONCE auto-reverse command is queued with the
                    // new reverse angle.
                    pendingCommandAdapter.pendingCommandAdded(cmdDirectionOnce);
                }
            }

            // Circle units queue only the reverse angle. Others also queue the dual SIS on command
            // and the paired forward angle.
            if (tempCommander.lateral != lateralType.CIRCLE) {
                pendingCommandAdapter.pendingCommandAdded(cmdDualOn);
                pendingCommandAdapter.pendingCommandAdded(cmdForDual);
                pendingCommandAdapter.pendingCommandAdded(cmdReverseAngle);
            } else {
                pendingCommandAdapter.pendingCommandAdded(cmdReverseAngle);
            }

            // Setting the Angle
            tempCommander.revAngle = tempRevAngle;

            // We need to update the Direction as well, since if any of values is changed dir will be set
            tempUnit.dir = thisUnit.dir;

        } else {
            // No change, so only the reverse angle command with the current angle is removed.
            pendingCommandAdapter.removeCmdIfExists(cmdReverseAngle);
        }

        pendingCommandAdapter.notifyDataSetChanged();
    }

    /**
     * Clears focus from whichever field holds it, then asks that same field for focus again. Only
     * the first focused field found is handled, and nothing happens when neither field has focus.
     */
    public void clearTextFieldFocus() {
        if (textField1.hasFocus()) {
            textField1.clearFocus();
            textField1.requestFocus();
        } else if (textField2.hasFocus()) {
            textField2.clearFocus();
            textField2.requestFocus();
        }
    }

    /**
     * Selects the mode (2 or 3) and starts it from a clean state. It first resets every pending
     * forward/reverse and dual SIS value to the device and removes their commands, then reloads
     * snapshots, clears the other mode's commands, rebuilds this mode's commands and redraws. Any
     * other value performs only the reset. pendingCommandAdapter must already be set, because
     * resetAllPivotValues uses it before updateCommands could look it up.
     */
    public void ForwardReversePositionEnabled(int buttonFlag){
            this.arasselectedbtnname = buttonFlag;

            // Clearing pending commands and resetting the temp values
            resetAllPivotValues();

            // Mode 2 removes the dual SIS commands so only forward/reverse commands can be
            // pending.
            if(this.arasselectedbtnname == 2){
                initVariables();
                HashMap<String,Object> cmdOn = new HashMap<String,Object>();
                cmdOn.put("commandType", pendingCommandType.PC_DUAL_SIS_ON);

                HashMap<String,Object> cmdOff = new HashMap<String,Object>();
                cmdOff.put("commandType", pendingCommandType.PC_DUAL_SIS_OFF);

                HashMap<String,Object> cmdAngle = new HashMap<String,Object>();
                cmdAngle.put("commandType", pendingCommandType.PC_DUAL_SIS_ANGLE);
                // Uses the dual SIS snapshots as they were before this call, since initVariables
                // in mode 2 does not reload them.
                cmdAngle.put("angle", tempDualSISAngle);

                HashMap<String,Object> cmdAngle2 = new HashMap<String,Object>();
                cmdAngle2.put("commandType", pendingCommandType.PC_DUAL_SIS_ANGLE_2);
                cmdAngle2.put("angle", tempDualSISAngle2);

                pendingCommandAdapter.removeCmdIfExists(cmdOn);
                pendingCommandAdapter.removeCmdIfExists(cmdOff);
                pendingCommandAdapter.removeCmdIfExists(cmdAngle);
                pendingCommandAdapter.removeCmdIfExists(cmdAngle2);

                // The temp angles were just reset to the device values, so both calls find no
                // change and only remove any queued forward or reverse angle command.
                updateCommandForForwardAngle();
                updateCommandForReverseAngle();

                initView(mContext);
            }
            else if(this.arasselectedbtnname == 3) {

                // Mode 3 removes every auto-reverse, forward angle and direction command so only
                // dual SIS commands can be pending.
                initVariables();

                HashMap<String, Object> cmdDirectionOff = new HashMap<>();
                cmdDirectionOff.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
                cmdDirectionOff.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_DISABLED);

                HashMap<String, Object> cmdDirectionOnce = new HashMap<>();
                cmdDirectionOnce.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
                cmdDirectionOnce.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_ONCE);

                HashMap<String, Object> cmdDirectionAlways = new HashMap<>();
                cmdDirectionAlways.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
                cmdDirectionAlways.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_ALWAYS);

                HashMap<String,Object> cmdForwardAngle = new HashMap<>();
                cmdForwardAngle.put("commandType", pendingCommandType.PC_FORWARD_ANGLE);
                cmdForwardAngle.put("angle", tempFwdAngle);

                HashMap<String,Object> cmdDirectionForward = new HashMap<>();
                cmdDirectionForward.put("commandType", pendingCommandType.PC_DIRECTION_FORWARD);

                HashMap<String,Object> cmdDirectionReverse = new HashMap<>();
                cmdDirectionReverse.put("commandType", pendingCommandType.PC_DIRECTION_REVERSE);

                pendingCommandAdapter.removeCmdIfExists(cmdDirectionOff);
                pendingCommandAdapter.removeCmdIfExists(cmdDirectionOnce);
                pendingCommandAdapter.removeCmdIfExists(cmdDirectionAlways);
                pendingCommandAdapter.removeCmdIfExists(cmdForwardAngle);
                pendingCommandAdapter.removeCmdIfExists(cmdDirectionForward);
                pendingCommandAdapter.removeCmdIfExists(cmdDirectionReverse);

                // Rebuilds the dual SIS commands from the freshly reset and reloaded values,
                // passing false as the second flag.
                updateCommands(true, false);

                initView(mContext);
            }
    }

    /**
     * Discards every pending edit this widget can make. It removes forward, reverse and
     * auto-reverse commands by type, plus the dual SIS on, off and point commands, then copies the
     * device's angles, frequency and dual SIS settings into tempUnit. The snapshot fields are not
     * touched, so callers follow it with initVariables.
     */
    private void resetAllPivotValues() {

        CommanderVP thisCommander = (CommanderVP) thisUnit;
        CommanderVP tempCommander = (CommanderVP) tempUnit;

        // Maps with only a command type remove every queued entry of that type, whatever its angle
        // or frequency.
        HashMap<String,Object> fwdcmd = new HashMap<>();
        fwdcmd.put("commandType", pendingCommandType.PC_FORWARD_ANGLE);
        HashMap<String,Object> revcmd = new HashMap<>();
        revcmd.put("commandType", pendingCommandType.PC_REVERSE_ANGLE);
        HashMap<String,Object> autoRevcmd = new HashMap<>();
        autoRevcmd.put("commandType", pendingCommandType.PC_AUTO_REVERSE);

        // Remove the angelCmds.
        pendingCommandAdapter.removeCmdIfExists(fwdcmd);
        pendingCommandAdapter.removeCmdIfExists(revcmd);
        pendingCommandAdapter.removeCmdIfExists(autoRevcmd);

        // Resetting the values
        tempCommander.fwdAngle = thisCommander.fwdAngle;
        // The frequency is reset as well, so a later disabled-to-enabled check starts from the
        // device value.
        tempCommander.revAngle = thisCommander.revAngle;
        tempCommander.directionFrequency = thisCommander.directionFrequency;

        HashMap<String,Object> cmdOn = new HashMap<String,Object>();
        cmdOn.put("commandType", pendingCommandType.PC_DUAL_SIS_ON);

        HashMap<String,Object> cmdOff = new HashMap<String,Object>();
        cmdOff.put("commandType", pendingCommandType.PC_DUAL_SIS_OFF);

        // Point commands are matched by angle only, using the snapshot values from before this
        // reset.
        HashMap<String,Object> cmdAngle = new HashMap<String,Object>();
        cmdAngle.put("angle", tempDualSISAngle);

        HashMap<String,Object> cmdAngle2 = new HashMap<String,Object>();
        cmdAngle2.put("angle", tempDualSISAngle2);

        pendingCommandAdapter.removeCmdIfExists(cmdAngle);
        pendingCommandAdapter.removeCmdIfExists(cmdAngle2);
        pendingCommandAdapter.removeCmdIfExists(cmdOn);
        pendingCommandAdapter.removeCmdIfExists(cmdOff);

        // Resetting the Dual SIS also
        if (thisUnit.lateral != lateralType.CIRCLE) {
            // Non-circle units copy distances through the getters and circle units copy stored
            // degrees, matching how initVariables reads them.
            tempCommander.dualSISAngle = thisCommander.getDualSISDistance();
            tempCommander.dualSISAngle2 = thisCommander.getDualSISDistance2();
        } else {
            tempCommander.dualSISAngle = thisCommander.dualSISAngle;
            tempCommander.dualSISAngle2 = thisCommander.dualSISAngle2;
        }
        // After this line tempUnit matches the device in all dual SIS and direction fields this
        // widget edits.
        tempCommander.dualSISEnabled = thisCommander.dualSISEnabled;
   }

    /**
     * Logs a button_click analytics event with the unit's serial, type and lateral type, the
     * action label and two pending values: the forward and reverse angles in mode 2, and the dual
     * SIS points in any other mode. The values are read from tempUnit after the action has updated
     * it, so they show the new pending state.
     */
    private void trackDeviceCommandEvent(String cmdType){
        CommanderVP tempCommander = (CommanderVP) tempUnit;
        ArrayList<String> params = new ArrayList<>();
        // The values are logged as String.valueOf of the raw doubles, so 12.0 appears as "12.0"
        // with no rounding or unit conversion.
        if(arasselectedbtnname == 2){
            params.add(String.valueOf(tempCommander.fwdAngle));
            params.add(String.valueOf(tempCommander.revAngle));
        }else{
            params.add(String.valueOf(tempCommander.dualSISAngle));
            params.add(String.valueOf(tempCommander.dualSISAngle2));
        }
        FirebaseAnalyticsManager.logEvent("button_click",
                FirebaseAnalyticsManager.getDeviceCommandsParams("add_command_to_app_tray",
                        this.thisUnit.serial,
                        this.thisUnit.unitType.toString(),
                        cmdType,
                        params,
                        this.thisUnit.getLateralType(),
                        "Forward/Reverse Position"));
    }
}
