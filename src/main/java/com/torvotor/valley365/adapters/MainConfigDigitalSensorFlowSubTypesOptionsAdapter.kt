/*
 * Shows a single-level, checkable list of text options for one flow setting, with the page chosen
 * by the activity's flowSubScreenType. Rows come from setGroups, and the row whose text equals the
 * activity's selectedFilter shows a check mark. Tapping another row sends the index, a key string
 * from resources and an integer to the listener. Depending on the page, that integer is digits
 * parsed from the row text, the position, the position plus one, a value the activity's
 * thisFlowMeter derives from a parsed meter size, or a 1/0 flag. The row's text then becomes the
 * new selectedFilter and the whole list redraws, so setGroups and setOnItemClickListener must be
 * called before layout and clicks.
 */
package com.torvotor.valley365.adapters

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MainConfigDigitalSensorFlowSubTypesOptionsActivity
import com.torvotor.valley365.listners.OnItemClickListener

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.flowSubScreenOptionsType
import net.renraren.wagnetmobile.views.AgSenseViewHolders.IconTextViewImageHolder

class MainConfigDigitalSensorFlowSubTypesOptionsAdapter(var thisActivity: MainConfigDigitalSensorFlowSubTypesOptionsActivity) :
    SectionedRecyclerViewAdapter() {

    /**
     * These are the row labels, in display order. Row i shows element i, and selection compares
     * against these strings.
     */
    lateinit var listDataHeader: ArrayList<String>
    /**
     * The property setter gets another JVM name so it does not clash with the explicit
     * setOnItemClickListener function of the same signature.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }

    /**
     * This only stores the reference and makes no notify call, so a change after layout appears on
     * the next refresh.
     */
    fun setGroups(listDataHeader: ArrayList<String>) {
        this.listDataHeader = listDataHeader
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val view = (holder as IconTextViewImageHolder)
        view.textLabel.visibility = View.VISIBLE
        view.detailTextLabel.visibility = View.GONE
        view.iconView.visibility = View.GONE
        // Resources.getDrawable(int) is the call the lint suppression covers. The check image is
        // set on every bind, and visibility alone controls it.
        view.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))

        view.textLabel.text = listDataHeader[groupPosition]

        // Matching is by string, so every row whose text equals selectedFilter is checked.
        // INVISIBLE keeps the row's space unchanged.
        if (listDataHeader[groupPosition] == thisActivity.selectedFilter.toString()) {
            view.imageView.visibility = View.VISIBLE
        } else {
            view.imageView.visibility = View.INVISIBLE
        }
        view.itemView.setOnClickListener {
            // Tapping the already-selected row sends nothing and leaves the list as it is.
            if (listDataHeader[groupPosition] == thisActivity.selectedFilter.toString()) {
                return@setOnClickListener
            }
            when (thisActivity.flowSubScreenType) {
                flowSubScreenOptionsType.FLOW_SUB_TYPE_PIPE_DIAMETER -> {
                    val pipeDiameterFlowFeet: String = view.textLabel.text.toString()
                    // The regex drops every character except digits and dots, so a label "6 in"
                    // becomes "6" and is sent as 6.
                    val pipeDiameter = pipeDiameterFlowFeet.replace("[^0-9.]".toRegex(), "")
                    onItemClickListener.onItemInputOptionsClick(
                        groupPosition, 0, thisActivity.getString(R.string.kPdi),
                        pipeDiameter.toInt()
                    )
                }
                // The value is one-based here: the first row sends 1 and the third sends 3.
                flowSubScreenOptionsType.FLOW_SUB_TYPE_MODEL_NUMBER -> {
                    onItemClickListener.onItemInputOptionsClick(
                        groupPosition, 0, thisActivity.getString(R.string.kHid),
                        groupPosition + 1
                    )
                }
                flowSubScreenOptionsType.FLOW_SUB_TYPE_METER_SIZE -> {
                    val meterSizeFlowFeet: String = view.textLabel.text.toString()
                    // The meter size is parsed the same way, but the value sent is what
                    // assignResultValueByMeterSize returns for it, not the size itself.
                    val meterSize = meterSizeFlowFeet.replace("[^0-9.]".toRegex(), "")
                    onItemClickListener.onItemInputOptionsClick(
                        groupPosition, 0, thisActivity.getString(R.string.kKFactor),
                        thisActivity.thisFlowMeter.assignResultValueByMeterSize(meterSize.toInt())
                    )

                }
                flowSubScreenOptionsType.FLOW_SUB_TYPE_PULSE_TYPE -> {
                    // Unlike the model page, this page sends the zero-based position, so the first
                    // row sends 0.
                    onItemClickListener.onItemInputOptionsClick(
                        groupPosition,
                        0,
                        thisActivity.getString(R.string.kOpt2),
                        groupPosition
                    )
                }
                flowSubScreenOptionsType.FLOW_SUB_TYPE_INTERVAL -> {
                    // This page also sends the zero-based position.
                    onItemClickListener.onItemInputOptionsClick(
                        groupPosition,
                        0,
                        thisActivity.getString(R.string.kOpt3),
                        groupPosition
                    )
                }
                flowSubScreenOptionsType.FLOW_SUB_TYPE_DEBOUNCE -> {
                    // The first option sends 1, any other sends 0
                    val resDebounceMethodValue =
                        if (groupPosition == 0) 1 else 0
                    onItemClickListener.onItemInputOptionsClick(
                        groupPosition,
                        0,
                        thisActivity.getString(R.string.kOpt4),
                        resDebounceMethodValue
                    )
                }
            }

            // The selection is stored after the listener call, so the listener still sees the old
            // selectedFilter. The full refresh moves the check from the old row to the new one.
            thisActivity.selectedFilter = view.textLabel.text.toString()
            notifyDataSetChanged()
        }
    }

    /**
     * The row count is the label count, and reading it before setGroups throws.
     */
    override fun getGroupCount(): Int {
        return listDataHeader.size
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
     * Groups have no children, so the child methods return fixed values and onBindChildViewHolder
     * is empty.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    /**
     * The layout resource id is used as the view type, so onCreateViewHolder can pass it straight
     * to inflate.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_right_left_image
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = thisActivity.layoutInflater

        val view =
            layoutInflater.inflate(viewType, parent, false)

        // Both branches build the same holder, which keeps the cast in onBindGroupViewHolder
        // valid.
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
