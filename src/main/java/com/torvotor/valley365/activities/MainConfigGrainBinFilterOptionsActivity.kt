/*
 * Shows the grain bin settings of the unit held in tempUnit as grouped rows and writes each edit
 * straight back to that SerialUnit. The first group offers enable and disable. Only when BTFlag is
 * enabled are two more groups added: an options group (min and max temperature, center order,
 * invert) and a board setup group built from MainConfigFragmentNew.tempGrainBinCableList. Every
 * edit reported through onItemInputOptionsClick updates the unit, and updateConfigAdapter then
 * rebuilds listDataHeader and listDataChild from scratch, so the number of groups follows the
 * current switch. Leaving by back or home sets MainConfigFragmentNew.isNavigationGrainBin.
 */
package com.torvotor.valley365.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.MainConfigGrainBinFilterOptionsAdapter
import com.torvotor.valley365.fragments.MainConfigFragmentNew
import com.torvotor.valley365.listners.OnItemClickListener
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.EnableOrDisableFilterOptions
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType

class MainConfigGrainBinFilterOptionsActivity : MainConfigBaseActivity(), OnItemClickListener {
    lateinit var mainConfigGrainBinFilterOptionsAdapter: MainConfigGrainBinFilterOptionsAdapter
    /**
     * Mirrors the unit's BTFlag and decides whether setGrainBinOptionsList stops after the first
     * group.
     */
    var selectedFilter: EnableOrDisableFilterOptions

    init {
        this.selectedFilter = EnableOrDisableFilterOptions.DISABLED
    }

    /**
     * Enabled from the start; it sets the navigation flag, then disables itself and hands the press
     * on to the default back handling, which finishes the activity.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                MainConfigFragmentNew.isNavigationGrainBin = true
                // Disabling first keeps the dispatcher's onBackPressed from calling this callback
                // again, which would recurse instead of finishing.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is passed as lifecycle owner, so the callback is removed when the activity
        // is destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        if (isThisUnitInitialized()) {
            setupToolBarTileAndSubTitle(
                getString(R.string.grain_bin_title),
                thisUnit.alias
            )
        }
        initAdapter()
    }


    private fun initAdapter() {
        // The initial switch state comes from the unit before any rows are built.
        if ((tempUnit as SerialUnit).BTFlag) {
            selectedFilter = EnableOrDisableFilterOptions.ENABLED
        } else {
            selectedFilter = EnableOrDisableFilterOptions.DISABLED
        }

        findViewById<RecyclerView>(R.id.filter_recyclerView).layoutManager = LinearLayoutManager(this)
        mainConfigGrainBinFilterOptionsAdapter = MainConfigGrainBinFilterOptionsAdapter(this)
        // The adapter gets the base class's header list and child map. Later refreshes clear and
        // refill these same collections rather than calling setGroups again.
        mainConfigGrainBinFilterOptionsAdapter.setGroups(
            listDataHeader,
            listDataChild
        )
        val divider = DividerItemDecoration(
            this,
            DividerItemDecoration.VERTICAL
        )
        divider.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        findViewById<RecyclerView>(R.id.filter_recyclerView).addItemDecoration(divider)
        mainConfigGrainBinFilterOptionsAdapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.filter_recyclerView).adapter = mainConfigGrainBinFilterOptionsAdapter
        // Fills the collections that were handed to the adapter just above.
        updateConfigAdapter()
    }

    private fun setGrainBinOptionsList() {

        //-----------------------------------------Start Grain Bin Options----------------------------------
        listDataHeader.add(getString(R.string.grain_bin_title))

        val grainBinEnableDisableFilter = ArrayList<ArrayList<String>>()
        val binFilter = ArrayList<ArrayList<String>>()
        val binBoardList = ArrayList<ArrayList<String>>()
        val filterArray = EnableOrDisableFilterOptions.getEnableOrDisableFilterOptionsDisplayArray()
        val filterDisplayArray = arrayOfNulls<CharSequence>(filterArray.size)
        for (i in filterArray.indices) {
            filterDisplayArray[i] = filterArray[i].toString(this)
        }
        // Each row is [label, value, field type]. The enable and disable rows have an empty value
        // and are plain text rows.
        for (i in filterArray.indices) {
            val nestedList = ArrayList<String>()
            nestedList.add(filterArray[i].toString(this))
            nestedList.add("")
            nestedList.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
            grainBinEnableDisableFilter.add(nestedList)
        }
        // Children are keyed by header text, so each header is looked up by index right after it
        // is added. Index 0 is correct here because updateConfigAdapter cleared both collections
        // first.
        listDataChild[listDataHeader[0]] = grainBinEnableDisableFilter
        // When disabled, the screen shows only this first group: one header with one row per
        // filter option.
        if (selectedFilter == EnableOrDisableFilterOptions.DISABLED)
            return

        // Adding Bin Options
        listDataHeader.add(getString(R.string.options_title))

        val unit = tempUnit as SerialUnit
        val binMinTemp = ArrayList<String>()
        binMinTemp.add(getString(R.string.bin_min_temp_title))
        // Temperatures are shown with a degree sign appended, so a minTemp of 40 appears as 40°.
        binMinTemp.add(unit.grainBin.minTemp.toString() + "\u00b0")
        binMinTemp.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
        binFilter.add(binMinTemp)

        val binMaxTemp = ArrayList<String>()
        binMaxTemp.add(getString(R.string.bin_max_temp_title))
        binMaxTemp.add(unit.grainBin.maxTemp.toString() + "\u00b0")
        binMaxTemp.add(mainconfigSettingFiledType.EDITTEXT_FIELD.toString(this))
        binFilter.add(binMaxTemp)


        val centerOrder = ArrayList<String>()
        centerOrder.add(getString(R.string.center_order_title))
        centerOrder.add(unit.grainBin.centerOrder.toString())
        // Booleans are shown through toString, as true or false, for the toggle rows.
        centerOrder.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(this))
        binFilter.add(centerOrder)

        val invert = ArrayList<String>()
        invert.add(getString(R.string.invert_title))
        invert.add(unit.grainBin.invert.toString())
        invert.add(mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(this))
        binFilter.add(invert)
        listDataChild[listDataHeader[1]] = binFilter

        // Adding Bin Board Set up Values
        listDataHeader.add(getString(R.string.board_setup_title))

        // Board rows carry four strings: cable, bin, board and field type. For example, two cables
        // give two rows here and three groups in total.
        if (MainConfigFragmentNew.tempGrainBinCableList.size > 0) {
            for (grainBin in MainConfigFragmentNew.tempGrainBinCableList) {
                val tempBoardSetUp = ArrayList<String>()
                tempBoardSetUp.add(getString(R.string.cable) + " " + grainBin.cableNum)
                tempBoardSetUp.add(getString(R.string.bin_title) + " " + grainBin.binNum)
                tempBoardSetUp.add(getString(R.string.board_title) + " " + grainBin.boardNum)
                tempBoardSetUp.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
                binBoardList.add(tempBoardSetUp)
            }
        } else {
            // With no cables, one blank row keeps the board setup group from being empty.
            val tempBoardSetUp = ArrayList<String>()
            tempBoardSetUp.add("")
            tempBoardSetUp.add("")
            tempBoardSetUp.add("")
            tempBoardSetUp.add(mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(this))
            binBoardList.add(tempBoardSetUp)
        }
        listDataChild[listDataHeader[2]] = binBoardList
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            // Home sets the same navigation flag as the back callback before the base class
            // handles the item.
            MainConfigFragmentNew.isNavigationGrainBin = true
        }

        return super.onOptionsItemSelected(item)

    }


    override fun getLayoutResourceId(): Int {
        return R.layout.activity_singleselection_filter_options
    }


    /**
     * All groups are rebuilt because enabling or disabling changes how many groups exist. The
     * notify is posted, so it runs after the current callback returns.
     */
    fun updateConfigAdapter() {
        listDataHeader.clear()
        listDataChild.clear()
        setGrainBinOptionsList()
        val recyclerView = findViewById<RecyclerView>(R.id.filter_recyclerView)
        if (recyclerView != null) {
            recyclerView.post {
                mainConfigGrainBinFilterOptionsAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onItemInputOptionsClick(
        groupPosition: Int,
        childPosition: Int,
        resKey: String?,
        resValue: Any?
    ) {
        val unit = tempUnit as SerialUnit

        when (groupPosition) {
            0 -> {

                // Group 0 reports the chosen EnableOrDisableFilterOptions value, and the unit's
                // BTFlag is set to match it.
                selectedFilter = resValue as EnableOrDisableFilterOptions
                unit.BTFlag = selectedFilter == EnableOrDisableFilterOptions.ENABLED
            }
            else -> when (childPosition) {
                0 -> unit.grainBin.minTemp = resValue as Int
                1 -> unit.grainBin.maxTemp = resValue as Int
                2 -> unit.grainBin.centerOrder = resValue as Boolean
                3 -> unit.grainBin.invert = resValue as Boolean
            }
        }

        // Rebuilding after every edit shows the new values, and it adds or drops the options and
        // board groups when the switch changes.
        updateConfigAdapter()
    }

}
