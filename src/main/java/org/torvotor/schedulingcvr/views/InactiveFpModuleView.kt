/*
 * Builds a landing-page panel with two actions, Contact me and See how it works. Each action logs
 * an analytics button_click, opens a web page, asks the hosting activity to upsert the scheduling
 * status, and records in the application's seeHowItWorks flag which action the user chose. Every
 * constructor runs initView, so the layout and listeners are ready as soon as the view exists. The
 * contact layouts are exposed so the host can switch between them.
 */
package org.torvotor.schedulingcvr.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.torvotor.valley365.activities.TabbedNavigationActivity
import com.torvotor.valley365.utilities.Utils

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager

/**
 * Must be hosted in a TabbedNavigationActivity under a RenraRenApplication; both click handlers cast
 * to these types and throw otherwise.
 */
open class InactiveFpModuleView : ConstraintLayout {
    private var navigationTv: AppCompatTextView? = null
    private var mContext: Context? = null
    private var contactMeBtnLayout: ConstraintLayout? = null
    /**
     * Public so the host can toggle visibility between the contact prompt and the follow-up state;
     * this class never changes either layout itself.
     */
    var contactMeLayout: ConstraintLayout? = null
    var contactSoonLayout: ConstraintLayout? = null

    constructor(context: Context) : super(context) {
        this.initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        this.initView(context)
    }

    fun initView(context: Context) {
        mContext = context
        // Inflating with this as root attaches the layout to this view, so the lookups that follow
        // search the panel's own children.
        val view: View = View.inflate(context, R.layout.inactive_fp_module_view, this)
        contactMeLayout = view.findViewById(R.id.contact_me_layout)
        contactSoonLayout = view.findViewById(R.id.contact_soon_layout)
        contactMeBtnLayout = view.findViewById(R.id.contact_me_btn_layout)
        contactMeBtnLayout?.setOnClickListener(OnClickListener {
            FirebaseAnalyticsManager.logEvent(
                "button_click",
                FirebaseAnalyticsManager.getDeviceInteractionsCVRParams(
                    "NA",
                    "NA",
                    "Contact me",
                    "landing_page",
                    "F&P"
                )
            )
            // Opens the URL supplied by Utils. Because the redirect runs before the activity cast,
            // the page opens even when the cast to TabbedNavigationActivity then throws.
            Utils.redirectToWebPage(mContext, Utils.getHubSpotWebPageUrl(mContext))
            (mContext as TabbedNavigationActivity).callUpsertSchedulingAPI()
            val renrarenApplication: RenraRenApplication =
                context.applicationContext as RenraRenApplication
            // false marks the Contact me path; the other listener stores true for the same flag.
            renrarenApplication.seeHowItWorks = false
        })

        navigationTv = view.findViewById(R.id.navigation_tv)
        navigationTv?.setOnClickListener(View.OnClickListener {
            FirebaseAnalyticsManager.logEvent(
                "button_click",
                FirebaseAnalyticsManager.getDeviceInteractionsCVRParams(
                    "NA",
                    "NA",
                    "See how it works",
                    "landing_page",
                    "F&P"
                )
            )
            val renrarenApplication: RenraRenApplication =
                context.applicationContext as RenraRenApplication
            // The scheduling link is formatted with the user id and the encoded user name, both
            // read from the application.
            Utils.redirectToWebPage(
                mContext, mContext?.getString(
                    R.string.valleySchedulingLink,
                    renrarenApplication.userID(),
                    Utils.getEncodedUserName(renrarenApplication.name())
                )
            )
            (mContext as TabbedNavigationActivity).callUpsertSchedulingAPI()
            // Set last, after the upsert call, so the flag changes only if the cast to the
            // activity above succeeded.
            renrarenApplication.seeHowItWorks = true
        })
    }
}
