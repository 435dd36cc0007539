/*
 * Shows the user's saved payment cards and lets them pick one to charge or start entering a new
 * card, passing the choice on through activity-scoped view models. onCreate gets the hosting
 * BillingDashBoardActivity and both view models; onCreateView binds the views, requests the card
 * list and attaches the adapter; onViewCreated then starts observing the list and its errors.
 * Picking a saved card writes its id, last four digits and type into
 * BillingDetailsByUserViewModel, blocks touches on the window and fetches that payment method.
 * That result either posts the billing address and opens the payment summary or shows an error,
 * and touches are unblocked afterwards.
 */
package org.torvotor.billingplatform.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.views.LoadingBarView

import org.torvotor.billingplatform.data.api.BillingRetrofitAPIBuilder
import org.torvotor.billingplatform.data.model.CardFormData
import org.torvotor.billingplatform.data.model.ErrorModel
import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository
import org.torvotor.billingplatform.listeners.OnClickListener
import org.torvotor.billingplatform.ui.activities.BillingDashBoardActivity
import org.torvotor.billingplatform.ui.adapters.ChooseCreditCardAdapter
import org.torvotor.billingplatform.utils.BillingUtils
import org.torvotor.billingplatform.viewmodels.BillingDetailsByUserViewModel
import org.torvotor.billingplatform.viewmodels.BillingPlatformViewModelFactory
import org.torvotor.billingplatform.viewmodels.GetPaymentMethodsViewModel

/**
 * A [Fragment] that lets the user choose a saved credit card to charge
 * or start entering a new one.
 */
class ChooseCreditCardFragment : Fragment(), OnClickListener {

    private lateinit var snackBarLayout: CoordinatorLayout
    private lateinit var newCardTextView: AppCompatTextView
    private lateinit var cardsAdapter: ChooseCreditCardAdapter
    /**
     * Created once in onCreate and scoped to the activity, so every fragment asking the same
     * activity's provider gets this instance.
     */
    private var paymentMethodsViewModel: GetPaymentMethodsViewModel? = null
    private lateinit var chooseCardList: RecyclerView
    private lateinit var loadingBarView: LoadingBarView
    private lateinit var noCardsTv: AppCompatTextView
    /**
     * Set only when the host is a BillingDashBoardActivity; otherwise it stays uninitialized and
     * the later reads of thisApp throw.
     */
    private lateinit var thisActivity: BillingDashBoardActivity
    private lateinit var creditCardListtitle: AppCompatTextView
    /**
     * Activity-scoped, so the selection written here can be read by other fragments of the same
     * activity, such as the screens this one navigates to.
     */
    private var billingDetailsByUserViewModel: BillingDetailsByUserViewModel? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateView because getPaymentMethods reads thisActivity.
        initActivityInstance()
        initPaymentMethodViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = View.inflate(context, R.layout.fragment_choose_credit_card, null)
        // initView must come before getPaymentMethods: showLoadingBar skips silently while
        // loadingBarView is uninitialized.
        initView(view)
        getPaymentMethods()
        // The adapter is attached after the request starts; the list observer checks that the
        // adapter is initialized before updating it.
        setUpView()

        return view
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Registered once the view exists, because the callbacks change chooseCardList and
        // noCardsTv.
        addViewModelObservables()
    }

    private fun initPaymentMethodViewModel() {
        // The null checks make repeated calls reuse the instances already obtained.
        if (paymentMethodsViewModel == null)
        {
            // The factory supplies the repository this view model needs; the activity as owner
            // shares the instance across its fragments.
            paymentMethodsViewModel =
                ViewModelProvider(requireActivity(), BillingPlatformViewModelFactory(BillingNetWorkCallsRepository()))[GetPaymentMethodsViewModel::class.java]
        }

        if (billingDetailsByUserViewModel == null)
        {
            billingDetailsByUserViewModel =
                ViewModelProvider(requireActivity())[BillingDetailsByUserViewModel::class.java]

        }

    }

    private fun setUpView() {
        // Returns without setting anything if initView has not bound the list.
        if (!this::chooseCardList.isInitialized)
            return
        chooseCardList.layoutManager = LinearLayoutManager(activity,
            RecyclerView.VERTICAL,
            false)
        cardsAdapter = ChooseCreditCardAdapter(this,requireActivity())
        cardsAdapter.onItemClickListener = this
        chooseCardList.adapter = cardsAdapter
    }

    private fun initView(view: View) {
        snackBarLayout = view.findViewById(R.id.layoutForSnackBar)
        chooseCardList = view.findViewById(R.id.cards_options_list)
        loadingBarView = view.findViewById<View>(R.id.loadingBar_View) as LoadingBarView
        noCardsTv = view.findViewById(R.id.nocards_textview)
        // Starts visible, so the empty message shows until the list observer finds at least one
        // card.
        noCardsTv.visibility = View.VISIBLE
        creditCardListtitle = view.findViewById(R.id.credit_card_list_title)
        creditCardListtitle.text = getString(R.string.choose_credit_credit_card_to_charge)
        loadingBarView.xButton.visibility = View.GONE
        newCardTextView = view.findViewById(R.id.addcard_textview)
        newCardTextView.text = getString(R.string.choose_new_card_title)
        newCardTextView.setOnClickListener {
            // Resets the shared selection: id 0 and isNewCard true replace any saved card picked
            // earlier.
            billingDetailsByUserViewModel?.paymentMethodId = 0
            billingDetailsByUserViewModel?.isNewCard = true
            findNavController().navigate(R.id.cardTransactionFragment, bundleOf("Title" to getString(R.string.make_payment_title)))
        }
    }

    /**
     * Reached only after a successful lookup of the chosen card.
     */
    private fun presentBillingAddressScreen() {
        val params = bundleOf("Title" to requireActivity().getString(R.string.make_payment_title))
        findNavController().navigate(R.id.makePaymentSummaryFragment, params)
    }

    /**
     * Called by the adapter, which got this fragment as onItemClickListener in setUpView. The cast
     * throws if anything other than a CardFormData arrives, and paymentMethodId!! throws when the
     * id is null.
     */
    override fun onItemInputOptionsClick(
        groupPosition: Any?,
        any: Any?
    ) {
        // here the group position carries the selected card's data
        val cardFormData = groupPosition as CardFormData

        billingDetailsByUserViewModel!!.paymentMethodId = cardFormData.paymentMethodId!!.toInt()
        billingDetailsByUserViewModel!!.selectedPaymentFourDigits = cardFormData.lastFour
        billingDetailsByUserViewModel!!.selectedPaymentCardType = cardFormData.cardTypeString
        billingDetailsByUserViewModel?.isNewCard = false
        // A nonce left by the card form (a card added or entered earlier) is not this card's.
        billingDetailsByUserViewModel?.paymentNonceValue = null
        // Touches stay blocked until the lookup observer or the error observer calls
        // clearFlagNotTouchable.
        setFlagNotTouchable() // disables user touches
        showLoadingBar()
        getPaymentMethodById(cardFormData)
    }

    private fun initActivityInstance() {
        if (activity is BillingDashBoardActivity)
            thisActivity = activity as BillingDashBoardActivity
    }

    private fun getPaymentMethods() {
        showLoadingBar()
        // Called before each list request, using the app object held by the hosting activity.
        BillingRetrofitAPIBuilder.createBillingV365RetrofitApi(thisActivity.thisApp)
        paymentMethodsViewModel?.getPaymentMethods(
            BillingUtils.getAPIRequestHeaderParams(
                requireContext(),
                thisActivity.thisApp
            ))
    }

    /**
     * Acts only while the bar is active, so calling it with nothing showing does nothing;
     * otherwise it swaps in the final message and icon before dismissing.
     */
    private fun dismissLoadingBar(message: String, iconId: Int) {
        if (this::loadingBarView.isInitialized && loadingBarView.isActive)
        {
            loadingBarView.setViewModel(
                message,
                false,
                true,
                true,
                iconId,
                R.color.valley_gray_color
            )
            loadingBarView.show()
            loadingBarView.dismiss(1000)
        }
    }

    private fun showLoadingBar() {
        // Skips a bar that is already active, so a second call does not reset the one showing.
        if (this::loadingBarView.isInitialized && loadingBarView.isActive.not())
        {
            loadingBarView.setViewModel(
                getString(R.string.downloading_data_title),
                false,
                true,
                false,
                -1,
                R.color.white
            )
            loadingBarView.show()
        }
    }

    /**
     * Both observers use the activity as lifecycle owner. The list callback first closes an active
     * bar with a result message, then shows the cards or the empty message.
     */
    private fun addViewModelObservables() {
        // get payment methods view model
        paymentMethodsViewModel?.getPaymentMethodsViewModel?.observe(requireActivity())
        {checkItems->

            if (this::loadingBarView.isInitialized && loadingBarView.isActive)
            {
                val message: String
                val iconId: Int

                // A null result picks the error text and icon; anything else picks "download
                // complete".
                if (checkItems == null)
                {
                    message = thisActivity.getString(R.string.error_downloading_date_title)
                    iconId = R.drawable.error
                } else
                {
                    message = thisActivity.getString(R.string.download_complete)
                    iconId = R.drawable.success
                }
                dismissLoadingBar(message, iconId)

                // The early return sits inside the active-bar branch; when no bar is active, the
                // list code below runs.
                if (checkItems == null)
                    return@observe
            }

            // show the saved cards or the empty list message
            val values = checkItems.paymentMethods
            var noCards = true

            // Example: a null or empty list keeps noCards true, hiding the list and showing the
            // message; three cards show the list and set savedCardCounts to 3.
            if (values != null && values.isNotEmpty())
                noCards = false

            if (noCards.not())
            {
                chooseCardList.visibility = View.VISIBLE
                noCardsTv.visibility = View.GONE

                val pMethods = checkItems.paymentMethods
                // Stores the card count in the shared view model for other readers.
                billingDetailsByUserViewModel?.savedCardCounts = pMethods!!.size
                if (this::cardsAdapter.isInitialized)
                    cardsAdapter.updateList(pMethods!!)


            }
            else
            {
                chooseCardList.visibility = View.GONE
                noCardsTv.visibility = View.VISIBLE
            }

        }

        // on error viewmodel
        paymentMethodsViewModel?.errorMessageModelLiveData?.observe(requireActivity())
        { errorMessageModel ->

            try {

                // Closes the bar with the error text; touches need no clearing, since loading the
                // list does not block them.
                val message =thisActivity.getString(R.string.error_downloading_date_title)
                val iconId = R.drawable.error

                dismissLoadingBar(message, iconId)

            }
            catch (e : Exception)
            {
                e.printStackTrace()
            }
        }

    }

    /**
     * The result observer is attached before the request is sent.
     */
    private fun getPaymentMethodById(cardFormData: CardFormData?)
    {
        observePaymentMethodByIdData()
        paymentMethodsViewModel?.getPaymentMethodById(BillingUtils.getAPIRequestHeaderParams(
            thisActivity,
            thisActivity.thisApp
        ), cardFormData?.paymentMethodId)
    }

    private fun observePaymentMethodByIdData() {

        // Owned by the view lifecycle, so it is removed when this fragment's view is destroyed.
        paymentMethodsViewModel?.getPaymentMethodByIdViewModelLiveData?.observe(viewLifecycleOwner)
        { paymentMethodObject ->

            var message = thisActivity.getString(R.string.download_complete)
            var iconId = R.drawable.success

            // Counts as a valid reply only when the object exists and its errorModel is null or
            // empty.
            if (paymentMethodObject != null
                && (paymentMethodObject.errorModel == null || paymentMethodObject.errorModel.isEmpty())) {

                // isSuccessful must be exactly true; otherwise the bar still closes with the
                // success message but nothing navigates.
                if (paymentMethodObject.isSuccessful != null && paymentMethodObject.isSuccessful == true) {
                    // Prevents posting and navigating once the fragment is detached.
                    if (activity != null && isAdded) {
                        // Null is posted first, then the address built from the reply's
                        // billingAddress.
                        billingDetailsByUserViewModel?.billingAddressModelLiveData?.postValue(null)
                        billingDetailsByUserViewModel?.billingAddressModelLiveData?.postValue(billingDetailsByUserViewModel?.getBillingAddressObject(paymentMethodObject.billingAddress))
                        presentBillingAddressScreen()
                    } // end of if statement
                } // end of if statement

            } // end of if statement

            else {
                // A null reply or one carrying errors replaces the message and icon and shows the
                // snackbar.
                message = thisActivity.getString(R.string.error_downloading_date_title)
                iconId = R.drawable.error
                showErrorSnackBar()
            } // end of if else statements

            // dismiss the loading bar
            dismissLoadingBar(message, iconId)
            // clear not touchable state
            clearFlagNotTouchable()

        } // end of paymentMethodObject event observer lambda

        // Removes only activity-owned observers of this LiveData; the one above belongs to
        // viewLifecycleOwner and stays.
        paymentMethodsViewModel?.getPaymentMethodByIdViewModelLiveData?.removeObservers(
            requireActivity())

        // observe on get list error
        observeErrorModelLiveData()

    }

    /**
     * Anchors the snackbar in layoutForSnackBar, always with the generic download-error text.
     */
    private fun showErrorSnackBar() {
        BillingUtils.showSnackBar(snackBarLayout,
            thisActivity,
            ErrorModel(
                1,
                thisActivity.getString(R.string.error_downloading_date_title)
            )
        )
    }

    /**
     * Handles errors from the single-card lookup: it closes the bar, shows the snackbar and
     * unblocks touches set in onItemInputOptionsClick.
     */
    private fun observeErrorModelLiveData() {
        // on error viewmodel
        paymentMethodsViewModel?.errorMessageModelLiveData?.observe(requireActivity())
        { errorMessageModel ->

            try {

                val message =thisActivity.getString(R.string.error_downloading_date_title)
                val iconId = R.drawable.error

                dismissLoadingBar(message, iconId)
                showErrorSnackBar()
                // clear not touchable state
                clearFlagNotTouchable()

            }
            catch (e : Exception)
            {
                // Still unblocks touches, so a failure here cannot leave the window untouchable.
                e.printStackTrace()
                clearFlagNotTouchable()
            }


        }

        paymentMethodsViewModel?.errorMessageModelLiveData?.removeObservers(requireActivity())

    }

    private fun clearFlagNotTouchable() {
        // requireActivity throws when the fragment is not attached, hence the guard.
        if (activity != null && isAdded)
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun setFlagNotTouchable() {
        // The flag applies to the whole window, blocking every touch until clearFlagNotTouchable
        // removes it.
        requireActivity().window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

} // end of ChooseCreditCardFragment class
