package com.example.data.local.dao

import com.example.data.local.entity.RoutineCompletionEntity
import com.example.data.local.entity.RoutineEntity
import com.example.data.local.entity.RoutineStepEntity
import kotlinx.coroutines.flow.Flow

/** A routine with its steps and all its step completions (of every day). */
data class RoutineWithDetails(
    val routine: RoutineEntity,
    val steps: List<RoutineStepEntity>,
    val completions: List<RoutineCompletionEntity>,
)

interface RoutineDao {
    suspend fun insertRoutine(routine: RoutineEntity): Long
    suspend fun insertSteps(steps: List<RoutineStepEntity>)
    suspend fun insertCompletion(completion: RoutineCompletionEntity)
    suspend fun updateRoutine(routine: RoutineEntity)
    fun observeRoutinesWithDetails(): Flow<List<RoutineWithDetails>>
    suspend fun getAllRoutinesSync(): List<RoutineEntity>
    suspend fun getAllStepsSync(): List<RoutineStepEntity>
    suspend fun getAllCompletionsSync(): List<RoutineCompletionEntity>
    suspend fun deleteRoutineById(routineId: Long)
    suspend fun deleteStepsForRoutine(routineId: Long)
    suspend fun deleteCompletion(stepId: Long, epochDay: Long)
    suspend fun deleteAllRoutines()
}
