/*
 * Shows a single-choice list of pivot auxiliary setting types taken from the launching intent, and
 * hands the chosen key and label back to the caller. onCreate registers the back handler and sets
 * the toolbar title. setupFlowTypeSubList then reads the extras, and only after that can
 * initAdapter give the matching list to the adapter. Each item tap overwrites auxSettingID and
 * auxSettingName. On back or on the home button, finishResult writes both into the launching
 * intent and sets RESULT_OK.
 */
package com.torvotor.valley365.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.MainConfigAuxSubTypesOptionsAdapter
import com.torvotor.valley365.listners.OnItemClickListener
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.IrrigationLinkedPivotAuxSubScreenOptionsType

class MainConfigAuxSubTypesOptionsActivity : MainConfigBaseActivity(), OnItemClickListener {

    /**
     * These start as the values the caller passed in, so leaving without a tap returns them
     * unchanged.
     */
    var auxSettingName: String? = null
    var auxSettingID: String? = null

    /**
     * Lazy, so the adapter is first built in initAdapter, once the activity exists.
     */
    val mainConfigAuxSubTypesOptionsAdapter: MainConfigAuxSubTypesOptionsAdapter by lazy {
        MainConfigAuxSubTypesOptionsAdapter(this)
    }

    /**
     * Defaults to the aux 1 page until setupFlowTypeSubList replaces it with the value from the
     * intent.
     */
    var flowSubScreenType = RenraRenApplication.IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_1_SETTINGS_TYPES_PAGE
    var pivotAux1SettingTypesList = ArrayList<RenraRenApplication.PivotAux1SettingTypes>()
    var pivotAux2SettingTypesList = ArrayList<RenraRenApplication.PivotAux2SettingTypes>()

    /**
     * Enabled from the start, so every back press sets the result before the activity closes.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finishResult()
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // Both the extras bundle and the title are asserted non-null, so a launch without
        // "subScreentitle" throws here.
        val actionbarTitle = this.intent.extras!!.getString("subScreentitle")!!
        setupToolBarTileAndSubTitle(actionbarTitle, thisUnit.alias)

        setupFlowTypeSubList()
        initAdapter()
    }

    private fun setupFlowTypeSubList() {
        auxSettingName = this.intent.extras!!.getString("selectedfiltervalue")
        auxSettingID = this.intent.extras!!.getString("selectedFilterID")
        // If the "flowSubScreenType" extra is missing or null, the screen falls back to the aux 1
        // page.
        flowSubScreenType = this.intent.extras!!.getSerializable("flowSubScreenType") as IrrigationLinkedPivotAuxSubScreenOptionsType?
            ?: IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_1_SETTINGS_TYPES_PAGE
        // Only the list for the current page is read; the other list stays empty.
        when (flowSubScreenType) {
            IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_1_SETTINGS_TYPES_PAGE -> {
                // The extra is read as a string list and then cast; the cast is unchecked, so the
                // element types are not verified at this point.
                pivotAux1SettingTypesList =
                    this.intent.extras!!.getStringArrayList("resAux1SubOptionsArrayList") as ArrayList<RenraRenApplication.PivotAux1SettingTypes>
            }
            IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_2_SETTINGS_TYPES_PAGE -> {
                pivotAux2SettingTypesList =
                    this.intent.extras!!.getStringArrayList("resAux2SubOptionsArrayList") as ArrayList<RenraRenApplication.PivotAux2SettingTypes>
            }
            else -> {
            }
        }
    }

    private fun initAdapter() {
        val context = this
        val recyclerView = findViewById<RecyclerView>(R.id.filter_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // For any other page type the adapter gets no list and the screen shows nothing to pick.
        when (flowSubScreenType) {
            IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_1_SETTINGS_TYPES_PAGE -> mainConfigAuxSubTypesOptionsAdapter.setAux1Settings(
                pivotAux1SettingTypesList
            )
            IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_2_SETTINGS_TYPES_PAGE -> mainConfigAuxSubTypesOptionsAdapter.setAux2Settings(
                pivotAux2SettingTypesList
            )
            else -> {
            }
        }
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(
            resources.getDrawable(
                R.drawable.recycler_view_divider,
                null
            )
        )
        findViewById<RecyclerView>(R.id.filter_recyclerView).addItemDecoration(
            dividerItemDecoration
        )
        // Registering this activity as the listener sends taps to onItemInputOptionsClick.
        mainConfigAuxSubTypesOptionsAdapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.filter_recyclerView).adapter =
            mainConfigAuxSubTypesOptionsAdapter

    }

    override fun onItemInputOptionsClick(
        groupPosition: Int,
        childPosition: Int,
        resKey: String?,
        resValue: Any?
    ) {
        // Each tap replaces the earlier choice; a key or value that is not a String makes the cast
        // throw.
        auxSettingID = resKey as String
        auxSettingName = resValue as String
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The result is set here first. The base class then handles home through finishWithResult,
        // which sets RESULT_OK again with the same intent and finishes.
        if (item.itemId == android.R.id.home) finishResult()
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.item_selection_activity, menu)
        // The done button is hidden because a tap already stores the choice.
        menu.findItem(R.id.menu_selection_done).isVisible = false
        return true
    }

    private fun finishResult() {
        // The extras go into the intent that started this activity and that same intent is
        // returned, so the caller also gets its original extras back.
        intent.putExtra("auxSettingName", auxSettingName)
        intent.putExtra("auxSettingID", auxSettingID)
        setResult(RESULT_OK, intent)
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_singleselection_filter_options
    }

}
