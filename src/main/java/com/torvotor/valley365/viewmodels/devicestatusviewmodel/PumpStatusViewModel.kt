/*
 * Shapes the status screen of a pump controller. The status callout shows the system mode in small
 * bold text. The status boxes, hidden for enhanced or pro controllers, hold a VFD box and relay
 * on/off boxes.
 */
package com.torvotor.valley365.viewmodels.devicestatusviewmodel

import android.content.Context
import android.graphics.Typeface
import android.view.View

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Pump
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController

class PumpStatusViewModel(context: Context, unit: Unit): SerialUnitStatusViewModel(context, unit) {

    override fun getStatusCalloutFontWeight(): Typeface {
        return Typeface.DEFAULT_BOLD
    }

    override fun getStatusCalloutVisibility(): Int {
        return View.VISIBLE
    }

    override fun getStatusBoxViewVisibility(): Int {
        return if ((unit as ValleyPumpController).isEnhanced || (unit as ValleyPumpController).isPro) View.GONE else View.VISIBLE
    }

    override fun getStatusBoxForIndex(index: Int): StatusBox {
        when (index) {
            0 -> {
                // Each slot keeps its position even when empty: with VFD status off, slot 0
                // returns StatusBox(4), while the relay boxes still sit at 1 and 2 when timed
                // commands exist.
                return if ((unit as ValleyPumpController).getVFDStatus()) getPumpStatusBox() else StatusBox(4)
            }
            1 -> {
                return if (hasTimedCommands()) relayOnBox else StatusBox(4)
            }
            2 -> {
                return if (hasTimedCommands()) relayOffBox else StatusBox(4)
            }
        }
        return StatusBox(4)
    }

    // VFD Status
     fun getPumpStatusBox(): StatusBox {
        val valleyPump = unit as ValleyPumpController
        val vfdTitle = context.getString(R.string.vfd_title)
        var beanId = R.drawable.pump_on
        var vfdValue = ""

        // Only the first pump is reported. Its speed is truncated, not rounded, e.g. 57.9 gives
        // "57%", and a stopped pump switches to the off icon. With no pumps the value is a bare
        // "%" and the on icon stays.
        if (valleyPump.pumps.size > 0) {
            val firstPump: Pump = valleyPump.pumps[0]
            vfdValue = firstPump.speed.toInt().toString() + "%"
            if (firstPump.running == false) {
                beanId = R.drawable.pump_off
            }
        } else {
            vfdValue = "%"
        }

        return StatusBox(0, beanId, vfdTitle, vfdValue)
    }

    override fun createStatusCalloutString(): String {
        return (unit as ValleyPumpController).systemMode.toString(context)
    }

    override fun getStatusCalloutSize(): Int {
        return R.dimen.text_size_small
    }
}
