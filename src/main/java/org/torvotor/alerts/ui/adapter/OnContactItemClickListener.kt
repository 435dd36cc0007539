/*
 * Callback that receives the single contact model that was tapped.
 */
package org.torvotor.alerts.ui.adapter

import org.torvotor.alerts.data.model.ContactsUserModel

interface OnContactItemClickListener {
    fun onItemClicked(contact: ContactsUserModel)
}
