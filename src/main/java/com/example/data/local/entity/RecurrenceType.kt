package com.example.data.local.entity

/** How a task repeats; stored by name in [TaskEntity.recurrenceType]. */
enum class RecurrenceType(val persianLabel: String) {
    NONE("بدون تکرار"),
    DAILY("روزانه"),
    WEEKLY("هفتگی"),
    MONTHLY("ماهانه"),
}
