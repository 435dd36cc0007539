/*
 * Shows and edits relay5 of the inherited working unit tempUnit, which can be a PrecisionLink,
 * CropLink or ValleyPumpController: whether it is enabled, and its name. onCreate sets the toolbar
 * and calls initAdapter. initAdapter reads relay5 into selectedFilter and relayName, hands the
 * inherited listDataHeader and listDataChild collections to the adapter, and fills them through
 * updateConfigAdapter. Clicks come back through onItemInputOptionsClick, which writes the choice
 * into relay5 and rebuilds the list.
 */
package com.torvotor.valley365.activities

import android.os.Bundle

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.MainConfigMonitorRelayFilterOptionsAdapter
import com.torvotor.valley365.listners.OnItemClickListener

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.CropLink
import net.renraren.wagnetmobile.dataobjects.PrecisionLink
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.EnableOrDisableFilterOptions
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.EnableOrDisableFilterOptions.DISABLED
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.EnableOrDisableFilterOptions.getEnableOrDisableFilterOptionsDisplayArray
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD

class MainConfigMonitorRelayFilterOptionsActivity : MainConfigBaseActivity(),
    OnItemClickListener {
    var cropLinkAlias: String? = null
    /**
     * Stays ENABLED unless initAdapter finds one of the three supported unit types and reads
     * relay5's disabled flag.
     */
    var selectedFilter: EnableOrDisableFilterOptions = EnableOrDisableFilterOptions.ENABLED
    lateinit var mainConfigCommonAdapter: MainConfigMonitorRelayFilterOptionsAdapter
    /**
     * Holds relay5's display string, which is refreshed after every alias edit, rather than the
     * raw alias.
     */
    var relayName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isThisUnitInitialized()) {
            setupToolBarTileAndSubTitle(getString(R.string.monitor_relay_title), thisUnit.alias)
        }
        initAdapter()
    }


    /**
     * Prepare the list data
     * this sets data to
     * listDataHeader - Header titles
     * listDataChild - Child data in key value pair, key of hashmap is listDataHeader
     */
    private fun setRelayOptionsList() {

        // Group 0 is the enable/disable selector, with one child row per option from
        // getEnableOrDisableFilterOptionsDisplayArray.
        listDataHeader!!.add(getString(R.string.monitor_relay_title))
        val relayOptionsList: ArrayList<ArrayList<String>> = ArrayList()
        val listDataArrayList: ArrayList<ArrayList<String>> = ArrayList()
        val array = getEnableOrDisableFilterOptionsDisplayArray()
        val enableDisableOptionsValue: Array<CharSequence?> = arrayOfNulls(array.size)
        for (i in array.indices) {
            (array[i] as EnableOrDisableFilterOptions).toString(this)
                .also { enableDisableOptionsValue[i] = it }
        }
        // Each child row is a three-item list: label, current value (empty here) and the field
        // type that tells the adapter how to render the row.
        for (i in array.indices) {
            val listData1: ArrayList<String> = ArrayList()
            listData1.add((array[i] as EnableOrDisableFilterOptions).toString(this))
            listData1.add("")
            listData1.add(TEXTVIEW_FIELD.toString(this))
            relayOptionsList.add(listData1)
        }

        // Child rows are keyed by the header text, so each group needs a distinct header string.
        listDataChild!!.put(listDataHeader!![0], relayOptionsList)//Header, Child data

        // When the relay is disabled, only group 0 is built, so the name row disappears from the
        // list.
        if (selectedFilter == DISABLED) return

        listDataHeader!!.add(getString(R.string.options_title))
        val listData: ArrayList<String> = ArrayList()
        listData.add(getString(R.string.name_title))


        // When the relay is enabled, the name row is editable (EDITTEXT_FIELD) and is pre-filled
        // with relayName.
        if (selectedFilter == EnableOrDisableFilterOptions.ENABLED) {
            listData.add(relayName + "")
            listData.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
        } else if (selectedFilter == DISABLED) {
            listData.add(relayName + "")
            listData.add(TEXTVIEW_FIELD.toString(this))
        }

        listDataArrayList.add(listData)

        // Group 1 holds only the name row, so any click outside group 0 is a name edit.
        listDataChild!!.put(listDataHeader!![1], listDataArrayList)
    }

    private fun initAdapter() {
        if (tempUnit.isPrecisionLink()) {
            // Each supported unit type exposes relay5 separately, so the same read is repeated per
            // type after a cast; if no type matches, the defaults stay in place.
            if ((tempUnit as PrecisionLink).relay5.disabledFlag) selectedFilter = DISABLED else selectedFilter = EnableOrDisableFilterOptions.ENABLED
            relayName = (tempUnit as PrecisionLink).relay5.getDisplayString(this)
        } else if (tempUnit.isCropLink()) {
            if ((tempUnit as CropLink).relay5.disabledFlag) selectedFilter = DISABLED else selectedFilter = EnableOrDisableFilterOptions.ENABLED
            relayName = (tempUnit as CropLink).relay5.getDisplayString(this)
        } else if (tempUnit.isValleyPumpController()) {
            if ((tempUnit as ValleyPumpController).relay5.disabledFlag) selectedFilter = DISABLED else selectedFilter = EnableOrDisableFilterOptions.ENABLED
            relayName = (tempUnit as ValleyPumpController).relay5.getDisplayString(this)
        }

        findViewById<RecyclerView>(R.id.filter_recyclerView).layoutManager = LinearLayoutManager(this)

        //get the adapter
        mainConfigCommonAdapter = this.let { MainConfigMonitorRelayFilterOptionsAdapter(it)
        }

        //set data items and group items
        mainConfigCommonAdapter.setGroups(listDataHeader, listDataChild)

        //set a divider line between the items
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        findViewById<RecyclerView>(R.id.filter_recyclerView).addItemDecoration(dividerItemDecoration)

        // Routes row clicks back to onItemInputOptionsClick.
        mainConfigCommonAdapter.setOnItemClickListener(this)//implement the item listener

        //set the adapter
        findViewById<RecyclerView>(R.id.filter_recyclerView).adapter = mainConfigCommonAdapter
        // setGroups was given the collections while they were still empty; this call fills them
        // and posts the refresh.
        updateConfigAdapter()
    }

    /**
     * This method will be called when item is clicked
     *
     * groupPosition - group position of item
     * childPosition - child position of item
     * resKey - key for the setting
     * resValue - value for the setting
     */
    override fun onItemInputOptionsClick(groupPosition: Int, childPosition: Int, resKey: String?, resValue: Any?) {
        // Group 0 delivers an EnableOrDisableFilterOptions value, and the cast fails on anything
        // else. For example, choosing DISABLED sets relay5.disabledFlag to true, and the rebuild
        // then shows only group 0.
        if (groupPosition == 0) {
            selectedFilter = resValue as EnableOrDisableFilterOptions
            if (tempUnit.isPrecisionLink()) {
                (tempUnit as PrecisionLink).relay5.disabledFlag = selectedFilter == DISABLED
            } else if (tempUnit.isCropLink()) {
                (tempUnit as CropLink).relay5.disabledFlag = selectedFilter == DISABLED
            } else if (tempUnit.isValleyPumpController()) {
                (tempUnit as ValleyPumpController).relay5.disabledFlag = selectedFilter == DISABLED
            }
        } else if (selectedFilter == EnableOrDisableFilterOptions.ENABLED) {
            // For the name row, resValue is the new alias string. Edits are applied only while the
            // relay is enabled.
            if (tempUnit.isPrecisionLink()) {
                (tempUnit as PrecisionLink).relay5.alias = resValue as String
                relayName = (tempUnit as PrecisionLink).relay5.getDisplayString(this)
            } else if (tempUnit.isCropLink()) {
                (tempUnit as CropLink).relay5.alias = resValue as String
                relayName = (tempUnit as CropLink).relay5.getDisplayString(this)
            } else if (tempUnit.isValleyPumpController()) {
                (tempUnit as ValleyPumpController).relay5.alias = resValue as String
                relayName = (tempUnit as ValleyPumpController).relay5.getDisplayString(this)
            }
        }

        // Rebuilds after every click so the list reflects the new flag or name.
        updateConfigAdapter()
    }

    /**
     * Rebuilds the list dataset and refreshes the adapter for this page
     */
    fun updateConfigAdapter() {
        // setRelayOptionsList only appends, so without clearing first each rebuild would duplicate
        // the groups.
        this.listDataHeader!!.clear()//clear list dataset
        this.listDataChild!!.clear()//clear list dataset
        setRelayOptionsList()//prepare list dataset
        // notifyDataSetChanged is posted to the view's message queue rather than called directly,
        // so it runs after the current call returns.
        findViewById<RecyclerView>(R.id.filter_recyclerView)?.apply {
            post {
                mainConfigCommonAdapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * Supplies the layout that holds filter_recyclerView; findViewById in this class depends on
     * that id being present.
     */
    override fun getLayoutResourceId(): Int {
        return R.layout.activity_singleselection_filter_options
    }

}
