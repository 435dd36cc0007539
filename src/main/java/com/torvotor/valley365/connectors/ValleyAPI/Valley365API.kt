package com.torvotor.valley365.connectors.ValleyAPI

import retrofit2.http.GET
import retrofit2.http.Url

/** Calls of the main API that take a complete request URL and return the raw response text. */
interface Valley365API {
    @GET
    suspend fun sendValley365Request(@Url request: String): String
}
