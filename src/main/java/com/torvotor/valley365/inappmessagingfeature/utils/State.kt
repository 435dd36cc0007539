/*
 * Result of a load: loading, an error Throwable, or data. Covariance lets the Nothing-typed states
 * fit any State<T>.
 */
package com.torvotor.valley365.inappmessagingfeature.utils

sealed class State<out T> {
    object LoadingState: State<Nothing>()
    data class ErrorState(var exception: Throwable): State<Nothing>()
    data class DataState<T>(var data: T) : State<T>()
}
