/*
 * Checks a card form on the device, then either turns a new card into a payment nonce or carries
 * changes to a saved card, and in both cases opens the billing address screen with the same title.
 * The `cardType` field is set only by `onCardTypeChanged`, which the number watcher and
 * `showPaymentMethod` both call. That field drives the length filter, the digit grouping, the
 * expected security code length and the number check. Both view models are scoped to the activity,
 * so values written here reach the address screen. Edit mode is taken from `isEditCardSelected`,
 * which is read again on each submit.
 */
package org.torvotor.billingplatform.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.braintreepayments.api.Card

import java.util.Calendar

import net.renraren.wagnetmobile.R

import org.torvotor.billingplatform.braintree.MainBrainTreeSDKClass
import org.torvotor.billingplatform.data.model.CardFormData
import org.torvotor.billingplatform.data.model.GetPaymentMethodById
import org.torvotor.billingplatform.data.model.GetPaymentMethodByIdModelData
import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository
import org.torvotor.billingplatform.listeners.OnCardFormSubmitListener
import org.torvotor.billingplatform.listeners.OnCardTypeChangedListener
import org.torvotor.billingplatform.ui.activities.BillingDashBoardActivity
import org.torvotor.billingplatform.ui.adapters.CardFormErrorInfoWidgetViewAdapter
import org.torvotor.billingplatform.ui.customviews.CardHolderNameEditText
import org.torvotor.billingplatform.ui.customviews.ErrorEditText
import org.torvotor.billingplatform.utils.BillingUtils
import org.torvotor.billingplatform.utils.CardType
import org.torvotor.billingplatform.utils.SpaceSpan
import org.torvotor.billingplatform.viewmodels.BillingDetailsByUserViewModel
import org.torvotor.billingplatform.viewmodels.BillingPlatformViewModelFactory
import org.torvotor.billingplatform.viewmodels.GetPaymentMethodsViewModel

/**
 * The card form, the payment SDK's card entry (the SDK is not served here: see
 * stubs/java/com/braintreepayments/api): card number, expiry, security code and name on card. A refused
 * entry lists its errors. A new card is turned into a payment nonce and goes on to the billing address
 * (FragmentBillingAddressWidget), which saves it. A card being edited shows its brand and last four
 * digits as GetPaymentMethodById gave them; its name and expiry can be changed, then its address.
 */
class CardTransactionFragment: Fragment(), OnCardFormSubmitListener, OnCardTypeChangedListener {
    private lateinit var cardTypeLabel: AppCompatTextView
    private lateinit var cardNumberEditText: ErrorEditText
    private lateinit var expirationEditText: ErrorEditText
    private lateinit var cvvEditText: ErrorEditText
    private lateinit var cardHolderNameEditText: CardHolderNameEditText
    private lateinit var cardFormErrorInfoWidgetViewAdapter: CardFormErrorInfoWidgetViewAdapter
    private lateinit var billingDetailsByUserViewModel: BillingDetailsByUserViewModel
    private lateinit var paymentMethodsViewModel: GetPaymentMethodsViewModel
    /**
     * Starts as EMPTY, and EMPTY counts as an invalid number in `cardFormErrors` whenever the
     * number field is enabled.
     */
    private var cardType = CardType.EMPTY

    /** The card being edited, and its values as loaded (the address widget saves only a change). */
    private var paymentMethodById: GetPaymentMethodById? = null
    private var loadedPaymentMethod: GetPaymentMethodByIdModelData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = View.inflate(requireContext(), R.layout.fragment_card_transaction, null)
        // Both view models come from the activity's provider, so the address fragment sees the
        // same instances.
        billingDetailsByUserViewModel = ViewModelProvider(requireActivity())[BillingDetailsByUserViewModel::class.java]
        paymentMethodsViewModel = ViewModelProvider(
            requireActivity(), BillingPlatformViewModelFactory(BillingNetWorkCallsRepository())
        )[GetPaymentMethodsViewModel::class.java]
        cardTypeLabel = view.findViewById(R.id.card_type_label)
        cardNumberEditText = view.findViewById(R.id.card_number)
        expirationEditText = view.findViewById(R.id.card_expiration)
        cvvEditText = view.findViewById(R.id.card_cvv)
        cardHolderNameEditText = view.findViewById(R.id.card_holder_name)
        val errorList = view.findViewById<RecyclerView>(R.id.card_form_errors)
        errorList.layoutManager = LinearLayoutManager(requireContext())
        cardFormErrorInfoWidgetViewAdapter = CardFormErrorInfoWidgetViewAdapter(requireContext())
        errorList.adapter = cardFormErrorInfoWidgetViewAdapter
        cardNumberEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(editable: Editable) {
                // In edit mode the field is disabled and holds the "ending in" text, so that text
                // is never parsed for a brand or given spans.
                if (!cardNumberEditText.isEnabled) return
                val type = CardType.forCardNumber(editable.toString())
                // The type is passed on only when it changes, so the label and filter are not
                // reset on every keystroke.
                if (type != cardType) onCardTypeChanged(type)
                // The number shows in groups (SpaceSpan) once it reaches the brand's last space.
                editable.getSpans(0, editable.length, SpaceSpan::class.java).forEach { editable.removeSpan(it) }
                // Old spans are always removed first, so re-applying them on each edit does not
                // stack them; a shorter number is left without grouping.
                if (editable is SpannableStringBuilder && editable.length >= cardType.spaceIndices.last()) {
                    BillingUtils.addSpans(cardType, editable)
                }
            }
        })
        view.findViewById<View>(R.id.card_form_submit).setOnClickListener { onCardFormSubmit() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as BillingDashBoardActivity).supportActionBar?.setTitle(arguments?.getString("Title"))
        if (billingDetailsByUserViewModel.isEditCardSelected) {
            // Only edit mode observes the payment method; the observer is tied to the view's
            // lifecycle and skips null values.
            paymentMethodsViewModel.getPaymentMethodViewModelLiveData.observe(viewLifecycleOwner) { it?.let { showPaymentMethod(it) } }
        }
    }

    private fun showPaymentMethod(paymentMethod: GetPaymentMethodById) {
        paymentMethodById = paymentMethod
        // Only the first emission is kept as the loaded values, so later emissions or edits do not
        // move the baseline.
        if (loadedPaymentMethod == null) {
            loadedPaymentMethod = GetPaymentMethodByIdModelData(
                CardFormData(
                    paymentMethodId = paymentMethod.paymentMethodId, lastFour = paymentMethod.lastFour,
                    cardTypeString = paymentMethod.cardTypeString, isAutoPay = paymentMethod.isAutoPay,
                    cardHolderName = paymentMethod.cardHolderName, expiryDate = paymentMethod.expirationDate
                ),
                billingDetailsByUserViewModel.getBillingAddressObject(paymentMethod.billingAddress)
            )
        }
        // A saved card's number stays with the processor: its last four digits show, the field is locked.
        cardNumberEditText.isEnabled = false
        cardNumberEditText.setText(getString(R.string.card_number_ending, paymentMethod.lastFour))
        // The field is already disabled at this point, so `onCardTypeChanged` only updates the
        // label and installs no length filter on the display text.
        onCardTypeChanged(CardType.EMPTY.assignCardType(paymentMethod.cardTypeString ?: ""))
        // A hidden security code field is skipped by the check in `cardFormErrors`.
        cvvEditText.visibility = View.GONE
        expirationEditText.setText(paymentMethod.expirationDate)
        cardHolderNameEditText.setText(paymentMethod.cardHolderName)
    }

    override fun onCardTypeChanged(cardType: CardType) {
        this.cardType = cardType
        cardTypeLabel.text = if (cardType == CardType.EMPTY) "" else BillingUtils.getCardTypeText(cardType.name)
        if (cardNumberEditText.isEnabled) {
            // Setting `filters` replaces every existing filter, so only the current brand's
            // maximum length limits typing.
            cardNumberEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(cardType.maxCardLength))
        }
    }

    /** The messages of the entries the card form refuses; empty when the card can go on. */
    private fun cardFormErrors(): ArrayList<String> {
        val errors = arrayListOf<String>()
        val number = cardNumberEditText.text.toString()
        // The length range is inclusive at both ends, and a disabled field (edit mode) skips the
        // number check entirely.
        if (cardNumberEditText.isEnabled && (cardType == CardType.EMPTY || number.length !in cardType.minCardLength..cardType.maxCardLength)) {
            errors.add(getString(R.string.card_number_invalid))
        }
        if (!isValidExpiry(expirationEditText.text.toString())) errors.add(getString(R.string.card_expiration_invalid))
        // AMEX needs 4 digits and any other type needs 3; `matches` requires the whole text to
        // fit, so "1234" fails where 3 are expected.
        val cvvLength = if (cardType == CardType.AMEX) 4 else 3
        if (cvvEditText.visibility == View.VISIBLE && !cvvEditText.text.toString().matches(Regex("\\d{$cvvLength}"))) {
            errors.add(getString(R.string.card_cvv_invalid))
        }
        if (!cardHolderNameEditText.isValid()) errors.add(cardHolderNameEditText.getErrorMessage())
        // All three icons are cleared first, so an icon from an earlier submit does not stay once
        // that field is fixed. Icons are then matched by message text, and a name error gets no
        // icon.
        for (field in listOf(cardNumberEditText, expirationEditText, cvvEditText)) field.setCardErrorInfoIcon(0)
        if (errors.contains(getString(R.string.card_number_invalid))) cardNumberEditText.setCardErrorInfoIcon(R.drawable.icon_error_info)
        if (errors.contains(getString(R.string.card_expiration_invalid))) expirationEditText.setCardErrorInfoIcon(R.drawable.icon_error_info)
        if (errors.contains(getString(R.string.card_cvv_invalid))) cvvEditText.setCardErrorInfoIcon(R.drawable.icon_error_info)
        return errors
    }

    /** MM/YY of this month or later. */
    private fun isValidExpiry(expiry: String): Boolean {
        // Needs a two-digit month from 01 to 12, a slash and two digits, so "1/27" and "13/27"
        // both fail.
        if (!expiry.matches(Regex("(0[1-9]|1[0-2])/\\d\\d"))) return false
        val now = Calendar.getInstance()
        // "07/31" gives year 2031 and month 7; `Calendar.MONTH` counts from 0, hence the +1, so a
        // card expiring in the current month still passes.
        val year = 2000 + expiry.substring(3).toInt()
        val month = expiry.substring(0, 2).toInt()
        return year > now.get(Calendar.YEAR) || (year == now.get(Calendar.YEAR) && month >= now.get(Calendar.MONTH) + 1)
    }

    override fun onCardFormSubmit() {
        val errors = cardFormErrors()
        // The list is updated even when it is empty, which clears the errors shown from an earlier
        // submit.
        cardFormErrorInfoWidgetViewAdapter.updateList(errors)
        if (errors.isNotEmpty()) return
        val paymentMethod = paymentMethodById
        if (billingDetailsByUserViewModel.isEditCardSelected && paymentMethod != null) {
            // The address widget compares the card with its values as loaded and sends the changed card.
            paymentMethodsViewModel.getPaymentMethodByIdModelData.value = loadedPaymentMethod
            paymentMethod.cardHolderName = cardHolderNameEditText.text.toString().trim()
            paymentMethod.expirationDate = expirationEditText.text.toString()
            presentBillingAddressFragment()
            return
        }
        // A new card is built from the raw field text; only the holder name is trimmed.
        val card = Card()
        card.setNumber(cardNumberEditText.text.toString())
        card.setExpirationDate(expirationEditText.text.toString())
        card.setCvv(cvvEditText.text.toString())
        card.setCardholderName(cardHolderNameEditText.text.toString().trim())
        // The callback arrives later, so it returns early when the fragment is no longer added,
        // before any `getString` or navigation call. A null nonce shows a single general error.
        MainBrainTreeSDKClass.tokenizeCard(card) { cardNonce, _ ->
            if (!isAdded) return@tokenizeCard
            if (cardNonce == null) {
                cardFormErrorInfoWidgetViewAdapter.updateList(arrayListOf(getString(R.string.card_not_accepted)))
                return@tokenizeCard
            }
            // The nonce and a card summary are left in the shared view model for the address
            // screen, and only then does navigation happen.
            billingDetailsByUserViewModel.paymentNonceValue = cardNonce.string
            billingDetailsByUserViewModel.cardFormDataModelLiveData.value = CardFormData(
                lastFour = cardNonce.lastFour, cardTypeString = cardNonce.cardType, paymentCardType = cardType,
                cardHolderName = cardHolderNameEditText.text.toString().trim(),
                expiryDate = expirationEditText.text.toString()
            )
            presentBillingAddressFragment()
        }
    }

    private fun presentBillingAddressFragment() {
        // Passes this screen's title on, so the address screen shows the same action bar title.
        findNavController().navigate(R.id.billingAddressFragment, bundleOf("Title" to arguments?.getString("Title")))
    }
}
