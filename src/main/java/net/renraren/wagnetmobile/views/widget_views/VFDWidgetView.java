package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter;
import net.renraren.wagnetmobile.dataobjects.CropLink;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.GenericTextWatcher;

/**
 * Subclass of {@link WidgetView}, a reusable component that shows an individual block of information
 * on the View Unit screen within an overall stack of widgets for a specific job and pivot.  This
 * widget contains the UI and functional elements to show and
 * actually control a pump (VFD) value for a machine which has access to such a value.. This is saved until the user explicitly commits
 * to applying it to the target unit, as changes here do not cause changes
 * in the underlying, in-production pivot parameters (e.g., the {@link CropLink} objects).  However, the widget
 * does indicate situations in which the temp unit has differing values from the this unit, and it also
 * can record per-field commands into a specified {@link PendingCommandAdapter} for later sending
 * to the target controller once the user has elected to commit the changes.  The class also detects
 * when a pump setting change represents a command that computationally cancels another command,
 * rather than adding something new to submit.
 */

public class VFDWidgetView extends WidgetView {

    /**
     * Label for VFD settings widget.
     */
    public TextView titleLabel;

    /**
     * Text editing box for user entry of pump settings.
     */
    public EditText textField1;

    /**
     * Another text editing box for user entry of pump settings.
     */
    public EditText textField2;

    /**
     * Label for description of text field.
     */
    public TextView textField1Label;

    /**
     * Unit label next to the second text field.
     */
    public TextView textField2Label;

    /**
     * Label (with colon) to indicate the value in a text editing box.  This is separate from
     * the label, which can show the unit of measure, whereas this will show a unit name.
     */
    public TextView textField1TitleLabel;

    /**
     * Title label (with colon) for the second text field.
     */
    public TextView textField2TitleLabel;

    /**
     * For timer-related focus handling.
     */
    long focusTime = 0;
    View focusTarget = null;
    final int minDelta = 300;
    /**
     * These hold the latest text reported by each field's watcher. The IME "done" handlers pass
     * them to processTextField instead of reading the field directly.
     */
    private String resString1 = "";
    private String resString2 = "";


    /**
     * Cropped pivot for getting current settings from.
     */
    public CropLink thisCropLink;

    /**
     * Cropped pivot for staging new settings
     * to.
     */
    public CropLink tempCropLink;


    /**
     * Constructor for widget of this class, when created in code.
     *
     * @param context The context of the resource pool in which this View is going to run.
     */
    public VFDWidgetView(Context context) {
        super(context);
    }

    /**
     * Constructor for widget of this class, when created from the layout XML.
     *
     * @param context The context of the resource pool in which this View is going to run.
     * @param attrs A collection of attributes, as found associated with a tag in an XML document.
     */
    public VFDWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the pivots and the command adapter, then initializes the views.
     *
     * @param cCL The pivot that values will be obtained from.
     * @param tCL The pivot that values will be written to or new commands added for.
     * @param pca The {@link PendingCommandAdapter} to use for commands.
     */
    public void setUnitandTempUnit(CropLink cCL, CropLink tCL, PendingCommandAdapter pca) {
        // This overload stores only the CropLinks and the adapter. The PivotController and Unit
        // fields of WidgetView are left untouched.
        thisCropLink = cCL;
        tempCropLink = tCL;

        pendingCommandAdapter = pca;

        // This must come after the fields above are stored, because setupView reads both CropLinks
        // and the adapter.
        initView(mContext);
    }

    /**
     * Initializes the view values.
     *
     * @param context The context of the resource pool in which this View is going to run.
     */
    @Override
    public void initView(Context context) {
        super.initView(context);

        layoutResourceID = R.layout.view_vfd_widget;

        if (layoutResourceID != -1) {
            View view = View.inflate(context, layoutResourceID, this);

            titleLabel = view.findViewById(R.id.title_label);
            textField1 = view.findViewById(R.id.text_field_1);
            textField1.addTextChangedListener(new GenericTextWatcher(textField1, (text, view1) -> resString1 = text.toString()));
            textField2 = view.findViewById(R.id.text_field_2);
            textField2.addTextChangedListener(new GenericTextWatcher(textField2, (text, view1) -> {
                resString2 = text.toString(); }));

            textField1Label = view.findViewById(R.id.text_field_1_label);
            textField2Label = view.findViewById(R.id.text_field_2_label);
            textField1TitleLabel = view.findViewById(R.id.text_field_1_title_label);
            textField2TitleLabel = view.findViewById(R.id.text_field_2_title_label);

            setupView();
        }
    }

    /**
     * Parses one field's text, compares it at display precision, clamps it to limits, derives the
     * other value, updates pending commands and redraws. Text that cannot be parsed is ignored and
     * nothing is staged.
     */
    public void processTextField(EditText editText, String text) {
        if (editText == textField1) {
            DecimalFormat getDF = new DecimalFormat("#,##0.0");
            double newValue;

            try {
                // Parsing follows the device locale's separators and stops at the first
                // non-numeric character. Example: "1,234.5Hz" in an English locale gives 1234.5.
                NumberFormat nf = NumberFormat.getInstance();
                Number myNum = nf.parse(text);
                newValue = myNum.doubleValue();

                // avoid rewriting field if entered value matches current value after number formatting
                String curText = getDF.format(newValue);
                String curValue = getDF.format(tempCropLink.vfdFrequency);
                // The comparison is at one decimal. Example: 45.04 against a stored 45.0 gives
                // "45.0" twice, so nothing changes.
                if (!curText.equals(curValue)) {
                    // if the new value is too low or high, clamp it so it is within limit
                    newValue = Math.max(tempCropLink.vfdFrequencyMin, newValue);
                    newValue = Math.min(tempCropLink.vfdFrequencyMax, newValue);

                    // Example: with limits 20 to 60, an entry of 75 is stored as 60 and 5 as 20.
                    tempCropLink.vfdFrequency = newValue;
                    // The flow rate is recomputed from the clamped frequency so both fields stay
                    // consistent. Commands are then updated before the redraw.
                    tempCropLink.vfdFlowRate = tempCropLink.getVFDFlowRateForFrequency(newValue);
                    updateCommandForFrequency();
                    setupView();
                }
            } catch (ParseException parseException) {
                // do nothing
            }

        } else if (editText == textField2) {
            DecimalFormat flowRateDF = new DecimalFormat("#,##0");
            DecimalFormat flowRateLowDF = new DecimalFormat("#,##0.0");

            // Rates below 1 are compared with one decimal, so 0.46 and 0.5 count as different.
            // Larger rates are compared as whole numbers.
            if (tempCropLink.getVFDFlowRate() < 1) {
                flowRateDF = flowRateLowDF;
            }

            double newValue;

            try {
                NumberFormat nf = NumberFormat.getInstance();
                Number myNum = nf.parse(text);
                newValue = myNum.doubleValue();

                // avoid rewriting field if entered value matches current value after number formatting
                String curText = flowRateDF.format(newValue);
                String curValue = flowRateDF.format(tempCropLink.getVFDFlowRate());
                if (!curText.equals(curValue)) {
                    // if the new value is too low or high, clamp it so it is within limit
                    newValue = Math.max(tempCropLink.vfdFlowRateMin, newValue);
                    newValue = Math.min(tempCropLink.vfdFlowRateMax, newValue);

                    tempCropLink.vfdFlowRate = newValue;
                    // The frequency is derived from the clamped flow rate, mirroring the frequency
                    // branch above.
                    tempCropLink.vfdFrequency = tempCropLink.getVFDFrequencyForFlowRate(newValue);
                    updateCommandForFlowRate();
                    setupView();
                }
            } catch (ParseException parseException) {
                // do nothing
            }

        }
    }

    /**
     * Synchronizes the views with the CropLink and temp CropLink objects.
     */
    public void setupView() {

        DecimalFormat twoDecDF = new DecimalFormat("#,##0.0");
        DecimalFormat roundDF = new DecimalFormat("#,##0");

        titleLabel.setText(mContext.getString(R.string.vfd_title));
        textField1Label.setText(mContext.getString(R.string.hertz_abbreviation));
        textField2Label.setText(thisCropLink.vfdUnitString);
        textField1TitleLabel.setText(mContext.getString(R.string.frequency_hertz) + ":");
        textField2TitleLabel.setText(mContext.getString(R.string.drive_title) + ":");
        // The frequency is shown as a whole number (45.6 shows as 46), although edits are compared
        // at one decimal.
        textField1.setText(roundDF.format(tempCropLink.vfdFrequency));

        // Zero and rates of 1 or more are shown whole (12.6 shows as 13). Only rates strictly
        // between 0 and 1 show one decimal (0.46 shows as 0.5).
        if ((tempCropLink.getVFDFlowRate() == 0) || (tempCropLink.getVFDFlowRate() >= 1)) {
            textField2.setText(roundDF.format(tempCropLink.getVFDFlowRate()));
        } else {
            textField2.setText(twoDecDF.format(tempCropLink.getVFDFlowRate()));
        }

        // Exact double comparison. State 1 hatches the field to show the staged value differs from
        // the current one.
        int textField1State = (tempCropLink.vfdFrequency == thisCropLink.vfdFrequency) ? 0 : 1;
        int textField2State = (tempCropLink.vfdFlowRate == thisCropLink.vfdFlowRate) ? 0 : 1;

        setTextFieldState(textField1, textField1State);
        setTextFieldState(textField2, textField2State);

        // Editing is allowed only when the CropLink has a VFD and its power is not off.
        int hasDefinedVFD = (thisCropLink.hasVFD && thisCropLink.power != RenraRenApplication.powerStatus.POWER_OFF) ? 1 : 0;

        if (hasDefinedVFD != 0) {

            textField1.setEnabled(true);
            textField2.setEnabled(true);

            textField1.setOnEditorActionListener((a,b,c) -> {
                // On the keyboard's "done" action
                if (b == EditorInfo.IME_ACTION_DONE) {
                    // Drop focus from the text field
                    textField1.clearFocus();
                    processTextField(textField1, resString1);
                }
                // Returning false leaves the action unconsumed, so the default IME handling still
                // runs.
                return false;
            });

            textField2.setOnEditorActionListener((a,b,c) -> {
                // On the keyboard's "done" action
                if (b == EditorInfo.IME_ACTION_DONE) {
                        textField2.clearFocus();
                        processTextField(textField2, resString2);
                    }
                    return false;
            });
        } else {
            setViewOpacity(textField1, (float)0.5);
            setViewOpacity(textField2, (float)0.5);

            textField1.setEnabled(false);
            textField2.setEnabled(false);
        }
    }

    /**
     * Called when the pump frequency (or, potentially, both this and the flow
     * rate setting) is changed, so this method can add a new command,
     * if necessary.
     */
    public void updateCommandForFrequency() {
        // Only one of the two VFD commands stays pending. The flow-rate command is built with just
        // its type so it can be removed when a frequency is staged.
        HashMap<String, Object> cmd = new HashMap<String,Object>();
        cmd.put("commandType", RenraRenApplication.pendingCommandType.PC_VFD_FREQUENCY);
        cmd.put("frequency", tempCropLink.vfdFrequency);

        HashMap<String, Object> oppositeCmd = new HashMap<String,Object>();
        oppositeCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_VFD_FLOW_RATE);


        // A frequency differing from the current value replaces any flow-rate command. A matching
        // frequency removes both VFD commands, which cancels the edit.
        if (thisCropLink.vfdFrequency != tempCropLink.vfdFrequency) {
            pendingCommandAdapter.removeCmdIfExists(oppositeCmd);
            pendingCommandAdapter.pendingCommandAdded(cmd);
        } else {
            // remove the cmds from the pending list
            pendingCommandAdapter.removeCmdIfExists(cmd);
            pendingCommandAdapter.removeCmdIfExists(oppositeCmd);
        }

        pendingCommandAdapter.notifyDataSetChanged();
    }

    /**
     * Called when the pump flow rate (or, potentially, both this and the frequency
     * setting) is changed, so this method can add a new command,
     * if necessary.
     */
    public void updateCommandForFlowRate() {
        // Here cmd is the frequency command used for removal, and oppositeCmd is the flow-rate
        // command carrying the value.
        HashMap<String, Object> cmd = new HashMap<String,Object>();
        cmd.put("commandType", RenraRenApplication.pendingCommandType.PC_VFD_FREQUENCY);

        HashMap<String, Object> oppositeCmd = new HashMap<String,Object>();
        oppositeCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_VFD_FLOW_RATE);
        oppositeCmd.put("flowRate", tempCropLink.vfdFlowRate);


        // A differing flow rate replaces any frequency command. A matching one removes both staged
        // VFD commands.
        if (thisCropLink.vfdFlowRate != tempCropLink.vfdFlowRate) {
            pendingCommandAdapter.removeCmdIfExists(cmd);
            pendingCommandAdapter.pendingCommandAdded(oppositeCmd);
        } else {
            // remove the cmds from the pending list
            pendingCommandAdapter.removeCmdIfExists(oppositeCmd);
            pendingCommandAdapter.removeCmdIfExists(cmd);
        }

        pendingCommandAdapter.notifyDataSetChanged();
    }

}
