/*
 * Inflates a layout into this widget and shows the state of a unit's three program slots. It also
 * controls whether tapping the framed area opens the programs table. initView binds the child
 * views and then calls setupView, which reads the inherited thisUnit every time it runs. setupView
 * sets button states, opacity, slot highlighting and the table label. When the unit has the
 * program command ability, the frame's click runs tableButtonAction. That method logs an analytics
 * click, stores tempUnit on the application and sends a local broadcast asking for the programs
 * table list.
 */
package net.renraren.wagnetmobile.views.widget_views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.ArrayList
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout

class ProgramsWidgetView : WidgetView {
    /**
     * These references stay null until initView inflates the layout; setupView uses !! on the
     * selection buttons, so it must only run after they are bound.
     */
    var titleLabel: TextView? = null
    var selection1Button: Button? = null
    var selection2Button: Button? = null
    var roundedFrameLayout: RoundedFrameLayout? = null
    var program1Layout: LinearLayout? = null
    var program2Layout: LinearLayout? = null
    var program3Layout: LinearLayout? = null
    var tableLabel: TextView? = null

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    /**
     * layoutResourceID is set after super.initView so it applies to this inflation; setupView runs
     * last because it reads every bound view.
     */
    override fun initView(context: Context) {
        super.initView(context)
        layoutResourceID = R.layout.view_programs_widget
        if (layoutResourceID != -1) {
            // Passing this as the root attaches the layout's children to this widget, so the
            // findViewById lookups below search them.
            val view = View.inflate(context, layoutResourceID, this)
            titleLabel = view.findViewById(R.id.title_label)
            // These non-null casts throw if the layout lacks the id or the view there has another
            // type.
            roundedFrameLayout = view.findViewById<View>(R.id.rounded_frame_layout) as RoundedFrameLayout
            selection1Button = view.findViewById(R.id.selection_1_button)
            selection2Button = view.findViewById(R.id.selection_2_button)
            program1Layout = view.findViewById<View>(R.id.program_1) as LinearLayout
            program2Layout = view.findViewById<View>(R.id.program_2) as LinearLayout
            program3Layout = view.findViewById<View>(R.id.program_3) as LinearLayout
            tableLabel = view.findViewById(R.id.table_label)
            setupView()
        }
    }

    fun setupView() {
        // Programs are created lazily so later reads of program state have data to use.
        if (thisUnit.programs == null) {
            thisUnit.initPrograms()
        }

        titleLabel?.text = mContext.getString(R.string.programs_title)
        var program1State = false
        var program2State = false


        // Exactly one selection button gets -1 and the other gets 0; e.g. hasAbility true makes
        // the frame tappable and gives button 1 state 0 and button 2 state -1.
        val hasAbility: Boolean =
            thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kProgramCmdAbility), null)
        var selection1Disabled = false
        var selection2Disabled = false
        if (hasAbility) {
            roundedFrameLayout?.setOnClickListener { tableButtonAction() }
            selection2Disabled = true
        } else {
            // Clearing the listener stops a frame that was tappable in an earlier setupView call
            // from staying tappable.
            roundedFrameLayout?.setOnClickListener(null)
            selection1Disabled = true
        }
        setSelectionButtonState(selection1Button, if (selection1Disabled) -1 else 0)
        setSelectionButtonState(selection2Button, if (selection2Disabled) -1 else 0)

        // Both buttons and the frame share one opacity: fully opaque with the ability, half
        // transparent without it.
        when (hasAbility) {
            true -> {
                setViewOpacity(selection1Button, 1.0f)
                setViewOpacity(selection2Button, 1.0f)
                setViewOpacity(roundedFrameLayout, 1.0f)
            }
            false -> {
                setViewOpacity(selection1Button, 0.5f)
                setViewOpacity(selection2Button, 0.5f)
                setViewOpacity(roundedFrameLayout, 0.5f)
            }
        }

        // Both selection buttons lose any click handler on every refresh; only the frame can react
        // to taps.
        selection1Button!!.setOnClickListener(null)
        selection2Button!!.setOnClickListener(null)


        var program3State = false
        var tableLabelText = ""
        // A slot is highlighted only when a current programs table exists and its index equals
        // activeProgram; otherwise all three states stay false and the label text stays empty.
        if (thisUnit.getCurrentTableOfType(pivotTableType.PIVOT_TABLE_PROGRAMS, null) != null && thisUnit.getCurrentTableOfType(
                pivotTableType.PIVOT_TABLE_PROGRAMS, null
            ).index == thisUnit.activeProgram
        ) {
            // Values 1 and 2 pick their own slots, and every other value, including 0 or negative
            // numbers, picks slot 3. For example, activeProgram 5 with table index 5 highlights
            // slot 3 with label text "5".
            when (thisUnit.activeProgram) {
                1 -> {
                    program1State = true
                    program2State = false
                    program3State = false
                    tableLabelText = thisUnit.activeProgram.toString()
                }
                2 -> {
                    program1State = false
                    program2State = true
                    program3State = false
                    tableLabelText = thisUnit.activeProgram.toString()
                }
                else -> {
                    program1State = false
                    program2State = false
                    program3State = true
                    tableLabelText = thisUnit.activeProgram.toString()
                }
            }

        }
        // At most one slot receives 1; the others receive 0, so an earlier highlight is cleared.
        setSelectionState(program1Layout, if (program1State) 1 else 0)
        setSelectionState(program2Layout, if (program2State) 1 else 0)
        setSelectionState(program3Layout, if (program3State) 1 else 0)

        // The prefix is added only when a slot matched, so no match leaves the label blank. For
        // example, activeProgram 2 gives the program_title string, a space, then "2".
        if (tableLabelText.isNotEmpty()) tableLabelText =
            mContext.getString(R.string.program_title) + " " + tableLabelText
        tableLabel?.text = tableLabelText
    }

    /**
     * Runs only from the frame's click listener, which setupView installs when the unit has the
     * program command ability. The analytics manageAction list is sent empty.
     */
    fun tableButtonAction() {
        val serial = thisUnit.serial
        val serialType = thisUnit.unitType.toString()
        val manageAction = ArrayList<String>()
        val pageType = thisUnit.lateralType
        val view = "Programs"
        FirebaseAnalyticsManager.logEvent(
            "button_click",
            FirebaseAnalyticsManager.getDeviceInteractionsParams(
                "Programs_Detail_View_Click_Events",
                serial,
                serialType,
                "Graphic ICON Clicks",
                manageAction,
                pageType,
                view
            )
        )

        (thisActivity.application as RenraRenApplication).tempUnit = tempUnit as Unit?
        // Makes the user interface change to the table screen.
        val tableListIntent: Intent =
            Intent(thisActivity.getString(R.string.kTableListBroadcast))

        // Tells the receiver what type of table to display
        tableListIntent.putExtra("tableType", pivotTableType.PIVOT_TABLE_PROGRAMS)
        // The application's tempUnit is assigned before this send, so the receiver handling the
        // table-list action can read it. LocalBroadcastManager delivers only to receivers
        // registered with it in this process.
        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(tableListIntent)
    }
}
