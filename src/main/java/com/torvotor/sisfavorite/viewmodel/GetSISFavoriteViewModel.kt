/*
 * Runs the favorite calls asynchronously and reports their outcome through three LiveData fields.
 * Callers build the query maps and bodies with the helpers at the bottom, then pass them in.
 * Saving chains a fresh fetch, so observers of the fetch see the updated list. Deleting posts its
 * own response instead. Every call posts the throwable's message when the request fails outright.
 */
package com.torvotor.sisfavorite.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torvotor.sisfavorite.data.model.GetSISDetailsModel
import com.torvotor.sisfavorite.data.model.SISFavoriteResponseModel
import com.torvotor.sisfavorite.data.repository.SISNetworkCallRepository
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetSISFavoriteViewModel(private val networkCallRepository: SISNetworkCallRepository) : ViewModel() {

    /**
     * Receives the fetch result. Retrofit gives a null body for a non-2xx status, so null can
     * arrive here.
     */
    var sisResponseModelLiveData = MutableLiveData<GetSISDetailsModel>()
    var sisFavoriteLiveData = MutableLiveData<SISFavoriteResponseModel>()
    /**
     * Only transport failures reach this, because HTTP error codes arrive in onResponse. The
     * message itself may be null.
     */
    var failureResponseLiveData = MutableLiveData<String>()

    fun getSISFavorite(params: HashMap<String, String>) {
        val call: Call<GetSISDetailsModel> = networkCallRepository.getSISFavorite(params)
        call.enqueue(object : Callback<GetSISDetailsModel> {
            override fun onResponse(call: Call<GetSISDetailsModel>, response: Response<GetSISDetailsModel>) {
                // postValue works from any thread, and observers receive the value later on the
                // main thread.
                sisResponseModelLiveData.postValue(response.body())
            }

            override fun onFailure(call: Call<GetSISDetailsModel>, t: Throwable) {
                failureResponseLiveData.postValue(t.message)
            }
        })
    }

    fun saveAndFetchSISFavorite(params: HashMap<String, String>, requestBody: HashMap<String, String>, getSisParams: HashMap<String, String>) {
        val call: Call<SISFavoriteResponseModel> = networkCallRepository.saveSISFavorite(params, requestBody)
        call.enqueue(object : Callback<SISFavoriteResponseModel> {
            override fun onResponse(call: Call<SISFavoriteResponseModel>, response: Response<SISFavoriteResponseModel>) {
                // Runs after any response, an error status included, so the refetch happens even
                // when the save was refused. The save's own body is never posted.
                getSISFavorite(getSisParams)
            }

            override fun onFailure(call: Call<SISFavoriteResponseModel>, t: Throwable) {
                failureResponseLiveData.postValue(t.message)
            }
        })

    }

    fun deleteSISFavorite(params: HashMap<String, String>, requestBody: HashMap<String, String>) {
        val call: Call<SISFavoriteResponseModel> = networkCallRepository.deleteSISFavorite(params, requestBody)
        call.enqueue(object : Callback<SISFavoriteResponseModel> {
            override fun onResponse(call: Call<SISFavoriteResponseModel>, response: Response<SISFavoriteResponseModel>) {
                // Delete does not refetch, so observers must refresh the list themselves from this
                // response.
                sisFavoriteLiveData.postValue(response.body())
            }

            override fun onFailure(call: Call<SISFavoriteResponseModel>, t: Throwable) {
                failureResponseLiveData.postValue(t.message)
            }
        })
    }

    private fun getJsonRequestBody(sisAngle: Double, serial: String): String? {
        var updatedSIS: String? = null
        try {
            val jsonObject = JSONObject()
            jsonObject.put("serial", serial)
            jsonObject.put("sis", sisAngle)
            updatedSIS = jsonObject.toString()

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return updatedSIS
    }

    /**
     * query map to get sis
     */
    fun getQueryMap(thisApp: RenraRenApplication, serial: String): HashMap<String, String> {

        val params = HashMap<String, String>()

        params["token"] = thisApp.token()

        // The query map encodes each value, so the username goes in as it is.
        params["username"] = thisApp.name()
        // For example, serial "A1" gives the keys token, username and serial, which the GET
        // request sends as query parameters.
        params["serial"] = serial
        return params
    }

    /**
     * query map to call sis save favorite
     */
    fun sisFavoriteQueryMap(thisApp: RenraRenApplication): HashMap<String, String> {
        val params = HashMap<String, String>()

        params["token"] = thisApp.token()

        // Same keys as getQueryMap but without serial, because for save and delete the serial goes
        // in the body.
        params["username"] = thisApp.name()
        return params
    }


    /**
     * request body for save/delete sis favorite API call
     */
    fun getRequestBody(serial: String, angle: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["serial"] = serial
        // The angle travels as text, so both body values are strings. For example, ("A1", "12.5")
        // gives serial "A1" and sis "12.5".
        params["sis"] = angle
        return params
    }
}
