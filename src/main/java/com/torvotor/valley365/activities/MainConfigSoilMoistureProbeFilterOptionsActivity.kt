/*
 * Shows and edits the soil moisture probe settings of a unit for which isCropLink or isAquaTrac is
 * true, as a list with two groups of rows. Group 0 lists the probe types the unit offers. Group 1
 * is added only when a probe type is selected, and lists that probe's fields, each row being a
 * label, a value and a field-kind string. onCreate reads the selected type from the intent, builds
 * the groups into listDataHeader and listDataChild, then hands them to the RecyclerView adapter.
 * Clicks come back through onItemInputOptionsClick, which writes into the unit's soilProbe and
 * rebuilds the list; three options go through MainConfigSubOptionsActivity, whose edited unit
 * returns through thisApp.tempUnit in onActivityResult.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.MainConfigSoilMoistureProbeFilterOptionsAdapter
import com.torvotor.valley365.utilities.Utils
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.SoilProbe
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.soilProbOptionType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.soilProbeType

class MainConfigSoilMoistureProbeFilterOptionsActivity : MainConfigBaseActivity(), MainConfigSoilMoistureProbeFilterOptionsAdapter.OnItemClickListener {
    /**
     * Assigned in initViews; updateConfigAdapter uses it, so it must not run before initViews.
     */
    lateinit var soilProbeConfigAdapter: MainConfigSoilMoistureProbeFilterOptionsAdapter
    /**
     * Probe type whose options form group 1; SOIL_PROBE_NONE means only the input group is built.
     * Set from the intent, then changed by a click in group 0.
     */
    var selectedFilter : soilProbeType = soilProbeType.SOIL_PROBE_NONE
    /**
     * Assigned in onCreate only for CropLink or AquaTrac units; for any other unit it stays
     * unassigned.
     */
    private lateinit var soilMoistureProbList: ArrayList<SoilProbe>
    /**
     * Request code for the sub-options screen, matched again in onActivityResult.
     */
    val SUBOPTIONS_SETTINGS = 1
    val localSmDepths = DoubleArray(12)

    override fun getLayoutResourceId() = R.layout.activity_singleselection_filter_options

    /**
     * Order matters: selectedFilter and soilMoistureProbList must be set before
     * setSoilMoistureProbList fills the header list and child map, and those must be filled before
     * initViews hands them to the adapter.
     */
    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        // The toolbar gets the title and the unit alias only when thisUnit is initialized;
        // otherwise it is left as it is.
        if(isThisUnitInitialized()) {
            val title = getString(R.string.soil_moisture_probe_title)
            val subtitle = thisUnit.alias
            setupToolBarTileAndSubTitle(title, subtitle)
        }

        val extra = intent?.extras
        // A missing extra gives null and falls back to SOIL_PROBE_NONE; an extra of another type
        // would throw ClassCastException at this cast.
        selectedFilter= extra?.getSerializable("selectedFilter") as soilProbeType? ?: soilProbeType.SOIL_PROBE_NONE
        // For any other unit type, setSoilMoistureProbList adds only the input header with no
        // rows.
        if(tempUnit.isCropLink || tempUnit.isAquaTrac){
            soilMoistureProbList = (tempUnit as SerialUnit).soilProbeInputTypes
        }

        setSoilMoistureProbList()
        initViews()
    }

    /**
     * Appends to listDataHeader and listDataChild rather than replacing them, so callers must
     * clear both first, as updateConfigAdapter does. Every row is a three-string list: label,
     * value, and the field kind as text.
     */
    private fun setSoilMoistureProbList(){
        listDataHeader.add(getString(R.string.input_title))
        var leftList = ArrayList<Any>()
        var rightList = ArrayList<Any>()

        if(tempUnit.isCropLink || tempUnit.isAquaTrac){
            // If the unit already has a probe, it replaces each list entry of the same smType, so
            // the rows show the unit's configured values rather than the default entry for that
            // type.
            if((tempUnit as SerialUnit).soilProbe != null){
                val probe = (tempUnit as SerialUnit).soilProbe

                for(i in soilMoistureProbList.indices){
                    if(probe.smType == soilMoistureProbList[i].smType){
                        soilMoistureProbList[i] = probe
                    }
                }
            }
            for(i in soilMoistureProbList.indices){
                val tempList = ArrayList<String>()
                tempList.add(soilMoistureProbList[i].getDisplayString(this))
                // The type string is the value that onItemInputOptionsClick matches against
                // smType.toString() to pick a probe in group 0.
                tempList.add(soilMoistureProbList[i].smType.toString())
                tempList.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                leftList.add(tempList)

            }
            (listDataChild as MutableMap<Any, Any>)[listDataHeader[0]] = leftList


            // With no type selected, the options group is never added, so the screen shows the
            // input group alone.
            if (selectedFilter == soilProbeType.SOIL_PROBE_NONE) return
            listDataHeader.add(getString(R.string.options_title))
            // Depths are labelled with the inch unit string; no conversion is applied to the
            // stored numbers.
            val displayUnits = englishUnitType.ENGLISH_UNIT_INCH.toString(this)

            // Only the entry whose type equals selectedFilter adds rows; if none matches, header 1
            // exists with no rows in the map.
            for(i in soilMoistureProbList.indices) {
                if (selectedFilter == soilMoistureProbList[i].smType) {
                    // Row order sets the child positions that onItemInputOptionsClick hard-codes:
                    // 0 probe id, 1 soil type, 2 calibration, 3 to 8 depths S1 to S6, then full,
                    // refill, stress and the gauge. That is 13 rows for most types;
                    // SOIL_PROBE_SENTEK_DD inserts S7 to S12 at 9 to 14, giving 19. Adding or
                    // moving a row means updating both methods.
                    val probe = soilMoistureProbList[i]
                    //append probe id
                    var tempList = ArrayList<String>()
                    tempList.add(getString(R.string.probe_id_title))
                    tempList.add(probe.probeID.toString())
                    tempList.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                    rightList.add(tempList)

                    tempList = ArrayList()
                    tempList.add(getString(R.string.soil_type_title))
                    tempList.add(probe.getDisplaySoilTypeString(this))
                    tempList.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                    rightList.add(tempList)

                    tempList = ArrayList()
                    tempList.add(getString(R.string.probe_calibration_title))
                    tempList.add(probe.getSmCalibration(this))
                    tempList.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                    rightList.add(tempList)

                    tempList = ArrayList()
                    tempList.add(resources.getString(R.string.s_text) + "1")
                    // A null or short depth array shows 0.0 instead of throwing; for example, with
                    // four depths stored, S5 and S6 show "0.0" plus the unit text.
                    tempList.add((if (probe.smDepths == null || probe.smDepths.isEmpty()) 0.0 else probe.smDepths[0]).toString() + " " + displayUnits)
                    tempList.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                    rightList.add(tempList)

                    tempList = ArrayList()
                    tempList.add(resources.getString(R.string.s_text) + "2")
                    tempList.add((if (probe.smDepths == null || probe.smDepths.isEmpty() || probe.smDepths.size <= 1) 0.0 else probe.smDepths[1]).toString() + " " + displayUnits)
                    tempList.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                    rightList.add(tempList)

                    tempList = ArrayList()
                    tempList.add(resources.getString(R.string.s_text) + "3")
                    tempList.add((if (probe.smDepths == null || probe.smDepths.isEmpty() || probe.smDepths.size <= 2) 0.0 else probe.smDepths[2]).toString() + " " + displayUnits)
                    tempList.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                    rightList.add(tempList)

                    tempList = ArrayList()
                    tempList.add(resources.getString(R.string.s_text) + "4")
                    tempList.add((if (probe.smDepths == null || probe.smDepths.isEmpty() || probe.smDepths.size <= 3) 0.0 else probe.smDepths[3]).toString() + " " + displayUnits)
                    tempList.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                    rightList.add(tempList)

                    tempList = ArrayList()
                    tempList.add(resources.getString(R.string.s_text) + "5")
                    tempList.add((if (probe.smDepths == null || probe.smDepths.isEmpty() || probe.smDepths.size <= 4) 0.0 else probe.smDepths[4]).toString() + " " + displayUnits)
                    tempList.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                    rightList.add(tempList)

                    tempList = ArrayList()
                    tempList.add(resources.getString(R.string.s_text) + "6")
                    tempList.add((if (probe.smDepths == null || probe.smDepths.isEmpty() || probe.smDepths.size <= 5) 0.0 else probe.smDepths[5]).toString() + " " + displayUnits)
                    tempList.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                    rightList.add(tempList)

                    // Only SOIL_PROBE_SENTEK_DD gets twelve depth rows; this shifts full, refill,
                    // stress and the gauge from positions 9 to 12 to positions 15 to 18.
                    if (soilMoistureProbList[i].smType == soilProbeType.SOIL_PROBE_SENTEK_DD) {
                        tempList = ArrayList()
                        tempList.add(resources.getString(R.string.s_text) + "7")
                        tempList.add((if (probe.smDepths == null || probe.smDepths.isEmpty() || probe.smDepths.size <= 6) 0.0 else probe.smDepths[6]).toString() + " " + displayUnits)
                        tempList.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        rightList.add(tempList)

                        tempList = ArrayList()
                        tempList.add(resources.getString(R.string.s_text) + "8")
                        tempList.add((if (probe.smDepths == null || probe.smDepths.isEmpty() || probe.smDepths.size <= 7) 0.0 else probe.smDepths[7]).toString() + " " + displayUnits)
                        tempList.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        rightList.add(tempList)

                        tempList = ArrayList()
                        tempList.add(resources.getString(R.string.s_text) + "9")
                        tempList.add((if (probe.smDepths == null || probe.smDepths.isEmpty() || probe.smDepths.size <= 8) 0.0 else probe.smDepths[8]).toString() + " " + displayUnits)
                        tempList.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        rightList.add(tempList)

                        tempList = ArrayList()
                        tempList.add(resources.getString(R.string.s_text) + "10")
                        tempList.add((if (probe.smDepths == null || probe.smDepths.isEmpty() || probe.smDepths.size <= 9) 0.0 else probe.smDepths[9]).toString() + " " + displayUnits)
                        tempList.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        rightList.add(tempList)

                        tempList = ArrayList()
                        tempList.add(resources.getString(R.string.s_text) + "11")
                        tempList.add((if (probe.smDepths == null || probe.smDepths.isEmpty() || probe.smDepths.size <= 10) 0.0 else probe.smDepths[10]).toString() + " " + displayUnits)
                        tempList.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        rightList.add(tempList)

                        tempList = ArrayList()
                        tempList.add(resources.getString(R.string.s_text) + "12")
                        tempList.add((if (probe.smDepths == null || probe.smDepths.isEmpty() || probe.smDepths.size <= 11) 0.0 else probe.smDepths[11]).toString() + " " + displayUnits)
                        tempList.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                        rightList.add(tempList)

                    }

                    tempList = ArrayList()
                    tempList.add(resources.getString(R.string.full_line_for_graph_title))
                    tempList.add(probe.full.toString())
                    tempList.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                    rightList.add(tempList)

                    tempList = ArrayList()
                    tempList.add(resources.getString(R.string.refill_line_for_graph_title))
                    tempList.add(probe.refill.toString())
                    tempList.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                    rightList.add(tempList)

                    tempList = ArrayList()
                    tempList.add(resources.getString(R.string.stress_line_for_graph_title))
                    tempList.add(probe.stress.toString())
                    tempList.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
                    rightList.add(tempList)

                    tempList = ArrayList()
                    tempList.add(resources.getString(R.string.full_refill_gauge_title))
                    // The gauge row is a text view, like soil type and calibration, and is edited
                    // through the sub-options screen rather than typed in.
                    tempList.add(probe.getDisplayFullRefill(this))
                    tempList.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                    rightList.add(tempList)


                    (listDataChild as MutableMap<Any, Any>)[listDataHeader[1]] = rightList
                }
            }
        }
    }

    /**
     * Looks up the RecyclerView by id at each use and sets a vertical linear layout, a divider,
     * this activity as click listener, and the adapter.
     */
    private fun initViews(){
        findViewById<RecyclerView>(R.id.filter_recyclerView).layoutManager = LinearLayoutManager(this)
        soilProbeConfigAdapter = MainConfigSoilMoistureProbeFilterOptionsAdapter(this)
        // updateConfigAdapter never calls setGroups again; it clears and refills these same
        // listDataHeader and listDataChild objects before notifying the adapter.
        soilProbeConfigAdapter.setGroups(listDataHeader, listDataChild)
        val itemDecorator = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // Passing a null theme loads the divider drawable without theme attributes.
        itemDecorator.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        findViewById<RecyclerView>(R.id.filter_recyclerView).addItemDecoration(itemDecorator)
        soilProbeConfigAdapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.filter_recyclerView).adapter = soilProbeConfigAdapter
    }

    /**
     * Clears both collections first, because setSoilMoistureProbList only appends; without the
     * clear, headers and rows would be duplicated on every rebuild.
     */
    fun updateConfigAdapter(){
        listDataHeader.clear()
        listDataChild.clear()
        setSoilMoistureProbList()
        // The refresh is posted to run after the current callback; the ?. skips it when the view
        // is not found.
        findViewById<RecyclerView>(R.id.filter_recyclerView)?.post {
            soilProbeConfigAdapter.notifyDataSetChanged()
        }
    }

    /**
     * In group 0, resName is a probe type string; the matching entry becomes the unit's soilProbe
     * and selectedFilter, so the rebuild then shows that type's options. In group 1, three option
     * types open the sub-options screen; for the others, resName is the new typed value and
     * childPosition picks the field, using the row order from setSoilMoistureProbList.
     */
    override fun onItemInputOptionsClick(groupPosition: Int, childPosition: Int, resName: String, assignSoilProbeOptionType: soilProbOptionType?) {
        // Casts without checking, so this path expects a SerialUnit. The local thisUnit hides the
        // inherited thisUnit used in onCreate.
        val thisUnit = tempUnit as SerialUnit
        if(groupPosition == 0) {
            for (i in soilMoistureProbList.indices) {
                if (soilMoistureProbList[i].smType.toString() == resName) {
                    thisUnit.soilProbe = soilMoistureProbList[i]
                    selectedFilter = thisUnit.soilProbe.smType
                    break
                }
            }
        }else if(groupPosition == 1){
            // These three options match the text-view rows, which are edited on the sub-options
            // screen with the label as its title.
            if(assignSoilProbeOptionType == soilProbOptionType.SOIL_TYPE || assignSoilProbeOptionType == soilProbOptionType.PROBE_CALIBRATION || assignSoilProbeOptionType == soilProbOptionType.FULL_REFILL_GAUGE){
                val intent = Intent(this, MainConfigSubOptionsActivity::class.java)
                intent.putExtra("titletext", resName)
                intent.putExtra("selectedSensorType", RenraRenApplication.SelectedSensorType.SOILPROBE)
                intent.putExtra("soilProbOptionType", assignSoilProbeOptionType)
                // The unit is handed over through thisApp.tempUnit before the start, and
                // onActivityResult reads it back from there.
                thisApp.tempUnit = tempUnit

                startActivityForResult(intent, SUBOPTIONS_SETTINGS)

            }else{
                // Position 0 is parsed with toInt, which throws NumberFormatException on
                // non-integer text; positions 1 and 2 fall through with no effect. Depth writes
                // index smDepths directly, with no null or size guard of the kind used when the
                // rows are built.
                when(childPosition) {
                    //probe id
                    0 ->  thisUnit.soilProbe.probeID = resName.toInt()
                    // s1 depth
                    3 -> thisUnit.soilProbe.smDepths[0] = Utils.toDouble(resName)
                    // s2 depth
                    4 ->  thisUnit.soilProbe.smDepths[1] = Utils.toDouble(resName)
                    // s3 depth
                    5 ->   thisUnit.soilProbe.smDepths[2] = Utils.toDouble(resName)
                    // s4 depth
                    6 ->  thisUnit.soilProbe.smDepths[3] = Utils.toDouble(resName)
                    // s5 depth
                    7 ->   thisUnit.soilProbe.smDepths[4] = Utils.toDouble(resName)
                    // s6 depth
                    8 ->    thisUnit.soilProbe.smDepths[5] = Utils.toDouble(resName)
                }


                // Both when blocks run one after the other, but their positions do not overlap: 3
                // to 8 are handled above and 9 onward here. For a Sentek probe, full is position
                // 15; for other types it is 9, as traced from the row order.
                if(selectedFilter == soilProbeType.SOIL_PROBE_SENTEK_DD) {
                    when (childPosition) {

                        // s7 depth
                        9 ->    thisUnit.soilProbe.smDepths[6] = Utils.toDouble(resName)
                        // s8 depth
                        10 ->   thisUnit.soilProbe.smDepths[7] = Utils.toDouble(resName)
                        // s9 depth
                        11 ->   thisUnit.soilProbe.smDepths[8] = Utils.toDouble(resName)
                        // s10 depth
                        12 ->   thisUnit.soilProbe.smDepths[9] = Utils.toDouble(resName)
                        // s11 depth
                        13 ->   thisUnit.soilProbe.smDepths[10] = Utils.toDouble(resName)
                        // s12 depth
                        14 ->   thisUnit.soilProbe.smDepths[11] = Utils.toDouble(resName)
                        // full
                        15 ->    thisUnit.soilProbe.full = Utils.toDouble(resName)
                        // refill
                        16 -> thisUnit.soilProbe.refill = Utils.toDouble(resName)
                        // stress
                        17 ->   thisUnit.soilProbe.stress = Utils.toDouble(resName)

                    }

                } else {
                    when (childPosition) {

                        // full
                        9 ->    thisUnit.soilProbe.full = Utils.toDouble(resName)
                        // refill
                        10 -> thisUnit.soilProbe.refill = Utils.toDouble(resName)
                        // stress
                        11 ->   thisUnit.soilProbe.stress = Utils.toDouble(resName)

                    }
                }
            }
        }
        // Rebuilds after every click, including the one that launches the sub-options screen, so a
        // probe chosen in group 0 shows its options at once.
        updateConfigAdapter()
    }

    /**
     * Only RESULT_OK for SUBOPTIONS_SETTINGS adopts the unit from thisApp.tempUnit; a cancelled
     * sub-screen keeps the local tempUnit and its earlier edits.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == SUBOPTIONS_SETTINGS){
            if(resultCode == Activity.RESULT_OK){
                tempUnit = thisApp.tempUnit
                updateConfigAdapter()
            }
        }
    }
}
