/*
 * Shows the app settings and saves changes to them. onCreate copies the current values from
 * RenraRenApplication into local fields, picker results in onActivityResult change those copies,
 * and the save item posts them as JSON on a background thread. Outcomes arrive through two local
 * broadcasts, registered only between onStart and onStop. The success receiver copies the locals
 * back into the application and preferences, and both receivers pass a message to
 * AppSettingsRequestHandler on the main looper, which updates the loading bar. The save item is
 * enabled only while isSettingsUnchanged is false.
 */
package com.torvotor.valley365.activities

import android.app.Activity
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
import androidx.core.view.isVisible
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.torvotor.embrace.utilities.EmbraceManager
import com.torvotor.valley365.adapters.AppSettingsAdapter
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.Utils
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.util.HashMap
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.JSONParser
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.AppCenterUtility
import net.renraren.wagnetmobile.views.LoadingBarView
import org.json.JSONArray
import org.json.JSONObject

class AppSettingsActivity : BaseActivity() {

	/**
	 * Index of the current zone in timeZonesArray; it stays 8 when onCreate finds no entry whose
	 * value matches the app's zone.
	 */
	var selectedIndex = 8
	lateinit var appSettingsAdapter: AppSettingsAdapter
	lateinit var requestHandler: AppSettingsRequestHandler
	lateinit var loadingBarView:LoadingBarView
	/**
	 * A value of -1 here or in groupID is turned into 0 by assignDefaultValue before it is sent.
	 */
	var farmID = 0
	var groupID = 0

	var localLandingPage = ""
	var localMapLabels = 0
	var localTimeZone = ""
	/**
	 * Seconds string compared against thisApp.timeZone. It is recomputed with a +5 hour shift on
	 * save and shifted back by 18000 on success.
	 */
	var localTimeZoneInSeconds = ""
	var localDaylightSavingTime = false
	var localUnitSystem = ""
	var localDeviceStatusTheme: RenraRenApplication.DeviceStatusTheme= RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME
	var localSelectedCategory:RenraRenApplication.DeviceCategoryFilter = RenraRenApplication.DeviceCategoryFilter.FILTER_OPTION_ALL_CATEGORIES

	var selectedIndexFarm = 0
	var selectedIndexGroup = 0
	var isComingFromFarms = false

	var comingFromFarm = false
	var comingFromGroup = false

	private lateinit var thisApp: RenraRenApplication
	/**
	 * Used as Message.what values and checked by AppSettingsRequestHandler.
	 */
	var updateSuccess = 1
	var updateFail = 0

	private var menuItem: MenuItem? = null
	private val _tag = AppSettingsActivity::class.simpleName.toString()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Phones are locked to portrait, while tablets keep any orientation.
		if (!this.resources.getBoolean(R.bool.isTablet)) {
			this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		}
		// Created before the receivers can fire, because both post to it.
		requestHandler = AppSettingsRequestHandler(this)
		setContentView(R.layout.activity_app_settings)
		val actionBar = supportActionBar!!
		actionBar.title = resources.getString(R.string.action_settings)

		// Actionbar back button set
		actionBar.setDisplayHomeAsUpEnabled(true)
		actionBar.setHomeButtonEnabled(true)

		thisApp = application as RenraRenApplication

		//report
		AppCenterUtility.logEvent(thisApp,"User Settings",_tag)

		// When all three are null there are no settings to show or save, so the screen closes
		// before the list, loading bar and time zone index would be set up.
		if (thisApp.landingPage == null && thisApp.timeZone == null && thisApp.unitsys == null) {
			finish()
			return
		}
		localLandingPage = thisApp.landingPage
		localMapLabels = thisApp.mapLabel
		localTimeZoneInSeconds =thisApp.timeZone
		localDaylightSavingTime = thisApp.observeDST
		localUnitSystem = thisApp.unitsys
		localDeviceStatusTheme = thisApp.deviceStatusTheme


		// While TabbedNavigationActivity.itemChangedInFilter is set, farmID and groupID keep 0
		// instead of the app's values. If the app holds other ids, isSettingsUnchanged is then
		// false and save starts enabled. The flag is cleared only by the success receiver.
		if (!TabbedNavigationActivity.itemChangedInFilter) {
			farmID = thisApp.farmId
			groupID = thisApp.groupID
		}
		localSelectedCategory = thisApp.selectedCategory


		val strTimeZonesJSON = JSONParser.loadJSONFromAsset(getString(R.string.timezones_json_title), this@AppSettingsActivity)
		timeZonesArray = JSONArray(strTimeZonesJSON)
		val selectedTZInSeconds = Utils.toDouble(thisApp.timeZone)
		// Seconds become hours for matching, e.g. "-21600" gives -6.0, which matches an entry
		// whose "value" reads "-6". The comparison uses exact Double equality.
		val selectedTZ = selectedTZInSeconds / 3600 //this is the value we are tracking. Perhaps we should make it a member...
		for (i in 0 until timeZonesArray!!.length()) {
			val timeZoneJSON = timeZonesArray!!.get(i) as JSONObject
			val value = Utils.toDouble(timeZoneJSON.getString("value"))
			if (value == selectedTZ) {
				selectedIndex = i
				break
			}
		}


		loadingBarView = this@AppSettingsActivity.findViewById(R.id.loadingBarView1)
		// Hidden until a save starts; the handler checks isActive before it updates the bar.
		loadingBarView.isVisible = false

		initViews()
	}

	private fun initViews() {
		val mRecyclerView = findViewById<RecyclerView>(R.id.app_settings_recyclerView)
		mRecyclerView.layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
		val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
		dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
		mRecyclerView.addItemDecoration(dividerItemDecoration)
		appSettingsAdapter = AppSettingsAdapter(this)
		mRecyclerView.adapter = appSettingsAdapter
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Up returns RESULT_OK whether or not anything was saved, then still falls through to
		// super.
		if (item.itemId == android.R.id.home) {
			finishWithResult()
		}
		if (item.itemId == R.id.ic_menu_save) {
			val networkUtils = NetworkUtils(this@AppSettingsActivity)
			if (!networkUtils.isNetworkOnline) {
				Utils.showNetworkErrorAlert(this@AppSettingsActivity)
				// When offline, nothing is sent and the loading bar is never shown.
				return super.onOptionsItemSelected(item)
			}
			assignDefaultValue()
			// Example: localTimeZone "-6" gives (-6+5)*3600 = -3600, which is the value sent as
			// kTimezone.
			localTimeZoneInSeconds  = ((Utils.toDouble(localTimeZone)+5)*3600).toInt().toString()
			loadingBarView.setViewModel(resources.getString(R.string.update_settings), false, true,
					false, -1, R.color.valley_gray_color)
			loadingBarView.show()
			val gson = GsonBuilder().create()
			val param: MutableMap<String, String?> = HashMap()

			param[resources.getString(R.string.landing_page)] = localLandingPage
			param[resources.getString(R.string.map_label)] = localMapLabels.toString()
			param[resources.getString(R.string.status_theme)] = localDeviceStatusTheme.toString(this@AppSettingsActivity)
			param[resources.getString(R.string.unit_sys)] = localUnitSystem
			// The dst and no_dst fields both come from the same flag and are always opposite:
			// "1"/"false" when DST is observed, "0"/"true" when it is not.
			param[resources.getString(R.string.dst)] = if (localDaylightSavingTime) "1" else "0"
			param[resources.getString(R.string.kTimezone)] = localTimeZoneInSeconds.toString()
			param[resources.getString(R.string.time_zone_selected)] = localTimeZone
			param[resources.getString(R.string.no_dst)] = (!localDaylightSavingTime).toString()
			param[resources.getString(R.string.language)] = "1"
			param[resources.getString(R.string.kFarmId_default)] = farmID.toString()
			param[resources.getString(R.string.kGroupId_default)] = groupID.toString()
			param[resources.getString(R.string.kDeviceCategoryId)] = localSelectedCategory.toInt().toString()

			// Gson writes the map as one JSON object, keyed by the string-resource names.
			val postData = gson.toJson(param)


			var encodedUserName = ""
			// If encoding fails or name() is null, an empty user name is passed on.
			try {
				if (thisApp.name() != null) {
					encodedUserName = URLEncoder.encode(thisApp.name(), getString(R.string.iso_standard_title))
				}
			} catch (e: UnsupportedEncodingException) {
				e.printStackTrace()
			}
			val urlStringForVerifyAccount = resources.getString(R.string.apiPath) + resources.getString(R.string.updateSettings)
			val workerThread = RenraRenApplication.SaveAppSettingsTask(encodedUserName, thisApp.token(), urlStringForVerifyAccount, postData, this@AppSettingsActivity)
			// A plain thread not tied to the activity lifecycle. In this class, only the two
			// receivers react to how the request ends.
			Thread(workerThread).start()
		}

		return super.onOptionsItemSelected(item)
	}

	private fun assignDefaultValue() {
		// Mutating these fields also affects isSettingsUnchanged, since it compares them with the
		// app's ids.
		if (farmID == -1){
			farmID = 0
		}
		if (groupID == -1){
			groupID = 0
		}
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.activity_add_note, menu)

		return super.onCreateOptionsMenu(menu)
	}
	override fun onPrepareOptionsMenu(menu: Menu): Boolean {
		// Cached so setMenuIconState can act later. Until the menu exists, menuItem is null and
		// that method does nothing.
		menuItem = menu.findItem(R.id.ic_menu_save)
		setMenuIconState()
		return super.onPrepareOptionsMenu(menu)
	}

	/**
	 * isSettingsUnchanged is true when every local value matches the app. So save is enabled only
	 * while something differs, and is drawn dimmed (alpha 130) otherwise.
	 */
	fun setMenuIconState() {
		if (!isSettingsUnchanged) {
			menuItem?.isEnabled = true
			menuItem?.icon?.alpha = 225
		} else {
			menuItem?.isEnabled = false
			menuItem?.icon?.alpha = 130
		}
	}

	fun finishWithResult() {
		setResult(Activity.RESULT_OK)
		finish()
	}

	private val updateSettingsSuccessRequestReceiver: BroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
					thisApp.landingPage = localLandingPage
					thisApp.mapLabel = localMapLabels
					thisApp.deviceStatusTheme = localDeviceStatusTheme
					// Undoes the shift made on save: -3600 - 18000 = -21600, i.e. -6 hours in
					// seconds.
					localTimeZoneInSeconds =localTimeZoneInSeconds.toInt().minus(18000).toString()

					// isTimeZoneUpdated is only ever set true here, never cleared.
					val newTimeZone = localTimeZoneInSeconds != thisApp.timeZone
					if(newTimeZone){
						thisApp.isTimeZoneUpdated = true
					}
					// Once the locals are copied, isSettingsUnchanged becomes true, so the
					// handler's setMenuIconState call dims save.
					thisApp.timeZone = localTimeZoneInSeconds
					thisApp.observeDST = localDaylightSavingTime
					thisApp.unitsys = localUnitSystem
					thisApp.farmId = farmID
					thisApp.groupID = groupID
					thisApp.selectedCategory = localSelectedCategory
					TabbedNavigationActivity.itemChangedInFilter = false
					val prefs = PreferenceManager.getDefaultSharedPreferences(thisApp)
					val editor = prefs.edit()
					// "0" stores false and any other integer stores true. A non-numeric unitsys
					// would throw here.
					editor.putBoolean("usesMetricUnits", thisApp.unitsys.toInt() != 0)
					editor.apply()
					val msg = Message.obtain(requestHandler, updateSuccess)
					requestHandler.sendMessage(msg)
		}
	}

	private val updateSettingsFailRequestReceiver: BroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
					val msg = Message.obtain(requestHandler, updateFail)
					requestHandler.sendMessage(msg)
		}
	}


	override fun onStart() {
		super.onStart()
		registerDataBroadcasts()
		EmbraceManager.stopEmbraceTracking("Settings")
	}

	private fun registerDataBroadcasts() {
		// Paired with onStop, so a result broadcast while the activity is stopped is not received.
		LocalBroadcastManager.getInstance(this@AppSettingsActivity).registerReceiver(updateSettingsSuccessRequestReceiver,
			IntentFilter(this.getString(R.string.kUpdateSettingsSuccessBroadcast)))
		LocalBroadcastManager.getInstance(this@AppSettingsActivity).registerReceiver(updateSettingsFailRequestReceiver,
				IntentFilter(this.getString(R.string.kUpdateSettingsFailBroadcast)))
	}

	override fun onStop() {
		super.onStop()
		unregisterDataBroadcasts()
	}

	private fun unregisterDataBroadcasts() {
		LocalBroadcastManager.getInstance(this@AppSettingsActivity)
				.unregisterReceiver(updateSettingsSuccessRequestReceiver)
		LocalBroadcastManager.getInstance(this@AppSettingsActivity)
				.unregisterReceiver(updateSettingsFailRequestReceiver)
	}

	/**
	 * in response to a selection (time zone, farm, group or device category), update the var tracking it
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Each branch requires RESULT_OK. A farm or group result that equals the current id
		// changes nothing. A category result without the extra falls back to all categories.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			val myExtras = data?.extras
			if (myExtras != null) {
				selectedIndex = myExtras.getInt("selectedIndex")
			}
		} else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			val myExtras = data?.extras
			if (myExtras != null) {
			val mySelectedFarmId= myExtras.getInt("selectedFarmId")
			if(mySelectedFarmId != farmID) {
				comingFromFarm = true
				selectedIndexFarm = mySelectedFarmId
				// Picking a farm sets isComingFromFarms, and picking a group clears it.
				isComingFromFarms = true
				farmID = mySelectedFarmId
			}
			}
		}else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
			val myExtras = data?.extras
			if (myExtras != null) {
				val mySelectedGroupId= myExtras.getInt("selectedGroupID")
				if(mySelectedGroupId != groupID) {
					comingFromGroup = true
					selectedIndexGroup = mySelectedGroupId
					isComingFromFarms = false
					groupID = mySelectedGroupId
				}
			}
		}
		else if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
			localSelectedCategory = data?.extras?.getSerializable("selectedCategory") as RenraRenApplication.DeviceCategoryFilter?
						?: RenraRenApplication.DeviceCategoryFilter.FILTER_OPTION_ALL_CATEGORIES

		}

		// Runs after every result, including cancelled ones.
		appSettingsAdapter.notifyDataSetChanged()
	}

	/**
	 * Returns 1 for true and 0 for false.
	 */
	fun toInt(b: Boolean): Int {
		if(b){
			return 1;
		}else{
			return 0;
		}
	}
	/****************************** subclass for this activity ********************************/
	class AppSettingsRequestHandler(thisActivity:AppSettingsActivity):Handler(Looper.getMainLooper()){
		/**
		 * Held weakly so pending messages don't keep the activity reachable.
		 */
		private val _thisActivity= WeakReference(thisActivity)

		override fun handleMessage(msg: Message) {
			val thisActivity = this._thisActivity.get()!!
			// Both branches act only while the loading bar is active. Success shows the success
			// state with dismiss(5000) and refreshes the save icon. Failure shows the error state
			// with dismiss(1000), and all locals stay as edited, so save remains enabled.
			if(msg.what == thisActivity.updateSuccess ) {
				if (thisActivity.loadingBarView.isActive) {
					val dataUpdateSuccess = thisActivity.resources.getString(R.string.data_update_success)
					thisActivity.loadingBarView.setViewModel(dataUpdateSuccess, false, false, true, R.drawable.success, R.color.valley_gray_color)
					thisActivity.loadingBarView.dismiss(5000)
					thisActivity.setMenuIconState()
				}
			}else if(msg.what == thisActivity.updateFail ) {
				if (thisActivity.loadingBarView.isActive) {
					val token_expired = thisActivity.resources.getString(R.string.data_update_failure)
					thisActivity.loadingBarView.setViewModel(token_expired, false, false, true, R.drawable.error, R.color.valley_gray_color)
					thisActivity.loadingBarView.dismiss(1000)
				}
			}
		}

	}

	/****************** Static properties and methods **************/
	companion object {
		/**
		 * Shared across instances; onCreate replaces it on each launch.
		 */
		var timeZonesArray: JSONArray? = null
	}

	/**
	 * Compares nine locals with the app's values. localTimeZone itself is not among them, only the
	 * seconds string.
	 */
	private val isSettingsUnchanged: Boolean
		get() = localLandingPage == thisApp.landingPage && localDeviceStatusTheme == thisApp.deviceStatusTheme && localMapLabels == thisApp.mapLabel &&
				localTimeZoneInSeconds == thisApp.timeZone && localDaylightSavingTime == thisApp.observeDST && localUnitSystem == thisApp.unitsys &&
				farmID == thisApp.farmId && groupID == thisApp.groupID && localSelectedCategory == thisApp.selectedCategory
}
