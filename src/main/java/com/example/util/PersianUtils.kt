package com.example.util

object PersianUtils {
    /** The number's decimal text with Persian digits (۰-۹). */
    fun formatNumber(value: Number): String =
        value.toString().map { if (it in '0'..'9') '۰' + (it - '0') else it }.joinToString("")

    /** Minutes of the day as H:MM in Persian digits. */
    fun formatClock(minutes: Int): String =
        formatNumber(minutes / 60) + ":" + formatNumber(minutes % 60).padStart(2, '۰')
}
