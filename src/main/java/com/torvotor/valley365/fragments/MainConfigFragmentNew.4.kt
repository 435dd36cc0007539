package com.torvotor.valley365.fragments

import android.content.Context
import androidx.fragment.app.Fragment
import com.torvotor.valley365.adapters.MainConfigAdapterNew
import com.torvotor.valley365.adapters.MainFieldInformationAdapter
import com.torvotor.valley365.listners.OnClickListner
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/**
 * Builds the expandable settings list. listDataHeader holds section titles in display order, and
 * listDataChild maps each title to its rows. Each row is a list of three strings: label, display
 * value and field type.
 */
class MainConfigFragmentNew : Fragment(), MainConfigAdapterNew.ChildSelectionListener,
    MainFieldInformationAdapter.ChildSelectionListener, MainFieldInformationAdapter.OnGroupListener, OnClickListner {
    /**
     * Index of the next section header. It only grows when a non-empty section is added.
     */
    private var setsectionPosition = 0
    lateinit var tempUnit: Unit
    private var listDataHeader = ArrayList<String>()
    /**
     * Keyed by the header's text. Two sections with the same title would overwrite each other's
     * rows.
     */
    private var listDataChild =
        HashMap<String, ArrayList<ArrayList<String>>>()
    /**
     * Always keeps one decimal place and groups thousands.
     */
    private val df1 = DecimalFormat("#,##0.0")


    //=============================Add New PumpPressure Fields=========================================//

    private fun setUpPumpPressure() {
        val childData = ArrayList<ArrayList<String>>()
        // A unit that is neither CommanderVP nor IconLink leaves childData empty, so the pump
        // pressure section is skipped entirely.
        if (tempUnit.isCommanderVP || tempUnit.isIconLink) {
            // The cast also runs for IconLink units, so an IconLink unit that is not a CommanderVP
            // throws ClassCastException here.
            val tempCommanderVP = tempUnit as CommanderVP
            var temp = ArrayList<String>()
            temp.add(getString(net.renraren.wagnetmobile.R.string.auto_restart_effect_title))
            // "activity as Context" throws if the fragment is not attached, as getString does. The
            // list must be built while attached.
            temp.add(tempCommanderVP.autoRestart.toString(activity as Context))
            temp.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            childData.add(temp)

            val dfDelay = DecimalFormat("#.##")
            temp = ArrayList()
            temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_delay_title))
            temp.add(
                tempCommanderVP.pressureDelay.toString() + " " + requireActivity()
                    .getString(net.renraren.wagnetmobile.R.string.second_abbreviation)
            )
            temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
            childData.add(temp)

            temp = ArrayList()
            temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_lower_limit_title))
            // Whether values show in bar or psi follows thisUnit, while the values themselves come
            // from tempUnit.
            if ((thisUnit).shouldDisplayMetricUnits()) {
                // The unit label is appended with no space, unlike the delay row, which puts a
                // space before the seconds abbreviation. For example, a lower limit of 12.345
                // shows as "12.35" followed by the bar label. A value of 12.0 shows as "12"
                // because "#.##" drops trailing zeros.
                temp.add(
                    dfDelay.format(tempCommanderVP.pressureLowerLimit)
                            + RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                )
            } else {
                temp.add(
                    dfDelay.format(tempCommanderVP.pressureLowerLimit)
                            + RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                )
            }
            temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
            childData.add(temp)

            // Only CommanderVP units get these three MV rows. The IconLink block below adds its
            // own labelled MV rows from the same fields.
            if (tempUnit.isCommanderVP) {
                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_low))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMVLow.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMVLow.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_high))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMVHigh.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMVHigh.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_change))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMVChange.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMVChange.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)
            }


            // A unit reporting both isCommanderVP and isIconLink gets the MV low/high/change
            // values twice, under different labels.
            if (tempUnit.isIconLink) {

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_mv_title))
                // The toggle state is carried as the text "true" or "false" in the value slot.
                temp.add("" + tempCommanderVP.pressureMVFlag)
                temp.add(RenraRenApplication.mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_mv_low))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMVLow.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMVLow.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)


                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_mv_high))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMVHigh.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMVHigh.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)


                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_mv_change))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMVChange.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMVChange.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_ma_title))
                temp.add("" + tempCommanderVP.pressureMAFlag)
                temp.add(RenraRenApplication.mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_ma_low))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMALow.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMALow.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)


                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_ma_high))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMAHigh.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMAHigh.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_ma_change))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.pressureMAChange.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.pressureMAChange.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.end_pressure_tpms_title))
                temp.add("" + tempCommanderVP.endPressureTPMSFlag)
                temp.add(RenraRenApplication.mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.end_pressure_tpms_low))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.endPressureLow.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.endPressureLow.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)


                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.end_pressure_tpms_high))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.endPressureHigh.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.endPressureHigh.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)


                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.end_pressure_tpms_change))
                if ((thisUnit).shouldDisplayMetricUnits()) {
                    temp.add(
                        tempCommanderVP.endPressureChange.toString() +
                                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(activity as Context)
                    )
                } else {
                    temp.add(
                        tempCommanderVP.endPressureChange.toString() +
                                RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(activity as Context)
                    )
                }
                temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                childData.add(temp)

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.pressure_switch_title))
                temp.add("" + tempCommanderVP.pressureSwitchFlag)
                temp.add(RenraRenApplication.mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity as Context))
                childData.add(temp)


            }
        }

        // Empty sections add no header, so the indices of later sections shift down.
        if (childData.size > 0) {
            listDataHeader.add(getString(net.renraren.wagnetmobile.R.string.pump_pressure_title))

            // The header was appended just above, so this lookup only returns it while
            // setsectionPosition equals listDataHeader.size - 1. Every section that adds a header
            // must also advance the counter, or later sections get keyed under the wrong title.
            val group = listDataHeader[setsectionPosition]
            val headerChild: ArrayList<ArrayList<String>> = childData
            listDataChild[group] = headerChild
            setsectionPosition++
        }
    }

    //=========================================Setup Auto Reverse Stop Action=========================================//
    private fun setUpAutoReverseStop() {

        val childData = ArrayList<ArrayList<String>>()
        // This cast is unconditional. Callers must only reach here with a CommanderVP, or it
        // throws ClassCastException.
        val tempCommanderVP: CommanderVP = tempUnit as CommanderVP

        var temp = ArrayList<String>()
        temp.add(getString(net.renraren.wagnetmobile.R.string.aras_title))
        temp.add("" + tempCommanderVP.isAutoRevStopEnable)
        temp.add(RenraRenApplication.mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity as Context))
        childData.add(temp)

        // The disabled state is checked before the enabled one. If both flags are set, only the
        // disable button row is shown. If neither is set, the toggle is the only row.
        if (tempCommanderVP.isAutoRevStopDisable) {
            temp = ArrayList()
            // This reuses the title string of the toggle row, with the disable description as its
            // value.
            temp.add(getString(net.renraren.wagnetmobile.R.string.aras_title))
            temp.add(getString(net.renraren.wagnetmobile.R.string.aras_disable_desc))
            temp.add(RenraRenApplication.mainconfigSettingFiledType.BUTTON_FIELD.toString(activity as Context))
            childData.add(temp)
        } else if (tempCommanderVP.isAutoRevStopEnable) {

            temp = ArrayList()
            temp.add(getString(net.renraren.wagnetmobile.R.string.auto_reverse_stop_delay_title))
            temp.add(
                tempCommanderVP.autoRestartDelay
                    .toString() + " " + requireActivity()
                    .getString(net.renraren.wagnetmobile.R.string.second_abbreviation)
            )
            temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
            childData.add(temp)

            temp = ArrayList()
            temp.add(getString(net.renraren.wagnetmobile.R.string.mode_title))
            temp.add(tempCommanderVP.autoRevStop.toString(activity as Context))
            temp.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
            childData.add(temp)

            // Boundary rows appear for IconLink units only. They also appear when forward/reverse
            // is off but the pending mode differs from the unit's current one, so that a mode
            // change being edited can still be given boundaries.
            if (thisUnit.isIconLink
                && !tempCommanderVP.isSwingAroundUniversalAuto
                && (tempCommanderVP.isForwardReverseEnable || isModeEdit())
            ) {

                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.fwd_rev_boundary_title))
                temp.add(directionFrquency)
                temp.add(RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity as Context))
                childData.add(temp)

                // Editable boundary values are only offered when the active mode has a direction
                // frequency. Otherwise a physical boundary notice is shown instead.
                if (hasDigitalDirFrequency()) {

                    temp = ArrayList()
                    temp.add(getString(net.renraren.wagnetmobile.R.string.fwd_boundary_title))
                    // rate_value is filled with the df1-formatted number and the unit's SIS label.
                    temp.add(
                        getString(
                            net.renraren.wagnetmobile.R.string.rate_value,
                            forwardBoundaryValue,
                            tempCommanderVP.getSISUnitLabel()
                        )
                    )
                    temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                    childData.add(temp)

                    temp = ArrayList()
                    temp.add(getString(net.renraren.wagnetmobile.R.string.rev_boundary_title))
                    temp.add(
                        getString(
                            net.renraren.wagnetmobile.R.string.rate_value,
                            reverseBoundaryValue,
                            tempCommanderVP.getSISUnitLabel()
                        )
                    )
                    temp.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity as Context))
                    childData.add(temp)

                    temp = ArrayList()
                    temp.add(getString(net.renraren.wagnetmobile.R.string.mode_title))
                    temp.add(arasfooterMessage)
                    temp.add(RenraRenApplication.mainconfigSettingFiledType.BUTTON_FIELD.toString(activity as Context))
                    childData.add(temp)
                } else {
                    /*else does not have digital freq*/
                    temp = ArrayList()
                    temp.add(getString(net.renraren.wagnetmobile.R.string.physical_title))
                    temp.add(getString(net.renraren.wagnetmobile.R.string.physical_boundary_desc))
                    temp.add(RenraRenApplication.mainconfigSettingFiledType.BUTTON_FIELD.toString(activity as Context))
                    childData.add(temp)
                }
            } else {
                temp = ArrayList()
                temp.add(getString(net.renraren.wagnetmobile.R.string.physical_title))
                temp.add(getString(net.renraren.wagnetmobile.R.string.physical_boundary_desc))
                temp.add(RenraRenApplication.mainconfigSettingFiledType.BUTTON_FIELD.toString(activity as Context))
                childData.add(temp)
            }
        }

        // Always true here, because the enable toggle row is added unconditionally. So this
        // section is always listed, even when it holds only that toggle.
        if (childData.size > 0) {
            listDataHeader.add(getString(net.renraren.wagnetmobile.R.string.ar_as_title))

            val group = listDataHeader[setsectionPosition]
            val headerChild: ArrayList<ArrayList<String>> = childData
            listDataChild[group] = headerChild
            setsectionPosition++
        }
    }

    private fun isModeEdit(): Boolean {
        val tempCommanderVP: CommanderVP = tempUnit as CommanderVP
        val thisCommanderVp: CommanderVP = thisUnit as CommanderVP
        // True when the edited copy's auto reverse/stop mode differs from the mode on thisUnit.
        // Both units must be CommanderVP, or the casts throw.
        return tempCommanderVP.autoRevStop != thisCommanderVp.autoRevStop
    }


    private fun hasDigitalDirFrequency(): Boolean {
        val tempCommanderVP: CommanderVP = tempUnit as CommanderVP

        // The && operators bind tighter than ||. This reads as (auto reverse with its frequency)
        // or (auto stop with its frequency), and the second pair needs no parentheses.
        return (tempCommanderVP.isAutoReverse && tempCommanderVP.hasAutoReverseDirectionFrequency())
                || tempCommanderVP.isAutoStop && tempCommanderVP.hasAutoStopDirectionFrequency()
    }

    private val directionFrquency: String
        get() {
            val tempCommanderVP: CommanderVP = tempUnit as CommanderVP

            // The auto stop mode reads directionAsFrequency. Every other mode, including auto
            // reverse, reads directionFrequency.
            return if (tempCommanderVP.isAutoStop) {
                tempCommanderVP.directionAsFrequency.toStringValue(activity as Context)
            } else {
                tempCommanderVP.directionFrequency.toStringValue(activity as Context)
            }
        }

    private val forwardBoundaryValue: String
        get() {
            val tempCommanderVP: CommanderVP = tempUnit as CommanderVP

            val angle = tempCommanderVP.getAngle(tempCommanderVP.fwdAngle)
            // AUTO_STOP shows the first dual SIS distance, and any other mode shows the forward
            // angle. The angle is still computed when it is not shown.
            val distance = if (tempCommanderVP.autoRevStop
                == RenraRenApplication.autoStopRevOption.AUTO_STOP
            ) {
                tempCommanderVP.dualSISDistance.toDouble()
            } else {
                angle
            }
            // With "#,##0.0", 1234.56 becomes "1,234.6" and 0.04 becomes "0.0". The grouping and
            // decimal separators follow the default locale.
            return df1.format(distance)
        }

    private val reverseBoundaryValue: String
        get() {
            val tempCommanderVP: CommanderVP = tempUnit as CommanderVP

            val angle = tempCommanderVP.getAngle(tempCommanderVP.revAngle)
            val distance = if (tempCommanderVP.autoRevStop
                == RenraRenApplication.autoStopRevOption.AUTO_STOP
            ) {
                // This mirrors the forward value but uses the second dual SIS distance and the
                // reverse angle.
                tempCommanderVP.dualSISDistance2.toDouble()
            } else {
                angle
            }
            return df1.format(distance)
        }

    private val arasfooterMessage: String
        get() {
            // Auto reverse is checked first, so a unit flagged as both auto reverse and auto stop
            // gets the reverse description. This is only shown when hasDigitalDirFrequency() is
            // true.
            return if ((tempUnit as CommanderVP).isAutoReverse) {
                getString(net.renraren.wagnetmobile.R.string.auto_rev_boundary_desc)
            } else {
                getString(net.renraren.wagnetmobile.R.string.auto_stop_boundary_desc)
            }
        }

}
