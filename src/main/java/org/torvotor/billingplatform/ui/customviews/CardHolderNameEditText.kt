/*
 * A card holder name input. Each constructor sets plain text input, a 255-character length filter,
 * and registers the view as its own text watcher. After every edit, afterTextChanged clears the
 * error when the text is non-empty and starts with a letter; otherwise it shows the message from
 * getErrorMessage. isValid applies the same first-letter rule, but lets empty text pass when
 * isOptional reports true.
 */
package org.torvotor.billingplatform.ui.customviews

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import net.renraren.wagnetmobile.R

class CardHolderNameEditText : ErrorEditText, TextWatcher {
    constructor(context: Context) : super(context) {
        inputType = InputType.TYPE_CLASS_TEXT
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(MAX_NAME_LENGTH_ALLOWED))
        addTextChangedListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inputType = InputType.TYPE_CLASS_TEXT
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(MAX_NAME_LENGTH_ALLOWED))
        addTextChangedListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        inputType = InputType.TYPE_CLASS_TEXT
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(MAX_NAME_LENGTH_ALLOWED))
        addTextChangedListener(this)
    }

    override fun isValid(): Boolean {
        // A required field also rejects text that is blank after trimming. An optional field that
        // is empty passes, because isAlpha finds no characters to reject.
        return if (isOptional()) hasValidCardholderNameText() else !isTextEmpty() && hasValidCardholderNameText()
    }


    private fun isTextEmpty(): Boolean {
        return text.toString().trim().isEmpty()
    }

    private fun hasValidCardholderNameText(): Boolean {
        val name = text
        return if (name != null) isAlpha(name) else true
    }

    // Only the first character of the name is checked.
    fun isAlpha(name: Editable): Boolean {
        // minOf keeps the range in bounds. For empty text it takes zero characters, so the result
        // is true. For "Ann" it takes only 'A'.
        val chars =
            name.subSequence(0, minOf(1, name.length)).toString().toCharArray()
        for (c in chars) {
            if (!Character.isLetter(c)) {
                return false
            }
        }
        return true
    }

    override fun getErrorMessage(): String {
        val name = text
        var errorMessage: String

        // The error icon is set on every call, even when the returned message is empty.
        setCardErrorInfoIcon(R.drawable.icon_error_info)

        if (TextUtils.isEmpty(name)) {
            errorMessage = context.getString(R.string.cardholder_name_required)
        } else {
            if (!isAlpha(name!!)) {
                errorMessage = context.getString(R.string.invalid_name_on_card)
            } else {
                errorMessage = ""
            }
        }
        return errorMessage
    }

    override fun afterTextChanged(editable: Editable) {
        val text = text
        //showing error until Full Name meets rules
        if (!TextUtils.isEmpty(text) && isAlpha(text!!)) {
            // This branch is the only one that resets the icon. The other branch sets it again
            // through getErrorMessage.
            setCardErrorInfoIcon(0)
            error = null
        } else {
            error = getErrorMessage()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    companion object {
        /**
         * The LengthFilter from each constructor enforces this limit, so input past 255 characters
         * is dropped as it is entered.
         */
        private const val MAX_NAME_LENGTH_ALLOWED = 255
    }
}
