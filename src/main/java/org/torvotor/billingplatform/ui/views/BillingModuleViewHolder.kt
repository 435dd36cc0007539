/*
 * Holds the RecyclerView view holders for the billing list rows. Each nested holder looks up its
 * child views by id once, when it is constructed, so binding a recycled row reuses those
 * references instead of searching the view tree again. Each holder also names its own layout in a
 * companion layoutResource, so an adapter inflates that layout and passes the root view to the
 * matching constructor.
 */
package org.torvotor.billingplatform.ui.views

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.R

/**
 * Has no state of its own and only groups the holders below. They are nested rather than inner
 * classes, so they hold no reference to an outer instance.
 */
class BillingModuleViewHolder {
    class ListItemWidgetViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        /**
         * These properties have non-null types, so if the inflated layout lacks one of these ids,
         * the null lookup result throws when the holder is built rather than later when a row is
         * bound.
         */
        var icon: AppCompatImageView = view.findViewById(R.id.total_balance_icon)
        var title: AppCompatTextView = view.findViewById(R.id.total_balance)
        var imageView: AppCompatImageView = view.findViewById(R.id.imageView)

        companion object {
            // The holder must be used with this layout, which defines the three ids above; a
            // layout without them fails in those initializers.
            const val layoutResource = R.layout.make_payment_list_item
        }
    }

    class CardFormErrorInfoWidgetViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var errorInfo: AppCompatTextView = view.findViewById(R.id.errorInfo)

        companion object {
            const val layoutResource = R.layout.view_card_form_error_list_item
        }
    }

    class LastActivityWidgetViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var activityIcon: AppCompatImageView = view.findViewById(R.id.activity_icon)
        var activityDate: AppCompatTextView = view.findViewById(R.id.activity_date)
        var activityNote: AppCompatTextView = view.findViewById(R.id.activity_note)
        var activityAmount: AppCompatTextView = view.findViewById(R.id.activity_mount)

        companion object {
            const val layoutResource = R.layout.view_activity_widget_list_item
        }
    }

    class PaymentHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var date: AppCompatTextView = view.findViewById(R.id.payment_date)
        var activityOne: AppCompatTextView = view.findViewById(R.id.activity_one)
        var activityTwo: AppCompatTextView = view.findViewById(R.id.activity_two)
        var amount: AppCompatTextView = view.findViewById(R.id.amount)

        companion object {
            const val layoutResource = R.layout.list_payment_history
        }
    }

    class SummaryInvoiceListViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var invoiceId: AppCompatTextView = view.findViewById(R.id.invoice_id)
        var invoiceAmount: AppCompatTextView = view.findViewById(R.id.invoice_amount)

        companion object {
            const val layoutResource = R.layout.list_invoice_item
        }
    }
}
