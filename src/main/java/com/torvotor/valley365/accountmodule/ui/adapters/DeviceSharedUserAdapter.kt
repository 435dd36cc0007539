/*
 * Shows the users a device is shared with as a RecyclerView list, one data-bound row per user.
 * Each bind gives the row's binding its user item and the click listener. The adapter keeps the
 * list it was given by reference and exposes it through list.
 */
package com.torvotor.valley365.accountmodule.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.accountmodule.data.model.DeviceSharedWithUser

import net.renraren.wagnetmobile.databinding.ItemDeviceSharedUserBinding

class DeviceSharedUserAdapter(
    private var items: ArrayList<DeviceSharedWithUser>,
    private val mListener: UserItemClickListener
) : RecyclerView.Adapter<DeviceSharedUserAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        val binding = ItemDeviceSharedUserBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, mListener)
    }

    inner class ViewHolder(val binding: ItemDeviceSharedUserBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(
            item: DeviceSharedWithUser,
            mListener: UserItemClickListener
        ) {
            binding.item = item
            binding.userItemClick = mListener

            // The last row has no divider below it
            binding.dividerView.visibility =
                if (adapterPosition == items.size - 1) View.GONE else View.VISIBLE

            // Applies the new item at once, so a recycled row does not briefly show its previous
            // user.
            binding.executePendingBindings()
        }
    }

    interface UserItemClickListener {
        fun onUserDeleteClicked(deviceSharedWithUser: DeviceSharedWithUser)
        fun onUserUpdateClicked(deviceSharedWithUser: DeviceSharedWithUser)
    }

    /**
     * This is the same list the adapter reads, not a copy. Edits made through it appear on screen
     * only after a notify call.
     */
    val list: ArrayList<DeviceSharedWithUser>
        get() = items
}
