package org.torvotor.alerts.listeners

/**
 * Told when the contact sheet closes: true when a contact was created, edited or deleted, so the
 * list behind it reloads.
 */
interface AlertContactsUpdateListener {
    fun isContactUpdated(isUpdated: Boolean)
}
