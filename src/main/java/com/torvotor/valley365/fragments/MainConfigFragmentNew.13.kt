package com.torvotor.valley365.fragments

import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.torvotor.valley365.activities.MainConfigActivityNew
import com.torvotor.valley365.adapters.MainConfigAdapterNew
import com.torvotor.valley365.adapters.MainFieldInformationAdapter
import com.torvotor.valley365.dataobjects.FieldInformation
import com.torvotor.valley365.listners.OnClickListner
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.utils.TextUtils
import com.torvotor.valley365.views.HelpSidebarView
import java.util.concurrent.atomic.AtomicReference
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.IconLink
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.PanelMismatchPopUpSelectionType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.PanelMismatchPopupType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.PanelMismatchType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.SnackBarType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.selectValue
import net.renraren.wagnetmobile.utilities.PanelMismatchAnalyticsManager

class MainConfigFragmentNew : Fragment(), MainFieldInformationAdapter.OnGroupListener, OnClickListner, MainConfigAdapterNew.ChildSelectionListener, MainFieldInformationAdapter.ChildSelectionListener {
    fun updateUIWithFieldInfoSelection(requestCode: Int, data: Intent?) {
        // data and its extras must both be non-null, or the `!!` throws. The "fieldinformation"
        // list must hold at least nine strings in this order: fid, start angle, stop angle, begin
        // date, mid date, end date, color, description, variety.
        val selectionObject = data!!.extras
        val selectedFieldInfo = selectionObject!!.getSerializable("fieldinformation") as ArrayList<String>
        val addoredit = selectionObject.getInt("addoreditname")
        val isFieldDescriptionDeleted = selectionObject.getBoolean("isFieldDescriptionDeleted")
        if (isFieldDescriptionDeleted) {
            // An fid of "0" is given to every added entry that had no id, so it cannot pick out
            // one entry. Deletion then goes by selected position and touches only tempUnit. Any
            // other fid is removed by value from both tempUnit and thisUnit.
            if (selectedFieldInfo[0] == "0") {
                // Nothing matches when selecteditemposition is out of range, so nothing is
                // removed. break stops after one removeAt, before the shifted indices are visited.
                for (i in tempUnit.fieldinformation.indices) {
                    if (selecteditemposition == i) {
                        tempUnit.fieldinformation.removeAt(i)
                        break
                    }
                }
            } else {
                // Only the first entry with a matching fid is removed from each list.
                for (i in tempUnit.fieldinformation.indices) {
                    if (tempUnit.fieldinformation[i].fid == selectedFieldInfo[0]) {
                        tempUnit.fieldinformation.removeAt(i)
                        break
                    }
                }
                for (i in thisUnit.fieldinformation.indices) {
                    if (thisUnit.fieldinformation[i].fid == selectedFieldInfo[0]) {
                        thisUnit.fieldinformation.removeAt(i)
                        break
                    }
                }
            }
        } else {
            // 0 adds a new entry, 1 replaces the selected one
            if (addoredit == 0) {
                val fieldinformation = FieldInformation()
                // A null or empty fid becomes "0", the same marker that makes deletion fall back
                // to position.
                if (null == selectedFieldInfo[0] || selectedFieldInfo[0]!!.isEmpty()) {
                    fieldinformation.fid = "0"
                } else {
                    fieldinformation.fid = selectedFieldInfo[0]
                }
                fieldinformation.start_angle = selectedFieldInfo[1]
                fieldinformation.stop_angle = selectedFieldInfo[2]
                fieldinformation.begindate = selectedFieldInfo[3]
                fieldinformation.middate = selectedFieldInfo[4]
                fieldinformation.enddate = selectedFieldInfo[5]
                fieldinformation.color = selectedFieldInfo[6]
                fieldinformation.description = selectedFieldInfo[7]
                fieldinformation.variety = selectedFieldInfo[8]
                tempUnit.fieldinformation.add(fieldinformation)
            } else if (addoredit == 1) {
                // Replaces the entry at selecteditemposition with a new object, and an
                // out-of-range position changes nothing. Unlike the add branch, the fid is copied
                // as given, even if empty.
                for (i in tempUnit.fieldinformation.indices) {
                    if (selecteditemposition == i) {
                        val fieldInformation = FieldInformation()
                        fieldInformation.fid = selectedFieldInfo[0]
                        fieldInformation.start_angle = selectedFieldInfo[1]
                        fieldInformation.stop_angle = selectedFieldInfo[2]
                        fieldInformation.begindate = selectedFieldInfo[3]
                        fieldInformation.middate = selectedFieldInfo[4]
                        fieldInformation.enddate = selectedFieldInfo[5]
                        fieldInformation.color = selectedFieldInfo[6]
                        fieldInformation.description = selectedFieldInfo[7]
                        fieldInformation.variety = selectedFieldInfo[8]
                        tempUnit.fieldinformation[i] = fieldInformation
                    }
                }
            }
        }
        // Ten entries is the limit: at 9 the flag is false, and at 10 or more it is true.
        if (tempUnit.fieldinformation.size < 10) {
            isFieldDescriptionsLimitReached = false
        } else {
            isFieldDescriptionsLimitReached = true
        }
        initAdapter()
        // This only ever sets the flag to true. Removing the last entry leaves the previous value
        // and does not refresh the menu.
        if (tempUnit.fieldinformation.size > 0) {
            isRequiredValueExist = true
            requireActivity().invalidateOptionsMenu()
        }
    }

    private var selecteditemposition = 0

    /**
     * Edits and additions go to tempUnit only, and resolving treats thisUnit as the current value
     * to compare against.
     */
    lateinit var thisUnit : Unit
    lateinit var tempUnit : Unit
    lateinit var panelMismatchTv: AppCompatTextView
    /**
     * Per mismatch type, these record resolve confirmations and initial-popup reviews. Only true
     * is ever stored.
     */
    private var resolveMistmatchType: HashMap<PanelMismatchPopupType, Boolean> = HashMap<PanelMismatchPopupType, Boolean>()
    private var reviewMistmatchType: HashMap<PanelMismatchPopupType, Boolean> = HashMap<PanelMismatchPopupType, Boolean>()

    fun updatePanelMismatchError() {
        // The banner is hidden unless both flags are true. isConfigurationSelected lives in the
        // companion, so every instance shares it.
        if (!tempUnit.isMismatchBannerShown || !isConfigurationSelected) {
            panelMismatchTv.visibility = View.GONE
            return
        }
        showPanelMismatchErrorView()
    }


    private fun showPanelMismatchErrorView() {
        val mCommanderFieldreq = requireActivity().getString(R.string.panel_mismatch_config_message)
        val mSpannableStringbuilder = SpannableString(mCommanderFieldreq)
        // The message string must contain "*". Otherwise indexOf returns -1, and setSpan with a
        // negative start throws IndexOutOfBoundsException.
        val mStartPos = mSpannableStringbuilder.indexOf("*")
        mSpannableStringbuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.error)), mStartPos,
                mStartPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // If the view is not bound yet, the text is left unset and the banner is not shown.
        if (::panelMismatchTv.isInitialized) {
            panelMismatchTv.text = mSpannableStringbuilder
            panelMismatchTv.visibility = View.VISIBLE
        }
    }


    private var configAdapter: MainConfigAdapterNew? = null


    private lateinit var rootLayout: RelativeLayout
    private lateinit var sidebarView: HelpSidebarView

    override fun onClick(any: Any, mismatchType: AtomicReference<PanelMismatchType?>, panelMismatchSelectionType: PanelMismatchPopUpSelectionType) {
        when (any) {
            is PanelMismatchPopupType -> {
                // Only the initial and resolve popups act, and any other selection type is
                // ignored. The initial popup also marks the type as reviewed.
                if (panelMismatchSelectionType == PanelMismatchPopUpSelectionType.INITIAL_POPUP || panelMismatchSelectionType == PanelMismatchPopUpSelectionType.RESOLVE_POPUP) {
                    if (panelMismatchSelectionType == PanelMismatchPopUpSelectionType.INITIAL_POPUP) {
                        reviewMistmatchType.put(any, true)
                    }
                    when {
                        mismatchType.get() === PanelMismatchType.RESOLVE -> {
                            // Resolving assumes both units are CommanderVP; any other unit type
                            // throws ClassCastException here.
                            val currentUnit = thisUnit as CommanderVP
                            val editedUnit = tempUnit as CommanderVP
                            // These analytics flags are the strings "True" and "False". For a
                            // handled type exactly one becomes "True": unchanged when the edit
                            // equals the current value, panel when it equals the panel value,
                            // other otherwise. With a current flow rate of 800, a panel flow rate
                            // of 750 and an edited value of 750, panelSelection is "True".
                            var unchangedSelection = "False"
                            var panelSelection = "False"
                            var otherSelection = "False"
                            var selectionType = "Flow Rate Mismatch"
                            when {
                                any === PanelMismatchPopupType.FLOW_RATE -> {
                                    addPanelSyncSelection(RenraRenApplication.SelectedPanelSync.MAD)
                                    if (currentUnit.flowRate() != editedUnit.flowRate()) {
                                        if (currentUnit.panelFlowRate() == editedUnit.flowRate()) {
                                            panelSelection = "True"
                                        } else {
                                            otherSelection = "True"
                                        }
                                    } else {
                                        unchangedSelection = "True"
                                    }
                                }
                                any === PanelMismatchPopupType.FULL_RUN_TIME -> {
                                    addPanelSyncSelection(RenraRenApplication.SelectedPanelSync.FRT)
                                    selectionType = "Full Run Time Mismatch"
                                    val currentUnitFullRunTime = currentUnit.fullRunTime
                                    val tempUnitFullRunTime = editedUnit.fullRunTime
                                    when {
                                        currentUnitFullRunTime == tempUnitFullRunTime -> {
                                            unchangedSelection = "True"
                                        }
                                        currentUnit.minRevTimeInMinutes == editedUnit.fullRunTime -> {
                                            panelSelection = "True"
                                        }
                                        else -> {
                                            otherSelection = "True"
                                        }
                                    }
                                }
                                any === PanelMismatchPopupType.MIN_APP_DEPTH -> {
                                    addPanelSyncSelection(RenraRenApplication.SelectedPanelSync.MAD)
                                    selectionType = "Min. App. Depth Mismatch"
                                    when {
                                        currentUnit.minAppDepth() == editedUnit.minAppDepth() -> {
                                            unchangedSelection = "True"
                                        }
                                        currentUnit.minAppRate() == editedUnit.minAppDepth() -> {
                                            panelSelection = "True"
                                        }
                                        else ->
                                            otherSelection = "True"
                                    }
                                }
                            }
                            PanelMismatchAnalyticsManager.logEvent("button_click", PanelMismatchAnalyticsManager.getConfirmClickParams(
                                    thisUnit.serial, thisUnit.unitType.toString(), selectionType, unchangedSelection, panelSelection, otherSelection))
                            // Recording MIN_APP_DEPTH here makes isMinAppDepthEdit true, which
                            // turns isMinAppDepthMismatch off for this fragment.
                            resolveMistmatchType.put(any, true)
                            updateConfigAdapter()
                        }
                        // Dismissing does not record the type in resolveMistmatchType, so the
                        // mismatch getters still report it.
                        mismatchType.get() === PanelMismatchType.DISMISS -> {
                            TextUtils.showSnackBar(rootLayout, requireActivity(), "", SnackBarType.PROGRESS, requireActivity().getString(R.string.dismissing))
                            callPanelSyncResolveAPI()
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a single-group sidebar, so titleList and messageList need at least one element each.
     */
    override fun onHelpClick(titleList: ArrayList<String>, messageList: java.util.ArrayList<String>, isSpannable: Boolean) {
        val listDataHeader = ArrayList<String?>()  // header titles
        listDataHeader.add(titleList[0])
        val listDataChild = HashMap<String?, ArrayList<String>>()
        val mListChild = ArrayList<String>()
        mListChild.add(messageList[0])
        listDataChild.put(listDataHeader.get(0), mListChild)
        sidebarView.setActivity(activity as MainConfigActivityNew, 0, getString(R.string.ar_as_title))
        sidebarView.sidebarAdapter.setGroups(listDataHeader, listDataChild)
        sidebarView.sidebarAdapter.setSpannable(isSpannable)
        sidebarView.sidebarAdapter.notifyDataSetChanged()
        showSidebar()
    }

    override fun onItemClick(panelMismatchPopupType: PanelMismatchPopupType, reference: Array<SpannableString>, unitLabel: String, panelMismatchPopUpSelectionType: PanelMismatchPopUpSelectionType) {
        if (panelMismatchPopUpSelectionType == PanelMismatchPopUpSelectionType.RESOLVE_POPUP) {
            val selectionType: String
            // Any type other than full run time and min app depth is logged as "Flow Rate".
            selectionType = if (panelMismatchPopupType === PanelMismatchPopupType.FULL_RUN_TIME) {
                "Full Run Time"
            } else if (panelMismatchPopupType === PanelMismatchPopupType.MIN_APP_DEPTH) {
                "Min Application Depth"
            } else {
                "Flow Rate"
            }
            PanelMismatchAnalyticsManager.logEvent("button_click", PanelMismatchAnalyticsManager.getResolveMismatchParams(
                    thisUnit.serial, thisUnit.unitType.toString(), selectionType))
        }

        // tempUnit must be a PivotController. A null configAdapter passes a null listener.
        Utils.showPanelSyncAlert(requireActivity(), panelMismatchPopupType, unitLabel, reference, configAdapter?.onClickListner, tempUnit as PivotController, panelMismatchPopUpSelectionType)
    }

    /**
     * This builds three groups: one with an empty title, then titleList[0] and titleList[1]. It
     * needs two titles and three messages. Headers are map keys, so if a title is "" or the two
     * titles are equal, a later put replaces the earlier child list.
     */
    override fun onHelpIconClick(titleList: java.util.ArrayList<String>, messageList: java.util.ArrayList<String>, isSpannable: Boolean) {
        PanelMismatchAnalyticsManager.logEvent("button_click", PanelMismatchAnalyticsManager.getHelpIconClickParams(
                tempUnit.serial, tempUnit.unitType.toString()))
        val listDataHeader = ArrayList<String?>()  // header titles
        listDataHeader.add("")
        listDataHeader.add(titleList[0])
        listDataHeader.add(titleList[1])
        val listDataChild = HashMap<String?, ArrayList<String>>()
        val mListChildFirst = ArrayList<String>()
        mListChildFirst.add(messageList[0])
        val mListChildSecond = ArrayList<String>()
        mListChildSecond.add(messageList[1])
        val mListChildThird = ArrayList<String>()
        mListChildThird.add(messageList[2])
        listDataChild.put(listDataHeader[0], mListChildFirst)
        listDataChild.put(listDataHeader[1], mListChildSecond)
        listDataChild.put(listDataHeader[2], mListChildThird)
        sidebarView.setActivity(activity as MainConfigActivityNew, 0, getString(R.string.water_application_title))
        sidebarView.sidebarAdapter.setGroups(listDataHeader, listDataChild)
        sidebarView.sidebarAdapter.setSpannable(isSpannable)
        sidebarView.sidebarAdapter.notifyDataSetChanged()
        showSidebar()
    }

    fun isMinAppDepthMismatch(): Boolean {
        return (thisUnit as PivotController).isMinAppDepthMismatch && !isMinAppDepthEdit
    }

    private fun minAppDepthMismatch(): Boolean {
        return if (hasMinAppDepthMismatch() && selectToEdit() === selectValue.MIN_APP_DEPTH) {
            true
        } else false
    }

    private fun hasMinAppDepthMismatch(): Boolean {
        return if (thisUnit is PivotController && (thisUnit as PivotController).isMinAppDepthMismatch) {
            true
        } else false
    }
    private fun hasTempMinAppDepthMismatch(): Boolean {
        return if (tempUnit is PivotController && (tempUnit as PivotController).isMinAppDepthMismatch) {
            true
        } else false
    }
    /**
     * Returns false when MIN_APP_DEPTH has no entry in the map.
     */
    val isMinAppDepthEdit: Boolean
        get() {
            for ((key, value) in resolveMistmatchType) {
                if (key === PanelMismatchPopupType.MIN_APP_DEPTH) {
                    return value
                }
            }
            return false
        }

    val isMinAppDepthReviewEdit: Boolean
        get() {
            for ((key, value) in reviewMistmatchType) {
                if (key === PanelMismatchPopupType.MIN_APP_DEPTH) {
                    return value
                }
            }
            return false
        }
    /**
     * Reads isFlowRateActive for an IconLink and is false for every other unit type.
     */
    val isFlowRateDismissed: Boolean
        get() = if (tempUnit is IconLink) {
            (tempUnit as IconLink).isFlowRateActive
        } else false

    val isFlowRateMismatch: Boolean
        get() = if (hasFlowRateMismatch() && !isFlowRateEdit) {
            true
        } else false

    private fun hasFlowRateMismatch(): Boolean {
        return if (thisUnit is PivotController && (thisUnit as PivotController).isFlowRateMismatch) {
            true
        } else false
    }

    private fun hasTempFlowRateMismatch(): Boolean {
        return if (tempUnit is PivotController && (tempUnit as PivotController).isFlowRateMismatch) {
            true
        } else false
    }


    private fun flowRateMismatch(): Boolean {
        return if (hasFlowRateMismatch() && selectToEdit() === selectValue.FLOW_RATE) {
            true
        } else false
    }

    /**
     * These flags outlive the fragment and are shared by all instances until they are assigned
     * again.
     */
    companion object {
        private var isConfigurationSelected = false
        var isRequiredValueExist = false
        var isFieldDescriptionsLimitReached = false
    }
}
