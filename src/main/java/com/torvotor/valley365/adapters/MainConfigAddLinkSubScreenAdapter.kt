/*
 * Shows a flat list of set-point rows for an irrigation add-links screen, one group row per entry
 * passed to setGroups, with no child rows. Each row either shows a tappable value label for the
 * two aux titles, which asks the activity to open an aux settings page, or an edit field whose
 * Done action hands the typed text and a field code to the child selection listener. setGroups and
 * setChildSelectionListener must run before the list is counted or bound, because both backing
 * properties are lateinit.
 */
package com.torvotor.valley365.adapters

import android.content.Context
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MainConfigIrrigationAddLinksSubScreenActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class MainConfigAddLinkSubScreenAdapter(thisActivity: MainConfigIrrigationAddLinksSubScreenActivity) : SectionedRecyclerViewAdapter() {
    var context: Context
    lateinit var setPointLists: List<MainConfigIrrigationAddLinksSubScreenActivity.AddLinkSetPoint>
    var thisActivity: MainConfigIrrigationAddLinksSubScreenActivity
    /**
     * The custom setter name keeps the generated property setter from clashing on the JVM with the
     * explicit setChildSelectionListener method below, which has the same signature.
     */
    @set:JvmName("assignChildSelectionListener")
    lateinit var childSelectionListener: MainConfigAdapterNew.ChildSelectionListener
    fun setChildSelectionListener(listener: MainConfigAdapterNew.ChildSelectionListener) { childSelectionListener = listener }

    /**
     * Get number of main items.

     * @return number of main items.
     */

    override fun getGroupCount(): Int {
        // Throws UninitializedPropertyAccessException if setGroups has not yet been given a
        // non-null list.
        return setPointLists.size
    }

    /**
     * Inflate the layout with the given id and return its view holder instance.

     * @param parent   the parent the layout is inflated into.
     * *
     * @param viewType the layout id.
     * *
     * @return the view holder instance.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the layout id returned by getGroupItemViewType, so it is inflated directly,
        // and each row gets the same holder type.
        val view = thisActivity.layoutInflater.inflate(viewType, parent, false)
        return AgSenseViewHolders.IrrigationLinkSubScreenViewHolder(view)
    }

    /**
     * Get the item view type associated with main items.

     * @param groupPosition Index of the main item.
     * *
     * @return View type associated with layout of main item.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_vpc_subscreen
    }

    /**
     * Data binding for main items

     * @param holder  View holder instance
     * *
     * @param groupPosition Index of main item.
     */
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val vh = holder as AgSenseViewHolders.IrrigationLinkSubScreenViewHolder

        val irrigationLinkItems = setPointLists[groupPosition]

        vh.titleLabel.text = irrigationLinkItems.label

        // The row kind is chosen by comparing the label with localized strings: a label equal to
        // aux_1_title shows its value as a label and hides the edit field.
        if (irrigationLinkItems.label == thisActivity.getString(R.string.aux_1_title) || irrigationLinkItems.label == thisActivity.getString(R.string.aux_2_title)) {
            vh.titleLabelName.visibility = View.VISIBLE
            vh.editText.visibility = View.GONE
            vh.titleLabelName.text = irrigationLinkItems.value
        } else {
            vh.titleLabelName.visibility = View.GONE
            vh.editText.visibility = View.VISIBLE
            // For example, a value of 12 and a unit string of psi give the hint "12 psi"; the
            // stored value is shown only as a hint, not as text.
            vh.editText.hint = Editable.Factory.getInstance().newEditable(irrigationLinkItems.value + " " + thisActivity.unitString)
        }

        // The listener is set again on every bind because holders are recycled, and it reads the
        // holder's current title when Done is pressed.
        vh.editText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Empty input is ignored, so the field keeps its focus and nothing is reported.
                if (vh.editText.text.toString().length > 0) {
                    // The trimmed title picks the field code: center is 1, end is 2 and initial is
                    // 3; any other title sends no callback but is still cleared below.
                    if (vh.titleLabel.text.trim().equals(thisActivity.getString(R.string.center_set_point))) {
                        unitSelected(vh, vh.editText.text.toString(), 1)
                    } else if (vh.titleLabel.text.trim().equals(thisActivity.getString(R.string.end_set_point))) {
                        unitSelected(vh, vh.editText.text.toString(), 2)
                    } else if (vh.titleLabel.text.trim().equals(thisActivity.getString(R.string.initial_set_point))) {
                        unitSelected(vh, vh.editText.text.toString(), 3)
                    }

                    vh.editText.clearFocus()
                    vh.editText.setText("")
                }
            }
            // Returning false leaves the event unconsumed, so the editor's default Done handling
            // still runs.
            false
        }

        vh.titleLabelName.setOnClickListener {
            if (vh.titleLabel.text.trim() == thisActivity.getString(R.string.aux_1_title)) {
                // The value is trimmed before it is passed to the aux settings page.
                thisActivity.callIrrigationLinkedPivotAuxSubTypesActivity(RenraRenApplication.IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_1_SETTINGS_TYPES_PAGE, irrigationLinkItems.value.trim())
            } else if (vh.titleLabel.text.trim() == thisActivity.getString(R.string.aux_2_title)) {
                thisActivity.callIrrigationLinkedPivotAuxSubTypesActivity(RenraRenApplication.IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_2_SETTINGS_TYPES_PAGE, irrigationLinkItems.value.trim())
            }
        }
    }

    /**
     * Get number of sub items for a main item.

     * @return number of sub items.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        // With zero children the sectioned base adapter shows only group rows, and the child
        // methods below return fixed values.
        return 0
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }


    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }


    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {

    }

    /**
     * A null list is ignored and the previous list is kept; this method triggers no redraw by
     * itself.
     */
    fun setGroups(setPointLists: List<MainConfigIrrigationAddLinksSubScreenActivity.AddLinkSetPoint>?) {
        if (setPointLists != null) {
            this.setPointLists = setPointLists
        }
    }

    fun unitSelected(holder: AgSenseViewHolders.IrrigationLinkSubScreenViewHolder, resValue: String, selectedPositionFiled: Int) {
        // Both positions are resolved from the holder by the sectioned base class and passed on
        // with the text and field code.
        val selectedPosition = getGroupPosition(holder)
        val childPos = getChildPosition(holder)
        childSelectionListener.onChildClick(selectedPosition, childPos, resValue, selectedPositionFiled)
    }

    init {
        this.thisActivity = thisActivity
        // The context is the same activity instance that inflates the rows.
        this.context = thisActivity
    }
}
