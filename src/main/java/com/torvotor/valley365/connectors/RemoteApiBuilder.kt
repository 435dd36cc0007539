/*
 * Lazily builds one SchedulingV365Api and keeps it in a public field. createSchedulingV365Api
 * reads the base URL from resources and the credentials from the application. It wraps the
 * credentials in a SchedulingV365ApiInterceptor and builds Retrofit around it. The field stays
 * null until that first call.
 */
package com.torvotor.valley365.connectors

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RemoteApiBuilder {
    var schedulingV365Api: SchedulingV365Api? = null

    fun createSchedulingV365Api(app: RenraRenApplication) {
        // Returns early once built, so later calls keep the credentials captured the first time;
        // only setting the field back to null lets a call rebuild it.
        if (schedulingV365Api != null)
            return
        val baseUrl = app.getString(R.string.v365scheduling)
        val username = app.name()
        val token = app.token()
        val userId = app.userID()

        schedulingV365Api =
            buildRetrofit(baseUrl, SchedulingV365ApiInterceptor(username, token, userId))
                .create(SchedulingV365Api::class.java)
    }

    private fun buildRetrofit(baseUrl: String, apiInterceptor: SchedulingV365ApiInterceptor): Retrofit {


        val builder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())


        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        // Interceptors run in the order added, so the credential headers are added after the
        // logging interceptor has seen the request; callTimeout bounds the whole call at 30
        // seconds.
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
