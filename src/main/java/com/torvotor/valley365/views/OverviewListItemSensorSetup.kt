/*
 * Sets up an overview list item's sensor glance view in two steps: it first configures sensor-only
 * views for the item's unit, with a height read from a dimension resource, and then applies the
 * given display data.
 */
package com.torvotor.valley365.views

import net.renraren.wagnetmobile.R

suspend fun  setupSensorGlanceViews(
    overviewListItem: OverviewListItem,
    displayData: java.util.ArrayList<java.util.HashMap<String, String>>
) {
    overviewListItem.defaultSensorGlanceView
        .setupSensorOnlyViewsForUnit(
            overviewListItem.thisUnit,
            1,
            overviewListItem.thisUnit.context.getResources()
                .getDimension(R.dimen.overview_page_view_sensors_list_height).toInt(), 0
        )
    overviewListItem.defaultSensorGlanceView.setupSensorViewsForDisplayData(displayData)
}
