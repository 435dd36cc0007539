package com.torvotor.valley365.fragments

import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import com.torvotor.valley365.activities.MainConfigActivityNew
import com.torvotor.valley365.activities.MainConfigAnalogSensorsType1FilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigAux1FilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigDigitalSensorsFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigDutyCycleFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigFullRunTimeFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigGrainBinFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigIrrigationRemoveLinksActivity
import com.torvotor.valley365.activities.MainConfigMonitorRelayFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigPressureSensorFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigRelay2ControlFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigRelay3Relay4FilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigSoilMoistureProbeFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigSubOptionsActivity
import com.torvotor.valley365.activities.MainConfigTypeFilterOptionsActivity
import com.torvotor.valley365.activities.MainConfigVFDFilterOptionsActivity
import com.torvotor.valley365.adapters.MainConfigAdapterNew
import com.torvotor.valley365.adapters.MainFieldInformationAdapter
import com.torvotor.valley365.dataobjects.GrainBinCable
import com.torvotor.valley365.listners.OnClickListner
import com.torvotor.valley365.views.CustomBottomSheet
import java.io.Serializable
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import java.util.HashMap
import kotlin.math.max
import kotlin.math.min
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.CropLink
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.FlowMeter
import net.renraren.wagnetmobile.dataobjects.IconLink
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.PivotPoint
import net.renraren.wagnetmobile.dataobjects.PrecisionLink
import net.renraren.wagnetmobile.dataobjects.Relay
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.TrackerSP
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.WeatherTrac
import net.renraren.wagnetmobile.utilities.ARASAnalyticsManager
import net.renraren.wagnetmobile.utilities.PanelMismatchAnalyticsManager

/**
 * Edits go into tempUnit, while thisUnit holds the unit as it was loaded. Several rows compare the
 * two to decide whether IconLink values must be recalculated or restored.
 */
class MainConfigFragmentNew : Fragment(), MainConfigAdapterNew.ChildSelectionListener,
    MainFieldInformationAdapter.ChildSelectionListener, MainFieldInformationAdapter.OnGroupListener, OnClickListner {

    /**
     * The saved unit. It is used as the baseline for comparisons, for display settings and for
     * ARAS restoration, and it is never written to here.
     */
    lateinit var thisUnit: Unit
    /**
     * The unit under edit. Every row writes into this object, and it is handed to the option
     * screens.
     */
    lateinit var tempUnit: Unit

    /**
     * One decimal with grouping. It is used both for display and for comparing angles at the shown
     * precision.
     */
    private val df1 = DecimalFormat("#,##0.0")
    private var runTime = RenraRenApplication.revolutionTime.FULL_RUN_TIME
    /**
     * Only PIVOT_LENGTH lets a swing universal store row 4 as pivot length.
     */
    private var pivotLen = RenraRenApplication.pivotLengthEnum.PIVOT_LENGTH
    /**
     * This is replaced with this unit's own cable list whenever a linked unit contributes cables.
     */
    private var thisGrainBinCableList: ArrayList<GrainBinCable> = ArrayList()
    /**
     * These are sent to the digital sensor screen for inputs 1..3 of serial units, and they stay
     * null until assigned.
     */
    private var dig1Dictionary: HashMap<String?, Any?>? = null
    private var dig2Dictionary: HashMap<String?, Any?>? = null
    private var dig3Dictionary: HashMap<String?, Any?>? = null
    private var isDigitalSensorClicked = false


    // Applies the entered value of the selected configuration row to tempUnit,
    // or opens the option screen that belongs to that row.
    override fun onChildClick(
        selectedGroupIndex: Int,
        selectedChildIndex: Int,
        resValue: String,
        selectedPositionFiled: Int
    ) {
        when (selectedPositionFiled) {
            1 -> {
                tempUnit.alias = resValue

                updateConfigAdapter()
            }

            2 -> {
                // pivot type
                val pivotController = tempUnit as PivotController

                val intent = Intent(getActivity(), MainConfigTypeFilterOptionsActivity::class.java)

                intent.putExtra(
                    "selectedFilter",
                    pivotController.pivotType as Serializable?
                )
                // The result goes to the hosting activity's onActivityResult with request code 1,
                // not to this fragment.
                requireActivity().startActivityForResult(intent, 1)
            }

            3 -> {
                // lateral type
                val pivotController2 = tempUnit as PivotController

                val lateralTypeDisplayArray: MutableList<RenraRenApplication.lateralType?> =
                    pivotController2.getLateralTypeDisplayArray()
                val items = arrayOfNulls<CharSequence>(lateralTypeDisplayArray.size)
                for (i in lateralTypeDisplayArray.indices) {
                    items[i] =
                        lateralTypeDisplayArray[i]!!.toString(getActivity(), tempUnit.unitType)
                }

                val mActivity = getActivity() as MainConfigActivityNew

                //CustomBottomSheet layout define
                val mBottomSheetLayout = CustomBottomSheet(mActivity, R.style.CustomBottomSheetDialogTheme)

                for (i in items.indices) {
                    // The index is fixed per item so that the listener reports which lateral type
                    // was tapped.
                    val tempStr = i
                    mBottomSheetLayout.addSelectionItem(items.get(i).toString())
                        .setOnClickListener {
                            onChildClickLambda11(
                                mBottomSheetLayout,
                                this,
                                lateralTypeDisplayArray,
                                tempStr,
                                it
                            )
                        }
                }

                mBottomSheetLayout.show()
            }

            4 -> {
                var dHeight = 0.0
                try {
                    // NumberFormat.getInstance() follows the device locale. In a US locale "1,500"
                    // parses to 1500, in a German locale "1,5" parses to 1.5. Parsing stops at the
                    // first character it cannot read, so "12ft" gives 12. An empty or non-numeric
                    // entry throws ParseException, and the length stays 0.0.
                    val number = NumberFormat.getInstance().parse(resValue)
                    if (number != null) {
                        dHeight = number.toDouble()
                    }
                } catch (ex: ParseException) {
                }
                val pivotController5 = tempUnit as PivotController

                // A circle, or a swing universal while pivotLen is PIVOT_LENGTH, stores the entry
                // as pivot length. Every other layout stores it as linear length and skips the
                // IconLink recalculation.
                if (pivotController5.lateral == RenraRenApplication.lateralType.CIRCLE || (pivotController5.isSwingUniversal()
                            && pivotLen == RenraRenApplication.pivotLengthEnum.PIVOT_LENGTH)
                ) {
                    pivotController5.setPivotLength(dHeight)

                    // IconLink units recalculate flow rate or minimum depth only when the length
                    // differs from the saved value in thisUnit. Typing the saved value back in
                    // restores the defaults instead.
                    if (tempUnit.isIconLink()) {
                        if ((thisUnit as PivotController).pivotLength != pivotController5.pivotLength) {
                            calculateFlowRateOrMinDepth()
                        } else {
                            defaultFlowRateOrMinDepth()
                        }
                    }
                } else {
                    pivotController5.setLinearLength(dHeight)
                }

                updateConfigAdapter()
            }

            5 -> {
                var dHeight2 = 0.0
                try {
                    val number = NumberFormat.getInstance().parse(resValue)
                    if (number != null) {
                        dHeight2 = number.toDouble()
                    }
                } catch (ex: ParseException) {
                }

                val pivotController6 = tempUnit as PivotController
                pivotController6.setEndgunLength(dHeight2)

                if (tempUnit.isIconLink()) {
                    if ((thisUnit as PivotController).endgunLength != pivotController6.endgunLength) {
                        calculateFlowRateOrMinDepth()
                    } else {
                        defaultFlowRateOrMinDepth()
                    }
                }

                updateConfigAdapter()
            }

            6 -> {
                val tempPivotController = tempUnit as PivotController
                try {
                    val number = NumberFormat.getInstance().parse(resValue)
                    // An unreadable entry leaves min_angle as it was, because the assignment is
                    // inside the try. A readable one is clamped to 0..359, so 400 becomes 359 and
                    // -5 becomes 0.
                    tempPivotController.min_angle = min(359.0, max(0.0, number?.toDouble() ?: 0.0))
                } catch (ex: ParseException) {
                }

                updateConfigAdapter()
            }

            7 -> {
                val tempPivotController10 = tempUnit as PivotController
                try {
                    val number = NumberFormat.getInstance().parse(resValue)
                    // Same rule as the minimum angle: clamped to 0..359, and unchanged when the
                    // entry cannot be parsed.
                    tempPivotController10.max_angle = min(359.0, max(0.0, number?.toDouble() ?: 0.0))
                } catch (ex: ParseException) {
                }

                updateConfigAdapter()
            }

            8 -> {
                val tempPivotController11 = tempUnit as PivotController
                var isRoadAngle = false

                // String.toBoolean() is true only for "true" in any letter case. Every other
                // string, including "1" or "yes", clears the flag.
                if (resValue.toBoolean()) {
                    isRoadAngle = true
                }
                tempPivotController11.roadAngleEnabled = isRoadAngle

                updateConfigAdapter()
            }

            9 -> {
                val tempPivotController12 = tempUnit as PivotController
                var dRoadAngle = 0.0
                try {
                    // Unlike rows 6 and 7, a parse failure here leaves 0.0, which the clamp keeps
                    // at 0. The road angle is then reset rather than kept.
                    dRoadAngle = NumberFormat.getInstance().parse(resValue).toDouble()
                } catch (ex: ParseException) {
                }
                dRoadAngle = min(359.0, max(0.0, dRoadAngle))

                tempPivotController12.roadAngle = dRoadAngle

                updateConfigAdapter()
            }

            10 -> {
                var dPanelZero = 0.0
                try {
                    dPanelZero = NumberFormat.getInstance().parse(resValue).toDouble()
                } catch (ex: ParseException) {
                }
                // The value is clamped to 0..359 and then truncated by toInt, so 12.9 is stored as
                // 12.
                dPanelZero = min(359.0, max(0.0, dPanelZero))

                (tempUnit as TrackerSP).panelZero = dPanelZero.toInt()

                updateConfigAdapter()
            }

            11 -> {
                val intent = Intent(getActivity(), MainConfigFullRunTimeFilterOptionsActivity::class.java)
                // The current run time travels in the intent, and the unit travels through the
                // application object. The result returns with request code 101.
                runTime.attachTo(intent)
                getThisApp().tempUnit = tempUnit

                requireActivity().startActivityForResult(intent, 101)
            }

            12 -> {
                var dFlowRate = 0.0
                try {
                    val number = NumberFormat.getInstance().parse(resValue)

                    if (number != null) {
                        dFlowRate = number.toDouble()
                    }
                } catch (ex: ParseException) {
                }
                val pivotController7 = tempUnit as PivotController

                pivotController7.setFlowRate(dFlowRate)

                if (tempUnit.isIconLink()) {
                    if ((thisUnit as PivotController).flowRate != pivotController7.flowRate) {
                        calculateFlowRateOrMinDepth()
                    } else {
                        defaultFlowRateOrMinDepth()
                    }
                }

                updateConfigAdapter()
            }

            13 -> {
                var dEndgunFlowRate = 0.0
                try {
                    val number = NumberFormat.getInstance().parse(resValue)

                    if (number != null) {
                        dEndgunFlowRate = number.toDouble()
                    }
                } catch (ex: ParseException) {
                }
                val pivotController8 = tempUnit as PivotController

                pivotController8.setEndgunFlowRate(dEndgunFlowRate)

                if (tempUnit.isIconLink()) {
                    if ((thisUnit as PivotController).endgunFlowRate != pivotController8.endgunFlowRate) {
                        calculateFlowRateOrMinDepth()
                    } else {
                        defaultFlowRateOrMinDepth()
                    }
                }
                updateConfigAdapter()
            }

            14 -> {
                var dYearlyAllotment = 0.0
                try {
                    dYearlyAllotment = NumberFormat.getInstance().parse(resValue).toDouble()
                } catch (ex: ParseException) {
                }
                val pivotController9 = tempUnit as PivotController

                // toInt truncates the allotment, so 1500.7 is stored as 1500.
                pivotController9.setYearlyAllotment(dYearlyAllotment.toInt())

                updateConfigAdapter()
            }

            15 -> showDatePickerAlert()

            16 -> {
                // The branch tests the type of thisUnit but casts tempUnit, so both must be the
                // same kind of unit.
                if (thisUnit.isPivotController()) {
                    (tempUnit as PivotController).allowsDealerControl = resValue.toBoolean()
                } else if (thisUnit.isSerialUnit()) {
                    (tempUnit as SerialUnit).allowsDealerControl = resValue.toBoolean()
                }

                updateConfigAdapter()
            }

            17 -> {
                if (tempUnit.isPivotPoint()) {
                    val tempPivotPoint = tempUnit as PivotPoint

                    val pivotPointOptions =
                        tempPivotPoint.getAnalogSensorOptionsForInput(1)

                    val arrItems = arrayOfNulls<CharSequence>(pivotPointOptions.size)
                    for (i in pivotPointOptions.indices) {
                        arrItems[i] = pivotPointOptions[i]!!.getDisplayString(getActivity())
                    }

                    val intent =
                        Intent(
                            getActivity(),
                            MainConfigPressureSensorFilterOptionsActivity::class.java
                        )

                    for (i in pivotPointOptions.indices) {
                        // The match uses identity (===) on the type constant. The option instance
                        // with that type replaces analogSensors[0] before the screen opens. When
                        // no option matches, selectedFilter is left out and the sensor is not
                        // replaced.
                        if (tempPivotPoint.analogSensors[0].type === pivotPointOptions[i]!!.type) {
                            tempPivotPoint.analogSensors[0] = pivotPointOptions[i]
                            intent.putExtra(
                                "selectedFilter",
                                pivotPointOptions[i]!!.type as Serializable?
                            )
                            break
                        }
                    }
                    requireActivity().startActivityForResult(intent, 9)
                } else if (tempUnit.isFieldCommander()) {
                    val tempPivotPoint = tempUnit as FieldCommander

                    val pivotPointOptions =
                        tempPivotPoint.getAnalogSensorOptionsForInput(1)
                    val arrItems = arrayOfNulls<CharSequence>(pivotPointOptions.size)
                    for (i in pivotPointOptions.indices) {
                        arrItems[i] = pivotPointOptions[i]!!.getDisplayString(getActivity())
                    }

                    val intent =
                        Intent(
                            getActivity(),
                            MainConfigPressureSensorFilterOptionsActivity::class.java
                        )

                    for (i in pivotPointOptions.indices) {
                        if (tempPivotPoint.analogSensors[0].type
                            === pivotPointOptions[i]!!.type
                        ) {
                            tempPivotPoint.analogSensors[0] = pivotPointOptions[i]
                            intent.putExtra(
                                "selectedFilter",
                                pivotPointOptions[i]!!.type as Serializable?
                            )
                            break
                        }
                    }

                    requireActivity().startActivityForResult(intent, 9)
                }
            }

            18 -> {
                var dZPSI = 0.0

                if (tempUnit.isPivotPoint()) {
                    try {
                        dZPSI = NumberFormat.getInstance().parse(resValue).toDouble()
                    } catch (ex: ParseException) {
                    }
                    // zpsi is kept within 0.4..0.8. For example, 1.0 becomes 0.8. An unreadable
                    // entry gives 0.0, which becomes 0.4.
                    dZPSI = min(0.8, max(0.4, dZPSI))

                    (tempUnit as PivotPoint).zpsi = dZPSI

                    updateConfigAdapter()
                } else if (tempUnit.isFieldCommander()) {
                    try {
                        dZPSI = NumberFormat.getInstance().parse(resValue).toDouble()
                    } catch (ex: ParseException) {
                    }
                    dZPSI = min(0.8, max(0.4, dZPSI))

                    (tempUnit as FieldCommander).zpsi = dZPSI
                }

                updateConfigAdapter()
            }

            19 -> {
                // The same row sets a different field for each unit type: the 5 V output on
                // CropLink and the valley pump controller, the MV pressure flag on TrackerSP and
                // IconLink. Other types are left untouched.
                if (tempUnit.isCropLink()) {
                    (tempUnit as CropLink).powerOutput5v = resValue.toBoolean()
                } else if (tempUnit.isTrackerSP()) {
                    (tempUnit as TrackerSP).pressureMVFlag = resValue.toBoolean()
                } else if (tempUnit.isIconLink()) {
                    (tempUnit as IconLink).pressureMVFlag = resValue.toBoolean()
                } else if (tempUnit.isValleyPumpController()) {
                    (tempUnit as ValleyPumpController).powerOutput5v = resValue.toBoolean()
                }

                updateConfigAdapter()
            }

            20 -> {
                // Row 20 pairs the 12 V output with the MA pressure flag in the same way as row
                // 19.
                if (tempUnit.isCropLink()) {
                    (tempUnit as CropLink).powerOutput12v = resValue.toBoolean()
                } else if (tempUnit.isTrackerSP()) {
                    (tempUnit as TrackerSP).pressureMAFlag = resValue.toBoolean()
                } else if (tempUnit.isIconLink()) {
                    (tempUnit as IconLink).pressureMAFlag = resValue.toBoolean()
                } else if (tempUnit.isValleyPumpController()) {
                    (tempUnit as ValleyPumpController).powerOutput12v = resValue.toBoolean()
                }

                updateConfigAdapter()
            }

            21 -> {
                // Row 21 pairs WTFlag with the pressure switch flag in the same way.
                if (tempUnit.isCropLink()) {
                    (tempUnit as CropLink).WTFlag = resValue.toBoolean()
                } else if (tempUnit.isTrackerSP()) {
                    (tempUnit as TrackerSP).pressureSwitchFlag = resValue.toBoolean()
                } else if (tempUnit.isIconLink()) {
                    (tempUnit as IconLink).pressureSwitchFlag = resValue.toBoolean()
                } else if (tempUnit.isValleyPumpController()) {
                    (tempUnit as ValleyPumpController).WTFlag = resValue.toBoolean()
                }

                updateConfigAdapter()
            }

            22 -> {
                val tempTrackerSP10 = tempUnit as TrackerSP
                tempTrackerSP10.endPressureTPMSFlag = resValue.toBoolean()

                updateConfigAdapter()
            }

            23 -> {
                var dPressureDelayMS = 0.0
                try {
                    dPressureDelayMS = NumberFormat.getInstance().parse(resValue).toDouble()
                } catch (ex: ParseException) {
                }
                // The delay is clamped to 0..3000 and then truncated, so 3500 is stored as 3000
                // and 12.8 as 12.
                dPressureDelayMS = min(max(0.0, dPressureDelayMS), 3000.0)

                (tempUnit as CommanderVP).pressureDelay = dPressureDelayMS.toInt()

                updateConfigAdapter()
            }

            24 -> {
                var dLowPressCutoff = 0.0
                try {
                    dLowPressCutoff = NumberFormat.getInstance().parse(resValue).toDouble()
                } catch (ex: ParseException) {
                }
                val tempCommanderVP13 = tempUnit as CommanderVP

                // The setter runs first and the result is then clamped to 0..255. Whatever the
                // setter stores stays within range, so 300 ends up as 255 and -4 as 0.
                tempCommanderVP13.setPressureLowerLimit(dLowPressCutoff)
                tempCommanderVP13.pressureLowerLimit = max(
                    0.0,
                    tempCommanderVP13.pressureLowerLimit
                )
                tempCommanderVP13.pressureLowerLimit = min(
                    tempCommanderVP13.pressureLowerLimit,
                    255.0
                )

                updateConfigAdapter()
            }

            25, 26, 27, 28, 29, 30, 31, 32 -> {
                // analog sensors 1 to 8
                val intent = Intent(
                    getActivity(),
                    MainConfigAnalogSensorsType1FilterOptionsActivity::class.java
                )

                if (tempUnit.isPrecisionLink()) {
                    val tempPrecisionLink = tempUnit as PrecisionLink
                    // Rows 25..32 map to analog inputs 1..8, and the sensor array is indexed from
                    // 0 with position - 25. For example, row 27 is input 3 and reads
                    // analogSensors[2].
                    val sensorIndex = selectedPositionFiled - 24

                    val analogSensorOptionsForInput =
                        tempPrecisionLink.getAnalogSensorOptionsForInput(sensorIndex)
                    intent.putExtra(
                        "titletext",
                        getString(R.string.analog_title) + " " + sensorIndex
                    )
                    intent.putExtra("analogsensorposition", selectedPositionFiled)

                    if (tempPrecisionLink.analogSensors.isNotEmpty()) {
                        for (i in analogSensorOptionsForInput.indices) {
                            if (tempPrecisionLink.analogSensors[selectedPositionFiled - 25].type == analogSensorOptionsForInput[i]!!.type) {
                                val selectedSensor = analogSensorOptionsForInput[i]
                                intent.putExtra("sensorname", selectedSensor!!.alias)

                                intent.putExtra(
                                    "selectedFilter",
                                    selectedSensor.type as Serializable?
                                )
                                break
                            }
                        }
                    }
                } else if (tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
                    // IconLink shares this branch, so the cast relies on IconLink being a
                    // CommanderVP.
                    val tempCommanderVP6 = tempUnit as CommanderVP
                    val sensorIndex = selectedPositionFiled - 24

                    val analogSensorOptionsForInput =
                        tempCommanderVP6.getAnalogSensorOptionsForInput(sensorIndex)
                    intent.putExtra(
                        "titletext",
                        getString(R.string.analog_title) + " " + sensorIndex
                    )
                    intent.putExtra("analogsensorposition", selectedPositionFiled)

                    if (tempCommanderVP6.analogSensors.isNotEmpty()) {
                        for (i in analogSensorOptionsForInput.indices) {
                            if (tempCommanderVP6.analogSensors[selectedPositionFiled - 25].type == analogSensorOptionsForInput[i]!!.type) {
                                val selectedSensor = analogSensorOptionsForInput[i]
                                intent.putExtra("sensorname", selectedSensor!!.alias)
                                intent.putExtra(
                                    "selectedFilter",
                                    selectedSensor.type as Serializable?
                                )
                                break
                            }
                        }
                    }
                } else if (tempUnit.isCropLink() || tempUnit.isWeatherTrac() || tempUnit.isAquaTrac() || tempUnit.isValleyPumpController()) {
                    val tempSU6 = tempUnit as SerialUnit
                    val sensorIndex = selectedPositionFiled - 24

                    val analogSensorOptionsForInput =
                        tempSU6.getAnalogSensorOptionsForInput(sensorIndex)
                    // WeatherTrac titles only inputs 1, 2, 5 and 6. Other inputs open without a
                    // titletext extra.
                    if (tempUnit.isWeatherTrac()) {
                        when (sensorIndex) {
                            1 -> intent.putExtra(
                                "titletext",
                                getString(R.string.extra_temp_title)
                            )

                            2 -> intent.putExtra(
                                "titletext",
                                getString(R.string.main_temp_title)
                            )

                            5 -> intent.putExtra(
                                "titletext",
                                getString(R.string.uv_sensor_title)
                            )

                            6 -> intent.putExtra(
                                "titletext",
                                getString(R.string.barometric_pressure)
                            )
                        }
                    } else {
                        intent.putExtra(
                            "titletext",
                            getString(R.string.analog_title) + " " + sensorIndex
                        )
                    }
                    intent.putExtra("analogsensorposition", selectedPositionFiled)

                    if (tempSU6.analogSensors.isNotEmpty()) {
                        for (i in analogSensorOptionsForInput.indices) {
                            if (tempSU6.analogSensors[selectedPositionFiled - 25].type == analogSensorOptionsForInput[i]!!.type) {
                                val selectedSensor = analogSensorOptionsForInput[i]
                                intent.putExtra("sensorname", selectedSensor!!.alias)

                                intent.putExtra(
                                    "selectedFilter",
                                    selectedSensor.type as Serializable?
                                )
                                break
                            }
                        }
                    }
                }
                // The option screens read the unit under edit from the application object, not
                // from the intent, so it is stored there before launching.
                getThisApp().tempUnit = tempUnit

                // The request code is position - 15: row 25 gives 10 and row 32 gives 17. The
                // result handler tells the inputs apart by this code.
                when (selectedPositionFiled) {
                    25 -> requireActivity().startActivityForResult(intent, 10)

                    26 -> requireActivity().startActivityForResult(intent, 11)

                    27 -> requireActivity().startActivityForResult(intent, 12)

                    28 -> requireActivity().startActivityForResult(intent, 13)

                    29 -> requireActivity().startActivityForResult(intent, 14)

                    30 -> requireActivity().startActivityForResult(intent, 15)

                    31 -> requireActivity().startActivityForResult(intent, 16)

                    32 -> requireActivity().startActivityForResult(intent, 17)
                }
            }

            33, 34, 35 -> {
                // digital sensors 1 to 3
                val intent = Intent(
                    getActivity(),
                    MainConfigDigitalSensorsFilterOptionsActivity::class.java
                )

                if (tempUnit.isPrecisionLink()) {
                    val tempPrecisionLink = tempUnit as PrecisionLink
                    // Rows 33..35 map to digital inputs 1..3, and the sensor array is indexed with
                    // position - 33.
                    val sensorIndex = selectedPositionFiled - 32
                    val digitalSensorOptionsForInput =
                        tempPrecisionLink.getDigitalSensorOptionsForInput(sensorIndex)
                    intent.putExtra(
                        "titletext",
                        getString(R.string.digital_title) + " " + sensorIndex
                    )
                    intent.putExtra("digitalsensorposition", selectedPositionFiled)
                    if (tempPrecisionLink.digitalSensors.isNotEmpty()) {
                        for (i in digitalSensorOptionsForInput.indices) {
                            if (tempPrecisionLink.digitalSensors[selectedPositionFiled - 33].type
                                === digitalSensorOptionsForInput[i]!!.type
                            ) {
                                // PrecisionLink and CommanderVP pass the alias and type of the
                                // unit's own sensor. FieldCommander and serial units pass those of
                                // the matching option instance.
                                val selectedSensor =
                                    tempPrecisionLink.digitalSensors[selectedPositionFiled - 33]

                                if (selectedSensor!!.alias != null) {
                                    intent.putExtra(
                                        "sensorname",
                                        selectedSensor.alias
                                    )
                                } else {
                                    intent.putExtra("sensorname", "")
                                }

                                intent.putExtra(
                                    "selectedFilter",
                                    selectedSensor.type as Serializable?
                                )

                                // The flow type is only sent for a flow meter. The cast needs the
                                // instance to be a FlowMeter whenever its type is
                                // DIGITAL_FLOW_METER.
                                if (selectedSensor.type === RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                    val flowMeter = selectedSensor as FlowMeter

                                    intent.putExtra(
                                        "selectedflowmeterFilter",
                                        flowMeter.flowType as Serializable?
                                    )
                                }
                                break
                            }
                        }
                    }
                } else if (tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
                    val tempCommanderVP6 = tempUnit as CommanderVP
                    val sensorIndex = selectedPositionFiled - 32
                    val digitalSensorOptionsForInput =
                        tempCommanderVP6.getDigitalSensorOptionsForInput(sensorIndex)
                    intent.putExtra(
                        "titletext",
                        getString(R.string.digital_title) + " " + sensorIndex
                    )
                    intent.putExtra("digitalsensorposition", selectedPositionFiled)
                    if (tempCommanderVP6.digitalSensors.isNotEmpty()) {
                        for (i in digitalSensorOptionsForInput.indices) {
                            if (tempCommanderVP6.digitalSensors[selectedPositionFiled - 33].type
                                === digitalSensorOptionsForInput[i]!!.type
                            ) {
                                val selectedSensor =
                                    tempCommanderVP6.digitalSensors[selectedPositionFiled - 33]
                                if (selectedSensor!!.alias != null) {
                                    intent.putExtra(
                                        "sensorname",
                                        selectedSensor.alias
                                    )
                                } else {
                                    intent.putExtra("sensorname", "")
                                }

                                intent.putExtra(
                                    "selectedFilter",
                                    selectedSensor.type as Serializable?
                                )

                                if (selectedSensor.type === RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                    val flowMeter = selectedSensor as FlowMeter

                                    intent.putExtra(
                                        "selectedflowmeterFilter",
                                        flowMeter.flowType as Serializable?
                                    )
                                }
                                break
                            }
                        }
                    }
                } else if (tempUnit.isFieldCommander()) {
                    val tempFieldCommander = tempUnit as FieldCommander
                    val sensorIndex = selectedPositionFiled - 32
                    val digitalSensorOptionsForInput =
                        tempFieldCommander.getDigitalSensorOptionsForInput(sensorIndex)
                    intent.putExtra(
                        "titletext",
                        getString(R.string.digital_title) + " " + sensorIndex
                    )
                    intent.putExtra("digitalsensorposition", selectedPositionFiled)
                    if (tempFieldCommander.digitalSensors.isNotEmpty()) {
                        for (i in digitalSensorOptionsForInput.indices) {
                            if (tempFieldCommander.digitalSensors[selectedPositionFiled - 33].type
                                === digitalSensorOptionsForInput[i]!!.type
                            ) {
                                val selectedSensor =
                                    digitalSensorOptionsForInput[i]
                                if (selectedSensor!!.alias != null) {
                                    intent.putExtra(
                                        "sensorname",
                                        selectedSensor.alias
                                    )
                                } else {
                                    intent.putExtra("sensorname", "")
                                }

                                intent.putExtra(
                                    "selectedFilter",
                                    selectedSensor.type as Serializable?
                                )

                                if (selectedSensor.type === RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                    val flowMeter = selectedSensor as FlowMeter

                                    intent.putExtra(
                                        "selectedflowmeterFilter",
                                        flowMeter.flowType as Serializable?
                                    )
                                }
                                break
                            }
                        }
                    }
                } else if (tempUnit.isCropLink() || tempUnit.isWeatherTrac() || tempUnit.isAquaTrac() || tempUnit.isValleyPumpController()) {
                    // Only serial units set this flag. The other branches leave it unchanged.
                    isDigitalSensorClicked = true

                    val tempSU6 = tempUnit as SerialUnit
                    val sensorIndex = selectedPositionFiled - 32
                    val digitalSensorOptionsForInput =
                        tempSU6.getDigitalSensorOptionsForInput(sensorIndex)
                    if (tempUnit.isWeatherTrac()) {
                        if (sensorIndex == 1) {
                            intent.putExtra(
                                "titletext",
                                getString(R.string.extra_rain_title)
                            )
                        } else if (sensorIndex == 2) {
                            intent.putExtra(
                                "titletext",
                                getString(R.string.extra_flow_title)
                            )
                        }
                    } else {
                        intent.putExtra(
                            "titletext",
                            getString(R.string.digital_title) + " " + sensorIndex
                        )
                    }
                    intent.putExtra("digitalsensorposition", selectedPositionFiled)
                    // Inputs 1..3 each get their own saved dictionary. A dictionary that was never
                    // assigned is sent as null.
                    if (sensorIndex == 1) {
                        intent.putExtra(
                            "digitalSensorOriginalOptionalDict",
                            dig1Dictionary as Serializable?
                        )
                    } else if (sensorIndex == 2) {
                        intent.putExtra(
                            "digitalSensorOriginalOptionalDict",
                            dig2Dictionary as Serializable?
                        )
                    } else if (sensorIndex == 3) {
                        intent.putExtra(
                            "digitalSensorOriginalOptionalDict",
                            dig3Dictionary as Serializable?
                        )
                    }

                    if (tempSU6.digitalSensors.isNotEmpty()) {
                        for (i in digitalSensorOptionsForInput.indices) {
                            if (tempSU6.digitalSensors[selectedPositionFiled - 33].type
                                === digitalSensorOptionsForInput[i]!!.type
                            ) {
                                val selectedSensor =
                                    digitalSensorOptionsForInput[i]
                                if (selectedSensor!!.alias != null) {
                                    intent.putExtra(
                                        "sensorname",
                                        selectedSensor.alias
                                    )
                                } else {
                                    intent.putExtra("sensorname", "")
                                }

                                intent.putExtra(
                                    "selectedFilter",
                                    selectedSensor.type as Serializable?
                                )

                                if (selectedSensor.type === RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                    val flowMeter = selectedSensor as FlowMeter

                                    intent.putExtra(
                                        "selectedflowmeterFilter",
                                        flowMeter.flowType as Serializable?
                                    )
                                }
                                break
                            }
                        }
                    }
                }
                getThisApp().tempUnit = tempUnit

                // Request codes 18..20 follow position - 15, continuing the analog range.
                when (selectedPositionFiled) {
                    33 -> requireActivity().startActivityForResult(intent, 18)

                    34 -> requireActivity().startActivityForResult(intent, 19)

                    35 -> requireActivity().startActivityForResult(intent, 20)
                }
            }


            36, 37 -> {
                // aux relay 1 and 2
                val aux1Options =
                    (tempUnit as CommanderVP).getAuxRelayControlTypeOptions()

                val relay: Relay
                val relayTitle: String

                // Row 36 edits relay1 with request code 7, and row 37 edits relay2 with request
                // code 8.
                if (selectedPositionFiled == 36) {
                    relay = tempUnit.relay1
                    relayTitle = getString(R.string.aux_1_relay_abbreviation)
                } else {
                    relay = tempUnit.relay2
                    relayTitle = getString(R.string.aux_2_relay_abbreviation)
                }

                val dFlowRate = tempUnit.getRelayRate(relay)

                // The rate is shown with one decimal and digit grouping. For example, 1234.56
                // becomes "1,234.6" in a US locale.
                val sFlowRate = df1.format(dFlowRate)

                val intent =
                    Intent(getActivity(), MainConfigAux1FilterOptionsActivity::class.java)
                intent.putExtra("titletext", relayTitle)
                intent.putExtra("relayname", relay.alias)
                intent.putExtra("resrate", sFlowRate)

                // The unit label follows the saved unit's metric setting: cubic meters per hour,
                // or else gallons per hour.
                if (thisUnit.shouldDisplayMetricUnits()) {
                    intent.putExtra(
                        "unitstring",
                        RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR
                            .toString(getActivity())
                    )
                } else {
                    intent.putExtra(
                        "unitstring",
                        RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH.toString(getActivity())
                    )
                }

                // selectedFilter is sent only when the relay's control type is one of the offered
                // options, matched by identity.
                for (i in aux1Options.indices) {
                    if (relay.controlType === aux1Options[i]) {
                        intent.putExtra(
                            "selectedFilter",
                            relay.controlType as Serializable?
                        )
                        break
                    }
                }

                if (selectedPositionFiled == 36) {
                    requireActivity().startActivityForResult(intent, 7)
                } else if (selectedPositionFiled == 37) {
                    requireActivity().startActivityForResult(intent, 8)
                }
            }

            // For CropLink and the valley pump controller, rows 57 and 58 are relays 1 and 2 and
            // rows 38 and 39 are relays 3 and 4. All four use request code 5, and the
            // relaysensorposition extra tells them apart.
            38, 39, 57, 58 -> {
                if (tempUnit.isCropLink() || tempUnit.isValleyPumpController()) {
                    var relaytitle = ""

                    if (selectedPositionFiled == 38) {
                        relaytitle = getString(R.string.relay_title) + " 3"
                    } else if (selectedPositionFiled == 39) {
                        relaytitle = getString(R.string.relay_title) + " 4"
                    } else if (selectedPositionFiled == 57) {
                        relaytitle = getString(R.string.relay_title) + " 1"
                    } else if (selectedPositionFiled == 58) {
                        relaytitle = getString(R.string.relay_title) + " 2"
                    }

                    val intent =
                        Intent(
                            getActivity(),
                            MainConfigRelay3Relay4FilterOptionsActivity::class.java
                        )

                    intent.putExtra("titletext", relaytitle)
                    intent.putExtra("relaysensorposition", selectedPositionFiled)

                    getThisApp().tempUnit = tempUnit

                    requireActivity().startActivityForResult(intent, 5)
                } else if (tempUnit.isPrecisionLink()) {
                    val tempPrecisionLink = tempUnit as PrecisionLink
                    val relay34: Relay
                    val relaytitle: String

                    // Row 38 is relay3 with request code 5. Any other row reaching this branch
                    // edits relay4 with request code 6.
                    if (selectedPositionFiled == 38) {
                        relay34 = tempPrecisionLink.relay3
                        relaytitle = getString(R.string.relay_title) + " 3"
                    } else {
                        relay34 = tempPrecisionLink.relay4
                        relaytitle = getString(R.string.relay_title) + " 4"
                    }

                    val intent =
                        Intent(
                            getActivity(),
                            MainConfigRelay3Relay4FilterOptionsActivity::class.java
                        )
                    intent.putExtra("titletext", relaytitle)
                    intent.putExtra("relayname", relay34.alias)
                    intent.putExtra("contradiocommunication", relay34.continuousRadioCommFlag)
                    intent.putExtra("onoff", relay34.onOffOppFlag)
                    intent.putExtra("delaytime", relay34.delayTimer)


                    // Disabled takes precedence over momentary. When both flags are clear, NORMAL
                    // is preselected.
                    if (relay34.disabledFlag) {
                        intent.putExtra(
                            "selectedFilter",
                            RenraRenApplication.relay3Relay4FilterOptions.DISABLED as Serializable?
                        )
                    } else if (relay34.momentaryFlag) {
                        intent.putExtra(
                            "selectedFilter",
                            RenraRenApplication.relay3Relay4FilterOptions.MOMEMNTARY as Serializable?
                        )
                    } else {
                        intent.putExtra(
                            "selectedFilter",
                            RenraRenApplication.relay3Relay4FilterOptions.NORMAL as Serializable?
                        )
                    }


                    if (selectedPositionFiled == 38) {
                        requireActivity().startActivityForResult(intent, 5)
                    } else {
                        requireActivity().startActivityForResult(intent, 6)
                    }
                }
            }

            40 -> {
                val intent = Intent(
                    getActivity(),
                    MainConfigMonitorRelayFilterOptionsActivity::class.java
                )

                getThisApp().tempUnit = tempUnit
                requireActivity().startActivityForResult(intent, 4)
            }

            41 -> {
                // Unit types other than FieldCommander, CommanderVP and IconLink open with
                // DUTY_CYCLE_1_MIN preselected.
                var dutyCycleTypeString = RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN

                if (tempUnit.isFieldCommander()) {
                    dutyCycleTypeString = (tempUnit as FieldCommander).dutyCyclePeriod
                } else if (tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
                    dutyCycleTypeString = (tempUnit as CommanderVP).dutyCyclePeriod
                }

                val intent = Intent(
                    getActivity(),
                    MainConfigDutyCycleFilterOptionsActivity::class.java
                )
                intent.putExtra(
                    "selectedFilter",
                    dutyCycleTypeString as Serializable?
                )
                requireActivity().startActivityForResult(intent, 2)
            }

            42 -> {
                var iARD = 0.0
                try {
                    iARD = NumberFormat.getInstance().parse(resValue).toDouble()
                } catch (ex: ParseException) {
                }
                // The restart delay is clamped to 0..3000 and truncated by toInt.
                iARD = min(max(0.0, iARD), 3000.0)

                (tempUnit as CommanderVP).autoRestartDelay = iARD.toInt()

                updateConfigAdapter()
            }

            43 -> {
                val mActivity = getActivity() as MainConfigActivityNew

                //CustomBottomSheet layout define
                val mBottomSheetLayout = CustomBottomSheet(mActivity, R.style.CustomBottomSheetDialogTheme)

                val pv = tempUnit as CommanderVP
                val autoRestartSettingArray = pv.getAutoRestartSettingOptions()
                val items = arrayOfNulls<CharSequence>(autoRestartSettingArray.size)
                for (i in autoRestartSettingArray.indices) {
                    items[i] =
                        autoRestartSettingArray[i]?.toString(getActivity())
                }
                for (i in autoRestartSettingArray.indices) {
                    val currentValue = pv.autoRestart
                    val chosenValue = autoRestartSettingArray[i]
                }

                for (i in items.indices) {
                    val tempStr = i
                    mBottomSheetLayout.addSelectionItem(items.get(i).toString())
                        .setOnClickListener {
                            onChildClickLambda12(
                                mBottomSheetLayout,
                                autoRestartSettingArray,
                                tempStr,
                                pv,
                                this,
                                it
                            )
                        }
                }

                mBottomSheetLayout.show()
            }

            44 -> {
                // For units that are not a FieldCommander, the options and the preselected control
                // type come from a new FieldCommander, while relayname still comes from
                // tempUnit.relay2.
                var commander = FieldCommander()
                if (tempUnit.isFieldCommander()) {
                    commander = tempUnit as FieldCommander
                }
                val relay2Options = commander.getRelay2Options()

                val intent = Intent(
                    getActivity(),
                    MainConfigRelay2ControlFilterOptionsActivity::class.java
                )
                intent.putExtra("relayname", tempUnit.relay2.getDisplayString(getActivity()))

                for (i in relay2Options.indices) {
                    if (commander.relay2.controlType === relay2Options[i].controlType) {
                        intent.putExtra(
                            "selectedFilter",
                            commander.relay2.controlType as Serializable?
                        )
                        break
                    }
                }
                requireActivity().startActivityForResult(intent, 3)
            }

            45 -> {
                (tempUnit as CommanderVP).hasEndgun3Equipped = resValue.toBoolean()

                updateConfigAdapter()
            }

            46 -> {
                (tempUnit as CommanderVP).hasEndgun4Equipped = resValue.toBoolean()

                updateConfigAdapter()
            }

            47 -> {
                (tempUnit as FieldCommander).srse = resValue.toBoolean()

                updateConfigAdapter()
            }

            48 -> {
                (tempUnit as FieldCommander).wre = resValue.toBoolean()

                updateConfigAdapter()
            }

            49 -> {
                (tempUnit as FieldCommander).w2cp = resValue.toBoolean()

                updateConfigAdapter()
            }

            50 -> {
                (tempUnit as FieldCommander).hideEstimatedRate = resValue.toBoolean()

                updateConfigAdapter()
            }

            51 -> {
                tempUnit.latitude = getLatLong(resValue)

                updateConfigAdapter()
            }

            52 -> {
                tempUnit.longitude = getLatLong(resValue)

                updateConfigAdapter()
            }

            53 -> {
                val mActivity = getActivity() as MainConfigActivityNew
                // The map screen receives the raw entry, and this row changes no unit field.
                mActivity.callingMapActivity(resValue)
            }

            54 -> if (tempUnit.isCropLink()) {
                // grain bin cables of the linked units
                val tempSU7 = tempUnit as SerialUnit
                // Cables of linked units are gathered only when both this unit and the linked unit
                // have BTFlag set. Every linked unit is cast to SerialUnit.
                val units = tempSU7.currentUnitArrayList
                for (i in units.indices) {
                    if (tempSU7.BTFlag) {
                        val otherUnit = units[i] as SerialUnit
                        if (otherUnit.BTFlag) {
                            for (cb in otherUnit.grainBin.grainBinCables) {
                                // The shared list is only appended to here and is never cleared.
                                // It lives in the companion object, so it outlives this fragment.
                                if (!isNavigationGrainBin) {
                                    tempGrainBinCableList.add(cb)
                                    thisGrainBinCableList = tempSU7.grainBin.grainBinCables
                                }
                            }
                            Log.i("thisGrainBinCableList::", thisGrainBinCableList.size.toString())
                        }
                    }
                }

                val intent = Intent(
                    getActivity(),
                    MainConfigGrainBinFilterOptionsActivity::class.java
                )

                getThisApp().tempUnit = tempUnit
                requireActivity().startActivityForResult(intent, 22)
            } else if (tempUnit.isValleyPumpController()) {
            }

            55 -> {
                if (tempUnit.isCropLink() || tempUnit.isValleyPumpController()) {
                    val intent = Intent(
                        getActivity(),
                        MainConfigVFDFilterOptionsActivity::class.java
                    )
                    getThisApp().tempUnit = tempUnit
                    requireActivity().startActivityForResult(intent, 21)
                }
            }

            56 -> {
                val intent = Intent(
                    getActivity(),
                    MainConfigSoilMoistureProbeFilterOptionsActivity::class.java
                )
                if (tempUnit.isCropLink() || tempUnit.isAquaTrac()) {
                    val tempSU6 = tempUnit as SerialUnit

                    // Without a soil probe the screen opens with no selectedFilter.
                    if (tempSU6.soilProbe != null) {
                        val temp = tempSU6.soilProbe

                        val iSoilprobeArray = tempSU6.getSoilProbeInputTypes()
                        for (i in iSoilprobeArray.indices) {
                            if (temp.smType === iSoilprobeArray[i]!!.smType) {
                                intent.putExtra(
                                    "selectedFilter",
                                    iSoilprobeArray[i]!!.smType as Serializable?
                                )
                                break
                            }
                        }
                    }
                }
                getThisApp().tempUnit = tempUnit

                requireActivity().startActivityForResult(intent, 100)
            }


            59 -> {
                val intent = Intent(
                    getActivity(),
                    MainConfigIrrigationRemoveLinksActivity::class.java
                )
                getThisApp().tempUnit = tempUnit
                requireActivity().startActivityForResult(intent, 24)
            }

            60 -> {
                if (tempUnit.isCropLink()) {
                    val cropLink = tempUnit as CropLink
                    var powerDebounceOn: Double = 0.0
                    try {
                        powerDebounceOn =
                            NumberFormat.getInstance().parse(resValue).toDouble()
                    } catch (e: ParseException) {
                        // On a parse failure the exception is printed and the debounce is stored
                        // as 0.0.
                        println(e)
                    }
                    cropLink.powerDebounceOn = powerDebounceOn
                } else if (tempUnit.isValleyPumpController()) {
                    val valleyPumpController = tempUnit as ValleyPumpController
                    var powerDebounceOn: Double = 0.0
                    try {
                        powerDebounceOn =
                            NumberFormat.getInstance().parse(resValue).toDouble()
                    } catch (e: ParseException) {
                        println(e)
                    }
                    valleyPumpController.powerDebounceOn = powerDebounceOn
                }
                updateConfigAdapter()
            }

            61 -> {
                if (tempUnit.isCropLink()) {
                    val cropLink = tempUnit as CropLink
                    var iPowerDebounceOffValueCL: Double = 0.0
                    try {
                        iPowerDebounceOffValueCL =
                            NumberFormat.getInstance().parse(resValue).toDouble()
                    } catch (ex: ParseException) {
                    }

                    // On a parse failure the off debounce is stored as 0.0 without any output.
                    cropLink.powerDebounceOff = iPowerDebounceOffValueCL
                } else if (tempUnit.isValleyPumpController()) {
                    val valleyPumpController = tempUnit as ValleyPumpController
                    var iPowerDebounceOffValueCL: Double = 0.0
                    try {
                        iPowerDebounceOffValueCL =
                            NumberFormat.getInstance().parse(resValue).toDouble()
                    } catch (ex: ParseException) {
                    }

                    valleyPumpController.powerDebounceOff = iPowerDebounceOffValueCL
                }

                updateConfigAdapter()
            }

            62 -> {
                if (tempUnit.isWeatherTrac()) {
                    val weatherTrac = tempUnit as WeatherTrac
                    // Row 62 - 58 gives index 4, the fifth analog input, which is the input
                    // WeatherTrac titles as the UV sensor.
                    val thisChoice = weatherTrac.analogSensors[selectedPositionFiled - 58]
                    val tempDPC = thisChoice.optionalValuesDictionary

                    // The option is stored as 1 or 0 under the kOpt key. The sensor type then
                    // switches between ANALOG_UV_SENSOR and ANALOG_NONE to match.
                    tempDPC.put(getString(R.string.kOpt), booleanToInt(resValue.toBoolean()))

                    if (booleanToInt(resValue.toBoolean()) == 1) {
                        thisChoice.type = RenraRenApplication.analogSensorType.ANALOG_UV_SENSOR
                    } else {
                        thisChoice.type = RenraRenApplication.analogSensorType.ANALOG_NONE
                    }
                }

                updateConfigAdapter()
            }

            63, 64 -> {
                if (tempUnit.isAquaTrac()) {
                    var selectedSensorType = RenraRenApplication.SelectedSensorType.ANALOG_SOIL_TYPE
                    val intent =
                        Intent(getActivity(), MainConfigSubOptionsActivity::class.java)
                    // Row 63 keeps the default ANALOG_SOIL_TYPE, and row 64 switches to
                    // ANALOG_FULL_REFILL_GAUGE.
                    if (selectedPositionFiled == 63) {
                        intent.putExtra(
                            "titletext",
                            getString(R.string.analog_soil_type_title)
                        )
                    } else if (selectedPositionFiled == 64) {
                        intent.putExtra(
                            "titletext",
                            getString(R.string.full_refill_gauge_title)
                        )
                        selectedSensorType = RenraRenApplication.SelectedSensorType.ANALOG_FULL_REFILL_GAUGE
                    }

                    intent.putExtra("selectedSensorType", selectedSensorType as Serializable?)
                    getThisApp().tempUnit = tempUnit

                    requireActivity().startActivityForResult(intent, 10)
                }

                // The refresh runs for every unit type, including those for which nothing was
                // opened.
                updateConfigAdapter()
            }

            65 -> {
                if (thisUnit.isSerialUnit()) {
                    val serialUnit = tempUnit as SerialUnit
                    serialUnit.tempComp = resValue.toBoolean()
                }
                updateConfigAdapter()
            }

            66 -> {
                if (thisUnit.isSerialUnit()) {
                    val serialUnit = tempUnit as SerialUnit
                    serialUnit.analogSoilProbe.full = resValue.toDouble()
                }
                updateConfigAdapter()
            }

            67 -> {
                if (thisUnit.isSerialUnit()) {
                    val serialUnit = tempUnit as SerialUnit
                    serialUnit.analogSoilProbe.refill = resValue.toDouble()
                }
                updateConfigAdapter()
            }

            68 -> {
                if (thisUnit.isSerialUnit()) {
                    val serialUnit = tempUnit as SerialUnit
                    serialUnit.analogSoilProbe.stress = resValue.toDouble()
                }
                updateConfigAdapter()
            }

            69 -> {
                val tempCommanderVP = tempUnit as CommanderVP
                tempCommanderVP.vriz = resValue.toBoolean()

                updateConfigAdapter()
            }

            70 -> {
                // The analytics event is logged with the saved unit's serial and type before the
                // sheet opens.
                val serial = thisUnit.serial
                val unitType = thisUnit.unitType.toString()
                PanelMismatchAnalyticsManager.logEvent(
                    "button_click",
                    PanelMismatchAnalyticsManager.getSelectValueToEditParams(serial, unitType)
                )

                val mActivity = getActivity() as MainConfigActivityNew

                //CustomBottomSheet layout define
                val mBottomSheetLayout = CustomBottomSheet(mActivity, R.style.CustomBottomSheetDialogTheme)

                val tempCommanderVP5 = tempUnit as CommanderVP

                val selectValueArray = tempCommanderVP5.getSelectValEditWaterApplicationSettingOptions()
                val items = arrayOfNulls<CharSequence>(selectValueArray.size)
                for (i in selectValueArray.indices) {
                    items[i] = selectValueArray[i]!!.toString(getActivity())
                }

                for (i in items.indices) {
                    val tempStr = i
                    mBottomSheetLayout.addSelectionItem(items.get(i).toString())
                        .setOnClickListener {
                            onChildClickLambda13(
                                mBottomSheetLayout,
                                selectValueArray,
                                tempStr,
                                tempCommanderVP5,
                                this,
                                it
                            )
                        }
                }

                mBottomSheetLayout.show()
            }

            71 -> {
                val tempPivotController3 = tempUnit as PivotController

                try {
                    val number = NumberFormat.getInstance().parse(resValue)
                    // The minimum depth is clamped to 0.001..1.0, and a null parse result becomes
                    // 0.001. The IconLink comparison is inside the try, so an unreadable entry
                    // skips both the update and the recalculation.
                    tempPivotController3.setMinAppDepth(min(1.0, max(0.001, number?.toDouble() ?: 0.0)))

                    if (tempUnit.isIconLink()) {
                        if ((thisUnit as PivotController).minAppDepth != tempPivotController3.minAppDepth) {
                            calculateFlowRateOrMinDepth()
                        } else {
                            defaultFlowRateOrMinDepth()
                        }
                    }
                } catch (ex: ParseException) {
                }

                updateConfigAdapter()
            }

            72 -> {
                tempUnit.pivotALatitude = getLatLong(resValue)

                updateConfigAdapter()
            }

            73 -> {
                tempUnit.pivotALongitude = getLatLong(resValue)

                updateConfigAdapter()
            }


            74 -> {
                tempUnit.pivotBLatitude = getLatLong(resValue)

                updateConfigAdapter()
            }

            75 -> {
                tempUnit.pivotBLongitude = getLatLong(resValue)

                updateConfigAdapter()
            }


            76 -> {
                tempUnit.pivotCLatitude = getLatLong(resValue)

                updateConfigAdapter()
            }

            77 -> {
                tempUnit.pivotCLongitude = getLatLong(resValue)

                updateConfigAdapter()
            }


            78 -> {
                tempUnit.pivotDLatitude = getLatLong(resValue)

                updateConfigAdapter()
            }

            79 -> {
                tempUnit.pivotDLongitude = getLatLong(resValue)

                updateConfigAdapter()
            }

            80 -> {
                // ARAS on/off
                val thisCommanderVP = thisUnit as CommanderVP
                val tempCommanderVP4 = tempUnit as CommanderVP

                // Turning ARAS on restores autoRestartDelay and the direction settings from
                // thisUnit, so switching off and on again brings back the saved values rather than
                // the edited ones. Turning it off only sets autoRevStop to AUTO_STOP_REV_DISABLED
                // and leaves the other fields as they are.
                val isARASEnable = isARASEnabled(resValue)

                if (isARASEnable) {
                    tempCommanderVP4.autoRestartDelay = thisCommanderVP.autoRestartDelay

                    // If the edited mode differs from the saved one, the saved mode is restored.
                    // If they are equal, AUTO_REVERSE is used instead. For example, saved
                    // AUTO_STOP with edited DISABLED gives AUTO_STOP, but saved DISABLED with
                    // edited DISABLED gives AUTO_REVERSE, so enabling never leaves the mode
                    // disabled.
                    if (tempCommanderVP4.autoRevStop != thisCommanderVP.autoRevStop) {
                        tempCommanderVP4.autoRevStop = thisCommanderVP.autoRevStop
                    } else {
                        tempCommanderVP4.autoRevStop =
                            RenraRenApplication.autoStopRevOption.AUTO_REVERSE
                    }

                    // Auto reverse uses directionFrequency, fwdAngle and revAngle. Any other mode
                    // uses directionAsFrequency and the two dualSIS angles. Only the set that
                    // matches the chosen mode is copied back from thisUnit.
                    if (tempCommanderVP4.isAutoReverse()) {
                        tempCommanderVP4.directionFrequency = thisCommanderVP.directionFrequency

                        tempCommanderVP4.fwdAngle = thisCommanderVP.fwdAngle

                        tempCommanderVP4.revAngle = thisCommanderVP.revAngle
                    } else {
                        tempCommanderVP4.directionAsFrequency = thisCommanderVP.directionAsFrequency

                        tempCommanderVP4.dualSISAngle = thisCommanderVP.dualSISAngle

                        tempCommanderVP4.dualSISAngle2 = thisCommanderVP.dualSISAngle2
                    }
                } else {
                    tempCommanderVP4.autoRevStop =
                        RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED
                }
                // The event is logged after the mode has been set, with the unit type of the
                // edited unit and a label that follows the parsed on/off value.
                val unit2 = tempCommanderVP4.unitType.toString()
                if (isARASEnable) {
                    ARASAnalyticsManager.logARASEvent(
                        "button_click",
                        ARASAnalyticsManager.getARASConfigEventParams("ARAS ON", unit2)
                    )
                } else {
                    ARASAnalyticsManager.logARASEvent(
                        "button_click",
                        ARASAnalyticsManager.getARASConfigEventParams("ARAS OFF", unit2)
                    )
                }
                updateConfigAdapter()
            }

            81 -> {
                val tempCommanderVP5 = tempUnit as CommanderVP
                val autoStopRevOptionArray = tempCommanderVP5.getAutoStopRevOptionArray()
                val items = arrayOfNulls<CharSequence>(autoStopRevOptionArray.size)
                for (i in autoStopRevOptionArray.indices) {
                    items[i] =
                        autoStopRevOptionArray[i]!!.toString(getActivity())
                }

                val mActivity = getActivity() as MainConfigActivityNew

                //CustomBottomSheet layout define
                val mBottomSheetLayout = CustomBottomSheet(mActivity, R.style.CustomBottomSheetDialogTheme)
                for (i in items.indices) {
                    val tempStr = i
                    mBottomSheetLayout.addSelectionItem(items.get(i).toString())
                        .setOnClickListener {
                            onChildClickLambda14(
                                mBottomSheetLayout,
                                tempCommanderVP5,
                                autoStopRevOptionArray,
                                tempStr,
                                this,
                                it
                            )
                        }
                }

                mBottomSheetLayout.show()
            }

            82 -> {
                val tempCommanderVP6 = tempUnit as CommanderVP

                if (tempCommanderVP6.isAutoReverse()) {
                    val directionAngleFrequencyArray =
                        tempCommanderVP6.getDirectionAngleFrequencyArray()
                    val items =
                        arrayOfNulls<CharSequence>(directionAngleFrequencyArray.size)
                    for (i in directionAngleFrequencyArray.indices) {
                        items[i] =
                            directionAngleFrequencyArray[i]!!.toStringValue(getActivity())
                    }
                    val mActivity = getActivity() as MainConfigActivityNew

                    //CustomBottomSheet layout define
                    val mBottomSheetLayout = CustomBottomSheet(mActivity, R.style.CustomBottomSheetDialogTheme)
                    for (i in items.indices) {
                        val tempStr = i
                        mBottomSheetLayout.addSelectionItem(items.get(i).toString())
                            .setOnClickListener {
                                onChildClickLambda15(
                                    mBottomSheetLayout,
                                    tempCommanderVP6,
                                    directionAngleFrequencyArray,
                                    tempStr,
                                    this,
                                    it
                                )
                            }
                    }

                    mBottomSheetLayout.show()
                } else if (tempCommanderVP6.autoRevStop === RenraRenApplication.autoStopRevOption.AUTO_STOP) {
                    // When the mode is neither auto reverse nor AUTO_STOP, no sheet is shown.
                    val directionAngleAutoStopFrequencyArray =
                        tempCommanderVP6.getDirectionAngleAutoStopFrequencyArray()

                    val items =
                        arrayOfNulls<CharSequence>(directionAngleAutoStopFrequencyArray.size)
                    for (i in directionAngleAutoStopFrequencyArray.indices) {
                        items[i] =
                            directionAngleAutoStopFrequencyArray[i]!!.toStringValue(getActivity())
                    }

                    val mActivity = getActivity() as MainConfigActivityNew

                    //CustomBottomSheet layout define
                    val mBottomSheetLayout = CustomBottomSheet(mActivity, R.style.CustomBottomSheetDialogTheme)

                    for (i in items.indices) {
                        val tempStr = i
                        mBottomSheetLayout.addSelectionItem(items.get(i).toString())
                            .setOnClickListener {
                                onChildClickLambda16(
                                    mBottomSheetLayout,
                                    tempCommanderVP6,
                                    directionAngleAutoStopFrequencyArray,
                                    tempStr,
                                    this,
                                    it
                                )
                            }
                    }

                    mBottomSheetLayout.show()
                }
            }

            83 -> {
                // forward angle or first auto stop position
                try {
                    // A ParseException skips the whole block, so an unreadable entry leaves both
                    // the forward angle and the first stop position unchanged.
                    var iAngleVDc =
                        NumberFormat.getInstance().parse(resValue).toDouble()

                    val tempCommanderVP8 = tempUnit as CommanderVP

                    // The entry and the stored value are compared after formatting both with df1,
                    // so they are compared to one decimal place. For example, an entry of 45.04
                    // against a stored 45.0 formats to "45.0" both times, nothing is written, and
                    // a value with more precision is not rounded over.
                    if ((tempCommanderVP8.isAutoReverse() && df1.format(iAngleVDc) != df1.format(
                            tempCommanderVP8.fwdAngle
                        )) || (tempCommanderVP8.isAutoStop() && df1.format(iAngleVDc) != df1.format(
                            tempCommanderVP8.dualSISAngle
                        ))
                    ) {
                        // On a circle the value is an angle clamped to 0..359.9, so 365 becomes
                        // 359.9. Otherwise it is a distance passed to the distance setters.
                        if (tempCommanderVP8.lateral === RenraRenApplication.lateralType.CIRCLE) {
                            iAngleVDc = min(359.9, max(0.0, iAngleVDc))

                            // In AUTO_STOP mode the entry is the first stop position
                            // (dualSISAngle). In every other mode it is the forward angle.
                            if (tempCommanderVP8.autoRevStop === RenraRenApplication.autoStopRevOption.AUTO_STOP) {
                                tempCommanderVP8.dualSISAngle = iAngleVDc
                            } else {
                                tempCommanderVP8.fwdAngle = iAngleVDc
                            }
                        } else {
                            // A distance is bounded by getTravelDistance(true) only when
                            // travelDistance is above zero. With a zero travel distance the entry
                            // is passed on unclamped, negative values included.
                            if (tempCommanderVP8.travelDistance > 0.0) {
                                iAngleVDc = max(0.0, iAngleVDc)
                                iAngleVDc = min(
                                    tempCommanderVP8.getTravelDistance(true),
                                    iAngleVDc
                                )
                            }

                            if (tempCommanderVP8.autoRevStop === RenraRenApplication.autoStopRevOption.AUTO_STOP) {
                                tempCommanderVP8.setDualSISDistance(iAngleVDc)
                            } else {
                                tempCommanderVP8.setForwardAngle(iAngleVDc)
                            }
                        }
                    }
                } catch (ex: ParseException) {
                }

                updateConfigAdapter()
            }

            84 -> {
                // reverse angle or second auto stop position
                try {
                    // A ParseException skips the whole block, so an unreadable entry leaves both
                    // the reverse angle and the second stop position unchanged.
                    var iAngleVDc2 =
                        NumberFormat.getInstance().parse(resValue).toDouble()

                    val tempCommanderVP9 = tempUnit as CommanderVP

                    if ((tempCommanderVP9.isAutoReverse() && df1.format(iAngleVDc2) != df1.format(
                            tempCommanderVP9.revAngle
                        )) || (tempCommanderVP9.isAutoStop() && df1.format(iAngleVDc2) != df1.format(
                            tempCommanderVP9.dualSISAngle2
                        ))
                    ) {
                        if (tempCommanderVP9.lateral === RenraRenApplication.lateralType.CIRCLE) {
                            iAngleVDc2 = min(359.9, max(0.0, iAngleVDc2))

                            // This branch chooses with isAutoStop(), while the distance branch
                            // below compares autoRevStop with AUTO_STOP. Both pick the second stop
                            // position over the reverse angle.
                            if (tempCommanderVP9.isAutoStop()) {
                                tempCommanderVP9.dualSISAngle2 = iAngleVDc2
                            } else {
                                tempCommanderVP9.revAngle = iAngleVDc2
                            }
                        } else {
                            if (tempCommanderVP9.travelDistance > 0.0) {
                                iAngleVDc2 = max(0.0, iAngleVDc2)
                                iAngleVDc2 = min(
                                    tempCommanderVP9.getTravelDistance(true),
                                    iAngleVDc2
                                )
                            }

                            if (tempCommanderVP9.autoRevStop === RenraRenApplication.autoStopRevOption.AUTO_STOP) {
                                tempCommanderVP9.setDualSISDistance2(iAngleVDc2)
                            } else {
                                tempCommanderVP9.setReverseAngle(iAngleVDc2)
                            }
                        }
                    }
                } catch (ex: ParseException) {
                }


                updateConfigAdapter()
            }

            85 -> {
                if (thisUnit.isSerialUnit()) {
                    val serialUnit = tempUnit as SerialUnit
                    if (serialUnit.analogSoilProbe != null) {
                        val analogSoilProbe = serialUnit.analogSoilProbe
                        // clamped to 0..250
                        val highThreshold = NumberFormat.getInstance().parse(resValue)
                            ?.toInt()
                            ?.let { max(0, it) }
                            ?.let { min(250, it) }
                        // The threshold is truncated and clamped to 0..250: 300 becomes 250 and
                        // 12.7 becomes 12. A null parse result leaves the old threshold.
                        if (highThreshold != null) {
                            analogSoilProbe.anHighthreshold = highThreshold
                        }
                    }
                    // The list is refreshed only for serial units.
                    updateConfigAdapter()
                }
            }

            86 -> {
                // Each pressure row stores 0.0 when the entry cannot be parsed or parses to null.
                // Any limits are left to the CommanderVP setter.
                var dPressure = 0.0
                try {
                    val number = NumberFormat.getInstance().parse(resValue)
                    if (number != null) {
                        dPressure = number.toDouble()
                    }
                } catch (ex: ParseException) {
                }
                (tempUnit as CommanderVP).setPressureMVLow(dPressure)

                updateConfigAdapter()
            }

            87 -> {
                var dPressure = 0.0
                try {
                    val number1 = NumberFormat.getInstance().parse(resValue)
                    if (number1 != null) {
                        dPressure = number1.toDouble()
                    }
                } catch (e: ParseException) {
                }
                (tempUnit as CommanderVP).setPressureMVHigh(dPressure)

                updateConfigAdapter()
            }

            88 -> {
                var dPressure = 0.0
                try {
                    val number2 = NumberFormat.getInstance().parse(resValue)
                    if (number2 != null) {
                        dPressure = number2.toDouble()
                    }
                } catch (e: ParseException) {
                }
                (tempUnit as CommanderVP).setPressureMVChange(dPressure)
                updateConfigAdapter()
            }

            89 -> {
                var dPressure = 0.0
                try {
                    val number3 = NumberFormat.getInstance().parse(resValue)
                    if (number3 != null) {
                        dPressure = number3.toDouble()
                    }
                } catch (e: ParseException) {
                }
                (tempUnit as CommanderVP).setPressureMALow(dPressure)
                updateConfigAdapter()
            }

            90 -> {
                var dPressure = 0.0
                try {
                    val number4 = NumberFormat.getInstance().parse(resValue)
                    if (number4 != null) {
                        dPressure = number4.toDouble()
                    }
                } catch (e: ParseException) {
                }
                (tempUnit as CommanderVP).setPressureMAHigh(dPressure)
                updateConfigAdapter()
            }

            91 -> {
                var dPressure = 0.0
                try {
                    val number5 = NumberFormat.getInstance().parse(resValue)
                    if (number5 != null) {
                        dPressure = number5.toDouble()
                    }
                } catch (e: ParseException) {
                }
                (tempUnit as CommanderVP).setPressureMAChange(dPressure)
                updateConfigAdapter()
            }

            92 -> {
                var dPressure = 0.0
                try {
                    val number6 = NumberFormat.getInstance().parse(resValue)
                    if (number6 != null) {
                        dPressure = number6.toDouble()
                    }
                } catch (e: ParseException) {
                }
                (tempUnit as CommanderVP).setEndPressureLow(dPressure)

                updateConfigAdapter()
            }

            93 -> {
                var dPressure = 0.0
                try {
                    val number7 = NumberFormat.getInstance().parse(resValue)
                    if (number7 != null) {
                        dPressure = number7.toDouble()
                    }
                } catch (e: ParseException) {
                }
                (tempUnit as CommanderVP).setEndPressureHigh(dPressure)

                updateConfigAdapter()
            }

            94 -> {
                var dPressure = 0.0
                try {
                    val number8 = NumberFormat.getInstance().parse(resValue)
                    if (number8 != null) {
                        dPressure = number8.toDouble()
                    }
                } catch (e: ParseException) {
                }
                (tempUnit as CommanderVP).setEndPressureChange(dPressure)

                updateConfigAdapter()
            }
        }
    }

    /**
     * tempGrainBinCableList is a static JVM field shared by every instance and by other classes.
     */
    companion object {
        @JvmField
        var tempGrainBinCableList: ArrayList<GrainBinCable> = ArrayList()
        /**
         * Cables are collected only while this flag is false.
         */
        private var isNavigationGrainBin = false
    }
}
