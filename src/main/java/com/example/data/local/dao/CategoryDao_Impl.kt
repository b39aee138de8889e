/*
 * Runs the category operations against the `categories` table. Writes go through performSuspending
 * as read-write transactions. getAllCategoriesSync reads in read-only mode, and
 * observeAllCategories wraps the same query in a Flow that re-runs after any write to the table.
 * Both reads share readCategories, so they return the same order and mapping.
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
import com.example.data.local.entity.CategoryEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/** Room DAO over the `categories` table. */
public class CategoryDao_Impl(
  private val __db: RoomDatabase,
) : CategoryDao {
  private val __insertAdapterOfCategoryEntity: EntityInsertAdapter<CategoryEntity> =
      object : EntityInsertAdapter<CategoryEntity>() {
    // With nullif, an id of 0 is stored as NULL and SQLite assigns a new id. A nonzero id that
    // already exists replaces that row instead of failing.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `categories` (`id`,`name`,`colorHex`,`isDefault`,`orderIndex`) VALUES (nullif(?, 0),?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.colorHex)
      // Booleans are stored as 1 or 0, and readCategories maps any nonzero value back to true.
      statement.bindLong(4, if (entity.isDefault) 1L else 0L)
      statement.bindLong(5, entity.orderIndex.toLong())
    }
  }

  private val __deleteAdapterOfCategoryEntity: EntityDeleteOrUpdateAdapter<CategoryEntity> =
      object : EntityDeleteOrUpdateAdapter<CategoryEntity>() {
    // Only the id is bound, so the entity's other fields are ignored, and an id with no row
    // deletes nothing.
    protected override fun createQuery(): String = "DELETE FROM `categories` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  public override suspend fun insertCategory(category: CategoryEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCategoryEntity.insert(_connection, category)
  }

  /**
   * The whole list is inserted inside one transaction, so an exception on one row also rolls back
   * the rows inserted before it.
   */
  public override suspend fun insertCategories(categories: List<CategoryEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCategoryEntity.insert(_connection, categories)
  }

  public override suspend fun deleteCategory(category: CategoryEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfCategoryEntity.handle(_connection, category)
  }

  /** Categories in display order: orderIndex, then id. */
  public override fun observeAllCategories(): Flow<List<CategoryEntity>> =
      createFlow(__db, false, arrayOf("categories")) { _connection ->
    readCategories(_connection, "SELECT * FROM categories ORDER BY orderIndex ASC, id ASC")
  }

  public override suspend fun getAllCategoriesSync(): List<CategoryEntity> =
      performSuspending(__db, true, false) { _connection ->
    readCategories(_connection, "SELECT * FROM categories ORDER BY orderIndex ASC, id ASC")
  }

  public override suspend fun deleteAllCategories(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM categories")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun readCategories(_connection: SQLiteConnection, _sql: String): List<CategoryEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Columns are found by name, so the column order of SELECT * does not matter. A missing
      // column throws instead of reading the wrong field.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
      val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
      val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
      val _result: MutableList<CategoryEntity> = ArrayList<CategoryEntity>()
      while (_stmt.step()) {
        _result.add(CategoryEntity(_stmt.getLong(_columnIndexOfId), _stmt.getText(_columnIndexOfName),
            _stmt.getText(_columnIndexOfColorHex), _stmt.getLong(_columnIndexOfIsDefault) != 0L,
            _stmt.getLong(_columnIndexOfOrderIndex).toInt()))
      }
      return _result
    } finally {
      // Closing in finally releases the statement even when mapping a row throws.
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
