package com.torvotor.valley365.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torvotor.valley365.networkutils.CommonResponseModel
import com.torvotor.valley365.networkutils.NetworkRepository
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 *  Class to call network request to reset panel sync warning and reset.
 */
class PanelSyncResolveModel(private val networkRepository : NetworkRepository) : ViewModel(){
  //----------------------------------------------------------------------------------------------
  // Set up properties
  //----------------------------------------------------------------------------------------------
  var failureResponseLiveData : MutableLiveData<String> = MutableLiveData()
  /**
   * Observers attach to these instances. Values arrive through postValue, so several results
   * posted before the main thread runs collapse into the last one.
   */
  var successResponseLiveData : MutableLiveData<CommonResponseModel> = MutableLiveData()
  //----------------------------------------------------------------------------------------------
  // Methods to calling network service to reset panel sync.
  //----------------------------------------------------------------------------------------------
  fun panelSyncResolve(headerParams: HashMap<String, String> , requestBody: PanelMismatchDismissReqBody) {
    // If the repository returns no call, nothing is sent and neither LiveData is updated.
    networkRepository.panelSyncResolve(
      headerParams, requestBody)?.enqueue(object : Callback<CommonResponseModel> {
      override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
        // Retrofit calls onResponse for every HTTP reply, including error codes. Error codes are
        // posted to the failure LiveData; body() is null for an empty body, so observers of the
        // success LiveData can receive null.
        if (response.isSuccessful) {
          successResponseLiveData.postValue(response.body())
        } else {
          failureResponseLiveData.postValue(response.message())
        }
      }

      override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
        // Throwable.message may be null, so failure observers can receive null.
        failureResponseLiveData.postValue(t.message)
      }
    })
  }
  //-----------------------------------------------------------------------------
  // Properties and methods related to parameters needed for the network request
  //-----------------------------------------------------------------------------
  /**
   * Request body to dismiss the runtime and/or flow rate mismatch of a panel.
   */

  data class PanelMismatchDismissReqBody(
    val serial: String?,
    val user_id: String?,
    val runtime_status: Boolean,
    val flowrate_status: Boolean)

  fun getRequestParams(userName: String, token: String): HashMap<String, String> {
    val requestParams = HashMap<String, String>()
    /** Set the userName and token into request params.  */
    val userNameString = userName
    /**
     * The user name and the token are put in as given; the query map encodes them.
     */
    requestParams.put("username", userNameString)
    requestParams.put("token", token)
    return requestParams
  }
  fun getRequestBody(
    serial: String?,
    userID: String?,
    runTimeStatus: Boolean,
    flowRateStatus: Boolean
  ): PanelSyncResolveModel.PanelMismatchDismissReqBody {
    return PanelSyncResolveModel.PanelMismatchDismissReqBody(serial,
      userID,runTimeStatus, flowRateStatus)
  }
}
