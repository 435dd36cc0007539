/*
 * Formats doubles at fixed decimal places using the default locale, while formatInt truncates
 * toward zero.
 */
package com.torvotor.valley365.extensions

fun Double.format2Digits(): String {
    return String.format("%.2f", this)
}

fun Double.format4Digits(): String {
    return String.format("%.4f", this)
}

fun Double.format1Digit(): String {
    return String.format("%.1f", this)
}

fun Double.formatInt(): String {
    return this.toInt().toString()
}
