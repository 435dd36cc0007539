/*
 * Supplies OTPositionSettingsViewModel with an Application and two PivotController objects, since
 * a ViewModelProvider cannot pass these constructor arguments by itself. A requested class that is
 * neither that view model nor a supertype of it raises IllegalArgumentException.
 */
package org.torvotor.alerts.ui.viewmodels

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import net.renraren.wagnetmobile.dataobjects.PivotController

class OTPositionSettingsViewModelFactory(
    private val application: Application,
    private val tempUnit: PivotController,
    private val thisUnit: PivotController,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(OTPositionSettingsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return OTPositionSettingsViewModel(application, tempUnit, thisUnit) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
