/*
 * Declares goal storage: insert returning the id, update, delete by id or of all rows, a live Flow
 * of goals and a one-shot read.
 */
package com.example.data.local.dao

import com.example.data.local.entity.GoalEntity
import kotlinx.coroutines.flow.Flow

interface GoalDao {
    suspend fun insertGoal(goal: GoalEntity): Long
    suspend fun updateGoal(goal: GoalEntity)
    fun observeAllGoals(): Flow<List<GoalEntity>>
    suspend fun getAllGoalsSync(): List<GoalEntity>
    suspend fun deleteGoalById(goalId: Long)
    suspend fun deleteAllGoals()
}
