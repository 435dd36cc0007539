/*
 * Callback that receives the new CardType whenever the card type changes.
 */
package org.torvotor.billingplatform.listeners

import org.torvotor.billingplatform.utils.CardType

interface OnCardTypeChangedListener {
    fun onCardTypeChanged(cardType: CardType)
}
