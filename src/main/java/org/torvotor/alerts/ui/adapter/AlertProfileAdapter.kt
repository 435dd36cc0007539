/*
 * Lists alert profiles from a fixed list, binding each to its data-binding row and routing taps on
 * a row's more button to onProfileClickListener. The list is read by position and is never
 * replaced, so the adapter shows exactly the list it was given.
 */
package org.torvotor.alerts.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.databinding.AlertProfileItemRowBinding
import org.torvotor.alerts.data.model.AlertProfileResponse

class AlertProfileAdapter(private val alertProfileList: List<AlertProfileResponse>):
    RecyclerView.Adapter<AlertProfileAdapter.AlertProfileViewHolder>() {

    /**
     * Overwritten on each inflation; every holder keeps its own binding.
     */
    private lateinit var binding: AlertProfileItemRowBinding

    /**
     * Must be assigned before a more button is tapped, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onProfileClickListener: OnProfileClickListener
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertProfileViewHolder {
        binding = AlertProfileItemRowBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false)
        return AlertProfileViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AlertProfileViewHolder, position: Int) {
        val alertProfile = alertProfileList[position]
        holder.bind(alertProfile)

        // The click listener is set on every bind, so a recycled row reports the profile it
        // currently shows.
        holder.binding.moreBtn.setOnClickListener {
            onProfileClickListener.onItemMoreClicked(alertProfile = alertProfile)
        }

    }

    override fun getItemCount() = alertProfileList.size

    class AlertProfileViewHolder(val binding: AlertProfileItemRowBinding): RecyclerView.ViewHolder(binding.root) {

        fun bind(profiles: AlertProfileResponse) {
            binding.apply {
                alertProfile = profiles
            }
        }
    }

    interface OnProfileClickListener {
        fun onItemMoreClicked(alertProfile: AlertProfileResponse)
    }
}
