package org.torvotor.billingplatform.ui.fragments

import androidx.fragment.app.Fragment

/**
 * Overrides nothing, so it inflates no view and shows nothing itself.
 */
class CardTransactionFragment: Fragment() {
}
