package com.torvotor.valley365.fragments

import androidx.fragment.app.Fragment
import com.torvotor.valley365.adapters.MainConfigAdapterNew
import com.torvotor.valley365.adapters.MainFieldInformationAdapter
import com.torvotor.valley365.dataobjects.GrainBinCable
import com.torvotor.valley365.dataobjects.IrrigationLink
import com.torvotor.valley365.listners.OnClickListner
import java.util.ArrayList
import net.renraren.wagnetmobile.dataobjects.AnalogSensor
import net.renraren.wagnetmobile.dataobjects.AquaTrac
import net.renraren.wagnetmobile.dataobjects.CropLink
import net.renraren.wagnetmobile.dataobjects.Relay
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.WeatherTrac

class MainConfigFragmentNew : Fragment(), MainConfigAdapterNew.ChildSelectionListener,
    MainFieldInformationAdapter.ChildSelectionListener, MainFieldInformationAdapter.OnGroupListener, OnClickListner{

    /**
     * This holds the saved unit, and tempUnit holds the edited copy. Both must be assigned before
     * validateDataForSaveOptionMenu runs, or reading them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var thisUnit: Unit
    lateinit var tempUnit: Unit

    companion object {
        /**
         * Being in the companion object, this list is shared by every instance of the fragment and
         * outlives any single one. It is compared by position against thisGrainBinCableList.
         */
        var tempGrainBinCableList = ArrayList<GrainBinCable>()
    }

    private var thisGrainBinCableList = ArrayList<GrainBinCable>()

    /**
     * Returns true when the edited unit differs from the saved unit.
     */
    private fun validateDataForSaveOptionMenu(): Boolean {

        // Checks stop at the first difference, so their order affects only how much work is done,
        // not the result.
        if(thisUnit.alias != tempUnit.alias) {
            return true;
        }

        if(thisUnit.allowsDealerControl != tempUnit.allowsDealerControl) {
            return true;
        }


        if (thisUnit is SerialUnit) {

            // These casts assume tempUnit has the same subtype as thisUnit. Otherwise they throw
            // ClassCastException instead of returning.
            val tempSerialUnit = tempUnit as SerialUnit
            val thisSerialUnit = thisUnit as SerialUnit
            var hasFoundExisting: Boolean

            if (thisUnit is CropLink) {
                val cropLink = thisUnit as CropLink
                // For CropLink, any unchecked edited link counts as a change at once. A checked
                // link counts only if its serial number is missing from the saved links. Saved
                // links absent from the edited list are not detected, because sizes are not
                // compared for CropLink.
                for (tempIrrigationLink in (tempUnit as CropLink).irrigationLinks) {

                    if(tempIrrigationLink.isChecked) {
                        hasFoundExisting = false
                        for (irrigationLink in cropLink.irrigationLinks) {
                            if (tempIrrigationLink.serialNumber == irrigationLink.serialNumber) {
                                hasFoundExisting = true
                                break
                            }
                        }
                        if (!hasFoundExisting) {
                            return true
                        }
                    }else{
                        return true
                    }


                }

            }else if (thisUnit is WeatherTrac) {

                for (tempIrrigationLink in tempSerialUnit.irrigationLinks) {

                    if(tempIrrigationLink.isChecked) {

                        hasFoundExisting = false
                        for (irrigationLink in thisSerialUnit.irrigationLinks) {
                            if (tempIrrigationLink.serialNumber == irrigationLink.serialNumber) {
                                hasFoundExisting = true
                                break
                            }
                        }
                        if (!hasFoundExisting) {
                            return true
                        }
                    }else{
                        return true
                    }

                }

                // The loop above only finds edited links that are missing from the saved list.
                // This size check catches saved links that were removed.
                if (thisSerialUnit.irrigationLinks.size != tempSerialUnit.irrigationLinks.size) {
                    return true
                }

                if (thisSerialUnit.latitude != tempSerialUnit.latitude) {
                    return true
                }

                if (thisSerialUnit.longitude != tempSerialUnit.longitude) {
                    return true
                }
            }


            if (thisUnit is ValleyPumpController) {
                val thisValleyPumpController = thisUnit as ValleyPumpController
                val tempValleyPumpController = tempUnit as ValleyPumpController

                // This size check must stay ahead of the index loop below, which reads the saved
                // list at every index of the edited list.
                if (thisSerialUnit.irrigationLinks.size != tempSerialUnit.irrigationLinks.size) {
                    return true
                }

                if (thisValleyPumpController.WTFlag != tempValleyPumpController.WTFlag) {
                    return true
                }

                if (thisValleyPumpController.powerOutput5v != tempValleyPumpController.powerOutput5v) {
                    return true
                }

                if (thisValleyPumpController.powerOutput12v != tempValleyPumpController.powerOutput12v) {
                    return true
                }

                if (thisValleyPumpController.hasVFD != tempValleyPumpController.hasVFD) {
                    return true
                }

                if (thisValleyPumpController.vfdFrequencyMin != tempValleyPumpController.vfdFrequencyMin ||
                    thisValleyPumpController.vfdFrequencyMax != tempValleyPumpController.vfdFrequencyMax
                ) {
                    return true
                }


                if (thisValleyPumpController.variance != tempValleyPumpController.variance) {
                    return true
                }

                if (thisValleyPumpController.minsetpoint != tempValleyPumpController.minsetpoint) {
                    return true
                }

                if (thisValleyPumpController.maxsetpoint != tempValleyPumpController.maxsetpoint) {
                    return true
                }

                if (thisValleyPumpController.powerDebounceOn != tempValleyPumpController.powerDebounceOn) {
                    return true
                }

                if (thisValleyPumpController.powerDebounceOff != tempValleyPumpController.powerDebounceOff) {
                    return true
                }

                // For relay5 only the disabled flag and alias are compared. Relays 1 to 4 go
                // through the full isRelayEdit comparison.
                if (thisValleyPumpController.relay5.disabledFlag != tempValleyPumpController.relay5.disabledFlag) {
                    return true
                }

                if (thisValleyPumpController.relay5.alias != tempValleyPumpController.relay5.alias) {
                    return true
                }

                if (thisSerialUnit.latitude != tempSerialUnit.latitude) {
                    return true
                }

                if (thisSerialUnit.longitude != tempSerialUnit.longitude) {
                    return true
                }

                // Links are paired by position, and only checked edited links are compared. An
                // unchecked link at any index is not looked at here.
                for (index in 0 until tempSerialUnit.irrigationLinks.size) {
                    if(tempSerialUnit.irrigationLinks[index].isChecked) {
                        val thisIrrigationLink = thisSerialUnit.irrigationLinks[index]
                        val tempIrrigationLink = tempSerialUnit.irrigationLinks[index]

                        if (isIrrigationLinkEdit(thisIrrigationLink, tempIrrigationLink)) {
                            return true
                        }
                    }
                }

                var thisRelay =  thisValleyPumpController.relay1
                var tempRelay = tempValleyPumpController.relay1
                if (isRelayEdit(thisRelay, tempRelay)) {
                    return true
                }

                thisRelay =  thisValleyPumpController.relay2
                tempRelay = tempValleyPumpController.relay2
                if (isRelayEdit(thisRelay, tempRelay)) {
                    return true
                }

                thisRelay =  thisValleyPumpController.relay3
                tempRelay = tempValleyPumpController.relay3
                if (isRelayEdit(thisRelay, tempRelay)) {
                    return true
                }

                thisRelay =  thisValleyPumpController.relay4
                tempRelay = tempValleyPumpController.relay4
                if (isRelayEdit(thisRelay, tempRelay)) {
                    return true
                }


            }

            if (thisUnit is CropLink) {
                val thisCropLink = thisUnit as CropLink
                val tempCropLink = tempUnit as CropLink

                if (thisCropLink.WTFlag != tempCropLink.WTFlag) {
                    return true
                }

                if (thisCropLink.hasVFD != tempCropLink.hasVFD) {
                    return true
                }

                if (thisCropLink.vfdFrequencyMin != tempCropLink.vfdFrequencyMin ||
                    thisCropLink.vfdFrequencyMax != tempCropLink.vfdFrequencyMax
                ) {
                    return true
                }

                if (thisCropLink.vfdFlowRateMin != tempCropLink.vfdFlowRateMin ||
                    thisCropLink.vfdFlowRateMax != tempCropLink.vfdFlowRateMax
                ) {
                    return true
                }

                if (thisCropLink.vfdUnitString != tempCropLink.vfdUnitString
                ) {
                    return true
                }

                if (thisCropLink.BTFlag != tempCropLink.BTFlag) {
                    return true
                }

                if (thisCropLink.grainBin.minTemp != tempCropLink.grainBin.minTemp ||
                    thisCropLink.grainBin.maxTemp != tempCropLink.grainBin.maxTemp ||
                    thisCropLink.grainBin.centerOrder != tempCropLink.grainBin.centerOrder ||
                    thisCropLink.grainBin.celsius != tempCropLink.grainBin.celsius ||
                    thisCropLink.grainBin.invert != tempCropLink.grainBin.invert
                ) {
                    return true
                }

                if (thisCropLink.powerOutput5v != tempCropLink.powerOutput5v) {
                    return true
                }

                if (thisCropLink.powerOutput12v != tempCropLink.powerOutput12v) {
                    return true
                }


                if (thisCropLink.powerDebounceOn != tempCropLink.powerDebounceOn) {
                    return true
                }

                if (thisCropLink.powerDebounceOff != tempCropLink.powerDebounceOff) {
                    return true
                }

                if (thisCropLink.relay5.disabledFlag != tempCropLink.relay5.disabledFlag) {
                    return true
                }

                if (thisCropLink.relay5.alias != tempCropLink.relay5.alias) {
                    return true
                }


                // The sizes are compared first, so the positional loop never indexes past either
                // list. Cables are paired by position, so reordering counts as a change.
                if(thisGrainBinCableList.size != tempGrainBinCableList.size)
                {
                    return true
                }
                else
                {
                    for (index in 0 until thisGrainBinCableList.size) {

                        if(thisGrainBinCableList[index].binNum != tempGrainBinCableList[index].binNum ||
                            thisGrainBinCableList[index].cableNum != tempGrainBinCableList[index].cableNum ||
                            thisGrainBinCableList[index].boardNum != tempGrainBinCableList[index].boardNum ||
                            thisGrainBinCableList[index].startSensor != tempGrainBinCableList[index].startSensor ||
                            thisGrainBinCableList[index].numSensor != tempGrainBinCableList[index].numSensor){
                            return true
                        }
                    }
                }

                var thisRelay =  thisCropLink.relay1
                var tempRelay = tempCropLink.relay1
                if (isRelayEdit(thisRelay, tempRelay)) {
                    return true
                }

                thisRelay =  thisCropLink.relay2
                tempRelay = tempCropLink.relay2
                if (isRelayEdit(thisRelay, tempRelay)) {
                    return true
                }

                thisRelay =  thisCropLink.relay3
                tempRelay = tempCropLink.relay3
                if (isRelayEdit(thisRelay, tempRelay)) {
                    return true
                }

                thisRelay =  thisCropLink.relay4
                tempRelay = tempCropLink.relay4
                if (isRelayEdit(thisRelay, tempRelay)) {
                    return true
                }
            }



            if (tempUnit is AquaTrac) {
                val tempAquaTrac = tempUnit as AquaTrac
                // When the edited AquaTrac reports a weighted-average edit, this returns false at
                // once, so the soil probe, analog sensor, fuel gauge and digital sensor checks
                // below are skipped for it.
                if (tempAquaTrac.weightedAverageEdit()) {
                    return false
                }
            }

            // A missing edited probe skips this check entirely. A probe present only in the edited
            // unit counts as a change.
            if (tempSerialUnit.soilProbe != null) {
                val tempSoilProbe = tempSerialUnit.soilProbe
                if (thisSerialUnit.soilProbe == null) {
                    return true
                }

                val thisSoilProbe = thisSerialUnit.soilProbe

                if (thisSoilProbe.smType != tempSoilProbe.smType ||
                    thisSoilProbe.probeID != tempSoilProbe.probeID ||
                    thisSoilProbe.sType != tempSoilProbe.sType ||
                    thisSoilProbe.smCalibration != tempSoilProbe.smCalibration ||
                    thisSoilProbe.full != tempSoilProbe.full ||
                    thisSoilProbe.refill != tempSoilProbe.refill ||
                    thisSoilProbe.stress != tempSoilProbe.stress ||
                    thisSoilProbe.displayType != tempSoilProbe.displayType ||
                    !thisSoilProbe.smDepths.contentEquals(tempSoilProbe.smDepths)
                ) {
                    return true
                }
            }


            // The index runs over the edited list and is used on the saved list too. The saved
            // unit must therefore hold at least as many analog sensors as the edited one, or the
            // lookup throws.
            for (index in 0 until tempSerialUnit.analogSensors.size) {

                val thisAnalogSensor = thisSerialUnit.analogSensors[index]
                val tempAnalogSensor = tempSerialUnit.analogSensors[index]

                if (isAnalogSensorEdit(thisAnalogSensor, tempAnalogSensor)) {
                    return true
                }
            }


            if (thisUnit is AquaTrac) {
                if (thisSerialUnit.analogFuelGuage != tempSerialUnit.analogFuelGuage || thisSerialUnit.tempComp != tempSerialUnit.tempComp) {
                    return true
                }

                // Probes are compared only when both exist, so adding or removing an analog soil
                // probe alone is not reported here.
                if (tempSerialUnit.analogSoilProbe != null && thisSerialUnit.analogSoilProbe != null) {
                    val tempAnalogSoilProbe = tempSerialUnit.analogSoilProbe
                    val thisSoilProbe = thisSerialUnit.analogSoilProbe
                    if (thisSoilProbe.anaSoilType != tempAnalogSoilProbe.anaSoilType ||
                        thisSoilProbe.full != tempAnalogSoilProbe.full ||
                        thisSoilProbe.refill != tempAnalogSoilProbe.refill ||
                        thisSoilProbe.stress != tempAnalogSoilProbe.stress ||
                        thisSoilProbe.anHighthreshold != tempAnalogSoilProbe.anHighthreshold
                    ) {
                        return true
                    }
                }
            }

            if (thisUnit is CropLink || thisUnit is WeatherTrac || thisUnit is AquaTrac || thisUnit is ValleyPumpController) {

                // every edited digital sensor must match some saved sensor by its optional values
                for (thisDigitalSensorposition in tempSerialUnit.getDigitalSensorInputNumbersByDeviceType().indices) {

                    // Input numbers are 1-based, while digitalSensors is indexed from 0. For
                    // example, input number 3 reads digitalSensors[2].
                    val tempDigitalSensor = tempUnit.digitalSensors[tempSerialUnit.getDigitalSensorInputNumbersByDeviceType()
                        .get(thisDigitalSensorposition) - 1]
                    var isMatchFound = false

                    for (tempDigitalSensorposition in thisSerialUnit.getDigitalSensorInputNumbersByDeviceType().indices) {

                        val thisDigitalSensor =
                            thisUnit.digitalSensors[thisSerialUnit.getDigitalSensorInputNumbersByDeviceType()
                                .get(tempDigitalSensorposition) - 1]

                        // Sensors are paired only by equal optional values, not by position.
                        // Several edited sensors can match the same saved sensor, and a saved
                        // sensor with no edited counterpart is not noticed here.
                        if (tempDigitalSensor.optionalValuesDictionary == thisDigitalSensor.optionalValuesDictionary
                        ) {
                            isMatchFound = true
                            break
                        }
                    }

                    if (!isMatchFound) {
                        return true
                    }
                }
            }
        }
        // Reached only when no compared field differs. A unit that is not a SerialUnit is judged
        // on alias and dealer control alone.
        return false
    }

    /**
     * Returns true if any of the seven settings differs between the saved and edited relay.
     */
    private fun isRelayEdit(thisRelay: Relay, tempRelay: Relay): Boolean {
        return (thisRelay.disabledFlag != tempRelay.disabledFlag ||
                thisRelay.alias != tempRelay.alias ||
                thisRelay.continuousRadioCommFlag != tempRelay.continuousRadioCommFlag ||
                thisRelay.onOffOppFlag != tempRelay.onOffOppFlag ||
                thisRelay.delayTimer != tempRelay.delayTimer ||
                thisRelay.excludeWaterOn != tempRelay.excludeWaterOn ||
                thisRelay.momentaryFlag != tempRelay.momentaryFlag)

    }


    /**
     * Returns true if the type, alias, triggers, optional values, weight, or any of the listed
     * tank dimensions and units differ.
     */
    private fun isAnalogSensorEdit(
        thisAnalogSensors: AnalogSensor,
        tempAnalogSensors: AnalogSensor
    ): Boolean {
        return (thisAnalogSensors.type != tempAnalogSensors.type ||
                thisAnalogSensors.alias != tempAnalogSensors.alias ||
                thisAnalogSensors.lowTrigger != tempAnalogSensors.lowTrigger ||
                thisAnalogSensors.highTrigger != tempAnalogSensors.highTrigger ||
                thisAnalogSensors.optionalValuesDictionary != tempAnalogSensors.optionalValuesDictionary ||
                thisAnalogSensors.tank.specificGravity != tempAnalogSensors.tank.specificGravity ||
                thisAnalogSensors.tank.tankDiameterIn != tempAnalogSensors.tank.tankDiameterIn ||
                thisAnalogSensors.tank.tankDiameterFt != tempAnalogSensors.tank.tankDiameterFt ||
                thisAnalogSensors.tank.tankHeightIn != tempAnalogSensors.tank.tankHeightIn ||
                thisAnalogSensors.tank.tankHeightFt != tempAnalogSensors.tank.tankHeightFt ||
                thisAnalogSensors.tank.sensorDistanceIn != tempAnalogSensors.tank.sensorDistanceIn ||
                thisAnalogSensors.tank.sensorDistanceFt != tempAnalogSensors.tank.sensorDistanceFt ||
                thisAnalogSensors.tank.lvUnit != tempAnalogSensors.tank.lvUnit ||
                thisAnalogSensors.tank.tankUOMEnglishUnit_2 != tempAnalogSensors.tank.tankUOMEnglishUnit_2 ||
                thisAnalogSensors.tank.tankUOMMetricUnit_2 != tempAnalogSensors.tank.tankUOMMetricUnit_2 ||
                thisAnalogSensors.weight != tempAnalogSensors.weight)

    }


    /**
     * The serial number is part of the comparison, so a different link at the same position counts
     * as an edit even when its set points match.
     */
    private fun isIrrigationLinkEdit(
        thisIrrigationLink: IrrigationLink,
        tempIrrigationLink: IrrigationLink
    ): Boolean {
        return (thisIrrigationLink.getSerialNumber() != tempIrrigationLink.getSerialNumber() ||
                thisIrrigationLink.getInitial_set_point() != tempIrrigationLink.getInitial_set_point() ||
                thisIrrigationLink.getPivot_pres_end_set_point() != tempIrrigationLink.getPivot_pres_end_set_point() ||
                thisIrrigationLink.getPivot_pres_center_set_point() != tempIrrigationLink.getPivot_pres_center_set_point() ||
                thisIrrigationLink.getLinkedPivotAux1Setting() != tempIrrigationLink.getLinkedPivotAux1Setting() ||
                thisIrrigationLink.getLinkedPivotAux2Setting() != tempIrrigationLink.getLinkedPivotAux2Setting())

    }

}
