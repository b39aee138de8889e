package com.example.data.local.entity

/** A routine: ordered steps run on the days set in [daysMask]. [routineType] is a [RoutineType] name. */
data class RoutineEntity(
    val id: Long = 0,
    val title: String,
    val routineType: String = RoutineType.MORNING.name,
    val daysMask: Int = 0b1111111,
    val reminderEnabled: Boolean = false,
    val reminderTimeMinutes: Int? = null,
    val createdAtMillis: Long = System.currentTimeMillis(),
)
