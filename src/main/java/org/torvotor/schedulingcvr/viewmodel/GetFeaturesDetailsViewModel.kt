/*
 * Runs the repository's network calls asynchronously and publishes their results through LiveData
 * that the UI observes. getRequestParams builds the query map that both calls take. Responses post
 * their body to a per-call LiveData, and transport failures from either call go to the shared
 * failureResponseLiveData. The remaining helpers scan a feature list for the entry whose featureId
 * is 1 and expose its state.
 */
package org.torvotor.schedulingcvr.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.torvotor.valley365.utilities.Utils

import org.torvotor.schedulingcvr.data.model.GetFeaturesDetailsModel
import org.torvotor.schedulingcvr.data.model.GetFeaturesDetailsResponseModel
import org.torvotor.schedulingcvr.data.model.UpsertSchedulingStatus
import org.torvotor.schedulingcvr.data.repository.NetworkCallRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetFeaturesDetailsViewModel(private val networkCallRepository: NetworkCallRepository) : ViewModel() {

    var getFeatureDetailsResponseModelLiveData: MutableLiveData<GetFeaturesDetailsResponseModel> =
        MutableLiveData()
    var featureDetailsModelData: MutableLiveData<GetFeaturesDetailsModel> = MutableLiveData()
    var failureResponseLiveData: MutableLiveData<String> = MutableLiveData()
    var upsertStatusResponseModelLiveData: MutableLiveData<UpsertSchedulingStatus> = MutableLiveData()
    /**
     * Stays -1 until isForecastAndPlanSubscribed finds the featureId 1 entry; it also becomes -1
     * when that entry's status is null.
     */
    var mUserEngagementStatusId: Int = -1

    fun getFeatureDetails(params: HashMap<String, String>) {
        networkCallRepository.getFeatureDetails(params)
            .enqueue(object : Callback<GetFeaturesDetailsResponseModel> {
                override fun onFailure(call: Call<GetFeaturesDetailsResponseModel>, exception: Throwable) {
                    failureResponseLiveData.postValue(exception.message)
                }

                override fun onResponse(
                    call: Call<GetFeaturesDetailsResponseModel>,
                    response: Response<GetFeaturesDetailsResponseModel>
                ) {
                    // For a non-2xx reply Retrofit's body() is null, so observers receive null
                    // here rather than a failureResponseLiveData message. postValue works from any
                    // thread, and if two results land before the main thread runs, only the latest
                    // reaches observers.
                    getFeatureDetailsResponseModelLiveData.postValue(response.body())
                }
            })
    }
    fun upsertSchedulingStatus(params: HashMap<String, String>, requestBody: HashMap<String, Int>) {
        networkCallRepository.upsertSchedulingStatus(params,requestBody)
            .enqueue(object : Callback<UpsertSchedulingStatus> {
                override fun onFailure(call: Call<UpsertSchedulingStatus>, exception: Throwable) {
                    failureResponseLiveData.postValue(exception.message)
                }

                override fun onResponse(
                    call: Call<UpsertSchedulingStatus>,
                    response: Response<UpsertSchedulingStatus>
                ) {
                    upsertStatusResponseModelLiveData.postValue(response.body())
                }
            })
    }

    /**
     * Builds the query map with the keys userid, username and token; the user name goes through
     * Utils.getEncodedUserName before it is stored.
     */
    fun getRequestParams(userID: String, userName: String, token: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        params.apply {
            params["userid"] = userID
            params["username"] = Utils.getEncodedUserName(userName)
            params["token"] = token
        }
        return params
    }

    /**
     * A null model still yields all three keys, each mapped to null.
     */
    fun getRequestBody(getFeaturesDetailsModel: GetFeaturesDetailsModel?): HashMap<String, Int?> {
        val jsonBody = HashMap<String, Int?>()
        jsonBody.apply {
            put("userEngagementId",getFeaturesDetailsModel?.userEngagementId)
            put("userEngagementStatusId",getFeaturesDetailsModel?.userEngagementStatusId)
            put("featureId",getFeaturesDetailsModel?.featureId)
        }
        return jsonBody
    }

    /**
     * Acts only on the first entry whose featureId is 1, and it changes that list item in place.
     * Example: status 0 becomes 1 before it is published, while status 2 or null is left as it is.
     * setValue must run on the main thread. With no match, featureDetailsModelData keeps its old
     * value.
     */
    fun setForecastPlanSubscribedData(availableFeatures: ArrayList<GetFeaturesDetailsModel>) {
        for (value in availableFeatures) {
            value.featureId?.let {
                if (it == 1) {
                    value.userEngagementStatusId?.let {
                        if (it == 0)
                            value.userEngagementStatusId = 1
                    }
                    featureDetailsModelData.value = value
                    return
                }
            }
        }
    }

    /**
     * Returns the isSubscribed value of the first entry whose featureId is 1, and that value may
     * be null. Example: if that entry has status null and isSubscribed false, the status id
     * becomes -1 and the result is false. A null list, or one with no match, returns true and
     * leaves mUserEngagementStatusId unchanged.
     */
    fun isForecastAndPlanSubscribed(availableFeatures: ArrayList<GetFeaturesDetailsModel>?): Boolean? {
        availableFeatures?.let {
            // This destructuring is positional. It takes the 2nd, 4th and 6th components of
            // GetFeaturesDetailsModel, so reordering that model's properties would silently change
            // which values are bound here.
            for ((_, featureId, _, userEngagementStatusId, _, isSubscribed) in it) {
                if (featureId != null && featureId == 1) {
                    mUserEngagementStatusId = userEngagementStatusId ?: -1
                    return isSubscribed
                }
            }
        }
        return true
    }

    enum class ContactViewState {
        CONTACT_ME,
        AWAITING_CALL;

        companion object {
            /**
             * Only 1 maps to AWAITING_CALL; every other value, including 0 and -1, maps to
             * CONTACT_ME.
             */
            fun setType(type: Int): ContactViewState {
                return if (type == 1) AWAITING_CALL else CONTACT_ME
            }
        }
    }
}
