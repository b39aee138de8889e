/*
 * Holds one immutable snapshot of the planner's data: user preferences, today's day number from
 * JalaliCalendar, and lists of tasks, categories, habits, routines, notes and goals.
 */
package com.example.ui.viewmodel

import com.example.data.local.dao.HabitWithLogs
import com.example.data.local.dao.RoutineWithDetails
import com.example.data.local.dao.TaskWithChecklist
import com.example.data.local.entity.CategoryEntity
import com.example.data.local.entity.GoalEntity
import com.example.data.local.entity.NoteEntity
import com.example.data.preferences.UserPreferences
import com.example.util.JalaliCalendar

/**
 * Every field has a default, so PlannerUiState() is a valid empty state. The todayEpochDay default
 * is evaluated again on each construction that omits it, not once.
 */
data class PlannerUiState(
    val preferences: UserPreferences = UserPreferences(),
    val todayEpochDay: Long = JalaliCalendar.todayEpochDay(),
    val tasks: List<TaskWithChecklist> = emptyList(),
    val categories: List<CategoryEntity> = emptyList(),
    val habits: List<HabitWithLogs> = emptyList(),
    val routines: List<RoutineWithDetails> = emptyList(),
    val notes: List<NoteEntity> = emptyList(),
    val goals: List<GoalEntity> = emptyList()
)
