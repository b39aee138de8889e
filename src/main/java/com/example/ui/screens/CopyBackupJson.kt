package com.example.ui.screens

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal suspend fun copyBackupJson(
    onExportBackupJson: suspend () -> String,
    clipboardManager: ClipboardManager,
    onShowMessage: (String) -> Unit,
) {
    val json = onExportBackupJson()
    // A blank export copies nothing; if setText throws, a failure message shows instead.
    if (json.isNotBlank()) {
        runCatching {
            clipboardManager.setText(AnnotatedString(json))
            onShowMessage("متن پشتیبان JSON در حافظه کپی شد.")
        }.onFailure { onShowMessage("کپی متن پشتیبان JSON ناموفق بود.") }
    }
}
