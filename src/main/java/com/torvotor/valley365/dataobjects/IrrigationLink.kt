/*
 * Holds the settings of one irrigation link: serial number and unit name, a checked flag, pressure
 * and initial set points, label texts, two auxiliary pivot links with their settings, a device
 * type and a list of set points. copy builds an independent instance with the same values.
 */
package com.torvotor.valley365.dataobjects

import java.util.ArrayList

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class IrrigationLink {
    var serialNumber : String = ""
    var isChecked : Boolean = false
    var pivot_pres_center_set_point : Double =  0.0
    var pivot_pres_end_set_point : Double = 0.0
    var initial_set_point : Double = 0.0
    var serialUnitName: String = ""
    var variance_label_value: String = ""
    var minsetpoint_label_value: String = ""
    var maxsetpoint_label_value: String = ""
    /**
     * May never be assigned; reading it while unset throws, which is why copy checks it first.
     */
    lateinit var deviceType : RenraRenApplication.unitTypeNumber
    var linkedPivotAux1: String = "0"
    var linkedPivotAux1Setting: String = "0"
    var linkedPivotAux2: String = "0"
    var linkedPivotAux2Setting: String = "0"
    /**
     * Exposed to Java as a plain public field, without a getter or setter.
     */
    @JvmField
    var setPointLists : ArrayList<Double> = ArrayList()

    fun copy() : IrrigationLink {
        val irrLink = IrrigationLink()
        irrLink.serialNumber = serialNumber
        irrLink.serialUnitName = serialUnitName
        irrLink.isChecked = isChecked
        irrLink.pivot_pres_center_set_point = pivot_pres_center_set_point
        irrLink.pivot_pres_end_set_point = pivot_pres_end_set_point
        irrLink.initial_set_point = initial_set_point
        irrLink.variance_label_value = variance_label_value
        irrLink.minsetpoint_label_value = minsetpoint_label_value
        irrLink.maxsetpoint_label_value = maxsetpoint_label_value
        irrLink.linkedPivotAux1 = linkedPivotAux1
        irrLink.linkedPivotAux1Setting = linkedPivotAux1Setting
        irrLink.linkedPivotAux2 = linkedPivotAux2
        irrLink.linkedPivotAux2Setting = linkedPivotAux2Setting
        // When the source has no device type, the copy's device type also stays unset.
        if (this::deviceType.isInitialized) {
            irrLink.deviceType = deviceType
        }
        // Builds a new list so that adding or removing entries on the copy leaves the original
        // list unchanged.
        val setpointList = ArrayList<Double>()
        for (n in 0 until setPointLists.size) {
            setpointList.add(setPointLists[n])
        }
        irrLink.setPointLists = setpointList
        return  irrLink
    }

}
