/*
 * Enumerates four map label modes; each one maps to a numeric index through valueOfIndex, or to
 * display text through toString(context) using string resources.
 */
package com.torvotor.valley365.utilities

import android.content.Context
import net.renraren.wagnetmobile.R

enum class MapLabels {
    OFF,
    DEVICE_NAMES,
    SERIAL_NUMBERS,
    DEVICE_NAME_AND_SERIAL_NUMBERS;

    /**
     * The index equals ordinal plus one: SERIAL_NUMBERS is declared third and gives 3, so
     * reordering the constants breaks that match.
     */
    val valueOfIndex: Int
        get() = when (this) {
            DEVICE_NAMES -> 2
            DEVICE_NAME_AND_SERIAL_NUMBERS -> 4
            SERIAL_NUMBERS -> 3
            OFF -> 1
        }

    fun toString(context: Context): String = when (this) {
        DEVICE_NAMES -> context.getString(R.string.device_names_label)
        DEVICE_NAME_AND_SERIAL_NUMBERS -> context.getString(R.string.devicenames_serialnumbers_label)
        SERIAL_NUMBERS -> context.getString(R.string.serial_numbers_label)
        OFF -> context.getString(R.string.off_label)
    }

}
