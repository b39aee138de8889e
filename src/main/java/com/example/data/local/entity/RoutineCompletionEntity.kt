package com.example.data.local.entity

/** A routine step ticked on one day. */
data class RoutineCompletionEntity(
    val id: Long = 0,
    val routineId: Long,
    val stepId: Long,
    val epochDay: Long,
    val completedAtMillis: Long = System.currentTimeMillis(),
)
