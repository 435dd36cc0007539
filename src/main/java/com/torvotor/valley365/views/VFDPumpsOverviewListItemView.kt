/*
 * Shows one pump of a unit as an overview row, with a page that can toggle it. Call setUnit(Unit)
 * first, then setUnit(Pump); the second call fills the row and builds the page list from both. The
 * pump's currentPage is restored when the row is filled and updated by updateNextPage.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Pump
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout

open class VFDPumpsOverviewListItemView : OverviewListItem {
    /**
     * Set only by setUnit(Pump); createPageArray and updateNextPage read it, so calling them
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var thisPump: Pump
    val mPumpImageView: AppCompatImageView by lazy { findViewById<View>(R.id.pump_image_view) as AppCompatImageView }
    val mLockedImageView: AppCompatImageView by lazy { findViewById<View>(R.id.locked_image) as AppCompatImageView }

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    override fun initView() {
        View.inflate(context, R.layout.vfdpumps_list_item_overview, this)
    }

    /**
     * Only stores the unit and closes any open page; the row's pump content is not redrawn here.
     */
    override fun setUnit(unit: Unit) {
        thisUnit = unit
        if (pageArray.size > 0) {
            dismissPages()
        }
    }

    /**
     * Reads thisUnit for commands, sizing and the page, so setUnit(Unit) must come before this
     * call.
     */
    fun setUnit(pump: Pump) {
        thisPump = pump

        // Set the background config
        if (roundBGCorners) {
            roundedFrameLayout.cornersToRound = RoundedFrameLayout.CornersToRound.All
            roundedFrameLayout.invalidate()
        } else {
            roundedFrameLayout.cornersToRound = RoundedFrameLayout.CornersToRound.None
            // Resource id 0 clears the background drawable, so the row has no panel behind it.
            backgroundLayout.setBackgroundResource(0)
            roundedFrameLayout.invalidate()
        }
        val thisPumpNum = thisPump.id.toString()
        aliasLabel.text = "${context.getString(R.string.pump_title)} $thisPumpNum"
        if (thisPump.running) {
            mPumpImageView.setImageDrawable(context.getDrawable(R.drawable.pump_on_large))
        } else {
            mPumpImageView.setImageDrawable(context.getDrawable(R.drawable.pump_off_large))
        }
        if (thisPump.enabled) {
            // Speed is truncated, not rounded: 42.7 shows as "42%".
            serialLabel.text = pump.speed.toInt().toString() + "%"
        } else {
            serialLabel.text = context.getString(R.string.disabled)
        }
        // A locked pump shows the lock icon and never gets the advance button.
        if (thisPump.locked) {
            advanceButton.visibility = View.GONE
            mLockedImageView.visibility = VISIBLE
        } else {
            // Advance Button
            advanceButton.visibility = GONE

            // Locked icon
            mLockedImageView.visibility = GONE
            // The advance button appears only if the unit offers an enable or disable command for
            // this pump's number, passed as the id string.
            if (thisUnit.hasAvailableCommandForKey(
                    context.getString(R.string.kPumpEnableCmdAbility),
                    thisPumpNum
                ) || thisUnit.hasAvailableCommandForKey(
                    context.getString(R.string.kPumpDisableCmdAbility),
                    thisPumpNum
                )
            ) {
                if (!thisPump.locked) {
                    advanceButton.visibility = VISIBLE
                    advanceButton.setOnClickListener { advancePage() }
                }
            }
        }

        // Set up the Sensor Only Glance View
        val spacingDP = 1
        // The dimension is a float in pixels; toInt drops any fraction.
        val topMargin = thisUnit.context.resources
            .getDimension(R.dimen.overview_page_view_sensors_list_height).toInt()
        val bottomMargin = 0
        defaultSensorGlanceView.setupSensorOnlyViewsForUnit(
            thisUnit, spacingDP, topMargin,
            bottomMargin
        )

        // Grab the Data for sensors for this pump
        val pumpDataArray =
            pump.getDefaultItemDisplayData( context)
        defaultSensorGlanceView.setupSensorViewsForDisplayData(pumpDataArray)
        // Pages are rebuilt before setInitialPage restores the page saved on the pump.
        createPageArray()
        val initialPage: Int = thisPump.currentPage
        setInitialPage(initialPage)
    }

    override fun createPageArray() {
        pageArray = ArrayList<View>()
        // Named like the overview's pages: advancePage logs the shown page's name.
        pageNamesArray = ArrayList<String>()
        var lp: RelativeLayout.LayoutParams
        // For the VRI module both lists stay empty, so this row has no pages.
        if ((thisUnit.context.applicationContext as RenraRenApplication).selectedModule == RenraRenApplication.moduleType.MODULE_VRI) {
            return
        } else {
            lp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            var view: OverviewPageViewToggleSwitch =
                OverviewPageViewToggleSwitch(context, false)
            view.setUnit(thisUnit)
            view.setUnit(thisPump)
            if (!roundBGCorners) {
                // Corners are squared only on phones when the row itself is square; tablets keep
                // them rounded.
                if (!thisUnit.context.resources.getBoolean(R.bool.isTablet)) {
                    view.removeRoundedCorners()
                }
            }
            view.closeButton.setOnClickListener(View.OnClickListener { dismissPages() })
            view.advanceButton.setOnClickListener(View.OnClickListener { advancePage() })
            view.sendButton.setOnClickListener(View.OnClickListener { sendAction() })
            topLayout.addView(view, lp)
            // The page is added hidden, so the row stays visible until a page is shown.
            view.setVisibility(INVISIBLE)
            pageArray.add(view)
            pageNamesArray.add("pump_state")
        }
    }

    override fun updateNextPage(nextPage: Int) {
        this.nextPage = nextPage
        // The saved page is one below nextPage: nextPage 2 stores currentPage 1.
        thisPump.currentPage = nextPage - 1
    }
}
