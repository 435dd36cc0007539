/*
 * Builds a single shared Retrofit client for the alerts API, using a base URL read from app
 * resources, and keeps the generated AlertApiListener service in the object's state.
 * createNetworkAPI must run before getApiServices returns anything but null. Calling it again
 * replaces both the Retrofit instance and the service object.
 */
package org.torvotor.alerts.data.api

import android.content.Context
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import net.renraren.wagnetmobile.R
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AlertAPIBuilder {

    private var retrofit: Retrofit? = null
    private var apiListener: AlertApiListener? = null
    /**
     * Used with TimeUnit.SECONDS below, so the call, connect, write and read timeouts are each 120
     * seconds.
     */
    private const val CALL_TIMEOUT_MILLISECONDS = 120L


    @JvmStatic
    fun createNetworkAPI(context: Context) {
        // Retrofit rejects a base URL whose path does not end in a slash, so one is appended to
        // the resource value.
        val apiPath = context.getString(R.string.apiPath) + "/"
        retrofit = getRetrofitInstance(apiPath)
        apiListener = retrofit?.create(AlertApiListener::class.java)
    }

    private fun getRetrofitInstance(url: String): Retrofit {
        val retrofitBuilder = Retrofit.Builder().baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
        val httpLoggingInterceptor = HttpLoggingInterceptor()
            retrofitBuilder.client(
                OkHttpClient.Builder()
                    .callTimeout(CALL_TIMEOUT_MILLISECONDS, TimeUnit.SECONDS)
                    .connectTimeout(CALL_TIMEOUT_MILLISECONDS, TimeUnit.SECONDS)
                    .writeTimeout(CALL_TIMEOUT_MILLISECONDS, TimeUnit.SECONDS)
                    .readTimeout(CALL_TIMEOUT_MILLISECONDS, TimeUnit.SECONDS)
                    .addInterceptor(
                        httpLoggingInterceptor.apply {
                            // With level NONE the interceptor passes requests and responses
                            // through without logging anything.
                            level = HttpLoggingInterceptor.Level.NONE
                        },
                    )
                    .build(),
            )
        return retrofitBuilder.build()
    }

    fun getApiServices(): AlertApiListener? {
        return apiListener
    }
}
