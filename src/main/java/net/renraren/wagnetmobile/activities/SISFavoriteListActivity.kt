/*
 * Lists the saved SIS favorite angles for the current pivot unit, lets the user pick one as the
 * stop angle or delete one after a confirmation dialog, and hands the edited unit back to the
 * caller. Each onStart fetches the list through GetSISFavoriteViewModel. A LiveData observer then
 * replaces appState.sisFavorites and pushes it to the adapter. The adapter calls back into
 * onFavoriteSISSelected or onFavoriteSISDeleted. State is shared through the application object:
 * thisUnit is the unit as stored, tempUnit is the working copy that finishWithResult writes back.
 * Analytics are logged only when thisUnit.lateralType is set.
 */
package net.renraren.wagnetmobile.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.sisfavorite.data.repository.SISNetworkCallRepository
import com.torvotor.sisfavorite.viewmodel.GetSISFavoriteViewModel
import com.torvotor.sisfavorite.viewmodel.GetSISFavoriteViewModelFactory
import com.torvotor.valley365.activities.BaseActivity
import com.torvotor.valley365.activities.DeviceActivity
import com.torvotor.valley365.connectors.ValleyAPI.Valley365APIBuilder

import java.text.NumberFormat
import java.text.ParseException

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SISFavoriteListAdapter
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.SISFavorite
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.listners.SISFavoriteEventListener
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.views.LoadingBarView

class SISFavoriteListActivity : BaseActivity(), SISFavoriteEventListener {
    /**
     * Stays null until the first onStart creates it, which is why onDestroy and every call site
     * use safe calls.
     */
    var getSISFavoriteViewModel: GetSISFavoriteViewModel? = null
    private var sisFavoriteListAdapter: SISFavoriteListAdapter? = null
    lateinit var thisUnit: PivotController
    /**
     * Edits made on this screen go to tempUnit; thisUnit is only read, for analytics, the serial
     * and the subtitle.
     */
    lateinit var tempUnit: PivotController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appState =
            this.application as RenraRenApplication
        // Both units are assigned only when the application holds a PivotController. Later code
        // reads them without a check, so the caller must store PivotControllers before starting
        // this screen.
        if (appState.currentUnit is PivotController) {
            thisUnit = appState.currentUnit as PivotController
        }
        if (appState.tempUnit is PivotController) {
            tempUnit = appState.tempUnit as PivotController
        }
        // Phones are locked to portrait, while tablets keep free rotation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView( R.layout.activity_sis_favorite_list )

        val actionBar = supportActionBar
        actionBar?.title = getString(R.string.saved_sis)
        // The HTML font tag renders the unit alias in white in the action bar subtitle.
        actionBar?.subtitle = fromHtml( "<font color=\"#ffffff\">${thisUnit.alias}</font>")
        actionBar?.setDisplayHomeAsUpEnabled( true )
        actionBar?.setHomeButtonEnabled( true )

        // The lookup is nullable, so if the view is missing, no layout manager or adapter is
        // attached.
        val recyclerView = findViewById<RecyclerView?>(R.id.viewdeveloper)
        recyclerView?.layoutManager = LinearLayoutManager( this )
        recyclerView?.setHasFixedSize( true )
        // The adapter starts without favorites; updateAdapterData supplies the list once the fetch
        // answers.
        sisFavoriteListAdapter = SISFavoriteListAdapter(this, tempUnit)
        recyclerView?.adapter = sisFavoriteListAdapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // When lateralType is null, params stays null and no event is logged, but the up
        // navigation still finishes the screen.
        var params: Bundle? = null
        if (item.itemId == android.R.id.home) {
            if (thisUnit.lateralType != null) {
                params = FirebaseAnalyticsManager.getSISFavoriteInfoParams(
                    "view_sis_favorite",
                    thisUnit.serial,
                    thisUnit.unitType.toString(),
                    "back",
                    ArrayList(),
                    thisUnit.lateralType!!,
                    "SIS_favorites_list"
                )
            }
            if (params != null) {
                FirebaseAnalyticsManager.logEvent( "button_click", params )
            }
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    fun fromHtml(html: String?): Spanned {
        // A null input yields an empty SpannableString instead of passing null to Html.fromHtml.
        return if (html == null) SpannableString("") else Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY )
    }

    fun finishWithResult() {
        val appState = application as RenraRenApplication
        // The edited unit travels back through application state, not through intent extras; the
        // intent carries no data.
        appState.tempUnit = tempUnit
        setResult(RESULT_OK, Intent(this@SISFavoriteListActivity, DeviceActivity::class.java))
        finish()
    }

    override fun onFavoriteSISSelected(sisFavorite: SISFavorite, position: Int) {
        var params: Bundle? = null
        if (thisUnit.lateralType != null) {
            params = FirebaseAnalyticsManager.getSISFavoriteInfoParams(
                "view_sis_favorite",
                thisUnit.serial,
                thisUnit.unitType.toString(),
                "Select",
                ArrayList(),
                thisUnit.lateralType!!,
                "SIS_favorites_list"
            )
        }
        if (params != null) {
            FirebaseAnalyticsManager.logEvent( "button_click", params )
        }

        val appState = application as RenraRenApplication
        // Clears the previous selection, then marks the tapped row. setSavedSISList then
        // recomputes every flag by angle equality, so these two lines only matter if that check
        // agrees.
        val favorite = appState.sisFavorites.findLast { it.selected }
        favorite?.selected = false
        // position indexes appState.sisFavorites directly, which works because updateAdapterData
        // gives the adapter that same list.
        appState.sisFavorites[position].selected = true
        // Selecting a favorite changes only tempUnit: it sets its stop angle and turns
        // stop-at-angle on.
        tempUnit.stopAtAngle = sisFavorite.angle
        tempUnit.stopAngleEnabled = true
        setSavedSISList()
    }

    override fun onFavoriteSISDeleted(sisFavorite: SISFavorite, position: Int) {
        var params: Bundle? = null
        if (thisUnit.lateralType != null) {
            params = FirebaseAnalyticsManager.getSISFavoriteInfoParams(
                "view_sis_favorite",
                thisUnit.serial,
                thisUnit.unitType.toString(),
                "Delete",
                ArrayList(),
                thisUnit.lateralType!!,
                "SIS_favorites_list"
            )
        }
        if (params != null) {
            FirebaseAnalyticsManager.logEvent( "button_click", params )
        }
        // The "Delete" tap is logged here, before the dialog, so it is recorded even when the user
        // then cancels.
        showDeleteDialog(sisFavorite, position)
    }

    private fun showDeleteDialog(sisFavorite: SISFavorite, position: Int) {
        val dialogBuilder = AlertDialog.Builder(this@SISFavoriteListActivity, R.style.agsense_alert_dialog_style)
        val stopper = getString(R.string.delete_saved_sis_title)
        dialogBuilder.setTitle(stopper)
        // The row number is 1-based (position 0 shows as 1). The value shown is the stop distance
        // computed from the favorite's angle, formatted by the adapter and followed by the unit
        // label.
        val smsg = getString(
            R.string.delete_saved_sis_message,
            position+1,
            getFormatValue(tempUnit.getStopDistance(sisFavorite.angle)),
            tempUnit.sisUnitLabel
        )
        dialogBuilder.setMessage(smsg)
        dialogBuilder.setNegativeButton(
            R.string.cancel
        ) { dialogInterface, i ->
            var list = ArrayList<String>()
            // The angle is sent to analytics as a string in the list argument.
            list.add("" + sisFavorite.angle)
            var params: Bundle? = null
            if (thisUnit.lateralType != null) {
                params = FirebaseAnalyticsManager.getSISFavoriteInfoParams(
                    "delete_sis_favorite",
                    thisUnit.serial,
                    thisUnit.unitType.toString(),
                    "Cancel",
                    list,
                    thisUnit.lateralType!!,
                    "SIS_favorites_list"
                )
            }
            if (params != null) {
                FirebaseAnalyticsManager.logEvent( "button_click", params )
            }
            dialogInterface.dismiss()
        }
        dialogBuilder.setPositiveButton(R.string.delete) { dialogInterface, _ ->
            var list = ArrayList<String>()
            list.add("" + sisFavorite.angle)
            var params: Bundle? = null
            if (thisUnit.lateralType != null) {
                params = FirebaseAnalyticsManager.getSISFavoriteInfoParams(
                    "delete_sis_favorite",
                    thisUnit.serial,
                    thisUnit.unitType.toString(),
                    "Delete",
                    list,
                    thisUnit.lateralType!!,
                    "SIS_favorites_list"
                )
            }
            if (params != null) {
                FirebaseAnalyticsManager.logEvent( "button_click", params!! )
            }
            // The observer is registered before the request is sent, so the delete response cannot
            // arrive unobserved.
            observeDeleteSISResponse(sisFavorite)
            dialogInterface?.dismiss()

            callDeleteSISFavoriteAPI(sisFavorite.angle)
        }
        dialogBuilder.show()
    }

    override fun onStart() {
        super.onStart()
        // The list is fetched again every time the screen becomes visible, not only on first
        // creation.
        getSISFavorite()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this activity from all three LiveData objects the view model exposes.
        getSISFavoriteViewModel?.let {
            it.sisFavoriteLiveData?.apply {
                this.removeObservers(this@SISFavoriteListActivity)
            }

            it.failureResponseLiveData?.apply {
                this.removeObservers(this@SISFavoriteListActivity)
            }

            it.sisResponseModelLiveData?.apply {
                this.removeObservers(this@SISFavoriteListActivity)
            }
        }
    }

    // GET SIS API CALL FLOW
    private fun getSISFavorite() {
        // The view model and its fetch observer are set up only once; a later onStart only repeats
        // the request, so observers do not pile up.
        if (getSISFavoriteViewModel == null) {
            getSISFavoriteViewModel = ViewModelProvider(
                this,
                GetSISFavoriteViewModelFactory(SISNetworkCallRepository())
            ).get(GetSISFavoriteViewModel::class.java)
            observeSISFavoriteResponse()
        }
        callGetSISAPI()
    }

    private fun callGetSISAPI() {
        // The bar stays up until the fetch observer or the failure observer dismisses it.
        showLoadingBar(getString(R.string.downloading_data_title), R.color.white)

        val appState =
            applicationContext as RenraRenApplication
        appState.isFromEditorScreen = true
        // The API is configured from appState before the view model builds its query map.
        Valley365APIBuilder.createSISFavoriteAPI( appState )
        // With a null serial, or a null query map, no request is sent.
        thisUnit.serial?.let { serial ->
            val queryMap = getSISFavoriteViewModel?.getQueryMap( appState, serial )
            queryMap?.let { map ->
                getSISFavoriteViewModel?.getSISFavorite( map )
            }
        }
    }

    private fun observeSISFavoriteResponse() {
        // The response replaces the whole favorites list. An entry counts as selected when its
        // angle equals parseSISAngle(), that is, tempUnit's stop angle passed through the display
        // formatting and parsed back. The match is therefore made at displayed precision: if the
        // formatter shows one decimal, 45.04 becomes "45.0" and matches a favorite of 45.0.
        getSISFavoriteViewModel?.sisResponseModelLiveData?.observe(this) { value ->
            value?.let { sisDetails ->
                sisDetails.getSIS?.let {
                    val appState = application as RenraRenApplication

                    appState.sisFavorites.clear()
                    appState.maxSisCount = sisDetails.maxSisCount
                    for (index in sisDetails.getSIS!!.indices) {
                        appState.sisFavorites.add(SISFavorite(sisDetails.getSIS!![index], sisDetails.getSIS!![index] == parseSISAngle() ))
                    }
                    updateAdapterData( appState )

                    dismissLoadingbar(
                        getString(R.string.download_complete),
                        R.drawable.success,
                        R.color.valley_gray_color
                    )
                } ?: run {
                    // A response without a getSIS list is treated the same as a missing response:
                    // the bar shows the error state.
                    handleErrorResponse()
                }

            } ?: run {
                handleErrorResponse()
            }
        }
        // Failures of the fetch are routed to the same error display.
        handleFailureResponse()
    }

    /**
     * The delete uses sisFavoriteQueryMap instead of the fetch's getQueryMap. The angle is sent as
     * Double.toString, so 45.0 goes out as "45.0".
     */
    private fun callDeleteSISFavoriteAPI(angle: Double) {
        showLoadingBar(getString(R.string.processing), R.color.valley_gray_color)

        val appState =
            applicationContext as RenraRenApplication
        Valley365APIBuilder.createSISFavoriteAPI( appState )
        getSISFavoriteViewModel?.sisFavoriteQueryMap( appState )?.let { queryMap ->
            thisUnit.serial?.let { pivotId ->
                getSISFavoriteViewModel?.getRequestBody(pivotId, angle.toString() )?.let { body ->
                    getSISFavoriteViewModel?.deleteSISFavorite( queryMap, body )
                }
            }
        }
    }

    private fun observeDeleteSISResponse(sisFavorite: SISFavorite) {
        val deleteLiveData = getSISFavoriteViewModel?.sisFavoriteLiveData
        // Removes every observer this activity holds on the delete LiveData, so only the favorite
        // passed in now is handled.
        deleteLiveData?.removeObservers(this)
        // A response kept from an earlier delete is delivered first and is skipped.
        var skipStored = deleteLiveData?.value != null
        deleteLiveData?.observe(this) {
            if (skipStored) {
                skipStored = false
                return@observe
            }
            it?.let {
                val appState = application as RenraRenApplication
                // The entry is removed from the shared list by object match and the selection
                // flags are then recomputed.
                appState.sisFavorites.remove(sisFavorite)

                if (tempUnit.stopAtAngle != thisUnit.stopAtAngle) {
                    tempUnit.stopAtAngle = (tempUnit.copy() as PivotController).stopAtAngle
                } else {
                    tempUnit.stopAtAngle = (thisUnit.copy() as PivotController).stopAtAngle
                }
                setSavedSISList()

                // Deleting the last favorite closes the screen and returns tempUnit to the caller.
                if (appState.sisFavorites.isEmpty()) {
                    finishWithResult()
                }

                dismissLoadingbar(
                    getString(R.string.deleted),
                    R.drawable.success,
                    R.color.valley_gray_color
                )
            }
        }
        handleFailureResponse()
    }

    private fun handleFailureResponse() {
        // Any failure published by the view model shows the same error state, whether the fetch or
        // the delete failed.
        getSISFavoriteViewModel?.failureResponseLiveData?.observe(this) {
            handleErrorResponse()
        }
    }

    private fun handleErrorResponse() {
        dismissLoadingbar(getString(R.string.error), R.drawable.error, R.color.agsense_light_red)
    }

    private fun showLoadingBar(title: String, color: Int) {
        findViewById<LoadingBarView>(R.id.loadingBarView).setViewModel(
            title, false,
            true,
            false,
            -1, color
        )
        findViewById<LoadingBarView>(R.id.loadingBarView).show()
    }

    private fun dismissLoadingbar(title: String, resourceImage: Int, color: Int) {
        // The bar is updated only while it is active, so a second dismissal after the first one
        // does nothing.
        if (findViewById<LoadingBarView>(R.id.loadingBarView).isActive) {
            findViewById<LoadingBarView>(R.id.loadingBarView).setViewModel(
                title, false,
                false, true, resourceImage, color
            )
            // The final title and icon are shown first, and then the bar is dismissed with the
            // value 1000.
            findViewById<LoadingBarView>(R.id.loadingBarView).dismiss( 1000 )
        }
    }

    private fun setSavedSISList() {
        val appState = application as RenraRenApplication
        for (key in appState.sisFavorites) {
            // Uses exact Double equality with tempUnit's stop angle and no formatting round trip,
            // so every favorite with that angle is flagged and all others are cleared.
            key.selected = key.angle == (tempUnit.copy() as PivotController).stopAtAngle
        }
        updateAdapterData( appState )
    }

    private fun updateAdapterData(thisApp: RenraRenApplication) {
        // The adapter receives the same list object held by the application, so later removals in
        // appState are seen by the adapter once it is notified.
        sisFavoriteListAdapter?.mSISFavorite = thisApp.sisFavorites
        sisFavoriteListAdapter?.notifyDataSetChanged()

        // The title is shown only when at least one favorite exists and is hidden for an empty
        // list.
        if (thisApp.sisFavorites.size > 0) {
            findViewById<AppCompatTextView>(R.id.title_tv).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.title_tv).visibility = View.GONE
        }
    }

    private fun getFormatValue(value: Double): String? {
        // Returns null when the adapter has not been created yet.
        return sisFavoriteListAdapter?.formatValue(value)
    }

    private fun parseSISAngle(): Double {
        var number: Number? = 0.0
        try {
            // The NumberFormat follows the default locale, which matches the formatted text the
            // adapter produces, for example "45,5" where a comma is the decimal mark.
            val df = NumberFormat.getInstance()
            number = getFormatValue(tempUnit.stopAtAngle)?.let { df.parse(it) }

        } catch (e: ParseException) {
        }
        // A null formatted value or a ParseException yields 0.0, so a favorite saved at angle 0.0
        // would then be marked as selected.
        return (number)?.toDouble() ?: 0.0
    }
}
