/*
 * Checks that `launchSafeBlock` lets a cancelled coroutine stop quietly. The code after the block
 * must not run, and nothing tagged with the action name may reach `SmartErrorHandler`'s error
 * history.
 */
package com.example.ui.viewmodel

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.util.SmartErrorHandler
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LaunchSafeBlockTest {
    @Test
    fun cancellingTheScopeStopsTheActionAndReportsNoError() = runBlocking {
        val action = "لغو ${System.nanoTime()}"
        var continued = false
        val job = launch {
            launchSafeBlock({ awaitCancellation() }, action, showBannerOnError = true)
            continued = true
        }
        // Lets the child start and suspend in `awaitCancellation` before the job is cancelled.
        yield()
        job.cancelAndJoin()
        assertFalse(continued)
        assertTrue(SmartErrorHandler.errorHistory.value.none { it.source == action })
    }
}
