package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.FlowMeter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class MainConfigArrayAdapter extends BaseExpandableListAdapter {

	/**
	 * This field is shared by every instance of the adapter and must be set before any view or
	 * count method runs.
	 */
	static public Activity thisActivity;

	// group indexes
	public int generalSection;
	public int limitsSection;
	public int runTimeSection;
	public int sensorsSection;
	public int miscSection;
	// tracker unit
	public int trackerMiscSection;
	// commandervp
	public int commanderVPMiscSection;
	// precision link
	public int precisionLinkRelay3Section;
	public int precisionLinkRelay4Section;
	public int precisionLinkRelay5Section;
	public int coordsSection;
	// misc section
	public int w2cpRow;
	/**
	 * w2cpRow and secondRelayRow are set as a side effect of counting the misc section's rows.
	 */
	public int secondRelayRow;

	public Unit thisUnit;
	public Unit tempUnit;

	@Override
	public int getChildrenCount(int group) {
		int rows = 0;

		if (group == generalSection) {
			if (tempUnit.isFieldCommander()) {
				rows = 9;
			} else if (tempUnit.isIconLink() || tempUnit.isCommanderVP()) {
				rows = 8;
			} else if (tempUnit.isPrecisionLink()) {
				rows = 6;
			} else {
				rows = 5;
			}
		} else if (group == limitsSection) {
			// This cast runs for every unit that reaches the limits section, before the unit type
			// is checked.
			PivotController pivotController = (PivotController) tempUnit;
			if (tempUnit.isIconLink() || tempUnit.isCommanderVP()) {
				if (pivotController.roadAngleEnabled) {
					rows = 5;
				} else {
					rows = 4;
				}
			} else if (tempUnit.isTrackerSP()) {
				rows = 3;
			} else {
				if (pivotController.roadAngleEnabled) {
					rows = 4;
				} else {
					rows = 3;
				}
			}
		} else if (group == runTimeSection) {
			rows = 1;
		} else if (group == sensorsSection) {
			if (tempUnit.isPivotPoint()) {
				int numSensors = tempUnit.analogSensors.length;
				// Only the first analog sensor's type decides the row count. Raw data or none
				// gives 1 row, any other type gives 3.
				AnalogSensor thisSensor = tempUnit.analogSensors[0];
				if (thisSensor.type == RenraRenApplication.analogSensorType.ANALOG_RAW_DATA || thisSensor.type == RenraRenApplication.analogSensorType.ANALOG_NONE) {
					rows = 1;
				} else {
					rows = 3;
				}
			} else if (tempUnit.isFieldCommander()) {
				int numSensors = tempUnit.analogSensors.length;
				AnalogSensor thisSensor = null;
				try {
					thisSensor = tempUnit.analogSensors[0];
				} catch (Exception exception) {
					exception.printStackTrace();
				}

				if (thisSensor.type == RenraRenApplication.analogSensorType.ANALOG_NONE) {
					rows = 1;
				} else {
					rows = 2;
				}
			} else if (thisUnit.isPrecisionLink()) {
				rows = RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE;
				rows += RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE;
			} else if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
				rows = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
				rows += RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
			}
		} else if (group == miscSection) {

			if (tempUnit.isFieldCommander()) {
				// w2cpRow is only assigned while counting rows, so it is valid only after
				// getChildrenCount has run for the misc section.
				if (tempUnit.version >= 38) {
					w2cpRow = 5;
					rows = 6;
				} else {
					rows = 5;
				}
				// The extra relay 2 row always comes after the other misc rows, so secondRelayRow
				// equals the count before it is added. For example, version 38 or later with relay
				// 2 in use gives w2cpRow 5, secondRelayRow 6 and 7 rows.
				if (tempUnit.relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_NONE) {
					// relay 2
					secondRelayRow = rows;
					rows++;
				}
			} else if (tempUnit.isPivotPoint()) {
				rows = 1;
			}
		} else if (group == trackerMiscSection) {
			rows = 4;
		} else if (group == commanderVPMiscSection) {

			// Worked count: an IconLink with endgun config whose relay 1 is chemigation and relay
			// 2 is fertigation has 8 + 4 + 2 + 2 + 2 = 18 rows.
			if (((CommanderVP) thisUnit).hasEndgunConfig) {
				rows = 8;
			} else {
				rows = 6;
			}

			if (thisUnit.isIconLink()) {

				rows += 4;
			}

			if (thisUnit.isIconLink() || thisUnit.isCommanderVP()) {
				rows += 2;
				if ((tempUnit.relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION)
						|| (tempUnit.relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION)) {
					rows += 2;
				}
				if ((tempUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION)
						|| (tempUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION)) {
					rows += 2;
				}
			}

		} else if (group == precisionLinkRelay3Section) {
			PrecisionLink precisionLink = (PrecisionLink) tempUnit;
			if (precisionLink.relay3.disabledFlag) {
				rows = 1;
			} else if (precisionLink.relay3.momentaryFlag) {
				// momentary
				rows = 3;
			} else {
				rows = 5;
			}
		} else if (group == precisionLinkRelay4Section) {
			PrecisionLink precisionLink = (PrecisionLink) tempUnit;
			if (precisionLink.relay4.disabledFlag) {
				rows = 1;
			} else if (precisionLink.relay4.momentaryFlag) {
				// momentary
				rows = 3;
			} else {
				rows = 5;
			}
		} else if (group == precisionLinkRelay5Section) {
			PrecisionLink precisionLink = (PrecisionLink) tempUnit;
			if (precisionLink.relay5.disabledFlag) {
				rows = 1;
			} else {
				rows = 2;
			}
		} else if (group == coordsSection) {
			if (thisUnit.allowsConfig()) {
				rows = 3;
			} else {
				rows = 2;
			}
		}

		// A footer of exactly " " means the group has no footer. A group with zero rows never gets
		// a footer row, even if its footer text is set.
		if ((rows != 0) && (!getFooterForGroup(group).equals(" "))) {
			// we have a footer so increase the number of children by 1
			rows++;
		}

		return rows;
	}

	//
	// group
	//

	@Override
	public int getGroupCount() {
		// The group count depends on coordsSection being the highest group index.
		return coordsSection + 1;
	}

	/**
	 * Every group header is built fresh and convertView is never reused, so a header's layout
	 * always matches the current isTablet setting.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isGroupExpanded, View convertView, ViewGroup parent) {
		LayoutInflater inflater2 = thisActivity.getLayoutInflater();
		View view;
		TextView textLabel;
		ImageButton imageButton;

		if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
			view = inflater2.inflate(R.layout.list_item_group_underlined_2_view_button, parent, false);
			((ImageButton) view.findViewById(R.id.left_image_button)).setVisibility(View.GONE);
			((ImageButton) view.findViewById(R.id.center_image_button)).setVisibility(View.GONE);
			// On tablets the header gets 8dp side margins, converted to pixels for this display:
			// at density 2.0 that is 16px.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, thisActivity.getResources().getDisplayMetrics());
			imageButton = (ImageButton) view.findViewById(R.id.image_button);
			((ViewGroup.MarginLayoutParams) imageButton.getLayoutParams()).rightMargin = padding;
			textLabel = (TextView) view.findViewById(R.id.text_label);
			((ViewGroup.MarginLayoutParams) textLabel.getLayoutParams()).leftMargin = padding;
			View baseline = view.findViewById(R.id.baseline_bar_view);
			((ViewGroup.MarginLayoutParams) baseline.getLayoutParams()).setMargins(padding, 0, padding, 0);
		} else {
			view = inflater2.inflate(R.layout.list_item_group_view_button, parent, false);
			textLabel = (TextView) view.findViewById(R.id.text_label);
			imageButton = (ImageButton) view.findViewById(R.id.image_button);
		}

		if (groupPosition == generalSection) {
			textLabel.setText(thisActivity.getString(R.string.general_title));
		} else if (groupPosition == limitsSection) {
			textLabel.setText(thisActivity.getString(R.string.graphical_limits_title));
		} else if (groupPosition == runTimeSection) {
			textLabel.setText(thisActivity.getString(R.string.full_run_time_title));
		} else if (groupPosition == sensorsSection) {
			textLabel.setText(thisActivity.getString(R.string.sensors_title));
		} else if (groupPosition == miscSection || groupPosition == trackerMiscSection || groupPosition == commanderVPMiscSection) {
			textLabel.setText(thisActivity.getString(R.string.misc_title));
		} else if (groupPosition == precisionLinkRelay3Section) {
			textLabel.setText(thisActivity.getString(R.string.relay_title) + " 3");
		} else if (groupPosition == precisionLinkRelay4Section) {
			textLabel.setText(thisActivity.getString(R.string.relay_title) + " 4");
		} else if (groupPosition == precisionLinkRelay5Section) {
			textLabel.setText(thisActivity.getString(R.string.relay_title) + " 5");
		} else if (groupPosition == coordsSection) {
			textLabel.setText(thisActivity.getString(R.string.gps_coords_title));
		} else {
			textLabel.setText("");
		}

		// The header action button is always hidden, on both layouts.
		imageButton.setVisibility(View.GONE);

		return view;
	}

	//
	// child
	//

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// While the unit does not allow configuration, no row is selectable.
		if (thisUnit.allowsConfig()) {
			return true;
		} else {
			return false;
		}
	}

	// footers

	/**
	 * Simply returns any text we want to appear after each group. This value
	 * can be overridden to provide custom text for each group.
	 * 
	 */
	public String getFooterForGroup(int position) {
		String footer = " ";

		if (position == limitsSection) {
			footer = thisActivity.getString(R.string.graphical_limits_message);
		} else if (position == runTimeSection && tempUnit.unitType != RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
			PivotController pivotController = (PivotController) tempUnit;
			if (pivotController.lateral == RenraRenApplication.lateralType.CIRCLE) {
				footer = thisActivity.getString(R.string.full_run_time_circle_message);
			} else {
				footer = thisActivity.getString(R.string.full_run_time_lateral_message);
			}
		} else if (position == sensorsSection && tempUnit.isPrecisionLink()) {
			footer = thisActivity.getString(R.string.select_sensor_message);
		}

		return footer;
	}

	//
	// public methods
	//

	/**
	 * This interface is called from the outside to notify the adapter that the
	 * unit has been changed. This will then update and prepare the data for the
	 * table.
	 * 
	 */
	public void notifyUnitChanged() {
		// Edits always go into a copy in tempUnit and thisUnit keeps the current unit. An edit in
		// progress on the application takes priority over the current unit.
		RenraRenApplication app = (RenraRenApplication) thisActivity.getApplication();
		thisUnit = app.getCurrentUnit();
		if (app.tempUnit != null) {
			tempUnit = app.tempUnit.copy();
		} else {
			tempUnit = thisUnit.copy();
		}

		setSectionNumbers();

		this.notifyDataSetChanged();
	}

	/**
	 * Section indexes are recomputed on every data change, because edits to tempUnit can add or
	 * remove groups before the list redraws.
	 */
	@Override
	public void notifyDataSetChanged() {
		setSectionNumbers();

		super.notifyDataSetChanged();
	}
	
	//
	// dialogs
	//
	
	
	/**
	 * Displays a yes/no dialog that sets whether the pulses of the digital
	 * sensor are counted.
	 * 
	 */
	public void showDigitalOptionsDialog(final DigitalSensor thisSensor) {
		int checkedItem = 1;

		final CharSequence[] items = { thisActivity.getString(R.string.yes), thisActivity.getString(R.string.no) };

		// inputNum is 1-based, so input 1 is stored at index 0.
		DigitalSensor edittedSensor = tempUnit.digitalSensors[thisSensor.inputNum - 1];
		// The dialog defaults to "No". "Yes" is preselected only when the stored sensor has the
		// same type and its first optional value is Boolean true.
		if ((edittedSensor.type == thisSensor.type)
				&& (edittedSensor.optionalValues[0] instanceof Boolean)
				&& ((Boolean) edittedSensor.optionalValues[0] == true)) {
			checkedItem = 0;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		builder.setTitle(thisActivity.getString(R.string.count_pulses_title));

		// The click listener is empty because the choice is read from the list view only when OK
		// is pressed.
		builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int item) {

			}
		});


		builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int item) {
				AlertDialog thisDialog = (AlertDialog) dialogInterface;
				int which = thisDialog.getListView().getCheckedItemPosition();

				// OK always replaces the optional values with a single Boolean, dropping any
				// earlier values. Cancel leaves tempUnit unchanged.
				thisSensor.optionalValues = new Object[1];

				if (which == 0) {
					thisSensor.optionalValues[0] = true;
				} else {
					thisSensor.optionalValues[0] = false;
				}

				tempUnit.digitalSensors[thisSensor.inputNum - 1] = thisSensor;

				// This refresh recomputes sections and row counts from the edited tempUnit.
				notifyDataSetChanged();
			}
		});

		builder.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int which) {
				// nothing
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Displays a dialog that allows the user to choose flow meter.
	 * 
	 */
	public void showFlowMeterDialog(final FlowMeter thisSensor) {
		ArrayList<FlowMeter> flowMeters;

		// Only PrecisionLink, CommanderVP and IconLink units offer flow meters. Every other unit
		// gets an empty list.
		if (tempUnit.isPrecisionLink()) {
			PrecisionLink precisionLink = (PrecisionLink) tempUnit;
			flowMeters = precisionLink.getFlowMeterOptionsForInput(thisSensor.inputNum);
		} else if (tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
			CommanderVP commanderVP = (CommanderVP) tempUnit;
			flowMeters = commanderVP.getFlowMeterOptionsForInput(thisSensor.inputNum);
		} else {
			flowMeters = new ArrayList<FlowMeter>();
		}

		final CharSequence[] items = new CharSequence[flowMeters.size()];
		final ArrayList<FlowMeter> flowMeterList = flowMeters;

		int checkedItem = 0;
		for (int i = 0; i < flowMeters.size(); i++) {
			items[i] = flowMeters.get(i).flowType.toString(thisActivity);
		}

		// If the stored sensor at this input is already a flow meter, its type is preselected.
		// When several options match, the last one wins. Otherwise the first option is
		// preselected.
		DigitalSensor edittedSensor = tempUnit.digitalSensors[thisSensor.inputNum - 1];
		if (edittedSensor instanceof FlowMeter) {
			FlowMeter existingMeter = (FlowMeter) edittedSensor;
			for (int i = 0; i < flowMeters.size(); i++) {
				if (existingMeter.flowType == flowMeters.get(i).flowType) {
					checkedItem = i;
				}
			}
		}

		// show a flow dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		builder.setTitle(thisActivity.getString(R.string.select_flow_meter_title));

		builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int item) {

			}
		});

		builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int item) {
				AlertDialog thisDialog = (AlertDialog) dialogInterface;
				int which = thisDialog.getListView().getCheckedItemPosition();

				// Choosing a type leads straight into the flow options dialog, starting at step 0.
				thisSensor.setFlowMeterType(flowMeterList.get(which).flowType);

				showFlowOptionsDialog(thisSensor, 0);
			}
		});

		builder.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int which) {
				// nothing
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
