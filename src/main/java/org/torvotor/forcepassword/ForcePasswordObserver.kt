/*
 * Tracks the most recently started activity through application-wide activity callbacks, and also
 * listens to the process lifecycle. The constructor registers the activity callbacks at once and
 * posts the process-lifecycle registration to the main looper. On each process start it asks the
 * repository for the config and copies three values into LiveData. On process stop it drops the
 * held activity. `release` must be called to undo both registrations.
 */
package org.torvotor.forcepassword

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.torvotor.valley365.forcepassword.data.AppForcePwdChangeEntity
import com.torvotor.valley365.forcepassword.domain.AppForcePasswordChangeRepository
import com.torvotor.valley365.forcepassword.domain.AppForcePasswordDataSource
import com.torvotor.valley365.forcepassword.domain.ForceRemoteConfigData

import java.lang.ref.WeakReference

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/**
 * Until release, each process start refetches the remote force-password config and republishes it
 * through the three LiveData fields below.
 */
class ForcePasswordObserver(private val activityContext: Context?, private val applicationContext: RenraRenApplication):
    LifecycleObserver {

    /**
     * Set by `onActivityStarted` and emptied in `appStopped`; being weak, it never keeps the
     * activity from being collected.
     */
    private var activityWeakReference: WeakReference<Activity>? = null

    /**
     * Only `onActivityStarted` does work; the other overrides are empty because the interface
     * requires them.
     */
    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {
            activityWeakReference = WeakReference(activity)
        }
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Only the fetch callback in `appStarted` writes these backing fields; outside code sees them
     * only through the read-only properties below.
     */
    private val _interval = MutableLiveData<String>()
    private val _isLaterAllowed = MutableLiveData<Boolean>()
    private val _isForcePwdUpdateTurnedOff = MutableLiveData<Boolean>()

    init {
        applicationContext.registerActivityLifecycleCallbacks(callbacks)
        // LifecycleRegistry must be used on the main thread, so posting lets the constructor run
        // on any thread. If the process is already started when the observer is added, ON_START is
        // dispatched to it at once.
        Handler(Looper.getMainLooper()).post {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@ForcePasswordObserver)
        }
    }

    /**
     * Stays empty until the first fetch completes.
     */
    val interval: LiveData<String> get() = _interval

    val laterAllowed: LiveData<Boolean> get() = _isLaterAllowed

    val forcePwdUpdateTurnedOff: LiveData<Boolean> get() = _isForcePwdUpdateTurnedOff

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun appStarted() {
        // A new repository and data source are built on every start, so the config is fetched
        // again each time the app comes to the foreground.
        AppForcePasswordChangeRepository(activityContext, AppForcePasswordDataSource())
            .fetchRemoteConfigEntity(object : ForceRemoteConfigData {
                override fun fetchRemoteData(any: Any) {
                    // The payload must be an `AppForcePwdChangeEntity`; any other type throws
                    // `ClassCastException` here.
                    val fetchData = any as AppForcePwdChangeEntity
                    // These are `setValue` calls, which only work on the main thread, so the
                    // repository must deliver this callback there.
                    _interval.value = fetchData.forcePasswordChange.interval
                    _isLaterAllowed.value = fetchData.forcePasswordChange.isLaterAllowed
                    _isForcePwdUpdateTurnedOff.value = fetchData.forcePasswordChange.isTurnedOff
                }
            })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun appStopped() {
        // Clears the referent but keeps the wrapper. The next `onActivityStarted` replaces it with
        // a fresh reference.
        activityWeakReference?.clear()
    }

    /**
     * Undoes what init registered, so the screen that made this observer is not kept alive; called
     * when that screen is destroyed. The removal is posted, so it runs after the posted addObserver.
     */
    fun release() {
        applicationContext.unregisterActivityLifecycleCallbacks(callbacks)
        Handler(Looper.getMainLooper()).post {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(this@ForcePasswordObserver)
        }
    }
}
