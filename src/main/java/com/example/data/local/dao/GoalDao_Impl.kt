/*
 * Stores goals in the `goals` table. Insert and update share bindGoal, which fills parameters 1 to
 * 7 in the column order of both statements; the update then binds the id a second time for its
 * WHERE clause. Writes run as read-write transactions, while the Flow and the one-shot read both
 * map rows through readGoals.
 */
package com.example.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.example.data.local.entity.GoalEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/** Room DAO over the `goals` table. */
public class GoalDao_Impl(
  private val __db: RoomDatabase,
) : GoalDao {
  private val __insertAdapterOfGoalEntity: EntityInsertAdapter<GoalEntity> =
      object : EntityInsertAdapter<GoalEntity>() {
    // An id of 0 becomes NULL so that SQLite picks the next id. A nonzero id that already exists
    // replaces the stored row.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `goals` (`id`,`title`,`description`,`targetEpochDay`,`categoryName`,`isCompleted`,`createdAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: GoalEntity) {
      bindGoal(statement, entity)
    }
  }

  private val __updateAdapterOfGoalEntity: EntityDeleteOrUpdateAdapter<GoalEntity> =
      object : EntityDeleteOrUpdateAdapter<GoalEntity>() {
    // If no row has the entity's id, nothing changes and no error is raised. OR ABORT applies only
    // to constraint failures, such as a NULL in a NOT NULL column.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `goals` SET `id` = ?,`title` = ?,`description` = ?,`targetEpochDay` = ?,`categoryName` = ?,`isCompleted` = ?,`createdAtMillis` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: GoalEntity) {
      bindGoal(statement, entity)
      // Parameter 8 is the WHERE id, after the seven SET values that bindGoal fills.
      statement.bindLong(8, entity.id)
    }
  }

  private fun bindGoal(statement: SQLiteStatement, entity: GoalEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.title)
    statement.bindText(3, entity.description)
    val _tmpTargetEpochDay: Long? = entity.targetEpochDay
    // targetEpochDay is the only nullable goal column, and a null is bound as SQL NULL.
    if (_tmpTargetEpochDay == null) {
      statement.bindNull(4)
    } else {
      statement.bindLong(4, _tmpTargetEpochDay)
    }
    statement.bindText(5, entity.categoryName)
    statement.bindLong(6, if (entity.isCompleted) 1L else 0L)
    statement.bindLong(7, entity.createdAtMillis)
  }

  /**
   * Returns the row id of the inserted row, which is a new id when the goal's id was 0.
   */
  public override suspend fun insertGoal(goal: GoalEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfGoalEntity.insertAndReturnId(_connection, goal)
  }

  public override suspend fun updateGoal(goal: GoalEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfGoalEntity.handle(_connection, goal)
  }

  /** Open goals first, newest first within each group. */
  public override fun observeAllGoals(): Flow<List<GoalEntity>> =
      createFlow(__db, false, arrayOf("goals")) { _connection ->
    readGoals(_connection, "SELECT * FROM goals ORDER BY isCompleted ASC, createdAtMillis DESC, id DESC")
  }

  /**
   * There is no ORDER BY here, so unlike observeAllGoals the row order is not defined.
   */
  public override suspend fun getAllGoalsSync(): List<GoalEntity> =
      performSuspending(__db, true, false) { _connection ->
    readGoals(_connection, "SELECT * FROM goals")
  }

  /**
   * Deletes at most one row, since id is the key. tasks.goalId has no foreign key, so tasks that
   * named this goal keep the old id.
   */
  public override suspend fun deleteGoalById(goalId: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM goals WHERE id = ?")
    try {
      _stmt.bindLong(1, goalId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteAllGoals(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM goals")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun readGoals(_connection: SQLiteConnection, _sql: String): List<GoalEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfTargetEpochDay: Int = getColumnIndexOrThrow(_stmt, "targetEpochDay")
      val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
      val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
      val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
      val _result: MutableList<GoalEntity> = ArrayList<GoalEntity>()
      while (_stmt.step()) {
        // isNull is checked first because getLong on a NULL column reads 0 rather than null.
        val _tmpTargetEpochDay: Long? = if (_stmt.isNull(_columnIndexOfTargetEpochDay)) null
            else _stmt.getLong(_columnIndexOfTargetEpochDay)
        // Constructor arguments are positional, so their order must follow GoalEntity's parameter
        // order.
        _result.add(GoalEntity(_stmt.getLong(_columnIndexOfId), _stmt.getText(_columnIndexOfTitle),
            _stmt.getText(_columnIndexOfDescription), _tmpTargetEpochDay,
            _stmt.getText(_columnIndexOfCategoryName), _stmt.getLong(_columnIndexOfIsCompleted) != 0L,
            _stmt.getLong(_columnIndexOfCreatedAtMillis)))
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
