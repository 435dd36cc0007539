/*
 * Hosts the billing screens in one navigation graph and starts the payment SDK before they are
 * used. On creation it styles the action bar, binds it to the nav host's controller, builds two
 * view models over a network repository, observes the client token and then requests it; a token
 * id that arrives is passed to MainBrainTreeSDKClass.init. It also starts a user balance request
 * through a separate view model. Up presses are routed by the current destination: most log an
 * analytics event and pop the graph, while the payment method screen compares auto-pay choices and
 * may show a confirmation dialog, whose positive button comes back here through
 * OnAlertDlgClickListener.
 */
package org.torvotor.billingplatform.ui.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.torvotor.valley365.activities.BaseActivity
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import org.torvotor.billingplatform.braintree.MainBrainTreeSDKClass
import org.torvotor.billingplatform.data.api.BillingRetrofitAPIBuilder
import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository
import org.torvotor.billingplatform.listeners.OnAlertDlgClickListener
import org.torvotor.billingplatform.utils.BillingUtils
import org.torvotor.billingplatform.viewmodels.BillingDetailsByUserViewModel
import org.torvotor.billingplatform.viewmodels.BillingInitBraintreeSDKViewModel
import org.torvotor.billingplatform.viewmodels.BillingPlatformViewModelFactory

/**
 * Implements OnAlertDlgClickListener so the activity itself can be handed to the confirmation
 * dialog and receive its button presses.
 */
class BillingDashBoardActivity : BaseActivity(), OnAlertDlgClickListener {

    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var navController: NavController

    private lateinit var billingInitBraintreeSDKViewModel: BillingInitBraintreeSDKViewModel

    private lateinit var billingDetailsByUserViewModel: BillingDetailsByUserViewModel

    /**
     * Set to this activity in onCreate and passed to showConfirmDialog as the listener.
     */
    private lateinit var onAlertDlgClickListener: OnAlertDlgClickListener

    /**
     * Assigned only in initBrainTreeSDKClientToken; reading it before that call throws, because it
     * is lateinit.
     */
    lateinit var thisApp: RenraRenApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setUpToolBar, which looks up nav_host_fragment in this layout.
        setContentView(R.layout.activity_billing_dashboard)

        onAlertDlgClickListener = this
        setUpToolBar()
        // Phones are locked to portrait; tablets, flagged by the isTablet resource, keep any
        // orientation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Order matters: the lateinit view models must exist before observers attach to them, and
        // the observers are in place before the token request is made.
        initViewModels()
        initViewModelObservables()
        initBrainTreeSDKClientToken()
    }

    private fun initViewModels() {
        // Both view models are scoped to this activity through ViewModelProvider, and each gets
        // its own repository instance.
        billingInitBraintreeSDKViewModel = ViewModelProvider(
                this,
                BillingPlatformViewModelFactory(
                        BillingNetWorkCallsRepository()
                )
        )[BillingInitBraintreeSDKViewModel::class.java]

        billingDetailsByUserViewModel = ViewModelProvider(
                this,
                BillingPlatformViewModelFactory(
                        BillingNetWorkCallsRepository()
                )
        )[BillingDetailsByUserViewModel::class.java]
    }

    private fun setUpToolBar() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.primary_blue, null)
        // The !! throws if the theme provides no support action bar.
        supportActionBar!!.apply {
            setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.primary_blue, null)))
            setStackedBackgroundDrawable(ColorDrawable(resources.getColor(R.color.primary_blue, null)))
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            elevation = 0f
        }

        val navHostFragment = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        navController = navHostFragment.navController

        // Built with no top-level destination ids, and used to tie the action bar title and Up
        // button to navController.
        appBarConfiguration = AppBarConfiguration.Builder().build()

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)
    }

    private fun initViewModelObservables() {
        // A null model or a null clientTokenId is ignored, so the SDK is only initialised with a
        // real token id.
        billingInitBraintreeSDKViewModel.billingClientTokenModelLiveData.observe(this, { clientTokenModel ->
            clientTokenModel?.clientTokenId?.let { initBrainTreeSDK(it) }
        })

        billingInitBraintreeSDKViewModel.errorMessageModelLiveData.observe(this, { _ ->

        })
    }

    private fun initBrainTreeSDKClientToken() {
        thisApp = application as RenraRenApplication
        // The API must be built before getClientIDCall, which uses it.
        BillingRetrofitAPIBuilder.createBillingV365RetrofitApi(thisApp)

        billingInitBraintreeSDKViewModel.getClientIDCall(
                BillingUtils.getAPIRequestHeaderParams(
                        this,
                        thisApp
                )
        )
        // The summary's current and past-due balances are the application's, loaded at the start. Its own
        // model, so that the billing details it loads when a balance is owed do not reach the screens' one twice.
        BillingRetrofitAPIBuilder.createBillingAgsenseDevRetrofitApi(thisApp)
        BillingDetailsByUserViewModel(BillingNetWorkCallsRepository()).getUserBalanceAPI(
                BillingUtils.getAgsenseDevAPIRequestHeaderParams(this, thisApp), thisApp, this)
    }

    private fun initBrainTreeSDK(getClientToken: String) {
        MainBrainTreeSDKClass.init(this, getClientToken)
    }

    /**
     * Always returns true. Each plain branch tries the graph's navigateUp first, then the
     * superclass, and only if both report nothing to go back to does it fall through to
     * onBackPressed.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        this.navController = navController
        // A null current destination lands in the else branch.
        when (NavHostFragment.findNavController(supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!).currentDestination?.id) {
            R.id.paymentMethodFragment -> {
                // No navigation happens here; leaving is decided by the auto-pay check or by the
                // dialog's positive button.
                showBackNavigationDialog()
            }
            R.id.billingDashBoard -> {
                // Position 9 logs the Billing_Landing close event.
                trackGoogleAnalyticsEvent(9)
                if (!navController.navigateUp() && !super.onSupportNavigateUp()) {
                    onBackPressed()
                }
            }
            R.id.makePaymentFragment -> {
                // Position 2 logs the Make_payment back event, with an id that depends on
                // isPayInAdvance.
                trackGoogleAnalyticsEvent(2)
                if (!navController.navigateUp() && !super.onSupportNavigateUp()) {
                    onBackPressed()
                }
            }
            R.id.billingAddressFragment -> {
                // Position 0 falls to the default Add_card back parameters.
                trackGoogleAnalyticsEvent(0)
                if (!navController.navigateUp() && !super.onSupportNavigateUp()) {
                    onBackPressed()
                }
            }
            else -> {
                if (!navController.navigateUp() && !super.onSupportNavigateUp()) {
                    onBackPressed()
                }
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun showBackNavigationDialog() {
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        this.navController = navController
        // Leave directly only when the auto-pay choice matches the saved one; otherwise ask for confirmation
        billingDetailsByUserViewModel.paymentWidgetLiveData.observe(this, { paymentWidgetModel ->
            if (!(paymentWidgetModel == null || ((paymentWidgetModel.isAutoPay && !billingDetailsByUserViewModel.isAutomaticPayment) || (!paymentWidgetModel.isAutoPay && billingDetailsByUserViewModel.isAutomaticPayment)))) {
                if (!navController.navigateUp() && !super.onSupportNavigateUp()) {
                    onBackPressed()
                    return@observe
                }
                // Logged only after a successful navigateUp, tagged Manual_payment or
                // Automatic_payment.
                FirebaseAnalyticsManager.logEvent("button_click", getPaymentMethodAnalyticsParams(paymentWidgetModel.isAutoPay))
            } else BillingUtils.showConfirmDialog(
                    this,
                    R.layout.back_navigation_confirmation_dialog_layout,
                    onAlertDlgClickListener,
                    "BillingHome"
            )
        })
        // Removes every observer this activity owns on that LiveData right after adding one, so
        // only a value already held at registration is acted on; a press with no value held
        // triggers neither navigation nor the dialog.
        billingDetailsByUserViewModel.paymentWidgetLiveData.removeObservers(this)
    }

    override fun dialogPositiveBtnSelected(selectedItem: Any?) {
        // Only the "BillingHome" tag, matching the one given to showConfirmDialog, triggers
        // navigation; other items are ignored.
        if (selectedItem is String) {
            when (selectedItem) {
                "BillingHome" -> {
                    popBackStackPaymentMethodFragment()
                }
            }
        }
    }

    override fun dialogNegativeBtnSelected() {

    }

    private fun popBackStackPaymentMethodFragment() {
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        this.navController = navController
        // Empties the held card list before leaving, so it is not reused; a null list is skipped.
        billingDetailsByUserViewModel.allCardsInfoListData.value?.clear()
        // The inclusive flag removes paymentMethodFragment itself as well as anything above it.
        Navigation.findNavController(this, R.id.nav_host_fragment).popBackStack(R.id.paymentMethodFragment, true)
    }

    private fun trackGoogleAnalyticsEvent(position: Int) {
        // Any position other than 2, 4 or 9 maps to the default parameters of position 0.
        var analyticsParams = getAnalyticsParams(0)
        when (position) {
            2 -> analyticsParams = getAnalyticsParams(2)
            4 -> analyticsParams = getAnalyticsParams(4)
            9 -> analyticsParams = getAnalyticsParams(9)
        }
        FirebaseAnalyticsManager.logEvent("button_click", analyticsParams)
    }

    /**
     * Builds the close-event parameters for the payment method screen; Payment_mode reflects the
     * auto-pay flag being left with.
     */
    private fun getPaymentMethodAnalyticsParams(autoPayInfo: Boolean): Bundle {
        val bundle = Bundle()
        bundle.putString("event_category", "Payment_method")
        bundle.putString("ITEM_ID", "bnav_payment_method_close")
        bundle.putString("Payment_mode", if (!autoPayInfo) "Manual_payment" else "Automatic_payment")
        return bundle
    }

    /**
     * Builds the button_click parameters for a position; 9, 2 and 4 have their own sets and every
     * other value takes the Add_card back set.
     */
    private fun getAnalyticsParams(position: Int): Bundle {
        val bundle = Bundle()
        when (position) {
            9 -> {

                bundle.putString(
                        "event_category",
                        "Billing_Landing"
                )
                bundle.putString("ITEM_ID", "bnav_billing_landing_close")
            }
            2 -> {
                bundle.putString(
                        "event_category",
                        "Make_payment"
                )
                bundle.putString(
                        "ITEM_ID",
                        if (billingDetailsByUserViewModel.isPayInAdvance) "bnav_pay_in_advance_close"
                        else "bnav_make_payment_close"
                )
                bundle.putString("Label", "back")
            }
            4 -> {
                bundle.putString(
                        "event_category",
                        "Add_card"
                )
                bundle.putString("Label", "Next")
                bundle.putString("ITEM_ID", "bnav_add_card_move_out")
                bundle.putString(
                        "source",
                        billingDetailsByUserViewModel.paymentType.toStringValue()
                )
            }
            else -> {
                bundle.putString(
                        "event_category",
                        "Add_card"
                )
                bundle.putString("Label", "back")
                bundle.putString("ITEM_ID", "bnav_add_card")
                val paymentType = billingDetailsByUserViewModel.paymentType.toStringValue()
                bundle.putString(
                        "source",
                        paymentType
                )
                // The extra payment method type is added only when the source string is exactly
                // "bnav_payment_method".
                if (paymentType == "bnav_payment_method") {
                    bundle.putString(
                            "Payment_method_type",
                            billingDetailsByUserViewModel.paymentMethodType.toStringValue()
                    )
                }
            }
        }
        return bundle
    }
}
