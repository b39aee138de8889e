package com.example.data.local.entity

/** Task priority with its Persian label and sort rank. */
enum class TaskPriority(
    val persianLabel: String,
    val sortRank: Int,
) {
    URGENT("ضروری", 0),
    NORMAL("معمولی", 1),
    LOW("کم\u200Cاهمیت", 2),
}
