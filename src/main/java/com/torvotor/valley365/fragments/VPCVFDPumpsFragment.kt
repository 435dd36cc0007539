/*
 * Shows the pumps of the application's current unit in a vertical list. onCreateView inflates the
 * layout, reads the current unit from the application object and passes it to a pumps adapter
 * attached to the list. The unit is read only once, so the list shows the unit as it was when the
 * view was created.
 */
package com.torvotor.valley365.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.VPCVFDPumpsAdapter
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class VPCVFDPumpsFragment : Fragment() {
    lateinit var pumpsListView: RecyclerView
    private var thisUnit: Unit? = null
    lateinit var vpcvfdPumpsAdapter: VPCVFDPumpsAdapter
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = View.inflate(context, R.layout.fragment_vpcvfd_pumps, null)
        val renraRenApplication = requireActivity().application as RenraRenApplication
        // This cast needs the application to hold a non-null Unit here; a null or another type
        // throws.
        thisUnit = renraRenApplication.currentUnit as Unit
        pumpsListView = view.findViewById(R.id.vfd_pumps_list)
        val layoutManager = LinearLayoutManager(activity)
        pumpsListView.layoutManager = layoutManager
        // The host activity must be an AppCompatActivity, or this cast throws.
        vpcvfdPumpsAdapter = VPCVFDPumpsAdapter(activity as AppCompatActivity)
        vpcvfdPumpsAdapter.setGroups(thisUnit!!)
        pumpsListView.adapter = vpcvfdPumpsAdapter
        vpcvfdPumpsAdapter.notifyDataSetChanged()
        return view
    }
}
