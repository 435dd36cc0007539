package com.torvotor.valley365.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torvotor.valley365.adapters.MainConfigAdapterNew
import com.torvotor.valley365.adapters.MainFieldInformationAdapter
import com.torvotor.valley365.listners.OnClickListner
import com.torvotor.valley365.views.CustomBottomSheet
import java.text.NumberFormat
import java.text.ParseException
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.ARASAnalyticsManager
import net.renraren.wagnetmobile.utilities.PanelMismatchAnalyticsManager

class MainConfigFragmentNew : Fragment(),
    MainConfigAdapterNew.ChildSelectionListener,
    MainFieldInformationAdapter.ChildSelectionListener,
    MainFieldInformationAdapter.OnGroupListener,
    OnClickListner {

    private var listDataHeader: ArrayList<String> = ArrayList()

    private var listDataChild: HashMap<String, ArrayList<ArrayList<String>>> = HashMap()

    lateinit var thisUnit: Unit

    private var configAdapter: MainConfigAdapterNew? = null

    lateinit var tempUnit: Unit

    private var setsectionPosition: Int = 0

    /**
     * This only applies to icon-link units that are not swing-around universal auto. Both units
     * are cast to CommanderVP. Boundaries are cleared when the edited lateral differs from the
     * saved one, and restored from the saved unit otherwise. The branch follows the saved unit's
     * auto-stop or auto-reverse mode.
     */
    private fun updateARASBoundaryValue() {
        if (tempUnit.isIconLink && !tempUnit.isSwingAroundUniversalAuto) {
            val unitTemp: CommanderVP = tempUnit as CommanderVP
            val unitOld: CommanderVP = thisUnit as CommanderVP
            val isLateralChangedToSwingAroundAutoStop: Boolean =
                unitTemp.lateral != unitOld.lateral

            if (unitOld.isAutoStop) {
                assignAutoStopFwdRevBoundary(isLateralChangedToSwingAroundAutoStop)
            } else if (unitOld.isAutoReverse) {
                assignAutoReverseFwdRevBoundary(isLateralChangedToSwingAroundAutoStop)
            }
        }
    }

    /**
     * true zeroes both dualSISAngle values. false copies them back from thisUnit, undoing earlier
     * edits.
     */
    private fun assignAutoStopFwdRevBoundary(isTrue: Boolean) {
        val unitTemp: CommanderVP = tempUnit as CommanderVP
        val unitOld: CommanderVP = thisUnit as CommanderVP
        if (isTrue) {
            unitTemp.dualSISAngle = 0.0
            unitTemp.dualSISAngle2 = 0.0
        } else {
            unitTemp.dualSISAngle = unitOld.dualSISAngle
            unitTemp.dualSISAngle2 = unitOld.dualSISAngle2
        }
    }

    /**
     * true zeroes the forward and reverse angles. false copies them back from thisUnit.
     */
    private fun assignAutoReverseFwdRevBoundary(isTrue: Boolean) {
        val unitTemp: CommanderVP = tempUnit as CommanderVP
        val unitOld: CommanderVP = thisUnit as CommanderVP

        if (isTrue) {
            unitTemp.fwdAngle = 0.0
            unitTemp.revAngle = 0.0
        } else {
            unitTemp.fwdAngle = unitOld.fwdAngle
            unitTemp.revAngle = unitOld.revAngle
        }
    }

    private fun isARASEnabled(resValue: String): Boolean {
        // The match is exact and case-sensitive, so "True" or " true" gives false.
        return resValue == "true"
    }

    private fun getLatLong(resValue: String): Double {
        try {
            // Parsing uses the default locale. "1,5" reads as 1.5 in a comma-decimal locale but as
            // 15 in a US locale. Only the leading number is read, so "12.5x" gives 12.5.
            val num: Number? = NumberFormat.getInstance().parse(resValue)
            if (num != null) {
                return num.toDouble()
            }
        } catch (exception: ParseException) {
            // Unparseable values fall back to 0.0
        }

        return 0.0
    }

    fun showDatePickerAlert() {
        // This throws ClassCastException if tempUnit is not a PivotController.
        val unit = (tempUnit as PivotController);
        val alertDialog = AlertDialog.Builder(this.activity, R.style.agsense_alert_dialog_style)
        val inflater = requireActivity().layoutInflater
        alertDialog.setTitle(requireActivity().getString(R.string.year_start_date_title))
        val dialogView =
            inflater.inflate(R.layout.dialog_date_picker, null)
        val dp = dialogView.findViewById<View>(R.id.datePicker1) as DatePicker

        val message =
            dialogView.findViewById<View>(R.id.textView1) as TextView
        message.text = requireActivity().getString(R.string.year_start_date_message)
        val cal: Calendar = Calendar.getInstance()
        val year: Int = cal.get(Calendar.YEAR)
        // The year is read before the unit's date is loaded, so the picker shows the stored month
        // and day in the current year. Calendar is lenient, so a stored Feb 29 becomes Mar 1 in a
        // non-leap year.
        cal.timeZone = unit.timezone
        cal.time = unit.yearStartDate
        cal[Calendar.YEAR] = year

        dp.updateDate(cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH])

        //Configure datePicker
        val minDate = Calendar.getInstance()
        minDate.timeZone = unit.timezone
        minDate[Calendar.MONTH] = Calendar.JANUARY
        minDate[Calendar.DAY_OF_MONTH] = 1
        val maxDate = Calendar.getInstance()
        maxDate.timeZone = unit.timezone

        maxDate[Calendar.MONTH] = Calendar.DECEMBER
        maxDate[Calendar.DAY_OF_MONTH] = 31

        dp.minDate = minDate.timeInMillis
        dp.maxDate = maxDate.timeInMillis

        alertDialog.setPositiveButton(
            requireActivity().resources.getString(R.string.ok)
        ) { _, _ ->
            val cal = Calendar.getInstance()
            cal.timeZone = unit.timezone
            cal[Calendar.YEAR] = dp.year
            cal[Calendar.MONTH] = dp.month
            cal[Calendar.DAY_OF_MONTH] = dp.dayOfMonth

            unit.yearStartDate = cal.time
            updateConfigAdapter()
        }
        alertDialog.setNegativeButton(
            requireActivity().resources.getString(R.string.cancel)
        ) { dialog: DialogInterface?, which: Int ->

        }

        alertDialog.setView(dialogView)
        val alert = alertDialog.create()
        alert.show()
    }

    /**
     * The section counter and both lists are cleared before setSectionNumbers rebuilds them.
     * Without this, sections would be numbered twice.
     */
    fun updateConfigAdapter() {
        setsectionPosition = 0
        listDataHeader.clear()
        listDataChild.clear()
        setSectionNumbers()
        // The refresh runs on the list's next UI pass, after the rebuilt data is in place.
        getConfigList().post {
            // Refresh the adapter and the options menu on the list's next UI pass
            if (thisUnit is SerialUnit) {
                // The flag is set before invalidateOptionsMenu, so the rebuilt menu reads the new
                // value.
                isRequiredValueExist = validateDataForSaveOptionMenu()
                requireActivity().invalidateOptionsMenu()
                configAdapter?.setUnit(tempUnit)
                configAdapter?.notifyDataSetChanged()
            } else {
                // Non-serial units skip validation and always allow saving.
                isRequiredValueExist = true
                configAdapter?.notifyDataSetChanged()
                requireActivity().invalidateOptionsMenu()
            }
        }
    }

    companion object {
        /**
         * This lives in the companion object, so every instance of this fragment shares one value.
         */
        private var isRequiredValueExist: Boolean = false

        private fun onLateraltype(
            dialog: CustomBottomSheet,
            activity: MainConfigFragmentNew,
            lateralTypes: ArrayList<Any>,
            position: Int,
            view: View
        ) {
            dialog.hide()
            val tempUnitDummy = activity.tempUnit as PivotController
            // The position indexes the list shown in the sheet. An out-of-range position or a
            // wrong element type throws.
            tempUnitDummy.lateral = lateralTypes[position] as RenraRenApplication.lateralType
            val mIndex = tempUnitDummy.getLateralType()
            val unitType = tempUnitDummy.unitType.toString()
            ARASAnalyticsManager.logARASEvent(
                "button_click",
                ARASAnalyticsManager.getMachineTypeConfigEventParams(
                    mIndex,
                    unitType
                )
            )
            // This must run after lateral is assigned, because it compares the new lateral with
            // thisUnit's.
            activity.updateARASBoundaryValue()
            activity.updateConfigAdapter()
        }

        private fun onAutoRestartItem(
            dialog: CustomBottomSheet,
            autoRestartList: ArrayList<Any>,
            position: Int,
            tempCV: CommanderVP,
            activity: MainConfigFragmentNew,
            view: View
        ) {
            dialog.hide()
            tempCV.autoRestart =
                autoRestartList.get(position) as RenraRenApplication.autoRestartSetting
            activity.updateConfigAdapter()
        }

        private fun onSelectValueToEditItem(
            dialog: CustomBottomSheet,
            selectValueToEditList: ArrayList<Any>,
            position: Int,
            tempCV: CommanderVP,
            activity: MainConfigFragmentNew,
            view: View
        ) {
            dialog.hide()
            tempCV.selectValueToEdit =
                selectValueToEditList.get(position) as RenraRenApplication.selectValue
            // Any value other than MIN_APP_DEPTH is logged as "Flow Rate".
            val selectedOption: String =
                if (tempCV.selectValueToEdit == RenraRenApplication.selectValue.MIN_APP_DEPTH) {
                    "Min Application Depth"
                } else {
                    "Flow Rate"
                }
            val serialNumber = activity.thisUnit.serial
            val unitType = activity.thisUnit.unitType.toString()
            PanelMismatchAnalyticsManager.logEvent(
                "button_click",
                PanelMismatchAnalyticsManager.getSelectValueToEditOptionParams(
                    serialNumber,
                    unitType,
                    selectedOption
                )
            )

            activity.updateConfigAdapter()
        }

        private fun onAutoRevStopItem(
            dialog: CustomBottomSheet,
            tempCVA: CommanderVP,
            autoRevStopList: ArrayList<Any>,
            position: Int,
            activity: MainConfigFragmentNew,
            view: View
        ) {
            dialog.hide()
            tempCVA.autoRevStop =
                autoRevStopList.get(position) as RenraRenApplication.autoStopRevOption

            val selectedAutoRevStop = tempCVA.autoRevStop.toStringValue(activity.requireContext())
            val unitType = tempCVA.unitType.toString()
            ARASAnalyticsManager.logARASEvent(
                "button_click",
                ARASAnalyticsManager.getARASConfigEventParams(
                    selectedAutoRevStop,
                    unitType
                )
            )
            activity.updateConfigAdapter()
        }

        private fun onDirectionFrequencyItem(
            dialog: CustomBottomSheet,
            tempCVA: CommanderVP,
            directionFrequencyList: ArrayList<Any>,
            position: Int,
            activity: MainConfigFragmentNew,
            view: View
        ) {
            dialog.hide()
            tempCVA.directionFrequency =
                directionFrequencyList.get(position) as RenraRenApplication.directionAngleFrequency
            val directionFrequencySelectedText =
                tempCVA.directionFrequency.toStringValue(activity.requireContext())
            val unitType = tempCVA.unitType.toString()
            ARASAnalyticsManager.logARASEvent(
                "button_click",
                ARASAnalyticsManager.getARASConfigEventParams(
                    directionFrequencySelectedText,
                    unitType
                )
            )
            // Boundaries are only touched in edit mode. They are zeroed when an auto-reverse
            // direction frequency is set, and restored from thisUnit otherwise.
            if (activity.isModeEdit()) {
                activity.assignAutoReverseFwdRevBoundary(tempCVA.hasAutoReverseDirectionFrequency())
            }
            activity.updateConfigAdapter()

        }

        private fun onDirectionAsFrequencyItem(
            dialog: CustomBottomSheet,
            tempCVA: CommanderVP,
            directionAsFrequencyList: ArrayList<Any>,
            position: Int,
            activity: MainConfigFragmentNew,
            view: View
        ) {
            dialog.hide()
            tempCVA.directionAsFrequency =
                directionAsFrequencyList.get(position) as RenraRenApplication.directionAngleAutoStopFrequency
            val directionAsFrequencyText =
                tempCVA.directionAsFrequency.toStringValue(activity.requireContext())
            val unitType = tempCVA.unitType.toString()
            ARASAnalyticsManager.logARASEvent(
                "button_click",
                ARASAnalyticsManager.getARASConfigEventParams(
                    directionAsFrequencyText,
                    unitType
                )
            )
            // In edit mode the dualSIS angles are zeroed when an auto-stop direction frequency is
            // set, and restored from thisUnit otherwise.
            if (activity.isModeEdit()) {
                activity.assignAutoStopFwdRevBoundary(tempCVA.hasAutoStopDirectionFrequency())
            }
            activity.updateConfigAdapter()
        }

    }
}
