/*
 * Backs a sectioned list of relay control settings for
 * MainConfigRelay2ControlFilterOptionsActivity, with header titles in listDataHeader and each
 * header's rows in listDataChild. Group 0 lists relay control types, with a check mark on the one
 * matching the activity's selectedFilter. Group 1 lists setting rows drawn as either a read-only
 * label or an editable name field. Tapping a type or confirming a name writes the choice back to
 * the activity and reports it through onItemClickListener. When the data is empty, a single
 * no-results group and row are shown, so the view type, count and bind methods must agree on that
 * empty check.
 */
package com.torvotor.valley365.adapters

import android.text.Editable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.MainConfigRelay2ControlFilterOptionsActivity
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders.CommonChildTextViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.DetailTextViewImageHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupButtonHelpViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.NoResultHolder

class MainConfigRelay2ControlFilterOptionsAdapter(thisActivity: MainConfigRelay2ControlFilterOptionsActivity) : SectionedRecyclerViewAdapter() {
    /**
     * The generated setter gets another JVM name so it does not clash with the explicit
     * setOnItemClickListener method. Set the listener before any row is tapped or edited, or the
     * lateinit access throws.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener : OnItemClickListener
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }
    var thisActivity: MainConfigRelay2ControlFilterOptionsActivity = thisActivity
    var listDataChild =
        HashMap<String, ArrayList<ArrayList<String>>>()// child rows keyed by header title
    var listDataHeader = ArrayList<String>() // header titles

    interface OnItemClickListener {
        fun onItemClick(childPosition: Int, assignRelayCommandType: RenraRenApplication.relayControlType)
        fun onItemNameClick(childPosition: Int, resName: String)

    }

    /**
     * Stores the given lists themselves rather than copies, and does not redraw the list, so the
     * caller must notify the adapter afterwards.
     */
    fun setGroups(
        listDataHeader: ArrayList<String>,
        listDataChild: HashMap<String, ArrayList<ArrayList<String>>>
    ) {
        this.listDataHeader = listDataHeader
        this.listDataChild = listDataChild
    }

    /**
     * The view type is the layout resource id itself, so it is inflated first and then wrapped in
     * the holder that matches that layout. Any other id falls back to the group header holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = thisActivity.layoutInflater
        val mainGroup = inflater.inflate(viewType, parent, false)
        when (viewType) {
            R.layout.list_item_group_helpview_button ->                 // initiate view holder
                return GroupButtonHelpViewHolder(mainGroup)
            R.layout.list_item_child_textview -> return CommonChildTextViewHolder(mainGroup)
            R.layout.list_item_right_image -> return DetailTextViewImageHolder(mainGroup)
            R.layout.list_item_no_results ->                 // initiate view holder
                return NoResultHolder(mainGroup)

        }
        // send default section view holder
        return GroupButtonHelpViewHolder(mainGroup)
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return this.listDataChild[listDataHeader[groupPosition]]?.get(childPosition)
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * An empty child map still reports one row so the no-results view has a place. Otherwise each
     * header must have an entry in listDataChild, or the non-null assertion throws.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        var listCount: Int? = if(listDataChild.size == 0){
            return 1
        } else {
            this.listDataChild[listDataHeader[groupPosition]]?.size
        }

        return listCount!!

    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    /**
     * Reports at least one group so the no-results header appears when there are no headers.
     */
    override fun getGroupCount(): Int {
        return if(listDataHeader.size>0) listDataHeader.size else 1
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Only groups 0 and 1 are given a child layout, and each choice here decides which holder the
     * bind code casts to.
     */
    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return if(listDataChild.size == 0){
            R.layout.list_item_no_results
        } else if (groupPosition == 0) {
            R.layout.list_item_right_image
        } else if (groupPosition == 1) {
            R.layout.list_item_child_textview
        } else {
            0
        }


    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return (if(listDataHeader.size == 0){
            R.layout.list_item_no_results
        } else {
            R.layout.list_item_group_helpview_button
        })

    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        if(listDataChild.size == 0){
            showNoInfoView(holder);
        } else if (groupPosition == 0) {
            // The cast relies on getChildItemViewType giving group 0 the right-image layout.
            val commonChildTextHolder = holder as DetailTextViewImageHolder
            commonChildTextHolder.textLabel.visibility = View.VISIBLE
            commonChildTextHolder.detailTextLabel.visibility = View.GONE
            val checkMark =
                thisActivity.resources.getDrawable(R.drawable.check)
            commonChildTextHolder.imageView.setImageDrawable(checkMark)
            // The child position is the index passed to assignRelayControlType, so row order
            // follows that mapping and not the row data in listDataChild.
            val view =
                RenraRenApplication.relayControlType.assignRelayControlType(childPosition)
            commonChildTextHolder.textLabel.text = view.toString(thisActivity)

            if (view == thisActivity.selectedFilter) {
                commonChildTextHolder.imageView.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the image's space, so labels line up whether or
                // not the row is checked.
                commonChildTextHolder.imageView.visibility = View.INVISIBLE
            }

            commonChildTextHolder.itemView.setOnClickListener {
                var viewValue = RenraRenApplication.relayControlType.assignRelayControlType(childPosition)
                // The listener is called before selectedFilter changes, so at that moment the
                // activity still holds the previous selection.
                onItemClickCall(childPosition, viewValue)
                var viewType =
                    RenraRenApplication.relayControlType.assignRelayControlType(childPosition)
                thisActivity.selectedFilter = viewType
                // Rebinds every row so the check mark leaves the old selection, and the options
                // menu is rebuilt to match the new filter.
                notifyDataSetChanged()
                thisActivity.invalidateOptionsMenu()
            }
        } else if (groupPosition == 1) {
            val mCommonTextViewHolder = holder as CommonChildTextViewHolder

            val infoArr = listDataChild[listDataHeader[groupPosition]]
            // Each row is a list of strings: index 0 is the shown name, 1 the hint and 2 the field
            // type. It is compared, trimmed, against the string form of a
            // mainconfigSettingFiledType value.
            val infoData = infoArr!![childPosition]
            mCommonTextViewHolder.textName.text = infoData[0].trim()
            val type: String = infoData[2]

            if (
                type.trim() ==
                RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(thisActivity)
            ) {
                mCommonTextViewHolder.textFieldsLayout.visibility = View.VISIBLE
                mCommonTextViewHolder.btnSetCentreCorner.visibility = View.GONE
                mCommonTextViewHolder.textValue.visibility = View.GONE
                mCommonTextViewHolder.textLabel.visibility = View.VISIBLE
                mCommonTextViewHolder.resolveMismatchLayout.visibility = View.VISIBLE
                mCommonTextViewHolder.toggleValue.visibility = View.GONE
                // The label shows the hint text.
                mCommonTextViewHolder.textLabel.hint = infoData[1].trim()
            } else if (type.trim() ==
                RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity)
            ) {
                mCommonTextViewHolder.textFieldsLayout.visibility = View.VISIBLE
                mCommonTextViewHolder.btnSetCentreCorner.visibility = View.GONE
                mCommonTextViewHolder.textValue.visibility = View.VISIBLE
                mCommonTextViewHolder.textLabel.visibility = View.GONE
                mCommonTextViewHolder.resolveMismatchLayout.visibility = View.GONE
                mCommonTextViewHolder.toggleValue.visibility = View.GONE
                mCommonTextViewHolder.textValue.hint = Editable.Factory.getInstance()
                    .newEditable(infoData[1].trim())
                val name = mCommonTextViewHolder.textName.text
                // Only the row whose name equals the name_title string gets this input type. The
                // visible-password variation with no suggestions stops the keyboard from offering
                // word suggestions for the relay name.
                if (name.trim().equals(thisActivity.getString(R.string.name_title))) {
                    mCommonTextViewHolder.textValue.inputType =
                        InputType.TYPE_CLASS_TEXT or
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }

            }

            // Set on every group 1 row, including label rows whose text field is hidden.
            mCommonTextViewHolder.textValue.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    mCommonTextViewHolder.textValue.clearFocus()
                    if (mCommonTextViewHolder.textValue.text.toString().isEmpty()) {
                        // An empty entry reverts to relayTempName. For example, clearing the field
                        // and pressing Done reports relayTempName instead of an empty string.
                        thisActivity.relayName = thisActivity.relayTempName
                    } else {
                        thisActivity.relayName = mCommonTextViewHolder.textValue.text.toString()
                    }
                    onItemNameClick(childPosition, thisActivity.relayName as String)
                }
                // Returning false leaves the action unconsumed, so the platform's default handling
                // for Done still runs.
                false
            }
        }
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        if(listDataHeader.size == 0){
            showNoInfoView(holder);
        } else {
            // The cast relies on getGroupItemViewType giving every header the help-button layout
            // when headers exist.
            val groupButtonHelpHolder = holder as GroupButtonHelpViewHolder
            if (listDataHeader.size == 0) {
                groupButtonHelpHolder.itemView.visibility =  View.GONE
            } else {
                // The help button is always hidden. Only the header title is shown.
                groupButtonHelpHolder.imageButton.visibility = View.GONE
                groupButtonHelpHolder.textLabel.text = listDataHeader.get(groupPosition)
            }
        }
    }
    fun showNoInfoView(holder: RecyclerView.ViewHolder){
        // Only valid when the holder came from the no-results layout, which the view type methods
        // choose when the data is empty.
        val noResultHolder = holder as NoResultHolder
        val title = thisActivity.getString(R.string.no_info_title)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Weight 1 with left gravity lets the label take the spare width of its LinearLayout row
        // and sit at its left.
        params.weight = 1.0f
        params.gravity = Gravity.LEFT
        noResultHolder.noResultsLabel.layoutParams = params
        noResultHolder.noResultsLabel.text = title
    }

    fun onItemClickCall(childPosition: Int, assignRelayCommandType: RenraRenApplication.relayControlType) {
        onItemClickListener.onItemClick(childPosition, assignRelayCommandType)

    }

    fun onItemNameClick(childPosition: Int, resName: String) {
        onItemClickListener.onItemNameClick(childPosition, resName )
    }


}
