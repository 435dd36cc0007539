/*
 * Shows a notes card for a unit with up to three of its notes, and opens the notes screen when the
 * header is tapped. After the superclass call in setUnitandTempUnit, initView inflates the card,
 * binds its views, wires the header and calls setupView, which rebuilds the rows from
 * thisAgUnit.notes. Each row is a NotesLinearRowView filled by getNoteRowView with the note's time
 * in the unit's time zone and its text.
 */
package net.renraren.wagnetmobile.views.widget_views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.torvotor.valley365.activities.NotesActivity

import java.text.SimpleDateFormat
import java.util.Locale

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter
import net.renraren.wagnetmobile.dataobjects.Note
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.RoundedLinearLayout

class NotesWidgetView : WidgetView {
    private lateinit var headercontentLayout: RoundedLinearLayout
    private lateinit var contentLayout: LinearLayout
    private lateinit var topLayout: LinearLayout
    lateinit var titleLabel: TextView
    lateinit var moreButton: ImageButton
    lateinit var cropLinkAlias: String
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    override fun setUnitandTempUnit(thisUnit: Unit, thisTempUnit: Unit?, replayAdapter: PendingCommandAdapter?) {
        super.setUnitandTempUnit(thisUnit, thisTempUnit, replayAdapter)
        // Follows the superclass call because setupView reads thisAgUnit; each new unit rebuilds
        // the card.
        initView(getContext())
    }

    override fun initView(context: Context) {
        super.initView(context)
        layoutResourceID = R.layout.view_notes_widgetview
        val globals : RenraRenApplication = context.applicationContext as RenraRenApplication
        if (layoutResourceID != -1) {
            val rootView: View = View.inflate(context, layoutResourceID, this)

            headercontentLayout = rootView.findViewById<View>(R.id.headercontent_layout) as RoundedLinearLayout
            topLayout = rootView.findViewById<View>(R.id.top_layout) as LinearLayout
            titleLabel = rootView.findViewById<View>(R.id.title_label) as TextView
            contentLayout = rootView.findViewById<View>(R.id.content_layout) as LinearLayout
            moreButton = rootView.findViewById<View>(R.id.image_button) as ImageButton
            // The whole header is the tap target; NotesActivity is started with no extras, so it
            // gets no unit from this card.
            headercontentLayout.setOnClickListener {
                val intent = Intent(getContext(), NotesActivity::class.java)
                getContext().startActivity(intent)
            }
            setupView()
        }

    }

    fun setupView() {
        // Old rows are dropped first; when the unit has no notes the area stays empty, with no
        // placeholder row.
        contentLayout.removeAllViews()
        titleLabel.text = context.getString(R.string.notes_title)
        if (thisAgUnit != null && thisAgUnit.notes != null && thisAgUnit.notes.size != 0) {
            val reversedIemsList: ArrayList<Note?> =
                ArrayList(thisAgUnit.notes)
            val counter: Int = reversedIemsList.size

            // Show at most the first three notes
            for (i in 0 until counter) {
                // Slots are counted by index, so a null note still uses one of the three: notes
                // [n0, null, n2, n3] give rows for n0 and n2 only.
                if (i != 3) {
                    if (thisAgUnit.notes.size > i) {
                      val note = thisAgUnit.notes[i]
                        if (note != null) {
                          val logItemView = getNoteRowView(note)
                          contentLayout.addView(logItemView)
                      }
                  }
                } else {
                    break
                }
            }
        }
    }


    fun  getNoteRowView(note : Note) : LinearLayout{
        // A fresh row view is built per note; the caller adds it to contentLayout.
        val myItem = NotesLinearRowView(mContext)
        // 12-hour time with its am/pm marker, so 2:05 pm renders as "2:05 PM".
        // Locale.US keeps the marker in English.
        val sdf : SimpleDateFormat = SimpleDateFormat("MM/dd/yy - h:mm a", Locale.US)
        // Formatting in thisAgUnit.timezone shows the time as it is at the unit, not in the
        // phone's own zone.
        sdf.timeZone = thisAgUnit.timezone
        myItem.notesName.text = sdf.format(note.time)
        myItem.notesText.text = note.text
        return myItem
    }


}
