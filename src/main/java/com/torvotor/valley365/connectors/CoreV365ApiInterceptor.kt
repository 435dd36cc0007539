/*
 * Adds username, token and userid headers to a copy of each outgoing request before passing it on;
 * addHeader appends, so same-named headers already present stay.
 */
package com.torvotor.valley365.connectors

import okhttp3.Interceptor
import okhttp3.Response

class CoreV365ApiInterceptor(private val username: String, private val token: String, private val userId: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.addHeader("username", username)
        builder.addHeader("token", token)
        builder.addHeader("userid", userId)
        return chain.proceed(builder.build())

    }

}
