// Stand-in for the Braintree Android SDK's CardTokenizeCallback (see BraintreeClient.java).
package com.braintreepayments.api;

public interface CardTokenizeCallback {
    /** Either the nonce or the error is null. */
    void onResult(CardNonce cardNonce, Exception error);
}
