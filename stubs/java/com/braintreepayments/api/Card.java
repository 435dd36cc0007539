// Stand-in for the Braintree Android SDK's Card (see BraintreeClient.java): the card as typed.
package com.braintreepayments.api;

public class Card {
    String number;
    String expirationDate;
    String cvv;
    String cardholderName;

    public void setNumber(String number) {
        this.number = number;
    }

    /** "MM/YY". */
    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }
}
