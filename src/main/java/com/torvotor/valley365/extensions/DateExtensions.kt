/*
 * Moves a date back 604800 seconds, exactly seven days, as a new Date.
 */
package com.torvotor.valley365.extensions

import java.util.Calendar
import java.util.Date

fun Date.oneWeekAgo(): Date {
    val cal = Calendar.getInstance()
    cal.time = this
    cal.add(Calendar.SECOND, -604800)
    return cal.time
}
