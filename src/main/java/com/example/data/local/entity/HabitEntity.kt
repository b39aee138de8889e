package com.example.data.local.entity

/**
 * A habit. [frequencyType] is a [HabitFrequency] name; [targetDaysPerWeek] serves TIMES_PER_WEEK
 * and [daysMask] (bit 0 = Saturday) serves SPECIFIC_DAYS.
 */
data class HabitEntity(
    val id: Long = 0,
    val title: String,
    val description: String = "",
    val frequencyType: String = HabitFrequency.DAILY.name,
    val targetDaysPerWeek: Int = 7,
    val daysMask: Int = 0b1111111,
    val reminderEnabled: Boolean = false,
    val reminderTimeMinutes: Int? = null,
    val colorHex: String = "#5C8788",
    val createdAtMillis: Long = System.currentTimeMillis(),
)
