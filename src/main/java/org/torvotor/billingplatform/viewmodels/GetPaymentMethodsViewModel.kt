/*
 * Wraps the repository's payment-method endpoints in asynchronous Retrofit calls and republishes
 * each reply on its own LiveData, while every failure of any call goes to one shared error
 * LiveData. Create and update are two-step: the screen first builds a JSON RequestBody with
 * getCreatePaymentMethodRequestBody or getUpdatePaymentMethodRequestBody, then hands it to
 * createPaymentMethodCall or updatePaymentMethodCall along with headers. Values are published with
 * postValue, so callbacks from any thread reach observers on the main thread, and values posted in
 * quick succession can collapse into the latest one.
 */
package org.torvotor.billingplatform.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.util.stream.Collectors
import java.util.stream.Stream

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject
import org.torvotor.billingplatform.data.model.BillingAddressObject
import org.torvotor.billingplatform.data.model.CardFormData
import org.torvotor.billingplatform.data.model.DeletePaymentMethod
import org.torvotor.billingplatform.data.model.GetPaymentMethodById
import org.torvotor.billingplatform.data.model.GetPaymentMethodByIdModelData
import org.torvotor.billingplatform.data.model.GetPaymentMethods
import org.torvotor.billingplatform.data.model.UpdatePaymentMethod
import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetPaymentMethodsViewModel constructor(private val billingNetWorkCallsRepository: BillingNetWorkCallsRepository) :
    ViewModel() {

    /**
     * Shared by all five network calls, so an observer cannot tell which request failed. The
     * posted text can be null because Throwable.message is nullable.
     */
    val errorMessageModelLiveData = MutableLiveData<String>()
    val getPaymentMethodsViewModel = MutableLiveData<GetPaymentMethods>()
    val createPaymentModelLiveData = MutableLiveData<GetPaymentMethods>()
    val updatePaymentModelLiveData = MutableLiveData<UpdatePaymentMethod>()
    val getPaymentMethodByIdViewModelLiveData = MutableLiveData<GetPaymentMethodById>()
    val deletePaymentMethod = MutableLiveData<DeletePaymentMethod>()
    val getPaymentMethodViewModelLiveData = MutableLiveData<GetPaymentMethodById>()
    val getPaymentMethodByIdModelData = MutableLiveData<GetPaymentMethodByIdModelData>()
    var selectedCardPosition = 0

    fun getPaymentMethods(requestParams: Map<String, String>) {

        // With the safe call, a null Call from the repository means no request is sent and no
        // LiveData is ever updated, so observers just keep waiting.
        billingNetWorkCallsRepository.getPaymentMethods(requestParams)?.enqueue(
            object : retrofit2.Callback<GetPaymentMethods> {
                override fun onResponse(
                    call: Call<GetPaymentMethods>,
                    response: Response<GetPaymentMethods>
                ) {
                    // Retrofit's body() is null for non-2xx replies, so an HTTP error reaches
                    // observers here as a null value and leaves the error LiveData untouched.
                    getPaymentMethodsViewModel.postValue(response.body())
                }

                override fun onFailure(call: Call<GetPaymentMethods>, exception: Throwable) {
                    errorMessageModelLiveData.postValue(exception.message)
                }
            }
        )
    }

    fun createPaymentMethodCall(headers: Map<String, String>, requestParams: RequestBody?) {
        // The body is normally the one built by getCreatePaymentMethodRequestBody. A null body is
        // passed on to the repository unchanged.
        billingNetWorkCallsRepository.createPaymentMethodCall(headers, requestParams)?.enqueue(
            object : Callback<GetPaymentMethods> {
                override fun onResponse(
                    call: Call<GetPaymentMethods>,
                    response: Response<GetPaymentMethods>
                ) {
                    createPaymentModelLiveData.postValue(response.body())
                }

                override fun onFailure(call: Call<GetPaymentMethods>, t: Throwable) {
                    errorMessageModelLiveData.postValue(t.message)
                }
            }
        )
    }

    fun updatePaymentMethodCall(headers: Map<String, String>, requestParams: RequestBody?) {
        // The body is normally the one built by getUpdatePaymentMethodRequestBody. The reply type
        // is UpdatePaymentMethod, unlike create, which reuses GetPaymentMethods.
        billingNetWorkCallsRepository.updatePaymentMethodCall(headers, requestParams)?.enqueue(
            object : Callback<UpdatePaymentMethod> {
                override fun onResponse(
                    call: Call<UpdatePaymentMethod>,
                    response: Response<UpdatePaymentMethod>
                ) {
                    updatePaymentModelLiveData.postValue(response.body())
                }

                override fun onFailure(call: Call<UpdatePaymentMethod>, t: Throwable) {
                    errorMessageModelLiveData.postValue(t.message)
                }
            }
        )
    }

    fun getPaymentMethodById(
        apiRequestHeaderParams: Map<String, String>,
        paymentMethodId: String?
    ) {
        // A null paymentMethodId is passed through as is, and the repository decides what that
        // means.
        billingNetWorkCallsRepository.getPaymentMethodById(apiRequestHeaderParams, paymentMethodId)
            ?.enqueue(
                object : Callback<GetPaymentMethodById> {
                    override fun onResponse(
                        call: Call<GetPaymentMethodById>,
                        response: Response<GetPaymentMethodById>
                    ) {
                        getPaymentMethodByIdViewModelLiveData.postValue(response.body())
                    }

                    override fun onFailure(call: Call<GetPaymentMethodById>, t: Throwable) {
                        errorMessageModelLiveData.postValue(t.message)
                    }
                }
            )
    }

    fun deletePaymentMethod(requestParams: Map<String, String>, paymentMethodId: String?) {
        billingNetWorkCallsRepository.deletePaymentMethod(requestParams, paymentMethodId)?.enqueue(
            object : Callback<DeletePaymentMethod> {
                override fun onResponse(
                    call: Call<DeletePaymentMethod>,
                    response: Response<DeletePaymentMethod>
                ) {
                    deletePaymentMethod.postValue(response.body())
                }

                override fun onFailure(call: Call<DeletePaymentMethod>, exception: Throwable) {
                    errorMessageModelLiveData.postValue(exception.message)
                }
            }
        )
    }

    /**
     * Each map value must hold at least three items: a BillingAddressObject at index 0, a
     * CardFormData at 1 and the payment nonce at 2. Anything else throws ClassCastException or
     * IndexOutOfBoundsException. Entries become elements of one paymentRequest array, in the map's
     * insertion order.
     */
    fun getCreatePaymentMethodRequestBody(
        billingProfileId: String?,
        hashMap: LinkedHashMap<String, ArrayList<Any>>
    ): RequestBody {
        val array = JSONArray()
        val requestObject = JSONObject()

        // With org.json, putting a null value removes the key, so a null billingProfileId, or any
        // null address field below, is simply left out of the JSON.
        requestObject.put("billingProfileId", billingProfileId)

        for (data in hashMap) {
            val billingAddressData = data.value
            val addressObject = billingAddressData[0] as BillingAddressObject
            val cardFormData = billingAddressData[1] as CardFormData
            val paymentNonce = billingAddressData[2]
            // Top-level names are overwritten on every pass, so the last entry's name wins. With
            // two entries the array holds two objects, but firstName and lastName come only from
            // the second entry.
            requestObject.put("lastName", addressObject.lastName)
            requestObject.put("firstName", addressObject.firstName)

            val paymentRequest = JSONObject().apply {
                put("paymentNonce", paymentNonce)
            }

            val billingAddressJson = JSONObject().apply {
                put("lastName", addressObject.lastName)
                put("firstName", addressObject.firstName)
                put("streetAddress", addressObject.streetAddress)
                put("extendedAddress", addressObject.extendedAddress)
                put("locality", addressObject.locality)
                put("region", addressObject.region)
                put("postalCode", addressObject.postalCode)
                put("phoneNumber", addressObject.phoneNumber)
                put("countryName", addressObject.countryName)
            }

            paymentRequest.put("billingAddress", billingAddressJson)
            array.put(paymentRequest)
            // The same array reference is stored again on each pass. isDefault and isAutopay,
            // added after this line, still appear in the output because the array holds the
            // paymentRequest object itself, not a copy. An empty map yields JSON with only
            // billingProfileId and no paymentRequest key.
            requestObject.put("paymentRequest", array)
            paymentRequest.put("isDefault", cardFormData.isDefault)
            paymentRequest.put("isAutopay", cardFormData.isAutoPay)
        }
        // Serialized once, after all entries are added, and sent as application/json.
        return requestObject.toString()
            .toRequestBody("application/json".toMediaTypeOrNull())
    }

    /**
     * Rebuilds a full update payload from a fetched payment method. isDefault is always sent as
     * true, and only isAutoPay comes from the caller. If billingAddress is null, every address
     * field is null and dropped, leaving an empty billingAddress object.
     */
    fun getUpdatePaymentMethodRequestBody(
        id: GetPaymentMethodById, billingProfileId: String?, isAutoPay: Boolean
    ): RequestBody {
        val requestObject = JSONObject()
        requestObject.put("paymentMethodId", id.paymentMethodId)
        requestObject.put("billingProfileId", billingProfileId)
        requestObject.put("isDefault", true)
        requestObject.put("isAutoPay", isAutoPay)
        requestObject.put("cardHolderName", id.cardHolderName)
        // A null expiration date skips the reformatting and drops the key.
        requestObject.put("expirationDate", id.expirationDate?.getExpiryDate())
        val billingAddressJson = JSONObject().apply {
            put("firstName", id.billingAddress?.firstName)
            put("lastName", id.billingAddress?.lastName)
            put("streetAddress", id.billingAddress?.streetAddress)
            put("extendedAddress", id.billingAddress?.extendedAddress)
            put("locality", id.billingAddress?.locality)
            put("region", id.billingAddress?.region)
            put("postalCode", id.billingAddress?.postalCode)
            put("phoneNumber", id.billingAddress?.phoneNumber)
            put("countryName", id.billingAddress?.countryName)
        }
        requestObject.put("billingAddress", billingAddressJson)

        return requestObject.toString()
            .toRequestBody("application/json".toMediaTypeOrNull())
    }

    // Turns "MMYY" into "MM/YY"; values that already contain a slash are kept as they are.
    private fun String.getExpiryDate(): String {
        // Without a slash the value must be at least four characters long, or substring throws.
        // For example, "0427" becomes "04/27", and "042027" becomes "04/20" because characters
        // after the fourth are discarded.
        var actualDate = this
        if (!actualDate.contains("/")) {
            actualDate =
                Stream.of(actualDate.substring(0, 2), actualDate.substring(2, 4))
                    .filter { it.isNotEmpty() }
                    .collect(Collectors.joining("/"))
        }
        return actualDate
    }
}
