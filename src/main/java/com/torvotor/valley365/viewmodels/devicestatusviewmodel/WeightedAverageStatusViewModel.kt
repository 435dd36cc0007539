/*
 * Drives the status card for weighted-average units. The callout is hidden and empty, every box
 * slot is an empty INVISIBLE box, and the last-reading line comes from the unit's analog soil
 * probe.
 */
package com.torvotor.valley365.viewmodels.devicestatusviewmodel

import android.content.Context
import android.view.View
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.AquaTrac
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit

class WeightedAverageStatusViewModel(context: Context, unit: Unit) : SerialUnitStatusViewModel(context, unit) {

    override fun getStatusCalloutVisibility(): Int =
         View.GONE

    /**
     * The box row is VISIBLE only for an AquaTrac without weighted average selected. Every other
     * case is INVISIBLE, which keeps its space but hides it.
     */
    override fun getStatusBoxViewVisibility(): Int =
         if (this.unit.isAquaTrac && !((this.unit) as AquaTrac).isATWeightedAverageSelected) View.VISIBLE else View.INVISIBLE

    /**
     * The value, threshold and sensor views share one rule: they are shown only for an AquaTrac
     * with weighted average selected, and are otherwise GONE.
     */
    override fun getAtWtAvgValueVisibility(): Int =
         if (this.unit.isAquaTrac && (this.unit as AquaTrac).isATWeightedAverageSelected) View.VISIBLE else View.GONE

    override fun getAtWtAvgThresholdValueVisibility(): Int =
         if (this.unit.isAquaTrac && (this.unit as AquaTrac).isATWeightedAverageSelected) View.VISIBLE else View.GONE

    override fun getAtWtAvgSensorValueVisibility(): Int =
         if (this.unit.isAquaTrac && (this.unit as AquaTrac).isATWeightedAverageSelected) View.VISIBLE else View.GONE

    override fun getBottomLastReadingVisibility(): Int =
         View.VISIBLE

    override fun createBottomLastReadingString(): String {
        // The cast requires a SerialUnit, and the result is empty when the analog probe has no
        // last reading.
        val serialUnit = this.unit as SerialUnit
        var lastReadingString = context.getString(R.string.last_probe_reading_title)
        return if (serialUnit.analogSoilProbe.SMLastReading == null) {
            ""
        } else {
            val lastReading = serialUnit.analogSoilProbe.SMLastReading
            "$lastReadingString: ${getFormattedDatetimeString(lastReading)}"
        }
    }

    override fun getStatusBoxForIndex(index: Int): StatusBox {
        return StatusBox(View.INVISIBLE)
    }

    override fun createStatusCalloutString(): String {
        return ""
    }
}
