/*
 * Holds country and state selection values, keeping temporary names apart from committed ones; the
 * names start empty, countryId starts at 0 and isCountrySelected starts true.
 */
package org.torvotor.billingplatform.viewmodels

import androidx.lifecycle.ViewModel

class BillingSummaryViewModel : ViewModel() {
    var countryId = 0
    var isCountrySelected = true

    var tempCountryName: String? = ""
    var countryName: String? = ""
    var tempStateName: String? = ""
    var stateName: String? = ""
}
