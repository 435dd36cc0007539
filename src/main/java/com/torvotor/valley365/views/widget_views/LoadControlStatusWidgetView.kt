/*
 * Shows a load control status card for the device in thisAgUnit. It displays a single message when
 * the unit is under load control or has no events, or a short list of date rows for overrides or a
 * pending load control event. initView inflates and binds the views, wires the header to open the
 * load control screen, and then calls setupView, which picks the state and rebuilds the rows. The
 * row builders and getStrForDate turn each event or override into a NotesLinearRowView, with dates
 * shown in the unit's time zone.
 */
package com.torvotor.valley365.views.widget_views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.torvotor.valley365.activities.DeviceActivity

import java.text.DateFormat
import java.util.Date

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.LoadControlEvent
import net.renraren.wagnetmobile.dataobjects.LoadControlOverride
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.RoundedLinearLayout
import net.renraren.wagnetmobile.views.widget_views.NotesLinearRowView
import net.renraren.wagnetmobile.views.widget_views.WidgetView

class LoadControlStatusWidgetView : WidgetView {
    /**
     * These lateinit views are assigned only in initView, so setupView and the row builders must
     * not run before it.
     */
    lateinit var topLayout: LinearLayout
    lateinit var headercontentLayout: RoundedLinearLayout
    lateinit var titleLabel: TextView
    lateinit var detailLabel: TextView
    lateinit var contentLayout: LinearLayout


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun initView(context: Context) {
        super.initView(context)
        this.layoutResourceID = R.layout.view_load_control_status_widget
        if (this.layoutResourceID != -1) {
            val layoutView: View = inflate(context, this.layoutResourceID, this)

            headercontentLayout = layoutView.findViewById<View>(R.id.headercontent_layout) as RoundedLinearLayout
            topLayout = layoutView.findViewById<View>(R.id.top_layout) as LinearLayout
            titleLabel = layoutView.findViewById<View>(R.id.title_label) as TextView
            detailLabel = layoutView.findViewById<View>(R.id.detail_text_label) as TextView
            contentLayout = layoutView.findViewById<View>(R.id.content_layout) as LinearLayout

            // Tapping the header requires thisActivity to be set and to be a DeviceActivity,
            // otherwise the cast throws.
            headercontentLayout.setOnClickListener(OnClickListener {
                (thisActivity!! as DeviceActivity).presentLoadControlActivity()
            })
            setupView()
        }
    }

    /**
     * States are checked in order: under load control wins over any pending or override state, and
     * the fallback shows a no-events message.
     */
    fun setupView() {
        titleLabel.setText(context.getString(R.string.load_control_title))
        if (thisAgUnit.underLoadControl) {
            detailLabel.setVisibility(VISIBLE)
            contentLayout.setVisibility(GONE)
            detailLabel.setText(context.getString(R.string.under_load_control_title))
        } else if (thisAgUnit.pendingLoadControl || thisAgUnit.pendingOverride || thisAgUnit.underOverride) {
            detailLabel.setVisibility(GONE)
            contentLayout.setVisibility(VISIBLE)
            // Rows are cleared first so that calling setupView again does not stack duplicate
            // rows.
            contentLayout.removeAllViews()
            // Overrides take priority over a pending load control event when both flags are set.
            if (thisAgUnit.underOverride || thisAgUnit.pendingOverride) {
                // If the override array is null or empty, the content area is still shown but
                // holds no rows.
                if (thisAgUnit.overrideArray != null && thisAgUnit.overrideArray
                        .size > 0
                ) {
                    // At most three overrides are shown. With five overrides the loop adds rows
                    // for indices 0, 1 and 2; with two it adds 0 and 1 and skips 2.
                    for (x in 0..2) {
                        if (x < thisAgUnit.overrideArray
                                .size
                        ) {
                            val thisOverride =
                                thisAgUnit.overrideArray[x] as LoadControlOverride
                            val thisContentRow = getOverrideRow(thisOverride)
                            contentLayout.addView(thisContentRow)
                        }
                    }
                }
            } else if (thisAgUnit.pendingLoadControl) {
                // Only the first load control event is shown, even if the array holds more.
                if (thisAgUnit.loadControlArray != null && thisAgUnit.loadControlArray
                        .size > 0
                ) {
                    val thisEvent =
                        thisAgUnit.loadControlArray[0] as LoadControlEvent
                    val thisContentRow = getLoadControlRow(thisEvent)
                    contentLayout.addView(thisContentRow)
                }
            }
        } else {
            // Reached when none of the load control or override flags is set.
            detailLabel.setVisibility(VISIBLE)
            contentLayout.setVisibility(GONE)
            detailLabel.setText(context.getString(R.string.no_events_title))
        }
    }

    /**
     * The row label is the start date and time, extended to "start - stop" when stopDate is set;
     * the note text is the fixed override title.
     */
    fun getOverrideRow(thisOverride: LoadControlOverride): LinearLayout {
        val newRow = NotesLinearRowView(mContext)
        var text: String? = getStrForDate(thisOverride.startDate)
        thisOverride.stopDate?.let { text += " - " + getStrForDate(it) }
        newRow.notesName
            .setText(text)
        newRow.notesText.setText(getContext().getString(R.string.load_control_override_title))
        return newRow
    }

    /**
     * Event rows show only the start date and time, paired with the approaching load control
     * title.
     */
    fun getLoadControlRow(thisLoadControlEvent: LoadControlEvent): LinearLayout {
        val newRow = NotesLinearRowView(mContext)
        val text = getStrForDate(thisLoadControlEvent.startDate)
        newRow.notesName
            .setText(text)
        newRow.notesText.setText(getContext().getString(R.string.approaching_load_control_title))
        return newRow
    }

    /**
     * Builds "date time" text: the date part comes from getSemanticStringForDate given a short
     * date formatter, and the time part comes from a short time formatter.
     */
    fun getStrForDate(date: Date): String {
        val formatter = DateFormat.getDateInstance(DateFormat.SHORT)
        // Both formatters take the unit's time zone rather than their default, so the date part
        // and the time part agree with each other.
        formatter.timeZone = thisAgUnit.timezone
        val dateStr =
            RenraRenApplication.getSemanticStringForDate(context, date, formatter)
        val timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT)
        timeFormatter.timeZone = thisAgUnit.timezone
        val timeStr = timeFormatter.format(date)
        return "$dateStr $timeStr"
    }


}
