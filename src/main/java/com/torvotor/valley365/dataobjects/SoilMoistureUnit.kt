/*
 * Turns a list of forecast records into one irrigation chart group. assignSoilMoistureData stores
 * the list and rebuilds at once, and assignGraphData then makes a time line and seven value lines.
 * All eight lines share the xids index array, and each record fills one slot per line. The rebuild
 * also tracks the earliest and latest record dates, then replaces data with a single DataGroup.
 * createDataLine registers each value line in allLines, and insertDataLines copies them into the
 * group in creation order with their default-selection flags.
 */
package com.torvotor.valley365.dataobjects

import android.content.Context

import androidx.core.content.ContextCompat

import com.torvotor.valley365.utilities.DateTimeUtil

import java.util.Date

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.DataGroup
import net.renraren.wagnetmobile.dataobjects.DataLine
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

import org.json.JSONObject

class SoilMoistureUnit(context: Context) : Unit() {

    companion object {
        const val SOIL_MOISTURE_ID = -1
    }

    /**
     * Null until assignSoilMoistureData runs; while null, assignGraphData does nothing and
     * hasExecutedRequest returns false.
     */
    private var soilMoistureDataList: List<SoilMoistureFcData>? = null
    /**
     * Reset at each rebuild so the seven value lines get gids 0 to 6 in creation order.
     */
    private var lineIdCounter = 0
    /**
     * Cleared at each rebuild; without that, lines from an earlier build would be inserted into
     * the new group again.
     */
    private val allLines = mutableListOf<DataLine>()
    /**
     * Every line built in assignGraphData holds this array, so it must be set before
     * createDataLine runs; reading it before the first rebuild throws.
     */
    private lateinit var xids: IntArray

    init {
        this.context = context
        this.identifier = SOIL_MOISTURE_ID
    }

    /**
     * Starts at the epoch so the first dated record replaces it; it is not reset between rebuilds,
     * so it can only move later.
     */
    var lastDate: Date = Date(0)
        private set

    /**
     * Starts at construction time, so it changes only when a record's date is earlier than that
     * moment.
     */
    var firstDate: Date = Date()
        private set

    fun assignSoilMoistureData(data: List<SoilMoistureFcData>) {
        this.soilMoistureDataList = data
        this.assignGraphData(null, 0)
    }

    public override fun hasExecutedRequest(type: RenraRenApplication.requestType): Boolean {
        // Ignores the request type; true as soon as any list, even an empty one, has been
        // assigned.
        return this.soilMoistureDataList != null
    }

    override fun assignGraphData(theJSONArray: JSONObject?, cableNum: Int) {
        // Reads the stored list; with no list yet the method leaves data untouched.
        this.soilMoistureDataList?.let { soilMoistureDataList ->
            xids = IntArray(soilMoistureDataList.size) { it }
            val timeLine = DataLine().apply {
                this.type = RenraRenApplication.dataLineType.DATALINE_TIME
                // Slots default to the current time, which stays in place for records skipped
                // below.
                values = Array(soilMoistureDataList.size) { Date() }
                xids = this@SoilMoistureUnit.xids
            }

            this.lineIdCounter = 0
            allLines.clear()
            // Only the two irrigation lines are selected by default; the other five use the false
            // default.
            val irrigationLine = createDataLine(soilMoistureDataList.size, R.string.graph_irrigation, R.color.irrigation, true)
            val excessIrrigationLine = createDataLine(soilMoistureDataList.size, R.string.graph_irrigation_excess, R.color.irrigation_excess, true)
            val totalExcessLine = createDataLine(soilMoistureDataList.size, R.string.graph_total_excess, R.color.total_excess)
            val deficitIrrigationLine = createDataLine(soilMoistureDataList.size, R.string.graph_irrigation_deficit, R.color.irrigation_deficit)
            val irrigationDepthLine = createDataLine(soilMoistureDataList.size, R.string.graph_irrigation_depth, R.color.irrigation_depth)
            val minimumIrrigationDepthLine = createDataLine(soilMoistureDataList.size, R.string.graph_minimum_irrigation_depth, R.color.minimum_irrigation_depth)
            val irrigationTimeLine = createDataLine(soilMoistureDataList.size, R.string.graph_irrigation_time, R.color.irrigation_time)

            // A record with a null date is skipped entirely, so its slot keeps the current time
            // and 0.0 in every value line.
            soilMoistureDataList.forEachIndexed { index, data ->
                if (data.date != null) {
                    val date = DateTimeUtil.convertStringToDate(data.date)

                    timeLine.values[index] = date

                    // Example: records dated the 3rd and then the 1st first move lastDate to the
                    // 3rd, then firstDate to the 1st.
                    if (date.after(lastDate)) {
                        lastDate = date
                    }
                    if (date.before(firstDate)) {
                        firstDate = date
                    }
                    irrigationLine.values[index] = data.irrigation
                    excessIrrigationLine.values[index] = data.irrigationExcess
                    totalExcessLine.values[index] = data.totalExcess
                    deficitIrrigationLine.values[index] = data.deficit
                    irrigationDepthLine.values[index] = data.irrigationDepth
                    minimumIrrigationDepthLine.values[index] = data.minimumIrrigationDepth
                    irrigationTimeLine.values[index] = data.irrigationTime
                }
            }
            // insertDataLines runs inside apply, so the group gets all seven value lines before
            // its times are set.
            val dataGroup = DataGroup(context, RenraRenApplication.dataGroupType.DATAGROUP_IRRIGATION).apply {
                title = context.getString(R.string.irrigation_group_title)
                insertDataLines(this)
            }

            // The same time line, passed through clone(), is used for both times and barTimes.
            dataGroup.times = timeLine.clone()
            dataGroup.barTimes = timeLine.clone()

            val soilSensorsGroup = DataGroup(context, RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS)

            // Replaces any earlier groups, so the unit always exposes exactly one group after a
            // rebuild.
            data = arrayListOf(dataGroup)
        }
    }

    private fun createDataLine(size:Int,
                               titleStringRes: Int,
                               colorRes: Int,
                               isDefaultSelected: Boolean = false): DataLine {
        val line = DataLine().apply {
            // Post-increment: the first line gets the counter's current value, 0 after a reset.
            gid = lineIdCounter++
            values = Array(size) { 0.0 }
            this.title = context.getString(titleStringRes)
            this.type = RenraRenApplication.dataLineType.DATALINE_OTHER
            this.color = ContextCompat.getColor(context, colorRes)
            this.isDefaultSelected = isDefaultSelected
            // Relies on xids already being assigned for this rebuild.
            xids = this@SoilMoistureUnit.xids
        }
        allLines.add(line)
        return line
    }

    private fun insertDataLines(dataGroup: DataGroup) {
        allLines.forEach{
            dataGroup.insertDataLine(it)
            // defaultSelectedLines grows in step with the inserted lines, so flag i belongs to
            // line i.
            dataGroup.defaultSelectedLines.add(it.isDefaultSelected)
        }
    }

    public override fun getDataGroupTitles(): java.util.ArrayList<String>{
        val dataGroups = arrayListOf<String>()
        // Collects group titles in data order; after a rebuild this is the single irrigation
        // title.
        this.data.forEach { dataGroups.add(it.title) }
        return dataGroups
    }
}
