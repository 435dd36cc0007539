/*
 * Data-binding adapters for layout attributes. One enables or dims a whole layout tree based on
 * two status codes, with fixed exceptions for certain child ids. The others fill an edit field
 * with a copied name, install an input filter, or set text along with a cursor position.
 */
package org.torvotor.alerts.ui.adapter

import android.text.InputFilter
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.widget.AppCompatEditText
import androidx.databinding.BindingAdapter

import kotlin.jvm.JvmStatic

import net.renraren.wagnetmobile.R

object UIBindingAdapters {
    @JvmStatic
    @BindingAdapter(
        value = ["enabledWithException", "profileStatus"],
        requireAll = true
    )
    /**
     * canInteract is false when alertProfileDisabled is 1 or profileStatus is 2. more_btn follows
     * only profileStatus, and muted_symbol stays enabled and opaque. Every other child follows
     * canInteract at half alpha when disabled, and nested groups are handled recursively. The
     * passed group itself is not changed. Example: (1, 0) leaves more_btn active and dims the
     * rest.
     */
    fun setLayoutEnabledWithException(viewGroup: ViewGroup, alertProfileDisabled: Int, profileStatus: Int) {
        val canInteract = (alertProfileDisabled != 1) && (profileStatus != 2)
        with(viewGroup) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                when (child.id) {
                    R.id.more_btn -> {
                        child.isEnabled = profileStatus != 2
                        child.alpha = if (profileStatus != 2) 1.0f else 0.5f
                    }
                    R.id.muted_symbol -> {
                        child.isEnabled = true
                        child.alpha = 1.0f
                    }
                    else -> {
                        child.isEnabled = canInteract
                        child.alpha = if (canInteract) 1.0f else 0.5f
                        if (child is ViewGroup) {
                            setLayoutEnabledWithException(child, alertProfileDisabled, profileStatus)
                        }
                    }
                }
            }
        }
    }

    @BindingAdapter("app:appendCopy")
    @JvmStatic
    fun appendCopy(editText: AppCompatEditText, name: String?) {
        // "Home" becomes "Home (Copy)"; a null name leaves the field untouched.
        val nameCopy = "$name (Copy)"
        name?.let { editText.setText(nameCopy) }
    }

    @JvmStatic
    @BindingAdapter("inputFilter")
    fun setInputFilter(editText: AppCompatEditText, filter: InputFilter) {
        // Replaces the whole filter array, so any filters set earlier, such as a length limit, are
        // dropped.
        editText.filters = arrayOf(filter)
    }

    @JvmStatic
    @BindingAdapter("textWithCursorPosition")
    fun setTextWithCursorPosition(editText: EditText, textAndPosition: Pair<String, Int?>?) {
        // A null pair or a null cursor leaves the field unchanged.
        textAndPosition?.let { (newText, cursorPosition) ->
            if (cursorPosition != null) {
                // A cursor within the text length is kept; otherwise it goes to the end, so
                // ("abc", 5) puts it at 3.
                if (
                    newText.isNotEmpty() &&
                    cursorPosition <= newText.length
                ) {
                    editText.setText(newText)
                    editText.setSelection(cursorPosition)
                } else {
                    editText.setText(newText)
                    editText.setSelection(newText.length)
                }
            }
        }
    }
}
