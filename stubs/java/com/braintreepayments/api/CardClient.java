// Stand-in for the Braintree Android SDK's CardClient (see BraintreeClient.java). tokenize answers at
// once, on the caller's thread: a card whose number, expiry or security code the gateway would refuse
// gets an error; any other a nonce that names its brand, last four digits, expiry and holder.
package com.braintreepayments.api;

import java.net.URLEncoder;

public class CardClient {
    private final BraintreeClient client;

    public CardClient(BraintreeClient client) {
        this.client = client;
    }

    public void tokenize(Card card, CardTokenizeCallback callback) {
        String number = card.number == null ? "" : card.number.replaceAll("\\s", "");
        String brand = number.startsWith("4") ? "VISA" : number.matches("^(5[1-5]|2[2-7]).*") ? "MASTER_CARD"
                : number.matches("^3[47].*") ? "AMEX" : number.matches("^6(011|5|4[4-9]).*") ? "DISCOVER" : null;
        boolean expiry = card.expirationDate != null && card.expirationDate.matches("(0[1-9]|1[0-2])/\\d\\d");
        if (client.authorization == null || client.authorization.isEmpty()) {
            callback.onResult(null, new IllegalStateException("No client token"));
        } else if (brand == null || !number.matches("\\d{15,16}") || !expiry || card.cvv == null || !card.cvv.matches("\\d{3,4}")) {
            callback.onResult(null, new IllegalArgumentException("Credit card is invalid"));
        } else {
            String last = number.substring(number.length() - 4);
            String nonce = "tokencc_standin?cardType=" + brand + "&lastFour=" + last + "&expirationDate="
                    + encode(card.expirationDate) + "&cardHolderName=" + encode(card.cardholderName == null ? "" : card.cardholderName);
            callback.onResult(new CardNonce(nonce, brand, last), null);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
