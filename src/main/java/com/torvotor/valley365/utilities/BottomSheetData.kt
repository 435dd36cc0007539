/*
 * Holds the title, text, button labels, type and outside-touch dismissal flag for a bottom sheet.
 */
package com.torvotor.valley365.utilities

data class BottomSheetData(
    var title: String = "",
    var desc: String = "",
    var btnLabelSubmit: String = "",
    var btnLabelDismiss: String = "",
    var type: String = "",
    var setCancelOnTouchOutside: Boolean = true
)
