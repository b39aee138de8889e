/*
 * Binds a goal to a delete callback, which receives only that goal's id.
 */
package com.example.ui.screens

import com.example.data.local.entity.GoalEntity

internal class DeleteGoal(
    private val onDeleteGoal: (Long) -> Unit,
    private val goal: GoalEntity,
) : () -> Unit {
    override fun invoke() = onDeleteGoal(goal.id)
}
