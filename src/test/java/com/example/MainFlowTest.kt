/*
 * Drives MainActivity through two flows after startPastOnboarding: quick-adding a task on Today
 * and undoing its completion, and the plan section guide opening on a first visit. waitForText
 * polls for a text to appear or disappear for up to five seconds. task reads a row straight from
 * the repository, so some checks use the database instead of the screen.
 */
package com.example

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.preferences.getDataStore
import com.example.ui.components.GuideSectionId
import com.example.util.JalaliCalendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class MainFlowTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Runs before each test, so every test starts on Today with onboarding done and no guide open.
     */
    @Before fun start() = rule.startPastOnboarding()

    /**
     * With present = false, this waits for the text to be gone. waitUntil fails the test if the
     * condition is still false after 5000 ms.
     */
    private fun waitForText(text: String, present: Boolean = true) = rule.waitUntil(5_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present
    }

    /**
     * single throws if no task or more than one task has the title. The nanoTime suffix in the
     * tests keeps titles unique in a shared database.
     */
    private fun task(title: String) = runBlocking { rule.app.repository.tasksFlow.first() }.single { it.task.title == title }.task

    @Test
    fun quickAddedTaskShowsOnTodayAndUndoReopensItsCompletion() {
        val title = "کار سریع ${System.nanoTime()}"
        rule.onNodeWithTag("today_quick_add_input").performTextInput(title)
        rule.onNodeWithTag("today_quick_add_button").performClick()
        waitForText(title)
        // The quick add from Today must give the task today's epoch day as its due day.
        assertEquals(JalaliCalendar.todayEpochDay(), task(title).dueEpochDay)
        // The quick add's own message is let run out: the undo snackbar would queue behind it.
        waitForText("به کارهای امروز اضافه شد.")
        // This moves the compose test clock, not the wall clock, so the message times out at once.
        rule.mainClock.advanceTimeBy(5_000)

        // The completion control is found by a tag built from the task title.
        rule.onNodeWithTag("task_complete_$title").performClick()
        waitForText("برگرداندن")
        rule.onNodeWithText("برگرداندن").performClick()
        // This waits on the database, not the UI, before checking the list.
        rule.waitUntil(5_000) { !task(title).isCompleted }
        // The list follows the database a moment later, and moves the task back among the pending.
        rule.waitUntilExactlyOneExists(hasTestTag("task_complete_$title") and isOff(), 5_000)
    }

    @Test
    fun sectionGuideOpensOnFirstVisitOnlyAndHelpReopensIt() {
        runBlocking {
            // The seen set is written directly in DataStore as every section except PLAN. This
            // undoes startPastOnboarding's mark for PLAN only, so only the plan guide counts as
            // unseen.
            rule.app.getDataStore().edit { prefs ->
                prefs[stringSetPreferencesKey("seen_guide_sections")] =
                    GuideSectionId.entries.map { it.name }.toSet() - GuideSectionId.PLAN.name
            }
        }
        rule.onNodeWithTag("bottom_nav_plan").performClick()
        waitForText(GuideSectionId.PLAN.headerTitle)
        rule.onNodeWithTag("section_guide_dismiss").performClick()
        waitForText(GuideSectionId.PLAN.headerTitle, present = false)

        // Leaving and coming back must not reopen the guide, because dismissing it has recorded it
        // as seen.
        rule.onNodeWithTag("bottom_nav_today").performClick()
        rule.onNodeWithTag("bottom_nav_plan").performClick()
        rule.waitForIdle()
        waitForText(GuideSectionId.PLAN.headerTitle, present = false)

        // The help button reopens the guide even though it is marked seen.
        rule.onNodeWithTag("plan_guide_button").performClick()
        waitForText(GuideSectionId.PLAN.headerTitle)
    }
}
