/*
 * Shows a short snackbar naming a task just marked done and, if its undo action is tapped, asks
 * the view model to toggle completion again from the given snapshot.
 */
package com.example

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.example.data.local.dao.TaskWithChecklist
import com.example.ui.viewmodel.PlannerViewModel

suspend fun showToggleCompleteSnackbar(
    snackbarHostState: SnackbarHostState,
    completedSnapshot: TaskWithChecklist,
    viewModel: PlannerViewModel
) {
    val message = "«${completedSnapshot.task.title}» انجام شد."
    val result = snackbarHostState.showSnackbar(
        message = message,
        actionLabel = "برگرداندن",
        duration = SnackbarDuration.Short
    )
    // The snapshot's task is copied with isCompleted forced to true, so the toggle starts from the
    // completed state whatever flag the snapshot holds.
    if (result == SnackbarResult.ActionPerformed) {
        // Toggling from the completed state undoes the completion
        viewModel.toggleTaskCompleted(
            completedSnapshot.copy(
                task = completedSnapshot.task.copy(isCompleted = true)
            )
        )
    }
}
