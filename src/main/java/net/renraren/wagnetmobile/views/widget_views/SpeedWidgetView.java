/*
 * Shows and edits one unit's speed settings by comparing an edited copy, tempUnit, with the unit
 * itself, thisUnit, and turning each difference into entries in pendingCommandAdapter. initView
 * inflates and binds the layout, titles the selection buttons for the unit type, registers the
 * pump-state receiver for CommanderVP and IconLink units, and calls setupView. setupView derives
 * the mode (panel, flat rate, forward/reverse flat rate or VRI table) from tempUnit, shows one of
 * three layouts, fills its fields, marks each value that differs from thisUnit, and wires the
 * buttons and editors. A selection button runs one of four mode actions, and a Done key in an
 * editor runs processTextField. Both change tempUnit, rebuild the matching pending commands
 * through an updateCommandFor method and call setupView again, so the screen is redrawn from
 * tempUnit rather than patched.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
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
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.IconLink;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;
import net.renraren.wagnetmobile.views.TableGraphicButton;

/**
 * Uses the inherited thisUnit, tempUnit, mContext, thisActivity, pendingCommandAdapter and
 * layoutResourceID, along with the setViewOpacity, setTextFieldState and setSelectionButtonState
 * helpers. Every mode, field and command decision below branches on the unit type checks
 * isFieldCommander, isPrecisionLink, isTrackerSP, isCommanderVP, isIconLink and isSwingUniversal.
 */
public class SpeedWidgetView extends WidgetView
{
	/**
	 * Mode derived from tempUnit by setSpeedSelection. Through setSpeedSetupState it decides which
	 * layout is visible, and in setupView it decides whether the table button draws its table (VRI
	 * only) or shows its icon label.
	 */
	public enum speedSelection
	{
		/**
		 * Chosen only for isFieldCommander units whose tempUnit.activeSpeedTable is 4, and only
		 * when dual flat rate is not in effect.
		 */
		SPEED_SELECTION_PANEL,
		SPEED_SELECTION_FLAT_RATE,
		SPEED_SELECTION_DUAL_FLAT_RATE,
		/**
		 * Fallback for every state the other three do not match, e.g. a Field Commander on any
		 * table index other than 4 or 6, or a PrecisionLink with VRIFlag set.
		 */
		SPEED_SELECTION_VRI
	}
	
	/**
	 * Which layout is visible. STANDARD shows the read-only staticFieldLayout and serves both
	 * panel and VRI modes, FLAT_RATE shows the single editor rows, and DUAL_FLAT_RATE shows the
	 * forward and reverse rows.
	 */
	public enum speedSetupState
	{
		SPEED_SETUP_STATE_STANDARD,
		SPEED_SETUP_STATE_FLAT_RATE,
		SPEED_SETUP_STATE_DUAL_FLAT_RATE
	}
	
	/**
	 * Recomputed at the start of every setupView call from tempUnit, so a value assigned here
	 * directly is overwritten by the next redraw.
	 */
	public speedSelection currentSpeedSelection;
	/**
	 * Set only by setSpeedSetupState; setupView reads it to decide which block of fields to fill.
	 */
	public speedSetupState currentSpeedSetupState;
	
	/**
	 * View references are bound once in initView. setupView rewrites their text, visibility and
	 * state on every call.
	 */
	public TextView titleLabel;
	/**
	 * Custom graphic button. setupView hands it tempUnit and that unit's current table, and sets
	 * shouldDrawTable only in VRI mode.
	 */
	public TableGraphicButton tableButton;
	public RoundedFrameLayout tableButtonRoundedFrame;
	public ImageButton tableButtonLabel;
	public TextView tableLabel;
	/**
	 * Four mode buttons whose meaning depends on the unit type. setSelectionButtonTitles labels
	 * them, and the selectionNButtonAction methods act on the same positions.
	 */
	public Button selection1Button;
	public Button selection2Button;
	public Button selection3Button;
	public Button selection4Button;
	/**
	 * Single flat-rate editor block. processTextField ignores textField1 to textField3 unless this
	 * block is visible.
	 */
	public LinearLayout flatRateLayout;
	/**
	 * Rows of the single block: textField1 takes a speed percent (a rate for PrecisionLink units),
	 * textField2 a rate and textField3 a time in hours.
	 */
	public EditText textField1;
	public EditText textField2;
	public EditText textField3;
	/**
	 * Unit suffix labels such as "%", the inch or millimetre name, and the hour abbreviation; in
	 * metric, setupView widens them.
	 */
	public TextView textField1Label;
	public TextView textField2Label;
	public TextView textField3Label;
	/**
	 * Row titles set per unit type in setupView, e.g. percent, rate, and revolution or full pass.
	 */
	public TextView textField1TitleLabel;
	public TextView textField2TitleLabel;
	public TextView textField3TitleLabel;
	/**
	 * Rows hidden per unit type and lateral. For a Field Commander that is not a CIRCLE lateral,
	 * initView hides them.
	 */
	public LinearLayout textField2Layout;
	public LinearLayout textField3Layout;
	/**
	 * Shown only while tempUnit.underSpeedOverride is set.
	 */
	public LinearLayout overrideLayout;
	public TextView overrideLabel;
	/**
	 * Warning block shown only for isFieldCommander units on table index 4 while neither dual
	 * flat-rate index (forward 6, reverse 8) is set.
	 */
	public LinearLayout panelSpeedLayout;
	public TextView panelSpeedLabel;
	
	/**
	 * Two-row editor block for forward and reverse values. Swing units also use it in flat-rate
	 * mode, with the forward row for the linear part and the reverse row for the pivot part.
	 */
	public LinearLayout dualFlatRateLayout;
	public TextView fwdLabel;
	public TextView revLabel;
	/**
	 * Forward row: speed percent (rate for PrecisionLink), rate and hours, in the same order as
	 * textField1 to textField3.
	 */
	public EditText fwdTextField1;
	public EditText fwdTextField2;
	public EditText fwdTextField3;
	public TextView fwdTextField1Label;
	public TextView fwdTextField2Label;
	public TextView fwdTextField3Label;	
	/**
	 * Reverse row, laid out like the forward row; processTextField treats it as the running
	 * direction only while tempUnit.dir is DIRECTION_REVERSE.
	 */
	public EditText revTextField1;
	public EditText revTextField2;
	public EditText revTextField3;	
	public TextView revTextField1Label;
	public TextView revTextField2Label;
	public TextView revTextField3Label;	
	public LinearLayout fwdTextField2Layout;
	public LinearLayout fwdTextField3Layout;
	public LinearLayout revTextField2Layout;
	public LinearLayout revTextField3Layout;
	
	/**
	 * Read-only labels shown in the STANDARD state, i.e. in panel speed and VRI table modes.
	 */
	public RelativeLayout staticFieldLayout;
	/**
	 * Static rows: speed percent (rate for PrecisionLink), rate, and time per revolution or pass,
	 * each with its unit appended in setupView.
	 */
	public TextView field1TitleLabel;
	public TextView field1Label;
	public LinearLayout field2Layout;
	public TextView field2TitleLabel;
	public TextView field2Label;
	public LinearLayout field3Layout;
	public TextView field3TitleLabel;
	public TextView field3Label;
	
	/**
	 * Table picked by the last mode action. The updateCommandFor methods put its name into the
	 * table command, and showEditDirectionAlert reads and edits its direction, so it must be
	 * non-null before either runs.
	 */
	public SpeedTable thisTable;
	
	public SpeedWidgetView(Context context)
	{
		super(context);
	}
	
	public SpeedWidgetView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public void initView(Context context)
	{
		super.initView(context);
		
		layoutResourceID = R.layout.view_speed_widget;
		
		if (layoutResourceID != -1)
		{
			// Inflating with this view as the root attaches the layout's children to it, so
			// findViewById on the result reaches every child bound below.
			View view = View.inflate(context,layoutResourceID, this);
			
			this.titleLabel = view.findViewById(R.id.title_label);
			this.tableButton = view.findViewById(R.id.table_button);
			this.tableButtonRoundedFrame = view.findViewById(R.id.table_button_rounded_frame);
			this.tableButtonLabel = view.findViewById(R.id.table_button_label);
			this.tableLabel = (TextView) view.findViewById(R.id.table_label);
			this.selection1Button = (Button) view.findViewById(R.id.selection_1_button);
			this.selection2Button = (Button) view.findViewById(R.id.selection_2_button);
			this.selection3Button = (Button) view.findViewById(R.id.selection_3_button);
			this.selection4Button = (Button) view.findViewById(R.id.selection_4_button);
			
			this.flatRateLayout = (LinearLayout) view.findViewById(R.id.flat_rate_layout);
			this.textField1 = (EditText) view.findViewById(R.id.text_field_1);
			this.textField2 = (EditText) view.findViewById(R.id.text_field_2);
			this.textField3 = (EditText) view.findViewById(R.id.text_field_3);
			this.textField1Label = (TextView) view.findViewById(R.id.text_field_1_label);
			this.textField2Label = (TextView) view.findViewById(R.id.text_field_2_label);
			this.textField3Label = (TextView) view.findViewById(R.id.text_field_3_label);
			this.textField1TitleLabel = (TextView) view.findViewById(R.id.text_field_1_title_label);
			this.textField2TitleLabel = (TextView) view.findViewById(R.id.text_field_2_title_label);
			this.textField3TitleLabel = (TextView) view.findViewById(R.id.text_field_3_title_label);
			this.textField2Layout = (LinearLayout) view.findViewById(R.id.text_field_2_layout);
			this.textField3Layout = (LinearLayout) view.findViewById(R.id.text_field_3_layout);
			
			this.overrideLayout = (LinearLayout) view.findViewById(R.id.override_layout);
			this.overrideLabel = (TextView) view.findViewById(R.id.override_label);
			this.panelSpeedLayout = (LinearLayout) view.findViewById(R.id.panel_speed_layout);
			this.panelSpeedLabel = (TextView) view.findViewById(R.id.panel_speed_label);
			
			this.dualFlatRateLayout = (LinearLayout)view.findViewById(R.id.dual_flat_rate_layout);
			this.fwdLabel = (TextView)view.findViewById(R.id.forward_label);
			this.revLabel = (TextView)view.findViewById(R.id.reverse_label);
			this.fwdTextField1 = (EditText)view.findViewById(R.id.fwd_text_field_1);
			this.fwdTextField2 = (EditText)view.findViewById(R.id.fwd_text_field_2);
			this.fwdTextField3 = (EditText)view.findViewById(R.id.fwd_text_field_3);
			this.fwdTextField1Label = (TextView)view.findViewById(R.id.fwd_text_field_1_label);
			this.fwdTextField2Label = (TextView)view.findViewById(R.id.fwd_text_field_2_label);
			this.fwdTextField3Label = (TextView)view.findViewById(R.id.fwd_text_field_3_label);	
			this.revTextField1 = (EditText)view.findViewById(R.id.rev_text_field_1);
			this.revTextField2 = (EditText)view.findViewById(R.id.rev_text_field_2);
			this.revTextField3 = (EditText)view.findViewById(R.id.rev_text_field_3);
			this.revTextField1Label = (TextView)view.findViewById(R.id.rev_text_field_1_label);
			this.revTextField2Label = (TextView)view.findViewById(R.id.rev_text_field_2_label);
			this.revTextField3Label = (TextView)view.findViewById(R.id.rev_text_field_3_label);	
			this.fwdTextField2Layout = (LinearLayout)view.findViewById(R.id.fwd_text_field_2_layout);
			this.fwdTextField3Layout = (LinearLayout)view.findViewById(R.id.fwd_text_field_3_layout);
			this.revTextField2Layout = (LinearLayout)view.findViewById(R.id.rev_text_field_2_layout);
			this.revTextField3Layout = (LinearLayout)view.findViewById(R.id.rev_text_field_3_layout);
			
			this.staticFieldLayout = (RelativeLayout)view.findViewById(R.id.static_field_layout);
			this.field1TitleLabel = (TextView)view.findViewById(R.id.field_1_title_label);
			this.field1Label = (TextView)view.findViewById(R.id.field_1_label);
			this.field2Layout = (LinearLayout)view.findViewById(R.id.field_2_layout);
			this.field2TitleLabel = (TextView)view.findViewById(R.id.field_2_title_label);
			this.field2Label = (TextView)view.findViewById(R.id.field_2_label);
			this.field3Layout = (LinearLayout)view.findViewById(R.id.field_3_layout);
			this.field3TitleLabel = (TextView)view.findViewById(R.id.field_3_title_label);	
			this.field3Label = (TextView)view.findViewById(R.id.field_3_label);
			
			// thisUnit is dereferenced here without a null check, so it must already be set. For a
			// Field Commander that is not a CIRCLE lateral, the rate and hours rows of both editor
			// blocks and the static rate row are hidden.
			if (thisUnit.isFieldCommander() && (thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE))
			{
				textField2Layout.setVisibility(View.GONE);
				textField3Layout.setVisibility(View.GONE);
				
				fwdTextField2Layout.setVisibility(View.GONE);
				fwdTextField3Layout.setVisibility(View.GONE);
				revTextField2Layout.setVisibility(View.GONE);
				revTextField3Layout.setVisibility(View.GONE);
				field2Layout.setVisibility(View.GONE);
			}
			
			// Titles and hidden buttons depend only on thisUnit's type and capabilities, so they
			// are set once here rather than on every redraw.
			setSelectionButtonTitles();
			
			// Only CommanderVP and IconLink units get the pump-state receiver, because only their
			// pumpState gates the rate fields. onAttachedToWindow repeats this registration after
			// unregistering, so there is one registration at a time.
			if (tempUnit != null && thisUnit != null && (tempUnit.unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE || tempUnit.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE))
			{
                LocalBroadcastManager.getInstance(mContext).registerReceiver(
                        pumpCommandStateChangedReceiver, new IntentFilter(mContext.getString(R.string.kPumpCommandStateChangedBroadcast)));
			}
			
			// Must come after all bindings above, since it reads every one of these views.
			setupView();
		}
	}
	
	/**
	 * Applies the text from one editor to tempUnit. The editor is matched by identity, the text is
	 * parsed with the default locale's NumberFormat and compared with the current value at the
	 * precision the field shows, and only a visible change updates tempUnit, sets the table index
	 * marking speed or rate entry, rebuilds pending commands and redraws. Hours entries skip the
	 * comparison and always apply. Unparsable text, including an empty field, is caught and leaves
	 * tempUnit and the field unchanged.
	 */
	public void processTextField(EditText field, String resString)
	{
		ParseException e;
		// Formatters used for comparison at whole, tenths and hundredths precision. Two values
		// count as the same when they print alike, e.g. 45.04 and 45.0 both print "45.0" in
		// tenths, so an edit below the shown precision does nothing.
		DecimalFormat formatter = new DecimalFormat("#,##0");
		DecimalFormat formatter1 = new DecimalFormat("#,##0.0");
		DecimalFormat formatter2 = new DecimalFormat("#,##0.00");
		
		if (field == textField1)
		{			
			// A Done from a field whose block is hidden is dropped, so only the visible layout can
			// change tempUnit.
			if (flatRateLayout.getVisibility() != View.VISIBLE)
			{
				return;
			}
			
			try
			{
				// parse reads the longest leading number and ignores the rest, so "12abc" gives
				// 12, while text with no leading number throws ParseException.
				NumberFormat nf = NumberFormat.getInstance();
				double value = nf.parse(resString).doubleValue();
				
				// PrecisionLink units enter an application rate in this field, not a speed
				// percent.
				if (thisUnit.isPrecisionLink())
				{
					PrecisionLink pl = (PrecisionLink)tempUnit;
					double baseSpeed = pl.getCurrRate();
					
					boolean same = false;

					// Rates compare at whole numbers from 100 up and tenths below in metric, and
					// at hundredths in inches, the same precision setupView uses to print them.
					if (thisUnit.shouldDisplayMetricUnits())
					{
						if (baseSpeed >= 100)
						{
							same = formatter.format(value).equals(formatter.format(baseSpeed));
						}
						else
						{
							same = formatter1.format(value).equals(formatter1.format(baseSpeed));
						}					
					}
					else
					{
						same = formatter2.format(value).equals(formatter2.format(baseSpeed));
					}
					if (!same)
					{
						// Metric entries are in millimetres and are converted to inches before
						// getRoundedRate, since currRate is kept in inches.
						if (thisUnit.shouldDisplayMetricUnits())
						{
							value = RenraRenApplication.convertValue(value, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
						}
						
						// A new flat rate also selects table index 6 and clears VRIFlag, which
						// setSpeedSelection then reads as flat-rate mode for a PrecisionLink.
						pl.currRate = pl.getRoundedRate(value);
						tempUnit.setActiveSpeedTableValue(6);
						pl.VRIFlag = false;
						
						updateCommandForTKRFlatSpeed();
						pendingCommandAdapter.notifyDataSetChanged();
						setupView();
					}
				}
				else
				{
					boolean same = false;
					// Speed percent compares at whole numbers first, e.g. 45.4 and 45 count as the
					// same. The next check switches to tenths for CommanderVP, IconLink and Field
					// Commander, which print speeds in tenths.
					same = formatter.format(value).equals(formatter.format(tempUnit.pivotSpeed));
					
					if (thisUnit.isCommanderVP() || thisUnit.isIconLink() || thisUnit.isFieldCommander())
					{
						same = formatter1.format(value).equals(formatter1.format(tempUnit.pivotSpeed));
					}
					if (!same)
					{
						double newSpeed = value;
								
						// Clamped to 0 through 100, e.g. 130 becomes 100 and -5 becomes 0.
						if (newSpeed > 100)
						{
							newSpeed = 100;
						}
						else if (newSpeed < 0)
						{
							newSpeed = 0;
						}	
						if (thisUnit.isFieldCommander())
						{
							// Field Commander speeds move in half-percent steps: 47.3 doubles to
							// 94.6, rounds to 95 and halves to 47.5, while 47.2 gives 47.0.
							newSpeed = Math.round(newSpeed * 2.0) / 2.0;
						}
						tempUnit.pivotSpeed = newSpeed;	
						
						// Field Commander derives the rate from the new speed and selects index 6.
						// CommanderVP and IconLink derive the rate too but select 7. TrackerSP
						// copies the unit's own acreInches and selects 7.
						if (thisUnit.isFieldCommander())
						{
							tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
							
							tempUnit.setActiveSpeedTableValue(6);
							
							updateCommandForTKRFlatSpeed();
							pendingCommandAdapter.notifyDataSetChanged();
							setupView();
						}
						else
						{
							if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
							{
								tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
								
								tempUnit.setActiveSpeedTableValue(7);
								
								updateCommandForTKRFlatSpeed();
							}		
							if (thisUnit.isTrackerSP())
							{
								tempUnit.acreInches = thisUnit.acreInches;
								
								tempUnit.setActiveSpeedTableValue(7);
								
								updateCommandForTKRFlatSpeed();
							}
							
							// Runs for every unit outside the Field Commander branch, even one
							// matching no type check, so the view still redraws with the stored
							// speed.
							pendingCommandAdapter.notifyDataSetChanged();
							setupView();
						}
					}
				}
			}
			catch (ParseException ex)
			{
				e = ex;
			}
		}
		else if (field == textField2)
		{			
			if (flatRateLayout.getVisibility() != View.VISIBLE)
			{
				return;
			}
			
			try
			{
				NumberFormat nf = NumberFormat.getInstance();
				double value = nf.parse(resString).doubleValue();
				
				// Rate field: compared with tempUnit's current acreInches at the precision the
				// field prints.
				double baseRate = tempUnit.getAcreInches();
				
				boolean same = false;
				if (thisUnit.shouldDisplayMetricUnits())
				{
					if (baseRate >= 100)
					{
						same = formatter.format(value).equals(formatter.format(baseRate));
					}
					else
					{
						same = formatter1.format(value).equals(formatter1.format(baseRate));
					}
				}
				else
				{
					same = formatter2.format(value).equals(formatter2.format(baseRate));
				}
				
				if (!same)
				{
					// The typed value is stored as the rate; the matching speed is then chosen per
					// unit type below.
					tempUnit.setAcreInches(value);
					
					// Field Commander derives the speed from the new rate and selects index 6.
					if (thisUnit.isFieldCommander())
					{
						tempUnit.pivotSpeed = tempUnit.getSpeedForRate(tempUnit.acreInches);
						
						tempUnit.setActiveSpeedTableValue(6);
						
						updateCommandForTKRFlatSpeed();
						pendingCommandAdapter.notifyDataSetChanged();
						setupView();
					}
					else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())
					{
						if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
						{
							tempUnit.pivotSpeed = tempUnit.getSpeedForRate(tempUnit.acreInches);
						}
						// TrackerSP keeps the unit's speed instead of deriving one, while
						// CommanderVP and IconLink derive it from the rate.
						if (thisUnit.isTrackerSP())
						{
							tempUnit.pivotSpeed = thisUnit.pivotSpeed;
						}
						// All three types select 6 here, but IconLink is moved on to 7 straight
						// after.
						tempUnit.setActiveSpeedTableValue(6);
						if (thisUnit.isIconLink())
						{
							tempUnit.setActiveSpeedTableValue(7);
						}
						
						updateCommandForTKRFlatSpeed();
						pendingCommandAdapter.notifyDataSetChanged();
						setupView();
					}
				}
			}
			catch (ParseException ex)
			{
				e = ex;
			}
		}
		else if (field == textField3)
		{			
			if (flatRateLayout.getVisibility() != View.VISIBLE)
			{
				return;
			}
			
			try
			{
				NumberFormat nf = NumberFormat.getInstance();
				double value = nf.parse(resString).doubleValue();
				
				// Hours field: hours are turned into a speed, and that speed into a rate. With no
				// same-value check, each Done re-applies the entry.
				tempUnit.pivotSpeed = tempUnit.getSpeedForHours(value);
				tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
				
				// After an hours entry, Field Commander selects index 6 and the other three types
				// select 7.
				if (tempUnit.isFieldCommander())
				{
					tempUnit.setActiveSpeedTableValue(6);
					
					updateCommandForTKRFlatSpeed();
					pendingCommandAdapter.notifyDataSetChanged();
					setupView();
				}
				else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP() || tempUnit.isIconLink())  
				{
					tempUnit.setActiveSpeedTableValue(7);
					
					updateCommandForTKRFlatSpeed();
					pendingCommandAdapter.notifyDataSetChanged();
					setupView();
				}
			}
			catch (ParseException ex)
			{
				e = ex;
			}
		}
		else if (field == fwdTextField1)
		{			
			// Forward row; ignored unless the two-row block is visible.
			if (dualFlatRateLayout.getVisibility() != View.VISIBLE)
			{
				return;
			}
			
			try
			{
				NumberFormat nf = NumberFormat.getInstance();
				double value = nf.parse(resString).doubleValue();
				
				// Swing units use the forward row for the linear part. The entry sets linearSpeed
				// (clamped to 0 through 100) and linearDepth is derived from it, compared at
				// tenths.
				if (thisUnit.isSwingUniversal())
				{
					IconLink sp = (IconLink)tempUnit;
					
					boolean same = false;
					same = formatter1.format(value).equals(formatter1.format(sp.linearSpeed));
					
					if (!same)
					{
						double newSpeed = value;
								
						if (newSpeed > 100)
						{
							newSpeed = 100;
						}
						else if (newSpeed < 0)
						{
							newSpeed = 0;
						}
						sp.linearSpeed = newSpeed;
						sp.linearDepth = sp.getLinearRateForSpeed(sp.linearSpeed);
						
						tempUnit.setActiveSpeedTableValue(7);
						
						updateCommandForTKRFlatSpeed();
						pendingCommandAdapter.notifyDataSetChanged();
						setupView();
					}
				}
				else if (thisUnit.isPrecisionLink())
				{
					PrecisionLink pl = (PrecisionLink)tempUnit;
					
					double baseSpeed;

					// While running in reverse, the forward rate sits in slot 0 of the forward
					// flat-rate table; otherwise it is the live currRate.
					if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
					{
						baseSpeed = tempUnit.getForwardFlatRateTable().rates[0];
					}
					else
					{
						baseSpeed = pl.currRate;
					}
					
					boolean same = false;

					if (thisUnit.shouldDisplayMetricUnits())
					{
						// The stored inch value is converted to millimetres so it is compared in
						// the units the user typed.
						baseSpeed = RenraRenApplication.convertValue(baseSpeed, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);

						if (baseSpeed >= 100.0)
						{
							same = formatter.format(value).equals(formatter.format(baseSpeed));
						}
						else
						{
							same = formatter1.format(value).equals(formatter1.format(baseSpeed));
						}
					}
					else
					{
						same = formatter2.format(value).equals(formatter2.format(baseSpeed));
					}
					if (!same)
					{
						double convertedSpeed = value;
						
						if (thisUnit.shouldDisplayMetricUnits())
						{
							convertedSpeed = RenraRenApplication.convertValue(convertedSpeed, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
						}
						
						double newSpeed = pl.getRoundedRate(convertedSpeed);
						
						// currRate is overwritten only while running forward, because only then
						// does it hold the forward value. The forward table's slot 0 is written
						// either way so it always carries the forward setting.
						if (tempUnit.dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE)
						{
							pl.currRate = newSpeed;
						}
						
						tempUnit.getForwardFlatRateTable().rates[0] = newSpeed;
						updateCommandForPLDualFlatRate();
						
						pendingCommandAdapter.notifyDataSetChanged();
						setupView();
					}
				}
				else
				{
					double baseSpeed;

					// Same split for speeds: forward table slot 0 while reversing, pivotSpeed
					// otherwise. pivotSpeed always holds the running direction's speed.
					if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
					{
						baseSpeed = tempUnit.getForwardFlatRateTable().speeds[0];
					}
					else
					{
						baseSpeed = tempUnit.pivotSpeed;
					}
					
					boolean same = false;
					same = formatter.format(value).equals(formatter.format(baseSpeed));
					
					if (thisUnit.isCommanderVP() || thisUnit.isIconLink() || thisUnit.isFieldCommander())
					{
						same = formatter1.format(value).equals(formatter1.format(baseSpeed));
					}
					if (!same)
					{
						double newSpeed = value;
								
						if (newSpeed > 100)
						{
							newSpeed = 100;
						}
						else if (newSpeed < 0)
						{
							newSpeed = 0;
						}
						
						if (thisUnit.isFieldCommander())
						{
							newSpeed = Math.round(newSpeed * 2.0) / 2.0;
						}
						// pivotSpeed changes only when forward is the running direction, and for
						// CommanderVP and IconLink so does acreInches. The forward table always
						// receives the speed and its derived rate.
						if (tempUnit.dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE)
						{
							tempUnit.pivotSpeed = newSpeed;	
							
							if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
							{
								tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
							}
						}
						
						SpeedTable table = tempUnit.getForwardFlatRateTable();
						table.speeds[0] = newSpeed;
						table.rates[0] = tempUnit.getRateForSpeed(newSpeed);
						
						if (thisUnit.isFieldCommander())
						{
							updateCommandForFCDualFlatRate();
							pendingCommandAdapter.notifyDataSetChanged();
							setupView();
						}
						else
						{
							// Forward speed-entry index: 12 on grid units, 7 otherwise. For
							// CommanderVP and IconLink, updateCommandForTKRDualFlatRate tests
							// these values to queue a speed command instead of a rate command.
							if (thisUnit.hasVRIisGrid)
							{
								tempUnit.activeFwdSpeedTable = 12;
							}
							else
							{
								tempUnit.activeFwdSpeedTable = 7;
							}
							
							// The overall index follows only while forward is running. In reverse,
							// the reverse-row branches set it instead.
							if (tempUnit.dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE)
							{
								tempUnit.setActiveSpeedTableValue(7);
							}
							
							updateCommandForTKRDualFlatRate();
							pendingCommandAdapter.notifyDataSetChanged();
							setupView();
						}
					}
				}			
			}
			catch (ParseException ex)
			{
				e = ex;
			}
		}
		else if (field == fwdTextField2)
		{			
			if (dualFlatRateLayout.getVisibility() != View.VISIBLE)
			{
				return;
			}
			
			try
			{
				NumberFormat nf = NumberFormat.getInstance();
				double value = nf.parse(resString).doubleValue();
				
				// Swing forward row, rate part: compared at hundredths, or in metric at whole
				// numbers from 100 and tenths below. linearSpeed is then derived from the new
				// linearDepth.
				if (thisUnit.isSwingUniversal())
				{
					IconLink sp = (IconLink)tempUnit;
					double baseRate = sp.getLinearDepth();
					
					boolean same = false;
					same = formatter2.format(value).equals(formatter2.format(baseRate));
					
					if (thisUnit.shouldDisplayMetricUnits())
					{
						if (baseRate >= 100)
						{
							same = formatter.format(value).equals(formatter.format(baseRate));
						}
						else
						{
							same = formatter1.format(value).equals(formatter1.format(baseRate));
						}
					}
					
					if (!same)
					{
						sp.setLinearDepth(value);
						sp.linearSpeed = sp.getLinearSpeedForRate(sp.linearDepth);
						
						tempUnit.setActiveSpeedTableValue(7);
						
						updateCommandForTKRFlatSpeed();
						pendingCommandAdapter.notifyDataSetChanged();
						setupView();
					}
				}
				else
				{
					double baseSpeed;

					if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
					{
						baseSpeed = tempUnit.getForwardFlatRateTable().speeds[0];
					}
					else
					{
						baseSpeed = tempUnit.pivotSpeed;
					}
					
					// The base rate is derived from the forward speed rather than read from a
					// stored rate, and the entry is compared with that derived value.
					double baseRate = tempUnit.getRateForSpeed(baseSpeed);
					
					boolean same = false;
					if (thisUnit.shouldDisplayMetricUnits())
					{
						if (baseRate >= 100)
						{
							same = formatter.format(value).equals(formatter.format(baseRate));
						}
						else
						{
							same = formatter1.format(value).equals(formatter1.format(baseRate));
						}
					}
					else
					{
						same = formatter2.format(value).equals(formatter2.format(baseRate));
					}
					
					if (!same)
					{
						double convertedRate = value;
						if (thisUnit.shouldDisplayMetricUnits())
						{
							// Metric entries are converted to inches before being stored or turned
							// into a speed.
							convertedRate = RenraRenApplication.convertValue(convertedRate, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
						}
						
						if (tempUnit.dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE)
						{
							tempUnit.pivotSpeed = tempUnit.getSpeedForRate(convertedRate);
							
							if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
							{
								tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
							}
						}
						
						SpeedTable table = tempUnit.getForwardFlatRateTable();
						// The forward table keeps both the speed derived from the rate and the
						// rate itself.
						table.speeds[0] = tempUnit.getSpeedForRate(convertedRate);
						table.rates[0] = convertedRate;
						
						if (thisUnit.isFieldCommander())
						{
							updateCommandForFCDualFlatRate();
							pendingCommandAdapter.notifyDataSetChanged();
							setupView();
						}
						else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())
						{
							// Forward rate-entry index: 11 on grid units, 6 otherwise. With
							// forward running, the overall index also becomes 6.
							if (thisUnit.hasVRIisGrid)
							{
								tempUnit.activeFwdSpeedTable = 11;
							}
							else
							{
								tempUnit.activeFwdSpeedTable = 6;
							}
							
							if (tempUnit.dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE)
							{
								tempUnit.setActiveSpeedTableValue(6);
							}
							
							updateCommandForTKRDualFlatRate();
							pendingCommandAdapter.notifyDataSetChanged();
							setupView();
						}
					}
				}
			}
			catch (ParseException ex)
			{
				e = ex;
			}
		}
		else if (field == fwdTextField3)
		{			
			if (dualFlatRateLayout.getVisibility() != View.VISIBLE)
			{
				return;
			}
			
			try
			{
				NumberFormat nf = NumberFormat.getInstance();
				double value = nf.parse(resString).doubleValue();
				
				// Swing forward hours: linearSpeed comes from the linear hours, and linearDepth
				// from that speed.
				if (thisUnit.isSwingUniversal())
				{
					IconLink sp = (IconLink)tempUnit;
					sp.linearSpeed = sp.getLinearSpeedForHours(value);
					sp.linearDepth = sp.getLinearRateForSpeed(sp.linearSpeed);
					
					tempUnit.setActiveSpeedTableValue(7);
					
					updateCommandForTKRFlatSpeed();
					pendingCommandAdapter.notifyDataSetChanged();
					setupView();
				}
				else
				{
					// pivotSpeed changes only while forward is running. The table receives the
					// speed and rate computed from the same hours either way.
					if (tempUnit.dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE)
					{
						tempUnit.pivotSpeed = tempUnit.getSpeedForHours(value);
						
						if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
						{
							tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
						}
					}
					
					SpeedTable table = tempUnit.getForwardFlatRateTable();
					double newSpeed = tempUnit.getSpeedForHours(value);
					table.speeds[0] = newSpeed;
					table.rates[0] = tempUnit.getRateForSpeed(newSpeed);
					
					if (tempUnit.isFieldCommander())
					{
						updateCommandForFCDualFlatRate();
						pendingCommandAdapter.notifyDataSetChanged();
						setupView();
					}
					else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP() || tempUnit.isIconLink())
					{
						// After an hours entry, the speed-entry indices are used: 12 on grid
						// units, 7 otherwise.
						if (thisUnit.hasVRIisGrid)
						{
							tempUnit.activeFwdSpeedTable = 12;
						}
						else
						{
							tempUnit.activeFwdSpeedTable = 7;
						}
						
						if (tempUnit.dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE)
						{
							tempUnit.setActiveSpeedTableValue(7);
						}
						
						updateCommandForTKRDualFlatRate();
						pendingCommandAdapter.notifyDataSetChanged();
						setupView();
					}
				}
			}
			catch (ParseException ex)
			{
				e = ex;
			}
		}
		else if (field == revTextField1)
		{			
			if (dualFlatRateLayout.getVisibility() != View.VISIBLE)
			{
				return;
			}
			
			try
			{
				NumberFormat nf = NumberFormat.getInstance();
				double value = nf.parse(resString).doubleValue();
				
				// Swing units use the reverse row for the pivot part, so this edits pivotSpeed and
				// acreInches directly and queues flat speed commands, not reverse-table values.
				if (thisUnit.isSwingUniversal())
				{
					boolean same = false;
					same = formatter1.format(value).equals(formatter1.format(tempUnit.pivotSpeed));
					
					if (!same)
					{
						double newSpeed = value;
						
						if (newSpeed > 100)
						{
							newSpeed = 100;
						}
						else if (newSpeed < 0)
						{
							newSpeed = 0;
						}
						tempUnit.pivotSpeed = newSpeed;
						tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
						
						tempUnit.setActiveSpeedTableValue(7);
						
						updateCommandForTKRFlatSpeed();
						pendingCommandAdapter.notifyDataSetChanged();
						setupView();	
					}
				}
				else if (thisUnit.isPrecisionLink())
				{
					PrecisionLink pl = (PrecisionLink)tempUnit;
					double baseSpeed;
					
					// Mirror of the forward case: currRate holds the reverse rate only while
					// running in reverse; otherwise slot 0 of the reverse table holds it.
					if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
					{
						baseSpeed = pl.currRate;
					}
					else
					{
						baseSpeed = tempUnit.getReverseFlatRateTable().rates[0];
					}
					
					boolean same = false;
					if (thisUnit.shouldDisplayMetricUnits())
					{
						baseSpeed = RenraRenApplication.convertValue(baseSpeed, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
						
						if (baseSpeed >= 100)
						{
							same = formatter.format(value).equals(formatter.format(baseSpeed));
						}
						else
						{
							same = formatter1.format(value).equals(formatter1.format(baseSpeed));
						}
					}
					else
					{
						same = formatter2.format(value).equals(formatter2.format(baseSpeed));
					}
					if (!same)
					{
						double convertedSpeed = value;
						
						if (thisUnit.shouldDisplayMetricUnits())
						{
							convertedSpeed = RenraRenApplication.convertValue(convertedSpeed, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
						}
						
						double newSpeed = pl.getRoundedRate(convertedSpeed);
	
						if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
						{
							pl.currRate = newSpeed;
						}
						tempUnit.getReverseFlatRateTable().rates[0] = newSpeed;
						updateCommandForPLDualFlatRate();
						
						pendingCommandAdapter.notifyDataSetChanged();
						setupView();
					}
				}
				else
				{
					double baseSpeed;
					
					if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
					{
						baseSpeed = tempUnit.pivotSpeed;
					}
					else
					{
						baseSpeed = tempUnit.getReverseFlatRateTable().speeds[0];
					}
					
					boolean same = false;
					same = formatter.format(value).equals(formatter.format(baseSpeed));
					if (thisUnit.isCommanderVP() || thisUnit.isIconLink() || thisUnit.isFieldCommander())
					{
						same = formatter1.format(value).equals(formatter1.format(baseSpeed));
					}
					if (!same)
					{
						double newSpeed = value;
						
						if (newSpeed > 100)
						{
							newSpeed = 100;
						}
						else if (newSpeed < 0)
						{
							newSpeed = 0;
						}
						if (thisUnit.isFieldCommander())
						{
							newSpeed = Math.round(newSpeed * 2.0) / 2.0;
						}
						// pivotSpeed, and for CommanderVP and IconLink the matching acreInches,
						// change only when reverse is the running direction.
						if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
						{
							tempUnit.pivotSpeed = newSpeed;
							
							if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
							{
								tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
							}
						}
						
						SpeedTable table = tempUnit.getReverseFlatRateTable();
						table.speeds[0] = newSpeed;
						table.rates[0] = tempUnit.getRateForSpeed(newSpeed);
						
						if (thisUnit.isFieldCommander())
						{
							updateCommandForFCDualFlatRate();
							pendingCommandAdapter.notifyDataSetChanged();
							setupView();
						}
						else
						{
							// Reverse speed-entry index: 14 on grid units, 9 otherwise. With the
							// unit in reverse, the overall index becomes 9 as well.
							if (thisUnit.hasVRIisGrid)
							{
								tempUnit.activeRevSpeedTable = 14;
							}
							else
							{
								tempUnit.activeRevSpeedTable = 9;
							}
							
							if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
							{
								tempUnit.setActiveSpeedTableValue(9);
							}
							
							updateCommandForTKRDualFlatRate();
							pendingCommandAdapter.notifyDataSetChanged();
							setupView();
						}
					}
				}
			}
			catch (ParseException ex)
			{
				e = ex;
			}
		}
		else if (field == revTextField2)
		{			
			if (dualFlatRateLayout.getVisibility() != View.VISIBLE)
			{
				return;
			}
			
			try
			{
				NumberFormat nf = NumberFormat.getInstance();
				double value = nf.parse(resString).doubleValue();
				
				if (thisUnit.isSwingUniversal())
				{
					// Swing pivot rate: compared with tempUnit's acreInches. The pivot speed is
					// then derived from the new rate.
					double baseRate = tempUnit.getAcreInches();
					
					boolean same = false;
					same = formatter2.format(value).equals(formatter2.format(baseRate));
					
					if (thisUnit.shouldDisplayMetricUnits())
					{
						if (baseRate >= 100)
						{
							same = formatter.format(value).equals(formatter.format(baseRate));
						}
						else
						{
							same = formatter1.format(value).equals(formatter1.format(baseRate));
						}
					}
					
					if (!same)
					{
						tempUnit.setAcreInches(value);
						tempUnit.pivotSpeed = tempUnit.getSpeedForRate(tempUnit.acreInches);
						
						tempUnit.setActiveSpeedTableValue(7);
						
						updateCommandForTKRFlatSpeed();
						pendingCommandAdapter.notifyDataSetChanged();
						setupView();
					}
				}
				else
				{
					double baseSpeed;
					
					// Mirror of the forward row: pivotSpeed holds the reverse speed while
					// reversing; otherwise slot 0 of the reverse table does.
					if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
					{
						baseSpeed = tempUnit.pivotSpeed;
					}
					else
					{
						baseSpeed = tempUnit.getReverseFlatRateTable().speeds[0];
					}
					
					double baseRate = tempUnit.getRateForSpeed(baseSpeed);
					
					boolean same = false;
					if (thisUnit.shouldDisplayMetricUnits())
					{
						if (baseRate >= 100)
						{
							same = formatter.format(value).equals(formatter.format(baseRate));
						}
						else
						{
							same = formatter1.format(value).equals(formatter1.format(baseRate));
						}
					}
					else
					{
						same = formatter2.format(value).equals(formatter2.format(baseRate));
					}
					
					if (!same)
					{
						double convertedRate = value;
						if (thisUnit.shouldDisplayMetricUnits())
						{
							convertedRate = RenraRenApplication.convertValue(convertedRate, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
						}
						
						if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
						{
							tempUnit.pivotSpeed = tempUnit.getSpeedForRate(convertedRate);
							
							if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
							{
								tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
							}
						}
						
						SpeedTable table = tempUnit.getReverseFlatRateTable();
						table.speeds[0] = tempUnit.getSpeedForRate(convertedRate);
						table.rates[0] = convertedRate;
		
						if (thisUnit.isFieldCommander())
						{
							updateCommandForFCDualFlatRate();
							pendingCommandAdapter.notifyDataSetChanged();
							setupView();
						}
						else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())  
						{
							// Reverse rate-entry index: 13 on grid units, 8 otherwise. With the
							// unit in reverse, the overall index becomes 8.
							if (thisUnit.hasVRIisGrid)
							{
								tempUnit.activeRevSpeedTable = 13;
							}
							else
							{
								tempUnit.activeRevSpeedTable = 8;
							}
							
							if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
							{
								tempUnit.setActiveSpeedTableValue(8);
							}
							
							updateCommandForTKRDualFlatRate();
							pendingCommandAdapter.notifyDataSetChanged();
							setupView();
						}
					}
					
				}
			}
			catch (ParseException ex)
			{
				e = ex;
			}
		}
		else if (field == revTextField3)
		{			
			if (dualFlatRateLayout.getVisibility() != View.VISIBLE)
			{
				return;
			}
			
			try
			{
				NumberFormat nf = NumberFormat.getInstance();
				double value = nf.parse(resString).doubleValue();
				
				// Swing pivot hours: pivotSpeed comes from the hours, and acreInches from that
				// speed.
				if (thisUnit.isSwingUniversal())
				{
					tempUnit.pivotSpeed = tempUnit.getSpeedForHours(value);
					tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
					
					tempUnit.setActiveSpeedTableValue(7);
					
					updateCommandForTKRFlatSpeed();
					pendingCommandAdapter.notifyDataSetChanged();
					setupView();
				}
				else
				{
					// pivotSpeed changes only while reverse is running. The reverse table always
					// gets the speed and rate computed from the hours.
					if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
					{
						tempUnit.pivotSpeed = tempUnit.getSpeedForHours(value);
						
						if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
						{
							tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
						}
					}
					
					SpeedTable table = tempUnit.getReverseFlatRateTable();
					double newSpeed = tempUnit.getSpeedForHours(value);
					table.speeds[0] = newSpeed;
					table.rates[0] = tempUnit.getRateForSpeed(newSpeed);

					if (tempUnit.isFieldCommander())
					{
						updateCommandForFCDualFlatRate();
						pendingCommandAdapter.notifyDataSetChanged();
						setupView();
					}
					else if (tempUnit.isCommanderVP() || tempUnit.isIconLink()) 
					{
						if (thisUnit.hasVRIisGrid)
						{
							tempUnit.activeRevSpeedTable = 14;
						}
						else
						{
							tempUnit.activeRevSpeedTable = 9;
						}
						
						if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
						{
							tempUnit.setActiveSpeedTableValue(9);
						}
						
						updateCommandForTKRDualFlatRate();
						pendingCommandAdapter.notifyDataSetChanged();
						setupView();
					}
				}
			}
			catch (ParseException ex)
			{
				e = ex;
			}
		}
	}
	
	/**
	 * Derives currentSpeedSelection from tempUnit, per unit type. Dual flat rate wins whenever the
	 * unit has directional speed control and tempUnit has dual enabled. Field Commander then reads
	 * activeSpeedTable: 4 is panel, 6 flat rate, anything else VRI. PrecisionLink reads VRIFlag.
	 * The other three types pick flat rate when isFlatRateSelected or the unit is a swing unit,
	 * else VRI. A unit matching no type keeps its previous selection.
	 */
	public void setSpeedSelection()
	{
		//Field Commander
		if (thisUnit.isFieldCommander())
		{
			if (thisUnit.hasDirectionalSpeedControl && tempUnit.dualFlatRateEnabled)
			{
				this.currentSpeedSelection = speedSelection.SPEED_SELECTION_DUAL_FLAT_RATE;
			}
			else if (tempUnit.activeSpeedTable == 4)
			{
				this.currentSpeedSelection = speedSelection.SPEED_SELECTION_PANEL;
			}
			else if (tempUnit.activeSpeedTable == 6)
			{
				this.currentSpeedSelection = speedSelection.SPEED_SELECTION_FLAT_RATE;
			}
			else
			{
				this.currentSpeedSelection = speedSelection.SPEED_SELECTION_VRI;
			}
		}
		else if (thisUnit.isPrecisionLink())
		{
			PrecisionLink pl = (PrecisionLink)tempUnit;
			
			if (thisUnit.hasDirectionalSpeedControl && tempUnit.dualFlatRateEnabled)
			{
				this.currentSpeedSelection = speedSelection.SPEED_SELECTION_DUAL_FLAT_RATE;
			}
			else if (pl.VRIFlag)
			{
				this.currentSpeedSelection = speedSelection.SPEED_SELECTION_VRI;
			}
			else
			{
				this.currentSpeedSelection = speedSelection.SPEED_SELECTION_FLAT_RATE;
			}
		}
		else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())
		{
			if (thisUnit.hasDirectionalSpeedControl && tempUnit.dualFlatRateEnabled)
			{
				this.currentSpeedSelection = speedSelection.SPEED_SELECTION_DUAL_FLAT_RATE;
			}
			else
			{
				//Flat Rate Selected
				if (tempUnit.isFlatRateSelected() || thisUnit.isSwingUniversal())
				{
					this.currentSpeedSelection = speedSelection.SPEED_SELECTION_FLAT_RATE;
				}
				else
				{
					this.currentSpeedSelection = speedSelection.SPEED_SELECTION_VRI;
				}
			}
		}
	}
	
	/**
	 * Maps the selection to a setup state and makes exactly one of the three layouts visible.
	 * Panel and VRI both land in STANDARD. Swing units in flat-rate mode get the FLAT_RATE state
	 * but the two-row layout, whose forward and reverse rows carry their linear and pivot values.
	 */
	public void setSpeedSetupState()
	{
		if (this.currentSpeedSelection == speedSelection.SPEED_SELECTION_DUAL_FLAT_RATE)
		{
			this.currentSpeedSetupState = speedSetupState.SPEED_SETUP_STATE_DUAL_FLAT_RATE;
			this.flatRateLayout.setVisibility(View.GONE);
			this.dualFlatRateLayout.setVisibility(View.VISIBLE);
			this.staticFieldLayout.setVisibility(View.GONE);
		}
		else if (this.currentSpeedSelection == speedSelection.SPEED_SELECTION_FLAT_RATE)
		{
			this.currentSpeedSetupState = speedSetupState.SPEED_SETUP_STATE_FLAT_RATE;
			this.staticFieldLayout.setVisibility(View.GONE);
			
			if (thisUnit.isSwingUniversal())
			{
				this.flatRateLayout.setVisibility(View.GONE);
				this.dualFlatRateLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				this.flatRateLayout.setVisibility(View.VISIBLE);
				this.dualFlatRateLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			this.currentSpeedSetupState = speedSetupState.SPEED_SETUP_STATE_STANDARD;
			this.flatRateLayout.setVisibility(View.GONE);
			this.dualFlatRateLayout.setVisibility(View.GONE);
			this.staticFieldLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Labels the four buttons per unit type and hides unused ones. For a Field Commander with
	 * directional control, the buttons are panel, flat, forward/reverse and VRI. Without it,
	 * button 3 is VRI and button 4 is hidden. Nothing in this class makes a hidden button visible
	 * again.
	 */
	public void setSelectionButtonTitles()
	{
		if (thisUnit.isFieldCommander())
		{
			if (thisUnit.hasDirectionalSpeedControl)
			{
				this.selection1Button.setText(mContext.getString(R.string.panel_speed_title));
				this.selection2Button.setText(mContext.getString(R.string.flat_rate_title));
				this.selection3Button.setText(mContext.getString(R.string.fwd_rev_flat_rate_title));
				this.selection4Button.setText(mContext.getString(R.string.vri_table_title));
			}
			else
			{
				this.selection1Button.setText(mContext.getString(R.string.panel_speed_title));
				this.selection2Button.setText(mContext.getString(R.string.flat_rate_title));
				this.selection3Button.setText(mContext.getString(R.string.vri_table_title));
				this.selection4Button.setVisibility(View.GONE);
			}
		}
		else if (thisUnit.isPrecisionLink())
		{
			this.selection1Button.setText(mContext.getString(R.string.flat_rate_title));
			this.selection2Button.setText(mContext.getString(R.string.vri_table_title));
			this.selection3Button.setVisibility(View.GONE);
			this.selection4Button.setVisibility(View.GONE);
		}
		else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())
		{
			if (thisUnit.hasDirectionalSpeedControl)
			{
				this.selection1Button.setText(mContext.getString(R.string.flat_rate_title));
				this.selection2Button.setText(mContext.getString(R.string.fwd_rev_flat_rate_title));
				this.selection3Button.setText(mContext.getString(R.string.vri_table_title));
				this.selection4Button.setVisibility(View.GONE);
				
				// Units with VRIis or VRIisGrid lose the VRI table button.
				if (thisUnit.hasVRIis || thisUnit.hasVRIisGrid)
				{
					this.selection3Button.setVisibility(View.GONE);
				}
			}
			else
			{
				this.selection1Button.setText(mContext.getString(R.string.flat_rate_title));
				this.selection2Button.setText(mContext.getString(R.string.vri_table_title));
				this.selection3Button.setVisibility(View.GONE);
				this.selection4Button.setVisibility(View.GONE);
				
				boolean usesTables = thisUnit.usesTables();
				
				// A TrackerSP that does not use tables has no VRI table button.
				if (thisUnit.isTrackerSP() && !usesTables)
				{
					this.selection2Button.setVisibility(View.GONE);
				}
			}
			
			// An IconLink that is not a CIRCLE lateral and lacks the speed VRI command loses
			// whichever button holds the VRI table (3 with directional control, 2 without), and
			// its table button is disabled.
			if (thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE && thisUnit.isIconLink())
			{
				if (!thisUnit.hasCommandForKey(mContext.getString(R.string.kSpeed), mContext.getString(R.string.kVRI)))
				{
					if (thisUnit.hasDirectionalSpeedControl)
					{
						this.selection3Button.setVisibility(View.GONE);
					}
					else
					{
						this.selection2Button.setVisibility(View.GONE);
					}
					this.tableButton.setEnabled(false);
				}
			}
			
			// Swing units hide button 2 whatever it holds.
			if (thisUnit.isSwingUniversal())
			{
				this.selection2Button.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Marks the button for tempUnit's mode, using the codes in the comment below; at most one of
	 * the four is non-zero. Each check compares with thisUnit. E.g. a Field Commander without
	 * directional control whose copy is on table 6 while the unit is on 4 gets b1s2 = 2: flat rate
	 * chosen but not yet applied.
	 */
	public void setSelectionButtonStates()
	{
		// 0: not selected, 1: selected and same as the unit, 2: selected but differs from the unit
		int b1s1 = 0;
		int b1s2 = 0;
		int b1s3 = 0;
		int b1s4 = 0;
		
		// targetComp is the unit's own table index and temp the edited copy's.
		int targetComp = thisUnit.activeSpeedTable;
		int temp = tempUnit.activeSpeedTable;
		
		if (thisUnit.isFieldCommander())
		{
			if (!thisUnit.hasDirectionalSpeedControl)
			{
				if (temp == 4)
				{
					b1s1 = (targetComp == temp) ? 1 : 2;
				}
				else if (temp == 6)
				{
					b1s2 = (targetComp == temp) ? 1 : 2;
				}
				else
				{
					b1s3 = (targetComp == temp) ? 1 : 2;
				}
			}
			else
			{
				if (tempUnit.dualFlatRateEnabled)
				{
					b1s3 = thisUnit.dualFlatRateEnabled ? 1 : 2;
				}
				else
				{
					if (temp == 4)
					{
						b1s1 = (targetComp == temp) ? 1 : 2;
					}
					else if (temp == 6)
					{
						// Flat rate only counts as matching if the unit is not also in dual
						// flat-rate mode.
						b1s2 = (targetComp == temp && !thisUnit.dualFlatRateEnabled) ? 1 : 2;
					}
					else
					{
						b1s4 = (targetComp == temp) ? 1 : 2;
					}
				}
			}
		}
		else if (thisUnit.isPrecisionLink())
		{
			PrecisionLink targetPL = (PrecisionLink)thisUnit;
			PrecisionLink currentPL = (PrecisionLink)tempUnit;
			
			if (currentPL.VRIFlag)
			{
				b1s2 = ((targetComp == temp) && targetPL.VRIFlag) ? 1 : 2;
			}
			else
			{
				// PrecisionLink flat rate matches when the unit is off VRI and both currRate
				// values are exactly equal.
				b1s1 = (!targetPL.VRIFlag && (targetPL.currRate == currentPL.currRate)) ? 1 : 2;
			}
		}
		else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())
		{
			if (thisUnit.hasDirectionalSpeedControl)
			{
				if (tempUnit.dualFlatRateEnabled)
				{
					b1s2 = thisUnit.dualFlatRateEnabled ? 1 : 2;
				}
				else
				{
					if (thisUnit.isSwingUniversal())
					{
						// A swing unit always shows button 1 as selected and matching.
						b1s1 = 1;
					}
					else
					{
						if (tempUnit.isFlatRateSelected())
						{
							b1s1 = (targetComp == temp) ? 1 : 2;
						}
						else
						{
							b1s3 = (targetComp == temp) ? 1 : 2;
						} 
					}
				}
			}
			else
			{
				if (tempUnit.isFlatRateSelected())
				{
					b1s1 = (targetComp == temp) ? 1 : 2;
				}
				else
				{
					if (thisUnit.isSwingUniversal())
					{
						b1s1 = 1;
					}
					else
					{
						b1s2 = (targetComp == temp) ? 1 : 2;
					}
				}
			}
		}
		
		setSelectionButtonState(this.selection1Button, b1s1);
		setSelectionButtonState(this.selection2Button, b1s2);
		setSelectionButtonState(this.selection3Button, b1s3);
		setSelectionButtonState(this.selection4Button, b1s4);
	}
	
	/**
	 * Rebuilds the widget from tempUnit and thisUnit: mode and layout, then the table graphic,
	 * button states, unit labels, the visible layout's fields, the override and panel warnings,
	 * and finally listeners or a dimmed read-only state. The read-only state applies when the unit
	 * offers no speed command. Every action in this class ends here, and each call replaces
	 * listeners rather than adding more.
	 */
	public void setupView()
	{
		// Order matters: the setup state depends on the selection, and everything below reads
		// both.
		this.setSpeedSelection();
		this.setSpeedSetupState();
		
		String unitString;
		
		DecimalFormat wholeFormatter = new DecimalFormat("#,##0");
		DecimalFormat tenthsFormatter = new DecimalFormat("#,##0.0");
		DecimalFormat hundredthsFormatter = new DecimalFormat("#,##0.00");
		
		//Title Label
		this.titleLabel.setText(mContext.getString(R.string.speed));
		
		//Forward and Reverse Labels
		String fwdString = mContext.getString(R.string.forward);
		String revString = mContext.getString(R.string.reverse);
		
		// Swing units label the two rows linear and pivot instead of forward and reverse.
		if (thisUnit.isSwingUniversal())
		{
			fwdString = mContext.getString(R.string.linear_title);
			revString = mContext.getString(R.string.pivot_title);
		}
		
		this.fwdLabel.setText(fwdString);
		this.revLabel.setText(revString);
		
		//Table Graphic
		this.tableButton.thisUnit = tempUnit;
		// The graphic always shows tempUnit's table for the running direction; invalidate makes it
		// redraw.
		this.tableButton.thisTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);
		this.tableButton.invalidate();
		
		//Table Button and Label
		if (this.currentSpeedSelection != speedSelection.SPEED_SELECTION_VRI)
		{
			// Outside VRI mode the button shows its icon label, with no table name and no drawn
			// table.
			if (thisUnit.isTrackerSP() && !thisUnit.usesTables())
			{
				tableButton.setOnClickListener(null);
			}
			this.tableButtonLabel.setVisibility(View.VISIBLE);
			this.tableLabel.setText("");
			this.tableButton.shouldDrawTable = false;
		}
		else
		{
			this.tableButtonLabel.setVisibility(View.GONE);
			this.tableLabel.setText(this.tableButton.thisTable.name);
			this.tableButton.shouldDrawTable = true;
			
			// A TrackerSP that does not use tables shows no table name, even in VRI mode.
			if (thisUnit.isTrackerSP() && !thisUnit.usesTables())
			{
				tableButton.setOnClickListener(null);
				this.tableLabel.setText("");
			}
		}
		
		this.setSelectionButtonStates();
		
		unitString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(mContext);
		
		// Metric units widen the nine value labels to 110 pixels. The single LayoutParams object
		// read from textField1Label is assigned to all of them, so they share it, and a later
		// change to it affects all nine.
		if (thisUnit.shouldDisplayMetricUnits())
		{
			unitString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);	
			
			LinearLayout.LayoutParams selection1Params = (LinearLayout.LayoutParams)this.textField1Label.getLayoutParams();
			
			selection1Params.width=110;
			
			textField1Label.setLayoutParams(selection1Params);
			textField2Label.setLayoutParams(selection1Params);
			textField3Label.setLayoutParams(selection1Params);
			
			revTextField1Label.setLayoutParams(selection1Params);
			revTextField2Label.setLayoutParams(selection1Params);
			revTextField3Label.setLayoutParams(selection1Params);
			
			fwdTextField1Label.setLayoutParams(selection1Params);
			fwdTextField2Label.setLayoutParams(selection1Params);
			fwdTextField3Label.setLayoutParams(selection1Params);
		}
		
		//DualFlatRate
		if (this.currentSpeedSetupState == speedSetupState.SPEED_SETUP_STATE_DUAL_FLAT_RATE)
		{
			//Field Commander
			if (thisUnit.isFieldCommander())
			{	
				// b1 values come from thisUnit and b2 from tempUnit; s1 is forward and s3 reverse.
				// pivotSpeed holds the running direction's speed and slot 0 of the other
				// direction's flat-rate table holds the other speed, so the sources swap with
				// tempUnit.dir. In reverse, for example, the forward speed is read from the
				// forward table.
				double b1s1Value;
				double b1s3Value;
				double b2s1Value;
				double b2s3Value;
				
				if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
				{
					b1s1Value = thisUnit.getForwardFlatRateTable().speeds[0];
					b2s1Value = tempUnit.getForwardFlatRateTable().speeds[0];
					b1s3Value = thisUnit.pivotSpeed;
					b2s3Value = tempUnit.pivotSpeed;
				}
				else
				{
					b1s1Value = thisUnit.pivotSpeed;
					b2s1Value = tempUnit.pivotSpeed;
					b1s3Value = thisUnit.getReverseFlatRateTable().speeds[0];
					b2s3Value = tempUnit.getReverseFlatRateTable().speeds[0];
				}
				
				this.fwdTextField1Label.setText("%");
				this.fwdTextField2Label.setText(unitString);
				this.fwdTextField3Label.setText(R.string.hour_abbreviation);
				
				this.revTextField1Label.setText("%");
				this.revTextField2Label.setText(unitString);
				this.revTextField3Label.setText(R.string.hour_abbreviation);
				
				if (thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE)
				{
					this.fwdTextField3Layout.setVisibility(View.GONE);
					this.revTextField3Layout.setVisibility(View.GONE);
				}
				
				this.fwdTextField1.setText(tenthsFormatter.format(b2s1Value));
				
				boolean same = false;
				same = b2s1Value == b1s1Value;
				// State 0 marks a field that matches the unit and 1 one that differs. The rate and
				// hours fields reuse the speed comparison, since both are derived from the speed.
				setTextFieldState(this.fwdTextField1,(same ? 0 : 1));
				
				String toRateString;
				double toRateValue;
				
				// Rates are converted to millimetres when metric, then printed as whole numbers
				// from 100 up and tenths below, e.g. 125.4 shows "125" and 12.34 shows "12.3".
				// Inches use hundredths, e.g. 1.234 shows "1.23".
				toRateValue = tempUnit.getRateForSpeed(b2s1Value);
				if (this.thisUnit.shouldDisplayMetricUnits())
				{
					toRateValue = RenraRenApplication.convertValue(toRateValue, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
					if (toRateValue >= 100)
					{
						toRateString = wholeFormatter.format(toRateValue);
					}
					else
					{
						toRateString = tenthsFormatter.format(toRateValue);
					}
				}
				else
				{
					toRateString = hundredthsFormatter.format(toRateValue);
				}
				
				toRateString = RenraRenApplication.convertStringFormat(toRateValue, toRateString);		
				this.fwdTextField2.setText(toRateString);
				same = b2s1Value == b1s1Value;
				setTextFieldState(this.fwdTextField2,(same ? 0 : 1));
				
				// Hours are filled only for CIRCLE laterals, matching the rows hidden for other
				// laterals.
				if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE)
				{
					this.fwdTextField3.setText(tenthsFormatter.format(tempUnit.getHoursForSpeed(b2s1Value)));
					same = b2s1Value == b1s1Value;
					setTextFieldState(this.fwdTextField3,(same ? 0 : 1));
				}	
				
				this.revTextField1.setText(tenthsFormatter.format(b2s3Value));
				same = b2s3Value == b1s3Value;
				setTextFieldState(this.revTextField1,(same ? 0 : 1));
				
				toRateValue = tempUnit.getRateForSpeed(b2s3Value);	
				if (this.thisUnit.shouldDisplayMetricUnits())
				{
					toRateValue = RenraRenApplication.convertValue(toRateValue, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
					if (toRateValue >= 100)
					{
						toRateString = wholeFormatter.format(toRateValue);
					}
					else
					{
						toRateString = tenthsFormatter.format(toRateValue);
					}
				}
				else
				{
					toRateString = hundredthsFormatter.format(toRateValue);
				}
				toRateString = RenraRenApplication.convertStringFormat(toRateValue, toRateString);
					
				this.revTextField2.setText(toRateString);
				same = b2s3Value == b1s3Value;
				setTextFieldState(this.revTextField2,(same ? 0 : 1));
				
				if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE)
				{
					this.revTextField3.setText(tenthsFormatter.format(tempUnit.getHoursForSpeed(b2s3Value)));
					same = b2s3Value == b1s3Value;
					setTextFieldState(this.revTextField3,(same ? 0 : 1));
				}	
			}
			else if (thisUnit.isPrecisionLink())
			{
				PrecisionLink targetPL = (PrecisionLink)thisUnit;
				PrecisionLink currentPL = (PrecisionLink)tempUnit;
				
				// PrecisionLink dual mode compares rates, not speeds. currRate is the running
				// direction's rate and slot 0 of the other direction's table holds the other one.
				// Only the first field of each row is shown.
				double b1s1Value;
				double b1s3Value;
				double b2s1Value;
				double b2s3Value;
				double convertedB2s1Value;
				
				if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
				{
					b1s1Value = thisUnit.getForwardFlatRateTable().rates[0];
					b2s1Value = tempUnit.getForwardFlatRateTable().rates[0];
					b1s3Value = targetPL.currRate;
					b2s3Value = currentPL.currRate;
				}
				else
				{
					b1s1Value = targetPL.currRate;
					b2s1Value = currentPL.currRate;
					b1s3Value = thisUnit.getReverseFlatRateTable().rates[0];
					b2s3Value = tempUnit.getReverseFlatRateTable().rates[0];
				}
				
				this.fwdTextField1Label.setText(unitString);
				this.fwdTextField2Layout.setVisibility(View.GONE);
				this.fwdTextField3Layout.setVisibility(View.GONE);
				this.revTextField1Label.setText(unitString);
				this.revTextField2Layout.setVisibility(View.GONE);
				this.revTextField3Layout.setVisibility(View.GONE);
				
				// Only the displayed value is converted to millimetres; the comparison below uses
				// the stored inch values.
				convertedB2s1Value = b2s1Value;
				
				if (thisUnit.shouldDisplayMetricUnits())
				{
					convertedB2s1Value = RenraRenApplication.convertValue(convertedB2s1Value, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
					if (convertedB2s1Value >= 100)
					{
						this.fwdTextField1.setText(wholeFormatter.format(convertedB2s1Value));
					}
					else
					{
						this.fwdTextField1.setText(tenthsFormatter.format(convertedB2s1Value));
					}
				}
				else
				{
					this.fwdTextField1.setText(hundredthsFormatter.format(convertedB2s1Value));
				}
				
				boolean same = false;
				same = b2s1Value == b1s1Value;
				
				setTextFieldState(this.fwdTextField1, (same ? 0 : 1));
				
				double toRateValue = b2s3Value;
				String toRateString;
				
				if (thisUnit.shouldDisplayMetricUnits())
				{
					toRateValue = RenraRenApplication.convertValue(toRateValue, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
					if (toRateValue >= 100)
					{
						toRateString = wholeFormatter.format(toRateValue);
					}
					else
					{
						toRateString = tenthsFormatter.format(toRateValue);
					}
				}
				else
				{
					toRateString = hundredthsFormatter.format(toRateValue);
				}
				toRateString = RenraRenApplication.convertStringFormat(b2s3Value, toRateString);
				
				this.revTextField1.setText(toRateString);
				same = b2s3Value == b1s3Value;
				setTextFieldState(this.revTextField1,(same ? 0 : 1));
			}
			else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())
			{	
				// Same direction swap as the Field Commander block, for TrackerSP, CommanderVP and
				// IconLink.
				double b1s1Value;
				double b1s3Value;
				double b2s1Value;
				double b2s3Value;
				
				if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
				{
					b1s1Value = thisUnit.getForwardFlatRateTable().speeds[0];
					b2s1Value = tempUnit.getForwardFlatRateTable().speeds[0];
					b1s3Value = thisUnit.pivotSpeed;
					b2s3Value = tempUnit.pivotSpeed;
				}
				else
				{
					b1s1Value = thisUnit.pivotSpeed;
					b2s1Value = tempUnit.pivotSpeed;
					b1s3Value = thisUnit.getReverseFlatRateTable().speeds[0];
					b2s3Value = tempUnit.getReverseFlatRateTable().speeds[0];
				}
				
				this.fwdTextField1Label.setText("%");
				this.fwdTextField2Label.setText(unitString);
				this.fwdTextField3Label.setText(mContext.getString(R.string.hour_abbreviation));
				
				this.revTextField1Label.setText("%");
				this.revTextField2Label.setText(unitString);
				this.revTextField3Label.setText(mContext.getString(R.string.hour_abbreviation));
				
				// On non-CIRCLE laterals, the hours rows show only for CommanderVP and IconLink.
				// CIRCLE laterals leave the rows as they are.
				if (thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE)
				{
					if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
					{
						this.fwdTextField3Layout.setVisibility(View.VISIBLE);
						this.revTextField3Layout.setVisibility(View.VISIBLE);
					}
					else
					{
						this.fwdTextField3Layout.setVisibility(View.GONE);
						this.revTextField3Layout.setVisibility(View.GONE);
					}
				}
				
				// CommanderVP and IconLink print speeds in tenths, TrackerSP in whole percent; the
				// same rule applies to the reverse row below.
				if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
				{
					this.fwdTextField1.setText(tenthsFormatter.format(b2s1Value));
				}
				else
				{
					this.fwdTextField1.setText(wholeFormatter.format(b2s1Value));
				}
				
				boolean same = false;
				same = b2s1Value == b1s1Value;
				setTextFieldState(this.fwdTextField1,(same ? 0 : 1));
				
				String toRateString;
				double toRateValue;
				
				toRateValue = tempUnit.getRateForSpeed(b2s1Value);
				
				// For the running direction, the stored acreInches is shown instead of the rate
				// derived from the speed; the reverse row does the same when reverse is running.
				if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD)
				{
					toRateValue = tempUnit.acreInches;
				}
				if (this.thisUnit.shouldDisplayMetricUnits())
				{
					toRateValue = RenraRenApplication.convertValue(toRateValue, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
					if (toRateValue >= 100)
					{
						toRateString = wholeFormatter.format(toRateValue);
					}
					else
					{
						toRateString = tenthsFormatter.format(toRateValue);
					}
				}
				else
				{
					toRateString = hundredthsFormatter.format(toRateValue);
				}
				toRateString = RenraRenApplication.convertStringFormat(toRateValue, toRateString);
					
				this.fwdTextField2.setText(toRateString);
				same = b2s1Value == b1s1Value;
				setTextFieldState(this.fwdTextField2,(same ? 0 : 1));
				
				// Hours are shown for CIRCLE laterals, and always for CommanderVP and IconLink.
				if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE || thisUnit.isCommanderVP() || thisUnit.isIconLink())
				{
					this.fwdTextField3.setText(tenthsFormatter.format(tempUnit.getHoursForSpeed(b2s1Value)));
					same = b2s1Value == b1s1Value;
					setTextFieldState(this.fwdTextField3,(same ? 0 : 1));
				}	
				
				if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
				{
					this.revTextField1.setText(tenthsFormatter.format(b2s3Value));
				}
				else
				{
					this.revTextField1.setText(wholeFormatter.format(b2s3Value));
				}
				same = b2s3Value == b1s3Value;
				setTextFieldState(this.revTextField1,(same ? 0 : 1));
				
				toRateValue = tempUnit.getRateForSpeed(b2s3Value);
				
				if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
				{
					toRateValue = tempUnit.acreInches;
				}
				if (this.thisUnit.shouldDisplayMetricUnits())
				{
					toRateValue = RenraRenApplication.convertValue(toRateValue, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
					if (toRateValue >= 100)
					{
						toRateString = wholeFormatter.format(toRateValue);
					}
					else
					{
						toRateString = tenthsFormatter.format(toRateValue);
					}
				}
				else
				{
					toRateString = hundredthsFormatter.format(toRateValue);
				}
				toRateString = RenraRenApplication.convertStringFormat(toRateValue, toRateString);
				
				this.revTextField2.setText(toRateString);
				same = b2s3Value == b1s3Value;
				setTextFieldState(this.revTextField2,(same ? 0 : 1));
				
				if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE || thisUnit.isCommanderVP() || thisUnit.isIconLink())
				{
					this.revTextField3.setText(tenthsFormatter.format(tempUnit.getHoursForSpeed(b2s3Value)));
					same = b2s3Value == b1s3Value;
					setTextFieldState(this.revTextField3,(same ? 0 : 1));
				}	
			}
		}
		//StandardFlatRate
		else if (this.currentSpeedSetupState == speedSetupState.SPEED_SETUP_STATE_FLAT_RATE)
		{
			//Field Commander
			if (thisUnit.isFieldCommander())
			{	
				// Field Commander flat rate: speed in tenths, rate derived from speed, and hours
				// only on CIRCLE laterals. All three field states follow the one speed comparison.
				this.textField1TitleLabel.setText(mContext.getString(R.string.percent_title));
				this.textField2TitleLabel.setText(mContext.getString(R.string.rate));
				this.textField3TitleLabel.setText(mContext.getString(R.string.revolution_title) + ":");
				
				this.textField1Label.setText("%");
				this.textField2Label.setText(unitString);
				this.textField3Label.setText(R.string.hour_abbreviation);
				
				if (this.thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE)
				{
					this.textField3Layout.setVisibility(View.GONE);
				}		
				
				this.textField1.setText(tenthsFormatter.format(tempUnit.pivotSpeed));
				
				boolean same = false;
				same = tempUnit.pivotSpeed == thisUnit.pivotSpeed;
				setTextFieldState(this.textField1,(same ? 0 : 1));
				
				String toRateString;
				double toRateValue;
				
				toRateValue = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
				if (this.thisUnit.shouldDisplayMetricUnits())
				{
					toRateValue = RenraRenApplication.convertValue(toRateValue, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
					if (toRateValue >= 100)
					{
						toRateString = wholeFormatter.format(toRateValue);
					}
					else
					{
						toRateString = tenthsFormatter.format(toRateValue);
					}
				}
				else
				{
					toRateString = hundredthsFormatter.format(toRateValue);
				}
				toRateString = RenraRenApplication.convertStringFormat(toRateValue, toRateString);		
				this.textField2.setText(toRateString);
				same = tempUnit.pivotSpeed == thisUnit.pivotSpeed;
				setTextFieldState(this.textField2,(same ? 0 : 1));
				
				if (this.thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE)
				{
					this.textField3.setText(tenthsFormatter.format(tempUnit.getHoursForSpeed(tempUnit.pivotSpeed)));
					same = tempUnit.pivotSpeed == thisUnit.pivotSpeed;
					setTextFieldState(this.textField3,(same ? 0 : 1));
				}				
			}
			else if (thisUnit.isPrecisionLink())
			{
				PrecisionLink targetPL = (PrecisionLink)thisUnit;
				PrecisionLink currentPL = (PrecisionLink)tempUnit;
				
				double toRateValue;
				String toRateString;
				
				// PrecisionLink flat rate has a single rate field, printed with the metric or inch
				// precision rules used elsewhere.
				this.textField1TitleLabel.setText(mContext.getString(R.string.rate));
				this.textField1Label.setText(unitString);
				this.textField2Layout.setVisibility(View.GONE);
				this.textField3Layout.setVisibility(View.GONE);
				
				toRateValue = currentPL.getCurrRate();
				if (thisUnit.shouldDisplayMetricUnits())
				{
					if (toRateValue >= 100)
					{
						toRateString = wholeFormatter.format(toRateValue);
					}
					else
					{
						toRateString = tenthsFormatter.format(toRateValue);
					}
				}
				else
				{
					toRateString = hundredthsFormatter.format(toRateValue);
				}
				toRateString = RenraRenApplication.convertStringFormat(toRateValue, toRateString);
				
				this.textField1.setText(toRateString);
				
				boolean same = false;
				same = currentPL.currRate == targetPL.currRate;
				setTextFieldState(this.textField1,(same ? 0 : 1));
			}
			else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())
			{
				// Swing flat rate fills the two-row layout. The forward row comes from linearSpeed
				// and linearDepth, the reverse row from pivotSpeed and acreInches, and each is
				// compared with the matching field on the unit.
				if (thisUnit.isSwingUniversal())
				{
					IconLink temp = (IconLink)tempUnit;
					IconLink targetSP = (IconLink)thisUnit;
					
					//Label Titles
					this.fwdTextField1Label.setText("%");
					this.fwdTextField2Label.setText(unitString);
					this.fwdTextField3Label.setText(mContext.getString(R.string.hour_abbreviation));
					
					this.revTextField1Label.setText("%");
					this.revTextField2Label.setText(unitString);
					this.revTextField3Label.setText(mContext.getString(R.string.hour_abbreviation));
					
					this.fwdTextField1.setText(tenthsFormatter.format(temp.linearSpeed));
					
					boolean same = false;
					same = temp.linearSpeed == targetSP.linearSpeed;
					setTextFieldState(this.fwdTextField1,(same ? 0 : 1));
					
					double toRateValue;
					String toRateString;
					
					// Rate text starts at hundredths and is replaced by the whole or tenths format
					// when metric.
					toRateValue = temp.getLinearDepth();	
					toRateString = hundredthsFormatter.format(toRateValue);
					if (thisUnit.shouldDisplayMetricUnits())
					{
						if (toRateValue >= 100)
						{
							toRateString = wholeFormatter.format(toRateValue);
						}
						else
						{
							toRateString = tenthsFormatter.format(toRateValue);
						}
					}
					toRateString = RenraRenApplication.convertStringFormat(toRateValue, toRateString);
					this.fwdTextField2.setText(toRateString);
					same = temp.linearDepth == targetSP.linearDepth;
					setTextFieldState(this.fwdTextField2,(same ? 0 : 1));
					
					this.fwdTextField3.setText(tenthsFormatter.format((temp.getLinearHoursForSpeed(temp.linearSpeed))));
					same = temp.linearSpeed == targetSP.linearSpeed;
					setTextFieldState(this.fwdTextField3,(same ? 0 : 1));
					
					this.revTextField1.setText(tenthsFormatter.format(tempUnit.pivotSpeed));
					same = tempUnit.pivotSpeed == thisUnit.pivotSpeed;
					setTextFieldState(this.revTextField1,(same ? 0 : 1));
					
					toRateValue = tempUnit.getAcreInches();
					toRateString = hundredthsFormatter.format(toRateValue);
					if (thisUnit.shouldDisplayMetricUnits())
					{
						if (toRateValue >= 100)
						{
							toRateString = wholeFormatter.format(toRateValue);
						}
						else
						{
							toRateString = tenthsFormatter.format(toRateValue);
						}
					}
					toRateString = RenraRenApplication.convertStringFormat(toRateValue, toRateString);
					this.revTextField2.setText(toRateString);
					same = tempUnit.acreInches == thisUnit.acreInches;
					setTextFieldState(this.revTextField2,(same ? 0 : 1));
					
					this.revTextField3.setText(tenthsFormatter.format(tempUnit.getHoursForSpeed(tempUnit.pivotSpeed)));
					same = tempUnit.pivotSpeed == thisUnit.pivotSpeed;
					setTextFieldState(this.revTextField3,(same ? 0 : 1));
				}
				else
				{
					// The third title reads per revolution, or full pass for CommanderVP and
					// IconLink units that are not CIRCLE laterals.
					String thirdTitle = mContext.getString(R.string.revolution_title) +  ":";
					if (this.thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE && (thisUnit.isCommanderVP() || thisUnit.isIconLink()))
					{
						thirdTitle = mContext.getString(R.string.full_pass_title);
					}
					
					this.textField1TitleLabel.setText(mContext.getString(R.string.percent_title));
					this.textField2TitleLabel.setText(mContext.getString(R.string.rate));
					this.textField3TitleLabel.setText(thirdTitle);
					
					this.textField1Label.setText("%");
					this.textField2Label.setText(unitString);
					this.textField3Label.setText(R.string.hour_abbreviation);
					
					
					// Non-CIRCLE laterals, and a TrackerSP without tables, show the hours row only
					// for CommanderVP and IconLink.
					if (this.thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE || (thisUnit.isTrackerSP() && !thisUnit.usesTables()))
					{
						if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
						{
							this.textField3Layout.setVisibility(View.VISIBLE);
						}
						else
						{
							this.textField3Layout.setVisibility(View.GONE);
						}
					}	
						
					if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
					{
						this.textField1.setText(tenthsFormatter.format(tempUnit.pivotSpeed));
					}
					else
					{
						this.textField1.setText(wholeFormatter.format(tempUnit.pivotSpeed));
					}
					
					boolean same = false;
					same = tempUnit.pivotSpeed == thisUnit.pivotSpeed;
					setTextFieldState(this.textField1,(same ? 0 : 1));
					
					String acreInchesString;
					double acreInchesValue;
					
					acreInchesValue = tempUnit.getAcreInches();
					acreInchesString = hundredthsFormatter.format(acreInchesValue);
					if (thisUnit.shouldDisplayMetricUnits())
					{
						if (acreInchesValue >= 100)
						{
							acreInchesString = wholeFormatter.format(acreInchesValue);
						}
						else
						{
							acreInchesString = tenthsFormatter.format(acreInchesValue);
						}
					}
					
					acreInchesString = RenraRenApplication.convertStringFormat(acreInchesValue, acreInchesString);		
					this.textField2.setText(acreInchesString);
					// The rate field's state compares the stored acreInches values, not the
					// speeds.
					same = tempUnit.acreInches == thisUnit.acreInches;
					setTextFieldState(this.textField2,(same ? 0 : 1));
					
					if (this.thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE || thisUnit.isCommanderVP() || thisUnit.isIconLink())
					{
						this.textField3.setText(tenthsFormatter.format(tempUnit.getHoursForSpeed(tempUnit.pivotSpeed)));
						same = tempUnit.pivotSpeed == thisUnit.pivotSpeed;
						setTextFieldState(this.textField3,(same ? 0 : 1));
					}
				}
			}
		}
		else 
		{		
			//Standard (panel speed or VRI table)
			if (thisUnit.isFieldCommander())
			{
				// Static labels for panel and VRI modes, each with its unit appended, e.g. "47.5
				// %".
				this.field1TitleLabel.setText(mContext.getString(R.string.percent_title));
				this.field2TitleLabel.setText(mContext.getString(R.string.rate));
				this.field3TitleLabel.setText(mContext.getString(R.string.revolution_title) + ":");
				
				if (this.thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE)
				{
					this.field3Layout.setVisibility(View.GONE);
				}				
				
				String field1String = tenthsFormatter.format(tempUnit.pivotSpeed) + " %";
				
				this.field1Label.setText(field1String);
				
				double rate = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
				String rateString;
				
				if (this.thisUnit.shouldDisplayMetricUnits())
				{
					rate = RenraRenApplication.convertValue(rate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
					if (rate >= 100)
					{
						rateString = wholeFormatter.format(rate);
					}
					else
					{
						rateString = tenthsFormatter.format(rate);
					}			
				}
				else
				{
					rateString = hundredthsFormatter.format(rate);
				}
				rateString = RenraRenApplication.convertStringFormat(rate, rateString);
				rateString += " " + unitString;
				this.field2Label.setText(rateString);
				
				if (this.thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE)
				{
					String field3String = "";
					// For table indices 4, 6 and 7, the time comes from the speed: hours times 60
					// gives minutes, e.g. 2.5 becomes 150. Otherwise, calculateTimeBetweenAngles
					// over a full 0 to 360 turn is divided by 60 before being passed on as
					// minutes, e.g. 9000 becomes 150.
					if (tempUnit.activeSpeedTable == 4 || tempUnit.activeSpeedTable == 6 || tempUnit.activeSpeedTable == 7)
					{
						double hoursValue = tempUnit.getHoursForSpeed(tempUnit.pivotSpeed);
						hoursValue *= 60;
						field3String = RenraRenApplication.convertMinutesToTextString(hoursValue, mContext);
						this.field3Label.setText(field3String);
					}
					else
					{
						double minutesValue = tempUnit.calculateTimeBetweenAngles(0, 360);
						minutesValue /= 60;
						field3String = RenraRenApplication.convertMinutesToTextString(minutesValue, mContext);
						this.field3Label.setText(field3String);
					}
				}
			}
			else if (thisUnit.isPrecisionLink())
			{
				PrecisionLink pl = (PrecisionLink)tempUnit;
				
				this.field1TitleLabel.setText(mContext.getString(R.string.rate));
				
				// PrecisionLink shows only the rate row; the other two static rows are hidden.
				double rate = pl.getCurrRate();
				String rateString;
				if (thisUnit.shouldDisplayMetricUnits())
				{
					if (rate >= 100)
					{
						rateString = wholeFormatter.format(rate);
					}
					else
					{
						rateString = tenthsFormatter.format(rate);
					}
				}
				else
				{
					rateString = hundredthsFormatter.format(rate);
				}
				rateString = RenraRenApplication.convertStringFormat(rate, rateString);
				rateString += " " + unitString;
				this.field1Label.setText(rateString);
				
				this.field2Layout.setVisibility(View.GONE);
				this.field3Layout.setVisibility(View.GONE);
			}
			else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())
			{
				this.field1TitleLabel.setText(mContext.getString(R.string.percent_title));
				this.field2TitleLabel.setText(mContext.getString(R.string.rate));
				
				String thirdTitle = mContext.getString(R.string.revolution_title) +  ":";
				// Non-CIRCLE laterals title the third row as a full pass.
				if (thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE)
				{
					thirdTitle = mContext.getString(R.string.full_pass_title);
				}
				
				this.field3TitleLabel.setText(thirdTitle);
				
				
				if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
				{
					String field1String = tenthsFormatter.format(tempUnit.pivotSpeed) + " %";
					this.field1Label.setText(field1String);
				}
				else
				{
					String field1String = wholeFormatter.format(tempUnit.pivotSpeed) + " %";
					this.field1Label.setText(field1String);
				}
				
				double acreInchesValue = tempUnit.getAcreInches();
				
				String acreInchesString;
				
				if (thisUnit.shouldDisplayMetricUnits())
				{
					if (acreInchesValue >= 100)
					{
						acreInchesString = wholeFormatter.format(acreInchesValue);
					}
					else
					{
						acreInchesString = tenthsFormatter.format(acreInchesValue);
					}
				}
				else
				{
					acreInchesString = hundredthsFormatter.format(acreInchesValue);
				}
				acreInchesString = RenraRenApplication.convertStringFormat(acreInchesValue, acreInchesString);
				acreInchesString += " " + unitString;
				this.field2Label.setText(acreInchesString);
				
				if (this.thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE)
				{
					String field3String = "";
					if (tempUnit.activeSpeedTable == 4 || tempUnit.activeSpeedTable == 6 || tempUnit.activeSpeedTable == 7)
					{
						double hoursValue = tempUnit.getHoursForSpeed(tempUnit.pivotSpeed);
						hoursValue *= 60;
						field3String = RenraRenApplication.convertMinutesToTextString(hoursValue, mContext);
						this.field3Label.setText(field3String);
					}
					else
					{
						double minutesValue = tempUnit.calculateTimeBetweenAngles(0, 360);
						minutesValue /= 60;
						field3String = RenraRenApplication.convertMinutesToTextString(minutesValue, mContext);
						this.field3Label.setText(field3String);
					}
				}
				else
				{
					// Non-CIRCLE laterals always take the time from the speed, as hours times 60
					// in minutes.
					double hoursValue = tempUnit.getHoursForSpeed(tempUnit.pivotSpeed);
					hoursValue *= 60;
					String hoursString = RenraRenApplication.convertMinutesToTextString(hoursValue, mContext);
					this.field3Label.setText(hoursString);
				}
			}
		}
			
		this.overrideLabel.setText(R.string.speed_override_title);
		
		// The override notice follows tempUnit.underSpeedOverride on every redraw.
		if (tempUnit.underSpeedOverride)
		{
			this.overrideLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			this.overrideLayout.setVisibility(View.GONE);
		}
			
		this.panelSpeedLabel.setText(R.string.panel_speed_warning);
		
		// The panel speed warning shows only for a Field Commander on index 4, and is suppressed
		// while a dual flat-rate index (forward 6 or reverse 8) is set.
		if (thisUnit.isFieldCommander() && tempUnit.activeSpeedTable == 4)
		{
			if (tempUnit.activeFwdSpeedTable == 6 || tempUnit.activeRevSpeedTable == 8)
			{
				this.panelSpeedLayout.setVisibility(View.GONE);
			}
			else
			{
				this.panelSpeedLayout.setVisibility(View.VISIBLE);
			}
		}
		else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())
		{
			// Units with VRIis, VRIisGrid or swing hide the table button, its labels and the
			// static fields, whatever the setup state.
			if (thisUnit.hasVRIis || thisUnit.hasVRIisGrid || thisUnit.isSwingUniversal())
			{
				this.tableButtonRoundedFrame.setVisibility(View.GONE);
				this.tableButton.setVisibility(View.GONE);
				this.tableButtonLabel.setVisibility(View.GONE);
				this.tableLabel.setVisibility(View.GONE);
				
				this.staticFieldLayout.setVisibility(View.GONE);
			}
			this.panelSpeedLayout.setVisibility(View.GONE);
		}
		else
		{
			this.panelSpeedLayout.setVisibility(View.GONE);
		}
		
		// The adapter may be null at this point, so it is checked before the refresh.
		if (pendingCommandAdapter != null)
		{
			pendingCommandAdapter.notifyDataSetChanged();
		}
		
		// Collected so every selection button and editor can be dimmed or enabled together.
		ArrayList<Button> selection_buttons = new ArrayList<Button>();
		selection_buttons.add(this.selection1Button);
		selection_buttons.add(this.selection2Button);
		selection_buttons.add(this.selection3Button);
		selection_buttons.add(this.selection4Button);
		
		ArrayList<EditText> edit_text = new ArrayList<EditText>();
		edit_text.add(this.textField1);
		edit_text.add(this.textField2);
		edit_text.add(this.textField3);
		edit_text.add(this.fwdTextField1);
		edit_text.add(this.fwdTextField2);
		edit_text.add(this.fwdTextField3);
		edit_text.add(this.revTextField1);
		edit_text.add(this.revTextField2);
		edit_text.add(this.revTextField3);
		
		boolean isActive = false;
		
		// The widget is editable only if the unit offers at least one speed command: percent,
		// application depth or VRI.
		isActive = (thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kSpeed), mContext.getString(R.string.kPercentCmdAbility)) || 
					thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kSpeed), mContext.getString(R.string.kAppDepthCmdAbility)) ||
					thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kSpeed), mContext.getString(R.string.kVRI))) ? true : false;
		
		// Inactive: everything is dimmed to half opacity, the buttons and table button lose their
		// listeners, and editors cannot take focus by touch.
		if (!isActive)
		{	
			for (int i = 0; i < selection_buttons.size(); i++)
			{
				Button v = selection_buttons.get(i);
				setViewOpacity(v,0.5f);
				v.setOnClickListener(null);
			}
			
			for (int i = 0; i < edit_text.size(); i++)
			{
				EditText et = edit_text.get(i);
				setViewOpacity(et,0.5f);
				et.setFocusableInTouchMode(false);
			}
			
			setViewOpacity(this.tableButton,0.5f);
			this.tableButton.setOnClickListener(null);
		}
		else
		{
			setViewOpacity(this.tableButton,1f);
			
			// Old listeners are cleared, then fresh ones set. setOnClickListener replaces any
			// previous listener, so repeated setupView calls never stack handlers.
			this.selection1Button.setOnClickListener(null);
			this.selection2Button.setOnClickListener(null);
			this.selection3Button.setOnClickListener(null);
			this.tableButton.setOnClickListener(null);
			
			selection1Button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selection1ButtonAction();
				}
			});
			
			selection2Button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selection2ButtonAction();
				}
			});
			
			selection3Button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selection3ButtonAction();
				}
			});
			
			selection4Button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selection4ButtonAction();
				}
			});
			
			tableButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					tableButtonAction();
				}
			});
			
			for (int i = 0; i < selection_buttons.size(); i++)
			{
				Button v = selection_buttons.get(i);
				setViewOpacity(v,1f);
			}
			
			for (int i = 0; i < edit_text.size(); i++)
			{
				EditText e = edit_text.get(i);
				
				setViewOpacity(e,1f);
				e.setFocusableInTouchMode(true);
				
				// Each editor routes a Done key to processTextField. Returning false lets TextView
				// apply its own handling of the action afterwards.
				e.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView v, int actionId,KeyEvent event)
					{
						EditText textField = (EditText)v;
						
						if(actionId == EditorInfo.IME_ACTION_DONE)
						{
							textField.clearFocus();
							// The Done field's own text, with '.' read as the locale's decimal separator.
							processTextField(textField,textField.getText().toString().replace('.', DecimalFormatSymbols.getInstance().getDecimalSeparator()));
						}
						
						return false;
					}				
				});
			}
			
			// With the pump off, CommanderVP and IconLink cannot edit the three rate fields. The
			// cast requires both unit types to be CommanderVP objects.
			if (tempUnit.isCommanderVP() || tempUnit.isIconLink())
			{
				boolean pumpState = ((CommanderVP)tempUnit).pumpState;
				
				if (!pumpState)
				{
					setViewOpacity(this.textField2,0.5f);
					this.textField2.setFocusableInTouchMode(false);
					
					setViewOpacity(this.fwdTextField2,0.5f);
					this.fwdTextField2.setFocusableInTouchMode(false);
					
					setViewOpacity(this.revTextField2,0.5f);
					this.revTextField2.setFocusableInTouchMode(false);
				}
			}
		}
	}
	
	/**
	 * Button 1 selects panel speed for a Field Commander and flat rate for every other handled
	 * type. Any focused editor is cleared first; afterwards the speed broadcast goes out and the
	 * adapter and view are refreshed. pendingCommandAdapter is used unchecked, so it must be set
	 * before any button is pressed.
	 */
	public void selection1ButtonAction()
	{
		this.clearTextFieldFocus();
		
		if (thisUnit.isFieldCommander())
		{
			this.panelSpeedSelectionAction();
		}
		else if (thisUnit.isPrecisionLink())
		{
			this.flatRateSelectionAction();
		}
		else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())
		{
			this.flatRateSelectionAction();
		}
		
		this.sendSpeedBroadcast();
		
		pendingCommandAdapter.notifyDataSetChanged();
		setupView();
	}
	
	/**
	 * Button 2 selects flat rate for a Field Commander and VRI for a PrecisionLink. For the other
	 * three types it selects dual flat rate with directional control and VRI without, matching
	 * setSelectionButtonTitles.
	 */
	public void selection2ButtonAction()
	{
		this.clearTextFieldFocus();
		
		if (thisUnit.isFieldCommander())
		{
			this.flatRateSelectionAction();
		}
		else if (thisUnit.isPrecisionLink())
		{
			this.vriSelectionAction();
		}
		else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())
		{
			if (thisUnit.hasDirectionalSpeedControl)
			{
				this.dualFlatRateSelectionAction();
			}
			else
			{
				this.vriSelectionAction();
			}
		}
		
		this.sendSpeedBroadcast();
		
		pendingCommandAdapter.notifyDataSetChanged();
		setupView();
	}
	
	/**
	 * Button 3 selects dual flat rate or VRI for a Field Commander, and VRI for the other three
	 * types when they have directional control. PrecisionLink hides this button; with no match,
	 * only the refresh runs.
	 */
	public void selection3ButtonAction()
	{
		this.clearTextFieldFocus();
		
		if (thisUnit.isFieldCommander())
		{
			if (thisUnit.hasDirectionalSpeedControl)
			{
				this.dualFlatRateSelectionAction();
			}
			else
			{
				this.vriSelectionAction();
			}
		}
		else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())
		{
			if (thisUnit.hasDirectionalSpeedControl)
			{
				this.vriSelectionAction();
			}
		}

		this.sendSpeedBroadcast();
		
		pendingCommandAdapter.notifyDataSetChanged();
		setupView();
	}
	
	/**
	 * Button 4 is titled only for a Field Commander with directional control, where it selects
	 * VRI.
	 */
	public void selection4ButtonAction()
	{
		this.clearTextFieldFocus();
		
		if (thisUnit.isFieldCommander())
		{
			if (thisUnit.hasDirectionalSpeedControl)
			{
				this.vriSelectionAction();
			}
		}
		
		this.sendSpeedBroadcast();
		
		pendingCommandAdapter.notifyDataSetChanged();
		setupView();
	}
	
	/**
	 * Switches tempUnit to panel speed. For every unit type, dual flat rate is turned off and both
	 * direction indices are reset to 0. The table index, edited values and commands change only
	 * for a Field Commander.
	 */
	public void panelSpeedSelectionAction()
	{
		tempUnit.dualFlatRateEnabled = false;
		tempUnit.activeFwdSpeedTable = 0;
		tempUnit.activeRevSpeedTable = 0;
		
		// Analytics list: speed, rate and hours, with "NA" in place of any value that prints as
		// NaN. A failure here is printed and does not stop the mode change.
		try
		{
			ArrayList<String> list = new ArrayList<String>();
			
			list.add(String.valueOf(tempUnit.pivotSpeed));
			
			String acreString = String.valueOf(tempUnit.getAcreInches());
			if (acreString.equals("NaN"))
			{
				 list.add("NA");
			}
			else
			{
				 list.add(acreString);
			}
			
			String hoursString = String.valueOf(tempUnit.getHoursForSpeed(tempUnit.pivotSpeed));
			if (hoursString.equals("NaN"))
			{
				 list.add("NA");
			}
			else
			{
				 list.add(hoursString);
			}
			
			trackDeviceCommandEvent("Panel Speed Enabled", list);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (thisUnit.isFieldCommander())
		{
			tempUnit.activeSpeedTable = 4;
			// thisTable is looked up after index 4 is set, so it is the panel table for the
			// running direction.
			thisTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);
			
			int target = thisUnit.activeSpeedTable;
			int temp = tempUnit.activeSpeedTable;
			
			// Edited speed and rate are replaced by the unit's own, so choosing panel mode
			// discards flat-rate edits.
			tempUnit.pivotSpeed = thisUnit.pivotSpeed;
			tempUnit.acreInches = thisUnit.acreInches;
			
			HashMap<String,Object> panelComm = new HashMap<String, Object>();
			panelComm.put("commandType",RenraRenApplication.pendingCommandType.PC_SPEED_PANEL);
			
			HashMap<String,Object> flatComm = new HashMap<String, Object>();
			flatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE);
			
			HashMap<String,Object> fwdFlatComm = new HashMap<String, Object>();
			fwdFlatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE_DIRECTION);
			
			HashMap<String,Object> tableComm = new HashMap<String, Object>();
			tableComm.put("commandType",RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
			tableComm.put("tableName",thisTable.name);
			
			// A panel command is queued only when the unit is not already on this index; flat,
			// directional and table commands are removed either way.
			boolean tableDirty = (target != temp) ? true : false;
			
			if (tableDirty)
			{
				pendingCommandAdapter.pendingCommandAdded(panelComm);
			}
			
			pendingCommandAdapter.removeCmdIfExists(flatComm);
			pendingCommandAdapter.removeCmdIfExists(fwdFlatComm);
			pendingCommandAdapter.removeCmdIfExists(tableComm);
		}	
	}
	
	/**
	 * Switches tempUnit to single flat rate. Every handled type, Field Commander included, queues
	 * its command through updateCommandForTKRFlatSpeed.
	 */
	public void flatRateSelectionAction()
	{
		tempUnit.dualFlatRateEnabled = false;
		tempUnit.activeFwdSpeedTable = 0;
		tempUnit.activeRevSpeedTable = 0;
		
		ArrayList<String> list = new ArrayList<String>();
		
		list.add(String.valueOf(tempUnit.pivotSpeed));
		
		// String.valueOf prints Double.NaN as "NaN", which this check turns into "NA" for
		// analytics.
		String acreString = String.valueOf(tempUnit.getAcreInches());
		try
		{
			if (acreString.equals("NaN"))
			{
				 list.add("NA");
			}
			else
			{
				 list.add(acreString);
			}
			
			String hoursString = String.valueOf(tempUnit.getHoursForSpeed(tempUnit.pivotSpeed));
			if (hoursString.equals("NaN"))
			{
				 list.add("NA");
			}
			else
			{
				 list.add(hoursString);
			}
			
			this.trackDeviceCommandEvent("Flat Rate Enabled", list);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (thisUnit.isFieldCommander())
		{
			tempUnit.activeSpeedTable = 6;
			// The index is set before the lookup so thisTable is the flat-rate table for the
			// running direction.
			thisTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);
			
			this.updateCommandForTKRFlatSpeed();
		}
		else if (thisUnit.isPrecisionLink())
		{
			PrecisionLink pl = (PrecisionLink)tempUnit;
			
			tempUnit.activeSpeedTable = 6;
			thisTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);
			pl.VRIFlag = false;
			
			this.updateCommandForTKRFlatSpeed();
		}
		else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())
		{	
			// Index 6, or 7 when a CommanderVP or IconLink pump is off; grid units then move to 11
			// or 12. A grid IconLink with its pump off, for example, ends on 12.
			tempUnit.activeSpeedTable = 6;	
			
			if (tempUnit.isCommanderVP() || tempUnit.isIconLink())
			{
				boolean pumpState = ((CommanderVP)tempUnit).pumpState;
				
				if (!pumpState)
				{
					tempUnit.activeSpeedTable = 7;
				}				
			}
			if (thisUnit.hasVRIisGrid)
			{
				if (tempUnit.activeSpeedTable == 6)
				{
					tempUnit.activeSpeedTable = 11;
				}
				else if (tempUnit.activeSpeedTable == 7)
				{
					tempUnit.activeSpeedTable = 12;
				}
			}

			thisTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);
			
			// Only the speed is reset to the unit's; acreInches keeps the edited value.
			tempUnit.pivotSpeed = thisUnit.pivotSpeed;
			
			this.updateCommandForTKRFlatSpeed();
		}
	}

	/**
	 * Switches tempUnit to separate forward and reverse flat rates. It does not change
	 * activeSpeedTable.
	 */
	public void dualFlatRateSelectionAction()
	{		
		double fwdSpeed;
		double revSpeed;
		double fwdRate;
		double revRate;
		
		try
		{
			ArrayList<String> list = new ArrayList<String>();
			
			// Analytics list of six: forward speed, rate and hours, then reverse speed, rate and
			// hours. The running direction's values come from pivotSpeed and getAcreInches, the
			// other's from slot 0 of its table.
			if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
			{
				fwdSpeed = tempUnit.getForwardFlatRateTable().speeds[0];
				fwdRate = tempUnit.getRateForSpeed(fwdSpeed);
				revSpeed = tempUnit.pivotSpeed;
				revRate = tempUnit.getAcreInches();
			}		
			else
			{
				fwdSpeed = tempUnit.pivotSpeed;
				fwdRate = tempUnit.getAcreInches();
				revSpeed = tempUnit.getReverseFlatRateTable().speeds[0];
				revRate = tempUnit.getRateForSpeed(revSpeed);
			}
			
			list.add(String.valueOf(fwdSpeed));
			String fwdString = String.valueOf(fwdRate);
			if (fwdString.equals("NaN"))
			{
				 list.add("NA");
			}
			else
			{
				 list.add(fwdString);
			}
			
			String hoursFwdString = String.valueOf(tempUnit.getHoursForSpeed(fwdSpeed));
			if (hoursFwdString.equals("NaN"))
			{
				 list.add("NA");
			}
			else
			{
				 list.add(hoursFwdString);
			}
			
			list.add(String.valueOf(revSpeed));
			String revString = String.valueOf(revRate);
			
			if (revString.equals("NaN"))
			{
				 list.add("NA");
			}
			else
			{
				 list.add(revString);
			}
			
			String hoursRevString = String.valueOf(tempUnit.getHoursForSpeed(revSpeed));
			if (hoursRevString.equals("NaN"))
			{
				 list.add("NA");
			}
			else
			{
				 list.add(hoursRevString);
			}
			
			this.trackDeviceCommandEvent("FWD/REV Flat Rate Enabled", list);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Forward and reverse start at 6 and 8. CommanderVP and IconLink with the pump off use 7
		// and 9, and grid units add 5 to each, e.g. 6 becomes 11 and 9 becomes 14.
		if (thisUnit.isFieldCommander())
		{
			tempUnit.dualFlatRateEnabled = true;
			tempUnit.activeFwdSpeedTable = 6;
			tempUnit.activeRevSpeedTable = 8;
			
			this.updateCommandForFCDualFlatRate();
		}
		else if (thisUnit.isPrecisionLink())
		{
			PrecisionLink pl = (PrecisionLink)tempUnit;
			
			tempUnit.dualFlatRateEnabled = true;
			tempUnit.activeFwdSpeedTable = 6;
			tempUnit.activeRevSpeedTable = 8;
			pl.VRIFlag = false;
			
			this.updateCommandForPLDualFlatRate();
		}
		else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())
		{
			tempUnit.dualFlatRateEnabled = true;
			tempUnit.activeFwdSpeedTable = 6;
			tempUnit.activeRevSpeedTable = 8;
			
			if (tempUnit.isCommanderVP() || tempUnit.isIconLink())
			{
				boolean pumpState = ((CommanderVP)tempUnit).pumpState;
				
				if (!pumpState)
				{
					tempUnit.activeFwdSpeedTable = 7;
					tempUnit.activeRevSpeedTable = 9;
				}
			}
			if (thisUnit.hasVRIisGrid)
			{
				if (tempUnit.activeFwdSpeedTable == 6)
				{
					tempUnit.activeFwdSpeedTable = 11;
				}
				else if (tempUnit.activeFwdSpeedTable == 7)
				{
					tempUnit.activeFwdSpeedTable = 12;
				}
				
				if (tempUnit.activeRevSpeedTable == 8)
				{
					tempUnit.activeRevSpeedTable = 13;
				}
				else if (tempUnit.activeRevSpeedTable == 9)
				{
					tempUnit.activeRevSpeedTable = 14;
				}
			}
			
			this.updateCommandForTKRDualFlatRate();
		}
	}
	
	/**
	 * Switches tempUnit to a VRI table, turning off dual flat rate and clearing both direction
	 * indices, then rebuilds the table command per unit type and removes the flat-rate commands.
	 */
	public void vriSelectionAction()
	{
		this.trackDeviceCommandEvent("VRI Table Clicked", new ArrayList<String>());
		
		tempUnit.dualFlatRateEnabled = false;
		tempUnit.activeFwdSpeedTable = 0;
		tempUnit.activeRevSpeedTable = 0;
		
		// With directional control, the unit's own forward and reverse flat-rate tables are passed
		// to tempUnit.updateSpeedTableArray before the index changes.
		if (thisUnit.hasDirectionalSpeedControl)
		{
			SpeedTable fwdTable = thisUnit.getForwardFlatRateTable();
			SpeedTable revTable = thisUnit.getReverseFlatRateTable();
			
			tempUnit.updateSpeedTableArray(fwdTable);
			tempUnit.updateSpeedTableArray(revTable);
		}
		
		HashMap<String,Object> fwdComm = new HashMap<String, Object>();
		fwdComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);
		
		HashMap<String,Object> revComm = new HashMap<String, Object>();
		revComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);
		
		//Field Commander
		if (thisUnit.isFieldCommander())
		{
			int temp = tempUnit.activeSpeedTable;
			int target = thisUnit.activeSpeedTable;
			
			// If the unit itself is on panel (4) or flat rate (6), the copy goes to table 1,
			// otherwise to the unit's table. E.g. a unit on 4 makes temp 1, which differs, so a
			// table command is queued; a unit on 3 makes temp 3, which matches, so any table
			// command is removed.
			if (target == 4 || target == 6)
			{
				tempUnit.activeSpeedTable = 1;
			}
			else
			{
				tempUnit.activeSpeedTable = target;		
			}
			
			thisTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);
			
			// target and temp are read again after the change, so the dirty check compares the new
			// index.
			target = thisUnit.activeSpeedTable;
			temp = tempUnit.activeSpeedTable;
			
			tempUnit.pivotSpeed = thisUnit.pivotSpeed;
			tempUnit.acreInches = thisUnit.acreInches;
			
			HashMap<String,Object> panelComm = new HashMap<String, Object>();
			panelComm.put("commandType",RenraRenApplication.pendingCommandType.PC_SPEED_PANEL);
			
			HashMap<String,Object> flatComm = new HashMap<String, Object>();
			flatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE);
			
			HashMap<String,Object> tableComm = new HashMap<String, Object>();
			tableComm.put("commandType",RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
			tableComm.put("tableName",thisTable.name);
			
			boolean tableDirty = (target != temp) ? true : false;
			
			if (tableDirty)
			{
				pendingCommandAdapter.pendingCommandAdded(tableComm);
			}
			else
			{
				pendingCommandAdapter.removeCmdIfExists(tableComm);
			}
			
			pendingCommandAdapter.removeCmdIfExists(panelComm);
			pendingCommandAdapter.removeCmdIfExists(flatComm);
			pendingCommandAdapter.removeCmdIfExists(fwdComm);
			pendingCommandAdapter.removeCmdIfExists(revComm);
		}
		else if (thisUnit.isPrecisionLink())
		{
			PrecisionLink targetPL = (PrecisionLink)thisUnit;
			PrecisionLink currentPL = (PrecisionLink)tempUnit;
			
			int temp = tempUnit.activeSpeedTable;
			int target = thisUnit.activeSpeedTable;
			
			// A PrecisionLink on 6 sends the copy to 10, otherwise to the unit's index. A table
			// command is queued when the index differs or the unit is not yet in VRI mode.
			if (target == 6)
			{
				tempUnit.activeSpeedTable = 10;	
			}
			else
			{
				tempUnit.activeSpeedTable = target;
			}
			
			currentPL.VRIFlag = true;
			
			thisTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);
			
			target = thisUnit.activeSpeedTable;
			temp = tempUnit.activeSpeedTable;
			
			currentPL.currRate = targetPL.currRate;
			
			HashMap<String,Object> flatComm = new HashMap<String, Object>();
			flatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE);
			
			HashMap<String,Object> tableComm = new HashMap<String, Object>();
			tableComm.put("commandType",RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
			tableComm.put("tableName",thisTable.name);
			
			boolean tableDirty = (target != temp) ? true : false;
			
			if (tableDirty || !targetPL.VRIFlag)
			{
				pendingCommandAdapter.pendingCommandAdded(tableComm);
			}
			else
			{
				pendingCommandAdapter.removeCmdIfExists(tableComm);			
			}
			
			pendingCommandAdapter.removeCmdIfExists(flatComm);
			pendingCommandAdapter.removeCmdIfExists(fwdComm);
			pendingCommandAdapter.removeCmdIfExists(revComm);
		}
		else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())
		{	
			int target = thisUnit.activeSpeedTable;
			
			// Table 1 when the unit is in flat rate, otherwise the unit's table.
			if (thisUnit.isFlatRateSelected())
			{
				tempUnit.activeSpeedTable = 1;
			}
			else
			{
				tempUnit.activeSpeedTable = target;
			}
			
			thisTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);
			// The index is replaced by the looked-up table's own index, so activeSpeedTable and
			// thisTable agree for the dirty check.
			tempUnit.activeSpeedTable = thisTable.index;
			
			target = thisUnit.activeSpeedTable;
			int temp = tempUnit.activeSpeedTable;
			
			tempUnit.pivotSpeed = thisUnit.pivotSpeed;
			tempUnit.acreInches = thisUnit.acreInches;
			
			HashMap<String,Object> flatSpeedFwdComm = new HashMap<String, Object>();
			flatSpeedFwdComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_SPEED_FWD);
			
			HashMap<String,Object> flatSpeedRevComm = new HashMap<String, Object>();
			flatSpeedRevComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_SPEED_REV);
			
			HashMap<String,Object> flatSpeedComm = new HashMap<String, Object>();
			flatSpeedComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_SPEED);
			
			HashMap<String,Object> flatComm = new HashMap<String, Object>();
			flatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE);
			
			HashMap<String,Object> tableComm = new HashMap<String, Object>();
			tableComm.put("commandType",RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
			tableComm.put("tableName",thisTable.name);
	
			HashMap<String,Object> vriComm = new HashMap<String, Object>();
			vriComm.put("commandType",RenraRenApplication.pendingCommandType.PC_VRI_IS_SEND_THEN_ENABLE);
			vriComm.put("tableName",thisTable.name);
			vriComm.put("tableIndex",thisTable.index);
			
			boolean tableDirty = (target != temp) ? true : false;
			
			// Units without VRIis or VRIisGrid use a plain table command. The others clear every
			// VRI IS command and queue a send-then-enable command carrying the table name and
			// index.
			if (tableDirty)
			{
				if (!thisUnit.hasVRIisGrid && !thisUnit.hasVRIis)
				{
					pendingCommandAdapter.pendingCommandAdded(tableComm);
				}
				else
				{
					this.removeVRIISCommands();
					pendingCommandAdapter.pendingCommandAdded(vriComm);
				}
			}
			else
			{
				if (!thisUnit.hasVRIisGrid && !thisUnit.hasVRIis)
				{
					pendingCommandAdapter.removeCmdIfExists(tableComm);
				}
				else
				{
					this.removeVRIISCommands();
					pendingCommandAdapter.removeCmdIfExists(vriComm);
				}
			}
			
			pendingCommandAdapter.removeCmdIfExists(flatSpeedComm);
			pendingCommandAdapter.removeCmdIfExists(flatComm);
			pendingCommandAdapter.removeCmdIfExists(fwdComm);
			pendingCommandAdapter.removeCmdIfExists(revComm);
			pendingCommandAdapter.removeCmdIfExists(flatSpeedFwdComm);
			pendingCommandAdapter.removeCmdIfExists(flatSpeedRevComm);
		}
	}
	
	/**
	 * Opens the speed table list: stores tempUnit on the application object, sends
	 * kTableListBroadcast with the speed table type, and logs the click.
	 */
	public void tableButtonAction()
	{
		((RenraRenApplication)(thisActivity.getApplication())).tempUnit = tempUnit;
		Intent i = new Intent(thisActivity.getString(R.string.kTableListBroadcast));
		
		i.putExtra("tableType", RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED);

		LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(i);
		FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getDeviceInteractionsParams("Table_Editor_Actions", thisUnit.serial, thisUnit.unitType.toString(), "Graphic ICON Clicks", new ArrayList<String>(), thisUnit.getLateralType(), "Speed VRI"));
	}
	
	//Field Commander
	public void updateCommandForFCFlatRate()
	{
		// Field Commander single flat rate: a flat-rate command carrying tempUnit.pivotSpeed as a
		// tenths percent. It is queued whenever the table index differs or either dual index is
		// set; otherwise it is replaced when the speed differs from the unit's and removed when it
		// matches. Panel, directional and table commands are always removed.
		int target = thisUnit.activeSpeedTable;
		int temp = tempUnit.activeSpeedTable;
		
		double b1s1Value = thisUnit.pivotSpeed;
		double b2s1Value = tempUnit.pivotSpeed;
		
		//Panel
		HashMap<String,Object> panelComm = new HashMap<String, Object>();
		panelComm.put("commandType",RenraRenApplication.pendingCommandType.PC_SPEED_PANEL);
		
		//Flat
		HashMap<String,Object> flatComm = new HashMap<String, Object>();
		flatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE);
		flatComm.put("textLabel",mContext.getString(R.string.speed));
		flatComm.put("rate",b2s1Value);
		
		HashMap<String,Object> fwdFlatComm = new HashMap<String, Object>();
		fwdFlatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);
		
		HashMap<String,Object> revFlatComm = new HashMap<String, Object>();
		revFlatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);
		
		DecimalFormat formatter = new DecimalFormat("#,##0.0");
		flatComm.put("decimalFormat",formatter);
		flatComm.put("unitString","%");
		
		//Table
		HashMap<String,Object> tableComm = new HashMap<String, Object>();
		tableComm.put("commandType",RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
		tableComm.put("tableName",thisTable.name);
		
		boolean tableDirty = (target != temp) ? true : false;
		
		if (tableDirty || tempUnit.activeFwdSpeedTable != 0 || tempUnit.activeRevSpeedTable != 0)
		{
			pendingCommandAdapter.pendingCommandAdded(flatComm);
		}
		else
		{
			// Remove-then-add replaces a flat-rate entry already queued with this map and its
			// current rate.
			if (b2s1Value != b1s1Value)
			{
				pendingCommandAdapter.removeCmdIfExists(flatComm);	
				pendingCommandAdapter.pendingCommandAdded(flatComm);
			}
			else
			{
				pendingCommandAdapter.removeCmdIfExists(flatComm);
			}
		}
		
		pendingCommandAdapter.removeCmdIfExists(panelComm);
		pendingCommandAdapter.removeCmdIfExists(fwdFlatComm);
		pendingCommandAdapter.removeCmdIfExists(revFlatComm);
		pendingCommandAdapter.removeCmdIfExists(tableComm);
	}
	
	/**
	 * Field Commander dual flat rate: forward and reverse commands carry tempUnit's speeds as
	 * tenths percent, and panel, flat and table commands are removed.
	 */
	public void updateCommandForFCDualFlatRate()
	{		
		//Field Commander
		double b1s1Value;
		double b1s3Value;
		double b2s1Value;
		double b2s3Value;
		
		// Same direction swap as setupView: the running direction's speed is pivotSpeed, the
		// other's is slot 0 of its table.
		if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
		{
			b1s1Value = thisUnit.getForwardFlatRateTable().speeds[0];
			b2s1Value = tempUnit.getForwardFlatRateTable().speeds[0];
			b1s3Value = thisUnit.pivotSpeed;
			b2s3Value = tempUnit.pivotSpeed;
		}
		else
		{
			b1s1Value = thisUnit.pivotSpeed;
			b2s1Value = tempUnit.pivotSpeed;
			b1s3Value = thisUnit.getReverseFlatRateTable().speeds[0];
			b2s3Value = tempUnit.getReverseFlatRateTable().speeds[0];
		}
		
		//Panel
		HashMap<String,Object> panelComm = new HashMap<String, Object>();
		panelComm.put("commandType",RenraRenApplication.pendingCommandType.PC_SPEED_PANEL);
		
		//Flat
		HashMap<String,Object> flatComm = new HashMap<String, Object>();
		flatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE);
		
		//Dual Flat
		HashMap<String,Object> fwdFlatComm = new HashMap<String, Object>();
		fwdFlatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);
		fwdFlatComm.put("speed", b2s1Value);
		
		
		HashMap<String,Object> revFlatComm = new HashMap<String, Object>();
		revFlatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);
		revFlatComm.put("speed", b2s3Value);
		
		DecimalFormat formatter = new DecimalFormat("#,##0.0");
		fwdFlatComm.put("decimalFormat",formatter);
		fwdFlatComm.put("unitString","%");
		revFlatComm.put("decimalFormat",formatter);
		revFlatComm.put("unitString","%");
		
		//Table
		HashMap<String,Object> tableComm = new HashMap<String, Object>();
		tableComm.put("commandType",RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
		tableComm.put("tableName",thisTable.name);
		
		//State doesn't match
		if (thisUnit.dualFlatRateEnabled != tempUnit.dualFlatRateEnabled)
		{
			// Dual state differs: both directions are queued regardless of their values.
			pendingCommandAdapter.pendingCommandAdded(fwdFlatComm);
			pendingCommandAdapter.pendingCommandAdded(revFlatComm);
		}
		//State matches
		else
		{
			// Dual state matches: each direction is removed and re-queued only if its speed
			// differs. E.g. forward 55 against the unit's 50, with reverse 40 against 40, queues
			// only the forward command.
			pendingCommandAdapter.removeCmdIfExists(fwdFlatComm);
			pendingCommandAdapter.removeCmdIfExists(revFlatComm);
			
			if (b2s1Value != b1s1Value)
			{
				pendingCommandAdapter.pendingCommandAdded(fwdFlatComm);
			}
			if (b2s3Value != b1s3Value)
			{
				pendingCommandAdapter.pendingCommandAdded(revFlatComm);
			}
		}
		
		pendingCommandAdapter.removeCmdIfExists(panelComm);
		pendingCommandAdapter.removeCmdIfExists(flatComm);
		pendingCommandAdapter.removeCmdIfExists(tableComm);
	}
	
	//Precision Link
	public void updateCommandForPLFlatRate()
	{
		// PrecisionLink single flat rate: a flat-rate command with tempUnit's currRate, in
		// hundredths of an inch or, in metric, whole numbers from 100 and tenths below. It is
		// queued when the table differs, replaced when currRate differs from the unit's, and
		// removed otherwise.
		PrecisionLink targetPL = (PrecisionLink)thisUnit;
		PrecisionLink currentPL = (PrecisionLink)tempUnit;
	
		int target = thisUnit.activeSpeedTable;
		int temp = tempUnit.activeSpeedTable;	
		
		HashMap<String,Object> flatComm = new HashMap<String, Object>();
		flatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE);
		flatComm.put("textLabel",mContext.getString(R.string.rate));
		
		HashMap<String,Object> fwdFlatComm = new HashMap<String, Object>();
		fwdFlatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);
		
		HashMap<String,Object> revFlatComm = new HashMap<String, Object>();
		revFlatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);
		
		double b2s1Value = currentPL.getCurrRate();
		flatComm.put("rate",b2s1Value);
		
		DecimalFormat wholeFormatter = new DecimalFormat("#,##0");
		DecimalFormat tenthsFormatter = new DecimalFormat("#,##0.0");
		DecimalFormat hundredthsFormatter = new DecimalFormat("#,##0.00");
		
		String unitString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(mContext);
		DecimalFormat formatter = hundredthsFormatter;
		
		if (thisUnit.shouldDisplayMetricUnits())
		{
			unitString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
			
			if (b2s1Value >= 100)
			{
				formatter = wholeFormatter;
			}
			else
			{
				formatter = tenthsFormatter;
			}
		}
		
		flatComm.put("decimalFormat",formatter);
		flatComm.put("unitString",unitString);
		
		HashMap<String,Object> tableComm = new HashMap<String, Object>();
		tableComm.put("commandType",RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
		tableComm.put("tableName",thisTable.name);
		
		boolean tableDirty = (target != temp) ? true : false;
		
		// A differing table index queues the command without removing an existing one first.
		if (tableDirty)
		{
			pendingCommandAdapter.pendingCommandAdded(flatComm);
		}
		else
		{
			if (currentPL.currRate != targetPL.currRate)
			{
				pendingCommandAdapter.removeCmdIfExists(flatComm);
				pendingCommandAdapter.pendingCommandAdded(flatComm);
			}
			else
			{
				pendingCommandAdapter.removeCmdIfExists(flatComm);
			}
		}
		
		pendingCommandAdapter.removeCmdIfExists(fwdFlatComm);
		pendingCommandAdapter.removeCmdIfExists(revFlatComm);
		pendingCommandAdapter.removeCmdIfExists(tableComm);
	}
	
	/**
	 * PrecisionLink dual flat rate: the same queueing rule as the Field Commander version, applied
	 * to rates instead of speeds.
	 */
	public void updateCommandForPLDualFlatRate()
	{
		PrecisionLink targetPL = (PrecisionLink)thisUnit;
		PrecisionLink currentPL = (PrecisionLink)tempUnit;
		
		//Precision Link
		double b1s1Value;
		double b1s3Value;
		double b2s1Value;
		double b2s3Value;
		
		// The running direction's rate is currRate; the other direction's is slot 0 of its table.
		if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
		{
			b1s1Value = thisUnit.getForwardFlatRateTable().rates[0];
			b2s1Value = tempUnit.getForwardFlatRateTable().rates[0];
			b1s3Value = targetPL.currRate;
			b2s3Value = currentPL.currRate;
		}
		else
		{
			b1s1Value = targetPL.currRate;
			b2s1Value = currentPL.currRate;
			b1s3Value = thisUnit.getReverseFlatRateTable().rates[0];
			b2s3Value = tempUnit.getReverseFlatRateTable().rates[0];
		}
		
		//Flat
		HashMap<String,Object> flatComm = new HashMap<String, Object>();
		flatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE);
		
		//Dual Flat
		HashMap<String,Object> fwdFlatComm = new HashMap<String, Object>();
		fwdFlatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);
		fwdFlatComm.put("speed", b2s1Value);
		
		HashMap<String,Object> revFlatComm = new HashMap<String, Object>();
		revFlatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);
		revFlatComm.put("speed", b2s3Value);
		
		DecimalFormat wholeFormatter = new DecimalFormat("#,##0");
		DecimalFormat tenthsFormatter = new DecimalFormat("#,##0.0");
		DecimalFormat hundredthsFormatter = new DecimalFormat("#,##0.00");
		
		String unitString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(mContext);
		DecimalFormat formatter = hundredthsFormatter;
		
		// Both rows share one formatter, chosen from tempUnit's currRate rather than from each
		// row's own value.
		if (thisUnit.shouldDisplayMetricUnits())
		{
			unitString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
			if (currentPL.getCurrRate() >= 100)
			{
				formatter = wholeFormatter;
			}
			else
			{
				formatter = tenthsFormatter;
			}
		}
		
		fwdFlatComm.put("decimalFormat",formatter);
		fwdFlatComm.put("unitString",unitString);
		revFlatComm.put("decimalFormat",formatter);
		revFlatComm.put("unitString",unitString);
		
		HashMap<String,Object> tableComm = new HashMap<String, Object>();
		tableComm.put("commandType",RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
		tableComm.put("tableName",thisTable.name);
		
		//State doesn't match
		if (thisUnit.dualFlatRateEnabled != tempUnit.dualFlatRateEnabled)
		{
			pendingCommandAdapter.pendingCommandAdded(fwdFlatComm);
			pendingCommandAdapter.pendingCommandAdded(revFlatComm);
		}
		//State matches
		else
		{
			pendingCommandAdapter.removeCmdIfExists(fwdFlatComm);
			pendingCommandAdapter.removeCmdIfExists(revFlatComm);
			
			if (b2s1Value != b1s1Value)
			{
				pendingCommandAdapter.pendingCommandAdded(fwdFlatComm);
			}
			if (b2s3Value != b1s3Value)
			{
				pendingCommandAdapter.pendingCommandAdded(revFlatComm);
			}
		}
		
		pendingCommandAdapter.removeCmdIfExists(flatComm);
		pendingCommandAdapter.removeCmdIfExists(tableComm);
	}
	
	/**
	 * Single flat rate by rate: a flat-rate command with tempUnit's acreInches. It is queued when
	 * the table differs, replaced when acreInches differs from the unit's, and removed otherwise;
	 * every speed, directional, table and VRI IS command is cleared.
	 */
	public void updateCommandForTKRFlatRate()
	{
		int target = thisUnit.activeSpeedTable;
		int temp = tempUnit.activeSpeedTable;
		
		//Flat Speed
		HashMap<String,Object> flatSpeedComm = new HashMap<String, Object>();
		flatSpeedComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_SPEED);
		
		//Flat Rate
		HashMap<String,Object> flatComm = new HashMap<String, Object>();
		flatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE);
		flatComm.put("textLabel",mContext.getString(R.string.rate));
		flatComm.put("rate",tempUnit.getAcreInches());
		
		HashMap<String,Object> fwdFlatComm = new HashMap<String, Object>();
		fwdFlatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);
		
		HashMap<String,Object> revFlatComm = new HashMap<String, Object>();
		revFlatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);
		
		HashMap<String,Object> flatSpeedFwdComm = new HashMap<String, Object>();
		flatSpeedFwdComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_SPEED_FWD);
		
		HashMap<String,Object> flatSpeedRevComm = new HashMap<String, Object>();
		flatSpeedRevComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_SPEED_REV);
		
		DecimalFormat wholeFormatter = new DecimalFormat("#,##0");
		DecimalFormat tenthsFormatter = new DecimalFormat("#,##0.0");
		DecimalFormat hundredthsFormatter = new DecimalFormat("#,##0.00");
		
		String unitString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(mContext);
		DecimalFormat formatter = hundredthsFormatter;
		
		if (this.thisUnit.shouldDisplayMetricUnits())
		{
			unitString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
			
			if (tempUnit.getAcreInches() >= 100)
			{
				formatter = wholeFormatter;
			}
			else
			{
				formatter = tenthsFormatter;
			}
		}
		
		flatComm.put("decimalFormat",formatter);
		flatComm.put("unitString",unitString);
		
		// Table
		HashMap<String,Object> tableComm = new HashMap<String, Object>();
		tableComm.put("commandType",RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
		tableComm.put("tableName",thisTable.name);
		
		boolean tableDirty = (target != temp) ? true : false;
		
		if (tableDirty)
		{
			pendingCommandAdapter.pendingCommandAdded(flatComm);
		}
		else
		{
			if (tempUnit.acreInches != thisUnit.acreInches)
			{
				pendingCommandAdapter.removeCmdIfExists(flatComm);
				pendingCommandAdapter.pendingCommandAdded(flatComm);	
			}
			else
			{
				pendingCommandAdapter.removeCmdIfExists(flatComm);
			}
		}
		
		pendingCommandAdapter.removeCmdIfExists(flatSpeedComm);
		pendingCommandAdapter.removeCmdIfExists(fwdFlatComm);
		pendingCommandAdapter.removeCmdIfExists(revFlatComm);
		pendingCommandAdapter.removeCmdIfExists(flatSpeedFwdComm);
		pendingCommandAdapter.removeCmdIfExists(flatSpeedRevComm);
		pendingCommandAdapter.removeCmdIfExists(tableComm);
		
		this.removeVRIISCommands();
	}
	
	/**
	 * Single flat rate by speed: a flat speed command with tempUnit.pivotSpeed. It is the target
	 * of flatRateSelectionAction and of most single-row and swing edits in processTextField.
	 */
	public void updateCommandForTKRFlatSpeed()
	{
		int target = thisUnit.activeSpeedTable;
		int temp = tempUnit.activeSpeedTable;
		
		//Flat Speed
		HashMap<String,Object> flatSpeedComm = new HashMap<String, Object>();
		flatSpeedComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_SPEED);
		flatSpeedComm.put("rate",tempUnit.pivotSpeed);
		
		//Flat Rate
		HashMap<String,Object> flatComm = new HashMap<String, Object>();
		flatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE);
		
		HashMap<String,Object> fwdFlatComm = new HashMap<String, Object>();
		fwdFlatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);
		
		HashMap<String,Object> revFlatComm = new HashMap<String, Object>();
		revFlatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);
		
		HashMap<String,Object> flatSpeedFwdComm = new HashMap<String, Object>();
		flatSpeedFwdComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_SPEED_FWD);
		
		HashMap<String,Object> flatSpeedRevComm = new HashMap<String, Object>();
		flatSpeedRevComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_SPEED_REV);
		
		// Table
		HashMap<String,Object> tableComm = new HashMap<String, Object>();
		tableComm.put("commandType",RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
		tableComm.put("tableName",thisTable.name);
		
		boolean tableDirty = (target != temp) ? true : false;
		
		// With a new table index, swing units queue the linear speed command and the pivot speed
		// command each only if it differs from the unit's. Other units queue the flat speed
		// command unconditionally.
		if (tableDirty)
		{
			if (thisUnit.isSwingUniversal())
			{
				IconLink targetSP = (IconLink)thisUnit;
				IconLink currentSP = (IconLink)tempUnit;
				
				HashMap<String,Object> flatSpeedLinearComm = new HashMap<String, Object>();
				flatSpeedLinearComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_SPEED_LINEAR);
				flatSpeedLinearComm.put("linearSpeed", currentSP.linearSpeed);
				
				if (currentSP.linearSpeed != targetSP.linearSpeed)
				{
					pendingCommandAdapter.removeCmdIfExists(flatSpeedLinearComm);
					pendingCommandAdapter.pendingCommandAdded(flatSpeedLinearComm);
				}
				else
				{
					pendingCommandAdapter.removeCmdIfExists(flatSpeedLinearComm);
				}
				
				if (tempUnit.pivotSpeed != thisUnit.pivotSpeed)
				{
					pendingCommandAdapter.removeCmdIfExists(flatSpeedComm);
					pendingCommandAdapter.pendingCommandAdded(flatSpeedComm);
				}
				else
				{
					pendingCommandAdapter.removeCmdIfExists(flatSpeedComm);
				}
			}
			else
			{
				pendingCommandAdapter.pendingCommandAdded(flatSpeedComm);
			}
		}
		else
		{
			// Same index: the command is replaced when the speed differs and removed when it
			// matches.
			if (tempUnit.pivotSpeed != thisUnit.pivotSpeed)
			{
				pendingCommandAdapter.removeCmdIfExists(flatSpeedComm);
				pendingCommandAdapter.pendingCommandAdded(flatSpeedComm);
			}
			else
			{
				pendingCommandAdapter.removeCmdIfExists(flatSpeedComm);
			}
		}
		
		// Every other speed command type is removed, so only flat speed entries remain.
		pendingCommandAdapter.removeCmdIfExists(flatComm);
		pendingCommandAdapter.removeCmdIfExists(fwdFlatComm);
		pendingCommandAdapter.removeCmdIfExists(revFlatComm);
		pendingCommandAdapter.removeCmdIfExists(flatSpeedFwdComm);
		pendingCommandAdapter.removeCmdIfExists(flatSpeedRevComm);
		pendingCommandAdapter.removeCmdIfExists(tableComm);
		
		this.removeVRIISCommands();
	}
	
	/**
	 * Dual flat rate for TrackerSP, CommanderVP and IconLink. For each direction it decides
	 * whether the edited copy is in speed entry or rate entry, then queues the matching command
	 * and removes the other kind.
	 */
	public void updateCommandForTKRDualFlatRate()
	{	
		int act1,act2,act3,act4;
		
		// act1 and act3 say the unit's forward and reverse indices are the speed-entry ones (7 and
		// 9, or 12 and 14 on grid units); act2 and act4 say the same for tempUnit. TrackerSP
		// leaves all four at 0, so it always compares and queues rates.
		if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
		{
			if (thisUnit.hasVRIisGrid)
			{
				act1 = (thisUnit.activeFwdSpeedTable == 12) ? 1 : 0;
				act2 = (tempUnit.activeFwdSpeedTable == 12) ? 1 : 0;
				act3 = (thisUnit.activeRevSpeedTable == 14) ? 1 : 0;
				act4 = (tempUnit.activeRevSpeedTable == 14) ? 1 : 0;
			}
			else
			{
				act1 = (thisUnit.activeFwdSpeedTable == 7) ? 1 : 0;
				act2 = (tempUnit.activeFwdSpeedTable == 7) ? 1 : 0;
				act3 = (thisUnit.activeRevSpeedTable == 9) ? 1 : 0;
				act4 = (tempUnit.activeRevSpeedTable == 9) ? 1 : 0;
			}
			
		}
		else
		{
			act1 = act2 = act3 = act4 = 0;
		}
		
		double b1s1Value;
		double b1s3Value;
		double b2s1Value;
		double b2s3Value;
		
		// Speed-entry sides compare speeds and rate-entry sides compare rates. Table slot rates
		// are converted to millimetres when metric, while the running direction's value comes from
		// pivotSpeed or getAcreInches as stored.
		if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
		{
			SpeedTable targetFwd = thisUnit.getForwardFlatRateTable();
			SpeedTable currentFwd = tempUnit.getForwardFlatRateTable();
			
			//Set Value
			if (act1 != 0)
			{
				b1s1Value = targetFwd.speeds[0];
			}
			else
			{
				b1s1Value = targetFwd.rates[0];
				
				if (thisUnit.shouldDisplayMetricUnits())
				{
					b1s1Value = RenraRenApplication.convertValue(b1s1Value, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
				}
			}
			
			if (act2 != 0)
			{
				b2s1Value = currentFwd.speeds[0];
			}
			else
			{
				b2s1Value = currentFwd.rates[0];
				
				if (tempUnit.shouldDisplayMetricUnits())
				{
					b2s1Value = RenraRenApplication.convertValue(b2s1Value, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
				}
			}
			
			if (act3 != 0)
			{
				b1s3Value = thisUnit.pivotSpeed;
			}
			else
			{
				b1s3Value = thisUnit.getAcreInches();
			}
			
			if (act4 != 0)
			{
				b2s3Value = tempUnit.pivotSpeed;
			}
			else
			{
				b2s3Value = tempUnit.getAcreInches();
			}
		}
		else
		{
			if (act1 != 0)
			{
				b1s1Value = thisUnit.pivotSpeed;
			}
			else
			{
				b1s1Value =  thisUnit.getAcreInches();
			}
			
			if (act2 != 0)
			{
				b2s1Value = tempUnit.pivotSpeed;
			}
			else
			{
				b2s1Value =  tempUnit.getAcreInches();
			}
			
			SpeedTable targetRev = thisUnit.getReverseFlatRateTable();
			SpeedTable currentRev = tempUnit.getReverseFlatRateTable();
			
			//Set Value
			if (act3 != 0)
			{
				b1s3Value = targetRev.speeds[0];
			}
			else
			{
				b1s3Value = targetRev.rates[0];
				
				if (thisUnit.shouldDisplayMetricUnits())
				{
					b1s3Value = RenraRenApplication.convertValue(b1s3Value, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
				}
			}
			
			if (act4 != 0)
			{
				b2s3Value = currentRev.speeds[0];
			}
			else
			{
				b2s3Value = currentRev.rates[0];
				
				if (tempUnit.shouldDisplayMetricUnits())
				{
					b2s3Value = RenraRenApplication.convertValue(b2s3Value, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
				}
			}	
		}
		
		//Flat Speed
		HashMap<String,Object> flatSpeedComm = new HashMap<String, Object>();
		flatSpeedComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_SPEED);
		
		//Flat Rate
		HashMap<String,Object> flatComm = new HashMap<String, Object>();
		flatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE);
		
		//Dual Flat
		HashMap<String,Object> fwdFlatComm = new HashMap<String, Object>();
		fwdFlatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);
		fwdFlatComm.put("speed", b2s1Value);
		
		HashMap<String,Object> revFlatComm = new HashMap<String, Object>();
		revFlatComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);
		revFlatComm.put("speed", b2s3Value);
		
		//Dual Flat Speed
		HashMap<String,Object> flatSpeedFwdComm = new HashMap<String, Object>();
		flatSpeedFwdComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_SPEED_FWD);
		flatSpeedFwdComm.put("speed", b2s1Value);
		
		HashMap<String,Object> flatSpeedRevComm = new HashMap<String, Object>();
		flatSpeedRevComm.put("commandType",RenraRenApplication.pendingCommandType.PC_FLAT_SPEED_REV);
		flatSpeedRevComm.put("speed", b2s3Value);
		
		DecimalFormat wholeFormatter = new DecimalFormat("#,##0");
		DecimalFormat tenthsFormatter = new DecimalFormat("#,##0.0");
		DecimalFormat hundredthsFormatter = new DecimalFormat("#,##0.00");
		
		String unitString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(mContext);
		DecimalFormat fwdFormatter = hundredthsFormatter;
		DecimalFormat revFormatter = hundredthsFormatter;
		
		// Metric: a rate side uses whole numbers when the unit's value is 100 or more and tenths
		// otherwise, and a speed side always uses tenths. Inches: hundredths for rates, tenths for
		// speeds.
		if (thisUnit.shouldDisplayMetricUnits())
		{
			unitString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
			
			if (act2 == 0 && b1s1Value >= 100)
			{
				fwdFormatter = wholeFormatter;
			}
			else
			{
				fwdFormatter = tenthsFormatter;
			}
			
			if (act4 == 0 && b1s3Value >= 100)
			{
				revFormatter = wholeFormatter;
			}
			else
			{
				revFormatter = tenthsFormatter;
			}
			
		}
		else
		{
			if (act2 == 0)
			{
				fwdFormatter = hundredthsFormatter;
			}
			else
			{
				fwdFormatter = tenthsFormatter;
			}
			
			if (act4 == 0)
			{
				revFormatter = hundredthsFormatter;
			}
			else
			{
				revFormatter = tenthsFormatter;
			}
		}
		
		fwdFlatComm.put("decimalFormat",fwdFormatter);
		fwdFlatComm.put("unitString",unitString);
		revFlatComm.put("decimalFormat",revFormatter);
		revFlatComm.put("unitString",unitString);
		
		flatSpeedFwdComm.put("decimalFormat",fwdFormatter);
		flatSpeedFwdComm.put("unitString","%");
		flatSpeedRevComm.put("decimalFormat",revFormatter);
		flatSpeedRevComm.put("unitString","%");
		
		//Table
		HashMap<String,Object> tableComm = new HashMap<String, Object>();
		tableComm.put("commandType",RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
		tableComm.put("tableName",thisTable.name);
		
		// Dual state differs: each direction queues its speed or rate command and drops the other
		// kind. Same state: all four are dropped and a direction is re-queued only if its value
		// differs. E.g. a CommanderVP on 7 forward and 8 reverse, with only the forward speed
		// changed, queues just the forward flat speed command.
		if (thisUnit.dualFlatRateEnabled != tempUnit.dualFlatRateEnabled)
		{
			if (act2 != 0)
			{
				pendingCommandAdapter.removeCmdIfExists(fwdFlatComm);
				pendingCommandAdapter.pendingCommandAdded(flatSpeedFwdComm);
			}
			else
			{
				pendingCommandAdapter.removeCmdIfExists(flatSpeedFwdComm);
				pendingCommandAdapter.pendingCommandAdded(fwdFlatComm);
			}
			
			if (act4 != 0)
			{
				pendingCommandAdapter.removeCmdIfExists(revFlatComm);
				pendingCommandAdapter.pendingCommandAdded(flatSpeedRevComm);
			}
			else
			{
				pendingCommandAdapter.removeCmdIfExists(flatSpeedRevComm);
				pendingCommandAdapter.pendingCommandAdded(revFlatComm);
			}
		}
		else
		{
			pendingCommandAdapter.removeCmdIfExists(fwdFlatComm);
			pendingCommandAdapter.removeCmdIfExists(flatSpeedFwdComm);
			pendingCommandAdapter.removeCmdIfExists(revFlatComm);
			pendingCommandAdapter.removeCmdIfExists(flatSpeedRevComm);
			
			if (b2s1Value != b1s1Value)
			{
				if (act2 != 0)
				{
					pendingCommandAdapter.pendingCommandAdded(flatSpeedFwdComm);
				}
				else
				{
					pendingCommandAdapter.pendingCommandAdded(fwdFlatComm);
				}
			}
			
			if (b2s3Value != b1s3Value)
			{
				if (act4 != 0)
				{
					pendingCommandAdapter.pendingCommandAdded(flatSpeedRevComm);
				}
				else
				{
					pendingCommandAdapter.pendingCommandAdded(revFlatComm);
				}
			}
		}
		
		pendingCommandAdapter.removeCmdIfExists(flatSpeedComm);
		pendingCommandAdapter.removeCmdIfExists(flatComm);
		pendingCommandAdapter.removeCmdIfExists(tableComm);
		
		this.removeVRIISCommands();
	}
	
	/**
	 * Drops all four VRI IS command types, and returns early when no adapter is attached.
	 */
	public void removeVRIISCommands()
	{
		if (pendingCommandAdapter == null)
		{
			return;
		}
		
		HashMap<String,Object> vriComm = new HashMap<String, Object>();
		vriComm.put("commandType",RenraRenApplication.pendingCommandType.PC_VRI_IS_SEND_THEN_ENABLE);
		pendingCommandAdapter.removeCmdIfExists(vriComm);
		
		vriComm = new HashMap<String, Object>();
		vriComm.put("commandType",RenraRenApplication.pendingCommandType.PC_VRI_IS_SEND);
		pendingCommandAdapter.removeCmdIfExists(vriComm);
		
		vriComm = new HashMap<String, Object>();
		vriComm.put("commandType",RenraRenApplication.pendingCommandType.PC_VRI_IS_ENABLE);
		pendingCommandAdapter.removeCmdIfExists(vriComm);
		
		vriComm = new HashMap<String, Object>();
		vriComm.put("commandType",RenraRenApplication.pendingCommandType.PC_VRI_IS_DISABLE);
		pendingCommandAdapter.removeCmdIfExists(vriComm);
	}
	
	/**
	 * Sent by each selection button action before the adapter refresh and redraw.
	 */
	public void sendSpeedBroadcast()
	{
		//Broadcast that the pending speed commands changed
		Intent i = new Intent(mContext.getString(R.string.kPendingCommandsSpeedBroadcast));
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
	}

	/**
	 * Acts only on the first editor, in this order, that has focus: its focus is cleared and then
	 * requested again. Called at the start of every selection action.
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
		else if (textField3.hasFocus())
		{
			textField3.clearFocus();
			
			textField3.requestFocus();
		}
		else if (fwdTextField1.hasFocus())
		{
			fwdTextField1.clearFocus();
			
			fwdTextField1.requestFocus();
		}
		else if (fwdTextField2.hasFocus())
		{
			fwdTextField2.clearFocus();
			
			fwdTextField2.requestFocus();
		}
		else if (fwdTextField3.hasFocus())
		{
			fwdTextField3.clearFocus();
			
			fwdTextField3.requestFocus();
		}
		else if (revTextField1.hasFocus())
		{
			revTextField1.clearFocus();
			
			revTextField1.requestFocus();
		}
		else if (revTextField2.hasFocus())
		{
			revTextField2.clearFocus();
			
			revTextField2.requestFocus();
		}
		else if (revTextField3.hasFocus())
		{
			revTextField3.clearFocus();
			
			revTextField3.requestFocus();
		}
	}
	
	/**
	 * Lets the user set thisTable's direction from a single-choice list. thisTable is dereferenced
	 * when the dialog is built, so it must be set first.
	 */
	public void showEditDirectionAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.agsense_alert_dialog_style);
		builder.setTitle(mContext.getResources().getString(R.string.direction));

		// The item order Any, Reverse, Forward gives positions 0, 1 and 2. The preselect switch
		// and the OK switch both rely on this order, so all three must change together.
		String[] test = {mContext.getString(R.string.any), mContext.getString(R.string.reverse), mContext.getString(R.string.forward)};
		
		int active = 0;
		
		switch(this.thisTable.direction)
		{
			case DIRECTION_FORWARD:
				active = 2;
				break;
			case DIRECTION_REVERSE:
				active = 1;
				break;
			case DIRECTION_UNKNOWN:
				active = 0;
				break;
			default:
				break;		
		}
		
		// The item listener does nothing; the choice is read from the list's checked position when
		// OK is pressed.
		builder.setSingleChoiceItems(test, active, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		
		builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				int state = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
				
				// Only Field Commander units apply the choice; for other types OK closes the
				// dialog without changes.
				if (thisUnit.isFieldCommander())
				{
					switch (state)
					{
						case 0:
							thisTable.direction = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN;
							break;
						case 1:
							thisTable.direction = RenraRenApplication.directionStatus.DIRECTION_REVERSE;
							break;
						case 2:
							thisTable.direction = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
							break;
					}
					
					updateCommandForFCFlatRate();
					pendingCommandAdapter.notifyDataSetChanged();
					setupView();
				}
			}
		});
		
		builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Logs a button_click analytics event with the unit's serial, type and lateral, button2Label
	 * as the action and list as its values, tagged "Speed".
	 */
	private void trackDeviceCommandEvent(String button2Label, ArrayList<String> list)
	{
		FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getDeviceCommandsParams("add_command_to_app_tray", thisUnit.serial,
				thisUnit.unitType.toString(), button2Label, list, thisUnit.getLateralType(), "Speed"));
	}

	/**
	 * Registers again on each attach, so the receiver works after a detach and reattach.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		if (tempUnit != null && thisUnit != null && (tempUnit.unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE || tempUnit.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE))
		{
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
			// Unregistering first leaves a single registration when initView has already
			// registered this receiver.
			manager.unregisterReceiver(pumpCommandStateChangedReceiver);
			manager.registerReceiver(pumpCommandStateChangedReceiver, new IntentFilter(mContext.getString(R.string.kPumpCommandStateChangedBroadcast)));
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// Unregisters for every unit type; for types that never registered there is nothing to
		// remove.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(pumpCommandStateChangedReceiver);
		super.onDetachedFromWindow();
	}

	/**
	 * Registered in initView and on attach, only for CommanderVP and IconLink units, and
	 * unregistered on detach.
	 */
	private final BroadcastReceiver pumpCommandStateChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// After the redraw, the three rate fields are set explicitly from pumpState: dimmed
			// and not touch-focusable when the pump is off, full opacity and focusable when it is
			// on. The cast requires both unit types to be CommanderVP objects.
			if (tempUnit.unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE || tempUnit.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
				setupView();
				if (!((CommanderVP)tempUnit).pumpState) {
					setViewOpacity(textField2,0.5f);
					textField2.setFocusableInTouchMode(false);

					setViewOpacity(fwdTextField2,0.5f);
					fwdTextField2.setFocusableInTouchMode(false);

					setViewOpacity(revTextField2,0.5f);
					revTextField2.setFocusableInTouchMode(false);
				}
				else {
					setViewOpacity(textField2,1f);
					textField2.setFocusableInTouchMode(true);

					setViewOpacity(fwdTextField2,1f);
					fwdTextField2.setFocusableInTouchMode(true);

					setViewOpacity(revTextField2,1f);
					revTextField2.setFocusableInTouchMode(true);
				}
			}
		}
	};
}
