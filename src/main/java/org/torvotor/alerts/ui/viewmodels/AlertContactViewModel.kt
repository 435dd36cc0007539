/*
 * Bridges the alert-contact screens to AlertRepository: each fetch or request method starts an
 * asynchronous call and later writes its outcome into one of the public LiveData fields, which the
 * UI observes. Contacts, OTP recipients and carriers go through the repository's own callback
 * interfaces. Test messages, contact create, edit and delete, and the one-time position config go
 * through Retrofit calls that are enqueued here. The builder methods at the end produce the query
 * map and request bodies those request methods take, so a caller builds the arguments first and
 * then passes them in.
 */
package org.torvotor.alerts.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.torvotor.valley365.networkutils.CommonResponseModel

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

import org.torvotor.alerts.data.api.AlertRepository
import org.torvotor.alerts.data.model.CarriersByUserResponse
import org.torvotor.alerts.data.model.ContactsUserResponse
import org.torvotor.alerts.data.model.CreateContactResponseModel
import org.torvotor.alerts.data.model.DeleteResponseModel
import org.torvotor.alerts.data.model.Recipient
import org.torvotor.alerts.data.model.SaveOneTimePositionConfigRequest
import org.torvotor.alerts.data.model.SaveOneTimePositionConfigResponse

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Url

class AlertContactViewModel(private val repository: AlertRepository): ViewModel() {

    /**
     * Both contact-list fetches report failure into contactsFailedLiveData, so an observer of that
     * field cannot tell which fetch failed.
     */
    val contactsLiveData = MutableLiveData<ContactsUserResponse>()
    val otpRecipientsLiveData = MutableLiveData<ContactsUserResponse>()
    val contactsFailedLiveData = MutableLiveData<String>()

    val carriersLiveData = MutableLiveData<CarriersByUserResponse>()

    /**
     * The url is handed to the repository unchanged, and the result reaches contactsLiveData or
     * contactsFailedLiveData through the ContactCallback.
     */
    fun fetchAllContact(@Url url: String) {
        repository.getContactsByUser(url, object : AlertRepository.ContactCallback {
            override fun onSuccess(contactsResponse: ContactsUserResponse) {
                contactsLiveData.postValue(contactsResponse)
            }

            override fun onFailure(error: String) {
                contactsFailedLiveData.postValue(error)
            }
        })
    }

    fun fetchAllOTPRecipients(@Url url: String) {
        repository.getOtpRecipients(url, object : AlertRepository.ContactCallback {
            override fun onSuccess(contactsResponse: ContactsUserResponse) {
                otpRecipientsLiveData.postValue(contactsResponse)
            }

            override fun onFailure(error: String) {
                contactsFailedLiveData.postValue(error)
            }
        })
    }

    /**
     * A carrier fetch failure goes to errorLiveData, which is shared with create, edit and delete,
     * not to contactsFailedLiveData.
     */
    fun fetchAllCarrier(@Url url: String) {
        repository.getCarriersByUser(url, object : AlertRepository.CarrierCallback {
            override fun onSuccess(carriersResponse: CarriersByUserResponse) {
                carriersLiveData.postValue(carriersResponse)
            }

            override fun onFailure(error: String) {
                // errorLiveData is declared further down the class, but all property initialisers
                // run at construction, so it exists before any callback can fire.
                errorLiveData.postValue(error)
            }
        })
    }

    val sentTestLiveData = MutableLiveData<CommonResponseModel>()
    val sentTestFailedLiveData = MutableLiveData<String>()

    fun sendTest(params: HashMap<String, String>, requestBody: HashMap<String, String>) {
        // If the repository returns null, nothing is enqueued and neither LiveData fires.
        repository.sendTest(params, requestBody)?.enqueue(object : retrofit2.Callback<CommonResponseModel> {
            override fun onResponse(
                call: Call<CommonResponseModel>,
                response: Response<CommonResponseModel>
            ) {
                // Retrofit calls onResponse for HTTP error statuses too, and body() is then null,
                // so observers can receive null here rather than a failure message.
                sentTestLiveData.postValue(response.body())
            }

            override fun onFailure(call: Call<CommonResponseModel>, exception: Throwable) {
                sentTestFailedLiveData.postValue(exception.message)
            }
        })
    }

    val createContactLiveData = MutableLiveData<CreateContactResponseModel>()
    val editContactLiveData = MutableLiveData<CommonResponseModel>()
    val deleteContactLiveData = MutableLiveData<DeleteResponseModel>()
    /**
     * Shared failure channel for carriers, create, edit and delete; it holds only the exception
     * message.
     */
    val errorLiveData = MutableLiveData<String>()

    fun createContact(params: HashMap<String, String>, requestBody: HashMap<String, Any>) {
        repository.createContact(params, requestBody)?.enqueue(object: retrofit2.Callback<CreateContactResponseModel> {
            override fun onResponse(
                call: Call<CreateContactResponseModel>,
                response: Response<CreateContactResponseModel>
            ) {
                // setValue must run on the main thread, so this line depends on the Retrofit
                // callback arriving there, unlike the postValue calls elsewhere.
                createContactLiveData.setValue(response.body())
            }

            override fun onFailure(call: Call<CreateContactResponseModel>, exception: Throwable) {
                errorLiveData.postValue(exception.message)
            }
        })
    }

    fun editContact(params: HashMap<String, String>, requestBody: HashMap<String, Any>) {
        repository.editContact(params, requestBody)?.enqueue(object: retrofit2.Callback<CommonResponseModel> {
            override fun onResponse(
                call: Call<CommonResponseModel>,
                response: Response<CommonResponseModel>
            ) {
                editContactLiveData.postValue(response.body())
            }

            override fun onFailure(call: Call<CommonResponseModel>, exception: Throwable) {
                errorLiveData.postValue(exception.message)
            }
        })
    }

    fun deleteContact(params: HashMap<String, String>, requestBody: HashMap<String, Any>) {
        repository.deleteContact(params, requestBody)?.enqueue(object: retrofit2.Callback<DeleteResponseModel> {
            override fun onResponse(
                call: Call<DeleteResponseModel>,
                response: Response<DeleteResponseModel>
            ) {
                deleteContactLiveData.setValue(response.body())
            }

            override fun onFailure(call: Call<DeleteResponseModel>, exception: Throwable) {
                errorLiveData.postValue(exception.message)
            }
        })
    }

    /**
     * The outcome is only printed; no LiveData is updated, so the UI gets no signal of success or
     * failure.
     */
    fun saveOneTimePositionConfig(params: HashMap<String, String>, requestBody: SaveOneTimePositionConfigRequest) {
        repository.saveOneTimePositionConfig(params, requestBody)?.enqueue(object: retrofit2.Callback<SaveOneTimePositionConfigResponse> {
            override fun onResponse(
                call: Call<SaveOneTimePositionConfigResponse>,
                response: Response<SaveOneTimePositionConfigResponse>
            ) {
                println("saveOneTimePositionConfig ${response.body()?.status}")
            }

            override fun onFailure(call: Call<SaveOneTimePositionConfigResponse>, exception: Throwable) {
                println("saveOneTimePositionConfig ${exception.message}")
            }
        })
    }

    /**
     * Returns a new map on each call, so a caller can add extra keys without touching maps from
     * earlier calls.
     */
    fun getQueryMap(thisApp: RenraRenApplication) : HashMap<String, String> {
        val queryMap = HashMap<String, String>()

        // The user name and the token go in as they are; the query map encodes them.
        val username = thisApp.name()
        queryMap["username"] = username

        val token = thisApp.token()
        queryMap["token"] = token

        return queryMap
    }

    /**
     * A carrier of 0, the default, leaves the carrier key out; for example carrier 5 gives type,
     * carrier "5" and to, while carrier 0 gives only type and to.
     */
    fun getSendTestRequestBody(type: String, carrier: Int = 0, to: String) : HashMap<String, String> {
        val requestBody = HashMap<String, String>()

        requestBody["type"] = type

        if(carrier != 0) requestBody["carrier"] = carrier.toString()

        requestBody["to"] = to

        return requestBody
    }

    /**
     * Builds the phone-contact body for both create and edit; the same map shape is accepted by
     * createContact and editContact.
     */
    fun getCreateContactRequestBodyForPhone(recipientName: String, phoneNumber: Long,
                                carrierId: Int,
                                recipientId: Long = 0L,
                                isContactEdit: Boolean = false) : HashMap<String, Any> {
        val requestBody = HashMap<String, Any>()

        requestBody["RecipientName"] = recipientName
        requestBody["AlertTypeId"] = 1 //Phone
        // The number is sent as text, so 5551234567 becomes "5551234567".
        requestBody["PhoneNumber"] = phoneNumber.toString()
        requestBody["CarrierId"] = carrierId
        // RecipientId is added only when editing, so the default recipientId of 0 never reaches a
        // create request.
        if(isContactEdit) {
            requestBody["RecipientId"] = recipientId
        }

        return requestBody
    }

    fun getCreateContactRequestBodyForEmail(recipientName: String, email: String = "",
                                             recipientId: Long = 0L,
                                             isContactEdit: Boolean = false) : HashMap<String, Any> {
        val requestBody = HashMap<String, Any>()

        requestBody["RecipientName"] = recipientName
        requestBody["AlertTypeId"] = 2 //Email
        requestBody["Email"] = email

        // As for phone contacts, the id is included only for edits.
        if(isContactEdit) {
            requestBody["RecipientId"] = recipientId
        }

        return requestBody
    }

    /**
     * Deletion takes a list of ids, so a single id is wrapped in a one-element array, for example
     * 42 becomes [42] under Recipient_ids.
     */
    fun deleteContactRequestBody(recipientId: Int) : HashMap<String, Any> {
        val requestBody = HashMap<String, Any>()
        val recipientArray = arrayOf(recipientId)

        requestBody["Recipient_ids"] = recipientArray

        return requestBody
    }

    fun getRequestBody(uid: String, serial: String, position: Double,
                                 offset: Int, description: String, recipients: ArrayList<Recipient>) : SaveOneTimePositionConfigRequest {
        // Only the ids are sent, in the same order as the recipients list; an empty list yields an
        // empty recipientsarray.
        val recipientIds = recipients.map { it -> it.id }
        val request = SaveOneTimePositionConfigRequest(
            uid = uid,
            serial = serial,
            position = position,
            offset = offset,
            description = description,
            recipientsarray = recipientIds
        )

        return request
    }
}
