package com.torvotor.valley365.adapters

import android.text.InputType

import com.torvotor.valley365.activities.MainConfigVFDFilterOptionsActivity
import com.torvotor.valley365.utilities.Utils

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/**
 * Adapter for the VFD screen: enable/disable, and while VFD is enabled the frequency, flow rate
 * and unit rows.
 */
class MainConfigVFDFilterOptionsAdapter(var thisActivity: MainConfigVFDFilterOptionsActivity) : MainConfigEnableOrDisableOptionsAdapter(thisActivity) {

    override val selectedFilter: RenraRenApplication.EnableOrDisableFilterOptions
        get() = thisActivity.selectedFilter

    override fun inputType(title: String): Int =
        if (isUnitsRow(title)) InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

    // The units row carries text; every other row is a number (frequency, flow rate or pressure).
    override fun enteredValue(title: String, text: String): Any = if (isUnitsRow(title)) text else Utils.toDouble(text)

    private fun isUnitsRow(title: String): Boolean = title.trim() == thisActivity.getString(R.string.units_title)
}
