/*
 * Edits the full run time of the current pivot controller as two editable rows, hours then
 * minutes, and writes each edit back onto tempUnit. The run-time kind read from the intent,
 * together with isSwingUniversal, decides whether the linear or the regular hour and minute fields
 * are shown and changed. Each edit clears and rebuilds listDataHeader, the list handed to the
 * adapter. The adapter is then refreshed through a task posted to the RecyclerView.
 */
package com.torvotor.valley365.activities

import android.os.Bundle

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.MainConfigFullRunTimeFilterOptionsAdapter
import com.torvotor.valley365.listners.OnItemClickListener

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class MainConfigFullRunTimeFilterOptionsActivity : MainConfigBaseActivity(), OnItemClickListener {


    lateinit var mainConfigCommonAdapter:MainConfigFullRunTimeFilterOptionsAdapter
    lateinit var runTime : RenraRenApplication.revolutionTime;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the toolbar and the rows are built, since both read runTime.
        runTime = RenraRenApplication.revolutionTime.detachFrom(intent)
        // The toolbar is set only when the base class reports thisUnit as initialized, so alias is
        // read only after thisUnit has a value.
        if(isThisUnitInitialized()){
            setupToolBarTileAndSubTitle(runTime.toString(this),thisUnit.alias)
        }
        initAdapter();
    }

    private fun initAdapter(){
        findViewById<RecyclerView>(R.id.filter_recyclerView).layoutManager = LinearLayoutManager(this)
        mainConfigCommonAdapter = MainConfigFullRunTimeFilterOptionsAdapter(this)
        mainConfigCommonAdapter.setGroups(listDataHeader)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)

        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider,null))
        findViewById<RecyclerView>(R.id.filter_recyclerView).addItemDecoration(dividerItemDecoration)
        mainConfigCommonAdapter.setOnItemClickListener(this)
        // Builds the rows and attaches the adapter. Until the posted task runs, the RecyclerView
        // has no adapter.
        updateConfigAdapter()

    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_singleselection_filter_options
    }

    override fun onItemInputOptionsClick(
        groupPosition: Int,
        childPosition: Int,
        resKey: String?,
        resValue: Any?
    ) {
        with(tempUnit as PivotController)
        {
            // groupPosition 0 is the hours row and any other position is the minutes row, matching
            // the order in which setTimeOptionsList adds them. resValue must be an Int, or the
            // cast throws ClassCastException.
            if (groupPosition == 0) {
                // The linear setters are used only for a swing universal unit showing
                // LINEAR_FULL_RUN_TIME. This is the same test that picks linearFullHr and
                // linearFullMin for display.
                if (isSwingUniversal && runTime == RenraRenApplication.revolutionTime.LINEAR_FULL_RUN_TIME) {
                    setLinearHours(resValue as Int)
                } else {
                    setHours(resValue as Int)
                }
            } else {
                if (isSwingUniversal && runTime == RenraRenApplication.revolutionTime.LINEAR_FULL_RUN_TIME) {
                    setLinearMins(resValue as Int)
                } else {
                    setMins(resValue as Int)
                }
            }
        }


        // Rebuilding right after the setter makes the row show the value now stored on tempUnit.
        updateConfigAdapter()
    }

    fun updateConfigAdapter()
    {
        // Clearing first keeps exactly two rows instead of appending duplicates on every edit.
        listDataHeader.clear()
        setTimeOptionsList()

        // Attaching and notifying are posted to the view's queue, so they run later on the UI
        // thread rather than inside the current call.
        findViewById<RecyclerView>(R.id.filter_recyclerView).post(Runnable {
            findViewById<RecyclerView>(R.id.filter_recyclerView).adapter =
                this.mainConfigCommonAdapter
            mainConfigCommonAdapter.notifyDataSetChanged()
        })
    }

    private fun setTimeOptionsList() {
        with(tempUnit as PivotController) {
            run {
                // Each row is a three-item list turned into one string by List.toString. For
                // example, a title, 12 and the field type become "[title, 12, type]", and the
                // adapter receives only these strings.
                val finalItem = mutableListOf<String>()
                finalItem.add(getString(R.string.hours_title))
                if (isSwingUniversal && runTime == RenraRenApplication.revolutionTime.LINEAR_FULL_RUN_TIME) {
                    finalItem.add(linearFullHr.toString())
                } else {
                    finalItem.add(fullHr.toString())
                }

                // The third item marks the row as an edit-text field.
                finalItem.add(
                    RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        this@MainConfigFullRunTimeFilterOptionsActivity
                    )
                )
                listDataHeader.add(finalItem.toString())
            }

            run {
                val finalItem = mutableListOf<String>()
                finalItem.add(getString(R.string.minutes_title))

                if (isSwingUniversal && runTime == RenraRenApplication.revolutionTime.LINEAR_FULL_RUN_TIME) {
                    finalItem.add(linearFullMin.toString())
                } else {
                    finalItem.add(fullMin.toString())
                }
                finalItem.add(
                    RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        this@MainConfigFullRunTimeFilterOptionsActivity
                    )
                )
                listDataHeader.add(finalItem.toString())
            }
        }
    }

}
