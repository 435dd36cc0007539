/*
 * Shows four date-range buttons for graphs. A click maps the button to a dateRangeType, logs an
 * analytics event, updates which button is selected, and sends a local broadcast whose "rangeType"
 * extra carries the chosen type to whatever graph code has registered for it.
 * setButtonStatesForDateRange can also be called from outside to sync the buttons to a range.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvotor.valley365.dataobjects.Solar;
import com.torvotor.valley365.views.BottomBorderButton;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;

public class GraphDateButtonView extends LinearLayout implements View.OnClickListener
{
	public Context mContext;
	public BottomBorderButton dayButton;
	public BottomBorderButton twoDayButton;
	public BottomBorderButton weekButton;
	public BottomBorderButton monthButton;
	private Unit thisUnit;

	public GraphDateButtonView(Context context)
	{
		super(context);
		initView(context);
	}

	public GraphDateButtonView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context)
	{
		mContext = context;
		inflate(context, R.layout.view_graph_date_button, this);
		// The unit is read once here; analytics events describe this unit even if the current unit
		// changes later.
		thisUnit = ((RenraRenApplication) mContext.getApplicationContext()).getCurrentUnit();
		dayButton = this.findViewById(R.id.dayButton);
		twoDayButton = this.findViewById(R.id.twoDayButton);
		weekButton = this.findViewById(R.id.weekButton);
		monthButton = this.findViewById(R.id.monthButton);

		dayButton.setOnClickListener(this);
		twoDayButton.setOnClickListener(this);
		weekButton.setOnClickListener(this);
		monthButton.setOnClickListener(this);
		dayButton.setTextColor(context.getColor(R.color.primary_text));
		twoDayButton.setTextColor(context.getColor(R.color.primary_text));
		weekButton.setTextColor(context.getColor(R.color.primary_text));
		monthButton.setTextColor(context.getColor(R.color.primary_text));
	}
	@Override
	public void onClick(View v)
	{
		// Guards dateRangeChanged, which would otherwise fall back to the day range for an unknown
		// view.
		if ((v == dayButton) ||
				(v == twoDayButton) ||
				(v == weekButton) ||
				(v == monthButton)) {
			dateRangeChanged(v);
		}
	}

	public void dateRangeChanged(View v)
	{
		Intent intent;
		// The day range is the fallback when the view matches none of the buttons.
		RenraRenApplication.dateRangeType type = RenraRenApplication.dateRangeType.DATE_RANGE_DAY;
		if (v == dayButton) {
			type = RenraRenApplication.dateRangeType.DATE_RANGE_DAY;
			trackGraphsSettingsEvent("Today");
		} else if (v == twoDayButton) {
			type = RenraRenApplication.dateRangeType.DATE_RANGE_2_DAY;
			trackGraphsSettingsEvent("2 Days");
		} else if (v == weekButton) {
			type = RenraRenApplication.dateRangeType.DATE_RANGE_WEEK;
			trackGraphsSettingsEvent("Week");
		} else if (v == monthButton) {
			type = RenraRenApplication.dateRangeType.DATE_RANGE_MONTH;
			trackGraphsSettingsEvent("Month");
		}

		setButtonStatesForDateRange(type);
		// The action string comes from resources, so receivers must register for that same string.
		intent = new Intent(getContext().getString(R.string.kDateRangeChangedBroadcast));
		// The enum is put into the intent as a serializable extra under "rangeType".
		intent.putExtra("rangeType", type);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}

	public void setButtonStatesForDateRange(RenraRenApplication.dateRangeType rangeType)
	{
		// A null range is treated as the day range, so one button is always selected for that
		// input.
		if (rangeType == null) {
			rangeType = RenraRenApplication.dateRangeType.DATE_RANGE_DAY;
		}
		switch (rangeType) {
			case DATE_RANGE_DAY: {
				dayButton.setSelectionState(true);
				twoDayButton.setSelectionState(false);
				weekButton.setSelectionState(false);
				monthButton.setSelectionState(false);
			}
			break;

			case DATE_RANGE_2_DAY: {
				dayButton.setSelectionState(false);
				twoDayButton.setSelectionState(true);
				weekButton.setSelectionState(false);
				monthButton.setSelectionState(false);
			}
			break;

			case DATE_RANGE_WEEK: {
				dayButton.setSelectionState(false);
				twoDayButton.setSelectionState(false);
				weekButton.setSelectionState(true);
				monthButton.setSelectionState(false);
			}
			break;

			case DATE_RANGE_MONTH: {
				dayButton.setSelectionState(false);
				twoDayButton.setSelectionState(false);
				weekButton.setSelectionState(false);
				monthButton.setSelectionState(true);
			}
			break;

			// OTHER, a range none of the buttons represents, leaves all four unselected.
			case DATE_RANGE_OTHER: {
				dayButton.setSelectionState(false);
				twoDayButton.setSelectionState(false);
				weekButton.setSelectionState(false);
				monthButton.setSelectionState(false);
			}
			break;
			// Any other enum value selects the month button.
			default: {
				dayButton.setSelectionState(false);
				twoDayButton.setSelectionState(false);
				weekButton.setSelectionState(false);
				monthButton.setSelectionState(true);
			}
			break;
		}
	}

	public void setLightColorTheme()
	{
		// Replaces the primary_text colour set in initView with white text and white borders.
		dayButton.setTextColor(Color.WHITE);
		twoDayButton.setTextColor(Color.WHITE);
		weekButton.setTextColor(Color.WHITE);
		monthButton.setTextColor(Color.WHITE);
		dayButton.setBorderColor(Color.WHITE);
		twoDayButton.setBorderColor(Color.WHITE);
		weekButton.setBorderColor(Color.WHITE);
		monthButton.setBorderColor(Color.WHITE);
	}

	public void trackGraphsSettingsEvent(String nameOfButton)
	{
		// Without a current unit no analytics event is logged, though the range still changes and
		// is broadcast.
		if (thisUnit == null) {
			return;
		} else {
			String serialNumberUnsupported = thisUnit.serial;
			// Solar units are identified by their solar device id and all other units by their
			// serial number; the cast relies on the unit type matching the Solar class.
			Bundle bundle = FirebaseAnalyticsManager.getDeviceGraphParams((thisUnit.unitType == RenraRenApplication.unitTypeNumber.SOLAR_UNIT_TYPE) ? ((Solar) thisUnit).getSolarDeviceId() : serialNumberUnsupported,
					thisUnit.unitType.toString(), nameOfButton, "Device Graphs", thisUnit.getLateralType());
			FirebaseAnalyticsManager.logEvent("button_click", bundle);
		}
	}
}
