package com.example.ui.viewmodel

/** Computed streak / completion metrics for a single habit. */
data class HabitMetrics(
    val currentStreak: Int,
    val bestStreak: Int,
    val completedThisWeek: Int,
    val totalCompletions: Int,
    val completedToday: Boolean
)
