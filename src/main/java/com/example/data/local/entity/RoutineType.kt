package com.example.data.local.entity

/** Kind of routine; stored by name in [RoutineEntity.routineType]. */
enum class RoutineType(val persianLabel: String) {
    MORNING("صبحگاهی"),
    WORK("کاری"),
    NIGHT("شبانه"),
}
