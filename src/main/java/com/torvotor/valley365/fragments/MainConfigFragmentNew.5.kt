package com.torvotor.valley365.fragments

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.torvotor.valley365.adapters.MainConfigAdapterNew
import com.torvotor.valley365.adapters.MainFieldInformationAdapter
import com.torvotor.valley365.dataobjects.IrrigationLink
import com.torvotor.valley365.listners.OnClickListner
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.CropLink
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.TrackerSP
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType
import net.renraren.wagnetmobile.dataobjects.WeatherTrac

class MainConfigFragmentNew : Fragment(), MainConfigAdapterNew.ChildSelectionListener, MainFieldInformationAdapter.ChildSelectionListener, MainFieldInformationAdapter.OnGroupListener,
    OnClickListner {

    /**
     * Must be assigned before any setup method runs, or the first access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tempUnit: Unit
    private var listDataHeader: ArrayList<String> = ArrayList<String>()
    private var listDataChild: HashMap<String, ArrayList<ArrayList<String>>> = HashMap<String, ArrayList<ArrayList<String>>>()
    private var setsectionPosition = 0
    

    /**
     * Rounds to whole numbers with locale grouping, e.g. 1234567.4 becomes "1,234,567" in an
     * English locale.
     */
    private val df0 = DecimalFormat("#,##0")
    private fun setupPivotInformation() {

        val listDataChildRowPivot = ArrayList<ArrayList<String>>()
        var usesMetricUnits = false
        // With no attached activity the preference is not read, and units stay English (feet,
        // gallons).
        activity?.let {
            usesMetricUnits = PreferenceManager.getDefaultSharedPreferences(it).getBoolean("usesMetricUnits", false)
        }
        // Every row is a three-string list: label, display value, and the field type that tells
        // the adapter how to render it.
        val dataRow0 = ArrayList<String>()
        dataRow0.add(getString(R.string.alias_title))
        // The alias also appears as the name row in the general section. Both rows read the same
        // property.
        dataRow0.add(tempUnit.alias)
        dataRow0.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
        listDataChildRowPivot.add(dataRow0)

        if (tempUnit.isFieldCommander) {
            val tempPivotController: PivotController = tempUnit as PivotController
            val dataRow1 = ArrayList<String>()
            dataRow1.add(getString(R.string.type_title))
            dataRow1.add(tempPivotController.pivotType.toString(activity))
            dataRow1.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            listDataChildRowPivot.add(dataRow1)
        }

        if (tempUnit.isFieldCommander || tempUnit.isPrecisionLink || tempUnit.isCommanderVP || tempUnit.isIconLink) {
            // This cast runs for all four unit kinds tested above. A unit whose flag is set but
            // which is not a PivotController throws ClassCastException.
            val tempPivotController: PivotController = tempUnit as PivotController
            val dataRow2 = ArrayList<String>()
            if (tempUnit.isIconLink) {
                dataRow2.add(getString(R.string.machine_type_title))
            } else {
                dataRow2.add(getString(R.string.pivot_title) + "/" + getString(R.string.linear_title))
            }
            dataRow2.add(tempPivotController.lateral.toString(activity, tempUnit.unitType))
            dataRow2.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            listDataChildRowPivot.add(dataRow2)

            val dataRow3 = ArrayList<String>()
            // The unit label is trimmed because it goes inside parentheses in the row label, e.g.
            // "(ft)".
            var unit = englishUnitType.ENGLISH_UNIT_FEET.toString(activity).trim()
            if (usesMetricUnits) {
                unit = metricUnitType.METRIC_UNIT_METER.toString(activity).trim()
            }
            // Circle machines show pivotLength. Any other lateral type shows linearLength under
            // the linear label.
            if (tempPivotController.lateral == RenraRenApplication.lateralType.CIRCLE) {
                dataRow3.add(getString(R.string.pivot_length_title) + " (" + unit + ")")
                dataRow3.add(df0.format(tempPivotController.pivotLength).toString())
            } else {
                dataRow3.add(getString(R.string.linear_length_title) + " (" + unit + ")")
                dataRow3.add(df0.format(tempPivotController.linearLength).toString())
            }
            // When the pivot length does not match, the length becomes read-only by being shown as
            // a text view instead of an edit field.
            if (tempPivotController.isPivotLengthMismatch) {
                dataRow3.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            } else {
                dataRow3.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
            }
            listDataChildRowPivot.add(dataRow3)

            // Swing-universal units get a second, separate pivot-length row under the same
            // read-only rule.
            if (tempPivotController.isSwingUniversal) {
                val dataRow31 = ArrayList<String>()
                var piovotUnit = englishUnitType.ENGLISH_UNIT_FEET.toString(activity).trim()
                if (usesMetricUnits) {
                    piovotUnit = metricUnitType.METRIC_UNIT_METER.toString(activity).trim()
                }
                dataRow31.add(getString(R.string.pivot_length_title) + " (" + piovotUnit + ")")
                dataRow31.add(df0.format(tempPivotController.pivotLength).toString())
                if (tempPivotController.isPivotLengthMismatch) {
                    dataRow31.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                } else {
                    dataRow31.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                }
                listDataChildRowPivot.add(dataRow31)
            }
            if (tempUnit.isFieldCommander) {
                val tempFieldCommander: FieldCommander = tempUnit as FieldCommander
                // FCV field commanders have no duty-cycle row.
                if (!tempUnit.isFCV) {
                    val dataRow4 = ArrayList<String>()
                    dataRow4.add(getString(R.string.duty_cycle_period))
                    dataRow4.add(tempFieldCommander.dutyCyclePeriod.toString(activity))
                    dataRow4.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                    listDataChildRowPivot.add(dataRow4)
                }
            }


            if (tempUnit.isCommanderVP || tempUnit.isIconLink) {
                val tempCommanderVP: CommanderVP = tempUnit as CommanderVP
                val dataRow4 = ArrayList<String>()
                dataRow4.add(getString(R.string.duty_cycle_period))
                dataRow4.add(tempCommanderVP.dutyCyclePeriod.toString(activity))
                dataRow4.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                listDataChildRowPivot.add(dataRow4)
            }
            if (tempPivotController.lateral == RenraRenApplication.lateralType.CIRCLE) {
                if (tempUnit.isCommanderVP || tempUnit.isIconLink) {
                    // Panel-zero angle applies only to circle machines of these kinds, which are
                    // cast to TrackerSP here.
                    val tempTrackerSP: TrackerSP = tempUnit as TrackerSP
                    val dataRow5 = ArrayList<String>()
                    dataRow5.add(getString(R.string.panel_zero_angle_title_new))
                    // The angle is rounded to whole degrees and shown with a degree sign.
                    dataRow5.add(df0.format(tempTrackerSP.panelZero) + "\u00B0")
                    dataRow5.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                    listDataChildRowPivot.add(dataRow5)
                }

            }
            if (tempUnit.isFieldCommander || tempUnit.isCommanderVP || tempUnit.isIconLink) {
                val dataRow6 = ArrayList<String>()
                // The yearly allotment is labelled in gallons, or liters when metric units are on.
                var yearlyAllotmentUnit = englishUnitType.ENGLISH_UNIT_GALLON.toString(activity).trim()
                if (usesMetricUnits) {
                    yearlyAllotmentUnit = metricUnitType.METRIC_UNIT_LITER.toString(activity).trim()
                }
                dataRow6.add(getString(R.string.yearly_allotment_title) + " (" + yearlyAllotmentUnit + ")")
                dataRow6.add(df0.format(tempPivotController.yearlyAllotment).toString())
                dataRow6.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                listDataChildRowPivot.add(dataRow6)
                //for year start
                val dateFormat = SimpleDateFormat("MMMM dd", Locale.getDefault())
                dateFormat.timeZone = tempPivotController.timezone
                val dataRow8 = ArrayList<String>()
                dataRow8.add(getString(R.string.year_start_date_title))
                dataRow8.add(dateFormat.format(tempPivotController.yearStartDate))
                dataRow8.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                listDataChildRowPivot.add(dataRow8)
            }
            if (tempUnit.isFieldCommander || tempUnit.isPrecisionLink || tempUnit.isCommanderVP || tempUnit.isIconLink) {
                val dataRow7 = ArrayList<String>()
                dataRow7.add(getString(R.string.allow_delear_control_title))
                // Toggle rows carry the boolean as the text "true" or "false".
                dataRow7.add(tempPivotController.allowsDealerControl.toString())
                dataRow7.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                listDataChildRowPivot.add(dataRow7)
            }

        }
        // The VRI-Z toggle sits outside the pivot block but still lands in the pivot section, so a
        // CommanderVP with VRI-Z always yields that section.
        if (tempUnit.isCommanderVP) {
            val tempCommanderVP: CommanderVP = tempUnit as CommanderVP
            if (tempCommanderVP.hasVriz) {
                val dataRow8 = ArrayList<String>()
                dataRow8.add(getString(R.string.vri_z_toggle_title))
                dataRow8.add((tempUnit as CommanderVP).vriz.toString())
                dataRow8.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                listDataChildRowPivot.add(dataRow8)
            }
        }
        // A section header is added only if at least one row was built. Icon links use the
        // machine-information title.
        if (listDataChildRowPivot.isNotEmpty()) {
            if (tempUnit.isIconLink) {
                listDataHeader.add(getString(R.string.machine_information_title))
            } else {
                listDataHeader.add(getString(R.string.pivot_information_title))
            }
            // The map key is the header just appended, so setsectionPosition must always equal the
            // header count before each section is added. A section added any other way would pair
            // rows with the wrong header.
            listDataChild[listDataHeader[setsectionPosition]] = listDataChildRowPivot
            setsectionPosition++

        }

    }

    private fun setupGeneralSection() {
        val listDataChildRowGeneral = ArrayList<ArrayList<String>>()
        val dataRow1 = ArrayList<String>()
        dataRow1.add(getString(R.string.name_title))
        dataRow1.add(tempUnit.alias)
        dataRow1.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
        listDataChildRowGeneral.add(dataRow1)
        if ((tempUnit.isCropLink) || (tempUnit.isAquaTrac) || (tempUnit.isWeatherTrac) || (tempUnit.isValleyPumpController)) {
            // All four serial kinds are cast to SerialUnit for the dealer-control toggle and the
            // link count.
            val tempSerialUnit: SerialUnit = tempUnit as SerialUnit
            val dataRow2 = ArrayList<String>()
            dataRow2.add(getString(R.string.allow_delear_control_title))
            dataRow2.add(tempSerialUnit.allowsDealerControl.toString())
            dataRow2.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
            listDataChildRowGeneral.add(dataRow2)
            if (tempUnit.isCropLink || tempUnit.isWeatherTrac || tempUnit.isValleyPumpController) {
                val dataRow3_0 = ArrayList<String>()
                if (tempUnit.isCropLink) {
                    dataRow3_0.add(getString(R.string.device_links_title))
                } else {
                    dataRow3_0.add(getString(R.string.irrigation_links_title))
                }
                // Only checked links are counted, not every link in the list.
                if (tempSerialUnit.irrigationLinks.size > 0) {
                    var j = 0
                    if (tempUnit.isCropLink) {
                        val tempCropLink: CropLink = tempUnit as CropLink
                        for (i in tempCropLink.irrigationLinks.indices) {
                            val irrigationLink: IrrigationLink = tempCropLink.irrigationLinks.get(i)
                            if (irrigationLink.isChecked) {
                                j++
                            }
                        }
                    } else if (tempUnit.isWeatherTrac) {
                        val tempWeatherTrac: WeatherTrac = tempUnit as WeatherTrac
                        for (i in tempWeatherTrac.irrigationLinks.indices) {
                            val irrigationLink: IrrigationLink = tempWeatherTrac.irrigationLinks.get(i)
                            if (irrigationLink.isChecked) {
                                j++
                            }
                        }
                    } else if (tempUnit.isValleyPumpController) {
                        val tempValleyPumpController: ValleyPumpController = tempUnit as ValleyPumpController
                        for (i in tempValleyPumpController.irrigationLinks.indices) {
                            val irrigationLink: IrrigationLink = tempValleyPumpController.irrigationLinks.get(i)
                            if (irrigationLink.isChecked) {
                                j++
                            }
                        }
                    }

                    // Zero and one take the singular label, e.g. "0 link" or "1 link". Two or more
                    // take the plural, e.g. "3 links".
                    if (j == 0 || j == 1) {
                        dataRow3_0.add(j.toString() + " " + getString(R.string.link_title))
                    } else {
                        dataRow3_0.add(j.toString() + " " + getString(R.string.links_title))
                    }
                } else if (tempSerialUnit.irrigationLinks != null) {
                    dataRow3_0.add(tempSerialUnit.irrigationLinks.size.toString() + " " + getString(R.string.link_title))
                } else {
                    dataRow3_0.add(getString(R.string.no_devices_title))
                }

                dataRow3_0.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                listDataChildRowGeneral.add(dataRow3_0)
            }
            if (tempUnit.isCropLink) {
                val tempCropLink: CropLink = tempUnit as CropLink
                // The grain bin row appears only on basic or pro crop links and is read-only.
                if (tempUnit.isBasic || tempUnit.isPro) {
                    val dataRow3 = ArrayList<String>()
                    dataRow3.add(getString(R.string.grain_bin_title))
                    if (tempSerialUnit.BTFlag) {
                        dataRow3.add(getString(R.string.enabled))
                    } else {
                        dataRow3.add(getString(R.string.disabled))
                    }
                    dataRow3.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                    listDataChildRowGeneral.add(dataRow3)
                }
                val dataRow4 = ArrayList<String>()
                dataRow4.add(getString(R.string.airmar_weather_title))
                dataRow4.add(tempCropLink.WTFlag.toString())
                dataRow4.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                listDataChildRowGeneral.add(dataRow4)

                val dataRowt_vfd = ArrayList<String>()
                dataRowt_vfd.add(getString(R.string.vfd_title))
                // Anything other than true shows as disabled.
                if(tempCropLink.hasVFD == true)
                    dataRowt_vfd.add(getString(R.string.enabled))
                else
                    dataRowt_vfd.add(getString(R.string.disabled))
                dataRowt_vfd.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                listDataChildRowGeneral.add(dataRowt_vfd)

                val dataRow5 = ArrayList<String>()
                dataRow5.add(getString(R.string.power_output_5v_title))
                dataRow5.add(tempCropLink.powerOutput5v.toString())
                dataRow5.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                listDataChildRowGeneral.add(dataRow5)
                val dataRow6 = ArrayList<String>()
                dataRow6.add(getString(R.string.power_output_12v_title))
                dataRow6.add(tempCropLink.powerOutput12v.toString())
                dataRow6.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                listDataChildRowGeneral.add(dataRow6)
                val dataRow7 = ArrayList<String>()
                dataRow7.add(getString(R.string.power_debounce_on_title))
                // The value is shown in milliseconds with a " ms" suffix appended to the number.
                dataRow7.add(tempCropLink.powerDebounceOn.toString() + " ms")
                dataRow7.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                listDataChildRowGeneral.add(dataRow7)
                val dataRow8 = ArrayList<String>()
                dataRow8.add(getString(R.string.power_debounce_off_title))
                dataRow8.add(tempCropLink.powerDebounceOff.toString() + " ms")
                dataRow8.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                listDataChildRowGeneral.add(dataRow8)
            } else if (tempUnit.isValleyPumpController) {
                val tempValleyPumpController: ValleyPumpController = tempUnit as ValleyPumpController
                // A pump controller gets the weather, VFD, power-output and debounce rows only
                // when it is basic.
                if (tempUnit.isBasic) {
                    val dataRow4 = ArrayList<String>()
                    dataRow4.add(getString(R.string.airmar_weather_title))
                    dataRow4.add(tempValleyPumpController.WTFlag.toString())
                    dataRow4.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                    listDataChildRowGeneral.add(dataRow4)

                    val dataRowt_vfd = ArrayList<String>()
                    dataRowt_vfd.add(getString(R.string.vfd_title))
                    if(tempValleyPumpController.hasVFD == true)
                        dataRowt_vfd.add(getString(R.string.enabled))
                    else
                        dataRowt_vfd.add(getString(R.string.disabled))
                    dataRowt_vfd.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                    listDataChildRowGeneral.add(dataRowt_vfd)

                    val dataRow5 = ArrayList<String>()
                    dataRow5.add(getString(R.string.power_output_5v_title))
                    dataRow5.add(tempValleyPumpController.powerOutput5v.toString())
                    dataRow5.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                    listDataChildRowGeneral.add(dataRow5)
                    val dataRow6 = ArrayList<String>()
                    dataRow6.add(getString(R.string.power_output_12v_title))
                    dataRow6.add(tempValleyPumpController.powerOutput12v.toString())
                    dataRow6.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                    listDataChildRowGeneral.add(dataRow6)
                    val dataRow7 = ArrayList<String>()
                    dataRow7.add(getString(R.string.power_debounce_on_title))
                    dataRow7.add(tempValleyPumpController.powerDebounceOn.toString() + " ms")
                    dataRow7.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                    listDataChildRowGeneral.add(dataRow7)
                    val dataRow8 = ArrayList<String>()
                    dataRow8.add(getString(R.string.power_debounce_off_title))
                    dataRow8.add(tempValleyPumpController.powerDebounceOff.toString() + " ms")
                    dataRow8.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                    listDataChildRowGeneral.add(dataRow8)
                }
            }
        }

        if (listDataChildRowGeneral.isNotEmpty()) {

            listDataHeader.add(getString(R.string.general_title))
            // Same header-index bookkeeping as the pivot section: setsectionPosition advances only
            // when a section is actually added, so an empty section leaves no header behind.
            listDataChild[listDataHeader[setsectionPosition]] = listDataChildRowGeneral
            setsectionPosition++
        }
    }

    /**
     * The call order fixes the order of the sections, and each section's index in listDataHeader.
     */
    private fun setupSensorsRelaysSection() {
        setUpSoilMoistureProbe()
        setUpAnalogSensors()
        setUpDigitalSensors()

        setUpRelays()
        setUpMonitorRelays()

    }


}
