package com.torvotor.valley365.inappmessagingfeature.utils

import retrofit2.HttpException

object Utils {
    /**
     * Turns a failure of an in-app message request into an error state: 401 becomes an
     * AuthenticationException, other HTTP errors and everything else a NetworkErrorException with
     * the error's text.
     */
    fun resolveError(e: Exception): State.ErrorState {
        val error = when (e) {
            is NetworkErrorException -> e
            is HttpException -> if (e.code() == 401) AuthenticationException(e.message()) else NetworkErrorException(e.message())
            else -> NetworkErrorException(e.message)
        }
        return State.ErrorState(error)
    }
}
