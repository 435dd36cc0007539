/*
 * Shows a list of alerts with a two-button bar that switches between alerts timestamped today and
 * the full alertsList, plus a category filter picked in AlertsFilterActivity and a text search.
 * Every path that changes the view does the same three things: it picks displayAlertList, asks the
 * adapter to filter by selectedAlerts and then by alertSearchText, and switches between the list
 * and NoContentAvailableView. The adapter reports back through onSearchListEmpty and
 * onSearchListAvail, and it reports row taps through onAlertClicked. On tablets a tapped alert
 * fills a details pane in place; on phones the host TabbedNavigationActivity is asked to present
 * it. List contents, the day choice, the search text and the category selection live in the
 * companion object, so every instance shares them and they outlive view recreation.
 */
package com.torvotor.valley365.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.torvotor.embrace.utilities.EmbraceManager
import com.torvotor.valley365.accountmodule.extensions.gone
import com.torvotor.valley365.accountmodule.extensions.visible
import com.torvotor.valley365.activities.AlertsFilterActivity
import com.torvotor.valley365.activities.DeviceActivity
import com.torvotor.valley365.activities.DeviceTabletActivity
import com.torvotor.valley365.activities.TabbedNavigationActivity
import com.torvotor.valley365.adapters.AlertsAdapter
import com.torvotor.valley365.adapters.AlertsFilterAdapter
import com.torvotor.valley365.dataobjects.Alerts
import com.torvotor.valley365.dataobjects.Recipients
import com.torvotor.valley365.dataobjects.parseAndFormatDateTime
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.utilities.showTooltip
import com.torvotor.valley365.views.ButtonBarView
import com.torvotor.valley365.views.NoContentAvailableView

import java.text.SimpleDateFormat
import java.util.Date

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout

import org.torvotor.alerts.analytics.AlertsAnalyticsManager
import org.torvotor.alerts.ui.activities.AlertSettingsActivity

/**
 * Implements both adapter interfaces so the adapter can report taps and whether filtering left any
 * rows.
 */
class AlertsFragment : Fragment(), AlertsAdapter.AlertListSelectionListener, AlertsAdapter.SearchFilterCallback  {
    private lateinit var buttonBarLayout: LinearLayout
    var alertAdapter: AlertsAdapter? = null
    lateinit var listButtonView: ButtonBarView
    private lateinit var filterButton: Button
    private lateinit var searchView: SearchView
    private lateinit var infoIcon: AppCompatImageView
    private lateinit var alertListRecyclerView: RecyclerView
    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var tabletLayout: LinearLayout
    lateinit var noContentAvailableView: NoContentAvailableView
    lateinit var roundedFrameLayout: RoundedFrameLayout

    /**
     * These start as detached TextViews in onCreateView because initAlertDetailsView passes them
     * to removeView before creating any, and reading an unassigned lateinit property would throw.
     */
    lateinit var name: TextView
    lateinit var contact: TextView
    private var tooltipPopup: PopupWindow? = null
    /**
     * Every TextView added to the details pane for the current alert, kept so the next selection
     * can remove all of them, not just the last pair.
     */
    private val recipientViews = ArrayList<View>()

    /**
     * Label shown on the filter button; it comes from the filter screen's result and is reset to
     * the all-categories title.
     */
    private var selectedAlertNameList = ""

    /**
     * One-shot timer started in onCreateView; kept so onDestroy can cancel it.
     */
    var timer: CountDownTimer? = null

    private final val TAG = "AlertsFragment"

    /**
     * Builds the UI and wires its listeners only when alertsList has entries; otherwise it shows
     * the "no alerts" state and never creates an adapter, so alertAdapter stays null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(TAG, "onCreateView")
        val ctx = context
        val root = View.inflate(ctx, R.layout.fragment_alert, null)

        buttonBarLayout = root.findViewById(R.id.button_bar_layout)
        noContentAvailableView = root.findViewById(R.id.no_content_available_view)
        listButtonView = root.findViewById(R.id.alert_list_button_view)
        listButtonView.roundedFrameLayout.cornerRadius = 7.0f
        filterButton = root.findViewById(R.id.filter_button)
        searchView = root.findViewById(R.id.search_view)
        infoIcon = root.findViewById(R.id.info_icon)
        alertListRecyclerView = root.findViewById(R.id.alert_list)
        refreshLayout = root.findViewById(R.id.refresh_layout)
        roundedFrameLayout = root.findViewById(R.id.rounded_frame_layout)
        setHasOptionsMenu(true)
        roundedFrameLayout.cornerRadius = 7.0f
        name = TextView(ctx)
        contact = TextView(ctx)

        // Each new view starts with the all-categories label, matching the selectedAlerts reset
        // below.
        selectedAlertNameList = this.getString(R.string.all_categories_title)

        // tabletLayout is assigned only on tablets, so every later access is behind the same
        // isTablet check; on a phone that lateinit field would throw if read.
        if (requireActivity().resources.getBoolean(R.bool.isTablet)) {
            tabletLayout = root.findViewById(R.id.alert_frag_multipane_layout)
        }

        // Both branches leave selectedAlerts holding exactly one entry, the all-categories value,
        // so any earlier category choice is dropped when the view is created.
        if (selectedAlerts.size > 0) {
            selectedAlerts.clear()
            selectedAlerts.add(RenraRenApplication.AlertsFilterType.ALL_CATEGORIES.toString(activity))
        } else {
            selectedAlerts.add(RenraRenApplication.AlertsFilterType.ALL_CATEGORIES.toString(activity))
        }

        if (alertsList.isNotEmpty()) {
            // Button 0 is "today" and button 1 is "thirty days"; the handlers and
            // updateAlertsRecyclerView rely on these indices.
            listButtonView.setButtonsWithText(2)
            val buttonNames = ArrayList<String>()
            buttonNames.add(getString(R.string.today_title))
            buttonNames.add(getString(R.string.thirty_days_title))
            listButtonView.setButtonNames(buttonNames)
            listButtonView.selectButtonWithTextAtIndex(0)
            // The adapter is built from displayAlertList as it stands at this moment.
            setUpAlertListRecyclerView()

            val todayButton = listButtonView.getButtonWithTextAtIndex(0)!!
            todayButton.setOnClickListener {
                listButtonView.selectButtonWithTextAtIndex(0)
                isTodaySelected = true
                isThirtyDaysSelected = false
                // Today's subset is rebuilt from alertsList on every tap, so alerts added by a
                // refresh are included.
                displayAlertList = todayAlertList(alertsList) as ArrayList<Alerts>
                if (displayAlertList.size == 0) {
                    if (requireActivity().resources.getBoolean(R.bool.isTablet)) {
                        tabletLayout.visibility = View.INVISIBLE
                    }
                    showNoResultsView()
                    noContentAvailableView.visibility = View.VISIBLE
                    // The empty view's button resets filters and search, and the listener is set
                    // again each time this view is shown.
                    noContentAvailableView.button!!.setOnClickListener {
                        clearAlertsFiltersAndSearch()
                    }
                }
                else {
                    if (requireActivity().resources.getBoolean(R.bool.isTablet)) {
                        tabletLayout.visibility = View.VISIBLE
                    }
                    alertListRecyclerView!!.visibility = View.VISIBLE
                    noContentAvailableView.visibility = View.INVISIBLE
                    // Categories are applied first and the search text second; the text filter
                    // goes through Android's Filter, which publishes its results later and leads
                    // to the onSearchListEmpty or onSearchListAvail callback.
                    alertAdapter!!.filterByAlertCategories(selectedAlerts)
                    alertAdapter!!.filter.filter(alertSearchText)
                }
                // Clearing the pool discards cached row views, so rows for the new list are bound
                // on fresh views rather than on recycled ones from the previous list.
                alertListRecyclerView.recycledViewPool.clear()
                alertAdapter?.notifyDataSetChanged()
            }

            val thirtyDaysButton = listButtonView.getButtonWithTextAtIndex(1)!!
            thirtyDaysButton.setOnClickListener {
                listButtonView.selectButtonWithTextAtIndex(1)
                isThirtyDaysSelected = true
                isTodaySelected = false
                if (requireActivity().resources.getBoolean(R.bool.isTablet)) {
                    tabletLayout.visibility = View.VISIBLE
                }
                // No date check and no empty check here: whatever alertsList currently holds is
                // shown, and the list was non-empty when this branch was wired.
                displayAlertList = alertsList
                alertListRecyclerView!!.visibility = View.VISIBLE
                noContentAvailableView.visibility = View.INVISIBLE
                alertAdapter!!.filterByAlertCategories(selectedAlerts)
                alertAdapter!!.filter.filter(alertSearchText)
                alertListRecyclerView.recycledViewPool.clear()
                alertAdapter?.notifyDataSetChanged()
            }

            // The label stays blank until onResume writes filterButtonTitle.
            filterButton.text = ""
            filterButton.setOnClickListener {
                // Clears the shared AlertsFilterAdapter.isCategoryChanged flag before each launch
                // of the filter screen.
                AlertsFilterAdapter.isCategoryChanged = false

                val intent = Intent(activity, AlertsFilterActivity::class.java)
                // The current selection goes out under "selectedAlerts"; the reply arrives in
                // onActivityResult under request code ALERT_FILTER_OPTIONS.
                intent.putExtra("selectedAlerts", selectedAlerts)
                startActivityForResult(intent, ALERT_FILTER_OPTIONS)
            }

            // When online, the host activity handles the refresh and the spinner is not stopped
            // here; when offline, the spinner is stopped at once and a network error is shown.
            refreshLayout.setOnRefreshListener {
                if (NetworkUtils((requireContext())).isNetworkOnline) {
                    (activity as TabbedNavigationActivity).refreshData()
                } else {
                    refreshLayout.isRefreshing = false
                    Utils.showNetworkErrorAlert(requireContext())
                }
            }

            // Expanding search hides the info icon and dismisses any open tooltip so the two don't
            // overlap.
            searchView.setOnClickListener {
                searchView.isIconified = false

                infoIcon.gone()

                if (tooltipPopup != null) {
                    tooltipPopup!!.dismiss()
                }
            }

            // Returning early while a tooltip is already showing keeps a second popup and a
            // duplicate analytics event from being created.
            infoIcon.setOnClickListener { v ->

                if (tooltipPopup != null && tooltipPopup!!.isShowing) {
                    return@setOnClickListener
                }

                FirebaseAnalyticsManager.logEvent(
                    "button_click",
                    FirebaseAnalyticsManager.getIntuitiveSearchParams("Alerts")
                )

                tooltipPopup = showTooltip(v, requireActivity())
                searchView.clearFocus()
            }

            // Both callbacks store the text in the shared alertSearchText so later reloads and day
            // switches reapply it; returning false leaves SearchView's default handling in place.
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(s: String): Boolean {
                    alertSearchText = s
                    alertAdapter!!.filter.filter(s)
                    return false
                }

                override fun onQueryTextChange(s: String): Boolean {
                    alertSearchText = s
                    alertAdapter!!.filter.filter(s)
                    return false
                }
            })

            // Returning false lets SearchView close as usual, and the info icon that was hidden on
            // expand comes back.
            searchView.setOnCloseListener {
                infoIcon.visible()
                false
            }
            // Refreshes the list once, a second after the view is created
            timer = object : CountDownTimer(1000, 1000) {
                // The tick interval equals the total time, so only onFinish does any work.
                override fun onTick(p0: Long) {
                }

                override fun onFinish() {
                    updateAlertsRecyclerView()
                }
            }
            timer!!.start()
        }
        else {
            // No alerts at all: the whole list area is hidden and the "nothing to display" view
            // replaces it.
            if (requireActivity().resources.getBoolean(R.bool.isTablet)) {
                tabletLayout.visibility = View.INVISIBLE
            }
            refreshLayout.visibility = View.INVISIBLE
            showNothingToDisplayView()
            noContentAvailableView.visibility = View.VISIBLE
        }

        // A serial passed in through receiveDeviceSerial before this view existed becomes a
        // submitted search query. The visibility check skips this when showNothingToDisplayView
        // has hidden the search box, which is also the case where no query listener was set.
        if (deviceSerial.isNotEmpty()) {
            if (searchView.visibility == View.VISIBLE) {
                searchView.isIconified = false
                infoIcon.visible()
                searchView.clearFocus()
                searchView.setQuery(deviceSerial, true)
            }
        }
        EmbraceManager.stopEmbraceTracking("Alert")
        return root
    }

    /**
     * Chooses the list from the two shared flags. Before either button has been tapped both are
     * false, so it falls back to button 0 and today's alerts, the same as an explicit "today"
     * choice. It then applies the same empty/non-empty handling as the button handlers. It is
     * called by the startup timer, after a filter result, and after a reset.
     */
    fun updateAlertsRecyclerView() {
        if (isTodaySelected) {
            listButtonView.selectButtonWithTextAtIndex(0)
            displayAlertList = todayAlertList(alertsList) as ArrayList<Alerts>
        } else if (isThirtyDaysSelected) {
            listButtonView.selectButtonWithTextAtIndex(1)
            displayAlertList = alertsList
        } else {
            listButtonView.selectButtonWithTextAtIndex(0)
            displayAlertList = todayAlertList(alertsList) as ArrayList<Alerts>
        }
        if (displayAlertList.size == 0) {
            if (requireActivity().resources.getBoolean(R.bool.isTablet)) {
                tabletLayout.visibility = View.INVISIBLE
            }
            showNoResultsView()
            noContentAvailableView.visibility = View.VISIBLE
            noContentAvailableView.button!!.setOnClickListener {
                clearAlertsFiltersAndSearch()
            }
        }
        else {
            if (requireActivity().resources.getBoolean(R.bool.isTablet)) {
                tabletLayout.visibility = View.VISIBLE
            }
            alertListRecyclerView!!.visibility = View.VISIBLE
            noContentAvailableView.visibility = View.INVISIBLE
            alertAdapter!!.filterByAlertCategories(selectedAlerts)
            alertAdapter!!.filter.filter(alertSearchText)
        }
        alertListRecyclerView.recycledViewPool.clear()
        alertAdapter?.notifyDataSetChanged()
    }

    /**
     * Writes the companion field, so the serial is read by whichever instance next runs
     * onCreateView.
     */
    fun receiveDeviceSerial(deviceSerial: String) {
        Log.i("deviceSerial", deviceSerial)
        AlertsFragment.deviceSerial = deviceSerial
    }

    /**
     * Runs once per onCreateView, so each created view gets one divider decoration and one
     * adapter.
     */
    private fun setUpAlertListRecyclerView() {
        Log.d(TAG, "setUpAlertListRecyclerView")
        val appCompatActivity = activity as AppCompatActivity
        alertAdapter = AlertsAdapter(appCompatActivity, displayAlertList)
        val llm = LinearLayoutManager(activity)
        alertListRecyclerView.layoutManager = llm
        val itemDecoration = DividerItemDecoration(
                activity, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        alertListRecyclerView!!.addItemDecoration(itemDecoration)
        // Registers this fragment for tap and search-result callbacks before the adapter is
        // attached.
        alertAdapter!!.alertListSelectionListener = this
        alertAdapter!!.searchFilterCallback = this
        alertListRecyclerView!!.adapter = alertAdapter
    }

    /**
     * Restores the label on every resume, which picks up a value set in onActivityResult while the
     * filter screen was open.
     */
    override fun onResume() {
        super.onResume()

        filterButton.text = filterButtonTitle
    }

    /**
     * Registers itself with a TabbedNavigationActivity host so that activity can reach this
     * fragment; other hosts are ignored.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (activity != null) {
            if (activity is TabbedNavigationActivity) {
                val tabbedNavigationActivity = activity as TabbedNavigationActivity?
                tabbedNavigationActivity?.setAlertsFragment(this)
            }
        }
    }

    /**
     * Read on each access, so it always reflects the current selectedAlertNameList.
     */
    private val filterButtonTitle: String
        get() {
            return selectedAlertNameList
        }

    /**
     * Only a RESULT_OK reply to the filter request changes anything; a cancelled filter screen
     * leaves the current selection. A successful reply must carry both extras, because the
     * non-null assertions throw if either is missing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == ALERT_FILTER_OPTIONS) {

            if (resultCode == Activity.RESULT_OK) {

                selectedAlertNameList = data!!.getStringExtra("selectedAlertNameList")!!
                // The companion list is replaced by the list read from the intent, not updated in
                // place.
                selectedAlerts = data.getStringArrayListExtra("selectedAlerts")!!

                updateAlertsRecyclerView()
            }
        }
    }

    /**
     * Guarded by isAdded because it also runs from the adapter's filter callbacks, which can
     * arrive after detachment. On phones the search box stays visible so the query can be edited;
     * the call differs from showNothingToDisplayView only in its fourth argument.
     */
    private fun showNoResultsView() {
        if (isAdded && activity != null) {
            val message = this.getString(R.string.no_results_message)
            val buttonText = this.getString(R.string.reset_filters_title)
            val drawable = resources.getDrawable(R.drawable.tab_alerts_large)
            noContentAvailableView.setViewModel(drawable, message, buttonText, true, true)
            if (!requireActivity().resources.getBoolean(R.bool.isTablet)) {
                searchView.visibility = View.VISIBLE
                alertListRecyclerView!!.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Used when alertsList is empty, so search, the info icon and the day buttons are all removed
     * along with the list.
     */
    private fun showNothingToDisplayView() {
        if (isAdded && activity != null) {
            val message = this.getString(R.string.no_alerts_message)
            val buttonText = this.getString(R.string.reset_filters_title)
            val drawable = resources.getDrawable(R.drawable.tab_alerts_large)
            noContentAvailableView.setViewModel(drawable, message, buttonText, false, true)
            searchView.visibility = View.GONE
            infoIcon.visibility = View.GONE
            buttonBarLayout.visibility = View.GONE
            alertListRecyclerView.visibility = View.INVISIBLE
        }
    }

    /**
     * Keeps alerts whose txt_time, reduced to a dd/MM/yy string, equals today's string. A null
     * txt_time gives null, and a parse failure gives "", so neither matches and both are dropped.
     * An exception while iterating returns only the alerts collected up to that point.
     */
    private fun todayAlertList(inputList: List<Alerts>): List<Alerts> {
        val tmpList: MutableList<Alerts> = ArrayList()

        try {
            for (alerts in inputList) {
                if (alerts.txt_time?.let { parseAndFormatDateTimeLocal(it) } == todayDate())
                {
                    tmpList.add(alerts)
                }
            }
        } catch (e: Exception) {
        }

        return tmpList
    }

    private fun parseAndFormatDateTimeLocal(dateString: String): String {
        return try {
            // The parse format comes from Alerts.txtTimeFormatter, so the input must match that
            // format or this falls back to "".
            val date = Alerts.txtTimeFormatter.parse(dateString)
            // Only day, month and two-digit year are kept, so an alert at 00:05 and one at 23:55
            // on the same day both match.
            val formatter = SimpleDateFormat("dd/MM/yy")
            formatter.format(date)
        } catch (e: Exception) {
            println(e)
            ""
        }
    }
    /**
     * Uses the same pattern and the default time zone as the local parse, so string equality means
     * the same calendar day on this device.
     */
    private fun todayDate () : String {
        val formatter = SimpleDateFormat("dd/MM/yy")
        val date = Date()
        return formatter.format(date)
    }

    /**
     * Tablets fill the in-pane details view; phones delegate to the host, which must be a
     * TabbedNavigationActivity for the cast to succeed.
     */
    override fun onAlertClicked(selectedAlert: Alerts) {
        if (requireActivity().resources.getBoolean(R.bool.isTablet)) {
            initAlertDetailsView(
                    selectedAlert.alert_name,
                    selectedAlert.device_name,
                    selectedAlert.txt_time,
                    selectedAlert.txt_msg,
                    selectedAlert.recepients,
                    selectedAlert.serial.toString()
            )
        } else {
            (activity as TabbedNavigationActivity).presentAlertDetailsActivity(
                selectedAlert
            )
        }
    }

    /**
     * All views are looked up in this fragment's root, so it needs a created view (requireView)
     * and a non-null recipients list.
     */
    private fun initAlertDetailsView(
            alertName: String?,
            deviceName: String?,
            dateCreated: String?,
            alertStatus: String?,
            recipientsList: ArrayList<Recipients>?,
            serial: String
    ) {
        requireView().findViewById<TextView>(R.id.alert_details_name)
            .text = alertName
        requireView().findViewById<TextView>(R.id.alert_details_device)
            .text = deviceName
        requireView().findViewById<TextView>(R.id.alert_details_date)
            .text = dateCreated?.let { parseAndFormatDateTime(it) }
        requireView().findViewById<TextView>(R.id.alert_details_Status_data)
            .text = alertStatus
        // Each recipient gets its own TextViews. The ones shown for the previous alert are
        // detached first, so only the current alert's recipients remain in the pane.
        requireView().findViewById<LinearLayout>(R.id.alert_details_layout).removeView(name)
        requireView().findViewById<LinearLayout>(R.id.alert_details_layout).removeView(contact)
        for (view in recipientViews) {
            requireView().findViewById<LinearLayout>(R.id.alert_details_layout).removeView(view)
        }
        recipientViews.clear()

        // Each recipient adds a name TextView and then a contact TextView; three recipients add
        // six views, and recipientViews then holds six entries. The name and contact fields end up
        // pointing at the last pair.
        for (i in 0 until recipientsList!!.size) {
            name = TextView(requireContext())
            contact = TextView(requireContext())
            // Twenty pixels above each name and two above each contact put each pair together and
            // space it from the next.
            name.setPadding(0, 20, 0, 0)
            contact.setPadding(0, 2, 0, 0)
            name.setTextAppearance(android.R.style.TextAppearance_Medium)
            contact.setTextAppearance(android.R.style.TextAppearance_Medium)
            name.setTextColor(resources.getColor(R.color.agsense_dark_text_color))

            name.text = recipientsList[i].name
            contact.text = recipientsList[i].contact
            requireView().findViewById<LinearLayout>(R.id.alert_details_layout).addView(name)
            requireView().findViewById<LinearLayout>(R.id.alert_details_layout).addView(contact)
            recipientViews.add(name)
            recipientViews.add(contact)
        }

        // The click listener is replaced on every selection, so it always uses the serial of the
        // alert shown last.
        val show_device: View = requireView().findViewById<Button>(R.id.btn_show_device)

        show_device.setOnClickListener {
            // The tablet flag decides which device screen to open.
            val intent = if (resources.getBoolean(R.bool.isTablet)) {
                Intent(activity, DeviceTabletActivity::class.java)
            } else {
                Intent(activity, DeviceActivity::class.java)
            }

            val app = requireActivity().application as RenraRenApplication
            // The device screen is started only after the application has made the unit with this
            // serial current; an unknown serial shows a toast instead.
            val unitWithSerial: Unit? = app.getUnitWithSerial(serial)
            if (unitWithSerial != null) {
                app.setCurrentUnit(unitWithSerial.identifier)
                startActivity(intent)
            } else {
                Toast.makeText(requireContext(), "This device isn't available!", Toast.LENGTH_SHORT).show()
            }

        }
    }

    /**
     * Called by the adapter when filtering leaves no rows; it shows the no-results view with its
     * reset button.
     */
    override fun onSearchListEmpty() {
        if (isAdded && activity != null) {
            if (requireActivity().resources.getBoolean(R.bool.isTablet)) {
                tabletLayout.visibility = View.INVISIBLE
            }
            showNoResultsView()
            noContentAvailableView.visibility = View.VISIBLE
            noContentAvailableView.button!!.setOnClickListener {
                clearAlertsFiltersAndSearch()
            }
        }
    }

    /**
     * Called by the adapter when filtering leaves rows; it reverses onSearchListEmpty.
     */
    override fun onSearchListAvail() {
        if (isAdded && activity != null) {
            if (requireActivity().resources.getBoolean(R.bool.isTablet)) {
                tabletLayout.visibility = View.VISIBLE
            }
            alertListRecyclerView!!.visibility = View.VISIBLE
            noContentAvailableView.visibility = View.INVISIBLE
        }
    }

    /**
     * Puts search and categories back to the state onCreateView starts with, then reloads the list
     * through updateAlertsRecyclerView.
     */
    private fun clearAlertsFiltersAndSearch() {
        alertSearchText = ""
        selectedAlerts.clear()
        selectedAlerts.add(RenraRenApplication.AlertsFilterType.ALL_CATEGORIES.toString(activity))
        selectedAlertNameList = this.getString(R.string.all_categories_title)
        filterButton.text = selectedAlertNameList
        updateAlertsRecyclerView()
        searchView.isIconified = true
        searchView.isIconified = true
        // The keyboard is hidden only when some view in the activity holds focus, since the window
        // token comes from that view.
        searchView.clearFocus()
        if (requireActivity().currentFocus != null) {
            val imm = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireActivity().currentFocus?.windowToken, 0)
        }
    }

    /**
     * Cancelling the timer stops onFinish from calling updateAlertsRecyclerView after the fragment
     * is gone, where requireActivity would throw.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (tooltipPopup != null) {
            tooltipPopup!!.dismiss()
        }

        if (timer != null) {
            timer!!.cancel()
        }
    }

    /**
     * Static state shared by every instance of this fragment. This class reads alertsList but
     * never fills it.
     */
    companion object {
        var isThirtyDaysSelected = false
        var isTodaySelected = false
        var alertsList = ArrayList<Alerts>()
        var displayAlertList = ArrayList<Alerts>()
        var alertSearchText = ""
        var selectedAlerts = ArrayList<String>()
        var deviceSerial = ""
    }
    /**
     * Request code that links the filter screen launch to its result in onActivityResult.
     */
    private val ALERT_FILTER_OPTIONS = 6

    /**
     * On this tab the host's refresh item is hidden, because pull-to-refresh covers it, and the
     * alert settings item is shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.menu_tabbed_navigation_refresh_item).isVisible = false
        menu.findItem(R.id.menu_alert_settings_icon).isVisible = true
    }

    /**
     * Opening alert settings logs an analytics event first; the superclass result is returned in
     * every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_alert_settings_icon) {
            AlertsAnalyticsManager.logEvent(
                "button_click",
                AlertsAnalyticsManager.clickButtonAlertSettings(
                    "alert_settings_featue_manage_events",
                    "Alert Settings",
                    "Alert"
                )
            )
            startActivity(Intent(requireActivity(), AlertSettingsActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

}
