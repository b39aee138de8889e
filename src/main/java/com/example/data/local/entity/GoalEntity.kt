package com.example.data.local.entity

/** A goal that tasks can link to through [TaskEntity.goalId]. */
data class GoalEntity(
    val id: Long = 0,
    val title: String,
    val description: String = "",
    val targetEpochDay: Long? = null,
    val categoryName: String = "شخصی",
    val isCompleted: Boolean = false,
    val createdAtMillis: Long = System.currentTimeMillis(),
)
