/*
 * Follows RemoteApiBuilder's pattern for CoreV365Api: one lazily built instance behind a nullable
 * backing field. Here the username passes through Utils.getEncodedUserName before the interceptor
 * sends it as a header. createCoreV365Api must run before coreV365Api is read.
 */
package com.torvotor.valley365.connectors

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.torvotor.valley365.utilities.Utils
import java.util.concurrent.TimeUnit
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RemoteApiBuilderCore {
    /**
     * Backing field that createCoreV365Api tests and fills; the public property only casts it.
     */
    private var coreV365ApiInstance: CoreV365Api? = null

    // Reading before createCoreV365Api has run throws a NullPointerException
    var coreV365Api: CoreV365Api?
        get() = coreV365ApiInstance as CoreV365Api
        set(value) {
            // Assigning null here clears the instance, so the next createCoreV365Api call builds a
            // fresh one.
            coreV365ApiInstance = value
        }

    fun createCoreV365Api(app: RenraRenApplication) {
        // Repeat calls are no-ops, so the first call's credentials stay until the instance is
        // cleared through the setter.
        if (coreV365ApiInstance != null)
            return
        val baseUrl = app.getString(R.string.v365core)
        val encodeUsername = Utils.getEncodedUserName(app.name())
        val token = app.token()
        val userId = app.userID()

        coreV365ApiInstance = buildRetrofit(baseUrl, CoreV365ApiInterceptor(encodeUsername, token, userId))
            .create(CoreV365Api::class.java)
    }

    private fun buildRetrofit(baseUrl: String, apiInterceptor: CoreV365ApiInterceptor): Retrofit {


        val builder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())


        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        // The 30-second callTimeout bounds the whole call, and the credential interceptor runs
        // after the logging one.
        builder.client(
            OkHttpClient.Builder()
                .callTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(apiInterceptor)
                .build()
        )

        return builder.build()
    }
}
