/*
 * Wraps the list of users the device is shared with, as parsed.
 */
package com.torvotor.valley365.accountmodule.data.model

data class DeviceData(val sharedWith: ArrayList<DeviceSharedWithUser>)
