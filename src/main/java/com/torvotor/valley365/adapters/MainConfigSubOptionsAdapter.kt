/*
 * Shows a flat list of option labels for one setting of a sensor or relay on the unit being
 * edited, and puts a check image on the row that matches the value already stored. Each string in
 * listDataHeader becomes a group row with no children. The layout id returned as the view type is
 * inflated directly in onCreateViewHolder. Binding reads the activity's selectedFilter,
 * selectedSensorType, option-type fields and tempUnit to choose a label suffix and to decide which
 * row matches. A tap passes the row index and its displayed label to the registered
 * OnItemClickListener, which must be set before any row is tapped.
 */
package com.torvotor.valley365.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MainConfigSubOptionsActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.CropLink
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * thisActivity supplies resources, the inflater and all the selection state read during binding.
 * listDataHeader holds one label per row, in display order.
 */
class MainConfigSubOptionsAdapter(var  thisActivity: MainConfigSubOptionsActivity, var listDataHeader: ArrayList<String>) : SectionedRecyclerViewAdapter() {

    /**
     * Receives the tapped row index and the label text exactly as shown, suffix included.
     */
    interface OnItemClickListener {
        fun onItemClick(groupPosition: Int, selectedFilterName: String)
    }

    /**
     * Renames the generated property setter on the JVM so it does not clash with the explicit
     * setOnItemClickListener function below, which has the same JVM signature.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }



    /**
     * Reads a lateinit property, so a tap before setOnItemClickListener was called throws
     * UninitializedPropertyAccessException.
     */
    fun onItemClickCall(childPosition: Int, selectedFilterName: String) {
        this.onItemClickListener.onItemClick(childPosition, selectedFilterName)
    }

    /**
     * Rows have no children, so the child accessors return placeholders and child binding does
     * nothing.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    /**
     * One group row per header string; an empty list shows no rows.
     */
    override fun getGroupCount(): Int {
        return this.listDataHeader.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }


    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
     * without a lookup.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_right_image
    }

    override fun onBindChildViewHolder(
        holder: RecyclerView.ViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ) {

    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        // The cast holds because onCreateViewHolder only ever creates DetailTextViewImageHolder.
        val itemHolder = holder as AgSenseViewHolders.DetailTextViewImageHolder

        itemHolder.textLabel.visibility = View.VISIBLE
        itemHolder.detailTextLabel.visibility = View.GONE
        itemHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
        // The check starts hidden so a recycled row never keeps a check from an earlier binding;
        // only a matching branch below makes it visible.
        itemHolder.imageView.visibility = View.INVISIBLE


        // The E-tape filter is tested first, so it wins over the relay case. It appends a
        // double-quote character, relays append a space plus the minute abbreviation, and every
        // other case appends nothing. The same suffix is added again in the text comparisons below
        // so that they match the displayed label.
        val suffix: String
        if (thisActivity.selectedFilter === RenraRenApplication.analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS)
        {
            suffix = "\""
        }
        else if (thisActivity.selectedSensorType === RenraRenApplication.SelectedSensorType.RELAY)
        {
            suffix = " " + thisActivity.getString(R.string.minute_abbreviation)

        }
        else
        {
            suffix = ""
        }
        itemHolder.textLabel.text = listDataHeader[groupPosition] + suffix


        //add imageView where it has been selected. Check with temp unit and getSelected Filter.
        //We need this to display check.
        if (thisActivity.tempUnit.isSerialUnit()){

            val tempObj = thisActivity.tempUnit as SerialUnit
            if (thisActivity.selectedSensorType === RenraRenApplication.SelectedSensorType.ANALOG)
            {
                // The sensor index is the activity position minus 25, so position 25 reads
                // analogSensors[0]. A position below 25 gives a negative index and throws.
                val analogSensor = tempObj.analogSensors[thisActivity.analogsensorposition-25]
                if (thisActivity.selectedFilter === RenraRenApplication.analogSensorType.ANALOG_BAROMETRIC_PRESSURE)
                {
                    // The stored unit is an index into the list: if kUnits holds 2, the third row
                    // is checked. A missing value or a non-Int value becomes null through as?, so
                    // no row matches.
                    if ((analogSensor.optionalValuesDictionary[thisActivity.getString(R.string.kUnits)] as? Int) == groupPosition)
                    {
                        itemHolder.imageView.visibility = View.VISIBLE
                    }
                    else
                    {
                        itemHolder.imageView.visibility = View.INVISIBLE
                    }
                }
                else if (thisActivity.selectedFilter === RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR || thisActivity.selectedFilter === RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK)
                {
                    // Both tank filters store the selected unit as an index in tank.lvUnit.
                    if (groupPosition == analogSensor.tank.lvUnit)
                    {
                        itemHolder.imageView.visibility = View.VISIBLE
                    }
                    else
                    {
                        itemHolder.imageView.visibility = View.INVISIBLE
                    }
                }
                else if (thisActivity.selectedFilter === RenraRenApplication.analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS)
                {
                    if (thisActivity.selectedAnalogOptionType === RenraRenApplication.analogOptionType.MODEL)
                    {
                        // E-tape model rows are matched by text. If the stored model is 12 and the
                        // suffix is a double quote, the row labelled 12" gets the check.
                        if (itemHolder.textLabel.text.toString() == analogSensor.optionalValuesDictionary[thisActivity.getString(R.string.kModel)].toString() + suffix)
                        {
                            itemHolder.imageView.visibility = View.VISIBLE
                        }
                        else
                        {
                            itemHolder.imageView.visibility = View.INVISIBLE
                        }

                    }
                    else if (thisActivity.selectedAnalogOptionType === RenraRenApplication.analogOptionType.CALIBRATION_ADJUSTMENT)
                    {
                        // The stored calibration string is trimmed and converted by getSoilType
                        // into display text, then compared with the label, suffix included.
                        if (itemHolder.textLabel.text.toString() == RenraRenApplication.calibrationType.getSoilType(analogSensor.optionalValuesDictionary[thisActivity.getString(R.string.kCalib)].toString().trim()) + suffix)
                        {
                            itemHolder.imageView.visibility = View.VISIBLE
                        }
                        else
                        {
                            itemHolder.imageView.visibility = View.INVISIBLE
                        }
                    }
                }
                else if (thisActivity.selectedFilter === RenraRenApplication.analogSensorType.ANALOG_420_MA)
                {
                    // Same index rule as the barometric case, read from the kLVUnit entry.
                    if ((analogSensor.optionalValuesDictionary[thisActivity.getString(R.string.kLVUnit)]  as? Int)  == groupPosition)
                    {
                        itemHolder.imageView.visibility = View.VISIBLE
                    }
                    else
                    {
                        itemHolder.imageView.visibility = View.INVISIBLE
                    }
                }
            }
            else if (thisActivity.selectedSensorType === RenraRenApplication.SelectedSensorType.RELAY)
            {
                // Relay positions 57, 58, 38 and 39 read relay1, relay2, relay3 and relay4
                // respectively. Any other position leaves every row unchecked. In each case the
                // stored delayTimer is the index of the checked row.
                if (thisActivity.relaySensorPosition == 57 || thisActivity.relaySensorPosition == 58 || thisActivity.relaySensorPosition == 38 || thisActivity.relaySensorPosition == 39)
                {
                    if (thisActivity.relaySensorPosition == 57)
                    {
                        // The relay is read from the unit-specific type when tempUnit is a
                        // CropLink or a ValleyPumpController. Otherwise it is read from the
                        // SerialUnit view.
                        if (thisActivity.tempUnit.isCropLink()) {
                            if (groupPosition == (thisActivity.tempUnit as CropLink).relay1.delayTimer)
                            {
                                itemHolder.imageView.visibility = View.VISIBLE
                            }
                            else
                            {
                                itemHolder.imageView.visibility = View.INVISIBLE
                            }

                        }
                        else if (thisActivity.tempUnit.isValleyPumpController())
                        {
                            if (groupPosition == (thisActivity.tempUnit as ValleyPumpController).relay1.delayTimer)
                            {
                                itemHolder.imageView.visibility = View.VISIBLE
                            }
                            else
                            {
                                itemHolder.imageView.visibility = View.INVISIBLE
                            }

                        }
                        else
                        {
                            if (groupPosition == tempObj.relay1.delayTimer)
                            {
                                itemHolder.imageView.visibility = View.VISIBLE
                            }
                            else
                            {
                                itemHolder.imageView.visibility = View.INVISIBLE
                            }

                        }
                    }
                    else if (thisActivity.relaySensorPosition == 58)
                    {
                        if (thisActivity.tempUnit.isCropLink()) {
                            if (groupPosition == (thisActivity.tempUnit as CropLink).relay2.delayTimer)
                            {
                                itemHolder.imageView.visibility = View.VISIBLE
                            }
                            else
                            {
                                itemHolder.imageView.visibility = View.INVISIBLE
                            }
                        }
                        else if (thisActivity.tempUnit.isValleyPumpController()) {
                            if (groupPosition == (thisActivity.tempUnit as ValleyPumpController).relay2.delayTimer)
                            {
                                itemHolder.imageView.visibility = View.VISIBLE
                            }
                            else
                            {
                                itemHolder.imageView.visibility = View.INVISIBLE
                            }

                        }
                        else
                        {
                            if (groupPosition == tempObj.relay2.delayTimer)
                            {
                                itemHolder.imageView.visibility = View.VISIBLE
                            }
                            else
                            {
                                itemHolder.imageView.visibility = View.INVISIBLE
                            }
                        }
                    }
                    else if (thisActivity.relaySensorPosition == 38)
                    {
                        // For relay3 and relay4 only CropLink and ValleyPumpController are
                        // handled, so other units show no check at these positions.
                        if (thisActivity.tempUnit.isCropLink()) {
                            if (groupPosition == (thisActivity.tempUnit as CropLink).relay3.delayTimer)
                            {
                                itemHolder.imageView.visibility = View.VISIBLE
                            }
                            else
                            {
                                itemHolder.imageView.visibility = View.INVISIBLE
                            }
                        }
                        else if (thisActivity.tempUnit.isValleyPumpController()) {
                            if (groupPosition == (thisActivity.tempUnit as ValleyPumpController).relay3.delayTimer)
                            {
                                itemHolder.imageView.visibility = View.VISIBLE
                            }
                            else
                            {
                                itemHolder.imageView.visibility = View.INVISIBLE
                            }
                        }
                    }
                    else if (thisActivity.relaySensorPosition == 39)
                    {
                        if (thisActivity.tempUnit.isCropLink()) {
                            if (groupPosition == (thisActivity.tempUnit as CropLink).relay4.delayTimer)
                            {
                                itemHolder.imageView.visibility = View.VISIBLE
                            }
                            else
                            {
                                itemHolder.imageView.visibility = View.INVISIBLE
                            }
                        }
                        else if (thisActivity.tempUnit.isValleyPumpController()) {
                            if (groupPosition == (thisActivity.tempUnit as ValleyPumpController).relay4.delayTimer)
                            {
                                itemHolder.imageView.visibility = View.VISIBLE
                            }
                            else
                            {
                                itemHolder.imageView.visibility = View.INVISIBLE
                            }
                        }
                    }
                }
            }
            else if (thisActivity.selectedSensorType === RenraRenApplication.SelectedSensorType.SOILPROBE)
            {
                // Soil type and full/refill rows are matched by comparing display text.
                // Calibration rows are matched by index against smCalibration. Any other option
                // type leaves every row unchecked.
                when (thisActivity.selectedSoilProbOptionType) {
                    RenraRenApplication.soilProbOptionType.SOIL_TYPE -> {
                        if (itemHolder.textLabel.text.toString()  == tempObj.soilProbe.getDisplaySoilTypeString(thisActivity))
                        {
                            itemHolder.imageView.visibility = View.VISIBLE
                        }
                        else
                        {
                            itemHolder.imageView.visibility = View.INVISIBLE
                        }
                    }
                    RenraRenApplication.soilProbOptionType.PROBE_CALIBRATION -> {
                        if (groupPosition == tempObj.soilProbe.smCalibration)
                        {
                            itemHolder.imageView.visibility = View.VISIBLE
                        }
                        else
                        {
                            itemHolder.imageView.visibility = View.INVISIBLE
                        }

                    }
                    RenraRenApplication.soilProbOptionType.FULL_REFILL_GAUGE -> {

                        if (itemHolder.textLabel.text.toString()  == tempObj.soilProbe.getDisplayFullRefill(thisActivity))
                        {
                            itemHolder.imageView.visibility = View.VISIBLE
                        }
                        else
                        {
                            itemHolder.imageView.visibility = View.INVISIBLE
                        }
                    }
                    else ->{
                        //Do nothing
                    }
                }
            }
            else if (thisActivity.selectedSensorType === RenraRenApplication.SelectedSensorType.ANALOG_SOIL_TYPE)
            {

                // Matches by text against the analog soil probe's display string for the current
                // context.
                if (itemHolder.textLabel.text.toString()  == tempObj.analogSoilProbe.getDisplayAnalogSoilTypeString(thisActivity))
                {
                    itemHolder.imageView.visibility = View.VISIBLE
                }
                else
                {
                    itemHolder.imageView.visibility = View.INVISIBLE
                }

            }
            else if (thisActivity.selectedSensorType == RenraRenApplication.SelectedSensorType.ANALOG_FULL_REFILL_GAUGE)
            {
                // The stored gauge value is converted with toInt and then compared with the row
                // index, so the row at that position gets the check.
                if (groupPosition == tempObj.analogFuelGuage.toInt()){
                    itemHolder.imageView.visibility = View.VISIBLE
                }
                else
                {
                    itemHolder.imageView.visibility = View.INVISIBLE
                }
            }
        }

        // A new listener is set on every bind, so it always reports this holder's current position
        // and its label with the suffix.
        itemHolder.itemView.setOnClickListener() {
            onItemClickCall(groupPosition, itemHolder.textLabel.text.toString())

        }

    }


    /**
     * viewType is the layout id from getGroupItemViewType. Every row, whatever its type, is
     * wrapped in the same holder class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vi = thisActivity.layoutInflater
        val v = vi.inflate(viewType, parent, false)
        return AgSenseViewHolders.DetailTextViewImageHolder(v)
    }
}
