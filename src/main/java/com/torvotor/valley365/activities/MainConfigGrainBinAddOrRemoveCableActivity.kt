/*
 * Edits one cable entry in the shared MainConfigFragmentNew.tempGrainBinCableList, or adds a new
 * one when the activity starts without intent extras. onCreate picks the mode from the extras,
 * loads the entry at "pos" and builds the rows the adapter shows from GrainBinCable().initView. On
 * confirm, the values held in the adapter's t fields become a new GrainBinCable, which is written
 * back at that position or added at the end. On home, the loaded entry is put back. Any menu
 * choice, and removeBin, ends by reopening MainConfigGrainBinFilterOptionsActivity with CLEAR_TOP
 * and finishing this one.
 */
package com.torvotor.valley365.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.MainConfigGrainBinAddRemoveCableAdapter
import com.torvotor.valley365.dataobjects.GrainBinCable
import com.torvotor.valley365.fragments.MainConfigFragmentNew
import net.renraren.wagnetmobile.R

class MainConfigGrainBinAddOrRemoveCableActivity : MainConfigBaseActivity() {
    var bundle: Bundle? = null
    lateinit var mainConfigGrainBinAddRemoveCableAdapter: MainConfigGrainBinAddRemoveCableAdapter
    var binBoardSetUpDetails: ArrayList<ArrayList<String>> = ArrayList()
    /**
     * -1 marks add mode. It stays -1 only when the intent carries no extras, and the confirm
     * handler then adds to the list instead of replacing an entry.
     */
    var binBoardPosition: Int = -1
    var thisCableValue: GrainBinCable = GrainBinCable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bundle = intent.extras
        if (bundle != null) {
            binBoardPosition = bundle!!.getInt("pos")
            // Edit mode expects pos to be a valid index into the shared list. The loaded entry is
            // kept so that home can restore it.
            thisCableValue = MainConfigFragmentNew.tempGrainBinCableList[binBoardPosition]
        }

        if (isThisUnitInitialized()) {
            if (bundle != null) {
                val title = "${getString(R.string.cable)} ${thisCableValue.cableNum}"
                setupToolBarTileAndSubTitle(title, thisUnit.alias)
            } else {
                setupToolBarTileAndSubTitle(
                    getString(R.string.add_cable_title),
                    thisUnit.alias
                )
            }
        }

        initAdapter()
    }


    private fun initAdapter() {
        // The rows are built before the adapter is created, so setBinBoardSetUpDetails must not
        // call the adapter synchronously.
        setBinBoardSetUpDetails()
        findViewById<RecyclerView>(R.id.filter_recyclerView).layoutManager = LinearLayoutManager(this)
        mainConfigGrainBinAddRemoveCableAdapter = MainConfigGrainBinAddRemoveCableAdapter(this)
        mainConfigGrainBinAddRemoveCableAdapter.setGroups(binBoardSetUpDetails)
        val divider = DividerItemDecoration(
            this,
            DividerItemDecoration.VERTICAL
        )
        divider.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        findViewById<RecyclerView>(R.id.filter_recyclerView).addItemDecoration(divider)
        findViewById<RecyclerView>(R.id.filter_recyclerView).adapter = mainConfigGrainBinAddRemoveCableAdapter
    }

    private fun setBinBoardSetUpDetails() {
        binBoardSetUpDetails.clear()
        binBoardSetUpDetails = GrainBinCable().initView(thisCableValue, bundle, this)

        val recyclerView = findViewById<RecyclerView>(R.id.filter_recyclerView)
        if (recyclerView != null) {
            // Posting delays notifyDataSetChanged until initAdapter has assigned the lateinit
            // adapter. A direct call here would throw UninitializedPropertyAccessException on the
            // first run.
            recyclerView.post {
                mainConfigGrainBinAddRemoveCableAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            // Resetting the shared flag before leaving means the next opening starts with the
            // confirm item disabled.
            isRequiredValueExist = false
            if (binBoardPosition >= 0) {
                // Home discards edits by writing the entry loaded in onCreate back to its slot.
                MainConfigFragmentNew.tempGrainBinCableList.set(binBoardPosition, thisCableValue)
            }
        } else if (item.itemId == R.id.menu_editor_confirm) {
            Log.i("AddBin @", "" + binBoardPosition)
            isRequiredValueExist = false
            // A fresh object is built from the values the adapter collected, so the loaded entry
            // is replaced rather than changed in place.
            val grainBin = GrainBinCable()
            grainBin.binNum = mainConfigGrainBinAddRemoveCableAdapter.tBinNum
            grainBin.cableNum = mainConfigGrainBinAddRemoveCableAdapter.tCableNum
            grainBin.boardNum = mainConfigGrainBinAddRemoveCableAdapter.tBoardNum
            grainBin.startSensor = mainConfigGrainBinAddRemoveCableAdapter.tStartSensor
            grainBin.numSensor = mainConfigGrainBinAddRemoveCableAdapter.tNumSensor

            if (binBoardPosition >= 0)
                MainConfigFragmentNew.tempGrainBinCableList.set(binBoardPosition, grainBin)
            else
                MainConfigFragmentNew.tempGrainBinCableList.add(grainBin)
        }

        //open grain bin config page
        val intent = Intent(this, MainConfigGrainBinFilterOptionsActivity::class.java)
        // This is reached for every menu item, not only home and confirm. CLEAR_TOP returns to an
        // existing filter options activity in the task instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
        return super.onOptionsItemSelected(item)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_editor, menu)
        val confirm = menu.findItem(R.id.menu_editor_confirm)
        confirm.icon = ContextCompat.getDrawable(this, R.drawable.check_white)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // This runs each time the menu is prepared, so the confirm item follows the current value
        // of isRequiredValueExist.
        setMenuIconState(isRequiredValueExist, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * true enables the first menu item at full opacity, and false disables it and dims its icon to
     * 130 of 255. null leaves the item unchanged.
     */
    private fun setMenuIconState(isEnabled: Boolean?, menu: Menu) {
        if (isEnabled == true) {
            menu.getItem(0).isEnabled = true
            menu.getItem(0).icon?.alpha = 255
        } else if (isEnabled == false) {
            menu.getItem(0).isEnabled = false
            menu.getItem(0).icon?.alpha = 130
        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_singleselection_filter_options
    }

    fun removeBin(binBoardPosition: Int) {
        Log.i("removeBin @", "" + binBoardPosition)
        // Removing by index shifts later entries down by one, and the caller must pass a valid
        // position.
        MainConfigFragmentNew.tempGrainBinCableList.removeAt(binBoardPosition)
        isRequiredValueExist = false
        val intent = Intent(this, MainConfigGrainBinFilterOptionsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    companion object {
        /**
         * The companion shares this flag across instances. It gates the confirm item and is reset
         * to false on home, on confirm and in removeBin.
         */
        var isRequiredValueExist: Boolean = false
    }

}
