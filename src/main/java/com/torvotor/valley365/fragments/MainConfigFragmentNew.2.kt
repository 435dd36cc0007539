package com.torvotor.valley365.fragments

import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.MainConfigAdapterNew
import com.torvotor.valley365.adapters.MainFieldInformationAdapter
import com.torvotor.valley365.adapters.SerialMainConfigAdapterNew
import com.torvotor.valley365.dataobjects.FieldInformation
import com.torvotor.valley365.dataobjects.GrainBinCable
import com.torvotor.valley365.listners.OnClickListner
import com.torvotor.valley365.networkutils.CommonResponseModel
import com.torvotor.valley365.utilities.ColorUtils
import com.torvotor.valley365.utils.TextUtils
import com.torvotor.valley365.viewmodels.PanelSyncResolveModel
import com.torvotor.valley365.views.HelpSidebarView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class MainConfigFragmentNew : Fragment(),
    MainConfigAdapterNew.ChildSelectionListener, MainFieldInformationAdapter.ChildSelectionListener,
    MainFieldInformationAdapter.OnGroupListener,
    OnClickListner {

    private lateinit var rootLayout: RelativeLayout
    private var viewModel: PanelSyncResolveModel? = null

/*Start Grain Bin Cable*/

    private var thisGrainBinCableList = ArrayList<GrainBinCable>()

/*End Grain Bin Cable*/

    /*Section Config variable*/
    private var setsectionPosition: Int = 0
    private var listDataHeader = ArrayList<String>()
    private var listDataChild = HashMap<String, ArrayList<ArrayList<String>>>()
    private var configAdapter: MainConfigAdapterNew? = null
    private var fieldInformationAdapter: MainFieldInformationAdapter? = null
    /* End Section Config variable*/

    //common for all units (pivots, grainbin)
    private var configurationSection: Int = 0
    private var fieldinfomationSection: Int = 1

    /**
     * 0 means configuration, 1 means field information, and -1 means nothing has been chosen yet.
     */
    private var selectedSection: Int? = -1

    lateinit var tempUnit: Unit

    private lateinit var sidebarView: HelpSidebarView

    private var isDigitalSensorClicked: Boolean = false

    companion object {
        /**
         * These flags live in the companion, so all instances share them. initView resets them
         * each time a view is built.
         */
        private var isConfigurationSelected: Boolean = false
        private var isFieldInformationSelected: Boolean = false
        private var isRequiredValueExist: Boolean = false
        private var isFieldDescriptionsLimitReached: Boolean = false
        private var isNavigationGrainBin: Boolean = false

        @JvmField
        var tempGrainBinCableList = ArrayList<GrainBinCable>()



        //--------Set Panel Sync Mismatch for Grain Bin and Pivots-------
        private fun handlePanelSyncResponse(
            fragment: MainConfigFragmentNew,
            model: CommonResponseModel?
        ) {
            // A null model is ignored, and statuses other than success or error show nothing.
            model?.let {
                if (it.status == fragment.getString(R.string.kSuccess)) {
                    TextUtils.showSnackBar(
                        fragment.rootLayout,
                        fragment.requireActivity(),
                        fragment.resources.getString(R.string.mismatch_dismissed_text),
                        RenraRenApplication.SnackBarType.SUCCESS
                    )

                    // The mismatch message is refreshed before the adapter is rebuilt, because
                    // initAdapter reads it again.
                    fragment.updatePanelMismatchError()
                    fragment.updateConfigAdapter()
                } else if (it.status == fragment.getString(R.string.kError)) {
                    TextUtils.showSnackBar(
                        fragment.rootLayout,
                        fragment.requireActivity(),
                        fragment.resources.getString(R.string.error_msg),
                        RenraRenApplication.SnackBarType.FAIL
                    )
                }
            }
        }

    }

    //---------------------------ObserveViewModels--------------------------
    //----------Observer for Failure Responses-------------//

    private fun handleFailureResponse() {
        // Tying the observer to viewLifecycleOwner removes it when the view is destroyed. Null
        // values post no error.
        viewModel?.failureResponseLiveData?.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                handleErrorResponse()
            }
        })
    }


    private fun handleErrorResponse() {
        TextUtils.showSnackBar(
            rootLayout,
            requireActivity(),
            resources.getString(R.string.error_msg),
            RenraRenApplication.SnackBarType.FAIL
        )
    }
    //----------Observer for Failure Responses-------------//

    //---------------------------ObserveViewModels--------------------------

    private fun showSidebar() {
        sidebarView.show()
        // Starts the overlay fully transparent and fades it to 0.6 over 150 ms. Tapping the
        // overlay hides the sidebar.
        blockingButton.alpha = 0f
        blockingButton.visibility = View.VISIBLE
        blockingButton.animate().alpha(0.6f).setDuration(150)
    }

    private fun hideSidebar() {
        sidebarView.dismiss(0)
    }

    private fun initView(thisView: View?) {
        isConfigurationSelected = false
        isFieldInformationSelected = false
        isRequiredValueExist = false
        isFieldDescriptionsLimitReached = false
        isDigitalSensorClicked = false
        // A null view fails this cast, so the lines below use thisView without a safe call.
        sidebarView = thisView?.findViewById<View>(R.id.sidebar_view) as HelpSidebarView
        blockingButton = thisView.findViewById<View>(R.id.blocking_button) as Button
        rootLayout = thisView.findViewById<View>(R.id.root_layout) as RelativeLayout
        blockingButton.setOnClickListener { hideSidebar() }

        thisUnit = thisApp.currentUnit
        // The configuration adapter edits this copy, while the field information adapter gets
        // thisUnit.
        tempUnit = thisUnit.copy()

        configList = thisView.findViewById<View>(R.id.main_config_list) as RecyclerView
        listButtonView = thisView.findViewById(R.id.main_config_list_button_view)
        panelMismatchTv = thisView.findViewById(R.id.panel_mismatch_msg_tv)

        configList.layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(
            resources.getDrawable(
                R.drawable.recycler_view_divider,
                null
            )
        )
        configList.addItemDecoration(dividerItemDecoration)

        if (thisApp.currentUnit is PivotController) {

            // Button 0 maps to configurationSection and button 1 to fieldinfomationSection.
            listButtonView.setButtonsWithText(2)
            val buttonNames: ArrayList<String> = ArrayList()
            buttonNames.add(resources.getString(R.string.kMainConfigSection))
            buttonNames.add(resources.getString(R.string.fieldinformation_title))
            listButtonView.buttonNames = buttonNames
            listButtonView.selectButtonWithTextAtIndex(0)
            //setup selection state of two buttons

            isConfigurationSelected = true

            selectedSection = configurationSection
            setSelectionState()

        } else {
            isConfigurationSelected = true
            listButtonView.visibility = View.GONE
        }

        setSectionNumbers()/*Section number of all Groups and Children*/
        // This replaces the manager set above with an equivalent vertical, non-reversed one.
        configList.layoutManager = LinearLayoutManager(activity)

        initAdapter() /*Initialize the adapter*/


    }


    fun initAdapter() {

        updatePanelMismatchError()

        if (isConfigurationSelected) {

            if (thisApp.currentUnit is PivotController)
                configAdapter = MainConfigAdapterNew(activity as AppCompatActivity, this)
            else if (thisApp.currentUnit is SerialUnit)
                configAdapter = SerialMainConfigAdapterNew(activity as AppCompatActivity, this)

            // The position and both lists are reset before rebuilding, so headers don't pile up
            // across section switches.
            setsectionPosition = 0

            listDataHeader.clear()
            listDataChild.clear()
//        grainbin
            tempGrainBinCableList.clear()
            thisGrainBinCableList.clear()
            isNavigationGrainBin = false

            setSectionNumbers()/*Section number of all Groups and Children*/
            configAdapter!!.setGroups(listDataHeader, listDataChild)
            configAdapter!!.setUnit(tempUnit)
            configAdapter!!.setChildSelectionListener(this)
            configAdapter!!.setOnClickListner(this)
            configList.adapter = configAdapter
            configList.adapter!!.notifyDataSetChanged()
        } else if (isFieldInformationSelected) {

            // Only pivots get a field information adapter. Other unit types never reach this
            // branch, because their button row is hidden.
            if (thisApp.currentUnit is PivotController)
                fieldInformationAdapter = MainFieldInformationAdapter(activity as AppCompatActivity)

            setsectionPosition = 0

            listDataHeader.clear()
            listDataChild.clear()

            setFieldInfoSectionNumbers()/*Section number of all Groups and Children*/
            fieldInformationAdapter!!.setGroups(listDataHeader, listDataChild)
            fieldInformationAdapter!!.setUnit(thisUnit)
            fieldInformationAdapter!!.setOnGroupListener(this)
            fieldInformationAdapter!!.setChildSelectionListener(this)
            configList.adapter = fieldInformationAdapter
            configList.adapter!!.notifyDataSetChanged()
        }

    }



    private fun setSelectionState() {

        //Setup first button
        val buttonWithTextAtIndex = listButtonView.getButtonWithTextAtIndex(0)
        buttonWithTextAtIndex!!.setOnClickListener {
            listButtonView.selectButtonWithTextAtIndex(0)
            // Tapping the already selected button only re-highlights it, without rebuilding the
            // list.
            if (!isConfigurationSelected) {
                isConfigurationSelected = true
                isFieldInformationSelected = false
                selectedSection = 0
                initAdapter()
            }

        }

        //Setup second button
        val buttonWithTextAtIndex1 = listButtonView.getButtonWithTextAtIndex(1)
        buttonWithTextAtIndex1!!.setOnClickListener {
            listButtonView.selectButtonWithTextAtIndex(1)
            if (!isFieldInformationSelected) {
                isConfigurationSelected = false
                isFieldInformationSelected = true
                selectedSection = fieldinfomationSection
                initAdapter()
            }

        }

    }

    fun setFieldInfoSectionNumbers() {
        setupFieldInfoSection() //Panel Field Description
    }

    //-----------------------------------------Setup Field Information Section

    fun setupFieldInfoSection() {
        val sharedPrefs: SharedPreferences? =
            activity?.let { PreferenceManager.getDefaultSharedPreferences(it) }
        // A missing preference or a detached fragment counts as English units.
        val usesMetricUnits: Boolean = sharedPrefs?.getBoolean("usesMetricUnits",false) ?: false
        val newFieldDescriptions = ArrayList<ArrayList<String>>()
        for (index in 0 until tempUnit.fieldinformation.size) {
            // The cast holds because this section is only reachable through the field information
            // button, which is shown only for PivotController units.
            val pivot: PivotController = tempUnit as PivotController
            val desc: ArrayList<String> = ArrayList()
            val description = tempUnit.fieldinformation[index] as FieldInformation

            val lengthUtil =
                if (usesMetricUnits) RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(
                    activity
                ).trim() else RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(activity).trim()

            // A custom description replaces the computed range text.
            if (description.description.isNullOrEmpty()) {
                // Circular pivots show their range in degrees, such as "0° - 90°". Other pivots
                // show positions with the length label, such as "0 ft - 100 ft", or the meter
                // label when metric is on.
                if (pivot.lateral == RenraRenApplication.lateralType.CIRCLE) {
                    desc.add("${description.start_angle.trim()}°" + " - " + "${description.stop_angle.trim()}°")
                } else{
                    desc.add("${description.start_angle.trim()}" + " ${lengthUtil}"  + " - " + "${description.stop_angle.trim()}" + " ${lengthUtil}")
                }
            } else {
                desc.add(description.description)
            }

            // Each child row is [display text, start, stop, color name], in that order.
            desc.add(description.start_angle)
            desc.add(description.stop_angle)
            val rgbColor: String = description.color
            desc.add(getColourNameFromRGB(rgbColor))
            newFieldDescriptions.add(desc)
        }
        listDataHeader.add(getString(R.string.field_description_title))
        // The key is the header just added. Index setsectionPosition only points at it because
        // initAdapter resets the position to 0 and clears both lists first.
        listDataChild[listDataHeader[setsectionPosition]] = newFieldDescriptions
    }

    //------------------------------------------------------END


    //---------------------------------------------------------Color Utils

    fun getColourNameFromRGB(colorStr: String): String {
        var newColorStr = colorStr
        // A missing color arrives as "(null)" or empty and falls back to red. Brackets are
        // stripped, so "[12, 34, 56]" becomes 12, 34 and 56. Input must hold at least three
        // comma-separated integers, otherwise the index or toInt() below throws.
        if (newColorStr == "(null)" || newColorStr.isEmpty()) newColorStr = "255,0,0"
        newColorStr = newColorStr.replace("[", "").replace("]", "")
        val rgb: List<String> = newColorStr.split(",")
        val colorRGB = ColorUtils(requireActivity())
        return colorRGB.getColorNameFromRgb(
            rgb[0].trim().toInt(),
            rgb[1].trim().toInt(),
            rgb[2].trim().toInt()
        )
    }


}
