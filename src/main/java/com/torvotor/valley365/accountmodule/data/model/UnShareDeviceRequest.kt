/*
 * The body for unsharing: the device serial and the username that loses access.
 */
package com.torvotor.valley365.accountmodule.data.model

data class UnShareDeviceRequest(val serial: String?,
                                val unShareFromUserName: String?)
