/*
 * Drives an administration screen with two segments: a users list loaded through GetUsersViewModel
 * LiveData, and a devices list loaded by a background thread task and read from AdminDevices when
 * a local broadcast arrives. Paging, search, refresh and segment changes all share one range
 * state. That state is the 1-based display bounds initialOffSetValue and finalOffSetValue plus the
 * 0-based request offset finalOffsetHolding. Handlers set this state, then call the loader for
 * currentSegment, and hidePaginationLayout reconciles buttons and counts when the response lands.
 * All loading-bar changes go through RequestHandler messages on the main looper. OTAP and swap
 * actions run on threads and report back through broadcasts, and a user row tap starts an
 * impersonation flow that ends in a check-login broadcast.
 */
package com.torvotor.valley365.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.embrace.utilities.EmbraceManager
import com.torvotor.valley365.accountmodule.extensions.gone
import com.torvotor.valley365.accountmodule.extensions.visible
import com.torvotor.valley365.activities.TabbedNavigationActivity
import com.torvotor.valley365.adapters.AdminAdapter
import com.torvotor.valley365.adapters.UsersAdapter
import com.torvotor.valley365.connectors.RemoteApiBuilder
import com.torvotor.valley365.connectors.RemoteApiBuilderCore
import com.torvotor.valley365.connectors.ValleyAPI.Valley365APIBuilder
import com.torvotor.valley365.dataobjects.AdminDevices
import com.torvotor.valley365.dataobjects.DeviceItemNeeded
import com.torvotor.valley365.dataobjects.Swap
import com.torvotor.valley365.listners.ClickListener
import com.torvotor.valley365.listners.ItemClickListener
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.Utilities
import com.torvotor.valley365.utilities.Utils

import java.lang.ref.WeakReference
import java.sql.Timestamp

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager

import org.torvotor.users.data.model.GetUsers
import org.torvotor.users.data.repository.UsersNetworkCallRepository
import org.torvotor.users.viewmodel.GetUsersViewModel
import org.torvotor.users.viewmodel.GetUsersViewModelFactory

/**
 * currentSegment 0 means users and 1 means devices. It decides which loader every paging, search,
 * close and refresh action calls. The fragment is the ItemClickListener for device rows, the
 * ClickListener for user rows and the View.OnClickListener for the two segment buttons.
 */
class AdminFragment : Fragment(), ItemClickListener, View.OnClickListener, ClickListener  {

	lateinit var adminAdapter : AdminAdapter
	lateinit var usersListButtonView : TextView
	lateinit var devicesListButtonView : TextView
	lateinit var countText : TextView
	lateinit var searchView : EditText
	/**
	 * Built in onCreateView before any message is posted. Every SHOW, HIDE, ERROR and DISMISS of
	 * the activity loading bar is sent through it.
	 */
	lateinit var requestHandler: RequestHandler
	lateinit var infoIcon : AppCompatImageView
	lateinit var recordsCount : TextView
	lateinit var closeImage : ImageView
	private lateinit var thisActivity : TabbedNavigationActivity
	private lateinit var manageDevicesList : RecyclerView
	private lateinit var nextImage : ImageView
	private lateinit var nextLayout : LinearLayout
	private lateinit var previousLayout : LinearLayout
	private lateinit var previousImage : ImageView
	private lateinit var lastImage : ImageView
	private lateinit var initialImage : ImageView
	private lateinit var paginationLayout : LinearLayout
	private lateinit var errorText : TextView
	private lateinit var moreImageView : ImageView
	private lateinit var seperatorView : View
	/**
	 * Stays null until the info icon is first tapped. It is dismissed by typing, by tapping the
	 * search field, by the close button and in onDestroyView.
	 */
	private  var tooltipPopup: PopupWindow? = null
	/**
	 * The first bound of the 1-based inclusive range shown in countText, for example 21 on the
	 * second page.
	 */
	private var initialOffSetValue : Int = 1
	private var currentSegment : Int = 0
	/**
	 * The last bound of the shown range; once it equals resultsCount, the next and last buttons
	 * turn off.
	 */
	private var finalOffSetValue : Int = 20
	/**
	 * The 0-based start offset sent to both loaders; after paging it equals initialOffSetValue -
	 * 1, for example 20 for the range 21–40.
	 */
	private var finalOffsetHolding : Int = 0
	/**
	 * Passed to setTargetFragment when the bottom sheet opens.
	 */
	private var requestCode : Int = 1
	/**
	 * Ten minutes in milliseconds, the staleness limit checkTimeStamp uses.
	 */
	private val tenMinutes = 600000
	private var localTimestamp : Long = 0
	/**
	 * Becomes true only after an IME search. afterTextChanged reloads on an emptied field only
	 * while it is true, and clearSearch resets it.
	 */
	private var textChanged : Boolean = false
	private var userName: String ?= null
	private var userID: String ?= null
	private var userType: String ?= null
	private var name: String ?= null
	private var getLastDigits : Int = 0
	/**
	 * Holds the number of items on the final page, for example 5 for 45 results, as set by the
	 * last and previous handlers.
	 */
	private var remainingValue : Int = 0
	private var timeStampStatus : Boolean = false
	/**
	 * Set when updateSwap starts its thread and cleared by either swap receiver. Together with
	 * isOTapInProgress it blocks repeat taps in onItemClicked, and it decides whether the OTAP
	 * receiver may dismiss the shared loading bar.
	 */
	private var isSwapInProgress: Boolean = false
	private var isOTapInProgress: Boolean = false
	private var thisApp: RenraRenApplication ?= null
	private var users: ArrayList<GetUsers> = ArrayList()
	private  var usersAdapter: UsersAdapter ?= null
	private var viewModel: GetUsersViewModel ?= null
	/**
	 * Message codes matched in RequestHandler.handleMessage; ERROR is -1 so it cannot collide with
	 * the positive codes.
	 */
	private val SHOW_LOADING_VIEW = 1
	private val HIDE_LOADING_VIEW = 2
	private val DISMISS_LOADING_VIEW = 3
	private val ERROR = -1
	/**
	 * Set by an IME search. When results exceed 20, hidePaginationLayout resets the range to 1–20
	 * once and clears this flag.
	 */
	private var isUserSearched = false
	/**
	 * Companion values belong to the class, not the instance, so the list, count, search text and
	 * refresh flag survive fragment recreation and are shared by every instance. isConfigChanged
	 * is only cleared in this class; while it is true, callGetDevices skips loading and
	 * onViewStateRestored takes the restore path.
	 */
	companion object {
		const val initialOffValueParamter : Int = 0
		const val loaderValue : Int = -1
		const val INTEGER_ONE : Int = 1
		const val INTEGER_NINETEEN : Int = 19
		private const val INTEGER_ZERO : Int = 0
		const val INTEGER_TWENTY : Int = 20
		/**
		 * A Double so the division in the last-page handler keeps its fraction, as in 45 / 20.0 =
		 * 2.25.
		 */
		const val INTEGER_TWENTY_DOUBLE : Double = 20.0
		/**
		 * These codes match the literal branches of errorMessageToDisplay.
		 */
		const val case1101 : Int = 1101
		const val case1102 : Int = 1102
		const val case1103 : Int = 1103
		const val case1104 : Int = 1104
		const val case1105 : Int = 1105
		const val case1106 : Int = 1106
		const val case1107 : Int = 1107
		const val case1108 : Int = 1108
		const val case1109 : Int = 1109
		const val case1110 : Int = 1110
		const val case1111 : Int = 1111
		const val case1112 : Int = 1112
		const val case1113 : Int = 1113
		const val case1114 : Int = 1114
		const val case1115 : Int = 1115
		const val case1116 : Int = 1116
		var isConfigChanged = false
		var devicesList = ArrayList<DeviceItemNeeded>()
		var resultsCount : Int = 0
		var manualRefreshStatus : Boolean = false
		var searchText : String = ""
	}

	/**
	 * The order matters. Views must be bound before RequestHandler and the listeners use them. The
	 * view model must exist before the observers attach. Receivers are registered before loadList
	 * so the first devices broadcast has a listener. loadList comes last because it fires the
	 * first request.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
							  savedInstanceState: Bundle?): View? {

		val view : View = inflater.inflate(R.layout.admin_fragment_layout, container, false)
		thisActivity = activity as TabbedNavigationActivity

		initViews(view)
		requestHandler = RequestHandler(thisActivity, this)
		thisApp = requireActivity().application as RenraRenApplication
		thisApp?.let { Valley365APIBuilder.createUsersAPI(it) }
		initViewModel()
		clickListener()
		setupBroadcast()
		observeGetUsers()
		observeGetUserToken()
		loadList()
		setHasOptionsMenu(true)

		return view
	}

	/**
	 * The factory supplies a UsersNetworkCallRepository. A provider keyed to this fragment returns
	 * the same view model across configuration changes.
	 */
	private fun initViewModel() {
		viewModel = ViewModelProvider(this,GetUsersViewModelFactory(UsersNetworkCallRepository())).get(GetUsersViewModel::class.java)
	}

	/**
	 * Swaps the list for the in-progress text until a response arrives. displayErrorMessage shows
	 * the list again when resultsCount is nonzero.
	 */
	private fun showProgress() {
		errorText.visibility = View.VISIBLE
		errorText.text = getString(R.string.download_in_progress_message)
		manageDevicesList.visibility = View.GONE
	}

	/**
	 * Saves the list, the range, the count and the timestamp as Serializable values.
	 * selectedButton is saved only once the adapter exists, because reading an uninitialised
	 * lateinit throws.
	 */
	override fun onSaveInstanceState(outState: Bundle){
		super.onSaveInstanceState(outState)
		outState.putSerializable("adminData", devicesList)
		outState.putSerializable("initialOffSet", initialOffSetValue)
		outState.putSerializable("finalOffSet", finalOffSetValue)
		outState.putSerializable("resultsCount", resultsCount)
		outState.putSerializable("timeStamp", localTimestamp)

		if (!::adminAdapter.isInitialized) {
			return
		}

		outState.putSerializable("selectedButton", adminAdapter.selectedButton)
	}

	/**
	 * This runs after onCreateView. With isConfigChanged set, the saved list and range are
	 * restored and the flag is cleared. Otherwise the search is cleared and the range is reset to
	 * 1–20 without touching finalOffsetHolding.
	 */
	override fun onViewStateRestored(savedInstanceState: Bundle?) {
		super.onViewStateRestored(savedInstanceState)

		savedInstanceState?.let {saved ->
			if (isConfigChanged){
				devicesList = saved.get("adminData") as ArrayList<DeviceItemNeeded>
				localTimestamp = saved.get("timeStamp") as Long
				initAdapter()

				isConfigChanged = false
				val getInitialOffSetValue = saved.get("initialOffSet") as Int
				val getFinalOffSetValue = saved.get("finalOffSet") as Int
				val getResultsCount = saved.get("resultsCount") as Int
				initialOffSetValue = getInitialOffSetValue
				finalOffSetValue = getFinalOffSetValue

				// The pagination row is shown here only when the restored list holds exactly 20
				// items. A 12-item list leaves its visibility as it was.
				if(devicesList.size == INTEGER_TWENTY){
					countText.visibility = View.VISIBLE
					paginationLayout.visibility = View.VISIBLE
					recordsCount.visibility = View.VISIBLE
					closeImage.visibility = View.GONE
					recordsCount.text = getString(R.string.out_of_results, getResultsCount)
					countText.text = getString(R.string.count_text, initialOffSetValue, finalOffSetValue)
				}
			}else{
				clearSearch()
				initialOffSetValue = INTEGER_ONE
				finalOffSetValue = INTEGER_TWENTY
			}

			// The adapter can exist here either from the restore branch above or from an earlier
			// devices response.
			if (::adminAdapter.isInitialized && saved.containsKey("selectedButton")){
				adminAdapter.selectedButton = saved.get("selectedButton") as RenraRenApplication.selectedOption
			}
		}
	}

	/**
	 * Builds an AdminAdapter over devicesList and registers this fragment so device taps reach
	 * onItemClicked.
	 */
	private fun initAdapter(){
		val context = activity as AppCompatActivity
		adminAdapter = AdminAdapter(context)
		manageDevicesList.adapter = adminAdapter
		adminAdapter.onItemSelectionListener = this
		adminAdapter.setData(devicesList)
		adminAdapter.notifyDataSetChanged()
	}

	private fun clickListener(){
		// Shows the starting range, 1 and 20, before any response arrives.
		countText.text = getString(R.string.count_text, initialOffSetValue, finalOffSetValue)

		initialImage.setOnClickListener {

			// The first-page button loads only when neither bound already marks page 1. From 21–40
			// it loads offset 0. From 1–12 it only resets the bounds to 1–20 without a request.
			if(initialOffSetValue != initialOffValueParamter+1 && finalOffSetValue != INTEGER_TWENTY) {
				finalOffsetHolding = initialOffValueParamter
				initialOffSetValue = initialOffValueParamter+1
				finalOffSetValue = INTEGER_TWENTY

				checkDataToLoad()
			}else{
				initialOffSetValue = initialOffValueParamter+1
				finalOffSetValue = INTEGER_TWENTY
			}

			countText.text = getString(R.string.count_text, initialOffSetValue, finalOffSetValue)

			// Next and last are re-enabled only when more than one page exists.
			if(resultsCount > INTEGER_TWENTY){
				nextLayout.isEnabled = true
				lastImage.isEnabled = true
			}
		}

		previousLayout.setOnClickListener {

			// On the first page, by either bound, previous just disables itself.
			if(initialOffSetValue == INTEGER_ONE || finalOffSetValue == INTEGER_TWENTY )
			{
				previousLayout.isEnabled = false

			}else{

				// Example with 45 results on 41–45: valueForPrevious = 45 - 41 + 1 = 5, initial
				// becomes 21, and because final equals resultsCount it becomes 45 - 5 = 40, with
				// offset 20.
				val valueForPrevious = (resultsCount - initialOffSetValue) + INTEGER_ONE
				remainingValue = valueForPrevious
				initialOffSetValue -= INTEGER_TWENTY
				finalOffSetValue = if (finalOffSetValue == resultsCount) finalOffSetValue - valueForPrevious else finalOffSetValue - INTEGER_TWENTY

				finalOffsetHolding = ((initialOffSetValue - INTEGER_ONE))
				checkDataToLoad()

				if(resultsCount > INTEGER_TWENTY){
					nextLayout.isEnabled = true
					lastImage.isEnabled = true
				}
			}
		}

		// Example with 45 results: from 1–20, the gap 25 is not under 20, so the range becomes
		// 21–40 with offset 20. Next the gap is 5, so the range becomes 41–45 and next and last
		// are disabled.
		nextLayout.setOnClickListener {
			initialImage.isEnabled = true
			previousLayout.isEnabled = true
			if(finalOffSetValue != resultsCount) {

				initialOffSetValue += INTEGER_TWENTY

				if((resultsCount - finalOffSetValue) < INTEGER_TWENTY)
				{
					finalOffSetValue = resultsCount
					nextLayout.isEnabled = false
					lastImage.isEnabled = false
				}else{
					finalOffSetValue += INTEGER_TWENTY
				}

				finalOffsetHolding =  ((initialOffSetValue -1))
				checkDataToLoad()
			}
		}

		// The last-page bounds come from the text of resultsCount / 20.0. If parsing throws, the
		// load is skipped, but next and last are still disabled below.
		lastImage.setOnClickListener {
			initialImage.isEnabled = true
			previousLayout.isEnabled = true
			try {
				// Whole pages and fractional part of resultsCount / 20
				val text = ((resultsCount / INTEGER_TWENTY_DOUBLE).toString())
				val splitString = text.split("\\.".toRegex()).toTypedArray()

				val d1 = splitString[0].toInt()
				val d2 = splitString[1].toInt()

				getLastDigits = d2

				// A nonzero fraction means a partial last page. For 45 results, "2.25" gives d1 =
				// 2, so the offset is 40, the range is 41–45 and remainingValue is 5. For 60
				// results, "3.0" takes the else branch, giving 41–60 with offset 40.
				if(getLastDigits > 0){
					finalOffsetHolding  = ((d1 * INTEGER_TWENTY))
					initialOffSetValue = finalOffsetHolding + INTEGER_ONE
					finalOffSetValue = resultsCount

					val remainder = resultsCount - initialOffSetValue + INTEGER_ONE
					remainingValue = remainder
				}else{
					initialOffSetValue = resultsCount - INTEGER_NINETEEN
					finalOffsetHolding  = resultsCount - INTEGER_TWENTY
					finalOffSetValue = resultsCount
				}

				checkDataToLoad()

			}catch (ex: Exception) {

			}
			nextLayout.isEnabled = false
			lastImage.isEnabled = false
		}

		// Tapping the field hides the info icon and any tooltip.
		searchView.setOnClickListener {
			infoIcon.gone()
			tooltipPopup?.dismiss()
		}

		// An IME search trims the text, resets the offset to 0 and reloads the current segment.
		// Returning true consumes the action. With offset 0 and non-empty text, getUsersAPI
		// switches to search parameters.
		searchView.setOnEditorActionListener { _, actionId, _ ->
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {

				searchText = searchView.text.toString().trim()

				textChanged = true
				isUserSearched = true
				hideKeyboard()
				finalOffsetHolding = initialOffValueParamter
				nextLayout.isEnabled = true
				lastImage.isEnabled = true

				if (currentSegment == 0){
					getUsersAPI()
				}else{
					getDevicesAPI()
				}
				return@setOnEditorActionListener true
			}
			false
		}

		searchView.addTextChangedListener(object : TextWatcher {
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				infoIcon.gone()
				tooltipPopup?.dismiss()
				closeImage.visible()
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
			}

			// searchText follows every edit untrimmed, so paging after typing without submitting
			// sends the typed text. An emptied field reloads page 1 only after a submitted search.
			override fun afterTextChanged(s: Editable?) {

				searchText = s.toString()
				if (s?.isEmpty() == true && textChanged) {

					clearSearch()
					hideKeyboard()

					finalOffsetHolding = initialOffValueParamter
					initialOffSetValue = initialOffValueParamter +1
					finalOffSetValue = INTEGER_TWENTY
					nextLayout.isEnabled = true
					lastImage.isEnabled = true

					if (currentSegment == 0){
						getUsersAPI()
					}else{
						getDevicesAPI()
					}
				}
			}
		})

		// A tooltip opens only when none is showing. The analytics label depends on the current
		// segment.
		infoIcon.setOnClickListener {view ->
			if (tooltipPopup == null || tooltipPopup?.isShowing == false) {
				FirebaseAnalyticsManager.logEvent("button_click",
					if(currentSegment == 0)FirebaseAnalyticsManager.getIntuitiveSearchParams("Admin Users")
					else FirebaseAnalyticsManager.getIntuitiveSearchParams("Admin Devices"))
				tooltipPopup = Utilities.showTooltip(view, requireActivity())
				searchView.clearFocus()
			}
		}

		// Restores the info icon and clears the search. It then reloads page 1 of the current
		// segment.
		closeImage.setOnClickListener {
			infoIcon.visible()
			tooltipPopup?.dismiss()
			clearSearch()
			hideKeyboard()

			finalOffsetHolding = initialOffValueParamter
			initialOffSetValue = initialOffValueParamter +1
			finalOffSetValue = INTEGER_TWENTY
			if (currentSegment == 0){
				getUsersAPI()
			}else{
				getDevicesAPI()
			}
		}

		usersListButtonView.setOnClickListener(this)
		devicesListButtonView.setOnClickListener(this)
	}

	/**
	 * The single dispatch point for paging buttons: users for segment 0, devices otherwise.
	 */
	private fun checkDataToLoad(){
		if (currentSegment == 0){
			getUsersAPI()
		}else{
			getDevicesAPI()
		}
	}

	/**
	 * Returns true and restamps when more than 600000 ms have passed since localTimestamp. A stamp
	 * of 0 therefore always reads as stale.
	 */
	private fun checkTimeStamp(): Boolean{
		if ((System.currentTimeMillis() - localTimestamp) > tenMinutes){
			timeStampStatus = true
			updateTimeStamp()
		}else{
			timeStampStatus = false
		}

		return timeStampStatus
	}

	/**
	 * Timestamp(ms).time returns the same milliseconds, so this stores the current time.
	 */
	private fun updateTimeStamp(){
		val timestamp = Timestamp(System.currentTimeMillis())
		localTimestamp = timestamp.time
	}

	/**
	 * Binds every view before any listener uses it. It ends with handlePaginationLayout, which
	 * sets the button state from the initial range 1–20 and the current resultsCount.
	 */
	private fun initViews(thisView: View){
		usersListButtonView = thisView.findViewById(R.id.manage_users_list_button_view)
		devicesListButtonView = thisView.findViewById(R.id.manage_devices_list_button_view)
		moreImageView = thisView.findViewById(R.id.more_imageView)
		seperatorView = thisView.findViewById(R.id.seperator_view)
		manageDevicesList = thisView.findViewById(R.id.manage_devices_list)
		initialImage = thisView.findViewById(R.id.initial_image)
		previousImage = thisView.findViewById(R.id.previous_image)
		previousLayout = thisView.findViewById(R.id.previous_layout)
		nextImage = thisView.findViewById(R.id.next_image)
		nextLayout = thisView.findViewById(R.id.next_layout)
		lastImage = thisView.findViewById(R.id.last_image)
		recordsCount = thisView.findViewById(R.id.records_text)
		countText = thisView.findViewById(R.id.count_text)
		searchView = thisView.findViewById(R.id.devices_search_view)
		infoIcon = thisView.findViewById(R.id.info_icon)
		closeImage = thisView.findViewById(R.id.close_image)
		errorText = thisView.findViewById(R.id.error_message)
		paginationLayout = thisView.findViewById(R.id.pagination_layout)
		handlePaginationLayout()
	}

	/**
	 * Shows the loading bar, then runs the devices task on a new thread with the current offset
	 * and search text. The result is read from AdminDevices.deviceList when the devices broadcast
	 * reaches responseReceiver.
	 */
	fun getDevicesAPI(){
		val message = Message.obtain(requestHandler, SHOW_LOADING_VIEW)
		requestHandler.sendMessage(message)
		val mAdminDevicesListTask = RenraRenApplication.GetDevicesListTask(AdminDevices(),
			context, finalOffsetHolding, searchText)

		val mAdminDevicesListThread = Thread(mAdminDevicesListTask)
		mAdminDevicesListThread.start()
	}

	/**
	 * Embrace tracking begins here and stops in observeGetUsers when a segment-0 response arrives.
	 * If the view model is null, no parameters are built and no request is sent.
	 */
	fun getUsersAPI(){
		EmbraceManager.startEmbraceTracking("Administration")
		val message = Message.obtain(requestHandler, SHOW_LOADING_VIEW)
		requestHandler.sendMessage(message)
		var getUsersParams = viewModel?.getRequestParams(thisApp?.name(), thisApp?.token(), finalOffsetHolding.toString(), searchText)

		// Search parameters, which carry no offset, replace the paged ones only for the first page
		// of a non-empty search.
		if(searchText.isNotEmpty() && finalOffsetHolding == 0){
			getUsersParams = viewModel?.getSearchRequestParams(thisApp?.name(), thisApp?.token(), searchText)
		}

		getUsersParams?.let {params ->
			viewModel?.getUsers(params)
		}
	}

	/**
	 * One responseReceiver handles the devices, OTAP and check-login actions by switching on
	 * intent.action. Swap success and failure have their own receivers.
	 */
	private fun setupBroadcast() {

		LocalBroadcastManager.getInstance(thisActivity).registerReceiver(swapSerialSuccessResponseReceiver, IntentFilter(thisActivity.getString(R.string.kGetSwapSucessResponseReceiverBroadcast)))
		LocalBroadcastManager.getInstance(thisActivity).registerReceiver(swapSerialFailureResponseReceiver, IntentFilter(thisActivity.getString(R.string.kGetSwapFailureResponseReceiverBroadcast)))
		LocalBroadcastManager.getInstance(thisActivity).registerReceiver(responseReceiver, IntentFilter(thisActivity.getString(R.string.kGetDevicesResponseReceiverBroadcast)))
		LocalBroadcastManager.getInstance(thisActivity).registerReceiver(responseReceiver, IntentFilter(thisActivity.getString(R.string.kGetOtapResponseReceiverBroadcast)))
		LocalBroadcastManager.getInstance(thisActivity).registerReceiver(responseReceiver, IntentFilter(thisActivity.getString(R.string.kCheckLoginResponseReceiver)))
	}

	/**
	 * unregisterReceiver drops every filter a receiver was registered with, so three calls undo
	 * all five registrations.
	 */
	private fun removeBroadcast() {

		LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(responseReceiver)
		LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(swapSerialSuccessResponseReceiver)
		LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(swapSerialFailureResponseReceiver)
	}

	/**
	 * Runs from hidePaginationLayout after a menu refresh, and clears manualRefreshStatus so it
	 * runs once per refresh. It resets to the first page: 15 results give 1–15 and 45 give 1–20.
	 * handlePaginationLayout then re-evaluates the button state it sets.
	 */
	private fun handleManualRefresh() {
		recordsCount.visibility = View.VISIBLE
		initialImage.isEnabled = false
		previousLayout.isEnabled = false
		nextLayout.isEnabled = true
		lastImage.isEnabled = true
		manualRefreshStatus = false

		finalOffsetHolding = initialOffValueParamter
		initialOffSetValue = initialOffValueParamter+1
		finalOffSetValue = if (resultsCount > INTEGER_TWENTY) INTEGER_TWENTY else resultsCount
		updateTimeStamp()
	}

	private val responseReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {

			when (intent.action) {
				// The list is applied only while the devices segment is shown, but the loading bar
				// is hidden either way. resultsCount must be set before displayErrorMessage and
				// hidePaginationLayout read it.
				resources.getString(R.string.kGetDevicesResponseReceiverBroadcast) -> {
					if (currentSegment == 1){
						devicesList = AdminDevices.deviceList
						resultsCount = AdminDevices.recordCount

						displayErrorMessage()
						hidePaginationLayout(devicesList.size)

						// The first response builds the adapter. Later ones reattach it, because
						// the users segment may have put a UsersAdapter on the same RecyclerView.
						if (!::adminAdapter.isInitialized){
							initAdapter()
						}else{
							adminAdapter.setData(devicesList)
							manageDevicesList.adapter = adminAdapter
							adminAdapter.notifyDataSetChanged()
						}
					}
					val message = Message.obtain(requestHandler, HIDE_LOADING_VIEW)
					requestHandler.sendMessage(message)
				}
				// Success gives a message and a success icon. Failure shows a dialog naming the
				// serial and leaves the bar message empty. The bar is dismissed only when no swap
				// is pending, and devices reload after 1500 ms.
				resources.getString(R.string.kGetOtapResponseReceiverBroadcast) -> {

					val result = intent.getBooleanExtra("oTapUpdate", false)

					var successMessage = ""
					var successstatus = 0
					if (result){
						successMessage =	requireContext().getString(R.string.device_update_success_message)
						successstatus = R.drawable.success
					}else{
						Utils.showAlertCommonDlg(this@AdminFragment.context,
							requireContext().getString(R.string.otap_device_title, BottomSheetFragment.serial),
							requireContext().getString(R.string.data_update_failure))
					}
					isOTapInProgress = false

					if(!isSwapInProgress) {
						dismissLoadingBar(successMessage, successstatus)
					}
					val handler = Handler(Looper.getMainLooper())
					handler.postDelayed({
						getDevicesAPI()
					}, 1500)
				}
				// A non-null checkLogin extra hides the loader and relaunches the tabbed activity.
				// Otherwise the loader is dismissed and an error alert shown. Either way the
				// window becomes touchable again.
				resources.getString(R.string.kCheckLoginResponseReceiver) -> {

					val checkLoginResponse = intent.getStringExtra("checkLogin")

					if (checkLoginResponse != null) {
						val message = Message.obtain(requestHandler, HIDE_LOADING_VIEW)
						requestHandler.sendMessage(message)
						startActivity(Intent(activity, TabbedNavigationActivity::class.java))
						thisActivity.overridePendingTransition()
					} else {
						dismissLoadingView()
						showAlert()
					}
					clearFlagNotTouchable()
				}
			}
		}
	}

	/**
	 * The intent must carry extras, or the !! throws. The bar is dismissed only when no OTAP is
	 * pending, and devices reload after 1500 ms.
	 */
	private val swapSerialSuccessResponseReceiver = object : BroadcastReceiver() {
		override fun onReceive(arg0: Context?, intent: Intent?) {

			val extras = intent!!.extras
			val successMessage = extras!!.getString("successMessage")
			isSwapInProgress = false

			if(successMessage != null) {
				if(!isOTapInProgress) {
					dismissLoadingBar(successMessage, R.drawable.success)
				}
			}
			val handler = Handler(Looper.getMainLooper())
			handler.postDelayed({
				getDevicesAPI()
			}, 1500)
		}
	}

	/**
	 * Dismisses the bar with empty text and status 0, then shows a dialog naming the serial with
	 * the text for the parsed code.
	 */
	private val swapSerialFailureResponseReceiver = object : BroadcastReceiver() {
		override fun onReceive(arg0: Context?, intent: Intent?) {

			val extras = intent!!.extras
			val errorMessage = extras!!.getString("errorMessage")
			// errorMessage holds an integer code; anything else, such as the empty message of a
			// refusal without codes, shows the generic failure text.
			val errorCode = errorMessage?.toIntOrNull() ?: 0

			dismissLoadingBar("", 0)

			Utils.showAlertCommonDlg(context,
				getString(R.string.swap_device_title_with_serial, BottomSheetFragment.serial),
				errorMessageToDisplay(errorCode))
			isSwapInProgress = false
		}
	}

	/**
	 * when on Any matches by equality, so only Int values hit the branches. A String "1105" would
	 * fall to else, which is why the swap failure receiver converts it with toIntOrNull first. For
	 * example, 1105 maps to swap_failed_case_1105, while 0 maps to data_update_failure.
	 */
	fun errorMessageToDisplay(obj : Any): String{

		return when (obj) {

			1101 -> requireContext().getString(R.string.swap_failed_case_1101)
			1102 -> requireContext().getString(R.string.swap_failed_case_1102)
			1103 -> requireContext().getString(R.string.swap_failed_case_1103)
			1104 -> requireContext().getString(R.string.swap_failed_case_1104)
			1105 -> requireContext().getString(R.string.swap_failed_case_1105)
			1106 -> requireContext().getString(R.string.swap_failed_case_1106)
			1107 -> requireContext().getString(R.string.swap_failed_case_1107)
			1108 -> requireContext().getString(R.string.swap_failed_case_1108)
			1109 -> requireContext().getString(R.string.swap_failed_case_1109)
			1110 -> requireContext().getString(R.string.swap_failed_case_1110)
			1111 -> requireContext().getString(R.string.swap_failed_case_1111)
			1112 -> requireContext().getString(R.string.swap_failed_case_1112)
			1113 -> requireContext().getString(R.string.swap_failed_case_1113)
			1114 -> requireContext().getString(R.string.swap_failed_case_1114)
			1115 -> requireContext().getString(R.string.swap_failed_case_1115)
			1116 -> requireContext().getString(R.string.swap_failed_case_1116)

			else -> {requireContext().getString(R.string.data_update_failure)}
		}
	}

	/**
	 * Opens the activity loading bar with the given text and status loaderValue (-1), leaving it
	 * open.
	 */
	fun showLoadingBar(messageText: String) {
		thisActivity.loadingBarView.setViewModel(
			messageText, false, true, false, loaderValue,
			R.color.valley_gray_color
		)
		thisActivity.loadingBarView.show()
	}

	/**
	 * Does nothing when the bar is not active. Otherwise it shows the final text and icon, then
	 * dismisses after 1000 ms.
	 */
	fun dismissLoadingBar(messageText: String, statusImage: Int) {
		if (thisActivity.loadingBarView.isActive) {
			thisActivity.loadingBarView.setViewModel(
				messageText, false, true, true, statusImage,
				R.color.valley_gray_color
			)
			thisActivity.loadingBarView.dismiss(1000L)
		}
	}

	/**
	 * Three cases. With no results, the pagination row and count are hidden. With up to 20
	 * results, the range becomes 1 to deviceCount with all buttons off, so 12 results give 1–12.
	 * With more, the buttons are enabled and a fresh search resets the range to 1–20.
	 */
	private fun hidePaginationLayout(deviceCount: Int){
		if(resultsCount <= 0){
			paginationLayout.visibility = View.GONE
			recordsCount.visibility = View.GONE
			recordsCount.text = ""
		}else if (resultsCount <= INTEGER_TWENTY) {
			initialOffSetValue = INTEGER_ONE
			finalOffSetValue = deviceCount
			isEnabled(false)
		} else {
			isEnabled(true)
			if (isUserSearched){
				isUserSearched = false
				initialOffSetValue = INTEGER_ONE
				finalOffSetValue = INTEGER_TWENTY
			}
		}
		// After a manual refresh, handleManualRefresh resets to the first page here, before
		// countText and the buttons are updated.
		if (manualRefreshStatus) handleManualRefresh()
		countText.text = getString(R.string.count_text, initialOffSetValue, finalOffSetValue)
		handlePaginationLayout()
	}

	/**
	 * First and previous are off on page 1. Next and last are off once final equals resultsCount.
	 * For 41–45 of 45, previous is on and next is off.
	 */
	private fun handlePaginationLayout(){
		if (initialOffSetValue == INTEGER_ONE){
			togglePreviousAndFirstButtons(false)
			toggleNextAndLastButtons(finalOffSetValue != resultsCount)
		}else{
			togglePreviousAndFirstButtons(true)
			toggleNextAndLastButtons(finalOffSetValue != resultsCount)
		}
	}

	/**
	 * Disabled icons are dimmed to alpha 130 of 255.
	 */
	private fun togglePreviousAndFirstButtons(enabled: Boolean){
		initialImage.isEnabled = enabled
		previousLayout.isEnabled = enabled

		if (enabled){
			initialImage.drawable.alpha = 255
			previousImage.drawable.alpha = 255
		}else{
			initialImage.drawable.alpha = 130
			previousImage.drawable.alpha = 130
		}
	}

	private fun toggleNextAndLastButtons(enabled: Boolean){
		nextLayout.isEnabled = enabled
		lastImage.isEnabled = enabled

		if (enabled){
			nextImage.drawable.alpha = 255
			lastImage.drawable.alpha = 255
		}else{
			nextImage.drawable.alpha = 130
			lastImage.drawable.alpha = 130
		}
	}

	/**
	 * Enables or disables all four buttons together and always shows the pagination row with the
	 * total count.
	 */
	private fun isEnabled(enabled: Boolean){
		initialImage.isEnabled = enabled
		previousLayout.isEnabled = enabled
		nextLayout.isEnabled = enabled
		lastImage.isEnabled = enabled
		paginationLayout.visibility = View.VISIBLE
		recordsCount.visibility = View.VISIBLE

		recordsCount.text = getString(R.string.out_of_results, resultsCount)
	}

	/**
	 * A count of 0 hides the list and separator, shows the no-match text and blanks the range. Any
	 * other count shows the list again.
	 */
	fun displayErrorMessage(){

		if (resultsCount == 0) {
			seperatorView.visibility = View.GONE
			errorText.visibility = View.VISIBLE
			errorText.text = getString(R.string.no_results_matching)
			manageDevicesList.visibility = View.GONE
			countText.text = ""
		} else {
			seperatorView.visibility = View.VISIBLE
			errorText.visibility = View.GONE
			manageDevicesList.visibility = View.VISIBLE
		}
	}

	/**
	 * Acts only when some view in the activity has focus, since hiding needs that view's window
	 * token.
	 */
	private fun hideKeyboard() {
		val view: View? = activity?.currentFocus
		if (view != null) {
			val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
			imm?.hideSoftInputFromWindow(view.windowToken, 0)
		}
	}
	/**
	 * LiveData observers bound to viewLifecycleOwner detach on their own, but the broadcast
	 * receivers must be removed by hand here.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
		tooltipPopup?.dismiss()
		// Receivers are registered in onCreateView and removed here, so a view made again
		// registers them once more without doubling them.
		removeBroadcast()
	}

	/**
	 * Posts to the main looper and holds weak references, so pending messages do not keep the
	 * activity or fragment alive. handleMessage needs both to still exist, or the !! throws. The
	 * when branches read the fragment's private codes, which a nested class may access.
	 */
	class RequestHandler(
		thisActivity: TabbedNavigationActivity,
		adminFragment: AdminFragment
	) : Handler(Looper.getMainLooper()) {

		private val _thisActivity: WeakReference<TabbedNavigationActivity> =
			WeakReference(thisActivity)
		private val _adminFragment: WeakReference<AdminFragment> = WeakReference(adminFragment)

		override fun handleMessage(msg: Message) {
			val activity = _thisActivity.get()!!
			val fragment = _adminFragment.get()!!

			when (msg.what) {
				fragment.SHOW_LOADING_VIEW -> {
					// SHOW is ignored while the bar is already active, so repeated loads do not
					// restart it.
					if (!activity.loadingBarView.isActive) {
						activity.loadingBarView
							.setViewModel(
								activity.getString(R.string.downloading_data_title), false,
								true , false, loaderValue, R.color.valley_gray_color)
						activity.loadingBarView.show()
					}
				}

				fragment.HIDE_LOADING_VIEW -> {
					if (activity.loadingBarView.isActive){
						activity.loadingBarView
							.setViewModel(activity.getString(R.string.download_complete), false
								, true , true , R.drawable.success, R.color.valley_gray_color)

						activity.loadingBarView.dismiss(1000L)
					}
				}

				fragment.ERROR -> {
					if (activity.loadingBarView.isActive){
						activity.loadingBarView
							.setViewModel(activity.getString(R.string.error_downloading_date_title), false,
								false, true, R.drawable.error, R.color.agsense_light_red)

						activity.loadingBarView.dismiss(1000L)
					}
				}

				// Unlike HIDE, DISMISS clears the text with a transparent colour and shows no
				// success icon.
				fragment.DISMISS_LOADING_VIEW -> {
					if (activity.loadingBarView.isActive){
						activity.loadingBarView.setViewModel("", false,
							false, false, loaderValue, android.R.color.transparent)

						activity.loadingBarView.dismiss(1000L)
					}
				}
			}
		}
	}

	/**
	 * Serial and OTAP values come from BottomSheetFragment's shared fields. The in-progress flag
	 * is set right after the thread starts and cleared by the OTAP broadcast.
	 */
	fun updateOTap() {

		val updateOTapTask = RenraRenApplication.PerformOTapTask(activity,BottomSheetFragment.serial, BottomSheetFragment.oTap)
		val mUpdateOTapThread = Thread(updateOTapTask)
		mUpdateOTapThread.start()
		isOTapInProgress = true
	}

	/**
	 * The swap runs on its own thread. isSwapInProgress stays true until a swap success or failure
	 * broadcast arrives.
	 */
	fun updateSwap(swapModel: Swap, swapRequest: String){

		val swapSerialTask = RenraRenApplication.SwapSerialTask(swapModel, swapRequest, context)
		val mSwapSerialThread = Thread(swapSerialTask)
		mSwapSerialThread.start()
		isSwapInProgress = true
	}

    /**
     * A tap is ignored while the action currently chosen in the adapter is still running.
     * Otherwise a bottom sheet opens with this fragment as its target.
     */
    override fun onItemClicked(serial: String, oTap: String, currentVersion: String) {

		if ((adminAdapter.selectedButton == RenraRenApplication.selectedOption.SELECTED_OPTION_OTAP_UPDATE && isOTapInProgress)
			|| (adminAdapter.selectedButton == RenraRenApplication.selectedOption.SELECTED_OPTION_SWAP && isSwapInProgress)){
			return
		}

		val bottomSheetFragment = BottomSheetFragment.newInstance(oTap,serial,currentVersion)
		bottomSheetFragment.setTargetFragment(this,requestCode)
		bottomSheetFragment.show(thisActivity.supportFragmentManager,"Bottom Sheet Dialog Fragment")
    }

	/**
	 * Switching segments clears the other list and resets the range to 1–20 at offset 0. It then
	 * clears the search and loads the new segment. The users branch checks the lateinit adapter
	 * first, because it may not exist yet.
	 */
	override fun onClick(view: View) {

		when (view.id) {
			R.id.manage_devices_list_button_view -> {
				currentSegment = 1
				users.clear()
				usersAdapter?.notifyDataSetChanged()
				devicesListButtonView.background = ContextCompat.getDrawable(
					thisActivity,
					R.drawable.valley_blue_right_top_bottom_rounded_bg
				)
				devicesListButtonView.setTextColor(Color.WHITE)
				usersListButtonView.background =
					ContextCompat.getDrawable(thisActivity, R.drawable.white_topleft_bottomleft_rounded_bg)
				usersListButtonView.setTextColor(ContextCompat.getColor(thisActivity, R.color.tertiary_color))
				finalOffsetHolding = initialOffValueParamter
				initialOffSetValue = initialOffValueParamter+1
				finalOffSetValue = INTEGER_TWENTY
				clearSearch()
				// callGetDevices loads nothing while isConfigChanged is set.
				callGetDevices()
			}

			R.id.manage_users_list_button_view -> {
				devicesList.clear()
				if (::adminAdapter.isInitialized) adminAdapter.notifyDataSetChanged()
				currentSegment = 0
				devicesListButtonView.background = ContextCompat.getDrawable(
					thisActivity,
					R.drawable.white_topright_bottomright_rounded_bg
				)
				devicesListButtonView.setTextColor(ContextCompat.getColor(thisActivity, R.color.tertiary_color))
				usersListButtonView.background =
					ContextCompat.getDrawable(thisActivity, R.drawable.valley_blue_left_top_bottom_rounded_bg)
				usersListButtonView.setTextColor(Color.WHITE)
				finalOffsetHolding = initialOffValueParamter
				initialOffSetValue = initialOffValueParamter+1
				finalOffSetValue = INTEGER_TWENTY
				clearSearch()
				callGetUsers()
			}
		}
	}
	/**
	 * Blocks touches on the whole window until clearFlagNotTouchable runs from the check-login
	 * branch or from handleErrorResponse. The stored user fields are read later in
	 * observeGetUserToken.
	 */
	override fun onClickEvent(userName: String, userID: String, userType: String, name: String) {
		setFlagNotTouchable()
		this.userName = userName
		this.userID = userID
		this.userType = userType
		this.name = name
		val message = Message.obtain(requestHandler, SHOW_LOADING_VIEW)
		requestHandler.sendMessage(message)
		val getUserTokenParams = viewModel?.getUserTokenRequestParams(thisApp?.name(), thisApp?.token(), userName)
		getUserTokenParams?.let { params ->
			viewModel?.getUserToken(params)
		}
	}
	private fun setFlagNotTouchable() {
		requireActivity().window.setFlags(
			WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
			WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
		)
	}

	/**
	 * Sets the layout manager and divider on the shared RecyclerView, then loads the current
	 * segment.
	 */
	private fun loadList(){
		manageDevicesList.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
		val decor = DividerItemDecoration(activity,
			DividerItemDecoration.VERTICAL
		)
		ContextCompat.getDrawable(requireContext(), R.drawable.recycler_view_divider)?.let { decor.setDrawable(it) }
		manageDevicesList.addItemDecoration(decor)
		if (currentSegment == 0)
		{
			callGetUsers()
		}
		else
		{
			callGetDevices()
		}
	}
	/**
	 * Stamps the time before loading so localTimestamp records this fetch. The whole load is
	 * skipped during a configuration change.
	 */
	private fun callGetDevices(){
		if (!isConfigChanged){
			showProgress()
			updateTimeStamp()
			getDevicesAPI()
		}
	}
	/**
	 * Unlike callGetDevices, this loads even while isConfigChanged is set.
	 */
	private fun callGetUsers(){
		showProgress()
		getUsersAPI()
	}
	/**
	 * Null responses are ignored. Data is applied only in segment 0, but the loading bar is hidden
	 * either way. The failure observer is attached right after this one.
	 */
	private fun observeGetUsers(){
		viewModel?.getUsersResponseModelLiveData?.observe(viewLifecycleOwner) { getUsersResponseModel->
			getUsersResponseModel?.let { getUsersData->
				if (currentSegment == 0)
				{
					EmbraceManager.stopEmbraceTracking("Administration")
					users = getUsersData.users
					resultsCount = getUsersData.recordCount
					displayErrorMessage()
					hidePaginationLayout(users.size)
					if (usersAdapter == null) {
						initUsersAdapter()
					} else {
						usersAdapter?.let {adapter->
							adapter.setData(users)
							manageDevicesList.adapter = adapter
							adapter.notifyDataSetChanged()
						}
					}
				}
				val message = Message.obtain(requestHandler, HIDE_LOADING_VIEW)
				requestHandler.sendMessage(message)
			}
		}
		handleFailureResponse()
	}
	/**
	 * This watches the same failure LiveData as handleFailureResponse. A failure therefore posts
	 * both ERROR and DISMISS messages, and a non-null error also shows the account alert.
	 */
	private fun showFailureResponse() {
		viewModel?.failureResponseLiveData?.observe(viewLifecycleOwner) { errorDetails ->
			dismissLoadingView()
			if (errorDetails != null) {
				showAlert()
			}
		}
	}
	private fun dismissLoadingView() {
		val message = Message.obtain(requestHandler, DISMISS_LOADING_VIEW)
		requestHandler.sendMessage(message)
	}
	private fun showAlert() {
		Utils.showSuccessAlert(
			activity,
			requireActivity().getString(R.string.error),
			requireActivity().getString(R.string.unable_open_user_account_text), null
		)
	}
	private fun handleFailureResponse(){
		viewModel?.failureResponseLiveData?.observe(viewLifecycleOwner) {
			handleErrorResponse()
		}
	}
	/**
	 * Shows the error state in the loading bar and makes the window touchable again.
	 */
	private fun handleErrorResponse() {
		val message = Message.obtain(requestHandler, ERROR)
		requestHandler.sendMessage(message)
		clearFlagNotTouchable()
	}
	/**
	 * Registers this fragment both as the row selection listener and as the click listener whose
	 * onClickEvent starts impersonation.
	 */
	private fun initUsersAdapter(){
		val context : Context = activity as AppCompatActivity
		usersAdapter = UsersAdapter(context)
		manageDevicesList.adapter = usersAdapter
		usersAdapter?.let { adapter->
			adapter.onItemSelectionListener = this
			adapter.onClickListener = this
			adapter.setData(users)
			adapter.notifyDataSetChanged()
		}
	}
	private fun clearSearch() {
		// Cleared first, so the emptied field does not make the text watcher load the list too.
		textChanged = false
		searchText = ""
		searchView.text.clear()
		searchView.clearFocus()
		infoIcon.visible()
		closeImage.visibility = View.GONE
	}
	/**
	 * Refresh runs only online. It resets the offset to 0 and flags a manual refresh, so
	 * hidePaginationLayout resets the range when the response arrives. The menu item is still
	 * passed on to super.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {

		// Handle item selection
		if (item.itemId == R.id.menu_tabbed_navigation_refresh_item) {
			val networkUtils = NetworkUtils(thisActivity)
			if (networkUtils.isNetworkOnline) {
				thisApp?.waitingForBatchOperations = false
				manualRefreshStatus = true
				finalOffsetHolding = initialOffValueParamter
				if (currentSegment == 0){
					getUsersAPI()
				}else{
					getDevicesAPI()
				}
			} else {
				Utils.showNetworkErrorAlert(thisActivity)
			}
		}

		return super.onOptionsItemSelected(item)
	}
	/**
	 * A non-null token stores the chosen user as impersonated on the application. It sets
	 * isCheckLoginAPI, copies the saved map and overlay choices from prefs into the application,
	 * then zeroes them in prefs. apply writes asynchronously before callCheckLoginAPI runs.
	 */
	private fun observeGetUserToken(){
		viewModel?.getUserTokenResponseModelLiveData?.observe(viewLifecycleOwner) { getUserTokenResponseModel->
			getUserTokenResponseModel?.let { userTokenResponseModel->
				if(userTokenResponseModel.targetUserNameToken != null) {
					val application = thisActivity.application as RenraRenApplication
					application.isImpersonated = true
					application.impersonatedUserNameToken = userTokenResponseModel.targetUserNameToken
					application.impersonatedUserName = userName
					application.impersonatedUserID = userID
					application.impersonatedUserType = userType
					application.fullName = name
					application.userGroups = ArrayList()

					// Reset the cached API clients
					RemoteApiBuilder.schedulingV365Api = null
					RemoteApiBuilderCore.coreV365Api = null

					application.isCheckLoginAPI = true
					val sharedPreferences = thisActivity.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
					application.mapTypeSelection = sharedPreferences.getInt("mapTypeSelection", 0)
					application.overlaySelection = sharedPreferences.getInt("overlaySelection", 0)
					val sharedPrefsEditor = sharedPreferences.edit()
					sharedPrefsEditor.putInt("mapTypeSelection", 0)
					sharedPrefsEditor.putInt("overlaySelection", 0)
					sharedPrefsEditor.apply()

					// Get checkLogin data
					thisActivity.callCheckLoginAPI()
				}
			}
		}
		showFailureResponse()
	}
	private fun clearFlagNotTouchable() {
		// Guards against running after detach, where requireActivity would throw.
		if (activity != null && isAdded) {
			requireActivity().window.clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
			)
		}
	}
}
