/*
 * Drives the habits tab of MainActivity and checks each change both on screen and in the
 * repository flows read directly. openHabits passes onboarding and opens the tab before every
 * test. The helpers then add a habit through the form and poll the repository until it returns the
 * new row's id, which later steps use to build node tags. Database writes land asynchronously, so
 * the tests poll with waitUntil rather than trusting one idle pass. Titles carry the per-instance
 * tag, so lookups by title only find rows this test created.
 */
package com.example.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.app
import com.example.startPastOnboarding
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
class HabitsAndRoutinesTest {
    /**
     * Launches MainActivity for each test and exposes both the activity and, through rule.app, the
     * application's repository.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    // Rows from earlier tests stay in the database, so each test uses its own titles.
    private val tag = "${System.nanoTime() % 1_000_000}"
    /**
     * Captured once per test instance; day-cell tags and the routine completion check both compare
     * against this value.
     */
    private val today = JalaliCalendar.todayEpochDay()

    @Before fun openHabits() {
        rule.startPastOnboarding()
        // The bottom bar appears only after onboarding is passed asynchronously, so the click
        // waits for exactly one nav item.
        rule.waitUntilExactlyOneExists(hasTestTag("bottom_nav_habits"))
        rule.onNodeWithTag("bottom_nav_habits").performClick()
    }

    /**
     * Blocks the test thread for the first emission, giving a one-off snapshot rather than a live
     * stream.
     */
    private fun habits() = runBlocking { rule.app.repository.habitsFlow.first() }
    private fun routines() = runBlocking { rule.app.repository.routinesFlow.first() }

    /**
     * Polls find for up to five seconds; waitUntil throws on timeout, so the final call runs only
     * after a non-null result was seen.
     */
    private fun waitForId(find: () -> Long?): Long {
        rule.waitUntil(5_000) { find() != null }
        return find()!!
    }

    /**
     * Cards off screen are not composed and have no semantics node, so the list tagged habits_list
     * is scrolled until the tagged child exists.
     */
    private fun scrollTo(listTag: String) =
        rule.onNodeWithTag("habits_list").performScrollToNode(hasTestTag(listTag))

    /**
     * Opens the form through its button label, saves the title, then returns the id of the stored
     * habit whose title matches exactly.
     */
    private fun addHabit(title: String): Long {
        rule.onNodeWithText("+ عادت جدید").performClick()
        rule.onNodeWithTag("habit_title_input").performTextInput(title)
        rule.onNodeWithTag("habit_save_button").performClick()
        return waitForId { habits().firstOrNull { it.habit.title == title }?.habit?.id }
    }

    @Test fun habitTickedTodayHasStreakOneAndShowsOnToday() {
        val title = "مطالعه $tag"
        val id = addHabit(title)
        scrollTo("habit_card_$id")
        // Day cells are tagged habit_day_<id>_<epochDay>; for id 7 and today 19800 this is
        // habit_day_7_19800.
        rule.onNodeWithTag("habit_day_${id}_$today").performClick()
        // Waiting for the cell to report on shows that the tick went through the repository and
        // back to the UI.
        rule.waitUntilExactlyOneExists(hasTestTag("habit_day_${id}_$today") and isOn(), 5_000)
        // The streak is rendered with the Persian digit one.
        rule.onNodeWithTag("habit_streak_$id").assert(hasText("۱"))

        rule.onNodeWithTag("bottom_nav_today").performClick()
        // The Today list is found by its scroll-to-index action and scrolled until this habit's
        // row is composed.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasTestTag("today_habit_$id"))
        rule.onNodeWithTag("today_habit_$id").assertIsDisplayed()
    }

    @Test fun habitIsEditedThenDeleted() {
        val id = addHabit("آب $tag")
        scrollTo("habit_card_$id")
        rule.onNodeWithTag("habit_edit_$id").performClick()
        rule.onNodeWithTag("habit_title_input").performTextReplacement("آب بیشتر $tag")
        // The frequency option is scrolled into view first; its tag suffix is the same string
        // later read back from frequencyType.
        rule.onNodeWithTag("habit_frequency_TIMES_PER_WEEK").performScrollTo().performClick()
        rule.onNodeWithTag("habit_save_button").performClick()
        // Polling waits on the title change, and the frequency is then asserted on that same
        // stored record.
        rule.waitUntil(5_000) { habits().first { it.habit.id == id }.habit.title == "آب بیشتر $tag" }
        assertEquals("TIMES_PER_WEEK", habits().first { it.habit.id == id }.habit.frequencyType)

        scrollTo("habit_card_$id")
        rule.onNodeWithTag("habit_delete_$id").performClick()
        // The row must leave the repository first, and the card must then leave the UI.
        rule.waitUntil(5_000) { habits().none { it.habit.id == id } }
        rule.waitUntilDoesNotExist(hasTestTag("habit_card_$id"))
    }

    @Test fun blankHabitNameSavesNothing() {
        val before = habits().size
        rule.onNodeWithText("+ عادت جدید").performClick()
        rule.onNodeWithTag("habit_title_input").performTextInput("   ")
        // A whitespace-only title leaves the save button disabled; the click is still sent, to
        // show it writes nothing.
        rule.onNodeWithTag("habit_save_button").assertIsNotEnabled().performClick()
        rule.waitForIdle()
        assertEquals(before, habits().size)
    }

    @Test fun routineFromTemplateIsReorderedTickedAndDeleted() {
        val title = "صبح $tag"
        rule.onNodeWithTag("habits_tab_ROUTINES").performClick()
        rule.onNodeWithText("+ روال جدید").performClick()
        // The MORNING template pre-fills the steps; moving step 0 down swaps the first two, so the
        // former second step becomes the label numbered one.
        rule.onNodeWithTag("routine_template_MORNING").performClick()
        rule.onNodeWithTag("routine_title_input").performScrollTo().performTextReplacement(title)
        rule.onNodeWithTag("routine_step_down_0").performScrollTo().performClick()
        rule.onNodeWithTag("routine_step_0").assertTextEquals("۱. کشش و نرمش سبک")
        rule.onNodeWithTag("routine_save_button").performClick()
        val id = waitForId { routines().firstOrNull { it.routine.title == title }?.routine?.id }
        // The save is complete only once all four template steps are stored.
        rule.waitUntil(5_000) { routines().first { it.routine.id == id }.steps.size == 4 }
        // Steps are sorted by position, since the assertion depends on order and not on how they
        // are stored.
        val steps = routines().first { it.routine.id == id }.steps.sortedBy { it.position }
        assertEquals(listOf("کشش و نرمش سبک", "نوشیدن یک لیوان آب"), steps.take(2).map { it.title })

        // Limits matching to nodes inside this routine's card, so steps with the same labels in
        // older routines are ignored.
        val card = hasAnyAncestor(hasTestTag("routine_card_$id"))
        scrollTo("routine_card_$id")
        // Tapping the step label records today's completion for that step.
        rule.onNode(card and hasText("۱. کشش و نرمش سبک")).performClick()
        rule.waitUntil(5_000) {
            routines().first { it.routine.id == id }.completions.any { it.stepId == steps[0].id && it.epochDay == today }
        }
        // Exactly one toggleable node in the card is on: the step just ticked.
        rule.waitUntil(5_000) { rule.onAllNodes(card and isToggleable() and isOn()).fetchSemanticsNodes().size == 1 }

        // The delete control has no text, so it is found by its content description within the
        // card.
        rule.onNode(card and hasContentDescription("حذف")).performClick()
        rule.waitUntil(5_000) { routines().none { it.routine.id == id } }
        rule.waitUntilDoesNotExist(hasTestTag("routine_card_$id"))
    }
}
