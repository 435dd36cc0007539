/*
 * Two argument-free callbacks that distinguish a contact search from an empty search.
 */
package org.torvotor.alerts.ui.adapter

interface OnContactSearchListener {
    fun onContactSearch()
    fun onEmptySearch()
}
