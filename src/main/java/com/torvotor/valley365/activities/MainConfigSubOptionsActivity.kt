/*
 * Shows a single-choice list of sub-options for one setting of the unit being configured and
 * writes the tapped choice back into that unit. onCreate reads the intent extras, builds the
 * option strings from the SerialUnit according to the sensor type and option type passed in, and
 * then binds them to a RecyclerView. A tap comes back through onItemClick, which uses the same
 * extras (sensor type, filter, option type and positions) to decide which field of tempUnit
 * receives the row index or row text. setupSubOptionsList must run before initViews, because the
 * adapter is built from the list it fills.
 */
package com.torvotor.valley365.activities

import android.os.Bundle

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.MainConfigSubOptionsAdapter

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.CropLink
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/*
    Page with a list of options to choose from.
 */
class MainConfigSubOptionsActivity : MainConfigBaseActivity(), MainConfigSubOptionsAdapter.OnItemClickListener {
    lateinit var titletext: String

    /**
     * Position of the analog sensor as passed by the caller; onItemClick subtracts 25 from it to
     * index analogSensors, so 25 addresses element 0. It defaults to 0 when the extra is missing.
     */
    var analogsensorposition: Int = 0
    /**
     * Decides which relay's delay timer a tap sets: 57 and 58 select relay1 and relay2, and 38 and
     * 39 select relay3 and relay4.
     */
    var relaySensorPosition: Int = 0


    /**
     * Together with selectedAnalogOptionType, it chooses both the option list and the analog field
     * that a tap writes.
     */
    var selectedFilter: RenraRenApplication.analogSensorType = RenraRenApplication.analogSensorType.ANALOG_NONE
    /**
     * Top-level switch shared by setupSubOptionsList and onItemClick, so the list shown and the
     * field written always come from the same branch.
     */
    var selectedSensorType = RenraRenApplication.SelectedSensorType.ANALOG
    var selectedSoilProbOptionType = RenraRenApplication.soilProbOptionType.NONE
    var selectedAnalogOptionType = RenraRenApplication.analogOptionType.NONE
    /**
     * Assigned in initViews; onItemClick refreshes it after every tap.
     */
    lateinit var dropdownConfigSelectionAdapter: MainConfigSubOptionsAdapter

    private lateinit var subOptionsList: ArrayList<String>

    /**
     * Layout that must contain the RecyclerView filter_recyclerView used by initViews.
     */
    override fun getLayoutResourceId(): Int =
        R.layout.activity_singleselection_filter_options


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)



        val bundleInState = intent

        // Title, toolbar and options all come from these extras; with no extras the title stays
        // null.
        val Extras = bundleInState.extras

        var title: String? = null
        if (Extras != null) {

            title = Extras.getString("titletext")
        }
        // The toolbar header is only set when thisUnit is initialized, and it pairs the passed
        // title with the unit's alias.
        if(isThisUnitInitialized()) {
            val alias = thisUnit.alias
            setupToolBarTileAndSubTitle(title!!, alias)
        }
        // Order matters: initViews reads subOptionsList, which is lateinit and only set here.
        setupSubOptionsList()

        initViews()

    }


    private fun setupSubOptionsList() {

        val Extras = intent.extras

        if (Extras != null) {

            analogsensorposition = Extras.getInt("analogsensorposition")
            // Each enum extra is read with getSerializable and cast to a nullable type, so a
            // missing key falls back to the default after the elvis operator instead of failing
            // the cast; a missing getInt key yields 0.
            selectedFilter = Extras.getSerializable("selectedFilter") as RenraRenApplication.analogSensorType?
                ?: RenraRenApplication.analogSensorType.ANALOG_NONE
            selectedAnalogOptionType = Extras.getSerializable("analogOptionType") as RenraRenApplication.analogOptionType?
                ?: RenraRenApplication.analogOptionType.NONE
            selectedSensorType = Extras.getSerializable("selectedSensorType") as RenraRenApplication.SelectedSensorType?
                ?: RenraRenApplication.SelectedSensorType.ANALOG
            selectedSoilProbOptionType = Extras.getSerializable("soilProbOptionType") as RenraRenApplication.soilProbOptionType?
                ?: RenraRenApplication.soilProbOptionType.NONE

            relaySensorPosition = Extras.getInt("relaysensorposition")
        }
        // The option list is only built for a serial unit, and every source list comes from that
        // SerialUnit cast.
        if(tempUnit.isSerialUnit) {

            val serailUnit: SerialUnit = tempUnit as SerialUnit

            when (selectedSensorType) {

                RenraRenApplication.SelectedSensorType.ANALOG -> subOptionsList = serailUnit.getSubOptionsForAnalogOption(
                    this,
                    selectedFilter,
                    selectedAnalogOptionType
                )

                RenraRenApplication.SelectedSensorType.RELAY -> {
                    subOptionsList = serailUnit.extraRelayDelayTimerOptions
                }
                // Soil probe options are chosen a second time by soil-probe option type: soil
                // type, probe calibration or full/refill gauge display.
                RenraRenApplication.SelectedSensorType.SOILPROBE -> when (selectedSoilProbOptionType) {

                    RenraRenApplication.soilProbOptionType.SOIL_TYPE -> subOptionsList = serailUnit.getSoilTypeSubOptions(
                        this
                    )

                    RenraRenApplication.soilProbOptionType.PROBE_CALIBRATION -> subOptionsList =
                        serailUnit.getProbeCalibrationSubOptions(
                            this
                        )


                    RenraRenApplication.soilProbOptionType.FULL_REFILL_GAUGE -> subOptionsList =
                        serailUnit.getFullRefillGaugeSubOptions(
                            this
                        )
                }
                RenraRenApplication.SelectedSensorType.ANALOG_SOIL_TYPE -> subOptionsList =
                    serailUnit.getAnalogSoilTypeInputOptions(
                        this
                    )
                RenraRenApplication.SelectedSensorType.ANALOG_FULL_REFILL_GAUGE -> subOptionsList =
                    serailUnit.getFullRefillGaugeAnalogSubOptions(
                        this
                    )
            }
        }
    }




    private fun initViews() {

        // Stacks the options vertically, one row each.
        findViewById<RecyclerView>(R.id.filter_recyclerView).layoutManager = LinearLayoutManager(this)

        dropdownConfigSelectionAdapter = MainConfigSubOptionsAdapter(this,subOptionsList)

        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // Dividers between rows use the app's recycler_view_divider drawable rather than the
        // platform default.
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        findViewById<RecyclerView>(R.id.filter_recyclerView).addItemDecoration(itemDecoration)
        // The activity listens to its own adapter, so each row tap arrives in onItemClick with the
        // row index and text.
        dropdownConfigSelectionAdapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.filter_recyclerView).adapter = dropdownConfigSelectionAdapter
    }


    /**
     * Stores the choice in memory on tempUnit only; nothing is saved or sent here. Most branches
     * store the row index childPosition, while the e-tape and soil-type branches use the row text.
     */
    override fun onItemClick(childPosition: Int, selectedFilterName: String) {

        if(tempUnit.isSerialUnit) {

            val Serialunit: SerialUnit = tempUnit as SerialUnit

            if (selectedSensorType == RenraRenApplication.SelectedSensorType.ANALOG) {

                // Example: analogsensorposition 27 selects analogSensors[2].
                val analogsens = Serialunit.analogSensors[analogsensorposition - 25]

                if (selectedFilter == RenraRenApplication.analogSensorType.ANALOG_BAROMETRIC_PRESSURE) {

                    // For barometric pressure, the unit choice is stored as a row index under the
                    // kUnits key.
                    analogsens.optionalValuesDictionary[getString(R.string.kUnits)] = childPosition
                }

                if (selectedFilter == RenraRenApplication.analogSensorType.ANALOG_420_MA) {

                    analogsens.optionalValuesDictionary[getString(R.string.kLVUnit)] = childPosition

                }
                if (selectedFilter == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR || selectedFilter == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK) {

                    // Both tank variants store their unit on the sensor's tank object instead of
                    // in the dictionary.
                    analogsens.tank.lvUnit = childPosition
                }

                if (selectedFilter == RenraRenApplication.analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS) {

                    if (selectedAnalogOptionType == RenraRenApplication.analogOptionType.MODEL) {

                        // E-tape values are stored as text with every double quote removed, so a
                        // row reading 12" is stored as 12.
                        analogsens.optionalValuesDictionary[resources.getString(R.string.kModel)] = selectedFilterName.replace("\"", "")

                    } else if (selectedAnalogOptionType == RenraRenApplication.analogOptionType.CALIBRATION_ADJUSTMENT) {

                        analogsens.optionalValuesDictionary[resources.getString(R.string.kCalib)] = selectedFilterName.replace("\"", "")
                    }
                }
            }
            else if (selectedSensorType == RenraRenApplication.SelectedSensorType.RELAY) {

                when (relaySensorPosition) {

                    // CropLink and ValleyPumpController are checked before falling back to the
                    // SerialUnit cast, so each unit type's own relay1 receives the timer index.
                    57 -> if (tempUnit.isCropLink) {
                        // This is Crop Link not SerialUnit
                        val cropunit: CropLink = tempUnit as CropLink
                        cropunit.relay1.delayTimer = childPosition

                    } else if (tempUnit.isValleyPumpController) {

                        val pumpController: ValleyPumpController = tempUnit as ValleyPumpController
                        pumpController.relay1.delayTimer = childPosition


                    } else {

                        Serialunit.relay1.delayTimer = childPosition

                    }

                    58 -> if (tempUnit.isCropLink) {

                        // This is Crop Link not SerialUnit
                        val cropunit: CropLink = tempUnit as CropLink
                        cropunit.relay2.delayTimer = childPosition


                    } else if (tempUnit.isValleyPumpController) {

                        val pumpController: ValleyPumpController = tempUnit as ValleyPumpController
                        pumpController.relay2.delayTimer = childPosition


                    } else {

                        Serialunit.relay2.delayTimer = childPosition
                    }

                    // Relays 3 and 4 are only written for CropLink or ValleyPumpController units;
                    // any other unit leaves the tap without effect.
                    38 -> if (tempUnit.isCropLink) {

                        val cropunit: CropLink = tempUnit as CropLink
                        cropunit.relay3.delayTimer = childPosition

                    } else if (tempUnit.isValleyPumpController) {

                        val pumpController: ValleyPumpController = tempUnit as ValleyPumpController

                        pumpController.relay3.delayTimer = childPosition
                    }

                    39 -> if (tempUnit.isCropLink) {

                        val cropunit: CropLink = tempUnit as CropLink
                        cropunit.relay4.delayTimer = childPosition


                    } else if (tempUnit.isValleyPumpController) {
                        val pumpController: ValleyPumpController = tempUnit as ValleyPumpController

                        pumpController.relay4.delayTimer = childPosition
                    }
                }
            } else if (selectedSensorType == RenraRenApplication.SelectedSensorType.SOILPROBE) {

                when (selectedSoilProbOptionType) {

                    RenraRenApplication.soilProbOptionType.SOIL_TYPE -> {
                        // The row text is mapped back to a soil type through getSoilType, and
                        // setType turns that into the value kept in sType.
                        Serialunit.soilProbe.sType = RenraRenApplication.soilType.setType(
                            RenraRenApplication.soilType.getSoilType(
                                this,
                                selectedFilterName
                            )
                        )
                    }

                    RenraRenApplication.soilProbOptionType.PROBE_CALIBRATION -> Serialunit.soilProbe.smCalibration =
                        childPosition

                    // Display type is inverted against the row: row 0 gives displayType 1, and any
                    // other row gives 0.
                    RenraRenApplication.soilProbOptionType.FULL_REFILL_GAUGE -> {
                        var displayvalue = 0
                        if (childPosition == 0) {
                            displayvalue = 1
                        }
                        Serialunit.soilProbe.displayType = displayvalue
                    }
                }

            } else if (selectedSensorType == RenraRenApplication.SelectedSensorType.ANALOG_SOIL_TYPE) {

                // Here the row index maps directly to the analog soil type through setType.
                Serialunit.analogSoilProbe.anaSoilType = RenraRenApplication.analogSoilType.setType(childPosition)

            } else if (selectedSensorType == RenraRenApplication.SelectedSensorType.ANALOG_FULL_REFILL_GAUGE) {

                // The row index sets the unit-wide analog full/refill gauge type, not a per-sensor
                // value.
                Serialunit.analogFuelGuage = RenraRenApplication.analogFillRefillGuage.setType(childPosition)
            }
        }

        // Redraws the list after every tap, on every branch and on non-serial units too, so the
        // rows reflect the stored value.
        dropdownConfigSelectionAdapter.notifyDataSetChanged()

    }

}
