/*
 * Fetches user details for a URL asynchronously through NetworkRepository's Retrofit call and
 * publishes the outcome on one of two LiveData. A response body goes to userDetailsModelLiveData,
 * and error-body text or the exception message goes to failureResponseLiveData.
 */
package net.renraren.wagnetmobile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torvotor.valley365.networkutils.NetworkRepository
import net.renraren.wagnetmobile.dataobjects.UserDetailsResponseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserDetailsViewModel(
    private val networkRepository: NetworkRepository
) : ViewModel() {

    val userDetailsModelLiveData: MutableLiveData<UserDetailsResponseModel> = MutableLiveData()
    var failureResponseLiveData: MutableLiveData<String> = MutableLiveData()

    fun getUserDetailsByUserName(url: String) {
        // If the repository returns no call, nothing is enqueued and neither LiveData changes.
        networkRepository.getUserDetailsByUserName(url)?.enqueue(object : Callback<UserDetailsResponseModel?> {
            override fun onResponse(
                call: Call<UserDetailsResponseModel?>,
                response: Response<UserDetailsResponseModel?>
            ) {
                // postValue is usable from any thread; several posts in quick succession may reach
                // observers only as the last value.
                if (response.body() != null)
                    userDetailsModelLiveData.postValue(response.body())
                else if (response.errorBody() != null)
                    // A response with neither a body nor an error body posts nothing.
                    failureResponseLiveData.postValue(response.errorBody()?.string())
            }

            override fun onFailure(call: Call<UserDetailsResponseModel?>, exception: Throwable) {
                // The exception message may be null, so failure observers can receive null.
                failureResponseLiveData.postValue(exception.message)
            }
        })
    }
}
