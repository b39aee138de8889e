package com.example.ui.viewmodel

import com.example.util.SmartErrorHandler
import kotlin.coroutines.cancellation.CancellationException

/**
 * Any Throwable from block is reported under actionName; only cancellation is rethrown, so a
 * cancelled scope stops the block.
 */
internal suspend fun launchSafeBlock(
    block: suspend () -> Unit,
    actionName: String,
    showBannerOnError: Boolean
) {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        SmartErrorHandler.handleException(actionName, e, showBannerOnError)
    }
}
