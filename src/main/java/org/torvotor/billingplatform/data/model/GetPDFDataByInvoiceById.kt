/*
 * Wraps the PDFDataInvoiceById entries found under the JSON key "fileDownloadResponse".
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

data class GetPDFDataByInvoiceById(
    @SerializedName("fileDownloadResponse") val fileDownloadResponse: ArrayList<PDFDataInvoiceById>?,
)
