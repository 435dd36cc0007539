/*
 * Creates the two alert view models that take an AlertRepository and hands each the same
 * repository; any other requested class raises IllegalArgumentException.
 */
package org.torvotor.alerts.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.torvotor.alerts.data.api.AlertRepository

class AlertViewModelFactory(private val repository: AlertRepository) :
    ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This check runs first, so a request for a shared supertype such as ViewModel itself
        // yields an AlertContactViewModel.
        return if (modelClass.isAssignableFrom(AlertContactViewModel::class.java)) {
            AlertContactViewModel(repository) as T
        } else if (modelClass.isAssignableFrom(AlertProfileViewModel::class.java)) {
            AlertProfileViewModel(repository) as T
        } else {
            throw IllegalArgumentException("Unknown class name")
        }
    }
}
