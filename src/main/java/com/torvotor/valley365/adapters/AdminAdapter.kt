/*
 * Shows a one-section device list: a header row, then one row per device given to setData. The
 * base adapter reads group and child counts and view types, and onCreateViewHolder inflates the
 * view type as a layout id and picks the matching holder. Each device row shows text fields, an
 * update button that appears only when the version check passes, and a swap button. Each button
 * sets selectedButton before calling the item listener, so the value reflects the tap that
 * triggered the call.
 */
package com.torvotor.valley365.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.dataobjects.DeviceItemNeeded
import com.torvotor.valley365.listners.ItemClickListener

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class AdminAdapter(var thisActivity: Context) : SectionedRecyclerViewAdapter() {
    /**
     * Null until setData runs; getChildrenCount dereferences it with !!, so laying out the list
     * before setData throws.
     */
    private var getDevicesList: java.util.ArrayList<DeviceItemNeeded>? = null
    /**
     * Passed to selectedOption.setType when the swap button is tapped.
     */
    private var swap: Int = 0
    private var oTAPValue: Int = 1
    var selectedButton: RenraRenApplication.selectedOption = RenraRenApplication.selectedOption.SELECTED_OPTION_SWAP
    /**
     * Passed to selectedOption.setType when the update button is tapped.
     */
    private val oTap: Int = 1
    /**
     * Renaming the JVM setter keeps it from clashing with the explicit setOnItemSelectionListener
     * below, which has the same JVM signature; the property must be set before any button tap or
     * lateinit access throws.
     */
    @set:JvmName("assignOnItemSelectionListener")
    lateinit var onItemSelectionListener: ItemClickListener
    fun setOnItemSelectionListener(listener: ItemClickListener) { onItemSelectionListener = listener }


    fun setData(deviceList: java.util.ArrayList<DeviceItemNeeded>) {
        this.getDevicesList = deviceList
    }

    override fun getGroupCount(): Int {
        return 1
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return getDevicesList!!.size
    }

    /**
     * View types are layout resource ids, so onCreateViewHolder can inflate the viewType directly.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_group_helpview_button
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.list_manage_devices
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // Any unrecognised type falls back to the header holder.
        return if (viewType == R.layout.list_item_group_helpview_button) {
            AgSenseViewHolders.GroupButtonHelpViewHolder(
                view
            )
        } else if (viewType == R.layout.list_manage_devices) {
            AgSenseViewHolders.ManageDevicesGroupViewHolder(view)
        } else AgSenseViewHolders.GroupButtonHelpViewHolder(view)

    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        //Setup header
        val viewHolder = holder as AgSenseViewHolders.GroupButtonHelpViewHolder
        val labelText = thisActivity.getString(R.string.mange_devices)

        viewHolder.imageButton.setVisibility(View.GONE)
        viewHolder.textLabel.setText(labelText)
        viewHolder.topLayout.setBackgroundColor(thisActivity.getColor(R.color.valley_gray_color))
    }

    override fun onBindChildViewHolder(
        holder: RecyclerView.ViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ) {

        val viewHolder = holder as AgSenseViewHolders.ManageDevicesGroupViewHolder
        // There is only one group, so childPosition alone indexes the list.
        val deviceItem = getDevicesList?.get(childPosition)
        val deviceId = deviceItem?.serial

        viewHolder.deviceId.setText(deviceId)
        viewHolder.aliasName.setText(deviceItem?.alias)
        viewHolder.ownerUserName.setText(deviceItem?.ownerUsername)
        viewHolder.deviceType.setText(deviceItem?.deviceType)
        viewHolder.serviceType.setText(deviceItem?.serviceType)
        // A null oTap skips the version check and leaves the button hidden.
        val showOTapButton = deviceItem?.oTap?.let {
            showOTapButton(
                it,
                deviceItem?.currentVersion, deviceItem?.latestVersion
            )
        } ?: false
        if (showOTapButton) {
            viewHolder.oTapImage.visibility = View.VISIBLE
            // Click listeners are reassigned on every bind, so a recycled holder acts on its
            // current device.
            viewHolder.oTapImage.setOnClickListener {
                selectedButton = RenraRenApplication.selectedOption.setType(oTap)
                deviceId?.let { onItemSelectionListener.onItemClicked(it, deviceItem?.latestVersion, deviceItem?.currentVersion) }
            }
        } else {
            // Holders are recycled, so the hidden state must be set explicitly; INVISIBLE keeps
            // the button's space in the layout.
            viewHolder.oTapImage.visibility = View.INVISIBLE
        }
        viewHolder.swapImage.setOnClickListener {
            selectedButton = RenraRenApplication.selectedOption.setType(swap)
            // A swap sends empty version strings instead of the device's versions.
            deviceId?.let { onItemSelectionListener.onItemClicked(it, "", "") }
        }

    }

    /**
     * Whole-number versions only: current "3", latest "5" and oTapValue 1 give true; "3" against
     * "3.1" gives false because "3.1" fails toIntOrNull; an oTapValue of 0 gives false.
     */
    private fun showOTapButton(oTapValue: Int, currentVersion: String?, latestVersion: String?): Boolean {
        // Safely convert the versions to integers
        val currentVersionInt = currentVersion?.toIntOrNull()
        val latestVersionInt = latestVersion?.toIntOrNull()

        // Return true if both versions parsed, currentVersionInt < latestVersionInt, and oTapValue is non-zero
        return currentVersionInt != null && latestVersionInt != null && currentVersionInt < latestVersionInt && oTapValue != 0
    }


}
