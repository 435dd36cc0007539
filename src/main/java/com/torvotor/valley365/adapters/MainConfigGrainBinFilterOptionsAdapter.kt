package com.torvotor.valley365.adapters

import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.torvotor.valley365.activities.MainConfigGrainBinAddOrRemoveCableActivity
import com.torvotor.valley365.activities.MainConfigGrainBinFilterOptionsActivity
import com.torvotor.valley365.listners.OnItemClickListener
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders.CommonChildTextViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.DetailTextViewImageHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupButtonHelpViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.ListViewChildTwoLineImageViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.NoResultHolder

/**
 * Feeds a sectioned list of grain bin filter options. Each label in listDataHeader keys a list of
 * rows in listDataChild, and each row is a list of strings read by index. The group's position
 * picks the row layout: group 0 holds filter choices with a check mark, group 1 editable settings,
 * and group 2 cables that open the add-or-remove cable screen. Edits and taps go out through
 * onItemClickListener, which must be set before any row is tapped.
 */
class MainConfigGrainBinFilterOptionsAdapter(var thisActivity: MainConfigGrainBinFilterOptionsActivity) : SectionedRecyclerViewAdapter() {

    /**
     * Group labels in display order. A label's position, not its text, decides which layout and
     * binder its group gets.
     */
    var listDataHeader = ArrayList<String>()
    /**
     * Maps each label to its rows. In a row, index 0 is the title, and an empty title marks a
     * no-results row. Index 1 is a value or hint, and index 2 is a field type or a detail line.
     */
    var listDataChild = HashMap<String, ArrayList<ArrayList<String>>>()
    /**
     * The generated property setter gets a different JVM name so it does not clash with
     * setOnItemClickListener below, which has the same JVM signature.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }
    /**
     * Takes both collections by reference, with no copy. Nothing here calls notifyDataSetChanged,
     * so the caller must refresh the list after swapping data.
     */
    fun setGroups(listDataHeader: ArrayList<String>, listDataChild: HashMap<String, ArrayList<ArrayList<String>>>){
        this.listDataHeader = listDataHeader
        this.listDataChild = listDataChild
    }

    override fun getGroupCount(): Int {
        // With no labels one group still exists, so the placeholder row has a place to show. For
        // example, an empty list gives 1.
        return if (listDataHeader.size > 0) listDataHeader.size else 1
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // An empty map yields one placeholder child per group. Otherwise every label must be a key
        // in the map, because the !! throws when its rows are absent.
        return if (listDataChild.size == 0) 1
                else listDataChild.get (listDataHeader.get(groupPosition))!!.size

    }

    /**
     * Groups carry no object; the binders read listDataHeader by position instead.
     */
    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        // Returns null when the label has no entry, where getChildrenCount would throw instead.
        return  listDataChild.get (listDataHeader[groupPosition])?.get(childPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Child ids repeat across groups; for example, the first child of every group has id 0.
        return childPosition.toLong()
    }

    /**
     * The view type is the layout resource id itself, so onCreateViewHolder can inflate it
     * directly.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {

        if (listDataHeader.size == 0) return R.layout.list_item_no_results

        return (R.layout.list_item_group_helpview_button)



    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        if (listDataHeader.size == 0 || listDataChild.size == 0) return R.layout.list_item_no_results
        val child  =  listDataChild.get (listDataHeader.get(groupPosition))!!
        // The string list for this row, read by index below.
        var values = child[childPosition]


        if (listDataChild.size == 0 || values[0].isEmpty() ) return R.layout.list_item_no_results

        // The layout follows the group's position only, so the order of listDataHeader must match:
        // check-mark rows, then settings rows, then two-line cable rows.
        return when (groupPosition) {
            0 -> R.layout.list_item_right_image
            1 -> R.layout.list_item_child_textview
            2 ->R.layout.view_list_item_child_twoline
            else -> 0
        }
    }

    /**
     * Inflates the layout id against parent without attaching it, then uses the same id to choose
     * the holder class. Unknown ids fall back to the group holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = thisActivity.getLayoutInflater()
        val  itemView = layoutInflater.inflate(viewType, parent, false)

        return when (viewType) {
            R.layout.list_item_child_textview -> CommonChildTextViewHolder (itemView)
            R.layout.list_item_group_helpview_button -> GroupButtonHelpViewHolder(itemView)
            R.layout.list_item_no_results -> NoResultHolder(itemView)
            R.layout.list_item_right_image -> DetailTextViewImageHolder(itemView)
            R.layout.view_list_item_child_twoline -> ListViewChildTwoLineImageViewHolder(itemView)

            else -> GroupButtonHelpViewHolder(itemView)
        }
    }


    override fun onBindGroupViewHolder(viewHolder: ViewHolder, position: Int) {

        // With no labels, the single placeholder group shows the add-new-cable prompt.
        if (listDataHeader.size == 0)  {
           showNoInfoView(viewHolder)
        } else {

            val holder = viewHolder as GroupButtonHelpViewHolder

            if ( listDataHeader.size==0) {
                holder.itemView.visibility = View.GONE
            }else if (position == 2) {

                    // Only the header at position 2 shows the plus button. Tapping it opens the
                    // cable screen without a "pos" extra, unlike a cable row tap.
                    holder.imageButton.visibility = View.VISIBLE
                    holder.textLabel.text = listDataHeader[position]
                    holder.imageButton.text = thisActivity.getString(R.string.plus_title)
                    holder.imageButton.setTextSize(22f)

                    holder.imageButton.setOnClickListener{

                        val intent = Intent(thisActivity, MainConfigGrainBinAddOrRemoveCableActivity::class.java)

                        // The temperature unit is stored on thisApp before startActivity; the
                        // intent here carries no extras.
                        thisActivity.thisApp.tempUnit = thisActivity.tempUnit
                        thisActivity.startActivity(intent)

                    }

            } else if (position == 0){

                // Holders are recycled, so the button must be hidden explicitly; otherwise a
                // header reusing group 2's holder would keep its plus button.
                holder.imageButton.visibility = View.GONE
                holder.textLabel.text = listDataHeader[position]

            } else {
                holder.imageButton.visibility = View.GONE
                holder.textLabel.text = listDataHeader[position]
            }
        }
    }

    override fun onBindChildViewHolder(viewHolder: ViewHolder, groupPosition: Int, childPosition: Int) {

        // Empty data binds the no-results prompt instead of reading rows that do not exist.
        if (listDataHeader.size == 0 || listDataChild.size == 0) {
            showNoInfoView(viewHolder)
            return
        }
        val child_  = listDataChild.get (listDataHeader.get(groupPosition))!!
        var values = child_.get(childPosition)


        // A row whose title is empty is drawn as the no-results prompt.
        if (listDataChild.size == 0 || values[0].isEmpty()) {
            showNoInfoView(viewHolder)
        } else {
            when (groupPosition) {
                0 -> {
                    val holder = viewHolder as DetailTextViewImageHolder

                    holder.textLabel.visibility =View.VISIBLE
                    holder.detailTextLabel.visibility = View.GONE
                    holder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))

                    // The child position maps through setType to a filter option. The label comes
                    // from that option, not from values[0], so row order follows that mapping.
                    var item = RenraRenApplication.EnableOrDisableFilterOptions.setType(childPosition)
                    holder.textLabel.text =item.toString(thisActivity)

                    // Only the row equal to selectedFilter shows the check. INVISIBLE rather than
                    // GONE keeps the image's space, so the labels stay aligned.
                    if ( item == thisActivity.selectedFilter){
                        holder.imageView.visibility = View.VISIBLE
                    }else {
                        holder.imageView.visibility = View.INVISIBLE
                    }

                     holder.itemView.setOnClickListener {

                        // The listener receives the option before selectedFilter changes.
                        // notifyDataSetChanged then rebinds every row, so the previous check mark
                        // hides.
                        onItemClickListener.onItemInputOptionsClick(groupPosition, childPosition, null, RenraRenApplication.EnableOrDisableFilterOptions.setType(childPosition) )
                        thisActivity.selectedFilter = RenraRenApplication.EnableOrDisableFilterOptions.setType(childPosition)

                        // cancel other items values.

                         notifyDataSetChanged()

                    }
                }

                1 -> {


                    val holder = viewHolder as CommonChildTextViewHolder

                    // In group 1, values[2] names the field type and is compared with the
                    // localized type names. Edit-text rows and toggle-switch rows get different
                    // widgets.
                    holder.textName.setText(values[0].trim().toString());

                    if (values[2].trim().toString() == RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity)) {
                        holder.textFieldsLayout.setVisibility(View.VISIBLE)
                        holder.btnSetCentreCorner.setVisibility(View.GONE)
                        holder.textValue.setVisibility(View.VISIBLE)
                        holder.textLabel.visibility = View.GONE
                        holder.resolveMismatchLayout.setVisibility(View.GONE)
                        holder.toggleValue.setVisibility(View.GONE)
                        // The current value is shown as a hint with the field left empty, so
                        // typing starts from blank rather than editing the old number.
                        holder.textValue.setHint(Editable.Factory.getInstance().newEditable(values[1].trim().toString()))
                        // The input type is chosen by comparing the displayed name with localized
                        // titles, so the minimum temperature field allows a sign.
                        if (holder.textName.text.trim() == thisActivity.getString(R.string.bin_min_temp_title) ) {

                            // The signed flag lets the keyboard offer a minus sign for
                            // temperatures below zero.
                            holder.textValue.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED)
                        }

                        else if (holder.textName.text.trim() == thisActivity.getString(R.string.bin_max_temp_title) ) {

                            // The maximum temperature gets unsigned number input, so the keyboard
                            // offers no minus sign.
                            holder.textValue.setInputType(InputType.TYPE_CLASS_NUMBER)
                        }
                    } else if (values[2].trim().toString() == RenraRenApplication.mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(thisActivity)) {
                        holder.textFieldsLayout.setVisibility(View.VISIBLE)
                        holder.btnSetCentreCorner.setVisibility(View.GONE)
                        holder.textValue.setVisibility(View.GONE)
                        holder.textLabel.visibility = View.GONE
                        holder.resolveMismatchLayout.setVisibility(View.GONE)
                        holder.toggleValue.setVisibility(View.VISIBLE)
                        // The switch is on only when values[1] equals the localized true title.
                        holder.toggleValue.setChecked(values[1].trim().toString() == thisActivity.getString(R.string.true_title))
                    }

                    // Attached on every group 1 row, but it acts only on the Done action.
                    holder.textValue.setOnEditorActionListener { v, actionId, event ->
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Input that does not parse as an Int is skipped here, including empty
                            // input and digit strings beyond the Int range, for example
                            // 99999999999.
                            if (holder.textValue.getText().toString().toIntOrNull() != null) {

                                // Only the minimum and maximum temperature rows report, each
                                // passing the parsed Int as the value.
                                if (holder.textName.text.trim() == thisActivity.getString(R.string.bin_min_temp_title)) {
                                    onItemClickListener.onItemInputOptionsClick(
                                        groupPosition,
                                        childPosition,
                                        null,
                                        holder.textValue.text.toString().toInt()
                                    )
                                } else if (holder.textName.text.trim() == thisActivity.getString(R.string.bin_max_temp_title)) {
                                    onItemClickListener.onItemInputOptionsClick(
                                        groupPosition,
                                        childPosition,
                                        null,
                                        holder.textValue.text.toString().toInt()
                                    )
                                }

                                // Clearing the text brings back the hint. The hint still shows
                                // values[1] until new data is set and the list rebinds.
                                holder.textValue.clearFocus()
                                holder.textValue.setText("")
                            }
                        }
                        // Returning false leaves the event unconsumed, so the keyboard's default
                        // Done handling still runs.
                        false
                    }

                    holder.toggleValue.setOnClickListener {

                        // A click listener on a checkable view runs after the toggle, so isChecked
                        // is already the new state.
                        var switchOn = holder.toggleValue.isChecked

                        // Only the center-order and invert rows report the switch state; toggles
                        // on other rows go nowhere.
                        if (holder.textName.text.trim() == thisActivity.getString(R.string.center_order_title)) {
                            onItemClickListener.onItemInputOptionsClick(
                                groupPosition,
                                childPosition,
                                null,
                                switchOn
                            )
                        } else if (holder.textName.text.trim() == thisActivity.getString(R.string.invert_title)) {
                            onItemClickListener.onItemInputOptionsClick(
                                groupPosition,
                                childPosition,
                                null,
                                switchOn
                            )
                        }
                    }

                }

                2 ->{

                    // For cables, values[0] is the title and the detail joins values[1] and
                    // values[2]. For example, "A" and "B" become "A, B".
                    val itemviewHolder = viewHolder as ListViewChildTwoLineImageViewHolder
                    itemviewHolder.titleLabel.setVisibility(View.VISIBLE)
                    itemviewHolder.detailLabel.setVisibility(View.VISIBLE)
                    itemviewHolder.statusImageView.setVisibility(View.VISIBLE)
                    itemviewHolder.statusImageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.delete))
                    itemviewHolder.titleLabel.setText(values[0]);
                    itemviewHolder.detailLabel.setText(values[1] + ", " + values[2]);

                    itemviewHolder.itemView.setOnClickListener {

                        val intent = Intent(thisActivity, MainConfigGrainBinAddOrRemoveCableActivity::class.java)

                        // The child position tells the cable screen which cable the tapped row
                        // refers to.
                        intent.putExtra("pos",childPosition)

                        thisActivity.thisApp.tempUnit = thisActivity.tempUnit
                        thisActivity.startActivity(intent)
                    }

                }

            }
        }

    }

    /**
     * The cast assumes a NoResultHolder. That holds because the view-type methods pick the
     * no-results layout under the same empty conditions the binders check. The text is always the
     * add-new-cable prompt.
     */
    fun showNoInfoView(viewHolder: RecyclerView.ViewHolder) {

         val viewHolder = viewHolder as NoResultHolder;
         var columnName = thisActivity.getString(R.string.add_new_cable_text);

        // One params object serves both the container and the label: full width, wrapped height,
        // weight 1, centered. setMargins takes pixels, so the 20 top and 30 bottom margins do not
        // scale with screen density.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,  // This will define text view width
            LinearLayout.LayoutParams.WRAP_CONTENT  // This will define text view height

        )

        // Set the text view layout margins
        params.setMargins(0, 20, 0, 30)

        params.weight = 1.0f
        params.gravity = Gravity.CENTER

        viewHolder.topLayout.setLayoutParams(params)
        viewHolder.topLayout.setBackgroundColor(thisActivity.getColor(R.color.white));

        viewHolder.noResultsLabel.setGravity(Gravity.CENTER)
        viewHolder.noResultsLabel.setLayoutParams(params)
        viewHolder.noResultsLabel.setText(columnName)
    }

}
