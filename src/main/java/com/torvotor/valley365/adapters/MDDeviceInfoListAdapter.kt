/*
 * Shows MDDeviceTabInfoModel rows through SectionedRecyclerViewAdapter, with each row as a group
 * that has no children. setGroups must run before the RecyclerView asks for a count, because the
 * lateinit list throws until it is assigned. getGroupItemViewType returns a layout id,
 * onCreateViewHolder inflates that id into an ImageTextViewHolder, and onBindGroupViewHolder fills
 * the holder with the title, an optional description, the left image and status images chosen by
 * the row's title and left image.
 */
package com.torvotor.valley365.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.dataobjects.MDDeviceTabInfoModel
import com.torvotor.valley365.listners.OnItemClickListener

import java.util.ArrayList

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class MDDeviceInfoListAdapter(var thisActivity: Activity) :
    SectionedRecyclerViewAdapter() {
    lateinit var mdDeviceTabInfoModelList: ArrayList<MDDeviceTabInfoModel>

    /**
     * Throws UninitializedPropertyAccessException if setGroups has not been called yet.
     */
    override fun getGroupCount(): Int {
        return mdDeviceTabInfoModelList.size
    }

    lateinit var onItemClickListener: OnItemClickListener

    /**
     * Only replaces the list reference and makes no notify call, so the rows on screen change only
     * after the caller triggers a refresh.
     */
    fun setGroups(mdDeviceTabInfoModelList: ArrayList<MDDeviceTabInfoModel>) {
        this.mdDeviceTabInfoModelList = mdDeviceTabInfoModelList
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
    }

    /**
     * The cast holds because the only group view type maps to ImageTextViewHolder in
     * onCreateViewHolder. Every view's visibility is set on every path because holders are
     * recycled, and a row would otherwise keep a previous row's images.
     */
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val itemControllerHolder = holder as AgSenseViewHolders.ImageTextViewHolder
        val mdDeviceInfoModel = mdDeviceTabInfoModelList[groupPosition]
        itemControllerHolder.textLabel.text = mdDeviceInfoModel.headerTitle
        // An empty description collapses the detail label with GONE, so the row takes no space for
        // it.
        if (mdDeviceInfoModel.descriptionInfo.isNotEmpty()) {
            itemControllerHolder.detailTextLabel.text = mdDeviceInfoModel.descriptionInfo
            itemControllerHolder.detailTextLabel.visibility = View.VISIBLE
        } else {
            itemControllerHolder.detailTextLabel.visibility = View.GONE
        }
        itemControllerHolder.leftImageView.setImageResource(mdDeviceInfoModel.leftImage)
        // Matches against the localized alignment_title string, so a row counts as alignment only
        // when its title equals that text in the current locale. Such a row shows only the
        // SaSegment corner image and no bottom images.
        if(mdDeviceInfoModel.headerTitle==thisActivity.getString(R.string.alignment_title)) {
            itemControllerHolder.topRightCornerImageViewTpMgWaSegments.visibility = View.GONE
            itemControllerHolder.bottomImageViewOne.visibility=View.GONE
            itemControllerHolder.bottomImageViewTwo.visibility=View.GONE
            itemControllerHolder.topRightCornerImageViewSaSegment.visibility = View.VISIBLE
            itemControllerHolder.topRightCornerImageViewSaSegment.setImageResource(mdDeviceInfoModel.topRightCornerStatusImage)
        }else{
            itemControllerHolder.topRightCornerImageViewSaSegment.visibility = View.GONE
            itemControllerHolder.topRightCornerImageViewTpMgWaSegments.visibility = View.VISIBLE
            itemControllerHolder.topRightCornerImageViewTpMgWaSegments.setImageResource(mdDeviceInfoModel.topRightCornerStatusImage)
            // The bottom images apply only when leftImage is R.drawable.icon_tire. Other
            // non-alignment rows hide both.
            if(mdDeviceInfoModel.leftImage==R.drawable.icon_tire) {
                // A resource id of 0 means no image. For example, bottomFeatureImageOne = 0 with a
                // nonzero bottomFeatureImageTwo shows only the second bottom view.
                if(mdDeviceInfoModel.bottomFeatureImageOne==0){
                    itemControllerHolder.bottomImageViewOne.visibility=View.GONE
                }else{
                    itemControllerHolder.bottomImageViewOne.visibility=View.VISIBLE
                    itemControllerHolder.bottomImageViewOne.setImageResource(mdDeviceInfoModel.bottomFeatureImageOne)
                }
                if(mdDeviceInfoModel.bottomFeatureImageTwo==0){
                    itemControllerHolder.bottomImageViewTwo.visibility=View.GONE
                }else{
                    itemControllerHolder.bottomImageViewTwo.visibility=View.VISIBLE
                    itemControllerHolder.bottomImageViewTwo.setImageResource(mdDeviceInfoModel.bottomFeatureImageTwo)
                }
            }else {
                itemControllerHolder.bottomImageViewOne.visibility = View.GONE
                itemControllerHolder.bottomImageViewTwo.visibility = View.GONE
            }
        }
    }

    /**
     * getChildrenCount returns 0, so this child API and getGroup are never needed for display.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * The layout resource id serves as the view type, which lets onCreateViewHolder inflate it
     * directly.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.md_device_info_list_item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater: LayoutInflater = thisActivity.layoutInflater
        val itemView: View = layoutInflater.inflate(viewType, parent, false)
        // Any other viewType gets an IconTextViewImageHolder built on the same inflated view.
        if (viewType == R.layout.md_device_info_list_item) {
            return AgSenseViewHolders.ImageTextViewHolder(itemView)
        }
        return AgSenseViewHolders.IconTextViewImageHolder(itemView)
    }
}
