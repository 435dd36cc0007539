/*
 * Fetches a user's billing details and account balance through the repository's Retrofit calls and
 * turns the responses into LiveData and public state for observers. getBillingDetailsByUser
 * enqueues the details request. Its callback updates the application's pending-payment flag, posts
 * the raw model, then passes the body to parsingLogic. parsingLogic flattens the credits,
 * invoices, payments and refunds of the first query entry into one history list sorted by date,
 * and collects the invoices that still have money due. getUserBalanceAPI stores balances on the
 * application object and chains into getBillingDetailsByUser when the balance is positive. Public
 * vars hold payment selection flags and totals; of these, the shown methods write only
 * totalBalanceValue.
 */
package org.torvotor.billingplatform.viewmodels

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import org.torvotor.billingplatform.data.model.ACHPaymentMethod
import org.torvotor.billingplatform.data.model.AccountBalanceModel
import org.torvotor.billingplatform.data.model.AccountBalanceResponse
import org.torvotor.billingplatform.data.model.BillingAddressObject
import org.torvotor.billingplatform.data.model.BillingHistory
import org.torvotor.billingplatform.data.model.CardFormData
import org.torvotor.billingplatform.data.model.ErrorModel
import org.torvotor.billingplatform.data.model.GetBillingDetailsByUserMainModel
import org.torvotor.billingplatform.data.model.InvoiceBillingProfileObjItem
import org.torvotor.billingplatform.data.model.PaymentWidgetModel
import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository
import org.torvotor.billingplatform.utils.BillingUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BillingDetailsByUserViewModel(private val billingNetWorkCallsRepository: BillingNetWorkCallsRepository) : ViewModel() {
    val billingDetailsByUserViewModel = MutableLiveData<GetBillingDetailsByUserMainModel?>()
    val billingHistoryUserViewModel = MutableLiveData<ArrayList<BillingHistory>?>()
    val cardFormDataModelLiveData = MutableLiveData<CardFormData?>()
    /**
     * Private history list reused across parses. It is cleared at the start of each parse, and
     * this same instance is posted to billingHistoryUserViewModel, so a later parse changes the
     * list an observer already holds.
     */
    private val billingHistoryData = ArrayList<BillingHistory>()
    val errorMessageModelLiveData = MutableLiveData<String?>()
    val invoiceMutableLiveData = MutableLiveData<ArrayList<InvoiceBillingProfileObjItem>?>()
    val selectedInvoicesList = ArrayList<InvoiceBillingProfileObjItem>()
    /**
     * Sum of dueAmount over the payable invoices. Only sumOfAllInvoices recomputes it, so it goes
     * stale until that method is called again after a new parse.
     */
    var totalBalanceValue = 0.0
    var isInvoiceSelected = false
    var isCountrySelectionSuccess = false
    var savedCardCounts = 0
    var selectedPaymentCardType: String? = null
    var selectedPaymentFourDigits: String? = null
    var isAutoPaymentCardType: String? = null
    var isAutoPaymentFourDigits: String? = null
    var isManualPayment = false
    var isAutomaticPayment = false
    var isPayInAdvance = false
    val billingAddressModelLiveData = MutableLiveData<BillingAddressObject?>()
    var isDefaultAddressSelected = true
    var isNewCard = false
    var isCardUpdated = false
    var totalAmount = 0.0
    var invoicesTotalAmount = 0.0
    var isEditCardSelected = false
    var isAddCardSelected = false
    var paymentMethodId = 0
    var invoicesCount = 0
    var paymentNonceValue: String? = null
    val allCardsInfoListData = MutableLiveData<LinkedHashMap<String, ArrayList<Any>>?>()
    val paymentWidgetLiveData = MutableLiveData<PaymentWidgetModel?>()
    /**
     * The same instance is assigned to invoiceMutableLiveData, so clearing it at the start of a
     * parse also empties the list that LiveData exposes, without notifying observers.
     */
    private val invoiceBillingProfileList = ArrayList<InvoiceBillingProfileObjItem>()
    val errorModelLiveData = MutableLiveData<ErrorModel?>()
    val achPaymentMethodLiveData = MutableLiveData<ACHPaymentMethod?>()
    var paymentMethodType: PaymentMethodType = PaymentMethodType.CREDIT_CARD
    val userBalanceLiveData = MutableLiveData<Boolean>()
    private var accountBalanceMutableLiveData = MutableLiveData<ArrayList<AccountBalanceModel?>?>()
    /**
     * Defaults to the setup variant until a caller sets it, for example from
     * PaymentWidgetData.setType.
     */
    var paymentType: PaymentWidgetData = PaymentWidgetData.SetupPaymentMethod
    val paymentPendingStatusLiveData = MutableLiveData<Boolean>()
    /**
     * Does nothing when the repository returns no Call. Retrofit on Android runs enqueue callbacks
     * on the main thread, and parsingLogic relies on that because it assigns LiveData values
     * directly instead of posting them.
     */
    fun getBillingDetailsByUser(requestParams: Map<String, String?>, thisApp: RenraRenApplication) {
        billingNetWorkCallsRepository.getBillingDetailsByUser(requestParams)?.enqueue(object : Callback<GetBillingDetailsByUserMainModel?> {
            override fun onResponse(call: Call<GetBillingDetailsByUserMainModel?>, response: Response<GetBillingDetailsByUserMainModel?>) {
                // Set to true first and overwritten only when a body exists. On a null body, for
                // example an HTTP error response, the flag stays true and
                // paymentPendingStatusLiveData is not posted. A worked case: statuses SETTLED,
                // pending, SETTLED give true, because the status match ignores case.
                thisApp.isPaymentPendingStatus = true
                if (response.body() != null) {
                    // A payment is pending when the latest matching payment entry has status PENDING
                    val paymentPending = response.body()?.queryResponse?.get(0)?.paymentBillingProfileObj?.lastOrNull { it?.creditCardTransactionStatus.equals("PENDING", true) }
                    thisApp.isPaymentPendingStatus = paymentPending != null
                    paymentPendingStatusLiveData.postValue(thisApp.isPaymentPendingStatus)
                }
                // Posted even when the body is null, so observers must treat null as "no details"
                // rather than waiting for a failure callback.
                billingDetailsByUserViewModel.postValue(response.body())
                parsingLogic(response.body())
            }

            // On a transport failure only the message is posted. The pending flag, history and
            // invoice LiveData keep their previous values.
            override fun onFailure(call: Call<GetBillingDetailsByUserMainModel?>, exception: Throwable) {
                errorMessageModelLiveData.postValue(exception.message)
            }
        })
    }

    /**
     * Returns early when the model or its queryResponse is null, which leaves the previous history
     * and invoice lists untouched. Only the first query entry is read. Sections are appended in a
     * fixed order: credits, invoices, payments, refunds. The final sort then reorders them, so
     * that append order matters only between entries with equal dates.
     */
    private fun parsingLogic(getBillingDetailsByUserMainModel: GetBillingDetailsByUserMainModel?) {
        val query = getBillingDetailsByUserMainModel?.queryResponse ?: return
        billingHistoryData.clear()
        invoiceBillingProfileList.clear()
        // A credit entry enters the history only when all five copied fields are non-null,
        // creditType included.
        if (!query[0].creditBillingProfileObj.isNullOrEmpty()) {
            for (creditProfile in query[0].creditBillingProfileObj!!) {
                val type = creditProfile!!.type
                val createdValue = creditProfile.created
                val amount = creditProfile.amount
                val idValue = creditProfile.id
                val creditType = creditProfile.creditType
                val billingHistory = BillingHistory(type = type, created = createdValue, amount = amount, id = idValue, creditType = creditType)
                if (billingHistory.id != null && billingHistory.amount != null && billingHistory.created != null && billingHistory.type != null && billingHistory.creditType != null) {
                    billingHistoryData.add(billingHistory)
                }
            }
        }
        if (!query[0].invoiceBillingProfileObj.isNullOrEmpty()) {
            for (invoiceProfile in query[0].invoiceBillingProfileObj!!) {
                val invoiceType = invoiceProfile?.type
                val invoiceIdValue = invoiceProfile?.id
                val invoiceCreated = invoiceProfile?.created
                val billingCycleStartDateValue = invoiceProfile?.billingCycleStartDate
                val billingCycleEndDateValue = invoiceProfile?.billingCycleEndDate
                val dueAmount = invoiceProfile?.dueAmount
                val dueDateValue = invoiceProfile?.dueDate
                val totalAmount = invoiceProfile?.totalAmount
                val taxTotalAmount = invoiceProfile?.taxTotalAmount
                val grandTotalAmount = invoiceProfile?.grandTotalAmount
                val paymentAmountValue = invoiceProfile?.paymentAmount
                val creditAmountValue = invoiceProfile?.creditAmount
                val refundDateValue = invoiceProfile?.approvalDate
                // Date shown in the history; entries of other types get none and are skipped
                var billingHistoryDate: String? = null
                when {
                    // These are exact, case-sensitive matches. For example, "payment" in lower
                    // case matches no branch, gets no date, and so is left out of the history.
                    invoiceType.equals("Payment", false) || invoiceType.equals("Credit", false) || invoiceType.equals("Refund", false) -> {
                        billingHistoryDate = invoiceProfile?.created
                    }

                    // Invoices use approvalDate as their history date. An invoice with no
                    // approvalDate is therefore missing from the history even when it is added to
                    // the payable list below.
                    invoiceType.equals("Invoice", false) -> {
                        billingHistoryDate = invoiceProfile?.approvalDate
                        // Only invoices that still owe money become payable. A dueAmount of 12.5
                        // is added; 0.0 or null is not, although that invoice can still appear in
                        // the history.
                        if (dueAmount != null && dueAmount > 0) {
                            val invoiceModel = InvoiceBillingProfileObjItem(
                                    id = invoiceIdValue,
                                    created = invoiceCreated,
                                    billingCycleStartDate = billingCycleStartDateValue,
                                    billingCycleEndDate = billingCycleEndDateValue,
                                    totalAmount = totalAmount,
                                    dueAmount = dueAmount,
                                    dueDate = dueDateValue,
                                    taxTotalAmount = taxTotalAmount,
                                    grandTotalAmount = grandTotalAmount,
                                    paymentAmount = paymentAmountValue,
                                    creditAmount = creditAmountValue,
                                    approvalDate = refundDateValue,
                                    type = invoiceType
                            )
                            invoiceBillingProfileList.add(invoiceModel)
                            // Reassigned after each addition with the same list instance. If no
                            // invoice is due, this never runs: the LiveData stays null on a first
                            // parse, or keeps the now-empty list on later parses.
                            invoiceMutableLiveData.value = invoiceBillingProfileList
                        }
                    }
                }
                // The history amount is the local totalAmount, which shadows the class field of
                // the same name, not grandTotalAmount. A missing grand total becomes 0.0 here.
                val billingHistory = BillingHistory(
                        type = invoiceType,
                        created = billingHistoryDate,
                        amount = totalAmount,
                        id = invoiceIdValue,
                        dueDate = dueDateValue,
                        dueAmount = dueAmount,
                        grandTotalAmount = grandTotalAmount ?: 0.0,
                        taxTotalAmount = taxTotalAmount,
                        paymentAmount = paymentAmountValue,
                        creditedAmount = creditAmountValue
                )
                // Unlike credit entries, invoice-section entries do not require creditType. An
                // entry with a null created date, which covers every unmatched type, is still
                // filtered out here.
                if (billingHistory.id != null && billingHistory.amount != null && billingHistory.created != null && billingHistory.type != null) {
                    billingHistoryData.add(billingHistory)
                }
            }
        }
        // Payment entries keep their transaction status and decline fields so the history can show
        // them. The local paymentType shadows the class's paymentType property only inside this
        // loop.
        if (!query[0].paymentBillingProfileObj.isNullOrEmpty()) {
            for (paymentProfile in query[0].paymentBillingProfileObj!!) {
                val paymentType = paymentProfile!!.type
                val paymentDetailType = paymentProfile.paymentType
                val paymentCreatedDate = paymentProfile.created
                val paymentAmount = paymentProfile.amount
                val creditCardNumber = paymentProfile.checkNumber
                val refundAmount = paymentProfile.refundAmount
                val creditCardStatus = paymentProfile.creditCardTransactionStatus
                val paymentMethodError = paymentProfile.torvotorDeclineAmount
                val torvotorCreditCardStatus = paymentProfile.torvotorCreditCardStatus
                val paymentId = paymentProfile.id
                val billingHistory = BillingHistory(
                        type = paymentType,
                        created = paymentCreatedDate,
                        amount = paymentAmount,
                        id = paymentId,
                        checkNumber = creditCardNumber,
                        refundAmount = refundAmount,
                        creditCardTransactionStatus = creditCardStatus,
                        torvotorDeclineAmount = paymentMethodError,
                        torvotorCreditCardStatus = torvotorCreditCardStatus,
                        paymentType = paymentDetailType
                )
                if (billingHistory.id != null && billingHistory.amount != null && billingHistory.created != null && billingHistory.type != null) {
                    billingHistoryData.add(billingHistory)
                }
            }
        }
        // A refund's amount is stored in refundAmount while the amount field is left unset, so
        // consumers must read refundAmount for these rows.
        query[0].refundPaymentItemObj?.let { refundPaymentItemObjArrayList ->
            for (refundPayment in refundPaymentItemObjArrayList) {
                val id = refundPayment!!.id
                val amount = refundPayment.amount
                val created = refundPayment.created
                val type = refundPayment.type
                val billingHistory = BillingHistory(
                        type = type,
                        created = created,
                        id = id,
                        refundAmount = amount
                )
                // Checks the copied locals rather than the built object, with the same four-field
                // rule as the other sections.
                if (id != null && amount != null && created != null && type != null) {
                    billingHistoryData.add(billingHistory)
                }
            }
        }
        // Overwritten on every successful parse, including with null when the entry lacks these
        // objects.
        paymentWidgetLiveData.value = query[0].PaymentWidgetModel
        achPaymentMethodLiveData.value = query[0].achPaymentMethod
        // created is a String, so the sort is lexicographic. The order is chronological only for
        // formats whose text sorts in time order, such as year-first timestamps. Every entry that
        // was kept has a non-null created value.
        if (billingHistoryData.size > 1) {
            billingHistoryData.sortByDescending { it.created }
        }
        // Posts the same mutable instance that the next parse clears and refills.
        billingHistoryUserViewModel.postValue(billingHistoryData)
    }

    /**
     * Returns without resetting totalBalanceValue when no invoice list was ever set, so an older
     * total survives. With payable dues of 40.0 and 12.5, the total becomes 52.5; an empty list
     * gives 0.0.
     */
    fun sumOfAllInvoices() {
        if (invoiceMutableLiveData.value == null) {
            return
        }
        totalBalanceValue = 0.0
        for (invoice in invoiceMutableLiveData.value!!) {
            totalBalanceValue += (invoice?.dueAmount ?: 0.0)
        }
    }

    /**
     * Copies the nine address fields into a new object. A null input yields an object whose fields
     * are all null instead of null itself.
     */
    fun getBillingAddressObject(billingAddress: BillingAddressObject?): BillingAddressObject {
        return BillingAddressObject(
                firstName = billingAddress?.firstName,
                lastName = billingAddress?.lastName,
                streetAddress = billingAddress?.streetAddress,
                extendedAddress = billingAddress?.extendedAddress,
                locality = billingAddress?.locality,
                region = billingAddress?.region,
                postalCode = billingAddress?.postalCode,
                phoneNumber = billingAddress?.phoneNumber,
                countryName = billingAddress?.countryName
        )
    }

    /**
     * The callback zeroes the three balances before reading the response, so values from an
     * earlier call do not survive a partial or empty one. userBalanceLiveData is posted only when
     * the body or its queryResponse is null. When balances load, nothing is posted on it.
     * userBalanceAPICompleted is set on every path, but a failure leaves earlier balances in
     * place.
     */
    fun getUserBalanceAPI(requestParams: Map<String, String?>, thisApp: RenraRenApplication, context: Context) {
        billingNetWorkCallsRepository.getAccountBalance(requestParams)?.enqueue(object : Callback<AccountBalanceResponse?> {
            override fun onResponse(call: Call<AccountBalanceResponse?>, response: Response<AccountBalanceResponse?>) {
                thisApp.userBalance = 0.0
                thisApp.currentBalance = 0.0
                thisApp.pastDueBalance = 0.0
                if (response.body() != null) {
                    var accountBalanceTotalAmount: Double? = null
                    var pastDueAmount: Double? = null
                    if (response.body()?.queryResponse != null) {
                        accountBalanceTotalAmount = response.body()?.queryResponse?.get(0)?.accountBalance
                        pastDueAmount = response.body()?.queryResponse?.get(0)?.pastDueBalance
                        try {
                            if (accountBalanceTotalAmount != null) {
                                thisApp.userBalance = accountBalanceTotalAmount
                                thisApp.currentBalance = accountBalanceTotalAmount
                            }
                            if (pastDueAmount != null) {
                                thisApp.pastDueBalance = pastDueAmount
                            }
                            // Only a positive balance triggers the details request. For example,
                            // 25.0 fetches details with headers from BillingUtils, while 0.0 or a
                            // negative value does not. That request overwrites the pending flag
                            // asynchronously, after userBalanceAPICompleted is already true.
                            if (thisApp.userBalance > 0) {
                                getBillingDetailsByUser(BillingUtils.getAgsenseDevAPIRequestHeaderParams(context, thisApp), thisApp)
                            }
                        } catch (nfe: NumberFormatException) {
                            nfe.printStackTrace()
                        }
                    } else {
                        userBalanceLiveData.postValue(true)
                    }
                } else {
                    userBalanceLiveData.postValue(true)
                }
                thisApp.userBalanceAPICompleted = true
            }

            override fun onFailure(call: Call<AccountBalanceResponse?>, t: Throwable) {
                thisApp.userBalanceAPICompleted = true
            }
        })
    }

    /**
     * Maps between the enum and string keys. setType and toStringValue round-trip:
     * "bnav_payment_method" gives PaymentMethod. Any other string, including the setup key, gives
     * SetupPaymentMethod.
     */
    enum class PaymentWidgetData {
        SetupPaymentMethod, PaymentMethod;

        companion object {
            fun setType(type: String): PaymentWidgetData {
                return when (type) {
                    "bnav_payment_method" -> PaymentMethod
                    else -> SetupPaymentMethod
                }
            }
        }

        fun toStringValue(): String {
            return when (this) {
                PaymentMethod -> "bnav_payment_method"
                else -> "bnav_set_up_payment_method"
            }
        }
    }

    /**
     * setType matches only the exact string "ACH", so "ach" maps to CREDIT_CARD. "Credit Card"
     * from toStringValue also lands in the else branch, so both values round-trip.
     */
    enum class PaymentMethodType {
        CREDIT_CARD, ACH;

        fun toStringValue(): String {
            return when (this) {
                ACH -> "ACH"
                else -> "Credit Card"
            }
        }

        companion object {
            fun setType(type: String): PaymentMethodType {
                return when (type) {
                    "ACH" -> ACH
                    else -> CREDIT_CARD
                }
            }
        }
    }
}
