/*
 * Supplies singleton bindings that build the HTTP stack. The application feeds a header
 * interceptor and, through its context, a disk cache. Those and a logging interceptor go into one
 * OkHttpClient. Retrofit wraps that client with a Gson converter and a base URL taken from a
 * string resource, then creates the APIs implementation that callers inject.
 */
package com.torvotor.valley365.inappmessagingfeature.utils

import android.content.Context
import android.util.Log

import com.google.gson.GsonBuilder
import com.torvotor.valley365.inappmessagingfeature.data.APIs
import com.torvotor.valley365.utilities.Utils

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File
import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module

class NetworkModule {

    @Provides
    @Singleton
    fun provideApplication(@ApplicationContext app: Context): RenraRenApplication {
        // Throws ClassCastException if the application class is not RenraRenApplication.
        return app as RenraRenApplication
    }

    @Provides
    @Singleton
    fun provideRetrofit(
        client: OkHttpClient,
        app: RenraRenApplication
    ): Retrofit {
        // Gson with default settings, with no custom adapters or naming policy.
        val gson = GsonBuilder()
            .create()

        // The base URL comes from the v365core string resource, and Retrofit rejects a base URL
        // whose path does not end in "/".
        return Retrofit.Builder()
            .baseUrl(app.getString(R.string.v365core))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    @Provides
    @Singleton
    fun provideOkHttpClient(
        headerInterceptor: Interceptor,
        httpLoggingInterceptor: HttpLoggingInterceptor,
        cache: Cache
    ): OkHttpClient {

        // Interceptors run in the order added, so the logger sees requests after the auth headers
        // are attached. The timeouts are 10 s to connect and 30 s for read and write.
        val client = OkHttpClient().newBuilder()
            .connectTimeout(Constants.CONNECTION_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(Constants.READ_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(Constants.WRITE_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .cache(cache)
            .addInterceptor(headerInterceptor)
            .addInterceptor(httpLoggingInterceptor)
            .build()

        return client
    }

    @Provides
    @Singleton
    fun provideHttpLoggingInterceptor(): HttpLoggingInterceptor {
        val logLevel = HttpLoggingInterceptor()
        // Full bodies are logged only when the "NetworkModule" tag is loggable at DEBUG. By
        // default that tag's threshold is INFO, so the result is NONE.
        logLevel.level = if (Log.isLoggable("NetworkModule", Log.DEBUG)) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.NONE
        }
        return logLevel
    }

    @Provides
    @Singleton
    fun provideHeaderInterceptor2(app: RenraRenApplication): Interceptor = Interceptor { chain ->
        val requestBuilder = chain.request().newBuilder()
        // Each header is added only when its value is non-null, and the header names come from
        // string resources.
        Utils.getEncodedUserName(app.name())?.let {
            requestBuilder.addHeader(app.getString(R.string.kUserName), it)
        }
        app.token()?.let {
            requestBuilder.addHeader(app.getString(R.string.kToken), it)
        }
        app.userID()?.let {
            requestBuilder.addHeader(app.getString(R.string.kUserId), it)
        }

        // Missing values only produce an error log, and the request still proceeds without those
        // headers. The raw name is checked here, not its encoded form.
        listOf(app.name(), app.token(), app.userID()).any { it == null }.let {
            if (it) {
                Log.e("NetworkModule", "provideHeaderInterceptor - One or more required values are null")
            }
        }
        chain.proceed(requestBuilder.build())
    }

    @Singleton
    @Provides
    @JvmName("provideCache\$app_Valley365Release")
    internal fun provideCache(context: Context) : Cache {
        // Responses are cached under cacheDir/HttpCache, up to CACHE_SIZE_BYTES, which is 10 MiB.
        val cacheFile = File(context.cacheDir.absolutePath, "HttpCache")
        return Cache(cacheFile, Constants.CACHE_SIZE_BYTES)
    }

    /**
     * This unqualified Context binding is the one that provideCache receives.
     */
    @Provides
    @Singleton
    fun provideContext(application: RenraRenApplication): Context = application.applicationContext

    @Provides
    @Singleton
    fun provideApi(retrofit: Retrofit): APIs {
        // Retrofit generates the APIs implementation from the interface's annotations, using the
        // client and converter above.
        return retrofit.create(APIs::class.java)
    }
}
