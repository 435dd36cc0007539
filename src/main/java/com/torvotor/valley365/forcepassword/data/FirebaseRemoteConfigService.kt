/*
 * Fetches Firebase remote config, pulls the v365 section out of a JSON string parameter and passes
 * it, parsed into a model, to a caller-supplied callback object. The config instance is obtained
 * once at construction. fetchRemoteConfigData then chains a fetch, a fetch-and-activate and the
 * parsing, and each step runs only if the previous task succeeded. Unsuccessful tasks and an empty
 * value end without calling back.
 */
package com.torvotor.valley365.forcepassword.data

import android.content.Context

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson
import com.torvotor.valley365.forcepassword.domain.AppForceUpdatePasswordModel
import com.torvotor.valley365.forcepassword.domain.ForceRemoteConfigData

import org.json.JSONObject

class FirebaseRemoteConfigService {

    companion object {
        const val AGSENSE_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=net.renraren.agsense"
        const val V365_PLAY_STORE_URL = "https://play.google.com/store/search?q=valley+365&c=apps"
    }
    private var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null
    init {
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        }
    }

   fun fetchRemoteConfigData(context: Context?, remoteConfig: ForceRemoteConfigData) {
        val configSettings = remoteConfigSettings {
            // This limits later default fetches, while the explicit fetch(0) below ignores it by
            // accepting a zero cache age.
            minimumFetchIntervalInSeconds = 3600
        }
        mFirebaseRemoteConfig?.setConfigSettingsAsync(configSettings)
        mFirebaseRemoteConfig?.fetch(0)
            ?.addOnCompleteListener { task1 ->
                if (task1.isSuccessful) {
                    mFirebaseRemoteConfig?.fetchAndActivate()
                        ?.addOnCompleteListener { task2 ->
                            if (task2.isSuccessful) {
                                val appConfig = mFirebaseRemoteConfig?.getString("app_config_json")
                                if (!appConfig.isNullOrEmpty()) {
                                    val value = JSONObject(appConfig)
                                    // A missing v365 key or malformed JSON throws here, and
                                    // nothing catches it.
                                    val v365Value = value.getJSONObject("v365")
                                    val valueData = Gson().fromJson(
                                        v365Value.toString(),
                                        AppForceUpdatePasswordModel::class.java
                                    )
                                    remoteConfig.fetchRemoteData(valueData)
                                }
                            }
                        }
                }
            }
    }

}
