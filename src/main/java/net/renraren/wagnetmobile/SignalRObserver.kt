/*
 * Ties a SignalRManager connection to whether the app process is in the foreground. The
 * constructor registers activity callbacks on the application and, on the main thread, adds itself
 * as an observer of the process lifecycle. Both registrations are removed when the activity passed
 * in is destroyed. Process start and resume start the connection, and process stop stops it. The
 * login checks read flags from "RENRAREN_PREFS" through the activity context.
 */
package net.renraren.wagnetmobile

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.torvotor.valley365.activities.TabbedNavigationActivity
import java.lang.ref.WeakReference
import net.renraren.wagnetmobile.activities.LoginActivity
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class SignalRObserver(private val activityContext: Context?, applicationContext: RenraRenApplication) : DefaultLifecycleObserver {

    /**
     * These callbacks are application-wide, but only the started and destroyed events do any work.
     */
    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {
            // Keeps the most recently started activity without holding it in memory.
            activityWeakReference = WeakReference(activity)
            skipCounter()
        }

        override fun onActivityResumed(activity: Activity) {

        }
        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(
            activity: Activity,
            outState: Bundle
        ) {}

        override fun onActivityDestroyed(activity: Activity) {
            // This is an identity check, so only destruction of the constructor's activity tears
            // the observer down; destruction of any other activity leaves both registrations in
            // place.
            if (activity === activityContext) {
                activity.application.unregisterActivityLifecycleCallbacks(this)
                // Lifecycle observers must be removed on the main thread, which matches the posted
                // add in init.
                Handler(Looper.getMainLooper()).post {
                    ProcessLifecycleOwner.get().lifecycle.removeObserver(this@SignalRObserver)
                }
            }
        }
    }

    init {
        applicationContext.registerActivityLifecycleCallbacks(callbacks)
        // The post lets the constructor run off the main thread. When added, the observer is
        // brought up to the current process state, so onStart and onResume fire at once if the app
        // is already visible.
        Handler(Looper.getMainLooper()).post {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        }
    }

    private var activityReferences = 0
    private var activityWeakReference: WeakReference<Activity>? = null

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Runs on every process resume with no login check, so a login page that onStart skips
        // still connects here.
        SignalRManager.getInstance().startConnection()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        if(!isLoginPage()) {
            // The condition reduces to "not LoginActivity and activityReferences != 1". For
            // example, a TabbedNavigationActivity context with a count of 0 connects, while a
            // LoginActivity context never connects here.
            if ((activityContext is LoginActivity || activityReferences != 1) && activityContext !is LoginActivity)
                SignalRManager.getInstance().startConnection()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        activityWeakReference?.let { weakActivity ->
            weakActivity.clear()
        }
        if(activityContext !is LoginActivity) {
            // The connection is stopped only when the count is 0; a LoginActivity context never
            // stops it.
            if (activityReferences == 0) {
                SignalRManager.getInstance().stopConnection()
            }
        }
    }

    /**
     * Returns null when activityContext is null; callers compare with == true, so null counts as
     * false.
     */
    private fun isAutoLogin(): Boolean?{
        return activityContext?.getSharedPreferences(
             "RENRAREN_PREFS",
             Context.MODE_PRIVATE)?.getBoolean(
                "isAutoLogin", false)
    }

    private fun isLogout(): Boolean?{
        return activityContext?.getSharedPreferences(
            "RENRAREN_PREFS",
            Context.MODE_PRIVATE)?.getBoolean("isFromLogout",false)
    }

    /**
     * True only for a LoginActivity context whose auto-login or logout flag is set.
     */
    private fun isLoginPage(): Boolean {
        if(activityContext is LoginActivity && (isAutoLogin() == true || isLogout() == true))
            return true
        return false
    }

    private fun isTabbedNavigationPage(): Boolean {
        if (activityContext is TabbedNavigationActivity && isAutoLogin() == true)
            return true
        return false
    }

    private fun skipCounter(): Boolean = isLoginPage() || isTabbedNavigationPage()
}
