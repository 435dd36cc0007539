/*
 * Serializable, mutable settings for one program step: a conditional code with its label, angles,
 * direction, delay, speed settings, two eg label/value pairs, remote pump settings and a selection
 * flag.
 */
package com.torvotor.valley365.dataobjects

import java.io.Serializable

class ProgramSteps : Serializable {
    /**
     * The defaults pair code 1 with the label "Forward until angle", so a new step starts with
     * both set.
     */
    @JvmField var conditional: Int = 1
    @JvmField var conditionalLabel: String = "Forward until angle"
    @JvmField var power: String = ""
    @JvmField var startAngle: Double = 0.0
    @JvmField var angle: Double = 0.0
    @JvmField var direction: String = ""
    @JvmField var delay: Int = 0
    @JvmField var speedLabel: String = "Flat Rate"
    @JvmField var speedValue: Int = 1
    @JvmField var speedPercent: Double = 0.0
    @JvmField var speedInches: Double = 0.0
    @JvmField var egLabel: String = "NO CHANGE"
    /**
     * Both eg pairs default to -1 together with the label "NO CHANGE".
     */
    @JvmField var egValue: Int = -1
    @JvmField var eg2Label: String = "NO CHANGE"
    @JvmField var eg2Value: Int = -1
    @JvmField var remotepumpLabel: String = ""
    @JvmField var remotepumpValue: Int = 0
    @JvmField var isStepSelected: Boolean = false
    /**
     * Copies all 18 fields, which are primitives or Strings, so the result is independent of the
     * source; a field added later must also be copied here, or copies keep its default.
     */
    fun copy(): ProgramSteps {
        return ProgramSteps().also{
             it.conditional= conditional
             it.conditionalLabel= conditionalLabel
             it.power= power
             it.startAngle= startAngle
             it.angle= angle
             it.direction= direction
             it.delay= delay
             it.speedLabel= speedLabel
             it.speedValue= speedValue
             it.speedPercent= speedPercent
             it.speedInches= speedInches
             it.egLabel= egLabel
             it.egValue= egValue
             it.eg2Label= eg2Label
             it.eg2Value= eg2Value
             it.remotepumpLabel= remotepumpLabel
             it.remotepumpValue= remotepumpValue
             it.isStepSelected = isStepSelected
        }
    }
}
