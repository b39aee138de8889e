/*
 * Shared helpers on the compose rule for MainActivity. app reaches the application object.
 * startPastOnboarding writes the preferences and then waits until the main screen's add button is
 * drawn. saveAllWindows paints the activity and every other window, such as sheets and dialogs,
 * onto one bitmap and saves it as a PNG.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.example.ui.components.GuideSectionId
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

val AppRule.app: JamoJoorApplication get() = activity.application as JamoJoorApplication

/** Marks onboarding done and every section guide seen, so the app opens on Today with no dialog. */
fun AppRule.startPastOnboarding() {
    // runBlocking makes the preference writes finish before the wait begins.
    runBlocking {
        app.preferencesRepository.setOnboardingCompleted(true)
        GuideSectionId.entries.forEach { app.preferencesRepository.markGuideSectionSeen(it.name) }
    }
    // The add button with this tag appearing is taken as the sign that the main screen is drawn.
    waitUntil(5_000) { onAllNodesWithTag("quick_add_fab").fetchSemanticsNodes().isNotEmpty() }
}

/** Draws the activity's root view, then every other window (sheets and dialogs) on top, to a PNG. */
fun AppRule.saveAllWindows(path: String) {
    val decor = activity.window.decorView.rootView
    val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    canvas.drawColor(Color.WHITE)
    // WindowManagerGlobal is not public API. Its mViews list is read by reflection to reach
    // windows outside the activity's own view tree.
    val wmg = Class.forName("android.view.WindowManagerGlobal")
    val global = wmg.getMethod("getInstance").invoke(null)
    @Suppress("UNCHECKED_CAST")
    val views = wmg.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
    // The decor view is painted first, so the other windows land on top of it. It is filtered out
    // of views so it is not painted twice.
    for (v in listOf(decor) + views.filter { it !== decor }) {
        // Each window is drawn at its position on screen, so a dialog sits where it appears
        // instead of at the top-left corner.
        val loc = IntArray(2).also { v.getLocationOnScreen(it) }
        canvas.save(); canvas.translate(loc[0].toFloat(), loc[1].toFloat()); v.draw(canvas); canvas.restore()
    }
    // parentFile is null for a bare file name, and then no folder is made.
    File(path).parentFile?.mkdirs()
    FileOutputStream(path).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
