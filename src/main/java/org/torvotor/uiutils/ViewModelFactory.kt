/*
 * Supplies view models that need the shared NetworkRepository, which a plain NewInstanceFactory
 * cannot build because it has no argument-free constructor to call. Each create call builds a
 * fresh instance around the same repository, chosen by the requested class.
 */
package org.torvotor.uiutils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.torvotor.valley365.networkutils.NetworkRepository
import com.torvotor.valley365.viewmodels.PanelSyncResolveModel
import com.torvotor.valley365.viewmodels.forcepassword.ForcePasswordViewModel
import com.torvotor.valley365.viewmodels.signalr.SignalRViewModel

import net.renraren.wagnetmobile.UserDetailsViewModel

import org.torvotor.logout.viewmodel.LogoutViewModel

class ViewModelFactory(private val repository: NetworkRepository) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Branches are tested in order. isAssignableFrom is also true when the requested class is
        // a supertype of a listed one, so asking for ViewModel itself returns a LogoutViewModel.
        return when {
            modelClass.isAssignableFrom(LogoutViewModel::class.java) -> {
                LogoutViewModel(repository) as T
            }
            modelClass.isAssignableFrom(ForcePasswordViewModel::class.java) -> {
                ForcePasswordViewModel(repository) as T
            }
            modelClass.isAssignableFrom(UserDetailsViewModel::class.java) -> {
                UserDetailsViewModel(repository) as T
            }
            modelClass.isAssignableFrom(SignalRViewModel::class.java) -> {
                SignalRViewModel(repository) as T
            }
            modelClass.isAssignableFrom(PanelSyncResolveModel::class.java) -> {
                PanelSyncResolveModel(repository) as T
            }
            else -> {
                // Any class not listed above fails here.
                throw IllegalArgumentException("Unknown class name")
            }
        }
    }


}
