/*
 * Holds one forecast entry, parsed by Gson from the JSON keys named in each annotation. Three
 * getters return irrigation depth, rainfall and ETo unchanged for METRIC, or multiplied by
 * MILLIMETER2INCH for any other unit system. METRIC is the default when no argument is given.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

data class ForeCast(
    @SerializedName("forecastDateTime") val forecastDateTime: String,
    @SerializedName("forecastDateTimeString") val forecastDateTimeString: String,
    @SerializedName("color") val color: Int,
    @SerializedName("colorHexCode") val colorHexCode: String,
    @SerializedName("fcPercentage") val fcPercentage: Double,
    @SerializedName("irrigationDepth") var irrigationDepth: Double,
    @SerializedName("degreesDays") val degreesDays: Double,
    @SerializedName("degreesDaysAccumulated") val degreesDaysAccumulated: Double,
    @SerializedName("duration") val duration: Double,
    @SerializedName("speed") val speed: Double,
    @SerializedName("rainFall") val rainFall: String,
    @SerializedName("rainFallPerc") val rainFallPerc: String,
    @SerializedName("eto") val eto: Double,
    @SerializedName("rainFallDto") val rainFallDto: String
)
{
    /**
     * Reads the mutable irrigationDepth at call time, so a value reassigned after parsing is the
     * one that gets converted.
     */
    fun getIrrigationDepth(unitSystem : RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC): Double {
        return if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC)
            irrigationDepth
        else irrigationDepth * RenraRenApplication.MILLIMETER2INCH
    }

    fun getRainFall(unitSystem : RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC) : Double {
        return if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC)
            rainFall.toDouble()
        else rainFall.toDouble() * RenraRenApplication.MILLIMETER2INCH
    }

    fun getEto(unitSystem : RenraRenApplication.unitSystemSettings = RenraRenApplication.unitSystemSettings.METRIC) : Double {
        return if (unitSystem == RenraRenApplication.unitSystemSettings.METRIC)
            eto
        else eto * RenraRenApplication.MILLIMETER2INCH
    }
}
