/*
 * Shows the alert profiles fetched for the application's user name and token, and lets the user
 * refresh, delete, mute or unmute, and duplicate a profile. Each network action builds the API
 * client and asks AlertProfileViewModel to call the server. Results come back through the LiveData
 * observers registered in handleObservers, which switch between the shimmer placeholder, the list,
 * the empty state and the failure view. Duplicating is a chain: the more menu records the source
 * profile, and Create Duplicate stores the next free sequence number and opens
 * CreateDuplicateProfileFragment with this activity as its listener. The listener callbacks store
 * the new id and a flag; the next list response then starts the copy-settings call and one quiet
 * refetch.
 */
package org.torvotor.alerts.ui.activities

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torvotor.valley365.accountmodule.extensions.visible
import com.torvotor.valley365.activities.BaseActivity
import com.torvotor.valley365.extensions.hide
import com.torvotor.valley365.extensions.show
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.Utilities
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.utils.TextUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.databinding.ActivityAlertSettingsBinding
import net.renraren.wagnetmobile.databinding.AddNewAlertProfileLayoutBinding
import net.renraren.wagnetmobile.databinding.AlertProfileItemRowHeaderBinding
import net.renraren.wagnetmobile.databinding.AlertProfileSettingsPopupBinding
import net.renraren.wagnetmobile.databinding.FailedAlertProfileResponseLayoutBinding
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

import org.torvotor.alerts.analytics.AlertsAnalyticsManager
import org.torvotor.alerts.data.api.AlertAPIBuilder
import org.torvotor.alerts.data.api.AlertRepository
import org.torvotor.alerts.data.model.AlertProfileResponse
import org.torvotor.alerts.data.model.MuteAlertProfileRequestBody
import org.torvotor.alerts.listeners.AlertProfilesUpdateListener
import org.torvotor.alerts.ui.adapter.AlertProfileAdapter
import org.torvotor.alerts.ui.fragments.CreateDuplicateProfileFragment
import org.torvotor.alerts.ui.viewmodels.AlertProfileViewModel
import org.torvotor.alerts.ui.viewmodels.AlertViewModelFactory

/**
 * Implements AlertProfilesUpdateListener so the duplicate-profile sheet it creates can write the
 * new profile id and the updated flag into the view model.
 */
class AlertSettingsActivity: BaseActivity(), AlertProfilesUpdateListener {

    private var binding: ActivityAlertSettingsBinding? = null
    private lateinit var thisApp: RenraRenApplication
    private lateinit var rootLayout: RelativeLayout
    private var refreshLayout: SwipeRefreshLayout? = null
    private var alertProfileHeaderBinding: AlertProfileItemRowHeaderBinding? = null
    private var addNewAlertProfileBinding: AddNewAlertProfileLayoutBinding? = null
    private var failedAlertProfileResponseBinding: FailedAlertProfileResponseLayoutBinding? = null
    private var alertProfileHeaderView: LinearLayout? = null
    private var alertProfileAdapter: AlertProfileAdapter? = null
    private var alertProfileListRecyclerview: RecyclerView? = null
    private var addNewAlertProfileLayout: LinearLayout? = null
    private var failedAlertProfileResponseLayout: LinearLayout? = null
    private var manageContacts: AppCompatTextView? = null
    private var createNewAlert: AppCompatButton? = null
    private var shimmerLoader: ShimmerFrameLayout? = null
    /**
     * Count of shimmer placeholder rows inflated in onCreate: 26 stays for tablets, and phones
     * drop it to 15.
     */
    private var numOfShimmerItems = 26
    private var alertProfileUpdateListener: AlertProfilesUpdateListener? = null
    private var createDuplicateProfileBottomSheet: CreateDuplicateProfileFragment? = null

    /**
     * Holds the most recent more-menu sheet. Each more tap replaces it with a fresh dialog, and
     * every button in that sheet dismisses it.
     */
    @VisibleForTesting
    internal var alertSettingsBottomSheetView: BottomSheetDialog? = null
    @VisibleForTesting
    internal var alertProfileViewModel: AlertProfileViewModel? = null
    @VisibleForTesting
    internal var alertProfileList: MutableList<AlertProfileResponse> = mutableListOf()
    @VisibleForTesting
    internal  var sourceProfileId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Phones are locked to portrait and get fewer placeholder rows; tablets keep rotation and
        // the default count.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            numOfShimmerItems = 15
        }

        binding = ActivityAlertSettingsBinding.inflate(layoutInflater)
        binding?.lifecycleOwner = this
        thisApp = application as RenraRenApplication
        binding?.root?.let { setContentView(it) }
        this.alertProfileUpdateListener = this

        supportActionBar?.let {
            it.title = resources.getString(R.string.alert_settings_title)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
        }

        binding?.let {
            rootLayout = it.rootLayout
            refreshLayout = it.refreshLayout
            alertProfileHeaderBinding = it.includeAlertProfileHeader
            addNewAlertProfileBinding = it.includeAddNewAlertProfileLayout
            failedAlertProfileResponseBinding = it.includeFailedResponseAlertProfileLayout
            manageContacts = alertProfileHeaderBinding?.manageContacts
            createNewAlert = alertProfileHeaderBinding?.createNewAlert
            alertProfileHeaderView = alertProfileHeaderBinding?.alertProfileHeader
            addNewAlertProfileLayout = addNewAlertProfileBinding?.addNewAlertProfileLayout
            failedAlertProfileResponseLayout = failedAlertProfileResponseBinding?.failedAlertProfileLayout
        }

        // The view model is created first because fetchAlertProfiles and handleObservers reach it
        // only through safe calls, and they would silently do nothing while it is still null.
        initViewModel()
        fetchAlertProfiles()
        handleObservers()

        // Pull-to-refresh refetches only when the network check passes. When offline, the spinner
        // is stopped here because no response will arrive to stop it.
        refreshLayout?.apply {
            setOnRefreshListener {
                val networkUtils = NetworkUtils(this@AlertSettingsActivity)
                if (networkUtils.isNetworkOnline()) {
                    fetchAlertProfiles()
                } else {
                    refreshLayout?.isRefreshing = false
                    Utils.showNetworkErrorAlert(this@AlertSettingsActivity)
                }
            }
        }

        alertProfileListRecyclerview = binding?.alertRecyclerView
        shimmerLoader = binding?.alertShimmerLayout

        // Each pass inflates a new placeholder row without a parent and appends it to shimmerView,
        // so the shimmer shows numOfShimmerItems rows.
        for (i in 1..numOfShimmerItems) {
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            inflater.inflate(R.layout.list_item_shimmer, null).let {
                binding?.shimmerView?.addView(it)
            }
        }

        alertProfileListRecyclerview?.layoutManager = LinearLayoutManager(this)
        alertProfileListRecyclerview?.setHasFixedSize(true)

        manageContacts?.setOnClickListener {
            AlertsAnalyticsManager.logEvent(
                "button_click",
                AlertsAnalyticsManager.clickButtonAlertSettings(
                    "alert_settings_featue_manage_events",
                    "Manage contacts",
                    "alert_settings_home_screen"
                )
            )
            startActivity(Intent(this, AlertContactsActivity::class.java))
        }

        addNewAlertProfileBinding?.learnMoreText?.setOnClickListener {
            AlertsAnalyticsManager.logEvent(
                "button_click",
                AlertsAnalyticsManager.clickButtonAlertSettings(
                    "alert_settings_featue_manage_events",
                    "Learn more_emptystate",
                    "alert_settings_home_screen"
                )
            )
            learnMoreNavigation()
        }
    }

    /**
     * Builds a new bottom sheet for the given profile and the chosen sequence number, passing this
     * activity as its listener. onDestroy looks up the sheet by the tag used here and removes it.
     */
    @VisibleForTesting
    internal fun createDuplicateProfile(
        alertProfile: AlertProfileResponse? = null,
        sequenceNum: Int?
    ) {
        createDuplicateProfileBottomSheet = CreateDuplicateProfileFragment(
            alertProfile, sequenceNum, this)
        val fragmentManager: FragmentManager = supportFragmentManager

        createDuplicateProfileBottomSheet?.let {
            if (!it.isAdded)
                createDuplicateProfileBottomSheet?.show(fragmentManager, "CreateDuplicateProfileBottomSheetDialog")
        }
    }

    private fun initViewModel() {
        alertProfileViewModel = ViewModelProvider(this, AlertViewModelFactory(AlertRepository())).get(AlertProfileViewModel::class.java)
    }

    /**
     * Registers every LiveData observer once, bound to this activity's lifecycle. The observers
     * only change views or start follow-up calls; the network work itself runs in the view model.
     */
    private fun handleObservers() {
        // Every profile-list response first stops both loading indicators. It then shows the list
        // or the empty state, depending on whether any profiles came back.
        alertProfileViewModel?.alertProfilesLiveData?.observe(this) { response ->
            shimmerLoader?.hide()
            refreshLayout?.isRefreshing = false

            if (response.alertProfiles.isNotEmpty()) {
                alertProfileHeaderBinding?.setAlerts(response)
                // asReversed gives a reversed view of the fresh copy, so profiles received as A,
                // B, C are drawn as C, B, A. A new adapter is built for each response instead of
                // updating the old one.
                alertProfileList = response.alertProfiles.toMutableList().asReversed()
                alertProfileAdapter = AlertProfileAdapter(alertProfileList)
                alertProfileListRecyclerview?.adapter = alertProfileAdapter
                addNewAlertProfileLayout?.hide()
                alertProfileHeaderView?.show()

                // A pending copy message means this response comes from the quiet refetch after
                // copying settings, which never hid the list. In that case the rows are redrawn
                // and the message is shown once and cleared; otherwise the list is made visible.
                if (alertProfileViewModel?.copyAlertContactMessage?.value != null) {
                    alertProfileListRecyclerview?.adapter?.notifyDataSetChanged()
                    alertProfileViewModel?.copyAlertContactMessage?.value?.let {
                        TextUtils.showSnackBar(rootLayout, this@AlertSettingsActivity,
                            it.toString(), RenraRenApplication.SnackBarType.SUCCESS
                        )
                    }
                    alertProfileViewModel?.copyAlertContactMessage?.value = null
                } else {
                    alertProfileListRecyclerview?.show()
                }

                // The listener is attached to the newly built adapter and captures this response,
                // so the more menu it opens binds the data from the latest list.
                alertProfileAdapter?.onProfileClickListener = 
                    object : AlertProfileAdapter.OnProfileClickListener {
                        override fun onItemMoreClicked(alertProfile: AlertProfileResponse) {
                            AlertsAnalyticsManager.logEvent(
                                "button_click",
                                AlertsAnalyticsManager.clickButtonAlertSettings(
                                    "alert_settings_featue_manage_events",
                                    "Alert Settings",
                                    "More Screen"
                                )
                            )
                            val dialogBinding: AlertProfileSettingsPopupBinding =
                                DataBindingUtil.inflate(
                                    layoutInflater,
                                    R.layout.alert_profile_settings_popup,
                                    null,
                                    false
                                )
                            dialogBinding.alerts = response
                            dialogBinding.alertProfile = alertProfile
                            alertSettingsBottomSheetView = Utilities.bottomSheetDialog(
                                this@AlertSettingsActivity,
                                R.dimen.layout_cell_height
                            )
                            alertSettingsBottomSheetView?.setContentView(dialogBinding.root)
                            alertSettingsBottomSheetView?.window?.setBackgroundDrawableResource(
                                android.R.color.transparent
                            )

                            // Stored as soon as the menu opens, before any button is tapped, so
                            // that a later duplicate copies its settings from this profile.
                            sourceProfileId = alertProfile.alertProfileRecipientId
                            val deleteAlertProfile = dialogBinding.deleteAlertProfile
                            val muteAlertProfile = dialogBinding.muteAlertProfile
                            val createAlertProfile = dialogBinding.createAlertProfile
                            val editAlertProfile = dialogBinding.editAlertProfile
                            val closeSettingsPopup = dialogBinding.closeSettingsPopup

                            if (alertSettingsBottomSheetView != null && alertSettingsBottomSheetView?.isShowing == false)
                                alertSettingsBottomSheetView?.show()

                            editAlertProfile.setOnClickListener {
                                AlertsAnalyticsManager.logEvent(
                                    "button_click",
                                    AlertsAnalyticsManager.clickButtonAlertSettings(
                                        "alert_settings_featue_manage_events",
                                        "Edit Alert",
                                        "More Screen"
                                    )
                                )

                            }

                            createAlertProfile.setOnClickListener {
                                AlertsAnalyticsManager.logEvent(
                                    "button_click",
                                    AlertsAnalyticsManager.clickButtonAlertSettings(
                                        "alert_settings_featue_manage_events",
                                        "Create Duplicate Alert",
                                        "More Screen"
                                    )
                                )
                                // The next free sequence number is computed from the list on
                                // screen and kept in the view model, because
                                // callCopyAlertSettingsAPI needs the same value after the sheet
                                // finishes. It is null when 1 to 10 are all taken.
                                alertProfileViewModel?.minSequenceNum?.value =
                                    minSequenceNumber(alertProfileList)
                                createDuplicateProfile(
                                    alertProfile, alertProfileViewModel?.minSequenceNum?.value
                                )
                                alertSettingsBottomSheetView?.dismiss()
                            }

                            deleteAlertProfile.setOnClickListener {
                                AlertsAnalyticsManager.logEvent(
                                    "button_click",
                                    AlertsAnalyticsManager.clickButtonAlertSettings(
                                        "alert_settings_featue_manage_events",
                                        "Delete Alert",
                                        "More Screen"
                                    )
                                )
                                // A null profile id still reaches deleteProfileAPICall, which then
                                // sends an empty body.
                                deleteProfileAPICall(alertProfile.alertProfileId)
                                alertSettingsBottomSheetView?.dismiss()
                            }

                            muteAlertProfile.setOnClickListener {
                                AlertsAnalyticsManager.logEvent(
                                    "button_click",
                                    AlertsAnalyticsManager.clickButtonAlertSettings(
                                        "alert_settings_featue_manage_events",
                                        "Un/Mute Alerts",
                                        "More Screen"
                                    )
                                )
                                muteProfileAPICall(alertProfile.alertProfileId, alertProfile.alertProfileDisabled)
                                alertSettingsBottomSheetView?.dismiss()
                            }

                            // Closing the menu refetches only while the updated flag is still
                            // true, meaning the list observer has not yet consumed it.
                            closeSettingsPopup.setOnClickListener {
                                alertSettingsBottomSheetView?.dismiss()
                                if (alertProfileViewModel?.isProfileUpdated?.value == true) {
                                    fetchAlertProfiles()
                                }
                            }
                        }
                    }

                // The flag is cleared before the copy call so that the refetch following the copy
                // cannot start a second copy. The copy runs only once a list requested after
                // isProfileUpdated(true) has loaded.
                if (alertProfileViewModel?.isProfileUpdated?.value == true) {
                    alertProfileViewModel?.isProfileUpdated?.value = false
                    callCopyAlertSettingsAPI()
                }
            } else {
                addNewAlertProfileLayout?.show()
                alertProfileListRecyclerview?.hide()
                alertProfileHeaderView?.hide()
            }
        }

        // A non-empty success field counts as a deletion, and the list is refetched 2000 ms later
        // on the main thread. A null response is ignored.
        alertProfileViewModel?.deleteAlertProfileLiveData?.observe(this) { response ->
            if (response != null) {
                if (!response.success.isNullOrEmpty()) {
                    TextUtils.showSnackBar(rootLayout, this,
                        resources.getString(R.string.Alert_deleted,),
                        RenraRenApplication.SnackBarType.SUCCESS
                    )
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        fetchAlertProfiles()
                    }, 2000)

                } else {
                    TextUtils.showSnackBar(rootLayout, this,
                        resources.getString(R.string.api_error_msg),
                        RenraRenApplication.SnackBarType.FAIL
                    )
                }
            }
        }

        alertProfileViewModel?.muteAlertProfileLiveData?.observe(this) { response ->
            if (response != null) {
                if (!response.success.isNullOrEmpty()) {
                    // isProfileMuted holds the profile's alertProfileDisabled value from before
                    // the request. If that value was 1 the unmuted message is shown; any other
                    // value, or null, shows the muted one.
                    if (alertProfileViewModel?.isProfileMuted?.value == 1) {
                        TextUtils.showSnackBar(rootLayout, this,
                            resources.getString(R.string.alerts_unmuted),
                            RenraRenApplication.SnackBarType.SUCCESS
                        )
                    } else {
                        TextUtils.showSnackBar(rootLayout, this,
                            resources.getString(R.string.alerts_muted),
                            RenraRenApplication.SnackBarType.SUCCESS
                        )
                    }
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        fetchAlertProfiles()
                    }, 2000)
                } else {
                    TextUtils.showSnackBar(rootLayout, this,
                        resources.getString(R.string.api_error_msg),
                        RenraRenApplication.SnackBarType.FAIL
                    )
                }
            }
        }

        // A successful copy stores the server's message and refetches without the shimmer, and the
        // list observer then shows that message once. Any other status shows the generic error.
        alertProfileViewModel?.copyAlertSettingsLiveData?.observe(this) { response ->
            if (response == null) return@observe
            if (response.status == "success") {
                alertProfileViewModel?.copyAlertContactMessage?.value = response.message
                fetchAlertProfiles(isForCopyAlertSettings = true)
            } else {
                TextUtils.showSnackBar(rootLayout, this,
                    resources.getString(R.string.api_error_msg),
                    RenraRenApplication.SnackBarType.FAIL
                )
            }
        }

        // Generic failures from the view model's calls only show an error snackbar and leave the
        // current views as they are.
        alertProfileViewModel?.errorLiveData?.observe(this) { response ->
            if (response == null) return@observe
            TextUtils.showSnackBar(rootLayout, this,
                resources.getString(R.string.api_error_msg),
                RenraRenApplication.SnackBarType.FAIL
            )
        }

        // A failed profile fetch hides every other state, stops both loaders and shows the failure
        // layout. The payload is not read.
        alertProfileViewModel?.errorAlertProfilesLiveData?.observe(this) { response ->
            addNewAlertProfileLayout?.hide()
            alertProfileListRecyclerview?.hide()
            alertProfileHeaderView?.hide()
            shimmerLoader?.hide()
            refreshLayout?.isRefreshing = false
            failedAlertProfileResponseLayout?.show()
        }
    }

    /**
     * Starts an asynchronous fetch of the profile list. The result comes back only through the
     * observers set in handleObservers.
     */
    private fun fetchAlertProfiles(
        isForCopyAlertSettings: Boolean = false
    ) {
        // A normal fetch swaps the content for the shimmer. The refetch after copying settings
        // passes true, so the existing list stays on screen until the new one arrives.
        if (!isForCopyAlertSettings) {
            shimmerLoader?.visible()
            shimmerLoader?.startLayoutAnimation()
            addNewAlertProfileLayout?.hide()
            alertProfileListRecyclerview?.hide()
            failedAlertProfileResponseLayout?.hide()
        }

        // The request is built and started on the IO dispatcher within lifecycleScope, so it is
        // cancelled if the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                AlertAPIBuilder.createNetworkAPI(thisApp)
                // The URL is the API path, then the profiles endpoint, the encoded user name, the
                // token parameter and the application's token.
                val fetchAlertProfileURL = getString(R.string.apiPath) +
                        getString(R.string.getAlertProfilesByUser) +
                        Utils.getEncodedUserName(thisApp.name()) +
                        getString(R.string.tokenParam) + thisApp.token()
                alertProfileViewModel?.fetchAllAlertProfiles(fetchAlertProfileURL)
            } catch (exception: Exception) {
                // A thrown exception is only printed. Nothing is posted to the observers from
                // here, so the views keep whatever state they had.
                exception.printStackTrace()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ic_alert_settings_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Both handled items fall through to the superclass call, so the return value is whatever
     * super returns, even when this method handled the item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ic_alert_help -> {
                AlertsAnalyticsManager.logEvent(
                    "button_click",
                    AlertsAnalyticsManager.clickButtonAlertSettings(
                        "alert_settings_featue_manage_events",
                        "Learn more_topbar",
                        "alert_settings_home_screen"
                    )
                )
                learnMoreNavigation()
            }
            android.R.id.home ->{
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens the learn-more address from resources with a view intent. Both the empty-state link
     * and the help menu item call this.
     */
    private fun learnMoreNavigation() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.learnMoreUrl))))
    }

    /**
     * Observers are removed explicitly, and the duplicate sheet is removed by its tag.
     * commitAllowingStateLoss is used because this can run after the state is saved, when a plain
     * commit would throw.
     */
    override fun onDestroy() {
        super.onDestroy()
        alertProfileViewModel?.alertProfilesLiveData?.removeObservers(this@AlertSettingsActivity)
        alertProfileViewModel?.errorAlertProfilesLiveData?.removeObservers(this@AlertSettingsActivity)
        alertProfileViewModel?.errorLiveData?.removeObservers(this@AlertSettingsActivity)
        alertProfileViewModel?.copyAlertSettingsLiveData?.removeObservers(this@AlertSettingsActivity)
        alertProfileViewModel?.deleteAlertProfileLiveData?.removeObservers(this@AlertSettingsActivity)
        alertProfileViewModel?.muteAlertProfileLiveData?.removeObservers(this@AlertSettingsActivity)

        supportFragmentManager.findFragmentByTag("CreateDuplicateProfileBottomSheetDialog")?.let {
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
    }

    /**
     * Deletes one profile on the IO dispatcher. A null id sends an empty body, and if the view
     * model returns no query map no request is made.
     */
    @VisibleForTesting
    internal fun deleteProfileAPICall(alertProfileId: Int?) {
        lifecycleScope.launch(Dispatchers.IO) {
            AlertAPIBuilder.createNetworkAPI(thisApp)
            var deleteAlertProfileRequestBody: HashMap<String, Any> = HashMap()
            if (alertProfileId != null) {
                deleteAlertProfileRequestBody =
                    alertProfileViewModel?.deleteAlertProfileRequestBody(alertProfileId) ?: HashMap()
            }
            alertProfileViewModel?.getQueryMap(thisApp)?.let {
                alertProfileViewModel?.deleteAlertProfile(it, deleteAlertProfileRequestBody)
            }
        }
    }

    /**
     * isProfileMuted is set on the calling thread before the coroutine starts, so the mute
     * observer can read the value from before the request when the response arrives.
     */
    @VisibleForTesting
    internal fun muteProfileAPICall(alertProfileId: Int?, isDisabled: Int?) {
        alertProfileViewModel?.isProfileMuted?.value = isDisabled

        lifecycleScope.launch(Dispatchers.IO) {
            AlertAPIBuilder.createNetworkAPI(thisApp)
            val muteAlertProfileQueryMap = alertProfileViewModel?.getQueryMap(thisApp)
            var muteAlertProfileRequestBody: List<MuteAlertProfileRequestBody>? = null
            // The request is made only when the id, the disabled value and the query map are all
            // present; otherwise nothing is sent and no observer fires.
            if (alertProfileId != null && isDisabled != null) {
                muteAlertProfileRequestBody =
                    alertProfileViewModel?.getMuteProfileRequestBody(alertProfileId, isDisabled)
            }
            if (muteAlertProfileQueryMap != null && muteAlertProfileRequestBody != null) {
                alertProfileViewModel?.muteAlertProfile(
                    muteAlertProfileQueryMap, muteAlertProfileRequestBody
                )
            }
        }
    }

    /**
     * Callback from the duplicate sheet. Storing true and refetching lets the list observer start
     * the copy-settings call once the new list arrives; storing false changes only the flag.
     */
    override fun isProfileUpdated(isUpdated: Boolean) {
        alertProfileViewModel?.isProfileUpdated?.value = isUpdated
        if (alertProfileViewModel?.isProfileUpdated?.value == true) {
            fetchAlertProfiles()
        }
    }

    /**
     * Keeps the id of the newly created duplicate in the view model, where
     * callCopyAlertSettingsAPI reads it.
     */
    override fun updateDuplicateProfileId(id: String?) {
        alertProfileViewModel?.duplicateProfileId?.value = id
    }

    /**
     * Copies settings from the profile whose menu was opened to the duplicate, using the stored
     * sequence number. It runs on the calling thread from the list observer and sends nothing if
     * the duplicate id, source id, sequence number or query map is missing.
     */
    private fun callCopyAlertSettingsAPI() {
        AlertAPIBuilder.createNetworkAPI(thisApp)
        val duplicateProfileId = alertProfileViewModel?.duplicateProfileId?.value
        val sourceProfileId = sourceProfileId
        var copyAlertProfileRequestBody: HashMap<String, Any>? = null
        if (duplicateProfileId != null && sourceProfileId != null) {
            copyAlertProfileRequestBody =
                alertProfileViewModel?.minSequenceNum?.value?.let {
                    alertProfileViewModel?.getCopyAlertSettingsRequestBody(
                        it, sourceProfileId, duplicateProfileId)
                }
        }
        val copyAlertProfileQueryMap = alertProfileViewModel?.getQueryMap(thisApp)
        if (copyAlertProfileQueryMap != null && copyAlertProfileRequestBody != null) {
            alertProfileViewModel?.copyAlertSetting(copyAlertProfileQueryMap,
                copyAlertProfileRequestBody
            )
        }
    }

    // Lowest sequence number in 1..10 not yet taken by an existing profile
    @VisibleForTesting
    internal fun minSequenceNumber(alertProfiles: MutableList<AlertProfileResponse>): Int? {
        // Null selectionNum values are skipped, and repeated values collapse once the list becomes
        // a set.
        val list: MutableList<Int> = mutableListOf()
        val originalSequenceNums = 1..10
        for (profile in alertProfiles) {
            profile.selectionNum?.let { list.add(it) }
        }
        // Example: taken numbers 1, 2 and 4 leave {3, 5, 6, 7, 8, 9, 10}, so 3 is returned. With
        // all ten numbers taken the set is empty and the result is null.
        val result = originalSequenceNums.toSet().minus(list.toSet())
        return result.minOrNull()
    }

    // Hides the keyboard when a touch lands outside the focused EditText
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val v = currentFocus
        if (v != null &&
            (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE)
            && v is EditText
        ) {
            // Only touch-ups and moves are checked, and only while an EditText has focus; focus on
            // any other view never hides the keyboard here.
            val scrcoords = IntArray(2)
            v.getLocationOnScreen(scrcoords)
            // Subtracting the view's screen x from rawX gives the offset inside the view, and
            // adding left moves it into the parent's coordinates. Example: left 20, screen x 100
            // and rawX 90 give x = 10, which is left of 20, so the keyboard is hidden.
            val x = ev.rawX + v.left - scrcoords[0]
            val y = ev.rawY + v.top - scrcoords[1]
            if (x < v.left || x > v.right || y < v.top || y > v.bottom) {
                (this.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager).hideSoftInputFromWindow(
                    (this.binding?.root)?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(ev)
    }
}
