/*
 * Holds a response carrying an invoice file's name and content, or error fields instead.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

/**
 * Error properties ErrorText and ErrorElementField keep capitalized Kotlin names.
 */
data class PDFDataInvoiceById(
    @SerializedName("ErrorCode")
    val errorCode: String? = null,
    @SerializedName("ErrorText")
    val ErrorText: String? = null,
    @SerializedName("ErrorElementField")
    val ErrorElementField: String? = null,
    @SerializedName("FileName")
    val fileName: String? = null,

    @SerializedName("Data")
    val data: String? = null
)
