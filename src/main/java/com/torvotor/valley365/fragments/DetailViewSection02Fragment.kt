package com.torvotor.valley365.fragments

import net.renraren.wagnetmobile.R

private const val LAYOUT_RESOURCE = R.layout.fragment_detail_view_section02

/**
 * Subclasses get field selection, defaulting to the equipment's first field.
 */
abstract class DetailViewSection02Fragment :
    FieldSelectionFragment()
