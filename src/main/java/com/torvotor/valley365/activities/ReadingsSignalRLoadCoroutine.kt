/*
 * Refreshes the overview screen after a readings update. The unit matching the overview's snippet
 * is looked up on the calling dispatcher, then the list and unit panel are updated on the main
 * thread.
 */
package com.torvotor.valley365.activities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class ReadingsSignalRLoadCoroutine internal constructor(
    private val thisApp: RenraRenApplication?,
    private val activity: TabbedNavigationActivity
) {
    suspend fun run() {
        val unit = thisApp!!.getUnitWithMarkerId(activity.overviewFragment?.snippet)
        withContext(Dispatchers.Main) {
            // Only the monitor-control module updates the overview, and calloutUnit becomes null
            // when no unit matched.
            if (thisApp!!.selectedModule == RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL) {
                activity.overviewFragment?.overviewAdapter?.notifyDataSetChanged()
                activity.overviewFragment?.calloutUnit = unit
                if (unit != null) {
                    activity.overviewFragment?.unitOverview?.setUnit(unit)
                }
            }
        }
    }
}
