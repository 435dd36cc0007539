/*
 * Shows and edits a unit's cruise control settings: a Disabled/Enabled button pair, an hours field
 * and read-only status labels. setupView casts thisUnit and tempUnit to two CommanderVP objects:
 * thisCommanderVP holds the current values and tempCommanderVP holds the edited ones. Each user
 * action writes to tempCommanderVP, then updateCommands compares the two objects to add or remove
 * pending cruise commands, then setupView redraws from tempCommanderVP and marks what differs.
 * Text typed into the hours field is only cached while typing and is applied on Done or when
 * Enabled is pressed.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import com.torvotor.valley365.activities.DeviceActivity;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.GenericTextWatcher;

public class CruiseControlWidgetView extends WidgetView 
{
	public TextView titleLabel, textField1Label, textField1TitleLabel, runningStateTitleLabel, runningStateLabel, cruiseStartTitleLabel, cruiseStartLabel, startAngleTitleLabel, 
				startAngleLabel, endAngleTitleLabel, endAngleLabel, endDateTitleLabel, endDateLabel, percentTitleLabel, percentLabel;
	public Button selection1Button, selection2Button;                                                                                                                               
    public EditText textField1;
    public LinearLayout textFieldLayout, staticFieldLayout;
    /**
     * Assigned only in setupView, and only for non-PivoTrac units; processTextField, both button
     * actions and updateCommands read them and need setupView to have run first.
     */
    public CommanderVP tempCommanderVP, thisCommanderVP;

    /**
     * Latest text of textField1, refreshed by the watcher on each change. setupView's setText also
     * fires the watcher, so after a redraw this holds the formatted hours, such as "12.0".
     */
    private String resString = "";
    
    public CruiseControlWidgetView(Context context) 
    {
        super(context);
    }

    public CruiseControlWidgetView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }
    
	@Override
    public void initView(Context context) 
	{
		super.initView(context);

		layoutResourceID = R.layout.view_cruise_control_widget;
		if (layoutResourceID != -1)
		{
			View view = View.inflate(context, layoutResourceID, this);
	        titleLabel = view.findViewById(R.id.title_label);
			
	        selection1Button = view.findViewById(R.id.selection_1_button);
	        selection2Button = view.findViewById(R.id.selection_2_button);
	        
	        textFieldLayout = view.findViewById(R.id.text_field_layout);
	        textField1TitleLabel = view.findViewById(R.id.text_field_1_title_label);
	        textField1 = view.findViewById(R.id.text_field_1);
	        
	        textField1.addTextChangedListener(new GenericTextWatcher(textField1, (editable, watchedView) ->
	        {
	        	resString = editable.toString();
	        }));
	        // Returning false leaves the action unconsumed, so the platform's default handling for
	        // it still runs after the value is processed.
	        textField1.setOnEditorActionListener((v, actionId, event) -> {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					textField1.clearFocus();
					processTextField(textField1, resString);
				}
				return false;
			});
	        
	        textField1Label = view.findViewById(R.id.text_field_1_label);
	        
	        staticFieldLayout = view.findViewById(R.id.static_field_layout);
	        runningStateTitleLabel = view.findViewById(R.id.running_state_title_label);
	        cruiseStartTitleLabel = view.findViewById(R.id.cruise_start_title_label);
	        startAngleTitleLabel = view.findViewById(R.id.start_angle_title_label);
	        endAngleTitleLabel = view.findViewById(R.id.end_angle_title_label);
	        endDateTitleLabel = view.findViewById(R.id.cruise_end_title_label);
	        percentTitleLabel = view.findViewById(R.id.cruise_percent_title_label);
	        
	        runningStateLabel = view.findViewById(R.id.running_state_label);
	        cruiseStartLabel = view.findViewById(R.id.cruise_start_label);
	        startAngleLabel = view.findViewById(R.id.start_angle_label);
	        endAngleLabel = view.findViewById(R.id.end_angle_label);
	        endDateLabel = view.findViewById(R.id.cruise_end_label);
	        percentLabel = view.findViewById(R.id.cruise_percent_label);
	        
			// Runs only after every view reference above is assigned, because setupView writes to
			// all of them.
			setupView();
		}
	}
	
	/**
	 * Parses with the default locale's NumberFormat and compares old and new hours at one decimal
	 * place, so a formatting-only change does nothing. With 12.0 stored, "12" and "12.04" both
	 * format to "12.0" and are ignored, while "-3" gives "-3.0", differs, and is stored as 0.
	 * Empty or non-numeric text throws ParseException and is ignored.
	 */
	public void processTextField(EditText editText, String fullString)
	{
		if (editText == textField1)
		{
			try
			{
				NumberFormat format = NumberFormat.getInstance();
				Number number = format.parse(fullString);
				double doubleValue = number.doubleValue();

				DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");
				String doubleString = decimalFormat.format(doubleValue);
				String displayString = decimalFormat.format(tempCommanderVP.cruiseControlHours);

				if (!doubleString.equals(displayString))
				{
					// Clamps at zero only after the change check, and stores the unrounded value,
					// so 12.37 is kept as 12.37 although it shows as 12.4.
					doubleValue = Math.max(0, doubleValue);

					tempCommanderVP.cruiseControlHours	= doubleValue;

					updateCommands(true);

					setupView();
				}
			}
			catch (ParseException e1)
			{
				//Do nothing if string is not a valid number
			}
		}
	}
	
	public void setupView()
	{
		if (thisUnit.isPivoTrac())
		{
			return;
		}
		
		thisCommanderVP = (CommanderVP) thisUnit;
		tempCommanderVP = (CommanderVP) tempUnit;
		
		titleLabel.setText(mContext.getString(R.string.cruise_control_title));

		selection1Button.setText(mContext.getString(R.string.disabled));
		selection2Button.setText(mContext.getString(R.string.enabled));
		
		// Exactly one of the two states is nonzero: 1 when the edited enabled flag matches the
		// current one, 2 when it differs. The other button gets 0.
		int selection1State;
		int selection2State;

		if (!tempCommanderVP.cruiseControlEnabled)	//If cruiseControlEnabled is 0 (button is disabled)
		{
			if (thisCommanderVP.cruiseControlEnabled)	//If cruise was enabled, it is now disabled
			{
				selection1State	= 2;	//Set Disabled highlighted
			}
			else	//Cruise was previously disabled
			{
				selection1State	= 1;	//Set Disabled selected
			}
			
			selection2State	= 0;	//Set Enabled off
		}
		else	//If cruiseControlEnabled is 1 (button is enabled)
		{
			selection1State	= 0;	//Set Disabled off
			
			if (thisCommanderVP.cruiseControlEnabled)	//If cruise was enabled
			{
				selection2State	= 1;	//Set Enabled selected
			}
			else	//Cruise was previously disabled, it is now enabled
			{
				selection2State	= 2;	//Set Enabled highlighted
			}
		}
		
		setSelectionButtonState(selection1Button, selection1State);
		setSelectionButtonState(selection2Button, selection2State);

		DateFormat dateFormatter = new SimpleDateFormat("MMMM d, h:mm a", Locale.getDefault());
		// Uses the unit's time zone, so start and end dates show in the unit's local time, not the
		// phone's.
		dateFormatter.setTimeZone(thisUnit.timezone);
		
		// Whole numbers for the percent and one decimal for the angles and hours. Grouping follows
		// the default locale, so 1234.56 becomes "1,234.6" where the separator is a comma.
		DecimalFormat decimalFormatter = new DecimalFormat("#,##0");
		DecimalFormat decimalFormatter1 = new DecimalFormat("#,##0.0");

		String tempString = mContext.getString(R.string.running_state_title) + ":";
		runningStateTitleLabel.setText(tempString);

		if (tempCommanderVP.cruiseControlActive)
		{
			runningStateLabel.setText(mContext.getString(R.string.active_title));
		}
		else
		{
			runningStateLabel.setText(mContext.getString(R.string.inactive_title));
		}

		tempString = mContext.getString(R.string.cruise_start_title) + ":";
		cruiseStartTitleLabel.setText(tempString);

		if (tempCommanderVP.cruiseControlStartDate != null)
		{
			cruiseStartLabel.setText(dateFormatter.format(tempCommanderVP.cruiseControlStartDate));
		}
		else
		{
			cruiseStartLabel.setText("--");
		}

		tempString = mContext.getString(R.string.start_angle_title) + ":";
		startAngleTitleLabel.setText(tempString);
		tempString = decimalFormatter1.format(tempCommanderVP.cruiseControlStartAngle) + "\u00b0";
		startAngleLabel.setText(tempString);

		tempString = mContext.getString(R.string.end_angle_title) + ":";
		endAngleTitleLabel.setText(tempString);
		tempString = decimalFormatter1.format(tempCommanderVP.cruiseControlEndAngle) + "\u00b0";
		endAngleLabel.setText(tempString);

		tempString = mContext.getString(R.string.cruise_end_title) + ":";
		endDateTitleLabel.setText(tempString);

		if (tempCommanderVP.cruiseControlEndDate != null)
		{
			endDateLabel.setText(dateFormatter.format(tempCommanderVP.cruiseControlEndDate));
		}
		else
		{
			endDateLabel.setText("--");
		}

		tempString = mContext.getString(R.string.cruise_percent_title) + ":";
		percentTitleLabel.setText(tempString);
		tempString = decimalFormatter.format(tempCommanderVP.cruiseControlPercent) + "%";
		percentLabel.setText(tempString);

		tempString = mContext.getString(R.string.revolution_title) + ":";
		textField1TitleLabel.setText(tempString);
		tempString = decimalFormatter1.format(tempCommanderVP.cruiseControlHours);
		// This also fires the text watcher, which replaces resString with the formatted value.
		textField1.setText(tempString);
		textField1Label.setText(mContext.getString(R.string.hour_abbreviation));
	
		int revolutionState;
		
		// Exact double comparison, so any stored difference, even one hidden by rounding to one
		// decimal, marks the field as changed.
		if (tempCommanderVP.cruiseControlHours != thisCommanderVP.cruiseControlHours)
		{
			revolutionState	= 1;
		}
		else
		{
			revolutionState	= 0;
		}

		setTextFieldState(textField1, revolutionState);
		
		// Both the hours field and the status labels depend only on the edited flag, so pressing
		// Disabled hides them before any command is sent.
		if (!tempCommanderVP.cruiseControlEnabled)
		{
			textFieldLayout.setVisibility(View.GONE);
			staticFieldLayout.setVisibility(View.GONE);
		}
		else
		{
			textFieldLayout.setVisibility(View.VISIBLE);
			staticFieldLayout.setVisibility(View.VISIBLE);
		}

		// Without the cruise command ability, all three controls are drawn at half opacity, the
		// buttons lose their click listeners and the field is disabled. The view still shows the
		// edited values.
		if (thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kCruiseControlCmdAbility), null))
		{
			setViewOpacity(selection1Button, 1.0f);
			setViewOpacity(selection2Button, 1.0f);
			setViewOpacity(textField1, 1.0f);

			// setupView runs after every edit, so listeners are removed and added again each time
			// rather than stacked.
			selection1Button.setOnClickListener(null);
			selection2Button.setOnClickListener(null);
			selection1Button.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					selection1ButtonAction();
				}
			});
			selection2Button.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					selection2ButtonAction();
				}
			});
			textField1.setEnabled(true);
		}
		else
		{
			setViewOpacity(selection1Button, 0.5f);
			setViewOpacity(selection2Button, 0.5f);
			setViewOpacity(textField1, 0.5f);

			selection1Button.setOnClickListener(null);
			selection2Button.setOnClickListener(null);
			textField1.setEnabled(false);
		}
	}

	/**
	 * Sets only the enabled flag on the edited copy. updateCommands(false) then queues the off
	 * command or clears all cruise commands.
	 */
	public void selection1ButtonAction()
	{
		clearTextFieldFocus();

		tempCommanderVP.cruiseControlEnabled	= false;

		updateCommands(false);
		
		setupView();
	}

	public void selection2ButtonAction()
	{
		clearTextFieldFocus();

		tempCommanderVP.cruiseControlEnabled	= true;

		// Hours come from the cached resString, not from the field's current text. They are stored
		// as parsed, with no clamp at zero. If parsing fails, the enabled flag stays set on the
		// edited copy, but no command is queued and nothing is redrawn.
		try
		{
			NumberFormat format = NumberFormat.getInstance();
			Number number = format.parse(resString);

			tempCommanderVP.cruiseControlHours	= number.doubleValue();

			updateCommands(true);
			
			setupView();
		}
		catch (ParseException e1)
		{
			//Do nothing if string is not a valid number
		}
	}
	
	/**
	 * Builds three command maps keyed by "commandType", with the hours map also carrying "hours",
	 * and lets the adapter match them for add or remove. The enabling argument picks which side is
	 * queued, and each branch leaves at most one side pending. Example: current state enabled at
	 * 10 h, edited to 12 h, so enabling is true, the hours differ, and ON plus HOURS(12) are
	 * queued while OFF is dropped.
	 */
	public void updateCommands(boolean enabling)
	{
		if (pendingCommandAdapter == null)
		{
			// Fetched once on first use. The host activity must be a DeviceActivity.
			pendingCommandAdapter	= ((DeviceActivity)thisActivity).getDeviceFragment().pendingCommandAdapter;
		}

		HashMap<String, Object> enableCmd	= new HashMap<>();  
		enableCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_CRUISE_CONTROL_ON);
		HashMap<String, Object> disableCmd	= new HashMap<>(); 
		disableCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_CRUISE_CONTROL_OFF);
		HashMap<String, Object> hoursCmd	= new HashMap<>(); 
		hoursCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_CRUISE_CONTROL_HOURS);
		hoursCmd.put("hours", tempCommanderVP.cruiseControlHours);

		if (enabling)
		{
			// A change to either the flag or the hours queues both ON and HOURS. If both match the
			// current values again, everything queued earlier for cruise is withdrawn.
			if (thisCommanderVP.cruiseControlEnabled != tempCommanderVP.cruiseControlEnabled || thisCommanderVP.cruiseControlHours != tempCommanderVP.cruiseControlHours)
			{
				pendingCommandAdapter.pendingCommandAdded(enableCmd);
				pendingCommandAdapter.pendingCommandAdded(hoursCmd);
				pendingCommandAdapter.removeCmdIfExists(disableCmd);
			}
			else
			{
				pendingCommandAdapter.removeCmdIfExists(enableCmd);
				pendingCommandAdapter.removeCmdIfExists(hoursCmd);
				pendingCommandAdapter.removeCmdIfExists(disableCmd);
			}
		}
		else
		{
			// Only the flag is compared here. Disabling a unit that was enabled queues OFF alone
			// and drops any hours edit.
			if (thisCommanderVP.cruiseControlEnabled != tempCommanderVP.cruiseControlEnabled)
			{
				pendingCommandAdapter.pendingCommandAdded(disableCmd);
				pendingCommandAdapter.removeCmdIfExists(enableCmd);
				pendingCommandAdapter.removeCmdIfExists(hoursCmd);
			}
			else
			{
				pendingCommandAdapter.removeCmdIfExists(enableCmd);
				pendingCommandAdapter.removeCmdIfExists(hoursCmd);
				pendingCommandAdapter.removeCmdIfExists(disableCmd);
			}
		}

		// Refreshes the pending command list after any add or remove.
		pendingCommandAdapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing unless the field has focus. Otherwise it drops focus and hides the soft
	 * keyboard for the field's window.
	 */
	public void clearTextFieldFocus()
	{
		if (textField1.hasFocus())
		{
			textField1.clearFocus();

			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
			{
				imm.hideSoftInputFromWindow(textField1.getWindowToken(), 0);
			}
		}
	}
}
