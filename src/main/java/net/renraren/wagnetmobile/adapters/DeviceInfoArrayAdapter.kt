/*
 * Builds the sectioned device-information list for the unit the application currently holds, for a
 * RecyclerView with group headers and child rows. setSectionNumbers decides which sections apply
 * to the unit's type and model. It gives each one a consecutive group index and fills that
 * section's row list; a section that does not apply keeps index -1 and so never matches a group
 * position. Most sections store each row as the toString of a two-item list, such as "[Title,
 * Value]", which the bind methods strip of brackets and split on ", " to fill the label and detail
 * views. View types are layout resource ids, and every section reports at least one child, so an
 * empty section can show a "none" row.
 */
package net.renraren.wagnetmobile.adapters

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.TimedCmdSetupActivity
import com.torvotor.valley365.dataobjects.Alerts
import com.torvotor.valley365.dataobjects.parseAndFormatDateTime
import com.torvotor.valley365.fragments.AlertsFragment
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.AquaTrac
import net.renraren.wagnetmobile.dataobjects.Command
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.CropLink
import net.renraren.wagnetmobile.dataobjects.Fault
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.IconLink
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.PrecisionLink
import net.renraren.wagnetmobile.dataobjects.Relay
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.TimedCommand
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.FaultCategoryType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.SendPendingCommandsTask
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.convertMinutesToTextString
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.convertMinutesToTextStringForTimeToSis
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionAngleFrequency
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementSystemType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTypeNumber
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitTypeNumber
import net.renraren.wagnetmobile.dataobjects.WeatherTrac
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * The adapter reaches the device data through casts to concrete classes, chosen by unitType or by
 * the is... flags, so each cast depends on the unit object really being of that class. For
 * example, treating ICON_LINK units as CommanderVP requires IconLink objects to be CommanderVP
 * instances. thisActivity supplies strings, drawables and the layout inflater, and it is also the
 * activity whose result is set from the Alerts header.
 */
class DeviceInfoArrayAdapter(var thisActivity: Activity) : SectionedRecyclerViewAdapter() {
    /**
     * Number of groups shown. setSectionNumbers increments it once for each section it adds, so it
     * is the highest assigned section index plus one, and getGroupCount returns it.
     */
    private var numSections: Int = 0
    /**
     * Each section field holds that section's group position, or -1 when the section is absent for
     * this unit. The when statements in the bind, view-type and count methods compare the group
     * position with these fields, so a -1 field never matches a real position.
     */
    private var faultsSection = -1
    private var activeAlarmsSection = -1
    private var warningsSection: Int = -1
    private var alertsSection: Int = -1
    private var activeCmdsSection: Int = -1
    private var scheduledCmdsSection: Int = -1
    private var recentCmdsSection: Int = -1
    private var cycleSection = -1
    private var infoSection = -1
    private var panelSection = -1
    private var systemSection = -1
    private var fillModeSection = -1
    private var operationSection = -1
    private var scallingSection = -1
    private var alarmParametersSection = -1
    /**
     * The string-row lists hold one entry per child row, each made by calling toString on a list
     * of title and value. The bind code reverses this by removing the brackets and splitting on
     * delimiters.
     */
    private var warningRows: ArrayList<String> = ArrayList()
    private var cycleRows: ArrayList<String> = ArrayList()
    private var infoRows: ArrayList<String> = ArrayList()
    private var panelRows: ArrayList<String> = ArrayList()
    /**
     * The alert, fault and command row lists keep the objects themselves rather than formatted
     * strings, and their child views read fields from those objects.
     */
    private var alertsRows: ArrayList<Alerts> = ArrayList()
    /**
     * The unit being displayed, taken from the application in init. The setup methods copy data
     * from it only when setSectionNumbers runs, while the bind methods read it again on every call
     * (fault location, time zone, available commands).
     */
    var thisUnit: Unit
    private var faultRows: ArrayList<Fault> = ArrayList()
    /**
     * activeCmdsRows, recentCmdsRows and scheduledCmdsRows can end up referring to the unit's own
     * lists rather than copies, because the setup methods assign those lists directly when they
     * are not empty.
     */
    private var activeCmdsRows: ArrayList<Command> = ArrayList()
    private var recentCmdsRows: ArrayList<Command> = ArrayList()
    private var scheduledCmdsRows: ArrayList<TimedCommand> = ArrayList()
    private var activeAlarmsRows: ArrayList<String> = ArrayList()
    private var systemRows: ArrayList<String> = ArrayList()
    private var fillModeRows: ArrayList<String> = ArrayList()
    private var operationRows: ArrayList<String> = ArrayList()
    private var scallingRows: ArrayList<String> = ArrayList()
    private var alarmParametersRows: ArrayList<String> = ArrayList()
    /**
     * These hold only the holder of the latest child bind. Each onBindChildViewHolder call
     * overwrites the field with the holder it was given, so no state carries from one call to the
     * next.
     */
    private lateinit var oneLineChildViewHolder: AgSenseViewHolders.ListViewChildDetailTextViewHolder
    private lateinit var twoLineChildViewHolder: AgSenseViewHolders.ListViewChildTwoLineImageViewHolder

    /**
     * Whole numbers with grouping, e.g. 1234.6 becomes "1,235". DecimalFormat rounds half-even by
     * default and uses the default locale's separators.
     */
    private val df0 = DecimalFormat("#,##0")
    /**
     * One fixed decimal place, e.g. 12.34 becomes "12.3"; used for system amps, panel voltage and
     * the speed-adjusted rate.
     */
    private val df1 = DecimalFormat("#,##0.0")
    /**
     * Two fixed decimals, used for battery voltage: 12.6 becomes "12.60".
     */
    private val df2 = DecimalFormat("#,##0.00")
    /**
     * Up to two decimals, with no grouping and no forced leading zero, so 12.0 becomes "12" and
     * 0.5 becomes ".5". Used for the non-metric panel flow values.
     */
    private val df3 = DecimalFormat("#.##")
    /**
     * Up to three decimals, used for the metric panel flow values: 1.23456 becomes "1.235".
     */
    private val df4 = DecimalFormat("#.###")
    /**
     * Matches the ", " separator that ArrayList.toString puts between items, so splitting a stored
     * row on it recovers the title and the value.
     */
    private var delimiters = ", "
    /**
     * Shown for total and wet hours when the unit's value is null or empty.
     */
    private val emDash = "--"

    /**
     * Takes the unit from the application object, so the activity's application must be a
     * RenraRenApplication. It then builds every section before the adapter is first asked for
     * counts.
     */
    init {
        val applicationInstance = thisActivity.application as RenraRenApplication
        thisUnit = applicationInstance.currentUnit
        setSectionNumbers()
    }

    /**
     * Rebuilds the whole section layout from thisUnit and can be called again to refresh it.
     * Sections are added in a fixed order, each taking the next index from numSections: faults,
     * active alarms, warnings, alerts, active commands, scheduled commands, recent commands,
     * cycle, device info, panel, then the five pump-controller sections. Warnings, alerts, recent
     * commands and info are always added. For example, a unit that gets only those four has them
     * at positions 0 to 3 and numSections 4.
     */
    fun setSectionNumbers() {
        // Every index is reset first, so a section that no longer applies after a refresh does not
        // keep its old position.
        numSections = 0
        faultsSection = -1
        activeAlarmsSection = -1
        warningsSection = -1
        alertsSection = -1
        activeCmdsSection = -1
        scheduledCmdsSection = -1
        recentCmdsSection = -1
        cycleSection = -1
        infoSection = -1
        panelSection = -1
        systemSection = -1
        fillModeSection = -1
        operationSection = -1
        scallingSection = -1
        alarmParametersSection = -1

        //<editor-fold desc="System Faults Section">
        if (thisUnit.unitType === unitTypeNumber.PRECISION_LINK_UNIT_TYPE || thisUnit.unitType === unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                thisUnit.unitType === unitTypeNumber.ICON_LINK_UNIT_TYPE) {
            // Precision Link, Commander VP and ICON Link units always get the faults section. If
            // their fault list turns out empty, getChildrenCount reports one child, which shows
            // the "none" text.
            faultsSection = numSections++
            setupSystemFaultsSection()
        }
        //</editor-fold>
        //<editor-fold desc="System Faults Section">
        if (thisUnit.unitType === unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
            // Pump controllers get the faults section only on enhanced or pro models that
            // currently report at least one fault. The previous block covers other unit types, so
            // at most one of the two assigns faultsSection.
            val vpcUnit = thisUnit as ValleyPumpController
            if (vpcUnit.isEnhanced || vpcUnit.isPro) {
                if (vpcUnit.faults.size > 0) {
                    faultsSection = numSections++
                    setupSystemFaultsSection()
                }
            }
        }
        //</editor-fold>
        //<editor-fold desc="ActiveAlarmsSection">
        if (thisUnit.unitType === unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
            val vpcUnit = thisUnit as ValleyPumpController
            if (vpcUnit.isEnhanced || vpcUnit.isPro) {
                if (vpcUnit.activeAlarms.size > 0) {
                    // Active alarms follow the same rule: only enhanced or pro pump controllers
                    // with at least one alarm get the section.
                    activeAlarmsSection = numSections++
                    setupActiveAlarmsSection()
                }
            }
        }
        //</editor-fold>
        //<editor-fold desc="Warnings Section">
        warningsSection = numSections++
        setupWarningSection()
        //</editor-fold>
        //<editor-fold desc="Alerts Section">
        alertsSection = numSections++
        setupAlertsSection()
        //</editor-fold>
        //<editor-fold desc="Active Commands Section">
        if (thisUnit.isPivotController || thisUnit.isSerialUnit) {
            // Active commands apply to pivot controllers and serial units.
            activeCmdsSection = numSections++
            setupActiveCmdsSection()
        }
        //</editor-fold>
        //<editor-fold desc="Scheduled Commands Section">
        if (thisUnit.isPivotController || thisUnit.unitType === unitTypeNumber.CROP_LINK_UNIT_TYPE) {
            // Scheduled commands apply to pivot controllers and Crop Link units.
            scheduledCmdsSection = numSections++
            setupScheduledCmdsSection()
        }
        if (thisUnit.isValleyPumpController) {
            val vpcUnit = thisUnit as ValleyPumpController
            // Basic pump controllers get scheduled commands only when at least one relay is
            // enabled. Enhanced and pro models never reach this branch.
            if (!vpcUnit.isEnhanced && !vpcUnit.isPro) {
                if (thisUnit.numEnabledRelays >= 1) {
                    scheduledCmdsSection = numSections++
                    setupScheduledCmdsSection()
                }
            }
        }
        //</editor-fold>
        //<editor-fold desc="Recent Commands Section">
        recentCmdsSection = numSections++
        setupRecentCmdsSection()
        //</editor-fold>
        //<editor-fold desc="Cycle Info Section">
        if (thisUnit.isPivotController) {
            // The cycle section needs PivotController data, because setupCycleSection casts
            // thisUnit without checking its type.
            cycleSection = numSections++
            setupCycleSection()
        }
        //</editor-fold>
        //<editor-fold desc="Others Section">
        infoSection = numSections++
        setupInfoSection()
        //</editor-fold>
        //<editor-fold desc="Panel Section">
        if (thisUnit.unitType === unitTypeNumber.PRECISION_LINK_UNIT_TYPE || thisUnit.unitType === unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                thisUnit.unitType === unitTypeNumber.ICON_LINK_UNIT_TYPE) {
            // The panel section uses the same three unit types as the faults section, and
            // setupPanelSection fills rows only for these.
            panelSection = numSections++
            setupPanelSection()
        }
        //</editor-fold>
        //<editor-fold desc="System Section">
        if (thisUnit.isValleyPumpController) {
            val vpcUnit = thisUnit as ValleyPumpController
            if (vpcUnit.isEnhanced || vpcUnit.isPro) {
                // Enhanced or pro pump controllers get five consecutive sections: system, fill
                // mode, operation, scaling and alarm parameters. Each is filled with a fixed
                // number of rows given by RenraRenApplication constants.
                systemSection = numSections++
                setupSystemSection()
                //</editor-fold>
                //<editor-fold desc="Fill Mode Section">
                fillModeSection = numSections++
                setupFillModeSection()
                //</editor-fold>
                //<editor-fold desc="Operation Section">
                operationSection = numSections++
                setupOperationSection()
                //</editor-fold>
                //<editor-fold desc="Scalling Mode Section">
                scallingSection = numSections++
                setupScallingSection()
                //</editor-fold>
                //<editor-fold desc="Alarm Parameters Section">
                alarmParametersSection = numSections++
                setupAlarmParametersSection()
            }
        }
        //</editor-fold>
    }

    /**
     * Collects warning rows in check order: battery, GPS failure, panel lockout, remote lockout,
     * speed override, then ICON Link detail entries. Fixed warnings carry an empty value; for
     * example, a bad battery adds "[<bad battery title>, ]", which the bind code splits into the
     * title and an empty string. With no warnings the list stays empty and the section shows a
     * single "none" row.
     */
    private fun setupWarningSection() {
        warningRows = java.util.ArrayList()

        if (thisUnit.badBattery) {
            val list = ArrayList<String>()
            list.add(thisActivity.getString(R.string.bad_battery_title))
            list.add("")
            warningRows.add(list.toString())
        }
        if (thisUnit.unitType === unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE || thisUnit.unitType === unitTypeNumber.PRECISION_LINK_UNIT_TYPE || thisUnit.unitType === unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
            // GPS failure is detected by comparing gpsfix with the localized kGPSFixNone text.
            // Pump controllers report it only on basic models, while Field Commander and Precision
            // Link units always report it when the fix matches.
            if (thisUnit.gpsfix == thisActivity.getString(R.string.kGPSFixNone)) {
                if (thisUnit.unitType === unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
                    if ((thisUnit as ValleyPumpController).isBasic) {
                        val list = ArrayList<String>()
                        list.add(thisActivity.getString(R.string.gps_failure_title))
                        list.add("")
                        warningRows.add(list.toString())
                    }
                } else {
                    val list = java.util.ArrayList<String>()
                    list.add(thisActivity.getString(R.string.gps_failure_title))
                    list.add("")
                    warningRows.add(list.toString())
                }
            }
        }
        if (thisUnit.unitType === unitTypeNumber.COMMANDER_VP_UNIT_TYPE || thisUnit.unitType === unitTypeNumber.ICON_LINK_UNIT_TYPE) {
            // Commander VP and ICON Link units both read the panel lockout flag through the
            // CommanderVP cast.
            if ((thisUnit as CommanderVP).panelLockoutFlag) {
                val list = java.util.ArrayList<String>()
                list.add(thisActivity.getString(R.string.panel_lockout_title))
                list.add("")
                warningRows.add(list.toString())
            }

        }
        if (thisUnit.unitType === unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
            val vpcUnit = thisUnit as ValleyPumpController
            // Remote lockout is reported only for enhanced pump controllers, not for pro or basic
            // ones.
            if (vpcUnit.isEnhanced && vpcUnit.remoteLockoutFlag) {
                val list = java.util.ArrayList<String>()
                list.add(thisActivity.getString(R.string.remote_lockout_title))
                list.add("")
                warningRows.add(list.toString())
            }
        }

        if (thisUnit.unitType === unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
            if ((thisUnit as FieldCommander).underSpeedOverride) {
                val list = ArrayList<String>()
                list.add(thisActivity.getString(R.string.remote_speed_override_title))
                list.add("")
                warningRows.add(list.toString())
            }
        }
        if (thisUnit.unitType === unitTypeNumber.ICON_LINK_UNIT_TYPE) {
            val iconLinkUnit = thisUnit as IconLink
            // Each detail string becomes its own row, with the value first and its map key second,
            // so the key appears as the row's detail text. For example, a key with three values
            // gives three rows. The !! operators assume that no looked-up list and no list element
            // is null.
            if (iconLinkUnit.mdWarningDetailsHashMap.size > 0) {
                for (key in iconLinkUnit.mdWarningDetailsHashMap.keys) {
                    if (iconLinkUnit.mdWarningDetailsHashMap[key]!!.size > 0) {
                        for (value in iconLinkUnit.mdWarningDetailsHashMap[key]!!) {
                            val list = java.util.ArrayList<String>()
                            list.add(value!!)
                            list.add(key)
                            warningRows.add(list.toString())
                        }
                    }
                }
            }
        }
        Log.d("setupWarningSection", warningRows.size.toString())
    }

    /**
     * The cycle rows depend on whether the machine is a circle or a linear machine. A circle gets
     * the current cycle time and then the full revolution time. A linear machine gets total
     * distance and current distance, each formatted with df0 and suffixed with meters or feet
     * according to shouldDisplayMetricUnits; the number itself is used as the unit returns it.
     * Remaining time, time to stop angle and time to auto reverse are then appended when their
     * conditions hold. For example, a circle Field Commander with stop angle and dual SIS off and
     * direction angles disabled ends with three rows.
     */
    private fun setupCycleSection() {
        cycleRows = java.util.ArrayList()
        val pcUnit = thisUnit as PivotController

        if (pcUnit.lateral != lateralType.CIRCLE) {
            val list = java.util.ArrayList<String>()
            list.add(thisActivity.getString(R.string.total_distance_title))
            var distanceString: String = df0.format(pcUnit.getTravelDistance(false))

            val englishUnitString = englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity)
            if (thisUnit.shouldDisplayMetricUnits()) {

                val metricUnitString = metricUnitType.METRIC_UNIT_METER.toString(thisActivity)
                distanceString += metricUnitString
            } else {
                distanceString += englishUnitString
            }
            list.add(distanceString)
            cycleRows.add(list.toString())
        } else {
            // Circle machines start with the current cycle time instead of a distance.
            cycleRows.add(getCurrentCylceDataSourceArray().toString())
        }
        // The same circle test is taken again as a flag, because the aquaTrac condition below also
        // depends on it.
        val linearPivot: Boolean = pcUnit.lateral != lateralType.CIRCLE
        if (linearPivot) {
            val list = java.util.ArrayList<String>()
            list.add(thisActivity.getString(R.string.current_distance_title))
            var distanceString = df0.format(pcUnit.currDistance)
            val englishUnitString = englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity)
            if (thisUnit.shouldDisplayMetricUnits()) {

                val metricUnitString = metricUnitType.METRIC_UNIT_METER.toString(thisActivity)
                distanceString += metricUnitString
            } else {
                distanceString += englishUnitString
            }
            list.add(distanceString)
            cycleRows.add(list.toString())
        } else {
            val list = java.util.ArrayList<String>()
            list.add(thisActivity.getString(R.string.complete_revolution_title))
            // fullRevTime is a minute count that convertMinutesToTextString turns into display
            // text.
            list.add(convertMinutesToTextString(pcUnit.fullRevTime, thisActivity))
            cycleRows.add(list.toString())
        }

        // aquaTrac is a local flag. It is true for Commander VP or ICON Link units that are not
        // circles and either have hasVriz set or are ICON Link units. It adds the current cycle
        // time and full pass rows and switches the remaining-time label from revolution to pass
        // wording. The CommanderVP cast runs only after the type and circle checks pass, because
        // && short-circuits.
        val aquaTrac = (thisUnit.unitType === unitTypeNumber.COMMANDER_VP_UNIT_TYPE || thisUnit.unitType === unitTypeNumber.ICON_LINK_UNIT_TYPE) && linearPivot && ((thisUnit as CommanderVP).hasVriz || thisUnit is IconLink)
        if (aquaTrac) {
            cycleRows.add(getCurrentCylceDataSourceArray().toString())

            //Full Pass
            val list = java.util.ArrayList<String>()
            list.add(thisActivity.getString(R.string.complete_pass_title))
            list.add(convertMinutesToTextString(pcUnit.fullRevTime, thisActivity))
            cycleRows.add(list.toString())
        }
        // Every unit type except Precision Link gets a remaining-time row.
        if (thisUnit.unitType !== unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
            val list = java.util.ArrayList<String>()

            if (aquaTrac) {
                list.add(thisActivity.getString(R.string.remaining_pass_title))
            } else {

                list.add(thisActivity.getString(R.string.remaining_revolution_title))
            }
            list.add(convertMinutesToTextString(pcUnit.remainingRevTime, thisActivity))
            cycleRows.add(list.toString())
        }
        // -1.0 marks an unset angle. The time-to-stop row is therefore offered only when
        // stop-at-angle is enabled, an angle is set and the pivot angle is valid. Field Commander
        // and ICON Link units also qualify through dual SIS when it is enabled with either of its
        // two angles set and the pivot angle is valid.
        var timeToSisEnabled = pcUnit.stopAngleEnabled && pcUnit.stopAtAngle != -1.0 && pcUnit.hasValidPivotAngle()
        var directionAnglesEnabled = false
        if (thisUnit.unitType === unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
            val fcUnit = thisUnit as FieldCommander
            timeToSisEnabled = timeToSisEnabled || (fcUnit.dualSISEnabled && (fcUnit.dualSISAngle != -1.0 || fcUnit.dualSISAngle2 != -1.0) && fcUnit.hasValidPivotAngle())
            // Only Field Commander units can turn on the auto-reverse row; for every other type
            // directionAnglesEnabled stays false.
            directionAnglesEnabled = fcUnit.directionFrequency != directionAngleFrequency.DIRECTION_ANGLES_DISABLED
        } else if (thisUnit.unitType === unitTypeNumber.ICON_LINK_UNIT_TYPE) {
            val iconUnit = thisUnit as IconLink;
            timeToSisEnabled = timeToSisEnabled || (iconUnit.dualSISEnabled && (iconUnit.dualSISAngle != -1.0 || iconUnit.dualSISAngle2 != -1.0) && iconUnit.hasValidPivotAngle())

        }
        if (timeToSisEnabled) {
            val list = java.util.ArrayList<String>()
            // Precision Link units and TL pivots use the stop-angle label, and other units use the
            // SIS label. Only this branch formats the minutes with the SIS-specific converter.
            if (thisUnit.unitType === unitTypeNumber.PRECISION_LINK_UNIT_TYPE || pcUnit.pivotType === pivotTypeNumber.TL_PIVOT) {
                list.add(thisActivity.getString(R.string.time_to_stop_angle_title))
            } else {
                list.add(thisActivity.getString(R.string.time_to_sis_title))
            }
            list.add(convertMinutesToTextStringForTimeToSis(pcUnit.timeToSIS,thisActivity))
            cycleRows.add(list.toString())
        } else if (pcUnit.stopAngleEnabled && aquaTrac) {
            val list = java.util.ArrayList<String>()
            list.add(thisActivity.getString(R.string.time_to_sis_title))
            list.add(convertMinutesToTextString(pcUnit.timeToSIS, thisActivity))
            cycleRows.add(list.toString())
        }
        if (directionAnglesEnabled) {
            val list = java.util.ArrayList<String>()
            val fcUnit = thisUnit as FieldCommander
            list.add(thisActivity.getString(R.string.time_to_auto_rev_title))
            // The auto-reverse estimate is shown only while the machine is moving and has a valid
            // angle; otherwise the row shows the not-applicable text.
            if (fcUnit.hasValidPivotAngle() && fcUnit.isMoving) {
                list.add(convertMinutesToTextString(fcUnit.minutesUntilAutoReverse, thisActivity))
            } else {
                list.add(thisActivity.getString(R.string.not_applicable_title))
            }
            cycleRows.add(list.toString())
        }
        Log.d("setupCycleSection", cycleRows.size.toString())
    }

    /**
     * Returns the raw two-item list, not its string, so callers apply toString before adding it to
     * cycleRows. It casts to PivotController, so it is valid only for pivot controllers.
     */
    private fun getCurrentCylceDataSourceArray(): ArrayList<String> {
        val pivotUnit = thisUnit as PivotController
        val list = java.util.ArrayList<String>()
        list.add(thisActivity.getString(R.string.current_cycle_time_title))
        list.add(convertMinutesToTextString(pivotUnit.currentCycleTime, thisActivity))
        return list
    }

    /**
     * Device info always has eight rows: serial, device type, firmware, battery, signal, power
     * type, service level and carrier. Field Commander and Precision Link add a GPS fix row,
     * Commander VP and ICON Link add panel flow and flow total, and enhanced or pro pump
     * controllers add system type and amps. A Commander VP unit therefore shows ten rows.
     */
    private fun setupInfoSection() {
        infoRows = java.util.ArrayList()
        val list = java.util.ArrayList<String>()
        list.add(thisActivity.getString(R.string.serial_number_title))
        list.add(thisUnit.serialForDisplay)
        infoRows.add(list.toString())


        val list1 = java.util.ArrayList<String>()
        list1.add(thisActivity.getString(R.string.device_type_label))
        // Aqua Trac and Crop Link show the type followed by the service level string. Trimming
        // removes the trailing space left when that string is empty. Pump controllers and Weather
        // Trac use the shortened type name and are not trimmed.
        if (thisUnit.isAquaTrac || thisUnit.isCropLink) {
            val serialUnit = thisUnit as SerialUnit
            val string = "${thisUnit.unitType} ${serialUnit.serviceLevelString}"
            list1.add(string.trim { it <= ' ' })
        } else if (thisUnit.isValleyPumpController || thisUnit.isWeatherTrac) {
            val serialUnit = thisUnit as SerialUnit
            list1.add("${thisUnit.unitType.toShortenedString()} ${serialUnit.serviceLevelString}")
        } else {
            list1.add(thisUnit.unitType.toString())
        }
        infoRows.add(list1.toString())

        val list2 = java.util.ArrayList<String>()
        list2.add(thisActivity.getString(R.string.firmware_version_title))
        // The version goes through df0, so a fractional version is rounded to a whole number.
        list2.add(df0.format(thisUnit.version))
        infoRows.add(list2.toString())

        if (thisUnit.unitType === unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE || thisUnit.unitType === unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
            val list3 = java.util.ArrayList<String>()
            list3.add(thisActivity.getString(R.string.gps_fix_title))
            list3.add(thisUnit.gpsfix)
            infoRows.add(list3.toString())

        }
        val list3 = java.util.ArrayList<String>()
        list3.add(thisActivity.getString(R.string.battery_voltage_title))
        // Battery voltage always uses two decimals and the volt suffix, whatever the metric
        // setting.
        val voltage: String = df2.format(thisUnit.batt)
        val voltageString: String = englishUnitType.ENGLISH_UNIT_VOLT.toString(thisActivity)
        list3.add(voltage + voltageString)
        infoRows.add(list3.toString())


        val list4 = java.util.ArrayList<String>()
        list4.add(thisActivity.getString(R.string.signal_strength_title))
        list4.add(df0.format(thisUnit.signal))
        infoRows.add(list4.toString())

        val list5 = java.util.ArrayList<String>()
        list5.add(thisActivity.getString(R.string.power_type_title))
        list5.add(thisUnit.powerTypeText)
        infoRows.add(list5.toString())

        val list6 = java.util.ArrayList<String>()
        list6.add(thisActivity.getString(R.string.service_level_title))
        list6.add(thisUnit.serviceLevelText)
        infoRows.add(list6.toString())

        val list7 = java.util.ArrayList<String>()
        list7.add(thisActivity.getString(R.string.carrier_title))
        list7.add(thisUnit.carrierText)
        infoRows.add(list7.toString())

        if (thisUnit.unitType === unitTypeNumber.COMMANDER_VP_UNIT_TYPE || thisUnit.unitType === unitTypeNumber.ICON_LINK_UNIT_TYPE) {
            val pcUnit = thisUnit as CommanderVP
            val list8 = java.util.ArrayList<String>()
            list8.add(thisActivity.getString(R.string.panel_flow_title))
            // With metric display, the value is formatted with df4 and given the
            // cubic-meters-per-minute suffix. Otherwise it uses df3 and the gallons-per-minute
            // suffix.
            val valueString =
                    if (pcUnit.shouldDisplayMetricUnits()) df4.format(pcUnit.getPanelFlowMertricValue(pcUnit.panelFlow)) + metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_MINUTE.toString(thisActivity)
                    else df3.format(pcUnit.getPanelFlowMertricValue(pcUnit.panelFlow)) + englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity)
            list8.add(valueString)
            infoRows.add(list8.toString())
        }

        if (thisUnit.unitType === unitTypeNumber.COMMANDER_VP_UNIT_TYPE || thisUnit.unitType === unitTypeNumber.ICON_LINK_UNIT_TYPE) {
            val pcUnit = thisUnit as CommanderVP
            val list8 = java.util.ArrayList<String>()
            list8.add(thisActivity.getString(R.string.panel_flow_total_title))
            // The flow total follows the same pattern, with cubic meters or gallons as the suffix.
            val valueString =
                    if (pcUnit.shouldDisplayMetricUnits()) df4.format(pcUnit.getPanelFlowTotalMertricValue(pcUnit.panelFlowTotal)) + metricUnitType.METRIC_UNIT_CUBIC_METER.toString(thisActivity)
                    else df3.format(pcUnit.getPanelFlowTotalMertricValue(pcUnit.panelFlowTotal)) + englishUnitType.ENGLISH_UNIT_GALLON.toString(thisActivity)
            list8.add(valueString)
            infoRows.add(list8.toString())
        }
        if (thisUnit.isValleyPumpController) {
            val vpcUnit = thisUnit as ValleyPumpController
            // Only enhanced or pro pump controllers add system type and system amps; amps use one
            // decimal and the ampere suffix.
            if (vpcUnit.isEnhanced || vpcUnit.isPro) {
                val list8 = java.util.ArrayList<String>()
                list8.add(thisActivity.getString(R.string.system_type_title))
                list8.add(vpcUnit.systemType)
                infoRows.add(list8.toString())

                val list9 = java.util.ArrayList<String>()
                list9.add(thisActivity.getString(R.string.system_amps_title))
                val amps: String = df1.format(vpcUnit.systemAmps)
                val ampsString: String = englishUnitType.ENGLISH_UNIT_AMPERE.toString(thisActivity)
                list9.add(amps + ampsString)
                infoRows.add(list9.toString())

            }
        }
        Log.d("setupInfoSection", infoRows.size.toString())
    }

    /**
     * Precision Link and the CommanderVP family get different panel rows, and other types leave
     * the list empty. Precision Link gets nineteen fixed rows, mostly preformatted strings from
     * the unit, plus df0 numbers with minute or second abbreviations and enabled or disabled text
     * for the two safety flags. Commander VP and ICON Link get thirteen rows, or fifteen when
     * isSwingUniversal is set. Swing universal machines add linear hours-per-pass and linear
     * minimum application depth rows ahead of the general ones.
     */
    private fun setupPanelSection() {
        panelRows = java.util.ArrayList()
        if (thisUnit.unitType === unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
            val plUnit = thisUnit as PrecisionLink
            val list = java.util.ArrayList<String>()
            list.add(thisActivity.getString(R.string.ppc_version_title))
            list.add(df0.format(plUnit.panelVersion))
            panelRows.add(list.toString())
            val list1 = java.util.ArrayList<String>()
            list1.add(thisActivity.getString(R.string.circle_to_use_title))
            // Circle to use is shown as the circle title text followed directly by the df0 number,
            // with no separator added here.
            list1.add(thisActivity.getString(R.string.circle_title) + df0.format(plUnit.circleToUse))
            panelRows.add(list1.toString())
            val list2 = java.util.ArrayList<String>()
            list2.add(thisActivity.getString(R.string.position_sensor_title))
            list2.add(plUnit.positionSensor)
            panelRows.add(list2.toString())
            val list3 = java.util.ArrayList<String>()
            list3.add(thisActivity.getString(R.string.last_wheel_track_title))
            list3.add(plUnit.lastWheelTrackString)
            panelRows.add(list3.toString())
            val list4 = java.util.ArrayList<String>()
            list4.add(thisActivity.getString(R.string.irrigated_radius_title))
            list4.add(plUnit.irrigatedRadiusString)
            panelRows.add(list4.toString())
            val list5 = java.util.ArrayList<String>()
            list5.add(thisActivity.getString(R.string.water_flow_title))
            list5.add(plUnit.waterFlowString)
            panelRows.add(list5.toString())
            val list6 = java.util.ArrayList<String>()
            list6.add(thisActivity.getString(R.string.last_tower_gear_title))
            list6.add(plUnit.lastTowerGear)
            panelRows.add(list6.toString())
            val list7 = java.util.ArrayList<String>()
            list7.add(thisActivity.getString(R.string.last_tower_tire_title))
            list7.add(plUnit.lastTowerTireString)
            panelRows.add(list7.toString())
            val list8 = java.util.ArrayList<String>()
            list8.add(thisActivity.getString(R.string.overwater_sensor_title))
            list8.add(plUnit.overwaterSensor)
            panelRows.add(list8.toString())
            val list9 = java.util.ArrayList<String>()
            list9.add(thisActivity.getString(R.string.overwater_time_title))
            // Overwater time is a whole number followed by the minute abbreviation; sensor safety
            // below uses the second abbreviation in the same way.
            val minuteString: String = df0.format(plUnit.overwaterTime) + thisActivity.getString(R.string.minute_abbreviation)
            list9.add(minuteString)
            panelRows.add(list9.toString())
            val list10 = java.util.ArrayList<String>()
            list10.add(thisActivity.getString(R.string.min_app_rate_title))
            list10.add(plUnit.minRateString)
            panelRows.add(list10.toString())
            val list11 = java.util.ArrayList<String>()
            list11.add(thisActivity.getString(R.string.max_app_rate_title))
            list11.add(plUnit.maxRateString)
            panelRows.add(list11.toString())
            val list12 = java.util.ArrayList<String>()
            list12.add(thisActivity.getString(R.string.max_speed_title))
            list12.add(plUnit.maxSpeedString)
            panelRows.add(list12.toString())
            val list13 = java.util.ArrayList<String>()
            list13.add(thisActivity.getString(R.string.speed_adjusted_rate_title))
            list13.add(df1.format(plUnit.speedAdjustedRate))
            panelRows.add(list13.toString())
            val list14 = java.util.ArrayList<String>()
            list14.add(thisActivity.getString(R.string.et_sensor_safety_title))
            val secondString: String = df0.format(plUnit.sensorSafety) + thisActivity.getString(R.string.second_abbreviation)
            list14.add(secondString)
            panelRows.add(list14.toString())
            val list15 = java.util.ArrayList<String>()
            list15.add(thisActivity.getString(R.string.et_sensor_speed_title))
            // The two safety settings are booleans shown as enabled or disabled text.
            if (plUnit.sensorSpeedCon) {
                list15.add(thisActivity.getString(R.string.enabled))
            } else {
                list15.add(thisActivity.getString(R.string.disabled))
            }
            panelRows.add(list15.toString())
            val list16 = java.util.ArrayList<String>()
            list16.add(thisActivity.getString(R.string.wrong_direction_safety_title))
            if (plUnit.wrongDirectionSafety) {
                list16.add(thisActivity.getString(R.string.enabled))
            } else {
                list16.add(thisActivity.getString(R.string.disabled))
            }
            panelRows.add(list16.toString())
            val list17 = java.util.ArrayList<String>()
            list17.add(thisActivity.getString(R.string.system_run_time_title))
            list17.add(RenraRenApplication.convertMinutesToTextString(plUnit.systemRunTime, thisActivity))
            panelRows.add(list17.toString())
            val list18 = java.util.ArrayList<String>()
            list18.add(thisActivity.getString(R.string.units_title))
            // The Units row reflects the panel's own measurement setting, not
            // shouldDisplayMetricUnits.
            if (plUnit.panelMeasurementType === measurementSystemType.MEASUREMENT_SYSTEM_METRIC) {
                list18.add(thisActivity.getString(R.string.metric_title))
            } else {
                list18.add(thisActivity.getString(R.string.english_title))
            }
            panelRows.add(list18.toString())
        } else if (thisUnit.unitType === unitTypeNumber.COMMANDER_VP_UNIT_TYPE || thisUnit.unitType === unitTypeNumber.ICON_LINK_UNIT_TYPE) {
            val pcUnit = thisUnit as CommanderVP
            //Type
            val list = java.util.ArrayList<String>()
            list.add(thisActivity.getString(R.string.type_title))
            list.add(pcUnit.panelType)
            panelRows.add(list.toString())
            //Software Version
            val list1 = java.util.ArrayList<String>()
            list1.add(thisActivity.getString(R.string.software_version_title))
            list1.add(pcUnit.panelVersion)
            panelRows.add(list1.toString())
            //Voltage
            val list2 = java.util.ArrayList<String>()
            list2.add(thisActivity.getString(R.string.voltage_title))
            val voltage: String = df1.format(pcUnit.panelVoltage)
            val voltageString: String = englishUnitType.ENGLISH_UNIT_VOLT.toString(thisActivity)
            list2.add(voltage + voltageString)
            panelRows.add(list2.toString())
            //Lockout
            val list3 = java.util.ArrayList<String>()
            list3.add(thisActivity.getString(R.string.lockout_title))
            if (pcUnit.panelLockoutFlag) {
                // On and off text is uppercased using the default locale.
                list3.add(thisActivity.getString(R.string.on).toUpperCase(Locale.getDefault()))
            } else {
                list3.add(thisActivity.getString(R.string.off).toUpperCase(Locale.getDefault()))
            }
            panelRows.add(list3.toString())
            //Program
            val list4 = java.util.ArrayList<String>()
            list4.add(thisActivity.getString(R.string.program_title))
            if (pcUnit.programFlag) {
                list4.add(thisActivity.getString(R.string.on).toUpperCase(Locale.getDefault()))
            } else {
                list4.add(thisActivity.getString(R.string.off).toUpperCase(Locale.getDefault()))
            }
            panelRows.add(list4.toString())
            //Pressure Lower Limit
            val list5 = java.util.ArrayList<String>()
            list5.add(thisActivity.getString(R.string.pressure_lower_limit_title))
            // Only the suffix switches between bar and psi; the number is the same df0 value in
            // both cases.
            val pressureLowerLimitString =
                    if (pcUnit.shouldDisplayMetricUnits()) df0.format(pcUnit.pressureLowerLimit) + metricUnitType.METRIC_UNIT_BAR.toString(thisActivity)
                    else df0.format(pcUnit.pressureLowerLimit) + englishUnitType.ENGLISH_UNIT_PSI.toString(thisActivity)
            list5.add(pressureLowerLimitString)
            panelRows.add(list5.toString())
            //Pressure Delay
            val list6 = java.util.ArrayList<String>()
            list6.add(thisActivity.getString(R.string.pressure_delay_title))
            val seconddString: String = df0.format(pcUnit.pressureDelay) + thisActivity.getString(R.string.second_abbreviation)
            list6.add(seconddString)
            panelRows.add(list6.toString())
            //Aras Delay Delay
            val list7 = java.util.ArrayList<String>()
            list7.add(thisActivity.getString(R.string.aras_delay_title))
            val arasDelayString: String = df0.format(pcUnit.autoRestartDelay) + thisActivity.getString(R.string.second_abbreviation)
            list7.add(arasDelayString)
            panelRows.add(list7.toString())
            //Direction Offset
            val list8 = java.util.ArrayList<String>()
            list8.add(thisActivity.getString(R.string.direction_offset_title))
            // A degree sign follows the whole-number offset.
            val offsetString: String = df0.format(pcUnit.directionOffset) + "\u00B0"
            list8.add(offsetString)
            panelRows.add(list8.toString())
            //Linear min rev time
            if (pcUnit.isSwingUniversal) {
                val list9 = java.util.ArrayList<String>()
                list9.add(thisActivity.getString(R.string.hours_pass_at_hundread_percent))
                val revTimeString: String = pcUnit.linearMinRevTime + " " + thisActivity.getString(R.string.hour_abbreviation)
                list9.add(revTimeString)
                panelRows.add(list9.toString())
            }
            //Min Rev Time
            val list9 = java.util.ArrayList<String>()
            // Circle and swing universal machines label the next row per revolution, and linear
            // machines label it per pass.
            if (pcUnit.lateral == lateralType.CIRCLE || pcUnit.isSwingUniversal) {
                list9.add(thisActivity.getString(R.string.hours_rev_at_hundread_percent))
            } else if (pcUnit.isLinear) {
                list9.add(thisActivity.getString(R.string.hours_pass_at_hundread_percent))
            }
            val revTimeString: String = pcUnit.minRevTime + " " + thisActivity.getString(R.string.hour_abbreviation)
            list9.add(revTimeString)
            panelRows.add(list9.toString())
            //Minimum App Depth
            val inchesString = englishUnitType.ENGLISH_UNIT_INCHES.toString(thisActivity).trim { it <= ' ' }
            var mmString = ""
            if (thisUnit.shouldDisplayMetricUnits()) {
                mmString = metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity).trim { it <= ' ' }
            }
            val unitRateString = if (thisUnit.shouldDisplayMetricUnits()) mmString else inchesString

            if (pcUnit.isSwingUniversal) {
                val list10 = java.util.ArrayList<String>()
                list10.add(thisActivity.getString(R.string.linear_minimum_app_depth_title))
                // rate_value takes the rate and the unit string as its two arguments; the linear
                // rate comes from linearMinAppRate.
                list10.add(thisActivity.getString(R.string.rate_value, pcUnit.linearMinAppRate(), unitRateString))
                panelRows.add(list10.toString())
            }
            val list10 = java.util.ArrayList<String>()
            if (pcUnit.lateral == lateralType.CIRCLE || pcUnit.isSwingUniversal) {
                list10.add(thisActivity.getString(R.string.minimum_app_depth_title))
            } else if (pcUnit.isLinear) {
                list10.add(thisActivity.getString(R.string.linear_minimum_app_depth_title))
            }
            list10.add(thisActivity.getString(R.string.rate_value, pcUnit.minAppRate(), unitRateString))
            panelRows.add(list10.toString())
            //Total Hours
            val list11 = ArrayList<String>()
            list11.add(thisActivity.getString(R.string.total_hours))
            // isNullOrEmpty covers both a null and an empty value, so the dash placeholder appears
            // in either case.
            list11.add(if (pcUnit.totalHours.isNullOrEmpty()) emDash else pcUnit.totalHours)
            panelRows.add(list11.toString())
            //Wet Hours
            val list12 = ArrayList<String>()
            list12.add(thisActivity.getString(R.string.wet_hours))
            list12.add(if (pcUnit.wetHours.isNullOrEmpty()) emDash else pcUnit.wetHours)
            panelRows.add(list12.toString())
        }
        Log.d("setupPanelSection", panelRows.size.toString())
    }

    /**
     * Reads the shared alerts list held by AlertsFragment and keeps the alerts whose serial equals
     * this unit's serial converted to an Int, in their original order. For example, fourteen
     * matching alerts give ten rows, and none give one "none" row in the view. The shared list is
     * read only here, so newer alerts appear only after setSectionNumbers runs again.
     */
    private fun setupAlertsSection() {
        val alertsList: Iterable<Alerts> = AlertsFragment.alertsList

        // Only the alerts of the current unit
        val filterList = alertsList.filter { it.serial == thisUnit.serial.toInt() }

        alertsRows = java.util.ArrayList()
        // When no alert matches, alertsRows stays empty.
        if (!filterList.isEmpty()) {
            Log.i("setupAlertsSection", "${filterList.size},$filterList")
            // Show at most the first 10 alerts
            this.alertsRows = if (filterList.size >= 10) {
                filterList.take(10) as ArrayList<Alerts>
            } else {
                filterList as ArrayList<Alerts>
            }
        }
        Log.d("setupAlertsSection", alertsRows.size.toString())
    }

    /**
     * Copies the unit's faults into a fresh list; a null fault list leaves it empty because of the
     * safe call. Commander VP and ICON Link share the CommanderVP path.
     */
    private fun setupSystemFaultsSection() {
        faultRows = java.util.ArrayList()

        if (thisUnit.unitType === unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
            val plUnit = thisUnit as PrecisionLink
            plUnit.faults?.forEach { fault -> faultRows.add(fault) }
        } else if (thisUnit.unitType === unitTypeNumber.COMMANDER_VP_UNIT_TYPE || thisUnit.unitType === unitTypeNumber.ICON_LINK_UNIT_TYPE) {
            val pcUnit = thisUnit as CommanderVP
            pcUnit.faults?.forEach { fault -> faultRows.add(fault) }
        }

        if (thisUnit.unitType === unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
            val vpUnit = thisUnit as ValleyPumpController
            vpUnit.faults?.forEach { fault -> faultRows.add(fault) }
        }

        Log.d("setupSystemFaultsSection", faultRows.size.toString())
    }

    /**
     * Both branches end up typed as Unit, so the casts only check the unit's class, and activeCmds
     * is read through Unit. A non-empty list is shared with the unit rather than copied, and an
     * empty one leaves the fresh empty list.
     */
    private fun setupActiveCmdsSection() {
        activeCmdsRows = java.util.ArrayList()
        val unit: Unit = if (thisUnit.isPivotController) {
            thisUnit as PivotController
        } else {
            thisUnit as SerialUnit
        }
        val list: ArrayList<Command> = unit.activeCmds
        if (list.isNotEmpty()) {
            activeCmdsRows = list
        }
        Log.d("setupActiveCmdsSection", activeCmdsRows.size.toString())
    }

    /**
     * Recent commands come from fiveCmds on pivot controllers, or on Crop Link, Aqua Trac, pump
     * controller and Weather Trac units. Any other unit type leaves the list empty.
     */
    private fun setupRecentCmdsSection() {
        recentCmdsRows = java.util.ArrayList()
        if (thisUnit.isPivotController) {
            val list: ArrayList<Command> = (thisUnit as PivotController).fiveCmds
            if (list.isNotEmpty()) {
                recentCmdsRows = list
            }
        } else {
            when (thisUnit.unitType) {
                unitTypeNumber.CROP_LINK_UNIT_TYPE -> {
                    val list: ArrayList<Command> = (thisUnit as CropLink).fiveCmds
                    if (list.isNotEmpty()) {
                        recentCmdsRows = list
                    }
                }
                unitTypeNumber.AQUA_TRAC_UNIT_TYPE -> {
                    val list: ArrayList<Command> = (thisUnit as AquaTrac).fiveCmds
                    if (list.isNotEmpty()) {
                        recentCmdsRows = list
                    }
                }
                unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE -> {
                    val list: ArrayList<Command> = (thisUnit as ValleyPumpController).fiveCmds
                    if (list.isNotEmpty()) {
                        recentCmdsRows = list
                    }
                }
                unitTypeNumber.WEATHER_TRAC_UNIT_TYPE -> {
                    val list: ArrayList<Command> = (thisUnit as WeatherTrac).fiveCmds
                    if (list.isNotEmpty()) {
                        recentCmdsRows = list
                    }
                }
                unitTypeNumber.WEATHER_TRAC_UNIT_TYPE -> {
                    val list: ArrayList<Command> = (thisUnit as WeatherTrac).fiveCmds
                    if (list.isNotEmpty()) {
                        recentCmdsRows = list
                    }
                }
            }
        }
        Log.d("setupRecentCmdsSection", recentCmdsRows.size.toString())
    }

    /**
     * Timed commands follow the same pattern for pivot controllers, Crop Link and pump
     * controllers. Pivot controllers are checked first, so the type-specific branches apply only
     * to other units.
     */
    private fun setupScheduledCmdsSection() {
        scheduledCmdsRows = java.util.ArrayList()
        if (thisUnit.isPivotController) {
            val list: ArrayList<TimedCommand> = (thisUnit as PivotController).timedCommands
            if (!list.isEmpty()) {
                scheduledCmdsRows = list
            }
        } else if (thisUnit.unitType === unitTypeNumber.CROP_LINK_UNIT_TYPE) {
            val list: ArrayList<TimedCommand> = (thisUnit as CropLink).timedCommands
            if (!list.isEmpty()) {
                scheduledCmdsRows = list
            }
        } else if (thisUnit.unitType === unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
            val list: ArrayList<TimedCommand> = (thisUnit as ValleyPumpController).timedCommands
            if (!list.isEmpty()) {
                scheduledCmdsRows = list
            }
        }
        Log.d("setupScheduledCmdsSection", scheduledCmdsRows.size.toString())
    }

    /**
     * Unlike the other setup methods, this one does not start from a fresh list. It takes the pump
     * controller's activeAlarms list directly, and setSectionNumbers calls it only for pump
     * controllers that have alarms.
     */
    private fun setupActiveAlarmsSection() {
        if (thisUnit.unitType === unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
            val list = (thisUnit as ValleyPumpController).activeAlarms
            activeAlarmsRows = list
        }
        Log.d("setupActiveAlarmsSection", activeAlarmsRows.size.toString())
    }

    private fun setupSystemSection() {
        systemRows = java.util.ArrayList()
        if (thisUnit.unitType === unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
            val vpUnit = thisUnit as ValleyPumpController
            // One row for each index, built from the unit's title and value for that index. The
            // row count is the fixed section size from RenraRenApplication.
            for (i in 0 until RenraRenApplication.VPC_INFO_TAB_SYSTEM_SECTION_SIZE) {
                val list1 = java.util.ArrayList<String>()
                list1.add(vpUnit.getSystemTitle(i))
                list1.add(vpUnit.getSystemValueForRow(i))
                systemRows.add(list1.toString())
            }
        }
        Log.d("setupSystemSection", systemRows.size.toString())
    }

    /**
     * Fill mode rows are built like the system rows: one title and value pair per index, up to the
     * fill-mode section size constant.
     */
    private fun setupFillModeSection() {
        fillModeRows = java.util.ArrayList()
        if (thisUnit.unitType === unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
            val vpUnit = thisUnit as ValleyPumpController
            for (i in 0 until RenraRenApplication.VPC_INFO_TAB_FILL_MODE_SECTION_SIZE) {
                val list1 = java.util.ArrayList<String>()
                list1.add(vpUnit.getFillModeTitle(i))
                list1.add(vpUnit.getFillModeValueForRow(i))
                fillModeRows.add(list1.toString())
            }
        }
        Log.d("setupFillModeSection", fillModeRows.size.toString())
    }

    /**
     * Operation rows use the same index loop, with the operations section size constant.
     */
    private fun setupOperationSection() {
        operationRows = java.util.ArrayList()
        if (thisUnit.unitType === unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
            val vpUnit = thisUnit as ValleyPumpController
            for (i in 0 until RenraRenApplication.VPC_INFO_TAB_OPERATIONS_SECTION_SIZE) {
                val list1 = java.util.ArrayList<String>()
                list1.add(vpUnit.getOperationTitle(i))
                list1.add(vpUnit.getOperationValueForRow(i))
                operationRows.add(list1.toString())
            }
        }
        Log.d("setupOperationSection", operationRows.size.toString())
    }

    /**
     * Scaling rows use the same index loop, with the scaling section size constant.
     */
    private fun setupScallingSection() {
        scallingRows = java.util.ArrayList()
        if (thisUnit.unitType === unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
            val vpUnit = thisUnit as ValleyPumpController
            for (i in 0 until RenraRenApplication.VPC_INFO_TAB_SCALING_SECTION_SIZE) {
                val list1 = java.util.ArrayList<String>()
                list1.add(vpUnit.getScalingTitle(i))
                list1.add(vpUnit.getScalingValueForRow(i))
                scallingRows.add(list1.toString())
            }
        }
        Log.d("setupScallingSection", scallingRows.size.toString())
    }

    /**
     * Alarm parameter rows use the same index loop, with the alarm parameters section size
     * constant.
     */
    private fun setupAlarmParametersSection() {
        alarmParametersRows = java.util.ArrayList()
        if (thisUnit.unitType === unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
            val vpUnit = thisUnit as ValleyPumpController
            for (i in 0 until RenraRenApplication.VPC_INFO_TAB_ALARM_PARAMETERS_SECTION_SIZE) {
                val list1 = java.util.ArrayList<String>()
                list1.add(vpUnit.getAlarmParametersTitle(i))
                list1.add(vpUnit.getAlarmParametersValueForRow(i))
                alarmParametersRows.add(list1.toString())
            }
        }
        Log.d("setupalarmParametersSection", alarmParametersRows.size.toString())
    }

    /**
     * viewType is itself a layout resource id, as returned by getGroupItemViewType and
     * getChildItemViewType, so it is inflated directly and then wrapped in the matching holder
     * class. An unknown id falls back to the group holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = thisActivity.layoutInflater
        val v = inflater.inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.view_list_item_child_oneline -> AgSenseViewHolders.ListViewChildDetailTextViewHolder(v)
            R.layout.view_list_item_child_twoline -> AgSenseViewHolders.ListViewChildTwoLineImageViewHolder(v)
            R.layout.view_list_item_group -> AgSenseViewHolders.ListViewGroupIconTextViewImageHolder(v)
            else -> AgSenseViewHolders.ListViewGroupIconTextViewImageHolder(v)
        }
    }

    /**
     * Every header hides its detail label and sets an icon and title for its section. The trailing
     * image is shown only for active alarms, alerts and scheduled commands. Holders are recycled,
     * so each branch sets the image visibility itself; otherwise a header could keep a button left
     * visible by another section.
     */
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val groupHolder = holder as AgSenseViewHolders.ListViewGroupIconTextViewImageHolder
        groupHolder.detailTextLabel.visibility = View.GONE
        when (groupPosition) {
            //<editor-fold desc="System Faults Section">
            faultsSection -> {
                groupHolder.imageView.visibility = View.GONE
                groupHolder.iconView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.info_faults))
                groupHolder.textLabel.text = thisActivity.getString(R.string.system_faults_title)
            }
            //</editor-fold>
            //<editor-fold desc="ActiveAlarmsSection">
            activeAlarmsSection -> {
                groupHolder.imageView.visibility = View.GONE
                // The reset image is set, but it stays hidden unless the unit offers the
                // reset-alarms command. When shown, a tap opens the confirmation in
                // showAlarmAlert.
                groupHolder.imageView.setImageResource(R.drawable.remove_active_alarms)
                groupHolder.iconView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.info_active_alarms))
                groupHolder.textLabel.text = thisActivity.getString(R.string.active_alarms_title)
                if (thisUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kPCResetAlarms), null)) {
                    groupHolder.imageView.visibility = View.VISIBLE
                    groupHolder.imageView.setOnClickListener { showAlarmAlert() }
                } else {
                    groupHolder.imageView.visibility = View.GONE
                }
            }
            //</editor-fold>
            //<editor-fold desc="Warnings Section">
            warningsSection -> {
                groupHolder.imageView.visibility = View.GONE
                groupHolder.iconView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.info_warnings))
                groupHolder.textLabel.text = thisActivity.getString(R.string.warnings_title)
            }
            //</editor-fold>
            //<editor-fold desc="ALerts Section">
            alertsSection -> {
                // The Alerts header always shows the more button. Tapping it logs an analytics
                // event, returns RESULT_OK to the caller with the device-info tab marker and the
                // unit's serial, then closes the activity through onBackPressed. The result is set
                // before going back so that it is in place when the activity finishes.
                groupHolder.imageView.visibility = View.VISIBLE
                groupHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.dv_more))
                groupHolder.iconView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.info_alerts))
                groupHolder.textLabel.text = thisActivity.getString(R.string.kAlertSection)
                groupHolder.imageView.setOnClickListener {
                    FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getDeviceInfoParams(thisUnit.serial, thisUnit.unitType.toString(), "Alerts", "Device Info", thisUnit.lateralType))

                    val intent = Intent()
                    intent.putExtra("DeviceInfoTab", "DeviceInfoTab")
                    intent.putExtra("DeviceSerial", thisUnit.serial)
                    thisActivity.setResult(Activity.RESULT_OK, intent)
                    thisActivity.onBackPressed()
                }

            }
            //</editor-fold>
            //<editor-fold desc="ActiveCommands Section">
            activeCmdsSection -> {
                groupHolder.imageView.visibility = View.GONE
                groupHolder.iconView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.info_active))
                groupHolder.textLabel.text = thisActivity.getString(R.string.active_commands)
            }
            //</editor-fold>
            //<editor-fold desc="Schedule Commands Section">
            scheduledCmdsSection -> {
                groupHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.dv_more))
                groupHolder.iconView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.info_scheduled))
                groupHolder.textLabel.text = thisActivity.getString(R.string.schedule_command_title)
                // The more button appears only when the unit offers a timed start or timed stop
                // command, and it opens the timed command setup screen. Otherwise the button is
                // made invisible, which keeps its space, and its listener is cleared so a recycled
                // header cannot open that screen.
                if (thisUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kTimedStartCmdAbility), null) || thisUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kTimedStopCmdAbility), null)) {
                    groupHolder.imageView.visibility = View.VISIBLE
                    groupHolder.imageView.setOnClickListener {
                        FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getDeviceInfoParams(thisUnit.serial, thisUnit.unitType.toString(), "Scheduled Commands", "Device Info", thisUnit.lateralType))

                        val intent = Intent(thisActivity, TimedCmdSetupActivity::class.java)
                        intent.putExtra("FromInfoScheduleSection", "ScheduledTab")
                        ContextCompat.startActivity(thisActivity, intent, null)
                    }
                } else {
                    groupHolder.imageView.visibility = View.INVISIBLE
                    groupHolder.imageView.setOnClickListener(null)
                }
            }
            //</editor-fold>
            //<editor-fold desc="RecentCommands Section">
            recentCmdsSection -> {
                groupHolder.imageView.visibility = View.GONE
                groupHolder.iconView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.info_history))
                groupHolder.textLabel.text = thisActivity.getString(R.string.recent_commands_title)
            }
            //</editor-fold>
            //<editor-fold desc="Cycle Info Section">
            cycleSection -> {
                groupHolder.imageView.visibility = View.GONE
                groupHolder.iconView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.info_cycle))
                groupHolder.textLabel.text = thisActivity.getString(R.string.cycle_info_title)
            }
            //</editor-fold>
            //<editor-fold desc="Others Section">
            infoSection -> {
                groupHolder.imageView.visibility = View.GONE
                groupHolder.iconView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.info_device))
                groupHolder.textLabel.text = thisActivity.getString(R.string.kDeviceSection)
            }
            //</editor-fold>
            //<editor-fold desc="Panel Section">
            panelSection -> {
                groupHolder.imageView.visibility = View.GONE
                groupHolder.iconView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.info_panel))
                groupHolder.textLabel.text = thisActivity.getString(R.string.panel_info_title)
            }
            //</editor-fold>
            //<editor-fold desc="System Section">
            systemSection -> {
                groupHolder.imageView.visibility = View.GONE
                groupHolder.iconView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.info_system))
                groupHolder.textLabel.text = thisActivity.getString(R.string.system_title)
            }
            //</editor-fold>
            //<editor-fold desc="Fill Mode Section">
            fillModeSection -> {
                groupHolder.imageView.visibility = View.GONE
                groupHolder.iconView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.info_fill_mode))
                groupHolder.textLabel.text = thisActivity.getString(R.string.fill_mode_title)
            }
            //</editor-fold>
            //<editor-fold desc="Operation Section">
            operationSection -> {
                groupHolder.imageView.visibility = View.GONE
                groupHolder.iconView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.info_operation))
                groupHolder.textLabel.text = thisActivity.getString(R.string.operation_title)
            }
            //</editor-fold>
            //<editor-fold desc="Scalling Mode Section">
            scallingSection -> {
                groupHolder.imageView.visibility = View.GONE
                groupHolder.iconView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.info_scaling))
                groupHolder.textLabel.text = thisActivity.getString(R.string.scaling_title)
            }
            //</editor-fold>

            //<editor-fold desc="chnage logo and string for alarm parameter">
            alarmParametersSection -> {
                groupHolder.imageView.visibility = View.GONE
                groupHolder.iconView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.info_alarm_parameters))
                groupHolder.textLabel.text = thisActivity.getString(R.string.alarms_title)
            }
            //</editor-fold>

        }
    }

    /**
     * Binds child rows section by section. Each branch casts the holder to the type that
     * getChildItemViewType gives for that section, so the two methods must agree or the cast
     * fails. When a section's list is empty, the single child from getChildrenCount shows the
     * "none" text. String rows are split back into title and value; for example, "[Serial Number,
     * 12345]" becomes "Serial Number, 12345" and then ["Serial Number", "12345"].
     */
    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
        when (groupPosition) {
            //<editor-fold desc="System Faults Section">
            faultsSection -> {
                oneLineChildViewHolder = holder as AgSenseViewHolders.ListViewChildDetailTextViewHolder
                oneLineChildViewHolder.detailTextLabel.visibility = View.GONE
                // Pivot controllers with at least one tower show the unit's fault location as the
                // detail text on every fault row. Other units keep the detail hidden.
                if (thisUnit.isPivotController && (thisUnit as PivotController).towerNum > 0) {
                    oneLineChildViewHolder.detailTextLabel.visibility = View.VISIBLE
                    var towerLocation = (thisUnit as PivotController).faultLocation
                    oneLineChildViewHolder.detailTextLabel.text = towerLocation
                }
                if (faultRows.size > 0) {
                    val fault = faultRows[childPosition]
                    // The fault name is stripped of brackets and split like the string rows, and
                    // only its first piece becomes the default title.
                    val fieldArray: List<String> = fault.faultName.replace("[", "").replace("]", "").split(delimiters)
                    var faultTitle = fieldArray[0]
                    if (thisUnit.isPivotController) {
                        val pivotUnitTemp = (thisUnit as PivotController)
                        // For pivot controllers, a lone fault is titled by the unit's overall
                        // fault category. With several faults, each one with a positive fault
                        // number gets its name from FaultCategoryType, and the rest keep the title
                        // taken from the fault name.
                        if (faultRows.size == 1) {
                            val faultCodeCategoryType = pivotUnitTemp.faultCategory
                            faultTitle = faultCodeCategoryType.toString(thisActivity)
                        } else if (faultRows.size > 1) {
                            if (fault.faultNum > 0) {
                                faultTitle = FaultCategoryType.getFaultName(thisActivity, fault.faultNum)
                            }
                        }
                    }
                    oneLineChildViewHolder.textLabel.text = faultTitle // Update your holder's views
                } else {
                    oneLineChildViewHolder.textLabel.text = thisActivity.getString(R.string.none_title)
                }
            }
            //</editor-fold>
            //<editor-fold desc="ActiveAlarmsSection">
            activeAlarmsSection -> {
                oneLineChildViewHolder = holder as AgSenseViewHolders.ListViewChildDetailTextViewHolder
                oneLineChildViewHolder.detailTextLabel.visibility = View.GONE
                if (activeAlarmsRows.size > 0) {
                    // Alarm rows are plain strings, and only their first piece before any ", " is
                    // shown.
                    val fieldArray: List<String> = activeAlarmsRows[childPosition].replace("[", "").replace("]", "").split(delimiters)
                    oneLineChildViewHolder.textLabel.text = fieldArray[0] // Update your holder's views
                } else {
                    oneLineChildViewHolder.textLabel.text = thisActivity.getString(R.string.none_title)
                }
            }
            //</editor-fold>
            //<editor-fold desc="Warnings Section">
            warningsSection -> {
                oneLineChildViewHolder = holder as AgSenseViewHolders.ListViewChildDetailTextViewHolder
                oneLineChildViewHolder.detailTextLabel.visibility = View.GONE
                if (warningRows.size > 0) {
                    val fieldArray: List<String> = warningRows[childPosition].replace("[", "").replace("]", "").split(delimiters)
                    oneLineChildViewHolder.textLabel.text = fieldArray[0] // Update your holder's views
                    // ICON Link units with model warning details show the second piece as detail
                    // text. For those rows it is the map key; for the fixed warnings added earlier
                    // it is an empty string.
                    if (thisUnit.isIconLink && (thisUnit as IconLink).mdWarningDetailsHashMap.size > 0) {
                        oneLineChildViewHolder.detailTextLabel.visibility = View.VISIBLE
                        oneLineChildViewHolder.detailTextLabel.text = fieldArray[1] // Update your holder's views
                    }
                } else {
                    oneLineChildViewHolder.textLabel.text = thisActivity.getString(R.string.none_title)
                }
            }
            //</editor-fold>
            //<editor-fold desc="ALerts Section">
            alertsSection -> {
                twoLineChildViewHolder = holder as AgSenseViewHolders.ListViewChildTwoLineImageViewHolder
                twoLineChildViewHolder.statusImageView.visibility = View.GONE
                // With alerts present, the title shows the alert name and the detail shows the
                // formatted time. The empty case hides the title and puts the "none" text in the
                // detail line.
                if (alertsRows.size > 0) {
                    twoLineChildViewHolder.titleLabel.visibility = View.VISIBLE
                    // Process each row from your data list
                    twoLineChildViewHolder.titleLabel.text = alertsRows[childPosition].alert_name
                    var time: String? = alertsRows[childPosition].txt_time
                    // A null time leaves the detail text null instead of calling
                    // parseAndFormatDateTime.
                    twoLineChildViewHolder.detailLabel.text = if (time != null) parseAndFormatDateTime(time) else null// Update your holder's views
                } else {
                    twoLineChildViewHolder.titleLabel.visibility = View.GONE
                    twoLineChildViewHolder.detailLabel.text = thisActivity.getString(R.string.none_title)
                }
            }
            //</editor-fold>
            //<editor-fold desc="ActiveCommands Section">
            activeCmdsSection -> {
                oneLineChildViewHolder = holder as AgSenseViewHolders.ListViewChildDetailTextViewHolder
                oneLineChildViewHolder.detailTextLabel.visibility = View.GONE
                if (activeCmdsRows.size > 0) {
                    // Active commands show only their text, in the one-line layout with the detail
                    // hidden.
                    oneLineChildViewHolder.textLabel.text = activeCmdsRows[childPosition].text
                    Log.d("Active Commands", "dataArray:Name:" + activeCmdsRows[childPosition].text)
                } else {
                    oneLineChildViewHolder.textLabel.text = thisActivity.getString(R.string.none_title)
                }
            }
            //</editor-fold>
            //<editor-fold desc="Schedule Commands Section">
            scheduledCmdsSection -> {
                twoLineChildViewHolder = holder as AgSenseViewHolders.ListViewChildTwoLineImageViewHolder
                twoLineChildViewHolder.statusImageView.visibility = View.GONE
                if (scheduledCmdsRows.size > 0) {
                    twoLineChildViewHolder.titleLabel.visibility = View.VISIBLE
                    val scheduledCmd: TimedCommand = scheduledCmdsRows[childPosition]
                    val commandType = scheduledCmd.type
                    // A start-now command on a pivot controller reads "start". On a Field
                    // Commander with firmware 38 or later, the wait-for-pressure abbreviation is
                    // added when the command requests it. On other units, the relay alias followed
                    // by ON replaces the text when the relay number resolves to a relay. Any other
                    // command type reads stop on pivots, or the relay alias followed by OFF.
                    if (commandType == pendingCommandType.PC_START_NOW) {

                        var text: String = thisActivity.getString(R.string.start)
                        if (thisUnit.isPivotController) {
                            if (thisUnit.isFieldCommander && thisUnit.version >= 38) {
                                if (scheduledCmdsRows[childPosition].waitForPressure) {
                                    text += " " + thisActivity.getString(R.string.wait_for_pressure_abbreviation)
                                }
                            }
                        } else {
                            val relay: Relay? = thisUnit.getRelayByNumber(scheduledCmdsRows[childPosition].relayNum)
                            if (relay != null) {
                                text = relay.alias + " " + thisActivity.getString(R.string.on).toUpperCase(Locale.getDefault())
                            }
                        }
                        twoLineChildViewHolder.titleLabel.text = text// Update your holder's views
                        Log.d("Scheduled Commands", "dataArray:Name:$text")
                    } else {
                        if (thisUnit.isPivotController) {
                            twoLineChildViewHolder.titleLabel.text = thisActivity.getString(R.string.stop)
                            Log.d("Scheduled Commands", "dataArray:Name:" + thisActivity.getString(R.string.stop))
                        } else {
                            val relay: Relay? = thisUnit.getRelayByNumber(scheduledCmdsRows[childPosition].relayNum)
                            if (relay != null) {
                                val text = relay.alias + " " + thisActivity.getString(R.string.off).toUpperCase(Locale.getDefault())
                                twoLineChildViewHolder.titleLabel.text = text
                                Log.d("Scheduled Commands", "dataArray:Name:$text")
                            }
                        }
                    }
                    // Dates use day/month/two-digit year with a 12-hour clock and an AM/PM marker.
                    // They are formatted in the unit's own time zone, not the phone's.
                    val date: Date = scheduledCmdsRows[childPosition].time
                    val formatter =
                            SimpleDateFormat("dd/MM/yy hh:mm a")
                    formatter.timeZone = thisUnit.timezone
                    val strDate: String = formatter.format(date)
                    twoLineChildViewHolder.detailLabel.text = strDate
                } else {
                    twoLineChildViewHolder.titleLabel.visibility = View.GONE
                    twoLineChildViewHolder.detailLabel.text = thisActivity.getString(R.string.none_title)
                }
            }
            //</editor-fold>
            //<editor-fold desc="RecentCommands Section">
            recentCmdsSection -> {
                twoLineChildViewHolder = holder as AgSenseViewHolders.ListViewChildTwoLineImageViewHolder
                // Recent command rows show a status icon, loaded from the command's statusResource
                // drawable id; the alert and scheduled rows hide this view.
                twoLineChildViewHolder.statusImageView.visibility = View.VISIBLE
                val datecommand: Date
                val formatter = SimpleDateFormat("dd/MM/yy hh:mm a")
                formatter.timeZone = thisUnit.timezone
                val dateText: String
                if (recentCmdsRows.size > 0) {
                    twoLineChildViewHolder.titleLabel.visibility = View.VISIBLE
                    // Process each row from your data list
                    twoLineChildViewHolder.titleLabel.text = recentCmdsRows[childPosition].text
                    datecommand = recentCmdsRows[childPosition].time
                    dateText = formatter.format(datecommand)
                    twoLineChildViewHolder.detailLabel.text = dateText
                    val drawable: Drawable = thisActivity.resources.getDrawable(recentCmdsRows[childPosition].statusResource)
                    twoLineChildViewHolder.statusImageView.setImageDrawable(drawable)
                    Log.d("Command History",
                            "dataArray:Name:" + recentCmdsRows[childPosition].text + ", Status:" + recentCmdsRows[childPosition].status)
                } else {
                    twoLineChildViewHolder.titleLabel.visibility = View.GONE
                    twoLineChildViewHolder.detailLabel.text = thisActivity.getString(R.string.none_title)
                }
            }
            //</editor-fold>
            //<editor-fold desc="Cycle Info Section">
            cycleSection -> {
                oneLineChildViewHolder = holder as AgSenseViewHolders.ListViewChildDetailTextViewHolder
                // The cycle, info, panel and pump-controller sections below all show the detail
                // label and put the second piece of the split row in it.
                oneLineChildViewHolder.detailTextLabel.visibility = View.VISIBLE
                if (cycleRows.size > 0) {
                    val fieldArray: List<String> = cycleRows[childPosition].replace("[", "").replace("]", "").split(delimiters)
                    oneLineChildViewHolder.textLabel.text = fieldArray[0]
                    oneLineChildViewHolder.detailTextLabel.text = fieldArray[1] // Update your holder's views
                    Log.d("cycleSection: ",
                            "dataArray: " + cycleRows[childPosition] + ", Key:" + fieldArray[0] + ", Value:" + fieldArray[1])
                } else {
                    oneLineChildViewHolder.textLabel.text = thisActivity.getString(R.string.none_title)
                }
            }
            //</editor-fold>
            //<editor-fold desc="Others Section">
            infoSection -> {
                oneLineChildViewHolder = holder as AgSenseViewHolders.ListViewChildDetailTextViewHolder
                oneLineChildViewHolder.detailTextLabel.visibility = View.VISIBLE
                if (infoRows.size > 0) {
                    val fieldArray: List<String> = infoRows[childPosition].replace("[", "").replace("]", "").split(delimiters)
                    oneLineChildViewHolder.textLabel.text = fieldArray[0]
                    oneLineChildViewHolder.detailTextLabel.text = fieldArray[1] // Update your holder's views
                    Log.d("infoSection: ",
                            "dataArray: " + infoRows[childPosition] + ", Key:" + fieldArray[0] + ", Value:" + fieldArray[1])
                } else {
                    oneLineChildViewHolder.textLabel.text = thisActivity.getString(R.string.none_title)
                }
            }
            //</editor-fold>
            //<editor-fold desc="Panel Section">
            panelSection -> {
                oneLineChildViewHolder = holder as AgSenseViewHolders.ListViewChildDetailTextViewHolder
                oneLineChildViewHolder.detailTextLabel.visibility = View.VISIBLE
                if (panelRows.size > 0) {
                    val fieldArray: List<String> = panelRows[childPosition].replace("[", "").replace("]", "").split(delimiters)
                    oneLineChildViewHolder.textLabel.text = fieldArray[0]
                    oneLineChildViewHolder.detailTextLabel.text = fieldArray[1] // Update your holder's views
                    Log.d("panelSection: ",
                            "dataArray: " + panelRows[childPosition] + ", Key:" + fieldArray[0] + ", Value:" + fieldArray[1])
                } else {
                    oneLineChildViewHolder.textLabel.text = thisActivity.getString(R.string.none_title)
                }
            }
            //</editor-fold>
            //<editor-fold desc="System Section">
            systemSection -> {
                oneLineChildViewHolder = holder as AgSenseViewHolders.ListViewChildDetailTextViewHolder
                oneLineChildViewHolder.detailTextLabel.visibility = View.VISIBLE
                if (systemRows.size > 0) {
                    val fieldArray: List<String> = systemRows[childPosition].replace("[", "").replace("]", "").split(delimiters)
                    oneLineChildViewHolder.textLabel.text = fieldArray[0]
                    oneLineChildViewHolder.detailTextLabel.text = fieldArray[1] // Update your holder's views
                    Log.d("panelSection: ",
                            "dataArray: " + systemRows[childPosition] + ", Key:" + fieldArray[0] + ", Value:" + fieldArray[1])
                } else {
                    oneLineChildViewHolder.textLabel.text = thisActivity.getString(R.string.none_title)
                }
            }
            //</editor-fold>
            //<editor-fold desc="Fill Mode Section">
            fillModeSection -> {
                oneLineChildViewHolder = holder as AgSenseViewHolders.ListViewChildDetailTextViewHolder
                oneLineChildViewHolder.detailTextLabel.visibility = View.VISIBLE
                if (fillModeRows.size > 0) {
                    val fieldArray: List<String> = fillModeRows[childPosition].replace("[", "").replace("]", "").split(delimiters)
                    oneLineChildViewHolder.textLabel.text = fieldArray[0]
                    oneLineChildViewHolder.detailTextLabel.text = fieldArray[1] // Update your holder's views
                    Log.d("panelSection: ",
                            "dataArray: " + fillModeRows[childPosition] + ", Key:" + fieldArray[0] + ", Value:" + fieldArray[1])
                } else {
                    oneLineChildViewHolder.textLabel.text = thisActivity.getString(R.string.none_title)
                }
            }
            //</editor-fold>
            //<editor-fold desc="Operation Section">
            operationSection -> {
                oneLineChildViewHolder = holder as AgSenseViewHolders.ListViewChildDetailTextViewHolder
                oneLineChildViewHolder.detailTextLabel.visibility = View.VISIBLE
                if (operationRows.size > 0) {
                    val fieldArray: List<String> = operationRows[childPosition].replace("[", "").replace("]", "").split(delimiters)
                    oneLineChildViewHolder.textLabel.text = fieldArray[0]
                    oneLineChildViewHolder.detailTextLabel.text = fieldArray[1] // Update your holder's views
                    Log.d("panelSection: ",
                            "dataArray: " + operationRows[childPosition] + ", Key:" + fieldArray[0] + ", Value:" + fieldArray[1])
                } else {
                    oneLineChildViewHolder.textLabel.text = thisActivity.getString(R.string.none_title)
                }
            }
            //</editor-fold>
            //<editor-fold desc="Scalling Mode Section">
            scallingSection -> {
                oneLineChildViewHolder = holder as AgSenseViewHolders.ListViewChildDetailTextViewHolder
                oneLineChildViewHolder.detailTextLabel.visibility = View.VISIBLE
                if (scallingRows.size > 0) {
                    val fieldArray: List<String> = scallingRows[childPosition].replace("[", "").replace("]", "").split(delimiters)
                    oneLineChildViewHolder.textLabel.text = fieldArray[0]
                    oneLineChildViewHolder.detailTextLabel.text = fieldArray[1] // Update your holder's views
                    Log.d("panelSection: ",
                            "dataArray: " + scallingRows[childPosition] + ", Key:" + fieldArray[0] + ", Value:" + fieldArray[1])
                } else {
                    oneLineChildViewHolder.textLabel.text = thisActivity.getString(R.string.none_title)
                }
            }
            //</editor-fold>
            //<editor-fold desc="Alarm Parameters Section">
            alarmParametersSection -> {
                oneLineChildViewHolder = holder as AgSenseViewHolders.ListViewChildDetailTextViewHolder
                oneLineChildViewHolder.detailTextLabel.visibility = View.VISIBLE
                if (alarmParametersRows.size > 0) {
                    val fieldArray: List<String> = alarmParametersRows[childPosition].replace("[", "").replace("]", "").split(delimiters)
                    oneLineChildViewHolder.textLabel.text = fieldArray[0]
                    oneLineChildViewHolder.detailTextLabel.text = fieldArray[1] // Update your holder's views
                    Log.d("panelSection: ",
                            "dataArray: " + alarmParametersRows[childPosition] + ", Key:" + fieldArray[0] + ", Value:" + fieldArray[1])
                } else {
                    oneLineChildViewHolder.textLabel.text = thisActivity.getString(R.string.none_title)
                }
            }
            //</editor-fold>
        }
    }

    /**
     * Asks for confirmation before sending the reset-alarms command. On OK it marks the unit to
     * check for a new reading, then runs SendPendingCommandsTask with that single command key on a
     * new thread, away from the UI thread. Cancel only closes the dialog.
     */
    private fun showAlarmAlert() {

        val dialog: AlertDialog
        val builder = AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style)
        builder.setTitle(thisActivity.getString(R.string.send_command_title))
        builder.setMessage(thisActivity.getString(R.string.reset_alarms_prompt))
        builder.setPositiveButton(
                thisActivity.resources.getString(R.string.ok)
        ) { _, _ ->
            val cmddicts = ArrayList<String>()
            cmddicts.add(thisActivity.getString(R.string.kPCResetAlarms))
            thisUnit.checkForNewReading = true
            val send = SendPendingCommandsTask(thisUnit, cmddicts)
            val thread = Thread(send)
            thread.start()
        }
        builder.setNegativeButton(thisActivity.resources.getString(R.string.cancel)) { _, _ ->
            // User cancelled the dialog
        }
        dialog = builder.create()
        dialog.show()
    }

    /**
     * Alerts, scheduled commands and recent commands use the two-line layout; every other section,
     * and any unmatched position, uses the one-line layout. These ids reach onCreateViewHolder as
     * the view type.
     */
    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        when (groupPosition) {
            //<editor-fold desc="System Faults Section">
            faultsSection -> {
                return R.layout.view_list_item_child_oneline
            }
            //</editor-fold>
            //<editor-fold desc="ActiveAlarmsSection">
            activeAlarmsSection -> {
                return R.layout.view_list_item_child_oneline
            }
            //</editor-fold>
            //<editor-fold desc="Warnings Section">
            warningsSection -> {
                return R.layout.view_list_item_child_oneline
            }
            //</editor-fold>
            //<editor-fold desc="ALerts Section">
            alertsSection -> {
                return R.layout.view_list_item_child_twoline
            }
            //</editor-fold>
            //<editor-fold desc="ActiveCommands Section">
            activeCmdsSection -> {
                return R.layout.view_list_item_child_oneline
            }
            //</editor-fold>
            //<editor-fold desc="Schedule Commands Section">
            scheduledCmdsSection -> {
                return R.layout.view_list_item_child_twoline
            }
            //</editor-fold>
            //<editor-fold desc="RecentCommands Section">
            recentCmdsSection -> {
                return R.layout.view_list_item_child_twoline
            }
            //</editor-fold>
            else -> return R.layout.view_list_item_child_oneline
        }
    }

    /**
     * Every header uses the same group layout, which onCreateViewHolder maps to the group holder.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.view_list_item_group
    }

    /**
     * The group id is the group position, which is unique because each section has its own index.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * A child id is just its position within the group, so the same id appears in every group.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * Group and child items are only their positions; the row data lives in the section lists.
     */
    override fun getGroup(groupPosition: Int): Any {
        return groupPosition
    }

    /**
     * The group count is numSections as last computed by setSectionNumbers.
     */
    override fun getGroupCount(): Int {
        return numSections
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return childPosition
    }

    /**
     * Each present section reports its row count, or 1 when its list is empty so that a "none" row
     * can be shown. A position that matches no section also gets 1.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        when (groupPosition) {
            //<editor-fold desc="System Faults Section">
            faultsSection -> {
                return if (faultRows.size != 0) {
                    faultRows.size
                } else {
                    1
                }
            }
            //</editor-fold>
            //<editor-fold desc="ActiveAlarmsSection">
            activeAlarmsSection -> {
                return if (activeAlarmsRows.size != 0) {
                    activeAlarmsRows.size
                } else {
                    1
                }
            }
            //</editor-fold>
            //<editor-fold desc="Warning Section">
            warningsSection -> {
                return if (warningRows.size != 0) {
                    warningRows.size
                } else {
                    1
                }
            }
            //</editor-fold>
            //<editor-fold desc="Alerts Section">
            alertsSection -> {
                return if (alertsRows.size != 0) {
                    alertsRows.size
                } else {
                    1
                }
            }
            //</editor-fold>
            //<editor-fold desc="Active Commands Section">
            activeCmdsSection -> {
                return if (activeCmdsRows.size != 0) {
                    activeCmdsRows.size
                } else {
                    1
                }
            }
            //</editor-fold>
            //<editor-fold desc="Schedule Commands Section">
            scheduledCmdsSection -> {
                return if (scheduledCmdsRows.size != 0) {
                    scheduledCmdsRows.size
                } else {
                    1
                }
            }
            //</editor-fold>
            //<editor-fold desc="Recent Commands Section">
            recentCmdsSection -> {
                return if (recentCmdsRows.size != 0) {
                    recentCmdsRows.size
                } else {
                    1
                }
            }
            //</editor-fold>
            //<editor-fold desc="Cycle Info Section">
            cycleSection -> {
                return if (cycleRows.size != 0) {
                    cycleRows.size
                } else {
                    1
                }
            }
            //</editor-fold>
            //<editor-fold desc="Other Section">
            infoSection -> {
                return if (infoRows.size != 0) {
                    infoRows.size
                } else {
                    1
                }
            }
            //</editor-fold>
            //<editor-fold desc="Panel Section">
            panelSection -> {
                return if (panelRows.size != 0) {
                    panelRows.size
                } else {
                    1
                }
            }
            //</editor-fold>
            //<editor-fold desc="System Section">
            systemSection -> {
                return if (systemRows.size != 0) {
                    systemRows.size
                } else {
                    1
                }
            }
            //</editor-fold>
            //<editor-fold desc="Fill Mode Section">
            fillModeSection -> {
                return if (fillModeRows.size != 0) {
                    fillModeRows.size
                } else {
                    1
                }
            }
            //</editor-fold>
            //<editor-fold desc="Operation Section">
            operationSection -> {
                return if (operationRows.size != 0) {
                    operationRows.size
                } else {
                    1
                }
            }
            //</editor-fold>
            //<editor-fold desc="Scalling Mode Section">
            scallingSection -> {
                return if (scallingRows.size != 0) {
                    scallingRows.size
                } else {
                    1
                }
            }
            //</editor-fold>
            alarmParametersSection -> {
                return if (alarmParametersRows.size != 0) {
                    alarmParametersRows.size
                } else {
                    1
                }
            }
        }
        return 1
    }
}
