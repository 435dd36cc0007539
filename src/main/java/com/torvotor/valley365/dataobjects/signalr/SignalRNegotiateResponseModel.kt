/*
 * Mutable pair of a URL and access token from a negotiation response.
 */
package com.torvotor.valley365.dataobjects.signalr

data class SignalRNegotiateResponseModel(
    var url: String,
    var accessToken: String
)
