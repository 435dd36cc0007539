/*
 * Schedules a burst of one-shot polls for the latest reading of one unit and reports progress to
 * polledRefreshListener. start() gives every poll its own Timer. Most unit types get three
 * required polls at 5, 15 and 25 s and ten optional polls at 30 through 120 s, while the tracker
 * type gets a single required poll at 3 minutes. Each poll loads the response into the unit,
 * notifies onPolledResponse and then calls updateTimers. updateTimers cancels all remaining polls
 * once the unit flags a new reading, and calls onRefreshComplete when no poll is pending.
 */
package net.renraren.wagnetmobile.utilities

import android.content.Context
import com.torvotor.valley365.connectors.ValleyAPI.Downloader
import com.torvotor.valley365.connectors.ValleyAPI.Valley365API
import com.torvotor.valley365.connectors.ValleyAPI.Valley365APIBuilder
import java.net.SocketTimeoutException
import java.util.Timer
import java.util.TimerTask
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import org.json.JSONException
import org.json.JSONObject

class PolledRefresh(var context: Context, val unit: Unit) {

    /**
     * Read by start() and by every poll callback, so it must be assigned before start() or access
     * throws.
     */
    lateinit var polledRefreshListener: PolledRefreshListener
    /**
     * An empty list counts as nothing pending in both hasPendingRefresh and updateTimers.
     */
    var requiredTimers = ArrayList<PolledRefreshTask>()
    var optionalTimers = ArrayList<PolledRefreshTask>()
    /**
     * Set only by updateTimers after unit.hasNewReading is seen, and read by RefreshManager when
     * it builds its broadcasts.
     */
    var receivedNewReading = false
    /**
     * Collects failed downloads. start() resets it, and onRefreshComplete uses it to pick an error
     * message.
     */
    var errorLog = ArrayList<Exception>()
    /**
     * RefreshManager.removeSession matches sessions by this value.
     */
    val id = unit.identifier

    /**
     * RefreshManager also uses this as the delay of its started broadcast.
     */
    val initialTimerDelay = 5000L
    val requiredTimerDuration = 10000L
    val optionalTimerDuration = 10000L

    inner class PolledRefreshTask : TimerTask(), Runnable {
        var hasRun = false
        var timer: Timer? = null
        /**
         * The API is built on first use through the builder, and the builder's shared instance is
         * then returned.
         */
        private val valley365API: Valley365API by lazy { Valley365APIBuilder.createValley365API(context.applicationContext as RenraRenApplication); Valley365APIBuilder.getValley365API() }


        /** A cancelled task also ends its own Timer, which holds no other task. */
        override fun cancel(): Boolean {
            timer?.cancel()
            return super.cancel()
        }

        override fun run() {
            // The Timer holds only this one-shot task, so cancelling it from inside run ends the
            // Timer's thread once this run finishes.
            timer?.cancel()
            try {
                val thread = Thread.currentThread()
                thread.priority = Thread.MAX_PRIORITY - 1
                unit.requests.add(RenraRenApplication.requestType.FAST_READING_REQUEST)
                // The request path is the apiPath string resource followed by the unit's
                // lastReadingString.
                val newReq = context.getString(net.renraren.wagnetmobile.R.string.apiPath) + unit.lastReadingString
                // Both the success and the error callbacks end in updateTimers, so failed polls
                // still move the session toward completion.
                val downloader = Downloader({ valley365API.sendValley365Request(newReq) }, { result: String ->
                    try {
                        val json = JSONObject(result)
                        unit.assignJSONParametersFromRequest(json, RenraRenApplication.requestType.NEW_API_LAST_READING_REQUEST)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // The listener is notified even when the response was not valid JSON.
                    polledRefreshListener.onPolledResponse(this@PolledRefresh)
                    updateTimers()
                }, { exception: Exception ->
                    handleError(exception)
                    updateTimers()
                })
                // turn off default error handling
                downloader.defaultErrorHandling = false
                // start download
                downloader.download(context)

                // This is reached only after download(context) returns; if anything earlier
                // throws, the poll stays unrun.
                hasRun = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun handleError(ex: Exception) {
            try {
                errorLog.add(ex)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /** Starts up the timers to check for new readings
     *
     */
    fun start() {
        errorLog = ArrayList()
        receivedNewReading = false
        this.unit.hasNewReading = false
        val appSingleton = context.applicationContext as RenraRenApplication
        // Makes sure the shared API exists before any poll fires.
        Valley365APIBuilder.createValley365API(appSingleton)

        if (unit.unitType != RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
            requiredTimers = ArrayList()
            var i = 0
            while (i < 3) {
                val requiredTimer = Timer()
                val requiredTimerTask = PolledRefreshTask()
                // i = 0, 1, 2 gives 5000, 15000 and 25000 ms.
                val delay = initialTimerDelay + (i * requiredTimerDuration)
                requiredTimerTask.timer = requiredTimer
                requiredTimer.schedule(requiredTimerTask, delay)
                requiredTimers.add(requiredTimerTask)
                i++
            }

            optionalTimers = ArrayList()
            i = 3
            while (i < 13) {
                val optionalTimer = Timer()
                val optionalTimerTask = PolledRefreshTask()
                // With no initial offset, i = 3..12 gives 30000 to 120000 ms, so the first
                // optional poll fires 5 s after the last required one.
                val delay = (i * optionalTimerDuration)
                optionalTimerTask.timer = optionalTimer
                optionalTimer.schedule(optionalTimerTask, delay)
                optionalTimers.add(optionalTimerTask)
                i++
            }
        } else {
            // For the Smart Pro, make one requiredTimer check at 3 minutes, and no optionals
            requiredTimers = ArrayList()
            val requiredTimer = Timer()
            val requiredTimerTask = PolledRefreshTask()
            // 180000 ms.
            val delay = 3 * 60 * 1000L
            requiredTimerTask.timer = requiredTimer
            requiredTimer.schedule(requiredTimerTask, delay)
            requiredTimers.add(requiredTimerTask)

            optionalTimers = ArrayList()
        }
        polledRefreshListener.onPolledStart(this)
    }

    /** Returns true if any timers have not been run.
     *
     */
    fun hasPendingRefresh(): Boolean {
        // Before start() or after clear(), both lists are empty, so this returns false.
        var result = false
        for (timer: PolledRefreshTask in requiredTimers) {
            if (!timer.hasRun) result = true
        }
        for (timer: PolledRefreshTask in optionalTimers) {
            if (!timer.hasRun) result = true
        }
        return result
    }


    /** Cancels every task, with its Timer, and removes all the references to the timers.
     *
     */
    fun clear() {
        for (timer: PolledRefreshTask in requiredTimers + optionalTimers) {
            // Tasks that already fired are cancelled too, which also cancels their Timers.
            timer.cancel()
        }
        requiredTimers = ArrayList()
        optionalTimers = ArrayList()
    }

    /**
     * Runs after every poll result. For example, after the third required poll the required list
     * is emptied, but unrun optionals keep the session open.
     */
    fun updateTimers() {
        var hasPendingRequired = false
        for (timer in requiredTimers) {
            if (!timer.hasRun) hasPendingRequired = true
        }
        // If all required timers are finished running, clear the list
        if (!hasPendingRequired) {
            requiredTimers = ArrayList()
        }

        // If unit reports a new reading, cancel any timers that have not run yet.
        if (unit.hasNewReading) {
            receivedNewReading = true
            clear()
            // clear() emptied both lists, so the completion branch below always runs in this case.
            hasPendingRequired = false
        }

        var hasPendingOptional = false
        for (timer in optionalTimers) {
            if (!timer.hasRun) hasPendingOptional = true
        }


        // If there are no pending timers, stop checking for new readings and report completion.
        if (!hasPendingRequired && !hasPendingOptional) {
            unit.checkForNewReading = false
            polledRefreshListener.onRefreshComplete(this)
        }
    }

    //Used to decide whether or not to display an error to the user
    fun hasTimeoutException(): Boolean {
        var hasTimeoutResponse = false

        try {
            if (errorLog.isNotEmpty()) {
                for (err in errorLog) {
                    // Any timeout anywhere in the log counts, not only the latest error.
                    if (err is SocketTimeoutException) hasTimeoutResponse = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return hasTimeoutResponse
    }


}
