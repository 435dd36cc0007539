/*
 * Drives a sectioned list for choosing a digital sensor's flow type and editing its flow settings.
 * Rows come from listDataHeader and listDataChild, set together through setGroups. Group 0 rows
 * are options: a check image marks the one equal to the activity's selectedFilter. Group 1 rows
 * are either tappable labels that open a sub-screen through callFlowSubTypesActivity, or edit
 * fields whose Done key sends a parsed number. Choices and numbers go out through
 * onItemClickListener, and an empty data set shows a single no-results row instead.
 */
package com.torvotor.valley365.adapters

import android.annotation.SuppressLint
import android.text.Editable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.MainConfigDigitalSensorFlowTypeOptionsActivity
import com.torvotor.valley365.listners.OnItemClickListener
import com.torvotor.valley365.utilities.Utils
import java.util.ArrayList
import java.util.HashMap
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * thisActivity supplies the inflater, resources, strings, the current selectedFilter and the
 * sub-screen launcher used by the bind methods.
 */
class MainConfigDigitalSensorFlowTypeOptionsAdapter(var thisActivity: MainConfigDigitalSensorFlowTypeOptionsActivity) :
    SectionedRecyclerViewAdapter() {
    /**
     * Keyed by header text. Each row is a list of strings: index 0 is the display name, index 1
     * the current value or hint, and for group 1 index 2 is the field type.
     */
    var listDataChild: HashMap<String, ArrayList<ArrayList<String>>> = HashMap()
    /**
     * The header order sets group positions, and the bind code gives fixed roles to positions 0
     * and 1.
     */
    var listDataHeader = arrayListOf<String>()
    /**
     * Renames the generated setter on the JVM so it does not clash with the explicit
     * setOnItemClickListener function below, which has the same signature.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener
    /**
     * Must be called before any row is clicked, because reading the lateinit property earlier
     * throws UninitializedPropertyAccessException.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }

    /**
     * Stores the given collections by reference and triggers no refresh, so the caller must notify
     * the adapter afterwards.
     */
    fun setGroups(listDataHeader: ArrayList<String>, listDataChild: HashMap<String, ArrayList<ArrayList<String>>>) {
        this.listDataHeader = listDataHeader
        this.listDataChild = listDataChild
    }

    /**
     * View types are layout resource ids, which onCreateViewHolder inflates directly. With no
     * headers the single placeholder group uses the no-results layout; otherwise every group uses
     * the help-button layout.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return if (listDataHeader.size == 0) {
            R.layout.list_item_no_results
        } else {
            when (groupPosition) {
                else -> R.layout.list_item_group_helpview_button
            }
        }
    }

    /**
     * The empty check counts map entries, not rows, so an empty map turns every child into the
     * no-results placeholder. Only group positions 0 and 1 have a child layout; any other position
     * returns 0.
     */
    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        if (listDataChild.size == 0) {
            return R.layout.list_item_no_results
        }
        return when (groupPosition) {
            0 -> R.layout.list_item_right_image
            1 -> R.layout.list_item_child_textview
            else -> 0
        }
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    /**
     * Returns the string row for the child, or null when the header has no entry in the map; an
     * out-of-range position throws.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        val parentItem: String = listDataHeader[groupPosition]
        return this.listDataChild[parentItem]?.get(childPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * Reports at least one group so the no-results row still has a group to appear in.
     */
    override fun getGroupCount(): Int {
        return if (listDataHeader.size > 0) {
            listDataHeader.size
        } else {
            1
        }
    }

    /**
     * An empty map yields one placeholder child. Otherwise the header's row count is returned; for
     * example, with headers ["A","B"] and three rows under "A", group 0 reports 3. A header
     * missing from the map throws a NullPointerException at the !!.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        if (listDataChild.size == 0) {
            return 1
        }
        val parentItem: String = listDataHeader[groupPosition]
        return listDataChild[parentItem]?.size!!
    }

    /**
     * The parent is passed only for layout params; the view is not attached here, as RecyclerView
     * adds it itself. Unknown view types fall back to the group holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = thisActivity.layoutInflater
        val v: View = inflater.inflate(viewType, parent, false)
        val viewHolder = when (viewType) {
            R.layout.list_item_no_results -> AgSenseViewHolders.NoResultHolder(v)
            R.layout.list_item_group_helpview_button -> AgSenseViewHolders.GroupButtonHelpViewHolder(v)
            R.layout.list_item_child_textview -> AgSenseViewHolders.CommonChildTextViewHolder(v)
            R.layout.list_item_right_image -> AgSenseViewHolders.DetailTextViewImageHolder(v)
            else -> AgSenseViewHolders.GroupButtonHelpViewHolder(v)
        }
        return viewHolder
    }

    /**
     * The no-results branch matches getGroupItemViewType, so the holder cast in showNoInfoView
     * lines up with the inflated layout.
     */
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        when {
            listDataHeader.size == 0 -> {
                showNoInfoView(holder)
            }
            else -> {
                val groupHolder = holder as AgSenseViewHolders.GroupButtonHelpViewHolder
                if (listDataHeader.size == 0) {
                    groupHolder.itemView.visibility = View.GONE
                } else {
                    // Header rows show only their text; the help button stays hidden.
                    groupHolder.imageButton.visibility = View.GONE
                    groupHolder.textLabel.text = listDataHeader[groupPosition]
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        when {
            listDataChild.size == 0 -> {
                showNoInfoView(holder)
            }
            // Option rows: shows a check on the row whose raw name equals the current filter text.
            groupPosition == 0 -> {
                val righImageHolder = holder as AgSenseViewHolders.DetailTextViewImageHolder
                righImageHolder.textLabel.visibility = View.VISIBLE
                righImageHolder.detailTextLabel.visibility = View.GONE
                righImageHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
                val parentItem = listDataHeader[groupPosition]
                val dataArray = listDataChild[parentItem]!![childPosition]
                val name: String = dataArray[0].trim()
                righImageHolder.textLabel.text = name
                // The stored name is compared untrimmed, while the label shows the trimmed name.
                // INVISIBLE rather than GONE keeps the image's space, so text does not shift as
                // the check moves.
                if (dataArray[0] == thisActivity.selectedFilter.toString(thisActivity)) {
                    righImageHolder.imageView.visibility = View.VISIBLE
                } else {
                    righImageHolder.imageView.visibility = View.INVISIBLE
                }
                // Tapping the row that is already selected does nothing. Otherwise the raw name is
                // reported under the kInnerd key and the whole list is redrawn. The check only
                // moves if the listener has updated selectedFilter by then.
                righImageHolder.itemView.setOnClickListener {
                    if (dataArray[0] != thisActivity.selectedFilter.toString(thisActivity)) {
                        onItemClickListener.onItemInputOptionsClick(
                            groupPosition, childPosition,
                            thisActivity.getString(R.string.kInnerd), dataArray[0]
                        )
                        notifyDataSetChanged()
                    }
                }
            }
            // Setting rows: each row needs at least three entries, since index 2 chooses how the
            // row is laid out.
            groupPosition == 1 -> {
                val textViewHolder = holder as AgSenseViewHolders.CommonChildTextViewHolder
                val parentItem: String = listDataHeader[groupPosition]
                val dataArray = listDataChild[parentItem]!![childPosition]
                val nameText: String = dataArray[0].trim()
                textViewHolder.textName.text = nameText
                if (dataArray[2].trim() == RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD
                        .toString(thisActivity)
                ) {
                    // Label-style field: the current value shows as the label's hint and the label
                    // is tappable, with the edit box hidden.
                    textViewHolder.textFieldsLayout.visibility = View.VISIBLE
                    textViewHolder.btnSetCentreCorner.visibility = View.GONE
                    textViewHolder.textValue.visibility = View.GONE
                    textViewHolder.textLabel.visibility = View.VISIBLE
                    textViewHolder.resolveMismatchLayout.visibility = View.VISIBLE
                    textViewHolder.toggleValue.visibility = View.GONE
                    textViewHolder.textLabel.hint = dataArray[1].trim()
                } else if (dataArray[2].trim() == RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD
                        .toString(thisActivity)
                ) {
                    // Edit-style field: the edit box is shown with the current value as its hint,
                    // and the tappable label and mismatch layout are hidden.
                    textViewHolder.textFieldsLayout.visibility = View.VISIBLE
                    textViewHolder.btnSetCentreCorner.visibility = View.GONE
                    textViewHolder.textValue.visibility = View.VISIBLE
                    textViewHolder.textLabel.visibility = View.GONE
                    textViewHolder.resolveMismatchLayout.visibility = View.GONE
                    textViewHolder.toggleValue.visibility = View.GONE
                    textViewHolder.textValue.hint =
                        Editable.Factory.getInstance().newEditable(dataArray[1].trim())
                    // Flow-rate titles get a numeric keyboard that accepts decimals and a sign.
                    if (textViewHolder.textName.text.trim().equals(thisActivity.getString(R.string.cubic_meters_per_pulse_title)) ||
                        textViewHolder.textName.text.trim().equals(thisActivity.getString(R.string.gallons_per_pulse_title)) ||
                        textViewHolder.textName.text.trim().equals(thisActivity.getString(R.string.k_factor_title)) ||
                        textViewHolder.textName.text.trim().equals(thisActivity.getString(R.string.pulses_per_cubic_meter_title))
                    ) {
                        textViewHolder.textValue.inputType =
                            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                    } else if (textViewHolder.textName.text.trim().equals(thisActivity.getString(R.string.pulses_per_gallon_title))
                    ) {
                        textViewHolder.textValue.inputType =
                            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                    }
                }

                // The listener is reattached on every bind, so it reads the holder's current name
                // and text when the key is pressed. Returning false leaves the event unconsumed,
                // so the TextView's default Done handling still runs.
                textViewHolder.textValue.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (textViewHolder.textValue.text.toString().isNotEmpty()) {
                            if (textViewHolder.textName.text.trim()
                                    .equals(thisActivity.getString(R.string.cubic_meters_per_pulse_title)) ||
                                textViewHolder.textName.text.trim()
                                    .equals(thisActivity.getString(R.string.gallons_per_pulse_title)) ||
                                textViewHolder.textName.text.trim()
                                    .equals(thisActivity.getString(R.string.k_factor_title)) ||
                                textViewHolder.textName.text.trim()
                                    .equals(thisActivity.getString(R.string.pulses_per_cubic_meter_title))
                            ) {
                                onItemClickListener.onItemInputOptionsClick(
                                    groupPosition, childPosition,
                                    thisActivity.getString(R.string.kKFactor),
                                    Utils.toDouble(textViewHolder.textValue.text.toString())
                                )
                            } else if (textViewHolder.textName.text.trim()
                                    .equals(thisActivity.getString(R.string.pulses_per_gallon_title))
                            ) {
                                onItemClickListener.onItemInputOptionsClick(
                                    groupPosition, childPosition,
                                    thisActivity.getString(R.string.kKFactor),
                                    Utils.toDouble(textViewHolder.textValue.text.toString())
                                )
                            }
                            // The field is emptied after sending, so it shows its hint again; the
                            // hint only reflects the new value after the row is rebound.
                            textViewHolder.textValue.clearFocus()
                            textViewHolder.textValue.setText("")
                        }
                    }
                    false
                }

                // Dispatches on the row's visible name to open the matching sub-screen, passing
                // the current value from index 1. Titles with no match do nothing on tap.
                textViewHolder.textLabel.setOnClickListener {
                    if (textViewHolder.textName.text.trim().equals(thisActivity.getString(R.string.pipe_diameter_title))) {
                        thisActivity.callFlowSubTypesActivity(RenraRenApplication.flowSubScreenOptionsType.FLOW_SUB_TYPE_PIPE_DIAMETER,
                            dataArray[1].trim())
                    } else if (textViewHolder.textName.text.trim()
                            .equals(thisActivity.getString(R.string.model_number_title))
                    ) {
                        thisActivity.callFlowSubTypesActivity(RenraRenApplication.flowSubScreenOptionsType.FLOW_SUB_TYPE_MODEL_NUMBER,
                            dataArray[1].trim())
                    } else if (textViewHolder.textName.text.trim()
                            .equals(thisActivity.getString(R.string.meter_size_title))
                    ) {
                        thisActivity.callFlowSubTypesActivity(RenraRenApplication.flowSubScreenOptionsType.FLOW_SUB_TYPE_METER_SIZE,
                            dataArray[1].trim())
                    } else if (textViewHolder.textName.text.trim()
                            .equals(thisActivity.getString(R.string.pulse_type_title))
                    ) {
                        thisActivity.callFlowSubTypesActivity(RenraRenApplication.flowSubScreenOptionsType.FLOW_SUB_TYPE_PULSE_TYPE,
                            dataArray[1].trim())
                    } else if (textViewHolder.textName.text.trim()
                            .equals(thisActivity.getString(R.string.interval_title))
                    ) {
                        thisActivity.callFlowSubTypesActivity(RenraRenApplication.flowSubScreenOptionsType.FLOW_SUB_TYPE_INTERVAL,
                            dataArray[1].trim())
                    } else if (textViewHolder.textName.text.trim()
                            .equals(thisActivity.getString(R.string.debounce_title))
                    ) {
                        thisActivity.callFlowSubTypesActivity(RenraRenApplication.flowSubScreenOptionsType.FLOW_SUB_TYPE_DEBOUNCE,
                            dataArray[1].trim())
                    }
                }
            }
        }
    }

    /**
     * Callers invoke this only when the matching view type was no-results, so the cast holds. The
     * label is weighted to fill the row and aligned left.
     */
    fun showNoInfoView(holder: RecyclerView.ViewHolder) {
        val noInfoHolder = holder as AgSenseViewHolders.NoResultHolder
        val noInfoText = thisActivity.getString(R.string.no_info_title)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.weight = 1.0f
        layoutParams.gravity = Gravity.LEFT
        noInfoHolder.noResultsLabel.layoutParams = layoutParams
        noInfoHolder.noResultsLabel.text = noInfoText
    }
}
