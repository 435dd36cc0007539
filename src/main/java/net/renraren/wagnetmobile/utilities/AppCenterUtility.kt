/*
 * Forwards events to App Center Analytics. Every event is tagged with the user's name and ID, read
 * from the application object, and a fallback value is used when either one is null.
 */
package net.renraren.wagnetmobile.utilities

import android.content.Context
import com.microsoft.appcenter.analytics.Analytics
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

object  AppCenterUtility {

     @JvmStatic fun logEvent(appContext:Context, event: String, page: String) {
        // This throws ClassCastException unless the context passed in is the RenraRenApplication
        // instance itself; an activity context fails.
        val app = appContext as RenraRenApplication
        val dict:HashMap<String,String> = HashMap<String,String>()

        // A null name is replaced by the demo button title string, and a null ID by the literal
        // 1234.
        dict.put("Username",app.name() ?: appContext.getString(R.string.demo_button_title))
        dict.put("UserId",app.userID() ?: "1234")
        dict.put("Page",page)

        Analytics.trackEvent(event,dict)
    }

    @JvmStatic fun logEventWithInfo(appContext:Context,event: String, infoDictionary:HashMap<String,String>) {
        val app = appContext as RenraRenApplication
        val dict:HashMap<String,String> = HashMap<String,String>()

        dict.put("Username",app.name() ?: appContext.getString(R.string.demo_button_title))
        dict.put("UserId",app.userID() ?: "0000")

        // The caller's entries are added last, so caller keys named Username or UserId override
        // the app's values.
        dict.putAll(infoDictionary)

        Analytics.trackEvent(event,dict)
    }
}
