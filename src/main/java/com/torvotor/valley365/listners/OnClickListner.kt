/*
 * Callback contract for several kinds of click, from panel mismatch selections and help prompts to
 * plain events, leaving what each click does up to the implementer.
 */
package com.torvotor.valley365.listners

import android.text.SpannableString

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicReference

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

interface OnClickListner {
    /**
     * The AtomicReference lets the implementer replace the mismatch type so that the caller sees
     * the new value after the call returns.
     */
    fun onClick(any :Any,mismatchType: AtomicReference<RenraRenApplication.PanelMismatchType>,  panelMismatchSelectionType: RenraRenApplication.PanelMismatchPopUpSelectionType)
    fun onClickEvent()
    fun onItemClickEvent()
    fun onHelpClick(
        titleList: ArrayList<String>,
        messageList: ArrayList<String>,
        isSpannable: Boolean
    )

    fun onHelpIconClick(
        titleList: ArrayList<String>,
        messageList: ArrayList<String>,
        isSpannable: Boolean
    )

    fun onItemClick(
        panelMismatchPopupType: RenraRenApplication.PanelMismatchPopupType,
        reference: Array<SpannableString>,
        unitLabel: String,
        panelMismatchPopUpSelectionType: RenraRenApplication.PanelMismatchPopUpSelectionType,
    )
}
