/*
 * Lets the user pick a pump system mode (automatic, manual pressure or manual local speed) and
 * edit a pressure set point, staging each change as a pending command instead of applying it. It
 * keeps two controllers: thisValleyPumpController holds the unit's current state, and
 * tempValleyPumpController holds the user's edits. initView inflates the layout, wires the text
 * field and shows only the mode buttons the unit offers, then calls setupView. Every button tap or
 * confirmed text entry writes to the temp controller, calls one updateCommandFor… method to add or
 * remove entries in pendingCommandAdapter, and then calls setupView again so the screen matches
 * the new state.
 */
package net.renraren.wagnetmobile.views.widget_views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pumpSystemMode.PUMP_MODE_AUTOMATIC
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pumpSystemMode.PUMP_MODE_MANUAL
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pumpSystemMode.PUMP_MODE_MANUAL_LOCAL
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pumpSystemMode.PUMP_MODE_OFF
import net.renraren.wagnetmobile.utilities.GenericTextWatcher

/**
 * Mode and set point widget: the selection buttons map to automatic, manual and manual local in
 * that order, as setupView labels them.
 */
class SystemModeWidgetView : WidgetView {

    /**
     * All view references stay null until initView inflates the layout; later methods use !! and
     * assume initView ran first.
     */
    var titleLabel: TextView? = null
    var selection1Button: Button? = null
    var selection2Button: Button? = null
    var selection3Button: Button? = null
    /**
     * Holds the set point pressure in display units (bar or psi), formatted to one decimal.
     */
    var textField1: EditText? = null
    var textField1Label: TextView? = null
    var textField1TitleLabel: TextView? = null
    /**
     * Container for the set point row; setupView shows or hides it as a whole.
     */
    var textField1Layout: LinearLayout? = null

    /**
     * Current state of the unit; setupView compares it with the temp controller to decide
     * highlighting and which commands are still needed.
     */
    var thisValleyPumpController: ValleyPumpController? = null
    /**
     * Edited copy of the unit's state; only this object is changed by user actions.
     */
    var tempValleyPumpController: ValleyPumpController? = null
    /**
     * Latest text of textField1, kept up to date by the text watcher and read when the user
     * presses Done.
     */
    private var resString: String = ""

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun initView(context: Context?) {
        super.initView(context)

        layoutResourceID = R.layout.view_system_mode_widget
        if (layoutResourceID != -1) {
            val contentView = View.inflate(context, layoutResourceID, this)

            titleLabel = contentView.findViewById<View>(R.id.title_label) as TextView
            selection1Button = contentView.findViewById<View>(R.id.selection_1_button) as Button
            selection2Button = contentView.findViewById<View>(R.id.selection_2_button) as Button
            selection3Button = contentView.findViewById<View>(R.id.selection_3_button) as Button

            textField1 = contentView.findViewById<View>(R.id.text_field_1) as EditText
            // Copies every edit into resString so the Done handler can parse the text as typed.
            textField1!!.addTextChangedListener(GenericTextWatcher(textField1 as View) { o, _ -> resString = o.toString() })
            // Returning false leaves the action unconsumed, so the keyboard's default Done
            // handling still runs after the value is processed.
            textField1!!.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    textField1!!.clearFocus()
                    processTextField(textField1, resString)
                }
                false
            }
            textField1Label = contentView.findViewById<View>(R.id.text_field_1_label) as TextView
            textField1TitleLabel = contentView.findViewById<View>(R.id.text_field_1_title_label) as TextView

            textField1Layout = contentView.findViewById<View>(R.id.text_field_1_layout) as LinearLayout

            // Both units must be ValleyPumpController instances; most later calls dereference them
            // with !!.
            thisValleyPumpController = thisAgUnit as ValleyPumpController?
            tempValleyPumpController = tempAgUnit as ValleyPumpController?

            val hasManualLocalSpeed = thisValleyPumpController?.hasCommandForKey(mContext.getString(R.string.kSysModeOptions), mContext.getString(R.string.kManualSpeed))
            // Manual pressure counts as offered if the unit lists either the manual set point
            // option or the plain manual option under the system mode options.
            val hasManualLocalPressure = thisValleyPumpController!!.hasCommandForKey(mContext.getString(R.string.kSysModeOptions), mContext.getString(R.string.kManualSetPoint)) ||
                                            thisValleyPumpController!!.hasCommandForKey(mContext.getString(R.string.kSysModeOptions), mContext.getString(R.string.kManual))
            val hasAutomaticPressure = thisValleyPumpController?.hasCommandForKey(mContext.getString(R.string.kSysModeOptions), mContext.getString(R.string.kAutomatic))

            // GONE rather than INVISIBLE, so hidden mode buttons take no space in the row.
            if (hasManualLocalSpeed!!) {
                selection3Button!!.visibility = View.VISIBLE
            } else {
                selection3Button!!.visibility = View.GONE
            }
            if (hasManualLocalPressure) {
                if (selection2Button != null) {
                    selection2Button!!.visibility = View.VISIBLE
                }
            } else {
                if (selection2Button != null) {
                    selection2Button!!.visibility = View.GONE
                }
            }
            if (hasAutomaticPressure!!) {
                if (selection1Button != null) {
                    selection1Button!!.visibility = View.VISIBLE
                }
            } else {
                if (selection1Button != null) {
                    selection1Button!!.visibility = View.GONE
                }
            }
            // The first render happens only after the controllers and views are bound, because
            // setupView reads all of them.
            setupView()
        }
    }

    /**
     * Parses the typed text with the default locale's NumberFormat, so a leading number is
     * accepted even if other characters follow it. Empty or non-numeric text throws
     * ParseException, which is ignored and leaves the model unchanged. Both values are compared
     * after rounding to one decimal, so only a visible change is applied. For example, with an old
     * value of 45.0, typing 45.04 formats as "45.0" and is ignored, while typing 45.06 formats as
     * "45.1" and is applied.
     */
    fun processTextField(thisTextField :EditText?, resString :String) {
        if (thisTextField === textField1) {
            val formatter = DecimalFormat("#,##0.0")
            try {
                val numberFormat = NumberFormat.getInstance()
                val newFormattedValue = numberFormat.parse(resString).toDouble()

                // The old value is converted to the display unit system so it can be compared with
                // what the user typed.
                val oldValue = RenraRenApplication.convertPressureForCurrentUnitSystem(tempValleyPumpController!!.setPointPressure, tempValleyPumpController!!.shouldDisplayMetricUnits())

                if (formatter.format(newFormattedValue) != formatter.format(oldValue)) {

                    // negative input is clamped to zero
                    val newValue = Math.max(0.0, newFormattedValue)

                    // The branch follows the mode the user has selected (the temp controller), not
                    // the unit's current mode; any mode other than manual local or automatic is
                    // treated as manual pressure.
                    if (tempValleyPumpController!!.systemMode === PUMP_MODE_MANUAL_LOCAL) { // Local manual speed
                        tempValleyPumpController!!.setPointSpeed = newValue
                        updateCommandForManualSpeed()
                    } else if (tempValleyPumpController?.systemMode === PUMP_MODE_AUTOMATIC) { // Automatic
                        tempValleyPumpController?.setSetPointPressure(newValue)
                        updateCommandForAutomaticPressure()
                    } else { // Manual pressure
                        tempValleyPumpController!!.setSetPointPressure(newValue)
                        updateCommandForManualPressure()
                    }

                    // Re-renders so the field shows the value in the same formatting as other
                    // values.
                    setupView()
                }
            } catch (e: ParseException) {
                // Do nothing
            }
        }
    }

    /**
     * Rebuilds the whole widget from the two controllers and reassigns every click listener. It is
     * safe to call repeatedly and is called after every change.
     */
    fun setupView() {
        val df = DecimalFormat("#,##0.0")

        titleLabel!!.setText(R.string.system_mode_title)

        // set selection button text
        selection1Button!!.text = RenraRenApplication.pumpSystemMode.PUMP_MODE_AUTOMATIC.toString(mContext)
        selection2Button!!.text = RenraRenApplication.pumpSystemMode.PUMP_MODE_MANUAL.toString(mContext)
        selection3Button!!.text = RenraRenApplication.pumpSystemMode.PUMP_MODE_MANUAL_LOCAL.toString(mContext)

        // set selection button state
        var selection1ButtonState = 0
        var selection2ButtonState = 0
        var selection3ButtonState = 0
        // Every mode other than automatic and manual, including off, falls into the last branch
        // and marks the manual local button.
        if (tempValleyPumpController!!.systemMode == PUMP_MODE_AUTOMATIC) {
            // These visibility settings for the set point row are provisional; the block below
            // that checks unit capabilities sets the final visibility.
            textField1Layout!!.visibility = View.GONE
            if (thisValleyPumpController!!.systemMode == tempValleyPumpController!!.systemMode) {
                selection1ButtonState = 1
            } else {
                selection1ButtonState = 2
            }
        } else if (tempValleyPumpController!!.systemMode == PUMP_MODE_MANUAL) {
            textField1Layout!!.visibility = View.VISIBLE
            if (thisValleyPumpController!!.systemMode == tempValleyPumpController!!.systemMode) {
                selection2ButtonState = 1
            } else {
                selection2ButtonState = 2
            }
        } else {
            textField1Layout!!.visibility = View.GONE
            if (thisValleyPumpController!!.systemMode == tempValleyPumpController!!.systemMode) {
                selection3ButtonState = 1
            } else {
                selection3ButtonState = 2
            }
        }
        setSelectionButtonState(selection1Button, selection1ButtonState)
        setSelectionButtonState(selection2Button, selection2ButtonState)
        setSelectionButtonState(selection3Button, selection3ButtonState)

        // set label for set point pressure
        if (thisValleyPumpController!!.shouldDisplayMetricUnits()) {
            textField1Label!!.text = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(mContext)
        } else {
            textField1Label!!.text = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(mContext)
        }
        textField1TitleLabel!!.setText(R.string.set_point_title)

        // set value for set point pressure
        textField1!!.setText(df.format(RenraRenApplication.convertPressureForCurrentUnitSystem(tempValleyPumpController!!.setPointPressure, tempValleyPumpController!!.shouldDisplayMetricUnits())))

        // set select button highlighting for set point pressure
        setTextFieldState(textField1, if (tempValleyPumpController!!.setPointPressure != thisValleyPumpController!!.setPointPressure) 1 else 0)

        // hide or show set point pressure field
        if (!(thisValleyPumpController!!.isEnhanced() || thisValleyPumpController!!.isPro())) {
            if (tempValleyPumpController!!.systemMode !== PUMP_MODE_MANUAL) {
                setViewOpacity(textField1 as View, 0.5f)
                textField1!!.isEnabled = false
                textField1Layout!!.visibility = View.GONE
            } else {
                setViewOpacity(textField1 as View, 1.0f)
                textField1!!.isEnabled = true
                textField1Layout!!.visibility = View.VISIBLE
            }
        } else {
            // The field is dimmed to 0.5 whenever it is disabled, so that opacity and enabled
            // state stay in step.
            if (thisValleyPumpController?.hasCommandForKey(mContext.getString(R.string.kPCSetPointPressure), null)!!) {
                if (thisValleyPumpController?.hasAvailableCommandForKey(mContext.getString(R.string.kPCSetPointPressure), null)!!) {
                    setViewOpacity(textField1 as View, 1.0f)
                } else {
                    setViewOpacity(textField1 as View, 0.5f)
                }
                textField1!!.isEnabled = thisValleyPumpController?.hasAvailableCommandForKey(mContext.getString(R.string.kPCSetPointPressure), null)!!
                textField1Layout!!.visibility = View.VISIBLE
            } else {
                textField1Layout!!.visibility = View.GONE
            }
        }

        // set selection button opacity
        val hasPCSystemModeCommand = thisValleyPumpController?.hasAvailableCommandForKey(mContext.getString(R.string.kPCSystemMode), null)
        val isPumpModeOff = thisValleyPumpController!!.systemMode === PUMP_MODE_OFF
        // If the system mode command is unavailable, every control is dimmed and made inert, and
        // this also overrides the enabled state of the text field set above.
        if (hasPCSystemModeCommand!!) {
            // Removing the click listener, not just dimming the button, is what stops a tap from
            // changing the mode.
            if (thisValleyPumpController?.hasAvailableCommandForKey(mContext.getString(R.string.kSysModeOptions), mContext.getString(R.string.kAutomatic))!!) {
                setViewOpacity(selection1Button as View, 1.0f)
                selection1Button!!.setOnClickListener { selection1ButtonAction() }
            } else {
                setViewOpacity(selection1Button as View, 0.5f)
                selection1Button!!.setOnClickListener(null)
            }
            if (thisValleyPumpController?.hasAvailableCommandForKey(mContext.getString(R.string.kSysModeOptions), mContext.getString(R.string.kManualSetPoint))!!
                    || thisValleyPumpController?.hasAvailableCommandForKey(mContext.getString(R.string.kSysModeOptions), mContext.getString(R.string.kManual))!!) {
                setViewOpacity(selection2Button as View, 1.0f)
                selection2Button!!.setOnClickListener { selection2ButtonAction() }
            } else {
                setViewOpacity(selection2Button as View, 0.5f)
                selection2Button!!.setOnClickListener(null)
            }
            // The manual local button stays dimmed with no click listener whenever the system mode
            // command is available.
            setViewOpacity(selection3Button as View, 0.5f)
            selection3Button!!.setOnClickListener(null)
        } else {
            setViewOpacity(selection1Button as View, 0.5f)
            setViewOpacity(selection2Button as View, 0.5f)
            setViewOpacity(selection3Button as View, 0.5f)
            setViewOpacity(textField1 as View, 0.5f)
            selection1Button!!.setOnClickListener(null)
            selection2Button!!.setOnClickListener(null)
            selection3Button!!.setOnClickListener(null)
            textField1!!.isEnabled = false
        }
    }

    /**
     * Releases the text field's focus first, then changes the temp mode and stages the commands;
     * setupView comes last so it renders both the new mode and the updated pending list.
     */
    fun selection1ButtonAction() {
        clearTextFieldFocus()
        tempValleyPumpController!!.systemMode = PUMP_MODE_AUTOMATIC
        updateCommandForAutomaticPressure()
        setupView()
    }

    fun selection2ButtonAction() {
        clearTextFieldFocus()
        tempValleyPumpController!!.systemMode = PUMP_MODE_MANUAL
        updateCommandForManualPressure()
        setupView()
    }

    fun selection3ButtonAction() {
        clearTextFieldFocus()
        tempValleyPumpController!!.systemMode = PUMP_MODE_MANUAL_LOCAL
        updateCommandForManualSpeed()
        setupView()
    }

    /**
     * Each command is a map keyed by commandType, built in the same form whether it is being added
     * or removed. If the unit is not yet automatic, the mode command is staged, together with the
     * set point on enhanced or pro units that support it. If the unit is already automatic, only a
     * changed set point is staged, and an unchanged one withdraws both commands. For example, a
     * pro unit in manual mode that switches to automatic gets the automatic mode command and the
     * set point command, while the manual mode and speed commands are removed.
     */
    private fun updateCommandForAutomaticPressure() {
        val cmdSystemModeAutomatic = HashMap<String, Any>()
        cmdSystemModeAutomatic["commandType"] = pendingCommandType.PC_SYSTEM_MODE_AUTOMATIC

        val cmdSystemModeManual = HashMap<String, Any>()
        cmdSystemModeManual["commandType"] = pendingCommandType.PC_SYSTEM_MODE_MANUAL

        val cmdSetPointPressure = HashMap<String, Any>()
        cmdSetPointPressure["commandType"] = pendingCommandType.PC_SET_POINT_PRESSURE
        if (thisValleyPumpController!!.isEnhanced() || thisValleyPumpController!!.isPro()) {
            if (thisValleyPumpController?.hasCommandForKey(mContext.getString(R.string.kPCSetPointPressure), null)!!) {
                // The set point sent with the command is in the display unit system, formatted by
                // the temp controller.
                val setPointPressureString = tempValleyPumpController!!.getPressureString(RenraRenApplication.convertPressureForCurrentUnitSystem(tempValleyPumpController!!.setPointPressure, tempValleyPumpController!!.shouldDisplayMetricUnits()))
                cmdSetPointPressure["setPoint"] = setPointPressureString
            }
        }

        val cmdSetPointManual = HashMap<String, Any>()
        cmdSetPointManual["commandType"] = pendingCommandType.PC_SET_POINT_SPEED
        if (thisValleyPumpController!!.systemMode !== PUMP_MODE_AUTOMATIC) {
            pendingCommandAdapter.pendingCommandAdded(cmdSystemModeAutomatic)
            if (thisValleyPumpController!!.isEnhanced() || thisValleyPumpController!!.isPro()) {
                if (thisValleyPumpController?.hasCommandForKey(mContext.getString(R.string.kPCSetPointPressure), null)!!) {
                    pendingCommandAdapter.pendingCommandAdded(cmdSetPointPressure)
                }
            }
        } else {
            if (thisValleyPumpController?.setPointPressure != tempValleyPumpController?.setPointPressure) {
                pendingCommandAdapter.pendingCommandAdded(cmdSetPointPressure)
            } else {
                pendingCommandAdapter.removeCmdIfExists(cmdSystemModeAutomatic)
                pendingCommandAdapter.removeCmdIfExists(cmdSetPointPressure)
            }
        }
        // Commands for the other modes are always withdrawn, so only one mode's commands are
        // pending at a time.
        pendingCommandAdapter.removeCmdIfExists(cmdSystemModeManual)
        // On basic units without set point support, any leftover set point command is removed even
        // if it was added above.
        if (thisValleyPumpController!!.isBasic()) {
            if (!thisValleyPumpController?.hasCommandForKey(mContext.getString(R.string.kPCSetPointPressure), null)!!) {
                pendingCommandAdapter.removeCmdIfExists(cmdSetPointPressure)
            }
        }

        pendingCommandAdapter.removeCmdIfExists(cmdSetPointManual)
        // The adapter is notified once, after all additions and removals, so the list refreshes in
        // a single pass.
        pendingCommandAdapter.notifyDataSetChanged()
    }

    /**
     * Stages a switch to manual pressure. If the unit is not in manual mode, both the mode command
     * and the set point command are added. If it already is, only a changed set point is staged,
     * and an equal one removes both commands, which undoes earlier edits. For example, editing the
     * value from 50 to 55 and back to 50 leaves no manual commands pending.
     */
    fun updateCommandForManualPressure() {
        val oldValue = thisValleyPumpController!!.setPointPressure
        val newValue = tempValleyPumpController!!.setPointPressure

        val cmdSystemModeAutomatic = HashMap<String, Any>()
        cmdSystemModeAutomatic["commandType"] = pendingCommandType.PC_SYSTEM_MODE_AUTOMATIC

        val cmdSystemModeManual = HashMap<String, Any>()
        cmdSystemModeManual["commandType"] = pendingCommandType.PC_SYSTEM_MODE_MANUAL

        val cmdSetPointPressure = HashMap<String, Any>()
        cmdSetPointPressure["commandType"] = pendingCommandType.PC_SET_POINT_PRESSURE
        val setPointPressureString = tempValleyPumpController!!.getPressureString(RenraRenApplication.convertPressureForCurrentUnitSystem(tempValleyPumpController!!.setPointPressure, tempValleyPumpController!!.shouldDisplayMetricUnits()))
        cmdSetPointPressure["setPoint"] = setPointPressureString

        val cmdSetPointManual = HashMap<String, Any>()
        cmdSetPointManual["commandType"] = pendingCommandType.PC_SET_POINT_SPEED
        if (thisValleyPumpController!!.systemMode !== PUMP_MODE_MANUAL) {
            pendingCommandAdapter.pendingCommandAdded(cmdSystemModeManual)
            pendingCommandAdapter.pendingCommandAdded(cmdSetPointPressure)
        } else {
            // Compares the raw stored pressures, not the one-decimal display strings.
            if (oldValue != newValue) {
                pendingCommandAdapter.pendingCommandAdded(cmdSetPointPressure)
            } else {
                pendingCommandAdapter.removeCmdIfExists(cmdSystemModeManual)
                pendingCommandAdapter.removeCmdIfExists(cmdSetPointPressure)
            }
        }
        // Automatic mode and speed commands are withdrawn so they cannot conflict with a manual
        // pressure request.
        pendingCommandAdapter.removeCmdIfExists(cmdSystemModeAutomatic)
        pendingCommandAdapter.removeCmdIfExists(cmdSetPointManual)
        pendingCommandAdapter.notifyDataSetChanged()
    }

    /**
     * Stages a switch to manual local speed, carrying the temp controller's speed value. If the
     * unit is already in manual local mode, both commands are removed no matter what speed was
     * entered.
     */
    fun updateCommandForManualSpeed() {
        val cmdSystemModeAutomatic = HashMap<String, Any>()
        cmdSystemModeAutomatic["commandType"] = pendingCommandType.PC_SYSTEM_MODE_AUTOMATIC

        val cmdSystemModeManual = HashMap<String, Any>()
        cmdSystemModeManual["commandType"] = pendingCommandType.PC_SYSTEM_MODE_MANUAL

        val cmdSetPointPressure = HashMap<String, Any>()
        cmdSetPointPressure["commandType"] = pendingCommandType.PC_SET_POINT_PRESSURE

        val cmdSetPointManual = HashMap<String, Any>()
        cmdSetPointManual["commandType"] = pendingCommandType.PC_SET_POINT_SPEED
        cmdSetPointManual["speed"] = tempValleyPumpController!!.setPointSpeed
        if (thisValleyPumpController!!.systemMode !== PUMP_MODE_MANUAL_LOCAL) {
            pendingCommandAdapter.pendingCommandAdded(cmdSystemModeManual)
            pendingCommandAdapter.pendingCommandAdded(cmdSetPointManual)
        } else {
            pendingCommandAdapter.removeCmdIfExists(cmdSystemModeManual)
            pendingCommandAdapter.removeCmdIfExists(cmdSetPointManual)
        }
        // Automatic mode and pressure commands are withdrawn so that only manual local commands
        // remain pending.
        pendingCommandAdapter.removeCmdIfExists(cmdSystemModeAutomatic)
        pendingCommandAdapter.removeCmdIfExists(cmdSetPointPressure)
        pendingCommandAdapter.notifyDataSetChanged()
    }

    /**
     * Acts only while the text field holds focus: it clears the focus and then requests focus
     * again, before the mode change re-renders the widget.
     */
    fun clearTextFieldFocus() {
        if (textField1!!.hasFocus()) {
            textField1!!.clearFocus()
            textField1!!.requestFocus()
        }
    }
}
