package com.example.data.local.entity

/** One checklist line of a task, shown in ascending [position]. */
data class ChecklistItemEntity(
    val id: Long = 0,
    val taskId: Long,
    val text: String,
    val isDone: Boolean = false,
    val position: Int = 0,
)
