/*
 * Shows a single flat list of either countries or states, chosen by the view model's
 * isCountrySelected flag, and lets the user tick one entry and narrow the list with a search
 * string. Every row is a group row; no children are ever produced. Until setViewModel supplies a
 * model, every check falls back to the state list. A click writes the chosen name into the view
 * model and rebinds, so the tick always mirrors the view model rather than any per-row state.
 */
package org.torvotor.billingplatform.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.dataobjects.Country
import com.torvotor.valley365.dataobjects.State
import java.util.Locale
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.views.AgSenseViewHolders
import org.torvotor.billingplatform.ui.fragments.SelectionInputFragment
import org.torvotor.billingplatform.viewmodels.BillingSummaryViewModel

/**
 * The fragment supplies resources and its host activity for menu invalidation, while the two full
 * lists stay unchanged as the source of every filter pass.
 */
class SelectionAdapter(
    var thisActivity: SelectionInputFragment,
    private val countryList: ArrayList<Country>,
    private val stateList: ArrayList<State>
) : SectionedRecyclerViewAdapter(), Filterable {

    /**
     * Rows are read from this list, which starts as the full list and is replaced by each filter
     * pass.
     */
    private var countrySearchList: ArrayList<Country>? = countryList
    private var stateSearchList: ArrayList<State>? = stateList
    /**
     * A null model or a false isCountrySelected both mean state mode in counting, binding and
     * filtering.
     */
    private var billingSummaryViewModel: BillingSummaryViewModel? = null

    override fun getChildItemViewType(section: Int, relativePosition: Int): Int {
        return 0
    }

    /**
     * The layout id doubles as the view type, so onCreateViewHolder can inflate it directly.
     */
    override fun getGroupItemViewType(section: Int): Int {
        return R.layout.list_item_right_image
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AgSenseViewHolders.DetailTextViewImageHolder(LayoutInflater.from(parent.context)
                .inflate(viewType, parent, false))
    }

    /**
     * The count follows the active mode; for example, 3 filtered countries give 3 rows even when
     * the state list holds 50.
     */
    override fun getGroupCount(): Int {
        return if (billingSummaryViewModel != null && billingSummaryViewModel!!.isCountrySelected) {
            countrySearchList!!.size
        } else {
            stateSearchList!!.size
        }
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, absolutePosition: Int) {
        val cellHolder = holder as AgSenseViewHolders.DetailTextViewImageHolder

        cellHolder.textLabel.visibility = View.VISIBLE
        cellHolder.detailTextLabel.visibility = View.GONE
        // The drawable and visibility are reset on every bind because recycled holders keep
        // whatever a previous row set.
        cellHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check, null))
        if (billingSummaryViewModel != null && billingSummaryViewModel!!.isCountrySelected) {
            cellHolder.textLabel.text = countrySearchList!![absolutePosition].country_name
            // The tick is decided by name equality with the view model's temporary choice, not by
            // id.
            val isPicked = countrySearchList!![absolutePosition].country_name == (billingSummaryViewModel?.tempCountryName ?: null)
            if (isPicked) {
                cellHolder.imageView.visibility = View.VISIBLE
            } else if (isPicked == false) {
                cellHolder.imageView.visibility = View.INVISIBLE
            }
            // The listener captures absolutePosition at bind time; notifyDataSetChanged afterwards
            // rebinds every row so the old tick clears and the new one appears.
            cellHolder.itemView.setOnClickListener {
                if (billingSummaryViewModel?.tempCountryName != countrySearchList!![absolutePosition].country_name) {
                    // The options menu is rebuilt only when the pick actually changes, so tapping
                    // the already ticked row skips it.
                    thisActivity.activity?.invalidateOptionsMenu()
                }
                billingSummaryViewModel?.tempCountryName = countrySearchList!![absolutePosition].country_name
                billingSummaryViewModel?.countryId = countrySearchList!![absolutePosition].country_id
                notifyDataSetChanged()
            }
        } else {
            cellHolder.textLabel.text = stateSearchList!![absolutePosition].state_name
            val isPicked = stateSearchList!![absolutePosition].state_name == (billingSummaryViewModel?.tempStateName ?: null)
            if (isPicked) {
                cellHolder.imageView.visibility = View.VISIBLE
            } else if (isPicked == false) {
                cellHolder.imageView.visibility = View.INVISIBLE
            }
            cellHolder.itemView.setOnClickListener {
                if (billingSummaryViewModel?.tempStateName != stateSearchList!![absolutePosition].state_name) {
                    thisActivity.activity?.invalidateOptionsMenu()
                }
                // State mode stores only the name; no id is written to the view model.
                billingSummaryViewModel?.tempStateName = stateSearchList!![absolutePosition].state_name
                notifyDataSetChanged()
            }
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, section: Int, relativePosition: Int) {
        //do nothing
    }

    override fun getChild(section: Int, relativePosition: Int): Any? {
        return null
    }

    override fun getChildId(section: Int, relativePosition: Int): Long {
        return relativePosition.toLong()
    }

    /**
     * Zero children per group keeps each entry a single group row with nothing under it.
     */
    override fun getChildrenCount(section: Int): Int {
        return 0
    }

    override fun getGroup(section: Int): Any? {
        return null
    }

    override fun getGroupId(section: Int): Long {
        return section.toLong()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Matching is a case-insensitive substring test in the default locale, so "an" keeps
             * both "Canada" and "Japan"; an empty string restores the full list.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {

                val charString = constraint.toString()
                val filterResults: FilterResults
                if (billingSummaryViewModel != null && billingSummaryViewModel!!.isCountrySelected) {
                    if (charString.isEmpty()) {
                        countrySearchList = countryList
                    } else {
                        val filteredCountryList: ArrayList<Country> = ArrayList()
                        for (country in countryList) {
                            if (country.country_name!!.toLowerCase(Locale.getDefault())
                                    .contains(charString.toLowerCase(Locale.getDefault()))) {
                                filteredCountryList.add(country)
                            }
                        }
                        countrySearchList = filteredCountryList
                    }

                    filterResults = FilterResults()
                    filterResults.values = countrySearchList
                } else {
                    if (charString.isEmpty()) {
                        stateSearchList = stateList
                    } else {
                        val filteredStateList: ArrayList<State> = ArrayList()
                        for (state in stateList) {
                            if (state.state_name!!.toLowerCase(Locale.getDefault())
                                    .contains(charString.toLowerCase(Locale.getDefault()))) {
                                filteredStateList.add(state)
                            }
                        }
                        stateSearchList = filteredStateList
                    }

                    filterResults = FilterResults()
                    filterResults.values = stateSearchList
                }
                return filterResults
            }

            /**
             * The mode is read again here, and the cast matches the list type that
             * performFiltering stored for that same mode.
             */
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                if (billingSummaryViewModel != null && billingSummaryViewModel!!.isCountrySelected) {
                    countrySearchList = results.values as ArrayList<Country>
                } else {
                    stateSearchList = results.values as ArrayList<State>
                }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Counting, binding and filtering read the mode from this model on every call, so a later
     * change to isCountrySelected takes effect from the next call onwards.
     */
    fun setViewModel(viewModel: BillingSummaryViewModel?) {
        billingSummaryViewModel = viewModel
    }
}
