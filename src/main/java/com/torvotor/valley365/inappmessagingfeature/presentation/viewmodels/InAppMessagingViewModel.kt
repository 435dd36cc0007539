/*
 * Loads in-app messages and records their views through the use case, and passes the message
 * screen's button presses to observers as LiveData events. Both loaders are cold flows, so nothing
 * runs until one is collected. Each collection emits a loading state, then either the data or an
 * error state resolved by Utils. A successful message load also stores its result in
 * inAppMessageResponseData.
 */
package com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torvotor.valley365.inappmessagingfeature.data.model.InAppMessageTrackViewResponseModel
import com.torvotor.valley365.inappmessagingfeature.domain.InAppMessageUseCase
import com.torvotor.valley365.inappmessagingfeature.domain.entities.InAppMessageDataEntity
import com.torvotor.valley365.inappmessagingfeature.utils.State
import com.torvotor.valley365.inappmessagingfeature.utils.Utils
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class InAppMessagingViewModel @Inject constructor(
    private val inAppMessageUseCase: InAppMessageUseCase
) : ViewModel() {

    val onClose = MutableLiveData<Boolean>()
    val onNext = MutableLiveData<Boolean>()
    val onPrevious = MutableLiveData<Boolean>()
    val onAction = MutableLiveData<String>()
    val onRedirection = MutableLiveData<String>()

    var inAppMessageResponseData = MutableLiveData<InAppMessageDataEntity>()
    val messageGroupIds = arrayListOf<Int>()

    fun getInAppMessageResponse(): Flow<State<InAppMessageDataEntity>> = flow {
        emit(State.LoadingState)
        try {
            val data = inAppMessageUseCase.getInAppMessages()
            val dataState = State.DataState(data)
            // LiveData's setValue must run on the main thread, so this flow has to be collected
            // there.
            inAppMessageResponseData.value = dataState.data
            emit(dataState)
        } catch (e: Exception) {
            e.printStackTrace()
            emit(State.ErrorState(Utils.resolveError(e).exception))
        }
    }

    fun updateInAppMessageTrackView(): Flow<State<InAppMessageTrackViewResponseModel>> = flow {
        emit(State.LoadingState)
        try {
            // Sends whatever IDs messageGroupIds holds when the flow is collected, even an empty
            // list.
            val data = inAppMessageUseCase.updateInAppMessageTrackView(messageGroupIds)
            emit(State.DataState(data))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(State.ErrorState(Utils.resolveError(e).exception))
        }
    }

    /**
     * setValue notifies observers again even when the value is already true.
     */
    fun onCloseClicked() {
        onClose.value = true
    }

    /**
     * The value is whether this was the last screen, so false is also a real event.
     */
    fun onNextClicked(isLastScreen: Boolean) {
        onNext.value = isLastScreen
    }

    fun onPreviousClicked() {
        onPrevious.value = true
    }

    /**
     * Null actions are posted as well, so observers may receive null.
     */
    fun onActionEvent(action: String?) {
        onAction.value = action
    }

    fun onRedirectionEvent(action: String?) {
        onRedirection.value = action
    }
}
