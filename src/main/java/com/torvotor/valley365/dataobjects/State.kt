/*
 * Holds a state's numeric id, with an optional name and code.
 */
package com.torvotor.valley365.dataobjects

data class State(
    val state_id: Int,
    var state_name: String? = null,
    var state_code: String? = null
)
