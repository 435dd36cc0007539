/*
 * Adds the user name, token and invoice id as headers to every request through its OkHttp client,
 * so a PDF call can name its invoice without a parameter; header names come from string resources.
 */
package org.torvotor.billingplatform.data.api

import java.io.IOException

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

import okhttp3.Interceptor
import okhttp3.Response

class SavePDFAuthApiInterceptor(
    val context: RenraRenApplication,
    private val username:String,
    private val token: String,
    private val invoiceId: String
) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends rather than replaces existing values.
        val request = chain.request()
            .newBuilder()
            .addHeader(context.getString(R.string.kUserName), username)
            .addHeader(context.getString(R.string.kToken), token)
            .addHeader(context.getString(R.string.kInvoiceId), invoiceId)
            .build()
        return chain.proceed(request)
    }
}
