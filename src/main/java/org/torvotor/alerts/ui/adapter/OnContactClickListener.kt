/*
 * Callback with separate edit and delete actions, each receiving the contact model.
 */
package org.torvotor.alerts.ui.adapter

import org.torvotor.alerts.data.model.ContactsUserModel

interface OnContactClickListener {
    fun onItemEditClicked(contact: ContactsUserModel)
    fun onItemDeleteClicked(contact: ContactsUserModel)
}
