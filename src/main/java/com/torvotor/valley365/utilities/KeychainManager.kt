package com.torvotor.valley365.utilities

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import io.embrace.android.embracesdk.Embrace
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.concurrent.Executors

/**
 * Class to manage storing the username and password in encrypted shared preferences,
 * falling back to regular shared preferences when encryption is unavailable.
 */
internal object KeychainManager {

    private var sharedPreferences: SharedPreferences? = null

    @Volatile
    private var securedSharedPreferences: SharedPreferences? = null

    /**
     * Initialize the encrypted shared preferences on a background thread.
     */
    @JvmStatic
    fun initializeEncryptedSharedPreferences(context: Context) {

        getSharedPreferences(context)
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            try {
                if (securedSharedPreferences == null) {
                    val masterKey = MasterKey.Builder(context)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build()

                    securedSharedPreferences = EncryptedSharedPreferences.create(
                        context,
                        "SECRET_RENRAREN_PREFS",
                        masterKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    )
                }
            } catch (e: GeneralSecurityException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        executor.shutdown()

    }

    /**
     * Getter method to get encrypted shared preferences.
     *
     * @return encrypted shared preferences
     */
    @Synchronized
    private fun getEncryptedSharedPreferences(): SharedPreferences? {
        return securedSharedPreferences
    }

    /**
     * Getter method to get shared preferences.
     *
     * @param context of the current screen
     * @return regular shared preferences
     */
    private fun getSharedPreferences(context: Context): SharedPreferences? {

        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
        }
        return sharedPreferences

    }

    /**
     * Save username into shared preferences.
     *
     * @param context of the current screen
     * @param user account username
     */
    fun saveUser(context: Context, user: String) {

        try {

            val editor = getEncryptedSharedPreferences()?.edit()
            editor?.putString("user", user)
            editor?.apply()

            if (getEncryptedSharedPreferences() == null) {
                val sharePreferencesEditor = getSharedPreferences(context)?.edit()
                sharePreferencesEditor?.putString("user", user)
                sharePreferencesEditor?.apply()
            }
        } catch (e: Exception) {
            Embrace.getInstance().logError("Failed to save user: ${e.localizedMessage}. Stack trace: ${e.stackTraceToString()}")
        }

    }

    /**
     * Save password into shared preferences.
     *
     * @param context of the current screen
     * @param password account password
     */
    fun savePassword(context: Context, password: String) {

        try {

            val editor = getEncryptedSharedPreferences()?.edit()
            editor?.putString("pass", password)
            editor?.apply()

            if (getEncryptedSharedPreferences() == null) {
                val sharePreferencesEditor = getSharedPreferences(context)?.edit()
                sharePreferencesEditor?.putString("pass", password)
                sharePreferencesEditor?.apply()
            }
        } catch (e: Exception) {
            Embrace.getInstance().logError("Failed to save password: ${e.localizedMessage}. Stack trace: ${e.stackTraceToString()}")
        }

    }

    /**
     * Fetch the username from the encrypted or shared preferences.
     * @param context of the current screen.
     *
     * @return username
     */
    fun getUser(context: Context): String? {

        try {

            val user = getEncryptedSharedPreferences()?.getString("user", null)
            return user ?: getSharedPreferences(context)?.getString("user", null)
        } catch (e: Exception) {
            Embrace.getInstance().logError("Failed to fetch user: ${e.localizedMessage}. Stack trace: ${e.stackTraceToString()}")
        }
        return null
    }

    /**
     * Fetch the password from the encrypted or shared preferences.
     * @param context of the current screen.
     *
     * @return password
     */
    fun getPassword(context: Context): String? {

        try {

            val password = getEncryptedSharedPreferences()?.getString("pass", null)
            return password ?: getSharedPreferences(context)?.getString("pass", null)

        } catch (e: Exception) {
            Embrace.getInstance().logError("Failed to fetch password: ${e.localizedMessage}. Stack trace: ${e.stackTraceToString()}")
        }
        return null
    }

    fun deleteCredentials() {

        try {

            val editor = getEncryptedSharedPreferences()?.edit()
            editor?.remove("user")
            editor?.remove("pass")
            editor?.apply()

            val sharePreferencesEditor = sharedPreferences?.edit()
            sharePreferencesEditor?.remove("user")
            sharePreferencesEditor?.remove("pass")
            sharePreferencesEditor?.apply()

        } catch (e: Exception) {
            Embrace.getInstance().logError("Failed to delete credentials: ${e.localizedMessage}. Stack trace: ${e.stackTraceToString()}")
        }

    }

}
