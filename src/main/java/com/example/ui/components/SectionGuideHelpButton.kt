package com.example.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/** The "?" button that reopens a section's guide. */
@Composable
fun SectionGuideHelpButton(onClick: () -> Unit, testTag: String, modifier: Modifier = Modifier) {
    IconButton(onClick = onClick, modifier = modifier.testTag(testTag)) {
        Icon(Icons.AutoMirrored.Outlined.HelpOutline, contentDescription = "راهنمای این بخش", tint = MaterialTheme.colorScheme.primary)
    }
}
