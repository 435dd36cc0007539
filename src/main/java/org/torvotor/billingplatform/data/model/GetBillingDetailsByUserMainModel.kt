/*
 * Wraps the list found under "queryResponse", which stays null when absent.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

data class GetBillingDetailsByUserMainModel(
    @SerializedName("queryResponse") val queryResponse: ArrayList<QueryResponseListModel>?
)
