/*
 * Lists countries or states for a picker screen, choosing which by the activity's title, and marks
 * the one currently stored for the address being edited with a check image. Stored values live in
 * shared static holders: CreateNewUserActivity's different-address and shipping-address flags take
 * precedence, then the activity's billing flag chooses between the billing and primary fields of
 * tempObj. Tapping a row records in AccountManagement whether the value changed, stores the new
 * name (and for countries its id), and rebinds the list. A text filter narrows the shown list by
 * case-insensitive substring; every row is a group with no children.
 */
package com.torvotor.valley365.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.accountmodule.ui.activity.CreateNewUserActivity
import com.torvotor.valley365.activities.SelectionInputActivity
import com.torvotor.valley365.dataobjects.AccountManagement
import com.torvotor.valley365.dataobjects.Country
import com.torvotor.valley365.dataobjects.State
import com.torvotor.valley365.dataobjects.tempObj

import java.util.Locale

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/** Adapter for SelectionInputActivity class. */
class SelectionInputAdapter(private val thisActivity: SelectionInputActivity) : SectionedRecyclerViewAdapter(), Filterable {

    /**
     * Rows currently shown for countries; the filter replaces this, while the full list stays in
     * AccountManagement.listOfCountries.
     */
    private var countrySearchList: ArrayList<Country>? = AccountManagement.listOfCountries
    /**
     * The billing flag picks which state list to start from, and is read only once, when the
     * adapter is built.
     */
    private var stateSearchList: ArrayList<State>? = if(thisActivity.isBillingAddress) AccountManagement.listOfBillingStates else AccountManagement.listOfStates

    /**
     * viewType is a layout resource id (see getGroupItemViewType), so it is inflated directly;
     * every row uses the same holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = thisActivity.layoutInflater
        val listItem = layoutInflater.inflate(viewType, parent, false)
        return AgSenseViewHolders.DetailTextViewImageHolder(listItem)
    }

    /**
     * The row count follows the title; it is 0 for a null list or for a title that is neither
     * country nor state.
     */
    override fun getGroupCount(): Int {
        if (thisActivity.activityTitle == SelectionInputActivity.ActivityTitle.COUNTRY.value) {
            return countrySearchList?.size ?: 0
        } else if (thisActivity.activityTitle == SelectionInputActivity.ActivityTitle.STATE.value) {
            return stateSearchList?.size ?: 0
        }
        return 0
    }

    /**
     * Label, detail and image are reset on each bind because holders are recycled; setCountryName
     * or setStateName then decides whether the check image shows.
     */
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val viewHolder = holder as AgSenseViewHolders.DetailTextViewImageHolder
        viewHolder.textLabel.visibility = View.VISIBLE
        viewHolder.detailTextLabel.visibility = View.GONE
        viewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.check))

        when (thisActivity.activityTitle) {
            SelectionInputActivity.ActivityTitle.COUNTRY.value -> {
                viewHolder.textLabel.text = countrySearchList?.get(groupPosition)?.country_name

                // The stored value compared against follows a fixed precedence: different-address
                // flag, then shipping-address flag, then billing or primary fields of tempObj;
                // when the chosen tempObj value is null, no comparison is made.
                if (CreateNewUserActivity.differentAddressCountrySelected) {
                    setCountryName(viewHolder, CreateNewUserActivity.countryDifferentAddressStr, groupPosition)
                } else if (CreateNewUserActivity.shippingAddressCountrySelected) {
                    setCountryName(viewHolder, CreateNewUserActivity.countryShippingAddressStr, groupPosition)
                }
                else if (thisActivity.isBillingAddress) {
                    tempObj.billingCountry?.let { setCountryName(viewHolder, it, groupPosition) }
                } else {
                    tempObj.country?.let { setCountryName(viewHolder, it, groupPosition) }
                }

                // groupPosition is captured at bind time; the list is rebound after every tap and
                // every filter, which refreshes the captured position.
                viewHolder.itemView?.setOnClickListener {
                    val countryName = countrySearchList?.get(groupPosition)?.country_name ?: ""

                    // Changed means the tapped name differs from the activity's inputValue; only
                    // then is the options menu rebuilt.
                    AccountManagement.countrySel = CountrySelection(thisActivity.inputValue != countryName, thisActivity.isBillingAddress)
                    if (AccountManagement.countrySel.isCountryChanged) thisActivity.invalidateOptionsMenu()

                    // The write target follows the same precedence as at bind time; the billing
                    // branch reads the flag saved in countrySel, which was just set from
                    // thisActivity.isBillingAddress.
                    if (CreateNewUserActivity.differentAddressCountrySelected) {
                        CreateNewUserActivity.countryDifferentAddressStr = countryName
                    } else if (CreateNewUserActivity.shippingAddressCountrySelected) {
                        CreateNewUserActivity.countryShippingAddressStr = countryName
                    } else if (AccountManagement.countrySel.isBillingAddress) {
                        tempObj.billingCountry = countryName
                        // A missing row or id stores 0.
                        tempObj.billingCountryId = countrySearchList?.get(groupPosition)?.country_id ?: 0
                    } else {
                        tempObj.country = countryName
                        tempObj.countryId = countrySearchList?.get(groupPosition)?.country_id ?: 0
                    }
                    // countryID is set whichever target received the name.
                    AccountManagement.countryID = countrySearchList?.get(groupPosition)?.country_id ?: 0
                    // Rebinding all rows moves the check image to the tapped row, since each bind
                    // compares against the value just stored.
                    notifyDataSetChanged()
                }
            }
            SelectionInputActivity.ActivityTitle.STATE.value -> {
                viewHolder.textLabel.text = stateSearchList!![groupPosition].state_name

                if (CreateNewUserActivity.differentAddressStateSelected) {
                    setStateName(viewHolder, CreateNewUserActivity.stateDifferentAddressStr, groupPosition)
                } else if (CreateNewUserActivity.shippingAddressStateSelected) {
                    setStateName(viewHolder, CreateNewUserActivity.stateShippingAddressStr, groupPosition)
                }
                else if (thisActivity.isBillingAddress) {
                    tempObj.billingState?.let { setStateName(viewHolder, it, groupPosition) }
                } else {
                    tempObj.state?.let { setStateName(viewHolder, it, groupPosition) }
                }

                viewHolder.itemView?.setOnClickListener {
                    val stateName = stateSearchList?.get(groupPosition)?.state_name ?: ""

                    // Picking a state resets the country-changed flag to false before recording
                    // whether the state differs from inputValue.
                    AccountManagement.countrySel = CountrySelection(false, thisActivity.isBillingAddress)
                    AccountManagement.stateSel = StateSelection(thisActivity.inputValue != stateName, thisActivity.isBillingAddress)
                    if (AccountManagement.stateSel.isStateChanged) {
                        thisActivity.invalidateOptionsMenu()   // reset current menu options
                    }


                    // Only the name is stored for states; no id is kept.
                    if (CreateNewUserActivity.differentAddressStateSelected) {
                        CreateNewUserActivity.stateDifferentAddressStr = stateName
                    } else if (CreateNewUserActivity.shippingAddressStateSelected) {
                        CreateNewUserActivity.stateShippingAddressStr = stateName
                    } else if (AccountManagement.stateSel.isBillingAddress) {
                        tempObj.billingState = stateName
                    } else {
                        tempObj.state = stateName
                    }
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Shows the check when the row's state name equals textField exactly, and otherwise makes it
     * INVISIBLE so the row keeps its layout space.
     */
    private fun setStateName(viewHolder: AgSenseViewHolders.DetailTextViewImageHolder, textField: String, groupPosition: Int) {
        val stateFound: Boolean = stateSearchList?.get(groupPosition)?.state_name == textField

        if (stateFound) {
            viewHolder.imageView.visibility = View.VISIBLE

        } else if (!stateFound) {
            viewHolder.imageView.visibility = View.INVISIBLE
        }
    }

    /**
     * Country counterpart of setStateName; for textField "Canada", only the row whose country_name
     * is exactly "Canada" shows the check, because the comparison is case-sensitive.
     */
    private fun setCountryName(viewHolder: AgSenseViewHolders.DetailTextViewImageHolder, textField: String, groupPosition: Int) {
        val countryFound: Boolean = countrySearchList?.get(groupPosition)?.country_name == textField

        if (countryFound) {
            viewHolder.imageView.visibility = View.VISIBLE

        } else if (!countryFound) {
            viewHolder.imageView.visibility = View.INVISIBLE
        }
    }

    /**
     * A new Filter is returned on each call; Android's Filter runs performFiltering on a worker
     * thread and publishResults on the main thread.
     */
    override fun getFilter(): Filter {
        return object: Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults? {
                // Both sides are lowercased with the default locale, and rows whose name contains
                // the query are kept in their original order; for example, "an" keeps "Canada" and
                // "France". An empty query restores the full list.
                val s = charSequence.toString()
                var filterResults: FilterResults? = null

                when (thisActivity.activityTitle) {
                    SelectionInputActivity.ActivityTitle.COUNTRY.value -> {
                        countrySearchList = if (s.isEmpty()) {
                            AccountManagement.listOfCountries
                        } else {
                            val rows = ArrayList<Country>()
                            // Rows with a null country_name never match.
                            for (row in AccountManagement.listOfCountries) {
                                if (row.country_name?.toLowerCase(Locale.getDefault())?.contains(s.toLowerCase(Locale.getDefault())) == true) {
                                    rows.add(row)
                                }
                            }
                            rows
                        }
                        filterResults = FilterResults()
                        filterResults.values = countrySearchList
                    }
                    SelectionInputActivity.ActivityTitle.STATE.value -> {
                        stateSearchList = if (s.isEmpty()) {
                            AccountManagement.listOfStates
                        } else {
                            val rows = ArrayList<State>()
                            for (row in AccountManagement.listOfStates) {
                                // Rows with a null state_name never match.
                                if (row.state_name?.toLowerCase(Locale.getDefault())?.contains(s.toLowerCase(Locale.getDefault())) == true) {
                                    rows.add(row)
                                }
                            }
                            rows
                        }
                        filterResults = FilterResults()
                        filterResults.values = stateSearchList
                    }
                }
                return filterResults
            }

            /**
             * Takes the filtered list from the results and rebinds; the field was already assigned
             * during filtering, so this sets the same list again.
             */
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                when (thisActivity.activityTitle) {
                    SelectionInputActivity.ActivityTitle.COUNTRY.value -> {
                        countrySearchList = filterResults.values as ArrayList<Country>
                    }
                    SelectionInputActivity.ActivityTitle.STATE.value ->
                        stateSearchList = filterResults.values as ArrayList<State>
                }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Every group row uses this layout id, which onCreateViewHolder inflates as its viewType.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_right_image
    }

    /**
     * Each group has no children (getChildrenCount returns 0), so nothing is bound here.
     */
    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {}

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    /**
     * Ids are positions, so an id belongs to a different row after the filter changes the list.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }
}
