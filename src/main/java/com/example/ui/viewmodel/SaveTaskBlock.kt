/*
 * Creates or updates a task from form values, saves it, then schedules or cancels its reminder.
 */
package com.example.ui.viewmodel

import com.example.data.local.entity.RecurrenceType
import com.example.data.local.entity.TaskEntity
import com.example.data.local.entity.TaskPriority
import com.example.notifications.ReminderScheduler

internal suspend fun saveTaskBlock(
    id: Long,
    viewModel: PlannerViewModel,
    cleanTitle: String,
    description: String,
    dueAt: Long?,
    startTime: Int?,
    priority: TaskPriority,
    cat: String,
    recurrenceType: RecurrenceType,
    mask: Int,
    remEnabled: Boolean,
    remTime: Int?,
    linkedGoalId: Long?,
    items: List<String>?
) {
    // Id 0 means new; a nonzero id missing from the current uiState also yields a fresh entity.
    val existing = if (id != 0L) viewModel.uiState.value.tasks.find { it.task.id == id }?.task else null
    // Copying the existing entity keeps any fields not set here.
    val updated = (existing ?: TaskEntity(title = cleanTitle)).copy(
        title = cleanTitle,
        description = description.trim(),
        dueEpochDay = dueAt,
        startTimeMinutes = startTime,
        priority = priority.name,
        categoryName = cat.ifBlank { "شخصی" },
        recurrenceType = recurrenceType.name,
        recurrenceDaysMask = mask,
        reminderEnabled = remEnabled,
        reminderTimeMinutes = remTime,
        goalId = linkedGoalId
    )
    // The reminder is keyed by the id saveTask returns, not by the id passed in.
    val savedId = viewModel.repo.saveTask(updated, items)

    // If reminders or notifications are off, savedId's reminder is cancelled; when scheduling,
    // remTime falls back to startTime.
    if (remEnabled && viewModel.uiState.value.preferences.notificationsEnabled) {
        ReminderScheduler.scheduleTaskReminder(viewModel.app, savedId, cleanTitle, dueAt, remTime ?: startTime)
    } else {
        ReminderScheduler.cancelTaskReminder(viewModel.app, savedId)
    }
}
