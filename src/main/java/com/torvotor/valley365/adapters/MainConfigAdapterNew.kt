/*
 * Backs a sectioned RecyclerView that lists one unit's configuration settings. Each group is a
 * header string, and each child row is a list of strings holding title, value, field type and an
 * optional state flag. Callers must first provide data with setUnit and setGroups, and set both
 * listeners through their setter functions. Binding and click handlers read those lateinit
 * properties directly. onBindChildViewHolder uses the field-type string to choose which widgets to
 * show and the row title to choose the input type and handlers. Setting edits go through
 * unitSelected to ChildSelectionListener.onChildClick with a numeric field code. Mismatch and
 * review taps go to OnClickListner.onItemClick, with texts built by getReference and getUnitLabel.
 * When there is no data, the adapter reports one placeholder group and child that show a "no info"
 * label.
 */
package com.torvotor.valley365.adapters

import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.util.TypedValue
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.accountmodule.extensions.setMargins
import com.torvotor.valley365.fragments.MainConfigFragmentNew
import com.torvotor.valley365.listners.OnClickListner
import com.torvotor.valley365.utils.TextUtils

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.CommanderVP
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.PanelMismatchPopUpSelectionType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.PanelMismatchPopupType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotLengthEnum
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.revolutionTime
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.selectValue
import net.renraren.wagnetmobile.utilities.PanelMismatchAnalyticsManager
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * Open so that subclasses can override unitLabel, unit and margin, the three open helpers that
 * supply unit strings and dp-to-pixel conversion for the texts and margins built here.
 */
open class MainConfigAdapterNew(thisActivity: AppCompatActivity, mainConfigFragment: MainConfigFragmentNew) :
    SectionedRecyclerViewAdapter() {
    /**
     * Serves as the inflater source, the Resources and string lookup, and the Context for colors
     * and spans. Almost every comparison below matches a row title against a string fetched
     * through it.
     */
    var thisActivity: AppCompatActivity = thisActivity
    /**
     * Read by isDisable through selectToEdit(). Written (runTime, pivotLen) just before certain
     * unitSelected calls, so the listener can see which variant of a run-time or length row was
     * edited.
     */
    var mainConfigFragment: MainConfigFragmentNew = mainConfigFragment
    /**
     * Group titles in display order. The index is the group position and the string is the key
     * into listDataChild, so each header needs a matching entry there to have rows.
     */
    var listDataHeader = arrayListOf<String>()
    /**
     * Header title to rows. Each row is read as [0] title, [1] value, [2] field type, and
     * optionally [3] a state string such as review or mismatch.
     */
    var listDataChild = hashMapOf<String, ArrayList<ArrayList<String>>>()
    /**
     * Must be set through setUnit before the first bind, because both bind methods and the helpers
     * read it. Reading a lateinit property before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tempUnit: Unit
    /**
     * Whole numbers with grouping. Under the default half-even rounding, 1234.5 formats as "1,234"
     * and 1234.6 as "1,235" in a locale that groups with commas.
     */
    val df0 = DecimalFormat("#,##0")
    /**
     * One fixed decimal with grouping, for example 3.14 becomes "3.1" and 12000 becomes
     * "12,000.0".
     */
    val df1 = DecimalFormat("#,##0.0")
    /**
     * Up to five decimals with trailing zeros dropped, for example 1.50 becomes "1.5" and 1234
     * becomes "1,234".
     */
    val df2: DecimalFormat = DecimalFormat("#,##0.#####")

    /**
     * Replaces the unit that every later bind and helper reads. Holders already on screen keep
     * their old state until the adapter rebinds them.
     */
    fun setUnit(unit: Unit) {
        tempUnit = unit
    }


    /**
     * Receives every setting change from the rows. The field code tells the receiver which setting
     * changed, and resValue carries the new text, toggle state ("true"/"false") or button title.
     */
    interface ChildSelectionListener {
        fun onChildClick(
            selectedGroupIndex: Int,
            selectedChildIndex: Int, resValue: String,
            selectedPositionFiled: Int
        )
    }

    /**
     * The JvmName renames the generated property setter. Without it, the JVM signature would clash
     * with the explicit setChildSelectionListener function just below.
     */
    @set:JvmName("assignChildSelectionListener")
    lateinit var childSelectionListener: ChildSelectionListener
    /**
     * Must be called before any row click, toggle or editor action. unitSelected reads the
     * lateinit property without a check.
     */
    fun setChildSelectionListener(listener: ChildSelectionListener) { childSelectionListener = listener }

    /**
     * Stores the caller's list and map references as they are; nothing is copied. Nothing here
     * triggers a redraw, so the caller must notify the adapter after changing data.
     */
    fun setGroups(
        listDataHeader: ArrayList<String>,
        listDataChild: HashMap<String, ArrayList<ArrayList<String>>>
    ) {
        this.listDataHeader = listDataHeader
        this.listDataChild = listDataChild
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType is itself a layout resource id, as returned by getGroupItemViewType and
        // getChildItemViewType. That lets it be inflated directly. attachToRoot is false because
        // RecyclerView attaches the view itself.
        val layoutInflater = thisActivity.layoutInflater
        val itemView: View = layoutInflater.inflate(viewType, parent, false)
        // Maps each layout id to its holder class. Any id not listed gets a CommonGroupViewHolder.
        return when (viewType) {
            R.layout.list_item_header_textview -> AgSenseViewHolders.CommonGroupViewHolder(itemView)
            R.layout.list_item_no_results -> AgSenseViewHolders.NoResultHolder(itemView)
            R.layout.list_item_child_textview -> AgSenseViewHolders.CommonChildTextViewHolder(
                itemView
            )
            else -> AgSenseViewHolders.CommonGroupViewHolder(itemView)
        }
    }

    /**
     * Never returns zero. With no headers it reports one group, so the placeholder produced by
     * getGroupItemViewType and showNoInfoView has a slot.
     */
    override fun getGroupCount(): Int {
        return when {
            listDataHeader.size > 0 -> {
                listDataHeader.size
            }
            else -> {
                1
            }
        }
    }

    /**
     * Binds a header row. It resets margins, subtitle and help-button state on every bind because
     * holders are recycled. Only the headers listed in the when block get a subtitle or help
     * button.
     */
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        if (listDataHeader.size == 0) {
            // Reached only in the placeholder case, where getGroupItemViewType returned the
            // no-results layout. That makes the holder a NoResultHolder, which showNoInfoView
            // casts to.
            holder?.let { showNoInfoView(it) }
        } else {
            // With at least one header, getGroupItemViewType returned the header layout, so this
            // cast matches the holder created in onCreateViewHolder.
            val groupHolder: AgSenseViewHolders.CommonGroupViewHolder =
                holder as AgSenseViewHolders.CommonGroupViewHolder
            if (listDataHeader.size == 0) {
                groupHolder.itemView.visibility = View.GONE
            } else {
                groupHolder.headerTitle.typeface = Typeface.DEFAULT_BOLD
                groupHolder.headerTitle.text = listDataHeader[groupPosition]

                // Converts 16dp to pixels using the screen density, then truncates. At density 2.0
                // this gives 32 px; at 2.625 it gives 42 px.
                val topMargin =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16f,
                        thisActivity.resources.displayMetrics
                    )
                        .toInt()
                // 8dp in pixels, truncated the same way. At density 2.0 this gives 16 px. It is
                // used as the tighter bottom margin for headers that show a subtitle.
                val bottomMargin =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8f,
                        thisActivity.resources.displayMetrics
                    )
                        .toInt()
                // Default margins for headers without a subtitle. The matching branches below
                // override the title margin, so a recycled holder does not keep another header's
                // layout.
                groupHolder.headerTitle.setMargins(0, topMargin, 0, topMargin)
                groupHolder.helpButton.setMargins(0, topMargin, 0, bottomMargin)
                groupHolder.headerSubTitle.setMargins(0, 0, 0, topMargin)
                // Hidden by default and made visible only by the water-application and ar_as
                // branches. INVISIBLE, rather than GONE, keeps its space in the layout.
                groupHolder.helpButton.visibility = View.INVISIBLE
                // Headers are matched by their localized display text. Renaming any of these
                // string resources changes which header gets a subtitle or help button.
                when (listDataHeader[groupPosition]) {
                    thisActivity.resources.getString(R.string.full_run_time_title) -> {
                        groupHolder.headerTitle.setMargins(0, topMargin, 0, bottomMargin)
                        groupHolder.headerSubTitle.visibility = View.VISIBLE
                        groupHolder.headerSubTitle.text =
                            thisActivity.resources.getString(R.string.full_run_time_sub_title)
                    }
                    thisActivity.resources.getString(R.string.map_location_title) -> {
                        groupHolder.headerTitle.setMargins(0, topMargin, 0, bottomMargin)
                        groupHolder.headerSubTitle.visibility = View.VISIBLE
                        groupHolder.headerSubTitle.text =
                            thisActivity.resources.getString(R.string.map_location_sub_title)
                    }
                    thisActivity.resources.getString(R.string.water_application_title) -> {
                        groupHolder.headerSubTitle.visibility = View.GONE
                        // The && short-circuits, so the PivotController cast is evaluated only
                        // when isIconLink is true. For such a unit the cast must succeed or it
                        // throws. Subtitle and help appear only for a CIRCLE lateral.
                        if (tempUnit.isIconLink
                            && (tempUnit as PivotController).lateral == lateralType.CIRCLE
                        ) {
                            groupHolder.headerTitle.setMargins(0, topMargin, 0, bottomMargin)
                            groupHolder.headerSubTitle.visibility = View.VISIBLE
                            groupHolder.helpButton.visibility = View.VISIBLE
                            groupHolder.helpButton.setBackgroundResource(R.drawable.main_blue_circle)
                            groupHolder.headerSubTitle.text =
                                thisActivity.resources.getString(R.string.water_application_sub_title)
                            groupHolder.helpButton.setOnClickListener {
                                // false means the help content is sent as plain rather than
                                // spannable text. The resolve-mismatch path calls the same helper
                                // with true.
                                showReference(false)
                            }
                        }
                    }
                    thisActivity.resources.getString(R.string.ar_as_title) -> {
                        groupHolder.headerTitle.setMargins(0, topMargin, 0, bottomMargin)
                        groupHolder.headerSubTitle.visibility = View.VISIBLE
                        groupHolder.helpButton.visibility = View.VISIBLE
                        groupHolder.helpButton.setBackgroundResource(R.drawable.main_blue_circle)
                        groupHolder.headerSubTitle.text =
                            thisActivity.resources.getString(R.string.autorev_autostop_desc)

                        groupHolder.helpButton.setOnClickListener {
                            // Opens the single-entry ARAS help through onHelpClick, not
                            // onHelpIconClick.
                            showARASReference(false)
                        }
                    }
                    else -> {
                        groupHolder.headerSubTitle.visibility = View.GONE
                    }
                }
            }
            // Clears any click listener, so tapping a header does nothing. Header help is reached
            // only through helpButton.
            groupHolder.itemView.setOnClickListener(null)
        }
    }

    /**
     * Binds one setting row in three stages. It resets shared widget state. It shows widgets for
     * the field type in dataChild[2]. It then enables or disables the row from
     * tempUnit.allowsConfig() and wires handlers. Those handlers map the row title to a numeric
     * field code passed to unitSelected.
     */
    override fun onBindChildViewHolder(
        holder: RecyclerView.ViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ) {
        if (listDataChild.size == 0) {
            // The placeholder child exists only when the map is empty (see getChildItemViewType).
            // In that case the holder is a NoResultHolder.
            holder?.let { showNoInfoView(it) }
        } else {
            val childHolder: AgSenseViewHolders.CommonChildTextViewHolder =
                holder as AgSenseViewHolders.CommonChildTextViewHolder
            // Row data: [0] title, [1] value, [2] field type, [3] optional review/mismatch state
            val dataChild =
                listDataChild[listDataHeader[groupPosition]]!![childPosition]
            // The predicate removes leading and trailing characters up to and including space,
            // which covers control characters too. For example " Alias\n" becomes "Alias". Every
            // title, value and state comparison below uses the same trim.
            var label = dataChild[0].trim { it <= ' ' }

            childHolder.textName.text = label
            // The next block resets every piece of per-row state, such as error text, margins,
            // info text, image and subtitle style. A recycled holder must not show a previous
            // row's mismatch or styling.
            childHolder.resolveMismatchError.visibility = View.GONE
            // Default label margins of 18dp on top, right and bottom. A mismatch row replaces them
            // just below with 10dp top and 4dp bottom, leaving room for the error line.
            childHolder.textLabel.setMargins(
                0, margin(18f),
                margin(18f), margin(18f)
            )
            childHolder.infoTv.visibility = View.GONE
            childHolder.imageView.visibility = View.GONE
            childHolder.subTv.setTextColor(
                ContextCompat.getColor(
                    thisActivity,
                    R.color.grey_secondary
                )
            )
            childHolder.subTv.setMargins(0, margin(8f), 0, 0)
            childHolder.subTv.setTextSize(COMPLEX_UNIT_SP, 12f)
            // True only when the row has at least four entries. Rows with three entries have no
            // state and skip every state check.
            if (dataChild.indices.contains(3)) {
                val errorLabel = dataChild[3].trim { it <= ' ' }
                // A row is shown as an error when its state equals the resolve_mismatch or
                // invalid_value string. Later, the text shown here decides which path a tap on it
                // takes.
                if (errorLabel == thisActivity.getString(R.string.resolve_mismatch) || errorLabel == thisActivity.getString(
                        R.string.invalid_value
                    )
                ) {
                    childHolder.textLabel.setMargins(
                        0, margin(10f),
                        margin(18f), margin(4f)
                    )
                    childHolder.resolveMismatchError.visibility = View.VISIBLE
                    childHolder.resolveMismatchError.text = errorLabel
                    // Appends a marker to the title and colors it. For example "Pivot Length"
                    // becomes "Pivot Length*", where only the asterisk gets the error color and
                    // bold span through TextUtils.
                    val resolveMismatchLabel = "$label*"
                    childHolder.textName.text =
                        TextUtils.applyColorAndBoldSpan(
                            thisActivity,
                            resolveMismatchLabel,
                            "*",
                            R.color.error
                        )
                }
            }

            // Field types are compared as localized strings from
            // mainconfigSettingFiledType.toString. A type matching none of the four branches
            // leaves the widget visibility as the previous row on this holder set it.
            if (dataChild[2].trim { it <= ' ' } == mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(
                    thisActivity
                )
            ) {
                // Read-only field: textLabel is shown and carries the value as its hint. Tapping
                // it runs the label click dispatch below. textValue and toggleValue stay hidden.
                childHolder.subTv.visibility = View.GONE
                childHolder.errorTv.visibility = View.GONE
                childHolder.textFieldsLayout.visibility = View.VISIBLE
                childHolder.btnSetCentreCorner.visibility = View.GONE
                childHolder.setCenterReference.visibility = View.GONE
                childHolder.textValue.visibility = View.GONE
                childHolder.textLabel.visibility = View.VISIBLE
                childHolder.resolveMismatchLayout.visibility = View.VISIBLE
                childHolder.toggleValue.visibility = View.GONE
                // The value goes into the hint, not the text, so the label shows it greyed in
                // details_text_color.
                childHolder.textLabel.hint = dataChild[1].trim { it <= ' ' }
                childHolder.textLabel.setHintTextColor(
                    ContextCompat.getColor(
                        thisActivity,
                        R.color.details_text_color
                    )
                )
                // A review state only makes subTv visible here. Its clickable text is set by
                // setReviewText in the allowed or disallowed block further down.
                if (dataChild.indices.contains(3)) {
                    val review =
                        dataChild[3].trim { it <= ' ' }
                    if (review == thisActivity.getString(R.string.review_text)) {
                        childHolder.subTv.visibility = View.VISIBLE
                    }
                }
            } else if (dataChild[2].trim { it <= ' ' } == mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                    thisActivity
                )
            ) {
                // Editable field: only textValue is shown. Its hint is the current value and its
                // text starts empty, so typing enters a new value rather than editing the old one.
                childHolder.subTv.visibility = View.GONE
                childHolder.errorTv.visibility = View.GONE
                childHolder.textFieldsLayout.visibility = View.VISIBLE
                childHolder.btnSetCentreCorner.visibility = View.GONE
                childHolder.setCenterReference.visibility = View.GONE
                childHolder.textValue.visibility = View.VISIBLE
                childHolder.textLabel.visibility = View.GONE
                childHolder.resolveMismatchLayout.visibility = View.GONE
                childHolder.toggleValue.visibility = View.GONE
                childHolder.textValue.hint =
                    Editable.Factory.getInstance().newEditable(dataChild[1].trim { it <= ' ' })
                childHolder.textValue.setHintTextColor(
                    ContextCompat.getColor(
                        thisActivity,
                        R.color.details_text_color
                    )
                )
                if (dataChild.indices.contains(3)) {
                    val review =
                        dataChild[3].trim { it <= ' ' }
                    if (review == thisActivity.getString(R.string.review_text)) {
                        childHolder.subTv.visibility = View.VISIBLE
                    }
                }
                // The input type follows the displayed title. The alias is plain text with
                // suggestions turned off through the visible-password variation. The three later
                // lists give whole numbers, unsigned decimals, and signed decimals.
                if (childHolder.textName.text.trim() == thisActivity.getString(R.string.alias_title)) {
                    childHolder.textValue.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                } else if (childHolder.textName.text.trim()
                        .startsWith(thisActivity.getString(R.string.pivot_length_title))
                    || childHolder.textName.text.trim()
                        .startsWith(thisActivity.getString(R.string.linear_length_title))
                    || childHolder.textName.text.trim()
                        .startsWith(thisActivity.getString(R.string.endgun_length_title))
                    || childHolder.textName.text.trim()
                        .equals(thisActivity.getString(R.string.graphical_min_angle_title))
                    || childHolder.textName.text.trim()
                        .equals(thisActivity.getString(R.string.graphical_max_angle_title))
                    || childHolder.textName.text.trim()
                        .equals(thisActivity.getString(R.string.pivot_road_angle_title))
                    || childHolder.textName.text.trim()
                        .startsWith(thisActivity.getString(R.string.yearly_allotment_title))
                    || childHolder.textName.text.trim()
                        .equals(thisActivity.getString(R.string.pressure_delay_title))
                    || childHolder.textName.text.trim()
                        .equals(thisActivity.getString(R.string.panel_zero_angle_title_new))
                    || childHolder.textName.text.trim()
                        .equals(thisActivity.getString(R.string.auto_reverse_stop_delay_title))
                ) {
                    // Digits only: no sign and no decimal point. These titles include the lengths,
                    // angles, allotment and delays.
                    childHolder.textValue.inputType = InputType.TYPE_CLASS_NUMBER
                } else if (childHolder.textName.text.trim()
                        .startsWith(thisActivity.getString(R.string.voltage_at_0_title))
                    || childHolder.textName.text.trim()
                        .startsWith(thisActivity.getString(R.string.pivot_flow_rate_title))
                    || childHolder.textName.text.trim()
                        .startsWith(thisActivity.getString(R.string.linear_flow_rate_title))
                    || childHolder.textName.text.trim()
                        .startsWith(thisActivity.getString(R.string.minimum_app_depth_title))
                    || childHolder.textName.text.trim()
                        .startsWith(thisActivity.getString(R.string.endgun_flow_rate_title))
                ) {
                    // Decimal point allowed but no sign, for flow rates, voltage at 0 and minimum
                    // application depth.
                    childHolder.textValue.inputType =
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                } else if (childHolder.textName.text.trim()
                        .equals(thisActivity.getString(R.string.gps_longitude))
                    || childHolder.textName.text.trim()
                        .equals(thisActivity.getString(R.string.gps_latitude))
                    || childHolder.textName.text.trim()
                        .equals(thisActivity.getString(R.string.linear_gps_latitude))
                    || childHolder.textName.text.trim()
                        .equals(thisActivity.getString(R.string.linear_gps_longitude))
                    || childHolder.textName.text.trim()
                        .equals(thisActivity.getString(R.string.pivot_gps_latitude))
                    || childHolder.textName.text.trim()
                        .equals(thisActivity.getString(R.string.pivot_gps_longitude))
                    || childHolder.textName.text.trim()
                        .equals(thisActivity.getString(R.string.pressure_lower_limit_title))
                    || childHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_mv_low))
                    || childHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_mv_high))
                    || childHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_mv_change))
                    || childHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_ma_low))
                    || childHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_ma_high))
                    || childHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_ma_change))
                    || childHolder.textName.text.trim()
                        .equals(thisActivity.getString(R.string.end_pressure_tpms_low))
                    || childHolder.textName.text.trim()
                        .equals(thisActivity.getString(R.string.end_pressure_tpms_high))
                    || childHolder.textName.text.trim()
                        .equals(thisActivity.getString(R.string.end_pressure_tpms_change))
                    || childHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_low))
                    || childHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_high))
                    || childHolder.textName.text.trim()
                        .equals(thisActivity.getString(R.string.pressure_change))
                    || childHolder.textName.text.trim().equals(thisActivity.getString(R.string.fwd_boundary_title))
                    || childHolder.textName.text.trim().equals(thisActivity.getString(R.string.rev_boundary_title))
                ) {
                    // Both sign and decimal point are allowed, so values such as "-96.5" can be
                    // entered for coordinates, pressure limits and boundaries. Titles matching
                    // none of the three lists leave inputType unchanged.
                    childHolder.textValue.inputType =
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                }

            } else if (dataChild[2].trim { it <= ' ' } == mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(
                    thisActivity
                )
            ) {
                // Toggle field: only the switch is shown. Its checked state is true only when the
                // value equals the localized true_title string; any other value shows it
                // unchecked.
                childHolder.subTv.visibility = View.GONE
                childHolder.errorTv.visibility = View.GONE
                childHolder.textFieldsLayout.visibility = View.VISIBLE
                childHolder.btnSetCentreCorner.visibility = View.GONE
                childHolder.setCenterReference.visibility = View.GONE
                childHolder.textValue.visibility = View.GONE
                childHolder.textLabel.visibility = View.GONE
                childHolder.resolveMismatchLayout.visibility = View.GONE
                childHolder.toggleValue.visibility = View.VISIBLE
                childHolder.toggleValue.isChecked =
                    dataChild[1].trim { it <= ' ' } == thisActivity.getString(R.string.true_title)
            } else if (dataChild[2].trim { it <= ' ' } == mainconfigSettingFiledType.BUTTON_FIELD.toString(
                    thisActivity
                )
            ) {
                // Button field: the button and its reference text replace the whole text-field
                // layout.
                childHolder.subTv.visibility = View.GONE
                childHolder.errorTv.visibility = View.GONE
                childHolder.textFieldsLayout.visibility = View.GONE
                childHolder.btnSetCentreCorner.visibility = View.VISIBLE
                childHolder.setCenterReference.visibility = View.VISIBLE
                // For the ARAS, physical and mode titles (see hasARASInfo), the button and
                // reference text are swapped for infoTv, which shows the row's value.
                if (hasARASInfo(dataChild[0].trim { it <= ' ' })) {
                    childHolder.btnSetCentreCorner.visibility = View.GONE
                    childHolder.setCenterReference.visibility = View.GONE
                    childHolder.infoTv.visibility = View.VISIBLE
                }
                // Only the ARAS title row also shows imageView. Its info text gets a 5dp left
                // margin to sit beside the image; other rows use 18dp.
                if (hasARASTitle(dataChild[0].trim { it <= ' ' })) {
                    childHolder.imageView.visibility = View.VISIBLE
                    childHolder.infoTv.setMargins(margin(5f), 0, margin(18f), 0)
                } else {
                    childHolder.infoTv.setMargins(margin(18f), 0, margin(18f), 0)
                }
                childHolder.btnSetCentreCorner.text = dataChild[0].trim { it <= ' ' }
                // Info rows show dataChild[1] without trimming. Other button rows get a reference
                // text chosen by the exact title. Titles not listed leave setCenterReference with
                // whatever text it already had.
                if (hasARASInfo(dataChild[0].trim { it <= ' ' })) {
                    childHolder.infoTv.text = dataChild[1]
                } else {
                    if (dataChild[0].trim { it <= ' ' } == thisActivity.getString(R.string.set_linear_corners_title)) {
                        childHolder.setCenterReference.text =
                            holder.itemView.context.getString(R.string.set_center_ref_text_linear)
                    } else if (dataChild[0].trim { it <= ' ' } == thisActivity.getString(R.string.set_center_pivota_title)) {
                        childHolder.setCenterReference.text =
                            holder.itemView.context.getString(R.string.set_center_ref_text_piva)
                    } else if (dataChild[0].trim { it <= ' ' } == thisActivity.getString(R.string.set_center_pivotb_title)) {
                        childHolder.setCenterReference.text =
                            holder.itemView.context.getString(R.string.set_center_ref_text_pivb)
                    } else if (dataChild[0].trim { it <= ' ' } == thisActivity.getString(R.string.set_center_pivotc_title)) {
                        childHolder.setCenterReference.text =
                            holder.itemView.context.getString(R.string.set_center_ref_text_pivc)
                    } else if (dataChild[0].trim { it <= ' ' } == thisActivity.getString(R.string.set_center_pivotd_title)) {
                        childHolder.setCenterReference.text =
                            holder.itemView.context.getString(R.string.set_center_ref_text_pivd)
                    }
                }
            }
            // When the unit does not allow configuration, the whole row is drawn at half opacity
            // and the label, toggle and edit field stop responding. A review state still shows its
            // text, but with no click handler.
            if (!tempUnit.allowsConfig()) {
                setViewOpacity(childHolder.itemView, 0.5f)
                childHolder.textLabel.isClickable = false
                childHolder.toggleValue.isEnabled = false
                childHolder.textValue.isEnabled = false
                if (dataChild.indices.contains(3)) {
                    val review = dataChild[3].trim { it <= ' ' }
                    if (review == thisActivity.getString(R.string.review_text)) {
                        val reviewText = thisActivity.getString(R.string.review)
                        setReviewText(childHolder.subTv, review, reviewText, null)
                    }
                }
            } else {
                // Restores full opacity, since a recycled holder may have come from a disabled
                // unit's row.
                setViewOpacity(childHolder.itemView, 1.0f)

                // Dims the label only when the unit isFCV, the value is the running-switch-closure
                // string, and the title is exactly the Digital title plus " 1". ARAS-locked rows
                // are dimmed as well.
                if (tempUnit.isFCV && dataChild[1].trim { it <= ' ' } == thisActivity.getString(R.string.kPressureSwitchRunningSwitchClosure) && childHolder.textName.text.trim { it <= ' ' } == thisActivity.getString(
                        R.string.digital_title
                    ) + " 1"
                ) {
                    setViewOpacity(childHolder.textLabel, 0.5f)
                } else if (isARASDisable(label))
                    setViewOpacity(childHolder.textLabel, 0.5f)
                else
                    setViewOpacity(childHolder.textLabel, 1.0f)

                // isDisable covers whichever of flow rate and minimum depth is not being edited.
                // isARASDisable covers ARAS rows the unit cannot edit. A row matching either is
                // dimmed and its edit field is disabled.
                if (!isDisable(label) && !isARASDisable(label)) {
                    setViewOpacity(childHolder.textName, 1.0f)
                    childHolder.textValue.isEnabled = true
                } else {
                    setViewOpacity(childHolder.textName, 0.5f)
                    childHolder.textValue.isEnabled = false
                }

                // Unlike the opacity check above, this test looks only at the value, not the
                // title. So on an FCV unit any row holding that value gets a non-clickable label.
                if (tempUnit.isFCV && dataChild[1].trim { it <= ' ' } == thisActivity.getString(R.string.kPressureSwitchRunningSwitchClosure)) {
                    childHolder.textLabel.isClickable = false
                } else if (isARASDisable(label)) {
                    childHolder.textLabel.isClickable = false
                } else {
                    childHolder.textLabel.isClickable = true
                    // Each tap maps the trimmed title to a field code and calls unitSelected with
                    // the text currently in textValue. A title matching no branch does nothing.
                    // The codes mean nothing here; only the ChildSelectionListener interprets
                    // them.
                    childHolder.textLabel.setOnClickListener {
                        if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.type_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                2
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.pivot_title) + "/" + thisActivity.getString(R.string.linear_title))
                            || childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.machine_type_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                3
                            )
                        else if (
                            childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.full_run_time_title)) ||
                            childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.pivot_full_run_time_title)) ||
                            childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.linear_full_run_time_title))
                        ) {
                            // Three run-time titles share code 11. Setting runTime first lets the
                            // fragment's listener know which variant was tapped. It has to happen
                            // before unitSelected, because the listener runs synchronously inside
                            // that call.
                            this.mainConfigFragment.runTime =
                                revolutionTime.setType(
                                    thisActivity,
                                    childHolder.textName.text.toString()
                                )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                11
                            )
                        } else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.year_start_date_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                15
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.pressure_sensor_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                17
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.analog_title) + " 1")
                        )
                            // Analog rows 1 to 8 map to codes 24 + n, so "Analog 1" sends 25 and
                            // "Analog 8" sends 32. Digital rows 1 to 3 follow as 33 to 35.
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                25
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.analog_title) + " 2")
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                26
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.analog_title) + " 3")
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                27
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.analog_title) + " 4")
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                28
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.analog_title) + " 5")
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                29
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.analog_title) + " 6")
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                30
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.analog_title) + " 7")
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                31
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.analog_title) + " 8")
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                32
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.digital_title) + " 1")
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                33
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.digital_title) + " 2")
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                34
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.digital_title) + " 3")
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                35
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.aux_1_relay_abbreviation))
                        )
                            // The two aux relays use their abbreviation strings and send 36 and
                            // 37. Relays 3 and 4 are matched as relay_title plus a number and send
                            // 38 and 39.
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                36
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.aux_2_relay_abbreviation))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                37
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.relay_title) + " 3")
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                38
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.relay_title) + " 4")
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                39
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.monitor_relay_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                40
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.duty_cycle_period))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                41
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.auto_restart_effect_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                43
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.mode_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                81
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.fwd_rev_boundary_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                82
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.select_value_to_edit_title))
                        ) {
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                70
                            )
                        } else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.relay_2_control_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                44
                            )
                    }
                }

                // Commits an edited value only on IME_ACTION_DONE with non-empty text. Other
                // actions, and Done on an empty field, do nothing here.
                childHolder.textValue.setOnEditorActionListener { _, actionId, _ ->

                    if (actionId == EditorInfo.IME_ACTION_DONE && childHolder.textValue.text.toString().isNotEmpty()) {
                        if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.alias_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                1
                            )
                        else if (childHolder.textName.text.trim()
                                .startsWith(thisActivity.getString(R.string.pivot_length_title))
                            || childHolder.textName.text.trim()
                                .startsWith(thisActivity.getString(R.string.linear_length_title))
                        ) {
                            // Pivot and linear length share code 4. pivotLen is set from the
                            // displayed title before dispatch, so the listener can tell them
                            // apart. Titles are matched by prefix, so a length title followed by a
                            // unit suffix still matches.
                            this.mainConfigFragment.pivotLen =
                                pivotLengthEnum.setType(
                                    thisActivity,
                                    childHolder.textName.text.toString()
                                )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                4
                            )
                        } else if (childHolder.textName.text.trim()
                                .startsWith(thisActivity.getString(R.string.endgun_length_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                5
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.graphical_min_angle_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                6
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(
                                    thisActivity
                                        .getString(R.string.graphical_max_angle_title)
                                )
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                7
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.pivot_road_angle_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                9
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.panel_zero_angle_title_new))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                10
                            )
                        else if (childHolder.textName.text.trim()
                                .startsWith(thisActivity.getString(R.string.pivot_flow_rate_title))
                            || childHolder.textName.text.trim()
                                .startsWith(thisActivity.getString(R.string.linear_flow_rate_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                12
                            )
                        else if (childHolder.textName.text.trim()
                                .startsWith(thisActivity.getString((R.string.minimum_app_depth_title)))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                71
                            )
                        else if (childHolder.textName.text.trim()
                                .startsWith((thisActivity.getString(R.string.endgun_flow_rate_title)))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                13
                            )
                        else if (childHolder.textName.text.trim()
                                .startsWith(thisActivity.getString(R.string.yearly_allotment_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                14
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.voltage_at_0_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                18
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.pressure_delay_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                23
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.pressure_lower_limit_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                24
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.auto_reverse_stop_delay_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                42
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.fwd_boundary_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                83
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.rev_boundary_title))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                84
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.gps_latitude))
                        )
                            // All three latitude titles (general, linear, pivot) send 51, and all
                            // three longitude titles send 52. The listener gets the same code
                            // whichever kind of unit the row belongs to.
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                51
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.gps_longitude))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                52
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.linear_gps_latitude))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                51
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.linear_gps_longitude))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                52
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.pivot_gps_latitude))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                51
                            )
                        else if (childHolder.textName.text.trim()
                                .equals(thisActivity.getString(R.string.pivot_gps_longitude))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                52
                            )
                        else if (childHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_low))
                        )
                            // Plain and mV pressure rows share codes 86 to 88 for low, high and
                            // change. mA rows use 89 to 91 and TPMS rows use 92 to 94.
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                86
                            )
                        else if (childHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_high))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                87
                            )
                        else if (childHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_change))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                88
                            )
                        else if (childHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_mv_low))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                86
                            )
                        else if (childHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_mv_high))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                87
                            )
                        else if (childHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_mv_change))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                88
                            )
                        else if (childHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_ma_low))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                89
                            )
                        else if (childHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_ma_high))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                90
                            )
                        else if (childHolder.textName.text.trim().equals(thisActivity.getString(R.string.pressure_ma_change))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                91
                            )
                        else if (childHolder.textName.text.trim().equals(thisActivity.getString(R.string.end_pressure_tpms_low))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                92
                            )
                        else if (childHolder.textName.text.trim().equals(thisActivity.getString(R.string.end_pressure_tpms_high))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                93
                            )
                        else if (childHolder.textName.text.trim().equals(thisActivity.getString(R.string.end_pressure_tpms_change))
                        )
                            unitSelected(
                                childHolder,
                                childHolder.textValue.text.toString(),
                                94
                            )
                        // Runs after any dispatch, even when no title matched. Clearing the text
                        // brings back the hint, which still shows the old value until the data is
                        // updated and the row rebound.
                        childHolder.textValue.clearFocus()
                        childHolder.textValue.setText("")
                    }
                    // Returning false tells the framework the action was not consumed, so the
                    // default editor-action handling still runs after this handler.
                    return@setOnEditorActionListener false
                }

                // Only the ARAS toggle itself is locked here, when the unit is a CommanderVP-type
                // unit without ARAS editing. Removing the click listener also stops a recycled
                // holder from keeping a handler from another row.
                if (isARASToggleDisable(label)) {
                    childHolder.toggleValue.isEnabled = false
                    childHolder.toggleValue.setOnClickListener(null)
                } else {
                    childHolder.toggleValue.isEnabled = true
                    childHolder.toggleValue.setOnClickListener {
                        // Read inside onClick, after the switch has already flipped, so this is
                        // the new state. It is sent as "true" or "false" with the code matched
                        // from the title.
                        val boolValue: Boolean = childHolder.toggleValue.isChecked
                        if (childHolder.textName.text.trim { it <= ' ' }
                                .startsWith(thisActivity.getString(R.string.show_pivot_road_angle_title)))
                            unitSelected(
                                childHolder,
                                boolValue.toString(),
                                8
                            )
                        else if (childHolder.textName.text.trim { it <= ' ' }
                                .equals(thisActivity.getString(R.string.allow_delear_control_title)))
                            unitSelected(
                                childHolder,
                                boolValue.toString(),
                                16
                            )
                        else if (childHolder.textName.text.trim { it <= ' ' }
                                .equals(thisActivity.getString(R.string.pressure_mv_title)))
                            unitSelected(
                                childHolder,
                                boolValue.toString(), 19
                            )
                        else if (childHolder.textName.text.trim { it <= ' ' }
                                .equals(thisActivity.getString(R.string.pressure_ma_title)))
                            unitSelected(
                                childHolder,
                                boolValue.toString(), 20
                            )
                        else if (childHolder.textName.text.trim { it <= ' ' }
                                .equals(thisActivity.getString(R.string.pressure_switch_title)))
                            unitSelected(
                                childHolder,
                                boolValue.toString(),
                                21
                            )
                        else if (childHolder.textName.text.trim { it <= ' ' }
                                .equals(thisActivity.getString(R.string.end_pressure_tpms_title)))
                            unitSelected(
                                childHolder,
                                boolValue.toString(),
                                22
                            )
                        else if (childHolder.textName.text.trim { it <= ' ' }
                                .equals(thisActivity.getString(R.string.endgun_3_title)))
                            unitSelected(
                                childHolder,
                                boolValue.toString(),
                                45
                            )
                        else if (childHolder.textName.text.trim { it <= ' ' }
                                .equals(thisActivity.getString(R.string.endgun_4_title)))
                            unitSelected(
                                childHolder,
                                boolValue.toString(),
                                46
                            )
                        else if (childHolder.textName.text.trim { it <= ' ' }
                                .equals(thisActivity.getString(R.string.saftey_speed_endgun_message)))
                            unitSelected(
                                childHolder,
                                boolValue.toString(),
                                47
                            )
                        else if (childHolder.textName.text.trim { it <= ' ' }
                                .equals(thisActivity.getString(R.string.water_endgun_message)))
                            unitSelected(
                                childHolder,
                                boolValue.toString(),
                                48
                            )
                        else if (childHolder.textName.text.trim { it <= ' ' }
                                .equals(thisActivity.getString(R.string.water_speed_message)))
                            unitSelected(
                                childHolder,
                                boolValue.toString(),
                                49
                            )
                        else if (childHolder.textName.text.trim { it <= ' ' }
                                .equals(thisActivity.getString(R.string.show_estimate_title)))
                            unitSelected(
                                childHolder,
                                boolValue.toString(),
                                50
                            )
                        else if (childHolder.textName.text.trim { it <= ' ' }
                                .equals(thisActivity.getString(R.string.vri_z_toggle_title)))
                            unitSelected(
                                childHolder,
                                boolValue.toString(),
                                69
                            )
                        else if (childHolder.textName.text.trim { it <= ' ' }
                                .equals(thisActivity.getString(R.string.aras_title)))
                            unitSelected(
                                childHolder,
                                boolValue.toString(),
                                80
                            )
                    }
                }
                // Every center or corner button sends code 53. The title tells the actions apart.
                // The linear-corners button sends the set_corners_title string instead of its own
                // title, and unmatched titles send the current textValue text.
                childHolder.btnSetCentreCorner.setOnClickListener {
                    when (childHolder.btnSetCentreCorner.text.trim { it <= ' ' }) {
                        thisActivity.getString(R.string.set_center_title) -> unitSelected(
                            childHolder,
                            holder.itemView.context.getString(R.string.set_center_title),
                            53
                        )
                        thisActivity.getString(R.string.set_linear_corners_title) -> unitSelected(
                            childHolder,
                            holder.itemView.context.getString(R.string.set_corners_title),
                            53
                        )
                        thisActivity.getString(R.string.set_center_pivota_title) -> unitSelected(
                            childHolder,
                            holder.itemView.context.getString(R.string.set_center_pivota_title),
                            53
                        )
                        thisActivity.getString(R.string.set_center_pivotb_title) -> unitSelected(
                            childHolder,
                            holder.itemView.context.getString(R.string.set_center_pivotb_title),
                            53
                        )
                        thisActivity.getString(R.string.set_center_pivotc_title) -> unitSelected(
                            childHolder,
                            holder.itemView.context.getString(R.string.set_center_pivotc_title),
                            53
                        )
                        thisActivity.getString(R.string.set_center_pivotd_title) -> unitSelected(
                            childHolder,
                            holder.itemView.context.getString(R.string.set_center_pivotd_title),
                            53
                        )
                        else -> unitSelected(
                            childHolder,
                            childHolder.textValue.text.toString(),
                            53
                        )
                    }
                }
                // An invalid-value error opens the flow-rate and minimum-depth help as spannable
                // text. Any other error text is treated as a panel mismatch, with the popup type
                // taken from the title and the selection type from the row's state string.
                childHolder.resolveMismatchError.setOnClickListener {
                    if (childHolder.resolveMismatchError.text == thisActivity.getString(R.string.invalid_value)) {
                        showReference(true)
                    } else {
                        val popupType = PanelMismatchPopupType.assignMismatchPopupType(
                            thisActivity,
                            label
                        )
                        val firstPopupSelectionType =
                            PanelMismatchPopUpSelectionType.assignMismatchSelectionType(
                                thisActivity,
                                dataChild[3].trim { it <= ' ' }
                            )

                        // onClickListner is lateinit and must be set through setOnClickListner
                        // before a mismatch row can be tapped. The reference texts and unit label
                        // come from the helpers below, keyed by the same title.
                        onClickListner.onItemClick(
                            popupType,
                            getReference(label, firstPopupSelectionType),
                            getUnitLabel(label),
                            firstPopupSelectionType
                        )
                    }
                }
                if (dataChild.indices.contains(3)) {
                    val review = dataChild[3].trim { it <= ' ' }
                    if (review == thisActivity.getString(R.string.review_text)) {
                        val reviewText = thisActivity.getString(R.string.review)
                        // Makes the review word clickable inside the review text. A tap logs a
                        // button_click analytics event, then opens the same mismatch popup as
                        // above. Here the selection type comes from the review string, not from
                        // dataChild[3].
                        setReviewText(childHolder.subTv, review, reviewText) {
                            val popupType = PanelMismatchPopupType.assignMismatchPopupType(
                                thisActivity,
                                label
                            )
                            val firstPopupSelectionType =
                                PanelMismatchPopUpSelectionType.assignMismatchSelectionType(
                                    thisActivity,
                                    reviewText
                                )

                            val params =
                                PanelMismatchAnalyticsManager.getPanelSynReviewDismissParams(
                                    "panel_sync_review_button_click_event", "Mismatch Review",
                                    "device_configuration_screen"
                                )
                            PanelMismatchAnalyticsManager.logEvent("button_click", params)

                            onClickListner.onItemClick(
                                popupType,
                                getReference(label, firstPopupSelectionType),
                                getUnitLabel(label),
                                firstPopupSelectionType
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a span over fullText that colors wordToColor main_blue and attaches onClick to it,
     * then hands it to TextUtils to display. Passing null for onClick gives the colored text with
     * no action.
     */
    private fun setReviewText(
        textView: TextView, fullText: String, wordToColor: String, onClick: View.OnClickListener?
    ) {
        val spannableText =
            TextUtils.applyClickableSpan(
                thisActivity,
                fullText, wordToColor, onClick,
                R.color.main_blue
            )
        TextUtils.setSpannableTextView(
            textView,
            spannableText
        )
    }

    /**
     * Ids are plain positions and are not unique across groups, so they identify a child only
     * together with its group and shift whenever rows change.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * The group id is simply the group position.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Returns the row's string list, or null when the header has no map entry. groupPosition must
     * index listDataHeader.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return listDataChild[listDataHeader[groupPosition]]?.get(childPosition)
    }

    override fun getGroup(groupPosition: Int): Any? {
        // Always null. Group data is read directly from listDataHeader during binding.
        return null
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        // Any non-empty map gives the child-text layout for every child, which onCreateViewHolder
        // turns into a CommonChildTextViewHolder.
        return when {
            listDataChild.size == 0 -> {
                R.layout.list_item_no_results
            }
            else -> {
                R.layout.list_item_child_textview
            }
        }
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return when {
            // An empty header list gives the placeholder layout, matching the single group
            // reported by getGroupCount.
            listDataHeader.size == 0 -> {
                R.layout.list_item_no_results
            }
            else -> {
                R.layout.list_item_header_textview
            }
        }

    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return when {
            // An empty map reports one placeholder child. Otherwise a header with no entry gets 0.
            // For example, headers ["A","B"] with only A mapped to three rows give counts 3 and 0.
            listDataChild.size == 0 -> {
                1
            }
            else -> {
                listDataChild[listDataHeader[groupPosition]]?.size ?: 0
            }
        }

    }

    /**
     * True for the ARAS title and for the physical and mode titles. These button rows show their
     * value in infoTv instead of a button.
     */
    private fun hasARASInfo(title: String): Boolean {
        return hasARASTitle(title) ||
                title == thisActivity.getString(R.string.physical_title) ||
                title == thisActivity.getString(R.string.mode_title)
    }

    /**
     * Exact match against the ARAS title string, with no prefix matching. isARASDisable, by
     * contrast, matches by prefix.
     */
    private fun hasARASTitle(title: String): Boolean {
        return title == thisActivity.getString(R.string.aras_title)
    }

    /**
     * The holder must be a NoResultHolder, or the cast throws. The label is given weight 1 and
     * left gravity so it fills the row's free width with its text aligned left.
     */
    fun showNoInfoView(holder: RecyclerView.ViewHolder) {
        val viewHolder: AgSenseViewHolders.NoResultHolder =
            holder as AgSenseViewHolders.NoResultHolder
        val noResultsString = thisActivity.getString(R.string.no_info_title)

        val params = LinearLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        )
        params.weight = 1.0f
        params.gravity = Gravity.LEFT

        viewHolder.noResultsLabel.layoutParams = params
        viewHolder.noResultsLabel.text = noResultsString

    }

    /**
     * Turns a holder back into indexes by asking the base adapter for its current group and child
     * positions. It then forwards them with the value and field code to childSelectionListener,
     * which must already be set.
     */
    fun unitSelected(
        holder: AgSenseViewHolders.CommonChildTextViewHolder,
        resValue: String,
        selectedPositionFiled: Int
    ) {
        val groupIndex = getGroupPosition(holder)
        val childIndex = getChildPosition(holder)
        childSelectionListener.onChildClick(groupIndex, childIndex, resValue, selectedPositionFiled)
    }

    /**
     * Renames the generated setter so it does not clash on the JVM with the explicit
     * setOnClickListner function below.
     */
    @set:JvmName("assignOnClickListner")
    lateinit var onClickListner: OnClickListner
    fun setOnClickListner(listener: OnClickListner) { onClickListner = listener }

    /**
     * Only for units flagged isIconLink or isCommanderVP; in that case tempUnit must be a
     * CommanderVP for the cast. True only for the exact ARAS title when ARAS is not editable.
     */
    private fun isARASToggleDisable(title: String): Boolean {
        if (tempUnit.isIconLink || tempUnit.isCommanderVP) {
            val commander = tempUnit as CommanderVP
            return !commander.isARASEditable && title == thisActivity.getString(R.string.aras_title)
        }
        return false
    }

    /**
     * Covers the ARAS title and its related settings (delay, mode, the boundary rows) by prefix,
     * and only while the unit's ARAS is not editable. Other units always get false.
     */
    private fun isARASDisable(title: String): Boolean {
        if (tempUnit.isCommanderVP || tempUnit.isIconLink) {
            val commander = tempUnit as CommanderVP
            return !commander.isARASEditable && (title.startsWith(thisActivity.getString(R.string.aras_title)) ||
                    title.startsWith(
                        thisActivity.getString(R.string.auto_reverse_stop_delay_title)
                    ) ||
                    title.startsWith(thisActivity.getString(R.string.mode_title)) ||
                    title.startsWith(thisActivity.getString(R.string.fwd_rev_boundary_title)) ||
                    title.startsWith(thisActivity.getString(R.string.fwd_boundary_title)) ||
                    title.startsWith(thisActivity.getString(R.string.rev_boundary_title)))
        }
        return false
    }

    /**
     * && binds tighter than ||, so each pair is tested together. With FLOW_RATE selected, the
     * minimum-depth row is disabled. With MIN_APP_DEPTH selected, the flow-rate row is disabled.
     * Any other selection disables neither.
     */
    private fun isDisable(title: String): Boolean {
        return isMinAppDepth(title) && mainConfigFragment.selectToEdit() == selectValue.FLOW_RATE ||
                isFlowRate(title) && mainConfigFragment.selectToEdit() == selectValue.MIN_APP_DEPTH
    }

    /**
     * True only for a length row when the PivotController reports a length mismatch. tempUnit must
     * be a PivotController for the cast.
     */
    private fun isPanelMismatch(title: String): Boolean {
        val pivotController = tempUnit as PivotController
        return isPivotLength(title) && pivotController.isPivotLengthMismatch

    }

    /**
     * Prefix match, so a pivot or linear length title with extra text after it still counts.
     */
    private fun isPivotLength(title: String): Boolean {
        return (title.startsWith(thisActivity.getString(R.string.pivot_length_title))
                || title.startsWith(thisActivity.getString(R.string.linear_length_title)))
    }

    /**
     * Matches only the pivot flow-rate prefix, not the linear flow-rate title. The input-type and
     * editor-action checks above accept both.
     */
    private fun isFlowRate(title: String): Boolean {
        return title.startsWith(thisActivity.getString(R.string.pivot_flow_rate_title))
    }

    private fun isFullRunTime(title: String): Boolean {
        return title.startsWith(thisActivity.getString(R.string.pivot_full_run_time_title))
    }

    /**
     * Prefix match on the minimum application depth title; it decides both disabling in isDisable
     * and the reference text in getReference.
     */
    private fun isMinAppDepth(title: String): Boolean {
        return title.startsWith(thisActivity.getString(R.string.minimum_app_depth_title))
    }


    /**
     * Builds the two reference lines for the mismatch popup: [0] the main comparison and [1] an
     * extra note, which is empty for lengths. Bullet text is black for REVIEW_POPUP and grey
     * otherwise, with "*" marked in the error color.
     */
    private fun getReference(
        title: String,
        firstPopupSelectionType: PanelMismatchPopUpSelectionType
    ): Array<SpannableString> {
        val selectedColor =
            if (firstPopupSelectionType == PanelMismatchPopUpSelectionType.REVIEW_POPUP) R.color.black_color
            else R.color.grey_secondary
        // Both slots start as empty spannables, so every branch returns a full array of two.
        val textArray = Array(2) { SpannableString("") }
        if (isPivotLength(title)) {
            // A length mismatch gets one formatted sentence built from the length shown in this
            // app and the feet or meter label.
            textArray[0] = SpannableString(
                thisActivity.getString(
                    R.string.pivot_length_365_reference,
                    pivotLength(), unitLabel()
                )
            )
            textArray[1] = SpannableString("")
        } else if (isFlowRate(title)) {
            // The flow-rate and minimum-depth branches cast tempUnit to CommanderVP. They list the
            // app value and the panel value as bullets, then add the calculated value as the
            // second line.
            val commander = tempUnit as CommanderVP
            val descArray =
                listOf(commander.getFlowRateV365String(), commander.getFlowRatePanelString())

            textArray[0] =
                TextUtils.getBulletPointText(thisActivity, selectedColor, "*", R.color.error, descArray)
            textArray[1] =
                TextUtils.applyForegroundColorSpan(thisActivity, commander.getCalculatedFlowRate(), "*", R.color.error)
        } else if (isMinAppDepth(title)) {
            val commander = tempUnit as CommanderVP
            val descArray = listOf(commander.getMinDepthV365String(), commander.getMinDepthPanelString())

            textArray[0] =
                TextUtils.getBulletPointText(thisActivity, selectedColor, "*", R.color.error, descArray)
            textArray[1] =
                TextUtils.applyForegroundColorSpan(thisActivity, commander.getCalculatedMinDepthString(), "*", R.color.error)

        } else {
            // Any title that is not a length, flow rate or minimum depth is treated as full run
            // time. Its second line appears only when isRevPotentialValue() is true; otherwise it
            // stays empty.
            val commander = tempUnit as CommanderVP
            val descArray = listOf(
                commander.getFullRunTimev365Reference(),
                commander.getFullRunTimePanelReference()
            )

            textArray[0] = TextUtils.getBulletPointText(thisActivity, selectedColor, "*", R.color.error, descArray)

            textArray[1] = if (commander.isRevPotentialValue()) {
                TextUtils.applyForegroundColorSpan(
                    thisActivity,
                    thisActivity.getString(
                        R.string.two_strings_value,
                        "*", thisActivity.getString(R.string.potentially_default_value)
                    ),
                    "*",
                    R.color.error
                )
            } else {
                SpannableString("")
            }
        }
        return textArray
    }

    /**
     * The unit word shown with a mismatch value: length units, the unit's flow-rate unit, depth
     * units, or the hour abbreviation for anything else. Units that are neither IconLink nor
     * CommanderVP get an empty string.
     */
    private fun getUnitLabel(title: String): String {
        return if (tempUnit.isIconLink || tempUnit.isCommanderVP) {
            val commander = tempUnit as CommanderVP
            if (isPivotLength(title)) unitLabel()
            else if (isFlowRate(title)) commander.flowRateUnit()
            else if (isMinAppDepth(title)) unit()
            else thisActivity.getString(R.string.hr_abbreviation)
        } else {
            ""
        }
    }

    /**
     * For a non-circle lateral the figure comes from getTravelDistance(false) instead of
     * getPivotLength(). The result is rounded by df0, so 1234.5 becomes "1,234" and 1234.6 becomes
     * "1,235".
     */
    private fun pivotLength(): String {
        val pivotController = tempUnit as PivotController
        val pivotLength: Double = pivotController.getPivotLength()
        val pivotLen: Double
        if (pivotController.lateral != lateralType.CIRCLE) {
            pivotLen = pivotController.getTravelDistance(false)
        } else {
            pivotLen = pivotLength
        }
        return df0.format(pivotLen)
    }

    /**
     * Formats the panel's own length with df0, the same whole-number pattern used for the app
     * value.
     */
    private fun panelPivotLength(): String {
        val pivotController = tempUnit as PivotController
        val panelPivotLength = pivotController.getPanelPivotLength()
        return df0.format(panelPivotLength)
    }


    /**
     * Meter or feet label depending on whether the unit displays metric, returned without
     * trimming.
     */
    open fun unitLabel(): String {
        return if (tempUnit.shouldDisplayMetricUnits()) {
            metricUnitType.METRIC_UNIT_METER.toString(thisActivity)
        } else {
            englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity)
        }
    }


    /**
     * Millimeter or inch label for depths, trimmed with the same predicate used for row strings.
     */
    open fun unit(): String {
        return (if (tempUnit.shouldDisplayMetricUnits()) {
            metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity)
        } else {
            englishUnitType.ENGLISH_UNIT_IN.toString(thisActivity)
        }).trim { it <= ' ' }
    }

    /**
     * Converts dp to pixels and truncates, so 18dp at density 2.625 gives 47.25, which becomes 47
     * px. It is used for all child-row margins.
     */
    open fun margin(value: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            value, thisActivity.resources.displayMetrics
        ).toInt()
    }

    /**
     * Sends two titles (flow rate, minimum depth) and three descriptions, with the what-is-this
     * header first, to onHelpIconClick. isSpannable is false from the header help button and true
     * from an invalid-value tap.
     */
    private fun showReference(isSpannable: Boolean) {
        val flowRate =
            thisActivity.resources.getString(R.string.pivot_flow_rate_title)
        val minAppDepth =
            thisActivity.resources.getString(R.string.min_app_depth_ques)
        val whatIsThisHeader =
            thisActivity.resources.getString(R.string.what_is_this_desc)
        val flowRateDesc =
            thisActivity.resources.getString(R.string.flow_rate_desc)
        val minAppDepthDesc =
            thisActivity.resources.getString(R.string.min_app_depth_desc)

        val title: java.util.ArrayList<String> = java.util.ArrayList<String>()
        val description: java.util.ArrayList<String> = java.util.ArrayList<String>()

        title.add(flowRate)
        title.add(minAppDepth)
        description.add(whatIsThisHeader)
        description.add(flowRateDesc)
        description.add(minAppDepthDesc)
        onClickListner.onHelpIconClick(title, description, isSpannable)
    }

    /**
     * Sends one title and one description to onHelpClick. This is a different callback from the
     * flow-rate help, so the two help sheets are handled separately by the listener.
     */
    private fun showARASReference(isSpannable: Boolean) {
        val arasTitle =
            thisActivity.resources.getString(R.string.ar_as_title)
        val titleList: java.util.ArrayList<String> = java.util.ArrayList<String>()
        titleList.add(arasTitle)

        val arAs_helpText =
            thisActivity.resources.getString(R.string.aras_help_text)
        val description: java.util.ArrayList<String> = java.util.ArrayList<String>()

        description.add(arAs_helpText)

        onClickListner.onHelpClick(titleList, description, isSpannable)
    }
}
