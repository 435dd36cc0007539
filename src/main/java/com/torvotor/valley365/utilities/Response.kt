/*
 * Holds one reply; isOk accepts "OK" in any letter case, such as "ok".
 */
package com.torvotor.valley365.utilities

data class Response (
    val id : Long,
    val status : String,
    val msg : String,
    val url : String
) {
    /**
     * Response has ok status.
     */
    val isOk: Boolean get() = "OK".equals(status, true)
}
