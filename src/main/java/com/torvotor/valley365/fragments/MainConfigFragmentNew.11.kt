package com.torvotor.valley365.fragments

import android.content.Intent
import androidx.fragment.app.Fragment
import com.torvotor.valley365.adapters.MainConfigAdapterNew
import com.torvotor.valley365.adapters.MainFieldInformationAdapter
import com.torvotor.valley365.listners.OnClickListner
import java.text.NumberFormat
import java.text.ParseException
import net.renraren.wagnetmobile.dataobjects.AnalogSensor
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.DigitalSensor
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.FlowMeter
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.PivotPoint
import net.renraren.wagnetmobile.dataobjects.PrecisionLink
import net.renraren.wagnetmobile.dataobjects.Relay
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class MainConfigFragmentNew : Fragment(), MainConfigAdapterNew.ChildSelectionListener, MainFieldInformationAdapter.ChildSelectionListener, MainFieldInformationAdapter.OnGroupListener, OnClickListner {

    lateinit var thisUnit : Unit

    lateinit var tempUnit : Unit

    // Applies the values returned from a selection screen to the temporary unit,
    // then refreshes the configuration adapter.
    fun updateUIWithSelection(requestCode:Int, data : Intent){
        val extras = data.extras

        when (requestCode) {
            1 -> {
                // Extras must be present, or the !! throws. A missing filter falls back to
                // VALLEY_PIVOT. The cast assumes tempUnit is a PivotController.
                val pivotType = extras!!.getSerializable("selectedFilter") as RenraRenApplication.pivotTypeNumber?
                (this.tempUnit as PivotController).pivotType = pivotType ?: RenraRenApplication.pivotTypeNumber.VALLEY_PIVOT
            }
            3 -> {
                val relay2: Relay = this.tempUnit.relay2
                val relay2Filter = extras!!.getSerializable("selectedFilter") as RenraRenApplication.relayControlType?
                relay2.controlType = relay2Filter ?: RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER
                this.tempUnit.relay2.alias = extras.getString("relayName")
            }
            18, 19, 20 -> {
                // A missing filter falls back to DIGITAL_NONE, so the loop then looks for the
                // "none" option.
                var selectedDigitalFilter = extras!!.getSerializable("selectedFilter") as RenraRenApplication.digitalSensorType?
                if (selectedDigitalFilter == null) selectedDigitalFilter =
                    RenraRenApplication.digitalSensorType.DIGITAL_NONE
                var selectedFlowMeterFilter = extras.getSerializable("selectedflowmeterFilter") as RenraRenApplication.flowMeterType?
                if (selectedFlowMeterFilter == null) selectedFlowMeterFilter =
                    RenraRenApplication.flowMeterType.FLOW_NETAFIM
                val isCountSleepChecked = extras.getBoolean("countsleep")
                val aliasName = extras.getString("sensorName")

                if (tempUnit.isPrecisionLink) {

                    // Request codes 18, 19 and 20 map to digital inputs 1, 2 and 3, so request 19
                    // asks for the options of input 2.
                    val digitalSensors = (tempUnit as PrecisionLink).getDigitalSensorOptionsForInput(requestCode - 17)
                    for (ii in digitalSensors.indices) {
                        if (digitalSensors[ii].type == selectedDigitalFilter) {
                            val ds: DigitalSensor = digitalSensors[ii]
                            ds.alias = aliasName
                            // A fresh one-element array holds only the count-sleep flag, so any
                            // earlier optional values are dropped.
                            ds.optionalValues = arrayOfNulls(1)
                            ds.optionalValues[0] = isCountSleepChecked

                            // The flow meter type is applied only when the chosen sensor is a flow
                            // meter. Otherwise that selection, including its FLOW_NETAFIM default,
                            // is ignored.
                            if (ds.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) (ds as FlowMeter).setFlowMeterType(selectedFlowMeterFilter)

                            (tempUnit).digitalSensors[ds.inputNum - 1] = ds
                            break
                        }
                    }
                }else if (tempUnit.isCommanderVP || tempUnit.isIconLink) {
                    val digitalSensors = (tempUnit as CommanderVP).getDigitalSensorOptionsForInput(requestCode - 17)
                    for (ii in digitalSensors.indices) {
                        if (digitalSensors[ii].type == selectedDigitalFilter) {
                            val ds: DigitalSensor = digitalSensors[ii]
                            ds.alias = aliasName

                            ds.optionalValues = arrayOfNulls(1)
                            ds.optionalValues[0] = isCountSleepChecked

                            if (ds.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) (ds as FlowMeter).setFlowMeterType(selectedFlowMeterFilter)

                            (tempUnit).digitalSensors[ds.inputNum - 1] = ds
                            break
                        }
                    }

                }else if (tempUnit.isFieldCommander) {
                    val digitalSensors = (tempUnit as FieldCommander).getDigitalSensorOptionsForInput(requestCode - 17)
                    for (ii in digitalSensors.indices) {
                        if (digitalSensors[ii].type == selectedDigitalFilter) {
                            val ds: DigitalSensor = digitalSensors[ii]
                            ds.alias = aliasName
                            ds.optionalValues = arrayOfNulls(1)
                            ds.optionalValues[0] = isCountSleepChecked

                            if (ds.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) (ds as FlowMeter).setFlowMeterType(selectedFlowMeterFilter)

                            (tempUnit).digitalSensors[ds.inputNum - 1] = ds
                            break
                        }
                    }
                }
            }
            9 -> {
                var selectedAnalogFilter = extras!!.getSerializable("selectedFilter") as RenraRenApplication.analogSensorType?
                if (selectedAnalogFilter == null) selectedAnalogFilter = RenraRenApplication.analogSensorType.ANALOG_NONE

                // getDouble returns 0.0 for an absent key, so a missing trigger value becomes
                // zero.
                val plValue = extras.getDouble("plvalue")
                val phValue = extras.getDouble("phvalue")

                if (tempUnit.isPivotPoint) {
                    // Analog options are always taken for input 1 and placed in slot 0.
                    val analogSensors = (tempUnit as PivotPoint).getAnalogSensorOptionsForInput(1)
                    for (ii in analogSensors.indices) {
                        if (analogSensors[ii].type == selectedAnalogFilter) {
                            val `as`: AnalogSensor = analogSensors[ii]
                            (tempUnit as PivotPoint).analogSensors[0] = `as`

                            (tempUnit as PivotPoint).analogSensors[0].setTriggerValue(plValue,true)
                            (tempUnit as PivotPoint).analogSensors[0].setTriggerValue(phValue,false)

                            // The sensor is written again at its own one-based inputNum, which
                            // only matches slot 0 when inputNum is 1.
                            this.tempUnit.analogSensors[(tempUnit as PivotPoint).analogSensors[0].inputNum-1] = (tempUnit as PivotPoint).analogSensors[0]
                            break
                        }
                    }
                } else if (tempUnit.isFieldCommander) {

                    val analogSensors = (tempUnit as FieldCommander).getAnalogSensorOptionsForInput(1)
                    for (ii in analogSensors.indices) {
                        if (analogSensors[ii].type == selectedAnalogFilter) {
                            val `as`: AnalogSensor = analogSensors[ii]
                            (tempUnit as FieldCommander).analogSensors[0] = `as`

                            (tempUnit as FieldCommander).analogSensors[0].setTriggerValue(plValue,true)
                            (tempUnit as FieldCommander).analogSensors[0].setTriggerValue(phValue,false)

                            this.tempUnit.analogSensors[(tempUnit as FieldCommander).analogSensors[0].inputNum-1] = (tempUnit as FieldCommander).analogSensors[0]
                            break
                        }
                    }
                }
            }
            5, 6 -> {
                if (tempUnit.isPrecisionLink) {
                    val precisionLink = (tempUnit as PrecisionLink)
                    // Request 5 edits relay3 and request 6 edits relay4. The relay object is
                    // changed in place.
                    val relay = if (requestCode == 5) precisionLink.relay3 else precisionLink.relay4

                    relay.alias = extras!!.getString("relayName")

                    var selectedDOFilter = extras.getSerializable("selectedFilter") as RenraRenApplication.relay3Relay4FilterOptions?
                    if (selectedDOFilter == null)
                        // A missing filter disables the relay.
                        selectedDOFilter = RenraRenApplication.relay3Relay4FilterOptions.DISABLED

                    if (selectedDOFilter == RenraRenApplication.relay3Relay4FilterOptions.DISABLED) {
                        relay.disabledFlag = true
                        relay.momentaryFlag = false
                    } else if (selectedDOFilter == RenraRenApplication.relay3Relay4FilterOptions.NORMAL) {
                        relay.disabledFlag = false
                        relay.momentaryFlag = false
                    } else if (selectedDOFilter == RenraRenApplication.relay3Relay4FilterOptions.NORMAL) {
                        relay.disabledFlag = false
                        relay.momentaryFlag = true
                    }

                    // getBoolean and getInt return false and 0 for absent keys, so missing values
                    // clear these settings.
                    relay.continuousRadioCommFlag = extras.getBoolean("contradioCommunication")
                    relay.onOffOppFlag = extras.getBoolean("onoffCheckedValue")
                    relay.delayTimer = extras.getInt("delayTime")
                }
            }
            7, 8 -> {
                // Request 7 edits relay1 and request 8 edits relay2. The cast assumes a
                // CommanderVP.
                val relay1 = if (requestCode == 7) (this.tempUnit as CommanderVP).relay1 else (this.tempUnit as CommanderVP).relay2
                relay1.alias =  extras!!.getString("relayName")
                val relay1Filter = extras.getSerializable("selectedFilter") as RenraRenApplication.relayControlType?
                relay1.controlType = relay1Filter ?: RenraRenApplication.relayControlType.RELAY_CONTROL_NONE

                // The rate stays 0.0 whenever the text cannot be parsed.
                var rate1 = 0.0
                try {
                    // NumberFormat.getInstance follows the default locale. "1,5" reads as 1.5
                    // where the comma is the decimal mark, but as 15 in an English locale. Parsing
                    // stops at the first character it cannot use, so "2.5x" gives 2.5. Text that
                    // does not start with a number leaves the rate at 0.0.
                    rate1 = NumberFormat.getInstance().parse(extras.getString("resrate")).toDouble()
                } catch (ignored: ParseException) {

                }

                this.tempUnit.setRelayRateValue(relay1, rate1)
            }
            2 -> {
                if (tempUnit.isFieldCommander) {
                    val adf = extras!!.getSerializable("selectedFilter") as RenraRenApplication.adjustableDutyCycleType?
                    (this.tempUnit as FieldCommander).dutyCyclePeriod = adf ?: RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN
                }else if (tempUnit.isCommanderVP || tempUnit.isIconLink) {
                    val adf = extras!!.getSerializable("selectedFilter") as RenraRenApplication.adjustableDutyCycleType?
                    (this.tempUnit as CommanderVP).dutyCyclePeriod = adf ?: RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN
                }
            }
            101 -> {
                if (tempUnit.isIconLink) {
                    val thisIconLink = this.thisUnit as PivotController
                    val tempIconLink = this.tempUnit as PivotController
                    if (tempIconLink.lateral == RenraRenApplication.lateralType.CIRCLE) {
                        // Selections are written to tempUnit. thisUnit is only read, to tell
                        // whether the full run time differs from it.
                        val frtValueChanged = (thisIconLink.fullRunTime!=tempIconLink.fullRunTime)


                        // A changed full run time marks FRT for panel sync and recalculates flow
                        // rate or minimum depth. Restoring the value unmarks FRT and falls back to
                        // the defaults.
                        if (frtValueChanged) {
                            this.addPanelSyncSelection(RenraRenApplication.SelectedPanelSync.FRT)
                            calculateFlowRateOrMinDepth()
                        } else {
                            this.removePanelSyncSelection(RenraRenApplication.SelectedPanelSync.FRT)
                            defaultFlowRateOrMinDepth()
                        }
                    }
                }
            }
        }

        // The adapter is refreshed after every request code, including ones matched by no branch.
        updateConfigAdapter()
    }
}
