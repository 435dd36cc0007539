/*
 * Stateless helpers gathered in one object: input checks for emails, usernames and passwords, soft
 * keyboard control, builders for snackbars, bottom sheets and tooltips, analytics Bundles with
 * fixed keys, share-response message lookup, and text truncation. None of them keeps state between
 * calls. Most take a Context to read resources. saveUserNamePassword and generatePrincipleId cast
 * the application context to RenraRenApplication, so they fail with ClassCastException under any
 * other Application class. setupResponseChannel is the exception to one-shot work: it starts a
 * coroutine that keeps forwarding debounced channel values into a state flow.
 */
package com.torvotor.valley365.utilities

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.torvotor.valley365.accountmodule.data.model.DeviceShareResponse

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.UUID
import java.util.regex.Pattern

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

@Suppress("unused")
object Utilities {
    fun isValidEmail(email: String): Boolean {
        // matches() requires the whole string to fit the platform email pattern, so an empty
        // string or one with surrounding spaces returns false.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun isValidUsername(email: String): Boolean {
        // True only for a non-empty string that contains at least one space, so "a b" gives true
        // and "ab" gives false.
        return email.isNotEmpty() && email.contains(" ")
    }

    @JvmStatic
    fun saveUserNamePassword(context: Context){
        val application = context.applicationContext as RenraRenApplication
        // Both values must be non-null, otherwise nothing is passed to KeychainManager.
        if (application.name() != null && application.pass != null) {
            KeychainManager.saveUser(context, application.name())
            KeychainManager.savePassword(context, application.pass)
        }
    }
    @JvmStatic
    fun isValidPassword(password: String): Boolean {
        // Each lambda tests for one character class anywhere in the string, and the special class
        // is limited to !, @, # and $.
        val conditions = listOf(
            { Regex(".*[A-Z].*").containsMatchIn(password) }, // Uppercase letter
            { Regex(".*\\d.*").containsMatchIn(password) },   // Number
            { Regex(".*[!@#$].*").containsMatchIn(password) }, // Special character
            { Regex(".*[a-z].*").containsMatchIn(password) }   // Lowercase letter
        )

        // Every lambda is evaluated, so the count ranges from 0 to 4.
        val conditionCount = conditions.count { it() }

        // Needs at least 8 characters and three of the four classes: "Abcdefg1" has upper, lower
        // and digit and passes, while "abcdefg1" has only two classes and fails.
        return password.length >= 8 && conditionCount >= 3
    }

    @JvmStatic
    fun hideKeyboard(view: View?, context: Context) {
        val inputMethodManager = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(view: View?, context: Context) {
        val inputMethodManager = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // findFocus() looks for the focused view inside the given view's hierarchy and yields null
        // when nothing there has focus.
        inputMethodManager.showSoftInput(view?.findFocus(), InputMethodManager.SHOW_IMPLICIT)
    }

    fun getControlName(context: Context, controlCode: Int): String {
        // Codes 0, 1, 50, 254 and 255 have their own strings, and any other code falls back to the
        // same text as 0.
        return when (controlCode) {
            0 -> context.getString(R.string.no_control_add_user)
            1 -> context.getString(R.string.notes_only_add_user)
            50 -> context.getString(R.string.notes_and_speed_add_user)
            254 -> context.getString(R.string.no_config_add_user)
            255 -> context.getString(R.string.full_control_add_user)
            else -> context.getString(R.string.no_control_add_user)
        }
    }

    fun showSnackBar(
        root: View,
        context: Context,
        message: String,
        isSuccess: Boolean
    ) {
        // setDuration(4000) overrides LENGTH_SHORT, so the bar stays for 4 seconds.
        val success: Snackbar =
            Snackbar.make(root, message, Snackbar.LENGTH_SHORT).setDuration(4000)
        if (isSuccess) success.view.setBackgroundColor(
            ContextCompat.getColor(context, R.color.green_color)
        )
        else
            success.view.setBackgroundColor(
                ContextCompat.getColor(context, R.color.delete_button_bg)
            )
        // The snackbar's own text view is looked up by id so its text can be made white on either
        // background.
        val textView = success.view.findViewById<TextView>(androidx.navigation.ui.R.id.snackbar_text)
        textView.setTextColor(
            ContextCompat.getColor(context, R.color.white)
        )
        success.show()
    }


    @JvmStatic
    fun getPageSelectionAnalyticsParams(
        serial: String,
        serialType: String,
        carouselScreenType: String,
        origin: String
    ): Bundle {
        // Every value is put as a String, and the two event_category strings are fixed for this
        // builder.
        val analyticsData: Bundle = Bundle()
        analyticsData.putString("event_category", "DeviceInteractions")
        analyticsData.putString("ITEM_ID", "device_card_carousel_app")
        analyticsData.putString("Serial", serial)
        analyticsData.putString("Serial_type", serialType)
        analyticsData.putString("carousel_screen_type", carouselScreenType)
        analyticsData.putString("Origin", origin)
        return analyticsData
    }

    @JvmStatic
    fun getCommandTrayOpenOrCloseParams(
        trayDismiss: String,
        numberOfCommands: Int,
        serialType: String,
        commandCenter: String,
        lateralType: String,
    ): Bundle {
        val analyticsData: Bundle = Bundle()
        analyticsData.putString("event_category", "DeviceCommands")
        analyticsData.putString("ITEM_ID", "Pending_command_app_tray")
        analyticsData.putString("tray_dismiss", trayDismiss)
        // The count is stored as text so that every value in this Bundle stays a String.
        analyticsData.putString("count_command_tray", numberOfCommands.toString())
        analyticsData.putString("CommandCenter", commandCenter)
        analyticsData.putString("Serial_type", serialType)
        // lateralType is stored under the key "Linear".
        analyticsData.putString("Linear", lateralType)
        return analyticsData
    }

    @JvmStatic
    fun getCommandButtonsAnalyticsParams(serial: String,
                                         serialType: String,
                                         command: String,
                                         commandCenter: String,
                                         lateralType: String): Bundle {
        val analyticsData: Bundle = Bundle()
        analyticsData.putString("event_category", "DeviceCommands")
        analyticsData.putString("ITEM_ID", "add_command_to_app_tray")
        analyticsData.putString("Serial", serial)
        analyticsData.putString("Serial_type", serialType)
        analyticsData.putString("Command", command)
        analyticsData.putString("CommandCenter", commandCenter)
        analyticsData.putString("Linear", lateralType)
        analyticsData.putString("Widget_type", "Quick Commands")
        return analyticsData
    }

    @JvmStatic
    fun getDeviceCardConfigManageAnalyticsParams(
        label: String,
        serialType: String
    ): Bundle {
        // Unlike the other builders, this Bundle has no event_category key.
        val analyticsData: Bundle = Bundle()
        analyticsData.putString("ITEM_ID", "device_card_config_manage_click_event")
        analyticsData.putString("Label", label)
        analyticsData.putString("Serial_type", serialType)
        analyticsData.putString("page_type", "device_card_config_management_screen")
        analyticsData.putString("Feature_type", "Device card Config")
        return analyticsData
    }

    fun getResponseMessage(context: Context, message: DeviceShareResponse?): String {
        // errorKey is matched as a string, and a null response or null key goes to the else
        // branch, which returns errorMessage or an empty string when that is null too.
        return when (message?.errorKey) {
            "400" -> context.getString(R.string.missing_or_invalid_user_or_token)
            "1081" -> context.getString(R.string.unable_to_share_the_serial)
            "1082" -> context.getString(R.string.unable_to_unshare_the_serial)
            "1083" -> context.getString(R.string.unable_to_update_the_control_level)
            "1084" -> context.getString(R.string.share_not_found)
            "1085" -> context.getString(R.string.serial_shared_successfully)
            "1086" -> context.getString(R.string.device_shared_successfully_but_group_serial_mapping_failed)
            "1087" -> context.getString(R.string.this_serial_has_already_been_shared_with_this_user)
            "1088" -> context.getString(R.string.this_serial_has_already_been_shared_or_owned_with_this_user)
            "1089" -> context.getString(R.string.serial_unshared_successfully)
            "1090" -> context.getString(R.string.device_unshared_successfully_but_group_serial_unmapping_failed)
            "1091" -> context.getString(R.string.share_updated_successfully)
            "1099" -> context.getString(R.string.you_cannot_move_a_unit_from_to_a_power_company_page_this_way)
            else -> message?.errorMessage ?: ""
        }
    }

    /**
     * Throws ParseException when a date is not "yyyy-MM-dd". Dates are read in UTC.
     * The millisecond gap is Long-divided by 86,400,000, so partial days are truncated
     * toward zero and the result is negative when the end date is before the start date.
     */
    @Throws(ParseException::class)
    @JvmStatic
    fun calculateDayDifference(startDateStr: String, endDateStr: String): Int {
        // Define the date format
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        // Parsing in UTC means no daylight-saving shift adds or removes an hour, so two dates two
        // days apart differ by exactly 172,800,000 ms and give 2.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")

        // Parse the start and end date strings into Date objects
        val startDate = dateFormat.parse(startDateStr)
        val endDate = dateFormat.parse(endDateStr)

        // Get the time difference in milliseconds
        val diffInMillis = endDate.time - startDate.time

        // Convert the difference to days
        val diffInDays = (diffInMillis / (1000 * 60 * 60 * 24)).toInt()

        return diffInDays
    }

    @JvmStatic
    fun generateRandomUUID(): String {
        // Returns a random (version 4) UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString()
    }

    @JvmStatic
    fun generatePrincipleId(context: Context): String {
        val application = context.applicationContext as RenraRenApplication
        val currentTimeMillis = System.currentTimeMillis() // Get current time in milliseconds
        // Joins userID and the current epoch milliseconds with a hyphen, so two calls in the same
        // millisecond for the same user produce the same id.
        return "${application.userID}-$currentTimeMillis"
    }
    @JvmStatic
    fun formatTextWithEllipsis(inputDataText: String, buffer:Int): String {
        // Commas are removed first, so "1,234.5 kWh total" is handled as "1234.5 kWh total" and
        // the thousands separator does not split the number.
        val inputString = inputDataText.replace(",", "")
        val regex = "\\b\\d+\\.?\\d*\\b"
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(inputString)

        // With no digits anywhere, the comma-stripped text is returned unchanged.
        if (!matcher.find()) {
            return inputString
        }

        // Only the first number match is used, and any later numbers are left in the text.
        val numberStartIndex = matcher.start()
        val numberEndIndex = matcher.end()
        val number = inputString.substring(numberStartIndex, numberEndIndex)

        var unitStartIndex = numberEndIndex
        while (unitStartIndex < inputString.length && Character.isWhitespace(inputString[unitStartIndex])) {
            unitStartIndex++
        }
        // The unit is at most two characters after any spaces, and minOf keeps the substring in
        // range, so it is empty when the number ends the string.
        val unit = inputString.substring(unitStartIndex, minOf(unitStartIndex + 2, inputString.length))


        // The ellipsis appears when numberEndIndex + buffer falls short of the length: for "1234.5
        // kWh total" with buffer 5, 6 + 5 = 11 < 16.
        val ellipsis = if (minOf(numberEndIndex + buffer, inputString.length) < inputString.length) "..." else ""


        // The tail is the last four characters of the whole string, wherever the number sits, so
        // the example gives "1234.5 kW...otal".
        val formattedString = String.format("%s %s%s%s", number, unit, ellipsis, inputString.substring(maxOf(0, inputString.length - 4)))

        return formattedString
    }

    @OptIn(FlowPreview::class)
    fun setupResponseChannel(responseChannel: Channel<Any>, responseState: MutableStateFlow<Any?>) {
        // The scope is created here and tied to no lifecycle, so collection runs until the channel
        // is closed.
        CoroutineScope(Dispatchers.IO).launch {
            // consumeAsFlow can be collected only once, so a second call with the same channel
            // fails when it starts collecting.
            responseChannel.consumeAsFlow()
                .debounce(5000)
                .collect { response ->
                    responseState.emit(response)
                }
        }
    }

    @JvmStatic
    fun formatReadingWithEllipsis(value: String): String {
        // Values longer than three characters become their first two plus "..", so "12345" gives
        // "12.." and "123" is kept.
        return if (value.length > 3) {
            value.substring(0, 2) + ".." // Show first two characters and ellipsis
        } else {
            value
        }
    }

    @JvmStatic
    fun formatSensorAliasWithEllipsis(alias: String): String {
        // Aliases longer than seven characters become their first six plus "...", so "Sensor01"
        // gives "Sensor..." and a seven-character alias is kept.
        return if (alias.length > 7) {
            alias.substring(0, 6) + "..." // Show first six characters and ellipsis
        } else {
            alias
        }
    }

    @JvmStatic
    fun checkUsernameTokenOrPwdNullOrEmpty(
        username: String?,
        tokenOrPassword: String?
    ): Boolean {
        // Whitespace-only strings count as present, because only null and "" are rejected.
        return username.isNullOrEmpty() || tokenOrPassword.isNullOrEmpty()
    }

    @JvmStatic
    fun bottomSheetDialog(context: Context, dialogHeight:Int): BottomSheetDialog{
        val bottomSheetDialog = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
        // The listener runs on each show and reads the orientation at that moment, so the sheet is
        // sized for the orientation current when it appears.
        bottomSheetDialog.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            // The sheet container is looked up by the Material design_bottom_sheet id, and if it
            // is missing no sizing happens.
            val bottomSheet = d.findViewById<View>(androidx.navigation.ui.R.id.design_bottom_sheet)
            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                val orientation = context.resources.configuration.orientation
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape
                    bottomSheet.layoutParams.height = context.resources.getDimension(dialogHeight).toInt()
                    behavior.peekHeight = context.resources.getDimension(dialogHeight).toInt()
                } else {
                    // Portrait
                    it.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    behavior.peekHeight = BottomSheetBehavior.PEEK_HEIGHT_AUTO
                }
                // The changed layoutParams height takes effect only after a new layout pass.
                it.requestLayout()
            }
        }
        return  bottomSheetDialog
    }

    @JvmStatic
    fun isDeviceHeightLessThanSixPointOneInches(context: Context): Boolean {
        val displayMetrics = context.resources.displayMetrics
        // Divides the pixel height by the bucketed density, which gives the screen's height in
        // inches, not its diagonal: 2400 px / 420 dpi ≈ 5.71, which returns true.
        val heightInInches = displayMetrics.heightPixels / displayMetrics.densityDpi.toFloat()
        return heightInInches < 6.1
    }

    @JvmStatic
    fun showTooltip(anchorView: View, context: Context, isFromGridView:Boolean? = false): PopupWindow {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with a null root drops the root layout params from the XML, and the
        // PopupWindow's WRAP_CONTENT size is used instead.
        val popupView = inflater.inflate(R.layout.intuitive_tooltip_layout, null)
        val closeButton = popupView.findViewById<AppCompatImageView>(R.id.tooltip_close_button)
        val tooltipLayout = popupView.findViewById<FrameLayout>(R.id.tooltip_layout)
        // The extra right padding applies only on tablets when isFromGridView is true, and null or
        // false leaves the padding as it is.
        if (context.resources.getBoolean(R.bool.isTablet)){
            isFromGridView?.let{
                if (it){
                    tooltipLayout.setPadding(0,0,context.resources.getDimension(R.dimen.layout_margin_75_dp).roundToInt(),0)
                }
            }
        }
        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // With no focus and no outside-touch dismissal, the tooltip closes only through the close
        // button or a dismiss() call on the returned window.
        popupWindow.isFocusable = false
        popupWindow.isOutsideTouchable = false
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent))

        if (!popupWindow.isShowing) {
            // The window is placed directly below the anchor's bottom-left corner with no offset.
            popupWindow.showAsDropDown(anchorView, 0, 0)
        }
        closeButton.setOnClickListener {
            popupWindow.dismiss()
        }
        return popupWindow
    }

    @JvmStatic
    fun intToBool(input: Int): Boolean {
        // Only 1 maps to true, and 0, 2 or -1 all give false.
        return input == 1
    }
}
