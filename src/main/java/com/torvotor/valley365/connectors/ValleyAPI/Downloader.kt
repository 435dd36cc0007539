/*
 * Runs a suspend API call on the IO dispatcher and hands its result to onSuccess on the main
 * dispatcher. Failures go to onFailure after optional default handling. One Job ties both scopes
 * together, so cancel() stops any download this instance started.
 */
package com.torvotor.valley365.connectors.ValleyAPI

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import net.renraren.wagnetmobile.R
import retrofit2.HttpException

class Downloader<T>(
        var apiCall: suspend () -> T,
        var onSuccess: (T) -> Unit,
        var onFailure: ((Exception) -> Unit)? = null
) {

    /**
     * Parent of both scopes below: cancelling either scope cancels this shared job and every
     * coroutine launched from this instance.
     */
    private val job = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + job)
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    /**
     * When true, each caught failure is first passed to handleError and then to onFailure.
     */
    var defaultErrorHandling = true


    fun download(context: Context)
    {
        // Only the success callback moves to the main thread; both failure branches call onFailure
        // on the IO dispatcher, so that callback must not touch views directly.
        ioScope.launch {
            try {
                val response = apiCall()
                uiScope.launch {
                    onSuccess(response)
                }

            }
            catch (e: HttpException) {
                Log.d("Downloader", "HttpException for URL = $apiCall")
                Log.d("Downloader", "HttpException: code = ${e.code()}")
                if (e.code() == 500)
                    Error(context.getString(R.string.http_error_500_message))
                else if (e.code() == 401)
                    Error(context.getString(R.string.http_error_401_message))
                else if (e.code() == 409)
                    Error(context.getString(R.string.http_error_409_message))
                else
                    Error(context.getString(R.string.http_error_message))
                Error("Test error")

                if (defaultErrorHandling) {
                    handleError(e)
                }
                onFailure?.invoke(e)
            }
            catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation, such as from cancel(), is not reported
                // as a failure by the generic Exception branch below.
                throw e
            }
            catch (e: Exception) {
                if (defaultErrorHandling) {
                    handleError(e)
                }

                onFailure?.invoke(e)
            }
        }
    }

    private fun handleError(ex: java.lang.Exception)
    {
        // No error reporting is done here
    }

    /**
     * The shared job stays cancelled after this, so later download calls on the same instance run
     * nothing; a new Downloader is needed.
     */
    fun cancel(){
        uiScope.cancel()
        ioScope.cancel()
    }
}
