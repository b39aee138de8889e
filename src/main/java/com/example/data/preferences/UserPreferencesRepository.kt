/*
 * Exposes the app's stored user settings as a stream of typed UserPreferences values and writes
 * single settings back through the same DataStore. Reads go through preferencesFlow, which reports
 * read failures, falls back to empty preferences and then fills each missing key with a default.
 * Each setter routes through safeEdit, which applies one change inside a DataStore edit and
 * reports any failure instead of throwing it to the caller.
 */
package com.example.data.preferences

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.example.ui.theme.AppThemeMode
import com.example.util.SmartErrorHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class UserPreferencesRepository(private val context: Context) {

    private object Keys {
        val ONBOARDING_COMPLETED = booleanPreferencesKey("onboarding_completed")
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val USER_NAME = stringPreferencesKey("user_name")
        val INTERESTS = stringSetPreferencesKey("interests")

        val NOTIFICATIONS_ENABLED = booleanPreferencesKey("notifications_enabled")
        val DAILY_REMINDER_ENABLED = booleanPreferencesKey("daily_reminder_enabled")
        val DAILY_REMINDER_MINUTES = intPreferencesKey("daily_reminder_minutes")
        val SEEN_GUIDE_SECTIONS = stringSetPreferencesKey("seen_guide_sections")
    }

    /**
     * On a read error the stream emits empty preferences, so every field takes its default and
     * collectors keep running.
     */
    val preferencesFlow: Flow<UserPreferences> = context.getDataStore().data
        .catch { e ->
            SmartErrorHandler.handleException("خواندن تنظیمات", e, showPopupBanner = false)
            emit(emptyPreferences())
        }
        .map { preferences ->
            val prefs = preferences
            
            val themeModeStr = prefs[Keys.THEME_MODE] ?: AppThemeMode.SYSTEM.name
            // A stored string that matches no AppThemeMode constant falls back to SYSTEM rather
            // than failing the mapping.
            val themeMode = try {
                AppThemeMode.valueOf(themeModeStr)
            } catch (e: Throwable) {
                AppThemeMode.SYSTEM
            }

            // Missing keys get defaults: notifications on, other flags off, empty name and sets.
            // Reminder minutes are clamped to 0..1439, so a stored 2000 reads as 1439.
            UserPreferences(
                onboardingCompleted = prefs[Keys.ONBOARDING_COMPLETED] ?: false,
                themeMode = themeMode,
                userName = prefs[Keys.USER_NAME] ?: "",
                interests = prefs[Keys.INTERESTS] ?: emptySet(),
                notificationsEnabled = prefs[Keys.NOTIFICATIONS_ENABLED] ?: true,
                dailyPlanningReminderEnabled = prefs[Keys.DAILY_REMINDER_ENABLED] ?: false,
                dailyPlanningReminderMinutes = (prefs[Keys.DAILY_REMINDER_MINUTES] ?: 510).coerceIn(0, 1439),
                seenGuideSections = prefs[Keys.SEEN_GUIDE_SECTIONS] ?: emptySet()
            )
        }

    suspend fun setOnboardingCompleted(completed: Boolean) {
        safeEdit("تکمیل خوشامدگویی") { it[Keys.ONBOARDING_COMPLETED] = completed }
    }

    suspend fun setThemeMode(mode: AppThemeMode) {
        safeEdit("تغییر تم") { it[Keys.THEME_MODE] = mode.name }
    }

    suspend fun setUserName(name: String) {
        // Surrounding whitespace is stripped before saving, so "  x  " is stored as "x".
        safeEdit("ذخیره نام") { it[Keys.USER_NAME] = name.trim() }
    }

    suspend fun setInterests(interests: Set<String>) {
        safeEdit("ذخیره علاقه‌مندی‌ها") { it[Keys.INTERESTS] = interests }
    }

    suspend fun setNotificationsEnabled(enabled: Boolean) {
        safeEdit("تنظیم اعلان‌ها") { it[Keys.NOTIFICATIONS_ENABLED] = enabled }
    }

    /**
     * A null minutes value leaves the stored time unchanged, so toggling the reminder keeps its
     * earlier time. Out-of-range values are clamped, so -5 is stored as 0.
     */
    suspend fun setDailyPlanningReminder(enabled: Boolean, minutes: Int? = null) {
        safeEdit("تنظیم یادآور روزانه") { prefs ->
            prefs[Keys.DAILY_REMINDER_ENABLED] = enabled
            if (minutes != null) {
                prefs[Keys.DAILY_REMINDER_MINUTES] = minutes.coerceIn(0, 1439)
            }
        }
    }

    /**
     * Reading and writing the set in one edit keeps the update atomic. Marking a section that is
     * already in the set leaves it unchanged.
     */
    suspend fun markGuideSectionSeen(sectionName: String) {
        safeEdit("ثبت مشاهده راهنما") { prefs ->
            val current = prefs[Keys.SEEN_GUIDE_SECTIONS] ?: emptySet()
            prefs[Keys.SEEN_GUIDE_SECTIONS] = current + sectionName
        }
    }

    /**
     * If the block or the write throws, the edit is not persisted. The error is reported under
     * actionName without a popup banner, and it is not rethrown.
     */
    private suspend fun safeEdit(actionName: String, block: (MutablePreferences) -> Unit) {
        try {
            context.getDataStore().edit { block(it) }
        } catch (e: Throwable) {
            SmartErrorHandler.handleException(actionName, e, showPopupBanner = false)
        }
    }
}
