package net.renraren.wagnetmobile.utilities

/** Told by a [PolledRefresh] when its polls start, when a poll answers and when all are done. */
interface PolledRefreshListener {
    fun onPolledStart(polledRefresh: PolledRefresh)
    fun onPolledResponse(polledRefresh: PolledRefresh)
    fun onRefreshComplete(polledRefresh: PolledRefresh)
}
