/*
 * Shows a searchable list for choosing a country or a state, picked by the "selectionInputType"
 * extra, and then returns either to the calling screen or to AccountMgmtActivity. Confirming a
 * country starts a background states task on a plain thread. Three local broadcasts (request,
 * success, failure) are each turned into a Message for a main-looper handler, which shows,
 * dismisses or flags the loading bar. The receivers are registered in onStart and removed in
 * onStop, so broadcasts sent while the screen is stopped are not received. Up navigation writes
 * inputValue into tempObj and replaces AccountManagement.countrySel before leaving.
 */
package com.torvotor.valley365.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.CountrySelection
import com.torvotor.valley365.adapters.SelectionInputAdapter
import com.torvotor.valley365.dataobjects.AccountManagement
import com.torvotor.valley365.dataobjects.tempObj
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.Utils
import java.lang.ref.WeakReference
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.LoadingBarView

class SelectionInputActivity : BaseActivity() {

    /**
     * The values are display strings that are compared directly against the "selectionInputType"
     * extra, so callers must send exactly "Country" or "State" for the country and state branches
     * to run.
     */
    enum class ActivityTitle(var value: String) {
        COUNTRY("Country"),
        STATE("State")
    }
    lateinit var loadingBarView: LoadingBarView
    /**
     * Holds the countryInput or stateInput extra for the two known titles, or the title itself
     * otherwise; Up navigation writes it back to tempObj unchanged.
     */
    var inputValue: String? = null
    var activityTitle: String? = null
    lateinit var requestHandler: SelectionInputRequestHandler

    /**
     * Message codes the handler compares against msg.what; the receivers below send one each.
     */
    val COUNTRY_SELECTION_REQUEST = 100
    val COUNTRY_SELECTION_SUCCESS = 200
    val COUNTRY_SELECTION_ERRROR = 300
    var isBillingAddress: Boolean = false
    var isComingFromContact: Boolean = false
    lateinit var searchArea: SearchView
    private var adapter: SelectionInputAdapter? = null

    // This handler is must to be kept as static class, else if will leak the activity by calling 'handleMessage'
    class SelectionInputRequestHandler(thisActivity: SelectionInputActivity) : Handler(Looper.getMainLooper()) {
        private val _thisActivity = WeakReference(thisActivity)
        override fun handleMessage(msg: Message) {
            val activity = _thisActivity.get()
            val what = msg.what

            // The !! throws if the activity has been collected while a message was still queued,
            // since the weak reference then returns null.
            if (what == activity!!.COUNTRY_SELECTION_REQUEST) {
                val waitingText = activity.getString(R.string.selecting_country_status_title)
                activity.loadingBarView.setViewModel(waitingText, false, true, false, -1, R.color.agsense_light_green)
                activity.loadingBarView.show()
            } else if (what == activity.COUNTRY_SELECTION_SUCCESS) {
                // Success only acts while the bar is active, which normally means a request
                // message showed it first; callIntent runs only once dismissImmediately has really
                // left the bar inactive, so a success with no visible bar navigates nowhere.
                if (activity.loadingBarView.isActive) {
                    activity.loadingBarView.dismissImmediately()
                    if (!activity.loadingBarView.isActive) {
                        activity.callIntent()
                    }
                }
            } else if (what == activity.COUNTRY_SELECTION_ERRROR) {
                if (activity.loadingBarView.isActive) {
                    // Failure keeps the user on this screen: the bar switches to the error text
                    // and red icon, then dismisses with a delay of 1000.
                    val errorText =
                        activity.getString(R.string.error_selecting_country_status_title)
                    activity.loadingBarView.setViewModel(
                        errorText,
                        false,
                        false,
                        true,
                        R.drawable.red_x,
                        R.color.agsense_light_red
                    )
                    activity.loadingBarView.dismiss(1000)
                }
            }
        }
    }

    private val countrySelectionRequestedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The receiver does no UI work itself; it queues a message so all loading bar changes
            // go through handleMessage on the main looper.
            val msg = Message.obtain(requestHandler, COUNTRY_SELECTION_REQUEST)
            requestHandler.sendMessage(msg)

        }
    }

    private val countrySelectionSuccessReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val msg = Message.obtain(requestHandler, COUNTRY_SELECTION_SUCCESS)
            requestHandler.sendMessage(msg)
        }
    }

    private val countrySelectionFailedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val msg = Message.obtain(requestHandler, COUNTRY_SELECTION_ERRROR)
            requestHandler.sendMessage(msg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be created before onStart registers the receivers, because they read the lateinit
        // requestHandler.
        requestHandler = SelectionInputRequestHandler(this)
        // Non-tablet devices are locked to portrait.
        if (!resources.getBoolean(R.bool.isTablet)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_selection_input)
        val actionBar = supportActionBar
        // Without the extra the title is null, so inputValue becomes null and neither menu branch
        // runs.
        activityTitle = intent.getStringExtra("selectionInputType")
        isBillingAddress = intent.getBooleanExtra("isBillingAddress", false)
        isComingFromContact = intent.getBooleanExtra("isFromContact", false)
        actionBar?.title = activityTitle
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)

        loadingBarView = findViewById<View>(R.id.loadingBarViewSelectInputScreen) as LoadingBarView
        loadingBarView.visibility = View.INVISIBLE
        // For example, selectionInputType "State" reads the stateInput extra, while an unknown
        // title such as "City" makes inputValue "City".
        inputValue = when (activityTitle) {
            ActivityTitle.COUNTRY.value -> {
                intent.getStringExtra("countryInput")
            }
            ActivityTitle.STATE.value -> {
                intent.getStringExtra("stateInput")
            }
            else -> {
                activityTitle
            }
        }

        initView()
    }

    /**
     * Sets up the vertical list with dividers and wires the search box to the adapter's filter.
     */
    private fun initView() {
        val recyclerView =
            findViewById<RecyclerView>(R.id.selection_input_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val decoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        decoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        recyclerView.addItemDecoration(decoration)
        adapter = SelectionInputAdapter(this)
        recyclerView.adapter = adapter
        searchArea = findViewById(R.id.search_selection_input)
        // A tap on the collapsed search view expands it for typing.
        searchArea.setOnClickListener {
            searchArea.isIconified = false
        }
        searchArea.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submit and each text change both filter the same way; returning false leaves
            // SearchView's default handling in place.
            override fun onQueryTextSubmit(query: String): Boolean {
                if (adapter != null) {
                    adapter?.filter?.filter(query)
                }
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                if (adapter != null) {
                    adapter?.filter?.filter(query)
                }
                return false
            }

        })
    }


    override fun onStart() {
        super.onStart()
        registerDataBroadcasts()
    }


    /**
     * The action names come from string resources and must match the names the broadcasting code
     * uses, or the receivers never fire.
     */
    private fun registerDataBroadcasts() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
            countrySelectionRequestedReceiver,
            IntentFilter(this.getString(R.string.kCountrySelectionBroadcast))
        )

        LocalBroadcastManager.getInstance(this).registerReceiver(
            countrySelectionSuccessReceiver,
            IntentFilter(this.getString(R.string.kCountrySelectionSuccessBroadcast))
        )

        LocalBroadcastManager.getInstance(this).registerReceiver(
            countrySelectionFailedReceiver,
            IntentFilter(this.getString(R.string.kCountrySelectionFailBroadcast))
        )
    }

    // BroadcastReceivers are unregistered when the view is not shown on the screen.
    override fun onStop() {
        super.onStop()
        unregisterDataBroadcasts()
    }

    /**
     * Each receiver must be unregistered in the same LocalBroadcastManager it was registered with,
     * matching registerDataBroadcasts call for call.
     */
    private fun unregisterDataBroadcasts() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(countrySelectionRequestedReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(countrySelectionSuccessReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(countrySelectionFailedReceiver)
    }

    /**
     * From a contact the activity just finishes, returning to its caller; otherwise CLEAR_TOP
     * brings back an existing AccountMgmtActivity and drops anything above it.
     */
    private fun callIntent() {
        if (isComingFromContact) {
            finish()
        } else {
            val mIntent = Intent(this, AccountMgmtActivity::class.java)
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(mIntent)
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.activity_editor, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The confirm item reflects whether the current selection has changed; for any other title
        // the menu is left as inflated.
        if (activityTitle == ActivityTitle.COUNTRY.value) {
            setMenuIconState(AccountManagement.countrySel.isCountryChanged, menu)
        } else if (activityTitle == ActivityTitle.STATE.value) {
            setMenuIconState(AccountManagement.stateSel.isStateChanged, menu)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Assumes the confirm action is item 0 of activity_editor; null leaves the item untouched,
     * false disables it and dims the icon to alpha 130 of 255.
     */
    private fun setMenuIconState(isEnabled: Boolean?, menu: Menu) {
        if (isEnabled == true) {
            menu.getItem(0).isEnabled = true
            menu.getItem(0).icon?.alpha = 255
        } else if (isEnabled == false) {
            menu.getItem(0).isEnabled = false
            menu.getItem(0).icon?.alpha = 130
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Up restores the incoming value: inputValue, still the extra passed in, is written to the
        // billing or regular field of tempObj depending on isBillingAddress, and countrySel is
        // replaced with a CountrySelection built from false.
        if (id == android.R.id.home) {
            if (isComingFromContact) {
                if (activityTitle == ActivityTitle.COUNTRY.value) {
                    AccountManagement.countrySel = CountrySelection(false, isBillingAddress)
                    if (isBillingAddress) {
                        tempObj.billingCountry = inputValue
                    } else {
                        tempObj.country = inputValue
                    }
                } else if (activityTitle == ActivityTitle.STATE.value) {
                    AccountManagement.countrySel = CountrySelection(false, isBillingAddress)
                    if (isBillingAddress) {
                        tempObj.billingState = inputValue
                    } else {
                        tempObj.state = inputValue
                    }
                }
                finish()
            } else {
                // Same write-back as the contact branch, but the user is then sent to
                // AccountMgmtActivity instead of simply finishing.
                val mIntent = Intent(this, AccountMgmtActivity::class.java)

                if (activityTitle == ActivityTitle.COUNTRY.value) {
                    AccountManagement.countrySel = CountrySelection(false, isBillingAddress)
                    if (isBillingAddress) {
                        tempObj.billingCountry = inputValue
                    } else {
                        tempObj.country = inputValue
                    }
                } else if (activityTitle == ActivityTitle.STATE.value) {
                    AccountManagement.countrySel = CountrySelection(false, isBillingAddress)
                    if (isBillingAddress) {
                        tempObj.billingState = inputValue
                    } else {
                        tempObj.state = inputValue
                    }
                }
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(mIntent)
                finish()
            }

        } else if (id == R.id.menu_editor_confirm) {
            // Offline, no branch runs and only the network alert is shown.
            if (NetworkUtils(this).isNetworkOnline()) {
                if (activityTitle == ActivityTitle.COUNTRY.value) {
                    val mAccount = AccountManagement()
                    // For a country nothing navigates here; leaving the screen is left to
                    // callIntent, reached through the success message.
                    val getStatesTask = RenraRenApplication.GetStatesTask(mAccount, this)
                    val statesThread = Thread(getStatesTask)
                    statesThread.start()
                } else if (activityTitle == ActivityTitle.STATE.value) {
                    // A state needs no request, so confirming leaves at once by the same route
                    // callIntent uses.
                    if (isComingFromContact) {
                        finish()
                    } else {
                        val mIntent = Intent(this, AccountMgmtActivity::class.java)
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(mIntent)
                        finish()
                    }
                }
            } else {
                Utils.showNetworkErrorAlert(this)
            }
        }

        // The superclass is called for every item, including ones already handled above.
        return super.onOptionsItemSelected(item)
    }
}
