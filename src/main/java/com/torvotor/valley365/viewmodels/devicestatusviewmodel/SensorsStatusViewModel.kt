/*
 * Shapes the status screen of generic serial sensor units, with the status and device views
 * hidden. The glance view's container height, row height and bottom margin depend on the tablet
 * resource flag and on whether any relays are enabled. Relay status boxes appear only when relays
 * are enabled and timed commands exist.
 */
package com.torvotor.valley365.viewmodels.devicestatusviewmodel

import android.content.Context
import android.view.View
import android.view.ViewGroup

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit

class SensorsStatusViewModel(context: Context, unit: Unit) : SerialUnitStatusViewModel(context, unit) {

    override fun getUnitSensorsGlanceViewBottomRowMargin(): Int {
        return if(context.resources.getBoolean(R.bool.isTablet)) tabletGlanceViewRowMargin else phoneGlanceViewRowMargin
    }

    override fun getUnitSensorsGlanceViewContainerHeightParam(): Int {
        return unitSensorsGlanceViewContainerHeight
    }

    override fun getStatusViewVisibility(): Int {
        return View.GONE
    }

    override fun getStatusBoxViewVisibility(): Int {
        return if (unit.getNumEnabledRelays() > 0) View.VISIBLE else View.GONE
    }

    override fun getDeviceViewVisibility(): Int {
        return View.GONE
    }

    override fun getStatusBoxForIndex(index: Int): StatusBox {
        // With timed commands, slots 0 and 1 hold the relay on and off boxes and any other index
        // returns StatusBox(8). Without them every index returns StatusBox(4).
        if (hasTimedCommands()) {
            when (index) {
                0 -> {
                    return relayOnBox
                }
                1 -> {
                    return relayOffBox
                }
            }
            return StatusBox(8)
        }
        return StatusBox(4)
    }

    private val tabletGlanceViewRowMargin: Int
        get() {
        // On tablets, enabled relays raise the bottom margin from 8 to 20; phones always use 8.
        return if (unit.getNumEnabledRelays() > 0) {
            20
        } else {
            8
        }
    }

    // Without relays the container is sized to two status boxes plus their margin
    private val unitSensorsGlanceViewContainerHeight: Int
        get() {
            // Enabled relays let the container fill its parent. Otherwise the dimension sum is
            // truncated to Int, e.g. box height 60.5 and margin 10.0 give 131.
            return if (unit.getNumEnabledRelays() > 0) {
                ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                (2 * context.resources.getDimension(R.dimen.device_status_box_height) +
                        context.resources.getDimension(R.dimen.device_status_box_top_bottom_margin)).toInt()
            }
    }

    override fun getUnitSensorsGlanceViewRowHeight(): Int {
        // The tablet and phone paths both return 18.
        return if(context.resources.getBoolean(R.bool.isTablet)) getTabletGlanceViewRowHeight() else phoneGlanceViewRowHeight
    }

    private val phoneGlanceViewRowHeight: Int
        get() {
        return  18
    }

    private val phoneGlanceViewRowMargin: Int
        get() {
        return 8
    }

    private fun getTabletGlanceViewRowHeight(): Int {
        return  18
    }

}
