// Stand-in for the Braintree Android SDK (com.braintreepayments.api: braintree's card client), the
// payment service whose card entry turns a card into a one-time payment nonce; a billing service
// that is not served here and is not rebuilt. This stand-in reaches no gateway: CardClient.tokenize
// makes the nonce itself, naming only the card's brand, last four digits, expiry and holder (never
// the full number or the security code), which the stand-in server reads when the card is saved.
// Nothing is charged. Files: BraintreeClient, Card, CardClient, CardNonce, CardTokenizeCallback.
package com.braintreepayments.api;

import android.content.Context;

/** The SDK's entry point, built with the client token (authorization) that the app's server hands out. */
public class BraintreeClient {
    final String authorization;

    public BraintreeClient(Context context, String authorization) {
        this.authorization = authorization;
    }
}
