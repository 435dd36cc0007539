/*
 * Describes one alert recipient contact parsed by Gson, with flags such as is_disabled and
 * is_active kept as integers and phone, carrier and email nullable.
 */
package org.torvotor.alerts.data.model

import com.google.gson.annotations.SerializedName

data class ContactsUserModel(
    @SerializedName("recipient_id") val recipientId: Int,
    val name: String,
    @SerializedName("alert_type_id") val alertTypeId: Int,
    @SerializedName("phone_number") val phoneNumber: String?,
    val carrier: Int?,
    val email: String?,
    val uid: Int,
    @SerializedName("is_disabled") val isDisabled: Int,
    @SerializedName("created_by") val createdBy: Int,
    @SerializedName("created_dt") val createdDate: String,
    @SerializedName("updated_by") val updatedBy: Int,
    @SerializedName("updated_dt") val updatedDate: String,
    @SerializedName("is_active") val isActive: Int,
    @SerializedName("carrier_name") val carrierName: String?,
    @SerializedName("profile_count") val profileCount: Int,
    @SerializedName("is_otp_contact") var isOTPContact: String,

    @Transient var isChecked: Boolean = false,
    @Transient var isHeader: Boolean = false
) : java.io.Serializable
