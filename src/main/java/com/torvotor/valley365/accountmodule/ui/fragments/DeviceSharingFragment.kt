/*
 * Shows the users a device is shared with and lets the signed-in user change or remove their
 * access. The device is identified by the serial passed to the host DeviceSharingActivity. On view
 * creation the fragment builds the view model and attaches observers. It then either renders the
 * list cached in the activity or, right after a user was added, calls getLastReadings again.
 * Update and delete taps store the chosen row in deviceSharedWithUser, so the response observers
 * can find that row again by username and then patch it or remove it from the RecyclerView.
 */
package com.torvotor.valley365.accountmodule.ui.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.torvotor.valley365.accountmodule.data.model.DeviceSharedWithUser
import com.torvotor.valley365.accountmodule.data.model.ShareDeviceRequest
import com.torvotor.valley365.accountmodule.data.model.UnShareDeviceRequest
import com.torvotor.valley365.accountmodule.data.repository.AccountModuleRepository
import com.torvotor.valley365.accountmodule.ui.activity.DeviceSharingActivity
import com.torvotor.valley365.accountmodule.ui.adapters.DeviceSharedUserAdapter
import com.torvotor.valley365.accountmodule.viewmodels.DeviceSharingViewModel
import com.torvotor.valley365.accountmodule.viewmodels.ValleyAccountsViewModelFactory
import com.torvotor.valley365.connectors.ValleyAPI.Valley365APIBuilder
import com.torvotor.valley365.utilities.OnAlertDlgClickListner
import com.torvotor.valley365.utilities.Utilities
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.views.CustomBottomSheet

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.databinding.FragmentDeviceSharingBinding
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/**
 * Serves as the click listener for the adapter's rows and as the callback for the remove-user
 * confirmation alert. Every lifecycle method and observer casts activity to DeviceSharingActivity,
 * so any other host activity causes a ClassCastException.
 */
class DeviceSharingFragment : Fragment(), DeviceSharedUserAdapter.UserItemClickListener ,
    OnAlertDlgClickListner {

    // Binding
    private lateinit var binding: FragmentDeviceSharingBinding

    // ViewModel
    private var viewModel: DeviceSharingViewModel? = null

    // App and API
    private lateinit var thisApp: RenraRenApplication

    /**
     * Unit serial read from the host intent. It goes into every share and unshare request, and
     * while it is null no list is loaded.
     */
    private var serial: String? = null
    /**
     * Row last picked for update or removal. The response observers match on its
     * shared_with_username, so it must not change between sending a request and receiving its
     * reply.
     */
    private var deviceSharedWithUser: DeviceSharedWithUser? = null
    /**
     * Control level chosen in the bottom sheet. updateUserControl sends it, and the update
     * observer writes it back into the row.
     */
    private var selectedControlCode: Int = 0

    // User Interaction
    override fun onUserUpdateClicked(deviceSharedWithUser: DeviceSharedWithUser) {
        this.deviceSharedWithUser = deviceSharedWithUser
        // The row is stored before the sheet opens because the sheet reads the current control
        // from this field, not from the parameter.
        showControlBottomSheet(deviceSharedWithUser)
    }

    override fun onUserDeleteClicked(deviceSharedWithUser: DeviceSharedWithUser) {
        this.deviceSharedWithUser = deviceSharedWithUser
        // The alert gets this fragment as its listener, and confirming it leads to
        // sendSelectedDataItem, which unshares the user stored above.
        Utils.showAlertDlg(requireActivity() as Context,
            getString(R.string.remove_user_dialog_title),
            getString(R.string.remove),
            getString(
                R.string.remove_user_dialog_message,
                deviceSharedWithUser.shared_with_username
            ),
            this
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentDeviceSharingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model must exist before setupObservers runs. Otherwise the null-safe calls skip
        // every observer without any error.
        initViewModel()

        setupObservers()

        thisApp = requireContext().applicationContext as RenraRenApplication
        // Configures the accounts API with the application instance before any request below is
        // made.
        Valley365APIBuilder.createValley365APIAccounts(thisApp!!)

        serial = (activity as DeviceSharingActivity).intent.getStringExtra("keyUnitSerial")
        if(serial != null) {
            // When the activity has no pending addition, the cached list is pushed straight into
            // the list LiveData. It is then drawn by the same observer that handles server
            // replies, without a network call.
            if (!(activity as DeviceSharingActivity).isUserListUpdated) {
                val sharedUserList = (activity as DeviceSharingActivity).sharedUserList
                viewModel?.getSharedUserListResponseLiveData?.value = sharedUserList
            }
            else {
                // Snackbar in case of user addition
                Utilities.showSnackBar(binding.root, requireActivity() as Context, resources.getString(R.string.user_added, 1), true)
                (activity as DeviceSharingActivity).isUserListUpdated = false
                (activity as DeviceSharingActivity).showLoadingBar(getString(R.string.downloading_data_title))
                // After an addition the list is fetched again. The loading bar shown here is
                // dismissed by the list observer or by the getLastReadings error observer.
                val postAttr = HashMap<String, String?>()
                // Percent-encoded equals signs in the token are turned back into "=" before
                // sending.
                postAttr["token"] = thisApp.token()?.replace("%3D","=")
                postAttr["username"]=Uri.encode(thisApp.name())
                postAttr["serial"] = serial
                postAttr["sharedWith"] = "1"
                viewModel?.getLastReadings(postAttr as Map<String, String>)
            }
        }

        // Tapping the user name label opens the add-user screen.
        binding.userNameTv.setOnClickListener{
            findNavController()
                .navigate(R.id.action_deviceSharingFragment_to_addUserFragment)
        }

    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before navigating, so coming back to this screen does not open the
        // add-user screen a second time.
        if((activity as DeviceSharingActivity).isAddUser){
            (activity as DeviceSharingActivity).isAddUser = false
            findNavController()
                .navigate(R.id.action_deviceSharingFragment_to_addUserFragment)
        }
    }


    private fun initViewModel() {
        // Initialize the ViewModel using ViewModelProvider
        val viewModelProviderFactory = ValleyAccountsViewModelFactory(AccountModuleRepository())
        viewModel = ViewModelProvider(
            this,
            viewModelProviderFactory
        ).get(DeviceSharingViewModel::class.java)
    }

    private fun setupObservers() {
        // Observe changes in the view model's live data
        viewModel?.getSharedUserListResponseLiveData?.observe(viewLifecycleOwner) {
            (activity as DeviceSharingActivity).dismissLoadingBar()
            // Each emission resets the layout manager and builds a new adapter around the emitted
            // list. The activity's copy is replaced with the same list.
            binding.userListRv.layoutManager = LinearLayoutManager(requireContext())
            (activity as DeviceSharingActivity).sharedUserList = it
            val deviceSharedUserAdapter = DeviceSharedUserAdapter(it, this)
            binding.userListRv.adapter = deviceSharedUserAdapter
            // The list widget is only ever made visible here. An empty list leaves it in whatever
            // state the layout gave it.
            if (it.isNotEmpty()) {
                binding.userListWidget.visibility = View.VISIBLE
            }
        }

        viewModel?.getLastReadingsErrorLiveData?.observe(viewLifecycleOwner) {
            (activity as DeviceSharingActivity).dismissLoadingBar()
        }

        viewModel?.updateShareResponseLiveData?.observe(viewLifecycleOwner) { responseBody ->
            (activity as DeviceSharingActivity).dismissLoadingBar()
            // Show a snackbar to inform the user that the update was successful
            Utilities.showSnackBar(binding.root, requireActivity() as Context, resources.getString(
                R.string.user_updated_successfully), true)

            // Find the updated user in the RecyclerView's data source
            val deviceSharedUserList = (binding.userListRv.adapter as DeviceSharedUserAdapter).list
            // The row is located by username, and findLast means the last match wins when names
            // repeat. The row is then changed in place, with its code set to the chosen number and
            // its label taken from Utilities.getControlName.
            val deleteAtIndexUser = deviceSharedUserList.findLast {
                it.shared_with_username == deviceSharedWithUser?.shared_with_username
            }
            val positionOfDeletedUser = deviceSharedUserList.indexOf(deleteAtIndexUser)
            // Apply the new control level and notify the RecyclerView's adapter of the change
            deleteAtIndexUser?.control_code = selectedControlCode.toString()
            deleteAtIndexUser?.control = Utilities.getControlName(requireContext(), selectedControlCode)
            binding.userListRv.adapter?.notifyItemChanged(positionOfDeletedUser)


        }

        // Failed updates only clear the loading bar. A snackbar is shown only when the error body
        // is non-null.
        viewModel?.updateShareErrorLiveData?.observe(viewLifecycleOwner) { errorResponseBody ->
            (activity as DeviceSharingActivity).dismissLoadingBar()
            errorResponseBody?.let {
                Utilities.showSnackBar(binding.root, requireActivity() as Context, Utilities.getResponseMessage(requireContext(), it), false)
            }
        }

        viewModel?.unShareDeviceResponseLiveData?.observe(viewLifecycleOwner) { responseBody ->
            (activity as DeviceSharingActivity).dismissLoadingBar()
            // Show a snackbar to inform the user that the deletion was successful
            Utilities.showSnackBar(binding.root, requireActivity() as Context, resources.getString(
                R.string.user_removed), true)

            // Remove the deleted user from the RecyclerView's data source
            val deviceSharedUserList = (binding.userListRv.adapter as DeviceSharedUserAdapter).list
            // Removal happens only when a matching row exists and the activity's list is
            // non-empty. The row is then taken out of the adapter list and the activity list, and
            // the adapter is told which position was removed.
            val deleteAtIndexUser = deviceSharedUserList.findLast {
                it.shared_with_username == deviceSharedWithUser?.shared_with_username
            }
            if(deleteAtIndexUser != null) {
                val initialSharedUserList = (activity as DeviceSharingActivity).sharedUserList
                if(initialSharedUserList?.isNotEmpty() == true) {
                    val positionOfDeletedUser = (binding.userListRv.adapter as DeviceSharedUserAdapter).list.indexOf(
                        deleteAtIndexUser
                    )
                    (binding.userListRv.adapter as DeviceSharedUserAdapter).list.removeAt(
                        positionOfDeletedUser
                    )
                    (activity as DeviceSharingActivity).sharedUserList.remove(deleteAtIndexUser)
                    // Notify the RecyclerView's adapter of the item removal
                    binding.userListRv.adapter?.notifyItemRemoved(positionOfDeletedUser)
                }
            }
        }

        // Failed unshares are handled the same way as failed updates, leaving the list unchanged.
        viewModel?.unShareDeviceErrorLiveData?.observe(viewLifecycleOwner) { errorResponseBody ->
            (activity as DeviceSharingActivity).dismissLoadingBar()
            errorResponseBody?.let {
                Utilities.showSnackBar(binding.root, requireActivity() as Context, Utilities.getResponseMessage(requireContext(), it), false)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the list observers from the view being destroyed.
        viewModel?.getSharedUserListResponseLiveData?.removeObservers(viewLifecycleOwner)
        viewModel?.getLastReadingsErrorLiveData?.removeObservers(viewLifecycleOwner)
    }

    private fun showControlBottomSheet(deviceSharedWithUser: DeviceSharedWithUser) {
        val bottomSheet = CustomBottomSheet(requireContext(), R.style.CustomBottomSheetDialogTheme)

        // Set title
        bottomSheet.setTitleWithSubtitleAndImage(deviceSharedWithUser.first_name + " " + deviceSharedWithUser.last_name, deviceSharedWithUser.shared_with_username.toString(), R.drawable.ic_user_avatar)

        // Mark the user's current control level
        this.deviceSharedWithUser?.control?.let {
            // Marks the entry whose label equals the stored row's current control name.
            bottomSheet.enableCheckMark(it)
        }

        // Close button
        bottomSheet.bottomSheetView.closeIv.setOnClickListener {
            bottomSheet.hide()
        }

        // Full control
        bottomSheet.addSelectionItem(getString(R.string.full_control_add_user), "", true).setOnClickListener {
            // Each entry sets the code, sends the update, and then hides the sheet. The five
            // entries use codes 255, 254, 50, 1 and 0.
            selectedControlCode = 255
            updateUserControl()
            bottomSheet.hide()
        }

        // No configuration
        bottomSheet.addSelectionItem(getString(R.string.no_config_add_user), getString(R.string.can_sen_commands_add_user)).setOnClickListener {
            selectedControlCode = 254
            updateUserControl()
            bottomSheet.hide()
        }
        // Notes and speed
        bottomSheet.addSelectionItem(getString(R.string.notes_and_speed_add_user), getString(R.string.can_add_notes_speed_add_user)).setOnClickListener {
            selectedControlCode = 50
            updateUserControl()
            bottomSheet.hide()
        }

        // Notes only
        bottomSheet.addSelectionItem(getString(R.string.notes_only_add_user), getString(R.string.can_add_notes_add_user)).setOnClickListener {
            selectedControlCode = 1
            updateUserControl()
            bottomSheet.hide()
        }

        // No control
        bottomSheet.addSelectionItem(getString(R.string.no_control_add_user), getString(R.string.only_view_add_user), false).setOnClickListener {
            selectedControlCode = 0
            updateUserControl()
            bottomSheet.hide()
        }


        // All entries and listeners are added before the sheet is shown.
        bottomSheet.show()
    }

    fun updateUserControl(){
        (activity as DeviceSharingActivity).showLoadingBar(getString(R.string.updating_title))
        // Sends the stored serial, the picked username and selectedControlCode. The token and
        // username go in as request attributes, and the loading bar stays up until one of the
        // update observers fires.
        val postAttr = HashMap<String, String?>()
        postAttr["token"]=thisApp.token()
        postAttr["username"]=Uri.encode(thisApp.name())
        viewModel?.updateShare(postAttr as Map<String, String>, ShareDeviceRequest(selectedControlCode, serial,deviceSharedWithUser?.shared_with_username))
    }

    /**
     * Alert confirmation callback that sends an unshare request for the stored serial and
     * username. The reply goes to the unshare observers, which remove the row or show the error.
     */
    override fun sendSelectedDataItem() {
        (activity as DeviceSharingActivity).showLoadingBar(getString(R.string.updating_title))
        val postAttr = HashMap<String, String?>()
        postAttr["token"]=thisApp.token()
        postAttr["username"]=Uri.encode(thisApp.name())
        viewModel?.unShare(postAttr as Map<String, String>, UnShareDeviceRequest(serial,deviceSharedWithUser?.shared_with_username))
    }
}
