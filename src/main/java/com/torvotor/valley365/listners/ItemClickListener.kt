/*
 * Callback reporting an item click with serial, oTap and currentVersion strings.
 */
package com.torvotor.valley365.listners

interface ItemClickListener {
    fun onItemClicked(serial: String, oTap: String, currentVersion: String)
}
