package com.torvotor.valley365.fragments

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.GoogleMap
import com.torvotor.valley365.adapters.OverviewAdapter
import com.torvotor.valley365.adapters.SchedulingOverviewListItemAdapter
import com.torvotor.valley365.utilities.OnAlertDlgClickListner
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.views.DropdownSelectionView
import com.torvotor.valley365.views.Overview3GTo4GSupportListItem
import java.util.concurrent.ConcurrentHashMap
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.PanelMismatchAnalyticsManager

class OverviewFragment : Fragment(), GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMapClickListener,
        OverviewAdapter.UnitSelectionListener, OverviewAdapter.GroupSelectionListener, OverviewAdapter.FarmSelectionListener,
        DropdownSelectionView.EventListener,
        SchedulingOverviewListItemAdapter.EquipmentSelectionListener, OnAlertDlgClickListner {

    private var irrigationRunningCount: Int = 0
    private var irrigationIdleCount: Int = 0
    private var otherPowerOnCount: Int = 0
    private var otherIdleCount: Int = 0
    private var irrigationPowerOffCount: Int = 0
    private var otherPowerOffCount: Int = 0
    private var irrigationNoCommCount: Int = 0
    private var otherNoCommCount: Int = 0
    private var runningDry: Int = 0
    private var runningWet: Int = 0
    private var runningDryAux: Int = 0
    private var runningWetAux: Int = 0
    private var runningWetOther: Int = 0
    private var thisDefaultDict: ConcurrentHashMap<String, Int> = ConcurrentHashMap()

    lateinit var panelMismatchTv: AppCompatTextView


    /**
     * Counters are fields and are never reset here, so each call adds one unit to running totals
     * kept across calls. The same map instance is returned every time, and a key appears only once
     * its count is above zero.
     */
    fun getDevicesCountForLegend(thisUnit: Unit): ConcurrentHashMap<String, Int> {
        // Locks the fragment so concurrent calls cannot interleave a counter increment with the
        // map write that publishes it.
        return synchronized(this) {
            if (thisUnit.isPivotController) {
                val pivotController = thisUnit as PivotController
                // Movement is counted on its own, so a moving pivot can add to "running" and also
                // to one of the wet or dry counts below.
                if (pivotController.isMoving) {
                    irrigationRunningCount++
                    thisDefaultDict.put("running", irrigationRunningCount)
                }

                // Only FWD, REV or ON pivots that are not behind are split into wet or dry, each
                // with or without aux.
                if ((pivotController.status == RenraRenApplication.pivotStatus.FWD
                                || pivotController.status == RenraRenApplication.pivotStatus.REV
                                || pivotController.status == RenraRenApplication.pivotStatus.ON)
                        && !thisUnit.behind) {
                    // VP and Link units are read as CommanderVP and use their pump state; other
                    // pivots count as wet when pressure is above zero.
                    val isVpOrLinkUnit = (thisUnit.isCommanderVP || thisUnit.isIconLink)

                    val pumpRunning = if (isVpOrLinkUnit) {
                        (thisUnit as CommanderVP).pumpState && !thisUnit.behind
                    } else {
                        thisUnit.pressure > 0 && !thisUnit.behind
                    }
                    // Aux applies only to VP and Link units and follows relay1.
                    val auxRunning = isVpOrLinkUnit && thisUnit.relay1.state

                    if (pumpRunning) {
                        if (auxRunning) {
                            runningWetAux++
                            thisDefaultDict.put("runningWetAux", runningWetAux)
                        } else {
                            runningWet++
                            thisDefaultDict.put("runningWet", runningWet)
                        }
                    } else {
                        if (auxRunning) {
                            runningDryAux++
                            thisDefaultDict.put("runningDryAux", runningDryAux)
                        } else {
                            runningDry++
                            thisDefaultDict.put("runningDry", runningDry)
                        }
                    }
                }
                if (pivotController.status == RenraRenApplication.pivotStatus.IDLE && !thisUnit.behind) {
                    irrigationIdleCount++
                    thisDefaultDict.put("idleIrrigation", irrigationIdleCount)
                }
            } else if (thisUnit.isSerialUnit) {
                val serialUnit = thisUnit as SerialUnit
                if (serialUnit.wetState) {
                    runningWetOther++
                    thisDefaultDict.put("runningWetOther", runningWetOther)
                }
            }
            // Unlike the idle and off counts, this one also includes serial units that are behind.
            if (thisUnit.power == RenraRenApplication.powerStatus.POWER_ON && thisUnit.isSerialUnit) {
                otherPowerOnCount++
                thisDefaultDict.put("powerOn", otherPowerOnCount)
            }
            if (thisUnit.power == RenraRenApplication.powerStatus.POWER_IDLE && !thisUnit.behind
                    && thisUnit.isSerialUnit) {
                otherIdleCount++
                thisDefaultDict.put("idleOther", otherIdleCount)
            }
            if (thisUnit.power == RenraRenApplication.powerStatus.POWER_OFF && !thisUnit.behind) {
                if (thisUnit.isSerialUnit) {
                    otherPowerOffCount++
                    thisDefaultDict.put("otherpowerOff", otherPowerOffCount)
                } else if (thisUnit.isPivotController) {
                    irrigationPowerOffCount++
                    thisDefaultDict.put("irrigationPowerOff", irrigationPowerOffCount)
                }
            }
            // Behind units go to the no-communication count for their type; the status-based pivot
            // counts above leave them out.
            if (thisUnit.behind) {

                if (thisUnit.isSerialUnit) {
                    otherNoCommCount++
                    thisDefaultDict.put("otherNoCommunication", otherNoCommCount)
                } else if (thisUnit.isPivotController) {
                    irrigationNoCommCount++
                    thisDefaultDict.put("irrigationNoCommunication", irrigationNoCommCount)
                }
            }
            thisDefaultDict
        }
    }

    fun onOpenMapClick() {
        // Clicking the button runs its own handler, so switching goes through the same path as a
        // user tap; nothing happens if there is no button.
        val v = listButtonView.getButtonAtIndex(1)
        v?.performClick()
    }

    fun onOpenGridClick() {
        val v = listButtonView.getButtonAtIndex(0)
        v?.performClick()
    }

    private fun hideAllUnitOverview() {
        schedulingUnitOverview.visibility = View.GONE
        unitOverview.visibility = View.GONE
        unit3GTo4GSupportOverview.visibility = View.GONE
    }

    /**
     * INVISIBLE keeps the layout space reserved, unlike GONE in hideAllUnitOverview.
     */
    private fun invisibleAllUnitOverview() {
        unitOverview.visibility = View.INVISIBLE
        unit3GTo4GSupportOverview.visibility = View.INVISIBLE
        schedulingUnitOverview.visibility = View.INVISIBLE
    }

    private fun showUnitOverview() {
        schedulingUnitOverview.visibility = View.GONE
        unit3GTo4GSupportOverview.visibility = View.GONE
        unitOverview.visibility = View.VISIBLE
    }

    private fun showUnit3GTo4GOverview() {
        unitOverview.visibility = View.GONE
        schedulingUnitOverview.visibility = View.GONE
        unit3GTo4GSupportOverview.visibility = View.VISIBLE
    }

    private fun showSchedulingUnitOverview() {
        unitOverview.visibility = View.GONE
        unit3GTo4GSupportOverview.visibility = View.GONE
        schedulingUnitOverview.visibility = View.VISIBLE
    }

    private fun set3GTo4GSupportOverview() {
        val overview = unit3GTo4GSupportOverview
        // calloutUnit must be set before this runs; the listeners read it again when clicked.
        overview.setUnit(calloutUnit!!)
        unit3GTo4GSupportOverview.setListener(object : Overview3GTo4GSupportListItem.OverviewListItemListener {
            override fun onViewClick(caller: Overview3GTo4GSupportListItem) {
                onUnitClick(calloutUnit!!, -1,
                        -1,
                        calloutUnit!!.serial)
            }

            override fun onUnavailableViewClick(caller: Overview3GTo4GSupportListItem) {
                onUnavailableUnitClick(calloutUnit!!, -1,
                        -1,
                        calloutUnit!!.serial)
            }
        })
    }

    private fun showPanelMismatchErrorView() {
        val spannable = SpannableString(this.requireActivity().getString(R.string.panel_mismatch_message))
        val displayedText: CharSequence = spannable
        // Get the index of the asterisk symbol
        val asteriskIndex: Int = displayedText.indexOf("*")
        val spanColor = ForegroundColorSpan(ContextCompat.getColor(this.requireActivity(), R.color.error))
        spannable.setSpan(spanColor, asteriskIndex, asteriskIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The span is added to the same object that is displayed. The text is set only once the
        // view is bound; before that nothing is shown.
        if (this::panelMismatchTv.isInitialized) {
            panelMismatchTv.text = displayedText
            panelMismatchView.visibility = View.VISIBLE
        }
    }

    private var alertDialog: AlertDialog? = null
    private fun learnMoreClick() {
        learnMore.setOnClickListener{
            PanelMismatchAnalyticsManager.logEvent("button_click",
                    PanelMismatchAnalyticsManager.getLearnMoreClick())
            // Keeps one dialog at a time, so repeated taps while it is showing do not stack
            // dialogs.
            if (alertDialog == null || !alertDialog!!.isShowing) {
                alertDialog = Utils.showAlertDlg(requireActivity(), "",
                        requireActivity().getString(R.string.ok),
                        requireActivity().getString(R.string.panel_sync_browser_dialog_message) ,onAlertDlgClickListener)
            }
        }
    }

    /**
     * Called from the dialog's OK button; opens the learn-more link in a viewer chosen by the
     * system.
     */
    override fun sendSelectedDataItem() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.panelMismatchLearnMoreLink))))
    }

    var calloutUnit: Unit? = null
    private fun updatePanelMismatchErrorForMAndC(thisApp: RenraRenApplication) {
    }
}
