/*
 * Receives a dialog's positive click with optional data, or its negative click.
 */
package org.torvotor.billingplatform.listeners

interface OnAlertDlgClickListener {
    fun dialogPositiveBtnSelected(any: Any?)
    fun dialogNegativeBtnSelected()
}
