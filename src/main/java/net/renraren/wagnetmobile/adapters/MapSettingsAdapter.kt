/*
 * Shows a two-level settings list where each header is a section and each child row is one map
 * type or overlay choice; `getGroupCount` and `getChildrenCount` draw their shape from the section
 * indexes and lists that `setSectionNumbers` sets up. The map type section is always group 0, and
 * the overlay section is group 1 only when the selected module is monitor control. Otherwise the
 * overlay index is -1, which no real group position can match. Tapping a child row stores the
 * choice in the adapter, redraws the whole list, and writes the choice to shared preferences. It
 * also copies the choice into the application object unless the session is impersonated.
 */
package net.renraren.wagnetmobile.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.MapSettingsActivity
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class MapSettingsAdapter(var thisActivity: MapSettingsActivity)
    : SectionedRecyclerViewAdapter() {
    /**
     * Set only by `setSectionNumbers`, which `init` calls, so the update methods can read
     * `isImpersonated` after construction.
     */
    lateinit var thisApp: RenraRenApplication

    /**
     * Section indexes are compared against group positions in the `when` blocks; a value of -1
     * switches a section off because group positions start at 0.
     */
    var mapTypeSection = 0
    var overlaySection = 1
    var miscSection = -1

    /**
     * Returned by `getGroupCount`, so it must stay in step with which section indexes are 0 or
     * above.
     */
    var numSections = 2

    init {
        setSectionNumbers()
    }

    /**
     * Recomputes the layout from the application's selected module and from
     * `shouldShowRainSection`. It must run again, followed by a refresh, if either of those
     * changes after construction.
     */
    fun setSectionNumbers() {
        thisApp = thisActivity.application as RenraRenApplication

        if(thisApp.selectedModule == RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL) {
            overlaySection = 1
            numSections = 2
        }
        else {
            overlaySection = -1
            numSections = 1
        }

        // The rain flag picks between the six-entry and three-entry overlay list; the list's order
        // is the row order and the index `updateOverlaySelection` uses.
        if (shouldShowRainSection) {
            overlayTypes = arrayListOf(RenraRenApplication.overlayType.OVERLAY_NONE,
                    RenraRenApplication.overlayType.OVERLAY_BATTERY,
                    RenraRenApplication.overlayType.OVERLAY_SIGNAL,
                    RenraRenApplication.overlayType.OVERLAY_12_HR_RAIN,
                    RenraRenApplication.overlayType.OVERLAY_24_HR_RAIN,
                    RenraRenApplication.overlayType.OVERLAY_YTD_RAIN)
        }
        else {
            overlayTypes = arrayListOf(RenraRenApplication.overlayType.OVERLAY_NONE,
                    RenraRenApplication.overlayType.OVERLAY_BATTERY,
                    RenraRenApplication.overlayType.OVERLAY_SIGNAL)
        }
    }

    /**
     * `viewType` is a layout resource id returned by the item view type methods, so it is inflated
     * directly. Only the group header layout gets the button holder; any other id gets the icon
     * and text holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = thisActivity.layoutInflater

        when (viewType) {
            R.layout.list_item_group_view_button_18 -> {
                val view = inflater.inflate(viewType, parent, false)

                return AgSenseViewHolders.GroupButton18ViewHolder(view)
            }
            R.layout.list_item_right_left_image -> {
                val view = inflater.inflate(viewType, parent, false)

                return AgSenseViewHolders.IconTextViewImageHolder(view)
            }
            else -> {
                val view = inflater.inflate(viewType, parent, false)

                return AgSenseViewHolders.IconTextViewImageHolder(view)
            }
        }
    }

    /**
     * The cast assumes every group row was created from the group header layout, which
     * `getGroupItemViewType` always returns.
     */
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val holderView = holder as AgSenseViewHolders.GroupButton18ViewHolder

        holderView.topLayout.setBackgroundColor(thisActivity.resources.getColor(R.color.valley_gray_color))

        // Branches are tested in order, so when the overlay and misc indexes are both -1 only the
        // overlay branch could match; a group position matching no section gets an empty title.
        when (groupPosition) {
            mapTypeSection -> holderView.textLabel.text = thisActivity.getString(R.string.map_type_title)
            overlaySection -> holderView.textLabel.text = thisActivity.getString(R.string.overlay_title)
            miscSection -> holderView.textLabel.text = thisActivity.getString(R.string.misc_title)
            else -> holderView.textLabel.text = ""
        }

        holderView.imageButton.visibility = View.GONE
    }

    /**
     * Every visible property is set on each bind because holders are recycled between rows.
     */
    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
        val holderView = holder as AgSenseViewHolders.IconTextViewImageHolder

        holderView.textLabel.visibility = View.VISIBLE
        holderView.detailTextLabel.visibility = View.GONE

        holderView.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))

        when (groupPosition) {
            mapTypeSection -> {
                val thisType = mapTypes[childPosition]

                when(thisType) {
                    RenraRenApplication.mapType.MAP_SATELLITE -> {
                        holderView.iconView.setImageDrawable(thisActivity.getDrawable(R.drawable.map_satellite))
                    }
                    RenraRenApplication.mapType.MAP_POLITICAL -> {
                        holderView.iconView.setImageDrawable(thisActivity.getDrawable(R.drawable.map_map))
                    }
                    RenraRenApplication.mapType.MAP_TERRAIN -> {
                        holderView.iconView.setImageDrawable(thisActivity.getDrawable(R.drawable.map_terrain))
                    }
                }

                holderView.textLabel.text = thisType.toString(thisActivity)

                // Only the row equal to the current selection shows the check image, so after
                // `notifyDataSetChanged` exactly one map row in the section is checked.
                if(thisType == mapTypeSelection) {
                    holderView.imageView.visibility = View.VISIBLE
                }
                else {
                    holderView.imageView.visibility = View.GONE
                }
                // The listener captures `childPosition` at bind time. This stays correct because
                // each selection change refreshes the whole list and rebinds every row.
                holderView.itemView.setOnClickListener {
                    updateMapTypeSelection(childPosition)
                }
            }
            overlaySection -> {
                val thisType = overlayTypes[childPosition]

                when(thisType) {
                    RenraRenApplication.overlayType.OVERLAY_NONE -> {
                        holderView.iconView.setImageDrawable(thisActivity.getDrawable(R.drawable.map_none))
                    }
                    RenraRenApplication.overlayType.OVERLAY_BATTERY -> {
                        holderView.iconView.setImageDrawable(thisActivity.getDrawable(R.drawable.map_battery))
                    }
                    RenraRenApplication.overlayType.OVERLAY_SIGNAL -> {
                        holderView.iconView.setImageDrawable(thisActivity.getDrawable(R.drawable.map_signal))
                    }
                    RenraRenApplication.overlayType.OVERLAY_12_HR_RAIN -> {
                        // All three rain overlays share one icon and differ only by their text
                        // label.
                        holderView.iconView.setImageDrawable(thisActivity.getDrawable(R.drawable.map_rain))
                    }
                    RenraRenApplication.overlayType.OVERLAY_24_HR_RAIN -> {
                        holderView.iconView.setImageDrawable(thisActivity.getDrawable(R.drawable.map_rain))
                    }
                    RenraRenApplication.overlayType.OVERLAY_YTD_RAIN -> {
                        holderView.iconView.setImageDrawable(thisActivity.getDrawable(R.drawable.map_rain))
                    }
                }

                holderView.textLabel.text = thisType.toString(thisActivity)

                if(thisType == overlaySelection) {
                    holderView.imageView.visibility = View.VISIBLE
                }
                else {
                    holderView.imageView.visibility = View.GONE
                }
                holderView.itemView.setOnClickListener {
                    updateOverlaySelection(childPosition)
                }
            }
            else -> {
            }
        }
    }

    override fun getGroupCount(): Int {
        return numSections
    }

    /**
     * For example, under monitor control with the rain flag on, group 1 returns
     * `overlayTypes.size` = 6. Any group matching no section returns 0 children.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        var returnCount = 0

        when (groupPosition) {
            mapTypeSection -> returnCount = mapTypes.size
            overlaySection -> returnCount = overlayTypes.size
            miscSection -> returnCount = 1
            else -> {
            }
        }
        return returnCount
    }

    override fun getGroup(groupPosition: Int) = groupPosition

    override fun getChild(groupPosition: Int, childPosition: Int) = childPosition

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_group_view_button_18
    }

    /**
     * IDs are plain positions, so child rows in different groups can share the same ID.
     */
    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.list_item_right_left_image
    }

    /**
     * Row order of the map type section; `updateMapTypeSelection` indexes this list, so positions
     * 0 to 2 are valid.
     */
    var mapTypes = arrayListOf(RenraRenApplication.mapType.MAP_SATELLITE,
                                RenraRenApplication.mapType.MAP_POLITICAL,
                                RenraRenApplication.mapType.MAP_TERRAIN)
    var overlayTypes = arrayListOf(RenraRenApplication.overlayType.OVERLAY_NONE,
                                RenraRenApplication.overlayType.OVERLAY_BATTERY,
                                RenraRenApplication.overlayType.OVERLAY_SIGNAL,
                                RenraRenApplication.overlayType.OVERLAY_12_HR_RAIN,
                                RenraRenApplication.overlayType.OVERLAY_24_HR_RAIN,
                                RenraRenApplication.overlayType.OVERLAY_YTD_RAIN)
    /**
     * Current choices that decide which row shows the check image; they start at satellite and no
     * overlay until an update method changes them.
     */
    var mapTypeSelection = RenraRenApplication.mapType.MAP_SATELLITE
    var overlaySelection = RenraRenApplication.overlayType.OVERLAY_NONE

    var canShowPins = true

    var shouldShowRainSection = true

    /**
     * Updates the in-memory choice and redraws first, then writes to preferences with `apply`,
     * which commits in the background.
     */
    fun updateMapTypeSelection(childPosition: Int) {
        mapTypeSelection = mapTypes[childPosition]
        this.notifyDataSetChanged()

        val prefs = thisActivity.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // The selection is saved in its integer form under a fixed key in the private RENRAREN_PREFS
        // file.
        editor.putInt("mapTypeSelection", mapTypeSelection.toInt())
        editor.apply()

        // An impersonated session keeps the user's own selection untouched
        if (thisApp.isImpersonated == true) {
        }
        else {
            // A null `isImpersonated` also reaches this branch, because only an exact `true` skips
            // the copy.
            thisApp.mapTypeSelection = mapTypeSelection.toInt()
        }
    }

    /**
     * Same flow as the map type update, but it indexes `overlayTypes`, so the valid range depends
     * on whether the three-entry or six-entry list is in use.
     */
    fun updateOverlaySelection(childPosition: Int) {
        overlaySelection = overlayTypes[childPosition]
        this.notifyDataSetChanged()

        val prefs = thisActivity.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putInt("overlaySelection", overlaySelection.toInt())
        editor.apply()

        // As with map type, the application value is left unchanged for impersonated sessions,
        // while the preference write above still happens.
        if (thisApp.isImpersonated == true) {
        }
        else {
            thisApp.overlaySelection = overlaySelection.toInt()
        }
    }

    /**
     * `childPosition` is ignored; each call flips the flag, so two taps restore the original
     * value.
     */
    fun updateCanShowPins(childPosition: Int) {
        canShowPins = canShowPins.not()
        this.notifyDataSetChanged()

        val prefs = thisActivity.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("canShowPins", canShowPins)
        editor.apply()
    }
}
