/*
 * Lists the activity's categoriesList as single-choice rows, and the row whose categoryId equals
 * selectedCategory.toInt() shows the check image. Tapping any other row writes a new
 * DeviceCategoryFilter into the activity's selectedCategory and rebinds all rows, which moves the
 * check.
 */
package com.torvotor.valley365.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.CategoryListActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class CategoryListAdapter(val thisActivity: CategoryListActivity) : SectionedRecyclerViewAdapter() {

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_right_image
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    /**
     * One group per category with no children, so the row count follows categoriesList.
     */
    override fun getGroupCount(): Int {
        return thisActivity.categoriesList.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val h = holder as AgSenseViewHolders.DetailTextViewImageHolder
        h.textLabel.visibility = View.VISIBLE
        h.detailTextLabel.visibility = View.GONE
        h.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
        val thisCategory = thisActivity.categoriesList[groupPosition]
        h.textLabel.setText(thisCategory.categoryName)

        // Compares the row's categoryId with the current filter's integer value.
        if (thisCategory.categoryId == thisActivity.selectedCategory.toInt()) {
            h.imageView.visibility = ImageView.VISIBLE
            h.itemView.setClickable(false)
        } else {
            h.imageView.visibility = ImageView.INVISIBLE
            h.itemView.setOnClickListener(View.OnClickListener {
                // The new filter is derived from the row position via setType, not from
                // thisCategory.categoryId.
                val thisFilterOption: RenraRenApplication.DeviceCategoryFilter = RenraRenApplication.DeviceCategoryFilter.setType(groupPosition)
                thisActivity.selectedCategory = thisFilterOption
                notifyDataSetChanged()
            })
        }

    }

    /**
     * viewType is the layout id from getGroupItemViewType, inflated as is.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = thisActivity.layoutInflater.inflate(viewType, parent, false)
        return AgSenseViewHolders.DetailTextViewImageHolder(v)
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

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
    }

}
