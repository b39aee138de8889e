package com.example.data.local.entity

/**
 * One stored task / reminder. Recurrence and optional wall-clock time are kept alongside
 * [dueEpochDay] and [startTimeMinutes].
 */
data class TaskEntity(
    val id: Long = 0,
    val title: String,
    val description: String = "",
    val dueEpochDay: Long? = null,
    val startTimeMinutes: Int? = null,
    val priority: String = TaskPriority.NORMAL.name,
    val categoryName: String = "شخصی",
    val isCompleted: Boolean = false,
    val completedAtMillis: Long? = null,
    val recurrenceType: String = "NONE",
    val recurrenceDaysMask: Int = 0b1111111,
    val reminderEnabled: Boolean = false,
    val reminderTimeMinutes: Int? = null,
    val goalId: Long? = null,
    val createdAtMillis: Long = System.currentTimeMillis(),
)
