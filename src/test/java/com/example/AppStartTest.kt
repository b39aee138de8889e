/*
 * Starts MainActivity under Robolectric with native graphics and waits for composition to settle.
 * It checks that a root node exists and that the application object is JamoJoorApplication. It
 * then writes every window to a PNG and checks that the file is not empty.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** The start command of the README: the app from its launcher activity, drawn to target/screens/start.png. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * The rule launches MainActivity before each test and closes it afterwards.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsThroughTheApplicationAndDrawsTheFirstScreen() {
        rule.waitForIdle()
        rule.onRoot().assertExists()
        assertTrue(rule.activity.application is JamoJoorApplication)
        // saveAllWindows creates the parent folders, so this works even when the target folder
        // does not exist yet.
        rule.saveAllWindows("target/screens/start.png")
        assertTrue(File("target/screens/start.png").length() > 0)
    }
}
