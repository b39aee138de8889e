package com.example.data.local.entity

/** A quick note, optionally tied to a day. */
data class NoteEntity(
    val id: Long = 0,
    val title: String = "",
    val content: String = "",
    val epochDay: Long? = null,
    val isPinned: Boolean = false,
    val createdAtMillis: Long = System.currentTimeMillis(),
    val updatedAtMillis: Long = System.currentTimeMillis(),
)
