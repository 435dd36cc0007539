/*
 * Wraps the queryResponse list of balance records; the list may be null.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

data class AccountBalanceResponse(
    @SerializedName("queryResponse")
    val queryResponse: ArrayList<AccountBalanceModel>?
) {
}
