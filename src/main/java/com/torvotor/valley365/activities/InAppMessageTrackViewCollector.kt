/*
 * Logs each state of an in-app message track-view result flow under one tag and changes no state,
 * so collecting it has no effect beyond the log.
 */
package com.torvotor.valley365.activities

import android.util.Log

import com.torvotor.valley365.inappmessagingfeature.data.model.InAppMessageTrackViewResponseModel
import com.torvotor.valley365.inappmessagingfeature.utils.State

import kotlinx.coroutines.flow.FlowCollector

object InAppMessageTrackViewCollector: FlowCollector<State<InAppMessageTrackViewResponseModel?>> {
    /**
     * A null success payload is still logged as success, printed as null text.
     */
    override suspend fun emit(response:  State<InAppMessageTrackViewResponseModel?>) {
        when (response) {
            is State.DataState -> {
                Log.d("InAppMessagingFragment", "success " + response.data)
            }
            is State.ErrorState -> {
                Log.d("InAppMessagingFragment", "error " + response.exception)
            }
            is State.LoadingState -> {
                Log.d("InAppMessagingFragment", "loading")
            }

        }
    }
}
