/*
 * A dialog with a title, a description, one button and an optional rejected-payment icon.
 * `newInstance` packs the three texts and an integer type into the arguments and keeps the
 * listener on the instance. The view reads them back after it is created, and `onStart` sizes the
 * window to its content on a transparent background. The button notifies the listener with the
 * type, except for type 0, and then always dismisses the dialog.
 */
package org.torvotor.billingplatform.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import net.renraren.wagnetmobile.R
import org.torvotor.billingplatform.listeners.OnAlertDlgClickListener

class ConfirmOkDialogFragment : DialogFragment() {

    /**
     * Held by each instance, so every dialog notifies only the listener it was created with.
     */
    private lateinit var onAlertDlgClickListener: OnAlertDlgClickListener

    companion object {
        /**
         * A public tag that callers can use when showing or finding this dialog.
         */
        const val TAG = "ConfirmOkDialogFragment"
        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_SUBTITLE = "KEY_SUBTITLE"
        private const val KEY_BUTTON_TITLE = "KEY_BUTTON_TITLE"
        private const val DIALOG_TYPE = "DIALOG_TYPE"

        fun newInstance(
            title: String,
            subTitle: String,
            buttonTitle: String,
            onAlertDlgClickListener: OnAlertDlgClickListener,
            any: Any?
        ): ConfirmOkDialogFragment {
            val args = Bundle()
            args.putString(KEY_TITLE, title)
            args.putString(KEY_SUBTITLE, subTitle)
            args.putString(KEY_BUTTON_TITLE, buttonTitle)
            // `any` must be an Int; a null or any other value makes this cast throw before a
            // dialog is created.
            args.putInt(DIALOG_TYPE, any as Int)
            val fragment = ConfirmOkDialogFragment()
            fragment.onAlertDlgClickListener = onAlertDlgClickListener
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.confirmation_ok_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView(view)
        setupClickListeners(view)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        // A transparent window background lets only the layout's own background show around the
        // content.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    private fun setupView(view: View) {
        view.findViewById<AppCompatTextView>(R.id.dialog_title)
            .apply { text = arguments?.getString(KEY_TITLE) }
        view.findViewById<AppCompatTextView>(R.id.dialog_desc)
            .apply { text = arguments?.getString(KEY_SUBTITLE) }
        view.findViewById<AppCompatTextView>(R.id.confirm_button)
            .apply { text = arguments?.getString(KEY_BUTTON_TITLE) }

        // Only type 1 shows the icon; a missing type reads as -1, which hides it just like 0 or
        // any other value.
        val showIcon = arguments?.getInt(DIALOG_TYPE, -1) == 1
        if (showIcon) {
            view.findViewById<AppCompatImageView>(R.id.image_icon)
                .setImageResource(R.drawable.icon_rejected_payment)
            view.findViewById<AppCompatImageView>(R.id.image_icon)
                .visibility = View.VISIBLE
        } else {
            // The image is cleared as well as hidden, and GONE means the icon takes no space in
            // the layout.
            view.findViewById<AppCompatImageView>(R.id.image_icon)
                .setImageResource(0)
            view.findViewById<AppCompatImageView>(R.id.image_icon)
                .visibility = View.GONE
        }
    }

    private fun setupClickListeners(view: View) {
        view.findViewById<AppCompatTextView>(R.id.confirm_button)
            .setOnClickListener {
                // Dialog type 0 only closes the dialog without notifying the listener
                if (!(arguments != null && arguments!!.getInt(DIALOG_TYPE, -1) == 0)) {
                    if (::onAlertDlgClickListener.isInitialized) {
                        // The dialog type is passed back, so one listener can tell apart the
                        // dialogs it opened.
                        onAlertDlgClickListener.dialogPositiveBtnSelected(arguments?.getInt(DIALOG_TYPE, -1))
                    }
                }
                // Runs after the check, so the dialog closes whether or not a listener was
                // notified.
                dismiss()
            }
    }

}
