/*
 * Backs a screen for editing an OT position alert: every edit is written into tempUnit, and a
 * matching flag records whether tempUnit now differs from thisUnit in angle, offset, description
 * or recipients. The isValid mediator combines those flags with the text-empty and has-recipient
 * state. An angle moves from text input or the plus/minus steps into _enteredOTPosition and
 * _oTPosition, and reaches tempUnit.OTPosition only through onConfirmClick.
 * formattedOTPositionWithPrefix adds a degree sign only while _isConfirmed is true.
 * updateRecipientData must be called after tempUnit's recipient list changes, because that is the
 * only place _isRecipientsInconsistent gets a value.
 */
package org.torvotor.alerts.ui.viewmodels

import android.app.Application
import android.text.InputFilter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.torvotor.valley365.utils.TextUtils
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import java.util.Locale
import javax.inject.Inject
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import org.torvotor.alerts.analytics.OTPositionAnalyticsManager
import org.torvotor.alerts.data.model.areRecipientsInconsistent

class OTPositionSettingsViewModel @Inject constructor(
    application: Application,
    var tempUnit: PivotController,
    var thisUnit: PivotController
) : ViewModel() {

    /**
     * Chosen from the recipient count in determineRecipientType: 0, exactly 1, or 2 or more.
     */
    enum class RecipientType {
        NO_RECIPIENT,
        ONE_RECIPIENT,
        MORE_RECIPIENT
    }

    enum class Tab {
        AT_ANGLE, FIVE_DEGREES_BEFORE, TEN_DEGREES_BEFORE;

        companion object {
            /**
             * Maps a tab to its offset in degrees: AT_ANGLE gives 0, FIVE_DEGREES_BEFORE 5 and
             * TEN_DEGREES_BEFORE 10. selectTab passes the number to
             * RenraRenApplication.OTOffSet.setType.
             */
            fun setType(type: Tab): Int {
                return when (type) {
                    FIVE_DEGREES_BEFORE -> 5
                    TEN_DEGREES_BEFORE -> 10
                    else -> 0
                }
            }
        }
    }

    private val _isEditTextEmpty = MutableLiveData(false)
    val isEditTextEmpty: LiveData<Boolean> get() = _isEditTextEmpty
    /**
     * Properties initialise in declaration order, so each starting value is read from tempUnit and
     * thisUnit once, at construction.
     */
    private val _hasRecipient = MutableLiveData(recipientsCount() > 0)
    val hasRecipient: LiveData<Boolean> get() = _hasRecipient
    private val _isAngleInconsistent = MutableLiveData(tempUnit.isAngleInconsistent(thisUnit.OTPosition))
    val isAngleInconsistent: LiveData<Boolean> get() = _isAngleInconsistent
    private val _recipientsCount = MutableLiveData(tempUnit.OTRecipientsArray.size)
    val recipientsCount: LiveData<Int> get() = _recipientsCount
    private val _recipientName = MutableLiveData(firstRecipientName())
    val recipientName: LiveData<String> get() = _recipientName
    private val _recipientType = MutableLiveData(determineRecipientType())
    val recipientType: LiveData<RecipientType> get() = _recipientType
    private val _isAlertTimingInconsistent = MutableLiveData(tempUnit.isOffsetInconsistent(thisUnit.OTOffset))
    val isAlertTimingInconsistent: LiveData<Boolean> get() = _isAlertTimingInconsistent
    private val _isDescInconsistent = MutableLiveData(tempUnit.isDescriptionInconsistent(thisUnit.OTDescription))
    val isDescInconsistent: LiveData<Boolean> get() = _isDescInconsistent
    private val _isRecipientsInconsistent = MutableLiveData<Boolean>() // Initialize _isRecipientsInconsistent without a value
    val isRecipientsInconsistent: LiveData<Boolean> get() = _isRecipientsInconsistent

    /**
     * True only when the edit text is known non-empty, a recipient is known present, and at least
     * one of the four inconsistency flags is exactly true. For example, text "45.0", one recipient
     * and only a changed description gives true; with zero recipients it gives false.
     */
    val _isValid: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        var isEditTextEmptyValue = _isEditTextEmpty.value
        var hasRecipientValue = _hasRecipient.value
        var isAngleInconsistentValue = _isAngleInconsistent.value
        var isAlertTimingInconsistentValue = _isAlertTimingInconsistent.value
        var isDescInconsistentValue = _isDescInconsistent.value
        var isRecipientsInconsistentValue = _isRecipientsInconsistent.value

        fun update() {
            // Null values fail the == checks, so an unset flag counts as false, and a null
            // empty-state also blocks validity.
            value = (isEditTextEmptyValue == false
                    && hasRecipientValue == true
                    && (isAngleInconsistentValue == true || isAlertTimingInconsistentValue == true || isDescInconsistentValue == true || isRecipientsInconsistentValue == true))
        }

        addSource(_isEditTextEmpty) { isEditTextEmptyValue = it; update() }
        addSource(_hasRecipient) { hasRecipientValue = it; update() }
        addSource(_isAngleInconsistent) { isAngleInconsistentValue = it; update() }
        addSource(_isRecipientsInconsistent) {
            // Stays null until the recipient lists have been compared
            isRecipientsInconsistentValue = it
            update()
        }
        addSource(_isAlertTimingInconsistent) { isAlertTimingInconsistentValue = it; update() }
        addSource(_isDescInconsistent) { isDescInconsistentValue = it; update() }
    }
    val isValid: LiveData<Boolean> get() = _isValid

    /**
     * Character limit passed to truncateWithEllipsis in getTruncatedRecipient.
     */
    private val MAX_RECIPIENT_LENGTH = 15

    private val _oTPosition = MutableLiveData(tempUnit.OTPosition)
    val oTPosition: LiveData<Double> get() = _oTPosition

    val isAngleEditTextFocused = MutableLiveData(false)
    val isPermissionGranted: MutableLiveData<Boolean> = MutableLiveData(false)
    val isDescEditTextFocused = MutableLiveData(false)
    private val _showMore = MutableLiveData(false)
    val showMore: LiveData<Boolean> get() = _showMore
    /**
     * Each tab flag starts true only if tempUnit's offset equals that tab's offset; selectTab then
     * keeps exactly one of the three true.
     */
    val isTab1Selected = getOffsetLiveData(tempUnit.OTOffset, RenraRenApplication.OTOffSet.AT_ANGLE)
    val isTab2Selected = getOffsetLiveData(tempUnit.OTOffset, RenraRenApplication.OTOffSet.FIVE_DEGREES_BEFORE)
    val isTab3Selected = getOffsetLiveData(tempUnit.OTOffset, RenraRenApplication.OTOffSet.TEN_DEGREES_BEFORE)

    /**
     * Holds the display text together with a cursor index; updateTextWithCursorPosition always
     * sets the index to the text's end.
     */
    private val _textWithCursorPosition = MutableLiveData<Pair<String, Int>>().apply { value = Pair("", 0) }
    val textWithCursorPosition: LiveData<Pair<String, Int>> get() = _textWithCursorPosition
    private val _enteredOTPosition = MutableLiveData(tempUnit.OTPosition)
    val enteredOTPosition: LiveData<Double> get() = _enteredOTPosition
    /**
     * Read from dimension resources once, at construction.
     */
    val zeroDp: Int = application.resources.getDimensionPixelSize(R.dimen.zero_dp)
    val eightDp: Int = application.resources.getDimensionPixelSize(R.dimen.eight_dp)

    /**
     * Uses String.format without a locale, so the default locale picks the separator: 45.67 with 1
     * place gives "45.7", or "45,7" in a comma locale. parseNumber accepts both forms.
     */
    fun format(value: Double, decimalPlace: Int): String {
        val format = "%.${decimalPlace}f"
        return String.format(format, value)
    }


    // While the angle field is focused, rejects edits that leave the value outside 0.0..359.9
    val angleInputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        if (isAngleEditTextFocused.value == false) {
            // Returning null keeps the typed text as is; while the field is unfocused, no range
            // check is applied.
            null
        } else {
            try {
                // Builds the text as it would read after the edit by splicing the new characters
                // into the replaced range of dest. Typing "9" after "35" gives "359", which is
                // accepted; adding another "9" gives "3599", which is rejected.
                val newInput = StringBuilder(dest).apply {
                    replace(dstart, dend, source.subSequence(start, end).toString())
                }.toString()
                // Returning "" here drops nothing from a deletion, so the field can still be
                // cleared.
                if (newInput.isEmpty()) return@InputFilter ""
                // Text that parseNumber cannot read is treated as 0.0, which is in range, so the
                // edit is allowed.
                val newValues = parseNumber(newInput) ?: 0.0
                if (isInRange(newValues)) null else ""
            } catch (nfe: NumberFormatException) {
                ""
            }
        }
    }

    private val _shouldShowRedBorder = MutableLiveData(false)
    val shouldShowRedBorder: LiveData<Boolean> get() = _shouldShowRedBorder


    /**
     * Returns the first non-empty name, or "--" when the list is empty or every name is blank.
     */
    private fun firstRecipientName(): String {
        val recipients = tempUnit.OTRecipientsArray
        for (recipient in recipients) {
            if (recipient.name.isNotEmpty()) {
                return recipient.name
            }
        }
        return "--"
    }


    fun onReturnToScreen() {
        // The red border is shown only when hasRecipient is explicitly false; null leaves it off.
        _shouldShowRedBorder.value = _hasRecipient.value == false
    }

    fun onPlusClicked() {
        // Steps by 0.1 and clamps the result, so 359.9 + 0.1 stays 359.9; a null entered value
        // stays null. tempUnit is not changed until onConfirmClick.
        _enteredOTPosition.value = _enteredOTPosition.value?.plus(0.1)?.coerceIn(0.0, 359.9)
        _oTPosition.value = _enteredOTPosition.value
        // While the field is focused, the value is marked unconfirmed so the degree sign is
        // dropped, and the cursor text is rebuilt at its end.
        if (isAngleEditTextFocused.value == true) {
            _isConfirmed.apply { value = false }
            updateTextWithCursorPosition()
        }
        // Log the button click for analytics
        OTPositionAnalyticsManager.logEvent(
            "button_click",
            OTPositionAnalyticsManager.getOTWidgetParams(
                "Increase Angle value",
                tempUnit.serial, "Manage OT Position Widget Screen"
            )
        )
    }

    /**
     * Mirror of onPlusClicked; 0.0 - 0.1 clamps back to 0.0.
     */
    fun onMinusClicked() {
        _enteredOTPosition.value = _enteredOTPosition.value?.minus(0.1)?.coerceIn(0.0, 359.9)
        _oTPosition.value = _enteredOTPosition.value
        if (isAngleEditTextFocused.value == true) {
            _isConfirmed.apply { value = false }
            updateTextWithCursorPosition()
        }
        // Log the button click for analytics
        OTPositionAnalyticsManager.logEvent(
            "button_click",
            OTPositionAnalyticsManager.getOTWidgetParams(
                "Decrease Angle value",
                tempUnit.serial, "Manage OT Position Widget Screen"
            )
        )
    }

    /**
     * Reads the mediator's current value, so the result depends on formattedOTPositionWithPrefix
     * having been updated by its sources.
     */
    private fun updateTextWithCursorPosition() {
        val text = formattedOTPositionWithPrefix.value.toString()
        _textWithCursorPosition.value = Pair(text, text.length)
    }

    fun getTruncatedRecipient(recipient: String): String {
        return TextUtils.truncateWithEllipsis(recipient, MAX_RECIPIENT_LENGTH)
    }

    private fun recipientsCount() = tempUnit.OTRecipientsArray.size

    /**
     * 0 recipients gives NO_RECIPIENT, 1 gives ONE_RECIPIENT, and 2 or more gives MORE_RECIPIENT.
     */
    private fun determineRecipientType(): RecipientType {
        return if (tempUnit.OTRecipientsArray != null && tempUnit.OTRecipientsArray.size > 0) {
            if (tempUnit.OTRecipientsArray.size > 1) RecipientType.MORE_RECIPIENT else RecipientType.ONE_RECIPIENT
        } else RecipientType.NO_RECIPIENT
    }

    fun showMoreClicked() {
        // Toggles showMore, treating null as false; the analytics event is logged only when the
        // section opens.
        _showMore.value = !(_showMore.value ?: false)
        if(_showMore.value == true){
            OTPositionAnalyticsManager.logEvent(
                "button_click",
                OTPositionAnalyticsManager.getOTWidgetParams(
                    "Show More Options",
                    tempUnit.serial, "Manage OT Position Widget Screen"
                )
            )
        }
    }

    fun onTextChanged(charSequence: CharSequence?) {
        // A null sequence stores null, which isValid treats as not known non-empty. Only non-empty
        // text that parses updates _enteredOTPosition; a trailing "°" is accepted because
        // parseNumber strips it.
        _isEditTextEmpty.value = charSequence?.isEmpty()
        if (charSequence?.isNotEmpty() == true) {
            parseNumber(charSequence.toString())?.let { updateOTPosition(it) }
        }
    }

    private fun updateOTPosition(newOTPosition: Double) {
        _enteredOTPosition.value = newOTPosition
    }

    fun onDescTextChanged(charSequence: CharSequence?) {
        // Writes the description straight into tempUnit on every change, then compares it with the
        // original.
        tempUnit.OTDescription = charSequence.toString()
        _isDescInconsistent.value = tempUnit.OTDescription != thisUnit.OTDescription
    }

    fun onConfirmClick(editTextValue: String) {
        // Unparsable text leaves the position unchanged, but the value is still marked confirmed
        // and the angle flag is recomputed.
        parseNumber(editTextValue)?.let {
            _oTPosition.value = it
            tempUnit.OTPosition = it
        }
        _isConfirmed.value = true
        updateIsAngleInconsistent()
    }

    /**
     * Restores the label to the position stored in tempUnit, discarding any unconfirmed steps on
     * display; _enteredOTPosition is left as it is.
     */
    fun updateValueLabel() {
        _oTPosition.value = tempUnit.OTPosition
    }


    /**
     * A null position is shown as "0.0".
     */
    val formattedOTPosition: LiveData<String> = Transformations.map(_oTPosition) { position ->
        position?.let { format(it, 1) } ?: "0.0"
    }

    private val _isConfirmed = MutableLiveData(true)

    /**
     * Both sources rebuild the text. For a position of 45.0, a confirmed state yields "45.0°" and
     * an unconfirmed one yields "45.0".
     */
    val formattedOTPositionWithPrefix: LiveData<String> = MediatorLiveData<String>().apply {
        addSource(formattedOTPosition) { formattedPosition ->
            value = if (_isConfirmed.value == true) {
                "$formattedPosition°"
            } else {
                formattedPosition
            }
        }
        addSource(_isConfirmed) { isConfirmed ->
            value = if (isConfirmed) {
                "${_oTPosition.value?.let { format(it, 1) } ?: "0.0"}°"
            } else {
                _oTPosition.value?.let { format(it, 1) } ?: "0.0"
            }
        }
    }

    private fun getOffsetLiveData(
        tempOffset: RenraRenApplication.OTOffSet,
        offset: RenraRenApplication.OTOffSet
    ) = MutableLiveData(tempOffset == offset)

    val isConfirmed: LiveData<Boolean> get() = _isConfirmed


    fun updateIsAngleInconsistent() {
        // Compares the doubles exactly, so any difference, even 0.1, counts as inconsistent.
        _isAngleInconsistent.value = tempUnit.OTPosition != thisUnit.OTPosition
    }


    fun selectTab(tab: Tab) {
        when (tab) {
            Tab.AT_ANGLE -> {
                isTab1Selected.value = true
                isTab2Selected.value = false
                isTab3Selected.value = false
            }

            Tab.FIVE_DEGREES_BEFORE -> {
                isTab1Selected.value = false
                isTab2Selected.value = true
                isTab3Selected.value = false
            }

            Tab.TEN_DEGREES_BEFORE -> {
                isTab1Selected.value = false
                isTab2Selected.value = false
                isTab3Selected.value = true
            }
        }
        // Converts the tab to degrees, turns them into an OTOffSet for tempUnit, and then
        // refreshes the timing flag.
        tempUnit.OTOffset = RenraRenApplication.OTOffSet.setType(Tab.setType(tab))
        updateIsAlertTimingInconsistent()
    }

    private fun updateIsAlertTimingInconsistent() {
        _isAlertTimingInconsistent.value = tempUnit.OTOffset != thisUnit.OTOffset
    }


    /**
     * hasRecipient is set before onReturnToScreen so the border reflects the new count; the
     * recipient flag is set last.
     */
    fun updateRecipientData() {
        _recipientType.value = determineRecipientType()
        _recipientName.value = firstRecipientName()
        _recipientsCount.value = recipientsCount()
        _hasRecipient.value = recipientsCount() > 0
        onReturnToScreen()
        _isRecipientsInconsistent.value = areRecipientsInconsistent()
    }

    private fun areRecipientsInconsistent(): Boolean {
        val recipientsTemp = tempUnit.OTRecipientsArray
        val recipientsOriginal = thisUnit.OTRecipientsArray

        // Delegates the list comparison to the areRecipientsInconsistent extension imported from
        // the data model.
        return recipientsTemp.areRecipientsInconsistent(recipientsOriginal)
    }


    /**
     * Strips the unit suffix and swaps '.' for the locale's decimal separator, so "12.5°" in a
     * comma locale becomes "12,5" and parses to 12.5. NumberFormat.parse reads only the leading
     * number, so trailing characters are ignored. A ParseException returns null.
     */
    fun parseNumber(numberString: String, unit: String = "°"): Double? {
        return try {
            val format = NumberFormat.getInstance(Locale.getDefault())
            val value = numberString.removeSuffix(unit)
            val inputString = if (format is DecimalFormat) {
                val decimalSeparator = format.decimalFormatSymbols.decimalSeparator
                value.replace('.', decimalSeparator)
            } else {
                value
            }
            format.parse(inputString)?.toDouble()
        } catch (e: ParseException) {
            System.err.println(e.stackTrace)
            null
        }
    }


    /**
     * Both ends are inclusive: 359.9 passes and 359.95 fails.
     */
    private fun isInRange(newValue: Double): Boolean {
        val range = 0.0..359.9
        return newValue in range
    }
}
