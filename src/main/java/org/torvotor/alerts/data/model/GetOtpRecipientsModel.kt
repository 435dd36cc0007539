/*
 * One recipient entry; snake_case keys map to camelCase fields, and only phoneNumber, carrier and
 * email are nullable.
 */
package org.torvotor.alerts.data.model

import com.google.gson.annotations.SerializedName

/**
 * isOTPContact is read as a String, not a Boolean.
 */
data class GetOtpRecipientsModel(
    @SerializedName("recipient_id")
    val recipientId: Int,
    val name: String,
    @SerializedName("phone_number")
    val phoneNumber: String?,
    val carrier: Int?,
    val email: String?,
    val uid: Int,
    @SerializedName("is_otp_contact")
    val isOTPContact: String,
)
