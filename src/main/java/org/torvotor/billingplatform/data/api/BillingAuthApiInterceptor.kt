/*
 * Adds the user name, token and user id as headers to every request sent through the OkHttp client
 * it is installed in; the header names come from string resources.
 */
package org.torvotor.billingplatform.data.api

import java.io.IOException

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

import okhttp3.Interceptor
import okhttp3.Response

class BillingAuthApiInterceptor(
    val context: RenraRenApplication,
    private val username:String,
    private val token: String,
    private val userId: String

) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends, so a header already on the request is kept alongside the new value.
        val request = chain.request()
            .newBuilder()
            .addHeader(context.getString(R.string.kUserName), username)
            .addHeader(context.getString(R.string.kToken), token)
            .addHeader(context.getString(R.string.kUserId), userId)
            .build()
        return chain.proceed(request)
    }
}
