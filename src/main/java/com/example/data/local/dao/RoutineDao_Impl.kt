/*
 * Implements RoutineDao on a RoomDatabase, mapping RoutineEntity, RoutineStepEntity and
 * RoutineCompletionEntity to the routines, routine_steps and routine_completions tables. Writes go
 * through three reusable insert adapters and one update adapter, which bind entity fields to
 * statement parameters, or through single DELETE statements, each run on a connection obtained
 * from performSuspending. observeRoutinesWithDetails reads routines twice: the first pass seeds
 * two LongSparseArray maps with an empty list per routine id, fetchRoutineStepsMap and
 * fetchRoutineCompletionsMap fill those lists, and the second pass builds one RoutineWithDetails
 * per routine around them. Every statement this class prepares is closed in a finally block.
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

import com.example.data.local.entity.RoutineCompletionEntity
import com.example.data.local.entity.RoutineEntity
import com.example.data.local.entity.RoutineStepEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("ArrayInDataClass", "CAST_NEVER_SUCCEEDS", "CONFLICTING_JVM_DECLARATIONS",
  "DEPRECATION", "DuplicatedCode", "EXPECT_ACTUAL_CLASSIFIERS_ARE_IN_BETA_WARNING",
  "FunctionName", "KotlinRedundantDiagnosticSuppress", "LocalVariableName",
  "NON_FINAL_MEMBER_IN_OBJECT", "NON_FINAL_MEMBER_IN_FINAL_CLASS", "NAME_SHADOWING",
  "PropertyName", "RedundantVisibilityModifier", "RemoveRedundantQualifierName",
  "RemoveRedundantSpreadOperator", "SpreadOperator", "TopLevelPropertyAndroidClass", "UNCHECKED_CAST",
  "UNUSED_VARIABLE")
/**
 * The database is the only constructor state; the adapters below are built once per instance and
 * reused by every call.
 */
public class RoutineDao_Impl(
  private val db: RoomDatabase,
) : RoutineDao {
  /**
   * INSERT OR REPLACE makes a row whose id already exists be replaced instead of raising a
   * conflict, and nullif(?, 0) stores an id of 0 as NULL, which for an integer primary key lets
   * SQLite assign the next rowid for a new routine.
   */
  private val insertAdapterOfRoutineEntity: EntityInsertAdapter<RoutineEntity> =
      object : EntityInsertAdapter<RoutineEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `routines` (`id`,`title`,`routineType`,`daysMask`,`reminderEnabled`,`reminderTimeMinutes`,`createdAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    // Parameter numbers follow the column list in createQuery, so adding or reordering a column
    // means changing both together.
    protected override fun bind(statement: SQLiteStatement, entity: RoutineEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.title)
      statement.bindText(3, entity.routineType)
      statement.bindLong(4, entity.daysMask.toLong())
      // The Boolean is stored as 1 or 0; the readers below turn any nonzero value back into true.
      val _tmp: Int = if (entity.reminderEnabled) 1 else 0
      statement.bindLong(5, _tmp.toLong())
      // A null reminder time is stored as SQL NULL rather than a number, and the readers restore
      // it to null through isNull.
      val _tmpReminderTimeMinutes: Int? = entity.reminderTimeMinutes
      if (_tmpReminderTimeMinutes == null) {
        statement.bindNull(6)
      } else {
        statement.bindLong(6, _tmpReminderTimeMinutes.toLong())
      }
      statement.bindLong(7, entity.createdAtMillis)
    }
  }

  /**
   * Same replace-on-conflict and id-0-to-NULL scheme as the routine adapter, with routineId bound
   * as given and not checked here.
   */
  private val insertAdapterOfRoutineStepEntity: EntityInsertAdapter<RoutineStepEntity> =
      object : EntityInsertAdapter<RoutineStepEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `routine_steps` (`id`,`routineId`,`title`,`position`,`durationMinutes`) VALUES (nullif(?, 0),?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: RoutineStepEntity) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.routineId)
      statement.bindText(3, entity.title)
      statement.bindLong(4, entity.position.toLong())
      statement.bindLong(5, entity.durationMinutes.toLong())
    }
  }

  /**
   * Completions follow the same pattern; a completion whose nonzero id already exists replaces the
   * stored row.
   */
  private val insertAdapterOfRoutineCompletionEntity: EntityInsertAdapter<RoutineCompletionEntity> =
      object : EntityInsertAdapter<RoutineCompletionEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `routine_completions` (`id`,`routineId`,`stepId`,`epochDay`,`completedAtMillis`) VALUES (nullif(?, 0),?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: RoutineCompletionEntity) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.routineId)
      statement.bindLong(3, entity.stepId)
      statement.bindLong(4, entity.epochDay)
      statement.bindLong(5, entity.completedAtMillis)
    }
  }

  /**
   * UPDATE OR ABORT stops the statement and raises an error on a constraint violation; if no row
   * has the entity's id, nothing changes and no error is raised.
   */
  private val updateAdapterOfRoutineEntity: EntityDeleteOrUpdateAdapter<RoutineEntity> =
      object : EntityDeleteOrUpdateAdapter<RoutineEntity>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `routines` SET `id` = ?,`title` = ?,`routineType` = ?,`daysMask` = ?,`reminderEnabled` = ?,`reminderTimeMinutes` = ?,`createdAtMillis` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: RoutineEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.title)
      statement.bindText(3, entity.routineType)
      statement.bindLong(4, entity.daysMask.toLong())
      val _tmp: Int = if (entity.reminderEnabled) 1 else 0
      statement.bindLong(5, _tmp.toLong())
      val _tmpReminderTimeMinutes: Int? = entity.reminderTimeMinutes
      if (_tmpReminderTimeMinutes == null) {
        statement.bindNull(6)
      } else {
        statement.bindLong(6, _tmpReminderTimeMinutes.toLong())
      }
      statement.bindLong(7, entity.createdAtMillis)
      // Parameter 8 feeds the WHERE clause with the same id bound as parameter 1, so the row is
      // located and rewritten under its unchanged key.
      statement.bindLong(8, entity.id)
    }
  }

  /**
   * The two flags passed to performSuspending mark this a write run inside a transaction;
   * insertAndReturnId returns the rowid of the inserted row, which is the assigned id when the
   * routine's id was 0.
   */
  public override suspend fun insertRoutine(routine: RoutineEntity): Long = performSuspending(db,
      false, true) { _connection ->
    val _result: Long = insertAdapterOfRoutineEntity.insertAndReturnId(_connection, routine)
    _result
  }

  /**
   * All steps are written inside one transaction, so an exception on any row keeps the batch from
   * being committed; an empty list writes nothing.
   */
  public override suspend fun insertSteps(steps: List<RoutineStepEntity>): Unit = performSuspending(db,
      false, true) { _connection ->
    insertAdapterOfRoutineStepEntity.insert(_connection, steps)
  }

  public override suspend fun insertCompletion(completion: RoutineCompletionEntity): Unit = performSuspending(db,
      false, true) { _connection ->
    insertAdapterOfRoutineCompletionEntity.insert(_connection, completion)
  }

  /**
   * handle reports the number of rows changed, but that count is dropped here, so a missing
   * routine is silent.
   */
  public override suspend fun updateRoutine(routine: RoutineEntity): Unit = performSuspending(db,
      false, true) { _connection ->
    updateAdapterOfRoutineEntity.handle(_connection, routine)
  }

  /**
   * Each emission is a freshly built list ordered by routine id, every routine carrying its steps
   * and completions; a routine with no children gets empty lists.
   */
  public override fun observeRoutinesWithDetails(): Flow<List<RoutineWithDetails>> {
    val _sql: String = "SELECT * FROM routines ORDER BY id ASC"
    // Running inside a transaction lets both passes and the two child queries see the same data;
    // listing the child tables makes a change to steps or completions also trigger a new emission,
    // not only a change to routines.
    return createFlow(db, true, arrayOf(
      "routine_steps",
      "routine_completions",
      "routines"
    )) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // getColumnIndexOrThrow fails fast when a column named here is absent from the SELECT *
        // result.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfRoutineType: Int = getColumnIndexOrThrow(_stmt, "routineType")
        val _columnIndexOfDaysMask: Int = getColumnIndexOrThrow(_stmt, "daysMask")
        val _columnIndexOfReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "reminderEnabled")
        val _columnIndexOfReminderTimeMinutes: Int = getColumnIndexOrThrow(_stmt,
            "reminderTimeMinutes")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _collectionSteps: LongSparseArray<MutableList<RoutineStepEntity>> =
            LongSparseArray<MutableList<RoutineStepEntity>>()
        val _collectionCompletions: LongSparseArray<MutableList<RoutineCompletionEntity>> =
            LongSparseArray<MutableList<RoutineCompletionEntity>>()
        // The first pass only registers each routine id with an empty list in both maps, so that
        // routines without steps or completions still have a list and the lookups in the second
        // pass find one.
        while (_stmt.step()) {
          val _tmpStepsKey: Long
          _tmpStepsKey = _stmt.getLong(_columnIndexOfId)
          // The containsKey check keeps an already registered list instead of replacing it.
          if (!_collectionSteps.containsKey(_tmpStepsKey)) {
            _collectionSteps.put(_tmpStepsKey, ArrayList<RoutineStepEntity>())
          }
          val _tmpCompletionsKey: Long
          _tmpCompletionsKey = _stmt.getLong(_columnIndexOfId)
          if (!_collectionCompletions.containsKey(_tmpCompletionsKey)) {
            _collectionCompletions.put(_tmpCompletionsKey, ArrayList<RoutineCompletionEntity>())
          }
        }
        // reset rewinds the same prepared statement so the second loop reads the routine rows
        // again from the start.
        _stmt.reset()
        // The child lists must be filled before the second pass, because that pass hands out these
        // same list objects rather than copies of them.
        fetchRoutineStepsMap(_connection, _collectionSteps)
        fetchRoutineCompletionsMap(_connection, _collectionCompletions)
        val _result: MutableList<RoutineWithDetails> = ArrayList<RoutineWithDetails>()
        while (_stmt.step()) {
          val _item: RoutineWithDetails
          val _tmpRoutine: RoutineEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpRoutineType: String
          _tmpRoutineType = _stmt.getText(_columnIndexOfRoutineType)
          val _tmpDaysMask: Int
          // Integer columns are read as Long and narrowed with toInt, which truncates any stored
          // value outside the Int range.
          _tmpDaysMask = _stmt.getLong(_columnIndexOfDaysMask).toInt()
          val _tmpReminderEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfReminderEnabled).toInt()
          _tmpReminderEnabled = _tmp != 0
          val _tmpReminderTimeMinutes: Int?
          if (_stmt.isNull(_columnIndexOfReminderTimeMinutes)) {
            _tmpReminderTimeMinutes = null
          } else {
            _tmpReminderTimeMinutes = _stmt.getLong(_columnIndexOfReminderTimeMinutes).toInt()
          }
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          _tmpRoutine =
              RoutineEntity(_tmpId,_tmpTitle,_tmpRoutineType,_tmpDaysMask,_tmpReminderEnabled,_tmpReminderTimeMinutes,_tmpCreatedAtMillis)
          val _tmpStepsCollection: MutableList<RoutineStepEntity>
          val _tmpStepsKey_1: Long
          _tmpStepsKey_1 = _stmt.getLong(_columnIndexOfId)
          // Every id read here was registered in the first pass within the same transaction, which
          // is what keeps this check from failing.
          _tmpStepsCollection = checkNotNull(_collectionSteps.get(_tmpStepsKey_1)) {
            "Required value was null."
          }
          val _tmpCompletionsCollection: MutableList<RoutineCompletionEntity>
          val _tmpCompletionsKey_1: Long
          _tmpCompletionsKey_1 = _stmt.getLong(_columnIndexOfId)
          _tmpCompletionsCollection = checkNotNull(_collectionCompletions.get(_tmpCompletionsKey_1)) {
            "Required value was null."
          }
          // The steps and completions lists are the objects that are also held in the maps,
          // already filled by the fetch helpers.
          _item =
              RoutineWithDetails(_tmpRoutine,_tmpStepsCollection,_tmpCompletionsCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A read-only query without a transaction; there is no ORDER BY, so rows come back in whatever
   * order SQLite returns them.
   */
  public override suspend fun getAllRoutinesSync(): List<RoutineEntity> {
    val _sql: String = "SELECT * FROM routines"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfRoutineType: Int = getColumnIndexOrThrow(_stmt, "routineType")
        val _columnIndexOfDaysMask: Int = getColumnIndexOrThrow(_stmt, "daysMask")
        val _columnIndexOfReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "reminderEnabled")
        val _columnIndexOfReminderTimeMinutes: Int = getColumnIndexOrThrow(_stmt,
            "reminderTimeMinutes")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _result: MutableList<RoutineEntity> = ArrayList<RoutineEntity>()
        // Column handling matches observeRoutinesWithDetails: 1 or 0 back to Boolean, NULL back to
        // a null reminder time.
        while (_stmt.step()) {
          val _item: RoutineEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpRoutineType: String
          _tmpRoutineType = _stmt.getText(_columnIndexOfRoutineType)
          val _tmpDaysMask: Int
          _tmpDaysMask = _stmt.getLong(_columnIndexOfDaysMask).toInt()
          val _tmpReminderEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfReminderEnabled).toInt()
          _tmpReminderEnabled = _tmp != 0
          val _tmpReminderTimeMinutes: Int?
          if (_stmt.isNull(_columnIndexOfReminderTimeMinutes)) {
            _tmpReminderTimeMinutes = null
          } else {
            _tmpReminderTimeMinutes = _stmt.getLong(_columnIndexOfReminderTimeMinutes).toInt()
          }
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          _item =
              RoutineEntity(_tmpId,_tmpTitle,_tmpRoutineType,_tmpDaysMask,_tmpReminderEnabled,_tmpReminderTimeMinutes,_tmpCreatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every step of every routine in one flat list with no ordering; grouping by routineId
   * or sorting by position is up to the caller.
   */
  public override suspend fun getAllStepsSync(): List<RoutineStepEntity> {
    val _sql: String = "SELECT * FROM routine_steps"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRoutineId: Int = getColumnIndexOrThrow(_stmt, "routineId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfDurationMinutes: Int = getColumnIndexOrThrow(_stmt, "durationMinutes")
        val _result: MutableList<RoutineStepEntity> = ArrayList<RoutineStepEntity>()
        while (_stmt.step()) {
          val _item: RoutineStepEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRoutineId: Long
          _tmpRoutineId = _stmt.getLong(_columnIndexOfRoutineId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpDurationMinutes: Int
          _tmpDurationMinutes = _stmt.getLong(_columnIndexOfDurationMinutes).toInt()
          _item =
              RoutineStepEntity(_tmpId,_tmpRoutineId,_tmpTitle,_tmpPosition,_tmpDurationMinutes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns all completion rows across every routine and day, unfiltered and unordered.
   */
  public override suspend fun getAllCompletionsSync(): List<RoutineCompletionEntity> {
    val _sql: String = "SELECT * FROM routine_completions"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRoutineId: Int = getColumnIndexOrThrow(_stmt, "routineId")
        val _columnIndexOfStepId: Int = getColumnIndexOrThrow(_stmt, "stepId")
        val _columnIndexOfEpochDay: Int = getColumnIndexOrThrow(_stmt, "epochDay")
        val _columnIndexOfCompletedAtMillis: Int = getColumnIndexOrThrow(_stmt,
            "completedAtMillis")
        val _result: MutableList<RoutineCompletionEntity> = ArrayList<RoutineCompletionEntity>()
        while (_stmt.step()) {
          val _item: RoutineCompletionEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRoutineId: Long
          _tmpRoutineId = _stmt.getLong(_columnIndexOfRoutineId)
          val _tmpStepId: Long
          _tmpStepId = _stmt.getLong(_columnIndexOfStepId)
          val _tmpEpochDay: Long
          _tmpEpochDay = _stmt.getLong(_columnIndexOfEpochDay)
          val _tmpCompletedAtMillis: Long
          _tmpCompletedAtMillis = _stmt.getLong(_columnIndexOfCompletedAtMillis)
          _item =
              RoutineCompletionEntity(_tmpId,_tmpRoutineId,_tmpStepId,_tmpEpochDay,_tmpCompletedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteRoutineById(routineId: Long): Unit {
    // The routine's steps and completions go with it through the foreign keys' ON DELETE CASCADE.
    val _sql: String = "DELETE FROM routines WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, routineId)
        // step runs the DELETE, which returns no rows; an id that matches no routine deletes
        // nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes only step rows; the routine row stays, and completion rows are not deleted by this
   * statement.
   */
  public override suspend fun deleteStepsForRoutine(routineId: Long): Unit {
    val _sql: String = "DELETE FROM routine_steps WHERE routineId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, routineId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches on step and day only, so every completion for that step on that epochDay is removed,
   * whichever routine it names; zero matches is not an error.
   */
  public override suspend fun deleteCompletion(stepId: Long, epochDay: Long): Unit {
    val _sql: String = "DELETE FROM routine_completions WHERE stepId = ? AND epochDay = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, stepId)
        // Parameter 2 is the second placeholder, epochDay, in the WHERE clause order.
        _argIndex = 2
        _stmt.bindLong(_argIndex, epochDay)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * With no WHERE clause every routine row is removed.
   */
  public override suspend fun deleteAllRoutines(): Unit {
    val _sql: String = "DELETE FROM routines"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The map's keys are routine ids, each mapped to a list; every step whose routineId is a key is
   * appended to that key's list, and steps for other routines are ignored.
   */
  private fun fetchRoutineStepsMap(_connection: SQLiteConnection,
      _map: LongSparseArray<MutableList<RoutineStepEntity>>) {
    // An empty map means no routines were read, so no query is issued.
    if (_map.isEmpty()) return
    // Each key becomes one bound parameter, so the key set is capped at 999 per query; larger maps
    // are split into batches, for example 2,500 keys run as 999, 999 and 502, with this method
    // called once per batch.
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        fetchRoutineStepsMap(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`routineId`,`title`,`position`,`durationMinutes` FROM `routine_steps` WHERE `routineId` IN (")
    val _inputSize: Int = _map.size()
    // appendPlaceholders writes one "?" per key, separated by commas, e.g. three keys give
    // "?,?,?".
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Keys are bound in the map's index order starting at parameter 1, matching the placeholders
    // one for one.
    for (i in 0 until _map.size()) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      // If the result has no routineId column, nothing is added and the statement is still closed
      // by the finally block.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "routineId")
      if (_itemKeyIndex == -1) {
        return
      }
      // Fixed indexes are possible because the SELECT lists its columns explicitly, in this order.
      val _columnIndexOfId: Int = 0
      val _columnIndexOfRoutineId: Int = 1
      val _columnIndexOfTitle: Int = 2
      val _columnIndexOfPosition: Int = 3
      val _columnIndexOfDurationMinutes: Int = 4
      // The query has no ORDER BY, so each routine's steps are appended in the order SQLite
      // returns them, not sorted by position.
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        // The lookup can only miss for a routineId outside the bound keys; such rows are skipped
        // rather than failing.
        val _tmpRelation: MutableList<RoutineStepEntity>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: RoutineStepEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRoutineId: Long
          _tmpRoutineId = _stmt.getLong(_columnIndexOfRoutineId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpDurationMinutes: Int
          _tmpDurationMinutes = _stmt.getLong(_columnIndexOfDurationMinutes).toInt()
          _item_1 =
              RoutineStepEntity(_tmpId,_tmpRoutineId,_tmpTitle,_tmpPosition,_tmpDurationMinutes)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Fills completion lists the same way as fetchRoutineStepsMap, grouping by routineId, with the
   * same empty-map return and 999-key batching.
   */
  private fun fetchRoutineCompletionsMap(_connection: SQLiteConnection,
      _map: LongSparseArray<MutableList<RoutineCompletionEntity>>) {
    if (_map.isEmpty()) return
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        fetchRoutineCompletionsMap(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`routineId`,`stepId`,`epochDay`,`completedAtMillis` FROM `routine_completions` WHERE `routineId` IN (")
    val _inputSize: Int = _map.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (i in 0 until _map.size()) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "routineId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfId: Int = 0
      val _columnIndexOfRoutineId: Int = 1
      val _columnIndexOfStepId: Int = 2
      val _columnIndexOfEpochDay: Int = 3
      val _columnIndexOfCompletedAtMillis: Int = 4
      // Completions for all days and steps land in the routine's single list, in the order the
      // query returns them.
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        val _tmpRelation: MutableList<RoutineCompletionEntity>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: RoutineCompletionEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRoutineId: Long
          _tmpRoutineId = _stmt.getLong(_columnIndexOfRoutineId)
          val _tmpStepId: Long
          _tmpStepId = _stmt.getLong(_columnIndexOfStepId)
          val _tmpEpochDay: Long
          _tmpEpochDay = _stmt.getLong(_columnIndexOfEpochDay)
          val _tmpCompletedAtMillis: Long
          _tmpCompletedAtMillis = _stmt.getLong(_columnIndexOfCompletedAtMillis)
          _item_1 =
              RoutineCompletionEntity(_tmpId,_tmpRoutineId,_tmpStepId,_tmpEpochDay,_tmpCompletedAtMillis)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * No type converters are needed because every column is read and written as a Long, text or NULL
   * directly.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
