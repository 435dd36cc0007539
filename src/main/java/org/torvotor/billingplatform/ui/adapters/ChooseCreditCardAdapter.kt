/*
 * Presents payment cards as a pick list, where each row shows a brand icon, a masked card number
 * and a chevron. Tapping any row hands that card to onItemClickListener with code 0. updateList
 * replaces the backing list, null included, and redraws everything. getGroupCount then reports
 * zero rows for a null list. Each row is a top-level group, and no child rows exist.
 */
package org.torvotor.billingplatform.ui.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter

import org.torvotor.billingplatform.data.model.CardFormData
import org.torvotor.billingplatform.listeners.OnClickListener
import org.torvotor.billingplatform.ui.fragments.ChooseCreditCardFragment
import org.torvotor.billingplatform.ui.views.BillingModuleViewHolder
import org.torvotor.billingplatform.utils.BillingUtils
import org.torvotor.billingplatform.utils.CardType

class ChooseCreditCardAdapter(var thisActivity: ChooseCreditCardFragment, var context: Context): SectionedRecyclerViewAdapter() {
    /**
     * Must be assigned before any row is tapped, because every row's click handler calls it.
     */
    lateinit var onItemClickListener: OnClickListener
    /**
     * A null value here shows an empty list, since the group count falls back to 0.
     */
    private var paymentMethodList: ArrayList<CardFormData>? = null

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
     * The layout id serves as the view type, and onCreateViewHolder inflates it directly.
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

            itemHolder.apply {
                icon.visibility = View.VISIBLE
                imageView.visibility = View.VISIBLE
                // The chevron is set as the image view's background, not its image content, and
                // the view is forced visible on every bind.
                imageView.background = thisActivity.resources.getDrawable(R.drawable.chevron, null)
                title.setTextColor(ContextCompat.getColor(context, R.color.valley_dark_gray_color))
                val iconResId: Int
                // The card type stays null if the row data or its paymentCardType is null.
                // Otherwise assignCardType derives it from cardTypeString.
                val cardType = data?.paymentCardType?.let {
                    it.assignCardType(
                            data.cardTypeString ?: ""
                    )
                }
                // Card types outside the four named brands, and null, map to resource 0.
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
                // A missing last-four value counts as length 0 here, unlike in CardsAdapter. So a
                // type with minCardLength 16 and no lastFour renders 16 bullets, while lastFour
                // "4242" gives 12 bullets then the digits.
                val bulletCount = cardType?.minCardLength?.minus(data?.lastFour?.length ?: 0) ?: 0
                val maskedNumber = SpannableStringBuilder()
                // Mask the hidden digits with bullets before the last four
                for (i in 0 until bulletCount) {
                    maskedNumber.append("•")
                }
                // The digits are appended only when present, so the text can be bullets alone.
                data?.lastFour?.let { maskedNumber.append(it) }
                // Each character gets its own eighteen_sp AbsoluteSizeSpan, and the dimension is
                // looked up again on each pass.
                for (i in 0 until maskedNumber.length) {
                    maskedNumber.setSpan(
                            AbsoluteSizeSpan(context.resources.getDimensionPixelSize(R.dimen.eighteen_sp)), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                title.text = BillingUtils.addSpans(cardType, maskedNumber)

                // Every row is clickable without conditions and forwards its card with code 0.
                itemView.setOnClickListener {
                    onItemClickListener.onItemInputOptionsClick(data, 0)
                }
            }
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {

    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateList(paymentMethodList: ArrayList<CardFormData>?) {
        // Unlike CardsAdapter, a null list is accepted and clears all rows.
        this.paymentMethodList = paymentMethodList
        notifyDataSetChanged()
    }

}
