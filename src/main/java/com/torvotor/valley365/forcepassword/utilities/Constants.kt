/*
 * String constants naming a config JSON key and two app section identifiers.
 */
package com.torvotor.valley365.forcepassword.utilities

const val APP_FORCE_UPDATE_JSON = "app_config_json"
const val V365 = "v365"
const val AGSENSE = "agsense"
