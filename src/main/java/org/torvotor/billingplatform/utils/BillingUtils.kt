/*
 * Helpers for the billing screens. They build request header maps from the session values on
 * RenraRenApplication, turn server timestamps and amount strings into display text, and add
 * clickable or bold spans to TextViews. They also show dialogs and snackbars. The object has no
 * fields, so no state is shared between calls. The dialog helpers inflate the layout passed by
 * resource id and look up views by fixed ids, so that layout must contain those ids.
 */
package org.torvotor.billingplatform.utils

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.text.Selection
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.torvotor.valley365.utilities.Utils
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import org.torvotor.billingplatform.data.model.ErrorModel
import org.torvotor.billingplatform.listeners.OnAlertDlgClickListener

object BillingUtils {

    /**
     * This method to get the autherization token header params.
     *
     * @param context     : context
     * @param thisApp         : RenraRenApplication
     *
     * @return : header params
     */
    fun getAPIRequestHeaderParams(
        context: Context,
        thisApp: RenraRenApplication
    ): Map<String, String> {
        // Keys come from string resources and values from the session. If name, token or user id
        // is null, the map is returned empty rather than partly filled. The user name goes through
        // Utils.getEncodedUserName before it is stored.
        val params: MutableMap<String, String> = HashMap()
        thisApp.let {
            if (thisApp.name() != null && thisApp.token() != null && thisApp.userID() != null) {
                params[context.getString(R.string.kUserName)] =
                    thisApp.name()?.let { name->
                        Utils.getEncodedUserName(name) }.toString()
                params[context.getString(R.string.kToken)] = thisApp.token().toString()
                params[context.getString(R.string.kUserId)] = thisApp.userID().toString()
            }
        }
        return params
    }


    /**
     * This method to get the autherization token header params.
     *
     * @param context     : context
     *
     * @return : header params
     */
    @JvmStatic
    fun getAgsenseDevAPIRequestHeaderParams(
        context: Context,
        thisApp: RenraRenApplication
    ): Map<String, String> {
        // Same as getAPIRequestHeaderParams, but only name and token are required and no user id
        // entry is added.
        val params: MutableMap<String, String> = HashMap()

        thisApp.let {
            if (thisApp.name() != null && thisApp.token() != null) {
                params[context.getString(R.string.kUserName)] =
                    thisApp.name()?.let { name -> Utils.getEncodedUserName(name) }.toString()
                params[context.getString(R.string.kToken)] = thisApp.token().toString()
            }
        }
        return params
    }

    fun getPDFRequestHeaders(
        context: Context,
        thisApp: RenraRenApplication,
        invoiceId: String,
    ): MutableMap<String, String> {
        // LinkedHashMap keeps insertion order, so the entries come out as user name, token,
        // invoice id.
        val params: MutableMap<String, String> = LinkedHashMap()
        thisApp.let {
            if (thisApp.name() != null && thisApp.token() != null) {
                params[context.getString(R.string.kUserName)] =
                    thisApp.name()?.let { name -> Utils.getEncodedUserName(name) }.toString()
                params[context.getString(R.string.kToken)] = thisApp.token().toString()
            }
        }
           // The invoice id is added outside the credential check, so the map holds at least this
           // entry even when name or token is missing.
           params[context.getString(R.string.kInvoiceId)]=invoiceId

        return params
    }
    /**
     * This method is used to show the alertDlg message.
     *
     * @param context                : context
     * @param iconHeader             : iconHeader
     * @param title                  : title
     * @param message                : message
     * @param isShowNegativeButton   : isShowNegativeButton
     * @param onAlertDlgClickListener: onAlertDlgClickListener
     */
    fun showAlertDlg(
        context: Context,
        iconHeader: Int,
        title: String,
        message: String,
        isShowNegativeButton: Boolean,
        onAlertDlgClickListener: OnAlertDlgClickListener
    ) {
        // setCancelable(false) means back presses and outside touches do nothing, so the dialog
        // closes only through its buttons. The positive button always reports null to the
        // listener.
        val builder = AlertDialog.Builder(context, R.style.agsense_alert_dialog_style)
        builder.setTitle(title)
        builder.setIcon(iconHeader)
        builder.setCancelable(false)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(
            context.getString(R.string.ok)
        ) { _, _ -> onAlertDlgClickListener.dialogPositiveBtnSelected(null) }
        if (isShowNegativeButton) {
            builder.setNegativeButton(
                context.getString(R.string.cancel)
            ) { _, _ -> onAlertDlgClickListener.dialogNegativeBtnSelected() }
        }
        builder.create().show()
    }

    fun convertTimeStampToDate(created: String, dateType: String): String {
        // "Created" selects a full timestamp with milliseconds. The trailing Z is matched as
        // literal text, so the time is read in the device's default zone. Any other dateType
        // expects a bare yyyy-MM-dd value.
        val originalFormat = if (dateType == "Created") {
            SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.getDefault()
            )
        } else {
            SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.getDefault()
            )
        }
        val targetFormat = SimpleDateFormat(
            "MM/dd/yy",
            Locale.getDefault()
        )
        var date: Date? = null
        try {
            // On a ParseException the trace is printed and date stays null. The forced unwrap on
            // the next step then throws NullPointerException, so bad input still ends in an
            // exception.
            date = originalFormat.parse(created)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val formattedDate = targetFormat.format(date!!)
        return formattedDate
    }

    /**
     * Input that is null, the text "null" or empty formats as "0.00". Commas are stripped before
     * parsing, so "1,234.5" becomes 1234.5 and prints as "1,234.50". Non-numeric text throws
     * NumberFormatException.
     */
    fun amountTwoDecimalFormatter(amount: String?): String {
        val formatter = DecimalFormat("#,##0.00")
        return formatter.format(
            if (amount != null && amount != "null" && amount.isNotEmpty()) amount.replace(
                ",",
                ""
            ).toDouble() else 0.0
        )
    }

    fun setClickableHighLightedText(
        tv: TextView,
        textToHighlight: String,
        onClickListener: View.OnClickListener?
    ) {
        val text = tv.text.toString()
        var matchStart = text.indexOf(textToHighlight, 0)
        // One span instance serves every match. Its click hands the TextView itself to the
        // listener, not the widget argument.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClickListener?.onClick(tv)
            }
        }
        val wordToSpan = SpannableString(tv.text)
        var searchStart = 0
        // The loop is skipped when the first search finds nothing. Each pass restarts one
        // character after the last match start, so overlapping matches are visited: "aa" in "aaa"
        // is found at 0 and then at 1.
        while (searchStart < text.length && matchStart != -1) {
            matchStart = text.indexOf(textToHighlight, searchStart)
            if (matchStart == -1)
                break
            else {
                wordToSpan.setSpan(
                    clickableSpan,
                    matchStart,
                    matchStart + textToHighlight.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                tv.setText(wordToSpan, TextView.BufferType.SPANNABLE)
                tv.movementMethod = LinkMovementMethod.getInstance()
            }
            searchStart = matchStart + 1
        }
    }

    /**
     * The layout must hold visa_master_discover_message, amex_message, okay_ll and ivClose. A
     * missing id leaves a null view and fails with NullPointerException when it is used.
     */
    fun showCustomAlertDlg(context: Context, resourceID: Int) {
        val dialog = Dialog(context, R.style.custom_dialog_style)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setContentView(resourceID)
        val visaMaterCardMessage = dialog.findViewById<AppCompatTextView>(
            R.id.visa_master_discover_message
        )
        // The "back" resource text is located without regard to case inside the longer sentence
        // and made bold by makeSectionOfTextBold.
        val visaMasterDiscoverMessage = makeSectionOfTextBold(
            context.getString(
                R.string.on_visa_mastercard_and_discover_it_s_the_three_digit_number_in_the_back_of_your_card
            ), context.getString(R.string.back)
        )
        visaMaterCardMessage.text = visaMasterDiscoverMessage
        val amerexCardMessage = dialog.findViewById<AppCompatTextView>(R.id.amex_message)
        val amerixDiscoverMessage = makeSectionOfTextBold(
            context.getString(R.string.on_american_express_it_s_the_four_digit_number_on_the_front_towards_the_right),
            context.getString(R.string.front_towards_right)
        )
        amerexCardMessage.text = amerixDiscoverMessage
        val okayButton1 = dialog.findViewById<LinearLayoutCompat>(R.id.okay_ll)
        val closepopup = dialog.findViewById<AppCompatImageView>(R.id.ivClose)
        // Both the okay row and the close icon only dismiss; no listener is told.
        okayButton1.setOnClickListener { dialog.dismiss() }
        closepopup.setOnClickListener{ dialog.dismiss() }
        dialog.show()

    }

    /**
     * Every path returns a builder holding the whole text, so the result is never null in
     * practice. Only the first case-insensitive occurrence of textToBold is made bold.
     */
    private fun makeSectionOfTextBold(text: String, textToBold: String): CharSequence? {
        val builder = SpannableStringBuilder()

        if (textToBold.isNotEmpty()) {
            // Skip leading and trailing whitespace of textToBold
            val textLength: Int = textToBold.length - 1
            var i = 0
            var last = textLength
            var startFound = false
            // The loop trims only to test for blankness. i walks forward over leading characters
            // at or below ' ', then last walks back over trailing ones. For "  ab " that gives i=2
            // and last=3, so the check sees "ab". An all-whitespace value leaves an empty range,
            // and the text comes back without bold.
            while (i <= last) {
                val char =
                    textToBold[if (!startFound) i else last]
                val isWhiteSpace = char <= ' '
                if (!startFound) {
                    if (!isWhiteSpace) {
                        startFound = true
                    } else {
                        i++
                    }
                } else {
                    if (!isWhiteSpace) {
                        break
                    } else {
                        last--
                    }
                }
            }

            if (textToBold.subSequence(i, last + 1).toString() != "") {
                // The search uses the untrimmed textToBold, with both sides lowercased in
                // Locale.US. If it is not found, boldStart is -1 and the plain text is returned.
                val boldStart =
                    text.lowercase(Locale.US).indexOf(textToBold.lowercase(Locale.US))
                val boldEnd = boldStart + textToBold.lowercase(Locale.US).length

                if (boldStart >= 0 && boldEnd >= 0) {
                    if (boldStart >= 0 && boldEnd >= 0) {
                        builder.append(text)
                        builder.setSpan(
                            StyleSpan(Typeface.BOLD),
                            boldStart, boldEnd,
                            0
                        )
                    }
                    return builder
                } else return builder.append(text)
            } else {
                return builder.append(text)
            }

        } else {
            return builder.append(text)
        }
    }

    fun setViewOpacity(view: View, opacity: Float) {
        view.alpha = opacity
    }

    fun showCustomBillingAddressInfoAlertDlg(context: Context, resourceID: Int) {
        // The layout must hold okay_ll and ivClose, and both only dismiss the dialog.
        val dialog = Dialog(context, R.style.custom_dialog_style)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setContentView(resourceID)
        val okayButton = dialog.findViewById<LinearLayoutCompat>(R.id.okay_ll)
        val closepopup = dialog.findViewById<AppCompatImageView>(R.id.ivClose)
        okayButton.setOnClickListener { dialog.dismiss() }
        closepopup.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * This expects a timestamp with seconds but no milliseconds or zone. A null dueDate makes
     * parse throw NullPointerException, which the ParseException handler does not catch. An
     * unparseable value leaves date null for format.
     */
    fun convertTimeStampToDateFormat(dueDate: String?): String {
        val originalFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss",
            Locale.getDefault()
        )
        val targetFormat = SimpleDateFormat(
            "MM/dd/yy",
            Locale.getDefault()
        )
        var date: Date? = null
        try {
            date = originalFormat.parse(dueDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val formattedDate = targetFormat.format(date)
        return formattedDate
    }

    fun showConfirmDialog(
        context: Context,
        resourceID: Int,
        onAlertDlgClickListener: OnAlertDlgClickListener,
        any: Any?
    ) {
        val dialog = Dialog(context, R.style.custom_dialog_style)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setContentView(resourceID)
        // These ids come from the com.torvotor.valleythreesixfive R class, so the layout must
        // define cancel_button and confirm_button there.
        val cancelButton =
            dialog.findViewById<AppCompatTextView>(com.torvotor.valleythreesixfive.R.id.cancel_button)
        val confirmButton =
            dialog.findViewById<AppCompatTextView>(com.torvotor.valleythreesixfive.R.id.confirm_button)
        // Cancel dismisses without calling the listener. Only confirm reports back, passing the
        // caller's object through unchanged.
        cancelButton.setOnClickListener { dialog.dismiss() }
        confirmButton.setOnClickListener {
            onAlertDlgClickListener.dialogPositiveBtnSelected(any)
            dialog.dismiss()
        }
        dialog.show()
    }

    fun showConfirmOkDialog(
        resourceID: Int,
        context: Context,
        message: String,
        title: String,
        buttonTitle: String,
        image: Int,
        onAlertDlgClickListener: OnAlertDlgClickListener
        , any: Any?,
    ) {
        val dialog = Dialog(context, R.style.custom_dialog_style)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setContentView(resourceID)

        val dialogTitle =
            dialog.findViewById<AppCompatTextView>(com.torvotor.valleythreesixfive.R.id.dialog_title)
        val dialogDesc =
            dialog.findViewById<AppCompatTextView>(com.torvotor.valleythreesixfive.R.id.dialog_desc)
        val dialogIcon =
            dialog.findViewById<AppCompatImageView>(com.torvotor.valleythreesixfive.R.id.image_icon)

        dialogTitle.text = title
        dialogDesc.text = message

        // An image of 0 means no icon, and the view is removed from layout with GONE instead of
        // being left empty.
        if (image != 0) {
            dialogIcon.visibility = View.VISIBLE
            dialogIcon.setImageResource(image)
        } else {
            dialogIcon.visibility = View.GONE
        }
        val confirmButton = dialog.findViewById<AppCompatTextView>(
            com.torvotor.valleythreesixfive.R.id.confirm_button
        )
        confirmButton.text = buttonTitle
        confirmButton.setOnClickListener {

            // any is compared with the boxed Int 0. The listener is skipped only when the caller
            // passed the integer 0. A null or any other value, including a String "0", still
            // reaches dialogPositiveBtnSelected.
            if (any != 0) {
                onAlertDlgClickListener.dialogPositiveBtnSelected(any)
            }
            dialog.dismiss()
        }
        dialog.show()
    }
    /**
     * Formatting and then parsing with MM/dd/yy drops the time of day. The result is midnight
     * today in the default zone, which can be compared day by day with getDueDate.
     */
    fun getCurrentDate(): Date {
        val sdf = SimpleDateFormat("MM/dd/yy", Locale.getDefault())
        val currentDate = sdf.format(Date())
        val date = sdf.parse(currentDate)
        return date
    }

    fun getDueDate(dueDate: String): Date {
        // Same pattern as getCurrentDate, so the two Dates compare at day level. A two-digit year
        // is placed by SimpleDateFormat within a century window around the current time.
        val date = SimpleDateFormat("MM/dd/yy", Locale.getDefault()).parse(dueDate)
        return date
    }

    /**
     * Each link is searched from one past the previous link's match, so links should be given in
     * the order they appear. For "Terms and Privacy", "Terms" is found at 0 and the search for
     * "Privacy" starts at 1 and finds 10. If a link is not found, the index returns to -1 and the
     * next search starts at 0.
     */
    fun makeLinks(textView: TextView, vararg links: Pair<String, View.OnClickListener>) = with(textView) {
        val spannableString = SpannableString(this.text)
        var startIndexOfLink = -1
        for (link in links) {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    // Moving the selection to 0 before invalidating clears any highlight the click
                    // left, and then the caller's listener runs.
                    Selection.setSelection(spannableString, 0)
                    textView.invalidate()
                    link.second.onClick(view)
                }
            }
            startIndexOfLink = this.text.toString().indexOf(link.first, startIndexOfLink + 1)
            if (startIndexOfLink > -1)
                spannableString.setSpan(
                    clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
        }

        this.movementMethod = LinkMovementMethod.getInstance() // without LinkMovementMethod, link can not click
        this.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * Commas are stripped and null becomes 0. DecimalFormat rounds half-even, so "1,234.5" prints
     * "1,234". An empty string or the text "null" throws NumberFormatException, unlike in
     * amountTwoDecimalFormatter.
     */
    fun amountNonDecimalFormatter(amount: String?): String {

        val formatter = DecimalFormat("#,##0")
        return formatter.format(amount?.replace(",", "")?.toDouble() ?: 0.0)
    }

    fun addSpans(
        cardType: CardType?,
        spannableStringBuilder: SpannableStringBuilder
    ): SpannableStringBuilder {
        // A null cardType throws NullPointerException. Each space index up to maxCardLength gets a
        // SpaceSpan over the character just before it; index 5 covers range [4,5). An index past
        // the builder's length makes setSpan throw.
        cardType!!.apply {
            spaceIndices.forEach { index -> if (index <= maxCardLength) spannableStringBuilder
                .setSpan(SpaceSpan(), index - 1, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        }
        return spannableStringBuilder
    }

    fun showSnackBar(snackBarLayout: CoordinatorLayout, context: Context, errorModel: ErrorModel?) {
        var color = ContextCompat.getColor(context, R.color.swap_sucess)
        val duration: Int
        // Only errorCode 1 gets the delete_button_bg colour and 8 seconds. Everything else,
        // including a null model, keeps the swap_sucess colour and 4 seconds. A null model also
        // shows an empty message.
        if(errorModel?.errorCode==1){
            color = ContextCompat.getColor(context, R.color.delete_button_bg)
            duration = 8000
        }else{
            duration = 4000
        }
        val snackbar = Snackbar
            .make(snackBarLayout, errorModel?.errorMessage?:"", duration)
        snackbar.view.setBackgroundColor(color)
        // The cast assumes the snackbar view carries CoordinatorLayout params; otherwise it throws
        // ClassCastException. The width is widened to full parent with a 5-pixel bottom margin.
        val params = snackbar.view.layoutParams as CoordinatorLayout.LayoutParams
        params.width = CoordinatorLayout.LayoutParams.MATCH_PARENT
        params.height = CoordinatorLayout.LayoutParams.WRAP_CONTENT

        params.setMargins(0, 0, 0, 5)
        snackbar.view.layoutParams = params
        val textView  = snackbar.view.findViewById<TextView>(androidx.navigation.ui.R.id.snackbar_text)
        textView.setTextColor(ContextCompat.getColor(context, R.color.white))

        snackbar.show()
    }

    fun formatPostalCode(postalCode: String?): String {
        if (postalCode != null) {
            // A hyphen goes after the fifth character: "123456789" becomes "12345-6789", and
            // exactly five characters give "12345-". Fewer than five throw
            // StringIndexOutOfBoundsException. substringAfter finds firstFive at index 0, so it
            // returns the remaining characters.
            val firstFive =  postalCode.substring(0,5)
            return firstFive+"-"+postalCode.substringAfter(firstFive)
        }
        return ""
    }

    fun getCardTypeText(cardTypeText: String?): String {
        // Four server names map to display text, with VISA and DISCOVER unchanged. Any other value
        // is returned as it is, and null throws NullPointerException at the forced unwrap.
        when (cardTypeText) {
            "MASTER_CARD" -> return "MasterCard"
            "AMEX" -> return "Amex"
            "VISA" -> return "VISA"
            "DISCOVER" -> return "DISCOVER"
        }

        return cardTypeText!!
    }
}
