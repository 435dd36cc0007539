/*
 * Callback for reporting whether an alert profile was updated and for passing a duplicated
 * profile's id.
 */
package org.torvotor.alerts.listeners

interface AlertProfilesUpdateListener {
    fun isProfileUpdated(isUpdated: Boolean = false)
    fun updateDuplicateProfileId(id: String?)
}
