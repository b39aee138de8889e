/*
 * Holds one immutable snapshot of user settings, with defaults for onboarding, theme, name,
 * interests, notifications, reminders and seen guide sections.
 */
package com.example.data.preferences

import com.example.ui.theme.AppThemeMode

/**
 * As a data class, updates go through copy, which keeps every unnamed field's current value.
 */
data class UserPreferences(
    val onboardingCompleted: Boolean = false,
    val themeMode: AppThemeMode = AppThemeMode.SYSTEM,
    val userName: String = "",
    val interests: Set<String> = emptySet(),
    val notificationsEnabled: Boolean = true,
    val dailyPlanningReminderEnabled: Boolean = false,
    val dailyPlanningReminderMinutes: Int = 510,
    val seenGuideSections: Set<String> = emptySet()
)
