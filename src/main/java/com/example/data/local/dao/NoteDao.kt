package com.example.data.local.dao

import com.example.data.local.entity.NoteEntity
import kotlinx.coroutines.flow.Flow

interface NoteDao {
    suspend fun insertNote(note: NoteEntity): Long
    suspend fun updateNote(note: NoteEntity)
    fun observeAllNotes(): Flow<List<NoteEntity>>
    suspend fun getAllNotesSync(): List<NoteEntity>
    suspend fun deleteNoteById(noteId: Long)
    suspend fun deleteAllNotes()
}
