package com.torvotor.valley365.fragments

import androidx.fragment.app.Fragment
import com.torvotor.valley365.connectors.RemoteApiBuilder
import net.renraren.wagnetmobile.R

private const val LAYOUT_RESOURCE = R.layout.fragment_detail_view_section03

abstract class DetailViewSection03Fragment(
) : Fragment(LAYOUT_RESOURCE) {

    /**
     * Built on first access only, so constructing the fragment never touches RemoteApiBuilder.
     */
    private val schedulingV365Api by lazy { RemoteApiBuilder.schedulingV365Api }

}
