/*
 * Shows and edits a unit's travel direction, either as a forward/reverse switch or, for a
 * FieldCommander whose rndir is set, as a single change-direction button. initView picks the mode
 * once and hides the other layout, then setupView labels and wires the visible control. Toggling
 * the switch flips tempUnit.dir and queues or withdraws a forward or reverse command by comparing
 * it with thisUnit's direction. Pressing the change button queues a direction-change command and
 * switches the button's look.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvotor.valley365.utilities.Utilities;
import com.torvotor.valley365.views.V365CustomSwitch;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;

public class DirectionWidgetView extends WidgetView
{
	public TextView titleLabel;
	public Button changeDirButton;
	public LinearLayout switchLayout;
	public V365CustomSwitch switchButton1;
	public FrameLayout changeDirLayout;
	/**
	 * changeDirSelected flips on each press and only drives the button's look. hasChangeDirButton
	 * is fixed in initView.
	 */
	public boolean changeDirSelected, hasChangeDirButton;

	public DirectionWidgetView(Context context) 
	{
		super(context);
	}

	public DirectionWidgetView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	@Override
	public void initView(Context context) 
	{
		super.initView(context);

		layoutResourceID = R.layout.view_direction_widget;
		if (layoutResourceID != -1)
		{
			View view = View.inflate(context, layoutResourceID, this);
			titleLabel = view.findViewById(R.id.title_label);
			
			switchLayout = view.findViewById(R.id.switch_layout);
			switchButton1 = view.findViewById(R.id.switch_button_1);

			changeDirButton	= view.findViewById(R.id.change_dir_button);
			changeDirLayout	= view.findViewById(R.id.change_dir_layout);

			// Units that are not FieldCommander always get the switch.
			hasChangeDirButton	= false;

			if (thisUnit.isFieldCommander())
			{
				hasChangeDirButton	= ((FieldCommander)thisUnit).rndir;
			}
			
			if (hasChangeDirButton)
			{
				switchLayout.setVisibility(GONE);
				changeDirLayout.setVisibility(VISIBLE);
			}
			else
			{
				switchLayout.setVisibility(VISIBLE);
				changeDirLayout.setVisibility(GONE);
			}

			setupView();
		}
	}

	public void setupView()
	{
		titleLabel.setText(mContext.getString(R.string.direction_short_title));

		if (hasChangeDirButton)
		{
			int switchState;

			if (changeDirSelected)
			{
				switchState	= 1;	//On
			}
			else
			{
				switchState	= 0;	//Off
			}

			setChangeDirButtonState(switchState);
		}
		else
		{
			switchButton1.setAreLabelsShown(true);

			switchButton1.setARAS(false);
			switchButton1.getLabelOn().setText(mContext.getString(R.string.forward_short).toUpperCase());
			switchButton1.getLabelOff().setText(mContext.getString(R.string.reverse_short).toUpperCase());

			// The default state shows the current direction, and the checked state shows the
			// edited one, so a pending change is visible.
			switchButton1.setDefaultState(thisUnit.getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_FORWARD);

			switchButton1.getCustomSwitch().setChecked(tempUnit.getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_FORWARD);
		}

		// Controls are dimmed only when none of the forward, reverse and change-direction
		// abilities is available. Otherwise both controls are made active, though only one is
		// visible.
		if (!thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kFwdCmdAbility), null) && !thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kRevCmdAbility), null) && !thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kChangeDirCmdAbility), null))
		{
			setViewOpacity(switchButton1, 0.5f);
			setViewOpacity(changeDirButton, 0.5f);
			switchButton1.getCustomSwitch().setOnClickListener(null);
			switchButton1.getCustomSwitch().setClickable(false);
			changeDirButton.setOnClickListener(null);

		}
		else
		{
			setViewOpacity(switchButton1, 1.0f);
			setViewOpacity(changeDirButton, 1.0f);
			switchButton1.getCustomSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> {
				switchButton1Action();
			});
			switchButton1.getCustomSwitch().setClickable(true);

			changeDirButton.setOnClickListener(v -> {
				changeDirButtonAction();
			});

		}
	}

	/**
	 * State 0 gives a plain green background and 1 a hatched drawable. Any other value leaves the
	 * background unchanged.
	 */
	public void setChangeDirButtonState(int state)
	{
		switch (state)
		{
			case 0:
			{
				changeDirButton.setBackgroundColor(mContext.getColor(R.color.start_green_color));
				break;
			}
			case 1:
			{
				RenraRenApplication.setViewBackgroundDrawable(changeDirButton, ContextCompat.getDrawable(mContext, R.drawable.switch_on_hatched_background));
				break;
			}
		}
	}

	public void switchButton1Action()
	{
		// Returns silently when either unit or the adapter is null. The switch then stays where
		// the user moved it, but no command is queued.
		if(thisUnit == null || tempUnit == null || pendingCommandAdapter ==null )
			return;
		// The flip reads the displayed direction, so any value other than forward becomes forward.
		if (tempUnit.getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_FORWARD) 
		{
			tempUnit.dir	= RenraRenApplication.directionStatus.DIRECTION_REVERSE;
		} 
		else 
		{
			tempUnit.dir	= RenraRenApplication.directionStatus.DIRECTION_FORWARD;
		}

		HashMap<String, Object> dirFwdCmdHashMap = new HashMap<>();
		dirFwdCmdHashMap.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
		HashMap<String, Object> dirRevCmdHashMap = new HashMap<>();
		dirRevCmdHashMap.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);    

		// A direction that now differs from the current one queues its command and logs a click
		// event. A direction back at the current one withdraws the opposite command. Example:
		// current forward, switched to reverse (reverse queued), then back to forward, which
		// removes the reverse command.
		if (thisUnit.getDirectionForDisplay() != tempUnit.dir) 
		{
			String directionName = "";
			if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD) 
			{
				pendingCommandAdapter.pendingCommandAdded(dirFwdCmdHashMap);
				directionName = "Forward";
			} 
			else 
			{
				pendingCommandAdapter.pendingCommandAdded(dirRevCmdHashMap);
				directionName = "Reverse";
			}
			FirebaseAnalyticsManager.logEvent("button_click", Utilities.getCommandButtonsAnalyticsParams(thisUnit.serial, thisUnit.unitType.toString(),
					directionName, "device_detail_View", thisUnit.getLateralType()));
		} 
		else 
		{
			if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD) 
			{
				pendingCommandAdapter.removeCmdIfExists(dirRevCmdHashMap);
			} 
			else 
			{
				pendingCommandAdapter.removeCmdIfExists(dirFwdCmdHashMap);
			}
			pendingCommandAdapter.notifyDataSetChanged();
		}

		pendingCommandAdapter.notifyDataSetChanged();

		setupView();
	}

	/**
	 * Each press adds another change-direction command, and nothing here removes one. The switch
	 * state only records whether the press count is odd.
	 */
	public void changeDirButtonAction()
	{
		HashMap<String, Object> changeDirCmdHashMap = new HashMap<>();
		changeDirCmdHashMap.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_CHANGE);    
		pendingCommandAdapter.pendingCommandAdded(changeDirCmdHashMap);

		changeDirSelected = ! changeDirSelected;


		int switchState;

		if (changeDirSelected)
		{
			switchState	= 1;	//On
		}
		else
		{
			switchState	= 0;	//Off
		}

		setChangeDirButtonState(switchState);		
	}

}
