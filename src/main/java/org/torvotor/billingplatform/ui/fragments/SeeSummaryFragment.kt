/*
 * Shows the current and past-due balances held by the application object and, once payment widget
 * data arrives with AutoPay off, a button leading to the make-payment screen. onCreateView looks
 * up the views, captures the host activity, fills in the balances, then obtains the view model and
 * observes it. initActivityInstance must come before initViewModel, because the view model is
 * scoped to thisActivity. The factory wraps a new BillingNetWorkCallsRepository, but
 * ViewModelProvider returns the existing instance if one was already created for that activity.
 */
package org.torvotor.billingplatform.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository
import org.torvotor.billingplatform.ui.activities.BillingDashBoardActivity
import org.torvotor.billingplatform.viewmodels.BillingDetailsByUserViewModel
import org.torvotor.billingplatform.viewmodels.BillingPlatformViewModelFactory

class SeeSummaryFragment : Fragment() {
    /**
     * Stays uninitialized when the host is not a BillingDashBoardActivity, and initViewModel and
     * presentMakeAPaymentActivity then throw on access.
     */
    private lateinit var thisActivity: BillingDashBoardActivity
    private lateinit var currentBalance: AppCompatTextView
    private lateinit var pastDueBalance: AppCompatTextView
    private lateinit var makePaymentButton: AppCompatButton
    private lateinit var billingDetailsByUserViewModel: BillingDetailsByUserViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = View.inflate(context, R.layout.fragment_see_summary, null)

        currentBalance = view.findViewById(R.id.current_balance_value)
        pastDueBalance = view.findViewById(R.id.past_due_balance_value)
        makePaymentButton = view.findViewById(R.id.button)

        initActivityInstance()
        setupView()
        initViewModel()
        observeViewModel()

        makePaymentButton.setOnClickListener {
            // The summary is popped first, so the payment screen opens from the destination
            // beneath it, carrying its title.
            NavHostFragment.findNavController(this).navigateUp()
            presentMakeAPaymentActivity()
        }

        return view
    }

    private fun observeViewModel() {
        val paymentWidget = billingDetailsByUserViewModel.paymentWidgetLiveData
        // Tied to the view lifecycle, so updates stop once the view is destroyed; the button is
        // only ever made visible and never hidden, so it stays shown for this view even if a later
        // update reports AutoPay.
        paymentWidget.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            if (it.isAutoPay) return@observe // Don't show make payment button if auto payment (AutoPay) is enabled
            makePaymentButton.visibility = View.VISIBLE
        }
    }

    private fun initViewModel() {
        billingDetailsByUserViewModel = ViewModelProvider(
            thisActivity,
            BillingPlatformViewModelFactory(
                BillingNetWorkCallsRepository(),
            ),
        ).get(BillingDetailsByUserViewModel::class.java)
    }

    private fun initActivityInstance() {
        if (activity is BillingDashBoardActivity) {
            thisActivity = (activity as BillingDashBoardActivity)
        }
    }

    private fun presentMakeAPaymentActivity() {
        val bundle = bundleOf(
            "Title" to thisActivity.getString(R.string.make_payment_title),
        )
        findNavController().navigate(R.id.makePaymentFragment, bundle)
    }

    private fun setupView() {
        val app = requireActivity().application as RenraRenApplication
        // Both balances use the same balance_value format resource, filled with values read from
        // RenraRenApplication.
        currentBalance.text = getString(R.string.balance_value, app.currentBalance)
        pastDueBalance.text = getString(R.string.balance_value, app.pastDueBalance)
    }
}
