/*
 * The body for sharing or updating a share: the control value, the serial and the target username.
 */
package com.torvotor.valley365.accountmodule.data.model

data class ShareDeviceRequest(val ctl: Int,
                              val serial: String?,
                              val shareToUserName: String?)
