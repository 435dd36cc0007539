/*
 * Adds fixed username, token and userid headers, taken from the constructor, to every request that
 * passes through an OkHttp chain using this interceptor.
 */
package com.torvotor.valley365.connectors.ValleyAPI

import okhttp3.Interceptor
import okhttp3.Response

private const val HEADER_USERNAME = "username"
private const val HEADER_TOKEN = "token"
private const val HEADER_USERID = "userid"

class Valley365APIInterceptor(private val username: String, private val token: String, private val userId: String): Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends rather than replaces, so a request that already has one of these
        // headers carries two values.
        val builder = chain.request().newBuilder()
                .addHeader(HEADER_USERNAME, username)
                .addHeader(HEADER_TOKEN, token)
                .addHeader(HEADER_USERID, userId)

        return chain.proceed(builder.build())
    }
}
