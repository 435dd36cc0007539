/*
 * Immutable pair of a status code and message from a group-add response.
 */
package com.torvotor.valley365.dataobjects.signalr

data class SignalRAddUserGroupResponseModel(
    val statusCode: Int,
    val message: String
)
