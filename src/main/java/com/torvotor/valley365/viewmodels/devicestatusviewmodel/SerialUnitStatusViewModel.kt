/*
 * Builds status-box content for serial units. The box row shows only when the unit reports a timed
 * start or timed stop command ability. In that case slot 0 holds the relay-on box and slot 1 the
 * relay-off box, each with the earliest pending command of its type or a none-scheduled text. The
 * trigger boxes read the analog sensor picked by configPkSensorVal and add an inch or centimeter
 * suffix based on the unit's metric setting.
 */
package com.torvotor.valley365.viewmodels.devicestatusviewmodel

import android.content.Context
import android.view.View
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.AnalogSensor
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

open class SerialUnitStatusViewModel(context: Context, unit: net.renraren.wagnetmobile.dataobjects.Unit) : DeviceStatusViewModel(context, unit) {
    override fun getStatusBoxViewVisibility(): Int =
         if (this.hasTimedCommands()) View.VISIBLE else View.GONE

    /**
     * Indexes other than 0 and 1, and every index when no timed ability exists, get an empty box
     * marked INVISIBLE.
     */
    override fun getStatusBoxForIndex(index: Int): StatusBox {
        if (hasTimedCommands()) {
            when (index) {
                0 -> return relayOnBox
                1 -> return relayOffBox
            }
        }
        return StatusBox(View.INVISIBLE)
    }

    val relayOnBox: StatusBox
        get() {
            val pendingCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW
            val entryName = context.getString(R.string.relay_on_title)
            val title = this.getRelayName(pendingCommandType, entryName)
            val startCommandDate = this.getEarliestCommand(RenraRenApplication.pendingCommandType.PC_START_NOW)
            // With no pending start command the box shows the none-scheduled text instead of a
            // formatted date.
            val scheduledText = if (startCommandDate != null)
                getFormattedDatetimeString(startCommandDate)
            else
                context.getString(R.string.none_scheduled)
            return StatusBox(View.VISIBLE, R.drawable.relay_on, title, scheduledText)
        }

    val relayOffBox: StatusBox
        get() {
            val pendingCommandType = RenraRenApplication.pendingCommandType.PC_STOP_NOW
            val entryName = context.getString(R.string.relay_off_title)
            val title = this.getRelayName(pendingCommandType, entryName)
            val stopCommandDate = this.getEarliestCommand(RenraRenApplication.pendingCommandType.PC_STOP_NOW)
            val scheduledText = if (stopCommandDate != null)
                getFormattedDatetimeString(stopCommandDate)
            else
                context.getString(R.string.none_scheduled)
            return StatusBox(View.VISIBLE, R.drawable.relay_off, title, scheduledText)
        }

    /**
     * True when the unit has a command for the timed-start key or the timed-stop key, so either
     * ability alone enables the relay boxes.
     */
    open fun hasTimedCommands(): Boolean {
        val hasTimedStartCommand = this.unit.hasCommandForKey(
            context.getString(R.string.kTimedStartCmdAbility),
            null
        )
        val hasTimedStopCommand = this.unit.hasCommandForKey(
            context.getString(R.string.kTimedStopCmdAbility),
            null
        )
        return hasTimedStartCommand || hasTimedStopCommand
    }

    val highTriggerBox: StatusBox
        get() {
            val topText = context.getString(R.string.high_trigger_title)
            // Stays empty when no analog sensor is selected, so the box still shows its title and
            // icon.
            var bottomText = ""
            val sensor = this.analogSensor
            if (sensor != null) {
                // The raw trigger goes through the unit's metric conversion, and then the length
                // label from unitString is appended directly after the number.
                bottomText =
                    this.unit.getMetricConvertedValue(sensor.highTrigger).toString() + this.unitString
            }
            return StatusBox(
                View.VISIBLE,
                R.drawable.icon_high_trigger,
                topText,
                bottomText
            )
        }

    val lowTriggerBox: StatusBox
        get() {
            val topText = context.getString(R.string.low_trigger_title)
            var bottomText = ""
            val sensor = this.analogSensor
            if (sensor != null) {
               bottomText =
                    this.unit.getMetricConvertedValue(sensor.lowTrigger).toString() + this.unitString
            }
            return StatusBox(
                View.VISIBLE,
                R.drawable.icon_low_trigger,
                topText,
                bottomText
            )
        }

    /**
     * A configPkSensorVal of 1 selects the second sensor in the list, and every other value,
     * including 0, selects the first.
     */
    open val analogSensor: AnalogSensor?
        get() = if (this.configPkSensorVal == 1)
            this.unit.analogSensors.get(1)
        else
            this.unit.analogSensors.get(0)

    open val unitString: String
        get() {
            // Inch is the default and is replaced by centimeter only when the unit reports metric
            // display.
            var lengthUnitString =
                RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(context)
            if (this.unit.shouldDisplayMetricUnits()) {
                lengthUnitString =
                    RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER.toString(context)
            }
            return lengthUnitString
        }
}
