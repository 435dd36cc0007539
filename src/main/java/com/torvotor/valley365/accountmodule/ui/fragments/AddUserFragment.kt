/*
 * Lets the user share a device with another user by typing that user's name and picking a control
 * permission level. onViewCreated builds the view model, registers its two LiveData observers, and
 * then wires the views. The text watcher keeps the add button enabled only while the name field
 * has text, and the bottom sheet sets selectedControlCode. Tapping add reads the serial number
 * from the hosting DeviceSharingActivity's intent, shows its loading bar and calls shareDevice;
 * the observers then either navigate back or show an error. Every path casts activity to
 * DeviceSharingActivity, so the fragment must be hosted by it.
 */
package com.torvotor.valley365.accountmodule.ui.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.torvotor.valley365.accountmodule.data.model.ShareDeviceRequest
import com.torvotor.valley365.accountmodule.data.repository.AccountModuleRepository
import com.torvotor.valley365.accountmodule.extensions.disableView
import com.torvotor.valley365.accountmodule.extensions.enableView
import com.torvotor.valley365.accountmodule.ui.activity.DeviceSharingActivity
import com.torvotor.valley365.accountmodule.viewmodels.DeviceSharingViewModel
import com.torvotor.valley365.accountmodule.viewmodels.ValleyAccountsViewModelFactory
import com.torvotor.valley365.connectors.ValleyAPI.Valley365APIBuilder
import com.torvotor.valley365.utilities.Utilities
import com.torvotor.valley365.views.CustomBottomSheet
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.databinding.FragmentAddUserBinding
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/**
 * The fragment is its own TextWatcher for the name field; only afterTextChanged does any work.
 */
class AddUserFragment : Fragment(), TextWatcher {
    private lateinit var binding: FragmentAddUserBinding
    /**
     * Set in onViewCreated and later read for the token and name sent with the share request.
     */
    private var thisApp: RenraRenApplication? = null

    // View model vars
    private var viewModel: DeviceSharingViewModel? = null

    // Control permission code sent when sharing the device
    private var selectedControlCode = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root is not attached here (false) because the fragment manager attaches the returned
        // view itself.
        binding = FragmentAddUserBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViewModel must run before setupObservers; with a null viewModel the observers would
        // silently not be registered.
        initViewModel()
        setupObservers()
        binding.controlText.text = getString(R.string.control_permission) + ":"
        // The button starts disabled and stays so until afterTextChanged sees a non-empty name.
        binding.addUserButton.disableView()
        binding.userNameEditText.addTextChangedListener(this)
        // Focus is requested before the focus listener is assigned, so this first focus change
        // does not call showKeyboard.
        binding.userNameEditText.requestFocus()
        binding.userNameEditText.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    showKeyboard()
                } else {
                    closeKeyboard()
                }
            }
        // This cast requires the application class to be RenraRenApplication, and it throws
        // otherwise.
        thisApp = requireContext().applicationContext as RenraRenApplication
        thisApp?.let { Valley365APIBuilder.createValley365APIAccounts(it) }

        binding.cancelAddUserButton.setOnClickListener {
            closeKeyboard()
            // The keyboard is hidden before leaving so it does not stay open over the sharing
            // list.
            findNavController().navigate(R.id.action_addUserFragment_to_deviceSharingFragment)
        }
        clickListener()
    }

    private fun initViewModel() {
        viewModel = run {
            // The provider is scoped to this fragment, so the same DeviceSharingViewModel is
            // returned while the fragment lives; the factory gets a fresh AccountModuleRepository.
            ViewModelProvider(this, ValleyAccountsViewModelFactory(AccountModuleRepository())).get(
                DeviceSharingViewModel::class.java
            )
        }
    }

    private fun clickListener() {
        binding.controlTypeText.setOnClickListener {
            // Create the BottomSheetDialog
            val bottomSheetDialog = CustomBottomSheet(requireContext(), R.style.CustomBottomSheetDialogTheme)
            bottomSheetDialog.setTitle(
                getString(R.string.control_permission),
                ContextCompat.getColor(requireContext(), R.color.black)
            )
            // The label currently shown is passed to the sheet before its items are added.
            bottomSheetDialog.enableCheckMark(binding.controlTypeText.getText().toString())
            // Set up close button functionality
            bottomSheetDialog.bottomSheetView.titleImageClose.setOnClickListener { bottomSheetDialog.hide() }
            bottomSheetDialog.addSelectionItem(
                getString(R.string.full_control_add_user),
                "",
                true
            ).setOnClickListener(View.OnClickListener {
                binding.controlTypeText.setText(getString(R.string.full_control_add_user))
                // Each item writes its own label into controlTypeText and sets the code sent
                // later: full control 255, no config 254, notes and speed 50, notes only 1, no
                // control 0.
                selectedControlCode = 255
                bottomSheetDialog.hide()
            })
            bottomSheetDialog.addSelectionItem(
                getString(R.string.no_config_add_user),
                getString(R.string.can_sen_commands_add_user)
            ).setOnClickListener(View.OnClickListener {
                binding.controlTypeText.setText(getString(R.string.no_config_add_user))
                selectedControlCode = 254
                bottomSheetDialog.hide()
            })
            bottomSheetDialog.addSelectionItem(
                getString(R.string.notes_and_speed_add_user),
                getString(R.string.can_add_notes_speed_add_user)
            ).setOnClickListener(View.OnClickListener {
                binding.controlTypeText.setText(getString(R.string.notes_and_speed_add_user))
                selectedControlCode = 50
                bottomSheetDialog.hide()
            })
            bottomSheetDialog.addSelectionItem(
                getString(R.string.notes_only_add_user),
                getString(R.string.can_add_notes_add_user)
            ).setOnClickListener(View.OnClickListener {
                binding.controlTypeText.setText(getString(R.string.notes_only_add_user))
                selectedControlCode = 1
                bottomSheetDialog.hide()
            })
            bottomSheetDialog.addSelectionItem(
                getString(R.string.no_control_add_user),
                getString(R.string.only_view_add_user),
                false
            ).setOnClickListener(
                View.OnClickListener {
                    binding.controlTypeText.setText(getString(R.string.no_control_add_user))
                    selectedControlCode = 0
                    bottomSheetDialog.hide()
                }
            )
            // A new sheet is built on every tap, so listeners from an earlier sheet are not
            // reused.
            bottomSheetDialog.show()
        }
        binding.addUserButton.setOnClickListener {
            // The button is disabled at once to block repeat taps. Only the error observer or a
            // later text change enables it again, so a missing serial leaves it disabled until the
            // name is edited.
            binding.addUserButton.disableView()
            val serialNumber =
                (activity as DeviceSharingActivity).intent.getStringExtra("keyUnitSerial")
            if (serialNumber!=null){
                closeKeyboard()
                (activity as DeviceSharingActivity).showLoadingBar(getString(R.string.config_save_status_title))
                // The map accepts nullable values because token() and name() come through the
                // nullable thisApp; the name is URL-encoded before sending.
                val queries = HashMap<String, String?>()
                queries["token"] = thisApp?.token()
                queries["username"] = Uri.encode(thisApp?.name())
                viewModel?.let {
                    // The name is sent exactly as typed, including any surrounding spaces.
                    val newUser = binding.userNameEditText.text.toString()
                    it.shareDevice(queries as Map<String, String>, ShareDeviceRequest(selectedControlCode, serialNumber, newUser))
                }
            }
        }
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun afterTextChanged(text: Editable?) {
        // Any non-empty text enables the button. For example, typing "a" enables it, and deleting
        // back to "" disables it; a single space also counts as text.
        if (binding.userNameEditText.text != null && binding.userNameEditText.text!!.length > 0) {
            binding.addUserButton.enableView()
        } else {
            binding.addUserButton.disableView()
        }
    }

    private fun setupObservers() {
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed, even
        // though the view model outlives it.
        viewModel?.shareDeviceResponseLiveData?.observe(viewLifecycleOwner,
            Observer { response ->
            (activity as DeviceSharingActivity).dismissLoadingBar()
            (activity as DeviceSharingActivity).isUserListUpdated = true
            // On success the host's loading bar is dismissed and isUserListUpdated is set before
            // navigating, so the host knows its user list changed.
            findNavController().navigate(R.id.action_addUserFragment_to_deviceSharingFragment)
        })
        viewModel?.shareDeviceErrorLiveData?.observe(viewLifecycleOwner, Observer { responseBody ->
            (activity as DeviceSharingActivity).dismissLoadingBar()
            // A snack bar appears only when there is an error body, but the button is re-enabled
            // in both cases so the user can retry.
            if (responseBody != null) {
                Utilities.showSnackBar(
                    binding.root,
                    requireActivity(),
                    Utilities.getResponseMessage(requireContext(), responseBody),
                    false
                )
            }
            binding.addUserButton.enableView()
        })
    }

    //SHOW & CLOSE KEYBOARD METHODS
    fun showKeyboard() {
        // SHOW_IMPLICIT asks for the keyboard as a soft request on behalf of the name field.
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.showSoftInput(binding.userNameEditText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun closeKeyboard() {
        // Hiding uses the name field's window token, so it needs the binding's view to still be
        // attached.
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.hideSoftInputFromWindow(binding.userNameEditText.windowToken, 0)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // The observers are removed explicitly when the view goes away, before viewLifecycleOwner
        // is destroyed.
        viewModel?.shareDeviceResponseLiveData?.removeObservers(viewLifecycleOwner)
        viewModel?.shareDeviceErrorLiveData?.removeObservers(viewLifecycleOwner)
    }
}
