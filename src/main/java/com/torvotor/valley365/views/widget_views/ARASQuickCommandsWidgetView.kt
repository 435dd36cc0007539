/*
 * Shows a toggle that switches a commander between auto reverse and auto stop, and turns each
 * toggle into queued pending commands. initView inflates the layout, binds the views and calls
 * setupView, which fills the switch from the edited unit (tempUnit) and gives it the saved unit's
 * (thisUnit) mode as its default. A switch change runs switchButtonAction, which flips the edited
 * mode, adds or removes pending commands by comparing it with the saved mode, and then calls
 * setupView again to redraw.
 */
package com.torvotor.valley365.views.widget_views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.torvotor.valley365.views.V365CustomSwitch

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.widget_views.WidgetView

class ARASQuickCommandsWidgetView : WidgetView {

    /**
     * The view references stay null until initView has inflated the layout, and every use below
     * goes through a safe call.
     */
    var titleLabel: TextView? = null
    var switchButton1: V365CustomSwitch?= null
    var disabledTv : AppCompatTextView? = null
    var disabledLayout: FrameLayout? = null

    constructor(context: Context?) : super(context) {}

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    override fun initView(context: Context) {
        super.initView(context)
        this.layoutResourceID = R.layout.view_aras_toggle_widget
        if (this.layoutResourceID != -1) {
            val layoutView: View = inflate(context, this.layoutResourceID, this)

            titleLabel = layoutView.findViewById(R.id.title_label)
            switchButton1 = layoutView.findViewById(R.id.switch_button_1)

            disabledLayout = layoutView.findViewById(R.id.disabled_layout)
            disabledTv = layoutView.findViewById(R.id.disabled_tv)

            // setupView needs the bound views, so it runs only after all four lookups.
            setupView()
        }
    }

    /**
     * Both thisUnit and tempUnit must already be set and be CommanderVP, since the casts below
     * fail otherwise; the method also reruns after each toggle to redraw.
     */
    fun setupView() {
        titleLabel?.text = mContext.getString(R.string.aras_title)
        switchButton1?.areLabelsShown = true
        switchButton1?.isARAS = true
        switchButton1?.labelOn?.text = mContext.getString(R.string.auto_rev_short_title)
        switchButton1?.labelOff?.text = mContext.getString(R.string.auto_stop_short_title)


        val thisVPCommander = this.thisUnit as CommanderVP
        val tempVPCommander = this.tempUnit as CommanderVP

        // Whether the mode can be edited is read from the edited copy; if it cannot, the switch is
        // hidden and the disabled panel is shown instead.
        if (tempVPCommander.isAutoRevStopEnable) {
            this.switchButton1?.visibility = View.VISIBLE
            // defaultState gets the saved mode and isChecked the edited one, so the two can differ
            // while a change is pending.
            this.switchButton1?.defaultState = thisVPCommander.isAutoReverse()
            this.switchButton1?.customSwitch?.isChecked = tempVPCommander.isAutoReverse()
            this.disabledLayout?.visibility = View.GONE
        } else {
            this.switchButton1?.visibility = View.GONE
            this.disabledLayout?.visibility = View.VISIBLE
        }

        // The command ability is checked on the saved unit; without it the controls are dimmed to
        // half opacity and the switch is made unclickable.
        if (thisVPCommander.hasAvailableCommandForKey(mContext.getString(R.string.kARASCmdAbility), null)) {
            this.setViewOpacity(this.switchButton1, 1f)
            this.setViewOpacity(this.disabledLayout, 1f)
            this.setViewOpacity(this.disabledTv, 1f)
            // The listener ignores the new checked value; switchButtonAction flips the mode from
            // the edited unit's current state instead.
            this.switchButton1?.customSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
                switchButtonAction()
            }
            this.switchButton1?.customSwitch?.isClickable = true
        }
        else {
            this.setViewOpacity(this.switchButton1, 0.5f)
            this.setViewOpacity(this.disabledLayout, 0.5f)
            this.setViewOpacity(this.disabledTv, 0.5f)
            this.switchButton1?.customSwitch?.setOnClickListener(null)
            this.switchButton1?.customSwitch?.isClickable = false
        }
    }

    fun switchButtonAction() {
        // Without both units or an adapter there is nowhere to queue commands, so the toggle is
        // dropped and the edited mode stays unchanged.
        if ((this.thisUnit == null)||(this.tempUnit == null)) return
        if (pendingCommandAdapter == null) return
        val editedCommander = this.tempUnit as CommanderVP
        // Flips the edited mode: auto reverse becomes auto stop, and any other value becomes auto
        // reverse.
        if (editedCommander.isAutoReverse) {
            editedCommander.autoRevStop = RenraRenApplication.autoStopRevOption.AUTO_STOP
        }
        else {
            editedCommander.autoRevStop = RenraRenApplication.autoStopRevOption.AUTO_REVERSE
        }

        // Each command is a map that carries only its commandType, and the same maps are used both
        // to add and to remove queue entries.
        val arasOnCommand = HashMap<String, Any>()
        arasOnCommand["commandType"] = RenraRenApplication.pendingCommandType.PC_ARAS_ON

        val arasOffCommand = HashMap<String, Any>()
        arasOffCommand["commandType"] = RenraRenApplication.pendingCommandType.PC_ARAS_OFF

        val arasReverseCommand = HashMap<String, Any>()
        arasReverseCommand["commandType"] = RenraRenApplication.pendingCommandType.PC_ARAS_REVERSE

        val arasStopCommand = HashMap<String, Any>()
        arasStopCommand["commandType"] = RenraRenApplication.pendingCommandType.PC_ARAS_STOP

        val savedCommander = this.thisUnit as CommanderVP
        // Example: with a saved mode of AUTO_REVERSE, the first toggle makes the edit AUTO_STOP,
        // so ARAS on and stop are queued. A second toggle returns the edit to AUTO_REVERSE, which
        // matches the saved mode, so the else branch removes ARAS on and stop again.
        if (savedCommander.autoRevStop != editedCommander.autoRevStop) {
            pendingCommandAdapter.pendingCommandAdded(arasOnCommand)
            if (editedCommander.isAutoReverse) {
                pendingCommandAdapter.pendingCommandAdded(arasReverseCommand)
            }
            else {
                pendingCommandAdapter.pendingCommandAdded(arasStopCommand)
            }
        }
        else {
            // Only the command for the opposite mode is removed, since that is the one the
            // previous toggle queued.
            pendingCommandAdapter.removeCmdIfExists(arasOnCommand)
            if (editedCommander.isAutoReverse) {
                pendingCommandAdapter.removeCmdIfExists(arasStopCommand)
            }
            else {
                pendingCommandAdapter.removeCmdIfExists(arasReverseCommand)
            }
        }

        // The list is refreshed before setupView redraws the switch from the updated edited unit.
        pendingCommandAdapter.notifyDataSetChanged()
        setupView()
    }
}
