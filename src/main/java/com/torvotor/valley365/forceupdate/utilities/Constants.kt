/*
 * String keys and names plus integer codes for force updates: alert types run 0 to 2, with NONE as
 * -1.
 */
package com.torvotor.valley365.forceupdate.utilities

const val APP_FORCE_UPDATE_JSON = "app_forceupdate_json"
const val AGSENSE = "Agsense"
const val V365 = "v365"

const val KEY_MIN_APP_VERSION = "minAppVersion"
const val KEY_UPDATE_REQUIRED = "isForceupdateRequired"

const val NONE = -1

const val FORCE_UPDATE_ALERT= 0
const val FORCE_LOGOUT_ALERT = 1
const val FORCE_OPTIONAL_UPDATE_ALERT=2
