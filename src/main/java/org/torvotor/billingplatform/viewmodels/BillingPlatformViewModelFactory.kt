/*
 * Builds the billing ViewModels so that each one receives the shared repository through its
 * constructor. create tests the requested class against each known ViewModel in order and throws
 * IllegalArgumentException for anything else.
 */
package org.torvotor.billingplatform.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository

class BillingPlatformViewModelFactory(private val repository: BillingNetWorkCallsRepository) :
    ViewModelProvider.Factory {
    /**
     * isAssignableFrom is true when modelClass is the listed type or a supertype of it, so the
     * first matching branch wins. For example, requesting ViewModel itself yields a
     * BillingInitBraintreeSDKViewModel. The unchecked casts to T rely on that check.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            modelClass.isAssignableFrom(BillingInitBraintreeSDKViewModel::class.java) -> {
                BillingInitBraintreeSDKViewModel(repository) as T
            }
            modelClass.isAssignableFrom(BillingMakeAPaymentViewModel::class.java) -> {
                BillingMakeAPaymentViewModel(repository) as T
            }
            modelClass.isAssignableFrom(BillingDetailsByUserViewModel::class.java) -> {
                BillingDetailsByUserViewModel(repository) as T
            }
            modelClass.isAssignableFrom(PDFDetailsViewModel::class.java) -> {
                PDFDetailsViewModel(repository) as T
            }
            modelClass.isAssignableFrom(GetPaymentMethodsViewModel::class.java) -> {
                GetPaymentMethodsViewModel(repository) as T
            }
            else -> {
                // Reached for any class not listed above, including ViewModels with no-argument
                // constructors such as BillingSummaryViewModel.
                throw IllegalArgumentException("ViewModel Not Found")
            }
        }
    }
}
