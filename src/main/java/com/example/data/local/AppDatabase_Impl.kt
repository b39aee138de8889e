/*
 * Defines the ten-table SQLite schema and hands out one lazily built DAO per entity group. When
 * Room opens the file, the open delegate either creates every table and index from
 * CREATE_STATEMENTS plus a room_master_table row, or reads each existing table back and compares
 * it with expectedTables(). CREATE_STATEMENTS and expectedTables() describe the same schema in two
 * forms, so a change to one must be made in the other. Every opened connection then turns on
 * foreign keys and starts change tracking over all names in TABLES, so Flows built by the DAOs
 * re-run after writes.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.example.data.local.dao.CategoryDao
import com.example.data.local.dao.CategoryDao_Impl
import com.example.data.local.dao.GoalDao
import com.example.data.local.dao.GoalDao_Impl
import com.example.data.local.dao.HabitDao
import com.example.data.local.dao.HabitDao_Impl
import com.example.data.local.dao.NoteDao
import com.example.data.local.dao.NoteDao_Impl
import com.example.data.local.dao.RoutineDao
import com.example.data.local.dao.RoutineDao_Impl
import com.example.data.local.dao.TaskDao
import com.example.data.local.dao.TaskDao_Impl
import kotlin.reflect.KClass

/**
 * Room database implementation, loaded by name by Room.databaseBuilder. Child rows (checklist
 * items, habit logs, routine steps and completions) reference their parent with ON DELETE CASCADE,
 * so deleting a parent in any way also deletes its children.
 */
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is built on the first call to its accessor below and then reused. Kotlin's default
   * lazy is synchronized, so concurrent first calls still get one shared instance.
   */
  private val _categoryDao: Lazy<CategoryDao> = lazy { CategoryDao_Impl(this) }
  private val _taskDao: Lazy<TaskDao> = lazy { TaskDao_Impl(this) }
  private val _goalDao: Lazy<GoalDao> = lazy { GoalDao_Impl(this) }
  private val _noteDao: Lazy<NoteDao> = lazy { NoteDao_Impl(this) }
  private val _habitDao: Lazy<HabitDao> = lazy { HabitDao_Impl(this) }
  private val _routineDao: Lazy<RoutineDao> = lazy { RoutineDao_Impl(this) }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 1, with IDENTITY_HASH passed as both the identity and the legacy hash that
    // Room compares with the value stored in room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Statements run in list order, so each CREATE INDEX follows the table it indexes.
        CREATE_STATEMENTS.forEach { connection.execSQL(it) }
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed id 42 with INSERT OR REPLACE keeps a single row however often this runs.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Drops follow TABLES order, and IF EXISTS lets a partly created schema be dropped without
        // error.
        TABLES.forEach { connection.execSQL("DROP TABLE IF EXISTS `$it`") }
      }

      public override fun onCreate(connection: SQLiteConnection) {}

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Sets up change tracking on this connection so that writes to any table in TABLES can
        // invalidate the Flows observing it.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before any migration step and removes FTS sync triggers before the schema is
        // changed.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {}

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Tables are checked in expectedTables() order, and the loop stops at the first mismatch,
        // so the message names one table even if several differ.
        for (_expected in expectedTables()) {
          val _existing: TableInfo = TableInfo.read(connection, _expected.name)
          if (!_expected.equals(_existing)) {
            // Room treats a false result as a schema mismatch; the message shows the expected and
            // found layouts of that one table.
            return RoomOpenDelegate.ValidationResult(false,
                "${_expected.name}.\n Expected:\n$_expected\n Found:\n$_existing")
          }
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // The schema has no FTS shadow tables or views, so both maps stay empty and only the ten base
    // tables in TABLES are tracked.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, *TABLES)
  }

  public override fun clearAllTables() {
    // Deletes every row of every table in TABLES. The true argument declares that the schema has
    // foreign keys, which Room takes into account while clearing tables that reference one
    // another.
    super.performClear(true, *TABLES)
  }

  /**
   * Keys are the DAO interfaces. For the Category, Goal and Habit DAOs shown here the list is
   * empty, so they need no type converters.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(CategoryDao::class, CategoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TaskDao::class, TaskDao_Impl.requiredConverters)
    _typeConvertersMap.put(GoalDao::class, GoalDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NoteDao::class, NoteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(HabitDao::class, HabitDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RoutineDao::class, RoutineDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * This database declares no auto migrations and no specs, so both this set and the migration
   * list below are empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> =
      mutableSetOf()

  public override fun createAutoMigrations(
      autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
      mutableListOf()

  public override fun categoryDao(): CategoryDao = _categoryDao.value

  public override fun taskDao(): TaskDao = _taskDao.value

  public override fun goalDao(): GoalDao = _goalDao.value

  public override fun noteDao(): NoteDao = _noteDao.value

  public override fun habitDao(): HabitDao = _habitDao.value

  public override fun routineDao(): RoutineDao = _routineDao.value

  private companion object {
    /**
     * Written into room_master_table on create and handed to the open delegate, so both sides use
     * the same value.
     */
    const val IDENTITY_HASH: String = "b6f1c2d0a4e84f0d9c3a7e5b1d2f6a80"

    // Parents come before the children that reference them.
    val TABLES: Array<String> = arrayOf("tasks", "checklist_items", "categories", "goals", "notes",
        "habits", "habit_logs", "routines", "routine_steps", "routine_completions")

    /**
     * This is the shared id column. AUTOINCREMENT keeps SQLite from reusing the ids of deleted
     * rows, and the DAOs' nullif(?, 0) turns an id of 0 into NULL so that a new id is assigned.
     */
    const val ID: String = "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"

    /**
     * Example: cascade("habitId", "habits") gives FOREIGN KEY(`habitId`) REFERENCES `habits`(`id`)
     * ON UPDATE NO ACTION ON DELETE CASCADE. With that clause, deleting a habit deletes its
     * habit_logs rows.
     */
    fun cascade(column: String, parent: String): String =
        "FOREIGN KEY(`$column`) REFERENCES `$parent`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE"

    /**
     * Each child table is followed by a non-unique index on its parent column. tasks.goalId and
     * the categoryName columns carry no foreign key, so deleting a goal or category leaves those
     * values as they are. routine_completions has two parents, so deleting either its routine or
     * its step removes the completion.
     */
    val CREATE_STATEMENTS: List<String> = listOf(
      "CREATE TABLE IF NOT EXISTS `tasks` ($ID, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `dueEpochDay` INTEGER, `startTimeMinutes` INTEGER, `priority` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `isCompleted` INTEGER NOT NULL, `completedAtMillis` INTEGER, `recurrenceType` TEXT NOT NULL, `recurrenceDaysMask` INTEGER NOT NULL, `reminderEnabled` INTEGER NOT NULL, `reminderTimeMinutes` INTEGER, `goalId` INTEGER, `createdAtMillis` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `checklist_items` ($ID, `taskId` INTEGER NOT NULL, `text` TEXT NOT NULL, `isDone` INTEGER NOT NULL, `position` INTEGER NOT NULL, ${cascade("taskId", "tasks")})",
      "CREATE INDEX IF NOT EXISTS `index_checklist_items_taskId` ON `checklist_items` (`taskId`)",
      "CREATE TABLE IF NOT EXISTS `categories` ($ID, `name` TEXT NOT NULL, `colorHex` TEXT NOT NULL, `isDefault` INTEGER NOT NULL, `orderIndex` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `goals` ($ID, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `targetEpochDay` INTEGER, `categoryName` TEXT NOT NULL, `isCompleted` INTEGER NOT NULL, `createdAtMillis` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `notes` ($ID, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `epochDay` INTEGER, `isPinned` INTEGER NOT NULL, `createdAtMillis` INTEGER NOT NULL, `updatedAtMillis` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `habits` ($ID, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `frequencyType` TEXT NOT NULL, `targetDaysPerWeek` INTEGER NOT NULL, `daysMask` INTEGER NOT NULL, `reminderEnabled` INTEGER NOT NULL, `reminderTimeMinutes` INTEGER, `colorHex` TEXT NOT NULL, `createdAtMillis` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `habit_logs` ($ID, `habitId` INTEGER NOT NULL, `epochDay` INTEGER NOT NULL, `completedAtMillis` INTEGER NOT NULL, ${cascade("habitId", "habits")})",
      "CREATE INDEX IF NOT EXISTS `index_habit_logs_habitId` ON `habit_logs` (`habitId`)",
      "CREATE TABLE IF NOT EXISTS `routines` ($ID, `title` TEXT NOT NULL, `routineType` TEXT NOT NULL, `daysMask` INTEGER NOT NULL, `reminderEnabled` INTEGER NOT NULL, `reminderTimeMinutes` INTEGER, `createdAtMillis` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `routine_steps` ($ID, `routineId` INTEGER NOT NULL, `title` TEXT NOT NULL, `position` INTEGER NOT NULL, `durationMinutes` INTEGER NOT NULL, ${cascade("routineId", "routines")})",
      "CREATE INDEX IF NOT EXISTS `index_routine_steps_routineId` ON `routine_steps` (`routineId`)",
      "CREATE TABLE IF NOT EXISTS `routine_completions` ($ID, `routineId` INTEGER NOT NULL, `stepId` INTEGER NOT NULL, `epochDay` INTEGER NOT NULL, `completedAtMillis` INTEGER NOT NULL, ${cascade("routineId", "routines")}, ${cascade("stepId", "routine_steps")})",
      "CREATE INDEX IF NOT EXISTS `index_routine_completions_routineId` ON `routine_completions` (`routineId`)",
      "CREATE INDEX IF NOT EXISTS `index_routine_completions_stepId` ON `routine_completions` (`stepId`)",
    )

    /** The schema above as TableInfo, to compare with an existing database file. */
    fun expectedTables(): List<TableInfo> {
      // Column spec: name, SQL type, NOT NULL; the first column of every table is the id key.
      fun table(name: String, columns: String, fks: Set<TableInfo.ForeignKey> = emptySet(),
          indexColumns: List<String> = emptyList()): TableInfo {
        // The id column is added first with primary key position 1. Every other column gets
        // position 0 and no default, as in the CREATE statements.
        val _columns: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columns.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // Each comma-separated spec splits on spaces into name, type and flag. For example,
        // "dueEpochDay INTEGER 0" gives a nullable INTEGER column, and "title TEXT 1" gives a NOT
        // NULL TEXT column. A spec with fewer than three words throws IndexOutOfBoundsException.
        columns.split(",").forEach { spec ->
          val (col, type, notNull) = spec.trim().split(" ")
          _columns.put(col, TableInfo.Column(col, type, notNull == "1", 0, null, TableInfo.CREATED_FROM_ENTITY))
        }
        val _indices: Set<TableInfo.Index> = indexColumns.map {
          // Names follow index_<table>_<column>, so index_habit_logs_habitId matches its CREATE
          // INDEX statement. A different name, uniqueness or sort order here would fail
          // validation.
          TableInfo.Index("index_${name}_$it", false, listOf(it), listOf("ASC"))
        }.toSet()
        return TableInfo(name, _columns, fks, _indices)
      }
      fun fk(column: String, parent: String): TableInfo.ForeignKey =
          TableInfo.ForeignKey(parent, "CASCADE", "NO ACTION", listOf(column), listOf("id"))
      // The order here only decides which mismatch is reported first.
      return listOf(
        table("tasks", "title TEXT 1, description TEXT 1, dueEpochDay INTEGER 0, startTimeMinutes INTEGER 0, priority TEXT 1, categoryName TEXT 1, isCompleted INTEGER 1, completedAtMillis INTEGER 0, recurrenceType TEXT 1, recurrenceDaysMask INTEGER 1, reminderEnabled INTEGER 1, reminderTimeMinutes INTEGER 0, goalId INTEGER 0, createdAtMillis INTEGER 1"),
        table("checklist_items", "taskId INTEGER 1, text TEXT 1, isDone INTEGER 1, position INTEGER 1",
            setOf(fk("taskId", "tasks")), listOf("taskId")),
        table("categories", "name TEXT 1, colorHex TEXT 1, isDefault INTEGER 1, orderIndex INTEGER 1"),
        table("goals", "title TEXT 1, description TEXT 1, targetEpochDay INTEGER 0, categoryName TEXT 1, isCompleted INTEGER 1, createdAtMillis INTEGER 1"),
        table("notes", "title TEXT 1, content TEXT 1, epochDay INTEGER 0, isPinned INTEGER 1, createdAtMillis INTEGER 1, updatedAtMillis INTEGER 1"),
        table("habits", "title TEXT 1, description TEXT 1, frequencyType TEXT 1, targetDaysPerWeek INTEGER 1, daysMask INTEGER 1, reminderEnabled INTEGER 1, reminderTimeMinutes INTEGER 0, colorHex TEXT 1, createdAtMillis INTEGER 1"),
        table("habit_logs", "habitId INTEGER 1, epochDay INTEGER 1, completedAtMillis INTEGER 1",
            setOf(fk("habitId", "habits")), listOf("habitId")),
        table("routines", "title TEXT 1, routineType TEXT 1, daysMask INTEGER 1, reminderEnabled INTEGER 1, reminderTimeMinutes INTEGER 0, createdAtMillis INTEGER 1"),
        table("routine_steps", "routineId INTEGER 1, title TEXT 1, position INTEGER 1, durationMinutes INTEGER 1",
            setOf(fk("routineId", "routines")), listOf("routineId")),
        table("routine_completions", "routineId INTEGER 1, stepId INTEGER 1, epochDay INTEGER 1, completedAtMillis INTEGER 1",
            setOf(fk("routineId", "routines"), fk("stepId", "routine_steps")), listOf("routineId", "stepId")),
      )
    }
  }
}
