/*
 * Keeps the steps of one pivot program in a map keyed by position, with one selected step whose
 * condition and commands are turned into section headers and rows for the commands adapter. Each
 * change passes through updateCommandsList: a step tap, a typed value, a choice from the
 * sub-options screen, an added step or a deleted step. That method rebuilds the rows, refreshes
 * both adapters and recomputes the Save flag in the companion object. Choices leave as a list of
 * labels and come back as one label, which subOptionValues turns back into its numeric code.
 * Before the start-steps screen opens, the step map is written back onto the program.
 */
package com.torvotor.valley365.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.ProgramStepSubTypesOptionsActivity
import com.torvotor.valley365.activities.ProgramsStartStepActivity
import com.torvotor.valley365.adapters.ProgramsEditorCommandsSectionsAdapter
import com.torvotor.valley365.adapters.ProgramsEditorStepsSectionsAdapter
import com.torvotor.valley365.dataobjects.ProgramSteps
import com.torvotor.valley365.listners.OnItemClickListener
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Program
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.programSubScreenOptionsType
import net.renraren.wagnetmobile.dataobjects.Unit

/**
 * Program editor hosted by ProgramEditorActivity (R.id.program_editor_fragment). The steps of one
 * program are shown as numbered circles; the selected step's condition (type, angle or delay) and
 * commands (speed, end guns) are edited in a sectioned list. Choices open
 * ProgramStepSubTypesOptionsActivity; saving goes on in ProgramsStartStepActivity.
 */
class ProgramEditorFragment : Fragment(), OnItemClickListener {

    companion object {
        /** Read by the activity's menu: true enables Save, false dims it, null leaves it. */
        var isSaveIconEnableDisable: Boolean? = null

        /**
         * Request codes that onActivityResult dispatches on, so the two must stay different.
         */
        const val SUB_OPTIONS_CODE = 1
        const val START_STEPS_CODE = 2
    }

    var thisUnit: Unit? = null
    /**
     * Working copy of the unit; as a PivotController it supplies the metric flag, the step limit,
     * speed/rate conversions and which end guns exist.
     */
    var tempUnit: Unit? = null
    var program: Program? = null
    /**
     * Index of the program table, read from the "tableNum" extra (default 1) and passed on to both
     * child screens as "programNum".
     */
    var programNum = 1
    /**
     * Keys are step positions 0..size-1 with no gaps; addStep, deleteStep and the forward/reverse
     * speed scans depend on that numbering.
     */
    var programStepsList: HashMap<Int, ProgramSteps> = HashMap()
    private var selectedStepPosition = 0
    /**
     * Remembers which sub-screen was opened, so the returned label is written to the matching
     * field of the step.
     */
    private var subScreenType: programSubScreenOptionsType? = null
    /**
     * Maps each shown label to its code, in display order; refilled for each sub-screen and read
     * back in onActivityResult.
     */
    private val subOptionValues = LinkedHashMap<String, Int>()

    /**
     * Both lists are handed to the commands adapter by reference and are only cleared and
     * refilled, so the adapter sees each rebuild; each row is [label, value, field type].
     */
    var listDataHeader: ArrayList<String> = ArrayList()
    var listDataChild: HashMap<String, ArrayList<ArrayList<String>>> = HashMap()

    private var stepsRecyclerView: RecyclerView? = null
    private var commandsRecyclerView: RecyclerView? = null
    private var addStepButton: Button? = null
    private var deleteStepButton: Button? = null
    private var stepsAdapter: ProgramsEditorStepsSectionsAdapter? = null
    private var commandsAdapter: ProgramsEditorCommandsSectionsAdapter? = null

    /**
     * df0 is for whole percentages, df1 for angles and millimetres, df2 for inches; their grouping
     * and decimal signs follow the default locale.
     */
    private val df0 = DecimalFormat("#,##0")
    private val df1 = DecimalFormat("#,##0.0")
    private val df2 = DecimalFormat("#,##0.00")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_program_editor, container, false)
        stepsRecyclerView = view.findViewById(R.id.program_steps_recyclerView)
        commandsRecyclerView = view.findViewById(R.id.program_commands_recyclerView)
        addStepButton = view.findViewById(R.id.add_step_button)
        deleteStepButton = view.findViewById(R.id.delete_step_button)

        // The host must be an AppCompatActivity, or this cast throws.
        val activity = requireActivity() as androidx.appcompat.app.AppCompatActivity
        stepsAdapter = ProgramsEditorStepsSectionsAdapter(activity).also {
            it.onStepsItemClickListener = this
            it.setGroups(programStepsList)
        }
        stepsRecyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        stepsRecyclerView?.adapter = stepsAdapter

        commandsAdapter = ProgramsEditorCommandsSectionsAdapter(this, activity).also {
            it.onItemClickListener = this
            it.setGroups(listDataHeader, listDataChild)
        }
        commandsRecyclerView?.layoutManager = LinearLayoutManager(activity)
        val divider = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        divider.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        commandsRecyclerView?.addItemDecoration(divider)
        commandsRecyclerView?.adapter = commandsAdapter

        addStepButton?.setOnClickListener { addStep() }
        deleteStepButton?.setOnClickListener { deleteStep() }
        return view
    }

    /**
     * Called by the activity with its unit and working copy. The program is the table of the
     * working copy, so the start-steps screen reads the edits from app.tempUnit.
     */
    fun setUpUnit(thisUnit: Unit, tempUnit: Unit) {
        this.thisUnit = thisUnit
        this.tempUnit = tempUnit
        // The program index comes from the host activity's intent.
        programNum = requireActivity().intent.getIntExtra("tableNum", 1)
        // A unit that is not a pivot leaves the program null and the step list as it was.
        val pivot = tempUnit as? PivotController ?: return
        program = pivot.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS, programNum) as? Program
        programStepsList = program?.programStepsList ?: HashMap()
        // A new program starts with one default step.
        if (programStepsList.isEmpty()) {
            // A new program gets its single step at key 0, so a step can always be selected.
            programStepsList[0] = ProgramSteps()
        }
        selectedStepPosition = 0
        // Only key 0 is marked as selected, matching selectedStepPosition.
        for ((key, step) in programStepsList) {
            step.isStepSelected = key == 0
        }
        stepsAdapter?.setGroups(programStepsList)
        updateCommandsList()
    }

    fun getCurrentStep(): ProgramSteps? {
        return programStepsList[selectedStepPosition]
    }

    fun getCurrentSelectedStepPosition(): Int {
        return selectedStepPosition
    }

    /**
     * Speed code 1 is percentage mode; only then does the commands list add the percent and depth
     * row.
     */
    private fun isPercentSpeed(step: ProgramSteps): Boolean {
        return step.speedValue == 1
    }

    /**
     * True when an earlier step running forward (conditions 1 and 3) already set a percentage
     * speed, which this step then keeps.
     */
    fun isFwdRelatedSpeedDataFound(): Boolean {
        // Scans keys 0..selected-1 and skips any missing key; for example, with step 2 selected
        // and step 0 on condition 3, speed code 1 and 50%, the result is true.
        for (i in 0 until selectedStepPosition) {
            val step = programStepsList[i] ?: continue
            if ((step.conditional == 1 || step.conditional == 3) && isPercentSpeed(step) && step.speedPercent > 0) {
                return true
            }
        }
        return false
    }

    /** The same for earlier steps running in reverse (conditions 2 and 4). */
    fun isRevRelatedSpeedDataFound(): Boolean {
        for (i in 0 until selectedStepPosition) {
            val step = programStepsList[i] ?: continue
            if ((step.conditional == 2 || step.conditional == 4) && isPercentSpeed(step) && step.speedPercent > 0) {
                return true
            }
        }
        return false
    }

    private fun usesMetric(): Boolean {
        return (tempUnit as? PivotController)?.shouldDisplayMetricUnits() == true
    }

    /**
     * The depth unit shown after the application depth of a percentage speed; the commands list
     * shows the two-field row for the value that contains it.
     */
    fun isSpeedPercentageInchesShow(): String {
        // A space and the millimetre label in metric, otherwise the inch sign.
        return if (usesMetric()) " " + RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(requireContext()) else "\""
    }

    /**
     * Example: 0.5 inches in English units gives "0.50" followed by the inch sign; in metric the
     * inches are first converted to millimetres and shown with one decimal.
     */
    private fun getDepthText(inches: Double): String {
        return if (usesMetric()) {
            df1.format(RenraRenApplication.convertValue(inches, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER)) + isSpeedPercentageInchesShow()
        } else {
            df2.format(inches) + isSpeedPercentageInchesShow()
        }
    }

    /**
     * Rebuilds the two sections for the selected step: the condition, then the commands.
     */
    private fun updateCommandsList() {
        // Before the fragment is attached there is no context, and nothing is rebuilt.
        val context = context ?: return
        val step = getCurrentStep() ?: return
        val textField = mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(context)
        val editField = mainconfigSettingFiledType.EDITTEXT_FIELD.toString(context)
        listDataHeader.clear()
        listDataChild.clear()

        val conditionsTitle = getString(R.string.condition_title)
        val conditions = ArrayList<ArrayList<String>>()
        conditions.add(arrayListOf(getString(R.string.type_title), step.conditionalLabel, textField))
        // Conditions 1 and 2 add an angle row, shown with a degree sign, and 5 adds a delay row;
        // 3, 4 and 6 show only the type row.
        when (step.conditional) {
            1, 2 -> conditions.add(arrayListOf(getString(R.string.angle_title), df1.format(step.angle) + "\u00B0", editField))
            5 -> conditions.add(arrayListOf(getString(R.string.time), step.delay.toString(), editField))
        }
        listDataHeader.add(conditionsTitle)
        listDataChild[conditionsTitle] = conditions

        // Delay and stop steps carry no commands.
        if (step.conditional != 5 && step.conditional != 6) {
            val commandsTitle = getString(R.string.commands_title)
            val commands = ArrayList<ArrayList<String>>()
            commands.add(arrayListOf(getString(R.string.speed_short_title), step.speedLabel, textField))
            if (isPercentSpeed(step)) {
                // With a pivot, the depth is worked out from its rate for the percentage; without
                // one, the stored depth is shown.
                val inches = (tempUnit as? PivotController)?.getRateForSpeed(step.speedPercent) ?: step.speedInches
                // The row's label is the percentage itself, e.g. 50 gives "50%", and its value is
                // the depth text.
                commands.add(arrayListOf(df0.format(step.speedPercent) + "%", getDepthText(inches), editField))
            }
            val pivot = tempUnit as? PivotController
            // Without a pivot, end gun 1 is still listed; end gun 2 needs a pivot that reports
            // control of it.
            if (pivot == null || pivot.hasEndgunControl) {
                commands.add(arrayListOf(getString(R.string.endgun_1_title), step.egLabel, textField))
            }
            if (pivot != null && pivot.hasEndgun2Control) {
                commands.add(arrayListOf(getString(R.string.endgun_2_title), step.eg2Label, textField))
            }
            listDataHeader.add(commandsTitle)
            listDataChild[commandsTitle] = commands
        }
        // The adapters are refreshed only after both sections are complete, and the Save state
        // follows every rebuild.
        commandsAdapter?.setGroups(listDataHeader, listDataChild)
        commandsAdapter?.notifyDataSetChanged()
        stepsAdapter?.notifyDataSetChanged()
        updateSaveState()
    }

    /**
     * Save is enabled when every step has a condition and the angle steps have an angle.
     */
    private fun updateSaveState() {
        // An empty map, or any step whose condition code is 0 or below, turns Save off.
        var valid = programStepsList.isNotEmpty()
        for (step in programStepsList.values) {
            if (step.conditional <= 0) valid = false
        }
        isSaveIconEnableDisable = valid
        // Invalidating the menu makes the activity rebuild it, and that is where the flag is read.
        activity?.invalidateOptionsMenu()
    }

    private fun selectStep(position: Int) {
        // A position that has no step is ignored, and the selection stays where it was.
        if (!programStepsList.containsKey(position)) return
        selectedStepPosition = position
        for ((key, step) in programStepsList) {
            step.isStepSelected = key == position
        }
        updateCommandsList()
    }

    private fun addStep() {
        // The unit's step limit: a downloaded program's numEntries is only the count of its stored steps.
        val maxSteps = (tempUnit as? PivotController)?.getProgramsSize() ?: 0
        if (maxSteps > 0 && programStepsList.size >= maxSteps) return
        val newStep = ProgramSteps()
        // A new step starts where the last one ends.
        programStepsList[programStepsList.size - 1]?.let { newStep.startAngle = it.angle }
        programStepsList[programStepsList.size] = newStep
        selectStep(programStepsList.size - 1)
        stepsRecyclerView?.scrollToPosition(programStepsList.size - 1)
    }

    private fun deleteStep() {
        // At least one step is always kept.
        if (programStepsList.size <= 1) return
        // Keys stay 0..size-1: the steps after the deleted one move down.
        val steps = ArrayList<ProgramSteps>()
        // Example: keys 0, 1 and 2 with key 1 deleted become 0 and 1, and the old step 2 is now
        // step 1.
        for (i in 0 until programStepsList.size) {
            if (i != selectedStepPosition) programStepsList[i]?.let { steps.add(it) }
        }
        programStepsList.clear()
        steps.forEachIndexed { index, step -> programStepsList[index] = step }
        // The selection moves to the step before the deleted one, or stays at 0.
        selectStep(Math.max(0, selectedStepPosition - 1))
    }

    /**
     * Codes 1 to 6 are the condition codes that updateCommandsList and the forward/reverse scans
     * test for.
     */
    private fun getConditionOptions(): LinkedHashMap<String, Int> {
        val options = LinkedHashMap<String, Int>()
        options[getString(R.string.forward_until_angle_title)] = 1
        options[getString(R.string.reverse_until_angle_title)] = 2
        options[getString(R.string.forward_until_direction_change_title)] = 3
        options[getString(R.string.reverse_until_direction_change_title)] = 4
        options[getString(R.string.condition_delay_title)] = 5
        options[getString(R.string.condition_stop_title)] = 6
        return options
    }

    private fun getSpeedOptions(): LinkedHashMap<String, Int> {
        val options = LinkedHashMap<String, Int>()
        // Speed codes 0 to 10 are tried; empty labels are skipped, and for a repeated label the
        // first code wins.
        for (value in 0..10) {
            val label = RenraRenApplication.ProgramSpeedTypes.getStringLabel(requireContext(), value)
            if (!label.isNullOrEmpty() && !options.containsKey(label)) options[label] = value
        }
        return options
    }

    private fun getEndgunOptions(): LinkedHashMap<String, Int> {
        val options = LinkedHashMap<String, Int>()
        // -1 leaves the end gun as it is (the default of a new step).
        options[getString(R.string.no_change_title)] = -1
        // End-gun codes 0 to 3 follow the "no change" entry.
        for (value in 0..3) {
            val label = RenraRenApplication.ProgramEndGunTypes.getStringLabel(requireContext(), value)
            if (!label.isNullOrEmpty() && !options.containsKey(label)) options[label] = value
        }
        return options
    }

    /**
     * Opens the choice list of one sub-screen with the current value selected.
     */
    fun callProgramSubTypesActivity(type: programSubScreenOptionsType, selectedValue: String) {
        // Any other sub-screen type returns here, opening nothing and leaving the option map
        // empty.
        val title: String
        subOptionValues.clear()
        when (type) {
            programSubScreenOptionsType.CONDITION_TYPE_PAGE -> {
                title = getString(R.string.type_title)
                subOptionValues.putAll(getConditionOptions())
            }
            programSubScreenOptionsType.SPEED_OPTIONS_PAGE -> {
                title = getString(R.string.speed_short_title)
                subOptionValues.putAll(getSpeedOptions())
            }
            programSubScreenOptionsType.ENDGUN_1_OPTIONS_PAGE -> {
                title = getString(R.string.endgun_1_title)
                subOptionValues.putAll(getEndgunOptions())
            }
            programSubScreenOptionsType.ENDGUN_2_OPTIONS_PAGE -> {
                title = getString(R.string.endgun_2_title)
                subOptionValues.putAll(getEndgunOptions())
            }
            else -> return
        }
        subScreenType = type
        val intent = Intent(requireActivity(), ProgramStepSubTypesOptionsActivity::class.java)
        intent.putExtra("programNum", programNum)
        intent.putExtra("selectedfiltervalue", selectedValue)
        intent.putExtra("subScreentitle", title)
        // Only the labels are sent; the codes stay in subOptionValues for the result.
        intent.putExtra("resProgramSubOptionsArrayList", ArrayList(subOptionValues.keys))
        intent.putExtra("programSubScreenType", type)
        startActivityForResult(intent, SUB_OPTIONS_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled screen changes nothing.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            SUB_OPTIONS_CODE -> {
                val selected = data?.getStringExtra("selectedFilter") ?: return
                // A label that is not among the current options is ignored.
                val value = subOptionValues[selected] ?: return
                val step = getCurrentStep() ?: return
                when (subScreenType) {
                    programSubScreenOptionsType.CONDITION_TYPE_PAGE -> {
                        step.conditional = value
                        step.conditionalLabel = selected
                    }
                    programSubScreenOptionsType.SPEED_OPTIONS_PAGE -> {
                        step.speedValue = value
                        step.speedLabel = selected
                    }
                    programSubScreenOptionsType.ENDGUN_1_OPTIONS_PAGE -> {
                        step.egValue = value
                        step.egLabel = selected
                    }
                    programSubScreenOptionsType.ENDGUN_2_OPTIONS_PAGE -> {
                        step.eg2Value = value
                        step.eg2Label = selected
                    }
                    else -> {}
                }
                updateCommandsList()
            }
            // The program was saved or sent: the editor is done.
            START_STEPS_CODE -> activity?.finish()
        }
    }

    /**
     * Typed values from the commands list, and step taps from the steps list ("StepsAdapter").
     */
    override fun onItemInputOptionsClick(programNumber: Int, digitalSensorNumber: Int, option: String, dataItem: Any) {
        // The steps adapter passes the tapped position as programNumber, together with this marker
        // string.
        if (dataItem == "StepsAdapter") {
            selectStep(programNumber)
            return
        }
        val step = getCurrentStep() ?: return
        val value = try {
            // Parsed with the default locale's number format; text that does not start with a
            // number is ignored.
            NumberFormat.getInstance().parse(dataItem.toString())?.toDouble() ?: return
        } catch (e: ParseException) {
            return
        }
        val pivot = tempUnit as? PivotController
        when (option) {
            // Angles wrap into 0..360: -30 becomes 330 and 725 becomes 5.
            getString(R.string.angle_title) -> step.angle = ((value % 360.0) + 360.0) % 360.0
            getString(R.string.time) -> step.delay = value.toInt()
            "speed_percentage" -> {
                // The percentage is clamped to 0..100 (120 becomes 100), and the depth is then
                // recomputed from the pivot's rate.
                step.speedPercent = Math.min(100.0, Math.max(0.0, value))
                step.speedInches = pivot?.getRateForSpeed(step.speedPercent) ?: step.speedInches
            }
            "speed_inches" -> {
                // Metric input is in millimetres and is stored as inches; the percentage is then
                // derived from that rate.
                val inches = if (usesMetric()) RenraRenApplication.convertValue(value, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH) else value
                step.speedInches = inches
                pivot?.let { step.speedPercent = it.getSpeedForRate(inches) }
            }
        }
        updateCommandsList()
    }

    /** Cancel: forgets the edited steps. */
    fun resetProgramsListData() {
        programStepsList.clear()
        listDataHeader.clear()
        listDataChild.clear()
        // null makes the menu leave the Save icon as it is.
        isSaveIconEnableDisable = null
    }

    /**
     * Save: the steps stay on the working copy's program, and the start-steps screen saves or
     * sends them.
     */
    fun launchProgramStartStepsActivity() {
        // The edited steps and their count go onto the program before the start-steps screen reads
        // it.
        program?.let {
            it.programStepsList = programStepsList
            it.stepsCount = programStepsList.size
        }
        val intent = Intent(requireActivity(), ProgramsStartStepActivity::class.java)
        intent.putExtra("programNum", programNum)
        intent.putExtra("programStartScreenType", RenraRenApplication.programStartStepsScreenType.ADD_EDIT_PROGRAM_PAGE)
        startActivityForResult(intent, START_STEPS_CODE)
    }
}
