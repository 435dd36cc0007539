/*
 * Builds the shared Retrofit-backed ApiListener held in apiService, either against the general API
 * path or against the SignalR base URL with identity headers added to each request. Both builders
 * write the same field, so call order matters: createNetworkAPI always replaces it, while
 * createNetworkAPISIgnalR builds only when it is still null. Both clients apply a 120-second limit
 * to call, connect, read and write, and add a logging interceptor set to log nothing.
 */
package com.torvotor.valley365.networkutils

import com.torvotor.valley365.utilities.Utils

import java.io.IOException
import java.util.concurrent.TimeUnit

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkBuilder {
    /**
     * Passed with TimeUnit.SECONDS, so each timeout is 120 seconds.
     */
    private const val CALL_TIMEOUT_MILLISECONDS: Long = 120
    /**
     * Public and mutable; each NetworkRepository instance reads it once, lazily, so replacing it
     * later does not reach repositories that have already read it.
     */
    var apiService: ApiListener? = null

    @JvmStatic
    fun createNetworkAPI(
        app: RenraRenApplication
    ) {
        val apiPath = app.getString(R.string.apiPath)
        // Retrofit rejects a base URL that does not end in a slash, hence the appended one.
        val globalApiUrl = "$apiPath/"
        val retrofit = buildRetrofit(globalApiUrl)
        apiService = retrofit.create(ApiListener::class.java)
    }

    @JvmStatic
    fun createNetworkAPISIgnalR(app: RenraRenApplication) {
        // If createNetworkAPI has already run, this method does nothing and the general-API client
        // stays in place.
        if(apiService == null){
            val apiPath = app.getString(R.string.signalRBaseURL)
            // If any of the four values is null, nothing is built and apiService stays null.
            if (app.token() != null && app.name() != null && app.signalRPrinclipalId != null && app.signalRCorrelationId != null) {
                val retrofitSignalR = buildRetrofitSignalR(
                    apiPath,
                    app.token(),
                    Utils.getEncodedUserName(app.name()),
                    app.signalRCorrelationId,
                    app.signalRPrinclipalId
                )
                apiService = retrofitSignalR.create(ApiListener::class.java)
            }
        }
    }

    val apiServices: ApiListener?
        get() {
            return apiService
        }

    private fun buildRetrofit(url: String): Retrofit {
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())

        //logging interceptor
        val interceptor =
            HttpLoggingInterceptor()
        // Level NONE keeps the interceptor in the chain but logs nothing.
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        val builder = OkHttpClient.Builder()
            .callTimeout(CALL_TIMEOUT_MILLISECONDS, TimeUnit.SECONDS)
            .connectTimeout(CALL_TIMEOUT_MILLISECONDS, TimeUnit.SECONDS)
            .writeTimeout(CALL_TIMEOUT_MILLISECONDS, TimeUnit.SECONDS)
            .readTimeout(CALL_TIMEOUT_MILLISECONDS, TimeUnit.SECONDS)
        builder.addInterceptor(interceptor)
        val client = builder.build()
        val retrofit = retrofitBuilder
            .client(client)
            .build()
        return retrofit
    }

    private fun buildRetrofitSignalR(
        url: String,
        token: String,
        username: String,
        correlationId: String,
        principleId: String
    ): Retrofit {
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())

        //logging interceptor
        val interceptor =
            HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        val builder = OkHttpClient.Builder()
            .callTimeout(CALL_TIMEOUT_MILLISECONDS, TimeUnit.SECONDS)
            .connectTimeout(CALL_TIMEOUT_MILLISECONDS, TimeUnit.SECONDS)
            .writeTimeout(CALL_TIMEOUT_MILLISECONDS, TimeUnit.SECONDS)
            .readTimeout(CALL_TIMEOUT_MILLISECONDS, TimeUnit.SECONDS)
        builder.addInterceptor(interceptor)
        // The header values are captured when the client is built, so a later token or name change
        // is not sent until apiService is rebuilt.
        builder.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()
                val builder = original.newBuilder().addHeader("CorrelationId", correlationId)
                builder.addHeader("token", token)
                builder.addHeader("Username", username)
                builder.addHeader("x-ms-client-principal-id", principleId)
                val request = builder.build()
                return chain.proceed(request)
            }
        })
        val client = builder.build()
        val retrofit = retrofitBuilder
            .client(client)
            .build()
        return retrofit
    }
}
