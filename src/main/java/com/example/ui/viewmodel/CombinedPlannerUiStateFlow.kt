/*
 * Merges seven source flows into one PlannerUiState stream, rebuilding the full state each time
 * any source emits a new value.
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/**
 * Array order must match the index reads below; a wrong type at index 0 throws ClassCastException,
 * while List element types go unchecked.
 */
class CombinedPlannerUiStateFlow(
    private val flows: Array<Flow<Any>>
) : Flow<PlannerUiState> {
    /**
     * Nothing is emitted until every flow has produced a value, and fewer than seven flows makes
     * arg[6] throw.
     */
    override suspend fun collect(collector: FlowCollector<PlannerUiState>) {
        // Flows in order: preferences, tasks, categories, habits, routines, notes, goals
        combine(*flows) { arg ->
            val pref = arg[0] as UserPreferences
            PlannerUiState(
                preferences = pref,
                todayEpochDay = JalaliCalendar.todayEpochDay(),
                tasks = arg[1] as List<TaskWithChecklist>,
                categories = arg[2] as List<CategoryEntity>,
                habits = arg[3] as List<HabitWithLogs>,
                routines = arg[4] as List<RoutineWithDetails>,
                notes = arg[5] as List<NoteEntity>,
                goals = arg[6] as List<GoalEntity>
            )
        }.collect(collector)
    }
}
