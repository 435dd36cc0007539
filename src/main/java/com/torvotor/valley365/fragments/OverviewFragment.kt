package com.torvotor.valley365.fragments

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/**
 * True only when the landing page setting equals the MAPVIEW option's index.
 */
private val RenraRenApplication.isMapView: Boolean
    get() = landingPage == RenraRenApplication.landingPageSettings.MAPVIEW.valueOfIndex
