package com.torvotor.valley365.fragments

import android.content.Context
import androidx.fragment.app.Fragment
import com.torvotor.valley365.adapters.MainConfigAdapterNew
import com.torvotor.valley365.adapters.MainFieldInformationAdapter
import com.torvotor.valley365.listners.OnClickListner
import java.text.DecimalFormat
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.CropLink
import net.renraren.wagnetmobile.dataobjects.DigitalSensor
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.FlowMeter
import net.renraren.wagnetmobile.dataobjects.IconLink
import net.renraren.wagnetmobile.dataobjects.PivotPoint
import net.renraren.wagnetmobile.dataobjects.PrecisionLink
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class MainConfigFragmentNew : Fragment(), MainConfigAdapterNew.ChildSelectionListener, MainFieldInformationAdapter.ChildSelectionListener, MainFieldInformationAdapter.OnGroupListener, OnClickListner {

    /**
     * This is the index the next section header will take in listDataHeader. It is advanced only
     * when a section is actually added.
     */
    var setsectionPosition = 0
    /**
     * This must be assigned before any setup method runs. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tempUnit: Unit

    // setting information start
    var listDataHeader: ArrayList<String> = ArrayList()
    /**
     * Each child row is a list of strings in order: title, value, field type. The field type tells
     * the adapter whether the row is read-only text or an editable field.
     */
    var listDataChild: HashMap<String, ArrayList<ArrayList<String>>> = HashMap()
    // setting information end

    //setupPivotControllerSensorsRelaysSection
    private fun setupPivotControllerSensorsRelaysSection() {
        var sensorList: ArrayList<ArrayList<String>> = ArrayList()
        // Gives three decimals and grouping, e.g. 1234.5 becomes "1,234.500" and 0.5 becomes
        // "0.500". The separators follow the default locale.
        val df = DecimalFormat("#,##0.000")

        if (tempUnit.isPivotPoint()) {
            var tempPivotPoint = tempUnit as PivotPoint
            // The pressure sensor is taken to be analog input 1. A unit with no analog sensors
            // throws IndexOutOfBoundsException here.
            var pivotPressureSensor = tempUnit.analogSensors[0]
            var itemFourElement: ArrayList<String> = ArrayList()
            itemFourElement.add(getString(R.string.pressure_sensor_title))
            // "activity as Context" throws if the fragment is not attached, so this setup must run
            // while an activity is present.
            itemFourElement.add(pivotPressureSensor.getDisplayString(activity as Context))
            itemFourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            sensorList.add(itemFourElement)
            //Voltage at 0 PSI fields here
            //Zero PSI
            var zeroPSIElement: ArrayList<String> = ArrayList()
            zeroPSIElement.add(getString(R.string.voltage_at_0_title))
            // The zero-PSI voltage is shown as the formatted number plus the volt unit label, e.g.
            // "0.500 V"-style text. It is the only editable row in this section.
            zeroPSIElement.add(df.format(tempPivotPoint.zpsi).toString() + " " + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(activity as Context))
            zeroPSIElement.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
            sensorList.add(zeroPSIElement)
        }

        // These are separate checks, so a unit satisfying both would get both row sets.
        if (tempUnit.isFieldCommander()) {

            var tempFieldCommander = tempUnit as FieldCommander
            var fieldCommanderPressureSensor = tempUnit.analogSensors[0]
            var itemFourElement: ArrayList<String> = ArrayList()
            itemFourElement.add(getString(R.string.pressure_sensor_title))
            itemFourElement.add(fieldCommanderPressureSensor.getDisplayString(activity as Context))
            itemFourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            sensorList.add(itemFourElement)
            //Zero PSI
            var zeroPSIElement: ArrayList<String> = ArrayList()
            zeroPSIElement.add(getString(R.string.voltage_at_0_title))
            zeroPSIElement.add(df.format(tempFieldCommander.zpsi).toString() + " " + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(activity as Context))
            zeroPSIElement.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
            sensorList.add(zeroPSIElement)
        }

        // Analog rows are numbered from 1, e.g. the third sensor is titled "Analog 3". A unit with
        // no analog sensors gets no rows, since 0..-1 is empty.
        if (tempUnit.isPrecisionLink() || tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
            //Analog sensors
            var itemOne = tempUnit

            val analogSensorCount = itemOne.analogSensors.count()

            for (i in 0..analogSensorCount - 1) {
                var itemFourElement: ArrayList<String> = ArrayList<String>()
                itemFourElement.add("${requireActivity().getString(R.string.analog_title)} ${i + 1}")
                itemFourElement.add(itemOne.analogSensors[i].getDisplayString(activity as Context))
                itemFourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))

                sensorList.add(itemFourElement)
            }
        }

        // This is an else-if chain: only the first matching unit type contributes digital rows,
        // even if a unit satisfies several checks.
        if (tempUnit.isFieldCommander()) {
            //Digital sensors
            var itemOne = tempUnit as FieldCommander

            var digitalSensorCount = itemOne.digitalSensors.count()

            for (i in 0..digitalSensorCount - 1) {
                var itemFourElement: ArrayList<String> = ArrayList<String>()
                itemFourElement.add("${getString(R.string.digital_title)} ${i + 1}")

                // Only inputs 1 and 2 get a value string. Rows for a third or later digital input
                // hold just the title and the field type, so they are two strings long instead of
                // three.
                if (i == 0) {
                    var digitalSensorOriginalOrder: ArrayList<DigitalSensor>
                    // The options for input 1 are used only to confirm the sensor's type and
                    // supply its display string.
                    digitalSensorOriginalOrder = itemOne.getDigitalSensorOptionsForInput(1)
                    var digitalSensors = itemOne.digitalSensors
                    if (digitalSensors.isNotEmpty()) {
                        // A value is appended once for each option whose type matches the sensor's
                        // type. If no option matches, the row gets no value. If two options share
                        // the type, the row gets two values.
                        for (j in 0..digitalSensorOriginalOrder.count() - 1) {
                            if (itemOne.digitalSensors[0].type == digitalSensorOriginalOrder[j].type) {
                                // On an FCV, a hydraulic digital input is labelled as a pressure
                                // switch running-switch closure instead of using the option's own
                                // display string.
                                if (itemOne.isFCV() && (digitalSensorOriginalOrder[j].type == RenraRenApplication.digitalSensorType.DIGITAL_TL_HYDRAULIC)) {
                                    itemFourElement.add(resources.getString(R.string.kPressureSwitchRunningSwitchClosure))
                                } else {
                                    itemFourElement.add(digitalSensorOriginalOrder[j].getDisplayString(activity as Context))
                                }
                            }
                        }
                    }
                } else if (i == 1) {
                    var digitalSensorOriginalOrder: ArrayList<DigitalSensor>
                    digitalSensorOriginalOrder = itemOne.getDigitalSensorOptionsForInput(2)
                    var digitalSensors = itemOne.digitalSensors
                    // This check is always true here, because i == 1 is reached only when there
                    // are at least two digital sensors. That same count makes digitalSensors[1] a
                    // valid index.
                    if (digitalSensors.isNotEmpty()) {
                        for (k in 0..digitalSensorOriginalOrder.count() - 1) {
                            if (itemOne.digitalSensors[1].type == digitalSensorOriginalOrder[k].type) {
                                val sensorDis = digitalSensorOriginalOrder[k]
                                // Flow meters use their own display string. The cast requires that
                                // an option with this type is a FlowMeter instance.
                                if (sensorDis.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                    itemFourElement.add((sensorDis as FlowMeter).getFlowMeterDisplayString())
                                } else {
                                    itemFourElement.add(sensorDis.getDisplayString(activity as Context))
                                }
                            }
                        }
                    }
                }
                itemFourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
                sensorList.add(itemFourElement)
            }
        }else if (tempUnit.isPrecisionLink()) {
            //Digital sensors
            var itemOne = tempUnit as PrecisionLink

            var digitalSensorCount = itemOne.digitalSensors.count()

            for (i in 0..digitalSensorCount - 1) {
                var itemFourElement: ArrayList<String> = ArrayList<String>()
                itemFourElement.add("${getString(R.string.digital_title)} ${i + 1}")

                if (i == 0) {
                    var digitalSensorOriginalOrder: ArrayList<DigitalSensor>
                    digitalSensorOriginalOrder = itemOne.getDigitalSensorOptionsForInput(1)
                    var digitalSensors = itemOne.digitalSensors
                    if (digitalSensors.isNotEmpty()) {
                        for (j in 0..digitalSensorOriginalOrder.count() - 1) {
                            if (itemOne.digitalSensors[0].type == digitalSensorOriginalOrder[j].type) {
                                // Unlike the other unit types, PrecisionLink shows the unit's own
                                // sensor rather than the matching option entry. The option list
                                // only decides whether a value is shown at all.
                                itemFourElement.add(itemOne.digitalSensors[0].getDisplayString(activity as Context))
                            }
                        }
                    }
                } else if (i == 1) {
                    var digitalSensorOriginalOrder: ArrayList<DigitalSensor>
                    digitalSensorOriginalOrder = itemOne.getDigitalSensorOptionsForInput(2)
                    var digitalSensors = itemOne.digitalSensors
                    if (digitalSensors.isNotEmpty()) {
                        for (k in 0..digitalSensorOriginalOrder.count() - 1) {
                            if (itemOne.digitalSensors[1].type == digitalSensorOriginalOrder[k].type) {
                                // This is also the unit's own sensor, not the option, so the
                                // FlowMeter cast below depends on the unit storing a FlowMeter for
                                // this type.
                                val sensorDis = itemOne.digitalSensors[1]
                                if (sensorDis.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                    itemFourElement.add((sensorDis as FlowMeter).getFlowMeterDisplayString())
                                } else {
                                    itemFourElement.add(sensorDis.getDisplayString(activity as Context))
                                }
                            }
                        }
                    }
                }
                itemFourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
                sensorList.add(itemFourElement)
            }
        }else if (tempUnit.isCommanderVP()) {
            var itemOne = tempUnit as CommanderVP

            var digitalSensorCount = itemOne.digitalSensors.count()

            for (i in 0..digitalSensorCount - 1) {
                var itemFourElement: ArrayList<String> = ArrayList<String>()
                itemFourElement.add("${getString(R.string.digital_title)} ${i + 1}")

                if (i == 0) {
                    var digitalSensorOriginalOrder: ArrayList<DigitalSensor>
                    digitalSensorOriginalOrder = itemOne.getDigitalSensorOptionsForInput(1)
                    var digitalSensors = itemOne.digitalSensors
                    if (digitalSensors.isNotEmpty()) {
                        for (j in 0..digitalSensorOriginalOrder.count() - 1) {
                            if (itemOne.digitalSensors[0].type == digitalSensorOriginalOrder[j].type) {
                                itemFourElement.add(digitalSensorOriginalOrder[j].getDisplayString(activity as Context))
                            }
                        }
                    }
                } else if (i == 1) {
                    var digitalSensorOriginalOrder: ArrayList<DigitalSensor>
                    digitalSensorOriginalOrder = itemOne.getDigitalSensorOptionsForInput(2)
                    var digitalSensors = itemOne.digitalSensors
                    if (digitalSensors.isNotEmpty()) {
                        for (k in 0..digitalSensorOriginalOrder.count() - 1) {
                            if (itemOne.digitalSensors[1].type == digitalSensorOriginalOrder[k].type) {
                                val sensorDis = digitalSensorOriginalOrder[k]
                                if (sensorDis.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                    itemFourElement.add((sensorDis as FlowMeter).getFlowMeterDisplayString())
                                } else {
                                    itemFourElement.add(sensorDis.getDisplayString(activity as Context))
                                }
                            }
                        }
                    }
                }
                itemFourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
                sensorList.add(itemFourElement)
            }
        }else if (tempUnit.isIconLink()) {
            //Digital sensors
            var itemOne = tempUnit as IconLink

            var digitalSensorCount = itemOne.digitalSensors.count()

            for (i in 0..digitalSensorCount - 1) {
                var itemFourElement: ArrayList<String> = ArrayList<String>()
                itemFourElement.add("${getString(R.string.digital_title)} ${i + 1}")

                if (i == 0) {
                    var digitalSensorOriginalOrder: ArrayList<DigitalSensor>
                    digitalSensorOriginalOrder = itemOne.getDigitalSensorOptionsForInput(1)
                    var digitalSensors = itemOne.digitalSensors
                    if (digitalSensors.isNotEmpty()) {
                        for (j in 0..digitalSensorOriginalOrder.count() - 1) {
                            if (itemOne.digitalSensors[0].type == digitalSensorOriginalOrder[j].type) {
                                itemFourElement.add(digitalSensorOriginalOrder[j].getDisplayString(activity as Context))
                            }
                        }
                    }
                } else if (i == 1) {
                    var digitalSensorOriginalOrder: ArrayList<DigitalSensor>
                    digitalSensorOriginalOrder = itemOne.getDigitalSensorOptionsForInput(2)
                    var digitalSensors = itemOne.digitalSensors
                    if (digitalSensors.isNotEmpty()) {
                        for (k in 0..digitalSensorOriginalOrder.count() - 1) {
                            if (itemOne.digitalSensors[1].type == digitalSensorOriginalOrder[k].type) {
                                val sensorDis = digitalSensorOriginalOrder[k]
                                if (sensorDis.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                    itemFourElement.add((sensorDis as FlowMeter).getFlowMeterDisplayString())
                                } else {
                                    itemFourElement.add(sensorDis.getDisplayString(activity as Context))
                                }
                            }
                        }
                    }
                }
                itemFourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
                sensorList.add(itemFourElement)
            }
        }

        // PrecisionLink lists relays 3 and 4 and relay 5, which is shown as the monitor relay. A
        // disabled relay shows the DISABLED label instead of its alias.
        if (tempUnit.isPrecisionLink()) {
            //relays
            var itemOne = tempUnit as PrecisionLink

            var itemThreeElement : ArrayList<String> = ArrayList<String>()
            itemThreeElement.add(getString(R.string.relay_title) + " 3")
            if (itemOne.relay3.disabledFlag) {
                itemThreeElement.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity as Context))
            } else {
                itemThreeElement.add(itemOne.relay3.alias)
            }
            itemThreeElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            sensorList.add(itemThreeElement)

            var itemfourElement : ArrayList<String> = ArrayList<String>()
            itemfourElement.add(getString(R.string.relay_title) + " 4")
            if (itemOne.relay4.disabledFlag) {
                itemfourElement.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity as Context))
            } else {
                itemfourElement.add(itemOne.relay4.alias)
            }
            itemfourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            sensorList.add(itemfourElement)

            var itemFiveElement : ArrayList<String> = ArrayList<String>()
            itemFiveElement.add(getString(R.string.monitor_relay_title))
            if (itemOne.relay5.disabledFlag) {
                itemFiveElement.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity as Context))
            } else {
                itemFiveElement.add(itemOne.relay5.alias)
            }
            itemFiveElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            sensorList.add(itemFiveElement)
        }

        // Every CropLink lists relays 1 and 2. Relays 3, 4 and the monitor relay are added only
        // for Pro units.
        if (tempUnit.isCropLink()) {
            val itemOne = tempUnit as CropLink

            val itemOneElement : ArrayList<String> = ArrayList<String>()
            itemOneElement.add(getString(R.string.relay_title) + " 1")
            if (itemOne.relay1.disabledFlag) {
                itemOneElement.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity as Context))
            } else {
                itemOneElement.add(itemOne.relay1.alias)
            }
            itemOneElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            sensorList.add(itemOneElement)

            val itemTwoElement : ArrayList<String> = ArrayList<String>()
            itemTwoElement.add(getString(R.string.relay_title) + " 2")
            if (itemOne.relay2.disabledFlag) {
                itemTwoElement.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity as Context))
            } else {
                itemTwoElement.add(itemOne.relay2.alias)
            }
            itemTwoElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            sensorList.add(itemTwoElement)

            // Non-Pro CropLinks stop after relay 2.
            if (itemOne.isPro()) {
                val itemThreeElement : ArrayList<String> = ArrayList<String>()
                itemThreeElement.add(getString(R.string.relay_title) + " 3")
                if (itemOne.relay3.disabledFlag) {
                    itemThreeElement.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity as Context))
                } else {
                    itemThreeElement.add(itemOne.relay3.alias)
                }

                itemThreeElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
                sensorList.add(itemThreeElement)

                val itemfourElement : ArrayList<String> = ArrayList<String>()
                itemfourElement.add(getString(R.string.relay_title) + " 4")
                if (itemOne.relay4.disabledFlag) {
                    itemfourElement.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity as Context))
                } else {
                    itemfourElement.add(itemOne.relay4.alias)
                }
                itemfourElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
                sensorList.add(itemfourElement)

                val itemFiveElement : ArrayList<String> = ArrayList<String>()
                itemFiveElement.add(getString(R.string.monitor_relay_title))
                if (itemOne.relay5.disabledFlag) {
                    itemFiveElement.add(RenraRenApplication.EnableOrDisableFilterOptions.DISABLED.toString(activity as Context))
                } else {
                    itemFiveElement.add(itemOne.relay5.alias)
                }
                itemFiveElement.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
                sensorList.add(itemFiveElement)
            }
        }

        // An empty section adds no header and does not advance setsectionPosition.
        if (sensorList.size > 0) {
            listDataHeader.add(getString(R.string.kSensorSection).toString())

            // The header just added must sit at index setsectionPosition, so the count has to
            // match how many headers are already in listDataHeader. Otherwise the rows would be
            // filed under another header's key.
            listDataChild[listDataHeader[setsectionPosition]] = sensorList
            setsectionPosition = setsectionPosition + 1
        }
    }

    /**
     * This casts tempUnit to SerialUnit and throws ClassCastException for any other unit type. It
     * returns true on the first watermark 200SS found, and false when there are no input numbers
     * or none match.
     */
    private fun isWaterMarkSensor200SSSeleted() : Boolean {
        var tempUnit = tempUnit as SerialUnit
        for (i in 0..tempUnit.getAnalogSensorInputNumbersByDeviceType().size - 1) {
            // Input numbers are 1-based, so 1 is subtracted. E.g. input numbers [2, 3] check
            // analogSensors[1] and analogSensors[2]. An input number of 0 or above the sensor
            // count throws IndexOutOfBoundsException.
            val aSensor = tempUnit.analogSensors[tempUnit.getAnalogSensorInputNumbersByDeviceType()[i] - 1]
            if (aSensor.type == RenraRenApplication.analogSensorType.ANALOG_WATERMARK_200SS) {
                return true
            }
        }
        return false
    }
}
