/*
 * Stores habits in `habits` and their daily completions in `habit_logs`. Habit insert and update
 * share bindHabit for parameters 1 to 10, and the update binds the id again as parameter 11.
 * observeHabitsWithLogs reads all habits, prepares an empty list per habit id, lets fetchHabitLogs
 * fill those lists with an IN query per batch of ids, and then pairs each habit with its list.
 * Habit deletes rely on the foreign key cascade to remove the habit's logs.
 */
package com.example.data.local.dao

import androidx.collection.LongSparseArray
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchLongSparseArray
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.example.data.local.entity.HabitEntity
import com.example.data.local.entity.HabitLogEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/** Room DAO over the `habits` and `habit_logs` tables. */
public class HabitDao_Impl(
  private val __db: RoomDatabase,
) : HabitDao {
  private val __insertAdapterOfHabitEntity: EntityInsertAdapter<HabitEntity> =
      object : EntityInsertAdapter<HabitEntity>() {
    // An id of 0 is stored as NULL so that a new id is assigned. A nonzero existing id replaces
    // the stored habit.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `habits` (`id`,`title`,`description`,`frequencyType`,`targetDaysPerWeek`,`daysMask`,`reminderEnabled`,`reminderTimeMinutes`,`colorHex`,`createdAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: HabitEntity) {
      bindHabit(statement, entity)
    }
  }

  private val __updateAdapterOfHabitEntity: EntityDeleteOrUpdateAdapter<HabitEntity> =
      object : EntityDeleteOrUpdateAdapter<HabitEntity>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `habits` SET `id` = ?,`title` = ?,`description` = ?,`frequencyType` = ?,`targetDaysPerWeek` = ?,`daysMask` = ?,`reminderEnabled` = ?,`reminderTimeMinutes` = ?,`colorHex` = ?,`createdAtMillis` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: HabitEntity) {
      bindHabit(statement, entity)
      // Parameter 11 is the WHERE id. With no matching row, the update changes nothing.
      statement.bindLong(11, entity.id)
    }
  }

  private val __insertAdapterOfHabitLogEntity: EntityInsertAdapter<HabitLogEntity> =
      object : EntityInsertAdapter<HabitLogEntity>() {
    // The schema does not make habitId and epochDay unique together, so logging the same day twice
    // with id 0 stores two rows.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `habit_logs` (`id`,`habitId`,`epochDay`,`completedAtMillis`) VALUES (nullif(?, 0),?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: HabitLogEntity) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.habitId)
      statement.bindLong(3, entity.epochDay)
      statement.bindLong(4, entity.completedAtMillis)
    }
  }

  private fun bindHabit(statement: SQLiteStatement, entity: HabitEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.title)
    statement.bindText(3, entity.description)
    statement.bindText(4, entity.frequencyType)
    statement.bindLong(5, entity.targetDaysPerWeek.toLong())
    statement.bindLong(6, entity.daysMask.toLong())
    statement.bindLong(7, if (entity.reminderEnabled) 1L else 0L)
    // reminderTimeMinutes is the only nullable habit column. A null is bound as SQL NULL and read
    // back as null by readHabits.
    val _tmpReminderTimeMinutes: Int? = entity.reminderTimeMinutes
    if (_tmpReminderTimeMinutes == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, _tmpReminderTimeMinutes.toLong())
    }
    statement.bindText(9, entity.colorHex)
    statement.bindLong(10, entity.createdAtMillis)
  }

  public override suspend fun insertHabit(habit: HabitEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfHabitEntity.insertAndReturnId(_connection, habit)
  }

  public override suspend fun updateHabit(habit: HabitEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfHabitEntity.handle(_connection, habit)
  }

  public override suspend fun insertHabitLog(log: HabitLogEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfHabitLogEntity.insert(_connection, log)
  }

  /** Habits in creation order, each with all its logs; re-emits when either table changes. */
  public override fun observeHabitsWithLogs(): Flow<List<HabitWithLogs>> =
      createFlow(__db, true, arrayOf("habit_logs", "habits")) { _connection ->
    val _habits: List<HabitEntity> = readHabits(_connection, "SELECT * FROM habits ORDER BY id ASC")
    // The true passed to createFlow runs this block in a transaction, so the habit query and the
    // log query see the same data. Both tables are watched, so a new log alone re-emits.
    val _collectionLogs: LongSparseArray<MutableList<HabitLogEntity>> =
        LongSparseArray<MutableList<HabitLogEntity>>()
    // Every habit gets an empty list first, so a habit with no logs still appears with an empty
    // list and the checkNotNull below holds.
    for (_habit in _habits) {
      _collectionLogs.put(_habit.id, ArrayList<HabitLogEntity>())
    }
    fetchHabitLogs(_connection, _collectionLogs)
    // Results follow _habits in ascending id order. The logs within each list come in the order
    // SQLite returns them, since there is no ORDER BY.
    _habits.map { HabitWithLogs(it, checkNotNull(_collectionLogs.get(it.id))) }
  }

  public override suspend fun getAllHabitsSync(): List<HabitEntity> =
      performSuspending(__db, true, false) { _connection ->
    readHabits(_connection, "SELECT * FROM habits")
  }

  public override suspend fun getAllHabitLogsSync(): List<HabitLogEntity> =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("SELECT `id`,`habitId`,`epochDay`,`completedAtMillis` FROM habit_logs")
    try {
      val _result: MutableList<HabitLogEntity> = ArrayList<HabitLogEntity>()
      while (_stmt.step()) {
        // Positions 0 to 3 follow the explicit column list in this SELECT.
        _result.add(HabitLogEntity(_stmt.getLong(0), _stmt.getLong(1), _stmt.getLong(2), _stmt.getLong(3)))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /** The habit's logs go with it through the foreign key's ON DELETE CASCADE. */
  public override suspend fun deleteHabitById(habitId: Long): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM habits WHERE id = ?")
    try {
      _stmt.bindLong(1, habitId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every log of that habit on that day, including duplicates. A pair with no rows deletes
   * nothing.
   */
  public override suspend fun deleteHabitLog(habitId: Long, epochDay: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("DELETE FROM habit_logs WHERE habitId = ? AND epochDay = ?")
    try {
      _stmt.bindLong(1, habitId)
      _stmt.bindLong(2, epochDay)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deleting all habits also empties habit_logs through the cascade while foreign keys are on.
   */
  public override suspend fun deleteAllHabits(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM habits")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun readHabits(_connection: SQLiteConnection, _sql: String): List<HabitEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfFrequencyType: Int = getColumnIndexOrThrow(_stmt, "frequencyType")
      val _columnIndexOfTargetDaysPerWeek: Int = getColumnIndexOrThrow(_stmt, "targetDaysPerWeek")
      val _columnIndexOfDaysMask: Int = getColumnIndexOrThrow(_stmt, "daysMask")
      val _columnIndexOfReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "reminderEnabled")
      val _columnIndexOfReminderTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "reminderTimeMinutes")
      val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
      val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
      val _result: MutableList<HabitEntity> = ArrayList<HabitEntity>()
      while (_stmt.step()) {
        // NULL is checked first because getLong on NULL yields 0, which would read as a reminder
        // at minute 0.
        val _tmpReminderTimeMinutes: Int? = if (_stmt.isNull(_columnIndexOfReminderTimeMinutes)) null
            else _stmt.getLong(_columnIndexOfReminderTimeMinutes).toInt()
        _result.add(HabitEntity(_stmt.getLong(_columnIndexOfId), _stmt.getText(_columnIndexOfTitle),
            _stmt.getText(_columnIndexOfDescription), _stmt.getText(_columnIndexOfFrequencyType),
            _stmt.getLong(_columnIndexOfTargetDaysPerWeek).toInt(),
            _stmt.getLong(_columnIndexOfDaysMask).toInt(),
            _stmt.getLong(_columnIndexOfReminderEnabled) != 0L, _tmpReminderTimeMinutes,
            _stmt.getText(_columnIndexOfColorHex), _stmt.getLong(_columnIndexOfCreatedAtMillis)))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  private fun fetchHabitLogs(_connection: SQLiteConnection,
      _map: LongSparseArray<MutableList<HabitLogEntity>>) {
    // With no habits, the method returns without touching the database.
    if (_map.isEmpty()) return
    // Chunks of at most 999 keys, SQLite's bound-parameter limit.
    if (_map.size() > 999) {
      // The helper splits the keys into smaller maps that hold the same list objects and calls
      // this method on each, so rows added in a chunk land in the caller's lists. For example,
      // 1500 habits give one chunk of 999 and one of 501.
      recursiveFetchLongSparseArray(_map, true) { _tmpMap -> fetchHabitLogs(_connection, _tmpMap) }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`habitId`,`epochDay`,`completedAtMillis` FROM `habit_logs` WHERE `habitId` IN (")
    // Example: three habits give WHERE `habitId` IN (?,?,?).
    appendPlaceholders(_stringBuilder, _map.size())
    _stringBuilder.append(")")
    val _stmt: SQLiteStatement = _connection.prepare(_stringBuilder.toString())
    var _argIndex: Int = 1
    // LongSparseArray yields its keys in ascending order, and they are bound from parameter 1 up.
    for (i in 0 until _map.size()) {
      _stmt.bindLong(_argIndex, _map.keyAt(i))
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "habitId")
      // If the result had no habitId column, every list stays empty; returning inside try still
      // closes the statement in finally.
      if (_itemKeyIndex == -1) return
      while (_stmt.step()) {
        // Each row goes to its habit's list, and ?. skips a row whose habitId is not a key.
        // Columns 0 to 3 follow the SELECT list.
        _map.get(_stmt.getLong(_itemKeyIndex))?.add(
            HabitLogEntity(_stmt.getLong(0), _stmt.getLong(1), _stmt.getLong(2), _stmt.getLong(3)))
      }
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
