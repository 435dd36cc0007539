/*
 * Builds the rows of a device screen for one serial unit and turns relay taps into queued relay
 * commands. initView takes the current unit from the application and makes an editable copy, using
 * a pending application temp unit in place of the current one if there is one. It then calls
 * createCellBank, which builds every row view once into cellBank. The expandable-list methods
 * serve those prebuilt views under a single group, so initView must run before the list is drawn.
 * relaySelected flips a relay in the copy, compares it with the live unit, and adds or removes an
 * ON or OFF command on the fragment's pending-command adapter.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import com.torvotor.valley365.activities.DeviceActivity;
import net.renraren.wagnetmobile.dataobjects.CropLink;
import net.renraren.wagnetmobile.dataobjects.LoadControlEvent;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.fragments.DeviceFragment;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;
import net.renraren.wagnetmobile.views.SensorCellView;
import net.renraren.wagnetmobile.views.widget_views.VFDWidgetView;

public class SerialDeviceAdapter extends DeviceAdapter {
	
	/**
	 * Live unit as last reported; relay cells and relaySelected compare against it and leave it
	 * unchanged.
	 */
	public SerialUnit thisSerialUnit;
	/**
	 * Editable copy of the unit; relay taps change only this copy, and relay cells receive both
	 * the live and the copied relay.
	 */
	public SerialUnit tempSerialUnit;
	
	/**
	 * Read at the end of createCellBank; together with the VFD check it decides whether the
	 * fragment shows its pending-command view.
	 */
	public boolean hasCommandableRelays = false;
	
	/**
	 * Buttons registered through addRelayButton, kept in the order they were added.
	 */
	public ArrayList<SensorCellView.RelayButton> relayButtons = new ArrayList<SensorCellView.RelayButton>();

	public SerialDeviceAdapter(Activity context, DeviceFragment fragment) 
	{
		super(context, fragment);

	}
	
	@Override
	public void initView()
	{
		System.out.println("initView called in the SerialDeviceAdapter (DeviceFragment)");
		
		RenraRenApplication app = (RenraRenApplication) thisActivity.getApplication();
		thisSerialUnit = (SerialUnit) app.getCurrentUnit();
		
		// A temp unit waiting on the application takes priority and is cleared once copied, so a
		// later initView call falls back to a fresh copy of the current unit.
		if(app.tempUnit != null)
		{
			tempSerialUnit = (SerialUnit) app.tempUnit.copy();
			app.tempUnit = null;
		}
		else
		{
			if(thisSerialUnit != null)
			{
				// If copy throws NullPointerException it is swallowed, and tempSerialUnit keeps
				// its earlier value, which is null on the first call.
				try {
					tempSerialUnit = (SerialUnit) thisSerialUnit.copy();
				} catch (NullPointerException e) {
					//nothing
				}
			}
		}
		

		//create a cell bank that will be used for the device adapter to getchild
		createCellBank();
	}
	
	public void addRelayButton(SensorCellView.RelayButton button)
	{
		// Recreates the list if it was set to null, so adding always succeeds.
		if(relayButtons == null)
		{
			relayButtons = new ArrayList<SensorCellView.RelayButton>();
		}
		
		relayButtons.add(button);
	}

	public void relaySelected(final SensorCellView.RelayButton button)
	{																//determine if relay is disabled by load control
		// A tap is refused only when the relay is load-control enabled, the unit is under load
		// control, and no override is active; then only the dialog appears and no state or command
		// changes.
		if(button.thisRelay.loadControlEnabledFlag && thisSerialUnit.underLoadControl && !thisSerialUnit.underOverride)
		{
			
			
			
			// The first load-control event picks the message, so the list must hold at least one
			// event whenever underLoadControl is set, or get(0) throws.
			LoadControlEvent event = thisSerialUnit.loadControlArray.get(0);
			
			String title = thisActivity.getString(R.string.under_load_control_title);
			String message1 = thisActivity.getString(R.string.load_control_messsage_1);
			String message2 = thisActivity.getString(R.string.load_control_message_2);
			
			String message_final;
			
			// message1 is used only when the event allows override and load-control monitoring is
			// on; any other combination shows message2.
			if(event.allowsOverride == true && thisSerialUnit.loadControlMonitorEnabled == true)
			{
				message_final = message1;
			}
			else
			{
				message_final = message2;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
			builder.setIcon(R.drawable.load_control_yellow);
			builder.setTitle(title);
			builder.setMessage(message_final);
			
			builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
					{public void onClick(DialogInterface dialog, int which)
					{
						// The OK button only closes the dialog.
						return;
					}});
			
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			
			return;
		}
		
		// The copy is toggled before the comparison below, so the comparison sees the state the
		// user just chose.
		button.tempRelay.state = !button.tempRelay.state;
		button.updateCurrentImage();
		
		// Both commands are built, and the comparison picks one. Example: live relay off, copy
		// toggled to on, so the states differ and the ON command is added; a second tap makes the
		// copy off again, equal to live, so the ON command is removed rather than an OFF command
		// being queued.
		HashMap<String, Object> aPendingCommand = new HashMap<String, Object>();
		aPendingCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_RELAY_ON);
		aPendingCommand.put("relayAlias", button.tempRelay.alias);
		aPendingCommand.put("relayNum", button.tempRelay.relayNum);
		
		HashMap<String, Object> bPendingCommand = new HashMap<String, Object>();
		bPendingCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_RELAY_OFF);
		bPendingCommand.put("relayAlias", button.tempRelay.alias);
		bPendingCommand.put("relayNum", button.tempRelay.relayNum);
		
		if(button.thisRelay.state != button.tempRelay.state)
		{
			if(button.tempRelay.state == true)
			{
				deviceFragment.pendingCommandAdapter.pendingCommandAdded(aPendingCommand);
			}
			else
			{
				deviceFragment.pendingCommandAdapter.pendingCommandAdded(bPendingCommand);
			}
		}
		else 
		{
			if(button.tempRelay.state == true)
			{
				deviceFragment.pendingCommandAdapter.removeCmdIfExists(bPendingCommand);
			}
			else
			{
				deviceFragment.pendingCommandAdapter.removeCmdIfExists(aPendingCommand);
			}
		}
		
		// Refreshes the pending-command list after either an add or a remove.
		deviceFragment.pendingCommandAdapter.notifyDataSetChanged();
	}

	
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// The count comes straight from cellBank, so it reflects whatever the last createCellBank
		// call built.
		return cellBank.size();
	}

	@Override
	public Object getChild(int arg0, int arg1) {
		// Returns the child index itself rather than a data object.
		return arg1;
	}

	@Override
	public long getChildId(int arg0, int arg1) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Returns the prebuilt view and ignores convertView, so each row keeps its own view and
		// listeners across scrolling.
		return cellBank.get(childPosition);

	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getGroupCount() {

		// Everything sits under one group whose header is an empty layout.
		return 1;
	}

	@Override
	public Object getGroup(int arg0) {
		return arg0;
	}

	@Override
	public long getGroupId(int arg0) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		return thisActivity.getLayoutInflater().inflate(R.layout.unit_adapter_group_empty, parent, false);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return false;
	}

	public void createCellBank()
	{
		// Starts a new list on each call; the order of adds is the display order: reading cell,
		// timed-command cell, relays 1 to 4, relay 5, VFD widget, sensor cells, then the notes and
		// load-control widget row.
		cellBank = new ArrayList<View>();
		
		
		
		SensorCellView aView = new SensorCellView(thisActivity, thisSerialUnit.lastReading, thisSerialUnit.timezone);
		
		//add the reading/online control cell
		cellBank.add(aView);
		
	
		
		//add VFD/timed command cell when relevant
		if(thisSerialUnit.isCropLink())
		{
			CropLink crop = (CropLink)thisSerialUnit;
			
			// The copy is cast as well, so relay and VFD cells get matching live and edited
			// objects; it must be a CropLink whenever the live unit is one.
			CropLink etCrop = (CropLink)tempSerialUnit;
			
			// One timed-command cell is shown if the unit has either the timed start or the timed
			// stop ability.
			boolean hasTimedCommand = crop.hasCommandForKey(thisActivity.getString(R.string.kTimedStartCmdAbility), null) || crop.hasCommandForKey(thisActivity.getString(R.string.kTimedStopCmdAbility), null);
			SensorCellView tCell;
			
			
			if(hasTimedCommand)
			{
				// The flag passed tells the timed cell whether the unit has any available relays.
				tCell = new SensorCellView(thisActivity, crop.getNumAvailableRelays() > 0);
				cellBank.add(tCell);
			}
		
			//only the first relay cell added gets the leading flag
			boolean canBeCommanded = false;

			// A relay gets a cell when the unit has either an "on" or an "mo" command for that
			// relay number.
			if(crop.hasCommandForKey("relays", "1", "on") || crop.hasCommandForKey("relays", "1", "mo"))
			{
				canBeCommanded = true;
				tCell = new SensorCellView(thisActivity, crop.relay1, etCrop.relay1, true, this);
				cellBank.add(tCell);
			}
			
			if(crop.hasCommandForKey("relays", "2", "on") || crop.hasCommandForKey("relays", "2", "mo"))
			{
				tCell = new SensorCellView(thisActivity, crop.relay2, etCrop.relay2, !canBeCommanded, this);
				cellBank.add(tCell);
				canBeCommanded = true;
			}
			
			if(crop.hasCommandForKey("relays", "3", "on") || crop.hasCommandForKey("relays", "3", "mo"))
			{
				tCell = new SensorCellView(thisActivity, crop.relay3, etCrop.relay3, !canBeCommanded, this);
				cellBank.add(tCell);
				canBeCommanded = true;
			}
			
			if(crop.hasCommandForKey("relays", "4", "on") || crop.hasCommandForKey("relays", "4", "mo"))
			{
				tCell = new SensorCellView(thisActivity, crop.relay4, etCrop.relay4, !canBeCommanded, this);
				cellBank.add(tCell);
				canBeCommanded = true;
			}
			
			// Relay 5 is gated by the extra-relays flag and its own disabled flag rather than by a
			// command check; it is the last relay, so canBeCommanded is not updated afterwards.
			if(crop.hasExtraRelays && !crop.relay5.disabledFlag)
			{
				tCell = new SensorCellView(thisActivity, crop.relay5, etCrop.relay5, !canBeCommanded, this);
				cellBank.add(tCell);
			}
			
			if(crop.hasVFD)
			{
				// The VFD widget is placed in the row's container layout and given the live unit,
				// the copy and the pending-command adapter.
				View wCell = thisActivity.getLayoutInflater().inflate(R.layout.list_item_one_widget, null, false);
				
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				VFDWidgetView vfdWidgetView = new VFDWidgetView(thisActivity);

				vfdWidgetView.setUnitandTempUnit(crop, etCrop, deviceFragment.pendingCommandAdapter);



				FrameLayout layout = (FrameLayout)wCell.findViewById(R.id.container_layout);
				layout.addView(vfdWidgetView, params);

				cellBank.add(wCell);
			}
		}
		
		// Sensor rows come from the shared getSensorCells helper and are appended only when there
		// are any.
		ArrayList<View> sensorCells = getSensorCells(thisSerialUnit, false);
		if(sensorCells.size() > 0)
		{
			cellBank.addAll(sensorCells);
		}
		
		// The widget row is added when the unit has the notes ability, the load-control ability,
		// or both; each half is then shown or hidden on its own.
		if(thisSerialUnit.hasCommandForKey(thisActivity.getString(R.string.kNotes), null) || thisSerialUnit.hasCommandForKey(thisActivity.getString(R.string.kLoadControlCmdAbility), null))
		{
			View aWidgetCell = thisActivity.getLayoutInflater().inflate(R.layout.list_item_widget_button, null, false);
			RoundedFrameLayout notesContainerLayout = (RoundedFrameLayout)aWidgetCell.findViewById(R.id.notes_container_layout);
			RoundedFrameLayout linkedRelaysContainerLayout = (RoundedFrameLayout)aWidgetCell.findViewById(R.id.linked_relays_container_layout);
			RoundedFrameLayout loadControlContainerLayout = (RoundedFrameLayout)aWidgetCell.findViewById(R.id.load_control_container_layout);
			
			boolean hasNotes = thisSerialUnit.hasCommandForKey(thisActivity.getString(R.string.kNotes), null);
			boolean hasLoadControl = thisSerialUnit.hasCommandForKey(thisActivity.getString(R.string.kLoadControlCmdAbility), null);

			
			//SET NOTES WIDGET VISISBILITY
			if(hasNotes)
			{
				notesContainerLayout.setVisibility(View.VISIBLE);
				
				TextView widgetLabel = (TextView)aWidgetCell.findViewById(R.id.num_notes_label);
				ImageView widgetImageView = (ImageView)aWidgetCell.findViewById(R.id.notes_image_view);
				
				// The badge shows how many notes the unit holds.
				widgetLabel.setText(Integer.toString(thisSerialUnit.notes.size()));
				widgetImageView.setImageResource(R.drawable.notes);


				notesContainerLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opening notes is requested with a local broadcast of this action string,
						// so navigation is handled by whatever receiver is registered for it.
						Intent intent = new Intent(thisActivity.getString(R.string.kNotesActivitySegueRequestBroadcast));
						LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
					}
				});
			}
			else
			{
				notesContainerLayout.setVisibility(View.GONE);
			}
			
			// The linked-relays widget is always hidden on this screen.
			linkedRelaysContainerLayout.setVisibility(View.GONE);
			
			//SET LOAD CONTROL WIDGET VISISBILITY
			if(hasLoadControl)
			{
				loadControlContainerLayout.setVisibility(View.VISIBLE);
				
				TextView widgetLabel = (TextView)aWidgetCell.findViewById(R.id.num_load_control_label);
				ImageView widgetImageView = (ImageView)aWidgetCell.findViewById(R.id.load_control_image_view);

				// The badge counts the unit's override entries.
				widgetLabel.setText(Integer.toString(thisSerialUnit.overrideArray.size()));
				widgetImageView.setImageResource(R.drawable.lc);

				loadControlContainerLayout.setOnClickListener(view -> {
					// The host activity must be a DeviceActivity, or this cast throws.
					DeviceActivity rootActivity = (DeviceActivity)deviceFragment.getActivity();
					rootActivity.presentLoadControlActivity();
				});
			}
			else
			{
				loadControlContainerLayout.setVisibility(View.GONE);
			}
			
			cellBank.add(aWidgetCell);
		}

		boolean hasVFDWidget = false;

		if(thisSerialUnit.isCropLink())
		{

			CropLink cl = (CropLink)thisSerialUnit;

			// A VFD counts as commandable only while the unit's power is not POWER_OFF, although
			// the VFD row above is built whatever the power state.
			if(cl.hasVFD && thisSerialUnit.power != RenraRenApplication.powerStatus.POWER_OFF)
			{

				hasVFDWidget = true;
			}
		}
		
		if(!hasCommandableRelays && !hasVFDWidget) //don't show pending command view if the unit has no commandable items
		{
			deviceFragment.showPendingCommandView = false;
		}
		else
		{
			deviceFragment.showPendingCommandView = true;
		}
			
	}

}
