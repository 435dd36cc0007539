package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.BaseExpandableListAdapter;

import com.torvotor.valley365.activities.PivotTypesActivity;

import io.embrace.android.embracesdk.ViewSwazzledHooks;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.FlowMeter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotPoint;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class MainConfigArrayAdapter extends BaseExpandableListAdapter {
    /**
     * This is static and shared by every adapter instance. It must hold a live activity before any
     * click, since dialogs, strings and intents all use it.
     */
    public static Activity thisActivity;
    /**
     * This is the unit being configured. Each case casts it to the type its selection belongs to,
     * and the OK handlers write into it directly before refreshing the list.
     */
    public Unit tempUnit;

    /**
     * InputTextListener holds the number of the configuration item it was created for.
     */
    private class InputTextListener implements View.OnClickListener {

        public InputTextListener (int configNumber) {
            _configNumber = configNumber;
        }

        public int _configNumber;
    }

    /**
     * SelectionListener class listens for a click on a configuration item and either starts
     * PivotTypesActivity or shows the matching selection dialog.
     */
    private class SelectionListener implements View.OnClickListener {

        /**
         * This is the selection number of the clicked configuration item. It picks the case below
         * and, in several cases, gives the input, slot or relay by offset.
         */
        public int _selectionIndex;

        @Override
        public void onClick (View v) {
            // This is the Embrace SDK click hook. It is called before any dialog or activity is
            // started.
            ViewSwazzledHooks.OnClickListener._preOnClick(this, v);

            /* Calls switch and loads proper config data */
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);

            switch (_selectionIndex) {
                case 1:
                case 4:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 14:
                case 16: {
                    /* Start PivotTypesActivity with the selection that opened it */
                    Intent intent = new Intent(thisActivity, PivotTypesActivity.class);
                    // The selection number goes to PivotTypesActivity under the "ElementsFrom"
                    // key. That key must match what the activity reads.
                    intent.putExtra("ElementsFrom", _selectionIndex);

                    thisActivity.startActivity(intent);

                    break;
                }

                case 13: {
                    Log.d("MainConfigArrayAdapter", "PrecisionLink analog sensor number: " + (_selectionIndex - 7));
                    Intent intent = new Intent(thisActivity, PivotTypesActivity.class);
                    intent.putExtra("ElementsFrom", _selectionIndex);
                    thisActivity.startActivity(intent);
                    break;
                }

                case 15: {
                    Intent intent = new Intent(thisActivity, PivotTypesActivity.class);
                    intent.putExtra("ElementsFrom", _selectionIndex);
                    thisActivity.startActivity(intent);
                    builder.setTitle(thisActivity.getString(R.string.digital_title) + " " + (_selectionIndex - 13));
                    final int digitalInputNumber = _selectionIndex - 13;
                    PrecisionLink thisCPLink = new PrecisionLink();
                    if (tempUnit.isPrecisionLink()) {
                        thisCPLink = (PrecisionLink) tempUnit;
                    }
                    final ArrayList<DigitalSensor> digitalSensorList = thisCPLink.getDigitalSensorOptionsForInput(digitalInputNumber);
                    CharSequence[] sensorStringArray = new CharSequence[digitalSensorList.size()];
                    for (int i = 0; i < digitalSensorList.size(); i++) {
                        sensorStringArray[i] = digitalSensorList.get(i).getDisplayString(thisActivity);
                    }

                    int sensorIndex = 0;
                    if (thisCPLink.digitalSensors.length > 0) {
                        for (int i = 0; i < digitalSensorList.size(); i++) {
                            if (thisCPLink.digitalSensors[digitalInputNumber - 1].type == digitalSensorList.get(i).type) {
                                sensorIndex = i;
                            }
                        }
                    }
                    builder.setSingleChoiceItems(sensorStringArray, sensorIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final PrecisionLink tempPrecisionLink = (PrecisionLink) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int digitalIndex = dialogObject.getListView().getCheckedItemPosition();
                            DigitalSensor ds = digitalSensorList.get(digitalIndex);
                            if (ds.type == RenraRenApplication.digitalSensorType.DIGITAL_NONE) {
                                tempPrecisionLink.digitalSensors[_selectionIndex - 14] = ds;
                                notifyDataSetChanged();
                            } else if (ds.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                FlowMeter fm = (FlowMeter) ds;
                                showFlowMeterDialog(fm);
                            } else {
                                 showDigitalOptionsDialog(ds);
                            }
                        }
                    });
                    break;
                }

                case 2: {

                    builder.setTitle(thisActivity.getString(R.string.circle_title) + "/" + thisActivity.getString(R.string.lateral_title));

                    // The cast happens at click time, so a unit that is not a PivotController
                    // throws before the dialog is built.
                    final PivotController thisPC = (PivotController) tempUnit;
                    final ArrayList<RenraRenApplication.lateralType> latTypeList = thisPC.getLateralTypeDisplayArray();

                    CharSequence[] latStringArray = new CharSequence[latTypeList.size()];
                    for (int i = 0; i < latTypeList.size(); i++) {
                        latStringArray[i] = latTypeList.get(i).toString(thisActivity, tempUnit.unitType);
                    }

                    int latIndex = 0;
                    for (int i = 0; i < latTypeList.size(); i++) {
                        // The last matching entry is used. With no match, the first lateral option
                        // is preselected.
                        if (thisPC.lateral == latTypeList.get(i)) {
                            latIndex = i;
                        }
                    }

                    // The item listener is empty because the choice is read from the list view
                    // when OK is pressed. Tapping a row only moves the check, and Cancel leaves
                    // tempUnit unchanged.
                    builder.setSingleChoiceItems(latStringArray, latIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final PivotController tempPC = (PivotController) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            // getCheckedItemPosition returns -1 when no row is checked. The
                            // preselected row keeps one checked as long as the option list is not
                            // empty.
                            int index = dialogObject.getListView().getCheckedItemPosition();

                            tempPC.lateral = latTypeList.get(index);
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }

                case 17: {
                    builder.setTitle(thisActivity.getString(R.string.relay_title) + " 2");
                    // If tempUnit is not a FieldCommander, a new FieldCommander supplies the relay
                    // 2 options and preselection. Confirming still casts tempUnit.
                    FieldCommander fc = new FieldCommander();
                    if (tempUnit.isFieldCommander()) {
                        fc = (FieldCommander) tempUnit;
                    }
                    final ArrayList<Relay> r2ArrayList = fc.getRelay2Options();
                    CharSequence[] r2StringArray = new CharSequence[r2ArrayList.size()];
                    for (int i = 0; i < r2ArrayList.size(); i++) {
                        r2StringArray[i] = r2ArrayList.get(i).controlType.toString(thisActivity);
                    }

                    int r2Index = 0;
                    for (int i = 0; i < r2ArrayList.size(); i++) {
                        // Matching is by controlType only. The last match wins, and with no match
                        // row 0 stays preselected.
                        if (fc.relay2.controlType == r2ArrayList.get(i).controlType) {
                            r2Index = i;
                        }
                    }

                    builder.setSingleChoiceItems(r2StringArray, r2Index, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final FieldCommander tempFC = (FieldCommander) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int r2Index = dialogObject.getListView().getCheckedItemPosition();
                            // This stores copy() of the chosen option rather than the list entry
                            // itself.
                            tempFC.relay2 = r2ArrayList.get(r2Index).copy();

                            // RELAY_CONTROL_OTHER additionally opens the relay name dialog. The
                            // list is refreshed in every case, right after that dialog is shown.
                            if (tempFC.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER) {
                                showRelayNameDialog();
                            }
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }
                case 3: {
                    builder.setTitle(thisActivity.getString(R.string.pressure_sensor_title));
                    // If tempUnit is not a PivotPoint, a fresh PivotPoint supplies the options and
                    // the preselection, so the dialog still opens.
                    PivotPoint thisPP = new PivotPoint();
                    if (tempUnit.isPivotPoint()) {
                        thisPP = (PivotPoint) tempUnit;
                    }
                    final ArrayList<AnalogSensor> psArrayList = thisPP.getAnalogSensorOptionsForInput(1);
                    CharSequence[] psStringArray = new CharSequence[psArrayList.size()];
                    for (int i = 0; i < psArrayList.size(); i++) {
                        psStringArray[i] = psArrayList.get(i).getDisplayString(thisActivity);
                    }

                    int psIndex = 0;
                    // The guard keeps an empty sensor array from throwing on [0]. With no sensors
                    // or no matching type, row 0 is preselected.
                    if (thisPP.analogSensors.length > 0) {
                        for (int i = 0; i < psArrayList.size(); i++) {
                            if (thisPP.analogSensors[0].type == psArrayList.get(i).type) {
                                psIndex = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(psStringArray, psIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // This casts tempUnit itself. The fallback PivotPoint above only feeds
                            // the option list and preselection, so confirming needs tempUnit to be
                            // a PivotPoint.
                            final PivotPoint tempPivotPoint = (PivotPoint) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int psIndex = dialogObject.getListView().getCheckedItemPosition();
                            AnalogSensor as = psArrayList.get(psIndex);

                            // zpsi and hunpsi are reset to the new sensor's defaults only when the
                            // type changes. Confirming the same type keeps their current values.
                            if (tempPivotPoint.analogSensors[0].type != as.type) {
                                tempPivotPoint.analogSensors[0] = as;
                                tempPivotPoint.zpsi = as.getDefaultZpsiValue();
                                tempPivotPoint.hunpsi = as.getDefaultHunpsiValue();
                            }
                            // Sensors that use triggers go on to the trigger dialog and skip the
                            // refresh here, even when the type did not change. All other sensors
                            // refresh at once.
                            if (tempPivotPoint.analogSensors[0].usesTriggers()) {
                                showTriggerValuesDialog(tempPivotPoint.analogSensors[0]);
                            } else {
                                notifyDataSetChanged();
                            }
                        }
                    });
                    break;
                }

                case 5: {
                    builder.setTitle(thisActivity.getString(R.string.display_type_title));
                    PivotPoint thisPP = new PivotPoint();
                    if (tempUnit.isPivotPoint()) {
                        thisPP = (PivotPoint) tempUnit;
                    }

                    CharSequence[] displayTypeArray = new CharSequence[]{"AgSense", "T-L"};
                    final int displayType = thisPP.displayType;
                    // Only a stored value of 1 preselects "T-L"; 0 or any other value preselects
                    // "AgSense". The chosen row index is stored back, so after confirming the
                    // display type is 0 or 1.
                    int index = thisPP.displayType == 1 ? 1 : 0;
                    builder.setSingleChoiceItems(displayTypeArray, index, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final PivotPoint tempPivotPoint = (PivotPoint) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int index = dialogObject.getListView().getCheckedItemPosition();

                            tempPivotPoint.displayType = index;
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }

                case 6: {
                    builder.setTitle(thisActivity.getString(R.string.external_device_1_title));
                    // If tempUnit is not a FieldCommander, a new FieldCommander supplies options
                    // for external device 1. The OK handler still casts tempUnit.
                    FieldCommander fc = new FieldCommander();
                    if (tempUnit.isFieldCommander()) {
                        fc = (FieldCommander) tempUnit;
                    }
                    // The options are for input 1, while preselection and confirm use
                    // digitalSensors slot 0.
                    final ArrayList<DigitalSensor> psArrayList = fc.getDigitalSensorOptionsForInput(1);
                    CharSequence[] psStringArray = new CharSequence[psArrayList.size()];
                    for (int i = 0; i < psArrayList.size(); i++) {
                        psStringArray[i] = psArrayList.get(i).getDisplayString(thisActivity);
                    }

                    int psIndex = 0;
                    if (fc.digitalSensors.length > 0) {
                        for (int i = 0; i < psArrayList.size(); i++) {
                            if (fc.digitalSensors[0].type == psArrayList.get(i).type) {
                                psIndex = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(psStringArray, psIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final FieldCommander tempFC = (FieldCommander) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int ds1Index = dialogObject.getListView().getCheckedItemPosition();
                            DigitalSensor ds1 = psArrayList.get(ds1Index);

                            // External device 1 is slot 0, and it receives the option object
                            // itself.
                            tempFC.digitalSensors[0] = ds1;
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }

                case 7: {
                    builder.setTitle(thisActivity.getString(R.string.external_device_2_title));
                    FieldCommander fc = new FieldCommander();
                    if (tempUnit.isFieldCommander()) {
                        fc = (FieldCommander) tempUnit;
                    }
                    final ArrayList<DigitalSensor> psArrayList = fc.getDigitalSensorOptionsForInput(2);
                    CharSequence[] psStringArray = new CharSequence[psArrayList.size()];
                    for (int i = 0; i < psArrayList.size(); i++) {
                        psStringArray[i] = psArrayList.get(i).getDisplayString(thisActivity);
                    }

                    int psIndex = 0;
                    if (fc.digitalSensors.length > 0) {
                        for (int i = 0; i < psArrayList.size(); i++) {
                            if (fc.digitalSensors[1].type == psArrayList.get(i).type) {
                                psIndex = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(psStringArray, psIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final FieldCommander tempFC = (FieldCommander) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int ds2Index = dialogObject.getListView().getCheckedItemPosition();
                            DigitalSensor ds2 = psArrayList.get(ds2Index);

                            // External device 2 is slot 1, and it receives the option object
                            // itself.
                            tempFC.digitalSensors[1] = ds2;
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }

                case 19:
                case 20: {
                    // The input number and the array slot differ by one. Selection 19 is digital
                    // input 1 in slot 0; selection 20 is input 2 in slot 1.
                    builder.setTitle(thisActivity.getString(R.string.digital_title) + " " + (_selectionIndex - 18));
                    final CommanderVP cvp = (CommanderVP) tempUnit;
                    final ArrayList<DigitalSensor> psArrayList = cvp.getDigitalSensorOptionsForInput(_selectionIndex - 18);
                    CharSequence[] psStringArray = new CharSequence[psArrayList.size()];
                    for (int i = 0; i < psArrayList.size(); i++) {
                        psStringArray[i] = psArrayList.get(i).getDisplayString(thisActivity);
                    }

                    int ds1Index = 0;
                    if (cvp.digitalSensors.length > 0) {
                        for (int i = 0; i < psArrayList.size(); i++) {
                            if (cvp.digitalSensors[_selectionIndex - 19].type == psArrayList.get(i).type) {
                                ds1Index = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(psStringArray, ds1Index, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final CommanderVP tempCVP = (CommanderVP) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int ds1Index = dialogObject.getListView().getCheckedItemPosition();
                            DigitalSensor ds1 = psArrayList.get(ds1Index);

                            // Only DIGITAL_NONE is written into the slot and refreshed here. Flow
                            // meter and other choices go on to follow-up dialogs without this
                            // handler writing the slot.
                            if (ds1.type == RenraRenApplication.digitalSensorType.DIGITAL_NONE) {
                                tempCVP.digitalSensors[_selectionIndex - 19] = ds1;
                                notifyDataSetChanged();
                            } else if (ds1.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                // This cast needs every DIGITAL_FLOW_METER entry in the option
                                // list to be a FlowMeter instance.
                                FlowMeter fm = (FlowMeter) ds1;
                                showFlowMeterDialog(fm);
                            } else {
                                showDigitalOptionsDialog(ds1);
                            }
                        }
                    });
                    break;
                }

                case 18: {
                    // 18 - 17 gives analog input 1 in the title. Both preselection and confirm use
                    // analogSensors slot 0.
                    builder.setTitle(thisActivity.getString(R.string.analog_title) + " " + (_selectionIndex - 17));
                    final CommanderVP cvp =  (CommanderVP) tempUnit;
                    final ArrayList<AnalogSensor> psArrayList = cvp.getAnalogSensorOptionsForInput(_selectionIndex - 7);
                    CharSequence[] psStringArray = new CharSequence[psArrayList.size()];
                    for (int i = 0; i < psArrayList.size(); i++) {
                        psStringArray[i] = psArrayList.get(i).getDisplayString(thisActivity);
                    }

                    int as1Index = 0;
                    if (cvp.analogSensors.length > 0) {
                        for (int i = 0; i < psArrayList.size(); i++) {
                            if (cvp.analogSensors[_selectionIndex - 18].type == psArrayList.get(i).type) {
                                as1Index = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(psStringArray, as1Index, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final CommanderVP tempCVP = (CommanderVP) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int as1Index = dialogObject.getListView().getCheckedItemPosition();
                            AnalogSensor as1 = psArrayList.get(as1Index);

                            // Slot 0 is replaced only on a type change, so an existing sensor of
                            // the same type keeps its settings. Sensors with triggers then open
                            // the trigger dialog instead of refreshing here.
                            if (tempCVP.analogSensors[0].type != as1.type) {
                                tempCVP.analogSensors[0] = as1;
                            }
                            if (tempCVP.analogSensors[0].usesTriggers()) {
                                showTriggerValuesDialog(tempCVP.analogSensors[0]);
                            } else {
                                notifyDataSetChanged();
                            }
                        }
                    });
                    break;
                }

                case 21: {
                    builder.setTitle(thisActivity.getString(R.string.auto_stop_rev_title));
                    final CommanderVP cvp = (CommanderVP) tempUnit;
                    final ArrayList<RenraRenApplication.autoStopRevOption> asrArrayList = cvp.getAutoStopRevOptions();
                    CharSequence[] asrStringArray = new CharSequence[asrArrayList.size()];
                    for (int i = 0; i < asrArrayList.size(); i++) {
                        asrStringArray[i] = asrArrayList.get(i).toString(thisActivity);
                    }

                    int asrIndex = 0;
                    // The stored option is compared with == against each entry. Row 0 is
                    // preselected if none matches.
                    for (int i = 0; i < asrArrayList.size(); i++) {
                        if (cvp.autoRevStop == asrArrayList.get(i)) {
                            asrIndex = i;
                        }
                    }

                    builder.setSingleChoiceItems(asrStringArray, asrIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final CommanderVP tempCVP = (CommanderVP) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int asrIndex = dialogObject.getListView().getCheckedItemPosition();
                            RenraRenApplication.autoStopRevOption selectedASR = asrArrayList.get(asrIndex);

                            tempCVP.autoRevStop = selectedASR;
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }

                case 22: {
                    builder.setTitle(thisActivity.getString(R.string.auto_restart_setting_title));
                    final CommanderVP cvp = (CommanderVP) tempUnit;
                    final ArrayList<RenraRenApplication.autoRestartSetting> asrArrayList = cvp.getAutoRestartSettingOptions();
                    CharSequence[] asrStringArray = new CharSequence[asrArrayList.size()];
                    for (int i = 0; i < asrArrayList.size(); i++) {
                        asrStringArray[i] = asrArrayList.get(i).toString(thisActivity);
                    }

                    int asrIndex = 0;
                    // The stored setting is compared with == against each entry. Row 0 is
                    // preselected if none matches.
                    for (int i = 0; i < asrArrayList.size(); i++) {
                        if (cvp.autoRestart == asrArrayList.get(i)) {
                            asrIndex = i;
                        }
                    }

                    builder.setSingleChoiceItems(asrStringArray, asrIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final CommanderVP tempCVP = (CommanderVP) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int asrIndex = dialogObject.getListView().getCheckedItemPosition();
                            RenraRenApplication.autoRestartSetting selectedASR = asrArrayList.get(asrIndex);

                            tempCVP.autoRestart = selectedASR;
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }
                case 23:
                case 24: {
                    builder.setTitle(thisActivity.getString(R.string.aux_1_relay_abbreviation));
                    if (_selectionIndex == 24) {
                        builder.setTitle(thisActivity.getString(R.string.aux_2_relay_abbreviation));
                    }
                    // The relay is taken from tempUnit itself, so the OK handler changes
                    // controlType on that relay object in place. Selection 23 uses relay1 with the
                    // aux 1 title; selection 24 uses relay2 with the aux 2 title.
                    Relay aux_relay = tempUnit.relay1;
                    if (_selectionIndex == 24) {
                        aux_relay = tempUnit.relay2;
                    }

                    // This throws ClassCastException before any dialog is built if tempUnit is not
                    // a CommanderVP.
                    final CommanderVP aux_cvp = (CommanderVP) tempUnit;
                    final ArrayList<RenraRenApplication.relayControlType> auxRTY = aux_cvp.getAuxRelayControlTypeOptions();
                    CharSequence[] auxStringArray = new CharSequence[auxRTY.size()];
                    for (int i = 0; i < auxRTY.size(); i++) {
                        auxStringArray[i] = auxRTY.get(i).toString(thisActivity);
                    }

                    int auxIndex = 0;
                    for (int i = 0; i < auxRTY.size(); i++) {
                        if (aux_relay.controlType == auxRTY.get(i)) {
                            auxIndex = i;
                        }
                    }

                    builder.setSingleChoiceItems(auxStringArray, auxIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // A final reference is needed so the inner listener can capture whichever
                    // relay was picked above.
                    final Relay theRelay = aux_relay;
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int auxIndex = dialogObject.getListView().getCheckedItemPosition();
                            RenraRenApplication.relayControlType selectedRTY = auxRTY.get(auxIndex);

                            theRelay.controlType = selectedRTY;
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }

                case 25:
                case 26:
                case 27: {
                    final PrecisionLink cpli = (PrecisionLink) tempUnit;
                    Relay r = null;
                    int rNumber = 3;
                    // Selections 25, 26 and 27 edit relays 3, 4 and 5. rNumber starts at 3 so the
                    // title is already right for 25.
                    if (_selectionIndex == 25) {
                        r = cpli.relay3;
                    } else if (_selectionIndex == 26) {
                        r = cpli.relay4;
                        rNumber = 4;
                    } else {
                        r = cpli.relay5;
                        rNumber = 5;
                    }
                    builder.setTitle(thisActivity.getString(R.string.relay_title) + " " + rNumber);

                    final ArrayList<Integer> tdoList = cpli.getExtraRelayDelayTimerOptions();
                    CharSequence[] tdoStringArray = new CharSequence[tdoList.size()];

                    int tdoIndex = 0;
                    for (int i = 0; i < tdoList.size(); i++) {
                        tdoStringArray[i] = tdoList.get(i).toString() + " " + thisActivity.getString(R.string.minutes_title);
                        if (tdoList.get(i) == r.delayTimer) {
                            tdoIndex = i;
                        }
                    }

                    builder.setSingleChoiceItems(tdoStringArray, tdoIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // A final reference is needed so the inner listener can capture the relay
                    // chosen by selection number.
                    final Relay theRelay = r;
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int selectedIndex = dialogObject.getListView().getCheckedItemPosition();
                            int selectedDelay = selectedIndex;
                            theRelay.delayTimer = selectedDelay;
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }

                case 28:
                case 29: {
                    final PrecisionLink cpli = (PrecisionLink) tempUnit;
                    Relay r = null;
                    int rNumber = 3;
                    // Selection 28 edits relay 3 and selection 29 edits relay 4.
                    if (_selectionIndex == 28) {
                        r = cpli.relay3;
                    } else {
                        r = cpli.relay4;
                        rNumber = 4;
                    }
                    builder.setTitle(thisActivity.getString(R.string.relay_title) + " " + rNumber);

                    final ArrayList<String> rtoList = cpli.getExtraRelayTypeOptions();
                    CharSequence[] rtoStringArray = new CharSequence[rtoList.size()];

                    // Row mapping: 0 means neither flag is set, 1 means momentary, 2 means
                    // disabled. If both flags are set, row 2 wins because the last match is kept.
                    int rtoIndex = 0;
                    for (int i = 0; i < rtoList.size(); i++) {
                        rtoStringArray[i] = rtoList.get(i);
                        if ((i == 0 && r.disabledFlag == false && r.momentaryFlag == false) || (i == 1 && r.momentaryFlag == true) || (i == 2 && r.disabledFlag == true)) {
                            rtoIndex = i;
                        }
                    }

                    builder.setSingleChoiceItems(rtoStringArray, rtoIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    final Relay theRelay = r;
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int selectedIndex = dialogObject.getListView().getCheckedItemPosition();
                            // Both flags are written each time, so the relay ends in exactly one
                            // of the three states. An index outside 0..2 leaves the flags as they
                            // were but still refreshes.
                            if (selectedIndex == 0) {
                                theRelay.disabledFlag = false;
                                theRelay.momentaryFlag = false;
                            } else if (selectedIndex == 1) {
                                theRelay.disabledFlag = false;
                                theRelay.momentaryFlag = true;
                            } else if (selectedIndex == 2) {
                                theRelay.disabledFlag = true;
                                theRelay.momentaryFlag = false;
                            }
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }

                default:
                    break;
            }

            Log.d("Selection Number", _selectionIndex + "");

            // Selections that start PivotTypesActivity show no dialog.
            switch (_selectionIndex) {
                // These numbers must match the cases above that start PivotTypesActivity. A number
                // added there but not here would also get the built dialog shown.
                case 1:
                case 4:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16: {
                    break;
                }

                // Every selection not listed above lands here, including numbers no case in the
                // first switch handles. Those get a dialog with no title or items and only a
                // Cancel button.
                default:
                    builder.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel writes nothing to tempUnit; the dialog closes on any button
                            // press.
                            return;
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
            }
        }
    }
}
