/*
 * Retrofit service for the scheduling backend, built by RemoteApiBuilder. Its relative paths
 * resolve against that base URL and carry the interceptor's credential headers. Methods use three
 * call styles: a Call that the caller executes or enqueues, an RxJava2 Observable through the
 * registered adapter, and suspend functions that fit RemoteApiCallScope.execute. Suspend methods
 * return the parsed body directly, so a non-2xx reply throws instead of returning.
 */
package com.torvotor.valley365.connectors

import com.torvotor.valley365.dataobjects.CurrentWeatherData
import com.torvotor.valley365.dataobjects.DeviceCard
import com.torvotor.valley365.dataobjects.EquipmentDetail
import com.torvotor.valley365.dataobjects.FieldDecision
import com.torvotor.valley365.dataobjects.FieldRootZone
import com.torvotor.valley365.dataobjects.SoilMoistureFcData
import com.torvotor.valley365.dataobjects.SoilSensorsEquipmentData
import com.torvotor.valley365.dataobjects.WeatherForecastData
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface SchedulingV365Api {
    @GET("CurrentWeatherByRegion/{regionId}")
    fun getCurrentWeatherByRegion(@Path("regionId") regionId: Int): Call<List<CurrentWeatherData>>

    @GET("WeatherForecastByRegion/{regionId}")
    fun getWeatherForecastByRegion(@Path("regionId") regionId: Int): Call<List<WeatherForecastData>>

    /**
     * Posts the caller-built RequestBody; the Content-Type fixed by the annotation overrides the
     * body's own media type.
     */
    @Headers("Content-Type: application/json")
    @POST("GetDeviceCardByEquipmentAndType")
    fun getDeviceCardByEquipmentAndType(@Header("Authorization") headers: Map<String,String>,
                                        @Body equipmentInfo: RequestBody): Observable<DeviceCard>

    @GET("SoilMoistureFCByField/{fieldId}")
    suspend fun getSoilMoistureFCByField(@Path("fieldId") fieldId: Int): List<SoilMoistureFcData>

    /**
     * Retrofit URL-encodes each path value, so a slash inside startDate or endDate becomes %2F
     * rather than starting a new segment.
     */
    @GET("SoilMoistureByEquipment/{equipmentId}/{equipmentTypeId}/{startDate}/{endDate}")
    suspend fun getSoilMoistureByEquipment(@Path("equipmentId") equipmentId: Int,
                                           @Path("equipmentTypeId") equipmentTypeId: Int,
                                           @Path("startDate") startDate: String,
                                           @Path("endDate") endDate: String): List<SoilSensorsEquipmentData>


    /**
     * fieldId is a String here while getSoilMoistureFCByField takes an Int; either way it is
     * inserted as its text form.
     */
    @GET("FieldRootZoneByField/{fieldId}")
    suspend fun getFieldRootZone(@Path("fieldId") fieldId: String): List<FieldRootZone>

    @GET("FieldDecisionByEquipment/{equipmentId}/{equipmentType}")
    suspend fun getFieldDecisionByEquipment(
        @Path("equipmentId") equipmentId: Int,
        @Path("equipmentType") equipmentType: Int
    ): List<FieldDecision>

    // API call to getRootZoneEquipmentDetail
    @GET("RootZoneEquipmentDetailsByEquipment/{equipmentId}/{equipmentType}")
    fun getRootZoneEquipmentDetail(
        @Path("equipmentId") equipmentId: Int,
        @Path("equipmentType") equipmentType: Int
    ): Call<List<EquipmentDetail>>

}
