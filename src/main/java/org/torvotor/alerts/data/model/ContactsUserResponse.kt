/*
 * Holds the contact users listed under the response's recipients key.
 */
package org.torvotor.alerts.data.model

data class ContactsUserResponse(
    val recipients: List<ContactsUserModel>
)
