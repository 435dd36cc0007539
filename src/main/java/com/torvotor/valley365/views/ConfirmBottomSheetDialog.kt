/*
 * Shows a confirm bottom sheet built from BottomSheetData and sends its two button taps to
 * callbacks supplied by the caller. Each call creates and shows a new BottomSheetDialog with the
 * same context and theme, and the instance this method is called on is not shown by it.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.view.KeyEvent
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torvotor.valley365.utilities.BottomSheetData
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.databinding.ConfirmBottomsheetLayoutBinding

class ConfirmBottomSheetDialog(private val cxt: Context, private val them: Int) : BottomSheetDialog(cxt, them) {

    fun displayConfirmBottomSheet(
        bottomSheetData: BottomSheetData,
        listenerOne: () -> Unit,
        listenerTwo: () -> Unit
    ) {
        val dialog = BottomSheetDialog(cxt, them)
        // Only type "CONFIRM" is handled; for any other type nothing is built and the new dialog
        // is never shown.
        when (bottomSheetData.type) {
            "CONFIRM" -> {
                val binding: ConfirmBottomsheetLayoutBinding =
                    DataBindingUtil.inflate(
                        layoutInflater,
                        R.layout.confirm_bottomsheet_layout,
                        null,
                        false
                    )
                binding.bottosheetData = bottomSheetData
                dialog.setContentView(binding.root)

                // The window behind the inflated layout is made transparent, so only the layout's
                // own background shows.
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                // When this is false, taps outside don't cancel the sheet, and the key listener
                // below also swallows back presses.
                dialog.setCanceledOnTouchOutside(bottomSheetData.setCancelOnTouchOutside)
                if (!bottomSheetData.setCancelOnTouchOutside) {
                    // Consume the back key so the sheet can't be dismissed with it
                    dialog.setOnKeyListener { dialogC, keyCode, event ->
                        keyCode == KeyEvent.KEYCODE_BACK
                    }
                }

                val btnConfirm = binding.buttonConfirm
                val btnCancel = binding.buttonCancel

                // Each button dismisses the sheet before it runs its callback: confirm runs
                // listenerOne and cancel runs listenerTwo.
                btnConfirm.setOnClickListener {
                    dialog.dismiss()
                    listenerOne()
                }
                btnCancel.setOnClickListener {
                    dialog.dismiss()
                    listenerTwo()
                }

                dialog.show()
            }
        }
    }
}
