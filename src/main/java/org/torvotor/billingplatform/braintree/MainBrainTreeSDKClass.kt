package org.torvotor.billingplatform.braintree

import android.content.Context

import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.Card
import com.braintreepayments.api.CardClient
import com.braintreepayments.api.CardNonce

/**
 * Holds the payment SDK's client, built from the client token that the billing screen fetches at its
 * start, and turns a card typed into the card form into a payment nonce.
 */
object MainBrainTreeSDKClass {
    private var braintreeClient: BraintreeClient? = null

    fun init(context: Context, clientToken: String) {
        braintreeClient = BraintreeClient(context.applicationContext, clientToken)
    }

    /** Calls back with the nonce, or with null and the SDK's error (none before the client token came). */
    fun tokenizeCard(card: Card, callback: (CardNonce?, Exception?) -> Unit) {
        val client = braintreeClient ?: return callback(null, IllegalStateException("No client token"))
        CardClient(client).tokenize(card) { cardNonce, error -> callback(cardNonce, error) }
    }
}
