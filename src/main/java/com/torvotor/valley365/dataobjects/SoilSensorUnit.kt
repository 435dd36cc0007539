/*
 * Turns soil-sensor equipment records into one chart group with a moisture line for each of
 * sensors 1 to 9. assignSoilSensorData sorts the records by date, stores them and rebuilds.
 * assignGraphData makes a time line and nine value lines that share the xids index array, fills
 * every line from each record, tracks the date range, and replaces data with one DataGroup.
 * createDataLine registers each line in allLines, and the rebuild also keys it by sensor number in
 * soilMoistureLines. Titles and colors come from the sensor number.
 */
package com.torvotor.valley365.dataobjects

import android.content.Context

import androidx.core.content.ContextCompat

import java.util.Date

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.DataGroup
import net.renraren.wagnetmobile.dataobjects.DataLine
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

import org.json.JSONObject

class SoilSensorUnit(context: Context) : Unit() {

    /**
     * Stored sorted ascending by date, so index order in every line follows time.
     */
    private var soilSensorDataList: List<SoilSensorsEquipmentData>? = null
    private var lineIdCounter = 0
    private val allLines = mutableListOf<DataLine>()
    /**
     * Keys are sensor numbers 1 to 9; the map is not cleared, but each rebuild overwrites all nine
     * entries.
     */
    private val soilMoistureLines = mutableMapOf<Int, DataLine>()
    private lateinit var xids: IntArray

    init {
        this.context = context
    }

    /**
     * Starts at the epoch and is not reset between rebuilds, so it can only move later.
     */
    var lastDate: Date = Date(0)
        private set

    /**
     * Starts at construction time, so it changes only when a record predates that moment.
     */
    var firstDate: Date = Date()
        private set

    fun assignSoilSensorData(data: List<SoilSensorsEquipmentData>) {
        this.soilSensorDataList = data.sortedBy { it.date }
        this.assignGraphData(null, 0)
    }

    public override fun hasExecutedRequest(type: RenraRenApplication.requestType): Boolean {
        // Ignores the request type; true once any list, even an empty one, has been assigned.
        return soilSensorDataList != null
    }

    override fun assignGraphData(theJSONArray: JSONObject?, cableNum: Int) {
        soilSensorDataList?.let { soilSensorDataList ->
            xids = IntArray(soilSensorDataList.size) { it }
            val timeLine = DataLine().apply {
                this.type = RenraRenApplication.dataLineType.DATALINE_TIME
                values = Array(soilSensorDataList.size) { Date() }
                xids = this@SoilSensorUnit.xids
            }

            // Resetting the counter and clearing allLines keeps gids 0 to 8 and stops earlier
            // lines from being inserted again.
            this.lineIdCounter = 0
            allLines.clear()

            // The range is fixed at nine sensors, each line selected by default, whether or not a
            // record carries that sensor.
            for (sensorNum in 1..9) {
                val soilMoistureLine = createDataLine(soilSensorDataList.size, sensorNum,
                                                      SensorDataType.SOIL_MOISTURE, true)
                soilMoistureLines[sensorNum] = soilMoistureLine
            }

            // Unlike the forecast records, each date is used directly with no null check.
            soilSensorDataList.forEachIndexed { index, data ->
                val date = data.date
                timeLine.values[index] = date

                if (date.after(lastDate)) {
                    lastDate = date
                }
                if (date.before(firstDate)) {
                    firstDate = date
                }
                soilMoistureLines.forEach { (sensor, line) ->
                    line.values[index] = data.getSoilSensorData(sensor)?.soilMoisture ?: 0.0
                }
            }

            val dataGroup = DataGroup(context, RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS).apply {
                // Literal title rather than a string resource, so it is not localized.
                title = "Soil Sensor"
                insertDataLines(this)
            }

            // No barTimes are set for this group; only times receives the cloned time line.
            dataGroup.times = timeLine.clone()

            data = arrayListOf(dataGroup)
        }
    }

    private fun createDataLine(size:Int,
                               sensorNum: Int,
                               sensorDataType: SensorDataType,
                               isDefaultSelected: Boolean = false): DataLine {
        val line = DataLine().apply {
            // Post-increment gives the nine lines gids 0 to 8 after a reset.
            gid = lineIdCounter++
            values = Array(size) { 0.0 }
            this.title = getTitle(sensorNum, sensorDataType)
            this.type = RenraRenApplication.dataLineType.DATALINE_SOIL_SENSOR
            this.color = getLineColor(sensorNum)
            this.isDefaultSelected = isDefaultSelected
            xids = this@SoilSensorUnit.xids
        }
        allLines.add(line)
        return line
    }

    private fun insertDataLines(dataGroup: DataGroup) {
        allLines.forEach{
            dataGroup.insertDataLine(it)
            dataGroup.defaultSelectedLines.add(it.isDefaultSelected)
        }
    }

    public override fun getDataGroupTitles(): java.util.ArrayList<String>{
        val dataGroups = arrayListOf<String>()
        this.data.forEach { dataGroups.add(it.title) }
        return dataGroups
    }

    /**
     * Each resource is formatted with the sensor number; assignGraphData only requests
     * SOIL_MOISTURE.
     */
    private fun getTitle(sensorNum: Int, dataType: SensorDataType): String {
        val typeName = when (dataType) {
            SensorDataType.SOIL_MOISTURE -> {
                context.getString(R.string.graph_soil_sensor_moisture, sensorNum)
            }
            SensorDataType.TEMPERATURE -> {
                context.getString(R.string.graph_soil_sensor_temperature, sensorNum)
            }
            SensorDataType.ELECTRICAL_CONDUCTIVITY -> {
                context.getString(R.string.graph_soil_sensor_conductivity, sensorNum)
            }
        }
        return typeName
    }

    /**
     * Numbers outside 1 to 9 fall back to black.
     */
    private fun getLineColor(sensorNum: Int): Int {
        val colorRes = when (sensorNum) {
            1-> R.color.soil_sensor_1
            2-> R.color.soil_sensor_2
            3-> R.color.soil_sensor_3
            4-> R.color.soil_sensor_4
            5-> R.color.soil_sensor_5
            6-> R.color.soil_sensor_6
            7-> R.color.soil_sensor_7
            8-> R.color.soil_sensor_8
            9-> R.color.soil_sensor_9
            else-> R.color.black
        }

        return ContextCompat.getColor(context, colorRes)
    }

    /**
     * Reads the first group, so it depends on data holding at least one group, as it does after a
     * rebuild.
     */
    fun getDataGroupTitle(): String {
        return data[0].title
    }

    /**
     * Returns the line's own title unchanged, such as the sensor-numbered moisture title.
     */
    override fun getLongTitleForDataLine(thisLine: DataLine, thisDataGroup: DataGroup): String {
        return thisLine.title
    }
}
