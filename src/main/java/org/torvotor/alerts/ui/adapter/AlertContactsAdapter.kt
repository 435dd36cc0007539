/*
 * RecyclerView adapter that shows contacts and filters them by a search string. The adapter never
 * changes contactsList, which is the full set. contactsListTemp is the shown subset: the Filter's
 * publishResults replaces it, and onBindViewHolder, getItemCount and the row click handler read
 * it. When isFromContactScreen is false, rows hide their edit and delete icons and report taps on
 * the whole row. Otherwise the icons log an analytics event and call onContactClickListener.
 */
package org.torvotor.alerts.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.accountmodule.extensions.gone
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.databinding.ContactItemRowBinding
import org.torvotor.alerts.analytics.AlertsAnalyticsManager
import org.torvotor.alerts.data.model.ContactsUserModel
import java.util.Locale

class AlertContactsAdapter(
    private val contactsList: List<ContactsUserModel>,
    private val isFromContactScreen: Boolean? = false
) :
    RecyclerView.Adapter<AlertContactsAdapter.ContactListViewHolder>(), Filterable {
    /**
     * Must be assigned before an edit or delete icon is tapped, since reading an unset lateinit
     * throws.
     */
    lateinit var onContactClickListener: OnContactClickListener
    /**
     * Must be assigned before a row is tapped while isFromContactScreen is false.
     */
    lateinit var onContactItemClickListener: OnContactItemClickListener
    /**
     * Starts as a copy of contactsList, so every contact shows until a filter pass runs.
     */
    var contactsListTemp: ArrayList<ContactsUserModel> = ArrayList(contactsList)
    var onContactSearchListener: OnContactSearchListener? = null
    /**
     * Holds only the most recently inflated row binding, while each holder keeps its own.
     */
    private lateinit var binding: ContactItemRowBinding

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactListViewHolder {
        binding = ContactItemRowBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ContactListViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ContactListViewHolder, position: Int) {
        val model = contactsListTemp[position]
        holder.bind(model)
        val editUserContactIcon = holder.itemView.findViewById<AppCompatImageView>(R.id.edit_contact_btn)
        val deleteUserContactIcon = holder.itemView.findViewById<AppCompatImageView>(R.id.delete_contact_btn)
        // An explicit null is not equal to false, so it behaves like true: icons stay and no row
        // click handler is set.
        if(isFromContactScreen == false){
            editUserContactIcon.gone()
            deleteUserContactIcon.gone()
            holder.itemView.setOnClickListener {
                // The position is read at click time because a refilter may have moved the row
                // since binding. NO_POSITION means the holder is detached or pending layout.
                val clickedPosition = holder.adapterPosition
                if (clickedPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onContactItemClickListener.onItemClicked(contactsListTemp[clickedPosition])
            }
        }
        // Both icon listeners are set on every bind, even when the icons were just hidden.
        editUserContactIcon.setOnClickListener {
            AlertsAnalyticsManager.logEvent("button_click", AlertsAnalyticsManager.clickButtonAlertContacts("alert_contacts_edit_click_event","Edit contact", "alert_contacts_home_screen"))
            onContactClickListener.onItemEditClicked(model)
        }
       deleteUserContactIcon.setOnClickListener {
           AlertsAnalyticsManager.logEvent("button_click", AlertsAnalyticsManager.clickButtonAlertContacts("alert_contacts_delete_click_event","Delete contact","alert_contacts_home_screen"))
            onContactClickListener.onItemDeleteClicked(model)
        }
    }

    override fun getItemCount(): Int {
        return contactsListTemp.size
    }

    /**
     * Sets the row's data-binding variable. The edit and delete icons are looked up separately in
     * onBindViewHolder.
     */
    class ContactListViewHolder(private val binding: ContactItemRowBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(contacts: ContactsUserModel) {
            binding.contact = contacts
        }
    }

    /**
     * Each call returns a new Filter. Under android.widget.Filter, performFiltering runs on a
     * worker thread and reads only contactsList, and publishResults runs on the UI thread.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charString: CharSequence?): FilterResults {
                // A null query becomes empty and restores the full list. A blank query such as "
                // " trims to "" in the else branch, and every name contains "", so all rows show
                // too.
                val search = charString?.toString() ?: ""
                val tempFilteredList = ArrayList<ContactsUserModel>()
                if (search.isEmpty()) {
                    tempFilteredList.addAll(contactsList)
                } else {
                    val filteredList = ArrayList<ContactsUserModel>()
                    // Match by name, email, carrier name or phone number
                    for (row in contactsList) {
                        // Name, email and carrier name are lowercased in the English locale and
                        // compared with the trimmed query. The phone number is compared with the
                        // trimmed query as typed. Null fields never match. Example: " Ann "
                        // matches the name "Joanna".
                        if (row.name.lowercase(Locale.ENGLISH).contains(
                                search.lowercase(Locale.ENGLISH).trim()
                            ) || row.email?.lowercase(Locale.ENGLISH)
                                ?.contains(search.lowercase(Locale.ENGLISH).trim()) == true || row.carrierName?.lowercase(
                                Locale.ENGLISH
                            )?.contains(
                                search.lowercase(
                                    Locale.ENGLISH
                                ).trim()
                            ) == true || row.phoneNumber?.contains(search.trim()) == true
                        ) {
                            filteredList.add(row)
                        }
                    }
                    for (model in filteredList) {
                        tempFilteredList.add(model)
                    }
                }
                val filterResults = FilterResults()
                filterResults.values = tempFilteredList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // A missing or non-ArrayList result becomes an empty list, which then triggers
                // onEmptySearch.
                contactsListTemp = (filterResults?.values as? ArrayList<ContactsUserModel>) ?: ArrayList()
                // The whole list is redrawn because the subset can change in any way.
                notifyDataSetChanged()
                // The listener hears after every pass whether any rows remain.
                if (contactsListTemp.isEmpty()) {
                    onContactSearchListener?.onEmptySearch()
                } else {
                    onContactSearchListener?.onContactSearch()
                }
            }
        }
    }
}
