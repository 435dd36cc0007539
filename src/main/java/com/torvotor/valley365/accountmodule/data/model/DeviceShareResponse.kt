/*
 * Carries an optional error key and message, and both may be null.
 */
package com.torvotor.valley365.accountmodule.data.model

data class DeviceShareResponse(val errorKey: String?, val errorMessage: String?)
