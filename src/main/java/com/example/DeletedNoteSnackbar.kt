/*
 * Shows a short undo snackbar after a note is deleted and, if its action is tapped, saves the
 * note's fields back through the view model.
 */
package com.example

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.example.data.local.entity.NoteEntity
import com.example.ui.viewmodel.PlannerViewModel

suspend fun showDeletedNoteSnackbar(
    snackbarHostState: SnackbarHostState,
    viewModel: PlannerViewModel,
    note: NoteEntity
) {
    val result = snackbarHostState.showSnackbar(
        message = "یادداشت حذف شد.",
        actionLabel = "برگرداندن",
        duration = SnackbarDuration.Short
    )
    if (result == SnackbarResult.ActionPerformed) {
        // Passes existingId 0L instead of the note's own id, and carries over only title, content,
        // epochDay and isPinned.
        viewModel.saveNote(
            existingId = 0L,
            title = note.title,
            content = note.content,
            epochDay = note.epochDay,
            isPinned = note.isPinned
        )
    }
}
