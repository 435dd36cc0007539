/*
 * Adds the username and token given at construction as headers on each request that passes through
 * it, then sends the request on down the OkHttp chain.
 */
package org.torvotor.alerts.data.api

import okhttp3.Interceptor
import okhttp3.Response

private const val HEADER_TOKEN = "token"

private const val HEADER_USERNAME = "username"

/**
 * [AlertApiHeaderInterceptor] for adding header to every request
 */
class AlertApiHeaderInterceptor(private val username: String, private val token: String) :
    Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // addHeader appends rather than replaces, so a request that already has either header goes
        // out with two values for it.
        val newRequest = request.newBuilder()
            .addHeader(HEADER_USERNAME, username)
            .addHeader(HEADER_TOKEN, token)
            .build()
        return chain.proceed(newRequest)
    }
}
