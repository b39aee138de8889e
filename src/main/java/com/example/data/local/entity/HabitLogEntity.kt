package com.example.data.local.entity

/** One day on which a habit was done. */
data class HabitLogEntity(
    val id: Long = 0,
    val habitId: Long,
    val epochDay: Long,
    val completedAtMillis: Long = System.currentTimeMillis(),
)
