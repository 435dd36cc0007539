/*
 * Shows a searchable list of irrigation links in a sectioned RecyclerView, where each link is one
 * group row with no children, and a single no-results row stands in when the filtered list is
 * empty. Rows are drawn from irrigationLinksFiltered, which the Filter swaps out before calling
 * notifyDataSetChanged to redraw. Tapping a row marks its link checked, raises the activity's
 * isRequiredValueExist flag, refreshes the options menu and reports the link to
 * onItemClickListener. When tempUnit is a ValleyPumpController, only one link stays checked at a
 * time.
 */
package com.torvotor.valley365.adapters

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MainConfigIrrigationAddLinksActivity
import com.torvotor.valley365.dataobjects.IrrigationLink
import com.torvotor.valley365.listners.OnItemClickListener

import java.util.ArrayList
import java.util.Locale

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class MainConfigIrrigationAddLinksOptionsAdapter(var thisActivity: AppCompatActivity, private val irrigationLinks: ArrayList<IrrigationLink>, var tempUnitObj: Unit) : SectionedRecyclerViewAdapter(), Filterable {
    /**
     * Set from tempUnitObj in init; its type alone picks single or multiple selection in the click
     * handler.
     */
    lateinit var tempUnit: Unit
    /**
     * Rows currently shown; starts as the same list object as irrigationLinks, and publishResults
     * replaces it.
     */
    var irrigationLinksFiltered: ArrayList<IrrigationLink>
    /**
     * Link most recently checked through this adapter in pump-controller mode, so the next pick
     * can uncheck it.
     */
    var irrigationLinkObj: IrrigationLink? = null
    /**
     * Renames the generated setter so it does not clash on the JVM with setOnItemClickListener
     * below; the listener must be set before the first tap, or the lateinit access throws.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }
    var seletedDevicePosition = -1

    override fun getGroupCount(): Int {
        // An empty filter result still yields one group, e.g. 0 matches gives count 1, the
        // no-results row.
        return if (irrigationLinksFiltered.size > 0) irrigationLinksFiltered.size else 1
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        // Returns layout resource ids as view types, which onCreateViewHolder inflates directly.
        return if (irrigationLinksFiltered.size == 0) R.layout.list_item_no_results else R.layout.list_item_irrigation_links_list
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    //========================BIND VIEW HOLDERS========================//
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        // With no matches, the only group uses the no-results layout, so the holder is a
        // NoResultHolder.
        if (irrigationLinksFiltered.size == 0) {
            showNoInfoView(holder)
        } else {
            val irrigationLinksViewHolder = holder as AgSenseViewHolders.IrrigationLinkListViewHolder
            val irrigationLink = irrigationLinksFiltered[groupPosition]
            irrigationLinksViewHolder.titleLabel.text = irrigationLink.serialUnitName
            irrigationLinksViewHolder.subTitleLabel.text = irrigationLink.serialNumber
            // The check icon is set on every bind, so showing or hiding it is what marks a link as
            // checked.
            irrigationLinksViewHolder.btnImage.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
            if (irrigationLink.isChecked) {
                irrigationLinksViewHolder.btnImage.visibility = View.VISIBLE
            } else {
                irrigationLinksViewHolder.btnImage.visibility = View.INVISIBLE
            }
            irrigationLinksViewHolder.itemView.setOnClickListener { view: View? ->
                // Pump controllers allow a single link; other units can select several
                if (tempUnit is ValleyPumpController) {
                    if (!irrigationLink.isChecked) {
                        if (null != irrigationLinkObj) {
                            irrigationLinkObj!!.isChecked = false
                        }
                        irrigationLinkObj = irrigationLink
                        irrigationLinkObj!!.isChecked = true
                    }
                } else if (!irrigationLink.isChecked) {
                    irrigationLink.isChecked = true
                } else {
                    return@setOnClickListener
                }
                // The flag and the menu invalidation let the activity rebuild its options menu now
                // that a link is chosen.
                MainConfigIrrigationAddLinksActivity.isRequiredValueExist = true
                thisActivity.invalidateOptionsMenu()
                onItemClickListener.onItemInputOptionsClick(groupPosition, 0, null, irrigationLink)
            }
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {}

    //=======================NO INFO VIEW==============================//
    fun showNoInfoView(holder: RecyclerView.ViewHolder) {
        val holder = holder as AgSenseViewHolders.NoResultHolder
        val noUnitMatchingSearchMsg = thisActivity.getString(R.string.no_units_matching_search_msg)
        // One LayoutParams instance fills and centres both the container and the label.
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.weight = 1f
        layoutParams.gravity = Gravity.CENTER
        holder.topLayout.setLayoutParams(layoutParams)
        holder.topLayout.setBackgroundColor(thisActivity.getColor(R.color.light_gray_background))
        holder.noResultsLabel.gravity = Gravity.CENTER
        holder.noResultsLabel.setLayoutParams(layoutParams)
        holder.noResultsLabel.text = noUnitMatchingSearchMsg
    }

    //=======================CREATE VIEW HOLDERS==============================//
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = thisActivity.layoutInflater
        // viewType is the layout id from getGroupItemViewType, so the view is inflated before the
        // holder type is chosen.
        val view = inflater.inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.list_item_no_results -> {
                AgSenseViewHolders.NoResultHolder(view)
            }

            R.layout.list_item_irrigation_links_list -> {
                AgSenseViewHolders.IrrigationLinkListViewHolder(view)
            }

            else -> {
                AgSenseViewHolders.IrrigationLinkListViewHolder(view)
            }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val searchString = charSequence.toString()
                val resultList: ArrayList<IrrigationLink>
                // An empty query reuses the original list itself rather than a copy.
                if (searchString.isEmpty()) {
                    resultList = irrigationLinks
                } else {
                    val tempFilteredList = ArrayList<IrrigationLink>()
                    for (irrigationLink in irrigationLinks) {
                        // Case-insensitive substring match on name or serial, e.g. "ab" matches
                        // name "Pump AB-1" or serial "XAB12".
                        if (irrigationLink.serialUnitName.lowercase(Locale.ROOT).contains(searchString.lowercase(Locale.ROOT))
                                || irrigationLink.serialNumber.lowercase(Locale.ROOT).contains(searchString.lowercase(Locale.ROOT))
                        ) {
                            tempFilteredList.add(irrigationLink)
                        }
                    }
                    resultList = tempFilteredList
                }
                val filterResults = FilterResults()
                filterResults.values = resultList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // Swaps in the new list and redraws every row, so group positions follow the
                // filtered order.
                irrigationLinksFiltered = filterResults?.values as ArrayList<IrrigationLink>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * irrigationLinksFiltered has no initializer, so it must be assigned here before any count or
     * bind call.
     */
    init {
        irrigationLinksFiltered = irrigationLinks
        tempUnit = tempUnitObj
    }
}
