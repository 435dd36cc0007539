/*
 * Shows a searchable list of countries or states so the user can pick a billing location, and
 * shares its state through the activity-scoped BillingSummaryViewModel. The view model's
 * isCountrySelected flag chooses the mode, and each mode keeps a committed value (countryName,
 * stateName) and a pending value (tempCountryName, tempStateName). The confirm menu item commits a
 * state at once. For a country it starts a background states load whose result comes back as a
 * local broadcast, and these broadcasts are only received between onStart and onStop. The confirm
 * icon is enabled only while the pending value differs from the committed one.
 */
package org.torvotor.billingplatform.ui.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.dataobjects.AccountManagement
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.Utils

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.LoadingBarView

import org.torvotor.billingplatform.ui.activities.BillingDashBoardActivity
import org.torvotor.billingplatform.ui.adapters.SelectionAdapter
import org.torvotor.billingplatform.viewmodels.BillingSummaryViewModel

class SelectionInputFragment : Fragment() {

    private var selectionAdapter: SelectionAdapter? = null
    /**
     * Assigned in initViews, which onCreateView calls. The receivers read it, and they are
     * registered in onStart, which runs after the view exists.
     */
    lateinit var loadingBarView: LoadingBarView
    private var billingSummaryViewModel: BillingSummaryViewModel? = null
    /**
     * Acts only while the loading bar is active, meaning a load started from the confirm item is
     * in progress. It commits the pending country and clears both the committed and pending state,
     * since a state chosen earlier belongs to the previous country. Then it leaves the screen.
     */
    private val countrySelectionSuccessReceiver: BroadcastReceiver =
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (loadingBarView.isActive) {
                        loadingBarView.dismissImmediately()
                        billingSummaryViewModel?.countryName = billingSummaryViewModel?.tempCountryName
                        billingSummaryViewModel?.stateName = ""
                        billingSummaryViewModel?.tempStateName = ""
                        requireActivity().onBackPressed()
                    }
                }
            }
    /**
     * On failure the fragment stays open, and the loading bar switches to an error message.
     */
    private val countrySelectionFailedReceiver: BroadcastReceiver =
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    dismissLoadingBar()
                }
            }

    /**
     * initViewModel must run before initViews, because assignSelectedValue dereferences the view
     * model with !!. The layout is inflated without a parent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = View.inflate(requireContext(), R.layout.activity_selection_input, null)
        showToolBarTitle()
        initViewModel()
        initViews(view)
        setHasOptionsMenu(true)
        return view
    }

    /**
     * Scoped to the activity, so every fragment of that activity gets the same instance and the
     * same committed and pending values.
     */
    private fun initViewModel() {
        if (billingSummaryViewModel == null) {
            billingSummaryViewModel = ViewModelProvider(requireActivity()).get(BillingSummaryViewModel::class.java)
        }
    }

    private fun initViews(thisView: View) {
        val recyclerView: RecyclerView = thisView.findViewById(R.id.selection_input_recyclerView)
        val searchView: SearchView = thisView.findViewById(R.id.search_selection_input)
        loadingBarView = thisView.findViewById(R.id.loadingBarViewSelectInputScreen)
        loadingBarView.setVisibility(View.INVISIBLE)
        // The layout's own toolbar is hidden, and showToolBarTitle puts the title on the
        // activity's action bar instead.
        thisView.findViewById<Toolbar>(com.torvotor.valleythreesixfive.R.id.toolbar).visibility = View.GONE
        assignSelectedValue()
        recyclerView.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(requireActivity(), LinearLayoutManager.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        recyclerView.addItemDecoration(dividerItemDecoration)
        // The adapter gets both the country and state lists from AccountManagement, this fragment,
        // and the shared view model.
        selectionAdapter = SelectionAdapter(this, AccountManagement.listOfCountries, AccountManagement.listOfStates)
        selectionAdapter?.setViewModel(billingSummaryViewModel)
        recyclerView.adapter = selectionAdapter
        // Tapping anywhere on the search view expands it, not just on its icon.
        searchView.setOnClickListener(View.OnClickListener { searchView.setIconified(false) })
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submit and text change run the same filter, so the list narrows as the user
                // types. Returning false leaves the search view's default handling in place.
                selectionAdapter?.filter?.filter(query)
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                selectionAdapter?.filter?.filter(query)
                return false
            }

        })
    }

    /**
     * Seeds the pending value from the committed one when a value was already committed. For
     * example, with countryName "X", tempCountryName becomes "X", so the confirm icon starts
     * disabled. Otherwise the pending value is assigned to itself and stays as it was.
     */
    private fun assignSelectedValue() {
        if (billingSummaryViewModel!!.isCountrySelected) {
            if (billingSummaryViewModel?.countryName!!.isNotEmpty()) billingSummaryViewModel?.tempCountryName = billingSummaryViewModel?.countryName
            else billingSummaryViewModel?.tempCountryName = billingSummaryViewModel?.tempCountryName
        } else {
            if (billingSummaryViewModel?.stateName!!.isNotEmpty()) billingSummaryViewModel?.tempStateName = billingSummaryViewModel?.stateName
            else billingSummaryViewModel?.tempStateName = billingSummaryViewModel?.tempStateName
        }
    }

    /**
     * The rest of the method runs only for the confirm item, and the super result is returned in
     * every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_editor_confirm) {
            // A country needs the network and a states load before it can be committed. A state is
            // committed at once without any network check.
            if (billingSummaryViewModel!!.isCountrySelected) {
                if (NetworkUtils(requireActivity()).isNetworkOnline()) {
                    showLoadingBar()
                    // Stored in the static AccountManagement.countryID before the thread starts. A
                    // null countryId becomes 0.
                    AccountManagement.countryID = billingSummaryViewModel?.countryId ?: 0
                    val accountManagement = AccountManagement()
                    // Loads the states of the chosen country in the background; the result arrives as a broadcast
                    val getStatesTask: Runnable = RenraRenApplication.GetStatesTask(accountManagement, requireActivity())
                    Thread(getStatesTask).start()
                } else Utils.showNetworkErrorAlert(requireActivity())
            } else {
                billingSummaryViewModel?.stateName = billingSummaryViewModel?.tempStateName
                requireActivity().onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.activity_editor, menu)
    }

    /**
     * Registering here and unregistering in onStop means broadcasts sent while the fragment is
     * stopped never reach these receivers.
     */
    override fun onStart() {
        super.onStart()
        registerDataBroadcasts()
    }

    private fun registerDataBroadcasts() {
        LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(
                        countrySelectionSuccessReceiver,
                        IntentFilter(getString(R.string.kCountrySelectionSuccessBroadcast)))
        LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(countrySelectionFailedReceiver,
                        IntentFilter(getString(R.string.kCountrySelectionFailBroadcast)))
    }

    override fun onStop() {
        super.onStop()
        unregisterDataBroadcasts()
    }

    private fun unregisterDataBroadcasts() {
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(countrySelectionSuccessReceiver)
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(countrySelectionFailedReceiver)
    }

    private fun showLoadingBar() {
        val statusFileName = requireActivity().getString(R.string.selecting_country_status_title)
        // Shows the country-selection status text in green while the states load.
        loadingBarView.setViewModel(statusFileName, false, true, false, -1, R.color.agsense_light_green)
        loadingBarView.show()
    }

    private fun dismissLoadingBar() {
        // Does nothing if no load is in progress, so a failure broadcast with no load running is
        // ignored.
        if (loadingBarView.isActive) {
            val messageFailed = requireActivity().getString(R.string.error_selecting_country_status_title)
            // Switches the bar to the error text, the error drawable and red, then dismisses it
            // with a delay of 1000.
            loadingBarView.setViewModel(messageFailed, false, false, true, R.drawable.error, R.color.agsense_light_red)
            loadingBarView.dismiss(1000)
        }
    }

    /**
     * Acts only on the first menu item. A null flag leaves that item untouched, and false disables
     * it and dims its icon to alpha 130 out of 255.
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

    /**
     * For example, with stateName "A" and tempStateName "B", the confirm item is enabled. Once
     * both are "B", it is dimmed.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Returns early before the view model exists, so the menu keeps its default state.
        if (billingSummaryViewModel == null) return
        if (billingSummaryViewModel!!.isCountrySelected) {
            setMenuIconState(
                    billingSummaryViewModel?.countryName != billingSummaryViewModel?.tempCountryName, menu)
        } else
            setMenuIconState(billingSummaryViewModel?.stateName != billingSummaryViewModel?.tempStateName, menu)
    }

    /**
     * Casts the host to BillingDashBoardActivity to reach its support action bar. The title is set
     * only when a "Title" argument was passed.
     */
    private fun showToolBarTitle() {
        if (arguments?.getString("Title") != null) {
            val actionBar = (requireActivity() as BillingDashBoardActivity).supportActionBar
            if (actionBar != null) {
                actionBar.title = arguments?.getString("Title")
            }
        }
    }
}
