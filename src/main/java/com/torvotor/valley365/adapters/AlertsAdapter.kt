/*
 * Shows alerts as a flat RecyclerView list through the sectioned adapter: each alert is one group
 * row, with no children. The rows come from displayAlertSearchList. It starts as the fragment's
 * shared AlertsFragment.displayAlertList and is replaced by narrowed lists from two paths. The
 * category path, filterByAlertCategories, also writes its result back into the shared list. The
 * text path, getFilter, changes only the adapter's own list. Both paths report whether the result
 * is empty through searchFilterCallback and then redraw. On tablets, clicks move the highlighted
 * row and every click is forwarded to alertListSelectionListener, so both listeners must be set
 * before rows are clicked or filters run.
 */
package com.torvotor.valley365.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.dataobjects.Alerts
import com.torvotor.valley365.dataobjects.parseAndFormatDateTime
import com.torvotor.valley365.fragments.AlertsFragment
import java.util.Locale
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class AlertsAdapter(var thisActivity: AppCompatActivity,
        private var mDisplayAlertList: ArrayList<Alerts>) : SectionedRecyclerViewAdapter(), Filterable {

    /**
     * These are the rows shown. Counting and binding index into whichever list was assigned here
     * last.
     */
    private var displayAlertSearchList: ArrayList<Alerts>? = AlertsFragment.displayAlertList

    lateinit var thisApp: RenraRenApplication
    /**
     * Renames the generated setter for Java callers, so it does not clash with the explicit
     * setAlertListSelectionListener below, which has the same JVM signature. It must be assigned
     * before any row is clicked, since it is lateinit.
     */
    @set:JvmName("assignAlertListSelectionListener")
    lateinit var alertListSelectionListener: AlertListSelectionListener
    fun setAlertListSelectionListener(listener: AlertListSelectionListener) { alertListSelectionListener = listener }
    /**
     * Must be assigned before either filter runs, because both report through it whether their
     * result is empty.
     */
    lateinit var searchFilterCallback: SearchFilterCallback
    /**
     * This is a position in the current list, not an alert, so after the list is replaced it
     * points at whatever row now sits there.
     */
    var selectedAlertItem: Int = 0

    interface AlertListSelectionListener {
        fun onAlertClicked(selectedAlert: Alerts)
    }

    interface SearchFilterCallback {
        fun onSearchListEmpty()
        fun onSearchListAvail()
    }

    /**
     * Each alert is one group and getChildrenCount returns 0, so the sectioned list acts as a
     * plain list.
     */
    override fun getGroupCount(): Int {
        return displayAlertSearchList!!.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * A layout resource id is used as the view type. onCreateViewHolder inflates viewType
     * directly, so every row gets this layout.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.view_items_alert_list
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val viewHolder: AgSenseViewHolders.AlertListViewHolder = holder as AgSenseViewHolders.AlertListViewHolder

        // Only tablets paint a background here, light gray for the selected row and white for the
        // rest.
        if (thisActivity.resources.getBoolean(R.bool.isTablet)) {
            if (selectedAlertItem == groupPosition)
                viewHolder.alertListItemView.setBackgroundColor(thisActivity.resources.getColor(R.color.light_gray_background))
            else
                viewHolder.alertListItemView.setBackgroundColor(thisActivity.resources.getColor(R.color.white))
        }

        viewHolder.alertNameLabel.text = displayAlertSearchList!![groupPosition].alert_name ?: ""
        // A missing name or time binds as empty text, so a recycled row never keeps the previous
        // alert's value.
        viewHolder.createdDateLabel.text = displayAlertSearchList!![groupPosition].txt_time?.let { parseAndFormatDateTime(it) } ?: ""
        viewHolder.deviceNameLabel.text = displayAlertSearchList!![groupPosition].device_name ?: ""

        // groupPosition is captured at bind time. notifyDataSetChanged rebinds every row, which
        // refreshes both the highlight and these listeners.
        viewHolder.itemView.setOnClickListener {
            if (thisActivity.resources.getBoolean(R.bool.isTablet)) {
                selectedAlertItem = groupPosition
                notifyDataSetChanged()
            }
            alertListSelectionListener.onAlertClicked(displayAlertSearchList!![groupPosition])
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater: LayoutInflater = thisActivity.layoutInflater
        return AgSenseViewHolders.AlertListViewHolder(layoutInflater.inflate(viewType, parent, false));
    }

    /**
     * Precondition: selectedAlerts holds at least one entry, because index 0 is read. Options are
     * matched against the localized text of each AlertsFilterType, so the strings must be produced
     * the same way.
     */
    fun filterByAlertCategories(selectedAlerts: ArrayList<String>) {
        thisApp = thisActivity.application as RenraRenApplication
        val newAlertList = ArrayList<Alerts>()

        // When the first option is type 0, the whole shared list is kept unfiltered and any
        // further options are ignored.
        if (selectedAlerts[0] == RenraRenApplication.AlertsFilterType.setType(0).toString(thisActivity))
            displayAlertSearchList =  AlertsFragment.displayAlertList
        else {
            // countBefore marks where this alert's additions begin, which lets the trim below keep
            // exactly one copy.
            for (currentAlert in AlertsFragment.displayAlertList) {
                val countBefore = newAlertList.size
                val unit = thisApp.getUnitWithSerial(currentAlert.serial.toString())
                if (unit != null) {
                    // Each matching option adds the alert; repeats of it are trimmed after the
                    // options are checked, so it appears once.
                    for (selectedOption in selectedAlerts) {
                        if (selectedOption == RenraRenApplication.AlertsFilterType.setType(1).toString(thisActivity)) {
                            if (unit.isPivotController()) {
                                newAlertList.add(currentAlert)
                            }
                        } else if (selectedOption == RenraRenApplication.AlertsFilterType.setType(2).toString(thisActivity)) {
                            if (unit.isAquaTrac() && (unit as SerialUnit).SMFlag)
                                newAlertList.add(currentAlert)
                            if (unit.isCropLink() && (unit as SerialUnit).SMFlag)
                                newAlertList.add(currentAlert)
                        } else if (selectedOption == RenraRenApplication.AlertsFilterType.setType(3).toString(thisActivity)) {
                            if (unit.isCropLink() && (unit as SerialUnit).BTFlag)
                                newAlertList.add(currentAlert)
                        } else if (selectedOption == RenraRenApplication.AlertsFilterType.setType(4).toString(thisActivity)) {
                            if (unit.isWeatherTrac())
                                newAlertList.add(currentAlert)
                        } else if (selectedOption == RenraRenApplication.AlertsFilterType.setType(5).toString(thisActivity)) {
                            // Type 5 takes units not claimed by the earlier types: those that are
                            // neither pivot nor weather, where AquaTrac counts only without SMFlag
                            // and CropLink only without either flag. Any other unit kind is always
                            // added.
                            if (!unit.isPivotController() && !unit.isWeatherTrac()) {
                                if (unit.isAquaTrac()) {
                                    if (!(unit as SerialUnit).SMFlag)
                                        newAlertList.add(currentAlert)
                                } else if (unit.isCropLink()) {
                                    val serialUnit = unit as SerialUnit
                                    if (!serialUnit.SMFlag && !serialUnit.BTFlag)
                                        newAlertList.add(currentAlert)
                                } else {
                                    newAlertList.add(currentAlert)
                                }
                            }
                        }
                    }
                } else {
                    // Alerts whose serial matches no known unit are kept only when option type 5
                    // is selected.
                    for (selectedOption in selectedAlerts) {
                        if (selectedOption == RenraRenApplication.AlertsFilterType.setType(5).toString(thisActivity)) {
                            newAlertList.add(currentAlert)
                        }
                    }
                }
                // Only this alert can sit past countBefore, so removing from the end drops just
                // its repeats. For example, if countBefore is 3 and three options each add it, the
                // size reaches 6 and two removals leave 4.
                while (newAlertList.size > countBefore + 1) newAlertList.removeAt(newAlertList.size - 1)
                displayAlertSearchList = newAlertList
            }
        }

        if (displayAlertSearchList!!.size == 0) {
            searchFilterCallback.onSearchListEmpty()
        } else {
            searchFilterCallback.onSearchListAvail()
        }

        // Writes the narrowed list into the fragment's shared list. The next category filter and
        // an empty text search then start from it, not from the earlier full set.
        AlertsFragment.displayAlertList = displayAlertSearchList!!
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Under android.widget.Filter this runs on a worker thread. It only reads the shared
             * list and hands back a result, leaving adapter state to publishResults.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                val filterResults = FilterResults()
                // An empty query returns the shared list object itself, not a copy.
                val filteredList = if (charString.isEmpty()) {
                    AlertsFragment.displayAlertList
                } else {
                    // Comma-separated terms; an alert matches when any term occurs in its device or alert name
                    val termsSearch =
                        charString.split(",")
                            .map { term ->
                                term.trim().lowercase(Locale.getDefault())
                            }
                            .filter { term ->
                                term.isNotEmpty()
                            }

                    // A query of only commas or spaces leaves no terms, and any over no terms is
                    // false, so nothing matches. For example, "pump, North" gives the terms pump
                    // and north, which match an alert whose device_name is North Field.
                    AlertsFragment.displayAlertList
                        .filter { listItem ->
                            termsSearch.any { term ->
                                listItem.device_name?.lowercase(Locale.getDefault())?.contains(term) == true ||
                                        listItem.alert_name?.lowercase(Locale.getDefault())?.contains(term) == true
                            }
                        }
                        .toCollection(ArrayList())
                }
                filterResults.values = filteredList
                return filterResults
            }

            /**
             * This runs on the main thread and replaces only the adapter's list.
             * AlertsFragment.displayAlertList is left unchanged.
             */
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                displayAlertSearchList =
                    filterResults.values as ArrayList<Alerts>
                if (displayAlertSearchList?.isEmpty() == true) {
                    searchFilterCallback.onSearchListEmpty()
                } else {
                    searchFilterCallback.onSearchListAvail()
                    // After a non-empty result the highlight returns to the first row. After an
                    // empty result the old index stays as it was.
                    selectedAlertItem = 0
                }
                notifyDataSetChanged()
            }
        }
    }

}
