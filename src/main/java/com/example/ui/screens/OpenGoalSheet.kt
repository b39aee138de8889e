/*
 * When invoked, stores this goal in the shared editing state, then sets the shared flag that shows
 * the goal sheet.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.local.entity.GoalEntity

internal class OpenGoalSheet(
    private val goal: GoalEntity,
    private val editingGoalState: MutableState<GoalEntity?>,
    private val showGoalSheetState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editingGoalState.value = goal
        showGoalSheetState.value = true
    }
}
