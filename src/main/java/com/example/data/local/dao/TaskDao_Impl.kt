/*
 * Implements TaskDao on a Room database, storing tasks in the `tasks` table and their checklist
 * items in `checklist_items`. Writes go through four adapters that are built once in the
 * constructor and reused on every call. Each adapter pairs a fixed SQL statement with a bind step
 * that maps one entity onto its `?` parameters. Reads prepare a statement, look up column indexes
 * by name, turn each row back into entities and close the statement in a finally block. The two
 * methods that return TaskWithChecklist first collect the task ids and then load every matching
 * checklist row in a single IN query through fetchChecklistItems before they build any result.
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
import com.example.data.local.entity.ChecklistItemEntity
import com.example.data.local.entity.TaskEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Every method borrows a connection from the database it was built with, so instances hold no
 * per-call state and can be shared across coroutines.
 */
@Suppress(
  "CAST_NEVER_SUCCEEDS",
  "UNCHECKED_CAST",
  "REDUNDANT_PROJECTION",
  "RedundantVisibilityModifier",
)
class TaskDao_Impl(
  __db: RoomDatabase,
) : TaskDao {
  /**
   * Database passed to performSuspending and createFlow, which supply the connection each query or
   * write runs on.
   */
  private val __db: RoomDatabase

  /**
   * Upserts one task row. Its bind step must follow the column order written in the INSERT text.
   */
  private val __insertAdapterOfTaskEntity: EntityInsertAdapter<TaskEntity>

  /**
   * Upserts checklist rows. Items in a list are bound and run one after another on the same
   * connection.
   */
  private val __insertAdapterOfChecklistItemEntity: EntityInsertAdapter<ChecklistItemEntity>

  /**
   * Deletes a task by primary key alone; no other field of the passed entity is read.
   */
  private val __deleteAdapterOfTaskEntity: EntityDeleteOrUpdateAdapter<TaskEntity>

  /**
   * Rewrites every column of an existing task row, matched by its current id.
   */
  private val __updateAdapterOfTaskEntity: EntityDeleteOrUpdateAdapter<TaskEntity>
  init {
    this.__db = __db
    // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh rowid, for example a new
    // task built with id 0 gets the next free id. Any other id takes the REPLACE path: a row with
    // that id is deleted and then written again.
    this.__insertAdapterOfTaskEntity = object : EntityInsertAdapter<TaskEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `tasks` (`id`,`title`,`description`,`dueEpochDay`,`startTimeMinutes`,`priority`,`categoryName`,`isCompleted`,`completedAtMillis`,`recurrenceType`,`recurrenceDaysMask`,`reminderEnabled`,`reminderTimeMinutes`,`goalId`,`createdAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions are 1-based and follow the column list above: id is 1 and
      // createdAtMillis is 15. Moving a column in the SQL without moving its bind call here shifts
      // every value after it.
      protected override fun bind(statement: SQLiteStatement, entity: TaskEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.description)
        // Nullable Kotlin fields become SQL NULL rather than a sentinel number, so the readers
        // below can tell them apart with isNull.
        val _tmpDueEpochDay: Long? = entity.dueEpochDay
        if (_tmpDueEpochDay == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpDueEpochDay)
        }
        val _tmpStartTimeMinutes: Int? = entity.startTimeMinutes
        if (_tmpStartTimeMinutes == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpStartTimeMinutes.toLong())
        }
        statement.bindText(6, entity.priority)
        statement.bindText(7, entity.categoryName)
        // Booleans are stored as the integers 1 and 0. The DELETE in deleteCompletedTasks depends
        // on true being written as exactly 1.
        val _tmp: Int = if (entity.isCompleted) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpCompletedAtMillis: Long? = entity.completedAtMillis
        if (_tmpCompletedAtMillis == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpCompletedAtMillis)
        }
        statement.bindText(10, entity.recurrenceType)
        // The Int mask is widened to Long for binding and narrowed back with toInt on read, so
        // every Int value comes back unchanged.
        statement.bindLong(11, entity.recurrenceDaysMask.toLong())
        val _tmp_1: Int = if (entity.reminderEnabled) 1 else 0
        statement.bindLong(12, _tmp_1.toLong())
        val _tmpReminderTimeMinutes: Int? = entity.reminderTimeMinutes
        if (_tmpReminderTimeMinutes == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpReminderTimeMinutes.toLong())
        }
        val _tmpGoalId: Long? = entity.goalId
        if (_tmpGoalId == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpGoalId)
        }
        statement.bindLong(15, entity.createdAtMillis)
      }
    }
    // Same nullif(?, 0) rule as the task insert: an item with id 0 gets a new id and any other id
    // replaces the existing row with that id.
    this.__insertAdapterOfChecklistItemEntity = object : EntityInsertAdapter<ChecklistItemEntity>()
        {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `checklist_items` (`id`,`taskId`,`text`,`isDone`,`position`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ChecklistItemEntity) {
        statement.bindLong(1, entity.id)
        // taskId is bound as given and never checked here, so the caller must pass the id of a
        // task that already exists, such as the value returned by insertTask.
        statement.bindLong(2, entity.taskId)
        statement.bindText(3, entity.text)
        val _tmp: Int = if (entity.isDone) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.position.toLong())
      }
    }
    // Only entity.id matters, so a stale copy of a task still deletes the current row with that
    // id.
    this.__deleteAdapterOfTaskEntity = object : EntityDeleteOrUpdateAdapter<TaskEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `tasks` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TaskEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    // UPDATE OR ABORT stops the statement on a constraint violation and undoes its partial
    // changes. If no row has the given id, nothing changes and no error is raised.
    this.__updateAdapterOfTaskEntity = object : EntityDeleteOrUpdateAdapter<TaskEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `tasks` SET `id` = ?,`title` = ?,`description` = ?,`dueEpochDay` = ?,`startTimeMinutes` = ?,`priority` = ?,`categoryName` = ?,`isCompleted` = ?,`completedAtMillis` = ?,`recurrenceType` = ?,`recurrenceDaysMask` = ?,`reminderEnabled` = ?,`reminderTimeMinutes` = ?,`goalId` = ?,`createdAtMillis` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TaskEntity) {
        // id appears twice: at position 1 it sets the column to its current value, and at position
        // 16 it picks the row in the WHERE clause.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.description)
        val _tmpDueEpochDay: Long? = entity.dueEpochDay
        if (_tmpDueEpochDay == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpDueEpochDay)
        }
        val _tmpStartTimeMinutes: Int? = entity.startTimeMinutes
        if (_tmpStartTimeMinutes == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpStartTimeMinutes.toLong())
        }
        statement.bindText(6, entity.priority)
        statement.bindText(7, entity.categoryName)
        val _tmp: Int = if (entity.isCompleted) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpCompletedAtMillis: Long? = entity.completedAtMillis
        if (_tmpCompletedAtMillis == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpCompletedAtMillis)
        }
        statement.bindText(10, entity.recurrenceType)
        statement.bindLong(11, entity.recurrenceDaysMask.toLong())
        val _tmp_1: Int = if (entity.reminderEnabled) 1 else 0
        statement.bindLong(12, _tmp_1.toLong())
        val _tmpReminderTimeMinutes: Int? = entity.reminderTimeMinutes
        if (_tmpReminderTimeMinutes == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpReminderTimeMinutes.toLong())
        }
        val _tmpGoalId: Long? = entity.goalId
        if (_tmpGoalId == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpGoalId)
        }
        statement.bindLong(15, entity.createdAtMillis)
        // The 16th parameter is the WHERE id. It is the same value as position 1, so this adapter
        // can never change a task's id.
        statement.bindLong(16, entity.id)
      }
    }
  }

  /**
   * Returns the rowid SQLite assigned or kept. With id 0 that is a new id such as 42; with id 7
   * the row is replaced and the result is 7. The call runs in a write transaction.
   */
  public override suspend fun insertTask(task: TaskEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfTaskEntity.insertAndReturnId(_connection, task)
    _result
  }

  /**
   * All items go in one write transaction, so the list is stored in full or not at all. An empty
   * list writes nothing.
   */
  public override suspend fun insertChecklistItems(items: List<ChecklistItemEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChecklistItemEntity.insert(_connection, items)
  }

  /**
   * The removed-row count from handle is discarded. Deleting a task that does not exist finishes
   * quietly.
   */
  public override suspend fun deleteTask(task: TaskEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfTaskEntity.handle(_connection, task)
  }

  /**
   * The affected-row count is discarded, so a caller cannot tell whether any row matched.
   */
  public override suspend fun updateTask(task: TaskEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfTaskEntity.handle(_connection, task)
  }

  /**
   * Sort order: open tasks before completed ones, then by due day, then by start time, and newest
   * id first on ties. In SQLite NULL sorts before any number in ASC order. Open tasks A (no due
   * day), B (day 19000) and C (day 18999) therefore come out as A, C, B.
   */
  public override fun observeAllTasksWithChecklist(): Flow<List<TaskWithChecklist>> {
    val _sql: String =
        "SELECT * FROM tasks ORDER BY isCompleted ASC, dueEpochDay ASC, startTimeMinutes ASC, id DESC"
    // The query runs again whenever either table changes, so toggling a checklist item also emits
    // a fresh list of tasks. Passing true runs each run's two queries in one transaction, so tasks
    // and items come from the same state.
    return createFlow(__db, true, arrayOf("checklist_items", "tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // getColumnIndexOrThrow fails the query at once if the table lacks a column the mapping
        // below needs.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDueEpochDay: Int = getColumnIndexOrThrow(_stmt, "dueEpochDay")
        val _columnIndexOfStartTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "startTimeMinutes")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfCompletedAtMillis: Int = getColumnIndexOrThrow(_stmt, "completedAtMillis")
        val _columnIndexOfRecurrenceType: Int = getColumnIndexOrThrow(_stmt, "recurrenceType")
        val _columnIndexOfRecurrenceDaysMask: Int = getColumnIndexOrThrow(_stmt, "recurrenceDaysMask")
        val _columnIndexOfReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "reminderEnabled")
        val _columnIndexOfReminderTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "reminderTimeMinutes")
        val _columnIndexOfGoalId: Int = getColumnIndexOrThrow(_stmt, "goalId")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        // Maps each task id to the list its checklist items will be appended to. LongSparseArray
        // stores its keys in ascending order.
        val _collectionChecklist: LongSparseArray<MutableList<ChecklistItemEntity>> =
            LongSparseArray<MutableList<ChecklistItemEntity>>()
        // First pass: read only the ids and give each one an empty list. That way a task with no
        // items still ends up with an empty list and not a missing entry.
        while (_stmt.step()) {
          val _key: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionChecklist.containsKey(_key)) {
            _collectionChecklist.put(_key, ArrayList<ChecklistItemEntity>())
          }
        }
        // reset rewinds the statement so the same rows can be read again. It does not clear bound
        // parameters.
        _stmt.reset()
        // Fills the lists in place. This must run before the second pass, because the second pass
        // hands these lists to each result.
        fetchChecklistItems(_connection, _collectionChecklist)
        val _result: MutableList<TaskWithChecklist> = ArrayList<TaskWithChecklist>()
        // Second pass over the same rows: build each TaskEntity and pair it with the list filled
        // above.
        while (_stmt.step()) {
          val _item: TaskWithChecklist
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDueEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfDueEpochDay)) {
            _tmpDueEpochDay = null
          } else {
            _tmpDueEpochDay = _stmt.getLong(_columnIndexOfDueEpochDay)
          }
          val _tmpStartTimeMinutes: Int?
          if (_stmt.isNull(_columnIndexOfStartTimeMinutes)) {
            _tmpStartTimeMinutes = null
          } else {
            // Nullable INTEGER columns are checked with isNull first. getLong would return 0 for
            // NULL and lose the difference.
            _tmpStartTimeMinutes = _stmt.getLong(_columnIndexOfStartTimeMinutes).toInt()
          }
          val _tmpPriority: String
          _tmpPriority = _stmt.getText(_columnIndexOfPriority)
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          val _tmpIsCompleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCompleted).toInt()
          // Any nonzero integer reads as true, so a stored 2 also counts as completed here.
          _tmpIsCompleted = _tmp != 0
          val _tmpCompletedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAtMillis)) {
            _tmpCompletedAtMillis = null
          } else {
            _tmpCompletedAtMillis = _stmt.getLong(_columnIndexOfCompletedAtMillis)
          }
          val _tmpRecurrenceType: String
          _tmpRecurrenceType = _stmt.getText(_columnIndexOfRecurrenceType)
          val _tmpRecurrenceDaysMask: Int
          _tmpRecurrenceDaysMask = _stmt.getLong(_columnIndexOfRecurrenceDaysMask).toInt()
          val _tmpReminderEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfReminderEnabled).toInt()
          _tmpReminderEnabled = _tmp_1 != 0
          val _tmpReminderTimeMinutes: Int?
          if (_stmt.isNull(_columnIndexOfReminderTimeMinutes)) {
            _tmpReminderTimeMinutes = null
          } else {
            _tmpReminderTimeMinutes = _stmt.getLong(_columnIndexOfReminderTimeMinutes).toInt()
          }
          val _tmpGoalId: Long?
          if (_stmt.isNull(_columnIndexOfGoalId)) {
            _tmpGoalId = null
          } else {
            _tmpGoalId = _stmt.getLong(_columnIndexOfGoalId)
          }
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          // checkNotNull cannot fail in normal use, because the first pass created a list for
          // every id this pass sees.
          _item =
              TaskWithChecklist(TaskEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpDueEpochDay,_tmpStartTimeMinutes,_tmpPriority,_tmpCategoryName,_tmpIsCompleted,_tmpCompletedAtMillis,_tmpRecurrenceType,_tmpRecurrenceDaysMask,_tmpReminderEnabled,_tmpReminderTimeMinutes,_tmpGoalId,_tmpCreatedAtMillis),
              checkNotNull(_collectionChecklist.get(_stmt.getLong(_columnIndexOfId))))
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed even when mapping throws, so no prepared statement is left open
        // on the connection.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the task with the given id and its checklist, or null when no row matches.
   */
  public override suspend fun getTaskWithChecklist(taskId: Long): TaskWithChecklist? {
    val _sql: String = "SELECT * FROM tasks WHERE id = ?"
    // Runs as a read in a transaction, so the task row and its checklist rows come from one state
    // of the database.
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The bound taskId survives the reset below, so the second pass reads the same filtered
        // rows again.
        _stmt.bindLong(_argIndex, taskId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDueEpochDay: Int = getColumnIndexOrThrow(_stmt, "dueEpochDay")
        val _columnIndexOfStartTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "startTimeMinutes")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfCompletedAtMillis: Int = getColumnIndexOrThrow(_stmt, "completedAtMillis")
        val _columnIndexOfRecurrenceType: Int = getColumnIndexOrThrow(_stmt, "recurrenceType")
        val _columnIndexOfRecurrenceDaysMask: Int = getColumnIndexOrThrow(_stmt, "recurrenceDaysMask")
        val _columnIndexOfReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "reminderEnabled")
        val _columnIndexOfReminderTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "reminderTimeMinutes")
        val _columnIndexOfGoalId: Int = getColumnIndexOrThrow(_stmt, "goalId")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _collectionChecklist: LongSparseArray<MutableList<ChecklistItemEntity>> =
            LongSparseArray<MutableList<ChecklistItemEntity>>()
        while (_stmt.step()) {
          val _key: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionChecklist.containsKey(_key)) {
            _collectionChecklist.put(_key, ArrayList<ChecklistItemEntity>())
          }
        }
        // Same two-pass scheme as observeAllTasksWithChecklist, limited here to the rows matching
        // taskId.
        _stmt.reset()
        fetchChecklistItems(_connection, _collectionChecklist)
        val _result: TaskWithChecklist?
        if (_stmt.step()) {
          val _tmpTask: TaskEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDueEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfDueEpochDay)) {
            _tmpDueEpochDay = null
          } else {
            _tmpDueEpochDay = _stmt.getLong(_columnIndexOfDueEpochDay)
          }
          val _tmpStartTimeMinutes: Int?
          if (_stmt.isNull(_columnIndexOfStartTimeMinutes)) {
            _tmpStartTimeMinutes = null
          } else {
            _tmpStartTimeMinutes = _stmt.getLong(_columnIndexOfStartTimeMinutes).toInt()
          }
          val _tmpPriority: String
          _tmpPriority = _stmt.getText(_columnIndexOfPriority)
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          val _tmpIsCompleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCompleted).toInt()
          _tmpIsCompleted = _tmp != 0
          val _tmpCompletedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAtMillis)) {
            _tmpCompletedAtMillis = null
          } else {
            _tmpCompletedAtMillis = _stmt.getLong(_columnIndexOfCompletedAtMillis)
          }
          val _tmpRecurrenceType: String
          _tmpRecurrenceType = _stmt.getText(_columnIndexOfRecurrenceType)
          val _tmpRecurrenceDaysMask: Int
          _tmpRecurrenceDaysMask = _stmt.getLong(_columnIndexOfRecurrenceDaysMask).toInt()
          val _tmpReminderEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfReminderEnabled).toInt()
          _tmpReminderEnabled = _tmp_1 != 0
          val _tmpReminderTimeMinutes: Int?
          if (_stmt.isNull(_columnIndexOfReminderTimeMinutes)) {
            _tmpReminderTimeMinutes = null
          } else {
            _tmpReminderTimeMinutes = _stmt.getLong(_columnIndexOfReminderTimeMinutes).toInt()
          }
          val _tmpGoalId: Long?
          if (_stmt.isNull(_columnIndexOfGoalId)) {
            _tmpGoalId = null
          } else {
            _tmpGoalId = _stmt.getLong(_columnIndexOfGoalId)
          }
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          _tmpTask =
              TaskEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpDueEpochDay,_tmpStartTimeMinutes,_tmpPriority,_tmpCategoryName,_tmpIsCompleted,_tmpCompletedAtMillis,_tmpRecurrenceType,_tmpRecurrenceDaysMask,_tmpReminderEnabled,_tmpReminderTimeMinutes,_tmpGoalId,_tmpCreatedAtMillis)
          _result =
              TaskWithChecklist(_tmpTask, checkNotNull(_collectionChecklist.get(_stmt.getLong(_columnIndexOfId))))
        } else {
          // An empty result gives null. fetchChecklistItems then returned at once because its map
          // was empty.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every task row in no set order with no checklist data. It runs as a single read
   * statement outside a transaction.
   */
  public override suspend fun getAllTasksSync(): List<TaskEntity> {
    val _sql: String = "SELECT * FROM tasks"
    // Passing false for the transaction argument means that, with no second query here, the one
    // SELECT alone gives a consistent read.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDueEpochDay: Int = getColumnIndexOrThrow(_stmt, "dueEpochDay")
        val _columnIndexOfStartTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "startTimeMinutes")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfCompletedAtMillis: Int = getColumnIndexOrThrow(_stmt, "completedAtMillis")
        val _columnIndexOfRecurrenceType: Int = getColumnIndexOrThrow(_stmt, "recurrenceType")
        val _columnIndexOfRecurrenceDaysMask: Int = getColumnIndexOrThrow(_stmt, "recurrenceDaysMask")
        val _columnIndexOfReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "reminderEnabled")
        val _columnIndexOfReminderTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "reminderTimeMinutes")
        val _columnIndexOfGoalId: Int = getColumnIndexOrThrow(_stmt, "goalId")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _result: MutableList<TaskEntity> = ArrayList<TaskEntity>()
        while (_stmt.step()) {
          val _item: TaskEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDueEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfDueEpochDay)) {
            _tmpDueEpochDay = null
          } else {
            _tmpDueEpochDay = _stmt.getLong(_columnIndexOfDueEpochDay)
          }
          val _tmpStartTimeMinutes: Int?
          if (_stmt.isNull(_columnIndexOfStartTimeMinutes)) {
            _tmpStartTimeMinutes = null
          } else {
            _tmpStartTimeMinutes = _stmt.getLong(_columnIndexOfStartTimeMinutes).toInt()
          }
          val _tmpPriority: String
          _tmpPriority = _stmt.getText(_columnIndexOfPriority)
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          val _tmpIsCompleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCompleted).toInt()
          _tmpIsCompleted = _tmp != 0
          val _tmpCompletedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAtMillis)) {
            _tmpCompletedAtMillis = null
          } else {
            _tmpCompletedAtMillis = _stmt.getLong(_columnIndexOfCompletedAtMillis)
          }
          val _tmpRecurrenceType: String
          _tmpRecurrenceType = _stmt.getText(_columnIndexOfRecurrenceType)
          val _tmpRecurrenceDaysMask: Int
          _tmpRecurrenceDaysMask = _stmt.getLong(_columnIndexOfRecurrenceDaysMask).toInt()
          val _tmpReminderEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfReminderEnabled).toInt()
          _tmpReminderEnabled = _tmp_1 != 0
          val _tmpReminderTimeMinutes: Int?
          if (_stmt.isNull(_columnIndexOfReminderTimeMinutes)) {
            _tmpReminderTimeMinutes = null
          } else {
            _tmpReminderTimeMinutes = _stmt.getLong(_columnIndexOfReminderTimeMinutes).toInt()
          }
          val _tmpGoalId: Long?
          if (_stmt.isNull(_columnIndexOfGoalId)) {
            _tmpGoalId = null
          } else {
            _tmpGoalId = _stmt.getLong(_columnIndexOfGoalId)
          }
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          _item =
              TaskEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpDueEpochDay,_tmpStartTimeMinutes,_tmpPriority,_tmpCategoryName,_tmpIsCompleted,_tmpCompletedAtMillis,_tmpRecurrenceType,_tmpRecurrenceDaysMask,_tmpReminderEnabled,_tmpReminderTimeMinutes,_tmpGoalId,_tmpCreatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every checklist row of every task, in no set order, straight from the table.
   */
  public override suspend fun getAllChecklistSync(): List<ChecklistItemEntity> {
    val _sql: String = "SELECT * FROM checklist_items"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfIsDone: Int = getColumnIndexOrThrow(_stmt, "isDone")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _result: MutableList<ChecklistItemEntity> = ArrayList<ChecklistItemEntity>()
        while (_stmt.step()) {
          val _item: ChecklistItemEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTaskId: Long
          _tmpTaskId = _stmt.getLong(_columnIndexOfTaskId)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpIsDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDone).toInt()
          _tmpIsDone = _tmp != 0
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          _item = ChecklistItemEntity(_tmpId,_tmpTaskId,_tmpText,_tmpIsDone,_tmpPosition)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes at most one row and is a no-op when the id is absent. The task's checklist rows go with
   * it through the foreign key's ON DELETE CASCADE.
   */
  public override suspend fun deleteTaskById(taskId: Long): Unit {
    val _sql: String = "DELETE FROM tasks WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, taskId)
        // step runs the DELETE. A DELETE yields no rows, so the boolean it returns is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every checklist item of one task and leaves the task row itself. If the task has no
   * items, nothing happens.
   */
  public override suspend fun deleteChecklistForTask(taskId: Long): Unit {
    val _sql: String = "DELETE FROM checklist_items WHERE taskId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, taskId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets one item's done flag as 1 or 0. If no item has itemId, nothing changes and no error is
   * reported.
   */
  public override suspend fun updateChecklistItemDone(itemId: Long, isDone: Boolean): Unit {
    val _sql: String = "UPDATE checklist_items SET isDone = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (isDone) 1 else 0
        // Parameter 1 is the SET value and parameter 2 is the WHERE id, following their order in
        // the SQL text.
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, itemId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches only the value 1, which is what the adapters in this class write for true. A row
   * holding any other nonzero value reads as completed but is not deleted here.
   */
  public override suspend fun deleteCompletedTasks(): Unit {
    val _sql: String = "DELETE FROM tasks WHERE isCompleted = 1"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every task row in one statement inside a write transaction.
   */
  public override suspend fun deleteAllTasks(): Unit {
    val _sql: String = "DELETE FROM tasks"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Adds checklist rows to the list stored under their taskId in map, and builds nothing new. Keys
   * with no matching rows keep their empty list. The query has no ORDER BY, so items are not
   * sorted by position here.
   */
  private fun fetchChecklistItems(connection: SQLiteConnection,
      map: LongSparseArray<MutableList<ChecklistItemEntity>>) {
    // With no keys, the IN list would be empty, so the query is skipped.
    if (map.isEmpty()) {
      return
    }
    // Too many keys for one statement's bind arguments: fetch in chunks
    if (map.size() > 999) {
      // Each call receives a smaller map of at most 999 keys and fills it the same way. This
      // method calls itself for each one, so the chunk always goes through the single-query path
      // below.
      recursiveFetchLongSparseArray(map, true) { _tmpMap ->
        fetchChecklistItems(connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // Columns are listed by name so that their positions match the fixed indexes 0 to 4 used
    // below.
    _stringBuilder.append("SELECT `id`,`taskId`,`text`,`isDone`,`position` FROM `checklist_items` WHERE `taskId` IN (")
    val _inputSize: Int = map.size()
    // Appends one ? per key, separated by commas. With three keys the clause becomes IN (?,?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    var _argIndex: Int = 1
    // Binds the keys in the order of their positions in the map, so the parameters match the
    // placeholders one for one.
    for (_item in 0 until map.size()) {
      val _item_1: Long = map.keyAt(_item)
      _stmt.bindLong(_argIndex, _item_1)
      _argIndex++
    }
    try {
      // If the result has no taskId column, no row can be matched to a list. The method returns
      // and leaves every list empty.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "taskId")
      if (_itemKeyIndex == -1) {
        return
      }
      // Indexes follow the explicit SELECT list above. Reordering those columns requires changing
      // these numbers too.
      val _columnIndexOfId: Int = 0
      val _columnIndexOfTaskId: Int = 1
      val _columnIndexOfText: Int = 2
      val _columnIndexOfIsDone: Int = 3
      val _columnIndexOfPosition: Int = 4
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        // A row whose taskId is not a key in the map is skipped and not added to any list.
        val _tmpRelation: MutableList<ChecklistItemEntity>? = map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_2: ChecklistItemEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTaskId: Long
          _tmpTaskId = _stmt.getLong(_columnIndexOfTaskId)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpIsDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDone).toInt()
          _tmpIsDone = _tmp != 0
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          _item_2 = ChecklistItemEntity(_tmpId,_tmpTaskId,_tmpText,_tmpIsDone,_tmpPosition)
          // Items are appended in the order the query returns them, which is the order callers
          // receive them in.
          _tmpRelation.add(_item_2)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Lists no type converters, because every column maps directly to a Long, Int, Boolean or
   * String.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() {
        return emptyList()
      }
  }
}
