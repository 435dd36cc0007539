/*
 * Shows a searchable, checkable list of OTP contacts with header rows separating contacts set by
 * someone else from the user's own, and tracks which recipient ids are selected. Selection lives
 * in the caller-supplied mutable set of recipient ids: row checkboxes, updateSelection and
 * restoreInitialSelectedItems all change that set directly, so the caller sees every change.
 * contactsList holds the full data, and contactsListTemp holds the rows actually displayed
 * (headers plus the current filter result); every position-based callback reads contactsListTemp.
 * The search and selection listeners must be set before the filter publishes results or a row is
 * toggled.
 */
package org.torvotor.alerts.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.accountmodule.extensions.gone
import com.torvotor.valley365.accountmodule.extensions.visible
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.databinding.ContactItemRowBinding
import net.renraren.wagnetmobile.databinding.ItemHeaderBinding
import org.torvotor.alerts.data.model.ContactsUserModel

class AlertOTPContactsAdapter(
    contactsList: List<ContactsUserModel>,
    private val userId: String,
    private val selectedItems: MutableSet<Int>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Full unfiltered contacts; replaced by updateSelection and used as the source for every
     * filter pass.
     */
    private var contactsList = contactsList
    /**
     * Displayed rows, headers included, so positions here are adapter positions, not indexes into
     * contactsList.
     */
    private var contactsListTemp: java.util.ArrayList<ContactsUserModel> =
        arrayListOf()
    /**
     * Overwritten on every item inflation; each ContactListViewHolder keeps its own binding, so
     * only the holders' bindings are read.
     */
    private lateinit var binding: ContactItemRowBinding

    /**
     * Snapshot of selectedItems taken at construction, restored by restoreInitialSelectedItems.
     */
    private val initialSelectedItems: MutableSet<Int> = mutableSetOf()

    /**
     * Must be assigned before any filter result is published, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onContactSearchListener: OnSearchContactListener

    private var selectionChangeListener: (() -> Unit)? = null

    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_ITEM = 1
    }

    init {
        contactsListTemp = insertHeaders(this.contactsList, userId.toInt())

        // Only a caller with no prior selection gets it seeded from the data: contacts with
        // isOTPContact "1" and recipient ids 4 and 9 start as {4, 9}; a non-empty set is kept as
        // given.
        if (selectedItems.isEmpty()) {
            this.contactsList.forEach { model ->
                if (model.isOTPContact == "1") {
                    this.selectedItems.add(model.recipientId)
                }
            }
        }
        saveInitialSelectedItems()
        selectionChangeListener?.invoke()
        notifyDataSetChanged()
    }

    fun setOnSelectionChangeListener(listener: () -> Unit) {
        selectionChangeListener = listener
        // Invoked right away so the listener can reflect the current selection without waiting for
        // a toggle.
        selectionChangeListener?.invoke()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_HEADER) {
            val binding = ItemHeaderBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            HeaderViewHolder(binding)
        } else {
            binding =
                ContactItemRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            ContactListViewHolder(binding)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contact = contactsListTemp[position]
        if (holder is ContactListViewHolder) {
            // Checked state comes from selectedItems by recipient id, not from the model's
            // isChecked flag.
            holder.bind(contact, selectedItems.contains(contact.recipientId))
            // Rows are reused from a shared layout, so the edit, delete and divider views are
            // hidden and the checkbox shown on every bind.
            holder.binding.editContactBtn.gone()
            holder.binding.deleteContactBtn.gone()
            holder.binding.divider.gone()
            holder.binding.checkbox.visible()
        } else if (holder is HeaderViewHolder) {

            holder.bind(contact.name)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Header models carry isHeader true; every other row is a contact.
        return if (!contactsListTemp[position].isHeader) VIEW_TYPE_ITEM else VIEW_TYPE_HEADER
    }

    override fun getItemCount() = contactsListTemp.size

    inner class HeaderViewHolder(private val binding: ItemHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(headerTitle: String) {
            binding.headerTitle.text = headerTitle
        }
    }

    /**
     * Marks each selected model in the full list as checked and as an OTP contact before returning
     * them; unselected models are left unchanged.
     */
    fun getSelectedItems(): List<ContactsUserModel> {
        contactsList.forEach {
            if (selectedItems.contains(it.recipientId)) {
                it.apply {
                    isChecked = true
                    isOTPContact = "1"
                }
            }
        }
        return contactsList.filter { selectedItems.contains(it.recipientId) }
    }

    private fun saveInitialSelectedItems() {
        initialSelectedItems.clear()
        initialSelectedItems.addAll(selectedItems)
    }

    fun restoreInitialSelectedItems() {

        // Clears and refills the shared set rather than replacing it, so the caller's reference
        // sees the restored selection.
        selectedItems.clear()
        selectedItems.addAll(initialSelectedItems)
        notifyDataSetChanged()
    }

    /**
     * newContactList must be non-empty: its first contact is added to the selection, and first()
     * throws on an empty list.
     */
    fun updateSelection(newContactList: List<ContactsUserModel>) {
        selectedItems.add((newContactList.first()).recipientId)
        newContactList.filter { selectedItems.contains(it.recipientId) }
            .let { selectedContactList ->
                selectedContactList.forEach { selectedModel ->
                    selectedModel.isChecked = true
                }
            }
        // Replacing contactsList resets any active search, since the displayed rows are rebuilt
        // from the whole new list.
        contactsList = newContactList
        contactsListTemp = insertHeaders(newContactList, userId.toInt())
        selectionChangeListener?.invoke()
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // Runs on the filter's worker thread; a null or empty constraint shows every
                // contact again.
                val query = constraint?.toString() ?: ""
                val filteredList = if (query.isEmpty()) {
                    ArrayList(contactsList)
                } else {
                    contactsList.filter {
                        // Name, email and carrier name match case-insensitively; phone number is
                        // matched case-sensitively as a plain substring.
                        it.name.contains(query, ignoreCase = true) ||
                                it.email?.contains(query, ignoreCase = true) == true ||
                                it.carrierName?.contains(query, ignoreCase = true) == true ||
                                it.phoneNumber?.contains(query) == true
                    }
                }

                val results = FilterResults()
                // Headers are recomputed from the filtered contacts, so a header appears only if
                // its group still has matches.
                results.values = insertHeaders(filteredList, userId.toInt())
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Runs on the main thread; a missing or wrongly typed result becomes an empty
                // list, which reports an empty search.
                contactsListTemp = results?.values as? ArrayList<ContactsUserModel> ?: arrayListOf()
                notifyDataSetChanged()
                if (contactsListTemp.isEmpty()) {
                    onContactSearchListener.onEmptySearch()
                } else {
                    onContactSearchListener.onContactSearch()
                }
            }
        }
    }

    // Splits contacts into those set by others and the user's own, each group headed by a
    // header row and ordered with OTP contacts first.
    private fun insertHeaders(
        contacts: List<ContactsUserModel>,
        userId: Int
    ): java.util.ArrayList<ContactsUserModel> {

        // With one other contact (OTP) and two own contacts (non-OTP, then OTP) the result is:
        // other-header, other contact, "Your contacts" header, own OTP contact, own non-OTP
        // contact.
        val result = arrayListOf<ContactsUserModel>()

        val userContacts = arrayListOf<ContactsUserModel>()
        val otherContacts = arrayListOf<ContactsUserModel>()


        contacts.onEach { contact ->
            if (contact.uid == userId) {
                userContacts.add(contact)
            } else {
                otherContacts.add(contact)
            }
        }

        if (userContacts.size > 1) {
            // Boolean keys sort true above false, and the sort is stable, so OTP contacts move up
            // while each group keeps its input order.
            userContacts.sortByDescending { contact -> contact.isOTPContact == "1" }
        }

        if (otherContacts.size > 1) {
            otherContacts.sortByDescending { contact -> contact.isOTPContact == "1" }
        }


        // Headers use recipientId -1 and isHeader true; the own-contacts header is added only when
        // both groups exist, so a list holding only the user's contacts has no header rows at all.
        if (otherContacts.isNotEmpty()) {
            result.add(
                ContactsUserModel(
                    recipientId = -1,
                    name = "These recipients were set by someone else",
                    alertTypeId = -1,
                    phoneNumber = null,
                    carrier = null,
                    email = null,
                    uid = -1,
                    isDisabled = 0,
                    createdBy = -1,
                    createdDate = "",
                    updatedBy = -1,
                    updatedDate = "",
                    isActive = 0,
                    carrierName = null,
                    profileCount = 0,
                    isOTPContact = "",
                    isChecked = false,
                    isHeader = true
                )
            )
            result.addAll(otherContacts)

            if (userContacts.isNotEmpty()) {
                result.add(
                    ContactsUserModel(
                        recipientId = -1,
                        name = "Your contacts",
                        alertTypeId = -1,
                        phoneNumber = null,
                        carrier = null,
                        email = null,
                        uid = -1,
                        isDisabled = 0,
                        createdBy = -1,
                        createdDate = "",
                        updatedBy = -1,
                        updatedDate = "",
                        isActive = 0,
                        carrierName = null,
                        profileCount = 0,
                        isOTPContact = "",
                        isChecked = false,
                        isHeader = true
                    )
                )
                result.addAll(userContacts)
            }
        } else {
            if (userContacts.isNotEmpty()) {
                result.addAll(userContacts)
            }
        }

        return result
    }

    inner class ContactListViewHolder(val binding: ContactItemRowBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(contact: ContactsUserModel, isSelected: Boolean) {

            binding.apply {
                binding.contact = contact
                executePendingBindings()
            }
            // Detaching the old listener first stops a recycled row's previous listener from
            // firing on the next line and changing selection for the contact it showed before.
            binding.checkbox.setOnCheckedChangeListener(null)
            binding.checkbox.isChecked = isSelected
            setItemBackground(isSelected)

            // Each toggle updates the model flag, the shared set and the row colour, then notifies
            // the selection listener.
            binding.checkbox.setOnCheckedChangeListener { _, isChecked ->
                contact.isChecked = isChecked
                if (isChecked) {
                    selectedItems.add(contact.recipientId)
                } else {
                    selectedItems.remove(contact.recipientId)
                }
                setItemBackground(isChecked)

                selectionChangeListener?.invoke()

            }

            binding.root.setOnClickListener {
                // Clicking anywhere on the row goes through the checkbox, so the checked-change
                // listener above handles the selection.
                binding.checkbox.performClick()
            }
        }

        private fun setItemBackground(isChecked: Boolean) {
            if (isChecked) {
                binding.root.setBackgroundColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        R.color.item_selected
                    )
                )
            } else {
                binding.root.setBackgroundColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        android.R.color.background_light
                    )
                )
            }
        }
    }
}
