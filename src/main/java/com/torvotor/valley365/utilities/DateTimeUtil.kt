/*
 * Reformats date strings and Date objects between ISO-style "yyyy-MM-dd" text and US "MM/dd" or
 * "MM/dd/yyyy" text. Incoming strings are cut at "T" and split on "-" or "/". Parse failures fall
 * back to "-/-" or to the current time instead of throwing. Formatter instances are shared on the
 * object.
 */
package com.torvotor.valley365.utilities

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateTimeUtil {
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val defaultDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    /**
     * This is the only formatter that uses the device's default locale; the others use Locale.US.
     */
    private val simpleDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())

    fun extractMonthAndDay(dateTimeString: String): String {
        val parts = dateTimeString.split("/")
        // For example, "04/15/2024" gives "04/15", and a string with no "/" gives "-/-".
        return if (parts.size >= 2) {
            "${parts[0]}/${parts[1]}"
        } else {
            "-/-"
        }
    }

    fun extractMonthDayFromDateTime(dateTimeString: String): String {
        val parts = dateTimeString.split("T")
        return if (parts.isNotEmpty()) {
            val datePart = parts[0]
            val dateParts = datePart.split("-")
            // For example, "2024-04-15T08:30:00" becomes "04/15". Fewer than three dash-separated
            // parts gives "-/-".
            if (dateParts.size > 2) {
                val month = dateParts[1]
                val day = dateParts[2]
                "$month/$day"
            } else {
                "-/-"
            }
        } else {
            "-/-"
        }
    }

    fun convertStringToDate(dateTimeString: String): Date {
        val parts = dateTimeString.split("T")
        return if (parts.isNotEmpty()) {
            val datePart = parts[0]
            try {
                // parse(String) may stop before the end of its input, so trailing text after the
                // date is ignored. Unparseable text returns the current time.
                dateFormat.parse(datePart)
            } catch (e: ParseException) {
                Date()
            }
        } else {
            Date()
        }
    }

    /**
     * timeString is appended after a space and parsed as HH:mm:ss. A failed parse returns the
     * current time.
     */
    fun convertStringToDate(dateString: String, timeString: String): Date {
        val parts = dateString.split("T")
        return if (parts.isNotEmpty()) {
            // For example, "2024-04-15T00:00" with "08:30:00" becomes "2024-04-15 08:30:00".
            val dateTimePart = "${parts[0]} $timeString"
            try {
                dateTimeFormat.parse(dateTimePart)
            } catch (e: ParseException) {
                Date()
            }
        } else {
            Date()
        }
    }

    fun extractMonthDayYearFromDateTime(dateTimeString: String): String {
        val parts = dateTimeString.split("T")
        return if (parts.isNotEmpty()) {
            val datePart = parts[0]
            val dateParts = datePart.split("-")
            if (dateParts.size > 2) {
                val year = dateParts[0]
                val month = dateParts[1]
                val day = dateParts[2]
                "$month/$day/$year"
            } else {
                "-/-"
            }
        } else {
            "-/-"
        }
    }

    fun formatToString(date: Date): String {
        val formatDate = defaultDateFormat.format(date)
        return formatDate
    }

    fun extractTime(dateTimeString: String): String {
        // For example, "2024-04-15 08:30:45" gives "08:30". Input with no space falls back to
        // "00:00".
        var timeParts = dateTimeString.split(" ").getOrNull(1)?.split(":") ?: listOf("00", "00")
        return "${timeParts[0]}:${timeParts[1]}"
    }

    fun convertToFormat(formatPattern: String, date: Date): String {
        // Builds a new formatter on each call, so any pattern can be used.
        val formatDate = SimpleDateFormat(formatPattern, Locale.US).format(date)
        return formatDate
    }

    fun dateFormatString(any: Any?): String {
        // DateFormat.format(Object) accepts a Date or a Number of epoch milliseconds and throws
        // IllegalArgumentException for any other type.
        return simpleDateFormat.format(any)
    }

}
