package com.torvotor.valley365.dataobjects

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torvotor.valley365.adapters.CountrySelection
import com.torvotor.valley365.adapters.StateSelection
import com.torvotor.valley365.utilities.Utils
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.JSONParser
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import org.json.JSONObject
import java.net.URL

/** The copy of the account that the account screen edits before it is saved. */
var tempObj: AccountManagement = AccountManagement()

/** Kind of account; a dealer account has a business name and no separate billing address. */
enum class AccountType {
    CUSTOMER,
    DEALER;

    companion object {
        fun fromString(value: String?): AccountType =
            values().firstOrNull { it.name.equals(value?.trim(), ignoreCase = true) } ?: CUSTOMER
    }
}

/**
 * The user's account: contact and address details, billing details, and the password fields of a
 * change-password request. The companion holds the account as last loaded from the server and the
 * country and state lists of the address pickers.
 */
data class AccountManagement(
    var email: String? = null,
    var username: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var phone: String? = null,
    var addressLine1: String? = null,
    var addressLine2: String? = null,
    var city: String? = null,
    var state: String? = null,
    var postalCode: String? = null,
    var country: String? = null,
    var businessName: String? = null,
    var billingState: String? = null,
    var currentPassword: String? = null,
    var newPassword: String? = null,
    var confirmPassword: String? = null,
    var countryId: Int = 0,
    var billingCountryId: Int = 0,
    var isSameBillingEmail: Boolean = false,
    var billingEmail: String? = null,
    var isSameBillingAddress: Boolean = false,
    var billingAddress: String? = null,
    var billingAddress2: String? = null,
    var billingCity: String? = null,
    var billingZip: String? = null,
    var billingCountry: String? = null,
    var accountType: AccountType = AccountType.CUSTOMER
) {

    val isDealer: Boolean
        get() = accountType == AccountType.DEALER

    companion object {
        var shared = AccountManagement()
        var listOfCountries = ArrayList<Country>()
        var listOfStates = ArrayList<State>()
        var listOfBillingStates = ArrayList<State>()
        var countrySel = CountrySelection(false, false)
        var stateSel = StateSelection(false, false)
        /** Country whose states getStates loads. */
        var countryID = 0
    }

    private fun userQuery(context: Context): String {
        val app = context.applicationContext as RenraRenApplication
        return Utils.getEncodedUserName(app.name()) + "&token=" + app.token()
    }

    private fun broadcast(context: Context, action: Int) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(context.getString(action)))
    }

    /** Loads the account into [shared] and broadcasts kGetUserAccountResponse. */
    fun getAccountDetails(context: Context) {
        val url = context.getString(R.string.apiPath) + context.getString(R.string.getUserAccountURL) + userQuery(context)
        val json = JSONParser.getJSONFromUrl(url, context) ?: return
        if (hasError(context, json)) return
        shared = fromJSON(json)
        broadcast(context, R.string.kGetUserAccountResponse)
    }

    /** Loads the country list into [listOfCountries]. */
    fun getCountries(context: Context) {
        val url = context.getString(R.string.apiPath) + context.getString(R.string.getCountriesURL) + userQuery(context)
        val array = JSONParser.getJSONArrayFromUrl(url, context) ?: return
        val countries = ArrayList<Country>()
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            countries.add(Country(item.optInt("country_id"), item.optString("country_name"), item.optString("country_code")))
        }
        listOfCountries = countries
    }

    /**
     * Loads the states of [countryID], into [listOfBillingStates] while the billing country is being
     * chosen, else into [listOfStates], then broadcasts kCountrySelectionSuccessBroadcast.
     */
    fun getStates(context: Context) {
        val url = context.getString(R.string.apiPath) + context.getString(R.string.getStatesURL) + userQuery(context) +
                "&country_id=" + countryID
        val array = JSONParser.getJSONArrayFromUrl(url, context) ?: return
        val states = ArrayList<State>()
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            states.add(State(item.optInt("state_id"), item.optString("state_name"), item.optString("state_code")))
        }
        // The account screen sends a state only for a country that has states.
        if (countrySel.isBillingAddress) {
            listOfBillingStates = states
            com.torvotor.valley365.activities.AccountMgmtActivity.isBillingStateAvail = states.isNotEmpty()
        } else {
            listOfStates = states
            com.torvotor.valley365.activities.AccountMgmtActivity.isStateAvail = states.isNotEmpty()
        }
        broadcast(context, R.string.kCountrySelectionSuccessBroadcast)
    }

    /**
     * Sends the account details in [url] (built by the caller). On success reloads the account and
     * broadcasts kDataUpdatedBroadcast, else kAccountUpdateFailedBroadcast.
     */
    fun sendAccountDetails(context: Context, activity: Activity, url: URL) {
        val json = JSONParser.getJSONFromUrl(url.toString(), activity)
        if (json == null || hasError(context, json)) {
            broadcast(context, R.string.kAccountUpdateFailedBroadcast)
            return
        }
        getAccountDetails(context)
        broadcast(context, R.string.kDataUpdatedBroadcast)
    }

    /** True when the reply carries a non-zero error code. */
    private fun hasError(context: Context, json: JSONObject): Boolean {
        val error = json.optJSONObject(context.getString(R.string.kError)) ?: return false
        return error.optInt(context.getString(R.string.kCode), 0) != 0
    }

    /** The account as the server sends it; the names are those of the save request. */
    private fun fromJSON(json: JSONObject): AccountManagement {
        fun text(name: String): String? = if (json.isNull(name)) null else json.optString(name, null)
        return AccountManagement(
            email = text("email"),
            username = text("username"),
            firstName = text("first_name"),
            lastName = text("last_name"),
            phone = text("phone"),
            addressLine1 = text("address"),
            addressLine2 = text("address2"),
            city = text("city"),
            state = text("state"),
            postalCode = text("zip"),
            country = text("country"),
            businessName = text("business_name"),
            billingState = text("b_state"),
            countryId = json.optInt("country_id"),
            billingCountryId = json.optInt("b_country_id"),
            isSameBillingEmail = json.optInt("is_same_bill_email") == 1,
            billingEmail = text("bill_email"),
            isSameBillingAddress = json.optInt("is_same_bill_address") == 1,
            billingAddress = text("b_address"),
            billingAddress2 = text("b_address2"),
            billingCity = text("b_city"),
            billingZip = text("b_zip"),
            billingCountry = text("b_country"),
            accountType = AccountType.fromString(text("account_type"))
        )
    }
}
