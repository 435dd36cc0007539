/*
 * Android widget for editing a unit's auto-reverse settings: a frequency (disabled, once or
 * always) plus forward and reverse stop angles. Values read from thisUnit act as the committed
 * state and values from tempUnit as the edited copy, and the this* and temp* fields cache both.
 * Each edit writes to tempUnit and adds or removes command maps in pendingCommandAdapter, so the
 * queue reflects only differences from the committed state. Button taps and the keyboard Done
 * action on the angle fields lead into the action methods, which update the queue and then call
 * initView; after the first inflation, initView only reruns setupView to redraw from the cached
 * fields. Only FieldCommander and IconLink units are read or written.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.IconLink;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionAngleFrequency;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.powerStatus;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;
import net.renraren.wagnetmobile.utilities.GenericTextWatcher;
import net.renraren.wagnetmobile.views.TableGraphicButton;

/**
 * Relies on inherited state (thisUnit, tempUnit, pendingCommandAdapter, mContext, thisActivity,
 * layoutResourceID) and on inherited helpers for button, field and opacity styling.
 */
public class AutoReverseWidgetView extends WidgetView 
{
	final int minDelta = 300;
	long    focusTime = 0;
	View    focusTarget = null;

	public AutoReverseWidgetView(Context context)                       { super(context); }
	public AutoReverseWidgetView(Context context, AttributeSet attrs)   
	{ super(context,attrs); }

	/**
	 * Committed values copied from thisUnit by initAutoReverseVariables; setupView compares them
	 * with the temp* fields to mark pending edits.
	 */
	public directionAngleFrequency thisDirectionFrequency;
	public double thisFwdAngle;
	public double thisRevAngle;
	
	/**
	 * Edited values copied from tempUnit, which the action methods and processTextField then
	 * assign directly; initView rereads them only on first inflation, and autoReverseEnabled
	 * rereads them explicitly.
	 */
	public directionAngleFrequency tempDirectionFrequency;
	public double tempFwdAngle;
	public double tempRevAngle;

    public TextView titleLabel;
    
    /**
     * Draws tempUnit; setupView rebinds its unit on every refresh and decides whether the table is
     * drawn.
     */
    public TableGraphicButton tableButton;
    public ImageButton tableButtonLabel;
    public TextView tableLabel;
    public Button selection1Button;
    public Button selection2Button;
    public Button selection3Button;
    public EditText textField1;
    public TextView textField1Label;
    public EditText textField2;
    public TextView textField2Label;
    
    /**
     * Visible only while auto-reverse is active on a powered unit with a valid pivot angle; it
     * holds the estimated time to the next reversal.
     */
    public RelativeLayout timeToAutoRevLayout;
    public TextView timeToAutoRevTitleLabel;
    public TextView timeToAutoRevLabel;  
    public LinearLayout sisatDegreesLayout;

    /**
     * Containers whose edited look is set through setTextFieldState when an angle differs from its
     * committed value.
     */
    private LinearLayout sis1Layout;
    private LinearLayout sis2Layout;

	@Override
	public void initView(Context context)
	{
		super.initView(context);
        layoutResourceID = R.layout.view_auto_reverse_widget_new;
		// IconLink units get the two-selection layout, and all other units the default layout.
		if (thisUnit.isIconLink()) 
        {
			layoutResourceID = R.layout.view_auto_reverse_widget_2_selections_new;
        }
        // When no layout is chosen, the -1 check skips all view work, including setupView.
        if (layoutResourceID != -1) 
        {
            // titleLabel doubles as an inflated-once flag: the first call loads the cached values
            // and inflates, while later calls, such as the one ending each action method, go
            // straight to setupView and keep the temp* fields as edited.
            if (titleLabel == null)
            {
                // Must run before setupView, which reads the cached frequency and angles.
                initAutoReverseVariables();
                // Inflates with this widget as parent, so every control looked up below is a child
                // of the widget.
                final View view = inflate(context, layoutResourceID, this);
                titleLabel = (TextView) view.findViewById(R.id.title_label);
                tableButton = (TableGraphicButton) view.findViewById(R.id.table_button);
                tableButtonLabel = (ImageButton) view.findViewById(R.id.table_button_label);
                tableLabel = (TextView) view.findViewById(R.id.table_label);
                selection1Button = (Button) view.findViewById(R.id.selection_1_button);
                selection2Button = (Button) view.findViewById(R.id.selection_2_button);
                selection3Button = (Button) view.findViewById(R.id.selection_3_button);

                sisatDegreesLayout = (LinearLayout) view.findViewById(R.id.sisat_degrees_layout);

                textField1 = (EditText) view.findViewById(R.id.text_field_1);
                // The watcher only records the latest text; parsing waits for Done, so partial
                // input such as '1' on the way to '120' never reaches processTextField.
                textField1.addTextChangedListener(new GenericTextWatcher(textField1, (editable, watchedView) -> resString1 = editable.toString()));
                // On Done the field loses focus and its last recorded text is parsed; returning
                // false leaves the event unconsumed, so the framework's default handling for the
                // action still runs.
                textField1.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        textField1.clearFocus();
                        processTextField(textField1, resString1);
                    }
                    return false;
                });
                textField2 = (EditText) view.findViewById(R.id.text_field_2);
                textField2.addTextChangedListener(new GenericTextWatcher(textField2, (editable, watchedView) -> resString2 = editable.toString()));
                textField2.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        textField2.clearFocus();
                        processTextField(textField2, resString2);
                    }
                    return false;
                });
                textField1Label = (TextView) view.findViewById(R.id.text_field_1_label);
                textField2Label = (TextView) view.findViewById(R.id.text_field_2_label);

                timeToAutoRevLayout = (RelativeLayout) view.findViewById(R.id.time_to_auto_rev_layout);
                timeToAutoRevTitleLabel = (TextView) view.findViewById(R.id.time_to_auto_rev_title_label);
                timeToAutoRevLabel = (TextView) view.findViewById(R.id.time_to_auto_rev_label);
 
                sis1Layout = (LinearLayout) view.findViewById(R.id.sis1_sub_layout);
                sis2Layout = (LinearLayout) view.findViewById(R.id.sis2_sub_layout);
          	}
		    // Runs on every initView call, including the repeated ones after each edit.
		    setupView();
		}
	}

    /**
     * Latest raw text of each angle field, kept by the text watchers and read when Done is
     * pressed.
     */
    private String resString1 = "";
    private String resString2 = "";

    /**
     * Applies typed text from one angle field: parses it, and only if it changes the edited angle
     * at one-decimal precision does it clamp it, write it into tempUnit, requeue the angle command
     * and redraw.
     */
    public void processTextField(EditText textView, String resultString)
    {
        if (textView == textField1)
        {
            DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");
            try
            {
                // Parses with the default locale; NumberFormat.parse reads a leading number and
                // ignores any trailing text, while unparsable text such as an empty string throws
                // ParseException, which is swallowed, so nothing changes and the field keeps that
                // text.
                NumberFormat nf = NumberFormat.getInstance();
                double dval = nf.parse(resultString.toString()).doubleValue();
                // The comparison uses the one-decimal rendering and happens before clamping: with
                // tempFwdAngle 45.0, input 45.04 renders as '45.0' on both sides and is ignored,
                // while 400 renders as '400.0', passes the check and is then clamped.
                if (!decimalFormat.format(dval).equals(decimalFormat.format(tempFwdAngle)))
                {
                    // Clamps into [0, 360]; for example 400 becomes 360.0 and -5 becomes 0.0.
                    tempFwdAngle = Math.min(360.0, Math.max(0.0, dval));
                    // Only tempUnit is written, so thisUnit stays the committed reference that the
                    // update methods compare against.
                    if (thisUnit.isFieldCommander()) {
                        ((FieldCommander) tempUnit).fwdAngle = tempFwdAngle;
                    }
                    else if (thisUnit.isIconLink()) {
                        ((IconLink) tempUnit).fwdAngle = tempFwdAngle;
                    }
                    // Must follow the tempUnit write, because updateCommandForForwardAngle
                    // compares thisUnit's angle with tempUnit's.
                    updateCommandForForwardAngle();
                    setupView();
                }
            } catch (ParseException ne) { }
        }
        else if (textView == textField2)
        {
            // Same flow as the forward field, applied to the reverse angle and
            // updateCommandForReverseAngle.
            DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");
            try
            {
                NumberFormat nf = NumberFormat.getInstance();
                double dval = nf.parse(resultString.toString()).doubleValue();
                if (!decimalFormat.format(dval).equals(decimalFormat.format(tempRevAngle)))
                {
                    tempRevAngle = Math.min(360.0, Math.max(0.0, dval));
                    if (thisUnit.isFieldCommander()) {
                        ((FieldCommander) tempUnit).revAngle = tempRevAngle;
                    }
                    else if (thisUnit.isIconLink()) {
                        ((IconLink) tempUnit).revAngle = tempRevAngle;
                    }
                    updateCommandForReverseAngle();
                    setupView();
                }
            } catch (ParseException ne) { }
        }
    }
	
    /**
     * Copies the frequency and both angles from thisUnit into the this* fields and from tempUnit
     * into the temp* fields, casting both units to the type thisUnit reports; a tempUnit of
     * another class would make the cast throw ClassCastException.
     */
    public void initAutoReverseVariables()
    {
	   if (thisUnit.isFieldCommander())
	   {
		   FieldCommander thisFieldCommander = (FieldCommander) thisUnit;   
		   FieldCommander tempFieldCommander = (FieldCommander) tempUnit;
	   
		   thisDirectionFrequency =  thisFieldCommander.directionFrequency;
		   thisFwdAngle =  thisFieldCommander.fwdAngle;
		   thisRevAngle =  thisFieldCommander.revAngle;
		
		   tempDirectionFrequency = tempFieldCommander.directionFrequency;
		   tempFwdAngle = tempFieldCommander.fwdAngle;
		   tempRevAngle = tempFieldCommander.revAngle;
	   }
	   else if (thisUnit.isIconLink())
	   {
		   IconLink thisIconLink = (IconLink) thisUnit;   
		   IconLink tempIconLink = (IconLink) tempUnit;
	   
		   thisDirectionFrequency =  thisIconLink.directionFrequency;
		   thisFwdAngle =  thisIconLink.fwdAngle;
		   thisRevAngle =  thisIconLink.revAngle;
		
		   tempDirectionFrequency = tempIconLink.directionFrequency;
		   tempFwdAngle = tempIconLink.fwdAngle;
		   tempRevAngle = tempIconLink.revAngle;
	   }
    }
    
    /**
     * Redraws every control from the cached fields and tempUnit, then either binds or clears
     * listeners, depending on whether the unit offers the direction-table command.
     */
    public void setupView()
    {
        // Angles display with one decimal and grouping, for example 1234.56 as '1,234.6' in an
        // English locale.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");
		
		titleLabel.setText(this.mContext.getString(R.string.auto_reverse_title));
		selection1Button.setText(directionAngleFrequency.DIRECTION_ANGLES_DISABLED.toString(mContext));
		if (selection2Button != null) 
        {
			selection2Button.setText(directionAngleFrequency.DIRECTION_ANGLES_ONCE.toString(mContext));
		}
        selection3Button.setText(directionAngleFrequency.DIRECTION_ANGLES_ALWAYS.toString(mContext));
        
        textField1Label.setText(this.mContext.getString(R.string.forward) + ":");
        textField2Label.setText(this.mContext.getString(R.string.reverse) + ":");

        // The table graphic draws the edited unit, so pending angle changes appear before they are
        // sent.
        tableButton.thisUnit = tempUnit;
        tableButton.thisTable = null;
        tableButton.invalidate();
          
        tableLabel.setText(tempDirectionFrequency.toString(mContext));
        
        // Button states are 0 when unselected, 1 when the selected frequency matches the committed
        // one, and 2 when it is a pending change; for example, committed ONCE and edited ALWAYS
        // give 0, 0, 2.
        int button1State = 0;
        int button2State = 0;
        int button3State = 0;
        
        if (tempDirectionFrequency == directionAngleFrequency.DIRECTION_ANGLES_DISABLED) 
        {
           button1State = ( (thisDirectionFrequency == tempDirectionFrequency) ? 1 : 2);
        } 
        else if (tempDirectionFrequency == directionAngleFrequency.DIRECTION_ANGLES_ONCE) 
        {
        	button2State = ( (thisDirectionFrequency == tempDirectionFrequency) ? 1 : 2);
        } 
        else 
        {
        	button3State = ( (thisDirectionFrequency == tempDirectionFrequency) ? 1 : 2);
        }

		this.setSelectionButtonState(selection1Button, button1State);
		// selection2Button is null whenever the inflated layout has no view with that id, hence
		// the checks.
		if (selection2Button != null) 
        {
		    this.setSelectionButtonState(selection2Button, button2State);
		}
 
		this.setSelectionButtonState(selection3Button, button3State);

        // Refills both fields from the edited angles, so typed input shows normalized, for example
        // '400' as '360.0'.
        textField1.setText(decimalFormat.format(tempFwdAngle));
        textField2.setText(decimalFormat.format(tempRevAngle));

        int text1EditedState = 0;
        int text2EditedState = 0;

       
        // Exact double comparison: any difference between edited and committed angle marks the
        // field as edited.
        if (tempFwdAngle != thisFwdAngle) text1EditedState = 1;
        if (tempRevAngle != thisRevAngle) text2EditedState = 1;

        this.setTextFieldState(sis1Layout,text1EditedState);
        this.setTextFieldState(sis2Layout,text2EditedState);

         
        // The timing estimate and angle overlay are hidden when auto-reverse is off, the unit is
        // powered off, or its pivot angle is not valid.
        if ( (tempDirectionFrequency == directionAngleFrequency.DIRECTION_ANGLES_DISABLED) ||
             (thisUnit.power == powerStatus.POWER_OFF) ||
             (! thisUnit.hasValidPivotAngle())  )
        {
             
            tableButtonLabel.setVisibility(View.VISIBLE);
            tableButton.shouldDrawTable = false;
            timeToAutoRevLayout.setVisibility(View.GONE);
            sisatDegreesLayout.setVisibility(View.GONE);
        } 
        else 
        {
            // Defaults to forward when there is no command adapter, so in that case the estimate
            // targets the reverse angle.
            RenraRenApplication.directionStatus pendingDirection = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
            if (pendingCommandAdapter != null)
            {
                pendingDirection = pendingCommandAdapter.getPendingDirection();
            }
            timeToAutoRevTitleLabel.setText(this.thisActivity.getString(R.string.time_to_auto_rev_title) + ":");
            // Moving in reverse, the next auto reverse happens at the forward angle
            if (pendingDirection == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
            {
                // Time from the current pivot angle to the angle where the next reversal happens,
                // in the pending direction of travel.
                timeToAutoRevLabel.setText(tempUnit.getTimeBetweenAnglesString(tempUnit.pivotAngle, tempFwdAngle, pendingDirection));
            }
            else
            {
                timeToAutoRevLabel.setText(tempUnit.getTimeBetweenAnglesString(tempUnit.pivotAngle, tempRevAngle, pendingDirection));
            }

            tableButtonLabel.setVisibility(View.GONE);
            tableButton.shouldDrawTable = true;
            timeToAutoRevLayout.setVisibility(View.VISIBLE);
            sisatDegreesLayout.setVisibility(View.VISIBLE);
        }
        
        if (tempDirectionFrequency == directionAngleFrequency.DIRECTION_ANGLES_DISABLED)
        {
            setViewOpacity(textField1,0.5f);
            setViewOpacity(textField2,0.5f);
        }
         
        // Without the direction-table command ability, every control is dimmed and detached from
        // its listener, and both angle fields are disabled, so the widget becomes read-only.
        if (!this.thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kDirTableCmdAbility), null))
        {
            setViewOpacity(selection1Button, 0.5f);
            if (selection2Button != null) 
            {
            	setViewOpacity(selection2Button, 0.5f);
            }
            setViewOpacity(selection3Button, 0.5f);
            setViewOpacity(textField1, 0.5f);
            setViewOpacity(textField2, 0.5f);
            setViewOpacity(tableButton, 0.5f);
            
            selection1Button.setOnClickListener(null);
            if (selection2Button != null) 
            {
            	selection2Button.setOnClickListener(null);
            }
            selection3Button.setOnClickListener(null);
            textField1.setEnabled(false);
            textField2.setEnabled(false);
            tableButton.setOnClickListener(null);
        }
 		else 
        {
			setViewOpacity(selection1Button, 1f);
			if (selection2Button != null) 
            {
				setViewOpacity(selection2Button, 1f);
			}
			setViewOpacity(selection3Button, 1f);
			setViewOpacity(textField1, 1f);
			setViewOpacity(textField2, 1f);
            textField1.setEnabled(true);
            textField2.setEnabled(true);
			setViewOpacity(tableButton, 1f);
			
			// Listeners are replaced on every refresh, so each control holds exactly one handler
			// bound to the current state.
			selection1Button.setOnClickListener(null);
			if (selection2Button != null) 
            {
				selection2Button.setOnClickListener(null);
			}
            
			selection3Button.setOnClickListener(null);
			tableButton.setOnClickListener(null);
			
			selection1Button.setOnClickListener(view -> selection1ButtonAction());
			
			if (selection2Button != null) 
            {
				selection2Button.setOnClickListener(view -> selection2ButtonAction());
			}
			
            selection3Button.setOnClickListener(view -> selection3ButtonAction());
			tableButton.setOnClickListener(view -> tableButtonAction());
 		}
	}
    
	/**
	 * Selects DISABLED. If tempUnit was not already disabled, it sets that and queues a
	 * PC_AUTO_REVERSE command when the result differs from the committed frequency, or drops any
	 * such command when it equals it.
	 */
	public void selection1ButtonAction() 
    {
        clearTextFieldFocus();
        tempDirectionFrequency = directionAngleFrequency.DIRECTION_ANGLES_DISABLED;
		if (thisUnit.isFieldCommander()) 
        {
            FieldCommander thisFieldCommander = (FieldCommander) thisUnit;
            FieldCommander tempFieldCommander = (FieldCommander) tempUnit;
            
			// Choosing the frequency tempUnit already has skips all queue changes for that
			// command.
			if (tempFieldCommander.directionFrequency!= directionAngleFrequency.DIRECTION_ANGLES_DISABLED)
            {
				directionAngleFrequency thisDirAngleFreq = thisFieldCommander.directionFrequency;
				directionAngleFrequency tempDirAngleFreq = directionAngleFrequency.DIRECTION_ANGLES_DISABLED;
				tempFieldCommander.directionFrequency = tempDirAngleFreq;

                HashMap<String,Object> directionFrequencyCmd = new HashMap<String,Object>();
   	 	        directionFrequencyCmd.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
   	 	        directionFrequencyCmd.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_DISABLED);
   	 	        
				// Example: committed ALWAYS, edited ONCE, tap Disabled; DISABLED differs from
				// ALWAYS, so the command is added. With committed DISABLED, the pending
				// auto-reverse command is removed instead and the list refreshed.
				if (tempDirAngleFreq != thisDirAngleFreq)
                {
					pendingCommandAdapter.pendingCommandAdded(directionFrequencyCmd);		    		
				} 
                else 
                {
	                pendingCommandAdapter.removeCmdIfExists(directionFrequencyCmd);
					pendingCommandAdapter.notifyDataSetChanged();
				}
			}
		}
		else if (thisUnit.isIconLink()) 
        {
			IconLink thisIconLink = (IconLink) thisUnit;
			IconLink tempIconLink = (IconLink) tempUnit;
            
			if (tempIconLink.directionFrequency!= directionAngleFrequency.DIRECTION_ANGLES_DISABLED)
            {
				directionAngleFrequency thisDirAngleFreq = thisIconLink.directionFrequency;
				directionAngleFrequency tempDirAngleFreq = directionAngleFrequency.DIRECTION_ANGLES_DISABLED;
				tempIconLink.directionFrequency = tempDirAngleFreq;

                HashMap<String,Object> directionFrequencyCmd = new HashMap<String,Object>();
   	 	        directionFrequencyCmd.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
   	 	        directionFrequencyCmd.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_DISABLED);
   	 	        
				if (tempDirAngleFreq != thisDirAngleFreq)
                {
					pendingCommandAdapter.pendingCommandAdded(directionFrequencyCmd);		    		
				} 
                else 
                {
	                pendingCommandAdapter.removeCmdIfExists(directionFrequencyCmd);
					pendingCommandAdapter.notifyDataSetChanged();
				}
			}
		}
        
        // Runs for every unit type, even when nothing changed, so that with auto-reverse off
        // neither the frequency-once nor the frequency-always command stays queued.
        HashMap<String,Object> frequencyOnceCmdDict = new HashMap<String,Object>();
		frequencyOnceCmdDict.put("commandType", pendingCommandType.PC_AUTO_REVERSE_FREQUENCY_ONCE);
		pendingCommandAdapter.removeCmdIfExists(frequencyOnceCmdDict);
        
	    HashMap<String,Object> frequencyAlwaysCmdDict = new HashMap<String,Object>();
	    frequencyAlwaysCmdDict.put("commandType", pendingCommandType.PC_AUTO_REVERSE_FREQUENCY_ALWAYS);
		pendingCommandAdapter.removeCmdIfExists(frequencyAlwaysCmdDict);
        
		// After first inflation this only reruns setupView, which redraws from the updated
		// tempDirectionFrequency.
		initView(mContext);
        // Logged after the redraw, with the current edited angles.
        trackDeviceCommandEvent("Disabled");
	}
    
    
	/**
	 * Selects ONCE; only FieldCommander units update tempUnit and the queue, and for other units
	 * only the cached frequency changes before the redraw.
	 */
	public void selection2ButtonAction() 
    {
		clearTextFieldFocus();
		tempDirectionFrequency = directionAngleFrequency.DIRECTION_ANGLES_ONCE;
		if (thisUnit.isFieldCommander())
        {
			FieldCommander thisFieldCommander = (FieldCommander) thisUnit;
			FieldCommander tempFieldCommander = (FieldCommander) tempUnit;
            
			if (tempFieldCommander.directionFrequency != directionAngleFrequency.DIRECTION_ANGLES_ONCE)
            {
				directionAngleFrequency thisDirAngleFreq = thisFieldCommander.directionFrequency;
				directionAngleFrequency tempDirAngleFreq = directionAngleFrequency.DIRECTION_ANGLES_ONCE;
				tempFieldCommander.directionFrequency = tempDirAngleFreq;

                HashMap<String,Object>  directionFrequencyCmd = new HashMap<String,Object>();
   	 	        directionFrequencyCmd.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
   	 	        directionFrequencyCmd.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_ONCE);
	    
                HashMap<String,Object>  frequencyOnceCmdDict = new HashMap<String,Object>();
   	 	        frequencyOnceCmdDict.put("commandType", pendingCommandType.PC_AUTO_REVERSE_FREQUENCY_ONCE);
				
	            HashMap<String,Object>  frequencyAlwaysCmdDict = new HashMap<String,Object>();
   	 	        frequencyAlwaysCmdDict.put("commandType", pendingCommandType.PC_AUTO_REVERSE_FREQUENCY_ALWAYS);
                
				// A new frequency queues both the PC_AUTO_REVERSE command and the frequency-once
				// command; returning to the committed frequency removes the auto-reverse command
				// and both frequency commands.
				if (tempDirAngleFreq != thisDirAngleFreq)
                {
					pendingCommandAdapter.pendingCommandAdded(directionFrequencyCmd);
					pendingCommandAdapter.pendingCommandAdded(frequencyOnceCmdDict);

                    RenraRenApplication.pendingCommandType pendingCommandType = RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD;
                    HashMap<String,Object> commandDict = new HashMap<String,Object>();
		            commandDict.put("commandType",pendingCommandType);
	       				
		            pendingCommandType = RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE;						   
		            HashMap<String,Object> commandDict2 = new HashMap<String,Object>();
		            commandDict2.put("commandType",pendingCommandType);

					// Whenever a frequency change is queued, the edited direction is reset to the
					// committed direction.
					tempUnit.dir = thisUnit.dir;		    		
				} 
                else 
                {
					pendingCommandAdapter.removeCmdIfExists(directionFrequencyCmd);
					pendingCommandAdapter.removeCmdIfExists(frequencyOnceCmdDict);
					pendingCommandAdapter.removeCmdIfExists(frequencyAlwaysCmdDict);
					
					pendingCommandAdapter.notifyDataSetChanged();
				}
			}
		}
		initView(mContext);
        trackDeviceCommandEvent("One Time");
	}
    
	/**
	 * Selects ALWAYS; FieldCommander units also queue the frequency-always command, while IconLink
	 * units queue only the PC_AUTO_REVERSE command.
	 */
	public void selection3ButtonAction() 
    {
		clearTextFieldFocus();
		tempDirectionFrequency = directionAngleFrequency.DIRECTION_ANGLES_ALWAYS;
        
		if (thisUnit.isFieldCommander()) 
        {
			FieldCommander thisFieldCommander = (FieldCommander) thisUnit;
			FieldCommander tempFieldCommander = (FieldCommander) tempUnit;
            
			if (tempFieldCommander.directionFrequency != directionAngleFrequency.DIRECTION_ANGLES_ALWAYS)
            {
				directionAngleFrequency thisDirAngleFreq = thisFieldCommander.directionFrequency;
				directionAngleFrequency tempDirAngleFreq = directionAngleFrequency.DIRECTION_ANGLES_ALWAYS;
				tempFieldCommander.directionFrequency = tempDirAngleFreq;

                HashMap<String,Object>  directionFrequencyCmd = new HashMap<String,Object>();
   	 	        directionFrequencyCmd.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
   	 	        directionFrequencyCmd.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_ALWAYS);
	            
				HashMap<String,Object>  frequencyOnceCmdDict = new HashMap<String,Object>();
				frequencyOnceCmdDict.put("commandType", pendingCommandType.PC_AUTO_REVERSE_FREQUENCY_ONCE);
				
				HashMap<String,Object>  frequencyAlwaysCmdDict = new HashMap<String,Object>();
				frequencyAlwaysCmdDict.put("commandType", pendingCommandType.PC_AUTO_REVERSE_FREQUENCY_ALWAYS);
	 	        
				// Same add-or-remove choice as selection2ButtonAction, with frequency-always in
				// place of frequency-once.
				if (tempDirAngleFreq != thisDirAngleFreq)
                {
					pendingCommandAdapter.pendingCommandAdded(directionFrequencyCmd);
					pendingCommandAdapter.pendingCommandAdded(frequencyAlwaysCmdDict);

				    RenraRenApplication.pendingCommandType pendingCommandType = RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD;
				    HashMap<String,Object> commandDict = new HashMap<String,Object>();
				    commandDict.put("commandType",pendingCommandType);
				    
					pendingCommandType = RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE;				    
				    HashMap<String,Object> commandDict2 = new HashMap<String,Object>();
				    commandDict2.put("commandType",pendingCommandType);
	
	
					tempUnit.dir = thisUnit.dir;		    		
				} else {
					pendingCommandAdapter.removeCmdIfExists(directionFrequencyCmd);
					pendingCommandAdapter.removeCmdIfExists(frequencyOnceCmdDict);
					pendingCommandAdapter.removeCmdIfExists(frequencyAlwaysCmdDict);
					
					pendingCommandAdapter.notifyDataSetChanged();
				}
			}
		}
		else if (thisUnit.isIconLink()) 
        {
			IconLink thisIconLink = (IconLink) thisUnit;
			IconLink tempIconLink = (IconLink) tempUnit;
            
			if (tempIconLink.directionFrequency!= directionAngleFrequency.DIRECTION_ANGLES_ALWAYS)
            {
				directionAngleFrequency thisDirAngleFreq = thisIconLink.directionFrequency;
				directionAngleFrequency tempDirAngleFreq = directionAngleFrequency.DIRECTION_ANGLES_ALWAYS;
				tempIconLink.directionFrequency = tempDirAngleFreq;

                HashMap<String,Object> directionFrequencyCmd = new HashMap<String,Object>();
   	 	        directionFrequencyCmd.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
   	 	        directionFrequencyCmd.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_ALWAYS);
   	 	        
				// For IconLink units only the PC_AUTO_REVERSE command is added or removed here.
				if (tempDirAngleFreq != thisDirAngleFreq)
                {
					pendingCommandAdapter.pendingCommandAdded(directionFrequencyCmd);

				    RenraRenApplication.pendingCommandType pendingCommandType = RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD;    
				    HashMap<String,Object> commandDict = new HashMap<String,Object>();
				    commandDict.put("commandType",pendingCommandType);
				    
					pendingCommandType = RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE;	    
				    HashMap<String,Object> commandDict2 = new HashMap<String,Object>();
				    commandDict2.put("commandType",pendingCommandType);
	
					tempUnit.dir = thisUnit.dir;		    		
				}
                else 
                {
	                pendingCommandAdapter.removeCmdIfExists(directionFrequencyCmd);
					pendingCommandAdapter.notifyDataSetChanged();
				}
			}
		}
		initView(mContext);
        trackDeviceCommandEvent("Always");
	}
	
	/**
	 * Opens the table editor: it shares tempUnit through the application object, then broadcasts
	 * the editor action with commandType PC_AUTO_REVERSE.
	 */
	public void tableButtonAction() 
    {
	    RenraRenApplication.pendingCommandType pendingCommandType = RenraRenApplication.pendingCommandType.PC_AUTO_REVERSE;

       ((RenraRenApplication)(this.thisActivity.getApplication())).tempUnit = tempUnit;
       // tempUnit is stored on the application before the broadcast is sent, so a receiver can
       // read it from there; LocalBroadcastManager delivers only within this process.
       Intent intent = new Intent(this.thisActivity.getString(R.string.kEditorBroadcast));
       intent.putExtra("commandType", pendingCommandType);
       LocalBroadcastManager.getInstance(this.thisActivity).sendBroadcast(intent);
	}
	
	/**
	 * Brings the queued forward-angle command in line with tempUnit's forward angle, and may
	 * switch a disabled frequency on; it expects tempUnit to be written already.
	 */
	public void updateCommandForForwardAngle()
    {
	    // Templates are built fresh on each call; the forward-angle command carries the current
	    // tempFwdAngle, so it must be up to date before this runs.
	    HashMap<String,Object> directionFreqDisabledCmdDict = new HashMap<String,Object>();
	    directionFreqDisabledCmdDict.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
	    directionFreqDisabledCmdDict.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_DISABLED);
	    
	    HashMap<String,Object> frequencyOnceCmdDict = new HashMap<String,Object>();
	    frequencyOnceCmdDict.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
	    frequencyOnceCmdDict.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_ONCE);
	    
	    HashMap<String,Object> frequencyAlwaysCmdDict = new HashMap<String,Object>();
	    frequencyAlwaysCmdDict.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
	    frequencyAlwaysCmdDict.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_ALWAYS);
	    
	    HashMap<String,Object> forwardAngleCmd = new HashMap<String,Object>();
	    forwardAngleCmd.put("commandType", pendingCommandType.PC_FORWARD_ANGLE);
	    forwardAngleCmd.put("angle", Double.valueOf(tempFwdAngle));
	    
	    HashMap<String,Object> directionForwardCmdDict = new HashMap<String,Object>();
	    directionForwardCmdDict.put("commandType", pendingCommandType.PC_DIRECTION_FORWARD);
	    
	    HashMap<String,Object> directionReverseCmd = new HashMap<String,Object>();
	    directionReverseCmd.put("commandType", pendingCommandType.PC_DIRECTION_REVERSE);
	    
	    if (thisUnit.isFieldCommander()) 
        {
	      FieldCommander thisFieldCommander = (FieldCommander)thisUnit;
	      FieldCommander tempFieldCommander = (FieldCommander)tempUnit;
	      // Exact comparison of committed and edited angle; if they are equal, any queued
	      // forward-angle command is dropped.
	      if (thisFieldCommander.fwdAngle != tempFieldCommander.fwdAngle)
          {
	        directionAngleFrequency thisDirAngleFreq = thisFieldCommander.directionFrequency;
	        directionAngleFrequency tempDirAngleFreq = tempFieldCommander.directionFrequency;
	        
	        // Setting a forward angle while auto-reverse is off switches tempUnit to ALWAYS.
	        // Example: committed DISABLED with forward 90.0, user enters 120; tempUnit becomes
	        // ALWAYS, and both a PC_AUTO_REVERSE/ALWAYS command and a PC_FORWARD_ANGLE command
	        // with 120.0 are queued.
	        if (tempDirAngleFreq == directionAngleFrequency.DIRECTION_ANGLES_DISABLED)
            {
	          tempDirAngleFreq = directionAngleFrequency.DIRECTION_ANGLES_ALWAYS;
	          tempFieldCommander.directionFrequency = tempDirAngleFreq;
	          

	          // When the committed frequency is already ALWAYS, the switch only undoes an edit, so
	          // the disable, frequency and direction commands are removed rather than a new one
	          // added.
	          if (thisDirAngleFreq == directionAngleFrequency.DIRECTION_ANGLES_ALWAYS)
              {
	            pendingCommandAdapter.removeCmdIfExists(directionFreqDisabledCmdDict);
	            pendingCommandAdapter.removeCmdIfExists(frequencyAlwaysCmdDict);	            
	            pendingCommandAdapter.removeCmdIfExists(directionForwardCmdDict);
	            pendingCommandAdapter.removeCmdIfExists(directionReverseCmd);	            	            
            } 
            else 
            {
	            pendingCommandAdapter.pendingCommandAdded(frequencyAlwaysCmdDict);
	            }
	        }
	        // Queued whenever the angle differs, whether or not the frequency was switched.
	        pendingCommandAdapter.pendingCommandAdded(forwardAngleCmd);
	        
	        // The edited direction is reset to the committed one, as in the frequency actions.
	        tempUnit.dir = thisUnit.dir;
	      }
            else
            {
	        pendingCommandAdapter.removeCmdIfExists(forwardAngleCmd);
	      }
	    }
        else if (thisUnit.isIconLink()) 
        {
          // The IconLink path follows the same steps as the FieldCommander path.
          IconLink thisIconLink = (IconLink)thisUnit;
          IconLink tempIconLink = (IconLink)tempUnit;
          if (thisIconLink.fwdAngle != tempIconLink.fwdAngle)
          {
            directionAngleFrequency thisDirAngleFreq = thisIconLink.directionFrequency;
            directionAngleFrequency tempDirAngleFreq = tempIconLink.directionFrequency;
            if (tempDirAngleFreq == directionAngleFrequency.DIRECTION_ANGLES_DISABLED)
            {
              tempDirAngleFreq = directionAngleFrequency.DIRECTION_ANGLES_ALWAYS;
              tempIconLink.directionFrequency = tempDirAngleFreq;
              if (thisDirAngleFreq == directionAngleFrequency.DIRECTION_ANGLES_ALWAYS)
              {
	            pendingCommandAdapter.removeCmdIfExists(directionFreqDisabledCmdDict);
	            pendingCommandAdapter.removeCmdIfExists(frequencyAlwaysCmdDict);	            
	            pendingCommandAdapter.removeCmdIfExists(directionForwardCmdDict);
	            pendingCommandAdapter.removeCmdIfExists(directionReverseCmd);	            	            
              }
              else
              {
	            pendingCommandAdapter.pendingCommandAdded(frequencyAlwaysCmdDict);
	          }
	        }
	        pendingCommandAdapter.pendingCommandAdded(forwardAngleCmd);
	        tempUnit.dir = thisUnit.dir;
	      }
	      else
          {
	        pendingCommandAdapter.removeCmdIfExists(forwardAngleCmd);
	      }
	    }
	    // A single refresh covers every add and remove above.
	    pendingCommandAdapter.notifyDataSetChanged();
	  }
  
	  /**
	   * Same reconciliation for the reverse angle, except that an edit made while disabled
	   * switches tempUnit to ONCE rather than ALWAYS.
	   */
	  public void updateCommandForReverseAngle()
      {
	    HashMap<String,Object> directionFreqDisabledCmdDict = new HashMap<String,Object>();
	    directionFreqDisabledCmdDict.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
	    directionFreqDisabledCmdDict.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_DISABLED);
	    
	    HashMap<String,Object> frequencyOnceCmdDict = new HashMap<String,Object>();
	    frequencyOnceCmdDict.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
	    frequencyOnceCmdDict.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_ONCE);
	    
	    HashMap<String,Object> frequencyAlwaysCmdDict = new HashMap<String,Object>();
		frequencyAlwaysCmdDict.put("commandType", pendingCommandType.PC_AUTO_REVERSE);
		frequencyAlwaysCmdDict.put("directionFrequency", directionAngleFrequency.DIRECTION_ANGLES_ALWAYS);
	    
		HashMap<String,Object> reverseAngleCmd = new HashMap<String,Object>();
		reverseAngleCmd.put("commandType", pendingCommandType.PC_REVERSE_ANGLE);
		reverseAngleCmd.put("angle", Double.valueOf(tempRevAngle));
	    
		HashMap<String,Object> directionForwardCmd = new HashMap<String,Object>();
	    directionForwardCmd.put("commandType", pendingCommandType.PC_DIRECTION_FORWARD);
	    
	    HashMap<String,Object> directionReverseCmd = new HashMap<String,Object>();
	    directionReverseCmd.put("commandType", pendingCommandType.PC_DIRECTION_REVERSE);
	    
	    if (thisUnit.isFieldCommander()) 
        {
	      FieldCommander tmpthisFieldCommander = (FieldCommander)thisUnit;
	      FieldCommander tmptempFieldCommander = (FieldCommander)tempUnit;
	      if (tmpthisFieldCommander.revAngle != tmptempFieldCommander.revAngle)
          {
	        directionAngleFrequency thisDirAngleFreq = tmpthisFieldCommander.directionFrequency;
	        directionAngleFrequency tempDirAngleFreq = tmptempFieldCommander.directionFrequency;
	        // Example: committed DISABLED, reverse 270.0 edited to 300; tempUnit becomes ONCE, and
	        // a PC_AUTO_REVERSE/ONCE command plus a PC_REVERSE_ANGLE command with 300.0 are
	        // queued.
	        if (tempDirAngleFreq == directionAngleFrequency.DIRECTION_ANGLES_DISABLED)
            {
	          tempDirAngleFreq = directionAngleFrequency.DIRECTION_ANGLES_ONCE;
	          tmptempFieldCommander.directionFrequency = tempDirAngleFreq;
	          // When the committed frequency is already ONCE, the pending disable,
	          // frequency-always and direction commands are removed instead.
	          if (thisDirAngleFreq == directionAngleFrequency.DIRECTION_ANGLES_ONCE)
              {
	            pendingCommandAdapter.removeCmdIfExists(directionFreqDisabledCmdDict);
	            pendingCommandAdapter.removeCmdIfExists(frequencyAlwaysCmdDict);	            
	            pendingCommandAdapter.removeCmdIfExists(directionForwardCmd);
	            pendingCommandAdapter.removeCmdIfExists(directionReverseCmd);
              }
              else
              {
	            pendingCommandAdapter.pendingCommandAdded(frequencyOnceCmdDict);
	          }
	        }
	        pendingCommandAdapter.pendingCommandAdded(reverseAngleCmd);
	        tempUnit.dir = thisUnit.dir;
	      }
          else
          {
	        // Angle is back at its committed value, so the reverse-angle command is dropped.
	        pendingCommandAdapter.removeCmdIfExists(reverseAngleCmd);
	      }
	    }
        else if (thisUnit.isIconLink()) 
        {
	      IconLink thisIconLink = (IconLink)thisUnit;
	      IconLink tempIconLink = (IconLink)tempUnit;
	      if (thisIconLink.revAngle != tempIconLink.revAngle)
          {
	        directionAngleFrequency thisDirAngleFreq = thisIconLink.directionFrequency;
	        directionAngleFrequency tempDirAngleFreq = tempIconLink.directionFrequency;
	        if (tempDirAngleFreq == directionAngleFrequency.DIRECTION_ANGLES_DISABLED)
            {
	          tempDirAngleFreq = directionAngleFrequency.DIRECTION_ANGLES_ONCE;
	          tempIconLink.directionFrequency = tempDirAngleFreq;
	          if (thisDirAngleFreq == directionAngleFrequency.DIRECTION_ANGLES_ONCE)
              {
	            pendingCommandAdapter.removeCmdIfExists(directionFreqDisabledCmdDict);
	            pendingCommandAdapter.removeCmdIfExists(frequencyAlwaysCmdDict);	            
	            pendingCommandAdapter.removeCmdIfExists(directionForwardCmd);
	            pendingCommandAdapter.removeCmdIfExists(directionReverseCmd);	            
	          } 
              else
              {
	            pendingCommandAdapter.pendingCommandAdded(frequencyOnceCmdDict);
	          }
	        }
	        pendingCommandAdapter.pendingCommandAdded(reverseAngleCmd);
	        tempUnit.dir = thisUnit.dir;
	      }
          else
          {
	        pendingCommandAdapter.removeCmdIfExists(reverseAngleCmd);
	      }
	    }
	    pendingCommandAdapter.notifyDataSetChanged();
	  }

	  /**
	   * Handles only the focused angle field, checking textField1 first, by clearing its focus and
	   * then requesting it again; a button tap therefore never runs processTextField, and the
	   * redraw that follows overwrites unconfirmed text with the edited angle.
	   */
	  public void clearTextFieldFocus() 
      {
	    if (textField1.hasFocus()) 
        {
	      textField1.clearFocus();
	      textField1.requestFocus();
	    }
        else if (textField2.hasFocus()) 
        {
	      textField2.clearFocus();
	      textField2.requestFocus();
	    }
	  }
      
      /**
       * Reloads the cached values from both units, reconciles both angle commands against them,
       * then redraws; the reload must come first because the update methods queue tempFwdAngle and
       * tempRevAngle.
       */
      public void autoReverseEnabled() 
      {
	    initAutoReverseVariables();
	    updateCommandForForwardAngle();
	    updateCommandForReverseAngle();
	    initView(mContext);
      }

    /**
     * Records a command click with the edited angles as strings, for example '120.0' and '300.0',
     * together with the unit's serial, type, lateral type and the chosen action.
     */
    private void trackDeviceCommandEvent(String action) {
		ArrayList<String> parameters = new ArrayList<>();
		parameters.add(String.valueOf(tempFwdAngle));
		parameters.add(String.valueOf(tempRevAngle));
		FirebaseAnalyticsManager.logEvent("button_click",
				FirebaseAnalyticsManager.getDeviceCommandsParams(
						"add_command_to_app_tray",
						thisUnit.serial,
						thisUnit.unitType.toString(),
						action, parameters, thisUnit.getLateralType(),"Auto Reverse"));
	}
}
