/*
 * Shows a single-choice list of program step sub-type options that the launching intent supplies,
 * and hands the chosen filter back to the caller. onCreate reads the extras first, then titles the
 * toolbar, then builds the list, because the later steps use programNum and listDataHeader loaded
 * from the intent.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.os.Bundle

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.ProgramStepSubTypesOptionsAdapter

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class ProgramStepSubTypesOptionsActivity : MainConfigBaseActivity() {

    var programNum : Int = 0
    var selectedFilter : String? = null

    /**
     * Built lazily on first use in initAdapter, so the activity is already constructed when passed
     * in.
     */
    val programStepSubTypesOptionsAdapter by lazy {
        ProgramStepSubTypesOptionsAdapter(this)
    }

    var programSubScreenType : RenraRenApplication.programSubScreenOptionsType = RenraRenApplication.programSubScreenOptionsType.CONDITION_TYPE_PAGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupFlowTypeSubList()
        // The activity requires extras and the "subScreentitle" key; a missing value throws here.
        val subTitle = intent.extras!!.getString("subScreentitle")
        // The subtitle joins the program title and number, e.g. programNum 3 gives the title
        // followed by " 3".
        setupToolBarTileAndSubTitle(subTitle!!, getString(R.string.program_title)+" "+programNum)
        initAdapter()
    }

    private fun setupFlowTypeSubList() {
        programNum = intent.extras!!.getInt("programNum")
        selectedFilter = intent.extras!!.getString("selectedfiltervalue")
        // When the extra is absent the cast yields null and the screen defaults to
        // CONDITION_TYPE_PAGE; an extra of another type throws instead.
        programSubScreenType = intent.extras!!.getSerializable("programSubScreenType") as RenraRenApplication.programSubScreenOptionsType? ?: RenraRenApplication.programSubScreenOptionsType.CONDITION_TYPE_PAGE
        listDataHeader = intent.extras!!.getStringArrayList("resProgramSubOptionsArrayList") as ArrayList<String>
    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.filter_recyclerView).layoutManager = LinearLayoutManager(this)
        // Groups are handed over before the adapter is attached, so the first layout already shows
        // them.
        programStepSubTypesOptionsAdapter.setGroups(listDataHeader)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        findViewById<RecyclerView>(R.id.filter_recyclerView).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.filter_recyclerView).adapter = programStepSubTypesOptionsAdapter

    }

    override fun finishWithResult() {
        // The value goes back on the launching intent itself, so the result also carries every
        // original extra.
        intent.putExtra("selectedFilter", selectedFilter)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_singleselection_filter_options
    }
}
