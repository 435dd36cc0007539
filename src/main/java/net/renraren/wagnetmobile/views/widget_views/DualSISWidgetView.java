/*
 * Shows and edits a unit's dual stop-in-slot setting, which is an on/off choice plus two stop
 * positions (angles in degrees for circle units, distances otherwise). Each value is kept twice:
 * the "this" fields are loaded from thisUnit, and the "temp" fields follow the user's edits and
 * are written back into tempUnit. Each user action (the two selection buttons, Done or focus on
 * the two text fields, the table button) changes the temp values. updateCommands then adds or
 * removes the matching entries in pendingCommandAdapter, and setupView redraws from the temp
 * values. initView must run first, since it inflates the layout and loads both copies, and
 * canAddCommand checks each action against stop-in-slot commands already pending.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvotor.valley365.activities.DeviceActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.IconLink;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionStatus;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTypeNumber;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.powerStatus;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;
import net.renraren.wagnetmobile.utilities.GenericTextWatcher;
import net.renraren.wagnetmobile.views.TableGraphicButton;

public class DualSISWidgetView extends WidgetView {

	private LinearLayout sis1Layout, sis2Layout;
	public TextView titleLabel;
	public Button selection1Button;
	public Button selection2Button;
	public Button selection3Button;
	public ImageButton tableButtonLabel;
	public TableGraphicButton tableButton;
	public EditText textField1;
	public EditText textField2;
	public TextView textField1Label;
	public TextView textField2Label;
	public TextView unitsLabel1;
	public TextView unitsLabel2;
	public LinearLayout sisatDegreesLayout;
	public RelativeLayout timeToSISLayout;
	public TextView timeToSIS1TitleLabel;
	public TextView timeToSIS1Label;
	/**
	 * Latest text of textField1 and textField2, kept current by the watchers added in initView;
	 * the Done and focus handlers pass these strings to processTextField.
	 */
	private String resString1 = "";
	private String resString2 = "";
	public TextView timeToSIS2TitleLabel;
	public TextView timeToSIS2Label;
	public boolean canShowTimeToSIS;

	final int minDelta = 300;
	/**
	 * Time and view recorded when a text field last gained focus, refreshed at most once per 300
	 * ms; the focus listeners use them to give focus back to that view when it loses focus again
	 * within 300 ms.
	 */
	long focusTime = 0;
	View focusTarget = null;

	/**
	 * Values loaded from thisUnit by initDualSISVariables; for non-circle units these "Angle"
	 * fields hold stop distances rather than angles.
	 */
	public double thisDualSISAngle;
	public double thisDualSISAngle2;
	/**
	 * Edited values, mirrored into tempUnit; setupView and updateCommands compare them with the
	 * this* fields to mark changes and decide which commands are pending.
	 */
	public double tempDualSISAngle;
	public double tempDualSISAngle2;
	public boolean tempDualSISEnabled;
	public boolean thisDualSISEnabled;

	public DualSISWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DualSISWidgetView(Context context) {
		super(context);
	}

	/**
	 * Can be called repeatedly, and the button actions call it again after each change. Inflation,
	 * view lookup and initDualSISVariables happen only while titleLabel is still null, so later
	 * calls keep the edited temp values and only recompute canShowTimeToSIS and redraw through
	 * setupView.
	 */
	@Override
	public void initView(Context context) {
		super.initView(context);
		this.layoutResourceID = R.layout.view_sis_widget_new;

		// time to SIS is only shown for circle units of the supported models
		if((thisUnit.isFieldCommander() || thisUnit.isPrecisionLink() || thisUnit.isCommanderVP() || thisUnit.isIconLink()) && thisUnit.lateral == lateralType.CIRCLE){
			canShowTimeToSIS = true;
		}else{
			canShowTimeToSIS = false;
		}

		if(this.layoutResourceID != -1){
			if(titleLabel == null){

				initDualSISVariables();

				final View theView = inflate(context, layoutResourceID, this);

				// Connect component references
				titleLabel = (TextView)theView.findViewById(R.id.title_label);
				tableButton = (TableGraphicButton)theView.findViewById(R.id.table_button);
				tableButtonLabel = (ImageButton)theView.findViewById(R.id.table_button_label);
				selection1Button = (Button)theView.findViewById(R.id.selection_1_button);
				selection2Button = (Button)theView.findViewById(R.id.selection_2_button);
				selection3Button = (Button)theView.findViewById(R.id.selection_3_button);
				textField1 = (EditText)theView.findViewById(R.id.text_field_1);
				// The callback copies every text change into resString1, including text written by
				// setupView, so the string follows what the field shows.
				textField1.addTextChangedListener(new GenericTextWatcher(textField1, (editable, view) -> resString1 = editable.toString()));
				textField1Label = (TextView)theView.findViewById(R.id.text_field_1_label);
				unitsLabel1 = (TextView)theView.findViewById(R.id.unit_1_label);
				textField2 = (EditText)theView.findViewById(R.id.text_field_2);
				textField2.addTextChangedListener(new GenericTextWatcher(textField2, (editable, view) -> resString2 = editable.toString()));
				sisatDegreesLayout = (LinearLayout) theView.findViewById(R.id.sisat_degrees_layout);
				textField2Label = (TextView)theView.findViewById(R.id.text_field_2_label);
				unitsLabel2 = (TextView)theView.findViewById(R.id.unit_2_label);
				timeToSISLayout = (RelativeLayout) theView.findViewById(R.id.time_to_sis_layout);
				timeToSIS1TitleLabel = (TextView)theView.findViewById(R.id.time_to_sis_1_title_label);
				timeToSIS1Label = (TextView)theView.findViewById(R.id.time_to_sis_1_label);
				timeToSIS2TitleLabel = (TextView)theView.findViewById(R.id.time_to_sis_2_title_label);
				timeToSIS2Label = (TextView)theView.findViewById(R.id.time_to_sis_2_label);
				sis1Layout = (LinearLayout)theView.findViewById(R.id.sis1_sub_layout);
				sis2Layout = (LinearLayout)theView.findViewById(R.id.sis2_sub_layout);

				// The middle selection is hidden, leaving only the two choices that setupView
				// labels Disabled and Always.
				selection2Button.setVisibility(GONE);
			}
			setupView();
		}
	}
	
	/**
	 * Parses textValue with the default-locale NumberFormat, so blank or non-numeric text throws
	 * ParseException and is ignored, and a trailing non-numeric part is dropped ("12x" reads as
	 * 12). Nothing changes when the value formats to the same one-decimal text as the current temp
	 * value: with tempDualSISAngle at 45.0, "45.04" gives "45.0" and is skipped.
	 */
	public void processTextField(EditText editText, String textValue) {
		double curValue = 0.0;
		double temp = 0.0;

		if (editText == textField1) {
			try {
				DecimalFormat format = new DecimalFormat("#,##0.0");
				curValue = NumberFormat.getInstance().parse(textValue).doubleValue();

				if (!format.format(curValue).equals(format.format(tempDualSISAngle))) {

					double value = curValue;
					temp = value;
					// Circle values are clamped to 0..360, so 400 becomes 360 and -5 becomes 0.
					// Other units are clamped to 0..getTravelDistance(true) only when
					// travelDistance is positive; otherwise the parsed value is kept as typed.
					if (tempUnit.lateral == lateralType.CIRCLE) {
						temp = Math.max(0, value);
						temp = Math.min(360, temp);
					} else {
						if (tempUnit.travelDistance > 0) {
							temp = Math.max(0, value);
							temp = Math.min(tempUnit.getTravelDistance(true), temp);
						}
					}

					//update variable
					tempDualSISAngle = temp;
					//and the unit variable
					if (thisUnit.isFieldCommander()) {
						// Only FieldCommander and IconLink units get the value written into
						// tempUnit: circle units in the angle field, others through
						// setDualSISDistance.
						FieldCommander unit = (FieldCommander) tempUnit;
						if (unit.lateral == lateralType.CIRCLE) {
							unit.dualSISAngle = temp;
						} else {
							unit.setDualSISDistance(tempDualSISAngle);
						}
					} else if (thisUnit.isIconLink()) {
						IconLink unit = (IconLink) tempUnit;
						if (unit.lateral == lateralType.CIRCLE) {
							unit.dualSISAngle = temp;
						} else {
							unit.setDualSISDistance(tempDualSISAngle);
						}
					}

					// Recompute the pending commands against the unit's values, then redraw so the
					// field shows the clamped and reformatted value.
					updateCommands(true);
					setupView();
				}

			} catch (ParseException e) {
				//fail silently
			}
		}else if (editText == textField2) {
			// Same steps as the first field, applied to the second stop position and the fields
			// ending in 2.
			try {
				DecimalFormat format = new DecimalFormat("#,##0.0");
				curValue = NumberFormat.getInstance().parse(textValue).doubleValue();

				if (!format.format(curValue).equals(format.format(tempDualSISAngle2))) {
					double value = curValue;
					temp = value;
					if (tempUnit.lateral == lateralType.CIRCLE) {
						temp = Math.max(0, value);
						temp = Math.min(360, temp);
					} else {
						if (tempUnit.travelDistance > 0) {
							temp = Math.max(0, value);
							temp = Math.min(tempUnit.getTravelDistance(true), temp);
						}
					}

					//update variable
					tempDualSISAngle2 = temp;
					//update the unit variable
					if (thisUnit.isFieldCommander()) {
						FieldCommander unit = (FieldCommander) tempUnit;
						if (unit.lateral == lateralType.CIRCLE) {
							unit.dualSISAngle2 = temp;
						} else {
							unit.setDualSISDistance2(tempDualSISAngle2);
						}
					} else if (thisUnit.isIconLink()) {
						IconLink unit = (IconLink) tempUnit;
						if (unit.lateral == lateralType.CIRCLE) {
							unit.dualSISAngle2 = temp;
						} else {
							unit.setDualSISDistance2(tempDualSISAngle2);
						}
					}
					updateCommands(true);
					setupView();
				}
			} catch (ParseException e) {
				//fail silently
			}
		}
	}

	/**
	 * Loads both copies from thisUnit and tempUnit; tempUnit is cast to the same class as
	 * thisUnit, so both must be that type. For units that are neither FieldCommander nor IconLink,
	 * all six fields keep their previous values (0 and false on first use).
	 */
	public void initDualSISVariables() {
		if (thisUnit.isFieldCommander()) {
			FieldCommander thisFC = (FieldCommander) thisUnit;
			FieldCommander tempFC = (FieldCommander) tempUnit;
			// non-circle units store the stop positions as distances
			if (thisUnit.lateral != lateralType.CIRCLE) {
				thisDualSISAngle = thisFC.getDualSISDistance();
				thisDualSISAngle2 = thisFC.getDualSISDistance2();
				tempDualSISAngle = tempFC.getDualSISDistance();
				tempDualSISAngle2 = tempFC.getDualSISDistance2();
			} else {
				thisDualSISAngle = thisFC.dualSISAngle;
				thisDualSISAngle2 = thisFC.dualSISAngle2;
				tempDualSISAngle = tempFC.dualSISAngle;
				tempDualSISAngle2 = tempFC.dualSISAngle2;
			}
			thisDualSISEnabled = thisFC.dualSISEnabled;
			tempDualSISEnabled = tempFC.dualSISEnabled;
		} else if (thisUnit.isIconLink()) {
			IconLink thisIL = (IconLink) thisUnit;
			IconLink tempIL = (IconLink) tempUnit;
			if (thisUnit.lateral != lateralType.CIRCLE) {
				thisDualSISAngle = thisIL.getDualSISDistance();
				thisDualSISAngle2 = thisIL.getDualSISDistance2();
				tempDualSISAngle = tempIL.getDualSISDistance();
				tempDualSISAngle2 = tempIL.getDualSISDistance2();
			} else {
				thisDualSISAngle = thisIL.dualSISAngle;
				thisDualSISAngle2 = thisIL.dualSISAngle2;
				tempDualSISAngle = tempIL.dualSISAngle;
				tempDualSISAngle2 = tempIL.dualSISAngle2;
			}
			thisDualSISEnabled = thisIL.dualSISEnabled;
			tempDualSISEnabled = tempIL.dualSISEnabled;
		}
	}
	
	/**
	 * Redraws every control from the temp and this fields without changing them, and reattaches
	 * the listeners on each pass. Its setText calls reach the text watchers, so resString1 and
	 * resString2 end up holding the formatted text.
	 */
	public void setupView() {
		
		if (thisUnit.pivotType == pivotTypeNumber.TL_PIVOT) {
			if (thisUnit.lateral == lateralType.CIRCLE) {
				titleLabel.setText(mContext.getString(R.string.dual_stop_a_angle_title));
			} else {
				titleLabel.setText(mContext.getString(R.string.stop_a_distance_title));
			}
		} else {
			titleLabel.setText(mContext.getResources().getString(R.string.dual_sis_title));
		}
		
		selection1Button.setText(mContext.getString(R.string.disabled));
		selection3Button.setText(mContext.getString(R.string.always));

		// The table button draws the edited unit in dual-SIS mode with no table; the drawing is
		// shown only while the edit is enabled, and the label image replaces it otherwise.
		tableButton.thisUnit = tempUnit;
		tableButton.thisTable = null;
		tableButton.drawDualSIS = true;

		tableButton.invalidate();
		if(!tempDualSISEnabled) {
			tableButtonLabel.setVisibility(VISIBLE);
            tableButton.shouldDrawTable = false;
        }else{
			tableButtonLabel.setVisibility(GONE);
            tableButton.shouldDrawTable = true;
        }

		if (thisUnit.lateral == lateralType.CIRCLE) {
			unitsLabel1.setText("°");
			unitsLabel2.setText("°");
		} else {
			// Only non-circle FieldCommander units get meter or foot labels here; other non-circle
			// units keep whatever the layout provides.
			if (thisUnit.isFieldCommander()) {
				if (tempUnit.shouldDisplayMetricUnits()) {
					unitsLabel1.setText(metricUnitType.METRIC_UNIT_METER.toString(mContext).trim());
					unitsLabel2.setText(metricUnitType.METRIC_UNIT_METER.toString(mContext).trim());
				} else {
					unitsLabel1.setText(englishUnitType.ENGLISH_UNIT_FEET.toString(mContext).trim());
					unitsLabel2.setText(englishUnitType.ENGLISH_UNIT_FEET.toString(mContext).trim());
				}

			}
		}
		
		// With the edit disabled, button 1 is 1 when the unit is also disabled and 2 when
		// disabling is a pending change, and button 3 is 0. With the edit enabled, button 1 is 0,
		// and button 3 is 1 only when the unit is enabled with both positions unchanged, else 2.
		// For example, a unit enabled at 90 and 270 with the first stop edited to 100 gives button
		// 3 state 2.
		int button1State = 0;
		int button3State = 0;

		//setup buttons
        if (!tempDualSISEnabled) {
            button1State = 2;
            button3State = 0;

            if (!thisDualSISEnabled) {
                button1State = 1;
            }
        } else {
            button1State = 0;
            if (thisDualSISEnabled && (thisDualSISAngle == tempDualSISAngle) &&
                    ( thisDualSISAngle2 == tempDualSISAngle2)) {
                button3State = 1;
            } else {
                button3State = 2;
            }
        }
		
		setSelectionButtonState(this.selection1Button, button1State);
		setSelectionButtonState(this.selection3Button, button3State);
		
		//setup text field
		DecimalFormat format = new DecimalFormat("#,##0");
		// Circle values show one decimal after rounding to tenths (45.67 gives "45.7"); distances
		// show as grouped whole numbers (1234.6 gives "1,235"); negative values display as 0.
		DecimalFormat format2 = new DecimalFormat("#,##0.0");

		double temp = 0.0;
		temp = Math.max(0, tempDualSISAngle);
		if (thisUnit.lateral == lateralType.CIRCLE) {
			textField1.setText(format2.format(Math.round(temp * 10.0) / 10.0));
		} else {
			textField1.setText(format.format(temp));
		}

		// State 1 marks a stop position that differs from the unit's while the edit is enabled;
		// the second field uses the same test.
		int sis1Color = 0;
		if (tempDualSISAngle != thisDualSISAngle && this.tempDualSISEnabled) {
			sis1Color = 1;
		}
		setTextFieldState(sis1Layout, sis1Color);

		temp = Math.max(0, tempDualSISAngle2);
		if (thisUnit.lateral == lateralType.CIRCLE) {
			textField2.setText(format2.format(Math.round(temp * 10.0) / 10.0));
		} else {
			textField2.setText(format.format(temp));
		}

		int sis2Color = 0;
		if (tempDualSISAngle2 != thisDualSISAngle2 && this.tempDualSISEnabled) {
			sis2Color = 1;
		}
		setTextFieldState(sis2Layout, sis2Color);

		// The stop-position inputs are shown only while the edit is enabled.
		if ( this.tempDualSISEnabled )
		{
			sisatDegreesLayout.setVisibility(VISIBLE);
		} else {
			sisatDegreesLayout.setVisibility(GONE);
		}

		// time to sis
		if( canShowTimeToSIS )
		{
			// Direction is forward when no adapter is known yet; otherwise the pending direction
			// is used to estimate the time from the current pivot angle to each stop.
			directionStatus currDir = directionStatus.DIRECTION_FORWARD;
			if( pendingCommandAdapter != null )
				currDir = pendingCommandAdapter.getPendingDirection();

			this.timeToSIS1TitleLabel.setText( mContext.getString(R.string.time_to_sis1_title) + ":" );
			this.timeToSIS2TitleLabel.setText( mContext.getString(R.string.time_to_sis2_title) + ":" );
			this.timeToSIS1Label.setText( tempUnit.getTimeBetweenAnglesString( tempUnit.pivotAngle, tempDualSISAngle,  currDir ) );
			this.timeToSIS2Label.setText( tempUnit.getTimeBetweenAnglesString( tempUnit.pivotAngle, tempDualSISAngle2,  currDir ) );

			// The estimates are shown only while the edit is enabled, the unit is not powered off
			// and its pivot angle is valid.
			if( this.tempDualSISEnabled && (thisUnit.power != powerStatus.POWER_OFF) && thisUnit.hasValidPivotAngle() )
				this.timeToSISLayout.setVisibility(VISIBLE);
			else
				this.timeToSISLayout.setVisibility(GONE);
		}else{
			this.timeToSISLayout.setVisibility(GONE);
		}

		//without the SIS2 command ability no commands can be sent, so disable all controls
		if(thisUnit.hasAvailableCommandForKey(thisUnit.context.getString(R.string.kSIS2CmdAbility), null)){
			setViewOpacity(selection1Button, 1f);
			setViewOpacity(selection3Button, 1f);
			setViewOpacity(textField1, 1f);
			setViewOpacity(textField2, 1f);
			textField1.setEnabled(true);
			textField2.setEnabled(true);
			setViewOpacity(tableButton, 1f);
			selection1Button.setOnClickListener(null);
			selection3Button.setOnClickListener(null);
			tableButton.setOnClickListener(null);
			// Listeners are created anew on each setupView pass, and each one reads the temp and
			// this fields when it runs.
			selection1Button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Disabling may be blocked by a pending stop-in-slot command; canAddCommand
					// decides, and a conflict shows the alert instead.
					if (canAddCommand(pendingCommandType.PC_DUAL_SIS_OFF))
					{
						selection1ButtonAction();
					}
					else
					{
						showCommandConflictAlert(pendingCommandType.PC_DUAL_SIS_OFF  );
					}
				}
			});
			selection3Button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (canAddCommand(pendingCommandType.PC_DUAL_SIS_ON))
					{
						selection3ButtonAction();
					}
					else
					{
						showCommandConflictAlert(pendingCommandType.PC_DUAL_SIS_ON);
					}
				}
			});
			// apply the entered value when the keyboard's Done action is pressed
			textField1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Done applies the text stored by the watcher; returning false lets the
					// default handling of the action run as well.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						textField1.clearFocus();
						processTextField(textField1, resString1);
					}
					return false;
				}
			});
			textField2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						textField2.clearFocus();
						processTextField(textField2, resString2);
					}
					return false;
				}
			});
			textField1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(final View v, boolean hasFocus) {
					// Gaining focus on a non-empty field applies its current text at once, checked
					// like enabling; the recorded time and view are refreshed only if over 300 ms
					// have passed. In any other case (focus lost, or gained on an empty field),
					// nothing happens if over 300 ms have passed or v is not the recorded view.
					// Otherwise a posted runnable requests focus back on the recorded view after
					// the current focus change has finished.
					long now = System.currentTimeMillis();
					long delta = now - focusTime;

					if (hasFocus && !textField1.getText().toString().isEmpty()) {

						if (delta > 300) {
							focusTime = now;
							focusTarget = v;
						}

						if (canAddCommand(pendingCommandType.PC_DUAL_SIS_ON)) {
							processTextField(textField1, resString1);
						} else {
							showCommandConflictAlert(pendingCommandType.PC_DUAL_SIS_ON);
						}
					} else if (delta > 300 || !(v == focusTarget)) {

					} else {
						// rapid focus changing
						focusTarget.post(new Runnable() {
							@Override public void run() {
								focusTarget.requestFocus();
							}
						});
					}
				}
			});
			textField2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(final View v, boolean hasFocus) {
					// Same debounce and refocus handling as textField1, for the second stop
					// position.
					long now = System.currentTimeMillis();
					long delta = now - focusTime;

					if (hasFocus && !textField2.getText().toString().isEmpty()) {

						if (delta > 300) {
							focusTime = now;
							focusTarget = v;
						}

						if (canAddCommand(pendingCommandType.PC_DUAL_SIS_ON)) {
							processTextField(textField2, resString2);
						} else {
							showCommandConflictAlert(pendingCommandType.PC_DUAL_SIS_ON);
						}
					} else if (delta > 300 || !(v == focusTarget)) {


					} else {
						// rapid focus changing
						focusTarget.post(new Runnable() {
							@Override public void run() {
								focusTarget.requestFocus();
							}
						});
					}
				}
			});
			tableButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening the table editor is checked as an enable, the same as the Always
					// button.
					if (canAddCommand(pendingCommandType.PC_DUAL_SIS_ON)) {
						tableButtonAction();
					} else {
						showCommandConflictAlert(pendingCommandType.PC_DUAL_SIS_ON);
					}

				}
			});

		}else{
			// Without the SIS2 ability the controls are dimmed, the fields disabled and the click
			// listeners removed.
			setViewOpacity(selection1Button, 0.5f);
			setViewOpacity(selection3Button, 0.5f);
			setViewOpacity(textField1, 0.5f);
			setViewOpacity(textField2, 0.5f);
			setViewOpacity(tableButton, 0.5f);

			selection1Button.setOnClickListener(null);
			selection3Button.setOnClickListener(null);
			textField1.setEnabled(false);
			textField2.setEnabled(false);
			tableButton.setOnClickListener(null);

		}
		
	}

	/**
	 * Marks the edit disabled in both the temp field and tempUnit, then calls
	 * updateCommands(false), which queues the off command only when the unit is currently enabled.
	 * clearTextFieldFocus runs first so that a value still being typed is applied before the flag
	 * changes; initView then redraws without reloading values.
	 */
	public void selection1ButtonAction()
	{
		//clicked "DISABLED"
		trackDeviceCommandEvent("SIS Disable", new ArrayList<String>());
		clearTextFieldFocus();
		tempDualSISEnabled = false;
		if (thisUnit.isFieldCommander()) {
			FieldCommander unit = (FieldCommander)tempUnit;
			unit.dualSISEnabled = tempDualSISEnabled;
		}else if (thisUnit.isIconLink()) {
			IconLink unit = (IconLink) tempUnit;
			unit.dualSISEnabled = tempDualSISEnabled;
		}
		updateCommands(false);
		initView(mContext);
	}

	/**
	 * Marks the edit enabled in both places; updateCommands(true) then queues on plus both
	 * positions unless everything matches the unit. The analytics extras carry tempUnit's two
	 * angle fields and are logged after the commands and view are updated.
	 */
	public void selection3ButtonAction()
	{
		clearTextFieldFocus();
		tempDualSISEnabled = true;
		ArrayList<String> extrasList = new ArrayList<String>();
		if (thisUnit.isFieldCommander()) {
			FieldCommander unit = (FieldCommander)tempUnit;
			unit.dualSISEnabled = tempDualSISEnabled;
			extrasList.add(String.valueOf(unit.dualSISAngle));
			extrasList.add(String.valueOf(unit.dualSISAngle2));
		}else if (thisUnit.isIconLink()) {
			IconLink unit = (IconLink) tempUnit;
			unit.dualSISEnabled = tempDualSISEnabled;
			extrasList.add(String.valueOf(unit.dualSISAngle));
			extrasList.add(String.valueOf(unit.dualSISAngle2));
		}
		updateCommands(true);
		initView(mContext);
		trackDeviceCommandEvent("SIS Enable", extrasList);
	}

	/**
	 * The edited copy is stored on the application object, and then a local broadcast names the
	 * angle command type; the pending commands are not changed here.
	 */
	public void tableButtonAction()
	{
		// Logs the table click as an editor interaction with an empty extras list.
		FirebaseAnalyticsManager.logEvent("button_click",
				FirebaseAnalyticsManager.getDeviceInteractionsParams("Table_Editor_Actions",
						thisUnit.serial, thisUnit.unitType.toString(),
						"Graphic ICON Clicks", new ArrayList<String>(), thisUnit.getLateralType(),
						"Dual SIS"));

		//clicked table
		((RenraRenApplication)thisActivity.getApplication()).tempUnit = tempUnit;
		Intent intent = new Intent(thisActivity.getString(R.string.kEditorBroadcast));
		intent.putExtra("commandType", pendingCommandType.PC_DUAL_SIS_ANGLE);
		LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
	}
	
	/**
	 * Two-argument form with the dual-SIS broadcast turned on.
	 */
	public void updateCommands(boolean notify) {
		updateCommands(notify, true);
	}

	
	/**
	 * Rebuilds the four command descriptors from the temp values. With notify true (enable or
	 * position edits), all four are removed when the edit matches the unit exactly; otherwise on
	 * and both positions are queued and off is removed. For example, a unit enabled at 90/270 with
	 * the first stop edited to 100 queues on, angle 100 and angle2 270. With notify false
	 * (disable), off is queued only when the enabled flag differs, and the other three are
	 * removed.
	 */
	public void updateCommands(boolean notify, boolean broadcast) {

		// The steps below use the adapter without a null check, so it must already be set or be
		// found here from the DeviceActivity's fragment.
		if (pendingCommandAdapter == null) {
			DeviceActivity activity = (DeviceActivity)thisActivity;
			
			if (activity.getDeviceFragment() != null) {
				pendingCommandAdapter = activity.getDeviceFragment().pendingCommandAdapter;
			}
		}
		
		HashMap<String,Object> onCmd = new HashMap<String,Object>();
		onCmd.put("commandType", pendingCommandType.PC_DUAL_SIS_ON);
		
		HashMap<String,Object> offCmd = new HashMap<String,Object>();
		offCmd.put("commandType", pendingCommandType.PC_DUAL_SIS_OFF);

		HashMap<String,Object> angleCmd = new HashMap<String,Object>();
		angleCmd.put("commandType", pendingCommandType.PC_DUAL_SIS_ANGLE);
		angleCmd.put("angle", tempDualSISAngle);

		HashMap<String,Object> angle2Cmd = new HashMap<String,Object>();
		angle2Cmd.put("commandType", pendingCommandType.PC_DUAL_SIS_ANGLE_2);
		angle2Cmd.put("angle", tempDualSISAngle2);

		if (notify) {

			if( thisDualSISEnabled == tempDualSISEnabled && thisDualSISAngle == tempDualSISAngle &&
					thisDualSISAngle2 == tempDualSISAngle2 ) {

				pendingCommandAdapter.removeCmdIfExists(onCmd);
				pendingCommandAdapter.removeCmdIfExists(angleCmd);
				pendingCommandAdapter.removeCmdIfExists(angle2Cmd);
				pendingCommandAdapter.removeCmdIfExists(offCmd);
			}else {
				
				pendingCommandAdapter.pendingCommandAdded(onCmd);
				pendingCommandAdapter.pendingCommandAdded(angleCmd);
				pendingCommandAdapter.pendingCommandAdded(angle2Cmd);

				pendingCommandAdapter.removeCmdIfExists(offCmd);
			}
			if(broadcast) {
				Intent intent = new Intent(mContext.getString(R.string.kPendingCommandDualSISBroadcast));
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		}else {
			if (thisDualSISEnabled != tempDualSISEnabled) {
				pendingCommandAdapter.pendingCommandAdded(offCmd);

				pendingCommandAdapter.removeCmdIfExists(onCmd);
				pendingCommandAdapter.removeCmdIfExists(angleCmd);
				pendingCommandAdapter.removeCmdIfExists(angle2Cmd);
			}else{
				pendingCommandAdapter.removeCmdIfExists(onCmd);
				pendingCommandAdapter.removeCmdIfExists(angleCmd);
				pendingCommandAdapter.removeCmdIfExists(angle2Cmd);
				pendingCommandAdapter.removeCmdIfExists(offCmd);
			}
		}
		
		// Every path ends by telling the adapter that its data changed.
		pendingCommandAdapter.notifyDataSetChanged();
	}

	/**
	 * Clearing and then re-requesting focus fires the focus listener, and the regained focus runs
	 * processTextField on the typed text, so a value entered without pressing Done is applied.
	 */
	public void clearTextFieldFocus() {
		if (textField1.hasFocus()) {
			textField1.clearFocus();
			textField1.requestFocus();
		}
		if (textField2.hasFocus()) {
			textField2.clearFocus();
			textField2.requestFocus();
		}
	}

	/**
	 * Decides whether a dual-SIS change can be queued alongside pending single stop-in-slot
	 * commands. Turning dual SIS off returns true at once when the unit is already off, and is
	 * otherwise blocked by a pending stop-in-slot on, once or always command. Turning it on is
	 * blocked by a pending stop-in-slot off only when the unit is off or the edit is already
	 * enabled. Re-enabling a unit that is enabled but edited to off is allowed, and any other type
	 * returns false.
	 */
	public boolean canAddCommand(pendingCommandType inType) {
		if (inType == pendingCommandType.PC_DUAL_SIS_OFF) {
			if (!thisDualSISEnabled) {
				return true;
			}

			HashMap<String, Object> cmd1 = new HashMap<String, Object>();
			cmd1.put("commandType", pendingCommandType.PC_STOP_IN_SLOT_ON);

			HashMap<String, Object> cmd2 = new HashMap<String, Object>();
			cmd2.put("commandType", pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE);

			HashMap<String, Object> cmd3 = new HashMap<String, Object>();
			cmd3.put("commandType", pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS);

			if (pendingCommandAdapter.cmdExists(cmd1) ||
					pendingCommandAdapter.cmdExists(cmd2) ||
					pendingCommandAdapter.cmdExists(cmd3)) {
				return false;
			}
			return true;

		} else if (inType == pendingCommandType.PC_DUAL_SIS_ON) {

			if (!thisDualSISEnabled || tempDualSISEnabled) {
				HashMap<String,Object> cmd = new HashMap<String,Object>();
				cmd.put("commandType", pendingCommandType.PC_STOP_IN_SLOT_OFF);
				if (pendingCommandAdapter.cmdExists(cmd)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * True when a single stop-in-slot off command is in the pending list.
	 */
	public boolean isSISDisableEnqueued(){
		HashMap<String,Object> cmd = new HashMap<String,Object>();
		cmd.put("commandType", pendingCommandType.PC_STOP_IN_SLOT_OFF);
		return pendingCommandAdapter.cmdExists(cmd);
	}

	/**
	 * Picks the message by type: stop-in-slot on and dual-SIS off share one message, stop-in-slot
	 * off and dual-SIS on share the other, and any other type gets the title with an empty
	 * message. OK clears focus from both fields and hides the keyboard through textField1's window
	 * token.
	 */
	public void showCommandConflictAlert(pendingCommandType inType){

		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.agsense_alert_dialog_style);

		String title = getContext().getString(R.string.command_conflict_title);
		String message = "";
		if( inType == pendingCommandType.PC_STOP_IN_SLOT_ON || inType == pendingCommandType.PC_DUAL_SIS_OFF)
			message = getContext().getString(R.string.sis_disable_dualsis_enabable_message);
		else if ( inType == pendingCommandType.PC_STOP_IN_SLOT_OFF || inType == pendingCommandType.PC_DUAL_SIS_ON)
			message = getContext().getString(R.string.sis_enable_dualsis_disable_message);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				textField1.clearFocus();
				textField2.clearFocus();

				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textField1.getWindowToken(), 0);
			}
		});

		builder.create().show();
	}

	/**
	 * Track the device command event in firebase
	 *
	 * @param buttonPressed - name of the button pressed
	 * @param extras - contains extra params for custom button
	 */
	private void trackDeviceCommandEvent(final String buttonPressed, final ArrayList<String> extras) {
		FirebaseAnalyticsManager.logEvent("button_click",
				FirebaseAnalyticsManager.getDeviceCommandsParams("add_command_to_app_tray", thisUnit.serial,
						thisUnit.unitType.toString(), buttonPressed, extras, thisUnit.getLateralType(),
						"Dual SIS"));
	}
}
