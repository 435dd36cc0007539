/*
 * Android view that lets the user edit auto-reverse and auto-stop settings of a precision link by
 * changing an edited copy (tempPrecisionLink) against a baseline (thisPrecisionLink), keeping the
 * inherited pendingCommandAdapter in step with the difference. initView inflates the layout,
 * builds eleven command maps keyed by "commandType", and calls setupView. Each button handler
 * changes the edited copy, then queues or withdraws command maps, then calls notifyDataSetChanged,
 * then calls setupView. setupView redraws every control from a comparison of copy and baseline and
 * reinstalls the listeners. Angle text reaches processTextField from the keyboard's done action or
 * on focus gain. Handlers rely on setupView having run first, because it is where the two
 * precision-link fields are assigned.
 */
package net.renraren.wagnetmobile.views.widget_views;

import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.autoStopRevOption.*;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * The Class that represents Precision Link Auto Reverse/Auto Stop widget view.
 */
public class PLARASWidgetView extends WidgetView {
    
    /**
     * Found in initView from the inflated layout; setupView rewrites their text, selection state
     * and opacity on every redraw.
     */
    public TextView titleLabel, switchLabel1, switchLabel2, forwardLabel, reverseLabel;
    public Button switchButton1, selection1Button, selection2Button, forwardSelection1, forwardSelection2;
    public Button forwardSwitchButton, forwardAngleButton, reverseSelection1, reverseSelection2, reverseSwitchButton, reverseAngleButton;
    public EditText forwardTextField, reverseTextField;
    
    /**
     * Command maps built once in initView, each keyed by "commandType"; the handlers add and
     * withdraw these same map objects in the pending adapter, and the two angle maps also carry an
     * "angle" entry that is rewritten before they are queued.
     */
    public HashMap<String, Object> onCommand, offCommand, fwdStopCommand, fwdReverseCommand, fwdBySwitchCommand, fwdByAngleCommand, fwdAngleCommand;
    public HashMap<String, Object> revStopCommand, revReverseCommand, revBySwitchCommand, revByAngleCommand, revAngleCommand;
    
    /**
     * thisPrecisionLink is the baseline and tempPrecisionLink the edited copy; both are reassigned
     * from the inherited thisUnit and tempUnit at the start of every setupView, so they stay null
     * until the first redraw.
     */
    public PrecisionLink thisPrecisionLink, tempPrecisionLink;
    public LinearLayout contentLayout;
    
    /**
     * Window in milliseconds used by the text-field focus listeners: a focus loss within 300 ms of
     * a recorded focus gain on the same field makes that field ask for focus again.
     */
    final int minDelta = 300;
    /**
     * Time of the last recorded focus gain; one value is shared by both text fields, so a gain on
     * one field can start the window that the other field's listener then measures against.
     */
    long focusTime = 0;
    /**
     * Field whose focus gain set focusTime; a focus loss only asks for focus back when it happens
     * on this same view.
     */
    View focusTarget = null;
    
	/**
	 * Only delegates to WidgetView; the child views, command maps and listeners are all set up in
	 * initView and setupView.
	 */
	public PLARASWidgetView(Context context) {
		super(context);
	}
	
	public PLARASWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Inflates the widget layout, looks up every child control, builds the command maps, then
	 * draws the first state through setupView.
	 */
	@Override
	public void initView(Context context) {
		super.initView(context);
		layoutResourceID = R.layout.view_plaras_widget_new;
		if (layoutResourceID != -1) {
			// Inflating with this view as the root attaches the layout's children to it, so the
			// findViewById lookups below search inside this widget.
			View view = View.inflate(context, layoutResourceID, this);
			
			titleLabel = (TextView)view.findViewById(R.id.title_label);
			switchButton1 = (Button)view.findViewById(R.id.switch_button_1);
			switchLabel1 = (TextView)view.findViewById(R.id.switch_label_1);
			switchLabel2 = (TextView)view.findViewById(R.id.switch_label_2);
			selection1Button = (Button)view.findViewById(R.id.selection_1_button);
			selection2Button = (Button)view.findViewById(R.id.selection_2_button);
			contentLayout = (LinearLayout)view.findViewById(R.id.content_layout);
			
			forwardLabel = (TextView)view.findViewById(R.id.forward_label);
			forwardSelection1 = (Button)view.findViewById(R.id.forward_selection_1);
			forwardSelection2 = (Button)view.findViewById(R.id.forward_selection_2);
			forwardSwitchButton = (Button)view.findViewById(R.id.forward_switch_button);
			forwardAngleButton = (Button)view.findViewById(R.id.forward_angle_button);
			forwardTextField = (EditText)view.findViewById(R.id.forward_text_field);
			
			reverseLabel = (TextView)view.findViewById(R.id.reverse_label);
			reverseSelection1 = (Button)view.findViewById(R.id.reverse_selection_1);
			reverseSelection2 = (Button)view.findViewById(R.id.reverse_selection_2);
			reverseSwitchButton = (Button)view.findViewById(R.id.reverse_switch_button);
			reverseAngleButton = (Button)view.findViewById(R.id.reverse_angle_button);
			reverseTextField = (EditText)view.findViewById(R.id.reverse_text_field);
			
	        // Each command starts as a map holding only its commandType; the forward and reverse
	        // sets mirror each other (stop, reverse, by switch, by angle, angle) so the handlers
	        // can treat the two directions the same way.
	        onCommand = new HashMap<String, Object>();
	        onCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_ARAS_ON);
	        
	        offCommand = new HashMap<String, Object>();
	        offCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_ARAS_OFF);
	        
	        fwdStopCommand = new HashMap<String, Object>();
	        fwdStopCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_FORWARD_ARAS_STOP);
	        
	        fwdReverseCommand = new HashMap<String, Object>();
	        fwdReverseCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_FORWARD_ARAS_REVERSE);
	        
	        fwdBySwitchCommand = new HashMap<String, Object>();
	        fwdBySwitchCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_FORWARD_ARAS_BY_SWITCH);
	        
	        fwdByAngleCommand = new HashMap<String, Object>();
	        fwdByAngleCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_FORWARD_ARAS_BY_ANGLE);
	        
	        // Only the two angle commands later gain a second key, "angle", set from the edited
	        // copy's auto-stop location just before they are queued.
	        fwdAngleCommand = new HashMap<String, Object>();
	        fwdAngleCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_FORWARD_ARAS_ANGLE);
	        
	        revStopCommand = new HashMap<String, Object>();
	        revStopCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_REVERSE_ARAS_STOP);
	        
	        revReverseCommand = new HashMap<String, Object>();
	        revReverseCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_REVERSE_ARAS_REVERSE);
	        
	        revBySwitchCommand = new HashMap<String, Object>();
	        revBySwitchCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_REVERSE_ARAS_BY_SWITCH);
	        
	        revByAngleCommand = new HashMap<String, Object>();
	        revByAngleCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_REVERSE_ARAS_BY_ANGLE);
	        
	        revAngleCommand = new HashMap<String, Object>();
	        revAngleCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_REVERSE_ARAS_ANGLE);
			
			// Must come last, because setupView reads the views found above and assigns the
			// precision-link fields that every handler uses.
			setupView();
		}
	}
	
	/**
	 * Disable choice: sets both directions of the edited copy to disabled and clears its flag. It
	 * queues the off command only when the baseline is enabled, then withdraws the on command and
	 * all ten direction commands, so from a disabled baseline this widget is left with nothing
	 * pending. Example: baseline enabled with forward stop by angle at 90 gives one pending entry,
	 * off.
	 */
	public void selection1ButtonAction() {
        // Resets both fields to state 0 and passes any focused field through its focus listeners
        // before the content holding them is hidden.
        clearTextFieldFocus();
        contentLayout.setVisibility(View.GONE);
        
        tempPrecisionLink.fwdOption = AUTO_STOP_REV_DISABLED;
        tempPrecisionLink.revOption = AUTO_STOP_REV_DISABLED;
        tempPrecisionLink.arasFlag = false;
        
        // An off command only makes sense when the baseline has the feature on; with a disabled
        // baseline, disabling again just drops the pending changes.
        if (thisPrecisionLink.arasFlag) {
            pendingCommandAdapter.pendingCommandAdded(offCommand);
        }
        pendingCommandAdapter.removeCmdIfExists(onCommand);
        pendingCommandAdapter.removeCmdIfExists(fwdStopCommand);
        pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
        pendingCommandAdapter.removeCmdIfExists(fwdBySwitchCommand);
        pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
        pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
        pendingCommandAdapter.removeCmdIfExists(revStopCommand);
        pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
        pendingCommandAdapter.removeCmdIfExists(revBySwitchCommand);
        pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
        pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
        // Notifying once after all removals lets the list redraw a single time; setupView then
        // repaints the two choice buttons from the new flag.
        pendingCommandAdapter.notifyDataSetChanged();
        
		setupView();
	}
	
	/**
	 * This is the enable choice. From a disabled baseline both directions default to stop by
	 * switch, which queues five commands: on, then stop and by-switch for each direction. From an
	 * enabled baseline the edited copy takes back the baseline options and angles, and this
	 * widget's pending commands are withdrawn instead, including a pending off command.
	 */
	public void selection2ButtonAction() {
        clearTextFieldFocus();
        contentLayout.setVisibility(View.VISIBLE);
        
        // These defaults apply when enabling from a disabled baseline; the else branch below
        // overwrites them with the baseline's own settings.
        tempPrecisionLink.fwdOption = AUTO_STOP_BY_SWITCH;
        tempPrecisionLink.revOption = AUTO_STOP_BY_SWITCH;
        tempPrecisionLink.arasFlag = true;
        
        if (!thisPrecisionLink.arasFlag) {
            pendingCommandAdapter.pendingCommandAdded(onCommand);
            pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
            pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
            pendingCommandAdapter.pendingCommandAdded(revStopCommand);
            pendingCommandAdapter.pendingCommandAdded(revBySwitchCommand);
        } else {
            // Copying the baseline's options and angles back makes the edited copy equal to the
            // baseline, which is why the branch withdraws the direction commands instead of
            // queuing any.
            tempPrecisionLink.fwdOption = thisPrecisionLink.fwdOption;
            tempPrecisionLink.revOption = thisPrecisionLink.revOption;
            tempPrecisionLink.fwdAutoStopLocation = thisPrecisionLink.fwdAutoStopLocation;
            tempPrecisionLink.revAutoStopLocation = thisPrecisionLink.revAutoStopLocation;
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdStopCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdBySwitchCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revStopCommand);
            pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(revBySwitchCommand);
            pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
        }
        // One notification after the adds or removals, then setupView shows the content area state
        // and button highlights that match the new copy.
        pendingCommandAdapter.notifyDataSetChanged();
        
		setupView();
	}
	
	/**
	 * Resets both angle fields to state 0, the value setupView uses for an angle that matches the
	 * baseline. A field that currently holds focus drops it and asks for it again, so its focus
	 * listener from setupView runs for the loss and for the gain.
	 */
	public void clearTextFieldFocus() {
	    setTextFieldState(forwardTextField, 0);
	    setTextFieldState(reverseTextField, 0);
	    
	    if (forwardTextField.hasFocus()) {
            forwardTextField.clearFocus();
            forwardTextField.requestFocus();
        }
        
        if (reverseTextField.hasFocus()) {
            reverseTextField.clearFocus();
            reverseTextField.requestFocus();
        }
	}
	
	/**
	 * Reads one angle field and, if its whole-number text differs from what setupView would show,
	 * stores the clamped angle in the edited copy. It switches that direction to the angle
	 * trigger, keeping stop or reverse, and requeues commands. Example: forward stop by switch and
	 * text "90": shown value 0 gives "0", "90" differs, so forward becomes stop by angle at 90.
	 * Text "400" is stored as 360, and "-5" as 0. Entering "0" while a switch option is active
	 * matches the shown "0", so nothing changes.
	 */
	public void processTextField(EditText textField) {
	    double value = 0;
	    try {
	        // Parsing uses the device locale and reads the number at the start of the text, so
	        // trailing characters are ignored; empty or non-numeric text throws ParseException and
	        // the method does nothing.
	        NumberFormat sNumFormat = NumberFormat.getInstance();
	        value = sNumFormat.parse(textField.getText().toString()).doubleValue();
	        
	        // The "#,##0" pattern rounds to a whole number with half-even rounding and adds
	        // grouping. Text "45.6" formats to "46", but the unrounded 45.6 is what gets stored.
	        // setupView then shows "46".
	        DecimalFormat df = new DecimalFormat("#,##0");
	        String returnedValueString = df.format(value);
	        
            if (textField == forwardTextField) {
                // The same rule setupView uses for the field's text: the stored location only when
                // an angle option is set and it lies in 0 to 360, otherwise 0. The comparison
                // below is therefore against what the field displayed.
                double locodriverValue = ((tempPrecisionLink.fwdOption == AUTO_STOP_BY_ANGLE || tempPrecisionLink.fwdOption == AUTO_REVERSE_BY_ANGLE)
                                          && tempPrecisionLink.fwdAutoStopLocation >= 0 && tempPrecisionLink.fwdAutoStopLocation <= 360) ?
                                         tempPrecisionLink.fwdAutoStopLocation : 0;
                
                String locodriverValueString = df.format(locodriverValue);
                // Only a change in the displayed whole number counts, so pressing done or
                // refocusing a field without editing queues nothing.
                if (!returnedValueString.equals(locodriverValueString)) {
                    value = Math.min(360, Math.max(0.0, value));
                    
                    // Reverse-based options stay reverse and become reverse by angle; stop options
                    // and a disabled direction become stop by angle.
                    if (tempPrecisionLink.fwdOption == AUTO_REVERSE_BY_SWITCH || tempPrecisionLink.fwdOption == AUTO_REVERSE_BY_ANGLE) {
                        tempPrecisionLink.fwdOption = AUTO_REVERSE_BY_ANGLE;
                    } else {
                        tempPrecisionLink.fwdOption = AUTO_STOP_BY_ANGLE;
                    }
                    
                    tempPrecisionLink.fwdAutoStopLocation = value;
                    
                    // The update routine sees the angle option just chosen and the new location,
                    // so it queues the matching direction, by-angle and angle commands whenever
                    // the option or angle differs from the baseline.
                    updateCommandForForwardAngle();
                    
                    pendingCommandAdapter.notifyDataSetChanged();
                    
                    setupView();
                }
            } else if (textField == reverseTextField) {
                // Mirror of the forward branch, applied to the reverse option and reverse
                // location.
                double locodriverValue = ((tempPrecisionLink.revOption == AUTO_STOP_BY_ANGLE || tempPrecisionLink.revOption == AUTO_REVERSE_BY_ANGLE)
                        && tempPrecisionLink.revAutoStopLocation >= 0 && tempPrecisionLink.revAutoStopLocation <= 360) ?
                       tempPrecisionLink.revAutoStopLocation : 0;
                
                String locodriverValueString = df.format(locodriverValue);
                if (!returnedValueString.equals(locodriverValueString)) {
                    value = Math.min(360, Math.max(0.0, value));
                    
                    if (tempPrecisionLink.revOption == AUTO_REVERSE_BY_SWITCH || tempPrecisionLink.revOption == AUTO_REVERSE_BY_ANGLE) {
                        tempPrecisionLink.revOption = AUTO_REVERSE_BY_ANGLE;
                    } else {
                        tempPrecisionLink.revOption = AUTO_STOP_BY_ANGLE;
                    }
                    
                    tempPrecisionLink.revAutoStopLocation = value;
                    
                    // Unlike the forward routine, this one also gives a disabled forward direction
                    // the stop-by-switch default.
                    updateCommandForReverseAngle();
                    
                    pendingCommandAdapter.notifyDataSetChanged();
                    
                    setupView();
                }
            }
	    } catch (ParseException e) {
	        // unparseable input is ignored
	    }
	}
	
	/**
	 * Redraws the widget from a comparison of the edited copy with the baseline. Each control gets
	 * a state passed to the inherited setters: 0 when not selected, 1 when selected and equal to
	 * the baseline, 2 when selected but different. The enable switch uses 2 and 3 for a changed
	 * enable or disable. It then sets opacity and listeners by whether the unit offers the ARAS
	 * command.
	 */
	public void setupView() {
	    // Cast on every call so the fields follow whatever units the superclass currently holds; a
	    // unit that is not a PrecisionLink makes this cast throw.
	    thisPrecisionLink = (PrecisionLink)thisUnit;
	    tempPrecisionLink = (PrecisionLink)tempUnit;
	    
	    DecimalFormat df = new DecimalFormat("#,##0");
	    
	    // Title built from two strings joined by a slash, one for auto reverse and one for auto
	    // stop.
	    titleLabel.setText(mContext.getString(R.string.auto_reverse_title) + "/" + mContext.getString(R.string.auto_stop_title));
	    
	    switchLabel1.setText(mContext.getString(R.string.disabled));
	    switchLabel2.setText(mContext.getString(R.string.enabled));
	    
	    selection1Button.setText(mContext.getString(R.string.disabled));
	    selection2Button.setText(mContext.getString(R.string.enabled));
	    
	    boolean thisMode = thisPrecisionLink.arasFlag;
        boolean tempMode = tempPrecisionLink.arasFlag;
        
        int switchButton1State = 0;
        int selection1ButtonState = 0;
        int selection2ButtonState = 0;
        
        // Example: baseline enabled and copy disabled gives switch state 3 and disabled-choice
        // state 2, and hides the direction controls; copy and baseline both enabled give
        // enabled-choice state 1 and switch state 0.
        if (!tempMode) {
            contentLayout.setVisibility(View.GONE);
            if (thisMode == tempMode) {
                selection1ButtonState = 1;
            } else {
                switchButton1State = 3;
                selection1ButtonState = 2;
            }
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            if (thisMode == tempMode) {
                selection2ButtonState = 1;
            } else {
                switchButton1State = 2;
                selection2ButtonState = 2;
            }
        }
        setSwitchButtonState(switchButton1, switchButton1State);
        setSelectionButtonState(selection1Button, selection1ButtonState);
        setSelectionButtonState(selection2Button, selection2ButtonState);
        
        forwardLabel.setText(mContext.getString(R.string.forward));
        forwardSelection1.setText(mContext.getString(R.string.stop));
        forwardSelection2.setText(mContext.getString(R.string.reverse));
        forwardSwitchButton.setText(mContext.getString(R.string.switch_title));
        forwardAngleButton.setText(mContext.getString(R.string.angle_title));
        
        int forwardSelection1State = 0;
        int forwardSelection2State = 0;
        int forwardSwitchButtonState = 0;
        int forwardAngleButtonState = 0;
        int forwardTextFieldState = 0;
        
        // Each option selects one of stop or reverse and one of switch or angle, giving 1 when the
        // baseline has the same option and 2 otherwise. A disabled direction matches no branch and
        // leaves all four forward buttons at 0.
        if (tempPrecisionLink.fwdOption == AUTO_STOP_BY_SWITCH) {
            if (thisPrecisionLink.fwdOption == AUTO_STOP_BY_SWITCH) {
                forwardSelection1State = 1;
                forwardSwitchButtonState = 1;
            } else {
                forwardSelection1State = 2;
                forwardSwitchButtonState = 2;
            }
        } else if (tempPrecisionLink.fwdOption == AUTO_STOP_BY_ANGLE) {
            if (thisPrecisionLink.fwdOption == AUTO_STOP_BY_ANGLE) {
                forwardSelection1State = 1;
                forwardAngleButtonState = 1;
            } else {
                forwardSelection1State = 2;
                forwardAngleButtonState = 2;
            }
        } else if (tempPrecisionLink.fwdOption == AUTO_REVERSE_BY_SWITCH) {
            if (thisPrecisionLink.fwdOption == AUTO_REVERSE_BY_SWITCH) {
                forwardSelection2State = 1;
                forwardSwitchButtonState = 1;
            } else {
                forwardSelection2State = 2;
                forwardSwitchButtonState = 2;
            }
        } else if (tempPrecisionLink.fwdOption == AUTO_REVERSE_BY_ANGLE) {
            if (thisPrecisionLink.fwdOption == AUTO_REVERSE_BY_ANGLE) {
                forwardSelection2State = 1;
                forwardAngleButtonState = 1;
            } else {
                forwardSelection2State = 2;
                forwardAngleButtonState = 2;
            }
        }
        setSelectionButtonState(forwardSelection1, forwardSelection1State);
        setSelectionButtonState(forwardSelection2, forwardSelection2State);
        setSelectionButtonState(forwardSwitchButton, forwardSwitchButtonState);
        setSelectionButtonState(forwardAngleButton, forwardAngleButtonState);
        
        // The field shows the stored angle only for an angle option with a location from 0 to 360;
        // a switch option, or an angle such as 400, shows "0".
        double forwardTextFieldValue = (tempPrecisionLink.fwdOption == AUTO_STOP_BY_ANGLE || tempPrecisionLink.fwdOption == AUTO_REVERSE_BY_ANGLE)
                                       && tempPrecisionLink.fwdAutoStopLocation >= 0 && tempPrecisionLink.fwdAutoStopLocation <= 360 ?
                                       tempPrecisionLink.fwdAutoStopLocation : 0;
        forwardTextField.setText(df.format(forwardTextFieldValue));
        
        // The field's state compares only the two locations, not the options, so the field is
        // marked as changed whenever the stored angles differ, even under a switch option.
        forwardTextFieldState = (tempPrecisionLink.fwdAutoStopLocation == thisPrecisionLink.fwdAutoStopLocation) ? 0 : 1;
        setTextFieldState(forwardTextField, forwardTextFieldState);
        
        reverseLabel.setText(mContext.getString(R.string.reverse));
        reverseSelection1.setText(mContext.getString(R.string.stop));
        reverseSelection2.setText(mContext.getString(R.string.reverse));
        reverseSwitchButton.setText(mContext.getString(R.string.switch_title));
        reverseAngleButton.setText(mContext.getString(R.string.angle_title));
        
        int reverseSelection1State = 0;
        int reverseSelection2State = 0;
        int reverseSwitchButtonState = 0;
        int reverseAngleButtonState = 0;
        int reverseTextFieldState = 0;
        
        // Same selection logic as the forward block, driven by the reverse options.
        if (tempPrecisionLink.revOption == AUTO_STOP_BY_SWITCH) {
            if (thisPrecisionLink.revOption == AUTO_STOP_BY_SWITCH) {
                reverseSelection1State = 1;
                reverseSwitchButtonState = 1;
            } else {
                reverseSelection1State = 2;
                reverseSwitchButtonState = 2;
            }
        } else if (tempPrecisionLink.revOption == AUTO_STOP_BY_ANGLE) {
            if (thisPrecisionLink.revOption == AUTO_STOP_BY_ANGLE) {
                reverseSelection1State = 1;
                reverseAngleButtonState = 1;
            } else {
                reverseSelection1State = 2;
                reverseAngleButtonState = 2;
            }
        } else if (tempPrecisionLink.revOption == AUTO_REVERSE_BY_SWITCH) {
            if (thisPrecisionLink.revOption == AUTO_REVERSE_BY_SWITCH) {
                reverseSelection2State = 1;
                reverseSwitchButtonState = 1;
            } else {
                reverseSelection2State = 2;
                reverseSwitchButtonState = 2;
            }
        } else if (tempPrecisionLink.revOption == AUTO_REVERSE_BY_ANGLE) {
            if (thisPrecisionLink.revOption == AUTO_REVERSE_BY_ANGLE) {
                reverseSelection2State = 1;
                reverseAngleButtonState = 1;
            } else {
                reverseSelection2State = 2;
                reverseAngleButtonState = 2;
            }
        }
        setSelectionButtonState(reverseSelection1, reverseSelection1State);
        setSelectionButtonState(reverseSelection2, reverseSelection2State);
        setSelectionButtonState(reverseSwitchButton, reverseSwitchButtonState);
        setSelectionButtonState(reverseAngleButton, reverseAngleButtonState);
        
        // Same display rule as the forward field, applied to the reverse option and location.
        double reverseTextFieldValue = ((tempPrecisionLink.revOption == AUTO_STOP_BY_ANGLE || tempPrecisionLink.revOption == AUTO_REVERSE_BY_ANGLE)
                                        && tempPrecisionLink.revAutoStopLocation >= 0 && tempPrecisionLink.revAutoStopLocation <= 360) ?
                                        tempPrecisionLink.revAutoStopLocation : 0;
        reverseTextField.setText(df.format(reverseTextFieldValue));
        
        reverseTextFieldState = (tempPrecisionLink.revAutoStopLocation == thisPrecisionLink.revAutoStopLocation) ? 0 : 1;
        setTextFieldState(reverseTextField, reverseTextFieldState);
        
        // When the baseline unit has no available command for the ARAS ability key, every control
        // is drawn at half opacity. The buttons lose their click listeners, and the text fields
        // can no longer take focus by touch.
        if (!thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kARASCmdAbility), null)) {
        	setViewOpacity(selection1Button, 0.5f);
        	setViewOpacity(selection2Button, 0.5f);
        	setViewOpacity(switchButton1, 0.5f);
            setViewOpacity(forwardSelection1, 0.5f);
            setViewOpacity(forwardSelection2, 0.5f);
            setViewOpacity(forwardSwitchButton, 0.5f);
            setViewOpacity(forwardAngleButton, 0.5f);
            setViewOpacity(forwardTextField, 0.5f);
            setViewOpacity(reverseSelection1, 0.5f);
            setViewOpacity(reverseSelection2, 0.5f);
            setViewOpacity(reverseSwitchButton, 0.5f);
            setViewOpacity(reverseAngleButton, 0.5f);
            setViewOpacity(reverseTextField, 0.5f);
            selection1Button.setOnClickListener(null);
            selection2Button.setOnClickListener(null);
            switchButton1.setOnClickListener(null);
            forwardSelection1.setOnClickListener(null);
            forwardSelection2.setOnClickListener(null);
            forwardSwitchButton.setOnClickListener(null);
            forwardAngleButton.setOnClickListener(null);
            forwardTextField.setFocusableInTouchMode(false);
            reverseSelection1.setOnClickListener(null);
            reverseSelection2.setOnClickListener(null);
            reverseSwitchButton.setOnClickListener(null);
            reverseAngleButton.setOnClickListener(null);
            reverseTextField.setFocusableInTouchMode(false);
        } else {
        	// Full opacity and touch focus are restored here, because an earlier redraw may have
        	// dimmed and locked the controls.
        	setViewOpacity(selection1Button, 1.0f);
        	setViewOpacity(selection2Button, 1.0f);
        	setViewOpacity(switchButton1, 1.0f);
            setViewOpacity(forwardSelection1, 1.0f);
            setViewOpacity(forwardSelection2, 1.0f);
            setViewOpacity(forwardSwitchButton, 1.0f);
            setViewOpacity(forwardAngleButton, 1.0f);
            setViewOpacity(forwardTextField, 1.0f);
            setViewOpacity(reverseSelection1, 1.0f);
            setViewOpacity(reverseSelection2, 1.0f);
            setViewOpacity(reverseSwitchButton, 1.0f);
            setViewOpacity(reverseAngleButton, 1.0f);
            setViewOpacity(reverseTextField, 1.0f);
            forwardTextField.setFocusableInTouchMode(true);
            reverseTextField.setFocusableInTouchMode(true);
            
            // A view holds one click listener, so setting a listener on every redraw replaces the
            // previous one rather than stacking handlers.
            selection1Button.setOnClickListener(null);
            selection2Button.setOnClickListener(null);
            selection1Button.setOnClickListener(v -> selection1ButtonAction());
            selection2Button.setOnClickListener(v -> selection2ButtonAction());
            switchButton1.setOnClickListener(v -> switchButton1Action());
            forwardSelection1.setOnClickListener(v -> forwardSelection1Action());
            forwardSelection2.setOnClickListener(v -> forwardSelection2Action());
            forwardSwitchButton.setOnClickListener(v -> forwardSwitchButtonAction());
            forwardAngleButton.setOnClickListener(v -> forwardAngleButtonAction());
            reverseSelection1.setOnClickListener(v -> reverseSelection1Action());
            reverseSelection2.setOnClickListener(v -> reverseSelection2Action());
            reverseSwitchButton.setOnClickListener(v -> reverseSwitchButtonAction());
            reverseAngleButton.setOnClickListener(v -> reverseAngleButtonAction());
            
            // On the keyboard's done action the field drops focus and its text is applied;
            // returning false reports the action as unhandled, so the editor's default handling
            // still runs.
            forwardTextField.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    forwardTextField.clearFocus();
                    processTextField(forwardTextField);
                }
                return false;
            });
            reverseTextField.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    reverseTextField.clearFocus();
                    processTextField(reverseTextField);
                }
                return false;
            });
            
            // On a focus gain with non-empty text, the gain is recorded when more than 300 ms
            // passed since the last recorded one, and the text is applied either way. A focus loss
            // within 300 ms of the recorded gain on this same field posts a request to take focus
            // back. Example: a gain at t=1000 is recorded, and a loss at 1200 gives dt 200, so
            // focus is requested back. A loss at 1500 gives dt 500 and is left alone. A gain with
            // empty text also takes the second branch.
            forwardTextField.setOnFocusChangeListener((v, hasFocus) -> {
                long currentTime = System.currentTimeMillis();
                long dt = currentTime - focusTime;
                
                if (hasFocus && !forwardTextField.getText().toString().isEmpty()) {
                    if (dt > minDelta) {
                        focusTime = currentTime;
                        focusTarget = v;
                    }
                    processTextField(forwardTextField);
                } else {
                    if (dt <= minDelta && v == focusTarget) {
                        // Posting runs the request after the current focus change finishes,
                        // instead of taking focus back while focus is still moving.
                        focusTarget.post(() -> focusTarget.requestFocus());
                    }
                }
            });
            // Same focus handling as the forward field, sharing focusTime and focusTarget with it.
            reverseTextField.setOnFocusChangeListener((v, hasFocus) -> {
                long currentTime = System.currentTimeMillis();
                long dt = currentTime - focusTime;
                
                if (hasFocus && !reverseTextField.getText().toString().isEmpty()) {
                    if (dt > minDelta) {
                        focusTime = currentTime;
                        focusTarget = v;
                    }
                    processTextField(reverseTextField);
                } else {
                	if (dt <= minDelta && v == focusTarget) {
                        focusTarget.post(() -> focusTarget.requestFocus());
                    }
                }
            });
        }
	}
	
	/**
	 * Toggle on the enable switch. From a disabled copy it follows the same steps as the enable
	 * choice, and from an enabled copy the same steps as the disable choice, except that it does
	 * not reset the text fields first.
	 */
	public void switchButton1Action() {
        if (!tempPrecisionLink.arasFlag) {
            contentLayout.setVisibility(View.VISIBLE);
            tempPrecisionLink.fwdOption = AUTO_STOP_BY_SWITCH;
            tempPrecisionLink.revOption = AUTO_STOP_BY_SWITCH;
            tempPrecisionLink.arasFlag = true;
            
            // From a disabled baseline this queues five commands: on, then stop and by-switch for
            // each direction.
            if (!thisPrecisionLink.arasFlag) {
                pendingCommandAdapter.pendingCommandAdded(onCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
                pendingCommandAdapter.pendingCommandAdded(revStopCommand);
                pendingCommandAdapter.pendingCommandAdded(revBySwitchCommand);
            } else {
                // Enabling back to an enabled baseline restores the baseline's options and angles,
                // so every pending direction command and the off command are withdrawn.
                tempPrecisionLink.fwdOption = thisPrecisionLink.fwdOption;
                tempPrecisionLink.revOption = thisPrecisionLink.revOption;
                tempPrecisionLink.fwdAutoStopLocation = thisPrecisionLink.fwdAutoStopLocation;
                tempPrecisionLink.revAutoStopLocation = thisPrecisionLink.revAutoStopLocation;
                pendingCommandAdapter.removeCmdIfExists(offCommand);
                pendingCommandAdapter.removeCmdIfExists(fwdStopCommand);
                pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
                pendingCommandAdapter.removeCmdIfExists(fwdBySwitchCommand);
                pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
                pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
                pendingCommandAdapter.removeCmdIfExists(revStopCommand);
                pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
                pendingCommandAdapter.removeCmdIfExists(revBySwitchCommand);
                pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
                pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            tempPrecisionLink.fwdOption = AUTO_STOP_REV_DISABLED;
            tempPrecisionLink.revOption = AUTO_STOP_REV_DISABLED;
            tempPrecisionLink.arasFlag = false;
            
            // Turning off only needs an off command when the baseline is enabled; the on command
            // and all direction commands are withdrawn in both cases.
            if (thisPrecisionLink.arasFlag) {
                pendingCommandAdapter.pendingCommandAdded(offCommand);
            }
            pendingCommandAdapter.removeCmdIfExists(onCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdStopCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdBySwitchCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revStopCommand);
            pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(revBySwitchCommand);
            pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
        }
        pendingCommandAdapter.notifyDataSetChanged();
        
		setupView();
	}
	
	/**
	 * Forward "stop" choice. It keeps the trigger kind: a switch-based option becomes stop by
	 * switch. An angle option or a disabled direction becomes stop by angle at the current forward
	 * location. Commands are queued only when the baseline option differs, with on added first
	 * when the baseline is disabled and on is not yet pending. If reverse was disabled, it gets
	 * the stop-by-switch default.
	 */
	public void forwardSelection1Action() {
        // Any direction choice implies the feature is on in the edited copy, which is also why
        // each branch withdraws a pending off command.
        tempPrecisionLink.arasFlag = true;
        
        if (tempPrecisionLink.fwdOption == AUTO_STOP_BY_SWITCH || tempPrecisionLink.fwdOption == AUTO_REVERSE_BY_SWITCH) {
            tempPrecisionLink.fwdOption = AUTO_STOP_BY_SWITCH;
            
            if (thisPrecisionLink.fwdOption != AUTO_STOP_BY_SWITCH) {
                // cmdExists keeps a single on command when several choices in a row each find the
                // baseline disabled.
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
            }
            // Withdrawn whatever the baseline, so commands for the other stop/reverse or trigger
            // choice of this direction never stay queued next to the new one.
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
        } else {
            tempPrecisionLink.fwdOption = AUTO_STOP_BY_ANGLE;
            
            if (thisPrecisionLink.fwdOption != AUTO_STOP_BY_ANGLE) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdByAngleCommand);
                // The angle entry is replaced with the current forward location, then the map is
                // withdrawn and queued again so the pending list holds it with the new angle.
                fwdAngleCommand.remove("angle");
                fwdAngleCommand.put("angle", tempPrecisionLink.fwdAutoStopLocation);
                
                pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdAngleCommand);
            }
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdBySwitchCommand);
        }
        
        // Enabling through one direction leaves the other one unset; a disabled reverse direction
        // gets stop by switch so both directions carry an option.
        if (tempPrecisionLink.revOption == AUTO_STOP_REV_DISABLED) {
            tempPrecisionLink.revOption = AUTO_STOP_BY_SWITCH;
            
            if (thisPrecisionLink.revOption != AUTO_STOP_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revStopCommand);
                pendingCommandAdapter.pendingCommandAdded(revBySwitchCommand);
            }
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
        }
        pendingCommandAdapter.notifyDataSetChanged();
        
		setupView();
	}
	
	/**
	 * Forward "reverse" choice, the mirror of the stop choice: switch-based options become reverse
	 * by switch, and an angle option or a disabled direction becomes reverse by angle at the
	 * current location. Commands are queued only when the baseline differs, and a disabled reverse
	 * direction gets stop by switch.
	 */
	public void forwardSelection2Action() {
        tempPrecisionLink.arasFlag = true;
        
        if (tempPrecisionLink.fwdOption == AUTO_STOP_BY_SWITCH || tempPrecisionLink.fwdOption == AUTO_REVERSE_BY_SWITCH) {
            tempPrecisionLink.fwdOption = AUTO_REVERSE_BY_SWITCH;
            
            if (thisPrecisionLink.fwdOption != AUTO_REVERSE_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdReverseCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
            }
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdStopCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
        } else {
            tempPrecisionLink.fwdOption = AUTO_REVERSE_BY_ANGLE;
            
            // Example: baseline forward stop by angle at 90, copy stop by angle at 90. Choosing
            // reverse queues the reverse, by-angle and angle commands with angle 90, and withdraws
            // the forward stop and by-switch commands along with off.
            if (thisPrecisionLink.fwdOption != AUTO_REVERSE_BY_ANGLE) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdReverseCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdByAngleCommand);
                fwdAngleCommand.remove("angle");
                fwdAngleCommand.put("angle", tempPrecisionLink.fwdAutoStopLocation);
                
                pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdAngleCommand);
            }
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdStopCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdBySwitchCommand);
        }
        
        if (tempPrecisionLink.revOption == AUTO_STOP_REV_DISABLED) {
            tempPrecisionLink.revOption = AUTO_STOP_BY_SWITCH;
            
            if (thisPrecisionLink.revOption != AUTO_STOP_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revStopCommand);
                pendingCommandAdapter.pendingCommandAdded(revBySwitchCommand);
            }
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
        }
        pendingCommandAdapter.notifyDataSetChanged();
        
		setupView();
	}
	
	/**
	 * Forward "switch" trigger. It keeps stop or reverse: a stop-based option becomes stop by
	 * switch, and a reverse option or a disabled direction becomes reverse by switch. The angle
	 * commands are withdrawn in both cases. Unlike the stop and reverse choices, this handler
	 * leaves a disabled reverse direction unchanged.
	 */
	public void forwardSwitchButtonAction() {
        tempPrecisionLink.arasFlag = true;
        
        if (tempPrecisionLink.fwdOption == AUTO_STOP_BY_SWITCH || tempPrecisionLink.fwdOption == AUTO_STOP_BY_ANGLE) {
            tempPrecisionLink.fwdOption = AUTO_STOP_BY_SWITCH;
            
            // No commands are queued when the baseline already has stop by switch; the removals
            // below still clear anything left from earlier edits.
            if (thisPrecisionLink.fwdOption != AUTO_STOP_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
            }
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
        } else {
            tempPrecisionLink.fwdOption = AUTO_REVERSE_BY_SWITCH;
            
            if (thisPrecisionLink.fwdOption != AUTO_REVERSE_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdReverseCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
            }
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdStopCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
        }
		pendingCommandAdapter.notifyDataSetChanged();
        
		setupView();
	}
	
	/**
	 * Forward "angle" trigger: the shared routine picks the angle variant of the current stop or
	 * reverse choice and uses the stored forward location. Notifying and redrawing stay with this
	 * handler because the routine does neither.
	 */
	public void forwardAngleButtonAction() {
        updateCommandForForwardAngle();
		pendingCommandAdapter.notifyDataSetChanged();
        
		setupView();
	}
	
	/**
	 * Reverse "stop" choice, mirroring the forward one. A switch-based reverse option becomes stop
	 * by switch. An angle option or a disabled direction becomes stop by angle at the reverse
	 * location. A disabled forward direction is then given stop by switch.
	 */
	public void reverseSelection1Action() {
        tempPrecisionLink.arasFlag = true;
        
        if (tempPrecisionLink.revOption == AUTO_STOP_BY_SWITCH || tempPrecisionLink.revOption == AUTO_REVERSE_BY_SWITCH) {
            tempPrecisionLink.revOption = AUTO_STOP_BY_SWITCH;
            
            if (thisPrecisionLink.revOption != AUTO_STOP_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revStopCommand);
                pendingCommandAdapter.pendingCommandAdded(revBySwitchCommand);
            }
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
        } else {
            tempPrecisionLink.revOption = AUTO_STOP_BY_ANGLE;
            
            if (thisPrecisionLink.revOption != AUTO_STOP_BY_ANGLE) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revStopCommand);
                pendingCommandAdapter.pendingCommandAdded(revByAngleCommand);
                // The reverse angle map is rewritten with the current reverse location before
                // being withdrawn and queued again, so the queued angle matches the copy.
                revAngleCommand.remove("angle");
                revAngleCommand.put("angle", tempPrecisionLink.revAutoStopLocation);
                
                pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
                pendingCommandAdapter.pendingCommandAdded(revAngleCommand);
            }
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(revBySwitchCommand);
        }
        
        // Gives a disabled forward direction the stop-by-switch default, so enabling through the
        // reverse side leaves both directions set.
        if (tempPrecisionLink.fwdOption == AUTO_STOP_REV_DISABLED) {
            tempPrecisionLink.fwdOption = AUTO_STOP_BY_SWITCH;
            
            if (thisPrecisionLink.fwdOption != AUTO_STOP_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
            }
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
        }
        pendingCommandAdapter.notifyDataSetChanged();
        
		setupView();
	}
	
	/**
	 * Reverse "reverse" choice: switch-based options become reverse by switch, and an angle option
	 * or a disabled direction becomes reverse by angle at the reverse location. Commands are
	 * queued only when the baseline differs, and a disabled forward direction gets stop by switch.
	 */
	public void reverseSelection2Action() {
        tempPrecisionLink.arasFlag = true;
        
        if (tempPrecisionLink.revOption == AUTO_STOP_BY_SWITCH || tempPrecisionLink.revOption == AUTO_REVERSE_BY_SWITCH) {
            tempPrecisionLink.revOption = AUTO_REVERSE_BY_SWITCH;
            
            if (thisPrecisionLink.revOption != AUTO_REVERSE_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revReverseCommand);
                pendingCommandAdapter.pendingCommandAdded(revBySwitchCommand);
            }
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revStopCommand);
            pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
        } else {
            tempPrecisionLink.revOption = AUTO_REVERSE_BY_ANGLE;
            
            if (thisPrecisionLink.revOption != AUTO_REVERSE_BY_ANGLE) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revReverseCommand);
                pendingCommandAdapter.pendingCommandAdded(revByAngleCommand);
                revAngleCommand.remove("angle");
                revAngleCommand.put("angle", tempPrecisionLink.revAutoStopLocation);
                
                pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
                pendingCommandAdapter.pendingCommandAdded(revAngleCommand);
            }
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revStopCommand);
            pendingCommandAdapter.removeCmdIfExists(revBySwitchCommand);
        }
        
        if (tempPrecisionLink.fwdOption == AUTO_STOP_REV_DISABLED) {
            tempPrecisionLink.fwdOption = AUTO_STOP_BY_SWITCH;
            
            if (thisPrecisionLink.fwdOption != AUTO_STOP_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
            }
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
        }
        pendingCommandAdapter.notifyDataSetChanged();
        
		setupView();
	}
	
	/**
	 * Reverse "switch" trigger. The test is written the other way round from the forward handler
	 * but splits the same way: a reverse option or a disabled direction becomes reverse by switch,
	 * and a stop option becomes stop by switch. Unlike the forward switch handler, this one also
	 * gives a disabled forward direction stop by switch.
	 */
	public void reverseSwitchButtonAction() {
        tempPrecisionLink.arasFlag = true;
        
        if (tempPrecisionLink.revOption != AUTO_STOP_BY_SWITCH && tempPrecisionLink.revOption != AUTO_STOP_BY_ANGLE) {
            tempPrecisionLink.revOption = AUTO_REVERSE_BY_SWITCH;
            
            if (thisPrecisionLink.revOption != AUTO_REVERSE_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revReverseCommand);
                pendingCommandAdapter.pendingCommandAdded(revBySwitchCommand);
            }
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revStopCommand);
            pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
        } else {
            // Reached only for stop by switch or stop by angle, so the stop kind is kept while the
            // trigger moves to the switch.
            tempPrecisionLink.revOption = AUTO_STOP_BY_SWITCH;
            
            if (thisPrecisionLink.revOption != AUTO_STOP_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revStopCommand);
                pendingCommandAdapter.pendingCommandAdded(revBySwitchCommand);
            }
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
        }
        
        if (tempPrecisionLink.fwdOption == AUTO_STOP_REV_DISABLED) {
            tempPrecisionLink.fwdOption = AUTO_STOP_BY_SWITCH;
            
            if (thisPrecisionLink.fwdOption != AUTO_STOP_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
            }
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
        }
        pendingCommandAdapter.notifyDataSetChanged();
        
		setupView();
	}
	
	/**
	 * Reverse "angle" trigger: the shared routine selects the angle variant for the reverse side
	 * and may also set a default for a disabled forward side, then this handler notifies and
	 * redraws.
	 */
	public void reverseAngleButtonAction() {
        updateCommandForReverseAngle();
		pendingCommandAdapter.notifyDataSetChanged();
        
		setupView();
	}
	
	/**
	 * Puts the forward direction on the angle trigger and queues its commands. A reverse-based
	 * option becomes reverse by angle, and anything else, including disabled, becomes stop by
	 * angle. Commands are queued when the baseline option differs or when only the angle differs.
	 * It neither notifies the adapter nor redraws, so callers must do both. It does not touch the
	 * reverse direction.
	 */
	public void updateCommandForForwardAngle() {
		tempPrecisionLink.arasFlag = true;
		
		if (tempPrecisionLink.fwdOption == AUTO_REVERSE_BY_SWITCH || tempPrecisionLink.fwdOption == AUTO_REVERSE_BY_ANGLE) {
			tempPrecisionLink.fwdOption = AUTO_REVERSE_BY_ANGLE;
			// Example: baseline stop by angle at 90 and copy stop by angle at 120 reach the stop
			// branch. The option matches but 90 differs from 120, so stop, by-angle and an angle
			// command carrying 120 are queued. With both at 90 nothing is queued.
			if (thisPrecisionLink.fwdOption != AUTO_REVERSE_BY_ANGLE || thisPrecisionLink.fwdAutoStopLocation != tempPrecisionLink.fwdAutoStopLocation) {
				if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
					pendingCommandAdapter.pendingCommandAdded(onCommand);
				}
				pendingCommandAdapter.pendingCommandAdded(fwdReverseCommand);
				pendingCommandAdapter.pendingCommandAdded(fwdByAngleCommand);
				fwdAngleCommand.remove("angle");
				fwdAngleCommand.put("angle", tempPrecisionLink.fwdAutoStopLocation);
				
				// Withdrawing before adding leaves the angle map in the pending list once, with
				// the location just written.
				pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
				pendingCommandAdapter.pendingCommandAdded(fwdAngleCommand);
			}
			// Off and the commands of the other stop/reverse choice and of the switch trigger are
			// withdrawn whether or not anything was queued above.
			pendingCommandAdapter.removeCmdIfExists(offCommand);
			pendingCommandAdapter.removeCmdIfExists(fwdStopCommand);
			pendingCommandAdapter.removeCmdIfExists(fwdBySwitchCommand);
		} else {
			tempPrecisionLink.fwdOption = AUTO_STOP_BY_ANGLE;
			if (thisPrecisionLink.fwdOption != AUTO_STOP_BY_ANGLE || thisPrecisionLink.fwdAutoStopLocation != tempPrecisionLink.fwdAutoStopLocation) {
				if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
					pendingCommandAdapter.pendingCommandAdded(onCommand);
				}
				pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
				pendingCommandAdapter.pendingCommandAdded(fwdByAngleCommand);
				fwdAngleCommand.remove("angle");
				fwdAngleCommand.put("angle", tempPrecisionLink.fwdAutoStopLocation);
				
				pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
				pendingCommandAdapter.pendingCommandAdded(fwdAngleCommand);
			}
			pendingCommandAdapter.removeCmdIfExists(offCommand);
			pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
			pendingCommandAdapter.removeCmdIfExists(fwdBySwitchCommand);
		}
	}
	
	/**
	 * Reverse counterpart of the forward routine. It chooses reverse by angle for reverse-based
	 * options and stop by angle for the rest. Commands are queued when the option or the angle
	 * differs from the baseline. It then gives a disabled forward direction stop by switch, which
	 * the forward routine does not do for the reverse side. Callers notify and redraw.
	 */
	public void updateCommandForReverseAngle() {
		tempPrecisionLink.arasFlag = true;
		
		if (tempPrecisionLink.revOption == AUTO_REVERSE_BY_SWITCH || tempPrecisionLink.revOption == AUTO_REVERSE_BY_ANGLE) {
			tempPrecisionLink.revOption = AUTO_REVERSE_BY_ANGLE;
			if (thisPrecisionLink.revOption != AUTO_REVERSE_BY_ANGLE || thisPrecisionLink.revAutoStopLocation != tempPrecisionLink.revAutoStopLocation) {
				if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
					pendingCommandAdapter.pendingCommandAdded(onCommand);
				}
				pendingCommandAdapter.pendingCommandAdded(revReverseCommand);
				pendingCommandAdapter.pendingCommandAdded(revByAngleCommand);
				revAngleCommand.remove("angle");
				revAngleCommand.put("angle", tempPrecisionLink.revAutoStopLocation);
				
				pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
				pendingCommandAdapter.pendingCommandAdded(revAngleCommand);
			}
			pendingCommandAdapter.removeCmdIfExists(offCommand);
			pendingCommandAdapter.removeCmdIfExists(revStopCommand);
			pendingCommandAdapter.removeCmdIfExists(revBySwitchCommand);
		} else {
			tempPrecisionLink.revOption = AUTO_STOP_BY_ANGLE;
			// An angle change alone is enough to queue: baseline stop by angle at 45 and copy at
			// 46 queues stop, by-angle and an angle command with 46.
			if (thisPrecisionLink.revOption != AUTO_STOP_BY_ANGLE || thisPrecisionLink.revAutoStopLocation != tempPrecisionLink.revAutoStopLocation) {
				if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
					pendingCommandAdapter.pendingCommandAdded(onCommand);
				}
				pendingCommandAdapter.pendingCommandAdded(revStopCommand);
				pendingCommandAdapter.pendingCommandAdded(revByAngleCommand);
				revAngleCommand.remove("angle");
				revAngleCommand.put("angle", tempPrecisionLink.revAutoStopLocation);
				
				pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
				pendingCommandAdapter.pendingCommandAdded(revAngleCommand);
			}
			pendingCommandAdapter.removeCmdIfExists(offCommand);
			pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
			pendingCommandAdapter.removeCmdIfExists(revBySwitchCommand);
		}
		
		// Runs after the reverse side is set, so entering a reverse angle while forward is
		// disabled also queues forward stop and by-switch when the baseline forward option
		// differs.
		if (tempPrecisionLink.fwdOption == AUTO_STOP_REV_DISABLED) {
			tempPrecisionLink.fwdOption = AUTO_STOP_BY_SWITCH;
			if (thisPrecisionLink.fwdOption != AUTO_STOP_BY_SWITCH) {
				if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
					pendingCommandAdapter.pendingCommandAdded(onCommand);
				}
				pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
				pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
			}
			pendingCommandAdapter.removeCmdIfExists(offCommand);
			pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
			pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
			pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
		}
	}

}
