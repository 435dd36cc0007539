/*
 * Callback through which the carrier adapter reports the tapped carrier model.
 */
package org.torvotor.alerts.ui.adapter

import org.torvotor.alerts.data.model.CarriersByUserModel

interface OnCarrierClickListener {
    fun onItemClicked(carrier: CarriersByUserModel)
}
