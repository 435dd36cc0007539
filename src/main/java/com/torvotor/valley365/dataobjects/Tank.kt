/*
 * Mutable holder for a tank's diameter, height, sensor distance, specific gravity, capacity and
 * unit choices, with each property exposed to Java as a plain field through @JvmField. Dimensions
 * are kept both as strings and as separate feet and inch integers.
 */
package com.torvotor.valley365.dataobjects

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class Tank {
    @JvmField
    var lvUnit: Int = 0
    @JvmField
    var sensorDistanceFt: Int = 0
    @JvmField
    var sensorDistanceIn: Int = 0

    @JvmField
    var specificGravity: Double = 0.toDouble()

    @JvmField
    var tankDiameter: String = ""
    @JvmField
    var sensorDistance: String = ""
    @JvmField
    var tankHeight: String = ""
    @JvmField
    var tankCapacity: String = ""

    @JvmField
    var tankDiameterFt: Int = 0
    @JvmField
    var tankDiameterIn: Int = 0
    @JvmField
    var tankHeightFt: Int = 0
    @JvmField
    var tankHeightIn: Int = 0

    @JvmField
    var tankUOMEnglishUnit_2 = RenraRenApplication.tankUOMEnglishUnit.GALLONS
    @JvmField
    var tankUOMMetricUnit_2 = RenraRenApplication.tankUOMMetricUnit.CUBIC_METER

    /**
     * Builds a new Tank and assigns all fourteen fields from this one, so later changes to either
     * object's fields do not affect the other.
     */
    fun copy(): Tank {
        val tankCopy = Tank()
        tankCopy.specificGravity = this.specificGravity

        tankCopy.tankDiameter = this.tankDiameter
        tankCopy.sensorDistance = this.sensorDistance
        tankCopy.tankHeight = this.tankHeight

        tankCopy.tankDiameterFt = this.tankDiameterFt
        tankCopy.tankDiameterIn = this.tankDiameterIn
        tankCopy.tankHeightFt = this.tankHeightFt
        tankCopy.tankHeightIn = this.tankHeightIn
        tankCopy.sensorDistanceFt = this.sensorDistanceFt
        tankCopy.sensorDistanceIn = this.sensorDistanceIn

        tankCopy.tankCapacity = this.tankCapacity
        tankCopy.lvUnit = this.lvUnit
        tankCopy.tankUOMEnglishUnit_2 = this.tankUOMEnglishUnit_2
        tankCopy.tankUOMMetricUnit_2 = this.tankUOMMetricUnit_2
        return tankCopy
    }
}
