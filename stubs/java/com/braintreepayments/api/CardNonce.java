// Stand-in for the Braintree Android SDK's CardNonce (see BraintreeClient.java): a one-time
// reference to a tokenized card that the app hands to its server.
package com.braintreepayments.api;

public class CardNonce {
    private final String string;
    private final String cardType;
    private final String lastFour;

    CardNonce(String string, String cardType, String lastFour) {
        this.string = string;
        this.cardType = cardType;
        this.lastFour = lastFour;
    }

    /** The nonce the server's payment-method call takes. */
    public String getString() {
        return string;
    }

    /** The brand as the gateway names it: VISA, MASTER_CARD, AMEX or DISCOVER. */
    public String getCardType() {
        return cardType;
    }

    public String getLastFour() {
        return lastFour;
    }
}
