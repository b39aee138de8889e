package com.example.data.repository

import com.example.data.local.entity.RoutineEntity
import com.example.data.local.entity.RoutineStepEntity

suspend fun PlannerRepository.saveRoutine(
    routine: RoutineEntity,
    steps: List<Pair<String, Int>>
): Long {
    val routineId = if (routine.id == 0L) {
        routineDao.insertRoutine(routine)
    } else {
        routineDao.updateRoutine(routine)
        routine.id
    }
    // Old steps are removed even when every new step is blank, which leaves the routine with no
    // steps.
    routineDao.deleteStepsForRoutine(routineId)
    val filteredSteps = steps.filter { it.first.isNotBlank() }
    if (filteredSteps.isNotEmpty()) {
        // Order counts only kept steps, so ["a", " ", "b"] gives orders 0 and 1; a duration of 0
        // becomes 1.
        val stepEntities = filteredSteps.mapIndexed { index, pair ->
            RoutineStepEntity(
                routineId = routineId,
                text = pair.first.trim(),
                orderInRoutine = index,
                durationSeconds = pair.second.coerceAtLeast(1)
            )
        }
        routineDao.insertSteps(stepEntities)
    }
    return routineId
}
