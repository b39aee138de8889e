package com.example.util

import java.util.TimeZone

/** A Jalali (solar hijri) date; month is 1..12. */
data class JalaliDate(val year: Int, val month: Int, val day: Int) {
    /** Moves by whole months; the day is clamped to the new month's length. */
    fun plusMonths(n: Int): JalaliDate {
        val total = year * 12 + (month - 1) + n
        val y = Math.floorDiv(total, 12)
        val m = Math.floorMod(total, 12) + 1
        return JalaliDate(y, m, minOf(day, JalaliCalendar.daysInMonth(y, m)))
    }

    fun toEpochDay(): Long = JalaliCalendar.jalaliToEpochDay(year, month, day)

    fun monthName(): String = JalaliCalendar.MONTH_NAMES[month - 1]

    fun dayOfWeekSaturdayFirst(): Int = JalaliCalendar.dayOfWeekSaturdayFirst(toEpochDay())

    /** e.g. "چهارشنبه ۱ فروردین ۱۴۰۳". */
    fun formatFull(): String =
        "${JalaliCalendar.WEEKDAYS_FULL[dayOfWeekSaturdayFirst()]} ${PersianUtils.formatNumber(day)} ${monthName()} ${PersianUtils.formatNumber(year)}"
}

/** What the calendar shows for one day: a fixed solar occasion (or null), Friday, and whether it is a day off. */
data class JalaliDayInfo(val occasionTitle: String?, val isFriday: Boolean, val isHoliday: Boolean)

/**
 * Jalali <-> epoch-day conversion with the 33-year arithmetic leap cycle (8 leap years per 33).
 * Every day value in the app is an epoch day (days since 1970-01-01 in local time).
 */
object JalaliCalendar {
    private const val DAY_MS = 86_400_000L

    val MONTH_NAMES = listOf(
        "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
        "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    )
    val WEEKDAYS_SHORT = listOf("ش", "ی", "د", "س", "چ", "پ", "ج")
    internal val WEEKDAYS_FULL = listOf("شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه")

    // Fixed occasions of the solar calendar: (month, day) to (title, day off).
    private val OCCASIONS: Map<Pair<Int, Int>, Pair<String, Boolean>> = mapOf(
        (1 to 1) to ("عید نوروز" to true),
        (1 to 2) to ("عید نوروز" to true),
        (1 to 3) to ("عید نوروز" to true),
        (1 to 4) to ("عید نوروز" to true),
        (1 to 12) to ("روز جمهوری اسلامی" to true),
        (1 to 13) to ("روز طبیعت (سیزده‌به‌در)" to true),
        (3 to 14) to ("رحلت امام خمینی" to true),
        (3 to 15) to ("قیام ۱۵ خرداد" to true),
        (7 to 1) to ("آغاز سال تحصیلی" to false),
        (9 to 30) to ("شب یلدا" to false),
        (11 to 22) to ("پیروزی انقلاب اسلامی" to true),
        (12 to 29) to ("ملی شدن صنعت نفت" to true)
    )

    // Days before 1 Farvardin of [year] on the cycle's own count; only differences are used.
    private fun daysBeforeYear(year: Int): Long {
        val c = year + 1595L
        return 365 * c + (c / 33) * 8 + ((c % 33) + 3) / 4
    }

    // 1 Farvardin 1403 is 20 March 2024, epoch day 19802.
    private val EPOCH_SHIFT = 19802L - daysBeforeYear(1403)

    fun isLeapYear(year: Int): Boolean = daysBeforeYear(year + 1) - daysBeforeYear(year) == 366L

    fun daysInMonth(year: Int, month: Int): Int = when {
        month <= 6 -> 31
        month <= 11 -> 30
        isLeapYear(year) -> 30
        else -> 29
    }

    fun jalaliToEpochDay(year: Int, month: Int, day: Int): Long {
        val monthOffset = if (month <= 7) (month - 1) * 31 else 186 + (month - 7) * 30
        return daysBeforeYear(year) + EPOCH_SHIFT + monthOffset + day - 1
    }

    fun epochDayToJalali(epochDay: Long): JalaliDate {
        var year = 1403 + Math.floorDiv(epochDay - 19802L, 366L).toInt()
        while (jalaliToEpochDay(year, 1, 1) > epochDay) year--
        while (jalaliToEpochDay(year + 1, 1, 1) <= epochDay) year++
        val dayOfYear = (epochDay - jalaliToEpochDay(year, 1, 1)).toInt()
        return if (dayOfYear < 186) JalaliDate(year, dayOfYear / 31 + 1, dayOfYear % 31 + 1)
        else JalaliDate(year, (dayOfYear - 186) / 30 + 7, (dayOfYear - 186) % 30 + 1)
    }

    /** Today's local date as an epoch day. */
    fun todayEpochDay(): Long {
        val now = System.currentTimeMillis()
        return Math.floorDiv(now + TimeZone.getDefault().getOffset(now), DAY_MS)
    }

    /** 0 = Saturday ... 6 = Friday (epoch day 0 was a Thursday). */
    fun dayOfWeekSaturdayFirst(epochDay: Long): Int = Math.floorMod(epochDay + 5, 7L).toInt()

    fun dayInfo(date: JalaliDate): JalaliDayInfo {
        val occasion = OCCASIONS[date.month to date.day]
        val isFriday = date.dayOfWeekSaturdayFirst() == 6
        return JalaliDayInfo(occasion?.first, isFriday, isFriday || occasion?.second == true)
    }
}
