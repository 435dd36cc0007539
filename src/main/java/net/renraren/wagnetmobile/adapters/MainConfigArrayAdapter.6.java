package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.TextView;
import androidx.preference.PreferenceManager;

import io.embrace.android.embracesdk.ViewSwazzledHooks;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotPoint;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Expandable list of the configuration settings of a unit.
 */
public class MainConfigArrayAdapter extends BaseExpandableListAdapter
{
	
	/**
	 * Static Activity used for every dialog, string, inflater and preference lookup here. It must
	 * be set before any row is clicked.
	 */
	public static Activity thisActivity;
	
	/**
	 * The unit being edited. Most OK handlers read it only when OK is pressed, not when the dialog
	 * opens.
	 */
	public Unit tempUnit;

	
	/**
	 * Click handler that builds and shows an edit dialog for the setting selected by
	 * _configNumber. Each case sets the title, prompt, label and hint, and installs an OK handler
	 * that writes to the unit.
	 */
	private class InputTextListener implements View.OnClickListener
	{
		/**
		 * Selects the case in the switch below. Numbers 17 and 18, and 19 and 20, each share one
		 * case that picks relay1 or relay2.
		 */
		public int _configNumber;
		
		@Override
		public void onClick(View v)
		{
			// Runs the Embrace click hook before any dialog work.
			ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
			
			AlertDialog.Builder builder;
			LayoutInflater inflater;
			View view;
			// Declared final so the anonymous OK handlers can capture them. Each case assigns each
			// of them at most once before building its dialog.
			final EditText input, input2;
			final TextView prompt, label, messView;
			TextView secondLabel;
			// Used only for the voltage hints, with three decimals. For example, 0.5 shows as
			// "0.500".
			DecimalFormat df = new DecimalFormat("#,##0.000");
			
			// Snapshot of the unit, used only to build the dialog. Most OK handlers read tempUnit
			// again when OK is pressed, so if tempUnit is reassigned while a dialog is open, the
			// edit lands on the new unit. Cases 8, 12, 17–20 and 25–27 capture the object at open
			// time instead.
			final Unit theUnit1 = tempUnit;
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(thisActivity);
			// When the preference is unset, English units are assumed. Only the labels and prompt
			// units depend on this flag; values go to the setters as entered.
			final boolean metric = prefs.getBoolean("usesMetricUnits", false);


			switch(_configNumber)
			{
			case 1: //Set name
				
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.name_title));

				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				prompt.setText(thisActivity.getString(R.string.enter_name_message));
				label.setText(thisActivity.getString(R.string.name_title));
				input.setHint(theUnit1.alias);
				messView.setText("");
				
			
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);	//disable auto-complete
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						// Empty input leaves the current value unchanged. The hint shows that
						// value, so pressing OK on an empty field is a no-op apart from the list
						// refresh.
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
							tempUnit.alias = input.getText().toString();
						}
	
						// Called on every OK, even when nothing changed, so the list redraws from
						// the edited unit.
						notifyDataSetChanged();
					}
				});
						
				break;
				
				
			case 2: // Set Pivot Length
			
				// This row must only be offered for PivotController units, because the cast throws
				// ClassCastException for any other type. The same holds for the casts in cases 3,
				// 4, 5, 9, 21, 22 and 28, and for the TrackerSP, CommanderVP and PrecisionLink
				// casts.
				PivotController sys = (PivotController)theUnit1;
				
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toTitle(thisActivity);
				String units2 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();
				DecimalFormat df2 = new DecimalFormat("#,##0.00");
												
				if (metric) {
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toTitle(thisActivity);
					units2 = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();
				}
				
				
				if (sys.lateral == RenraRenApplication.lateralType.CIRCLE) {
					
					builder.setTitle(thisActivity.getString(R.string.pivot_length_title));
					
									
					prompt = (TextView) view.findViewById(R.id.pressureLabel);
					label = (TextView) view.findViewById(R.id.textView10);
					prompt.setText(thisActivity.getString(R.string.enter_pivot_length_message, units));
					label.setText(thisActivity.getString(R.string.pivot_length_title) + " (" + units2 + ")");
					// Two decimals with grouping. For example, 1320.5 shows as "1,320.50".
					input.setHint((df2.format(sys.getPivotLength())));
					messView.setText("");
					
				}
				else {
					
					builder.setTitle(thisActivity.getString(R.string.field_length_title));
					
					prompt = (TextView) view.findViewById(R.id.pressureLabel);
					label = (TextView) view.findViewById(R.id.textView10);
					prompt.setText(thisActivity.getString(R.string.enter_field_length_message, units));
					label.setText(thisActivity.getString(R.string.pivot_length_title) + " (" + units2 + ")");
					// Non-circle units are hinted with getTravelDistance(false), but the OK
					// handler writes setLinearLength.
					input.setHint(df2.format(sys.getTravelDistance(false)));
					messView.setText("");
					
				}
				

			
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
								double passedLength = 0;;
								
								try {
									// NumberFormat.getInstance() parses with the device's default
									// locale and stops at the first character it cannot use. So
									// "12abc" gives 12, and "1,5" gives 15 in a US locale but 1.5
									// in a German one. If nothing parses, the ParseException is
									// swallowed and passedLength stays 0, so 0 is what gets
									// stored.
									passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
								}
								catch (ParseException e) {
								}
								
								// The lateral type is checked again on tempUnit at OK time, so the
								// value goes to setPivotLength or setLinearLength according to the
								// unit being saved, not the one shown.
								PivotController sys = (PivotController)tempUnit;
								
								if (sys.lateral == RenraRenApplication.lateralType.CIRCLE) {
									sys.setPivotLength(passedLength);
								}
								else {
									sys.setLinearLength(passedLength);
								}
							}
							
							notifyDataSetChanged();
						}
					});
								
				
				break;
			case 3: // Set Endgun length
				

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.endgun_length_title));
		  
				PivotController sysEndgun = (PivotController)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				String units3 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toTitle(thisActivity);
				String units4 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();
				DecimalFormat df3 = new DecimalFormat("#,##0.00");
				
				if (metric) {
					units3 = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toTitle(thisActivity);
					units4 = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();
				}
				
				
				prompt.setText(thisActivity.getString(R.string.enter_endgun_length_message, units3));
				label.setText(thisActivity.getString(R.string.endgun_length_title) + " (" + units4 + ")");
				input.setHint(df3.format(sysEndgun.getEndgunLength()));
				messView.setText("");
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
								double passedLength = 0;;
								
								try {
									passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
								}
								catch (ParseException e) {
								}
								
								PivotController sysEndgun = (PivotController)tempUnit;
								// Stored as parsed, with no clamping here. Unparseable input
								// stores 0.
								sysEndgun.setEndgunLength(passedLength);
							}
							
							notifyDataSetChanged();
						}
					});
						
				break;
			case 4: // Set Pivot min and max angles

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_two_text_inputs, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.graphical_limits_title));
				
				PivotController sysLimits = (PivotController)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				
				secondLabel = (TextView) view.findViewById(R.id.endgunLabel);
				input2 = (EditText) view.findViewById(R.id.editText2);
				messView = (TextView) view.findViewById(R.id.textVie12);
								
				
				prompt.setText(thisActivity.getString(R.string.graphical_limits_prompt));
				label.setText(thisActivity.getString(R.string.min_angle_title));
				input.setHint(String.valueOf(sysLimits.min_angle) + "\u00b0");
				secondLabel.setText(thisActivity.getString(R.string.max_angle_title));
				input2.setHint(String.valueOf(sysLimits.max_angle) + "\u00b0");
				messView.setText("");
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						double passedLength;
	
						PivotController sysLimits = (PivotController)tempUnit;
	
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
							passedLength = 0;
							
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							// Each angle is saved independently, and an empty field leaves it
							// unchanged. Nothing here keeps min_angle below max_angle.
							sysLimits.min_angle = passedLength;
						}
						
						if ((input2.getText().toString() != null) && (!input2.getText().toString().equals(""))) {
							passedLength = 0;;
							
							try {
								passedLength = NumberFormat.getInstance().parse(input2.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							sysLimits.max_angle = passedLength;
						}
	
						notifyDataSetChanged();
					}
				});	
				
				break;
			case 5: // Set full run time

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_two_text_inputs, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.full_run_time_title));
				
				PivotController sysRunTime = (PivotController)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				
				secondLabel = (TextView) view.findViewById(R.id.endgunLabel);
				input2 = (EditText) view.findViewById(R.id.editText2);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				if (sysRunTime.lateral == RenraRenApplication.lateralType.CIRCLE) {
					prompt.setText(thisActivity.getString(R.string.full_run_time_circle_prompt));
				}
				else {
					prompt.setText(thisActivity.getString(R.string.full_run_time_lateral_prompt));
				}
								
				label.setText(thisActivity.getString(R.string.hours_title));
				input.setHint(String.valueOf(sysRunTime.fullHr));
				secondLabel.setText(thisActivity.getString(R.string.minutes_title));
				input2.setHint(String.valueOf(sysRunTime.fullMin));
				messView.setText("");
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						double passedLength;
	
						PivotController sysRunTime2 = (PivotController)tempUnit;
	
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
							passedLength = 0;
							
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							// Hours and minutes are truncated to int, and neither is
							// range-limited. For example, "2.9" hours is stored as 2, and 75
							// minutes is kept as 75.
							sysRunTime2.fullHr = (int)passedLength;
						}
						
						if ((input2.getText().toString() != null) && (!input2.getText().toString().equals(""))) {
							passedLength = 0;;
							
							try {
								passedLength = NumberFormat.getInstance().parse(input2.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							sysRunTime2.fullMin = (int)passedLength;
						}
	
						notifyDataSetChanged();
					}
				});
							
				break;
			case 6: // Set voltage at 0 psi

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);

				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.edit_voltage_title));
				
				final PivotPoint sysB = new PivotPoint();
				PivotPoint voltage = null;
				
				// The placeholder only supplies the hint when the unit is not a PivotPoint. The OK
				// handler still casts tempUnit to PivotPoint, so saving requires tempUnit to be
				// one.
				if (theUnit1.isPivotPoint()) {
					voltage = (PivotPoint)theUnit1;
				}
				else {
					voltage = sysB;		//placeholder for units that are not a PivotPoint
				}
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				// The limits shown to the user here must match the clamp in the OK handler, which
				// keeps zpsi within 0.4–0.8. For example, 0.2 is stored as 0.4, 1.0 as 0.8, and
				// unparseable input (0) as 0.4.
				prompt.setText(thisActivity.getString(R.string.edit_voltage_message, "0.4", "0.8"));
				label.setText(thisActivity.getString(R.string.voltage_at_0_title));
				input.setHint(String.valueOf(df.format(voltage.zpsi)));
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
							double passedLength = 0;;
							
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							((PivotPoint)(tempUnit)).zpsi = Math.min(0.8, Math.max(0.4, passedLength));
						}
						notifyDataSetChanged();
					}
				});
									
				break;
			case 7: // Set voltage at 100 psi

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);

				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.edit_voltage_title));
				
				final PivotPoint sysC = new PivotPoint();
				PivotPoint voltage1 = null;
				
				if (theUnit1.isPivotPoint()) {
					voltage1 = (PivotPoint)theUnit1;
				}
				else {
					voltage1 = sysC;		//placeholder for units that are not a PivotPoint
				}
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				// The prompt range must match the clamp in the OK handler, which keeps hunpsi
				// within 0–5.5. For example, 6 is stored as 5.5 and -1 as 0.
				prompt.setText(thisActivity.getString(R.string.edit_voltage_message, "0", "5.5"));
				label.setText(thisActivity.getString(R.string.voltage_at_100_psi));
				input.setHint(String.valueOf(df.format(voltage1.hunpsi)));
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
	
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							((PivotPoint)(tempUnit)).hunpsi = Math.min(5.5, Math.max(0.0, passedLength));
						}
						
						notifyDataSetChanged();
					}
				});
										
				break;
			case 8: // Set voltage at 0 psi

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);

				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.edit_voltage_title));
				
				final FieldCommander sysD = new FieldCommander();
				FieldCommander voltage2D = null;

				if (theUnit1.isFieldCommander()) {
					voltage2D = (FieldCommander)theUnit1;
				}
				else {
					voltage2D = sysD;
				}
				
				final FieldCommander fieldCommander= voltage2D;
	      
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				// Same 0.4–0.8 range as case 6, this time clamped on a FieldCommander. As in case
				// 6, the new FieldCommander only supplies the hint when the unit is another type.
				prompt.setText(thisActivity.getString(R.string.edit_voltage_message, "0.4", "0.8"));
				label.setText(thisActivity.getString(R.string.voltage_at_0_title));
				input.setHint(String.valueOf(df.format(fieldCommander.zpsi)));
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
	
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							((FieldCommander)(tempUnit)).zpsi = Math.min(0.8, Math.max(0.4, passedLength));
						}
	
						notifyDataSetChanged();
					}
				});
										
				break;
			case 9: // Set flow rate

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.flow_rate_title));
				
				final EditText input_ExtFR;
				final TextView label_ExtFR;
				final TextView messView_ExtFR;
				
				PivotController sysWExtRte = (PivotController)theUnit1;
								
				label_ExtFR = (TextView) view.findViewById(R.id.textView10);
				input_ExtFR = (EditText) view.findViewById(R.id.editText1);
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				messView_ExtFR = (TextView) view.findViewById(R.id.textVie12);
			
				units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toTitle(thisActivity);
				units2 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();
												
				if (metric) {
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toTitle(thisActivity);
					units2 = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim();
				}
										
				prompt.setText(thisActivity.getString(R.string.enter_flow_rate_message, units));
				label_ExtFR.setText(thisActivity.getString(R.string.flow_rate_title) + " (" + units2 + ")");
				input_ExtFR.setHint(String.valueOf(sysWExtRte.getFlowRate()));
				messView_ExtFR.setText("");
								
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input_ExtFR.getText().toString() != null) && (!input_ExtFR.getText().toString().equals(""))) {
							
							double wExtRate = 0;;
							try {
								wExtRate = NumberFormat.getInstance().parse(input_ExtFR.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
												
							PivotController sysExtFr = (PivotController)tempUnit;
							// Truncated to int before storing. For example, 12.7 is stored as 12.
							sysExtFr.setFlowRate((int)wExtRate);
														
						}
						
						notifyDataSetChanged();
					}
				});
						
				break;
			case 10: // Set GPS coordinates

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_two_text_inputs, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.gps_coords_title));
	  
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				
				secondLabel = (TextView) view.findViewById(R.id.endgunLabel);
				input2 = (EditText) view.findViewById(R.id.editText2);
				messView = (TextView) view.findViewById(R.id.textVie12);
								
				
				prompt.setText(thisActivity.getString(R.string.edit_coordinates_message));
				label.setText(thisActivity.getString(R.string.latitude));
				input.setHint(String.valueOf(theUnit1.latitude) + "\u00b0");
				secondLabel.setText(thisActivity.getString(R.string.longitude));
				input2.setHint(String.valueOf(theUnit1.longitude) + "\u00b0");
				messView.setText("");
				
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							// Latitude and longitude are stored as parsed, with no range limiting,
							// and each field is saved independently.
							tempUnit.latitude = passedLength;
						}
						
						if ((input2.getText().toString() != null) && (!input2.getText().toString().equals(""))) {
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input2.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							tempUnit.longitude = passedLength;
						}
	
						notifyDataSetChanged();
					}
				});	
				
				break;
			case 11: // Set relay names

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_two_text_inputs, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.aux_out_labels_title));

				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				
				secondLabel = (TextView) view.findViewById(R.id.endgunLabel);
				input2 = (EditText) view.findViewById(R.id.editText2);
				messView = (TextView) view.findViewById(R.id.textVie12);
								

				prompt.setText(thisActivity.getString(R.string.aux_out_labels_message));
				label.setText(thisActivity.getString(R.string.aux_1_out_title));
				input.setHint(theUnit1.relay1.alias);
				secondLabel.setText(thisActivity.getString(R.string.aux_2_out_title));
				input2.setHint(theUnit1.relay2.alias);
				messView.setText("");
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
							// Relay aliases are looked up through tempUnit at OK time. Cases 17
							// and 18, by contrast, capture the relay when the dialog opens.
							tempUnit.relay1.alias = input.getText().toString();
						}
	
						if ((input2.getText().toString() != null) && (!input2.getText().toString().equals(""))) {
							tempUnit.relay2.alias = input2.getText().toString();
						}
						
						notifyDataSetChanged();
					}
				});	
				
				break;
			case 12: // set Tracker Application Rates

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_two_text_inputs, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.application_rates_title));

				// Captured when the dialog opens. The OK handler writes to this object rather than
				// to tempUnit.
				final TrackerSP thisTrackerSP = (TrackerSP)theUnit1;
				DecimalFormat df12 = new DecimalFormat("#,##0");
				DecimalFormat df22 = new DecimalFormat("#,##0.0");
				DecimalFormat df32 = new DecimalFormat("#,##0.00");
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				
				secondLabel = (TextView) view.findViewById(R.id.endgunLabel);
				input2 = (EditText) view.findViewById(R.id.editText2);
				messView = (TextView) view.findViewById(R.id.textVie12);
								

				units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toTitle(thisActivity);
				units2 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity).trim();
				
				if (metric) {
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toTitle(thisActivity);
					units2 = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity).trim();
					
					// Metric rates are hinted with no decimals at 100 or above and one decimal
					// below. For example, 152.4 shows as "152" and 25.4 as "25.4".
					double minRate = thisTrackerSP.getMinRate();
					double maxRate = thisTrackerSP.getMaxRate();
					
						if (minRate >= 100) {
							input.setHint(df12.format((minRate)));
						}
						else {
							input.setHint(df22.format((minRate)));
						}
						
			        	if (maxRate >= 100) {
							input2.setHint(df12.format((maxRate)));
						}
						else {
							input2.setHint(df22.format((maxRate)));
						}
					
				}
				else {
					
	        		// English rates always show two decimals. For example, 1 shows as "1.00".
	        		input.setHint(df32.format(thisTrackerSP.getMinRate()));
	        		input2.setHint(df32.format(thisTrackerSP.getMaxRate()));
				}
				

				prompt.setText( thisActivity.getString(R.string.enter_rates_message, units));
				label.setText(thisActivity.getString(R.string.min_app_rate_title) + " (" + units2 + ")");
				secondLabel.setText(thisActivity.getString(R.string.max_app_rate_title) + " (" + units2 + ")");
				messView.setText("");
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
        					double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							thisTrackerSP.setMinRate(passedLength);
						}
						
						if ((input2.getText().toString() != null) && (!input2.getText().toString().equals(""))) {
        					double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input2.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							thisTrackerSP.setMaxRate(passedLength);
						}
						
						notifyDataSetChanged();
					}
				});	
	
				break;
			case 13: // Set Tracker panel zero angle

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);

				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.panel_zero_angle_title));
	      
	      
				TrackerSP thisTracker = (TrackerSP)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				prompt.setText(thisActivity.getString(R.string.panel_zero_angle_instructions));
				label.setText(thisActivity.getString(R.string.panel_zero_angle_title));
				input.setHint(String.valueOf(thisTracker.panelZero) + "\u00b0");
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
	
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							// Clamped to 0–359 and then truncated to int. For example, 359.7
							// becomes 359, 12.9 becomes 12 and -4 becomes 0.
							double sysPZ = Math.min(Math.max(0, passedLength), 359);
													
							((TrackerSP)tempUnit).panelZero = (int)sysPZ;
							
						}
	
						notifyDataSetChanged();
					}
				});
										
				break;
			case 14: // Set autoreverse delay
				
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);

				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.auto_reverse_stop_delay_title));
	      
	      
				CommanderVP thisCommander = (CommanderVP)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				prompt.setText(thisActivity.getString(R.string.auto_restart_delay_prompt));
				label.setText(thisActivity.getString(R.string.auto_reverse_stop_delay_title));
				input.setHint(String.valueOf(thisCommander.autoRestartDelay));
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
	
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							// Clamped to 0–3000 and then truncated. For example, 5000 becomes
							// 3000, -5 becomes 0 and 12.8 becomes 12.
							double delay = Math.min(Math.max(0, passedLength), 3000);
													
							((CommanderVP)tempUnit).autoRestartDelay = (int)delay;
							
						}
	
						notifyDataSetChanged();
					}
				});
										
				break;
			case 15: // Set pressure delay
				
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);

				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.pressure_delay_title));
				
	      
				 // Reuses the variable declared under case 14. All cases share one switch scope,
				 // so declaring it again would not compile. The same holds for units, units2 and
				 // the other locals reused across cases.
				 thisCommander = (CommanderVP)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				prompt.setText(thisActivity.getString(R.string.auto_restart_delay_prompt));
				label.setText(thisActivity.getString(R.string.pressure_delay_title));
				input.setHint(String.valueOf(thisCommander.pressureDelay));
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
	
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}

							// Same 0–3000 clamp and truncation as the auto-restart delay.
							double delay = Math.min(Math.max(0, passedLength), 3000);
													
							((CommanderVP)tempUnit).pressureDelay = (int)delay;
							
						}
	
						notifyDataSetChanged();
					}
				});
										
				
				break;
			case 16: // Set pressure lower limit
					
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);

				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.pressure_lower_limit_title));
				
	      
				CommanderVP pressureCommander = (CommanderVP)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				String maxVal = "255";
				String maxVal2 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(thisActivity);
				
				
				// Only the prompt text is converted for metric users. The clamp in the OK handler
				// uses 255 whatever the unit setting. String.valueOf prints the converted double
				// without rounding.
				if (metric) {
					maxVal = String.valueOf(RenraRenApplication.convertValue(255.0,
	        				RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI,
	        				RenraRenApplication.metricUnitType.METRIC_UNIT_BAR));
					maxVal2 = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(thisActivity);
				}
				
				
				prompt.setText(thisActivity.getString(R.string.pressure_lower_limit_prompt, maxVal, maxVal2));
				label.setText(thisActivity.getString(R.string.pressure_lower_limit_title));
				input.setHint(String.valueOf(pressureCommander.getPressureLowerLimit()));
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
	
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							CommanderVP  sys = (CommanderVP)tempUnit;
							// The setter receives the unclamped, truncated value first, and the
							// field is clamped to 0–255 only afterwards. Anything the setter
							// derives from its argument therefore sees the raw value. For example,
							// 300.9 is passed as 300, and the field then becomes 255.
							sys.setPressureLowerLimit((int)passedLength);
							sys.pressureLowerLimit = Math.max(0, sys.pressureLowerLimit);
							sys.pressureLowerLimit = Math.min(sys.pressureLowerLimit, 255);
						}
						
						notifyDataSetChanged();
					}
				});
		
				break;
			case 17: // Set relay alias for aux output
			case 18:
						
				
				Relay relay13;
				
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);

				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.aux_1_alias_abbreviation));
				
				relay13 = theUnit1.relay1;
				
				// Case 17 falls through into this code. Both cases use relay1 and the aux 1 title
				// by default, and only 18 switches to relay2.
				if (_configNumber == 18) {
					relay13 = theUnit1.relay2;
					builder.setTitle(thisActivity.getString(R.string.aux_2_alias_abbreviation));
				}

			
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				prompt.setText(thisActivity.getString(R.string.relay_name_message));
				// The aux 1 label is the default. Case 18 replaces it just below.
				label.setText(thisActivity.getString(R.string.aux_1_alias_abbreviation));
				
				if (_configNumber == 18) {
					label.setText(thisActivity.getString(R.string.aux_2_alias_abbreviation));
				}
							
				input.setHint(relay13.alias);
				messView.setText("");

				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);	//disable auto-complete
				
				// The relay is captured when the dialog opens, so OK renames that relay object
				// even if tempUnit changes.
				final Relay aliasRelay = relay13;
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
							aliasRelay.alias = input.getText().toString();
						}
						
						notifyDataSetChanged();
					}
				});
								
				
				break;
			case 19: // Set aux rate
			case 20:

				Relay relay;
				
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.aux_1_rate_abbreviation));
				relay = theUnit1.relay1;
				
				if (_configNumber == 20) {
					relay = theUnit1.relay2;
					builder.setTitle(thisActivity.getString(R.string.aux_2_rate_abbreviation));
				}
				
				// The relay is captured at open time, but the unit's setRelayRateValue is reached
				// through tempUnit when OK is pressed.
				final Relay localRelay = relay;
				DecimalFormat df13 = new DecimalFormat("#,##0.0");
								
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH.toTitle(thisActivity);
				units2 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH.toString(thisActivity).trim();
				
				if (metric) {
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toTitle(thisActivity);
					units2 = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim();
				}
				
				// The hint has one decimal with grouping. For example, 1500 shows as "1,500.0".
				input.setHint(df13.format(theUnit1.getRelayRate(relay)));
				
				prompt.setText(thisActivity.getString(R.string.enter_aux_rate_message, units));
				label.setText(thisActivity.getString(R.string.aux_1_rate_abbreviation) + " (" + units2 + ")");
				
				if (_configNumber == 20) {
					label.setText(thisActivity.getString(R.string.aux_2_rate_abbreviation) + " (" + units2 + ")");
				}

				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
        					double passedLength = 0;
							
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							tempUnit.setRelayRateValue(localRelay, passedLength);
						}
						
						notifyDataSetChanged();
					}
				});
				
				break;
			case 21: // Set endgun flow rate
				
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.endgun_flow_rate_title));
	      
	      
				PivotController endgunSys = (PivotController)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toTitle(thisActivity);
				units2 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();
				
				if (metric) {
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toTitle(thisActivity);
					units2 = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim();
				}
				
				prompt.setText(thisActivity.getString(R.string.enter_endgun_flow_rate_message, units));
				label.setText(thisActivity.getString(R.string.endgun_flow_rate_title) + " (" + units2 + ")");
				input.setHint(String.valueOf(endgunSys.getEndgunFlowRate()));
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
	
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							((PivotController)(tempUnit)).setEndgunFlowRate(passedLength);
						}
						
						notifyDataSetChanged();
					}
				});
										
				
				break;
			case 22: // Set yearly allotment
				
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.yearly_allotment_title));
	      	      
				PivotController yearlySys = (PivotController)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON.toTitle(thisActivity);
				units2 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON.toString(thisActivity).trim();
				
				if (metric) {
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_LITER.toTitle(thisActivity);
					units2 = RenraRenApplication.metricUnitType.METRIC_UNIT_LITER.toString(thisActivity).trim();
				}
				
				prompt.setText(thisActivity.getString(R.string.enter_yearly_allotment_message, units));
				label.setText(thisActivity.getString(R.string.yearly_allotment_title) + " (" + units2 + ")");
				input.setHint(String.valueOf(yearlySys.getYearlyAllotment()));
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
							double passedLength = 0;
	
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							((PivotController)(tempUnit)).setYearlyAllotment((int)passedLength);
						}
						
						notifyDataSetChanged();
					}
				});	
				
				break;
			case 23: // Pick a date

				showDatePickerAlert();

				// Returning here is required, not just a shortcut. Case 23 never assigns builder
				// or view, so falling through to the shared code below would not compile under
				// Java's definite-assignment rules. It also means none of the Cancel, setView or
				// show steps run for this row.
				return;
			case 25: // Set Precision Relay 3 name
			
				final PrecisionLink relay3Precision = (PrecisionLink)theUnit1;
			
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.name_title));
	      
	      
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				
				prompt.setText(R.string.enter_relay_name_message);
				label.setText(thisActivity.getString(R.string.name_title));
				// Each of cases 25, 26 and 27 captures the PrecisionLink when the dialog opens and
				// renames relay3, relay4 or relay5 on that object.
				input.setHint(relay3Precision.relay3.alias);
				messView.setText("");

				
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);	//disable auto-complete
			
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
														
							relay3Precision.relay3.alias = input.getText().toString();
						}
						
						notifyDataSetChanged();
					}
				});					
								
				break;
			case 26: // Set Precision Relay 4 name
						
				final PrecisionLink relay4Precision = (PrecisionLink)theUnit1;
						
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.name_title));
	      	      
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				
				prompt.setText(R.string.enter_relay_name_message);
				label.setText(thisActivity.getString(R.string.name_title));
				input.setHint(relay4Precision.relay4.alias);
				messView.setText("");

				
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);	//disable auto-complete
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
														
							relay4Precision.relay4.alias = input.getText().toString();
						}
						
						notifyDataSetChanged();
					}
				});		
										
				
				break;
			case 27: // Set Precision Relay 5 name
						
				final PrecisionLink relay5Precision = (PrecisionLink)theUnit1;
						
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.name_title));
				
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				
				prompt.setText(R.string.enter_relay_name_message);
				label.setText(thisActivity.getString(R.string.name_title));
				input.setHint(relay5Precision.relay5.alias);
				messView.setText("");

				
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);	//disable auto-complete
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
														
							relay5Precision.relay5.alias = input.getText().toString();
						}
						
						notifyDataSetChanged();
					}
				});	
											
				
				break;
			case 28: // Set road angle
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.road_angle_title));
				
	      
				final PivotController pivot = (PivotController)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);

				// Only the prompt and the input are shown for the road angle.
				label.setVisibility(View.GONE);
				prompt.setText(thisActivity.getString(R.string.road_angle_message));
				input.setHint(String.valueOf(pivot.roadAngle) + "\u00b0");
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {

							double passedLength = 0;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}

							// Clamped to 0–359 but kept as a double, unlike panelZero. For
							// example, 359.5 becomes 359 and 45.5 stays 45.5.
							double theRoadAngle = Math.min(Math.max(0, passedLength), 359);

							((PivotController)tempUnit).roadAngle = theRoadAngle;

						}

						notifyDataSetChanged();
					}
				});

				break;
			default:
				
					// Any configuration number not handled above gets a blank one-input dialog
					// with only Cancel. The assignments are needed so builder and view are
					// definitely assigned after the switch.
					builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
					inflater = thisActivity.getLayoutInflater();
					view = inflater.inflate(R.layout.dialog_one_text_input, null);

					break;
			}
	
			// No unit changes on Cancel. AlertDialog dismisses itself after any button.
			builder.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int id) {}
	            
			});
	
		    // The inflated view must be set before create() for the inputs to appear.
		    builder.setView(view);

		    AlertDialog dialog = builder.create();

		    dialog.show();
		}
	}
}
