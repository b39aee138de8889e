package com.example.data.local.entity

/** A task category; [orderIndex] sets the display order. */
data class CategoryEntity(
    val id: Long = 0,
    val name: String,
    val colorHex: String,
    val isDefault: Boolean = false,
    val orderIndex: Int = 0,
)
