/*
 * Builds styled text and transient messages for the UI: a shared Snackbar shown by showSnackBar
 * and cleared by dismissSnackBar, plus helpers that wrap a string in a SpannableString and attach
 * color, bold, bullet or clickable spans at the position of a given word. Each public span helper
 * has a Context overload that resolves a color resource with ContextCompat and passes the
 * resulting color int to the overload doing the work. Spans built by applyClickableSpan only
 * respond to taps after setSpannableTextView installs a movement method on the TextView.
 */
package com.torvotor.valley365.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.BulletSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

object TextUtils {

    /**
     * Holds the most recently created Snackbar so that dismissSnackBar can reach it later; each
     * showSnackBar call replaces the reference without dismissing the earlier one.
     */
    private var snackBar: Snackbar? = null

    // Function to show snackbar
    @JvmStatic
    fun showSnackBar(
        rootLayout: View?,
        context: Context,
        message: String,
        snackBarType: RenraRenApplication.SnackBarType,
        progressMsg: String = ""
    ) {
        // A null root layout leaves snackBar null, so every later call below is skipped through
        // the safe calls and nothing is shown.
        snackBar =
            if (rootLayout != null)
                Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG)
            else
                null

        when (snackBarType) {
            // SUCCESS and FAIL share one styling path and differ only in background color; FAIL
            // uses error_dark and SUCCESS uses swap_sucess.
            RenraRenApplication.SnackBarType.SUCCESS,
            RenraRenApplication.SnackBarType.FAIL -> {
                val backgroundColor = if (snackBarType == RenraRenApplication.SnackBarType.FAIL) {
                    ContextCompat.getColor(context, R.color.error_dark)
                } else {
                    ContextCompat.getColor(context, R.color.swap_sucess)
                }

                // Overrides the LENGTH_LONG passed to make with a 2000 millisecond duration for
                // these two types.
                snackBar?.setDuration(2000)
                snackBar?.view?.setBackgroundColor(backgroundColor)
                val snackBarText = snackBar?.view?.findViewById<TextView>(
                    androidx.navigation.ui.R.id.snackbar_text)
                snackBarText?.setTextColor(
                    ContextCompat.getColor(context, R.color.white))
            }

            else -> {
                // For all other types the view is cast to SnackbarLayout so a child can be added;
                // if there is no Snackbar the method returns here and show is never reached.
                val snackBarView = snackBar?.view as Snackbar.SnackbarLayout? ?: return

                // With an empty progressMsg the Snackbar is shown unchanged, with only the plain
                // message text.
                if (progressMsg.isNotEmpty()) {
                    val inflater = LayoutInflater.from(context)
                    val customView =
                        inflater.inflate(R.layout.progress_custom_snack_bar,
                            null
                        )
                    val progressText =
                        customView.findViewById<androidx.appcompat.widget.AppCompatTextView>(
                            R.id.snack_bar_progress_text
                        )
                    progressText.text = progressMsg

                    // Padding is cleared so the inflated progress layout fills the Snackbar edge
                    // to edge.
                    snackBarView.setPadding(0, 0, 0, 0)
                    customView.layoutParams =
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                    // Inserting at index 0 puts the custom view ahead of the Snackbar's existing
                    // children.
                    snackBarView.addView(customView, 0)
                }
            }
        }

        // Show the snackbar
        snackBar?.show()
    }

    @JvmStatic
    fun dismissSnackBar() {
        snackBar?.dismiss()
        // Clearing the reference after dismissing makes a repeated call a no-op.
        snackBar = null
    }

    @JvmStatic
    fun getBulletPointText(context: Context, bulletColorResId: Int, word: String,
                           wordColorResId: Int, paragraphs: List<String>) : SpannableString {
        val bulletPointsColorRes = ContextCompat.getColor(context, bulletColorResId)
        val bulletWordsColorRes = ContextCompat.getColor(context, wordColorResId)

        return getBulletPointText(
            paragraphs, bulletPointsColorRes, word,
            bulletWordsColorRes
        )
    }

    private fun getBulletPointText(paragraphs: List<String>, bulletColor: Int, word: String,
                                   wordColor: Int) : SpannableString {
        // Paragraphs are joined with single newline characters, so each paragraph after the first
        // starts one position past the end of the previous one.
        val joinedParagraphs = paragraphs.joinToString("\n") { it }

        val bulletSpannable = SpannableString(joinedParagraphs)

        // Tracks where the current paragraph begins in the joined text; for ["ab", "cde"] the text
        // is "ab\ncde", the spans cover 0 to 2 and then 3 to 6.
        var startIndex = 0
        paragraphs.forEach { paragraph ->
            val endIndex = startIndex + paragraph.length

            // Apply bullet span in the bullet color with a consistent gap size
            bulletSpannable.setSpan(
                BulletSpan(20, bulletColor), // 20 = gap width between the bullet and the text
                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Apply ForegroundColorSpan to the paragraph
            bulletSpannable.setSpan(
                ForegroundColorSpan(bulletColor), startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // The extra 1 skips the newline separating paragraphs.
            startIndex = endIndex + 1 // Move to the next paragraph index

            // Searches the whole joined text, so the position found is the first match anywhere,
            // independent of which paragraph is being processed.
            val index = bulletSpannable.indexOf(word)
            bulletSpannable.setSpan(
                ForegroundColorSpan(wordColor), index, index + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        return bulletSpannable
    }

    @JvmStatic
    fun applyForegroundColorSpan(context: Context, text: String, word: String,
                                 colorResId: Int) : SpannableString {
        val bulletWordsColorRes = ContextCompat.getColor(context, colorResId)
        return applyForegroundColorSpan(text, word, bulletWordsColorRes)
    }

    @JvmStatic
    fun applyForegroundColorSpan(text: String, word: String, color: Int) : SpannableString {
        val index = text.indexOf(word)
        val spannable = SpannableString(text)
        spannable.setSpan(
            ForegroundColorSpan(color),
            index, index + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannable
    }

    @JvmStatic
    fun applyClickableSpan(context: Context, text: String, word: String,
                           clickListener: View.OnClickListener?, colorResId: Int): SpannableString {

        val spanColorRes = ContextCompat.getColor(context, colorResId)

        return applyClickableSpan(text, word, clickListener, spanColorRes)
    }

    /**
     * Locates only the first occurrence of word; later occurrences are left unstyled.
     */
    @JvmStatic
    fun applyClickableSpan(text: String, word: String,
                           clickListener: View.OnClickListener?, color: Int
    ): SpannableString {
        val spannable = SpannableString(text)

        // Find the position of the word to be styled
        val start = text.indexOf(word)
        val end = start + word.length

        // Make the word clickable when a listener is given
        clickListener?.let {
            // The span delegates taps to the supplied listener and paints its own text color with
            // no underline, replacing the default link look.
            val clickableSpan =
                object : ClickableSpan() {
                    override fun onClick(p0: View) {
                        it.onClick(p0)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = color
                        ds.isUnderlineText = false
                    }
                }

            // Without a listener the word only gets its color, with no click behavior.
            spannable.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } ?: run {
            // Apply ForegroundColorSpan to change the color of the word
            spannable.setSpan(ForegroundColorSpan(color), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        return spannable
    }

    @JvmStatic
    fun setSpannableTextView(textView: TextView, spannableString: SpannableString) {
        // Set the spannable text to the TextView
        textView.text = spannableString

        // Enable click events on the TextView
        textView.movementMethod = LinkMovementMethod.getInstance()

        // A transparent highlight stops the TextView from drawing a colored background over a
        // clickable span while it is pressed.
        textView.setHighlightColor(Color.TRANSPARENT)
    }

    @JvmStatic
    fun applyColorAndBoldSpan(context: Context, text: String, word: String,
                              colorResId: Int
    ): SpannableString {

        val spanColorRes = ContextCompat.getColor(context, colorResId)

        return applyColorAndBoldSpan(text, word, spanColorRes)
    }

    @JvmStatic
    fun applyColorAndBoldSpan(text: String, word: String, color: Int): SpannableString {

        val index = text.indexOf(word)
        val spannable = SpannableString(text)

        // Apply ForegroundColorSpan to change the color of the word
        val foregroundColorSpan = ForegroundColorSpan(color)
        // Color and bold are applied as two separate spans over the same range.
        val boldSpan = StyleSpan(Typeface.BOLD) // Apply bold style to the word

        spannable.setSpan(foregroundColorSpan, index, index + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(boldSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannable
    }

    @JvmStatic
    fun applyBoldToMultipleWords(text: String, wordsToBold: List<String>): Spannable {
        val spannableString = SpannableString(text)

        wordsToBold.forEach { word ->
            var startIndex = text.indexOf(word)
            // Every occurrence of each word is bolded, not just the first.
            while (startIndex != -1) {
                val endIndex = startIndex + word.length

                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // Look for the next occurrence of the word
                startIndex = text.indexOf(word, startIndex + 1)
            }
        }

        return spannableString
    }

    @JvmStatic
    fun truncateWithEllipsis(text: String, maxLength: Int): String {
        // The result never exceeds maxLength: with maxLength 10, a 12 character string keeps its
        // first 7 characters plus "...", giving exactly 10.
        return if (text.length > maxLength) {
            // Trim the string to maxLength - 3 characters to account for the ellipsis
            text.substring(0, maxLength - 3) + "..."
        } else {
            text
        }
    }
}
