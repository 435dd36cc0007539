/*
 * Shows a serial unit's active analog and digital inputs as groups in an expandable settings list
 * and lets the user rename them and edit analog trigger values. createSensorArrays copies every
 * input whose type is not NONE into two lists; analog inputs form the first groups and digital
 * inputs follow, so group index g means analog entry g, or digital entry g minus the analog count.
 * An analog group has a name row, plus low and high trigger rows when the sensor uses triggers and
 * the unit is not a pivot point type; a digital group has only the name row. Dialog edits are
 * written to the entries in these lists, and notifyUnitChanged rebuilds the lists from the current
 * unit, replacing those entries.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.Sensor;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class SerialMainConfigArrayAdapter extends MainConfigArrayAdapter {

	/**
	 * Copies of the active analog inputs in input order; their positions are groups 0 to size
	 * minus 1.
	 */
	public ArrayList<AnalogSensor> analogSensors;
	/**
	 * Copies of the active digital inputs; their groups come after all analog groups.
	 */
	public ArrayList<DigitalSensor> digitalSensors;
	
    public SerialMainConfigArrayAdapter(Activity context) 
    {
    	super(context);
    	
    	// The lists are built during construction, so thisUnit must already be set by the
    	// superclass constructor.
    	createSensorArrays();
    }
    
    public void createSensorArrays()
	{
    	analogSensors = new ArrayList<AnalogSensor>();
    	digitalSensors = new ArrayList<DigitalSensor>();
    	
    	// Only the first numAnalogInputs slots are read, and NONE entries are skipped, so list
    	// position and input number can differ. Example: if input 1 is NONE and input 2 is set,
    	// analogSensors[0] is input 2.
    	for(int i = 0; i < thisUnit.numAnalogInputs; i++)
    	{
    		AnalogSensor sensor = thisUnit.analogSensors[i];
    		if(sensor.type != RenraRenApplication.analogSensorType.ANALOG_NONE)
    		{
    			// The list holds copies, so the alias and trigger dialogs change these objects.
    			AnalogSensor aSensor = (AnalogSensor) sensor.copy();
    			analogSensors.add(aSensor);
    		}
    	}
    	
    	for(int i = 0; i < thisUnit.numDigitalInputs; i++)
    	{
    		DigitalSensor sensor = thisUnit.digitalSensors[i];
    		
    		if(sensor.type != RenraRenApplication.digitalSensorType.DIGITAL_NONE)
    		{
    			DigitalSensor dSensor = (DigitalSensor) sensor.copy();
    			digitalSensors.add(dSensor);
    		}
    	}
	}
	
    @Override
	public Object getChild(int groupPosition, final int childPosition) {
		// Picks the sensor from the group position alone; childPosition is not used, so every row
		// of a group yields the same sensor.
		if(groupPosition < analogSensors.size())
		{
			return (Object)analogSensors.get(groupPosition);
		}
		else
		{
			return (Object)digitalSensors.get(groupPosition - analogSensors.size());
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = thisActivity.getLayoutInflater();
		View aView;
		// A new row is inflated on every call instead of reusing convertView, so a row that gets
		// no click listener below has none left over from an earlier row.
		aView = inflater.inflate(R.layout.list_item_two_labels, parent, false);
		
		TextView primaryLabel = (TextView) aView.findViewById(R.id.text_label);
		TextView secondaryLabelRight = (TextView) aView.findViewById(R.id.detail_text_label);
		
		if(groupPosition < analogSensors.size())
		{
			final AnalogSensor thisSensor = analogSensors.get(groupPosition);
			
			if(childPosition == 0)
			{
				String alias = thisActivity.getString(R.string.name_title);
				String sensorName = thisSensor.alias;
				
				primaryLabel.setText(alias);
				secondaryLabelRight.setText(sensorName);
				
				// A name is editable only when the unit allows config, supports input names, and
				// is not the weather trac type.
				if(thisUnit.allowsConfig())
				{
					if(thisUnit.hasInputNames)
					{
						if(thisUnit.unitType != RenraRenApplication.unitTypeNumber.WEATHER_TRAC_UNIT_TYPE)
						{
							aView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									showAliasDialog(thisSensor);
								}
							});
						}
					}	
				}
			}
			else if(childPosition == 1)
			{
				String lowStr = thisActivity.getString(R.string.low_trigger_title);
				String lowVal = thisSensor.getTriggerDisplayString(thisActivity, true);
				
				primaryLabel.setText(lowStr);
				secondaryLabelRight.setText(lowVal);
				
				if(thisUnit.allowsConfig())
				{
					// Trigger rows are editable on every unit type except weather trac, where only
					// input 1 is; both trigger rows open the same dialog, which edits both values.
					if(	thisUnit.unitType != RenraRenApplication.unitTypeNumber.WEATHER_TRAC_UNIT_TYPE 
					   || thisSensor.inputNum == 1) 
					{
						aView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								showTriggerValuesDialog(thisSensor);
							}
						});
					}
				}
				
			}
			else if(childPosition == 2)
			{
				String highStr = thisActivity.getString(R.string.high_trigger_title);
				String highVal = thisSensor.getTriggerDisplayString(thisActivity, false);
				
				primaryLabel.setText(highStr);
				secondaryLabelRight.setText(highVal);
				
				if(thisUnit.allowsConfig())
				{
					if(	thisUnit.unitType != RenraRenApplication.unitTypeNumber.WEATHER_TRAC_UNIT_TYPE 
					   || thisSensor.inputNum == 1) 
					{
						aView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								showTriggerValuesDialog(thisSensor);
							}
						});
					}
				}
				
			}
		}
		else if(groupPosition < (analogSensors.size() + digitalSensors.size()))
		{
			DigitalSensor aSensor = digitalSensors.get(groupPosition - analogSensors.size());
			
			if(childPosition == 0)
			{
				String alias = thisActivity.getString(R.string.name_title);
				String aliasVal = aSensor.alias;
				final DigitalSensor sensor = aSensor;
				
				primaryLabel.setText(alias);
				secondaryLabelRight.setText(aliasVal);
				
				if(thisUnit.allowsConfig())
				{
					if(thisUnit.hasInputNames)
					{
						// On weather trac units only digital inputs 1 and 2 can be renamed; other
						// unit types allow any digital input.
						if(thisUnit.unitType != RenraRenApplication.unitTypeNumber.WEATHER_TRAC_UNIT_TYPE 
							|| sensor.inputNum == 1 || sensor.inputNum == 2)
						{
							aView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									showAliasDialog(sensor);
								}
							});
						}
					}	
				}
			}
		}
		
		return aView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Positions beyond both lists get zero rows. Example: an analog sensor that uses triggers
		// gives 1 + 2 = 3 rows on most units but 1 row on a pivot point unit, and a digital sensor
		// gives 1.
		int count = 0;
		
		if(groupPosition < analogSensors.size())
		{
			AnalogSensor sensor = analogSensors.get(groupPosition);
			
			count = 1;
			
			if(thisUnit.unitType != RenraRenApplication.unitTypeNumber.PIVOT_POINT_UNIT_TYPE)
			{
				if(sensor.usesTriggers())
				{
					count = count + 2;
				}
			}		
		}
		else if(groupPosition < (analogSensors.size() + digitalSensors.size()))
		{
			count = 1;

		}
		return count;
	}

	@Override
	public Object getGroup(int arg0) {
		// Group objects are not used; headers are built from the group index.
		return null;
	}

	@Override
	public int getGroupCount() {
		return analogSensors.size() + digitalSensors.size();
	}

	@Override
	public long getGroupId(int arg0) {
		return arg0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
			
		ImageButton imageButton;
		TextView labelView;
		
		// A new header is inflated only when there is no recycled view; the tablet layout has its
		// extra buttons hidden and its margins set once, and a recycled view only has its label
		// and button looked up again.
		if(convertView == null)
		{
			LayoutInflater inflater = thisActivity.getLayoutInflater();
			if(thisActivity.getResources().getBoolean(R.bool.isTablet))
			{
				convertView = inflater.inflate(R.layout.list_item_group_underlined_2_view_button, parent, false);
				((ImageButton)convertView.findViewById(R.id.left_image_button)).setVisibility(View.GONE);
				((ImageButton)convertView.findViewById(R.id.center_image_button)).setVisibility(View.GONE);
				
				// Converts 8 dp to pixels with the display density, for example 16 px at density
				// 2.0, and applies it to the button's right side, the label's left side and both
				// sides of the divider.
				int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, thisActivity.getResources().getDisplayMetrics());
				imageButton = (ImageButton)convertView.findViewById(R.id.image_button);
				ViewGroup.MarginLayoutParams imageButtonMarginLayoutParams = (ViewGroup.MarginLayoutParams)imageButton.getLayoutParams();
				imageButtonMarginLayoutParams.rightMargin = padding;
				
				labelView = (TextView)convertView.findViewById(R.id.text_label);
				ViewGroup.MarginLayoutParams labelViewMarginLayoutParams = (ViewGroup.MarginLayoutParams)labelView.getLayoutParams();
				labelViewMarginLayoutParams.leftMargin = padding;

				View divider = convertView.findViewById(R.id.baseline_bar_view);
				ViewGroup.MarginLayoutParams divideViewMarginLayoutParams = (ViewGroup.MarginLayoutParams)divider.getLayoutParams();
				divideViewMarginLayoutParams.setMargins(padding, 0, padding, 0);
			}
			else
			{
				convertView = inflater.inflate(R.layout.list_item_group_view_button, parent, false);
				labelView = (TextView) convertView.findViewById(R.id.text_label);
				imageButton = (ImageButton) convertView.findViewById(R.id.image_button);
			}
		}
		else
		{
			labelView = (TextView) convertView.findViewById(R.id.text_label);
			imageButton = (ImageButton) convertView.findViewById(R.id.image_button);
		}

		
		if(groupPosition < analogSensors.size())
		{
			AnalogSensor sensor = analogSensors.get(groupPosition);
			
			String str = "";
			String typeStr = "";
			String num = Integer.toString(sensor.inputNum);
			String aliasStr = sensor.getDisplayString(thisActivity);
			
			typeStr = thisActivity.getString(R.string.analog_title);
			
			// For analog input 3 the header reads the analog title, then " 3 - ", then the
			// sensor's display string.
			str = typeStr + " " + num + " - " + aliasStr;
			
			labelView.setText(str);
		}
		else if(groupPosition < analogSensors.size() + digitalSensors.size())
		{
			DigitalSensor sensor = digitalSensors.get(groupPosition - analogSensors.size());
			
			String str = "";
			String typeStr = "";
			String num = Integer.toString(sensor.inputNum);
			String aliasStr = sensor.getDisplayString(thisActivity);
			
			typeStr = thisActivity.getString(R.string.digital_title);
			
			str = typeStr + " " + num + " - " + aliasStr;
			
			labelView.setText(str);
		}
		
		// The header button is hidden for every group in both layouts.
		imageButton.setVisibility(View.GONE);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return false;
	}

	@Override
	public void notifyUnitChanged()
	{
		RenraRenApplication appl = (RenraRenApplication) thisActivity.getApplication();
		// Reloads the current unit and rebuilds both lists before notifying, so group counts and
		// indexes match the new unit.
		thisUnit = appl.getCurrentUnit();
		
		createSensorArrays();
		super.notifyDataSetChanged();
	}

	/**
	 * Opens a one-field dialog for renaming a sensor, with the current name as the hint. OK stores
	 * non-empty text as the alias, and the list is refreshed either way.
	 */
	public void showAliasDialog(final Sensor sensor)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		
		View aView = thisActivity.getLayoutInflater().inflate(R.layout.dialog_one_text_input, null);
		
		builder.setTitle(thisActivity.getString(R.string.edit_sensor_name_title));
		
		TextView pressureLabel = (TextView) aView.findViewById(R.id.pressureLabel);
		TextView textView10 = (TextView) aView.findViewById(R.id.textView10);
		final EditText editText1 = (EditText) aView.findViewById(R.id.editText1);
		TextView beginEndLabel = (TextView) aView.findViewById(R.id.textVie12);
		
		pressureLabel.setText(thisActivity.getString(R.string.edit_sensor_name_message, sensor.alias));
		textView10.setText(thisActivity.getString(R.string.name_title));
		editText1.setHint(sensor.alias);
		beginEndLabel.setText("");
		
		//plain visible text without suggestions
		int inTyp = 0x00000000;
		inTyp |= InputType.TYPE_CLASS_TEXT;
		inTyp |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		inTyp |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		
		editText1.setInputType(inTyp);

		builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String str = editText1.getText().toString();
				if(str != null)
				{
					// Empty input keeps the existing alias.
					if(!str.equals(""))
					{
						sensor.alias = str;
					}
				}
					
				notifyDataSetChanged();
			}
		});
		
		// Cancel does nothing extra; the dialog closes by itself.
		builder.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
			}
		});
		
		builder.setView(aView);
		
		AlertDialog a = builder.create();
		
		a.show();
	}
	
	@Override
	public void showTriggerValuesDialog(final AnalogSensor sensor)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		
		View aView = thisActivity.getLayoutInflater().inflate(R.layout.dialog_two_text_inputs, null);
		
		builder.setTitle(thisActivity.getString(R.string.edit_triggers_title));
		
		TextView pressureLabel = (TextView) aView.findViewById(R.id.pressureLabel);
		TextView textView10 = (TextView) aView.findViewById(R.id.textView10);
		final EditText editText1 = (EditText) aView.findViewById(R.id.editText1);
		TextView endgunLabel = (TextView) aView.findViewById(R.id.endgunLabel);
		final EditText editText2 = (EditText) aView.findViewById(R.id.editText2);
		TextView beginEndLabel = (TextView) aView.findViewById(R.id.textVie12);
		
		// Both fields use a numeric keyboard that allows a sign and a decimal point.
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		pressureLabel.setText(thisActivity.getString(R.string.edit_triggers_message, sensor.alias));
		textView10.setText(thisActivity.getString(R.string.low_trigger_title));
		editText1.setHint(sensor.getTriggerDisplayString(thisActivity, true));
		endgunLabel.setText(thisActivity.getString(R.string.high_trigger_title));
		editText2.setHint(sensor.getTriggerDisplayString(thisActivity, false));
		beginEndLabel.setText("");
		
		
		
		// Registering the positive button here makes the dialog create it, so getButton in onShow
		// can find it; its empty handler is replaced there.
		builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		
		builder.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
			}
		});
		
		builder.setView(aView);
		
		AlertDialog dialog = builder.create();
		
		//replace the positive button's handler so the dialog stays open on invalid input
		dialog.setOnShowListener(new DialogInterface.OnShowListener() 
		{

		    @Override
		    public void onShow(final DialogInterface dialoginter) 
		    {

		        // The button exists only once the dialog is shown. A view click listener on it
		        // skips the dialog's automatic dismissal, which is why dismiss is called
		        // explicitly after saving.
		        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		        b.setOnClickListener(new View.OnClickListener() 
		        {

		            @Override
		            public void onClick(View view) 
		            {
		            	try
		            	{					            	
			            	String valA = editText1.getText().toString();
			            	String valB = editText2.getText().toString();
			            	
			            	
			            	if(valA != null)
			            	{
			            		// A blank field leaves that trigger unchanged, so either value can
			            		// be updated on its own.
			            		if(!valA.equals(""))
			            		{
			            			double lowVal = 0;
			            			
			            			try {
										Number number;
										// Parsing uses the default locale's number format, with a
										// typed '.' read as its decimal separator. Text that does
										// not parse becomes 0, and a negative value is raised to 0.
										// For example, "-5" stores 0.
										number = NumberFormat.getInstance().parse(editText1.getText().toString().replace('.', DecimalFormatSymbols.getInstance().getDecimalSeparator()));
										lowVal = number.doubleValue();
									} catch (ParseException e) {
										lowVal = 0;
									}
			            			
			            			if(lowVal < 0)
			            			{
			            				lowVal = 0;
			            			}

									sensor.setTriggerValue(lowVal, true);
			            		}
			            	}
			            	
			            	if(valB != null)
			            	{
			            		if(!valB.equals(""))
			            		{
			            			double highVal = 0;
			            			try {
										Number number;
										// Parsed the same way as the low value. Example: with a
										// comma as the locale's decimal separator, "12.5" becomes
										// "12,5" and parses to 12.5.
										number = NumberFormat.getInstance().parse(editText2.getText().toString().replace('.', DecimalFormatSymbols.getInstance().getDecimalSeparator()));
										highVal = number.doubleValue();
									} catch (ParseException e) {
										highVal = 0;
									}
			            			
			            			if(highVal < 0)
			            			{
			            				highVal = 0;
			            			}

			            			// The flag selects the high trigger here (false) and the low
			            			// trigger above (true), the same convention
			            			// getTriggerDisplayString uses for the hints.
			            			sensor.setTriggerValue(highVal, false);
			            		}
			            	}
			            	
			    			// The list is refreshed before the dialog closes, so the trigger rows
			    			// show the stored values.
			    			notifyDataSetChanged();
			    			
				    		dialog.dismiss();
		            	}
		            	catch(NumberFormatException nfe)
		            	{
		            		// On NumberFormatException a short toast asks the user to try again,
		            		// and the dialog stays open with its input intact.
		            		Toast.makeText(thisActivity.getApplicationContext(), 
								thisActivity.getString(R.string.try_again_message), 
								Toast.LENGTH_SHORT).show();
		            	}
		            }
		        });
		    }
		});
		
		dialog.show();
	}

	@Override
	public void setSectionNumbers()
	{

	}
}
