/*
 * Keeps Retrofit service proxies in a process-wide singleton. The create methods build them from
 * application string resources and the stored session name, token and userID, and the get methods
 * hand them out. Every getter except getUsersAPI casts with `as`, so it throws if its create
 * method has not yet stored a value. The three private-field builders differ in converter, call
 * adapter and timeouts. The authenticated services also add a Valley365APIInterceptor so every
 * request carries the session headers.
 */
package com.torvotor.valley365.connectors.ValleyAPI

import android.net.Uri
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.torvotor.sisfavorite.data.api.SISFavoriteNetworkAPIListener
import com.torvotor.valley365.accountmodule.data.api.AccountsNetworkAPIListener
import com.torvotor.valley365.utilities.Utils
import java.util.concurrent.TimeUnit
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.torvotor.schedulingcvr.data.api.SchedulingCVRNetworkAPIListener
import org.torvotor.users.data.api.UsersNetworkAPIListener
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object Valley365APIBuilder {

    /**
     * Each field is null until its create method stores a value. The first two are built only
     * once; the scheduling, favorite and users services are rebuilt on every create call.
     */
    private var valley365API: Valley365API? = null
    private var valley365APIAccounts: AccountsNetworkAPIListener? = null
    private var schedulingCvrAPIListener:SchedulingCVRNetworkAPIListener? = null

    private var sisFavoriteNetworkAPIListener: SISFavoriteNetworkAPIListener? = null

    private var usersNetworkAPIListener: UsersNetworkAPIListener? = null

    fun createValley365API(app: RenraRenApplication){
        if (valley365API == null){
            // The trailing slash is appended because Retrofit requires a base URL that ends in
            // "/".
            valley365API = buildRetrofit(app.getString(R.string.apiPath) + "/", null).create(Valley365API::class.java)
        }
    }

    fun getValley365API(): Valley365API{
        return valley365API as Valley365API
    }

    fun getValley365APIAccounts(): AccountsNetworkAPIListener{
        return valley365APIAccounts as AccountsNetworkAPIListener
    }

    fun createValley365APIAccounts(app: RenraRenApplication){
        if (valley365APIAccounts == null){
            valley365APIAccounts = buildRetrofitGsonConverter(app.getString(R.string.apiPath) + "/", null).create(AccountsNetworkAPIListener::class.java)
        }
    }

    /**
     * The scalars converter maps bodies to plain strings and primitives. The RxJava2 adapter lets
     * service methods return Rx types, and the 30-second call timeout bounds the whole call.
     */
    fun buildRetrofit(url: String, apiInterceptor: Valley365APIInterceptor?): Retrofit {

        val retrofitBuilder = Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())

        val loggingInterceptor = HttpLoggingInterceptor()
        // With level NONE the logging interceptor records nothing, although it stays in the chain.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE


        // Application interceptors run in the order they are added, so the logging interceptor
        // sees each request before apiInterceptor adds its headers.
        if (apiInterceptor != null)
        {
            val client = OkHttpClient.Builder()
                    .callTimeout(30L, TimeUnit.SECONDS)
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(apiInterceptor)
                    .build()
            return retrofitBuilder
                    .client(client)
                    .build()

        }
        else
        {
            val client = OkHttpClient.Builder()
                .callTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build()
            return retrofitBuilder.client(client).build()
        }
    }


    @JvmStatic
    fun createSchedulingCvrAPI(app: RenraRenApplication) {
        // This base URL is used exactly as stored in the resource, with nothing appended.
        val baseurl = app.getString(R.string.v365core)

        // The service is rebuilt only when all three session values are present; otherwise the
        // field keeps its previous value, which may still be null.
        if (app.name() != null && app.token() != null && app.userID() != null){
            schedulingCvrAPIListener = buildRetrofitGsonConverter(baseurl,
                    Valley365APIInterceptor(Utils.getEncodedUserName(app.name()!!), app.token()!!, app.userID()!!)).create(SchedulingCVRNetworkAPIListener::class.java)
        }
    }

    fun getSchedulingCvrAPI(): SchedulingCVRNetworkAPIListener {
        return schedulingCvrAPIListener as SchedulingCVRNetworkAPIListener
    }

    /**
     * Same chain as buildRetrofit, but with the Gson converter, so JSON bodies are mapped to and
     * from objects instead of strings.
     */
    fun buildRetrofitGsonConverter(url: String, apiInterceptor: Valley365APIInterceptor?): Retrofit {
        val retrofitBuilder = Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE;

        if (apiInterceptor != null) {
            val client: OkHttpClient = OkHttpClient.Builder()
                .callTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(apiInterceptor).build()
            return retrofitBuilder.client(client).build()
        } else {
            val client: OkHttpClient = OkHttpClient.Builder()
                .callTimeout(30L, TimeUnit.SECONDS).addInterceptor(loggingInterceptor)
                .build()
            return retrofitBuilder.client(client).build()
        }
    }

    @JvmStatic
    fun createSISFavoriteAPI(app: RenraRenApplication) {
        val baseurl = app.getString(R.string.apiPath) + "/"

        // This service has no session interceptor and is replaced by a fresh instance on every
        // call.
        sisFavoriteNetworkAPIListener = buildRetrofitConvert(baseurl).create(SISFavoriteNetworkAPIListener::class.java)
    }

    fun getSISFavoriteAPI(): SISFavoriteNetworkAPIListener {
        return sisFavoriteNetworkAPIListener as SISFavoriteNetworkAPIListener
    }


    /**
     * No call adapter is added, so services built here can only use Retrofit's built-in return
     * types. Each timeout is 120 seconds, four times the limit of the other builders.
     */
    private fun buildRetrofitConvert(url: String):Retrofit {
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())

        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        val client = OkHttpClient.Builder()
            .callTimeout(120L, TimeUnit.SECONDS)
            .connectTimeout(120L, TimeUnit.SECONDS)
            .writeTimeout(120L, TimeUnit.SECONDS)
            .readTimeout(120L, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()
        return retrofitBuilder
            .client(client)
            .build()
    }

    /**
     * Unlike the other getters, this returns null instead of throwing when createUsersAPI has not
     * stored a service.
     */
    fun getUsersAPI(): UsersNetworkAPIListener? {
        return usersNetworkAPIListener
    }

    @JvmStatic
    fun createUsersAPI(app: RenraRenApplication) {
        val baseurl = app.getString(R.string.apiPath) + "/"

        if (app.name() != null && app.token() != null && app.userID() != null){
            usersNetworkAPIListener = buildRetrofitGsonConverter(baseurl,
                    Valley365APIInterceptor(Uri.encode(app.name()), app.token()!!, app.userID()!!)).create(UsersNetworkAPIListener::class.java)
        }
    }
}
