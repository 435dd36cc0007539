/*
 * The response for the last-readings call, holding the device's sharing data.
 */
package com.torvotor.valley365.accountmodule.data.model

data class GetLastReadingsResponse(val device: DeviceData)
