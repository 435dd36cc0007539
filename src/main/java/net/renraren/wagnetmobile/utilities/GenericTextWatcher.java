/*
 * Reports each finished edit of a text field to an OnEditTextChangeListner, along with the view
 * being watched. Before sending, every '.' in the text is swapped for the current locale's decimal
 * separator; the other two TextWatcher callbacks do nothing.
 */
package net.renraren.wagnetmobile.utilities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.text.DecimalFormatSymbols;

import net.renraren.wagnetmobile.listners.OnEditTextChangeListner;

public class GenericTextWatcher implements TextWatcher
{

    private View view;
    private OnEditTextChangeListner onEditTextChangeListner;

    public GenericTextWatcher(View view, OnEditTextChangeListner onEditTextChangeListner) {
        this.view = view;
        this.onEditTextChangeListner = onEditTextChangeListner;
    }

    public void afterTextChanged(Editable editable) {
        final String str = editable.toString();
        // The separator is read again on each edit, so a locale change applies at the next
        // keystroke; for example, "3.5" is sent as "3,5" where the separator is a comma, and
        // unchanged where it is '.'.
        char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        onEditTextChangeListner.sendResponse(str.replace('.',separator), view);

    }

    public void beforeTextChanged(CharSequence charSequence, int start,int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start,int before, int count) {
    }


}
