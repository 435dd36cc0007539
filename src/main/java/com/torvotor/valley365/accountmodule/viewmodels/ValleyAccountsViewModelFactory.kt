/*
 * Builds this module's view models, handing each one the repository the factory was given.
 */
package com.torvotor.valley365.accountmodule.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.torvotor.valley365.accountmodule.data.repository.AccountModuleRepository

class ValleyAccountsViewModelFactory(private val repository: AccountModuleRepository): ViewModelProvider.Factory {
    /**
     * isAssignableFrom also accepts any supertype of a view model, so asking for ViewModel itself
     * yields CreateUserViewModel, since that branch is checked first. Any other class throws.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return when {
            modelClass.isAssignableFrom(CreateUserViewModel::class.java) -> CreateUserViewModel(repository) as T
            modelClass.isAssignableFrom(DeviceSharingViewModel::class.java) -> DeviceSharingViewModel(repository) as T
            else -> {
                throw IllegalArgumentException("ViewModel Not Found")
            }
        }
    }

}
