/*
 * A settings screen for the current unit's VFD, shown as grouped rows. Group 0 lists the
 * enable/disable choices. Group 1 appears only when VFD is enabled. For a CropLink it holds
 * frequency, flow-rate and unit fields; for a ValleyPumpController it holds min/max values
 * suffixed with bar or psi. The starting selection is read from tempUnit's hasVFD. Each adapter
 * callback writes into tempUnit, and then updateConfigAdapter clears and rebuilds
 * listDataHeader/listDataChild from tempUnit.
 */
package com.torvotor.valley365.activities

import android.os.Bundle

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.MainConfigVFDFilterOptionsAdapter
import com.torvotor.valley365.listners.OnItemClickListener

import java.text.DecimalFormat

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.CropLink
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.EnableOrDisableFilterOptions
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType

class MainConfigVFDFilterOptionsActivity : MainConfigBaseActivity(), OnItemClickListener {

    /**
     * Mirrors tempUnit's hasVFD and decides whether the second group is built; it stays DISABLED
     * for units that are neither a CropLink nor a ValleyPumpController.
     */
    var selectedFilter: RenraRenApplication.EnableOrDisableFilterOptions =
        RenraRenApplication.EnableOrDisableFilterOptions.DISABLED

    /**
     * The same layout as the pivot type screen; it must contain filter_recyclerView.
     */
    override fun getLayoutResourceId(): Int {
        return R.layout.activity_singleselection_filter_options
    }

    /**
     * Assigned in initAdapter before updateConfigAdapter first runs, because the posted notify
     * reads it.
     */
    lateinit var mainConfigVFDFilterOptionsAdapter: MainConfigVFDFilterOptionsAdapter

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

         // The toolbar title and subtitle are set only when thisUnit is initialized.
         if (isThisUnitInitialized()) {
             setupToolBarTileAndSubTitle(
                 getString(R.string.vfd_title),
                 thisUnit.alias
             )
         }
         initAdapter()
    }

    private fun initAdapter() {

        if (tempUnit.isCropLink()) {
            if ((tempUnit as CropLink).hasVFD) {
                selectedFilter = EnableOrDisableFilterOptions.ENABLED
            } else {
                selectedFilter = EnableOrDisableFilterOptions.DISABLED
            }
        } else if (tempUnit.isValleyPumpController()) {

            if ((tempUnit as ValleyPumpController).hasVFD) {
                selectedFilter = EnableOrDisableFilterOptions.ENABLED
            } else {
                selectedFilter = EnableOrDisableFilterOptions.DISABLED
            }
        }

        findViewById<RecyclerView>(R.id.filter_recyclerView).layoutManager =
            LinearLayoutManager(this)

        mainConfigVFDFilterOptionsAdapter = MainConfigVFDFilterOptionsAdapter(this)

        // updateConfigAdapter later clears and refills these same collections without calling
        // setGroups again.
        mainConfigVFDFilterOptionsAdapter.setGroups(listDataHeader, listDataChild);

        val itemDecorator = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecorator.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        findViewById<RecyclerView>(R.id.filter_recyclerView).addItemDecoration(itemDecorator)


        mainConfigVFDFilterOptionsAdapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.filter_recyclerView).adapter =
            mainConfigVFDFilterOptionsAdapter

        updateConfigAdapter()
    }

    /**
     * Each row is a three-string list of label, value and field type. The first header's rows go
     * under listDataHeader[0], and the options rows under listDataHeader[1] only when enabled.
     */
    private fun setVFDOptionslist() {

        listDataHeader.add(getString(R.string.vfd_title))


        // Enable / disable options
        val vfdList = arrayListOf<ArrayList<String>>()
        val displayArray = EnableOrDisableFilterOptions.getEnableOrDisableFilterOptionsDisplayArray()

        val filterOptions = arrayOfNulls<CharSequence>(
            displayArray.size
        )
        for (i in filterOptions.indices) {
            filterOptions[i] = displayArray[i].toString(
                this
            )
        }
        // One TEXTVIEW row per enable/disable option, with an empty value column.
        val distanceCount = displayArray.size
        for (i in 0 until distanceCount) {
            vfdList.add(
                arrayListOf(
                    displayArray[i].toString(
                        this
                    ),
                    "",
                    TEXTVIEW_FIELD.toString(this)
                )
            )
        }
        // listDataChild is keyed by header text, so two headers with identical text would share
        // one entry.
        listDataChild[listDataHeader[0]] = vfdList

        // When disabled, only one group exists and listDataHeader[1] is never created.
        if (selectedFilter == EnableOrDisableFilterOptions.DISABLED) return

        listDataHeader.add(getString(R.string.options_title))

        val options = arrayListOf<ArrayList<String>>()

        // The order of these five rows defines childPositions 0 to 4, which
        // onItemInputOptionsClick maps back to fields; reordering one requires reordering the
        // other.
        if (tempUnit.isCropLink()) {
            // Minimum VFD frequency
            options.add(
                arrayListOf(
                    getString(R.string.vfd_min_freq_title),
                    (tempUnit as CropLink).vfdFrequencyMin.toString(),
                    EDITTEXT_FIELD.toString(this)
                )
            )

            // Maximum VFD frequency
            options.add(
                arrayListOf(
                    getString(R.string.vfd_max_freq_title),
                    (tempUnit as CropLink).vfdFrequencyMax.toString(),
                    EDITTEXT_FIELD.toString(this)
                )
            )

            // Minimum flow rate
            options.add(
                arrayListOf(
                    getString(R.string.vfd_min_flow_rate_title),
                    (tempUnit as CropLink).vfdFlowRateMin.toString(),
                    EDITTEXT_FIELD.toString(this)
                )
            )

            // Maximum flow rate
            options.add(
                arrayListOf(
                    getString(R.string.vfd_max_flow_rate_title),
                    (tempUnit as CropLink).vfdFlowRateMax.toString(),
                    EDITTEXT_FIELD.toString(this)
                )
            )

            // Flow rate units
            options.add(
                arrayListOf(
                    getString(R.string.units_title),
                    (tempUnit as CropLink).vfdUnitString ?: "",
                    EDITTEXT_FIELD.toString(this)
                )
            )
        } else if (tempUnit.isValleyPumpController()) {

            // "#.##" keeps at most two decimals and drops trailing zeros: 3.14159 gives "3.14" and
            // 7.0 gives "7". The unit suffix is then appended.
            val df = DecimalFormat("#.##")

            // Minimum, shown in bar or psi
            options.add(
                arrayListOf(
                    getString(R.string.vfd_min_freq_psi_title),
                    if (isThisUnitInitialized() && thisUnit.shouldDisplayMetricUnits()) df.format((tempUnit as ValleyPumpController).getVfdFrequencyMin()) + metricUnitType.METRIC_UNIT_BAR.toString(
                        this
                    ) else df.format(
                        (tempUnit as ValleyPumpController).getVfdFrequencyMin()
                    ) + englishUnitType.ENGLISH_UNIT_PSI.toString(this),
                    EDITTEXT_FIELD.toString(this)
                )
            )

            // Maximum, shown in bar or psi
            options.add(
                arrayListOf(
                    getString(R.string.vfd_max_freq_psi_title),
                    if (isThisUnitInitialized() && thisUnit.shouldDisplayMetricUnits()) df.format((tempUnit as ValleyPumpController).getVfdFrequencyMax()) + metricUnitType.METRIC_UNIT_BAR.toString(
                        this
                    ) else df.format(
                        (tempUnit as ValleyPumpController).getVfdFrequencyMax()
                    ) + englishUnitType.ENGLISH_UNIT_PSI.toString(this),
                    EDITTEXT_FIELD.toString(this)
                )
            )
        }
        // Index 1 exists here because the options header was just added above.
        listDataChild[listDataHeader[1]] = options
    }

    /**
     * The lists are cleared first so that rebuilding never duplicates headers. The notify is
     * posted to the view's queue, so it runs after the current callback returns; if the view is
     * not found, no notify happens.
     */
    fun updateConfigAdapter() {
        listDataHeader.clear()
        listDataChild.clear()

        setVFDOptionslist()

        val recyclerView = findViewById<RecyclerView>(R.id.filter_recyclerView)
        if (recyclerView != null) {
            recyclerView.post { mainConfigVFDFilterOptionsAdapter.notifyDataSetChanged() }
        }
    }

    /**
     * For group 0, resValue is an EnableOrDisableFilterOptions; for other groups it is a Double or
     * a nullable String chosen by childPosition.
     */
    override fun onItemInputOptionsClick(
        groupPosition: Int,
        childPosition: Int,
        resKey: String?,
        resValue: Any?
    ) {

        if (groupPosition == 0) {
            // Any value that is not an EnableOrDisableFilterOptions throws here.
            selectedFilter = resValue as EnableOrDisableFilterOptions
            if (tempUnit.isCropLink()) {
                (tempUnit as CropLink).hasVFD = (selectedFilter == EnableOrDisableFilterOptions.ENABLED)
            } else if (tempUnit.isValleyPumpController()) {
                (tempUnit as ValleyPumpController).hasVFD = (selectedFilter == EnableOrDisableFilterOptions.ENABLED)
            }
        } else {
            // childPosition follows the row order built in setVFDOptionslist.
            if (tempUnit.isCropLink()) {
                when (childPosition) {
                    0 -> (tempUnit as CropLink).vfdFrequencyMin = (resValue as Double)
                    1 -> (tempUnit as CropLink).vfdFrequencyMax = (resValue as Double)
                    2 -> (tempUnit as CropLink).vfdFlowRateMin = (resValue as Double)
                    3 -> (tempUnit as CropLink).vfdFlowRateMax = (resValue as Double)
                    // A null unit string is allowed; it displays as an empty string.
                    4 -> (tempUnit as CropLink).vfdUnitString = (resValue as String?)
                    else -> {
                    }
                }
            } else if (tempUnit.isValleyPumpController()) {
                // Only positions 0 and 1 exist for this unit type; other positions are ignored.
                when (childPosition) {
                    0 -> (tempUnit as ValleyPumpController).vfdFrequencyMin = (resValue as Double)
                    1 -> (tempUnit as ValleyPumpController).vfdFrequencyMax = (resValue as Double)
                }
            }
        }

        // The rows are rebuilt after every edit, so toggling enable/disable adds or removes the
        // options group.
        updateConfigAdapter()
    }

}
