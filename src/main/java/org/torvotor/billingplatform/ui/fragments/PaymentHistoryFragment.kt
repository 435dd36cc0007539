/*
 * Lists the user's payment history. onCreateView gets the activity-scoped billing ViewModel, binds
 * the RecyclerView and observes billingHistoryUserViewModel for as long as the view exists. Each
 * non-null emission replaces the stored list, then rebuilds the adapter and sets the layout
 * manager and divider.
 */
package org.torvotor.billingplatform.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.renraren.wagnetmobile.R

import org.torvotor.billingplatform.data.model.BillingHistory
import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository
import org.torvotor.billingplatform.ui.adapters.PaymentHistoryAdapter
import org.torvotor.billingplatform.viewmodels.BillingDetailsByUserViewModel
import org.torvotor.billingplatform.viewmodels.BillingPlatformViewModelFactory

class PaymentHistoryFragment : Fragment() {

    private lateinit var paymentHistoryAdapter: PaymentHistoryAdapter

    private lateinit var paymentHistoryRecyclerView : RecyclerView

    /**
     * Starts empty and is replaced by reference, not merged, whenever new history arrives.
     */
    private var billingHistoryData: ArrayList<BillingHistory> = ArrayList()

    private lateinit var billingDetailsByUserViewModel : BillingDetailsByUserViewModel


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view : View = View.inflate(context, R.layout.fragment_payment_history, null)
        // The factory and its new repository are used only when the activity has no
        // BillingDetailsByUserViewModel yet; otherwise the existing instance is returned.
        billingDetailsByUserViewModel = ViewModelProvider(
            requireActivity(),
            BillingPlatformViewModelFactory(
                BillingNetWorkCallsRepository()
            )
        )[BillingDetailsByUserViewModel::class.java]
        initViews(view)
        addViewModelObservables()
        return view
    }

    private fun addViewModelObservables() {
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed and a recreated
        // view gets a new observer.
        billingDetailsByUserViewModel.billingHistoryUserViewModel.observe(viewLifecycleOwner) {
            // A null emission is ignored, so the previously shown list is kept.
            billingHistoryData = it ?: return@observe
            initAdapter()
        }
    }

    private fun initViews(thisView : View){
        paymentHistoryRecyclerView = thisView.findViewById(R.id.payment_history_recyclerview)
    }

    private fun initAdapter(){
        // While the fragment is attached, each emission gets a fresh adapter, so the list shows
        // only the latest data.
        if (activity != null && isAdded) {
            paymentHistoryAdapter = PaymentHistoryAdapter(requireActivity())
            paymentHistoryRecyclerView.adapter = paymentHistoryAdapter
        }
        paymentHistoryAdapter.setData(billingHistoryData)
        paymentHistoryRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        if (isAdded) {
            val dividerItemDecoration = DividerItemDecoration(
                requireActivity(),
                DividerItemDecoration.VERTICAL
            )
            // The !! requires recycler_view_divider to resolve; this divider is added again on
            // every emission that reaches this branch.
            dividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.recycler_view_divider
                )!!
            )
            paymentHistoryRecyclerView.addItemDecoration(dividerItemDecoration)
        }
    }

    companion object{
        /**
         * Returns a plain instance with no arguments; all data comes from the shared ViewModel.
         */
        fun newInstance() : PaymentHistoryFragment{
            return PaymentHistoryFragment()
        }
    }
}
