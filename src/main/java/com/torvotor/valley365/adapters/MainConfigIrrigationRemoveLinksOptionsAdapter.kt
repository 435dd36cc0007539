/*
 * Shows a flat list of irrigation links in a sectioned RecyclerView, using group rows only, since
 * every group reports zero children. With an empty list a single placeholder row shows a "no
 * irrigation links" message. Rows whose serial number equals one of three setting labels become
 * text inputs, and other rows show a name, a serial and a delete button. Delete and row taps go to
 * onItemClickListener, and the Done key on an input goes to childSelectionListener. setGroups and
 * both listeners must be set before binding, because the fields are lateinit.
 */
package com.torvotor.valley365.adapters

import android.text.Editable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.dataobjects.IrrigationLink
import com.torvotor.valley365.listners.OnItemClickListener

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class MainConfigIrrigationRemoveLinksOptionsAdapter(var thisActivity: AppCompatActivity) : SectionedRecyclerViewAdapter() {

    /**
     * Holds the caller's list by reference; reading it before setGroups throws
     * UninitializedPropertyAccessException.
     */
    lateinit var irrigationLinks: ArrayList<IrrigationLink>
    /**
     * The JvmName rename keeps the generated setter from clashing on the JVM with the explicit
     * setOnItemClickListener below, which has the same signature.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }
    /**
     * Renamed for the same reason, so it does not clash with setChildSelectionListener below.
     */
    @set:JvmName("assignChildSelectionListener")
    lateinit var childSelectionListener: MainConfigAdapterNew.ChildSelectionListener
    fun setChildSelectionListener(listener: MainConfigAdapterNew.ChildSelectionListener) { childSelectionListener = listener }

    /**
     * Only stores the list; nothing here asks the view to refresh.
     */
    fun setGroups(irrigationLinks: ArrayList<IrrigationLink>) {
        this.irrigationLinks = irrigationLinks
    }

    /**
     * The cast holds only because this is called when the list is empty, where the view type is
     * list_item_no_results.
     */
    fun showNoInfoView(holder: RecyclerView.ViewHolder) {
        val holder = holder as AgSenseViewHolders.NoResultHolder
        val strNoResult = thisActivity.getString(R.string.no_irrigation_links_msg)

        // One LayoutParams instance is assigned to both the container and the label, so each fills
        // its parent and centres.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        params.run {
            weight = 1.0f
            gravity = Gravity.CENTER
        }

        holder.topLayout.layoutParams = params
        holder.topLayout.setBackgroundColor(thisActivity.getColor(R.color.light_gray_background))
        holder.noResultsLabel.gravity = Gravity.CENTER
        holder.noResultsLabel.layoutParams = params
        holder.noResultsLabel.text = strNoResult
    }

    /**
     * An empty list still yields one row, for the placeholder: 0 links give 1 row, and 3 links
     * give 3 rows.
     */
    override fun getGroupCount(): Int {
        if (this.irrigationLinks.size>0){
            return this.irrigationLinks.size
        }else{
            return 1
        }
    }

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
     * directly.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        var retType =0
        if (irrigationLinks.size==0){
            retType = R.layout.list_item_no_results
        }else{
            retType = R.layout.list_item_irrigation_links_list
        }
        return retType
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        // Mirrors getGroupCount: an empty list means the single row at position 0 is the
        // placeholder.
        if (irrigationLinks.size==0){
            showNoInfoView(holder)
        }else{
            val holder = holder as AgSenseViewHolders.IrrigationLinkListViewHolder
            val irrigationLink = irrigationLinks[groupPosition]

            holder.titleLabel.text = irrigationLink.serialUnitName
            holder.subTitleLabel.text = irrigationLink.serialNumber
            holder.btnImage.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.delete))
            // Setting rows are recognised by a serialNumber equal to a localised string. They hide
            // the title and the delete button and show the input instead.
            if (irrigationLink.serialNumber == thisActivity.getString(R.string.allow_pressure_variannce) || irrigationLink.serialNumber == thisActivity.getString(R.string.min_set_point) || irrigationLink.serialNumber == thisActivity.getString(R.string.max_set_point)) {
                holder.editText.visibility = View.VISIBLE
                holder.btnImage.visibility = View.GONE
                holder.titleLabel.visibility = View.GONE
                if (irrigationLink.serialNumber == thisActivity.getString(R.string.allow_pressure_variannce)) {
                    // The stored value is shown as a hint rather than as text, so the field starts
                    // empty and Done does nothing until something is typed.
                    holder.editText.setHint(Editable.Factory.getInstance().newEditable(irrigationLink.variance_label_value.toString()))
                } else if (irrigationLink.serialNumber == thisActivity.getString(R.string.min_set_point)) {
                    holder.editText.setHint(Editable.Factory.getInstance().newEditable(irrigationLink.minsetpoint_label_value.toString()))
                } else {
                    holder.editText.setHint(Editable.Factory.getInstance().newEditable(irrigationLink.maxsetpoint_label_value.toString()))
                }
            } else {
                // Visibility is reset on every bind because a recycled holder may last have shown
                // a setting row.
                holder.titleLabel.visibility = View.VISIBLE
                holder.btnImage.visibility = View.VISIBLE
                holder.editText.visibility = View.GONE
            }

            // The lambda captures groupPosition and the link at bind time. isChecked is set false
            // before "delete" and true before "edit", and the child position passed is always 0.
            holder.btnImage.setOnClickListener {
                irrigationLink.isChecked = false
                onItemClickListener.onItemInputOptionsClick(groupPosition, 0, "delete",irrigationLink)
            }

            holder.topLayout.setOnClickListener{
                irrigationLink.isChecked = true
                onItemClickListener.onItemInputOptionsClick(groupPosition, 0, "edit",irrigationLink)
            }

            // Field codes passed on: 1 = pressure variance, 2 = min set point, 3 = max set point
            holder.editText.setOnEditorActionListener(object:TextView.OnEditorActionListener{
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId==EditorInfo.IME_ACTION_DONE){
                        // Empty input is ignored, so the field keeps its hint and no listener is
                        // called.
                        if(holder.editText.text.toString().length > 0){
                            // Matches on the subtitle, which bind set from serialNumber; text that
                            // matches none of the three labels is not passed on, but is still
                            // cleared.
                            if (holder.subTitleLabel.text.trim().equals(thisActivity.getString(R.string.allow_pressure_variannce))) {
                                unitSelected(holder, holder.editText.text.toString(), 1)
                            } else if (holder.subTitleLabel.text.trim().equals(thisActivity.getString(R.string.min_set_point))) {
                                unitSelected(holder, holder.editText.getText().toString(), 2)
                            } else if (holder.subTitleLabel.text.trim().equals(thisActivity.getString(R.string.max_set_point))) {
                                unitSelected(holder, holder.editText.getText().toString(), 3)
                            }
                            // Clearing the text makes the hint show again once the value has been
                            // sent.
                            holder.editText.clearFocus()
                            holder.editText.setText("")
                        }
                    }
                    // Returning false leaves the action unconsumed, so the default handling for
                    // the IME action still runs.
                    return false
                }
            })
        }
    }



    /**
     * Positions are resolved from the holder at the moment Done is pressed rather than at bind
     * time; the resolved values are forwarded as they come.
     */
    fun unitSelected(viewHolder: AgSenseViewHolders.IrrigationLinkListViewHolder, resValue: String, selectedPositionFiled: Int) {
        val groupPosition = getGroupPosition(viewHolder)
        val childPosition = getChildPosition(viewHolder)
        childSelectionListener.onChildClick(groupPosition, childPosition, resValue, selectedPositionFiled)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = thisActivity.layoutInflater

        when(viewType){

            R.layout.list_item_irrigation_links_list -> {
                val view = inflater.inflate(viewType, parent, false)
                return AgSenseViewHolders.IrrigationLinkListViewHolder(view)
            }
            R.layout.list_item_no_results -> {
                val view = inflater.inflate(viewType, parent, false)
                return AgSenseViewHolders.NoResultHolder(view)
            }
            else -> {
                // Any other view type is still inflated as a layout id and treated as a link row.
                val view = inflater.inflate(viewType, parent, false)
                return AgSenseViewHolders.IrrigationLinkListViewHolder(view)
            }
        }
    }

    /**
     * No group has children, so this is never given a row to bind.
     */
    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {

    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    /**
     * Ids are just positions, so they are not stable across changes to the list.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }


    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }
}
