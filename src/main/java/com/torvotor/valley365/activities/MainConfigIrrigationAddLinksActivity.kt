/*
 * Builds a pickable list of irrigation links for the unit held in tempUnit and writes the user's
 * choice back into that unit's irrigationLinks. initAdapter turns every unit with a positive
 * numeric serial in the user's groups into an IrrigationLink candidate, then creates the adapter
 * and search filter over that list. For CropLink and WeatherTrac, each click upserts the clicked
 * link by serial and the confirm button calls finishWithResult. For ValleyPumpController, links it
 * already has are hidden, and confirm opens a sub screen. When that screen returns RESULT_OK, its
 * set points are converted and the link is appended before finishing. updateConfigAdapter re-syncs
 * the list and refreshes it, so it needs the adapter that initAdapter creates.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.SearchView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.MainConfigIrrigationAddLinksOptionsAdapter
import com.torvotor.valley365.dataobjects.IrrigationLink
import com.torvotor.valley365.listners.OnItemClickListener

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.CropLink
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.WeatherTrac

/**
 * Registered on the adapter as its OnItemClickListener, so row clicks arrive in
 * onItemInputOptionsClick.
 */
class MainConfigIrrigationAddLinksActivity : MainConfigBaseActivity(), OnItemClickListener {

    lateinit var mainConfigIrrigationAddLinksOptionsAdapter: MainConfigIrrigationAddLinksOptionsAdapter
    lateinit var searchView: SearchView
    /**
     * Last clicked link. It stays null until a row is clicked, and onActivityResult fills in this
     * same object before adding it to the pump controller.
     */
    var selectedIrrigationLink: IrrigationLink? = null
    var selectedPosition: Int = 0
    var pivots = ArrayList<Unit>()
    /**
     * The list instance handed to the adapter, which setupIrrigationLinkDevicesList later edits in
     * place before each refresh.
     */
    var irrigationLinks = ArrayList<IrrigationLink>()

    companion object {
        // Kept in the companion, so every instance of this activity shares one value. initAdapter
        // resets it to false for the three supported unit types, and onPrepareOptionsMenu reads it
        // to enable or dim the confirm item.
        var isRequiredValueExist: Boolean = false
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_singleselection_filter_options
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (isThisUnitInitialized()) {
            setupToolBarTileAndSubTitle(getString(R.string.add_link_title), thisUnit.alias)
        }

        initAdapter()
    }

    /**
     * For CropLink and WeatherTrac, copies isChecked from each link the unit already has onto the
     * candidate with the same serial. For ValleyPumpController, it drops that candidate instead.
     * return@forEach leaves the inner loop at the first match and moves to the next existing link,
     * so iteration never goes on over a list that has just shrunk. Example: candidates 12, 40, 57
     * and a controller already linked to 40 become 12, 57.
     */
    private fun setupIrrigationLinkDevicesList() {

        if (tempUnit is CropLink) {
            (tempUnit as CropLink).irrigationLinks.forEach { unit->
                irrigationLinks.forEachIndexed { index, devie ->
                    if (devie.serialNumber == unit.serialNumber) {
                        devie.isChecked = unit.isChecked
                        irrigationLinks[index] = devie
                        return@forEach
                    }
                }
            }
        } else if (tempUnit is WeatherTrac) {
            (tempUnit as WeatherTrac).irrigationLinks.forEach { unit ->
                irrigationLinks.forEachIndexed { index, devie ->
                    if (devie.serialNumber == unit.serialNumber) {
                        devie.isChecked = unit.isChecked
                        irrigationLinks[index] = devie
                        return@forEach
                    }
                }
            }
        }else if (tempUnit is ValleyPumpController) {
            // Devices already linked to the pump controller are not offered again
            (tempUnit as ValleyPumpController).irrigationLinks.forEach { unit ->
                irrigationLinks.forEachIndexed { index, devie ->
                    if (devie.serialNumber == unit.serialNumber) {
                        irrigationLinks.removeAt(index)
                        return@forEach
                    }
                }
            }
        }
    }


    private fun initAdapter() {

        // Other unit types skip list building, so the adapter receives the empty list made at
        // declaration.
        if ((tempUnit is CropLink) || (tempUnit is WeatherTrac)|| (tempUnit is ValleyPumpController)) {
            isRequiredValueExist = false

            pivots = ArrayList()

            for (grp in thisApp.userGroups) {

                pivots.addAll(grp.getUnits())
            }

            irrigationLinks = ArrayList()
            // Regex.matches needs the whole serial to be digits. "007" passes and becomes 7, while
            // "0" fails the positive check and "A12" fails the regex. A digit string beyond Int
            // range makes toInt throw.
            val regex = Regex("\\d+")
            for (unit in pivots) {
                val device: IrrigationLink = IrrigationLink()

                var serialNumber = unit.serial
                val usedUnitType = unit.unitType

                // Only units with a positive numeric serial can be linked
                if (regex.matches(serialNumber) && serialNumber.toInt() > 0) {
                    device.serialNumber = serialNumber

                    // The row label is the alias of the unit found by this serial, falling back to
                    // the serial text when no unit is found.
                    val pivotUnit = thisApp.getUnitWithSerial(serialNumber)
                    var name = serialNumber
                    if (pivotUnit != null) name = pivotUnit.alias

                    device.deviceType = usedUnitType
                    device.serialUnitName = name
                    device.isChecked = false
                    irrigationLinks.add(device)
                }
            }
        }
        searchView = findViewById(R.id.search_view)
        searchView.visibility = View.VISIBLE
        searchView.imeOptions = EditorInfo.IME_ACTION_DONE
        searchView.setOnClickListener {
            // Tapping anywhere on the collapsed search view expands it for typing.
            searchView.isIconified = false
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(searchText: String?): Boolean {
                // Each keystroke re-filters the adapter with the current text. Returning false
                // leaves the default SearchView handling in place.
                mainConfigIrrigationAddLinksOptionsAdapter.getFilter().filter(searchText)
                return false
            }
        })
        val linearLayoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.filter_recyclerView).layoutManager = linearLayoutManager

        // The adapter also gets tempUnit, alongside this activity and the candidate list.
        mainConfigIrrigationAddLinksOptionsAdapter =
                MainConfigIrrigationAddLinksOptionsAdapter(this, irrigationLinks, tempUnit)

        val dividerItemDecoration: DividerItemDecoration =
                DividerItemDecoration(this, linearLayoutManager.orientation)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        findViewById<RecyclerView>(R.id.filter_recyclerView).addItemDecoration(dividerItemDecoration)

        mainConfigIrrigationAddLinksOptionsAdapter.setOnItemClickListener(this)

        findViewById<RecyclerView>(R.id.filter_recyclerView).adapter =
                mainConfigIrrigationAddLinksOptionsAdapter

        // Applies the first sync of checked or removed entries and refreshes the list.
        updateConfigAdapter()
    }

    fun updateConfigAdapter() {
        setupIrrigationLinkDevicesList()
        // The refresh is posted to the RecyclerView's message queue, so notifyDataSetChanged runs
        // after the current pass rather than during it.
        findViewById<RecyclerView>(R.id.filter_recyclerView)?.post(Runnable {
            mainConfigIrrigationAddLinksOptionsAdapter.notifyDataSetChanged()
        })
    }


    /**
     * Handles a click on a row; pos and selectedPosition are not used. The clicked value is cast
     * to IrrigationLink, and for CropLink or WeatherTrac it replaces the first link with the same
     * serial, or is appended if none matches. Example: existing serials 12, 57 and a click on 57
     * replace index 1, while a click on 40 appends it. For ValleyPumpController it is only
     * remembered until onActivityResult.
     */
    override fun onItemInputOptionsClick(
            pos: Int,
            selectedPosition: Int,
            selectedResKey: String?,
            selectedValue: Any?
    ) {
        val selectedIrrigationLink = selectedValue as IrrigationLink
        this.selectedIrrigationLink = selectedIrrigationLink
        if (tempUnit is CropLink) {
            var isFound = false
            var position = 0
            for ((index, unit) in (tempUnit as CropLink).irrigationLinks.withIndex()) {
                if (unit.serialNumber == selectedIrrigationLink.serialNumber) {
                    isFound = true
                    position = index
                    break
                }
            }

            if (isFound) {
                (tempUnit as CropLink).irrigationLinks[position] = selectedIrrigationLink
            } else {
                (tempUnit as CropLink).irrigationLinks.add(selectedIrrigationLink)
            }
        } else if (tempUnit is WeatherTrac) {
            var isFound = false
            var position = 0

            for ((index, unit) in (tempUnit as WeatherTrac).irrigationLinks.withIndex()) {
                if (unit.serialNumber == selectedIrrigationLink.serialNumber) {
                    isFound = true
                    position = index
                    break
                }
            }

            if (isFound) {
                (tempUnit as WeatherTrac).irrigationLinks[position] = selectedIrrigationLink
            } else {
                (tempUnit as WeatherTrac).irrigationLinks.add(selectedIrrigationLink)
            }
        }

        updateConfigAdapter()


    }


    /**
     * Home closes the screen. Confirm on a pump controller opens the sub screen with request code
     * 1, the selected device type as text, and the "add" mode. Any other unit type finishes at
     * once. Every path still falls through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) finish()

        if (item.itemId == R.id.menu_editor_confirm) {

            if (tempUnit is ValleyPumpController) {

                val intent = Intent(this, MainConfigIrrigationAddLinksSubScreenActivity::class.java)

                intent.putExtra("SelectedIrrigationLinkDeviceType", selectedIrrigationLink?.deviceType.toString())
                intent.putExtra("AddOrEditNavigation", "add")
                startActivityForResult(intent, 1)
            } else {
                finishWithResult()
            }


        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {


        val inflater = menuInflater
        inflater.inflate(R.menu.activity_editor, menu)

        val menuItem = menu.findItem(R.id.menu_editor_confirm) as MenuItem

        // The pump controller gets a forward arrow tinted opaque white, since confirm leads to
        // another screen. Other units get a check mark.
        if (tempUnit is ValleyPumpController) {

            menuItem.icon = ContextCompat.getDrawable(this, R.drawable.arrow_right)
            menuItem.icon?.setTint(Color.argb(255, 255, 255, 255))

        } else {
            menuItem.icon = ContextCompat.getDrawable(this, R.drawable.check_white)
        }

        return true
    }


    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        // Runs each time the menu is prepared, so the confirm state follows whatever
        // isRequiredValueExist holds at that moment.
        setMenuIconState(isRequiredValueExist, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Treats item 0 as the confirm item, which depends on the order in R.menu.activity_editor.
     * Disabled items are dimmed to alpha 130 of 255. A null flag leaves the item unchanged.
     */
    private fun setMenuIconState(isEnabled: Boolean?, menu: Menu) {

        if (isEnabled == true) {
            menu.getItem(0).isEnabled = true
            menu.getItem(0)?.icon?.alpha = 255
        } else if (isEnabled == false) {
            menu.getItem(0).isEnabled = false
            menu.getItem(0)?.icon?.alpha = 130
        }
    }

    /**
     * Reacts only to RESULT_OK, without checking requestCode. It casts tempUnit to
     * ValleyPumpController, matching the only path that starts the sub screen. The extra keys are
     * read exactly as written, including "CenterSetPonit".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        if (resultCode == Activity.RESULT_OK) {

            selectedIrrigationLink?.isChecked = true

            val centerSetPointValue = data?.getStringExtra("CenterSetPonit")
            val endSetPointValue = data?.getStringExtra("EndSetPoint")
            val initialSetPoint = data?.getStringExtra("InitialSetPoint")

            if (centerSetPointValue != null) {
                if (selectedIrrigationLink != null) {

                    (tempUnit as ValleyPumpController).getConvertedValue(
                            centerSetPointValue.toDouble()
                    )
                            .also {
                                selectedIrrigationLink!!.pivot_pres_center_set_point = it.toDouble()
                            }
                }
            }

            if (endSetPointValue != null) {
                if (selectedIrrigationLink != null) {

                    (tempUnit as ValleyPumpController).getConvertedValue(
                            endSetPointValue.toDouble()
                    )
                            .also {
                                selectedIrrigationLink!!.pivot_pres_end_set_point = it.toDouble()
                            }
                }
            }

            if (initialSetPoint != null) {
                if (selectedIrrigationLink != null) {

                    (tempUnit as ValleyPumpController).getConvertedValue(
                            initialSetPoint.toDouble()
                    )
                            .also {
                                selectedIrrigationLink!!.initial_set_point = it.toDouble()
                            }
                }
            }

            // Aux settings are copied only for a basic controller linked to a COMMANDER_VP or
            // ICON_LINK unit, and only when the sub screen returned them.
            if ((tempUnit as ValleyPumpController).isBasic) {

                if ((selectedIrrigationLink?.deviceType
                                == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE)
                        || (selectedIrrigationLink?.deviceType
                                == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE)
                ) {

                    val pivotAux1Setting = data?.getStringExtra("aux1SettingID")
                    val pivotAux2Setting = data?.getStringExtra("aux2SettingID")

                    if (pivotAux1Setting != null) selectedIrrigationLink!!.linkedPivotAux1Setting = pivotAux1Setting
                    if (pivotAux2Setting != null) selectedIrrigationLink!!.linkedPivotAux2Setting = pivotAux2Setting
                }
            }

            (tempUnit as ValleyPumpController).irrigationLinks.add(selectedIrrigationLink)
            // Closes the screen once the selected link, with its converted set points, has been
            // appended to the controller's irrigationLinks.
            finishWithResult()
        }
    }


}
