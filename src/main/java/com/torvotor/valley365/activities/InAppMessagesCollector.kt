/*
 * Reacts to the in-app message loading flow on the tabbed navigation activity. On success it opens
 * a message dialog fragment when the view model holds a non-empty marketing message list, and
 * shows the panel sync alert when that list is empty. An error also shows that alert. Loading is
 * only logged, and a null activity leaves every branch doing nothing but log.
 */
package com.torvotor.valley365.activities

import android.util.Log

import com.torvotor.valley365.inappmessagingfeature.domain.entities.InAppMessageDataEntity
import com.torvotor.valley365.inappmessagingfeature.presentation.fragments.InAppMessagingFragment
import com.torvotor.valley365.inappmessagingfeature.utils.State

import kotlinx.coroutines.flow.FlowCollector

internal class InAppMessagesCollector<T>(private val activity: TabbedNavigationActivity?) :
    FlowCollector<State<InAppMessageDataEntity?>> {
    override suspend fun emit(response: State<InAppMessageDataEntity?>) {
        when (response) {
            is State.DataState -> {
                Log.d("InAppMessagingFragment", "success " + response.data)
                // The messages shown come from the view model's stored response, not from this emission
                activity?.inAppMessagingViewModel?.inAppMessageResponseData?.value?.marketingMessages?.let {
                    // If the stored response or its message list is null, the let block is skipped
                    // and nothing is shown.
                    if (it.isNotEmpty()) {
                        // The new fragment replaces any earlier one stored on the activity before
                        // it is shown under a fixed tag.
                        activity.inAppMessagingFragment = InAppMessagingFragment(
                            it,
                            activity.inAppMessagingViewModel
                        )
                        activity.inAppMessagingFragment?.show(
                            activity.supportFragmentManager,
                            "InAppMessagingFragment"
                        )
                    } else {
                        activity.showPanelSyncAlert()
                    }
                }
            }
            is State.ErrorState -> {
                Log.d("InAppMessagingFragment", "error " + response.exception)
                activity?.showPanelSyncAlert()
            }
            is State.LoadingState -> {
                Log.d("InAppMessagingFragment", "loading")
            }
        }
    }
}
