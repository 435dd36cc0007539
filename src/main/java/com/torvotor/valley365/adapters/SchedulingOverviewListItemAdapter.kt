/*
 * Declares a no-argument equipment click callback; the activity parameter is never stored.
 */
package com.torvotor.valley365.adapters

import androidx.appcompat.app.AppCompatActivity

class SchedulingOverviewListItemAdapter(thisActivity: AppCompatActivity) {
    interface EquipmentSelectionListener {
        fun onEquipmentClick()
    }
}
