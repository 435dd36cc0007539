/*
 * Builds the device screen as an expandable list with one group whose children are rows of
 * prebuilt widget views. initView takes the current unit from the application and makes an
 * editable copy, then calls createWidgetArray. createWidgetArray fills two ordered lists, control
 * widgets and other widgets, based on the unit's kind and its showWidgetOfType answers. It lays
 * them into widgetArray as one widget per row on phones, or up to two per row on tablets, and
 * records where the control rows end. getChildView later moves each widget into a freshly inflated
 * row and styles the control block. Sensor helpers sort readings into named buckets and turn them
 * into display rows.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.torvotor.valley365.activities.DeviceActivity;
import com.torvotor.valley365.activities.MDDetailsViewActivity;
import com.torvotor.valley365.activities.VPCVFDPumpsActivity;
import com.torvotor.valley365.dataobjects.Solar;
import com.torvotor.valley365.views.widget_views.ARASQuickCommandsWidgetView;
import com.torvotor.valley365.views.widget_views.LoadControlStatusWidgetView;
import com.torvotor.valley365.views.widget_views.MachineDiagnosticsWidgetView;
import com.torvotor.valley365.views.widget_views.OneTimePositionWidgetView;
import com.torvotor.valley365.views.widget_views.RemoteRequestBtnWidgetView;
import com.torvotor.valley365.views.widget_views.SensorsGlanceWidgetView;
import com.torvotor.valley365.views.widget_views.SimpleTableWidgetView.SimpleTableWidgetView;
import com.torvotor.valley365.views.widget_views.TableWidgetView.TableWidgetView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.CropLink;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.FlowMeter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Sensor;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.SoilProbe;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.VFDTable;
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.digitalSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementSystemType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.soilProbeMeasurementType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitTypeNumber;
import net.renraren.wagnetmobile.fragments.DeviceFragment;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;
import net.renraren.wagnetmobile.views.SensorCellView;
import net.renraren.wagnetmobile.views.widget_views.ARASWidgetView;
import net.renraren.wagnetmobile.views.widget_views.AutoReverseWidgetView;
import net.renraren.wagnetmobile.views.widget_views.AuxRelayTableWidgetView;
import net.renraren.wagnetmobile.views.widget_views.AuxTableWidgetView;
import net.renraren.wagnetmobile.views.widget_views.CruiseControlWidgetView;
import net.renraren.wagnetmobile.views.widget_views.DeviceSharingWidgetView;
import net.renraren.wagnetmobile.views.widget_views.DirectionWidgetView;
import net.renraren.wagnetmobile.views.widget_views.DualSISWidgetView;
import net.renraren.wagnetmobile.views.widget_views.EndgunWidgetView;
import net.renraren.wagnetmobile.views.widget_views.ForwardReversePositionWidgetView;
import net.renraren.wagnetmobile.views.widget_views.NotesWidgetView;
import net.renraren.wagnetmobile.views.widget_views.PLARASWidgetView;
import net.renraren.wagnetmobile.views.widget_views.PLAutoRestartWidgetView;
import net.renraren.wagnetmobile.views.widget_views.ProgramsWidgetView;
import net.renraren.wagnetmobile.views.widget_views.PumpWidgetView;
import net.renraren.wagnetmobile.views.widget_views.RelayWidgetView;
import net.renraren.wagnetmobile.views.widget_views.RemoteRelayWidgetView;
import net.renraren.wagnetmobile.views.widget_views.SISWidgetView;
import net.renraren.wagnetmobile.views.widget_views.SpeedWidgetView;
import net.renraren.wagnetmobile.views.widget_views.StopAtDirChangeWidgetView;
import net.renraren.wagnetmobile.views.widget_views.SystemModeWidgetView;
import net.renraren.wagnetmobile.views.widget_views.TimeStartStopWidgetView;
import net.renraren.wagnetmobile.views.widget_views.VFDTableWidgetView;
import net.renraren.wagnetmobile.views.widget_views.VFDWidgetView;
import net.renraren.wagnetmobile.views.widget_views.WFPWidgetView;
import net.renraren.wagnetmobile.views.widget_views.WidgetView;
import net.renraren.wagnetmobile.views.widget_views.YearlyAllotmentWidgetView;

import org.torvotor.schedulingcvr.views.SchedulingCVRPromptView;

/**
 * Every widget built here gets three things through setUnitandTempUnit: the live unit, the
 * editable copy and the fragment's pending command adapter. Commands queued from any widget
 * therefore reach the same adapter.
 */
public class DeviceAdapter extends BaseExpandableListAdapter {

	/**
	 * Host activity, used for resources, inflation and starting detail screens. It is cast to
	 * DeviceActivity when the unit is not a pivot controller.
	 */
	public Activity thisActivity;
	/**
	 * Owning fragment. createWidgetArray reads its pendingCommandAdapter and forTablet flag, and
	 * stores several built widgets in its fields so the fragment can reach them.
	 */
	public DeviceFragment deviceFragment;
	
	/**
	 * Live unit taken from the application in initView. createWidgetArray dereferences it without
	 * a null check, so it must be set before any rebuild.
	 */
	public Unit thisUnit;
	/**
	 * Copy handed to every widget next to the live unit. It is either a one-shot copy left in the
	 * application or a fresh copy of thisUnit.
	 */
	public Unit tempUnit;
	/**
	 * The same object as thisUnit, cast to PivotController, or null when the unit is not a pivot
	 * controller. The pivot branch of createWidgetArray relies on it being non-null.
	 */
	public PivotController thisPivotController;
	/**
	 * The copy cast the same way. It is set only when the copy itself reports isPivotController.
	 */
	public PivotController tempPivotController;
	
	/**
	 * Exclusive end index of the control rows in widgetArray, so rows 0..lastControlWidgetRow-1
	 * are control rows. It is reset to 0 by createWidgetArray and assigned when a control widget
	 * is added or during the tablet layout.
	 */
	public int lastControlWidgetRow = -1;
	/**
	 * Rows of the list. Each inner list holds one view, or on tablets two views, where the second
	 * may be null to pad an odd final row.
	 */
	public ArrayList<ArrayList<View>> widgetArray = new ArrayList<ArrayList<View>>();
	public ArrayList<View> cellBank = new ArrayList<View>();
    /**
     * Tells getTopDevicePosition whether row 0 holds the request-reading button, which is kept
     * outside the rounded control block.
     */
    private boolean isRemoteRequestWidgetAvailable = false;

    /**
     * Builds every widget during construction. Widgets receive whatever pendingCommandAdapter the
     * fragment holds at this moment, and the WFP branch allows it to be null.
     */
    public DeviceAdapter(Activity activity, DeviceFragment deviceFragment) {
		super();
		this.thisActivity = activity;
		this.deviceFragment = deviceFragment;
		initView();
	}
	
	/**
	 * May be called again to rebuild the screen. Each call replaces the unit, the copy and every
	 * widget.
	 */
	public void initView() {
		System.out.println("initView called in the DeviceAdapter (DeviceFragment)");
		RenraRenApplication application = (RenraRenApplication)thisActivity.getApplication();
		thisUnit = application.getCurrentUnit();
		if(thisUnit != null && thisUnit.isPivotController()) {
			thisPivotController = (PivotController)thisUnit;
		}
		else {
			thisPivotController = null;
		}

		// A copy left in the application takes precedence and is consumed here, so it serves
		// exactly one rebuild. Clearing the field makes the next rebuild copy the live unit
		// instead.
		if(application.tempUnit != null) {
			tempUnit = application.tempUnit.copy();
			application.tempUnit = null;
		}
		else if (thisUnit != null) {
			// If copying throws NullPointerException, tempUnit keeps the value it had before this
			// call: null on the first call, the previous copy on a rebuild.
			try {
				// Refresh threads assign readings under the unit's lock, so the copy never sees one half-way.
				synchronized (thisUnit) {
					tempUnit = thisUnit.copy();
				}
			}
			catch (NullPointerException ignored) { }
		}
		// Derived from the copy rather than from thisPivotController, so it follows the copy's own
		// type.
		if(tempUnit != null && tempUnit.isPivotController()) {
			tempPivotController = (PivotController)tempUnit;
		}
		else {
			tempPivotController = null;
		}
		// On a rebuild (an editor's result, a cleared tray) the command tray sends the new copy
		// that the widgets edit.
		if (deviceFragment.deviceView != null && deviceFragment.deviceView.deviceAdapter == this) {
			// The identity check above hands the copy to the tray only when this adapter is the
			// one the device view currently shows. Another adapter instance never overwrites the
			// tray's copy.
			deviceFragment.deviceView.pendingCommandView.tempUnit = tempUnit;
			deviceFragment.pendingCommandAdapter.tempUnit = tempUnit;
		}

        // Reset here because createWidgetArray only ever sets this flag to true.
        isRemoteRequestWidgetAvailable = false;
		createWidgetArray();
	}

	/**
	 * Widgets join controlWidgets or otherWidgets in the order they are tested below, and that is
	 * their on-screen order within each list. All control rows are laid out before all other rows,
	 * whenever a control was added. Each control addition sets lastControlWidgetRow to the control
	 * count.
	 */
	public void createWidgetArray() {

		widgetArray = new ArrayList<ArrayList<View>>();
		// Starting from 0 means a unit with no control widgets has no control block for
		// getChildView to round.
		lastControlWidgetRow = 0;
		
		ArrayList<View> controlWidgets = new ArrayList<View>();
		ArrayList<View> otherWidgets = new ArrayList<View>();
		
		// When shown, the request-reading button is always the first control. That is why
		// getTopDevicePosition moves the top of the control block to row 1.
		if(thisUnit.showWidgetOfType("RequestReadingBtnWidgetView")) {
			RemoteRequestBtnWidgetView remoteRequestBtnWidgetView = new RemoteRequestBtnWidgetView(thisActivity);
			remoteRequestBtnWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			controlWidgets.add(remoteRequestBtnWidgetView);
            isRemoteRequestWidgetAvailable = true;
			lastControlWidgetRow = controlWidgets.size();
		}
			
		// Time start/stop comes next. The tablet layout gives these two leading controls
		// full-width rows of their own.
		if(thisUnit.showWidgetOfType("TimeStartStopWidgetView")) {
			TimeStartStopWidgetView timeStartStopWidgetView = new TimeStartStopWidgetView(thisActivity);
			timeStartStopWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			controlWidgets.add(timeStartStopWidgetView);
			lastControlWidgetRow = controlWidgets.size();
		}

		// Computed once here and consumed by getSensorWidgets in whichever branch runs.
		HashMap<String, ArrayList<Sensor>> sensorArrays = getSensorArrays();
		
		// Pivot branch. Both thisPivotController and tempPivotController are dereferenced without
		// checks, so both must be non-null.
		if(thisUnit.isPivotController()) {

			if(thisPivotController.showWidgetOfType("DirectionWidgetView")) {
				DirectionWidgetView directionWidgetView = new DirectionWidgetView(thisActivity);
				directionWidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
				controlWidgets.add(directionWidgetView);
				lastControlWidgetRow = controlWidgets.size();
			}
					
			// The widget's start toggle is preset from the pending command tray. A queued
			// PC_START_NOW command found by cmdExists makes it show as selected after a rebuild;
			// with no tray adapter it starts unselected.
			if(thisUnit.showWidgetOfType("WFPWidgetView")) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("commandType", pendingCommandType.PC_START_NOW);
				boolean startSelected =  false;
				if(deviceFragment.pendingCommandAdapter != null) {
					startSelected =  deviceFragment.pendingCommandAdapter.cmdExists(data);
				}
				WFPWidgetView wfpWidgetView = new WFPWidgetView(thisActivity);
				wfpWidgetView.startSelected = startSelected;
				wfpWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
				controlWidgets.add(wfpWidgetView);
				// Stored on the fragment and overwritten on every rebuild, so the fragment always
				// holds the current instance.
				deviceFragment.wfpWidgetView = wfpWidgetView;
				lastControlWidgetRow = controlWidgets.size();
			}
					
			if(thisPivotController.showWidgetOfType("PumpWidgetView")) {
				PumpWidgetView pumpWidgetView = new PumpWidgetView(thisActivity);
				pumpWidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
				controlWidgets.add(pumpWidgetView);
				lastControlWidgetRow = controlWidgets.size();
			}
			if(thisPivotController.showWidgetOfType("ARASQuickCommandsWidgetView")) {
				ARASQuickCommandsWidgetView arasQuickCommandsWidgetView = new ARASQuickCommandsWidgetView(thisActivity);
				arasQuickCommandsWidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
				controlWidgets.add(arasQuickCommandsWidgetView);
				lastControlWidgetRow = controlWidgets.size();
			}
			
			// A field commander gets a single relay widget, bound to relay number 2.
			if(thisPivotController.isFieldCommander()) {
				if(thisPivotController.showWidgetOfType("RelayWidgetView")) {
					RelayWidgetView relay3WidgetView = new RelayWidgetView(thisActivity);
					relay3WidgetView.thisRelayNum = 2;
					relay3WidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
					controlWidgets.add(relay3WidgetView);
					lastControlWidgetRow = controlWidgets.size();
				}
			}
			else if (thisPivotController.isPrecisionLink()) {
				PrecisionLink precisionLink = (PrecisionLink)thisPivotController;
				// Relays 3 and 4 appear only when the unit has an "on" or "mo" command for them.
				// Relay 5 appears unless its disabledFlag is set.
				if(precisionLink.hasExtraRelays) {
					
					if (precisionLink.hasCommandForKey("relays", "3", "on") || precisionLink.hasCommandForKey("relays", "3", "mo")) {
						RelayWidgetView relay3WidgetView = new RelayWidgetView(thisActivity);
						relay3WidgetView.thisRelayNum = 3;
						relay3WidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
						controlWidgets.add(relay3WidgetView);
						lastControlWidgetRow = controlWidgets.size();
					}
					
					if (precisionLink.hasCommandForKey("relays", "4", "on") || precisionLink.hasCommandForKey("relays", "4", "mo")) {
						RelayWidgetView relay4WidgetView = new RelayWidgetView(thisActivity);
						relay4WidgetView.thisRelayNum = 4;
						relay4WidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
						controlWidgets.add(relay4WidgetView);
						lastControlWidgetRow = controlWidgets.size();
					}
					
					if(!precisionLink.relay5.disabledFlag) {
						RelayWidgetView relay5WidgetView = new RelayWidgetView(thisActivity);
						relay5WidgetView.thisRelayNum = 5;
						relay5WidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
						controlWidgets.add(relay5WidgetView);
						lastControlWidgetRow = controlWidgets.size();
					}					

				}
			}
			else if (thisPivotController.isTrackerSP() || thisPivotController.isCommanderVP() || thisPivotController.isIconLink()) {
				// These three kinds share relay widgets 1 and 2, each behind its own widget key.
				if(thisPivotController.showWidgetOfType("AuxRelay1ControlView")) {
					RelayWidgetView relay1WidgetView = new RelayWidgetView(thisActivity);
					relay1WidgetView.thisRelayNum = 1;
					relay1WidgetView.setUnitandTempUnit(thisUnit, tempPivotController, deviceFragment.pendingCommandAdapter);
					controlWidgets.add(relay1WidgetView);
					lastControlWidgetRow = controlWidgets.size();
				}
				
				if(thisPivotController.showWidgetOfType("AuxRelay2ControlView")) {
					RelayWidgetView relay2WidgetView = new RelayWidgetView(thisActivity);
					relay2WidgetView.thisRelayNum = 2;
					relay2WidgetView.setUnitandTempUnit(thisUnit, tempPivotController, deviceFragment.pendingCommandAdapter);
					controlWidgets.add(relay2WidgetView);
					lastControlWidgetRow = controlWidgets.size();
				}
			}
			
			// Diagnostics go into the other list, not the controls. The header opens the details
			// screen only when the unit has an available command for the kMDCmdAbility key;
			// otherwise the listener is cleared and a tap does nothing.
			if(thisPivotController.showWidgetOfType("MachineDiagnosticsWidgetView")) {
                MachineDiagnosticsWidgetView machineDiagnosticsWidgetView = new MachineDiagnosticsWidgetView(thisActivity);
                machineDiagnosticsWidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
				machineDiagnosticsWidgetView.setTitle(thisActivity.getResources().getString(R.string.machine_diagnostics_title));
                machineDiagnosticsWidgetView.getImageButton().setVisibility(View.VISIBLE);
				if (!thisPivotController.hasAvailableCommandForKey(thisActivity.getResources().getString(R.string.kMDCmdAbility), null)) {
					machineDiagnosticsWidgetView.getHeaderContentlayout().setOnClickListener(null);
				}
				else {
					machineDiagnosticsWidgetView.getHeaderContentlayout().setOnClickListener(v -> {
						Intent intent = new Intent(thisActivity, MDDetailsViewActivity.class);
						thisActivity.startActivity(intent);
					});
				}
                machineDiagnosticsWidgetView.getHeaderImageView().setVisibility(View.VISIBLE);
                machineDiagnosticsWidgetView.setImage(R.drawable.icon_md_widget);
				machineDiagnosticsWidgetView.setDisplayData(thisPivotController.getMachineDiagnosticsViewData());
                otherWidgets.add(machineDiagnosticsWidgetView);
			}

			// Programs are offered only on a field commander.
			if(thisPivotController.isFieldCommander()) {
				if(thisPivotController.showWidgetOfType("ProgramsWidgetView")) {
					ProgramsWidgetView programsWidgetView = new ProgramsWidgetView(thisActivity);
					programsWidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
					otherWidgets.add(programsWidgetView);
				}
			}
			
			// The SIS, one-time position, dual SIS, auto-reverse, forward/reverse position and
			// yearly allotment widgets are also kept on fragment fields.
			if(thisPivotController.showWidgetOfType("SISWidgetView")) {
				SISWidgetView sisWidgetView = new SISWidgetView(thisActivity);
				sisWidgetView.setUnitandTempUnit(thisUnit, tempPivotController, deviceFragment.pendingCommandAdapter);
				otherWidgets.add(sisWidgetView);
				deviceFragment.sisWidgetView = sisWidgetView;
			}
			
			if(thisPivotController.showWidgetOfType("OneTimePositionWidgetView")) {
				OneTimePositionWidgetView oneTimePositionWidgetView = new OneTimePositionWidgetView(thisActivity);
				oneTimePositionWidgetView.setUnitandTempUnit(thisUnit, tempPivotController, deviceFragment.pendingCommandAdapter);
				otherWidgets.add(oneTimePositionWidgetView);
				deviceFragment.oneTimePositionWidgetView = oneTimePositionWidgetView;
			}
			// Skipped for the COMMANDER_VP and ICON_LINK unit types even when showWidgetOfType
			// allows it. Auto-reverse below uses the same rule.
			if(thisPivotController.showWidgetOfType("DualSISWidgetView")) {
				if(thisPivotController.unitType != unitTypeNumber.COMMANDER_VP_UNIT_TYPE && thisPivotController.unitType != unitTypeNumber.ICON_LINK_UNIT_TYPE) {
					DualSISWidgetView dualSISWidgetView = new DualSISWidgetView(thisActivity);
					dualSISWidgetView.setUnitandTempUnit(thisUnit, tempPivotController, deviceFragment.pendingCommandAdapter);
					otherWidgets.add(dualSISWidgetView);
					deviceFragment.dualSISWidgetView = dualSISWidgetView;
				}
			}
			if(thisPivotController.showWidgetOfType("StopAtDirChangeWidgetView")) {
				StopAtDirChangeWidgetView stopAtDirChangeWidgetView = new StopAtDirChangeWidgetView(thisActivity);
				stopAtDirChangeWidgetView.setUnitandTempUnit(thisUnit, tempPivotController, deviceFragment.pendingCommandAdapter);
				otherWidgets.add(stopAtDirChangeWidgetView);
			}
			if(thisPivotController.showWidgetOfType("AutoReverseWidgetView")) {
				if(thisPivotController.unitType != unitTypeNumber.COMMANDER_VP_UNIT_TYPE && thisPivotController.unitType != unitTypeNumber.ICON_LINK_UNIT_TYPE) {
					AutoReverseWidgetView autoReverseWidgetView = new AutoReverseWidgetView(thisActivity);
					autoReverseWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
					otherWidgets.add(autoReverseWidgetView);
					deviceFragment.autoReverseWidgetView = autoReverseWidgetView;
				}
			}
			// Speed, VFD and endgun tables are read from the copy, so these widgets show and edit
			// the copied tables.
			if(thisPivotController.showWidgetOfType("SpeedWidgetView")) {
				SpeedWidgetView speedWidgetView = new SpeedWidgetView(thisActivity);
				speedWidgetView.thisTable = tempPivotController.getCurrentSpeedTable();
				speedWidgetView.setUnitandTempUnit(thisUnit, tempPivotController, deviceFragment.pendingCommandAdapter);
				otherWidgets.add(speedWidgetView);
			}
			// One VFD table widget per key of linkedCLs, in the key set's iteration order. An
			// empty map adds nothing.
			if(thisPivotController.showWidgetOfType("VFDTableWidgetView")) {
				int count = tempPivotController.linkedCLs.size();
				for (int i=0; i<count;i++) {
					String serial = (String)tempPivotController.linkedCLs.keySet().toArray()[i];
					VFDTable vfdTable = tempPivotController.getCurrentVFDTable(serial);
					VFDTableWidgetView vfdTableWidgetView = new VFDTableWidgetView(thisActivity);
					vfdTableWidgetView.thisTable = vfdTable;
					vfdTableWidgetView.cropLinkSerial = serial;
					vfdTableWidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
					otherWidgets.add(vfdTableWidgetView);
					
				}
			}
			if(thisPivotController.showWidgetOfType("CruiseControlWidgetView")) {
				CruiseControlWidgetView cruiseControlWidgetView = new CruiseControlWidgetView(thisActivity);
				cruiseControlWidgetView.setUnitandTempUnit(thisPivotController, tempUnit, deviceFragment.pendingCommandAdapter);
				otherWidgets.add(cruiseControlWidgetView);	
			}
			if(thisPivotController.showWidgetOfType("EndgunWidgetView")) {
				EndgunWidgetView endgunWidgetView = new EndgunWidgetView(thisActivity);
				endgunWidgetView.thisTable = tempPivotController.getCurrentEndgunTable();
				endgunWidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
				otherWidgets.add(endgunWidgetView);	
			}
			// Endguns 2 to 4 reuse EndgunWidgetView with a different table, each behind its own
			// widget key.
			if(thisPivotController.showWidgetOfType("Endgun2WidgetView")) {
				EndgunWidgetView endgun2WidgetView = new EndgunWidgetView(thisActivity);
				endgun2WidgetView.thisTable = tempPivotController.getCurrentEndgun2Table();
				endgun2WidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
				otherWidgets.add(endgun2WidgetView);	
			}
			if(thisPivotController.showWidgetOfType("Endgun3WidgetView")) {
				EndgunWidgetView endgun3WidgetView = new EndgunWidgetView(thisActivity);
				endgun3WidgetView.thisTable = tempPivotController.getCurrentEndgun3Table();
				endgun3WidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
				otherWidgets.add(endgun3WidgetView);	
			}
			if(thisPivotController.showWidgetOfType("Endgun4WidgetView")) {
				EndgunWidgetView endgun4WidgetView = new EndgunWidgetView(thisActivity);
				endgun4WidgetView.thisTable = tempPivotController.getCurrentEndgun4Table();
				endgun4WidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
				otherWidgets.add(endgun4WidgetView);	
			}
			// Both kinds take this path, so the cast needs IconLink units to be CommanderVP
			// instances as well.
			if (thisPivotController.isCommanderVP() || thisPivotController.isIconLink()) {
				CommanderVP vp1000 = (CommanderVP)tempPivotController;
				if(thisPivotController.showWidgetOfType("AuxRelay1WidgetView")) {
					AuxRelayTableWidgetView auxRelayTableWidgetView = new AuxRelayTableWidgetView(thisActivity);
					auxRelayTableWidgetView.thisTable = vp1000.getCurrentAuxRelay1Table();
					auxRelayTableWidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
					otherWidgets.add(auxRelayTableWidgetView);
				}
				if(thisPivotController.showWidgetOfType("AuxRelay2WidgetView")) {
					AuxRelayTableWidgetView auxRelayTableWidgetView = new AuxRelayTableWidgetView(thisActivity);
					auxRelayTableWidgetView.thisTable = vp1000.getCurrentAuxRelay2Table();
					auxRelayTableWidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
					otherWidgets.add(auxRelayTableWidgetView);
				}
			}
			// Adds two aux table widgets, forward then reverse. Both are looked up on the live
			// unit by their localized titles and cast to SpeedTable.
			if(thisPivotController.isPrecisionLink()) {		
				if(thisPivotController.showWidgetOfType("AuxTableWidgetView")) {
					
					AuxTableWidgetView auxTableWidgetView = new AuxTableWidgetView(thisActivity);
					auxTableWidgetView.thisTable = (SpeedTable) thisPivotController.getTableOfTypeByName(pivotTableType.PIVOT_TABLE_AUXILIARY, thisActivity.getString(R.string.fwd_aux_table_title));
					auxTableWidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
					otherWidgets.add(auxTableWidgetView);
					
					auxTableWidgetView = new AuxTableWidgetView(thisActivity);
					auxTableWidgetView.thisTable = (SpeedTable) thisPivotController.getTableOfTypeByName(pivotTableType.PIVOT_TABLE_AUXILIARY, thisActivity.getString(R.string.rev_aux_table_title));
					auxTableWidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
					otherWidgets.add(auxTableWidgetView);
				}			
			}
			if(thisPivotController.showWidgetOfType("PLAutoRestartWidgetView")) {
				PLAutoRestartWidgetView plAutoRestartWidgetView = new PLAutoRestartWidgetView(thisActivity);
				plAutoRestartWidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
				otherWidgets.add(plAutoRestartWidgetView);
			}

			if(thisPivotController.showWidgetOfType("PLARASWidgetView")) {
				PLARASWidgetView plaarasWidgetView = new PLARASWidgetView(thisActivity);
				plaarasWidgetView.setUnitandTempUnit(thisUnit, tempPivotController, deviceFragment.pendingCommandAdapter);
				otherWidgets.add(plaarasWidgetView);
			}
			
			if(thisPivotController.showWidgetOfType("ARASWidgetView")) {
				ARASWidgetView arasWidgetView = new ARASWidgetView(thisActivity);
				arasWidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
				otherWidgets.add(arasWidgetView);
			}
			
			// This check asks the copy, while the other widget keys are asked of the live unit.
			if (tempPivotController.showWidgetOfType("ForwardReversePositionWidgetView")) {
				ForwardReversePositionWidgetView forwardReversePositionWidgetView = new ForwardReversePositionWidgetView(thisActivity);
				forwardReversePositionWidgetView.setUnitandTempUnit(thisUnit, tempPivotController, deviceFragment.pendingCommandAdapter);
				otherWidgets.add(forwardReversePositionWidgetView);
				deviceFragment.forwardReversePositionWidgetView = forwardReversePositionWidgetView;
			}
				
			// Sensor widgets follow every pivot widget above, so they sit after them on screen.
			otherWidgets.addAll(getSensorWidgets(sensorArrays));
			
			//allotment widget, if needed
			if (!thisUnit.isFCV()) {
				// FCV units never reach this yearly allotment widget.
				if(thisPivotController.showWidgetOfType("YearlyAllotmentWidgetView")) {
					YearlyAllotmentWidgetView yearlyAllotmentWidgetView = new YearlyAllotmentWidgetView(thisActivity);
					yearlyAllotmentWidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, deviceFragment.pendingCommandAdapter);
					otherWidgets.add(yearlyAllotmentWidgetView);
					deviceFragment.yearlyAllotmentWidgetView = yearlyAllotmentWidgetView;
				}
			}
		}
		else {
				
			// Serial branch. Any unit that is not a pivot controller, and its copy, must be a
			// SerialUnit, or these casts throw ClassCastException.
			SerialUnit thisSerialUnit = (SerialUnit)thisUnit;
			SerialUnit tempSerialUnit = (SerialUnit)tempUnit;
				
			//add autoschedule scheduling VPC widget if unsubscribed
			if(!Objects.requireNonNull((DeviceActivity)thisActivity).isCurrentlySubscribed) {
				// The cast above requires the host activity to be a DeviceActivity. An
				// unsubscribed account gets the scheduling prompt as a control row, and
				// getChildView leaves that prompt unstyled.
				controlWidgets.add(new SchedulingCVRPromptView(this.thisActivity));
				lastControlWidgetRow = controlWidgets.size();
			}

			//add relay widgets for relays with an on/momentary command, or all of them if the unit has a monitor relay
			if(thisSerialUnit.showWidgetOfType("RelayWidgetView")) {
				// Relay numbers 1 to 5 are tried, and a monitor relay makes all five appear
				// regardless of commands. Example: with "on" for relay 2, "mo" for relay 4 and no
				// monitor relay, only widgets for relays 2 and 4 are built.
				for (int relayIndex = 1; relayIndex <=5; relayIndex += 1) {
					boolean hasOnCmd = (thisSerialUnit.hasCommandForKey("relays",String.valueOf(relayIndex),"on") || thisSerialUnit.hasCommandForKey("relays",String.valueOf(relayIndex),"mo") || thisSerialUnit.hasMonitorRelay());
					if (hasOnCmd) {
						RelayWidgetView relayWidgetView = new RelayWidgetView(thisActivity);
						relayWidgetView.thisRelayNum = relayIndex;
						relayWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
						controlWidgets.add(relayWidgetView);
						lastControlWidgetRow = controlWidgets.size();
					}
				}
				
			}
			
			if(thisUnit.isValleyPumpController()) {
                ValleyPumpController valleyPumpController = (ValleyPumpController)thisUnit;
                if (thisSerialUnit.showWidgetOfType("SystemModeWidgetView")) {
					SystemModeWidgetView systemModeWidgetView = new SystemModeWidgetView(thisActivity);
					systemModeWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
					otherWidgets.add(systemModeWidgetView);
				}

				// The pump station glance is added for every pump controller, with no widget key
				// check.
				ArrayList<HashMap<String,String>> array1 = valleyPumpController.getPumpStationDisplayArray();
				
				SensorsGlanceWidgetView advPumpStationSensorsWidgetView = new SensorsGlanceWidgetView(thisActivity);
				advPumpStationSensorsWidgetView.setTitle(thisActivity.getResources().getString(R.string.vpc_pump_station_title));
				advPumpStationSensorsWidgetView.setDisplayData(array1);
				otherWidgets.add(advPumpStationSensorsWidgetView);
					
			}
				
			if(thisSerialUnit.isCropLink()) {
				
				CropLink thisCropLink = (CropLink)thisSerialUnit;
				CropLink tempCropLink = (CropLink)tempSerialUnit;

				if(thisCropLink.showWidgetOfType("VFDWidgetView")) {
					VFDWidgetView vfdWidgetView = new VFDWidgetView(thisActivity);
					vfdWidgetView.setUnitandTempUnit(thisCropLink, tempCropLink, deviceFragment.pendingCommandAdapter);
					otherWidgets.add(vfdWidgetView);
				}
                    
            }
				
			// SMFlag selects the per-depth soil probe table built by getSoilSensorsDisplayArray.
			if(thisSerialUnit.SMFlag) {
				
				ArrayList<ArrayList<String>> smArray = getSoilSensorsDisplayArray();
				
				TableWidgetView soilSensorsWidgetView = new TableWidgetView(thisActivity);
				soilSensorsWidgetView.setTitle(thisActivity.getResources().getString(R.string.soil_moisture_title));
				soilSensorsWidgetView.setDisplayData(smArray);
				otherWidgets.add(soilSensorsWidgetView);
				
			}
			
			// Weighted-average mode adds the analog soil sensor table. When both flags hold, both
			// soil tables appear.
			if(thisSerialUnit.isATWeightedAverageSelected()) {
				ArrayList<ArrayList<String>> smArray = this.getWeightedAverageSoilSensorDisplayArray();
				TableWidgetView soilSensorWidgetView = new TableWidgetView(thisActivity);
				soilSensorWidgetView.getHeaderImageView().setVisibility(View.VISIBLE);
				soilSensorWidgetView.getHeaderImageView().setImageResource(R.drawable.icon_sm);
				soilSensorWidgetView.setTitle(thisActivity.getResources().getString(R.string.soil_moisture_title));
				soilSensorWidgetView.setDisplayData(smArray);
				otherWidgets.add(soilSensorWidgetView);
			}
			
				
			// Sensor widgets are placed after the serial widgets built so far.
			otherWidgets.addAll(getSensorWidgets(sensorArrays));
			
			// Output relay controls for enhanced or pro pump controllers are built after the
			// sensor widgets, yet they still display among the controls because the control list
			// is laid out first. Outputs 1 to 4 each appear when an outputs_on or outputs_off
			// command exists for that number.
			if(thisSerialUnit.isValleyPumpController()) {

				ValleyPumpController vpController = (ValleyPumpController)thisUnit;
				
				if(vpController.isEnhanced() || vpController.isPro()) {
					
					for (int relayIndex = 1; relayIndex <=4; relayIndex += 1) {

						boolean hasReg = (vpController.hasCommandForKey("outputs_on",String.valueOf(relayIndex),null) || vpController.hasCommandForKey("outputs_off",String.valueOf(relayIndex),null));
						if (hasReg) {
							RelayWidgetView relayWidgetView = new RelayWidgetView(thisActivity);
							relayWidgetView.thisRelayNum = relayIndex;
							relayWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
							controlWidgets.add(relayWidgetView);
							lastControlWidgetRow = controlWidgets.size();
						}
					}
					//add VFD pump widget whose header opens the pumps screen (if pumps exist)
					if (vpController.pumps.size() > 0) {
						
						// Built only when at least one pump exists. Its header opens the pumps
						// screen.
						SimpleTableWidgetView vfdSpeedsWidgetView = new SimpleTableWidgetView(thisActivity);
						vfdSpeedsWidgetView.setTitle(this.thisActivity.getResources().getString(R.string.vfd_title));
						vfdSpeedsWidgetView.getImageButton().setVisibility(View.VISIBLE);
						vfdSpeedsWidgetView.getHeaderContentlayout().setOnClickListener(v -> {
							Intent intent = new Intent(thisActivity, VPCVFDPumpsActivity.class);
							thisActivity.startActivity(intent);
						});
						vfdSpeedsWidgetView.setDisplayData(vpController.getVFDPumpViewData());
						otherWidgets.add(vfdSpeedsWidgetView);
					}
						
					//generate volume widget (if volume exists)
					if (vpController.volumes.size() > 0) {
						SimpleTableWidgetView volumeWidgetView = new SimpleTableWidgetView(thisActivity);
						volumeWidgetView.setTitle(thisActivity.getResources().getString(R.string.volume_title));
						volumeWidgetView.setDisplayData(vpController.getVolumeViewData());
						otherWidgets.add(volumeWidgetView);
					}
				}
						
			}

			// A solar device gets three tables, indices 0 to 2. The first entry of each array is a
			// header map whose "image" value must parse as an integer resource id: missing throws
			// NullPointerException, non-numeric throws NumberFormatException. The whole array,
			// header included, is passed as display data.
			if(thisSerialUnit.isSolarDevice()) {
				Solar solar = (Solar)thisSerialUnit;
				for (int index = 0; index <= 2; index += 1) {
					ArrayList<HashMap<String, String>> array = solar.getSolarWidgetViewsData(index);
					HashMap<String, String> header = array.get(0);
					String headerTitle = header.get("headerTitle");
					int headerImage = Integer.parseInt(Objects.requireNonNull(header.get("image")));
					SimpleTableWidgetView solarWidgetTableView = new SimpleTableWidgetView(thisActivity);
					solarWidgetTableView.setTitle(headerTitle);
					solarWidgetTableView.getHeaderImageView().setVisibility(View.VISIBLE);
					solarWidgetTableView.getHeaderImageView().setImageResource(headerImage);
					solarWidgetTableView.setDisplayData(array);
					otherWidgets.add(solarWidgetTableView);
				}
			}
							
		}

		// Solar devices get no notes, linked relay or load control widgets.
		if(!thisUnit.isSolarDevice()) {
			NotesWidgetView notesWidgetView = new NotesWidgetView(thisActivity);
			notesWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			otherWidgets.add(notesWidgetView);
				
			if(thisUnit.showWidgetOfType("LinkedRelayWidgetView")) {
				RemoteRelayWidgetView remoteRelayWidgetView = new RemoteRelayWidgetView(thisActivity);
				remoteRelayWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
				otherWidgets.add(remoteRelayWidgetView);
			}
				
			if(thisUnit.showWidgetOfType("LoadControlStatusWidgetView")) {
				LoadControlStatusWidgetView loadControlStatusWidgetView = new LoadControlStatusWidgetView(thisActivity);
				loadControlStatusWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
				otherWidgets.add(loadControlStatusWidgetView);				
			}
		}
		
		RenraRenApplication application = (RenraRenApplication)thisActivity.getApplication();
		// Sharing appears only for an owned unit, and only when the application's user name
		// matches neither the demo_username_v365 nor the demo_weather_username_v365 string,
		// ignoring case.
		if(thisUnit.isOwned && !application.name.equalsIgnoreCase(thisActivity.getString(R.string.demo_username_v365))
		&& !application.name.equalsIgnoreCase(thisActivity.getString(R.string.demo_weather_username_v365))) {
			
			DeviceSharingWidgetView deviceSharingWidgetView = new DeviceSharingWidgetView(thisActivity);
			deviceSharingWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			otherWidgets.add(deviceSharingWidgetView);				
		}
			
		// Tablet layout: the two leading controls get full-width rows, and the remaining controls
		// and all other widgets are paired. Example: controls [request, direction, pump, relay]
		// and others A, B, C give rows [request], [direction, pump], [relay], [A, B], [C, null],
		// with lastControlWidgetRow = 3.
		if(deviceFragment.forTablet) {
			
			// Recounted from the rows built here, because pairing leaves fewer control rows than
			// controls.
			lastControlWidgetRow = 0;
			
			int countControlWidgets = 0;
			if(controlWidgets.size() > 0) {
				for (int index=0; index < controlWidgets.size(); index++) {
					// At most two leading rows are taken. The pairing loop below starts at index
					// countControlWidgets, so it relies on these two kinds having been added
					// first.
					if(countControlWidgets == 2) {
						break;
					}
					View controlWidget = controlWidgets.get(index);
					if(controlWidget instanceof RemoteRequestBtnWidgetView || controlWidget instanceof TimeStartStopWidgetView) {
						widgetArray.add(new ArrayList<View>(Arrays.asList(controlWidget)));
						lastControlWidgetRow++;
						countControlWidgets++;
					}
				}
				for (int index=countControlWidgets; index < controlWidgets.size(); index+=2) {
					ArrayList<View> array = new ArrayList<View>();
					View controlWidget1 = controlWidgets.get(index);
					int controlWidget2Index = index + 1;
					if(controlWidget2Index < controlWidgets.size()) {
						View controlWidget2 = controlWidgets.get(controlWidget2Index);
						array.add(controlWidget1);
						array.add(controlWidget2);
						widgetArray.add(array);
						lastControlWidgetRow++;
					}
					else {
						// An odd last control gets a one-item row, so getChildView uses the
						// one-widget layout for it.
						widgetArray.add(new ArrayList<View>(Arrays.asList(controlWidget1)));
						lastControlWidgetRow++;
					}
				}
			}
			
			for (int index=0; index < otherWidgets.size(); index+=2) {
				ArrayList<View> array = new ArrayList<View>();
				array.add(otherWidgets.get(index));
				if(index + 1 < otherWidgets.size()) {
					array.add(otherWidgets.get(index + 1));
				}
				else {
					// Other widgets pad an odd final row with null instead. That gives a
					// two-widget row whose second container stays empty.
					array.add(null);
				}
				widgetArray.add(array);
			}
			
		}
		else {
			// Phone layout: one widget per row. lastControlWidgetRow keeps the control count set
			// while building.
			for (int index=0; index < controlWidgets.size(); index++) {
				View controlWidget = controlWidgets.get(index);
				widgetArray.add(new ArrayList<View>(Arrays.asList(controlWidget)));
			}
			for (int index=0; index < otherWidgets.size(); index++) {
				View otherWidget = otherWidgets.get(index);
				widgetArray.add(new ArrayList<View>(Arrays.asList(otherWidget)));
			}
		}
		
	}
	
	/**
	 * Sorts the live unit's sensors into nine buckets under the string keys put into the map at
	 * the end. getSensorWidgets and getSensorCells look buckets up by the same strings, so a
	 * renamed key must change in all three places. Null slots are skipped, and types matched by no
	 * branch are dropped.
	 */
	public HashMap<String, ArrayList<Sensor>> getSensorArrays() {

		ArrayList<Sensor> sensorsArray = new ArrayList<Sensor>();
		
		ArrayList<Sensor> switchMonitorSensorsArray = new ArrayList<Sensor>();
		ArrayList<Sensor> tankMonitorSensorsArray = new ArrayList<Sensor>();
		ArrayList<Sensor> miscSensorsArray = new ArrayList<Sensor>();
		ArrayList<Sensor> weatherSensorsArray = new ArrayList<Sensor>();		
		ArrayList<Sensor> tippingBucketSensorsArray = new ArrayList<Sensor>();
		ArrayList<Sensor> panelWeatherSensorsArray = new ArrayList<Sensor>();
		ArrayList<Sensor> panelRainSensorsArray = new ArrayList<Sensor>();
		ArrayList<Sensor> etGaugeSensorsArray = new ArrayList<Sensor>();
		ArrayList<Sensor> soilMoistureSensorsArray = new ArrayList<Sensor>();
		
		for (AnalogSensor analogSensor : thisUnit.analogSensors) {
			if(analogSensor == null) {
				continue;
			}
			if (analogSensor.type == analogSensorType.ANALOG_PRESSURE_SWITCH){
				switchMonitorSensorsArray.add(analogSensor);
			}
			else if (analogSensor.type == analogSensorType.ANALOG_TANK_MONITOR || analogSensor.type == analogSensorType.ANALOG_ROCHESTER_R3D || analogSensor.type == analogSensorType.ANALOG_420_MA_TANK) {
				tankMonitorSensorsArray.add(analogSensor);
			}
			else if (analogSensor.type == analogSensorType.ANALOG_420_MA) {
				// A 4-20 mA input counts as a tank monitor only when isTankMonitor says so;
				// otherwise it joins the misc sensors.
				if(analogSensor.isTankMonitor()) {
					tankMonitorSensorsArray.add(analogSensor);
				}
				else {
					miscSensorsArray.add(analogSensor);
				}
			}
			else if (analogSensor.type == analogSensorType.ANALOG_TRANSDUCER_100 ||
					analogSensor.type == analogSensorType.ANALOG_TRANSDUCER_200 ||
					analogSensor.type == analogSensorType.ANALOG_TRANSDUCER_250 ||
					analogSensor.type == analogSensorType.ANALOG_IRROMETER_200 ||
					analogSensor.type == analogSensorType.ANALOG_A2X200 ||
					analogSensor.type == analogSensorType.ANALOG_TRANSDUCER_30 ||
					analogSensor.type == analogSensorType.ANALOG_TRANSDUCER ||
					analogSensor.type == analogSensorType.ANALOG_TRANSDUCER_OTHER ||
					analogSensor.type == analogSensorType.ANALOG_RAW_DATA ||
					analogSensor.type == analogSensorType.ANALOG_TRANSDUCER_VALLEY ||
					analogSensor.type == analogSensorType.ANALOG_VOLTAGE_INPUT ||
					analogSensor.type == analogSensorType.ANALOG_CT_AMPS ||
					analogSensor.type == analogSensorType.ANALOG_SURE_FIRE_400_PSI ||
					analogSensor.type == analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS ||
					analogSensor.type == analogSensorType.ANALOG_SCALED_INPUT) {
				miscSensorsArray.add(analogSensor);
			}
			else if(analogSensor.type == analogSensorType.ANALOG_DECAGON_LEAF_WETNESS) {
				weatherSensorsArray.add(analogSensor);
			}
			else if(analogSensor.type == analogSensorType.ANALOG_DAVIS_WIND_DIRECTION || analogSensor.type == analogSensorType.ANALOG_SOLAR_RADIATION ||
					analogSensor.type == analogSensorType.ANALOG_RHT_HUMIDITY || analogSensor.type == analogSensorType.ANALOG_THERMISTOR ||
					analogSensor.type == analogSensorType.ANALOG_GEMS_TEMP || analogSensor.type == analogSensorType.ANALOG_BAROMETRIC_PRESSURE ||
					analogSensor.type == analogSensorType.ANALOG_UV_SENSOR) {
				weatherSensorsArray.add(analogSensor);
			}
			else if (analogSensor.isWaterMarkWireSensor() || analogSensor.type == analogSensorType.ANALOG_DECAGON_10HS || analogSensor.type == analogSensorType.ANALOG_SPECTRUM_SM100 || analogSensor.type == analogSensorType.ANALOG_DECAGON_GS1) {
					soilMoistureSensorsArray.add(analogSensor);
			}
		}
		
		for (DigitalSensor digitalSensor : thisUnit.digitalSensors) {
			if(digitalSensor == null) {
				continue;
			}
			// This test uses its own if, but a switch closure matches none of the later types, so
			// it lands only in switches.
			if (digitalSensor.type == digitalSensorType.DIGITAL_SWITCH_CLOSURE) {
				switchMonitorSensorsArray.add(digitalSensor);
			}
			if (digitalSensor.type == digitalSensorType.DIGITAL_FLOW_METER || digitalSensor.type == digitalSensorType.DIGITAL_FLUSH_MONITOR) {
				miscSensorsArray.add(digitalSensor);
			}
			else if (digitalSensor.type == digitalSensorType.DIGITAL_DAVIS_WIND_SPEED) {
				weatherSensorsArray.add(digitalSensor);
			}
			else if(digitalSensor.type == digitalSensorType.DIGITAL_TIPPING_BUCKET) {
				tippingBucketSensorsArray.add(digitalSensor);
			}
			else if(digitalSensor.type == digitalSensorType.DIGITAL_ET_GAGE) {
				etGaugeSensorsArray.add(digitalSensor);
			}
		}
		
		// Panel sensors are read only on IconLink and CommanderVP units. Panel temperature and
		// wind speed go to panel weather, while panel rain and flow share the panel rain bucket.
		if(thisUnit.isIconLink() || thisUnit.isCommanderVP()) {
			CommanderVP commanderVP = (CommanderVP)thisUnit;
			for (AnalogSensor analogPanelSensor : commanderVP.analogPanelSensors) {

				if(analogPanelSensor == null) {
					continue;
				}
				
				if(analogPanelSensor.type == analogSensorType.ANALOG_ICON_LINK_TEMPERATURE) {
					panelWeatherSensorsArray.add(analogPanelSensor);
				}
				
			}
			
			for (DigitalSensor digitalPanelSensor : commanderVP.digitalPanelSensors) {
				
				if(digitalPanelSensor == null) {
					continue;
				}
				
				if(digitalPanelSensor.type == digitalSensorType.DIGITAL_ICON_LINK_WIND_SPEED) {
					panelWeatherSensorsArray.add(digitalPanelSensor);
				}
				else if(digitalPanelSensor.type == digitalSensorType.DIGITAL_ICON_LINK_RAIN || digitalPanelSensor.type == digitalSensorType.DIGITAL_ICON_LINK_FLOW) {
					panelRainSensorsArray.add(digitalPanelSensor);
				}
			}
		}
		
		//sort miscellaneous sensors and weather sensors array by priority
		ArrayList<Sensor> sensorsArray2 = new ArrayList<Sensor>();
		// Misc and weather lists are rebuilt by insertion sort on getPriority. Each sensor goes
		// before the first entry with a higher number, or at the end, so equal numbers keep
		// arrival order. Example: priorities arriving 2, 0, 1 give [2], then [0, 2], then [0, 1,
		// 2].
		sensorsArray2.addAll(miscSensorsArray);
		miscSensorsArray.clear();

		
		for (Sensor sensor : sensorsArray2) {
			
			// The empty case is handled apart because the inner loop would not run for a count of
			// 0, and the sensor would never be added.
			if(miscSensorsArray.size() == 0) {
				miscSensorsArray.add(sensor);
			}
			else {
				// A fixed count works here because the list changes at most once per sensor, on
				// the pass that ends the loop.
				int countSensorsMisc = miscSensorsArray.size();
				for (int index = 0; index < countSensorsMisc; index++) {
					Sensor miscSensor = miscSensorsArray.get(index);
					
					int sensorPriority = getPriority(sensor);
					int miscPriority = getPriority(miscSensor);
					
					if(sensorPriority < miscPriority) {
						miscSensorsArray.add(index, sensor);
						break;
					}
					
					// Reached only when no entry had a higher number, so the sensor goes to the
					// end.
					if(index == miscSensorsArray.size() - 1) {
						miscSensorsArray.add(sensor);
					}

				}
			}
		}
		
		sensorsArray2.clear();
		sensorsArray2.addAll(weatherSensorsArray);
		weatherSensorsArray.clear();
		
		// Weather uses the same sort. Example: wind direction (7), barometric pressure (unlisted,
		// so 0) and thermistor (4) end up as pressure, thermistor, wind direction.
		for (Sensor sensor : sensorsArray2) {
			
			if (weatherSensorsArray.size() == 0) {
				weatherSensorsArray.add(sensor);
			}
			else {
				int countSensorsWeather = weatherSensorsArray.size();
				for(int index = 0; index < countSensorsWeather; index++) {
					Sensor weatherSensor = weatherSensorsArray.get(index);
					
					int sensorPriority = getPriority(sensor);
					int weatherPriority = getPriority(weatherSensor);
					
					if(sensorPriority < weatherPriority) {
						weatherSensorsArray.add(index, sensor);
						break;
					}
					
					if(index == weatherSensorsArray.size() - 1) {						
						weatherSensorsArray.add(sensor);
					}
				}
			}
					
		}

		// Every key is always put, possibly with an empty list, so callers get a non-null list for
		// each of these names.
		HashMap<String, ArrayList<Sensor>> sensorHashMap = new HashMap<String, ArrayList<Sensor>>();
		sensorHashMap.put("switches", switchMonitorSensorsArray);
		sensorHashMap.put("tankMonitors", tankMonitorSensorsArray);
		sensorHashMap.put("miscSensors", miscSensorsArray);
		sensorHashMap.put("weatherSensors", weatherSensorsArray);
		sensorHashMap.put("tippingBuckets", tippingBucketSensorsArray);
		sensorHashMap.put("panelWeatherSensors", panelWeatherSensorsArray);
		sensorHashMap.put("panelRainSensors", panelRainSensorsArray);
		sensorHashMap.put("etGauges", etGaugeSensorsArray);
		sensorHashMap.put("soilMoisture", soilMoistureSensorsArray);
		
		return sensorHashMap;
	}
	
	/**
	 * Turns sensors into rows of "image", "text" and "name" strings, where image is the drawable
	 * resource id as decimal text. A sensor with more than one measurement gives one row per
	 * measurement; others give one row each. NONE types are hidden and null entries skipped.
	 */
	public ArrayList<HashMap<String, String>> getSensorDisplayArray(ArrayList<Sensor> sensorArray) {
		
		ArrayList<HashMap<String,String>> withChildren = new ArrayList<>();
		String image;
		String text;
		String name;

		for (int index=0; index < sensorArray.size(); index++) {

			Sensor sensor = sensorArray.get(index);
			if (sensor != null) {

				ArrayList<measurementType> measurementTypeArray = sensor.getMeasurementTypeArray();
				
				// Writes the measurement system onto each live sensor before any value string is
				// formatted, so units follow shouldDisplayMetricUnits.
				sensor.preferredMeasurementType = thisUnit.shouldDisplayMetricUnits() ? measurementSystemType.MEASUREMENT_SYSTEM_METRIC : measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;

				if (measurementTypeArray.size() > 1) {
					
					for (int subIndex=0; subIndex < measurementTypeArray.size(); subIndex++) {

						image = String.valueOf(sensor.getSensorImageResource());
						text = sensor.getCurrentValueString(thisActivity, subIndex) + sensor.getMeasurementUnitString(thisActivity, subIndex);
						// The default name is the alias plus the measurement name. Flow rate and
						// total, thermistor sub-readings and the first flush monitor reading
						// replace it below.
						name = sensor.alias + " - " + sensor.getMeasurementTypeString(subIndex);
						
						boolean hidden = false;
						
						if(measurementTypeArray.get(subIndex).equals(measurementType.MEASUREMENT_FLOW_RATE)) {
							name = thisActivity.getString(R.string.panel_flow_title);
						}
						else if(measurementTypeArray.get(subIndex).equals(measurementType.MEASUREMENT_FLOW_TOTAL_RATE)) {
							name = thisActivity.getString(R.string.panel_flow_total_title);
						}

						if (sensor instanceof AnalogSensor) {
							AnalogSensor analogSensor = (AnalogSensor)sensor;
							if (analogSensor.type == analogSensorType.ANALOG_PRESSURE_SWITCH || analogSensor.type == analogSensorType.ANALOG_DAVIS_WIND_DIRECTION) {
								// Pressure switch and wind direction values are words, not
								// numbers, so the formatted text is replaced.
								text = analogSensor.getNonNumericValueString(subIndex);
							}
							else if (analogSensor.type == analogSensorType.ANALOG_THERMISTOR) {
								// Thermistor reading 0 keeps the default name. Readings 1 to 3
								// take the ytd_gdd_title, day_min_title and day_max_title strings.
								if (subIndex == 1 ) {
									name = thisActivity.getString(R.string.ytd_gdd_title);
								}
								else if (subIndex == 2 ) {
									name = thisActivity.getString(R.string.day_min_title);
								}
								else if (subIndex == 3 ) {
									name = thisActivity.getString(R.string.day_max_title);
								}
							}
							hidden = analogSensor.type == analogSensorType.ANALOG_NONE;
						}
						else if (sensor instanceof DigitalSensor) {
							DigitalSensor digitalSensor = (DigitalSensor)sensor;
							if (digitalSensor.type == digitalSensorType.DIGITAL_FLUSH_MONITOR && subIndex == 0) {
								name = digitalSensor.alias;
							}
							hidden = digitalSensor.type == digitalSensorType.DIGITAL_NONE;
						}
						// The row is always built but added only when not hidden.
						HashMap<String, String> byName = new HashMap<>();
						byName.put("image", image );
						byName.put("text", text );
						byName.put("name", name );
						if (!hidden) {
							withChildren.add(byName);
						}
					}

				} else {
					boolean hidden = false;

					image = String.valueOf(sensor.getSensorImageResource());
					text = sensor.getCurrentValueString(thisActivity, 0) + sensor.getMeasurementUnitString(thisActivity, 0);
					// Single-reading rows name the input number; e.g. alias "Well" on input 2
					// gives "Well (2)".
					name = sensor.alias + " (" + sensor.inputNum + ")";

					HashMap<String, String> onOff = null;
					if (sensor instanceof AnalogSensor) {
						AnalogSensor analogSensor = (AnalogSensor)sensor;

						// A pressure switch becomes a colour row: green when its value equals the
						// upper-cased on string, red otherwise, with the name as its text.
						if (analogSensor.type == analogSensorType.ANALOG_PRESSURE_SWITCH) {
							String pressureSwitchColor = analogSensor.getNonNumericValueString(0).equals(thisActivity.getString(R.string.on).toUpperCase()) ? "green" : "red";
							onOff = new HashMap<>();
							onOff.put("color", pressureSwitchColor);
							onOff.put("text", name);
						} else if (analogSensor.type == analogSensorType.ANALOG_DAVIS_WIND_DIRECTION) {
							text = analogSensor.getNonNumericValueString(0);
						} else if (analogSensor.type == analogSensorType.ANALOG_TANK_MONITOR || analogSensor.type == analogSensorType.ANALOG_ROCHESTER_R3D || analogSensor.type == analogSensorType.ANALOG_420_MA_TANK) {
							// Tank monitors become a row marked with the glanceGraphic image key,
							// carrying both text and name.
							onOff = new HashMap<>();
							onOff.put("image", "glanceGraphic");
							onOff.put("text", text);
							onOff.put("name", name);
						}
						hidden = analogSensor.type == analogSensorType.ANALOG_NONE;
					}
					// When onOff is set it replaces the plain row entirely.
					HashMap<String, String> byName = onOff;
					if (byName == null) {
						byName = new HashMap<>();
						byName.put("image", image );
						byName.put("text", text );
						byName.put("name", name );
					}
					if (!hidden) {
						withChildren.add(byName);
					}

					// CropLink flow meters add up to two more rows after their reading: a yearly
					// allotment row and a running total row.
					if (thisUnit.isCropLink() && sensor instanceof DigitalSensor && sensor instanceof FlowMeter) {
						FlowMeter flowSensor = (FlowMeter)sensor;
						if (flowSensor.type == digitalSensorType.DIGITAL_FLOW_METER) {
							// Objects.toString with a null default returns null when the allotment
							// key is absent, and that skips the allotment row.
							String allotmentValue = Objects.toString(flowSensor.optionalValuesDictionary.get(thisActivity.getString(R.string.kYearAllotment)), null);
							String allotmentValueString = "";
							// The text is filled only when a unit key exists: dpm shows the raw
							// value with the kdrips word, and anything else is formatted as
							// gallons by getMetricConvertedValueFlow. Without a unit key the row
							// shows empty text.
							if (allotmentValue != null && flowSensor.optionalValuesDictionary.containsKey(thisActivity.getString(R.string.unitKey))) {
								String unit = flowSensor.optionalValuesDictionary.get(thisActivity.getString(R.string.unitKey)).toString();
								if(unit.equals(thisActivity.getResources().getString(R.string.dpm))){
									allotmentValueString = allotmentValue + " " + thisActivity.getString(R.string.kdrips);
								}
								else {
									allotmentValueString = getMetricConvertedValueFlow(Double.valueOf(flowSensor.optionalValuesDictionary.get(thisActivity.getString(R.string.kYearAllotment)).toString()));
								}
							}
							if (allotmentValue != null && allotmentValue.length() > 0) {
								name = sensor.alias + " Allotment (" + sensor.inputNum + ")";
								hidden = flowSensor.type == digitalSensorType.DIGITAL_NONE;
								HashMap<String, String> byName1 = new HashMap<>();
								byName1.put("image", image );
								byName1.put("text", allotmentValueString );
								byName1.put("name", name );
								if (!hidden) {
									withChildren.add(byName1);
								}
							}
							name = sensor.alias + " Total (" + sensor.inputNum + ")";
							CropLink cropLink = (CropLink)thisUnit;
							String flowTotalString = "";
							// Totals are kept per input on the CropLink as strings. Inputs other
							// than 1 to 3 give an empty total.
							if (sensor.inputNum == 1) {
								flowTotalString = cropLink.flowTotal1;
							}
							else if (sensor.inputNum == 2) {
								flowTotalString = cropLink.flowTotal2;
							}
							else if (sensor.inputNum == 3) {
								flowTotalString = cropLink.flowTotal3;
							}
							double flowTotal = 0;
							if (flowTotalString != null && flowTotalString.length() > 0) {
								try {
									// Parsed with the default locale's NumberFormat, so "1,234.5"
									// reads as 1234.5 where a comma groups thousands. A parse
									// error is printed and the total stays 0.
									flowTotal = NumberFormat.getInstance().parse(flowTotalString).doubleValue();
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							String flowTotalStr = "";
							if (flowSensor.optionalValuesDictionary.containsKey(thisActivity.getString(R.string.unitKey))) {
								String unit = flowSensor.optionalValuesDictionary.get(thisActivity.getString(R.string.unitKey)).toString();
								if(unit.equals(thisActivity.getResources().getString(R.string.dpm))){
									// The dpm branch prints the raw double; e.g. 1234.5 shows
									// "1234.5", and an unparsed total shows "0.0", each followed
									// by the kdrips word.
									flowTotalStr = flowTotal + " " + thisActivity.getString(R.string.kdrips);
								}
								else {
									flowTotalStr = getMetricConvertedValueFlow(flowTotal);
								}
							}
							hidden = flowSensor.type == digitalSensorType.DIGITAL_NONE;
							HashMap<String, String> byName1 = new HashMap<>();
							byName1.put("image", image );
							byName1.put("text", flowTotalStr );
							byName1.put("name", name );
							if (!hidden) {
								withChildren.add(byName1);
							}
						}
					}
				}
			}
		}
		return withChildren;
	}

	/**
	 * Takes a value in gallons. Metric display converts to cubic meters with up to three decimals;
	 * English keeps gallons with up to two. Trailing zeros are dropped: 12.5 gallons prints
	 * "12.5", 3 prints "3", and a converted 3.78541 prints "3.785".
	 */
	public String getMetricConvertedValueFlow(double value) {
		DecimalFormat metricFormatter = new DecimalFormat("#.###");
		DecimalFormat englishFormatter = new DecimalFormat("#.##");
		String valueString;
		if (thisUnit.shouldDisplayMetricUnits()) {
			double convertedValue = RenraRenApplication.convertValue(value, englishUnitType.ENGLISH_UNIT_GALLON, metricUnitType.METRIC_UNIT_CUBIC_METER);
			String convertedValueString = metricFormatter.format(convertedValue);
			// Only the metric unit label is trimmed; the gallon label is used as returned.
			valueString = convertedValueString + " " + metricUnitType.METRIC_UNIT_CUBIC_METER.toString(thisActivity).trim();
		}
		else {
			valueString = englishFormatter.format(value) + " " + englishUnitType.ENGLISH_UNIT_GALLON.toString(thisActivity);
		}
		return valueString;
	}
	
	/**
	 * Table for the soil probe: a header row with the sensor title and one abbreviation per
	 * measurement type, then one row per entry in currSMReadings holding the depth and one value
	 * per type.
	 */
	public ArrayList<ArrayList<String>> getSoilSensorsDisplayArray() {
		
		ArrayList<ArrayList<String>> smArray = new ArrayList<ArrayList<String>>();
		SerialUnit thisSerialUnit = (SerialUnit)thisUnit;
		SoilProbe soilProbe = thisSerialUnit.soilProbe;
		ArrayList<soilProbeMeasurementType> sensorTypeArray = soilProbe.getSensorTypeArray();
		double[] depthArray;

		// Without stored depths the sensors are numbered 1 to numSensors and printed with no
		// decimals, e.g. 1, 2, 3 for three sensors.
		if(soilProbe.hasDepthValues) {
			depthArray = soilProbe.smDepths;
		} else {
			depthArray = new double[soilProbe.numSensors];
			for (int index = 0; index < soilProbe.numSensors; index++) {
				depthArray[index] = index + 1;
			}
		}

		ArrayList<String> titlesArray = new ArrayList<String>();
		titlesArray.add(thisActivity.getResources().getString(R.string.sensor_title));
		
		for (int index = 0; index < sensorTypeArray.size(); index++) {
			String sensorType = sensorTypeArray.get(index).getAbbr(thisActivity);
			titlesArray.add(sensorType);
		}

		smArray.add(titlesArray);

		for (int index = 0; index < soilProbe.currSMReadings.length; index++) {

			ArrayList<String> valuesArray = new ArrayList<String>();

            // The metric choice comes from the usesMetricUnits preference, false by default, not
            // from the unit's shouldDisplayMetricUnits used elsewhere.
            boolean usesMetricSoilTempUnits = PreferenceManager.getDefaultSharedPreferences(thisActivity).getBoolean("usesMetricUnits", false);

			// An index past the depth array, or with depth 0, still adds a row, but an empty one
			// with no depth or values.
			if (index < depthArray.length && depthArray[index] != 0) {

				if (depthArray[index] != 0) {
					String depth;
					if(!soilProbe.hasDepthValues) {
						DecimalFormat df = new DecimalFormat("#");
						depth = df.format(depthArray[index]);
					}
					else {
						// Stored depths are inches. Metric shows centimeters with one decimal and
						// grouping, so a converted 15.24 prints "15.2"; English truncates to whole
						// inches, so 7.9 shows 7.
						if(usesMetricSoilTempUnits) {
							double depthD = RenraRenApplication.convertValue(depthArray[index], RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
							DecimalFormat df = new DecimalFormat("#,##0.0");
							depth = df.format(depthD) + " " + RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER.toString(thisActivity);
						}
						else {
							depth = (int)depthArray[index] + " " + RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity);
						}
					}
					valuesArray.add(depth);
				}

				for (int subIndex = 0; subIndex < sensorTypeArray.size(); subIndex++) {
					soilProbeMeasurementType smType = sensorTypeArray.get(subIndex);

                    String value;
					switch (smType) {
						case SOIL_PROBE_MEASUREMENT_TEMP:
							value = soilProbe.getTempDisplayString(thisActivity, index);
							break;
						case SOIL_PROBE_MEASUREMENT_VIC:
							value = soilProbe.getSalDisplayString(thisActivity, index);
							break;
						case SOIL_PROBE_MEASUREMENT_SEC:
							value = soilProbe.getSecDisplayString(thisActivity, index);
							break;
						case SOIL_PROBE_MEASUREMENT_SWT:
							value = soilProbe.getSMDisplayString(thisActivity, index);
							break;
						case SOIL_PROBE_MEASUREMENT_DP:
							value = soilProbe.getDpDisplayString(thisActivity, index);
							break;
						// Any other type falls back to the soil moisture string.
						default:
							value = soilProbe.getSMDisplayString(thisActivity, index);
					}
					valuesArray.add(value);
				}
			}
			smArray.add(valuesArray);
		}

		return smArray;
	}
	
	/**
	 * Four column headers, in the same order as the cells of each weighted-average row.
	 */
	private ArrayList<String> getSoilMoistureSensorTitles() {
		ArrayList<String> titlesArray = new ArrayList<String>();
		
		titlesArray.add(thisActivity.getResources().getString(R.string.sensor_title));
		titlesArray.add(thisActivity.getResources().getString(R.string.depth_short_title));
		titlesArray.add(thisActivity.getResources().getString(R.string.reading));
		titlesArray.add(thisActivity.getResources().getString(R.string.weight_title));
		
		return titlesArray;
	}
	
	/**
	 * Aliases copied from the analog probe; empty when there is no probe.
	 */
	private ArrayList<String> getSoilMoistureSensorNames() {
		SerialUnit serialUnit = (SerialUnit)thisUnit;
		ArrayList<String> namesArray = new ArrayList<String>();
		if(serialUnit.analogSoilProbe != null) {			
			namesArray = new ArrayList<String>(Arrays.asList(serialUnit.analogSoilProbe.currAnsmAlias));
		}
		
		return namesArray;
	}
	
	private ArrayList<String> getSoilMoistureSensorDepths() {
		SerialUnit serialUnit = (SerialUnit)thisUnit;
		ArrayList<String> depthsArray = new ArrayList<String>();
        String depth;
		
		if(serialUnit.analogSoilProbe != null) {
            boolean usesMetricSoilTempUnits = PreferenceManager.getDefaultSharedPreferences(thisActivity).getBoolean("usesMetricUnits", false);
            for (int index = 0; index < serialUnit.analogSoilProbe.smDepths.length; index++) {
				// -99999 marks a missing value and prints "--"; readings and weights below use the
				// same marker. Unlike the probe table, no space separates number and unit here.
				if(serialUnit.analogSoilProbe.smDepths[index] != -99999) {
                    if (usesMetricSoilTempUnits) {
                        double depthD = RenraRenApplication.convertValue(serialUnit.analogSoilProbe.smDepths[index], RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
                        DecimalFormat df = new DecimalFormat("#,##0.0");
                        depth = df.format(depthD) + RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER.toString(thisActivity);
                    } else {
                        depth = (int) serialUnit.analogSoilProbe.smDepths[index] + RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity);
                    }
                }
				else {
					depth = "--";
				}
				depthsArray.add(depth);
			}
		}
		return depthsArray;
	}
	
	private ArrayList<String> getSoilMoistureSensorReadings() {
		SerialUnit serialUnit = (SerialUnit)thisUnit;
		ArrayList<String> readingsArray = new ArrayList<String>();
		
		if(serialUnit.analogSoilProbe != null) {
			for (int index = 0; index < serialUnit.analogSoilProbe.currSMReadings.length; index++) {
				// Readings are whole numbers with grouping; e.g. 1234.6 prints "1,235".
				String reading = serialUnit.analogSoilProbe.currSMReadings[index] != -99999 ? new DecimalFormat("#,##0").format(serialUnit.analogSoilProbe.currSMReadings[index]) : "--";
				readingsArray.add(reading);
			}
		}
		return readingsArray;
	}
	
	private ArrayList<String> getSoilMoistureSensorWeights() {
		SerialUnit serialUnit = (SerialUnit)thisUnit;
		ArrayList<String> weightsArray = new ArrayList<String>();
		
		if(serialUnit.analogSoilProbe != null) {
            // Weights are percent in both systems; the metric path passes through convertValue
            // between the two percent units.
            boolean usesMetricSoilTempUnits = PreferenceManager.getDefaultSharedPreferences(thisActivity).getBoolean("usesMetricUnits", false);
			for (int index = 0; index < serialUnit.analogSoilProbe.currAnsmWeights.length; index++) {
                String weight;
                if(serialUnit.analogSoilProbe.currAnsmWeights[index] != -99999) {
                    DecimalFormat df = new DecimalFormat("#,##0");
                    if(usesMetricSoilTempUnits) {
                        double weightD = RenraRenApplication.convertValue(serialUnit.analogSoilProbe.currAnsmWeights[index], RenraRenApplication.englishUnitType.ENGLISH_UNIT_PERCENT, RenraRenApplication.metricUnitType.METRIC_UNIT_PERCENT);
                        weight = df.format(weightD) + RenraRenApplication.metricUnitType.METRIC_UNIT_PERCENT.toString(thisActivity);
                    }
                    else {
                        weight = df.format(serialUnit.analogSoilProbe.currAnsmWeights[index]) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_PERCENT.toString(thisActivity);
                    }
                }
                else {
                	weight = "--";
				}
                weightsArray.add(weight);
			}
		}
		return weightsArray;
	}
	
	/**
	 * Joins the four column lists by index into one row per sensor. Each list must hold at least
	 * numSensors entries, or get throws IndexOutOfBoundsException. With no analog probe only the
	 * header row is returned.
	 */
	public ArrayList<ArrayList<String>> getWeightedAverageSoilSensorDisplayArray() {
		
		ArrayList<ArrayList<String>> smArray = new ArrayList<ArrayList<String>>();
		
		if(thisUnit != null) {
			SerialUnit serialUnit = (SerialUnit)thisUnit;
			smArray.add(getSoilMoistureSensorTitles());
			
			ArrayList<String> namesArray = getSoilMoistureSensorNames();
			ArrayList<String> depthsArray = getSoilMoistureSensorDepths();
			ArrayList<String> readingsArray = getSoilMoistureSensorReadings();
			ArrayList<String> weightsArray = getSoilMoistureSensorWeights();
			
			if(serialUnit.analogSoilProbe != null) {
				for (int index = 0; index < serialUnit.analogSoilProbe.numSensors; index++) {
					ArrayList<String> rowArray = new ArrayList<String>();
					rowArray.add(namesArray.get(index));
					rowArray.add(depthsArray.get(index));
					rowArray.add(readingsArray.get(index));
					rowArray.add(weightsArray.get(index));
					smArray.add(rowArray);
				}
			}
			
		}
		
		return smArray;
	}
	
	/**
	 * Builds rows of "text" (the alias) and "detailText" (on or off) for pressure switches and
	 * switch closures. Any value other than the upper-cased on string reads as off, and other
	 * sensor types are skipped.
	 */
	public ArrayList<HashMap<String, String>> getSwitchMonitorDisplayArray(ArrayList<Sensor> sensorArray) {

		ArrayList<HashMap<String,String>> withChildren = new ArrayList<>();
		String text;
		String detailText;

		for (int index=0; index < sensorArray.size(); index++) {

			Sensor sensor = sensorArray.get(index);
			
			if (sensor instanceof AnalogSensor) {
				AnalogSensor analogSensor = (AnalogSensor)sensor;
				if (analogSensor != null && analogSensor.type == analogSensorType.ANALOG_PRESSURE_SWITCH) {
					detailText =  analogSensor.getNonNumericValueString(0).equals(thisActivity.getString(R.string.on).toUpperCase()) ? thisActivity.getString(R.string.on) : thisActivity.getString(R.string.off);
					text = analogSensor.alias;
					HashMap<String, String> byName = new HashMap<>();
					byName.put("detailText", detailText);
					byName.put("text", text);
					withChildren.add(byName);
				}
			}
			else if(sensor instanceof DigitalSensor) {
				DigitalSensor digitalSensor = (DigitalSensor)sensor;
				if(digitalSensor != null && digitalSensor.type == digitalSensorType.DIGITAL_SWITCH_CLOSURE) {
					detailText = digitalSensor.getNonNumericValueString(0).equals(thisActivity.getString(R.string.on).toUpperCase()) ? thisActivity.getString(R.string.on) : thisActivity.getString(R.string.off);
					text = digitalSensor.alias;
					HashMap<String, String> byName = new HashMap<>();
					
					byName.put("detailText", detailText);
					byName.put("text", text);
					withChildren.add(byName);					
				}
			}
		}

		return withChildren;	
	}
	
	/**
	 * One row per current value, named by measurement type, with value and unit as detail. Rows
	 * are produced only when there are no more values than measurement types; otherwise the result
	 * is empty.
	 */
	public ArrayList<HashMap<String, String>> getMultiReadingSensorDisplayArray(Sensor sensor) {
		
		ArrayList<HashMap<String,String>> withChildren = new ArrayList<>();
		String text;
		String detailText;
		
		ArrayList<measurementType> measurementTypeArray = sensor.getMeasurementTypeArray();
		
		for (int subIndex=0; subIndex < sensor.currentValues.length; subIndex++) {
		
			if(sensor.currentValues.length <= measurementTypeArray.size()) {
				measurementType type = measurementTypeArray.get(subIndex);
				// 12-hour and current rain are never listed. Previous-day ET is listed only when
				// its value is not the literal "N/A".
				if(type == measurementType.MEASUREMENT_12HR_RAIN) {
					continue;
				}
				if(type == measurementType.MEASUREMENT_CURRENT_RAIN) {
					continue;
				}
				if(type == measurementType.MEASUREMENT_PREV_DAY_ET) {
					if (sensor.getCurrentValueString(thisActivity, subIndex).equals("N/A")) {
						continue;
					}
				}
																
				detailText = sensor.getCurrentValueString(thisActivity, subIndex) + sensor.getMeasurementUnitString(thisActivity, subIndex);
				text = sensor.getMeasurementTypeString(subIndex);
				HashMap<String, String> byName = new HashMap<>();

				byName.put("text", text);
				byName.put("detailText", detailText);

				withChildren.add(byName);
			}
		}

		return withChildren;	
	}
	
	/**
	 * Wraps those rows in a table titled with the sensor's alias.
	 */
	public SimpleTableWidgetView getMultiReadingSensorWidget(Sensor sensor) {
		ArrayList<HashMap<String,String>> multiReadingSensorArray = getMultiReadingSensorDisplayArray(sensor);
		
		SimpleTableWidgetView multiReadingSensorTableView = new SimpleTableWidgetView(thisActivity);
		multiReadingSensorTableView.setTitle(sensor.alias);
		multiReadingSensorTableView.setDisplayData(multiReadingSensorArray);
		
		return multiReadingSensorTableView;
	}
	
	/**
	 * Builds sensor widgets in a fixed order: switch table, one table per tank monitor, misc
	 * glance, weather glance, one table per tipping bucket and per ET gauge, then panel weather
	 * and panel rain glances. A missing or empty bucket adds nothing.
	 */
	public ArrayList<WidgetView> getSensorWidgets(HashMap<String, ArrayList<Sensor>> sensorHashMap) {
		
		ArrayList<WidgetView> widgets = new ArrayList<WidgetView>();
		
		ArrayList<Sensor> switchMonitorSensorsArray = sensorHashMap.get("switches");
		if(switchMonitorSensorsArray != null && switchMonitorSensorsArray.size() > 0) {
			ArrayList<HashMap<String,String>> switchMonitorArray = getSwitchMonitorDisplayArray(switchMonitorSensorsArray);
			SimpleTableWidgetView switchMonitorTableView = new SimpleTableWidgetView(thisActivity);
			switchMonitorTableView.setTitle(thisActivity.getResources().getString(R.string.switch_monitor_title));
			switchMonitorTableView.setDisplayData(switchMonitorArray);
			widgets.add(switchMonitorTableView);
		}
		
		ArrayList<Sensor> tankMonitorSensorsArray = sensorHashMap.get("tankMonitors");
		if(tankMonitorSensorsArray != null && tankMonitorSensorsArray.size() > 0) {
			for (int index=0; index < tankMonitorSensorsArray.size(); index++) {
				widgets.add(getMultiReadingSensorWidget(tankMonitorSensorsArray.get(index)));
				// Assigns the list being built, not a snapshot, so the fragment's list also holds
				// every widget added after this point. It is set only when tank monitors exist.
				deviceFragment.sensorWidgets = widgets;
			}
		}
		
		ArrayList<Sensor> miscSensorsArray = sensorHashMap.get("miscSensors");
		if(miscSensorsArray != null && miscSensorsArray.size() > 0) {
			ArrayList<HashMap<String,String>> miscSensorsArray2 = getSensorDisplayArray(miscSensorsArray);
			SensorsGlanceWidgetView sensorsGlanceWidgetView = new SensorsGlanceWidgetView(thisActivity);
			sensorsGlanceWidgetView.setTitle(thisActivity.getResources().getString(R.string.sensors_title));
			sensorsGlanceWidgetView.setDisplayData(miscSensorsArray2);
			widgets.add(sensorsGlanceWidgetView);
			// The misc glance is kept on the fragment; the weather and panel glances are not.
			deviceFragment.sensorsGlanceWidgetView = sensorsGlanceWidgetView;
		}
		
		ArrayList<Sensor> weatherSensorsArray = sensorHashMap.get("weatherSensors");
		if(weatherSensorsArray != null && weatherSensorsArray.size() > 0) {
			ArrayList<HashMap<String,String>> weatherSensorsArray2 = getSensorDisplayArray(weatherSensorsArray);
			SensorsGlanceWidgetView weatherSensorsGlanceWidgetView = new SensorsGlanceWidgetView(thisActivity);
			weatherSensorsGlanceWidgetView.setTitle(thisActivity.getResources().getString(R.string.legend_title_weather));
			weatherSensorsGlanceWidgetView.setDisplayData(weatherSensorsArray2);
			widgets.add(weatherSensorsGlanceWidgetView);
		}
		
		ArrayList<Sensor> tippingBucketSensorsArray = sensorHashMap.get("tippingBuckets");
		if(tippingBucketSensorsArray != null && tippingBucketSensorsArray.size() > 0) {
			for (int i = 0; i < tippingBucketSensorsArray.size(); i++) {
				widgets.add(getMultiReadingSensorWidget(tippingBucketSensorsArray.get(i)));
			}
		}
		
		ArrayList<Sensor> etGaugeSensorsArray = sensorHashMap.get("etGauges");
		if(etGaugeSensorsArray != null && etGaugeSensorsArray.size() > 0) {
			for (int i = 0; i < etGaugeSensorsArray.size(); i++) {
				widgets.add(getMultiReadingSensorWidget(etGaugeSensorsArray.get(i)));
			}
		}
		
		ArrayList<Sensor> panelWeatherArray = sensorHashMap.get("panelWeatherSensors");
		if(panelWeatherArray != null && panelWeatherArray.size() > 0) {
			ArrayList<HashMap<String,String>> panelWeatherArray2 = getSensorDisplayArray(panelWeatherArray);
			SensorsGlanceWidgetView sensorsGlanceWidgetView = new SensorsGlanceWidgetView(thisActivity);
			sensorsGlanceWidgetView.setTitle(thisActivity.getResources().getString(R.string.panel_weather_title));
			sensorsGlanceWidgetView.setDisplayData(panelWeatherArray2);
			widgets.add(sensorsGlanceWidgetView);
		}
		
		ArrayList<Sensor> panelRainArray = sensorHashMap.get("panelRainSensors");
		if(panelRainArray != null && panelRainArray.size() > 0) {
			ArrayList<HashMap<String,String>> panelRainArray2 = getSensorDisplayArray(panelRainArray);
			SensorsGlanceWidgetView sensorsGlanceWidgetView = new SensorsGlanceWidgetView(thisActivity);
			// The panel rain bucket also holds panel flow sensors, and its glance is titled with
			// the panel flow string.
			sensorsGlanceWidgetView.setTitle(thisActivity.getResources().getString(R.string.panel_flow_title));
			sensorsGlanceWidgetView.setDisplayData(panelRainArray2);
			widgets.add(sensorsGlanceWidgetView);
		}
		
		return widgets;
	}
	
	/**
	 * Compact cell form of the same buckets. Grouped buckets become one SensorCellView with a list
	 * and a header, while tank monitors, tipping buckets and ET gauges get one cell each. Each
	 * lookup is non-null because getSensorArrays puts every key, and isLoadControlCell passes
	 * unchanged to each cell.
	 */
	public ArrayList<View> getSensorCells(Unit theUnit, boolean isLoadControlCell) {
		
		ArrayList<View> sensorCells = new ArrayList<>();
		
		HashMap<String, ArrayList<Sensor>> sensorHashMap = getSensorArrays();
		ArrayList<Sensor> switchMonitorSensorsArray = sensorHashMap.get("switches");
		ArrayList<Sensor> tankMonitorSensorsArray = sensorHashMap.get("tankMonitors");
		ArrayList<Sensor> miscSensorsArray = sensorHashMap.get("miscSensors");
		ArrayList<Sensor> weatherSensorsArray = sensorHashMap.get("weatherSensors");
		ArrayList<Sensor> tippingBucketSensorsArray = sensorHashMap.get("tippingBuckets");
		ArrayList<Sensor> panelWeatherSensorsArray = sensorHashMap.get("panelWeatherSensors");
		ArrayList<Sensor> panelRainSensorsArray = sensorHashMap.get("panelRainSensors");
		ArrayList<Sensor> etGaugeSensorsArray = sensorHashMap.get("etGauges");
		ArrayList<Sensor> soilMoistureSensorsArray = sensorHashMap.get("soilMoisture");
		
		String headerTitle;
		
		if(switchMonitorSensorsArray.size() > 0) {
			// The header is singular for one switch and plural for more; the misc cell does the
			// same.
			headerTitle = switchMonitorSensorsArray.size() == 1 ? thisActivity.getString(R.string.switch_monitor_title) : thisActivity.getString(R.string.switch_monitors_title);
			SensorCellView switchMonitorsCell = new SensorCellView(thisActivity, switchMonitorSensorsArray, headerTitle, isLoadControlCell);
			sensorCells.add(switchMonitorsCell);
		}
		
		for (Sensor tankMonitorSensor : tankMonitorSensorsArray) {
			SensorCellView tankMonitorCell = new SensorCellView(thisActivity, tankMonitorSensor, isLoadControlCell);
			sensorCells.add(tankMonitorCell);
		}
		
		if(miscSensorsArray.size() > 0) {
			headerTitle = miscSensorsArray.size() == 1 ? thisActivity.getString(R.string.sensor_title) : thisActivity.getString(R.string.sensors_title);
			SensorCellView miscSensorsCell = new SensorCellView(thisActivity, miscSensorsArray, headerTitle, isLoadControlCell);
			sensorCells.add(miscSensorsCell);
		}
		
		if(weatherSensorsArray.size() > 0) {
			headerTitle = thisActivity.getString(R.string.legend_title_weather);
			SensorCellView weatherSensorsCell = new SensorCellView(thisActivity, weatherSensorsArray, headerTitle, isLoadControlCell);
			sensorCells.add(weatherSensorsCell);
		}
		
		for (Sensor tippingBucketSensor : tippingBucketSensorsArray) {
			SensorCellView tippingBucketCell = new SensorCellView(thisActivity, tippingBucketSensor, isLoadControlCell);
			sensorCells.add(tippingBucketCell);
		}

		for (Sensor etGaugeSensor : etGaugeSensorsArray) {
			SensorCellView etGaugeSensorCell = new SensorCellView(thisActivity, etGaugeSensor, isLoadControlCell);
			sensorCells.add(etGaugeSensorCell);
		}

		if(panelWeatherSensorsArray.size() > 0) {
			headerTitle = thisActivity.getString(R.string.panel_weather_title);
			SensorCellView panelWeatherCell = new SensorCellView(thisActivity, panelWeatherSensorsArray, headerTitle, isLoadControlCell);
			sensorCells.add(panelWeatherCell);
		}
		
		// The cast holds because only digital panel sensors enter this bucket. A panel flow sensor
		// gets its own group cell titled panel flow; a panel rain sensor gets a single cell.
		for (Sensor panelRainSensor : panelRainSensorsArray) {
			DigitalSensor digitalSensor = (DigitalSensor)panelRainSensor;
			if(digitalSensor.type == digitalSensorType.DIGITAL_ICON_LINK_FLOW) {
				ArrayList<Sensor> panelFlowSensorsArray = new ArrayList<>();
				panelFlowSensorsArray.add(panelRainSensor);
				headerTitle = thisActivity.getString(R.string.panel_flow_title);
				SensorCellView panelRainCell = new SensorCellView(thisActivity, panelFlowSensorsArray, headerTitle, isLoadControlCell);
				sensorCells.add(panelRainCell);
			}
			else {
				SensorCellView panelRainCell = new SensorCellView(thisActivity, panelRainSensor, isLoadControlCell);
				sensorCells.add(panelRainCell);
			}
		}
		
		return sensorCells;
	}
	
	/**
	 * Sort key for getSensorArrays, lower first: transducer family 0, flow meter 1, voltage 2, CT
	 * amps 3, temperature 4, humidity 5, wind speed 6, wind direction 7, leaf wetness 8, solar
	 * radiation 9, UV 10. Any other type, such as barometric pressure, also returns 0.
	 */
	public int getPriority(Sensor sensor) {
		
		int returnInt = 0;
		
		if (sensor instanceof AnalogSensor) {
			AnalogSensor analogSensor = (AnalogSensor)sensor;
			if(analogSensor.type == analogSensorType.ANALOG_TRANSDUCER_100 ||
					analogSensor.type == analogSensorType.ANALOG_TRANSDUCER_200 ||
					analogSensor.type == analogSensorType.ANALOG_TRANSDUCER_250 ||
					analogSensor.type == analogSensorType.ANALOG_IRROMETER_200 ||
					analogSensor.type == analogSensorType.ANALOG_A2X200 ||
					analogSensor.type == analogSensorType.ANALOG_TRANSDUCER_30 ||
					analogSensor.type == analogSensorType.ANALOG_TRANSDUCER ||
					analogSensor.type == analogSensorType.ANALOG_TRANSDUCER_OTHER ||
					analogSensor.type == analogSensorType.ANALOG_RAW_DATA ||
					analogSensor.type == analogSensorType.ANALOG_TRANSDUCER_VALLEY) {
				returnInt = 0;
			}
			else if(analogSensor.type == analogSensorType.ANALOG_VOLTAGE_INPUT) {
				returnInt = 2;
			}
			else if (analogSensor.type == analogSensorType.ANALOG_CT_AMPS) {
				returnInt = 3;
			}
			else if (analogSensor.type == analogSensorType.ANALOG_THERMISTOR || analogSensor.type == analogSensorType.ANALOG_GEMS_TEMP) {
				returnInt = 4;
			}
			else if (analogSensor.type == analogSensorType.ANALOG_RHT_HUMIDITY) {
				returnInt = 5;
			}
			else if (analogSensor.type == analogSensorType.ANALOG_DAVIS_WIND_DIRECTION) {
				returnInt = 7;
			}
			else if (analogSensor.type == analogSensorType.ANALOG_DECAGON_LEAF_WETNESS) {
				returnInt = 8;
			}
			else if (analogSensor.type == analogSensorType.ANALOG_SOLAR_RADIATION) {
				returnInt = 9;
			}
			else if (analogSensor.type == analogSensorType.ANALOG_UV_SENSOR) {
				returnInt = 10;
			}
		}
		else if (sensor instanceof DigitalSensor) {
			DigitalSensor digitalSensor = (DigitalSensor)sensor;
			if(digitalSensor.type == digitalSensorType.DIGITAL_FLOW_METER) {
				returnInt = 1;
			}
			else if (digitalSensor.type == digitalSensorType.DIGITAL_DAVIS_WIND_SPEED) {
				returnInt = 6;
			}
		}
		
		return returnInt;
	}
	
	/**
	 * Overload for single-widget rows; index -1 selects the full-width corner choices.
	 */
	public void setupWidgetCorners(RoundedFrameLayout container, int groupPosition) {
		setupWidgetCorners(container, groupPosition, -1);
	}

	/**
	 * Styles one container within the control block, which runs from getTopDevicePosition to
	 * lastControlWidgetRow - 1. The top row rounds its top corners and gets a top margin; the last
	 * control row rounds its bottom corners and gets a bottom margin; middle rows round none.
	 * indexOfView 0 or 1 picks the start or end corner of a pair.
	 */
	public void setupWidgetCorners(RoundedFrameLayout container, int groupPosition, int indexOfView) {

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
		Resources r = thisActivity.getResources();
		// Dip values become pixels by screen density; at density 2.0 the 4 dp margin is 8 px and
		// the 8 dp end margin is 16 px.
		float marginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());
		float widthPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
		// Every container starts with the 8 dp end margin. Index 0 resets it to 0 in every branch,
		// while index 1 and full-width rows keep it.
		params.setMarginEnd((int)widthPadding);
		container.setPadding(0, 0, 0, 0);

		// Checked first, so a control block of a single row takes only the top styling.
		if (groupPosition == getTopDevicePosition()) {

			if(indexOfView == 0) {
				container.cornersToRound = RoundedFrameLayout.CornersToRound.Start_Top;
				params.setMarginEnd(0);
			}
			else if(indexOfView == 1) {
				container.cornersToRound = RoundedFrameLayout.CornersToRound.End_Top;
			}
			else {
				container.cornersToRound = RoundedFrameLayout.CornersToRound.Top;
			}

			params.topMargin = (int)marginPx;
			params.bottomMargin = 0;
		}
		else if(groupPosition == lastControlWidgetRow - 1) {

			if(indexOfView == 0) {
				container.cornersToRound = RoundedFrameLayout.CornersToRound.Start_Bottom;
				params.setMarginEnd(0);
			}
			else if(indexOfView == 1) {
				container.cornersToRound = RoundedFrameLayout.CornersToRound.End_Bottom;
			}
			else {
				container.cornersToRound = RoundedFrameLayout.CornersToRound.Bottom;
			}

			params.topMargin = 0;
			params.bottomMargin = (int)marginPx;
		}
		else {
			if(indexOfView == 0) {
				params.setMarginEnd(0);
			}
			container.cornersToRound = RoundedFrameLayout.CornersToRound.None;
			params.topMargin = 0;
			params.bottomMargin = 0;
		}

		container.setLayoutParams(params);
	}
	
	/**
	 * Together with isChildSelectable returning false, rows are never treated as selectable list
	 * items.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * The row index itself is returned as the child object; the row views live in widgetArray.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * i1 is the row index into widgetArray. With getGroupCount returning 1, i is always 0.
	 */
	@Override
	public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {
		LayoutInflater layoutInflater = thisActivity.getLayoutInflater();
		// This local shadows the field and holds only the requested row.
		ArrayList<View> widgetArray = this.widgetArray.get(i1);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		Resources r = thisActivity.getResources();
		// 15 dp pads the outer edge of the block, and -60 dp margins pull paired top layouts
		// toward each other; at density 2.0 these are 30 px and -120 px.
		float gutterMarginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
		float gutterMarginNegPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -60, r.getDisplayMetrics());

		// One-item rows use the one-widget layout. Pairs, including tablet rows padded with null,
		// use the two-widget layout.
		if(widgetArray.size() < 2) {
			// convertView is never reused; a fresh row is inflated on each call, and the prebuilt
			// widget is what carries over.
			convertView = layoutInflater.inflate(R.layout.list_item_one_widget, viewGroup, false);

			View child = widgetArray.get(0);

			// A view may have only one parent, and the widget may still sit in a row inflated
			// earlier. Detaching it first avoids the IllegalStateException that addView would
			// throw.
			if(child.getParent() != null) {
				((ViewGroup)child.getParent()).removeView(child);
			}

			RoundedFrameLayout container = convertView.findViewById(R.id.container_layout);

			// The request button and the scheduling prompt get no corners or padding.
			if(!(child instanceof RemoteRequestBtnWidgetView || child instanceof SchedulingCVRPromptView)) {
				// Only control rows are styled. findViewById(R.id.top_layout) requires each styled
				// widget to contain a LinearLayout with that id.
				if		(i1 < lastControlWidgetRow) 	setupWidgetCorners(container, i1);
				// Because of else-if, a row that is both the top and the last control row gets
				// only the top padding.
				if 		(i1 == getTopDevicePosition() && i1 < lastControlWidgetRow) 	((LinearLayout)child.findViewById(R.id.top_layout)).setPadding(0, (int)gutterMarginPx, 0, 0);
				else if	(i1 == lastControlWidgetRow-1) 	((LinearLayout)child.findViewById(R.id.top_layout)).setPadding(0, 0, 0, (int)gutterMarginPx);
			}
			container.addView(child, layoutParams);
		}
		// 2 widgets
		else {
			convertView = layoutInflater.inflate(R.layout.list_item_two_widgets, viewGroup, false);

			View child1 = widgetArray.get(0);

			if(child1.getParent() != null) {
				((ViewGroup)child1.getParent()).removeView(child1);
			}

			RoundedFrameLayout container1 = convertView.findViewById(R.id.container_layout1);
			// In pairs the scheduling prompt is excluded only in the first slot, and the top
			// padding test uses row 0 rather than getTopDevicePosition.
			if (i1 < lastControlWidgetRow && !(child1 instanceof SchedulingCVRPromptView)) {
				setupWidgetCorners(container1, i1, 0);
				LinearLayout topLayout = child1.findViewById(R.id.top_layout);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
				// The first widget's top layout gets a negative end margin; the second mirrors it
				// with a negative start margin below.
				params.setMarginEnd((int)gutterMarginNegPx);
				topLayout.setLayoutParams(params);

				if (i1 == 0) {
					topLayout.setPadding(0, (int) gutterMarginPx, 0, 0);
				} else if (i1 == lastControlWidgetRow - 1) {
					topLayout.setPadding(0, 0, 0, (int) gutterMarginPx);
				}
			}

			container1.addView(child1, layoutParams);

			View child2 = widgetArray.get(1);
			// A null second entry leaves container_layout2 empty.
			if(child2 != null) {

				if (child2.getParent() != null) {
					((ViewGroup) child2.getParent()).removeView(child2);
				}

				RoundedFrameLayout container2 = convertView.findViewById(R.id.container_layout2);
				if (i1 < lastControlWidgetRow) {
					setupWidgetCorners(container2, i1, 1);
					LinearLayout topLayout = child2.findViewById(R.id.top_layout);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
					params.setMarginStart((int)gutterMarginNegPx);
					topLayout.setLayoutParams(params);

					if (i1 == 0) {
						topLayout.setPadding(0, (int) gutterMarginPx, 0, 0);
					} else if (i1 == lastControlWidgetRow - 1) {
						topLayout.setPadding(0, 0, 0, (int) gutterMarginPx);
					}
			    }

				container2.addView(child2, layoutParams);


			}
		}

		return convertView;
	}

	/**
	 * Row 1 when the request button occupies row 0, otherwise row 0.
	 */
	private int getTopDevicePosition() {
		return isRemoteRequestWidgetAvailable ? 1 : 0;
	}

	/**
	 * Every row is a child of the one group.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return widgetArray.size();
	}

	@Override
	public long getGroupId(int i) {
		return 0;
	}

	/**
	 * The group header is an empty layout, so only the widget rows are visible.
	 */
	@Override
	public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
		return thisActivity.getLayoutInflater().inflate(R.layout.unit_adapter_group_empty, viewGroup,false);
	}

	/**
	 * Ids are never stable, since getChildId and getGroupId return 0 for every item.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * A single group holds every widget row, so the group position is always 0.
	 */
	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}
}
