package com.torvotor.valley365.fragments

import androidx.fragment.app.Fragment
import com.torvotor.valley365.adapters.MainConfigAdapterNew
import com.torvotor.valley365.adapters.MainFieldInformationAdapter
import com.torvotor.valley365.listners.OnClickListner
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.AquaTrac
import net.renraren.wagnetmobile.dataobjects.CropLink
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class MainConfigFragmentNew : Fragment(), MainConfigAdapterNew.ChildSelectionListener,
    MainFieldInformationAdapter.ChildSelectionListener, MainFieldInformationAdapter.OnGroupListener,
    OnClickListner {
    /*
      Soil Moisture Probe Type
    */
    private fun setUpSoilMoistureProbe() {
        //Soil Moisture Probe Type
        val child2 = ArrayList<ArrayList<String>>()
        if (tempUnit.isCropLink || tempUnit.isAquaTrac) {
            val serialUnit = tempUnit as SerialUnit
            // && binds tighter than ||, so this is three alternatives: a basic CropLink up to
            // version 39, an AquaTrac Lite on board 7, 11 or 13, or an AquaTrac Pro on board 2, 4
            // or 32.
            if (tempUnit.isCropLink && serialUnit.isBasic && serialUnit.version <= 39 || tempUnit.isAquaTrac && serialUnit.isLite && (serialUnit.boardVersion == "7" || serialUnit.boardVersion == "11" || serialUnit.boardVersion == "13") || tempUnit.isAquaTrac && serialUnit.isPro && (serialUnit.boardVersion == "2" || serialUnit.boardVersion == "4" || serialUnit.boardVersion == "32")) {
                // Each row is [title, value, field type], with optional extras after.
                val o1 = ArrayList<String>()
                o1.add(getString(R.string.soil_moisture_probe_type_title))
                if (serialUnit.soilProbe != null) {
                    // The soil probe row is read-only text, with kAnalogNone shown when no probe
                    // is set.
                    o1.add(serialUnit.soilProbe!!.getDisplayString(activity))
                } else {
                    o1.add(getString(R.string.kAnalogNone))
                }
                o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                child2.add(o1)
            }
        }
        // A section with no rows adds no header and leaves setsectionPosition unchanged.
        if (child2.size > 0) {
            listDataHeader.add(getString(R.string.soil_moisture_probe_title))
            listDataChild[listDataHeader[setsectionPosition]] = child2
            setsectionPosition++
        }
    }

    /*
      Analog Sensors
    */
    private fun setUpAnalogSensors() {
        val child3 = ArrayList<ArrayList<String>>()
        // Every unit type reaching this method must be a SerialUnit, since the cast throws
        // otherwise. Null passes the cast and fails at the !! below.
        var newSerialUnit = tempUnit as SerialUnit?
        if (tempUnit.isAquaTrac) {
            val o1 = ArrayList<String>()
            o1.add(resources.getString(R.string.full_refill_gauge_title))
            val aquaTrac = tempUnit as AquaTrac?
            o1.add(aquaTrac!!.analogFuelGuage.getDisplayFullRefill(activity))
            o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            child3.add(o1)
            if (newSerialUnit!!.analogSoilProbe != null) {
                // Weighted average shows only the high trigger threshold. Otherwise the full,
                // refill and stress graph lines are editable.
                if (aquaTrac.isWeightedAverage) {
                    val o2 = ArrayList<String>()
                    o2.add(resources.getString(R.string.high_trigger_threshold_title))
                    o2.add(newSerialUnit.analogSoilProbe.anHighthreshold.toString())
                    o2.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                    // Edit rows may carry a fourth element with the allowed range text.
                    o2.add(resources.getString(R.string.high_trigger_threshold_range))
                    child3.add(o2)
                } else {
                    val o2 = ArrayList<String>()
                    o2.add(resources.getString(R.string.full_line_for_graph_title))
                    o2.add(newSerialUnit.analogSoilProbe.full.toString())
                    o2.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                    child3.add(o2)
                    val o3 = ArrayList<String>()
                    o3.add(resources.getString(R.string.refill_line_for_graph_title))
                    o3.add(newSerialUnit.analogSoilProbe.refill.toString())
                    o3.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                    child3.add(o3)
                    val o4 = ArrayList<String>()
                    o4.add(resources.getString(R.string.stress_line_for_graph_title))
                    o4.add(newSerialUnit.analogSoilProbe.stress.toString())
                    o4.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                    child3.add(o4)
                }
            }
        }
        // Must run before the loop below, which compares each row index against weightIndex.
        if (tempUnit.isAquaTrac) {
            (tempUnit as AquaTrac?)!!.updateWaterMarkWeightIndex()
        }

        val size = newSerialUnit!!.analogSensorInputNumbersByDeviceType.size
        var totalWeight = 0
        for (i in 0 until size) {
            val o1 = ArrayList<String>()
            // Titles exist only for the first four inputs.
            if (tempUnit.isWeatherTrac) {
                when (i) {
                    0 -> o1.add(requireActivity().getString(R.string.extra_temp_title))
                    1 -> o1.add(requireActivity().getString(R.string.main_temp_title))
                    2 -> o1.add(requireActivity().getString(R.string.uv_title))
                    3 -> o1.add(requireActivity().getString(R.string.barometric_pressure))
                }
            } else {
                o1.add(requireActivity().getString(R.string.analog_title) + " " + newSerialUnit.analogSensorInputNumbersByDeviceType[i])
            }

            // Input numbers are 1-based while analogSensors is 0-based, e.g. input number 3 reads
            // analogSensors[2].
            val analogSensor = newSerialUnit!!.analogSensors[newSerialUnit!!.analogSensorInputNumbersByDeviceType[i]!! - 1]
            if (tempUnit.isWeatherTrac && analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_BAROMETRIC_PRESSURE) {
                o1.add(resources.getString(R.string.barometric_pressure_sensor_title))
            } else if (tempUnit.isWeatherTrac && i == 2) {
                val value: Boolean = if (analogSensor.optionalValuesDictionary[resources.getString(R.string.kOpt)] != null) {
                    // Only a stored value of 1 counts as enabled. Any other value removes the kOpt
                    // entry from the sensor's own dictionary while the list is being built.
                    val enabled = if (analogSensor.optionalValuesDictionary[resources.getString(R.string.kOpt)].toString().toInt() == 1) true else false
                    if (!enabled) analogSensor.optionalValuesDictionary.remove(resources.getString(R.string.kOpt))
                    enabled
                } else {
                    false
                }

                // Toggle rows carry "true" or "false" as text.
                o1.add("" + value)
            } else {
                o1.add(analogSensor.getDisplayString(activity))
            }

            if (tempUnit.isWeatherTrac && i == 2) {
                o1.add(RenraRenApplication.mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
            } else {
                o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            }

            // if WaterMark sensors are seleted
            if (newSerialUnit.isWeightedAverage && analogSensor.isWaterMarkWireSensor) {
                totalWeight = totalWeight + analogSensor.weight
                o1.add(requireActivity().getString(R.string.weight_value, analogSensor.weight))
                // totalWeight is the running sum up to and including row i, not the full total.
                // With weights 40 then 30 and weightIndex 1, the check sees 70.
                if (!hasTotalWeight(totalWeight) && newSerialUnit.weightIndex == i) {
                    // total weight incomplete and weightIndex found at same index: add the Resolve the Weight error text
                    o1.add(requireActivity().getString(R.string.resolve_weight))
                }
            }
            child3.add(o1)
        }

        if (tempUnit.isAquaTrac) {
            //AquaTrac - Analog Soil Type
            if (newSerialUnit!!.analogSoilProbe != null) {
                // Analog soil type is listed only when an analog soil probe exists.
                val o1 = ArrayList<String>()
                o1.add(requireActivity().getString(R.string.analog_soil_type_title))
                o1.add(newSerialUnit.analogSoilProbe.getDisplayAnalogSoilTypeString(activity))
                o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                child3.add(o1)
            }

            //AquaTrac - Temperature Compensation
            if (isWaterMarkSensor200SSSeleted()) {
                val o1 = ArrayList<String>()
                o1.add(resources.getString(R.string.temperature_compensation_title))
                // The tempComp value is stored as text for the toggle.
                o1.add("" + newSerialUnit.tempComp)
                o1.add(RenraRenApplication.mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                child3.add(o1)
            }
        }
        // The AquaTrac rows are added first, then one row per analog input, then soil type and
        // temperature compensation, so the row order follows these steps.
        if (child3.size > 0) {
            listDataHeader.add(getString(R.string.analog_title))
            listDataChild[listDataHeader[setsectionPosition]] = child3
            setsectionPosition++
        }
    }

    /*
      Digital Sensors
    */
    private fun setUpDigitalSensors() {
        val child4 = ArrayList<ArrayList<String>>()
        // These unit types label each digital row by its input number. A WeatherTrac uses fixed
        // names instead.
        if (tempUnit.isCropLink || tempUnit.isAquaTrac || tempUnit.isValleyPumpController) {
            val newSerialUnit = tempUnit as SerialUnit?
            val size = newSerialUnit!!.digitalSensorInputNumbersByDeviceType.size
            for (i in 0 until size) {
                val o1 = ArrayList<String>()
                o1.add(requireActivity().getString(R.string.digital_title) + " " + newSerialUnit.digitalSensorInputNumbersByDeviceType[i])

                // Same 1-based input number to 0-based index mapping as for analog sensors.
                val digitalSensor = tempUnit.digitalSensors[newSerialUnit.digitalSensorInputNumbersByDeviceType[i]!! - 1]
                o1.add(digitalSensor.getDisplayString(activity))
                o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))

                child4.add(o1)

                // The maps are captured from the sensors only until a digital sensor is clicked,
                // so later rebuilds keep whatever these fields hold. Assignment shares the
                // sensor's map rather than copying it. Only the first three inputs are captured.
                if (!isDigitalSensorClicked) {
                    when (i) {
                        0 -> dig1Dictionary = digitalSensor.optionalValuesDictionary
                        1 -> dig2Dictionary = digitalSensor.optionalValuesDictionary
                        2 -> dig3Dictionary = digitalSensor.optionalValuesDictionary
                    }
                }
            }
        } else if (tempUnit.isWeatherTrac) {
            val newSerialUnit = tempUnit as SerialUnit?
            val size = newSerialUnit!!.digitalSensorInputNumbersByDeviceType.size
            for (i in 0 until size) {
                val o1 = ArrayList<String>()
                // Input 0 is rain and every later input is flow.
                if (i == 0) {
                    o1.add(requireActivity().getString(R.string.extra_rain_title))
                } else {
                    o1.add(requireActivity().getString(R.string.extra_flow_title))
                }

                val digitalSensor = tempUnit.digitalSensors[newSerialUnit.digitalSensorInputNumbersByDeviceType[i]!! - 1]
                o1.add(digitalSensor.getDisplayString(activity))
                o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))

                child4.add(o1)

                if (!isDigitalSensorClicked) {
                    when (i) {
                        0 -> dig1Dictionary = digitalSensor.optionalValuesDictionary
                        1 -> dig2Dictionary = digitalSensor.optionalValuesDictionary
                        2 -> dig3Dictionary = digitalSensor.optionalValuesDictionary
                    }
                }
            }
        }
        // A unit matching none of the branches above gets no digital section.
        if (child4.size > 0) {
            listDataHeader.add(getString(R.string.digital_title))
            listDataChild[listDataHeader[setsectionPosition]] = child4
            setsectionPosition++
        }
    }

    /*
      Relays
    */
    private fun setUpRelays() {
        val child5 = ArrayList<ArrayList<String>>()
        if (tempUnit.isCropLink) {
            val cropLink = tempUnit as CropLink?
            val o1 = ArrayList<String>()
            o1.add(getString(R.string.relay_title) + " 1")
            if (cropLink!!.relay1.disabledFlag) {
                o1.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity))
            } else {
                o1.add(cropLink.relay1.alias)
            }
            o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            child5.add(o1)

            val o2 = ArrayList<String>()
            o2.add(getString(R.string.relay_title) + " 2")
            if (cropLink.relay2.disabledFlag) {
                o2.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity))
            } else {
                o2.add(cropLink.relay2.alias)
            }
            o2.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            child5.add(o2)

            //CropLink Pro
            if (cropLink.isPro) {
                val o3 = ArrayList<String>()
                o3.add(getString(R.string.relay_title) + " 3")
                if (cropLink.relay3.disabledFlag) {
                    o3.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity))
                } else {
                    o3.add(cropLink.relay3.alias)
                }
                o3.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                child5.add(o3)

                val o4 = ArrayList<String>()
                o4.add(getString(R.string.relay_title) + " 4")
                if (cropLink.relay4.disabledFlag) {
                    o4.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity))
                } else {
                    o4.add(cropLink.relay4.alias)
                }
                o4.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                child5.add(o4)
            }
        } else {
            if (tempUnit.isValleyPumpController) {
                val valleyPumpController = tempUnit as ValleyPumpController?
                if (valleyPumpController!!.isBasic) {
                    val o1 = ArrayList<String>()
                    o1.add(getString(R.string.relay_title) + " 1")
                    if (valleyPumpController.relay1.disabledFlag) {
                        o1.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity))
                    } else {
                        // An enabled relay 1 shows the fixed pump station title, not its alias.
                        o1.add(getString(R.string.vpc_pump_station_title))
                    }
                    o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                    child5.add(o1)

                    val o2 = ArrayList<String>()
                    o2.add(getString(R.string.relay_title) + " 2")
                    if (valleyPumpController.relay2.disabledFlag) {
                        o2.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity))
                    } else {
                        o2.add(valleyPumpController.relay2.alias)
                    }
                    o2.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                    child5.add(o2)

                    val o3 = ArrayList<String>()
                    o3.add(getString(R.string.relay_title) + " 3")
                    if (valleyPumpController.relay3.disabledFlag) {
                        o3.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity))
                    } else {
                        o3.add(valleyPumpController.relay3.alias)
                    }
                    o3.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                    child5.add(o3)

                    val o4 = ArrayList<String>()
                    o4.add(getString(R.string.relay_title) + " 4")
                    if (valleyPumpController.relay4.disabledFlag) {
                        o4.add(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(activity))
                    } else {
                        o4.add(valleyPumpController.relay4.alias)
                    }
                    o4.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                    child5.add(o4)
                }
            }
        }
        // A non-pump-controller unit that is not a CropLink gets no relay section.
        if (child5.size > 0) {
            listDataHeader.add(getString(R.string.relays_title))
            listDataChild[listDataHeader[setsectionPosition]] = child5
            setsectionPosition++
        }
    }

    /*
      Monitor Relay
    */
    private fun setUpMonitorRelays() {
        val child6 = ArrayList<ArrayList<String>>()
        if (tempUnit.isCropLink) {
            val cropLink = tempUnit as CropLink?
            val o1 = ArrayList<String>()
            o1.add(getString(R.string.monitor_relay_title))
            // Relay 5 is shown as the monitor relay, using the enable/disable filter's DISABLED
            // text rather than the relay filter's.
            if (cropLink!!.relay5.disabledFlag) {
                o1.add(RenraRenApplication.EnableOrDisableFilterOptions.DISABLED.toString(activity))
            } else {
                o1.add(cropLink.relay5.alias)
            }
            o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            child6.add(o1)
        } else {
            if (tempUnit.isValleyPumpController) {
                val valleyPumpController = tempUnit as ValleyPumpController?
                if (valleyPumpController!!.isBasic) {
                    val o1 = ArrayList<String>()
                    o1.add(getString(R.string.monitor_relay_title))
                    if (valleyPumpController.relay5.disabledFlag) {
                        o1.add(RenraRenApplication.EnableOrDisableFilterOptions.DISABLED.toString(activity))
                    } else {
                        o1.add(valleyPumpController.relay5.alias)
                    }
                    o1.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                    child6.add(o1)
                }
            }
        }

        // The header text equals the row title, so the key matches the title shown inside.
        if (child6.size > 0) {
            listDataHeader.add(getString(R.string.monitor_relay_title))
            listDataChild[listDataHeader[setsectionPosition]] = child6
            setsectionPosition++
        }
    }

    /**
     * Always equals listDataHeader.size, so listDataHeader[setsectionPosition] right after an add
     * is the header just added. Each setUp method must add its header and bump this together, or
     * later sections get keyed under the wrong title.
     */
    private var setsectionPosition = 0
    lateinit var tempUnit: Unit
    private var listDataHeader: MutableList<String> = ArrayList()
    /**
     * Keyed by header text, not position, so two sections with the same title would overwrite each
     * other's rows.
     */
    private var listDataChild = HashMap<String, ArrayList<ArrayList<String>>>()
    private var dig1Dictionary: HashMap<String, Any>? = null
    private var dig2Dictionary: HashMap<String, Any>? = null
    private var dig3Dictionary: HashMap<String, Any>? = null
    private var isDigitalSensorClicked = false
}
