/*
 * Declares habit storage: habits with their per-day logs, a HabitWithLogs pairing emitted by the
 * live Flow, one-shot reads of each table, and deletes by habit, by habit and day, or of all
 * habits.
 */
package com.example.data.local.dao

import com.example.data.local.entity.HabitEntity
import com.example.data.local.entity.HabitLogEntity
import kotlinx.coroutines.flow.Flow

/** A habit with all its daily logs. */
data class HabitWithLogs(
    val habit: HabitEntity,
    val logs: List<HabitLogEntity>,
)

interface HabitDao {
    suspend fun insertHabit(habit: HabitEntity): Long
    suspend fun updateHabit(habit: HabitEntity)
    suspend fun insertHabitLog(log: HabitLogEntity)
    fun observeHabitsWithLogs(): Flow<List<HabitWithLogs>>
    suspend fun getAllHabitsSync(): List<HabitEntity>
    suspend fun getAllHabitLogsSync(): List<HabitLogEntity>
    suspend fun deleteHabitById(habitId: Long)
    suspend fun deleteHabitLog(habitId: Long, epochDay: Long)
    suspend fun deleteAllHabits()
}
