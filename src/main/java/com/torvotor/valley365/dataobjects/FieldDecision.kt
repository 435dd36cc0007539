/*
 * Holds one field's irrigation decision record as Gson maps it from JSON, with each constructor
 * property bound to its JSON key through @SerializedName. The record combines the field's water
 * balance (depletion, root depth, rainfall, irrigation and crop evapotranspiration totals) with
 * details of the equipment, device and probe linked to the field. The get methods return some of
 * these values either unchanged, when the METRIC setting is passed or nothing is passed, or
 * multiplied by a conversion constant from RenraRenApplication for any other setting.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/**
 * Every constructor property takes part in the generated equals, hashCode, toString and copy, so
 * two records are equal only if all values match, including the equipment ones. Only the values
 * that have a get method below are ever converted; the rest, such as day, daysToStress,
 * irrigationDepth and stressIndex, are read as they come from JSON.
 */
data class FieldDecision(
        @SerializedName("farm_ID") val farmId: Int,
        @SerializedName("farm_Name") val farmName: String,
        @SerializedName("field_ID") val fieldId: Int,
        @SerializedName("field_Name") val fieldName: String,
        @SerializedName("color") val color: Int,
        @SerializedName("date") val date: String,
        @SerializedName("area") val area: Double,
        @SerializedName("day") val day: Double,
        @SerializedName("days_To_Stress") val daysToStress: Double,
        @SerializedName("allowable_Depletion") val allowableDepletion: Double,
        @SerializedName("fC_Percentage") val fcPercentage: Double,
        @SerializedName("root_Depth") val rootDepth: Double,
        @SerializedName("irrigation_Depth") val irrigationDepth: Double,
        @SerializedName("last_7_Days_Irrigation") val lastSevenDaysIrrigation: Double,
        @SerializedName("last_7_Days_Rainfall") val lastSevenDaysRainfall: Double,
        @SerializedName("next_7_Days_ETc_Maintain") val nextSevenDaysETcMaintain: Double,
        @SerializedName("next_7_Days_ETc_Soil") val nextSevenDaysETcSoil: Double,
        @SerializedName("stress_Index") val stressIndex: Double,
        //Equipment
        @SerializedName("equipment_ID") val equipmentId: Int,
        @SerializedName("equipment_Name") val equipmentName: String,
        @SerializedName("equipment_Type_ID") val equipmentTypeId: Int,
        @SerializedName("equipment_Type") val equipmentType: String,
        @SerializedName("integration") val integration: String,
        @SerializedName("device_ID") val deviceId: Int,
        @SerializedName("device_Name") val deviceName: String,
        @SerializedName("device_Type") val deviceType: String,
        @SerializedName("rtuid") val rtuid: String,
        @SerializedName("probe_ID") val probeId: Int,
        @SerializedName("total_Irrigation") val totalIrrigation: Double,
        @SerializedName("total_Rainfall") val totalRainfall: Double,
        @SerializedName("total_Effective_Irrigation_MM") val totalEffectiveIrrigationMM: Double,
        @SerializedName("total_Effective_Irrigation_PERC") val totalEffectiveIrrigation_PERC: Double,
        @SerializedName("total_ETp") val totalEtp: Double,
        @SerializedName("total_ETc") val totalEtc: Double

) {
    // Multiplies by HECTARE2ACRE instead of the length factor that the other getters use: area
    // 10.0 returns 10.0 for METRIC and 10.0 × HECTARE2ACRE for any other setting.
    fun getArea(unitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC): Double {
        return if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC) this.area else this.area * RenraRenApplication.HECTARE2ACRE
    }

    // Worked case: with allowableDepletion 25.0, calling with no argument returns 25.0, and any
    // non-METRIC setting returns 25.0 × MILLIMETER2INCH.
    fun getAllowDepletion(unitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC): Double {
        return if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC) this.allowableDepletion else this.allowableDepletion * RenraRenApplication.MILLIMETER2INCH
    }

    // Uses the same millimetre-to-inch factor as the water amounts, so callers get rootDepth in
    // the same length unit as the depths.
    fun getRootDepth(unitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC): Double {
        return if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC) this.rootDepth else this.rootDepth * RenraRenApplication.MILLIMETER2INCH
    }

    // Converts the same way as the other length getters; the stored value is not changed, so
    // repeated calls never compound the factor.
    fun getLastSevenDaysIrrigation(unitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC): Double {
        return if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC) this.lastSevenDaysIrrigation else this.lastSevenDaysIrrigation * RenraRenApplication.MILLIMETER2INCH
    }

    // Rainfall over the past seven days, converted in the same way as the irrigation figure above.
    fun getLastSevenDaysRainfall(unitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC): Double {
        return if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC) this.lastSevenDaysRainfall else this.lastSevenDaysRainfall * RenraRenApplication.MILLIMETER2INCH
    }

    // Converts only nextSevenDaysETcMaintain; the soil-based forecast has its own getter below.
    fun getNextSevenDaysEtcMaintain(unitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC): Double {
        return if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC) this.nextSevenDaysETcMaintain else this.nextSevenDaysETcMaintain * RenraRenApplication.MILLIMETER2INCH
    }

    // Same check and factor as the maintain forecast, applied to nextSevenDaysETcSoil.
    fun getNextSevenDaysEtcSoil(unitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC): Double {
        return if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC) this.nextSevenDaysETcSoil else this.nextSevenDaysETcSoil * RenraRenApplication.MILLIMETER2INCH
    }

    fun getTotalIrrigation(unitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC): Double {
        return if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC) this.totalIrrigation else this.totalIrrigation * RenraRenApplication.MILLIMETER2INCH
    }

    fun getTotalRainfall(unitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC): Double {
        return if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC) this.totalRainfall else this.totalRainfall * RenraRenApplication.MILLIMETER2INCH
    }

    // Converts totalEffectiveIrrigationMM only; totalEffectiveIrrigation_PERC has no getter and is
    // not scaled by any factor.
    fun getTotalEffectiveIrrigation(unitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC): Double {
        return if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC) this.totalEffectiveIrrigationMM else this.totalEffectiveIrrigationMM * RenraRenApplication.MILLIMETER2INCH
    }

    // Total crop evapotranspiration, converted with the same length factor as the irrigation
    // totals.
    fun getTotalETc(unitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC): Double {
        return if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC) this.totalEtc else this.totalEtc * RenraRenApplication.MILLIMETER2INCH
    }

    // Converts totalEtp in the same way as totalEtc, so both totals stay in one unit for a given
    // setting.
    fun getTotalETp(unitSystem: RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC): Double {
        return if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC) this.totalEtp else this.totalEtp * RenraRenApplication.MILLIMETER2INCH
    }
}
