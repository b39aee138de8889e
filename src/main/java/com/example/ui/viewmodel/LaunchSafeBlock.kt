package com.example.ui.viewmodel

import com.example.util.SmartErrorHandler

/**
 * Any Throwable from block is reported under actionName; nothing is rethrown.
 */
internal suspend fun launchSafeBlock(
    block: suspend () -> Unit,
    actionName: String,
    showBannerOnError: Boolean
) {
    try {
        block()
    } catch (e: Throwable) {
        SmartErrorHandler.handleException(actionName, e, showBannerOnError)
    }
}
