package org.torvotor.users.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.torvotor.users.data.repository.UsersNetworkCallRepository

/**
 * Builds the GetUsersViewModel around the given repository; any other class makes create throw
 * IllegalArgumentException.
 */
class GetUsersViewModelFactory(private val repository: UsersNetworkCallRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(GetUsersViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return GetUsersViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown class name")
    }
}
