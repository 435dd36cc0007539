/*
 * Declares Retrofit suspend endpoints for in-app marketing messages: a GET fetches the messages,
 * and a POST reports which message groups were viewed. Both must be called from a coroutine.
 */
package com.torvotor.valley365.inappmessagingfeature.data

import com.torvotor.valley365.inappmessagingfeature.data.model.InAppMessageResponse
import com.torvotor.valley365.inappmessagingfeature.data.model.InAppMessageTrackViewRequestModel
import com.torvotor.valley365.inappmessagingfeature.data.model.InAppMessageTrackViewResponseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface APIs {
    @GET("marketingmessage/getMessages")
    suspend fun getInAppMessage(): InAppMessageResponse

    @POST("marketingmessage/trackmultiview")
    suspend fun updateInAppMessageTrackView(@Body inAppMessageTrackViewRequest : InAppMessageTrackViewRequestModel): InAppMessageTrackViewResponseModel
}
