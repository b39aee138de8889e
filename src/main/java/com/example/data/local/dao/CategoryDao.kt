/*
 * Declares category storage: single and batch insert, delete by entity or of all rows, a live Flow
 * of every category and a one-shot read.
 */
package com.example.data.local.dao

import com.example.data.local.entity.CategoryEntity
import kotlinx.coroutines.flow.Flow

interface CategoryDao {
    suspend fun insertCategory(category: CategoryEntity)
    suspend fun insertCategories(categories: List<CategoryEntity>)
    suspend fun deleteCategory(category: CategoryEntity)
    fun observeAllCategories(): Flow<List<CategoryEntity>>
    suspend fun getAllCategoriesSync(): List<CategoryEntity>
    suspend fun deleteAllCategories()
}
