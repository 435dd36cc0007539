package com.torvotor.valley365.fragments

import com.torvotor.valley365.activities.TabbedNavigationActivity
import com.torvotor.valley365.dataobjects.DeviceCard
import com.torvotor.valley365.dataobjects.FCPlan
import com.torvotor.valley365.dataobjects.SchedulingAplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/**
 * Second step of OverviewFragment.loadSchedulingData: with the device cards and the user's
 * Forecast & Plan configuration both loaded, keeps the planned equipment, makes the scheduling units
 * that are missing, assigns the equipment to them and refreshes the overview.
 */
class FcPlanCallback(
    private val deviceCard: DeviceCard,
    private val fragment: OverviewFragment,
    private val thisApplication: RenraRenApplication
) : (ArrayList<FCPlan>) -> kotlin.Unit {

    override fun invoke(fcPlans: ArrayList<FCPlan>) {
        val plannedEquipment = SchedulingAplication.compareCard(deviceCard, fcPlans)
        fragment.addSchedulingUnits(plannedEquipment, fcPlans, thisApplication)
        fragment.assignSchedulingGroup(plannedEquipment, thisApplication)
        // The overview lists copies of the groups (narrowed by the filters): they are made again with the units
        // added and removed above, and the list is then redrawn.
        (fragment.activity as? TabbedNavigationActivity)?.updateDisplayedUserGroups() ?: fragment.updateList()
    }
}
