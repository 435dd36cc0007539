/*
 * Holds one field's root zone as a flat record of up to twelve soil layers, each with color,
 * thickness, depth and moisture, plus layer count, root depth and total depth, all mapped to JSON
 * keys by SerializedName. getLayerThickness checks the index against number_of_Layers, then
 * serializes the whole object to a Gson tree and reads the thickness under a key built from the
 * index. It returns the value unchanged for metric settings and converts it otherwise. The lookup
 * depends on the serialized names following the "layer_N_Thickness" pattern, so renaming those
 * keys breaks it at runtime rather than at compile time.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/**
 * Root zone of a field with up to twelve soil layers.
 */
data class FieldRootZone (@SerializedName("field_ID")        val field_ID: Int,
                          @SerializedName("field_Name")      val field_Name: String,
                          @SerializedName("number_of_Layers") val number_of_Layers: Int,
                          @SerializedName("root_Depth")      val root_Depth: Double,
                          @SerializedName("layer_1_Color")   val layer_1_Color: Int,
                          @SerializedName("layer_1_Thickness")  val layer_1_Thickness: Double,
                          @SerializedName("layer_1_Depth")   val layer_1_Depth: Double,
                          @SerializedName("layer_1_Moisture")  val layer_1_Moisture: Double,
                          @SerializedName("layer_2_Color")   val layer_2_Color: Int,
                          @SerializedName("layer_2_Thickness")  val layer_2_Thickness: Double,
                          @SerializedName("layer_2_Depth")   val layer_2_Depth: Double,
                          @SerializedName("layer_2_Moisture")  val layer_2_Moisture: Double,
                          @SerializedName("layer_3_Color")   val layer_3_Color: Int,
                          @SerializedName("layer_3_Thickness")  val layer_3_Thickness: Double,
                          @SerializedName("layer_3_Depth")   val layer_3_Depth: Double,
                          @SerializedName("layer_3_Moisture")  val layer_3_Moisture: Double,
                          @SerializedName("layer_4_Color")   val layer_4_Color: Int,
                          @SerializedName("layer_4_Thickness")  val layer_4_Thickness: Double,
                          @SerializedName("layer_4_Depth")   val layer_4_Depth: Double,
                          @SerializedName("layer_4_Moisture")  val layer_4_Moisture: Double,
                          @SerializedName("layer_5_Color")   val layer_5_Color: Int,
                          @SerializedName("layer_5_Thickness")  val layer_5_Thickness: Double,
                          @SerializedName("layer_5_Depth")   val layer_5_Depth: Double,
                          @SerializedName("layer_5_Moisture")  val layer_5_Moisture: Double,
                          @SerializedName("layer_6_Color")   val layer_6_Color: Int,
                          @SerializedName("layer_6_Thickness")  val layer_6_Thickness: Double,
                          @SerializedName("layer_6_Depth")   val layer_6_Depth: Double,
                          @SerializedName("layer_6_Moisture")  val layer_6_Moisture: Double,
                          @SerializedName("layer_7_Color")   val layer_7_Color: Int,
                          @SerializedName("layer_7_Thickness")  val layer_7_Thickness: Double,
                          @SerializedName("layer_7_Depth")   val layer_7_Depth: Double,
                          @SerializedName("layer_7_Moisture")  val layer_7_Moisture: Double,
                          @SerializedName("layer_8_Color")   val layer_8_Color: Int,
                          @SerializedName("layer_8_Thickness")  val layer_8_Thickness: Double,
                          @SerializedName("layer_8_Depth")   val layer_8_Depth: Double,
                          @SerializedName("layer_8_Moisture")  val layer_8_Moisture: Double,
                          @SerializedName("layer_9_Color")   val layer_9_Color: Int,
                          @SerializedName("layer_9_Thickness")  val layer_9_Thickness: Double,
                          @SerializedName("layer_9_Depth")   val layer_9_Depth: Double,
                          @SerializedName("layer_9_Moisture")  val layer_9_Moisture: Double,
                          @SerializedName("layer_10_Color")  val layer_10_Color: Int,
                          @SerializedName("layer_10_Thickness") val layer_10_Thickness: Double,
                          @SerializedName("layer_10_Depth")  val layer_10_Depth: Double,
                          @SerializedName("layer_10_Moisture") val layer_10_Moisture: Double,
                          @SerializedName("layer_11_Color")  val layer_11_Color: Int,
                          @SerializedName("layer_11_Thickness")  val layer_11_Thickness: Double,
                          @SerializedName("layer_11_Depth")  val layer_11_Depth: Double,
                          @SerializedName("layer_11_Moisture") val layer_11_Moisture: Double,
                          @SerializedName("layer_12_Color")    val layer_12_Color: Int,
                          @SerializedName("layer_12_Thickness")val layer_12_Thickness: Double,
                          @SerializedName("layer_12_Depth")    val layer_12_Depth: Double,
                          @SerializedName("layer_12_Moisture")val layer_12_Moisture: Double,
                          @SerializedName("total_Depth")     val total_Depth: Double) {

    /**
     * Get a thickness value of a particular layer, or 0.0 if the layer does not exist
     */
    fun getLayerThickness(index: Int, unitSystem: RenraRenApplication.unitSystemSettings): Double {
        // The range comes from number_of_Layers, not from the twelve declared layers, so a valid
        // key is found only while that count is at most 12. With number_of_Layers = 3, indexes 0
        // and 4 return 0.0 and index 2 proceeds. With zero layers the range 1..0 is empty, so
        // every index returns 0.0 before any unit conversion.
        if (index !in 1..number_of_Layers) return 0.0

        // A new Gson instance is created and the whole object is serialized on each call, even
        // though only one property is read.
        val gson = Gson()
        // The tree's keys come from the SerializedName annotations, which is what lets the next
        // step address a layer by a built string instead of by a property.
        val rootZoneObject = gson.toJsonTree(this)

        // For index 3 the key is "layer_3_Thickness". The value is read as a Double from the JSON
        // primitive stored under that key.
        val layerThickness = rootZoneObject.asJsonObject.get("layer_${index}_Thickness").asDouble

        // Only METRIC skips conversion. Every other unitSystemSettings value takes the imperial
        // branch.
        return if (unitSystem != RenraRenApplication.unitSystemSettings.METRIC) {
            // The stored thickness is multiplied by METERS2INCHES, so a stored value is taken to
            // be in meters and the result is in inches.
            layerThickness*RenraRenApplication.METERS2INCHES // metric to imperial
        } else {
            // Metric callers get the stored thickness exactly as held in the record.
            layerThickness
        }
    }
}
