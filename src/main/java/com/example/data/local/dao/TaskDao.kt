package com.example.data.local.dao

import com.example.data.local.entity.ChecklistItemEntity
import com.example.data.local.entity.TaskEntity
import kotlinx.coroutines.flow.Flow

/** A task with its checklist items (not sorted). */
data class TaskWithChecklist(
    val task: TaskEntity,
    val checklist: List<ChecklistItemEntity>,
)

interface TaskDao {
    suspend fun insertTask(task: TaskEntity): Long
    suspend fun insertChecklistItems(items: List<ChecklistItemEntity>)
    suspend fun deleteTask(task: TaskEntity)
    suspend fun updateTask(task: TaskEntity)
    fun observeAllTasksWithChecklist(): Flow<List<TaskWithChecklist>>
    suspend fun getTaskWithChecklist(taskId: Long): TaskWithChecklist?
    suspend fun getAllTasksSync(): List<TaskEntity>
    suspend fun getAllChecklistSync(): List<ChecklistItemEntity>
    suspend fun deleteTaskById(taskId: Long)
    suspend fun deleteChecklistForTask(taskId: Long)
    suspend fun updateChecklistItemDone(itemId: Long, isDone: Boolean)
    suspend fun deleteCompletedTasks()
    suspend fun deleteAllTasks()
}
