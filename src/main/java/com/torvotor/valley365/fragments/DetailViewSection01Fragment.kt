package com.torvotor.valley365.fragments

import androidx.fragment.app.Fragment
import net.renraren.wagnetmobile.R

/**
 * Subclasses inherit the fixed layout through the Fragment constructor.
 */
abstract class DetailViewSection01Fragment : Fragment(LAYOUT_RESOURCE)

private val LAYOUT_RESOURCE = R.layout.fragment_detail_view_section01
