/*
 * Inflates the scheduling overview list item layout without a parent and exposes its
 * SchedulingOverviewListItemView for the host to fill. The field is assigned only in onCreateView,
 * so it must not be read before the view exists.
 */
package com.torvotor.valley365.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.torvotor.valley365.views.SchedulingOverviewListItemView
import net.renraren.wagnetmobile.R

/**
 * This is an embedded fragment that loads the scheduling overview list item view
 */
class SchedulingOverviewListItemFragment : Fragment() {
    lateinit var schedulingOverviewListItemView: SchedulingOverviewListItemView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = View.inflate(context, R.layout.view_scheduling_overview_list_item, null)
        schedulingOverviewListItemView = view.findViewById(R.id.scheduling_overview_list_item)
        return view
    }
}
