/*
 * Shows the links of the unit being configured (tempUnit, inherited from MainConfigBaseActivity)
 * as a list. It lets the user delete or edit a ValleyPumpController's links, add new links, and
 * change three controller values. updateConfigAdapter is the single refresh path: it rebuilds
 * selectedIrrigationLinks from the unit's checked links and redraws the RecyclerView, and every
 * handler calls it after changing the unit. Editing and adding run in child activities started
 * with request code 1. Before each launch the unit is copied to thisApp.tempUnit, and
 * onActivityResult either writes the edited link back and pushes the unit to thisApp or adopts
 * thisApp's unit.
 */
package com.torvotor.valley365.activities

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.torvotor.valley365.adapters.MainConfigAdapterNew
import com.torvotor.valley365.adapters.MainConfigIrrigationRemoveLinksOptionsAdapter
import com.torvotor.valley365.dataobjects.IrrigationLink
import com.torvotor.valley365.listners.OnItemClickListener

import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import java.util.ArrayList

import androidx.recyclerview.widget.RecyclerView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.CropLink
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.WeatherTrac

/**
 * The activity registers itself with the adapter as both the item click listener and the child
 * selection listener, so row actions and entered values come back to the handlers below.
 */
class MainConfigIrrigationRemoveLinksActivity() : MainConfigBaseActivity(), OnItemClickListener, MainConfigAdapterNew.ChildSelectionListener {
    lateinit var mainConfigIrrigationRemoveLinksOptionsAdapter: MainConfigIrrigationRemoveLinksOptionsAdapter
    /**
     * Backing list for the adapter, which setGroups receives once. updateConfigAdapter clears and
     * refills this same object rather than replacing it, so a notifyDataSetChanged is enough to
     * show new rows.
     */
    var selectedIrrigationLinks: ArrayList<IrrigationLink> = ArrayList()
    /**
     * Link being edited in a child screen; null while adding, so onActivityResult then patches no
     * link.
     */
    var selectedIrrigationLink: IrrigationLink? = null
    /**
     * Holds "edit" from the edit launch until onActivityResult consumes it, and decides whether
     * the unit is pushed to or pulled from thisApp.
     */
    private var optionSelected = ""
    lateinit var addLinkBtn: MenuItem
    /**
     * Each access runs findViewById again; no reference is cached.
     */
    private val filter_recyclerView: RecyclerView get() = findViewById(R.id.filter_recyclerView)

    override fun getLayoutResourceId(): Int =
        R.layout.activity_singleselection_filter_options

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var screenTitle = getString(R.string.irrigation_links_title)
        // Crop link units get the device links title instead of the irrigation links title.
        if (tempUnit.isCropLink)
            screenTitle = getString(R.string.device_links_title)
        val screenSubTitle = tempUnit.alias
        setupToolBarTileAndSubTitle(screenTitle, screenSubTitle)
        // The list is built here, before the options menu exists, so the add button's visibility
        // is first set in onPrepareOptionsMenu.
        initAdapter()
    }

    private fun initAdapter() {
        filter_recyclerView.layoutManager = LinearLayoutManager(this)

        mainConfigIrrigationRemoveLinksOptionsAdapter = MainConfigIrrigationRemoveLinksOptionsAdapter(this)
        mainConfigIrrigationRemoveLinksOptionsAdapter!!.setGroups(selectedIrrigationLinks)
        mainConfigIrrigationRemoveLinksOptionsAdapter!!.setChildSelectionListener(this)
        // 1 is DividerItemDecoration.VERTICAL, matching the vertical LinearLayoutManager.
        val dividerItemDecoration = DividerItemDecoration(this, 1)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        filter_recyclerView.addItemDecoration(dividerItemDecoration)
        mainConfigIrrigationRemoveLinksOptionsAdapter!!.setOnItemClickListener(this)
        filter_recyclerView.adapter = mainConfigIrrigationRemoveLinksOptionsAdapter
        // Fills the list for the first time; the adapter must already be assigned because the
        // refresh posts notifyDataSetChanged on it.
        updateConfigAdapter()
    }

    fun updateConfigAdapter() {
        // The menu button only exists once the options menu has been created
        if (this::addLinkBtn.isInitialized) {
            // Only a basic ValleyPumpController is limited, to fewer than four links. A non-basic
            // controller leaves the button as it is here, while other unit types always show it.
            if(tempUnit is ValleyPumpController){
                if((tempUnit as ValleyPumpController).isBasic){
                    if((tempUnit as ValleyPumpController).irrigationLinks.size >= 4){
                        addLinkBtn.setVisible(false)
                    }else{
                        addLinkBtn.setVisible(true)
                    }
                }
            }else{
                addLinkBtn.setVisible(true)
            }
        }

        // Rows are rebuilt from scratch, so edits to the unit's link list, deletions and changed
        // values all show after one call.
        selectedIrrigationLinks.clear()
        setupIrrigationLinksDevicesList()
        if (filter_recyclerView != null) {
            // Posting defers the redraw to the view's message queue instead of notifying in the
            // middle of the current callback.
            filter_recyclerView.post { mainConfigIrrigationRemoveLinksOptionsAdapter!!.notifyDataSetChanged() }
        }
    }

    /**
     * Keeps only links whose isChecked is true. For a ValleyPumpController with at least one
     * checked link, three extra rows follow for variance, minimum set point and maximum set point.
     * Each has its label in serialNumber and its value in a field of its own. For example, two
     * checked links give five rows; zero checked links give an empty list with no extra rows.
     */
    private fun setupIrrigationLinksDevicesList() {
        val df = DecimalFormat("#.##")
        if (tempUnit is CropLink) {
            for (link in (tempUnit as CropLink).irrigationLinks) {
                if (link.isChecked) selectedIrrigationLinks.add(link)
            }
        } else if (tempUnit is WeatherTrac) {
            for (link in (tempUnit as WeatherTrac).irrigationLinks) {
                if (link.isChecked) selectedIrrigationLinks.add(link)
            }
        } else if (tempUnit is ValleyPumpController) {
            for (link in (tempUnit as ValleyPumpController).irrigationLinks) {
                if (link.isChecked) selectedIrrigationLinks.add(link)
            }

            if(selectedIrrigationLinks.size > 0){

                var vVarVal = IrrigationLink()
                vVarVal.serialNumber = getString(R.string.allow_pressure_variannce) // label
                // The value is run through the controller's getMetricConvertedValue before
                // display; onActivityResult uses getConvertedValue on incoming values instead.
                vVarVal.variance_label_value = (tempUnit as ValleyPumpController).getMetricConvertedValue((tempUnit as ValleyPumpController).variance) // value
                selectedIrrigationLinks.add(vVarVal)

                var vMinVal = IrrigationLink()
                vMinVal.serialNumber = getString(R.string.min_set_point) // label
                vMinVal.minsetpoint_label_value = (tempUnit as ValleyPumpController).getMetricConvertedValue((tempUnit as ValleyPumpController).minsetpoint) // value
                selectedIrrigationLinks.add(vMinVal)

                var vMaxVal = IrrigationLink()
                vMaxVal.serialNumber = getString(R.string.max_set_point) // label
                vMaxVal.maxsetpoint_label_value = (tempUnit as ValleyPumpController).getMetricConvertedValue((tempUnit as ValleyPumpController).maxsetpoint) // value
                selectedIrrigationLinks.add(vMaxVal)
            }

        }
    }

    /**
     * Precondition: irrigationLink must be a non-null IrrigationLink, or the cast throws. Links
     * match by serialNumber. For CropLink and WeatherTrac the matching entry is replaced by the
     * passed object whatever resKey is. For a ValleyPumpController only "delete" (remove) and
     * "edit" (open the sub screen) act; any other key changes nothing. The list is refreshed in
     * every case.
     */
    override fun onItemInputOptionsClick(groupPosition: Int, childPosition: Int, resKey: String?, irrigationLink: Any?) {
        val link = irrigationLink as IrrigationLink
        if (tempUnit is CropLink) {
            for (i in (tempUnit as CropLink).irrigationLinks.indices) {
                if ((tempUnit as CropLink).irrigationLinks.get(i).serialNumber == link.serialNumber) {
                    (tempUnit as CropLink).irrigationLinks.set(i, link)
                    break
                }
            }
        } else if (tempUnit is WeatherTrac) {
            for (i in (tempUnit as WeatherTrac).irrigationLinks.indices) {
                if ((tempUnit as WeatherTrac).irrigationLinks.get(i).serialNumber == link.serialNumber) {
                    (tempUnit as WeatherTrac).irrigationLinks.set(i, link)
                    break
                }
            }
        } else if (tempUnit is ValleyPumpController) {
            for (i in (tempUnit as ValleyPumpController).irrigationLinks.indices) {
                if ((tempUnit as ValleyPumpController).irrigationLinks.get(i).serialNumber == link.serialNumber) {
                    // Removing inside the index loop is only sound because the break follows at
                    // once.
                    if (resKey == "delete") {
                        (tempUnit as ValleyPumpController).irrigationLinks.removeAt(i)
                        break
                    } else if (resKey == "edit") {
                        optionSelected = resKey
                        // The sub screen finds the link by the serial and device type extras;
                        // "edit" tells it to load an existing link instead of creating one.
                        val configIntent = Intent(this@MainConfigIrrigationRemoveLinksActivity, MainConfigIrrigationAddLinksSubScreenActivity::class.java)
                        configIntent.putExtra("SelectedIrrigationLinkDeviceType", link.deviceType.toString());
                        configIntent.putExtra("AddOrEditNavigation", "edit");
                        configIntent.putExtra("irrigationLinkSerial", link.serialNumber);
                        selectedIrrigationLink = link
                        // The child screen is started with the unit in thisApp, which
                        // onActivityResult may later adopt back.
                        thisApp.tempUnit = tempUnit
                        startActivityForResult(configIntent, 1)
                    }
                    break
                }
            }
        }
        updateConfigAdapter()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The super call still runs after either branch, and its return value is passed on.
        if (item.getItemId() == android.R.id.home) {
            finishWithResult()
        } else if (item.getItemId() == R.id.menu_notes_new) {
            val configIntent = Intent(this@MainConfigIrrigationRemoveLinksActivity, MainConfigIrrigationAddLinksActivity::class.java)
            // Clearing the edited link makes onActivityResult skip the per-link updates and simply
            // take thisApp's unit back.
            selectedIrrigationLink = null
            thisApp.tempUnit = tempUnit
            startActivityForResult(configIntent, 1)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_notes, menu)
        addLinkBtn = menu.findItem(R.id.menu_notes_new) as MenuItem
        val addBtedrawable: Drawable = menu.findItem(R.id.menu_notes_new).getIcon()
        // The icon is wrapped so DrawableCompat can tint it white on all API levels.
        val wrapped: Drawable = DrawableCompat.wrap(addBtedrawable)
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(this, R.color.white))
        menu.findItem(R.id.menu_notes_new).setIcon(wrapped)
        return true
    }

    /**
     * Android calls this after onCreateOptionsMenu, so addLinkBtn is set by then. Here a non-basic
     * ValleyPumpController always shows the button, and other unit types leave it unchanged.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if(tempUnit is ValleyPumpController){
            if((tempUnit as ValleyPumpController).isBasic){
                // This counts all links, checked and unchecked, so it hides the button at the
                // same point as the four-link check in updateConfigAdapter.
                if((tempUnit as ValleyPumpController).irrigationLinks.size >= 4){
                    addLinkBtn.setVisible(false)
                }else{
                    addLinkBtn.setVisible(true)
                }
            }else{
                addLinkBtn.setVisible(true)
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }


    /**
     * requestCode is not checked, so the add and edit screens share this path; a cancelled result
     * changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == RESULT_OK) {
            // An edited or newly selected link is forced to checked so it stays in the rebuilt
            // list.
            if (selectedIrrigationLink != null) selectedIrrigationLink!!.isChecked = true
            var vPivotPresCenterSP: String? = null
            var vPivotPresEndSP: String? = null
            var vInitialSetPointAll: String? = null
            var vAux1Val: String? = null
            var vAux2Val: String? = null
            if (data != null) {
                vPivotPresCenterSP = data.getStringExtra("CenterSetPonit")
                vPivotPresEndSP = data.getStringExtra("EndSetPoint")
                vInitialSetPointAll = data.getStringExtra("InitialSetPoint")

                vAux1Val = data.getStringExtra("aux1SettingID")
                vAux2Val = data.getStringExtra("aux2SettingID")
            }
            if (vPivotPresCenterSP != null && selectedIrrigationLink != null)
                selectedIrrigationLink!!.pivot_pres_center_set_point = (tempUnit as ValleyPumpController).getConvertedValue(vPivotPresCenterSP.toDouble())
            if (vPivotPresEndSP != null && selectedIrrigationLink != null)
                selectedIrrigationLink!!.pivot_pres_end_set_point = (tempUnit as ValleyPumpController).getConvertedValue(vPivotPresEndSP.toDouble())
            if (vInitialSetPointAll != null && selectedIrrigationLink != null)
                selectedIrrigationLink!!.initial_set_point = (tempUnit as ValleyPumpController).getConvertedValue(vInitialSetPointAll.toDouble())

            if (tempUnit.isValleyPumpController()) {
                if ((tempUnit as ValleyPumpController).isBasic()) {
                        // Aux settings and the write back apply only to Commander VP and Icon Link
                        // devices on a basic controller. A null selectedIrrigationLink fails both
                        // comparisons and falls to the else branch.
                        if(selectedIrrigationLink?.deviceType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                            selectedIrrigationLink?.deviceType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE){
                            if(vAux1Val != null){
                                if(selectedIrrigationLink != null){
                                    selectedIrrigationLink!!.linkedPivotAux1Setting = vAux1Val
                                }
                            }
                            if(vAux2Val != null){
                                if(selectedIrrigationLink != null){
                                    selectedIrrigationLink!!.linkedPivotAux2Setting = vAux2Val
                                }
                            }

                            // The edited link replaces every entry with the same serialNumber;
                            // there is no break here.
                            for (i in (tempUnit as ValleyPumpController).irrigationLinks.indices) {
                                if ((tempUnit as ValleyPumpController).irrigationLinks.get(i).serialNumber == selectedIrrigationLink?.serialNumber) {
                                    (tempUnit as ValleyPumpController).irrigationLinks.set(i, selectedIrrigationLink)
                                }
                            }

                            // After an edit the locally updated unit becomes the shared one. After
                            // an add, the unit the add screen left in thisApp replaces the local
                            // one.
                            if(optionSelected == "edit"){
                                thisApp.tempUnit = tempUnit
                                optionSelected = ""
                            }else{
                                tempUnit = thisApp.tempUnit
                            }
                        }else{
                            tempUnit = thisApp.tempUnit
                        }
                }else{
                    tempUnit = thisApp.tempUnit
                }
            }else{
                tempUnit = thisApp.tempUnit
            }

            updateConfigAdapter()
        }
    }

    /**
     * selectedPositionFiled 1, 2 and 3 set the variance, minimum set point and maximum set point,
     * the same values shown as the three extra rows; other values are ignored. Parsing uses the
     * default locale's NumberFormat and reads the leading number. For example, "12.5 psi" gives
     * 12.5 in an English locale. Text with no leading number throws ParseException, which is
     * swallowed: the value stays unchanged but the list is still refreshed.
     */
    override fun onChildClick(selectedGroupIndex: Int, selectedChildIndex: Int, resValue: String, selectedPositionFiled: Int) {
        when (selectedPositionFiled) {
            1 -> {
                try {
                    val vVarianceValFormat: Number = NumberFormat.getInstance().parse(resValue)
                    val vVarianceVal: Double = vVarianceValFormat.toDouble()
                    (tempUnit as ValleyPumpController).setVarienceValue(vVarianceVal)
                } catch (e: ParseException) {
                }
                updateConfigAdapter();
            }
            2 -> {
                try {
                    val vMinSetValFormat: Number = NumberFormat.getInstance().parse(resValue)
                    val vMinSetVal: Double = vMinSetValFormat.toDouble()
                    (tempUnit as ValleyPumpController).setMinSetPointValue(vMinSetVal)
                } catch (e: ParseException) {
                }
                updateConfigAdapter();
            }
            3 -> {
                try {
                    val vMaxSetValFormat: Number = NumberFormat.getInstance().parse(resValue)
                    val vMaxSetVal: Double = vMaxSetValFormat.toDouble()
                    (tempUnit as ValleyPumpController).setMaxSetPointValue(vMaxSetVal)
                } catch (e: ParseException) {
                }
                updateConfigAdapter();
            }
        }
    }

}
