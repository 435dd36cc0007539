/*
 * Loads force-update settings from Firebase Remote Config and hands them to a RemoteConfigData
 * callback. Each instance takes the shared FirebaseRemoteConfig when it is constructed. Only after
 * fetch succeeds does fetchAndActivate run. Once values are active, the "v365" object inside
 * "app_forceupdate_json" is parsed with Gson and passed to the callback. A failed task, an empty
 * string or a JSON error ends the chain without calling back.
 */
package com.torvotor.valley365.forceupdate.data

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson
import com.torvotor.valley365.forceupdate.domain.AppVersionUpdateModel
import com.torvotor.valley365.forceupdate.domain.RemoteConfigData
import com.torvotor.valley365.forceupdate.utilities.Utils
import org.json.JSONException
import org.json.JSONObject

class FirebaseRemoteConfigService {
    companion object {
        const val V365_PLAY_STORE_URL =
            "https://play.google.com/store/search?q=valley+365&c=apps"
        const val AGSENSE_PLAY_STORE_URL =
            "https://play.google.com/store/apps/details?id=net.renraren.agsense"
    }

    private var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null

    init {
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        }
    }

    fun fetchRemoteConfigData(
        context: Context?,
        remoteConfig: RemoteConfigData
    ) {

        val configData: MutableMap<String, Any> = HashMap()
        configData["isForceupdateRequired"] = false
        configData["minAppVersion"] = Utils.getAppVersion(context)

        val settings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 3600 // 1hour
        }
        mFirebaseRemoteConfig?.setConfigSettingsAsync(settings)
        // fetch(0) requests values with a zero cache age, ignoring the one-hour setting. The
        // values are only read after the nested activation step.
        mFirebaseRemoteConfig?.fetch(0)?.addOnCompleteListener(
             { task ->
                if (task.isSuccessful) {
                     mFirebaseRemoteConfig?.fetchAndActivate()?.addOnCompleteListener(
                         { task ->
                             if (task.isSuccessful) {
                                 //remote config is fetched.
                                 val str: String? = mFirebaseRemoteConfig?.getString("app_forceupdate_json")
                                 // An empty value leaves nothing to parse, so the callback is
                                 // skipped.
                                 if (str?.isEmpty() == true) return@addOnCompleteListener
                                 val jsonObj: String
                                 try {
                                     val jsonObject: JSONObject = JSONObject(str)
                                     // Only the "v365" section is used. A missing key throws
                                     // JSONException, which also skips the callback.
                                     jsonObj = jsonObject.getJSONObject("v365").toString()
                                 } catch (e: JSONException) {
                                     return@addOnCompleteListener
                                 }
                                 // Task listeners registered without an executor run on the main
                                 // thread, so the callback fires there.
                                 val appVersionUpdateModel = Gson().fromJson(jsonObj, AppVersionUpdateModel::class.java)
                                 remoteConfig.fetchData(appVersionUpdateModel)
                             }
                         })
                }
            })
    }

}
