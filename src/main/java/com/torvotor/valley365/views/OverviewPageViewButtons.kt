/*
 * Shows start-forward, start-reverse and start/stop buttons for one unit, and puts a confirmation
 * panel in place of the button row before any command is sent. setUnit reads the unit's commands
 * to set each button's visibility, color and click listener. Each action method logs an analytics
 * event, builds a new commands list and shows the confirmation text. sendAction passes that list
 * to a background thread and broadcasts that pending commands were sent, while cancelAction logs
 * and restores the buttons. setUnit must run before any action, because every action reads
 * thisUnit.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torvotor.valley365.extensions.getDrawableAsync
import com.torvotor.valley365.utilities.Utilities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager

open class OverviewPageViewButtons @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OverviewPageView(context, attrs, defStyleAttr) {

    /**
     * Visibility value restored to advanceButton when the confirmation closes. It starts at
     * View.VISIBLE, and hideButtons changes it to View.GONE.
     */
    var defaultAdvanceButtonState = View.VISIBLE

    /**
     * Each lookup runs once, on first access, and the result is cached. The reference therefore
     * points to the view that was present at that moment, so initView must have inflated a layout
     * first.
     */
    val buttonLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.button_layout)
    }
    val startFwdButton: ImageButton by lazy {
        findViewById<ImageButton>(R.id.start_fwd_button)
    }
    val startRevButton: ImageButton by lazy{
        findViewById<ImageButton>(R.id.start_rev_button)
    }
    val startStopButton: ImageButton by lazy {
        findViewById<ImageButton>(R.id.stop_button)
    }
    val confirmationLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.confirmation_layout)
    }
    val confirmationLabel: TextView by lazy {
        findViewById<TextView>(R.id.confirmation_label)
    }
    val sendButton: Button by lazy {
        findViewById<Button>(R.id.send_button)
    }
    val cancelButton: Button by lazy {
        findViewById<Button>(com.torvotor.valleythreesixfive.R.id.cancel_button)
    }

    /**
     * Holds the command strings that are waiting for confirmation. The first entry is the start or
     * stop key, and an optional second entry gives a direction name.
     */
    var commands = ArrayList<String>()

    /**
     * sizeForTablet is set before initView runs, so the layout choice reads the requested value.
     */
    constructor(context: Context, sizeForTablet: Boolean) : this(context) {
        this.sizeForTablet = sizeForTablet
        initView()
    }

    /**
     * removeAllViews runs first so that repeated calls don't stack a second inflated layout inside
     * this view. With this as the root, the inflated layout is attached as this view's children.
     */
    override fun initView() {
        removeAllViews()
        if(sizeForTablet){
            View.inflate(context, R.layout.view_overview_page_buttons_grid, this)
        }else{
            View.inflate(context, R.layout.view_overview_page_buttons_list, this)
        }
    }

    /**
     * Each direction button is checked twice. hasCommandForKey decides visibility, and INVISIBLE
     * keeps the button's space. hasAvailableCommandForKey decides the color and listener. For
     * example, a unit with a forward command that isn't available shows a gray forward button and
     * gets no new listener from this call.
     */
    override fun setUnit(unit: Unit) {
        super.setUnit(unit)
        if (thisUnit.hasCommandForKey(thisUnit.context.getString(R.string.kStartFwdCmdAbility), null)){
            startFwdButton.visibility = View.VISIBLE

        }else{
            startFwdButton.visibility = View.INVISIBLE
        }
        if (thisUnit.hasAvailableCommandForKey(
                thisUnit.context.getString(R.string.kStartFwdCmdAbility), null)) {
            startFwdButton.setBackgroundColor(thisUnit.context.getColor(R.color.start_green_color))
            startFwdButton.setOnClickListener { startFwdAction() }

        } else {
            startFwdButton.setBackgroundColor(thisUnit.context.getColor(R.color.valley_gray_color))

        }
        if (thisUnit.hasCommandForKey(thisUnit.context.getString(R.string.kStartRevCmdAbility), null)){
            startRevButton.visibility = View.VISIBLE

        }else{
            startRevButton.visibility = View.INVISIBLE
        }
        if (thisUnit.hasAvailableCommandForKey(
                thisUnit.context.getString(R.string.kStartRevCmdAbility), null)) {
            startRevButton.setBackgroundColor(thisUnit.context.getColor(R.color.start_green_color))
            startRevButton.setOnClickListener { startRevAction() }
        }else {
            startRevButton.setBackgroundColor(thisUnit.context.getColor(R.color.valley_gray_color))

        }
        // The start/stop icon is loaded on the IO dispatcher and applied on the main thread
        if (thisUnit.hasAvailableCommandForKey(thisUnit.context.getString(R.string.kPCStart), null)){
            startStopButton.setBackgroundColor(thisUnit.context.getColor(R.color.start_green_color))
            // When getDrawableAsync returns null, ?.let skips the call and the button keeps its
            // current image.
            CoroutineScope(Dispatchers.Main).launch {
                withContext(Dispatchers.IO) {
                    thisUnit.context.getDrawableAsync(R.drawable.start_small)
                }?.let { drawable ->
                    startStopButton.setImageDrawable(drawable)
                }
            }
            startStopButton.setOnClickListener { startAction() }
        } else if (thisUnit.hasAvailableCommandForKey(thisUnit.context.getString(R.string.kPCStop), null)){
            startStopButton.setBackgroundColor(thisUnit.context.getColor(R.color.stop_red_color))
            CoroutineScope(Dispatchers.Main).launch {
                withContext(Dispatchers.IO) {
                    thisUnit.context.getDrawableAsync(R.drawable.stop_small)
                }?.let { drawable ->
                    startStopButton.setImageDrawable(drawable)
                }
            }
            startStopButton.setOnClickListener { stopAction() }
        } else {
            // Neither command is available, so the button is grayed with the start icon and this
            // call sets no listener.
            startStopButton.setBackgroundColor(thisUnit.context.getColor(R.color.valley_gray_color))

            CoroutineScope(Dispatchers.Main).launch {
                withContext(Dispatchers.IO) {
                    thisUnit.context.getDrawableAsync(R.drawable.start_small)
                }?.let { drawable ->
                    startStopButton.setImageDrawable(drawable)
                }
            }
        }
        // The cancel listener is set on every setUnit, whatever commands are available.
        cancelButton.setOnClickListener { cancelAction() }
    }

    /**
     * Sends "Start Forward" to analytics, then queues the start key followed by the forward
     * direction. The confirmation title is built from start_fwd_title and the unit alias.
     */
    private fun startFwdAction(){
        val id = thisUnit.serial
        val item: String = thisUnit.unitType.toString()
        val type = thisUnit.lateralType
        FirebaseAnalyticsManager.logEvent("button_click",
            Utilities.getCommandButtonsAnalyticsParams(
                id,
                item,
                "Start Forward",
                "device_Card_View",
                type
            ))
        // A new list is assigned rather than clearing the old one. Any list already handed to a
        // send thread stays unchanged.
        commands = ArrayList()
        commands.add(thisUnit.context.getString(R.string.kPCStart))
        commands.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD.toString())
        val confirmTitle = thisUnit.context.getString(R.string.send_command_long_title,
            thisUnit.context.getString(R.string.start_fwd_title), thisUnit.alias)
        showConfirmationLayout(confirmTitle)
    }

    /**
     * Same as startFwdAction, except that it logs "Start reverse" and queues the reverse direction
     * after the start key.
     */
    private fun startRevAction(){
        val id = thisUnit.serial
        val item: String = thisUnit.unitType.toString()
        val type = thisUnit.lateralType
        FirebaseAnalyticsManager.logEvent("button_click",
            Utilities.getCommandButtonsAnalyticsParams(
                id,
                item,
                "Start reverse",
                "device_Card_View",
                type
            ))
        commands = ArrayList()
        commands.add(thisUnit.context.getString(R.string.kPCStart))
        commands.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE.toString())
        val confirmTitle = thisUnit.context.getString(R.string.send_command_long_title,
            thisUnit.context.getString(R.string.start_rev_title), thisUnit.alias)
        showConfirmationLayout(confirmTitle)
    }

    /**
     * Queues only the start key, with no direction entry, so the list has one element.
     */
    fun startAction(){
        val id = thisUnit.serial
        val item: String = thisUnit.unitType.toString()
        val type = thisUnit.lateralType
        FirebaseAnalyticsManager.logEvent("button_click",
            Utilities.getCommandButtonsAnalyticsParams(
                id,
                item,
                "Start",
                "device_Card_View",
                type
            ))
        commands = ArrayList()
        commands.add(thisUnit.context.getString(R.string.kPCStart))
        val confirmTitle = thisUnit.context.getString(R.string.send_command_long_title,
            thisUnit.context.getString(R.string.start), thisUnit.alias)
        showConfirmationLayout(confirmTitle)
    }

    /**
     * Queues only the stop key, so the list has one element.
     */
    fun stopAction(){
        val id = thisUnit.serial
        val item: String = thisUnit.unitType.toString()
        val type = thisUnit.lateralType
        FirebaseAnalyticsManager.logEvent("button_click",
            Utilities.getCommandButtonsAnalyticsParams(
                id,
                item,
                "Stop",
                "device_Card_View",
                type
            ))
        commands = ArrayList()
        commands.add(thisUnit.context.getString(R.string.kPCStop))
        val confirmTitle = thisUnit.context.getString(R.string.send_command_long_title,
            thisUnit.context.getString(R.string.stop), thisUnit.alias)
        showConfirmationLayout(confirmTitle)
    }

    /**
     * Makes this unit the application's current unit and clears currentTable and tempUnit before
     * sending. It sets checkForNewReading so that a reading is expected after the commands.
     */
    fun sendAction(){
        // The cast requires the application object to be a RenraRenApplication and throws otherwise.
        val app = context.applicationContext as RenraRenApplication
        app.setCurrentUnit(thisUnit.identifier)
        app.currentTable = null
        app.tempUnit = null
        thisUnit.checkForNewReading = true
        // The commands are sent on a separate thread. The broadcast below is therefore sent as
        // soon as the thread starts, not after the commands finish.
        val sendThread = Thread(RenraRenApplication.SendPendingCommandsTask(thisUnit, commands))
        sendThread.start()
        val confirm = Intent(context.getString(R.string.kPendingCommandsSentBroadcast))
        LocalBroadcastManager.getInstance(context).sendBroadcast(confirm)

        try {
            // The command count goes in as the item position. For example, start forward gives 2
            // and stop gives 1.
            val item_position: Int = commands.size
            val item: String = thisUnit.unitType.toString()
            val type = thisUnit.lateralType
            FirebaseAnalyticsManager.logEvent(
                "button_click",
                Utilities.getCommandTrayOpenOrCloseParams(
                    "Send",
                    item_position,
                    item,
                    "device_Card_View",
                    type
                )
            )
        } catch (e: Exception) {
            // An analytics failure is only printed. Sending has already started by this point and
            // is not affected.
            e.printStackTrace()
        }
    }

    /**
     * Logs "not_send" with the size of the pending list, then restores the buttons. The commands
     * list is left as it is until the next action replaces it.
     */
    fun cancelAction(){
        val item_position: Int = commands.size
        val item: String = thisUnit.unitType.toString()
        val type = thisUnit.lateralType
        FirebaseAnalyticsManager.logEvent("button_click",
            Utilities.getCommandTrayOpenOrCloseParams(
                "not_send",
                item_position,
                item,
                "device_Card_View",
                type
            ))
        hideConfirmationLayout()
    }

    /**
     * Both the button row and advanceButton are hidden, so only the confirmation panel shows until
     * it is closed.
     */
    fun showConfirmationLayout(text: String){
        confirmationLabel.text = text
        buttonLayout.visibility = View.GONE
        advanceButton.visibility = View.GONE
        confirmationLayout.visibility = View.VISIBLE
    }

    fun hideConfirmationLayout(){
        buttonLayout.visibility = View.VISIBLE
        // The advance button goes back to the stored state, not to VISIBLE. This way a hideButtons
        // call made earlier still holds after the confirmation closes.
        advanceButton.visibility = defaultAdvanceButtonState
        confirmationLayout.visibility = View.GONE
    }
    /**
     * The superclass runs first, and only then is GONE recorded. Any later hideConfirmationLayout
     * keeps the advance button hidden.
     */
    override fun hideButtons() {
        super.hideButtons()
        defaultAdvanceButtonState = View.GONE
    }

}
