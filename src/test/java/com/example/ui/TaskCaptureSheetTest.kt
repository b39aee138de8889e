/*
 * Tests the quick-add task sheet: creating a task with due day, start time, priority, a new
 * category and a checklist; editing; deleting with undo; and rejecting a blank title. stored reads
 * a repository snapshot and finds a task by exact title. Each test adds the titles it may leave
 * behind to titles. cleanUp deletes whichever of those still exist after every test.
 */
package com.example.ui

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.app
import com.example.data.local.dao.TaskWithChecklist
import com.example.startPastOnboarding
import com.example.util.JalaliCalendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TaskCaptureSheetTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Holds every title a test may leave stored, including the renamed form of an edited task.
     */
    private val titles = mutableListOf<String>()

    @Before fun start() {
        rule.startPastOnboarding()
        // The stored preferences reach the screen off the test's idle tracking.
        waitForTag("quick_add_fab")
    }

    /** The database outlives the test, so tasks left on today would push other tests' rows off screen. */
    @After fun cleanUp() = titles.mapNotNull(::stored).forEach { runBlocking { rule.app.repository.deleteTask(it.task.id) } }

    /**
     * Blocks for the first emission and returns the first task with this exact title, or null.
     */
    private fun stored(title: String): TaskWithChecklist? =
        runBlocking { rule.app.repository.tasksFlow.first() }.find { it.task.title == title }

    /**
     * Polls up to five seconds for at least one node with the tag.
     */
    private fun waitForTag(tag: String) = rule.waitUntil(5_000) { rule.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Scrolls each target into view first, as sheet controls can sit below the fold.
     */
    private fun tap(tag: String) = rule.onNodeWithTag(tag).performScrollTo().performClick()

    @Test
    fun fabSheetSavesTaskWithPriorityCategoryDayAndChecklist() {
        val title = "کار برگه ${System.nanoTime()}"
        val category = "دسته ${System.nanoTime()}"
        titles += title
        rule.onNodeWithTag("quick_add_fab").performClick()
        rule.onNodeWithTag("task_title_input").performTextInput(title)
        tap("task_due_tomorrow")
        // Tomorrow and then previous day bring the due date back to today, as asserted below.
        tap("task_due_prev_day")
        // The earliest start time keeps the task at the top of today's list.
        rule.onNodeWithTag("task_time_input").performTextInput("0:01")
        tap("task_priority_URGENT")
        tap("task_category_add")
        rule.onNodeWithTag("task_new_category_input").performTextInput(category)
        tap("task_new_category_confirm")
        listOf("گام اول", "گام دوم").forEach {
            // Each step is typed and added in turn; order is checked by sorting on position.
            rule.onNodeWithTag("task_checklist_input").performScrollTo().performTextInput(it)
            tap("task_checklist_add")
        }
        tap("task_save_button")

        rule.waitUntil(5_000) { stored(title) != null }
        val saved = stored(title)!!
        assertEquals(JalaliCalendar.todayEpochDay(), saved.task.dueEpochDay)
        assertEquals(1, saved.task.startTimeMinutes)
        assertEquals("URGENT", saved.task.priority)
        assertEquals(category, saved.task.categoryName)
        assertEquals(listOf("گام اول", "گام دوم"), saved.checklist.sortedBy { it.position }.map { it.text })
        waitForTag("task_item_$title")
        // The checklist item is searched in the unmerged tree, as its node sits inside the task
        // row.
        rule.onNodeWithTag("checklist_item_گام اول", useUnmergedTree = true).assertExists()
    }

    @Test
    fun editingChangesTaskAndDeletingFromSheetOffersUndo() {
        val title = "کار ویرایشی ${System.nanoTime()}"
        val edited = "$title ویرایش‌شده"
        titles += listOf(title, edited)
        rule.onNodeWithTag("quick_add_fab").performClick()
        rule.onNodeWithTag("task_title_input").performTextInput(title)
        // "0:00" is stored as minute 0.
        rule.onNodeWithTag("task_time_input").performTextInput("0:00")
        tap("task_save_button")
        waitForTag("task_edit_$title")

        rule.onNodeWithTag("task_edit_$title").performClick()
        rule.onNodeWithTag("task_title_input").performTextReplacement(edited)
        tap("task_priority_LOW")
        tap("task_save_button")
        // Polls until the renamed task reads LOW; no row keeps the old title, showing the edit
        // changed the task and did not add another.
        rule.waitUntil(5_000) { stored(edited)?.task?.priority == "LOW" }
        assertEquals(null, stored(title))
        waitForTag("task_edit_$edited")

        rule.onNodeWithTag("task_edit_$edited").performClick()
        tap("task_delete_button")
        rule.waitUntil(5_000) { stored(edited) == null }
        // The undo label is polled for because it appears after the delete, and clicking it
        // restores the task.
        rule.waitUntil(5_000) { runCatching { rule.onNodeWithText("برگرداندن").assertExists() }.isSuccess }
        rule.onNodeWithText("برگرداندن").performClick()
        rule.waitUntil(5_000) { stored(edited) != null }
        waitForTag("task_item_$edited")
    }

    @Test
    fun blankTitleCannotBeSaved() {
        rule.onNodeWithTag("quick_add_fab").performClick()
        rule.onNodeWithTag("task_title_input").performTextInput("   ")
        // A whitespace-only title keeps save disabled.
        rule.onNodeWithTag("task_save_button").performScrollTo().assertIsNotEnabled()
    }
}
