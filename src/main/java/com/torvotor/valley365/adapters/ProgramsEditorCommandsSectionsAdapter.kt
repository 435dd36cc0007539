/*
 * Shows a program step's conditions and commands as a sectioned list, with one header per entry of
 * listDataHeader and child rows looked up in listDataChild by that header's text. Each child row
 * is a list of strings: index 0 is the row name, index 1 its current value and index 2 its field
 * type. The view type chosen for a row decides which holder is created, and the bind methods
 * repeat the same tests so their casts match. Typed values go to onItemClickListener and label
 * taps go to thisFragment.callProgramSubTypesActivity with a page type. setGroups should run
 * before the list is bound, and onItemClickListener must be assigned before any Done action
 * reaches an edit field.
 */
package com.torvotor.valley365.adapters

import android.text.Editable
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.fragments.ProgramEditorFragment
import com.torvotor.valley365.listners.OnItemClickListener
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.programSubScreenOptionsType
import net.renraren.wagnetmobile.views.AgSenseViewHolders.ChildTwoEdittextsViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.CommonChildTextViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.NoResultHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.ProgramConditionGroupViewHolder

/**
 * thisFragment is queried during binding and inside click handlers for the speed marker string,
 * the current step and its position, and the forward or reverse speed checks; thisActivity
 * supplies the inflater, strings, colours and drawables.
 */
class ProgramsEditorCommandsSectionsAdapter(
    var thisFragment: ProgramEditorFragment,
    var thisActivity: AppCompatActivity
) :
    SectionedRecyclerViewAdapter() {
    /**
     * Group titles in display order, so groupPosition indexes this list; each title is also the
     * key for that group's rows in listDataChild.
     */
    var listDataHeader: ArrayList<String> = ArrayList()
    /**
     * Rows per header title; each inner list is read by index, so text rows need at least three
     * entries and speed rows at least two.
     */
    var listDataChild: HashMap<String, ArrayList<ArrayList<String>>> = HashMap()
    /**
     * Being lateinit, it throws UninitializedPropertyAccessException if a Done action fires before
     * it is assigned; only the editor action callbacks use it.
     */
    lateinit var onItemClickListener: OnItemClickListener

    //Items list with groups and child items details
    fun setGroups(
        listDataHeader: ArrayList<String>,
        listDataChild: HashMap<String, ArrayList<ArrayList<String>>>
    ) {
        // The caller's lists are stored as given, and no notify call is made here, so a redraw
        // depends on the caller.
        this.listDataHeader = listDataHeader
        this.listDataChild = listDataChild
    }


    /**
     * View types are layout resource ids, because onCreateViewHolder inflates the viewType value
     * directly; with no headers the single group is the no-results row.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return if (listDataHeader.size == 0) R.layout.list_item_no_results else R.layout.list_item_header_left_image
    }

    /**
     * This test must match the one in onBindChildViewHolder, or the holder cast there fails.
     * Example: a group 1 row whose index 1 value contains the fragment's trimmed marker gets the
     * two-field layout; the same row in group 0 gets the text layout. The !! throws if a header
     * has no entry in listDataChild.
     */
    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return if (listDataChild.size == 0) R.layout.list_item_no_results else {
            val conditionArrraylist =
                listDataChild[listDataHeader[groupPosition]]!![childPosition]
            if (groupPosition == 1 && conditionArrraylist[1].contains(
                    thisFragment
                        .isSpeedPercentageInchesShow().trim())
            ) R.layout.list_item_child_edittextview else R.layout.list_item_child_textview
        }
    }

    /**
     * Groups have no backing object here; binding reads listDataHeader directly.
     */
    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getGroupCount(): Int {
        // At least one group is reported, so the no-results row still has a slot when there are no
        // headers.
        return if (listDataHeader.size > 0) listDataHeader.size else 1
    }

    override fun getGroupId(groupPosition: Int): Long {
        // The position doubles as the id, so ids change when groups are reordered.
        return groupPosition.toLong()
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {

        // A missing header key yields null, but a childPosition past the list's end throws.
        val folderDataArrayList = listDataChild[listDataHeader[groupPosition]]
        return folderDataArrayList?.get(childPosition)
    }


    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Child ids restart at 0 in each group, so they are unique only within a group.
        return childPosition.toLong()
    }

    override fun getChildrenCount(groupPosition: Int): Int {

        // An empty map still reports one child, so the no-results row can be shown.
        return if (listDataChild.size == 0) {
            1
        } else {
            // The !! throws if a header has no matching key in listDataChild.
            listDataChild[listDataHeader[groupPosition]]?.size!!
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = thisActivity.layoutInflater
        val itemView = inflater.inflate(viewType, parent, false)
        // Each layout id from the view-type methods maps to its holder; any other id falls back to
        // the group holder.
        return when (viewType) {
            R.layout.list_item_header_left_image -> {
                ProgramConditionGroupViewHolder(itemView)
            }
            R.layout.list_item_child_textview -> {
                CommonChildTextViewHolder(itemView)
            }
            R.layout.list_item_child_edittextview -> {
                ChildTwoEdittextsViewHolder(itemView)
            }
            R.layout.list_item_no_results -> {
                NoResultHolder(itemView)
            }
            else ->
                ProgramConditionGroupViewHolder(itemView)
        }
    }


    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        if (listDataHeader.size == 0) {
            showNoInfoView(holder)
        } else {
            // The cast relies on getGroupItemViewType having returned the header layout for a
            // non-empty list.
            val conditionHeader = holder as ProgramConditionGroupViewHolder
            if (listDataHeader.size == 0) {
                conditionHeader.itemView.visibility = View.GONE
            } else {
                conditionHeader.imageIcon.visibility = View.VISIBLE
                // Group 0 gets the condition icon, and every later group gets the commands icon.
                if (groupPosition == 0) {
                    conditionHeader.imageIcon
                        .setImageDrawable(thisActivity.resources.getDrawable(R.drawable.icon_condition))
                } else {
                    conditionHeader.imageIcon
                        .setImageDrawable(thisActivity.resources.getDrawable(R.drawable.icon_commands))
                }
                // The header text is the same string used as the key into listDataChild.
                conditionHeader.headerTitle.text = listDataHeader[groupPosition]
            }
        }


    }

    override fun onBindChildViewHolder(
        holder: RecyclerView.ViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        // This branch and the view type check the same empty-map condition, so the holder here is
        // always the no-results holder.
        if (listDataChild.size == 0) {
            showNoInfoView(holder)
        } else {
            // The value at index 1 is tested against the fragment's marker using the same rule as
            // getChildItemViewType.
            val conditionArrraylist =
                listDataChild[listDataHeader[groupPosition]]!![childPosition]
            //Custom percentage Input fields
            if (groupPosition == 1 && conditionArrraylist[1].contains(
                    thisFragment
                        .isSpeedPercentageInchesShow().trim())
            ) {
                // Both fields start empty, with the row name and value shown only as hints.
                val childTwoEdittextsViewHolder = holder as ChildTwoEdittextsViewHolder
                childTwoEdittextsViewHolder.textValue1.hint = conditionArrraylist[0].trim()
                childTwoEdittextsViewHolder.textValue2.hint = conditionArrraylist[1].trim()
                childTwoEdittextsViewHolder.textValue1
                    .setHintTextColor(
                        ContextCompat
                            .getColor(thisActivity, R.color.details_text_color)
                    )
                childTwoEdittextsViewHolder.textValue2
                    .setHintTextColor(
                        ContextCompat
                            .getColor(thisActivity, R.color.details_text_color)
                    )
                // Both fields accept signed decimal numbers.
                childTwoEdittextsViewHolder.textValue1.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                childTwoEdittextsViewHolder.textValue2.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                // On Done with non-empty text, the value is sent with the tag speed_percentage,
                // then the field loses focus and is emptied so its hint shows again. Returning
                // false leaves the Done action unconsumed.
                childTwoEdittextsViewHolder.textValue1
                    .setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
                        if (actionId == EditorInfo.IME_ACTION_DONE && childTwoEdittextsViewHolder.textValue1.text.toString().length > 0) {
                            onItemClickListener.onItemInputOptionsClick(
                                groupPosition,
                                childPosition,
                                "speed_percentage",
                                childTwoEdittextsViewHolder.textValue1.text.toString()
                            )
                            childTwoEdittextsViewHolder.textValue1.clearFocus()
                            childTwoEdittextsViewHolder.textValue1.setText("")
                        }
                        false
                    }
                // Same as the first field, but the value is sent with the tag speed_inches.
                childTwoEdittextsViewHolder.textValue2
                    .setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
                        if (actionId == EditorInfo.IME_ACTION_DONE && childTwoEdittextsViewHolder.textValue2.text.toString().length > 0) {
                            onItemClickListener.onItemInputOptionsClick(
                                groupPosition,
                                childPosition,
                                "speed_inches",
                                childTwoEdittextsViewHolder.textValue2.text.toString()
                            )
                            childTwoEdittextsViewHolder.textValue2.clearFocus()
                            childTwoEdittextsViewHolder.textValue2.setText("")
                        }
                        false
                    }
            } else {
                // Every row that fails the speed test is bound as a text row, so its holder must
                // come from the text layout.
                val childTextHolder = holder as CommonChildTextViewHolder
                childTextHolder.textName.text = conditionArrraylist[0].trim()
                // Index 2 is compared with each field type's string form for this activity; if it
                // matches neither, no visibility is set, and the recycled row keeps its previous
                // state.
                if (conditionArrraylist[2].trim() ==
                    mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(thisActivity)
                ) {
                    // In label mode the value is shown as a tappable label hint, and the edit box
                    // is hidden.
                    childTextHolder.textFieldsLayout.visibility = View.VISIBLE
                    childTextHolder.btnSetCentreCorner.visibility = View.GONE
                    childTextHolder.textValue.visibility = View.GONE
                    childTextHolder.textLabel.visibility = View.VISIBLE
                    childTextHolder.resolveMismatchLayout.visibility = View.VISIBLE
                    childTextHolder.toggleValue.visibility = View.GONE
                    childTextHolder.textLabel.hint = conditionArrraylist[1].trim()
                    childTextHolder.textLabel
                        .setHintTextColor(
                            ContextCompat
                                .getColor(thisActivity, R.color.details_text_color)
                        )
                } else if (conditionArrraylist[2].trim() ==
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        thisActivity
                    )
                ) {
                    // In edit mode only the edit box is shown, with the current value as its hint.
                    childTextHolder.textFieldsLayout.visibility = View.VISIBLE
                    childTextHolder.btnSetCentreCorner.visibility = View.GONE
                    childTextHolder.textValue.visibility = View.VISIBLE
                    childTextHolder.textLabel.visibility = View.GONE
                    childTextHolder.resolveMismatchLayout.visibility = View.GONE
                    childTextHolder.toggleValue.visibility = View.GONE
                    childTextHolder.textValue.hint = Editable.Factory.getInstance()
                        .newEditable(conditionArrraylist[1].trim())
                    childTextHolder.textValue
                        .setHintTextColor(
                            ContextCompat
                                .getColor(thisActivity, R.color.details_text_color)
                        )
                    // The keyboard is chosen by row name: angle takes signed decimals and time
                    // takes digits only. Any other name keeps the input type left by the view's
                    // previous binding.
                    if (childTextHolder.textName
                            .getText()
                            .trim()
                            .equals(thisActivity.getString(R.string.angle_title))
                    ) {
                        childTextHolder.textValue.inputType =
                            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                    } else if (childTextHolder.textName
                            .getText()
                            .trim()
                            .equals(thisActivity.getString(R.string.time))
                    ) {
                        childTextHolder.textValue.inputType = InputType.TYPE_CLASS_NUMBER
                    }
                }
                // This listener is attached to every text row, whatever its field type. Only the
                // angle and time rows forward a value, tagged with that row's title string.
                childTextHolder.textValue
                    .setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
                        if (actionId == EditorInfo.IME_ACTION_DONE && childTextHolder.textValue.text.toString().length > 0) {
                            if (childTextHolder.textName
                                    .getText()
                                    .trim()
                                    .equals(thisActivity.getString(R.string.angle_title))
                            ) {
                                onItemClickListener.onItemInputOptionsClick(
                                    groupPosition,
                                    childPosition,
                                    thisActivity.getString(R.string.angle_title),
                                    childTextHolder.textValue.text.toString()
                                )
                            } else if (childTextHolder.textName
                                    .getText()
                                    .trim()
                                    .equals(thisActivity.getString(R.string.time))
                            ) {
                                onItemClickListener.onItemInputOptionsClick(
                                    groupPosition,
                                    childPosition,
                                    thisActivity.getString(R.string.time),
                                    childTextHolder.textValue.text.toString()
                                )
                            }

                            // The field is cleared on any non-empty Done, even for names that
                            // forwarded nothing.
                            childTextHolder.textValue.clearFocus()
                            childTextHolder.textValue.setText("")
                        }
                        false
                    }

                //Opens the matching sub options screen for the tapped row
                childTextHolder.textLabel.setOnClickListener {

                    // The handler works out the target page from the row name and its current
                    // value. An angle row in label mode ignores taps.
                    if (childTextHolder.textName
                            .getText()
                            .trim()
                            .equals(thisActivity.getString(R.string.angle_title)) &&
                        (conditionArrraylist[2].trim() ==
                               mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(
                            thisActivity
                        ))
                    ) {
                        //Don't allow click option, this is Angle option
                    } else if (childTextHolder.textName
                            .getText()
                            .trim()
                            .equals(thisActivity.getString(R.string.type_title))
                    ) {
                        // The type row opens the condition type page, passing the current value so
                        // that screen can start from it.
                        thisFragment
                            .callProgramSubTypesActivity(
                                programSubScreenOptionsType.CONDITION_TYPE_PAGE,
                                conditionArrraylist[1].trim()
                            )
                    } else if (childTextHolder.textName
                            .getText()
                            .trim()
                            .equals(thisActivity.getString(R.string.speed_short_title))
                    ) {
                        //Pick recent top data for condition option
                        val sourceData = thisFragment.getCurrentStep()
                        // A flat rate or panel speed value always opens the speed page, whatever
                        // the step position. getCurrentStep is read above before this test, even
                        // when it goes unused.
                        if (conditionArrraylist[1]
                                .equals(
                                    thisActivity.getString(R.string.flat_rate_title)
                                ) || conditionArrraylist[1].equals(
                                thisActivity.getString(R.string.panel_speed_title)
                            )
                        ) {
                            thisFragment
                                .callProgramSubTypesActivity(
                                    programSubScreenOptionsType.SPEED_OPTIONS_PAGE,
                                    conditionArrraylist[1].trim()
                                )
                        } else if (thisFragment.getCurrentSelectedStepPosition() == 0) {
                            //If it is starting step, no need to validate the previous sources(Forward/Reverse)
                            thisFragment
                                .callProgramSubTypesActivity(
                                    programSubScreenOptionsType.SPEED_OPTIONS_PAGE,
                                    conditionArrraylist[1].trim()
                                )
                        } else {
                            // For later steps, conditional 1 or 3 checks forward sources and 2 or
                            // 4 checks reverse sources; any other value opens nothing. Example:
                            // step position 2, conditional 3 and forward speed data found opens
                            // nothing; with none found the speed page opens. The !! throws if
                            // getCurrentStep returned null.
                            if (sourceData!!.conditional == 1 ||
                                sourceData.conditional == 3
                            ) {
                                if (thisFragment.isFwdRelatedSpeedDataFound()) {
                                    //We found data from previous forward sources, no need to call the next data screen
                                } else {
                                    thisFragment
                                        .callProgramSubTypesActivity(
                                            programSubScreenOptionsType.SPEED_OPTIONS_PAGE,
                                            conditionArrraylist[1].trim()
                                        )
                                }
                            } else if (sourceData.conditional == 2 ||
                                sourceData.conditional == 4
                            ) {
                                //IF_REVERSE_SOURCE
                                if (thisFragment
                                        .isRevRelatedSpeedDataFound()
                                ) {
                                    //We found data from previous reverse sources, no need to call the next data screen
                                } else {
                                    thisFragment
                                        .callProgramSubTypesActivity(
                                            programSubScreenOptionsType.SPEED_OPTIONS_PAGE,
                                            conditionArrraylist[1].trim()
                                        )
                                }
                            }

                        }

                    } else if (childTextHolder.textName
                            .getText()
                            .trim()
                            .equals(thisActivity.getString(R.string.endgun_1_title))
                    ) {
                        // A value that is none of no change, on or off opens the end gun 1 page
                        // only on the first step; any of those three values opens it at every
                        // step.
                        if (!conditionArrraylist[1].equals(thisActivity.getString(R.string.no_change_title)) &&
                            !conditionArrraylist[1].equals(thisActivity.getString(R.string.on)) &&
                            !conditionArrraylist[1].equals(thisActivity.getString(R.string.off))
                        ) {
                            if (thisFragment.getCurrentSelectedStepPosition() == 0) {
                                thisFragment
                                    .callProgramSubTypesActivity(
                                        programSubScreenOptionsType.ENDGUN_1_OPTIONS_PAGE,
                                        conditionArrraylist[1].trim()
                                    )
                            }
                        } else {
                            thisFragment
                                .callProgramSubTypesActivity(
                                    programSubScreenOptionsType.ENDGUN_1_OPTIONS_PAGE,
                                    conditionArrraylist[1].trim()
                                )
                        }
                    } else if (childTextHolder.textName
                            .getText()
                            .trim()
                            .equals(thisActivity.getString(R.string.endgun_2_title))
                    ) {
                        //End gun - 2
                        if (!conditionArrraylist[1].equals(thisActivity.getString(R.string.no_change_title)) &&
                            !conditionArrraylist[1].equals(thisActivity.getString(R.string.on)) &&
                            !conditionArrraylist[1].equals(thisActivity.getString(R.string.off))
                        ) {
                            // Same rule as end gun 1, but it opens the end gun 2 page.
                            if (thisFragment.getCurrentSelectedStepPosition() == 0) {
                                thisFragment
                                    .callProgramSubTypesActivity(
                                        programSubScreenOptionsType.ENDGUN_2_OPTIONS_PAGE,
                                        conditionArrraylist[1].trim()
                                    )
                            }
                        } else {
                            thisFragment
                                .callProgramSubTypesActivity(
                                    programSubScreenOptionsType.ENDGUN_2_OPTIONS_PAGE,
                                    conditionArrraylist[1].trim()
                                )
                        }
                    }

                }

            }
        }


    }

    /**
     * The cast requires a holder created from the no-results layout. New layout params are set on
     * each bind: wrap content, weight 1 and left gravity, so the label sits to the left and takes
     * up the spare width.
     */
    fun showNoInfoView(holder: RecyclerView.ViewHolder) {
        val noResultsHolder = holder as NoResultHolder
        val titleMessage = thisActivity.getString(R.string.no_info_title)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.weight = 1f
        layoutParams.gravity = Gravity.LEFT
        noResultsHolder.noResultsLabel.layoutParams = layoutParams
        noResultsHolder.noResultsLabel.text = titleMessage
    }


}
