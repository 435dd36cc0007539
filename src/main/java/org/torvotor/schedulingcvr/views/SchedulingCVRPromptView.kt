/*
 * Shows a dismissible prompt widget on the device detail screen for the current unit. At setup it
 * reads the unit from the application and uses the weather title, icon and text when isWeatherTrac
 * is true, or the irrigation plan text otherwise. Part of that text becomes a link whose click
 * upserts the scheduling status, opens the scheduling page and logs an event. The host context
 * must be a DeviceActivity whose application is a RenraRenApplication with a SerialUnit as its
 * current unit, or the casts throw.
 */
package org.torvotor.schedulingcvr.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.torvotor.valley365.activities.DeviceActivity
import com.torvotor.valley365.utilities.Utils

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.views.widget_views.WidgetView

import org.torvotor.billingplatform.utils.BillingUtils

class SchedulingCVRPromptView : WidgetView {

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    override fun initView(context: Context) {
        mContext = context
        val view: View = inflate(context, R.layout.scheduling_cvr_prompt_layout, this)
        val renrarenApplication = mContext!!.applicationContext as RenraRenApplication
        // The unit is captured once here, so the analytics serial and type reflect this moment
        // even if the current unit changes later.
        val unit: SerialUnit = renrarenApplication.currentUnit as SerialUnit
        val closeIcon: AppCompatImageView = view.findViewById(R.id.close_button)
        val promptIcon: AppCompatImageView = view.findViewById(R.id.prompt_icon)
        val promptTitle: AppCompatTextView = view.findViewById(R.id.prompt_title)
        val promptContent: AppCompatTextView = view.findViewById(R.id.prompt_content)
        closeIcon.setOnClickListener(OnClickListener {
            FirebaseAnalyticsManager.logEvent(
                "button_click",
                FirebaseAnalyticsManager.getDeviceInteractionsCVRParams(
                    unit.serial,
                    unit.unitType.toString(),
                    "Close",
                    "device_detail_View",
                    "M&C"
                )
            )
            // inflate with a root returns that root, so this hides the whole widget, not only the
            // inflated child.
            view.visibility = GONE
        })
        // The default branch sets only the content, so the title and icon keep whatever the layout
        // defines.
        var promptContentStr: String? = mContext?.getString(R.string.irrigation_plan_content)
        if (unit.isWeatherTrac) {
            promptIcon.setImageResource(R.drawable.ic_weather)
            promptTitle.text = mContext?.getString(R.string.adapt_irrigation_rainfall_title)
            promptContentStr = mContext?.getString(R.string.adapt_irrigation_rainfall_content)
        }
        promptContent.text = promptContentStr
        // The link is set up after promptContent.text is assigned, so it is applied to the final
        // weather or irrigation text.
        val linkString: String = mContext!!.getString(R.string.scheduling_title)
        BillingUtils.makeLinks(
            promptContent, Pair(
                linkString, View.OnClickListener {
                    (mContext as DeviceActivity).callUpsertSchedulingAPI()
                    // Runs after the upsert call, so a failed cast to DeviceActivity stops the
                    // redirect and the analytics event as well.
                    Utils.redirectToWebPage(
                        mContext, mContext.getString(
                            R.string.valleySchedulingLink,
                            renrarenApplication.userID(),
                            Utils.getEncodedUserName(renrarenApplication.name())
                        )
                    )
                    FirebaseAnalyticsManager.logEvent(
                        "button_click",
                        FirebaseAnalyticsManager.getDeviceInteractionsCVRParams(
                            unit.serial,
                            unit.unitType.toString(),
                            "Learn more",
                            "device_detail_View",
                            "M&C"
                        )
                    )
                }
            )
        )
    }
}
