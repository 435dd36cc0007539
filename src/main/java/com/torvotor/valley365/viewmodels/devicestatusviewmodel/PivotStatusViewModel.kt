/*
 * Fills the status screen of pivot controllers: the map view replaces the status view, the map
 * callout shows position, and up to three status boxes cover faults, start and stop.
 * getStatusBoxForIndex maps slot indexes onto the fault, start and stop builders and shifts them
 * so the fault box appears only for units that report faults. The start and stop boxes combine
 * PivotController fields, FieldCommander extras and the earliest pending command from
 * getEarliestCommand. The builders cast unit to PivotController.
 */
package com.torvotor.valley365.viewmodels.devicestatusviewmodel

import android.content.Context
import android.view.View

import java.text.DecimalFormat

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class PivotStatusViewModel(context: Context, unit: Unit) : DeviceStatusViewModel(context, unit) {
    // Pivot Specific
    override fun getStatusViewVisibility(): Int {
        return View.GONE
    }

    override fun getMapViewVisibility(): Int {
        return View.VISIBLE
    }

    override fun getSubBottomTextVisibility(): Int {
        // The sub-bottom text shows only when towerNum is above 0.
        return if ((unit as PivotController).towerNum > 0) View.VISIBLE else View.GONE
    }

    override fun createMapCalloutString(): String {
        var returnString = ""
        if (unit.isPivotController) {
            val pivotController = unit as PivotController
            // Circle pivots show their angle. Other kinds show the current distance as a grouped
            // whole number with the feet or meter text appended with no space, e.g. 1234.6 becomes
            // "1,235" followed by the unit text.
            if (pivotController.getPivotType() == RenraRenApplication.lateralType.CIRCLE) {
                returnString = pivotController.getPivotAngleString()
            } else {
                val currDistance = pivotController.getCurrDistance()
                var unitString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(context)
                if (pivotController.shouldDisplayMetricUnits()) {
                    unitString = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(context)
                }

                var formatter = DecimalFormat("#,##0")
                returnString = String.format("%s%s", formatter.format(currDistance), unitString)
            }
        }
        return returnString
    }

    override fun createMapCalloutValueString(): String {
        var returnString = ""
        // Only Commander VP units fill this value, with the long text of activeZone_2; other
        // pivots leave it empty.
        if (unit.isCommanderVP) {
            val commanderVP = unit as CommanderVP
            returnString = commanderVP.activeZone_2.toLongString(context)
        }
        return returnString
    }

    override fun getStatusBoxForIndex(index: Int): StatusBox {
        if (unit.isPivotController) {
            // The faults box is only shown first for units that report faults
            var newIndex = index + 1
            if (unit.unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                unit.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) { //AT_COMMANDER_VP
                if ((unit as CommanderVP).faults != null && (unit as CommanderVP).faults.size > 0) {
                    newIndex--
                }
            }
            when (newIndex) {
                0 -> return getFaultsBox()
                1 -> return getStartBox()
                2 -> return getStopBox()
            }
        }
        return StatusBox(4)
    }


    // Faults
    private fun getFaultsBox(): StatusBox {
        val pivotController = unit as PivotController
        val fault_title = context.getString(R.string.system_faults_title)
        var faultName = ""
        var faultPosition = ""

        // Exactly one fault shows its own name, or the category text when the category is not
        // NO_FAULT, plus its location. Otherwise the box shows the count and the generic faults
        // title with no position, e.g. 3 faults give "3 " plus that title.
        if (pivotController.faults.size == 1) {
            faultName = pivotController.faults[0].faultName
            if (pivotController.faultCategory != RenraRenApplication.FaultCategoryType.NO_FAULT) {
                faultName = pivotController.faultCategory.toString(context)
            }
            faultPosition = pivotController.getFaultLocation()
        } else {
            faultName = pivotController.faults.size.toString() + " " + context.getString(R.string.faults_title)
        }

        return StatusBox(0, R.drawable.fault_small, fault_title, faultName, faultPosition)
    }

    // Start
    private fun getStartBox(): StatusBox {
        val pivotController = unit as PivotController
        val infoTitle: String
        val infoValue: String
        // A running circle pivot (FWD, REV or ON) that is not a Tracker SP shows the full
        // revolution time. Every other case shows the earliest pending start-now time or the
        // none-scheduled text.
        if (pivotController.unitType != RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE &&
                pivotController.lateral == RenraRenApplication.lateralType.CIRCLE &&
                (pivotController.status == RenraRenApplication.pivotStatus.FWD || pivotController.status == RenraRenApplication.pivotStatus.REV || pivotController.status == RenraRenApplication.pivotStatus.ON)) {
            infoTitle = context.getString(R.string.complete_revolution_title)
            infoValue = RenraRenApplication.convertMinutesToTextString(pivotController.fullRevTime, context)
        } else {
            infoTitle = context.getString(R.string.start)
            val pendingCommandsTime = getEarliestCommand(RenraRenApplication.pendingCommandType.PC_START_NOW)
            if (pendingCommandsTime != null) {
                infoValue = getFormattedDatetimeString(pendingCommandsTime)
            } else {
                infoValue = context.getString(R.string.none_scheduled)
            }
        }
        return StatusBox(0, R.drawable.start_small_1, infoTitle, infoValue)
    }

    // Time to stop
    private fun getStopBox(): StatusBox {
        val pivotController = unit as PivotController
        val infoTitle: String
        val infoValue: String
        val pendingCommandsTime = getEarliestCommand(RenraRenApplication.pendingCommandType.PC_STOP_NOW)

        if (pivotController.lateral == RenraRenApplication.lateralType.CIRCLE) {
            // In the circle path a minute count of 0 means that event is absent. The branches
            // below pick the smallest nonzero count among the pending stop command, SIS and auto
            // reverse.
            val pendingCommandsMinutes = pivotController.getMinutesUntilNextStopCommand()
            var minsTillSIS = pivotController.getMinutesUntilSIS()
            var minsUntilAutoRev = 0
            if (pivotController.isFieldCommander) {
                val fieldCommander = pivotController as FieldCommander
                var minutesUntilDualSIS = fieldCommander.getMinutesUntilDualSIS()
                // Field Commanders merge their dual SIS time into minsTillSIS. If both are nonzero
                // the smaller is kept, e.g. 40 and 25 give 25. A zero SIS count takes the dual
                // value, and a zero dual value keeps the SIS count.
                if (minutesUntilDualSIS != 0 && minsTillSIS != 0) {
                    minsTillSIS = Math.min(minutesUntilDualSIS, minsTillSIS)
                } else if (minsTillSIS == 0) {
                    minsTillSIS = minutesUntilDualSIS
                }
                minsUntilAutoRev = fieldCommander.getMinutesUntilAutoReverse()
            }

            // A pending stop wins when it is strictly before the other events, e.g. pending 30,
            // SIS 45 and no auto reverse shows the stop command time. The non-null assertion
            // requires that a nonzero pending minute count comes with a pending stop time.
            if (pendingCommandsMinutes != 0 && (minsTillSIS == 0 || pendingCommandsMinutes < minsTillSIS) && (minsUntilAutoRev == 0 || pendingCommandsMinutes < minsUntilAutoRev)) {
                infoTitle = context.getString(R.string.stop)
                infoValue = getFormattedDatetimeString(pendingCommandsTime!!)
            } else if (pivotController.stopAngleEnabled && minsTillSIS != 0 && (pendingCommandsMinutes == 0 || minsTillSIS < pendingCommandsMinutes) && (minsUntilAutoRev == 0 || minsTillSIS < minsUntilAutoRev)) {
                if (pivotController.isPrecisionLink || pivotController.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT) {
                    infoTitle = context.getString(R.string.time_to_stop_angle_title)
                } else {
                    infoTitle = context.getString(R.string.time_to_sis_title)
                }
                infoValue = RenraRenApplication.convertMinutesToTextStringForTimeToSis(pivotController.timeToSIS, context)
            } else if (minsUntilAutoRev != 0 && (pendingCommandsMinutes == 0 || minsUntilAutoRev < pendingCommandsMinutes) && (minsTillSIS == 0 || minsUntilAutoRev < minsTillSIS)) {
                infoTitle = context.getString(R.string.time_to_auto_rev_title)
                infoValue = RenraRenApplication.convertMinutesToTextString(minsUntilAutoRev, context)
            } else if (pivotController.unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE || pivotController.unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
                infoTitle = context.getString(R.string.stop)
                infoValue = context.getString(R.string.none_scheduled)
            } else {
                infoTitle = context.getString(R.string.remaining_revolution_title)
                infoValue = RenraRenApplication.convertMinutesToTextString(pivotController.remainingRevTime, context)
            }
        } else {
            // Non-circle pivots show the SIS time only for Commander VP units with the stop angle
            // enabled. Otherwise they show the earliest pending stop-now time or the
            // none-scheduled text.
            if (pivotController.stopAngleEnabled && pivotController.lateral != RenraRenApplication.lateralType.CIRCLE && pivotController.isCommanderVP) {
                infoTitle = context.getString(R.string.time_to_sis_title)
                infoValue = RenraRenApplication.convertMinutesToTextStringForTimeToSis(pivotController.timeToSIS, context)
            } else {
                infoTitle = context.getString(R.string.stop)
                if (pendingCommandsTime != null) {
                    infoValue = getFormattedDatetimeString(pendingCommandsTime)
                } else {
                    infoValue = context.getString(R.string.none_scheduled)
                }
            }
        }
        return StatusBox(0, R.drawable.stop_small_1, infoTitle, infoValue)
    }
}
