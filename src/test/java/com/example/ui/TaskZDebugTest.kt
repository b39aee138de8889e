package com.example.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.app
import com.example.saveAllWindows
import com.example.startPastOnboarding
import com.example.util.SmartErrorHandler
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TaskZDebugTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun debug() {
        rule.startPastOnboarding()
        rule.onNodeWithTag("today_quick_add_input").performTextInput("zzz")
        rule.onNodeWithTag("today_quick_add_button").performClick()
        rule.waitForIdle(); Thread.sleep(1000); rule.waitForIdle()
        println("H6 tasks: " + runBlocking { rule.app.repository.tasksFlow.first() }.map { it.task.title + "/" + it.task.dueEpochDay })
        println("H6 err: " + SmartErrorHandler.activeError.value)
        rule.saveAllWindows("/tmp/h6/z.png")
    }
}
