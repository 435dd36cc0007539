/*
 * Keeps one PolledRefresh session per unit identifier and turns its listener callbacks into local
 * broadcasts. initTimersForUnit replaces any existing session for the unit, registers itself as
 * the listener and starts polling. The started broadcast goes out after initialTimerDelay, and a
 * data-refreshed broadcast follows each poll response. A completion broadcast, with error text
 * when nothing new arrived, follows the last pending poll, and the session is then removed.
 */
package net.renraren.wagnetmobile.utilities

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.Timer
import java.util.TimerTask
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit

class RefreshManager (var context: Context)
    : PolledRefreshListener {
    /**
     * Entries are added by initTimersForUnit and removed on replacement or completion.
     */
    var refreshSessions = ArrayList<PolledRefresh>()

    /** Updates the units list with timers for the refresh manager to check for new readings.
     *
     * @param unit is the Unit to check for refresh
     */
    fun initTimersForUnit(unit: Unit) {
        val existingSession = getRefreshSession(unit)
        // Clearing the old session first cancels its pending polls, so two sessions never poll the
        // same unit.
        if (existingSession != null) removeSession(existingSession)

        val refresh = PolledRefresh(context, unit)
        refresh.polledRefreshListener = this
        refresh.start()
        refreshSessions.add(refresh)
    }

    /** Returns true if the passed Unit has any pending refresh sessions.
     *
     */
    fun hasPendingRefresh(unit: Unit?) : Boolean {
        val session = getRefreshSession(unit)

        if (session != null) {
            // A unit with no session reports false.
            return session.hasPendingRefresh()
        } else {
            return false
        }
    }

    /** Returns the first found PolledRefresh session found
     *
     */
    private fun getRefreshSession(unit: Unit?) : PolledRefresh? {

        for (refresh in refreshSessions) {
            if (unit?.identifier == refresh.unit.identifier) return refresh
        }
        return null
    }

    /** Removes all references to PolledRefresh session
     *
     */
    private fun removeSession (session: PolledRefresh) {
        session.clear()
        // Walks backward so removeAt never shifts entries not yet visited, and removes every entry
        // with the same id.
        var i = refreshSessions.size-1
        try {
            while (i >= 0) {
                val refresh = refreshSessions[i]
                if (session.id == refresh.id) refreshSessions.removeAt(i)
                i--
            }
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onPolledStart(polledRefresh: PolledRefresh) {
        //Forward broadcast which tells update has started
        val manager = Timer()
        val send = SendManagedRefreshBroadcastTask(context, polledRefresh.unit)
        manager.schedule(object : TimerTask() {
            override fun run() {
                try {
                    send.run()
                } finally {
                    manager.cancel()
                }
            }
        }, polledRefresh.initialTimerDelay)
    }

    override fun onPolledResponse(polledRefresh: PolledRefresh) {
        //Forward broadcast locally that the data has updated.

        val intent = Intent(context.getString(R.string.kDataRefreshedBroadcast))
        // The task calls this before updateTimers, so this flag reflects only earlier polls.
        intent.putExtra("receivedNewReading", polledRefresh.receivedNewReading)
        intent.putExtra("unitIdentifier", polledRefresh.unit.identifier)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    override fun onRefreshComplete(polledRefresh: PolledRefresh) {
        //Forward broadcast which tells refresh has completed
        val intent = Intent(context.getString(R.string.kManagedRefreshCompleteBroadcast))

        // Error text is added only when no new reading came and some download failed. A timeout
        // anywhere in the log wins over the last error's message; for example, a log of an
        // IOException then a SocketTimeoutException sends the timeout title.
        if (!polledRefresh.receivedNewReading && polledRefresh.errorLog.size > 0) {
           if (polledRefresh.hasTimeoutException()) {
               intent.putExtra("error", context.resources.getString(R.string.timeout_error_title))
           } else {
               intent.putExtra("error", polledRefresh.errorLog.last().localizedMessage)
           }
        }

        intent.putExtra("receivedNewReading", polledRefresh.receivedNewReading)
        intent.putExtra("unitIdentifier", polledRefresh.unit.identifier)

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

        // Once completed remove the session
        removeSession(polledRefresh)
    }

    /**
     * Here run() is called directly from the wrapper task in onPolledStart; it broadcasts the
     * started action with the unit identifier.
     */
    class SendManagedRefreshBroadcastTask(var _context: Context, var _unit: Unit) : TimerTask(), Runnable {

        override fun run() {
            val intent = Intent(_context.getString(R.string.kManagedRefreshStartedBroadcast))
            intent.putExtra("unitIdentifier", _unit.identifier)
            LocalBroadcastManager.getInstance(_context).sendBroadcast(intent)
        }
    }

}
