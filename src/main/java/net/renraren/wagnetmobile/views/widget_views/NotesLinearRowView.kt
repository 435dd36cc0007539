/*
 * Holds a single note row: every constructor inflates view_notes_row_itemview into this layout and
 * binds its two text views, so callers can fill them right after construction.
 */
package net.renraren.wagnetmobile.views.widget_views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import net.renraren.wagnetmobile.R

class NotesLinearRowView : LinearLayout {
    lateinit var mContext: Context
    lateinit var notesName: AppCompatTextView
    lateinit var notesText: AppCompatTextView
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    override fun onDraw ( canvas : Canvas) {
        super.onDraw(canvas)

    }

    /**
     * Runs once inside each constructor, so both text fields are set before any caller can read
     * them.
     */
    fun initView(c: Context) {
        mContext = c
        val v: View = inflate(mContext, R.layout.view_notes_row_itemview, this)
        // notesName is bound to the notes_time view; NotesWidgetView writes the formatted time
        // into it.
        notesName = v.findViewById<View>(R.id.notes_time) as AppCompatTextView
        notesText = v.findViewById<View>(R.id.notes_text) as AppCompatTextView
    }




}
