/*
 * Untyped one-value callback. Implementers must cast the value to the type they expect.
 */
package com.torvotor.valley365.forcepassword.domain

interface ForceRemoteConfigData {
    fun fetchRemoteData(any: Any)

}
