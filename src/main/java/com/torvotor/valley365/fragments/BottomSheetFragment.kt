/*
 * Builds a bottom-sheet dialog in one of two modes, chosen by the selected button on the target
 * AdminFragment's adapter: confirming an update to the version held in oTap, or entering a new
 * serial to swap the device to. newInstance stores serial, oTap and currentVersion in the
 * companion object, and setupDialog reads them when the sheet is built, so they must be set first
 * and are shared by every instance. The request button dismisses the sheet and then hands the work
 * to the target fragment through showLoadingBar and updateOTap or updateSwap. The cancel button
 * only dismisses.
 */
package com.torvotor.valley365.fragments

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torvotor.valley365.dataobjects.Swap
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import org.json.JSONException
import org.json.JSONObject

class BottomSheetFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * The values go into companion fields rather than fragment arguments, so the returned
         * fragment holds none of them, and a later call changes what any instance shows the next
         * time its dialog is built.
         */
        fun newInstance(oTap: String, serial: String, currentVersion: String): BottomSheetFragment {
            this.oTap = oTap
            this.serial = serial
            this.currentVersion = currentVersion
            return BottomSheetFragment()
        }

        var oTap = ""
        var serial = ""
        private var currentVersion = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate so the theme is set before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogThemeNoFloating)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {

        val requestBtn: AppCompatButton
        val contentView: View = View.inflate(context, R.layout.bottom_sheet_layout, null)
        requestBtn = contentView.findViewById<View>(R.id.request_button) as AppCompatButton
        val cancelBtn: AppCompatButton =
            contentView.findViewById<View>(com.torvotor.valleythreesixfive.R.id.cancel_button) as AppCompatButton
        val bottomSheetTitle: TextView = contentView.findViewById<View>(R.id.bottom_sheet_title) as TextView
        val swapOldTitle: AppCompatTextView =
            contentView.findViewById<View>(R.id.swap_otap_current_title) as AppCompatTextView
        val swapNewTitle: AppCompatTextView =
            contentView.findViewById<View>(R.id.swap_otap_new_title) as AppCompatTextView
        val editText: AppCompatEditText = contentView.findViewById<View>(R.id.editText) as AppCompatEditText
        // The target must be an AdminFragment or null, because any other fragment makes this cast
        // throw. When it is null the update check below fails, the swap layout is shown, and the
        // buttons only dismiss the sheet.
        val adminFragment = targetFragment as AdminFragment?

        if (adminFragment?.adminAdapter?.selectedButton == RenraRenApplication.selectedOption.SELECTED_OPTION_OTAP_UPDATE) {
            editText.visibility = View.GONE
            requestBtn.text = resources.getString(R.string.update_title)
            swapOldTitle.text = getString(R.string.current_version_title, currentVersion)
            swapNewTitle.text  = getString(R.string.latest_version_title, oTap)
            bottomSheetTitle.text = getString(R.string.otap_device_title, serial)
            val outValue = TypedValue()
            // With no usable version the button gets the disable alpha from a dimen resource, is
            // disabled, and loses its click listener. Otherwise it gets the enable alpha and the
            // update action.
            if (isInvalidLatestVersion()) {

                resources.getValue(R.dimen.alpha_value_for_disable, outValue, true);
                requestBtn.alpha = outValue.float
                requestBtn.isEnabled = false
                requestBtn.setOnClickListener(null)
            } else {
                resources.getValue(R.dimen.alpha_value_for_enable, outValue, true);
                requestBtn.alpha = outValue.float
                requestBtn.isEnabled = true

                requestBtn.setOnClickListener {
                    // The sheet is dismissed before the target fragment starts its loading bar and
                    // request.
                    dismissDialog()

                    // send request for OTAP update
                    adminFragment?.showLoadingBar(getString(R.string.updating_device_message, serial))
                    adminFragment?.updateOTap()

                }
            }
        } else {
            // set to display swap layout
            editText.visibility = View.VISIBLE
            requestBtn.text = getString(R.string.swap_device_title)
            swapOldTitle.text  = getString(R.string.current_serial_title, serial)
            swapNewTitle.text = getString(R.string.new_serial_title)
            bottomSheetTitle.text = getString(R.string.swap_device_title)

            // check that current edit has content
            val outValue = TypedValue()
            // Starts the swap button disabled when the freshly inflated field is empty; the
            // watcher below keeps it in step after that.
            if (editText.text.toString().isEmpty()) {
                resources.getValue(R.dimen.alpha_value_for_disable, outValue, true);
                requestBtn.alpha = outValue.float
                requestBtn.isEnabled = false
            }
            // enable the button only while the edit text has content
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Runs after every edit. Typing one character gives length 1 and enables the
                    // button, and deleting back to zero disables it again.
                    if (s?.length!! > 0) {
                        resources.getValue(R.dimen.alpha_value_for_enable, outValue, true);
                        requestBtn.alpha = outValue.float
                        requestBtn.isEnabled = true
                    } else {
                        resources.getValue(R.dimen.alpha_value_for_disable, outValue, true);
                        requestBtn.alpha = outValue.float
                        requestBtn.isEnabled = false
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int,before: Int,count: Int) {}

            })

            requestBtn.setOnClickListener {
                dismissDialog()

                // send request for swap device
                adminFragment?.showLoadingBar(getString(R.string.swapping_device_title))
                // Sends a JSON body with originalSerial set to the current serial and swapSerial
                // set to the trimmed text, so "  AB12 " is sent as "AB12". The puts are wrapped
                // because JSONObject declares JSONException, which is only printed.
                Swap().let { swap ->
                    JSONObject().apply {
                        try {
                            put("originalSerial", serial)
                            put("swapSerial", editText.text.toString().trim())
                        } catch(e: JSONException) { e.printStackTrace() }
                    }.let { swapData ->
                        adminFragment?.updateSwap(swap, swapData.toString())
                    }
                }
            }
        }
        cancelBtn.setOnClickListener {
            dismissDialog()
        }
        dialog.setContentView(contentView)
        // Needs setContentView first, because the behaviour is taken from the content view's
        // parent, which exists only once the view is placed in the dialog. The sheet then opens
        // fully expanded, and the parent background is made transparent.
        val mBehavior:BottomSheetBehavior<View> = BottomSheetBehavior.from(contentView.parent as View)
        mBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        (contentView.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))
    }

    private fun isInvalidLatestVersion(): Boolean {
        // Treats "--", "null" and the empty string as no latest version, which keeps the update
        // button disabled.
        return oTap == "--" || oTap == "null" || oTap.isEmpty()
    }

    private fun dismissDialog() {
        // Does nothing when the fragment has no dialog.
        dialog?.dismiss()
    }
}
