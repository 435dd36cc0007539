/*
 * Returns the unit's default display rows for a device status widget.
 */
package com.torvotor.valley365.views.widget_views

suspend fun DeviceStatusWidgetView.displayData(): ArrayList<HashMap<String, String>> {
    return thisAgUnit.defaultItemDisplayData
}
