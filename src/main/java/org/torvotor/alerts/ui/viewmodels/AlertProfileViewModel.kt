/*
 * Holds the network results for the alert-profile screen. Each request method passes caller-built
 * parameters and bodies to AlertRepository and publishes the outcome in a LiveData that the UI
 * observes. The builder methods (query map, delete, mute, duplicate and copy bodies) produce the
 * arguments those request methods take. Profile fetching goes through the repository's callback
 * interface and has its own error LiveData. Delete, duplicate, copy and mute instead enqueue a
 * Retrofit Call and share errorLiveData for failures. Results arrive asynchronously, so observers
 * see a change only after the matching request completes.
 */
package org.torvotor.alerts.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel


import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

import org.torvotor.alerts.data.api.AlertRepository
import org.torvotor.alerts.data.model.AlertProfilesByUserResponse
import org.torvotor.alerts.data.model.CopyAlertSettingsResponse
import org.torvotor.alerts.data.model.DeleteResponseModel
import org.torvotor.alerts.data.model.DuplicateAlertProfileResponse
import org.torvotor.alerts.data.model.MuteAlertProfileRequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Url

/**
 * ViewModel class that communicates with LiveData & repository
 */
class AlertProfileViewModel(private val repository: AlertRepository) : ViewModel() {

    val alertProfilesLiveData = MutableLiveData<AlertProfilesByUserResponse>()
    /**
     * Only fetchAllAlertProfiles reports here; the delete, duplicate, copy and mute requests send
     * their failures to errorLiveData instead.
     */
    val errorAlertProfilesLiveData = MutableLiveData<String>()
    val deleteAlertProfileLiveData = MutableLiveData<DeleteResponseModel>()
    val duplicateAlertProfileLiveData = MutableLiveData<DuplicateAlertProfileResponse>()
    val copyAlertSettingsLiveData = MutableLiveData<CopyAlertSettingsResponse>()
    val muteAlertProfileLiveData = MutableLiveData<DeleteResponseModel>()
    val errorLiveData = MutableLiveData<String>()
    val isProfileUpdated = MutableLiveData<Boolean>()
    val isProfileMuted = MutableLiveData<Int>()
    val minSequenceNum = MutableLiveData<Int>()
    val duplicateProfileId = MutableLiveData<String>()
    val copyAlertContactMessage = MutableLiveData<String>()

    /**
     * Both outcomes use postValue, so the repository may invoke the callback from any thread and
     * observers still receive the value on the main thread.
     */
    fun fetchAllAlertProfiles(@Url url: String) {
        repository.getAlertProfilesByUser(url, object :
            AlertRepository.AlertProfileCallback {
            override fun onSuccess(alertProfilesByUserResponse: AlertProfilesByUserResponse) {
                alertProfilesLiveData.postValue(alertProfilesByUserResponse)
            }

            override fun onFailure(error: String) {
                errorAlertProfilesLiveData.postValue(error)
            }
        })
    }

    fun deleteAlertProfile(
        params: HashMap<String, String>,
        requestBody: HashMap<String, Any>,
    ) {
        // The repository may return no Call; the safe call then skips enqueue, so neither LiveData
        // changes and the caller gets no result or error.
        val call: Call<DeleteResponseModel>? =
            repository.deleteAlertProfile(params, requestBody)
        call?.enqueue(object : Callback<DeleteResponseModel> {
            override fun onResponse(
                call: Call<DeleteResponseModel>,
                response: Response<DeleteResponseModel>,
            ) {
                // Retrofit's body() is null for a non-2xx response, so an HTTP error reaches
                // observers here as a null value rather than through errorLiveData; only network
                // or conversion failures go to onFailure.
                deleteAlertProfileLiveData.value = response.body()
            }

            override fun onFailure(call: Call<DeleteResponseModel>, exception: Throwable) {
                // exception.message can be null, so observers may receive a null error string.
                errorLiveData.postValue(exception.message)
            }
        })
    }

    fun createDuplicateAlertProfile(
        params: HashMap<String, String>,
        requestBody: HashMap<String, Any>,
    ) {
        val call: Call<DuplicateAlertProfileResponse>? =
            repository.createDuplicateAlertProfile(params, requestBody)
        call?.enqueue(object : Callback<DuplicateAlertProfileResponse> {
            override fun onResponse(
                call: Call<DuplicateAlertProfileResponse>,
                response: Response<DuplicateAlertProfileResponse>,
            ) {
                // As with delete, observers receive null here when the server answered with an
                // error status.
                duplicateAlertProfileLiveData.value = response.body()
            }

            override fun onFailure(
                call: Call<DuplicateAlertProfileResponse>,
                exception: Throwable,
            ) {
                errorLiveData.postValue(exception.message)
            }
        })
    }

    fun copyAlertSetting(
        params: HashMap<String, String>,
        requestBody: HashMap<String, Any>,
    ) {
        val call: Call<CopyAlertSettingsResponse>? =
            repository.copyAlertSetting(params, requestBody)
        call?.enqueue(object : Callback<CopyAlertSettingsResponse> {
            override fun onResponse(
                call: Call<CopyAlertSettingsResponse>,
                response: Response<CopyAlertSettingsResponse>,
            ) {
                // An error status from the server reaches observers as null here as well.
                copyAlertSettingsLiveData.value = response.body()
            }

            override fun onFailure(call: Call<CopyAlertSettingsResponse>, exception: Throwable) {
                errorLiveData.postValue(exception.message)
            }
        })
    }

    fun muteAlertProfile(
        headerParams: HashMap<String, String>,
        requestBody: List<MuteAlertProfileRequestBody>,
    ) {
        val call: Call<DeleteResponseModel>? =
            repository.muteAlertProfile(headerParams, requestBody)
        call?.enqueue(object : Callback<DeleteResponseModel> {
            override fun onResponse(
                call: Call<DeleteResponseModel>,
                response: Response<DeleteResponseModel>,
            ) {
                // Muting reuses the delete response model, so observers of this LiveData get the
                // same shape of result as for deletion.
                muteAlertProfileLiveData.value = response.body()
            }

            override fun onFailure(call: Call<DeleteResponseModel>, exception: Throwable) {
                errorLiveData.postValue(exception.message)
            }
        })
    }

    /**
     * The user name and the token are placed as they are; the query map encodes them.
     */
    fun getQueryMap(thisApp: RenraRenApplication): HashMap<String, String> {
        val headerParams: HashMap<String, String> = HashMap()
        // Values are read from the application object when this is called, so a map built earlier
        // keeps the old name and token if they later change.
        headerParams["username"] = thisApp.name()
        headerParams["token"] = thisApp.token()

        return headerParams
    }

    fun deleteAlertProfileRequestBody(profileIds: Int): HashMap<String, Any> {
        val requestBody = HashMap<String, Any>()
        // A single id is wrapped in a one-element array, so 42 becomes Alert_profile_ids = [42].
        requestBody["Alert_profile_ids"] = arrayOf(profileIds)

        return requestBody
    }

    fun getMuteProfileRequestBody(profileIds: Int, isDisabled: Int): List<MuteAlertProfileRequestBody> {
        // Toggles the current mute state
        val disabled = if (isDisabled == 0) 1 else 0
        // Example: isDisabled 0 sends disabled 1, while 1 or any other non-zero value sends 0; the
        // result is always a one-item list for the given profile.
        return listOf(
            MuteAlertProfileRequestBody(
                profileIds,
                disabled,
            )
        )
    }

    fun getCreateDuplicateProfileRequestBody(
        profileName: String,
        sequenceNumber: Int,
        recipientId: Int,
        isCopy: Boolean = false,
    ):
            HashMap<String, Any> {

        // The keys are sent exactly as written: ProfileName, RecipientId and SequenceNumber are
        // capitalized but isCopy is not. isCopy defaults to false unless the caller passes true.
        val requestBody = HashMap<String, Any>()

        requestBody["ProfileName"] = profileName
        requestBody["RecipientId"] = recipientId
        requestBody["SequenceNumber"] = sequenceNumber
        requestBody["isCopy"] = isCopy

        return requestBody
    }

    fun getCopyAlertSettingsRequestBody(
        sequenceNumber: Int,
        sourceAlertProfileId: Int,
        duplicateAlertProfileId: String,
    ):
            HashMap<String, Any> {
        // The source id is an Int but the duplicate id is a String, which matches the String type
        // of duplicateProfileId. Each value is stored with the type it was passed in.
        val requestBody = HashMap<String, Any>()

        requestBody["sourceAlertProfileId"] = sourceAlertProfileId
        requestBody["duplicateAlertProfileId"] = duplicateAlertProfileId
        requestBody["SequenceNumber"] = sequenceNumber

        return requestBody
    }
}
