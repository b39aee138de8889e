/*
 * Exercises the me tab: goal progress from linked tasks, the Pomodoro timer, backup export and
 * import through the clipboard and through the document picker, dark theme, and categories. Tests
 * seed data straight through the repository, then watch the UI. Robolectric shadows advance the
 * main looper, read the clipboard, stand in for ContentResolver streams and deliver activity
 * results. Titles carry nanoTime because rows persist between tests. Tests that change global
 * state, such as the theme or an open error dialog, restore it in finally.
 */
package com.example.ui

import android.content.ClipboardManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.app
import com.example.data.local.entity.GoalEntity
import com.example.data.local.entity.TaskEntity
import com.example.startPastOnboarding
import com.example.ui.theme.AppThemeMode
import com.example.util.PersianUtils
import com.example.util.SmartErrorHandler
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
class MeScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so every access reads rule.app afresh.
     */
    private val repo get() = rule.app.repository

    private fun openMe() {
        rule.startPastOnboarding()
        waitFor(hasTestTag("bottom_nav_me"))
        rule.onNodeWithTag("bottom_nav_me").performClick()
        rule.waitForIdle()
    }

    /**
     * Polls for up to five seconds until at least one node matches; unlike onNode it does not fail
     * when several match.
     */
    private fun waitFor(m: SemanticsMatcher) =
        rule.waitUntil(5_000) { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The me screen scrolls, so targets are brought into view before the click.
     */
    private fun click(tag: String) = rule.onNodeWithTag(tag).performScrollTo().performClick()

    @Test
    fun goalShowsProgressOfLinkedTask() {
        val title = "هدف ${System.nanoTime()}"
        // saveGoal returns the new id, which links the task saved next.
        val goalId = runBlocking { repo.saveGoal(GoalEntity(title = title)) }
        runBlocking { repo.saveTask(TaskEntity(title = "کار $title", goalId = goalId)) }
        openMe()
        // The goal card shows zero done out of one linked task.
        waitFor(hasTestTag("goal_$goalId") and hasText("۰ از ۱", substring = true))
        // Completing the linked task through the repository must move the card to one out of one.
        runBlocking { repo.toggleTaskCompleted(repo.tasksFlow.first().first { it.task.goalId == goalId }) }
        waitFor(hasTestTag("goal_$goalId") and hasText("۱ از ۱", substring = true))
    }

    @Test
    fun timerRunsPausesSwitchesPhaseAndClampsDurations() {
        openMe()
        // With the main looper's shadow, the test can advance time so the timer ticks.
        val looper = shadowOf(Looper.getMainLooper())
        val time = rule.onNodeWithTag("pomodoro_time")
        // Joins the node's text values into one string, so a running reading can be stored and
        // compared later.
        fun shown() = time.fetchSemanticsNode().config[SemanticsProperties.Text].joinToString()
        // The default focus length reads 25:00 in Persian digits.
        time.assertTextEquals("۲۵:۰۰")
        click("pomodoro_toggle")
        // Three seconds of looper time must move the display away from its start.
        looper.idleFor(Duration.ofSeconds(3))
        val running = shown()
        assertNotEquals("۲۵:۰۰", running)
        click("pomodoro_toggle")
        looper.idleFor(Duration.ofSeconds(3))
        // After the second toggle pauses the timer, three more seconds leave the reading
        // unchanged.
        assertEquals(running, shown())
        click("pomodoro_phase_break")
        // Switching to the break phase shows its default of five minutes.
        time.assertTextEquals("۰۵:۰۰")

        rule.onNodeWithTag("pomodoro_focus_field").performScrollTo().performTextReplacement("200")
        rule.onNodeWithTag("pomodoro_break_field").performTextReplacement("0")
        // Entering 200 and 0 then applying clamps the values: the break becomes one minute, so the
        // break phase shows 01:00, and the focus becomes 90, rewritten into its field and shown as
        // 90:00 after switching.
        click("pomodoro_apply")
        time.assertTextEquals("۰۱:۰۰")
        rule.onNodeWithTag("pomodoro_focus_field").assert(hasText("90"))
        click("pomodoro_phase_focus")
        time.assertTextEquals("۹۰:۰۰")
    }

    @Test
    fun backupRoundTripRestoresDataAndInvalidTextShowsErrorDialog() {
        val title = "پشتیبان ${System.nanoTime()}"
        val goalId = runBlocking { repo.saveGoal(GoalEntity(title = title)) }
        openMe()
        waitFor(hasText(title))
        // Copying places the backup JSON on the clipboard; polling waits until that text contains
        // the goal's title.
        click("backup_copy")
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        rule.waitUntil(5_000) { clipboard.primaryClip?.getItemAt(0)?.text?.contains(title) == true }
        val json = clipboard.primaryClip!!.getItemAt(0).text.toString()
        // The message may show after the clipboard is set; once shown, it is let run out, as it
        // would cover the import button.
        waitFor(hasText("کپی شد", substring = true))
        rule.mainClock.advanceTimeBy(5_000)

        // Deleting the goal first is what makes its reappearance after import observable.
        runBlocking { repo.deleteGoal(goalId) }
        rule.waitUntil(5_000) { rule.onAllNodes(hasText(title)).fetchSemanticsNodes().isEmpty() }
        // The copied JSON is pasted back as import text.
        rule.onNodeWithTag("backup_import_field").performScrollTo().performTextReplacement(json)
        click("backup_import_text")
        waitFor(hasText(title))
        // The reported count covers tasks, habits, routines, notes and goals.
        val count = JSONObject(json).let { o -> listOf("tasks", "habits", "routines", "notes", "goals").sumOf { o.getJSONArray(it).length() } }
        // The expected count is formatted with PersianUtils; for example, three tasks and two
        // goals give five, matched as a substring of the parenthesised message.
        waitFor(hasText("(${PersianUtils.formatNumber(count)} مورد)", substring = true))
        // The import message is left to expire before the field is used again.
        rule.mainClock.advanceTimeBy(5_000)

        try {
            // Text that is not valid JSON must bring up the invalid-backup error dialog.
            rule.onNodeWithTag("backup_import_field").performScrollTo().performTextReplacement("{not a backup")
            click("backup_import_text")
            waitFor(hasText("ساختار فایل پشتیبان نامعتبر است"))
        } finally {
            // Runs even if the wait fails, so the error dialog is cleared for later tests.
            SmartErrorHandler.dismissActiveError()
        }
    }

    @Test
    fun backupFileIsWrittenThroughThePickerAndReadBack() {
        val title = "فایل ${System.nanoTime()}"
        val goalId = runBlocking { repo.saveGoal(GoalEntity(title = title)) }
        openMe()
        waitFor(hasText(title))
        val activity = shadowOf(rule.activity)
        val resolver = shadowOf(rule.activity.contentResolver)
        val uri = Uri.parse("content://backup.test/file.json")
        val out = ByteArrayOutputStream()
        // Whatever the app writes to this uri lands in out.
        resolver.registerOutputStream(uri, out)
        click("backup_save_file")
        // Saving must launch ACTION_CREATE_DOCUMENT; the test answers with RESULT_OK and the uri,
        // as a picker would.
        val create = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.action)
        activity.receiveResult(create.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Polls the written bytes, decoded as UTF-8, until the goal's title appears.
        rule.waitUntil(5_000) { out.toString(Charsets.UTF_8.name()).contains(title) }
        waitFor(hasText("فایل پشتیبان ذخیره شد."))
        rule.mainClock.advanceTimeBy(5_000)

        runBlocking { repo.deleteGoal(goalId) }
        rule.waitUntil(5_000) { rule.onAllNodes(hasText(title)).fetchSemanticsNodes().isEmpty() }
        // The same bytes are offered for reading, and import then goes through
        // ACTION_OPEN_DOCUMENT.
        resolver.registerInputStream(uri, ByteArrayInputStream(out.toByteArray()))
        click("backup_import_file")
        val open = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.action)
        activity.receiveResult(open.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitFor(hasText(title))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkThemeApplies() {
        openMe()
        try {
            click("theme_DARK")
            waitFor(hasTestTag("theme_DARK") and isSelected())
            val decor = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val bounds = rule.onNodeWithTag("me_screen").fetchSemanticsNode().boundsInWindow
            // Samples a pixel two pixels inside the top-left of me_screen; luminance below 0.2
            // counts as dark.
            val pixel = bitmap.getPixel(bounds.left.toInt() + 2, bounds.top.toInt() + 2)
            assertTrue(android.graphics.Color.luminance(pixel) < 0.2f)
        } finally {
            // The theme preference persists, so it is reset to SYSTEM whatever the outcome.
            runBlocking { rule.app.preferencesRepository.setThemeMode(AppThemeMode.SYSTEM) }
        }
    }

    @Test
    fun categoryIsAddedAndDeletedAndDefaultOneHasNoDelete() {
        val name = "دسته ${System.nanoTime() % 100000}"
        openMe()
        waitFor(hasText("شخصی"))
        // The default category is listed but has no delete button.
        rule.onNodeWithTag("category_delete_شخصی").assertDoesNotExist()
        rule.onNodeWithTag("category_name_field").performScrollTo().performTextReplacement(name)
        click("category_add")
        waitFor(hasTestTag("category_delete_$name"))
        click("category_delete_$name")
        // Polls until the added category's delete button is gone.
        rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag("category_delete_$name")).fetchSemanticsNodes().isEmpty() }
    }
}
