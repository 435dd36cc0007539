package com.torvotor.valley365.adapters

import android.text.InputType

import com.torvotor.valley365.activities.MainConfigMonitorRelayFilterOptionsActivity

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/**
 * Adapter for the monitor relay (relay 5) screen: enable/disable, and while enabled the name row.
 */
class MainConfigMonitorRelayFilterOptionsAdapter(var thisActivity: MainConfigMonitorRelayFilterOptionsActivity) : MainConfigEnableOrDisableOptionsAdapter(thisActivity) {

    override val selectedFilter: RenraRenApplication.EnableOrDisableFilterOptions
        get() = thisActivity.selectedFilter

    override fun inputType(title: String): Int = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

    // The only row here is the relay name, reported as typed.
    override fun enteredValue(title: String, text: String): Any = text
}
