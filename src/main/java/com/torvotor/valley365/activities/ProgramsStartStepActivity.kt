/*
 * Lets the user pick the step a stored irrigation program starts on, and sends, saves or starts
 * that program on the unit held in tempUnit. onCreate reads the program number and screen type
 * from the intent, fills the step list, and shows action buttons chosen by screen type and power
 * state. Each button builds a JSON body from the program's steps and runs a request task on a new
 * thread while a loading bar is shown. The result comes back as a local broadcast, which updates
 * the loading bar and, on success, shows an alert whose click ends the activity with RESULT_OK.
 * callAPIType is shared between the button handlers, the body builder and the receiver.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.ProgramsStartStepAdapter
import com.torvotor.valley365.dataobjects.ProgramSteps
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.OnAlertDlgClickListner
import com.torvotor.valley365.utilities.Utils
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Program
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.views.LoadingBarView
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own alert-click listener, so the success alert raised by the receiver routes back
 * into sendSelectedDataItem.
 */
class ProgramsStartStepActivity : MainConfigBaseActivity(), OnAlertDlgClickListner {

    lateinit var loadingBarView: LoadingBarView
    lateinit var onAlertDlgClickListener: OnAlertDlgClickListner

    /**
     * Lazy, so the adapter is built on first use in initAdapter, after onCreate has filled
     * listDataHeader.
     */
    val programsStartStepAdapter: ProgramsStartStepAdapter by lazy { ProgramsStartStepAdapter(this) }

    private var sendStartBtn: AppCompatTextView? = null
    private var sendBtn: AppCompatTextView? = null
    private var saveBtn: AppCompatTextView? = null
    private var saveSendBtn: AppCompatTextView? = null
    private var saveSendStartBtn: AppCompatTextView? = null
    private var cancelBtn: AppCompatTextView? = null

    /**
     * Read from the intent in getDefaultIntentValues, defaulting to 1; used both as the program
     * table index and as go_table in request bodies.
     */
    var programNum: Int = 0
    /**
     * Public and starting at 1; its current value is sent as startnum in every request body except
     * save-only.
     */
    var selectedStepNumber: Int = 1
    /**
     * Replaced in setupStepsList by the program's own map, keyed by step number.
     */
    private var programStepsList: HashMap<Int, ProgramSteps> = hashMapOf()

    private var screenType: RenraRenApplication.programStartStepsScreenType =
            RenraRenApplication.programStartStepsScreenType.ENABLE_PROGRAM_PAGE
    /**
     * Only saveSendEnableProgramRequestAPICall assigns this, so before any save it stays
     * OTHER_CALL, which makes the receiver and getSaveProgramRequestBody take their non-save
     * branches.
     */
    private var callAPIType: RenraRenApplication.programStartStepsAPICallType =
            RenraRenApplication.programStartStepsAPICallType.OTHER_CALL

    private var programUnit: Program? = null

    private var thisFieldCommander: FieldCommander? = null

    /**
     * Set by each button handler just before its request, so the success alert shows the text for
     * the last button pressed.
     */
    private var alertTitle: String = ""
    private var alertMessage: String = ""

    /**
     * Handles the outcome of any request started here; it is only registered between onResume and
     * onPause, so a result that arrives while the screen is paused is not seen.
     */
    private val commandResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == resources.getString(R.string.kCommandBroadcast)) {
                var toolBarSubTitle: String
                var imageId = R.drawable.error
                // A missing "good" extra counts as failure; on failure no alert is shown and the
                // image stays R.drawable.error.
                if (intent.getBooleanExtra("good", false)) {
                    setProgramsListData()
                    // Save types get "program saved" titles and every other type, including
                    // OTHER_CALL after Send or Send & Start, gets "command sent" titles.
                    toolBarSubTitle = when (callAPIType) {
                        RenraRenApplication.programStartStepsAPICallType.SAVE_ONLY,
                        RenraRenApplication.programStartStepsAPICallType.SAVE_SEND,
                        RenraRenApplication.programStartStepsAPICallType.SAVE_SEND_START -> {
                            resources.getString(R.string.program_saved_title)
                        }
                        else -> {
                            resources.getString(R.string.command_sent_title)
                        }
                    }
                    Utils.showSuccessAlert(this@ProgramsStartStepActivity, alertTitle, alertMessage,
                            onAlertDlgClickListener)
                    imageId = R.drawable.success
                } else {
                    toolBarSubTitle = when (callAPIType) {
                        RenraRenApplication.programStartStepsAPICallType.SAVE_ONLY,
                        RenraRenApplication.programStartStepsAPICallType.SAVE_SEND,
                        RenraRenApplication.programStartStepsAPICallType.SAVE_SEND_START -> {
                            resources.getString(R.string.program_not_saved_title)
                        }
                        else -> {
                            resources.getString(R.string.command_not_sent_title)
                        }
                    }
                }
                // Touches the bar only while it is active, so a broadcast arriving when no request
                // is pending leaves the screen unchanged.
                if (loadingBarView.isActive) {
                    loadingBarView.setViewModel(toolBarSubTitle, false, false, true, imageId, R.color.valley_gray_color)
                    loadingBarView.dismiss(1000)
                }
            }
        }
    }

    /**
     * Order matters: initView must find the buttons before setupStepsList sets their visibility,
     * the intent values must be read before setupStepsList uses programNum and screenType, and
     * listDataHeader must be filled before initAdapter hands it to the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        getDefaultIntentValues()
        setupStepsList()
        setupToolBarTileAndSubTitle(getString(R.string.start_program_on_step_title),
                "" + getString(R.string.program_title) + " " + programNum)
        hideAndroidBackButton()
        initAdapter()
    }

    private fun getDefaultIntentValues() {
        programNum = intent.getIntExtra("programNum", 1)
        // intent.extras!! throws if the intent has no extras at all; a missing or null screen type
        // falls back to ENABLE_PROGRAM_PAGE.
        screenType =
                intent.extras!!.getSerializable("programStartScreenType") as RenraRenApplication.programStartStepsScreenType?
                        ?: RenraRenApplication.programStartStepsScreenType.ENABLE_PROGRAM_PAGE
    }

    private fun hideAndroidBackButton() {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setHomeButtonEnabled(false)
        }
    }

    private fun initView() {
        sendStartBtn = findViewById(R.id.send_start_button)
        sendBtn = findViewById(R.id.send_button)
        saveBtn = findViewById(R.id.save_button)
        saveSendBtn = findViewById(R.id.save_send_button)
        saveSendStartBtn = findViewById(R.id.save_send_and_start_button)
        // The cancel button and loading bar come from the com.torvotor.valleythreesixfive R class,
        // while the other views use the net.renraren.wagnetmobile R class.
        cancelBtn = findViewById(com.torvotor.valleythreesixfive.R.id.cancel_button)

        loadingBarView = findViewById(com.torvotor.valleythreesixfive.R.id.loadingBarView)
        // Starts hidden; the request methods show it and the receiver dismisses it.
        loadingBarView.visibility = View.GONE

        onAlertDlgClickListener = this
    }

    /**
     * tempUnit is cast to both PivotController and FieldCommander, so a unit that is neither
     * throws ClassCastException here.
     */
    private fun setupStepsList() {
        val tempUnit = this.tempUnit as PivotController
        thisFieldCommander = tempUnit as FieldCommander
        programUnit =
                tempUnit.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS,
                        programNum) as Program
        programStepsList = programUnit!!.programStepsList
        when (screenType) {
            RenraRenApplication.programStartStepsScreenType.ENABLE_PROGRAM_PAGE -> {
                // The enable page builds one header per stepsCount, e.g. stepsCount 4 gives "1" to
                // "4", while the add/edit page below counts the entries of the step map instead.
                for (i in 1..programUnit!!.stepsCount) {
                    listDataHeader.add("" + i)
                }
                // Power decides the enable page's buttons: on shows Send only, idle shows Send and
                // Send & Start, off hides both; any other state leaves the layout's visibility as
                // is.
                when (tempUnit.power) {
                    RenraRenApplication.powerStatus.POWER_ON -> {
                        sendBtn?.visibility = View.VISIBLE
                        sendStartBtn?.visibility = View.GONE
                    }
                    RenraRenApplication.powerStatus.POWER_IDLE -> {
                        sendBtn?.visibility = View.VISIBLE
                        sendStartBtn?.visibility = View.VISIBLE
                    }
                    RenraRenApplication.powerStatus.POWER_OFF -> {
                        sendBtn?.visibility = View.GONE
                        sendStartBtn?.visibility = View.GONE
                    }
                    else -> {
                    }
                }
            }
            RenraRenApplication.programStartStepsScreenType.ADD_EDIT_PROGRAM_PAGE -> {
                for (i in 0 until programStepsList.size) {
                    listDataHeader.add("" + (i + 1))
                }
                // On the add/edit page, on shows Save and Save & Send, idle adds Save, Send &
                // Start, and off hides all three.
                when (tempUnit.power) {
                    RenraRenApplication.powerStatus.POWER_ON -> {
                        saveBtn?.visibility = View.VISIBLE
                        saveSendBtn?.visibility = View.VISIBLE
                    }
                    RenraRenApplication.powerStatus.POWER_IDLE -> {
                        saveBtn?.visibility = View.VISIBLE
                        saveSendBtn?.visibility = View.VISIBLE
                        saveSendStartBtn?.visibility = View.VISIBLE
                    }
                    RenraRenApplication.powerStatus.POWER_OFF -> {
                        saveBtn?.visibility = View.GONE
                        saveSendBtn?.visibility = View.GONE
                        saveSendStartBtn?.visibility = View.GONE
                    }
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
        cancelBtn?.visibility = View.VISIBLE
        sendStartBtn?.setOnClickListener {
            trackDeviceCommandEvent("Send & Start")
            alertTitle = resources.getString(R.string.program_confirm_title)
            alertMessage = resources.getString(R.string.program_confirm_message)
            // The int passed becomes the body's sendstart value: 1 for send and start, 0 for send
            // only.
            sendRequestAPI(1)
        }
        sendBtn?.setOnClickListener {
            trackDeviceCommandEvent("Send Only")
            alertTitle = resources.getString(R.string.program_send_confirm_title)
            alertMessage = resources.getString(R.string.program_confirm_message)
            sendRequestAPI(0)
        }
        saveBtn?.setOnClickListener {
            trackDeviceCommandEvent("Save Only")
            alertTitle = resources.getString(R.string.program_save_only_confirm_title)
            alertMessage = resources.getString(R.string.program_save_only_confirm_message)
            // -1 marks save-only, which makes getSaveProgramRequestBody leave out sendstart and
            // sendcommand.
            saveSendEnableProgramRequestAPICall(-1,
                    RenraRenApplication.programStartStepsAPICallType.SAVE_ONLY)
        }
        saveSendBtn?.setOnClickListener {
            trackDeviceCommandEvent("Save & Send")
            alertTitle = resources.getString(R.string.program_save_send_confirm_title)
            alertMessage = resources.getString(R.string.program_confirm_message)
            saveSendEnableProgramRequestAPICall(0,
                    RenraRenApplication.programStartStepsAPICallType.SAVE_SEND)
        }
        saveSendStartBtn?.setOnClickListener {
            trackDeviceCommandEvent("Save, Send & Start")
            alertTitle = resources.getString(R.string.program_save_send_start_confirm_title)
            alertMessage = resources.getString(R.string.program_save_send_start_confirm_message)
            saveSendEnableProgramRequestAPICall(1,
                    RenraRenApplication.programStartStepsAPICallType.SAVE_SEND_START)
        }
        cancelBtn?.setOnClickListener {
            trackDeviceCommandEvent("Cancel")
            finish()
        }
    }

    /**
     * Starts the send on a new thread with no network check, unlike the save path; the result
     * arrives through commandResponseReceiver.
     */
    private fun sendRequestAPI(sendStart: Int) {
        val programRequestBody = getProgramRequestBody(sendStart)
        val toolBarSubTitle = resources.getString(R.string.sending_program)
        loadingBarView.setViewModel(toolBarSubTitle, false, true, false, -1, R.color.valley_gray_color)
        loadingBarView.show()
        val sendRequestTask = RenraRenApplication.SendRequestTask(this, tempUnit as PivotController, programRequestBody.toString())
        Thread(sendRequestTask).start()
    }

    /**
     * Builds the send body from the program's current step map; each map entry becomes one
     * RunTables object in HashMap iteration order, and the key itself is not written.
     */
    private fun getProgramRequestBody(sendStart: Int): JSONObject {
        val requestBody = JSONObject()
        requestBody.put("serial", tempUnit.serial)
        requestBody.put("go_table", programNum)
        requestBody.put("startnum", selectedStepNumber)
        requestBody.put("sendstart", sendStart)
        requestBody.put("isPersistant", if (programUnit!!.isPersistentProgram) 1 else 0)
        requestBody.put("sendcommand", "1")
        requestBody.put("start_dir", (tempUnit as PivotController).dir.toInt())
        requestBody.put("power", tempUnit.power.toInt())

        val run_table = JSONArray()
        programUnit!!.programStepsList.entries
                .forEach { (key, value) ->
                    val requestStepJson = JSONObject()
                    requestStepJson.put("cmd_sel", value.conditional)
                    when (value.conditional) {
                        // Conditionals 3 and 4 always send 0.0 as endlocdur instead of the step's
                        // angle.
                        3, 4 -> {
                            requestStepJson.put("endlocdur", 0.0)
                        }
                        else -> {
                            requestStepJson.put("endlocdur", value.angle)
                        }
                    }
                    requestStepJson.put("startangle", value.startAngle)
                    // dc carries the delay for conditional 5, otherwise speedPercent when
                    // speedValue is 1, and is absent in every other case.
                    if (value.conditional == 5) {
                        requestStepJson.put("dc", value.delay)
                    } else if (value.speedValue == 1) {
                        requestStepJson.put("dc", value.speedPercent)
                    }

                    requestStepJson.put("eg_sel", value.egValue)
                    // Conditionals 5 and 6 send no sp_sel.
                    if (value.conditional != 5 && value.conditional != 6) {
                        requestStepJson.put("sp_sel", value.speedValue)
                    }
                    // relay2ControlIdentifier picks the key for eg2Value: eg2_sel when it is 0,
                    // rctlpmp_sel for any other value.
                    if (thisFieldCommander!!.relay2ControlIdentifier == 0) {
                        requestStepJson.put("eg2_sel", value.eg2Value)
                    } else {
                        requestStepJson.put("rctlpmp_sel", value.eg2Value)
                    }
                    run_table.put(requestStepJson)
                }

        requestBody.put("RunTables", run_table)
        return requestBody
    }

    private fun saveSendEnableProgramRequestAPICall(sendStart: Int,
                                                    callAPIType: RenraRenApplication.programStartStepsAPICallType) {

        // Stored before the body is built because getSaveProgramRequestBody reads the field to
        // decide startnum, and the receiver later reads it to pick its titles.
        this.callAPIType = callAPIType

        // When offline, only the network alert is shown: no task starts and the loading bar stays
        // hidden.
        if (NetworkUtils(this).isNetworkOnline()) {
            var toolBarSubTitle = resources.getString(R.string.sending_program)
            val programRequestBody = getSaveProgramRequestBody(sendStart)
            // Save-only runs SaveOnlyProgramRequestTask, both send variants run SendRequestTask,
            // and OTHER_CALL starts nothing yet still shows the loading bar below.
            when (callAPIType) {
                RenraRenApplication.programStartStepsAPICallType.SAVE_ONLY -> {
                    toolBarSubTitle = resources.getString(R.string.saving_program)
                    val sendRequestTask =
                            RenraRenApplication.SaveOnlyProgramRequestTask(this, tempUnit as PivotController,
                                    programRequestBody.toString())
                    Thread(sendRequestTask).start()
                }
                RenraRenApplication.programStartStepsAPICallType.SAVE_SEND,
                RenraRenApplication.programStartStepsAPICallType.SAVE_SEND_START -> {
                    toolBarSubTitle = resources.getString(R.string.sending_program)
                    val sendRequestTask =
                            RenraRenApplication.SendRequestTask(this, tempUnit as PivotController,
                                    programRequestBody.toString())
                    Thread(sendRequestTask).start()
                }
                else -> {
                }
            }
            loadingBarView.setViewModel(toolBarSubTitle, false, true, false, -1,
                    R.color.valley_gray_color)
            loadingBarView.show()
        } else {
            Utils.showNetworkErrorAlert(this)
        }
    }

    /**
     * Like getProgramRequestBody but driven by sendStart and callAPIType: e.g. sendStart -1 with
     * SAVE_ONLY gives startnum "" with no sendstart or sendcommand, while 1 with SAVE_SEND_START
     * gives startnum=selectedStepNumber, sendstart 1 and sendcommand "1".
     */
    private fun getSaveProgramRequestBody(sendStart: Int): JSONObject {
        val requestBody = JSONObject()
        requestBody.put("serial", tempUnit.serial)
        requestBody.put("go_table", programNum)
        when (callAPIType) {
            RenraRenApplication.programStartStepsAPICallType.SAVE_ONLY -> {
                requestBody.put("startnum", "")
            }
            else -> {
                requestBody.put("startnum", selectedStepNumber)
            }
        }
        requestBody.put("isPersistant", if (programUnit!!.isPersistentProgram) 1 else 0)
        if (sendStart != -1) {
            requestBody.put("sendstart", sendStart)
            requestBody.put("sendcommand", "1")
        }
        requestBody.put("power", tempUnit.power.toInt())
        requestBody.put("start_dir", (tempUnit as PivotController).dir.toInt())
        val run_table = JSONArray()
        // Iterates the field copied in setupStepsList, which is the same map the send body reads
        // through programUnit.
        programStepsList.entries.forEach { (key, value) ->
            val stepNum = key
            val requestStepJson = JSONObject()
            requestStepJson.put("cmd_sel", value.conditional)
            when (value.conditional) {
                3, 4 -> {
                    requestStepJson.put("endlocdur", 0.0)
                }
                else -> {
                    requestStepJson.put("endlocdur", value.angle)
                }
            }

            requestStepJson.put("startangle", value.startAngle)

            if (value.conditional != 5 && value.conditional != 6) {
                requestStepJson.put("sp_sel", value.speedValue)
            }
            // Conditional 5 sends its delay as dc, 6 sends no dc, and any other sends speedPercent
            // only when speedValue is 1.
            when (value.conditional) {
                5 -> {
                    requestStepJson.put("dc", value.delay)
                }
                6 -> {
                }
                else -> {
                    if (value.speedValue == 1) {
                        requestStepJson.put("dc", value.speedPercent)
                    }
                }
            }
            requestStepJson.put("eg_sel", value.egValue)
            if (thisFieldCommander!!.relay2ControlIdentifier == 0) {
                requestStepJson.put("eg2_sel", value.eg2Value)
            } else {
                requestStepJson.put("rctlpmp_sel", value.eg2Value)
            }
            run_table.put(requestStepJson)
        }
        requestBody.put("RunTables", run_table)
        return requestBody
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_start_steps_on_program
    }

    /**
     * Looks up the same RecyclerView three times to set its layout manager, a vertical divider
     * drawable and the adapter filled with listDataHeader.
     */
    private fun initAdapter() {
        programsStartStepAdapter.setGroups(listDataHeader)
        findViewById<RecyclerView>(R.id.start_steps_on_program_recyclerView).layoutManager =
                LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        findViewById<RecyclerView>(R.id.start_steps_on_program_recyclerView).addItemDecoration(dividerItemDecoration)
        findViewById<RecyclerView>(R.id.start_steps_on_program_recyclerView).adapter = programsStartStepAdapter
    }

    /**
     * Because this override never calls super, the hardware back key does nothing, and the up
     * button is hidden in hideAndroidBackButton, so Cancel or the success alert are the ways out.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    /**
     * Pairs with onResume so the receiver is registered only while the screen is in the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        val lbm = LocalBroadcastManager.getInstance(this)
        lbm.unregisterReceiver(commandResponseReceiver)
    }

    override fun onResume() {
        super.onResume()
        val lbm = LocalBroadcastManager.getInstance(this)
        lbm.registerReceiver(commandResponseReceiver,
                IntentFilter(resources.getString(R.string.kCommandBroadcast)))
    }

    /**
     * Reached through the success alert that the receiver shows with this activity as its
     * listener; it flags the shared tempUnit to fetch its last reading, then returns RESULT_OK
     * with the original intent.
     */
    override fun sendSelectedDataItem() {
        (application as RenraRenApplication).tempUnit.isProgramNeedsGetLastReading = true
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Called by the receiver on a successful result; points thisUnit at the same object as
     * tempUnit, but only when thisUnit is already initialized.
     */
    fun setProgramsListData() {
        if (isThisUnitInitialized()) {
            thisUnit = tempUnit
        }
    }

    /**
     * Logs the button name with the unit's serial, type and lateral type under the "Programs"
     * screen, always with an empty baud-rate list; nothing is logged while thisUnit is
     * uninitialized.
     */
    private fun trackDeviceCommandEvent(command: String) {
        if (isThisUnitInitialized()) {
            val serial = thisUnit.serial
            val unitType = thisUnit.unitType.toString()
            val baudRate = ArrayList<String>()
            val model = thisUnit.getLateralType()
            FirebaseAnalyticsManager.logEvent("button_click",
                    FirebaseAnalyticsManager.getDeviceCommandsParams("add_command_to_app_tray",
                            serial, unitType, command, baudRate, model, "Programs"))
        }
    }

}
