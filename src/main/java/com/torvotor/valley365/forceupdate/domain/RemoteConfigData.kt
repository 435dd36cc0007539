/*
 * Callback that receives fetched results typed as Any, so each receiver must cast them.
 */
package com.torvotor.valley365.forceupdate.domain

interface RemoteConfigData {
    fun fetchData(any: Any)
}
