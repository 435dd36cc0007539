package net.renraren.wagnetmobile.listners;

import android.view.View;

/**
 * Receives the text of an edit field after each change, with the decimal point already turned
 * into the locale's separator, together with the field it came from (see GenericTextWatcher).
 */
public interface OnEditTextChangeListner {
    void sendResponse(String text, View view);
}
