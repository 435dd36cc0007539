package com.torvotor.valley365.fragments

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.torvotor.valley365.adapters.MainConfigAdapterNew
import com.torvotor.valley365.adapters.MainFieldInformationAdapter
import com.torvotor.valley365.listners.OnClickListner
import java.text.DecimalFormat
import java.util.HashMap
import java.util.Locale
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType

class MainConfigFragmentNew : Fragment(),
        MainConfigAdapterNew.ChildSelectionListener,
        MainFieldInformationAdapter.ChildSelectionListener,
        MainFieldInformationAdapter.OnGroupListener, OnClickListner {

    private var setsectionPosition = 0
    lateinit var tempUnit: Unit
    private var listDataHeader: ArrayList<String> = ArrayList()
    /**
     * Each child row is [title, value, field type, optional status label].
     */
    private var listDataChild: HashMap<String, ArrayList<ArrayList<String>>> = HashMap()

    /**
     * Grouped with no decimals, so 1234.6 becomes "1,235".
     */
    private val df0 = DecimalFormat("#,##0")
    /**
     * Grouped with exactly one decimal, so 1234.56 becomes "1,234.6".
     */
    private val df1 = DecimalFormat("#,##0.0")
    /**
     * Grouped with up to five decimals and no trailing zeros, so 12.50 becomes "12.5".
     */
    private val df2 = DecimalFormat("#,##0.#####")
    /**
     * Grouped with up to three decimals and no trailing zeros, so 3.14159 becomes "3.142".
     */
    private val df3 = DecimalFormat("#,##0.###")


    fun setSectionNumbers() {
        // The call order here is the display order, because each setup method appends its header
        // at the next free position.
        if (thisUnit is PivotController) {
            setupPivotInformation()
            setupFullRunTime()
            setUpPumpPressure();
            setUpARAS();
            setupWaterApplication()
            setupEndGuns()
            setupPivotControllerSensorsRelaysSection();
            setupAuxiliaries()
            setupMiscellaneousSection()
            setupPivotControllerMapandLocationSection();
        } else {
            setupGeneralSection()
            setupSensorsRelaysSection()
            setupMapandLocationSection()
        }
    }

    private fun setUpARAS() {
        // The cast relies on CommanderVP and IconLink units being CommanderVP instances; other
        // units never reach it.
        if ((tempUnit.isCommanderVP() || tempUnit.isIconLink()) && (tempUnit as CommanderVP).isARASEnable()) {
            setUpAutoReverseStop()
        }
    }

    private fun setupAuxiliaries(){
        val auxiliariesChild = ArrayList<ArrayList<String>>()

        if (tempUnit.isCommanderVP() || tempUnit.isIconLink()) {

            val aux1OptionList = ArrayList<String>()
            aux1OptionList.add(getString(R.string.aux_1_relay_abbreviation))
            aux1OptionList.add(tempUnit.relay1.controlType.toString(activity))
            aux1OptionList.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            auxiliariesChild.add(aux1OptionList)

            val aux2OptionList = ArrayList<String>()
            aux2OptionList.add(getString(R.string.aux_2_relay_abbreviation))
            aux2OptionList.add(tempUnit.relay2.controlType.toString(activity))
            aux2OptionList.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            auxiliariesChild.add(aux2OptionList)

        }
        // An empty section adds no header and does not advance the position, so unsupported units
        // show no blank groups.
        if (auxiliariesChild.size > 0) {
            listDataHeader.add(getString(R.string.auxiliaries_title))
            // listDataHeader and setsectionPosition grow together, so setsectionPosition always
            // indexes the header just added. Children are keyed by header text, so two sections
            // with the same title would share one entry and the later one wins.
            listDataChild[listDataHeader[setsectionPosition]] = auxiliariesChild
            setsectionPosition++
        }

    }

    private fun setupEndGuns() {
        val endgunsChild = ArrayList<ArrayList<String>>()

        if (tempUnit.isFieldCommander() || tempUnit.isPrecisionLink() || tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
            val pivotController = tempUnit as PivotController
            // With no attached activity there are no preferences, so the units fall back to
            // English.
            val prefs = activity?.let { PreferenceManager.getDefaultSharedPreferences(it) }
            var _usesMetricUnits = false
            if (prefs != null) {
                _usesMetricUnits = prefs.getBoolean("usesMetricUnits", false)
            }

            var inches = englishUnitType.ENGLISH_UNIT_FEET.toString(activity).trim()
            if (_usesMetricUnits) {
                inches = metricUnitType.METRIC_UNIT_METER.toString(activity).trim()
            }

            // FCV units get neither the length row nor the flow rate row, so their section can end
            // up empty.
            if (!tempUnit.isFCV()) {
                val endgunLengthChild = ArrayList<String>()
                endgunLengthChild.add(getString(R.string.endgun_length_title) + " (" + inches + ")")
                endgunLengthChild.add(df0.format(pivotController.endgunLength))
                endgunLengthChild.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                endgunsChild.add(endgunLengthChild)

            }
            var gpm = englishUnitType.ENGLISH_UNIT_GPM.toString(activity).trim()
            if (_usesMetricUnits) {
                gpm = metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(activity).trim()
            }

            if (!tempUnit.isFCV()) {
                val endGunGPMValue = ArrayList<String>()
                endGunGPMValue.add(getString(R.string.endgun_flow_rate_title) + " (" + gpm + ")")
                endGunGPMValue.add(df2.format(pivotController.endgunFlowRate))
                endGunGPMValue.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                endgunsChild.add(endGunGPMValue)
            }

            if (tempUnit.isCommanderVP()|| tempUnit.isIconLink()) {
                val commanderVP = tempUnit as CommanderVP
                val endGunOption3 = ArrayList<String>()
                endGunOption3.add(getString(R.string.endgun_3_title))
                // The stored value is "true" or "false" and drives the toggle switch.
                endGunOption3.add(commanderVP.hasEndgun3Equipped.toString() + "")
                endGunOption3.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                endgunsChild.add(endGunOption3)

                val endGunOption4 = ArrayList<String>()
                endGunOption4.add(getString(R.string.endgun_4_title))
                endGunOption4.add(commanderVP.hasEndgun4Equipped.toString() + "")
                endGunOption4.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(activity))
                endgunsChild.add(endGunOption4)
            }
        }
        if (endgunsChild.size > 0) {
            listDataHeader.add(getString(R.string.endguns_title))
            listDataChild[listDataHeader[setsectionPosition]] = endgunsChild
            setsectionPosition++
        }
    }

    private fun setupFullRunTime() {
        val fullRunTimeChild = ArrayList<ArrayList<String>>()
        // This cast runs before any unit-type check, so tempUnit must be a PivotController
        // whenever this method is called.
        val pivotController = tempUnit as PivotController

        if (pivotController.isSwingUniversal()) {
            val fullRunTimeOption = ArrayList<String>()
            fullRunTimeOption.add(getString(R.string.linear_full_run_time_title))
            // Produces "<hours> <hour abbreviation> <minutes> <minute abbreviation>". Only the
            // hour abbreviation is lowercased, using the device locale.
            fullRunTimeOption.add(pivotController.linearFullHr.toString() + " " + getString(R.string.hour_abbreviation).toLowerCase(Locale.getDefault()) + " " +
                    pivotController.linearFullMin.toString() + " " + getString(R.string.minute_abbreviation))
            fullRunTimeOption.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            fullRunTimeChild.add(fullRunTimeOption)
        }

        if(tempUnit.isFieldCommander() || tempUnit.isPrecisionLink() || tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
            val fullRunTimeOption = ArrayList<String>()
            var title = getString(R.string.full_run_time_title)
            if (tempUnit.isIconLink()) {
                // IconLink units on a north-south or east-west lateral get the linear title. Every
                // other lateral value gets the pivot title.
                title = if (pivotController.lateral == lateralType.LATERAL_NS || pivotController.lateral == lateralType.LATERAL_EW) {
                    getString(R.string.linear_full_run_time_title)
                } else {
                    getString(R.string.pivot_full_run_time_title)
                }
            }
            fullRunTimeOption.add(title)
            fullRunTimeOption.add(pivotController.fullHr.toString() + " " + getString(R.string.hour_abbreviation).toLowerCase(Locale.getDefault()) + " " +
                    pivotController.fullMin.toString() + " " + getString(R.string.minute_abbreviation))
            fullRunTimeOption.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            // The optional fourth entry is a status label. Only the first matching condition is
            // added, so "review" takes precedence over "resolve mismatch", which takes precedence
            // over "invalid value".
            fullRunTimeOption.run {
                when {
                    isFullRunTimeActive() ->{
                        add(getString(R.string.review_text))
                    }
                    isFullRunTimeMismatch() ->{
                        add(getString(R.string.resolve_mismatch))
                    }
                    isFullRunTimeNotInRange() ->{
                        add(getString(R.string.invalid_value))
                    }
                }

            }
            fullRunTimeChild.add(fullRunTimeOption)

        }
        if (fullRunTimeChild.size > 0) {
            listDataHeader.add(getString(R.string.full_run_time_title))
            listDataChild[listDataHeader[setsectionPosition]] = fullRunTimeChild
            setsectionPosition++
        }
    }

    private fun setupWaterApplication() {
        val waterApplication = ArrayList<ArrayList<String>>()

        if(tempUnit.isFieldCommander() || tempUnit.isPrecisionLink() || tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
            val pc = tempUnit as PivotController
            val prefs = activity?.let { PreferenceManager.getDefaultSharedPreferences(it) }

            var usesMetricUnits = false
            if (prefs != null) {
                usesMetricUnits = prefs.getBoolean("usesMetricUnits", false)
            }

            if( tempUnit.isIconLink() && pc.lateral == lateralType.CIRCLE) {
                val commanderVP = tempUnit as CommanderVP
                val selectValueOption = ArrayList<String>()
                selectValueOption.add(getString(R.string.select_value_to_edit_title))
                selectValueOption.add(commanderVP.selectValueToEdit.toString(activity))
                selectValueOption.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                waterApplication.add(selectValueOption)
            }


            var units = englishUnitType.ENGLISH_UNIT_GPM.toString(activity).trim()
            // English flow rates always show one decimal, so 250 becomes "250.0" gpm. Metric rates
            // show up to three decimals with trailing zeros dropped, so 250 becomes "250" and
            // 12.3456 becomes "12.346".
            var displayValue = df1.format(pc.flowRate)

            if( usesMetricUnits ) {
                units = metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(activity).trim()
                displayValue = df3.format(pc.flowRate)
            }

            val flowRateOption = ArrayList<String>()
            var flowrateTitle = getString(R.string.linear_flow_rate_title)
            if(pc.lateral== lateralType.CIRCLE){
                flowrateTitle= getString(R.string.pivot_flow_rate_title)
            }
            flowRateOption.add(flowrateTitle)
            flowRateOption.add(getString(R.string.rate_value,displayValue  , units))

            // While a flow rate mismatch exists, the row is read-only. Otherwise it can be edited
            // in place.
            if (isFlowRateMismatch()) {
                flowRateOption.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
            } else {
                flowRateOption.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
            }
            flowRateOption.run {
                when {
                    isFlowRateActive() ->{
                        add(getString(R.string.review_text))
                    }
                    isFlowRateMismatched() ->{
                        add(getString(R.string.resolve_mismatch))
                    }
                    isFlowRateNotInRange() ->{
                        add(getString(R.string.invalid_value))
                    }
                }
            }
            waterApplication.add(flowRateOption)

            if (tempUnit.isIconLink() && pc.lateral == lateralType.CIRCLE) {
                // Trimming drops every leading and trailing character up to and including space,
                // not only ordinary whitespace. Here the unit follows the unit's own metric
                // setting rather than the app preference.
                var minAppDepthUnit = englishUnitType.ENGLISH_UNIT_INCHES.toString(activity).trim({ it <= ' ' })
                if (tempUnit.shouldDisplayMetricUnits())
                    minAppDepthUnit = metricUnitType.METRIC_UNIT_MILLIMETER.toString(activity).trim({ it <= ' ' })

                val commanderVP = tempUnit as CommanderVP

                val minimumAppDepthOption = ArrayList<String>()
                minimumAppDepthOption.add(getString(R.string.minimum_app_depth_title))
                minimumAppDepthOption.add(getString(R.string.rate_value,commanderVP.minAppDepth() , minAppDepthUnit))
                // The depth row is editable only when there is no mismatch and the value is in
                // range.
                if (!isMinAppDepthMismatch() && !isMinDepthNotInRange()) {
                    minimumAppDepthOption.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(activity))
                } else {
                    minimumAppDepthOption.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(activity))
                }
                minimumAppDepthOption.run {
                    when {
                        isMinAppDepthActive() -> {
                            add(getString(R.string.review_text))
                        }
                        isMinAppDepthMismatched() -> {
                            add(getString(R.string.resolve_mismatch))
                        }
                        isMinDepthNotInRange() -> {
                            add(getString(R.string.invalid_value))
                        }
                    }
                }
                waterApplication.add(minimumAppDepthOption)
            }
        }
        if (waterApplication.size > 0) {
            listDataHeader.add(getString(R.string.water_application_title))
            listDataChild[listDataHeader[setsectionPosition]] = waterApplication
            setsectionPosition++
        }
    }

    /**
     * True only when a mismatch exists, it has been dismissed, no review edit is in progress, and
     * the temporary run time is active.
     */
    fun isFullRunTimeActive() = hasFullRunTimeMismatch() &&
            isFullRunTimeDismissed() && !isFullRunTimeReviewEdit() && isTempFullRunTimeActive()

    fun isFlowRateActive() = flowRateMismatch() && hasTempFlowRateMismatch() &&
            isFlowRateDismissed() && !isFlowRateReviewEdit()

    private fun isMinAppDepthActive() = minAppDepthMismatch() && hasTempMinAppDepthMismatch() &&
            isFlowRateDismissed() && !isMinAppDepthReviewEdit()
}
