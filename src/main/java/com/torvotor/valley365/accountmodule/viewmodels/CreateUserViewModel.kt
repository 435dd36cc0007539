/*
 * Sends a create-user request through the repository and turns the reply into a single string for
 * observers. A reply that looks like a created user yields "1" on createUserResponse. A server
 * error yields its last "errors" key on that same LiveData. Unreadable errors and transport
 * failures go to createUserFailureResponse. Results are posted, so they may be set from any
 * thread.
 */
package com.torvotor.valley365.accountmodule.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.torvotor.valley365.accountmodule.data.model.CreateUserSuccessResponse
import com.torvotor.valley365.accountmodule.data.repository.AccountModuleRepository

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateUserViewModel(private val accountModuleRepository: AccountModuleRepository) : ViewModel() {

    /**
     * Receives either "1" or an error key such as "email", so observers must tell success from
     * error by the value itself.
     */
    var createUserResponse: MutableLiveData<String> = MutableLiveData()
    var createUserFailureResponse: MutableLiveData<String> = MutableLiveData()

    fun createNewUser(url: String, requestBody: Map<String, String>) {
        accountModuleRepository.createNewUserIDCall(url, requestBody).enqueue(object : Callback<CreateUserSuccessResponse> {
            override fun onResponse(call: Call<CreateUserSuccessResponse>, response: Response<CreateUserSuccessResponse>) {
                try {
                    val responseValue: String
                    var errorString: String? = ""
                    // The body is judged by its string form. A null body becomes the text "null",
                    // which is non-empty but lacks both keys, so it falls to the error branch.
                    if (!response.body().toString().isNullOrEmpty() && response.body()
                                    .toString().contains("customerId") && response.body().toString().contains("dealerId")) {
                        responseValue = "1"
                    } else {
                        // A missing error body makes every value in this chain null, so errorValue
                        // stays empty. JSONObject throws JSONException on non-JSON text and
                        // getJSONObject throws it when "errors" is absent, and both land in the
                        // catch below.
                        val byteString = response.errorBody()?.byteString()
                        errorString = byteString?.utf8()
                        val jsonObject = errorString?.let { JSONObject(it) }
                        val errorObject = jsonObject?.getJSONObject("errors")
                        val iterator =
                                errorObject?.keys()
                        // The last key of the "errors" object becomes the response value
                        var errorValue = ""
                        while (iterator?.hasNext() == true) {
                            try {
                                errorValue = iterator.next()
                            } catch (e: Exception) {

                            }
                        }
                        // Reached when there is no error body or "errors" has no keys. The raw
                        // error text, or "", is reported and the return skips the post below.
                        if (errorValue.isEmpty()) {
                            createUserFailureResponse.postValue(errorString ?: "")
                            return
                        }
                        responseValue = errorValue
                    }
                    createUserResponse.postValue(responseValue)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    createUserFailureResponse.postValue(e.message)
                }
            }

            override fun onFailure(call: Call<CreateUserSuccessResponse>, t: Throwable) {
                createUserFailureResponse.postValue(t.message)
            }
        })
    }
}
