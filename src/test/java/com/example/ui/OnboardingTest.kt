/*
 * Runs the onboarding flow from a reset state. The Before step clears the completed flag and marks
 * every guide section seen, then waits for the onboarding screen. One test fills in every page and
 * checks that the name, the interest, the chosen habits and one new daily alarm are stored. The
 * other skips partway and checks that only the completed flag changed. Both must end on the Today
 * tab.
 */
package com.example.ui

import android.app.AlarmManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.app
import com.example.notifications.ReminderScheduler
import com.example.ui.components.GuideSectionId
import com.example.ui.viewmodel.PlannerViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class OnboardingTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val name = "سارا ${System.nanoTime() % 1_000_000}"

    private fun prefs() = runBlocking { rule.app.preferencesRepository.preferencesFlow.first() }
    /**
     * Counts habits through the DAO's synchronous query, outside any flow.
     */
    private fun habitCount() = runBlocking { rule.app.database.habitDao().getAllHabitsSync().size }

    @Before fun freshOnboarding() {
        runBlocking {
            rule.app.preferencesRepository.setOnboardingCompleted(false)
            GuideSectionId.entries.forEach { rule.app.preferencesRepository.markGuideSectionSeen(it.name) }
        }
        // Polls because the screen reacts to the flag change asynchronously.
        rule.waitUntilExactlyOneExists(hasTestTag("onboarding_screen"))
    }

    private fun next() = rule.onNodeWithTag("onboarding_next").performClick()
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    private fun landsOnToday() {
        rule.waitUntilExactlyOneExists(hasTestTag("bottom_nav_today"))
        // Completion must navigate to Today with that item selected.
        rule.onNodeWithTag("bottom_nav_today").assertIsSelected()
    }

    @Test fun completingStoresChoicesHabitsAndDailyAlarm() {
        // The view model's factory is static, so after the first test its app is an older Application.
        val vmApp = ViewModelProvider(rule.activity)[PlannerViewModel::class.java].app
        // Cancelling first keeps an earlier test's reminder out of the baseline, so the check can
        // expect exactly one more alarm.
        ReminderScheduler.cancelDailyPlanningReminder(vmApp)
        val alarms = shadowOf(vmApp.getSystemService(AlarmManager::class.java))
        val alarmsBefore = alarms.scheduledAlarms.size
        // Pages run in order: intro, name, interests, habits, then the reminder switch and start.
        next()
        rule.onNodeWithTag("onboarding_name").performTextInput(name)
        next()
        tap("سلامت و ورزش")
        next()
        tap("نوشیدن آب کافی")
        tap("خواب به‌موقع")
        next()
        rule.onNodeWithTag("onboarding_reminder_switch").performClick()
        rule.onNodeWithTag("onboarding_start").performClick()

        landsOnToday()
        assertEquals(name, prefs().userName)
        assertTrue("سلامت و ورزش" in prefs().interests)
        assertEquals(alarmsBefore + 1, alarms.scheduledAlarms.size)
        rule.onNodeWithTag("bottom_nav_habits").performClick()
        for (habit in listOf("نوشیدن آب کافی", "خواب به‌موقع")) {
            // Each chosen habit is polled for: the scrollable list is found by its scroll-to-node
            // action, and runCatching retries until the habit is listed.
            rule.waitUntil { runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(habit)) }.isSuccess }
        }
    }

    @Test fun skippingStoresNothingElse() {
        val before = prefs()
        val habitsBefore = habitCount()
        next()
        rule.onNodeWithTag("onboarding_name").performTextInput(name)
        next()
        next()
        tap("مدیتیشن کوتاه")
        // Skipping after typing a name and tapping a habit option must discard both.
        rule.onNodeWithTag("onboarding_skip").performClick()

        landsOnToday()
        // Every preference except onboardingCompleted must equal its earlier value, so the typed
        // name was not saved.
        assertEquals(before.copy(onboardingCompleted = true), prefs())
        assertEquals(habitsBefore, habitCount())
    }
}
