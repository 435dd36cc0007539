/*
 * Serves as the base for detail sections that show one selected field of
 * DetailViewActivity.Data.equipment. onViewCreated defaults the selection to the first field only
 * when none is set, so a pick survives view recreation. It also wires the text_selected_field_name
 * label, which opens ItemSelectionActivity with the field list passed through its static
 * Data.itemList. The result returns in onActivityResult under request code 100 and goes through
 * updateSelectedField, which subclasses override and call through super before reloading their own
 * data.
 */
package com.torvotor.valley365.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torvotor.valley365.activities.DetailViewActivity
import com.torvotor.valley365.activities.ItemSelectionActivity
import com.torvotor.valley365.adapters.SelectableItem
import com.torvotor.valley365.dataobjects.Fields
import net.renraren.wagnetmobile.R

abstract class FieldSelectionFragment : Fragment() {

    companion object {
        private const val SELECT_FIELD_REQUEST_CODE = 100
    }

    protected var selectedField: Fields? = null
        /**
         * Only this class assigns the selection; subclasses read it.
         */
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (selectedField == null) {
            selectedField = DetailViewActivity.Data.equipment?.fields?.firstOrNull()
        }
        setupViews()
    }

    private fun setupViews() {
        view?.findViewById<TextView>(R.id.text_selected_field_name)?.let {
            it.text = selectedField?.name ?: "-"
        }
        view?.findViewById<TextView>(R.id.text_selected_field_name)?.setOnClickListener {
            openSelectFieldActivity()
        }
    }

    open fun updateSelectedField(item: SelectableItem) {
        // Looks the field up by name and takes the first match. An unknown name gives null, and
        // the label then shows "-".
        selectedField = DetailViewActivity.Data.equipment?.fields?.find { it.name == item.name }
        requireView().findViewById<TextView>(R.id.text_selected_field_name).text = selectedField?.name ?: "-"
    }

    private fun openSelectFieldActivity() {
        val intent = Intent(context, ItemSelectionActivity::class.java)
        ItemSelectionActivity.Data.itemList = getSelectableListOfFields()
        intent.putExtra("extra.title", getString(R.string.title_field_selection))
        @Suppress("DEPRECATION")
        startActivityForResult(intent, SELECT_FIELD_REQUEST_CODE)
    }

    /**
     * Gives an empty list when there is no equipment, and marks the entry whose name matches the
     * current selection as checked.
     */
    private fun getSelectableListOfFields(): List<SelectableItem> =
        DetailViewActivity.Data.equipment?.fields?.map { SelectableItem(it.name, false) }?.also { list ->
            list.find { it.name == selectedField?.name }?.also { it.isChecked = true }
        } ?: listOf()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only code 100 is handled here. Subclasses with their own codes, such as 200 in
            // DetailViewSection02Fragment, handle those first and pass the rest up.
            SELECT_FIELD_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    ItemSelectionActivity.Data.selectedItem?.let {
                        updateSelectedField(it)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
