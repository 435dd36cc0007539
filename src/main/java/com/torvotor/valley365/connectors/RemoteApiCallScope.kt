/*
 * Runs a suspend call on the IO dispatcher and hands its result to a callback on the main
 * dispatcher. Both scopes share one Job, so cancel() stops pending and running work in both.
 */
package com.torvotor.valley365.connectors

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class RemoteApiCallScope{

    private val job = Job()
    internal val uiScope = CoroutineScope(Dispatchers.Main + job)
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    fun <T> execute(
        apiCall: suspend () -> T,
        onException: (() -> Unit)? = null,
        onResponse: (T) -> Unit
    ) {
        ioScope.launch {
            try {
                val response = apiCall()
                /* update Ui */
                uiScope.launch { onResponse(response) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                onException?.invoke()
            }
        }

    }

    fun cancel() {
        uiScope.cancel()
        ioScope.cancel()
    }

}
