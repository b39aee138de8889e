package com.example.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.example.data.local.entity.NoteEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/** Room DAO over the `notes` table. */
public class NoteDao_Impl(
  private val __db: RoomDatabase,
) : NoteDao {
  private val __insertAdapterOfNoteEntity: EntityInsertAdapter<NoteEntity> =
      object : EntityInsertAdapter<NoteEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `notes` (`id`,`title`,`content`,`epochDay`,`isPinned`,`createdAtMillis`,`updatedAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: NoteEntity) {
      bindNote(statement, entity)
    }
  }

  private val __updateAdapterOfNoteEntity: EntityDeleteOrUpdateAdapter<NoteEntity> =
      object : EntityDeleteOrUpdateAdapter<NoteEntity>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `notes` SET `id` = ?,`title` = ?,`content` = ?,`epochDay` = ?,`isPinned` = ?,`createdAtMillis` = ?,`updatedAtMillis` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: NoteEntity) {
      bindNote(statement, entity)
      statement.bindLong(8, entity.id)
    }
  }

  private fun bindNote(statement: SQLiteStatement, entity: NoteEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.title)
    statement.bindText(3, entity.content)
    val _tmpEpochDay: Long? = entity.epochDay
    if (_tmpEpochDay == null) {
      statement.bindNull(4)
    } else {
      statement.bindLong(4, _tmpEpochDay)
    }
    statement.bindLong(5, if (entity.isPinned) 1L else 0L)
    statement.bindLong(6, entity.createdAtMillis)
    statement.bindLong(7, entity.updatedAtMillis)
  }

  public override suspend fun insertNote(note: NoteEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfNoteEntity.insertAndReturnId(_connection, note)
  }

  public override suspend fun updateNote(note: NoteEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfNoteEntity.handle(_connection, note)
  }

  /** Pinned notes first, then the most recently updated. */
  public override fun observeAllNotes(): Flow<List<NoteEntity>> =
      createFlow(__db, false, arrayOf("notes")) { _connection ->
    readNotes(_connection, "SELECT * FROM notes ORDER BY isPinned DESC, updatedAtMillis DESC, id DESC")
  }

  public override suspend fun getAllNotesSync(): List<NoteEntity> =
      performSuspending(__db, true, false) { _connection ->
    readNotes(_connection, "SELECT * FROM notes")
  }

  public override suspend fun deleteNoteById(noteId: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM notes WHERE id = ?")
    try {
      _stmt.bindLong(1, noteId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteAllNotes(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM notes")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun readNotes(_connection: SQLiteConnection, _sql: String): List<NoteEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
      val _columnIndexOfEpochDay: Int = getColumnIndexOrThrow(_stmt, "epochDay")
      val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
      val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
      val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
      val _result: MutableList<NoteEntity> = ArrayList<NoteEntity>()
      while (_stmt.step()) {
        val _tmpEpochDay: Long? = if (_stmt.isNull(_columnIndexOfEpochDay)) null
            else _stmt.getLong(_columnIndexOfEpochDay)
        _result.add(NoteEntity(_stmt.getLong(_columnIndexOfId), _stmt.getText(_columnIndexOfTitle),
            _stmt.getText(_columnIndexOfContent), _tmpEpochDay,
            _stmt.getLong(_columnIndexOfIsPinned) != 0L, _stmt.getLong(_columnIndexOfCreatedAtMillis),
            _stmt.getLong(_columnIndexOfUpdatedAtMillis)))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
