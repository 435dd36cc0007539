package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.FlowMeter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.flowMeterType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayControlType;

/**
 * An expandable list adapter whose dialogs edit tempUnit in place. Each dialog refreshes the list
 * with notifyDataSetChanged after saving.
 */
public class MainConfigArrayAdapter extends BaseExpandableListAdapter
{
	/**
	 * The unit whose sensors and settings every dialog here reads and writes.
	 */
	public Unit tempUnit;
	/**
	 * This is static and is used by every dialog, so it must be set before any show method is
	 * called.
	 */
	public static Activity thisActivity;

	/**
	 * Shows one dialog per options section, starting at the given 0-based section. The sensor's
	 * own section numbering is 1-based, hence section + 1.
	 */
	public void showFlowOptionsDialog(final FlowMeter thisSensor, final int section)
	{
		FlowMeter currentMeter = thisSensor;
    	// inputNum is 1-based, so input 1 maps to index 0. An inputNum of 0 or above the array
    	// length throws.
    	final DigitalSensor thisDigitalSensor = tempUnit.digitalSensors[thisSensor.inputNum-1];
    	
    	//Create an alert dialog
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
        alertDlg.setTitle(thisSensor.getOptionsTitleForSection(section + 1));
        
        // If the meter is a Seametrics AG2000HF or McCrometer EA631 (and this isn't the last section), show a single-choice list.
        if((thisSensor.flowType == flowMeterType.FLOW_SEAMETRICS_AG2000HF ||
        	thisSensor.flowType == flowMeterType.FLOW_MCCROMETER_EA_631) && 
        	(section < (thisSensor.getNumOptionsSections() - 1)))
        {
    		final CharSequence[] items = thisSensor.getOptionalValueDisplayArrayForSection(section + 1);
    		
			// The stored sensor's values are used as the default only when it is the same meter
			// type. Another type's optionalValues mean something else.
			if(thisDigitalSensor instanceof FlowMeter)
			{
				FlowMeter tempSensor = (FlowMeter) thisDigitalSensor;
				if(tempSensor.flowType == thisSensor.flowType)
					currentMeter = tempSensor;
			}
			
        	int defaultSelection = 0;
        	if(currentMeter.flowType == flowMeterType.FLOW_SEAMETRICS_AG2000HF)
        	{
        		for(int i=0; i<items.length; i++)
        		{
        			// Filter out anything except digits, decimal points
    	            String s1 = ((String) items[i]).replaceAll("[^0-9.]", "");
    	            
        			// Each item must reduce to a whole number once non-digits are stripped. For
        			// example, "1,000 gal" becomes "1000"; a remaining "." would make parseInt
        			// throw. The stored value must be an Integer, or the cast throws.
        			if(Integer.parseInt(s1) == (Integer) currentMeter.optionalValues[0])
        				defaultSelection = i;
        		}
        	}
        	else if(currentMeter.flowType == flowMeterType.FLOW_MCCROMETER_EA_631)
        	{
        		if(section == 0)
        		{
        			for(int i=0; i<items.length; i++)
            		{
            			// Filter out anything except digits, decimal points
        	            String s1 = ((String) items[i]).replaceAll("[^0-9.]", "");
        	            
            			if(Integer.parseInt(s1) == (Integer) currentMeter.optionalValues[0])
            				defaultSelection = i;
            		}
        		}
        		else if(section == 1)
        		{
        			defaultSelection = 0;
        			for(int i=0; i<items.length; i++)
            		{
            			// This section stores a 1-based position. A stored value of 2 selects the
            			// second item (index 1), matching checkedIndex + 1 on save.
            			if((i + 1) == (Integer) currentMeter.optionalValues[1])
            				defaultSelection = i;
            		}
        		}
        	}
    		
    		// The selection is read from the list view when OK is tapped, so no per-click handling
    		// is needed.
    		alertDlg.setSingleChoiceItems(items, defaultSelection, new DialogInterface.OnClickListener()
        	{
     	       @Override
     	       public void onClick(DialogInterface dialog, int which)
     	       {
     	       }
        	});

        	alertDlg.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener()
        	{
        	   @Override
        	   public void onClick(DialogInterface dialog, int which)
        	   {
        		   int checkedIndex = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
        		   
       			   if(thisSensor.flowType == flowMeterType.FLOW_SEAMETRICS_AG2000HF)
        		   {
            			// Filter out anything except digits, decimal points
            	        String s1 = ((String) items[checkedIndex]).replaceAll("[^0-9.]", "");
            			
        				int counts = Integer.parseInt(s1);
        				
        				thisSensor.optionalValues[0] = counts;
        		   }
       			   else if(thisSensor.flowType == flowMeterType.FLOW_MCCROMETER_EA_631)
       			   {
       				   if(section == 0)
       				   {
       					   // Filter out anything except digits, decimal points
           	            	String s1 = ((String) items[checkedIndex]).replaceAll("[^0-9.]", "");
           	            
       					   	int counts = Integer.parseInt(s1);
       					   	thisSensor.optionalValues[0] = counts;
       				   }
       				   else if(section == 1)
       				   {
       					   	thisSensor.optionalValues[1] = checkedIndex + 1;
       				   }
       			   }

        		   // Each OK opens the next section's dialog. The sensor is written back into
        		   // tempUnit only after the last section. Cancelling part way leaves
        		   // optionalValues already changed for the earlier sections.
        		   if(section < thisSensor.getNumOptionsSections() - 1)
        			   showFlowOptionsDialog(thisSensor, section + 1);
        		   else
        		   {
	        		   tempUnit.digitalSensors[thisSensor.inputNum-1] = thisSensor;
	        		   MainConfigArrayAdapter.this.notifyDataSetChanged();
        		   }
        	   }
        	});
        	
        	// setNegativeButton on click listener
        	alertDlg.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
        	   @Override
        	   public void onClick(DialogInterface dialog, int which) {       		   
        	   }
        	});

        	// Show alert
        	alertDlg.create().show();
        }
        else if(thisSensor.flowType != flowMeterType.FLOW_SEAMETRICS_AG2000HF &&
        		thisSensor.flowType != flowMeterType.FLOW_MCCROMETER_EA_631 &&
        		section == 0)
        {
        	// Other meter types take a single free-typed number for section 0. items[0] serves
        	// only as the label above the field.
        	final CharSequence[] items = thisSensor.getOptionalValueDisplayArrayForSection(section + 1);
					
        	final LinearLayout llayout = new LinearLayout(thisActivity);
        	llayout.setOrientation(1);
        	llayout.setGravity(1);
				
			TextView tv = new TextView(thisActivity);
			
			tv.setPadding(10, 10, 10, 10);
			tv.setGravity(Gravity.CENTER);
			
			tv.setText(thisSensor.getOptionsInstructions());
			final EditText textinput = new EditText(thisActivity);
			textinput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			
			// With this format, 1234.5 shows as "1,234.5" and 0 as "0.0". The hint doubles as the
			// value used when the field is left blank.
			DecimalFormat formatter = new DecimalFormat("#,##0.0");
			String defaultValue = formatter.format(0);
			
			// only the same flow meter types should have the same options
			if(thisDigitalSensor instanceof FlowMeter)
			{
				FlowMeter tempSensor = (FlowMeter) thisDigitalSensor;
				if(tempSensor.flowType == thisSensor.flowType)
					defaultValue = formatter.format(tempSensor.optionalValues[0]);
			}
			textinput.setHint(defaultValue);
			
			TextView tvText = new TextView(thisActivity);
			tvText.setText(items[0]);
			tvText.setPadding(10, 0, 0, 5);

			llayout.addView(tv);
			llayout.addView(tvText);
			llayout.addView(textinput);
			
        	alertDlg.setView(llayout);
        	// This listener is replaced in the OnShowListener below, so that tapping OK runs our
        	// own handler and the dialog stays open when the value is rejected. Setting it here is
        	// still needed so the button exists.
        	alertDlg.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
        	   @Override
        	   public void onClick(DialogInterface dialog, int which) {
        	   }
        	});
        	alertDlg.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
        	   @Override
        	   public void onClick(DialogInterface dialog, int which) {       		   
        	   }
        	});
        	
        	final AlertDialog alert = alertDlg.create();
        	
        	alert.setOnDismissListener(new OnDismissListener()
        	{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					llayout.removeAllViews();
				}
        	});
        	
        	alert.setOnShowListener(new OnShowListener()
        	{
				@Override
				public void onShow(DialogInterface dialog)
				{
			       // The button only exists once the dialog is shown, so the override has to be
			       // installed here rather than on the builder.
			       Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
			       b.setOnClickListener(new View.OnClickListener()
			       {
			           @Override
			           public void onClick(final View view)
			           {
			        	   try
			        	   {
			        		   // Filter out anything except digits, decimal points
						       String s = textinput.getText().toString().replaceAll("[^\\d.]", "");
			           			
			        		   double dCounts = 0;
			        		   if(s == null || s.equals(""))
			   			    		try
			   						{
			   							// The hint was written by a DecimalFormat in the default
			   							// locale, and NumberFormat reads it back in the same
			   							// locale. For example, "1,234.5" parses to 1234.5. A parse
			   							// failure leaves 0.
			   							dCounts = NumberFormat.getInstance().parse(textinput.getHint().toString()).doubleValue();
			   						}
			   						catch (ParseException e)
			   						{
			   							// Just default to zero.
			   						}
			        		   else
			        		   {
			   			    		try
			   						{
			   							// NumberFormat.parse reads the longest valid prefix, so
			   							// "12abc" gives 12. A leading "-" is accepted here and
			   							// clamped below.
			   							dCounts = NumberFormat.getInstance().parse(textinput.getText().toString()).doubleValue();
			   						}
			   						catch (ParseException e)
			   						{
			   							// Just default to zero.
			   						}
			        		   }
			        		   			    			
			   			    // Negative entries are stored as 0.
			   			    if(dCounts < 0)
			   			    	dCounts = 0;

			   			    if(thisSensor.optionalValues.length > 0)
			   				    thisSensor.optionalValues[0] = dCounts;
			   			
			   			    // The views are cleared and the dialog is dismissed before any
			   			    // next-section dialog opens.
			   			    llayout.removeAllViews();
			   			    alert.dismiss();
			   			    
			   			    if(section < thisSensor.getNumOptionsSections() - 1)
			        			   showFlowOptionsDialog(thisSensor, section + 1);
			        		   else
			        		   {
				        		   tempUnit.digitalSensors[thisSensor.inputNum-1] = thisSensor;
				        		   MainConfigArrayAdapter.this.notifyDataSetChanged();
			        		   }
			        	   }
			        	   catch (NumberFormatException e)
			        	   {
			        		   Toast msg = Toast.makeText(thisActivity.getApplicationContext(), thisActivity.getString(R.string.check_values_message), Toast.LENGTH_SHORT);
			        		   msg.show();
			        	   }
			           }
			       });
				}
        	});
        	
        	alert.show();
        }
        else
        {
        	// Reached for the last section of AG2000HF/EA631 meters, or for any section after 0 of
        	// other meter types. Index 0 is "yes".
        	CharSequence[] items = {thisActivity.getString(R.string.yes), thisActivity.getString(R.string.no)};
			
			if(thisDigitalSensor instanceof FlowMeter)
			{
				FlowMeter tempSensor = (FlowMeter) thisDigitalSensor;
				if(tempSensor.flowType == thisSensor.flowType)
					currentMeter = tempSensor;
			}
			
			// The last optional value is the count-pulses flag. "yes" is preselected only when it
			// is a Boolean true; false or any other type preselects "no".
			int defaultSelection = (int) ((currentMeter.optionalValues[currentMeter.optionalValues.length-1] instanceof Boolean
					&& (Boolean)currentMeter.optionalValues[currentMeter.optionalValues.length-1]) ? 0 : 1);
			
			//Create an alert dialog
            alertDlg = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            // The builder was recreated above, so the title set at the top of the method does not
            // apply to this dialog.
            alertDlg.setTitle(thisActivity.getString(R.string.count_pulses_title));
            
			alertDlg.setSingleChoiceItems(items, defaultSelection, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Nothing here...
				}
			});
        	
        	alertDlg.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener()
        	{
        	   @Override
        	   public void onClick(DialogInterface dialog, int which)
        	   {
        		   int checkedIndex = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
        		   
    			   // This is always the final step, so the value is stored and written back
    			   // immediately.
    			   if(checkedIndex == 0)
         				thisSensor.optionalValues[thisSensor.optionalValues.length-1] = (Object) true;
         		   else
         				thisSensor.optionalValues[thisSensor.optionalValues.length-1] = (Object) false;
        		   
        		   tempUnit.digitalSensors[thisSensor.inputNum-1] = thisSensor;
        		   MainConfigArrayAdapter.this.notifyDataSetChanged();
        	   }
        	});
        	
        	// setNegativeButton on click listener
        	alertDlg.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
        	   @Override
        	   public void onClick(DialogInterface dialog, int which) {       		   
        	   }
        	});
        	
        	// Show alert
        	AlertDialog alert = alertDlg.create();
        	
        	alert.show();
        }
	}

	/**
	 * Renames relay 2. A blank entry keeps the current alias, because the hint holds it. Any OK,
	 * even without a change, sets the control type to RELAY_CONTROL_OTHER.
	 */
	public void showRelayNameDialog()
	{
    	final AlertDialog.Builder alertDlg = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
    	View nameView = thisActivity.getLayoutInflater().inflate(R.layout.dialog_one_text_input, null);

		alertDlg.setTitle(thisActivity.getString(R.string.edit_relay_2_name_title));

		//Get all of the views
		final TextView tvMessage = (TextView) nameView.findViewById(R.id.pressureLabel);
		final TextView tvLabel = (TextView)  nameView.findViewById(R.id.textView10);
		final EditText textinput = (EditText) nameView.findViewById(R.id.editText1);
		final TextView tvHint = (TextView)  nameView.findViewById(R.id.textVie12);
		
		tvMessage.setText(thisActivity.getString(R.string.edit_relay_2_name_message));		
		tvLabel.setText(thisActivity.getString(R.string.name_title));
		
		textinput.setHint(tempUnit.relay2.alias);
		
		textinput.setText("");
		tvHint.setText("");
		
		// The visible-password variation with NO_SUGGESTIONS keeps the keyboard from
		// autocorrecting or suggesting words in the name.
		textinput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
							   InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
							   InputType.TYPE_CLASS_TEXT);

    	alertDlg.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    	   @Override
    	   public void onClick(DialogInterface dialog, int which) {
    		   
    		   String name;
    		   if(textinput.getText().toString() != null && !textinput.getText().toString().isEmpty())
    			   name = textinput.getText().toString();
    		   else
    			   name = textinput.getHint().toString();
    		   
    		   tempUnit.relay2.controlType = relayControlType.RELAY_CONTROL_OTHER;
    		   tempUnit.relay2.alias = name;
    		   
    		   MainConfigArrayAdapter.this.notifyDataSetChanged();
    	   }
    	});
    	
    	alertDlg.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
    	   @Override
    	   public void onClick(DialogInterface dialog, int which) {       		   
    	   }
    	});
    	
    	alertDlg.setView(nameView);
    	AlertDialog alert = alertDlg.create();
    	alert.show();
	}
	
	public void showDatePickerAlert()
	{
		// tempUnit must be a PivotController, or this cast throws ClassCastException.
		final PivotController thisPivotController = (PivotController) tempUnit;
		
        // Alert builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
        LayoutInflater inflater = thisActivity.getLayoutInflater();

        // Set the title
        builder.setTitle(thisActivity.getString(R.string.year_start_date_title));

        // Set the dialog layout view
        View dialoglayout = inflater.inflate(R.layout.dialog_date_picker, null);
        final DatePicker datePicker = (DatePicker) dialoglayout.findViewById(R.id.datePicker1);

        // Set the text in the main body
        TextView bodyText = (TextView) dialoglayout.findViewById(R.id.textView1);
        bodyText.setText(thisActivity.getString(R.string.year_start_date_message));
        
        // Set the current year start date on the date picker
        Calendar cal = Calendar.getInstance();
        // The year is taken in the device's default zone before the controller's zone is applied.
        // The stored month and day are then shown in the current year; a start of March 1 in any
        // year shows as March 1 this year.
        int nCurYear = cal.get(Calendar.YEAR);
        
        // The zone is set before setTime so that the month and day fields are computed in the
        // controller's zone.
        cal.setTimeZone(thisPivotController.timezone);
        cal.setTime(thisPivotController.yearStartDate);
        cal.set(Calendar.YEAR, nCurYear);
        
        datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        
        // Set the min and max dates for the date picker
        Calendar minDate = Calendar.getInstance();
        minDate.setTimeZone(thisPivotController.timezone);
        minDate.set(Calendar.MONTH, 0);
        minDate.set(Calendar.DATE, 1);
        
        Calendar maxDate = Calendar.getInstance();
        maxDate.setTimeZone(thisPivotController.timezone);
        maxDate.set(Calendar.MONTH, 11);
        maxDate.set(Calendar.DATE, 31);
        
        datePicker.setMinDate(minDate.getTimeInMillis());
        datePicker.setMaxDate(maxDate.getTimeInMillis());
        
        // On ok, set the year start date
        builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
            	// Only year, month and day are replaced. The saved start date keeps the current
            	// time of day in the controller's zone rather than midnight.
            	Calendar selectedDate = Calendar.getInstance();
            	selectedDate.setTimeZone(thisPivotController.timezone);
            	selectedDate.set(Calendar.YEAR, datePicker.getYear());
            	selectedDate.set(Calendar.MONTH, datePicker.getMonth());
            	selectedDate.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
            	
            	thisPivotController.yearStartDate = selectedDate.getTime();
                notifyDataSetChanged();
            }
        });

        builder.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setView(dialoglayout);
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * Edits the low and high triggers. A blank field leaves that trigger unchanged. Unparseable
	 * text stores 0, and negative numbers are stored as 0 even though the keypad allows a sign.
	 */
	public void showTriggerValuesDialog(final AnalogSensor thisSensor)
	{
    	//Create an alert dialog
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		alertDlg.setTitle(thisActivity.getString(R.string.edit_triggers_title));

		final LinearLayout llayout = new LinearLayout(thisActivity);
		llayout.setOrientation(1);
		llayout.setGravity(1);
			
		TextView tv = new TextView(thisActivity);
		tv.setPadding(10, 10, 10, 10);
		tv.setGravity(Gravity.CENTER);
		
		tv.setText(thisActivity.getString(R.string.edit_triggers_message, (thisSensor.alias)));

		final EditText lowTrigger = new EditText(thisActivity);
		final EditText highTrigger = new EditText(thisActivity);

		lowTrigger.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		highTrigger.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		
		// The hints show the current triggers, so a blank field visibly keeps them.
		String lowTriggerString = thisSensor.getTriggerDisplayString(thisActivity, true);
		String highTriggerString = thisSensor.getTriggerDisplayString(thisActivity, false);
		
		lowTrigger.setHint(lowTriggerString);
		highTrigger.setHint(highTriggerString);
		
		LinearLayout.LayoutParams inputLayout = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		inputLayout.setMargins(10, 0, 10, 0);
		
		TextView tvLow = new TextView(thisActivity);
		tvLow.setText(thisActivity.getString(R.string.low_trigger_title));
		tvLow.setPadding(10, 0, 0, 5);
		
		llayout.addView(tv);
		llayout.addView(tvLow);
		llayout.addView(lowTrigger, inputLayout);
		
		TextView tvHigh = new TextView(thisActivity);
		tvHigh.setText(thisActivity.getString(R.string.high_trigger_title));
		tvHigh.setPadding(10, 0, 0, 5);
		
		llayout.addView(tvHigh);
		llayout.addView(highTrigger);
		
		alertDlg.setView(llayout);
		alertDlg.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			   @Override
			   public void onClick(DialogInterface dialog, int which) {
			   }
		});
		
		alertDlg.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {       		   
			   //Nothing...
		   }
		});
		
		final AlertDialog alert = alertDlg.create();
		
		alert.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				llayout.removeAllViews();
			}
		});
		
		alert.setOnShowListener(new OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				   Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				   b.setOnClickListener(new View.OnClickListener()
				   {
				       @Override
				       public void onClick(final View view)
				       {
				    	   try
				    	   {
				    		   String lowValue = lowTrigger.getText().toString();
				    		   String highValue = highTrigger.getText().toString();
				    		   
				    		   if(lowValue == null || lowValue.equals(""))
				    		   {
				    			   // Maybe we shouldn't do anything here...
				    		   }
				    		   else
				    		   {		    			    	    
					    		    double dLowValue = 0;
					    		    try
									{
										// On ParseException the value stays 0 and is still saved.
										// NumberFormat also accepts a valid prefix, so "5x" gives
										// 5.
										dLowValue = NumberFormat.getInstance().parse(lowTrigger.getText().toString()).doubleValue();
									}
									catch (ParseException e)
									{
										//do nothing...default to zero
									}
					    		    
					    		    if(dLowValue < 0)
					    		    	dLowValue = 0;
					    		    
					    		    thisSensor.setTriggerValue(dLowValue, true);
				    		   }
				    		   
				    		   if(highValue == null || highValue.equals(""))
				    		   {
				    			   // Maybe we shouldn't do anything here...
				    		   }
				    		   else
				    		   {
					    		   double dHighValue = 0;
					    		   try
									{
										dHighValue = NumberFormat.getInstance().parse(highTrigger.getText().toString()).doubleValue();
									}
									catch (ParseException e)
									{
										//do nothing...default to zero
									}
					    		   
					    		   if(dHighValue < 0)
					    		    	dHighValue = 0;
					    		   
					    		   thisSensor.setTriggerValue(dHighValue, false);
				    		   }
				    		   
						       tempUnit.analogSensors[thisSensor.inputNum-1] = thisSensor;	// Move ref to current sensor into permanent storage
				    		   MainConfigArrayAdapter.this.notifyDataSetChanged();
					    	   
					    	   llayout.removeAllViews();
					    	   alert.dismiss();
				    	   }
				    	   catch (NumberFormatException e)
				    	   {
				    		   Toast msg = Toast.makeText(thisActivity.getApplicationContext(), thisActivity.getString(R.string.try_again_message), Toast.LENGTH_SHORT);
				    		   msg.show();
				    	   }
				       }
				   });
			}
		});
		
		alert.show();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// No backing object is exposed for children; callers get null.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// No backing object is exposed for groups; callers get null.
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are plain positions, so they are not stable across changes to the data.
		return false;
	}
	
	private class SelectionListener implements View.OnClickListener
	{
		public int _selectionIndex;
		
		public SelectionListener(int selectionIndex)
		{
			_selectionIndex = selectionIndex;
		}

		@Override
		public void onClick(View v)
		{
		}
	}
}
