/*
 * Fills the soil-probe status card from the SerialUnit's soil probe. The box row and last-reading
 * line are always shown, and the callout is the probe's summary string. The two box slots show the
 * full and refill levels with the probe's calibration unit.
 */
package com.torvotor.valley365.viewmodels.devicestatusviewmodel

import android.content.Context
import android.view.View
import java.text.DecimalFormat
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.SerialUnit

class SoilProbeStatusViewModel(context: Context, unit: net.renraren.wagnetmobile.dataobjects.Unit) : SerialUnitStatusViewModel(context, unit) {
    override fun getStatusBoxViewVisibility(): Int =
         View.VISIBLE

    override fun getBottomLastReadingVisibility(): Int =
         View.VISIBLE

    override fun createBottomLastReadingString(): String {
        // The cast requires a SerialUnit, and any other Unit type throws ClassCastException here.
        val serialUnit = this.unit as SerialUnit
        var lastReadingString = context.getString(R.string.last_probe_reading_title)
        // When no reading has been recorded, this returns an empty string rather than a title with
        // no date.
        return if (serialUnit.soilProbe.SMLastReading == null) {
            ""
        } else {
            val lastReading = serialUnit.soilProbe.SMLastReading
            "$lastReadingString: ${getFormattedDatetimeString(lastReading)}"
        }
    }

    override fun createStatusCalloutString(): String {
        val serialUnit = this.unit as SerialUnit
        return serialUnit.soilProbe.getSumDisplayString(context)
    }

    override fun getStatusBoxForIndex(index: Int): StatusBox {
        // Slots 0 and 1 are filled only for serial units, and every other case returns an empty
        // INVISIBLE box.
        if (unit.isSerialUnit) {
            when (index) {
                0 -> return fullBox
                1 -> return refillBox
            }
        }
        return StatusBox(View.INVISIBLE)
    }

    private val fullBox: StatusBox
        get() {
            val serialUnit = unit as SerialUnit
            val topText = context.getString(R.string.full_label)
            val bottomText = FORMAT.format(serialUnit.soilProbe.getSMFull(context)) +
                    serialUnit.soilProbe.getSMCalibrationUnitString(context)
            return StatusBox(View.VISIBLE, R.drawable.full_small, topText, bottomText)
        }

    private val refillBox: StatusBox
        get() {
            val serialUnit = unit as SerialUnit
            val topText = context.getString(R.string.refill_label)
            val bottomText = FORMAT.format(serialUnit.soilProbe.getSMRefill(context)) +
                    serialUnit.soilProbe.getSMCalibrationUnitString(context)
            return StatusBox(View.VISIBLE, R.drawable.refill_small, topText, bottomText)
        }

    companion object {
        /**
         * Formats with one decimal and grouping, so 1234.56 becomes 1,234.6 and 0 becomes 0.0.
         */
        private val FORMAT: DecimalFormat = DecimalFormat("#,##0.0")
    }
}
