package org.torvotor.billingplatform.ui.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatEditText

/**
 * Card-form text field that can tell whether its text is valid, which message to show when it is
 * not, and an info icon at its end for the error.
 */
open class ErrorEditText : AppCompatEditText {
    private var optional = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /** Whether an empty field is acceptable. */
    fun isOptional(): Boolean = optional

    fun setOptional(optional: Boolean) {
        this.optional = optional
    }

    open fun isValid(): Boolean = isOptional() || !text.isNullOrEmpty()

    open fun getErrorMessage(): String? = null

    /** Shows [iconRes] at the end of the field; 0 removes it. */
    fun setCardErrorInfoIcon(@DrawableRes iconRes: Int) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, iconRes, 0)
    }

    /** Public, so subclasses that are TextWatchers use it as their onTextChanged. */
    public override fun onTextChanged(
        text: CharSequence?,
        start: Int,
        lengthBefore: Int,
        lengthAfter: Int
    ) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
    }
}
