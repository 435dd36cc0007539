/*
 * Builds the account management screen as a sectioned list in which every group has a single
 * child: profile, contact, address, an optional billing address behind a same-address checkbox,
 * and a change-password form. Each bind copies values from tempObj into the fields and attaches
 * listeners that write edits back into tempObj and call validateFields. validateFields compares
 * the edits with AccountManagement.shared and publishes the verdict through
 * AccountMgmtActivity.isRequiredValueExist. The password child keeps the typed strings in the
 * companion object and checks them on text and focus changes against savedPassword, a hash
 * computed at bind time. Its update button checks everything again, then starts the change request
 * on a separate thread when the network is online.
 */
package com.torvotor.valley365.adapters

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.AccountMgmtActivity
import com.torvotor.valley365.activities.SelectionInputActivity
import com.torvotor.valley365.dataobjects.AccountManagement
import com.torvotor.valley365.dataobjects.tempObj
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.Utilities
import com.torvotor.valley365.utilities.Utils

import java.util.regex.Matcher
import java.util.regex.Pattern

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.ChangePasswordAnalyticsManager
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.views.AgSenseViewHolders.AccountMgmtAddressChildViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.AccountMgmtChangePasswordChildViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.AccountMgmtContactChildViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.AccountMgmtEmptyChildViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.AccountMgmtGroupViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.AccountMgmtProfileChildViewHolder

/**
 * The activity passed in is kept three ways (thisActivity, context and, through its application,
 * thisApp). It is used to inflate layouts, read resources and preferences, launch
 * SelectionInputActivity and refresh the options menu.
 */
class AccountMgmtAdapter(thisActivity: AccountMgmtActivity) : SectionedRecyclerViewAdapter() {
    // Declaring instances
    var thisApp: RenraRenApplication
    var thisActivity: AccountMgmtActivity
    /**
     * Same object as thisActivity, typed as Context; it is what the change password task receives.
     */
    var context: Context
    /**
     * Each holder field is reassigned on every bind of its child, so it points at the holder bound
     * most recently. The show/hide helpers read these fields, and reading a lateinit field before
     * its first bind throws UninitializedPropertyAccessException.
     */
    private lateinit var addressViewHolder: AccountMgmtAddressChildViewHolder
    private lateinit var billingAddressViewHolder: AccountMgmtAddressChildViewHolder
    private lateinit var contactViewHolder: AccountMgmtContactChildViewHolder
    private lateinit var profileViewHolder: AccountMgmtProfileChildViewHolder
    /**
     * Public, and read by public helpers; those that may run before the password child is bound
     * check isInitialized first.
     */
    lateinit var changePasswordViewHolder: AccountMgmtChangePasswordChildViewHolder
    private var emptyViewHolder: AccountMgmtEmptyChildViewHolder? = null
    var numOfGroups: Int                //Number of groups shown in the recyclerview
    /**
     * Set when the adapter is attached; until then it is null and the checkbox listeners skip the
     * deferred notifyDataSetChanged.
     */
    var mRecyclerView: RecyclerView? = null
    /**
     * Hash compared against hashes of the typed passwords; reassigned on each bind of the password
     * child, so it reflects the remembered-login state at that moment.
     */
    lateinit var savedPassword: String
    /**
     * Read from the stayLoggedIn preference when the password child binds. While false,
     * isCurrentPwdMatchedWithSavedPwd returns true and currentPwdNotMatchedWithSavedPwd returns
     * false without hashing anything.
     */
    var isUserRemembered = false
    /**
     * Renames the generated property setter on the JVM, since it would otherwise have the same
     * signature as the explicit setAccountTypeSelectionListener function below.
     */
    @set:JvmName("assignAccountTypeSelectionListener")
    lateinit var accountTypeSelectionListener: AccountTypeSelectionListener
    /**
     * Must be called before any group icon is clicked, because unitSelected reads the lateinit
     * listener.
     */
    fun setAccountTypeSelectionListener(listener: AccountTypeSelectionListener) { accountTypeSelectionListener = listener }
    // Interface used to communicate with the accountmgmtactivity on which account group was clicked
    interface AccountTypeSelectionListener {
        /**
         * Receives the group position and two strings from resources: a title and an info text
         * chosen per group in onBindGroupViewHolder.
         */
        fun onAccountTypeClick(groupposition: Int, accttypename: String, acctdescription: String)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Kept so the checkbox listeners can post a full refresh to the list's message queue.
        mRecyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * View types here are layout resource ids, produced by getGroupItemViewType and
     * getChildItemViewType. The same value therefore selects both the layout to inflate and the
     * holder class that wraps it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // When this method is called, it initializes the instance of the correct view holder based on the viewType passed into the function.
        val layoutInflater = thisActivity.layoutInflater
        // attachToRoot is false because the RecyclerView adds the view itself; the parent is still
        // passed so its layout params apply.
        val view = layoutInflater.inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.view_account_mgmt_group -> AccountMgmtGroupViewHolder(view)
            R.layout.view_account_mgmt_child_profile -> AccountMgmtProfileChildViewHolder(view)
            R.layout.view_account_mgmt_child_contact -> AccountMgmtContactChildViewHolder(view)
            R.layout.view_account_mgmt_child_address -> AccountMgmtAddressChildViewHolder(view)
            R.layout.view_account_mgmt_child_change_password -> AccountMgmtChangePasswordChildViewHolder(view)
            R.layout.view_empty -> AccountMgmtEmptyChildViewHolder(view)
            else -> {
                // Any unknown layout id is wrapped as a group holder.
                AccountMgmtGroupViewHolder(view)
            }
        }
    }

    /**
     * Fixed at construction in init; later changes to the dealer or impersonation flags do not
     * change the count.
     */
    override fun getGroupCount(): Int {
        return numOfGroups
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        // Group view holders are all the same type, so the group position doesn't matter
        return R.layout.view_account_mgmt_group
    }

    /**
     * Each group has one child. Its layout depends on the group position and, for position 3, on
     * the dealer and same-billing-address flags, matching the branches in onBindChildViewHolder.
     */
    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        //This code variates the view type for each of the child view holders.
        var viewTypeChild: Int
        when (groupPosition) {
            0 ->                 // Make each child info block be assigned to the correct view holder
                viewTypeChild = R.layout.view_account_mgmt_child_profile

            1 -> viewTypeChild = R.layout.view_account_mgmt_child_contact
            2 -> viewTypeChild = R.layout.view_account_mgmt_child_address
            // For dealers, position 3 is the change password group. For others it is the
            // same-address checkbox, whose child is an empty view when checked and a second
            // address form when unchecked.
            3 -> if (tempObj.isDealer) {
                viewTypeChild = R.layout.view_account_mgmt_child_change_password
            } else {
                if (tempObj.isSameBillingAddress) {
                    viewTypeChild = R.layout.view_empty
                } else {
                    viewTypeChild = R.layout.view_account_mgmt_child_address
                }
            }
            // Position 4 only exists when getGroupCount returns 5, the non-dealer case where
            // position 3 is taken by the billing address.
            4 -> viewTypeChild = R.layout.view_account_mgmt_child_change_password
            else -> // Any other group position is returned unchanged as the view type
                viewTypeChild = groupPosition
        }
        return viewTypeChild
    }

    /**
     * Groups share one holder type and holders are recycled. Typeface, padding, background and
     * checkbox visibility are therefore first reset to the default look, and only the non-dealer
     * group 3 overrides them.
     */
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        val groupViewHolder = holder as AccountMgmtGroupViewHolder
        groupViewHolder.textLabel.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        // Resolved to pixels from the dimension resource, so padding scales with screen density.
        val padding20dp = thisActivity.resources.getDimensionPixelSize(R.dimen.twenty_dp)
        groupViewHolder.groupViewLayoutBg.setPadding(padding20dp, padding20dp, padding20dp, padding20dp)
        groupViewHolder.groupViewLayoutBg.setBackgroundColor(
                ContextCompat.getColor(
                        thisActivity,
                        R.color.light_grey
                )
        )

        //Reset the group view to its default state
        groupViewHolder.checkbox.visibility = View.GONE

        // Each branch sets the label and the icon's click handler; the handler passes the position
        // and two strings to unitSelected, which forwards them to the activity's listener.
        when (groupPosition) {
            0 -> {
                // The profile and address groups hide the icon; only the contact and password
                // groups show it.
                groupViewHolder.iconButton.visibility = View.GONE
                groupViewHolder.textLabel.text = thisActivity.getString(R.string.profile_title)
                groupViewHolder.iconButton.setOnClickListener {
                    val title = thisActivity.getString(R.string.profile_title)
                    val info = thisActivity.getString(R.string.profile_info_title)
                    unitSelected(groupPosition, title, info)
                }
            }
            1 -> {
                groupViewHolder.iconButton.visibility = View.VISIBLE
                groupViewHolder.textLabel.text = thisActivity.getString(R.string.contact_title)
                groupViewHolder.iconButton.setOnClickListener {
                    // The contact group's icon passes the email change title, not the contact
                    // title shown in the label.
                    val title = thisActivity.getString(R.string.email_change_title)
                    val info = thisActivity.getString(R.string.contact_info_title)
                    unitSelected(groupPosition, title, info)
                }
            }
            2 -> {
                groupViewHolder.iconButton.visibility = View.GONE
                groupViewHolder.textLabel.text = thisActivity.getString(R.string.address_title)
                groupViewHolder.iconButton.setOnClickListener {
                    val title = thisActivity.getString(R.string.address_title)
                    val info = thisActivity.getString(R.string.address_info_title)
                    unitSelected(groupPosition, title, info)
                }
            }
            // Dealers have no billing address, so position 3 reuses the password header.
            3 -> if (tempObj.isDealer) {
                changePasswordView(groupViewHolder, groupPosition)
            } else {
                groupViewHolder.iconButton.visibility = View.GONE
                groupViewHolder.checkbox.visibility = View.VISIBLE
                // The non-dealer row at position 3 is restyled as a checkbox row: narrower padding
                // except on the left, white background and plain typeface.
                val padding15dp = thisActivity.resources.getDimensionPixelSize(R.dimen.fifteen_dp)
                groupViewHolder.groupViewLayoutBg.setPadding(
                        padding20dp,
                        padding15dp,
                        padding15dp,
                        padding15dp
                )
                groupViewHolder.groupViewLayoutBg.setBackgroundColor(
                        ContextCompat.getColor(
                                thisActivity,
                                R.color.white
                        )
                )
                groupViewHolder.textLabel.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                groupViewHolder.textLabel.text =
                        thisActivity.getString(R.string.same_address_title)
                // Restores the stored choice before this bind's listener is attached.
                groupViewHolder.checkbox.isChecked = tempObj.isSameBillingAddress
                // Toggling updates tempObj, then the refresh is posted rather than run inside the
                // click callback. The rebuild makes getChildItemViewType switch position 3's child
                // between the empty view and the billing address form.
                groupViewHolder.checkbox.setOnCheckedChangeListener { compoundButton, b ->
                    tempObj.isSameBillingAddress = b
                    // refresh the list on the next frame
                    if (mRecyclerView != null) mRecyclerView!!.post { this.notifyDataSetChanged() }
                    // The billing-address flag is part of the change test for non-dealers, so
                    // toggling it alone can enable saving.
                    validateFields()
                }
            }
            else -> changePasswordView(groupViewHolder, groupPosition)
        }
    }

    /**
     * Shared by the dealer's position 3 and the non-dealer's position 4; always shows the icon,
     * which opens the password info through unitSelected.
     */
    private fun changePasswordView(groupViewHolder: AccountMgmtGroupViewHolder, groupPosition: Int) {
        groupViewHolder.iconButton.visibility = View.VISIBLE
        groupViewHolder.textLabel.text =
                thisActivity.getString(R.string.change_password_title)
        groupViewHolder.iconButton.setOnClickListener {
            val title = thisActivity.getString(R.string.change_password_title)
            val info = thisActivity.getString(R.string.change_pwd_info_title)
            unitSelected(groupPosition, title, info)
        }
    }

    /**
     * Binds the single child of each group from tempObj and attaches listeners that write edits
     * back. Any group position above 3 falls through to the password form.
     */
    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        when (groupPosition) {
            0 -> {

                // Sets up the view holder instance, so the correct account mgmt data can be applied to the correct view.
                profileViewHolder = holder as AccountMgmtProfileChildViewHolder
                // The user name comes from the application object, not tempObj, and no change
                // listener is attached to it.
                profileViewHolder.uNameValue.setText(thisApp.name())
                profileViewHolder.fNameValue.setText(tempObj.firstName)
                // Every keystroke updates tempObj.firstName and reruns validateFields, so the save
                // state follows the field live.
                profileViewHolder.fNameValue?.onChange { fNameText ->
                    tempObj.firstName = fNameText
                    validateFields()
                }
                profileViewHolder.lNameValue.setText(tempObj.lastName)
                profileViewHolder.lNameValue?.onChange { lNameText ->
                    tempObj.lastName = lNameText
                    validateFields()
                }
            }
            1 -> {

                // Sets up the view holder instance, so the correct account mgmt data can be applied to the correct view.
                contactViewHolder = holder as AccountMgmtContactChildViewHolder

                //set up phone value
                contactViewHolder.phoneValue.setText(tempObj.phone)
                // Phone edits only update tempObj; the phone is compared for changes but not
                // checked for format.
                contactViewHolder.phoneValue?.onChange { phoneText ->
                    tempObj.phone = phoneText
                    validateFields()
                }

                //set up email value
                contactViewHolder.emailValue.setText(tempObj.email)
                contactViewHolder.emailValue?.onChange { emailText ->
                    tempObj.email = emailText
                    validateFields()
                    if (!isValidEmail(emailText)) {
                        contactViewHolder.emailValue.setTextColor(Color.RED)
                    } else {
                        contactViewHolder.emailValue.setTextColor(Color.BLACK)
                    }
                }

                //recolour the email value when its focus changes
                contactViewHolder.emailValue.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
                    val emailText = tempObj.email ?: ""

                    // Reads tempObj.email, which onChange keeps in step with the field. An invalid
                    // address stays red either way; a valid one is black while focused and
                    // details_text_color once focus leaves.
                    if (!isValidEmail(emailText)) {
                        contactViewHolder.emailValue.setTextColor(Color.RED)
                    } else {
                        if (!hasFocus) {
                            contactViewHolder.emailValue.setTextColor(
                                    ContextCompat.getColor(
                                            thisActivity,
                                            R.color.details_text_color
                                    )
                            )
                        } else {
                            contactViewHolder.emailValue.setTextColor(Color.BLACK)
                        }
                    }
                }

                // Dealers stop here, leaving the same-email checkbox and billing email as the
                // layout or an earlier bind left them.
                if (tempObj.isDealer) return

                // show email
                showSameBillingEmail()
                // The billing email is shown first and hidden below only when the box is checked,
                // so a recycled holder does not keep a stale visibility.
                showBillingEmail()
                // Set from tempObj before this bind's listener is attached.
                contactViewHolder.checkbox.isChecked = tempObj.isSameBillingEmail
                // Toggling reruns validation, because an unchecked box adds the billing email
                // requirement in validateFields. It also posts a refresh so the billing email row
                // is shown or hidden on rebind.
                contactViewHolder.checkbox.setOnCheckedChangeListener { compoundButton, b ->
                    tempObj.isSameBillingEmail = b

                    // refresh the list on the next frame
                    if (mRecyclerView != null) mRecyclerView!!.post { this.notifyDataSetChanged() }
                    validateFields()
                }

                // billing email is shown only when it differs from the contact email
                if (!tempObj.isSameBillingEmail) {
                    showBillingEmail()
                } else {
                    hideBillingEmail()
                }

                // Set up billing email address
                contactViewHolder.billingEmail.setText(tempObj.billingEmail)
                // Same live update and red-on-invalid rule as the contact email, writing to
                // tempObj.billingEmail.
                contactViewHolder.billingEmail?.onChange { emailText ->
                    tempObj.billingEmail = emailText
                    validateFields()
                    if (!isValidEmail(emailText)) {
                        contactViewHolder.billingEmail.setTextColor(Color.RED)
                    } else {
                        contactViewHolder.billingEmail.setTextColor(Color.BLACK)
                    }
                }

                contactViewHolder.billingEmail.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
                    val emailText = tempObj.billingEmail ?: ""

                    if (!isValidEmail(emailText)) {
                        contactViewHolder.billingEmail.setTextColor(Color.RED)
                    } else {
                        if (!hasFocus) {
                            contactViewHolder.billingEmail.setTextColor(
                                    ContextCompat.getColor(
                                            thisActivity,
                                            R.color.details_text_color
                                    )
                            )
                        } else {
                            contactViewHolder.billingEmail.setTextColor(Color.BLACK)
                        }
                    }
                }
            }

            2 -> {
                // Sets up the view holder instance, so the correct account mgmt data can be applied to the correct view.
                addressViewHolder = holder as AccountMgmtAddressChildViewHolder

                // Country and state are picked in SelectionInputActivity, so focusing them must
                // not raise the keyboard; the focus listeners below start that activity instead.
                addressViewHolder.countryValue.showSoftInputOnFocus = false
                addressViewHolder.stateValue.showSoftInputOnFocus = false
                // Reset before the dealer check so a recycled holder hides the business name for
                // non-dealers; it uses addressViewHolder, which must already be assigned above.
                hideBusinessName()
                val state = tempObj.state
                // The state row is shown first and hidden only when the country has no states and
                // no state is stored, so a recycled holder does not keep its previous visibility.
                showState(addressViewHolder)
                if (!AccountMgmtActivity.isStateAvail) {
                    if (state.isNullOrEmpty()) {
                        hideState(addressViewHolder)
                    }
                }
                // Only dealers see and edit the business name, which validateFields then requires.
                if (tempObj.isDealer) {
                    showBusinessName()
                    addressViewHolder.businessValue.setText(tempObj.businessName)
                    addressViewHolder.businessValue?.onChange { bNameText ->
                        tempObj.businessName = bNameText
                        validateFields()
                    }
                }

                // Set up country value
                addressViewHolder.countryValue.setText(tempObj.country)

                // Set up top address line and text changed event
                addressViewHolder.addressLine1Value.setText(tempObj.addressLine1)
                addressViewHolder.addressLine1Value?.onChange { addressText ->
                    tempObj.addressLine1 = addressText
                    validateFields()
                }

                // Set up second address line and text changed event
                addressViewHolder.addressLine2Value.setText(tempObj.addressLine2)
                addressViewHolder.addressLine2Value?.onChange { addressText ->
                    tempObj.addressLine2 = addressText
                    validateFields()
                }

                // Set up city value and text changed event
                addressViewHolder.cityValue.setText(tempObj.city)
                addressViewHolder.cityValue?.onChange { cityText ->
                    tempObj.city = cityText
                    validateFields()
                }

                // setup state value:
                if (!AccountManagement.countrySel.isBillingAddress && AccountManagement.countrySel.isCountryChanged) {
                    // A country just chosen for the main address invalidates the old state, so
                    // both the field and tempObj.state are emptied and validation reruns;
                    // otherwise the stored state is shown.
                    addressViewHolder.stateValue.text?.clear()
                    tempObj.state = ""
                    validateFields()
                } else {
                    addressViewHolder.stateValue.setText(tempObj.state)
                }
                // A state just chosen for the main address counts as a change in validateFields,
                // so validation reruns to pick it up.
                if (!AccountManagement.stateSel.isBillingAddress && AccountManagement.stateSel.isStateChanged) {
                    validateFields()
                }

                // Set up postal code value and text changed event
                addressViewHolder.postalCodeValue.setText(tempObj.postalCode)
                addressViewHolder.postalCodeValue?.onChange { postalCodeText ->
                    tempObj.postalCode = postalCodeText
                    validateFields()
                }

                // Moves to the new activity when the country value gains focus
                addressViewHolder.countryValue.onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
                    if (!hasFocus) return@OnFocusChangeListener
                    // Both flags start false with the main-address marker before the picker opens.
                    // The branches above read them on later binds to tell whether a new value
                    // arrived, and for which address.
                    AccountManagement.countrySel = CountrySelection(isBillingAddress = false,
                            isCountryChanged = false)
                    // The picker receives the input type, the address it belongs to and the
                    // current text; the billing form sends the same extras with isBillingAddress
                    // true.
                    val intent = Intent(addressViewHolder.countryValue.context, SelectionInputActivity::class.java)
                    intent.putExtra("selectionInputType", "Country")
                    intent.putExtra("isBillingAddress", false)
                    intent.putExtra("countryInput", addressViewHolder.countryValue.text.toString())
                    addressViewHolder.countryValue.context.startActivity(intent)
                }

                // Moves to the new activity when the state value gains focus
                addressViewHolder.stateValue.onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
                    if (!hasFocus) return@OnFocusChangeListener
                    AccountManagement.stateSel = StateSelection(isBillingAddress = false,
                            isStateChanged = false)
                    val intent = Intent(addressViewHolder.stateValue.context, SelectionInputActivity::class.java)
                    intent.putExtra("selectionInputType", "State")
                    intent.putExtra("isBillingAddress", false)
                    intent.putExtra("stateInput", addressViewHolder.stateValue.text.toString())
                    addressViewHolder.stateValue.context.startActivity(intent)
                }
            }

            3 -> {
                // When the box is checked the child is the empty view, and dealers never reach a
                // billing form here, so nothing is bound.
                if (tempObj.isSameBillingAddress || tempObj.isDealer) {
                    return
                }
                // Sets up the view holder instance, so the correct account mgmt data can be applied to the correct view.
                billingAddressViewHolder = holder as AccountMgmtAddressChildViewHolder
                // Same holder class as the main address. The first and second address-line labels
                // are replaced below with billing titles, and every field writes to the billing
                // properties of tempObj.
                billingAddressViewHolder.countryValue.showSoftInputOnFocus = false
                billingAddressViewHolder.stateValue.showSoftInputOnFocus = false
                // Set up state label
                val billingState: String? = tempObj.billingState
                // Same show-then-hide rule as the main address, driven by isBillingStateAvail and
                // the stored billing state.
                showState(billingAddressViewHolder)
                if (!AccountMgmtActivity.isBillingStateAvail) {
                    if (billingState.isNullOrEmpty()) {
                        hideState(billingAddressViewHolder)
                    }
                }

                // Set up country value
                billingAddressViewHolder.countryValue.setText(tempObj.billingCountry)
                //setup address line 1
                billingAddressViewHolder.addressLine1Label.text =
                        thisActivity.getString(R.string.billing_address_line1_title)

                // Set up top address line and text changed event
                billingAddressViewHolder.addressLine1Value.setText(tempObj.billingAddress)
                billingAddressViewHolder.addressLine1Value?.onChange { addressText ->
                    tempObj.billingAddress = addressText
                    validateFields()
                }

                //setup address line 2
                billingAddressViewHolder.addressLine2Label.text =
                        thisActivity.getString(R.string.billing_address_line2_title)

                // Set up second address line and text changed event
                billingAddressViewHolder.addressLine2Value.setText(tempObj.billingAddress2)
                billingAddressViewHolder.addressLine2Value?.onChange { addressText ->
                    tempObj.billingAddress2 = addressText
                    validateFields()
                }

                // Set up city value and text changed event
                billingAddressViewHolder.cityValue.setText(tempObj.billingCity)
                billingAddressViewHolder.cityValue?.onChange { cityText ->
                    tempObj.billingCity = cityText
                    validateFields()
                }

                // setup state value:
                if (AccountManagement.countrySel.isBillingAddress && AccountManagement.countrySel.isCountryChanged) {
                    // A country just chosen for the billing address empties the billing state,
                    // mirroring the main address form.
                    billingAddressViewHolder.stateValue.text?.clear()
                    tempObj.billingState = ""
                    validateFields()
                } else {
                    billingAddressViewHolder.stateValue.setText(tempObj.billingState)
                }
                if (AccountManagement.countrySel.isBillingAddress && AccountManagement.stateSel.isStateChanged)
                    validateFields()

                // Set up postal code value and text changed event
                billingAddressViewHolder.postalCodeValue.setText(tempObj.billingZip)
                billingAddressViewHolder.postalCodeValue?.onChange { postalCodeText ->
                    tempObj.billingZip = postalCodeText
                    validateFields()
                }
                // The billing postal code is the last field on the form, so the keyboard offers
                // Done.
                billingAddressViewHolder.postalCodeValue.imeOptions = EditorInfo.IME_ACTION_DONE

                // Moves to the new activity when the country value gains focus
                billingAddressViewHolder.countryValue.onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
                    if (!hasFocus) return@OnFocusChangeListener
                    // Marked as billing so the bind that follows the picker applies the result to
                    // this form, not the main address.
                    AccountManagement.countrySel = CountrySelection(isBillingAddress = true,
                            isCountryChanged = false)
                    val intent = Intent(billingAddressViewHolder.countryValue.context, SelectionInputActivity::class.java)
                    intent.putExtra("selectionInputType", "Country")
                    intent.putExtra("isBillingAddress", true)
                    intent.putExtra("countryInput", billingAddressViewHolder.countryValue.text.toString())
                    billingAddressViewHolder.countryValue.context.startActivity(intent)
                }

                // Moves to the new activity when the state value gains focus
                billingAddressViewHolder.stateValue.onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
                    if (!hasFocus) return@OnFocusChangeListener
                    AccountManagement.stateSel = StateSelection(isBillingAddress = true,
                            isStateChanged = false)
                    val intent = Intent(billingAddressViewHolder.stateValue.context, SelectionInputActivity::class.java)
                    intent.putExtra("selectionInputType", "State")
                    intent.putExtra("isBillingAddress", true)
                    intent.putExtra("stateInput", billingAddressViewHolder.stateValue.text.toString())
                    billingAddressViewHolder.stateValue.context.startActivity(intent)
                }
            }

            else -> {
                // Reached for every group position above 3; binds the three password fields, their
                // watchers and the update button.
                changePasswordViewHolder = holder as AccountMgmtChangePasswordChildViewHolder

                // Stores the typed current password in the companion. When the new password is
                // valid and equal to the confirmation, the current field's error look and message
                // are cleared. The button is then enabled only if all three strings are non-empty.
                changePasswordViewHolder.currentPasswordValue?.onChange { eventTxt ->
                    currentPassword = eventTxt
                    if (Utilities.isValidPassword(changePasswordViewHolder.newPasswordValue.text
                                    .toString()) &&
                            changePasswordViewHolder.newPasswordValue.text
                                    .toString() == changePasswordViewHolder.confirmNewPasswordValue
                            .text.toString())
                        currentPasswordSuccessView()
                    validateAndEnableUpdateButton()
                }

                // Each watcher copies its field into the companion string before deciding whether
                // to disable or enable the update button.
                changePasswordViewHolder.newPasswordValue?.addTextChangedListener(textWatcherNewPassword())

                changePasswordViewHolder.confirmNewPasswordValue?.addTextChangedListener(textWatcherConfirmPassword())

                // The remembered-login flag decides which value savedPassword is hashed from.
                val pref = thisActivity.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
                isUserRemembered = pref.getBoolean("stayLoggedIn", false)

                savedPassword = if (isUserRemembered) {
                    //hash of the password stored in the application
                    RenraRenApplication.MD5_Hash(thisApp.pass)
                } else {
                    //hash of the text in the current password field
                    RenraRenApplication.MD5_Hash(changePasswordViewHolder.currentPasswordValue.text.toString())
                }

                //condition for checks current password on focus change
                changePasswordViewHolder.currentPasswordValue.onFocusChangeListener =
                        OnFocusChangeListener { v, hasFocus ->
                            if (!hasFocus) {
                                // On leaving the field, a check happens only for remembered users
                                // with something typed. A hash mismatch marks the current field,
                                // disables update and clears the other two fields' error look, so
                                // only one field is flagged.
                                if (isUserRemembered && currentPassword.isNotEmpty()) {
                                    //match current pwd hash with saved pwd hash
                                    if (!RenraRenApplication.MD5_Hash(currentPassword).equals(savedPassword)) {
                                        val errorMessage =
                                                thisActivity.getString(R.string.does_not_match_current_pwd_error_msg)
                                        setErrorMessage(errorMessage)
                                        currentPasswordErrorView()
                                        disableUpdatePassword()
                                        successViewNewPassword()
                                        successViewRepeatNewPassword()
                                    } else {
                                        // A match clears the error and, if a new password was
                                        // already typed, rechecks it now that the current password
                                        // is accepted.
                                        currentPasswordSuccessView()
                                        if (changePasswordViewHolder.newPasswordValue!!.length() > 0) {
                                            validatePasswordField()
                                        }
                                    }
                                }
                            } else {
                                // Entering the field clears its error look. With no new password
                                // the new field is also cleared and a typed confirmation is
                                // checked on its own; otherwise the pair is rechecked when the
                                // current password matches.
                                currentPasswordSuccessView()
                                if (newPassword.isEmpty()) {
                                    successViewNewPassword()
                                    if (changePasswordViewHolder.confirmNewPasswordValue!!.length() > 0) {
                                        validatePasswordField()
                                    }
                                } else if (changePasswordViewHolder.currentPasswordValue!!.length() > 0 && isCurrentPwdMatchedWithSavedPwd()) {
                                    validatePasswordField()
                                }
                            }
                        }

                //condition for check new pwd on focus change
                changePasswordViewHolder.newPasswordValue.onFocusChangeListener =
                        OnFocusChangeListener { v, hasFocus ->
                            val repeatPass = changePasswordViewHolder.newPasswordValue!!.text.toString()
                            // On gaining focus the new-password field checks only the
                            // prerequisites; the full check runs when focus leaves.
                            if (hasFocus) {

                                //condition for check current password empty
                                if (changePasswordViewHolder.currentPasswordValue!!.length() == 0) {
                                    // With no current password yet, the pwd_change_error3 message
                                    // is shown and the current field is flagged, while the other
                                    // two are cleared.
                                    val errorMessage =
                                            thisActivity.getString(R.string.pwd_change_error3)
                                    setErrorMessage(errorMessage)
                                    currentPasswordErrorView()
                                    successViewRepeatNewPassword()
                                    successViewNewPassword()
                                } else if (repeatPass.isEmpty()) {
                                    // An empty new password hides any message and disables update;
                                    // a typed confirmation is still checked by
                                    // validatePasswordField.
                                    changePasswordViewHolder.passwordErrorLabel!!.visibility = View.GONE
                                    successViewNewPassword()
                                    //used for disable update option
                                    disableUpdatePassword()
                                    if (changePasswordViewHolder.confirmNewPasswordValue!!.length() > 0) {
                                        validatePasswordField()
                                    }
                                }
                            } else if (currentPwdNotMatchedWithSavedPwd()) {
                                // Leaving the field with a remembered, non-matching current
                                // password reports that instead of checking the new one.
                                val errorMessage =
                                        thisActivity.getString(R.string.does_not_match_current_pwd_error_msg)
                                setErrorMessage(errorMessage)
                                currentPasswordErrorView()
                                disableUpdatePassword()
                            } else {
                                validatePasswordField()
                            }
                        }

                //condition for check confirm new pwd on focus change
                changePasswordViewHolder.confirmNewPasswordValue.onFocusChangeListener =
                        OnFocusChangeListener { v, hasFocus ->
                            if (hasFocus) {

                                //condition for check current password empty
                                if (changePasswordViewHolder.currentPasswordValue!!.length() == 0) {
                                    // Same prerequisite as the new-password field: the current
                                    // password must be typed first.
                                    val errorMessage =
                                            thisActivity.getString(R.string.pwd_change_error3)
                                    setErrorMessage(errorMessage)
                                    currentPasswordErrorView()
                                    successViewRepeatNewPassword()
                                    successViewNewPassword()
                                } else if (changePasswordViewHolder.currentPasswordValue!!.length() > 0 && isCurrentPwdMatchedWithSavedPwd()) {
                                    //condition for check new pwd empty
                                    if (newPassword.isEmpty()) {
                                        // With an accepted current password but no new one,
                                        // pwd_change_error4 is shown and the new field is flagged
                                        // rather than the confirmation.
                                        val errorMessage =
                                                thisActivity.getString(R.string.pwd_change_error4)
                                        setErrorMessage(errorMessage)
                                        successViewRepeatNewPassword()
                                        errorViewNewPassword()
                                    }
                                }
                            } else {
                                // On leaving, checks run only when the confirmation is empty; a
                                // typed confirmation is handled by its text watcher.
                                val repatePass = changePasswordViewHolder.newPasswordValue!!.text.toString()
                                if (changePasswordViewHolder.confirmNewPasswordValue!!.text.toString()
                                                .isEmpty()) {
                                    if (currentPwdNotMatchedWithSavedPwd()) {
                                        val errorMessage =
                                                thisActivity.getString(R.string.does_not_match_current_pwd_error_msg)
                                        setErrorMessage(errorMessage)
                                        currentPasswordErrorView()
                                        disableUpdatePassword()
                                    } else {
                                        // The new password is rechecked, the confirmation's error
                                        // look is cleared and update stays disabled, since
                                        // validateAndEnableUpdateButton never enables it with an
                                        // empty confirmation.
                                        validatePasswordField()
                                        //used for success view
                                        successViewRepeatNewPassword()
                                        disableUpdatePassword()
                                        if (repatePass.isEmpty()) {
                                            changePasswordViewHolder.passwordErrorLabel!!.visibility = View.GONE
                                        }
                                    }
                                }
                            }
                        }


                //Condition for passes new password in api
                changePasswordViewHolder.updatePassword.setOnClickListener { v ->
                    //send the done action to each password field before validating
                    changePasswordViewHolder.currentPasswordValue!!.onEditorAction(EditorInfo.IME_ACTION_DONE)
                    changePasswordViewHolder.newPasswordValue!!.onEditorAction(EditorInfo.IME_ACTION_DONE)
                    changePasswordViewHolder.confirmNewPasswordValue!!.onEditorAction(EditorInfo.IME_ACTION_DONE)

                    // Grab the entered passwords from the edit text views
                    val changedNewPassword = changePasswordViewHolder.newPasswordValue!!.text.toString()
                    // Values are read back from the fields here, while the request itself sends
                    // the companion strings that the watchers keep in step.
                    val confirmNewPassword = changePasswordViewHolder.confirmNewPasswordValue!!.text.toString()
                    var errorMessage: String
                    // Checked first: a new password whose hash equals savedPassword is refused
                    // before any format check. For example, a remembered user whose saved hash is
                    // of pass1234 who types pass1234 as the new one gets
                    // different_current_pwd_error_msg.
                    if (RenraRenApplication.MD5_Hash(changedNewPassword) == savedPassword) {
                        errorMessage = thisActivity.getString(R.string.different_current_pwd_error_msg)
                        setErrorMessage(errorMessage)
                        //used for disable update option
                        disableUpdatePassword()
                        errorViewNewPassword()
                        successViewRepeatNewPassword()
                    } else if (Utilities.isValidPassword(changedNewPassword) && !changedNewPassword.contains(
                                    thisActivity.getString(R.string.space))
                    ) {
                        // Format checks use Utilities.isValidPassword plus a ban on the
                        // R.string.space text, applied to the new password and then to the
                        // confirmation; a bad confirmation flags only that field.
                        if (Utilities.isValidPassword(confirmNewPassword) && !confirmNewPassword.contains(
                                        thisActivity.getString(R.string.space))
                        ) {
                            // Only equal, well-formed passwords go on toward the request; unequal
                            // ones flag both fields with pwd_change_error2.
                            if (changedNewPassword == confirmNewPassword) {
                                if (RenraRenApplication.MD5_Hash(confirmNewPassword) == savedPassword) {
                                    errorMessage =
                                            thisActivity.getString(R.string.different_current_pwd_error_msg)
                                    setErrorMessage(errorMessage)
                                    //used for disable update option
                                    disableUpdatePassword()
                                    errorViewRepeatNewPassword()
                                } else {
                                    // The click is logged through FirebaseAnalyticsManager only
                                    // after the checks above pass, just before the network check.
                                    FirebaseAnalyticsManager.logEvent("button_click",
                                            ChangePasswordAnalyticsManager.clickButton("account_screen"))

                                    changePasswordViewHolder.passwordErrorLabel!!.visibility = View.GONE
                                    //used for success view
                                    successViewNewPassword()
                                    successViewRepeatNewPassword()
                                    Utilities.hideKeyboard(changePasswordViewHolder.updatePassword!!, thisActivity)

                                    //Call for update password API
                                    val nu = NetworkUtils(thisActivity)
                                    // Without a network the request is not started and a network
                                    // error alert is shown; the entered values stay in place for
                                    // another try.
                                    if (nu.isNetworkOnline) {
                                        sendChangePasswordRequestAPI()
                                    } else {
                                        Utils.showNetworkErrorAlert(thisActivity)
                                    }
                                }
                            } else {
                                errorMessage = thisActivity.getString(R.string.pwd_change_error2)
                                setErrorMessage(errorMessage)
                                //used for disable update option
                                disableUpdatePassword()
                                errorViewNewPassword()
                                errorViewRepeatNewPassword()
                            }
                        } else {
                            errorMessage = thisActivity.getString(R.string.pwd_change_error)
                            setErrorMessage(errorMessage)
                            //used for disable update option
                            disableUpdatePassword()
                            //used for success view
                            successViewNewPassword()
                            errorViewRepeatNewPassword()
                        }
                    } else {
                        errorMessage = thisActivity.getString(R.string.pwd_change_error)
                        setErrorMessage(errorMessage)
                        //used for disable update option
                        disableUpdatePassword()
                        errorViewNewPassword()
                        successViewRepeatNewPassword()
                    }
                }
            }
        }
    }

    /**
     * Show and hide both the label and the value so the state row appears or disappears as one.
     */
    private fun hideState(stateViewHolder: AccountMgmtAddressChildViewHolder) {
        stateViewHolder.stateLabel.visibility = View.GONE
        stateViewHolder.stateValue.visibility = View.GONE
    }

    private fun showState(stateViewHolder: AccountMgmtAddressChildViewHolder) {
        stateViewHolder.stateLabel.visibility = View.VISIBLE
        stateViewHolder.stateValue.visibility = View.VISIBLE
    }

    /**
     * Acts on addressViewHolder, so it works only after the address child has been bound.
     */
    private fun showBusinessName() {
        addressViewHolder.businessLabel.visibility = View.VISIBLE
        addressViewHolder.businessValue.visibility = View.VISIBLE
    }

    private fun hideBusinessName() {
        addressViewHolder.businessLabel.visibility = View.GONE
        addressViewHolder.businessValue.visibility = View.GONE
    }


    /**
     * Acts on contactViewHolder, so it works only after the contact child has been bound.
     */
    private fun showSameBillingEmail() {
        contactViewHolder.sameEmailTv.visibility = View.VISIBLE
        contactViewHolder.checkbox.visibility = View.VISIBLE
    }

    private fun hideSameBillingEmail() {
        contactViewHolder.sameEmailTv.visibility = View.GONE
        contactViewHolder.checkbox.visibility = View.GONE
    }

    private fun showBillingEmail() {
        contactViewHolder.billingEmailTv.visibility = View.VISIBLE
        contactViewHolder.billingEmail.visibility = View.VISIBLE
    }

    private fun hideBillingEmail() {
        contactViewHolder.billingEmailTv.visibility = View.GONE
        contactViewHolder.billingEmail.visibility = View.GONE
    }


    /**
     * Computes whether the account form may be saved: something must differ from
     * AccountManagement.shared, and every required field must be present and well formed. For
     * example, a non-dealer who only edits the city makes isDataChanged true. If the state list is
     * available but the state is blank, or the same-address box is unchecked with an empty billing
     * city, isValid still ends false.
     */
    private fun validateFields() {
        // validate common data
        var isDataChanged: Boolean = !(AccountManagement.shared.firstName == tempObj.firstName
                && AccountManagement.shared.lastName == tempObj.lastName
                && AccountManagement.shared.phone == tempObj.phone
                && AccountManagement.shared.email == tempObj.email
                && AccountManagement.shared.country == tempObj.country
                && AccountManagement.shared.addressLine1 == tempObj.addressLine1
                && AccountManagement.shared.city == tempObj.city
                && AccountManagement.shared.state == tempObj.state
                && AccountManagement.shared.postalCode == tempObj.postalCode
                && !AccountManagement.countrySel.isCountryChanged
                && !AccountManagement.stateSel.isStateChanged)

        // For non-dealers, toggling either same-as checkbox also counts as a change.
        if (!tempObj.isDealer) {
            isDataChanged = (isDataChanged || AccountManagement.shared.isSameBillingEmail != tempObj.isSameBillingEmail
                    || AccountManagement.shared.isSameBillingAddress != tempObj.isSameBillingAddress)
        }
        // When the country has states, a blank state cancels the change flag, so the form cannot
        // be saved without one.
        if ((AccountMgmtActivity.isStateAvail)) {
            isDataChanged = isDataChanged && !tempObj.state.isNullOrBlank()
        }
        // A change alone is not enough; the required common fields must also be filled.
        var isValid = isDataChanged && isCommonDataAvail()
        if (tempObj.isDealer) {
            isValid = isValid && !tempObj.businessName.isNullOrBlank()
        } else {
            // Unchecked boxes add requirements: a well-formed billing email, and the billing
            // address fields checked by isCommonDataAvailForBilling.
            if (!tempObj.isSameBillingEmail) {
                isValid = isValid && !tempObj.billingEmail.isNullOrBlank() && isValidEmail(
                        tempObj.billingEmail.toString()
                )
            }
            if (!tempObj.isSameBillingAddress) {
                isValid = isValid && isCommonDataAvailForBilling()
            }
        }

        // The verdict is stored on the activity and the options menu is invalidated, so the menu
        // is recreated after the flag changes.
        AccountMgmtActivity.isRequiredValueExist = isValid
        thisActivity.invalidateOptionsMenu()
    }


    /**
     * Clearing the new password always disables update; otherwise the button is reconsidered only
     * when a confirmation exists and the current password is accepted.
     */
    private fun textWatcherNewPassword(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(str: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {
                newPassword = str.toString()
                if (str != null && str.isEmpty()) {
                    disableUpdatePassword()
                } else if (confirmNewPassword.isNotEmpty() && isCurrentPwdMatchedWithSavedPwd()) {
                    validateAndEnableUpdateButton()
                }
            }

            override fun afterTextChanged(strPwd: Editable?) {}
        }
    }

    private fun textWatcherConfirmPassword(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(ch: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {
                confirmNewPassword = ch.toString()
                // Clearing the confirmation resets its look, hides the message and disables
                // update.
                if (ch != null && ch.isEmpty()) {
                    successViewRepeatNewPassword()
                    disableUpdatePassword()
                    changePasswordViewHolder.passwordErrorLabel.visibility = View.GONE
                } else if (isCurrentPwdMatchedWithSavedPwd()) {
                    // With text present and the current password accepted, the button is enabled
                    // when all three strings are non-empty; format and equality are left to the
                    // focus and click checks.
                    validateAndEnableUpdateButton()
                }
            }

            override fun afterTextChanged(arg0: Editable) {}
        }
    }

    /**
     * Rechecks the new password and confirmation, then sets their looks and the update button,
     * reading the three fields directly rather than the companion strings. Nothing happens while
     * the current field is empty. New and confirmation are not compared with each other here; the
     * update click does that.
     */
    private fun validatePasswordField() {
        var errorMessage: String
        val changedNewPassword =
                changePasswordViewHolder.newPasswordValue.text.toString()
        val confirmPassword =
                changePasswordViewHolder.confirmNewPasswordValue.text.toString()
        val changePassword =
                changePasswordViewHolder.currentPasswordValue.text.toString()

        //nothing is checked until a current password has been entered
        if (changePassword.isNotEmpty()) {
            if (changedNewPassword.isEmpty()) {
                //used for disable update option
                disableUpdatePassword()
                // With no new password only the confirmation is judged, by format and against
                // savedPassword; update stays disabled.
                if (confirmPassword.isNotEmpty()) {
                    if (Utilities.isValidPassword(confirmPassword) && !confirmPassword.contains(
                                    thisActivity.getString(R.string.space))
                    ) {
                        if (RenraRenApplication.MD5_Hash(confirmPassword) == savedPassword) {
                            errorMessage =
                                    thisActivity.getString(R.string.different_current_pwd_error_msg)
                            setErrorMessage(errorMessage)
                            errorViewRepeatNewPassword()
                            return
                        }
                        successViewRepeatNewPassword()
                    } else {
                        errorMessage = thisActivity.getString(R.string.pwd_change_error)
                        setErrorMessage(errorMessage)
                        errorViewRepeatNewPassword()
                    }
                }
            } else {
                // A new password whose hash equals savedPassword is rejected before the format
                // check and stops the method.
                if (RenraRenApplication.MD5_Hash(changedNewPassword) == savedPassword) {
                    errorMessage = thisActivity.getString(R.string.different_current_pwd_error_msg)
                    setErrorMessage(errorMessage)
                    //used for disable update option
                    disableUpdatePassword()
                    errorViewNewPassword()
                    return
                }
                if (Utilities.isValidPassword(changedNewPassword) && !changedNewPassword.contains(
                                thisActivity.getString(R.string.space))
                ) {
                    // When the login is not remembered there is no stored password to match, so a
                    // valid new password also clears the current field's error colour.
                    if (!isUserRemembered) {
                        changePasswordViewHolder.currentPasswordValue.setTextColor(
                                thisActivity.getColor(R.color.agsense_dark_text_color)
                        )
                    }
                    changePasswordViewHolder.passwordErrorLabel.visibility = View.GONE
                    //used for success view
                    successViewNewPassword()
                    if (confirmPassword.isNotEmpty()) {
                        // The button may be enabled here, before the confirmation is judged; the
                        // checks that follow disable it again on a bad confirmation, so their
                        // order matters.
                        if (isCurrentPwdMatchedWithSavedPwd()) {
                            validateAndEnableUpdateButton()
                        }
                        if (RenraRenApplication.MD5_Hash(confirmPassword) == savedPassword) {
                            errorMessage =
                                    thisActivity.getString(R.string.different_current_pwd_error_msg)
                            setErrorMessage(errorMessage)
                            errorViewRepeatNewPassword()
                            //used for disable update option
                            disableUpdatePassword()
                            return
                        }
                        if (Utilities.isValidPassword(confirmPassword) && !confirmPassword.contains(
                                        thisActivity.getString(R.string.space))
                        ) {
                            successViewRepeatNewPassword()
                        } else {
                            errorMessage = thisActivity.getString(R.string.pwd_change_error)
                            setErrorMessage(errorMessage)
                            errorViewRepeatNewPassword()
                            disableUpdatePassword()
                        }
                    }
                } else {
                    // A malformed new password flags only the new field; the confirmation is left
                    // as it was.
                    errorMessage = thisActivity.getString(R.string.pwd_change_error)
                    setErrorMessage(errorMessage)
                    //used for disable update option
                    disableUpdatePassword()
                    errorViewNewPassword()
                }
            }
        }
    }

    /**
     * Unlike some success helpers, the error helpers do not check isInitialized, so they assume
     * the password child is already bound.
     */
    fun currentPasswordErrorView() {
        changePasswordViewHolder.currentPasswordValue.setTextColor(
                thisActivity.getColor(R.color.error)
        )
        changePasswordViewHolder.currentPasswordAsterisk.visibility = View.VISIBLE
    }

    /**
     * Guarded so it can be called before any password child has been bound; besides the colour it
     * hides the message label and the asterisk.
     */
    fun currentPasswordSuccessView() {
        if (this::changePasswordViewHolder.isInitialized) {
            changePasswordViewHolder.currentPasswordValue.setTextColor(
                    thisActivity.getColor(R.color.agsense_dark_text_color)
            )
            changePasswordViewHolder.passwordErrorLabel.visibility = View.GONE
            changePasswordViewHolder.currentPasswordAsterisk.visibility = View.INVISIBLE
        }
    }

    fun errorViewNewPassword() {
        changePasswordViewHolder.newPasswordValue.setTextColor(
                thisActivity.getColor(R.color.error)
        )
        changePasswordViewHolder.newPasswordAsterisk.visibility = View.VISIBLE
    }

    fun errorViewRepeatNewPassword() {
        changePasswordViewHolder.confirmNewPasswordValue.setTextColor(
                thisActivity.getColor(R.color.error)
        )
        changePasswordViewHolder.confirmPasswordAsterisk.visibility =
                View.VISIBLE

    }

    /**
     * The success views restore the dark text colour and make the asterisk INVISIBLE rather than
     * GONE, so it keeps its space in the layout.
     */
    private fun successViewRepeatNewPassword() {
        changePasswordViewHolder.confirmNewPasswordValue.setTextColor(
                thisActivity.getColor(R.color.agsense_dark_text_color)
        )
        changePasswordViewHolder.confirmPasswordAsterisk.visibility =
                View.INVISIBLE
    }

    private fun successViewNewPassword() {
        changePasswordViewHolder.newPasswordValue.setTextColor(
                thisActivity.getColor(R.color.agsense_dark_text_color)
        )
        changePasswordViewHolder.newPasswordAsterisk.visibility =
                View.INVISIBLE
    }

    /**
     * Kotlin binds && tighter than ||, so this reads as !isUserRemembered || (non-empty && hashes
     * equal). For example, a user who is not remembered gets true for any input, even an empty
     * one; a remembered user with an empty current password gets false.
     */
    private fun isCurrentPwdMatchedWithSavedPwd(): Boolean {
        return !isUserRemembered || currentPassword.isNotEmpty() && RenraRenApplication.MD5_Hash(currentPassword).equals(
                savedPassword
        )
    }

    /**
     * This is not simply the negation of the check above. With a remembered user and an empty
     * current password both functions return false, so an empty field counts as neither matched
     * nor mismatched.
     */
    private fun currentPwdNotMatchedWithSavedPwd(): Boolean {
        return (isUserRemembered
                && !currentPassword.isNullOrEmpty()
                && !RenraRenApplication.MD5_Hash(currentPassword).equals(savedPassword))
    }


    /**
     * Only one message label exists, so each call replaces the previous message.
     */
    private fun setErrorMessage(errorMessage: String) {
        changePasswordViewHolder.passwordErrorLabel.visibility = View.VISIBLE
        changePasswordViewHolder.passwordErrorLabel.text = errorMessage
    }

    /**
     * Name, country, first address line, city, postal code and a well-formed email are required;
     * the second address line and phone are not.
     */
    private fun isCommonDataAvail(): Boolean {
        return (!tempObj.firstName.isNullOrBlank()
                && !tempObj.lastName.isNullOrBlank()
                && !tempObj.country.isNullOrBlank()
                && !tempObj.addressLine1.isNullOrBlank()
                && !tempObj.city.isNullOrBlank()
                && !tempObj.postalCode.isNullOrBlank()
                && !tempObj.email.isNullOrBlank() && isValidEmail(tempObj.email.toString()))
    }

    /**
     * Unlike the main address, the billing state is required here whatever isBillingStateAvail
     * says.
     */
    private fun isCommonDataAvailForBilling(): Boolean {
        return (!tempObj.billingCountry.isNullOrBlank()
                && !tempObj.billingAddress.isNullOrBlank()
                && !tempObj.billingCity.isNullOrBlank()
                && !tempObj.billingState.isNullOrBlank()
                && !tempObj.billingZip.isNullOrBlank())
    }

    private fun isValidEmail(target: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    /**
     * Only emptiness is checked; callers decide beforehand whether formats and the current
     * password are acceptable.
     */
    private fun validateAndEnableUpdateButton() {
        if (currentPassword.isNotEmpty() && newPassword.isNotEmpty() && confirmNewPassword.isNotEmpty()) {
            changePasswordViewHolder.updatePassword.isEnabled = true
            // The enabled and disabled states differ by text colour as well as isEnabled.
            changePasswordViewHolder.updatePassword.setTextColor(Color.parseColor("#0088CE"))
        } else {
            disableUpdatePassword()
        }
    }

    fun disableUpdatePassword() {
        if (this::changePasswordViewHolder.isInitialized) {
            changePasswordViewHolder.updatePassword.isEnabled = false
            changePasswordViewHolder.updatePassword.setTextColor(Color.parseColor("#B7B7B7"))
        }
    }

    /**
     * Public entry for reporting a result code on the password form; it does nothing until the
     * password child exists. Each handled code sets a message, focuses a field and flags it; for
     * other codes the label is shown with an empty message. Update is disabled in every case.
     */
    fun showPasswordErrorLabel(messageCode: Int) {
        if (!this::changePasswordViewHolder.isInitialized) {
            return
        }

        val newPasswordString = changePasswordViewHolder.newPasswordValue.text.toString()
        val currentPasswordString = changePasswordViewHolder.currentPasswordValue.text.toString()
        val confirmNewPasswordString =
                changePasswordViewHolder.confirmNewPasswordValue.text.toString()
        var errorMessage = ""
        when (messageCode) {
            1023 -> {
                errorMessage = thisActivity.resources.getString(R.string.does_not_match_current_pwd_error_msg)
                changePasswordViewHolder.currentPasswordValue.requestFocus()
                currentPasswordErrorView()
            }
            // The field to flag is found by comparing raw text: the new password if it equals the
            // current one, otherwise the confirmation if that does.
            1015 -> {
                currentPasswordSuccessView()
                errorMessage = thisActivity.resources.getString(R.string.different_current_pwd_error_msg)
                if (newPasswordString == currentPasswordString) {
                    changePasswordViewHolder.newPasswordValue.requestFocus()
                    errorViewNewPassword()
                } else if (confirmNewPasswordString == currentPasswordString) {
                    changePasswordViewHolder.confirmNewPasswordValue!!.requestFocus()
                    errorViewRepeatNewPassword()
                }
            }
        }
        changePasswordViewHolder.passwordErrorLabel!!.visibility = View.VISIBLE
        changePasswordViewHolder.passwordErrorLabel!!.text = errorMessage
        disableUpdatePassword()
    }


    private fun showDataErrorDialog(context: Context, message: String) {
        try {
            val builder = AlertDialog.Builder(
                    context,
                    R.style.agsense_alert_dialog_style
            )
            builder.setIcon(R.drawable.yellow_alert)
            builder.setPositiveButton(
                    context.resources.getString(R.string.ok)
            ) { dialogInterface: DialogInterface?, i: Int -> }
            val dialog = builder.create()
            dialog.setTitle(context.getString(R.string.error))
            dialog.setMessage(message)
            dialog.show()
        } catch (badToken: WindowManager.BadTokenException) {
        }
    }


    private fun isValidPassword(strPassword: String): Boolean {
        val PWD_PATTERN = "(?=.*[0-9]).{7,}"
        val pattern: Pattern
        val matcher: Matcher
        pattern = Pattern.compile(PWD_PATTERN)
        matcher = pattern.matcher(strPassword)
        return matcher.matches()
    }

    /**
     * Builds an AccountManagement holding only the user name and the three password strings from
     * the companion, filling every other positional slot with null, zero or false. It hands that
     * object and the context to SendChangePasswordTask. The task runs on a new plain thread, so
     * this method returns before the request completes and does not block the main thread.
     */
    private fun sendChangePasswordRequestAPI() {

        // Build an account mgmt object carrying the user name and the password fields
        val tempAccountMgmtChangePassword = AccountManagement(
                null,
                thisApp.name(), null, null, null,
                null, null, null,
                null, null, null,
                null, null, currentPassword,
                newPassword, confirmNewPassword, 0, 0,
                false, null, false, null, null,
                null, null
        )

        // Pass the object to the change password task
        val changePasswordAPI = RenraRenApplication.SendChangePasswordTask(tempAccountMgmtChangePassword, context)

        // Execute the change password API request in a new thread
        Thread(changePasswordAPI).start()
    }

    //adds a text change listener that passes the field's text to the callback
    private fun EditText.onChange(afterTextChanged: (String) -> Unit) {
        // Adds a watcher on every call; only afterTextChanged forwards the text, after the edit
        // has been applied.
        this.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                afterTextChanged.invoke(editable.toString())
            }
        })
    }

    // used to invoke the listener's interface method
    fun unitSelected(groupposition: Int, accttypename: String, acctdescription: String) {
        // Throws UninitializedPropertyAccessException if setAccountTypeSelectionListener has not
        // been called.
        accountTypeSelectionListener.onAccountTypeClick(groupposition, accttypename, acctdescription)
    }

    // used to find child items count for each group item
    override fun getChildrenCount(groupPosition: Int): Int {
        // Every group has exactly one child: the form or empty view chosen by
        // getChildItemViewType.
        return 1
    }

    /**
     * Clears the current field's background and hides its asterisk and the message; guarded so it
     * can run before the password child is bound.
     */
    fun passwordInvisible() {
        if (this::changePasswordViewHolder.isInitialized) {
            changePasswordViewHolder.currentPasswordValue.background = null
            changePasswordViewHolder.currentPasswordAsterisk.visibility = View.INVISIBLE
            changePasswordViewHolder.passwordErrorLabel.visibility = View.GONE
        }
    }

    /**
     * Group ids are the positions themselves, which stay unique because getGroupCount is fixed.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * No backing data objects exist: getGroup and getChild return null, and the binds read tempObj
     * directly.
     */
    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    //Constructor used retain instances of activity and application
    init {
        // Assigns the properties declared without initializers; the constructor parameter shadows
        // the property, hence this.thisActivity.
        thisApp = thisActivity.application as RenraRenApplication
        this.thisActivity = thisActivity
        context = thisActivity
        // An impersonated dealer gets 3 groups (profile, contact, address), and a non-demo,
        // non-impersonated non-dealer gets 5, adding the same-address and password groups.
        // Everyone else gets 4: for a dealer the list ends with the password group, for an
        // impersonated or demo non-dealer with the same-address group.
        numOfGroups =
                if (thisApp.isImpersonated && tempObj.isDealer) 3 else if (!thisApp.isDemo(context) && !thisApp.isImpersonated && !tempObj.isDealer) 5 else 4
    }

    companion object {

        var status: String? = null
        var message: String? = null
        /**
         * Held in the companion, so the typed passwords are shared by every instance of this
         * adapter and outlive any one of them; the watchers write them and
         * sendChangePasswordRequestAPI reads them.
         */
        var currentPassword: String = ""
        var newPassword: String = ""
        var confirmNewPassword: String = ""
    }
}
