/*
 * Adapts a goal toggle callback to a Boolean listener, ignoring the Boolean and passing only the
 * bound goal.
 */
package com.example.ui.screens

import com.example.data.local.entity.GoalEntity

internal class ToggleGoalCompleted(
    private val onToggleGoalCompleted: (GoalEntity) -> Unit,
    private val goal: GoalEntity,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) = onToggleGoalCompleted(goal)
}
