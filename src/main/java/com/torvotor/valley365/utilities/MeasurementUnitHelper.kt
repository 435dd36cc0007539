/*
 * Chooses unit labels based on the metric or English flag given at construction. Each property is
 * recomputed on every read by calling toString(context) on the matching RenraRenApplication unit
 * constant.
 */
package com.torvotor.valley365.utilities

import android.content.Context
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/**
 * A helper class for getting the appropriate unit strings based on whether the
 * user's measurement preference is metric or English
 */
class MeasurementUnitHelper(private val usesMetricUnits: Boolean, private val context: Context) {

    /**
     * The metric flag is fixed at construction, so a changed user preference needs a new helper
     * instance.
     */
    val temperatureUnit: String get() = if (usesMetricUnits) RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(context) else RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(context)

    /* Speed */
    val speedUnit: String get() = if(usesMetricUnits) RenraRenApplication.metricUnitType.METRIC_UNIT_MPS.toString(context) else RenraRenApplication.englishUnitType.ENGLISH_UNIT_MPH.toString(context)

    /* Distance */
    val distanceUnit: String get() = if (usesMetricUnits) RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(context) else RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(context)

    /**
     * Unlike distanceUnit, the metric choice here is meter rather than millimeter, while the
     * English choice stays inch for both.
     */
    val rootZoneDistanceUnit: String get() = if (usesMetricUnits) RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(context) else RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(context)

    /* Area */
    val areaUnit: String get() = if(usesMetricUnits) RenraRenApplication.metricUnitType.METRIC_UNIT_HECTARE.toString(context) else  RenraRenApplication.englishUnitType.ENGLISH_UNIT_ACRE.toString(context)

}
