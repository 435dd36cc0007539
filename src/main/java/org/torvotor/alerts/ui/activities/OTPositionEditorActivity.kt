/*
 * Builds the screen around a private copy of the pivot: after a configuration change the copy
 * retained by onRetainCustomNonConfigurationInstance is reused, otherwise the pending unit (or,
 * with none, the current unit) is copied. The activity layout and the inflated bottom-sheet layout
 * are both bound to one OTPositionSettingsViewModel, so they share its state. The recipients sheet
 * loads contacts through a lazily created AlertContactViewModel, and its confirm writes the
 * checked contacts into the copy before telling the settings view model. The map view is driven by
 * forwarding each lifecycle callback this activity receives, and the menu's confirm item follows
 * the view model's isValid.
 */
package org.torvotor.alerts.ui.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torvotor.valley365.utilities.Utils
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.databinding.ActivityOtPositionSettingsBinding
import net.renraren.wagnetmobile.databinding.MultiSelectAlertOtpContactsBinding
import net.renraren.wagnetmobile.databinding.OneTimePositionBottomSheetViewBinding
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import org.torvotor.alerts.data.api.AlertAPIBuilder
import org.torvotor.alerts.data.api.AlertRepository
import org.torvotor.alerts.data.model.Recipient
import org.torvotor.alerts.ui.adapter.AlertOTPContactsAdapter
import org.torvotor.alerts.ui.adapter.OnSearchContactListener
import org.torvotor.alerts.ui.viewmodels.AlertContactViewModel
import org.torvotor.alerts.ui.viewmodels.AlertViewModelFactory
import org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel
import org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModelFactory

/**
 * Editor of the one-time position (OT) alert of a pivot: angle, alert timing, description and
 * recipients. It edits a copy of the unit the device screen left in `application.tempUnit`; on
 * confirm the copy goes back into `application.tempUnit` and the result is RESULT_OK, so the
 * device screen refreshes its OT widget (DeviceActivity.otpEditorLauncher). Back or Up cancels.
 */
class OTPositionEditorActivity : AppCompatActivity() {

    private lateinit var thisApp: RenraRenApplication
    private lateinit var binding: ActivityOtPositionSettingsBinding
    private lateinit var sheetBinding: OneTimePositionBottomSheetViewBinding
    private lateinit var viewModel: OTPositionSettingsViewModel
    private lateinit var tempUnit: PivotController
    /**
     * Created the first time the recipients sheet opens and reused afterwards, so later sheets
     * observe the same LiveData.
     */
    private var alertContactViewModel: AlertContactViewModel? = null
    /**
     * The latest sheet shown, kept so onDestroy can dismiss it.
     */
    private var recipientsDialog: BottomSheetDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        thisApp = application as RenraRenApplication
        // currentUnit must be a PivotController, or this cast throws ClassCastException.
        val thisUnit = thisApp.currentUnit as PivotController
        // The unit the device screen left in tempUnit is preferred; only when it is null is the
        // current unit the source.
        val source = (thisApp.tempUnit ?: thisUnit) as PivotController
        // A retained copy wins, so edits survive rotation; only a fresh start calls source.copy(),
        // and the source is not replaced until the confirm menu item runs.
        tempUnit = (lastCustomNonConfigurationInstance as? PivotController)
            ?: source.copy() as PivotController

        binding = ActivityOtPositionSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // ViewModelProvider hands back the retained view model after a configuration change, so
        // the factory, with the copy and the current unit, is used only on first creation.
        viewModel = ViewModelProvider(
            this,
            OTPositionSettingsViewModelFactory(application, tempUnit, thisUnit)
        ).get(OTPositionSettingsViewModel::class.java)
        // Without a lifecycle owner the layout's LiveData bindings would not update.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        // The map gets its saved state here and then every later lifecycle callback from the
        // overrides below.
        binding.pivotMap.onCreate(savedInstanceState)

        // attachToParent is true, so the sheet's views go straight into bottomSheetContainer.
        sheetBinding = OneTimePositionBottomSheetViewBinding.inflate(
            layoutInflater, binding.bottomSheetContainer, true
        )
        sheetBinding.lifecycleOwner = this
        sheetBinding.viewModel = viewModel

        // Focus of both fields is mirrored into the view model, so its bound values can depend on
        // which field is being edited.
        sheetBinding.angleEt.setOnFocusChangeListener { _, hasFocus ->
            viewModel.isAngleEditTextFocused.value = hasFocus
        }
        sheetBinding.descriptionEt.setOnFocusChangeListener { _, hasFocus ->
            viewModel.isDescEditTextFocused.value = hasFocus
        }
        // Confirms the typed angle and leaves the angle field.
        sheetBinding.confirmButton.setOnClickListener {
            // The raw typed text goes to the view model unparsed; clearing focus afterwards fires
            // the focus listener, setting isAngleEditTextFocused to false.
            viewModel.onConfirmClick(sheetBinding.angleEt.text.toString())
            sheetBinding.angleEt.clearFocus()
        }
        // Leaves the angle field without taking the typed value.
        binding.backButton.setOnClickListener {
            // Calls updateValueLabel instead of onConfirmClick, then drops focus the same way the
            // confirm button does.
            viewModel.updateValueLabel()
            sheetBinding.angleEt.clearFocus()
        }
        sheetBinding.spinnerContact.setOnClickListener { showRecipientsSheet() }

        // Every change of isValid rebuilds the menu, so onCreateOptionsMenu re-reads it.
        viewModel.isValid.observe(this) { invalidateOptionsMenu() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_editor, menu)
        // A null or false isValid both leave the confirm item disabled.
        menu.findItem(R.id.menu_editor_confirm)?.isEnabled = viewModel.isValid.value == true
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_editor_confirm -> {
                // Only this path writes the copy back and sets RESULT_OK; the home path finishes
                // with the default canceled result and leaves tempUnit as it was.
                thisApp.tempUnit = tempUnit
                setResult(RESULT_OK)
                finish()
                true
            }
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Sheet with the user's alert contacts; the checked ones become the OT recipients.
     */
    private fun showRecipientsSheet() {
        // A new dialog and binding are made on every opening.
        val dialog = BottomSheetDialog(this)
        val sheet = MultiSelectAlertOtpContactsBinding.inflate(layoutInflater)
        dialog.setContentView(sheet.root)
        recipientsDialog = dialog

        // Starts from the ids of the current recipients; the same mutable set goes to the adapter,
        // and the selection listener reads it to enable the confirm button.
        val selectedIds = tempUnit.OTRecipientsArray.map { it.id }.toMutableSet()
        sheet.imgBack.setOnClickListener { dialog.dismiss() }
        sheet.contactRecyclerView.layoutManager = LinearLayoutManager(this)
        // The shimmer shows and the list stays hidden until the contacts response or failure
        // arrives.
        sheet.otpContactShimmerLayout.visibility = View.VISIBLE
        sheet.contactRecyclerView.visibility = View.GONE

        val contactViewModel = alertContactViewModel ?: ViewModelProvider(
            this, AlertViewModelFactory(AlertRepository())
        ).get(AlertContactViewModel::class.java).also { alertContactViewModel = it }

        // Observers from an earlier sheet would otherwise still run against its dismissed views;
        // LiveData also delivers its last value to the new observer at once, before the fresh
        // fetch answers.
        contactViewModel.otpRecipientsLiveData.removeObservers(this)
        contactViewModel.otpRecipientsLiveData.observe(this) { response ->
            sheet.otpContactShimmerLayout.visibility = View.GONE
            // A null response is treated like an empty list: the no-contacts layout shows, the
            // list stays hidden and no adapter is set.
            val contacts = response?.recipients ?: emptyList()
            if (contacts.isEmpty()) {
                sheet.includeNoNewContactsLayout.root.visibility = View.VISIBLE
                return@observe
            }
            sheet.contactRecyclerView.visibility = View.VISIBLE
            val adapter = AlertOTPContactsAdapter(contacts, thisApp.userID(), selectedIds)
            adapter.onContactSearchListener = object : OnSearchContactListener {
                override fun onContactSearch() {
                    sheet.noSearchedContactLayout.visibility = View.GONE
                    sheet.contactRecyclerView.visibility = View.VISIBLE
                }

                override fun onEmptySearch() {
                    sheet.noSearchedContactLayout.visibility = View.VISIBLE
                    sheet.contactRecyclerView.visibility = View.GONE
                }
            }
            // Confirm is enabled only while at least one contact is selected.
            adapter.setOnSelectionChangeListener {
                sheet.confirmContact.isEnabled = selectedIds.isNotEmpty()
            }
            sheet.contactRecyclerView.adapter = adapter
            sheet.svSearchContact.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean = false
                // Each keystroke filters the list; submit returns false so the SearchView keeps
                // its default handling.
                override fun onQueryTextChange(newText: String?): Boolean {
                    adapter.filter.filter(newText)
                    return true
                }
            })
            sheet.confirmContact.setOnClickListener {
                // The recipient list is replaced wholesale by the selected items, each mapped to a
                // Recipient from its recipientId and name.
                tempUnit.OTRecipientsArray = ArrayList(
                    adapter.getSelectedItems().map { Recipient(it.recipientId, it.name) }
                )
                viewModel.updateRecipientData()
                dialog.dismiss()
            }
        }
        // Same replacement of the previous sheet's observer, for the failure LiveData.
        contactViewModel.contactsFailedLiveData.removeObservers(this)
        contactViewModel.contactsFailedLiveData.observe(this) {
            sheet.otpContactShimmerLayout.visibility = View.GONE
            sheet.includeFailedResponseOtpContactsView.root.visibility = View.VISIBLE
        }
        // Retry hides the failure view, shows the shimmer again and repeats the request.
        sheet.includeFailedResponseOtpContactsView.refreshButton?.setOnClickListener {
            sheet.includeFailedResponseOtpContactsView.root.visibility = View.GONE
            sheet.otpContactShimmerLayout.visibility = View.VISIBLE
            fetchRecipients(contactViewModel)
        }
        fetchRecipients(contactViewModel)
        // Every dismissal, by back arrow, confirm or outside tap, calls onReturnToScreen.
        dialog.setOnDismissListener { viewModel.onReturnToScreen() }
        dialog.show()
    }

    /** The request URL is apiPath + endpoint + encoded user name + tokenParam + token. */
    private fun fetchRecipients(contactViewModel: AlertContactViewModel) {
        // Called with the application before each request.
        AlertAPIBuilder.createNetworkAPI(thisApp)
        val url = getString(R.string.apiPath) + getString(R.string.getContactsByUser) +
                Utils.getEncodedUserName(thisApp.name()) + getString(R.string.tokenParam) + thisApp.token()
        contactViewModel.fetchAllOTPRecipients(url)
    }

    override fun onStart() {
        super.onStart()
        binding.pivotMap.onStart()
    }

    override fun onResume() {
        super.onResume()
        binding.pivotMap.onResume()
    }

    override fun onPause() {
        // The map is paused and stopped before super, mirroring onStart and onResume where it
        // follows super.
        binding.pivotMap.onPause()
        super.onPause()
    }

    override fun onStop() {
        binding.pivotMap.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // A sheet still showing when the activity is destroyed would outlive its window, so it is
        // dismissed first.
        recipientsDialog?.dismiss()
        binding.pivotMap.onDestroy()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding.pivotMap.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map writes into the same bundle that onCreate later hands to pivotMap.onCreate.
        binding.pivotMap.onSaveInstanceState(outState)
    }

    /** Keeps the edited copy across a configuration change, alongside the retained view model. */
    override fun onRetainCustomNonConfigurationInstance(): Any? = tempUnit
}
