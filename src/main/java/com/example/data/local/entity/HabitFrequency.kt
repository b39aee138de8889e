package com.example.data.local.entity

/** How often a habit is due; stored by name in [HabitEntity.frequencyType]. */
enum class HabitFrequency(val persianLabel: String) {
    DAILY("هر روز"),
    TIMES_PER_WEEK("چند روز در هفته"),
    SPECIFIC_DAYS("روزهای مشخص هفته"),
}
