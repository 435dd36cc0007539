/*
 * Binds a list of saved SIS favorites to rows that show a numbered title, a stop distance and an
 * SIS drawing. For each row it copies the supplied `PivotController`, sets the copy's stop angle
 * to the favorite's angle, and uses that copy both for the distance text and for the table button
 * drawing. Select and delete taps are passed to the activity through `SISFavoriteEventListener`. A
 * null list shows zero rows.
 */
package net.renraren.wagnetmobile.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.SISFavoriteListActivity
import net.renraren.wagnetmobile.databinding.SisFavoriteListItemBinding
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.SISFavorite
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.listners.SISFavoriteEventListener

/**
 * This class is responsible for binding data to SIS favorite
 * views on the SISFavoriteListActivity's recyclerview.
 */
class SISFavoriteListAdapter(activityContext: SISFavoriteListActivity,
                             val tempUnit: PivotController)
    : RecyclerView.Adapter<SISFavoriteListAdapter.SisListViewHolder>() {

    /** @property mSISFavorite Reference to the ArrayList of SISFavorite Models.*/
    var mSISFavorite: ArrayList<SISFavorite>? = null

    //UI stuff
    var context: Context? = activityContext
    /**
     * The cast runs at construction, so the activity must implement `SISFavoriteEventListener` or
     * creating the adapter throws `ClassCastException`.
     */
    val listener: SISFavoriteEventListener = activityContext as SISFavoriteEventListener


    inner class SisListViewHolder(var mDeveloperListItemBinding: SisFavoriteListItemBinding)
        : RecyclerView.ViewHolder(mDeveloperListItemBinding.root)

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SisListViewHolder {
        val developerListItemBinding =
                DataBindingUtil.inflate<SisFavoriteListItemBinding>(
                        LayoutInflater.from(viewGroup.context),
                 R.layout.sis_favorite_list_item,
                    viewGroup,
                    false
                )
        /**
         * Replaces the activity context with the parent view's context, which is then used for
         * string lookup in binding.
         */
        context = viewGroup.context
        return SisListViewHolder(developerListItemBinding)
    }

    override fun onBindViewHolder(mSisListViewHolder: SisListViewHolder, i: Int) {
        val thisSisFavorite = mSISFavorite!![i]

        // Each row works on its own copy so that setting a stop angle never changes the shared
        // `tempUnit`. The stop distance is read from this copy after its angle is set.
        val tempPivotController: PivotController? = tempUnit.copy() as PivotController?
        tempPivotController?.stopAngleEnabled = true
        tempPivotController?.stopAtAngle = thisSisFavorite.angle

        // The title number is one-based, so row 0 shows 1. If the copy is null, the distance and
        // unit arguments are null.
        val displayName = context?.getString(R.string.saved_sis_title,
            i + 1,
            tempPivotController?.let { formatValue(it.stopDistance) },
            tempPivotController?.sisUnitLabel)

        mSisListViewHolder.mDeveloperListItemBinding.sisFavorite = thisSisFavorite
        mSisListViewHolder.mDeveloperListItemBinding.angle.text = displayName

        //For rendering SIS images.
        mSisListViewHolder.mDeveloperListItemBinding.tableButton.thisUnit = tempPivotController
        mSisListViewHolder.mDeveloperListItemBinding.tableButton.thisTable = null
        mSisListViewHolder.mDeveloperListItemBinding.tableButton.drawSIS = true
        mSisListViewHolder.mDeveloperListItemBinding.tableButton.shouldDrawTable = true
        mSisListViewHolder.mDeveloperListItemBinding.tableButton.alpha = 1.0f

        // Both callbacks look the favorite up again by the bound index `i` when tapped, and pass
        // that same index to the listener.
        mSisListViewHolder.mDeveloperListItemBinding.selectButton.setOnClickListener {
            listener.onFavoriteSISSelected(mSISFavorite!![i], i) }

        mSisListViewHolder.mDeveloperListItemBinding.deleteButton.setOnClickListener {
            listener.onFavoriteSISDeleted(mSISFavorite!![i], i) }
    }

    override fun getItemCount(): Int {
        return if (mSISFavorite != null) mSISFavorite!!.size else 0
    }

    /**
     * Picks the decimal count from the unit's lateral type, its `isCommanderVP` flag and whether
     * it shows metric units. For example, 1234.567 becomes "1,234.57" for a non-circle commander
     * VP in metric, and "1,234.6" in imperial. Another non-circle unit shows "1,235". A circle
     * always uses one decimal.
     */
    fun formatValue(stopAngle: Double): String {
        val noDecimals = DecimalFormat("#,##0")
        val oneDecimal = DecimalFormat("#,##0.0")
        val twoDecimals = DecimalFormat("#,##0.00")

        return if (tempUnit.lateral != RenraRenApplication.lateralType.CIRCLE) {
            if (tempUnit.isCommanderVP)
                if (tempUnit.shouldDisplayMetricUnits())
                    twoDecimals.format(stopAngle)
                else
                    oneDecimal.format(stopAngle)
            else
                noDecimals.format(stopAngle)
        } else {
            oneDecimal.format(stopAngle)
        }
    }
}
