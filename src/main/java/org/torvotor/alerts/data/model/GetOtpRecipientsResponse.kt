/*
 * Wraps the GetOtpRecipientsModel entries listed under the recipients key.
 */
package org.torvotor.alerts.data.model

data class GetOtpRecipientsResponse(
    val recipients: List<GetOtpRecipientsModel>
)
