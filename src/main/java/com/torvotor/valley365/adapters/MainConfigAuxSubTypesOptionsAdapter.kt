/*
 * Shows a flat, checkable list of aux setting types for one of two pages, the page being picked by
 * the activity's flowSubScreenType, with every row a group that has no children. Binding takes the
 * list for the current page, labels row i with element i's localized text, and checks the row
 * whose text equals the activity's auxSettingName. Tapping any other row sends the index, the
 * type's integer as text and the label to the listener, then stores the label as the new selection
 * and redraws every row so the check moves. setOnItemClickListener and the setter for the active
 * page must run before layout or clicks, because reading an unset lateinit field throws.
 */
package com.torvotor.valley365.adapters

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MainConfigAuxSubTypesOptionsActivity
import com.torvotor.valley365.listners.OnItemClickListener

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.IrrigationLinkedPivotAuxSubScreenOptionsType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.PivotAux1SettingTypes
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.PivotAux2SettingTypes
import net.renraren.wagnetmobile.views.AgSenseViewHolders.IconTextViewImageHolder

class MainConfigAuxSubTypesOptionsAdapter(var thisActivity: MainConfigAuxSubTypesOptionsActivity) :
    SectionedRecyclerViewAdapter() {

    /**
     * Row i of the first aux page shows element i of this list.
     */
    lateinit var pivotAux1SettingTypes: ArrayList<PivotAux1SettingTypes>
    lateinit var pivotAux2SettingTypes: ArrayList<PivotAux2SettingTypes>
    /**
     * The property setter gets another JVM name so it does not clash with the explicit
     * setOnItemClickListener function below, which has the same signature.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }

    /**
     * This only stores the reference and makes no notify call, so a list set after layout shows on
     * the next refresh.
     */
    fun setAux1Settings(pivotAux1SettingTypes: ArrayList<PivotAux1SettingTypes>) {
        this.pivotAux1SettingTypes = pivotAux1SettingTypes
    }

    fun setAux2Settings(pivotAux2SettingTypes: ArrayList<PivotAux2SettingTypes>) {
        this.pivotAux2SettingTypes = pivotAux2SettingTypes
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        // The cast holds because onCreateViewHolder builds no other holder type.
        val view = (holder as IconTextViewImageHolder)
        view.textLabel.visibility = View.VISIBLE
        view.detailTextLabel.visibility = View.GONE
        view.iconView.visibility = View.GONE
        // The check drawable is set on every bind, and only the visibility below decides whether
        // it shows.
        view.imageView.setImageDrawable(
            ContextCompat.getDrawable(
                thisActivity,
                R.drawable.check
            )
        )

        // resTitle stays empty if the page type matches neither branch.
        var resTitle = ""
        when (thisActivity.flowSubScreenType) {
            IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_1_SETTINGS_TYPES_PAGE -> {
                resTitle = pivotAux1SettingTypes[groupPosition].toString(thisActivity)
            }
            IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_2_SETTINGS_TYPES_PAGE-> {
                resTitle = pivotAux2SettingTypes[groupPosition].toString(thisActivity)
            }
        }

        view.textLabel.text = resTitle

        // Selection is tracked by label text, not by index. INVISIBLE rather than GONE keeps the
        // row's layout the same whether or not it is checked.
        if (resTitle == thisActivity.auxSettingName.toString()) {
            view.imageView.visibility = View.VISIBLE
        } else {
            view.imageView.visibility = View.INVISIBLE
        }

        // The click handler captures groupPosition and resTitle from this bind, and every
        // selection change rebinds all rows.
        view.itemView.setOnClickListener {
            // Tapping the row that is already selected sends nothing and redraws nothing.
            if (resTitle == thisActivity.auxSettingName.toString()) {
                return@setOnClickListener
            }

            when (thisActivity.flowSubScreenType) {
                IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_1_SETTINGS_TYPES_PAGE-> {
                    // The child index is always 0 because rows have no children. The value is the
                    // type's integer form as a string, so a type whose toInt() is 3 sends "3".
                    onItemClickListener.onItemInputOptionsClick(
                        groupPosition,
                        0,
                        pivotAux1SettingTypes[groupPosition].toInt().toString(),
                        resTitle
                    )
                }
                IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_2_SETTINGS_TYPES_PAGE -> {
                    onItemClickListener.onItemInputOptionsClick(
                        groupPosition,
                        0,
                        pivotAux2SettingTypes[groupPosition].toInt().toString(),
                        resTitle
                    )
                }
            }

            // The selection changes only after the listener has run, so the listener still sees
            // the old auxSettingName.
            thisActivity.auxSettingName = view.textLabel.text.toString()
            // A full refresh is needed because both the previously checked row and the newly
            // checked row change.
            notifyDataSetChanged()
        }

    }

    /**
     * Because this when is used as a value and has no else branch, it compiles only if these two
     * page types cover every value.
     */
    override fun getGroupCount(): Int {
        return when (thisActivity.flowSubScreenType) {
            IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_1_SETTINGS_TYPES_PAGE -> {
                pivotAux1SettingTypes.size
            }
            IrrigationLinkedPivotAuxSubScreenOptionsType.PIVOT_AUX_2_SETTINGS_TYPES_PAGE -> {
                pivotAux2SettingTypes.size
            }
        }
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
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

    /**
     * Each group has zero children, so onBindChildViewHolder and the child lookups are never
     * needed for rows.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
     * directly.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_right_left_image
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = thisActivity.layoutInflater

        val view =
            layoutInflater.inflate(viewType, parent, false)

        // Both branches build the same holder, so any view type gets an IconTextViewImageHolder.
        return when (viewType) {
            R.layout.list_item_right_left_image -> IconTextViewImageHolder(view)
            else -> IconTextViewImageHolder(view)
        }
    }

    override fun onBindChildViewHolder(
        holder: RecyclerView.ViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ) {
    }

}
