/*
 * Android UI tests that launch MainActivity, get past onboarding, seed tasks and habits straight
 * into the app repository, then drive the screen through test tags, visible text and a content
 * description. Each interaction waits with `waitUntil` for up to five seconds, because repository
 * writes and screen updates land asynchronously. Checks either poll a fresh snapshot of the
 * repository until the expected state appears, or look for nodes on screen. Titles carry a
 * per-instance nanoTime suffix, so rows left over from other tests never match.
 */
package com.example.ui

import android.content.ClipboardManager
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.app
import com.example.data.brand.JamoJoorBrandData
import com.example.data.local.dao.TaskWithChecklist
import com.example.data.local.entity.HabitEntity
import com.example.data.local.entity.TaskEntity
import com.example.startPastOnboarding
import com.example.util.JalaliCalendar
import com.example.util.JalaliDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TodayPlanBrandTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Epoch day of today, shared by the seeded due dates and by the checks that compare against
     * them.
     */
    private val today = JalaliCalendar.todayEpochDay()
    /**
     * Suffix that makes every seeded title unique to this test instance, so `find` and `hasText`
     * only hit rows created here.
     */
    private val n = System.nanoTime()

    @Before fun start() = rule.startPastOnboarding()

    /**
     * Repository calls are suspending, so `runBlocking` makes them synchronous, and the test knows
     * the row is saved before it touches the UI.
     */
    private fun save(task: TaskEntity) = runBlocking { rule.app.repository.saveTask(task) }
    /**
     * Takes only the first emission of `tasksFlow`, a one-off snapshot that is read again on each
     * poll.
     */
    private fun tasks(): List<TaskWithChecklist> = runBlocking { rule.app.repository.tasksFlow.first() }
    /**
     * The check receives null when no task has the title, which lets a caller wait for a deletion
     * as well as for a field change; `find` uses the first title match.
     */
    private fun waitTask(title: String, check: (TaskEntity?) -> Boolean) =
        rule.waitUntil(5_000) { check(tasks().find { it.task.title == title }?.task) }
    // Waits for the data to reach the screen, scrolling the lazy list to the node.
    private fun scrollTo(matcher: SemanticsMatcher) = rule.waitUntil(5_000) {
        // `runCatching` turns the failure for a missing target or scrollable node into false, so
        // `waitUntil` retries until the list holds the row.
        runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(matcher) }.isSuccess
    }
    /**
     * Opens the plan screen from the bottom bar, then the tab whose tag is built from the name;
     * for example, INBOX gives `plan_tab_INBOX`.
     */
    private fun openPlanTab(tab: String) {
        rule.onNodeWithTag("bottom_nav_plan").performClick()
        rule.onNodeWithTag("plan_tab_$tab").performClick()
    }

    @Test
    fun overdueTaskMovesToToday() {
        // A due day two days before today makes the task overdue, which is what brings up the
        // move-to-today button tagged with its title.
        save(TaskEntity(title = "مانده $n", dueEpochDay = today - 2))
        scrollTo(hasTestTag("task_move_today_مانده $n"))
        rule.onNodeWithTag("task_move_today_مانده $n").performClick()
        waitTask("مانده $n") { it?.dueEpochDay == today }
    }

    @Test
    fun onlyHabitsScheduledTodayShowAndTickForToday() {
        // One bit per weekday, Saturday first; on a Wednesday (index 4) this gives 1 shl 4 = 16.
        val bit = 1 shl JalaliCalendar.dayOfWeekSaturdayFirst(today)
        val due = runBlocking { rule.app.repository.saveHabit(HabitEntity(title = "عادت $n", daysMask = bit)) }
        // XOR with all seven bits sets every other day; for example, 127 xor 16 = 111, so this
        // habit is never due today.
        val off = runBlocking { rule.app.repository.saveHabit(HabitEntity(title = "عادت دیگر $n", daysMask = 0b1111111 xor bit)) }
        scrollTo(hasTestTag("today_habit_$due"))
        rule.onNodeWithTag("today_habit_$due").performClick()
        rule.waitUntil(5_000) {
            // `single` throws unless exactly one habit has the id; the wait ends once that habit
            // has a log for today.
            runBlocking { rule.app.repository.habitsFlow.first() }.single { it.habit.id == due }.logs.any { it.epochDay == today }
        }
        // Scrolling the whole list finds no row for the habit that is off today.
        assertTrue(runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasTestTag("today_habit_$off")) }.isFailure)
    }

    @Test
    fun planNextMonthShowsAChosenDaysTasks() {
        // `plusMonths` clamps the day, but only the year and month are kept; day 15 exists in
        // every month.
        val d = JalaliCalendar.epochDayToJalali(today).plusMonths(1)
        save(TaskEntity(title = "ماه بعد $n", dueEpochDay = JalaliDate(d.year, d.month, 15).toEpochDay()))
        openPlanTab("CALENDAR")
        // One press is expected to move from the current month to the next one, where the task
        // falls.
        rule.onNodeWithTag("calendar_next_button").performClick()
        rule.onNodeWithTag("plan_day_15").performClick()
        scrollTo(hasText("ماه بعد $n"))
    }

    @Test
    fun inboxAllToTodayDatesEveryInboxTaskToday() {
        save(TaskEntity(title = "صندوق الف $n"))
        save(TaskEntity(title = "صندوق ب $n"))
        openPlanTab("INBOX")
        // Waits until the second task is listed before tapping the bulk button, so both tasks are
        // in the inbox when it acts.
        scrollTo(hasText("صندوق ب $n"))
        scrollTo(hasText("همه به امروز"))
        rule.onNodeWithText("همه به امروز").performClick()
        // Both tasks must end up due today for the test to pass.
        waitTask("صندوق الف $n") { it?.dueEpochDay == today }
        waitTask("صندوق ب $n") { it?.dueEpochDay == today }
    }

    @Test
    fun clearingTheArchiveRemovesCompletedTasks() {
        // Marked completed with a completion time, so it shows under the completed tab.
        save(TaskEntity(title = "انجام‌شده $n", isCompleted = true, completedAtMillis = System.currentTimeMillis()))
        openPlanTab("COMPLETED")
        scrollTo(hasText("انجام‌شده $n"))
        scrollTo(hasText("پاک\u200cسازی همه"))
        rule.onNodeWithText("پاک\u200cسازی همه").performClick()
        // Passes only once no task has this title, meaning the row was deleted, not just hidden.
        waitTask("انجام‌شده $n") { it == null }
    }

    @Test
    fun brandWorldOpensFromTodayCopiesTheSiteAndGoesBack() {
        scrollTo(hasTestTag("open_brand_world"))
        rule.onNodeWithTag("open_brand_world").performClick()
        // The title comes from the brand data constant, so the test follows any change to that
        // text.
        rule.onNodeWithText(JamoJoorBrandData.BRAND_INTRO_TITLE).assertExists()
        rule.onNodeWithTag("copy_jamojour_url_button").performClick()
        // Reads the clipboard right after the click; if there is no clip, the text becomes the
        // string "null" and the next assertion fails.
        val clip = rule.activity.getSystemService(ClipboardManager::class.java).primaryClip
        assertEquals("https://planner-brand.example/", clip?.getItemAt(0)?.text.toString())
        rule.onNodeWithContentDescription("بازگشت").performClick()
        // The entry point is visible again only after back returns to the previous screen.
        rule.onNodeWithTag("open_brand_world").assertExists()
    }
}
