/*
 * Builds GetSISFavoriteViewModel around the repository given at construction when a
 * ViewModelProvider asks for that class or a supertype of it; any other class gets
 * IllegalArgumentException.
 */
package com.torvotor.sisfavorite.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.torvotor.sisfavorite.data.repository.SISNetworkCallRepository

class GetSISFavoriteViewModelFactory(private val networkCallRepository: SISNetworkCallRepository) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(GetSISFavoriteViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return GetSISFavoriteViewModel(networkCallRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
