package org.torvotor.billingplatform.braintree

/**
 * Declares no members, so this object holds no state.
 */
object MainBrainTreeSDKClass
