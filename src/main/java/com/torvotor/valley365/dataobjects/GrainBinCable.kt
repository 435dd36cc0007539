/*
 * Holds one grain bin cable's bin, cable, board, start sensor and sensor count numbers, and turns
 * them into rows for a settings list screen. initView builds one row per field, each row being a
 * list of [title, current value, field type]. A delete button row is added when a bundle is
 * passed. copy gives a separate instance with the same five values.
 */
package com.torvotor.valley365.dataobjects

import android.os.Bundle

import com.torvotor.valley365.activities.MainConfigGrainBinAddOrRemoveCableActivity

import java.util.ArrayList

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

data class GrainBinCable(var binNum: Int = 0, var cableNum: Int = 0, var boardNum: Int = 0, var startSensor: Int = 0, var numSensor: Int = 0){

    /**
     * Copies each field by hand; all five are Ints, so the new object shares no state with this
     * one.
     */
    fun copy() : GrainBinCable {
        val cable = GrainBinCable()
        cable.binNum = binNum
        cable.cableNum = cableNum
        cable.boardNum = boardNum
        cable.startSensor = startSensor
        cable.numSensor = numSensor
        return cable
    }
    
    /**
     * Reads its values from currentValue, not from this object, and takes titles and field-type
     * tags from thisActivity. Rows come out in a fixed order: bin, cable, board, start sensor,
     * sensor count.
     */
    fun initView(currentValue: GrainBinCable, bundle : Bundle?, thisActivity: MainConfigGrainBinAddOrRemoveCableActivity) : ArrayList<ArrayList<String>> {
        
        var listData = ArrayList<ArrayList<String>>()
        var tempList: ArrayList<String>
        
        tempList = ArrayList<String>()
        tempList.add(thisActivity.getString(R.string.bin_number_title))
        tempList.add(currentValue.binNum.toString())
        // Every data row is tagged as an edit-text field, so all five values are shown as editable
        // text.
        tempList.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity))
        listData.add(tempList)
        
        tempList = ArrayList<String>()
        tempList.add(thisActivity.getString(R.string.cable_number_title))
        tempList.add(currentValue.cableNum.toString())
        tempList.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity))
        listData.add(tempList)
    
        tempList = ArrayList<String>()
        tempList.add(thisActivity.getString(R.string.board_number_title))
        tempList.add(currentValue.boardNum.toString())
        tempList.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity))
        listData.add(tempList)
        
        tempList = ArrayList<String>()
        tempList.add(thisActivity.getString(R.string.start_sensor_title))
        tempList.add(currentValue.startSensor.toString())
        tempList.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity))
        listData.add(tempList)
        
        tempList = ArrayList<String>()
        tempList.add(thisActivity.getString(R.string.sensor_count_title))
        tempList.add(currentValue.numSensor.toString())
        tempList.add(RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity))
        listData.add(tempList)
        
        // A non-null bundle adds a sixth row, a delete button with an empty value. With a null
        // bundle the list has exactly five rows.
        if (bundle != null) {
            tempList = ArrayList<String>()
            tempList.add(thisActivity.getString(R.string.delete))
            tempList.add("")
            tempList.add(RenraRenApplication.mainconfigSettingFiledType.BUTTON_FIELD.toString(thisActivity))
            listData.add(tempList)
        }
        
        return listData
    }
    
    
}
