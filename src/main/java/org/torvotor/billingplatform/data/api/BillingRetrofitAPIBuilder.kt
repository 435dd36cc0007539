/*
 * Builds the two billing Retrofit services and keeps them in shared properties that callers read
 * after a create call. Each create method reads a base URL from resources, wraps an OkHttp client
 * whose interceptor adds identity headers from the application, and replaces the stored service.
 * The PDF builder swaps an invoice-id header in for the user id and overwrites the same AgsenseDev
 * service used for balance and activity calls.
 */
package org.torvotor.billingplatform.data.api

import android.net.Uri

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.torvotor.valley365.utilities.Utils

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object BillingRetrofitAPIBuilder {
    /**
     * Null until createBillingV365RetrofitApi succeeds; the setter is private, so only this
     * object's create methods replace it.
     */
    var billingINetworkAPIListener: BillingINetworkAPIListener? = null
        private set
    /**
     * Written by both createBillingAgsenseDevRetrofitApi and createPDFAgsenseDevRetrofitApi, so it
     * holds whichever ran last, and its headers carry either a user id or an invoice id.
     */
    var billingAgsenseDevINetworkAPIListener: BillingAgsenseDevINetworkAPIListener? = null
        private set

    fun createBillingV365RetrofitApi(app: RenraRenApplication) {
        // Catches the exception from the null check in createMainRetrofitApi and from Retrofit's
        // base URL validation; the property then keeps its earlier value, null on a first call.
        try {
            val baseURL = app.getString(R.string.v365core)
            val retrofit = createMainRetrofitApi(app, baseURL)
            billingINetworkAPIListener = retrofit.create(BillingINetworkAPIListener::class.java)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun createBillingAgsenseDevRetrofitApi(app: RenraRenApplication) {
        try {
            val baseURL = app.getString(R.string.v365AgsenseDev)
            val retrofit = createMainRetrofitApi(app, baseURL)
            billingAgsenseDevINetworkAPIListener =
                retrofit.create(BillingAgsenseDevINetworkAPIListener::class.java)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    private fun createMainRetrofitApi(app: RenraRenApplication, baseUrl: String): Retrofit {
        // Rejects a missing name, token or user id before any header value is built; the create
        // methods catch this exception.
        if (app.name() == null || app.token() == null || app.userID() == null) {
            throw IllegalArgumentException("One or more required values are null")
        }
        val username = app.name()?.let { Utils.getEncodedUserName(it) }
        val token = app.token()
        val userId = app.userID()
        return buildRetrofit(
            baseUrl,
            BillingAuthApiInterceptor(app, username!!, token!!, userId!!)
        )
    }

    private fun buildRetrofit(url: String, apiInterceptor: BillingAuthApiInterceptor): Retrofit {
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(url)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
        val logging = HttpLoggingInterceptor()
        // Level NONE logs nothing; because this interceptor is added before the auth one, a higher
        // level would show requests without the identity headers.
        logging.level = HttpLoggingInterceptor.Level.NONE // BODY, HEADERS, etc.
        val client = OkHttpClient.Builder()
            .callTimeout(120, TimeUnit.SECONDS)
            .connectTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .addInterceptor(apiInterceptor)
            .build()
        retrofitBuilder.client(client)
        return retrofitBuilder.build()
    }

    private fun createPDFRetrofitApi(
        app: RenraRenApplication,
        baseUrl: String,
        invoiceId: String
    ): Retrofit {
        // Percent-encoded with Uri.encode here, whereas createMainRetrofitApi uses
        // Utils.getEncodedUserName.
        val username = Uri.encode(app.name())
        val token = app.token()
        return buildRetrofitAPI(
            baseUrl,
            SavePDFAuthApiInterceptor(app, username, token, invoiceId)
        )
    }

    private fun buildRetrofitAPI(url: String, apiInterceptor: SavePDFAuthApiInterceptor): Retrofit {
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(url)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE // BODY, HEADERS, etc.
        val client = OkHttpClient.Builder()
            .callTimeout(120, TimeUnit.SECONDS)
            .connectTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .addInterceptor(apiInterceptor)
            .build()
        retrofitBuilder.client(client)
        return retrofitBuilder.build()
    }

    @JvmStatic
    fun createPDFAgsenseDevRetrofitApi(app: RenraRenApplication, invoiceId: String) {
        // Has no try/catch, unlike the other create methods, so an invalid base URL's exception
        // reaches the caller.
        val baseURL = app.getString(R.string.v365AgsenseDev)
        val retrofit = createPDFRetrofitApi(app, baseURL, invoiceId)
        billingAgsenseDevINetworkAPIListener =
            retrofit.create(BillingAgsenseDevINetworkAPIListener::class.java)
    }
}
