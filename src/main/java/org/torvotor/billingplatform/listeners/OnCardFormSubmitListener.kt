/*
 * Callback invoked when a card entry form is submitted.
 */
package org.torvotor.billingplatform.listeners

interface OnCardFormSubmitListener {
    fun onCardFormSubmit()
}
