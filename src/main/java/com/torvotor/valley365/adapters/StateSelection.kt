package com.torvotor.valley365.adapters

/**
 * Holds two flags: whether a state changed and whether it's billing.
 */
data class StateSelection(
    var isStateChanged: Boolean,
    var isBillingAddress:Boolean
)
