/*
 * Checks a remote app-version config each time the app process comes to the foreground and, on
 * certain screens, shows a forced or optional update dialog through Utils.onUpdateNeeded. The init
 * block registers activity lifecycle callbacks on the application and posts adding this object as
 * a ProcessLifecycleOwner observer. The callbacks remember the last started activity weakly and
 * count started activities, skipping screens reached through auto-login or logout. appStarted uses
 * that count and the RENRAREN_PREFS flags to decide whether to fetch, and appStopped dismisses the
 * dialog and clears those flags. Destroying activityContext undoes both registrations.
 */
package com.torvotor.valley365.forceupdate.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.torvotor.valley365.activities.DeviceActivity
import com.torvotor.valley365.activities.TabbedNavigationActivity
import com.torvotor.valley365.forceupdate.data.AppVersionUpdateEntity
import com.torvotor.valley365.forceupdate.domain.AppUpdateDataSource
import com.torvotor.valley365.forceupdate.domain.AppVersionUpdateRepository
import com.torvotor.valley365.forceupdate.domain.RemoteConfigData
import com.torvotor.valley365.utilities.Utils

import java.lang.ref.WeakReference

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.LoginActivity
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

import org.torvotor.billingplatform.ui.activities.BillingDashBoardActivity

/**
 * activityContext is the screen this observer was built for; its type picks the gates and dialog
 * checks, and when it is null every prefs flag reads false.
 */
class ForceUpgradeObserver(val activityContext: Context?, applicationContext: RenraRenApplication) :
    LifecycleObserver {
    /**
     * Counts started activities that passed skipCounter; appStarted reads it to decide whether to
     * fetch.
     */
    private var activityReferences = 0
    private var isActivityChangingConfigurations = false
    private var alertDialog: AlertDialog? = null
    private val callbacks: Application.ActivityLifecycleCallbacks
    /**
     * Last activity seen in onActivityStarted, held weakly so a stopped screen is not kept alive;
     * dismissAlertDialog reads it.
     */
    private var activityWeakReference: WeakReference<Activity?>? = null
    /**
     * Holds strong references to counted activities until each one stops.
     */
    private val countedActivities = mutableSetOf<Activity>()

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun appStarted() {
        // Login screen during auto-login or after logout, and tabbed screen after logout, never
        // trigger a fetch.
        if (isLoginPage || isOverViewPage()) return
        // For a non-login screen, exactly one counted activity means no fetch; the login screen
        // ignores the count.
        if (activityContext !is LoginActivity && activityReferences == 1) return
        if (activityContext is DeviceActivity && activityContext.isCommandExist()) return
        // A new repository per start; the result arrives later through the RemoteConfigData
        // callback.
        val repository = AppVersionUpdateRepository(activityContext, AppUpdateDataSource())
        repository.fetchRemoteConfigEntity(
            object : RemoteConfigData {
                override fun fetchData(data: Any) {
                    // Any payload other than AppVersionUpdateEntity throws ClassCastException
                    // here.
                    val appVersionCheck = data as AppVersionUpdateEntity
                    // The returned code drives the when below: 0 shows the forced dialog, 2 the
                    // optional one, and any other value shows nothing.
                    val needToUpdate = repository.shouldShowAlert(
                        appVersionCheck.appVersionForceUpdate.minAppVersion,
                        appVersionCheck.appVersionForceUpdate.maxAppVersion,
                        appVersionCheck.appVersionForceUpdate.isForceLogout,
                        activityContext is LoginActivity
                    )

                    // A dialog appears only for these four activity types and only when that
                    // activity's canShowForceUpdate is true; a null or other context shows
                    // nothing.
                    if (activityContext is TabbedNavigationActivity && (activityContext as TabbedNavigationActivity).canShowForceUpdate || activityContext is LoginActivity && (activityContext as LoginActivity).canShowForceUpdate || activityContext is DeviceActivity && (activityContext as DeviceActivity).canShowForceUpdate || activityContext is BillingDashBoardActivity && (activityContext as BillingDashBoardActivity).canShowForceUpdate) {
                        // An update dialog is already on screen
                        if (alertDialog != null && alertDialog?.isShowing != false) return
                        // 0: forced update, 2: optional update
                        when (needToUpdate) {
                            // The forced variant passes an empty second label and false, while the
                            // optional one passes the later text and true; storing the dialog lets
                            // the guard above stop a second one.
                            0 -> alertDialog =
                                Utils.onUpdateNeeded(
                                    activityContext, activityContext?.getString(R.string.force_update_title), activityContext?.getString(
                                        R.string.force_update_message
                                    ), activityContext?.getString(R.string.update_title), "",
                                    appVersionCheck.appVersionForceUpdate.isForceLogout,
                                    appVersionCheck.appVersionForceUpdate.minAppVersion, false
                                )

                            2 -> alertDialog =
                                Utils.onUpdateNeeded(
                                    activityContext, activityContext?.getString(R.string.optional_update_title), activityContext?.getString(
                                        R.string.optional_update_message
                                    ), activityContext?.getString(R.string.update_title), activityContext?.getString(
                                        R.string.later
                                    ),
                                    appVersionCheck.appVersionForceUpdate.isForceLogout,
                                    appVersionCheck.appVersionForceUpdate.minAppVersion, true
                                )
                        }
                    }
                }
            })

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun appStopped() {
        // The dialog is dismissed while its activity is still known, then the reference is
        // cleared.
        dismissAlertDialog()
        if (activityWeakReference != null && activityWeakReference != null) activityWeakReference!!.clear()
        // Clearing both flags on each process stop means isLoginPage, isOverViewPage and
        // skipCounter only see them until the app next goes to the background.
        val sharedPreferences =
            activityContext?.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
        val editor = sharedPreferences?.edit()
        editor?.putBoolean("isFromLogout", false)
        editor?.putBoolean("isAutoLogin", false)
        // editor is null only when activityContext is null; apply writes asynchronously.
        if (editor != null) editor.apply()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun appDestroyed() {
        dismissAlertDialog()
    }

    private fun dismissAlertDialog() {
        val activity = if (activityWeakReference != null) activityWeakReference!!.get() else null
        // The dialog is dismissed only while the tracked activity is alive and not finishing;
        // either way alertDialog is reset so the next start can build a new one.
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) if (alertDialog != null && alertDialog!!.isShowing) alertDialog!!.dismiss()
        alertDialog = null
    }

    init {
        callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {
                // Recorded before skipCounter, so even uncounted screens become the activity
                // dismissAlertDialog checks.
                activityWeakReference = WeakReference(
                    activity
                )
                // skipCounter inspects activityContext, not the started activity, so every
                // activity is skipped or counted by the same rule for this observer.
                if (skipCounter()) return
                countedActivities.add(activity)
                activityReferences++
                if (activityReferences == 1 && !isActivityChangingConfigurations) {
                }
            }

            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {
                // Decremented only for activities that were counted on start.
                if (!countedActivities.remove(activity)) return
                activityReferences--
                if (activityReferences == 0 && !isActivityChangingConfigurations) {
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                // Identity check: only the destruction of the exact activity passed in tears this
                // observer down.
                if (activity !== activityContext) return
                applicationContext.unregisterActivityLifecycleCallbacks(this)
                // Posted on the main looper like the add in init, so removal is queued after that
                // add.
                Handler(Looper.getMainLooper()).post { ProcessLifecycleOwner.get().lifecycle.removeObserver(this@ForceUpgradeObserver) }
            }
        }
        applicationContext.registerActivityLifecycleCallbacks(callbacks)

        // addObserver must run on the main thread; if the process is already started when this
        // runs, the registry replays ON_START and appStarted fires at once.
        Handler(Looper.getMainLooper()).post { ProcessLifecycleOwner.get().lifecycle.addObserver(this@ForceUpgradeObserver) }
    }

    private val isAutoLogin: Boolean
        get() {
            val sharedPreferences =
                activityContext?.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
            return sharedPreferences?.getBoolean("isAutoLogin", false) ?: false
        }


    private val isLogout: Boolean
        get() {
            val sharedPreferences =
                activityContext?.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
            return sharedPreferences?.getBoolean("isFromLogout", false) ?: false
        }

    /**
     * True for the login screen during auto-login or right after logout; both flags come from
     * RENRAREN_PREFS.
     */
    private val isLoginPage: Boolean
        get() = activityContext is LoginActivity && (isAutoLogin || isLogout)

    /**
     * Used only by skipCounter, so a tabbed screen opened by auto-login is not counted.
     */
    private val isTabbedNavigationPage: Boolean
        get() = activityContext is TabbedNavigationActivity && isAutoLogin

    private fun isOverViewPage() = activityContext is TabbedNavigationActivity && isLogout

    /**
     * Example: LoginActivity with isAutoLogin true gives true, so no started activity is counted
     * until appStopped clears the flag.
     */
    private fun skipCounter() = isLoginPage || isTabbedNavigationPage
}
