/*
 * Shows a pump's enabled state as a title and a switch, and lets the user ask to change it when
 * the unit reports an enable or disable command for that pump's id. A touch on the switch does not
 * flip it. Instead it queues the opposite command in the inherited commands list, labels the send
 * button and shows a confirmation. setUnit(Unit) must be called before setUnit(Pump), because
 * setupView reads thisUnit.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Pump
import net.renraren.wagnetmobile.dataobjects.Unit

class OverviewPageViewToggleSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OverviewPageViewButtons(context, attrs, defStyleAttr) {
    val pumpStateTextView: TextView by lazy {
        findViewById(R.id.title_label)
    }
    val pumpStateSwitchButton: V365CustomSwitch by lazy {
        findViewById(R.id.pump_state_switch_button)
    }
    lateinit var thisPump: Pump

    constructor(context: Context, sizeForTablet: Boolean) : this(context) {
        this.sizeForTablet = sizeForTablet
        initView()
    }

    override fun initView() {
        removeAllViews()
        if (sizeForTablet) {
            inflate(context, R.layout.view_overview_page_toggle_switch, this)
        } else {
            inflate(context, R.layout.view_overview_page_toggle_switch, this)
        }
    }

    /**
     * Only stores the unit and does not call super, so tempUnit is not set here.
     */
    override fun setUnit(unit: Unit) {
        thisUnit = unit
    }

    /**
     * Binding the pump rebuilds the title, the switch state and the listeners.
     */
    fun setUnit(thispump: Pump) {
        thisPump = thispump
        setupView()

    }

    private fun setupView() {
        if (thisPump.enabled) {
            pumpStateTextView.text =
                context.getString(R.string.pump_title) + " " + context.getString(R.string.enabled)
        } else {
            pumpStateTextView.text =
                context.getString(R.string.pump_title) + " " + context.getString(R.string.disabled)
        }

        pumpStateSwitchButton.areLabelsShown = false
        pumpStateSwitchButton.defaultState = thisPump.enabled
        pumpStateSwitchButton.customSwitch.isChecked = thisPump.enabled
        val pumpID = thisPump.id.toString()
        // Availability is checked per pump id, so one pump can be switchable while another on the
        // same unit is not.
        val pumpEnableCommandAvailable: Boolean = thisUnit.hasAvailableCommandForKey(
            context.getString(
                R.string.kPumpEnableCmdAbility
            ), pumpID
        )
        val pumpDisableCommandAvailable: Boolean = thisUnit.hasAvailableCommandForKey(
            context.getString(
                R.string.kPumpDisableCmdAbility
            ), pumpID
        )
        if (pumpEnableCommandAvailable || pumpDisableCommandAvailable) {
            setViewOpacity(pumpStateSwitchButton, 1.0f)
            // Returning true consumes every touch, and isClickable is false, so the switch itself
            // never toggles. The state only changes through the confirmation flow.
            pumpStateSwitchButton.customSwitch.setOnTouchListener { _, _ ->
                pumpStatusChangeAction()
                true
            }
            pumpStateSwitchButton.customSwitch.isClickable = false
        } else {
            // Half opacity marks the switch as read-only when neither command is available.
            setViewOpacity(pumpStateSwitchButton, 0.5f)
            pumpStateSwitchButton.customSwitch.setOnCheckedChangeListener(null)
            pumpStateSwitchButton.customSwitch.isClickable = false
        }

        cancelButton.text = context.getString(R.string.cancel)
        cancelButton.setOnClickListener {
            // Sets the advance button's default visibility to GONE before the inherited cancel
            // handling runs.
            defaultAdvanceButtonState = View.GONE
            cancelAction()
        }

    }

    /**
     * Queues the command that is the opposite of the current state. For example, if pump 3 is
     * enabled, it adds the disable key followed by "=3". The contains check keeps repeated touches
     * from adding the same command twice.
     */
    fun pumpStatusChangeAction() {
        var confirmationMessage: String
        val currentPumpState: Boolean = thisPump.enabled
        if (currentPumpState) {
            val disablePumpString = context.getString(
                R.string.kPCPumpDisable
            ) + "=" + thisPump.id
            if (!commands.contains(disablePumpString)) {
                commands.add(disablePumpString)
            }

            sendButton.text = context.getString(R.string.disable_title)
            confirmationMessage = thisUnit.context.getString(
                R.string.pump_send_command_long_title,
                thisUnit.context.getString(R.string.disable_title),
                "" + thisPump.id
            )
        } else {
            val enablePumpString = context.getString(
                R.string.kPCPumpEnable
            ) + "=" + thisPump.id

            if (!commands.contains(enablePumpString)) {
                commands.add(enablePumpString)
            }
            sendButton.text = context.getString(R.string.enable_title)
            confirmationMessage = thisUnit.context.getString(
                R.string.pump_send_command_long_title,
                thisUnit.context.getString(R.string.enable_title),
                "" + thisPump.id
            )
        }

        // The message names the action and the pump id for the user to confirm.
        showConfirmationLayout(confirmationMessage)
    }

    fun setViewOpacity(view: View, opacity: Float) {
        view.alpha = opacity
    }

}
