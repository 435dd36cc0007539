/*
 * Lists saved payment cards as rows, each with a brand icon, a masked card number and a tinted
 * overflow image. A tap on the row forwards the card to onItemClickListener with code 1, and a tap
 * on the image forwards it with code -1. Two view models are injected through setters. The
 * billing-details one decides whether automatic-payment mode highlights the auto-pay card and
 * enables row taps. The payment-methods one records the tapped row's position. The billing-details
 * model must be set before any row binds, because binding dereferences it with !!.
 */
package org.torvotor.billingplatform.ui.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter

import org.torvotor.billingplatform.data.model.CardFormData
import org.torvotor.billingplatform.listeners.OnClickListener
import org.torvotor.billingplatform.ui.fragments.PaymentMethodFragment
import org.torvotor.billingplatform.ui.views.BillingModuleViewHolder
import org.torvotor.billingplatform.utils.BillingUtils
import org.torvotor.billingplatform.utils.CardType
import org.torvotor.billingplatform.viewmodels.BillingDetailsByUserViewModel
import org.torvotor.billingplatform.viewmodels.GetPaymentMethodsViewModel

class CardsAdapter(var thisActivity: PaymentMethodFragment, var context: Context) : SectionedRecyclerViewAdapter() {
    private var billingDetailsByUserViewModel: BillingDetailsByUserViewModel? = null
    private var paymentMethodsViewModel: GetPaymentMethodsViewModel? = null
    /**
     * Must be assigned before the user taps a row or its image, because both click handlers call
     * it.
     */
    lateinit var onItemClickListener: OnClickListener
    var paymentMethodList: ArrayList<CardFormData>? = null

    /**
     * A null list yields zero rows.
     */
    override fun getGroupCount(): Int = paymentMethodList?.size ?: 0

    override fun getChildrenCount(groupPosition: Int): Int = 0

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    /**
     * The layout id is the view type, which onCreateViewHolder inflates as-is.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int = R.layout.make_payment_list_item

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int = 0

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(viewType, parent, false)
        return BillingModuleViewHolder.ListItemWidgetViewHolder(view)
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val itemHolder = holder as BillingModuleViewHolder.ListItemWidgetViewHolder
        if (paymentMethodList is ArrayList<CardFormData> && paymentMethodList!!.isEmpty()) {
        } else {
            val data = paymentMethodList?.get(groupPosition)
            // Every bind resets isEditCardSelected to false on the shared view model.
            billingDetailsByUserViewModel!!.isEditCardSelected = false
            itemHolder.apply {
                icon.visibility = View.VISIBLE
                title.setTextColor(ContextCompat.getColor(context, R.color.valley_dark_gray_color))
                // The highlight background appears only in automatic-payment mode and only on the
                // card flagged isAutoPay. Otherwise resource 0 clears it, so a recycled row does
                // not keep an earlier highlight.
                if (billingDetailsByUserViewModel != null && billingDetailsByUserViewModel!!.isAutomaticPayment && data?.isAutoPay == true) {
                    itemView.setBackgroundResource(R.drawable.billing_address_bg)
                } else {
                    itemView.setBackgroundResource(0)
                }
                ImageViewCompat.setImageTintList(imageView,
                    ColorStateList.valueOf(
                        thisActivity.resources.getColor(
                            R.color.billing_summary_widget_979797, null
                        )
                    )
                )
                imageView.setImageResource(R.drawable.vmore_white)
                val iconResId: Int
                // The card type is null when the row's data or its paymentCardType is null.
                // Otherwise assignCardType resolves it from cardTypeString.
                val cardType = data?.paymentCardType?.let {
                    it.assignCardType(
                            data.cardTypeString ?: ""
                        )
                }
                // Any type other than the four known brands, including null, falls through to
                // resource 0.
                when (cardType) {
                    CardType.VISA -> {
                        iconResId = R.drawable.icon_visa_card
                    }
                    CardType.MASTERCARD -> {
                        iconResId = R.drawable.icon_master_card
                    }
                    CardType.AMEX -> {
                        iconResId = R.drawable.icon_amex_card
                    }
                    CardType.DISCOVER -> {
                        iconResId = R.drawable.icon_discover_card
                    }
                    else -> {
                        iconResId = 0
                    }
                }
                icon.setImageResource(iconResId)
                val eighteenSp = context.resources.getDimensionPixelSize(R.dimen.eighteen_sp)
                // A missing last-four value is shown as "0".
                val lastFour = data?.lastFour ?: "0"
                // The bullet count is the type's minimum length minus the digits shown. For
                // example, a minCardLength of 16 with lastFour "1234" gives 12 bullets plus 4
                // digits, 16 characters in all. An unknown type gives 0 bullets, and a negative
                // count makes the loop run zero times.
                val bulletCount = cardType?.minCardLength?.minus(lastFour.length) ?: 0
                val maskedNumber = SpannableStringBuilder()
                // Mask the hidden digits with bullets before the last four
                for (i in 0 until bulletCount) {
                    maskedNumber.append("•")
                }
                lastFour.let { maskedNumber.append(it) }
                var i = 0
                // Each character gets its own one-character AbsoluteSizeSpan. The eighteen_sp
                // dimension is already converted to pixels.
                while (i < maskedNumber.length) {
                    maskedNumber.setSpan(AbsoluteSizeSpan(eighteenSp), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    i++
                }
                title.text = BillingUtils.addSpans(cardType, maskedNumber)
                // Row taps are enabled only when the billing model is absent or automatic payment
                // is on. Otherwise the listener is removed, so a recycled row cannot keep a stale
                // handler.
                if (billingDetailsByUserViewModel == null || (billingDetailsByUserViewModel != null && billingDetailsByUserViewModel!!.isAutomaticPayment)) {
                    itemView.setOnClickListener {
                        // Tapping the card that is already auto-pay does nothing. Any other card
                        // is forwarded with code 1, and its position is stored as the selected
                        // card.
                        if (data?.isAutoPay != true) {
                            onItemClickListener.onItemInputOptionsClick(data, 1)
                            paymentMethodsViewModel?.selectedCardPosition = groupPosition
                        }
                    }
                } else
                    itemView.setOnClickListener(null)
                // The overflow image always forwards its card with code -1, whatever the payment
                // mode.
                imageView.setOnClickListener {
                    onItemClickListener.onItemInputOptionsClick(data, -1)
                }
            }
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {

    }

    fun setBillingDataViewModel(billingDetailsByUserViewModel: BillingDetailsByUserViewModel?) {
        this.billingDetailsByUserViewModel = billingDetailsByUserViewModel
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the caller's list reference is
     * kept and every row is redrawn.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateList(paymentMethodList: ArrayList<CardFormData>?) {
        if (paymentMethodList == null) {
            return
        }
        this.paymentMethodList = paymentMethodList
        notifyDataSetChanged()
    }

    /**
     * Clears isAutoPay on every card in place without notifying the adapter, so visible rows keep
     * their highlight until they are rebound.
     */
    fun makeAllCardsSelectionStateToFalse() {
        if (paymentMethodList == null) {
            return
        }
        for (bank in paymentMethodList!!) {
            bank.isAutoPay = false
        }
    }

    fun setPaymentMethodViewModel(paymentMethodsViewModel: GetPaymentMethodsViewModel?) {
        this.paymentMethodsViewModel = paymentMethodsViewModel
    }

    /**
     * Returns the first card whose isAutoPay is true, or null if none is. A null list throws
     * through the !!.
     */
    fun getAutomaticPaymentMethod(): CardFormData? {
        for (bank in paymentMethodList!!) {
            if (bank.isAutoPay == true) {
                return bank
            }
        }
        return null
    }
}
