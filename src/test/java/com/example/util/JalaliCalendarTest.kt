/*
 * Pins the Jalali calendar to known Gregorian dates through shared epoch days. It checks
 * round-trip conversion over two centuries, month lengths in leap and common years, and day
 * clamping in `plusMonths`. It also covers weekday indexing, full-date formatting, holiday and
 * occasion lookup, and Persian digit formatting.
 */
package com.example.util

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class JalaliCalendarTest {
    @Test
    fun convertsKnownDatesBothWaysAcrossLeapYears() {
        // `LocalDate.toEpochDay` counts from 1970-01-01, and the assertions require
        // `JalaliCalendar` epoch days to line up with it.
        val nowruz1403 = LocalDate.of(2024, 3, 20).toEpochDay()
        assertEquals(JalaliDate(1403, 1, 1), JalaliCalendar.epochDayToJalali(nowruz1403))
        assertEquals(nowruz1403, JalaliDate(1403, 1, 1).toEpochDay())
        // 1403 is a leap year: its Esfand has 30 days, the last one 20 March 2025.
        assertEquals(JalaliDate(1403, 12, 30), JalaliCalendar.epochDayToJalali(LocalDate.of(2025, 3, 20).toEpochDay()))
        assertEquals(JalaliDate(1404, 1, 1), JalaliCalendar.epochDayToJalali(LocalDate.of(2025, 3, 21).toEpochDay()))
        // Month 6 has 31 days, month 7 has 30, and month 12 has 30 in leap year 1403 but 29 in
        // 1404.
        assertEquals(listOf(31, 30, 30, 29), listOf(
            JalaliCalendar.daysInMonth(1403, 6), JalaliCalendar.daysInMonth(1403, 7),
            JalaliCalendar.daysInMonth(1403, 12), JalaliCalendar.daysInMonth(1404, 12)
        ))
        // Every day of two centuries maps back to itself, days far before and after the anchor included.
        for (e in LocalDate.of(1921, 1, 1).toEpochDay()..LocalDate.of(2121, 1, 1).toEpochDay()) {
            val d = JalaliCalendar.epochDayToJalali(e)
            assertTrue(d.day in 1..JalaliCalendar.daysInMonth(d.year, d.month))
            assertEquals(e, d.toEpochDay())
        }
    }

    @Test
    fun plusMonthsClampsTheDayAndCrossesYears() {
        // Day 31 has no match in month 7, so it clamps to 30.
        assertEquals(JalaliDate(1403, 7, 30), JalaliDate(1403, 6, 31).plusMonths(1))
        // Going back across the year boundary reaches month 12 of common year 1402, so the day
        // clamps to 29.
        assertEquals(JalaliDate(1402, 12, 29), JalaliDate(1403, 1, 31).plusMonths(-1))
        // Twelve months ahead lands in common year 1404, so day 30 clamps to 29.
        assertEquals(JalaliDate(1404, 12, 29), JalaliDate(1403, 12, 30).plusMonths(12))
    }

    @Test
    fun weekdayFormattingAndDayInfo() {
        // 20 March 2024 was a Wednesday (index 4, Saturday first).
        val nowruz = JalaliDate(1403, 1, 1)
        assertEquals(4, nowruz.dayOfWeekSaturdayFirst())
        assertEquals("چهارشنبه ۱ فروردین ۱۴۰۳", nowruz.formatFull())
        // Epoch day -6 is a Friday (index 6), which checks that weekday math works for negative
        // epoch days.
        assertEquals(6, JalaliCalendar.dayOfWeekSaturdayFirst(LocalDate.of(1969, 12, 26).toEpochDay()))
        // 1403/1/10 falls nine days after a Wednesday, so it is a Friday with no named occasion.
        val friday = JalaliCalendar.dayInfo(JalaliDate(1403, 1, 10))
        assertNull(friday.occasionTitle)
        assertTrue(friday.isFriday && friday.isHoliday)
        val yalda = JalaliCalendar.dayInfo(JalaliDate(1402, 9, 30))
        assertEquals("شب یلدا", yalda.occasionTitle)
        assertTrue(!yalda.isFriday && !yalda.isHoliday)
        // 1403/1/13 is a Monday, so it must count as a holiday through its date, not its weekday.
        assertTrue(JalaliCalendar.dayInfo(JalaliDate(1403, 1, 13)).isHoliday)
    }

    @Test
    fun formatNumberUsesPersianDigits() {
        assertEquals("۱۴۰۳", PersianUtils.formatNumber(1403))
        // A negative Long keeps its minus sign, and zero is converted like the other digits.
        assertEquals("-۹۸۷۶۵۰", PersianUtils.formatNumber(-987650L))
    }
}
