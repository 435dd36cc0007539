/*
 * Shows the frequency (one-time or persistent) of one program on a pivot controller and lets the
 * user clear or delete that program. onCreate looks the program up by index in tempUnit, applies
 * the caller's persistent flag to it and wires the list adapter, whose help callback fills and
 * opens the sidebar. Clear and delete each pass through a confirmation bottom sheet, then send a
 * JSON payload to an application task on a background thread. While the activity is started, four
 * local broadcasts are turned into message codes for a main-looper handler, which shows the
 * outcome. The frequency is changed on a sub-screen started for FREQUENCY_CODE, and the choice
 * goes back to the caller in the "selectedFilter" extra.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.ProgramFrequencyClearDeleteAdapter
import com.torvotor.valley365.adapters.SelectableItem
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.views.CustomBottomSheet
import com.torvotor.valley365.views.HelpSidebarView
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.net.URLEncoder
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Program
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.views.LoadingBarView
import org.json.JSONObject

/**
 * Implements the adapter's listener, so onProgramHelpClick receives the help taps made in the
 * frequency list.
 */
class ProgramsFrequencyOptionActivity : MainConfigBaseActivity(), ProgramFrequencyClearDeleteAdapter.ProgramTypeSelectionListener {
    lateinit var programUnit: Program
    lateinit var loadingBarView: LoadingBarView
    /**
     * Created in onCreate, before onStart registers the receivers, so every receiver callback
     * finds it initialized.
     */
    lateinit var requestHandler: deleteClearRequestHandler
    var programNum = 0
    /**
     * These are the Message.what codes the handler compares against the activity's own fields;
     * clear failure and delete failure share UPDATE_FAIL.
     */
    var UPDATE_FAIL = 0
    var UPDATE_SUCCESS_CLEAR = 1
    var UPDATE_SUCCESS_DELETE = 2
    /**
     * Stays empty if the app has no user name or the encoding throws.
     */
    var safeUsername: String = ""
    /**
     * The working frequency choice: seeded from the launching intent, replaced by the sub-screen
     * result and copied onto programUnit.
     */
    private var isPersistentSelected = false
    /**
     * Lazy, so the lookup only runs on first use in onCreate, after setContentView has inflated
     * the layout.
     */
    private val frequencyOption by lazy { findViewById<RecyclerView>(R.id.frequency_recyclerView) }
    private val programFrequencyClearDeleteAdapter by lazy { ProgramFrequencyClearDeleteAdapter(this) }
    lateinit var sidebarView: HelpSidebarView
    lateinit var blockingButton: Button
    private var currentFrequencyType = false
    /**
     * Turns the broadcast into a message on the main-looper handler, so all result handling
     * happens in handleMessage.
     */
    var updateClearSuccessRequestReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val msg: Message = Message.obtain(requestHandler, UPDATE_SUCCESS_CLEAR)
            requestHandler.sendMessage(msg)
        }
    }

    /**
     * Sends the same UPDATE_FAIL code as the delete failure receiver, so both failures produce the
     * same error display.
     */
    var updateClearFailRequestReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val msg: Message = Message.obtain(requestHandler, UPDATE_FAIL)
            requestHandler.sendMessage(msg)
        }
    }

    var updateDeleteSuccessRequestReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val msg: Message = Message.obtain(requestHandler, UPDATE_SUCCESS_DELETE)
            requestHandler.sendMessage(msg)
        }
    }

    var updateDeleteFailRequestReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val msg: Message = Message.obtain(requestHandler, UPDATE_FAIL)
            requestHandler.sendMessage(msg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to program 1 when the extra is missing.
        programNum = intent.getIntExtra("programNum", 1)
        isPersistentSelected = intent.getBooleanExtra("isPersistent", false)
        // Requires tempUnit to be a PivotController and the table entry to be a Program; either
        // cast throws otherwise.
        programUnit = (tempUnit as PivotController).getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS, programNum) as Program
        // Overwrites the stored flag with the caller's choice, so the adapter shows the frequency
        // the caller passed in.
        programUnit.isPersistentProgram = isPersistentSelected
        setContentView(R.layout.activity_programs_frequency_option)

        requestHandler = deleteClearRequestHandler(this)
        try {
            if ((thisApp.name()) != null) { // URL-encode the user name
                // The charset name comes from a string resource; an unsupported name lands in the
                // catch and leaves safeUsername empty.
                safeUsername = URLEncoder.encode(thisApp.name(), getString(R.string.iso_standard_title))
            }
        } catch (ex: UnsupportedEncodingException) {
            ex.printStackTrace()
        }

        val toolbar = findViewById<Toolbar>(com.torvotor.valleythreesixfive.R.id.toolbar)
        setSupportActionBar(toolbar)
        loadingBarView = findViewById<View>(R.id.loadingBarView1) as LoadingBarView
        // Kept hidden until a clear or delete request starts; the handler only acts while it is
        // active.
        loadingBarView.visibility = View.GONE

        //Configure the actionBar
        val actionBar = supportActionBar
        // The !! throws if no support action bar was set from the toolbar.
        actionBar!!.title = getString(R.string.program_options_title)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)
        actionBar.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.primary_blue, null)))
        actionBar.setStackedBackgroundDrawable(ColorDrawable(resources.getColor(R.color.primary_blue, null)))
        setupToolbar()
        setupSidebar()
        setupButton()
        // The listener is set before the adapter is attached, so callbacks from the list reach
        // this activity.
        programFrequencyClearDeleteAdapter.programTypeSelectionListener = this
        frequencyOption.adapter  = programFrequencyClearDeleteAdapter
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts from onStart to onStop, so result broadcasts sent while the activity
        // is stopped are not handled here.
        registerDataBroadcasts()
    }

    private fun registerDataBroadcasts() {

        LocalBroadcastManager.getInstance(this).registerReceiver(
            updateClearSuccessRequestReceiver,  IntentFilter(getString(R.string.kUpdateClearSuccessBroadcast) ))

        LocalBroadcastManager.getInstance(this).registerReceiver(
            updateClearFailRequestReceiver,  IntentFilter(getString(R.string.kUpdateClearFailBroadcast) ))

        LocalBroadcastManager.getInstance(this).registerReceiver(
            updateDeleteSuccessRequestReceiver,  IntentFilter(getString(R.string.kUpdateDeleteSuccessBroadcast) ))

        LocalBroadcastManager.getInstance(this).registerReceiver(
            updateDeleteFailRequestReceiver,  IntentFilter(getString(R.string.kUpdateDeleteFailBroadcast) ))
    }

    override fun onStop() {
        super.onStop()
        unregisterDataBroadcasts()
    }

    private fun unregisterDataBroadcasts() {

        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(updateClearSuccessRequestReceiver)

        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(updateClearFailRequestReceiver)

        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(updateDeleteSuccessRequestReceiver)

        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(updateDeleteFailRequestReceiver)

    }

    /**
     * Both buttons log an analytics event and then open the same sheet; the title passed in
     * decides which request runs.
     */
    private fun setupButton() {
        val clearButton = findViewById<Button>(R.id.clear_program_btn)
        val deleteButton = findViewById<Button>(R.id.delete_program_btn)
        clearButton.setOnClickListener {
            trackDeviceCommandEvent("Clear Program")
            val title = resources.getString(R.string.clear_button_title)
            val message = getString(R.string.sure_clear_title)
            customBottomSheet(title, message)
        }
        deleteButton.setOnClickListener {
            trackDeviceCommandEvent("Delete Program")
            val title = resources.getString(R.string.delete)
            val message = getString(R.string.sure_delete_title)
            customBottomSheet(title, message)
        }
    }

    /**
     * The action is chosen by comparing the first item's title to the clear title. The delete
     * button passes R.string.delete, which does not match, so it runs deleteAPICall. Cancel only
     * dismisses the sheet.
     */
    private fun customBottomSheet(title: String, message: String) {
        val bottomSheetDialog = CustomBottomSheet(this, R.style.CustomBottomSheetDialogTheme)
        bottomSheetDialog.setMessage(message)
        bottomSheetDialog.addSelectionItem(title, thisApp.getColor(R.color.clear_program_blue)).setOnClickListener {
            if (title == getString(R.string.clear_button_title))
                clearAPICall()
            else
                deleteAPICall()
            // The sheet closes right after the request starts; progress is shown by loadingBarView
            // instead.
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.addSelectionItem(getString(R.string.cancel), thisApp.getColor(R.color.delete_program_red)).setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()
    }

    /**
     * Shows the loading bar before anything else, because the result handler ignores results
     * unless the bar is active. The payload holds the controller serial and the program index as
     * "tblnum". When offline, the bar is dismissed at once and a network alert is shown.
     */
    private fun clearAPICall() {

        var message = getString(R.string.clearing_message)
        loadingBarView.setViewModel(message, false, true, false, -1, R.color.valley_gray_color)
        loadingBarView.show()

        // Create payload for the request
        val `object` = JSONObject()
        `object`.put("serial", tempUnit.serial)
        `object`.put("tblnum", programNum)

        val connectionTest = NetworkUtils(this)

        if (connectionTest.isNetworkOnline) {
            val base = resources.getString(R.string.apiPath)
            val command = resources.getString(R.string.clearProgram)
            val reqURL = base + command

            // Run the request on a background thread
            val clearTask: RenraRenApplication.clearProgramTask = RenraRenApplication.clearProgramTask((tempUnit as PivotController), safeUsername, thisApp.token(), reqURL, `object`.toString(), this)
            // The anonymous Thread subclass adds nothing, so it just runs the task's run method on
            // a new thread.
            object : Thread(clearTask) {
            }.start()
        } else {
            loadingBarView.dismiss(0)
            //No Connection Alert
            Utils.showNetworkErrorAlert(this)
        }
    }

    /**
     * Same flow as clearAPICall, with a different progress message, endpoint resource and task
     * class.
     */
    private fun deleteAPICall() {

        var message = getString(R.string.deleting_message)
        loadingBarView.setViewModel(message, false, true, false, -1, R.color.valley_gray_color)
        loadingBarView.show()

        // Create payload for the request
        val `object` = JSONObject()
        `object`.put("serial", tempUnit.serial)
        `object`.put("tblnum", programNum)

        val connectionTest = NetworkUtils(this)

        if (connectionTest.isNetworkOnline) {
            val base = resources.getString(R.string.apiPath)
            val command = resources.getString(R.string.deleteProgram)
            val reqURL = base + command

            // Run the request on a background thread
            val deleteTask: RenraRenApplication.deleteProgramTask = RenraRenApplication.deleteProgramTask(safeUsername, thisApp.token(), reqURL, `object`.toString(), this)
            object : Thread(deleteTask) {
            }.start()
        } else {
            loadingBarView.dismiss(0)
            //No Connection Alert
            Utils.showNetworkErrorAlert(this)
        }
    }

    /**
     * findViewById returns null when the layout has no view with that id, so both title views are
     * optional.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.apply {
            setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.primary_blue, null)))
            setStackedBackgroundDrawable(ColorDrawable(resources.getColor(R.color.primary_blue, null)))
        }

        // Toolbar title
        val title = findViewById<TextView>(R.id.text_toolbar_title)
        if (title != null) {
            title.text = getString(R.string.program_options_title)
        }

        // Section title
        val sectionTitle = findViewById<TextView>(R.id.text_section)
        if (sectionTitle != null) {
            // Uses the activity's own title, not the program options title set above.
            sectionTitle.text = this.title
        }


    }

    private fun setupSidebar() {
        sidebarView = findViewById(R.id.sidebar_view) as HelpSidebarView
        sidebarView.setActivity(this, R.drawable.help_floppy_disk, getString(R.string.programs_title))
        blockingButton = findViewById(R.id.blocking_button) as Button
        // The blocking button covers the screen while the sidebar is open, and tapping it closes
        // the sidebar.
        blockingButton.setOnClickListener { hideSidebar() }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.item_selection_activity, menu)
        val inflaterItem = menu?.findItem(R.id.menu_selection_done)
        // Throws if the menu is null or the inflated menu has no done item.
        inflaterItem!!.setIcon(ContextCompat.getDrawable(this, R.drawable.check_white))
        return true
    }

    /**
     * Home calls finishWithResult and then falls through; its id is not the done id, so the method
     * returns true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
                finishWithResult()

        }

        if(item.itemId == R.id.menu_selection_done){
            programUnit.isPersistentProgram = isPersistentSelected
            when (item.itemId) {
                R.id.menu_selection_done -> {
                    if(isPersistentSelected){
                        // Both branches build an item flagged as selected: with persistent chosen
                        // the flag is isPersistentProgram (true), and with one-time it is its
                        // negation (also true). The item goes into the shared static
                        // ItemSelectionActivity.Data.selectedItem.
                        ItemSelectionActivity.Data.selectedItem = SelectableItem(getString(R.string.persistent_title), programUnit.isPersistentProgram)
                    }else{
                        ItemSelectionActivity.Data.selectedItem = SelectableItem(getString(R.string.one_time_title), !programUnit.isPersistentProgram)
                    }

                    // finishWithResult calls setResult again with intent data, and that later
                    // result is the one delivered.
                    setResult(Activity.RESULT_OK)
                    finishWithResult()
                    return true
                }
                else -> return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    /**
     * Adds "selectedFilter" to the launching intent itself and returns that intent, so the caller
     * gets back the original extras such as programNum plus the chosen label.
     */
    override fun finishWithResult() {
        if (isPersistentSelected) {
            intent.putExtra("selectedFilter", getString(R.string.persistent_title))
        } else {
            intent.putExtra("selectedFilter", getString(R.string.one_time_title))
        }

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun hideSidebar() {
        sidebarView.dismiss(0)
    }

    /**
     * Fades the blocking button in from fully transparent to 60% opacity over 150 ms.
     */
    fun showSidebar() {
        sidebarView.show()
        blockingButton.alpha = 0f
        blockingButton.visibility = View.VISIBLE
        blockingButton.animate().alpha(.6f).setDuration(150)
    }

    override fun onProgramHelpClick(
        groupPosition: Int,
        programHelpName: String,
        programDescription: String
    ) {
        // Builds a one-group sidebar: the help name is the group, and its only child is the
        // description.
        val allGroups = ArrayList<String>()
        allGroups.add(programHelpName)

        val children = HashMap<String, ArrayList<String>>()
        val frequencyDescList = ArrayList<String>()
        frequencyDescList.add(programDescription)
        children[allGroups[0]] = frequencyDescList

        // Replaces the sidebar contents before showing it, so only the tapped item's help is
        // displayed.
        sidebarView.sidebarAdapter.setGroups(allGroups, children)
        sidebarView.sidebarAdapter.notifyDataSetChanged()
        showSidebar()
    }

    fun showFrequencySelectionActivity() {
        trackDeviceInteractionsParams("Frequency", programNum)
        var filterValue = getString(R.string.one_time_title)
        // Passes the label of the current frequency so the sub-screen can mark it as selected.
        if (programUnit.isPersistentProgram)
            filterValue = getString(R.string.persistent_title)
        showProgramSubTypesActivity(RenraRenApplication.programSubScreenOptionsType.FREQUENCY_OPTIONS_PAGE, filterValue)
    }

    fun showProgramSubTypesActivity(programSubScreenType: RenraRenApplication.programSubScreenOptionsType, selectedValue: String) {
        val programSubTypesArrayList = arrayListOf<String>()
        val intent = Intent(this, ProgramStepSubTypesOptionsActivity::class.java)
        intent.putExtra("programNum", programNum)
        intent.putExtra("selectedfiltervalue", selectedValue)

        // PROGRAM SUB OPTIONS, arrayList string resources
        var subScreenTitle = getString(R.string.frequency)
        // The sub-screen always gets two options, one-time first and persistent second.
        val resProgramSubOptionsArrayList = arrayListOf<String>(getString(R.string.one_time_title), getString(R.string.persistent_title))
        programSubTypesArrayList.addAll(resProgramSubOptionsArrayList)

        intent.putExtra("subScreentitle", subScreenTitle)
        intent.putExtra("resProgramSubOptionsArrayList", programSubTypesArrayList) //arrayList of filteroptions
        intent.putExtra("programSubScreenType", programSubScreenType) //sub screen type
        // FREQUENCY_CODE sends the sub-screen's result to the FREQUENCY_CODE branch of
        // onActivityResult.
        startActivityForResult(intent, FREQUENCY_CODE)
    }

    private fun getSelectableListOfFrequencyOptions(): List<SelectableItem> {
        val frequencyOptions = mutableListOf<SelectableItem>()
        // The two flags are complementary, so exactly one of the two items is selected.
        frequencyOptions.add(SelectableItem(getString(R.string.one_time_title), !programUnit.isPersistentProgram))
        frequencyOptions.add(SelectableItem(getString(R.string.persistent_title), programUnit.isPersistentProgram))
        return frequencyOptions
    }

    override fun onOptionsMenuClosed(menu: Menu?) {
        super.onOptionsMenuClosed(menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // A null intent returns before the request code is checked, so super is not called in that
        // case either.
        if (intent == null) return
        // Throws if the returned intent has no extras.
        val bundle = intent.extras!!

        val selectedState = bundle.getString("selectedFilter")

        if (requestCode == FREQUENCY_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                 // The match ignores case. Any other value counts as persistent, including a
                 // missing extra: a null String?.equals against a non-null string returns false.
                 if(selectedState.equals(getString(R.string.one_time_title), ignoreCase = true)) {
                    isPersistentSelected = false
                 } else {
                     isPersistentSelected = true
                 }
                programUnit.isPersistentProgram = isPersistentSelected
                // Copies the choice onto the program first, so the refresh shows the new
                // frequency.
                programFrequencyClearDeleteAdapter.notifyDataSetChanged()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * Runs on the main looper and holds the activity only weakly, so queued messages do not keep a
     * finished activity in memory.
     */
    class deleteClearRequestHandler(thisActivity: ProgramsFrequencyOptionActivity): Handler(Looper.getMainLooper())
    {
        private val _thisActivity: WeakReference<ProgramsFrequencyOptionActivity>

        init {
            _thisActivity = WeakReference(thisActivity)
        }

        override fun handleMessage(msg: Message) {
            val activity = _thisActivity.get()
            val messageResponse = msg.what

                // The branches compare against the activity's fields, and activity!! throws if the
                // activity has already been collected. Each branch acts only while the loading bar
                // is still active.
                when (messageResponse) {
                activity!!.UPDATE_SUCCESS_CLEAR -> {

                    // After a clear succeeds, the bar dismisses after 1000 ms and a confirmation
                    // dialog appears. Pressing OK finishes the activity and, if thisUnit is set,
                    // broadcasts the result of commandIsOK(0). On success it also flags tempUnit
                    // to fetch its last reading.
                    if (activity.loadingBarView.isActive) {
                        activity.loadingBarView.dismiss(1000)
                        val builder = AlertDialog.Builder(activity)
                        builder.setMessage(activity.resources.getString(R.string.cleared_successfully_message))
                        builder.setPositiveButton(activity.resources.getString(R.string.ok)) { dialog, which ->
                            activity.finish()

                            if (activity.isThisUnitInitialized()) {
                                val json = activity.thisUnit.commandIsOK(0)
                                //Send Broadcast
                                val intent = Intent(activity.resources.getString(R.string.kCommandBroadcast))
                                intent.putExtra("good", json)
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)

                                if (json)
                                    (activity.getApplication() as RenraRenApplication).tempUnit.isProgramNeedsGetLastReading = true
                            }
                        }
                        builder.show()
                    }
                }
                activity.UPDATE_SUCCESS_DELETE -> {
                    if (activity.loadingBarView.isActive) {
                        activity.loadingBarView.dismiss(1000)

                        // Empties the local step list before returning the "toNavigateTableList"
                        // result, so the caller can return to the table list.
                        activity.deleteProgramFromLocal()
                        val intent = Intent()
                        intent.putExtra("result", "toNavigateTableList")
                        activity.setResult(Activity.RESULT_OK, intent)
                        activity.finish()
                    }
                }
                // On failure the bar switches to the error message and icon, then dismisses after
                // 1000 ms; the activity stays open.
                activity.UPDATE_FAIL -> if (activity.loadingBarView.isActive) {
                    val message = activity.resources.getString(R.string.data_update_failure)
                    activity.loadingBarView.setViewModel(message, false, false, true, R.drawable.error, R.color.valley_gray_color)
                    activity.loadingBarView.dismiss(1000)
                }
            }
        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_singleselection_filter_options
    }
    /**
     * Looks the program up in thisUnit rather than tempUnit and only clears its steps; the program
     * entry stays in the table. Does nothing if thisUnit is not initialized.
     */
    fun deleteProgramFromLocal() {
        if (isThisUnitInitialized()) {
            val unitTemp = thisUnit
            val programUnit =
                (unitTemp as PivotController).getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS, programNum) as Program
            if (programUnit.programStepsList != null)
                programUnit.programStepsList.clear()
        }

    }

    /**
     * Logs only when thisUnit is initialized; the wheel-size list is always sent empty.
     */
    private fun trackDeviceCommandEvent(commandType: String) {
        if (isThisUnitInitialized()) {
            val serialNumber: String = thisUnit.serial
            val unitType = thisUnit.unitType.toString()
            val lateralWheelSize = ArrayList<String>()
            val lateralType: String = thisUnit.lateralType
            FirebaseAnalyticsManager.logEvent("button_click",
                FirebaseAnalyticsManager.getDeviceCommandsParams(
                    "add_command_to_app_tray", serialNumber, unitType, commandType, lateralWheelSize, lateralType, "Programs"))
        }
    }

    /**
     * A callback for receiving a persistent or one-time choice; this activity does not implement
     * it.
     */
    interface ProgramFrequencyOptionReceiver {
        fun onProgramFrequencyOptionReceived(isPersistenceSelected: Boolean)
    }

    fun trackDeviceInteractionsParams(label: String, source: Int) {
        if (isThisUnitInitialized()) {
            val serialNumber: String = thisUnit.serial
            val unitType = thisUnit.unitType.toString()
            // For example, programNum 3 gives the position "Program 3".
            val position: String = "Program $source"
            val lateralWheelSize = ArrayList<String>()
            val lateralType: String = thisUnit.lateralType
            FirebaseAnalyticsManager.logEvent("button_click",
                FirebaseAnalyticsManager.getProgramDeviceInteractionsParams(
                    "Programs_Detail_View_Click_Events", serialNumber, unitType, label, position, lateralWheelSize, lateralType, "Programs"))
        }
    }

    companion object {
        /**
         * Request code for the frequency sub-screen, matched in onActivityResult.
         */
        const val FREQUENCY_CODE = 201
    }
}
