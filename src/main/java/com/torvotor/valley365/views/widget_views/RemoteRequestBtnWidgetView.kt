/*
 * Shows a tappable request-reading control for a unit. When the unit offers the request command, a
 * tap logs an analytics event, sends a local broadcast and asks the host DeviceActivity to request
 * a reading. Neither constructor builds the layout. setUnitandTempUnit stores the unit and
 * adapter, then runs initView, which inflates the layout and calls setupView.
 */
package com.torvotor.valley365.views.widget_views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torvotor.valley365.activities.DeviceActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.views.widget_views.WidgetView

class RemoteRequestBtnWidgetView : WidgetView {

    private lateinit var requestingReadingLL: LinearLayout

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * tempUnit is part of the overridden signature but is not read here.
     */
    override fun setUnitandTempUnit(thisUnit : Unit, tempUnit : Unit, adapter: PendingCommandAdapter?) {
        thisAgUnit = thisUnit
        pendingCommandAdapter = adapter
        initView(mContext)
    }

    override fun initView(context: Context) {
        super.initView(context)
        layoutResourceID = R.layout.view_request_reading_widgetview
        if (layoutResourceID != -1) {
            // top_layout from the inflated layout is the view that receives the opacity and click
            // handler in setupView.
            requestingReadingLL = View.inflate(context, layoutResourceID, this).findViewById<View>(R.id.top_layout) as LinearLayout
            setupView()
        }
    }

    private fun setupView() {
        // If the key is available, the view gets full opacity and a click handler. Otherwise it
        // gets half opacity and the handler is cleared, so an earlier listener cannot stay
        // attached.
        if (thisAgUnit.hasAvailableCommandForKey(
                thisActivity.getString(R.string.kRequestCmdAbility), null)) {
            setViewOpacity(requestingReadingLL, 1.0f)
            requestingReadingLL.setOnClickListener {
                FirebaseAnalyticsManager.logEvent(
                    "button_click",
                    FirebaseAnalyticsManager.getDeviceReadingsAnalytics(
                        thisAgUnit.serial,
                        thisAgUnit.unitType.toString(),
                        "Reading request sent",
                        thisAgUnit.lateralType
                    )
                )
                // The broadcast is sent before the API call. The cast throws ClassCastException if
                // the host activity is not a DeviceActivity.
                val intent = Intent(thisActivity.getString(R.string.kReadingStartedBroadcast))
                LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent)
                (thisActivity as DeviceActivity).requestReadingApiCall()
            }
        } else {
            requestingReadingLL.setOnClickListener(null)
            setViewOpacity(requestingReadingLL, 0.5f)
        }
    }
}
