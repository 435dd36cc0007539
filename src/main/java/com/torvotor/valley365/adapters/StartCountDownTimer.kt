/*
 * Shows a ticking HH:MM:SS countdown in a TextView for a timed command, updating once per second.
 * When the countdown ends, commands with the always frequency ask their unit for the next
 * execution time. The adapter's startCountDown is then called with the milliseconds until that
 * time, so the timer is replaced rather than reused.
 */
package com.torvotor.valley365.adapters

import android.os.CountDownTimer
import android.text.format.DateUtils
import android.widget.TextView

import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date

import kotlin.math.floor

import net.renraren.wagnetmobile.dataobjects.TimedCommand
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

internal class StartCountDownTimer(
    millisInFuture: Long,
    private val countDownView: TextView,
    private val timedCommand: TimedCommand,
    private val unit: Unit?,
    private val adapter: TimedCmdSetupAdapter
) : CountDownTimer(millisInFuture, 1000) {

    /**
     * Splits the remaining time into hours, minutes and seconds with floor. For example, 3,725,000
     * ms gives hours 1, a remainder of 125,000, minute 2 and seconds 5, shown as "01:02:05".
     */
    override fun onTick(leftTimeInMilliseconds: Long) {
        val longTime = leftTimeInMilliseconds.toDouble()
        val hours = floor(
            longTime /
                    DateUtils.HOUR_IN_MILLIS
        )
        val remainder = longTime - DateUtils.HOUR_IN_MILLIS * hours
        val minute = floor(
            remainder / DateUtils.MINUTE_IN_MILLIS
        )
        val seconds = floor(
            (remainder - DateUtils.MINUTE_IN_MILLIS * minute) / DateUtils.SECOND_IN_MILLIS
        )
        // The "00" pattern pads each part to at least two digits, so 100 or more hours still print
        // every digit.
        val formatter = DecimalFormat("00")
        val time = "" + formatter.format(hours) + ":" +
                formatter.format(minute) + ":" + formatter.format(seconds)
        countDownView.text = "" + time
    }

    override fun onFinish() {
        countDownView.text = "00:00:00"
        // Commands that always repeat restart the countdown towards their next execution
        if (timedCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
            // When unit is null the command's time becomes null and no new countdown is started.
            timedCommand.time = unit?.getNextExecutionTimeForCommand(timedCommand)
            if (unit != null) {
                val now = Calendar.getInstance(unit.timezone)
                now.time = Date()
                val executionTime = Calendar.getInstance(unit.timezone)
                executionTime.time = timedCommand.time
                // Both calendars use the unit's time zone, and the gap between their millisecond
                // values becomes the next countdown length.
                adapter.startCountDown(
                    countDownView, timedCommand,
                    executionTime.timeInMillis - now.timeInMillis
                )
            }
        }
    }
}
