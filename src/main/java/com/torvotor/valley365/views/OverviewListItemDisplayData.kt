/*
 * Chooses the display rows for an overview list item: the unit's VRI module rows when the app's
 * selected module is MODULE_VRI, otherwise the unit's default rows.
 */
package com.torvotor.valley365.views

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

suspend fun selectDisplayData(
    app: RenraRenApplication,
    overviewListItem: OverviewListItem
): ArrayList<HashMap<String, String>> {

    return if (app.selectedModule == RenraRenApplication.moduleType.MODULE_VRI) {
        overviewListItem.thisUnit.getVRIModuleDisplayData()
    } else {
        overviewListItem.thisUnit.defaultItemDisplayData
    }
}
