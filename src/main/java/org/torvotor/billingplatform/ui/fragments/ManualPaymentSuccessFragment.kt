/*
 * Shows the account balance after a manual payment and offers two ways out: make another payment
 * or go back to the dashboard. onCreate binds the host activity and the billing ViewModel.
 * onCreateView inflates the layout, binds the views and observes the billing details, showing the
 * first balance of the first query response. Both exits remove this screen from the back stack,
 * log a "button_click" analytics event and navigate onward. initActivityInstance must run before
 * initViewModel, which reads thisActivity.
 */
package org.torvotor.billingplatform.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager

import org.torvotor.billingplatform.data.model.GetBillingDetailsByUserMainModel
import org.torvotor.billingplatform.ui.activities.BillingDashBoardActivity
import org.torvotor.billingplatform.utils.BillingUtils
import org.torvotor.billingplatform.viewmodels.BillingDetailsByUserViewModel

class ManualPaymentSuccessFragment : Fragment() {

    /**
     * Assigned only when the host is a BillingDashBoardActivity; initViewModel and
     * displayCurrentBalance both read it.
     */
    private lateinit var thisActivity: BillingDashBoardActivity

    /**
     * Nullable so initViewModel can create it just once; it is scoped to the activity, so other
     * fragments that use the same activity as owner get this same instance and its data.
     */
    private var billingDetailsByUserViewModel: BillingDetailsByUserViewModel? = null

    private lateinit var makeAPaymentBtn : AppCompatButton
    private lateinit var notNowTv : AppCompatTextView
    private lateinit var yourBalanceIsNowTextView : AppCompatTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Order matters: initViewModel casts and uses thisActivity, so the activity has to be
        // bound first.
        initActivityInstance()
        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view : View = View.inflate(context, R.layout.fragment_manual_payment_success, null)

        initViews(thisView = view)
        // Observers are added after initViews because the callback writes to
        // yourBalanceIsNowTextView.
        addViewModelObservers()

        return view
    }

    private fun initActivityInstance(){
      if(activity is BillingDashBoardActivity){
           thisActivity = (activity as BillingDashBoardActivity)
       }
    }

    /** Purpose: To Initialize the ViewModel
     *  */
    private fun initViewModel() {
        if (billingDetailsByUserViewModel == null) {
            billingDetailsByUserViewModel = ViewModelProvider(thisActivity as BillingDashBoardActivity).get(
                BillingDetailsByUserViewModel::class.java)
        }
    }

    /** Purpose: To Observe viewModel Observers
     *  */
    private fun addViewModelObservers(){
        //Observing Billing Data
        billingDetailsByUserViewModel?.billingDetailsByUserViewModel?.observe(
            requireActivity()
        ) { getBillingDetailsByUserMainModel: GetBillingDetailsByUserMainModel? ->
            displayCurrentBalance(currentbalnce = getBillingDetailsByUserMainModel?.queryResponse?.get(0)?.accountBalanceListModel?.get(0)?.accountBalance)
        }
    }

    /**
     * Formats the balance to two decimals through BillingUtils and puts it into the string
     * resource template; a null balance is passed to the formatter as the text "null".
     */
    private fun displayCurrentBalance(currentbalnce: Double?) {
        val title = String.format(
            thisActivity.getString(R.string.manual_payment_your_balance_is_now),
            BillingUtils.amountTwoDecimalFormatter(currentbalnce.toString())
        )
        yourBalanceIsNowTextView.text = title
    }

    /** Purpose: To initialize views
     *  */
    private fun initViews(thisView : View){
        makeAPaymentBtn = thisView.findViewById(R.id.make_payment_btn)
        notNowTv = thisView.findViewById(R.id.notnowId)
        yourBalanceIsNowTextView = thisView.findViewById(R.id.your_balance_is_now_manual_success_tv)
        // Payment path: pop this screen, log event type 2, then open makePaymentFragment.
        makeAPaymentBtn.setOnClickListener { v: View ->
            presentMakeAPaymentActivity()
        }
        // Not-now path: log event type 0 first, then return to the dashboard.
        notNowTv.setOnClickListener { v: View ->
            trackGoogleAnalyticsEvent(0)
            presentHomeScreen()
        }
    }

    /** Purpose: To navigate to Home
     *  */
    private fun presentHomeScreen(){
        val navController = Navigation.findNavController(requireView())
        // Popping inclusively removes this destination, so pressing back from the next screen does
        // not return to the success message.
        navController.popBackStack(R.id.manualPaymentSuccessFragment, true)
        findNavController().navigate(R.id.billingDashBoard, null)
    }

    /** Purpose: To navigate to the MakePayment screen
     *  */
    private fun presentMakeAPaymentActivity(){
        val navController = Navigation.findNavController(requireView())
        navController.popBackStack(R.id.manualPaymentSuccessFragment, true)
        // Logged after the pop and before the navigate, with selection 2 so the Make_payment
        // parameters are used.
        trackGoogleAnalyticsEvent(2)
        findNavController().navigate(R.id.makePaymentFragment,null)
    }

    //Firebase Analytics Triggers for Billing Events.
    private fun trackGoogleAnalyticsEvent(selectionType:Int) {
        // Starts with the not-now parameters and replaces them only for type 2, so every other
        // value, such as 0, logs Payment_method / bnav_not_now.
        var analyticsParams: Bundle = getAnalyticsParams(0)
        if (selectionType == 2) {
            analyticsParams = getAnalyticsParams(2)
        }
        FirebaseAnalyticsManager.logEvent("button_click", analyticsParams)
    }

    /**
     * Builds the event parameters: 2 gives Make_payment / bnav_make_payment, and any other value
     * gives Payment_method / bnav_not_now; Payment_mode is Manual_payment in both cases.
     */
    private fun getAnalyticsParams(selectionType:Int): Bundle {
        val parameters = Bundle()
        if (selectionType == 2) {
            parameters.putString("event_category", "Make_payment")
            parameters.putString("ITEM_ID", "bnav_make_payment")
            parameters.putString("Payment_mode", "Manual_payment")
        } else {
            parameters.putString("event_category", "Payment_method")
            parameters.putString("ITEM_ID", "bnav_not_now")
            parameters.putString("Payment_mode", "Manual_payment")
        }
        return parameters
    }
}
