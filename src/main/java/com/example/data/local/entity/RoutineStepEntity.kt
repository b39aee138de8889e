package com.example.data.local.entity

/** One step of a routine, shown in ascending [position]. */
data class RoutineStepEntity(
    val id: Long = 0,
    val routineId: Long,
    val title: String,
    val position: Int = 0,
    val durationMinutes: Int = 5,
)
