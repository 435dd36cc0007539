/*
 * Supplies GetFeaturesDetailsViewModel, built around the given repository, to ViewModelProvider;
 * asking for any class GetFeaturesDetailsViewModel cannot be assigned to makes create throw
 * IllegalArgumentException.
 */
package org.torvotor.schedulingcvr.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.torvotor.schedulingcvr.data.repository.NetworkCallRepository

class GetFeaturesViewModelFactory(private val networkCallRepository: NetworkCallRepository) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(GetFeaturesDetailsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return GetFeaturesDetailsViewModel(networkCallRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
