package com.example.data.repository

import com.example.data.local.entity.ChecklistItemEntity
import com.example.data.local.entity.TaskEntity

suspend fun PlannerRepository.saveTask(
    task: TaskEntity,
    checklistTexts: List<String>?
): Long {
    // When replacing the checklist of an existing task, carry over done flags of items with matching text
    val existingDoneMap = if (task.id != 0L && checklistTexts != null) {
        // This read must happen before the checklist is deleted below, or the done flags would
        // already be gone.
        val details = taskDao.getTaskWithChecklist(task.id)
        // If two items share a trimmed text, the last one's flag wins.
        details?.checklist?.associate { it.text.trim() to it.isDone } ?: emptyMap()
    } else {
        emptyMap<String, Boolean>()
    }

    val taskId = if (task.id != 0L) {
        taskDao.updateTask(task)
        task.id
    } else {
        taskDao.insertTask(task)
    }

    // A null list leaves the checklist untouched; an empty or all-blank list clears it.
    if (checklistTexts != null) {
        taskDao.deleteChecklistForTask(taskId)
        val filtered = checklistTexts.map { it.trim() }.filter { it.isNotEmpty() }
        if (filtered.isNotEmpty()) {
            val items = filtered.mapIndexed { index, text ->
                ChecklistItemEntity(
                    taskId = taskId,
                    text = text,
                    isDone = existingDoneMap[text] ?: false,
                    orderInChecklist = index
                )
            }
            taskDao.insertChecklistItems(items)
        }
    }

    return taskId
}
