/*
 * Callback reporting a click with four strings: user name, ID, type and name.
 */
package com.torvotor.valley365.listners

interface ClickListener {
    fun onClickEvent(userName: String, userID: String, userType: String, name: String)
}
