package com.torvotor.valley365.fragments

import android.content.Context
import androidx.fragment.app.Fragment
import com.torvotor.valley365.adapters.MainConfigAdapterNew
import com.torvotor.valley365.adapters.MainFieldInformationAdapter
import com.torvotor.valley365.listners.OnClickListner
import com.torvotor.valley365.utilities.Utils
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.IconLink
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class MainConfigFragmentNew : Fragment(),
    MainConfigAdapterNew.ChildSelectionListener, MainFieldInformationAdapter.ChildSelectionListener, MainFieldInformationAdapter.OnGroupListener,OnClickListner {

    private var configAdapter: MainConfigAdapterNew? = null
    /**
     * This is the edited copy compared against thisUnit. It must be assigned before any getter
     * here reads it, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var tempUnit: Unit

    private var resolveMistmatchType = HashMap<RenraRenApplication.PanelMismatchPopupType, Boolean>()
    private var reviewMistmatchType = HashMap<RenraRenApplication.PanelMismatchPopupType, Boolean>()

    val isFlowRateEdit: Boolean
        get() {
            // A missing entry counts as not being edited.
            for ((key, value) in resolveMistmatchType) {
                if (key == RenraRenApplication.PanelMismatchPopupType.FLOW_RATE) {
                    return value
                }
            }
            return false
        }

    val isFlowRateReviewEdit: Boolean
        get() {
            for ((key, value) in reviewMistmatchType) {
                if (key == RenraRenApplication.PanelMismatchPopupType.FLOW_RATE) {
                    return value
                }
            }
            return false
        }
    // fullRunTimeMismatch
    val isFullRunTimeMismatch: Boolean
        get() = hasFullRunTimeMismatch && !isFullRunTimeEdit && !isFullRunTimeDismissed

    private val hasFullRunTimeMismatch: Boolean
        get() = thisUnit is PivotController &&
                (thisUnit as PivotController).isFullRunTimeMismatch

    private val isTempFullRunTimeActive: Boolean
        get() = tempUnit is PivotController &&
                (tempUnit as PivotController).isFullRunTimeMismatch

    val isFullRunTimeEdit: Boolean
        get() {
            for ((key, value) in resolveMistmatchType) {
                if (key == RenraRenApplication.PanelMismatchPopupType.FULL_RUN_TIME) {
                    return value
                }
            }
            return false
        }

    val isFullRunTimeReviewEdit: Boolean
        get() {
            for ((key, value) in reviewMistmatchType) {
                if (key == RenraRenApplication.PanelMismatchPopupType.FULL_RUN_TIME) {
                    return value
                }
            }
            return false
        }

    val isFullRunTimeDismissed: Boolean
        get() = tempUnit is IconLink && (tempUnit as IconLink).isFullRunTimeActive()


     private val isFlowRateMismatched: Boolean
        get() = selectToEdit() == RenraRenApplication.selectValue.FLOW_RATE && isFlowRateMismatch && !isFlowRateDismissed

    private val isMinAppDepthMismatched: Boolean
        get() = selectToEdit() == RenraRenApplication.selectValue.MIN_APP_DEPTH && isMinAppDepthMismatch && !isFlowRateDismissed

    // panel sync functions
    private fun defaultFlowRateOrMinDepth() {
        // Resets the derived value, the one not being edited, to the saved unit's value. Temp and
        // saved then agree, so MAD is dropped.
        val thisCommander = thisUnit as PivotController
        val tempCommander = tempUnit as CommanderVP
        if (tempCommander.selectValueToEdit == RenraRenApplication.selectValue.MIN_APP_DEPTH) {
            tempCommander.flowRate = thisCommander.flowRate
        } else {
            tempCommander.minAppDepth = thisCommander.minAppDepth
        }
        removePanelSyncSelection(RenraRenApplication.SelectedPanelSync.MAD)
    }

    /**
     * Recomputes the derived value from the edited one, then re-checks whether it now differs from
     * the saved unit.
     */
    private fun calculateFlowRateOrMinDepth() {
        val tempCommander = tempUnit as CommanderVP
        if (tempCommander.selectValueToEdit == RenraRenApplication.selectValue.MIN_APP_DEPTH) {
            tempCommander.flowRate = tempCommander.calculateFlowRate()
        } else {
            tempCommander.minAppDepth = tempCommander.calculateMinAppDepth()
        }
        updatePanelSyncSelection()
    }

    // Marks MAD for panel sync when the derived value differs from the saved unit
    private fun updatePanelSyncSelection() {
        val tempCommander = tempUnit as CommanderVP
        val thisCommander = thisUnit as CommanderVP
        if (tempCommander.selectValueToEdit == RenraRenApplication.selectValue.MIN_APP_DEPTH) {
            if (thisCommander.flowRate != tempCommander.flowRate) {
                // MAD is queued for sync only when the saved unit has no panel mismatch and the
                // user is not editing the flow-rate mismatch.
                if (!(thisCommander.isPanelMismatch || isFlowRateEdit)) addPanelSyncSelection(
                    RenraRenApplication.SelectedPanelSync.MAD
                )
            } else removePanelSyncSelection(RenraRenApplication.SelectedPanelSync.MAD)
        } else {
            if (thisCommander.minAppDepth != tempCommander.minAppDepth) {
                if (!(thisCommander.isPanelMismatch || isMinAppDepthEdit)) addPanelSyncSelection(
                    RenraRenApplication.SelectedPanelSync.MAD
                )
            } else removePanelSyncSelection(RenraRenApplication.SelectedPanelSync.MAD)
        }
    }

    private fun addPanelSyncSelection(value: RenraRenApplication.SelectedPanelSync) {
        val tempCommander = tempUnit as PivotController
        // The list must exist before isFRT or isMAD read it, because both getters dereference it
        // directly.
        if (tempCommander.selectedPanelSyncItems == null) {
            tempCommander.selectedPanelSyncItems = ArrayList()
        }
        // FRT is stored as the literal "FRT", while other values go through toString(activity). A
        // value other than FRT is added only when "MAD" is not already listed, so the list never
        // holds MAD twice.
        if (value == RenraRenApplication.SelectedPanelSync.FRT && !isFRT) tempCommander.selectedPanelSyncItems.add(
            "FRT"
        ) else if (!isMAD) tempCommander.selectedPanelSyncItems.add(
            value.toString(
                activity as Context?
            )
        )
    }

    private fun removePanelSyncSelection(value: RenraRenApplication.SelectedPanelSync) {
        val tempCommander = tempUnit as PivotController
        if (tempCommander.selectedPanelSyncItems == null) return
        // Removal is attempted only when the list already holds FRT or MAD. Otherwise the call
        // leaves the list unchanged.
        if (value == RenraRenApplication.SelectedPanelSync.MAD && isFRT) tempCommander.selectedPanelSyncItems.remove(
            value.toString(activity as Context?)
        ) else if (isMAD) tempCommander.selectedPanelSyncItems.remove(value.toString(activity as Context?))
    }

    private val isFRT: Boolean
        get() = (tempUnit as PivotController).selectedPanelSyncItems.contains("FRT")

    private val isMAD: Boolean
        get() = (tempUnit as PivotController).selectedPanelSyncItems.contains("MAD")


    fun inValidValue(): Boolean {
        return isFullRunTimeNotInRange || isFlowRateNotInRange || isMinDepthNotInRange
    }

    // Range checks for the values entered on the temp unit
    val isFullRunTimeNotInRange: Boolean
        get() = tempUnit.isPivotController() && (tempUnit as PivotController).fullRunTime > 14400.00

    val isMinDepthNotInRange: Boolean
        get() = tempUnit.isPivotController() && selectToEdit() == RenraRenApplication.selectValue.FLOW_RATE && (tempUnit as PivotController).minAppDepth > 1

    /**
     * Flow rate is range-checked only while it is the derived value. Only negative results fail.
     */
    val isFlowRateNotInRange: Boolean
        get() = tempUnit.isPivotController() && selectToEdit() == RenraRenApplication.selectValue.MIN_APP_DEPTH && (tempUnit as PivotController).flowRate < 0

    // Value the user edits; the other one is derived from it
    fun selectToEdit() :RenraRenApplication.selectValue {
        // Only IconLink units choose which value to edit, and those units are read as CommanderVP.
        // Every other unit always edits flow rate.
        return if (tempUnit.isIconLink()) {
            val commanderVP: CommanderVP = tempUnit as CommanderVP
            commanderVP.selectValueToEdit
        } else {
            RenraRenApplication.selectValue.FLOW_RATE
        }
    }

    override fun onItemClickEvent() {
        Utils.showResolveWeightAlert(context, tempUnit as SerialUnit, configAdapter?.onClickListner)
    }

    override fun onClickEvent() {
        updateConfigAdapter()
    }

    private fun booleanToInt(b: Boolean): Int {
        return if (b) 1 else 0
    }

    /**
     * Weights must total exactly 100, for example 60 + 40. Both 99 and 101 fail.
     */
    fun hasTotalWeight(sum: Int): Boolean {
        return sum == 100
    }

    /**
     * These flags live on the class, so every instance shares them.
     */
    companion object {
        var isConfigurationSelected = false
        var isFieldInformationSelected = false
        var isRequiredValueExist = false
        var isFieldDescriptionsLimitReached = false
        var isNavigationGrainBin = false
    }
}
